package cn.galvivo.modules.song_room.ui.activity;

import android.app.AlertDialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.im.view.CircleImageView;
import cn.galvivo.modules.live_trtc.bean.LiveNotify;
import cn.galvivo.modules.live_trtc.model_view.LiveFlyManager;
import cn.galvivo.modules.live_trtc.ui.adapter.LiveBarragesAdapter;
import cn.galvivo.modules.live_trtc.ui.views.HeartLayout;
import cn.galvivo.modules.live_trtc.ui.views.LiveNotifyView;
import cn.galvivo.modules.song_room.adapter.InviteSpeechSeatAdapter;
import cn.galvivo.modules.song_room.adapter.KtvViewerAdapter;
import cn.galvivo.modules.song_room.adapter.MicInOrderAdapter;
import cn.galvivo.modules.song_room.model.bean.KtvSingEndBean;
import cn.galvivo.modules.song_room.model.bean.User;
import cn.galvivo.modules.song_room.ui.view.BannerFramelayout;
import cn.galvivo.modules.song_room.ui.view.KTVModelViewAnimalActivities;
import cn.galvivo.modules.song_room.ui.view.KrcView;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.v4.ScrollSpeedLinearLayoutManger;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ToastUtils2;

import com.tencent.rtmp.ui.TXCloudVideoView;

import live.ktv.listener.FollowListener;
import live.ktv.listener.KtvSpeechListener;
import listener.LyricListener;
import live.ktv.listener.SeatListener;

import app.ktv.KtvHomePresenter;

import live.gift.ColorBarragePresenter;
import live.gift.LandscapeBarragePresenter;
import live.gift.LiveGiftDisplayController;
import live.gift.SvgaQueuePresenter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Full-screen KTV room screen. Owns the view references, wires clicks to itself or to
 * ktvPresenter, and hosts the gift, barrage and effect overlays inside dialogContainer. Most state
 * reads go through static accessors that take the activity instance.
 */
public class KtvHomeActivity extends BaseActivity implements View.OnClickListener, FollowListener, KtvSpeechListener {
    public int roomId;
    public TextView songNameText;
    public HeartLayout heartLayout;
    public CircleImageView hostAvatar;
    public TextView bottomNameText;
    public View courseInfoPanel;
    public CircleImageView avatarView;
    public TextView bottomStatusText;
    public ImageView cameraIcon;
    public TextView hostNameText;
    public TextView leftStatusText;
    public TextView actionText;
    public ImageView micIcon;
    public boolean isAnchor;
    public TextView chorusNameView;
    public LinearLayout chorusLayout;
    public ImageView micIcon22;
    public MicInOrderAdapter micInOrderAdapter;
    // 嘉宾候麦列表
    public InviteSpeechSeatAdapter inviteSeatAdapter;
    // 主播麦位候麦列表
    public InviteSpeechSeatAdapter inviteSeatAdapter2;
    public KtvViewerAdapter viewerAdapter;
    public ImageView backIcon;
    public FrameLayout dialogContainer;
    public SvgaQueuePresenter bottomMenuHelper;
    public LiveFlyManager giftBoxPresenter;
    public ImageView micIcon2;
    public LiveGiftDisplayController giftHelper;
    public TextView micText;
    public ColorBarragePresenter barrageManager;
    public LandscapeBarragePresenter commentPresenter;
    public RelativeLayout videoContainer;
    public FrameLayout chorusFrame1;
    public TXCloudVideoView localVideoView;
    public FrameLayout frameB;
    public TXCloudVideoView remoteVideoView;
    public FrameLayout chorusFrame2;
    public LinearLayout bottomRightLayout;
    public TextView genderLabel;
    public FrameLayout frameA;
    public LinearLayout anchorInfoLayout;
    public KTVModelViewAnimalActivities animalActivitiesView;
    public LinearLayout anchorSeatLayout2;
    public FrameLayout frameE;
    public CircleImageView anchorAvatarView;
    public LinearLayout chorusLayout2;
    public FrameLayout bannerContainer;
    public CircleImageView femaleAvatar;
    public LiveBarragesAdapter barrageAdapter;
    public ImageView iconA;
    public TextView guestNameText;
    public MyLinearLayoutManager barrageLayoutManager;
    public ImageView closeBtn;
    public RecyclerView seatRecycler;
    public ImageView iconC;
    public RecyclerView barrageRecyclerView;
    public LinearLayout barrageContainer;
    public ImageView iconD;
    public BannerFramelayout topBanner;
    public EditText commentInput;
    public BannerFramelayout bottomBanner;
    public ImageView closeView;
    public ImageView anchorCoverImage;
    public ImageView iconG;
    public AnimationDrawable loadingAnimation;
    public String bottomBannerSessionId;
    public TextView courseStatusText;
    public ImageView courseImage;
    public CircleImageView avatarView2;
    public FrameLayout frameG;
    public KrcView lyricView;
    public FrameLayout frameH;
    public ImageView iconH;
    public TextView pauseButton;
    public TextView micStatusText;
    public FrameLayout courseBlackBg;
    public TextView micButtonText;
    public ImageView effectIcon;
    public TextView barrageOneText;
    public int screenWidth;
    public TextView countdownText;
    public TextView barrageTwoText;
    public TextView courseTimeText;
    public TextView barrageThreeText;
    // 麦序列表
    public List<User> userList;
    public LinearLayout bottomBarLayout;
    public View countdownView;
    public LinearLayout bottomBar;
    public LinearLayout anchorSeatLayout;
    public LinearLayout chorusToggleLayout;
    public TextView courseTitleText;
    public LinearLayout chorusSettingsLayout;
    public LinearLayout bottomPanel;
    public KtvHomePresenter ktvPresenter;
    public TextView homeFollowText;
    public View chorusDivider;
    public ImageView muteIcon;
    public ImageView moreMenuAnchor;
    public TextView artistText;
    public LinearLayout chatLayout;
    public TextView guardView;
    public ImageView chorusIcon;
    public boolean isHost2;
    public TextView giftCountText;
    public boolean isHost;
    public boolean anchorMode;
    public final int maxSeatCount;
    public boolean isAuthor;

