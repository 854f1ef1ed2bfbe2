/*
 * View holder for one upgrade row. It looks up the icon, name, description and clickable root
 * views once, so that LiveLevelUpgradeAdapter only has to set their content on each bind.
 */
package cn.galvivo.ui.activity

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class LiveLevelUpgradeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
    val icon: ImageView = itemView.findViewById(2131363871)
    val name: TextView = itemView.findViewById(2131363872)
    val desc: TextView = itemView.findViewById(2131363870)
    val root: RelativeLayout = itemView.findViewById(2131367258)
}
