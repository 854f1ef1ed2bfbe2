package album.contract

import app.base.mvp.Destroyable

/** The preview page's presenter (MaterialDeletePresenter): deletes one material. */
interface MaterialDeleteContract : Destroyable {
    fun deleteMaterial(material: Int)
}
