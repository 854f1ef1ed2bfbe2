package app.ad2

import ads.CloudDiskApi
import api.ApiClient
import app.network.DefaultFormTransformer
import network.DefaultTransformer
import cn.galvivo.modules.main.model.bean.CloudDiskEntity
import cn.galvivo.modules.main.model.bean.PostDeleteWorkEntity
import cn.galvivo.network.bean.BaseResponse
import io.reactivex.Observable

/**
 * Holds no state; every call goes through the shared ApiClient instance. The list call composes
 * DefaultTransformer, the delete call DefaultFormTransformer.
 */
internal class CloudDiskRepositoryImpl : CloudDiskApi {

    override fun loadCloudDisk(kind: String, itemsSize: Int, page: Int): Observable<CloudDiskEntity> {
        return ApiClient.getInstance().observable.getCloudDisk(kind, itemsSize, page)
                .compose(DefaultTransformer())
    }

    override fun deleteWork(postDeleteWorkEntity: PostDeleteWorkEntity): Observable<BaseResponse<Any>> {
        return ApiClient.getInstance().observable.postDeleteWork(postDeleteWorkEntity)
                .compose(DefaultFormTransformer())
    }

}
