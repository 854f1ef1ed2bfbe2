package cn.galvivo.modules.song_room.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.im.view.CircleImageView;
import cn.galvivo.modules.live_trtc.bean.ChatEntity;
import cn.galvivo.modules.live_trtc.bean.LiveSystemMsgBean;
import cn.galvivo.modules.live_trtc.model_view.LiveFlyManager;
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewGiftBoxAndHotProgressV2;
import cn.galvivo.modules.live_trtc.ui.views.HeartLayout;
import cn.galvivo.modules.live_trtc.util.LiveLoginCallback;
import cn.galvivo.modules.live_trtc.util.LiveNavigationHelper;
import cn.galvivo.modules.song_room.adapter.InviteSpeechSeatAdapter;
import cn.galvivo.modules.song_room.model.bean.KtvCourseBean;
import cn.galvivo.modules.song_room.model.bean.KtvSongListInfo;
import cn.galvivo.modules.song_room.model.bean.KtvSpeechRole;
import cn.galvivo.modules.song_room.model.bean.KtvViewerListInfo;
import cn.galvivo.modules.song_room.model.bean.User;
import cn.galvivo.modules.song_room.model.event.ChooseSongEvent;
import cn.galvivo.modules.song_room.ui.view.BannerFramelayout;
import cn.galvivo.modules.song_room.ui.view.KTVModelViewAnimalActivities;
import cn.galvivo.modules.song_room.ui.view.KrcView;
import cn.galvivo.modules.song_room.ui.view.KtvSendGiftDialog;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ForegroundMonitor;
import cn.galvivo.util.KeyboardPopupWindow;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import live.gift.ColorBarragePresenter;
import live.gift.LandscapeBarragePresenter;
import live.gift.LiveGiftDisplayController;
import live.gift.SvgaQueuePresenter;

import app.ktv.KtvHomePresenter;
import app.ktv.KtvImHandler;
import app.ktv.KtvRoomPrefs;

import live.ktv.listener.FollowListener;
import live.ktv.listener.KtvSpeechListener;

import app.richtext.RichTextHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * KTV直播间
 */
public class KtvHomeActivity extends BaseActivity implements View.OnClickListener, FollowListener, KtvSpeechListener {

    /**
     * Cleared in onPause; nothing shown here sets it back to true.
     */
    public static boolean isShowKtvHomeActivity;

