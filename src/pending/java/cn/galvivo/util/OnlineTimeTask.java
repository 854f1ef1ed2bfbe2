/*
 * Timer task that updates online-time counters in OnlineDurationTracker and MMKVHelper on each
 * run, then posts them, together with the stored local key and the config key, to the realtime
 * settings endpoint. The reply's data is applied to Settings, and a state of 451 opens
 * TeenagerPasswordActivity. Nothing happens unless AppContext reports environment 0.
 */
package cn.galvivo.util;

import android.app.Activity;
import android.text.TextUtils;

import api.ApiClient;
import app.glide.OnlineDurationTracker;
import app.util2.AppContext;
import app.util2.DateFormatUtils;
import cn.galvivo.consts.Settings;
import cn.galvivo.network.MMKVHelper;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.RealtimeSettingsBean;
import cn.galvivo.network.bean.RealtimeSettingsBody;
import cn.galvivo.ui.activity.TeenagerPasswordActivity;
import cn.galvivo.utilcode.util.ActivityUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.TimerTask;

public class OnlineTimeTask extends TimerTask {


    public final void saveSettings(RealtimeSettingsBean settings) {
        if (settings != null) {
            // Null data is ignored; otherwise Settings applies it.
            Settings.getInstance().applyRealtimeSettings(settings);
        }
    }

    public final void recordOnlineTime() {
        // All times here are seconds since the epoch.
        long currentTime = System.currentTimeMillis() / 1000;


        // The foreground duration is the time since the previous check; setting lastCheckTime just
        // below makes the next run measure from now.
        long forgroundDuration = currentTime - OnlineDurationTracker.INSTANCE.getLastCheckTime();
        OnlineDurationTracker.INSTANCE.setForegroundOnlineDuration(forgroundDuration);

        // This duration is measured from the last active time rather than the last check, and it
        // is added to both the running total and the day total.
        long duration = System.currentTimeMillis() / 1000 - OnlineDurationTracker.INSTANCE.getLastActiveTime();
        OnlineDurationTracker.INSTANCE.setLastCheckTime(System.currentTimeMillis() / 1000);

        long currentOnlineDuration = OnlineDurationTracker.INSTANCE.getCurrentOnlineDuration() + duration;
        OnlineDurationTracker.INSTANCE.setCurrentOnlineDuration(currentOnlineDuration); // 时长

        String currentDate = DateFormatUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd");
        // 当前日期
        String localDate = MMKVHelper.INS.getCurrentDate();
        // On a new date the stored day total restarts at 0 and this run's duration is not added;
        // on the same date it accumulates, so 600 stored plus 60 gives 660.
        if (!TextUtils.equals(currentDate, localDate)) {
            MMKVHelper.INS.setCurrentDate(currentDate);
            MMKVHelper.INS.setStayOnlineTime(0); // 当天在线时间

            OnlineDurationTracker.INSTANCE.setDayOnlineDuration(0); // 当天在线时间

        } else {
            long stayOnlineTime = MMKVHelper.INS.getStayOnlineTime() + duration;
            MMKVHelper.INS.setStayOnlineTime(stayOnlineTime);

            OnlineDurationTracker.INSTANCE.setDayOnlineDuration(stayOnlineTime); // 当天在线时间
        }

    }

    @Override
    public void run() {
        // 仅在环境值为 0 时上报
        int env = AppContext.INSTANCE.getEnvironment();
        if (env != 0) {
            return;
        }

        recordOnlineTime();

        RealtimeSettingsBody body = new RealtimeSettingsBody();
        body.evvivo_version = "2.17.5";
        body.evvivo_bundle_etag = MMKVHelper.INS.getLocalKey();
        body.foreground_online_duration = OnlineDurationTracker.INSTANCE.getForegroundOnlineDuration();
        body.current_online_duration = OnlineDurationTracker.INSTANCE.getCurrentOnlineDuration();
        body.day_online_duration = OnlineDurationTracker.INSTANCE.getDayOnlineDuration();
        body.const_config_key = Settings.getInstance().constConfigKey;

        // enqueue runs the call asynchronously; a failure is ignored, so counters already updated
        // by recordOnlineTime stay as they are and nothing is resent.
        ApiClient.getInstance().getOrCreateApiService().saveRealtimeSettings(body).enqueue(new Callback<BaseResponse<RealtimeSettingsBean>>() {
            @Override
            public void onResponse(Call<BaseResponse<RealtimeSettingsBean>> apiCall, Response<BaseResponse<RealtimeSettingsBean>> apiResponse) {
                if (apiResponse != null && apiResponse.body() != null) {
                    if (apiResponse.body().state == 451) {
                        // 弹出密码框，进入未成年模式
                        Activity activity = ActivityUtils.getTopActivity();
                        if (activity != null) {
                            // No second password screen is opened when one is already on top.
                            if (!(activity instanceof TeenagerPasswordActivity)) {
                                TeenagerPasswordActivity.showActivity(ActivityUtils.getTopActivity(), "unlock", false);
                            }
                        }

                    }
                    // Settings from the reply are applied whatever the state, including 451.
                    saveSettings(apiResponse.body().data);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<RealtimeSettingsBean>> apiCall, Throwable throwable) {

            }
        });
    }
}
