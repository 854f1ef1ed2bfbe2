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
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.WindowManager;
import androidx.annotation.RequiresApi;
import analytics2.StatUtil;
import cn.galvivo.modules.live_trtc.bean.ChatEntity;
import cn.galvivo.modules.live_trtc.bean.IMGiftMsg;
import cn.galvivo.modules.live_trtc.ui.activity.LiveTrtcActivity;
import cn.galvivo.modules.song_room.model.bean.KtvSingEndBean;
import cn.galvivo.modules.song_room.model.bean.KtvViewerListInfo;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.util.ValidationUtils;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import forwardP2.WindowUtils;
import app.util2.ImageLoader;
import java.util.HashMap;
import org.json.JSONException;
import org.json.JSONObject;
import android.text.TextUtils;
import cn.galvivo.bean.VisitorUser;
import cn.galvivo.modules.live_trtc.bean.ColorBarrageIM;
import cn.galvivo.modules.live_trtc.bean.LiveDialogBean;
import cn.galvivo.modules.live_trtc.bean.LiveHourBox;
import cn.galvivo.modules.live_trtc.ui.dialog.LiveConsumeRemindDialog;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.song_room.model.bean.KtvJoinRoomBean;
import cn.galvivo.modules.song_room.model.bean.KtvSongDownloadInfo;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.util.AppInfoUtil;
import com.tencent.trtc.TRTCCloudDef;
import app.state.AppConstants;
import json.JsonUtil;
import app.config.AppConfig;
import api.ApiClient;
import java.util.ArrayList;
import org.json.JSONArray;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;
import cn.galvivo.modules.main.model.bean.RequestShareBody;
import cn.galvivo.modules.main.ui.activity.DiamondGoodsActivity;
import cn.galvivo.modules.song_room.adapter.PrivilegeListAdapter;
import cn.galvivo.modules.song_room.model.bean.KtvChorusPartner;
import cn.galvivo.modules.song_room.model.bean.KtvUserStatusUpdateInfo;
import cn.galvivo.ui.activity.CommonShareActivity;
import cn.galvivo.util.ToastUtil;
import live.ktv.listener.ChorusPartnerListener;
import target.BitmapLoadTarget;
import transition.ImageTransition;
import android.view.Gravity;
import android.view.Window;
import android.widget.Toast;
import cn.galvivo.modules.song_room.model.bean.KtvConnectMicBean;
import cn.galvivo.util.EmptyCheckUtil;
import cn.galvivo.util.lyricsparser.model.LyricsInfo;
import cn.galvivo.utilcode.util.KeyboardUtils;
import live.ktv.listener.TextCallback;
import lyrics.LyricsFileReader;
import java.io.File;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import cn.galvivo.modules.live_trtc.util.LiveNavigationHelper;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import room.RoomController;
import android.view.MotionEvent;
import android.widget.PopupWindow;
import cn.galvivo.modules.live_trtc.bean.LiveNotify;
import cn.galvivo.modules.live_trtc.ui.views.LiveNotifyView;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.v4.ScrollSpeedLinearLayoutManger;
import listener.LyricListener;
import live.ktv.listener.SeatListener;
import android.os.Build;
import android.view.WindowInsets;
import cn.galvivo.modules.live_trtc.bean.LiveSystemMsgBean;
import cn.galvivo.modules.song_room.model.bean.KtvPreChoosedSongBean;
import helper.SeatHelper;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import cn.galvivo.modules.song_room.model.bean.KtvSpeechRole;
import cn.galvivo.modules.song_room.model.event.ChooseSongEvent;
import app.ktv.KtvRoomPrefs;
import app.richtext.RichTextHelper;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import cn.galvivo.modules.song_room.model.bean.IMCmdBean;
import cn.galvivo.modules.song_room.model.bean.KtvUserSearchList;
import helper.KtvRoomHelper;
import android.widget.SeekBar;
import cn.galvivo.modules.song_room.adapter.KtvReverbAdapter;
import cn.galvivo.modules.song_room.model.bean.KtvMicInOrderInfo;
import cn.galvivo.R;
import cn.galvivo.modules.live_trtc.bean.IMFloatMsg;
import cn.galvivo.modules.live_trtc.bean.LiveAnimalListItemBean;
import cn.galvivo.modules.live_trtc.presenter.ParamModel;
import cn.galvivo.modules.live_trtc.ui.activity.LiveReportActivity;
import cn.galvivo.modules.song_room.model.bean.ConnectBG;
import cn.galvivo.modules.song_room.model.bean.KtvSettopInOrder;
import cn.galvivo.ui.activity.UserDetailActivity;
import cn.galvivo.modules.live_tencent.bean.TencentImSdkOffEvent;
import cn.galvivo.modules.song_room.model.event.ChooseLyricRoleEvent;
import cn.galvivo.modules.song_room.model.event.CloseSongActivityEvent;
import cn.galvivo.modules.song_room.model.event.IMConnectEvent;
import cn.galvivo.modules.song_room.model.event.IMDisconnectEvent;
import cn.galvivo.modules.song_room.model.event.LeaveKtvEvent;
import cn.galvivo.modules.song_room.model.event.ReverbModeEvent;
import cn.galvivo.modules.song_room.model.event.SpeechRecogEvent;
import cn.galvivo.utils.event.LoginEvent;
import com.tencent.imsdk.v2.V2TIMValueCallback;

/**
 * Room screen for the singing room. Most fields are public and are read and written through the
 * static get/set/call helpers below, so inner classes and other objects can reach this state. The
 * helpers hold no logic of their own.
 * <p>
 * KTV 房间主页
 * <p>
 * KTV直播间
 * <p>
 * Full-screen KTV room screen. Owns the view references, wires clicks to itself or to
 * ktvPresenter, and hosts the gift, barrage and effect overlays inside dialogContainer. Most state
 * reads go through static accessors that take the activity instance.
 * <p>
 * Song-room screen that mirrors server room state (mic queue, singers, anchor and inviter seats)
 * and live voice volumes into its views. Presenter callbacks arrive here through FollowListener
 * and KtvSpeechListener.
 */
