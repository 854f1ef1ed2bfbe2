/*
 * Starts activities for the SDK so that a failed launch never throws. startIntent checks whether
 * any activity resolves the intent. If one does, it launches from the caller's context through
 * startActivitySafely; if none does, it adds flags and launches from the SDK's own context.
 * openUri wraps a URI in an ACTION_VIEW intent and passes it straight to startActivitySafely.
 */
package com.milavex.sdk.support;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.milavex.sdk.MilaVexSdk;

import java.util.Objects;

/**
 * Launches intents; when no activity resolves the intent, it is started from the SDK context.
 */
public class IntentLauncher {
    /**
     * @param context 当前 activity 或者 context
     * @param intent 将要 startActivity 的 Intent 。
     */
    public static void startIntent(Context context, Intent intent) {
        Preconditions.checks.checkNotNull(context);
        Preconditions.checks.checkNotNull(intent);

        boolean canHandle = false;
        try {
            // A NullPointerException here leaves canHandle false, so the intent falls through to
            // the launch from the SDK's context.
            canHandle = !PackageManagerProvider.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
        } catch (NullPointerException e) {
            // PackageManager 是 ContextImpl 的成员。ContextImpl 可能未初始化导致 PackageManager 为空指针异常。
        }
        if (canHandle) {
            Objects.toString(intent);
            startActivitySafely(context, intent);
        } else {
            try {
                // NEW_TASK is required when an activity is started from a non-activity context;
                // any failure of this launch is swallowed.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                MilaVexSdk.getInstance().getContext().startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    /**
     *  安全启动 intent
     */
    private static void startActivitySafely(Context context, Intent intent) {
        Preconditions.checks.checkNotNull(context);
        Preconditions.checks.checkNotNull(intent);
        try {
            Preconditions.checks.checkNotNull(context);
            Preconditions.checks.checkNotNull(intent);
            try {
                // The flags are added to the caller's own intent, so it keeps them after this
                // call.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
            } catch (Throwable e) {
                // The outer catch catches this wrapped exception too, so callers never see it.
                throw new ActivityLaunchException(e);
            }
        } catch (Throwable t) {
            // 忽略 Activity 启动异常。
        }
    }

    public static void openUri(Context context, Uri uri) {
        Preconditions.checks.checkNotNull(context);
        Preconditions.checks.checkNotNull(uri);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);

        String appPackageName = null;
        if (!TextUtils.isEmpty(appPackageName)) {
            intent.setPackage(appPackageName);
        }

        // 这里对设备不支持的Intent没有进行通知
        Objects.toString(intent);
        startActivitySafely(context, intent);
    }

}
