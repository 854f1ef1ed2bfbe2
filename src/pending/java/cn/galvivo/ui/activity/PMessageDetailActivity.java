/*
 * Shows a private-message conversation with one other user, whose id comes from intent extras.
 * Messages are read from the local PmsgDao cache into messages and drawn by MessageAdapter2 as
 * left bubbles for kind 2 and right bubbles for every other kind. While the screen is resumed, a
 * background thread posts loadMessages to the UI handler every 5 seconds; it fetches messages
 * newer than the last cached seq, stores them, and rereads the list. Pulling the header instead
 * fetches a page older than the first shown message and prepends it. Sending, blocking, deleting
 * and loading the user record for myUserId each run as an AsyncTask whose onPostExecute updates
 * the views on the UI thread.
 */
package cn.galvivo.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvivo.BaseActivity;
import cn.galvivo.MyApplication;
import cn.galvivo.bean.MenuItem2;
import cn.galvivo.handler.LoginChecker;
import cn.galvivo.handler.MessageRepository;
import cn.galvivo.ormlite.TimeFormatter;
import cn.galvivo.ormlite.dao.BlockDao;
import cn.galvivo.ormlite.dao.PmsgDao;
import cn.galvivo.ormlite.model.Pmsg;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.view.HeadIconView;
import cn.galvivo.ui.view.OptionsDialog;
import cn.galvivo.ui.view.PullToRefreshView;
import cn.galvivo.ui.view.SlideListView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ListUtil;
import cn.galvivo.util.ToastUtil;

import com.umeng.share.R;

import java.util.ArrayList;
import java.util.List;

