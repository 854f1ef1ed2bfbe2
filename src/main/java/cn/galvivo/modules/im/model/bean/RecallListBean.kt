/*
 * Carries a nullable list of recalled message strings, null until something assigns it.
 */
package cn.galvivo.modules.im.model.bean

class RecallListBean {

    var recall_msg_list: List<String>? = null
}
