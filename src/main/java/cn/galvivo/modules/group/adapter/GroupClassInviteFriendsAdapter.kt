/*
 * Lists users who can be invited into the group named by groupId, each row with avatar, name,
 * gender, an optional colored tag, an optional summary and an invite button. updateItems replaces
 * the list. onBindViewHolder draws a row and stores the bound bean on the button under the
 * tv_right id. Tapping the button calls inviteFriendToGroup, which records an analytics event and
 * then sends the invite request. On a successful answer it saves the new invite state on the bean
 * and redraws the button through StateTextBinder if the button still holds that bean. groupId and
 * inviteType are read at tap time, so they must be set before any tap.
 */
package cn.galvivo.modules.group.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import analytics2.StatUtil

import cn.galvivo.R
import cn.galvivo.evvivo.ui.RoundRectImageView
import cn.galvivo.modules.group.model.bean.GroupInviteFriendBean
import cn.galvivo.modules.group.model.bean.GroupInviteUserBean
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.ui.activity.UserDetailActivity
import cn.galvivo.util.LogUtil
import cn.galvivo.util.RxSchedulers
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.ValidationUtils
import cn.galvivo.util.inflater

import api.ApiClient

import app.social.StateTextBinder
import app.util2.ImageLoader

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import org.jetbrains.anko.textColor
import org.json.JSONException
import org.json.JSONObject

class GroupClassInviteFriendsAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val logTag = "GroupClassInviteFriendsAdapter---"

    /**
     * Null until updateItems is called, and null counts as an empty list.
     */
    private var items: List<GroupInviteFriendBean>? = null

    /**
     * Used both in the analytics params and in the request. It is not checked for null here.
     */
    var groupId: String? = null

    /**
     * Sets only the invited_user_type field of the analytics event: 0 gives "last", 1 "recommend"
     * and 2 "friends". Any other value adds no type field.
     */
    var inviteType: Int = 0

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    /**
     * c is the tapped button and d its row's bean. The event is sent before the request, so it is
     * recorded even when the request fails. The request always passes "class_normal", whatever
     * inviteType is.
     */
    fun inviteFriendToGroup(c: TextView, d: GroupInviteFriendBean) {
        val param = JSONObject()
        try {
            param.put("group_id", groupId)
            param.put("invited_user_id", d.id)
            when (inviteType) {
                0 -> {
                    param.put("invited_user_type", "last")
                }
                1 -> {
                    param.put("invited_user_type", "recommend")
                }
                2 -> {
                    param.put("invited_user_type", "friends")
                }
            }
        } catch (e: JSONException) {
            // A failed put is only logged, and the event is still sent with the fields added so
            // far.
            LogUtil.d(logTag, "-- inviteFriendToGroup e = ".plus(e))
        }
        StatUtil.onStringIdEvent("invited_user_click", param)
        ApiClient.getInstance()
                .orCreateApiService
                .inviteToGroup(groupId, d.id.toString(), "class_normal")
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(object : Observer<BaseResponse<GroupInviteUserBean>> {
                    // No Disposable is kept, so the request cannot be cancelled and its callbacks
                    // may run after the row has been rebound to another user; the button is then
                    // left as the new user's.
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: BaseResponse<GroupInviteUserBean>) {
                        LogUtil.d(logTag, "initData, t.msg = ".plus(t.msg).plus(", t.data = ").plus(t.data))
                        // Success needs state 200 and non-null data. Anything else shows the
                        // response's msg as a toast.
                        if (t.state == 200 && t.data != null) {
                            // The === check compares against the exact bean object stored at bind
                            // time. A row rebound to an equal but different bean therefore does
                            // not get redrawn.
                            if (c.getTag(R.id.tv_right) === d) {
                                StateTextBinder.bindInviteState(t.data.invite_state, c, d.id)
                            }
                            // The bean is updated whether or not the button was redrawn, so the
                            // next bind of this bean shows the new state.
                            d.invite_state = t.data.invite_state
                            if (ValidationUtils.isStringNotEmpty(t.data.msg)) {
                                ToastUtils2.showShortToast(t.data.msg)
                            }
                        } else {
                            ToastUtils2.showShortToast(t.msg)
                        }
                    }

                    override fun onError(e: Throwable) {
                        // A failed request shows a generic toast, and the button and bean keep
                        // their old state.
                        ToastUtils2.showShortToast("请求失败")
                    }

                    override fun onComplete() {

                    }
                })
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as ViewHolder
        val d = items!![position]
        // A null icon is passed as an empty string.
        ImageLoader.loadImageNoPlaceholder(context, d.icon ?: "", 2131233922, holder.avatar)
        holder.nameText.text = d.name
        // The icon is made visible first and hidden only when gender is neither "male" nor
        // "female". A recycled row therefore never keeps an earlier visibility.
        holder.genderIcon.visibility = View.VISIBLE
        if ("male" == d.gender) {
            holder.genderIcon.setImageResource(2131232134)
        } else if ("female" == d.gender) {
            holder.genderIcon.setImageResource(2131232073)
        } else {
            holder.genderIcon.visibility = View.GONE
        }

        // The tag needs non-empty text, and each color is applied only when present.
        // Color.parseColor throws on an unparseable value. mutate() gives this view its own
        // drawable, so setting its color does not change other views that share the background's
        // state. The cast assumes the layout gives tv_tag a GradientDrawable background.
        if (d.tag != null && ValidationUtils.isStringNotEmpty(d.tag!!.text)) {
            holder.tagText.visibility = View.VISIBLE
            holder.tagText.text = d.tag!!.text
            d.tag!!.text_color?.let { holder.tagText.textColor = Color.parseColor(it.toString()) }
            d.tag!!.background_color?.let { (holder.tagText.background.mutate() as GradientDrawable).setColor(Color.parseColor(it.toString())) }
        } else {
            holder.tagText.visibility = View.GONE
        }

        // The summary is shown with its text when present, otherwise hidden.
        if (ValidationUtils.isStringNotEmpty(d.summary)) {
            holder.summaryText.visibility = View.VISIBLE
            holder.summaryText.text = d.summary
        } else {
            holder.summaryText.visibility = View.GONE
        }

        // The state is drawn and then the bean is stored as the tag, so a later response compares
        // against the bean shown here.
        StateTextBinder.bindInviteState(d.invite_state, holder.rightText, d.id)
        holder.rightText.setTag(R.id.tv_right, d)
        // The listener captures the bean d rather than the position, so a tap acts on the bean
        // bound at that moment.
        holder.rightText.setOnClickListener {
            inviteFriendToGroup(holder.rightText, d)
        }
        holder.contentBox.setOnClickListener {
            UserDetailActivity.launch(context, d.id)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = parent.inflater.inflate(2131559497, parent, false)
        return ViewHolder(view)
    }

    fun updateItems(list: List<GroupInviteFriendBean>?) {
        items = list
        notifyDataSetChanged()
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        val avatar: RoundRectImageView = v.findViewById(R.id.rr_image_view)

        val nameText: TextView = v.findViewById(R.id.tv_user_name)

        val genderIcon: ImageView = v.findViewById(R.id.iv_gender)

        val tagText: TextView = v.findViewById(R.id.tv_tag)

        val rightText: TextView = v.findViewById(R.id.tv_right)

        val contentBox: ConstraintLayout = v.findViewById(R.id.cl_content_box)

        val summaryText: TextView = v.findViewById(R.id.tv_summary)

    }
}
