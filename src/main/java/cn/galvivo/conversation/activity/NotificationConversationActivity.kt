/*
 * Shows notification and IM conversations in one list, loads it once through the view model and
 * keeps it current. The first LiveData result fills conversations; two flow collectors then merge
 * assistant conversations into that same list while the activity is started. Delete results and
 * the return from the system notification screen edit the list in place and notify the adapter by
 * position. The change listener registered in initData is unregistered in onDestroy.
 */
package cn.galvivo.conversation.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import analytics2.StatUtil
import app.media3.ChatLauncher
import app.util2.StringUtil2
import popup.PopItem
import cn.galvivo.R
import cn.galvivo.application.BaseActivity
import cn.galvivo.consts.Settings
import cn.galvivo.conversation.adapter.ConversationAdapter
import cn.galvivo.conversation.viewmodel.NotificationConversationViewModel
import cn.galvivo.evvivo.ui.MyLinearLayoutManager
import cn.galvivo.modules.im.model.bean.Conversation
import cn.galvivo.modules.im.model.msessage.NomalConversation
import cn.galvivo.modules.im.model.msessage.NotificationConversation
import cn.galvivo.modules.main.ui.activity.SystemNotificationActivity
import cn.galvivo.ui.dialog.CenterPopDialog

class NotificationConversationActivity : BaseActivity() {

    //helper
    private val imHandler: ChatLauncher by lazy { ChatLauncher(this) }

    /**
     * Scoped to this activity through ViewModelProvider, so the same instance survives
     * configuration changes; created lazily on first use in initData.
     */
    private val viewModel: NotificationConversationViewModel by lazy {
        val factory = ViewModelProvider.NewInstanceFactory()
        ViewModelProvider(this, factory)[NotificationConversationViewModel::class.java]
    }

