/*
 * Runs a live video room screen for a host or a viewer, chosen in initViews from the AvManager id
 * status. onCreate reads the screen size, builds both room presenters, registers the ON_FORCE_LINE
 * receiver and wires views and dialogs before entering the room; the presenters then drive the
 * screen through the LiveView, MemberView, conversation and friend callbacks. These callbacks and
 * the click handlers share the members, applyList, actionList, friendList and messages lists
 * behind three RecyclerView adapters, and ActionAdapter switches between invite, message and
 * qiemai modes by a type string. A host-only timer sends heartbeats and exits the room when one
 * fails.
 */
package cn.galvivo.ui.activity.live;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.BaseActivity;
import cn.galvivo.MyApplication;
import cn.galvivo.R;
import cn.galvivo.av.model.AvManager;
import cn.galvivo.av.model.AvSettings;
import cn.galvivo.av.model.CloseReason;
import cn.galvivo.av.model.LiveMember;
import cn.galvivo.av.model.LiveMessage;
import cn.galvivo.av.presenters.CrRoomController;
import cn.galvivo.av.presenters.RoomCallbacks;
import cn.galvivo.av.presenters.RoomPresenter;
import cn.galvivo.av.views.HeartLayout;
import cn.galvivo.av.views.MemberPanel;
import cn.galvivo.av.views.UserCardDialog;
import cn.galvivo.bean.HeartBeatResult;
import cn.galvivo.callback.ActionCallback;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.handler.RoomApi;
import cn.galvivo.handler.TokenProvider;
import cn.galvivo.helper.ImageLoader;
import cn.galvivo.im.been.ConversationItem;
import cn.galvivo.im.been.CustomMessage;
import cn.galvivo.im.been.FriendItem;
import cn.galvivo.im.been.IMMessage;
import cn.galvivo.im.been.LastMessage;
import cn.galvivo.im.presenter.FriendRefresher;
import cn.galvivo.im.presenter.MessageRefresher;
import cn.galvivo.im.presenter.RefreshCallbacks;
import cn.galvivo.im.utils.MessageConverter;
import cn.galvivo.im.utils.TimeFormatter;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.activity.NewUserDetailActivity;
import cn.galvivo.ui.activity.hanlder.ActivityHelper;
import cn.galvivo.ui.view.HeadIconView;
import cn.galvivo.ui.view.v4.ListLayoutManager;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.CollectionUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.StringUtil;
import cn.galvivo.util.ToastUtil;

