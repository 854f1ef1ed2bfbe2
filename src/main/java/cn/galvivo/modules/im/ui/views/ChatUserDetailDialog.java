/*
 * Looks up one user's IM profile and, on success, shows an alert titled with the nickname. The
 * user id is the title instead when the result list is empty or the nickname is null, and the chat
 * title is the dialog's message. If the lookup fails, there is no dialog, and the member's page
 * opens at once. The page always gets the id through NumberFormatUtil.parseInt.
 */
package cn.galvivo.modules.im.ui.views;

import android.app.AlertDialog;
import android.content.Context;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.Collections;
import java.util.List;

import cn.galvivo.ui.activity.UserDetailActivity;
import cn.galvivo.util.NumberFormatUtil;

/**
 * A group member's card, shown when an avatar is tapped in a group chat: the member's name (the IM
 * profile) in the group, and 查看主页 opening the member's page.
 */
public class ChatUserDetailDialog {

    public static void show(final Context context, final String userId, final String chatTitle) {
        V2TIMManager.getInstance().getUsersInfo(Collections.singletonList(userId), new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
            @Override
            public void onSuccess(List<V2TIMUserFullInfo> infos) {
                // Only the first profile in the result is read, since exactly one id was asked
                // for.
                String name = infos.isEmpty() || infos.get(0).getNickName() == null ? userId : infos.get(0).getNickName();
                new AlertDialog.Builder(context)
                        .setTitle(name)
                        .setMessage(chatTitle)
                        .setPositiveButton("查看主页", (dialog, which) -> UserDetailActivity.Companion.start(context, NumberFormatUtil.parseInt(userId)))
                        .setNegativeButton("取消", null)
                        .show();
            }

            @Override
            public void onError(int code, String desc) {
                UserDetailActivity.Companion.start(context, NumberFormatUtil.parseInt(userId));
            }
        });
    }
}
