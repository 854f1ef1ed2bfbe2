/*
 * Binds a list of Message objects to rows inflated from one layout, where each row has left
 * (incoming) and right (own) avatars, bubbles and checkboxes. Each bind resets checkbox visibility
 * and selection, sizes and fills the avatars, shows a role badge, lets the Message draw its own
 * content through showMessage, and then wires click and long-click handlers. Role badges come from
 * classRoles in class mode; otherwise they come from an asynchronous group member lookup. Pendant
 * URLs appear only after updatePendantUrls has cached them and the rows are rebound. The
 * currentUserId field is shared by all rows, and avatar handlers in group chats overwrite it.
 */
package cn.galvivo.modules.im.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.im.chat.ModeState;
import callback.MessageListener;
import cn.galvivo.R;
import cn.galvivo.modules.im.model.bean.ChatdetailBean;
import cn.galvivo.modules.im.model.msessage.CustomMessage;
import cn.galvivo.modules.im.model.msessage.Message;
import cn.galvivo.modules.im.model.msessage.VoiceMessage;
import cn.galvivo.modules.im.ui.views.ChatUserDetailDialog;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.activity.UserDetailActivity;
import cn.galvivo.ui.view.HeadIconWithPendantView;
import cn.galvivo.util.ByteStringUtils;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.DensityUtils;

import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function1;

import runtime.CallbackResult;

