package cn.galvivo.modules.song_room.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.im.view.CircleImageView;
import cn.galvivo.modules.live_trtc.bean.ColorBarrageIM;
import cn.galvivo.modules.live_trtc.bean.IMFloatMsg;
import cn.galvivo.modules.live_trtc.bean.IMGiftMsg;
import cn.galvivo.modules.live_trtc.bean.LiveAnimalListItemBean;
import cn.galvivo.modules.live_trtc.model_view.LiveFlyManager;
import cn.galvivo.modules.live_trtc.model_view.LiveModelViewGiftBoxAndHotProgressV2;
import cn.galvivo.modules.live_trtc.presenter.ParamModel;
import cn.galvivo.modules.live_trtc.ui.activity.LiveReportActivity;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.song_room.adapter.KtvBottomViewerAdapter;
import cn.galvivo.modules.song_room.adapter.KtvChorusPartnerListAdapter;
import cn.galvivo.modules.song_room.adapter.KtvViewerAdapter;
import cn.galvivo.modules.song_room.model.bean.ConnectBG;
import cn.galvivo.modules.song_room.model.bean.IMCmdBean;
import cn.galvivo.modules.song_room.model.bean.KtvCourseBean;
import cn.galvivo.modules.song_room.model.bean.KtvSettopInOrder;
import cn.galvivo.modules.song_room.model.bean.KtvSongListInfo;
import cn.galvivo.modules.song_room.model.bean.KtvUserStatusUpdateInfo;
import cn.galvivo.modules.song_room.model.bean.User;
import cn.galvivo.modules.song_room.ui.view.BannerFramelayout;
import cn.galvivo.modules.song_room.ui.view.KTVModelViewAnimalActivities;
import cn.galvivo.modules.song_room.ui.view.KtvSendGiftDialog;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.activity.UserDetailActivity;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.util.AppInfoUtil;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import contract.KtvHomeCallback;
import contract.KtvHomeView;

import live.gift.LiveGiftDisplayController;
import live.gift.SvgaQueuePresenter;

import app.util2.ImageLoader;

import json.JsonUtil;

