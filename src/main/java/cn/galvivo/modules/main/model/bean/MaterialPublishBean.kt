/*
 * Carries one nullable material_upload_id string, which is null when not given.
 */
package cn.galvivo.modules.main.model.bean

data class MaterialPublishBean(
        var material_upload_id: String? = null
)
