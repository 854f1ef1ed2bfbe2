/*
 * Feeds a ConversationView with the IM conversation list and keeps it current. The constructor
 * registers this object as the SDK's message listener and as its refresh listener. When the view
 * is a LifecycleOwner, stop() runs on its destroy; any other view must call stop() itself.
 * loadConversations() first hands over the non-system conversations, then asks each one for its
 * newest message, so those updateMessage calls arrive afterwards, one at a time and in no fixed
 * order. Incoming messages and refresh events go straight to the view without filtering.
 */
package cn.galvivo.im.presenter;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMRefreshListener;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

import cn.galvivo.im.presenter.view.ConversationView;

/**
 * The signed-in user's IM conversations for the conversation list (ChatHomeActivity): the list,
 * then each conversation's last message; new messages as they come, a redraw when a conversation
 * changes (an unread count), and a conversation deleted. It listens while its view (a screen)
 * lives.
 */
public class ConversationPresenter implements TIMMessageListener, TIMRefreshListener {
    private final ConversationView view;

    public ConversationPresenter(ConversationView view) {
        this.view = view;
        TIMManager.getInstance().addMessageListener(this);
        // Refresh events go through a setter, not an add call, and stop() sets it back to null
        // whatever was set there last.
        TIMManager.getInstance().setRefreshListener(this);
        if (view instanceof LifecycleOwner) {
            ((LifecycleOwner) view).getLifecycle().addObserver(new DefaultLifecycleObserver() {
                @Override
                public void onDestroy(LifecycleOwner owner) {
                    stop();
                }
            });
        }
    }

    public void loadConversations() {
        TIMManager.getInstance().getConversationList(new TIMValueCallBack<List<TIMConversation>>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(List<TIMConversation> list) {
                List<TIMConversation> result = new ArrayList<>();
                for (TIMConversation conversation : list) {
                    // System-type conversations are left out of both the list and the last-message
                    // fetches.
                    if (conversation.getType() != TIMConversationType.System) {
                        result.add(conversation);
                    }
                }
                view.onConversationsLoaded(result);
                for (TIMConversation conversation : result) {
                    // A count of one with no starting message asks for the newest message; each
                    // reply arrives on its own, so the view must match the message to its row.
                    conversation.getMessage(1, null, new TIMValueCallBack<List<TIMMessage>>() {
                        @Override
                        public void onError(int code, String desc) {
                        }

                        @Override
                        public void onSuccess(List<TIMMessage> messages) {
                            // A conversation with no messages sends nothing, so its row gets no
                            // last message.
                            if (!messages.isEmpty()) {
                                view.updateMessage(messages.get(0));
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns the SDK's result directly; nothing here updates the view after a deletion.
     */
    public boolean deleteConversation(TIMConversationType type, String peer) {
        return TIMManager.getInstance().deleteConversation(type, peer);
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> messages) {
        for (TIMMessage message : messages) {
            view.updateMessage(message);
        }
        // Returning false leaves the messages for the other registered listeners as well.
        return false;
    }

    @Override
    public void onRefresh() {
        view.refreshList();
    }

    @Override
    public void onRefreshConversation(List<TIMConversation> conversations) {
        // The changed conversations are not passed on; the whole list is drawn again.
        view.refreshList();
    }

    /** Stops listening (the screen is gone). */
    public void stop() {
        TIMManager.getInstance().removeMessageListener(this);
        TIMManager.getInstance().setRefreshListener(null);
    }
}
