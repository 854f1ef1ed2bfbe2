package album.contract

import app.base.mvp.Destroyable

/** MaterialPresenterImpl's presenter side (no file holds it; MaterialPresenterImpl adds no member). */
interface MaterialPresenterContract : Destroyable
