/*
 * Wraps one `V2TIMMessage` as the base for chat message types and prepares the shared parts of a
 * chat row held in a `ChatAdapter.ViewHolder`. Subclasses supply the summary, saving and
 * `showMessage`, and usually draw their content into the bubble returned by `getBubbleView` or
 * `getImVideoBubbleView`. Those two methods show or hide the centred time header, show the
 * description label, and pick the right-hand (own message) or left-hand (other sender) bubble,
 * styling it before returning it. `setHasTime` should run before either bubble method, since both
 * read `hasTime`, and the `message` field must be non-null for every method except `remove`.
 */
package cn.galvivo.modules.im.model.msessage;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.im.chat.MessageTimeFormatter;

import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.im.ui.adapter.ChatAdapter;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.DensityUtils;

import cn.galvivo.R;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息的基类
 */
public abstract class Message {
    protected final String TAG = "Message";

    /**
     * Text for `nameLabel`; `showDesc` shows the label only when this is non-null and not empty.
     */
    private String desc;
    /**
     * Decides whether the time header row is visible; `setHasTime` derives it from the gap to the
     * previous message and it defaults to false.
     */
    private boolean hasTime;
    private boolean isSelect;
    private boolean selectStatus;

    /**
     * Package-private SDK message that nearly every method dereferences without a null check.
     */
    V2TIMMessage message;

    private void showDesc(ChatAdapter.ViewHolder holder) {
        // Null and "" are both treated as no description, so the label is hidden rather than left
        // showing text from a recycled row.
        if (desc != null && !desc.equals("")) {
            holder.nameLabel.setVisibility(View.VISIBLE);
            holder.nameLabel.setText(desc);
        } else {
            holder.nameLabel.setVisibility(View.GONE);
        }

    }

    /**
     * 清除view
     *
     */
    public void clearView(ChatAdapter.ViewHolder holder) {
        // Each `getBubbleView` call reruns the whole header and bubble setup and returns the side
        // bubble, so clearing also resets the time header and padding for the current message.
        getBubbleView(holder).removeAllViews();
        getBubbleView(holder).setOnClickListener(null);
    }

    /**
     * 获取消息内容区域
     *
     * @return 用于显示消息的view
     */
    public RelativeLayout getBubbleView(ChatAdapter.ViewHolder holder) {
        // The header container is hidden unless `hasTime` is true, but the time view is still
        // rebuilt below either way.
        holder.messageContainer.setVisibility(hasTime ? View.VISIBLE : View.GONE);
        // Rows are recycled, so earlier header views are removed first; without this each bind
        // would add another time label.
        holder.messageContainer.removeAllViews();
        TextView view = new TextView(MyApplication.getAppContext());
        //13sp
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        view.setTextColor(Color.parseColor("#ffffff"));
        view.setGravity(Gravity.CENTER);
        // The header shows this message's own timestamp, formatted by `MessageTimeFormatter`.
        view.setText(MessageTimeFormatter.formatDateTime(message.getTimestamp()));
        view.setBackgroundResource(R.drawable.bg_chat_time);
        //7dp,1dp,7dp,1dp
        view.setPadding(AppUtil.dp2px(7), AppUtil.dp2px(1), AppUtil.dp2px(7), AppUtil.dp2px(1));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        holder.messageContainer.addView(view, layoutParams);

        showDesc(holder);

        // Own messages use the right bubble and hide the bottom container; others use the left
        // bubble and hide the bottom bubble, so only one side is visible per row.
        if (message.isSelf()) {
            holder.bottomContainer.setVisibility(View.GONE);
            holder.bottomBubble.setVisibility(View.VISIBLE);
            //50dp,0,6dp,0
            holder.rightContainer.setPadding(AppUtil.dp2px(50), 0, AppUtil.dp2px(6), 0);
            // Element type 3 gets a different background resource from the usual self bubble
            // drawable.
            if (message.getElemType() == 3) {
                holder.rightBubble.setBackgroundResource(2131235165);
            } else {
                holder.rightBubble.setBackgroundResource(R.drawable.bg_im_self);
            }

            holder.rightBubble.setGravity(Gravity.CENTER);
            holder.rightBubble.setPadding(AppUtil.dp2px(10), AppUtil.dp2px(10), AppUtil.dp2px(15), AppUtil.dp2px(10));
            return holder.rightBubble;
        } else {
            holder.bottomContainer.setVisibility(View.VISIBLE);
            holder.bottomBubble.setVisibility(View.GONE);

            // Only group messages (non-null group ID) show a sender name, taken from the first
            // non-empty of name card, nickname and sender ID.
            if (message.getGroupID() != null) {
                if (ValidationUtils.isStringNotEmpty(message.getNameCard())) {
                    holder.timeLabel.setText(message.getNameCard());
                } else if (ValidationUtils.isStringNotEmpty(message.getNickName())) {
                    holder.timeLabel.setText(message.getNickName());
                } else if (ValidationUtils.isStringNotEmpty(message.getSender())) {
                    holder.timeLabel.setText(message.getSender());
                }
                // If all three names are empty, no text is set and the label becomes visible with
                // whatever text it held before.
                holder.timeLabel.setVisibility(View.VISIBLE);
            } else {
                holder.timeLabel.setVisibility(View.GONE);
            }

            if (message.getElemType() == 3) {
                holder.leftBubble.setBackgroundResource(2131235165);
            } else {
                holder.leftBubble.setBackgroundResource(R.drawable.bg_im_other);
            }
            //0,0,50dp,0
            holder.leftContainer.setPadding(0, 0, AppUtil.dp2px(50), 0);
            // The left container's 50dp right padding keeps received bubbles off the far edge,
            // mirroring the 50dp left padding used for own messages.
            holder.leftBubble.setGravity(Gravity.CENTER);
            holder.leftBubble.setPadding(AppUtil.dp2px(15), AppUtil.dp2px(10), AppUtil.dp2px(10), AppUtil.dp2px(10));
            return holder.leftBubble;
        }
    }

