/*
 * Confirms the save-photos dialog on the B page, in the same way as the C page's listener. The
 * name typed in replyEditText becomes zipPhotosName, the progress dialog is kept in loadingDialog,
 * and the presenter fetches the slide's photos.
 */
package cn.galvivo.modules.main.ui.activity;

import android.content.DialogInterface;

import cn.galvivo.R;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.MyPreference;

/** The save-photos dialog's 确定: the work's photos are fetched into the chosen folder. */
class SaveZipPhotosListener implements DialogInterface.OnClickListener {
    private final VideoPlayWithCommentActivity_B activity;
    private final Slide slide;

    SaveZipPhotosListener(VideoPlayWithCommentActivity_B activity, Slide slide) {
        this.activity = activity;
        this.slide = slide;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.zipPhotosName = activity.replyEditText.getText().toString();
        dialog.dismiss();
        activity.loadingDialog = AppUtil.showProgressDialog(activity, activity.getString(R.string.download_photo));
        // The kept folder is read at the moment of the click, so a folder just chosen in the
        // picker is the one used.
        activity.commentPresenter.zipPhotos(slide, MyPreference.INSTANCE.getZipPhotodPath() + "/");
    }
}
