/*
 * Shows search history keywords in a RecyclerView and reports a tapped keyword back through the
 * MessageCallback given at construction. The keyword list starts null and clearKeywords sets it
 * back to null; both count as zero rows, while setKeywords stores a new list and redraws.
 */
package cn.galvivo.modules.song_room.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.R;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import live.ktv.listener.MessageCallback;

import java.util.List;

public class SearchHistoryAdapter extends RecyclerView.Adapter {

    public Context context;
    public List<String> keywords;
    public MessageCallback listener;

    public SearchHistoryAdapter(Context context, MessageCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return null == keywords ? 0 : keywords.size();
    }

    public void clearKeywords() {
        // Dropping the reference rather than emptying the list leaves the caller's list untouched.
        this.keywords = null;

        notifyDataSetChanged();
    }

    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The row index comes from the holder's adapter position rather than the position
        // argument, and the keyword is read before the holder type is checked.
        int keywordPos = holder.getAdapterPosition();

        String keyword = keywords.get(keywordPos);

        if (holder instanceof KtvSearchHistoryVH) {
            KtvSearchHistoryVH vh = (KtvSearchHistoryVH) holder;

            vh.getLabel().setText(keyword);

            // A new listener on each bind captures this row's keyword, so a recycled row reports
            // its current text; the callback gets the keyword string as shown and the tap is
            // tracked afterwards.
            vh.getContainer().setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    listener.onMessage(keyword);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new KtvSearchHistoryVH(LayoutInflater.from(context).inflate(R.layout.ktv_search_history_item, parent, false));
    }

    public class KtvSearchHistoryVH extends RecyclerView.ViewHolder {

        public TextView label;
        public RelativeLayout container;

        /**
         * Views are looked up once from ktv_search_history_item; the whole container, not just the
         * label, takes the tap.
         */
        public KtvSearchHistoryVH(@NonNull View itemView) {
            super(itemView);

            label = itemView.findViewById(R.id.tv_name);
            container = itemView.findViewById(R.id.rl_container);
        }

        public TextView getLabel() {
            return label;
        }

        public RelativeLayout getContainer() {
            return container;
        }
    }
}
