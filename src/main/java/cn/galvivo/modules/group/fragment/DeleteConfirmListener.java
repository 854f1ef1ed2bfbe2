/*
 * Turns the delete confirmation dialog's answer into an action on the works list: confirming sends
 * a "delete" edit request for the menu's item through the owning fragment, and cancelling does
 * nothing.
 */
package cn.galvivo.modules.group.fragment;

import cn.galvivo.ui.dialog.CommonDialog;

public class DeleteConfirmListener implements CommonDialog.ActionListener {

    public final MenuClickListener menuClickListener;

    public DeleteConfirmListener(MenuClickListener menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onConfirm() {
        menuClickListener.fragment.sendEditRequest(menuClickListener.item, "delete");
    }
}
