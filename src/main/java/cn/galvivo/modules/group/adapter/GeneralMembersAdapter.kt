/*
 * Shows a group's members as a grid of square avatars, with an extra invite tile at position 0
 * unless type is 3. Callers set type and groupId, then assign data; only the data setter refreshes
 * the list, so the other two should be set first. Binding maps each adapter position to a member
 * index, switches one shared item view between its member and invite halves, and paints the VIP
 * badge and role marks. The holder sizes every tile to a fifth of the usable width and routes taps
 * to the invite screen or to the member's route, logging each tap through StatUtil.
 */
package cn.galvivo.modules.group.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import analytics2.StatUtil

import app.richtext.DisplayUtils
import app.util2.ImageLoader

import cn.galvivo.R
import cn.galvivo.evvivo.ui.RoundRectImageView
import cn.galvivo.modules.group.model.bean.GroupDetailBean
import cn.galvivo.modules.group.view.CircleHalfView
import cn.galvivo.modules.group.view.CircleHalfViewColor
import cn.galvivo.modules.group.activity.GroupClassInviteActivity
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.util.LogUtil
import cn.galvivo.util.dpToPx

import org.json.JSONException
import org.json.JSONObject

class GeneralMembersAdapter(val context: Context): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    
    /**
     * Log tag used when building the invite-click JSON fails.
     */
    private val tag = "GeneralMembersAdapter"

    /**
     * Type 3 drops the invite tile and every other value keeps it. Changing it does not refresh
     * the list, so rows already bound keep their old position mapping until data is reassigned.
     */
    var type = 0
        set(value) {
            if (value == field) {
                return
            }
            field = value
        }

    /**
     * The invite tile needs this; a tap while it is null does nothing. Like type, setting it
     * triggers no rebind.
     */
    var groupId: String? = null
        set(value) {
            if (value == field) {
                return
            }
            field = value
        }

    /**
     * Assigning a new list rebinds every row through notifyDataSetChanged; changing the list's
     * contents in place does not.
     */
    var data: List<GroupDetailBean.MembersBean>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }


    override fun getItemCount(): Int {
        // Type 3 shows no invite item in front of the members
        return if (data == null || data!!.isEmpty())  {
            0
        } else if (type == 3){
            data!!.size
        } else {
            data!!.size + 1
        }
    }

    /**
     * Every item uses the same layout, so binding decides per position which half to show. Outside
     * type 3, position p shows data[p - 1]; for example, position 3 binds data[2].
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        with(holder as ContentHolder) {
            if (type != 3) {
                if (position == 0) {
                    // Position 0 is the invite tile; the member views are hidden and left unbound.
                    this.memberLayout.visibility = View.GONE
                    this.inviteLayout.visibility = View.VISIBLE
                } else {
                    this.memberLayout.visibility = View.VISIBLE
                    this.inviteLayout.visibility = View.GONE

                    ImageLoader.loadImageWithDefaults(context, data!![position - 1].icon_url ?: "", R.drawable.icon_fm_ihoma_avatar, this.avatarView)

                    // VIP levels 1 to 3 each pick a badge drawable; 0 and any other value hide the
                    // badge. Each branch sets visibility explicitly because a recycled holder
                    // still carries the previous member's state.
                    when (data!![position - 1].vip) {
                        0 -> {
                            this.vipIcon.visibility = View.GONE
                        }
                        1 -> {
                            this.vipIcon.setImageResource(R.drawable.vip_icon_1)
                            this.vipIcon.visibility = View.VISIBLE
                        }
                        2 -> {
                            this.vipIcon.setImageResource(R.drawable.vip_icon_2)
                            this.vipIcon.visibility = View.VISIBLE
                        }
                        3 -> {
                            this.vipIcon.setImageResource(R.drawable.vip_icon_3)
                            this.vipIcon.visibility = View.VISIBLE
                        }
                        else -> {
                            this.vipIcon.visibility = View.GONE
                        }
                    }

                    // Roles 0 and 1 each get a label, their own avatar stroke color and one of the
                    // two half-circle overlays. Any other role hides the label and both overlays
                    // and uses a neutral stroke. Each branch sets all four views so no recycled
                    // state leaks into the row.
                    when(data!![position - 1].role) {
                        0 -> {
                            this.roleHalfView.visibility = View.VISIBLE
                            this.roleText.visibility = View.VISIBLE
                            this.avatarView.setStrokeColor(ContextCompat.getColor(context, R.color.color_F9C33E))
                            this.roleText.text = "群主"
                            this.roleHalfColorView.visibility = View.GONE
                        }
                        1 -> {
                            this.roleHalfView.visibility = View.GONE
                            this.roleText.visibility = View.VISIBLE
                            this.avatarView.setStrokeColor(ContextCompat.getColor(context, R.color.color_33ECD2))
                            this.roleText.text = "副群主"
                            this.roleHalfColorView.visibility = View.VISIBLE
                        }
                        else -> {
                            this.roleHalfView.visibility = View.GONE
                            this.roleText.visibility = View.GONE
                            this.avatarView.setStrokeColor(ContextCompat.getColor(context, R.color.color_151515))
                            this.roleHalfColorView.visibility = View.GONE
                        }
                    }
                }
            } else {
                // Type 3 has no invite tile, so positions map straight to data indices.
                this.memberLayout.visibility = View.VISIBLE
                this.inviteLayout.visibility = View.GONE

                ImageLoader.loadImageWithDefaults(context, data!![position].icon_url ?: "", R.drawable.icon_fm_ihoma_avatar, this.avatarView)

                when (data!![position].vip) {
                    0 -> {
                        this.vipIcon.visibility = View.GONE
                    }
                    1 -> {
                        this.vipIcon.setImageResource(R.drawable.vip_icon_1)
                        this.vipIcon.visibility = View.VISIBLE
                    }
                    2 -> {
                        this.vipIcon.setImageResource(R.drawable.vip_icon_2)
                        this.vipIcon.visibility = View.VISIBLE
                    }
                    3 -> {
                        this.vipIcon.setImageResource(R.drawable.vip_icon_3)
                        this.vipIcon.visibility = View.VISIBLE
                    }
                    else -> {
                        this.vipIcon.visibility = View.GONE
                    }
                }

                when(data!![position].role) {
                    0 -> {
                        this.roleHalfView.visibility = View.VISIBLE
                        this.roleText.visibility = View.VISIBLE
                        this.avatarView.setStrokeColor(ContextCompat.getColor(context, R.color.color_F9C33E))
                        this.roleText.text = "群主"
                        this.roleHalfColorView.visibility = View.GONE
                    }
                    1 -> {
                        this.roleHalfView.visibility = View.GONE
                        this.roleText.visibility = View.VISIBLE
                        this.avatarView.setStrokeColor(ContextCompat.getColor(context, R.color.color_33ECD2))
                        this.roleText.text = "副群主"
                        this.roleHalfColorView.visibility = View.VISIBLE
                    }
                    else -> {
                        this.roleHalfView.visibility = View.GONE
                        this.roleText.visibility = View.GONE
                        this.avatarView.setStrokeColor(ContextCompat.getColor(context, R.color.color_151515))
                        this.roleHalfColorView.visibility = View.GONE
                    }
                }
            }
        }

    }

    /**
     * One layout serves both member and invite tiles; viewType is ignored, and onBindViewHolder
     * chooses which half is visible.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_group_member, parent, false)
        return ContentHolder(itemView)
    }

    /**
     * Inner class, so its listeners read the adapter's context, data, groupId and type as they are
     * at tap time, not at creation.
     */
    inner class ContentHolder(view: View): RecyclerView.ViewHolder(view) {
        val avatarView: RoundRectImageView = view.findViewById(R.id.iv_avatar)
        val roleHalfView: CircleHalfView = view.findViewById(R.id.view_role_half)
        val roleHalfColorView: CircleHalfViewColor = view.findViewById(R.id.view_role_half_color)
        val roleText: TextView = view.findViewById(R.id.tv_role)
        val vipIcon: ImageView = view.findViewById(R.id.iv_vip_icon)
        val memberLayout: ConstraintLayout = view.findViewById(R.id.layout_member)
        val inviteLayout: RelativeLayout = view.findViewById(R.id.rl_invite)
        val avatarLayout: ConstraintLayout = view.findViewById(R.id.layout_avatar)

        init {

            // Screen width minus the side margins and four 8dp gaps, split into five columns
            val width: Int = ((DisplayUtils.getScreenWidth(context) - 42f.dpToPx() - 16f.dpToPx() - 4 * 8f.dpToPx()) / 5).toInt()
            // Example: on a 1080px-wide screen where dpToPx scales by 3, (1080 - 126 - 48 - 96) /
            // 5 gives 162px. The same square size goes to the avatar, its container, the invite
            // tile and both overlays so they line up exactly.
            avatarView.layoutParams.width = width
            avatarView.layoutParams.height = width

            avatarLayout.layoutParams.width = width
            avatarLayout.layoutParams.height = width

            inviteLayout.layoutParams.width = width
            inviteLayout.layoutParams.height = width

            roleHalfView.layoutParams.width = width
            roleHalfView.layoutParams.height = width

            roleHalfColorView.layoutParams.width = width
            roleHalfColorView.layoutParams.height = width

            inviteLayout.setOnClickListener {
                // A negative adapterPosition means the holder has no settled position, such as
                // during a pending layout. Such taps, and taps before groupId is set, are dropped.
                if (adapterPosition < 0 || groupId == null) {
                    return@setOnClickListener
                }
                val intent = Intent(context, GroupClassInviteActivity::class.java)
                intent.putExtra("group_id", groupId)
                // FLAG_ACTIVITY_NEW_TASK lets the launch work when context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)

                // The numeric event gets groupId and the current type as status; the string-id
                // event below gets a JSON payload instead.
                val map = HashMap<String, String>()
                map["groupId"] = groupId ?: ""
                map["status"] = "" + type
                StatUtil.onEvent(53306012, map)

                var json = JSONObject()
                // A failure here is only logged, and the string event is still sent with whatever
                // fields were added.
                try {
                    json.put("group_id", groupId)
                    json.put("group_type", "normal")
                } catch (e: JSONException) {
                    LogUtil.log(tag, "rlInvite.setOnClick e = $e")
                }
                StatUtil.onStringIdEvent("invite_plus_click", json)
            }

            // At position 0 outside type 3 the avatar sits in the hidden member half, so this
            // fires only for real member rows. The index shift below matches onBindViewHolder.
            avatarView.setOnClickListener {
                if (adapterPosition < 0) {
                    return@setOnClickListener
                }
                val map = HashMap<String, String>()
                when (type) {
                    3 -> {
                        map["click_userId"] = data!![adapterPosition].id.toString() + ""
                        UnifyJumpHandler.INS.jump(context, data!![adapterPosition].route, false)
                    }
                    else -> {
                        map["click_userId"] = data!![adapterPosition - 1].id.toString() + ""
                        UnifyJumpHandler.INS.jump(context, data!![adapterPosition - 1].route, false)
                    }
                }
                // groupId falls back to an empty string so the event map never holds null.
                map["groupId"] = groupId ?: ""
                StatUtil.onEvent(53306013, map)
            }
        }
    }
}
