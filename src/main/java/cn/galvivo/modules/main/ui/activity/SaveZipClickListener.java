/*
 * Confirms the save-photos dialog on the C page. The typed name is stored on the page, a progress
 * dialog is kept in its progressDialog field, and the comment presenter is asked to fetch the
 * slide's photos into the kept folder.
 */
package cn.galvivo.modules.main.ui.activity;

import android.content.DialogInterface;

import cn.galvivo.R;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.MyPreference;

/** The save-photos dialog's 确定 on VideoPlayWithCommentActivity_C: the work's photos are fetched into the chosen folder. */
class SaveZipClickListener implements DialogInterface.OnClickListener {
    private final VideoPlayWithCommentActivity_C activity;
    private final Slide slide;

    SaveZipClickListener(VideoPlayWithCommentActivity_C activity, Slide slide) {
        this.activity = activity;
        this.slide = slide;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.zipName = activity.zipNameEdit.getText().toString();
        dialog.dismiss();
        activity.progressDialog = AppUtil.showProgressDialog(activity, activity.getString(R.string.download_photo));
        // The kept folder gets a trailing slash, so "/sdcard/Movies" reaches the presenter as
        // "/sdcard/Movies/".
        activity.commentPresenter.zipPhotos(slide, MyPreference.INSTANCE.getZipPhotodPath() + "/");
    }
}
