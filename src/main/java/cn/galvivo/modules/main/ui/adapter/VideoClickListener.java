/*
 * Handles a tap on a video card in one of two adapters. The constructor used decides which: the
 * first fills the UserDynamicAdapter fields and nulls the UserVideoAdapter ones, the second does
 * the reverse, and onClick routes by checking videoAdapter for null. Both paths record the card's
 * position and an analytics event. The item JSON then decides between jumping to its "video_route"
 * (when cover_play is 0) and playing inline. Inline play hides the cover overlays. When the video
 * has a header or tail honor piece, it asks the adapter's callback to load piece data first;
 * otherwise it starts the player directly.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.bean.UserDynamicData;
import cn.galvivo.bean.UserVideoData;
import cn.galvivo.modules.album_new.ui.views.CustomHonorView;
import cn.galvivo.modules.main.model.bean.HonorTimeInfo;
import cn.galvivo.modules.main.ui.adapter.UserDynamicAdapter.MediaHolder;
import cn.galvivo.ui.activity.bean.HonorPieceInfo;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Map;

import org.json.JSONObject;

public class VideoClickListener implements View.OnClickListener {
    /**
     * These fields serve the UserDynamicAdapter path; they are null or 0 when the second
     * constructor is used.
     */
    public final UserDynamicAdapter adapter;
    public final MediaHolder holder;
    /**
     * Shared by both paths. Its adapter position is read at tap time.
     */
    public final RecyclerView.ViewHolder viewHolder;
    public final UserDynamicData dynamicData;
    public final JSONObject itemJson;
    public final UserDynamicData.Video mediaVideo;
    public final Map trackMap;
    public final int position;
    public final HonorTimeInfo honorInfo;

    /**
     * These fields serve the UserVideoAdapter path; they are null or 0 when the first constructor
     * is used.
     */
    public final UserVideoAdapter videoAdapter;
    public final UserVideoAdapter.MediaHolder videoHolder;
    public final UserVideoData.Video video;
    public final Map trackParams;
    public final JSONObject routeJson;
    public final UserVideoData videoData;
    public final int index;
    public final HonorTimeInfo timeInfo;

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
        this.videoAdapter = null;
        this.videoHolder = null;
        this.video = null;
        this.trackParams = null;
        this.routeJson = null;
        this.videoData = null;
        this.index = 0;
        this.timeInfo = null;
    }

    /**
     * Parameter order differs from the other constructor: here the video comes before the view
     * holder.
     */
    public VideoClickListener(UserVideoAdapter adapter, UserVideoAdapter.MediaHolder holder, UserVideoData.Video video, RecyclerView.ViewHolder viewHolder, Map trackParams, JSONObject routeJson, UserVideoData videoData, int index, HonorTimeInfo timeInfo) {
        this.videoAdapter = adapter;
        this.videoHolder = holder;
        this.video = video;
        this.viewHolder = viewHolder;
        this.trackParams = trackParams;
        this.routeJson = routeJson;
        this.videoData = videoData;
        this.index = index;
        this.timeInfo = timeInfo;
        this.adapter = null;
        this.holder = null;
        this.trackMap = null;
        this.itemJson = null;
        this.dynamicData = null;
        this.mediaVideo = null;
        this.position = 0;
        this.honorInfo = null;
    }

    /**
     * Called only from the dynamic path's lambda when the player is not in its normal state. It
     * hides the overlays, attaches header and tail honor views to the player, and records no play
     * time. Null info means there are no pieces, so playback starts at once.
     */
    private void bindHonorPiece(MediaHolder holder, HonorPieceInfo info) {
        holder.videoLabel.setVisibility(View.GONE);
        holder.playCountText.setVisibility(View.GONE);
        holder.coverImage.setVisibility(View.GONE);
        holder.detailIcon.setVisibility(View.GONE);
        holder.fullscreenIcon.setVisibility(View.GONE);
        if (info != null) {
            if (info.getHeader() != null) {
                // Built from adapter.context, so this method relies on the dynamic adapter being
                // set.
                CustomHonorView mHonorView = new CustomHonorView(adapter.context);
                mHonorView.postAttachHonorPiece(info.getHeader(), holder.player, holder.playerContainer);
                mHonorView.bindPlayCallback(info.getHeader(), holder.player, holder.playerContainer);
            }
            if (info.getTail() != null) {
                CustomHonorView mHonorEndView = new CustomHonorView(adapter.context);
                mHonorEndView.bindFinishCallback(info.getTail(), holder.player, holder.playerContainer);
            }
            // The start button is clicked here only when there is no header piece.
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
        // A non-null videoAdapter means the second constructor built this listener.
        if (videoAdapter != null) {
            onVideoCardClick(v);
            return;
        }
        holder.videoLabel.setVisibility(View.GONE);
        // Read at tap time rather than stored, so it reflects the card's position after earlier
        // inserts or removals.
        adapter.pendingIndex = viewHolder.getAdapterPosition();
        adapter.trackEvent(52306002, trackMap);
        final JSONObject route = itemJson.optJSONObject("video_route");
        // optInt returns 0 for a missing "cover_play" key, so a missing key also takes the jump
        // path.
        if (itemJson.optInt("cover_play") == 0) {
            // pendingData is assigned before jumpTo runs, so it is already in place during the
            // jump.
            adapter.pendingData = dynamicData;
            adapter.jumpTo(route);
        } else {
            holder.playCountText.setVisibility(View.GONE);
            holder.coverImage.setVisibility(View.GONE);
            holder.detailIcon.setVisibility(View.GONE);
            holder.fullscreenIcon.setVisibility(View.GONE);
            // A player in STATE_NORMAL is started fresh with VideoHonorPieceCallback. Any other
            // state goes through bindHonorPiece instead.
            if (holder.player.state == holder.player.STATE_NORMAL) {
                if (mediaVideo.honor_header == 1 || mediaVideo.honor_tail == 1) {
                    // Without a resetCallback, a video with honor pieces neither plays nor loads
                    // anything on this tap.
                    if (adapter.resetCallback != null)
                        adapter.resetCallback.onDataLoaded(mediaVideo.id, adapter.dataList, position, new VideoHonorPieceCallback(this));
                } else {
                    holder.player.startButton.performClick();
                    // Play-time reporting happens only on a fresh start without honor pieces; the
                    // other-state branch below reports nothing.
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
            // Width greater than height counts as landscape: 1280x720 hides the fullscreen layout,
            // while 720x720 or 720x1280 shows it.
            if (mediaVideo.mp4_width > mediaVideo.mp4_height) {
                holder.fullscreenLayout.setVisibility(View.GONE);// 横屏逻辑
            } else {
                holder.fullscreenLayout.setVisibility(View.VISIBLE);
            }
        }
        // Every path ends in exactly one trackViewOnClick; the video-card path makes that call
        // inside onVideoCardClick.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Same flow for UserVideoAdapter. It first sets bindingActive and stores this card's player
     * and video on the adapter, before hiding the banner and recording the position.
     */
    private void onVideoCardClick(View v) {

        videoAdapter.bindingActive = true;
        videoAdapter.activePlayer = videoHolder.videoPlayer;
        videoAdapter.currentVideo = video;
        videoHolder.bannerContainer.setVisibility(View.GONE);
        videoAdapter.changedPosition = viewHolder.getAdapterPosition();
        videoAdapter.trackEvent(52306002, trackParams);
        JSONObject route = routeJson.optJSONObject("video_route");
        if (routeJson.optInt("cover_play") == 0) {
            videoAdapter.currentData = videoData;
            videoAdapter.jumpToRoute(route);
        } else {
            //cancel play cover
            videoHolder.playCountText.setVisibility(View.GONE);
            videoHolder.cardImage.setVisibility(View.GONE);
            videoHolder.playOverlay.setVisibility(View.GONE);
            videoHolder.coverImage.setVisibility(View.GONE);
            int playState = videoHolder.videoPlayer.state;
            // Playback state 0 selects the fresh-start branch.
            int normalState = 0;
            if (playState == normalState) {
                if (video.honor_header == 1 || video.honor_tail == 1) {
                    if (videoAdapter.pageCallback != null) {
                        // A fresh start hands piece data to HonorInfoCallback, while the other
                        // state hands it to HonorInfoNoTrackCallback. Without a pageCallback,
                        // nothing plays.
                        videoAdapter.pageCallback.onDataLoaded(video.id, videoAdapter.videoList, index,new HonorInfoCallback(this));
                    }
                } else {
                    videoHolder.videoPlayer.startButton.performClick();
                    // Watch time is reported only on a fresh start without honor pieces.
                    videoAdapter.reportWatchTime(timeInfo, video, videoHolder, 1, false);
                }
            } else {
                if (video.honor_header == 1 || video.honor_tail == 1) {
                    if (videoAdapter.pageCallback != null) {
                        videoAdapter.pageCallback.onDataLoaded(video.id, videoAdapter.videoList, index,new HonorInfoNoTrackCallback(this));
                    }
                } else {
                    videoHolder.videoPlayer.startButton.performClick();
                }
            }

            //横版视频隐藏该控件，竖版视频显示
            if (video.mp4_width>video.mp4_height){
                // For example, 1920x1080 hides the tag layout and 1080x1920 shows it.
                videoHolder.tagLayout.setVisibility(View.GONE);
            }else {
                videoHolder.tagLayout.setVisibility(View.VISIBLE);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
