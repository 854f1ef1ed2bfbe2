/*
 * Declares the suspend Retrofit endpoints for message lists, read marking, red-packet notices,
 * workroom info, pinned chats and new-message counts. Callers must invoke them from a coroutine,
 * and most wrap their payload in BaseResponse.
 */
package app.message

import cn.galvivo.bean.StudioEntrance
import cn.galvivo.conversation.bean.GeneralConversationBean
import cn.galvivo.modules.im.model.bean.RedpackBean
import cn.galvivo.modules.im.model.bean.TopConversationBean
import cn.galvivo.modules.im.model.bean.TopConversationInfo
import cn.galvivo.modules.main.model.bean.MessageCount
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.network.bean.EmptyResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface MessageApi {
    @GET("/user/messages/list/{kind}")
    suspend fun getMessageList(@Path("kind") kind: String, @Query("seq") seq: String, @Query("length") length: Int): BaseResponse<GeneralConversationBean>

    @GET("/all_groups_redpack_notice")
    suspend fun getRedpackNotice(): BaseResponse<RedpackBean>

    @GET("/user/messages/readall/{kind}")
    suspend fun markAllRead(@Path("kind") kind: String): Unit

    @GET("/cv_video/workroom/plus_info")
    suspend fun getWorkroomPlusInfo(): BaseResponse<StudioEntrance>

    @GET("/v1/sticky_chats_list")
    suspend fun getStickyChats(): BaseResponse<TopConversationBean>

    @POST("/v1/stick_to_top")
    suspend fun stickToTop(@Body info: TopConversationInfo): BaseResponse<EmptyResponse>

    @GET("/user/messages/new")
    suspend fun getNewMessageCount(@Query("place") place: String?): BaseResponse<MessageCount>
}
