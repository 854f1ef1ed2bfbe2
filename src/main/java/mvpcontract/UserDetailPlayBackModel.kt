package mvpcontract

import cn.galvivo.bean.UserDetailPlayBackEntity
import io.reactivex.Observable

/** Where the user page's live tab gets its rooms. */
interface UserDetailPlayBackModel {
    fun fetchPlayBack(userId: Int, page: Int, pageSize: Int): Observable<UserDetailPlayBackEntity>
}
