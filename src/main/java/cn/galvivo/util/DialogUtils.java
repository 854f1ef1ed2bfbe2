package cn.galvivo.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import cn.galvivo.ui.dialog.CommonDialog;

/**
 * Message dialogs over the app's CommonDialog.
 */
public class DialogUtils {

    /** A message with one button that closes it. */
    public static void showTipDialog(Context context, String message) {
        CommonDialog.showSingleButton(context, message, null);
    }

    /** A message asking to open the app's system settings (to grant a permission there); 前往设置 opens them. */
    public static void showGoSettingDialog(final Context context, String message) {
        CommonDialog.showCancelable(context, message, "取消", "前往设置", new CommonDialog.ActionListener() {
            @Override
            public void onConfirm() {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
                context.startActivity(intent);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * A titled message asking to open the app's system settings (the same-city pages' location
     * permission, denied); the confirm button opens them, the cancel one closes the dialog.
     */
    public static void showConfirmDialog(final Context context, String title, String message, String confirmText, String cancelText) {
        CommonDialog dialog = new CommonDialog(context, cn.galvivo.R.style.BetterAlertDialog);
        dialog.setTitleVisible(true);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setConfirmText(confirmText);
        dialog.setCancelText(cancelText);
        dialog.setListener(new CommonDialog.ActionListener() {
            @Override
            public void onConfirm() {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
                context.startActivity(intent);
            }

            @Override
            public void onCancel() {
            }
        });
        AppUtil.safeShow(dialog);
    }

    /** A message with one button that closes it (the template preview's storage permission hint). */
    public static void showMessageDialog(Context context, String message) {
        showTipDialog(context, message);
    }
}
