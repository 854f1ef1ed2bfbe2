/*
 * Serves the cloud-disk API by sending each call to the shared ApiClient observable service: one
 * call lists works by kind, page size and page, and the other deletes a work.
 */
package app.ad2

import ads.CloudDiskApi
import api.ApiClient
import cn.galvivo.network.interceptor.ErrorCheckFormTransformer
import cn.galvivo.net.retrofit.ResponseTransformer
import cn.galvivo.modules.main.model.bean.CloudDiskEntity
import cn.galvivo.modules.main.model.bean.PostDeleteWorkEntity
import cn.galvivo.network.bean.BaseResponse
import io.reactivex.Observable

internal class CloudDiskRepositoryImpl : CloudDiskApi {

    override fun loadCloudDisk(kind: String, itemsSize: Int, page: Int): Observable<CloudDiskEntity> {
        return ApiClient.getInstance().observable.getCloudWorks(kind, itemsSize, page)
                .compose(ResponseTransformer())
    }

    override fun deleteWork(postDeleteWorkEntity: PostDeleteWorkEntity): Observable<BaseResponse<Any>> {
        // Only ErrorCheckFormTransformer is composed onto the delete stream here, and no scheduler
        // transformer is applied.
        return ApiClient.getInstance().observable.deleteCloudWork(postDeleteWorkEntity)
                .compose(ErrorCheckFormTransformer())
    }

}
