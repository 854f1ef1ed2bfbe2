package cn.galvivo.conversation

import analytics2.StatUtil
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.im.chat.StringListStore
import app.media3.ChatLauncher
import app.util2.StringUtil2
import callback.MessageCountListener
import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.consts.Settings
import cn.galvivo.conversation.activity.NotificationConversationActivity
import cn.galvivo.conversation.adapter.ConversationAdapter
import cn.galvivo.conversation.bean.NoticeBean
import cn.galvivo.conversation.repository.MyConversationManager
import cn.galvivo.conversation.viewmodel.MyConversationViewModel
import cn.galvivo.evvivo.ui.MyLinearLayoutManager
import cn.galvivo.modules.group.activity.GeneralGroupDetailActivity
import cn.galvivo.modules.group.activity.GroupDetailActivity
import cn.galvivo.modules.im.model.bean.Conversation
import cn.galvivo.modules.im.model.msessage.NomalConversation
import cn.galvivo.modules.im.model.msessage.NotificationConversation
import cn.galvivo.modules.live_trtc.presenter.ImLoginHelper
import cn.galvivo.modules.live_trtc.util.LiveLoginCallback
import cn.galvivo.modules.main.ui.activity.AddFriendsSearchActivity
import cn.galvivo.modules.main.ui.activity.NotificationActivity
import cn.galvivo.modules.main.ui.fragment.BaseFragment
import cn.galvivo.net.ServerHandler
import cn.galvivo.ormlite.OrmliteUtils
import cn.galvivo.ui.activity.ContactActivity
import cn.galvivo.ui.activity.UserDetailActivity
import cn.galvivo.ui.dialog.CenterPopDialog
import cn.galvivo.ui.dialog.CommonDialog
import cn.galvivo.ui.view.LoginView
import cn.galvivo.util.AppUtil
import cn.galvivo.util.DateUtils
import cn.galvivo.util.ToastUtils2
import cn.galvivo.utilcode.util.StatusBarUtil
import cn.galvivo.utils.event.LoginEvent
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle
import org.greenrobot.eventbus.Subscribe
import popup.PopItem
import navigation.NotificationUtils
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList
import java.util.HashMap

@SensorsDataFragmentTitle(title = "消息")
class MyConversationFragment : BaseFragment(), LiveLoginCallback {


    private var recyclerView: RecyclerView? = null
    private var clearEntry: TextView? = null
    private var notificationEntry: ImageView? = null
    private var commentEntry: ImageView? = null
    private var likeEntry: ImageView? = null
    private var bannerCloseButton: ImageView? = null
    private var settingsEntry: TextView? = null
    private var addButton: ImageView? = null
    private var loggedInGroup: Group? = null
    private var loginView: LoginView? = null
    private var refreshLayout: SwipeRefreshLayout? = null
    private var notifyBanner: ConstraintLayout? = null

    private var commentBadge: TextView? = null
    private var likeBadge: TextView? = null
    private var fansBadge: TextView? = null
    private var loginPending: Boolean = false
    private var notificationCountView: TextView? = null
    private var commentCountView: TextView? = null
    private var fansCountView: TextView? = null

    private var latestNotification: Conversation? = null
    private var commentCount = 0L
    /**
     * Chats with these ids log an extra analytics event when opened.
     */
    private val filterIds = listOf("6888", "2006")
    private var morePopup: PopupWindow? = null
    private var likeCount: Long = 0
    private var pendingLogin: Boolean = false
    private var unreadTotal: Long = 0
    private var trtcPresenter: ImLoginHelper? = null
    private var messageCountListener: MessageCountListener? = null

    private val cachedConversations: ArrayList<Conversation> = ArrayList()
    private val displayedConversations: ArrayList<Conversation> = ArrayList()
    private val contentAdapter: ConversationAdapter by lazy {
        ConversationAdapter(requireActivity(), false)
    }
    private val layoutManager: MyLinearLayoutManager by lazy {
        MyLinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
    }
    private val viewModel: MyConversationViewModel by lazy {
        ViewModelProvider(this).get(MyConversationViewModel::class.java)
    }
    private val imHandler: ChatLauncher by lazy {
        ChatLauncher(requireActivity())
    }



    /**
     * canRetry and msg are not used; every failure shows the same toast.
     */
    override fun loginFail(canRetry: Boolean, msg: String?) {

        ToastUtils2.showShortToast("登录失败")
    }

