/*
 * Binds one Tencent IM conversation to a ChatMessageCallback view: it pages history in, hides
 * messages the login user should not see, sends and resends messages, and forwards live SDK events
 * for this conversation. start registers the presenter as an advanced message listener and loads
 * the first page; stop unregisters it, so live callbacks arrive only between those calls. Every
 * history page passes through onHistoryLoaded, where shouldHide decides visibility and pageSize
 * grows when a whole page is hidden. Conversation type 1 or 2 picks the C2C or group call in
 * loadHistory and markAsRead, while sends pick their target by which ID is non-empty.
 */
package chat;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.chat.ChatMessageCallback;
import app.im.chat.MessageFactory;
import app.util2.StringUtil2;

import cn.galvivo.modules.im.model.msessage.CustomMessage;
import cn.galvivo.modules.im.model.msessage.Message;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;

import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChatPresenter extends V2TIMAdvancedMsgListener {
    /**
     * A non-null group ID wins even when empty, unlike the isStringNotEmpty checks used when
     * sending.
     */
    public String chatId;
    public ChatMessageCallback view;
    /**
     * Starts at 20, gains 20 for each page that comes back entirely hidden, and drops back to 20
     * once a page has a visible message.
     */
    public int pageSize = 20;
    public V2TIMConversation conversation;

    public ChatPresenter(ChatMessageCallback view, V2TIMConversation conversation) {
        this.view = view;
        this.conversation = conversation;
        if (conversation.getGroupID() != null) {
            this.chatId = conversation.getGroupID();
        } else {
            this.chatId = conversation.getUserID();
        }
    }

    /**
     * An empty or null page returns at once, leaving pageSize and the view untouched. Otherwise
     * the view gets the raw page through onMessagesReceived, then only what shouldHide lets
     * through via onMessagesLoaded. Example: 20 messages, all hidden, send an empty list to
     * onMessagesLoaded and make the next request ask for 40.
     */
    public final void onHistoryLoaded(List<V2TIMMessage> list) {
        if (ValidationUtils.isCollectionEmpty(list)) {
            return;
        }
        this.view.onMessagesReceived(list);
        // Filters a copy so the list already given to onMessagesReceived is not changed.
        List<V2TIMMessage> arrayList = new ArrayList<>(list);
        Iterator<V2TIMMessage> iterator = arrayList.iterator();
        while (iterator.hasNext()) {
            if (shouldHide(iterator.next())) {
                iterator.remove();
            }
        }
        // grow the page while a whole page consisted of hidden messages
        if (ValidationUtils.isCollectionNotEmpty(list) && ValidationUtils.isCollectionEmpty(arrayList)) {
            this.pageSize += 20;
        } else {
            this.pageSize = 20;
        }
        LogUtil.d("ChatPresenter", "getMessage onSuccess, messages = " + arrayList);
        this.view.onMessagesLoaded(arrayList);
    }

    /**
     * start passes null for the first page; a message here pages from that anchor. Types other
     * than 1 and 2 issue no request, and errors are only logged, so the view gets no callback and
     * pageSize stays as it is.
     */
    public void loadHistory(@Nullable V2TIMMessage v2TIMMessage) {
        LogUtil.d("ChatPresenter", "getMessage, message = " + v2TIMMessage);
        if (this.conversation.getType() == 1) {
            V2TIMManager.getMessageManager().getC2CHistoryMessageList(this.conversation.getUserID(), this.pageSize, v2TIMMessage, new V2TIMValueCallback<List<V2TIMMessage>>() {
                public void onSuccess(List<V2TIMMessage> list) {
                    ChatPresenter.this.onHistoryLoaded(list);
                }

                public void onError(int code, String desc) {
                    LogUtil.e("ChatPresenter", "get message error" + desc);
                }
            });
        } else if (this.conversation.getType() == 2) {
            V2TIMManager.getMessageManager().getGroupHistoryMessageList(this.conversation.getGroupID(), this.pageSize, v2TIMMessage, new V2TIMValueCallback<List<V2TIMMessage>>() {
                public void onSuccess(List<V2TIMMessage> list) {
                    ChatPresenter.this.onHistoryLoaded(list);
                }

                public void onError(int code, String desc) {
                    LogUtil.e("ChatPresenter", "get message error" + desc);
                }
            });
        }
    }

    /**
     * True only when MessageFactory yields a CustomMessage whose userAction is exactly 14; null
     * input, an unparsed message or any other class gives false.
     */
    public boolean isUserActionMessage(V2TIMMessage v2TIMMessage) {
        if (v2TIMMessage == null) {
            return false;
        }
        Message createMessage = MessageFactory.createMessage(v2TIMMessage);
        if (createMessage == null || !(createMessage instanceof CustomMessage)) {
            return false;
        }
        CustomMessage customMessage = (CustomMessage) createMessage;
        if (customMessage.userAction == 14) {
            return true;
        }
        return false;
    }

    /**
     * Success does nothing and failure is only logged, so callers never learn whether the read
     * mark took.
     */
    public void markAsRead() {
        if (this.conversation.getType() == 1) {
            V2TIMManager.getMessageManager().markC2CMessageAsRead(this.conversation.getUserID(), new V2TIMCallback() {
                public void onSuccess() {
                }

                public void onError(int code, String desc) {
                    LogUtil.e("ChatPresenter", "c2c_read_error" + desc);
                }
            });
        } else if (this.conversation.getType() == 2) {
            V2TIMManager.getMessageManager().markGroupMessageAsRead(this.conversation.getGroupID(), new V2TIMCallback() {
                public void onSuccess() {
                }

                public void onError(int code, String desc) {
                    LogUtil.e("ChatPresenter", "group_read_error" + desc);
                }
            });
        }
    }

    /**
     * The view gets onMessageRevoked with the message before the send and with null on success; on
     * error it gets onSendFailed, then onMessageRevoked with the message again. Each view call is
     * skipped while view is null.
     */
    public void sendMessage(final V2TIMMessage v2TIMMessage) {
        if (!(this.view == null)) {
            this.view.onMessageRevoked(v2TIMMessage);
        }
        String groupId;
        String userId;
        // With neither ID non-empty both targets stay null and the SDK call still runs.
        if (ValidationUtils.isStringNotEmpty(this.conversation.getGroupID())) {
            groupId = this.conversation.getGroupID();
            userId = null;
        } else if (ValidationUtils.isStringNotEmpty(this.conversation.getUserID())) {
            userId = this.conversation.getUserID();
            groupId = null;
        } else {
            userId = null;
            groupId = null;
        }
        V2TIMManager.getMessageManager().sendMessage(v2TIMMessage, userId, groupId, 0, false, null, new V2TIMSendCallback<V2TIMMessage>() {
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                if (ChatPresenter.this.view != null) {
                    ChatPresenter.this.view.onMessageRevoked(null);
                }
            }

            public void onError(int code, String desc) {
                // Both calls run only while the view is set.
                if (ChatPresenter.this.view != null) {
                    ChatPresenter.this.view.onSendFailed(code, desc, v2TIMMessage);
                    ChatPresenter.this.view.onMessageRevoked(v2TIMMessage);
                }
            }

            public void onProgress(int i) {
            }
        });
    }

    /**
     * Targets the conversation as sendMessage does, but passes 1 and true where sendMessage passes
     * 0 and false, and ignores every result, so the view hears nothing about a resend.
     */
    public void resendMessage(V2TIMMessage v2TIMMessage) {
        String groupId;
        String userId;
        if (ValidationUtils.isStringNotEmpty(this.conversation.getGroupID())) {
            groupId = this.conversation.getGroupID();
            userId = null;
        } else if (ValidationUtils.isStringNotEmpty(this.conversation.getUserID())) {
            userId = this.conversation.getUserID();
            groupId = null;
        } else {
            userId = null;
            groupId = null;
        }
        V2TIMManager.getMessageManager().sendMessage(v2TIMMessage, userId, groupId, 1, true, null, new V2TIMSendCallback<V2TIMMessage>() {
            public void onSuccess(V2TIMMessage v2TIMMessage) {
            }

            public void onError(int code, String desc) {
            }

            public void onProgress(int i) {
            }
        });
    }

    /**
     * Null input, a message MessageFactory cannot parse and any non-CustomMessage stay visible.
     * For a CustomMessage the checks below run in order and the first that applies decides.
     */
    public boolean shouldHide(V2TIMMessage v2TIMMessage) {
        boolean hidden = false;
        if (v2TIMMessage == null) {
            return false;
        }
        String loginUser = V2TIMManager.getInstance().getLoginUser();
        Message createMessage = MessageFactory.createMessage(v2TIMMessage);
        if (createMessage != null && (createMessage instanceof CustomMessage)) {
            CustomMessage customMessage = (CustomMessage) createMessage;
            // These messages are dropped from onMessagesLoaded and onMessageAdded;
            // onRecvNewMessage tests isUserActionMessage first, so action 14 reaches onMessageSent
            // there.
            if (customMessage.userAction <= 14) {
                return true;
            }
            // With a login user and a red bag tip, the block below hides the message unless the
            // login user is its sender or gainer; sender "a", gainer "b", login "c" gives hidden.
            if (loginUser == null || customMessage.getRedBagTip() == null) {
                // Silence content with a non-empty showUsers list limits the message to users in
                // that list; without them, a red bag push tip is hidden from everyone but its
                // gain_user_id, and anything left is shown.
                if (loginUser == null || customMessage.getSilenceContentInfo() == null || !ValidationUtils.isCollectionNotEmpty(customMessage.showUsers)) {
                    if (loginUser != null && customMessage.getRedBagTipPush() != null && !TextUtils.equals(loginUser, customMessage.getRedBagTipPush().gain_user_id)) {
                        return true;
                    }
                    return false;
                }
                for (String userId : customMessage.showUsers) {
                    if (TextUtils.equals(userId, loginUser)) {
                        return false;
                    }
                }
                return true;
            }
            CustomMessage.RedBagTip redBagTip = customMessage.getRedBagTip();
            if (!TextUtils.equals(loginUser, redBagTip.send_user_id) && !TextUtils.equals(loginUser, redBagTip.gain_user_id)) {
                hidden = true;
            }
            return hidden;
        }
        return false;
    }

    public void start() {
        V2TIMManager.getMessageManager().addAdvancedMsgListener(this);
        LogUtil.d("ChatPresenter", "start");
        loadHistory(null);
    }

    public void stop() {
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(this);
    }

    /**
     * Messages with neither ID are ignored. A message matches when the afterLastUnderscore part of
     * its group ID, or failing that its user ID, equals that of the conversation; visible matches
     * go to onMessageAdded.
     */
    public void onRecvMessageModified(V2TIMMessage v2TIMMessage) {
        if (v2TIMMessage.getGroupID() == null && v2TIMMessage.getUserID() == null) {
            return;
        }
        if (v2TIMMessage.getGroupID() == null || !TextUtils.equals(StringUtil2.INSTANCE.afterLastUnderscore(v2TIMMessage.getGroupID()), StringUtil2.INSTANCE.afterLastUnderscore(this.conversation.getGroupID()))) {
            if (v2TIMMessage.getUserID() != null && TextUtils.equals(StringUtil2.INSTANCE.afterLastUnderscore(v2TIMMessage.getUserID()), StringUtil2.INSTANCE.afterLastUnderscore(this.conversation.getUserID())) && !shouldHide(v2TIMMessage)) {
                this.view.onMessageAdded(v2TIMMessage);
            }
        } else if (!shouldHide(v2TIMMessage)) {
            this.view.onMessageAdded(v2TIMMessage);
        }
        // Reached for every message that has an ID, matched or not.
        markAsRead();
    }

    public void onRecvMessageRevoked(String msgID) {
        this.view.onMessageRevoked(null);
    }

    /**
     * Same matching as onRecvMessageModified, but visible matches go to onMessageRevoked.
     */
    public void onRecvNewMessage(V2TIMMessage v2TIMMessage) {
        if (v2TIMMessage.getGroupID() == null && v2TIMMessage.getUserID() == null) {
            return;
        }
        // Checked before the conversation match, so an action-14 message reaches onMessageSent
        // even from another conversation, without consulting shouldHide.
        if (isUserActionMessage(v2TIMMessage)) {
            this.view.onMessageSent(v2TIMMessage);
            return;
        }
        if (v2TIMMessage.getGroupID() != null && TextUtils.equals(StringUtil2.INSTANCE.afterLastUnderscore(v2TIMMessage.getGroupID()), StringUtil2.INSTANCE.afterLastUnderscore(this.conversation.getGroupID()))) {
            if (!shouldHide(v2TIMMessage)) {
                this.view.onMessageRevoked(v2TIMMessage);
            }
        } else if (v2TIMMessage.getUserID() != null && TextUtils.equals(StringUtil2.INSTANCE.afterLastUnderscore(v2TIMMessage.getUserID()), StringUtil2.INSTANCE.afterLastUnderscore(this.conversation.getUserID())) && !shouldHide(v2TIMMessage)) {
            this.view.onMessageRevoked(v2TIMMessage);
        }
        markAsRead();
    }
}
