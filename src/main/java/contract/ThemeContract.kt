package contract

import app.base.mvp.Destroyable

/** The talent page's presenter (ThemePresenter), let go with the page. */
interface ThemeContract : Destroyable
