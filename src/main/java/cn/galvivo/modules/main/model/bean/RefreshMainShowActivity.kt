package cn.galvivo.modules.main.model.bean

/**
 * 刷新顶部我的活动图标
 */
data class RefreshMainShowActivity(
    var data: MainHot3Bean,
)
