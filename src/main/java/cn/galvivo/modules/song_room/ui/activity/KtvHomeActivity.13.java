package cn.galvivo.modules.song_room.ui.activity;

import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.im.view.CircleImageView;
import cn.galvivo.modules.live_tencent.bean.TencentImSdkOffEvent;
import cn.galvivo.modules.live_trtc.util.LiveLoginCallback;
import cn.galvivo.modules.live_trtc.util.LiveNavigationHelper;
import cn.galvivo.modules.song_room.model.bean.KtvJoinRoomBean;
import cn.galvivo.modules.song_room.model.bean.User;
import cn.galvivo.modules.song_room.model.event.ChooseLyricRoleEvent;
import cn.galvivo.modules.song_room.model.event.CloseSongActivityEvent;
import cn.galvivo.modules.song_room.model.event.IMConnectEvent;
import cn.galvivo.modules.song_room.model.event.IMDisconnectEvent;
import cn.galvivo.modules.song_room.model.event.LeaveKtvEvent;
import cn.galvivo.modules.song_room.model.event.ReverbModeEvent;
import cn.galvivo.modules.song_room.model.event.SpeechRecogEvent;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.utils.event.LoginEvent;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import analytics2.StatUtil;
import app.ktv.KtvHomePresenter;
import live.gift.LandscapeBarragePresenter;
import live.ktv.listener.FollowListener;
import live.ktv.listener.KtvSpeechListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class KtvHomeActivity extends BaseActivity implements View.OnClickListener, FollowListener, KtvSpeechListener {

    public int roomId;
    public LinearLayout chatLayout;
    public RecyclerView micOrderList;
    public ImageView muteIcon;
    public LinearLayout bottomBar;
    public TextView countdownText;
    public boolean isLeaving;
    public TextView songNameText;
    public TextView bottomNameText;
    public TextView actionText;
    public CircleImageView avatarView;
    public int chorusCountdown;
    public String currentSongId2;
    public String songName;
    public String chorusRole;
    public LinearLayout bottomPanel;
    public ImageView courseImage;
    public LinearLayout chorusLayout;
    public LandscapeBarragePresenter commentPresenter;
    public TextView giftCountText;
    public CircleImageView femaleAvatar;
    public ImageView micIcon2;
    public long chorusExpireTime;
    public User anchorUser;
    public User inviterUser;
    public int reverbMode;
    public int roomMinutes;
    public boolean isAnchor;
    public boolean chorusEnded;
    public String barrageId;
    public User chorusPartner;
    public View overlayView;
    public LinearLayout micLayout;

    public Handler uiHandler;
    public boolean anchorMode;
    public boolean accompanyPlaying;
    public int roomMode;

    public long serverTimeOffset;
    public TimerTask countdownTask3;
    public LiveLoginCallback loginListener;
    public KtvHomePresenter ktvPresenter;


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

        int chorusLimitTime = (int)((chorus.chorus_expire - System.currentTimeMillis() / 1000));
        int chorusWillCountDownTime = chorusLimitTime;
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
            chorusCountdown = chorusWillCountDownTime > 30 ? 30 : chorusWillCountDownTime;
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
                    resetRoomState(KtvHomeActivity.this);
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
        ktvPresenter.chooseLyricRole(event.songId, event.getMsg());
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
        LiveNavigationHelper.onLogin(this, loginListener);
    }

}
