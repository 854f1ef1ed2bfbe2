/*
 * Runs one karaoke room screen: it joins the room on the shared TRTC cloud, plays songs through
 * that SDK's audio-effect manager, plays course videos in a VOD player and passes camera frames to
 * a beauty renderer, sending each result back to the FollowListener view. Most server calls go
 * through KtvApi inside AsyncTasks, whose onPostExecute toasts the outcome and calls the view;
 * gifts, courses and error uploads use ApiClient's Retrofit and Rx services instead. Going on mic
 * checks permissions, switches the TRTC role to anchor and, after a short Handler delay, starts
 * local audio or the preview; going off mic switches back to audience, stops local audio and
 * reports the stop. The song flags and positions are shared between the music observer and the
 * switch, pause and resume methods, and the course fields between the VOD listener and the sync
 * methods. enterTrtcRoom must run before any camera, renderer or course call, because it sets the
 * video views and creates the renderer they use.
 */
package app.ktv;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.collections.RingBuffer;
import json.JsonUtil;
import app.course.ResponseChecker;
import target.BitmapLoadTarget;
import transition.ImageTransition;
import app.util2.ImageLoader;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.SendGiftRes;
import cn.galvivo.modules.live_trtc.bean.GiftInfos;
import cn.galvivo.modules.live_trtc.bean.TrtcErrorMsgRequestParam;
import cn.galvivo.modules.live_trtc.ui.dialog.LiveConsumeRemindDialog;
import cn.galvivo.modules.live_trtc.util.LiveResourceUtil;
import cn.galvivo.modules.main.ui.activity.DiamondGoodsActivity;
import cn.galvivo.modules.song_room.model.bean.ConnectBG;
import cn.galvivo.modules.song_room.model.bean.KtvCommonResponse;
import cn.galvivo.modules.song_room.model.bean.KtvConnectMicBean;
import cn.galvivo.modules.song_room.model.bean.KtvCourseBean;
import cn.galvivo.modules.song_room.model.bean.KtvJoinRoomBean;
import cn.galvivo.modules.song_room.model.bean.KtvMicInOrderInfo;
import cn.galvivo.modules.song_room.model.bean.KtvSettopInOrder;
import cn.galvivo.modules.song_room.model.bean.KtvSongListInfo;
import cn.galvivo.modules.song_room.model.bean.KtvStopLocal;
import cn.galvivo.modules.song_room.model.bean.KtvUserSearchList;
import cn.galvivo.modules.song_room.model.bean.KtvViewerListInfo;
import cn.galvivo.modules.song_room.model.bean.User;
import cn.galvivo.modules.song_room.ui.activity.KtvHomeActivity;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.permission.PermissionHelper;
import cn.galvivo.permission.bean.PermissionBean;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.LruCacheUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.RxSchedulers;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.ActivityUtils;
import cn.galvivo.util.AppInfoUtil;

