/*
 * Shows a confirm/cancel alert whose message and listeners are package fields the caller fills in
 * before the dialog is created.
 */
package cn.galvivo.im.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import cn.galvivo.R;

public class NotifyDialog extends DialogFragment {

    String message;
    String tag = "notifyDialog";
    DialogInterface.OnClickListener positiveListener;
    DialogInterface.OnClickListener negativeListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Confirm gets positiveListener as given. Cancel falls back to dismissing this fragment
        // when negativeListener is null.
        builder.setMessage(message)
            .setPositiveButton("确定", positiveListener)
            .setNegativeButton(R.string.cancel,
                    null != negativeListener ? negativeListener : new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dismiss();
                }
            });
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
