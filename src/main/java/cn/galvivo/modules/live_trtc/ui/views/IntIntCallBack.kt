/*
 * Holds an optional listener that takes two Int arguments; the listener can be replaced.
 */
package cn.galvivo.modules.live_trtc.ui.views

typealias IntFun = (Int, Int) -> Unit

class IntIntCallBack(var callback: IntFun? = null)