    public String getDesc() {
        return desc;
    }

    public boolean getHasTime() {
        return hasTime;
    }

    /**
     * 获取视频消息内容区域
     *
     * @return 用于显示视频消息的view
     */
    public RelativeLayout getImVideoBubbleView(ChatAdapter.ViewHolder holder) {
        // Same header, description and sender logic as `getBubbleView`, but the bubble gets zero
        // padding and the outer containers' padding is left as it is, so video content fills the
        // bubble edge to edge.
        holder.messageContainer.setVisibility(hasTime ? View.VISIBLE : View.GONE);
        holder.messageContainer.removeAllViews();
        TextView view = new TextView(MyApplication.getAppContext());
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        view.setTextColor(Color.parseColor("#ffffff"));
        view.setGravity(Gravity.CENTER);
        view.setText(MessageTimeFormatter.formatDateTime(message.getTimestamp()));
        view.setBackgroundResource(R.drawable.bg_chat_time);
        view.setPadding(AppUtil.dp2px(7), AppUtil.dp2px(1), AppUtil.dp2px(7), AppUtil.dp2px(1));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        holder.messageContainer.addView(view, layoutParams);


        showDesc(holder);
        if (message.isSelf()) {
            holder.bottomContainer.setVisibility(View.GONE);
            holder.bottomBubble.setVisibility(View.VISIBLE);
            holder.rightBubble.setBackgroundColor(ContextCompat.getColor(MyApplication.getAppContext(),R.color.white));
            if (message.getElemType() == 3) {
                holder.rightBubble.setBackgroundResource(2131235165);
            } else {
                holder.rightBubble.setBackgroundResource(R.drawable.bg_im_self);
            }
            // Zero padding on all sides, where the text bubble uses 10dp and 15dp.
            holder.rightBubble.setPadding(AppUtil.dp2px(0), AppUtil.dp2px(0), AppUtil.dp2px(0), AppUtil.dp2px(0));
            return holder.rightBubble;
        } else {
            holder.bottomContainer.setVisibility(View.VISIBLE);
            holder.bottomBubble.setVisibility(View.GONE);

            if (message.getGroupID() != null) {
                if (ValidationUtils.isStringNotEmpty(message.getNameCard())) {
                    holder.timeLabel.setText(message.getNameCard());
                } else if (ValidationUtils.isStringNotEmpty(message.getNickName())) {
                    holder.timeLabel.setText(message.getNickName());
                } else if (ValidationUtils.isStringNotEmpty(message.getSender())) {
                    holder.timeLabel.setText(message.getSender());
                }
                holder.timeLabel.setVisibility(View.VISIBLE);
            } else {
                holder.timeLabel.setVisibility(View.GONE);
            }


            if (message.getElemType() == 3) {
                holder.leftBubble.setBackgroundResource(2131235165);
            } else {
                holder.leftBubble.setBackgroundResource(R.drawable.bg_im_other);
            }
            // Padding is zero on every side, matching the self branch above.
            holder.leftBubble.setPadding(DensityUtils.toPx(0), DensityUtils.toPx(0), DensityUtils.toPx(0), DensityUtils.toPx(0));
            return holder.leftBubble;
        }

    }

