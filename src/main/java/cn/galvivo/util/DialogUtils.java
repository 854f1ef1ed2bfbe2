package cn.galvivo.util;

import android.content.Context;

import cn.galvivo.ui.dialog.CommonDialog;

/**
 * Message dialogs. No file of the first commit holds this class: written from its callers
 * (PhotoMultiPreviewActivity: showTipDialog), over the app's CommonDialog.
 */
public class DialogUtils {

    /** A message with one button that closes it. */
    public static void showTipDialog(Context context, String message) {
        CommonDialog.showSingleButton(context, message, null);
    }
}
