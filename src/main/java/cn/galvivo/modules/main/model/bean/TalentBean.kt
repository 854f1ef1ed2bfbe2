package cn.galvivo.modules.main.model.bean

/** One ranked member of the talent lists (GroupTalentWeekFragment, GroupTalentMonthFragment): the user and the group they shine in. */
data class TalentBean(
    var user: TalentUser = TalentUser(),
    var group_name: String? = null
) {
    data class TalentUser(
        var name: String? = null,
        var icon_url: String? = null,
        var pendant_url: String? = null
    )
}
