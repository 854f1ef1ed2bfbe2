/*
 * Runs the intro screen shown for auth status 0. It makes the back icon visible and wires a close
 * control that finishes the activity. It also wires an intro link that opens the status's
 * introduce_url in H5Activity.
 */
package cn.galvivo.modules.live_trtc.model_view

import analytics2.StatUtil
import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.base.mvp.BaseViewModel
import cn.galvivo.R
import cn.galvivo.modules.live_trtc.bean.LiveCertificationAnchorStatus
import cn.galvivo.modules.main.ui.activity.H5Activity
import cn.galvivo.util.LogUtil

class LiveCertificationAnchorIntroView(
    var activity: Activity?,
    var rootView: View?,
    var status: LiveCertificationAnchorStatus?
) : BaseViewModel() {
    override fun initView() {
        LogUtil.d(tag, "initView")
        // The back icon is only made visible here; this class attaches no click handler to it.
        rootView?.findViewById<View>(R.id.iv_title_back)?.let {
            it.visibility = View.VISIBLE
        }
        titleText = rootView?.findViewById(R.id.tv_title)
        closeButton = rootView?.findViewById(R.id.v_i_know)
        introButton = rootView?.findViewById(R.id.tv_descrip_tips)
        descriptionText = rootView?.findViewById(R.id.tv_descrip)
        // If findViewById found no matching view under rootView, the null-safe calls leave that
        // control without a click handler.
        closeButton?.setOnClickListener(this::onCloseClicked)
        introButton?.setOnClickListener(this::onIntroClicked)
    }

    override fun onCreateWithBundle(savedInstanceState: Bundle?) {
        super.onCreateWithBundle(savedInstanceState)
        LogUtil.d(tag, "onCreate")
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.d(tag, "onDestroy")
    }

    var titleText: TextView? = null

    private var closeButton: View? = null
    var introButton: TextView? = null
    private var descriptionText: TextView? = null

    private val tag = LiveCertificationAnchorIntroView::class.java.simpleName

    fun onCloseClicked(view: View) {
        activity?.finish()
    }

    /**
     * Passes introduce_url through unchanged, so it may be null when status is null, then records
     * the tap as an analytics event.
     */
    fun onIntroClicked(view: View) {
        H5Activity.showActivity(
            activity, status?.introduce_url, true, false
        )
        // 埋点：点击认证介绍
        StatUtil.onEvent(53101007)
    }
}
