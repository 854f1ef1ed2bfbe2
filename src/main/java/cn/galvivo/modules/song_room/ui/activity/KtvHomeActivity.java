package cn.galvivo.modules.song_room.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.DisplayCutout;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.im.view.CircleImageView;
import cn.galvivo.modules.live_trtc.bean.ColorBarragePayResponse;
import cn.galvivo.modules.live_trtc.bean.LiveColorBarrage;
import cn.galvivo.modules.live_trtc.model_view.LiveFlyManager;
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewGiftBoxAndHotProgressV2;
import cn.galvivo.modules.live_trtc.presenter.EnterLiveEffectPresenter;
import cn.galvivo.modules.live_trtc.presenter.SystemMsgQueuePresenter;
import cn.galvivo.modules.live_trtc.ui.adapter.LiveBarragesAdapter;
import cn.galvivo.modules.live_trtc.ui.views.HeartLayout;
import cn.galvivo.modules.live_trtc.util.LiveLoginCallback;
import cn.galvivo.modules.song_room.adapter.InviteSpeechSeatAdapter;
import cn.galvivo.modules.song_room.adapter.KtvBottomViewerAdapter;
import cn.galvivo.modules.song_room.adapter.KtvChorusPartnerListAdapter;
import cn.galvivo.modules.song_room.adapter.KtvSchoolCourseAdapter;
import cn.galvivo.modules.song_room.adapter.KtvViewerAdapter;
import cn.galvivo.modules.song_room.adapter.MicInOrderAdapter;
import cn.galvivo.modules.song_room.adapter.MicMasterAdapter;
import cn.galvivo.modules.song_room.model.bean.KtvChorusEndBean;
import cn.galvivo.modules.song_room.model.bean.KtvCourseBean;
import cn.galvivo.modules.song_room.model.bean.KtvSongListInfo;
import cn.galvivo.modules.song_room.model.bean.User;
import cn.galvivo.modules.song_room.ui.view.BannerFramelayout;
import cn.galvivo.modules.song_room.ui.view.KTVModelViewAnimalActivities;
import cn.galvivo.modules.song_room.ui.view.KrcView;
import cn.galvivo.modules.song_room.ui.view.KtvSendGiftDialog;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ForegroundMonitor;
import cn.galvivo.util.KeyboardPopupWindow;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.PolicyDialogUtil;
import cn.galvivo.util.ToastUtils2;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tencent.rtmp.ui.TXCloudVideoView;

import app.im.ImSdkManager;

import app.ktv.KtvHomePresenter;
import app.ktv.KtvImHandler;

import live.ktv.listener.FollowListener;
import live.ktv.listener.KtvSpeechListener;

import live.gift.ColorBarragePresenter;
import live.gift.LandscapeBarragePresenter;
import live.gift.LiveGiftDisplayController;
import live.gift.SvgaQueuePresenter;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Room screen for the singing room. Most fields are public and are read and written through the
 * static get/set/call helpers below, so inner classes and other objects can reach this state. The
 * helpers hold no logic of their own.
 */
