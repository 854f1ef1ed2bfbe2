/*
 * Maps material repository calls onto API service requests, each returned as an Observable
 * composed with RxSchedulers.ioToMainTransformer. Every method builds its request from the shared
 * ApiClient service at call time. followUser picks a follow or an unfollow request from its type.
 */
package material.data

import api.ApiClient
import cn.galvivo.modules.material.bean.DeleteFeedBean
import cn.galvivo.modules.material.bean.GroupDynamicSpaceBean
import cn.galvivo.modules.material.bean.MaterialAttentionBean
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.network.bean.EmptyResponse
import cn.galvivo.util.RxSchedulers
import io.reactivex.Observable
import material.album.ActionListener
import material.album.TaskCallback
import material.MaterialRepository

class MaterialRepositoryImpl : MaterialRepository {
    override fun getGroupDynamicSpace(
        user_id: String?,
        app_id: Int,
        version: Int,
        is_active: Boolean
    ): Observable<BaseResponse<GroupDynamicSpaceBean>> {
        return ApiClient.getInstance().orCreateApiService
            .getGroupSpaceFeeds(user_id, app_id, version)
            .compose(RxSchedulers.ioToMainTransformer())
    }

    /**
     * The feed id goes to the service's like request; removeFeed sends the same kind of id to the
     * matching unlike request.
     */
    override fun reportFeed(feed_id: Int, listener: ActionListener): Observable<BaseResponse<EmptyResponse>> {
        return ApiClient.getInstance().orCreateApiService
            .likeGroupFeed(feed_id).compose(RxSchedulers.ioToMainTransformer())
    }

    override fun removeFeed(feed_id: Int, listener: ActionListener): Observable<BaseResponse<EmptyResponse>> {
        return ApiClient.getInstance().orCreateApiService
            .unlikeGroupFeed(feed_id)
            .compose(RxSchedulers.ioToMainTransformer())
    }

    /**
     * The DeleteFeedBean is passed unchanged to deleteFeedRx.
     */
    override fun deleteFeed(bean: DeleteFeedBean, listener: TaskCallback): Observable<BaseResponse<EmptyResponse>> {
        return ApiClient.getInstance().orCreateApiService
            .deleteFeedRx(bean).compose(RxSchedulers.ioToMainTransformer())
    }

    override fun followUser(
        type: Int,
        userId: String,
        place: String,
        objId: String
    ): Observable<BaseResponse<MaterialAttentionBean>> {
        // Types 1 and 2 use the user attention endpoint, every other type the general one
        return when (type) {
            // Type 0 follows through followWithPlace, with the user, place and object ids in that
            // order.
            0 -> {
                ApiClient.getInstance().orCreateApiService
                    .followWithPlace(
                        userId, place, objId
                    ).compose(RxSchedulers.ioToMainTransformer())
            }
            // Types 1 and 2 both unfollow with the same three arguments; for example, type 2 for a
            // given user id gives the same request as type 1.
            1 -> {
                ApiClient.getInstance().orCreateApiService
                    .unfollow(
                        userId, place, objId
                    ).compose(RxSchedulers.ioToMainTransformer())
            }
            2 -> {
                ApiClient.getInstance().orCreateApiService
                    .unfollow(
                        userId,
                        place,
                        objId
                    ).compose(RxSchedulers.ioToMainTransformer())
            }
            else -> {
                // Any other type, such as 3 or -1, follows exactly as type 0 does.
                ApiClient.getInstance().orCreateApiService
                    .followWithPlace(
                        userId, place, objId
                    ).compose(RxSchedulers.ioToMainTransformer())
            }
        }
    }

}
