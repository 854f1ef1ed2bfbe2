/*
 * Posts push notifications and manages the app's notification channels and launcher alias. A push
 * enters through showPushNotification and is built by postNotification. That method makes a tap
 * intent for HandleGeTuiPushActivity carrying the raw custom content, picks a channel, posts, and
 * then updates the badge through BadgeHelper. On API 26+ createChannels must have run first, so
 * that the channel ids isAppChannel accepts exist; until a KvStore flag is stored, it also prunes
 * leftover channels through deleteOldChannels.
 */
package navigation;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import util.KvStore;
import app.util2.ImageLoader;
import app.util2.StringUtil;

import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.main.ui.activity.HandleGeTuiPushActivity;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MyPreference;

import com.igexin.sdk.PushManager;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class NotificationUtils {
    /**
     * Falls back to the application context when given null, then asks the push SDK's PushManager
     * whether notifications are enabled.
     */
    public static boolean areNotificationsEnabled2(Context context) {
        if (context == null) {
            context = MyApplication.getAppContext();
        }
        return PushManager.getInstance().areNotificationsEnabled(context);
    }

    /**
     * Requires API 26. The system accepts creating an id that already exists, so repeated calls
     * with the same id do not fail.
     */
    @TargetApi(26)
    public static void createChannel(Context context, String id, String name, int importance) {
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Creates the six channels that isAppChannel recognizes; "colorv100" gets high importance and
     * the rest get default importance. Until "is_channel_id_created" has been stored as true,
     * stale channels are pruned first, and pruning always runs before creation. The flag is
     * written only after all six createChannel calls return.
     */
    @TargetApi(26)
    public static void createChannels(Context context) {
        KvStore appCache = KvStore.INSTANCE;
        if (!appCache.getBoolean("is_channel_id_created")) {
            deleteOldChannels(context);
        }
        createChannel(context, "colorv100", "乐影私信", NotificationManager.IMPORTANCE_HIGH);
        createChannel(context, "colorv", "乐影通知", NotificationManager.IMPORTANCE_DEFAULT);
        createChannel(context, "colorv0", "乐影互动消息", NotificationManager.IMPORTANCE_DEFAULT);
        createChannel(context, "colorv1", "乐影内容推荐", NotificationManager.IMPORTANCE_DEFAULT);
        createChannel(context, "colorv2", "乐影账号动态", NotificationManager.IMPORTANCE_DEFAULT);
        createChannel(context, "colorv3", "乐影交易通知", NotificationManager.IMPORTANCE_DEFAULT);
        appCache.put("is_channel_id_created", true);
    }

    /**
     * Deletes leftover channels that are not among the six current ones: exactly "colorv4" and
     * "colorv5", plus any id that starts with "colorv" and is longer than nine characters. For
     * example, "colorv1234" (10 characters) is deleted, while "colorv42" (8 characters) and ids
     * without the prefix are kept. A null NotificationManager or a failed query ends the method
     * without deleting anything.
     */
    @TargetApi(26)
    public static void deleteOldChannels(Context context) {
        List<NotificationChannel> channels = null;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        try {
            channels = notificationManager.getNotificationChannels();
        } catch (Exception e) {
            LogUtil.error("NotificationUtils", e.getMessage());
        }
        if (channels == null) {
            return;
        }
        for (NotificationChannel channel : channels) {
            String id = channel.getId();
            // The isAppChannel check comes first, so the six current channels are kept even if
            // they match the rules below.
            if (id != null && !isAppChannel(id)) {
                if (id.equals("colorv4") || id.equals("colorv5")) {
                    notificationManager.deleteNotificationChannel(channel.getId());
                } else if (id.startsWith("colorv") && id.length() > 9) {
                    notificationManager.deleteNotificationChannel(channel.getId());
                }
            }
        }
    }

    /**
     * Exact, case-sensitive match against the six ids that createChannels creates.
     */
    public static boolean isAppChannel(String channelId) {
        if (StringUtil.isEmpty(channelId)) {
            return false;
        }
        return "colorv100".equals(channelId)
                || "colorv".equals(channelId)
                || "colorv0".equals(channelId)
                || "colorv1".equals(channelId)
                || "colorv2".equals(channelId)
                || "colorv3".equals(channelId);
    }

    public static void openNotificationSettings(Context context) {
        // 参数为空时使用应用上下文。
        if (context == null) {
            context = MyApplication.getAppContext();
        }
        PushManager.getInstance().openNotification(context);
    }

    /**
     * Runs only when a launcher alias other than StartActivity is recorded under
     * "sync_ov_alias_class_name". It then disables that alias, enables StartActivity and records
     * StartActivity, so later calls find nothing to do. An empty value, or one already naming
     * StartActivity, leaves everything untouched. DONT_KILL_APP keeps the current process alive
     * while the components switch.
     */
    @SuppressLint("MissingPermission")
    public static void syncLauncherAlias(Context context, boolean isKillApp) {
        PackageManager packageManager = context.getPackageManager();
        MyPreference myPref = MyPreference.INSTANCE;
        String cname = myPref.getAttributeString("sync_ov_alias_class_name", "");
        if (!StringUtil.isEmpty(cname) && !"cn.galvivo.modules.main.ui.activity.StartActivity".equals(cname)) {
            // The old alias is disabled before StartActivity is enabled. The preference is
            // rewritten only after both calls return, so if either throws, the old name stays
            // recorded for the next call.
            packageManager.setComponentEnabledSetting(new ComponentName(context.getApplicationContext(), cname), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            packageManager.setComponentEnabledSetting(new ComponentName(context.getApplicationContext(), "cn.galvivo.modules.main.ui.activity.StartActivity"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            myPref.setAttributeString("sync_ov_alias_class_name", "cn.galvivo.modules.main.ui.activity.StartActivity");
            // With isKillApp, each activity answering the HOME intent gets its package's
            // background processes killed; any failure is only logged.
            if (isKillApp) {
                try {
                    Intent i = new Intent(Intent.ACTION_MAIN);
                    i.addCategory(Intent.CATEGORY_HOME);
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(i, 0);
                    for (ResolveInfo rInfo : resolveInfos) {
                        if (rInfo.activityInfo != null) {
                            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                            am.killBackgroundProcesses(rInfo.activityInfo.packageName);
                        }
                    }
                } catch (Exception e) {
                    LogUtil.logException(e);
                }
            }
        }
    }

    /**
     * Entry point for a received push. customContent is parsed here, but a parse failure is only
     * logged and does not stop the notification. The tap intent always carries the original
     * customContent string.
     */
    public static void showPushNotification(final Context context, final String title, final String content,
                                            final String channelId, final String customContent, final int badge) {
        JSONObject json = null;
        try {
            json = new JSONObject(customContent);
        } catch (Exception e) {
            LogUtil.logException(e);
        }

        if (json != null && json.has("pic")) {
            json.optString("pic");
        }
        // 当前不加载大图，始终以空地址判断。
        if (StringUtil.isNotEmpty("")) {
            // 应用侧提供的占位图。
            int placeholder = 2131233978;
            ImageLoader.loadAsBitmap(MyApplication.getAppContext(), "", placeholder,
                    null, new CustomTarget<Bitmap>() {
                        // This path posts only after the bitmap loads, and uses the bitmap as the
                        // large icon.
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            postNotification(context, title, content, channelId, customContent, badge, resource);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        } else {
            // Posts at once with no large icon.
            postNotification(context, title, content, channelId, customContent, badge, null);
        }
    }

    /**
     * Builds and posts one notification whose tap opens HandleGeTuiPushActivity with customContent
     * under "custom_content". When bitmap is null, no large icon is set. badge is used both as the
     * notification number and as the value handed to BadgeHelper after posting.
     */
    public static void postNotification(Context context, String title, String content,
                                         String channelId, String customContent, int badge, Bitmap bitmap) {
        Notification notification;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(context, HandleGeTuiPushActivity.class);
        intent.putExtra("custom_content", customContent);
        // setPackage limits resolution of the intent to this app.
        intent.setPackage(context.getPackageName());
        // FLAG_IMMUTABLE is added from API 23, where it exists; API 31 and later require an
        // explicit mutability flag on every PendingIntent.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // A random request code gives each notification its own PendingIntent. PendingIntents that
        // differ only in extras are matched as the same one, so a shared code with
        // FLAG_UPDATE_CURRENT would overwrite the custom_content of earlier notifications that are
        // still visible.
        int requestCode = UUID.randomUUID().hashCode();
        // Both tracking hooks receive the same requestCode, intent and flags as getActivity, one
        // call before it and one after.
        PushAutoTrackHelper.hookIntentGetActivity(context, requestCode, intent, flags);
        PendingIntent pIntent = PendingIntent.getActivity(context, requestCode, intent, flags);
        PushAutoTrackHelper.hookPendingIntentGetActivity(pIntent, context, requestCode, intent, flags);

        // On API 26+ a notification must name an existing channel, so any id that isAppChannel
        // rejects is replaced by "colorv", one of the channels createChannels makes; for example,
        // "promo" becomes "colorv".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = channelId;
            if (!isAppChannel(id)) {
                id = "colorv";
            }
            Notification.Builder nBuilder = new Notification.Builder(context, id)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(2131233982)
                    .setTicker(title)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .setNumber(badge)
                    .setContentIntent(pIntent);
            if (bitmap != null) {
                nBuilder.setLargeIcon(bitmap);
            }
            notification = nBuilder.build();
        } else {
            // This branch runs only below API 26, where channels do not exist, so no channel id is
            // passed.
            NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(context)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(2131233982)
                    .setTicker(title)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .setNumber(badge)
                    .setContentIntent(pIntent);
            if (bitmap != null) {
                nBuilder.setLargeIcon(bitmap);
            }
            notification = nBuilder.build();
        }
        // Posting, tracking and the badge update share one try, so a failure is logged instead of
        // propagating; a throw from notify also skips the badge update.
        try {
            // The id is taken from this Notification object's hashCode and passed to both notify
            // and the tracking hook, so both refer to the same posted entry.
            int id = notification.hashCode();
            manager.notify(id, notification);
            PushAutoTrackHelper.onNotify(manager, id, notification);
            BadgeHelper.setBadgeCount(context, badge);
            LogUtil.info("NotificationUtils", "showNotification hashCode: " + notification.hashCode());
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }
}
