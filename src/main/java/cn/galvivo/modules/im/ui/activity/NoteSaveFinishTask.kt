/*
 * Runs after a successful save: posts a NoteSaveSuccessEvent, closes the progress dialog, and
 * finishes the activity with RESULT_OK.
 */
package cn.galvivo.modules.im.ui.activity

import android.app.Activity

import cn.galvivo.bean.eventbus.NoteSaveSuccessEvent

import org.greenrobot.eventbus.EventBus

class NoteSaveFinishTask(private val activity: NotaSaveActivity) : Runnable {
    override fun run() {
        EventBus.getDefault().post(NoteSaveSuccessEvent())
        activity.progressDialog?.dismiss()
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }
}
