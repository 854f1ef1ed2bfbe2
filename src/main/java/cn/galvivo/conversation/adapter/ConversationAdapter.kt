package cn.galvivo.conversation.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.im.chat.MessageTimeFormatter
import app.im.chat.RedpackCache
import app.util2.StringUtil2
import cn.galvivo.R
import cn.galvivo.modules.im.model.bean.Conversation
import cn.galvivo.modules.im.model.bean.RedpackBean
import cn.galvivo.modules.im.model.msessage.NotificationConversation
import cn.galvivo.ui.view.HeadIconWithPendantView
import cn.galvivo.util.ByteStringUtils
import com.tencent.imsdk.v2.V2TIMGroupInfoResult
import com.tencent.imsdk.v2.V2TIMUserFullInfo

/**
 * The message tab's conversation rows (MyConversationFragment) and the notification page's
 * (NotificationConversationActivity): avatar (with the user's pendant), name, the last message's
 * summary, its time, the unread count and a group's @ tag; a pinned row is shaded. A tap on the
 * avatar, on the row and a long press go to the callbacks.
 */
class ConversationAdapter(private val context: Context, private val official: Boolean) :
    RecyclerView.Adapter<ConversationAdapter.Holder>() {

    var conversations: List<Conversation>? = null
        private set

    private var avatarClick: ((Conversation?) -> Unit)? = null
    private var itemClick: ((Conversation?) -> Unit)? = null
    private var longClick: ((Conversation?) -> Unit)? = null

    /** user id -> pendant url, from the users' IM profiles */
    private val pendants = HashMap<String, String>()
    /** conversation identify -> the @ tag shown on it (NomalConversation.setUnreadText keeps it) */
    private val identityMap = HashMap<String, String>()

    fun setConversations(list: List<Conversation>?) {
        conversations = list
        notifyDataSetChanged()
    }

    fun setCallBacks(
        avatarClick: (Conversation?) -> Unit,
        itemClick: (Conversation?) -> Unit,
        longClick: (Conversation?) -> Unit
    ) {
        this.avatarClick = avatarClick
        this.itemClick = itemClick
        this.longClick = longClick
    }

    /** The groups' red packet notices the summaries show (NomalConversation reads RedpackCache). */
    fun updateRedpackTexts(list: List<RedpackBean.RedpackChildBean>?) {
        RedpackCache.redpacks.clear()
        if (list != null) {
            RedpackCache.redpacks.addAll(list)
        }
        notifyDataSetChanged()
    }

    /** The users' pendants, and their names and faces where a row has none yet. */
    fun updateUserPendants(list: List<V2TIMUserFullInfo>?) {
        list?.forEach { info ->
            info.customInfo?.get("Pendant")?.let { pendants[info.userID] = ByteStringUtils.bytesToString(it) }
            conversations?.filter { it.type == 1 && StringUtil2.afterFirstUnderscore(it.identify) == info.userID }?.forEach {
                if (it.name.isNullOrEmpty()) it.name = info.nickName
                if (it.iconUrl.isNullOrEmpty()) it.iconUrl = info.faceUrl
            }
        }
    }

    /** The groups' names and faces where a row has none yet. */
    fun updateGroupPendants(list: List<V2TIMGroupInfoResult>?) {
        list?.forEach { result ->
            val group = result.groupInfo ?: return@forEach
            conversations?.filter { it.type == 2 && StringUtil2.afterFirstUnderscore(it.identify) == group.groupID }?.forEach {
                if (it.name.isNullOrEmpty()) it.name = group.groupName
                if (it.iconUrl.isNullOrEmpty()) it.iconUrl = group.faceUrl
            }
        }
    }

    fun clearCaches() {
        pendants.clear()
        identityMap.clear()
        RedpackCache.redpacks.clear()
    }

    override fun getItemCount(): Int = conversations?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_conversation, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = conversations!![position]
        val userId = if (item.type == 1) StringUtil2.afterFirstUnderscore(item.identify) else null
        holder.avatar.setIconAndPendant(0, item.iconUrl, userId?.let { pendants[it] })
        if (item.iconUrl.isNullOrEmpty() && item.avatar != 0) {
            holder.avatar.avatarView.setImageResource(item.avatar)
        }
        holder.name.text = if (item is NotificationConversation) item.noticeConversation?.title ?: "" else item.name ?: ""
        item.setLastMessage(holder.summary)  // the notification entry: its latest notice
        item.setLastMessageSummary(holder.summary)  // a chat: its last message, a group's red packet notice
        item.setRevokeMessage(holder.summary)
        val time = item.lastMessageTime
        holder.time.text = if (item is NotificationConversation) item.noticeConversation?.time ?: ""
        else if (time > 0) MessageTimeFormatter.formatChatDate(time) else ""
        val unread = if (item is NotificationConversation) item.conversationUnreadCount else item.unreadNum
        holder.unread.visibility = if (unread > 0) View.VISIBLE else View.GONE
        holder.unread.text = if (unread > 99) "99+" else unread.toString()
        holder.tag.text = identityMap[item.identify] ?: ""
        item.setUnreadText(holder.tag, item, identityMap)
        holder.tag.visibility = if (holder.tag.text.isNullOrEmpty()) View.GONE else View.VISIBLE
        holder.itemView.isSelected = item.isConversationTop
        holder.itemView.setOnClickListener { itemClick?.invoke(item) }
        holder.avatar.setOnClickListener { avatarClick?.invoke(item) }
        holder.itemView.setOnLongClickListener {
            longClick?.invoke(item)
            true
        }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val avatar: HeadIconWithPendantView = view.findViewById(R.id.iv_conversation_avatar)
        val name: TextView = view.findViewById(R.id.tv_conversation_name)
        val summary: TextView = view.findViewById(R.id.tv_conversation_summary)
        val time: TextView = view.findViewById(R.id.tv_conversation_time)
        val unread: TextView = view.findViewById(R.id.tv_conversation_unread)
        val tag: TextView = view.findViewById(R.id.tv_conversation_tag)
    }
}
