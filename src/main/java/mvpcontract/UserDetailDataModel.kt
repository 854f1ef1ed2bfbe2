package mvpcontract

import cn.galvivo.bean.UserDetailDataEntity
import io.reactivex.Observable

/** Where the user page's data tab gets the user's data. */
interface UserDetailDataModel {
    fun getData(userId: Int): Observable<UserDetailDataEntity>
}
