/*
 * Hosts a model-view that drives this screen's content inside the root layout. onCreate inflates
 * the layout, looks up the root and then builds and starts the model-view with it. onDestroy
 * releases that model-view. The companion show() closes any open instance of this page before
 * launching a new one.
 */
package cn.galvivo.modules.live_trtc.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout
import cn.galvivo.application.BaseActivity
import cn.galvivo.modules.live_trtc.model_view.LiveCertificationAnchorLiveHistoryModelView
import cn.galvivo.util.LogUtil
import cn.galvivo.util.ToastUtils2
import cn.galvivo.utilcode.util.ActivityUtils
import cn.galvivo.R

class LiveCertificationAnchorLiveHistoryActivity : BaseActivity() {
    val TAG: String = LiveCertificationAnchorLiveHistoryActivity::class.java.simpleName

    lateinit var root: RelativeLayout

    /**
     * Nullable, so the release call in onDestroy is skipped if onCreate never got as far as
     * building it.
     */
    private var modelView: LiveCertificationAnchorLiveHistoryModelView? = null

    //region override fun 方法
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtil.log(TAG, "onCreate")
        setContentView(2131560170)

        // root must be assigned before the model-view is built, because it is passed in; reading a
        // lateinit field before assignment throws.
        this.root = findViewById<RelativeLayout>(R.id.root)
        modelView = LiveCertificationAnchorLiveHistoryModelView(this@LiveCertificationAnchorLiveHistoryActivity,this@LiveCertificationAnchorLiveHistoryActivity.root)
        modelView?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.log(TAG, "onDestroy")

        modelView?.release()
    }
    //endregion override fun 方法

    companion object {
        /**
         * 显示页面
         */
        fun show(context: Context?) {
            val tag = "LiveCertificationAnchorLiveHistoryActivity"

            LogUtil.log(tag, "showPage,context=$context")

            // A null context only shows a toast and returns, so nothing is launched.
            if (context == null) {
                ToastUtils2.showShortToast("LiveCertificationAnchorLiveHistoryActivity,activity cannot be null")
                return
            }

            // Existing instances are finished first, so repeated calls replace the page rather
            // than stacking copies of it.
            ActivityUtils.finishActivities(LiveCertificationAnchorLiveHistoryActivity::class.java)

            val intent = Intent()
            intent.setClass(context,LiveCertificationAnchorLiveHistoryActivity::class.java)

            ActivityUtils.startActivity(intent)
        }
    }
}
