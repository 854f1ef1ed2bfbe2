package contract

import app.base.mvp.Destroyable

/** The cover page's presenter (GroupPresenter), which only lets its screen go. */
interface GroupPresenterContract : Destroyable
