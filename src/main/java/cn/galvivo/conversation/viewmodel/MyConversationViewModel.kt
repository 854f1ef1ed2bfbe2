package cn.galvivo.conversation.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.im.chat.StringListStore
import app.util2.StringUtil2
import cn.galvivo.consts.Settings
import cn.galvivo.conversation.ConversationListener
import cn.galvivo.conversation.repository.MyConversationManager
import cn.galvivo.modules.im.model.bean.Conversation
import cn.galvivo.modules.im.model.bean.RedpackBean
import cn.galvivo.modules.im.model.bean.TopConversationBean
import cn.galvivo.modules.im.model.bean.TopConversationInfo
import cn.galvivo.modules.im.model.msessage.NotificationConversation
import cn.galvivo.modules.main.model.bean.MessageCount
import cn.galvivo.ormlite.OrmliteUtils
import cn.galvivo.util.DateUtils
import cn.galvivo.util.ValidationUtils
import com.tencent.imsdk.v2.V2TIMGroupInfoResult
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

class MyConversationViewModel : ViewModel() {
    private val _allConversationList = MutableLiveData<List<Conversation>>()
    val allConversationList: LiveData<List<Conversation>> = _allConversationList

    private val _userInfoList = MutableLiveData<List<V2TIMUserFullInfo>>()
    val userInfoList: LiveData<List<V2TIMUserFullInfo>> = _userInfoList

    private val _groupInfoList = MutableLiveData<List<V2TIMGroupInfoResult>>()
    val groupInfoList: LiveData<List<V2TIMGroupInfoResult>> = _groupInfoList

    private val _officialConversationList = MutableLiveData<List<Conversation>>()
    val officialConversationList: LiveData<List<Conversation>> =
        _officialConversationList

    private val _officialUnreadCount = MutableLiveData<Long>()
    val officialUnreadCount: LiveData<Long> = _officialUnreadCount

    private val _notificationConversation = MutableLiveData<NotificationConversation>()
    val notificationConversation: LiveData<NotificationConversation> =
        _notificationConversation

    private val _outOfGroupFlow = MutableSharedFlow<String>()
    val outOfGroupFlow: SharedFlow<String> = _outOfGroupFlow

    private val _toastMessage = MutableLiveData<String>()
    val toastMessage: LiveData<String> = _toastMessage

    private val _messageCount = MutableLiveData<MessageCount>()
    val messageCount: LiveData<MessageCount> = _messageCount

    val deleteMessageSuccess: MutableLiveData<Conversation> by lazy {
        MutableLiveData<Conversation>()
    }

    val errorMessage: MutableLiveData<String> by lazy { MutableLiveData<String>() }
    val totalUnreadCount: MutableLiveData<Long> by lazy {
        MutableLiveData<Long>()
    }
    val topConversation: MutableLiveData<Conversation> by lazy {
        MutableLiveData<Conversation>()
    }
    val unTopConversation: MutableLiveData<Conversation> by lazy {
        MutableLiveData<Conversation>()
    }
    val allTopConversation: MutableLiveData<List<String>> by lazy {
        MutableLiveData<List<String>>()
    }
    val notificationChanged: MutableLiveData<NotificationConversation> =
        MutableLiveData<NotificationConversation>()
    val newConversation: MutableSharedFlow<List<Conversation>> by lazy {
        MutableSharedFlow<List<Conversation>>()
    }

    val redPackList = MutableLiveData<List<RedpackBean.RedpackChildBean>>()

