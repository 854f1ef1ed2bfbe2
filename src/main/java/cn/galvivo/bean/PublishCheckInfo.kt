/*
 * Holds path and etag pairs, where the list and both fields are nullable and default to null.
 */
package cn.galvivo.bean

data class PublishCheckInfo(var list: List<PublishCheckData>? = null) {
    data class PublishCheckData(var path: String? = null, var etag: String? = null)
}
