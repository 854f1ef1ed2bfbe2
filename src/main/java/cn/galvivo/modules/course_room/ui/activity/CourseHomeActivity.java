package cn.galvivo.modules.course_room.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.ugc.TXRecordCommon;
import com.tencent.ugc.TXUGCRecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import api.ApiClient;
import app.config.AppConfig;
import app.course.ResponseChecker;
import app.midabex.ImSettings;
import app.midabex.CourseHomePresenter;
import app.midabex.RoomType;
import callback.BooleanCallback;
import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.modules.course_room.adapter.CourseTopViewerAdapter;
import cn.galvivo.modules.course_room.model.response.CourseActiveListResponse;
import cn.galvivo.modules.course_room.model.response.CourseJoinResponse;
import cn.galvivo.modules.course_room.model.response.CourseMembersResponse;
import cn.galvivo.modules.course_room.ui.dialog.CourseCameraSettingDialog;
import cn.galvivo.modules.course_room.ui.dialog.CourseScreenSettingDialog;
import cn.galvivo.modules.course_room.ui.dialog.CourseSendGiftDialog;
import cn.galvivo.modules.course_room.ui.dialog.CourseStudentSettingDialog;
import cn.galvivo.modules.song_room.model.bean.User;
import cn.galvivo.modules.live_trtc.ui.dialog.InputDialog;
import cn.galvivo.modules.main.model.bean.RequestShareBody;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.activity.CommonShareActivity;
import cn.galvivo.util.FileUtil;
import cn.galvivo.util.ToastUtil;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.util.LogUtil;
import forwardK2.CourseRoomView;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import roomcontrol.AudienceController;
import roomcontrol.LiveRoomController;

/**
 * The course room (the live class). It joins the course (GET /course/{room_id}/join), shows the room's
 * name, teacher, whether the class has started and its members, enters the room of the live-video engine
 * through the presenter, and on leaving quits the course and opens the end page (the student's
 * CourseStudentEndActivity; a lecturer's stopCourse opens CourseLecturerEndActivity). A student's 设置 opens
 * the audience panel CourseStudentSettingDialog, which leaves the room or turns the
 * danmaku on and off through AudienceController. A lecturer's 设置 opens the lecturer panels:
 * CourseScreenSettingDialog while sharing the screen, else CourseCameraSettingDialog; the room carries out
 * their LiveRoomController actions through the presenter and the engine. A student's 送礼 opens the gift
 * panel CourseSendGiftDialog for the room, to the course's teacher.
 */
public class CourseHomeActivity extends BaseActivity implements CourseRoomView, View.OnClickListener, AudienceController, LiveRoomController {

    public static final String EXTRA_ROOM_ID = "room_id";
    public static final String EXTRA_PLACE = "place";

    public int roomId;
    public CourseHomePresenter presenter;
    public CourseJoinResponse joinInfo;

    public TXCloudVideoView videoView;
    public TextView roomNameText;
    public TextView teacherText;
    public TextView stateText;
    public TextView memberCountText;
    public RecyclerView viewerList;
    public CourseTopViewerAdapter viewerAdapter;
    public TextView captionText;
    /** Whether 录屏 is recording the class. */
    public boolean recording;

    public static void showActivity(Context context, String roomId, String place) {
        Intent intent = new Intent(context, CourseHomeActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(EXTRA_ROOM_ID, roomId);
        intent.putExtra(EXTRA_PLACE, place);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_home);
        try {
            roomId = Integer.parseInt(getIntent().getStringExtra(EXTRA_ROOM_ID));
        } catch (NumberFormatException e) {
            roomId = 0;
        }
        videoView = findViewById(R.id.course_home_video);
        roomNameText = findViewById(R.id.course_home_room_name);
        teacherText = findViewById(R.id.course_home_teacher);
        stateText = findViewById(R.id.course_home_state);
        memberCountText = findViewById(R.id.course_home_member_count);
        viewerList = findViewById(R.id.course_home_viewers);
        captionText = findViewById(R.id.course_home_caption);
        setCaptionEnabled(ImSettings.getInstance().showNotice);
        findViewById(R.id.course_home_quit).setOnClickListener(this);
        findViewById(R.id.course_home_setting).setOnClickListener(this);
        findViewById(R.id.course_home_gift).setOnClickListener(this);
        viewerAdapter = new CourseTopViewerAdapter(this, () -> presenter.refreshViewerList(0, true));
        viewerList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        viewerList.setAdapter(viewerAdapter);

        presenter = new CourseHomePresenter(this, this, roomId);
        joinCourse();
    }

