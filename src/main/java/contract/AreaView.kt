package contract

import app.base.mvp.BaseView
import cn.galvivo.bean.GroupCountry

/** GroupAreaNewActivity as its presenter (CountryPresenter) sees it. */
interface AreaView : BaseView {
    fun showAllArea(list: MutableList<GroupCountry.CitysBean.ChildrenBeanX>?)
}
