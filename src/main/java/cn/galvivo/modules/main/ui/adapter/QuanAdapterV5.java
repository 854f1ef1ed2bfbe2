package cn.galvivo.modules.main.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.util2.ImageLoader;
import cn.galvivo.R;
import cn.galvivo.bean.QuanDataV5;
import cn.galvivo.modules.main.ui.activity.VideoPlayWithCommentActivity2;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import feed.callback.QuanDataCallback;
import json.JsonUtil;

/**
 * The follow feed's list (Quan5Fragment): one row per work of a followed user, its maker, text and
 * cover. A tap on a video row opens the video page (the feed's "quan" place), any other row follows
 * the item's route. The row opened last is the current one: a refresh on resume rebinds it, a
 * deleted work removes it.
 */
public class QuanAdapterV5 extends RecyclerView.Adapter<QuanAdapterV5.MediaHolder> {

    private final Context context;
    private final List<QuanDataV5> items = new ArrayList<>();
    private QuanDataCallback listener;
    private boolean recUsersFull;
    private boolean autoPlayEnabled = true;
    private boolean feedVisible = true;
    private int currentIndex = -1;

    public QuanAdapterV5(Context context) {
        this.context = context;
    }

    public List<QuanDataV5> getItems() {
        return items;
    }

    /** A new first page: the list is replaced and nothing is current. */
    public void setItems(List<QuanDataV5> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        currentIndex = -1;
        notifyDataSetChanged();
    }

    public void addItems(List<QuanDataV5> more) {
        int start = items.size();
        items.addAll(more);
        notifyItemRangeInserted(start, more.size());
    }

    public void setListener(QuanDataCallback listener) {
        this.listener = listener;
    }

    /** Whether the recommended users row is full (no more users to add to it). */
    public void setRecUsersFull(boolean full) {
        this.recUsersFull = full;
    }

    public void setAutoPlayEnabled(boolean enabled) {
        this.autoPlayEnabled = enabled;
    }

    /** Whether the feed is the page on screen; rows then report their views (onLoadStart/onLoadEnd). */
    public void setFeedVisible(boolean visible) {
        this.feedVisible = visible;
    }

    /** No play history request is kept by the rows, so there is none to cancel. */
    public void cancelHistoryRequest() {
    }

    public void refreshCurrentItem() {
        if (currentIndex >= 0 && currentIndex < items.size()) {
            notifyItemChanged(currentIndex);
        }
    }

    public void removeCurrent() {
        if (currentIndex >= 0 && currentIndex < items.size()) {
            items.remove(currentIndex);
            notifyItemRemoved(currentIndex);
        }
        currentIndex = -1;
    }

    /** The current row's maker was followed ("follow") or unfollowed from a recommended users row. */
    public void updateFollowState(String action) {
        if (currentIndex >= 0 && currentIndex < items.size()) {
            items.get(currentIndex).setFollow_status("follow".equals(action) ? 1 : 0);
            notifyItemChanged(currentIndex);
        }
    }

    /** Removes the rows of a work (its target id) or of a blocked user (the maker's id). */
    public void removeItemById(int id) {
        Iterator<QuanDataV5> it = items.iterator();
        boolean removed = false;
        while (it.hasNext()) {
            QuanDataV5 item = it.next();
            JSONObject target = item.getTarget();
            QuanDataV5.User user = item.getUser();
            if ((target != null && target.optInt("id") == id) || (user != null && user.getId() == id)) {
                it.remove();
                removed = true;
            }
        }
        if (removed) {
            currentIndex = -1;
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public MediaHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MediaHolder(LayoutInflater.from(context).inflate(R.layout.item_quan_v5, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MediaHolder holder, int position) {
        final QuanDataV5 item = items.get(position);
        QuanDataV5.User user = item.getUser();
        holder.name.setText(user == null ? "" : user.getName());
        final JSONObject target = item.getTarget();
        String text = item.getSummary();
        if (target != null && (text == null || text.isEmpty())) {
            text = target.optString("name");
        }
        holder.title.setText(text == null ? "" : text);
        if (target != null) {
            ImageLoader.loadImage(context, target.optString("logo_url"), 0, holder.cover);
        } else {
            holder.cover.setImageDrawable(null);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentIndex = holder.getBindingAdapterPosition();
                String type = item.getTargetType();
                if (target != null && ("video".equals(type) || "short".equals(type) || "album".equals(type))) {
                    QuanDataV5.Video video = JsonUtil.fromJson(target, QuanDataV5.Video.class);
                    new VideoPlayWithCommentActivity2.ActivityLauncher(context, "quan", video.id)
                            .setLogoUrl(video.logo_url)
                            .show2();
                } else if (item.getRoute() != null) {
                    UnifyJumpHandler.INS.jump(context, item.getRoute(), false);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class MediaHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView title;
        public ImageView cover;

        public MediaHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.quan_user_name);
            title = itemView.findViewById(R.id.quan_title);
            cover = itemView.findViewById(R.id.quan_cover);
        }
    }
}
