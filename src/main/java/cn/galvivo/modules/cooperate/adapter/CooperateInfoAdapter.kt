/*
 * Shows a cooperation project in a RecyclerView as one summary row built from CooperateInfo,
 * followed by one row per member. During construction the initiator is moved to the front of the
 * member list, so it lands at position 1. Adapter position p maps to memberList index p - 1, and
 * getItemViewType picks the title, initiator or member layout from the position alone. Each person
 * row offers follow or chat through its action button and opens the member's route when the row is
 * tapped. Following runs in FollowTask off the main thread, which updates the member's
 * follow_state and asks for that row to be rebound.
 */
package cn.galvivo.modules.cooperate.adapter

import android.app.Dialog
import android.content.Context
import android.os.AsyncTask
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.media3.ChatLauncher
import app.util2.ImageLoader
import cn.galvivo.application.MyApplication
import cn.galvivo.modules.cooperate.bean.CooperateInfo
import cn.galvivo.modules.cooperate.bean.CooperateMemberInfo
import cn.galvivo.net.ServerApi
import cn.galvivo.net.ServerHandler
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.util.AppUtil
import cn.galvivo.util.ToastUtil
import cn.galvivo.util.layoutInflater
import cn.galvivo.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

/**
 * cooperateInfo supplies the summary row text and, through user_list, the member list; context is
 * also used by FollowTask for toasts and strings.
 */
