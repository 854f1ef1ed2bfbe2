package cn.galvivo.modules.song_room.ui.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.VisitorUser;
import cn.galvivo.im.view.CircleImageView;
import cn.galvivo.modules.live_trtc.bean.ColorBarrageIM;
import cn.galvivo.modules.live_trtc.bean.ColorBarragePayResponse;
import cn.galvivo.modules.live_trtc.bean.IMGiftMsg;
import cn.galvivo.modules.live_trtc.bean.LiveColorBarrage;
import cn.galvivo.modules.live_trtc.bean.LiveDialogBean;
import cn.galvivo.modules.live_trtc.bean.LiveHourBox;
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewGiftBoxAndHotProgressV2;
import cn.galvivo.modules.live_trtc.ui.dialog.LiveConsumeRemindDialog;
import cn.galvivo.modules.live_trtc.ui.views.HeartLayout;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.song_room.adapter.KtvChorusPartnerListAdapter;
import cn.galvivo.modules.song_room.model.bean.KtvCourseBean;
import cn.galvivo.modules.song_room.model.bean.KtvJoinRoomBean;
import cn.galvivo.modules.song_room.model.bean.KtvSongDownloadInfo;
import cn.galvivo.modules.song_room.model.bean.KtvSongListInfo;
import cn.galvivo.modules.song_room.model.bean.User;
import cn.galvivo.modules.song_room.ui.view.BannerFramelayout;
import cn.galvivo.modules.song_room.ui.view.KrcView;
import cn.galvivo.modules.song_room.ui.view.KtvSendGiftDialog;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.AppInfoUtil;
import cn.galvivo.util.PolicyDialogUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.trtc.TRTCCloudDef;

import live.ktv.listener.FollowListener;
import live.ktv.listener.KtvSpeechListener;

import app.im.ImSdkManager;

import app.ktv.KtvHomePresenter;
import app.ktv.KtvImHandler;

import app.state.AppConstants;

import live.gift.ColorBarragePresenter;
import live.gift.LiveGiftDisplayController;

import json.JsonUtil;

import trtc.TrtcConfig;

