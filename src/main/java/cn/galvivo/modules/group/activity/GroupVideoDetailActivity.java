/*
 * Plays one video in a full-screen player. onCreate keeps the screen on, reads the video URL,
 * cover URL and size from the launching intent, then builds the player. The player's orientation
 * is chosen from those sizes. Any full-screen or orientation toggle from the player closes the
 * activity. Pause and destroy are forwarded to the player.
 */
package cn.galvivo.modules.group.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.FrameLayout;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.modules.main.ui.views.ColorvPlayView;
import cn.galvivo.util.LogUtil;

import com.alibaba.android.arouter.facade.annotation.Route;

import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/main/GroupVideoDetailActivity")
public class GroupVideoDetailActivity extends BaseActivity implements ColorvPlayView.PlayCallBack {
    public String mp4Url;
    public String logoUrl;
    public int mp4Width;
    public int mp4Height;
    public ColorvPlayView playView;
    public FrameLayout playerContainer;
    public FrameLayout mFlPlay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.group_video_detail);
        playerContainer = findViewById(R.id.frame_update);

        // initData must run first: setupPlayer reads mp4Width, mp4Height and mp4Url to pick the
        // orientation and load the video.
        initData();
        setupPlayer();
    }

    public final void setupPlayer() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Example: 1280x720 gives landscape. Equal sizes, including 0x0 when the extras are
        // missing, give portrait.
        if (mp4Width > mp4Height) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        playView = new ColorvPlayView(this, null, 0, true);
        playView.setShowLandIcon(false);
        playView.setCallBack(this);
        playView.singlePlayMode = true;
        playerContainer.addView(playView);
        playView.controller.singlePlayMode = true;
        if (!TextUtils.isEmpty(mp4Url) && mp4Url.startsWith("https")) {
            mp4Url = "http" + mp4Url.substring(5);
        }
        playView.setVideo(mp4Width, mp4Height, mp4Url, logoUrl);
    }

    public final void initData() {
        // A non-empty "data" JSON extra takes precedence over the separate extras. Missing JSON
        // keys give "" for the URLs and 0 for the sizes. Unparsable JSON is logged, and the fields
        // stay null and 0.
        String data = getIntent().getStringExtra("data");
        if (data == null || data.length() == 0) {
            mp4Url = getIntent().getStringExtra("mp4_url");
            logoUrl = getIntent().getStringExtra("logo_url");
            mp4Width = getIntent().getIntExtra("mp4_width", 0);
            mp4Height = getIntent().getIntExtra("mp4_height", 0);
        } else {
            try {
                JSONObject obj = new JSONObject(data);
                mp4Url = obj.optString("mp4_url");
                logoUrl = obj.optString("logo_url");
                mp4Width = obj.optInt("mp4_width", 0);
                mp4Height = obj.optInt("mp4_height", 0);
            } catch (JSONException e) {
                LogUtil.e(e);
            }
        }
    }

    @Override
    public void onPlayStart() {

    }

    @Override
    public void onPlayComplete() {

    }

    @Override
    public void onFullScreenOrNot(boolean fullScreenOrNot) {
        // The page is only a full-screen player, so leaving full screen or turning the device
        // closes it.
        finish();
    }

    @Override
    public void onLandOrPortrait(boolean landOrPortrait) {
        finish();
    }

    @Override
    public void onLandMoreClick() {

    }

    @Override
    public void onPause() {
        super.onPause();
        // playView is created in onCreate by setupPlayer, so it exists by the time onPause and
        // onDestroy run.
        playView.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        playView.release();
    }

    /**
     * An instance method that sends this instance's fields as separate extras. The new activity
     * reads them in initData's branch used when no "data" extra is present.
     */
    public void showActivity(Context context) {
        Intent intent = new Intent(context, GroupVideoDetailActivity.class);
        intent.putExtra("mp4_url", mp4Url);
        intent.putExtra("logo_url", logoUrl);
        intent.putExtra("mp4_width", mp4Width);
        intent.putExtra("mp4_height", mp4Height);
        context.startActivity(intent);
        //去掉动画
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

}
