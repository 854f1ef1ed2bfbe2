/*
 * Shows a list of conversations and keeps it current as the presenters call back into it. onCreate
 * builds the adapter over the shared conversations list and asks ConversationPresenter to load
 * conversations. That callback clears the list and asks FriendshipPresenter for the latest
 * friendship item, which is added once as a single FriendshipConversation entry. Each incoming
 * message that passes the type filter becomes a ChatConversation. Its peer's user record is
 * fetched off the main thread, then it is merged into the list, which is re-sorted and redrawn. A
 * long press offers deletion for chat rows only.
 */
package cn.galvivo.im.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.R;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.im.adapter.ConversationAdapter;
import cn.galvivo.im.been.ChatConversation;
import cn.galvivo.im.been.IMMessage;
import cn.galvivo.im.been.Conversation;
import cn.galvivo.im.been.CustomMessage;
import cn.galvivo.im.been.FriendshipConversation;
import cn.galvivo.im.presenter.ConversationPresenter;
import cn.galvivo.im.presenter.FriendshipPresenter;
import cn.galvivo.im.presenter.view.ConversationView;
import cn.galvivo.im.presenter.view.FriendshipMessageView;
import cn.galvivo.im.utils.ChatNotifier;
import cn.galvivo.im.utils.MessageFactory;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.activity.hanlder.ImUserHelper;
import cn.galvivo.util.AppUtil;
import app.util2.StringUtil;

