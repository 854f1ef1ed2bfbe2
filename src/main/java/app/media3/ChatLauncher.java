/*
 * Sends the user to a chat screen only after LiveNavigationHelper.ensureLogin reports success, and
 * shows a loading dialog during the check that both login outcomes dismiss. The three start
 * methods differ only in the extras they put on the intent. The group, post and one-to-one helpers
 * feed into them with fixed chat type and group kind strings. On login failure each start method
 * runs checkPolicy and then may toast the error. Two static helpers convert between Integer and
 * String, falling back to a default instead of throwing.
 */
package app.media3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.im.ui.activity.ChatDetailActivity;
import cn.galvivo.modules.live_trtc.util.LiveLoginCallback;
import cn.galvivo.modules.live_trtc.util.LiveNavigationHelper;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.PolicyDialogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.ActivityUtils;

import app.im.ImSdkManager;

/**
 * Opens the chat screen after the live login check succeeds, and shows the privacy-policy dialog
 * when login fails before the IM SDK is set up. The chat screen is the newer
 * cn.galvivo.modules.im.ui.activity.ChatDetailActivity (ChatDetailView).
 */
public class ChatLauncher {

    /**
     * Used for the progress dialog, the intents, string lookups and toasts; when it is not an
     * Activity, the policy dialog falls back to the top activity.
     */
    public Context context;

    public ChatLauncher(Context context) {
        this.context = context;
    }

    /**
     * 检查隐私政策
     */
    public final void checkPolicy() {
        // Both conditions must hold, so once the SDK is initialised or the user has agreed, a
        // login failure produces only the optional toast and no dialog.
        if (!ImSdkManager.isInitialized() && !MyPreference.INSTANCE.isAgreePolicy()) {
            // 弹出隐私政策dialog
            PolicyDialogUtil policyDialogUtil = new PolicyDialogUtil(new PolicyDialogUtil.PolicyDialogListener() {
                @Override
                public void onRejected() {
                    ToastUtils2.showToast(context.getString(R.string.im_reject_policy_tips));
                }

                @Override
                public void onAccepted() {
                    // Accepting runs the application's deferred initialisation; no chat is opened
                    // from here, so the chat has to be started again afterwards.
                    MyApplication.sInstance.initAfterAgreePolicy();
                }
            });
            Context ctx = context;
            if (ctx instanceof Activity) {
                policyDialogUtil.show((Activity) ctx);
            } else {
                // The dialog needs an Activity, so an application or service context borrows
                // whichever activity is currently on top.
                policyDialogUtil.show(ActivityUtils.getTopActivity());
            }
        }
    }

    /**
     * 跳转聊天界面
     */
    public void startChat(final String chatType, final String formId, final String groupName, boolean may_be_group, final String groupKind) {
        // The dialog is created before the asynchronous login check and captured by both
        // callbacks, which dismiss it first.
        final CustomProgressDialog progressDialog = AppUtil.showProgressDialog(context,
                MyApplication.getToString(R.string.loading));
        LiveNavigationHelper.ensureLogin(context, new LiveLoginCallback() {
            @Override
            public void loginSuccess() {
                AppUtil.safeDismiss(progressDialog);
                // A one-to-one chat opens the older chat screen: ChatDetailView makes its conversation id
                // from a format string that the code hides, so it finds no one-to-one conversation.
                Intent intent = "C2C".equals(chatType)
                        ? new Intent(context, cn.galvivo.im.activity.ChatDetailActivity.class).putExtra("from_id", formId)
                        : new Intent(context, ChatDetailActivity.class);
                // For "C2C" the intent carries the target id under both "from_id" and "form_id";
                // group chats get only "form_id".
                intent.putExtra("chat_type", chatType);
                intent.putExtra("form_id", formId);
                // Null or empty names and kinds are left off, so the chat screen sees the extra as
                // absent rather than empty.
                if (ValidationUtils.isStringNotEmpty(groupName)) {
                    intent.putExtra("group_name", groupName);
                }

                if (ValidationUtils.isStringNotEmpty(groupKind)) {
                    intent.putExtra("group_kind", groupKind);
                }
                ActivityUtils.startActivity(intent);
            }

            @Override
            public void loginFail(boolean shouldToastEMsg, String errorMsg) {
                AppUtil.safeDismiss(progressDialog);
                checkPolicy();
                if (shouldToastEMsg) {
                    // Falls back to the generic request-failure text when errorMsg is null or
                    // empty: loginFail(true, "") shows that text, while loginFail(false, anything)
                    // shows no toast.
                    ToastUtils2.showShortToast(context, !ValidationUtils.isStringNotEmpty(errorMsg) ? MyApplication.getToString(R.string.request_fail) : errorMsg);
                }
            }
        });
    }

