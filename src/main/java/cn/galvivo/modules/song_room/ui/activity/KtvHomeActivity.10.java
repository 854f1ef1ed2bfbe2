package cn.galvivo.modules.song_room.ui.activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.im.view.CircleImageView;
import cn.galvivo.modules.live_trtc.ui.views.HeartLayout;
import cn.galvivo.modules.song_room.adapter.InviteSpeechSeatAdapter;
import cn.galvivo.modules.song_room.adapter.KtvBottomViewerAdapter;
import cn.galvivo.modules.song_room.adapter.KtvViewerAdapter;
import cn.galvivo.modules.song_room.adapter.MicMasterAdapter;
import cn.galvivo.modules.song_room.model.bean.IMCmdBean;
import cn.galvivo.modules.song_room.model.bean.KtvCourseBean;
import cn.galvivo.modules.song_room.model.bean.KtvSingEndBean;
import cn.galvivo.modules.song_room.model.bean.KtvSpeechRole;
import cn.galvivo.modules.song_room.model.bean.KtvUserSearchList;
import cn.galvivo.modules.song_room.model.bean.KtvViewerListInfo;
import cn.galvivo.modules.song_room.model.bean.User;
import cn.galvivo.modules.song_room.ui.view.BannerFramelayout;
import cn.galvivo.modules.song_room.ui.view.KrcView;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.KeyboardPopupWindow;
import cn.galvivo.util.LogUtil;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloudDef;

import helper.KtvRoomHelper;
import app.util2.ImageLoader;
import live.ktv.listener.FollowListener;
import live.ktv.listener.KtvSpeechListener;
import live.ktv.listener.SeatListener;
import app.ktv.KtvHomePresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

/**
 * Song-room screen that mirrors server room state (mic queue, singers, anchor and inviter seats)
 * and live voice volumes into its views. Presenter callbacks arrive here through FollowListener
 * and KtvSpeechListener.
 */
public class KtvHomeActivity extends BaseActivity implements View.OnClickListener, FollowListener, KtvSpeechListener {

