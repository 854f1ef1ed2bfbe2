package cn.galvivo.modules.main.ui.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.bean.UserVideoData;
import cn.galvivo.modules.main.model.bean.HonorTimeInfo;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Map;

import org.json.JSONObject;

/**
 * Click handler for one video card; either opens a route or plays inline, fetching honor pieces
 * first when the video has any.
 */
public class VideoClickListener implements View.OnClickListener{

    public final UserVideoAdapter adapter;
    public final UserVideoAdapter.MediaHolder holder;
    public final UserVideoData.Video video;
    public final RecyclerView.ViewHolder viewHolder;
    public final Map trackParams;
    public final JSONObject routeJson;
    public final UserVideoData videoData;
    public final int index;
    public final HonorTimeInfo timeInfo;

    public VideoClickListener(UserVideoAdapter adapter, UserVideoAdapter.MediaHolder holder, UserVideoData.Video video, RecyclerView.ViewHolder viewHolder, Map trackParams, JSONObject routeJson, UserVideoData videoData, int index, HonorTimeInfo timeInfo) {
        this.adapter = adapter;
        this.holder = holder;
        this.video = video;
        this.viewHolder = viewHolder;
        this.trackParams = trackParams;
        this.routeJson = routeJson;
        this.videoData = videoData;
        this.index = index;
        this.timeInfo = timeInfo;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {

        // Adapter state is updated before routing or playback so later callbacks read this card as
        // the active one.
        UserVideoAdapter.setBindingFlag(adapter,true);
        UserVideoAdapter.setActivePlayer(adapter,UserVideoAdapter.MediaHolder.getVideoPlayer(holder));
        UserVideoAdapter.setCurrentVideoFrom(adapter,video);
        UserVideoAdapter.MediaHolder.getBannerLayout(holder).setVisibility(View.GONE);
        UserVideoAdapter.setLastPosition(adapter,viewHolder.getAdapterPosition());
        UserVideoAdapter.trackEventFrom(adapter,52306002, trackParams);
        JSONObject route = routeJson.optJSONObject("video_route");
        // A missing cover_play key reads as 0, so such cards open the route instead of playing
        // inline.
        if (routeJson.optInt("cover_play") == 0) {
            UserVideoAdapter.setCurrentVideoData(adapter,videoData);
            UserVideoAdapter.launchRouteFrom(adapter,route);
        } else {
            //cancel play cover
            UserVideoAdapter.MediaHolder.getPlayCountText(holder).setVisibility(View.GONE);
            UserVideoAdapter.MediaHolder.getCardImage(holder).setVisibility(View.GONE);
            UserVideoAdapter.MediaHolder.getPlayOverlay(holder).setVisibility(View.GONE);
            UserVideoAdapter.MediaHolder.getFullscreenIcon(holder).setVisibility(View.GONE);
            int playState = UserVideoAdapter.MediaHolder.getVideoPlayer(holder).state;
            // State 0 is taken as the idle player; only then is a tracked callback used and watch
            // time reported.
            int normalState = 0;
            if (playState == normalState) {
                // A value of 1 on either honor flag means the pieces must be fetched before
                // playing; with no page callback nothing plays.
                if (video.honor_header == 1 || video.honor_tail == 1) {
                    if (UserVideoAdapter.getPageCallbackOf(adapter) != null) {
                        UserVideoAdapter.getPageCallbackOf(adapter).requestHonorPiece(video.id, UserVideoAdapter.getVideoListOf(adapter), index,new HonorInfoCallback(this));
                    }
                } else {
                    UserVideoAdapter.MediaHolder.getVideoPlayer(holder).startButton.performClick();
                    UserVideoAdapter.reportWatchTimeFrom(adapter, timeInfo, video, holder, 1, false);
                }
            } else {
                // A non-idle player still fetches honors, but through the no-track callback so
                // watch time is not reported twice.
                if (video.honor_header == 1 || video.honor_tail == 1) {
                    if (UserVideoAdapter.getPageCallbackOf(adapter) != null) {
                        UserVideoAdapter.getPageCallbackOf(adapter).requestHonorPiece(video.id, UserVideoAdapter.getVideoListOf(adapter), index,new HonorInfoNoTrackCallback(this));
                    }
                } else {
                    UserVideoAdapter.MediaHolder.getVideoPlayer(holder).startButton.performClick();
                }
            }

            //横版视频隐藏该控件，竖版视频显示
            if (video.mp4_width>video.mp4_height){
                UserVideoAdapter.MediaHolder.getPortraitView(holder).setVisibility(View.GONE);
            }else {
                UserVideoAdapter.MediaHolder.getPortraitView(holder).setVisibility(View.VISIBLE);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
