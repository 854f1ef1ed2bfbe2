/*
 * getData returns the API's card request with its threads set, and the caller checks the
 * BaseResponse wrapper.
 */
package model

import api.ApiClient
import cn.galvivo.modules.group.model.bean.GroupDetailBean
import cn.galvivo.network.bean.BaseResponse
import contract.GroupDetailModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** The group's card from the server (GET /v5/group/{group_id}/card), answered on the main thread. */
class GroupDetailModelImpl : GroupDetailModel {
    override fun getData(groupId: String): Observable<BaseResponse<GroupDetailBean>> {
        // The request runs on the io scheduler and results arrive on the main thread, so
        // subscribers may update views.
        return ApiClient.getInstance().rxApiService.getGroupCard(groupId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
}
