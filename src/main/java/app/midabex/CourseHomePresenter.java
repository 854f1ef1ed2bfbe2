/*
 * Runs one live classroom session: it wraps the process-wide TRTC cloud instance for role
 * switching, camera and screen capture, local preview and audio levels, and it sends course REST
 * calls whose results go to the CourseRoomView callback. The constructor takes the shared cloud
 * and installs the event listener and the per-frame beauty listener. enterRoom must run before
 * anything that touches videoView, because it stores the view and creates the beauty renderer. Two
 * pieces of shared state steer behaviour: roleState.mode (CAMERA, SCREEN_SHARE, AUDIENCE) decides
 * which start and stop helpers act, and previewPending tells the frame listener to release the
 * renderer instead of processing frames. release destroys the shared cloud and blocks later
 * enterRoom calls.
 */
package app.midabex;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import analytics2.StatUtil;
import api.ApiClient;
import app.config.AppConfig;
import app.ktv.KtvApi;
import app.util2.ImageLoader;
import app.state.AppConstants;
import app.course.ResponseChecker;
import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.VisitorUser;
import cn.galvivo.modules.course_room.model.post.CourseOption;
import cn.galvivo.modules.course_room.model.post.CourseRelationshipEdit;
import cn.galvivo.modules.course_room.model.response.CourseActiveListResponse;
import cn.galvivo.modules.course_room.model.response.CourseBookResponse;
import cn.galvivo.modules.course_room.model.response.CourseJoinResponse;
import cn.galvivo.modules.course_room.model.response.CourseMembersResponse;
import cn.galvivo.modules.course_room.model.response.CourseRandomResponse;
import cn.galvivo.modules.course_room.ui.activity.CourseHomeActivity;
import cn.galvivo.modules.course_room.ui.activity.CourseLecturerEndActivity;
import cn.galvivo.modules.live_trtc.bean.GiftInfos;
import cn.galvivo.modules.live_trtc.bean.TrtcErrorMsgRequestParam;
import cn.galvivo.modules.live_trtc.util.LiveResourceUtil;
import cn.galvivo.modules.song_room.model.bean.User;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.stat.KeyValueEvent;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.permission.PermissionHelper;
import cn.galvivo.permission.bean.PermissionBean;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.LruCacheUtil;
import cn.galvivo.util.RxSchedulers;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.AppInfoUtil;

import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.rtmp.TXLiveBase;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.tencent.trtc.TRTCStatistics;

import callback.BooleanCallback;
import forwardK2.CourseRoomView;
import forwardK2.EmptyCourseRoomListener;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import json.JsonUtil;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 课堂直播接口管理
 */
public class CourseHomePresenter {

    /**
     * Course room id. Every request sends it as a string built with roomId + "".
     */
    private int roomId;
    private Context context;
    private TRTCCloud trtcCloud;
    private CourseRoomView callback;

    /**
     * Single view used for the local preview, remote camera video and remote sub-streams. It is
     * null until enterRoom assigns it.
     */
    private TXCloudVideoView videoView;
    /**
     * String form of the userId passed to enterRoom. onStatistics compares it with the logged-in
     * id to choose between local and remote stream sizes.
     */
    private String currentUserId;

    /**
     * Process-wide ImSettings singleton, so any mode written here is seen by every other holder of
     * the instance. Its mode gates the capture start and stop helpers below.
     */
    private ImSettings roleState;
    /**
     * Cached audio settings. The setters update them, and startPublishing, restorePreview and
     * promoteToSpeaker reapply them after a role or capture change. They start at voice 100, music
     * 30 and ear monitor off.
     */
    private int voiceCaptureVolume = 100;
    private int musicVolume = 30;
    private boolean earMonitorEnabled = false;
    /**
     * True from construction until release(). enterRoom returns early once it is false.
     */
    private boolean cloudActive;
    /**
     * When true, the frame listener calls release on the beauty renderer instead of processImage,
     * and resumePreview is allowed to restart the preview.
     */
    private boolean previewPending;
    private TXAudioEffectManager audioEffectManager;
    /**
     * Recreated on every enterRoom call. While it is null, the frame listener does not process
     * frames.
     */
    private TrtcBeautyHandler previewRenderer;
    /**
     * Extra analytics parameters attached to the flash-toggle event. It stays null until
     * setEventParams is called.
     */
    private Map<String, Object> eventParams;
    private String logTag = "CourseHomePresenter";
    /**
     * Created without an explicit Looper, so it binds to the constructing thread's looper. The
     * delayed publish runnables run there.
     */
    private Handler handler = new Handler();
    /**
     * Server-supplied encoder settings. While it is null, buildEncoderParam falls back to 15 fps,
     * 800 kbps and 960x540.
     */
    private CourseJoinResponse.LiveParam liveParam;
    /**
     * Starts as an anonymous subclass with no overrides, so callers get a non-null default
     * listener.
     */
    public EmptyCourseRoomListener courseRoomListener = new EmptyCourseRoomListener() {};

    /**
     * Uses the shared TRTC instance, so the setListener call below replaces any listener an
     * earlier holder installed on it. The SDK settings are applied once here: no custom capture,
     * no ear monitoring and no gravity-sensor orientation.
     */
    public CourseHomePresenter(Context context, CourseRoomView courseRoomView, int roomId) {
        this.context = context;
        this.callback = courseRoomView;
        this.roomId = roomId;
        this.roleState = ImSettings.getInstance();
        trtcCloud = TRTCCloud.sharedInstance(this.context);
        cloudActive = true;
        trtcCloud.setListener(trtcListener);
        //不使用自定义视频采集
        trtcCloud.enableCustomVideoCapture(false);
        //设置不开启耳返
        trtcCloud.enableAudioEarMonitoring(false);

        //设置不加重力感应自适应
        trtcCloud.setGSensorMode(TRTCCloudDef.TRTC_GSENSOR_MODE_DISABLE);
        // Applies render mode 1 through the experimental JSON API. setRenderMode shows the shape
        // of the payload.
        setRenderMode(1);

        //获取音效管理器
        audioEffectManager = trtcCloud.getAudioEffectManager();

        // Registers the texture frame listener now. Frames pass through unprocessed until
        // enterRoom creates previewRenderer.
        setVideoProcessListener();
    }

    /**
     * Stores the value before applying it, so later publish and preview restarts reapply the same
     * level to all background music.
     */
    public void setMusicVolume(int volume) {
        musicVolume = volume;
        audioEffectManager.setAllMusicVolume(volume);
    }

