/*
 * Binds a certification status screen to the views under rootView. initView shows the progress
 * layout, fills in the refuse reason from status, and attaches the back, introduce and apply
 * listeners, so no click works before it runs. Back finishes the activity. Introduce opens
 * introduce_url in H5Activity and records a StatUtil event. Apply opens
 * LiveCertificationAnchorActivity. status is read when each click happens, so every handler uses
 * the status passed to the constructor.
 */
package cn.galvivo.modules.live_trtc.model_view

import analytics2.StatUtil
import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import cn.galvivo.R
import cn.galvivo.modules.live_trtc.bean.LiveCertificationAnchorStatus
import cn.galvivo.modules.live_trtc.ui.activity.LiveCertificationAnchorActivity
import cn.galvivo.modules.main.ui.activity.H5Activity
import cn.galvivo.util.LogUtil
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import app.base.mvp.BaseViewModel

class CertificationStatusController(
    private var activity: Activity?,
    private var rootView: View?,
    private var status: LiveCertificationAnchorStatus?
) : BaseViewModel() {

    private val tag = CertificationStatusController::class.java.simpleName

    private var titleView: TextView? = null
    private var backButton: View? = null
    private var introduceView: TextView? = null
    private var applyButton: TextView? = null
    private var refuseReasonView: TextView? = null

    override fun onCreateWithBundle(savedInstanceState: Bundle?) {
        super.onCreateWithBundle(savedInstanceState)
        LogUtil.log(tag, "onCreate")
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.log(tag, "onDestroy")
    }

    override fun initView() {
        LogUtil.log(tag, "initView")

        // Nothing in this class hides the progress layout again.
        rootView?.findViewById<View>(R.id.mProgressLayout)?.visibility = View.VISIBLE
        titleView = rootView?.findViewById(R.id.mTitle)
        backButton = rootView?.findViewById(R.id.mBack)
        introduceView = rootView?.findViewById(R.id.mIntroduce)
        applyButton = rootView?.findViewById(R.id.mApply)
        refuseReasonView = rootView?.findViewById(R.id.mRefuseReason)

        backButton?.setOnClickListener { v: View ->
            onBackClick(v)
        }
        introduceView?.setOnClickListener { v: View -> onIntroduceClick(v) }
        applyButton?.setOnClickListener { v: View -> onApplyClick(v) }
        // When status is null, the text is set to null and the TextView shows nothing.
        refuseReasonView?.text = status?.refuse_reason
    }

    fun getActivity() = activity

    @SensorsDataInstrumented
    private fun onBackClick(view: View) {
        activity?.finish()

        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    @SensorsDataInstrumented
    private fun onIntroduceClick(view: View) {
        H5Activity.showActivity(activity, status?.introduce_url, true, false)
        StatUtil.onEvent(53101007)

        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    @SensorsDataInstrumented
    private fun onApplyClick(view: View) {
        // Apply passes -1 and the same introduce_url that the introduce link opens.
        LiveCertificationAnchorActivity.Companion.show(activity, -1, status?.introduce_url)

        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

}
