/*
 * Shows a list of comment strings, one part_comment row each, in grey text. Taps are passed to an
 * optional OnCommentClickListener along with the row position, and each tap is also reported to
 * Sensors analytics.
 */
package cn.galvivo.modules.topic.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.R;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class CommentAdapter extends BaseRecyclerAdapter<CommentAdapter.CommentViewHolder> {

    /**
     * Held by reference, so changes made to this list by others show up at the next bind or count.
     */
    public List<String> items;

    public Context context;
    public OnCommentClickListener listener;

    public CommentAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getAdapterItemCount() {
        return items.size();
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        final LayoutInflater inflater = LayoutInflater.from(this.context);
        View view = inflater.inflate(R.layout.part_comment, parent, false);
        return new CommentViewHolder(view, isItem);
    }

    @Override
    public CommentViewHolder getViewHolder(View view) {
        // Holders built here have isItem false, so their textView stays null.
        return new CommentViewHolder(view, false);
    }

    @Override
    public void onBindViewHolder(CommentViewHolder commentViewHolder, @SuppressLint("RecyclerView") final int position, boolean isItem) {
        String commentText = items.get(position);
        commentViewHolder.textView.setTextColor(ContextCompat.getColorStateList(context, R.color.grey_8));
        commentViewHolder.textView.setText(commentText);

        // The listener is checked at bind time: rows bound before setListener get no click handler
        // until they are bound again.
        if (listener != null) {
            commentViewHolder.textView.setOnClickListener(v -> {
                // The position is captured when the row is bound, so it stays correct only while
                // the list is unchanged or the row is rebound.
                notifyItemClicked(position, v);
            });
        }
    }

    @SensorsDataInstrumented
    private void notifyItemClicked(int position, View v) {
        listener.onItemClick(v, position);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public CommentViewHolder(View itemView, boolean isItem) {
            super(itemView);
            // textView is set only for item views; any other holder leaves it null.
            if (isItem)
                textView = itemView.findViewById(R.id.comment_text);
        }
    }

    public interface OnCommentClickListener {
        void onItemClick(View view, int position);
    }

    public void setListener(OnCommentClickListener listener) {
        this.listener = listener;
    }
}
