package cn.galvivo.bean

/**
 * The body of /user/edit_remark (RemarksNameDialog): the user whose remark name is set, and the
 * name.
 */
class EditRemarkBean {
    var remark: String = ""
    var user_id: String = ""
}
