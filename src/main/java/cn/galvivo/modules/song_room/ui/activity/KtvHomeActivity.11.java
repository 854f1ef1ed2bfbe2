package cn.galvivo.modules.song_room.ui.activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.im.view.CircleImageView;
import cn.galvivo.modules.live_trtc.bean.LiveColorBarrage;
import cn.galvivo.modules.live_trtc.model_view.LiveFlyManager;
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewGiftBoxAndHotProgressV2;
import cn.galvivo.modules.live_trtc.presenter.EnterLiveEffectPresenter;
import cn.galvivo.modules.live_trtc.presenter.SystemMsgQueuePresenter;
import cn.galvivo.modules.song_room.adapter.KtvBottomViewerAdapter;
import cn.galvivo.modules.song_room.adapter.KtvReverbAdapter;
import cn.galvivo.modules.song_room.adapter.KtvSchoolCourseAdapter;
import cn.galvivo.modules.song_room.adapter.MicInOrderAdapter;
import cn.galvivo.modules.song_room.adapter.MicMasterAdapter;
import cn.galvivo.modules.song_room.model.bean.KtvCourseBean;
import cn.galvivo.modules.song_room.model.bean.KtvJoinRoomBean;
import cn.galvivo.modules.song_room.model.bean.KtvMicInOrderInfo;
import cn.galvivo.modules.song_room.model.bean.User;
import cn.galvivo.modules.song_room.ui.view.KTVModelViewAnimalActivities;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import contract.KtvMicOrderView;
import contract.KtvRoomView;

import live.gift.ColorBarragePresenter;
import live.gift.LandscapeBarragePresenter;
import live.gift.SvgaQueuePresenter;

import app.util2.ImageLoader;

