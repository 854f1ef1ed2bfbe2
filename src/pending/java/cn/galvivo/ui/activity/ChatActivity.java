/*
 * Group chat screen for one group passed in the launching intent. onCreate wires the views and
 * opens the chat SDK conversation for the group's IM id. loadMessages then reads its stored
 * history off the UI thread and, once that is shown, registers the message and group listeners
 * that onDestroy removes. Sent and received messages are appended to the shared messages list on
 * the UI thread through handler, and MessageAdapter renders that list as left or right bubbles.
 * The settings menu dissolves or leaves the group, returning RESULT_OK with the group id and an
 * option string before finishing, or opens the member list.
 */
package cn.galvivo.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvivo.BaseActivity;
import cn.galvivo.MyApplication;
import cn.galvivo.R;
import cn.galvivo.callback.ResultCallback;
import cn.galvivo.bean.MenuItem;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.handler.GroupHandler;
import cn.galvivo.helper.AvatarLoader;
import cn.galvivo.ormlite.DateFormatUtil;
import cn.galvivo.ormlite.dao.UserDao;
import cn.galvivo.ormlite.model.Group;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.view.ActionMenu;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.CollectionUtil;
import cn.galvivo.util.ToastUtil;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.GroupChangeListener;
import com.easemob.chat.TextMessageBody;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created in onCreate on the UI thread, so runnables posted to it from SDK callbacks run on
     * the UI thread, where messages and the adapter may be touched.
     */
    private Handler handler;
    /**
     * What the list shows: stored history first, then messages appended as they are sent or
     * received. MessageAdapter and the scroll-to-bottom code both read it.
     */
    private List<EMMessage> messages = new ArrayList<EMMessage>();
    private MessageAdapter adapter;
    private Group group;
    private GroupHandler groupHandler;
    private TextView memberCountView;
    private TextView titleView;
    private EditText contentInput;
    private View sendButton;
    private View settingView;
    private ListView listView;
    /**
     * Used to read stored history; sendMessage2 looks the conversation up again by the same IM id.
     */
    private EMConversation conversation;
    /**
     * Both listeners stay null until loadMessages has finished, which is why onDestroy checks
     * them.
     */
    private EMEventListener messageListener;
    private GroupChangeListener groupListener;
    /**
     * Holds the dialog shown by the latest send, dismissed from that send's callbacks.
     */
    private Dialog progressDialog;
    /**
     * Local record of the signed-in user; its IM id decides which messages render as the user's
     * own.
     */
    private User currentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        handler = new Handler();
        groupHandler = new GroupHandler(this);
        // The group must arrive as a Serializable extra named group; every later step reads its
        // name, member count, IM id or server id.
        group = (Group) getIntent().getSerializableExtra("group");
        currentUser = UserDao.getInstance().findByUserId(ApiHandler.getCurrentUserId(), 1);

        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(group.getName());

        memberCountView = (TextView) findViewById(R.id.member_count);
        memberCountView.setText("(" + group.getMembersCount() + ")");

        settingView = findViewById(R.id.setting);
        settingView.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.list_view);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);

        contentInput = (EditText) findViewById(R.id.content);
        contentInput.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() { //获取焦点时，自动滚动到最底端

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The 300 ms delay defers the scroll until after the focus change has been
                    // handled, then jumps to the last message.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.setSelection(messages.size() - 1);
                        }
                    }, 300);
                }
            }
        });

        sendButton = findViewById(R.id.send);
        sendButton.setOnClickListener(this);

        // Looked up by the group's IM id, not its server id; loadMessages reads history from it.
        conversation = EMChatManager.getInstance().getConversation(group.getIdInIm());

        loadMessages();
    }

    @Override
    public void onClick(View v) {
        // The action menu is built on each tap: the owner gets a delete entry, everyone else an
        // exit entry, and both get the member list entry.
        if (v == settingView) {
            List<MenuItem> menuItems = new ArrayList<MenuItem>();
            if (isOwner()) {
                menuItems.add(new MenuItem("delete", MyApplication.getResString(R.string.dissolve_chat)));
            } else {
                menuItems.add(new MenuItem("exit", MyApplication.getResString(R.string.dissolve_chat)));
            }
            menuItems.add(new MenuItem("member", MyApplication.getResString(R.string.member_list)));
            ActionMenu actionMenu = new ActionMenu(this, menuItems);
            actionMenu.setOnMenuItemClickListener(new ActionMenu.OnMenuItemClickListener() {
                @Override
                public void onClick(String command, int index) {
                    if (command.equals("delete")) { //解散群
                        // Dissolving goes to the server by server id. Only on success does the
                        // screen return RESULT_OK with option delete so the caller can drop the
                        // group; on failure the callback's message is toasted and the screen stays
                        // open.
                        groupHandler.dissolveGroup(group.getIdInServer(), new ResultCallback() {
                            @Override
                            public void onSuccess() {
                                Intent intent = new Intent();
                                intent.putExtra("groupId", group.getIdInServer());
                                intent.putExtra("option", "delete");
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }

                            @Override
                            public void onFailure(String msg) {
                                ToastUtil.show(ChatActivity.this, msg);
                            }
                        });
                    } else if (command.equals("exit")) { //退群
                        // Removes the current user from the group. Success returns option exit,
                        // which ChatFragment uses to move the group back into its not-joined
                        // section.
                        groupHandler.removeMember(group.getIdInServer(), ApiHandler.getCurrentUserId(), false, new ResultCallback() {
                            @Override
                            public void onSuccess() {
                                Intent intent = new Intent();
                                intent.putExtra("groupId", group.getIdInServer());
                                intent.putExtra("option", "exit");
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }

                            @Override
                            public void onFailure(String msg) {
                                ToastUtil.show(ChatActivity.this, msg);
                            }
                        });
                    } else if (command.equals("member")) { //群成员
                        Intent intent = new Intent(ChatActivity.this, GroupUserListActivity.class);
                        intent.putExtra("group", group);
                        intent.putExtra("topTitle", MyApplication.getResString(R.string.member_list));
                        intent.putExtra("joined", true);
                        startActivity(intent);
                    }
                }
            });
            actionMenu.show();
        } else if (v == sendButton) {
            final String content = contentInput.getText().toString();
            // Empty input sends nothing; the text stays in the box until a send succeeds.
            if (CollectionUtil.isNotEmpty(content)) { // 消息不为空
                sendMessage2(content);
            }
        }
    }

    private boolean isOwner() {
        // Owner means the current user id equals the group's user id; this picks between the
        // delete and exit menu entries.
        return ApiHandler.getCurrentUserId().equals(group.getUserId());
    }

    private void loadMessages() {
        // History is read off the UI thread; onPostExecute runs back on the UI thread to update
        // the list.
        new AsyncTask<String, Integer, Integer>() {
            private final Integer SUCCESS = 1;

            private List<EMMessage> loadedMessages;

            @Override
            protected Integer doInBackground(String... params) {
                loadedMessages = conversation.getAllMessages();
                // Always reports SUCCESS, so the check in onPostExecute always passes.
                return SUCCESS;
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (result.equals(SUCCESS)) {
                    // History is appended before the listeners are registered, so any live message
                    // lands after it in the list. The adapter's notifyDataSetChanged also scrolls
                    // to the bottom.
                    messages.addAll(loadedMessages);
                    adapter.notifyDataSetChanged();

                    registerMessageListener();
                    // 注册群聊相关的listener
                    registerGroupListener();
                    // Called only after both listeners are registered.
                    EMChat.getInstance().setAppInited();
                }
            }
        }.execute();
    }

    /**
     * Builds a group-chat text message addressed to the group's IM id and stores it in the local
     * conversation before sending, with a progress dialog shown. The message joins the on-screen
     * list only in onSuccess. A failed send therefore leaves the list unchanged and the typed text
     * in place for another try.
     */
    private void sendMessage2(final String content) {
        EMConversation conversation = EMChatManager.getInstance().getConversation(group.getIdInIm());
        final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.setChatType(EMMessage.ChatType.GroupChat);
        TextMessageBody txtBody = new TextMessageBody(content);
        message.addBody(txtBody);
        message.setReceipt(group.getIdInIm());
        conversation.addMessage(message);
        progressDialog = AppUtil.showProgressDialog(this, MyApplication.getResString(R.string.send_info));
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

            @Override
            public void onSuccess() {
                // The Thread object is used only as a Runnable: handler runs it on the UI thread
                // and no thread is started.
                handler.post(new Thread() {
                    @Override
                    public void run() {
                        AppUtil.safeDismiss(progressDialog);
                        contentInput.setText("");
                        messages.add(message);
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                handler.post(new Thread() {
                    @Override
                    public void run() {
                        AppUtil.safeDismiss(progressDialog);
                        ToastUtil.show(ChatActivity.this, MyApplication.getResString(R.string.send_fail)); //发送失败
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
    }

    private void registerMessageListener() {
        messageListener = new EMEventListener() {
            @Override
            public void onEvent(EMNotifierEvent event) {
                switch (event.getEvent()) {
                    case EventNewMessage: //接收新消息

                        // This callback may run off the main thread, so the list is appended and
                        // the adapter notified through the handler.
                        final EMMessage message = (EMMessage) event.getData();
                        // Only messages addressed to this group's IM id are shown; any other
                        // message is ignored here.
                        if (!group.getIdInIm().equals(message.getTo())) {
                            break;
                        }

                        handler.post(new Thread() {
                            @Override
                            public void run() {
                                messages.add(message);
                                adapter.notifyDataSetChanged();
                            }
                        });

                        break;
                }
            }
        };
        // Registered with the chat manager singleton, so it stays registered until onDestroy
        // removes it.
        EMChatManager.getInstance().registerEventListener(messageListener);
    }

    private void registerGroupListener() {
        groupListener = new GroupChangeListener() {

            @Override
            public void onApplicationReceived(String arg0, String arg1, String arg2, String arg3) {

            }

            @Override
            public void onApplicationAccept(String arg0, String arg1, String arg2) {
            }

            @Override
            public void onApplicationDeclined(String arg0, String arg1, String arg2, String arg3) {
            }

            @Override
            public void onGroupDestroy(String arg0, String arg1) {
            }

            @Override
            public void onInvitationAccpted(String arg0, String arg1, String arg2) {
            }

            @Override
            public void onInvitationDeclined(String arg0, String arg1, String arg2) {
            }

            @Override
            public void onInvitationReceived(String arg0, String arg1, String arg2, String arg3) {
            }

            @Override
            public void onUserRemoved(String arg0, String arg1) {
            }
        };
        // Registered while the screen is open and removed in onDestroy.
        EMGroupManager.getInstance().addGroupChangeListener(groupListener);
    }

    @Override
    protected void onDestroy() {
        // The null checks cover a screen destroyed before loadMessages completed, when neither
        // listener had been registered yet.
        if (messageListener != null) {
            EMChatManager.getInstance().unregisterEventListener(messageListener);
        }
        if (groupListener != null) {
            EMGroupManager.getInstance().removeGroupChangeListener(groupListener);
        }
        super.onDestroy();
    }

    /**
     * Renders the messages list as chat rows; each position is used directly as an index into
     * messages.
     */
    public class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int index) {
            return getMessage(index);
        }

        public EMMessage getMessage(int index) {
            return messages.get(index);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EMMessage message = getMessage(position);
            MessageViewHolder holder = null;
            // Row views are recycled. The holder is stored under the keyed tag tag_first, so it
            // does not occupy the view's plain tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(ChatActivity.this).inflate(R.layout.chat_item, null);

                holder = new MessageViewHolder();
                holder.avatarView = (ImageView) convertView.findViewById(R.id.logo);
                holder.contentView = (TextView) convertView.findViewById(R.id.content);
                holder.timeView = (TextView) convertView.findViewById(R.id.time);
                convertView.setTag(R.id.tag_first, holder);
            } else {
                holder = (MessageViewHolder) convertView.getTag(R.id.tag_first);
            }

            // A message counts as received when its sender differs from the current user's IM id.
            // Received messages align left with black text and own messages align right with white
            // text. Both branches set every property because a recycled row may come from the
            // other kind.
            if (!currentUser.getImId().equals(message.getFrom())) { // 收到的消息
                setBubbleAlign(holder.avatarView, true);
                setBubbleAlign(holder.contentView, true);
                holder.contentView.setTextColor(Color.BLACK);
                holder.contentView.setBackgroundResource(R.drawable.pop_left);
            } else { // 自己发的消息
                setBubbleAlign(holder.avatarView, false);
                setBubbleAlign(holder.contentView, false);
                holder.contentView.setTextColor(Color.WHITE);
                holder.contentView.setBackgroundResource(R.drawable.pop_right);
            }

            // The avatar is looked up by the group's server id and the sender's IM id.
            AvatarLoader.loadAvatar(holder.avatarView, group.getIdInServer(), message.getFrom());
            // Only text bodies are written into the bubble.
            if (message.getType() == EMMessage.Type.TXT) {
                TextMessageBody txtBody = (TextMessageBody) message.getBody();
                holder.contentView.setText(txtBody.getMessage());
            }
            // A new listener on each bind ties the click to this row's sender.
            holder.avatarView.setOnClickListener(new AvatarClickListener(message.getFrom()));

            // 与上一条消息间隔不足3分钟时不显示时间
            holder.timeView.setText(DateFormatUtil.getChatSringTime(new Date(message.getMsgTime())));
            // Visibility is reset first because a recycled row may have hidden it. The gap limit
            // is 3 * 60 * 1000 = 180000 ms: a message 150000 ms after the previous one hides its
            // time, while one 200000 ms after shows it. The first row always shows its time.
            holder.timeView.setVisibility(View.VISIBLE);
            if (position > 0) {
                if (message.getMsgTime() - getMessage(position - 1).getMsgTime() < 3 * 60 * 1000) {
                    holder.timeView.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        /**
         * Every data change also scrolls to the last row, so loading, sending and receiving all
         * jump to the bottom. An empty list skips the scroll.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            if (getCount() > 0) {
                listView.setSelection(getCount() - 1); //滚动到底部
            }
        }

        /**
         * Sets the left rule and clears the right one, or the reverse, directly in the params'
         * rules array, then reapplies the params. Clearing the opposite rule keeps a recycled view
         * from holding both.
         */
        private void setBubbleAlign(View view, boolean left) {
            RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            contentParams.getRules()[RelativeLayout.ALIGN_PARENT_LEFT] = left ? 1 : 0;
            contentParams.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT] = !left ? 1 : 0;
            view.setLayoutParams(contentParams);
        }

        public class MessageViewHolder {
            public ImageView avatarView;
            public TextView contentView;
            public TextView timeView;
        }

        /**
         * Bound to one sender's IM id.
         */
        public class AvatarClickListener implements View.OnClickListener {

            private String userImId;

            public AvatarClickListener(String userImId) {
                this.userImId = userImId;
            }

            @Override
            public void onClick(View v) {
                // Reads the User stored under the avatar view's tag_user key. The user's detail
                // screen opens with that user's server id only when the tag is set and its IM id
                // matches this row's sender; otherwise the click does nothing.
                User user = (User) v.getTag(R.id.tag_user);
                if (user != null && userImId.equals(user.getImId())) {
                    Intent intent = new Intent(ChatActivity.this, UserDetailActivity.class);
                    intent.putExtra("userId", user.getIdInServer());
                    startActivity(intent);
                }
            }
        }
    }
}
