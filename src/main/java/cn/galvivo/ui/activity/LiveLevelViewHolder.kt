/*
 * View holder for one level row. It looks up its four views once per holder, and both
 * LiveLevelAdapter and LevelDescIconTarget write to the desc view it exposes.
 */
package cn.galvivo.ui.activity

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class LiveLevelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
    val icon: ImageView = itemView.findViewById(2131363828)
    val name: TextView = itemView.findViewById(2131363829)
    val desc: TextView = itemView.findViewById(2131363827)
    val root: LinearLayout = itemView.findViewById(2131365977)
}
