package cn.galvivo.modules.song_room.ui.activity;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.modules.live_trtc.bean.LiveSystemMsgBean;
import cn.galvivo.modules.live_trtc.presenter.EnterLiveEffectPresenter;
import cn.galvivo.modules.live_trtc.presenter.SystemMsgQueuePresenter;
import cn.galvivo.modules.song_room.model.bean.KtvChorusEndBean;
import cn.galvivo.modules.song_room.model.bean.KtvCourseBean;
import cn.galvivo.modules.song_room.model.bean.KtvJoinRoomBean;
import cn.galvivo.modules.song_room.model.bean.KtvPreChoosedSongBean;
import cn.galvivo.modules.song_room.model.bean.KtvSongDownloadInfo;
import cn.galvivo.modules.song_room.model.bean.KtvSongListInfo;
import cn.galvivo.modules.song_room.model.bean.User;
import cn.galvivo.modules.song_room.ui.view.BannerFramelayout;
import cn.galvivo.modules.song_room.ui.view.KrcView;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import live.ktv.listener.FollowListener;
import live.ktv.listener.KtvSpeechListener;

import helper.BottomMenuHelper;
import helper.SeatHelper;

import json.JsonUtil;

import java.util.Timer;
import java.util.TimerTask;
import app.ktv.KtvHomePresenter;

public class KtvHomeActivity extends BaseActivity implements View.OnClickListener, FollowListener,
        KtvSpeechListener{

    public int roomId;
    public TextView roomTitleText;
    public TextView onlineCountText;
    public FrameLayout dialogContainer;
    public String currentSongId;
    public User selectedUser;
    public BottomMenuHelper bottomMenuHelper;
    public SeatHelper seatHelper;
    public ImageView micIcon2;
    public TextView micButtonText;
    public KtvSongListInfo.KtvSongItemInfo currentSong;
    public boolean appointed;
    public FrameLayout bannerContainer;
    public BannerFramelayout bottomBanner;
    public boolean accompanyPlaying;
    public KrcView lyricView;
    public ImageView hostAvatarImage;
    public TextView hostNameText;
    public Timer timer;
    public ImageView roomCoverImage;
    public LinearLayout topBarLayout;
    public LinearLayout bottomBarLayout;
    public KtvHomePresenter ktvPresenter;
    public boolean isHost2;
    public boolean anchorMode;
    public boolean isAnchor;
    public int userRole;
    public KtvCourseBean.CourseInfo courseInfo;
    public final int maxSeats, maxSeatCount;
    public boolean firstResume;
    public AlertDialog manageDialog;
    public DisplayCutout displayCutout;
    public String roomName,roomCover,roomAnnouncement;
    @Override
    public void onBackPressed() {
        // Back only refreshes the match state here and does not call the superclass, so the
        // activity is not finished by this handler.
        refreshMatchState();
    }

    public final void showKickOrBanDialog(String userId){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, 2131559976, null);
        TextView changeMic = view.findViewById(2131369399);
        TextView lookInfo = view.findViewById(2131369248);
        TextView cancel = view.findViewById(2131369232);
        View line = view.findViewById(com.milavex.sdk.R.id.line);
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
        View line = view.findViewById(com.milavex.sdk.R.id.line);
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
                lockSeat(KtvHomeActivity.this,position);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        freeMicHim.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                unlockSeat(KtvHomeActivity.this,position);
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
        View line = view.findViewById(com.milavex.sdk.R.id.line);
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
        startCourseProgressTimer(courseInfo);
    }

    public EnterLiveEffectPresenter leftVideoPresenter;
    public SystemMsgQueuePresenter micPresenter;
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
                ktvMusicPushBean.play_time = getLyricView(KtvHomeActivity.this).getLyricCurrentTime();
                ktvMusicPushBean.lyric_pause = 0;
                ktvMusicPushBean.chorus_user_name = ServerHandler.getCurrentUser() != null ? ServerHandler.getCurrentUser().getName() : "";
                ktvMusicPushBean.chorus_user_id = ServerHandler.getCurrentUserId();
                ktvMusicPushBean.chorus_expire = 0;

                String data = JsonUtil.toJson(ktvMusicPushBean);

                getTransCodeListener(KtvHomeActivity.this).sendMessage(13006, data,null);// 上报音乐播放进度

                getKtvPresenter(KtvHomeActivity.this).syncPlayingInfo(data);
            }
        };
        // 每10秒上报一次
        if(timer != null) {
            timer.schedule(countdownTask, 0, 10 * 1000);
        }

    }

    public TimerTask countdownTask;
    @Override
    public void onBGMStop(boolean switchSong) {
        // When switching songs, the room is rejoined with the current song before the lyric view
        // and the progress task are stopped.
        if(switchSong) {
            joinPlayingRoom(currentSong, 3);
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

}
