/*
 * Holds two Int durations and a Long free_material_space, all required.
 */
package cn.galvivo.modules.main.model.bean

data class MaterialSpaceBean(
        var duration_high: Int,
        var duration_low: Int,
        var free_material_space: Long
)
