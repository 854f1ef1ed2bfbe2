package cn.galvivo.modules.main.model.bean

/** What the talent page's view is handed (ThemeView.showTalentData); the page reads none of it. */
class CommunityBean
