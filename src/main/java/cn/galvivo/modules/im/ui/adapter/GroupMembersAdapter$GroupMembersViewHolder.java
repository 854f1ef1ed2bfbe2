/*
 * RecyclerView holder subclass whose only constructor passes a null item view.
 */
package cn.galvivo.modules.im.ui.adapter;

import androidx.recyclerview.widget.RecyclerView;

public class GroupMembersAdapter$GroupMembersViewHolder extends RecyclerView.ViewHolder {
    protected GroupMembersAdapter$GroupMembersViewHolder() {
        super(null);
    }
}
