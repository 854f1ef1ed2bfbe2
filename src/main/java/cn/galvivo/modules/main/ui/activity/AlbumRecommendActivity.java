/*
 * Shows a popup for the first video in a recommendation bean: it plays the video muted and
 * automatically, counts down the video's time before revealing the skip icon, and offers a button
 * that starts a new album. showActivity and onCreate both refuse a null bean or an empty list.
 * onCreate then fills the views, sends the exposure stats and starts a Timer whose ticks post text
 * changes to the UI handler. The new-album button reports the recommendation, then either routes
 * to login or resets the draft and media state and asks for storage permission; the popup finishes
 * either way, and onDestroy releases the player and cancels the timer.
 */
package cn.galvivo.modules.main.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import analytics2.StatUtil;

import app.draft.DraftManager;

import app.stat.DataStatUtil;

import api.ApiClient;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.consts.Settings;
import cn.galvivo.modules.album_new.model.bean.MediaSingleInstance;
import cn.galvivo.modules.album_new.ui.activity.NewPhotoAndVideoSelectActivity;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.main.ui.views.ColorvPlayView;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.permission.PermissionHelper;
import cn.galvivo.permission.bean.PermissionBean;
import cn.galvivo.ui.activity.RecommendUserActivity;
import cn.galvivo.ui.handler.DraftHandler;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.DialogUtils;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 开始制作的推荐弹窗
 */
public class AlbumRecommendActivity extends BaseActivity {


    public TextView titleView;
    public TextView newAlbumButton;
    public RecommendUserActivity.RecommendBean recommendBean;
    public ColorvPlayView playView;
    /**
     * Seconds left before the skip icon appears; only the Timer task decrements it.
     */
    public int countdown;
    public Video video;
    /**
     * Built once in onCreate with the video id and passed to every StatUtil event of this popup.
     */
    public Map<String, String> trackParams;
    /**
     * Taken from the bean; the popup exposure and click events go to DataStatUtil only when it is
     * above zero.
     */
    public int mngId;
    /**
     * Kept so onDestroy can stop the ticks; it stays null when the time is zero or less or when
     * onCreate finishes early.
     */
    private Timer countdownTimer;

