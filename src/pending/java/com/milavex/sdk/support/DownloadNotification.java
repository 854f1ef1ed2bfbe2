/*
 * Builds and posts the progress notification for one APK download. It has a pause or resume button
 * and a cancel button, and each button sends an action plus the download id to ApkDownloadService.
 * The constructor registers the channel and, when an icon URL is given, starts a background fetch
 * that shrinks the image to at most 64 pixels a side and stores it in iconBitmap. Callers build
 * with buildPauseNotification or buildResumeNotification and pass the result to show.
 * Notifications built before the icon arrives have none; later builds pick it up.
 */
package com.milavex.sdk.support;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.milavex.sdk.R;
import com.milavex.sdk.base.services.ApkDownloadService;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Custom notification for APK downloads handled by {@link ApkDownloadService}.
 * The icon is loaded asynchronously on a shared executor.
 */
public class DownloadNotification {

    private final Context appContext;
    private final long downloadId;
    private final NotificationManager notificationManager;
    private final int notificationId;
    /**
     * Written once by the background icon fetch and read by bindViews on the caller's thread;
     * volatile makes the finished bitmap visible across threads.
     */
    private volatile Bitmap iconBitmap;
    private PendingIntent cancelIntent;
    private PendingIntent deleteIntent;

    public DownloadNotification(Context context, long downloadId, String iconUrl) {
        this.appContext = context.getApplicationContext();
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.downloadId = downloadId;
        // Maps the download id into 9000..18999. The remainder lies within plus or minus 9999, so
        // abs cannot overflow. Example: id 123456 gives 3456, so 12456; id -7 gives 9007. Ids that
        // differ by a multiple of 10000, such as 5 and 10005, get the same notification id.
        this.notificationId = (int) (9000 + Math.abs(downloadId % 10000));
        createChannel();
        if (!TextUtils.isEmpty(iconUrl)) {
            loadIconAsync(iconUrl);
        }
    }

    /**
     * Posting again with the same id replaces the earlier notification, so each progress update
     * rebuilds and reposts instead of stacking; the tracking helper is told of each post.
     */
    public void show(Notification notification) {
        notificationManager.notify(notificationId, notification);
        PushAutoTrackHelper.onNotify(this.notificationManager, this.notificationId, notification);
    }

    public void cancel() {
        notificationManager.cancel(notificationId);
    }

    /**
     * State shown while the download runs: the button sends PAUSE, and onlyAlertOnce stops each
     * progress repost from alerting again.
     */
    public Notification buildPauseNotification(String title, int progressPercent) {
        Intent intent = new Intent(appContext, ApkDownloadService.class)
                .setAction("com.milavex.sdk.download.PAUSE")
                .putExtra("download_id", downloadId);
        // FLAG_IMMUTABLE exists only from API 23, so older releases get FLAG_UPDATE_CURRENT alone.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
        PushAutoTrackHelper.hookIntentGetService(this.appContext, this.notificationId, intent, flags);
        // Pause and resume use the same request code, notificationId, so each replaces the other's
        // PendingIntent; cancel uses +1 and delete uses +20000 to stay distinct.
        PendingIntent pause = PendingIntent.getService(this.appContext, this.notificationId, intent, flags);
        PushAutoTrackHelper.hookPendingIntentGetService(pause, this.appContext, this.notificationId, intent, flags);
        RemoteViews rv = new RemoteViews(appContext.getPackageName(), R.layout.milavex_notification_download);
        bindViews(rv, title);
        // The bar's maximum is 100, so progressPercent is expected to be in 0..100.
        rv.setProgressBar(R.id.milavex_notify_progress, 100, progressPercent, false);
        rv.setTextViewText(R.id.milavex_notify_btn_action,
                appContext.getString(R.string.milavex_download_pause));
        rv.setOnClickPendingIntent(R.id.milavex_notify_btn_action, pause);
        return buildNotification(rv, title, true);
    }

