/*
 * Binds chat messages to rows of an Android list. The adapter keeps its own copy of the messages,
 * filled by the constructor and setMessages. getView inflates or reuses a row, keeps a
 * ChatAdapter.ViewHolder in the row's tag, sets both avatars to 40 dp, shows the sender text, and
 * hands the holder to the message's showMessage to draw the rest. Views that differ between
 * messages, such as the role label and the left avatar, are set on every bind so a reused row does
 * not keep an earlier message's state.
 */
package app.chat2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.NonNull;

import cn.galvivo.modules.im.model.msessage.Message;
import cn.galvivo.modules.im.model.msessage.VoiceMessage;
import cn.galvivo.modules.im.ui.adapter.ChatAdapter;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.utilcode.util.DensityUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {
    public interface OnItemClickListener2 {

    }

    public Context context;
    public int layoutRes;
    public List<Message> messages;
    public String defaultFaceUrl, defaultName;
    /**
     * Read once when the adapter is built; the right avatar of every row uses this user's icon.
     */
    public User user = ServerHandler.getCurrentUser();

    public MessageAdapter(Context context, int layoutRes, List<Message> messages, String defaultFaceUrl, String defaultName) {
        this.layoutRes = layoutRes;
        this.defaultFaceUrl = defaultFaceUrl;
        this.defaultName = defaultName;
        this.context = context;
        // A null list yields an empty adapter. Otherwise the list is copied, so later changes to
        // the caller's list do not reach the adapter until setMessages is called.
        if (messages == null) {
            this.messages = new ArrayList<>();
        } else {
            this.messages = new ArrayList<>(messages);
        }
    }

    // No click listener is ever assigned, so this always yields null
    public static OnItemClickListener2 getOnItemClick(MessageAdapter adapter) {
        return null;
    }

    /**
     * Replaces the contents of the adapter's own list in place and then asks the view to redraw;
     * the argument must not be null.
     */
    public void setMessages(@NonNull List<Message> messages) {
        this.messages.clear();
        this.messages.addAll(messages);
        notifyDataSetChanged();
    }

    /**
     * Sets width and height to the same pixel size converted from dp, so the view must already
     * have layout params.
     */
    public final void resizeView(ViewGroup v, int sizeDp) {
        ViewGroup.LayoutParams params = v.getLayoutParams();
        params.width = DensityUtils.dp2px(sizeDp);
        params.height = DensityUtils.dp2px(sizeDp);
        v.setLayoutParams(params);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions, including any position on an empty list, return null instead of
        // throwing.
        if (position < 0 || position >= messages.size()) return null;
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever messages are inserted or removed before a
        // row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Message msg = messages.get(position);
        V2TIMMessage message2 = msg.getMessage();
        ChatAdapter.ViewHolder viewHolder;
        if (convertView == null) {
            // Passing the parent without attaching lets the inflater give the row layout params
            // suited to the parent.
            convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
            viewHolder = new ChatAdapter.ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChatAdapter.ViewHolder) convertView.getTag();
        }

        viewHolder.groupRoleLabel.setVisibility(View.GONE);
        // Group messages bind the sender's face URL to the left avatar, falling back to the default
        // face URL when it is null, so a recycled row never keeps the previous icon.
        if (message2 != null && message2.getGroupID() != null) {
            String faceUrl = message2.getFaceUrl();
            if (faceUrl != null) {
                viewHolder.leftAvatar.bindIcon(0, faceUrl, null);
            } else {
                viewHolder.leftAvatar.bindIcon(0, defaultFaceUrl, null);
            }
        } else {
            viewHolder.leftAvatar.bindIcon(0, defaultFaceUrl, null);
        }

        viewHolder.rightAvatar.bindIcon(0, user.getIconUrl(), null);
        viewHolder.leftAvatar.refresh();
        viewHolder.rightAvatar.refresh();

        resizeView(viewHolder.leftAvatar, 40);
        resizeView(viewHolder.rightAvatar, 40);

        viewHolder.timeLabel.setText(msg.getSender());

        // The holder records the message it currently shows before showMessage draws into it.
        viewHolder.message = msg;
        msg.showMessage(viewHolder, context);

        // Voice views are hidden for every other message type, since a reused row may last have
        // shown a voice message.
        if (!(msg instanceof VoiceMessage)) {
            viewHolder.voiceLabelLeft.setVisibility(View.GONE);
            viewHolder.voiceLabelRight.setVisibility(View.GONE);
            viewHolder.voiceIcon.setVisibility(View.GONE);
        }

        viewHolder.resendIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                getOnItemClick(MessageAdapter.this);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        viewHolder.leftBubble.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                getOnItemClick(MessageAdapter.this);
                // Returning true consumes the long press, so no normal click follows it.
                return true;
            }
        });

        viewHolder.rightBubble.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                getOnItemClick(MessageAdapter.this);
                return true;
            }
        });

        return convertView;
    }

}
