/*
 * Shows the end-of-live page for a viewer. start serializes the finish ParamModel to JSON in a
 * Bundle, closes any open instance and launches a new one. onCreate then hands that Bundle
 * unchanged to LiveTrtcFinishFragment as its arguments.
 */
package cn.galvivo.modules.live_trtc.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import cn.galvivo.R
import cn.galvivo.application.BaseActivity
import cn.galvivo.modules.live_trtc.presenter.LiveTrtcFinishPresenter
import cn.galvivo.modules.live_trtc.ui.fragment.LiveTrtcFinishFragment
import cn.galvivo.util.LogUtil
import cn.galvivo.util.ToastUtils2
import cn.galvivo.utilcode.util.ActivityUtils
import cn.galvivo.utilcode.util.FragmentUtil
import json.JsonUtil
import cn.galvivo.utilcode.util.StatusBarUtil

class LiveTrtcFinishActivity : BaseActivity() {

    val TAG = LiveTrtcFinishActivity::class.java.simpleName

    companion object {
        /**
         * Null context shows a toast and returns, but null data is still serialized and passed on.
         */
        fun start(context: Context?, data: LiveTrtcFinishPresenter.ParamModel?) {
            LogUtil.i(LiveTrtcFinishActivity::class.java.simpleName, "showLiveTrtcFinishPage,context=$context,data=$data")
            if (context == null) {
                ToastUtils2.showShortToast("LiveTrtcFinishActivity,activity cannot be null")
                return
            }
            val params = Bundle().apply { putString("PARAM_KEY", JsonUtil.toJson(data)) }
            // Any existing finish page is closed before the new one starts, so only the newest
            // stays open.
            ActivityUtils.finishActivities(LiveTrtcFinishActivity::class.java)
            val intent = Intent().apply {
                setClass(context, LiveTrtcFinishActivity::class.java)
                putExtra("PARAM_KEY", params)
            }
            ActivityUtils.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtil.i(TAG, "onCreate")
        StatusBarUtil.immersive(this)
        setContentView(R.layout.activity_base)
        val params = intent.getBundleExtra("PARAM_KEY")
        // The fragment receives the same Bundle, so it reads the JSON under PARAM_KEY itself.
        val fragment = LiveTrtcFinishFragment().apply { arguments = params }
        FragmentUtil.add(fmManager, fragment, R.id.fl_content)
    }
}
