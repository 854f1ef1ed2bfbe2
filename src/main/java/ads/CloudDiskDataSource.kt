/*
 * Offers the same two operations as the API, but loadCloudDisk here always returns a non-null
 * Observable.
 */
package ads

import cn.galvivo.modules.main.model.bean.CloudDiskEntity
import cn.galvivo.modules.main.model.bean.PostDeleteWorkEntity
import cn.galvivo.network.bean.BaseResponse
import io.reactivex.Observable

interface CloudDiskDataSource {
    fun loadCloudDisk(userId: String, page: Int, pageSize: Int): Observable<CloudDiskEntity>
    fun deleteWork(postDeleteWorkEntity: PostDeleteWorkEntity): Observable<BaseResponse<Any>>
}
