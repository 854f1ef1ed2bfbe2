package cn.galvivo.ui.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The app's modal progress dialog with a message, shown while a request runs
 * (AppUtil.showProgressDialog). Neither back nor a touch outside cancels it.
 */
public class CustomProgressDialog extends ProgressDialog {

    public CustomProgressDialog(Context context, String msg) {
        super(context);
        setMessage(msg);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /** The percentage (0-100) reached by the work the dialog waits for. */
    public void updateProgress(int progress) {
        setProgress(progress);
    }
}
