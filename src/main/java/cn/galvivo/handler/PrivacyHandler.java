package cn.galvivo.handler;

import android.app.Activity;

import cn.galvivo.R;
import cn.galvivo.util.ConfirmDialog;

/**
 * Asks the user to accept the privacy terms before a step that needs them. Accepting runs the
 * step; declining leaves the screen, since the step cannot go on without the terms.
 */
public class PrivacyHandler {
    private final Activity activity;

    public PrivacyHandler(Activity activity) {
        this.activity = activity;
    }

    public void check(final Runnable runnable) {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setTitleText(activity.getString(R.string.main_privacy_title));
        dialog.setMessageText(activity.getString(R.string.main_privacy_message));
        dialog.setConfirmText(activity.getString(R.string.main_privacy_agree));
        dialog.setCancelText(activity.getString(R.string.main_privacy_reject));
        dialog.setCancelable(false);
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                if (runnable != null) {
                    runnable.run();
                }
            }

            @Override
            public void onCancel() {
                activity.finish();
            }
        });
        dialog.show();
    }
}
