package mvpmodel

import api.ApiClient
import cn.galvivo.bean.UserDetailPlayBackEntity
import cn.galvivo.net.retrofit.ResponseTransformer
import io.reactivex.Observable
import mvpcontract.UserDetailPlayBackModel

/**
 * The user's live rooms from the server (GET /v1/user/{user_id}/user_page/lives). page is the seq of the
 * last room already shown (0 for the first page), as the live tab pages.
 */
class UserDetailPlayBackModelImpl : UserDetailPlayBackModel {
    override fun fetchPlayBack(userId: Int, page: Int, pageSize: Int): Observable<UserDetailPlayBackEntity> {
        return ApiClient.getInstance().orCreateApiService.getRxUserPlayBackEntity(userId, page, pageSize)
            .compose(ResponseTransformer())
    }
}
