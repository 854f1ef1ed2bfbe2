package cn.galvivo.im.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tencent.TIMCallBack;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.im.chat.VoiceRecorder;
import cn.galvivo.R;
import cn.galvivo.callback.ActionCallback;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.im.activity.ImagePreviewActivity;
import cn.galvivo.im.activity.MaterialMessageSelectActivity;
import cn.galvivo.im.activity.VideoMessageSelectActivity;
import cn.galvivo.im.been.IMMessage;
import cn.galvivo.im.been.ImageMessage;
import cn.galvivo.im.been.CustomMessage;
import cn.galvivo.im.been.FileMessage;
import cn.galvivo.im.been.VoiceMessage;
import cn.galvivo.im.been.MaterialItem;
import cn.galvivo.im.been.TextMessage;
import cn.galvivo.im.presenter.view.ChatController;
import cn.galvivo.im.ui.adapter.MessageHolder;
import cn.galvivo.im.utils.MessageFactory;
import cn.galvivo.modules.im.util.FileUtil;
import cn.galvivo.modules.live_trtc.presenter.ImLoginHelper;
import cn.galvivo.modules.live_trtc.util.LiveLoginCallback;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.util.ToastUtil;

/**
 * A one-to-one or group chat: the messages with one user or in one group (newest at the bottom, older pages as the list is
 * scrolled to its top) and the input bar (ChatInput) that sends text, emoji, images, files and voice. It signs the
 * IM SDK in as the app's user first (ImLoginHelper); when that fails, the init listener is told (the
 * chat screen closes). Messages the other user sends arrive through the IM SDK's listener and show;
 * the conversation is marked read while it is open. A failed message shows its error mark; a tap on
 * it sends it again. No file holds this class (ChatInput casts its controller to it); written from
 * its callers ChatInput, ChatView and ChatDetailActivity.
 */
public class ChatViewImpl extends LinearLayout implements ChatController, TIMMessageListener, AbsListView.OnScrollListener {
    /** Messages asked for per page of history. */
    static final int PAGE_SIZE = 20;
    static final int REQUEST_IMAGE = 200;
    static final int REQUEST_PHOTO = 300;
    static final int REQUEST_PREVIEW = 400;
    static final int REQUEST_VIDEO = 500;
    static final int REQUEST_MATERIAL = 600;
    static final int REQUEST_FILE = 700;
    /** The IM server's answer when the receiver has blocked the sender. */
    static final int ERR_BLOCKED = 20007;

    public interface OnInitListener {
        void onInit();
    }

    protected final Activity activity;
    protected ListView listView;
    protected ChatInput input;
    protected String peer;
    /** C2C, or Group for a group's chat (peer is then the group's id). */
    protected TIMConversationType type = TIMConversationType.C2C;
    protected TIMConversation conversation;
    protected final List<IMMessage> messages = new ArrayList<>();
    protected ActionCallback callBack;
    protected OnInitListener initListener;
    private final MessageAdapter adapter = new MessageAdapter();
    private ImLoginHelper loginHelper;
    private boolean loading;
    private boolean hasMore = true;
    private boolean open;
    private String photoPath;
    private final VoiceRecorder voiceRecorder = new VoiceRecorder();