    /**
     * 跳转聊天界面 带msg_seq
     */
    public void startChatWithSeq(final String chatType, final String formId, final String groupName, boolean may_be_group, final String groupKind, final long msg_seq) {
        final CustomProgressDialog progressDialog = AppUtil.showProgressDialog(context,
                MyApplication.getToString(R.string.loading));
        LiveNavigationHelper.ensureLogin(context, new LiveLoginCallback() {
            @Override
            public void loginSuccess() {
                AppUtil.safeDismiss(progressDialog);
                // Unlike startChat, this always opens the newer chat screen whatever chatType is,
                // and it adds the sequence as the long extra "msg_seq".
                Intent intent = new Intent(context, ChatDetailActivity.class);
                intent.putExtra("chat_type", chatType);
                intent.putExtra("form_id", formId);
                if (ValidationUtils.isStringNotEmpty(groupName)) {
                    intent.putExtra("group_name", groupName);
                }

                if (ValidationUtils.isStringNotEmpty(groupKind)) {
                    intent.putExtra("group_kind", groupKind);
                }
                intent.putExtra("msg_seq", msg_seq);
                ActivityUtils.startActivity(intent);
            }

            @Override
            public void loginFail(boolean shouldToastEMsg, String errorMsg) {
                AppUtil.safeDismiss(progressDialog);
                checkPolicy();
                if (shouldToastEMsg) {
                    ToastUtils2.showShortToast(context, !ValidationUtils.isStringNotEmpty(errorMsg) ? MyApplication.getToString(R.string.request_fail) : errorMsg);
                }
            }
        });
    }

    /**
     * 跳转聊天界面 带 back_to_group
     */
    public void startChatBackToGroup(final String chatType, final String formId, final String groupName, boolean may_be_group, final String groupKind, final boolean backToGroup) {
        final CustomProgressDialog progressDialog = AppUtil.showProgressDialog(context,
                MyApplication.getToString(R.string.loading));
        LiveNavigationHelper.ensureLogin(context, new LiveLoginCallback() {
            @Override
            public void loginSuccess() {
                AppUtil.safeDismiss(progressDialog);
                Intent intent = new Intent(context, ChatDetailActivity.class);
                intent.putExtra("chat_type", chatType);
                intent.putExtra("form_id", formId);
                // Put unconditionally, so a false value arrives as an explicit extra rather than
                // being absent.
                intent.putExtra("back_to_group", backToGroup);
                if (ValidationUtils.isStringNotEmpty(groupName)) {
                    intent.putExtra("group_name", groupName);
                }

                if (ValidationUtils.isStringNotEmpty(groupKind)) {
                    intent.putExtra("group_kind", groupKind);
                }
                ActivityUtils.startActivity(intent);
            }

            @Override
            public void loginFail(boolean shouldToastEMsg, String errorMsg) {
                AppUtil.safeDismiss(progressDialog);
                checkPolicy();
                if (shouldToastEMsg) {
                    ToastUtils2.showShortToast(context, !ValidationUtils.isStringNotEmpty(errorMsg) ? MyApplication.getToString(R.string.request_fail) : errorMsg);
                }
            }
        });
    }

    /**
     * 跳转C2C聊天界面
     */
    public void startC2CChat(String targetUserId, boolean noCheckGroup) {
        // No group name or kind is passed, so neither extra is set, and the "C2C" branch of
        // startChat picks the older screen.
        startChat("C2C", targetUserId, null, noCheckGroup, null);
    }

    /**
     * 跳转群聊界面
     */
    public void startGroupChat(String groupId, String groupName, boolean noCheckGroup) {
        // Regular groups use kind "group", while startPostChat uses the same "Group" chat type
        // with kind "post", so the two differ only in the group_kind extra.
        startChat("Group", groupId, groupName, noCheckGroup, "group");
    }

    /**
     * 跳转群聊界面 带 msg_seq
     */
    public void startGroupChatWithSeq(String groupId, String groupName, boolean noCheckGroup, final long msg_seq) {
        startChatWithSeq("Group", groupId, groupName, noCheckGroup, "group", msg_seq);
    }

    /**
     * 跳转群聊界面 带 back_to_group
     */
    public void startGroupChatBackToGroup(String groupId, String groupName, boolean noCheckGroup, boolean startedByFeed) {
        startChatBackToGroup("Group", groupId, groupName, noCheckGroup, "group", startedByFeed);
    }

    /**
     * 跳转群聊问答界面
     */
    public void startPostChat(String postId, String postName, boolean startedByFeed) {
        startChat("Group", postId, postName, startedByFeed, "post");
    }

    public static String integerToString(Integer value) {
        // Null becomes the empty string rather than "null".
        return value != null ? value.toString() : "";
    }

    public static Integer stringToInteger(String value) {
        // Starts at 0, so any parse failure returns 0 after logging. Null, "abc", " 12" with
        // spaces, or "3000000000" beyond int range all yield 0, while "-7" yields -7.
        Integer res = 0;
        try {
            res = Integer.valueOf(value);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return res;
    }
}
