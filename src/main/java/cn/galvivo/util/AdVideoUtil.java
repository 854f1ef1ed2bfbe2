/*
 * Drives a rewarded-video ad from loading to reporting. showRewardAd installs a listener on the
 * RewardVideoManager singleton, then either fetches ad config from the server (load mode 0) or
 * shows the ad at once with the stored placement and scene ids. requestAdCode stores the fetched
 * ids and mode in static fields and starts loading. The load, close and reward callbacks then flow
 * into sendReward, which posts a NotificationEvent and reports the outcome to the server. All this
 * state is static and shared by every caller.
 */
package cn.galvivo.util;

import androidx.lifecycle.Lifecycle;

import app.ad.RewardVideoManager;
import api.ApiClient;
import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.bean.ADCodeBean;
import cn.galvivo.bean.RewardBean;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.evvivo.ui.dialog.WhiteCustomProgressDialog;
import cn.galvivo.utils.event.NotificationEvent;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import json.JsonUtil;
import lifecycle.LifecycleBinder;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class AdVideoUtil {

    public static String tag = "AdVideoUtil";
    /**
     * Set from the reward-config response in requestAdCode. Until then these stay empty strings,
     * which keeps showRewardAd from showing directly.
     */
    public static String placementId = "";
    public static String sceneId = "";
    /**
     * 0, the int default, means fetch config and load before showing. Any other value lets
     * showRewardAd show at once with the stored ids.
     */
    public static int loadMode;

    public static String getTag() {
        return tag;
    }

    public static String getPlacementId() {
        return placementId;
    }

    /**
     * Returns the value just stored, so the call can be used inline.
     */
    public static String setPlacementId(String id) {
        placementId = id;
        return placementId;
    }

    public static String getSceneId() {
        return sceneId;
    }

    public static String setSceneId(String id) {
        sceneId = id;
        return sceneId;
    }

    public static int getLoadMode() {
        return loadMode;
    }

    public static int setLoadMode(int mode) {
        loadMode = mode;
        return loadMode;
    }


    /**
     * Pass-through to sendReward; every reporting listener callback goes through here.
     */
    public static void dispatchReward(BaseActivity activity, int status, String placement_id, JsonObject extra_info, JsonObject extra_param) {
        sendReward(activity, status, placement_id, extra_info, extra_param);
    }

    /**
     * Needs a non-null extra_param. Without it a toast is shown and neither the event nor the
     * server report is sent. extra_info may be null, as onLoaded passes it.
     */
    public static void sendReward(BaseActivity activity, int status, String placement_id, JsonObject extra_info, JsonObject extra_param) {
        RewardBean rewardBean = new RewardBean();
        rewardBean.extra_info = extra_info;
        rewardBean.placement_id = placement_id;
        rewardBean.status = status;
        if (extra_param != null) {
            rewardBean.extra_param = extra_param;
        } else {
            ToastUtils2.showLong(activity, activity.getString(R.string.simulcast_param_error));
            return;
        }

        LogUtil.debug(tag, rewardBean.toString());

        // The event body is {"option":"rewarded_video","data": RewardBean as JSON}. If serializing
        // fails the error is only logged and the event still posts, possibly without data.
        JSONObject body = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            body.put("option", "rewarded_video");
            String source = JsonUtil.toJson(rewardBean);
            data = new JSONObject(source);
            body.put("data", data);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        EventBus.getDefault().post(new NotificationEvent(body));

        // Fire-and-forget report: both outcomes are only logged. The subscription is dropped when
        // the activity reaches ON_DESTROY.
        ApiClient.getInstance().getApiService().trackReward(rewardBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(LifecycleBinder.bindUntil(activity, Lifecycle.Event.ON_DESTROY))
                .subscribe(new SingleObserver<BaseResponse<Object>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NonNull BaseResponse<Object> response) {
                        LogUtil.debug(tag, "onSuccess:" + response.toString());

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        LogUtil.debug(tag, "onError: " + e.toString());

                    }
                });
    }

    /**
     * Wraps extraParam as {"extra_param": ...} and asks the server for the reward config. On
     * success the three static fields are overwritten before loadAd, so the listener callbacks
     * read the new placement id. On failure only a toast with the error message appears.
     */
    public static void requestAdCode(BaseActivity activity, JsonObject extraParam) {

        JsonObject body = new JsonObject();
        body.add("extra_param", extraParam);

        ApiClient.getInstance().getApiService().getRewardConfig(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(LifecycleBinder.bindUntil(activity, Lifecycle.Event.ON_DESTROY))
                .subscribe(new SingleObserver<BaseResponse<ADCodeBean>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NonNull BaseResponse<ADCodeBean> response) {
                        LogUtil.debug(tag, response.data.toString());
                        setPlacementId(response.data.placement_id);
                        setSceneId(response.data.scene_id);
                        setLoadMode(response.data.load_mode);
                        RewardVideoManager.getInstance().loadAd(activity, response.data.placement_id);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        ToastUtils2.showShortToast(activity, e.getMessage());
                    }
                });
    }

    /**
     * Held statically so the listener callbacks, which run later, can dismiss the dialog that
     * showRewardAd opened.
     */
    public static WhiteCustomProgressDialog progressDialog;

    public static WhiteCustomProgressDialog getProgressDialog() {
        return progressDialog;
    }

    /**
     * Installs the listener before anything loads, because that listener is what shows the ad and
     * reports each result.
     */
    public static void showRewardAd(BaseActivity activity, JsonObject extraParam) {
        // The mode is captured when the call starts, not when callbacks fire. Example: loadMode is
        // 0, so config is fetched, and the server returns load_mode 1, which setLoadMode stores.
        // This call's showMode is still 0, so onLoaded shows the ad, while the next showRewardAd
        // call sees 1 and shows directly.
        final int showMode = getLoadMode();

        RewardVideoManager.getInstance().setListener(new RewardVideoManager.RewardVideoListener() {
            @Override
            public void onLoaded(int status) {

                // Only the fetch-first path shows on load. Its load status is reported right after
                // showAd is called.
                if (showMode == 0) {
                    AppUtil.safeDismiss(getProgressDialog());
                    RewardVideoManager.getInstance().showAd(activity, getPlacementId(), getSceneId());
                    dispatchReward(activity, status, getPlacementId(), null, extraParam);
                }

            }

            @Override
            public void onLoadFailed(int status, ATAdInfo adInfo, AdError adError) {
                AppUtil.safeDismiss(getProgressDialog());
                ToastUtils2.showShortToast(activity, "加载失败,请稍后再试");

                if (showMode == 0) {
                    // extra combines the ad info, its toString text parsed as a JSON object, with
                    // an "error" property. If only adError exists it holds just the error, and if
                    // neither exists null is sent.
                    JsonObject extra = null;
                    if (adInfo != null) {
                        extra = JsonParser.parseString(adInfo.toString()).getAsJsonObject();
                    }
                    if (adError != null) {
                        if (extra == null) {
                            extra = new JsonObject();
                        }

                        extra.addProperty("error", adError.getFullErrorInfo());
                    }

                    dispatchReward(activity, status, getPlacementId(), extra, extraParam);
                }

            }

            // Play failures are shown to the user but not reported through dispatchReward.
            @Override
            public void onPlayFailed(int status, ATAdInfo adInfo, AdError adError) {
                AppUtil.safeDismiss(getProgressDialog());
                ToastUtils2.showShortToast(activity, "播放失败,请稍后再试");
            }

            // Closing and rewarding are reported in every load mode, unlike the loaded and
            // load-failed cases.
            @Override
            public void onClosed(int status, ATAdInfo adInfo) {
                JsonObject extra = null;
                if (adInfo != null) {
                    extra = JsonParser.parseString(adInfo.toString()).getAsJsonObject();
                }

                dispatchReward(activity, status, getPlacementId(), extra, extraParam);
            }

            @Override
            public void onRewarded(int status, ATAdInfo adInfo) {
                JsonObject extra = null;
                if (adInfo != null) {
                    extra = JsonParser.parseString(adInfo.toString()).getAsJsonObject();
                }

                dispatchReward(activity, status, getPlacementId(), extra, extraParam);

            }

        });
        // Mode 0 starts the config request, then opens the loading dialog that onLoaded or
        // onLoadFailed dismisses. Any other mode shows at once, but only when both ids were stored
        // by an earlier config fetch; otherwise nothing happens.
        if (loadMode == 0) {
            requestAdCode(activity, extraParam);
            progressDialog = new WhiteCustomProgressDialog(activity, "加载中");
            AppUtil.safeShow(progressDialog);
        } else if (!placementId.equals("") && !sceneId.equals("")) {
            RewardVideoManager.getInstance().showAd(activity, placementId, sceneId);
        }


    }


}