    public static boolean isShowKtvHomeActivity;
    public int roomId;
    public HeartLayout heartLayout;
    public View bottomPanelView;
    public CircleImageView avatarView;
    public TextView memberCountText;
    public boolean inviteDialogShowing;
    public TextView giftCountText;
    public ImageView muteIcon;
    public boolean searchLoading;
    public LinearLayout chorusLayout;
    public ImageView cameraIcon;
    public boolean viewerLoadingMore;
    public boolean hasChorusSong;
    public boolean navigationBarExist;
    public String songName;
    public InviteSpeechSeatAdapter inviteSeatAdapter2;
    public MicMasterAdapter micMasterAdapter;
    public boolean anchorInvited;
    public KtvViewerAdapter viewerAdapter;
    public boolean hasInviter;
    public FrameLayout dialogContainer;
    public User anchorUser;
    public User inviterUser;
    public boolean navigationChecked;
    public KtvRoomHelper roomHelper;
    public int windowHeight;
    public boolean appointed;
    public FrameLayout frameA;
    public TXCloudVideoView localVideoView;
    public FrameLayout frameB;
    public TXCloudVideoView remoteVideoView;
    public boolean secondPrivilegeShowing;
    public FrameLayout chorusFrame1;
    public LinearLayout anchorSeatLayout;
    public TextView micOrderText;
    public FrameLayout chorusFrame2;
    public LinearLayout bottomRightLayout;
    public LinearLayout anchorSpeechLayout;
    public FrameLayout frameE;
    public LinearLayout inviterSpeechLayout;
    public TextView diamondText;
    public boolean lyricSize;
    public RecyclerView seatRecycler;
    public BannerFramelayout topBanner;
    // 当前有音量回调的用户 id
    public List<String> volumeUserIds;
    public BannerFramelayout bottomBanner;
    public KeyboardPopupWindow keyboardPopupWindow;
    public String roomKind;
    public AnimationDrawable animA;
    public ImageView micIcon;
    public ImageView anchorCoverImage;
    public AnimationDrawable animC;
    public KtvBottomViewerAdapter bottomViewerAdapter;
    public AnimationDrawable animD;
    public boolean accompanyPlaying;
    public AnimationDrawable loadingAnimation;
    public String mainSingerId;
    public boolean viewerDialogShowing;
    public String chorusPartnerId;
    public User currentUser;
    public TextView timerLabel;
    public ImageView courseImage;
    public User chorusPartner;
    public RecyclerView viewerRecycler;
    public FrameLayout frameG;
    public KrcView lyricView;
    public TimerTask countdownTask;
    public KtvCourseBean.CourseInfo courseInfo;
    public TimerTask countdownTask2;
    public int roomType;
    public int uiEnableFlag;
    public TextView countdownText;
    public TextView courseTimeText;
    public View countdownView;
    public LinearLayout anchorSeatLayout2;
    public LinearLayout bottomStartLayout;
    public TimerTask countdownTask3;
    public TextView courseTitleText;
    public long chorusExpireTime;
    public LinearLayout bottomActionLayout;
    public KtvHomePresenter ktvPresenter;
    public ImageView closeView;
    public TextView onlineStatusText;
    public boolean localMuted;
    public int creatorId;
    public TextView noticeText;
    public boolean anchorMode;
    public boolean countdownRunning;
    public RecyclerView micMasterRecycler;
    public boolean inviterMode;
    public final int ktvMode;
    public int userRole;
    public Handler uiHandler;
    public int screenWidth;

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
            updateViewerList(page, ktvViewerListInfo);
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
        updateActionButtonVisibility();
    }

    @Override
    public void onResume() {
        super.onResume();
        // keyboardPopupWindow is null until initialization has run, so initKtvState is posted only
        // on the first resume. Posting it defers the work until after the current frame.
        if (keyboardPopupWindow == null)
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
            ktvPresenter.switchToAudienceWithReport(ktvSpeechRole.kind);
        } else if ("inviter".equals(ktvSpeechRole.kind)) {
            inviterSpeechLayout.setVisibility(View.GONE);
            hasInviter = false;
            inviterUser = null;
            inviterMode = false;
            anchorCoverImage.setVisibility(View.GONE);
            ktvPresenter.switchToAudienceWithReport(ktvSpeechRole.kind);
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
            showChorusUsers(speechAndMicListBean.uppers.get(0), speechAndMicListBean.uppers.get(1));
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
        updateActionButtonVisibility();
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
                    updateMainSingerLevelIndicator(trtcVolumeInfo.volume);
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
            frameA.setVisibility(View.GONE);
            if (animA != null) animA.stop();
        }

        // This hides frameG but stops animA, the same drawable the main singer branch stops above.
        // Both conditions read the same volumeUserIds list.
        if (!volumeUserIds.contains(chorusPartnerId)) {
            frameG.setVisibility(View.GONE);
            if (animA != null) animA.stop();
        }

        if (anchorUser == null || !volumeUserIds.contains("" + anchorUser.id)) {
            frameB.setVisibility(View.GONE);
            if (animC != null) animC.stop();
        }

        if (inviterUser == null || !volumeUserIds.contains("" + inviterUser.id)) {
            chorusFrame1.setVisibility(View.GONE);
            if (loadingAnimation != null) loadingAnimation.stop();
        }

        if (!volumeUserIds.contains("" + creatorId)) {
            chorusFrame2.setVisibility(View.GONE);
            if (animD != null) animD.stop();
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
        timerLabel = (TextView) inflate.findViewById(2131370402);
        TextView close = (TextView) inflate.findViewById(com.meishu.sdk.R.id.tv_close);
        viewerRecycler = (RecyclerView) inflate.findViewById(2131367512);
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
        lyricView.resetTiming();
    }
}