    /**
     * Builds and shows the "more" popup anchored to moreMenuAnchor. Hosts get the clear-screen and
     * end-room rows plus their dividers, which is why their popup is taller and is offset further
     * up.
     */
    public final void showMoreMenu() {
        View view = getLayoutInflater().inflate(2131559982, null);
        TextView clearBg = (TextView) view.findViewById(2131367363);
        View line1 = view.findViewById(com.kwad.sdk.R.id.line1);
        view.findViewById(2131365592);
        View line3 = view.findViewById(com.kwad.sdk.R.id.line3);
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
        TextView beauty = (TextView) view.findViewById(2131362226);
        beauty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // When on the mic, the camera is flagged as pending before the beauty screen
                // opens, so the presenter can restore the camera after the user returns.
                if (isOnMic(KtvHomeActivity.this)) {
                    KtvHomeActivity.getPresenter(KtvHomeActivity.this).markCameraPending();
                }
                KtvBeautyPortraitActivity.showActivity(KtvHomeActivity.this);
            }
        });
        TextView tvSettings = (TextView) view.findViewById(2131362367);
        tvSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                KtvCoverListActivity.showActivity(KtvHomeActivity.this, getRoomId(KtvHomeActivity.this));
            }
        });
        guardView = (TextView) view.findViewById(2131362894);
        // Ending the room does not dismiss the popup. The finish text is made unclickable right
        // away so repeated taps cannot send a second end request.
        guardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KtvHomeActivity.getPresenter(KtvHomeActivity.this).endKtvRoom();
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
        dialogContainer = (FrameLayout) findViewById(com.meishu.sdk.R.id.root_view);

        RelativeLayout playerContainer = (RelativeLayout) findViewById(2131367307);
        playerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KtvHomeActivity.onScreenTapped(KtvHomeActivity.this);
            }
        });
        // The player area is made square by giving it the screen width as its height. screenWidth
        // has to be set before initView runs.
        playerContainer.getLayoutParams().height = screenWidth;
        backIcon = (ImageView) findViewById(2131363755);
        backIcon.setOnClickListener(this);
        leftStatusText = (TextView) findViewById(2131369907);
        chorusNameView = (TextView) findViewById(2131369240);
        frameH = (FrameLayout) findViewById(2131363242);
        pauseButton = (TextView) findViewById(2131369929);
        courseStatusText = (TextView) findViewById(2131369962);
        courseBlackBg = (FrameLayout) findViewById(2131363196);
        findViewById(2131365755).setOnClickListener(this);
        findViewById(2131365908).setOnClickListener(this);
        findViewById(2131363638).setOnClickListener(this);
        findViewById(2131363726).setOnClickListener(this);
        micIcon = (ImageView) findViewById(2131363628);
        micIcon.setOnClickListener(this);
        cameraIcon = (ImageView) findViewById(2131363701);
        cameraIcon.setOnClickListener(this);
        anchorSeatLayout2 = (LinearLayout) findViewById(2131365870);
        anchorSeatLayout2.setOnClickListener(this);
        chorusLayout2 = (LinearLayout) findViewById(2131365869);
        chorusLayout2.setOnClickListener(this);
        homeFollowText = (TextView) findViewById(2131369493);
        artistText = (TextView) findViewById(2131369894);
        genderLabel = (TextView) findViewById(2131369780);
        topBanner = (BannerFramelayout) findViewById(2131363600);
        courseInfoPanel = findViewById(2131370755);
        courseInfoPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KtvHomeActivity.onScreenTapped(KtvHomeActivity.this);
            }
        });
        micIcon22 = (ImageView) findViewById(2131363596);
        micIcon22.setOnClickListener(this);
        bottomBanner = (BannerFramelayout) findViewById(2131363601);

        closeView = (ImageView) findViewById(2131363685);
        barrageContainer = (LinearLayout) findViewById(2131367930);
        findViewById(2131370261).setOnClickListener(this);
        commentInput = (EditText) findViewById(2131362971);
        findViewById(2131367929).setOnClickListener(this);
        chatLayout = (LinearLayout) findViewById(2131365750);
        micButtonText = (TextView) findViewById(2131369285);
        micButtonText.setOnClickListener(this);
        barrageOneText = (TextView) findViewById(2131369286);
        barrageOneText.setOnClickListener(this);
        barrageTwoText = (TextView) findViewById(2131369287);
        barrageTwoText.setOnClickListener(this);
        barrageThreeText = (TextView) findViewById(2131369289);
        barrageThreeText.setOnClickListener(this);
        chorusSettingsLayout = (LinearLayout) findViewById(2131365749);
        chorusDivider = findViewById(2131370794);
        chorusLayout = (LinearLayout) findViewById(2131365738);
        songNameText = (TextView) findViewById(2131370180);
        bottomNameText = (TextView) findViewById(2131369383);
        bottomStatusText = (TextView) findViewById(2131370274);
        actionText = (TextView) findViewById(com.meishu.sdk.R.id.tv_action);
        effectIcon = (ImageView) findViewById(2131363636);
        effectIcon.setOnClickListener(this);
        muteIcon = (ImageView) findViewById(2131363599);
        muteIcon.setOnClickListener(this);
        chorusIcon = (ImageView) findViewById(2131363639);
        chorusIcon.setOnClickListener(this);
        giftCountText = (TextView) findViewById(2131369194);
        giftCountText.setOnClickListener(this);
        LinearLayout firstGroup = (LinearLayout) findViewById(2131365746);
        LinearLayout secondGroup = (LinearLayout) findViewById(2131365747);
        LinearLayout thirdGroup = (LinearLayout) findViewById(2131365748);
        bottomBarLayout = (LinearLayout) findViewById(2131365821);
        bottomBar = (LinearLayout) findViewById(2131365822);
        chorusToggleLayout = (LinearLayout) findViewById(2131365990);
        bottomPanel = (LinearLayout) findViewById(2131365911);
        heartLayout = (HeartLayout) findViewById(2131363459);
        heartLayout.setInitX(AppUtil.dp2px(70));
        heartLayout.setInitY(AppUtil.dp2px(50));
        barrageRecyclerView = (RecyclerView) findViewById(2131367440);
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
            public void onUserClick(String targetId) {
                Map<String, String> param = new HashMap<String, String>();
                param.put("targetId", targetId);
                KtvHomeActivity.this.sendEvent(53812016, param);
                KtvHomeActivity.getPresenter(KtvHomeActivity.this).showUserCard(targetId, getAnchorId(KtvHomeActivity.this) + "");
            }

            @Override
            public void onBarrageTouched() {
                setAutoScroll(KtvHomeActivity.this, false);
                if (getAutoScrollHandler(KtvHomeActivity.this) != null) {
                    getAutoScrollHandler(KtvHomeActivity.this).removeCallbacks(getAutoScrollRunnable(KtvHomeActivity.this));
                }
            }

            @Override
            public void onAction(String action, Map map) {
                Map<String, String> param = new HashMap<String, String>();
                switch (action) {
                    case "follow":
                        param.put("type", "2");
                        KtvHomeActivity.this.sendEvent(53812018, param);
                        // "follow" goes through the same path as tapping a name, using the anchor
                        // id, so the user card opens and the follow happens from there.
                        onUserClick(getAnchorId(KtvHomeActivity.this) + "");
                        break;
                    case "share":
                        param.put("type", "1");
                        KtvHomeActivity.this.sendEvent(53812018, param);
                        KtvHomeActivity.shareRoom(KtvHomeActivity.this);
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
        seatRecycler = (RecyclerView) findViewById(2131367516);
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
        localVideoView = (TXCloudVideoView) findViewById(2131370457);
        remoteVideoView = (TXCloudVideoView) findViewById(2131370458);

        videoContainer = (RelativeLayout) findViewById(2131367282);
        hostAvatar = (CircleImageView) findViewById(2131362567);
        avatarView = (CircleImageView) findViewById(2131363675);
        hostNameText = (TextView) findViewById(2131370404);
        anchorSeatLayout = (LinearLayout) findViewById(2131365925);
        courseTitleText = (TextView) findViewById(2131370427);
        moreMenuAnchor = (ImageView) findViewById(2131363722);
        micIcon2 = (ImageView) findViewById(2131363615);
        micText = (TextView) findViewById(2131369300);
        bottomRightLayout = (LinearLayout) findViewById(2131366054);
        courseImage = (ImageView) findViewById(2131363696);
        anchorInfoLayout = (LinearLayout) findViewById(2131365737);
        avatarView2 = (CircleImageView) findViewById(2131363691);
        frameG = (FrameLayout) findViewById(2131363241);
        iconH = (ImageView) findViewById(2131363692);
        micStatusText = (TextView) findViewById(2131369921);
        anchorAvatarView = (CircleImageView) findViewById(2131363595);
        femaleAvatar = (CircleImageView) findViewById(2131363660);
        guestNameText = (TextView) findViewById(2131369779);
        anchorCoverImage = (ImageView) findViewById(2131363674);
        iconG = (ImageView) findViewById(2131363681);
        lyricView = (KrcView) findViewById(2131364630);
        lyricView.setListener(new LyricListener() {
            @Override
            public void onComplete() {
                // The lyric callback may not fire on the main thread, so lyricComplete is posted
                // to the view to run on the UI thread.
                getLyricView(KtvHomeActivity.this).post(new Runnable() {
                    @Override
                    public void run() {
                        lyricComplete();
                    }
                });
            }
        });
        countdownText = (TextView) findViewById(2131370275);
        courseTimeText = (TextView) findViewById(2131369334);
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
                        KtvHomeActivity.getPresenter(KtvHomeActivity.this).stopLocalAudio();
                        getHoldMicButton(KtvHomeActivity.this).setSelected(false);
                    } else {
                        KtvHomeActivity.getHoldMicIcon(KtvHomeActivity.this).setVisibility(View.VISIBLE);
                        KtvHomeActivity.getPresenter(KtvHomeActivity.this).requestCamera(true);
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
        bottomMenuHelper = new SvgaQueuePresenter(dialogContainer);
        bottomMenuHelper.init(null);
        // The room id is passed as a string. The notify-click callback deliberately does nothing.
        giftBoxPresenter = new LiveFlyManager(this, dialogContainer, roomId + "", true, new LiveNotifyView.LiveNotifyListener() {
            @Override
            public void onNotifyClick(LiveNotify notify) {
            }
        });
        giftBoxPresenter.init(null);
        animalActivitiesView = new KTVModelViewAnimalActivities(KtvHomeActivity.this, dialogContainer, roomId, new ArrayList<>());
        animalActivitiesView.init(null);
        giftHelper = new LiveGiftDisplayController(dialogContainer, KtvHomeActivity.this);
        giftHelper.init(null);
        barrageManager = new ColorBarragePresenter(KtvHomeActivity.this, dialogContainer);
        barrageManager.init(null);
        commentPresenter = new LandscapeBarragePresenter(KtvHomeActivity.this, dialogContainer);
        commentPresenter.init(null);
        // updateChorusButtons runs before frameE through iconD are looked up, so it must not
        // depend on those fields. They are still null at this point.
        updateChorusButtons();
        frameE = (FrameLayout) findViewById(2131363233);
        bannerContainer = (FrameLayout) findViewById(2131363190);
        chorusFrame1 = (FrameLayout) findViewById(2131363234);
        frameB = (FrameLayout) findViewById(2131363253);
        chorusFrame2 = (FrameLayout) findViewById(2131363230);
        frameA = (FrameLayout) findViewById(2131363205);
        iconA = (ImageView) findViewById(2131363676);
        closeBtn = (ImageView) findViewById(2131363735);
        iconC = (ImageView) findViewById(2131363661);
        iconD = (ImageView) findViewById(2131363617);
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
        LinearLayout linearLayout = (LinearLayout) contentView.findViewById(2131365965);
        TextView confirmText = (TextView) contentView.findViewById(2131369994);
        ImageView closeIcon = (ImageView) contentView.findViewById(2131363610);
        final ImageView checkbox = (ImageView) contentView.findViewById(2131363598);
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
                onSingEndConfirm(alertDialog, bean, checkbox, v);
            }
        });
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSingEndClose(alertDialog, bean, checkbox, v);
            }
        });
        // The content view is set after the dialog is shown, because an AlertDialog's window
        // content is replaced only once it has been created.
        alertDialog.setContentView(contentView);
    }
}
