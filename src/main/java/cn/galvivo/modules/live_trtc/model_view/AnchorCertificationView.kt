/*
 * Shows an anchor-certification notice inside a layout that the caller supplies, once that caller
 * invokes initView. initView reveals the decor view, fills in the invalid-info text from the
 * status, and wires two actions: close finishes the activity, and the introduction opens a web
 * page and logs an analytics event. Activity, root view and status may each be null; every lookup
 * and call uses safe calls, so a missing view or value does nothing instead of failing.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import analytics2.StatUtil
import app.base.mvp.BaseViewModel
import cn.galvivo.R
import cn.galvivo.modules.live_trtc.bean.LiveCertificationAnchorStatus
import cn.galvivo.modules.main.ui.activity.H5Activity
import cn.galvivo.util.LogUtil

class AnchorCertificationView(
    var activity: Activity?,
    private var rootView: View?,
    private var status: LiveCertificationAnchorStatus?
) : BaseViewModel() {
    private val tag:String  = AnchorCertificationView::class.java.simpleName
    private var titleView: TextView? = null
    private var closeView: View? = null
    private var introduceView: TextView? = null
    private var invalidInfoView: TextView? = null
    override fun initView() {
        LogUtil.debug(tag, "initView")
        // All lookups go through rootView, so initView must run after the layout has been inflated
        // into it; until then each view field stays null.
        val decorView: View? = rootView?.findViewById(R.id.decorView)
        decorView?.visibility = View.VISIBLE
        titleView = rootView?.findViewById(R.id.tv_title)
        closeView = rootView?.findViewById(R.id.cr_close)
        introduceView = rootView?.findViewById(R.id.tv_introduce)
        invalidInfoView = rootView?.findViewById(R.id.tv_invalid_info)
        closeView?.setOnClickListener {
            activity?.finish()
        }
        introduceView?.setOnClickListener {
            // The introduce_url from the status at click time is passed on, so a null status gives
            // H5Activity a null URL.
            H5Activity.showActivity(
                activity,
                status?.introduce_url,
                true,
                false
            )
            StatUtil.onEvent(53101007)
        }
        // A null status or null invalid_info sets the text to null, which clears any text the
        // layout had.
        invalidInfoView?.text = status?.invalid_info
    }

    override fun onCreateWithBundle(savedInstanceState: Bundle?) {
        super.onCreateWithBundle(savedInstanceState)
        LogUtil.debug(tag, "onCreate")
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.debug(tag, "onDestroy")
    }
}
