package app.message

import cn.galvivo.bean.StudioEntrance
import cn.galvivo.conversation.bean.GeneralConversationBean
import cn.galvivo.modules.im.model.bean.RedpackBean
import cn.galvivo.modules.im.model.bean.TopConversationBean
import cn.galvivo.modules.im.model.bean.TopConversationInfo
import cn.galvivo.modules.main.model.bean.MessageCount
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.network.bean.EmptyResponse
import retrofit2.http.Body as a_2
import retrofit2.http.GET as f_2
import retrofit2.http.POST as o_2
import retrofit2.http.Path as s_2
import retrofit2.http.Query as t
import kotlin.Unit as h_2

/**
 * Suspend endpoints for conversation lists, unread counts and sticky chats.
 */
interface MessageApi {
    /**
     * Seq and length page through one kind of message list; kind is filled into the path.
     */
    @f_2("/user/messages/list/{kind}")
    suspend fun getMessageList(@s_2("kind") kind: String, @t("seq") seq: String, @t("length") length: Int): BaseResponse<GeneralConversationBean>

    @f_2("/all_groups_redpack_notice")
    suspend fun getRedpackNotice(): BaseResponse<RedpackBean>

    /**
     * Returns the raw response body type rather than a BaseResponse wrapper.
     */
    @f_2("/user/messages/readall/{kind}")
    suspend fun markAllRead(@s_2("kind") kind: String): h_2

    @f_2("/cv_video/workroom/plus_info")
    suspend fun getWorkroomPlusInfo(): BaseResponse<StudioEntrance>

    @f_2("/v1/sticky_chats_list")
    suspend fun getStickyChats(): BaseResponse<TopConversationBean>

    /**
     * Posts the conversation info as the request body to pin or unpin it.
     */
    @o_2("/v1/stick_to_top")
    suspend fun stickToTop(@a_2 info: TopConversationInfo): BaseResponse<EmptyResponse>

    /**
     * Place is sent as a query parameter with the unread count request.
     */
    @f_2("/user/messages/new")
    suspend fun getNewMessageCount(@t("place") place: String?): BaseResponse<MessageCount>
}
