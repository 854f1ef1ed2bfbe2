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

    public List<T> getData() {
        return itemAdapter.items;
    }

    public interface AdapterCallback<T, VH extends RecyclerView.ViewHolder> {
        int getLayoutId();

        /** count is the number of items in the list. */
        default void bindItem(VH viewHolder, int pos, T item, int count) {
            bindViewHolder(viewHolder, pos, item, count);
        }

        /** The name most callers give bindItem. */
        default void bindViewHolder(VH viewHolder, int pos, T item, int count) {
        }

        VH createViewHolder(View view);

        void onItemClick(View view, T item);
    }

    public class ItemAdapter extends RecyclerView.Adapter<VH> {
        private List<T> items = new ArrayList<>();

        /** Shows a copy of list: later changes to list stay out of the adapter. */
        public void setItems(List<T> list) {
            items = new ArrayList<>();
            if (list != null) {
                items.addAll(list);
            }
            notifyDataSetChanged();
        }

        /** Shows list itself (the adapter's adds and removals change it), as a quick adapter's setNewData does. */
        public void setData(List<T> list) {
            items = list != null ? list : new ArrayList<>();
            notifyDataSetChanged();
        }

        public void addData(T item) {
            items.add(item);
            notifyItemInserted(items.size() - 1);
        }

        public void removeData(T item) {
            int position = items.indexOf(item);
            if (position >= 0) {
                removeAt(position);
            }
        }

        public void removeAt(int position) {
            items.remove(position);
            notifyItemRemoved(position);
        }

        public void addData(List<T> list) {
            if (list != null) {
                items.addAll(list);
                notifyDataSetChanged();
            }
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