import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveBase;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import api.ApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import live.ktv.listener.FollowListener;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class KtvHomePresenter {

    /**
     * Log tag passed to LogUtil and Log in every log call below.
     */
    public String tag = "KtvHomePresenter";
    public final int musicId;

    public Context context;

    /**
     * Set by enterTrtcRoom. It shows the local camera preview, the host's remote video, any remote
     * sub-stream, other remote users' video and the course VOD player, so those uses all share one
     * view.
     */
    public TXCloudVideoView localView;
    /**
     * Set by enterTrtcRoom and may be null; the guest's video is routed here only when the view
     * exists, and the renderer is pointed here by the mic-only and camera-and-mic requests.
     */
    public TXCloudVideoView remoteView;
    /**
     * Created lazily by initVodPlayer and set back to null by stopCoursePlayer, so pauseCourse,
     * resumeCourse and seekCourse rely on a course having been started first.
     */
    public TXVodPlayer coursePlayer;
    /**
     * Created in enterTrtcRoom and null until then; the video-process callback checks for null,
     * but the request and leave methods call it directly.
     */
    public KtvBeautyHandler renderer;
    /**
     * The process-wide shared TRTC instance, taken in the constructor; destroySharedTrtc releases
     * it for everyone who took it.
     */
    public TRTCCloud trtcCloud;
    /**
     * True from construction until destroySharedTrtc; enterTrtcRoom returns early once it is
     * false, so the destroyed instance is not used to enter a room again.
     */
    public boolean trtcActive;

    /**
     * Taken from trtcCloud in the constructor; every music call below uses music id 0, so only one
     * song plays at a time.
     */
    public TXAudioEffectManager audioEffectManager;
    /**
     * Reused for every song start; only its path changes, and its publish flag is set once in the
     * constructor so the music is sent to the room along with the voice.
     */
    public TXAudioEffectManager.AudioMusicParam musicParam;
    /**
     * Local file paths of the two versions of the current song; chooseSong replaces them only when
     * both are non-empty, and the switch methods pick between them with accompanying.
     */
    public String accompanimentPath;
    public String originalPath;

    public FollowListener view;
    /**
     * Passed to the view's preOrderedSongInit when a pending song finally plays.
     */
    public String preOrderedSong;
    public KtvSongListInfo.KtvSongItemInfo currentSong;
    /**
     * The user id whose video goes to remoteView; when it is set, onUserAudioAvailable mutes every
     * other remote user's audio.
     */
    public String guestUserId;
    /**
     * True when the guest user id equals the current user; while true, frames from the host are
     * buffered in frameBuffer.
     */
    public boolean isSelfHost;
    /**
     * The host's user id; the host's video goes to localView, and the host's audio frames feed
     * frameBuffer.
     */
    public String hostIdCache;
    /**
     * Chooses which file the song plays from: accompanimentPath when true, originalPath when
     * false.
     */
    public boolean accompanying;
    /**
     * Set by handleCourseEnd and cleared by startCoursePlayback; together with pendingCourseUrl it
     * makes resumeCourse restart a finished video instead of resuming a stopped player.
     */
    public boolean coursePlayed = false;
    /**
     * In seconds, recomputed from every VOD progress event as milliseconds divided by 1000, e.g.
     * 12 345 ms gives 12.345.
     */
    public float coursePosition;
    /**
     * URL of the latest course started, kept so a finished course can be played again from the
     * start.
     */
    public String pendingCourseUrl;
    public boolean courseActive;//该条课程是否已经开始过 非加载过
    public boolean coursePaused;//课程暂停
    /**
     * Progress in milliseconds seen at the previous VOD progress event; an unchanged value near
     * the end of the video counts as completion.
     */
    public int lastPlayPosition;//最后播放位置记录

    /**
     * Starting levels; the setters below overwrite them, and applyAudioSettings and
     * startCameraWithSettings re-apply them each time local audio starts.
     */
    public int courseVolume = 50;
    public float pitch = 0;
    public int micVolume = 100;
    public int defaultMicVolume = 100;
    /**
     * Applied to all music through setAllMusicVolume, and re-applied after each song restart.
     */
    public int musicVolume = 30;//bgm
    /**
     * Applied when a song starts in playMusicPath, and by setReverbType only while music plays.
     */
    public TXAudioEffectManager.TXVoiceReverbType reverbType = TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_0;

    /**
     * Id of the course now loaded; syncCourseProgress restarts playback when an incoming course id
     * differs from it.
     */
    public String mCurrentCourseId;
    public boolean pendingSongChoice;//已选中一首歌 但还没有load完毕
    /**
     * Copy of accompanying taken when the song is paused, so resumeMusic can tell whether the
     * version was switched while paused.
     */
    public boolean savedAccompanying;
    public boolean accompanimentPaused;
    /**
     * Last ear-monitor state, re-applied each time local audio is started with settings.
     */
    public boolean earMonitor;

    // 本地摄像头已开启
    public boolean cameraPending;
    // 本地预览待恢复
    public boolean cameraPending2;

    /**
     * Runs on the main looper; it delays the start of local audio or preview until after a role
     * switch, and delays the seek of a newly started course.
     */
    public Handler handler;
    /**
     * Set by the music observer when a song starts without error and cleared on completion or
     * stop; the version switches and setReverbType act only while it is true.
     */
    public boolean bgmPlaying;
    /**
     * Set by pauseAccompaniment and cleared by resumeMusic and playMusicPath; while set, the
     * version switches change only the flag and leave the paused song alone.
     */
    public boolean bgmPaused;
    /**
     * Once set, startCoursePlayback returns at once, so a late sync cannot start a video in a room
     * that is being left or was dismissed.
     */
    public boolean closing;//标记是否需求关闭房间
    /**
     * Both values are in milliseconds and come from the music observer's progress callback;
     * completion resets them to 0 and stopPublish resets the position.
     */
    public long bgmDuration;
    public long bgmPosition;
    public int roomId;
    /**
     * Created on the first buffered frame and never cleared here; it only gets frames while the
     * current user is the guest and the frame comes from the host.
     */
    public RingBuffer<TRTCCloudDef.TRTCAudioFrame> frameBuffer;

    public static String TAB_ALL = "all";
    public static String TAB_TODAY = "today";


    /**
     * Scans the activity stack and returns true as soon as any KtvHomeActivity is found; with no
     * activities it returns false.
     */
    public static boolean isKtvHomeOpen() {
        List<Activity> activityList = ActivityUtils.getActivityList();
        for (Activity activity : activityList) {
            if (activity instanceof KtvHomeActivity) {
                return true;
            }
        }
        return false;
    }

    /**
     * The school course list's type filter (the course sheet's switch): only the courses of the
     * followed teachers, or all of them.
     */
    public static final String COURSE_FILTER_ON = "follow";
    public static final String COURSE_FILTER_OFF = "all";

    /**
     * Sets up the shared TRTC cloud before any room is entered: listeners first, so no callback is
     * missed, then capture, ear and sensor defaults and volume reports every 600 ms. The
     * audio-effect manager and music parameters are prepared last, and the video process listener
     * is attached at the end.
     */
    public KtvHomePresenter(Context context, FollowListener view, int roomId) {
        musicId = 0;
        this.context = context;
        this.view = view;
        this.roomId = roomId;
        trtcCloud = TRTCCloud.sharedInstance(context);
        trtcActive = true;
        trtcCloud.setListener(cloudListener);
        trtcCloud.setAudioFrameListener(audioFrameListener);
        // Camera frames come from the SDK's own capture, and the ear monitor stays off until
        // setEarMonitor turns it on.
        trtcCloud.enableCustomVideoCapture(false);
        trtcCloud.enableAudioEarMonitoring(false);
        trtcCloud.enableAudioVolumeEvaluation(600);
        trtcCloud.setGSensorMode(TRTCCloudDef.TRTC_GSENSOR_MODE_DISABLE);
        // Mode 1 goes to the SDK's experimental setCustomRenderMode call, built by setRenderMode.
        setRenderMode(1);
        // Main-looper handler, so the delayed role-dependent starts and course seeks run on the UI
        // thread.
        handler = new Handler(context.getMainLooper());
        audioEffectManager = trtcCloud.getAudioEffectManager();
        // Music id 0 matches the id that every other music call uses; the empty path is replaced
        // before each start.
        musicParam = new TXAudioEffectManager.AudioMusicParam(0, "");
        musicParam.publish = true;
        setupVideoProcess();
    }

    /**
     * Run 100 ms after switchToAudience takes the anchor role; it starts music-quality audio, then
     * pushes the stored mic, music, pitch and ear-monitor values so they survive the restart.
     */
    private void applyAudioSettings() {
        trtcCloud.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_MUSIC);
        setMicVolume(micVolume);
        setMusicVolume(musicVolume);
        setMusicPitch(pitch);
        setEarMonitor(earMonitor);
    }

    /**
     * Run 200 ms after startCamera takes the anchor role; the preview goes into localView,
     * followed by the same stored audio levels as applyAudioSettings.
     */
    private void startCameraWithSettings(boolean frontCamera) {
        trtcCloud.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_MUSIC);
        trtcCloud.startLocalPreview(frontCamera, localView);
        setMusicVolume(musicVolume);
        setMicVolume(micVolume);
        setMusicPitch(pitch);
        setEarMonitor(earMonitor);
    }

    /**
     * The resume path used by switchToAudienceDelayed: it restores only the default mic volume,
     * not the user's stored levels or ear monitor.
     */
    private void startAudioOnly() {
        trtcCloud.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_MUSIC);
        setMicVolume(defaultMicVolume);
    }

    /**
     * Stops and discards the VOD player, clearing the last image, and resets the course flags;
     * with no player it still hides the black background and clears the course id.
     */
    public void stopCoursePlayer() {
        if (coursePlayer != null) {
            coursePlayer.stopPlay(true);
            // The listener is removed before the reference is dropped, so no late event reaches
            // handleCourseEnd with a null player.
            coursePlayer.setPlayListener(null);
            coursePlayer = null;
        }
        view.showCourseBlackBg(false);
        courseActive = false;
        mCurrentCourseId = null;
    }

    public boolean isSpeaking() {
        return bgmPaused;
    }

    public boolean isCourseActive() {
        return coursePaused;
    }

    public boolean isCourseStarted() {
        return courseActive;
    }

    public boolean isMusicPlaying() {
        return bgmPlaying;
    }

    /**
     * Serializes the course and sends it through syncCourseProgress, so a local choice and a
     * server sync take the same path.
     */
    public void playCourse(KtvCourseBean.CourseInfo courseInfo) {
        syncCourseProgress(JsonUtil.toJson(courseInfo));
    }

    /**
     * Re-joins the room with the password on a background thread and gives the join result to the
     * view; the view gets null if the call returns null.
     */
    public void refreshRoomInfo(final String roomPwd) {
        new AsyncTask<String, String, KtvJoinRoomBean>() {
            @Override
            public KtvJoinRoomBean doInBackground(String... strings) {
                LogUtil.d(tag, "doInBackground11: ");
                return KtvApi.joinRoom(roomId, roomPwd);
            }

            @Override
            public void onPostExecute(KtvJoinRoomBean s) {
                view.refreshMainUi(s);
            }
        }.execute();
    }

    /**
     * Sends the gift through Retrofit; ids and count go as strings, with 1 as the last argument.
     * Network failures are only logged.
     */
    public void sendGift(int giftId, int giftCount) {
        ApiClient
                .getInstance()
                .getApiService()
                .sendGift(roomId + "", giftId + "", giftCount + "", 1)
                .enqueue(new Callback<BaseResponse<SendGiftRes>>() {
                    @Override
                    public void onFailure(Call<BaseResponse<SendGiftRes>> apiCall, Throwable t) {
                        t.printStackTrace();
                        LogUtil.d(tag, "sendGift fail :" + t.getMessage());
                    }

                    @Override
                    public void onResponse(Call<BaseResponse<SendGiftRes>> apiCall, Response<BaseResponse<SendGiftRes>> apiResponse) {
                        // A response without a body is ignored; from here the body's state picks
                        // the branch.
                        if (apiResponse.body() != null) {
                            BaseResponse<SendGiftRes> body = apiResponse.body();
                            LogUtil.d(tag, "sendGift onResponse: " + body.state);
                            // On state 200 the server message is toasted when present, and a
                            // remind dialog is shown when the response carries one.
                            if (body.state == 200) {
                                if (ValidationUtils.isStringNotEmpty(body.msg)) {
                                    ToastUtils2.showShortToast(body.msg);
                                }
                                if (body.data.dialog != null) {
                                    new LiveConsumeRemindDialog(context).showDialog(body.data.dialog);
                                    "interrupt".equals(body.data.dialog.type);
                                }
                            } else if (body.state == 401001) {
                                showCloseDialog();
                            } else if (body.state != 401005) {
                                SendGiftRes res = body.data;
                                // The double negation means: toast only when data is non-null and
                                // error_msg is non-empty.
                                if (!(res == null || !ValidationUtils.isStringNotEmpty(res.error_msg))) {
                                    ToastUtils2.showShortToast(context, res.error_msg);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * dialogShown stops a second copy of the dialog from stacking while one is up; it is reset
     * only when the dialog is dismissed.
     */
    public final void showCloseDialog() {
        if (dialogShown) {
            return;
        }
        CommonDialog dialog = new CommonDialog(context);
        dialog.setTitleText(MyApplication.getToString(2131886436));
        dialog.setMessageText(MyApplication.getToString(2131888527));
        dialog.setCancelText(MyApplication.getToString(2131886412));
        dialog.setConfirmText(MyApplication.getToString(2131886566));
        // Not cancelable, so the user must choose one of the two buttons, and either one dismisses
        // it and resets the flag.
        dialog.setCancelable(false);
        dialog.setListener(new CommonDialog.ActionListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                // Confirm opens the diamond goods screen with the "live_diamond" source tag.
                DiamondGoodsActivity.showActivity(context, "live_diamond");
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialogShown = false;
            }
        });
        dialog.show();
        // The flag is set only after show() returns; a call made before that could still pass the
        // guard.
        dialogShown = true;
    }

    /**
     * Posts a mic or course record (operation, seat, type, course id) to the server on a
     * background thread; the result is only logged.
     */
    public void submitCourseRecord(int operation, int seat, int type, final String courseId) {
        new AsyncTask<String, String, Boolean>() {
            @Override
            public Boolean doInBackground(String... strings) {
                boolean b = KtvApi.uploadMicSelect("" + roomId, operation, seat, type, courseId);
                return b;
            }

            @Override
            public void onPostExecute(Boolean s) {
                LogUtil.d(tag, "" + s);
            }
        }.execute();
    }

    /**
     * For the current user, recognition stops local audio and mutes all remote audio, and its end
     * restarts local audio at music quality and unmutes; for others only the remote mute is
     * toggled.
     */
    public void handleSpeechRecog(boolean isSelf, boolean recognition) {
        LogUtil.d(tag, "onSpeechRecogStatusChanged: " + recognition);
        if (isSelf) {
            if (recognition) {
                trtcCloud.stopLocalAudio();
                trtcCloud.muteAllRemoteAudio(true);
            } else {
                trtcCloud.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_MUSIC);
                trtcCloud.muteAllRemoteAudio(false);
            }
        } else {
            if (recognition) {
                trtcCloud.muteAllRemoteAudio(true);
            } else {
                trtcCloud.muteAllRemoteAudio(false);
            }
        }
    }

    //上传TRTC sdk 接口异常信息
    public final void uploadTrtcErrorMsg(int errorCode, String errorMsg, Bundle extraInfo) {
        // Builds the report from the SDK callback: extraInfo is flattened with Bundle.toString
        // into the data map, and room id, app version, SDK version and code are added as strings.
        TrtcErrorMsgRequestParam tre = new TrtcErrorMsgRequestParam();
        Map<String, String> data = new HashMap<>();
        // A null Bundle becomes an empty string, so the map never holds null.
        data.put("extraInfo", extraInfo == null ? "" : extraInfo.toString());
        tre.setData(data);
        tre.setRoom_id(roomId + "");
        tre.setVersion(AppInfoUtil.getVersionName() + "");
        tre.setSdk_version(TXLiveBase.getSDKVersionStr() + "");
        tre.setError_code(errorCode + "");
        tre.setMsg(errorMsg + "");
        LogUtil.d(tag, "uploadTrtcErrorMsg,param=$param");
        // Sent on an IO thread with results on the main thread; the reply is only logged and
        // errors go to LogUtil.e.
        ApiClient.getInstance()
                .getOrCreateApiService()
                .uploadTrtcError(tre)
                .compose(RxSchedulers.INSTANCE.ioToMainTransformer())
                .subscribe(new Observer<BaseResponse<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<String> lstActivityBaseResponse) {
                        LogUtil.d(tag, "onNext: " + lstActivityBaseResponse);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.e(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Points the renderer at localView and then asks for the mic permission only.
     */
    public void requestCamera(boolean isResume) {
        renderer.setVideoView(localView);
        requestMic(isResume);
    }

    /**
     * Points the renderer at remoteView and asks for the mic permission only.
     */
    public void requestMicWithPermission(boolean isResume) {
        renderer.setVideoView(remoteView);
        requestMic(isResume);
    }

    /**
     * Points the renderer at remoteView and asks for camera and mic together.
     */
    public void requestCameraAndMic() {
        renderer.setVideoView(remoteView);
        requestCameraAndMicPerm();
    }

    /**
     * When the camera was on, the renderer is destroyed and remoteView hidden; the role then goes
     * back to audience, and local audio is stopped and reported with the type "upper".
     */
    public void leaveMic() {
        if (cameraPending) {
            renderer.destroy();
            remoteView.setVisibility(View.GONE);
        }
        cameraPending = false;
        trtcCloud.switchRole(TRTCCloudDef.TRTCRoleAudience);
        stopLocalReport("upper");
    }

    public void playBGM() {
        resumeMusic();
    }

    /**
     * Pauses the song and records the current version in savedAccompanying, so resumeMusic can
     * tell whether it has to reload the other file.
     */
    public void pauseAccompaniment() {
        audioEffectManager.pausePlayMusic(0);
        bgmPaused = true;
        savedAccompanying = accompanying;
    }

    /**
     * Sets the pause flag before pausing, so progress events during the pause stop updating the
     * shown time; coursePlayer must already exist.
     */
    public void pauseCourse() {
        coursePaused = true;
        coursePlayer.pause();
    }

    public void markCameraPending() {
        setCameraPending();
    }

    /**
     * On result 200 the pin is toasted as done and the mic queue is refetched with flag 0; a null
     * result would fail the unboxing.
     */
    public void setTop(final int hashCode) {
        new AsyncTask<String, Void, Integer>() {
            @Override
            public Integer doInBackground(String... strings) {
                return KtvApi.paySettopInOrder(roomId, hashCode);
            }

            @Override
            public void onPostExecute(Integer result) {
                if (result == 200) {
                    ToastUtils2.showShortToast(context, "置顶成功");
                    fetchMicOrder(0);
                }
            }
        }.execute();
    }

    /**
     * Restarts the current song from the start in whichever version the accompanying flag selects.
     */
    public void reloadSong() {
        String path;
        if (accompanying) {
            path = accompanimentPath;
        } else {
            path = originalPath;
        }
        playMusicPath(path);
    }

    /**
     * The observer is registered before starting so onStart and progress reach this presenter;
     * volume and reverb are set again for the new track, and the pause flag is cleared.
     */
    public final void playMusicPath(String path) {
        musicParam.path = path;
        audioEffectManager.setMusicObserver(0, musicObserver);
        audioEffectManager.startPlayMusic(musicParam);
        audioEffectManager.setAllMusicVolume(musicVolume);
        audioEffectManager.setVoiceReverbType(reverbType);
        bgmPaused = false;
    }

    /**
     * Asks the server to join the given song as chorus; the returned message is toasted, or a
     * fixed failure text when it is empty.
     */
    public void requestChorus(int hashCode, final String songId) {
        new AsyncTask<String, Void, String>() {
            @Override
            public String doInBackground(String... strings) {
                return KtvApi.applyChorus(roomId, hashCode, songId);
            }

            @Override
            public void onPostExecute(String s) {
                if (ValidationUtils.isStringNotEmpty(s)) {
                    ToastUtils2.showShortToast(s);
                } else {
                    ToastUtils2.showShortToast("抢麦失败");
                }
            }
        }.execute();
    }

    /**
     * Stores the course's id, position, volume and pause state on the server; the reply is
     * ignored.
     */
    public void saveCourseSetting(final KtvCourseBean.CourseInfo courseInfo) {
        new AsyncTask<String, String, String>() {
            @Override
            public String doInBackground(String... strings) {
                return KtvApi.syncCourseProgress(roomId, courseInfo.id, courseInfo.seek_to, courseInfo.volume, courseInfo.pause);
            }

            @Override
            public void onPostExecute(String integer) {

            }
        }.execute();

    }

    /**
     * Preloads gift assets on a plain background thread: each icon missing from the memory cache
     * is loaded, and each SVGA animation URL is cached; null categories, empty lists and null
     * items are skipped.
     */
    public final void cacheGiftImages(final GiftInfos giftCategory) {
        if (giftCategory == null) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                super.run();
                if (ValidationUtils.isCollectionNotEmpty(giftCategory.gift_list)) {
                    for (int k = 0; k < giftCategory.gift_list.size(); k++) {
                        GiftInfos.GiftItem gift = giftCategory.gift_list.get(k);
                        if (gift != null) {
                            LogUtil.d(tag, "cacheGiftImage: " + k + "  " + gift.toString());
                            // Only icons not already in LruCacheUtil are loaded again, so repeated
                            // gift-list fetches do not reload cached icons.
                            if (ValidationUtils.isStringNotEmpty(gift.icon) &&
                                    LruCacheUtil.INSTANCE.getBitmapFromMemCache(gift.icon) == null) {
                                addBitmapToCache(gift.icon);
                            }
                            if (ValidationUtils.isStringNotEmpty(gift.svga_url)) {
                                LiveResourceUtil.cacheSvga(gift.svga_url);
                            }
                        }
                    }
                }
            }
        }.start();
    }


    /**
     * Assumes context is a KtvHomeActivity; the cast fails for any other context, and a finishing,
     * destroyed or restricted activity skips the load.
     */
    public void addBitmapToCache(final String url) {
        LogUtil.d(tag, "addBitmapToCacheByGlide  " + url);
        KtvHomeActivity activity = (KtvHomeActivity) context;
        if (activity.isFinishing() || activity.isDestroyed() || activity.isRestricted()) {
            return;
        }

        // Target width of 25 dp in pixels; icons wider than this are scaled down before caching.
        final int iconSize = AppUtil.dp2px(25);
        ImageLoader.loadBitmapWithOptions(context, url, 0, null, new BitmapLoadTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable ImageTransition<? super Bitmap> b) {
                if (bitmap.isRecycled()) {
                    return;
                }
                // Scales by width and keeps the aspect ratio: a 150 × 120 icon with a 75 px target
                // gets factor 0.5 and is cached as 75 × 60; icons no wider than the target are
                // cached as they are.
                if (bitmap.getWidth() > iconSize) {
                    float scaleWidth = (iconSize * 1.0f) / bitmap.getWidth();
                    Matrix matrix = new Matrix();
                    matrix.postScale(scaleWidth, scaleWidth);
                    Bitmap dstBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                    LruCacheUtil.INSTANCE.addBitmapToMemCache(url, dstBmp);
                } else {
                    LruCacheUtil.INSTANCE.addBitmapToMemCache(url, bitmap);
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
                LogUtil.d("onLoadCleared");
            }
        });

    }


    /**
     * Publishes a chorus for the given position; the message is toasted, or a fixed failure text
     * when it is empty.
     */
    public void publishSeat(final int position) {
        new AsyncTask<String, Void, String>() {
            @Override
            public String doInBackground(String... strings) {
                return KtvApi.publishChorus(roomId, position);
            }

            @Override
            public void onPostExecute(String s) {
                if (ValidationUtils.isStringNotEmpty(s)) {
                    ToastUtils2.showShortToast(s);
                } else {
                    ToastUtils2.showShortToast("发布异常");
                }
            }
        }.execute();
    }

    /**
     * Asks for the microphone only. Denial toasts and sends a disconnect for the current user with
     * no reconnect; a grant takes the role and starts audio.
     */
    public final void requestMic(final boolean isResume) {
        ArrayList<PermissionBean> permissions = new ArrayList<>();
        permissions.add(new PermissionBean("MICROPHONE", context.getString(R.string.record_audio), context.getString(R.string.mic_permission)));
        PermissionHelper.INSTANCE.request(context, permissions, new PermissionHelper.PermissionCallback() {
            @Override
            public void onDenied(@NonNull List<String> notGrantedForeverList, @NonNull List<String> notGrantedList) {
                ToastUtils2.showShortToast(context, "未授权，上麦失败！");
                disconnectMic(ServerHandler.getCurrentUserId(), false);
            }

            @Override
            public void onGranted(@NonNull List<String> grantedList) {
                // The resume path starts audio with the default mic volume; a fresh connect
                // restores the stored levels and also loads the current user's connect background.
                if (isResume) {
                    switchToAudienceDelayed();
                } else {
                    switchToAudience();
                    updateConnectBg("" + ServerHandler.getCurrentUserId());
                }
            }
        });
    }

    /**
     * Sends the seat's lock state and user to the server and toasts the result, or a fixed failure
     * text.
     */
    public void setSeatState(final int seat, final int locked, final int userId) {
        new AsyncTask<String, Void, String>() {
            @Override
            public String doInBackground(String... strings) {
                return KtvApi.publishSolo(roomId, seat, locked, userId);
            }

            @Override
            public void onPostExecute(String result) {
                if (ValidationUtils.isStringNotEmpty(result)) {
                    ToastUtils2.showShortToast(result);
                } else {
                    ToastUtils2.showShortToast("发布异常");
                }
            }
        }.execute();
    }

    /**
     * Saves the new song and paths only when the paths are non-empty; otherwise the previous
     * currentSong is reused, and if there is none the user is told to retry.
     */
    public void chooseSong(KtvSongListInfo.KtvSongItemInfo song, String accompanimentPath,
                           String originalPath, String preOrderedSong, final String songId, boolean playImmediate) {
        if (ValidationUtils.isStringNotEmpty(accompanimentPath) && ValidationUtils.isStringNotEmpty(originalPath)
                && ValidationUtils.isStringNotEmpty(accompanimentPath)) {
            this.accompanimentPath = accompanimentPath;
            this.originalPath = originalPath;
            this.preOrderedSong = preOrderedSong;
            this.currentSong = song;
        }

        if (currentSong == null) {
            Toast.makeText(context, "点歌失败,请重试", Toast.LENGTH_SHORT).show();
            return;
        }

        new AsyncTask<String, Void, String>() {
            @Override
            public String doInBackground(String... strings) {
                // Reads currentSong when the background task runs, so a later call that replaces
                // it before then changes the song that is sent.
                return KtvApi.chooseSong(roomId, currentSong.song_id, songId);
            }

            @Override
            public void onPostExecute(String result) {
                // The reply must be non-empty and contain "成功" (success); anything else is toasted
                // as a song-request error and logged.
                if (ValidationUtils.isStringEmpty(result) || !result.contains("成功")) {
                    ToastUtils2.showShortToast(context, "点歌异常");
                    LogUtil.d(tag, "chooseSong: " + result);
                    return;
                }

                ToastUtils2.showShortToast(context, result);
                // With playImmediate and a null songId the song starts at once in the current
                // version; without playImmediate it waits for playPendingSong.
                if (playImmediate) {
                    if (songId == null) {
                        playMusicPath(accompanying ? KtvHomePresenter.this.accompanimentPath : KtvHomePresenter.this.originalPath);
                    }
                } else {
                    pendingSongChoice = true;
                }
            }
        }.execute();


    }

    /**
     * Re-requests the stored song with its stored paths and plays it as soon as the server
     * accepts.
     */
    public void chooseCurrentSong() {
        chooseSong(currentSong, accompanimentPath, originalPath, preOrderedSong, null, true);
    }

    /**
     * Plays the waiting song only if the song that arrives has the same song_id as currentSong;
     * either way the pending flag is cleared, so a mismatch needs a new request.
     */
    public void playPendingSong(KtvSongListInfo.KtvSongItemInfo song) {
        if (!pendingSongChoice) {
            return;
        }
        if (currentSong != null && song != null && currentSong.song_id == song.song_id) {
            view.preOrderedSongInit(preOrderedSong);
            playMusicPath(accompanying ? accompanimentPath : originalPath);
            pendingSongChoice = false;
            return;
        }
        ToastUtils2.showShortToast("歌曲信息不匹配，请重新点歌");
        pendingSongChoice = false;
    }

    /**
     * Resumes the paused song; if the version was switched while paused, the other file is started
     * and sought to the last reported position.
     */
    public void resumeMusic() {
        bgmPaused = false;
        audioEffectManager.resumePlayMusic(0);
        if (savedAccompanying != accompanying) {
            // Captured before stopping, so the new file starts where the old one was, e.g. at 63
            // 000 ms.
            int bgmPosition = (int) this.bgmPosition;
            audioEffectManager.stopPlayMusic(0);
            if (accompanying) {
                musicParam.path = accompanimentPath;
            } else {
                musicParam.path = originalPath;
            }
            audioEffectManager.startPlayMusic(musicParam);
            audioEffectManager.setAllMusicVolume(musicVolume);
            audioEffectManager.setMusicPitch(0, pitch);
            audioEffectManager.seekMusicToPosInMS(0, bgmPosition);
        }
    }

    /**
     * Sends the mic open state to the server and toasts its message; on state 200 the view gets
     * the inverse, e.g. openState 1 refreshes with 0.
     */
    public void toggleMic(final int openState) {
        new AsyncTask<String, String, KtvCommonResponse>() {
            @Override
            public KtvCommonResponse doInBackground(String... strings) {
                return KtvApi.closeMic(roomId + "", openState);
            }

            @Override
            public void onPostExecute(final KtvCommonResponse some) {
                if (some == null) {
                    return;
                }

                if (ValidationUtils.isStringNotEmpty(some.msg)) {
                    ToastUtils2.showShortToast(some.msg);
                } else {
                    ToastUtils2.showShortToast("请求异常");
                }
                if (some.state == 200) {
                    view.refreshCloseMicStatus(1 - openState);
                }
            }
        }.execute();
    }

    /**
     * A finished course with a known URL is played again from the start; otherwise the existing
     * player is resumed, which needs coursePlayer to be non-null.
     */
    public void resumeCourse() {
        if (!coursePlayed || !ValidationUtils.isStringNotEmpty(pendingCourseUrl)) {
            coursePlayer.resume();
        } else {
            startCoursePlayback(pendingCourseUrl);
        }
        coursePaused = false;
    }

    /**
     * Asks the server for connect-mic data and hands the result, possibly null, to the view.
     */
    public void fetchConnectMic() {
        new AsyncTask<String, Void, KtvConnectMicBean>() {
            @Override
            public KtvConnectMicBean doInBackground(String... strings) {
                return KtvApi.connectMic(roomId);
            }

            @Override
            public void onPostExecute(final KtvConnectMicBean some) {
                view.connectMicResult(some);
            }
        }.execute();
    }

    /**
     * Restarts the preview only when the camera is on and a restore is waiting, using the saved
     * front or back choice (front by default).
     */
    public void restoreCameraPreview() {
        if (cameraPending && cameraPending2) {
            cameraPending2 = false;
            boolean frontCamera = MyPreference.INSTANCE.getAttributeBoolean("ktv_camera_direction", true);
            trtcCloud.startLocalPreview(frontCamera, localView);
        }
    }

    /**
     * When both permissions are already granted, the camera starts at once with no prompt;
     * otherwise both are requested together.
     */
    public final void requestCameraAndMicPerm() {
        if (ContextCompat.checkSelfPermission(context, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED) {
            startCamera();
            return;
        }
        ArrayList<PermissionBean> permissions = new ArrayList<>();
        permissions.add(new PermissionBean("CAMERA", context.getString(R.string.camera), context.getString(R.string.camera_permission)));
        permissions.add(new PermissionBean("MICROPHONE", context.getString(R.string.record_audio), context.getString(R.string.mic_permission)));
        PermissionHelper.INSTANCE.request(context, permissions, new PermissionHelper.PermissionCallback() {
            @Override
            public void onDenied(@NonNull List<String> notGrantedForeverList, @NonNull List<String> notGrantedList) {
                ToastUtils2.showShortToast(context, "未授权，上麦失败！");
                disconnectMic(ServerHandler.getCurrentUserId(), false);
            }

            @Override
            public void onGranted(@NonNull List<String> grantedList) {
                accompanimentPaused = true;
                startCamera();
            }
        });
    }

    /**
     * The position is returned with the search result, so the view can place it in the right list
     * or page.
     */
    public void searchUser(final String key, final int position) {
        new AsyncTask<String, String, KtvUserSearchList>() {

            @Override
            public KtvUserSearchList doInBackground(String... strings) {
                return KtvApi.searchUser(key, roomId, position);
            }

            @Override
            public void onPostExecute(final KtvUserSearchList result) {
                view.onSearchResult(result, position);
            }
        }.execute();
    }

    /**
     * Points the renderer back at localView and asks for camera and mic again.
     */
    public void requestCameraRetry() {
        renderer.setVideoView(localView);
        requestCameraAndMicPerm();
    }

    /**
     * Takes the anchor role and, 100 ms later, starts local audio with the stored levels.
     */
    public void switchToAudience() {
        trtcCloud.switchRole(TRTCCloudDef.TRTCRoleAnchor);
        handler.postDelayed(() -> this.applyAudioSettings(), 100);
    }

    /**
     * Tells the server the room's new course; on success it dismisses the dialog, records the
     * choice, resets the local position and pause flag, informs the view and saves the settings.
     */
    public void chooseSchoolCourse(final Dialog dialog, final int hashCode, final KtvCourseBean.CourseInfo courseInfo) {
        LogUtil.d(tag, "chooseSchoolCourse: " + courseInfo.toString() + "\n mCurrentCourseId : " + mCurrentCourseId);
        HashMap<String, String> jsonMap = new HashMap<>();
        jsonMap.put("room_id", roomId + "");
        jsonMap.put("video_id", courseInfo.id);

        String json = JsonUtil.toJson(jsonMap);
        RequestBody requestBody = RequestBody.create(ApiClient.JSON_MEDIA_TYPE, json);
        ApiClient
                .getInstance()
                .getApiService()
                .chooseSchoolCourse(requestBody)
                .enqueue(new Callback<BaseResponse<String>>() {
                    @Override
                    public void onFailure(Call<BaseResponse<String>> apiCall, Throwable t) {
                        ToastUtils2.showShortToast(context, "网络异常，请稍后重试");
                        LogUtil.log(tag, t.toString());
                    }

                    @Override
                    public void onResponse(Call<BaseResponse<String>> apiCall, Response<BaseResponse<String>> apiResponse) {
                        // ResponseChecker decides whether the body counts as success; when it does
                        // not, nothing else runs.
                        if (!ResponseChecker.check(apiResponse.body(), "chooseSchoolCourse")) {
                            return;
                        }

                        ToastUtils2.showShortToast(apiResponse.body().msg);
                        AppUtil.safeDismiss(dialog);
                        // Recorded with operation 0 and type 0, using hashCode as the seat
                        // argument.
                        submitCourseRecord(0, hashCode, 0, courseInfo.id);
                        coursePaused = false;
                        coursePosition = 0;
                        view.onChooseCourseSuccess(courseInfo);
                        saveCourseSetting(courseInfo);
                        // Choosing the course that is already loaded only seeks it back to 0,
                        // since syncCourseProgress does not restart a course with the same id.
                        if (TextUtils.equals(courseInfo.id, mCurrentCourseId)) {
                            coursePlayer.seek(0);
                        }
                        mCurrentCourseId = courseInfo.id;
                    }
                });
    }

    /**
     * Clears the pending-restore flag so frames get processed, takes the anchor role and, 200 ms
     * later, starts audio and the preview with the saved direction; the view is shown and the flag
     * set at once.
     */
    public void startCamera() {
        cameraPending2 = false;
        boolean frontCamera = MyPreference.INSTANCE.getAttributeBoolean("ktv_camera_direction", true);
        trtcCloud.switchRole(TRTCCloudDef.TRTCRoleAnchor);
        handler.postDelayed(() -> this.startCameraWithSettings(frontCamera), 200);
        localView.setVisibility(View.VISIBLE);
        cameraPending = true;
    }

    /**
     * Starts observing the playing music again (the room's music observer), e.g. when a grab-mic
     * countdown ends while the user is on a seat.
     */
    public void musicObserver() {
        audioEffectManager.setMusicObserver(0, musicObserver);
    }

    /**
     * The room's IM group was dismissed: the room is gone, so the course player stops and the
     * presenter is closing; there is no room left to quit on the server.
     */
    public void onRoomDismissed() {
        closing = true;
        stopCoursePlayer();
    }

    /** The course video's current position, in seconds as the course info's seek_to keeps it. */
    public float getCoursePosition() {
        return coursePosition;
    }

    /** The voice controller's ear-monitor volume slider. */
    public void setEarMonitorVolume(int volume) {
        audioEffectManager.setVoiceEarMonitorVolume(volume);
    }

    /**
     * Starts the chorus that was waiting for its partner: the current song is published as a
     * chorus.
     */
    public void startChorus() {
        if (currentSong != null) {
            publishSeat(currentSong.song_id);
        }
    }

    public boolean hasSong() {
        return currentSong != null;
    }

    /**
     * The voice controller's mic switch: local audio starts again at music quality, or stops.
     */
    public void setMicEnabled(boolean enabled) {
        if (enabled) {
            trtcCloud.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_MUSIC);
        } else {
            trtcCloud.stopLocalAudio();
        }
    }

    /**
     * Marks the presenter as closing, stops the course and tells the server the user quit; the
     * result is ignored.
     */
    public void leaveRoom() {
        closing = true;
        stopCoursePlayer();

        new AsyncTask<String, String, Boolean>() {

            @Override
            public Boolean doInBackground(String... strings) {
                return KtvApi.quitRoom(roomId);
            }

            @Override
            public void onPostExecute(final Boolean result) {

            }
        }.execute();
    }

    /**
     * Shows a progress dialog while following; it is dismissed before the result is read, and a
     * positive result toasts success and updates the view.
     */
    public void followUser(final int userId, final int hashCode) {
        final Dialog custom = AppUtil.showProgressDialog(context, MyApplication.getToString(R.string.submiting));//正在提交
        new AsyncTask<String, Void, Integer>() {
            @Override
            public Integer doInBackground(String... strings) {
                return KtvApi.follow(userId + "", "ktv", hashCode + "", roomId);
            }

            @Override
            public void onPostExecute(Integer result) {
                AppUtil.safeDismiss(custom);
                if (result > 0) {
                    ToastUtils2.showShortToast(context, "关注成功");
                    view.followStatusChanged(userId, true);
                } else {
                    ToastUtils2.showShortToast(context, "关注失败");

                }
            }
        }.execute();
    }

    /**
     * Same flow as followUser with an empty hash code; the view gets false on the branch it treats
     * as success.
     */
    public void unfollowUser(final int userId) {
        final Dialog custom = AppUtil.showProgressDialog(context, MyApplication.getToString(R.string.submiting));//正在提交
        new AsyncTask<String, Void, Integer>() {
            @Override
            public Integer doInBackground(String... strings) {
                return KtvApi.unfollow(userId + "", "ktv", "", roomId);
            }

            @Override
            public void onPostExecute(Integer result) {
                AppUtil.safeDismiss(custom);
                if (result <= 0) {
                    ToastUtils2.showShortToast(context, "取消关注成功");
                    view.followStatusChanged(userId, false);
                } else {
                    ToastUtils2.showShortToast(context, "取消关注失败");
                }
            }
        }.execute();
    }

    /**
     * Assumes context implements View.OnClickListener; each given view gets it as its click
     * handler.
     */
    public void bindClickListeners(View... views) {
        for (int i = 0; i < views.length; i++) {
            views[i].setOnClickListener((View.OnClickListener) context);
        }
    }

    /**
     * Ends the room on the server and passes the Boolean result to the view.
     */
    public void endKtvRoom() {
        new AsyncTask<String, String, Boolean>() {
            @Override
            public Boolean doInBackground(String... strings) {
                return KtvApi.endRoom(roomId);
            }

            @Override
            public void onPostExecute(final Boolean result) {
                view.onEndKtvRoom(result);
            }
        }.execute();
    }


    /**
     * Stored even with no player, so the value can still be read later.
     */
    public void setCourseVolume(int msg) {
        courseVolume = msg;
        if (coursePlayer != null) {
            coursePlayer.setAudioPlayoutVolume(courseVolume);
        }
    }

    public long getBgmCurrentPosition() {
        LogUtil.d(tag, "getBGMCurrentPosition: " + bgmPosition);
        return bgmPosition;
    }

    public long getBgmDuration() {
        LogUtil.d(tag, "getBGMDuration: " + bgmDuration);
        return bgmDuration;
    }

    /**
     * Adds a texture hook to the SDK's local video: each camera frame's source texture and size go
     * to the renderer for processing, and effects are released when the GL context goes away.
     */
    public void setupVideoProcess() {
        trtcCloud.setLocalVideoProcessListener(TRTCCloudDef.TRTC_VIDEO_PIXEL_FORMAT_Texture_2D, TRTCCloudDef.TRTC_VIDEO_BUFFER_TYPE_TEXTURE, new TRTCCloudListener.TRTCVideoFrameListener() {
            @Override
            public void onGLContextCreated() {

            }

            @Override
            public int onProcessVideoFrame(TRTCCloudDef.TRTCVideoFrame srcFrame, TRTCCloudDef.TRTCVideoFrame dstFrame) {
                int srcTextureId = srcFrame.texture.textureId;
                int dstTextureId = dstFrame.texture.textureId;
                int width = srcFrame.width;
                int height = srcFrame.height;
                if (renderer != null) {
                    // While a preview restore is waiting, the effect helper is released instead of
                    // processing frames.
                    if (cameraPending2) {
                        renderer.releaseEffectHelper();
                    } else {
                        renderer.processTexture(srcTextureId, width, height);
                    }
                }
                // Returning 0 tells the SDK the frame was handled.
                return 0;
            }

            @Override
            public void onGLContextDestory() {
                if (renderer != null) {
                    renderer.releaseEffectHelper();
                }
            }
        });
    }

    /**
     * Each setter stores the value and then applies it, so later restarts re-apply the newest
     * level.
     */
    public void setMicVolume(int msg) {
        micVolume = msg;
        audioEffectManager.setVoiceCaptureVolume(micVolume);
    }

    public void setMusicVolume(int msg) {
        musicVolume = msg;
        audioEffectManager.setAllMusicVolume(musicVolume);
    }

    /**
     * Stored too, so applyAudioSettings and startCameraWithSettings can turn the ear monitor back
     * on after local audio restarts.
     */
    public void setEarMonitor(boolean isOpen) {
        earMonitor = isOpen;
        trtcCloud.enableAudioEarMonitoring(earMonitor);
    }

    public float getBgmVolume() {
        return musicVolume;
    }

    /**
     * The TRTC event listener: errors are logged and uploaded, volumes go to the view, and each
     * user's video is routed to the right view.
     */
    public TRTCCloudListener cloudListener = new TRTCCloudListener() {

        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            super.onError(errCode, errMsg, extraInfo);
            Log.e(tag, "trtcCloudListener onError: " + +errCode + "  " + errMsg);
            uploadTrtcErrorMsg(errCode, errMsg, extraInfo);
        }

        @Override
        public void onEnterRoom(long elapsed) {
            // A positive elapsed time means the room was entered; negative values are error codes
            // and show no toast.
            if (elapsed > 0) {
                ToastUtils2.showShortToast(context, "加入房间成功~");
            }
        }

        @Override
        public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
            LogUtil.d(tag, "onUserVoiceVolume: " + userVolumes.size() + "  " + totalVolume);
            view.onUserVoiceVolume(userVolumes);
        }


        // Host video goes to localView; guest video goes to remoteView when that view exists; any
        // other user's video also goes to localView, so it can replace the host there.
        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
            if (localView == null) {
                LogUtil.d("onUserVideoAvailable error : TXCloudVideoView is null");
                return;
            }
            LogUtil.d(tag, "onUserVideoAvailable: " + userId + "  " + available + "\n " + localView.getHeight() + " " + localView.getWidth());
            if (available) {
                if (TextUtils.equals(hostIdCache, userId)) {
                    localView.setVisibility(View.VISIBLE);
                    trtcCloud.startRemoteView(userId, localView);
                } else if (TextUtils.equals(guestUserId, userId) && remoteView != null) {
                    remoteView.setVisibility(View.VISIBLE);
                    trtcCloud.startRemoteView(userId, remoteView);
                } else {
                    LogUtil.d("video Available true");
                    localView.setVisibility(View.VISIBLE);
                    trtcCloud.startRemoteView(userId, localView);
                }
            } else {
                trtcCloud.stopRemoteView(userId);
                if (TextUtils.equals(hostIdCache, userId)) {
                    localView.setVisibility(View.GONE);
                } else if (TextUtils.equals(guestUserId, userId) && remoteView != null) {
                    remoteView.setVisibility(View.GONE);
                } else {
                    LogUtil.d("video Available false");
                    localView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onUserAudioAvailable(String userId, boolean available) {
            // If the current user is the host, the guest's audio is muted; if a guest is set,
            // every other arriving user is muted, e.g. with guest "7" a user "9" is muted and "7"
            // is not.
            LogUtil.d(tag, "onUserAudioAvailable: " + userId + "   " + available + "  " + hostIdCache + "   " + guestUserId);
            if (TextUtils.equals(hostIdCache, "" + ServerHandler.getCurrentUserId()) && TextUtils.equals(guestUserId, userId)) {
                trtcCloud.muteRemoteAudio(userId, true);
            }

            if (ValidationUtils.isStringNotEmpty(guestUserId) && !guestUserId.equals(userId)) {
                trtcCloud.muteRemoteAudio(userId, true);
            }
        }

        @Override
        public void onSwitchRole(int code, String message) {
            LogUtil.d(tag, "onSwitchRole: " + code + "  " + message);
        }

        @Override
        public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
            LogUtil.d(tag, "onFirstVideoFrame: " + userId + "\n" + streamType + "\n" + width + "\n" + height);
        }

        // Remote sub-streams are drawn in localView as well; this logs localView's size, so it
        // must be set by then.
        @Override
        public void onUserSubStreamAvailable(String userId, boolean available) {
            LogUtil.d(tag, "onUserSubStreamAvailable: " + userId + " " + available + " " + localView.getHeight() + " " + localView.getWidth());
            if (available) {
                trtcCloud.startRemoteSubStreamView(userId, localView);
            } else {
                trtcCloud.stopRemoteSubStreamView(userId);
            }
        }
    };

    /**
     * Only remote frames are used: when the current user is the guest, each non-empty frame from
     * the host is added to frameBuffer.
     */
    public TRTCCloudListener.TRTCAudioFrameListener audioFrameListener = new TRTCCloudListener.TRTCAudioFrameListener() {
        @Override
        public void onCapturedAudioFrame(TRTCCloudDef.TRTCAudioFrame trtcAudioFrame) {

        }

        @Override
        public void onLocalProcessedAudioFrame(TRTCCloudDef.TRTCAudioFrame trtcAudioFrame) {

        }

        @Override
        public void onRemoteUserAudioFrame(TRTCCloudDef.TRTCAudioFrame trtcAudioFrame, String userId) {
            if (trtcAudioFrame != null && trtcAudioFrame.data != null) {
                if (isSelfHost && TextUtils.equals(userId, hostIdCache)) {
                    if (frameBuffer == null) {
                        frameBuffer = new RingBuffer<>();
                    }
                    frameBuffer.add(trtcAudioFrame);
                }
            }
        }

        @Override
        public void onMixedAllAudioFrame(TRTCCloudDef.TRTCAudioFrame trtcAudioFrame) {

        }

        @Override
        public void onVoiceEarMonitorAudioFrame(TRTCCloudDef.TRTCAudioFrame trtcAudioFrame) {

        }

        @Override
        public void onMixedPlayAudioFrame(TRTCCloudDef.TRTCAudioFrame trtcAudioFrame) {

        }
    };

    /**
     * Watches music id 0: start marks the song playing, progress keeps the position and duration
     * current, and completion clears them and tells the view.
     */
    public TXAudioEffectManager.TXMusicPlayObserver musicObserver = new TXAudioEffectManager.TXMusicPlayObserver() {
        @Override
        public void onStart(int id, int errCode) {
            LogUtil.d(tag, "onBGMStart: " + errCode);
            // A non-zero start error leaves bgmPlaying false, so the version switches and reverb
            // changes do nothing.
            if (errCode == 0) {
                bgmPlaying = true;
                view.onBGMStart(currentSong);
            }
        }

        @Override
        public void onPlayProgress(int id, long curPtsMS, long durationMS) {
            bgmPosition = curPtsMS;
            bgmDuration = durationMS;
        }

        @Override
        public void onComplete(int id, int errCode) {
            bgmPlaying = false;
            LogUtil.d(tag, "onBGMComplete: 播放 bgm 结束 " + errCode);
            // The view hears true only for a clean finish (error code 0).
            view.onBGMStop(errCode == 0 ? true : false);
            bgmPosition = 0;
            bgmDuration = 0;
        }
    };

    /**
     * Stores host and guest ids, works out whether the current user is the guest, and shows
     * remoteView when a guest is set.
     */
    public void setSpeakerInfo(String host, String userId) {
        hostIdCache = host;
        guestUserId = userId;
        isSelfHost = TextUtils.equals(userId, ServerHandler.getCurrentUserId() + "");
        if (guestUserId != null && remoteView != null) {
            remoteView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Enters the room in live mode and keeps the two views; the renderer is created here and bound
     * to the cloud with localView.
     */
    public void enterTrtcRoom(TRTCCloudDef.TRTCParams param, TXCloudVideoView localView, TXCloudVideoView remoteView) {
        if (!trtcActive) return;
        trtcCloud.enterRoom(param, TRTCCloudDef.TRTC_APP_SCENE_LIVE);
        this.localView = localView;
        this.remoteView = remoteView;

        renderer = new KtvBeautyHandler(context);
        renderer.bindCloud(trtcCloud, this.localView);
        renderer.setLifecycle(this);
    }

    /**
     * Sends the speech invite with flag, song and action, then toasts the reply or a network-error
     * text.
     */
    public void sendServerRequest(final int flag, final String songId, final String action) {
        new AsyncTask<String, String, String>() {
            @Override
            public String doInBackground(String... strings) {
                return KtvApi.inviteSpeech(flag, songId, action);
            }

            @Override
            public void onPostExecute(final String result) {
                if (ValidationUtils.isStringNotEmpty(result)) {
                    ToastUtils2.showShortToast(context, result);
                } else {
                    ToastUtils2.showShortToast(context, "网络异常");
                }
            }
        }.execute();
    }

    /**
     * The flag is passed back with the result, so the view knows which request the list answers;
     * setTop refreshes with flag 0.
     */
    public void fetchMicOrder(final int flag) {
        new AsyncTask<String, Void, KtvMicInOrderInfo>() {

            @Override
            public KtvMicInOrderInfo doInBackground(String... strings) {
                return KtvApi.getMicInOrderList(roomId, flag);
            }

            @Override
            public void onPostExecute(final KtvMicInOrderInfo info) {
                view.refreshMicInOrder(flag, info);
            }
        }.execute();

    }


    /**
     * Reports song progress for the given id; the reply is ignored.
     */
    public void reportPlayback(String songId) {
        new AsyncTask<String, Void, String>() {
            @Override
            public String doInBackground(String... strings) {
                return KtvApi.syncSongProgress(songId);
            }

            @Override
            public void onPostExecute(String s) {

            }
        }.execute();
    }

    /**
     * Ignored once closing; otherwise the shown time resets, the URL is kept for replays and the
     * player is reused or created before starting. Flags are set only after the start call.
     */
    public void startCoursePlayback(String url) {
        if (closing) return;
        view.updateCourseTime(0);
        pendingCourseUrl = url;
        lastPlayPosition = 0;
        initVodPlayer();
        coursePlayer.startVodPlay(url);
        courseActive = true;
        coursePaused = false;
        coursePlayed = false;
    }

    /**
     * Stops the song, leaves the mic with the given report type and tells the view the song did
     * not finish normally.
     */
    public void stopMusicAndPlay(String type) {
        if (audioEffectManager != null) {
            audioEffectManager.stopPlayMusic(0);
        }
        bgmPlaying = false;
        stopPublish(type);
        view.onBGMStop(false);
    }


    /**
     * Switches only the flag while no song plays or it is paused; otherwise the accompaniment file
     * is started at the current position with the same volume and pitch, e.g. 41 000 ms.
     */
    public void switchToAccompaniment() {
        accompanying = true;
        if (bgmPlaying && !bgmPaused) {
            int position = (int) bgmPosition;
            audioEffectManager.stopPlayMusic(0);
            musicParam.path = accompanimentPath;
            audioEffectManager.startPlayMusic(musicParam);
            audioEffectManager.setAllMusicVolume(musicVolume);
            audioEffectManager.setMusicPitch(0, pitch);
            audioEffectManager.seekMusicToPosInMS(0, position);
            view.onAccompanySwitch(position);
        }
    }


    /**
     * Course player events: begin tells the view, progress updates the position and checks for a
     * stalled end, and the end event finishes the course.
     */
    public ITXVodPlayListener vodListener = new ITXVodPlayListener() {
        @Override
        public void onPlayEvent(TXVodPlayer txVodPlayer, int event, Bundle bundle) {
            LogUtil.d(tag, "txplayer onPlayEvent: " + event);
            if (event == TXLiveConstants.PLAY_EVT_PLAY_BEGIN) {
                view.onCourseStart();
            } else if (event == TXLiveConstants.PLAY_EVT_PLAY_PROGRESS) {
                int playableDuration = bundle.getInt(TXLiveConstants.EVT_PLAYABLE_DURATION_MS);
                int progress = bundle.getInt(TXLiveConstants.EVT_PLAY_PROGRESS_MS);
                // Kept in seconds for syncCourseProgress and seekCourse, while the shown time uses
                // whole seconds.
                coursePosition = progress * 1.0f / 1000;
                if (!coursePaused) {//避免暂停时时间变化
                    view.updateCourseTime(progress / 1000);
                }
                int duration = bundle.getInt(TXLiveConstants.EVT_PLAY_DURATION_MS);
                LogUtil.d(tag, "txplayer onPlayEvent info : " + coursePaused + "  " + lastPlayPosition + "  " + progress + "  " + duration);
                // Counts as finished when not paused, progress did not move since the last event
                // and under 700 ms remain, e.g. progress 179 500 twice with duration 180 000.
                if (!coursePaused && progress == lastPlayPosition && (duration - progress) < 700) {
                    //进度不再变化且接近结尾，视为播放完毕
                    handleCourseEnd();
                } else {
                    lastPlayPosition = progress;
                    LogUtil.d(tag, "txplayer onPlayEvent: " + playableDuration + "  " + progress + "  " + duration + "  " + coursePosition);
                }
            } else if (event == TXLiveConstants.PLAY_EVT_PLAY_END) {
                handleCourseEnd();
            }
        }

        @Override
        public void onNetStatus(TXVodPlayer txVodPlayer, Bundle bundle) {

        }
    };

    /**
     * Marks the course as finished and paused, so resumeCourse replays it from its URL; the player
     * stops but is kept, and the view is told it completed.
     */
    public final void handleCourseEnd() {
        LogUtil.d(tag, "txplayer onPlayEvent: complete ");
        lastPlayPosition = 0;
        coursePlayed = true;
        coursePaused = true;
        coursePlayer.stopPlay(false);
        view.onCourseComplete();
    }

    /**
     * Does nothing if a player exists, so a new URL reuses the player, its view and its listener;
     * the new player draws in localView with hardware decoding.
     */
    public final void initVodPlayer() {
        if (coursePlayer != null) {
            return;
        }
        coursePlayer = new TXVodPlayer(context);
        coursePlayer.setPlayerView(localView);
        TXVodPlayConfig config = new TXVodPlayConfig();
        coursePlayer.setConfig(config);
        coursePlayer.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);
        coursePlayer.setRenderRotation(TXLiveConstants.RENDER_ROTATION_PORTRAIT);
        coursePlayer.enableHardwareDecode(true);
        coursePlayer.setVodListener(vodListener);
    }

    /**
     * Flags a preview restore; until restoreCameraPreview or startCamera clears it, the video hook
     * releases effects instead of processing frames.
     */
    public final void setCameraPending() {
        cameraPending2 = true;
    }

    /**
     * The reverse of switchToAccompaniment: the original-vocal file takes over at the same
     * position when a song is playing.
     */
    public void switchToOriginalVocal() {
        accompanying = false;
        if (bgmPlaying && !bgmPaused) {
            int position = (int) bgmPosition;
            audioEffectManager.stopPlayMusic(0);
            musicParam.path = originalPath;
            audioEffectManager.startPlayMusic(musicParam);
            audioEffectManager.setAllMusicVolume(musicVolume);
            audioEffectManager.setMusicPitch(0, pitch);
            audioEffectManager.seekMusicToPosInMS(0, position);
            view.onAccompanySwitch(position);
        }
    }

    /**
     * Applies to music id 0 only; the pitch is stored so song restarts can apply it again.
     */
    public void setMusicPitch(float msg) {
        pitch = msg;
        audioEffectManager.setMusicPitch(0, pitch);
    }

    /**
     * Fetches the pin price and queue for the song; a null result shows nothing.
     */
    public void fetchSettopOrder(final int songId) {
        new AsyncTask<String, Void, KtvSettopInOrder>() {

            @Override
            public KtvSettopInOrder doInBackground(String... strings) {
                return KtvApi.getSettopInOrder(roomId, songId);
            }

            @Override
            public void onPostExecute(final KtvSettopInOrder info) {
                if (info == null) {
                    return;
                }

                view.showSettopDialog(info, songId);
            }
        }.execute();
    }

    /**
     * Sends the relationship request for a seat and user, then toasts the reply or a request-error
     * text on null.
     */
    public void sendRequest(final int position, final int userId, String hashCode) {
        new AsyncTask<String, Void, String>() {

            @Override
            public String doInBackground(String... strings) {
                return KtvApi.setUserRelationship(roomId, position, userId, hashCode);
            }

            @Override
            public void onPostExecute(final String result) {
                if (result == null) {
                    ToastUtils2.showShortToast(context, "请求异常");
                    return;
                }
                ToastUtils2.showShortToast(context, result);
            }
        }.execute();
    }


    /**
     * Pages hold 20 courses, and the page number is passed to the view so it can replace or
     * append.
     */
    public void fetchSchoolCourses(final String keyword, final int pageNo) {
        new AsyncTask<String, String, KtvCourseBean>() {
            @Override
            public KtvCourseBean doInBackground(String... strings) {
                return KtvApi.getSchoolCourseList(roomId, ServerHandler.getCurrentUserId(), keyword, pageNo, 20);
            }

            @Override
            public void onPostExecute(final KtvCourseBean result) {
                if (result == null) {
                    return;
                }

                view.refreshSchoolCourseList(result, pageNo);
            }
        }.execute();
    }


    /**
     * Both the action and search flag are passed back with the list so the view can tell the
     * requests apart.
     */
    public void fetchViewerList(final int action, final boolean search) {
        new AsyncTask<String, String, KtvViewerListInfo>() {
            @Override
            public KtvViewerListInfo doInBackground(String... strings) {
                return KtvApi.getViewerList(roomId, action);
            }

            @Override
            public void onPostExecute(final KtvViewerListInfo result) {
                view.onRefreshViewerList(action, search, result);
            }
        }.execute();

    }

    public void fetchInviteSpeechList() {
        new AsyncTask<String, String, KtvViewerListInfo>() {
            @Override
            public KtvViewerListInfo doInBackground(String... strings) {
                return KtvApi.getInviteSpeechList(roomId);
            }

            @Override
            public void onPostExecute(final KtvViewerListInfo result) {
                view.onRefreshInviteSpeechList(result);
            }
        }.execute();
    }

    /**
     * Matches local course playback to a server state: a different or inactive course is loaded,
     * playback is moved when it drifts, and then volume and pause state are applied.
     */
    public void syncCourseProgress(final String json) {
        KtvCourseBean.CourseInfo courseInfo = JsonUtil.fromJson(json, KtvCourseBean.CourseInfo.class);
        if (courseInfo == null) {
            return;
        }

        if (!courseActive || !TextUtils.equals(mCurrentCourseId, courseInfo.id)) {
            view.showCourseBlackBg(true);
            startCoursePlayback(courseInfo.mp4_url);
            // The seek waits 2 s for the video to load and adds 2 s for the time lost loading,
            // e.g. seek_to 30 goes to 32.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (coursePlayer == null) {
                        return;
                    }
                    coursePlayer.seek(courseInfo.seek_to + 2f);
                }
            }, 2000L);
        }

        if (coursePlayer == null) {
            return;
        }
        mCurrentCourseId = courseInfo.id;
        LogUtil.d(tag, "syncCourseProgress: " + coursePosition + "  " + courseInfo.seek_to);
        // Jumps only on a gap of at least 2 s: local 30.5 and server 33 differ by 2.5, so it seeks
        // to 33 and shows (int)(33 + 0.5) = 33.
        if (Math.abs(coursePosition - courseInfo.seek_to) >= 2.0f) {
            coursePlayer.seek(courseInfo.seek_to);
            view.updateCourseTime((int) (courseInfo.seek_to + 0.5f));
        }
        coursePlayer.setAudioPlayoutVolume(courseInfo.volume);
        // Pause 1 puts the player at the server position before pausing; pause 0 resumes; other
        // values leave playback as it is but are reported to the view as not playing.
        if (courseInfo.pause == 1) {
            coursePlayer.seek(courseInfo.seek_to);
            view.updateCourseTime((int) courseInfo.seek_to);
            pauseCourse();
        } else if (courseInfo.pause == 0) {
            resumeCourse();
        }
        view.updateCoursePlayingStatus(courseInfo.pause == 0 ? true : false);
    }

    /**
     * True while the dialog from showCloseDialog is up, so it is not shown twice.
     */
    public boolean dialogShown;

    /**
     * Accepts a connect request for the given hash code; the reply is ignored.
     */
    public void acceptConnect(final int hashCode) {
        new AsyncTask<String, String, String>() {
            @Override
            public String doInBackground(String... strings) {
                return KtvApi.acceptConnect(roomId + "", hashCode);
            }

            @Override
            public void onPostExecute(final String result) {

            }
        }.execute();
    }

    public void acceptSpeech(final String songId) {
        new AsyncTask<String, String, String>() {
            @Override
            public String doInBackground(String... strings) {
                return KtvApi.acceptSpeech(roomId, songId);
            }

            @Override
            public void onPostExecute(final String result) {
                ToastUtils2.showShortToast(context, result);
            }
        }.execute();
    }

    /**
     * Goes back to audience and stops local audio without telling the server, unlike
     * stopLocalReport.
     */
    public void stopLocalAudio() {
        trtcCloud.switchRole(TRTCCloudDef.TRTCRoleAudience);
        trtcCloud.stopLocalAudio();
    }

    /**
     * Acts only when the hash code is the current user's id: the message, or a fixed failure text,
     * is toasted, and the view gets success only when the message contains "成功".
     */
    public void disconnectMic(final int hashCode, final boolean reConnect) {
        new AsyncTask<String, Void, String>() {
            @Override
            public String doInBackground(String... strings) {
                return KtvApi.disconnectMic(roomId, hashCode);
            }

            @Override
            public void onPostExecute(String message) {
                if (ServerHandler.getCurrentUserId() != null && ServerHandler.getCurrentUserId() == hashCode) {
                    if (ValidationUtils.isStringNotEmpty(message)) {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "下麦失败", Toast.LENGTH_SHORT).show();
                    }
                    view.disConnectMicResult(ValidationUtils.isStringNotEmpty(message) && message.contains("成功"), reConnect);
                } else {
                    LogUtil.d(tag, "onPostExecute: userId " + hashCode + "; self :" + ServerHandler.getCurrentUserId());
                }
            }
        }.execute();
    }

    /**
     * Stops local audio first and then reports the stop type to the server.
     */
    public final void stopLocalReport(String type) {
        trtcCloud.stopLocalAudio();
        reportStopLocal(type);
    }

    /**
     * A null reply is silent; any state other than 200 toasts its message.
     */
    public void reportStopLocal(final String type) {
        new AsyncTask<String, String, KtvStopLocal>() {
            @Override
            public KtvStopLocal doInBackground(String... strings) {
                return KtvApi.stopLocal("" + roomId, type);
            }

            @Override
            public void onPostExecute(final KtvStopLocal result) {
                LogUtil.d(tag, "stopLocalReport: " + result);
                if (result == null) {
                    return;
                }
                if (result.state != 200) {
                    ToastUtils2.showShortToast(result.msg);
                }
            }
        }.execute();
    }

    /**
     * Leaves the stage: audience role, local audio stopped and reported, and an open camera is
     * flagged for restore and its view hidden; course and song position state reset too.
     */
    public void stopPublish(String type) {
        trtcCloud.switchRole(TRTCCloudDef.TRTCRoleAudience);
        stopLocalReport(type);
        if (cameraPending) {
            setCameraPending();
            localView.setVisibility(View.GONE);
        }
        courseActive = false;
        bgmPosition = 0L;
        cameraPending = false;
    }

    /**
     * Fetches the user's connect background and passes its photos to the view; null results are
     * dropped.
     */
    public void updateConnectBg(final String userId) {
        new AsyncTask<String, Void, ConnectBG>() {

            @Override
            public ConnectBG doInBackground(String... strings) {
                return KtvApi.getConnectBg(userId, true);
            }

            @Override
            public void onPostExecute(final ConnectBG result) {
                if (result == null) {
                    return;
                }

                view.updateConnectBG(userId, result.photos);
            }
        }.execute();
    }

    /**
     * Loads the user's card for this room and hands it to the view, even when null.
     */
    public void showUserCard(final String hashCode, final String openType) {
        new AsyncTask<String, Void, User>() {

            @Override
            public User doInBackground(String... strings) {
                return KtvApi.getUserCard(hashCode, openType, roomId + "");
            }

            @Override
            public void onPostExecute(final User result) {
                view.showUserCardDialog(result);
            }
        }.execute();

    }

    /**
     * Sends a mic-time notice with its type and minutes; only a non-empty reply is toasted.
     */
    public void sendSystemMessage(final int msgType, final int minutes) {
        new AsyncTask<String, String, String>() {

            @Override
            public String doInBackground(String... strings) {
                return KtvApi.setMicTime(roomId, msgType, minutes);
            }

            @Override
            public void onPostExecute(final String result) {
                if (ValidationUtils.isStringNotEmpty(result)) {
                    ToastUtils2.showShortToast(context, result);
                }
            }
        }.execute();

    }

    /**
     * Asks the server to drop the user from the voice seat; the reply, or a fixed failure text, is
     * toasted.
     */
    public void requestDropSpeech(final int hashCode) {
        new AsyncTask<String, Void, String>() {
            @Override
            public String doInBackground(String... strings) {
                return KtvApi.disconnectMicLogged(roomId, hashCode);
            }

            @Override
            public void onPostExecute(final String result) {
                if (ValidationUtils.isStringNotEmpty(result)) {
                    ToastUtils2.showShortToast(context, result);
                } else {
                    ToastUtils2.showShortToast(context, "下语音席失败");
                }
            }
        }.execute();
    }

    public void stopLocalPreview() {
        trtcCloud.stopLocalPreview();
    }

    /**
     * Loads the room's gift list and hands it to cacheGiftImages, which ignores null.
     */
    public void fetchGiftList() {
        new AsyncTask<String, Void, GiftInfos>() {

            @Override
            public GiftInfos doInBackground(String... strings) {
                return KtvApi.getGiftInfos(roomId + "");
            }

            @Override
            public void onPostExecute(final GiftInfos result) {
                cacheGiftImages(result);
            }
        }.execute();
    }

    /**
     * Moves 15 s forward or back from the last reported position, e.g. from 40.2 to 55.2 or 25.2,
     * and tells the view; it does nothing while no course is active.
     */
    public void seekCourse(boolean isKnInc) {
        if (!courseActive) {
            return;
        }
        float courseTime = isKnInc ? coursePosition + 15 : coursePosition - 15;
        coursePlayer.seek(courseTime);
        view.onCourseProgresChangedByUser(courseTime);
    }

    /**
     * Releases the shared SDK instance and clears the flag, so enterTrtcRoom refuses to run
     * afterwards.
     */
    public void destroySharedTrtc() {
        TRTCCloud.destroySharedInstance();
        trtcActive = false;
    }

    /**
     * Takes the anchor role and, 100 ms later, starts audio with the default mic volume only.
     */
    public void switchToAudienceDelayed() {
        trtcCloud.switchRole(TRTCCloudDef.TRTCRoleAnchor);
        handler.postDelayed(() -> this.startAudioOnly(), 100);
    }

    /**
     * Builds {"api":"setCustomRenderMode","params":{"mode":mode}} and passes it to the SDK's
     * experimental API; a JSON error is only logged.
     */
    public void setRenderMode(int mode) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("api", "setCustomRenderMode");
            JSONObject params = new JSONObject();
            params.put("mode", mode);
            jsonObject.put("params", params);
            trtcCloud.callExperimentalAPI(jsonObject.toString());
        } catch (JSONException e) {
            LogUtil.e(e);
        }
    }

    /**
     * Stores the mapped type for the next song start and applies it at once only while music
     * plays.
     */
    public void setReverbType(int reverbType) {
        this.reverbType = toReverbType(reverbType);
        if (bgmPlaying) {
            audioEffectManager.setVoiceReverbType(this.reverbType);
        }
    }


    /**
     * Maps 0 to 7 to the matching reverb types; any other value falls back to type 0.
     */
    public final TXAudioEffectManager.TXVoiceReverbType toReverbType(int reverbType) {
        TXAudioEffectManager.TXVoiceReverbType mReverbType = TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_0;
        switch (reverbType) {
            case 0:
                mReverbType = TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_0;
                break;
            case 1:
                mReverbType = TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_1;
                break;
            case 2:
                mReverbType = TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_2;
                break;
            case 3:
                mReverbType = TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_3;
                break;
            case 4:
                mReverbType = TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_4;
                break;
            case 5:
                mReverbType = TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_5;
                break;
            case 6:
                mReverbType = TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_6;
                break;
            case 7:
                mReverbType = TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_7;
                break;
        }
        return mReverbType;
    }
}
