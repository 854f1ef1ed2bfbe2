package cn.galvivo.modules.main.ui.fragment

import com.baidu.location.BDLocation
import com.baidu.location.BDLocationListener

/**
 * The hot page's location fix, kept by the page for its exposure reports; one fix is enough, so the
 * client stops once it has one.
 */
class HotLocationListener(private val fragment: MainHot2Fragment) : BDLocationListener {
    override fun onReceiveLocation(location: BDLocation?) {
        if (location == null) return
        fragment.latitude = location.latitude
        fragment.longitude = location.longitude
        fragment.locationClient.stop()
    }
}
