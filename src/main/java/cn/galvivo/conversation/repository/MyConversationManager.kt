/*
 * Acts as the app's entry point for conversation data, combining the IM SDK with the MessageApi
 * HTTP service. SDK calls that return a value are wrapped in suspendCoroutine, and the callback
 * classes in this package resume that coroutine from onSuccess or onError. Other SDK calls report
 * back through plain lambdas. Each REST call builds a fresh MessageApi service from
 * RetrofitProvider. The object stores the conversation and group listener adapters it registers so
 * the remove methods can unregister them; adding again replaces the stored reference, so only the
 * latest one is removed.
 */
package cn.galvivo.conversation.repository

import cn.galvivo.conversation.ConversationListener
import cn.galvivo.conversation.bean.NoticeBean
import cn.galvivo.modules.im.model.bean.Conversation
import cn.galvivo.modules.im.model.bean.RedpackBean
import cn.galvivo.modules.im.model.bean.TopConversationBean
import cn.galvivo.modules.im.model.bean.TopConversationInfo
import cn.galvivo.modules.im.model.msessage.NotificationConversation
import cn.galvivo.network.bean.BaseResponse
import app.message.MessageApi
import network.RetrofitProvider
import com.tencent.imsdk.v2.V2TIMConversationListener
import com.tencent.imsdk.v2.V2TIMGroupInfoResult
import com.tencent.imsdk.v2.V2TIMGroupListener
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import kotlin.coroutines.suspendCoroutine

object MyConversationManager {

    /**
     * Keeps the adapter instance given to the SDK, because removal must pass that same instance.
     */
    private var conversationListener: V2TIMConversationListener? = null
    private var groupListener: V2TIMGroupListener? = null

    /**
     * nextSeq and count go straight to the SDK, and ConversationListCallback filters the page
     * afterwards, so a page may hold fewer than count items.
     */
    suspend fun getConversationList2(nextSeq: Long, count: Int): List<Conversation> = suspendCoroutine { continuation ->
        V2TIMManager.getConversationManager().getConversationList(
            nextSeq,
            count,
            ConversationListCallback(continuation)
        )
    }

    /**
     * Resumes with one NomalConversation per non-null SDK conversation. An SDK error is thrown
     * from this call as an IllegalStateException.
     */
    suspend fun getConversationListByIds(conversationIdList: List<String>): List<Conversation> = suspendCoroutine { continuation ->
        V2TIMManager.getConversationManager().getConversationList(
            conversationIdList,
            ConversationListByIdsCallback(continuation)
        )
    }

    /**
     * Not suspending: the outcome arrives later on successCallback or errorCallBack through
     * DeleteConversationCallback.
     */
    fun deleteConversation2(
        conversationId: String,
        successCallback: (String) -> Unit,
        errorCallBack: (String) -> Unit
    ) {
        V2TIMManager.getConversationManager().deleteConversation(
            conversationId,
            DeleteConversationCallback(successCallback, errorCallBack)
        )
    }

    suspend fun setTopConversation(info: TopConversationInfo) = RetrofitProvider.instance
        .createService(MessageApi::class.java)
        .stickToTop(info)

    suspend fun getTopConversations(): BaseResponse<TopConversationBean> {
        val messageApi = RetrofitProvider.instance.createService(MessageApi::class.java)
        return messageApi.getStickyChats()
    }

    /**
     * The response is not inspected, and this only marks the conversation read on the server; no
     * SDK call is made.
     */
    suspend fun markConversationRead(conversationID: String) {
        val messageApi = RetrofitProvider.instance.createService(MessageApi::class.java)
        messageApi.markAllRead(conversationID)
    }

    suspend fun getRedpack(): BaseResponse<RedpackBean> {
        val messageApi = RetrofitProvider.instance.createService(MessageApi::class.java)
        return messageApi.getRedpackNotice()
    }

