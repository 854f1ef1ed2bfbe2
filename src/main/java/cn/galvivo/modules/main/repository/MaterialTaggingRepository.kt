/*
 * Fetches a material's detail info and saves custom labels through the shared API service, running
 * each request on an IO thread and delivering the result to the main thread through
 * caller-supplied callbacks. Both methods treat state 200 as success, pass any other state's
 * server message to the error callback, and map a thrown error to a fixed message.
 */
package cn.galvivo.modules.main.repository

import android.annotation.SuppressLint
import api.ApiClient
import cn.galvivo.modules.main.model.bean.LabelsInfo
import cn.galvivo.modules.short_film.bean.synergism.MaterialItemDetailInfo
import cn.galvivo.util.ValidationUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MaterialTaggingRepository : TaggingRepository {

    @SuppressLint("CheckResult")
    fun getTaggingData(
        materialCode: String,
        source: String,
        callBack: (detailInfo: MaterialItemDetailInfo) -> Unit,
        errorCallback: (message: String) -> Unit
    ) {
        ApiClient.getInstance()
            .orCreateApiService
            .getDetailInfo(materialCode, source)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.state == 200) {
                    // A 200 response with null data calls neither callback, so the caller gets no
                    // reply.
                    it.data?.let { it1 -> callBack(it1) }
                } else {
                    // A non-200 response whose message is null or empty is also dropped without
                    // calling either callback.
                    if (ValidationUtils.isStringNotEmpty(it.msg)) {
                        errorCallback(it.msg!!)
                    }
                }
            }, {
                // Every thrown error, whether from the connection or from parsing, becomes this
                // same fixed message.
                errorCallback("网络异常")
            })
    }

    @SuppressLint("CheckResult")
    fun submitInfo(
        labelsInfo: LabelsInfo,
        callBack: (message: String) -> Unit,
        errorCallback: (message: String) -> Unit
    ) {
        ApiClient.getInstance()
            .orCreateApiService
            .saveCustomLabels(
                labelsInfo
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.state == 200) {
                    // On success the response body is ignored and a fixed confirmation message is
                    // passed back.
                    callBack("提交成功")
                } else {
                    if (ValidationUtils.isStringNotEmpty(it.msg)) {
                        errorCallback(it.msg!!)
                    }
                }
            }, {
                errorCallback("网络异常")
            })
    }
}
