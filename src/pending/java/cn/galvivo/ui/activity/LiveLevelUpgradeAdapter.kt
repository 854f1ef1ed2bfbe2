/*
 * Adapter that lists the upgrades of a MyLiveLevelBean in LiveLevelUpgradeViewHolder rows, each
 * with an icon, a name and a description. It works like LiveLevelAdapter, but with no description
 * icon and no locked state: a tap always passes the row's route to UnifyJumpHandler.
 */
package cn.galvivo.ui.activity

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import cn.galvivo.bean.MyLiveLevelBean
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.util.ValidationUtils

import app.util2.ImageLoader

class LiveLevelUpgradeAdapter(val context: Context, private val levelBean: MyLiveLevelBean) :
    RecyclerView.Adapter<LiveLevelUpgradeViewHolder>() {

    override fun getItemCount(): Int {
        return if (ValidationUtils.isCollectionNotEmpty(levelBean.upgrades)) levelBean.upgrades.size else 0
    }

    override fun onBindViewHolder(holder: LiveLevelUpgradeViewHolder, position: Int) {
        // A position past the upgrades list leaves the holder unbound.
        if (position >= levelBean.upgrades.size) {
            return
        }

        val item = levelBean.upgrades[position]
        ImageLoader.loadImageWithDefaults(context, item.icon_url, 0, holder.icon)
        holder.name.text = item.name
        holder.desc.text = item.desc
        // The listener captures this bind's item, so a reused holder jumps to the route of the row
        // it currently shows.
        holder.root.setOnClickListener { UnifyJumpHandler.INS.jump(context, item.route, false) }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): LiveLevelUpgradeViewHolder {
        val view = LayoutInflater.from(context).inflate(2131559585,
        parent,
        false
    )

        return LiveLevelUpgradeViewHolder(view)
    }
}
