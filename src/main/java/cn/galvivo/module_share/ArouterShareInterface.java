/*
 * ARouter provider contract that lets other modules open the post/group selection screen and read
 * the current user id.
 */
package cn.galvivo.module_share;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface ArouterShareInterface extends IProvider {
    void jumpToPostAndGroupActivity(Context context, boolean isPost, Integer postSelectGroup, String whichPage);
    int getCurrentUserId();
}