/**
 * 聊天界面Adapter
 */

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {

    /**
     * The backing list is stored exactly as the constructor receives it, so changes the caller
     * makes appear here once the adapter is notified. Checkbox handlers count selections across
     * this whole list.
     */
    public List<Message> messages;
    public Context context;
    /**
     * Only the constructor that takes showSelection sets this. Both checkbox handlers call it on
     * every toggle.
     */
    public MessageListener modelCallback;
    /**
     * Every row inflates this same layout, so it must contain every view id that ViewHolder looks
     * up.
     */
    public int layoutId;
    public boolean showSelection;
    /**
     * The constructor seeds this value. In group chats, left-avatar clicks and long presses
     * replace it with the tapped sender's id, and the new value stays for later clicks on any row.
     */
    public String currentUserId;
    public String sourceId;
    public String chatTitle; // 聊天标题
    public boolean classMode;   // 是否是班级聊天模式

    public List<String> memberUserIds;
    public Function1<String, CallbackResult> userClickCallback;
    public boolean useCustomClick;
    public List<ChatdetailBean.AllClassRole> classRoles;

    public OnMessageActionListener messageActionListener;
    public OnAvatarLongClickListener avatarLongClickListener;

    /**
     * This is read once, when the adapter is created. It supplies the own-avatar icon and the id
     * used for right-avatar clicks.
     */
    public User currentUser = ServerHandler.getCurrentUser();
    /**
     * Filled by updatePendantUrls. Each entry maps a sender user ID to a pendant URL and is looked
     * up on every bind.
     */
    public Map<String, String> pendantUrls = new HashMap<>();

    public void setMessageActionListener(OnMessageActionListener listener) {
        this.messageActionListener = listener;
    }

    public void setAvatarLongClickListener(OnAvatarLongClickListener listener) {
        this.avatarLongClickListener = listener;
    }

    public interface OnMessageActionListener {
        void onMessageLongClick(View view, Message message);

        void onMessageClick(Message message);
    }

    public interface OnAvatarLongClickListener {
        void onAvatarLongClick(View view, V2TIMMessage message, String currentUserId);
    }

    /**
     * This constructor sets neither currentUserId nor modelCallback, so a left-avatar click in a
     * one-to-one chat gets a null id.
     */
    public ChatAdapter(Context context, int layoutId, List<Message> data) {
        this.layoutId = layoutId;
        this.context = context;
        this.messages = data;
    }

    public ChatAdapter(Context context, int layoutId, List<Message> data, String sourceId, String currentUserId) {
        this.layoutId = layoutId;
        this.sourceId = sourceId;
        this.context = context;
        this.messages = data;
        this.currentUserId = currentUserId;
    }

    public ChatAdapter(Context context, int layoutId, List<Message> data, boolean showSelection, MessageListener callback) {
        this.layoutId = layoutId;
        this.context = context;
        this.messages = data;
        this.showSelection = showSelection;
        this.modelCallback = callback;
    }

    /** The group of the chat (ChatDetailView sets it with the group's manager rights). */
    public String groupId;

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setClassMode(boolean classMode) {
        this.classMode = classMode;
    }
    public void setChatTitle(String chatTitle) {
        this.chatTitle = chatTitle;
    }

    /**
     * 用于自定义点击动作，而不是跳转到个人信息页
     */
    public void setUseCustomClick(boolean b) {
        this.useCustomClick = b;
    }

    /**
     * 用于自定义点击动作时，点击后的回调
     */
    public void setUserClickCallback(Function1<String, CallbackResult> cb) {
        this.userClickCallback = cb;
    }

    /**
     * Keeps the list and derives member ids from it. For example, roles with user_id 12 and 34
     * give ["12", "34"]. A null or empty list still replaces classRoles but leaves the previous
     * memberUserIds as they were.
     */
    public void setClassRoles(List<ChatdetailBean.AllClassRole> list) {
        this.classRoles = list;
        if (ValidationUtils.isCollectionNotEmpty(classRoles)) {
            List<String> roles = new ArrayList<>();
            for (ChatdetailBean.AllClassRole user : classRoles) {
                roles.add(String.valueOf(user.getUser_id()));
            }
            this.memberUserIds = roles;
        }
    }

    @Override
    public ChatAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ViewHolder(view);
    }

    /**
     * 缓存挂件url, key = sender, value = pendantUrl
     */

    public void updatePendantUrls(List<? extends V2TIMUserFullInfo> imUserBeans) {
        // Null users and users without custom info are skipped. A user without a "Pendant" entry
        // keeps any earlier cached URL, and a repeated user ID replaces the old URL. Rows only
        // show the change once they are rebound.
        for (V2TIMUserFullInfo imUserBean : imUserBeans) {
            if (imUserBean == null || imUserBean.getCustomInfo() == null) continue;
            byte[] pendantBytes = imUserBean.getCustomInfo().get("Pendant");

            if (pendantBytes != null) {
                pendantUrls.put(imUserBean.getUserID(), ByteStringUtils.bytesToString(pendantBytes));
            }
        }
    }

    /**
     * 聊天列表中的正方形
     */
    public final void setSquareSize(ViewGroup view, int size) {
        // Converts size from dp to pixels for both width and height. This changes the view's
        // existing layout params, so the view must already have them.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = DensityUtils.dp2px(size);
        layoutParams.height = DensityUtils.dp2px(size);
        view.setLayoutParams(layoutParams);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // Records the bound message on the holder so the row knows what it shows.
        final Message item = messages.get(position);
        holder.message = item;
        final V2TIMMessage timMessage = item.getMessage();
        // A row whose message has no SDK message returns here, before any view is reset or any
        // listener is set on the holder.
        if(timMessage == null) return;
        // Hidden first because the label is only shown later, by the asynchronous member lookup.
        holder.groupRoleLabel.setVisibility(View.GONE);//默认隐藏身份

        // When the shared ModeState flag is on, checkboxes show for every message except those
        // carrying a red-packet or a red-packet receipt. When the flag is off, checkboxes are
        // always hidden.
        if (ModeState.INSTANCE.getFlag()) {
            //红包消息不显示多选
            if (item instanceof CustomMessage) {
                CustomMessage message = (CustomMessage) item;
                if (message.getRedBag() != null) {
                    holder.leftCheckbox.setVisibility(View.GONE);
                    holder.rightCheckbox.setVisibility(View.GONE);
                } else if (message.getRedBagTip() != null) {
                    //红包回执也不显示多选
                    holder.leftCheckbox.setVisibility(View.GONE);
                    holder.rightCheckbox.setVisibility(View.GONE);
                } else {
                    holder.leftCheckbox.setVisibility(View.VISIBLE);
                    holder.rightCheckbox.setVisibility(View.VISIBLE);
                }
            } else {
                holder.leftCheckbox.setVisibility(View.VISIBLE);
                holder.rightCheckbox.setVisibility(View.VISIBLE);
            }
        } else {
            holder.leftCheckbox.setVisibility(View.GONE);
            holder.rightCheckbox.setVisibility(View.GONE);
        }

        // Selection is reapplied on every bind because a recycled holder may still show the
        // previous row's state.
        if(item.isSelect()){
            holder.leftCheckbox.setSelected(true);
            holder.rightCheckbox.setSelected(true);
        }else{
            holder.leftCheckbox.setSelected(false);
            holder.rightCheckbox.setSelected(false);
        }

        // A pendant appears only in one-to-one chats (no group ID) with a non-empty cached URL for
        // the sender. In that case both avatars are 56dp. For example, sender "u1" with a cached
        // URL gets a 56dp pendant avatar, while the same sender in a group chat gets a plain 40dp
        // avatar.
        if (timMessage.getGroupID() == null
                && ValidationUtils.isStringNotEmpty(pendantUrls.get(timMessage.getSender()))) {
            if (timMessage.isSelf()) {
                holder.rightAvatar.setHeadIcon(
                        0, currentUser.getIconUrl(),
                        pendantUrls.get(timMessage.getSender()));
            } else {
                holder.leftAvatar.setHeadIcon(
                        0, timMessage.getFaceUrl(),
                        pendantUrls.get(timMessage.getSender()));
            }
            // Both avatars are resized, even though only one side is shown for this message, so
            // their sizes stay matched.
            setSquareSize(holder.rightAvatar, 56);
            setSquareSize(holder.leftAvatar, 56);
        } else {
            setSquareSize(holder.rightAvatar, 40);
            setSquareSize(holder.leftAvatar, 40);
            if (timMessage.isSelf()) {
                holder.rightAvatar.setHeadIcon(
                        0, currentUser.getIconUrl(), null);
            } else {
                holder.leftAvatar.setHeadIcon(
                        0, timMessage.getFaceUrl(), null);
            }
        }
        // Both avatars are refreshed so that new icon and pendant values are drawn.
        holder.rightAvatar.refresh();
        holder.leftAvatar.refresh();

        if (timMessage.getGroupID() != null) {
            if (classMode) {
                // In class mode, the sender's class_role picks the badge. Codes 17, 18, and 19 or
                // 30 select the teacher, student and parent icons, and any other code hides it.
                // For example, a sender "42" with user_id 42 and class_role 30 shows the parent
                // icon.
                if (ValidationUtils.isCollectionNotEmpty(classRoles)) {
                    //先默认都隐藏
                    holder.roleIcon.setVisibility(View.GONE);
                    // The labelled break ends the whole loop at the first matching user. A plain
                    // break would only leave the switch.
                    loop:
                    for (ChatdetailBean.AllClassRole userObj : classRoles) {
                        if (TextUtils.equals(String.valueOf(userObj.getUser_id()), timMessage.getSender())) {
                            switch (userObj.getClass_role()) {
                                case 17:
                                    holder.roleIcon.setVisibility(View.VISIBLE);
                                    holder.roleIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_im_role_teacher));
                                    break loop;
                                case 30:
                                case 19:
                                    holder.roleIcon.setVisibility(View.VISIBLE);
                                    holder.roleIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_im_role_parent));
                                    break loop;
                                case 18:
                                    holder.roleIcon.setVisibility(View.VISIBLE);
                                    holder.roleIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_im_role_student));
                                    break loop;
                                default:
                                    holder.roleIcon.setVisibility(View.GONE);
                                    break loop;
                            }
                        }
                    }
                } else {
                    holder.roleIcon.setVisibility(View.GONE);
                }
            } else {
                // Outside class mode, the sender's group member info is fetched from the IM SDK,
                // and the label is set when the result arrives.
                List<String> uids = new ArrayList<>();
                uids.add(timMessage.getSender());

                V2TIMManager.getGroupManager().getGroupMembersInfo(timMessage.getGroupID(), uids, new V2TIMValueCallback<List<V2TIMGroupMemberFullInfo>>() {

                    @Override
                    public void onSuccess(List<V2TIMGroupMemberFullInfo> v2TIMGroupMemberInfos) {
                        // The holder may have been rebound to another message before this callback
                        // runs. The result is dropped unless the holder still has a valid position
                        // and that position still holds this same SDK message object.
                        int pos = holder.getAdapterPosition();
                        if (pos == RecyclerView.NO_POSITION || pos >= messages.size()
                                || messages.get(pos).getMessage() != timMessage) return;
                        if (ValidationUtils.isCollectionNotEmpty(v2TIMGroupMemberInfos)) {
                            int role = v2TIMGroupMemberInfos.get(0).getRole();
                            // 400 and 300 are the IM SDK's group owner and admin roles, shown as
                            // 群主 and 副群主. Every other role hides the label.
                            if (role == 400) {
                                holder.groupRoleLabel.setVisibility(View.VISIBLE);
                                holder.groupRoleLabel.setText("群主");
                            } else if (role == 300) {
                                holder.groupRoleLabel.setVisibility(View.VISIBLE);
                                holder.groupRoleLabel.setText("副群主");
                            } else {
                                holder.groupRoleLabel.setVisibility(View.GONE);
                            }
                        }
                    }

                    // Errors are ignored, so the label stays hidden as reset at the start of the
                    // bind.
                    @Override
                    public void onError(int code, String desc) {

                    }
                });
            }
        }

        // A deselect clears the flag and reports through onMessageAdded, and a select reports
        // through onMessageUpdated. Before selecting, the handler counts every selected message in
        // the list. If 50 are already selected, it shows a toast and refuses, so the 51st
        // selection fails.
        holder.leftCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.isSelect()) {
                    holder.leftCheckbox.setSelected(false);
                    item.setSelect(false);
                    modelCallback.onMessageAdded(item);
                } else {
                    int total = 0;
                    for (Message mM : messages) {
                        if (mM.isSelect()) {
                            total++;
                        }
                    }
                    if (total >= 50) {
                        ToastUtils2.show("已达到消息数量上限");
                        return;
                    }
                    holder.leftCheckbox.setSelected(true);
                    item.setSelect(true);
                    modelCallback.onMessageUpdated(item);
                }

            }
        });

        // This mirrors the left checkbox. Both checkboxes reflect the same item.isSelect flag and
        // share the 50-message limit.
        holder.rightCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.isSelect()) {
                    holder.rightCheckbox.setSelected(false);
                    item.setSelect(false);
                    modelCallback.onMessageAdded(item);
                } else {
                    //校验消息数量上限
                    int total = 0;
                    for (Message mM : messages) {
                        if (mM.isSelect()) {
                            total++;
                        }
                    }
                    if (total >= 50) {
                        ToastUtils2.show("已达到消息数量上限");
                        return;
                    }
                    holder.rightCheckbox.setSelected(true);
                    item.setSelect(true);
                    modelCallback.onMessageUpdated(item);
                }

            }
        });

        // In group chats, the tapped id is the sender with the "tapi_" prefix removed, so
        // "tapi_123" becomes "123". It is stored in the shared currentUserId. In one-to-one chats,
        // the constructor's currentUserId is used unchanged.
        holder.leftAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(timMessage.getGroupID() != null) {
                    currentUserId = timMessage.getSender();
                    if(ValidationUtils.isStringNotEmpty(currentUserId)) {
                        currentUserId = currentUserId.replace("tapi_", "");
                    }
                }

                // Custom click mode takes priority over navigation. If no callback is set, a tap
                // does nothing.
                if(useCustomClick){
                    if(userClickCallback != null) {
                        userClickCallback.invoke(currentUserId);
                    }
                } else {
                    // Opening UserDetailActivity needs the id to parse as an integer, or
                    // Integer.parseInt throws. Group chats outside class mode open
                    // ChatUserDetailDialog with the raw id and the chat title instead.
                    if (classMode) {
                        UserDetailActivity.Companion.start(context, Integer.parseInt(currentUserId));
                    } else {
                        if(timMessage.getGroupID() != null) {
                            ChatUserDetailDialog.show(context, currentUserId,chatTitle);
                        }else{
                            UserDetailActivity.Companion.start(context, Integer.parseInt(currentUserId));
                        }
                    }
                }
            }
        });

        // The message subclass draws its own content here, after avatars and badges and before the
        // voice views below are reset.
        item.showMessage(holder, context);

        // A holder reused from a voice row would still show duration labels and the voice icon, so
        // non-voice messages hide them.
        if (!(item instanceof VoiceMessage)) {
            holder.voiceLabelLeft.setVisibility(View.GONE);
            holder.voiceLabelRight.setVisibility(View.GONE);
            holder.voiceIcon.setVisibility(View.GONE);
        }

        // Tapping the resend icon is reported as a message click, and the listener decides what to
        // do.
        holder.resendIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messageActionListener != null) {
                    messageActionListener.onMessageClick(item);
                }
            }
        });

        // Long clicks return true even when no listener is set, so the press is always consumed.
        holder.leftBubble.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (messageActionListener != null) {
                    messageActionListener.onMessageLongClick(holder.leftBubble, item);
                }
                return true;
            }
        });
        holder.rightBubble.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (messageActionListener != null) {
                    messageActionListener.onMessageLongClick(holder.rightBubble, item);
                }
                return true;
            }
        });

        // Long presses act only in group chats. The sender id, stripped of "tapi_", is written to
        // currentUserId and passed to the listener along with the SDK message.
        holder.leftAvatar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (timMessage != null && timMessage.getGroupID() != null) {
                    if(ValidationUtils.isStringNotEmpty(currentUserId)) {
                        currentUserId = currentUserId.replace("tapi_", "");
                    }
                    if (timMessage.getGroupID() != null) {
                        currentUserId = timMessage.getSender();
                        if(ValidationUtils.isStringNotEmpty(currentUserId)) {
                            currentUserId = currentUserId.replace("tapi_", "");
                        }
                        if (avatarLongClickListener != null) {
                            avatarLongClickListener.onAvatarLongClick(holder.leftAvatar, timMessage, currentUserId);
                        }
                    }
                }
                return true;
            }
        });

        // The right avatar is the user's own. The custom callback receives the user id as a
        // string, and group chats outside class mode open the dialog with the message's sender id.
        holder.rightAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (useCustomClick) {
                    if (userClickCallback != null) {
                        userClickCallback.invoke(currentUser.getUserId() + "");
                    }
                } else {
                    if (classMode) {
                        UserDetailActivity.Companion.start(context, currentUser.getUserId());
                    } else {
                        if (timMessage != null && timMessage.getGroupID() != null) {
                            ChatUserDetailDialog.show(context, timMessage.getSender(),chatTitle);
                        } else {
                            UserDetailActivity.Companion.start(context, currentUser.getUserId());
                        }
                    }
                }
            }
        });
    }

    /**
     * Looks up every row view once, at creation. Any id missing from the inflated layout leaves
     * its field null.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout leftContainer, rightContainer, bottomContainer;
        public RelativeLayout leftBubble, rightBubble, bottomBubble;
        public ProgressBar sendProgress;
        public ImageView resendIcon;
        public TextView timeLabel, nameLabel;
        public TextView groupRoleLabel;//群组身份
        public RelativeLayout messageContainer;
        public HeadIconWithPendantView leftAvatar, rightAvatar;
        public TextView voiceLabelLeft, voiceLabelRight;
        public ImageView voiceIcon;
        public RelativeLayout selectorContainer;
        public ImageView roleIcon;
        public ImageView leftCheckbox;
        public ImageView rightCheckbox;
        /**
         * Set on every bind and overwritten when the holder is reused.
         */
        public Message message; // the message the row is bound to

        public ViewHolder(View itemView) {
            super(itemView);
            leftContainer = itemView.findViewById(R.id.left_container);
            rightContainer = itemView.findViewById(R.id.right_container);
            leftBubble = itemView.findViewById(R.id.left_bubble);
            rightBubble = itemView.findViewById(R.id.right_bubble);
            bottomContainer = itemView.findViewById(R.id.bottom_container);
            bottomBubble = itemView.findViewById(R.id.bottom_bubble);
            sendProgress = itemView.findViewById(R.id.send_progress);
            resendIcon = itemView.findViewById(R.id.resend_icon);
            groupRoleLabel = itemView.findViewById(R.id.groupRoleLabel);
            timeLabel = itemView.findViewById(R.id.time_label);
            nameLabel = itemView.findViewById(R.id.sender_name);
            messageContainer = itemView.findViewById(R.id.messageContainer);
            leftAvatar = itemView.findViewById(R.id.left_avatar);
            rightAvatar = itemView.findViewById(R.id.right_avatar);
            voiceLabelLeft = itemView.findViewById(R.id.voice_duration_left);
            voiceLabelRight = itemView.findViewById(R.id.voice_duration_right);
            voiceIcon = itemView.findViewById(R.id.voice_icon_bottom);
            selectorContainer = itemView.findViewById(R.id.selector_container);
            roleIcon = itemView.findViewById(R.id.roleIcon);
            leftCheckbox = itemView.findViewById(R.id.left_checkbox);
            rightCheckbox = itemView.findViewById(R.id.right_checkbox);
        }

    }
}
