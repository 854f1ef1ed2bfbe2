/*
 * Fills the older chat's conversation list from Conversation objects. getView reuses a recycled
 * row or inflates the layout given at construction, then sets the avatar, name, last message, time
 * and unread badge from the row's Conversation. Every Conversation subtype is shown the same way.
 */
package cn.galvivo.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import app.im.chat.MessageTimeFormatter;
import cn.galvivo.R;
import cn.galvivo.helper.ImageLoader;
import cn.galvivo.im.been.Conversation;
import cn.galvivo.ormlite.model.User;

/**
 * The rows of the older chat's conversation list (ChatHomeActivity): the other user's avatar and
 * name, the last message and its time, and the unread count. It shows the list it is given (the
 * screen keeps changing that list).
 */
public class ConversationAdapter extends ArrayAdapter<Conversation> {
    /**
     * The row layout id, inflated only when the list has no recycled row to hand back.
     */
    private final int resource;

    public ConversationAdapter(Context context, int resource, List<Conversation> conversations) {
        super(context, resource, conversations);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        Conversation conversation = getItem(position);
        User user = conversation.getUser();
        ImageView avatar = convertView.findViewById(R.id.avatar);
        if (user != null && user.getIcon() != null) {
            // A user with an icon gets the default avatar as a placeholder, then the picture from
            // ImageLoader. ImageLoader keeps a token for each view, so a slower load started for
            // an earlier row does not land in this recycled view.
            ImageLoader.display(avatar, user.getIcon(), null, R.drawable.default_avatar, false);
        } else {
            // With no user (the friend requests' row has none) or no icon, the default avatar is
            // set directly.
            avatar.setImageResource(R.drawable.default_avatar);
        }
        ((TextView) convertView.findViewById(R.id.name)).setText(conversation.getName());
        ((TextView) convertView.findViewById(R.id.last_message)).setText(conversation.getLastMessageSummary());
        // A time of 0 means there is no last message, so the time field is left empty instead of
        // being formatted.
        long time = conversation.getLastMessageTime();
        ((TextView) convertView.findViewById(R.id.message_time)).setText(time > 0 ? MessageTimeFormatter.formatChatDate(time) : "");
        TextView unread = convertView.findViewById(R.id.unread_num);
        long count = conversation.getUnreadNum();
        // The badge hides at zero and caps its text: a count of 7 shows "7", and 150 shows "99+".
        unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        unread.setText(count > 99 ? "99+" : String.valueOf(count));
        return convertView;
    }
}
