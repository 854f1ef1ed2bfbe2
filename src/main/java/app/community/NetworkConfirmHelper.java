/*
 * Decides, before a video action, whether the current network lets it go ahead, and reports the
 * choice to a VideoActionCallback with the tag "make_as". checkNetwork shows a toast when offline.
 * On mobile data it either asks through a confirm dialog or confirms at once, using the static
 * flags in NetworkPromptState, which keep the user's answer across instances.
 */
package app.community;

import android.content.Context;

import presenter.BasePresenter2;
import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.util.NetworkUtil;
import cn.galvivo.util.ToastUtils2;
import settings.NetworkPromptState;
import playback.VideoActionCallback;

/**
 * @desc 根据网络检测情况弹出提示框，获取不同的回调。
 */
public class NetworkConfirmHelper extends BasePresenter2 {

    public VideoActionCallback listener;
    public Context context;

    public NetworkConfirmHelper(VideoActionCallback listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    /**
     * After release, no dialog or toast is shown and no callback fires.
     */
    public void release() {
        context = null;
        listener = null;
    }

    /**
     * Returns true when this helper takes over the decision (offline or mobile data) and false
     * when another network type lets the caller go ahead directly; going offline gives no
     * callback.
     */
    public boolean checkNetwork() {
        if (NetworkUtil.isNoNetworkType()) {
            //没有网络
            if (context != null) {
                ToastUtils2.showShortToast(context, MyApplication.getToString(R.string.operation_failed_network_error));
            }
            return true;
        } else if (NetworkUtil.isMobileNetwork()) {
            //使用流量
            if (NetworkPromptState.firstPrompt) {
                NetworkPromptState.firstPrompt = false;
                showConfirmDialog();
            } else if (!NetworkPromptState.mobileAllowed) {
                showConfirmDialog();
            } else {
                if (listener != null) {
                    listener.onConfirm("make_as");
                }
            }
            return true;
        }
        return false;

    }

    public final void showConfirmDialog() {
        // With no context, no dialog is shown and the listener is never called.
        if (context != null) {
            CommonDialog confirmDialog = new CommonDialog(context);
            confirmDialog.setTitle(MyApplication.getToString(R.string.share));
            confirmDialog.setMessage(MyApplication.getToString(R.string.common_use_mobile_network_make_video_tip));
            confirmDialog.setCancelText(MyApplication.getToString(R.string.cancel));
            confirmDialog.setConfirmText(MyApplication.getToString(R.string.continue_as));
            // The dialog cannot be dismissed, so the user must press one of the two buttons and
            // exactly one callback fires.
            confirmDialog.setCancelable(false);
            confirmDialog.setListener(new CommonDialog.ActionListener() {
                @Override
                public void onCancel() {
                    NetworkPromptState.mobileAllowed = false;
                    if (listener != null) {
                        listener.onCancel("make_as");
                    }
                }

                @Override
                public void onConfirm() {
                    NetworkPromptState.mobileAllowed = true;
                    if (listener != null) {
                        listener.onConfirm("make_as");
                    }
                }
            });
            confirmDialog.show();
        }
    }

}
