/*
 * Single-method callback that receives a boolean silence state when invoked.
 */
package cn.galvivo.modules.im.model.bean

interface ShowSilenceListener {
    fun showSilence(isSilence: Boolean)
}
