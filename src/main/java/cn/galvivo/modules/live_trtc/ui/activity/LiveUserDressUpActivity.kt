/*
 * Hosts the live room dress-up screen, with all of its UI and logic held in
 * LiveModelDressUpSetting. start closes any open instance before launching a new one. onCreate
 * builds the setting on the inflated root view and initializes it, and onDestroy releases it.
 */
package cn.galvivo.modules.live_trtc.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import cn.galvivo.R
import cn.galvivo.application.BaseActivity
import cn.galvivo.modules.live_trtc.model_view.LiveModelDressUpSetting
import cn.galvivo.util.LogUtil
import cn.galvivo.utilcode.util.ActivityUtils

class LiveUserDressUpActivity : BaseActivity() {
    val TAG = LiveUserDressUpActivity::class.java.simpleName
    private var dressUpSetting: LiveModelDressUpSetting? = null
    companion object {
        /**
         * Open instances are finished through the activity list and again through
         * ActivityUtils.finishActivity, then a new one is started with two zero arguments.
         */
        fun start(context: Context) {
            ActivityUtils.getActivityList()
                    ?.filterIsInstance<LiveUserDressUpActivity>()
                    ?.forEach { it.finish() }
            ActivityUtils.finishActivity(LiveUserDressUpActivity::class.java,false)
            val intent = Intent()
            intent.setClass(context,LiveUserDressUpActivity::class.java)
            ActivityUtils.startActivity(intent,0,0)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtil.i(TAG, "onCreate")
        setContentView(R.layout.live_user_dressup_activity)
        // Built after setContentView, so rootView already holds the inflated layout.
        dressUpSetting = LiveModelDressUpSetting(this, rootView)
        dressUpSetting?.init()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The setting is released after super.onDestroy, and the safe call makes this a no-op if
        // onCreate never created it.
        dressUpSetting?.release()
    }

}