    override fun loginSuccess() {
        addButton?.visibility = View.VISIBLE
        clearEntry?.visibility = View.VISIBLE
        if (pendingLogin) {
            // The list is emptied before the reload so it is rebuilt from scratch for the new
            // account; pendingLogin is reset only after every request is issued.
            displayedConversations.clear()
            contentAdapter.notifyDataSetChanged()
            viewModel.loadImAndNotification(0, 100, "notification")
            viewModel.loadConversationCount("message")
            viewModel.registerConversationListener()
            viewModel.registerOutOfGroupListener()
            viewModel.loadRedPacks()
            viewModel.observeUnreadCount()
            viewModel.loadTopConversations()
            pendingLogin = false
        } else {
            // A plain resume only refreshes red packs and the notification entry, without
            // reloading counts.
            viewModel.loadRedPacks()
            refreshConversations(false)
        }
    }

    private fun subscribeViewModel() {
        viewModel.deleteMessageSuccess.observe(viewLifecycleOwner) { conversation ->
            if (contentAdapter.conversations.isNullOrEmpty()) {
                return@observe
            }
            // The index is read before removal because notifyItemRemoved needs the old position.
            val index = displayedConversations.indexOf(conversation)
            if (index != -1) {
                displayedConversations.remove(conversation)
                contentAdapter.notifyItemRemoved(index)
            }
        }
        viewModel.redPackList.observe(viewLifecycleOwner) { list ->
            contentAdapter.updateRedpackTexts(list)
        }
        viewModel.notificationChanged.observe(viewLifecycleOwner) { conversation ->
            conversation?.let { notification ->
                latestNotification = notification
                // Only an existing notification head is replaced; this observer never inserts one.
                if (displayedConversations.isNotEmpty() && displayedConversations[0] is NotificationConversation) {
                    if (cachedConversations.isNotEmpty()) {
                        val deviceNotification = cachedConversations[0]
                        // Equal times take the cached assistant text and time, the reverse of the
                        // tie rule in mergeConversations.
                        if (notification.lastMessageTime > deviceNotification.lastMessageTime) {
                            notification.lastMsgContent = latestNotification!!.lastMsgContent
                            notification.noticeConversation?.time = OrmliteUtils.getMySringTime(DateUtils.toDate(latestNotification?.lastMessageTime ?: 0L))
                            // The count shown is the assistant unread total plus the
                            // notification's own unread count, for example 4 + 1 = 5. With an
                            // empty cache only the notification's own count is used.
                            notification.conversationUnreadCount =
                                unreadTotal + notification.unreadCount
                            displayedConversations[0] = notification
                            contentAdapter.notifyItemChanged(0, notification)
                        } else {
                            notification.lastMsgContent = deviceNotification.lastMsgContent
                            notification.noticeConversation?.time = OrmliteUtils.getMySringTime(DateUtils.toDate(deviceNotification.lastMessageTime))
                            notification.conversationUnreadCount =
                                unreadTotal + notification.unreadCount
                            displayedConversations[0] = notification
                            contentAdapter.notifyItemChanged(0, notification)
                        }
                    } else {
                        displayedConversations[0] = notification
                        notification.conversationUnreadCount = notification.unreadCount
                        contentAdapter.notifyItemChanged(0, notification)
                    }
                }
            }
            // The refresh spinner stops even when the emitted value is null.
            refreshLayout?.isRefreshing = false
        }
        viewModel.topConversation.observe(viewLifecycleOwner) { conversation ->
            if (displayedConversations.isNotEmpty()) {
                val selected = ArrayList<Conversation>()
                for (i in displayedConversations.indices) {
                    if (displayedConversations[i].identify == conversation.identify) {
                        displayedConversations[i].isConversationTop = true
                        selected.add(conversation)
                        break
                    }
                }
                displayedConversations.removeAll(selected)
                // The matched item moves to index 1, directly below the head entry. When nothing
                // matches, selected is empty and only the redraw happens.
                displayedConversations.addAll(1, selected)
                contentAdapter.notifyDataSetChanged()
            }
        }
        viewModel.unTopConversation.observe(viewLifecycleOwner) { conversation ->
            if (displayedConversations.isNotEmpty()) {
                for (i in displayedConversations.indices) {
                    if (displayedConversations[i].identify == conversation.identify) {
                        displayedConversations[i].isConversationTop = false
                        break
                    }
                }
                // After unpinning, the natural sort restores its place. Any id still present in
                // StringListStore.items is pinned again by sortTopConversations.
                displayedConversations.sort()
                sortTopConversations()
                contentAdapter.notifyDataSetChanged()
            }
        }
        viewModel.messageCount.observe(viewLifecycleOwner) { messageCount ->
            updateBadge(commentBadge, messageCount.comment_count)
            updateBadge(likeBadge, messageCount.like_count)
            updateBadge(fansBadge, messageCount.new_fans_count)
            // commentCount sums all four server counters, while likeCount comes from the IM unread
            // observers. The listener always receives their sum.
            commentCount =
                (messageCount.notification_count + messageCount.comment_count + messageCount.like_count + messageCount.new_fans_count).toLong()
            messageCountListener?.refreshMessageCount(commentCount + likeCount)
        }
        viewModel.toastMessage.observe(viewLifecycleOwner) { message ->
            refreshConversations(true)
        }
        lifecycleScope.launchWhenStarted {
            viewModel.outOfGroupFlow.collect { groupId ->
                if (displayedConversations.isNotEmpty()) {
                    val removeItems = displayedConversations.filter {
                        // Rows are matched on the text after the last underscore of identify and
                        // groupId, and only the first match is removed.
                        StringUtil2.afterLastUnderscore(it.identify) == StringUtil2.afterLastUnderscore(
                            groupId
                        )
                    }
                    if (removeItems.isNotEmpty()) {
                        val index = displayedConversations.indexOf(removeItems[0])
                        if (index != -1) {
                            displayedConversations.remove(removeItems[0])
                            contentAdapter.notifyItemRemoved(index)
                        }
                    }
                }
            }
        }
        viewModel.officialConversationList.observe(viewLifecycleOwner) { list ->
            if (list?.isNotEmpty() == true) {
                cachedConversations.clear()
                cachedConversations.addAll(list)
            }
        }
        viewModel.officialUnreadCount.observe(viewLifecycleOwner) { count ->
            unreadTotal = count
        }
        viewModel.allConversationList.observe(viewLifecycleOwner) { conversations ->
            if (displayedConversations.isEmpty()) {
                if (conversations?.isNotEmpty() == true) {
                    displayedConversations.clear()
                    displayedConversations.addAll(conversations)
                    sortTopConversations()
                    contentAdapter.setConversations(displayedConversations)
                }
            } else {
                if (conversations?.isNotEmpty() == true) {
                    val first = conversations[0]
                    if (first is NotificationConversation) {
                        displayedConversations.add(0, first)
                    }
                }
                contentAdapter.setConversations(displayedConversations)
            }
        }
        viewModel.allTopConversation.observe(viewLifecycleOwner) {
            if (displayedConversations.isNotEmpty() && !loginPending) {
                sortTopConversations()
                contentAdapter.notifyDataSetChanged()
            }
        }
        viewModel.userInfoList.observe(viewLifecycleOwner) { list ->
            contentAdapter.updateUserPendants(list)
            contentAdapter.notifyDataSetChanged()
        }
        viewModel.groupInfoList.observe(viewLifecycleOwner) { list ->
            contentAdapter.updateGroupPendants(list)
            contentAdapter.notifyDataSetChanged()
        }
        lifecycleScope.launchWhenStarted {
            viewModel.newConversation.collect { conversations ->
                updateConversations(conversations, true)
                contentAdapter.notifyDataSetChanged()
            }
        }
        lifecycleScope.launchWhenStarted {
            viewModel.conversationChanged.collect { conversations ->
                updateConversations(conversations, false)
                contentAdapter.notifyDataSetChanged()
            }
        }
        viewModel.notificationConversation.observe(viewLifecycleOwner) { conversation ->
            latestNotification = conversation
        }
        viewModel.totalUnreadCount.observe(viewLifecycleOwner) { count ->
            likeCount = count
            messageCountListener?.refreshMessageCount(commentCount + likeCount)
        }
        viewModel.unReadCountChanged.observe(viewLifecycleOwner) {
            likeCount = it
            messageCountListener?.refreshMessageCount(commentCount + likeCount)
        }
    }

