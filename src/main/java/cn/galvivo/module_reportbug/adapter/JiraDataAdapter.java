/*
 * Shows a list of id–name options as tappable rows. setItems swaps in a list and redraws. Each
 * bind sets the row text and a click handler that reports the adapter's type, the item id and the
 * item name to the registered ItemClickListener. A divider line is shown under every row except
 * the last.
 */
package cn.galvivo.module_reportbug.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.R;
import cn.galvivo.module_reportbug.model.JiraDataBean;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import listener.ItemClickListener;

public class JiraDataAdapter extends RecyclerView.Adapter<JiraDataAdapter.ItemHolder> {
    public Context context;
    public List<JiraDataBean.ItemData> items;
    /**
     * Passed back unchanged in every click callback, so one listener can tell apart several
     * adapters that share it.
     */
    public int type;

    public JiraDataAdapter(Context context, int type){
        this.context = context;
        this.items = new ArrayList<>();
        this.type = type;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Keeps the caller's list reference rather than a copy. A null list is allowed, because
     * getItemCount then reports 0 rows.
     */
    public void setItems(List<JiraDataBean.ItemData> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        final JiraDataBean.ItemData item = items.get(position);
        holder.nameView.setText(item.name);
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The listener is read when the click happens, so a listener set after the rows
                // are bound still receives clicks.
                if(listener != null){
                    listener.onItemClick(type, item.id, item.name);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Both branches are needed because holders are reused. With 3 items, position 2 hides the
        // line and positions 0 and 1 show it.
        if(position == items.size() - 1){//最后一条
            holder.lineView.setVisibility(View.GONE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
        }
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated without a parent, so the layout parameters of its root are not
        // resolved against the RecyclerView.
        return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.layout_item_report_bug, null));
    }
    public ItemClickListener listener;
    public void setListener(ItemClickListener listener){
        this.listener = listener;
    }

    public static class ItemHolder extends RecyclerView.ViewHolder{
        public TextView nameView;
        public View lineView;
        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            lineView = itemView.findViewById(R.id.view_line);
        }
    }
}