public class KtvHomeActivity extends BaseActivity
        implements View.OnClickListener, FollowListener, KtvSpeechListener {

    public static boolean isShowKtvHomeActivity;
    public int roomMode;
    public TextView artistTitleText;
    public HeartLayout heartLayout;
    public CircleImageView hostAvatar;
    public TextView closeMicText;
    public View guardView;
    public CircleImageView anchorAvatar;
    public Handler sysConfigHandler;
    public boolean hasChorus;
    public TextView guestNameText;
    public ImageView iconA;
    public TextView hostNameText;
    public TextView countdownText;
    public boolean isChorusPending;
    public TextView guestNameText2;
    public ImageView iconC;
    public boolean autoFollow;
    public TextView timerLabel;
    public boolean isPending;
    public LinearLayout chorusLayout;
    public ImageView iconD;
    public MicInOrderAdapter seatQueueAdapter;
    public boolean isLeaving;
    public boolean hasChorusSong;
    public boolean isChorusOn;
    public boolean isCountdownRunning;
    public InviteSpeechSeatAdapter coSingerAdapter;
    public boolean hasInviter;
    public String chorusRole;
    public String token;
    public InviteSpeechSeatAdapter coSingerListAdapter;
    public TextView followButton;
    public boolean isMicListShown;
    public String roomName;
    public int gridWidth;
    public MicMasterAdapter micMasterAdapter;
    public int micWaitCount;
    public boolean secondPrivilegeShowing;
    public String songId;
    public AlertDialog singDialog;
    public KtvViewerAdapter pkViewerAdapter;
    public AlertDialog confirmDialog;
    public boolean firstPrivilegeShowing;
    public String creatorId;
    public ImageView closeButton;
    public FrameLayout dialogContainer;
    public User currentUser;
    public boolean canSendBarrage;
    public SvgaQueuePresenter bottomMenuHelper;
    public User anchorUser;
    public boolean canSeatOperate;
    public DisplayCutout displayCutout;
    public String liveUserSig;
    public LiveFlyManager liveFlyPresenter;
    public String songQueue;
    public boolean isLiveFlag;
    public ImageView micIcon2;
    public LiveGiftDisplayController giftManager;
    public String propertyId;
    public int screenHeight;
    public TextView micButtonText;
    public LandscapeBarragePresenter topBoardHelper;
    public KtvSongListInfo.KtvSongItemInfo currentSong;
    public boolean appointed;
    public ColorBarragePresenter redEnvelopeAdapter;
    public KtvSongListInfo.KtvSongItemInfo pendingSong;
    public RelativeLayout videoContainer;
    public LiveModelViewGiftBoxAndHotProgressV2 liveModelViewGiftBoxAndHotProgressV2;
    public boolean isBanned;
    public FrameLayout courseLayout;
    public TXCloudVideoView localVideoView;
    public User inviterUser;
    public boolean isUserInList;
    public FrameLayout rtcLayout;
    public TXCloudVideoView remoteVideoView;
    public SystemMsgQueuePresenter micMqttHelper;
    public boolean hotWinShow;
    public FrameLayout courseFrame;
    public LinearLayout bottomBar;
    public EnterLiveEffectPresenter colorBarrageHelper;
    public TextView chorusToggleText;
    public FrameLayout frameA;
    public LinearLayout bottomBarLayout;
    public KTVModelViewAnimalActivities aliveModuleView;
    public LinearLayout bottomPanel;
    public FrameLayout frameB;
    public CircleImageView avatarView;
    public LinearLayout anchorSeatLayout;
    public FrameLayout frameE;
    public CircleImageView avatarView2;
    public LiveBarragesAdapter liveBarragesAdapter;
    public boolean isChorusStartedFlag;
    public ImageView backIcon;
    public TextView songNameText;
    public MyLinearLayoutManager barrageLayoutManager;
    public boolean isBarrageEnabledFlag;
    public ImageView micIcon;
    public RecyclerView seatRecycler;
    public List<String> inviteSpeakerIds;
    public String hideIcon;
    public ImageView muteIcon;
    public RecyclerView viewerList;
    public LinearLayout barrageContainer;
    public String hideLocation;
    public ImageView chorusIcon;
    public BannerFramelayout bottomBanner;
    public EditText commentInput;
    public String femaleHeadUrl;
    public List<String> tagNames;
    public BannerFramelayout topBanner;
    public KeyboardPopupWindow countdownTimer;
    public String userNameColor;
    public AnimationDrawable animA;
    public ImageView effectIcon;
    public int courseStyle;
    public AnimationDrawable animB;
    public ImageView cameraIcon;
    public Map inviteCountMap;
    public AnimationDrawable animD;
    public ImageView moreMenuAnchor;
    public KtvBottomViewerAdapter viewerAdapter;
    public AnimationDrawable animE;
    public boolean isFullscreen;
    public KtvSchoolCourseAdapter courseAdapter;
    public AnimationDrawable animF;
    public String roomKind;
    public boolean isCourseLoading;
    public TextView chorusCountdownText;
    public String songName;
    public String barrageIdFallback;
    public boolean isHost;
    public TextView tagNumText;
    public User anchorUser2;
    public boolean isHost2;
    public TextView courseStatusText;
    public ImageView iconG;
    public User chorusPartner;
    public String txChatGroupId;
    public RecyclerView courseList;
    public CircleImageView heartAvatar1;
    public TextView lyricRole;
    public String chorusInfo;
    public RecyclerView invitedListView;
    public FrameLayout frameG;
    public KrcView lyricsView;
    public String appointExpireTime;
    public FrameLayout courseBlackBg;
    public ImageView iconH;
    public List<LiveColorBarrage> barrageList;
    public TextView courseTimeText;
    public TextView hideText;
    public Timer timer;
    public boolean micStatusFlag;
    public FrameLayout bannerContainer;
    public AlertDialog voiceDialog;
    public TimerTask countdownTask;
    public TextView barrageOneText;
    public KtvCourseBean.CourseInfo courseInfo;
    public ImageView courseImage;
    public TimerTask countdownTask2;
    public TextView barrageTwoText;
    public int chorusVolume;
    public int buttonWidth;
    public TextView artistText;
    public TextView barrageThreeText;
    public int gridHeight;
    public TextView bottomNameText;
    public TextView giftRefillText;
    public List<User> micOrderList;
    public LinearLayout bottomBarLayout2;
    public View countdownView;
    public int roomLayoutState;
    public int screenOrientation;
    public LinearLayout chorusToggleLayout;
    public LinearLayout bottomBarContainer;
    public TimerTask countdownTask3;
    public boolean timeoutFlag;
    public KtvImHandler imHandler;
    public LinearLayout bottomRightLayout;
    public TextView micStatusText;
    public long serverTimeOffset;
    public LinearLayout chatLayout;
    public boolean anchorInvited;
    public LinearLayout bottomStartLayout2;
    public KtvHomePresenter ktvPresenter;
    public TextView closeView;
    public View actionDivider;
    public KtvChorusPartnerListAdapter chorusPartnerAdapter;
    public ImageView giftIcon;
    public ImageView backButton;
    public TextView cancelBtn;
    public LinearLayout anchorSeatLayout2;
    public TextView chorusNameView;
    public ImageView closeView2;
    public boolean isLiveFlag2;
    public int localPos;
    public KtvSendGiftDialog ktvSendGiftDialog;
    public TextView nameC;
    public boolean isShowMoreMenu;
    public boolean accompanyPlaying;
    public RecyclerView micOrderBottomList;
    public int topBannerId;
    public boolean isMoreMic;
    public long chorusExpireTime;
    public int secondCountdown;
    /**
     * maxSeatCount (11) and maxSeats (1000) are separate limits. Neither is read in the code shown
     * here.
     */
    public final int maxSeatCount = 11;
    public int roomLevel = 0;
    public int micLevelLimit = 5;
    public int userRole = 2;
    public final int maxSeats = 1000;
    // refreshes the viewer list every 10 seconds
    public Handler pollHandler = new Handler() {
        // This handler is an anonymous inner class, so it holds a reference to the activity.
        // Messages still queued after the activity finishes keep it reachable until they run or
        // are removed.
        @Override
        public void handleMessage(Message msg) {
            // Message 1000 is both the trigger and the reschedule. Each handled message posts the
            // next one 10000 ms later, so one sendEmptyMessage(1000) starts a refresh every 10
            // seconds. The loop only stops when pending 1000 messages are removed from this
            // handler.
            if (msg.what == 1000) {
                // The first argument is passed as 0 and the second as true. The foreground
                // listener calls the same method with false.
                KtvHomeActivity.getKtvPresenter(KtvHomeActivity.this).fetchViewerList(0, true);
                // The delay is a long in milliseconds: 10000L is 10 s. Posting again before the
                // next refresh keeps exactly one pending message per running loop, as long as
                // nothing else posts 1000 meanwhile.
                sendEmptyMessageDelayed(1000, 10000L);
            }
        }
    };
    public boolean supportRedEnvelope = true;
    /**
     * This only marks a refresh as pending through setRefreshPending. It does no refresh work
     * itself, and the code shown here never posts it.
     */
    public Runnable delayedRefreshTask = new Runnable() {
        @Override
        public void run() {
            // This sets the flag to true only. Clearing it is left to whoever reads the flag.
            KtvHomeActivity.setRefreshPending(KtvHomeActivity.this, true);
        }
    };
    public String inputDraft = "";
    public int endCountdownSeconds = 15;
    public int startCountdownSeconds = 15;
    public int chorusStartSeconds = 30;
    public int bgmVolumeProgress = 30;
    public int giftRecipientCount = 50;
    public int chooseSongCountdown = 10;
    public int loadedCount = 100;
    public int micWaitSeconds = 30;
    public boolean isDarkTheme = true;
    public int reverbMode = -1;
    public LiveLoginCallback loginListener = new LiveLoginCallback() {

        @Override
        public void loginFail(boolean isNetError, String msg) {
            LogUtil.print(msg);
            ToastUtils2.showShortToast("登录失败，自动退出课堂");
            // The policy dialog is shown only when the IM SDK is not initialized and the user has
            // not agreed to the policy yet. In every other case the page closes at once.
            if (!ImSdkManager.isInitialized() && !MyPreference.INSTANCE.isAgreePolicy()) {
                PolicyDialogUtil policyDialogUtil = new PolicyDialogUtil(new PolicyDialogUtil.PolicyDialogListener() {
                    @Override
                    public void onRejected() {
                        // 用户拒绝隐私政策，显示提示并关闭页面
                        ToastUtils2.showShortToast(KtvHomeActivity.this.getString(2131887841));
                        KtvHomeActivity.this.finish();
                    }

                    @Override
                    public void onAccepted() {
                        // 用户同意隐私政策，完成初始化后关闭页面
                        MyApplication.sInstance.initAfterAgreePolicy();
                        KtvHomeActivity.this.finish();
                    }
                });
                policyDialogUtil.show(KtvHomeActivity.this);
            } else {
                KtvHomeActivity.this.finish();
            }
        }

        @Override
        public void loginSuccess() {
            LogUtil.log("KtvHomeActivity", "mLoginView loginSuccess");
            KtvHomeActivity.callJoinImRoom(KtvHomeActivity.this);
            // getToken reads the token field as it is when login succeeds. If it is still null at
            // that point, null is passed through.
            KtvHomeActivity.getKtvPresenter(KtvHomeActivity.this).refreshRoomInfo(KtvHomeActivity.getToken(KtvHomeActivity.this));
        }
    };
    /**
     * volumeScale starts at 0, and lastCheckTimeMs starts at 0 ms, which means no check has been
     * done yet.
     */
    public float volumeScale = 0.0F;
    public long lastCheckTimeMs = 0L;
    /**
     * These resource names are in praise-animation order. A later step turns each name into a
     * drawable resource by name, so every entry must match an existing drawable.
     */
    public String[] drawableNames = {
            "live_praise_7_0", "live_praise_7_1", "live_praise_7_2",
            "live_praise_7_3", "live_praise_7_4", "live_praise_8_0",
            "live_praise_8_1", "live_praise_9_0", "live_praise_9_1",
            "live_praise_10_0", "live_praise_10_1", "live_praise_11_0",
            "live_praise_11_1", "live_praise_12_0", "live_praise_12_1"
    };
    public CommonDialog rechargeDialog = null;
    // keeps the barrage input above the soft keyboard
    public KeyboardPopupWindow.OnKeyboardHeightListener keyboardListener = new KeyboardPopupWindow.OnKeyboardHeightListener() {
        @Override
        public void onKeyboardHeightChanged(int keyboardHeight, int orientation) {
            // Nothing happens until the keyboard popup window exists.
            if (KtvHomeActivity.getCountdownTimer(KtvHomeActivity.this) == null) return;
            // Heights above 1500 px are ignored, so the barrage bar is never placed from such a
            // reading. Its visibility and margin stay as they were.
            if (keyboardHeight > 1500) {
                return;
            }
            // The barrage input is visible only while the keyboard is shown. It is set to GONE
            // again when the keyboard hides.
            if (KtvHomeActivity.getCountdownTimer(KtvHomeActivity.this).isKeyboardShown()) {
                barrageContainer.setVisibility(View.VISIBLE);

                //判断容器是否位于底部
                boolean onBottom = false;
                // Decides whether dialogContainer reaches the bottom of the screen. This sets
                // whether the navigation bar height has to be taken off the keyboard height.
                if (isCountdownRunning) {
                    // While isCountdownRunning is true, the container has to match screenHeight
                    // exactly.
                    onBottom = dialogContainer.getHeight() == screenHeight;
                } else {
                    // Otherwise the height left over is compared with the navigation bar height.
                    // For example, screenHeight 2340 minus container 2214 minus nav bar 126 gives
                    // 0, which counts as bottom. A leftover of 12 does not.
                    int surplusHeight = screenHeight - dialogContainer.getHeight() - AppUtil.getNavigationBarHeight(KtvHomeActivity.this);
                    // A 10 px tolerance in either direction absorbs rounding between the measured
                    // heights.
                    onBottom = Math.abs(surplusHeight) < 10;
                }
                // The margin is changed on the existing params object and is not set back with
                // setLayoutParams. It shows up on the next layout pass.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) barrageContainer.getLayoutParams();
                if (onBottom) {
                    // When the container already reaches past the navigation bar, the keyboard
                    // height is measured from the bottom of the screen. So the nav bar height is
                    // taken off: keyboard 900 with nav bar 126 gives a bottomMargin of 774.
                    layoutParams.bottomMargin = keyboardHeight - AppUtil.getNavigationBarHeight(KtvHomeActivity.this);
                } else {
                    // When the container already ends above the navigation bar, the full keyboard
                    // height is used as the margin.
                    layoutParams.bottomMargin = keyboardHeight;
                }
            } else {
                barrageContainer.setVisibility(View.GONE);
            }
        }
    };
    public ForegroundMonitor.OnForegroundListener foregroundListener = new ForegroundMonitor.OnForegroundListener() {
        @Override
        public void onBecameBackground() {
        }

        @Override
        public void onBecameForeground() {
            if (KtvHomeActivity.getKtvPresenter(KtvHomeActivity.this) != null) {
                KtvHomeActivity.getKtvPresenter(KtvHomeActivity.this).fetchViewerList(0, false);
            }
        }
    };

    public static KrcView getLyricsView(KtvHomeActivity activity) {
        return activity.lyricsView;
    }

    public static KtvImHandler getImHandler(KtvHomeActivity activity) {
        return activity.imHandler;
    }

    public static TextView getFollowButton(KtvHomeActivity activity) {
        return activity.followButton;
    }

    public static boolean getShowMoreMenu(KtvHomeActivity activity) {
        return activity.isShowMoreMenu;
    }

    /**
     * Like the other setters here, this returns the value it was given, so the call can be used
     * inside an expression.
     */
    public static boolean setChorusPending(KtvHomeActivity activity, boolean value) {
        activity.isChorusPending = value;
        return value;
    }

    public static void callShowUserCard(KtvHomeActivity activity, User user) {
        activity.showUserCard(user);
    }

    public static void callJoinImRoom(KtvHomeActivity activity) {
        activity.joinImRoom();
    }

    public static InviteSpeechSeatAdapter getCoSingerListAdapter(KtvHomeActivity activity) {
        return activity.coSingerListAdapter;
    }

    public static boolean getMoreMic(KtvHomeActivity activity) {
        return activity.isMoreMic;
    }

    public static boolean getPending(KtvHomeActivity activity) {
        return activity.isPending;
    }

    public static boolean getLiveFlag2(KtvHomeActivity activity) {
        return activity.isLiveFlag2;
    }

    public static boolean setPending(KtvHomeActivity activity, boolean value) {
        activity.isPending = value;
        return value;
    }

    public static boolean getFullscreen(KtvHomeActivity activity) {
        return activity.isFullscreen;
    }

    public static Activity getBaseActivity(KtvHomeActivity activity) {
        return activity.mActivity;
    }

    public static ImageView getMoreMenuAnchor(KtvHomeActivity activity) {
        return activity.moreMenuAnchor;
    }

    public static void callUpdateEndCountdown(KtvHomeActivity activity, int value) {
        activity.updateEndCountdown(value);
    }

    public static ImageView getCameraIcon(KtvHomeActivity activity) {
        return activity.cameraIcon;
    }

    public static void callUpdateStartCountdown(KtvHomeActivity activity, int value) {
        activity.updateStartCountdown(value);
    }

    public static void callHideMoreMenu(KtvHomeActivity activity) {
        activity.hideMoreMenu();
    }

    public static int getCourseStyle(KtvHomeActivity activity) {
        return activity.courseStyle;
    }

    public static void callRefreshMicList(KtvHomeActivity activity) {
        activity.refreshMicList();
    }

    public static int setCourseStyle(KtvHomeActivity activity, int style) {
        activity.courseStyle = style;
        return style;
    }

    public static void callOnColorBarragePaid(KtvHomeActivity activity, ColorBarragePayResponse response) {
        activity.onColorBarragePaid(response);
    }

    public static AlertDialog getVoiceDialog(KtvHomeActivity activity) {
        return activity.voiceDialog;
    }

    public static KeyboardPopupWindow getCountdownTimer(KtvHomeActivity activity) {
        return activity.countdownTimer;
    }

    public static AlertDialog getSingDialog(KtvHomeActivity activity) {
        return activity.singDialog;
    }

    public static LinearLayout getBarrageContainer(KtvHomeActivity activity) {
        return activity.barrageContainer;
    }

    public static void callSetLyricPaused(KtvHomeActivity activity, boolean paused) {
        activity.setLyricPaused(paused);
    }

    public static String getToken(KtvHomeActivity activity) {
        return activity.token;
    }

    public static int getRoomMode(KtvHomeActivity activity) {
        return activity.roomMode;
    }

    public static boolean getCountdownRunning(KtvHomeActivity activity) {
        return activity.isCountdownRunning;
    }

    public static void callSetAccompanyVolume(KtvHomeActivity activity, int volume) {
        activity.setAccompanyVolume(volume);
    }

    public static FrameLayout getDialogContainer(KtvHomeActivity activity) {
        return activity.dialogContainer;
    }

    public static int setGiftRecipientCount(KtvHomeActivity activity, int value) {
        activity.giftRecipientCount = value;
        return value;
    }

    public static int getScreenHeight(KtvHomeActivity activity) {
        return activity.screenHeight;
    }

    public static int setChooseSongCountdown(KtvHomeActivity activity, int value) {
        activity.chooseSongCountdown = value;
        return value;
    }

    public static void callRefreshCourseList(KtvHomeActivity activity) {
        activity.refreshCourseList();
    }

    public static int setLoadedCount(KtvHomeActivity activity, int value) {
        activity.loadedCount = value;
        return value;
    }

    public static TextView getChorusNameView(KtvHomeActivity activity) {
        return activity.chorusNameView;
    }

    public static int setMicWaitSeconds(KtvHomeActivity activity, int value) {
        activity.micWaitSeconds = value;
        return value;
    }

    public static int getEndCountdownSeconds(KtvHomeActivity activity) {
        return activity.endCountdownSeconds;
    }

    public static boolean setChorusStartedFlag(KtvHomeActivity activity, boolean value) {
        activity.isChorusStartedFlag = value;
        return value;
    }

    public static int setEndCountdownSeconds(KtvHomeActivity activity, int seconds) {
        activity.endCountdownSeconds = seconds;
        return seconds;
    }

    public static boolean setBarrageEnabledFlag(KtvHomeActivity activity, boolean value) {
        activity.isBarrageEnabledFlag = value;
        return value;
    }

    /**
     * Subtracts delta in place and returns the new value. The result can go below zero, because
     * nothing here clamps it.
     */
    public static int decreaseEndCountdownSeconds(KtvHomeActivity activity, int delta) {
        return activity.endCountdownSeconds -= delta;
    }

    public static TextView getChorusCountdownText(KtvHomeActivity activity) {
        return activity.chorusCountdownText;
    }

    public static Handler getPollHandler(KtvHomeActivity activity) {
        return activity.pollHandler;
    }

    public static TextView getCountdownText(KtvHomeActivity activity) {
        return activity.countdownText;
    }

    public static void callUpdateChorusState(KtvHomeActivity activity, boolean value, int state) {
        activity.updateChorusState(value, state);
    }

    public static boolean setAutoFollow(KtvHomeActivity activity, boolean value) {
        activity.autoFollow = value;
        return value;
    }

    public static int setScreenOrientation(KtvHomeActivity activity, int value) {
        activity.screenOrientation = value;
        return value;
    }

    public static void callShowChorusDialog(KtvHomeActivity activity) {
        activity.showChorusDialog();
    }

    public static void callOnSongSelected(KtvHomeActivity activity, KtvSongListInfo.KtvSongItemInfo info) {
        activity.onSongSelected(info);
    }

    public static MicInOrderAdapter getSeatQueueAdapter(KtvHomeActivity activity) {
        return activity.seatQueueAdapter;
    }

    public static LiveLoginCallback getLoginListener(KtvHomeActivity activity) {
        return activity.loginListener;
    }

    public static boolean getMicListShown(KtvHomeActivity activity) {
        return activity.isMicListShown;
    }

    public static String getRoomName(KtvHomeActivity activity) {
        return activity.roomName;
    }

    public static boolean setMicListShown(KtvHomeActivity activity, boolean value) {
        activity.isMicListShown = value;
        return value;
    }

    public static boolean setBanned(KtvHomeActivity activity, boolean value) {
        activity.isBanned = value;
        return value;
    }

    public static void callUpdateMicWaitCount(KtvHomeActivity activity, int value) {
        activity.updateMicWaitCount(value);
    }

    public static ImageView getMicIcon2(KtvHomeActivity activity) {
        return activity.micIcon2;
    }

    public static boolean setCourseLoading(KtvHomeActivity activity, boolean loading) {
        activity.isCourseLoading = loading;
        return loading;
    }

    public static TextView getMicButtonText(KtvHomeActivity activity) {
        return activity.micButtonText;
    }

    public static KtvBottomViewerAdapter getViewerAdapter(KtvHomeActivity activity) {
        return activity.viewerAdapter;
    }

    public static boolean setAppointed(KtvHomeActivity activity, boolean value) {
        activity.appointed = value;
        return value;
    }

    public static boolean getHasChorusSong(KtvHomeActivity activity) {
        return activity.hasChorusSong;
    }

    public static int getStartCountdownSeconds(KtvHomeActivity activity) {
        return activity.startCountdownSeconds;
    }

    public static boolean setHasChorusSong(KtvHomeActivity activity, boolean value) {
        activity.hasChorusSong = value;
        return value;
    }

    public static int setStartCountdownSeconds(KtvHomeActivity activity, int seconds) {
        activity.startCountdownSeconds = seconds;
        return seconds;
    }

    public static void callUpdateViewerCount(KtvHomeActivity activity, int value) {
        activity.updateViewerCount(value);
    }

    /**
     * Same as decreaseEndCountdownSeconds, but for the start countdown. There is no lower bound.
     */
    public static int decreaseStartCountdownSeconds(KtvHomeActivity activity, int delta) {
        return activity.startCountdownSeconds -= delta;
    }

    public static boolean getDarkTheme(KtvHomeActivity activity) {
        return activity.isDarkTheme;
    }

    /**
     * Publishes the seat for the song in the chorus end data. The analytics click is tracked after
     * the action, so it is still recorded if publishSeat returns normally.
     */
    @SensorsDataInstrumented
    private void onChorusEndClick(KtvChorusEndBean data, View v) {
        // data.song_id is read directly, so data must not be null.
        ktvPresenter.publishSeat(data.song_id);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public static KtvHomePresenter getKtvPresenter(KtvHomeActivity activity) {
        return activity.ktvPresenter;
    }

    public static LinearLayout getChorusLayout(KtvHomeActivity activity) {
        return activity.chorusLayout;
    }

    public static boolean setDarkTheme(KtvHomeActivity activity, boolean value) {
        activity.isDarkTheme = value;
        return value;
    }

    @SensorsDataInstrumented
    public static void dismissDialog(AlertDialog dialogFragment, View v) {
        AppUtil.safeDismiss(dialogFragment);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public static int getMicLevelLimit(KtvHomeActivity activity) {
        return activity.micLevelLimit;
    }

    public static boolean setAnchorInvited(KtvHomeActivity activity, boolean value) {
        activity.anchorInvited = value;
        return value;
    }

    public static void callShowSongInfo(KtvHomeActivity activity, KtvSongListInfo.KtvSongItemInfo info) {
        activity.showSongInfo(info);
    }

    @SensorsDataInstrumented
    private void onChorusConfirmClick(AlertDialog a, View v) {
        AppUtil.safeDismiss(a);
        lyricsView.setChorus(true);
        micIcon2.setBackgroundResource(2131232869);
        micButtonText.setText("下麦");
        // appointed is set before requestMicWithPermission, so anything triggered by that request
        // already sees the user as appointed.
        appointed = true;
        // screenOrientation is reset to 0 as part of joining the chorus.
        screenOrientation = 0;
        // The flag is passed as false. The same confirm also submits a course record with
        // arguments (0, 0, 1, null).
        ktvPresenter.requestMicWithPermission(false);
        ktvPresenter.submitCourseRecord(0, 0, 1, null);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public static int getUserRole(KtvHomeActivity activity) {
        return activity.userRole;
    }

    public static KtvSongListInfo.KtvSongItemInfo getCurrentSong(KtvHomeActivity activity) {
        return activity.currentSong;
    }
}
