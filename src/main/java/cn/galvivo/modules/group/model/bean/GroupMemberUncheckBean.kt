/*
 * Wraps one integer field, joined_skip_censor, which defaults to 0.
 */
package cn.galvivo.modules.group.model.bean

class GroupMemberUncheckBean {

    var joined_skip_censor: Int = 0
}
