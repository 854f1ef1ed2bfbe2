package cn.galvivo.ui.view.v4;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView over a list of items whose rows a screen describes through one AdapterCallback
 * (setUnifyListener): the row layout, its holder, how an item binds and what a tap on a row does.
 * No file holds this view: written from UserRecommendActivity, with the members it uses.
 */
public class BaseRecyclerView<T, VH extends RecyclerView.ViewHolder> extends RecyclerView {
    private final ItemAdapter itemAdapter = new ItemAdapter();
    private AdapterCallback<T, VH> callback;

    public BaseRecyclerView(Context context) {
        super(context);
    }

    public BaseRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUnifyListener(AdapterCallback<T, VH> callback) {
        this.callback = callback;
        setAdapter(itemAdapter);
    }

    public ItemAdapter getItemAdapter() {
        return itemAdapter;
    }

    public interface AdapterCallback<T, VH extends RecyclerView.ViewHolder> {
        int getLayoutId();

        /** count is the number of items in the list. */
        void bindItem(VH viewHolder, int pos, T item, int count);

        VH createViewHolder(View view);

        void onItemClick(View view, T item);
    }

    public class ItemAdapter extends RecyclerView.Adapter<VH> {
        private final List<T> items = new ArrayList<>();

        public void setItems(List<T> list) {
            items.clear();
            if (list != null) {
                items.addAll(list);
            }
            notifyDataSetChanged();
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(callback.getLayoutId(), parent, false);
            return callback.createViewHolder(view);
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            final T item = items.get(position);
            callback.bindItem(holder, position, item, items.size());
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onItemClick(v, item);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
