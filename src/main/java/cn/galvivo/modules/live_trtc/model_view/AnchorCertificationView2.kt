/*
 * A view model for the anchor certification page that works on a root view passed in from outside.
 * initView makes the status bar placeholder visible, finds the back and introduce views and sends
 * their clicks to onCloseClick and onIntroduceClick. Clicks do nothing until initView has run,
 * because listeners are attached only there. If rootView is null, every lookup gives null and no
 * listener is attached.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import analytics2.StatUtil
import cn.galvivo.R
import cn.galvivo.modules.live_trtc.bean.LiveCertificationAnchorStatus
import cn.galvivo.modules.main.ui.activity.H5Activity
import cn.galvivo.util.LogUtil
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import app.base.mvp.BaseViewModel

class AnchorCertificationView2(
    val activity: Activity?, private val rootView: View?, private val status: LiveCertificationAnchorStatus?
) : BaseViewModel() {

    private val tag = AnchorCertificationView2::class.java.simpleName

    private var titleText: TextView? = null
    private var closeButton: View? = null
    private var introduceButton: TextView? = null


    override fun initView() {
        LogUtil.log(tag, "initView")
        // The status bar placeholder is shown only if the layout has it; a missing view is skipped
        // silently.
        this.rootView?.findViewById<View?>(R.id.status_bar_view)?.run {
            this.visibility = View.VISIBLE
        }
        titleText = this.rootView?.findViewById(R.id.title_text)
        closeButton = this.rootView?.findViewById(R.id.back_button)
        introduceButton = this.rootView?.findViewById(R.id.introduce_button)
        // Both listeners call the instance methods so that the @SensorsDataInstrumented handlers
        // do the click tracking.
        closeButton?.setOnClickListener(fun(view: View?) {
                this@AnchorCertificationView2.onCloseClick(view)
            })
        introduceButton?.setOnClickListener(fun(view: View?) {
            this@AnchorCertificationView2.onIntroduceClick(view)
        })
    }

    override fun onCreateWithBundle(savedInstanceState: Bundle?) {
        super.onCreateWithBundle(savedInstanceState)
        LogUtil.log(tag, "onCreate")
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.log(tag, "onDestroy")
    }

    @SensorsDataInstrumented
    fun onCloseClick(view: View?) {
        // A null activity skips the finish, but the click is still tracked.
        this.activity?.finish()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    @SensorsDataInstrumented
    fun onIntroduceClick(view: View?) {
        // introduce_url is read at click time, so a null status passes a null URL to H5Activity.
        H5Activity.showActivity(this.activity, this.status?.introduce_url, true, false)
        StatUtil.onEvent(53101007)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }
}
