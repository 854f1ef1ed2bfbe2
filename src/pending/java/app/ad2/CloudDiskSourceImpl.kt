package app.ad2

import ads.CloudDiskDataSource
import api.ApiClient
import app.network.DefaultFormTransformer
import network.DefaultTransformer
import cn.galvivo.modules.main.model.bean.CloudDiskEntity
import cn.galvivo.modules.main.model.bean.PostDeleteWorkEntity
import cn.galvivo.network.bean.BaseResponse
import io.reactivex.Observable

/**
 * Same requests as CloudDiskRepositoryImpl, exposed as a CloudDiskDataSource. Listing composes
 * DefaultTransformer while deletion composes DefaultFormTransformer, so keep them paired.
 */
class CloudDiskSourceImpl : CloudDiskDataSource {

    override fun loadCloudDisk(kind: String, itemsSize: Int, page: Int): Observable<CloudDiskEntity> {
        return ApiClient.getInstance().observable.getCloudDisk(kind, itemsSize, page)
            .compose(DefaultTransformer())
    }

    override fun deleteWork(postDeleteWorkEntity: PostDeleteWorkEntity): Observable<BaseResponse<Any>> {
        return ApiClient.getInstance().observable.postDeleteWork(postDeleteWorkEntity)
            .compose(DefaultFormTransformer())
    }
}
