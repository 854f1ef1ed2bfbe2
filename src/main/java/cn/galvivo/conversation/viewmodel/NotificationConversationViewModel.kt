/*
 * Loads a notification conversation and the assistant conversations for a list screen, deletes
 * conversations, and passes conversation events from MyConversationManager to the UI. Fetch and
 * delete results go into LiveData. Listener events go into two shared flows, one for loaded lists
 * and one for updated lists. Both flows have no replay, so events that arrive while a flow has no
 * collector are dropped.
 */
package cn.galvivo.conversation.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import cn.galvivo.conversation.ConversationListener
import cn.galvivo.conversation.repository.MyConversationManager
import cn.galvivo.consts.Settings
import cn.galvivo.modules.im.model.bean.Conversation
import cn.galvivo.modules.im.model.msessage.NotificationConversation
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

class NotificationConversationViewModel : ViewModel() {
    private val conversations = MutableLiveData<List<Conversation>>()
    /**
     * Fed by onConversationsUpdated. With no replay or buffer, emit waits until every active
     * collector has taken the list.
     */
    private val newConversationFlow = MutableSharedFlow<List<Conversation>>()
    /**
     * Fed by onConversationsLoaded, under the same no-replay rule as newConversationFlow.
     */
    private val conversationChangedFlow = MutableSharedFlow<List<Conversation>>()

    private val deleteMessageSuccess = MutableLiveData<Conversation>()
    private val errorMessage = MutableLiveData<String>()

    /**
     * On success the deleted conversation is posted to deleteMessageSuccess, and on failure the
     * error string goes to errorMessage.
     */
    fun deleteConversation(conversation: Conversation) {
        MyConversationManager.deleteConversation2(conversation.identify,
            {
                deleteMessageSuccess.value = conversation
            }, {
                errorMessage.value = it
            })
    }

    /**
     * Each call builds a new LiveData that emits one notification conversation for the kind. If
     * the fetch throws, nothing is emitted.
     */
    fun getNotification(kind: String): LiveData<NotificationConversation> {
        return liveData {
            try {
                val conversation = MyConversationManager.getNotificationConversation(
                    kind, "0", 1
                )
                emit(conversation)
            } catch (e: java.lang.Exception) {
                // ignore
            }
        }
    }

    fun getConversations(): LiveData<List<Conversation>> {
        return conversations
    }

    /**
     * Publishes one combined list, with the notification conversation first if it loaded, then the
     * assistant conversations. The time and count arguments go unused here.
     */
    fun getNotificationAndImConversation(kind: String, time: Long, count: Int) {

        viewModelScope.launch {
            val result: MutableList<Conversation> = ArrayList()

            try {
                val notify = coroutineScope {
                val notificationConversation =
                    async {
                        MyConversationManager.getNotificationConversation(
                            kind,
                            "0", 1
                        )
                    }
                    notificationConversation.await()
                }

                // If the fetch returns null or throws, the list simply starts with the assistant
                // conversations.
                notify?.let {
                    it.conversationUnreadCount = it.unreadCount
                    result.add(it)
                }
            } catch (e: Exception) {
                //ignore
            }

            // 按 c2c_ 会话 id 查询会话
            val conversationList: List<Conversation> = try {
                coroutineScope {
                    val arrayList = ArrayList<String>()
                    // Each assistant id becomes a key, so ids 7 and 9 give c2c_7 and c2c_9. An
                    // empty id set still sends an empty list to the lookup.
                    for (id in Settings.getInstance().assistantIds) {
                        val identifyKey = java.lang.String.format(
                            "c2c_%s",
                            id
                        )
                        arrayList.add(identifyKey)
                    }
                    val deferredResult = async {
                        MyConversationManager.getConversationListByIds(
                            arrayList
                        )
                    }
                    deferredResult.await()
                }
            } catch (e: java.lang.Exception) {
                // Even if the lookup fails, conversations is still set, holding only the
                // notification entry or nothing.
                listOf()
            }

            result.addAll(conversationList)

            // viewModelScope runs on the main dispatcher, so setting value directly is allowed
            // here.
            conversations.value = (result)
        }

    }

    fun registerConversationChangedListener() {
        MyConversationManager.addConversationListener2(object : ConversationListener {
            // Each callback emits inside viewModelScope, so events stop being forwarded once the
            // ViewModel is cleared.
            override fun onConversationsLoaded(conversationList: List<Conversation>) {
                viewModelScope.launch {
                    conversationChangedFlow.emit(conversationList)
                }
            }

            override fun onConversationsUpdated(conversationList: List<Conversation>) {
                viewModelScope.launch {
                    newConversationFlow.emit(conversationList)
                }
            }

            // Unread count changes are received but not forwarded.
            override fun onUnreadCountChanged(unReadCount: Long) {
            }
        })
    }

    /**
     * Pairs with registerConversationChangedListener and stops events from reaching the flows.
     */
    fun unregisterConversationChangedListener() {
        MyConversationManager.removeConversationListener2()
    }

    fun getDeleteMessageSuccess(): MutableLiveData<Conversation> {
        return deleteMessageSuccess
    }

    fun getErrorMessage(): MutableLiveData<String> {
        return errorMessage
    }

    fun getNewConversationFlow(): SharedFlow<List<Conversation>> {
        return newConversationFlow
    }

    fun getConversationChangedFlow(): SharedFlow<List<Conversation>> {
        return conversationChangedFlow
    }
}
