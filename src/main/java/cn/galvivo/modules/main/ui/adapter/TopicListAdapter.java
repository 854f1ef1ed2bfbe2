/*
 * Flattens the topic tab's sections into one RecyclerView list. setHolders lays out each section's
 * title row followed by its topics, and addTopics appends later pages after them. A trailing more
 * row is counted only while hasMore is set and at least one row exists. The view type comes from
 * the row's class and position, and the more row reuses the title layout's holder. A tap on a
 * topic jumps by its route, the more row runs the moreAction given to setActions, and
 * onContentDeleted runs reloadAction.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.util2.ImageLoader;
import cn.galvivo.R;
import cn.galvivo.bean.NewTopicData;
import cn.galvivo.modules.main.ui.fragment.MainTopicFragmentNew;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.util.ValidationUtils;

/**
 * The home topic tab's list (MainTopicFragmentNew): each section's title, its topics (a topic opens
 * its page by its route), and a 查看更多 row while the server has more.
 */
public class TopicListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These are the view types that getItemViewType returns; TYPE_MORE has no entry of its own in
     * rows.
     */
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_TOPIC = 1;
    private static final int TYPE_MORE = 2;

    private final Activity activity;
    /** The rows: a section's title (TopicHolder) or a topic (NewTopicData); the more row is last. */
    private final List<Object> rows = new ArrayList<>();
    /**
     * Each call to setHolders or addTopics sets this, and getItemCount adds the more row only
     * while it is true and rows is not empty.
     */
    private boolean hasMore;
    private Runnable moreAction;
    private Runnable reloadAction;

    public TopicListAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Replaces every row: for two sections with 3 and 2 topics, rows becomes a title, 3 topics, a
     * title and 2 topics (7 rows), and with hasMore set the list shows 8 items.
     */
    public void setHolders(List<MainTopicFragmentNew.TopicHolder> holders, boolean hasMore) {
        rows.clear();
        for (MainTopicFragmentNew.TopicHolder holder : holders) {
            rows.add(holder);
            rows.addAll(holder.topics);
        }
        this.hasMore = hasMore;
        notifyDataSetChanged();
    }

    public void addTopics(List<NewTopicData> topics, boolean hasMore) {
        // New topics go after the last section's topics, so a later page shows under the last
        // title in the list.
        rows.addAll(topics);
        this.hasMore = hasMore;
        notifyDataSetChanged();
    }

    /** What the more row loads, and what reloads the list after a topic content was deleted. */
    public void setActions(Runnable moreAction, Runnable reloadAction) {
        this.moreAction = moreAction;
        this.reloadAction = reloadAction;
    }

    /**
     * Counts only topic rows, not titles or the more row; in the 7-row example it returns 5.
     */
    public int getTopicCount() {
        int count = 0;
        for (Object row : rows) {
            if (row instanceof NewTopicData) count++;
        }
        return count;
    }

    /** The tab is shown again: the rows are drawn anew. */
    public void onShow() {
        notifyDataSetChanged();
    }

    /** A content was deleted: the topics' counts changed, so the list is loaded again. */
    public void onContentDeleted() {
        if (reloadAction != null) {
            reloadAction.run();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any position at or past rows.size() is the more row, since it is the single item beyond
        // rows.
        if (position >= rows.size()) return TYPE_MORE;
        return rows.get(position) instanceof NewTopicData ? TYPE_TOPIC : TYPE_TITLE;
    }

    @Override
    public int getItemCount() {
        return rows.size() + (hasMore && !rows.isEmpty() ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_TOPIC) {
            return new TopicHolder(inflater.inflate(R.layout.item_select_topic, parent, false));
        }
        // Title rows and the more row share the TextHolder layout, so a recycled holder may be
        // rebound from one to the other.
        return new TextHolder(inflater.inflate(R.layout.item_topic_tab_title, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_MORE) {
            TextHolder more = (TextHolder) holder;
            more.title.setText(R.string.topic_tab_more);
            more.subtitle.setVisibility(View.GONE);
            more.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (moreAction != null) moreAction.run();
                }
            });
            return;
        }
        if (type == TYPE_TITLE) {
            MainTopicFragmentNew.TopicHolder section = (MainTopicFragmentNew.TopicHolder) rows.get(position);
            TextHolder title = (TextHolder) holder;
            title.title.setText(section.title);
            title.subtitle.setText(section.subtitle);
            // Visibility is set both ways because a holder last bound as the more row has its
            // subtitle hidden.
            title.subtitle.setVisibility(ValidationUtils.isStringNotEmpty(section.subtitle) ? View.VISIBLE : View.GONE);
            // Clears a click listener left from a more-row binding, so tapping a title row does
            // nothing.
            title.itemView.setOnClickListener(null);
            return;
        }
        final NewTopicData topic = (NewTopicData) rows.get(position);
        TopicHolder row = (TopicHolder) holder;
        row.name.setText("#" + topic.name);
        row.description.setText(topic.description);
        row.participants.setText(topic.participant_count + "人参与");
        // Any non-zero vote_flg shows the vote label.
        row.vote.setVisibility(topic.vote_flg == 0 ? View.GONE : View.VISIBLE);
        // The tag icon is hidden on every topic row.
        row.tag.setVisibility(View.GONE);
        ImageLoader.loadImage(activity, topic.icon_url, 0, row.icon);
        row.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UnifyJumpHandler.INS.jump(activity, topic.route, false);
            }
        });
    }

    static class TextHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subtitle;

        TextHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            subtitle = itemView.findViewById(R.id.tv_subtitle);
        }
    }

    static class TopicHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final ImageView tag;
        final TextView name;
        final TextView vote;
        final TextView description;
        final TextView participants;

        TopicHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.img_icon);
            tag = itemView.findViewById(R.id.tag_icon);
            name = itemView.findViewById(R.id.txt_title);
            vote = itemView.findViewById(R.id.vote_layout);
            description = itemView.findViewById(R.id.txt_description);
            participants = itemView.findViewById(R.id.txt_participant_count);
        }
    }
}
