/*
 * Abstract base for video topic lists: it holds a list of items, inflates the same row layout for
 * every position, and gives each row a holder that has only a title view. Subclasses supply
 * onBindViewHolder to fill that title from an item.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.R;

import java.util.List;

public abstract class BaseVideoHotAdapter<T> extends RecyclerView.Adapter<BaseVideoHotAdapter.ViewHolder> {
    public List<T> items;
    public Context context;
    public LayoutInflater inflater;

    public BaseVideoHotAdapter(List<T> list,Context context) {
        this.items = list;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size():0;
    }

    /**
     * Copies the new contents into the existing list rather than replacing the reference. The copy
     * is skipped when the two lists are the same object, because clearing first would empty the
     * source. It is also skipped when no list is held, and the list is refreshed in every case.
     */
    public void replaceItems(List<T> list){
        if(items != null && items != list){
            items.clear();
            items.addAll(list);
        }
        notifyDataSetChanged();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(2131559735,parent,false));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{

        public TextView titleView;
        public ViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView)itemView.findViewById(R.id.tv_topic);
        }

    }

}
