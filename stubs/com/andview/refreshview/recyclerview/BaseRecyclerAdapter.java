// Stand-in for XRefreshView's BaseRecyclerAdapter (com.andview.refreshview, not on Maven Central), under the
// shortened member names the app's adapters override: l() = data row count, v() = holder for a data row,
// p() = holder for a header/footer view, u() = bind a data row. This stand-in adds no header/footer rows.
package com.andview.refreshview.recyclerview;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public abstract int l();

    public abstract VH v(ViewGroup parent, int viewType, boolean isItem);

    public abstract VH p(View view);

    public abstract void u(VH holder, int position, boolean isItem);

    @Override
    public int getItemCount() {
        return l();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return v(parent, viewType, true);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        u(holder, position, true);
    }
}