    public ChatViewImpl(Context context) {
        super(context);
        this.activity = (Activity) context;
        setOrientation(VERTICAL);
        // The chat fills the screen's container, the input at its bottom.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LayoutInflater.from(context).inflate(R.layout.view_chat, this, true);
        listView = findViewById(R.id.chat_list);
        input = findViewById(R.id.chat_input);
        input.setChatView(this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
    }

    /** Signs in to IM, then opens the conversation with peer. */
    protected void start(String peer) {
        this.peer = peer;
        loginHelper = new ImLoginHelper(activity, new LiveLoginCallback() {
            @Override
            public void loginSuccess() {
                openConversation();
            }

            @Override
            public void loginFail(boolean shouldToastEMsg, String errorMsg) {
                if (shouldToastEMsg) {
                    ToastUtil.show(activity, errorMsg);
                }
                if (initListener != null) {
                    initListener.onInit();
                }
            }
        });
        loginHelper.checkLogin();
    }

    private void openConversation() {
        open = true;
        conversation = TIMManager.getInstance().getConversation(type, peer);
        TIMManager.getInstance().addMessageListener(this);
        loadMore();
        conversation.setReadMessage();
        loadTitle();
    }

    /** The other user's name, as the title (told through the callback). */
    private void loadTitle() {
        final Integer id;
        try {
            id = Integer.valueOf(peer.replace("tapi_", ""));
        } catch (NumberFormatException e) {
            return;
        }
        new AsyncTask<Void, Void, User>() {
            @Override
            protected User doInBackground(Void... voids) {
                return ApiHandler.fetchUserInfo(id, 1, null, "name");
            }

            @Override
            protected void onPostExecute(User user) {
                if (user != null && user.getName() != null && callBack != null) {
                    callBack.onAction(user.getName());
                }
            }
        }.execute();
    }

    /** The next older page of the history, above what is shown. */
    public void loadMore() {
        if (conversation == null || loading || !hasMore) {
            return;
        }
        loading = true;
        TIMMessage oldest = messages.isEmpty() ? null : messages.get(0).getMessage();
        conversation.getMessage(PAGE_SIZE, oldest, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                loading = false;
            }

            @Override
            public void onSuccess(List<TIMMessage> page) {
                loading = false;
                hasMore = page.size() == PAGE_SIZE;
                List<IMMessage> older = new ArrayList<>();
                for (TIMMessage m : page) {
                    IMMessage message = MessageFactory.getMessage(m);
                    if (message != null) {
                        older.add(message);
                    }
                }
                Collections.reverse(older);
                boolean first = messages.isEmpty();
                messages.addAll(0, older);
                adapter.notifyDataSetChanged();
                listView.setSelection(first ? messages.size() - 1 : older.size());
            }
        });
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> msgs) {
        boolean added = false;
        for (TIMMessage m : msgs) {
            if (conversation == null || !peer.equals(m.getConversation().getPeer())) {
                continue;
            }
            IMMessage message = MessageFactory.getMessage(m);
            if (message != null) {
                messages.add(message);
                added = true;
            }
        }
        if (added) {
            adapter.notifyDataSetChanged();
            listView.setSelection(messages.size() - 1);
            if (open) {
                conversation.setReadMessage();
            }
        }
        return false;
    }

    /** Adds the message at the bottom and sends it; sending it again after a failure is the same. */
    protected void send(final IMMessage message) {
        if (!messages.contains(message)) {
            messages.add(message);
        }
        conversation.sendMessage(message.getMessage(), new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                adapter.notifyDataSetChanged();
                ToastUtil.show(activity, activity.getString(code == ERR_BLOCKED ? R.string.chat_send_refused : R.string.chat_send_fail));
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                adapter.notifyDataSetChanged();
            }
        });
        adapter.notifyDataSetChanged();
        listView.setSelection(messages.size() - 1);
    }

    @Override
    public void sendText() {
        Editable text = input.getText();
        if (text.toString().trim().isEmpty()) {
            ToastUtil.show(activity, activity.getString(R.string.chat_content_empty));
            return;
        }
        if (conversation == null) {
            return;
        }
        send(new TextMessage(new android.text.SpannableStringBuilder(text)));
        input.setText("");
    }

    @Override
    public void onTextInput() {
    }

    @Override
    public void takePhoto() {
        java.io.File file = new java.io.File(FileUtil.getCacheFilePath("photo_" + System.currentTimeMillis() + ".jpg"));
        photoPath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, android.net.Uri.fromFile(file));
        activity.startActivityForResult(intent, REQUEST_PHOTO);
    }

    @Override
    public void selectImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_IMAGE);
    }

    /**
     * 作品: the work picker (VideoMessageSelectActivity); the picked work goes as a custom message (r8 chat8).
     */
    @Override
    public void selectVideo() {
        activity.startActivityForResult(new Intent(activity, VideoMessageSelectActivity.class), REQUEST_VIDEO);
    }

    /** 文件: the device's file picker; the picked file goes as a file message. */
    @Override
    public void selectFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, REQUEST_FILE);
    }

    /** 素材: the material picker (MaterialMessageSelectActivity); the picked material goes as a custom message (r9 chat9). */
    @Override
    public void openMaterial() {
        activity.startActivityForResult(new Intent(activity, MaterialMessageSelectActivity.class), REQUEST_MATERIAL);
    }

    /** A sticker of the face panel goes as a custom message (CustomMessage, r8 chat8). */
    @Override
    public void sendMaterial(MaterialItem item) {
        if (conversation == null) {
            return;
        }
        sendCustom(new CustomMessage(item));
    }

    /** A custom message shows as the factory makes it from its IM message: CustomMessage reads what it shows from its data. */
    private void sendCustom(CustomMessage message) {
        IMMessage shown = MessageFactory.getMessage(message.getMessage());
        if (shown != null) {
            send(shown);
        }
    }

    /** Hold-to-talk: the microphone records while the button is held (the newer chat's VoiceRecorder). */
    @Override
    public void startVoiceRecording() {
        voiceRecorder.start();
    }

    /** Released: a clip of a second or more goes as a voice message; a shorter one is dropped with a notice. */
    @Override
    public void stopVoiceRecording() {
        voiceRecorder.stop();
        if (conversation == null) {
            return;
        }
        if (voiceRecorder.getDurationSeconds() < 1) {
            ToastUtil.show(activity, activity.getString(R.string.chat_audio_too_short));
            return;
        }
        send(new VoiceMessage(voiceRecorder.getDurationSeconds(), voiceRecorder.getFilePath()));
    }

    /** The input was touched: the newest message comes into view. */
    public void onInputInteraction() {
        if (!messages.isEmpty()) {
            listView.setSelection(messages.size() - 1);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        String path = null;
        if (requestCode == REQUEST_IMAGE && data != null && data.getData() != null) {
            path = FileUtil.getPathFromUri(activity, data.getData());
        } else if (requestCode == REQUEST_PHOTO) {
            path = photoPath;
        } else if (requestCode == REQUEST_PREVIEW && data != null && conversation != null) {
            send(new ImageMessage(data.getStringExtra("path")));
            return;
        } else if (requestCode == REQUEST_FILE && data != null && data.getData() != null && conversation != null) {
            String file = FileUtil.getPathFromUri(activity, data.getData());
            if (file != null) {
                send(new FileMessage(file));
            }
            return;
        } else if ((requestCode == REQUEST_VIDEO || requestCode == REQUEST_MATERIAL) && data != null && conversation != null) {
            sendCustom(new CustomMessage(CustomMessage.Type.COLORV, data.getStringExtra("data"), null));
            return;
        }
        if (path != null) {
            Intent preview = new Intent(activity, ImagePreviewActivity.class);
            preview.putExtra("path", path);
            activity.startActivityForResult(preview, REQUEST_PREVIEW);
        }
    }

    public void onResume() {
        open = true;
        if (conversation != null) {
            conversation.setReadMessage();
        }
    }

    public void onPause() {
        open = false;
    }

    public void onDestroy() {
        close();
        if (loginHelper != null) {
            loginHelper.onDestroy();
        }
    }

    /** Stops listening for the other user's messages. */
    public void close() {
        TIMManager.getInstance().removeMessageListener(this);
    }

    /** Hides the history with this user. */
    public void clearMessages() {
        if (conversation == null) {
            return;
        }
        conversation.clearMessages(new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                ToastUtil.show(activity, activity.getString(R.string.server_busy));
            }

            @Override
            public void onSuccess() {
                messages.clear();
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /** At the top of the list, the next older page loads. */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem == 0 && totalItemCount > 0 && visibleItemCount < totalItemCount) {
            loadMore();
        }
    }

    public List<IMMessage> getMessages() {
        return messages;
    }

    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_chat_message, parent, false);
                convertView.setTag(new MessageHolder(convertView));
            }
            MessageHolder holder = (MessageHolder) convertView.getTag();
            final IMMessage message = messages.get(position);
            message.showMessage(holder, getContext());
            holder.error.setOnClickListener(v -> send(message));
            return convertView;
        }
    }
}
