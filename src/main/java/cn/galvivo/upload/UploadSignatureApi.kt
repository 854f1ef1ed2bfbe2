/*
 * Declares the Retrofit endpoint that posts an UploadSignatureBody and returns a wrapped
 * UploadSignatureBean. The request runs only when the Single is subscribed.
 */
package cn.galvivo.upload

import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.upload.bean.UploadSignatureBean
import cn.galvivo.upload.bean.UploadSignatureBody
import retrofit2.http.Body
import retrofit2.http.POST
import io.reactivex.Single

interface UploadSignatureApi {
    @POST("/cv_common/upload/signature")
    fun requestUploadSignature(@Body body: UploadSignatureBody): Single<BaseResponse<UploadSignatureBean>>
}
