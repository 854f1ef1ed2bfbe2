/*
 * Receives the privacy-agreement dialog's result for one tapped history row, reaching the adapter
 * and history through the listener it holds. Confirming runs the same platform dispatch as
 * HistoryItemClickListener, and cancelling only shows a toast asking the user to accept the
 * policy. Confirming does not set the adapter's loggedIn flag, so the next tap asks again.
 */
package cn.galvivo.modules.login_register.ui.adapter;

import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.util.ToastUtils2;

import cn.galvivo.R;

public class ItemDialogCallback implements CommonDialog.ActionListener {
    public final HistoryItemClickListener itemClickListener;

    public ItemDialogCallback(HistoryItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onCancel() {
        ToastUtils2.showShortToast(itemClickListener.adapter.context.getText(R.string.need_confirm_policy));
    }

    @Override
    public void onConfirm() {
        if ("weixin".equals(itemClickListener.history.getPlatform())) {
            itemClickListener.adapter.startWeChatLogin();
        } else if ("qq".equals(itemClickListener.history.getPlatform())) {
            itemClickListener.adapter.startQqLogin();
        } else if ("phone".equals(itemClickListener.history.getPlatform())) {
            itemClickListener.adapter.sendVerifyCodeTo(itemClickListener.history.getPhone());
        }
    }
}
