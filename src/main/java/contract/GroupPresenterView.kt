package contract

import app.base.mvp.BaseView

/** GroupCoverDetailActivity as its presenter (GroupPresenter) sees it. */
interface GroupPresenterView : BaseView
