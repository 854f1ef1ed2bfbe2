/*
 * Each call returns an Observable of BaseResponse for the caller to subscribe to. Report, remove
 * and delete also take a listener of their own alongside the returned stream.
 */
package material

import cn.galvivo.modules.material.bean.DeleteFeedBean
import cn.galvivo.modules.material.bean.GroupDynamicSpaceBean
import cn.galvivo.modules.material.bean.MaterialAttentionBean
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.network.bean.EmptyResponse
import io.reactivex.Observable
import material.album.ActionListener
import material.album.TaskCallback

/** Where a group's material feed comes from (MaterialRepositoryImpl over the API). */
interface MaterialRepository {
    /**
     * user_id may be null here, unlike followUser's userId.
     */
    fun getGroupDynamicSpace(user_id: String?, app_id: Int, version: Int, is_active: Boolean): Observable<BaseResponse<GroupDynamicSpaceBean>>

    fun reportFeed(feed_id: Int, listener: ActionListener): Observable<BaseResponse<EmptyResponse>>

    fun removeFeed(feed_id: Int, listener: ActionListener): Observable<BaseResponse<EmptyResponse>>

    /**
     * Unlike report and remove, delete takes a whole DeleteFeedBean and a TaskCallback instead of
     * a feed id and an ActionListener.
     */
    fun deleteFeed(bean: DeleteFeedBean, listener: TaskCallback): Observable<BaseResponse<EmptyResponse>>

    fun followUser(type: Int, userId: String, place: String, objId: String): Observable<BaseResponse<MaterialAttentionBean>>
}
