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
        MediaHolder.getUnusedTitle(holder).setVisibility(View.GONE);
        MediaHolder.getPlayCountText(holder).setVisibility(View.GONE);
        MediaHolder.getPlayIcon(holder).setVisibility(View.GONE);
        MediaHolder.getDetailIcon(holder).setVisibility(View.GONE);
        MediaHolder.getFullscreenIcon(holder).setVisibility(View.GONE);
        if (info != null) {
            if (info.getHeader() != null) {
                CustomHonorView mHonorView = new CustomHonorView(UserDynamicAdapter.getContext(adapter));
                mHonorView.postAttachHonorPiece(info.getHeader(), MediaHolder.getPlayer(holder), MediaHolder.getPlayerContainer(holder));
                mHonorView.bindPlayCallback(info.getHeader(), MediaHolder.getPlayer(holder), MediaHolder.getPlayerContainer(holder));
            }
            if (info.getTail() != null) {
                CustomHonorView mHonorEndView = new CustomHonorView(UserDynamicAdapter.getContext(adapter));
                mHonorEndView.bindFinishCallback(info.getTail(), MediaHolder.getPlayer(holder), MediaHolder.getPlayerContainer(holder));
            }
            if (info.getHeader() == null) {
                MediaHolder.getPlayer(holder).startButton.performClick();
            }
        } else {
            MediaHolder.getPlayer(holder).startButton.performClick();
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        MediaHolder.getUnusedTitle(holder).setVisibility(View.GONE);
        // getAdapterPosition is read at click time rather than using the stored position, so it
        // follows any later shifts in the list.
        UserDynamicAdapter.setPendingIndex(adapter, viewHolder.getAdapterPosition());
        UserDynamicAdapter.trackEventOf(adapter, 52306002, trackMap);
        final JSONObject route = itemJson.optJSONObject("video_route");
        // A missing or zero "cover_play" means the item opens its "video_route" instead of playing
        // inline.
        if (itemJson.optInt("cover_play") == 0) {
            UserDynamicAdapter.setPendingData(adapter, dynamicData);
            UserDynamicAdapter.openRoute(adapter, route);
        } else {
            MediaHolder.getPlayCountText(holder).setVisibility(View.GONE);
            MediaHolder.getPlayIcon(holder).setVisibility(View.GONE);
            MediaHolder.getDetailIcon(holder).setVisibility(View.GONE);
            MediaHolder.getFullscreenIcon(holder).setVisibility(View.GONE);
            // From STATE_NORMAL the full callback wiring and timing are used. From other states
            // only the views are rebound.
            if (MediaHolder.getPlayer(holder).state == MediaHolder.getPlayer(holder).STATE_NORMAL) {
                if (mediaVideo.honor_header == 1 || mediaVideo.honor_tail == 1) {
                    // If there is no reset callback, no honor piece is loaded and nothing starts
                    // playback.
                    if (UserDynamicAdapter.getResetCallback(adapter) != null)
                        UserDynamicAdapter.getResetCallback(adapter).loadHonorPiece(mediaVideo.id, UserDynamicAdapter.getDataList(adapter), position, new VideoHonorPieceCallback(this));
                } else {
                    MediaHolder.getPlayer(holder).startButton.performClick();
                    UserDynamicAdapter.applyHonorTimes(adapter, honorInfo, mediaVideo, holder, 1, false);
                }
            } else {
                if (mediaVideo.honor_header == 1 || mediaVideo.honor_tail == 1) {
                    if (UserDynamicAdapter.getResetCallback(adapter) != null)
                        UserDynamicAdapter.getResetCallback(adapter).loadHonorPiece(mediaVideo.id, UserDynamicAdapter.getDataList(adapter), position, info -> {
                            bindHonorPiece(holder,info);
                        });
                } else {
                    MediaHolder.getPlayer(holder).startButton.performClick();
                }
            }
            // The fullscreen layout is hidden for landscape videos (width greater than height) and
            // shown otherwise, including when width equals height.
            if (mediaVideo.mp4_width > mediaVideo.mp4_height) {
                MediaHolder.getFullscreenLayout(holder).setVisibility(View.GONE);// 横屏逻辑
            } else {
                MediaHolder.getFullscreenLayout(holder).setVisibility(View.VISIBLE);
            }
        }
        // The analytics click hook runs last, on every path.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

}
