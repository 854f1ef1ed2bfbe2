package album.contract

import app.base.mvp.BaseView

/** The view MaterialPresenterImpl serves (nothing is called on it). */
interface MaterialPresenterView : BaseView
