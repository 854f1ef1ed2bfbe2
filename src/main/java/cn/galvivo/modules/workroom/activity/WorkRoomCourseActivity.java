/*
 * Plays one course video, taken from intent extras, in a WorkRoomCoursePlayer and sends view,
 * play/pause and close events through StatUtil. showActivity packs the video URL, poster URL, id
 * and location into the intent. onCreate sets the layout and status bar, binds views, and then
 * reads those extras, in that order. Playback is released in onPause and started again in onResume
 * by simulating a start-button tap. A ControlPlayerEvent is posted on the EventBus when the screen
 * is created ("isTop") and when it is destroyed ("play").
 */
package cn.galvivo.modules.workroom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import analytics2.StatUtil;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.bean.eventbus.ControlPlayerEvent;
import cn.galvivo.evvivo.ui.playerview.JZMediaExo;
import cn.galvivo.modules.workroom.view.WorkRoomCoursePlayer;
import cn.galvivo.util.LogUtil;
import cn.galvivo.utilcode.util.StatusBarUtil;
import cn.jzvd.JZDataSource;
import cn.jzvd.JZUtils;
import cn.jzvd.Jzvd;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.util2.ImageLoader;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class WorkRoomCourseActivity extends BaseActivity implements View.OnClickListener{

    public WorkRoomCoursePlayer coursePlayer;
    public ImageView closeButton;

    public String videoUrl, videoId, location, logoUrl;
    public HashMap<String, String> eventParams;

    /**
     * All four values travel as string extras, and initData reads them back under the same keys,
     * so a key renamed here must also be renamed there.
     */
    public static void showActivity(Activity back, String videoUrl, String logoUrl, String videoId, String location) {
        Intent intent = new Intent(back, WorkRoomCourseActivity.class);
        intent.putExtra("video_url", videoUrl);
        intent.putExtra("logo_url", logoUrl);
        intent.putExtra("video_id", videoId);
        intent.putExtra("location", location);
        back.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558867);
        initStatusBar();
        initView();
        // Runs after initView because it configures coursePlayer; calling it first would
        // dereference a null coursePlayer.
        initData();
        EventBus.getDefault().post(new ControlPlayerEvent("isTop"));
    }

    public final void initStatusBar() {
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(2131100648));
        StatusBarUtil.setStatusBarLightMode(this, false);
    }

    public final void initView() {
        coursePlayer = (WorkRoomCoursePlayer) findViewById(R.id.player);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
    }

    public final void initData() {
        videoUrl = getIntent().getStringExtra("video_url");
        logoUrl = getIntent().getStringExtra("logo_url");
        videoId = getIntent().getStringExtra("video_id");
        location = getIntent().getStringExtra("location");
        // Clears any progress the player library has stored for this URL, so each opening of the
        // screen starts the video from the beginning.
        JZUtils.clearSavedProgress(this, videoUrl);
        coursePlayer.setCaptureThumb(true);
        // A null or non-numeric id such as "abc" throws NumberFormatException, which is logged.
        // setPlaceAndVideoId is then skipped, so the player keeps place null and videoId 0; "42"
        // would set videoId to 42 and place to "".
        try {
            coursePlayer.setPlaceAndVideoId("", Integer.parseInt(videoId));
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        coursePlayer.setUp(new JZDataSource(videoUrl), 0, JZMediaExo.class);
        // Playing and pausing send the same event id, while the preparing, error and progress
        // callbacks send nothing.
        coursePlayer.setPlayStateListener(new WorkRoomCoursePlayer.PlayStateListener() {
            @Override
            public void onStatePreparing() {
            }

            @Override
            public void onStatePlaying() {
                StatUtil.onEvent(53511005);
            }

            @Override
            public void onStateError2() {

            }

            @Override
            public void onStatePause() {
                StatUtil.onEvent(53511005);
            }

            @Override
            public void onProgress(int progress, long secProgress, long current) {

            }
        });
        ImageLoader.loadImageSimple(this, logoUrl, coursePlayer.posterImageView);
        coursePlayer.posterImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        coursePlayer.bottomContainer.setVisibility(View.VISIBLE);
        coursePlayer.bottomContainer.findViewById(R.id.iv_share).setVisibility(View.GONE);
        // Built after the extras are read and reused by the close handler, so the close event
        // carries the same videoId and location as this open event.
        eventParams = new HashMap<>();
        eventParams.put("videoId", videoId);
        eventParams.put("location", location);
        StatUtil.onEvent(53511004, eventParams);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Only the close icon is handled; any other view registered with this listener only
        // reaches the click tracking below.
        if (v.getId() == R.id.iv_close) {
            StatUtil.onEvent(53511006, eventParams);
            finish();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops and releases every JZVD player when the screen leaves the foreground; onResume
        // starts playback again.
        Jzvd.releaseAllVideos();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (coursePlayer != null) {
            // Tapping the start button programmatically runs the player's own onClick, which
            // starts playback and also sends the header-info report.
            coursePlayer.startButton.performClick();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().post(new ControlPlayerEvent("play"));
    }
}
