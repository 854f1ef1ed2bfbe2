/*
 * Pairs a material id and an optional title with an optional list of category entries.
 */
package cn.galvivo.modules.main.model.bean

import cn.galvivo.modules.short_film.bean.synergism.MaterialSquareInfo

data class LabelsInfo(
        var material_id: Long = 0L,
        var title: String? = null,
        var labels: List<MaterialSquareInfo.Cat>? = null
)
