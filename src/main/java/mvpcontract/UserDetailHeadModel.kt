package mvpcontract

import cn.galvivo.bean.UserDetailHeadEntity
import io.reactivex.Observable

/** Where the user page gets its header (name, icon, signature, counts, follow state). */
interface UserDetailHeadModel {
    fun getData(userId: Int): Observable<UserDetailHeadEntity>
}
