package cn.galvivo.modules.main.ui.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.bean.UserDynamicData;
import cn.galvivo.modules.album_new.ui.views.CustomHonorView;
import cn.galvivo.modules.main.model.bean.HonorTimeInfo;
import cn.galvivo.modules.main.ui.adapter.UserDynamicAdapter.MediaHolder;
import cn.galvivo.ui.activity.bean.HonorPieceInfo;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Map;

import org.json.JSONObject;

/**
 * Click handler for one video item. It either opens the item's route or plays the video in place,
 * loading honor pieces first when the video has a header or tail flag set to 1.
 */
public class VideoClickListener implements View.OnClickListener {
    public final UserDynamicAdapter adapter;
    public final MediaHolder holder;
    public final RecyclerView.ViewHolder viewHolder;
    public final UserDynamicData dynamicData;
    public final JSONObject itemJson;
    public final UserDynamicData.Video mediaVideo;
    public final Map trackMap;
    public final int position;
    public final HonorTimeInfo honorInfo;

    public VideoClickListener(UserDynamicAdapter adapter, MediaHolder holder, RecyclerView.ViewHolder viewHolder, Map trackMap, JSONObject itemJson, UserDynamicData dynamicData, UserDynamicData.Video mediaVideo, int position, HonorTimeInfo honorInfo) {
        this.adapter = adapter;
        this.holder = holder;
        this.viewHolder = viewHolder;
        this.trackMap = trackMap;
        this.itemJson = itemJson;
        this.dynamicData = dynamicData;
        this.mediaVideo = mediaVideo;
        this.position = position;
        this.honorInfo = honorInfo;
    }

    /**
     * Same view binding as VideoHonorPieceCallback.onPieceSelected, but without the remove, show
     * and replay callbacks and without applyHonorTimes. It is used when the player is not in
     * STATE_NORMAL.
     */
    private void bindHonorPiece(MediaHolder holder, HonorPieceInfo info) {
        holder.videoLabel.setVisibility(View.GONE);
        holder.playCountText.setVisibility(View.GONE);
        holder.coverImage.setVisibility(View.GONE);
        holder.detailIcon.setVisibility(View.GONE);
        holder.fullscreenIcon.setVisibility(View.GONE);
        if (info != null) {
            if (info.getHeader() != null) {
                CustomHonorView mHonorView = new CustomHonorView(adapter.context);
                mHonorView.postAttachHonorPiece(info.getHeader(), holder.player, holder.playerContainer);
                mHonorView.bindPlayCallback(info.getHeader(), holder.player, holder.playerContainer);
            }
            if (info.getTail() != null) {
                CustomHonorView mHonorEndView = new CustomHonorView(adapter.context);
                mHonorEndView.bindFinishCallback(info.getTail(), holder.player, holder.playerContainer);
            }
            if (info.getHeader() == null) {
                holder.player.startButton.performClick();
            }
        } else {
            holder.player.startButton.performClick();
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        holder.videoLabel.setVisibility(View.GONE);
        // getAdapterPosition is read at click time rather than using the stored position, so it
        // follows any later shifts in the list.
        adapter.pendingIndex = viewHolder.getAdapterPosition();
        adapter.trackEvent(52306002, trackMap);
        final JSONObject route = itemJson.optJSONObject("video_route");
        // A missing or zero "cover_play" means the item opens its "video_route" instead of playing
        // inline.
        if (itemJson.optInt("cover_play") == 0) {
            adapter.pendingData = dynamicData;
            adapter.jumpTo(route);
        } else {
            holder.playCountText.setVisibility(View.GONE);
            holder.coverImage.setVisibility(View.GONE);
            holder.detailIcon.setVisibility(View.GONE);
            holder.fullscreenIcon.setVisibility(View.GONE);
            // From STATE_NORMAL the full callback wiring and timing are used. From other states
            // only the views are rebound.
            if (holder.player.state == holder.player.STATE_NORMAL) {
                if (mediaVideo.honor_header == 1 || mediaVideo.honor_tail == 1) {
                    // If there is no reset callback, no honor piece is loaded and nothing starts
                    // playback.
                    if (adapter.resetCallback != null)
                        adapter.resetCallback.onDataLoaded(mediaVideo.id, adapter.dataList, position, new VideoHonorPieceCallback(this));
                } else {
                    holder.player.startButton.performClick();
                    adapter.updateHonorTimes(honorInfo, mediaVideo, holder, 1, false);
                }
            } else {
                if (mediaVideo.honor_header == 1 || mediaVideo.honor_tail == 1) {
                    if (adapter.resetCallback != null)
                        adapter.resetCallback.onDataLoaded(mediaVideo.id, adapter.dataList, position, info -> {
                            bindHonorPiece(holder,info);
                        });
                } else {
                    holder.player.startButton.performClick();
                }
            }
            // The fullscreen layout is hidden for landscape videos (width greater than height) and
            // shown otherwise, including when width equals height.
            if (mediaVideo.mp4_width > mediaVideo.mp4_height) {
                holder.fullscreenLayout.setVisibility(View.GONE);// 横屏逻辑
            } else {
                holder.fullscreenLayout.setVisibility(View.VISIBLE);
            }
        }
        // The analytics click hook runs last, on every path.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

}
