/*
 * getData composes the API's user data request with ResponseTransformer, so the stream carries
 * UserDetailDataEntity itself. No schedulers are set in this class.
 */
package mvpmodel

import api.ApiClient
import cn.galvivo.bean.UserDetailDataEntity
import cn.galvivo.net.retrofit.ResponseTransformer
import io.reactivex.Observable
import mvpcontract.UserDetailDataModel

/** The user's data from the server (GET /v1/user/{user_id}/user_page/detail). */
class UserDetailDataModelImpl : UserDetailDataModel {
    override fun getData(userId: Int): Observable<UserDetailDataEntity> {
        return ApiClient.getInstance().orCreateApiService.getRxUserDataEntity(userId)
            .compose(ResponseTransformer())
    }
}
