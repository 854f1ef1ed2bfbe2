package contract

import app.base.mvp.BaseView
import cn.galvivo.modules.main.model.bean.CommunityBean

/** The talent page (CommunityTalentActivity) as its presenter (ThemePresenter) sees it. */
interface ThemeView : BaseView {
    fun showTalentData(data: CommunityBean)

    fun showFailView()
}