    override fun useEventBus(): Boolean = true

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealLoginEvent(event: LoginEvent) {
        if ("logout" == event.msg) {
            displayedConversations.clear()
            cachedConversations.clear()
            // Clearing the pinned ids makes sortTopConversations return early until they are
            // loaded again.
            StringListStore.items.clear()
            pendingLogin = false
            latestNotification = null
            commentCount = 0
            unreadTotal = 0
            likeCount = 0
            contentAdapter.notifyDataSetChanged()
            contentAdapter.clearCaches()
            loggedInGroup?.visibility = View.GONE
            loginView?.visibility = View.VISIBLE
            commentCountView?.visibility = View.GONE
            fansCountView?.visibility = View.GONE
            notificationCountView?.visibility = View.GONE
            addButton?.visibility = View.GONE
            clearEntry?.visibility = View.GONE
            messageCountListener?.refreshMessageCount(0)
        } else {
            loggedInGroup?.visibility = View.VISIBLE
            loginView?.visibility = View.GONE
            addButton?.visibility = View.VISIBLE
            clearEntry?.visibility = View.VISIBLE
            // The full reload is deferred to loginSuccess, which runs once the IM login check in
            // onResume reports back.
            pendingLogin = true
        }
    }

    private fun bindClickListeners() {
        bannerCloseButton?.setOnClickListener {
            StatUtil.onEvent(52106007)
            StatUtil.onEvent(10052)
            notifyBanner?.visibility = View.GONE
            AppUtil.saveLastNotify()
        }
        settingsEntry?.setOnClickListener {
            StatUtil.onEvent(52106006)
            StatUtil.onEvent(10051)
            NotificationUtils.openNotificationSettings(requireActivity())
        }
        clearEntry?.setOnClickListener { showClearDialog() }
        addButton?.setOnClickListener {
            StatUtil.onEvent(52106001)
            showMorePopup(addButton!!)
        }
        notificationEntry?.setOnClickListener {
            StatUtil.onEvent(52106002)
            // requireActivity throws once the fragment is detached, so the click is ignored in
            // that case.
            if (activity == null) {
                return@setOnClickListener
            }
            val intent = Intent(requireActivity(), NotificationActivity::class.java)
            intent.putExtra("tab", 0)
            requireActivity().startActivity(intent)
        }
        likeEntry?.setOnClickListener {
            StatUtil.onEvent(52106004)
            if (activity == null) {
                return@setOnClickListener
            }
            val intent = Intent(requireActivity(), NotificationActivity::class.java)
            intent.putExtra("tab", 2)
            requireActivity().startActivity(intent)
        }
        commentEntry?.setOnClickListener {
            StatUtil.onEvent(52106003)
            if (activity == null) {
                return@setOnClickListener
            }
            val intent = Intent(requireActivity(), NotificationActivity::class.java)
            intent.putExtra("tab", 1)
            requireActivity().startActivity(intent)
        }
        refreshLayout?.setOnRefreshListener {
            refreshConversations(false)
        }
        recyclerView?.run {
            layoutManager = this@MyConversationFragment.layoutManager
            adapter = contentAdapter
        }
        contentAdapter.setCallBacks({ item: Conversation? ->
            if (item != null && 1 == item.type) {
                var pid = 0
                try {
                    // An identify that does not parse opens the user detail with id 0.
                    pid = StringUtil2.afterLastUnderscore(item.identify).toInt()
                } catch (ignored: Exception) {
                }
                UserDetailActivity.start(requireActivity(), pid)
            } else if (item != null && 2 == item.type) {
                val identify = item.identify ?: ""
                if (identify.contains("post")) {
                    // The post bar opens as the app's other callers open it
                    cn.galvivo.ui.activity.hanlder.PostActionHelper(requireActivity()).openPost(StringUtil2.afterLastUnderscore(identify).toInt(), false, false)
                } else if (identify.contains("group_class_room") || identify.contains("group_anchor_fans_room")) {
                    context?.let { GroupDetailActivity.showActivity(it, StringUtil2.afterLastUnderscore(identify), identify) }
                } else if (identify.contains("group")) {
                    context?.let { GeneralGroupDetailActivity.startActivity(it, StringUtil2.afterLastUnderscore(identify)) }
                }
            }
        }, { item: Conversation? ->
            if (item is NotificationConversation) {
                NotificationConversationActivity.start(requireActivity())
            } else if (item != null && 1 == item.type) {
                // Conversations with ids in filterIds log an extra event before the chat opens.
                if (filterIds.contains(StringUtil2.afterLastUnderscore(item.identify))) {
                    StatUtil.onEvent(52106009, mapOf("id" to StringUtil2.afterLastUnderscore(item.identify)))
                }
                // Chats are opened with the text after the first underscore, while the detail
                // pages above use the text after the last one.
                imHandler.startC2CChat(StringUtil2.afterFirstUnderscore(item.identify), false)
            } else if (item != null && 2 == item.type) {
                if (item.identify.contains("post")) {
                    imHandler.startPostChat(StringUtil2.afterFirstUnderscore(item.identify), item.name, false)
                } else if (item.identify.contains("group")) {
                    imHandler.startGroupChat(StringUtil2.afterFirstUnderscore(item.identify), item.name, false)
                }
            }
        }, { item: Conversation? ->
            showConversationMenu(item!!)
        })
        // This sets the initial logged-in or logged-out layout; login events switch it afterwards.
        if (ServerHandler.isLoggedIn()) {
            loggedInGroup?.visibility = View.VISIBLE
            loginView?.visibility = View.GONE
        } else {
            loggedInGroup?.visibility = View.GONE
            loginView?.visibility = View.VISIBLE
        }
    }

