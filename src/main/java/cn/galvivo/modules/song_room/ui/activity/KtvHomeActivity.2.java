package cn.galvivo.modules.song_room.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.im.view.CircleImageView;
import cn.galvivo.modules.live_trtc.bean.ChatEntity;
import cn.galvivo.modules.live_trtc.bean.IMGiftMsg;
import cn.galvivo.modules.live_trtc.bean.LiveColorBarrage;
import cn.galvivo.modules.live_trtc.ui.activity.LiveTrtcActivity;
import cn.galvivo.modules.live_trtc.ui.adapter.LiveBarragesAdapter;
import cn.galvivo.modules.live_trtc.ui.views.HeartLayout;
import cn.galvivo.modules.song_room.adapter.KtvBottomViewerAdapter;
import cn.galvivo.modules.song_room.adapter.KtvSchoolCourseAdapter;
import cn.galvivo.modules.song_room.model.bean.KtvCourseBean;
import cn.galvivo.modules.song_room.model.bean.KtvSingEndBean;
import cn.galvivo.modules.song_room.model.bean.KtvSongListInfo;
import cn.galvivo.modules.song_room.model.bean.KtvViewerListInfo;
import cn.galvivo.modules.song_room.model.bean.User;
import cn.galvivo.modules.song_room.ui.view.BannerFramelayout;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.ValidationUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import compat.CutoutCompat;
import live.gift.LandscapeBarragePresenter;
import live.gift.LiveGiftDisplayController;
import live.gift.SvgaQueuePresenter;
import app.util2.ImageLoader;
import live.ktv.listener.FollowListener;
import live.ktv.listener.KtvSpeechListener;
import app.ktv.KtvHomePresenter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class KtvHomeActivity extends BaseActivity implements View.OnClickListener, FollowListener, KtvSpeechListener {
    public int roomId;
    public TextView anchorNameText;
    public HeartLayout heartLayout;
    public TextView anchorInfoText;
    public View maskView;
    public CircleImageView anchorAvatar;
    public Handler handler;
    public boolean micRequested;
    public TextView countdownText;
    public ImageView giftButton;
    public TextView orderSongText;
    public boolean singing;
    public TextView chorusCountdownText;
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
    public DisplayCutout displayCutout;
    public String songName;
    public LiveGiftDisplayController giftController;
    public String userGender;
    public LandscapeBarragePresenter barragePresenter;
    public KtvSongListInfo.KtvSongItemInfo pendingSong;
    public FrameLayout videoContainer;
    public TXCloudVideoView localVideoView;
    public boolean coursePlaying;
    public FrameLayout giftContainer;
    public TXCloudVideoView remoteVideoView;
    public boolean courseShown;
    public LinearLayout partnerInfoLayout;
    public FrameLayout leftSingerFrame;
    public LinearLayout barrageColorLayout;
    public FrameLayout rightSingerFrame;
    public LiveBarragesAdapter barrageAdapter;
    public MyLinearLayoutManager barrageLayoutManager;
    public RecyclerView seatRecyclerView;
    public RecyclerView barrageRecyclerView;
    public BannerFramelayout leftBanner;
    public BannerFramelayout rightBanner;
    public KtvBottomViewerAdapter viewerAdapter;
    public AnimationDrawable loadingAnimation;
    public boolean onStage;
    public KtvSchoolCourseAdapter courseAdapter;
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
    public String hideIcon;
    public String hideLocation;
    public FrameLayout coursePanel;
    public List<LiveColorBarrage> colorBarrages;
    public TextView courseTitleText;
    public TextView partnerDiamondsText;
    public Timer timer;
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
    public TimerTask countdownTask;
    public boolean countdownRunning;
    public TextView onlineCountText;
    public long enterTime;
    public LinearLayout inputLayout;
    public LinearLayout bottomBarLayout;
    public KtvHomePresenter presenter;
    public TextView songTitleText;
    public View inputMask;
    public ImageView landscapeBarrageToggle;
    public ImageView closeButton;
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
    public int screenHeight;
    public final int viewerPageSize;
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
        return activity.currentActivity;
    }

    public static void callOnSongSelected(KtvHomeActivity activity, KtvSongListInfo.KtvSongItemInfo info, int position) {
        activity.onSongSelected(info, position);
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
        presenter.handleMicAction(0);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public static boolean setAutoScrollBarrage(KtvHomeActivity activity, boolean value) {
        activity.autoScrollBarrage = value;
        return value;
    }

    public static Activity getOwnerActivity(KtvHomeActivity activity) {
        return activity.currentActivity;
    }

    public static KtvSchoolCourseAdapter getCourseAdapter(KtvHomeActivity activity) {
        return activity.courseAdapter;
    }

    @SensorsDataInstrumented
    private void onSingDialogConfirm(AlertDialog dialog, KtvSongListInfo.KtvSongItemInfo info, ImageView view, View clickedView) {
        AppUtil.safeDismiss(dialog);
        singState = 0;
        presenter.setSongPaused(false);
        setCurrentSong(info);
        if (currentSongId == null) {
            presenter.addSong(info);
        }
        presenter.startSing(0, view.isSelected() ? 1 : 0, 0, null);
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
        presenter.followKtvRoom(ServerHandler.getCurrentUserId(), false);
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
        presenter.evaluateSong(bean.song_id, 1, view.isSelected() ? 1 : 0);
        SensorsDataAutoTrackHelper.trackViewOnClick(clickedView);
    }

    public static boolean callIsInRoomGroup(KtvHomeActivity activity, List list) {
        return activity.isInRoomGroup(list);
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
        presenter.evaluateSong(bean.song_id, 0, view.isSelected() ? 1 : 0);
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
            companion.closeLive();
        }
        Map map = new HashMap<>();
        map.put("login", ServerHandler.isLogin() ? "1" : "0");
        map.put("source", context.getClass().getName());
        map.put("roomId", "" + roomId);
        StatUtil.onEvent(53812001, map);
        Intent intent = new Intent(context, KtvHomeActivity.class);
        intent.putExtra("room_id", roomId);
        intent.putExtra("TOKEN", token);
        // Flag 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, which Android needs when starting an
        // activity from a context that is not an Activity.
        if (!(context instanceof Activity)) {
            intent.setFlags(268435456);
        }
        context.startActivity(intent);
    }

    public static void callRefreshMicList(KtvHomeActivity activity) {
        activity.refreshMicList();
    }

    public static TextView getCountdownText(KtvHomeActivity activity) {
        return activity.countdownText;
    }

    public static void callPlayCourse(KtvHomeActivity activity, KtvCourseBean.CourseInfo info) {
        activity.playCourse(info);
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

    public static TextView getChorusCountdownText(KtvHomeActivity activity) {
        return activity.chorusCountdownText;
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
     * Orientation 0 is landscape and 1 is portrait, so portrait is requested only when the screen
     * is landscape. The fullscreen button is hidden in either case.
     */
    public final void restorePortrait() {
        if (getRequestedOrientation() == 0) {
            setRequestedOrientation(1);
        }
        fullscreenButton.setVisibility(8);
    }

    /**
     * Order matters: close the room on the server, leave the IM group, clear the local group
     * state, then finish the screen.
     */
    public final void exitRoom() {
        presenter.closeKtvRoom();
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
            CutoutCompat.setCutoutMode(attributes, 1);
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
        bottomBarLayout.setVisibility(8);
        fullscreenButton.setVisibility(8);
        giftButton.setVisibility(8);
        seatRecyclerView.setVisibility(8);
        moreButton.setVisibility(8);
        landscapeBackButton.setVisibility(0);
        landscapeBarrageToggle.setVisibility(0);
        // The toggle is selected first, so the next call always shows barrages when entering
        // landscape.
        landscapeBarrageToggle.setSelected(true);
        landscapeGiftButton.setVisibility(0);
        landscapeInputText.setVisibility(0);
        topBarView.setVisibility(8);
        roomIdText.setVisibility(8);
        setBarrageVisible(landscapeBarrageToggle.isSelected());
        barragePresenter.setWidth(landscapeVideoWidth);
        endSingText.setVisibility(8);
        orderSongText.setVisibility(8);
        shareButton.setVisibility(8);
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
                    giftController.showGiftEffect(msg);
                }
                SvgaQueuePresenter svga = svgaPresenter;
                if (svga != null) {
                    svga.addSvga(msg.svga_url);
                }
            }
            giftController.addGiftMessage(msg);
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
            CutoutCompat.setCutoutMode(attributes, 2);
            getWindow().setAttributes(attributes);
        }
        ((FrameLayout.LayoutParams) giftLayout.getLayoutParams()).setMargins(0, AppUtil.dp2px(240.0F), 0, 0);
        ((FrameLayout.LayoutParams) enterEffectLayout.getLayoutParams()).setMargins(0, AppUtil.dp2px(300.0F), 0, 0);
        bottomBarLayout.setVisibility(0);
        giftButton.setVisibility(0);
        seatRecyclerView.setVisibility(0);
        moreButton.setVisibility(0);
        landscapeBackButton.setVisibility(8);
        landscapeBarrageToggle.setVisibility(8);
        landscapeGiftButton.setVisibility(8);
        landscapeInputText.setVisibility(8);
        topBarView.setVisibility(0);
        roomIdText.setVisibility(0);
        shareButton.setVisibility(0);
        barragePresenter.setFullScreen(false);
        barragePresenter.setWidth(portraitVideoWidth);
        // Stage buttons come back only for a user on stage. State 2 shows the end-sing button, and
        // states 0 or 1 show the order-song button.
        if (onStage) {
            int state = singState;
            if (state == 2) {
                endSingText.setVisibility(0);
            } else if (state == 0 || state == 1) {
                orderSongText.setVisibility(0);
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
        if (viewerPanelShown) {
            viewerCountText.setText("\u5728\u7ebf\u89c2\u4f17 " + info.member_count);
            if (page == 0) {
                if (viewerAdapter.getItemCount() == 0) {
                    viewerAdapter.setUsers(info.users);
                }
            } else {
                viewerAdapter.addUsers(info.users);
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
        rightBanner.setVisibility(0);
        rightBanner.getLayoutParams().width = AppUtil.getScreenWidth(this) / 2;
        localVideoView.getLayoutParams().width = AppUtil.getScreenWidth(this) / 2;
        remoteVideoView.setVisibility(0);
        remoteVideoView.getLayoutParams().width = AppUtil.getScreenWidth(this) / 2;
        partnerUser = partner;
        partner.isOnMic = true;
        if ("0".equals(partnerId = "" + partner.id)) {
            partnerBadge.setVisibility(8);
            partnerInfoLayout.setVisibility(8);
        } else {
            partnerOnMic = true;
            presenter.loadPartnerInfo(partnerId);
            inviteLayout.setVisibility(8);
            partnerBadge.setVisibility(0);
            partnerInfoLayout.setVisibility(0);
            partnerDiamondsText.setText(formatDiamonds(partner.diamonds));
            ImageLoader.loadAvatar(this, partner.icon_url, partnerAvatar);
            // Gender decides the sides: "F" puts this user on the left and the partner on the
            // right, "M" swaps them. Any other value leaves the frames and avatars unchanged.
            if ("F".equals(userGender)) {
                leftSingerFrame.setBackgroundResource(2131232866);
                rightSingerFrame.setBackgroundResource(2131232865);
                loadLeftSingerAvatar(user.icon_url);
                loadRightSingerAvatar(partner.icon_url);
            } else if ("M".equals(userGender)) {
                leftSingerFrame.setBackgroundResource(2131232865);
                rightSingerFrame.setBackgroundResource(2131232866);
                loadLeftSingerAvatar(partner.icon_url);
                loadRightSingerAvatar(user.icon_url);
            }
            // A chorus that was requested before the partner joined starts only now, once the
            // partner is known to be on the mic.
            if (chorusPending) {
                presenter.startChorus();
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
        if (ValidationUtils.isListNotEmpty(list)) {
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
        presenter.requestPairInfo(selfUserId, partnerId);
    }
}