import app.ktv.KtvHomePresenter;
import app.ktv.KtvImHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class KtvHomeActivity extends BaseActivity implements View.OnClickListener, KtvHomeView, KtvHomeCallback {

    public int roomId;
    public TextView songNameText;
    public CircleImageView hostAvatar;
    public TextView bottomNameText;
    public View llytCourseRoot;
    public boolean isSinger;
    public TextView leftStatusText;
    public TextView actionText;
    public LinearLayout chorusLayout;
    public boolean followButtonVisible; // 是否正在显示用户卡片
    public boolean hasChorusSong;
    public boolean isCourseLoading;
    public TextView followButton; // 关注按钮引用
    public int targetUserId; // 目标用户ID
    public boolean anchorInvited;
    public String currentSongId;
    public KtvViewerAdapter mViewerAdapter;
    public boolean hasInviter;
    public User anchorUser;
    public boolean chorusEnded;
    public SvgaQueuePresenter bottomMenuHelper;
    public User chorusPartner;
    public LiveFlyManager flyManager;
    public LiveGiftDisplayController textHelper;
    public boolean isBarrageEnabled;
    public LiveModelViewGiftBoxAndHotProgressV2 giftBoxModelView;
    public FrameLayout chorusFrame1;
    public FrameLayout chorusFrame2;
    public KTVModelViewAnimalActivities mModelViewAnimalActivities;
    public LinearLayout lytAnchorSeat2;
    public CircleImageView ivAnchorAvatar;
    public LinearLayout chorusLayout2;
    public CircleImageView femaleAvatar;
    public ImageView ivChorusIcon;
    public List<String> tags;
    public BannerFramelayout bannerFramelayout;
    public BannerFramelayout bannerFramelayout2;
    public KtvBottomViewerAdapter mBottomViewerAdapter;
    public boolean accompanyPlaying;
    public String femaleHeadUrl;
    public String bottomBarrageSessionId;
    public TextView tvCourseStatus;
    public ImageView ivMuteIcon;
    public User currentUser;
    public CircleImageView avatarView2;
    public Timer timer;
    public boolean isBanned;   // 是否已经禁言
    public FrameLayout flCourse;
    public AlertDialog dialogManage;
    public TimerTask courseSyncTask;
    public TextView tvCountdown;
    public TextView tvCourseTime;
    public TextView tvChorusToggle;
    public View vLimitTime;
    public LinearLayout llBar;
    public TimerTask countdownTask3;
    public boolean chorusSettingEnabled;
    public KtvImHandler impHandler;
    public LinearLayout llytBottomRoot;
    public long chorusExpireTime;
    public LinearLayout llChorusSetting;
    public boolean inviteAudioMode;
    public LinearLayout llytMsgRoot;
    public KtvHomePresenter ktvPresenter;
    public View chorusDividerView;
    public KtvChorusPartnerListAdapter mChorusPartnerListAdapter;
    public ImageView ivSeatCourseLeft;
    public LinearLayout llChorusToggle;
    public TextView tvOnlineCount;
    public ImageView ivSeatCourseRight;
    public boolean appointed;
    public KtvSendGiftDialog ktvSendGiftDialog;
    public TextView tvPrivilege;
    public boolean anchorMode;
    public boolean isCountdownRunning2;
    public boolean isAnchor;
    public int userRole;
    public Handler uiHandler;
    public String barrageId;
    public int chorusTimeoutSeconds; // 倒计时秒数
    public int countdownSeconds;
    public int chorusStartSeconds;
    public int chorusCountdown;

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
                info.seek_to = KtvHomeActivity.accessPresenter(KtvHomeActivity.this).getPlayPosition();
                info.pause = KtvHomeActivity.accessPresenter(KtvHomeActivity.this).isPaused() ? 1 : 0;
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
    public void showColorBarrage(ColorBarrageIM imData) {
        displayColorBarrage(imData);
    }

    @Override
    public void showCourseBlackBg(boolean visiable) {
        flCourse.setVisibility(visiable ? View.VISIBLE : View.GONE);
        tvCourseStatus.setVisibility(visiable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showGiftFly(IMFloatMsg imData) {
        flyManager.addFly(imData);
    }

    @Override
    public void showNormalGiftSVGA(IMGiftMsg imgiftMsg) {
        if (imgiftMsg == null) {
            return;

        }
        showGiftAnimation(imgiftMsg);
        handleGiftBoxMsg(imgiftMsg);
    }

    @Override
    public void showRedBagMsg(IMGiftMsg data) {
        if (data == null) {
            return;
        }

        // Messages for other rooms are dropped. roomId is turned into a string, so 123 only
        // matches "123".
        String id = data.room_id;
        if (!TextUtils.equals(id, roomId + "")) {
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
                , new CommonDialog.CommonDialogListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        // position is captured from the call that showed this dialog and is only
                        // used when the user confirms.
                        KtvHomeActivity.accessPresenter(KtvHomeActivity.this).setTop(position);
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
        showGiftAnimation(imgiftMsg);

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

        ImageView avatar = (ImageView) view.findViewById(R.id.iv_avatar1);
        ImageLoader.loadImageNoPlaceholder(this, user.icon_url, 0, avatar);

        ImageView medal = (ImageView) view.findViewById(R.id.iv_wealth_level);
        ImageLoader.loadImageWithCrossFade(this, user.wealth_level_icon_live, 0, medal);


        TextView tvName = (TextView) view.findViewById(R.id.tv_anchor_name);
        tvName.setText(user.name);

        TextView tvUserId = (TextView) view.findViewById(R.id.tv_user_id);
        tvUserId.setText(user.id + "");

        // 记录目标用户ID
        targetUserId = user.id;

        TextView tvFanCount = (TextView) view.findViewById(R.id.tv_fan_count);
        // These counts are passed straight to setText, so they must be strings. A null here would
        // show empty text, unlike the gift count, which falls back to "0".
        tvFanCount.setText(user.followers_count);

        TextView tvFollowCount = (TextView) view.findViewById(R.id.tv_follow_count);
        tvFollowCount.setText(user.followings_count);

        TextView tvGiftCount = (TextView) view.findViewById(R.id.tv_gift_count);
        String user_receive_cm_countApp = user.user_receive_cm_count;
        tvGiftCount.setText(user_receive_cm_countApp == null ? "0" : user_receive_cm_countApp);

        followButton = (TextView) view.findViewById(R.id.iv_notice_viewer);
        // 判断是否是自己，是则隐藏关注按钮
        if (targetUserId == ServerHandler.getCurrentUserId().intValue()) {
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
            if ("关注".equals(KtvHomeActivity.accessFollowButton(this).getText())) {
                // 调用关注接口
                KtvHomeActivity.accessPresenter(this).followUser(user.id, KtvHomeActivity.accessFollowListener(this));
            } else if ("已关注".equals(KtvHomeActivity.accessFollowButton(this).getText())) {
                // 调用取关接口
                KtvHomeActivity.accessPresenter(this).unfollowUser(user.id);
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

        TextView tvReport = (TextView) view.findViewById(R.id.tv_report);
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
        if (!ktvPresenter.isCoursePlaying()) {
            tvCountdown.setVisibility(View.VISIBLE);
        }


        // 每秒在主线程更新一次剩余时间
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
        ktvPresenter.applyMicOrder(type, false);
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
                leaveRoom();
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
        joinPlayingRoom(song, 2);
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
                        KtvHomeActivity.accessPresenter(KtvHomeActivity.this).musicObserver();
                    }
                    KtvHomeActivity.accessChorusInviteLayout(KtvHomeActivity.this).setVisibility(View.GONE);
                } else {
                    // 继续倒计时
                    KtvHomeActivity.accessHandler(KtvHomeActivity.this).postDelayed(this, 1000L);
                }
            }
        }, 1000L);
    }

    public final void showExitDialog() {
        CommonDialog.showTwoButtons(this, "确定要退出歌房吗？", "取消", "确定", new CommonDialog.CommonDialogListener() {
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
}
