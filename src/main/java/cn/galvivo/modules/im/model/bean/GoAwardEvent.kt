/*
 * An empty marker class whose instances carry no data, only type.
 */
package cn.galvivo.modules.im.model.bean

class GoAwardEvent
