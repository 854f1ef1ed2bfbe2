package album.contract

import app.base.mvp.BaseView

/** The view MaterialPresenterImpl serves (no file holds it; nothing is called on it). */
interface MaterialPresenterView : BaseView