    /**
     * Stores the microphone capture level before applying it, for the same reapply path as music
     * volume.
     */
    public void setVoiceVolume(int volume) {
        voiceCaptureVolume = volume;
        audioEffectManager.setVoiceCaptureVolume(volume);
    }

    /**
     * Records the ear-monitor choice so it can be restored after a preview restart or a new
     * publish.
     */
    public void setEarMonitor(boolean open) {
        earMonitorEnabled = open;
        trtcCloud.enableAudioEarMonitoring(open);
    }

    /**
     * Sends {"api":"setCustomRenderMode","params":{"mode":renderMode}} as a string to
     * callExperimentalAPI. If building the JSON throws, the exception is only logged and no call
     * is made.
     */
    public void setRenderMode(int renderMode) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("api", "setCustomRenderMode");
            JSONObject params = new JSONObject();
            params.put("mode", renderMode);
            jsonObject.put("params", params);
            trtcCloud.callExperimentalAPI(jsonObject.toString());
        } catch (JSONException e) {
            LogUtil.logException(e);
        }
    }

    /**
     * Only raises the flag. The frame listener then starts releasing the renderer on every frame,
     * and resumePreview can restart the preview later.
     */
    private void setPreviewPending() {
        this.previewPending = true;
    }

    /**
     * Local teardown only. It does not notify the server.
     */
    public void stopLive() {
        resetToViewer();
    }

    /**
     * Both helpers check the current mode, so at most one of them acts. Neither switches the role
     * nor changes mode.
     */
    public void stopLocalStreams() {
        stopLocalAudioAndVideo();
        stopScreenShareAudio();
    }

    /**
     * Returns from screen sharing to the camera: it removes the overlay, stops screen capture,
     * clears the pause flag, restarts the front-camera preview and reapplies the cached audio
     * settings. The role is not switched here.
     */
    public void restorePreview() {
        removeFloatingView();
        trtcCloud.stopScreenCapture();
        previewPending = false;
        trtcCloud.startLocalPreview(true, videoView);
        setMusicVolume(musicVolume);
        setVoiceVolume(voiceCaptureVolume);
        setEarMonitor(earMonitorEnabled);
        roleState.mode = RoomType.CAMERA;
    }

    /**
     * Acts only when the mode is CAMERA and a pause was requested with requestPreviewRestart. It
     * uses the front camera only when roleState.level is 0.
     */
    public void resumePreview() {
        if (roleState.mode == RoomType.CAMERA && previewPending) {
            previewPending = false;
            trtcCloud.startLocalPreview(roleState.level == 0, videoView);
        }
    }

    /**
     * Ids and the room are sent as strings. A network failure is ignored silently; an accepted
     * response shows the server message as a toast.
     */
    public void updateRelationship(final int userId, final int action, final String type) {
        CourseRelationshipEdit relationshipEdit = new CourseRelationshipEdit();
        relationshipEdit.action = action;
        relationshipEdit.kind = type;
        relationshipEdit.room_id = roomId + "";
        relationshipEdit.user_id = userId + "";

        Call<BaseResponse<String>> courseRelationshipEdit = ApiClient.getInstance().getApiService().editCourseRelationship(relationshipEdit);
        courseRelationshipEdit.enqueue(new Callback<BaseResponse<String>>() {
            @Override
            public void onFailure(Call<BaseResponse<String>> call, Throwable t) {

            }

            @Override
            public void onResponse(Call<BaseResponse<String>> call, Response<BaseResponse<String>> response) {
                // The toast reads response.body().msg only after check accepts the body.
                if (!ResponseChecker.check(response.body(), "setRelationship")) {
                    return;
                }
                ToastUtils2.showShortToast(response.body().msg);
            }
        });
    }

    /**
     * Logs the params as JSON so the analytics context can be checked in debug logs.
     */
    public void setEventParams(Map<String, Object> eventParams) {
        this.eventParams = eventParams;
        LogUtil.debug(logTag, "setEventPriParam " + JsonUtil.toJson(this.eventParams));
    }

    /**
     * Fire-and-forget report; both outcomes are only logged.
     */
    public void reportCourseOption(String option, int action) {
        CourseOption courseOption = new CourseOption();
        courseOption.action = action;
        courseOption.option = option;
        Call<BaseResponse<String>> courseOptionEdit = ApiClient.getInstance().getApiService().setCourseOption(roomId + "", courseOption);
        courseOptionEdit.enqueue(new Callback<BaseResponse<String>>() {
            @Override
            public void onFailure(Call<BaseResponse<String>> call, Throwable t) {
                LogUtil.debug("reportCourseOption onFailure", t.toString());
            }

            @Override
            public void onResponse(Call<BaseResponse<String>> call, Response<BaseResponse<String>> response) {
                LogUtil.debug("reportCourseOption", response.toString());
            }
        });
    }

    /**
     * Maps a TRTC quality code to the label shown in the speed-test UI. Codes that match no case
     * keep the default, the same label as TRTC_QUALITY_Unknown. For example, TRTC_QUALITY_Poor
     * yields "一般".
     */
    private String getQualityText(int quality) {
        String status = "未知";
        switch (quality) {
            case TRTCCloudDef.TRTC_QUALITY_Unknown:
                status = "未知";
                break;
            case TRTCCloudDef.TRTC_QUALITY_Excellent:
                status = "很好";
                break;
            case TRTCCloudDef.TRTC_QUALITY_Good:
                status = "好";
                break;
            case TRTCCloudDef.TRTC_QUALITY_Poor:
                status = "一般";
                break;
            case TRTCCloudDef.TRTC_QUALITY_Bad:
                status = "不好";
                break;
            case TRTCCloudDef.TRTC_QUALITY_Vbad:
                status = "很差";
                break;
            case TRTCCloudDef.TRTC_QUALITY_Down:
                status = "不可用";
                break;
        }
        return status;
    }

    /**
     * CAMERA mode only. It starts the microphone at music quality and unmutes the video stream;
     * the preview itself is started elsewhere, by startPublishing or restorePreview.
     */
    private void startLocalAudioAndVideo() {
        if (roleState.mode != RoomType.CAMERA) {
            return;
        }
        trtcCloud.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_MUSIC);
        trtcCloud.muteLocalVideo(false);
    }

    /**
     * SCREEN_SHARE mode only. It starts the microphone and screen capture using the current
     * buildEncoderParam values, which are portrait.
     */
    private void startScreenShare() {
        if (roleState.mode != RoomType.SCREEN_SHARE) {
            return;
        }
        trtcCloud.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_MUSIC);
        TRTCCloudDef.TRTCVideoEncParam videoEncParam = buildEncoderParam();
        trtcCloud.startScreenCapture(videoEncParam, null);
    }

    /**
     * Checks torch support first: if there is none, it shows a toast and reports false, and
     * records no analytics event. Otherwise it logs the toggle, enables the torch and reports the
     * requested state.
     */
    public void switchFlash(final boolean isOpen, BooleanCallback callback) {
        if (!trtcCloud.isCameraTorchSupported()) {
            ToastUtils2.showShortToast("无法开启闪光灯，请确认当前使用的是后置摄像头");
            callback.onSuccess(false);
            return;
        }
        LogUtil.log("switchFlash : " + isOpen + "  " + trtcCloud.isCameraTorchSupported());
        StatUtil.trackKeyValueEventsWithParams("course_live_teacher_icon_click", eventParams, new KeyValueEvent("live_featrue", isOpen ? "flash_on" : "flash_off"));
        trtcCloud.enableTorch(isOpen);
        callback.onSuccess(isOpen);
    }

    /**
     * Mutes video instead of stopping the preview, so startLocalAudioAndVideo can resume by
     * unmuting. Mode and role are left unchanged.
     */
    private void stopLocalAudioAndVideo() {
        if (roleState.mode != RoomType.CAMERA) {
            return;
        }
        trtcCloud.stopLocalAudio();
        trtcCloud.muteLocalVideo(true);
    }

    /**
     * Stops the microphone and screen capture but keeps the SCREEN_SHARE mode, the role and the
     * overlay. Compare stopScreenShare, which also clears all three.
     */
    private void stopScreenShareAudio() {
        if (roleState.mode != RoomType.SCREEN_SHARE) {
            return;
        }
        trtcCloud.stopLocalAudio();
        trtcCloud.stopScreenCapture();
    }

    /**
     * Full exit from screen sharing: it removes the overlay, stops capture, demotes to audience
     * and sets the mode to AUDIENCE. After this, the SCREEN_SHARE-gated helpers no longer act.
     */
    private void stopScreenShare() {
        if (roleState.mode != RoomType.SCREEN_SHARE) {
            return;
        }
        removeFloatingView();
        trtcCloud.stopScreenCapture();
        trtcCloud.switchRole(TRTCCloudDef.TRTCRoleAudience);
        roleState.mode = RoomType.AUDIENCE;
    }

    /**
     * removeViewImmediate detaches the view synchronously. The field is then cleared, so a second
     * call does nothing.
     */
    private void removeFloatingView() {
        if (floatingView == null) {
            return;
        }
        WindowManager windowManager = (WindowManager) floatingView.getContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            windowManager.removeViewImmediate(floatingView);
        }
        floatingView = null;
    }

    /**
     * Overlay view attached to the window during screen sharing. It is null when no overlay is
     * attached.
     */
    private View floatingView;

    /**
     * Fire-and-forget. A failure is silent, and an accepted response triggers nothing further.
     */
    public void sendLike() {
        Call<BaseResponse<String>> courseLike = ApiClient.getInstance().getApiService().sendLike(roomId + "");
        courseLike.enqueue(new Callback<BaseResponse<String>>() {
            @Override
            public void onFailure(Call<BaseResponse<String>> call, Throwable t) {

            }

            @Override
            public void onResponse(Call<BaseResponse<String>> call, Response<BaseResponse<String>> response) {
                if (!ResponseChecker.check(response.body(), "sendLikeMsg")) {
                    return;
                }
            }
        });
    }

    /**
     * Wraps the text as the JSON body {"content": msgText}. The result is only passed to
     * ResponseChecker.
     */
    public void sendImMessage(String msgText) {
        Map<String, Object> params = new HashMap<>();
        params.put("content", msgText);
        String json = JsonUtil.toJson(params);
        RequestBody body = RequestBody.create(ApiClient.JSON_MEDIA_TYPE, json);
        Call<BaseResponse<String>> courseMessage = ApiClient.getInstance().getApiService().sendText(roomId + "", body);
        courseMessage.enqueue(new Callback<BaseResponse<String>>() {
            @Override
            public void onFailure(Call<BaseResponse<String>> call, Throwable t) {

            }

            @Override
            public void onResponse(Call<BaseResponse<String>> call, Response<BaseResponse<String>> response) {
                if (!ResponseChecker.check(response.body(), "sendIMMsg")) {
                    return;
                }
            }
        });
    }

    /**
     * The check result is ignored here. A null body shows a generic failure toast; any non-null
     * body, accepted or not, has its server message shown.
     */
    public void applyMic() {
        Call<BaseResponse<String>> courseApply = ApiClient.getInstance().getApiService().applyCourseMic(roomId + "");
        courseApply.enqueue(new Callback<BaseResponse<String>>() {
            @Override
            public void onFailure(Call<BaseResponse<String>> call, Throwable t) {

            }

            @Override
            public void onResponse(Call<BaseResponse<String>> call, Response<BaseResponse<String>> response) {
                ResponseChecker.check(response.body(), "applyMic");
                if (response.body() == null) {
                    ToastUtils2.showShortToast("请求失败");
                    return;
                }
                LogUtil.debug("applyMic", response.body().toString());
                ToastUtils2.showShortToast(response.body().msg);
            }
        });
    }

    /**
     * Only a network failure gives feedback, as a toast. Rejected responses end at
     * ResponseChecker.
     */
    public void inviteInteractive(int userId) {
        Call<BaseResponse<String>> inviteInteractive = ApiClient.getInstance().getApiService().inviteCourseMic(roomId + "", userId + "");
        inviteInteractive.enqueue(new Callback<BaseResponse<String>>() {
            @Override
            public void onFailure(Call<BaseResponse<String>> call, Throwable t) {
                LogUtil.error(logTag, t.toString());
                ToastUtils2.showShortToast("邀请失败，请检查网络");
            }

            @Override
            public void onResponse(Call<BaseResponse<String>> call, Response<BaseResponse<String>> response) {
                if (!ResponseChecker.check(response.body(), "inviteInteractive")) {
                    return;
                }
            }
        });
    }

    /**
     * Silent on failure. The response is only passed to ResponseChecker.
     */
    public void cancelInteractive(int userId) {
        Call<BaseResponse<String>> cancelInteractive = ApiClient.getInstance().getApiService().cancelCourseMic(roomId + "", userId + "");
        cancelInteractive.enqueue(new Callback<BaseResponse<String>>() {
            @Override
            public void onFailure(Call<BaseResponse<String>> call, Throwable t) {

            }

            @Override
            public void onResponse(Call<BaseResponse<String>> call, Response<BaseResponse<String>> response) {
                ResponseChecker.check(response.body(), "lectureCancelInteractive");
            }
        });
    }

    /**
     * Only tells the server the user left. TRTC room state is not touched.
     */
    public void quitRoomRemote() {
        Call<BaseResponse<String>> quitCourseRoom = ApiClient.getInstance().getApiService().quitCourse(roomId + "");
        quitCourseRoom.enqueue(new Callback<BaseResponse<String>>() {
            @Override
            public void onFailure(Call<BaseResponse<String>> call, Throwable t) {
                LogUtil.error(logTag, t.toString());
            }

            @Override
            public void onResponse(Call<BaseResponse<String>> call, Response<BaseResponse<String>> response) {
                if (!ResponseChecker.check(response.body(), "quitCourseRoom")) {
                    return;
                }
            }
        });
    }

    /**
     * Uses the same fps, bitrate and resolution as applyHighResEncoder; only the resolution mode
     * changes, to landscape.
     */
    public void applyLowResEncoder() {
        TRTCCloudDef.TRTCVideoEncParam encParam = buildEncoderParam();
        encParam.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE;
        trtcCloud.setVideoEncoderParam(encParam);
    }

    /**
     * Local publishing is reset before the server call. The end screen opens and the activity
     * finishes on both success and failure, so the lecturer leaves even if the end request fails.
     */
    public void stopCourse(final Activity activity) {
        resetToViewer();
        Call<BaseResponse<String>> stopCourse = ApiClient.getInstance().getApiService().endCourse(roomId + "");
        stopCourse.enqueue(new Callback<BaseResponse<String>>() {
            @Override
            public void onFailure(Call<BaseResponse<String>> call, Throwable t) {
                LogUtil.error(logTag, t.toString());
                CourseLecturerEndActivity.showActivity(activity, roomId);
                activity.finish();
            }

            @Override
            public void onResponse(Call<BaseResponse<String>> call, Response<BaseResponse<String>> response) {
                ResponseChecker.check(response.body(), "stopCourse");
                CourseLecturerEndActivity.showActivity(activity, roomId);
                activity.finish();
            }
        });
    }

    /**
     * onStopInteractiveSuccess fires only for an accepted response. A network failure shows a
     * toast instead.
     */
    public void disconnectInteractive(int userId) {
        Call<BaseResponse<String>> disconnectInteractive = ApiClient.getInstance().getApiService().disconnectCourseMic(roomId + "", userId + "");
        disconnectInteractive.enqueue(new Callback<BaseResponse<String>>() {
            @Override
            public void onFailure(Call<BaseResponse<String>> call, Throwable t) {
                LogUtil.error(logTag, t.toString());
                ToastUtils2.showShortToast("断开连麦失败，请检查网络");
            }

            @Override
            public void onResponse(Call<BaseResponse<String>> call, Response<BaseResponse<String>> response) {
                if (!ResponseChecker.check(response.body(), "stopInteractive")) {
                    return;
                }
                callback.onStopInteractiveSuccess();
            }
        });
    }

    /**
     * Installed on the shared cloud in the constructor. Each callback turns SDK events into
     * CourseRoomView calls or error reports.
     */
    public TRTCCloudListener trtcListener = new TRTCCloudListener() {

        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            super.onError(errCode, errMsg, extraInfo);
            LogUtil.error(logTag, "trtcCloudListener onError: " + errCode + "  " + errMsg);
            // Every SDK error is also reported to the server with room, app and SDK versions.
            uploadTrtcErrorMsg(errCode, errMsg, extraInfo);

        }

        //监听视频状态并反馈给UI层
        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
            // Before enterRoom there is no view, so the UI callback is skipped as well.
            if (videoView == null) {
                LogUtil.log("onUserVideoAvailable error : TXCloudVideoView is null");
                return;
            }
            LogUtil.debug(logTag, "onUserVideoAvailable: " + userId + "  " + available + "\n " + videoView.getHeight() + " " + videoView.getWidth());
            //设置TXCloudVideoView，反馈给UI层
            callback.onVideoAvailable(userId, available);
            // Any remote user whose video becomes available takes over the single shared view, and
            // losing it hides the view.
            if (available) {
                videoView.setVisibility(View.VISIBLE);
                trtcCloud.startRemoteView(userId, videoView);
            } else {
                trtcCloud.stopRemoteView(userId);
                videoView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onUserSubStreamAvailable(String userId, boolean available) {
            // The remote sub-stream renders into the same view. Its visibility is not changed
            // here.
            LogUtil.debug(logTag, "onUserSubStreamAvailable: " + userId + " " + available + " " + videoView.getHeight() + " " + videoView.getWidth());
            if (available) {
                trtcCloud.startRemoteSubStreamView(userId, videoView);
            } else {
                trtcCloud.stopRemoteSubStreamView(userId);
            }
        }

        @Override
        public void onSpeedTest(TRTCCloudDef.TRTCSpeedTestResult currentResult, int finishedCount, int totalCount) {

            if (currentResult == null) {
                return;
            }
            CourseRoomView courseRoomView = callback;
            String quality = getQualityText(currentResult.quality);
            //反馈给UI
            courseRoomView.onSpeedUpdate(quality, currentResult.upLostRate * 100 + "%", currentResult.downLostRate * 100 + "%", currentResult.rtt + "ms");

        }

        @Override
        public void onStatistics(TRTCStatistics statistics) {
            // Logged before the null check. With enterRoom userId 42 and a logged-in id of 42, the
            // first local entry's size goes to the UI. Otherwise every remote entry whose userId
            // equals "42" reports its size. If the ids match but localArray is empty, the remote
            // loop runs instead.
            LogUtil.debug("onStatistics", JsonUtil.toJson(statistics));
            if (statistics == null) {
                return;
            }
            if (TextUtils.equals(currentUserId, ServerHandler.getCurrentUserId() + "") && ValidationUtils.isCollectionNotEmpty(statistics.localArray)) {
                TRTCStatistics.TRTCLocalStatistics localStatistics = statistics.localArray.get(0);
                if (localStatistics != null) {
                    //分辨率返回UI
                    callback.onLocalStreamSize(localStatistics.width, localStatistics.height);
                }
            } else {
                for (int i = 0; i < statistics.remoteArray.size(); i++) {
                    TRTCStatistics.TRTCRemoteStatistics remoteStatistics = statistics.remoteArray.get(i);
                    if (remoteStatistics != null && TextUtils.equals(remoteStatistics.userId, currentUserId)) {
                        callback.onRemoteStreamSize(remoteStatistics.width, remoteStatistics.height);
                    }
                }
            }

        }
    };

    /**
     * Stringifies every field, and a null extraInfo Bundle becomes an empty string. The report is
     * sent through RxJava with the io-to-main transformer; the response and any error are only
     * logged.
     */
    private void uploadTrtcErrorMsg(int errCode, String errMsg, Bundle extraInfo) {
        TrtcErrorMsgRequestParam param = new TrtcErrorMsgRequestParam();
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("extraInfo", extraInfo == null ? "" : extraInfo.toString());
        param.setData(dataMap);
        param.setRoom_id("" + roomId);
        //版本号
        param.setVersion("" + AppInfoUtil.getAppVersion());

        param.setSdk_version("" + TXLiveBase.getSDKVersionStr());
        param.setError_code("" + errCode);
        param.setMsg("" + errMsg);

        LogUtil.debug(logTag, "uploadTrtcErrorMsg,param=$param");
        Observable<BaseResponse<String>> baseResponseCall = ApiClient.getInstance().getOrCreateApiService().reportLiveCrash(param);
        baseResponseCall
                .compose(RxSchedulers.INSTANCE.ioToMainTransformer())
                .subscribe(new Observer<BaseResponse<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<String> response) {
                        LogUtil.debug(logTag, "onNext: " + response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.logException(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }


    /**
     * Asks the server to pick a student for interaction. The chosen user id goes to the UI.
     */
    public void pickRandomStudent() {
        Call<BaseResponse<CourseRandomResponse>> randomInteractive = ApiClient.getInstance().getApiService().randomCourseMic(roomId + "");
        randomInteractive.enqueue(new Callback<BaseResponse<CourseRandomResponse>>() {
            @Override
            public void onFailure(Call<BaseResponse<CourseRandomResponse>> call, Throwable t) {
                LogUtil.error(logTag, t.toString());
            }

            @Override
            public void onResponse(Call<BaseResponse<CourseRandomResponse>> call, Response<BaseResponse<CourseRandomResponse>> response) {
                if (!ResponseChecker.check(response.body(), "randomInteractive")) {
                    return;
                }
                CourseRandomResponse courseRandomResponse = response.body().data;
                // If the data or its user is missing, nothing reaches the UI.
                if (courseRandomResponse == null || courseRandomResponse.user == null) {
                    return;
                }
                //触发UI操作，并返回用户id
                callback.onRandomInteractive(courseRandomResponse.user.id);
            }
        });
    }


    /**
     * Entry point for going on stage with camera and microphone; the permission check decides
     * whether startPublishing runs.
     */
    public void publishWithPermission() {
        requestPublishPermissions();
    }

    /**
     * Both helpers check the mode, so only the capture matching roleState.mode starts.
     */
    public void startCaptureAll() {
        startLocalAudioAndVideo();
        startScreenShare();
    }

    /**
     * Demotes the role and stops the microphone, but the preview and roleState.mode are left as
     * they were.
     */
    public void stopPublishAudio() {
        //切换成观众
        trtcCloud.switchRole(TRTCCloudDef.TRTCRoleAudience);
        trtcCloud.stopLocalAudio();
    }

    /**
     * CAMERA mode only. It stops the preview, demotes to audience and records the mode as
     * AUDIENCE.
     */
    public void stopPreviewAsViewer() {
        if (roleState.mode != RoomType.CAMERA) {
            return;
        }
        trtcCloud.stopLocalPreview();
        trtcCloud.switchRole(TRTCCloudDef.TRTCRoleAudience);
        roleState.mode = RoomType.AUDIENCE;
    }

    /**
     * promoteToSpeaker runs only for an accepted response, so a refused or failed call keeps the
     * audience role.
     */
    public void acceptMic() {
        Call<BaseResponse<String>> courseAccept = ApiClient.getInstance().getApiService().acceptCourseMic(roomId + "");
        courseAccept.enqueue(new Callback<BaseResponse<String>>() {
            @Override
            public void onFailure(Call<BaseResponse<String>> call, Throwable t) {
                LogUtil.error(logTag, t.toString());

            }

            @Override
            public void onResponse(Call<BaseResponse<String>> call, Response<BaseResponse<String>> response) {
                if (!ResponseChecker.check(response.body(), "studentAcceptMic")) {
                    return;
                }
                //切换成推流状态
                promoteToSpeaker();
            }
        });
    }

    /**
     * Demotes and stops the microphone unconditionally, then runs both mode-gated teardowns.
     * stopPreviewAsViewer only acts from CAMERA and stopScreenShare only from SCREEN_SHARE, so
     * whichever mode is active ends as AUDIENCE. The view is hidden once it exists.
     */
    public void resetToViewer() {
        trtcCloud.switchRole(TRTCCloudDef.TRTCRoleAudience);
        trtcCloud.stopLocalAudio();
        stopPreviewAsViewer();
        stopScreenShare();
        if (videoView != null) {
            videoView.setVisibility(View.GONE);
        }

    }

    /**
     * Tells the server the course has started. Local publishing is not changed.
     */
    public void startCourse() {
        Call<BaseResponse<String>> startCourse = ApiClient.getInstance().getApiService().startCourse(roomId + "");
        startCourse.enqueue(new Callback<BaseResponse<String>>() {
            @Override
            public void onFailure(Call<BaseResponse<String>> call, Throwable t) {
                LogUtil.error(logTag, t.toString());
            }

            @Override
            public void onResponse(Call<BaseResponse<String>> call, Response<BaseResponse<String>> response) {
                if (!ResponseChecker.check(response.body(), "startCourse")) {
                    return;
                }
            }
        });
    }

    /**
     * Also called when microphone permission is denied in requestMicInteract.
     */
    public void refuseMic() {
        Call<BaseResponse<String>> refuseMic = ApiClient.getInstance().getApiService().refuseCourseMic(roomId + "");
        refuseMic.enqueue(new Callback<BaseResponse<String>>() {
            @Override
            public void onFailure(Call<BaseResponse<String>> call, Throwable t) {
                LogUtil.error(logTag, t.toString());
            }

            @Override
            public void onResponse(Call<BaseResponse<String>> call, Response<BaseResponse<String>> response) {
                if (!ResponseChecker.check(response.body(), "studentRefuseMic")) {
                    return;
                }
            }
        });
    }

    public void muteLocalAudio(boolean mute) {
        trtcCloud.muteLocalAudio(mute);
    }

    public void muteAllRemoteAudio(boolean mute) {
        trtcCloud.muteAllRemoteAudio(mute);
    }

    public void switchCamera() {
        trtcCloud.switchCamera();
    }

    /**
     * The user id is chosen in order: a positive logged-in id, else the visitor id, else "0". For
     * example, if there is no login and no visitor, the test runs as "0". userSig comes from the
     * caller.
     */
    public void startSpeedTest(String userSig) {
        int appId = AppConfig.sdkAppId;
        Integer currentUserId = ServerHandler.getCurrentUserId();
        String userIdStr;
        if (currentUserId != null && currentUserId > 0) {
            userIdStr = currentUserId + "";
        } else {
            VisitorUser visitorUser = AppConstants.visitorUser;
            if (visitorUser != null) {
                userIdStr = visitorUser.id;
            } else {
                userIdStr = 0 + "";
            }
        }
        LogUtil.debug("startSpeedTest", ",appId=" + appId + ",userId=" + userIdStr);
        trtcCloud.startSpeedTest(appId, userIdStr, userSig);
    }

    public void stopSpeedTest() {
        trtcCloud.stopSpeedTest();
    }

    /**
     * previewPending is raised before the teardown, so any frame still delivered releases the
     * renderer instead of processing. cloudActive then blocks further enterRoom calls.
     */
    public void release() {
        previewPending = true;
        trtcCloud.stopLocalPreview();
        TRTCCloud.destroySharedInstance();
        cloudActive = false;
    }

    /**
     * Does nothing after release(). It enters the room in the live scene, then records the view
     * and user id that the listeners and publishing methods rely on.
     */
    public void enterRoom(TRTCCloudDef.TRTCParams data, TXCloudVideoView videoView, int userId) {
        if (!cloudActive) {
            return;
        }

        trtcCloud.enterRoom(data, TRTCCloudDef.TRTC_APP_SCENE_LIVE);
        this.videoView = videoView;
        currentUserId = userId + "";

        // A new TrtcBeautyHandler is created on every enterRoom and bound to this cloud, view and
        // presenter. The frame listener reads previewRenderer, so frames are not processed until
        // this point.
        previewRenderer = new TrtcBeautyHandler(context);
        previewRenderer.bindCloudView(trtcCloud, this.videoView);
        previewRenderer.setCallback(this);
    }

    /**
     * Called for each local camera frame with source and destination textures. It returns 0 on
     * every path.
     */
    private TRTCCloudListener.TRTCVideoFrameListener videoFrameListener = new TRTCCloudListener.TRTCVideoFrameListener() {
        @Override
        public void onGLContextCreated() {

        }

        @Override
        public int onProcessVideoFrame(TRTCCloudDef.TRTCVideoFrame src, TRTCCloudDef.TRTCVideoFrame dst) {
            // Screen-share frames pass through without touching the renderer.
            if (roleState.mode == RoomType.SCREEN_SHARE) {
                return 0;
            }
            //拿到摄像头画面
            int srcTex = src.texture.textureId;
            int dstTex = dst.texture.textureId;
            int w = src.width;
            int h = src.height;
            if (previewRenderer != null) {
                // While paused, each frame calls release instead of processImage.
                if (previewPending) {
                    previewRenderer.release();
                } else {
                    previewRenderer.processImage(srcTex, dstTex, w, h);
                }
            }

            return 0;
        }

        // Releases the renderer when the SDK tears down the GL context.
        @Override
        public void onGLContextDestory() {
            if (previewRenderer != null) {
                previewRenderer.release();
            }
        }
    };

    /**
     * Requests 2D texture frames. Called from the constructor and again from startPublishing,
     * which re-registers the same listener.
     */
    public void setVideoProcessListener() {
        trtcCloud.setLocalVideoProcessListener(TRTCCloudDef.TRTC_VIDEO_PIXEL_FORMAT_Texture_2D,
                TRTCCloudDef.TRTC_VIDEO_BUFFER_TYPE_TEXTURE, videoFrameListener);

    }

    /**
     * Fixed page size of 20. page and isFirstPage are passed back to the UI unchanged alongside
     * the data.
     */
    public void refreshViewerList(final int page, final boolean isFirstPage) {
        Call<BaseResponse<CourseMembersResponse>> courseMembers = ApiClient.getInstance().getApiService().getCourseMembers(roomId + "", page, 20);
        courseMembers.enqueue(new Callback<BaseResponse<CourseMembersResponse>>() {
            @Override
            public void onFailure(Call<BaseResponse<CourseMembersResponse>> call, Throwable t) {
                LogUtil.error(logTag, t.toString());
            }

            @Override
            public void onResponse(Call<BaseResponse<CourseMembersResponse>> call, Response<BaseResponse<CourseMembersResponse>> response) {
                if (!ResponseChecker.check(response.body(), "getCourseViewerList")) {
                    return;
                }
                callback.onRefreshViewerList(page, isFirstPage, response.body().data);
            }
        });
    }

    /**
     * Same paging as the viewer list, 20 per page, with the page number passed back to the UI.
     */
    public void refreshInteractiveList2(final int page) {
        Call<BaseResponse<CourseActiveListResponse>> courseActiveList = ApiClient.getInstance().getApiService().getCourseInteractiveList(roomId + "", page, 20);
        courseActiveList.enqueue(new Callback<BaseResponse<CourseActiveListResponse>>() {
            @Override
            public void onFailure(Call<BaseResponse<CourseActiveListResponse>> call, Throwable t) {
                LogUtil.error(logTag, t.toString());
            }

            @Override
            public void onResponse(Call<BaseResponse<CourseActiveListResponse>> call, Response<BaseResponse<CourseActiveListResponse>> response) {
                if (!ResponseChecker.check(response.body(), "getCourseInteractiveList")) {
                    return;
                }
                callback.refreshInteractiveList(page, response.body().data);
            }
        });
    }

    /**
     * A null body shows a retry toast. A state of 200 with a non-empty message shows that message.
     * Every non-null response refreshes the viewer list from page 0, whatever the state, and jumps
     * to data.route when the server supplies one.
     */
    public void bookCourse(int productType) {
        Call<BaseResponse<CourseBookResponse>> courseBook = ApiClient.getInstance().getApiService().bookCourse(roomId + "", productType);
        courseBook.enqueue(new Callback<BaseResponse<CourseBookResponse>>() {
            @Override
            public void onFailure(Call<BaseResponse<CourseBookResponse>> call, Throwable t) {
            }

            @Override
            public void onResponse(Call<BaseResponse<CourseBookResponse>> call, Response<BaseResponse<CourseBookResponse>> response) {
                BaseResponse<CourseBookResponse> courseBookResponse = response.body();
                if (courseBookResponse == null) {
                    ToastUtils2.showShortToast("请求失败，请稍后再试");
                    return;
                }
                LogUtil.debug("bookCourse", courseBookResponse.toString());
                if (courseBookResponse.state == 200) {
                    if (ValidationUtils.isStringNotEmpty(courseBookResponse.msg)) {
                        ToastUtils2.showShortToast(courseBookResponse.msg);
                    }
                }
                //刷新列表
                refreshViewerList(0, true);
                CourseBookResponse data = courseBookResponse.data;
                if (data != null && data.route != null) {
                    UnifyJumpHandler.INS.jump(context, data.route, false);
                }
            }
        });
    }

    /**
     * 开始推流，发布
     */
    public void startPublishing() {
        // Clears the pause flag so the frame listener processes frames again, applies the portrait
        // encoder, re-registers the frame listener and switches to anchor. The microphone, preview
        // and cached audio settings are applied 200 ms later on the handler's thread. videoView
        // must already be set by enterRoom.
        previewPending = false;
        applyHighResEncoder();
        setVideoProcessListener();
        //切换成主播
        trtcCloud.switchRole(TRTCCloudDef.TRTCRoleAnchor);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                trtcCloud.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_MUSIC);
                trtcCloud.startLocalPreview(true, videoView);
                //设置声音视频相关
                setMusicVolume(musicVolume);
                setVoiceVolume(voiceCaptureVolume);
                setEarMonitor(earMonitorEnabled);
            }
        }, 200);
        videoView.setVisibility(View.VISIBLE);
        // The mode becomes CAMERA at once, before the delayed start runs, so mode-gated methods
        // treat the camera as active during that 200 ms window.
        roleState.mode = RoomType.CAMERA;
    }

    /**
     * Audio-only promotion: after 100 ms it starts the microphone and reapplies the volumes.
     * setEarMonitor(false) also overwrites the cached ear-monitor choice. No preview starts, and
     * the mode is not changed.
     */
    public void promoteToSpeaker() {
        trtcCloud.switchRole(TRTCCloudDef.TRTCRoleAnchor);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                trtcCloud.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_MUSIC);
                //设置声音视频相关
                setVoiceVolume(voiceCaptureVolume);
                setMusicVolume(musicVolume);
                setEarMonitor(false);
            }
        }, 100);
    }

    /**
     * 上麦发布，校验相机和录音权限
     */
    private void requestPublishPermissions() {
        // Publishes at once only when both camera and microphone are already granted. Otherwise it
        // asks for both through PermissionHelper.
        boolean cameraGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        boolean micGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        if (cameraGranted && micGranted) {
            startPublishing();
            return;
        }

        List<PermissionBean> permissions = new ArrayList<>();
        permissions.add(new PermissionBean("CAMERA", context.getString(R.string.course_permission_desc_camera), context.getString(R.string.course_open_camera_permission_tip)));
        permissions.add(new PermissionBean("MICROPHONE", context.getString(R.string.course_permission_desc_micro), context.getString(R.string.course_open_permmission_tip)));
        // Publishing runs only when the helper grants the permissions. A denial only shows a
        // toast.
        PermissionHelper.INSTANCE.request(context, permissions, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(@NonNull List<String> permissionList) {
                startPublishing();
            }

            @Override
            public void onDenied(@NonNull List<String> deniedPermissionList, @NonNull List<String> deniedAndNotAskPermissionList) {
                ToastUtils2.showShortToast(context, "未授权，上麦失败！");
            }
        });
    }

    /**
     * 切换预览状态为暂停
     */
    public void requestPreviewRestart() {
        // Sets the flag only. The preview restarts later through resumePreview or restorePreview.
        setPreviewPending();
    }

    /**
     * 麦克风互动，校验录音权限
     */
    public void requestMicInteract() {
        // Goes through PermissionHelper even when the permission is already granted. A grant
        // accepts the invitation; a denial shows a toast and refuses it on the server.
        List<PermissionBean> permissions = new ArrayList<>();
        permissions.add(new PermissionBean("MICROPHONE", context.getString(R.string.course_permission_desc_micro), context.getString(R.string.course_open_permmission_tip)));
        PermissionHelper.INSTANCE.request(context, permissions, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(@NonNull List<String> permissionList) {
                acceptMic();
            }

            @Override
            public void onDenied(@NonNull List<String> deniedPermissionList, @NonNull List<String> deniedAndNotAskPermissionList) {
                ToastUtils2.showShortToast(context, "未授权麦克风权限，互动失败！");
                refuseMic();
            }
        });
    }

    /**
     * Uses the song-room user info endpoint with the "course" scene, passing the room id and the
     * caller's session key.
     */
    public void fetchInteractiveStudent(String studentId, String sessionKey) {
        //获取学生信息
        Call<BaseResponse<User>> interactive = ApiClient.getInstance().getApiService().getSongRoomUserInfo(studentId, sessionKey, roomId + "", "course");
        interactive.enqueue(new Callback<BaseResponse<User>>() {
            @Override
            public void onFailure(Call<BaseResponse<User>> call, Throwable t) {
                LogUtil.error(logTag, t.toString());
            }

            @Override
            public void onResponse(Call<BaseResponse<User>> call, Response<BaseResponse<User>> response) {
                if (!ResponseChecker.check(response.body(), "getInterActiveStudentInfo")) {
                    return;
                }
                // 反馈给UI展示
                callback.showInteractiveStudentWindow(response.body().data);
            }
        });

    }

    /**
     * Same endpoint and parameters as fetchInteractiveStudent, but the result opens the user card
     * dialog.
     */
    public void fetchUserCard(String userId, String sessionKey) {
        //获取用户卡片信息
        Call<BaseResponse<User>> userCard = ApiClient.getInstance().getApiService().getSongRoomUserInfo(userId, sessionKey, roomId + "", "course");
        userCard.enqueue(new Callback<BaseResponse<User>>() {
            @Override
            public void onFailure(Call<BaseResponse<User>> call, Throwable t) {
                LogUtil.error(logTag, t.toString());
            }

            @Override
            public void onResponse(Call<BaseResponse<User>> call, Response<BaseResponse<User>> response) {
                if (!ResponseChecker.check(response.body(), "getUserCardInfo")) {
                    return;
                }
                callback.showUserCardDialog(response.body().data);
            }
        });
    }

    /**
     * Shows a progress dialog, calls KtvApi.follow off the main thread, then dismisses the dialog
     * before reading the result. A positive value counts as success and updates the UI follow
     * state.
     */
    public void followUser(int userId, int type) {
        final Dialog pd = AppUtil.showProgressDialog(context, MyApplication.getToString(R.string.loading));
        new AsyncTask<String, Void, Integer>() {

            @Override
            protected Integer doInBackground(String... strings) {
                Integer f = KtvApi.follow(userId + "", "course", type + "", roomId);
                return f;
            }

            @Override
            protected void onPostExecute(Integer f) {
                AppUtil.safeDismiss(pd);
                if (f > 0) {
                    ToastUtils2.showShortToast(context, "关注成功");
                    callback.followStatusChanged(userId, true);
                } else {
                    ToastUtils2.showShortToast(context, "关注失败");
                }
            }
        }.execute();
    }

    /**
     * Fetches gift metadata in the background. onPostExecute hands it to cacheGiftResources on the
     * main thread, which starts its own worker thread.
     */
    public void fetchGiftInfos() {
        //获取礼物信息
        new AsyncTask<String, Void, GiftInfos>() {
            @Override
            protected GiftInfos doInBackground(String... params) {
                GiftInfos giftInfos = KtvApi.getGiftInfos(roomId + "");
                return giftInfos;
            }

            @Override
            protected void onPostExecute(GiftInfos giftInfos) {
                cacheGiftResources(giftInfos);
            }
        }.execute();
    }

    /**
     * A null result is ignored. On a plain worker thread, each non-null gift has its icon cached
     * only when it is not already in the memory cache, and its svga animation preloaded when a URL
     * exists.
     */
    private void cacheGiftResources(final GiftInfos giftInfos) {
        if (giftInfos == null) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                super.run();
                if (ValidationUtils.isCollectionNotEmpty(giftInfos.gift_list)) {
                    for (int i = 0; i < giftInfos.gift_list.size(); i++) {
                        GiftInfos.GiftItem gift = giftInfos.gift_list.get(i);
                        if (gift != null) {
                            LogUtil.debug(logTag, "cacheGiftImage: " + i + "  " + gift.toString());
                            if (ValidationUtils.isStringNotEmpty(gift.icon)) {
                                if (LruCacheUtil.INSTANCE.getBitmapFromMemCache(gift.icon) == null) {
                                    cacheGiftIcon(gift.icon);
                                }
                            }
                            if (ValidationUtils.isStringNotEmpty(gift.svga_url)) {
                                LiveResourceUtil.preload(gift.svga_url);
                            }
                        }

                    }
                }
            }
        }.start();
    }

    /**
     * context must be a CourseHomeActivity, since it is cast directly. Loading is skipped while
     * that activity is finishing, destroyed or restricted. Icons are limited to 25 dp wide.
     */
    public void cacheGiftIcon(final String url) {
        LogUtil.debug(logTag, "addBitmapToCacheByGlide  " + url);
        if (((CourseHomeActivity) context).isFinishing()) {
            return;
        }
        if (((CourseHomeActivity) context).isDestroyed()) {
            return;
        }
        if (((CourseHomeActivity) context).isRestricted()) {
            return;
        }
        final int size = AppUtil.dp2px(25.0F);
        ImageLoader.loadAsBitmap(context, url, 0, null, new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                if (resource.isRecycled()) {
                    return;
                }
                // Wider bitmaps are scaled down evenly. For example, with size 75 px and a 150x100
                // icon, scale is 0.5 and 75x50 is cached under the URL. Narrower icons are cached
                // as loaded.
                if (resource.getWidth() > size) {
                    Matrix matrix = new Matrix();
                    //伸缩比例
                    float scale = size * 1.0f / resource.getWidth();
                    matrix.postScale(scale, scale);
                    Bitmap bm = Bitmap.createBitmap(resource, 0, 0, resource.getWidth(), resource.getHeight(), matrix, true);
                    LruCacheUtil.INSTANCE.addBitmapToMemCache(url, bm);
                } else {
                    LruCacheUtil.INSTANCE.addBitmapToMemCache(url, resource);
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
                LogUtil.log("onLoadCleared");
            }
        });
    }

    /**
     * 使用竖屏编码参数
     */
    public void applyHighResEncoder() {
        // buildEncoderParam already selects portrait, so this applies its values unchanged.
        TRTCCloudDef.TRTCVideoEncParam encParam = buildEncoderParam();
        encParam.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;
        trtcCloud.setVideoEncoderParam(encParam);
    }

    /**
     * Builds fresh parameters on each call from liveParam if present. For example, with no
     * liveParam the result is 15 fps, 800 kbps, 960x540 in portrait mode.
     */
    private TRTCCloudDef.TRTCVideoEncParam buildEncoderParam() {
        TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
        encParam.videoFps = liveParam == null ? 15 : liveParam.fps;
        encParam.videoBitrate = liveParam == null ? 800 : liveParam.videoBitRate;
        encParam.videoResolution = liveParam == null ? TRTCCloudDef.TRTC_VIDEO_RESOLUTION_960_540 : liveParam.videoResolution;
        encParam.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;
        return encParam;
    }

    /**
     * Affects only encoder parameters built after this call, by the encoder-apply methods or
     * startScreenShare.
     */
    public void setLiveParam(CourseJoinResponse.LiveParam liveParam) {
        this.liveParam = liveParam;
    }
}
