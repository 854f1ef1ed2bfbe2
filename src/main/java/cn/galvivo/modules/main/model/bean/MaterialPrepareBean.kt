/*
 * Holds a material file's storage keys, dimensions, size, duration and coordinates, with matching
 * path, etag and size fields for its logo image.
 */
package cn.galvivo.modules.main.model.bean

data class MaterialPrepareBean(
    @JvmField var path: String? = null,
    @JvmField var storage: String? = null,
    @JvmField var etag: String? = null,
    @JvmField var absolute_path: String? = null,
    @JvmField var kind: Int = 0,
    @JvmField var logo_path: String? = null,
    @JvmField var logo_absolute_path: String? = null,
    @JvmField var logo_etag: String? = null,
    @JvmField var logo_width: Int = 0,
    @JvmField var logo_height: Int = 0,
    @JvmField var logo_size: Long = 0,
    @JvmField var width: Int = 0,
    @JvmField var height: Int = 0,
    @JvmField var duration: Float = 0f,
    @JvmField var file_size: Long = 0,
    @JvmField var latitude:Double=0.0,
    @JvmField var longitude:Double=0.0,
)