class CooperateInfoAdapter(val context: Context, private val cooperateInfo: CooperateInfo) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; the position, not the data, decides which one a row gets.
     */
    companion object {
        private const val ITEM_TITLE = 0
        private const val ITEM_INITIATOR = 1
        private const val ITEM_MEMBER = 2
    }

    /**
     * Members in display order, where index i is shown at adapter position i + 1. The empty
     * ArrayList here is replaced in init by cooperateInfo.user_list.
     */
    private var memberList: MutableList<CooperateMemberInfo>? = ArrayList()

    /**
     * Moves the first member whose user_type is 0 to index 0 by swapping it with the member
     * already there, so that member gets the initiator layout at position 1. For example, A, B, C
     * with types 1, 0, 1 become B, A, C. The break leaves any later type-0 members where they are.
     * If there is no type-0 member, the order is unchanged and the first member still shows with
     * the initiator layout.
     */
    init {
        memberList = cooperateInfo.user_list
        for ((i, info) in memberList!!.withIndex()) {
            if (info.user_type == 0) {
                //发起方
                memberList!![i] = memberList!![0]
                memberList!![0] = info
                break
            }
        }
    }

    /**
     * The extra row is the project summary, so an empty member list still gives a count of 1 and
     * shows the title alone.
     */
    override fun getItemCount(): Int {
        return (memberList?.size ?: 0) + 1
    }

    /**
     * Position 1 gets the initiator layout whatever that member's user_type is; positions 2 and up
     * are ordinary members.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> ITEM_TITLE
            1 -> ITEM_INITIATOR
            else -> ITEM_MEMBER
        }
    }

    fun appendMembers(list: List<CooperateMemberInfo>?) {
        // Null or empty input leaves both the list and the RecyclerView untouched. Members are
        // only ever added at the end, so positions already captured in click listeners stay valid.
        if (list != null && !list.isEmpty()) {
            this.memberList!!.addAll(list)
            // The inserted range starts at the old list size plus one, which is the adapter position
            // of the first new item because of the title row: 5 members plus 3 appended gives
            // notifyItemRangeInserted(6, 3), covering positions 6..8 being members 5..7.
            notifyItemRangeInserted(this.memberList!!.size - list.size + 1, list.size)
        }

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemType = getItemViewType(position)
        // Each cast matches the holder class that onCreateViewHolder builds for the same view
        // type.
        when (itemType) {
            ITEM_TITLE -> {
                val titleHolder = holder as CooperateInfoAdapter.BaseInfoHolder
                titleHolder.tvProjectName.text = cooperateInfo.project_name
                titleHolder.tvProjectDesc.text = cooperateInfo.project_desc
                titleHolder.tvProjectGoal.text = cooperateInfo.project_goal
                // Each count is shown as the number followed by a fixed suffix; for example,
                // material_count 12 becomes "12素材".
                titleHolder.tvMaterialCount.text = cooperateInfo.material_count.toString() + "素材"
                titleHolder.tvVideoCount.text = cooperateInfo.video_count.toString() + "作品"
                titleHolder.tvUserCount.text = cooperateInfo.user_count.toString() + "人"
                titleHolder.tvRegion.text = cooperateInfo.region
            }
            ITEM_INITIATOR -> {
                // Position 1 maps to index 0, where init placed the initiator.
                val info = memberList!![position - 1]
                val ivHolder = holder as CooperateInfoAdapter.InitiatorHolder
                ImageLoader.loadImageLegacyNoTransform(context, info.icon_url, R.mipmap.default_user_icon, ivHolder.ivIcon)
                ivHolder.tvName.text = info.name
                ivHolder.tvDesc.text = context.getString(R.string.initiator_join_projects, info.join_project_num)
                // This code only toggles the visibility of tvJoinCount for talents and never sets
                // its text.
                if (info.is_talent) {
                    ivHolder.tvJoinCount.visibility = View.VISIBLE
                } else {
                    ivHolder.tvJoinCount.visibility = View.GONE
                }
                // The action is hidden on the signed-in user's own row. INVISIBLE keeps the
                // button's space, so the row layout does not shift.
                val userId = ServerHandler.getCurrentUserId()
                if (userId != null && info.id == userId) {
                    ivHolder.tvAction.visibility = View.INVISIBLE
                } else {
                    ivHolder.tvAction.visibility = View.VISIBLE
                    if (info.follow_state == 0) {
                        ivHolder.tvAction.text = context.getString(R.string.add_follow)
                    } else {
                        ivHolder.tvAction.text = context.getString(R.string.send_msg)
                    }
                }
                if (info.follow_state == 0) {
                    ivHolder.tvAction.text = context.getString(R.string.add_follow)
                } else {
                    ivHolder.tvAction.text = context.getString(R.string.send_msg)
                }
                // follow_state is read when the button is clicked, not when the row is bound. Once
                // FollowTask sets it to 1, the same listener opens a chat instead of following
                // again.
                ivHolder.tvAction.setOnClickListener {
                    if (info.follow_state == 0) {
                        //关注
                        followMember(info, position, ivHolder.tvAction)
                    } else {
                        //发送消息
                        val chatLauncher = ChatLauncher(context)
                        chatLauncher.startC2CChat(info.id.toString(), false)
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(it)
                }
                // Tapping anywhere else on the row hands info.route to UnifyJumpHandler.
                ivHolder.rlContainer.setOnClickListener {
                    UnifyJumpHandler.INS.jump(context, info.route, false)
                    SensorsDataAutoTrackHelper.trackViewOnClick(it)
                }
            }

            ITEM_MEMBER -> {
                val info = memberList!![position - 1]
                val ivHolder = holder as CooperateInfoAdapter.MemberHolder
                ImageLoader.loadImageLegacyNoTransform(context, info.icon_url, R.mipmap.default_user_icon, ivHolder.ivIcon)
                ivHolder.tvName.text = info.name
                ivHolder.tvFollowers.text = info.followers.toString() + "粉丝"
                ivHolder.tvVideos.text = info.videos_publish.toString() + "作品"
                if (info.is_talent) {
                    ivHolder.tvTalentBadge.visibility = View.VISIBLE
                } else {
                    ivHolder.tvTalentBadge.visibility = View.GONE
                }
                // Position 2 is the first ordinary member, so only that row shows the section
                // header and hides its divider; every later member shows the divider instead. Both
                // branches set both views because holders are reused across positions.
                if (position == 2) {
                    ivHolder.tvHeader.visibility = View.VISIBLE
                    ivHolder.divider.visibility = View.INVISIBLE
                } else {
                    ivHolder.tvHeader.visibility = View.GONE
                    ivHolder.divider.visibility = View.VISIBLE
                }
                val userId = info.id
                val currentUserId = ServerHandler.getCurrentUserId()
                // The same rule as the initiator row applies: the button stays visible when no
                // user is signed in, and only the signed-in user's own row hides it.
                if (currentUserId == null || userId != currentUserId) {
                    ivHolder.tvAction.visibility = View.VISIBLE
                    if (info.follow_state == 0) {
                        ivHolder.tvAction.text = context.getString(R.string.add_follow)
                    } else {
                        ivHolder.tvAction.text = context.getString(R.string.send_msg)
                    }
                } else {
                    ivHolder.tvAction.visibility = View.INVISIBLE
                }
                // This is the same follow-or-chat choice as on the initiator row, also decided at
                // click time.
                ivHolder.tvAction.setOnClickListener {
                    if (info.follow_state == 0) {
                        //关注
                        followMember(info, position, ivHolder.tvAction)
                    } else {
                        //发送消息
                        val chatLauncher = ChatLauncher(context)
                        chatLauncher.startC2CChat(info.id.toString(), false)
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(it)
                }

                ivHolder.llContainer.setOnClickListener {
                    UnifyJumpHandler.INS.jump(context, info.route, false)
                    SensorsDataAutoTrackHelper.trackViewOnClick(it)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Each view type has its own layout, and any type other than title or initiator falls
        // through to the member layout.
        return when (viewType) {
            ITEM_TITLE -> {
                val view = parent.layoutInflater.inflate(R.layout.layout_cooperate_info, parent, false)
                BaseInfoHolder(view)
            }
            ITEM_INITIATOR -> {
                val view = parent.layoutInflater.inflate(R.layout.cooperate_user, parent, false)
                InitiatorHolder(view)
            }
            else -> {
                val view = parent.layoutInflater.inflate(R.layout.cooperate_member, parent, false)
                MemberHolder(view)
            }
        }
    }

    /**
     * Views are looked up once per holder and reused on every bind.
     */
    inner class InitiatorHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivIcon = view.findViewById<ImageView>(R.id.iv_icon)
        val tvName = view.findViewById<TextView>(R.id.tv_name)
        val tvJoinCount = view.findViewById<TextView>(R.id.tv_join_count)
        val tvDesc = view.findViewById<TextView>(R.id.tv_desc)
        val tvAction = view.findViewById<TextView>(R.id.tv_action)
        val rlContainer = view.findViewById<RelativeLayout>(R.id.rl_container)
    }

    /**
     * tvHeader is the view with id tv_title, and tvTalentBadge is the view with id tv_join_count,
     * the same id the initiator layout uses for its talent marker.
     */
    inner class MemberHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvHeader = view.findViewById<TextView>(R.id.tv_title)
        val ivIcon = view.findViewById<ImageView>(R.id.iv_icon)
        val tvName = view.findViewById<TextView>(R.id.tv_name)
        val tvTalentBadge = view.findViewById<TextView>(R.id.tv_join_count)
        val tvFollowers = view.findViewById<TextView>(R.id.tv_followers)
        val tvVideos = view.findViewById<TextView>(R.id.tv_video_count)
        val tvAction = view.findViewById<TextView>(R.id.tv_action)
        val llContainer = view.findViewById<LinearLayout>(R.id.ll_container)
        val divider = view.findViewById<View>(R.id.divider)
    }

    inner class BaseInfoHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvProjectName = view.findViewById<TextView>(R.id.tv_project_name)
        val tvMaterialCount = view.findViewById<TextView>(R.id.tv_material_count)
        val tvVideoCount = view.findViewById<TextView>(R.id.tv_video_count)
        val tvUserCount = view.findViewById<TextView>(R.id.tv_user_count)
        val tvRegion = view.findViewById<TextView>(R.id.tv_region)
        val tvProjectDesc = view.findViewById<TextView>(R.id.tv_project_desc)
        val tvProjectGoal = view.findViewById<TextView>(R.id.tv_project_goal)
    }

    /**
     * Sends one follow request off the main thread and applies the outcome back on it. As a nested
     * class rather than an inner one, it reaches the adapter only through the adapter argument,
     * which it uses for the context and to rebind the row.
     */
    class FollowTask(
        private val info: CooperateMemberInfo,
        private val dialog: Dialog,
        private val adapter: CooperateInfoAdapter,
        private val view: TextView,
        private val position: Int
    ) : AsyncTask<String, Void, Int>() {

        override fun doInBackground(vararg params: String): Int? {
            val newId = info.id.toString()
            // The member id is passed as both the first and the third argument, with "video"
            // between them.
            return ServerApi.followUser(info.id.toString(), "video", newId)
        }

        override fun onPostExecute(result: Int?) {
            handleFollowResult(result!!)
        }

        private fun handleFollowResult(result: Int) {
            // The dialog is dismissed before the result is checked, so it also closes on failure.
            // A result of 0 or less changes nothing else.
            AppUtil.safeDismiss(dialog)
            if (result > 0) {
                // 关注成功
                ToastUtil.showShortToast(adapter.context, "关注成功")
                // The text is set directly for immediate feedback; notifyItemChanged then rebinds
                // the row from the updated follow_state.
                view.text = adapter.context.getString(R.string.send_msg)
                info.follow_state = 1
                adapter.notifyItemChanged(position)
            }
        }
    }

    /**
     * Called from the action buttons when follow_state is 0. If AppUtil.afterLogin returns false,
     * no dialog is shown and no request is sent. Otherwise the progress dialog is handed to
     * FollowTask, which dismisses it when the request ends.
     */
    fun followMember(info: CooperateMemberInfo, position: Int, view: TextView) {
        if (!AppUtil.afterLogin(context)) {
            return
        }
        val loginDialog = AppUtil.showProgressDialog(context, MyApplication.getToString(R.string.submit))
        FollowTask(info, loginDialog, this, view, position)
            .execute()
    }

    /**
     * Returns the same list object the adapter displays, not a copy, in display order with the
     * initiator first.
     */
    fun getMemberList(): List<CooperateMemberInfo>? {
        return memberList
    }
}
