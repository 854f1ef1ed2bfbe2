/*
 * Handles APK downloads that start from the ad WebView. Each URL is passed through
 * StringChecks.validateAsync, and the name it hands back keys the URL, the notification id, the
 * pause and cancel flags and the download task. DownloadManager callbacks report only a URL, so
 * they recover the name by scanning the URL map; startDownload must therefore register every entry
 * before any callback or the cache shortcut runs. The static activeDownloads list is shared by all
 * instances; it blocks duplicate names and decides when the notification receiver is unregistered.
 * accept handles click and cancel intents to pause, resume or cancel a task. Success, a
 * non-ignored failure and a cancel each end in cleanupTask.
 */
package com.seldenix.ssp.ad.core.webview;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.webkit.DownloadListener;

import androidx.core.app.NotificationCompat;

import com.seldenix.ssp.ad.core.base.type.DownloadStatus;
import com.seldenix.ssp.ad.core.services.NotificationHelper;
import com.seldenix.ssp.ad.core.services.NotificationReceiver;
import com.seldenix.ssp.ad.core.services.YTSDKDownloadService;
import com.seldenix.ssp.ad.k.DownloadCallback;
import com.seldenix.ssp.ad.k.ResultCallback;
import com.seldenix.ssp.ad.o.ApkCache;
import com.seldenix.ssp.ad.u.DownloadManager;
import com.seldenix.ssp.ad.u.DownloadTask;
import com.seldenix.ssp.ad.utils.SdkLogger;
import com.seldenix.ssp.ad.v.StringChecks;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class AppDownloadListener implements DownloadListener, DownloadCallback, ResultCallback, DownloadManager.DownloadManagerCallback {

    /**
     * Holds the last name returned by validation, which startDownload receives as the app name.
     */
    private String lastUrl;

    /**
     * One timestamp for the whole listener, so the 200 ms throttle is shared by all its downloads;
     * cleanupTask resets it to 0.
     */
    private long lastProgressTime = 0L;

    private final ProcessCallback callback;

    /**
     * Null until startDownload runs. The callbacks reach it only after finding a notification id,
     * which startDownload also registers. Each start replaces it with a fresh helper.
     */
    private NotificationHelper notificationHelper;
    /**
     * Keyed by app name with the URL as value; findKeyByValue scans it to turn a callback's URL
     * back into the name that keys the other maps.
     */
    private final HashMap<String, String> apkNamesByUrl = new HashMap<>();
    private final HashMap<String, Integer> notificationIds = new HashMap<>();
    private final HashMap<String, Boolean> paused = new HashMap<>();
    private final HashMap<String, Boolean> cancelled = new HashMap<>();
    private final HashMap<String, DownloadTask> tasks = new HashMap<>();
    private NotificationReceiver notificationReceiver;

    /**
     * Static, so shared by every listener instance: a name listed here cannot be started again by
     * any instance until cleanupTask removes it.
     */
    static ArrayList<String> activeDownloads = new ArrayList<>();
    public AppDownloadListener(ProcessCallback callback){
        this.callback = callback;
    }

    @Override
    public void onDownloadStart(String url, String ua, String contentDisposition, String mimetype, long contentLength) {
        SdkLogger.info("SDKDownloadListener","onDownloadStart: " + url);
        // 校验地址
        StringChecks.validateAsync( url, apkName -> {
            lastUrl = (String) apkName;
            startDownload(this, lastUrl, url);
        });
    }

    @Override
    public void onProgress(long bytesProcessed, long totalBytes, String url) {
        // A URL with no registered name gives a null name and no notification id, so its progress
        // is dropped.
        String apkName = findKeyByValue(apkNamesByUrl, url);
        Integer notificationId = notificationIds.get(apkName);
        if (notificationId == null) return;
        long currentTime = System.currentTimeMillis();
        // Updates closer than 200 ms are skipped unless this is the final one: with the last
        // update at 1000 ms, a call at 1150 ms is dropped unless bytesProcessed equals totalBytes.
        if ((currentTime - lastProgressTime) < 200 && bytesProcessed != totalBytes) return; // 限流（200ms 更新 1 次）
        // The percentage is truncated toward zero, e.g. 512 of 2048 bytes gives 0.25 × 100 = 25.
        int progress = (int)(((double) bytesProcessed / totalBytes) * 100);
        notificationHelper.updateProgress(notificationId, progress, 100, "".concat(String.valueOf(apkName)), progress + "%");
        lastProgressTime = currentTime;
    }

    @Override
    public void onSuccess(Object file, String url) {
        onFileReady((File) file, url);
    }

    @Override
    public void onFailure(int code, String message, String url) {
        String apkName = findKeyByValue(apkNamesByUrl, url);
        SdkLogger.info("SDKDownloadListener","onFailure, code: " + code + ", message: " + message + ", url: " + url + " apkName: " + apkName);
        // Pause and cancel both stop the task, so failures seen while either flag is set are
        // expected and leave the state in place for a later resume.
        if (Boolean.TRUE.equals(paused.get(apkName)) || Boolean.TRUE.equals(cancelled.get(apkName))){
            SdkLogger.warn("SDKDownloadListener", "onFailure: Failure ignored due to pause or user cancel.");
            return;
        }
        Integer notificationId = notificationIds.get(apkName);
        if (notificationId != null) {
            notificationHelper.notifyComplete(notificationId, null, "".concat(String.valueOf(apkName)), "");
        }
        cleanupTask(apkName);
    }

    private void onFileReady(File file, String url) {
        // Reached both from network success and from startDownload's cache hit, where the maps
        // were filled just before, so the name can still be found.
        String apkName = findKeyByValue(apkNamesByUrl, url);
        Integer notificationId = notificationIds.get(apkName);
        SdkLogger.info("SDKDownloadListener", "onSuccess: file name" + file.getAbsolutePath() + " url  " + url + " apkName: " + apkName + "" + notificationId);
        if (notificationId != null) {
            notificationHelper.notifyComplete(notificationId, file, "".concat(String.valueOf(apkName)), "");
        }
        // 文件缓存
        ApkCache cache = ApkCache.getInstance();
        // Hands the finished file to ApkCache, which startDownload queries by URL before
        // enqueueing.
        cache.store(file);

        cleanupTask(apkName);
        if(callback != null) {
            callback.onProcess(DownloadStatus.FINISH, -2649);
        }
    }

    /**
     * Removes every per-name entry, including the static activeDownloads slot so the name can be
     * downloaded again, and cancels any task still held. A null name skips the removals but still
     * resets the throttle and the receiver check.
     */
    private void cleanupTask(String apkName) {
        if (apkName != null) {
            activeDownloads.remove(apkName);
            apkNamesByUrl.remove(apkName);
            notificationIds.remove(apkName);
            paused.remove(apkName);
            cancelled.remove(apkName);
            DownloadTask task = tasks.get(apkName);
            if (task != null){
                task.cancel();
            }
            tasks.remove(apkName);
        }
        lastProgressTime = 0;
        // Checks the static list, so the receiver stays registered while any instance still has an
        // active download.
        if (activeDownloads.isEmpty()) {
            if(notificationReceiver != null){
                notificationReceiver.unregister();
                notificationReceiver = null;    
            }
        }
    }

    /**
     * Linear scan that returns the first key whose value equals the URL, or null if there is none.
     * If two names share a URL, which one comes back depends on HashMap iteration order.
     */
    private static String findKeyByValue(HashMap<String, String> map, String value) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getValue().equals(value)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Static, but works on the given listener's fields. It does nothing for an empty name or for
     * one already in activeDownloads, so a repeated start is ignored while the first is active.
     */
    public static void startDownload(final AppDownloadListener context, String apkName, String url){
        if(StringChecks.allNotEmpty(new String[]{apkName}) && !activeDownloads.contains(apkName)) {
            activeDownloads.add(apkName);
            // All maps are filled before the cache check because onFileReady finds the name by
            // URL.
            context.apkNamesByUrl.put(apkName, url);
            // The id is the name's hashCode, so one name always gets the same id; accept reverses
            // this mapping to find the name.
            int notificationId = apkName.hashCode();
            context.notificationIds.put(apkName, notificationId);
            context.paused.put(apkName, false);
            context.cancelled.put(apkName, false);
            context.notificationHelper = new NotificationHelper();
            if (context.callback != null) {
                context.callback.onProcess(DownloadStatus.START, -1);
            }

            // 先尝试从缓存获取
            ApkCache cache = ApkCache.getInstance();
            // On a cache hit the callback sees START and then FINISH at once. No receiver or
            // notification is set up, and cleanupTask clears the entries just added.
            if (cache.contains(url)) {
                context.onFileReady(cache.getFile(url), url);
                return;
            }

            // One receiver per listener, registered for the cancel and click actions on the first
            // start.
            if (context.notificationReceiver == null) {
                context.notificationReceiver = new NotificationReceiver(context);
                context.notificationReceiver.register(new String[]{"SA_TARGET_YT_NOTIFICATION_CANCEL", "SA_TARGET_YT_NOTIFICATION_CLICK"});
            }

            // 显示下载通知
            NotificationHelper helper = context.notificationHelper;
            String title = "".concat(apkName);
            // The notification is posted only when it is enabled, a manager exists and an
            // application context is available; the download is enqueued either way.
            if (helper.enabled && helper.notificationManager != null) {
                Context appContext = NotificationHelper.getContext();
                if (appContext != null) {
                    int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                    // Click and cancel intents share the service, the request code and the id
                    // extra but differ in action, so they resolve to two distinct PendingIntents.
                    Intent clickIntent = new Intent(appContext, YTSDKDownloadService.class);
                    clickIntent.setAction("SA_TARGET_YT_NOTIFICATION_CLICK");
                    clickIntent.putExtra("NOTIFICATION_ID", notificationId);
                    PushAutoTrackHelper.hookIntentGetService(appContext, notificationId, clickIntent, flags);
                    PushAutoTrackHelper.hookPendingIntentGetService(PendingIntent.getService(appContext, notificationId, clickIntent,
                            flags), appContext, notificationId, clickIntent, flags);
                    Intent cancelIntent = new Intent(appContext, YTSDKDownloadService.class);
                    cancelIntent.setAction("SA_TARGET_YT_NOTIFICATION_CANCEL");
                    cancelIntent.putExtra("NOTIFICATION_ID", notificationId);
                    PushAutoTrackHelper.hookIntentGetService(appContext, notificationId, cancelIntent, flags);
                    PushAutoTrackHelper.hookPendingIntentGetService(PendingIntent.getService(appContext, notificationId, cancelIntent,
                            flags), appContext, notificationId, cancelIntent, flags);
                    // A failure while building or posting the notification is logged and does not
                    // stop the enqueue below.
                    try {
                        NotificationCompat.Builder builder = helper.createBuilder(notificationId);
                        if (builder != null) {
                            builder.setContentTitle(title).setContentText("");
                            NotificationManager manager = helper.notificationManager;
                            Notification notification = builder.build();
                            manager.notify(notificationId, notification);
                            PushAutoTrackHelper.onNotify(manager, notificationId, notification);
                        }
                    } catch (Exception e) {
                        SdkLogger.info("SDKNotificationManager", "showDownloadNotification error: " + e.getMessage());
                    }
                }
            }
            // This listener fills both callback parameters. The task is kept so that pause, cancel
            // and cleanup can stop it.
            DownloadTask task = DownloadManager.getInstance().enqueue(url, null, context, context);
            context.tasks.put(apkName, task);

        }

    }
    /**
     * Handles an Intent whose NOTIFICATION_ID extra names a download. Intents with no action, with
     * no extra (default -1) or with an id matching no registered name are ignored.
     */
    @Override
    public void accept(Object o) {
        Intent value = (Intent) o;
        if (value == null || value.getAction() == null) return;
        int notificationId = value.getIntExtra("NOTIFICATION_ID", -1);
        if(notificationId == -1) return;
        String apkName = null;
        Set<String> keySet = notificationIds.keySet();
        for (String key : keySet) {
            if (notificationIds.get(key) != null && notificationIds.get(key).equals(notificationId)) {
                apkName = key;
                break;
            }
        }
        if (apkName == null) {
            return;
        }
        Boolean isCancelled = cancelled.get(apkName);
        Boolean isPaused = paused.get(apkName);
        DownloadTask task = tasks.get(apkName);
        // A name already marked cancelled takes no further action.
        if (Boolean.TRUE.equals(isCancelled)) {
            return;
        }
        switch (value.getAction()) {
            // Cancel stops the task, removes the notification, reports CANCEL and then drops all
            // state for the name.
            case "SA_TARGET_YT_NOTIFICATION_CANCEL":
                if (task != null) {
                    task.cancel();
                }
                // 清除通知
                notificationHelper.cancelNotification(notificationId);
                if (callback != null) {
                    callback.onProcess(DownloadStatus.CANCEL, -1);
                }
                cleanupTask(apkName);
                break;
            case "SA_TARGET_YT_NOTIFICATION_CLICK":
                // A click toggles the download: a paused one resumes, anything else pauses.
                if (Boolean.TRUE.equals(isPaused)) {
                    paused.put(apkName, false);
                    // resume
                    String url = apkNamesByUrl.get(apkName);
                    // A fresh task for the stored URL is enqueued only if a previous task was
                    // kept. The flag is cleared first, so failures from the new task are no longer
                    // ignored.
                    if (url != null && task != null) {
                        DownloadTask newTask = DownloadManager.getInstance().enqueue(url, null, this, this);
                        tasks.put(apkName, newTask);
                    }
                    // 通知UI回调继续
                    notificationHelper.updateProgress(notificationId,  -1, -1, "".concat(apkName), null);
                    if (callback != null) {
                        callback.onProcess(DownloadStatus.START, -1);
                    }
                } else {
                    // pause
                    paused.put(apkName, true);
                    if (task != null) {
                        task.cancel();
                    }
                    // 更新通知
                    notificationHelper.updateProgress(notificationId,  -1, -1, "".concat(apkName), null);
                    // 通知UI回调暂停
                    if (callback != null) {
                        callback.onProcess(DownloadStatus.PAUSE, -1);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Receives each status change with a progress value; this class passes -1 for START, PAUSE and
     * CANCEL.
     */
    public interface ProcessCallback {
        void onProcess(DownloadStatus status, int progress);
    }
}
