package app.splitbody2

import cn.galvivo.modules.split_body.bean.SplitBodyUploadImgResponse

interface SplitBodyUploadView {
    /**
     * Error and upload failure are separate callbacks, each taking a non-null string.
     */
    fun showUploadResult(response: SplitBodyUploadImgResponse)
    fun showErrorView(errorMessage: String)
    fun showUploadFailure(reason: String)
    fun showLoadingView()
    /** The server still works on the photo: poll again with this temp id. */
    fun checkState(tempId: String)
}
