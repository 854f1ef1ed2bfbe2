package cn.galvivo.modules.im.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import java.util.List;

import app.chat.ChatMessageCallback;
import cn.galvivo.R;
import cn.galvivo.im.been.MaterialItem;
import cn.galvivo.im.presenter.view.ChatController;
import cn.galvivo.modules.im.model.bean.ChatdetailBean;
import cn.galvivo.modules.im.ui.adapter.ChatBtnViewPagerAdapter;

/**
 * The newer chat's input bar (ChatDetailView's chat_input), over the older chat's bar (text, emoji,
 * voice and the more panel); its taps go to ChatDetailView's callbacks: send (onReset), typing
 * (onShowLoading), camera (onClear), album (onUnread), voice start and stop (onLoadFinished,
 * onSetEnabled). The more panel adds the red packet (onRefresh) for a group with red packets, the
 * chat room's buttons, and the gift button.
 */
public class ChatInput extends cn.galvivo.im.view.ChatInput {

    private ChatMessageCallback chatView;
    private View.OnClickListener giftClickListener;

    public ChatInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The older bar's video, file and material entries have no counterpart in the newer chat.
        findViewById(R.id.btn_video).setVisibility(GONE);
        findViewById(R.id.btn_file).setVisibility(GONE);
        findViewById(R.id.btn_material).setVisibility(GONE);
        findViewById(R.id.btn_red_pack).setOnClickListener(this);
        findViewById(R.id.iv_bt_gift).setOnClickListener(this);
    }

    /** ChatDetailView, or the live room's chat dialog LiveChatDialog: the callbacks the bar's taps go to. */
    public void setChatView(final ChatMessageCallback chatView) {
        this.chatView = chatView;
        setChatView(new ChatController() {
            public void sendText() {
                chatView.onReset();
            }

            public void onTextInput() {
                chatView.onShowLoading();
            }

            public void takePhoto() {
                chatView.onClear();
            }

            public void selectImage() {
                chatView.onUnread();
            }

            public void selectVideo() {
            }

            public void selectFile() {
            }

            public void openMaterial() {
            }

            public void sendMaterial(MaterialItem item) {
            }

            public void startVoiceRecording() {
                chatView.onLoadFinished();
            }

            public void stopVoiceRecording() {
                chatView.onSetEnabled(false);
            }
        });
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btn_add) {
            // The older bar tells its own chat of the tap; this one only opens or closes the panel.
            setInputMode(findViewById(R.id.morePanel).getVisibility() == VISIBLE ? InputMode.TEXT : InputMode.MORE);
        } else if (viewId == R.id.btn_red_pack) {
            sendGroupRedPack();
        } else if (viewId == R.id.iv_bt_gift) {
            if (giftClickListener != null) {
                giftClickListener.onClick(view);
            }
        } else {
            super.onClick(view);
        }
    }

    /** 发红包 */
    public void sendGroupRedPack() {
        if (chatView != null) {
            chatView.onRefresh();
        }
    }

    public void openPhoto() {
        if (chatView != null) {
            chatView.onUnread();
        }
    }

    public void openShoot() {
        if (chatView != null) {
            chatView.onClear();
        }
    }

    /** Whether the bar offers 更多, the more panel (LiveChatDialog). */
    public void setOpenAnd(boolean open) {
        findViewById(R.id.btn_add).setVisibility(open ? VISIBLE : GONE);
    }

    /** Whether the bar offers voice (LiveChatDialog). */
    public void setOpenVoice(boolean open) {
        findViewById(R.id.btn_voice).setVisibility(open ? VISIBLE : GONE);
    }

    public void setFace(boolean face) {
        findViewById(R.id.btnEmoticon).setVisibility(face ? VISIBLE : GONE);
    }

    /** A group with red packets (a live group) offers 红包 in the more panel. */
    public void setIsGroup(boolean isGroup) {
        findViewById(R.id.btn_red_pack).setVisibility(isGroup ? VISIBLE : GONE);
    }

    public void setIsClassGroup(boolean classGroup) {
        if (classGroup) {
            setFace(false);
        }
    }

    public void setIsClassAdmin(boolean classAdmin) {
    }

    public void setIvBtGiftClick(View.OnClickListener listener) {
        this.giftClickListener = listener;
    }

    public void showGiftButton(boolean show) {
        findViewById(R.id.iv_bt_gift).setVisibility(show ? VISIBLE : GONE);
    }

    public void showGroupGiftButton(boolean show) {
        findViewById(R.id.iv_bt_gift).setVisibility(show ? VISIBLE : GONE);
    }

    /** Puts a picked member's name (an @) into the text. */
    public void setNameText(String name) {
        EditText input = (EditText) findViewById(R.id.input);
        if (name != null) {
            input.getText().insert(input.getSelectionStart(), name + " ");
        }
    }

    public void setRedPoint(boolean show) {
        findViewById(R.id.iv_more_red_point).setVisibility(show ? VISIBLE : GONE);
    }

    /** The chat room's buttons, pages of four columns, under the more panel. */
    public void setRoomButtons(List<List<ChatdetailBean.ChatRoomButtonsBean>> pages, ChatdetailBean.OtherInfoBean otherInfo) {
        ViewPager pager = (ViewPager) findViewById(R.id.vp_chat_btn);
        ChatBtnViewPagerAdapter adapter = (ChatBtnViewPagerAdapter) pager.getAdapter();
        if (adapter == null) {
            adapter = new ChatBtnViewPagerAdapter((android.app.Activity) getContext());
            pager.setAdapter(adapter);
        }
        adapter.updatePages(pages, otherInfo);
        pager.setVisibility(pages == null || pages.isEmpty() ? GONE : VISIBLE);
    }

    /** While muted the bar takes no text. */
    public void setSilence(boolean silence) {
        EditText input = (EditText) findViewById(R.id.input);
        input.setEnabled(!silence);
        input.setHint(silence ? getResources().getString(R.string.chat_silence_hint) : "");
    }
}