    private val layoutManager: LinearLayoutManager by lazy { MyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) }

    /**
     * Internal so the flow collectors can refresh the list after merging.
     */
    internal val contentAdapter: ConversationAdapter by lazy { ConversationAdapter(this, true) }

    //view
    lateinit var srf_view: SwipeRefreshLayout
    lateinit var rv_content: RecyclerView
    lateinit var iv_back: ImageView

    /**
     * Shared with ConversationListCollector and ConversationStateCollector; both only touch it
     * once it is non-empty.
     */
    internal val conversations: MutableList<Conversation> = mutableListOf()

    companion object {
        // Starts the screen with no extras.
        fun start(context: Activity) {
            context.startActivity(Intent(context, NotificationConversationActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_conversation)
        initView()
        initData()
        initSubscribe()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in initData so the view model stops delivering change
        // events.
        viewModel.unregisterConversationChangedListener()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 200 is the one openConversation uses when opening the system notification
        // screen.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            viewModel.getNotification("notification").observe(this) {
                it?.also {
                    // Only a notification conversation at the top position is replaced; otherwise
                    // the result is ignored.
                    if(conversations.isNotEmpty() && conversations[0] is NotificationConversation) {
                        conversations[0] = it
                        contentAdapter.notifyItemChanged(0)
                    }
                }
            }
        }
    }

    fun initData() {
        // Registering before loading lets changes made during the load reach the change flows.
        viewModel.registerConversationChangedListener()
        // Although this runs before initSubscribe, the LiveData observed there still hands the
        // stored result to its observer once attached.
        viewModel.getNotificationAndImConversation("notification", 0, 100)
    }

    //---------------------------------------------- Function of View ---------------------------------------------
    fun initView() {
        srf_view = findViewById(R.id.srf_view)
        rv_content = findViewById(R.id.rv_content)
        iv_back = findViewById(R.id.iv_back)

        // The refresh gesture triggers no reload; the spinner is simply stopped at once.
        srf_view.setOnRefreshListener {
            srf_view.isRefreshing = false
        }

        rv_content.layoutManager = layoutManager
        rv_content.adapter = contentAdapter
        contentAdapter.setCallBacks(this::openConversation, this::openConversation) {
            showDeleteDialog(it!!)
        }

        iv_back.setOnClickListener {
            finish()
        }
    }

    private fun initSubscribe() {
        viewModel.getConversations().observe(this) {
            // Each emission is appended, so the list grows with every value this LiveData
            // delivers.
            conversations.addAll(it)
            contentAdapter.setConversations(conversations)
        }

        // launchWhenStarted suspends collection while the activity is below the STARTED state and
        // resumes it afterwards.
        lifecycleScope.launchWhenStarted {
            viewModel.getConversationChangedFlow().collect(
                ConversationListCollector(this@NotificationConversationActivity)
            )
        }
        lifecycleScope.launchWhenStarted {
            viewModel.getNewConversationFlow().collect(
                ConversationStateCollector(this@NotificationConversationActivity)
            )
        }

        viewModel.getErrorMessage().observe(this, StringConsumer)
        viewModel.getDeleteMessageSuccess().observe(this) {
            if (conversations.isNotEmpty()) {
                // The index is taken before removal because notifyItemRemoved needs the old
                // position; -1 means the conversation is not listed.
                val deleteIndex = conversations.indexOf(it)
                if (deleteIndex != -1) {
                    conversations.remove(it)
                    contentAdapter.notifyItemRemoved(deleteIndex)
                }
            }
        }
    }

    private fun openConversation(conversation: Conversation?) {
        // Null clicks are ignored.
        if(conversation == null) return
        if(conversation is NotificationConversation) {
            val intent = Intent(mContext, SystemNotificationActivity::class.java)
            // The result comes back in onActivityResult under request code 200.
            startActivityForResult(intent, 200)
        } else {
            val identify = conversation.identify
            // The user id is whatever follows the last underscore in identify; the same rule
            // identifies assistants in mergeConversations.
            val userId = StringUtil2.afterLastUnderscore(identify)
            StatUtil.onEvent(52106009, mapOf("id" to userId))
            this.imHandler.startC2CChat(userId, false)
        }
    }

    private fun showDeleteDialog(conversation: Conversation) {
        // The notification entry cannot be deleted; any other type must be a NomalConversation or
        // the cast throws ClassCastException.
        if(conversation is NotificationConversation) return
        conversation as NomalConversation
        val options = mutableListOf<PopItem>(
            PopItem("delete_item", "删除"),
        )
        val dialog = CenterPopDialog(this)
        dialog.setItems(options)
        dialog.setOnItemClickListener { popItem: PopItem ->
            if (popItem.key == "delete_item") {
                // Success is reported through getDeleteMessageSuccess, whose observer removes the
                // row.
                viewModel.deleteConversation(conversation)
            }
        }
        dialog.show()
    }

    //---------------------------------------------- Function ---------------------------------------------
    // Replaces assistant conversations that are already listed and inserts the others after the first item.
    internal fun mergeConversations(conversationList: List<Conversation>) {
        // Conversations outside assistantIds are ignored; without any assistant conversation
        // nothing changes.
        val nodFoundConversations: MutableList<Conversation> = ArrayList()
        val assitantAccount: MutableList<Conversation> = ArrayList()
        conversationList.forEach {
            if (Settings.getInstance().assistantIds.contains(StringUtil2.afterLastUnderscore(it.identify))) {
                assitantAccount.add(it)
            }
        }
        if (assitantAccount.isEmpty()) {
            return
        }
        for (newConversation in assitantAccount) {
            var nowFound = false
            // Assigning an element keeps the list's size, so iterating over it while replacing
            // does not fail.
            for (oldConversation in conversations) {
                if (newConversation.identify == (oldConversation?.identify ?: "")) {
                    conversations[conversations.indexOf(oldConversation)] = newConversation
                    nowFound = true
                }
            }
            if (!nowFound) {
                nodFoundConversations.add(newConversation)
            }
        }
        if (nodFoundConversations.isNotEmpty()) {
            // Inserts after the first item in arrival order; the callers' non-empty check keeps
            // index 1 valid. Example: [N, A, B] merged with A2 (same identify as A) and C gives
            // [N, C, A2, B].
            conversations.addAll(1, nodFoundConversations)
        }
    }
}