import com.tencent.TIMConversation;
import com.tencent.TIMFriendFutureItem;
import com.tencent.TIMMessage;
import com.tencent.ilivesdk.ILiveSDK;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.view.AVRootView;
import com.tencent.ilivesdk.view.AVVideoView;
import com.tencent.livesdk.ILVLiveManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class LiveActivity extends BaseActivity
        implements View.OnClickListener, RoomCallbacks.LiveView, RoomCallbacks.MemberView, ActionCallback,
        RefreshCallbacks.ConversationView, RefreshCallbacks.FriendView {

    /**
     * Delay of 30 000 ms after which an unanswered guest invitation posted by inviteUser is
     * handled as refused by the handler below.
     */
    private static final int RefusedInviteTimeout = 30 * 1000;
    /**
     * Message.what code shared by inviteUser, the handler callback and onDestroy, which removes
     * pending ones so no timeout fires after the presenters are released.
     */
    private static final int REFUSED_INVITE = 10;

    /**
     * Filled by onRoomExit for the host's end summary with the join count, the like total and a
     * good or bad closing line; they are created only in initEndInfoDialog, which only the host
     * path calls.
     */
    private TextView viewerCountText;
    private TextView heartCountText;
    private TextView infoText;

    /**
     * Background animation of the wait view; started in initViews unless the room is suspended,
     * and stopped once onRoomEntered reports success.
     */
    private AnimationDrawable waitAnim;

    private HeartLayout heartLayout;
    private ImageView liveLike;
    private ImageView liveLikeAnim;
    /**
     * Time in ms of the last accepted like; 0 means none yet, which canLike treats as an immediate
     * accept.
     */
    private long lastLikeTime = 0;

    /**
     * timerNotStarted lets onRoomEntered start the heartbeat only the first time; timerPaused
     * records that onPause stopped it, so onResume restarts it.
     */
    private boolean timerNotStarted = true;
    private boolean timerPaused;
    /**
     * Both are non-null exactly while a heartbeat is scheduled; startHeartBeat and stopHeartBeat
     * set and clear them together.
     */
    private HeartBeatTask task;
    private Timer timer;

    private Context context;
    private RecyclerView membersRecycler;
    private RecyclerView messagesRecycler;
    /**
     * Feed rows in display order; initViews seeds eight nulls, which MessageAdapter draws as
     * invisible rows, so real messages are appended after them and the list never holds fewer than
     * eight rows.
     */
    private ArrayList<LiveMessage> messages = new ArrayList<>();
    private MessageAdapter messageAdapter;
    private ActionAdapter actionAdapter;
    private MemberAdapter memberAdapter;
    /**
     * Room members, including one entry that the adapters collapse (the host id in MemberAdapter,
     * the own id in ActionAdapter); displayed counts use size minus one. Replaced by
     * onMembersUpdated and edited by the join and leave callbacks.
     */
    private List<LiveMember> members = new ArrayList<>();
    /**
     * Applicants collected by onApplyOnMai on the host side, unique by id; in qiemai mode they are
     * placed ahead of members in actionList, and the adapter relies on that order to tell the
     * groups apart.
     */
    private List<LiveMember> applyList = new ArrayList<>();
    /**
     * Friends for the invite dialog, built page by page; a load with a null seq replaces the
     * contents and a load with a seq appends.
     */
    private List<User> friendList = new ArrayList<>();

    private boolean isHost;
    private boolean liveStarted = false;

    private ImageView liveClose;
    private ImageView switchCamera;
    private ImageView flashLight;
    /**
     * MessageAdapter draws one of these at random beside each like row; random.nextInt(5) depends
     * on the array keeping five entries.
     */
    private static int[] heartIcons = new int[]{
            R.drawable.heart1_small, R.drawable.heart2_small, R.drawable.heart3_small,
            R.drawable.heart4_small, R.drawable.heart5_small};
    private Random random = new Random();
    /**
     * Whether this viewer is on mai; set by the invite agree button or onMaiStateChanged(false),
     * cleared by onMaiEnded, and read to pick the apply dialog title and to hide the main page
     * link.
     */
    private boolean onMai;

    private ImageView applyOnMai;

    private ImageView viewerLiveMessage;
    private ImageView viewerCloseDanmu;
    private ImageView viewerSendMessage;
    /**
     * True while the feed is slid off screen by the viewerCloseDanmu toggle.
     */
    private boolean danmuHidden = false;

    private ImageView hostInvite;
    private ImageView hostLiveMessage;
    private ImageView hostSwitchMai;
    private ImageView hostQiemai;
    private TextView applyMaiCount;
    private ImageView hostSendMessage;
    /**
     * Applications counted for the host badge while the action dialog is closed; reset to zero
     * when the qiemai list is opened.
     */
    private int applyCount;
    private Dialog inviteDialog;
    private RecyclerView inviteRecycler;
    private View inviteView;
    private TextView inviteView1;
    private TextView inviteView2;
    private TextView inviteView3;
    /**
     * Guest invitations still waiting for an answer; inviteUser adds it to the free view index to
     * pick an invite slot, and onInviteCancelled subtracts one per freed slot.
     */
    private int invitedCount;
    private MessageRefresher messageHelper;
    /**
     * Set only by loadFriendsSearch and cleared when its result arrives; while it is set, the
     * search key listener ignores new searches.
     */
    private boolean loadingFriends;
    /**
     * Last submitted search text, reused when ActionAdapter asks for the next page of search
     * results.
     */
    private String searchKeyword;
    private Dialog applyDialog;
    private TextView applyTitle;
    private Dialog maiInviteDialog;

    private CrRoomController livePresenter;
    private RoomPresenter roomPresenter;

    /**
     * Quits the room when an ON_FORCE_LINE broadcast arrives; registered in onCreate and
     * unregistered in onDestroy, so it acts only while livePresenter is set.
     */
    private BroadcastReceiver forceLineReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context,Intent intent){
            if(intent.getAction().equals("ON_FORCE_LINE")) {
                livePresenter.quitRoom();
            }
        }
    };

    /**
     * Handles the invite timeout posted by inviteUser and runs the delayed hides from
     * onInviteCancelled. Returning false lets the Handler's own handleMessage run as well.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case REFUSED_INVITE:
                    String hostId = (String) message.obj;
                    // Acts only if a slot still carries this id: when the invite was answered or
                    // cancelled earlier its tag was cleared and the timeout does nothing.
                    if (isInvited(hostId)) {
                        // Sends member command 2057 to the invitee, frees its slot through
                        // onInviteCancelled and clears the inviting flag so the qiemai button can
                        // invite that member again.
                        livePresenter.sendMemberCmd(2057, "", hostId);
                        onInviteCancelled(hostId);
                        for (LiveMember member : members) {
                            if (member.getId().equals(hostId)) {
                                member.setInviting(false);
                            }
                        }
                    }
                    break;
            }
            return false;
        }
    });
    /**
     * Rows of the action dialog in message and qiemai modes: a copy of members, with applicants
     * first in qiemai mode, rebuilt each time the dialog is shown; a later replacement of members
     * reaches it only then.
     */
    private List<LiveMember> actionList = new ArrayList<>();
    private Dialog actionDialog;
    private RecyclerView actionRecycler;
    private TextView actionTitle;
    private ImageView actionClose;
    /**
     * Message entry panel bound to the feed recycler and opened by both send message buttons.
     */
    private MemberPanel memberPanel;

    /**
     * Order matters here: the screen size must be read before initViews and the dialog builders,
     * which size views and windows from it; both presenters must exist before initViews because
     * MemberPanel takes livePresenter; and enterRoom runs last so its callbacks find every view
     * bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Keeps the display on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_live);
        // Asks for camera and audio permissions without waiting for the answer; the room is
        // entered later in this same method.
        requestLivePermissions();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // This activity is passed both as context and as callback target to each presenter.
        livePresenter = new CrRoomController(this, this);
        roomPresenter = new RoomPresenter(this, this);
        registerForceLineReceiver();
        initViews();
        livePresenter.enterRoom();

    }

    private void initViews() {
        // A suspended room opens on the host-leave overlay instead of the wait animation.
        boolean isSuspended = getIntent().getBooleanExtra("suspended", false);
        avRootView = (AVRootView) findViewById(R.id.av_root_view);
        avRootView.setAutoOrientation(false);
        // Hands the root view to the live manager so video is rendered into it.
        ILVLiveManager.getInstance().setAvVideoView(avRootView);
        avRootView.setGravity(2);
        avRootView.setSubMarginY(getResources().getDimensionPixelSize(R.dimen.small_area_margin_top));
        avRootView.setSubMarginX(0);
        avRootView.setSubPadding(getResources().getDimensionPixelSize(R.dimen.small_area_marginbetween));
        // Width of each small video view: a third of the screen less ten density-independent
        // pixels, e.g. 1080 px at density 3 gives 360 - 30 = 330. The invite slot column later
        // takes the same width.
        int subWidth = (int) (screenWidth / 3.0 - MyApplication.getDensity() * 10);
        avRootView.setSubWidth(subWidth);
        // Height of each small video view: screen height less status bar, top and bottom margins
        // and two gaps, split three ways; e.g. 1920 - 75 - 150 - 150 - 2 × 15 = 1515, giving 505.
        int subHeight = (int) ((screenHeight - MyApplication.getStatusBarHeight(context) - getResources().getDimensionPixelSize(R.dimen.small_area_margin_top) - getResources().getDimensionPixelSize(R.dimen.small_area_margin_bottom) - getResources().getDimensionPixelSize(R.dimen.small_area_marginbetween) * 2) / 3.0);
        avRootView.setSubHeight(subHeight);
        // Once the root view has created its sub views, index 0 is the large view and 1 to 3 are
        // the small ones; each small one swaps itself into index 0 on a single tap.
        avRootView.setSubCreatedListener(new AVRootView.onSubViewCreatedListener() {
            @Override
            public void onSubViewCreated() {
                // Four views: the large one plus the three small ones that line up with the three
                // invite slots.
                final int num = 4;
                for (int i = 0; i < num; i++) {
                    // Copied into a final local so each tap listener keeps its own index.
                    final int position = i;
                    AVVideoView videoView = avRootView.getViewByIndex(i);
                    // Index 0 gets no tap listener, since swapping it with itself would change
                    // nothing.
                    if (i >= 1) {
                        GestureDetector.SimpleOnGestureListener listener = new GestureDetector
                                .SimpleOnGestureListener() {
                            @Override
                            public boolean onSingleTapConfirmed(MotionEvent e) {
                                avRootView.swapVideoView(0, position);
                                return super.onSingleTapConfirmed(e);
                            }
                        };
                        videoView.setGestureListener(listener);
                    }
                    // Registered on all four views, so whichever view ends up showing the local
                    // stream applies the filters.
                    videoView.setRecvFirstFrameListener(new AVVideoView.RecvFirstFrameListener() {
                        @Override
                        public void onFirstFrameRecved(int width, int height, int angle, String
                                identifier) {
                            // Beauty and whitening are set only for this user's own stream, found
                            // by comparing the frame's identifier with the local one; both use the
                            // same strength.
                            if (identifier.equals(AvManager.getInstance().getIdentifier())) {
                                float beauty = 8f;
                                ILiveSDK.getInstance().getAvVideoCtrl().inputBeautyParam(beauty);
                                ILiveSDK.getInstance().getAvVideoCtrl().inputWhiteningParam
                                        (beauty);
                            }
                        }
                    });
                }
            }
        });
        hostLeaveView = findViewById(R.id.ll_host_leave);
        waitView = findViewById(R.id.wait_view);
        ImageView waitImage = (ImageView) findViewById(R.id.wait_anim);
        waitAnim = (AnimationDrawable) waitImage.getBackground();
        // Shows either the host-leave overlay or the wait animation; onRoomEntered later hides the
        // wait view and onHostBack hides the overlay.
        if (isSuspended) {
            hostLeaveView.setVisibility(View.VISIBLE);
            waitView.setVisibility(View.GONE);
            waitAnim.stop();
        } else {
            hostLeaveView.setVisibility(View.GONE);
            waitView.setVisibility(View.VISIBLE);
            waitAnim.start();
        }

        messagesRecycler = (RecyclerView) findViewById(R.id.live_messages_recycler_view);
        ViewGroup.LayoutParams layoutParams = messagesRecycler.getLayoutParams();
        // The feed takes two thirds of the screen width minus a margin, leaving the right third
        // for the small video column; e.g. 1080 px gives 720 px less the margin.
        layoutParams.width = (int) (screenWidth * 2 / 3.0) - getResources()
                .getDimensionPixelSize(R.dimen.video_small_mute_margin);
        messagesRecycler.setLayoutParams(layoutParams);
        messageAdapter = new MessageAdapter();
        ListLayoutManager layoutManager = new ListLayoutManager(context, LinearLayoutManager
                .VERTICAL, false);
        messagesRecycler.setLayoutManager(layoutManager);
        // Eight null rows pad the feed before any message arrives and MessageAdapter keeps them
        // invisible. Because of them, the size > 1 checks after every append always pass.
        for (int index = 0; index < 8; index++) {
            messages.add(null);
        }
        messagesRecycler.setAdapter(messageAdapter);

        memberAdapter = new MemberAdapter();
        // From KitKat on, the status bar height is added to the top padding of the close and head
        // boxes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View closeBox = findViewById(R.id.close_box);
            closeBox.setPadding(0, AppUtil.dp2px(7) + MyApplication.getStatusBarHeight(context), 0, 0);
            View headBox = findViewById(R.id.head_box);
            headBox.setPadding(0, AppUtil.dp2px(56) + MyApplication.getStatusBarHeight(context), 0, 0);
        }
        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager
                .HORIZONTAL, false);
        membersRecycler = (RecyclerView) findViewById(R.id.members_recycler_view);
        membersRecycler.setLayoutManager(manager);
        membersRecycler.setAdapter(memberAdapter);
        // Hidden until updateMemberListVisibility sees enough members.
        membersRecycler.setVisibility(View.GONE);
        // Created before initActionDialog and initInviteDialog, which both attach this one
        // adapter, so its type decides which list either dialog shows.
        actionAdapter = new ActionAdapter();
        View hostViewBox = findViewById(R.id.host_control_layout);
        View viewerViewBox = findViewById(R.id.viewer_control_layout);
        // Dialogs used by both roles; the invite, end info and mai invite dialogs are built below
        // only for the role that uses them, and code touching them checks the role or a null
        // first.
        initUserDetailDialog();
        initActionDialog();
        initEndLiveDialog();
        userCardDialog = new UserCardDialog(this);
        userCardDialog.setCallback(this);
        liveClose = (ImageView) findViewById(R.id.live_close);
        liveClose.setOnClickListener(this);
        switchCamera = (ImageView) findViewById(R.id.switch_camera);
        switchCamera.setOnClickListener(this);
        flashLight = (ImageView) findViewById(R.id.flash_light);
        flashLight.setOnClickListener(this);
        heartLayout = (HeartLayout) findViewById(R.id.heart_layout);

        likeCount = (TextView) findViewById(R.id.like_count);
        // The like total lives in AvSettings, so a positive value kept from earlier is shown at
        // once.
        int heartLikeCount = AvSettings.getLikeCount();
        if (heartLikeCount > 0) {
            likeCount.setText(MyApplication.getResString(R.string.heart_like_count) + AvSettings.getLikeCount());
        }

        // Needs livePresenter, which onCreate builds before calling initViews.
        memberPanel = new MemberPanel(context, livePresenter);
        memberPanel.attachTo(messagesRecycler);

        // Id status 1 takes the host path and any other value the viewer path, so each role's
        // views and listeners below are bound only for that role and the other role's fields stay
        // null.
        if (AvManager.getInstance().getIdStatus() == 1) {
            isHost = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                hostViewBox.setPadding(AppUtil.dp2px(10), AppUtil.dp2px(10) + MyApplication.getStatusBarHeight(context),
                        AppUtil.dp2px(10), AppUtil.dp2px(10));
            }
            switchCamera.setVisibility(View.VISIBLE);
            hostViewBox.setVisibility(View.VISIBLE);
            viewerViewBox.setVisibility(View.GONE);
            hostMemberCount = (TextView) findViewById(R.id.host_member_count);
            int memberCount = AvSettings.getMemberCount();
            // The host shows the stored member count as it is, while the viewer branch adds one;
            // onMembersUpdated later overwrites both with list size minus one.
            hostMemberCount.setText("" + memberCount);
            hostInvite = (ImageView) findViewById(R.id.host_invite);
            hostInvite.setOnClickListener(this);
            hostLiveMessage = (ImageView) findViewById(R.id.host_live_message);
            hostLiveMessage.setOnClickListener(this);
            // The selected state of this button is later driven by refreshMessageDot as the unread
            // mark.
            hostLiveMessage.setSelected(true);
            hostSwitchMai = (ImageView) findViewById(R.id.host_switch_mai);
            hostSwitchMai.setOnClickListener(this);
            hostQiemai = (ImageView) findViewById(R.id.host_qiemai);
            hostQiemai.setOnClickListener(this);
            applyMaiCount = (TextView) findViewById(R.id.apply_mai_count);
            hostSendMessage = (ImageView) findViewById(R.id.host_send_message);
            hostSendMessage.setOnClickListener(this);
            initInviteDialog();
            initEndInfoDialog();
            // Invite slot column sized to the small video width; inviteView1 to inviteView3 are
            // the slots inviteUser fills by index.
            inviteView = findViewById(R.id.invite_view);
            ViewGroup.LayoutParams para = inviteView.getLayoutParams();
            para.width = subWidth;
            inviteView.setLayoutParams(para);
            inviteView1 = (TextView) findViewById(R.id.invite_view1);
            inviteView2 = (TextView) findViewById(R.id.invite_view2);
            inviteView3 = (TextView) findViewById(R.id.invite_view3);
        } else {
            isHost = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                viewerViewBox.setPadding(AppUtil.dp2px(10), AppUtil.dp2px(10) + MyApplication.getStatusBarHeight(context),
                        AppUtil.dp2px(10), AppUtil.dp2px(10));
            }
            switchCamera.setVisibility(View.GONE);
            hostViewBox.setVisibility(View.GONE);
            viewerViewBox.setVisibility(View.VISIBLE);
            viewerMemberCount = (TextView) findViewById(R.id.viewer_members_count);
            int memberCount = AvSettings.getMemberCount();
            viewerMemberCount.setText("" + (memberCount + 1));
            hostIcon = (ImageView) findViewById(R.id.host_icon);
            String hostIconUrl = AvSettings.getHostAvatar();
            if (!TextUtils.isEmpty(hostIconUrl)) {
                // The default avatar serves as placeholder; nothing is loaded when no host avatar
                // is stored.
                ImageLoader.load(hostIcon, hostIconUrl, null, R.mipmap.mine_unlogin, false);
            }
            hostIcon.setOnClickListener(this);
            followButton = (ImageView) findViewById(R.id.live_follow);
            followButton.setOnClickListener(this);
            // The follow button is shown only while the follow state is 0; a successful follow
            // hides it again in followUser.
            if (AvManager.getInstance().getFollowState() == 0) {
                followButton.setVisibility(View.VISIBLE);
            } else {
                followButton.setVisibility(View.GONE);
            }
            viewerSendMessage = (ImageView) findViewById(R.id.viewer_send_message);
            viewerSendMessage.setOnClickListener(this);
            applyOnMai = (ImageView) findViewById(R.id.apply_on_mai);
            applyOnMai.setOnClickListener(this);
            viewerLiveMessage = (ImageView) findViewById(R.id.viewer_live_message);
            viewerLiveMessage.setOnClickListener(this);
            viewerLiveMessage.setSelected(true);
            viewerCloseDanmu = (ImageView) findViewById(R.id.viewer_close_danmu);
            viewerCloseDanmu.setOnClickListener(this);
            liveLike = (ImageView) findViewById(R.id.live_like);
            liveLike.setOnClickListener(this);
            liveLikeAnim = (ImageView) findViewById(R.id.live_like_anim);
            // Only viewers get the mai invite dialog; onMaiStateChanged and dismissApplyDialog
            // check it for null.
            initMaiInviteDialog();
        }
    }

    private View waitView;
    private View hostLeaveView;
    private Dialog progressDialog;
    private TextView likeCount;
    private TextView hostMemberCount;
    private TextView viewerMemberCount;
    private AVRootView avRootView;
    private ImageView hostIcon;
    private ImageView followButton;

    private int screenHeight;
    private int screenWidth;
    /**
     * Raised by onMemberJoined before its duplicate check, so a repeated join is counted again;
     * shown in the host's end summary.
     */
    private int joinCount;
    /**
     * One FriendItem reused across onFriendRequest calls.
     */
    private FriendItem friendItem;

    /**
     * Single click handler for the activity's own buttons and the action dialog close icon;
     * buttons of the other role were never bound, so their fields are null and no branch matches
     * them.
     */
    @Override
    public void onClick(View view) {
        if (view == flashLight) {
            // Flash toggles only with camera id 1; id 0 shows the flash error toast and any other
            // value the camera-not-open toast.
            int cameraSource = ILiveRoomManager.getInstance().getActiveCameraId();
            switch (cameraSource) {
                case 0:
                    ToastUtil.show(context, MyApplication.getResString(R.string.open_flash_light_err));
                    break;
                case 1:
                    livePresenter.toggleFlashLight();
                    break;
                default:
                    ToastUtil.show(context, MyApplication.getResString(R.string.camera_not_open));
                    break;
            }
        } else if (view == switchCamera) {
            // The value returned by toggleCamera sets the flash button: 1 hides it, 2 shows it,
            // anything else leaves it as it was.
            int camera = livePresenter.toggleCamera();
            if (camera == 1) {
                flashLight.setVisibility(View.GONE);
            } else if (camera == 2) {
                flashLight.setVisibility(View.VISIBLE);
            }
        } else if (view == hostInvite) {
            showInviteDialog();
        } else if (view == hostLiveMessage || view == viewerLiveMessage) {
            showActionDialog(R.string.private_message, "message");
        } else if (view == hostSwitchMai) {
            // The selection is taken from the mic state read before toggleMic, so after a click
            // the button is selected when the mic was on just before the toggle.
            if (livePresenter.isMicOn()) {
                hostSwitchMai.setSelected(true);
            } else {
                hostSwitchMai.setSelected(false);
            }
            livePresenter.toggleMic();
        } else if (view == hostQiemai) {
            // Opening the qiemai list counts as seeing every pending application, so the badge is
            // cleared.
            showActionDialog(R.string.qiemai, "qiemai");
            applyCount = 0;
            applyMaiCount.setVisibility(View.GONE);
        } else if (view == liveClose) {
            showEndLiveDialog();
        } else if (view == hostIcon) {
            showUserDetail(ActivityHelper.parseId(AvSettings.getHostId()));
        } else if (view == followButton) {
            followUser(ActivityHelper.parseId(AvSettings.getHostId()), true, true);
        } else if (view == hostSendMessage || view == viewerSendMessage) {
            memberPanel.show();
        } else if (view == viewerCloseDanmu) {
            // Slides the feed left by a full screen width over 500 ms to hide it, and back to 0 to
            // show it.
            danmuHidden = !danmuHidden;
            if (danmuHidden) {
                viewerCloseDanmu.setSelected(true);
                ObjectAnimator animator = ObjectAnimator.ofFloat(messagesRecycler,
                        "translationX", new float[]{0.0F, -screenWidth});
                animator.setDuration(500);
                animator.start();
            } else {
                viewerCloseDanmu.setSelected(false);
                ObjectAnimator animator = ObjectAnimator.ofFloat(messagesRecycler,
                        "translationX", new float[]{-screenWidth, 0.0F});
                animator.setDuration(500);
                animator.start();
            }
        } else if (view == actionClose) {
            actionDialog.dismiss();
        } else if (view == liveLike) {
            // A like that passes the one-per-second gate plays the scale pulse, adds a floating
            // heart, sends group command 3, raises the stored like total and appends a type 1 feed
            // row, which is drawn with a heart icon.
            if (canLike()) {
                liveLikeAnim.setVisibility(View.VISIBLE);
                // Scales the overlay from 1 to 2.5 about its centre over 300 ms; the listener
                // hides it again when the animation ends.
                ScaleAnimation likeAnim = new ScaleAnimation(1.0F, 2.5F, 1.0F, 2.5F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                likeAnim.setDuration(300);
                likeAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                likeAnim.setRepeatMode(Animation.REVERSE);
                liveLikeAnim.startAnimation(likeAnim);
                heartLayout.addHeart();
                likeAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        liveLikeAnim.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                livePresenter.sendGroupCmd(3, "");
                AvSettings.setLikeCount(AvSettings.getLikeCount() + 1);
                likeCount.setText(MyApplication.getResString(R.string.heart_like_count) + AvSettings.getLikeCount());
                LiveMessage message = new LiveMessage();
                message.setType(1);
                message.setName(AvManager.getInstance().getNickName());
                message.setContent(MyApplication.getResString(R.string.like_light));
                messages.add(message);
                messageAdapter.d(messages.size());
                if (messages.size() > 1) {
                    messagesRecycler.b(messages.size());
                }
            }
        } else if (view == applyOnMai) {
            showApplyOnMaiDialog();
        }
    }

    // Allows at most one like per second
    private boolean canLike() {
        boolean result = true;
        // The first like is always accepted and only records its time.
        if (0 == lastLikeTime) {
            lastLikeTime = System.currentTimeMillis();
        } else {
            long current = System.currentTimeMillis();
            // E.g. with the last like at 10 000 ms, a tap at 10 999 is refused, and one at 11 000
            // is accepted and becomes the new base.
            if (current >= lastLikeTime + 1000) {
                lastLikeTime = current;
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Sends a follow request off the main thread for userId, using the captured arguments rather
     * than the empty array given to execute. On success, refreshButton true hides the header's
     * follow button; otherwise the cached detail user is marked followed and the dialog text
     * updated. A failed request changes nothing.
     */
    private void followUser(final Integer userId, final boolean follow, final boolean
            refreshButton) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                Boolean result = followRequest((Integer[]) objects);
                return result;
            }

            @Override
            protected void onPostExecute(Object result) {
                Boolean success = (Boolean) result;
                onFollowResult(success);
            }

            protected Boolean followRequest(Integer... params) {
                Boolean result = ApiHandler.follow(userId, follow);
                return result;
            }

            protected void onFollowResult(Boolean success) {
                if (success) {
                    if (refreshButton) {
                        followButton.setVisibility(View.GONE);
                    } else if (currentUser != null) {
                        currentUser.setFollowState(1);
                        followText.setText(MyApplication.getResString(R.string.has_followed));
                    }
                }
            }
        }.execute(new Integer[0]);
    }

    /**
     * Puts the shared adapter into invite mode; the first page of friends is fetched only when
     * none are loaded, otherwise the list already held is redrawn.
     */
    private void showInviteDialog() {
        inviteDialog.show();
        actionAdapter.setType("invite");
        if (CollectionUtil.isEmpty(friendList)) {
            loadFriends(null);
        } else {
            actionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Copies members into actionList and puts the shared adapter into the given mode. Message mode
     * clears the unread mark, creates both refreshers on first use and starts a refresh that
     * chains through onConversationsLoaded or onMessagesRefreshed to the friend refresh. Qiemai
     * mode puts applicants ahead of members, the order the adapter uses to tell them apart.
     */
    private void showActionDialog(int strId, String type) {
        actionDialog.show();
        actionTitle.setText(MyApplication.getResString(strId));
        actionAdapter.setType(type);
        actionList.clear();
        actionList.addAll(members);
        if (type.equals("message")) {
            refreshMessageDot(false);
            // friendRefresher must exist before the message refresh reports back, since those
            // callbacks call it without a null check.
            if (messageHelper == null) {
                messageHelper = new MessageRefresher(this);
            }
            if (friendRefresher == null) {
                friendRefresher = new FriendRefresher(this);
            }
            messageHelper.refresh();
        } else if (type.equals("qiemai")) {
            actionList.addAll(0, applyList);
        }
        actionAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the detail dialog at once and fills it from the cached currentUser when the id
     * matches; otherwise loads the user's info in the background and binds it when it arrives,
     * while a null result leaves the dialog as it was. The host sees the kick button; a viewer
     * sees the main page link unless on mai.
     */
    private void showUserDetail(final Integer userId) {
        userDetailDialog.show();
        if (isHost) {
            kickButton.setVisibility(View.VISIBLE);
            mainPageText.setVisibility(View.GONE);
        } else {
            kickButton.setVisibility(View.GONE);
            mainPageText.setVisibility(View.VISIBLE);
            if(onMai) mainPageText.setVisibility(View.GONE);
        }
        // A null currentUser or a different id forces a fetch; the same id reuses the cached
        // object.
        if (currentUser == null || !userId.equals(currentUser.getIdInServer())) {
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] objects) {
                    User user = loadUser((Integer[]) objects);
                    return user;
                }

                @Override
                protected void onPostExecute(Object result) {
                    User user = (User) result;
                    onUserLoaded(user);
                }

                protected User loadUser(Integer... ids) {
                    User user = ApiHandler.getUserInfo(ids[0], Integer.valueOf(5), (User) null, "summary");
                    return user;
                }

                protected void onUserLoaded(User user) {
                    if (user != null) {
                        currentUser = user;
                        bindUserDetail(currentUser);
                    }
                }
            }.execute(new Integer[]{userId});
        } else {
            bindUserDetail(currentUser);
        }
    }

    /**
     * Copies the user's fields into the detail dialog's views; follow state 0 shows the follow
     * text, any other value the followed text.
     */
    private void bindUserDetail(User user) {
        userHeadIcon.setInfo(user.getUserId(), user.getIcon(), user.getVip());
        userHeadIcon.setIsToUserInfo(true);
        userNameText.setText(user.getName());
        userLocateText.setText(user.getAddress());
        userIdText.setText("ID:" + user.getIdInServer());
        playCountText.setText(user.getPlayCount() + "");
        followerCountText.setText(user.getFollowersCount() + "");
        followCountText.setText(user.getFollowingsCount() + "");
        if (user.getFollowState() == 0) {
            followText.setText(MyApplication.getResString(R.string.follow));
        } else {
            followText.setText(MyApplication.getResString(R.string.has_followed));
        }
    }

    @Override
    public void onLiveStateChanged(boolean isOn) {

    }

    @Override
    public void onMemberListChanged(boolean isHostJoin, List<String> list) {

    }

    /**
     * A like from another user gets the same heart, stored count and feed row as a local one, but
     * no throttle, pulse or broadcast, and the row is named by the sender's identifier.
     */
    @Override
    public void onLikeReceived(String identifier) {
        heartLayout.addHeart();
        AvSettings.setLikeCount(AvSettings.getLikeCount() + 1);
        likeCount.setText(MyApplication.getResString(R.string.heart_like_count) + AvSettings.getLikeCount());
        LiveMessage message = new LiveMessage();
        message.setType(1);
        message.setName(identifier);
        message.setContent(MyApplication.getResString(R.string.like_light));
        messages.add(message);
        messageAdapter.d(messages.size());
        if (messages.size() > 1) {
            messagesRecycler.b(messages.size());
        }
    }

    /**
     * On the host side a new applicant is recorded once per id. With the action dialog open in
     * qiemai mode the rows are rebuilt with applicants first; with it closed the badge count
     * rises; open in another mode, neither happens. Every role then appends an application row to
     * the feed.
     */
    @Override
    public void onApplyOnMai(String identifier, String userName, String userIcon) {
        if (isHost) {
            boolean addToList = true;
            // A repeated application from the same id is not added again, but still shows in the
            // feed.
            for (LiveMember member : applyList) {
                if (member.getId().equals(identifier)) {
                    addToList = false;
                    break;
                }
            }
            if (addToList) {
                LiveMember member = new LiveMember();
                member.setId(identifier);
                member.setAvatar(userIcon);
                member.setName(userName);
                applyList.add(member);
                if (actionDialog.isShowing()) {
                    if (actionAdapter.getType().equals("qiemai")) {
                        actionList.clear();
                        actionList.addAll(applyList);
                        actionList.addAll(members);
                        actionAdapter.notifyDataSetChanged();
                    }
                } else {
                    applyMaiCount.setVisibility(View.VISIBLE);
                    applyCount++;
                    applyMaiCount.setText("" + applyCount);
                }
            }
        }
        LiveMessage message = new LiveMessage();
        message.setType(0);
        message.setName(userName);
        message.setContent(MyApplication.getResString(R.string.apply_on_mai_list));
        messages.add(message);
        messageAdapter.d(messages.size());
        if (messages.size() > 1) {
            messagesRecycler.b(messages.size());
        }
    }

    /**
     * Marks the live as started even when entering failed, so the end dialog's confirm exits the
     * room instead of just finishing. On success identity 1 starts the heartbeat once and other
     * identities send group command 1; roomPresenter starts in every case.
     */
    @Override
    public void onRoomEntered(int identity, boolean success) {
        liveStarted = true;
        if (success) {
            waitView.setVisibility(View.GONE);
            waitAnim.stop();
            if (identity == 1) {
                if (timerNotStarted) {
                    startHeartBeat();
                    timerNotStarted = false;
                }
            } else {
                livePresenter.sendGroupCmd(1, "");
            }
        }
        roomPresenter.start();
    }

    /**
     * Schedules the heartbeat on a daemon timer, first after 1 s and then every 3 s. The null
     * check prevents a second schedule when onResume and onRoomEntered both ask.
     */
    private void startHeartBeat() {
        if (timer == null) {
            timer = new Timer(true);
            task = new HeartBeatTask();
            timer.schedule(task, 1000, 3000);
        }
    }

    /**
     * A cancelled Timer cannot be scheduled again, so both fields are cleared and the next start
     * builds a new one.
     */
    private void stopHeartBeat() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            task = null;
        }
    }

    /**
     * Dismisses the exit progress dialog, then per role: the host stops the heartbeat, closes the
     * room on a plain background thread and shows the end summary, whose dismissal finishes the
     * activity; a viewer who chose a user's main page opens that page with the room id before
     * finishing; anyone else just finishes.
     */
    @Override
    public void onRoomExit(int reason, boolean byServer, CloseReason roomReason) {
        AppUtil.safeDismiss(progressDialog);
        if (isHost) {
            stopHeartBeat();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    RoomApi.closeRoom(Integer.valueOf(AvSettings.getRoomId()));
                }
            }).start();
            endInfoDialog.show();
            // The good closing line needs at least one join or one like; e.g. 0 joins and 0 likes
            // give the bad one.
            if (joinCount > 0 || AvSettings.getLikeCount() > 0) {
                infoText.setText(R.string.live_end_good);
            } else {
                infoText.setText(R.string.live_end_bad);
            }
            viewerCountText.setText(joinCount + "");
            heartCountText.setText(AvSettings.getLikeCount() + "");
        } else if (openUserPage && currentUser != null) {
            Intent intent = new Intent(context, NewUserDetailActivity.class);
            intent.putExtra("user_id", currentUser.getIdInServer());
            intent.putExtra("room_id", AvSettings.getRoomId());
            startActivity(intent);
            finish();
        } else {
            finish();
        }
        liveStarted = false;
    }

    /**
     * A null list keeps the current members but still refreshes the count. The count leaves out
     * one entry: 5 members show 4, and an empty list shows 0. The new list replaces the reference,
     * so actionList keeps its old copy until the dialog is shown again.
     */
    @Override
    public void onMembersUpdated(ArrayList<LiveMember> list) {
        if (list != null) {
            members = list;
            updateMemberListVisibility();
            memberAdapter.notifyDataSetChanged();
        }
        int memberCount = 0;
        if (members.size() > 0) {
            memberCount = members.size() - 1;
        }
        AvSettings.setMemberCount(memberCount);
        if (isHost) {
            hostMemberCount.setText("" + memberCount);
        } else {
            viewerMemberCount.setText("" + memberCount);
        }
    }

    /**
     * A viewer (status 0) needs more than one entry to show the strip, while the host shows it for
     * any entry; e.g. a viewer's list holding only the host entry, which MemberAdapter collapses,
     * stays hidden.
     */
    private void updateMemberListVisibility() {
        int minSize = 0;
        if (AvManager.getInstance().getIdStatus() == 0) {
            minSize = 1;
        }
        if (members.size() > minSize) {
            membersRecycler.setVisibility(View.VISIBLE);
        } else {
            membersRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * Conversation and message refresh results are used only to start the friend refresh, and only
     * while the dialog is in message mode.
     */
    @Override
    public void onConversationsLoaded(List<TIMConversation> list) {
        if (actionAdapter.getType().equals("message")) {
            friendRefresher.refresh();
        }
    }

    /**
     * A null message only redraws the list, and custom messages of any type but COLORV are
     * dropped. Otherwise the message becomes the last message of the first member whose id matches
     * the conversation; the unread mark is cleared if the message list is on screen, or set if
     * another user sent it.
     */
    @Override
    public void onMessageReceived(TIMMessage message) {
        if (message == null) {
            actionAdapter.notifyDataSetChanged();
        } else {
            IMMessage msg = MessageConverter.convert(message);
            if (msg instanceof CustomMessage) {
                CustomMessage customMessage = (CustomMessage) msg;
                if (!CustomMessage.Type.COLORV.equals(customMessage.getType())) {
                    return;
                }
            }
            ConversationItem item = new ConversationItem(message.getConversation());
            for (LiveMember liveMember : members) {
                if (item.getIdentify().equals(liveMember.getId())) {
                    item.setMessage(MessageConverter.convert(message));
                    liveMember.setLastMessage(item);
                    if (actionDialog.isShowing() && actionAdapter.getType().equals("message")) {
                        refreshMessageDot(false);
                    } else {
                        String sender = message.getSender();
                        if (sender != null && !sender.equals(AvManager.getInstance().getIdentifier())) {
                            refreshMessageDot(true);
                        }
                    }
                    break;
                }
            }
            actionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Status 0 marks the viewer button and any other status the host button; each field is null
     * for the other role, hence the checks.
     */
    private void refreshMessageDot(boolean hasMessage) {
        if (AvManager.getInstance().getIdStatus() == 0) {
            if (viewerLiveMessage != null) {
                viewerLiveMessage.setSelected(hasMessage);
            }
        } else {
            if (hostLiveMessage != null) {
                hostLiveMessage.setSelected(hasMessage);
            }
        }
    }

    @Override
    public void onMessagesRefreshed() {
        if (actionAdapter.getType().equals("message")) {
            friendRefresher.refresh();
        }
    }

    @Override
    public void refreshActionList() {
        actionAdapter.notifyDataSetChanged();
    }

    private FriendRefresher friendRefresher;

    /**
     * Wraps the request in the single reused FriendItem and, in message mode, attaches it with
     * addCount as unread count to the first actionList member whose id matches.
     */
    @Override
    public void onFriendRequest(TIMFriendFutureItem item, long addCount) {
        if (friendItem == null) {
            friendItem = new FriendItem(item);
        } else {
            friendItem.setItem(item);
        }
        if (actionAdapter.getType().equals("message")) {
            for (LiveMember member : actionList) {
                if (friendItem.getIdentify().equals(member.getId())) {
                    friendItem.setUnreadCount(addCount);
                    member.setLastMessage(friendItem);
                    break;
                }
            }
        }
        actionAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the message list, the same as the live message buttons.
     */
    @Override
    public void onDefaultAction(Object... params) {
        showActionDialog(R.string.private_message, "message");
    }

    /**
     * true asks this viewer to join: the mai invite dialog opens, closing the detail dialog first,
     * unless it is already shown or was never built. false starts mai at once without asking and
     * marks this user on mai.
     */
    @Override
    public void onMaiStateChanged(boolean is) {
        if (is) {
            if (maiInviteDialog != null && getBaseContext() != null) {
                if (!maiInviteDialog.isShowing()) {
                    if (userDetailDialog != null && userDetailDialog.isShowing()) {
                        userDetailDialog.dismiss();
                    }
                    maiInviteDialog.show();
                }
            }
        } else {
            livePresenter.startMai();
            switchCamera.setVisibility(View.VISIBLE);
            onMai = true;
            applyOnMai.setSelected(true);
        }
    }

    /**
     * A null notice is ignored; others become type 0 feed rows, which are drawn without a heart.
     */
    @Override
    public void onMessageNotice(String s, String identifier) {
        if (s != null) {
            LiveMessage message = new LiveMessage();
            message.setType(0);
            message.setName(identifier);
            message.setContent(s);
            messages.add(message);
            messageAdapter.d(messages.size());
            if (messages.size() > 1) {
                messagesRecycler.b(messages.size());
            }
        }
    }

    /**
     * Reserves a small video position for userId. The first free view index is shifted by pending
     * invitations, e.g. free index 1 with one pending gives 2; a -1 index or a result past 3 hits
     * the limit. Guest invites refuse duplicates, tag the slot, send command 2049 and arm the 30 s
     * timeout; otherwise command 2061 goes out with no slot or timer. Returns true only when a
     * command was sent.
     */
    public boolean inviteUser(String userId, boolean isToGuest) {
        boolean result = false;
        int index = avRootView.findValidViewIndex();
        if (index == -1) {
            ToastUtil.show(context, MyApplication.getResString(R.string.upper_limit));
        } else {
            index = index + invitedCount;
            if (index > 3) {
                ToastUtil.show(context, MyApplication.getResString(R.string.upper_limit));
            } else if (isToGuest && isInvited(userId)) {
                ToastUtil.show(context, MyApplication.getResString(R.string.has_invited));
            } else {
                result = true;
                if (isToGuest) {
                    invitedCount++;
                    ToastUtil.show(context, MyApplication.getResString(R.string.inviting_live));
                    // Index 1 to 3 picks the slot whose tag isInvited and onInviteCancelled later
                    // match against.
                    switch (index) {
                        case 1:
                            inviteView1.setVisibility(View.VISIBLE);
                            inviteView1.setTag(userId);
                            break;
                        case 2:
                            inviteView2.setVisibility(View.VISIBLE);
                            inviteView2.setTag(userId);
                            break;
                        case 3:
                            inviteView3.setVisibility(View.VISIBLE);
                            inviteView3.setTag(userId);
                            break;
                    }
                    livePresenter.sendMemberCmd(2049, "", userId);

                    Message message = Message.obtain();
                    message.what = REFUSED_INVITE;
                    message.obj = userId;
                    handler.sendMessageDelayed(message, RefusedInviteTimeout);
                } else {
                    livePresenter.sendMemberCmd(2061, "", userId);
                }
            }
        }
        return result;
    }

    /**
     * Matches slot tags against the id; tags start null and are reset to an empty string when
     * freed, and neither equals a real id. Reads the invite views, which only the host path binds.
     */
    private boolean isInvited(String userId) {
        return userId.equals(inviteView1.getTag()) || userId.equals(inviteView2.getTag()) || userId.equals(inviteView3.getTag());
    }

    /**
     * Host only: marks the first member with this id as on mai for agree and as off for any other
     * answer, clearing inviting in both cases.
     */
    @Override
    public void onMaiAnswered(String userId, String answer) {
        if (AvManager.getInstance().getIdStatus() == 1) {
            if (answer.equals("agree")) {
                for (LiveMember member : members) {
                    if (member.getId().equals(userId)) {
                        member.setOnMai(true);
                        member.setInviting(false);
                        actionAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            } else {
                for (LiveMember member : members) {
                    if (member.getId().equals(userId)) {
                        member.setOnMai(false);
                        member.setInviting(false);
                        actionAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Frees every visible slot tagged with this id. Tag and count change at once, so isInvited
     * turns false immediately, while the view itself hides 500 ms later. The null checks cover
     * viewers, whose slots were never bound.
     */
    @Override
    public void onInviteCancelled(String userId) {
        if (inviteView1 != null && inviteView1.getTag() != null && inviteView1.getTag
                ().equals(userId)) {
            if (inviteView1.getVisibility() == View.VISIBLE) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        inviteView1.setVisibility(View.INVISIBLE);
                    }
                }, 500);
                inviteView1.setTag("");
                invitedCount--;
            }
        }
        if (inviteView2 != null && inviteView2.getTag() != null && inviteView2.getTag
                ().equals(userId)) {
            if (inviteView2.getVisibility() == View.VISIBLE) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        inviteView2.setVisibility(View.INVISIBLE);
                    }
                }, 500);
                inviteView2.setTag("");
                invitedCount--;
            }
        }
        if (inviteView3 != null && inviteView3.getTag() != null && inviteView3.getTag
                ().equals(userId)) {
            if (inviteView3.getVisibility() == View.VISIBLE) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        inviteView3.setVisibility(View.INVISIBLE);
                    }
                }, 500);
                inviteView3.setTag("");
                invitedCount--;
            }
        }
    }

    /**
     * Stops mai for this user, closes their view in the room view and hides the camera switch and
     * flash buttons.
     */
    @Override
    public void onMaiEnded(String userId) {
        livePresenter.stopMai();
        ILiveRoomManager.getInstance().getRoomView().closeUserView(userId, 1, true);
        switchCamera.setVisibility(View.GONE);
        flashLight.setVisibility(View.GONE);
        onMai = false;
        applyOnMai.setSelected(false);
    }

    /**
     * Counts the join, then for an id not yet listed puts the member first, raises the stored
     * count, shows list size minus one, appends a come-in feed row and, if the action dialog is
     * open in a non-invite mode, appends the member to its rows.
     */
    @Override
    public void onMemberJoined(String identifier, String nickname, String userAvator) {
        LogUtil.log("member join -->" + nickname);
        joinCount += 1;
        boolean hasExisted = false;
        for (LiveMember member : members) {
            if (member.getId().equals(identifier)) {
                hasExisted = true;
                break;
            }
        }
        if (!hasExisted) {
            LiveMember liveMember = new LiveMember();
            liveMember.setId(identifier);
            liveMember.setAvatar(userAvator);
            liveMember.setName(nickname);
            members.add(0, liveMember);
            // The stored count rises by one while the shown count comes from the list size, so the
            // two can differ until onMembersUpdated sets both.
            int memberCount = AvSettings.getMemberCount();
            AvSettings.setMemberCount(memberCount + 1);
            memberCount = members.size() - 1;
            if (isHost) {
                hostMemberCount.setText("" + (memberCount));
            } else {
                viewerMemberCount.setText("" + (memberCount));
            }

            updateMemberListVisibility();
            memberAdapter.d(0);
            LiveMessage message = new LiveMessage();
            message.setType(0);
            message.setName(nickname);
            message.setContent(MyApplication.getResString(R.string.come_in));
            messages.add(message);
            messageAdapter.d(messages.size());
            if (messages.size() > 1) {
                messagesRecycler.b(messages.size());
            }
            if (actionDialog.isShowing()) {
                if (!actionAdapter.getType().equals("invite")) {
                    actionList.add(liveMember);
                    actionAdapter.d(actionList.size());
                }
            }
        }
    }

    /**
     * A viewer seeing the host leave gets a toast and quits at once. Otherwise the stored count
     * drops by one but never below zero, the member and any application of theirs are removed, and
     * an open action dialog is updated: rebuilt in qiemai mode, or the single row removed in
     * message mode.
     */
    @Override
    public void onMemberLeft(String identifier, String nickname) {
        if (AvManager.getInstance().getIdStatus() == 0 && identifier.equals(AvSettings.getHostId())) {
            ToastUtil.show(context, MyApplication.getResString(R.string.host_quite_live));
            livePresenter.quitRoom();
            return;
        }
        if (AvSettings.getMemberCount() > 0) {
            AvSettings.setMemberCount(AvSettings.getMemberCount() - 1);
        }
        for (LiveMember member : members) {
            if (member.getId().equals(identifier)) {
                // Each loop breaks right after removing, so its iterator is not used again on the
                // changed list.
                int position = members.indexOf(member);
                members.remove(position);
                int memberCount = 0;
                // An emptied list leaves the shown count as it was.
                if (members.size() > 0) {
                    memberCount = members.size() - 1;
                    if (isHost) {
                        hostMemberCount.setText("" + (memberCount));
                    } else {
                        viewerMemberCount.setText("" + (memberCount));
                    }
                }

                updateMemberListVisibility();
                memberAdapter.e(position);
                break;
            }
        }
        for (LiveMember member : applyList) {
            if (member.getId().equals(identifier)) {
                int position = applyList.indexOf(member);
                applyList.remove(position);
                break;
            }
        }
        if (actionDialog.isShowing() && actionAdapter.getType().equals("qiemai")) {
            actionList.clear();
            actionList.addAll(applyList);
            actionList.addAll(members);
            actionAdapter.notifyDataSetChanged();
        }
        if (actionDialog.isShowing() && actionAdapter.getType().equals("message")) {
            for (LiveMember member : actionList) {
                if (member.getId().equals(identifier)) {
                    int position = actionList.indexOf(member);
                    actionList.remove(position);
                    actionAdapter.e(position);
                    break;
                }
            }
        }
    }

    /**
     * Closes only the mai invite dialog, and only if it is showing; the host has none, hence the
     * null check.
     */
    @Override
    public void dismissApplyDialog() {
        if (maiInviteDialog != null) {
            if (maiInviteDialog.isShowing()) {
                maiInviteDialog.dismiss();
                return;
            }
        }
    }

    /**
     * While the host is away the overlay shows and the feed is hidden; onHostBack reverses both.
     */
    @Override
    public void onHostLeft(String identifier, String nickname) {
        hostLeaveView.setVisibility(View.VISIBLE);
        messagesRecycler.setVisibility(View.GONE);
    }

    @Override
    public void onHostBack(String identifier, String nickname) {
        hostLeaveView.setVisibility(View.GONE);
        messagesRecycler.setVisibility(View.VISIBLE);
    }

    /**
     * Asks the server to remove targetId from the room off the main thread. For any non-null
     * result, true or false, it shows the kick toast, exits the room and sends member command 7 to
     * the target.
     */
    @Override
    public void kickUser(final String targetId) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                Boolean result = kickRequest((String[]) params);
                return result;
            }

            @Override
            protected void onPostExecute(Object result) {
                Boolean success = (Boolean) result;
                onKickResult(success);
            }

            protected Boolean kickRequest(String... params) {
                Boolean result = RoomApi.kickMember(Integer.valueOf(AvSettings.getRoomId()), ActivityHelper.parseId(targetId));
                return result;
            }

            protected void onKickResult(Boolean success) {
                if (success != null) {
                    ToastUtil.show(context, MyApplication.getResString(R.string.kick_by_admin));
                    livePresenter.exitRoom(true);
                    livePresenter.sendMemberCmd(7, "", targetId);
                }
            }
        }.execute(new String[0]);
    }

    /**
     * Resumes the room; a host also sends group command 5 and restarts the heartbeat if onPause
     * stopped it. This can start it before onRoomEntered, which then finds a timer already set and
     * schedules nothing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ILiveRoomManager.getInstance().onResume();
        if (AvManager.getInstance().getIdStatus() == 1) {
            livePresenter.sendGroupCmd(5, "");
            if (timerPaused) {
                startHeartBeat();
                timerPaused = false;
            }
        }
    }

    /**
     * Pauses the room; a host sends group command 4 and stops the heartbeat, flagging it for
     * onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ILiveRoomManager.getInstance().onPause();
        if (AvManager.getInstance().getIdStatus() == 1) {
            livePresenter.sendGroupCmd(4, "");
            stopHeartBeat();
            timerPaused = true;
        }
    }

    /**
     * Releases the chat view, drops pending invite timeouts so none runs against released
     * presenters, resets the room status to 0 and unregisters the receiver. The presenters are
     * nulled after release, which the heartbeat failure path checks; onPause, which runs before
     * this, has already stopped the host's timer.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (userCardDialog.getChatView() != null) {
            userCardDialog.getChatView().release();
        }
        invitedCount = 0;
        handler.removeMessages(REFUSED_INVITE);
        AvSettings.setRoomStatus(0);
        livePresenter.release();
        roomPresenter.release();
        livePresenter = null;
        roomPresenter = null;
        unregisterForceLineReceiver();
    }

    /**
     * Back goes through the end dialog instead of closing directly.
     */
    @Override
    public void onBackPressed() {
        showEndLiveDialog();
    }

    /**
     * Status 1 gets the end-live question and others the quit question; the dialog is shown only
     * if it is not already up.
     */
    private void showEndLiveDialog() {
        if (AvManager.getInstance().getIdStatus() == 1) {
            endLiveTitle.setText(getString(R.string.live_end_ask_tips));
        } else {
            endLiveTitle.setText(getString(R.string.live_quit_ask_tips));
        }
        if (!endLiveDialog.isShowing()) {
            endLiveDialog.show();
        }
    }

    private TextView endLiveTitle;
    private Dialog endLiveDialog;

    /**
     * Confirming exits the room with a progress dialog that onRoomExit dismisses, or finishes at
     * once if the live never started. Cancel only closes the dialog.
     */
    private void initEndLiveDialog() {
        endLiveDialog = new Dialog(this, R.style.floag_dialog);
        endLiveDialog.setContentView(R.layout.dialog_end_live);

        Window window = endLiveDialog.getWindow();
        window.setGravity(Gravity.CENTER);

        endLiveTitle = (TextView) endLiveDialog.findViewById(R.id.title);

        TextView btnSure = (TextView) endLiveDialog.findViewById(R.id.btn_sure);
        btnSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (liveStarted) {
                    if (livePresenter != null) {
                        progressDialog = AppUtil.showProgressDialog(LiveActivity.this, MyApplication.getResString(R.string.quite_live));
                        livePresenter.exitRoom(true);
                    }
                } else {
                    finish();
                }
                endLiveDialog.dismiss();
            }
        });
        TextView btnCancel = (TextView) endLiveDialog.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endLiveDialog.cancel();
            }
        });
    }

    private Dialog endInfoDialog;
    private Dialog userDetailDialog;
    private ImageView userDetailClose;
    private HeadIconView userHeadIcon;
    private TextView kickButton;
    private TextView userNameText;
    private TextView userIdText;
    private TextView userLocateText;
    private TextView playCountText;
    private TextView followerCountText;
    private TextView followCountText;
    private TextView followText;
    private TextView privateMessageText;
    private TextView mainPageText;

    /**
     * One UserDetailClickListener serves all five buttons and tells them apart by identity.
     */
    private void initUserDetailDialog() {
        userDetailDialog = new Dialog(this, R.style.floag_dialog);
        userDetailDialog.setContentView(R.layout.dialog_live_user_detail);
        Window window = userDetailDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        kickButton = (TextView) userDetailDialog.findViewById(R.id.kick_person);
        userDetailClose = (ImageView) userDetailDialog.findViewById(R.id.close_dialog);
        userHeadIcon = (HeadIconView) userDetailDialog.findViewById(R.id.head_icon_view);
        userNameText = (TextView) userDetailDialog.findViewById(R.id.user_name);
        userIdText = (TextView) userDetailDialog.findViewById(R.id.user_id);
        userLocateText = (TextView) userDetailDialog.findViewById(R.id.user_locate);
        playCountText = (TextView) userDetailDialog.findViewById(R.id.play_count);
        followerCountText = (TextView) userDetailDialog.findViewById(R.id.follower_count);
        followCountText = (TextView) userDetailDialog.findViewById(R.id.follow_count);
        followText = (TextView) userDetailDialog.findViewById(R.id.follow);
        privateMessageText = (TextView) userDetailDialog.findViewById(R.id.private_message);
        mainPageText = (TextView) userDetailDialog.findViewById(R.id.main_page);
        View.OnClickListener listener = new UserDetailClickListener();
        userDetailClose.setOnClickListener(listener);
        followText.setOnClickListener(listener);
        privateMessageText.setOnClickListener(listener);
        mainPageText.setOnClickListener(listener);
        kickButton.setOnClickListener(listener);
    }

    /**
     * User last shown in the detail dialog, used as a cache by showUserDetail and as the target of
     * the follow, message, main page and kick actions.
     */
    private User currentUser;
    /**
     * Set when the main page link is chosen; onRoomExit then opens that user's page instead of
     * only finishing.
     */
    private boolean openUserPage;

    /**
     * Full-screen end summary for the host; closing it or dismissing it any other way finishes the
     * activity.
     */
    private void initEndInfoDialog() {
        endInfoDialog = new Dialog(this, R.style.floag_dialog);
        endInfoDialog.setContentView(R.layout.dialog_live_back_info);
        Window window = endInfoDialog.getWindow();
        WindowManager.LayoutParams parm = window.getAttributes();
        parm.width = screenWidth;
        parm.height = screenHeight;
        window.setAttributes(parm);
        infoText = (TextView) endInfoDialog.findViewById(R.id.info);

        viewerCountText = (TextView) endInfoDialog.findViewById(R.id.viewer_count);

        heartCountText = (TextView) endInfoDialog.findViewById(R.id.heart_count);

        TextView closeText = (TextView) endInfoDialog.findViewById(R.id.close);
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        endInfoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }

    /**
     * Bottom sheet half the screen tall, e.g. 960 px on a 1920 px screen, showing the shared
     * action adapter.
     */
    private void initActionDialog() {
        actionDialog = new Dialog(this, R.style.my_input_dialog);
        actionDialog.setContentView(R.layout.dialog_live_action);
        Window window = actionDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams parameters = window.getAttributes();
        parameters.width = screenWidth;
        parameters.height = (int) (screenHeight / 2.0);
        window.setAttributes(parameters);

        actionTitle = (TextView) actionDialog.findViewById(R.id.title);
        actionClose = (ImageView) actionDialog.findViewById(R.id.close);
        actionClose.setOnClickListener(this);
        actionRecycler = (RecyclerView) actionDialog.findViewById(R.id.action_recycler_view);
        ListLayoutManager layoutManager = new ListLayoutManager(context, LinearLayoutManager
                .VERTICAL, false);
        actionRecycler.setLayoutManager(layoutManager);
        actionRecycler.setAdapter(actionAdapter);
    }

    /**
     * Builds the host's friend invite sheet with a normal header and a search header. Back leaves
     * search and reloads the first page of friends; the search key starts a keyword search. Both
     * clear loadedPositions so paging starts fresh.
     */
    private void initInviteDialog() {
        inviteDialog = new Dialog(this, R.style.my_input_dialog);
        inviteDialog.setContentView(R.layout.dialog_live_invite_friends);
        Window window = inviteDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams parameters = window.getAttributes();
        parameters.width = screenWidth;
        parameters.height = (int) (screenHeight / 2.0);
        window.setAttributes(parameters);
        final View normalView = inviteDialog.findViewById(R.id.normal_view);
        final View searchView = inviteDialog.findViewById(R.id.search_view);

        TextView title = (TextView) inviteDialog.findViewById(R.id.title);
        title.setText(MyApplication.getResString(R.string.invite_person));
        ImageView close = (ImageView) inviteDialog.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviteDialog.dismiss();
            }
        });
        ImageView search = (ImageView) inviteDialog.findViewById(R.id.search_image);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                normalView.setVisibility(View.GONE);
                searchView.setVisibility(View.VISIBLE);
            }
        });
        ImageView back = (ImageView) inviteDialog.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                normalView.setVisibility(View.VISIBLE);
                searchView.setVisibility(View.GONE);
                loadedPositions.clear();
                searching = false;
                loadFriends(null);
            }
        });
        final EditText searchEdit = (EditText) inviteDialog.findViewById(R.id
                .search_edit_text);
        // Consumes search and enter on both key down and key up but acts only on up, so one press
        // starts one search. searching is set before the keyword check, so an empty keyword
        // switches paging to search mode without loading anything.
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER) {
                    result = true;
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (!loadingFriends) {
                            loadedPositions.clear();
                            searching = true;
                            searchKeyword = searchEdit.getText().toString();
                            if (CollectionUtil.hasText(searchKeyword)) {
                                loadFriendsSearch(searchKeyword, null);
                            }
                        }
                    }
                }
                return result;
            }
        });
        ImageView delete = (ImageView) inviteDialog.findViewById(R.id.search_delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
            }
        });
        inviteRecycler = (RecyclerView) inviteDialog.findViewById(R.id
                .action_recycler_view);
        ListLayoutManager layoutManager = new ListLayoutManager(this.context, LinearLayoutManager
                .VERTICAL, false);
        inviteRecycler.setLayoutManager(layoutManager);
        inviteRecycler.setAdapter(actionAdapter);
    }

    /**
     * True while the invite list shows search results, telling ActionAdapter which loader fetches
     * the next page.
     */
    private boolean searching;
    /**
     * Rows whose next-page fetch was already started, so rebinding the same row does not fetch
     * again.
     */
    private Set<Integer> loadedPositions = new HashSet<>();

    /**
     * Fetches a page of 20 friends matching search, scoped to the room; a null seq replaces
     * friendList and a seq appends after that point. The loading flag is cleared when the result
     * arrives, even an empty one.
     */
    private void loadFriendsSearch(final String search, final String seq) {
        loadingFriends = true;
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                List<User> result = loadFriends((String[]) objects);
                return result;
            }

            @Override
            protected void onPostExecute(Object result) {
                List<User> list = (List<User>) result;
                onFriendsLoaded(list);
            }

            protected List<User> loadFriends(String... params) {
                List<User> result = ApiHandler.searchFriends("friends", search, seq, Integer.valueOf(20),
                        Integer.valueOf(AvSettings.getRoomId()));
                return result;
            }

            protected void onFriendsLoaded(List<User> result) {
                loadingFriends = false;
                if (seq == null) {
                    friendList.clear();
                }
                if (CollectionUtil.isNotEmpty(result)) {
                    friendList.addAll(result);
                }
                actionAdapter.notifyDataSetChanged();
            }
        }.execute(new String[0]);
    }

    /**
     * Built on first use; the title asks to leave when on mai and to apply otherwise.
     */
    private void showApplyOnMaiDialog() {
        if (applyDialog == null) {
            initApplyDialog();
        }
        if (onMai) {
            applyTitle.setText(R.string.live_apply_leave_mai_tips);
        } else {
            applyTitle.setText(R.string.live_apply_on_mai_tips);
        }
        applyDialog.show();
    }

    /**
     * Viewer's answer to a host invitation: agree starts mai, shows the camera switch, marks on
     * mai and sends 2051 to the host; refuse sends 2052. Both close the dialog.
     */
    private void initMaiInviteDialog() {
        maiInviteDialog = new Dialog(this, R.style.inputdialog);
        maiInviteDialog.setContentView(R.layout.invite_dialog);
        Window window = maiInviteDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        TextView agreeButton = (TextView) maiInviteDialog.findViewById(R.id.invite_agree);
        TextView refuseButton = (TextView) maiInviteDialog.findViewById(R.id.invite_refuse);
        agreeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                livePresenter.startMai();
                dismissApplyDialog();
                switchCamera.setVisibility(View.VISIBLE);
                onMai = true;
                applyOnMai.setSelected(true);
                livePresenter.sendMemberCmd(2051, "", AvSettings.getHostId());
            }
        });
        refuseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                livePresenter.sendMemberCmd(2052, "", AvSettings.getHostId());
                dismissApplyDialog();
            }
        });
    }

    /**
     * Reuses the invite layout with sure and cancel labels. Confirm while on mai ends mai locally
     * and sends group command 2063 with the own id; otherwise it sends 2060 with the host id and
     * adds the application to the local feed.
     */
    private void initApplyDialog() {
        applyDialog = new Dialog(this, R.style.inputdialog);
        applyDialog.setContentView(R.layout.invite_dialog);
        Window window = applyDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        applyTitle = (TextView) applyDialog.findViewById(R.id.title);
        TextView agreeButton = (TextView) applyDialog.findViewById(R.id.invite_agree);
        agreeButton.setText(R.string.btn_sure);
        TextView refuseButton = (TextView) applyDialog.findViewById(R.id.invite_refuse);
        refuseButton.setText(R.string.btn_cancel);
        agreeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                applyDialog.dismiss();
                if (onMai) {
                    onMaiEnded(AvManager.getInstance().getIdentifier());
                    livePresenter.sendGroupCmd(2063, AvManager.getInstance().getIdentifier());
                } else {
                    livePresenter.sendGroupCmd(2060, AvSettings.getHostId());
                    LiveMessage message = new LiveMessage();
                    message.setType(0);
                    message.setName(AvManager.getInstance().getNickName());
                    message.setContent(MyApplication.getResString(R.string.apply_on_mai_list));
                    messages.add(message);
                    messageAdapter.d(messages.size());
                    if (messages.size() > 1) {
                        messagesRecycler.b(messages.size());
                    }
                }
            }
        });
        refuseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                applyDialog.dismiss();
            }
        });
    }

    /**
     * Fetches 20 of this user's friends after seq, scoped to the room; a null seq replaces the
     * list. Unlike the search loader it leaves loadingFriends untouched.
     */
    private void loadFriends(final String seq) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                List<User> result = loadFriends((String[]) objects);
                return result;
            }

            @Override
            protected void onPostExecute(Object result) {
                List<User> list = (List<User>) result;
                onFriendsLoaded(list);
            }

            protected List<User> loadFriends(String... params) {
                List<User> result = ApiHandler.getFriends(ActivityHelper.parseId(AvManager.getInstance().getIdentifier()), seq, Integer.valueOf(20),
                        Integer.valueOf(AvSettings.getRoomId()));
                return result;
            }

            protected void onFriendsLoaded(List<User> result) {
                if (seq == null) {
                    friendList.clear();
                }
                if (CollectionUtil.isNotEmpty(result)) {
                    friendList.addAll(result);
                }
                actionAdapter.notifyDataSetChanged();
            }
        }.execute(new String[0]);
    }

    /**
     * From API 23 on, gathers every listed permission not yet granted and asks for all of them in
     * one request with code 0; earlier versions grant them at install time.
     */
    void requestLivePermissions(){
        List<String> permissions = new ArrayList<>();

        if(Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (checkSelfPermission(Manifest.permission.WAKE_LOCK) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WAKE_LOCK);
            }
            if (checkSelfPermission(Manifest.permission.MODIFY_AUDIO_SETTINGS) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
            }

            if (permissions.size() != 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]),
                        0);
            }
        }
    }

    /**
     * Passes results on to the user card's chat view, if it has one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (userCardDialog.getChatView() != null) {
            userCardDialog.getChatView().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Actions of the user detail dialog, all of which need currentUser loaded, so clicks before
     * that are ignored. Follow applies only to another user not yet followed; main page sets
     * openUserPage and exits the room so onRoomExit can open it; kick sends member command 6 with
     * the user's id as a string.
     */
    class UserDetailClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (currentUser != null) {
                if (v == followText) {
                    if (!currentUser.getIdInServer().equals(TokenProvider.getUserId())) {
                        if (currentUser.getFollowState() == 0) {
                            followUser(currentUser.getIdInServer(), true, false);
                        }
                    }
                } else if (v == privateMessageText) {
                    userDetailDialog.dismiss();
                    boolean isHost = AvManager.getInstance().getIdStatus() == 1;
                    userCardDialog.setUser(currentUser, isHost);
                    userCardDialog.show();
                    userCardDialog.setTitleName(currentUser.getName());
                } else if (v == mainPageText) {
                    openUserPage = true;
                    userDetailDialog.dismiss();
                    livePresenter.exitRoom(true);
                } else if (v == userDetailClose) {
                    userDetailDialog.dismiss();
                } else if (v == kickButton) {
                    livePresenter.sendMemberCmd(6, "", ActivityHelper.idToString(currentUser.getIdInServer()));
                }
            }
        }
    }

    private UserCardDialog userCardDialog;

    /**
     * Runs on the timer's thread, sending the room id, stored member count and like total. A
     * failed beat posts to the main thread to show any server message and exit the room, skipped
     * if onDestroy has already cleared livePresenter.
     */
    private class HeartBeatTask extends TimerTask {
        @Override
        public void run() {
            LogUtil.log("HeartBeatTask " + AvSettings.getHostId());
            final HeartBeatResult
                    result = RoomApi.heartBeat(
                    "" + AvSettings.getRoomId(), Integer.valueOf(AvSettings.getMemberCount()), Integer
                            .valueOf(AvSettings.getLikeCount()));
            if (!result.isSuccess()) {
                MyApplication.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (CollectionUtil.hasText(result.getMessage())) {
                            ToastUtil.show(context, result.getMessage());
                        }
                        if (livePresenter != null) {
                            livePresenter.exitRoom(true);
                        }
                    }
                });
            }
        }
    }

    /**
     * Holder for all three action list modes. Each button's tag holds its row's model, a User in
     * invite mode and a LiveMember otherwise, and the click handlers read it from there, so a
     * recycled view acts on the row it currently shows.
     */
    class ActionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView name;
        public ImageView icon;
        public TextView content;
        public ImageView qieMaiButton;
        public ImageView inviteButton;
        public ImageView privateMsgButton;
        public TextView messageTime;
        public TextView messageCount;
        public TextView topTag;
        public ImageView dealSureButton;
        public ImageView dealRefuseButton;
        public View itemLayout;
        public View dealOnMaiBox;

        public ActionViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.icon);
            name = (TextView) view.findViewById(R.id.name);
            content = (TextView) view.findViewById(R.id.content);
            qieMaiButton = (ImageView) view.findViewById(R.id.qie_mai);
            inviteButton = (ImageView) view.findViewById(R.id.invite);
            privateMsgButton = (ImageView) view.findViewById(R.id.pri_msg);
            messageTime = (TextView) view.findViewById(R.id.message_time);
            messageCount = (TextView) view.findViewById(R.id.message_count);
            topTag = (TextView) view.findViewById(R.id.top_tag);
            dealOnMaiBox = view.findViewById(R.id.deal_on_mai_box);
            dealRefuseButton = (ImageView) view.findViewById(R.id.deal_on_mai_refuse);
            dealRefuseButton.setOnClickListener(this);
            dealSureButton = (ImageView) view.findViewById(R.id.deal_on_mai_sure);
            dealSureButton.setOnClickListener(this);
            itemLayout = view.findViewById(R.id.item_layout);
            itemLayout.setOnClickListener(this);
            qieMaiButton.setOnClickListener(this);
            privateMsgButton.setOnClickListener(this);
            // Selected means already invited. Otherwise the friend is invited to the room in the
            // background and, on success, the button is selected and the user's invite state set
            // to 2, which onBindViewHolder reads to keep it selected.
            inviteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    User user = null;
                    if (v.getTag() != null) {
                        if (v.getTag() instanceof User) {
                            user = (User) v.getTag();
                        }
                    }
                    if (user != null) {
                        if (v.isSelected()) {
                            ToastUtil.show(context, MyApplication.getResString(R.string.has_invited));
                        } else {
                            final User invitee = user;
                            new AsyncTask() {
                                @Override
                                protected Object doInBackground(Object[] objects) {
                                    Boolean result = inviteRequest((Integer[]) objects);
                                    return result;
                                }

                                @Override
                                protected void onPostExecute(Object result) {
                                    Boolean success = (Boolean) result;
                                    onInviteResult(success);
                                }

                                protected Boolean inviteRequest(Integer... ids) {
                                    List<Integer> invites = new ArrayList<Integer>();
                                    invites.add(ids[0]);
                                    Boolean result = RoomApi.inviteFriends("" + AvSettings.getRoomId(), invites);
                                    return result;
                                }

                                protected void onInviteResult(Boolean success) {
                                    if (success) {
                                        v.setSelected(true);
                                        invitee.setInviteState(2);
                                    }
                                }
                            }.execute(new Integer[]{user.getIdInServer()});
                        }
                    }
                }
            });
        }

        /**
         * Reads the LiveMember from the tag and does nothing without one, so row taps work only in
         * message mode, the only mode that tags itemLayout.
         */
        @Override
        public void onClick(View v) {
            LiveMember member =
                    v.getTag() != null && v.getTag() instanceof LiveMember ? (LiveMember) v.getTag() : null;
            if (member != null) {
                // The button and a row tap both open the user card with a User built from the
                // member's name, avatar and parsed id.
                if (v == privateMsgButton) {
                    actionDialog.dismiss();
                    userCardDialog.show();
                    userCardDialog.setTitleName(member.getName());
                    User user = new User();
                    user.setName(member.getName());
                    user.setIcon(member.getAvatar());
                    user.setIdInServer(ActivityHelper.parseId(member.getId()));
                    boolean isHost = AvManager.getInstance().getIdStatus() == 1;
                    userCardDialog.setUser(user, isHost);
                } else if (v == itemLayout) {
                    actionDialog.dismiss();
                    userCardDialog.show();
                    userCardDialog.setTitleName(member.getName());
                    User user = new User();
                    user.setName(member.getName());
                    user.setIcon(member.getAvatar());
                    user.setIdInServer(ActivityHelper.parseId(member.getId()));
                    boolean isHost = AvManager.getInstance().getIdStatus() == 1;
                    userCardDialog.setUser(user, isHost);
                } else if (v == qieMaiButton) {
                    if (member.isInviting()) {
                        ToastUtil.show(context, MyApplication.getResString(R.string.inviting_live));
                    } else if (!member.isOnMai() && !v.isSelected()) {
                        if (inviteUser(member.getId(), true)) {
                            member.setInviting(true);
                        }
                    } else if (member.isOnMai() && v.isSelected()) {
                        onMaiAnswered(member.getId(), "refuse");
                        livePresenter.sendGroupCmd(2050, member.getId());
                        ILiveRoomManager.getInstance().getRoomView().closeUserView(member.getId(), 1, true);
                    }
                } else if (v == dealRefuseButton) {
                    livePresenter.sendMemberCmd(2062, "", member.getId());
                    applyList.remove(member);
                    actionList.clear();
                    actionList.addAll(applyList);
                    actionList.addAll(members);
                    actionAdapter.notifyDataSetChanged();

                } else if (v == dealSureButton) {
                    if (inviteUser(member.getId(), false)) {
                        applyList.remove(member);
                        actionList.clear();
                        actionList.addAll(applyList);
                        for (LiveMember liveMember : members) {
                            if (liveMember.getId().equals(member.getId())) {
                                liveMember.setOnMai(true);
                                break;
                            }
                        }
                        actionList.addAll(members);
                        actionAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    class MessageViewHolder extends RecyclerView.ViewHolder {

        public TextView messageText;
        public View messageItemLayout;

        public MessageViewHolder(View view) {
            super(view);
            messageItemLayout = view.findViewById(R.id.message_item_layout);
            messageText = (TextView) view.findViewById(R.id.message);
        }
    }

    /**
     * Tapping an avatar opens the detail dialog for the member held in the view's tag.
     */
    class MemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView memberImage;

        public MemberViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            memberImage = (ImageView) view.findViewById(R.id.member_image);
        }

        @Override
        public void onClick(View v) {
            userDetailDialog.show();
            if (v.getTag() != null && v.getTag() instanceof LiveMember) {
                LiveMember member = (LiveMember) v.getTag();
                showUserDetail(ActivityHelper.parseId(member.getId()));
            }
        }
    }

    /**
     * One adapter for the invite and action dialogs; actionType picks friendList for invite and
     * actionList otherwise, and starts empty, which counts as a non-invite mode.
     */
    class ActionAdapter extends RecyclerView.Adapter {

        private String actionType = "";

        public void setType(String type) {
            actionType = type;
        }

        public String getType() {
            return actionType;
        }

        @Override
        public ActionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            ActionViewHolder viewHolder = new ActionViewHolder(LayoutInflater.from(context).inflate(R.layout.live_action_dialog_item,
                    viewGroup, false));
            return viewHolder;
        }

        /**
         * Every optional view is reset first, because a holder may have last shown a row of
         * another mode.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ActionViewHolder actionViewHolder = (ActionViewHolder) viewHolder;
            actionViewHolder.privateMsgButton.setVisibility(View.GONE);
            actionViewHolder.inviteButton.setVisibility(View.GONE);
            actionViewHolder.qieMaiButton.setVisibility(View.GONE);
            actionViewHolder.dealOnMaiBox.setVisibility(View.GONE);
            actionViewHolder.content.setVisibility(View.GONE);
            actionViewHolder.topTag.setVisibility(View.GONE);
            actionViewHolder.messageTime.setVisibility(View.INVISIBLE);
            actionViewHolder.messageCount.setVisibility(View.INVISIBLE);
            actionViewHolder.itemLayout.setTag(null);
            if (actionType.equals("invite")) {
                User user = friendList.get(position);
                ImageLoader.load(actionViewHolder.icon, user.getIcon(), null,
                        R.mipmap.mine_unlogin, false);
                actionViewHolder.name.setText(user.getName());
                actionViewHolder.inviteButton.setVisibility(View.VISIBLE);
                actionViewHolder.inviteButton.setTag(user);
                actionViewHolder.inviteButton.setSelected(false);
                if (user.getInviteState() != null && user.getInviteState() == 2) {
                    actionViewHolder.inviteButton.setSelected(true);
                }
                // Load the next page when the list is scrolled close to its end
                if (!loadedPositions.contains(position)) {
                    // E.g. with 20 friends loaded, binding position 10 fetches the page after item
                    // 19; with 40 loaded, position 30 does. A list shorter than 10 never matches,
                    // so it never pages.
                    if (position == friendList.size() - 10) {
                        loadedPositions.add(position);
                        if (!searching) {
                            loadFriends(friendList.get(friendList.size() - 1).getSeq());
                        } else {
                            loadFriendsSearch(searchKeyword, friendList.get(friendList.size() - 1)
                                    .getSeq());
                        }
                    }
                }
            } else {
                LiveMember member = actionList.get(position);
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)
                        actionViewHolder.itemView.getLayoutParams();
                // The local user's own row is collapsed to zero size rather than removed, keeping
                // positions in line with actionList.
                if (member.getId().equals(AvManager.getInstance().getIdentifier())) {
                    layoutParams.width = 0;
                    layoutParams.height = 0;
                } else {
                    layoutParams.height = RecyclerView.LayoutParams.MATCH_PARENT;
                    layoutParams.width = RecyclerView.LayoutParams.WRAP_CONTENT;
                    ImageLoader.load(actionViewHolder.icon, member.getAvatar(), null, R.mipmap.mine_unlogin, false);
                    actionViewHolder.name.setText(member.getName());
                    if (actionType.equals("message")) {
                        actionViewHolder.privateMsgButton.setTag(member);
                        actionViewHolder.itemLayout.setTag(member);
                        LastMessage message = member.getLastMessage();
                        if (message != null) {
                            actionViewHolder.privateMsgButton.setVisibility(View.GONE);
                            actionViewHolder.content.setVisibility(View.VISIBLE);
                            actionViewHolder.messageTime.setVisibility(View.VISIBLE);
                            actionViewHolder.content.setText(message.getSummary());
                            String text = TimeFormatter.format(message.getLastTime());
                            actionViewHolder.messageTime.setText(text);
                            long unReadCount = message.getUnreadCount();
                            // Unread counts above 99 show as 99; zero leaves the count hidden.
                            if (unReadCount > 99) {
                                unReadCount = 99;
                            }
                            if (unReadCount > 0) {
                                actionViewHolder.messageCount.setVisibility(View.VISIBLE);
                                actionViewHolder.messageCount.setText(unReadCount
                                        + "");
                            }
                        } else {
                            actionViewHolder.privateMsgButton.setVisibility(View.VISIBLE);
                        }
                    } else if (actionType.equals("qiemai")) {
                        // Positions below applyList.size() are applicants with accept and refuse
                        // buttons; the rest are members with the qiemai toggle.
                        if (position < applyList.size()) {
                            actionViewHolder.dealOnMaiBox.setVisibility(View.VISIBLE);
                            actionViewHolder.dealRefuseButton.setTag(member);
                            actionViewHolder.dealSureButton.setTag(member);
                        } else {
                            actionViewHolder.qieMaiButton.setVisibility(View.VISIBLE);
                            actionViewHolder.qieMaiButton.setTag(member);
                        }
                        if (member.isOnMai()) {
                            actionViewHolder.qieMaiButton.setSelected(true);
                        } else {
                            actionViewHolder.qieMaiButton.setSelected(false);
                        }
                        actionViewHolder.topTag.setVisibility(View.VISIBLE);
                        // Headers mark the two groups: with 2 applicants, position 0 gets the
                        // application header and position 2 the member header. With none, position
                        // 0 equals applyList.size(), so the member header wins.
                        if (position == applyList.size()) {
                            actionViewHolder.topTag.setText(R.string.live_member_list);
                        } else if (position == 0) {
                            actionViewHolder.topTag.setText(R.string.apply_on_mai_list);
                        } else {
                            actionViewHolder.topTag.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return actionType.equals("invite") ? friendList.size() : actionList.size();
        }
    }

    /**
     * Draws the feed; null rows are the seeded placeholders, which stay invisible but keep their
     * space.
     */
    class MessageAdapter extends RecyclerView.Adapter {

        @Override
        public MessageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            MessageViewHolder viewHolder = new MessageViewHolder(LayoutInflater.from(context).inflate(R.layout
                    .live_messages_item, viewGroup, false));
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            MessageViewHolder messageViewHolder = (MessageViewHolder) viewHolder;
            LiveMessage message = messages.get(position);
            if (message != null) {
                messageViewHolder.messageItemLayout.setVisibility(View.VISIBLE);
                String name = message.getName();
                String text = message.getContent();
                StringBuilder builder = new StringBuilder();
                // Names over 12 and texts over 50 units, as StringUtil counts them, are cut and
                // marked with dots.
                int nameLen = 12;
                int len = 50;
                if (StringUtil.length(name) > nameLen) {
                    name = StringUtil.substring(name, nameLen) + "..";
                }
                if (StringUtil.length(text) > len) {
                    text = StringUtil
                            .substring(text, len) + "...";
                }
                builder.append(name).append("：").append(text);
                SpannableString spannableString = new SpannableString(builder.toString());
                // Colours the name plus the full-width colon after it; e.g. the name abc gives a
                // span from 0 to 4.
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ffd200")), 0, name
                        .length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                messageViewHolder.messageText.setText(spannableString);
                // Like rows get a random heart on the right; other rows clear any drawable a
                // recycled holder still carries. The heart is picked on each bind, so it can
                // change when the row is rebound.
                if (message.getType() == 1) {
                    int res = heartIcons[random.nextInt(5)];
                    Drawable drawable = getResources().getDrawable(res);
                    if (drawable != null) {
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable
                                .getMinimumHeight());
                        messageViewHolder.messageText.setCompoundDrawablePadding(8);
                        messageViewHolder.messageText.setCompoundDrawables(null, null, drawable, null);
                    }
                } else {
                    messageViewHolder.messageText.setCompoundDrawables(null, null, null, null);
                }
            } else {
                messageViewHolder.messageItemLayout.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }
    }

    /**
     * Draws the avatar strip from members.
     */
    class MemberAdapter extends RecyclerView.Adapter {

        @Override
        public MemberViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            MemberViewHolder viewHolder = new MemberViewHolder(LayoutInflater.from(context).inflate(R.layout
                    .live_members_item, viewGroup, false));
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            MemberViewHolder memberViewHolder = (MemberViewHolder) viewHolder;
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) memberViewHolder
                    .itemView.getLayoutParams();
            LiveMember member = members.get(position);
            // The host's entry is collapsed to zero size but kept in the list.
            if (member.getId().equals(AvSettings.getHostId())) {
                layoutParams.height = 0;
                layoutParams.width = 0;
            } else {
                layoutParams.height = RecyclerView.LayoutParams.MATCH_PARENT;
                layoutParams.width = RecyclerView.LayoutParams.WRAP_CONTENT;
                memberViewHolder.itemView.setTag(member);
                String imageUrl = member.getAvatar();
                // Null or empty avatar urls skip loading.
                if (imageUrl != null && !imageUrl.equals("")) {
                    ImageLoader.load(memberViewHolder.memberImage, imageUrl, null, null, false);
                }
            }
            // Applies the size chosen above, which the zero size needs to take effect.
            memberViewHolder.itemView.setLayoutParams(layoutParams);
        }

        @Override
        public int getItemCount() {
            return members.size();
        }
    }

    /**
     * Registered for ON_FORCE_LINE only; onDestroy unregisters it.
     */
    private void registerForceLineReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("ON_FORCE_LINE");
        registerReceiver(forceLineReceiver,filter);
    }

    private void unregisterForceLineReceiver(){
        unregisterReceiver(forceLineReceiver);
    }
}
