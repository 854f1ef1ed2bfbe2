/*
 * Replaces the WebView's built-in JavaScript confirm() prompt with an AlertDialog shown on the
 * host activity. The dialog's positive button confirms the pending JsResult and its negative
 * button cancels it. The activity is held only through a weak reference and is checked on every
 * call. When the activity has been collected or is finishing, the result is cancelled at once, so
 * the page's confirm() returns false. Otherwise the dialog is built and styled on the UI thread
 * after onJsConfirm has already returned true.
 */
package com.seldenix.ssp.ad.core.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.lang.ref.WeakReference;

public final class JsConfirmChromeClient extends WebChromeClient {
    /**
     * Weak, so a WebView that outlives the activity does not keep it from being collected; get()
     * may return null on any later call.
     */
    private final WeakReference<Activity> activityRef;

    public JsConfirmChromeClient(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        final Activity activity = activityRef.get();
        // A cancelled JsResult makes the page's confirm() return false, and returning true still
        // keeps the system dialog from appearing.
        if (activity == null || activity.isFinishing()) {
            result.cancel();
            return true;
        }

        // 切换到主线程
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    // Not cancelable, so back presses and outside taps cannot close it; the
                    // JsResult is settled only through one of the two buttons.
                    builder.setMessage(message)
                            .setCancelable(false)
                            .setPositiveButton("", (dialog, which) ->{
                                result.confirm();
                                // Each button settles the JsResult first, then reports the click
                                // to the analytics auto-track helper.
                                SensorsDataAutoTrackHelper.trackDialog( dialog, which);
                            })
                            .setNegativeButton("", (dialog, which) -> {
                                result.cancel();
                                SensorsDataAutoTrackHelper.trackDialog( dialog,  which);
                            });

                    AlertDialog dialog = builder.create();
                    dialog.show();

                    //设置 Positive 按钮颜色
                    TextView positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    TextView negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    positiveButton.setTextColor(Color.parseColor(""));
                    negativeButton.setTextColor(Color.parseColor(""));
                    //设置对话框背景颜色
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("")));
                    // 设置提示内容（message）字体颜色
                    TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
                    // findViewById can return null when the dialog layout lacks that id, so
                    // message and title colouring are each guarded.
                    if (messageView != null) {
                        messageView.setTextColor(Color.parseColor( ""));
                    }
                    // 设置标题字体颜色（可选）
                    int alertTitleId = view.getContext().getResources().getIdentifier("alertTitle", "", "android");
                    TextView titleView = (TextView) dialog.findViewById(alertTitleId);
                    if (titleView != null) {
                        titleView.setTextColor(Color.parseColor(""));
                    }
                } catch (Exception e) {
                    // 防止 Dialog 创建过程中被销毁等异常
                }
            }
        });
        return true; // 必须返回 true，阻止系统弹框
    }
}
