/*
 * Shows the cover images of one music row's videos. Taps are handed to a VideoClickListener, which
 * LandingMusicAdapter supplies, and then to the Sensors tracker. The listener has to be set before
 * rows bind, because onBindViewHolder attaches a click handler only when a listener is present.
 */
package cn.galvivo.modules.topic.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.util2.ImageLoader;

import cn.galvivo.R;
import cn.galvivo.bean.LandingMusicBean;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

/**
 * 视频列表适配器
 * 用于显示音乐对应的视频封面列表
 */
public class LandingVideoAdapter extends BaseRecyclerAdapter<LandingVideoAdapter.VideoViewHolder> {
    
    private Context context;
    private List<LandingMusicBean.Video> videos;
    /**
     * Null until setVideoClickListener is called; LandingMusicAdapter sets it right after creating
     * this adapter.
     */
    private VideoClickListener videoClickListener;

    public LandingVideoAdapter(Context context, List<LandingMusicBean.Video> videos) {
        this.context = context;
        this.videos = videos;
    }

    @Override
    public VideoViewHolder getViewHolder(View view) {
        return new VideoViewHolder(view, false);
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isVisibility) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_landing_video, parent, false);
        return new VideoViewHolder(view, isVisibility);
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, @SuppressLint("RecyclerView") int position, boolean isVisibility) {
        LandingMusicBean.Video video = videos.get(position);
        
        // 加载视频封面
        ImageLoader.loadImageWithCrossFade(context, video.logo_url, R.drawable.space, holder.imageView);
        
        // 设置点击监听
        if (videoClickListener != null) {
            // The lambda captures the position at bind time, which is then passed to the listener
            // as the video index.
            holder.imageView.setOnClickListener(v -> onVideoClick(position, v));
        }
    }

    @Override
    public int getAdapterItemCount() {
        return videos.size();
    }

    /**
     * 视频点击事件
     */
    @SensorsDataInstrumented
    private void onVideoClick(int position, View v) {
        videoClickListener.onItemClick(v, position);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void setVideoClickListener(VideoClickListener listener) {
        this.videoClickListener = listener;
    }

    public interface VideoClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * 视频ViewHolder
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        /**
         * With isVisibility false, imageView stays null.
         */
        public VideoViewHolder(View itemView, boolean isVisibility) {
            super(itemView);
            if (isVisibility) {
                imageView = itemView.findViewById(R.id.iv_video_cover);
            }
        }
    }
}
