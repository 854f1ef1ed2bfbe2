/*
 * Wraps two split-body image calls on the shared ApiClient service, one that checks a photo by
 * temporary id and one that uploads an image bean.
 */
package app.splitbody3

import api.ApiClient
import cn.galvivo.modules.split_body.bean.SplitBodyUploadImgResponse
import cn.galvivo.modules.split_body.bean.UploadImageBean
import cn.galvivo.network.bean.BaseResponse
import io.reactivex.Observable

class SplitBodyUploadRepository {

    fun fetchBodyPhotoCheck(tempId: String):Observable<BaseResponse<SplitBodyUploadImgResponse>>{
        return ApiClient.getInstance().observable.checkMattingPhoto(tempId)
    }
    /**
     * Both streams are returned raw, with no transformer or scheduler composed.
     */
    fun uploadBodyImage(uploadImageBean:UploadImageBean): Observable<BaseResponse<SplitBodyUploadImgResponse>> {
        return ApiClient.getInstance().observable.processRxMattingPhoto(uploadImageBean)
    }
}
