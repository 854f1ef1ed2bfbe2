package cn.galvivo.im.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvivo.R;

/**
 * The views of one row of the chat (layout item_chat_message): the other user's bubble on the
 * left, the signed-in user's on the right, with the send state beside it.
 */
public class MessageHolder {
    public final View leftPanel;
    public final View rightPanel;
    public final RelativeLayout leftMessage;
    public final RelativeLayout rightMessage;
    public final ImageView leftAvatar;
    public final ImageView rightAvatar;
    public final View leftIndicator;
    public final View rightIndicator;
    public final ProgressBar sending;
    public final ImageView error;
    public final TextView systemMessage;
    /** A voice message's length beside its bubble, and the dot of one not played yet (VoiceMessage). */
    public final TextView leftVoiceLength;
    public final TextView rightVoiceLength;
    public final View unreadDot;

    public MessageHolder(View row) {
        leftPanel = row.findViewById(R.id.leftPanel);
        rightPanel = row.findViewById(R.id.rightPanel);
        leftMessage = row.findViewById(R.id.leftMessage);
        rightMessage = row.findViewById(R.id.rightMessage);
        leftAvatar = row.findViewById(R.id.leftAvatar);
        rightAvatar = row.findViewById(R.id.rightAvatar);
        leftIndicator = row.findViewById(R.id.leftIndicator);
        rightIndicator = row.findViewById(R.id.rightIndicator);
        sending = row.findViewById(R.id.sending);
        error = row.findViewById(R.id.sendError);
        systemMessage = row.findViewById(R.id.systemMessage);
        leftVoiceLength = row.findViewById(R.id.leftVoiceLength);
        rightVoiceLength = row.findViewById(R.id.rightVoiceLength);
        unreadDot = row.findViewById(R.id.unreadDot);
    }
}
