/*
 * Shows searched users as rows with avatar, name, summary, gender icon and an invite button whose
 * look follows each user's already_joined flag. updateData replaces the list and redraws every
 * row. Tapping the button passes the user's id and an InviteSuccessCallback to the InviteListener
 * given at construction. When that callback's onSuccess runs, the same user object is marked
 * joined in place and the list redraws, so the button switches to the joined style. Tapping the
 * avatar opens that user's detail screen.
 */
package cn.galvivo.modules.group.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.bean.SearchMemberBean
import cn.galvivo.ui.activity.UserDetailActivity
import cn.galvivo.util.ValidationUtils
import cn.galvivo.util.layoutInflater

import app.util2.ImageLoader

import app.group.InviteCallback
import app.group.InviteListener

class GroupClassInviteAdapter(val context: Activity,
                              private val inviterListener: InviteListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the list passed to updateData, and a null list counts as empty. The setter is private
     * so every change goes through updateData, which also redraws.
     */
    var data: List<SearchMemberBean.User>? = null
        private set

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    /**
     * State 0 gives the invite label, color and background, and state 1 the joined ones. Any other
     * value leaves the view as it was, which on a recycled row is the look of the user bound
     * before.
     */
    fun bindJoinState(state: Int, view: TextView){
        when (state) {
            //未加入
            0 -> {
                view.text = "邀请"
                view.setTextColor(MyApplication.getAppContext().resources.getColor(2131099845))
                view.background = MyApplication.getAppContext().resources.getDrawable(2131234570)
            }
            //已加入
            1 -> {
                view.setTextColor(MyApplication.getAppContext().resources.getColor(2131099778))
                view.background = MyApplication.getAppContext().resources.getDrawable(2131234569)
                view.text = "已加入"
            }
        }
    }

    /**
     * Marks the invited user as joined and redraws the list, so whichever row shows that user,
     * now or after a rebind, is styled by bindJoinState as joined.
     */
    inner class InviteSuccessCallback(val user: SearchMemberBean.User) : InviteCallback {

        override fun onSuccess() {
            user.already_joined = 1
            notifyDataSetChanged()
        }

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder creates only MemberHolder.
        val holder = holder as MemberHolder
        ImageLoader.loadImage(holder.avatar.context, data!![position].icon, 0, holder.avatar)
        holder.nameText.text = data!![position].name
        // the summary is shown in the tag view
        holder.tagText.text = data!![position].summary

        // The value "male" picks one icon and any other non-empty value the other. A null or empty
        // gender hides the icon.
        if (ValidationUtils.isStringNotEmpty(data!![position].gender)){
            if (data!![position].gender == "male") {
                holder.genderIcon.setImageResource(2131232134)
            } else {
                holder.genderIcon.setImageResource(2131232073)
            }
            holder.genderIcon.visibility = View.VISIBLE
        }else{
            holder.genderIcon.visibility = View.GONE
        }

        // Each bind replaces the listener, so a recycled row's button acts for the user bound
        // last.
        holder.recallText.setOnClickListener {
            inviterListener.onResult(data!![position].id.toString(), InviteSuccessCallback(data!![position]))
        }

        holder.avatar.setOnClickListener {
            UserDetailActivity.launch(context, data!!.get(position).id)
        }

        // already_joined must be non-null here, since !! throws otherwise.
        bindJoinState(data!!.get(position).already_joined!!, holder.recallText)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = parent.layoutInflater.inflate(2131559498, parent, false)
        return MemberHolder(view)
    }

    class MemberHolder(v: View) : RecyclerView.ViewHolder(v) {

        var avatar: ImageView = v.findViewById(R.id.iv_icon)
        var tagText: TextView = v.findViewById(R.id.tv_tag)
        var nameText: TextView = v.findViewById(R.id.tv_name)
        var genderIcon: ImageView = v.findViewById(R.id.iv_gender)
        var signText : TextView = v.findViewById(R.id.tv_sign)
        var recallText : TextView = v.findViewById(R.id.tv_recall)

    }

    /**
     * Every row is redrawn because the new list may share nothing with the old one.
     */
    fun updateData(list: List<SearchMemberBean.User>?) {
        data = list
        notifyDataSetChanged()
    }
}
