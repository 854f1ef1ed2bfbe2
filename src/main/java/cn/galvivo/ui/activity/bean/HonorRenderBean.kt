/*
 * Pairs an optional Size with HonorBackground segments; both default to null.
 */
package cn.galvivo.ui.activity.bean

data class HonorRenderBean(var size:Size? = null, var segments:List<HonorBackground>? = null)