    /**
     * Does nothing for a null bean or an empty list, and logs start failures instead of throwing.
     * The bean travels as the Serializable extra "recommendBean" that onCreate reads back.
     */
    public static void showActivity(Context context, RecommendUserActivity.RecommendBean recommendBean) {
        if (recommendBean == null || ValidationUtils.isCollectionEmpty(recommendBean.list)) {
            return;
        }
        try {
            Intent intent = new Intent(context, AlbumRecommendActivity.class);
            intent.putExtra("recommendBean", recommendBean);
            context.startActivity(intent);

        } catch (Exception e) {
            LogUtil.logError("AlbumRecommendActivity", "showActivity, e = " + e);
            LogUtil.logException(e);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Default back handling finishes the activity, and the scale animation then replaces the
        // standard exit transition.
        overridePendingTransition(R.anim.pop_up_scale_anim, R.anim.pop_down_scale_anim);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_recommend);

        // Checked again because the activity can be started without going through showActivity;
        // the code below reads list.get(0) without further checks.
        recommendBean = (RecommendUserActivity.RecommendBean) getIntent().getSerializableExtra("recommendBean");
        if (recommendBean == null || ValidationUtils.isCollectionEmpty(recommendBean.list)) {
            finish();
            return;
        }
        // Only the first entry is shown, and it is cast to Video, so the list must hold a Video at
        // index 0.
        video = (Video) recommendBean.list.get(0);
        if (video == null) {
            finish();
            return;
        }
        trackParams = new HashMap<>();
        trackParams.put("videoId", "" + video.getIdInServer());
        StatUtil.onEvent(53705001, trackParams);
        mngId = recommendBean.mng_id;
        if (mngId > 0 && video != null) {
            DataStatUtil.onDataFinderMngPopEvent("mng_popup_exp", 0, "video", null, String.valueOf(mngId));
        }
        titleView = findViewById(R.id.tv_title);
        newAlbumButton = findViewById(R.id.b_new_album);
        newAlbumButton.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                StatUtil.onEvent(53705004, trackParams);
                if (mngId > 0) {
                    DataStatUtil.onDataFinderMngPopClickEvent("mng_popup_click", 0, "video", null, String.valueOf(mngId));
                }
                // Both callbacks are empty, so the report's result or failure never affects what
                // the button does next.
                ApiClient.getInstance().getApiService().reportRecommendAction(recommendBean.kind, recommendBean.info).enqueue(new Callback<BaseResponse<EmptyResponse>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {

                    }

                    @Override
                    public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {

                    }
                });
                // When makeVideoLogin is 1 and no user is logged in, the login screen opens
                // instead and the current draft is left untouched.
                if (Settings.getInstance().makeVideoLogin == 1 && !ServerHandler.isLoggedIn()) {
                    RegisterAndLoginActivity.showActivity(activity, true, false);
                } else {
                    // Clears the current draft and media cache, flags the new-album path with the
                    // place "new_recommend" and creates a fresh draft keyed by a new UUID before
                    // the picker can open.
                    DraftHandler.INS.clearDraft();
                    MediaSingleInstance.INSTANCE.clearCache();
                    MediaSingleInstance.INSTANCE.isToNewAlbum = true;
                    MediaSingleInstance.INSTANCE.place = "new_recommend";
                    String videoflag = AppUtil.getUUID();
                    MediaSingleInstance.INSTANCE.draft = DraftManager.createDraft(videoflag, null);
                    checkStoragePermissionAndOpenAlbum();
                }
                // Runs in both branches, so the popup closes right after starting login or the
                // permission request, using the same animation as back.
                finish();
                overridePendingTransition(R.anim.pop_up_scale_anim, R.anim.pop_down_scale_anim);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        playView = findViewById(R.id.cpv_play_view);
        ImageView skipIcon = findViewById(R.id.iv_skip);
        skipIcon.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed so skipping gets the same finish and exit animation.
                onBackPressed();
                StatUtil.onEvent(53705002, trackParams);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        String name = video.getName();
        titleView.setText(name);
        video.setCatId("recommend");
        playView.setMute(true);
        playView.setBottomBarShow(false);
        playView.setAutoPlay(true);
        // The player box is 270 dp, converted to pixels for the current screen density.
        playView.setBoxWidth(AppUtil.dp2px(270));
        playView.playVideo(video, new ColorvPlayView.PlayCallBack() {
            @Override
            public void onPlayStart() {
                StatUtil.onEvent(53705003, trackParams);
            }

            @Override
            public void onPlayComplete() {

            }

            @Override
            public void onFullScreenOrNot(boolean fullscreen) {

            }

            @Override
            public void onLandOrPortrait(boolean fullScreen) {

            }

            @Override
            public void onLandMoreClick() {

            }
        });
        playView.setShowLandIcon(false);
        TextView timeText = findViewById(R.id.tv_time);
        // The countdown length comes from the video's time field.
        startCountdown(video.time, timeText, skipIcon);

    }

    /**
     * Example with time 3: "3" shows at once, ticks at 1 s and 2 s show "2" and "1", and the tick
     * at 3 s brings countdown to 0, hides the text, shows the skip icon and stops the timer. A
     * time of zero or less shows the skip icon immediately and starts no timer.
     */
    public final void startCountdown(int time, final TextView timeText, final ImageView skipIcon) {
        if (time <= 0) {
            timeText.setVisibility(View.GONE);
            skipIcon.setVisibility(View.VISIBLE);
            return;
        }
        countdown = time;
        timeText.setVisibility(View.VISIBLE);
        timeText.setText(countdown + "");

        // The Timer runs its task on its own background thread, first after 1000 ms and then every
        // 1000 ms, so every view change is posted to the UI handler instead of being made here.
        final Timer timer = new Timer();
        countdownTimer = timer;
        timer.schedule(new TimerTask() {
            public void run() {
                countdown--;
                if (countdown <= 0) {
                    MyApplication.getUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            timeText.setVisibility(View.GONE);
                            skipIcon.setVisibility(View.VISIBLE);
                        }
                    });
                    // cancel stops this task, and timer.cancel ends the Timer thread so no further
                    // ticks run.
                    cancel();
                    timer.cancel();
                } else {
                    // The text update is posted to the UI thread through the handler.
                    final String text = countdown + "";
                    MyApplication.getUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            timeText.setText(text);
                        }
                    });
                }
            }
        }, 1000, 1000);
    }

    /**
     * 判断存储权限并打开照片选择
     */
    public final void checkStoragePermissionAndOpenAlbum() {
        // Requests a single permission group tagged "STORAGE", with its title and content strings.
        ArrayList<PermissionBean> list = new ArrayList<>();
        list.add(new PermissionBean("STORAGE", activity.getString(R.string.title_permission_storage), activity.getString(R.string.content_permission_storage)));

        PermissionHelper.INSTANCE.request(activity, list, new PermissionHelper.PermissionCallback() {
            @Override
            public void onDenied(@NonNull List<String> neverList, @NonNull List<String> deniedList) {
                // The permission that is checked depends on the Android version: READ_MEDIA_IMAGES
                // from Android 13 (TIRAMISU) on, READ_EXTERNAL_STORAGE before. The dialog appears
                // only when that permission is on the never-ask list; a plain denial shows
                // nothing.
                String tag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
                if (neverList.contains(tag)) {
                    DialogUtils.showMessageDialog(activity, "\u8bf7\u5728\u8bbe\u7f6e\u4e2d\u5f00\u542f\u5b58\u50a8\u6743\u9650");
                }
            }

            @Override
            public void onGranted(@NonNull List<String> permissionList) {
                // Opens the photo and video picker only after the permission is granted.
                NewPhotoAndVideoSelectActivity.showActivity(activity, null, true, false);
            }
        });

    }

    @Override
    public void onDestroy() {
        // playView is still null if onCreate finished before finding the views.
        if (playView != null) {
            playView.release();
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback resumes whenever the popup is visible again and pauses in onStop, so the video
        // only plays while it can be seen.
        if (playView != null) {
            playView.resume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (playView != null) {
            playView.pause();
        }
    }

}
