/*
 * Holds an optional name with optional rendering parameters; both fields are mutable.
 */
package cn.galvivo.ui.activity.bean

data class HonorConfig(
        var name: String?,
        var param: HonorParam?
)
