/*
 * Lists talents in a ranked list whose numbering starts at 4. setTalents swaps the list and
 * redraws it. Each bind hides the rank icon and writes a text rank. It fills the name and group,
 * then hands the avatar and pendant URLs to the header view.
 */
package cn.galvivo.modules.main.ui.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.galvivo.R
import cn.galvivo.modules.main.model.bean.TalentBean
import cn.galvivo.ui.view.VipPendantHeaderView
import cn.galvivo.util.inflater

class CommunityAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null until setTalents is called, and getItemCount returns 0 meanwhile.
     */
    private var talents: List<TalentBean>? = null

    override fun getItemCount(): Int {
        return if (talents != null) talents!!.size else 0
    }

    fun setTalents(talents: List<TalentBean>?) {
        this.talents = talents
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val contentHolder = holder as ContentHolder
        // Only the text rank is used; the icon view is hidden on every bind.
        contentHolder.iconView.visibility = View.GONE
        contentHolder.rankView.visibility = View.VISIBLE
        // Rank is position + 4, zero-padded below 10: position 0 shows "04", position 5 shows "09"
        // and position 6 shows "10".
        if (position < 6) {
            contentHolder.rankView.text = "0" + (position + 4)
        } else {
            contentHolder.rankView.text = (position + 4).toString()
        }
        contentHolder.nameView.text = if (talents!![position].user.name != null) talents!![position].user.name else ""
        contentHolder.groupView.text = if (talents!![position].group_name != null) talents!![position].group_name else ""
        // Null avatar or pendant URLs are passed on as empty strings.
        val iconUrl = if (talents!![position].user.icon_url != null) talents!![position].user.icon_url else ""
        val pendantUrl = if (talents!![position].user.pendant_url != null) talents!![position].user.pendant_url else ""
        contentHolder.pendantView.refreshUserUrl(iconUrl, pendantUrl)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = parent.inflater.inflate(R.layout.item_community, parent, false)
        return ContentHolder(view)
    }

    inner class ContentHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iconView: ImageView = view.findViewById<View>(R.id.iv_rank) as ImageView
        val pendantView: VipPendantHeaderView = view.findViewById(R.id.vphv_item_pendant)
        val nameView: TextView = view.findViewById<View>(R.id.tv_name) as TextView
        val groupView: TextView = view.findViewById<View>(R.id.tv_desc) as TextView
        val rankView: TextView = view.findViewById<View>(R.id.tv_rank) as TextView
    }
}
