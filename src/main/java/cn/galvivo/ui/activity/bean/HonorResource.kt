/*
 * Pairs a resource path with an etag string; either may be null.
 */
package cn.galvivo.ui.activity.bean

data class HonorResource(var path:String?,var etag: String?)
