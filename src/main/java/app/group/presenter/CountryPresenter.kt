/*
 * Loads the bundled country.json asset, parses it with Gson and hands the children of one matching
 * entry to the view. getLocation reads the asset and passes the text to parseCountries; any
 * exception along the way is only logged, so the view then receives nothing.
 */
package app.group.presenter

import app.base.mvp.ViewDelegate
import cn.galvivo.application.BaseActivity
import cn.galvivo.application.MyApplication
import cn.galvivo.bean.GroupCountry
import android.util.Log
import com.google.gson.Gson
import contract.AreaPresenter
import contract.AreaView

class CountryPresenter(view: AreaView, val activity: BaseActivity?) : ViewDelegate<AreaView>(view), AreaPresenter {

    override fun getLocation() {
        //location
        try {
            val `is` = MyApplication.getAppContext().getResources().getAssets().open("country.json")
            // The buffer is sized by available() and filled by a single read call before being
            // decoded as UTF-8.
            val size: Int = `is`.available()
            val buffer = ByteArray(size)
            `is`.read(buffer)
            `is`.close()
            val json = String(buffer, Charsets.UTF_8)
            parseCountries(json)
        } catch (e: Exception) {
            Log.e("CountryPresenter", "Failed to load country list", e)
        }
    }

    fun parseCountries(s: String?) {
        val converCitys = mutableListOf<GroupCountry.CitysBean.ChildrenBeanX>()
        val countryBeanJson = Gson().fromJson<GroupCountry>(s, GroupCountry::class.java)
        // A null parse result or an empty citys list skips the view call entirely.
        if (countryBeanJson?.citys != null && !countryBeanJson!!.citys.isEmpty()) {
            for (i in 0 until countryBeanJson!!.citys.size) {
                // Only the first entry matching both the id and the name contributes; with no
                // match, the view still receives an empty list.
                if (countryBeanJson!!.citys!![i].id == "10478" && countryBeanJson!!.citys!![i].name == "中国") {
                    val childrenBeanXk = countryBeanJson!!.citys!![i].children
                    converCitys.addAll(childrenBeanXk!!)
                    break
                }
            }
            if (view != null) {
                view!!.showAllArea(converCitys)
            }
        }
    }
}