import com.tencent.TIMConversation;
import com.tencent.TIMFriendFutureItem;
import com.tencent.TIMMessage;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ChatHomeActivity extends BaseActivity implements ConversationView, FriendshipMessageView {
    private static final String TAG = ChatHomeActivity.class.getSimpleName();
    private ConversationAdapter chatAdapter;
    private ConversationPresenter chatManager;
    /**
     * Backing list shared by reference with the adapter, so every change here needs a
     * notifyDataSetChanged, directly or through refreshList, before the ListView shows it; it
     * mixes ChatConversation and FriendshipConversation entries.
     */
    private List<Conversation> conversations = new LinkedList<>();
    private FriendshipPresenter friendManager;
    /**
     * The one friendship entry in the list; it is created on the first friendship callback and
     * updated in place afterwards, so later callbacks do not add a second one.
     */
    private FriendshipConversation friendFuture;
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_home);
        initView();
    }

    private void initView() {
        ListView conversationListView = (ListView) findViewById(R.id.conversation_list);
        this.chatAdapter = new ConversationAdapter(this, R.layout.chat_conversation_list_item, this.conversations);
        conversationListView.setAdapter(this.chatAdapter);
        conversationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ChatHomeActivity.this, ChatDetailActivity.class);
                // The row position indexes conversations directly, which works because the adapter
                // draws from this same list; the chosen conversation's user goes to the detail
                // screen under the "user" extra with request code 4002.
                intent.putExtra("user", ChatHomeActivity.this.conversations.get(position).getUser());
                ChatHomeActivity.this.startActivityForResult(intent, 4002);
            }
        });
        this.friendManager = new FriendshipPresenter(this);
        this.chatManager = new ConversationPresenter(this);
        // Results come back through onConversationsLoaded; the list starts empty, so the notify
        // below only draws the empty state.
        this.chatManager.loadConversations();
        // This registration is what makes a long press on a row reach onCreateContextMenu.
        registerForContextMenu(conversationListView);
        this.chatAdapter.notifyDataSetChanged();
    }

    @Override
    public void onConversationsLoaded(List<TIMConversation> timConversations) {
        // Starts from an empty list, then requests the latest friendship item, whose callback puts
        // the friendship entry back.
        this.conversations.clear();
        this.friendManager.loadLastMessage();
    }

    @Override
    public void updateMessage(TIMMessage message) {
        // A null message only redraws the current list without changing it.
        if (message == null) {
            this.chatAdapter.notifyDataSetChanged();
            return;
        }
        IMMessage elem = MessageFactory.getMessage(message);
        // Non-custom messages always pass; a CustomMessage passes only when its content type is
        // COLORV, so other custom types never touch the list.
        if (!(elem instanceof CustomMessage) || CustomMessage.Type.COLORV.equals(((CustomMessage) elem).getContentType())) {
            updateConversation(new ChatConversation(message.getConversation()), message);
        }
    }

    /**
     * Resolves the message's peer into a User on a background thread, then on the main thread
     * merges the conversation into the list with this message as its last message.
     */
    private void updateConversation(final ChatConversation conversation, final TIMMessage message) {
        // A new dialog is opened for each message and dismissed by its own task; this field keeps
        // only the latest one.
        final Dialog taskDialog = AppUtil.getProgressDialog(this, "\u521d\u59cb\u5316\u6570\u636e");
        this.progressDialog = taskDialog;
        new AsyncTask<String, Void, ChatConversation>() {
            @Override
            protected ChatConversation doInBackground(String... params) {
                // Runs on a worker thread, so the user fetch in loadInBackground does not block
                // the UI.
                return loadInBackground(params);
            }

            @Override
            protected void onPostExecute(ChatConversation conversation) {
                onConversationLoaded(conversation);
            }

            protected ChatConversation loadInBackground(String... params) {
                User user;
                String userId = conversation.getPeer();
                // When the peer id is empty the fetch is skipped and the conversation gets a null
                // user.
                if (StringUtil.isNotEmpty(userId)) {
                    user = ApiHandler.fetchUserInfo(ImUserHelper.parseUserId(userId), Integer.valueOf(1), (User) null, "minimal");
                } else {
                    user = null;
                }
                conversation.setUser(user);
                return conversation;
            }

            protected void onConversationLoaded(ChatConversation conversation) {
                // Runs on the main thread after doInBackground returns, so the list and adapter
                // are changed from the UI thread.
                super.onPostExecute(conversation);
                AppUtil.safeDismiss(taskDialog);
                // Reuse the existing entry for the same conversation, if any
                Iterator<Conversation> it = ChatHomeActivity.this.conversations.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    Conversation oldConversation = it.next();
                    // Matching uses Conversation.equals. On a match the old object is kept and the
                    // one just fetched is dropped, so the user loaded in the background is
                    // discarded and the old entry keeps its own. Removing it first stops the add
                    // below from leaving a duplicate: with [A, B] and a new message for B, B is
                    // taken out, updated and added back, giving two entries, not three.
                    if (conversation.equals(oldConversation)) {
                        conversation = (ChatConversation) oldConversation;
                        it.remove();
                        break;
                    }
                }
                conversation.setLastMessage(MessageFactory.getMessage(message));
                ChatHomeActivity.this.conversations.add(conversation);
                // Order comes from Conversation's compareTo; refreshList sorts again before
                // redrawing.
                Collections.sort(ChatHomeActivity.this.conversations);
                ChatHomeActivity.this.refreshList();
            }
        }.execute(new String[0]);
    }

    @Override
    public void updateFriendshipMessage() {
        // A friendship change only re-requests the latest friendship item, which arrives in
        // onFriendshipLastMessage.
        this.friendManager.loadLastMessage();
    }

    @Override
    public void refreshList() {
        Collections.sort(this.conversations);
        this.chatAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFriendshipLastMessage(TIMFriendFutureItem futureItem, long unReadNum) {
        if (this.friendFuture == null) {
            this.friendFuture = new FriendshipConversation(futureItem);
            this.conversations.add(this.friendFuture);
        } else {
            this.friendFuture.setFutureItem(futureItem);
        }
        Collections.sort(this.conversations);
        refreshList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws to show changes made while the screen was in the background, then resets
        // ChatNotifier.
        refreshList();
        ChatNotifier.getInstance().reset();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Only chat rows get the delete item with id 1; the friendship row gets no menu items.
        if (this.conversations.get(adapterContextMenuInfo.position) instanceof ChatConversation) {
            menu.add(0, 1, 0, getString(R.string.delete_conversation));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        ChatConversation conversation = (ChatConversation) this.conversations.get(adapterContextMenuInfo.position);
        switch (item.getItemId()) {
            case 1:
                // The row is removed locally only when the presenter reports that the deletion
                // succeeded; otherwise the list is left unchanged.
                if (conversation != null && this.chatManager.deleteConversation(conversation.getType(), conversation.getPeer())) {
                    this.conversations.remove(conversation);
                    this.chatAdapter.notifyDataSetChanged();
                    break;
                }
        }
        // The superclass result is returned in every case, including after a delete.
        return super.onContextItemSelected(item);
    }
}
