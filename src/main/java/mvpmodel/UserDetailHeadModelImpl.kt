/*
 * getData composes the API's header request with ResponseTransformer to give a stream of
 * UserDetailHeadEntity. No schedulers are set in this class.
 */
package mvpmodel

import api.ApiClient
import cn.galvivo.bean.UserDetailHeadEntity
import cn.galvivo.net.retrofit.ResponseTransformer
import io.reactivex.Observable
import mvpcontract.UserDetailHeadModel

/** The user page's header from the server (GET /v1/user/{user_id}/user_page/info). */
class UserDetailHeadModelImpl : UserDetailHeadModel {
    override fun getData(userId: Int): Observable<UserDetailHeadEntity> {
        return ApiClient.getInstance().orCreateApiService.getUserHeadEntity(userId)
            .compose(ResponseTransformer())
    }
}
