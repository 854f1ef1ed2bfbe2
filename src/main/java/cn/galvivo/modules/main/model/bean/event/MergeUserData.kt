package cn.galvivo.modules.main.model.bean.event

/** Answer to merging two accounts (POST /v1/user/merge_user); error_msg says why a merge was refused. */
data class MergeUserData(var error_msg: String? = null)
