/*
 * Adapter that lists the levels of a MyLiveLevelBean, one LiveLevelViewHolder per entry. Each row
 * shows an icon, a name and a description. The description can have a left icon, loaded through
 * LevelDescIconTarget. Tapping a row shows its locked text in a dialog if there is any, and
 * otherwise follows the row's route.
 */
package cn.galvivo.ui.activity

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import cn.galvivo.bean.MyLiveLevelBean
import cn.galvivo.ui.dialog.CommonDialog
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.util.ValidationUtils

import app.util2.ImageLoader

class LiveLevelAdapter(val context: Context, private val levelBean: MyLiveLevelBean) :
    RecyclerView.Adapter<LiveLevelViewHolder>() {

    override fun getItemCount(): Int {
        // The count is zero unless ValidationUtils reports levels as non-empty.
        return if (ValidationUtils.isCollectionNotEmpty(levelBean.levels)) levelBean.levels.size else 0
    }

    override fun onBindViewHolder(holder: LiveLevelViewHolder, position: Int) {
        // A position past the list returns early and leaves the row as it was last bound.
        if (position >= levelBean.levels.size) {
            return
        }

        val item = levelBean.levels[position]
        ImageLoader.loadImageWithDefaults(context, item.icon_url, 0, holder.icon)
        holder.name.text = item.name
        holder.desc.text = item.desc
        if (ValidationUtils.isStringNotEmpty(item.desc_left_icon_url)) {
            ImageLoader.loadBitmapWithOptions(
                context, item.desc_left_icon_url, 0, null,
                LevelDescIconTarget(holder)
            )
        } else {
            // Clearing is needed because holders are reused; without it, a row with no icon would
            // keep the icon of an earlier row.
            holder.desc.setCompoundDrawables(null, null, null, null)
        }

        holder.root.setOnClickListener {
            if (ValidationUtils.isStringNotEmpty(item.locked_text)) {
                val dialog = CommonDialog(context)
                dialog.setMessage(item.locked_text)
                dialog.setCancelVisible(false)
                dialog.setConfirmText("确定")
                dialog.show()
            } else {
                // With no locked text and a null route, the tap does nothing.
                if (item.route != null)  {
                    UnifyJumpHandler.INS.jump(context, item.route, false)
                }
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): LiveLevelViewHolder {
        val view = LayoutInflater.from(context).inflate(
            2131559575,
            parent,
            false
        )

        return LiveLevelViewHolder(view)
    }
}
