package cn.galvivo.modules.main.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util2.ImageLoader;
import cn.galvivo.R;
import cn.galvivo.bean.FindTopicBeanV3;
import cn.galvivo.ui.handler.UnifyJumpHandler;

/**
 * One topic's row of works on the find page: each work's cover opens it by its route.
 */
public class TopicAdapter extends RecyclerView.Adapter<TopicAdapter.ContentHolder> {
    private final Activity activity;
    private final FindTopicBeanV3.TopicData topic;

    public TopicAdapter(Activity activity, FindTopicBeanV3.TopicData topic) {
        this.activity = activity;
        this.topic = topic;
    }

    @Override
    public ContentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ContentHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_find_topic, parent, false));
    }

    @Override
    public void onBindViewHolder(ContentHolder holder, int position) {
        final FindTopicBeanV3.TopicData.TopicContent content = topic.getContents().get(position);
        ImageLoader.loadImage(activity, content.logoUrl, R.drawable.ic_default_my_home, holder.cover);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UnifyJumpHandler.INS.jump(activity, content.route, false);
            }
        });
    }

    @Override
    public int getItemCount() {
        return topic.getContents().size();
    }

    static class ContentHolder extends RecyclerView.ViewHolder {
        final ImageView cover;

        ContentHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.topic_content_cover);
        }
    }

    /**
     * The row's scroll listener, made for the row's layout manager; the find page adds one each
     * time it binds the row. Nothing in the app tells what it does on a scroll, so it does nothing.
     */
    public class ScrollListener extends RecyclerView.OnScrollListener {
        private final LinearLayoutManager layoutManager;

        public ScrollListener(LinearLayoutManager layoutManager) {
            this.layoutManager = layoutManager;
        }
    }
}
