/*
 * Declares a RecyclerView view holder with no fields and one protected no-argument constructor.
 */
package cn.galvivo.modules.im.ui.adapter;

import androidx.recyclerview.widget.RecyclerView;

//群名片群成员holder
public class GroupCardMembersAdapter$GroupCardMembersHolder extends RecyclerView.ViewHolder {
    protected GroupCardMembersAdapter$GroupCardMembersHolder() {
        super(null);
    }
}
