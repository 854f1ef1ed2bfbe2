/*
 * Hosts the anchor certification flow: the screen only sets its layout and hands the root view and
 * a parameter model to LiveCertificationAnchorController. show() serializes the type and introduce
 * URL to JSON inside a Bundle under PARAM_KEY, and onCreate parses it back. The controller gets
 * start() at creation, every activity result forwarded, and release() on destroy.
 */
package cn.galvivo.modules.live_trtc.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout

import cn.galvivo.application.BaseActivity
import cn.galvivo.modules.live_trtc.model_view.LiveCertificationAnchorController
import cn.galvivo.util.LogUtil
import cn.galvivo.util.ToastUtils2
import cn.galvivo.utilcode.util.ActivityUtils

import cn.galvivo.R

import json.JsonUtil

//直播认证主播

class LiveCertificationAnchorActivity : BaseActivity() {
    val TAG = javaClass.simpleName
    lateinit var root: RelativeLayout
    var modelView: LiveCertificationAnchorController? = null
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtil.debug(TAG, "onActivityResult")
        // Results go to the controller after the base class has handled them; before onCreate sets
        // modelView they are dropped by the safe call.
        modelView?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtil.debug(TAG, "onCreate")
        setContentView(R.layout.live_activity_live_certification_anchor)
        root = findViewById(R.id.root)
        // The JSON string sits in a Bundle extra, both stored under PARAM_KEY, matching how show()
        // writes it.
        val bundle = intent.getBundleExtra(PARAM_KEY)
        val param = JsonUtil.fromJson<LiveCertificationAnchorParamModel>(
                bundle?.getString(PARAM_KEY), LiveCertificationAnchorParamModel::class.java
        )
        modelView = LiveCertificationAnchorController(this, root!!, param)
        modelView?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.debug(TAG, "onDestroy")
        // The controller is released after the base class's onDestroy has run.
        modelView?.release()
    }

    companion object {
        const val PARAM_KEY = "PARAM_KEY"
        fun show(context: Context?,
                 type: Int?,
                 introduceUrl: String?) {
            LogUtil.debug("LiveCertificationAnchorActivity", "showPage,context=$context")
            // A null context only shows a toast; no screen is opened.
            if (context == null) {
                ToastUtils2.showShortToast("LiveCertificationAnchorActivity,activity cannot be null")
                return
            } else {
                // An already open instance of this screen is finished before the new one starts.
                ActivityUtils.finishActivity(LiveCertificationAnchorActivity::class.java)
            }
            val param = LiveCertificationAnchorParamModel()
            param.type = type
            param.introduce_url = introduceUrl
            val bundle = Bundle()
            bundle.putString(
                    PARAM_KEY, JsonUtil.toJson(param)
            )
            val intent = Intent()
            intent.setClass(context, LiveCertificationAnchorActivity::class.java)
            intent.putExtra(PARAM_KEY, bundle)
            // The passed context is used only for setClass; the launch itself goes through
            // ActivityUtils.
            ActivityUtils.startActivity(intent)
        }
    }
}
