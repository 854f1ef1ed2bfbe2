/*
 * Carries one required boolean flag for showing material upload.
 */
package cn.galvivo.modules.im.model.bean

data class ShowMaterialBean(
    var show_material_upload:Boolean
)