public class KtvHomeActivity extends BaseActivity
        implements View.OnClickListener, FollowListener, KtvSpeechListener {

    /**
     * Cleared in onPause; nothing shown here sets it back to true.
     */
    public static boolean isShowKtvHomeActivity;
    public boolean musicPaused;
    public boolean refreshPending;
    public boolean autoStartEnabled;
    public int joinRetryCount;
    public int roomMode;
    public TextView artistTitleText;
    public HeartLayout heartLayout;
    public CircleImageView hostAvatar;
    /**
     * 麦序开关文本
     */
    public TextView closeMicText;
    public TextView guardView;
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
    public TextView followButton; // 关注按钮引用
    /**
     * 麦序弹框是否显示中
     */
    public boolean isMicListShown;
    public String roomName;
    public int gridWidth;
    /**
     * 麦上人员
     */
    public MicMasterAdapter micMasterAdapter;
    public int micWaitCount;
    public boolean secondPrivilegeShowing;
    public String songId;
    public AlertDialog singDialog;
    public KtvViewerAdapter pkViewerAdapter;
    /**
     * 麦序弹框
     */
    public AlertDialog confirmDialog;
    public boolean firstPrivilegeShowing;
    public int creatorId;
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
    /**
     * 排麦/下麦图标
     */
    public ImageView micIcon2;
    public LiveGiftDisplayController giftManager;
    public String propertyId;
    public int screenHeight;
    /**
     * 排麦/下麦文本
     */
    public TextView micButtonText;
    public LandscapeBarragePresenter topBoardHelper;
    public KtvSongListInfo.KtvSongItemInfo currentSong;
    /**
     * 是否已排上麦
     */
    public boolean appointed;
    public ColorBarragePresenter redEnvelopeAdapter;
    public KtvSongListInfo.KtvSongItemInfo pendingSong;
    public RelativeLayout videoContainer;
    public LiveModelViewGiftBoxAndHotProgressV2 liveModelViewGiftBoxAndHotProgressV2;
    public boolean isBanned;   // 是否已经禁言
    public FrameLayout courseLayout;
    /**
     * 本地视频
     */
    public TXCloudVideoView localVideoView;
    public User inviterUser;
    public boolean isUserInList;
    public FrameLayout rtcLayout;
    /**
     * 远端视频
     */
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
    /**
     * 弹幕输入框
     */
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
    public KtvViewerAdapter viewerAdapter;
    public AnimationDrawable animE;
    public boolean isFullscreen;
    public KtvSchoolCourseAdapter courseAdapter;
    public AnimationDrawable animF;
    public String roomKind;
    public boolean isCourseLoading;
    public TextView chorusCountdownText;
    public String songName;                      //选中歌曲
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
    public String lyricRole;
    public String chorusInfo;
    public RecyclerView invitedListView;
    public FrameLayout frameG;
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
    public RecyclerView micOrderList;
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
    public ImageView closeView;
    public View actionDivider;
    public KtvChorusPartnerListAdapter chorusPartnerAdapter;
    public ImageView giftIcon;
    public ImageView backButton;
    public TextView cancelBtn;
    public LinearLayout anchorSeatLayout2;
    /**
     * 歌曲名称
     */
    public TextView chorusNameView;
    public ImageView closeView2;
    public boolean isLiveFlag2;
    public int localPos;
    public KtvSendGiftDialog ktvSendGiftDialog;
    public TextView nameC;
    public boolean isShowMoreMenu;
    /**
     * 是否正在唱歌
     */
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
            LogUtil.log(msg);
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
        return activity.lyricView;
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
        activity.showUserCardDialog(user);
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
        return activity.activity;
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
        activity.handleBarragePayResponse(response);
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
        activity.syncLyricState(paused);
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
        activity.applyVolume(volume);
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
        activity.applySelectedSong(info);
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

    public static KtvViewerAdapter getViewerAdapter(KtvHomeActivity activity) {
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
        activity.showSongChoiceDialog(info);
    }

    @SensorsDataInstrumented
    private void onChorusConfirmClick(AlertDialog a, View v) {
        AppUtil.safeDismiss(a);
        lyricView.setChorus(true);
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

    public int roomId;                           //房间号
    public TextView anchorNameText;
    public TextView anchorInfoText;
    public View maskView;
    public Handler handler;
    public boolean micRequested;
    public ImageView giftButton;
    public TextView orderSongText;
    public boolean singing;
    public ImageView moreButton;
    public TextView endSingText;
    public boolean accompanyOn;
    public LinearLayout inviteLayout;
    public ImageView landscapeBackButton;
    public boolean followed;
    public boolean loadingViewers;
    public boolean chorusPending;
    public boolean landscape;
    public boolean roomJoined;
    public String currentSongId;
    public boolean host;
    public String hostName;
    public boolean singer;
    public String hostIcon;
    public ImageView shareButton;
    public boolean quitting;
    public SvgaQueuePresenter svgaPresenter;
    public boolean partnerOnMic;
    public LiveGiftDisplayController giftController;
    public String userGender;
    public LandscapeBarragePresenter barragePresenter;
    public boolean coursePlaying;
    public FrameLayout giftContainer;
    public boolean courseShown;
    public LinearLayout partnerInfoLayout;
    public FrameLayout leftSingerFrame;
    public LinearLayout barrageColorLayout;
    public FrameLayout rightSingerFrame;
    public LiveBarragesAdapter barrageAdapter;
    public RecyclerView seatRecyclerView;
    public RecyclerView barrageRecyclerView;
    public BannerFramelayout leftBanner;
    public BannerFramelayout rightBanner;
    public AnimationDrawable loadingAnimation;
    public boolean onStage;
    public String selfUserId;
    public boolean viewerPanelShown;
    public TextView loadingText;
    public String partnerId;
    public boolean courseDialogShown;
    public boolean hideIdentity;
    public TextView viewerCountText;
    public ImageView partnerBadge;
    public User partnerUser;
    public String hideName;
    public CircleImageView partnerAvatar;
    public FrameLayout coursePanel;
    public List<LiveColorBarrage> colorBarrages;
    public TextView courseTitleText;
    public TextView partnerDiamondsText;
    public boolean barrageEnabled;
    public FrameLayout courseVideoFrame;
    public TimerTask heartbeatTask;
    public TextView colorBarrageText1;
    public KtvCourseBean.CourseInfo currentCourse;
    public ImageView fullscreenButton;
    public TimerTask viewerTask;
    public TextView colorBarrageText2;
    public int coursePage;
    public int portraitVideoWidth;
    public TextView roomNameText;
    public TextView colorBarrageText3;
    public int landscapeVideoWidth;
    public TextView roomIdText;
    public TextView barrageInputText;
    public List<User> micUsers;
    public LinearLayout giftLayout;
    public View topBarView;
    public int barragePage;
    public int singState;
    public LinearLayout enterEffectLayout;
    public LinearLayout rootLayout;
    public boolean countdownRunning;
    public TextView onlineCountText;
    public long enterTime;
    public LinearLayout inputLayout;
    public TextView songTitleText;
    public View inputMask;
    public ImageView landscapeBarrageToggle;
    public TextView lyricText;
    public LinearLayout lyricLayout;
    public TextView courseTeacherText;
    public ImageView landscapeGiftButton;
    public boolean micMuted;
    public int countdownSeconds;
    public TextView landscapeInputText;
    public boolean cameraClosed;
    public boolean showingResult;
    public RecyclerView courseRecyclerView;
    public int screenWidth;
    public boolean frontCamera;
    public long lastClickTime;
    public int viewerPageSize;
    public int giftComboCount;
    public int chorusCountdown;
    public boolean autoScrollBarrage;
    public Runnable delayedTask;
    public String shareUrl;
    public int audioVolume;
    public int musicVolume;
    public int remainingSeconds;
    public int chorusRemainingSeconds;
    public boolean firstResume;

    /**
     * Static accessors like this give callbacks and other classes access to the activity's fields
     * and methods. The setters return the value they store.
     */
    public static boolean setCourseDialogShown(KtvHomeActivity activity, boolean shown) {
        activity.courseDialogShown = shown;
        return shown;
    }

    @SensorsDataInstrumented
    public static void onDismissClick(AlertDialog dialog, View view) {
        AppUtil.safeDismiss(dialog);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public static Activity getContextActivity(KtvHomeActivity activity) {
        return activity.activity;
    }

    public static void callOnSongSelected(KtvHomeActivity activity, KtvSongListInfo.KtvSongItemInfo info, int position) {
        activity.applySelectedSong(info);
    }

    public static int getGiftComboCount(KtvHomeActivity activity) {
        return activity.giftComboCount;
    }

    /**
     * Dismisses the dialog before sending mic action 0 to the presenter.
     */
    @SensorsDataInstrumented
    private void onConfirmDialogClick(AlertDialog dialog, View view) {
        AppUtil.safeDismiss(dialog);
        ktvPresenter.toggleMic(0);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public static boolean setAutoScrollBarrage(KtvHomeActivity activity, boolean value) {
        activity.autoScrollBarrage = value;
        return value;
    }

    public static Activity getOwnerActivity(KtvHomeActivity activity) {
        return activity.activity;
    }

    public static KtvSchoolCourseAdapter getCourseAdapter(KtvHomeActivity activity) {
        return activity.courseAdapter;
    }

    @SensorsDataInstrumented
    private void onSingDialogConfirm(AlertDialog dialog, KtvSongListInfo.KtvSongItemInfo info, ImageView view, View clickedView) {
        AppUtil.safeDismiss(dialog);
        singState = 0;
        ktvPresenter.resumeMusic();
        setCurrentSong(info);
        if (currentSongId == null) {
            ktvPresenter.playPendingSong(info);
        }
        ktvPresenter.submitCourseRecord(0, view.isSelected() ? 1 : 0, 0, null);
        SensorsDataAutoTrackHelper.trackViewOnClick(clickedView);
    }

    public static boolean setFollowed(KtvHomeActivity activity, boolean value) {
        activity.followed = value;
        return value;
    }

    public static void callRefreshRoomInfo(KtvHomeActivity activity) {
        activity.refreshRoomInfo();
    }

    public static int setGiftComboCount(KtvHomeActivity activity, int value) {
        activity.giftComboCount = value;
        return value;
    }

    @SensorsDataInstrumented
    public static void onToggleClick(ImageView view, View clickedView) {
        view.setSelected(!view.isSelected());
        SensorsDataAutoTrackHelper.trackViewOnClick(clickedView);
    }

    public static boolean setCourseShown(KtvHomeActivity activity, boolean value) {
        activity.courseShown = value;
        return value;
    }

    public static boolean isPartnerOnMic(KtvHomeActivity activity) {
        return activity.partnerOnMic;
    }

    /**
     * Post-increment: returns the count from before it was raised.
     */
    public static int incrementGiftComboCount(KtvHomeActivity activity) {
        return activity.giftComboCount++;
    }

    @SensorsDataInstrumented
    private void onFollowDialogConfirm(AlertDialog dialog, View view) {
        AppUtil.safeDismiss(dialog);
        ktvPresenter.disconnectMic(ServerHandler.getCurrentUserId(), false);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public static boolean setCoursePlaying(KtvHomeActivity activity, boolean value) {
        activity.coursePlaying = value;
        return value;
    }

    public static int getChorusRemainingSeconds(KtvHomeActivity activity) {
        return activity.chorusRemainingSeconds;
    }

    public static boolean isRoomJoined(KtvHomeActivity activity) {
        return activity.roomJoined;
    }

    @SensorsDataInstrumented
    private void onLikeSongClick(AlertDialog dialog, KtvSingEndBean bean, ImageView view, View clickedView) {
        AppUtil.safeDismiss(dialog);
        ktvPresenter.setSeatState(bean.song_id, 1, view.isSelected() ? 1 : 0);
        SensorsDataAutoTrackHelper.trackViewOnClick(clickedView);
    }

    public static boolean callIsInRoomGroup(KtvHomeActivity activity, List list) {
        return activity.isRoomInGroupList(list);
    }

    public static int setChorusRemainingSeconds(KtvHomeActivity activity, int value) {
        activity.chorusRemainingSeconds = value;
        return value;
    }

    public static boolean setRoomJoined(KtvHomeActivity activity, boolean value) {
        activity.roomJoined = value;
        return value;
    }

    @SensorsDataInstrumented
    private void onDislikeSongClick(AlertDialog dialog, KtvSingEndBean bean, ImageView view, View clickedView) {
        AppUtil.safeDismiss(dialog);
        ktvPresenter.setSeatState(bean.song_id, 0, view.isSelected() ? 1 : 0);
        SensorsDataAutoTrackHelper.trackViewOnClick(clickedView);
    }

    public static void callUpdateGroupState(KtvHomeActivity activity, boolean value) {
        activity.updateGroupState(value);
    }

    /**
     * Returns the value after subtracting, for example 10 minus 1 returns 9.
     */
    public static int decreaseChorusRemainingSeconds(KtvHomeActivity activity, int value) {
        return activity.chorusRemainingSeconds -= value;
    }

    public static void callHandleServerError(KtvHomeActivity activity, int code, String message) {
        activity.handleServerError(code, message);
    }

    /**
     * Opens the room from any context. The "joining_ktv" preference blocks a second launch while
     * one is in progress; it is set here and never cleared in this method, so something else must
     * reset it or later calls return at once.
     */
    public static void showActivity(Context context, int roomId, String token) {
        MyPreference preference = MyPreference.INSTANCE;
        if (preference.getAttributeBoolean("joining_ktv", false)) {
            return;
        }
        preference.setAttributeBoolean("joining_ktv", true);
        // Only one live screen may run at a time, so a showing live room is closed before the song
        // room opens.
        LiveTrtcActivity.Companion companion = LiveTrtcActivity.Companion;
        if (companion.isLiveShowing()) {
            companion.exitLive();
        }
        Map map = new HashMap<>();
        map.put("login", ServerHandler.isLoggedIn() ? "1" : "0");
        map.put("source", context.getClass().getName());
        map.put("roomId", "" + roomId);
        StatUtil.onEvent(53812001, map);
        Intent intent = new Intent(context, KtvHomeActivity.class);
        intent.putExtra("room_id", roomId);
        intent.putExtra("TOKEN", token);
        // Android needs FLAG_ACTIVITY_NEW_TASK when starting an activity from a context that is
        // not an Activity.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void callPlayCourse(KtvHomeActivity activity, KtvCourseBean.CourseInfo info) {
        activity.onChooseCourseSuccess(info);
    }

    public static Handler getHandler(KtvHomeActivity activity) {
        return activity.handler;
    }

    public static boolean isChorusPending(KtvHomeActivity activity) {
        return activity.chorusPending;
    }

    public static boolean isQuitting(KtvHomeActivity activity) {
        return activity.quitting;
    }

    public static Handler setHandler(KtvHomeActivity activity, Handler handler) {
        activity.handler = handler;
        return handler;
    }

    public static int getRemainingSeconds(KtvHomeActivity activity) {
        return activity.remainingSeconds;
    }

    public static Runnable getDelayedTask(KtvHomeActivity activity) {
        return activity.delayedTask;
    }

    public static boolean setMicRequested(KtvHomeActivity activity, boolean value) {
        activity.micRequested = value;
        return value;
    }

    public static int setRemainingSeconds(KtvHomeActivity activity, int value) {
        activity.remainingSeconds = value;
        return value;
    }

    public static int getCountdownSeconds(KtvHomeActivity activity) {
        return activity.countdownSeconds;
    }

    public static void callShowNotice(KtvHomeActivity activity, String message) {
        activity.showNotice(message);
    }

    /**
     * Returns the remaining seconds after subtracting the given value.
     */
    public static int decreaseRemainingSeconds(KtvHomeActivity activity, int value) {
        return activity.remainingSeconds -= value;
    }

    public static void callRefreshSongList(KtvHomeActivity activity) {
        activity.refreshSongList();
    }

    public static boolean isSinger(KtvHomeActivity activity) {
        return activity.singer;
    }

    public static void callResetStage(KtvHomeActivity activity) {
        activity.resetStage();
    }

    public static void callHideInputPanel(KtvHomeActivity activity) {
        activity.hideInputPanel();
    }

    public static boolean isHost(KtvHomeActivity activity) {
        return activity.host;
    }

    public static boolean callCanSing(KtvHomeActivity activity) {
        return activity.canSing();
    }

    /**
     * Failure is only logged. No retry is made, unlike rejoinRoomGroup.
     */
    public final void quitRoomGroup() {
        V2TIMManager.getInstance().quitGroup("" + roomId, new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                Log.e("KtvHomeActivity", "onError: " + code + "  " + desc);
            }

            @Override
            public void onSuccess() {
                LogUtil.d("KtvHomeActivity", "\u9000\u51fa ktv \u6210\u529f" + KtvHomeActivity.getRoomId(KtvHomeActivity.this));
            }
        });
    }

    /**
     * Portrait is requested only when the screen is landscape. The fullscreen button is hidden in
     * either case.
     */
    public final void restorePortrait() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        fullscreenButton.setVisibility(View.GONE);
    }

    /**
     * Order matters: close the room on the server, leave the IM group, clear the local group
     * state, then finish the screen.
     */
    public final void exitRoom() {
        ktvPresenter.endKtvRoom();
        quitRoomGroup();
        updateGroupState(false);
        finish();
    }

    /**
     * 切换为横屏布局，有刘海时按安全区调整左边距。
     */
    @RequiresApi(api = 28)
    public final void switchToLandscapeLayout() {
        localVideoView.getLayoutParams().width = landscapeVideoWidth;
        AppUtil.closeKeyBoard(this);
        DisplayCutout cutout = displayCutout;
        if (cutout != null) {
            int safeInsetTop = cutout.getSafeInsetTop();
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            WindowUtils.setDisplayCutoutMode(attributes, 1);
            getWindow().setAttributes(attributes);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) landscapeBackButton.getLayoutParams();
            layoutParams.leftMargin = AppUtil.dp2px(16.0F) + safeInsetTop;
            landscapeBackButton.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams toggleParams = (RelativeLayout.LayoutParams) landscapeBarrageToggle.getLayoutParams();
            toggleParams.leftMargin = AppUtil.dp2px(14.0F) + safeInsetTop;
            landscapeBarrageToggle.setLayoutParams(toggleParams);
        }
        ((FrameLayout.LayoutParams) giftLayout.getLayoutParams()).setMargins(0, AppUtil.dp2px(154.0F), 0, 0);
        ((FrameLayout.LayoutParams) enterEffectLayout.getLayoutParams()).setMargins(0, AppUtil.dp2px(218.0F), 0, 0);
        bottomBarLayout.setVisibility(View.GONE);
        fullscreenButton.setVisibility(View.GONE);
        giftButton.setVisibility(View.GONE);
        seatRecyclerView.setVisibility(View.GONE);
        moreButton.setVisibility(View.GONE);
        landscapeBackButton.setVisibility(View.VISIBLE);
        landscapeBarrageToggle.setVisibility(View.VISIBLE);
        // The toggle is selected first, so the next call always shows barrages when entering
        // landscape.
        landscapeBarrageToggle.setSelected(true);
        landscapeGiftButton.setVisibility(View.VISIBLE);
        landscapeInputText.setVisibility(View.VISIBLE);
        topBarView.setVisibility(View.GONE);
        roomIdText.setVisibility(View.GONE);
        barragePresenter.setBarrageVisible(landscapeBarrageToggle.isSelected());
        barragePresenter.setScreenWidth(landscapeVideoWidth);
        endSingText.setVisibility(View.GONE);
        orderSongText.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        // SVGA animations are hidden in landscape and shown again by switchToPortraitLayout.
        SvgaQueuePresenter svga = svgaPresenter;
        if (svga != null) {
            svga.setSvgaVisible(false);
        }
    }

    /**
     * Type 1 and 2 gifts with an SVGA URL are queued for animation, and type 1 also shows the full
     * gift effect. Every non-null message is added to the gift list, whatever its type. Nothing
     * happens if there is no gift controller.
     */
    public final void showGift(IMGiftMsg msg) {
        if (msg != null && giftController != null) {
            int type = msg.type;
            if ((type == 1 || type == 2) && ValidationUtils.isStringNotEmpty(msg.svga_url)) {
                if (msg.type == 1) {
                    giftController.queueTextGift(msg);
                }
                SvgaQueuePresenter svga = svgaPresenter;
                if (svga != null) {
                    svga.addAnimation(msg.svga_url);
                }
            }
            giftController.queueTopGift(msg);
        }
    }

    /**
     * Quits the IM group on purpose before the group state is marked true. On failure the quit is
     * retried through retryQuitGroup; the group state is only updated after a successful quit.
     */
    public final void rejoinRoomGroup() {
        V2TIMManager.getInstance().quitGroup("" + roomId, new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                LogUtil.d("KtvHomeActivity", "re onError: " + code + "  " + desc);
                KtvHomeActivity.retryQuitGroup(KtvHomeActivity.this);
            }

            @Override
            public void onSuccess() {
                LogUtil.d("KtvHomeActivity", "re onSuccess: ");
                KtvHomeActivity.callUpdateGroupState(KtvHomeActivity.this, true);
            }
        });
    }

    /**
     * 切换回竖屏布局。
     */
    @RequiresApi(api = 28)
    public final void switchToPortraitLayout() {
        localVideoView.getLayoutParams().width = portraitVideoWidth;
        if (displayCutout != null) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            WindowUtils.setDisplayCutoutMode(attributes, 2);
            getWindow().setAttributes(attributes);
        }
        ((FrameLayout.LayoutParams) giftLayout.getLayoutParams()).setMargins(0, AppUtil.dp2px(240.0F), 0, 0);
        ((FrameLayout.LayoutParams) enterEffectLayout.getLayoutParams()).setMargins(0, AppUtil.dp2px(300.0F), 0, 0);
        bottomBarLayout.setVisibility(View.VISIBLE);
        giftButton.setVisibility(View.VISIBLE);
        seatRecyclerView.setVisibility(View.VISIBLE);
        moreButton.setVisibility(View.VISIBLE);
        landscapeBackButton.setVisibility(View.GONE);
        landscapeBarrageToggle.setVisibility(View.GONE);
        landscapeGiftButton.setVisibility(View.GONE);
        landscapeInputText.setVisibility(View.GONE);
        topBarView.setVisibility(View.VISIBLE);
        roomIdText.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);
        barragePresenter.setBarrageVisible(false);
        barragePresenter.setScreenWidth(portraitVideoWidth);
        // Stage buttons come back only for a user on stage. State 2 shows the end-sing button, and
        // states 0 or 1 show the order-song button.
        if (onStage) {
            int state = singState;
            if (state == 2) {
                endSingText.setVisibility(View.VISIBLE);
            } else if (state == 0 || state == 1) {
                orderSongText.setVisibility(View.VISIBLE);
            }
        }
        SvgaQueuePresenter svga = svgaPresenter;
        if (svga != null) {
            svga.setSvgaVisible(true);
        }
    }

    /**
     * 附加隐藏的昵称、头像和位置信息。
     */
    public final void appendHideInfo(JSONObject object) {
        if (hideIdentity) {
            JSONObject hideInfo = new JSONObject();
            try {
                hideInfo.put("hide_name", hideName);
                hideInfo.put("hide_icon", hideIcon);
                hideInfo.put("hide_location", hideLocation);
                object.put("hide", hideInfo);
            } catch (JSONException e) {
                LogUtil.e(e);
            }
        }
    }

    /**
     * Results are ignored once the viewer panel is closed, and loadingViewers is then left as it
     * was. Page 0 fills the adapter only when it is empty, so a repeated first page does not
     * replace rows that are already shown. Later pages append.
     */
    public final void onViewerListLoaded(int page, KtvViewerListInfo info) {
        if (viewerDialogShowing) {
            viewerCountText.setText("\u5728\u7ebf\u89c2\u4f17 " + info.member_count);
            if (page == 0) {
                if (bottomViewerAdapter.getItemCount() == 0) {
                    bottomViewerAdapter.setUsers(info.users);
                }
            } else {
                bottomViewerAdapter.addUsers(info.users);
            }
            loadingViewers = false;
        }
    }

    /**
     * Splits the stage in half for two singers. Each banner and video view gets half the screen
     * width, for example 1080 / 2 = 540 px. A partner id of "0" means no real partner, so the
     * badge and info are hidden and no partner data is requested.
     */
    public final void showPartner(User user, User partner) {
        leftBanner.getLayoutParams().width = AppUtil.getScreenWidth(this) / 2;
        rightBanner.setVisibility(View.VISIBLE);
        rightBanner.getLayoutParams().width = AppUtil.getScreenWidth(this) / 2;
        localVideoView.getLayoutParams().width = AppUtil.getScreenWidth(this) / 2;
        remoteVideoView.setVisibility(View.VISIBLE);
        remoteVideoView.getLayoutParams().width = AppUtil.getScreenWidth(this) / 2;
        partnerUser = partner;
        partner.isOnMic = true;
        if ("0".equals(partnerId = "" + partner.id)) {
            partnerBadge.setVisibility(View.GONE);
            partnerInfoLayout.setVisibility(View.GONE);
        } else {
            partnerOnMic = true;
            ktvPresenter.updateConnectBg(partnerId);
            inviteLayout.setVisibility(View.GONE);
            partnerBadge.setVisibility(View.VISIBLE);
            partnerInfoLayout.setVisibility(View.VISIBLE);
            partnerDiamondsText.setText(formatCount(partner.diamonds));
            ImageLoader.loadImageSimple(this, partner.icon_url, partnerAvatar);
            // Gender decides the sides: "F" puts this user on the left and the partner on the
            // right, "M" swaps them. Any other value leaves the frames and avatars unchanged.
            if ("F".equals(userGender)) {
                leftSingerFrame.setBackgroundResource(2131232866);
                rightSingerFrame.setBackgroundResource(2131232865);
                loadFemaleHead(user.icon_url);
                loadMaleHead(partner.icon_url);
            } else if ("M".equals(userGender)) {
                leftSingerFrame.setBackgroundResource(2131232865);
                rightSingerFrame.setBackgroundResource(2131232866);
                loadFemaleHead(partner.icon_url);
                loadMaleHead(user.icon_url);
            }
            // A chorus that was requested before the partner joined starts only now, once the
            // partner is known to be on the mic.
            if (chorusPending) {
                ktvPresenter.startChorus();
            }
        }
    }

    /**
     * Null entries are dropped. Trimming and scrolling happen only while auto-scroll is on. With
     * it off, entries only pile up and the view stays where the user scrolled.
     */
    public final void addBarrage(ChatEntity entity) {
        if (entity == null) {
            return;
        }
        LogUtil.d("KtvHomeActivity", "barrageScrollToBottom: " + entity.toString());
        barrageAdapter.addData(entity);
        if (!autoScrollBarrage) {
            return;
        }
        List<ChatEntity> data = barrageAdapter.getData();
        // 弹幕超过 200 条时移除最早的一条
        if (data != null && data.size() > 200) {
            barrageAdapter.remove(0);
        }
        int size = data.size();
        // A single entry needs no scroll. Stack-from-end is turned off once there are more than
        // two entries, so the list fills from the top and the smooth scroll keeps the newest entry
        // visible.
        if (size > 1) {
            if (size > 2) {
                barrageLayoutManager.setStackFromEnd(false);
            }
            barrageRecyclerView.smoothScrollToPosition(size - 1);
        }
    }

    /**
     * Only the first three entries map to the three text views; extra entries are ignored. Entries
     * 0 and 1 are only deselected when unavailable and are never reselected here. Entry 2 gets a
     * grey outlined style with a left icon when unavailable, and the default style otherwise.
     */
    public final void setColorBarrages(List<LiveColorBarrage> list, String hint) {
        if (ValidationUtils.isCollectionNotEmpty(list)) {
            for (int i = 0; i < list.size(); i++) {
                LiveColorBarrage barrage = list.get(i);
                if (i == 0) {
                    colorBarrageText1.setText(barrage.getTitle());
                    if (!barrage.getAvailable()) {
                        colorBarrageText1.setSelected(false);
                    }
                } else if (i == 1) {
                    colorBarrageText2.setText(barrage.getTitle());
                    if (!barrage.getAvailable()) {
                        colorBarrageText2.setSelected(false);
                    }
                } else if (i == 2) {
                    colorBarrageText3.setText(barrage.getTitle());
                    if (!barrage.getAvailable()) {
                        GradientDrawable drawable = new GradientDrawable();
                        drawable.setCornerRadius(AppUtil.dp2px(14.0F));
                        drawable.setColor(Color.parseColor("#ffffff"));
                        drawable.setStroke(AppUtil.dp2px(1.0F), Color.parseColor("#e3e3e3"));
                        colorBarrageText3.setBackground(drawable);
                        colorBarrageText3.setTextColor(Color.parseColor("#8E9197"));
                        Drawable leftIcon = getResources().getDrawable(2131230951);
                        leftIcon.setBounds(AppUtil.dp2px(18.0F), 0, AppUtil.dp2px(18.0F) + leftIcon.getMinimumWidth(),
                                leftIcon.getMinimumHeight());
                        colorBarrageText3.setCompoundDrawables(leftIcon, null, null, null);
                        colorBarrageText3.setSelected(false);
                    } else {
                        colorBarrageText3.setBackgroundResource(2131234235);
                        colorBarrageText3.setTextColor(2131234236);
                        colorBarrageText3.setCompoundDrawables(null, null, null, null);
                    }
                }
            }
        }
        // An empty hint keeps the hint that is already shown.
        if (ValidationUtils.isStringNotEmpty(hint)) {
            barrageInputText.setHint(hint);
        }
    }

    public final void loadPairInfo() {
        ktvPresenter.setSpeakerInfo(selfUserId, partnerId);
    }
    public TextView matchTitleText;
    public TextView matchHintText;
    public CircleImageView anchorAvatarView;
    public boolean chorusStarted;
    public boolean chorusInvited;
    public boolean giftPanelShown;
    public boolean micOpened;
    public String chorusSongName;
    public boolean playerReady;
    public int wealthLevel;
    public boolean lyricLoaded;
    public boolean exitRequested;
    public String roomNotice;
    public boolean followedAnchor;
    public boolean adminRole;
    public String userSig;
    public String roomCover;
    public LiveGiftDisplayController giftDisplayController;
    public ColorBarragePresenter colorBarragePresenter;
    public LiveModelViewGiftBoxAndHotProgressV2 giftBoxView;
    public User creatorUser;
    public FrameLayout matchLayout;
    public CircleImageView userAvatarView;
    public List<String> userTags;
    public List<String> bannerImages;
    public ImageView manageIcon;
    public List<LiveColorBarrage> colorBarrageList;
    public boolean isForbiddenSpeak;
    public TextView roomTitleText;
    public int selectedBarrageIndex;
    public TimerTask lyricTask;
    public boolean colorBarrageMode;
    public boolean isAnchor;
    public KtvSendGiftDialog sendGiftDialog;
    public boolean isAdmin;
    public boolean isSinger;
    public int onlineCount;
    public int roomType;
    public Handler uiHandler = new Handler();
    public String barrageId;
    public int keyboardHeight;
    public long lastHeartTime;
    public String[] heartDrawableNames = drawableNames;

    /**
     * The index is 1-based: 1, 2 and 3 map to the first, second and third barrage text views and
     * to list positions 0, 1 and 2. An index above the list size, or an entry that is not
     * available, leaves the current selection untouched.
     */
    public final void selectColorBarrage(int index) {
        if (ValidationUtils.isCollectionNotEmpty(colorBarrageList)) {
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
            presenter.addMessage(im);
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
        if (ValidationUtils.isStringNotEmpty(localVersion) && ValidationUtils.isStringNotEmpty(appVer)
                && AppInfoUtil.isVersionLower(localVersion, appVer)) {
            return;
        }
        // A list message is used only when its room_id matches this room. Each box is copied into
        // the same msg instance, overwriting its box fields, and that instance is passed to addBox
        // once per box.
        if (ValidationUtils.isStringNotEmpty(msg.room_id) && TextUtils.equals("" + roomId, msg.room_id)
                && ValidationUtils.isCollectionNotEmpty(msg.box_list) && giftBoxView != null) {
            // Each box of the list is delivered to the view as a single message
            for (int index = 0; index < msg.box_list.size(); index++) {
                LiveHourBox box = msg.box_list.get(index);
                msg.box_id = box.getBox_id();
                msg.box_ts = box.getBox_ts();
                msg.box_icon = box.getBox_icon();
                msg.kind = box.getKind();
                msg.user = box.getUser();
                giftBoxView.addItem(msg);
            }
        } else if (TextUtils.equals(msg.kind, "box") && ValidationUtils.isStringNotEmpty(msg.box_id)) {
            LiveModelViewGiftBoxAndHotProgressV2 boxView = giftBoxView;
            if (boxView != null) {
                boxView.addItem(msg);
            }
        }
    }

    /**
     * 8 and 0 are View.GONE and View.VISIBLE. The event is sent only when the icon goes from
     * hidden to shown, not on every refresh while it is already visible.
     */
    public final void updateManageIcon() {
        if (!isAdmin && !isSinger && !isAnchor) {
            manageIcon.setVisibility(View.GONE);
        } else {
            if (manageIcon.getVisibility() == View.GONE) {
                sendEvent(53812022);
            }
            manageIcon.setVisibility(View.VISIBLE);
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
            ToastUtils2.showShortToast(this, "\u5f39\u5e55\u7c7b\u578b\u5df2\u5931\u6548");
        } else if (response.getStatus().intValue() == 2) {
            showRechargeDialog();
        } else if (response.getStatus().intValue() == 0 && ValidationUtils.isCollectionNotEmpty(response.getBarrage_list())) {
            setColorBarrages(response.getBarrage_list(), null);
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
            playing.play_time = ktvPresenter.getBgmCurrentPosition();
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
            imHandler.sendCustomCmd(13006, json, null);
        }
        ktvPresenter.reportPlayback(json);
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
        imHandler.sendCustomCmd(13009, json, null);
        ktvPresenter.saveCourseSetting(info);
    }

    /**
     * Only the anchor, or anyone in roomType 1, picks songs directly. Everyone else goes through
     * the chorus apply flow.
     */
    public final void onSongEntryClick() {
        if (!isAnchor && roomType != 1) {
            showMicQueueDialog();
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
        courseInfo.pause = ktvPresenter.isCourseActive() ? 1 : 0;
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
            appendHideInfo(object);
            imHandler.onReceiveComment(userTags, "" + ServerHandler.getUserId(), text,
                    ServerHandler.getCurrentUser() != null ? ServerHandler.getCurrentUser().getName() : defaultName,
                    userNameColor, null, false);
            imHandler.sendCustomCmd(2077, object.toString(), null);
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
        if (isUserAbsentFromList(list, anchorUser)) {
            list.add(anchorUser);
        }
        if (isUserAbsentFromList(list, creatorUser)) {
            list.add(creatorUser);
        }
        if (isUserAbsentFromList(list, inviterUser)) {
            list.add(inviterUser);
        }
        if (isUserAbsentFromList(list, partnerUser)) {
            list.add(partnerUser);
        }
        List<User> users = micUsers;
        if (users != null && users.size() > 0) {
            for (int index = 0; index < micUsers.size(); index++) {
                User micUser = micUsers.get(index);
                if (isUserAbsentFromList(list, micUser)) {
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
        if (ServerHandler.isLoggedIn()) {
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
                    appendHideInfo(object);
                    imHandler.sendCustomCmd(10003, object.toString(), null);
                    imHandler.onReceiveComment(userTags, "" + ServerHandler.getUserId(), MyApplication.getToString(2131887271),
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
        int appId = AppConfig.sdkAppId;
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
            ToastUtils2.showShortToast(this, "\u60a8\u5df2\u88ab\u7981\u8a00\uff0c\u4e0d\u80fd\u53d1\u5f39\u5e55");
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
                        if (ValidationUtils.isStringNotEmpty(response.body().msg)) {
                            ToastUtils2.showShortToast(response.body().msg);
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
                        new PolicyDialogUtil(new PolicyDialogUtil.PolicyDialogListener() {
                            private void doLogin(String userId, String token) {
                                cn.galvivo.modules.live_trtc.util.VisitorLoginUtil.login(userId, token, KtvHomeActivity.getLoginCallbackOf(KtvHomeActivity.this));
                            }

                            @Override
                            public void onRejected() {
                                ToastUtils2.showShortToast(KtvHomeActivity.this.getString(2131887841));
                            }

                            @Override
                            public void onAccepted() {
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
            ToastUtils2.showShortToast("\u6ca1\u6709\u6b4c\u66f2\u4fe1\u606f\uff0c\u8bf7\u5148\u70b9\u6b4c");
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
        playing.play_time = lyricView.getLyricCurrentTime();
        playing.lyric_pause = lyricPause ? 1 : 0;
        playing.chorus_user_name = ServerHandler.getCurrentUser() != null ? ServerHandler.getCurrentUser().getName() : emptyName;
        playing.chorus_user_id = ServerHandler.getUserId();
        playing.chorus_expire = 0;
        String json = JsonUtil.toJson(playing);
        imHandler.sendCustomCmd(13006, json, null);
        ktvPresenter.reportPlayback(json);
    }
    public TextView bottomRightTxt;
    public String bottomBannerSessionId;
    public String pendingChorusRole;
    public FrameLayout chorusFrame1;
    public TextView joinText;
    public LinearLayout chorusLayout2;
    public LinearLayout emptyView;
    public FrameLayout centerPanel;
    public CircleImageView femaleAvatar;
    public boolean animInProgress;
    public List<String> inviteKeys;
    public String publicBanner;
    public ImageView anchorCoverImage;
    public AnimationDrawable animC;
    public String quitBanner;
    public TextView dialogTitleView;
    public RecyclerView partnerRecycler;
    /**
     * 麦序文本
     */
    public TextView genderLabel;
    public RecyclerView giftRecycler;
    /**
     * 歌词
     */
    public KrcView lyricView;
    public FrameLayout frameH;
    public boolean partnerDialogShowing;
    public boolean anchorMode;

    /**
     * A level of 2 or less hides the indicator. Levels 3 to 25 use the first animation, 26 to 50
     * the second, and above 50 the third; for example, 30 picks the middle one.
     */
    public final void updateLevelIndicator1(int level) {
        // The previous animation is stopped before the image changes so that the old drawable does
        // not keep running.
        if (null != this.animE) {
            this.animE.stop();
        }
        if (level > 2) {
            bottomRightLayout.setVisibility(View.VISIBLE);
            if (level > 50) {
                iconD.setImageResource(2131232819);
            } else if (level > 25) {
                iconD.setImageResource(2131232818);
            } else {
                iconD.setImageResource(2131232817);
            }

            // The animation is taken from the view after setImageResource because each resource
            // yields a new drawable. The cast assumes these resources are animation lists.
            animE = (AnimationDrawable) iconD.getDrawable();
            if (null != this.animE) {
                this.animE.start();
            }
        } else {
            bottomRightLayout.setVisibility(View.GONE);
        }
    }

    /**
     * This does nothing when the lyric view is absent. A null bitmap falls back to the bundled
     * default head decoded from resources.
     */
    public final void loadFemaleHead(String femaleHeadUrl) {
        LogUtil.debug("KtvHomeActivity", "setKrcFHead: " + femaleHeadUrl);
        if (lyricView == null) {
            return;
        }

        ImageLoader.loadBitmapWithOptions(
                this,
                femaleHeadUrl,
                2131233922,
                null,
                new BitmapLoadTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable ImageTransition<? super Bitmap> transition) {
                        Bitmap bm = resource;
                        if (bm == null) {
                            bm = BitmapFactory.decodeResource(KtvHomeActivity.this.getResources(), 2131233922);
                        }

                        getLyricsView(KtvHomeActivity.this).setFemaleHead(bm);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                }
        );
    }

    public final void handleSeatRequest() {
        // While accompaniment plays, this only disconnects the current user's mic. It returns
        // before any seat request is dropped and before seat state is cleared.
        if (this.accompanyPlaying) {
            this.ktvPresenter.disconnectMic(ServerHandler.getCurrentUserId(), true);
            return;
        }

        // In anchor mode the anchor's request is dropped. Otherwise an anchor drops the inviter's
        // request, if there is one. Seat state is cleared in either case.
        if (anchorMode && anchorUser != null) {

            this.ktvPresenter.requestDropSpeech(this.anchorUser.id);
        } else if (isAnchor) {
            if (null != inviterUser) {
                this.ktvPresenter.requestDropSpeech(this.inviterUser.id);
            }
        }

        clearSeatState();

    }

    /**
     * This works like loadFemaleHead, but sets the male head on the lyric view.
     */
    public final void loadMaleHead(String maleHeadUrl) {
        LogUtil.debug("KtvHomeActivity", "setKrcMHead: " + maleHeadUrl);
        if (lyricView == null) {
            return;
        }

        ImageLoader.loadBitmapWithOptions(
                this,
                maleHeadUrl,
                2131233922,
                null,
                new BitmapLoadTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable ImageTransition<? super Bitmap> transition) {
                        Bitmap bm = resource;
                        if (bm == null) {
                            bm = BitmapFactory.decodeResource(KtvHomeActivity.this.getResources(), 2131233922);
                        }

                        getLyricsView(KtvHomeActivity.this).setMaleHead(bm);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                }
        );
    }

    /**
     * An existing inviter opens song options for that user. Otherwise the empty inviter seat opens
     * the invite dialog.
     */
    public final void onInviterSeatClick() {
        if (this.hasInviter && inviterUser != null) {
            showSongOptionsDialog(this.inviterUser.id);
        } else {
            showSpeechSeatDialog("inviter");
        }
    }

    public final void shareRoom() {
        RequestShareBody shareBody = new RequestShareBody();
        shareBody.id = "" + this.roomId;
        shareBody.kind = "ktv_live";
        CommonShareActivity.Companion.start(this, shareBody);
    }

    /**
     * This follows the same level thresholds as updateLevelIndicator1, but drives iconC inside
     * chorusFrame1.
     */
    public final void updateLevelIndicator2(int level) {
        if (animC != null) {
            animC.stop();
        }

        if (level > 2) {
            chorusFrame1.setVisibility(View.VISIBLE);
            if (level > 50) {
                iconC.setImageResource(2131232819);
            } else if (level > 25) {
                iconC.setImageResource(2131232818);
            } else {
                iconC.setImageResource(2131232817);
            }

            animC = (AnimationDrawable) iconC.getDrawable();
            if (null != animC) {
                animC.start();
            }
        } else {
            chorusFrame1.setVisibility(View.GONE);
        }
    }

    /**
     * The showing flag blocks a second copy while one is open, and the dismiss listener clears it.
     * Both buttons only dismiss the dialog. A null info object shows nothing.
     */
    public final void showFirstPrivilegeDialog(KtvUserStatusUpdateInfo.RelationUpdateInfo relateUpdateInfo) {
        if (!firstPrivilegeShowing && relateUpdateInfo != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View v = View.inflate(this, 2131559954, null);
            TextView confirmBtn = v.findViewById(2131369883);
            ImageView closeBtn = v.findViewById(2131363610);
            ((TextView) v.findViewById(R.id.tv_desc)).setText(relateUpdateInfo.desc);
            ((TextView) v.findViewById(2131370261)).setText(relateUpdateInfo.title);
            RecyclerView privilegeListview = v.findViewById(2131367487);
            PrivilegeListAdapter listAdapter = new PrivilegeListAdapter(this);
            privilegeListview.setAdapter(listAdapter);
            GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
            privilegeListview.setLayoutManager(layoutManager);
            listAdapter.setItems(relateUpdateInfo.privileges);
            // The content view is set after show, because AlertDialog content replaced before show
            // would be overwritten by the builder's layout.
            final AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            firstPrivilegeShowing = true;
            AppUtil.safeShow(dialog);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    setFirstPrivilegeShowing(KtvHomeActivity.this, false);
                }
            });
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtil.safeDismiss(dialog);
                }
            });
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtil.safeDismiss(dialog);
                }
            });
            dialog.setContentView(v);
        }
    }

    /**
     * These are the same thresholds as the other indicators. When a female head URL is set, frameB
     * and frameG swap backgrounds depending on whether this side sings the "F" role.
     */
    public final void updateGenderLevelIndicator(int level) {
        AnimationDrawable animationDrawable = this.animB;
        if (null != animationDrawable) {
            animationDrawable.stop();
        }

        if (level > 2) {
            frameB.setVisibility(View.VISIBLE);
            if (ValidationUtils.isStringNotEmpty(this.femaleHeadUrl)) {
                if ("F".equals(this.chorusRole)) {
                    frameB.setBackgroundResource(2131232833);
                    frameG.setBackgroundResource(2131232831);
                } else {
                    frameB.setBackgroundResource(2131232831);
                    frameG.setBackgroundResource(2131232833);
                }
            } else {
                frameB.setBackgroundResource(2131232833);
            }

            if (level > 50) {
                iconA.setImageResource(2131232819);
            } else if (level > 25) {
                iconA.setImageResource(2131232818);
            } else {
                iconA.setImageResource(2131232817);
            }
            animB = (AnimationDrawable) iconA.getDrawable();
            if (null != this.animB) {
                this.animB.start();
            }
        } else {
            frameB.setVisibility(View.GONE);
        }


    }

    /**
     * This works like showFirstPrivilegeDialog with its own flag and layout, so the two dialogs
     * can be open together.
     */
    public final void showSecondPrivilegeDialog(KtvUserStatusUpdateInfo.RelationUpdateInfo relateUpdateInfo) {
        if (!secondPrivilegeShowing && relateUpdateInfo != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View v = View.inflate(this, 2131559955, null);
            ((TextView) v.findViewById(2131370261)).setText(relateUpdateInfo.title);
            ((TextView) v.findViewById(R.id.tv_desc)).setText(relateUpdateInfo.desc);
            RecyclerView privilegeListview = v.findViewById(2131367487);
            PrivilegeListAdapter listAdapter = new PrivilegeListAdapter(this);
            privilegeListview.setAdapter(listAdapter);
            GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
            privilegeListview.setLayoutManager(layoutManager);
            listAdapter.setItems(relateUpdateInfo.privileges);
            TextView confirmBtn = v.findViewById(2131369883);
            ImageView closeBtn = v.findViewById(2131363610);
            final AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            secondPrivilegeShowing = true;
            AppUtil.safeShow(dialog);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    setSecondPrivilegeShowing(KtvHomeActivity.this, false);
                }
            });
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtil.safeDismiss(dialog);
                }
            });
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtil.safeDismiss(dialog);
                }
            });
            dialog.setContentView(v);
        }
    }

    /**
     * This follows the same level thresholds, driving iconH inside frameG.
     */
    public final void updateLevelIndicator4(int level) {
        AnimationDrawable drawable = this.animA;
        if (null != drawable) {
            drawable.stop();
        }

        if (level > 2) {
            frameG.setVisibility(View.VISIBLE);
            if (level > 50) {
                iconH.setImageResource(2131232819);
            } else if (level > 25) {
                iconH.setImageResource(2131232818);
            } else {
                iconH.setImageResource(2131232817);
            }
            animA = (AnimationDrawable) iconH.getDrawable();
            if (null != this.animA) {
                this.animA.start();
            }
        } else {
            frameG.setVisibility(View.GONE);
        }

    }

    /**
     * A new dialog is built only when none is currently showing, which prevents stacked recharge
     * prompts. Confirm opens the diamond store with source "sendredbag".
     */
    public final void showRechargeDialog() {
        if (this.rechargeDialog == null || !this.rechargeDialog.isShowing()) {
            this.rechargeDialog = new CommonDialog(this);
            this.rechargeDialog.setMessage("\u5f53\u524d\u4f59\u989d\u4e0d\u8db3\uff0c\u662f\u5426\u53bb\u5145\u503c");
            this.rechargeDialog.setTitle(MyApplication.getToString(2131888527));
            this.rechargeDialog.setCancelText(MyApplication.getToString(2131886412));
            this.rechargeDialog.setConfirmText(MyApplication.getToString(2131886566));
            this.rechargeDialog.setCancelable(false);
            this.rechargeDialog.setListener(new CommonDialog.ActionListener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm() {
                    DiamondGoodsActivity.showActivity(KtvHomeActivity.this, "sendredbag");
                }
            });
            this.rechargeDialog.show();
        }
    }

    public final void applySelectedSong(KtvSongListInfo.KtvSongItemInfo song) {
        if (null != song) {
            songName = song.name;
            currentSongId = "" + song.song_id;
            // chorusRole and bottomBannerSessionId both take the pending role. A non-null role
            // puts the lyric view into chorus mode, and only a non-empty role marks the song as a
            // chorus song and shows the invite.
            chorusRole = bottomBannerSessionId = pendingChorusRole;
            // This reads chorusInfo before it is cleared below, so the lyrics load from the
            // pending song's data.
            loadLyrics(chorusInfo);
            lyricView.setChorus(this.bottomBannerSessionId != null);
            lyricView.stop();
            // currentSong comes from pendingSong, not from the song argument. Only songName and
            // currentSongId are taken from the argument.
            currentSong = pendingSong;
            if (ValidationUtils.isStringNotEmpty(bottomBannerSessionId)) {
                hasChorusSong = true;
                showChorusInvite(currentSong);
            }
            // The pending fields are cleared only after they are consumed. A second call without
            // new pending data leaves chorusRole null.
            pendingChorusRole = null;
            chorusInfo = null;
            pendingSong = null;
        }
    }

    /**
     * Tapping the gift name sends that gift to the result's user. The lambdas handle confirm and
     * close. result.gift and result.user are assumed non-null.
     */
    public final void showChorusEndDialog(KtvChorusEndBean result) {
        if (result != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View v = View.inflate(this, 2131559036, null);
            TextView input = v.findViewById(2131370130);
            input.setText(result.gift.name);
            TextView confirmBtn = v.findViewById(2131369994);
            ImageView closeBtn = v.findViewById(2131363610);
            final AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            AppUtil.safeShow(dialog);
            input.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getKtvPresenter(KtvHomeActivity.this).sendGift(result.gift.gift_id, result.user.id);
                }
            });
            confirmBtn.setOnClickListener(v1 -> onChorusEndClick(result, v1));
            closeBtn.setOnClickListener(v1 -> dismissDialog(dialog, v1));
            dialog.setContentView(v);
        }
    }

    /**
     * The tap is logged with the anchor's id, or "0" when the seat is empty, before the anchor
     * branch is chosen.
     */
    public final void onAnchorSeatClick() {
        Map<String, String> data = new HashMap<String, String>();
        data.put("seatId", null == this.anchorUser ? "0" : "" + this.anchorUser.id);
        sendEvent(53812013, data);
        if (this.anchorInvited && this.anchorUser != null) {
            showSongOptionsDialog(anchorUser.id);
        } else {
            showSpeechSeatDialog("anchor");
        }
    }

    /**
     * The flag marks the dialog as open until it is dismissed. Both confirm and timeout drop
     * chorus mode, hide the partner layout and start the music observer.
     */
    public final void showChorusPartnerDialog(KtvChorusPartner msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = View.inflate(this, 2131559968, null);
        TextView confirmBtn = v.findViewById(2131369858);
        TextView countTxt = v.findViewById(2131370274);
        RecyclerView partnerRecyclerview = v.findViewById(2131367438);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        AppUtil.safeShow(dialog);
        partnerDialogShowing = true;
        // Counts down once a second while the dialog shows; at zero it clicks the confirm button.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!dialog.isShowing()) {
                    setPartnerCountdown(KtvHomeActivity.this, 15);
                } else {
                    decreasePartnerCountdown(KtvHomeActivity.this, 1);
                    // When the count reaches zero it is reset to 15 before the click. The confirm
                    // handler dismisses the dialog, so no later tick runs.
                    if (getPartnerCountdown(KtvHomeActivity.this) == 0) {
                        setPartnerCountdown(KtvHomeActivity.this, 15);
                        confirmBtn.performClick();
                    } else {
                        countTxt.setText("" + getPartnerCountdown(KtvHomeActivity.this));
                        getUiHandler(KtvHomeActivity.this).postDelayed(this, 1000l);
                    }
                }
            }
        }, 1000l);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.safeDismiss(dialog);
                getLyricsView(KtvHomeActivity.this).setChorus(false);
                getChorusPartnerLayout(KtvHomeActivity.this).setVisibility(View.GONE);
                getKtvPresenter(KtvHomeActivity.this).musicObserver();

            }
        });
        dialog.setContentView(v);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setPartnerDialogShowing(KtvHomeActivity.this, false);
            }
        });
        chorusPartnerAdapter = new KtvChorusPartnerListAdapter(KtvHomeActivity.this, roomId, new ChorusPartnerListener() {
            @Override
            public void onPartnerSelected() {
                AppUtil.safeDismiss(dialog);
                assignChorusPartner(KtvHomeActivity.this, getSelectedPartnerIndex(KtvHomeActivity.this), 1);
                refreshPartnerList(KtvHomeActivity.this);
            }
        });
        partnerRecyclerview.setAdapter(chorusPartnerAdapter);
        LinearLayoutManager layoutManager = new MyLinearLayoutManager(KtvHomeActivity.this, LinearLayoutManager.VERTICAL, false);
        partnerRecyclerview.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) partnerRecyclerview.getItemAnimator()).setSupportsChangeAnimations(false);
        chorusPartnerAdapter.addPartner(msg);
    }

    /**
     * This follows the same level thresholds, with the comparison inverted, driving closeButton
     * inside frameE.
     */
    public final void updateLevelIndicator5(int level) {

        if (animD != null) {
            animD.stop();
        }

        if (level <= 2) {
            frameE.setVisibility(View.GONE);
        } else {
            frameE.setVisibility(View.VISIBLE);
            if (level > 50) {
                closeButton.setImageResource(2131232819);
            } else if (level > 25) {
                closeButton.setImageResource(2131232818);
            } else {

                closeButton.setImageResource(2131232817);
            }
            animD = (AnimationDrawable) closeButton.getDrawable();
            if (animD != null) {
                animD.start();
            }
        }
    }

    public final void showChorusStartDialog(List<User> msg) {
        // Exactly two users are expected: index 0 is the starting singer and index 1 is the
        // partner. Any other count, including null (shown as 0), only shows a toast.
        if (msg != null && msg.size() == 2) {
            User startUser = msg.get(0);
            User endUser = msg.get(1);
            if (startUser == null || endUser == null) {
                ToastUtil.showShort("\u4e0a\u9ea6\u8005\u4fe1\u606f\u5f02\u5e38 " + startUser + "   " + endUser);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View v = View.inflate(this, 2131559957, null);
                CircleImageView startUserHeadPortrit = v.findViewById(2131363663);
                ImageLoader.loadImageNoPlaceholder(this, startUser.icon_url, 0, startUserHeadPortrit);
                CircleImageView endUserHeadPortrit = v.findViewById(2131363712);
                ImageLoader.loadImageNoPlaceholder(this, endUser.icon_url, 0, endUserHeadPortrit);
                TextView confirmBtn = v.findViewById(2131370388);
                TextView countTxt = v.findViewById(2131369173);
                TextView numTxt = v.findViewById(2131370274);
                // Names longer than 3 characters are cut to their first 3 and followed by "...".
                // For example, "abcdef" becomes "abc...".
                String desc = startUser.name.length() > 3 ? "\u4e0e" + startUser.name.substring(0, 3) + "...\u5408\u5531\u300a" + songName + "\u300b" : "\u4e0e" + startUser.name + "...\u5408\u5531\u300a" + songName + "\u300b";
                ((TextView) v.findViewById(R.id.text)).setText(desc);
                ImageView closeBtn = v.findViewById(2131363610);
                final AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                AppUtil.safeShow(dialog);

                // Counts down once a second while the dialog shows; at zero it clicks countTxt.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!dialog.isShowing()) {
                            setStartCountdown(KtvHomeActivity.this, 15);
                        } else {
                            decreaseStartCountdown(KtvHomeActivity.this, 1);
                            // The count is reset before performClick so that a later dialog never
                            // starts from zero.
                            if (getStartCountdown(KtvHomeActivity.this) == 0) {
                                setStartCountdown(KtvHomeActivity.this, 15);
                                countTxt.performClick();
                            } else {
                                numTxt.setText("" + getStartCountdown(KtvHomeActivity.this));
                                getUiHandler(KtvHomeActivity.this).postDelayed(this, 1000l);
                            }
                        }
                    }
                }, 1000l);
                // Accepting switches the lyric view to chorus, shows the mic button as the
                // leave-mic state, marks accompaniment as playing with chorus state 1, then
                // requests camera and mic access.
                confirmBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtil.safeDismiss(dialog);

                        getLyricsView(KtvHomeActivity.this).setChorus(true);
                        getMicButton(KtvHomeActivity.this).setBackgroundResource(2131232869);
                        getMicButtonLabel(KtvHomeActivity.this).setText("\u4e0b\u9ea6");
                        setAccompanyPlaying(KtvHomeActivity.this, true);
                        setChorusState(KtvHomeActivity.this, 1);
                        getKtvPresenter(KtvHomeActivity.this).requestCameraAndMic();
                        getKtvPresenter(KtvHomeActivity.this).submitCourseRecord(1, 0, 1, null);
                    }
                });
                countTxt.setOnClickListener(v1 -> onChorusConfirmClick(dialog, v1));

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        setStartDialogShowing(KtvHomeActivity.this, false);
                    }
                });
                closeBtn.setOnClickListener(v1 -> onDismissClick(dialog, v1));
                dialog.setContentView(v);

            }
        } else {
            ToastUtil.showShort("\u5408\u5531\u4eba\u6570\u5f02\u5e38 " + (msg == null ? 0 : msg.size()));
        }
    }
    /**
     * 嘉宾席邀请弹框是否显示中
     */
    public boolean inviteSeatDialogShown;
    /**
     * 播放状态
     */
    public TextView leftStatusText;
    /**
     * 麦序队列适配器
     */
    public MicInOrderAdapter micInOrderAdapter;
    /**
     * 嘉宾席邀请列表适配器
     */
    public InviteSpeechSeatAdapter inviteSeatAdapter;
    /**
     * 是否收到过合唱申请
     */
    public boolean hasChorusApply;
    public LiveGiftDisplayController giftHelper;
    /**
     * 进入房间动画
     */
    public EnterLiveEffectPresenter leftVideoPresenter;
    /**
     * 系统消息
     */
    public SystemMsgQueuePresenter micPresenter;
    public ImageView firstEffectIcon;
    public ImageView secondEffectIcon;
    public String roomAnnouncement;
    public ImageView thirdEffectIcon;
    public AnimationDrawable firstEffectAnimation;
    public Map extraParams;
    public AnimationDrawable secondEffectAnimation;
    public KtvBottomViewerAdapter bottomViewerAdapter;
    public AnimationDrawable thirdEffectAnimation;
    public AnimationDrawable fourthEffectAnimation;
    /**
     * 暂停 or 恢复
     */
    public TextView pauseButton;
    public LinearLayout bottomStartLayout;
    public TextView bottomStartText;
    /**
     * 合唱申请列表是否显示中
     */
    public boolean chorusPartnerListShown;
    /**
     * 是否房主
     */
    public boolean isOwner;
    public boolean isFieldControl;

    /**
     * 展示暂停状态的布局
     */
    public final void showPauseState() {
        // Does nothing unless accompaniment is playing, so the pause layout is never shown over an
        // idle room.
        if (!accompanyPlaying) {
            return;
        }
        leftStatusText.setVisibility(View.GONE);
        chorusNameView.setVisibility(View.VISIBLE);
        courseBlackBg.setVisibility(View.VISIBLE);
        frameH.setVisibility(View.VISIBLE);
        pauseButton.setText("\u6682\u505c");
        pauseButton.setCompoundDrawablesWithIntrinsicBounds(2131233931, 0, 0, 0);
    }

    public final void showQuitContentDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View customView = View.inflate(this, 2131559963, null);
        TextView startView = customView.findViewById(2131362455);
        TextView closeView = customView.findViewById(2131362450);
        final AlertDialog dialog = builder.create();
        // The dialog cannot be cancelled with back or an outside tap, so it only closes through
        // one of its two buttons.
        dialog.setCancelable(false);
        AppUtil.safeShow(dialog);
        dialog.setContentView(customView);

        startView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fetches the connect-mic state and then closes the dialog.
                KtvHomeActivity.getKtvPresenter(KtvHomeActivity.this).fetchConnectMic();
                AppUtil.safeDismiss(dialog);
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtil.safeDismiss(dialog);
            }
        });
    }

    public final void showDownMicDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View customView = View.inflate(this, 2131559958, null);
        TextView closeView = customView.findViewById(2131369232);
        TextView startView = customView.findViewById(2131369456);

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        AppUtil.safeShow(dialog);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtil.safeDismiss(dialog);
            }
        });

        startView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the step-down flow starts, so the confirmation
                // prompt is not stacked on top of it.
                AppUtil.safeDismiss(dialog);
                KtvHomeActivity.accessStepDownAndStopSinging(KtvHomeActivity.this);
            }
        });
        dialog.setContentView(customView);
    }

    /**
     * 确认下麦
     */
    public final void stepDownAndStopSinging() {
        CommonDialog.showTwoButtons(this, "\u786e\u8ba4\u4e0b\u9ea6\u5417\uff1f", "\u53d6\u6d88", "\u786e\u8ba4",
                new CommonDialog.ActionListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                // Steps down the current user. The false flag is passed as-is to disconnectMic.
                KtvHomeActivity.getKtvPresenter(KtvHomeActivity.this).disconnectMic(ServerHandler.getCurrentUserId(), false);
            }
        });
    }

    /**
     * 打开弹幕输入，键盘弹出并监听高度变化
     */
    public final void openBarrageInput() {
        countdownTimer = new KeyboardPopupWindow(this, keyboardListener);
        KeyboardUtils.showSoftInput(commentInput);
    }

    /**
     * 语音席设置弹框，仅房主和场控可用
     */
    public final void showSpeechSeatDialog(final String inviterType) {
        // The caller must be owner, anchor, field control or have role value 5. Anyone else only
        // gets a toast and no dialog is built.
        if (!isOwner && !isAnchor && !isFieldControl && userRole != 5) {
            ToastUtil.show(this, "\u53ea\u6709\u623f\u4e3b\u548c\u573a\u63a7\u80fd\u8bbe\u7f6e\u8bed\u97f3\u5e2d");
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View customView = View.inflate(this, 2131559960, null);
        TextView singLinkTitle = customView.findViewById(2131369544);
        TextView tvSubinfo = customView.findViewById(R.id.text);
        LinearLayout closeLayout = customView.findViewById(2131365978);
        TextView tvCancel = customView.findViewById(R.id.tv_close);
        if ("inviter".equals(inviterType)) {
            tvSubinfo.setText("\u9080\u8bf7\u89c2\u4f17\u52a0\u5165\u5609\u5bbe\u5e2d");
            singLinkTitle.setText("\u6211\u8981\u4e0a\u5609\u5bbe\u5e2d");
        }

        RecyclerView recyclerView = customView.findViewById(2131367516);

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        AppUtil.safeShow(dialog);

        // The flag is set after the dialog is shown and cleared by the dismiss listener below, so
        // it tracks whether the invite dialog is on screen.
        inviteSeatDialogShown = true;

        // The apply button is only visible for role values 1 and 5.
        singLinkTitle.setVisibility(userRole == 1 || userRole == 5 ? View.VISIBLE : View.GONE);
        singLinkTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KtvHomeActivity.getKtvPresenter(KtvHomeActivity.this).acceptSpeech(inviterType);
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtil.safeDismiss(dialog);
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogI) {
                KtvHomeActivity.accessSetInviteSeatDialogShown(KtvHomeActivity.this, false);
            }
        });

        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtil.safeDismiss(dialog);
                KtvHomeActivity.accessShowInviteList(KtvHomeActivity.this, inviterType);
            }
        });

        // The window is checked for null before the layout is set. The dialog is full screen width
        // and 416dp tall, anchored to the bottom.
        Window window = dialog.getWindow();
        if (window != null) {
            dialog.getWindow().setBackgroundDrawable(null);
            dialog.getWindow().setLayout(AppUtil.getScreenWidth(this), AppUtil.dp2px(416.0F));
            window.setGravity(Gravity.BOTTOM);
        }
        dialog.setContentView(customView);

        inviteSeatAdapter = new InviteSpeechSeatAdapter(this, new TextCallback() {
            @Override
            public void onResult(String userId) {
                // The dialog closes before the seat check, so a taken-seat toast appears with the
                // dialog already gone.
                dialog.dismiss();
                // The check matches the seat type: "inviter" checks the inviter seat and "anchor"
                // checks the anchor seat. Any other type always sends the request.
                if ("inviter".equals(inviterType) && KtvHomeActivity.accessIsInviterSeatTaken(KtvHomeActivity.this)
                        || "anchor".equals(inviterType) && KtvHomeActivity.accessIsAnchorSeatTaken(KtvHomeActivity.this)) {
                    ToastUtil.show(KtvHomeActivity.this, "\u8bed\u97f3\u5e2d\u5df2\u7ecf\u6709\u4eba\u4e86");
                } else {
                    KtvHomeActivity.getKtvPresenter(KtvHomeActivity.this).sendServerRequest(KtvHomeActivity.accessRoomId(KtvHomeActivity.this), userId, inviterType);
                }
            }
        });
        recyclerView.setAdapter(inviteSeatAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // The viewer list is refreshed after the adapter is attached, so the results have
        // somewhere to land.
        ktvPresenter.fetchViewerList(0, false);
    }

    @Override
    public void addChorusApplyItem(KtvChorusPartner userModel) {
        // This flag is set for every apply received, even one that is dropped because the adapter
        // is null.
        hasChorusApply = true;
        // While the partner list is closed, a new apply opens the dialog for that user. While it
        // is open, the user is appended to the adapter instead. If the adapter is null, that item
        // is dropped.
        if (!chorusPartnerListShown) {
            showChorusPartnerDialog(userModel);
        } else {
            if (chorusPartnerAdapter != null) {
                chorusPartnerAdapter.addPartner(userModel);
            }
        }
    }

    /**
     * 歌词加载
     */
    public final void loadLyrics(String path) {
        LyricsFileReader parser = new LyricsFileReader();
        // Any read or parse failure is logged and the lyric view keeps whatever it showed before.
        try {
            LyricsInfo lyricsInfo = parser.read(new File(path));
            lyricView.setLyrics(lyricsInfo);
        } catch (Exception e) {
            LogUtil.error(e);
        }
    }

    public final void showMicOrderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View customView = View.inflate(this, 2131559038, null);
        ImageView closeView = customView.findViewById(2131363610);
        TextView createMic = customView.findViewById(2131370052);
        TextView foreverMic = customView.findViewById(2131369119);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        AppUtil.safeShow(dialog);
        createMic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtil.safeDismiss(dialog);
                KtvHomeActivity.getKtvPresenter(KtvHomeActivity.this).toggleMic(0);
            }
        });

        foreverMic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtil.safeDismiss(dialog);
                // The permanent option toggles the mic with 1 and then refetches the connect-mic
                // state. The other option uses 0 and does not refetch.
                KtvHomeActivity.getKtvPresenter(KtvHomeActivity.this).toggleMic(1);
                KtvHomeActivity.getKtvPresenter(KtvHomeActivity.this).fetchConnectMic();
            }
        });

        KtvHomeActivity activity = this;
        closeView.setOnClickListener(view -> onDismissClick(dialog, view));
        dialog.setContentView(customView);
    }

    public final void initVideoViews() {
        RelativeLayout giftIconLayout = findViewById(2131367118);
        RelativeLayout tagViewLayout = findViewById(2131365796);
        ImageView giftIconView = findViewById(2131364612);
        TextView nickNameView = findViewById(R.id.tv_desc);
        leftVideoPresenter = new EnterLiveEffectPresenter(giftIconLayout, tagViewLayout, giftIconView, nickNameView);

        RelativeLayout giftIconLayoutM = findViewById(2131370490);
        ImageView imageTagM = findViewById(2131370488);
        ImageView giftIconViewM = findViewById(2131370489);
        TextView receiverNameM = findViewById(2131370362);
        micPresenter = new SystemMsgQueuePresenter(giftIconLayoutM, imageTagM, giftIconViewM, receiverNameM);
    }

    /**
     * 邀请上嘉宾席的确认弹框
     */
    public final void showInviteContentDialog(final String inviterType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View customView = View.inflate(this, 2131559037, null);
        View viewer = customView.findViewById(2131370692);
        TextView subInfo = customView.findViewById(R.id.text);
        TextView contentText = customView.findViewById(2131369379);
        if ("inviter".equals(inviterType)) {
            subInfo.setText("\u623f\u4e3b\u9080\u8bf7\u60a8\u5230\u5609\u5bbe\u5e2d");
            contentText.setText("\u5609\u5bbe\u5e2d\u5165\u5e2d\u540e\n\u53ef\u4ee5\u4e0e\u5927\u5bb6\u8fdb\u884c\u5b9e\u65f6\u8bed\u97f3\u804a\u5929");
        }
        ImageView closeView = customView.findViewById(2131363610);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        AppUtil.safeShow(dialog);
        final Window window = dialog.getWindow();
        if (window != null) {
            dialog.getWindow().setBackgroundDrawable(null);
            // The invite dialog is a fixed 323 by 346 dp box centred on screen.
            int w = AppUtil.dp2px(323.0F);
            int h = AppUtil.dp2px(346.0F);
            dialog.getWindow().setLayout(w, h);
            window.setGravity(Gravity.CENTER);
        }
        dialog.setContentView(customView);

        viewer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtil.safeDismiss(dialog);
                KtvHomeActivity.getKtvPresenter(KtvHomeActivity.this).acceptSpeech(inviterType);
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtil.safeDismiss(dialog);
            }
        });
    }

    @Override
    public void connectMicResult(KtvConnectMicBean bean) {
        // A null bean is treated as a network failure. The toast is shown and no state is changed.
        if (bean == null) {
            Toast.makeText(this, "\u7f51\u7edc\u9519\u8bef\uff0c\u6392\u9ea6\u5931\u8d25", Toast.LENGTH_SHORT).show();
            return;
        }
        // The server message is shown whenever it is non-empty, whether or not the user got a
        // queue position.
        if (EmptyCheckUtil.isStringNotEmpty(bean.msg)) {
            Toast.makeText(this, bean.msg, Toast.LENGTH_SHORT).show();
        }
        KtvConnectMicBean.Data data = bean.data;
        // 排麦成功，展示当前麦序
        if (data != null && data.wait_index > 0) {
            appointed = true;
            bottomStartLayout.setVisibility(View.GONE);
            bottomStartText.setVisibility(View.GONE);
            micIcon2.setBackgroundResource(2131232869);
            micButtonText.setText("\u4e0b\u9ea6");
            genderLabel.setText("\u9ea6\u5e8f" + bean.data.wait_index);
        }
    }

    public final void startRtcPreview() {
        ktvPresenter.enterTrtcRoom(getTrtcParam(), localVideoView, remoteVideoView);
    }

    /**
     * 麦序列表弹框
     */
    public final void showMicQueueDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View customView = View.inflate(this, 2131559961, null);
        // The queue's count and switch label (set under the names below) are this dialog's views
        micOrderIndexText = dialogTitleView = customView.findViewById(2131369653);
        TextView switchView = closeMicOrderText = closeMicText = customView.findViewById(2131369267);
        switchView.setVisibility(userRole == 1 || userRole == 5 ? View.VISIBLE : View.GONE);
        closeMicText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (KtvHomeActivity.accessMicOrderSwitchText(KtvHomeActivity.this).getText() != null) {
                    String switchText = KtvHomeActivity.accessMicOrderSwitchText(KtvHomeActivity.this).getText().toString();
                    // The switch value comes from the label's current text: 1 if it contains the
                    // matched substring, otherwise 0. Changing the label wording changes what is
                    // sent.
                    KtvHomeActivity.getKtvPresenter(KtvHomeActivity.this).toggleMic(switchText.contains("\u5173\u95ed") ? 1 : 0);
                }
            }
        });
        ((TextView) customView.findViewById(2131369907)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This reuses the main mic button's click handler instead of duplicating its queue
                // or step-down logic.
                KtvHomeActivity.this.findViewById(2131365755).performClick();
            }
        });
        RecyclerView masterList = customView.findViewById(2131367467);
        micOrderRecyclerView = micOrderList = customView.findViewById(2131367463);
        // The dialog is kept in confirmDialog so code outside this method can reach the open queue
        // dialog.
        AppUtil.safeShow(confirmDialog = builder.create());
        Window window = confirmDialog.getWindow();
        if (window != null) {
            confirmDialog.getWindow().setBackgroundDrawable(null);
            // A width of -1 is MATCH_PARENT. Height is 448dp, anchored to the bottom.
            confirmDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.dp2px(448.0F));
            window.setGravity(Gravity.BOTTOM);
        }
        confirmDialog.setContentView(customView);
        // Cleared again by the dismiss listener, so isMicListShown reflects whether the queue
        // dialog is visible.
        isMicListShown = true;
        confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogI) {
                KtvHomeActivity.setMicListShown(KtvHomeActivity.this, false);
            }
        });
        masterList.setAdapter(micMasterAdapter = new MicMasterAdapter(this));
        masterList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        ((SimpleItemAnimator) masterList.getItemAnimator()).setSupportsChangeAnimations(false);
        // Management actions in the queue adapter are enabled for the owner or role value 5, the
        // same test as isMicManager.
        MicInOrderAdapter adapter = micInOrderAdapter = new MicInOrderAdapter(this, isOwner || userRole == 5, this);
        micOrderList.setAdapter(adapter);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        micOrderList.setLayoutManager(manager);
        ((SimpleItemAnimator) micOrderList.getItemAnimator()).setSupportsChangeAnimations(false);
        // 接近列表底部时加载下一页
        micOrderList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Paging only starts once the adapter holds at least 20 items, so a short first
                // page never triggers a load-more request.
                if (KtvHomeActivity.accessMicInOrderAdapter(KtvHomeActivity.this).getItemCount() < 20) {
                    return;
                }
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // A new page is requested when the last visible row is within 10 items of the end.
                // For example, with 20 items loaded, reaching position 10 or later fires a load.
                if (layoutManager instanceof LinearLayoutManager && ((LinearLayoutManager) layoutManager)
                        .findLastVisibleItemPosition() >= recyclerView.getLayoutManager().getItemCount() - 10
                        && !KtvHomeActivity.accessIsLoadingMore(KtvHomeActivity.this)) {
                    // The loading flag is set before the request so further scroll-state changes
                    // do not send duplicate page requests while one is in flight.
                    KtvHomeActivity.accessSetLoadingMore(KtvHomeActivity.this, true);
                    KtvHomeActivity activity = KtvHomeActivity.this;
                    // The current item count is passed as the offset, so the next page starts
                    // right after the rows already shown. The first page uses offset 0.
                    KtvHomeActivity.accessLoadMicOrderList(activity, KtvHomeActivity.accessMicInOrderAdapter(activity).getItemCount());
                }
            }
        });
        // The first page is loaded from offset 0. Later pages come from the scroll listener.
        ktvPresenter.fetchMicOrder(0);
    }

    /**
     * @param stepDownMic 是否下麦
     * @param needPlay    是否需要重新开始
     */
    @Override
    public void disConnectMicResult(boolean stepDownMic, boolean needPlay) {
        LogUtil.debug("KtvHomeActivity", "disConnectMicResult: " + stepDownMic + "  " + accompanyPlaying);
        // Records whether the music was already stopped in the step-down branch, so the needPlay
        // branch does not stop it a second time.
        boolean stopAccom = false;
        if (stepDownMic) {
            appointed = false;
            if (accompanyPlaying) {
                ktvPresenter.stopMusicAndPlay("upper");
                accompanyPlaying = false;
                leftStatusText.setVisibility(View.GONE);
                chorusNameView.setVisibility(View.GONE);
                frameH.setVisibility(View.GONE);
                courseBlackBg.setVisibility(View.GONE);
                stopAccom = true;
            }
            // Both countdown tasks are cancelled and cleared on step-down, so a running countdown
            // cannot fire after the user has left the mic.
            if (countdownTask != null) {
                countdownTask.cancel();
                countdownTask = null;
            }
            if (countdownTask2 != null) {
                countdownTask2.cancel();
                countdownTask2 = null;
            }
            stopLoadingAnimation();
            micIcon2.setBackgroundResource(2131232861);
            micButtonText.setText("\u6392\u9ea6");
        }
        // needPlay can be true even when stepDownMic is false. In that case the music is stopped
        // here and the singing state is reset without touching the mic button.
        if (needPlay) {
            if (!stopAccom) {
                ktvPresenter.stopMusicAndPlay("upper");
            }
            resetSingingState();
        }
    }

    public final boolean isMicManager() {
        // True for the room owner or role value 5. Anchor and field control status are not
        // considered here.
        return isOwner || userRole == 5;
    }
    public CircleImageView ownerAvatarView;
    public boolean inviteDialogShowing;
    public boolean followButtonVisible; // 是否正在显示用户卡片
    // 主播麦位候麦列表
    public InviteSpeechSeatAdapter inviteSeatAdapter2;
    public int targetUserId; // 目标用户ID
    public RoomController roomController;
    public boolean songChoiceDialogShowing;
    public LinearLayout guestSeatLayout;
    public CircleImageView guestAvatarView;
    public List<String> tagList;
    public AnimationDrawable speakingAnimation;
    public boolean courseDialogShowing;
    public boolean containsGift;
    public String topicText;
    public String topicImage;
    public String bottomImage;
    public int pageOffset;
    public TextView followButton2;
    public boolean isRoomOwner;
    public boolean isRoomAdmin;
    public boolean useSimpleSize;
    public int roomMinutes;
    public boolean autoFollowEnabled;

    /**
     * Builds and shows the duration picker. The chosen minutes are held in activity state and only
     * sent when the done button is pressed, together with ondex. Closing the dialog sends nothing.
     */
    public final void showTimeSetDialog(int ondex) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, 2131559970, null);
        RelativeLayout topline2 = view.findViewById(2131370388);
        TextView timePicker = view.findViewById(2131369708);
        TextView tv_permanent_on = view.findViewById(2131369866);
        TextView tv_done = view.findViewById(2131369883);
        ImageView iv_op_miner = view.findViewById(2131363677);
        ImageView iv_op_add = view.findViewById(2131363696);
        ImageView iv_op_close = view.findViewById(2131363610);

        final AlertDialog dig = builder.create();
        dig.setCanceledOnTouchOutside(false);
        AppUtil.safeShow(dig);
        // The content view is set after the dialog is shown. An AlertDialog installs its own
        // layout on show, so setting the view earlier would be replaced.
        dig.setContentView(view);
        micWaitCount = 10;
        topline2.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                topline2.setBackgroundResource(2131232919);
                tv_permanent_on.setBackgroundResource(2131232916);
                iv_op_add.setBackgroundResource(2131232115);
                iv_op_miner.setBackgroundResource(2131232117);
                // Tapping the row selects the timed mode and stores the displayed value plus one,
                // but the text is left unchanged. Pressing done straight away therefore sends one
                // more minute than is shown; with 10 on screen, 11 is sent.
                KtvHomeActivity.setSelectedMinutes(KtvHomeActivity.this, Integer.valueOf(timePicker.getText().toString()) + 1);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        tv_permanent_on.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                topline2.setBackgroundResource(2131232916);
                tv_permanent_on.setBackgroundResource(2131232919);
                iv_op_add.setBackgroundResource(2131232114);
                iv_op_miner.setBackgroundResource(2131232116);
                // 永久开启
                KtvHomeActivity.setSelectedMinutes(KtvHomeActivity.this, 999999);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        iv_op_add.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                topline2.setBackgroundResource(2131232919);
                tv_permanent_on.setBackgroundResource(2131232916);
                iv_op_add.setBackgroundResource(2131232115);
                iv_op_miner.setBackgroundResource(2131232117);
                // The stored value is parsed from the label, not read from a field. The label must
                // always hold a plain integer, or Integer.valueOf throws NumberFormatException.
                KtvHomeActivity.setSelectedMinutes(KtvHomeActivity.this, Integer.valueOf(timePicker.getText().toString()) + 1);
                timePicker.setText("" + KtvHomeActivity.getSelectedMinutes(KtvHomeActivity.this));

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        iv_op_miner.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                topline2.setBackgroundResource(2131232919);
                tv_permanent_on.setBackgroundResource(2131232916);
                iv_op_add.setBackgroundResource(2131232115);
                iv_op_miner.setBackgroundResource(2131232117);
                int value = Integer.valueOf(timePicker.getText().toString());
                // The lower bound is 1 minute. At 1 the minus button shows a toast and changes
                // nothing. There is no matching upper bound on the plus button.
                if (value == 1) {
                    ToastUtils2.showToast("最短设置 1 分钟");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                KtvHomeActivity.setSelectedMinutes(KtvHomeActivity.this, value - 1);
                timePicker.setText("" + KtvHomeActivity.getSelectedMinutes(KtvHomeActivity.this));

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        tv_done.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                KtvHomeActivity.getKtvPresenter(KtvHomeActivity.this).sendSystemMessage(ondex, KtvHomeActivity.getSelectedMinutes(KtvHomeActivity.this));
                AppUtil.safeDismiss(dig);

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        iv_op_close.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                AppUtil.safeDismiss(dig);

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Matches the room against the IM group list by comparing each group ID with roomId as a
     * decimal string. An empty list returns false. A null list, or a null group ID, throws.
     */
    public final boolean isRoomInGroupList(List<V2TIMGroupInfo> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getGroupID().equals("" + roomId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the bottom sheet of school courses with infinite scroll. The first page is always
     * requested with the filter on, whatever autoFollowEnabled currently is. courseDialogShowing
     * stays true until the dialog is dismissed.
     */
    public final void showSchoolCourseDialog(boolean showSchoolCourses2, int scene) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, 2131951910);
        View dialogView = View.inflate(this, 2131559965, null);
        TextView autoFollow = dialogView.findViewById(2131369906);
        TextView close = dialogView.findViewById(R.id.tv_close);
        courseList = dialogView.findViewById(2131367444);
        final AlertDialog dialog = builder.create();
        // The dialog is non-cancelable, so back and outside taps do nothing. Only the close button
        // dismisses it, which keeps the room-background reset below on a single path.
        dialog.setCancelable(false);
        AppUtil.safeShow(dialog);
        courseDialogShowing = true;

        autoFollow.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable(autoFollowEnabled ? 2131234052 : 2131231503), null);
        autoFollow.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                KtvHomeActivity.setAutoFollowEnabled(KtvHomeActivity.this, !KtvHomeActivity.isAutoFollowEnabled(KtvHomeActivity.this));
                autoFollow.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        getDrawable(KtvHomeActivity.isAutoFollowEnabled(KtvHomeActivity.this) ? 2131234052 : 2131231503), null);
                if (KtvHomeActivity.isAutoFollowEnabled(KtvHomeActivity.this)) {
                    KtvHomeActivity.getKtvPresenter(KtvHomeActivity.this).fetchSchoolCourses(KtvHomePresenter.COURSE_FILTER_ON, 0);
                } else {
                    KtvHomeActivity.getKtvPresenter(KtvHomeActivity.this).fetchSchoolCourses(KtvHomePresenter.COURSE_FILTER_OFF, 0);
                }

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                AppUtil.safeDismiss(dialog);
                // When the dialog was opened without school courses, closing it clears the room
                // background.
                if (!showSchoolCourses2) {
                    KtvHomeActivity.setRoomBackground(KtvHomeActivity.this, null);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                KtvHomeActivity.setCourseDialogShowing(KtvHomeActivity.this, false);
            }
        });
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            // Clearing the window background and forcing a 372dp height lets the layout's own
            // background fill the sheet. The null check on getWindow guards against a missing
            // window.
            dialog.getWindow().setBackgroundDrawable(null);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.dp2px(372.0F));
            dialogWindow.setGravity(Gravity.BOTTOM);
        }

        dialog.setContentView(dialogView);//自定义布局应该在这里添加，要在dialog.show()的后面
        courseAdapter = new KtvSchoolCourseAdapter(this, new CourseChoiceListener(this, dialog, scene));
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        courseList.setAdapter(courseAdapter);
        courseList.setLayoutManager(linearLayoutManager2);
        // The cast assumes the RecyclerView still uses its default SimpleItemAnimator. Installing
        // any other animator here would throw ClassCastException. Turning off change animations
        // stops item rebinds from flashing.
        RecyclerView.ItemAnimator itemAnimator = courseList.getItemAnimator();
        ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        courseList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Fewer than 20 items means the first page was not full, so there is nothing more
                // to load. Paging only starts once a full page is present.
                if (KtvHomeActivity.getCourseAdapter(KtvHomeActivity.this).getItemCount() < 20) {
                    return;
                }
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    int lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    // Prefetch begins when the last visible item is within 5 of the end. With 20
                    // items, that is position 15 or later. The loading flag stops duplicate
                    // requests while one is in flight.
                    if (lastVisibleItemPosition >= recyclerView.getLayoutManager().getItemCount() - 5) {
                        // 到底部了
                        if (!KtvHomeActivity.isLoadingCourses(KtvHomeActivity.this)) {
                            KtvHomeActivity.setLoadingCourses(KtvHomeActivity.this, true);
                            // The offset passed is the current item count, so the next page starts
                            // right after the loaded items. The filter matches the current
                            // auto-follow state.
                            KtvHomeActivity.requestSchoolCourses(KtvHomeActivity.this,
                                    KtvHomeActivity.getCourseAdapter(KtvHomeActivity.this).getItemCount(),
                                    KtvHomeActivity.isAutoFollowEnabled(KtvHomeActivity.this) ? KtvHomePresenter.COURSE_FILTER_ON : KtvHomePresenter.COURSE_FILTER_OFF);
                        }
                    }
                }
            }
        });
        ktvPresenter.fetchSchoolCourses(KtvHomePresenter.COURSE_FILTER_ON, 0);
    }

    // 关注状态改变
    @Override
    public void followStatusChanged(int index, boolean isFollowed) {
        // 关注主播之后,隐藏头像下面的关注按钮.
        if (creatorId == index) {
            if (isFollowed) {
                followButton2.setVisibility(View.GONE);
            } else {
                followButton2.setVisibility(View.VISIBLE);
                sendEvent(53812004);
            }
        }
        // The second follow button reacts only while it is shown and only for the user it
        // currently targets. Events about other users are ignored.
        if (followButtonVisible && index == targetUserId) {
            if (isFollowed) {
                followButton.setText("已关注");
                followButton.setBackground(getDrawable(2131232891));

            } else {
                followButton.setText("关注");
                followButton.setBackground(getDrawable(2131232920));
            }
        }
    }

    public final void joinImRoom() {
        // The group ID is the room ID as a string, the same form used in isRoomInGroupList.
        V2TIMManager.getInstance().joinGroup("" + roomId, "request to join " + roomId, new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                LogUtil.log("KtvHomeActivity", "joinIMRoom " + KtvHomeActivity.getCurrentUserId(KtvHomeActivity.this) + code + " " + desc);
                // IM code 10013 means the user is already a member of the group. This is treated
                // as success and not counted as a retry.
                if (code == 10013) {
                    KtvHomeActivity.onAlreadyGroupMember(KtvHomeActivity.this);
                    return;
                }
                // 重试次数用完后退出房间
                if (KtvHomeActivity.getJoinRetryCount(KtvHomeActivity.this) > KtvHomeActivity.getMaxJoinRetries(KtvHomeActivity.this)) {
                    KtvHomeActivity.setJoinRetryCount(KtvHomeActivity.this, 0);
                    ToastUtils2.showToast("已自动退出房间");
                    KtvHomeActivity.this.finish();
                } else {
                    KtvHomeActivity.increaseJoinRetryCount(KtvHomeActivity.this);
                    // Code 6014 (IM not signed in) signs IM in again through the navigation helper,
                    // whose success joins the group again. Its retry count has already been incremented.
                    if (code == 6014) {
                        KtvHomeActivity activity = KtvHomeActivity.this;
                        LiveNavigationHelper.ensureLogin(activity, KtvHomeActivity.getLoginCallbackOf(activity));
                        return;
                    }
                    KtvHomeActivity.callJoinImRoom(KtvHomeActivity.this);
                }
            }

            @Override
            public void onSuccess() {
                LogUtil.log("joinIMRoom success");
                KtvHomeActivity.onAlreadyGroupMember(KtvHomeActivity.this);
            }
        });
    }

    /**
     * Opens the user-search dialog for assigning a voice seat. isInviter is compared against the
     * strings "inviter" and "anchor"; any other value skips the occupied-seat check.
     */
    public final void showSpeechInviteDialog(String isInviter) {
        //获取权限 用户不是房主或者管理员权限受限
        if (!isRoomOwner && !isRoomAdmin && !isAnchor && userRole != 5) {
            ToastUtils2.showShortToast(this, "只有房主和场控能设置语音席");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.EditDialog);
        View view = View.inflate(this, 2131559967, null);
        ImageView imgClose = view.findViewById(2131363596);
        EditText etSetInviteSpeech = view.findViewById(2131362956);
        TextView search = view.findViewById(2131370107);
        RecyclerView recyclerView = view.findViewById(2131367516);

        final AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        AppUtil.safeShow(alertDialog);
        inviteDialogShowing = true;
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KtvHomeActivity.setInviteDialogShowing(KtvHomeActivity.this, false);
            }
        });
        etSetInviteSpeech.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the ENTER key-up event triggers a search. IME actions that arrive with a
                // null event are consumed, because the listener returns true, but they do not
                // search.
                if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    search.performClick();
                }

                return true;
            }
        });
        etSetInviteSpeech.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                etSetInviteSpeech.setCursorVisible(true);

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        etSetInviteSpeech.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                etSetInviteSpeech.setCursorVisible(true);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        imgClose.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                AppUtil.safeDismiss(alertDialog);

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        search.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                KtvHomeActivity.getKtvPresenter(KtvHomeActivity.this).searchUser(etSetInviteSpeech.getText().toString(), 0);
                etSetInviteSpeech.setCursorVisible(false);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        Window dialogWindow = alertDialog.getWindow();
        if (dialogWindow != null) {
            // Clearing these flags lets the dialog window take focus and show the soft keyboard.
            // AlertDialog sets them by default when it has no text field of its own.
            dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            alertDialog.getWindow().setBackgroundDrawable(null);
            alertDialog.getWindow().setLayout(AppUtil.getScreenWidth(this), AppUtil.dp2px(416.0F));
            dialogWindow.setGravity(Gravity.BOTTOM);
        }
        alertDialog.setContentView(view);
        inviteSeatAdapter2 = new InviteSpeechSeatAdapter(this, new TextCallback() {
            @Override
            public void onResult(String msg) {
                // The dialog is dismissed before the seat check, so the user sees the "seat taken"
                // toast with the dialog already gone.
                alertDialog.dismiss();
                if (("inviter".equals(isInviter) && KtvHomeActivity.isInviterSeatTaken(KtvHomeActivity.this))
                        || ("anchor".equals(isInviter) && KtvHomeActivity.isAnchorSeatTaken(KtvHomeActivity.this))) {
                    ToastUtils2.showShortToast(KtvHomeActivity.this, "此席位已经有人了");
                } else {
                    KtvHomeActivity.getKtvPresenter(KtvHomeActivity.this).sendServerRequest(KtvHomeActivity.getRoomIdInt(KtvHomeActivity.this), msg, isInviter);
                }
            }
        });
        recyclerView.setAdapter(inviteSeatAdapter2);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (KtvHomeActivity.this.inviteSeatAdapter2.getItemCount() < 20) {
                    return;
                }
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    int lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    // User search prefetches earlier than the course list: 10 items from the end
                    // rather than 5. It also pages only after a full first page of 20.
                    if (lastVisibleItemPosition >= recyclerView.getLayoutManager().getItemCount() - 10) {
                        // 到底部了
                        if (!KtvHomeActivity.isLoadingMoreUsers(KtvHomeActivity.this)) {
                            KtvHomeActivity.setLoadingMoreUsers(KtvHomeActivity.this, true);
                            KtvHomeActivity.getKtvPresenter(KtvHomeActivity.this).searchUser(etSetInviteSpeech.getText().toString(),
                                    KtvHomeActivity.this.inviteSeatAdapter2.getItemCount());
                        }
                    }
                }
            }
        });
        // Focus and the keyboard request are posted so they run after the dialog's view is
        // attached. Calling showSoftInput before attachment has no effect.
        etSetInviteSpeech.post(new Runnable() {
            @Override
            public void run() {
                etSetInviteSpeech.setFocusable(true);
                etSetInviteSpeech.setFocusableInTouchMode(true);
                etSetInviteSpeech.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) KtvHomeActivity.getHostActivity(KtvHomeActivity.this).getSystemService("input_method");
                inputManager.showSoftInput(etSetInviteSpeech, 0);
            }
        });
    }

    /**
     * Starts the settings screen with request code 11. The current room fields are passed as
     * extras so the screen opens pre-filled; the result comes back through onActivityResult.
     */
    public final void openRoomSettings() {
        Intent intent = new Intent(activity, KtvRoomSettingActivity.class);
        intent.putExtra("room_id", roomId);
        intent.putExtra("roomName", roomName);
        intent.putExtra("roomAnnouncement", roomAnnouncement);
        intent.putExtra("roomCover", roomCover);
        intent.putExtra("roomMode", roomMode);
        intent.putExtra("roomMinutes", roomMinutes);
        intent.putExtra("roomKind", roomKind);
        activity.startActivityForResult(intent, 11);
    }

    //选歌对话框
    public final void showSongChoiceDialog(KtvSongListInfo.KtvSongItemInfo song) {
        // This guard prevents stacked song dialogs. The flag is set before show and cleared only
        // in the dismiss listener.
        if (songChoiceDialogShowing) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, 2131559969, null);
        TextView ok = view.findViewById(2131370388);
        TextView tvMic = view.findViewById(2131369173);
        TextView tvNotify = view.findViewById(2131369331);
        TextView tvCountDown = view.findViewById(2131370274);
        LinearLayout openCamera = view.findViewById(2131365993);
        ImageView imgCamera = view.findViewById(2131363726);

        ImageView close = view.findViewById(2131363610);
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        songChoiceDialogShowing = true;
        AppUtil.safeShow(alertDialog);

        // 倒计时结束时自动点击 tvMic
        Handler handler = uiHandler;
        if (handler != null) {
            // A 15-second countdown ticks once per second. When it reaches 0, tvMic is clicked
            // automatically. If the dialog has already closed, the count is reset to 15 and the
            // loop stops, so the next dialog starts fresh. With no uiHandler, there is no
            // countdown.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 判断对话框是否还在显示
                    if (!alertDialog.isShowing()) {
                        KtvHomeActivity.resetCountdown(KtvHomeActivity.this, 15);
                        return;
                    }
                    KtvHomeActivity.tickCountdown(KtvHomeActivity.this, 1);
                    // The counter is tested for exactly 0, so tickCountdown must step by 1 from a
                    // positive start, or the loop never ends.
                    if (KtvHomeActivity.getCountdownSeconds(KtvHomeActivity.this) == 0) {
                        // 倒计时结束
                        KtvHomeActivity.resetCountdown(KtvHomeActivity.this, 15);
                        tvMic.performClick();
                    } else {
                        tvCountDown.setText(KtvHomeActivity.getCountdownSeconds(KtvHomeActivity.this) + "s");
                        // 每隔 1 秒执行一次 Runnable
                        KtvHomeActivity.getUiHandler(KtvHomeActivity.this).postDelayed(this, 1000L);
                    }
                }
            }, 1000L);
        }

        tvNotify.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                AppUtil.safeDismiss(alertDialog);
                // The first argument is false and the camera flag is 1 when the camera icon is
                // selected, otherwise 0.
                KtvHomeActivity.submitSeatRequest(KtvHomeActivity.this, false, imgCamera.isSelected() ? 1 : 0);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                AppUtil.safeDismiss(alertDialog);

                KtvHomeActivity.setSongChosenState(KtvHomeActivity.this, 1);
                KtvHomeActivity.getKtvPresenter(KtvHomeActivity.this).requestCameraRetry();
                KtvHomeActivity.setSelectedSong(KtvHomeActivity.this, song);
                // The song is handed to the presenter only when the weekStarView is absent.
                if (KtvHomeActivity.getWeekStarView(KtvHomeActivity.this) == null) {
                    KtvHomeActivity.getKtvPresenter(KtvHomeActivity.this).playPendingSong(song);
                }
                KtvHomeActivity.getKtvPresenter(KtvHomeActivity.this).submitCourseRecord(1, imgCamera.isSelected() ? 1 : 0, 0, null);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        KtvHomeActivity activity = this;

        tvMic.setOnClickListener(v -> activity.onSingDialogConfirm(alertDialog, song, imgCamera, v));

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KtvHomeActivity.setSongChoiceDialogShowing(KtvHomeActivity.this, false);
            }
        });

        openCamera.setOnClickListener(v -> onToggleClick(imgCamera, v));
        close.setOnClickListener(v -> onDismissClick(alertDialog, v));
        // Content is set last, after show, for the same reason as in the time dialog. The
        // listeners above hold references to views from this inflated layout.
        alertDialog.setContentView(view);//自定义布局应该在这里添加，要在dialog.show()的后面
    }
    public View courseInfoPanel;
    public TextView bottomStatusText;
    public TextView actionText;
    public ImageView micIcon22;
    public LiveFlyManager giftBoxPresenter;
    public TextView micText;
    public ColorBarragePresenter barrageManager;
    public LandscapeBarragePresenter commentPresenter;
    public FrameLayout chorusFrame2;
    public LinearLayout anchorInfoLayout;
    public KTVModelViewAnimalActivities animalActivitiesView;
    public ImageView closeBtn;
    // 麦序列表
    public List<User> userList;
    public LinearLayout chorusSettingsLayout;
    public TextView homeFollowText;
    public View chorusDivider;
    public TextView giftCountText;
    public boolean isAuthor;

    /**
     * Builds and shows the "more" popup anchored to moreMenuAnchor. Hosts get the clear-screen and
     * end-room rows plus their dividers, which is why their popup is taller and is offset further
     * up.
     */
    public final void showMoreMenu() {
        View view = getLayoutInflater().inflate(2131559982, null);
        TextView clearBg = view.findViewById(2131367363);
        View line1 = view.findViewById(R.id.line1);
        view.findViewById(2131365592);
        View line3 = view.findViewById(R.id.line3);
        final PopupWindow popupWindow = new PopupWindow(this);
        popupWindow.setContentView(view);
        popupWindow.setWidth(AppUtil.dp2px(144));
        // The height and y offset move together: 195/-227 dp for hosts and 98/-131 dp for others.
        // This places the popup above the anchor button. If rows are added or removed, both values
        // must change.
        popupWindow.setHeight(AppUtil.dp2px(isHost2 ? 195 : 98));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // With a null background and outside-touchable set, tapping outside the popup dismisses
        // it.
        popupWindow.setBackgroundDrawable(null);
        popupWindow.showAsDropDown(moreMenuAnchor, AppUtil.dp2px(-54), AppUtil.dp2px(isHost2 ? -227 : -131));
        clearBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                KtvHomeActivity.toggleClearScreen(KtvHomeActivity.this);
            }
        });
        TextView beauty = view.findViewById(2131362226);
        beauty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // When on the mic, the camera is flagged as pending before the beauty screen
                // opens, so the presenter can restore the camera after the user returns.
                if (isOnMic(KtvHomeActivity.this)) {
                    KtvHomeActivity.getKtvPresenter(KtvHomeActivity.this).markCameraPending();
                }
                KtvBeautyPortraitActivity.showActivity(KtvHomeActivity.this);
            }
        });
        TextView tvSettings = view.findViewById(2131362367);
        tvSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                openRoomSettings();
            }
        });
        guardView = view.findViewById(2131362894);
        // Ending the room does not dismiss the popup. The finish text is made unclickable right
        // away so repeated taps cannot send a second end request.
        guardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KtvHomeActivity.getKtvPresenter(KtvHomeActivity.this).endKtvRoom();
                getFinishKtvText(KtvHomeActivity.this).setClickable(false);
            }
        });
        // Visibility is set only after every listener is attached. Hidden rows keep their
        // listeners but cannot be tapped.
        if (isHost2) {
            clearBg.setVisibility(View.VISIBLE);
            guardView.setVisibility(View.VISIBLE);
            line1.setVisibility(View.VISIBLE);
            line3.setVisibility(View.VISIBLE);
        } else {
            clearBg.setVisibility(View.GONE);
            guardView.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
            line3.setVisibility(View.GONE);
        }

    }

    public final void initView() {
        dialogContainer = findViewById(R.id.root_view);

        RelativeLayout playerContainer = findViewById(2131367307);
        playerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KtvHomeActivity.callHideInputPanel(KtvHomeActivity.this);
            }
        });
        // The player area is made square by giving it the screen width as its height. screenWidth
        // has to be set before initView runs.
        playerContainer.getLayoutParams().height = screenWidth;
        backIcon = findViewById(2131363755);
        backIcon.setOnClickListener(this);
        leftStatusText = findViewById(2131369907);
        chorusNameView = findViewById(2131369240);
        frameH = findViewById(2131363242);
        pauseButton = findViewById(2131369929);
        courseStatusText = findViewById(2131369962);
        courseBlackBg = findViewById(2131363196);
        findViewById(2131365755).setOnClickListener(this);
        findViewById(2131365908).setOnClickListener(this);
        findViewById(2131363638).setOnClickListener(this);
        findViewById(2131363726).setOnClickListener(this);
        micIcon = findViewById(2131363628);
        micIcon.setOnClickListener(this);
        cameraIcon = findViewById(2131363701);
        cameraIcon.setOnClickListener(this);
        anchorSeatLayout2 = findViewById(2131365870);
        anchorSeatLayout2.setOnClickListener(this);
        chorusLayout2 = findViewById(2131365869);
        chorusLayout2.setOnClickListener(this);
        followButton = homeFollowText = findViewById(2131369493);
        artistText = findViewById(2131369894);
        genderLabel = findViewById(2131369780);
        topBanner = findViewById(2131363600);
        courseInfoPanel = findViewById(2131370755);
        courseInfoPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KtvHomeActivity.callHideInputPanel(KtvHomeActivity.this);
            }
        });
        micIcon22 = findViewById(2131363596);
        micIcon22.setOnClickListener(this);
        bottomBanner = findViewById(2131363601);

        closeView = (ImageView) findViewById(2131363685);
        barrageContainer = findViewById(2131367930);
        findViewById(2131370261).setOnClickListener(this);
        commentInput = findViewById(2131362971);
        findViewById(2131367929).setOnClickListener(this);
        chatLayout = findViewById(2131365750);
        micButtonText = findViewById(2131369285);
        micButtonText.setOnClickListener(this);
        barrageOneText = findViewById(2131369286);
        barrageOneText.setOnClickListener(this);
        barrageTwoText = findViewById(2131369287);
        barrageTwoText.setOnClickListener(this);
        barrageThreeText = findViewById(2131369289);
        barrageThreeText.setOnClickListener(this);
        chorusSettingsLayout = findViewById(2131365749);
        chorusDivider = findViewById(2131370794);
        chorusLayout = findViewById(2131365738);
        songNameText = findViewById(2131370180);
        bottomNameText = findViewById(2131369383);
        bottomStatusText = findViewById(2131370274);
        actionText = findViewById(R.id.tv_action);
        effectIcon = findViewById(2131363636);
        effectIcon.setOnClickListener(this);
        muteIcon = findViewById(2131363599);
        muteIcon.setOnClickListener(this);
        chorusIcon = findViewById(2131363639);
        chorusIcon.setOnClickListener(this);
        giftCountText = findViewById(2131369194);
        giftCountText.setOnClickListener(this);
        LinearLayout firstGroup = findViewById(2131365746);
        LinearLayout secondGroup = findViewById(2131365747);
        LinearLayout thirdGroup = findViewById(2131365748);
        bottomBarLayout = findViewById(2131365821);
        bottomBar = findViewById(2131365822);
        chorusToggleLayout = findViewById(2131365990);
        bottomPanel = findViewById(2131365911);
        heartLayout = findViewById(2131363459);
        heartLayout.setInitX(AppUtil.dp2px(70));
        heartLayout.setInitY(AppUtil.dp2px(50));
        barrageRecyclerView = findViewById(2131367440);
        barrageRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Touching the barrage list stops auto-scroll and cancels any pending
                        // resume, so the list does not jump while the user is reading or dragging
                        // it.
                        setAutoScroll(KtvHomeActivity.this, false);
                        if (getAutoScrollHandler(KtvHomeActivity.this) != null) {
                            getAutoScrollHandler(KtvHomeActivity.this).removeCallbacks(getAutoScrollRunnable(KtvHomeActivity.this));
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (getAutoScrollHandler(KtvHomeActivity.this) == null) {
                            KtvHomeActivity.setAutoScrollHandler(KtvHomeActivity.this, new Handler());
                        }
                        // Auto-scroll resumes 5000 ms after the finger lifts. The handler is
                        // created lazily here, so a tap that lands before any other setup still
                        // has one to post to.
                        getAutoScrollHandler(KtvHomeActivity.this).postDelayed(getAutoScrollRunnable(KtvHomeActivity.this), 5000);
                        break;
                }
                // Returning false leaves the touch unconsumed, so the RecyclerView still scrolls
                // and its items still get clicks.
                return false;
            }
        });
        barrageAdapter = new LiveBarragesAdapter(this, new LiveBarragesAdapter.BarrageAdapterListener() {
            @Override
            public void onIdentityClick(String targetId) {
                Map<String, String> param = new HashMap<String, String>();
                param.put("targetId", targetId);
                KtvHomeActivity.this.sendEvent(53812016, param);
                KtvHomeActivity.getKtvPresenter(KtvHomeActivity.this).showUserCard(targetId, getAnchorId(KtvHomeActivity.this) + "");
            }

            @Override
            public void onTouchDown() {
                setAutoScroll(KtvHomeActivity.this, false);
                if (getAutoScrollHandler(KtvHomeActivity.this) != null) {
                    getAutoScrollHandler(KtvHomeActivity.this).removeCallbacks(getAutoScrollRunnable(KtvHomeActivity.this));
                }
            }

            @Override
            public void onOptionClick(String action, Map map) {
                Map<String, String> param = new HashMap<String, String>();
                switch (action) {
                    case "follow":
                        param.put("type", "2");
                        KtvHomeActivity.this.sendEvent(53812018, param);
                        // "follow" goes through the same path as tapping a name, using the anchor
                        // id, so the user card opens and the follow happens from there.
                        onIdentityClick(getAnchorId(KtvHomeActivity.this) + "");
                        break;
                    case "share":
                        param.put("type", "1");
                        KtvHomeActivity.this.sendEvent(53812018, param);
                        shareRoom();
                        break;
                    case "route":
                        UnifyJumpHandler.INS.jump(KtvHomeActivity.this, map, false);
                        break;
                }
                // Every action resumes auto-scroll after 5000 ms, including an unknown action
                // string. This balances the pause done in onBarrageTouched.
                if (getAutoScrollHandler(KtvHomeActivity.this) == null) {
                    KtvHomeActivity.setAutoScrollHandler(KtvHomeActivity.this, new Handler());
                }
                getAutoScrollHandler(KtvHomeActivity.this).postDelayed(getAutoScrollRunnable(KtvHomeActivity.this), 5000);
            }
        });
        barrageLayoutManager =
                new ScrollSpeedLinearLayoutManger(KtvHomeActivity.this, MyLinearLayoutManager.VERTICAL, false);
        barrageRecyclerView.setLayoutManager(barrageLayoutManager);
        // Stacking from the end keeps the newest barrage at the bottom and the list anchored there
        // as items arrive.
        barrageLayoutManager.setStackFromEnd(true);
        barrageRecyclerView.setAdapter(barrageAdapter);
        seatRecycler = findViewById(2131367516);
        viewerAdapter = new KtvViewerAdapter(this, new SeatListener() {
            @Override
            public void onSeatOccupied(int index) {
                KtvHomeActivity.this.sendEvent(53812007);
                showViewerList(KtvHomeActivity.this);
            }

            @Override
            public void onSeatVacated(int index) {

            }
        });
        seatRecycler.setAdapter(viewerAdapter);
        LinearLayoutManager viewerLayoutManager = new LinearLayoutManager(KtvHomeActivity.this, LinearLayoutManager.HORIZONTAL, false);
        seatRecycler.setLayoutManager(viewerLayoutManager);
        ((SimpleItemAnimator) seatRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        localVideoView = findViewById(2131370457);
        remoteVideoView = findViewById(2131370458);

        videoContainer = findViewById(2131367282);
        hostAvatar = findViewById(2131362567);
        avatarView = findViewById(2131363675);
        hostNameText = findViewById(2131370404);
        anchorSeatLayout = findViewById(2131365925);
        courseTitleText = findViewById(2131370427);
        moreMenuAnchor = findViewById(2131363722);
        micIcon2 = findViewById(2131363615);
        micText = findViewById(2131369300);
        bottomRightLayout = findViewById(2131366054);
        courseImage = findViewById(2131363696);
        anchorInfoLayout = findViewById(2131365737);
        avatarView2 = findViewById(2131363691);
        frameG = findViewById(2131363241);
        iconH = findViewById(2131363692);
        micStatusText = findViewById(2131369921);
        anchorAvatarView = findViewById(2131363595);
        femaleAvatar = findViewById(2131363660);
        guestNameText = findViewById(2131369779);
        anchorCoverImage = findViewById(2131363674);
        iconG = findViewById(2131363681);
        lyricView = findViewById(2131364630);
        lyricView.setListener(new LyricListener() {
            @Override
            public void onComplete() {
                // The lyric callback may not fire on the main thread, so lyricComplete is posted
                // to the view to run on the UI thread.
                getLyricsView(KtvHomeActivity.this).post(new Runnable() {
                    @Override
                    public void run() {
                        lyricComplete();
                    }
                });
            }
        });
        countdownText = findViewById(2131370275);
        courseTimeText = findViewById(2131369334);
        countdownView = findViewById(2131366954);
        iconG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Room owners, speech-seat holders and managers may hold the mic. Anyone else gets
                // a toast and nothing changes.
                if (!(KtvHomeActivity.isRoomOwner(KtvHomeActivity.this) || KtvHomeActivity.isOnSpeechSeat(KtvHomeActivity.this) || KtvHomeActivity.isRoomManager(KtvHomeActivity.this))) {
                    ToastUtils2.showShortToast(KtvHomeActivity.this, "只有房主或者语音席才能卡麦");
                    return;
                }
                // Holding the mic is refused while the user is already on the mic.
                if (KtvHomeActivity.isOnMic(KtvHomeActivity.this)) {
                    ToastUtils2.showShortToast(KtvHomeActivity.this, "在麦上无法使用此功能");
                    return;
                } else {
                    Map<String, String> param = new HashMap<String, String>();
                    // The event type reflects the state before the toggle: "2" means releasing and
                    // "1" means holding.
                    param.put("type", getHoldMicButton(KtvHomeActivity.this).isSelected() ? "2" : "1");
                    KtvHomeActivity.this.sendEvent(53812023, param);
                    // When the button is selected, the hold is released: the icon is hidden and
                    // local audio stops. When it is not selected, the icon is shown and the camera
                    // is requested. The selected flag is flipped last, so it always matches the
                    // action just taken.
                    if (getHoldMicButton(KtvHomeActivity.this).isSelected()) {
                        KtvHomeActivity.getHoldMicIcon(KtvHomeActivity.this).setVisibility(View.GONE);
                        KtvHomeActivity.getKtvPresenter(KtvHomeActivity.this).stopLocalAudio();
                        getHoldMicButton(KtvHomeActivity.this).setSelected(false);
                    } else {
                        KtvHomeActivity.getHoldMicIcon(KtvHomeActivity.this).setVisibility(View.VISIBLE);
                        KtvHomeActivity.getKtvPresenter(KtvHomeActivity.this).requestCamera(true);
                        getHoldMicButton(KtvHomeActivity.this).setSelected(true);
                    }
                }
            }
        });

        // This runs after all the listed views are found above. Views that are looked up later in
        // this method must not be added to the list.
        ktvPresenter.bindClickListeners(leftStatusText, homeFollowText, videoContainer, hostAvatar, hostNameText, moreMenuAnchor, bottomRightLayout,
                chorusNameView, frameH, actionText, anchorInfoLayout);
        // Every overlay presenter draws into dialogContainer, so that container has to be resolved
        // first, which is done at the top of initView. Each one gets init(null) right after it is
        // constructed.
        svgaPresenter = bottomMenuHelper = new SvgaQueuePresenter(dialogContainer);
        bottomMenuHelper.init(null);
        // The room id is passed as a string. The notify-click callback deliberately does nothing.
        flyManager = giftBoxPresenter = new LiveFlyManager(this, dialogContainer, roomId + "", true, new LiveNotifyView.LiveNotifyListener() {
            @Override
            public void onNotifyClick(LiveNotify notify) {
            }
        });
        giftBoxPresenter.init(null);
        aliveModuleView = mModelViewAnimalActivities = animalActivitiesView = new KTVModelViewAnimalActivities(KtvHomeActivity.this, dialogContainer, roomId, new ArrayList<>());
        animalActivitiesView.init(null);
        giftController = textHelper = giftHelper = new LiveGiftDisplayController(dialogContainer, KtvHomeActivity.this);
        giftHelper.init(null);
        colorBarragePresenter = barrageManager = new ColorBarragePresenter(KtvHomeActivity.this, dialogContainer);
        barrageManager.init(null);
        barragePresenter = commentPresenter = new LandscapeBarragePresenter(KtvHomeActivity.this, dialogContainer);
        commentPresenter.init(null);
        // The views the merged pieces read under their own names.
        roomIdText = (TextView) findViewById(R.id.ktv_room_id_text);
        bannerFramelayout = findViewById(R.id.ktv_banner_framelayout);
        bannerFramelayout2 = findViewById(R.id.ktv_banner_framelayout_2);
        leftBanner = findViewById(R.id.ktv_left_banner);
        rightBanner = findViewById(R.id.ktv_right_banner);
        creatorAvatarView = findViewById(R.id.ktv_creator_avatar_view);
        inviterAvatarView = findViewById(R.id.ktv_inviter_avatar_view);
        ivAnchorAvatar = findViewById(R.id.ktv_iv_anchor_avatar);
        partnerAvatar = findViewById(R.id.ktv_partner_avatar);
        singerAvatarView = findViewById(R.id.ktv_singer_avatar_view);
        flCourse = findViewById(R.id.ktv_fl_course);
        giftBoxContainer = findViewById(R.id.ktv_gift_box_container);
        leftSingerFrame = findViewById(R.id.ktv_left_singer_frame);
        rightSingerFrame = findViewById(R.id.ktv_right_singer_frame);
        songInfoFrame = findViewById(R.id.ktv_song_info_frame);
        closeButton = findViewById(R.id.ktv_close_button);
        fullscreenButton = findViewById(R.id.ktv_fullscreen_button);
        giftButton = findViewById(R.id.ktv_gift_button);
        landscapeBackButton = findViewById(R.id.ktv_landscape_back_button);
        landscapeBarrageToggle = findViewById(R.id.ktv_landscape_barrage_toggle);
        landscapeGiftButton = findViewById(R.id.ktv_landscape_gift_button);
        manageIcon = findViewById(R.id.ktv_manage_icon);
        moreButton = findViewById(R.id.ktv_more_button);
        partnerBadge = findViewById(R.id.ktv_partner_badge);
        shareButton = findViewById(R.id.ktv_share_button);
        anchorSpeechLayout = findViewById(R.id.ktv_anchor_speech_layout);
        bottomStartLayout = findViewById(R.id.ktv_bottom_start_layout);
        chooseSongLayout = findViewById(R.id.ktv_choose_song_layout);
        enterEffectLayout = findViewById(R.id.ktv_enter_effect_layout);
        giftLayout = findViewById(R.id.ktv_gift_layout);
        inviteLayout = findViewById(R.id.ktv_invite_layout);
        inviterSeatLayout = findViewById(R.id.ktv_inviter_seat_layout);
        inviterSpeechLayout = findViewById(R.id.ktv_inviter_speech_layout);
        llChorusSetting = findViewById(R.id.ktv_ll_chorus_setting);
        llChorusToggle = findViewById(R.id.ktv_ll_chorus_toggle);
        lytAnchorSeat2 = findViewById(R.id.ktv_lyt_anchor_seat_2);
        partnerInfoLayout = findViewById(R.id.ktv_partner_info_layout);
        singerLayout = findViewById(R.id.ktv_singer_layout);
        micOrderRecyclerView = findViewById(R.id.ktv_mic_order_recycler_view);
        seatRecyclerView = findViewById(R.id.ktv_seat_recycler_view);
        barrageInputText = findViewById(R.id.ktv_barrage_input_text);
        bottomStartText = findViewById(R.id.ktv_bottom_start_text);
        chorusCountdownText = findViewById(R.id.ktv_chorus_countdown_text);
        closeMicOrderText = findViewById(R.id.ktv_close_mic_order_text);
        colorBarrageText1 = findViewById(R.id.ktv_color_barrage_text_1);
        colorBarrageText2 = findViewById(R.id.ktv_color_barrage_text_2);
        colorBarrageText3 = findViewById(R.id.ktv_color_barrage_text_3);
        courseEntryText = findViewById(R.id.ktv_course_entry_text);
        diamondText = findViewById(R.id.ktv_diamond_text);
        endSingText = findViewById(R.id.ktv_end_sing_text);
        followButton2 = findViewById(R.id.ktv_follow_button_2);
        landscapeInputText = findViewById(R.id.ktv_landscape_input_text);
        matchHintText = findViewById(R.id.ktv_match_hint_text);
        matchTitleText = findViewById(R.id.ktv_match_title_text);
        memberCountText = findViewById(R.id.ktv_member_count_text);
        micOrderButtonText = findViewById(R.id.ktv_mic_order_button_text);
        micOrderIndexText = findViewById(R.id.ktv_mic_order_index_text);
        micOrderText = findViewById(R.id.ktv_mic_order_text);
        noticeText = findViewById(R.id.ktv_notice_text);
        onlineStatusText = findViewById(R.id.ktv_online_status_text);
        orderSongText = findViewById(R.id.ktv_order_song_text);
        partnerDiamondsText = findViewById(R.id.ktv_partner_diamonds_text);
        singerDiamondText = findViewById(R.id.ktv_singer_diamond_text);
        tvChorusToggle = findViewById(R.id.ktv_tv_chorus_toggle);
        tvCountdown = findViewById(R.id.ktv_tv_countdown);
        tvCourseStatus = findViewById(R.id.ktv_tv_course_status);
        tvCourseTime = findViewById(R.id.ktv_tv_course_time);
        viewerCountText = findViewById(R.id.ktv_viewer_count_text);
        bottomPanelView = findViewById(R.id.ktv_bottom_panel_view);
        chorusDividerView = findViewById(R.id.ktv_chorus_divider_view);
        llytCourseRoot = findViewById(R.id.ktv_llyt_course_root);
        topBarView = findViewById(R.id.ktv_top_bar_view);
        vLimitTime = findViewById(R.id.ktv_v_limit_time);
        // updateChorusButtons runs before frameE through iconD are looked up, so it must not
        // depend on those fields. They are still null at this point.
        updateChorusSettingView();
        frameE = findViewById(2131363233);
        bannerContainer = findViewById(2131363190);
        chorusFrame1 = findViewById(2131363234);
        frameB = findViewById(2131363253);
        chorusFrame2 = findViewById(2131363230);
        frameA = findViewById(2131363205);
        iconA = findViewById(2131363676);
        closeBtn = findViewById(2131363735);
        iconC = findViewById(2131363661);
        iconD = findViewById(2131363617);
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    /**
     * Despite its name, this forwards the value to the presenter's settop-order fetch.
     */
    public final void applyVolume(int i) {
        ktvPresenter.fetchSettopOrder(i);

    }

    /**
     * Shows the end-of-song dialog. The inner row toggles the checkbox, and both the confirm and
     * close handlers receive the checkbox so they can read its final state.
     */
    public final void showSingEndDialog(final KtvSingEndBean bean) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View contentView = View.inflate(this, 2131559041, null);
        LinearLayout linearLayout = contentView.findViewById(2131365965);
        TextView confirmText = contentView.findViewById(2131369994);
        ImageView closeIcon = contentView.findViewById(2131363610);
        final ImageView checkbox = contentView.findViewById(2131363598);
        final AlertDialog alertDialog = builder.create();
        // The dialog can only be closed through its own buttons, not by tapping outside.
        alertDialog.setCanceledOnTouchOutside(false);
        AppUtil.safeShow(alertDialog);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkbox.setSelected(!checkbox.isSelected());
            }
        });
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLikeSongClick(alertDialog, bean, checkbox, v);
            }
        });
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDislikeSongClick(alertDialog, bean, checkbox, v);
            }
        });
        // The content view is set after the dialog is shown, because an AlertDialog's window
        // content is replaced only once it has been created.
        alertDialog.setContentView(contentView);
    }
    public User selectedUser;
    public SeatHelper seatHelper;
    public ImageView hostAvatarImage;
    public ImageView roomCoverImage;
    public LinearLayout topBarLayout;
    public AlertDialog manageDialog;
    @Override
    public void onBackPressed() {
        // Back only refreshes the match state here and does not call the superclass, so the
        // activity is not finished by this handler.
        showExitDialog();
    }

    public final void showKickOrBanDialog(String userId){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, 2131559976, null);
        TextView changeMic = view.findViewById(2131369399);
        TextView lookInfo = view.findViewById(2131369248);
        TextView cancel = view.findViewById(2131369232);
        View line = view.findViewById(R.id.line);
        // Role 2 viewing someone other than the current user hides the change-mic row and its
        // divider. The user id is compared as a string against the current id prefixed with an
        // empty string.
        if(userRole==2&&!TextUtils.equals(userId,""+ServerHandler.getCurrentUserId())){
            changeMic.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }else{
            changeMic.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        }

        final AlertDialog dialog = builder.create();
        // The dialog is shown before its window is sized and before the content view is set. Its
        // window may be null, in which case the default size and gravity remain.
        AppUtil.safeShow(dialog);
        Window window = dialog.getWindow();
        if (null != window) {
            dialog.getWindow().setBackgroundDrawable(null);
            // The height must follow the same condition as the visibility check above. 109 dp fits
            // the two rows left when change-mic is hidden, and 164 dp fits all three.
            dialog.getWindow().setLayout(AppUtil.getScreenWidth(this), AppUtil.dp2px((userRole==2&&!TextUtils.equals(userId,""+ServerHandler.getCurrentUserId()))?109:164));
            window.setGravity(Gravity.BOTTOM);
        }
        changeMic.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // The user id string is parsed with Integer.valueOf, so a non-numeric id throws
                // here.
                getKtvPresenter(KtvHomeActivity.this).disconnectMic(Integer.valueOf(userId),false);
                AppUtil.safeDismiss(dialog);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);

            }
        });
        lookInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                AppUtil.safeDismiss(dialog);
                    getKtvPresenter(KtvHomeActivity.this).showUserCard(""+userId,""+getSeatIndex(KtvHomeActivity.this));
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                AppUtil.safeDismiss(dialog);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        dialog.setContentView(view);
    }

    public final void showChorusOptionsDialog(boolean lock,int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, 2131559973, null);
        TextView lockSeat = view.findViewById(2131369782);
        TextView freeMicHim = view.findViewById(2131370303);
        TextView changeMic = view.findViewById(2131369399);
        TextView cancel = view.findViewById(2131369232);
        View line = view.findViewById(R.id.line);
        if(lock){
            freeMicHim.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        }else{
            freeMicHim.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }

        final AlertDialog dialog = builder.create();
        AppUtil.safeShow(dialog);
        Window window = dialog.getWindow();
        if (null != window) {
            dialog.getWindow().setBackgroundDrawable(null);
            // A locked seat shows the extra free-mic row, so the dialog is 219 dp instead of 164,
            // one 55 dp row taller.
            dialog.getWindow().setLayout(AppUtil.getScreenWidth(this),AppUtil.dp2px(lock?219:164));
            window.setGravity(Gravity.BOTTOM);
        }
        dialog.setContentView(view);
        lockSeat.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                showTimeSetDialog(position);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        freeMicHim.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                getKtvPresenter(KtvHomeActivity.this).setTop(position);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        changeMic.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                getKtvPresenter(KtvHomeActivity.this).disconnectMic(position,false);
                AppUtil.safeDismiss(dialog);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                AppUtil.safeDismiss(dialog);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    public final void showSongOptionsDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, 2131559976, null);
        TextView changeMic = view.findViewById(2131369399);
        TextView lookInfo = view.findViewById(2131369248);
        TextView cancel = view.findViewById(2131369232);
        View line = view.findViewById(R.id.line);
        // Host, anchor-mode, anchor and role 5 users may drop the singer from this position. For
        // everyone else, that row and its divider are hidden and the height in the layout call
        // below shrinks from 164 to 109 dp.
        if(isHost2||anchorMode||isAnchor||userRole==5){
            changeMic.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        }else{
            changeMic.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }

        final AlertDialog dialog = builder.create();
        AppUtil.safeShow(dialog);
        Window window = dialog.getWindow();
        if (null != window) {
            dialog.getWindow().setBackgroundDrawable(null);
            dialog.getWindow().setLayout(AppUtil.getScreenWidth(this), AppUtil.dp2px((isHost2||anchorMode||isAnchor||userRole==5)?164:109));
            window.setGravity(Gravity.BOTTOM);
        }
        changeMic.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                getKtvPresenter(KtvHomeActivity.this).requestDropSpeech(position);
                AppUtil.safeDismiss(dialog);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        lookInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                AppUtil.safeDismiss(dialog);
                // The position is passed where showUserCard takes a user id in the other dialogs.
                getKtvPresenter(KtvHomeActivity.this).showUserCard(""+position,""+getSeatIndex(KtvHomeActivity.this));
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                AppUtil.safeDismiss(dialog);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        dialog.setContentView(view);
    }

    @Override
    public void onChooseCourseSuccess(KtvCourseBean.CourseInfo courseInfo){
        // The camera request comes before course playback starts. The course is stored before the
        // progress timer is started with it.
        ktvPresenter.requestCamera(false);
        ktvPresenter.startCoursePlayback(courseInfo.mp4_url);
        this.courseInfo =courseInfo;
        startCourseSync(courseInfo);
    }
    @Override
    public void memberJoin(cn.galvivo.ormlite.model.User user,String errorMsg,LiveSystemMsgBean bean, String enterLiveSvgaUrl, String joinRoomUrl) {
        // Joins that carry an entry effect go to the effect queue and, when a bottom menu exists,
        // to its animation. Joins without one go to the system message queue instead.
        if (ValidationUtils.isStringNotEmpty(enterLiveSvgaUrl)) {
            EnterLiveEffectPresenter.EnterLiveEffectBean effectBean = new EnterLiveEffectPresenter.EnterLiveEffectBean();
            effectBean.msg = bean;
            effectBean.svgaUrl = enterLiveSvgaUrl;
            effectBean.bgUrl = joinRoomUrl;
            leftVideoPresenter.enqueueEffect(effectBean);
            if(bottomMenuHelper!=null)
                bottomMenuHelper.addAnimation(enterLiveSvgaUrl);
        }else{
            micPresenter.enqueue(bean);
        }
    }

    @Override
    public void onAppointConnect(KtvPreChoosedSongBean preSong) {
        // Both flags are set before the song choice dialog opens. A null preselected song opens
        // the dialog with no song.
        accompanyPlaying=true;
        appointed=true;
        micIcon2.setBackgroundResource(2131232869);
        micButtonText.setText("下麦");
        if (preSong == null) {
            showSongChoiceDialog(null);
        } else {
            showSongChoiceDialog(preSong.song);
        }
    }

    @Override
    public void onBGMStart(KtvSongListInfo.KtvSongItemInfo song) {
        lyricView.setVisibility(View.VISIBLE);
        lyricView.start();
        // Any previous progress task is cancelled first, so two tasks never report at once after a
        // song switch. A null song stops here and leaves no task running.
        if(countdownTask != null){
            countdownTask.cancel();
        }
        if(song == null) return;
        // The task runs on the Timer thread, not the UI thread. It reads the lyric view's current
        // time from there and sends the playing state both as a message and through the presenter.
        countdownTask = new TimerTask() {
            public void run() {
                KtvJoinRoomBean.Playing ktvMusicPushBean = new KtvJoinRoomBean.Playing();
                ktvMusicPushBean.room_id = getRoomIdValue(KtvHomeActivity.this);
                ktvMusicPushBean.song_id = "" + song.song_id;
                ktvMusicPushBean.artist = song.artist;
                ktvMusicPushBean.duration = song.duration;
                // The lyric is read without a null check, so a song without lyric info makes the
                // task throw on the Timer thread.
                KtvSongDownloadInfo lyric = song.lyric;
                ktvMusicPushBean.lyric_url = lyric.url;
                ktvMusicPushBean.name = song.name;
                ktvMusicPushBean.lyric_md5 = lyric.md5;
                ktvMusicPushBean.lyric_offset = lyric.offset;
                ktvMusicPushBean.lyric_role = getLyricRole(KtvHomeActivity.this);
                ktvMusicPushBean.play_time = getLyricsView(KtvHomeActivity.this).getLyricCurrentTime();
                ktvMusicPushBean.lyric_pause = 0;
                ktvMusicPushBean.chorus_user_name = ServerHandler.getCurrentUser() != null ? ServerHandler.getCurrentUser().getName() : "";
                ktvMusicPushBean.chorus_user_id = ServerHandler.getCurrentUserId();
                ktvMusicPushBean.chorus_expire = 0;

                String data = JsonUtil.toJson(ktvMusicPushBean);

                getTransCodeListener(KtvHomeActivity.this).sendCustomCmd(13006, data,null);// 上报音乐播放进度

                getKtvPresenter(KtvHomeActivity.this).reportPlayback(data);
            }
        };
        // 每10秒上报一次
        if(timer != null) {
            timer.schedule(countdownTask, 0, 10 * 1000);
        }

    }
    @Override
    public void onBGMStop(boolean switchSong) {
        // When switching songs, the room is rejoined with the current song before the lyric view
        // and the progress task are stopped.
        if(switchSong) {
            sendPlayingSong(currentSong, 3);
        }
        if(lyricView != null) {
            lyricView.stop();
            lyricView.setVisibility(View.GONE);
        }
        // The task is cancelled, cleared and then purged from the timer, so the timer queue does
        // not keep cancelled entries. The null check makes repeated stops harmless.
        if(countdownTask != null){
            countdownTask.cancel();
            countdownTask = null;
            purgeTimer();
        }

    }

    /**
     * This is reached from onBGMUpdate when the position passes the song's end. It does the same
     * cleanup as onBGMStop but never rejoins the room.
     */
    public void lyricComplete() {//此次点歌结束
        if(lyricView != null) {
            lyricView.stop();
            lyricView.setVisibility(View.GONE);
        }
        if(countdownTask != null){
            countdownTask.cancel();
            countdownTask = null;
            purgeTimer();
        }
    }

    @Override
    public void onBGMUpdate(long position,int duration,int offset,int status) {
        if(lyricView == null) return;
        // The position is compared against the duration times 1000, so the position is in
        // milliseconds and the duration in seconds. For example, a duration of 240 gives a limit
        // of 240000, and any position at or past that ends the lyric display before the status is
        // read.
        if(position >= duration*1000){
            lyricComplete();
            return;
        }
        // Status 0 means playing, so the view is shown and resynced to the position and offset.
        // Status 1 pauses it, and other values leave the view unchanged.
        if(status == 0){
            lyricView.setVisibility(View.VISIBLE);
            lyricView.start();
            lyricView.setLyricCurrentTime(position);
            lyricView.setBackOffset(offset);
        }else if(status == 1){
            lyricView.pause();
        }

    }

    @Override
    public void onChorusEnd(KtvChorusEndBean bean) {
        showChorusEndDialog(bean);
    }

    @Override
    public void onAccompanySwitch(long time) {
        if(lyricView != null) {
            // The lyric time only follows the accompaniment switch while accompaniment is playing,
            // which onAppointConnect turns on.
            if(accompanyPlaying){
                lyricView.setLyricCurrentTime(time);
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        //android 9.0 后
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets windowInsets = getWindow().getDecorView().getRootWindowInsets();
            if (windowInsets != null) {
                displayCutout = windowInsets.getDisplayCutout();
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data is ignored, even when it is a success. Only request 11 with
        // RESULT_OK updates the room name, announcement and cover, and any of them may come back
        // null.
        if(data==null) return;
        switch (resultCode){

            case Activity.RESULT_OK:
                switch (requestCode){
                    case 11:
                        roomName = data.getStringExtra("roomName");
                        roomAnnouncement = data.getStringExtra("roomAnnouncement");
                        roomCover = data.getStringExtra("roomCover");
                        break;
                }
                break;

        }
    }

    public final void showUserManageDialog( final User user){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, 2131559974, null);
        TextView manage = view.findViewById(2131369746);
        manage.setText(user.live_manager==1?"取消管理员":"设为管理员");
        TextView livecontroller = view.findViewById(2131369309);
        livecontroller.setText(user.live_controller==1?"取消场控":"设置场控");
        TextView mute = view.findViewById(2131369825);
        mute.setText(user.live_mute==1?"取消禁言":"禁言");
        TextView black = view.findViewById(2131369208);
        black.setText(user.live_black==1?"取消拉黑":"拉黑");
        TextView cancel = view.findViewById(2131369232);
        View line1 = view.findViewById(2131365611);
        View line2 = view.findViewById(2131365607);
        View line3 = view.findViewById(2131365606);
        // The height grows by 55 dp per visible row. The full list with all four actions is 274
        // dp, dropping one row gives 219, and keeping only mute and cancel gives 109. Changing the
        // rows shown in a role case means changing its height to match.
        int height1= AppUtil.dp2px(274);

        // Role 2 keeps every action. Role 5 loses the controller action. Roles 3 and 4 keep only
        // mute. Any other role falls through with the full 274 dp height and every row visible.
        switch (userRole){
            case 2:
                break;
            case 5:
                livecontroller.setVisibility(View.GONE);
                line2.setVisibility(View.GONE);
                height1=AppUtil.dp2px(219);
                break;
            case 3:
            case 4:
                manage.setVisibility(View.GONE);
                line1.setVisibility(View.GONE);
                livecontroller.setVisibility(View.GONE);
                line2.setVisibility(View.GONE);
                black.setVisibility(View.GONE);
                line3.setVisibility(View.GONE);
                height1= AppUtil.dp2px(109);
                break;
        }
        // The height is copied into a final local before the dialog is built.
        final int height = height1;
        final AlertDialog dialog = builder.create();
        AppUtil.safeShow(dialog);
        Window window = dialog.getWindow();
        if (null != window) {
            dialog.getWindow().setBackgroundDrawable(null);
            dialog.getWindow().setLayout(AppUtil.getScreenWidth(this), height);
            window.setGravity(Gravity.BOTTOM);
        }
        dialog.setContentView(view);
        manage.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Sending 1 minus the current flag toggles it: a manager (1) is sent 0 and a
                // non-manager (0) is sent 1. The same rule holds for the controller, mute and
                // blacklist buttons below. The flag must be 0 or 1, or the value sent falls
                // outside that pair.
                getKtvPresenter(KtvHomeActivity.this).sendRequest(user.id,1-user.live_manager,"manager");
                AppUtil.safeDismiss(dialog);
                // Both this dialog and the dialog returned by getManageDialog are closed, so the
                // action never leaves the outer management dialog open over a stale state.
                AppUtil.safeDismiss(getManageDialog(KtvHomeActivity.this));
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        livecontroller.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                getKtvPresenter(KtvHomeActivity.this).sendRequest(user.id,1-user.live_controller,"controller");
                AppUtil.safeDismiss(dialog);
                AppUtil.safeDismiss(getManageDialog(KtvHomeActivity.this));
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        mute.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                getKtvPresenter(KtvHomeActivity.this).sendRequest(user.id,1-user.live_mute,"mute");
                AppUtil.safeDismiss(dialog);
                AppUtil.safeDismiss(getManageDialog(KtvHomeActivity.this));
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        black.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                getKtvPresenter(KtvHomeActivity.this).sendRequest(user.id,1-user.live_black,"blacklist");
                AppUtil.safeDismiss(dialog);
                AppUtil.safeDismiss(getManageDialog(KtvHomeActivity.this));
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                AppUtil.safeDismiss(dialog);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

    }
    public View bottomPanelView;
    public boolean inviteListShown;              //邀上麦面板是否显示
    public boolean isMicEnabled;
    public boolean chorusEnded;
    public String currentSongId2;
    public ColorBarragePresenter mBarrageManager;
    public boolean canExit;
    public ImageView leftAvatar;
    public ImageView rightAvatar;
    public String backgroundImage;
    public AnimationDrawable headAnimation;
    public AnimationDrawable hostAnimation;
    public AnimationDrawable waveAnimation;
    public FrameLayout songInfoFrame;
    public TextView countText;
    public KtvImHandler chorusPartnerList;
    public LinearLayout micStatusLayout;
    public LinearLayout exitLayout;
    public ImageView bannedIcon;
    public boolean isCountdownRunning2;
    public int careNum2;
    public int shareNum2;
    public ForegroundMonitor.ForegroundListener appForegroundListener = foregroundListener;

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
                    updateCoursePlayingStatus(false);
                    pauseButton.setText("播放");
                    pauseButton.setCompoundDrawablesWithIntrinsicBounds(2131233932, 0, 0, 0);
                    map.put("type", "2");
                    sendEvent(53812025, map);
                } else if (TextUtils.equals("播放", pauseButton.getText())) {
                    ktvPresenter.resumeCourse();
                    updateCoursePlayingStatus(true);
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
                showExitDialog();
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
                    showDownMicDialog();
                }
                break;
            case 2131365869:
                showSpeechInviteDialog("inviter");
                break;
            case 2131365870:
                showSpeechInviteDialog("anchor");
                break;
            case 2131365908:
                if (ensureLoggedIn()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                showMicQueueDialog();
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
            case R.id.tv_action:          //确定合唱歌曲
                // Both flags are set before branching, so the song-chorus and download paths see
                // the same state.
                chorusEnded = true;
                isChorusOn = true;
                // When a chorus song is already loaded, this click ends the chorus. Otherwise it
                // opens the download screen for currentSongId2 with chorusRole.
                if (hasChorusSong) {
                    lyricView.setChorus(false);
                    ktvPresenter.stopMusicAndPlay("upper");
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
                selectColorBarrage(1);
                break;
            case 2131369286:          //预置弹幕
                selectColorBarrage(2);
                break;
            case 2131369287:          //预置弹幕
                selectColorBarrage(3);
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
        sendGiftDialog.setReceivers(buildUserList(user));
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
        screenHeight = roomLayoutState = AppUtil.getScreenHeight(this);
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
        imHandler = chorusPartnerList = new KtvImHandler(this, ktvPresenter, roomId, this);
        // The room's IM commands and group events reach the handler from here on; onDestroy removes it.
        chorusPartnerList.addListeners();
        timer = new Timer();
        userList = new ArrayList<>();
        micUsers = micOrderUsers = new ArrayList<>();

        //初始化界面控件
        initView();
        if (ServerHandler.isLoggedIn()) {
            // 已有用户登录状态
            LiveNavigationHelper.ensureLogin(this, loginListener);
        } else {
            visitorLogin();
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
        pollHandler.removeCallbacksAndMessages(null);  // The viewer poll ends with the room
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
                switchToLandscapeLayout();
                break;
            case Configuration.ORIENTATION_PORTRAIT: // 竖屏
                switchToPortraitLayout();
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
        // pending: pendingChorusRole holds the lyric role and chorusInfo the lyric path.
        if (accompanyPlaying) {
            songName = event.songInfo.name;
            currentSongId2 = event.songInfo.song_id + "";

            //如果不属于合唱歌曲, lyricRole和chorusRole都是null, 默认不合唱
            chorusRole = lyricRole = event.lyric_role;
            loadLyrics(event.lyricPath);
            // Timing is reset after loading so the new lyrics start from zero.
            lyricView.setChorus(lyricRole != null);
            lyricView.stop();

            currentSong = event.songInfo;
            if (ValidationUtils.isStringNotEmpty(event.lyric_role)) {   //合唱歌曲
                hasChorusSong = true;
                showChorusInvite(event.songInfo);
            }
        } else {
            pendingChorusRole = event.lyric_role;
            chorusInfo = event.lyricPath;
            pendingSong = event.songInfo;
        }
        this.ktvPresenter.chooseSong(event.songInfo, event.accompanyPath, event.originPath,
                event.lyricPath, event.lyric_role, accompanyPlaying);
        this.ktvPresenter.setMusicPitch(0.0F);
        // Each song choice restarts the countdown at 10.
        chooseSongCountdown = 10;
        // Users without a mic slot get the quit confirmation after choosing.
        if (!appointed) {
            showExitDialog();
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
        showInviteContentDialog(info.kind);
    }

    @Override
    public void onReceiveCommentMsg(ChatEntity chatEntity, boolean isFollow) {
        addBarrage(chatEntity);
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
        sendCourseInfo(courseInfo);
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
        if (inviteSeatDialogShown && result != null) {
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
                addBarrage(message);
            }
        }
    }
    public TextView memberCountText;
    public boolean searchLoading;
    public boolean viewerLoadingMore;
    public boolean navigationBarExist;
    public boolean navigationChecked;
    public KtvRoomHelper roomHelper;
    public int windowHeight;
    public TextView micOrderText;
    public LinearLayout anchorSpeechLayout;
    public LinearLayout inviterSpeechLayout;
    public TextView diamondText;
    public boolean lyricSize;
    // 当前有音量回调的用户 id
    public List<String> volumeUserIds;
    public String mainSingerId;
    public boolean viewerDialogShowing;
    public String chorusPartnerId;
    public RecyclerView viewerRecycler;
    public int uiEnableFlag;
    public LinearLayout bottomActionLayout;
    public TextView onlineStatusText;
    public boolean localMuted;
    public TextView noticeText;
    public RecyclerView micMasterRecycler;
    public boolean inviterMode;
    public int ktvMode;

    // 刷新用户列表
    @Override
    public void onRefreshViewerList(int page, boolean refresh, KtvViewerListInfo ktvViewerListInfo) {
        // Clearing viewerLoadingMore here lets the scroll listener ask for the next page again
        // after a failed or empty load.
        if (ktvViewerListInfo == null) {
            viewerLoadingMore = false;
            return;
        }
        // living == 0 means the room has ended. The disband screen opens and this activity
        // finishes before any view is touched.
        if (ktvViewerListInfo.living == 0) {
            KtvDisbandActivity.showActivity(this, roomId);
            finish();
            return;
        }

        // Pages are merged into the list only when refresh is false. A refresh call updates the
        // counters and seats but leaves the paged list untouched.
        if (!refresh) {
            onViewerListLoaded(page, ktvViewerListInfo);
        }

        appointed = ktvViewerListInfo.wait_index > 0;
        memberCountText.setText("" + ktvViewerListInfo.member_count);


        if (ktvViewerListInfo.creator_online == 1) {
            onlineStatusText.setText("在线");
            micIcon.setImageDrawable(getResources().getDrawable(2131232858));
        } else {
            onlineStatusText.setText("离线");
            micIcon.setImageDrawable(getResources().getDrawable(2131232165));
        }

        if (ktvViewerListInfo.wait_index > 0) {
            micOrderText.setText("麦序" + ktvViewerListInfo.wait_index);
        } else {
            micOrderText.setText("麦序");
        }

        // 更新在线观众列表
        if (page == 0 && seatRecycler.getScrollState() == RecyclerView.SCROLL_STATE_IDLE)
            viewerAdapter.setViewers(ktvViewerListInfo.users);
        List<User> uppers = ktvViewerListInfo.uppers;
        if (uppers != null && uppers.size() > 0) {
            // The event fires only on the change from no singer to a singer, because currentUser
            // is still null at this point. It is not repeated for later updates about the same
            // singer.
            if (currentUser == null) {
                Map<String, String> params = new HashMap<>();
                params.put("micuserId", "" + ktvViewerListInfo.uppers.get(0).id);
                sendEvent(53812010, params);
            }
            currentUser = ktvViewerListInfo.uppers.get(0);
            currentUser.isOnMic = true;
            mainSingerId = "" + currentUser.id;

            anchorSeatLayout.setVisibility(View.VISIBLE);
            diamondText.setText(formatCount(currentUser.diamonds));

            ImageLoader.loadImageSimple(KtvHomeActivity.this, currentUser.icon_url, avatarView);
            // 主播在麦上唱歌 ----> 一人麦
            if (ktvViewerListInfo.uppers.size() == 1) {
                chorusPartner = null;
                chorusPartnerId = null;
                bottomBanner.stop();
                bottomBanner.setVisibility(View.GONE);
            } else if (ktvViewerListInfo.uppers.size() == 2) {
                // 说明有合唱
                chorusPartner = ktvViewerListInfo.uppers.get(1);
                chorusPartnerId = "" + chorusPartner.id;
            }
        } else {
            anchorSeatLayout.setVisibility(View.GONE);
            currentUser = null;
            mainSingerId = null;
            chorusPartner = null;
            chorusPartnerId = null;
            bottomBanner.stop();
            bottomBanner.setVisibility(View.GONE);
        }
        //更新九宫格座位
        updateSeatViews();

        // 上主播席位
        updateSeat1(ktvViewerListInfo.anchor);

        // 上副播席位
        updateSeat2(ktvViewerListInfo.inviter);
        updateManageIcon();
    }

    @Override
    public void onResume() {
        super.onResume();
        // countdownTimer (the keyboard watcher) is null until initialization has run, so
        // initKtvState is posted only on the first resume. Posting it defers the work until after
        // the current frame.
        if (countdownTimer == null)
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    KtvHomeActivity.initKtvState(KtvHomeActivity.this);
                }
            });
        // While accompaniment is playing, the camera preview is restored after the activity comes
        // back to the foreground.
        if (accompanyPlaying) ktvPresenter.restoreCameraPreview();
        isShowKtvHomeActivity = true;
    }

    @Override
    public void onSearchResult(KtvUserSearchList ktvUserSearchList, int mainPageId) {
        // Results that arrive after the invite dialog has closed are dropped. searchLoading is
        // always reset so a later search can start.
        if (ktvUserSearchList == null || !inviteDialogShowing) {
            searchLoading = false;
            return;
        }
        // Page 0 replaces the invite list and any other page appends to it.
        if (mainPageId == 0) {
            inviteSeatAdapter2.setUsers(ktvUserSearchList.users);
        } else {
            inviteSeatAdapter2.appendUsers(ktvUserSearchList.users);
        }
        searchLoading = false;
    }

    @Override
    public void onSingEnd(KtvSingEndBean ktvSingEndBean) {
        showSingEndDialog(ktvSingEndBean);
    }

    /**
     * Only the "anchor" and "inviter" kinds are handled. Each clears its own seat state, and both
     * hide the shared cover image before switching that role back to audience.
     */
    @Override
    public void onSpeechRemoved(KtvSpeechRole ktvSpeechRole) {
        if ("anchor".equals(ktvSpeechRole.kind)) {
            anchorSpeechLayout.setVisibility(View.GONE);
            anchorInvited = false;
            anchorUser = null;
            anchorMode = false;
            anchorCoverImage.setVisibility(View.GONE);
            ktvPresenter.stopPublish(ktvSpeechRole.kind);
        } else if ("inviter".equals(ktvSpeechRole.kind)) {
            inviterSpeechLayout.setVisibility(View.GONE);
            hasInviter = false;
            inviterUser = null;
            inviterMode = false;
            anchorCoverImage.setVisibility(View.GONE);
            ktvPresenter.stopPublish(ktvSpeechRole.kind);
        }
    }

    @Override
    public void onUpdateSpeech(IMCmdBean.SpeechAndMicListBean speechAndMicListBean) {
        if (speechAndMicListBean == null) return;
        // The mic order is fetched again on every speech update, whatever the uppers list holds.
        ktvPresenter.fetchMicOrder(0);
        //只有一个主唱者
        if (speechAndMicListBean.uppers != null && speechAndMicListBean.uppers.size() == 1) {
            lyricView.setChorus(false);
            // If a different user has taken the single mic, the previous singer's lyrics are
            // finished first.
            if (mainSingerId != null && !TextUtils.equals(mainSingerId, "" + speechAndMicListBean.uppers.get(0).id)) {
                lyricComplete();
            }
            topBanner.getLayoutParams().width = AppUtil.getScreenWidth(this);
            bottomBanner.setVisibility(View.GONE);
            localVideoView.getLayoutParams().width = AppUtil.getScreenWidth(this);
            remoteVideoView.setVisibility(View.GONE);
            chorusLayout.setVisibility(View.GONE);
            if (currentUser == null) {
                Map<String, String> params = new HashMap<>();
                params.put("micuserId", "" + speechAndMicListBean.uppers.get(0).id);
                sendEvent(53812010, params);
            }
            currentUser = speechAndMicListBean.uppers.get(0);
            currentUser.isOnMic = true;
            mainSingerId = "" + speechAndMicListBean.uppers.get(0).id;
            frameE.setBackgroundResource(2131232866);
            chorusPartner = null;
            chorusPartnerId = null;
            bottomBanner.stop();
            bottomBanner.setVisibility(View.GONE);
            hasChorusSong = false;
            ktvPresenter.updateConnectBg(mainSingerId);
            anchorSeatLayout.setVisibility(View.VISIBLE);
            courseImage.setVisibility(View.GONE);
            bottomRightLayout.setVisibility(View.GONE);
            bottomStartLayout.setVisibility(View.GONE);
            courseTitleText.setVisibility(View.GONE);
            diamondText.setText(formatCount(currentUser.diamonds));

            ImageLoader.loadImageSimple(KtvHomeActivity.this, currentUser.icon_url, avatarView);
        } else if (speechAndMicListBean.uppers != null && speechAndMicListBean.uppers.size() == 2) {
            //合唱模式
            anchorSeatLayout.setVisibility(View.VISIBLE);
            bottomStartLayout.setVisibility(View.GONE);
            courseTitleText.setVisibility(View.GONE);
            if (currentUser == null) {
                Map<String, String> params = new HashMap<>();
                params.put("micuserId", "" + speechAndMicListBean.uppers.get(0).id);
                sendEvent(53812010, params);
            }
            currentUser = speechAndMicListBean.uppers.get(0);
            mainSingerId = "" + currentUser.id;
            ktvPresenter.updateConnectBg(mainSingerId);

            diamondText.setText(formatCount(currentUser.diamonds));
            ImageLoader.loadImageSimple(KtvHomeActivity.this, currentUser.icon_url, avatarView);
            lyricView.setChorus(true);
            // hasChorusSong is true only when the local user is the first upper, that is the lead
            // in the chorus.
            hasChorusSong = speechAndMicListBean.uppers.get(0).id == ServerHandler.getCurrentUserId().intValue();
            showPartner(speechAndMicListBean.uppers.get(0), speechAndMicListBean.uppers.get(1));
        } else {
            resetSpeechState();
            // The mic-off event is sent only if a singer was shown before, which pairs it with the
            // mic-on event above.
            if (currentUser != null) {
                sendEvent(53812030);
            }
            chorusLayout.setVisibility(View.GONE);
            anchorSeatLayout.setVisibility(View.GONE);
            courseImage.setVisibility(View.GONE);
            bottomRightLayout.setVisibility(View.GONE);
            lyricComplete();
            mainSingerId = null;
            currentUser = null;
            chorusPartner = null;
            chorusPartnerId = null;
            bottomBanner.stop();
            bottomBanner.setVisibility(View.GONE);
            hasChorusSong = false;
            // roomType 1 shows the course title in place of the start controls.
            if (roomType == 1) {
                courseTitleText.setVisibility(View.VISIBLE);
            } else {
                bottomStartLayout.setVisibility(View.VISIBLE);
            }
            topBanner.setVisibility(View.GONE);
            topBanner.stop();
            bottomPanelView.setVisibility(View.GONE);
            countdownText.setVisibility(View.GONE);
            courseTimeText.setVisibility(View.GONE);
            countdownView.setVisibility(View.GONE);
            chorusExpireTime = 0;
            if (countdownTask3 != null) {
                countdownTask3.cancel();
                countdownTask3 = null;
            }
            countdownRunning = false;
            ktvPresenter.stopCoursePlayer();

            if (countdownTask != null) {
                countdownTask.cancel();
                countdownTask = null;
            }

            if (countdownTask2 != null) {
                countdownTask2.cancel();
                countdownTask2 = null;
            }
            courseInfo = null;

            purgeTimer();
        }
        // 更新九宫格座位
        updateSeatViews();
        // 主播上下麦
        updateSeat1(speechAndMicListBean.anchor);
        // 副播上下麦
        updateSeat2(speechAndMicListBean.inviter);
        updateManageIcon();
    }

    @Override
    public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes) {
        // A null batch means there is no volume data, so every level frame is hidden and its
        // animation stopped before returning.
        if (userVolumes == null) {
            frameA.setVisibility(View.GONE);
            if (animA != null) animA.stop();
            frameB.setVisibility(View.GONE);
            if (animC != null) animC.stop();
            chorusFrame2.setVisibility(View.GONE);
            if (animD != null) animD.stop();
            chorusFrame1.setVisibility(View.GONE);
            if (loadingAnimation != null) loadingAnimation.stop();

            return;
        }
        if (volumeUserIds == null) {
            volumeUserIds = new ArrayList<>();
        }
        // The list is rebuilt from scratch on every callback, so it only ever holds the ids
        // reported in the latest batch.
        volumeUserIds.clear();
        for (int i = 0; i < userVolumes.size(); i++) {
            TRTCCloudDef.TRTCVolumeInfo trtcVolumeInfo = userVolumes.get(i);
            if (trtcVolumeInfo != null) {
                LogUtil.d("KtvHomeActivity", "onUserVoiceVolume: info :" + trtcVolumeInfo.userId + "  " + trtcVolumeInfo.volume + "  " + mainSingerId);
                volumeUserIds.add(trtcVolumeInfo.userId);
                // The branches are checked in order and only the first match updates an indicator.
                // If the main singer is also the creator, only the main singer indicator moves for
                // that user.
                if (TextUtils.equals(trtcVolumeInfo.userId, mainSingerId)) {
                    updateGenderLevelIndicator(trtcVolumeInfo.volume);
                } else if (TextUtils.equals(trtcVolumeInfo.userId, chorusPartnerId)) {
                    updateLevelIndicator4(trtcVolumeInfo.volume);
                } else if (anchorUser != null && TextUtils.equals(trtcVolumeInfo.userId, "" + anchorUser.id)) {
                    updateLevelIndicator5(trtcVolumeInfo.volume);
                } else if (inviterUser != null && TextUtils.equals(trtcVolumeInfo.userId, "" + inviterUser.id)) {
                    updateLevelIndicator2(trtcVolumeInfo.volume);
                } else if (TextUtils.equals(trtcVolumeInfo.userId, "" + creatorId)) {
                    updateLevelIndicator1(trtcVolumeInfo.volume);
                }
            }
        }
        // Indicators are hidden when their user is absent from this round of volume callbacks, so
        // a singer who stops sending audio loses the level animation on the next callback. The
        // list contains ids as strings, so numeric ids are compared as "" + id.
        if (!volumeUserIds.contains(mainSingerId)) {
            frameB.setVisibility(View.GONE);
            if (animB != null) animB.stop();
        }

        // This hides frameG and stops animA, the drawable updateLevelIndicator4 runs.
        // Both conditions read the same volumeUserIds list.
        if (!volumeUserIds.contains(chorusPartnerId)) {
            frameG.setVisibility(View.GONE);
            if (animA != null) animA.stop();
        }

        if (anchorUser == null || !volumeUserIds.contains("" + anchorUser.id)) {
            frameE.setVisibility(View.GONE);
            if (animD != null) animD.stop();
        }

        if (inviterUser == null || !volumeUserIds.contains("" + inviterUser.id)) {
            chorusFrame1.setVisibility(View.GONE);
            if (animC != null) animC.stop();
        }

        if (!volumeUserIds.contains("" + creatorId)) {
            bottomRightLayout.setVisibility(View.GONE);
            if (animE != null) animE.stop();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // 首次回调时记录导航栏状态和容器高度
        if (!navigationChecked) {
            navigationBarExist = AppUtil.isNavigationBarExist(KtvHomeActivity.this);
            windowHeight = dialogContainer.getHeight();
            LogUtil.d("KtvHomeActivity", "onWindowFocusChanged: " + navigationBarExist + "  " + windowHeight);
            navigationChecked = true;
        }
    }

    //显示观众列表弹窗
    public final void showViewerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View inflate = View.inflate(this, 2131559975, null);
        timerLabel = inflate.findViewById(2131370402);
        TextView close = inflate.findViewById(R.id.tv_close);
        viewerRecycler = inflate.findViewById(2131367512);
        final AlertDialog b = builder.create();

        AppUtil.safeShow(b);
        viewerDialogShowing = true;

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.safeDismiss(b);
            }
        });
        b.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The showing flag is reset on every dismissal, including the close button and a
                // back press.
                KtvHomeActivity.setViewerDialogShowing(KtvHomeActivity.this, false);
            }
        });
        // The background is removed and the dialog is made full width, 352dp high and pinned to
        // the bottom of the screen. This is done after show because the window is not ready before
        // that.
        Window window = b.getWindow();
        if (window != null) {
            b.getWindow().setBackgroundDrawable(null);
            b.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.dp2px(352.0F));
            window.setGravity(Gravity.BOTTOM);
        }
        b.setContentView(inflate);
        // Roles 1 and 5 get the host variant of the viewer adapter.
        boolean isHost = userRole == 1 || userRole == 5;

        bottomViewerAdapter = new KtvBottomViewerAdapter(this, isHost, new SeatListener() {
            @Override
            public void onSeatOccupied(int userId) {
                KtvHomeActivity.getKtvPresenter(KtvHomeActivity.this).showUserCard("" + userId, "" + KtvHomeActivity.getCurrentUserIdInt(KtvHomeActivity.this));
            }

            @Override
            public void onSeatVacated(int userId) {
                KtvHomeActivity.getKtvPresenter(KtvHomeActivity.this).sendServerRequest(KtvHomeActivity.getRoomIdInt(KtvHomeActivity.this), "" + userId, "upper");
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        viewerRecycler.setAdapter(bottomViewerAdapter);
        viewerRecycler.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) viewerRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        viewerRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Lists under 20 items are treated as a single page, so no further load is
                // attempted.
                if (KtvHomeActivity.getBottomViewerAdapter(KtvHomeActivity.this).getItemCount() < 20) return;
                final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    final int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                    // The next page is requested when the last visible row is within 10 rows of
                    // the end. The current item count is passed as the offset, and the loading
                    // flag blocks duplicate requests until the load callback clears it.
                    if (lastVisibleItemPosition >= recyclerView.getLayoutManager().getItemCount() - 10) {
                        if (!KtvHomeActivity.isLoadingMore(KtvHomeActivity.this)) {
                            KtvHomeActivity.setLoadingMore(KtvHomeActivity.this, true);
                            KtvHomeActivity activity = KtvHomeActivity.this;
                            KtvHomeActivity.loadMoreViewers(activity, KtvHomeActivity.getBottomViewerAdapter(activity).getItemCount());
                        }
                    }
                }
            }
        });
        // The first page is requested after the adapter is attached. The refresh flag is false, so
        // the result goes through updateViewerList.
        ktvPresenter.fetchViewerList(0, false);
    }

    @Override
    public void preOrderedSongInit(String songId) {
        // Timing is reset after the lyrics for the newly ordered song are loaded, so playback
        // starts from the beginning of the new lyrics.
        loadLyrics(songId);
        lyricView.stop();
    }
    public CircleImageView creatorAvatarView;
    public CircleImageView singerAvatarView;
    public Handler timerHandler;
    public ImageView leftIconView;
    public LinearLayout bottomLayout;
    public ImageView rightIconView;
    public boolean isFirstSingerMe;
    public String currentSongName;
    public boolean isMicOrderLoading;
    public boolean hasAnchor;
    public AlertDialog voiceControllerDialog;
    public FrameLayout giftBoxContainer;
    public SvgaQueuePresenter svgaQueuePresenter;
    public LiveFlyManager liveFlyManager;
    public LandscapeBarragePresenter landscapeBarragePresenter;
    public SystemMsgQueuePresenter systemMsgQueuePresenter;
    public LinearLayout singerLayout;
    public EnterLiveEffectPresenter enterLiveEffectPresenter;
    public TextView micOrderButtonText;
    public LinearLayout inviterSeatLayout;
    public CircleImageView inviterAvatarView;
    public boolean earMonitorOn;
    public TextView singerDiamondText;
    public boolean micOn;
    public RecyclerView viewerListView;
    public String logoPath;
    public ImageView roomBackgroundView;
    public Map rankRoute;
    public String singerId;
    public TextView closeMicOrderText;
    public String secondSingerId;
    public User singerUser;
    public boolean isHidden;
    public ImageView moreIconView;
    public User secondSingerUser;
    public TextView micOrderIndexText;
    public boolean isMuted;
    public int selectedTabIndex;
    public List<User> micOrderUsers;
    public LinearLayout moreMenuLayout;
    public int singMode;
    public LinearLayout chooseSongLayout;
    public TextView courseEntryText;
    public long singExpireTime;
    public boolean isCreator;
    public RecyclerView micOrderRecyclerView;
    public boolean isInviter;
    public Handler viewerHandler = pollHandler;
    public int pitchProgress;
    public int micVolume;
    public int earMonitorVolume;
    public int reverbType;

    public final void showVoiceControllerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, 2131559953, null);
        View reverbLayout = (LinearLayout) view.findViewById(2131366003);
        TextView playStateText = view.findViewById(2131369929);
        // The label is set from the presenter's paused state, so it matches the music when the
        // dialog opens rather than the button's last toggle.
        playStateText.setText(ktvPresenter.isSpeaking() ? "\u64ad\u653e\u6b4c\u66f2" : "\u6682\u505c\u6b4c\u66f2");
        TextView progressText = view.findViewById(2131370182);
        TextView musicVolumeText = view.findViewById(2131369335);
        TextView pitchText = view.findViewById(2131369959);
        TextView micVolumeText = view.findViewById(2131369637);
        TextView earMonitorVolumeText = view.findViewById(2131369120);
        Handler handler = viewerHandler;
        if (handler != null) {
            // The first refresh runs at once through the viewer handler; with no handler, the
            // progress text is never filled in.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Refresh the play progress once a second while the dialog is showing
                    if (!KtvHomeActivity.getVoiceControllerDialog(KtvHomeActivity.this).isShowing()) {
                        return;
                    }
                    // Position and duration are divided by 1000 before formatting, so sub-second
                    // parts are dropped; e.g. 83500 becomes 83 seconds.
                    progressText.setText(AppUtil.intToStringTime((int) (KtvHomeActivity.getKtvPresenter(KtvHomeActivity.this).getBgmCurrentPosition() / 1000L),
                            false) + " / " + AppUtil.intToStringTime((int) (KtvHomeActivity.getKtvPresenter(KtvHomeActivity.this)
                            .getBgmDuration() / 1000L), false));
                    // The task re-posts itself only while the dialog is showing; once it is
                    // dismissed, the next run returns early and the loop ends.
                    KtvHomeActivity.getViewerHandler(KtvHomeActivity.this).postDelayed(this, 1000L);
                }
            });
        }
        ImageView playButton = view.findViewById(2131363693);
        LogUtil.d("KtvHomeActivity", "showVoiceControllerDialog: " + ktvPresenter.hasSong() + "  " + ktvPresenter.isSpeaking());
        // The button counts as playing only when a song exists and is not paused; with no song it
        // starts unselected.
        playButton.setSelected(ktvPresenter.hasSong() && !ktvPresenter.isSpeaking());
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View clicked) {
                // Only a user on the mic may play or pause, and a song must be present; each early
                // return still reports the click to the tracker.
                if (!KtvHomeActivity.isOnMic(KtvHomeActivity.this)) {
                    ToastUtils2.showShortToast("\u6b64\u529f\u80fd\u53ea\u6709\u5728\u9ea6\u4e0a\u7684\u4eba\u53ef\u4ee5\u4f7f\u7528");
                    SensorsDataAutoTrackHelper.trackViewOnClick(clicked);
                    return;
                }
                if (!KtvHomeActivity.getKtvPresenter(KtvHomeActivity.this).hasSong()) {
                    ToastUtils2.showShortToast("\u8bf7\u5148\u70b9\u6b4c");
                    SensorsDataAutoTrackHelper.trackViewOnClick(clicked);
                    return;
                }
                ImageView button = playButton;
                // The selected state is flipped first and then read back, so selected means
                // playing and drives resume versus pause.
                button.setSelected(!button.isSelected());
                if (playButton.isSelected()) {
                    playStateText.setText("\u6682\u505c\u64ad\u653e");
                    KtvHomeActivity.getKtvPresenter(KtvHomeActivity.this).resumeMusic();
                    // The lyric view may be absent, so it is checked before each call; the paused
                    // flag is kept in step with the music state either way.
                    if (KtvHomeActivity.getLyricsView(KtvHomeActivity.this) != null) {
                        KtvHomeActivity.getLyricsView(KtvHomeActivity.this).resume();
                    }
                    KtvHomeActivity.setMusicPaused(KtvHomeActivity.this, false);
                } else {
                    playStateText.setText("\u64ad\u653e\u6b4c\u66f2");
                    KtvHomeActivity.getKtvPresenter(KtvHomeActivity.this).pauseAccompaniment();
                    if (KtvHomeActivity.getLyricsView(KtvHomeActivity.this) != null) {
                        KtvHomeActivity.getLyricsView(KtvHomeActivity.this).pause();
                    }
                    KtvHomeActivity.setMusicPaused(KtvHomeActivity.this, true);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(clicked);
            }
        });
        ImageView earMonitorButton = view.findViewById(2131363688);
        earMonitorButton.setSelected(earMonitorOn);
        ImageView micButton = view.findViewById(2131363625);
        micButton.setSelected(micOn);
        ((FrameLayout) view.findViewById(2131363192)).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                KtvHomeActivity.getKtvPresenter(KtvHomeActivity.this).switchToAccompaniment();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        ((FrameLayout) view.findViewById(2131363213)).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                KtvHomeActivity.getKtvPresenter(KtvHomeActivity.this).switchToOriginalVocal();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        View micVolumeLayout = (LinearLayout) view.findViewById(2131365772);
        View earMonitorVolumeLayout = (LinearLayout) view.findViewById(2131365982);
        SeekBar musicVolumeBar = view.findViewById(2131367888);
        musicVolumeBar.setProgress(musicVolume);
        musicVolumeText.setText("" + musicVolume);
        musicVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only changes made by the user are applied, so the setProgress call during setup
                // does not push a volume back to the presenter.
                if (fromUser) {
                    // The new volume goes to the presenter, the activity callback and the stored
                    // field, so the next dialog opens at the same value.
                    KtvHomeActivity.getKtvPresenter(KtvHomeActivity.this).setMusicVolume(progress);
                    KtvHomeActivity.onMusicVolumeChanged(KtvHomeActivity.this, progress);
                    KtvHomeActivity.setMusicVolume(KtvHomeActivity.this, progress);
                    musicVolumeText.setText("" + progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {}

            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar bar) {
                SensorsDataAutoTrackHelper.trackViewOnClick(bar);
            }
        });
        SeekBar pitchBar = view.findViewById(2131367889);
        pitchBar.setProgress(pitchProgress);
        // The label shows the signed step, not the raw progress, so a stored pitchProgress of 10
        // shows as 0.
        pitchText.setText("" + (pitchProgress - 10));
        pitchBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // The bar is offset by 10 so that its middle is the original key
                    int pitchStep = progress - 10;
                    float pitch = pitchStep * 1.0F / 10.0F;
                    LogUtil.d("setBGMPitch", progress + "  " + pitch);
                    KtvHomeActivity.getKtvPresenter(KtvHomeActivity.this).setMusicPitch(pitch);
                    KtvHomeActivity.setPitchProgress(KtvHomeActivity.this, progress);
                    pitchText.setText("" + pitchStep);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {}

            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar bar) {
                SensorsDataAutoTrackHelper.trackViewOnClick(bar);
            }
        });
        SeekBar micVolumeBar = view.findViewById(2131367890);
        micVolumeBar.setProgress(micVolume);
        micVolumeText.setText("" + micVolume);
        micVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    KtvHomeActivity.getKtvPresenter(KtvHomeActivity.this).setMicVolume(progress);
                    KtvHomeActivity.setMicVolume(KtvHomeActivity.this, progress);
                    micVolumeText.setText("" + progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {}

            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar bar) {
                SensorsDataAutoTrackHelper.trackViewOnClick(bar);
            }
        });
        SeekBar earMonitorVolumeBar = view.findViewById(2131367882);
        earMonitorVolumeBar.setProgress(earMonitorVolume);
        earMonitorVolumeText.setText("" + earMonitorVolume);
        earMonitorVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    KtvHomeActivity.getKtvPresenter(KtvHomeActivity.this).setEarMonitorVolume(progress);
                    KtvHomeActivity.setEarMonitorVolume(KtvHomeActivity.this, progress);
                    earMonitorVolumeText.setText("" + progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {}

            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar bar) {
                SensorsDataAutoTrackHelper.trackViewOnClick(bar);
            }
        });
        // The dialog is created and shown before its window is sized and before the content view
        // is set.
        AppUtil.safeShow(voiceControllerDialog = builder.create());
        Window window = voiceControllerDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(null);
            // Singers in sing mode 2 keep the mic and ear-monitor bars but lose reverb; other
            // singers keep reverb but lose both bars. Non-singers lose all three, and each case
            // gets its own fixed height.
            if (isSinger) {
                if (singMode == 2) {
                    reverbLayout.setVisibility(View.GONE);
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.dp2px(478.0F));
                } else {
                    micVolumeLayout.setVisibility(View.GONE);
                    earMonitorVolumeLayout.setVisibility(View.GONE);
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.dp2px(406.0F));
                }
            } else {
                micVolumeLayout.setVisibility(View.GONE);
                earMonitorVolumeLayout.setVisibility(View.GONE);
                reverbLayout.setVisibility(View.GONE);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.dp2px(344.0F));
            }
            // The panel sits at the bottom edge at full width.
            window.setGravity(Gravity.BOTTOM);
        }
        voiceControllerDialog.setContentView(view);
        RecyclerView reverbListView = view.findViewById(2131367494);
        // The reverb adapter gets the stored reverb type, presumably to mark the current choice.
        reverbListView.setAdapter(new KtvReverbAdapter(this, reverbType));
        reverbListView.setLayoutManager(new LinearLayoutManager(this, 0, false));
        earMonitorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View clicked) {
                // Each toggle flips the button, the stored flag and the presenter together, so the
                // next dialog opens in the same state.
                if (earMonitorButton.isSelected()) {
                    earMonitorButton.setSelected(false);
                    KtvHomeActivity.setEarMonitorOn(KtvHomeActivity.this, false);
                    KtvHomeActivity.getKtvPresenter(KtvHomeActivity.this).setEarMonitor(false);
                } else {
                    earMonitorButton.setSelected(true);
                    KtvHomeActivity.setEarMonitorOn(KtvHomeActivity.this, true);
                    KtvHomeActivity.getKtvPresenter(KtvHomeActivity.this).setEarMonitor(true);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(clicked);
            }
        });
        micButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View clicked) {
                if (micButton.isSelected()) {
                    micButton.setSelected(false);
                    setMicOn(false);
                    KtvHomeActivity.getKtvPresenter(KtvHomeActivity.this).setMicEnabled(false);
                } else {
                    micButton.setSelected(true);
                    setMicOn(true);
                    KtvHomeActivity.getKtvPresenter(KtvHomeActivity.this).setMicEnabled(true);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(clicked);
            }
        });
    }

    /**
     * Message 1000 starts the viewer-list polling; if one is already queued, nothing is sent, so
     * polling is never doubled.
     */
    public final void startGetViewerList() {
        Handler handler = viewerHandler;
        if (handler == null) {
            return;
        }
        if (handler.hasMessages(1000)) {
            LogUtil.d("KtvHomeActivity", "startGetViewerList: handler has message 1000");
            return;
        }
        viewerHandler.sendEmptyMessage(1000);
    }

    @Override
    public void refreshCloseMicStatus(int status) {
        if (!isMicListShown) {
            return;
        }
        closeMicOrderText.setText(status == 0 ? "\u5141\u8bb8\u6392\u9ea6" : "\u5173\u95ed\u6392\u9ea6");
    }

    @Override
    public void refreshMainUi(KtvJoinRoomBean bean) {
        if (bean == null) {
            ToastUtils2.showToast(this, "\u83b7\u53d6\u623f\u95f4\u4fe1\u606f\u5931\u8d25");
            return;
        }
        if (ValidationUtils.isNotEmpty(bean.msg)) {
            ToastUtils2.showShortToast(bean.msg);
        }
        KtvJoinRoomBean.KtvJoinRoomData data = bean.data;
        if (data == null) {
            LogUtil.d("KtvHomeActivity", "refreshMainUi: \u83b7\u53d6\u623f\u95f4\u6570\u636e\u5f02\u5e38");
            return;
        }
        // A living flag of 0 means the room is gone: the user leaves the room, the disband screen
        // opens, and this activity finishes.
        if (data.living == 0) {
            ToastUtils2.showToast(this, "\u623f\u95f4\u5df2\u89e3\u6563");
            ktvPresenter.leaveRoom();
            KtvDisbandActivity.showActivity(this, roomId);
            finish();
            return;
        }
        if (data.creator == null) {
            ToastUtils2.showToast(this, "\u623f\u4e3b\u4fe1\u606f\u5f02\u5e38");
            return;
        }
        // Viewer polling starts before the room fields are copied; it relies on the roomId already
        // held.
        startGetViewerList();
        roomId = data.room_id;
        roomName = data.room_name;
        roomAnnouncement = data.room_announcement;
        roomMode = data.room_mode;
        roomMinutes = data.room_minutes;
        logoPath = data.logo_path;
        roomKind = data.room_kind;
        wealthLevel = data.wealth_level;
        (creatorUser = data.creator).isCreator = true;
        rankRoute = data.rank_route;
        userTags = data.user_tags;
        userNameColor = data.user_name_color;
        isHidden = data.is_hide == 1;
        hideName = data.hide_name;
        hideIcon = data.hide_icon;
        hideLocation = data.hide_location;
        colorBarrageList = barrageList = data.barrage_list;
        isMuted = data.is_mute == 1;
        // Course style 1 shows the course entry; any other style shows song choice and logs its
        // exposure event.
        if ((courseStyle = data.course_style) == 1) {
            courseEntryText.setVisibility(View.VISIBLE);
        } else {
            chooseSongLayout.setVisibility(View.VISIBLE);
            sendEvent(53812030);
        }
        setColorBarrages(barrageList, data.barrage_placeholder);
        ktvPresenter.fetchGiftList();
        creatorId = data.creator.id;
        // The offset is server seconds minus local seconds; e.g. server 1000 and local 995 gives
        // +5, used to line up server times.
        serverTimeOffset = data.server_time - System.currentTimeMillis() / 1000L;
        // The creator, anchor and inviter flags are only set when a current user id exists;
        // otherwise they keep their earlier values.
        if (ServerHandler.getCurrentUserId() != null) {
            isHost2 = isOwner = isRoomOwner = host = isCreator = creatorId == ServerHandler.getCurrentUserId().intValue();
        }
        if (isCreator) {
            followButton.setVisibility(View.GONE);
        } else {
            followButton.setVisibility(data.creator.follow_state == 0 ? View.VISIBLE : View.GONE);
            if (data.creator.follow_state == 0) {
                sendEvent(53812004);
            }
        }
        int role = userRole = data.role;
        LiveModelViewGiftBoxAndHotProgressV2 giftBox;
        (giftBoxModelView = giftBoxView = giftBox = new LiveModelViewGiftBoxAndHotProgressV2(this, giftBoxContainer, role == 1, "" + roomId, "ktv_live", null, 0L, null,
                null)).init(null);
        ImageLoader.loadImageSimple(this, data.creator.icon_url, creatorAvatarView);
        sendEvent(53812002);
        memberCountText.setText("" + data.member_count);
        userSig = data.live_param.userSig;
        User anchor = data.anchor;
        // A seat counts as filled only when its user and icon URL are both present. An empty seat
        // shows a default image and stays visible only to those who can manage seats.
        if (anchor != null && anchor.icon_url != null) {
            anchorSeatLayout.setVisibility(View.VISIBLE);
            Map map = new HashMap<>();
            map.put("seatId", "" + data.anchor.id);
            sendEvent(53812012, map);
            ImageLoader.loadImageSimple(this, data.anchor.icon_url, anchorAvatarView);
            anchorUser = data.anchor;
            hasAnchor = true;
            if (ServerHandler.getCurrentUserId() != null) {
                isAnchor = ServerHandler.getCurrentUserId().intValue() == data.anchor.id;
            }
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("seatId", "0");
            sendEvent(53812012, map);
            anchorAvatarView.setImageDrawable(getDrawable(2131232868));
            anchorSeatLayout.setVisibility(isMicManager() ? View.VISIBLE : View.GONE);
        }
        User inviter = data.inviter;
        if (inviter != null && inviter.icon_url != null) {
            inviterSeatLayout.setVisibility(View.VISIBLE);
            ImageLoader.loadImageSimple(this, data.inviter.icon_url, inviterAvatarView);
            inviterUser = data.inviter;
            hasInviter = true;
            if (ServerHandler.getCurrentUserId() != null) {
                isInviter = ServerHandler.getCurrentUserId().intValue() == data.inviter.id;
            }
        } else {
            inviterAvatarView.setImageDrawable(getDrawable(2131232868));
            inviterSeatLayout.setVisibility(isMicManager() ? View.VISIBLE : View.GONE);
        }
        // The seats are redrawn after the anchor and inviter fields are set, so it reads the new
        // values.
        refreshSeats();
        List<User> uppers = data.uppers;
        // The first upper is the main singer. With two uppers it is a duet and the second is kept.
        // With one, the second singer is cleared, and with more than two, the second fields keep
        // their last values.
        if (uppers != null && uppers.size() > 0) {
            (singerUser = data.uppers.get(0)).isOnMic = true;
            singerId = "" + singerUser.id;
            singerLayout.setVisibility(View.VISIBLE);
            ImageLoader.loadImageSimple(this, singerUser.icon_url, singerAvatarView);
            Map<String, String> map = new HashMap<>();
            map.put("micuserId", singerId);
            sendEvent(53812010, map);
            singerDiamondText.setText(formatCount(singerUser.diamonds));
            ktvPresenter.updateConnectBg(singerId);
            chooseSongLayout.setVisibility(View.GONE);
            courseEntryText.setVisibility(View.GONE);
            singExpireTime = data.expire;
            if (data.uppers.size() == 1) {
                secondSingerUser = null;
                secondSingerId = null;
            } else if (data.uppers.size() == 2) {
                isFirstSingerMe = ServerHandler.getCurrentUserId() != null
                        && data.uppers.get(0).id == ServerHandler.getCurrentUserId().intValue();
                secondSingerUser = data.uppers.get(1);
                secondSingerId = "" + secondSingerUser.id;
                showPartner(data.uppers.get(0), data.uppers.get(1));
            }
            // The sing timer starts only when someone is on the mic, from the expire value read
            // above.
            startLimitTime();
        } else {
            singerLayout.setVisibility(View.GONE);
            singerUser = null;
            singerId = null;
            secondSingerUser = null;
            secondSingerId = null;
        }
        showRedBagMsgWithoutBarrage(data.boxes);
        refreshBottomBar();
        refreshTopBar();
        ktvPresenter.playCourse(data.video);
        KTVModelViewAnimalActivities activities = animalActivitiesView;
        if (activities != null) {
            activities.updateList(data.live_animal_list);
        }
    }

    @Override
    public void refreshMicInOrder(int page, KtvMicInOrderInfo info) {
        // With a null result the loading flag is cleared, so the next page can be requested.
        if (info == null) {
            isMicOrderLoading = false;
            return;
        }
        Map map = new HashMap<>();
        map.put("number", "" + info.wait_index);
        sendEvent(53812014, map);
        // The cached mic order is rebuilt from this page alone, even while the list is hidden, so
        // later pages replace it.
        micOrderUsers.clear();
        for (int index = 0; index < info.play_list.size(); index++) {
            micOrderUsers.add(info.play_list.get(index).user);
        }
        if (!isMicListShown) {
            return;
        }
        micOrderIndexText.setText("\u9ea6\u5e8f" + info.wait_index);
        // Here disable_mic_join 0 shows the label refreshCloseMicStatus uses for status 1, so the
        // two methods read their values in opposite ways.
        closeMicOrderText.setText(info.disable_mic_join == 0 ? "\u5173\u95ed\u6392\u9ea6" : "\u5141\u8bb8\u6392\u9ea6");
        // Page 0 replaces the list only when the list is idle, so a scroll in progress is not
        // disturbed; later pages append.
        if (page == 0) {
            if (micOrderRecyclerView.getScrollState() == 0) {
                micInOrderAdapter.setPlayers(info.play_list);
            }
        } else {
            micInOrderAdapter.appendPlayers(info.play_list);
        }
        isMicOrderLoading = false;
        micMasterAdapter.setUsers(info.rank_list);
        // A wait index above 0 is shown on the button; otherwise the button shows no number.
        if (info.wait_index > 0) {
            micOrderButtonText.setText("\u9ea6\u5e8f" + info.wait_index);
        } else {
            micOrderButtonText.setText("\u9ea6\u5e8f");
        }
    }

    @Override
    public void refreshSchoolCourseList(KtvCourseBean bean, int page) {
        // Page 0 replaces the course list and later pages append, and the loading flag is cleared
        // either way. A null bean is not checked.
        if (page == 0) {
            courseAdapter.setCourses(bean.list);
        } else {
            courseAdapter.appendCourses(bean.list);
        }
        isCourseLoading = false;
    }

    /**
     * Applies for the song as the presenter's requestChorus does (its int is the song, its string
     * the lyric role).
     */
    public final void requestSong(int type, String songId) {
        ktvPresenter.requestChorus(type, songId);
    }
    public View llytCourseRoot;
    public KtvViewerAdapter mViewerAdapter;
    public LiveFlyManager flyManager;
    public LiveGiftDisplayController textHelper;
    public boolean isBarrageEnabled;
    public LiveModelViewGiftBoxAndHotProgressV2 giftBoxModelView;
    public KTVModelViewAnimalActivities mModelViewAnimalActivities;
    public LinearLayout lytAnchorSeat2;
    public CircleImageView ivAnchorAvatar;
    public ImageView ivChorusIcon;
    public List<String> tags;
    public BannerFramelayout bannerFramelayout;
    public BannerFramelayout bannerFramelayout2;
    public KtvBottomViewerAdapter mBottomViewerAdapter;
    public String bottomBarrageSessionId;
    public TextView tvCourseStatus;
    public ImageView ivMuteIcon;
    public FrameLayout flCourse;
    public AlertDialog dialogManage;
    public TimerTask courseSyncTask;
    public TextView tvCountdown;
    public TextView tvCourseTime;
    public TextView tvChorusToggle;
    public View vLimitTime;
    public LinearLayout llBar;
    public boolean chorusSettingEnabled;
    public KtvImHandler impHandler;
    public LinearLayout llytBottomRoot;
    public LinearLayout llChorusSetting;
    public boolean inviteAudioMode;
    public LinearLayout llytMsgRoot;
    public View chorusDividerView;
    public KtvChorusPartnerListAdapter mChorusPartnerListAdapter;
    public ImageView ivSeatCourseLeft;
    public LinearLayout llChorusToggle;
    public TextView tvOnlineCount;
    public ImageView ivSeatCourseRight;
    public TextView tvPrivilege;
    public int chorusTimeoutSeconds; // 倒计时秒数

    // 每 10 秒上报一次课件的播放进度和暂停状态
    public final void startCourseSync(KtvCourseBean.CourseInfo info) {
        if (courseSyncTask != null) {
            courseSyncTask.cancel();
        }
        courseSyncTask = new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer thread, not the main thread, so the presenter reads here
                // happen off the UI thread.
                info.seek_to = KtvHomeActivity.getKtvPresenter(KtvHomeActivity.this).getCoursePosition();
                info.pause = KtvHomeActivity.getKtvPresenter(KtvHomeActivity.this).isCourseActive() ? 1 : 0;
                KtvHomeActivity.accessSyncCourseInfo(KtvHomeActivity.this, info);
            }
        };
        // Without a timer nothing is scheduled, but the new task is still stored in
        // courseSyncTask. A delay of 0 sends the first report at once, then one every 10000 ms.
        if (timer != null) {
            timer.schedule(courseSyncTask, 0L, 10000L);
        }
    }

    public void sendEvent(int eventId) {
        sendEvent(eventId, null);
    }

    @Override
    public void showCourseBlackBg(boolean visiable) {
        flCourse.setVisibility(visiable ? View.VISIBLE : View.GONE);
        tvCourseStatus.setVisibility(visiable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showGiftFly(IMFloatMsg imData) {
        if (imData == null) {
            return;
        }
        flyManager.addFly(imData);
    }

    @Override
    public void showNormalGiftSVGA(IMGiftMsg imgiftMsg) {
        if (imgiftMsg == null) {
            return;

        }
        showGift(imgiftMsg);
        handleGiftBoxMsg(imgiftMsg);
    }

    @Override
    public void showRedBagMsg(IMGiftMsg data) {
        if (data == null) {
            return;
        }

        // Messages for other rooms are dropped. roomId is turned into a string, so 123 only
        // matches "123".
        if (!TextUtils.equals(data.room_id, roomId + "")) {
            return;
        }
        String currentVer = AppInfoUtil.getVersionName();
        String app_ver = data.app_ver;
        // The message is skipped only when both versions are non-empty and this app is below the
        // required version. If either string is empty, the message is shown.
        if (ValidationUtils.isStringNotEmpty(currentVer) && ValidationUtils.isStringNotEmpty(app_ver)
                && AppInfoUtil.isVersionBelow(currentVer, app_ver)) {
            return;
        }

        if (giftBoxModelView != null) {
            giftBoxModelView.addItem(data);
        }
        if (bottomMenuHelper != null) {
            bottomMenuHelper.addAnimation(data.svga_url);
        }
        // Floating messages go to the fly view and the rest go to the text queue, so each message
        // appears in exactly one of the two.
        if (data.floating) {
            flyManager.addFly(data);
        } else {
            if (textHelper != null) {
                textHelper.queueTextGift(data);
            }
        }
    }

    /**
     * This uses the same version gate as showRedBagMsg but has no room check and no animation.
     * Null lists, null entries and a missing giftBoxModelView are all ignored.
     */
    public void showRedBagMsgWithoutBarrage(List<IMGiftMsg> datas) {
        if (datas != null && giftBoxModelView != null) {
            String currentVer = AppInfoUtil.getVersionName();
            for (int i = 0; i < datas.size(); i++) {
                IMGiftMsg im = datas.get(i);
                if (im != null) {
                    String showVer = im.app_ver;
                    if (ValidationUtils.isStringNotEmpty(currentVer) && ValidationUtils.isStringNotEmpty(showVer)
                            && AppInfoUtil.isVersionBelow(currentVer, showVer)) {

                    } else {
                        // The sender is copied into u before the item is added to the gift box.
                        im.u = im.user;
                        giftBoxModelView.addItem(im);
                    }
                }
            }
        }

    }

    @Override
    public void showSettopDialog(KtvSettopInOrder msg, int position) {
        CommonDialog.showCancelable(this
                , msg.dialog_title
                , msg.dialog_left_text
                , msg.dialog_right_text
                , new CommonDialog.ActionListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        // position is captured from the call that showed this dialog and is only
                        // used when the user confirms.
                        KtvHomeActivity.getKtvPresenter(KtvHomeActivity.this).setTop(position);
                    }
                });
    }

    @Override
    public void showSuperGiftSVGA(IMGiftMsg imgiftMsg) {
        if (imgiftMsg == null) {
            return;
        }
        String id = imgiftMsg.room_id;
        if (!TextUtils.equals(id, roomId + "")) {
            return;
        }
        String currentVer = AppInfoUtil.getVersionName();
        String app_ver = imgiftMsg.app_ver;
        if (ValidationUtils.isStringNotEmpty(currentVer) && ValidationUtils.isStringNotEmpty(app_ver)
                && AppInfoUtil.isVersionBelow(currentVer, app_ver)) {
            return;
        }
        // The animation and the fly effect always play for a matching room. Only the gift box
        // entry below also needs a room_id and a box_id.
        showGift(imgiftMsg);

        flyManager.addFly(imgiftMsg);

        // If room_id or box_id is empty, the gift box is left alone, even though the animation has
        // already played.
        if (!ValidationUtils.isStringNotEmpty(imgiftMsg.room_id) || !ValidationUtils.isStringNotEmpty(imgiftMsg.box_id)) {
            return;
        }
        if (giftBoxModelView != null) {
            giftBoxModelView.addItem(imgiftMsg);
        }
    }

    @Override
    public void showUserCardDialog(final User user) {
        // A null user shows no card and leaves targetUserId unchanged.
        if (user == null) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.popup_viewer_card, null);

        ImageView avatar = view.findViewById(R.id.iv_avatar1);
        ImageLoader.loadImageNoPlaceholder(this, user.icon_url, 0, avatar);

        ImageView medal = view.findViewById(R.id.iv_wealth_level);
        ImageLoader.loadImageWithCrossFade(this, user.wealth_level_icon_live, 0, medal);


        TextView tvName = view.findViewById(R.id.tv_anchor_name);
        tvName.setText(user.name);

        TextView tvUserId = view.findViewById(R.id.tv_user_id);
        tvUserId.setText(user.id + "");

        // 记录目标用户ID
        targetUserId = user.id;

        TextView tvFanCount = view.findViewById(R.id.tv_fan_count);
        // These counts are passed straight to setText, so they must be strings. A null here would
        // show empty text, unlike the gift count, which falls back to "0".
        tvFanCount.setText(user.followers_count);

        TextView tvFollowCount = view.findViewById(R.id.tv_follow_count);
        tvFollowCount.setText(user.followings_count);

        TextView tvGiftCount = view.findViewById(R.id.tv_gift_count);
        String user_receive_cm_countApp = user.user_receive_cm_count;
        tvGiftCount.setText(user_receive_cm_countApp == null ? "0" : user_receive_cm_countApp);

        followButton = view.findViewById(R.id.iv_notice_viewer);
        // 判断是否是自己，是则隐藏关注按钮
        if (ServerHandler.getCurrentUserId() != null && targetUserId == ServerHandler.getCurrentUserId().intValue()) {
            followButton.setVisibility(View.GONE);
        }
        // 根据 follow_state 初始化按钮状态
        if (user.follow_state > 0) {
            followButton.setText("已关注");
            followButton.setBackground(getDrawable(R.mipmap.bg_followed_button));
        } else {
            followButton.setText("关注");
            followButton.setBackground(getDrawable(R.mipmap.bg_follow_button));
        }

        avatar.setOnClickListener(v -> {
            UserDetailActivity.Companion.open(this, user.id);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        followButton.setOnClickListener(v -> {
            // 检查登录状态
            if (KtvHomeActivity.accessRequireLogin(this)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // The action depends on the current button text, so the two literals here must match
            // the ones set above exactly.
            if ("关注".equals(KtvHomeActivity.getFollowButton(this).getText())) {
                // 调用关注接口
                KtvHomeActivity.getKtvPresenter(this).followUser(user.id, KtvHomeActivity.accessFollowListener(this));
            } else if ("已关注".equals(KtvHomeActivity.getFollowButton(this).getText())) {
                // 调用取关接口
                KtvHomeActivity.getKtvPresenter(this).unfollowUser(user.id);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        View tvManage = (TextView) view.findViewById(R.id.tv_manage);
        // 普通观众或查看自己时隐藏管理按钮
        if (userRole == 2 || user.id == ServerHandler.getCurrentUserId().intValue()) {
            tvManage.setVisibility(View.GONE);
        } else {
            tvManage.setVisibility(View.VISIBLE);
        }
        tvManage.setOnClickListener(v -> {
            KtvHomeActivity.accessShowManageDialog(this, user);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        TextView tvReport = view.findViewById(R.id.tv_report);
        tvReport.setOnClickListener(v -> {
            ParamModel paramModel = new ParamModel();
            paramModel.setKind("ktv_live");
            paramModel.setObId(KtvHomeActivity.accessRoomId(this) + "");
            paramModel.setUserId(user.id + "");
            // Role 4 marks the report as coming from a super user.
            paramModel.setSuper(KtvHomeActivity.accessUserRole(this) == 4);
            paramModel.setQn(true);

            LiveReportActivity.showActivity(KtvHomeActivity.accessContext(this), JsonUtil.toJson(paramModel));
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // When the dialog closes, the card-showing flag is reset so the next card can be tracked.
        dialogManage = builder.create();
        dialogManage.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KtvHomeActivity.accessSetUserCardShowing(KtvHomeActivity.this, false);
            }
        });
        AppUtil.safeShow(dialogManage);

        followButtonVisible = true;
        // The content view is set after the dialog is shown. AlertDialog builds its own layout on
        // show, and a view set before that would be replaced.
        dialogManage.setContentView(view);
    }

    public void startLimitTime() {

        if (accompanyPlaying) {
            leftStatusText.setVisibility(View.VISIBLE);
        }
        vLimitTime.setVisibility(View.VISIBLE);
        // The countdown text stays hidden while a course is playing, because updateCourseTime uses
        // the same area.
        if (!ktvPresenter.isCourseStarted()) {
            tvCountdown.setVisibility(View.VISIBLE);
        }


        // 每秒在主线程更新一次剩余时间
        if (countdownTask3 != null) {
            countdownTask3.cancel();
        }
        countdownTask3 = new TimerTask() {
            @Override
            public void run() {
                KtvHomeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        KtvHomeActivity.accessOnLimitTimeTick(KtvHomeActivity.this);
                    }
                });
            }
        };

        if (timer != null) {
            // The first tick runs at once, then one runs every 1000 ms. The running flag is set
            // even when there is no timer.
            timer.schedule(countdownTask3, 0L, 1000L);
        }
        isCountdownRunning2 = true;
    }

    public final void selectChorusSeat(int type) {
        ktvPresenter.fetchMicOrder(type);
    }

    public final void updateChorusSettingView() {
        if (chorusSettingEnabled) {
            llChorusSetting.setVisibility(View.VISIBLE);
            chorusDividerView.setVisibility(View.VISIBLE);
            // Both states use 16dp rounded corners and a white toggle. Only the track colour and
            // the text colour change, red when enabled and grey when disabled.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(AppUtil.dp2px(16.0F));
            drawable.setColor(Color.parseColor("#f55a45"));
            llChorusToggle.setBackground(drawable);
            GradientDrawable toggleDrawable = new GradientDrawable();
            toggleDrawable.setCornerRadius(AppUtil.dp2px(16.0F));
            toggleDrawable.setColor(Color.parseColor("#ffffff"));
            tvChorusToggle.setBackground(toggleDrawable);
            tvChorusToggle.setTextColor(Color.parseColor("#F55A45"));
        } else {
            llChorusSetting.setVisibility(View.GONE);
            chorusDividerView.setVisibility(View.GONE);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(AppUtil.dp2px(16.0F));
            drawable.setColor(Color.parseColor("#e3e3e3"));
            llChorusToggle.setBackground(drawable);
            GradientDrawable toggleDrawable = new GradientDrawable();
            toggleDrawable.setCornerRadius(AppUtil.dp2px(16.0F));
            toggleDrawable.setColor(Color.parseColor("#ffffff"));
            tvChorusToggle.setBackground(toggleDrawable);
            tvChorusToggle.setTextColor(Color.parseColor("#8e9197"));
        }
    }

    public final void applyChorusSeat(int type) {
        submitSeatRequest(this, false, type);
    }

    /**
     * purge only removes cancelled tasks from the timer queue. Active tasks keep running.
     */
    public final void purgeTimer() {
        if (timer != null) {
            timer.purge();
        }
    }

    @Override
    public void updateActivities(List<LiveAnimalListItemBean> liveActivityInfoList) {
        if (mModelViewAnimalActivities != null) {
            mModelViewAnimalActivities.updateList(liveActivityInfoList);
            // The event is sent only when the activities view exists.
            sendEvent(53812009);
        }
    }

    @Override
    public void updateChorusInfo(IMCmdBean.ChorusInfo detail) {
        if (detail == null) return;

        // The expiry time is stored before startLimitTime so the first tick can read it.
        chorusExpireTime = detail.expire;
        startLimitTime();
        showChorusStartDialog(detail.uppers);


    }

    @Override
    public void updateConnectBG(String connectId, List<ConnectBG.Photo> backgrounds) {
        // A null or empty list leaves the current banners unchanged.
        if (backgrounds == null || backgrounds.size() == 0) {
            return;
        }
        List<String> images = new ArrayList<>();
        for (int i = 0; i < backgrounds.size(); i++) {
            ConnectBG.Photo photo = backgrounds.get(i);
            images.add(photo.photo_path);
        }
        LogUtil.info("KtvHomeActivity", "updateConnectBG: " + connectId + "  " + bottomBarrageSessionId);
        // The connect id decides which banner gets the images. Ids that match neither field are
        // logged and then ignored.
        if (TextUtils.equals(connectId, femaleHeadUrl)) {
            bannerFramelayout.setData(images);
            bannerFramelayout.setVisibility(View.VISIBLE);
            llytCourseRoot.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals(connectId, bottomBarrageSessionId)) {
            bannerFramelayout2.setData(images);
            bannerFramelayout2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void updateCoursePlayingStatus(boolean isPlaying) {
        tvCourseStatus.setText(isPlaying ? "课件播放中" : "课件已暂停");
    }

    @Override
    public void updateCourseTime(int time) {
        tvCountdown.setVisibility(View.GONE);
        // The course time is shown only in portrait, but its text is updated in every orientation.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            tvCourseTime.setVisibility(View.VISIBLE);
        }
        tvCourseTime.setText(AppUtil.intToStringTime(time, false));
    }

    @Override
    public void updateRelationship(KtvUserStatusUpdateInfo id) {
        if (id == null) return;

        // The tags are replaced for every update, including unknown options.
        tags = id.tags;

        // option: 0-特权, 1-取消特权, 2-禁言，3-取消禁言, 4-黑名单, 5-第一特权
        switch (id.option) {
            case 0: // 特权
                userRole = 3;
                showSecondPrivilegeDialog(id.info);

                break;
            case 1: // 取消特权
                userRole = 2;
                ToastUtils2.showShortToast(this, "您已恢复为普通观众");
                // Each seat view is hidden only if it is empty. A seat with someone on it stays
                // visible.
                if (!anchorInvited)
                    lytAnchorSeat2.setVisibility(View.GONE);
                if (!hasInviter)
                    chorusLayout2.setVisibility(View.GONE);
                break;
            case 2: // 禁言
                isBanned = true;
                ToastUtils2.showShortToast(this, "您已被禁言");
                break;
            case 3: // 取消禁言
                isBanned = false;
                ToastUtils2.showShortToast(this, "您已被取消禁言");
                break;
            case 4: // 加入黑名单
                ToastUtils2.showShortToast(this, "您已被加入黑名单，强制离开房间");
                // A user on the mic is disconnected first, before leaving the room.
                if (accompanyPlaying) {
                    ktvPresenter.disconnectMic(ServerHandler.getCurrentUserId(), true);
                }
                exitRoom();
                break;
            case 5: // 收到特权，第一特权
                showFirstPrivilegeDialog(id.info);
                userRole = 5;
                lytAnchorSeat2.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * This returns false for a null list or user, so missing data never counts as absent. Users
     * are matched by id only.
     */
    public final boolean isUserAbsentFromList(List<User> joins, User user) {
        if (joins == null || user == null) {
            return false;
        }
        for (int i = 0; i < joins.size(); i++) {
            if (joins.get(i).id == user.id) {
                return false;
            }
        }
        return true;
    }

    public final void updateSeat1(User user) {
        // With a null user the method returns early, so anchorMode and the seat state stay as they
        // were.
        if (user == null) {
            lytAnchorSeat2.setVisibility(isMicManager() ? View.VISIBLE : View.GONE);
            return;
        }
        // An id of 0 means the seat is empty.
        if (user.id != 0) {
            // Event 53812012 is sent only when the seat changes between empty and taken, not when
            // one occupant replaces another.
            if (anchorUser == null) {
                // 座位从空变为有人时上报
                Map<String, String> params = new HashMap<>();
                params.put("seatId", user.id + "");
                sendEvent(53812012, params);
            }
            this.anchorUser = user;
            anchorInvited = true;
            lytAnchorSeat2.setVisibility(View.VISIBLE);
            ImageLoader.loadImageSimple(this, user.icon_url, ivAnchorAvatar);
        } else {
            if (anchorUser != null) {
                // 座位从有人变为空时上报
                Map<String, String> params = new HashMap<>();
                params.put("seatId", "0");
                sendEvent(53812012, params);
            }
            anchorInvited = false;
            anchorUser = null;
            lytAnchorSeat2.setVisibility(isMicManager() ? View.VISIBLE : View.GONE);
            ivAnchorAvatar.setImageDrawable(getDrawable(R.mipmap.icon_default_empty));
        }

        // anchorMode becomes true only when the current user is the one on seat 1. An empty seat,
        // with id 0, makes it false.
        if (ServerHandler.getCurrentUserId() != null) {
            anchorMode = ServerHandler.getCurrentUserId().intValue() == user.id;
        }
    }

    /**
     * Returns true when the user is not logged in and the login screen has been opened, so callers
     * should stop.
     */
    public final boolean ensureLoggedIn() {
        if (!ServerHandler.isLoggedIn()) {
            RegisterAndLoginActivity.showActivity(this, true, false);
            return true;
        }
        return false;
    }

    public final void showChorusInvite(KtvSongListInfo.KtvSongItemInfo song) {
        // Mode 2 is passed when joining the song for a chorus invite.
        sendPlayingSong(song, 2);
        chorusEnded = false;
        chorusLayout.setVisibility(View.VISIBLE);
        songNameText.setText("《" + song.name + "》");
        bottomNameText.setText("正在招募合唱对象");
        actionText.setText("不等了，我要独唱");
        actionText.setBackgroundResource(R.mipmap.bg_chorus_solo);
        actionText.setTextColor(Color.WHITE);

        // 抢麦倒计时，每秒更新一次
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // An ended chorus stops the loop and restores the count to 30 for the next invite.
                if (KtvHomeActivity.accessChorusEnded(KtvHomeActivity.this)) {
                    // 合唱已结束，重置状态
                    KtvHomeActivity.accessSetChorusCountdown(KtvHomeActivity.this, 30);
                    return;
                }

                KtvHomeActivity.accessDecreaseChorusCountdown(KtvHomeActivity.this, 1);
                KtvHomeActivity.accessGrabMicCountdownText(KtvHomeActivity.this)
                        .setText("抢麦倒计时" + KtvHomeActivity.accessChorusCountdown(KtvHomeActivity.this) + "s");

                // When the count reaches 0, it is reset to 30 and the invite layout is hidden. If
                // the user is on a seat, music observation starts.
                if (KtvHomeActivity.accessChorusCountdown(KtvHomeActivity.this) == 0) {
                    // 倒计时结束，重置状态
                    KtvHomeActivity.accessSetChorusCountdown(KtvHomeActivity.this, 30);
                    if (KtvHomeActivity.accessIsOnSeat(KtvHomeActivity.this)) {
                        KtvHomeActivity.getKtvPresenter(KtvHomeActivity.this).musicObserver();
                    }
                    KtvHomeActivity.accessChorusInviteLayout(KtvHomeActivity.this).setVisibility(View.GONE);
                } else {
                    // 继续倒计时
                    KtvHomeActivity.getUiHandler(KtvHomeActivity.this).postDelayed(this, 1000L);
                }
            }
        }, 1000L);
    }

    public final void showExitDialog() {
        CommonDialog.showTwoButtons(this, "确定要退出歌房吗？", "取消", "确定", new CommonDialog.ActionListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                KtvHomeActivity.accessExitRoom(KtvHomeActivity.this);
            }
        });
    }

    public final void updateSeat2(User user) {
        // With a null user the method returns early and isAnchor is left unchanged. Unlike
        // updateSeat1, this seat sends no event on changes.
        if (user == null) {
            chorusLayout2.setVisibility(isMicManager() ? View.VISIBLE : View.GONE);
            return;
        }
        if (user.id != 0) {
            this.chorusPartner = user;
            hasInviter = true;
            chorusLayout2.setVisibility(View.VISIBLE);
            ImageLoader.loadImageSimple(this, user.icon_url, femaleAvatar);
        } else {
            hasInviter = false;
            chorusPartner = null;
            chorusLayout2.setVisibility(isMicManager() ? View.VISIBLE : View.GONE);
            femaleAvatar.setImageDrawable(getDrawable(R.mipmap.icon_default_empty));
        }

        if (ServerHandler.getCurrentUserId() != null) {
            // isAnchor is true only when the current user is on seat 2.
            isAnchor = ServerHandler.getCurrentUserId().intValue() == user.id;
        }

    }
    public View overlayView;
    public LinearLayout micLayout;


    public final String formatCount(int num) {
        if (num < 10000) {
            return "" + num;
        } else {
            int num1 = num / 100;
            return (num1 * 1f / 100) + "万";
        }
    }

    public final void setMicOn(boolean isSelected) {
        muteIcon.setSelected(isSelected);
        if (isSelected) {
            giftCountText.setVisibility(View.VISIBLE);
            commentPresenter.setBarrageVisible(true);
        } else {
            giftCountText.setVisibility(View.GONE);
            commentPresenter.setBarrageVisible(false);
        }
    }

    public final String formatLimitTime(int limitTime) {
        if (limitTime / 3600 >= 2000) {
            return "无限制";
        }
        return AppUtil.intToStringTime(limitTime, false);
    }

    public final void updateLimitTime() {
        if (chorusExpireTime == 0) return;

        int errorWillDistance = (int)((chorusExpireTime - System.currentTimeMillis() / 1000) - serverTimeOffset);
        LogUtil.debug("KtvHomeActivity", "updateLimitTime " + chorusExpireTime + "  " + System.currentTimeMillis() / 1000 + "    " + serverTimeOffset + "  " + errorWillDistance);
        if (errorWillDistance < 0) errorWillDistance = 0;
        countdownText.setText(formatLimitTime(errorWillDistance));
        if (!accompanyPlaying) {
            return;
        }

        if (errorWillDistance <= 0) {
            ToastUtils2.showShortToast(this, "时间到，自动下麦");
            EventBus.getDefault().post(new CloseSongActivityEvent(""));
            ktvPresenter.disconnectMic(ServerHandler.getCurrentUserId(), false);

            if (countdownTask3 != null) {
                countdownTask3.cancel();
                countdownTask3 = null;
                purgeTimer();

                chorusExpireTime = 0;
            }
        }
    }


    public void sendEvent(int type, Map<String, String> param) {
        if (param == null) {
            param = new HashMap<>();
        }
        param.put("roomId", roomId + "");
        StatUtil.onEvent(type, param);
    }

    @Override
    public void updateChorusInfo(KtvJoinRoomBean.Playing chorus) {
        currentSongId2 = chorus.song_id;
        songName = chorus.name;
        chorusRole = chorus.lyric_role;

        int chorusWillCountDownTime = (int)((chorus.chorus_expire - System.currentTimeMillis() / 1000));
        if (chorusWillCountDownTime > 0) {
            chorusEnded = false;
            chorusLayout.setVisibility(View.VISIBLE);
            songNameText.setText("《" + chorus.name + "》");
            bottomNameText.setText(chorus.chorus_user_name + "邀请你参与合唱");
            actionText.setClickable(true);
            actionText.setText("我要抢麦合唱");
            actionText.setBackgroundResource(R.drawable.shape_actionbtn_frame);
            actionText.setTextColor(Color.parseColor("#FF1BC299"));
            // the grab-mic countdown shows at most 30 seconds
            countdownSeconds = chorusWillCountDownTime > 30 ? 30 : chorusWillCountDownTime;
            uiHandler.postDelayed(new Runnable() {
                public void run() {
                    if (isCountdownStopped(KtvHomeActivity.this)) {
                        setCountdownSeconds(KtvHomeActivity.this, 30);
                        return;
                    }
                    decreaseCountdown(KtvHomeActivity.this, 1);
                    getCountdownText(KtvHomeActivity.this).setText("抢麦倒计时" + getCountdownSeconds(KtvHomeActivity.this) + "s");
                    if (getCountdownSeconds(KtvHomeActivity.this) == 0) {
                        setCountdownSeconds(KtvHomeActivity.this, 30);
                        getChorusLayout(KtvHomeActivity.this).setVisibility(View.GONE);
                    } else {
                        getUiHandler(KtvHomeActivity.this).postDelayed(this, 1000L);
                    }
                }
            }, 1000);
        } else {
            chorusEnded = true;
            chorusLayout.setVisibility(View.GONE);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IMConnectEvent event) {
        LogUtil.debug("KtvHomeActivity", "IMConnectEvent: IM reConnect");

        V2TIMManager.getGroupManager().getJoinedGroupList(new V2TIMValueCallback<List<V2TIMGroupInfo>>() {
            @Override
            public void onSuccess(List<V2TIMGroupInfo> v2TIMGroupInfos) {
                if (!isDestroyed() && !isFinishing() && !isInGroup(KtvHomeActivity.this, v2TIMGroupInfos)) {
                    // 不在群聊中
                    callJoinImRoom(KtvHomeActivity.this);
                    getKtvPresenter(KtvHomeActivity.this).refreshRoomInfo(getAccessToken(KtvHomeActivity.this));
                }
            }

            @Override
            public void onError(int i, String s) {
                LogUtil.debug("IMConnectEvent", "onError: " + i + " " + s);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TencentImSdkOffEvent event) {
        ToastUtils2.showToast("账号在其他设备登录，已强制退出页面");
        handleSeatRequest();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IMDisconnectEvent event) {
        ToastUtils2.showToast("IM 断开连接");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChooseLyricRoleEvent event) {
        if (event == null) {
            return;
        }
        ktvPresenter.requestChorus(event.songId, event.getMsg());
        actionText.setText("已申请");
        actionText.setClickable(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SpeechRecogEvent event) {
        if (event == null || ktvPresenter == null) {
            return;
        }
        ktvPresenter.handleSpeechRecog(accompanyPlaying, event.isBegin);
    }

    @Subscribe(priority = 100, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LeaveKtvEvent event) {
        if (accompanyPlaying) {
            ktvPresenter.disconnectMic(ServerHandler.getCurrentUserId(), false);
        }

        if (anchorMode) {
            if (anchorUser != null) {
                ktvPresenter.requestDropSpeech(anchorUser.id);
            }
        }

        if (isAnchor && inviterUser != null) {
            ktvPresenter.requestDropSpeech(inviterUser.id);
        }
        ktvPresenter.destroySharedTrtc();
        cleanupRoom();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ReverbModeEvent event) {
        if (!accompanyPlaying) {
            ToastUtils2.showShortToast(this, "只有在麦上的人可以设置混响~");
            return;
        }
        if (event == null) return;

        Log.e("KtvHomeActivity", "onMessageEvent: ReverbModeEvent " + event.reverbMode);
        reverbMode = event.reverbMode;
        ktvPresenter.setReverbType(reverbMode);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginEvent event) {
        LiveNavigationHelper.ensureLogin(this, loginListener);
    }

    public static boolean setRefreshPending(KtvHomeActivity activity, boolean value) {
        activity.refreshPending = value;
        return value;
    }

    public static int getRoomId(KtvHomeActivity activity) {
        return activity.roomId;
    }

    public static int getRoomIdOf(KtvHomeActivity activity) {
        return activity.roomId;
    }

    public static int accessRoomId(KtvHomeActivity activity) {
        return activity.roomId;
    }

    public static int getRoomIdInt(KtvHomeActivity activity) {
        return activity.roomId;
    }

    public static int getRoomIdValue(KtvHomeActivity activity) {
        return activity.roomId;
    }

    public static void retryQuitGroup(KtvHomeActivity activity) {
        activity.quitRoomGroup();
    }

    public static void leaveRoom(KtvHomeActivity activity) {
        activity.exitRoom();
    }

    public static void accessExitRoom(KtvHomeActivity activity) {
        activity.exitRoom();
    }

    public static boolean isCountdownStopped(KtvHomeActivity activity) {
        return !activity.isCountdownRunning;
    }

    public static int setCountdownOf(KtvHomeActivity activity, int value) {
        activity.countdownSeconds = value;
        return value;
    }

    public static int decreaseCountdownOf(KtvHomeActivity activity, int delta) {
        return activity.countdownSeconds -= delta;
    }

    public static int getCountdownOf(KtvHomeActivity activity) {
        return activity.countdownSeconds;
    }

    public static int setCountdownSeconds(KtvHomeActivity activity, int value) {
        activity.countdownSeconds = value;
        return value;
    }

    public static int decreaseCountdown(KtvHomeActivity activity, int delta) {
        return activity.countdownSeconds -= delta;
    }

    public static TextView getCountdownTextOf(KtvHomeActivity activity) {
        return activity.matchHintText;
    }

    public static boolean isAutoStartEnabled(KtvHomeActivity activity) {
        return activity.autoStartEnabled;
    }

    public static TextView getStartButtonOf(KtvHomeActivity activity) {
        return activity.matchTitleText;
    }

    public static Handler getUiHandlerOf(KtvHomeActivity activity) {
        return activity.uiHandler;
    }

    public static Handler getUiHandler(KtvHomeActivity activity) {
        return activity.uiHandler;
    }

    public static Handler accessHandler(KtvHomeActivity activity) {
        return activity.handler;
    }

    public static Handler getViewerHandler(KtvHomeActivity activity) {
        return activity.viewerHandler;
    }

    public static void onColorBarragePaid(KtvHomeActivity activity, ColorBarragePayResponse response) {
        activity.handleBarragePayResponse(response);
    }

    public static LiveLoginCallback getLoginCallbackOf(KtvHomeActivity activity) {
        return activity.loginListener;
    }

    public static Activity getActivityOf(KtvHomeActivity activity) {
        return activity.activity;
    }

    public static Activity getHostActivity(KtvHomeActivity activity) {
        return activity.activity;
    }

    public static Activity accessContext(KtvHomeActivity activity) {
        return activity.activity;
    }

    public static boolean setFirstPrivilegeShowing(KtvHomeActivity activity, boolean value) {
        activity.firstPrivilegeShowing = value;
        return value;
    }

    public static boolean setSecondPrivilegeShowing(KtvHomeActivity activity, boolean value) {
        activity.secondPrivilegeShowing = value;
        return value;
    }

    public static int setPartnerCountdown(KtvHomeActivity activity, int value) {
        activity.chorusRemainingSeconds = value;
        return value;
    }

    public static int decreasePartnerCountdown(KtvHomeActivity activity, int delta) {
        return activity.chorusRemainingSeconds -= delta;
    }

    public static int getPartnerCountdown(KtvHomeActivity activity) {
        return activity.chorusRemainingSeconds;
    }

    public static LinearLayout getChorusPartnerLayout(KtvHomeActivity activity) {
        return activity.partnerInfoLayout;
    }

    public static boolean setPartnerDialogShowing(KtvHomeActivity activity, boolean value) {
        activity.partnerDialogShowing = value;
        return value;
    }

    public static int getSelectedPartnerIndex(KtvHomeActivity activity) {
        return activity.localPos;
    }

    public static int setStartCountdown(KtvHomeActivity activity, int value) {
        activity.startCountdownSeconds = value;
        return value;
    }

    public static int decreaseStartCountdown(KtvHomeActivity activity, int delta) {
        return activity.startCountdownSeconds -= delta;
    }

    public static int getStartCountdown(KtvHomeActivity activity) {
        return activity.startCountdownSeconds;
    }

    public static ImageView getMicButton(KtvHomeActivity activity) {
        return activity.micIcon2;
    }

    public static TextView getMicButtonLabel(KtvHomeActivity activity) {
        return activity.micButtonText;
    }

    public static boolean setAccompanyPlaying(KtvHomeActivity activity, boolean value) {
        activity.accompanyPlaying = value;
        return value;
    }

    public static int setChorusState(KtvHomeActivity activity, int value) {
        activity.singState = value;
        return value;
    }

    public static boolean setStartDialogShowing(KtvHomeActivity activity, boolean value) {
        activity.isChorusStartedFlag = value;
        return value;
    }

    public static void accessStepDownAndStopSinging(KtvHomeActivity activity) {
        activity.stepDownAndStopSinging();
    }

    public static boolean accessSetInviteSeatDialogShown(KtvHomeActivity activity, boolean value) {
        activity.inviteSeatDialogShown = value;
        return value;
    }

    public static void accessShowInviteList(KtvHomeActivity activity, String isInviter) {
        activity.showSpeechInviteDialog(isInviter);
    }

    public static boolean accessIsInviterSeatTaken(KtvHomeActivity activity) {
        return activity.hasInviter;
    }

    public static boolean isInviterSeatTaken(KtvHomeActivity activity) {
        return activity.hasInviter;
    }

    public static boolean accessIsAnchorSeatTaken(KtvHomeActivity activity) {
        return activity.hasAnchor;
    }

    public static boolean isAnchorSeatTaken(KtvHomeActivity activity) {
        return activity.hasAnchor;
    }

    public static TextView accessMicOrderSwitchText(KtvHomeActivity activity) {
        return activity.closeMicText;
    }

    public static TextView accessMicOrderButton(KtvHomeActivity activity) {
        return activity.closeMicText;
    }

    public static MicInOrderAdapter accessMicInOrderAdapter(KtvHomeActivity activity) {
        return activity.micInOrderAdapter;
    }

    public static boolean accessIsLoadingMore(KtvHomeActivity activity) {
        return activity.isMicOrderLoading;
    }

    public static boolean accessSetLoadingMore(KtvHomeActivity activity, boolean value) {
        activity.isMicOrderLoading = value;
        return value;
    }

    public static int setSelectedMinutes(KtvHomeActivity activity, int value) {
        activity.roomMinutes = value;
        return value;
    }

    public static int getSelectedMinutes(KtvHomeActivity activity) {
        return activity.roomMinutes;
    }

    public static boolean isAutoFollowEnabled(KtvHomeActivity activity) {
        return activity.autoFollowEnabled;
    }

    public static boolean setAutoFollowEnabled(KtvHomeActivity activity, boolean value) {
        activity.autoFollowEnabled = value;
        return value;
    }

    public static boolean setCourseDialogShowing(KtvHomeActivity activity, boolean value) {
        activity.courseDialogShowing = value;
        return value;
    }

    public static boolean isLoadingCourses(KtvHomeActivity activity) {
        return activity.isCourseLoading;
    }

    public static boolean setLoadingCourses(KtvHomeActivity activity, boolean value) {
        activity.isCourseLoading = value;
        return value;
    }

    public static String getCurrentUserId(KtvHomeActivity activity) {
        return String.valueOf(ServerHandler.getCurrentUserId());
    }

    public static int getCurrentUserIdInt(KtvHomeActivity activity) {
        return ServerHandler.getCurrentUserId();
    }

    public static void onAlreadyGroupMember(KtvHomeActivity activity) {
        activity.updateGroupState(true);
    }

    public static int getJoinRetryCount(KtvHomeActivity activity) {
        return activity.joinRetryCount;
    }

    public static int getMaxJoinRetries(KtvHomeActivity activity) {
        return 3;
    }

    public static int setJoinRetryCount(KtvHomeActivity activity, int value) {
        activity.joinRetryCount = value;
        return value;
    }

    public static int increaseJoinRetryCount(KtvHomeActivity activity) {
        return ++activity.joinRetryCount;
    }

    public static boolean setInviteDialogShowing(KtvHomeActivity activity, boolean value) {
        activity.inviteDialogShowing = value;
        return value;
    }

    public static InviteSpeechSeatAdapter getInviteSeatAdapter(KtvHomeActivity activity) {
        return activity.inviteSeatAdapter;
    }

    public static boolean isLoadingMoreUsers(KtvHomeActivity activity) {
        return activity.viewerLoadingMore;
    }

    public static boolean setLoadingMoreUsers(KtvHomeActivity activity, boolean value) {
        activity.viewerLoadingMore = value;
        return value;
    }

    public static int resetCountdown(KtvHomeActivity activity, int value) {
        activity.countdownSeconds = value;
        return value;
    }

    public static int tickCountdown(KtvHomeActivity activity, int delta) {
        return activity.countdownSeconds -= delta;
    }

    public static int setSongChosenState(KtvHomeActivity activity, int value) {
        activity.singState = value;
        return value;
    }

    public static KtvSongListInfo.KtvSongItemInfo setSelectedSong(KtvHomeActivity activity, KtvSongListInfo.KtvSongItemInfo value) {
        activity.pendingSong = value;
        return value;
    }

    public static KTVModelViewAnimalActivities getWeekStarView(KtvHomeActivity activity) {
        return activity.aliveModuleView;
    }

    public static boolean setSongChoiceDialogShowing(KtvHomeActivity activity, boolean value) {
        activity.songChoiceDialogShowing = value;
        return value;
    }

    public static boolean isOnMic(KtvHomeActivity activity) {
        return activity.onStage;
    }

    public static TextView getFinishKtvText(KtvHomeActivity activity) {
        return activity.endSingText;
    }

    public static boolean setAutoScroll(KtvHomeActivity activity, boolean value) {
        activity.autoScrollBarrage = value;
        return value;
    }

    public static Handler getAutoScrollHandler(KtvHomeActivity activity) {
        return activity.handler;
    }

    public static Runnable getAutoScrollRunnable(KtvHomeActivity activity) {
        return activity.delayedTask;
    }

    public static Handler setAutoScrollHandler(KtvHomeActivity activity, Handler value) {
        activity.handler = value;
        return value;
    }

    public static int getAnchorId(KtvHomeActivity activity) {
        return activity.creatorId;
    }

    public static void showViewerList(KtvHomeActivity activity) {
        activity.showViewerDialog();
    }

    public static boolean isRoomOwner(KtvHomeActivity activity) {
        return activity.isRoomOwner;
    }

    public static boolean isOnSpeechSeat(KtvHomeActivity activity) {
        return activity.onStage;
    }

    public static boolean isRoomManager(KtvHomeActivity activity) {
        return activity.isRoomAdmin;
    }

    public static ImageView getHoldMicButton(KtvHomeActivity activity) {
        return activity.micIcon;
    }

    public static ImageView getHoldMicIcon(KtvHomeActivity activity) {
        return activity.micIcon22;
    }

    public static int getSeatIndex(KtvHomeActivity activity) {
        return activity.localPos;
    }

    public static String getLyricRole(KtvHomeActivity activity) {
        return activity.lyricRole;
    }

    public static KtvImHandler getTransCodeListener(KtvHomeActivity activity) {
        return activity.imHandler;
    }

    public static AlertDialog getManageDialog(KtvHomeActivity activity) {
        return activity.manageDialog;
    }

    public static boolean setViewerDialogShowing(KtvHomeActivity activity, boolean value) {
        activity.viewerDialogShowing = value;
        return value;
    }

    public static KtvBottomViewerAdapter getBottomViewerAdapter(KtvHomeActivity activity) {
        return activity.bottomViewerAdapter;
    }

    public static boolean isLoadingMore(KtvHomeActivity activity) {
        return activity.viewerLoadingMore;
    }

    public static boolean setLoadingMore(KtvHomeActivity activity, boolean value) {
        activity.viewerLoadingMore = value;
        return value;
    }

    public static AlertDialog getVoiceControllerDialog(KtvHomeActivity activity) {
        return activity.voiceControllerDialog;
    }

    public static void onMusicVolumeChanged(KtvHomeActivity activity, int i) {
        activity.applyVolume(i);
    }

    public static int setMusicVolume(KtvHomeActivity activity, int value) {
        activity.musicVolume = value;
        return value;
    }

    public static int setPitchProgress(KtvHomeActivity activity, int value) {
        activity.pitchProgress = value;
        return value;
    }

    public static int setMicVolume(KtvHomeActivity activity, int value) {
        activity.micVolume = value;
        return value;
    }

    public static int setEarMonitorVolume(KtvHomeActivity activity, int value) {
        activity.earMonitorVolume = value;
        return value;
    }

    public static boolean setEarMonitorOn(KtvHomeActivity activity, boolean value) {
        activity.earMonitorOn = value;
        return value;
    }

    public static void accessSyncCourseInfo(KtvHomeActivity activity, KtvCourseBean.CourseInfo info) {
        activity.sendCourseInfo(info);
    }

    public static boolean accessRequireLogin(KtvHomeActivity activity) {
        return activity.ensureLoggedIn();
    }

    public static void accessShowManageDialog(KtvHomeActivity activity, final User user) {
        activity.showUserManageDialog(user);
    }

    public static int accessUserRole(KtvHomeActivity activity) {
        return activity.userRole;
    }

    public static boolean accessSetUserCardShowing(KtvHomeActivity activity, boolean value) {
        activity.followButtonVisible = value;
        return value;
    }

    public static void accessOnLimitTimeTick(KtvHomeActivity activity) {
        activity.updateLimitTime();
    }

    public static boolean accessChorusEnded(KtvHomeActivity activity) {
        return activity.chorusEnded;
    }

    public static int accessSetChorusCountdown(KtvHomeActivity activity, int value) {
        activity.chorusCountdown = value;
        return value;
    }

    public static int accessDecreaseChorusCountdown(KtvHomeActivity activity, int delta) {
        return activity.chorusCountdown -= delta;
    }

    public static int accessChorusCountdown(KtvHomeActivity activity) {
        return activity.chorusCountdown;
    }

    public static TextView accessGrabMicCountdownText(KtvHomeActivity activity) {
        return activity.chorusCountdownText;
    }

    public static boolean accessIsOnSeat(KtvHomeActivity activity) {
        return activity.onStage;
    }

    public static LinearLayout accessChorusInviteLayout(KtvHomeActivity activity) {
        return activity.inviteLayout;
    }

    public static boolean isInGroup(KtvHomeActivity activity, List<V2TIMGroupInfo> list) {
        return activity.isRoomInGroupList(list);
    }

    public static String getAccessToken(KtvHomeActivity activity) {
        return activity.token;
    }

    public static void accessLoadMicOrderList(KtvHomeActivity activity, int start) {
        activity.ktvPresenter.fetchMicOrder(start);
    }

    public static void loadMoreViewers(KtvHomeActivity activity, int start) {
        activity.ktvPresenter.fetchViewerList(start, false);
    }

    public static void requestSchoolCourses(KtvHomeActivity activity, int start, String type) {
        activity.ktvPresenter.fetchSchoolCourses(type, start);
    }

    public static boolean setMusicPaused(KtvHomeActivity activity, boolean value) {
        activity.musicPaused = value;
        return value;
    }

    /**
     * 点歌: the song list page of this room.
     */
    public final void showSongSelect() {
        OrderSongActivity.showActivity(this, roomId);
    }

    public final void setCurrentSong(KtvSongListInfo.KtvSongItemInfo info) {
        currentSong = info;
    }

    public final void stopLoadingAnimation() {
        if (loadingAnimation != null) loadingAnimation.stop();
    }

    public final void refreshMicList() {
        ktvPresenter.fetchMicOrder(0);
    }

    public final void refreshRoomInfo() {
        ktvPresenter.refreshRoomInfo(token);
    }

    public final void refreshCourseList() {
        ktvPresenter.fetchSchoolCourses(autoFollowEnabled ? KtvHomePresenter.COURSE_FILTER_ON : KtvHomePresenter.COURSE_FILTER_OFF, 0);
    }

    public final void hideInputPanel() {
        KeyboardUtils.hideSoftInput(this);
        barrageContainer.setVisibility(View.GONE);
    }

    public static String setRoomBackground(KtvHomeActivity activity, String value) {
        activity.backgroundImage = value;
        return value;
    }

    /**
     * Whether this screen is in the room's IM group (set when the group is left).
     */
    public final void updateGroupState(boolean joined) {
        roomJoined = joined;
    }

    public final void updateEndCountdown(int seconds) {
        endCountdownSeconds = seconds;
    }

    public final void updateStartCountdown(int seconds) {
        startCountdownSeconds = seconds;
    }

    public final void hideMoreMenu() {
        isShowMoreMenu = false;
    }

    public final void updateMicWaitCount(int count) {
        micWaitCount = count;
    }

    /**
     * The room's member count, as the viewer list's refresh shows it.
     */
    public final void updateViewerCount(int count) {
        memberCountText.setText("" + count);
    }

    /**
     * A server error that reached the room: its message is shown.
     */
    public final void handleServerError(int code, String message) {
        LogUtil.d("KtvHomeActivity", "handleServerError: " + code + " " + message);
        if (ValidationUtils.isStringNotEmpty(message)) {
            ToastUtils2.showShortToast(this, message);
        }
    }

    /**
     * The room's notice (公告) text.
     */
    public final void showNotice(String message) {
        roomAnnouncement = message;
        noticeText.setText(message);
    }

    /**
     * Seat state after the user's own speech-seat request was dropped: this screen no longer
     * holds the anchor or the inviter seat, as onSpeechRemoved leaves it.
     */
    public final void clearSeatState() {
        anchorMode = false;
        inviterMode = false;
    }

    /**
     * After the user's song was stopped on stepping down: nothing plays and no song is being sung.
     */
    public final void resetSingingState() {
        accompanyPlaying = false;
        singState = 0;
    }

    /**
     * No one is on the mic any more: the chorus partner shown by showPartner is gone.
     */
    public final void resetSpeechState() {
        partnerUser = null;
        partnerId = null;
        partnerOnMic = false;
    }

    /**
     * Leaving the room for good (another room was entered): the server is told, the IM group is
     * left and the screen closes, as exitRoom does for the room's owner.
     */
    public final void cleanupRoom() {
        ktvPresenter.leaveRoom();
        quitRoomGroup();
        updateGroupState(false);
        finish();
    }

    /**
     * The room's first-resume setup: the keyboard watcher that places the barrage input above the
     * soft keyboard (keyboardListener).
     */
    public static void initKtvState(KtvHomeActivity activity) {
        activity.countdownTimer = new KeyboardPopupWindow(activity, activity.keyboardListener);
    }

    /**
     * Asks for the mic from the song dialog: with the camera on (1) the local camera view is the
     * one published, otherwise audio only with the remote view; isResume as the presenter takes it.
     */
    public static void submitSeatRequest(KtvHomeActivity activity, boolean isResume, int camera) {
        if (camera == 1) {
            activity.ktvPresenter.requestCamera(isResume);
        } else {
            activity.ktvPresenter.requestMicWithPermission(isResume);
        }
    }
    /**
     * The chorus switch of the song on stage: the lyrics show the chorus parts or not, and the
     * sing state is the one given (1 singing, as the chorus confirm sets it).
     */
    public final void updateChorusState(boolean chorus, int state) {
        lyricView.setChorus(chorus);
        singState = state;
    }

    /**
     * Shows the chorus panel of the song on stage (the panel showChorusInvite opens).
     */
    public final void showChorusDialog() {
        chorusLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The room's song list is its mic order (each queued singer with the song chosen); it is
     * fetched again from the first page.
     */
    public final void refreshSongList() {
        ktvPresenter.fetchMicOrder(0);
    }

    /**
     * Nothing is sung on the stage any more: the lyrics stop and the singing state is cleared.
     */
    public final void resetStage() {
        lyricComplete();
        resetSingingState();
    }

    /**
     * Whether the signed-in user is the singer on the stage (singerId as the room info gives it).
     */
    public final boolean canSing() {
        return singerId != null && singerId.equals("" + ServerHandler.getCurrentUserId());
    }

    /**
     * The barrage switch (the view clicked) shows canSendBarrage as its selected state.
     */
    public final void updateBarrageSwitch() {
        findViewById(2131369289).setSelected(canSendBarrage);
    }

    /**
     * The singer's seat from currentUser as the viewer list gives it: the singer's avatar and
     * diamonds, or no seat when no one sings (as the room info draws it).
     */
    public final void updateSeatViews() {
        if (currentUser != null) {
            singerLayout.setVisibility(View.VISIBLE);
            ImageLoader.loadImageSimple(this, currentUser.icon_url, singerAvatarView);
            singerDiamondText.setText(formatCount(currentUser.diamonds));
        } else {
            singerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws seats 1 and 2 from the anchor and inviter the room info has just set.
     */
    public final void refreshSeats() {
        updateSeat1(anchorUser);
        updateSeat2(inviterUser);
    }

    /**
     * The mic button from appointed: "下麦" while the user is queued or on the mic, else "排麦".
     */
    public final void refreshBottomBar() {
        if (appointed) {
            micIcon2.setBackgroundResource(2131232869);
            micButtonText.setText("下麦");
        } else {
            micIcon2.setBackgroundResource(2131232861);
            micButtonText.setText("排麦");
        }
    }

    /**
     * The top bar from the room info: the room owner's avatar and name.
     */
    public final void refreshTopBar() {
        if (creatorUser == null) {
            return;
        }
        ImageLoader.loadImageSimple(this, creatorUser.icon_url, hostAvatar);
        hostNameText.setText(creatorUser.name);
    }

    /**
     * A partner was picked from the chorus partner list (the list has sent the choice): the song
     * goes on as a chorus with the given sing state, and waits for the partner to be on the mic,
     * when showPartner starts it.
     */
    public static void assignChorusPartner(KtvHomeActivity activity, int position, int state) {
        activity.localPos = position;
        activity.updateChorusState(true, state);
        activity.chorusPending = true;
    }

    /**
     * The partner list is done with: its panel is hidden.
     */
    public static void refreshPartnerList(KtvHomeActivity activity) {
        getChorusPartnerLayout(activity).setVisibility(View.GONE);
    }

    /**
     * The owner's "clear background" row: the singers' connect backgrounds stop and are hidden.
     */
    public static void toggleClearScreen(KtvHomeActivity activity) {
        activity.bannerFramelayout.setVisibility(View.GONE);
        activity.bannerFramelayout2.setVisibility(View.GONE);
    }

    /**
     * The object a follow from the user card is made in: this room.
     */
    public static int accessFollowListener(KtvHomeActivity activity) {
        return activity.roomId;
    }
}
