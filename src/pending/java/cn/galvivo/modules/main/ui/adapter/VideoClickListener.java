/*
 * Handles a tap on a QuanAdapterV5 video card. It sets the adapter's feed flag, hides the cover
 * and logs an event with the item id and type. It then either jumps to "video_route" (when
 * cover_play is 0 or missing) or plays inline. For inline play with honor pieces, it asks the
 * adapter's listener to load them, passing HonorPieceCallback when the player is in state 0 and
 * HonorPieceSkipCallback otherwise; those callbacks read this listener's adapter, holder, video
 * and timeInfo.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.view.View;

import cn.galvivo.bean.QuanDataV5;
import cn.galvivo.modules.main.model.bean.HonorTimeInfo;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VideoClickListener implements View.OnClickListener {
    public final QuanAdapterV5 adapter;
    public final QuanAdapterV5.MediaHolder holder;
    public final QuanDataV5.Video video;
    public final JSONObject config;
    public final QuanDataV5 data;
    public final int position;
    public final HonorTimeInfo timeInfo;

    public VideoClickListener(QuanAdapterV5 adapter, QuanAdapterV5.MediaHolder holder, QuanDataV5 data,
                              JSONObject config, QuanDataV5.Video video, int position, HonorTimeInfo timeInfo) {
        this.adapter = adapter;
        this.holder = holder;
        this.data = data;
        this.config = config;
        this.video = video;
        this.position = position;
        this.timeInfo = timeInfo;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Set first on every tap; HonorHeaderRemoveCallback later reads it through isFeedFlagA to
        // decide whether to start the main video.
        QuanAdapterV5.setFeedFlagA(adapter, true);
        QuanAdapterV5.MediaHolder.getCoverView(holder).setVisibility(View.GONE);
        Map<String, String> gio = new HashMap<>();
        gio.put("itemId", data.getQuan_id() + "");
        gio.put("itemType", data.getTargetType());
        QuanAdapterV5.trackEvent(adapter, 52203014, gio);
        JSONObject json = config.optJSONObject("video_route");
        if (config.optInt("cover_play") == 0) {
            QuanAdapterV5.setCurrentData(adapter, data);
            QuanAdapterV5.jumpTo(adapter, json);
        } else {
            QuanAdapterV5.MediaHolder.getTimeView(holder).setVisibility(View.GONE);
            QuanAdapterV5.MediaHolder.getTitleView(holder).setVisibility(View.GONE);
            QuanAdapterV5.MediaHolder.getBottomView(holder).setVisibility(View.GONE);
            QuanAdapterV5.MediaHolder.getTopView(holder).setVisibility(View.GONE);
            int state = QuanAdapterV5.MediaHolder.getPlayer(holder).state;
            // State 0 is the fresh-start branch, and it is the only branch here that reports play
            // time directly.
            if (state == 0) {
                if (video.honor_header == 1 || video.honor_tail == 1) {
                    // Without a listener, a video with honor pieces does not start on this tap.
                    if (QuanAdapterV5.getListener(adapter) != null) {
                        QuanAdapterV5.getListener(adapter).playHonorVideo(video.id, QuanAdapterV5.getPlaySource(adapter), position, new HonorPieceCallback(this));
                    }
                } else {
                    QuanAdapterV5.MediaHolder.getPlayer(holder).startButton.performClick();
                    QuanAdapterV5.reportPlayTime(adapter, timeInfo, video, holder, 1, false);
                }
            } else {
                if (video.honor_header == 1 || video.honor_tail == 1) {
                    if (QuanAdapterV5.getListener(adapter) != null) {
                        QuanAdapterV5.getListener(adapter).playHonorVideo(video.id, QuanAdapterV5.getPlaySource(adapter), position, new HonorPieceSkipCallback(this));
                    }
                } else {
                    QuanAdapterV5.MediaHolder.getPlayer(holder).startButton.performClick();
                }
            }
            // 横屏视频底部按钮设置不显示
            if (video.mp4_width > video.mp4_height) {
                QuanAdapterV5.MediaHolder.getBottomButton(holder).setVisibility(View.GONE);
            } else {
                QuanAdapterV5.MediaHolder.getBottomButton(holder).setVisibility(View.VISIBLE);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
