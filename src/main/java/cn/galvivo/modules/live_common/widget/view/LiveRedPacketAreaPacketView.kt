/*
 * Builds a frame view that inflates the red-packet layout into itself and tags itself with the
 * fixed kind "redpack". Each click calls the wrapper's callback if one is set, and then reports
 * the click to the analytics auto-track helper.
 */
package cn.galvivo.modules.live_common.widget.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import cn.galvivo.R

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class LiveRedPacketAreaPacketView(context: Context, private val callBack:CallbackWrapper) : FrameLayout(context) {
    init {
        LayoutInflater.from(context).inflate(R.layout.ui_view_live_red_packet_packet, this, true)
        initView()
    }

    private fun initView(){
        // The tag matches the kind string that the area view checks for red packets.
        tag = "redpack"
        setOnClickListener { view ->
            onPacketClick(view)
        }
    }

    @SensorsDataInstrumented
    private fun onPacketClick(view: View) {
        // With a null callback nothing happens beyond the tracking call.
        callBack.callback?.invoke()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }
}
