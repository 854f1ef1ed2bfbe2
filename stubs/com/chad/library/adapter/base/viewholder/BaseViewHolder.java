// Stands in for BaseRecyclerViewAdapterHelper 3.x's view holder (com.github.CymChad, published outside
// Maven Central): only the members the app calls.
package com.chad.library.adapter.base.viewholder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(@NonNull View view) {
        super(view);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        return (T) itemView.findViewById(viewId);
    }

    public BaseViewHolder setText(int viewId, CharSequence value) {
        ((android.widget.TextView) getView(viewId)).setText(value);
        return this;
    }
}
