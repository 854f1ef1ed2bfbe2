package cn.galvivo.ui.view.v4;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items whose subclass names the row layout, makes the row
 * holder and binds an item; a tap on a row goes to onItemClick. The list that shows it calls
 * onRefresh when pulled down and onLoadMore at its end. No file holds this class: written from
 * its subclasses' use (UserFollowListAdapter), with the members they use.
 */
public abstract class BaseItemAdapter<T, VH extends XBaseViewHolder> extends RecyclerView.Adapter<VH> {
    private final List<T> items = new ArrayList<>();

    public abstract int getLayoutId();

    public abstract Context getContext();

    public abstract VH createHolder(View itemView, boolean isItem);

    /** type is the number of items in the list. */
    public abstract void bindItem(VH holder, int position, T item, int type);

    public abstract void onItemClick(View v, T item);

    /** The list was pulled down (isRefresh) to load its first page again. */
    public void onRefresh(boolean isRefresh) {
    }

    /** The end of the list was reached; isCompleteLoad: nothing more to load. */
    public void onLoadMore(boolean isCompleteLoad) {
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addItems(List<T> list) {
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
        return createHolder(view, true);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        final T item = items.get(position);
        bindItem(holder, position, item, items.size());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(v, item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