import app.ktv.KtvHomePresenter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KtvHomeActivity extends BaseActivity implements View.OnClickListener, KtvRoomView, KtvMicOrderView {
    public int roomId;
    public CircleImageView creatorAvatarView;
    public CircleImageView singerAvatarView;
    public Handler timerHandler;
    public TextView memberCountText;
    public ImageView leftIconView;
    public boolean isMicListShown;
    public LinearLayout bottomLayout;
    public ImageView rightIconView;
    public MicInOrderAdapter micInOrderAdapter;
    public boolean isFirstSingerMe;
    public boolean isCourseLoading;
    public String currentSongName;
    public boolean isMicOrderLoading;
    public int wealthLevel;
    public MicMasterAdapter micMasterAdapter;
    public boolean hasAnchor;
    public AlertDialog voiceControllerDialog;
    public boolean hasInviter;
    public FrameLayout giftBoxContainer;
    public User anchorUser;
    public SvgaQueuePresenter svgaQueuePresenter;
    public User inviterUser;
    public String userSig;
    public LiveFlyManager liveFlyManager;
    public LandscapeBarragePresenter landscapeBarragePresenter;
    public ColorBarragePresenter colorBarragePresenter;
    public LiveModelViewGiftBoxAndHotProgressV2 giftBoxView;
    public User creatorUser;
    public SystemMsgQueuePresenter systemMsgQueuePresenter;
    public LinearLayout singerLayout;
    public EnterLiveEffectPresenter enterLiveEffectPresenter;
    public TextView micOrderButtonText;
    public KTVModelViewAnimalActivities animalActivitiesView;
    public LinearLayout anchorSeatLayout;
    public CircleImageView anchorAvatarView;
    public LinearLayout inviterSeatLayout;
    public CircleImageView inviterAvatarView;
    public boolean earMonitorOn;
    public TextView singerDiamondText;
    public boolean micOn;
    public List<String> userTags;
    public String roomName;
    public RecyclerView viewerListView;
    public String roomAnnouncement;
    public String logoPath;
    public String roomKind;
    public ImageView roomBackgroundView;
    public Map rankRoute;
    public KtvBottomViewerAdapter bottomViewerAdapter;
    public boolean isSinger;
    public KtvSchoolCourseAdapter courseAdapter;
    public String singerId;
    public TextView closeMicOrderText;
    public String secondSingerId;
    public String userNameColor;
    public User singerUser;
    public boolean isHidden;
    public ImageView moreIconView;
    public User secondSingerUser;
    public String hideName;
    public TextView micOrderIndexText;
    public String hideIcon;
    public String hideLocation;
    public List<LiveColorBarrage> barrageList;
    public boolean isMuted;
    public int courseStyle;
    public int selectedTabIndex;
    public List<User> micOrderUsers;
    public LinearLayout moreMenuLayout;
    public int singMode;
    public LinearLayout chooseSongLayout;
    public TextView courseEntryText;
    public long singExpireTime;
    public KtvHomePresenter presenter;
    public TextView followButton;
    public boolean isCreator;
    public int creatorId;
    public boolean isAnchor;
    public RecyclerView micOrderRecyclerView;
    public int roomMode;
    public boolean isInviter;
    public long serverTimeOffset;
    public int roomMinutes;
    public int userRole;
    public final int screenWidth;
    public Handler viewerHandler;
    public int musicVolume;
    public int pitchProgress;
    public int micVolume;
    public int earMonitorVolume;
    public int reverbType;

    public final void showVoiceControllerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, 2131559953, null);
        View reverbLayout = (LinearLayout) view.findViewById(2131366003);
        TextView playStateText = (TextView) view.findViewById(2131369929);
        // The label is set from the presenter's paused state, so it matches the music when the
        // dialog opens rather than the button's last toggle.
        playStateText.setText(presenter.isMusicPaused() ? "\u64ad\u653e\u6b4c\u66f2" : "\u6682\u505c\u6b4c\u66f2");
        TextView progressText = (TextView) view.findViewById(2131370182);
        TextView musicVolumeText = (TextView) view.findViewById(2131369335);
        TextView pitchText = (TextView) view.findViewById(2131369959);
        TextView micVolumeText = (TextView) view.findViewById(2131369637);
        TextView earMonitorVolumeText = (TextView) view.findViewById(2131369120);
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
                    progressText.setText(AppUtil.intToStringTime((int) (KtvHomeActivity.getPresenter(KtvHomeActivity.this).getPlayPosition() / 1000L),
                            false) + " / " + AppUtil.intToStringTime((int) (KtvHomeActivity.getPresenter(KtvHomeActivity.this)
                            .getPlayDuration() / 1000L), false));
                    // The task re-posts itself only while the dialog is showing; once it is
                    // dismissed, the next run returns early and the loop ends.
                    KtvHomeActivity.getViewerHandler(KtvHomeActivity.this).postDelayed(this, 1000L);
                }
            });
        }
        ImageView playButton = (ImageView) view.findViewById(2131363693);
        LogUtil.d("KtvHomeActivity", "showVoiceControllerDialog: " + presenter.hasSong() + "  " + presenter.isMusicPaused());
        // The button counts as playing only when a song exists and is not paused; with no song it
        // starts unselected.
        playButton.setSelected(presenter.hasSong() && !presenter.isMusicPaused());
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
                if (!KtvHomeActivity.getPresenter(KtvHomeActivity.this).hasSong()) {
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
                    KtvHomeActivity.getPresenter(KtvHomeActivity.this).resumeMusic();
                    // The lyric view may be absent, so it is checked before each call; the paused
                    // flag is kept in step with the music state either way.
                    if (KtvHomeActivity.getKrcView(KtvHomeActivity.this) != null) {
                        KtvHomeActivity.getKrcView(KtvHomeActivity.this).resume();
                    }
                    KtvHomeActivity.setMusicPaused(KtvHomeActivity.this, false);
                } else {
                    playStateText.setText("\u64ad\u653e\u6b4c\u66f2");
                    KtvHomeActivity.getPresenter(KtvHomeActivity.this).pauseMusic();
                    if (KtvHomeActivity.getKrcView(KtvHomeActivity.this) != null) {
                        KtvHomeActivity.getKrcView(KtvHomeActivity.this).pause();
                    }
                    KtvHomeActivity.setMusicPaused(KtvHomeActivity.this, true);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(clicked);
            }
        });
        ImageView earMonitorButton = (ImageView) view.findViewById(2131363688);
        earMonitorButton.setSelected(earMonitorOn);
        ImageView micButton = (ImageView) view.findViewById(2131363625);
        micButton.setSelected(micOn);
        ((FrameLayout) view.findViewById(2131363192)).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                KtvHomeActivity.getPresenter(KtvHomeActivity.this).switchVocalTrack(false);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        ((FrameLayout) view.findViewById(2131363213)).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                KtvHomeActivity.getPresenter(KtvHomeActivity.this).switchVocalTrack(true);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        View micVolumeLayout = (LinearLayout) view.findViewById(2131365772);
        View earMonitorVolumeLayout = (LinearLayout) view.findViewById(2131365982);
        SeekBar musicVolumeBar = (SeekBar) view.findViewById(2131367888);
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
                    KtvHomeActivity.getPresenter(KtvHomeActivity.this).setMusicVolume(progress);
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
        SeekBar pitchBar = (SeekBar) view.findViewById(2131367889);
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
                    KtvHomeActivity.getPresenter(KtvHomeActivity.this).setMusicPitch(pitch);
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
        SeekBar micVolumeBar = (SeekBar) view.findViewById(2131367890);
        micVolumeBar.setProgress(micVolume);
        micVolumeText.setText("" + micVolume);
        micVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    KtvHomeActivity.getPresenter(KtvHomeActivity.this).setMicVolume(progress);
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
        SeekBar earMonitorVolumeBar = (SeekBar) view.findViewById(2131367882);
        earMonitorVolumeBar.setProgress(earMonitorVolume);
        earMonitorVolumeText.setText("" + earMonitorVolume);
        earMonitorVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    KtvHomeActivity.getPresenter(KtvHomeActivity.this).setEarMonitorVolume(progress);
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
                    reverbLayout.setVisibility(8);
                    window.setLayout(-1, AppUtil.dp2px(478.0F));
                } else {
                    micVolumeLayout.setVisibility(8);
                    earMonitorVolumeLayout.setVisibility(8);
                    window.setLayout(-1, AppUtil.dp2px(406.0F));
                }
            } else {
                micVolumeLayout.setVisibility(8);
                earMonitorVolumeLayout.setVisibility(8);
                reverbLayout.setVisibility(8);
                window.setLayout(-1, AppUtil.dp2px(344.0F));
            }
            // Gravity 80 is Gravity.BOTTOM, so the panel sits at the bottom edge at full width.
            window.setGravity(80);
        }
        voiceControllerDialog.setContentView(view);
        RecyclerView reverbListView = (RecyclerView) view.findViewById(2131367494);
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
                    KtvHomeActivity.getPresenter(KtvHomeActivity.this).disableEarMonitor();
                } else {
                    earMonitorButton.setSelected(true);
                    KtvHomeActivity.setEarMonitorOn(KtvHomeActivity.this, true);
                    KtvHomeActivity.getPresenter(KtvHomeActivity.this).enableEarMonitor();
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
                    KtvHomeActivity.setMicOn(KtvHomeActivity.this, false);
                    KtvHomeActivity.getPresenter(KtvHomeActivity.this).setMicEnabled(false);
                } else {
                    micButton.setSelected(true);
                    KtvHomeActivity.setMicOn(KtvHomeActivity.this, true);
                    KtvHomeActivity.getPresenter(KtvHomeActivity.this).setMicEnabled(true);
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
            presenter.exitRoom();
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
        barrageList = data.barrage_list;
        isMuted = data.is_mute == 1;
        // Course style 1 shows the course entry; any other style shows song choice and logs its
        // exposure event.
        if ((courseStyle = data.course_style) == 1) {
            courseEntryText.setVisibility(0);
        } else {
            chooseSongLayout.setVisibility(0);
            sendEvent(53812030);
        }
        String barrage_placeholder = data.barrage_placeholder;
        initBarrage(barrageList, barrage_placeholder);
        presenter.onRoomInfoLoaded();
        creatorId = data.creator.id;
        // The offset is server seconds minus local seconds; e.g. server 1000 and local 995 gives
        // +5, used to line up server times.
        serverTimeOffset = data.server_time - System.currentTimeMillis() / 1000L;
        // The creator, anchor and inviter flags are only set when a current user id exists;
        // otherwise they keep their earlier values.
        if (ServerHandler.getCurrentUserId() != null) {
            isCreator = creatorId == ServerHandler.getCurrentUserId().intValue();
        }
        if (isCreator) {
            followButton.setVisibility(8);
        } else {
            followButton.setVisibility(data.creator.follow_state == 0 ? 0 : 8);
            if (data.creator.follow_state == 0) {
                sendEvent(53812004);
            }
        }
        int role = userRole = data.role;
        LiveModelViewGiftBoxAndHotProgressV2 giftBox;
        (giftBoxView = giftBox = new LiveModelViewGiftBoxAndHotProgressV2(this, giftBoxContainer, role == 1, "" + roomId, "ktv_live", null, 0L, null,
                null)).init(null);
        ImageLoader.loadImage(this, data.creator.icon_url, creatorAvatarView);
        sendEvent(53812002);
        memberCountText.setText("" + data.member_count);
        userSig = data.live_param.userSig;
        User anchor = data.anchor;
        // A seat counts as filled only when its user and icon URL are both present. An empty seat
        // shows a default image and stays visible only to those who can manage seats.
        if (anchor != null && anchor.icon_url != null) {
            anchorSeatLayout.setVisibility(0);
            Map map = new HashMap<>();
            map.put("seatId", "" + data.anchor.id);
            sendEvent(53812012, map);
            ImageLoader.loadImage(this, data.anchor.icon_url, anchorAvatarView);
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
            anchorSeatLayout.setVisibility(canManageSeats() ? 0 : 8);
        }
        User inviter = data.inviter;
        if (inviter != null && inviter.icon_url != null) {
            inviterSeatLayout.setVisibility(0);
            ImageLoader.loadImage(this, data.inviter.icon_url, inviterAvatarView);
            inviterUser = data.inviter;
            hasInviter = true;
            if (ServerHandler.getCurrentUserId() != null) {
                isInviter = ServerHandler.getCurrentUserId().intValue() == data.inviter.id;
            }
        } else {
            inviterAvatarView.setImageDrawable(getDrawable(2131232868));
            inviterSeatLayout.setVisibility(canManageSeats() ? 0 : 8);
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
            singerLayout.setVisibility(0);
            ImageLoader.loadImage(this, singerUser.icon_url, singerAvatarView);
            Map<String, String> map = new HashMap<>();
            map.put("micuserId", singerId);
            sendEvent(53812010, map);
            singerDiamondText.setText(formatDiamonds(singerUser.diamonds));
            presenter.bindSinger(singerId);
            chooseSongLayout.setVisibility(8);
            courseEntryText.setVisibility(8);
            singExpireTime = data.expire;
            if (data.uppers.size() == 1) {
                secondSingerUser = null;
                secondSingerId = null;
            } else if (data.uppers.size() == 2) {
                isFirstSingerMe = ServerHandler.getCurrentUserId() != null
                        && data.uppers.get(0).id == ServerHandler.getCurrentUserId().intValue();
                secondSingerUser = data.uppers.get(1);
                secondSingerId = "" + secondSingerUser.id;
                showDuetSingers(data.uppers.get(0), data.uppers.get(1));
            }
            // The sing timer starts only when someone is on the mic, from the expire value read
            // above.
            startLimitTime();
        } else {
            singerLayout.setVisibility(8);
            singerUser = null;
            singerId = null;
            secondSingerUser = null;
            secondSingerId = null;
        }
        showRedBagMsgWithoutBarrage(data.boxes);
        refreshBottomBar();
        refreshTopBar();
        presenter.playRoomVideo(data.video);
        KTVModelViewAnimalActivities activities = animalActivitiesView;
        if (activities != null) {
            activities.setAnimalList(data.live_animal_list);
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
                micInOrderAdapter.setData(info.play_list);
            }
        } else {
            micInOrderAdapter.addData(info.play_list);
        }
        isMicOrderLoading = false;
        micMasterAdapter.setData(info.rank_list);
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
            courseAdapter.setData(bean.list);
        } else {
            courseAdapter.addData(bean.list);
        }
        isCourseLoading = false;
    }

    /**
     * The arguments are passed to the presenter in the reverse order.
     */
    public final void requestSong(int type, String songId) {
        presenter.requestSong(songId, type);
    }
}
