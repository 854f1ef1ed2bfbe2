/*
 * Holder whose item view is a new, empty View made from the given context, with no layout or
 * children.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DefaultViewHolder extends RecyclerView.ViewHolder {
    public DefaultViewHolder( Context context) {
        super(new View(context));
    }
}
