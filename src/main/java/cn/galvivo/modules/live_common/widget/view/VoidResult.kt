/*
 * An empty class with no state, used as the declared type of the dialog's nullResult.
 */
package cn.galvivo.modules.live_common.widget.view

class VoidResult
