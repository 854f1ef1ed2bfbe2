/*
 * Fetches report reasons and submits a material report through RxJava calls on ApiClient's
 * service, with network work on the io scheduler and results delivered on the Android main thread.
 * Each method takes a success callback and an error callback, and the subscriptions are not kept.
 */
package cn.galvivo.modules.main.repository

import android.annotation.SuppressLint
import api.ApiClient
import cn.galvivo.modules.main.model.bean.ReportReasonBean
import cn.galvivo.modules.main.model.bean.SubmitReportInfo
import cn.galvivo.util.ValidationUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MaterialReportRepository : TaggingRepository {

    /**
     * 获取举报原因列表
     * @param callback 成功的回调
     * @param errorCallback 失败或者异常的回调
     */
    @SuppressLint("CheckResult")
    fun getReportReasonData(
        callback: (ReportReasonBean) -> Unit,
        errorCallback: (String) -> Unit
    ) {
        ApiClient.getInstance().orCreateApiService
            .getReportReasonRx()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Only state 200 with non-null data reaches callback; a 200 with null data, or a
                // non-200 with an empty msg, calls neither callback.
                if (it.state == 200) {
                    it.data?.let { bean ->
                        callback(bean)
                    }
                } else if (ValidationUtils.isStringNotEmpty(it.msg)) {
                    errorCallback(it.msg!!)
                }
            }, {
                // Any stream error gives the same fixed network-error text; the throwable itself
                // is dropped.
                errorCallback("网络异常")
            })
    }

    /**
     * 提交上传的素材id和举报的原因id
     * @param info
     * @param callback 返回提交结果提示的回调
     * @param errorCallback 网络异常的回调
     */
    @SuppressLint("CheckResult")
    fun submitReportReason(
        info: SubmitReportInfo,
        callback: (String) -> Unit,
        errorCallback: (String) -> Unit
    ) {
        ApiClient.getInstance().orCreateApiService
            .reportMaterialRx(info)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                response?.run {
                    //msg 和 error_msg 都作为提示交给 callback
                    if (ValidationUtils.isStringNotEmpty(this.data?.msg ?: "")) {
                        // msg wins over error_msg, and both go to the success callback; if both
                        // are empty, nothing is called.
                        callback(this.data!!.msg)
                    } else if (ValidationUtils.isStringNotEmpty(this.data?.error_msg ?: "")) {
                        callback(this.data!!.error_msg)
                    }
                }
            }, {
                errorCallback("网络异常")
            })
    }

}