import api.ApiClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class KtvHomeActivity extends BaseActivity implements View.OnClickListener, KtvSpeechListener, FollowListener {
    public int roomId;
    public TextView matchTitleText;
    public HeartLayout heartLayout;
    public TextView matchHintText;
    public CircleImageView anchorAvatarView;
    public boolean roomJoined;
    public LinearLayout chorusLayout;
    public boolean chorusStarted;
    public boolean chorusInvited;
    public boolean giftPanelShown;
    public boolean micOpened;
    public String chorusSongName;
    public boolean playerReady;
    public String lyricRole;
    public int wealthLevel;
    public boolean lyricLoaded;
    public String roomName;
    public boolean exitRequested;
    public String roomNotice;
    public User inviterUser;
    public boolean followedAnchor;
    public User partnerUser;
    public boolean adminRole;
    public String userSig;
    public String roomCover;
    public LiveGiftDisplayController giftDisplayController;
    public String shareUrl;
    public ColorBarragePresenter colorBarragePresenter;
    public KtvSongListInfo.KtvSongItemInfo currentSong;
    public LiveModelViewGiftBoxAndHotProgressV2 giftBoxView;
    public User creatorUser;
    public FrameLayout matchLayout;
    public CircleImageView userAvatarView;
    public List<String> userTags;
    public String currentSongId;
    public BannerFramelayout topBanner;
    public EditText commentInput;
    public List<String> bannerImages;
    public ImageView manageIcon;
    public AnimationDrawable loadingAnimation;
    public String userNameColor;
    public User anchorUser;
    public ImageView giftIcon;
    public FrameLayout giftContainer;
    public KrcView krcView;
    public List<LiveColorBarrage> colorBarrageList;
    public Timer timer;
    public boolean isForbiddenSpeak;
    public TextView barrageOneText;
    public KtvCourseBean.CourseInfo courseInfo;
    public TimerTask heartbeatTask;
    public TextView barrageTwoText;
    public TextView onlineCountText;
    public TextView barrageThreeText;
    public TextView roomTitleText;
    public List<User> micUsers;
    public View maskView;
    public int selectedBarrageIndex;
    public LinearLayout bottomBar;
    public TimerTask lyricTask;
    public boolean colorBarrageMode;
    public KtvImHandler imHandler;
    public long enterTime;
    public KtvHomePresenter ktvPresenter;
    public TextView songNameText;
    public KtvChorusPartnerListAdapter chorusPartnerAdapter;
    public ImageView muteIcon;
    public boolean isAnchor;
    public KtvSendGiftDialog sendGiftDialog;
    public boolean isAdmin;
    public boolean isSinger;
    public int onlineCount;
    public int roomType;
    public Handler uiHandler;
    public String barrageId;
    public int screenWidth;
    public int screenHeight;
    public int keyboardHeight;
    public long lastHeartTime;
    public String[] heartDrawableNames;

    /**
     * The index is 1-based: 1, 2 and 3 map to the first, second and third barrage text views and
     * to list positions 0, 1 and 2. An index above the list size, or an entry that is not
     * available, leaves the current selection untouched.
     */
    public final void selectColorBarrage(int index) {
        if (ValidationUtils.hasItems(colorBarrageList)) {
            if (index > colorBarrageList.size()) {
                return;
            }
            List<LiveColorBarrage> barrages = colorBarrageList;
            int position = index - 1;
            if (!barrages.get(position).getAvailable()) {
                return;
            }
            // Clear all three views first so only one barrage type stays selected at a time.
            barrageOneText.setSelected(false);
            barrageTwoText.setSelected(false);
            barrageThreeText.setSelected(false);
            barrageId = colorBarrageList.get(position).getBarrage_id();
            if (index == 1) {
                barrageOneText.setSelected(true);
            } else if (index == 2) {
                barrageTwoText.setSelected(true);
            } else if (index == 3) {
                barrageThreeText.setSelected(true);
            }
            // Remembered so the same choice can be selected again after the barrage list is
            // refreshed by a pay response.
            selectedBarrageIndex = index;
        }
    }

    public final void showColorBarrage(ColorBarrageIM im) {
        ColorBarragePresenter presenter = colorBarragePresenter;
        if (presenter != null) {
            presenter.showBarrage(im);
        }
    }

    /**
     * Counts down from the stored value once a second. When the countdown is stopped or reaches
     * zero, the counter is reset to 30 so the next call starts fresh. At zero the start button is
     * clicked only if auto start is enabled.
     */
    public final void startMatchCountdown() {
        matchTitleText.setText("\u5339\u914d\u6210\u529f\uff01");
        matchHintText.setText("\u6b63\u5728\u7b49\u5f85\u5bf9\u65b9\u52a0\u8f7d...");
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (KtvHomeActivity.isCountdownStopped(KtvHomeActivity.this)) {
                    KtvHomeActivity.setCountdownOf(KtvHomeActivity.this, 30);
                    return;
                }
                KtvHomeActivity.decreaseCountdownOf(KtvHomeActivity.this, 1);
                KtvHomeActivity.getCountdownTextOf(KtvHomeActivity.this)
                        .setText("\u5012\u8ba1\u65f6" + KtvHomeActivity.getCountdownOf(KtvHomeActivity.this) + "s");
                if (KtvHomeActivity.getCountdownOf(KtvHomeActivity.this) == 0) {
                    KtvHomeActivity.setCountdownOf(KtvHomeActivity.this, 30);
                    if (KtvHomeActivity.isAutoStartEnabled(KtvHomeActivity.this)) {
                        KtvHomeActivity.getStartButtonOf(KtvHomeActivity.this).performClick();
                    }
                } else {
                    // The runnable re-posts itself only while the count is above zero, so the stop
                    // check and reaching zero both end the loop.
                    KtvHomeActivity.getUiHandlerOf(KtvHomeActivity.this).postDelayed(this, 1000L);
                }
            }
        }, 1000L);
    }

    /**
     * Messages aimed at a newer app version than the one installed are dropped. The check runs
     * only when both version strings are present.
     */
    public final void handleGiftBoxMsg(IMGiftMsg msg) {
        String localVersion = AppInfoUtil.getVersionName();
        String appVer = msg.app_ver;
        if (ValidationUtils.hasText(localVersion) && ValidationUtils.hasText(appVer)
                && AppInfoUtil.isVersionLower(localVersion, appVer)) {
            return;
        }
        // A list message is used only when its room_id matches this room. Each box is copied into
        // the same msg instance, overwriting its box fields, and that instance is passed to addBox
        // once per box.
        if (ValidationUtils.hasText(msg.room_id) && TextUtils.equals("" + roomId, msg.room_id)
                && ValidationUtils.hasItems(msg.box_list) && giftBoxView != null) {
            // Each box of the list is delivered to the view as a single message
            for (int index = 0; index < msg.box_list.size(); index++) {
                LiveHourBox box = msg.box_list.get(index);
                msg.box_id = box.getBox_id();
                msg.box_ts = box.getBox_ts();
                msg.box_icon = box.getBox_icon();
                msg.kind = box.getKind();
                msg.user = box.getUser();
                giftBoxView.addBox(msg);
            }
        } else if (TextUtils.equals(msg.kind, "box") && ValidationUtils.hasText(msg.box_id)) {
            LiveModelViewGiftBoxAndHotProgressV2 boxView = giftBoxView;
            if (boxView != null) {
                boxView.addBox(msg);
            }
        }
    }

    /**
     * 8 and 0 are View.GONE and View.VISIBLE. The event is sent only when the icon goes from
     * hidden to shown, not on every refresh while it is already visible.
     */
    public final void updateManageIcon() {
        if (!isAdmin && !isSinger && !isAnchor) {
            manageIcon.setVisibility(8);
        } else {
            if (manageIcon.getVisibility() == 8) {
                sendEvent(53812022);
            }
            manageIcon.setVisibility(0);
        }
    }

    /**
     * Throttles heart messages to at most one per 10 seconds. The first call always passes and
     * starts the window. For example, with lastHeartTime at 1000, a call at 10999 returns false
     * and a call at 11000 returns true and moves the window start to 11000.
     */
    public final boolean checkInterval() {
        LogUtil.d("KtvHomeActivity", "checkInterval");
        if (0L == lastHeartTime) {
            lastHeartTime = System.currentTimeMillis();
            return true;
        }
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis >= lastHeartTime + 10000L) {
            lastHeartTime = currentTimeMillis;
            return true;
        }
        return false;
    }

    /**
     * Captures the current course position so receivers can seek to the same place. pause is 1
     * when not playing and 0 when playing.
     */
    public final void sendCoursePlayState(boolean playing) {
        KtvCourseBean.CourseInfo course = courseInfo;
        if (course == null) {
            return;
        }
        course.seek_to = ktvPresenter.getCoursePosition();
        KtvCourseBean.CourseInfo updated = courseInfo;
        updated.pause = !playing ? 1 : 0;
        sendCourseInfo(updated);
    }

    /**
     * Any consume dialog is shown first. An "interrupt" dialog stops all further handling. Status
     * 1 shows a toast, status 2 opens recharge, and status 0 with a barrage list rebuilds the
     * options and restores the previous selection.
     */
    public final void handleBarragePayResponse(ColorBarragePayResponse response) {
        if (response == null) {
            return;
        }
        LiveDialogBean dialog = response.getDialog();
        if (dialog != null) {
            new LiveConsumeRemindDialog(mContext).showDialog(dialog);
            if ("interrupt".equals(dialog.type)) {
                return;
            }
        }
        if (response.getStatus().intValue() == 1) {
            ToastUtils2.show(this, "\u5f39\u5e55\u7c7b\u578b\u5df2\u5931\u6548");
        } else if (response.getStatus().intValue() == 2) {
            showRecharge();
        } else if (response.getStatus().intValue() == 0 && ValidationUtils.hasItems(response.getBarrage_list())) {
            showColorBarrageOptions(response.getBarrage_list(), null);
            int selected = selectedBarrageIndex;
            if (selected > 0) {
                selectColorBarrage(selected);
            }
        }
    }

    /**
     * mode 1 or 3 gives no expiry. mode 2 sets an invitation expiry in epoch seconds, 30 seconds
     * ahead: at 1,700,000,000,000 ms it becomes 1,700,000,030. Other modes leave chorus_expire at
     * its default. info.lyric is dereferenced, so it must be non-null.
     */
    public final void sendPlayingSong(KtvSongListInfo.KtvSongItemInfo info, int mode) {
        if (info == null) {
            return;
        }
        KtvJoinRoomBean.Playing playing = new KtvJoinRoomBean.Playing();
        playing.room_id = roomId;
        int songId = info.song_id;
        String emptyName = "";
        playing.song_id = "" + songId;
        playing.artist = info.artist;
        playing.duration = info.duration;
        KtvSongDownloadInfo lyric = info.lyric;
        playing.lyric_url = lyric.url;
        playing.name = info.name;
        playing.lyric_md5 = lyric.md5;
        playing.lyric_offset = lyric.offset;
        playing.lyric_role = lyricRole;
        // lyric_pause is always 1 here. syncLyricState is the method that sends a live pause
        // state.
        playing.lyric_pause = 1;
        // Only mode 3 keeps the current playback position. Every other mode starts the song from
        // zero.
        if (mode == 3) {
            playing.play_time = ktvPresenter.getPlayTime();
        } else {
            playing.play_time = 0L;
        }
        playing.chorus_user_name = ServerHandler.getCurrentUser() != null ? ServerHandler.getCurrentUser().getName() : emptyName;
        playing.chorus_user_id = ServerHandler.getUserId();
        if (mode != 1 && mode != 3) {
            if (mode == 2) {
                // The chorus invitation expires 30 seconds from now (in seconds)
                playing.chorus_expire = (int) (System.currentTimeMillis() / 1000L + 30L);
            }
        } else {
            playing.chorus_expire = 0;
        }
        String json = JsonUtil.toJson(playing);
        // mode 3 updates the presenter only and sends no IM message. Every other mode broadcasts
        // message 13006 as well.
        if (mode != 3) {
            imHandler.sendCustomMessage(13006, json, null);
        }
        ktvPresenter.updatePlaying(json);
    }

    /**
     * When leaveAfter is set, the room is left whether the deletion succeeds or fails, so a failed
     * delete never blocks the exit.
     */
    public final void deleteConversation(boolean leaveAfter) {
        String conversationId = String.format("group_%s", "" + roomId);
        V2TIMManager.getConversationManager().deleteConversation(conversationId, new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                if (leaveAfter) {
                    KtvHomeActivity.leaveRoom(KtvHomeActivity.this);
                }
                Log.e("KtvHomeActivity", "onError: " + code + "  " + desc);
            }

            @Override
            public void onSuccess() {
                if (leaveAfter) {
                    KtvHomeActivity.leaveRoom(KtvHomeActivity.this);
                }
                LogUtil.d("KtvHomeActivity",
                        "\u5220\u9664conversation\u6210\u529f" + KtvHomeActivity.getRoomIdOf(KtvHomeActivity.this));
            }
        });
    }

    /**
     * Course state goes to both the IM group (13009) and the presenter, so other members and local
     * state stay in step.
     */
    public final void sendCourseInfo(KtvCourseBean.CourseInfo info) {
        String json = JsonUtil.toJson(info);
        imHandler.sendCustomMessage(13009, json, null);
        ktvPresenter.updateCourse(info);
    }

    /**
     * Only the anchor, or anyone in roomType 1, picks songs directly. Everyone else goes through
     * the chorus apply flow.
     */
    public final void onSongEntryClick() {
        if (!isAnchor && roomType != 1) {
            showChorusApply();
        } else {
            showSongSelect();
        }
    }

    /**
     * Sends the current position and pause state along with the new volume, because receivers take
     * the whole course object.
     */
    public final void sendCourseVolume(int volume) {
        KtvCourseBean.CourseInfo course = courseInfo;
        if (course == null) {
            return;
        }
        course.seek_to = ktvPresenter.getCoursePosition();
        courseInfo.pause = ktvPresenter.isCoursePaused() ? 1 : 0;
        KtvCourseBean.CourseInfo updated = courseInfo;
        updated.volume = volume;
        sendCourseInfo(updated);
    }

    /**
     * The level is clamped to 7..12. The modulus is 2*level-9, so level 7 picks from 5 indices and
     * level 12 from 15. The index is capped at the last array entry: with 10 names and a remainder
     * of 14, index 9 is used.
     */
    public final String getDrawableNameByLevel(int level) {
        LogUtil.d("KtvHomeActivity", "getDrawableNameByLevel,wealthLevel=$wealthLevelParam");
        if (level < 7) {
            level = 7;
        }
        int clampedLevel = level > 12 ? 12 : level;
        int length = heartDrawableNames.length;
        int index;
        long remainder;
        // Higher levels pick from a wider range of drawables
        switch (clampedLevel) {
            case 7:
                remainder = System.currentTimeMillis() % 5L;
                index = (int) remainder;
                break;
            case 8:
                remainder = System.currentTimeMillis() % 7L;
                index = (int) remainder;
                break;
            case 9:
                remainder = System.currentTimeMillis() % 9L;
                index = (int) remainder;
                break;
            case 10:
                remainder = System.currentTimeMillis() % 11L;
                index = (int) remainder;
                break;
            case 11:
                remainder = System.currentTimeMillis() % 13L;
                index = (int) remainder;
                break;
            case 12:
                remainder = System.currentTimeMillis() % 15L;
                index = (int) remainder;
                break;
            default:
                index = 0;
                break;
        }
        // Caps the index when the array is shorter than the modulus range.
        int safeIndex = index >= length ? length - 1 : index;
        return heartDrawableNames[safeIndex];
    }

    /**
     * The comment is echoed locally before it is sent, so the sender sees it at once. tag is 1 for
     * the anchor and 2 for everyone else. A JSON failure skips both the echo and the send.
     */
    public final void sendComment(String text) {
        String defaultName = "";
        JSONObject object = new JSONObject();
        try {
            object.put("tag", isAnchor ? 1 : 2);
            JSONArray array = new JSONArray();
            if (userTags != null) {
                for (int index = 0; index < userTags.size(); index++) {
                    array.put(userTags.get(index));
                }
            }
            object.put("tags", array);
            object.put("text", text);
            object.put("user_name_color", userNameColor);
            appendUserInfo(object);
            imHandler.showLocalComment(userTags, "" + ServerHandler.getUserId(), text,
                    ServerHandler.getCurrentUser() != null ? ServerHandler.getCurrentUser().getName() : defaultName,
                    userNameColor, null, false);
            imHandler.sendCustomMessage(2077, object.toString(), null);
        } catch (JSONException e) {
            LogUtil.e(e);
        }
    }

    /**
     * The given user comes first, then anchor, creator, inviter, partner and mic users, in that
     * order. isNotInList keeps each user from being added twice.
     */
    public final List<User> buildUserList(User user) {
        List<User> list = new ArrayList<>();
        if (user != null) {
            list.add(user);
        }
        if (isNotInList(list, anchorUser)) {
            list.add(anchorUser);
        }
        if (isNotInList(list, creatorUser)) {
            list.add(creatorUser);
        }
        if (isNotInList(list, inviterUser)) {
            list.add(inviterUser);
        }
        if (isNotInList(list, partnerUser)) {
            list.add(partnerUser);
        }
        List<User> users = micUsers;
        if (users != null && users.size() > 0) {
            for (int index = 0; index < micUsers.size(); index++) {
                User micUser = micUsers.get(index);
                if (isNotInList(list, micUser)) {
                    list.add(micUser);
                }
            }
        }
        return list;
    }

    /**
     * Only logged-in users can send hearts. Inside the 10 second window the heart is only animated
     * locally. Once the window has passed, a 10003 message is sent and a local comment is shown
     * instead of the local heart.
     */
    public final void sendHeart() {
        String defaultName = "";
        if (ServerHandler.isLogin()) {
            String drawableName = getDrawableNameByLevel(wealthLevel);
            if (checkInterval()) {
                try {
                    JSONObject object = new JSONObject();
                    // tag is 3 in roomType 3 and 2 in every other room type.
                    object.put("tag", roomType != 3 ? 2 : 3);
                    JSONArray array = new JSONArray();
                    if (userTags != null) {
                        for (int index = 0; index < userTags.size(); index++) {
                            array.put(userTags.get(index));
                        }
                    }
                    object.put("tags", array);
                    object.put("text", MyApplication.getToString(2131887271));
                    object.put("user_name_color", userNameColor);
                    appendUserInfo(object);
                    imHandler.sendCustomMessage(10003, object.toString(), null);
                    imHandler.showLocalComment(userTags, "" + ServerHandler.getUserId(), MyApplication.getToString(2131887271),
                            ServerHandler.getCurrentUser() != null ? ServerHandler.getCurrentUser().getName() : defaultName,
                            userNameColor, null, true);
                } catch (JSONException e) {
                    LogUtil.e(e);
                    LogUtil.d("KtvHomeActivity", "error=${e.message}");
                }
            } else {
                heartLayout.addHeart(drawableName);
            }
        }
    }

    /**
     * A logged-in user id is used when it is positive. Otherwise the visitor id is used, or "0"
     * when there is no visitor. The role follows isAnchor.
     */
    public final TRTCCloudDef.TRTCParams getTrtcParam() {
        int appId = TrtcConfig.sdkAppId;
        String roomIdText = "" + roomId;
        Integer userId = ServerHandler.getUserId();
        String userIdText;
        if (userId != null && userId.intValue() > 0) {
            userIdText = "" + userId;
        } else {
            VisitorUser visitor = AppConstants.visitorUser;
            userIdText = visitor != null ? visitor.id : "0";
        }
        LogUtil.d("getTrtcParam", "initTrtcSDK,appId=" + appId + ",userId=" + userIdText + ",roomId=" + roomIdText);
        JSONObject object = new JSONObject();
        JSONObject ucParams = new JSONObject();
        try {
            // Requests audio-only push through the custom business info string.
            ucParams.put("pure_audio_push_mod", 1);
            object.put("Str_uc_params", ucParams);
            LogUtil.d("KtvHomeActivity", "\u7eaf\u97f3\u9891\u63a8\u6d41\u53c2\u6570\uff1a " + object.toString());
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        int role = isAnchor ? 20 : 21;
        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams(appId, userIdText, userSig, roomIdText, "", object.toString());
        params.role = role;
        return params;
    }

    /**
     * Muted users are stopped before any network call. In color mode the payment is requested, but
     * the plain comment is still sent and the input cleared right away, without waiting for the
     * payment result.
     */
    public final void sendBarrage(String text) {
        if (isForbiddenSpeak) {
            ToastUtils2.show(this, "\u60a8\u5df2\u88ab\u7981\u8a00\uff0c\u4e0d\u80fd\u53d1\u5f39\u5e55");
            return;
        }
        if (colorBarrageMode) {
            ApiClient.getInstance().getService().payColorBarrage(roomId, barrageId, text).enqueue(new Callback<BaseResponse<ColorBarragePayResponse>>() {
                @Override
                public void onFailure(Call<BaseResponse<ColorBarragePayResponse>> call, Throwable t) {}

                @Override
                public void onResponse(Call<BaseResponse<ColorBarragePayResponse>> call,
                        Response<BaseResponse<ColorBarragePayResponse>> response) {
                    if (response.body() != null && response.body().state == 200) {
                        if (ValidationUtils.hasText(response.body().msg)) {
                            ToastUtils2.showText(response.body().msg);
                        }
                        // Runs only on state 200. A failed request is ignored silently.
                        KtvHomeActivity.onColorBarragePaid(KtvHomeActivity.this, response.body().data);
                    }
                }
            });
        }
        sendComment(text);
        commentInput.setText("");
        AppUtil.closeKeyBoard(commentInput);
    }

    /**
     * Sends the stored visitor credentials, or nulls when there are none. A network failure falls
     * back to the full login screen.
     */
    public final void visitorLogin() {
        VisitorUser visitor = AppConstants.visitorUser;
        String id;
        String atk;
        if (visitor != null) {
            id = visitor.id;
            atk = visitor.atk;
        } else {
            id = null;
            atk = null;
        }
        ApiClient.getInstance().getService().visitorLogin(roomId, id, atk).enqueue(new Callback<BaseResponse<VisitorUser>>() {
            @Override
            public void onFailure(Call<BaseResponse<VisitorUser>> call, Throwable t) {
                RegisterAndLoginActivity.showActivity(KtvHomeActivity.this, true, false);
            }

            @Override
            public void onResponse(Call<BaseResponse<VisitorUser>> call, Response<BaseResponse<VisitorUser>> response) {
                if (response != null && response.body() != null && response.body().data != null) {
                    VisitorUser data = response.body().data;
                    String visitorId = data.id;
                    String visitorAtk = data.atk;
                    // The returned credentials are stored in the shared visitor user before login,
                    // so later calls such as getTrtcParam see them.
                    if (AppConstants.visitorUser == null) {
                        AppConstants.visitorUser = new VisitorUser();
                    }
                    VisitorUser current = AppConstants.visitorUser;
                    current.id = data.id;
                    current.atk = data.atk;
                    current.name = data.name;
                    // Ask for policy consent first when it has not been given yet
                    if (!ImSdkManager.isInitialized() && !MyPreference.INSTANCE.isAgreePolicy()) {
                        new PolicyDialogUtil(new PolicyDialogUtil.Callback() {
                            private void doLogin(String userId, String token) {
                                cn.galvivo.modules.live_trtc.util.VisitorLoginUtil.login(userId, token, KtvHomeActivity.getLoginCallbackOf(KtvHomeActivity.this));
                            }

                            @Override
                            public void onDisagree() {
                                ToastUtils2.showText(KtvHomeActivity.this.getString(2131887841));
                            }

                            @Override
                            public void onAgree() {
                                MyApplication.sInstance.initAfterAgreePolicy();
                                MyApplication.getUiHandler().postDelayed(() -> doLogin(visitorId, visitorAtk), 300L);
                            }
                        }).show(KtvHomeActivity.this);
                    } else {
                        cn.galvivo.modules.live_trtc.util.VisitorLoginUtil.login(visitorId, visitorAtk, KtvHomeActivity.getLoginCallbackOf(KtvHomeActivity.this));
                    }
                } else {
                    // A response without data falls back to the login guide.
                    cn.galvivo.modules.live_trtc.util.LoginGuide.start(KtvHomeActivity.getActivityOf(KtvHomeActivity.this),
                            KtvHomeActivity.getLoginCallbackOf(KtvHomeActivity.this));
                }
            }
        });
    }

    /**
     * Broadcasts the current lyric position and pause state. It needs a selected song, and without
     * one it only shows a toast. The expiry is always 0, so this is never treated as an
     * invitation.
     */
    public final void syncLyricState(boolean lyricPause) {
        if (currentSong == null) {
            ToastUtils2.showText("\u6ca1\u6709\u6b4c\u66f2\u4fe1\u606f\uff0c\u8bf7\u5148\u70b9\u6b4c");
            return;
        }
        KtvJoinRoomBean.Playing playing = new KtvJoinRoomBean.Playing();
        playing.room_id = roomId;
        int songId = currentSong.song_id;
        String emptyName = "";
        playing.song_id = "" + songId;
        KtvSongListInfo.KtvSongItemInfo info = currentSong;
        playing.artist = info.artist;
        playing.duration = info.duration;
        KtvSongDownloadInfo lyric = info.lyric;
        playing.lyric_url = lyric.url;
        playing.name = info.name;
        playing.lyric_md5 = lyric.md5;
        playing.lyric_offset = lyric.offset;
        playing.lyric_role = lyricRole;
        playing.play_time = krcView.getLyricCurrentTime();
        playing.lyric_pause = lyricPause ? 1 : 0;
        playing.chorus_user_name = ServerHandler.getCurrentUser() != null ? ServerHandler.getCurrentUser().getName() : emptyName;
        playing.chorus_user_id = ServerHandler.getUserId();
        playing.chorus_expire = 0;
        String json = JsonUtil.toJson(playing);
        imHandler.sendCustomMessage(13006, json, null);
        ktvPresenter.updatePlaying(json);
    }
}