    /**
     * Same layout as the pause state, but the button sends RESUME and the notification is built
     * without onlyAlertOnce.
     */
    public Notification buildResumeNotification(String title, int progressPercent) {
        Intent intent = new Intent(appContext, ApkDownloadService.class)
                .setAction("com.milavex.sdk.download.RESUME")
                .putExtra("download_id", downloadId);
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
        PushAutoTrackHelper.hookIntentGetService(this.appContext, this.notificationId, intent, flags);
        PendingIntent resume = PendingIntent.getService(this.appContext, this.notificationId, intent, flags);
        PushAutoTrackHelper.hookPendingIntentGetService(resume, this.appContext, this.notificationId, intent, flags);
        RemoteViews rv = new RemoteViews(appContext.getPackageName(), R.layout.milavex_notification_download);
        bindViews(rv, title);
        rv.setProgressBar(R.id.milavex_notify_progress, 100, progressPercent, false);
        rv.setTextViewText(R.id.milavex_notify_btn_action,
                appContext.getString(R.string.milavex_download_resume));
        rv.setOnClickPendingIntent(R.id.milavex_notify_btn_action, resume);
        return buildNotification(rv, title, false);
    }

    /**
     * Must run before any notify on Android 8 and later, where every notification needs a channel.
     * Each instance calls it again; creating a channel whose id already exists does not change its
     * importance, so it stays low and silent.
     */
    private void createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "milavex_apk_download",
                    "应用下载", // "Application download" channel display name.
                    NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);
            channel.setDescription("APK 下载"); // "APK download".
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private void loadIconAsync(String url) {
        ThreadPools.getIoExecutor().execute(() -> downloadIcon(url));
    }

    /**
     * Runs on the IO executor. If any step fails, iconBitmap is left unchanged, so the layout
     * keeps its default icon.
     */
    private void downloadIcon(String iconUrl) {
        HttpURLConnection conn = null;
        Bitmap bmp = null;
        try {
            conn = openConnection2(iconUrl);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return;
            byte[] raw = readStream(conn.getInputStream());
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // This first pass reads only the image size into bounds and allocates no pixels. Both
            // sizes stay 0 when the bytes are not a decodable image, and the real decode is then
            // skipped.
            BitmapFactory.decodeByteArray(raw, 0, raw.length, bounds);
            if (bounds.outWidth > 0 && bounds.outHeight > 0) {
                int sampleSize = 1;
                // Doubles the sample size until both sides fit within 64. Example: 500x300 tries 2
                // (250x150), then 4 (125x75), then 8 (62x37), and stops at 8.
                while (bounds.outWidth / sampleSize > 64
                        || bounds.outHeight / sampleSize > 64) {
                    sampleSize *= 2;
                }
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inSampleSize = sampleSize;
                opts.inPreferredConfig = Bitmap.Config.RGB_565;
                bmp = BitmapFactory.decodeByteArray(raw, 0, raw.length, opts);
            }
        } catch (Exception ignored) {
            // keep placeholder icon
        } finally {
            if (conn != null) conn.disconnect();
        }
        if (bmp != null) {
            int w = bmp.getWidth(), h = bmp.getHeight();
            // Handles a decoded bitmap that is still larger than 64 on a side. Example: 80x40
            // gives scale min(0.8, 1.6) = 0.8, so the result is 64x32 and the aspect ratio is
            // kept.
            if (w > 64 || h > 64) {
                float scale = Math.min(64f / w, 64f / h);
                Bitmap scaled = Bitmap.createScaledBitmap(bmp,
                        Math.round(w * scale), Math.round(h * scale), true);
                // createScaledBitmap may return the same instance when the size does not change,
                // so the original is recycled only when a new bitmap was made.
                if (scaled != bmp) bmp.recycle();
                bmp = scaled;
            }
            // Set only after scaling, so readers never see the unscaled bitmap. Notifications
            // already posted keep their old views until they are rebuilt and shown again.
            iconBitmap = bmp;
        }
    }

    /**
     * Connect and read each time out after 8 seconds. The caller owns the returned connection and
     * must disconnect it.
     */
    private HttpURLConnection openConnection2(String urlStr) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
        conn.setRequestMethod("GET");
        conn.setRequestProperty("User-Agent", HttpManager.getUserAgent());
        conn.setConnectTimeout(8000);
        conn.setReadTimeout(8000);
        conn.connect();
        return conn;
    }

    /**
     * Reads the whole body into memory 8 KB at a time. The stream is closed on both success and
     * failure, and errors from close are swallowed.
     */
    private byte[] readStream(InputStream is) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int len;
            while ((len = is.read(buf)) != -1) out.write(buf, 0, len);
            return out.toByteArray();
        } finally {
            try { is.close(); } catch (Exception ignored) { }
        }
    }

    /**
     * Used by both button states. It sets the icon once it has loaded, the title (or a default
     * string when title is null) and the cancel button.
     */
    private void bindViews(RemoteViews rv, String title) {
        if (iconBitmap != null) {
            rv.setImageViewBitmap(R.id.milavex_notify_download_icon, iconBitmap);
        }
        rv.setTextViewText(R.id.milavex_notify_title,
                title != null ? title : appContext.getString(R.string.milavex_downloading));
        // Built on first use and kept in cancelIntent, so later rebuilds reuse the same
        // PendingIntent.
        PendingIntent cancel = cancelIntent;
        if (cancel == null) {
            Intent intent = new Intent(appContext, ApkDownloadService.class)
                    .setAction("com.milavex.sdk.download.CANCEL")
                    .putExtra("download_id", downloadId);
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                    : PendingIntent.FLAG_UPDATE_CURRENT;
            PushAutoTrackHelper.hookIntentGetService(this.appContext, this.notificationId + 1, intent, flags);
            cancel = PendingIntent.getService(
                    appContext, notificationId + 1, intent, flags);
            PushAutoTrackHelper.hookPendingIntentGetService(cancel, this.appContext, this.notificationId + 1, intent, flags);
            cancelIntent = cancel;
        }
        rv.setOnClickPendingIntent(R.id.milavex_notify_btn_cancel, cancel);
    }

    private Notification buildNotification(RemoteViews contentView, String title,
                                           boolean onlyAlertOnce) {
        Notification.Builder builder = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                ? new Notification.Builder(appContext, "milavex_apk_download")
                : new Notification.Builder(appContext);

        // setOngoing keeps the user from swiping the notification away while the download runs.
        builder.setSmallIcon(R.drawable.milavex_shape_app_icon_bg)
                .setContentTitle(title != null ? title : appContext.getString(R.string.milavex_downloading))
                .setOngoing(true);

        // Sends CANCEL when the notification is dismissed; it is built once and kept, like
        // cancelIntent. Its intent matches the cancel button's except for the request code, and
        // extras do not count toward PendingIntent identity, so the request code alone keeps the
        // two apart.
        PendingIntent cancel = this.deleteIntent;
        if (cancel == null) {
            Intent intent = new Intent(appContext, ApkDownloadService.class)
                    .setAction("com.milavex.sdk.download.CANCEL")
                    .putExtra("download_id", downloadId);
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                    : PendingIntent.FLAG_UPDATE_CURRENT;
            PushAutoTrackHelper.hookIntentGetService(this.appContext, this.notificationId + 20000, intent, flags);
            cancel = PendingIntent.getService(
                    appContext, notificationId + 20000, intent, flags);
            PushAutoTrackHelper.hookPendingIntentGetService(cancel, this.appContext, this.notificationId + 20000, intent, flags);
            deleteIntent = cancel;
        }
        builder.setDeleteIntent(cancel)
                .setCategory(Notification.CATEGORY_PROGRESS)
                .setCustomContentView(contentView)
                .setDefaults(0);

        if (onlyAlertOnce) builder.setOnlyAlertOnce(true);
        return builder.build();
    }
}
