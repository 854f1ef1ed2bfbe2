/*
 * Handles the mobile-data confirmation dialog: on confirm, logs the stat event and starts the
 * download only if the work's download_status is still 0.
 */
package cn.galvivo.modules.main.ui.activity

import analytics2.StatUtil
import cn.galvivo.modules.main.model.bean.Work
import cn.galvivo.ui.dialog.CommonDialog

class DownloadConfirmListener constructor(private val work: Work, private val activity: CloudWorkActivity) :
    CommonDialog.ActionListener {
    override fun onCancel() {

    }

    override fun onConfirm() {
        if (work.download_status == 0) {
            StatUtil.onEvent(51802008, mapOf("file_size" to work.size))
            activity.mDownloadPresenter.downloadWork(work)
        }
    }
}
