/*
 * Confirm callback for the privacy dialog opened by VideoActionListener: it shows a loading dialog
 * stored as the fragment's privacyDialog and asks the presenter to change the video's privacy from
 * "my_works", sending the current published flag.
 */
package cn.galvivo.modules.main.ui.fragment;

import cn.galvivo.application.MyApplication;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.util.AppUtil;

import com.meishu.sdk.R;

public class PrivacyConfirmListener implements CommonDialog.CommonDialogListener {
    public final VideoActionListener listener;

    public PrivacyConfirmListener(VideoActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onConfirm() {
        // Returns without a request when the fragment is no longer attached to an activity.
        if (listener.fragment.getActivity() == null) {
            return;
        }
        listener.fragment.privacyDialog = AppUtil.showProgressDialog(listener.fragment.getActivity(), MyApplication.getAppContext().getString(R.string.loading));
        Slide s = new Slide();
        s.setIdInServer(Integer.parseInt(listener.video.video_id));
        s.setPublished( listener.video.published);
        listener.fragment.uploadPresenter.setSlidePrivacy(s, "my_works");
    }
}
