package cn.galvivo.modules.main.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import cn.galvivo.ui.activity.MyFileManagerActivity;
import cn.galvivo.util.MyPreference;

/**
 * The save-photos dialog's 更改 on VideoPlayWithCommentActivity_C: the typed name is kept and the
 * folder picker opens; its answer comes back through request 1616.
 */
class PickZipPathClickListener implements DialogInterface.OnClickListener {
    private final VideoPlayWithCommentActivity_C activity;

    PickZipPathClickListener(VideoPlayWithCommentActivity_C activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.zipName = activity.zipNameEdit.getText().toString();
        dialog.dismiss();
        Intent intent = new Intent(activity, MyFileManagerActivity.class);
        String savePath = MyPreference.INSTANCE.getZipPhotodPath();
        intent.putExtra("path", savePath.length() == 0
                ? Environment.getExternalStorageDirectory().getAbsolutePath() + "/Movies" : savePath);
        activity.startActivityForResult(intent, 1616);
    }
}