    public final void joinCourse() {
        ApiClient.getInstance().getApiService()
                .joinCourse("" + roomId, "" + ServerHandler.getCurrentUserId(), ServerHandler.getCurrentLogin(), "")
                .enqueue(new Callback<BaseResponse<CourseJoinResponse>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<CourseJoinResponse>> call, Response<BaseResponse<CourseJoinResponse>> response) {
                        // A refused join (the server's message is shown) leaves the room.
                        if (!ResponseChecker.check(response.body(), "joinCourse") || response.body().data == null) {
                            finish();
                            return;
                        }
                        onJoined(response.body().data);
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<CourseJoinResponse>> call, Throwable t) {
                        LogUtil.error("CourseHomeActivity", t.toString());
                        finish();
                    }
                });
    }

    public final void onJoined(CourseJoinResponse info) {
        joinInfo = info;
        roomNameText.setText(info.room_name);
        if (info.creator != null) {
            teacherText.setText(info.creator.name);
        }
        memberCountText.setText(info.member_count + "人");
        showStartState(info.is_start, info.start_time);
        presenter.setLiveParam(info.live_param);

        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        params.roomId = roomId;
        params.userId = "" + ServerHandler.getCurrentUserId();
        params.userSig = info.live_param == null ? "" : info.live_param.userSig;
        params.privateMapKey = info.live_param == null ? "" : info.live_param.privateMapKey;
        params.role = isLecturer() ? TRTCCloudDef.TRTCRoleAnchor : TRTCCloudDef.TRTCRoleAudience;
        presenter.enterRoom(params, videoView, ServerHandler.getCurrentUserId());
        presenter.refreshViewerList(0, true);
    }

    /** is_start 0: the class has not started yet (it starts at start_time); 1: in class. */
    public final void showStartState(int isStart, long startTime) {
        if (isStart == 1) {
            stateText.setText("授课中");
        } else if (startTime > 0) {
            stateText.setText("课程未开始，" + new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(startTime)) + " 开课");
        } else {
            stateText.setText("课程未开始");
        }
    }

    /** role 1 is the lecturer, 2 the assistant; anyone else attends as a student. */
    public final boolean isLecturer() {
        return joinInfo != null && joinInfo.role == 1;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.course_home_quit) {
            leaveRoom();
        } else if (v.getId() == R.id.course_home_setting && !isLecturer()) {
            new CourseStudentSettingDialog(this, 1, this).show();
        } else if (v.getId() == R.id.course_home_setting && ImSettings.getInstance().mode == RoomType.SCREEN_SHARE) {
            new CourseScreenSettingDialog(this, this).show();
        } else if (v.getId() == R.id.course_home_setting) {
            new CourseCameraSettingDialog(this, 1, this).show();
        } else if (v.getId() == R.id.course_home_gift && joinInfo != null && joinInfo.creator != null && !isLecturer()) {
            new CourseSendGiftDialog(this, null, "" + roomId, "" + joinInfo.creator.id).show();
        }
    }

    @Override
    public void switchCamera() {
        presenter.switchCamera();
    }

    /** The engine mirrors the local view as asked; the panel keeps what it is told here. */
    @Override
    public void setMirror(boolean mirror, BooleanCallback callback) {
        TRTCCloud.sharedInstance(this).setLocalViewMirror(mirror ? TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_ENABLE : TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_DISABLE);
        callback.onSuccess(mirror);
    }

    @Override
    public void setPaused(boolean paused) {
        if (paused) {
            presenter.stopLocalStreams();
        } else {
            presenter.startCaptureAll();
        }
    }

    @Override
    public void rotatePortrait() {
        presenter.applyHighResEncoder();
    }

    @Override
    public void rotateLandscape() {
        presenter.applyLowResEncoder();
    }

    @Override
    public void setMic(boolean on) {
        presenter.muteLocalAudio(!on);
    }

    /** Captions: the course's chat line the room sent last shows over the class while they are on. */
    @Override
    public void setCaptionEnabled(boolean enabled) {
        captionText.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /** Back from sharing the screen to the camera's preview (the presenter marks the mode CAMERA). */
    @Override
    public void pauseForSwitch() {
        presenter.restorePreview();
    }

    /** The room's members show in its top row. */
    @Override
    public void openMemberList() {
        presenter.refreshViewerList(0, true);
    }

    /**
     * 录屏: the first tap starts recording the class to a video file through the device's recorder
     * (TXUGCRecord), the next stops it; the saved file is told.
     */
    @Override
    public void openRecord() {
        TXUGCRecord recorder = TXUGCRecord.getInstance(this);
        if (recording) {
            recording = false;
            recorder.stopRecord();
            return;
        }
        recorder.setVideoRecordListener(new TXRecordCommon.ITXVideoRecordListener() {
            @Override
            public void onRecordEvent(int event, Bundle param) {
            }

            @Override
            public void onRecordProgress(long milliSecond) {
            }

            @Override
            public void onRecordComplete(TXRecordCommon.TXRecordResult result) {
                ToastUtil.show(CourseHomeActivity.this, result.retCode == 0 ? "录屏已保存：" + result.videoPath : "录屏失败");
            }
        });
        String name = AppConfig.videoDir + "course_" + roomId + "_" + System.currentTimeMillis();
        FileUtil.mkParentDir(name);
        if (recorder.startRecord(name + ".mp4", name + ".jpg") == 0) {
            recording = true;
            ToastUtil.show(this, "开始录屏，再点一次录屏结束");
        }
    }

    /** 分享: the app's share sheet for this course. */
    @Override
    public void openShare() {
        RequestShareBody body = new RequestShareBody();
        body.id = "" + roomId;
        body.kind = "course";
        CommonShareActivity.Companion.start(this, body);
    }

    @Override
    public void exitRoom() {
        leaveRoom();
    }

    @Override
    public void toggleDanmaku() {
        ImSettings.getInstance().showRedBag = !ImSettings.getInstance().showRedBag;
    }

    /** 聊天: the live rooms' input; a line sent goes to the course's chat and shows as the room's caption. */
    @Override
    public void openChat() {
        InputDialog input = new InputDialog();
        input.setSendListener((text, barrageId, liveMode, colored) -> {
            presenter.sendImMessage(text);
            captionText.setText(text);
            return kotlin.Unit.INSTANCE;
        });
        input.show(getSupportFragmentManager(), "InputDialog");
    }

    @Override
    public void onBackPressed() {
        leaveRoom();
    }

    public final void leaveRoom() {
        if (isLecturer()) {
            presenter.stopCourse(this);
            return;
        }
        presenter.quitRoomRemote();
        CourseStudentEndActivity.showActivity(this, roomId);
        finish();
    }

    @Override
    public void onDestroy() {
        if (recording) {
            recording = false;
            TXUGCRecord recorder = TXUGCRecord.getInstance(this);
            recorder.stopRecord();
            recorder.setVideoRecordListener(null);
        }
        presenter.release();
        super.onDestroy();
    }

    @Override
    public void onRefreshViewerList(int page, boolean isFirstPage, CourseMembersResponse members) {
        if (members == null) {
            return;
        }
        memberCountText.setText(members.member_count + "人");
        showStartState(members.is_start, joinInfo == null ? 0 : joinInfo.start_time);
        if (members.users != null) {
            viewerAdapter.setUsers(members.users);
        }
    }

    @Override
    public void onVideoAvailable(String userId, boolean available) {
    }

    @Override
    public void onSpeedUpdate(String quality, String upLoss, String downLoss, String rtt) {
    }

    @Override
    public void onLocalStreamSize(int width, int height) {
    }

    @Override
    public void onRemoteStreamSize(int width, int height) {
    }

    @Override
    public void onStopInteractiveSuccess() {
    }

    @Override
    public void onRandomInteractive(int userId) {
    }

    @Override
    public void refreshInteractiveList(int page, CourseActiveListResponse list) {
    }

    @Override
    public void showInteractiveStudentWindow(User user) {
    }

    @Override
    public void showUserCardDialog(User user) {
    }

    @Override
    public void followStatusChanged(int userId, boolean followed) {
    }
}
