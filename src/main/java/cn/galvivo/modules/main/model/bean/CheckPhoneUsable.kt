package cn.galvivo.modules.main.model.bean

/**
 * Two accounts that one phone / third-party sign-in point at: the phone's user and the
 * third-party user, with the texts of the merge dialogs (content1 the first dialog's title,
 * content2/content3 the confirm dialog's title and question) and the phone number the merge is for.
 */
data class CheckPhoneUsable(
    var phone_user: PhoneUserBean? = null,
    var third_user: ThirdUserBean? = null,
    var phone_number: String? = null,
    var content1: String? = null,
    var content2: String? = null,
    var content3: String? = null
) {
    data class PhoneUserBean(
        var id: Int = 0,
        var name: String? = null,
        var icon: String? = null,
        var phone: String? = null
    )

    data class ThirdUserBean(
        var id: Int = 0,
        var name: String? = null,
        var icon: String? = null,
        var desc: String? = null
    )
}
