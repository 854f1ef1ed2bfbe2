/*
 * Handles a tap in a work's action menu. "cancel" and "already" do nothing, "delete" first asks
 * for confirmation through a CommonDialog, and any other key is sent as the edit kind for the
 * captured work.
 */
package cn.galvivo.modules.group.fragment;

import cn.galvivo.modules.im.model.bean.GroupWorkList;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.view.PopDialog;

import popup.PopItem;

public class MenuClickListener implements PopDialog.OnItemClickListener2 {
    public final GroupWorkFragment fragment;
    public final GroupWorkList.Item item;

    public MenuClickListener(GroupWorkFragment fragment, GroupWorkList.Item item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onItemClick(PopItem item) {
        switch (item.getKey()) {
            case "cancel":
            case "already":
                break;
            case "delete":
                final CommonDialog dialog = new CommonDialog(fragment.getContext());
                dialog.setShowIcon(true);
                dialog.setMessage("确定要删除作品吗？");
                dialog.setCancelText("取消");
                dialog.setConfirmText("确定");
                dialog.show();
                // The confirm path reaches sendEditRequest with kind "delete" through
                // DeleteConfirmListener.
                dialog.setListener(new DeleteConfirmListener(this));
                break;
            default:
                // this.item is the work captured at construction; the parameter item is the tapped
                // PopItem.
                fragment.sendEditRequest(this.item, item.getKey());
                break;
        }
    }
}
