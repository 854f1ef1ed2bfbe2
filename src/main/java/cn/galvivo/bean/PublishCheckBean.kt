/*
 * Wraps a required list of items, each carrying only a nullable, mutable etag string.
 */
package cn.galvivo.bean

data class PublishCheckBean(var list: List<PublishItem>){
    data class PublishItem(var etag : String?)
}
