/*
 * Wraps the comment, reply, like, follow and report endpoints of the shared API service as RxJava
 * Observables, and composes each one with RxSchedulers.ioToMainTransformer() before returning it.
 * The two methods that load content detail or a reply list unwrap the response. They emit only its
 * data when the state is 200 and data is non-null, and otherwise fail the stream with a
 * RuntimeException. The remaining endpoint calls hand back BaseResponse unchanged, so callers must
 * check its state themselves.
 */
package app.comment

import api.ApiClient
import cn.galvivo.modules.main.model.bean.CommentResponse
import cn.galvivo.modules.topic.bean.TopicContentBean
import cn.galvivo.modules.topic.bean.TopicReplies
import cn.galvivo.net.ServerApi
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.network.bean.EmptyResponse
import cn.galvivo.util.RxSchedulers
import io.reactivex.Observable

object CommentApi{
    @JvmStatic
    fun postComment(id: String?, content: String?, userId: String?,replyTo:String?,extra:String? = null):Observable<BaseResponse<CommentResponse>> {
        // A shortcut for sendComment with the type fixed to "content". The extra argument defaults
        // to null.
        return sendComment("content",id,content,userId,replyTo,extra)
    }

    @JvmStatic
    fun sendComment(type:String?,id: String?, content: String?, userId: String?,replyTo:String? = null,extra:String?= null):Observable<BaseResponse<CommentResponse>>{
        return ApiClient.getInstance().orCreateApiService.postCommentRx(type, id, content,userId, replyTo,extra)
            .compose(RxSchedulers.ioToMainTransformer())
    }
    @JvmStatic
    fun deleteComment(commentId: String?):Observable<BaseResponse<EmptyResponse>>{
        // The comment id goes to the union-id delete endpoint. deleteReply reuses this endpoint
        // with an Int turned into text, so 42 becomes "42".
        return ApiClient.getInstance().orCreateApiService.deleteCommentByUnionId(commentId)
            .compose(RxSchedulers.ioToMainTransformer())
    }
    @JvmStatic
    fun setFollow(userId:Int?,follow: Boolean?):Observable<Int>{
        // Only an explicit true gives "follow". Both false and null give "unfollow".
        val followStr = if (true == follow) "follow" else "unfollow"
        val uid = "" + userId
        HashMap<String,String>().put("place","comment")
        // The server update runs inside map, so it executes only when a subscriber arrives. Its
        // Int result replaces the placeholder 0. "content" and an empty string are sent as fixed
        // arguments.
        return Observable.just(0).map { ServerApi.updateFollowState(uid, followStr, "content", "") }
            .compose(RxSchedulers.ioToMainTransformer())
    }
    @JvmStatic
    fun getTopicContent(mContentId:String,userId:String?):Observable<TopicContentBean>{
        return ApiClient.getInstance().orCreateApiService.getContentDetail(mContentId,userId)
            .map {
                // Both checks must pass. A 200 response with null data still errors, so onError is
                // the single failure path for subscribers.
                if (200==it.state && null!=it.data){
                    return@map it.data!!
                }
                throw RuntimeException("网络请求失败")
            }
            .compose(RxSchedulers.ioToMainTransformer())
    }

    /**
     * 获取内容的回复列表
     * @param desc 为 true 时按最新排序，否则按最早排序
     */
    @JvmStatic
    fun getReplies(contentId:String?,desc:Boolean?,lastId:String? ):Observable<TopicReplies>{
        val id = "" + contentId
        // When desc is true the call sends "desc" with "lastest"; when it is false or null it
        // sends "asc" with "oldest". Because sortType is derived from sortParam, the two always
        // agree.
        val sortParam=if (true == desc) "desc" else "asc"
        val sortType = if ("desc"==sortParam) "lastest" else "oldest"
        // The page size is fixed at 20. lastId is passed through unchanged, including null.
        return ApiClient.getInstance().orCreateApiService.getTopicReplies("content", id, lastId, 20,
            sortParam,sortType)
            .map {
                if (200==it.state && null!=it.data) return@map it.data!!
                throw RuntimeException("网络请求失败")
            }
            .compose(RxSchedulers.ioToMainTransformer())
    }
    @JvmStatic
    fun deleteReply(replyId:Int):Observable<BaseResponse<EmptyResponse>>{
        return ApiClient.getInstance().orCreateApiService.deleteCommentByUnionId("$replyId")
            .compose(RxSchedulers.ioToMainTransformer())
    }
    @JvmStatic
    fun likeComment(commentId: String?, like:Boolean?):Observable<BaseResponse<EmptyResponse>>{
        // Only true sends "like". False and null both send "unlike".
        val likeStr = if (true==like) "like" else "unlike"
        return ApiClient.getInstance().orCreateApiService.likeItRx(commentId, likeStr)
            .compose(RxSchedulers.ioToMainTransformer())
    }
    @JvmStatic
    fun likeTopic(contentId: Int): Observable<BaseResponse<EmptyResponse>> {
        // Liking and unliking a topic use two separate endpoints rather than a flag. Compare
        // cancelLikeTopic below.
        return ApiClient.getInstance().orCreateApiService.likeRxContent(contentId)
            .compose(RxSchedulers.ioToMainTransformer())
    }
    @JvmStatic
    fun cancelLikeTopic(contentId: Int): Observable<BaseResponse<EmptyResponse>> {
        return ApiClient.getInstance().orCreateApiService.unLikeRxContent(contentId)
            .compose(RxSchedulers.ioToMainTransformer())
    }
    @JvmStatic
    fun reportComment(id:Int):Observable<BaseResponse<EmptyResponse>>{
        return ApiClient.getInstance().orCreateApiService.reportComment(id)
            .compose(RxSchedulers.ioToMainTransformer())
    }
}
