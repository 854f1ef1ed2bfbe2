package contract

import cn.galvivo.modules.group.model.bean.GroupDetailBean
import cn.galvivo.network.bean.BaseResponse
import io.reactivex.Observable

/** Where GroupDetailPresenter2 gets a group's card from. */
interface GroupDetailModel {
    fun getData(groupId: String): Observable<BaseResponse<GroupDetailBean>>
}