    public V2TIMMessage getMessage() {
        return message;
    }

    /**
     * Never returns null: a missing sender ID becomes "", so callers can compare or display it
     * directly.
     */
    public String getSender() {

        if (message.getSender() == null) {
            return "";
        } else {
            return message.getSender();
        }
    }

    public boolean isRead() {
        return message.isRead();
    }

    public boolean isSelect() {
        return isSelect;
    }

    public boolean isSelectStatus() {
        return selectStatus;
    }

    public boolean isSelf() {
        return message.isSelf();
    }

    /**
     * True only for the SDK's send-failed status; sending and succeeded both give false.
     */
    public boolean isSendFail() {
        return message.getStatus() == V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL;
    }


    /**
     * 获取消息摘要
     *
     * @return 消息摘要
     */
    public abstract SpannableStringBuilder getSummary();

    /**
     * 保存消息
     *
     */
    public abstract void save();

    /**
     * 显示消息内容
     *
     */
    public abstract void showMessage(ChatAdapter.ViewHolder holder, Context context);

    /**
     * 移除消息
     */
    public void remove() {
        // With no wrapped message, nothing is deleted and no error is raised.
        if (message != null) {
            List<V2TIMMessage> list = new ArrayList<>();
            list.add(message);
            // Deletion runs asynchronously through the SDK message manager; both callbacks are
            // empty, so callers get no signal of success or failure, and this object keeps its
            // `message`.
            V2TIMManager.getMessageManager().deleteMessages(list, new V2TIMCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(int code, String desc) {
                }
            });
        }
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setHasTime(V2TIMMessage preMessage) {
        // The first message in a list, with no predecessor, always shows its time header.
        if (preMessage == null) {
            hasTime = true;
        } else {
            // The header shows only when the gap is strictly greater than 300 timestamp units; for
            // example, 1301 after 1000 gives 301 and shows it, while 1300 after 1000 gives exactly
            // 300 and hides it.
            hasTime = message.getTimestamp() - preMessage.getTimestamp() > 5 * 60;
        }

    }

    /**
     * 设置是否被选中
     */
    public void setSelect(boolean select) {
        isSelect = select;
    }

    /**
     * 设置状态显示，发送中、成功或者失败
     *
     */
    public void showStatus(ChatAdapter.ViewHolder holder) {
        // Statuses other than these three leave the resend icon and progress views as they were.
        switch (message.getStatus()) {
            case V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL:
                holder.resendIcon.setVisibility(View.VISIBLE);
                holder.sendProgress.setVisibility(View.GONE);
                // A failed send also hides the bottom container, on top of the visibility set by
                // the bubble methods.
                holder.bottomContainer.setVisibility(View.GONE);
                break;
            // Only the spinner shows while sending; the resend icon is hidden.
            case V2TIMMessage.V2TIM_MSG_STATUS_SENDING:
                holder.resendIcon.setVisibility(View.GONE);
                holder.sendProgress.setVisibility(View.VISIBLE);
                break;
            case V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC:
                holder.resendIcon.setVisibility(View.GONE);
                holder.sendProgress.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 设置是否出现选择按钮
     *
     * @param selectStatus 是否显示选择按钮
     */
    public void setSelectStatus(boolean selectStatus) {
        this.selectStatus = selectStatus;
    }


}