    fun loadRedPacks() {
        viewModelScope.launch {
            try {
                val response =
                    MyConversationManager.getRedpack()
                if (response.state == 200) {
                    if (response.data != null) {
                        if ((response.data as RedpackBean).groups?.isNotEmpty() == true) {
                            redPackList.value =
                                (response.data as RedpackBean).groups
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    fun loadTopConversations() {
        viewModelScope.launch {
            try {
                val response =
                    MyConversationManager.getTopConversations()
                if (response.data != null) {
                    if ((response.data as TopConversationBean).chat_ids != null
                        && (response.data as TopConversationBean).chat_ids!!.isNotEmpty()
                    ) {
                        StringListStore.items.clear()
                        StringListStore.items.addAll(
                            (response.data as TopConversationBean).chat_ids!!,
                        )

                        allTopConversation.setValue(
                            (response.data as TopConversationBean).chat_ids!!,
                        )
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    fun observeUnreadCount() {
        MyConversationManager.getTotalUnreadCount { unreadCount ->
            totalUnreadCount.value = unreadCount
        }
    }

    fun loadUserOrGroupInfo(isUser: Boolean, idList: List<String>) {
        if (isUser) {
            MyConversationManager.getUsersInfo2(idList) {
                _userInfoList.value = it
            }
        } else {
            MyConversationManager.getGroupsInfo2(idList) {
                _groupInfoList.value = it
            }
        }
    }

    fun pinConversation(conversation: Conversation, isPinned: Boolean) {
        viewModelScope.launch {
            val topConversationInfo = TopConversationInfo(
                StringUtil2.afterFirstUnderscore(
                    conversation.identify,
                ),
                isPinned,
            )
            try {
                val response =
                    MyConversationManager.setTopConversation(topConversationInfo)
                if (response.state == 200) {
                    if (isPinned) {
                        StringListStore.items.add(
                            0,
                            StringUtil2.afterFirstUnderscore(conversation.identify),
                        )
                        topConversation.value = conversation
                    } else {
                        val findList = java.util.ArrayList<String>()
                        StringListStore.items.forEach {
                            if (it == StringUtil2.afterFirstUnderscore(conversation.identify)) {
                                findList.add(it)
                            }
                        }
                        StringListStore.items.removeAll(findList)
                        unTopConversation.value = conversation
                    }
                } else {
                    if (ValidationUtils.isStringNotEmpty(response.msg)) {
                        errorMessage.value = response.msg
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    val conversationChanged: MutableSharedFlow<List<Conversation>> by lazy {
        MutableSharedFlow<List<Conversation>>()
    }
    val unReadCountChanged: MutableLiveData<Long> by lazy {
        MutableLiveData<Long>()
    }

    fun registerConversationListener() {
        MyConversationManager.addConversationListener2(object :
            ConversationListener {
            override fun onConversationsLoaded(conversationList: List<Conversation>) {
                viewModelScope.launch {
                    conversationChanged.emit(conversationList)
                }
            }

            override fun onUnreadCountChanged(l: Long) {
                unReadCountChanged.value = l
            }

            override fun onConversationsUpdated(conversationList: List<Conversation>) {
                viewModelScope.launch {
                    newConversation.emit(conversationList)
                }
            }
        })
    }

    fun registerOutOfGroupListener() {
        MyConversationManager.addGroupListener2 { groupId ->
            viewModelScope.launch {
                _outOfGroupFlow.emit(groupId)
            }
        }
    }

    fun setAllImConversationAsRead(kind: String) {
        viewModelScope.launch {
            try {
                try {
                    val imRead = async(SupervisorJob()) {
                        MyConversationManager.markAllMessagesAsRead()
                    }
                    imRead.await()
                } catch (e: java.lang.Exception) {
                }
                val notificationRead = async(SupervisorJob()) {
                    MyConversationManager.markConversationRead(kind)
                }
                notificationRead.await()
            } catch (e: Exception) {
                if (e.message != null) {
                    errorMessage.value = e.message
                }
            }
            _toastMessage.value = "清除成功"
        }
    }

    fun deleteConversation(conversation: Conversation) {
        MyConversationManager.deleteConversation2(
            conversationId = conversation.identify,
            successCallback = { deleteMessageSuccess.value = conversation },
            errorCallBack = {
                errorMessage.value = it
            },
        )
    }

    fun loadConversationCount(place: String): Job {
        return viewModelScope.launch {
            try {
                val response = MyConversationManager.getMessageCount(place)
                if (response.state == 200) {
                    if (response.data != null) {
                        _messageCount.value = response.data!!
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    fun loadImAndNotification(imSeq: Long, imLength: Int, notificationKind: String) {
        viewModelScope.launch {
            val allConversationList = ArrayList<Conversation>()
            val officialList =
                ArrayList<Conversation>()
            val normalConversationList =
                ArrayList<Conversation>()

            val c2cConversationList = ArrayList<String>()
            val groupConversationList = ArrayList<String>()
            var officialReadCount: Long = 0

            val (conversationList, notificationConversation) = supervisorScope {
                val imConversation = async {
                    MyConversationManager.getConversationList2(
                        imSeq,
                        imLength,
                    )
                }

                val noticeConversationTemp = async {
                    MyConversationManager.getNotificationConversation(
                        notificationKind,
                        "0",
                        1,
                    )
                }

                val imList = try {
                    imConversation.await()
                } catch (e: Exception) {
                    emptyList()
                }
                val notification = try {
                    noticeConversationTemp.await()
                } catch (e: Exception) {
                    null
                }
                imList to notification
            }

            val assistantAccountList =
                Settings.getInstance().assistantIds
            conversationList.forEach { conversation ->
                var identity =
                    conversation.identify
                if (identity.contains("_")) {
                    identity =
                        identity.substring(
                            identity.indexOf(
                                "_",
                            ) + 1,
                        )
                }
                if (assistantAccountList.contains(identity)) {
                    officialList.add(conversation)
                }
            }
            officialList.sort()

            for (it in officialList) {
                officialReadCount = officialReadCount + it.unreadNum
            }
            _officialUnreadCount.value = officialReadCount
            _officialConversationList.value =
                officialList

            conversationList.forEach { conversation ->
                var identity =
                    conversation.identify
                if (identity.contains("_")) {
                    identity =
                        identity.substring(
                            identity.indexOf(
                                "_",
                            ) + 1,
                        )
                }
                if (!assistantAccountList.contains(identity)) {
                    normalConversationList.add(conversation)
                }
            }
            // 会话中的单聊会话
            val c2cConversations =
                conversationList.filter { it.type == 1 }
            c2cConversations.filter { !officialList.contains(it) }
                .forEach {
                    var identify = it.identify
                    if (identify.contains("_")) {
                        identify =
                            identify.substring(identify.indexOf("_") + 1)
                    }
                    c2cConversationList.add(identify)
                }

            // 拉取单聊会话的用户信息
            loadUserOrGroupInfo(true, c2cConversationList)
            // 会话中的群聊会话
            val groupConversationListData =
                conversationList.filter { it.type == 2 }
            groupConversationListData.forEach {
                var groupId = it.identify
                if (groupId.contains("_")) {
                    groupId =
                        groupId.substring(groupId.lastIndexOf("_") + 1)
                }
                groupConversationList.add(groupId)
            }
            // 拉取群聊会话的群组信息
            loadUserOrGroupInfo(false, groupConversationList)
            if (notificationConversation != null) {
                _notificationConversation.value = notificationConversation
                if (officialList.isNotEmpty()) {
                    if (notificationConversation.getLastMessageTime() >
                        officialList[0].lastMessageTime
                    ) {
                        notificationConversation.lastMsgContent =
                            notificationConversation.lastMsgContent
                    } else {
                        notificationConversation.lastMsgContent = officialList[0].lastMsgContent
                        notificationConversation.noticeConversation?.time =
                            OrmliteUtils.getMySringTime(
                                DateUtils.toDate(officialList[0].lastMessageTime),
                            )
                    }
                }

                notificationConversation.conversationUnreadCount =
                    officialReadCount +
                        notificationConversation.unreadNum
                allConversationList.add(notificationConversation)
            }

            allConversationList.addAll(normalConversationList)
            _allConversationList.value = allConversationList
        }
    }

    fun loadNotification(kind: String) {
        viewModelScope.launch {
            try {
                val conversation = MyConversationManager.getNotificationConversation(
                    kind,
                    "0",
                    1,
                )
                notificationChanged.value = conversation
            } catch (e: Exception) {
            }
        }
    }
}
