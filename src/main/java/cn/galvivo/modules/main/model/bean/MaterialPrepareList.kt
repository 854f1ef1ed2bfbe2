/*
 * Groups MaterialPrepareBean files with position and storage strings, all defaulting to null.
 */
package cn.galvivo.modules.main.model.bean

data class MaterialPrepareList(
        @JvmField var file_list: List<MaterialPrepareBean>? = null, @JvmField var position: String? = null, @JvmField var storage: String? = null)