public class PMessageDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private ImageView moreButton;

    private TextView titleView;

    private LinearLayout inputLayout;
    private SlideListView listView;
    private MessageAdapter2 messageAdapter;
    /**
     * Backing list for the adapter; loadMessages replaces it and loadOlderMessages prepends to it,
     * both from onPostExecute on the UI thread.
     */
    private List<Pmsg> messages = new ArrayList<>();

    /**
     * Server id of the other user; it comes from "form_Id" with -1 when absent, or from the "user"
     * extra's id when that extra is present.
     */
    private Integer targetUserId;

    private EditText inputEditText;
    private View sendButton;
    /**
     * Read once when the activity object is created; null means not logged in, and
     * onActivityResult rereads it after a successful login.
     */
    private Integer myUserId = LoginChecker.getUserId();

    private PullToRefreshView refreshView;
    /**
     * onResume starts a new polling thread each time, and onPause interrupts whichever one is
     * current.
     */
    private Thread refreshThread;
    /**
     * Kept so setBlocked can run the same loop on a new thread after unblocking.
     */
    private Runnable pollRunnable;
    /**
     * Shared flag for the polling thread. onPause clears it and interrupts the thread, which ends
     * the loop.
     */
    private volatile boolean running = true;

    /**
     * Created on the main thread in onCreate, so runnables the polling thread posts here run on
     * the UI thread.
     */
    private Handler handler;

    private String userName, userIconPath;
    private User targetUser;
    /**
     * Maximum number of messages requested per fetch, for both newer and older pages.
     */
    private int pageSize = 20;
    private Dialog progressDialog;

    /**
     * loadMessages shows its progress dialog only while this is true; onCreate clears it before
     * returning, which is before onResume can start any polling load.
     */
    private boolean firstLoad = true;
    private boolean blocked = false; // 是否屏蔽私信

    /**
     * User record fetched for myUserId by loadPeerUser. The adapter draws its icon and vip state
     * on right-hand rows, and the more menu offers options only once it is set.
     */
    private User peerUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_publics_messages2);
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        moreButton = (ImageView) findViewById(R.id.more);
        moreButton.setOnClickListener(this);

        handler = new Handler();

        // Runs after titleView is bound because loadIntentData may set the title.
        loadIntentData(getIntent());

        inputEditText = (EditText) findViewById(R.id.input);

        sendButton = findViewById(R.id.send_button);
        sendButton.setOnClickListener(this);
        inputLayout = (LinearLayout) findViewById(R.id.input_layout);

        listView = (SlideListView) findViewById(R.id.listview);
        messageAdapter = new MessageAdapter2();
        listView.setAdapter(messageAdapter);

        refreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        refreshView.setOnHeaderRefreshListener(messageAdapter);
        refreshView.setHeaderRefreshEnabled(true);
        refreshView.setFooterRefreshEnabled(false);

        // Block state comes from the local BlockDao before onResume starts polling, since the poll
        // loop does not run while blocked is true.
        blocked = BlockDao.getInstance().isPriMsgBlock(targetUserId);

        titleView.setText(userName);
        if (blocked) {
            inputLayout.setVisibility(View.GONE);
        } else {
            inputLayout.setVisibility(View.VISIBLE);
        }

        firstLoad = false;

        // The screen finishes if this lookup fails, so the right-hand avatars always have a record
        // once loading succeeds.
        loadPeerUser();
    }

    private void loadIntentData(Intent data) {
        // getIntExtra yields -1 when "form_Id" is missing, and that value is boxed into the
        // Integer field.
        targetUserId = data.getIntExtra("form_Id", -1);
        targetUser = (User) data.getSerializableExtra("user");
        userName = data.getStringExtra("user_name");
        userIconPath = data.getStringExtra("user_path");

        // A passed User takes priority over "form_Id". Its name and icon are used only when either
        // string extra is missing, and then both are replaced together.
        if (targetUser != null) {
            targetUserId = targetUser.getIdInServer();
            if (userIconPath == null || userName == null) {
                userName = targetUser.getName();
                userIconPath = targetUser.getIcon();
                titleView.setText(userName);
            }
        }

        // getIntExtra always returns a value, so this can only be null when
        // targetUser.getIdInServer() returned null.
        if (targetUserId == null) {
            finish();
        }
    }

    private void loadPeerUser() {
        // Shows a loading dialog and fetches on a background thread. On the UI thread it then
        // either stores the result and redraws the list, or shows a network-error toast and closes
        // the screen.
        new AsyncTask<String, Void, Integer>() {

            private Dialog progress;
            private User peer;

            @Override
            public void onPreExecute() {
                progress = AppUtil.showProgressDialog(PMessageDetailActivity.this, MyApplication.getAppString(R.string.loading));
            }

            @Override
            protected Integer doInBackground(String... params) {
                // A null result counts as failure; the 5 and "mine" arguments are passed as they
                // stand.
                peer = LoginChecker.getUserInfo(myUserId, 5, peerUser, "mine");
                if (peer != null) {
                    return 1;
                } else {
                    return -1;
                }
            }

            @Override
            protected void onPostExecute(Integer integer) {
                AppUtil.safeDismiss(progress);
                if (integer == 1) {
                    peerUser = peer;
                    messageAdapter.notifyDataSetChanged();
                } else {
                    ToastUtil.show(PMessageDetailActivity.this, MyApplication.getAppString(R.string.network_error));
                    finish();
                }
            }
        }.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();

        //循环取人物的新消息
        running = true;
        // Each pass posts one loadMessages(false) to the UI thread and then sleeps 5000 ms. A
        // fetch is therefore requested about every 5 seconds while running stays true,
        // targetUserId is non-null and the chat is not blocked.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                while (running && targetUserId != null && !blocked) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked on the UI thread when the post runs. With no login (myUserId
                            // null) or no peer id (-1) the fetch is skipped, but the loop keeps
                            // ticking.
                            if (myUserId != null && targetUserId != -1) {
                                loadMessages(false);
                            }
                        }
                    });
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        };
        pollRunnable = runnable;
        // A new Thread is needed on each resume because a Java Thread cannot be started twice.
        refreshThread = new Thread(runnable);
        refreshThread.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1002 is the request code used when sending without a login. On success the id is reread,
        // and the conversation is reloaded and scrolled to the end.
        if (requestCode == 1002) {
            if (resultCode == Activity.RESULT_OK) {
                //登录成功处理
                myUserId = LoginChecker.getUserId();
                loadMessages(true);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both steps matter: clearing running stops the loop after its current pass, and the
        // interrupt cuts short the 5-second sleep.
        running = false;
        refreshThread.interrupt();
    }

    /**
     * Incremental fetch that takes the seq of the last cached message as the cursor, or null when
     * the cache is empty, and fetches up to pageSize newer messages. It stamps sender and receiver
     * from kind, writes the cached rows plus the new ones through PmsgDao.create, and then, on the
     * UI thread, rereads the whole conversation into messages.
     */
    private void loadMessages(final boolean scrollBottom) {
        if (firstLoad) {
            progressDialog = AppUtil.showProgressDialog(this, "正在加载...");
        }
        new AsyncTask<String, Void, Integer>() {

            private List<Pmsg> fetched;

            @Override
            protected Integer doInBackground(String... params) {
                // This runs on a background thread, so it works on its own copy of the cached
                // list instead of the one the adapter reads on the UI thread.
                List<Pmsg> cached = PmsgDao.getInstance().find(targetUserId, myUserId);
                if (ListUtil.isEmpty(cached)) {
                    // Writes the shared lastSeq field; with an empty cache, null is passed to
                    // fetchMessages as the cursor.
                    lastSeq = null;
                } else {
                    lastSeq = cached.get(cached.size() - 1).getSeq();
                }
                fetched = MessageRepository.fetchMessages(targetUserId, lastSeq, pageSize, true);
                // Server rows are stamped by kind: kind 1 becomes myUserId to targetUserId and
                // kind 2 the reverse, so cached rows carry both user ids. Any other kind keeps the
                // ids it arrived with.
                for (Pmsg msg : fetched) {
                    if (msg.getKind() == 1) {
                        msg.setFromUserId(myUserId);
                        msg.setToUserId(targetUserId);
                        msg.setKind(1);
                    } else if (msg.getKind() == 2) {
                        msg.setFromUserId(targetUserId);
                        msg.setToUserId(myUserId);
                        msg.setKind(2);
                    }
                }
                // The earlier cached rows are passed to create along with the new ones, so they
                // are written again too; an empty combined list skips the write.
                cached.addAll(fetched);
                if (ListUtil.isNotEmpty(cached)) {
                    PmsgDao.getInstance().create(cached);
                }
                return 1;
            }

            @Override
            protected void onPostExecute(Integer integer) {
                AppUtil.safeDismiss(progressDialog);
                if (integer == 1) {
                    // The list is reread from the cache instead of built from fetched, so the
                    // adapter shows exactly what PmsgDao holds for this pair.
                    messages = PmsgDao.getInstance().find(targetUserId, myUserId);
                    messageAdapter.notifyDataSetChanged();
                    if (scrollBottom) {
                        // Jumps to the last row; callers ask for this after a send and after a
                        // login, while polled loads leave the scroll position alone.
                        listView.setSelection(messages.size() - 1);
                    }
                }
            }
        }.execute(lastSeq);
    }

    /**
     * Cursor shared by both loaders: loadMessages sets it to the newest cached seq, and
     * loadOlderMessages sets it to the oldest shown seq before each fetch.
     */
    String lastSeq = null;

    /**
     * Backward page for pull-to-refresh. It uses the seq of the first shown message as the cursor,
     * fetches up to pageSize older messages, and stamps ids from kind as loadMessages does. It
     * then caches them and inserts them at the front of messages before stopping the header
     * spinner.
     */
    private void loadOlderMessages() {
        // When messages is empty, lastSeq keeps whatever value the previous load left in it.
        if (ListUtil.isNotEmpty(messages)) {
            lastSeq = messages.get(0).getSeq();
        }
        progressDialog = AppUtil.showProgressDialog(this, "正在加载...");
        new AsyncTask<String, Void, Integer>() {

            private List<Pmsg> older;

            @Override
            protected Integer doInBackground(String... params) {
                older = MessageRepository.fetchMessages(targetUserId, params[0], pageSize, false);
                for (Pmsg msg : older) {
                    if (msg.getKind() == 1) {
                        msg.setFromUserId(myUserId);
                        msg.setToUserId(targetUserId);
                        msg.setKind(1);
                    } else if (msg.getKind() == 2) {
                        msg.setFromUserId(targetUserId);
                        msg.setToUserId(myUserId);
                        msg.setKind(2);
                    }
                }
                if (ListUtil.isNotEmpty(older)) {
                    PmsgDao.getInstance().create(older);
                }
                return 1;
            }

            @Override
            protected void onPostExecute(Integer integer) {
                AppUtil.safeDismiss(progressDialog);
                if (integer == 1) {
                    // Prepending at index 0 keeps older rows above the current ones; the list is
                    // not reread from the cache here.
                    messages.addAll(0, older);
                    messageAdapter.notifyDataSetChanged();
                }
                // Sits outside the result check so the header spinner ends after every load.
                refreshView.stopRefresh();
            }
        }.execute(lastSeq);
    }

    @Override
    public void onClick(View v) {
        if (v == sendButton) {
            // 发送消息
            if (myUserId == null) {
                // Without a login, sending is replaced by a LoginActivity round trip that
                // onActivityResult handles under request code 1002.
                Intent i = new Intent(this, LoginActivity.class);
                startActivityForResult(i, 1002);
            } else {
                progressDialog = AppUtil.showProgressDialog(this, "正在提交...");
                // The text is read on the UI thread when execute is called and arrives as
                // params[0]. The task returns text to toast, or a value ListUtil treats as empty
                // on success. Input that ListUtil.isEmpty treats as empty short-circuits to the
                // please_input_msg string without calling sendMessage.
                new AsyncTask<String, Void, String>() {
                    @Override
                    protected String doInBackground(String... params) {
                        String msg = params[0];
                        if (ListUtil.isEmpty(msg)) {
                            return getString(R.string.please_input_msg);
                        } else {
                            return MessageRepository.sendMessage(PMessageDetailActivity.this, targetUserId, msg);
                        }
                    }

                    @Override
                    protected void onPostExecute(String msg) {
                        AppUtil.safeDismiss(progressDialog);
                        if (ListUtil.isNotEmpty(msg)) {
                            ToastUtil.show(PMessageDetailActivity.this, msg);
                        } else {
                            // On success the input is cleared, the keyboard is hidden, and the
                            // conversation is reloaded and scrolled to the bottom.
                            inputEditText.setText("");
                            toggleKeyboard(inputEditText, false);
                            loadMessages(true);
                        }
                    }
                }.execute(inputEditText.getText().toString());
            }
        } else if (v == backButton) {
            finish();
        } else if (v == moreButton) {
            // Options are added only once peerUser has loaded; before that the dialog opens with
            // no items. The delete entry carries opaque red (ARGB 0xffff0000).
            List<MenuItem2> items = new ArrayList<>();
            if (peerUser != null) {
                if (blocked) {
                    items.add(new MenuItem2("cancel_refuse", "取消屏蔽私信"));
                } else {
                    items.add(new MenuItem2("refuse", "屏蔽私信"));
                }
                items.add(new MenuItem2("delete", "删除私信", 0xffff0000));
            }
            OptionsDialog dialog = new OptionsDialog(this, items, true);
            dialog.setOnOptionClickListener(new OptionsDialog.OnOptionClickListener() {
                @Override
                public void onClick(String key, int tag) {
                    // Both keys flip the current state, so each tap asks for the opposite of
                    // blocked at that moment.
                    if (key.equals("refuse")) {
                        setBlocked(!blocked);
                    } else if (key.equals("cancel_refuse")) {
                        setBlocked(!blocked);
                    } else if (key.equals("delete")) {
                        // Deletes on the server first; only on a true result are the shown
                        // messages removed from the local cache and the list emptied.
                        new AsyncTask<String, Void, Boolean>() {
                            @Override
                            protected Boolean doInBackground(String... params) {
                                return MessageRepository.deleteConversation(targetUserId);
                            }

                            @Override
                            protected void onPostExecute(Boolean aBoolean) {
                                if (aBoolean) {
                                    PmsgDao.getInstance().delete(messages);
                                    messages.clear();
                                    messageAdapter.notifyDataSetChanged();
                                }
                            }
                        }.execute();
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Sends the new state to the server as 1 (blocked) or 0. Only if that call returns true is the
     * state applied locally and the input bar shown or hidden to match.
     */
    private void setBlocked(final boolean blocked) {
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                return MessageRepository.setPriMsgBlock(targetUserId, blocked ? 1 : 0);
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                if (aBoolean) {
                    // The parameter shadows the field, so the outer instance is named explicitly.
                    PMessageDetailActivity.this.blocked = blocked;
                    if (blocked) {
                        inputLayout.setVisibility(View.GONE);
                    } else {
                        inputLayout.setVisibility(View.VISIBLE);
                    }
                    // A new polling thread starts only when the old one has already ended. A
                    // still-sleeping old thread keeps polling once unblocked.
                    if (!blocked && !refreshThread.isAlive()) {
                        refreshThread = new Thread(pollRunnable);
                        refreshThread.start();
                    }
                }
            }
        }.execute();
    }

    //打开或隐藏软键盘
    private void toggleKeyboard(EditText editText, boolean open) {
        // When open is true, the soft keyboard is toggled. When it is false, the keyboard is
        // hidden for this window, but only if the input method manager reports itself active.
        InputMethodManager imm = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (open) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(editText.getApplicationWindowToken(), 0);
            }
        }
    }

    /**
     * Reads messages directly, so notifyDataSetChanged must follow every replacement or change of
     * that list. It also serves as the pull-to-refresh header listener that loads older pages.
     */
    public class MessageAdapter2
            extends BaseAdapter implements PullToRefreshView.HeaderRefreshListener {
        @Override
        public Object getItem(int i) {
            return getMessage(i);
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        public Pmsg getMessage(int i) {
            return messages.get(i);

        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the id, so ids shift when older messages are prepended.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Pmsg msg = getMessage(i);
            ViewHolder holder;
            // Rows are recycled: the holder is stored under the R.id.view_holder tag, so
            // findViewById runs only once per inflated row.
            if (view == null) {
                view = View.inflate(PMessageDetailActivity.this, R.layout.holder_message2, null);
                holder = new ViewHolder();
                holder.leftAvatar = (HeadIconView) view.findViewById(R.id.left_avatar);
                holder.leftPlaceholder = view.findViewById(R.id.left_placeholder);
                holder.leftName = (TextView) view.findViewById(R.id.left_name);
                holder.rightAvatar = (HeadIconView) view.findViewById(R.id.right_avatar);
                holder.rightPlaceholder = view.findViewById(R.id.right_placeholder);
                holder.rightName = (TextView) view.findViewById(R.id.right_name);
                holder.contentView = (TextView) view.findViewById(R.id.content);
                holder.timeView = (TextView) view.findViewById(R.id.time);
                view.setTag(R.id.view_holder, holder);
            } else {
                holder = (ViewHolder) view.getTag(R.id.view_holder);
            }
            // Kind 2 messages came from the other user and render on the left in black with that
            // user's icon. Every other kind renders on the right in white with peerUser's icon.
            if (msg.getKind() == 2) {
                holder.leftAvatar.setVisibility(View.VISIBLE);
                holder.leftPlaceholder.setVisibility(View.GONE);
                holder.leftName.setVisibility(View.VISIBLE);
                holder.rightAvatar.setVisibility(View.INVISIBLE);
                holder.rightPlaceholder.setVisibility(View.VISIBLE);
                holder.rightName.setVisibility(View.INVISIBLE);
                holder.contentView.setTextColor(Color.BLACK);
                holder.contentView.setBackgroundResource(R.drawable.user_message_left0);
                // The vip state is only known when a User extra was passed; otherwise null is
                // given.
                if (targetUser != null) {
                    holder.leftAvatar.load(targetUserId, userIconPath, targetUser.getVip());
                } else {
                    holder.leftAvatar.load(targetUserId, userIconPath, null);
                }
            } else {
                holder.leftAvatar.setVisibility(View.INVISIBLE);
                holder.leftPlaceholder.setVisibility(View.VISIBLE);
                holder.leftName.setVisibility(View.INVISIBLE);
                holder.rightAvatar.setVisibility(View.VISIBLE);
                holder.rightPlaceholder.setVisibility(View.GONE);
                holder.rightName.setVisibility(View.VISIBLE);
                holder.contentView.setTextColor(Color.WHITE);
                holder.contentView.setBackgroundResource(R.drawable.user_message_right0);
                // Until loadPeerUser finishes, a recycled row's right avatar keeps whatever it
                // showed last.
                if (peerUser != null) {
                    holder.rightAvatar.load(peerUser.getIdInServer(), peerUser.getIcon(), peerUser.getVip());
                }
            }
            holder.contentView.setText(msg.getContent());
            holder.timeView.setText(TimeFormatter.getMySringTime(msg.getCreateAt()));
            return view;
        }

        /**
         * Each side has an avatar, a name, and a placeholder that is visible whenever that side's
         * avatar is hidden; the content and time views are shared by both sides.
         */
        public class ViewHolder {

            public HeadIconView leftAvatar;
            public View leftPlaceholder;
            public TextView leftName;

            public HeadIconView rightAvatar;
            public View rightPlaceholder;
            public TextView rightName;

            public TextView contentView;
            public TextView timeView;
        }

        @Override
        public void onHeaderRefresh(PullToRefreshView view) {
            loadOlderMessages();
        }
    }
}
