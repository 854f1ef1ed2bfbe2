/*
 * Shows a modal confirmation dialog with a caller-supplied message and two buttons. Cancel only
 * closes it, while OK opens the login screen through AppNavigator and then closes it. The dialog
 * is built from the dialog_permission_util layout, given a fixed height and a transparent window,
 * and made non-cancelable, so the two buttons are the only way out. Callers need no setup beyond
 * passing a Context, which is kept by the OK handler for navigation.
 */
package cn.galvivo.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.util2.AppNavigator;
import cn.galvivo.R;
import app.util2.DisplayUtils;

public class PermissionDialogUtil {
    /**
     * A null message shows nothing. A finishing or destroyed Activity is skipped, since showing a
     * dialog on one fails.
     */
    public static void show(final Context context, String message) {
        if (message != null) {
            // Any Context that is not an Activity passes this check directly; only an Activity is
            // tested for being finished or destroyed.
            if (context == null || !(context instanceof Activity) || (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed())) {
                final Dialog dialog = new Dialog(context);
                // Inflating with no parent means the root view has no layout params yet, so the
                // height can only be set after setContentView has attached it.
                View view = LayoutInflater.from(context).inflate(R.layout.dialog_permission_util, (ViewGroup) null);

                TextView tv_content = view.findViewById(R.id.tv_content);
                TextView tv_cancel = view.findViewById(R.id.tv_cancel);
                TextView tv_ok = view.findViewById(R.id.tv_ok);
                tv_content.setText(message);
                tv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        dialog.dismiss();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                tv_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // Navigation starts before the dismiss, while the captured context is
                        // still the one the dialog was shown on.
                        AppNavigator.toLogin(context);
                        dialog.dismiss();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                dialog.setContentView(view);
                ViewGroup.LayoutParams wlp = view.getLayoutParams();
                // Guards against the case where no layout params were assigned to the content
                // view, in which case the layout's own height stands.
                if (wlp != null) {
                    wlp.height = DisplayUtils.dpToPx((float) 140);
                    view.setLayoutParams(wlp);
                }
                Window window = dialog.getWindow();
                if (window != null) {
                    // A transparent window background lets the inflated layout's own shape and
                    // background show instead of the default dialog frame.
                    window.setBackgroundDrawableResource(android.R.color.transparent);
                }
                // Back presses and outside touches are ignored.
                dialog.setCancelable(false);
                dialog.show();
            }
        }
    }
}
