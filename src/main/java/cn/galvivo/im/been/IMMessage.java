package cn.galvivo.im.been;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.TIMMessage;
import com.tencent.TIMMessageStatus;

import cn.galvivo.im.ui.adapter.MessageHolder;

/**
 * A chat message of one kind (text, image, custom...) over its IM message, drawing itself into a
 * row of the chat.
 */
public abstract class IMMessage {
    protected TIMMessage message;

    /** Draws the message into the row. */
    public abstract void showMessage(MessageHolder viewHolder, Context context);

    /** The message as one line of a conversation list. */
    public abstract SpannableStringBuilder getSummary();

    /** Keeps what the message needs on this device (a received file). */
    public abstract void save();

    public TIMMessage getMessage() {
        return message;
    }

    public boolean isSelf() {
        return message.isSelf();
    }

    /** The bubble on the side of its sender, the other side's panel hidden. */
    public RelativeLayout getBubbleView(MessageHolder viewHolder) {
        viewHolder.systemMessage.setVisibility(View.GONE);
        viewHolder.leftPanel.setVisibility(message.isSelf() ? View.GONE : View.VISIBLE);
        viewHolder.rightPanel.setVisibility(message.isSelf() ? View.VISIBLE : View.GONE);
        return message.isSelf() ? viewHolder.rightMessage : viewHolder.leftMessage;
    }

    /** Empties the bubble of a recycled row. */
    public void clearView(MessageHolder viewHolder) {
        getBubbleView(viewHolder).removeAllViews();
        getBubbleView(viewHolder).setOnClickListener(null);
    }

    /** The send state beside the signed-in user's bubble: sending, sent, or failed (tap to resend). */
    public void showStatus(MessageHolder viewHolder) {
        TIMMessageStatus status = message.status();
        viewHolder.sending.setVisibility(status == TIMMessageStatus.Sending && message.isSelf() ? View.VISIBLE : View.GONE);
        viewHolder.error.setVisibility(status == TIMMessageStatus.SendFail ? View.VISIBLE : View.GONE);
    }
}
