/*
 * Lists group members as selectable rows for choosing admins and caps the selection at maxCount.
 * Each tap recounts the selected flags across the whole list, toggles the tapped member's ifSelect
 * in place, reports the new count through selectListener and rebinds all rows. A tap that would
 * pass the cap sends a message to toastListener instead. bind draws each row's selection mark,
 * name, summary, colored tag and gender icon from the member.
 */
package cn.galvivo.modules.group.adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import app.util2.ImageLoader

import cn.galvivo.R
import cn.galvivo.modules.im.model.bean.GroupMemeberList
import cn.galvivo.util.ValidationUtils
import cn.galvivo.util.layoutInflater

import org.jetbrains.anko.textColor

import app.group.ErrorMessageListener
import app.group.MemberSelectListener

class GroupAdminManagerAdapter(val selectListener: MemberSelectListener?,
                               val toastListener: ErrorMessageListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Upper bound on selected members. If it is left at 0, a tap on any unselected row shows the
     * limit message, because selectCount already equals it.
     */
    var maxCount: Int = 0

    /**
     * The adapter writes ifSelect straight into these objects, so the caller's list reflects the
     * selection.
     */
    var data: List<GroupMemeberList.Member>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int {
        return if (null != data) data!!.size else 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ContentHoldler).bind(data!![position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = parent.layoutInflater
                .inflate(R.layout.item_group_admin, parent, false)
        return ContentHoldler(itemView)
    }

    inner class ContentHoldler(view: View) : RecyclerView.ViewHolder(view) {

        private val selectIcon = view.findViewById<ImageView>(R.id.iv_select)
        private val icon = view.findViewById<ImageView>(R.id.iv_icon)
        private val tagText = view.findViewById<TextView>(R.id.tv_tag)
        private val nameText = view.findViewById<TextView>(R.id.tv_name)
        private val genderIcon = view.findViewById<ImageView>(R.id.iv_gender)
        private val signText = view.findViewById<TextView>(R.id.tv_sign)
        private val clItem = view.findViewById<ConstraintLayout>(R.id.cl_item)

        init {
            clItem.setOnClickListener {
                if (adapterPosition < 0) {
                    return@setOnClickListener
                }
                // Counted fresh on every tap, because the selection lives only in the members'
                // flags.
                var selectCount = 0
                for (i in 0 until data!!.size) {
                    if (data!![i].ifSelect) {
                        selectCount += 1
                    }
                }
                // At the cap only deselecting is allowed. Example: with maxCount 3 and three
                // selected, tapping a selected row clears it and reports 2, while tapping an
                // unselected row shows the limit message.
                if (selectCount == maxCount) {
                    if (data!![adapterPosition].ifSelect) {
                        data!![adapterPosition].ifSelect = false
                        selectListener?.onMembersRange(data!!, selectCount - 1, maxCount)

                        notifyDataSetChanged()
                    } else {
                        toastListener?.showMessage(clItem.context.getString(R.string.admin_set_out_limit))
                    }
                    return@setOnClickListener
                } else if (selectCount < maxCount) {
                    if (data!![adapterPosition].ifSelect) {
                        data!![adapterPosition].ifSelect = false
                        selectListener?.onMembersRange(data!!, selectCount - 1, maxCount)
                    } else {
                        data!![adapterPosition].ifSelect = true
                        selectListener?.onMembersRange(data!!, selectCount + 1, maxCount)
                    }
                    // Rebinds every row so each selection mark matches its flag.
                    notifyDataSetChanged()
                } else {
                    // Reached only when the list already holds more selected members than
                    // maxCount; nothing changes and the message is shown.
                    toastListener?.showMessage(clItem.context.getString(R.string.admin_set_out_limit))
                }

            }
        }

        fun bind(member: GroupMemeberList.Member) {
            // Selected rows get a filled background and a check image. Unselected rows clear the
            // image so a recycled row shows no stale check.
            selectIcon.setBackground(if (member.ifSelect)
                selectIcon.getContext().getDrawable(R.drawable.shape_group_member_select_icon_bg)
            else
                selectIcon.getContext().getDrawable(R.drawable.shape_group_member_un_select_icon_bg))
            selectIcon.setImageDrawable(if (member.ifSelect)
                selectIcon.getContext().getDrawable(R.drawable.icon_white_right)
            else
                null)
            nameText.setText(member.name ?: "")
            tagText.setText(member.summary ?: "")
            signText.text = member.user_tag.getText() ?: ""
            // Missing colors fall back to white. Color.parseColor throws IllegalArgumentException
            // on a string it cannot parse.
            signText.textColor = Color.parseColor(member.user_tag.getText_color() ?: "#FFFFFF")
            // mutate gives this view its own drawable state, so recoloring one row's tag does not
            // recolor other rows that share the same background resource. The cast expects that
            // background to be a GradientDrawable.
            var bgDrawable = signText.background.mutate()
            (bgDrawable as GradientDrawable).setColor(Color.parseColor(member.user_tag.getBackground_color() ?: "#FFFFFF"))

            // Any non-empty value other than "male" gets the female icon, and an empty value hides
            // the icon.
            if (ValidationUtils.isStringNotEmpty(member.gender)) {
                genderIcon.setVisibility(View.VISIBLE)
                genderIcon.setImageDrawable(if (member.gender == "male")
                    genderIcon.getContext().getDrawable(R.drawable.icon_group_head_male)
                else
                    genderIcon.getContext().getDrawable(R.drawable.icon_normal_head_female))

            } else
                genderIcon.setVisibility(View.GONE)

            ImageLoader.loadImage(icon.context, member.logo_url, 0, icon)

        }
    }
}
