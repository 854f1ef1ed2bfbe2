package album.contract

import app.base.mvp.Destroyable

/** MaterialPresenterImpl's presenter side (MaterialPresenterImpl adds no member). */
interface MaterialPresenterContract : Destroyable