    public int roomId;                           //房间号
    public HeartLayout heartLayout;
    public View bottomPanelView;
    public boolean inviteListShown;              //邀上麦面板是否显示
    public ImageView chorusIcon;
    public TextView leftStatusText;
    public TextView chorusNameView;
    public boolean isMicEnabled;
    public LinearLayout chorusLayout;
    public boolean hasChorus;
    public boolean hasChorusSong;
    public InviteSpeechSeatAdapter inviteSeatAdapter;
    public String songName;                      //选中歌曲
    public String token;
    public String lyricRole;
    public String currentSongId;
    public AlertDialog confirmDialog;
    public String chorusInfo;
    public User creatorUser;
    public boolean chorusEnded;
    public SvgaQueuePresenter bottomMenuHelper;
    public boolean isChorusOn;
    public LiveFlyManager giftBoxPresenter;
    public String currentSongId2;
    public ImageView micIcon2;
    public LiveGiftDisplayController giftHelper;
    public String chorusRole;
    public TextView micButtonText;
    public ColorBarragePresenter mBarrageManager;
    public KtvSongListInfo.KtvSongItemInfo currentSong;
    public boolean appointed;
    public LandscapeBarragePresenter commentPresenter;
    public KtvSongListInfo.KtvSongItemInfo pendingSong;
    public LiveModelViewGiftBoxAndHotProgressV2 giftBoxView;
    public User anchorUser;
    public boolean canExit;
    public FrameLayout courseFrame;
    public KTVModelViewAnimalActivities animalActivitiesView;
    public boolean landscape;
    public String roomName;
    public ImageView leftAvatar;
    public ImageView rightAvatar;
    public BannerFramelayout topBanner;
    public EditText commentInput;
    public BannerFramelayout bottomBanner;
    public KeyboardPopupWindow countdownTimer;
    public String backgroundImage;
    public AnimationDrawable headAnimation;
    public int micWaitCount;
    public AnimationDrawable hostAnimation;
    public Map extraParams;
    public AnimationDrawable loadingAnimation;
    public boolean accompanyPlaying;
    public AnimationDrawable waveAnimation;
    public String femaleHeadUrl;
    public String bottomBannerSessionId;
    public TextView courseStatusText;
    public User currentUser;
    public ImageView giftIcon;
    public User chorusPartner;
    public CircleImageView avatarView;
    public KrcView lyricView;
    public FrameLayout songInfoFrame;
    public TextView pauseButton;
    public TextView countText;
    public Timer timer;
    public FrameLayout courseBlackBg;
    public KtvCourseBean.CourseInfo courseInfo;
    public ImageView effectIcon;
    public int courseStyle;
    public int screenWidth;                      //屏幕宽度
    public TextView countdownText;
    public int roomLayoutState;
    public TextView courseTimeText;
    public List<User> userList;
    public View countdownView;
    public LinearLayout bottomStartLayout;
    public TimerTask countdownTask3;
    public boolean canSendBarrage;
    public KtvImHandler chorusPartnerList;
    public LinearLayout micStatusLayout;
    public TextView courseTitleText;
    public long chorusExpireTime;
    public LinearLayout exitLayout;
    public KtvHomePresenter ktvPresenter;
    public ImageView muteIcon;
    public TextView guardView;
    public ImageView bannedIcon;
    public boolean isHost2;
    public int creatorId;
    public KtvSendGiftDialog sendGiftDialog;
    public boolean isCountdownRunning2;
    public int loadedCount;
    public Handler uiHandler;
    public int careNum2;
    public int chooseSongCountdown;
    public int shareNum2;
    public LiveLoginCallback loginListener;
    public ForegroundMonitor.ForegroundListener appForegroundListener;

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Disables the clicked view for 1000 ms so a double tap cannot open two dialogs or send
        // the same request twice.
        RichTextHelper.disableViewForDuration(view, 1000L); // 防止重复点击
        Map<String, String> map;
        switch (view.getId()) {
            case 2131362567:
                sendEvent(53812003);
                ktvPresenter.showUserCard(creatorId + "", creatorId + "");
                break;
            case 2131363242:          //播放或者暂停
                map = new HashMap<String, String>();
                // The button's current label decides the action. "暂停" means the course is playing
                // and gets paused, "播放" means it gets resumed, and any other text does nothing.
                if (TextUtils.equals("暂停", pauseButton.getText())) {
                    ktvPresenter.pauseCourse();
                    // Updates the local course view to match the presenter before the label and
                    // icon are switched.
                    pauseCourse(false);
                    pauseButton.setText("播放");
                    pauseButton.setCompoundDrawablesWithIntrinsicBounds(2131233932, 0, 0, 0);
                    map.put("type", "2");
                    sendEvent(53812025, map);
                } else if (TextUtils.equals("播放", pauseButton.getText())) {
                    ktvPresenter.resumeCourse();
                    pauseCourse(true);
                    pauseButton.setText("暂停");
                    pauseButton.setCompoundDrawablesWithIntrinsicBounds(2131233931, 0, 0, 0);
                    map.put("type", "1");
                    sendEvent(53812025, map);
                }
                break;
            case 2131363596:          //退出全屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                effectIcon.setVisibility(View.VISIBLE);
                break;
            case 2131363599:          //开启或关闭麦克风
                // The mute icon's selected state is the inverse of the mic state, so a selected
                // icon turns the mic back on.
                setMicOn(!muteIcon.isSelected());
                break;
            case 2131363628:
                sendEvent(53812008);
                refreshMatchState();
                break;
            case 2131363636:          //全屏
                sendEvent(53812027);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case 2131363638:          //送礼
                sendEvent(53812024);
                // Gifts go to currentUser when one is set and fall back to anchorUser otherwise.
                // onClickSendGift ignores a null user.
                if (currentUser != null) {
                    onClickSendGift(currentUser);
                } else {
                    onClickSendGift(anchorUser);
                }
                break;
            case 2131363639:          //送礼
                if (currentUser != null) {
                    onClickSendGift(currentUser);
                } else {
                    onClickSendGift(anchorUser);
                }
                break;
            case 2131363701:
                sendEvent(53812006);
                UnifyJumpHandler.INS.jump(this, extraParams, false);
                break;
            case 2131363722:
                // When ensureLoggedIn returns true the click is consumed by the login flow, so the
                // click is tracked here and the action does not run.
                if (ensureLoggedIn()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                sendEvent(53812021);
                shareRoom();
                break;
            case 2131363726:
                if (ensureLoggedIn()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                sendEvent(53812020);
                showMoreMenu();
                break;
            case 2131363755:
                sendEvent(53812028);
                showVoiceControllerDialog();
                break;
            case 2131365737:
                showKickOrBanDialog(bottomBannerSessionId);
                break;
            case 2131365755:          //上麦
                if (ensureLoggedIn()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                map = new HashMap<String, String>();
                // The event type is "2" if the user already holds a mic slot and "1" if they are
                // asking for one.
                map.put("type", appointed ? "2" : "1");
                sendEvent(53812015, map);
                // A mic is requested only when the user is neither appointed nor singing.
                // Otherwise the click offers to step down.
                if (!appointed && !accompanyPlaying) {
                    ktvPresenter.fetchConnectMic();
                } else {
                    showStepDownConfirmDialog();
                }
                break;
            case 2131365869:
                showDeleteSongDialog();
                break;
            case 2131365870:
                showStopSongDialog();
                break;
            case 2131365908:
                if (ensureLoggedIn()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                showMicListDialog();
                break;
            case 2131366054:
                map = new HashMap<String, String>();
                // femaleHeadUrl is sent as the mic user id and is also passed to
                // showKickOrBanDialog as that id.
                map.put("micuserId", femaleHeadUrl);
                sendEvent(53812011, map);
                showKickOrBanDialog(femaleHeadUrl);
                break;
            case 2131367282:
                if (ensureLoggedIn()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                sendEvent(53812031);
                ktvPresenter.fetchConnectMic();
                break;
            case 2131367929:          //发弹幕
                if (ensureLoggedIn()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                String s = commentInput.getText().toString();
                // An empty barrage only shows a toast. Whitespace-only text is not empty and is
                // sent.
                if (s.isEmpty()) {
                    ToastUtils2.showShortToast(this, "请输入要说的话");
                    break;
                }
                sendBarrage(s);
                break;
            case com.meishu.sdk.R.id.tv_action:          //确定合唱歌曲
                // Both flags are set before branching, so the song-chorus and download paths see
                // the same state.
                chorusEnded = true;
                isChorusOn = true;
                // When a chorus song is already loaded, this click ends the chorus. Otherwise it
                // opens the download screen for currentSongId2 with chorusRole.
                if (hasChorusSong) {
                    lyricView.setChorus(false);
                    ktvPresenter.stopChorus();
                    chorusLayout.setVisibility(View.GONE);
                } else {
                    // Integer.valueOf throws NumberFormatException if currentSongId2 is null or
                    // not numeric.
                    DownloadSongActivity.showActivity(this, 0, Integer.valueOf(currentSongId2),
                            false, true, chorusRole);
                }
                break;
            case 2131370261:
                sendEvent(53812019);
                // 继续弹出键盘
            case 2131369194:
                AppUtil.showKeyBoard(commentInput);
                break;
            case 2131369240:
                map = new HashMap<String, String>();
                map.put("type", "1");
                sendEvent(53812029, map);
                showSchoolCourseDialog(true, 0);
                break;
            case 2131369285:          //预置弹幕
                selectBarrageByIndex(1);
                break;
            case 2131369286:          //预置弹幕
                selectBarrageByIndex(2);
                break;
            case 2131369287:          //预置弹幕
                selectBarrageByIndex(3);
                break;
            case 2131369289:
                // Toggles the barrage switch; updateBarrageSwitch refreshes the UI from the new
                // value.
                canSendBarrage = !canSendBarrage;
                updateBarrageSwitch();
                break;
            case 2131369493:          //关注
                sendEvent(53812005);
                // The follow event is sent before the login check, so it is recorded even for
                // users who are not logged in.
                if (ensureLoggedIn()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                ktvPresenter.followUser(creatorId, creatorId);
                break;
            case 2131369907:          //点歌
                map = new HashMap<String, String>();
                map.put("type", "2");
                sendEvent(53812029, map);
                OrderSongActivity.showActivity(this, roomId);
                break;
            default:
                break;
        }
        // Every path that leaves early still calls trackViewOnClick before returning, so each
        // click is tracked exactly once.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onClickSetting(boolean onStage, int type) {
        showChorusOptionsDialog(onStage, type);
    }

    @Override
    public void onClickSettop(int key) {
        //置顶
        ktvPresenter.fetchSettopOrder(key);
    }

    @Override
    public void onClickSendGift(final User user) {
        if (user == null) {
            return;
        }
        // Closes any open confirmation dialog first so it does not stay on top of the gift dialog.
        AppUtil.safeDismiss(confirmDialog);
        sendGiftDialog = new KtvSendGiftDialog(this, null, roomId + "", user.id + "");
        sendGiftDialog.show();
        // Users are set after show(), so they are filled in on a dialog that is already created.
        sendGiftDialog.setUsers(collectUsers(user));
        ktvPresenter.fetchMicOrder(0);
    }

    @Override
    public void onClickUserIcon(int userId) {
        ktvPresenter.showUserCard(userId + "", creatorId + "");
    }

    //*************************************生命周期相关代码*************************************//

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clears the "joining" flag as soon as the room screen exists; onNewIntent clears it again
        // when the screen is reused.
        MyPreference.INSTANCE.setAttributeBoolean("joining_ktv", false);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(2131558774);

        screenWidth = AppUtil.getScreenWidth(this);
        // roomLayoutState is set to the screen height in pixels.
        roomLayoutState = AppUtil.getScreenHeight(this);
        // Registers with EventBus here; onDestroy unregisters to match.
        EventBus.getDefault().register(this);

        //读取房间号和token
        roomId = getIntent().getIntExtra("room_id", 0);
        // roomId defaults to 0 when the intent has no "room_id", and that 0 is also stored in
        // KtvRoomPrefs.
        KtvRoomPrefs.setRoomId(roomId);
        token = getIntent().getStringExtra("TOKEN");
        // The presenter must exist before KtvImHandler, because the handler is given it as an
        // argument.
        ktvPresenter = new KtvHomePresenter(this, this, roomId);
        chorusPartnerList = new KtvImHandler(this, ktvPresenter, roomId, this);
        timer = new Timer();
        userList = new ArrayList<>();

        //初始化界面控件
        initView();
        if (ServerHandler.isLoggedIn()) {
            // 已有用户登录状态
            LiveNavigationHelper.navigate(this, loginListener);
        } else {
            loginVisitorAndEnter();
        }

        initVideoViews();

        // Added here and removed in onDestroy with the same listener field. If the field changed
        // in between, the removal would not match.
        ForegroundMonitor.getInstance().addListener(appForegroundListener);
    }

    @Override
    public void onDestroy() {
        // Listeners and shared TRTC resources are released first, before the views they may call
        // back into are torn down.
        chorusPartnerList.removeListeners();
        ktvPresenter.destroySharedTrtc();
        if (lyricView != null) {
            lyricView.stop();
        }
        // Cancelling the Timer also drops pending tasks such as countdownTask3. The field is set
        // to null so no new tasks are scheduled.
        if (timer != null) {      //取消计时器
            timer.cancel();
            timer = null;
        }
        EventBus.getDefault().unregister(this);
        if (bottomMenuHelper != null) {
            bottomMenuHelper.onDestroy();
        }
        if (giftBoxPresenter != null) {
            giftBoxPresenter.onDestroy();
        }
        if (mBarrageManager != null) {
            mBarrageManager.onDestroy();
            mBarrageManager = null;
        }
        if (commentPresenter != null) {
            commentPresenter.onDestroy();
            commentPresenter = null;
        }
        if (countdownTimer != null) {
            countdownTimer.dismissPopup();
            countdownTimer = null;
        }
        if (giftHelper != null) {
            giftHelper.onDestroy();
            giftHelper = null;
        }
        if (giftBoxView != null) {
            giftBoxView.onDestroy();
            giftBoxView = null;
        }
        if (animalActivitiesView != null) {
            animalActivitiesView.onDestroy();
            animalActivitiesView = null;
        }
        // uiHandler has no null check, so onDestroy assumes it was created. Removing all callbacks
        // stops posted runnables from touching views after destroy.
        uiHandler.removeCallbacksAndMessages(null);
        uiHandler = null;
        ForegroundMonitor.getInstance().removeListener(appForegroundListener);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        isShowKtvHomeActivity = false;
    }

    @Override
    public void onConfigurationChanged(Configuration childConfig) {
        super.onConfigurationChanged(childConfig);
        // Runs only when the activity handles orientation changes itself. Other orientation values
        // are ignored.
        switch (childConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE: // 横屏
                switchToLandscape();
                break;
            case Configuration.ORIENTATION_PORTRAIT: // 竖屏
                switchToPortrait();
                break;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MyPreference.INSTANCE.setAttributeBoolean("joining_ktv", false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChooseSongEvent event) {
        // A null event is ignored. event.songInfo is assumed non-null below.
        if (event == null) {
            return;
        }
        // If the user is singing, the chosen song is loaded right away. Otherwise it is stored as
        // pending: currentSongId holds the lyric role and chorusInfo the lyric path.
        if (accompanyPlaying) {
            songName = event.songInfo.name;
            currentSongId2 = event.songInfo.song_id + "";

            //如果不属于合唱歌曲, lyricRole和chorusRole都是null, 默认不合唱
            chorusRole = lyricRole = event.lyric_role;
            loadLyrics(event.lyricPath);
            // Timing is reset after loading so the new lyrics start from zero.
            lyricView.setChorus(lyricRole != null);
            lyricView.resetTiming();

            currentSong = event.songInfo;
            if (ValidationUtils.isStringNotEmpty(event.lyric_role)) {   //合唱歌曲
                hasChorusSong = true;
                showChorusInvite(event.songInfo);
            }
        } else {
            currentSongId = event.lyric_role;
            chorusInfo = event.lyricPath;
            pendingSong = event.songInfo;
        }
        this.ktvPresenter.setupSong(event.songInfo, event.originPath, event.accompanyPath,
                event.lyricPath, event.lyric_role, accompanyPlaying);
        this.ktvPresenter.setMusicPitch(0.0F);
        // Each song choice restarts the countdown at 10.
        chooseSongCountdown = 10;
        // Users without a mic slot get the quit confirmation after choosing.
        if (!appointed) {
            showQuitConfirmDialog();
        }
    }

    @Override
    public void onExitRoom() {
        // Singing audio stops even for the host. Only non-hosts see the disband toast and screen.
        if (accompanyPlaying && ktvPresenter != null) {
            ktvPresenter.stopMusicAndPlay("upper");
        }
        if (isHost2) {
            return;
        }
        // 房间解散
        ToastUtils2.showShortToast(this, "房间已解散");
        KtvDisbandActivity.showActivity(this, roomId);
        finish();
    }

    @Override
    public void onInvitedToSpeechSeat(KtvSpeechRole info) {
        if (info == null) return;
        showInviteChorusDialog(info.kind);
    }

    @Override
    public void onReceiveCommentMsg(ChatEntity chatEntity, boolean isFollow) {
        addChatEntity(chatEntity);
        // This checks the requested orientation, not the actual one. In landscape the barrage is
        // sent to commentPresenter as well as the chat list.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            //横屏时同时交给横屏弹幕显示
            commentPresenter.addBarrage(chatEntity);
        }
        // A heart is added only for follow messages and only when heartLayout exists.
        if (isFollow && heartLayout != null) {
            heartLayout.addHeart(chatEntity.imageName);
        }
    }

    /**
     * 强制下麦
     */
    @Override
    public void onForceDisconnect() {
        LogUtil.info("KtvHomeActivity", "onForceDisconnect: " + accompanyPlaying);
        // Cleared first so every branch below runs as not appointed.
        appointed = false;
        if (accompanyPlaying) {
            ktvPresenter.stopMusicAndPlay("upper");
            accompanyPlaying = false;
            topBanner.setVisibility(View.GONE);
            topBanner.reset();
            bottomPanelView.setVisibility(View.GONE);

            leftStatusText.setVisibility(View.GONE);
            chorusNameView.setVisibility(View.GONE);
            songInfoFrame.setVisibility(View.GONE);
            courseBlackBg.setVisibility(View.GONE);
            // courseStyle 1 shows the course title; any other style shows the start layout.
            if (courseStyle == 1) {
                courseTitleText.setVisibility(View.VISIBLE);
            } else {
                bottomStartLayout.setVisibility(View.VISIBLE);
            }
            micIcon2.setBackgroundResource(2131232861);
            micButtonText.setText("排麦");
            countdownView.setVisibility(View.GONE);
            countdownText.setVisibility(View.GONE);
            courseTimeText.setVisibility(View.GONE);

            // Clears the mic time limit and stops the countdown, so a later onMicLimitTimeChanged
            // starts fresh.
            chorusExpireTime = 0;
            isCountdownRunning2 = false;
            if (countdownTask3 != null) {
                countdownTask3.cancel();   //下麦取消任务定时器
                countdownTask3 = null;
                // Purging removes the cancelled task from the shared timer's queue.
                purgeTimer();
            }
        } else {
            // If the bottom slot belongs to the current user, the user leaves the mic and the slot
            // is cleared. Otherwise only the mic button is reset.
            if (TextUtils.equals(bottomBannerSessionId, ServerHandler.getCurrentUserId() + "")) {
                ktvPresenter.leaveMic();
                chorusPartner = null;
                bottomBannerSessionId = null;
                bottomBanner.reset();
                bottomBanner.setVisibility(View.GONE);
            } else {
                micIcon2.setBackgroundResource(2131232861);
                micButtonText.setText("排麦");
            }
        }
    }

    @Override
    public void onInvitedToConnectMic() {
        showMicOrderDialog();
    }

    @Override
    public void onEndKtvRoom(boolean success) {  //结束KTV直播
        // On success, playback stops before the disband screen opens and this activity finishes.
        if (success) {
            ktvPresenter.stopCoursePlayer();
            if (accompanyPlaying) {
                ktvPresenter.stopMusicAndPlay("upper");
            }
            KtvDisbandActivity.showActivity(this, roomId); //进入歌房解散界面
            finish();
        } else {
            // On failure the guard view is made clickable again so the user can retry. No toast is
            // shown if guardView is null.
            if (guardView != null) {
                guardView.setClickable(true);
                ToastUtils2.showShortToast(this, "解散歌房失败");
            }
        }
    }

    @Override
    public void onCourseStart() {
        showPauseState();
        // Landscape skips the effect icon. It comes back through the exit-fullscreen click.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            return;
        }
        // The event is sent only when the icon changes from hidden to shown, not on every course
        // start.
        if (effectIcon.getVisibility() == View.GONE) {
            sendEvent(53812026);
        }
        effectIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCourseProgresChangedByUser(float seekTo) {
        if (courseInfo == null) {
            return;
        }
        courseInfo.seek_to = seekTo;
        // pause is stored as 1 while the course is active and 0 otherwise.
        courseInfo.pause = ktvPresenter.isCourseActive() ? 1 : 0;
        updateCourseInfo(courseInfo);
    }

    @Override
    public void onCourseComplete() {
        pauseButton.setText("播放");
        pauseButton.setCompoundDrawablesWithIntrinsicBounds(2131233932, 0, 0, 0);
        courseStatusText.setText("课件播放结束");
    }

    @Override
    public void onDownloadLrcSuccess(final String lrcPath, final long currentTime, final int backOffset, int type) {
        // Lyrics load before the null check, so loadLyrics must handle a null lyricView itself.
        loadLyrics(lrcPath);
        if (lyricView == null) {
            return;
        }
        // Only type 0 starts playback. The post defers it until the view has been laid out.
        if (type == 0) {
            lyricView.post(new Runnable() {
                @Override
                public void run() {
                    lyricView.setVisibility(View.VISIBLE);
                    lyricView.start();
                    lyricView.setLyricCurrentTime(currentTime); //设置播放时间
                    lyricView.setBackOffset(backOffset);
                }
            });
        }
    }

    @Override
    public void onRefreshInviteSpeechList(KtvViewerListInfo result) {
        // Results that arrive while the invite panel is hidden are dropped.
        if (inviteListShown && result != null) {
            inviteSeatAdapter.setUsers(result.users);
        }
    }

    @Override
    public void onMicLimitTimeChanged(long ms) {
        chorusExpireTime = ms;
        startLimitTime();
    }

    @Override
    public void onRefreshSystemNotice(LiveSystemMsgBean result, boolean isAnchor) {
        // Messages with an empty list are ignored. Non-anchors receive only messages addressed to
        // their own user id.
        if (result != null && !ValidationUtils.isCollectionEmpty(result.list)) {
            // 非全员消息只处理发给自己的
            if (isAnchor || TextUtils.equals(result.receiveId, ServerHandler.getCurrentUserId() + "")) {
                Map<String, String> map = new HashMap<String, String>();
                // The event type is found by searching result.toString() for the text "我也关注" or
                // "我也分享".
                if (result.toString().contains("我也关注")) {
                    map.put("type", "2");
                    sendEvent(53812017, map);
                } else if (result.toString().contains("我也分享")) {
                    map.put("type", "1");
                    sendEvent(53812017, map);
                }

                ChatEntity message = new ChatEntity();
                message.systemMsgBean = result;
                addChatEntity(message);
            }
        }
    }

}
