/*
 * Manages one ATRewardVideoAd at a time through a shared singleton and forwards its lifecycle to a
 * single RewardVideoListener, tagged with small integer states. loadAd builds a new ad, replaces
 * any previous one, resets rewardEnabled and starts loading; showAd later shows the ad if it is
 * ready. The listener field is read when each callback fires, so setListener may be called before
 * or after loadAd, and callbacks with no listener only log. rewardEnabled gates the close and
 * normal reward notifications but not load or failure ones.
 */
package app.ad;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATNetworkConfirmInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoExListener;

import java.util.HashMap;
import java.util.Map;

import app.util2.LogUtils2;
import cn.galvivo.util.ToastUtils2;
import app.util2.UserSession;

public class RewardVideoManager {
    public String tag = "AdRewardVideo";

    public ATRewardVideoAd rewardVideoAd;

    public static RewardVideoManager INSTANCE = new RewardVideoManager();

    /**
     * State codes passed as the first listener argument: IDLE for failures, then LOADED, REWARDED
     * and CLOSED.
     */
    public final int STATE_IDLE = 0;
    public final int STATE_LOADED = 1;
    public final int STATE_REWARDED = 2;
    public final int STATE_CLOSED = 3;

    /**
     * External code can clear this to suppress the close and reward notifications; each loadAd
     * turns it back on.
     */
    public boolean rewardEnabled = true;

    public static RewardVideoManager getInstance() {
        return INSTANCE;
    }

    public void loadAd(Activity activity, String placementId) {
        rewardEnabled = true;
        // Each call builds a new ad object and drops the previous one from this field.
        rewardVideoAd = new ATRewardVideoAd(activity, placementId);
        rewardVideoAd.setAdListener(new ATRewardVideoExListener() {
            @Override
            public void onAgainReward(ATAdInfo entity) {
                LogUtils2.logWithTag(tag, "onAgainReward");

                //续播的形式，通知发放奖励
                if (listener != null) {
                    // The replay reward is forwarded without checking rewardEnabled, unlike
                    // onReward below.
                    listener.onRewarded(STATE_REWARDED, entity);
                }
            }

            @Override
            public void onAgainRewardFailed(ATAdInfo entity) {
                //续播的形式，发放奖励失败
            }

            //广告加载成功可用。
            @Override
            public void onRewardedVideoAdLoaded() {
                if (listener != null) {
                    listener.onLoaded(STATE_LOADED);
                }
                LogUtils2.logWithTag(tag, "onRewardedVideoAdLoaded");
            }

            //广告加载失败。
            @Override
            public void onRewardedVideoAdFailed(AdError adError) {
                if (listener != null) {
                    // Ad info is null here because a failed load has none to pass.
                    listener.onLoadFailed(STATE_IDLE, null, adError);
                }
                LogUtils2.logWithTag(tag, "onRewardedVideoAdFailed error:" + adError.getFullErrorInfo());
            }

            //广告开始播放。
            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo entity) {
                LogUtils2.logWithTag(tag, "onRewardedVideoAdPlayStart:" + entity.toString());
            }

            //广告播放结束。
            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo entity) {
                LogUtils2.logWithTag(tag, "onRewardedVideoAdPlayEnd:" + entity.toString());
            }

            //广告播放失败。
            @Override
            public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo adInfo) {
                if (listener != null) {
                    listener.onPlayFailed(STATE_IDLE, adInfo, adError);
                }
                LogUtils2.logWithTag(tag, "onRewardedVideoAdPlayFailed code:" + adError.getCode());
            }

            //广告被关闭。仅在允许发放奖励时通知关闭。
            @Override
            public void onRewardedVideoAdClosed(ATAdInfo entity) {
                if (listener != null) {
                    // The close is reported only while rewardEnabled is true; the log line below
                    // runs either way.
                    if (rewardEnabled) {
                        listener.onClosed(STATE_CLOSED, entity);
                    }
                }
                LogUtils2.logWithTag(tag, "onRewardedVideoAdClosed:" + entity.toString());
            }

            //点击广告。
            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {
                LogUtils2.logWithTag(tag, "onRewardedVideoAdPlayClicked:" + entity.toString());
            }

            //奖励发放确认。
            @Override
            public void onReward(ATAdInfo entity) {
                LogUtils2.logWithTag(tag, "onReward");
                if (listener != null) {
                    if(rewardEnabled == true){
                        listener.onRewarded(STATE_REWARDED, entity);

                    }
                }
            }

            //奖励发放确认失败。
            @Override
            public void onRewardFailed(ATAdInfo entity) {

            }

            //续播奖励的点击
            @Override
            public void onRewardedVideoAdAgainPlayClicked(ATAdInfo entity) {
                LogUtils2.logWithTag(tag, "onRewardedVideoAdAgainPlayClicked");
            }

            //续播奖励广告播放结束
            @Override
            public void onRewardedVideoAdAgainPlayEnd(ATAdInfo entity) {
                LogUtils2.logWithTag(tag, "onRewardedVideoAdAgainPlayEnd");
            }

            //续播奖励失败
            @Override
            public void onRewardedVideoAdAgainPlayFailed(AdError error, ATAdInfo entity) {
                if (listener != null) {
                    // Replay playback failures use the same onPlayFailed callback as main playback
                    // failures, so the listener sees both the same way.
                    listener.onPlayFailed(STATE_IDLE, entity, error);
                }
                LogUtils2.logWithTag(tag, "onRewardedVideoAdAgainPlayFailed");
            }

            //续播奖励开始。
            @Override
            public void onRewardedVideoAdAgainPlayStart(ATAdInfo entity) {
                LogUtils2.logWithTag(tag, "onRewardedVideoAdAgainPlayStart");
            }

            @Override
            public void onDownloadConfirm(Context context, ATAdInfo atAdInfo, ATNetworkConfirmInfo atNetworkConfirmInfo) {

            }

            @Override
            public void onDeeplinkCallback(ATAdInfo atAdInfo, boolean b) {

            }
        });

        Map<String, Object> extra = new HashMap<>();
        UserSession userSession = UserSession.INSTANCE;
        if (userSession.hasCachedDeviceId()) {
            // When hasCachedDeviceId() is true, the user_id value comes from getLevel(); otherwise
            // it is "". Either way the key is always present.
            extra.put("user_id", userSession.getLevel());
        } else {
            extra.put("user_id", "");
        }

        // The extras are attached before load() so they go with this load request.
        rewardVideoAd.setLocalExtra(extra);
        rewardVideoAd.load();
    }

    /**
     * The int argument of each method carries one of the STATE_ constants above.
     */
    public interface RewardVideoListener {
        void onClosed(int state_closed, ATAdInfo entity);

        void onRewarded(int state_rewarded, ATAdInfo entity);

        void onLoaded(int stateLoaded);

        void onPlayFailed(int stateIdle, ATAdInfo adInfo, AdError adError);

        void onLoadFailed(int stateIdle, ATAdInfo adInfo, AdError adError);
    }

    public RewardVideoListener listener;

    public void setListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing if loadAd was never called. The scenario is recorded before the readiness
     * check, so it is logged even when the ad is not ready and the user only sees the "loading,
     * try again later" toast.
     */
    public void showAd(Activity activity, String placementId, String sceneId) {
        if (rewardVideoAd == null) {
            return;
        }

        rewardVideoAd.entryAdScenario(sceneId);
        if (rewardVideoAd.isAdReady()) {
            rewardVideoAd.show(activity);
        } else {
            ToastUtils2.showToast(activity, "广告加载中，请稍后再试");
        }
    }
}
