/*
 * Builds and shows WhiteCustomProgressDialog loading dialogs for an Activity. When the Activity is
 * null or finishing, the create and show methods return null instead of a dialog. The create
 * methods only set how the dialog may be cancelled. showDialog and showProgressDialog call show
 * and print and swallow any exception it throws, so callers must handle a null result but never a
 * show failure.
 */
package cn.galvivo.evvivo.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/**
 * 等待加载提示
 */
public class LoadingDialogs {

	/**
	 * The back key may cancel this dialog but a touch outside it may not, and no cancel callback
	 * is attached.
	 */
	public static CustomProgressDialog createDialog(Activity context, String msg) {
		if (context == null || context.isFinishing()) {
			return null;
		}

		CustomProgressDialog dialog = new WhiteCustomProgressDialog(context, msg);
		dialog.setBackCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public static CustomProgressDialog createDialogWithoutListener(
			Activity context, String msg) {
		return createDialogWithListener(context, msg, null);
	}

	/**
	 * setCancelable(false) stops both the back key and outside touches from cancelling it.
	 * cancelCallback may be null, which is what createDialogWithoutListener passes.
	 */
	public static CustomProgressDialog createDialogWithListener(Activity context,
			String msg, CustomProgressDialog.CancelCallback cancelCallback) {
		if (context == null || context.isFinishing()) {
			return null;
		}

		CustomProgressDialog dialog = new WhiteCustomProgressDialog(context, msg);
		dialog.setCancelable(false);
		dialog.setCancelCallback(cancelCallback);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public static void showDialog(Dialog dialog) {
		if (dialog != null && !dialog.isShowing()) {
			try {
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static CustomProgressDialog showProgressDialog(Context context, String msg) {
		if (!(context instanceof Activity) || context == null || ((Activity) context).isFinishing()) {
			return null;
		}

		Activity activity = (Activity) context;
		CustomProgressDialog customProgressDialog = LoadingDialogs.createDialogWithoutListener(activity, msg);
		if (customProgressDialog != null) {
			try {
				customProgressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Returned even when show threw, so a non-null result does not prove the dialog is
		// visible.
		return customProgressDialog;
	}
}
