/*
 * Declares the network calls that page through a user's cloud disk works and delete one work.
 */
package ads

import cn.galvivo.modules.main.model.bean.CloudDiskEntity
import cn.galvivo.modules.main.model.bean.PostDeleteWorkEntity
import cn.galvivo.network.bean.BaseResponse
import io.reactivex.Observable

interface CloudDiskApi {
    /**
     * Unlike the data source, this may return null, so check before subscribing.
     */
    fun loadCloudDisk(userId: String, page: Int, pageSize: Int): Observable<CloudDiskEntity>?
    fun deleteWork(entity: PostDeleteWorkEntity): Observable<BaseResponse<Any>>
}
