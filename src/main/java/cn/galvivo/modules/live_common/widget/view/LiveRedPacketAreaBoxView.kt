/*
 * Builds a frame view that inflates the box layout into itself and tags itself with the type
 * string it is given. Each click calls the holder's callback if one is set, and then reports the
 * click to the analytics auto-track helper.
 */
package cn.galvivo.modules.live_common.widget.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import cn.galvivo.R

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class LiveRedPacketAreaBoxView(context: Context, private val mItemViewType : String, private val callBack : SingleCallbackHolder):
        FrameLayout(context) {
    init {
        LayoutInflater.from(context).inflate(R.layout.ui_view_live_red_packet_box, this, true)
        initView()
    }

    private fun initView(){
        // The tag lets other code find or tell apart this child by its item type.
        tag = mItemViewType
        setOnClickListener {
            onBoxClick(it)
        }
    }

    @SensorsDataInstrumented
    private fun onBoxClick(view: View) {
        // If the holder has no callback, the click is only tracked.
        callBack.callback?.invoke()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }
}