    private fun showConversationMenu(item: Conversation) {
        // The notification entry has no menu, and every other item is treated as a
        // NomalConversation.
        if (item is NotificationConversation) {
            return
        }
        val conversation = item as NomalConversation
        val list = ArrayList<PopItem>()
        if (conversation.isConversationTop) {
            list.add(PopItem("top_item_cancel", "取消置顶"))
        } else {
            list.add(PopItem("top_item", "置顶"))
        }
        list.add(PopItem("remove_item", "不显示该聊天"))
        list.add(PopItem("delete_item", "删除该聊天"))
        val dialog = CenterPopDialog(requireActivity())
        dialog.setItems(list)
        dialog.setOnItemClickListener { popItem ->
            when (popItem.key) {
                "top_item" -> viewModel.pinConversation(conversation, true)
                "top_item_cancel" -> viewModel.pinConversation(conversation, false)
                "delete_item" -> viewModel.deleteConversation(conversation)
                "remove_item" -> {
                    // "Remove" only drops the row locally. "Delete" goes through the view model,
                    // and the row is removed when deleteMessageSuccess fires.
                    if (!contentAdapter.conversations.isNullOrEmpty()) {
                        val indexOf = displayedConversations.indexOf(item)
                        if (indexOf != -1) {
                            displayedConversations.remove(item)
                            contentAdapter.notifyItemRemoved(indexOf)
                        }
                    }
                }
            }
        }
        dialog.show()
    }

