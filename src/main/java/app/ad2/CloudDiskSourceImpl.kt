/*
 * Cloud-disk data source that lists a page of works and deletes a work through the shared
 * ApiClient service, composing a response transformer onto each returned stream.
 */
package app.ad2

import ads.CloudDiskDataSource
import api.ApiClient
import cn.galvivo.network.interceptor.ErrorCheckFormTransformer
import cn.galvivo.util.RxSchedulers
import cn.galvivo.net.retrofit.ResponseTransformer
import cn.galvivo.modules.main.model.bean.CloudDiskEntity
import cn.galvivo.modules.main.model.bean.PostDeleteWorkEntity
import cn.galvivo.network.bean.BaseResponse
import io.reactivex.Observable

class CloudDiskSourceImpl : CloudDiskDataSource {

    override fun loadCloudDisk(kind: String, itemsSize: Int, page: Int): Observable<CloudDiskEntity> {
        return ApiClient.getInstance().observable.getCloudWorks(kind, itemsSize, page)
            .compose(ResponseTransformer())
    }

    override fun deleteWork(postDeleteWorkEntity: PostDeleteWorkEntity): Observable<BaseResponse<Any>> {
        // After the error check, the delete stream also gets RxSchedulers.ioToMainTransformer,
        // while loadCloudDisk composes only ResponseTransformer.
        return ApiClient.getInstance().observable.deleteCloudWork(postDeleteWorkEntity)
            .compose(ErrorCheckFormTransformer()).compose(RxSchedulers.ioToMainTransformer())
    }
}
