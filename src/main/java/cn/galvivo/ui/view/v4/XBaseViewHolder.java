package cn.galvivo.ui.view.v4;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row holder of a BaseItemAdapter list: isItem tells an item row from the list's other rows,
 * for which a holder looks up no views.
 */
public class XBaseViewHolder extends RecyclerView.ViewHolder {
    public final boolean isItem;

    public XBaseViewHolder(View itemView, boolean isItem) {
        super(itemView);
        this.isItem = isItem;
    }
}
