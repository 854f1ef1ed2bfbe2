/*
 * Fetches a group's card for a group id from the API service and returns it as an Observable
 * composed with RxSchedulers.ioThreadToMainThread(), so the caller subscribes to get the result.
 */
package group

import cn.galvivo.modules.group.model.bean.GroupDetailBean
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.util.RxSchedulers
import api.ApiClient
import io.reactivex.Observable
import contract.GroupDetailModel

class GroupDetailRepository:GroupDetailModel {

    override fun getData(groupId: String): Observable<BaseResponse<GroupDetailBean>> {
        return ApiClient.getInstance().orCreateApiService
                .getGroupCard(groupId)
                .compose(RxSchedulers.ioThreadToMainThread())
    }
}