    fun isTopBarEnabled(): Boolean {
        return true
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Observers attach here, after onViewCreated has already issued the first loads; LiveData
        // still delivers the latest value on observe.
        subscribeViewModel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root: View = inflater.inflate(R.layout.fragment_conversation, container, false)
        // Top padding keeps the content below the status bar.
        root.setPadding(0, StatusBarUtil.getStatusBarHeight(), 0, 0)
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        MyConversationManager.removeConversationListener2()
        MyConversationManager.removeGroupListener2()
    }

    override fun onResume() {
        super.onResume()
        if (ServerHandler.isLoggedIn()) {
            if (trtcPresenter == null) {
                trtcPresenter = ImLoginHelper(context, this)
            }
            // The helper is created once and re-checks login on every resume; its result arrives
            // through loginSuccess or loginFail.
            trtcPresenter!!.checkLogin()
        }
        updateNotifyBanner()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.rv_content)
        notificationEntry = view.findViewById(R.id.mss_item_notice)
        commentEntry = view.findViewById(R.id.mss_item_comment)
        likeEntry = view.findViewById(R.id.mss_item_like)
        bannerCloseButton = view.findViewById(R.id.notify_banner_close)
        settingsEntry = view.findViewById(R.id.notify_banner_setting)
        addButton = view.findViewById(R.id.iv_add)
        loggedInGroup = view.findViewById(R.id.group_login_ok)
        loginView = view.findViewById(R.id.login_text)
        notificationCountView = view.findViewById(R.id.notify_banner_unread_num)
        fansCountView = view.findViewById(R.id.tv_tab_fans)
        commentCountView = view.findViewById(R.id.tv_tab_comment)
        notifyBanner = view.findViewById(R.id.cl_notify_banner)
        clearEntry = view.findViewById(R.id.tv_status_clear)
        refreshLayout = view.findViewById(R.id.swipe_refresh_layout)
        // These three refer to the same views as notificationCountView, commentCountView and
        // fansCountView, so hiding those on logout also hides the badges.
        commentBadge = view.findViewById(R.id.notify_banner_unread_num)
        likeBadge = view.findViewById(R.id.tv_tab_comment)
        fansBadge = view.findViewById(R.id.tv_tab_fans)
        bindClickListeners()
        loadInitialData()
    }

    private fun loadInitialData() {
        // Nothing loads while logged out; the login event and loginSuccess trigger the load later.
        if (ServerHandler.isLoggedIn()) {
            viewModel.loadImAndNotification(0, 100, "notification")
            viewModel.loadConversationCount("message")
            viewModel.registerConversationListener()
            viewModel.loadRedPacks()
            viewModel.registerOutOfGroupListener()
            viewModel.observeUnreadCount()
            viewModel.loadTopConversations()
        }
    }

    fun setMessageCountRefreshListener(messageCountRefreshListener: MessageCountListener) {
        this.messageCountListener = messageCountRefreshListener
    }

    private fun updateNotifyBanner() {
        // The banner shows only when a reminder is due and system notifications are off, and the
        // exposure event is logged on every resume in that state.
        if (!AppUtil.isNeedNotifyUser()) {
            notifyBanner?.visibility = View.GONE
            return
        }
        if (!AppUtil.isNotificationEnabled(requireActivity())) {
            notifyBanner?.visibility = View.VISIBLE
            StatUtil.onEvent(52106005)
        } else {
            notifyBanner?.visibility = View.GONE
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The status bar mode is changed only while attached, since requireActivity would throw
        // otherwise.
        if (isVisibleToUser && activity != null) {
            StatusBarUtil.setStatusBarLightMode(requireActivity(), true)
        }
    }

    fun showMorePopup(view: ImageView) {
        // The popup is built once and reused on later taps.
        if (morePopup == null) {
            morePopup = PopupWindow(activity)
            val contentView = LayoutInflater.from(activity).inflate(R.layout.popup_menu_home, null)
            // Measuring with unspecified specs gives measuredWidth before the popup is first
            // shown, which the x offset needs.
            contentView.measure(0, 0)
            contentView.findViewById<View>(R.id.ll_item_scan).setOnClickListener {
                openContacts()
                morePopup?.dismiss()
            }
            contentView.findViewById<View>(R.id.ll_item_skip).setOnClickListener {
                AddFriendsSearchActivity.showActivity(activity)
                morePopup?.dismiss()
            }
            morePopup!!.contentView = contentView
            morePopup!!.width = WindowManager.LayoutParams.WRAP_CONTENT
            morePopup!!.height = WindowManager.LayoutParams.WRAP_CONTENT
            morePopup!!.isOutsideTouchable = true
            morePopup!!.isFocusable = true
            morePopup!!.update()
            // A background drawable is set so that touches outside can dismiss the popup.
            morePopup!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            morePopup!!.animationStyle = R.style.AnimationScan
            // Dimming is applied on every show, and this listener restores full alpha on each
            // dismiss.
            morePopup!!.setOnDismissListener {
                val layoutParams = requireActivity().window.attributes
                layoutParams.alpha = 1f
                requireActivity().window.attributes = layoutParams
            }
        }
        val lp = requireActivity().window.attributes
        lp.alpha = 0.5f
        requireActivity().window.attributes = lp
        // The popup is right-aligned 5dp from the screen edge. At density 3 on a 1080px screen
        // with a 400px popup, x = 1080 - 15 - 400 = 665.
        val popWindowXoff =
            MyApplication.getScreenSize().width() - AppUtil.dp2px(5f) - morePopup!!.contentView.measuredWidth
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        // The popup top sits 8dp above the bottom edge of the add button.
        val popWindowYoff = location[1] + view.height - AppUtil.dp2px(8f)
        morePopup?.showAtLocation(this@MyConversationFragment.view, Gravity.TOP or Gravity.START, popWindowXoff, popWindowYoff)
    }

    fun showClearDialog() {
        val dialog = CommonDialog(requireActivity())
        dialog.setMessage(MyApplication.getToString(R.string.confirm))
        dialog.setCancelText(MyApplication.getToString(R.string.cancel))
        dialog.setConfirmText(MyApplication.getToString(R.string.ok))
        dialog.setCancelable(true)
        dialog.setSingleButton(false)
        dialog.setConfirmTextColor(ContextCompat.getColor(dialog.context, R.color.color_text_confirm))
        dialog.setOnActionListener(object : CommonDialog.ActionListener {
            override fun onConfirm() {
                // Only the local counters are zeroed here. The list and badges update when the
                // view model reports the read state.
                unreadTotal = 0
                commentCount = 0
                viewModel.setAllImConversationAsRead("all")
                dialog.dismiss()
            }

            override fun onCancel() {
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    private fun openContacts() {
        // Without a current user the tap does nothing.
        val user = ServerHandler.getCurrentUser() ?: return
        val intent = Intent(context, ContactActivity::class.java)
        intent.putExtra("byUserId", user.idInServer.toInt())
        intent.putExtra("topTitle", getString(R.string.my_contacts))
        startActivity(intent)
    }

    fun refreshConversations(showLoading: Boolean = true) {
        //加载notification信息
        viewModel.loadNotification("notification")
        // showLoading only decides whether the server message counts are reloaded as well.
        if(showLoading){
            viewModel.loadConversationCount("message")
        }

    }


    fun loadMessageList() {
        viewModel.loadConversationCount("message")
    }


    // Moves the pinned conversations to the top of the list, right after the notification entry if present
    fun sortTopConversations() {
        if (StringListStore.items.isEmpty() || displayedConversations.isEmpty()) {
            return
        }
        // loginPending is set once any sort gets this far and never cleared, so after the first
        // pinned sort the allTopConversation observer no longer re-sorts; it stays false while
        // StringListStore.items or the list is empty.
        loginPending = true
        val cache = HashMap<String, String>(displayedConversations.size)
        val lookup = HashMap<String, Conversation>(displayedConversations.size)
        for (conversation in displayedConversations) {
            val identify = conversation.identify
            if (TextUtils.isEmpty(identify)) {
                continue
            }
            // Conversations are keyed by StringUtil2.afterFirstUnderscore of identify, matching
            // the ids held in StringListStore.items; the afterFirstUnderscore result is cached per
            // identify. When two conversations share a key, the first in list order wins.
            val key = cache.getOrPut(identify) { StringUtil2.afterFirstUnderscore(identify) }
            if (!lookup.containsKey(key)) {
                lookup[key] = conversation
            }
        }
        val selected = ArrayList<Conversation>()
        // Pinned items follow the order of StringListStore.items, not list order. With items [K2,
        // K1] and list [notification, c1(K1), c3, c2(K2)], the result is [notification, c2, c1,
        // c3].
        for (id in StringListStore.items) {
            val top = lookup[id]
            if (top != null) {
                top.isConversationTop = true
                selected.add(top)
            }
        }
        displayedConversations.removeAll(selected)
        // The notification entry keeps the head; pinned items go right after it, or to index 0
        // when there is none.
        if (displayedConversations.isNotEmpty() && displayedConversations[0] is NotificationConversation) {
            displayedConversations.addAll(1, selected)
        } else {
            displayedConversations.addAll(0, selected)
        }
    }

    fun updateConversations(
        conversations: List<Conversation>,
        force: Boolean
    ) {
        val nomalItems = ArrayList<Conversation>()
        val groupItems = ArrayList<Conversation>()
        val imItems = ArrayList<Conversation>()
        for (item in conversations) {
            // Assistant conversations are kept out of the visible list; mergeConversations folds
            // them into cachedConversations and the head notification entry.
            if (!Settings.getInstance().assistantIds.contains(StringUtil2.afterLastUnderscore(item.identify))) {
                imItems.add(item)
            }
        }
        val newItems = ArrayList<Conversation>()
        for (j in imItems.indices) {
            var exists = false
            for (i in displayedConversations.indices) {
                if (imItems[j].identify == displayedConversations[i].identify) {
                    // A known identify is replaced in place, so its position only changes through
                    // the sorts below.
                    displayedConversations[i] = imItems[j]
                    exists = true
                    break
                }
            }
            if (!exists) {
                newItems.add(imItems[j])
                // Type 1 asks for user info; every other type asks for group info.
                if (imItems[j].type == 1) {
                    nomalItems.add(imItems[j])
                } else {
                    groupItems.add(imItems[j])
                }
            }
        }
        if (displayedConversations.isNotEmpty()) {
            // New items go after the head item; the sort below repositions them. When the list is
            // empty they are added only if force is set, which the new-conversation flow passes
            // and the change flow does not.
            displayedConversations.addAll(1, newItems)
        } else if (force) {
            displayedConversations.addAll(newItems)
        }
        if (nomalItems.isNotEmpty()) {
            viewModel.loadUserOrGroupInfo(
                true,
                nomalItems.map { StringUtil2.afterFirstUnderscore(it.identify) })
        }
        if (groupItems.isNotEmpty()) {
            viewModel.loadUserOrGroupInfo(
                false,
                groupItems.map { StringUtil2.afterFirstUnderscore(it.identify) })
        }
        // The natural sort must run before sortTopConversations, since sorting afterwards would
        // scatter the pinned block.
        displayedConversations.sort()
        sortTopConversations()
        mergeConversations(conversations)
    }

    fun mergeConversations(conversations: List<Conversation>) {
        val mergedList = ArrayList<Conversation>()
        // Only assistant conversations are merged here. When there are none, the method returns
        // before touching unreadTotal or the head entry.
        mergedList.addAll(conversations.filter {
            Settings.getInstance().assistantIds.contains(StringUtil2.afterLastUnderscore(it.identify))
        })
        if (mergedList.isEmpty()) {
            return
        }
        val newCache = ArrayList<Conversation>()
        if (cachedConversations.isNotEmpty()) {
            for (i in mergedList.indices) {
                var exists = false
                for (j in cachedConversations.indices) {
                    if (mergedList[i].identify == cachedConversations[j].identify) {
                        cachedConversations[j] = mergedList[i]
                        exists = true
                        break
                    }
                }
                if (!exists) {
                    newCache.add(mergedList[i])
                }
            }
        } else {
            // With an empty cache everything is added directly; otherwise matching identifies are
            // replaced and the rest appended before sorting.
            cachedConversations.addAll(0, mergedList)
        }
        if (newCache.isNotEmpty()) {
            cachedConversations.addAll(newCache)
        }
        cachedConversations.sort()
        var total: Long = 0
        // unreadTotal becomes the sum of unreadNum over the whole cache, not just this batch.
        for (item in cachedConversations) {
            total += (item as Conversation).unreadNum
        }
        unreadTotal = total
        if (displayedConversations.isEmpty()) {
            return
        }
        // The head entry is rebuilt only when it is already a notification entry,
        // latestNotification is known and the cache is not empty.
        if (displayedConversations[0] is NotificationConversation) {
            latestNotification?.let { notification ->
                if (cachedConversations.isNotEmpty()) {
                    val deviceNotification = cachedConversations[0]
                    // The newer of the first cached assistant conversation and latestNotification
                    // supplies the text and time, and equal times go to latestNotification. The
                    // unread count always adds both: total 3 plus notification.unreadNum 2 shows
                    // 5.
                    if (deviceNotification.lastMessageTime > notification.lastMessageTime) {
                        val newConversation = NotificationConversation()
                        newConversation.lastMsgContent = deviceNotification.lastMsgContent
                        val noticeBean = NoticeBean()
                        noticeBean.time = OrmliteUtils.getMySringTime(DateUtils.toDate(deviceNotification.lastMessageTime))
                        newConversation.noticeConversation = noticeBean
                        newConversation.conversationUnreadCount =
                            total + notification.unreadNum
                        displayedConversations[0] = newConversation
                    } else {
                        val newConversation = NotificationConversation()
                        newConversation.lastMsgContent = notification.lastMsgContent ?: ""
                        val noticeBean = NoticeBean()
                        noticeBean.time = OrmliteUtils.getMySringTime(DateUtils.toDate(notification.lastMessageTime))
                        newConversation.noticeConversation = noticeBean
                        newConversation.conversationUnreadCount =
                            total + notification.unreadNum
                        displayedConversations[0] = newConversation
                    }
                }
            }
        }
    }

    fun updateBadge(view: TextView?, count: Int) {
        // Zero or negative counts hide the badge, and anything above 99 shows "99+"; 150 shows
        // "99+".
        if (count > 0) {
            view?.visibility = View.VISIBLE
            if (count > 99) {
                view?.text = "99+"
            } else {
                view?.text = count.toString()
            }
        } else {
            view?.visibility = View.GONE
        }
    }
    companion object {
        fun newInstance(): MyConversationFragment {
            return MyConversationFragment()
        }
    }
}
