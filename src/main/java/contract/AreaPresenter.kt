package contract

import app.base.mvp.Destroyable

/** The area page's presenter (CountryPresenter): reads the provinces and cities. */
interface AreaPresenter : Destroyable {
    fun getLocation()
}
