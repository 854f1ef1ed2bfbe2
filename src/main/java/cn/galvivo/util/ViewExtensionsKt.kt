/*
 * Extension shortcuts for getting a LayoutInflater from a View and a ViewHolder's item context.
 */
package cn.galvivo.util

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView

val View.layoutInflater
    get() = LayoutInflater.from(context)


fun RecyclerView.ViewHolder.getContext(): Context {
    return this.itemView.context
}