    suspend fun getNotificationConversation(
        conversationID: String,
        startTitle: String,
        count: Int
    ): NotificationConversation {
        // Never fails for the caller. A non-200 state, null data, or any exception (such as
        // indexing an empty notices list) all yield a placeholder with an empty title, an empty
        // icon and zero unread.
        return try {
            val messageApi = RetrofitProvider.instance.createService(MessageApi::class.java)
            val response = messageApi.getMessageList(conversationID, startTitle, count)
            if (response.state == 200 && response.data != null) {
                // Only the first notice is used. Its content, icon and route fill the item, with
                // missing content or icon becoming "". notification_count becomes unreadCount, so
                // 5 gives 5L and null gives 0.
                val noticeConversation = response.data?.notices?.get(0)
                NotificationConversation().apply {
                    this.noticeConversation = noticeConversation
                    lastMsgContent = noticeConversation?.item?.content ?: ""
                    iconUrl = noticeConversation?.icon ?: ""
                    route = noticeConversation?.icon_route
                    unreadCount = response.data?.notification_count?.toLong() ?: 0
                }
            } else {
                NotificationConversation().apply {
                    noticeConversation = NoticeBean().apply {
                        title = ""
                        icon = ""
                    }
                    unreadCount = 0
                }
            }
        } catch (e: Exception) {
            NotificationConversation().apply {
                noticeConversation = NoticeBean().apply {
                    title = ""
                    icon = ""
                }
                unreadCount = 0
            }
        }
    }

    /**
     * The count is delivered later to successCallback through UnreadCountCallback.
     */
    fun getTotalUnreadCount(successCallback: (Long) -> Unit) {
        V2TIMManager.getConversationManager().getTotalUnreadMessageCount(
            UnreadCountCallback(successCallback)
        )
    }

    /**
     * Suspends until the SDK answers; a failure is thrown as an IllegalStateException.
     */
    suspend fun markAllMessagesAsRead(): String = suspendCoroutine { continuation ->
        // 清楚所有会话的未读消息
        V2TIMManager.getMessageManager().markAllMessageAsRead(
            MarkAllReadCallback(continuation)
        )
    }

    /**
     * successCall runs only for a non-empty result. On an error or an empty result the caller is
     * never called back.
     */
    fun getGroupsInfo2(groupIdList: List<String>, successCall: (List<V2TIMGroupInfoResult>) -> Unit) {
        V2TIMManager.getGroupManager().getGroupsInfo(
            groupIdList,
            GroupsInfoCallback(successCall)
        )
    }

    /**
     * As with getGroupsInfo2, successCall runs only when the SDK returns a non-empty list.
     */
    fun getUsersInfo2(userIds: List<String>, successCall: (List<V2TIMUserFullInfo>) -> Unit) {
        V2TIMManager.getInstance().getUsersInfo(
            userIds,
            UsersInfoCallback(successCall)
        )
    }

    //获取未读消息数
    suspend fun getMessageCount(groupID: String?) = RetrofitProvider.instance
        .createService(MessageApi::class.java)
        .getNewMessageCount(groupID)

    /**
     * Wraps the app listener so SDK events arrive as NomalConversation lists, and stores the
     * wrapper for removeConversationListener2.
     */
    fun addConversationListener2(conversationListener: ConversationListener) {
        this.conversationListener = ConversationListenerAdapter(conversationListener)
        V2TIMManager.getConversationManager()
            .addConversationListener(this.conversationListener)
    }

    /**
     * Unregisters the stored adapter but leaves the field set.
     */
    fun removeConversationListener2() {
        if (conversationListener != null) {
            V2TIMManager.getConversationManager()
                .removeConversationListener(conversationListener)
        }
    }

    /**
     * Stores the adapter so removeGroupListener2 can pass the same instance to the SDK.
     */
    fun addGroupListener2(outToGroupCallBack: (String) -> Unit) {
        groupListener = GroupListenerAdapter(outToGroupCallBack)
        V2TIMManager.getInstance().addGroupListener(groupListener)
    }

    fun removeGroupListener2() {
        groupListener?.let {
            V2TIMManager.getInstance().removeGroupListener(it)
        }
    }
}
