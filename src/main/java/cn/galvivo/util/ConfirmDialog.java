package cn.galvivo.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.galvivo.R;

/**
 * Two-button confirm dialog: a title, a message, a cancel button on the left and a confirm button
 * on the right. Either button dismisses the dialog, then tells the listener.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

    public interface ConfirmListener {
        void onConfirm();

        void onCancel();
    }

    private final TextView titleView;
    private final TextView messageView;
    private final TextView cancelView;
    private final TextView confirmView;
    private ConfirmListener confirmListener;

    /** The post bar's form: theme is a style number of an older build, which names no style here. */
    public ConfirmDialog(Context context, int theme) {
        this(context);
    }

    public ConfirmDialog(Context context) {
        super(context, R.style.CustomDialogTheme);
        setContentView(R.layout.confirm_dialog);
        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.content);
        cancelView = (TextView) findViewById(R.id.dialog_btn_cancel);
        confirmView = (TextView) findViewById(R.id.dialog_btn_ok);
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        titleView.setVisibility(View.GONE);
    }

    /** Shows a confirm dialog with only a message and the default button texts. */
    public static ConfirmDialog showConfirm(Activity activity, String message, ConfirmListener listener) {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setMessageText(message);
        dialog.setConfirmListener(listener);
        AppUtil.safeShow(dialog);
        return dialog;
    }

    /** An empty title hides the title line. */
    public void setTitleText(String title) {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setMessageText(String message) {
        messageView.setText(message);
    }

    public void setConfirmText(String text) {
        confirmView.setText(text);
    }

    public void setCancelText(String text) {
        cancelView.setText(text);
    }

    public void setConfirmListener(ConfirmListener listener) {
        confirmListener = listener;
    }

    @Override
    public void onClick(View v) {
        AppUtil.safeDismiss(this);
        if (confirmListener == null) {
            return;
        }
        if (v == confirmView) {
            confirmListener.onConfirm();
        } else {
            confirmListener.onCancel();
        }
    }
}
