/*
 * Declares one RxJava share request that posts a body and returns the share data in a Single.
 */
package app.share

import cn.galvivo.modules.main.model.bean.RequestShareBody
import cn.galvivo.module_share.bean.ShareObject
import cn.galvivo.network.bean.BaseResponse
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query
import io.reactivex.Single

interface ShareApi {

    @POST("/common/share")
    fun requestShare(
            @Body body: RequestShareBody,
            @Query("channel") channel: Int,
            @Query("place") place: String
    ): Single<BaseResponse<ShareObject>>
}
