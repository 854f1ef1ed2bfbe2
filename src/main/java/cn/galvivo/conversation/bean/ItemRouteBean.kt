/*
 * Holds an item's content text, its route map and its type.
 */
package cn.galvivo.conversation.bean

public data class ItemRouteBean(var content: String?, var route: MutableMap<*, *>?, var type: String?) {

}
