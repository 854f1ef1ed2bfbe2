/*
 * Runs one chat screen (a private chat, a group chat or a post room), joining a message
 * RecyclerView, a ChatInput bar and several banner views to the IM SDK through a ChatPresenter.
 * Each constructor records the target and the kind of chat, then calls initView, which inflates
 * the layout, wires the click handlers, registers with EventBus and asynchronously fetches the
 * V2TIM conversation. Only when that conversation arrives are chatPresenter created and
 * setupMessageList run; setupMessageList attaches the adapter, paging and the long-press menu,
 * then starts the presenter. The presenter reports back through the ChatMessageCallback overrides,
 * which convert V2TIMMessage objects with MessageFactory into the shared messages list that
 * ChatAdapter was built on. Outgoing sends pass through sendMessage2, activity results return
 * through onActivityResultHandled by request code, and unregisterEvents undoes the EventBus
 * registration and stops the presenter.
 */
package cn.galvivo.modules.im.ui.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.ChatMessageCallback;
import app.chat.FollowAlertCallback;

import app.im.chat.ChatNoticeChecker;
import app.im.chat.MediaPlayerUtil;
import app.im.chat.MessageFactory;
import app.im.chat.MessageTextBuilder;
import app.im.chat.ModeState;
import app.im.chat.VoiceRecorder;
import cn.galvivo.im.view.VoiceSendingView;

import app.util2.ImageLoader;
import app.util2.StringUtil2;

import analytics2.StatUtil;

import chat.ChatPresenter;

import api.ApiClient;

import callback.GroupInfoCallback;
import callback.MessageListener;
import callback.UserInfoCallback;
import callback.VoidCallback;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.DialogListItem;
import cn.galvivo.bean.eventbus.ChatGroupRedpackEvent;
import cn.galvivo.bean.eventbus.ChatMessageModifyEvent;
import cn.galvivo.bean.eventbus.ChatMyVideoEvent;
import cn.galvivo.bean.eventbus.ChatPhotoEvent;
import cn.galvivo.bean.eventbus.ChatShootEvent;
import cn.galvivo.bean.eventbus.ClassMemberSilenceEvent;
import cn.galvivo.bean.eventbus.EventMessage;
import cn.galvivo.bean.eventbus.RedpointEvent;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.evvivo.ui.RoundRectImageView;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.group.activity.GroupMemberListActivity;
import cn.galvivo.modules.im.listener.UpLoadMoreListener;
import cn.galvivo.modules.im.model.bean.AtUserBean;
import cn.galvivo.modules.im.model.bean.ChatdetailBean;
import cn.galvivo.modules.im.model.bean.FaceMessage;
import cn.galvivo.modules.im.model.bean.FollowEvent;
import cn.galvivo.modules.im.model.bean.NoteBean;
import cn.galvivo.modules.im.model.bean.NoteMsgBean;
import cn.galvivo.modules.im.model.bean.PassWordInputEvent;
import cn.galvivo.modules.im.model.bean.RedBagPushListener;
import cn.galvivo.modules.im.model.bean.RedPointBean;
import cn.galvivo.modules.im.model.bean.RefreshPassWordBagEvent;
import cn.galvivo.modules.im.model.bean.RefreshRedBagEvent;
import cn.galvivo.modules.im.model.bean.SendSilenceEvent;
import cn.galvivo.modules.im.model.bean.SilenceSendBean;
import cn.galvivo.modules.im.model.msessage.CustomMessage;
import cn.galvivo.modules.im.model.msessage.Message;
import cn.galvivo.modules.im.model.msessage.MessageCovert;
import cn.galvivo.modules.im.model.msessage.TextMessage;
import cn.galvivo.modules.im.model.msessage.VideoMessage;
import cn.galvivo.modules.im.model.msessage.VoiceMessage;
import cn.galvivo.modules.im.ui.activity.ChatManager;
import cn.galvivo.im.activity.ImagePreviewActivity;
import cn.galvivo.modules.im.ui.activity.NotaSaveActivity;
import cn.galvivo.modules.im.ui.activity.SendRedBagActivity;
import cn.galvivo.im.activity.VideoMessageSelectActivity;
import cn.galvivo.modules.im.ui.adapter.ChatAdapter;
import cn.galvivo.modules.im.util.FileUtil;
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache;
import cn.galvivo.modules.live_trtc.ui.activity.LiveTrtcActivity;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.main.ui.activity.BindPhoneActivity;
import cn.galvivo.modules.main.ui.dialog.GroupGiftDialog;
import cn.galvivo.modules.main.ui.dialog.VideoSendGiftDialog;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.network.stat.KeyValueEvent;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ui.activity.ContactActivity;
import cn.galvivo.ui.activity.slide.ChatAlbumListActivity;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.BlankView;
import cn.galvivo.ui.view.ReportDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.ActivityUtils;
import cn.galvivo.utilcode.util.DensityUtils;
import cn.galvivo.utilcode.util.FileProviderUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMFriendCheckResult;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMFriendInfoResult;
import com.tencent.imsdk.v2.V2TIMGroupAtInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import json.JsonUtil;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import kotlin.Unit;

/**
 * Serves as the ChatMessageCallback passed both to ChatPresenter, which is built with this view,
 * and to ChatInput through setChatView, so loading, sending and recording events all come back
 * into this class. Several overrides do work unrelated to their names; each body is described
 * where it appears.
 */
public class ChatDetailView extends RelativeLayout implements ChatMessageCallback {

    /**
     * Receives the peer's typing state in private chats: true when a typing-started status message
     * is seen, false when a typing-ended one is seen.
     */
    public interface TypingListener {
        void onTypingChanged(boolean isTyping);
    }

    /**
     * Told, once a post room's conversation has loaded, whether that conversation has no last
     * message (true means no last message).
     */
    public interface ShowListener {
        void onShowChanged(boolean show);
    }

    private View rootView;
    private BlankView blankView;  // 空白页面
    private RecyclerView messageList;
    private ChatAdapter chatAdapter;

    private ChatInput chatInput;
    private HorizontalScrollView replyScrollView;
    private VoiceSendingView voiceSendingView;
    private TextView multiSelectView;
    private TextView honorTextView; // 冠名展示文字
    private TextView honorButtonView; // 冠名展示按钮
    private TextView unreadHintView; //未读消息提示（已@你的消息）
    private ImageView commercialImageView; // 运营活动入口
    private ConstraintLayout liveEntryLayout; //直播入口
    private TextView liveTitleView; //直播标题
    private TextView liveNameView;
    private RoundRectImageView liveAvatarView;
    private ConstraintLayout honorLayout; // 冠名展示
    public LinearLayout passwordLayout; // 口令红包口令入口
    public TextView passwordText;
    private Activity activity;
    private ChatPresenter chatPresenter;
    private Handler handler;
    private V2TIMConversation conversation;//当前会话
    /**
     * Stays true until the first onMessagesLoaded batch. That first batch positions the list (at
     * the target seq or at the bottom), and every later batch follows the own-recent-message
     * scroll rule instead.
     */
    private boolean firstLoad = true;

    private boolean silenced = false; // 是否被禁言
    private boolean messageSelectable = false;// 是否是可选模式
    /**
     * Filled from the ChatNoticeChecker callback in markConversationRead. While it is true,
     * dismissFollowBanner posts a FollowEvent and hides the honor banner.
     */
    private boolean followPending = false;

    private String targetId;
    private long targetSeq;  // 跳转到指定消息
    private boolean isGroupChat; //true:群聊
    private String currentGroupId = ""; //当前id
    private String groupName = ""; //当前名称
    /**
     * Started by onLoadFinished and stopped by onSetEnabled. Its file path and duration become the
     * VoiceMessage that gets sent.
     */
    private VoiceRecorder voiceRecorder = new VoiceRecorder();
    private View.OnClickListener receiveUserClickListener;
    private UserInfoCallback chatViewListener;
    /**
     * The list ChatAdapter was constructed with, so each insert, removal or replacement here needs
     * a matching adapter notify. History batches are inserted at the front, so index 0 holds the
     * oldest message shown.
     */
    private List<Message> messages = new ArrayList<>();
    /**
     * Mentions picked for the current draft, either from the member picker result (request 4021)
     * or from an avatar long-press. onReset keeps only the names still present in the text and
     * clears the list after a send from the mention path.
     */
    private List<AtUserBean> atUsers = new ArrayList<>();
    /**
     * Messages chosen in multi-select mode. They are added by the select action and the adapter's
     * MessageListener, and sorted by timestamp before being saved as a note.
     */
    private List<Message> selectedMessages = new ArrayList<>();
    private VideoSendGiftDialog sendGiftDialog;
    private GroupGiftDialog groupGiftDialog;
    private Slide userSlide;
    /**
     * Index found by scrollToTargetSeq. A value of 0 also makes the first onMessagesLoaded scroll
     * to the bottom, so a target at index 0 is treated the same as no target.
     */
    private int targetIndex = 0;
    /**
     * Set by onClear before the camera launches with request 100. The path is what
     * onActivityResultHandled opens in the preview.
     */
    private Uri cameraImageUri;
    private String cameraImagePath;
    /**
     * The private-chat constructor leaves this at its initial value, and the branches marked as
     * private chats test for that value. The group constructors copy their type argument here, and
     * the group paths compare it with "Group".
     */
    private String chatType = "";
    /**
     * Group id suffix for post rooms; the group constructor leaves it blank. A non-blank value
     * sends loadPostRoom, markConversationRead and the face-panel check in initView down their
     * post-room paths.
     */
    private String postGroupId;
    private boolean classGroup = false;
    /**
     * The part of the group id after its last underscore. It seeds currentGroupId and groupName,
     * and is reported by markRedPointRead and by the commercial-entry click.
     */
    private String encodedId;
    private TypingListener typingListener;
    private boolean hasReceivedMessage = false;
    /**
     * Seq of the mention that the unread hint jumps to; -1 means none. Once it is above 0, top and
     * bottom scrolling page through ChatManager instead of the presenter.
     */
    private long firstUnreadSeq = -1;
    /**
     * Raised by setPendingNewMessage and cleared by pauseChat. showNewMessageHint shows its hint
     * only while this is true.
     */
    private boolean pendingNewMessage = false;
    private boolean groupManager = false;
    private boolean groupManagerAdvice = false;
    private int memberCount;
    private int pendingScrollType = -1; // 0: @未读, 1: 数量阈值未读
    private boolean userScrolling = false; // 记录用户是否正在手动滚动
    private List<AtUserBean> pendingAtUsers = new ArrayList<>();
    private GroupInfoCallback groupInfoListener;

    //直播间
    private boolean groupLive = false;
    private String roomId;//直播间ID
    private ChatdetailBean.TopNotice topNotice; //存储冠名入口信息
    /**
     * Route map for the commercial image. The click jumps only when it is non-null, but the click
     * is logged either way.
     */
    private Map<?, ?> commercialRoute;

    //多选模式
    private VoidCallback selectListener;

    /**
     * Seq numbers, as strings, of custom group messages to keep out of history. Null until
     * setRecallMsgList receives a bean.
     */
    private List<String> recallMsgIds = null;

    /**
     * Every V2TIMMessage object already taken by onMessagesLoaded. A message object that is
     * already in this list is skipped, so one delivered in two batches is converted only once.
     */
    private List<V2TIMMessage> receivedMessages = new ArrayList<>();
    /**
     * Filled by onMessagesReceived. The final element of each batch ends up at index 0 and becomes
     * lastMessage, the anchor that onTopReached passes to loadHistory.
     */
    private List<V2TIMMessage> offlineMessages = new ArrayList<>();

    /**
     * forwardMessage is the copy made by the long-press forward action. It is held here until the
     * contact picker returns with request 4015.
     */
    private V2TIMMessage lastMessage, forwardMessage;

    private String sendToUserId = "";
    private String sendToUserName = ""; //接收用户的名字
    private String sendToUserIcon = "";//接收用户的头像

    /**
     * Static, so one map serves every chat view in the process. It maps the full identify string
     * to its checkFriend result type, so later openings of the same chat skip the SDK check.
     * Nothing in this class removes entries.
     */
    private static Map<String, Integer> friendRelationCache = new HashMap<>();

    private ChatdetailBean.OtherInfoBean otherInfo;

    private ShowListener showListener;

    /**
     * Private-chat constructor. The peer id after its last underscore fills both sendToUserId and
     * sendToUserName, so the gift code has a value before any profile arrives. initView runs
     * before the profile lookup, and the lookup starts only when the identify is non-empty.
     */
    public ChatDetailView(Activity activity, String friendIdentify, UserInfoCallback listener) {
        super(activity);
        this.activity = activity;
        this.targetId = friendIdentify;
        this.chatViewListener = listener;
        this.chatRoomType = "";
        this.sendToUserId = this.sendToUserName = StringUtil2.INSTANCE.afterLastUnderscore(friendIdentify);
        initView(activity, false);
        if (ValidationUtils.isStringNotEmpty(friendIdentify)){
            checkFriendAndOpen(activity, friendIdentify);
        }
    }

    /**
     * Post-room constructor. isGroupChat stays false, so the group branch in initView does not
     * run; loadPostRoom later builds the adapter and the presenter. chatRoomType "Post" makes
     * markRedPointRead report postGroupId.
     */
    public ChatDetailView(Activity activity, String groupId, String type, GroupInfoCallback listener) {
        super(activity);
        this.activity = activity;
        this.targetId = groupId;
        this.chatType = type;
        this.isGroupChat = false;
        this.classGroup = false;

        this.chatRoomType = "Post";
        this.postGroupId = StringUtil2.INSTANCE.afterLastUnderscore(groupId);

        this.encodedId = StringUtil2.INSTANCE.afterLastUnderscore(groupId);
        this.currentGroupId = encodedId;
        this.groupName = encodedId;
        this.groupInfoListener = listener;

        initView(activity, true);
        if (ValidationUtils.isStringNotEmpty(groupId)){
            queryGroupInfo(activity, groupId);
        }


    }


    /**
     * Set by every constructor and read only in markRedPointRead, where it chooses which listener
     * to notify and which id to report.
     */
    private String chatRoomType;

    //群聊
    public ChatDetailView(Activity activity, String groupId, String type, boolean classGroup, long targetSeq, GroupInfoCallback listener) {
        super(activity);
        this.activity = activity;
        this.targetId = groupId;
        this.chatType = type;
        // isGroupChat being true is what allows initView's group branch to build the
        // selection-aware adapter and fetch the "group_" conversation, and what enables the avatar
        // long-press mention in setupMessageList.
        this.isGroupChat = true;
        this.classGroup = classGroup;
        // A non-zero value makes the first onMessagesLoaded call scrollToTargetSeq.
        this.targetSeq = targetSeq;

        this.chatRoomType = classGroup ? "Class" : "Group";
        this.postGroupId = "";
        this.encodedId = StringUtil2.INSTANCE.afterLastUnderscore(groupId);
        this.currentGroupId = encodedId;
        this.groupName = encodedId;
        this.groupInfoListener = listener;

        initView(activity, true);
        if (ValidationUtils.isStringNotEmpty(groupId)){
            queryGroupInfo(activity, groupId);
        }

    }

    /**
     * Scrolls only as far as needed to bring the item's bottom edge to the list's bottom. Example:
     * an item bottom at 1300 px in a 1200 px list gives dy 100, so the list scrolls 100 px; a dy
     * of 0 or less leaves it still. An item not laid out yet gives null and is skipped, which is
     * why callers post this call.
     */
    private void scrollItemToBottom(int position) {
        // Casts to the MyLinearLayoutManager that initView installs.
        MyLinearLayoutManager layoutManager = (MyLinearLayoutManager) messageList.getLayoutManager();
        View lastVisibleView = layoutManager.findViewByPosition(position);

        if (lastVisibleView == null) {
            return;
        }

        int view_h = lastVisibleView.getBottom();
        int h = messageList.getHeight();
        int dy = view_h - h;
        if (dy > 0) {
            messageList.scrollBy(0, dy);
        }
    }


    //判决是否一分钟内相同消息
    public boolean isDuplicateMessage(Message message) {
        // Treats the message as a duplicate when one with the same msgID is already in the list
        // and the new timestamp is less than 60 seconds later. Example: stamps 1000 and 1030 give
        // 30, so it is a duplicate; a negative difference also counts as one.
        for (int i = 0; i < messages.size(); i++) {
            Message itemMessage = messages.get(i);
            if (TextUtils.equals(itemMessage.getMessage().getMsgID(), message.getMessage().getMsgID())) {
                long time = message.getMessage().getTimestamp() - itemMessage.getMessage().getTimestamp();
                if (time < 60) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Click handler that showHideGiftButton installs. It opens the private gift dialog and then
     * reports the click to the Sensors Data tracker.
     */
    @SensorsDataInstrumented
    private void onGiftClick(View view){
        showGiftDialog();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Click handler that setGiftButtonVisible installs. It opens the group gift dialog and then
     * reports the click.
     */
    @SensorsDataInstrumented
    private void onGroupGiftClick(View view){
        showGroupGiftDialog();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * 清除历史消息
     */
    public void clearHistory() {
        // Acts only when messages are shown. The SDK clears the server history for the peer or the
        // group, and the local list is emptied only on success. The progress dialog is dismissed
        // in both callbacks, and chat types other than these two do nothing.
        if (chatType.equals("")) {//私信清除历史
            if (ValidationUtils.isCollectionNotEmpty(messages)) {
                Dialog progressDialog = AppUtil.showProgressDialog(activity, "");
                V2TIMManager.getMessageManager().clearC2CHistoryMessage(targetId, new V2TIMCallback() {
                    @Override
                    public void onSuccess() {
                        ToastUtils2.show(activity, "");
                        clearMessages();
                        AppUtil.safeDismiss(progressDialog);
                    }

                    @Override
                    public void onError(int code, String desc) {
                        ToastUtils2.show(activity, "");
                        AppUtil.safeDismiss(progressDialog);
                    }
                });
            }

        } else if (chatType.equals("Group")) { //群聊清除历史

            if (ValidationUtils.isCollectionNotEmpty(messages)){
                Dialog progressDialog = AppUtil.showProgressDialog(activity, "");
                V2TIMManager.getMessageManager().clearGroupHistoryMessage(targetId, new V2TIMCallback() {
                    @Override
                    public void onSuccess() {
                        ToastUtils2.show(activity, "");
                        clearMessages();
                        AppUtil.safeDismiss(progressDialog);
                    }

                    @Override
                    public void onError(int i, String s) {
                        ToastUtils2.show(activity, "");
                        AppUtil.safeDismiss(progressDialog);
                    }
                });
            }
        }
    }

    /**
     * Empties the shared list and redraws the whole adapter. Used after a history clear succeeds.
     */
    public void clearMessages(){
        messages.clear();
        chatAdapter.notifyDataSetChanged();
    }
    /**
     *  设置 接收用户相关信息
     * @param userId
     * @param userName
     * @param userIcon
     */
    public void setGiftReceiveUserInfo(String userId, String userName, String userIcon) {
        // The receiver fields are always stored. The open dialog is updated only while
        // sendGiftDialog is showing, so a later showGiftDialog relies on the listener instead.
        LogUtil.debug("ChatDetailView---", "setGiftReceiveUserInfo");
        this.sendToUserId = userId;
        this.sendToUserName = userName;
        this.sendToUserIcon = userIcon;
        if(sendGiftDialog == null || !sendGiftDialog.isShowing()){
            return;
        }
        // The Slide is built on the first call only, so later calls keep the first name and icon
        // while still updating the dialog's source id.
        if(userSlide == null){
            userSlide = new Slide();
            if(userName != null)
                userSlide.setUserName(userName);
            else
                userSlide.setUserName("");
            if(userIcon != null)
                userSlide.setUserIcon(userIcon);
            else
                userSlide.setUserIcon("");
        }
        sendGiftDialog.setReceiverSlide(userSlide);
        sendGiftDialog.setSourceId(sendToUserId);
    }



    /**
     * A null bean leaves the previous list in place. The list itself may be null, which
     * onMessagesLoaded checks before using it.
     */
    public void setRecallMsgList(ChatdetailBean chatdetailBean){
        if (null != chatdetailBean){
            this.recallMsgIds = chatdetailBean.getRecall_msg_list();
        }
    }


    /**
     * Builds a one-button dialog from numeric style, layout and string resources; the confirm
     * button only dismisses it. sendImageFromIntent shows it when a picked image is over the size
     * limit.
     */
    public void showFileTooLargeDialog() {
        Dialog fileTooLargeDialog = new Dialog(activity, 2131951912);
        fileTooLargeDialog.setContentView(2131558984);
        TextView tv_title  = fileTooLargeDialog.findViewById(R.id.title);
        tv_title.setText(MyApplication.getToString(2131887049));
        TextView tv_content  = fileTooLargeDialog.findViewById(R.id.content);
        tv_content.setText(MyApplication.getToString(2131886444));
        TextView tv_confirm = fileTooLargeDialog.findViewById(R.id.confirm_btn);
        tv_confirm.setText(MyApplication.getToString(2131887103));
        tv_confirm.setOnClickListener(new OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                fileTooLargeDialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        AppUtil.safeShow(fileTooLargeDialog);
    }


    /**
     * Reuses a single dialog instance. Each call re-applies the receiver-selector settings and the
     * listener given to setSelectReceiveUser, and shows the dialog only while the activity is
     * alive.
     */
    public void showGiftDialog() {
        if (sendGiftDialog == null)
            sendGiftDialog = new VideoSendGiftDialog(activity);
        sendGiftDialog.setShowReceiverSelector(true);
        sendGiftDialog.setUseSourceSend(true);
        sendGiftDialog.setSelectReceiverListener(receiveUserClickListener);
        if (ActivityUtils.isActivityAlive(activity))
            sendGiftDialog.show();
    }

    /**
     * Does nothing while the dialog is showing. Otherwise it creates the dialog or points the
     * existing one at the current group id, which applyGroupInfo or setGroupManagerInfo may have
     * changed.
     */
    public void showGroupGiftDialog() {
        if (groupGiftDialog != null && groupGiftDialog.isShowing()) {
            return;
        }
        if(groupGiftDialog == null){
            groupGiftDialog = new GroupGiftDialog(activity, currentGroupId);
        } else {
            groupGiftDialog.groupId = currentGroupId;
        }
        if (ActivityUtils.isActivityAlive(activity)) {
            groupGiftDialog.show();
        }
    }

    // 等布局完成后把该位置条目的底部滚入可见区域
    private void scrollToPositionDelayed(final int position) {
        messageList.post(() -> scrollItemToBottom(position));
    }

    /**
     * Searches from the newest message to the oldest for the one whose seq equals targetSeq and
     * jumps to it. Only a targetIndex above 0 scrolls, and when nothing matches targetIndex keeps
     * its earlier value.
     */
    public void scrollToTargetSeq() {
        for (int i = messages.size() - 1; i >= 0; i--) {
            V2TIMMessage message = messages.get(i).getMessage();
            if (message != null && message.getSeq() == targetSeq) {
                targetIndex = i;
                break;
            }
        }
        if ( targetIndex>0 && messageList!=null && chatAdapter!=null) {
            messageList.scrollToPosition(targetIndex);

        }
    }

    /**
     * 发送图片消息
     *
     * @param data
     */
    public void sendImageFromIntent(Intent data) {
        data.getBooleanExtra("", false);
        // Needs a non-null "path" extra, because the File constructor rejects null.
        String imagePath = data.getStringExtra("path");
        File file = new File(imagePath);
        if (file.exists()) {
            // The limit is 10 × 1024 × 1024 = 10,485,760 bytes, and a file of exactly that size is
            // still sent. A missing file shows a toast instead.
            if (file.length() <= 10 * 1024 * 1024) {
                sendMessage2(V2TIMManager.getMessageManager().createImageMessage(imagePath));
            } else {
                showFileTooLargeDialog();
            }
        } else {
            ToastUtils2.show(activity, MyApplication.getToString(2131886443));
        }
    }

    /**
     * Launches the video picker with request 4003. Its result returns either as RESULT_OK,
     * carrying custom-message JSON, or as result code 300, carrying a MediaInfo;
     * onActivityResultHandled handles both.
     */
    public void openVideoSelect(int classRole, int id, int newPage) {
        Intent intent = new Intent(activity, VideoMessageSelectActivity.class);
        intent.putExtra("groupId", id + "");
        intent.putExtra("class_role", classRole);
        intent.putExtra("new_page", newPage);
        activity.startActivityForResult(intent, 4003);
    }

    /**
     * Shows or hides the group gift button. Only showing binds the click to the group gift dialog,
     * so hiding keeps whatever handler was set before.
     */
    public void setGiftButtonVisible(boolean visible) {
        Log.d("ChatDetailView---", "isShowGroupIvBtGift() called with: show = [" + visible + "]");
        if (chatInput != null) {
            chatInput.showGroupGiftButton(visible);
            if (visible) {
                chatInput.setIvBtGiftClick(this::onGroupGiftClick);
            }
        }
    }

    /**
     * Same as the method above, but the button opens the private gift dialog. Whichever of the two
     * last ran with true owns the button's click.
     */
    public void showHideGiftButton(boolean isClassAdminAndStudent) {
        LogUtil.debug("ChatDetailView---", "showHideIvBtGift,show=" + isClassAdminAndStudent);
        if (chatInput != null) {
            chatInput.showGiftButton(isClassAdminAndStudent);
            if (isClassAdminAndStudent) {
                chatInput.setIvBtGiftClick(this::onGiftClick);
            }
        }
    }

    public void setInitListener(TypingListener listener) {
        this.typingListener = listener;
    }

    /**
     * 处理onActivityResult
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResultHandled(int requestCode, int resultCode, Intent data) {
        // Dispatches on request code: 100 camera (onClear), 4021 member picker (onComplete), 200
        // album (onUnread), 400 image preview (openImagePreview), 4003 video picker, 4004 photo
        // JSON, 4027 note save, and 4015 contact picker for forwarding.
        if (requestCode == 100) {
            // Needs the URI set by onClear. The photo is sent only after it passes through the
            // preview (request 400).
            if (resultCode == Activity.RESULT_OK && cameraImageUri != null) {
                //拍照得到的图片
                openImagePreview(cameraImagePath);
            }
        } else if (requestCode == 4021) {
            if (resultCode == Activity.RESULT_OK) {//result ok
                // The picked name goes into the input, and the member is recorded so that onReset
                // can add them to the mentions.
                chatInput.setNameText(data.getStringExtra("name"));
                //保存@消息到数组
                String name = data.getStringExtra("name");
                String userId = data.getStringExtra("userid");
                // An at_all value of 1 is turned into the SDK's mention-all marker in onReset.
                int type = data.getIntExtra("at_all", 0);
                AtUserBean atUserBean = new AtUserBean(name, userId, type);
                atUsers.add(atUserBean);
            }
        } else if (requestCode == 200) {
            if (Activity.RESULT_OK == resultCode && data != null) {
                sendImageFromIntent(data);
            }
        } else if (requestCode == 400) {
            if (Activity.RESULT_OK == resultCode) {
                sendImageFromIntent(data);
            }
        } else if (requestCode == 4003 && resultCode == Activity.RESULT_OK) {
            // The picker returns a JSON string, which is wrapped in a custom message with action
            // 100 and sent through the sendMessage2 gate.
            String jsonData = (String) data.getSerializableExtra("data");
            Message videoMessage = new CustomMessage(100, jsonData, null);
            sendMessage2(videoMessage.getMessage());
        } else if (requestCode == 4004 && resultCode == Activity.RESULT_OK) {
            String jsonData = (String) data.getSerializableExtra("data");
            Message photoMessage = new CustomMessage(100, jsonData, null);
            sendMessage2(photoMessage.getMessage());
            //选择视频
        } else if (requestCode == 4003 && resultCode == 300) {
            // Result code 300 from the same 4003 request carries a MediaInfo, which is sent as a
            // video message instead.
            sendVideo((MediaInfo) data.getSerializableExtra("videoInfo"));
        } else if (requestCode == 4027 && Activity.RESULT_OK == resultCode) {
            // A saved note ends multi-select: the global ModeState flag and every selection are
            // cleared, the save bar is hidden and the input is shown again.
            if (ValidationUtils.isCollectionNotEmpty(messages)){
                ModeState.INSTANCE.setFlag(false);
                //清空多选列表
                for (Message msg : messages) {
                    msg.setSelect(false);
                }
                if(chatAdapter != null)
                    chatAdapter.notifyDataSetChanged();
                selectedMessages.clear();
                multiSelectView.setVisibility(View.GONE);
                chatInput.setVisibility(VISIBLE);
            }
        } else if (requestCode == 4015 && Activity.RESULT_OK == resultCode) {
            // identify is the chosen contact. If it equals the suffix of this chat's targetId, the
            // forward goes through the presenter so it shows here. Otherwise it is sent straight
            // through the SDK with that id as receiver and no group id, with no local copy added.
            String identify = data.getStringExtra("identify");

            if (ValidationUtils.isStringNotEmpty(identify) && forwardMessage != null) {
                if (targetId != null && identify.equals(StringUtil2.INSTANCE.afterLastUnderscore(targetId))) {
                    chatPresenter.sendMessage(forwardMessage);
                    ToastUtils2.show(activity, activity.getString(2131886898));
                } else {
                    V2TIMManager.getMessageManager().sendMessage(forwardMessage, identify, null, 1, false, null, new V2TIMSendCallback<V2TIMMessage>() {
                        @Override
                        public void onProgress(int progress) {

                        }

                        @Override
                        public void onSuccess(V2TIMMessage v2TIMMessage) {
                            ToastUtils2.show(activity, activity.getString(2131886898));
                        }

                        @Override
                        public void onError(int code, String desc) {
                            ToastUtils2.show(activity, activity.getString(2131886897));
                        }
                    });
                }
            } else {
                ToastUtils2.show(activity, activity.getString(2131886897));
            }
        }
    }

    // 上报埋点
    private void reportGroupEvent(String type, boolean isShow) {
        // The group id comes from the targetId suffix. isShow chooses between two numeric event
        // ids; showNewMessageHint passes true from the hint's click and false when the hint
        // appears.
        String group_Id = StringUtil2.INSTANCE.afterLastUnderscore(this.targetId);
        Map<String, String> map = new HashMap<>();
        map.put("groupid", group_Id);
        map.put("type", type);
        if (isShow) {
            StatUtil.onEvent(53509009, map);
        } else {
            StatUtil.onEvent(53509008, map);
        }
    }

    /**
     * 反注册eventbus
     */
    public void unregisterEvents() {
        // Counterpart of the register call at the end of initView. It also stops the presenter and
        // drops the buffered offline messages.
        Log.d("eventbus", "unregister");
        if (chatPresenter != null)
            chatPresenter.stop();
        if (offlineMessages != null)
            offlineMessages.clear();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 发红包按钮
     */
    @Override
    public void onRefresh() {

        // Attached to the red-bag button per the comment above. Logged-out users go to login
        // instead. Only live groups open SendRedBagActivity, which receives the memberCount from
        // the group info.
        if(!ServerHandler.isLoggedIn()){
            RegisterAndLoginActivity.showActivity(activity,true,false);
            return;
        }

        if (ValidationUtils.isStringNotEmpty(targetId)) {
            if (groupLive) {
                String groupId = StringUtil2.INSTANCE.afterLastUnderscore(targetId);
                SendRedBagActivity.showActivity(activity, groupId, memberCount, true, false);
                StatUtil.onEvent(51503001);
            }
        }

    }

    /**
     * Clearing pendingNewMessage stops showNewMessageHint from showing. The conversation is also
     * marked read and voice playback stops.
     */
    public void pauseChat() {
        this.pendingNewMessage = false;
        // 立即标记已读
        if (chatPresenter != null) {
            chatPresenter.markAsRead();
        }
        MediaPlayerUtil.getInstance().stop();
    }

    /**
     * Passes the flag to the recording overlay's cancel state.
     */
    @Override
    public void onSelectMode(boolean isSelectMode) {
        if (voiceSendingView != null) {
            voiceSendingView.setCancel(isSelectMode);
        }
    }

    /**
     * 拍照
     */
    @Override
    public void onClear() {

        // Launches the camera only when some app handles the capture intent. The photo goes to a
        // file created by FileUtil and exposed through FileProviderUtils, and read permission on
        // that URI is granted to the camera app.
        Intent intent;
        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            File pictureFile = FileUtil.createFile(FileUtil.FileType.IMG);
            if (pictureFile != null) {
                cameraImageUri = FileProviderUtils.getUriForFile(pictureFile);
                cameraImagePath = pictureFile.getPath();
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivityForResult(intent, 100);
        }
    }

    /**
     * Starts voice recording: shows the overlay, starts its animation and starts the recorder.
     * onSetEnabled is the matching stop.
     */
    @Override
    public void onLoadFinished() {

        voiceSendingView.setVisibility(View.VISIBLE);
        voiceSendingView.startRecording();
        voiceRecorder.start();
    }

    /**
     * After 300 ms, scrolls to the newest item only when the first visible item is within 15 items
     * of the end, so reading older history is not interrupted. Example: 100 items with first
     * visible 88 gives 12, so it scrolls; first visible 50 gives 50, so it stays.
     */
    @Override
    public void onHideLoading() {
        if (handler != null && chatAdapter != null && messageList != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (chatAdapter.getItemCount() > 0) {
                        MyLinearLayoutManager layoutManager = (MyLinearLayoutManager) messageList.getLayoutManager();
                        int firstIndex = layoutManager.findFirstVisibleItemPosition();
                        // 距底部不超过15条时滚动到底部
                        if((chatAdapter.getItemCount() - firstIndex) <= 15) {
                            // Jumps first, then the posted call aligns the last item's bottom once
                            // layout is done.
                            messageList.scrollToPosition(chatAdapter.getItemCount() - 1);
                            scrollToPositionDelayed(chatAdapter.getItemCount() - 1);
                        }
                    }
                }
            }, 300);
        }
    }

    /**
     * Outside "Group" chats, once any message has arrived, re-sends a custom action-14 status
     * marked as typing ended. onShowLoading sends the matching typing-started status.
     */
    @Override
    public void onNoMoreData() {
        if (chatPresenter != null && !chatType.equals("Group")) {
            if (hasReceivedMessage) {
                V2TIMMessage end_input_status = new CustomMessage(14,
                        null, "EIMAMSG_InputStatus_End").getMessage();
                chatPresenter.resendMessage(end_input_status);
            }
        }
    }

    /**
     * Clears a red point on the server through an Rx Single subscribed on the io scheduler and
     * observed on the main thread. On success it tells the owner according to chatRoomType:
     * private chats report sendToUserId, post rooms report "POST" with postGroupId, and groups
     * report "GROUP" with encodedId. Errors are ignored.
     */
    public void markRedPointRead(String id) {
        RedPointBean redPointBean = new RedPointBean(id);
        ApiClient.getInstance().getOrCreateApiService().clearRedPoint(redPointBean).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new
                                                                                                                                                     SingleObserver<BaseResponse<EmptyResponse>>() {
                                                                                                                                                         @Override
                                                                                                                                                         public void onSubscribe(@NonNull Disposable d) {

                                                                                                                                                         }

                                                                                                                                                         @Override
                                                                                                                                                         public void onSuccess(@NonNull BaseResponse<EmptyResponse> emptyResponseBaseResponse) {
                                                                                                                                                             if (chatRoomType.equals("")) {
                                                                                                                                                                 if (chatViewListener != null) {
                                                                                                                                                                     chatViewListener.onResult(true, "", sendToUserId);
                                                                                                                                                                 }
                                                                                                                                                             } else if (groupInfoListener != null) {
                                                                                                                                                                 if (chatRoomType.equals("Post")) {
                                                                                                                                                                     groupInfoListener.onResult(true, "POST", postGroupId);
                                                                                                                                                                 } else {
                                                                                                                                                                     groupInfoListener.onResult(true, "GROUP", encodedId);
                                                                                                                                                                 }

                                                                                                                                                             }
                                                                                                                                                         }

                                                                                                                                                         @Override
                                                                                                                                                         public void onError(@NonNull Throwable e) {

                                                                                                                                                         }
                                                                                                                                                     });
    }


    /**
     * Finds the failed message by msgID. Only error code 80001 sets a description on it, redraws
     * the list and shows a toast with the same string.
     */
    @Override
    public void onSendFailed(int code, String desc, V2TIMMessage v2TIMMessage) {

        if (v2TIMMessage == null) {
            return;
        }
        String msgId = v2TIMMessage.getMsgID();
        for (Message message : messages) {
            if (message.getMessage().getMsgID().equals(msgId)) {
                if (code == 80001) {
                    message.setDesc(activity.getString(2131886439));
                    chatAdapter.notifyDataSetChanged();
                    ToastUtils2.showGlobal(activity.getString(2131886439));

                }
            }
        }
    }

    /**
     * Removes the message with this msgID and notifies one removal at the index it had. An unknown
     * id changes nothing.
     */
    @Override
    public void onError2(String id) {
        if (ValidationUtils.isCollectionNotEmpty(messages)) {
            Message curMessage = null;
            for (int i = 0; i < messages.size(); i++) {
                if (TextUtils.equals(messages.get(i).getMessage().getMsgID(), id)) {
                    curMessage = messages.get(i);
                    break;
                }
            }
            if (curMessage != null) {
                int index = messages.indexOf(curMessage);
                messages.remove(curMessage);
                chatAdapter.notifyItemRemoved(index);
            }
        }
    }

    /**
     * Appends a single message to the end of the list; a null message only redraws the list, and
     * that is skipped mid-layout. Typing-status messages update typingListener instead of being
     * listed, red-bag tips become a push, and everything else goes through the duplicate check.
     */
    @Override
    public void onMessageRevoked(V2TIMMessage v2TIMMessage) {
        LogUtil.debug("ChatDetailView---", "showMessage ,message = " + v2TIMMessage);
        if (v2TIMMessage == null) {
            if (messageList != null && !messageList.isComputingLayout()) {
                chatAdapter.notifyDataSetChanged();
            }
        } else {
            // Any non-null message here turns on the typing-status sends in onShowLoading and
            // onNoMoreData.
            hasReceivedMessage = true;

            Message message = MessageFactory.createMessage(v2TIMMessage);

            if (message != null) {
                if (message instanceof CustomMessage) {
                    // Action 14 messages carry typing status and never enter the list. Only
                    // private chats pass them to typingListener.
                    if (((CustomMessage) message).userAction == 14) {
                        String inputData = ((CustomMessage) message).actionParam;
                        if ("EIMAMSG_InputStatus_Ing".equals(inputData)) {
                            if ("".equals(this.chatType)) {
                                if (this.typingListener != null) {
                                    this.typingListener.onTypingChanged(true);
                                }
                            }
                        } else if ("EIMAMSG_InputStatus_End".equals(inputData)) {
                            if ("".equals(this.chatType)) {
                                if (this.typingListener != null) {
                                    this.typingListener.onTypingChanged(false);
                                }
                            }
                        }
                    } else {
                        // A red-bag tip becomes a push keyed by the group id, or by the user id
                        // when there is no group, and returns before anything is listed.
                        if (((CustomMessage) message).getRedBagTipPush() != null) {
                            String id = "";
                            if (message.getMessage().getGroupID() != null) {
                                id = message.getMessage().getGroupID();
                            } else {
                                id = message.getMessage().getUserID();
                            }
                            new RedBagPushListener(((CustomMessage) message).getRedBagTipPush().code, id, "open", message.getMessage().getMsgID()).showPush();
                            return;
                        } else if (((CustomMessage) message).getSilenceContentInfo() != null) {
                            EventBus.getDefault().post(new ClassMemberSilenceEvent());
                        }
                        // 判断有无时间戳
                        if (messages.size() == 0) {
                            message.setHasTime(null);
                        } else {
                            message.setHasTime(messages.get(messages.size() - 1).getMessage());
                        }
                        // 添加到消息列表
                        if (!isDuplicateMessage(message)) {
                            // For custom messages the append itself is skipped when the list is
                            // mid-layout. The plain-message branch below always appends and only
                            // skips the notify.
                            if (messageList != null && !messageList.isComputingLayout()) {
                                messages.add(message);
                                chatAdapter.notifyDataSetChanged();
                            }
                            onHideLoading();
                            showNewMessageHint();
                        }
                    }
                } else {
                    // 判断有无时间戳
                    if (messages.size() == 0) {
                        message.setHasTime(null);
                    } else {
                        message.setHasTime(messages.get(messages.size() - 1).getMessage());
                    }
                    // 添加到消息列表
                    if (!isDuplicateMessage(message)) {
                        messages.add(message);
                        if (messageList != null && !messageList.isComputingLayout()) {
                            chatAdapter.notifyDataSetChanged();
                        }
                        onHideLoading();
                        showNewMessageHint();
                    }
                }
            }
        }

    }

    /**
     * Merges a history batch into the front of the list. A message is skipped when its status is 6
     * or 4, when receivedMessages already has it, when it is a custom message with action 14 or
     * lower, when it is a custom group message whose seq is in recallMsgIds, or when
     * isDuplicateMessage matches it. Survivors are inserted one at a time at index 0, so the
     * batch's last element ends up first; resultSize counts them.
     */
    @Override
    public void onMessagesLoaded(List<V2TIMMessage> messages) {
        LogUtil.debug("ChatDetailView---", "showMessage, messages = " + messages);
        if (ValidationUtils.isCollectionEmpty(messages)) {
            return;
        }

        int resultSize = 0;

        for (int index = 0; index < messages.size(); index++) {
            if (messages.get(index).getStatus() != 6 &&
                    !receivedMessages.contains(messages.get(index))) {
                // Recorded before the status and type filters, so filtered messages are remembered
                // too and are not checked again.
                receivedMessages.add(0, messages.get(index));

                Message message = MessageFactory.createMessage(messages.get(index));

                if (message != null) {
                    if (messages.get(index).getStatus() != 4) {
                        // 加入列表
                        boolean isCustom = message instanceof CustomMessage;
                        if (!isCustom || ((CustomMessage) message).userAction > 14) {
                            if (isGroupChat) {
                                if (recallMsgIds != null && recallMsgIds.size() > 0) {
                                    if (isCustom) {
                                        String mseq = String.valueOf(message.getMessage().getSeq());
                                        if (recallMsgIds.contains(mseq)) {
                                            continue;
                                        }
                                    }
                                }
                            }
                            if (!isDuplicateMessage(message)) {
                                resultSize++;
                                if (index != messages.size() - 1) {
                                    // Gets the next batch element, which is inserted later and so
                                    // sits just above this one, or null for the batch's final
                                    // element.
                                    message.setHasTime(messages.get(index + 1));
                                } else {
                                    message.setHasTime(null);
                                }
                                this.messages.add(0, message);

                            }
                        }
                    }
                }
            }

        }
        // 首次加载时定位
        if (firstLoad) {
            // First batch: notify the insert, try the targetSeq jump, and fall back to the bottom
            // while targetIndex is still 0.
            if (messageList != null && !messageList.isComputingLayout()) {
                chatAdapter.notifyItemRangeInserted(0, resultSize);
            }
            if (targetSeq != 0) {
                scrollToTargetSeq();
            }
            // 未定位到指定消息时滚动到底部
            if (messageList != null && targetIndex == 0) {
                messageList.scrollToPosition(chatAdapter.getItemCount() - 1);
                scrollToPositionDelayed(chatAdapter.getItemCount() - 1);
            }
            firstLoad = false;
        } else {
            // Later batches scroll to the bottom only when the newest listed message is the user's
            // own and at most 2 seconds old. Example: now 5002 s and timestamp 5000 gives 2, so it
            // scrolls; 5003 would not.
            if (resultSize != 0) {
                if (messageList != null && !messageList.isComputingLayout()) {
                    chatAdapter.notifyItemRangeInserted(0, resultSize);
                }
                try {
                    if (this.messages != null && this.messages.size() > 0) {
                        long now = System.currentTimeMillis() / 1000;
                        if ((now - this.messages.get(this.messages.size() - 1).getMessage().getTimestamp()) <= 2) {
                            if (this.messages.get((this.messages.size() - 1)).isSelf()) {
                                messageList.scrollToPosition(chatAdapter.getItemCount() - 1);
                                scrollToPositionDelayed(chatAdapter.getItemCount() - 1);
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtil.printException(e);
                }
            }
        }
    }

    /**
     * Replaces each list entry that has the same msgID with a freshly converted copy, carrying
     * over the local custom int and data (such as the red-bag state stored by refreshRedBagStatus)
     * so they survive. A null message redraws everything unless layout is in progress.
     */
    @Override
    public void onMessageAdded(V2TIMMessage message) {

        if (message == null) {
            if (messageList != null && !messageList.isComputingLayout()) {
                chatAdapter.notifyDataSetChanged();
            }
        } else {
            Message m = MessageFactory.createMessage(message);
            for (int i = 0; i < this.messages.size(); i++) {
                Message msg = this.messages.get(i);
                if (TextUtils.equals(msg.getMessage().getMsgID(), m.getMessage().getMsgID())){
                    m.getMessage().setLocalCustomInt(msg.getMessage().getLocalCustomInt());
                    m.getMessage().setLocalCustomData(msg.getMessage().getLocalCustomData());
                    this.messages.set(i,m);
                    chatAdapter.notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Reacts only to action-14 typing-status messages, mirroring the handling in onMessageRevoked.
     * Nothing is added to the list here.
     */
    @Override
    public void onMessageSent(V2TIMMessage v2TIMMessage) {
        if (v2TIMMessage != null) {
            Message message = MessageFactory.createMessage(v2TIMMessage);
            if (message instanceof CustomMessage && ((CustomMessage) message).userAction == 14) {
                String inputData = ((CustomMessage) message).actionParam;
                if ("EIMAMSG_InputStatus_Ing".equals(inputData)) {
                    if ("".equals(this.chatType)) {
                        if (this.typingListener != null) {
                            this.typingListener.onTypingChanged(true);
                        }
                    }
                } else if ("EIMAMSG_InputStatus_End".equals(inputData)) {
                    if ("".equals(this.chatType)) {
                        if (this.typingListener != null) {
                            this.typingListener.onTypingChanged(false);
                        }
                    }
                }
            }

        }
    }

    /**
     * Opens the group member picker with request 4021, passing the id suffix and both manager
     * flags. The picked member returns into atUsers.
     */
    @Override
    public void onComplete() {
        Intent intent = new Intent(activity, GroupMemberListActivity.class);
        intent.putExtra("groupid", StringUtil2.INSTANCE.afterLastUnderscore(currentGroupId));
        intent.putExtra("groupmanager", groupManager);
        intent.putExtra("groupmanageradvice", groupManagerAdvice);
        intent.putExtra("groupinput", true);
        activity.startActivityForResult(intent,4021);
    }

    //显示空界面
    public void showBlankInfo(String error) {
        // Swaps the list for the blank view and empties messages with no adapter notify while the
        // list is hidden. It also hides the input. A blank error keeps the blank view's current
        // text.
        blankView.setVisibility(VISIBLE);
        messageList.setVisibility(INVISIBLE);
        messages.clear();
        if (!TextUtils.isEmpty(error)) {
            blankView.setInfo(error);
        }
        chatInput.setVisibility(GONE);

    }

    // 设置监听
    public void setSelectListener(VoidCallback listener) {
        this.selectListener = listener;
    }

    // 发送输入框中的文字
    @Override
    public void onReset() {
        // Mentions are built only in live groups, and only when the text contains "@" and at least
        // one mention was picked. A picked user counts only if their name still appears in the
        // text, and type 1 adds the SDK mention-all marker instead of an id.
        if (groupLive) {
            if (chatInput.getText().toString().contains("@") && atUsers.size() > 0) {
                Message message = new TextMessage(chatInput.getText());
                List<String> mentionedUsers = new ArrayList<String>();
                for (AtUserBean atUserBean : atUsers) {
                    if (atUserBean != null && atUserBean.getId() != null && atUserBean.getName() != null) {
                        if (!chatInput.getText().toString().contains(atUserBean.getName())) {
                            continue;
                        }
                        if (atUserBean.getType() == 1) {
                            mentionedUsers.add("__kImSDK_MesssageAtALL__");
                        } else {
                            mentionedUsers.add(atUserBean.getId());
                        }
                    }

                }
                // More than 30 mentions stops the send and keeps the draft. When no picked name
                // remains in the text, the message goes out as plain text.
                if (mentionedUsers.size() > 30) {
                    ToastUtils2.showGlobal("");

                } else { // @人数不超过30时发送
                    if (ValidationUtils.isCollectionNotEmpty(mentionedUsers)) {
                        Message messages = MessageFactory.createMessage(V2TIMManager.getMessageManager().createAtSignedGroupMessage(message.getMessage(), mentionedUsers));
                        if (messages != null) {
                            sendMessage2(messages.getMessage());
                            chatInput.setText("");
                            this.atUsers.clear();
                        }
                    } else {
                        sendMessage2(message.getMessage());
                        chatInput.setText("");
                        this.atUsers.clear();
                    }
                }

            } else {
                sendMessage2(new TextMessage(chatInput.getText()).getMessage());
                chatInput.setText("");
            }

        } else {
            sendMessage2(new TextMessage(chatInput.getText()).getMessage());
            chatInput.setText("");
        }

    }


    /**
     * Runs the notice check for the targetId suffix with no callback. The private and "Group"
     * branches make the same call.
     */
    public void markChatAsRead() {
        if (chatType.equals("")) {
            ChatNoticeChecker.checkChatNotice(StringUtil2.INSTANCE
                            .afterLastUnderscore(targetId),
                    chatType, null);
        } else if (chatType.equals("Group")) {
            ChatNoticeChecker.checkChatNotice(StringUtil2.INSTANCE
                            .afterLastUnderscore(targetId),
                    chatType, null);

        }
    }

    /**
     * Called from setupMessageList when the list is attached. In private chats the callback stores
     * the follow-pending flag and runs dismissFollowBanner. Groups prefer postGroupId and fall
     * back to the targetId suffix.
     */
    public void markConversationRead(){
        if (chatType.equals("")) {
            ChatNoticeChecker.checkChatNotice(StringUtil2.INSTANCE
                            .afterLastUnderscore(targetId),
                    chatType, new FollowAlertCallback() {
                        @Override
                        public void onResult(boolean pending) {
                            followPending = pending;
                            dismissFollowBanner();
                        }
                    });
        } else if (chatType.equals("Group")) {
            if (ValidationUtils.isStringNotEmpty(postGroupId)) {
                ChatNoticeChecker.checkChatNotice(postGroupId,
                        chatType, null);
            } else if (ValidationUtils.isStringNotEmpty(targetId)){
                ChatNoticeChecker.checkChatNotice(StringUtil2.INSTANCE
                                .afterLastUnderscore(targetId),
                        chatType, null);
            }
        }
    }



    /* 消息发送行为 */

    @Override
    public void onFaceMessage(FaceMessage faceMessage) {
        // Sends a sticker as a custom message through the sendMessage2 gate; null is ignored.
        if (faceMessage != null) {
            sendMessage2(new CustomMessage(faceMessage).getMessage());
        }
    }

    /**
     * Opens the album picker with request 200. The chosen image returns through
     * sendImageFromIntent.
     */
    @Override
    public void onUnread() {
        Intent intent = new Intent(activity, ChatAlbumListActivity.class);
        intent.putExtra("can_edit", true);
        activity.startActivityForResult(intent, 200);
    }

    /**
     * Gate used by the send paths in this view. A pending ChatNoticeChecker message is toasted and
     * blocks the send, as does a required phone binding, which opens BindPhoneActivity. Until a
     * conversation fetch creates chatPresenter, the call sends nothing.
     */
    public void sendMessage2(V2TIMMessage message) {
        if (ValidationUtils.isStringNotEmpty(ChatNoticeChecker.showMessage)) {
            ToastUtils2.show(activity, ChatNoticeChecker.showMessage);
            dismissFollowBanner();
            return;
        }
        if (1 == ChatNoticeChecker.needBindPhone) {
            BindPhoneActivity.showActivity(this.activity, "chat_detail", false);
            return;
        }
        if (chatPresenter != null) {
            chatPresenter.sendMessage(message);
        }
    }


    /**
     * Always stops the overlay and the recorder. A false argument sends the recording as a voice
     * message, unless it is under 1 second, which only shows a toast; true discards it.
     */
    @Override
    public void onSetEnabled(boolean send) {
        voiceSendingView.stopRecording();
        voiceSendingView.setVisibility(GONE);
        voiceRecorder.stop();
        if (!send) {
            if (voiceRecorder.getDurationSeconds() < 1) {
                ToastUtils2.show(activity, MyApplication.getToString(2131886438));
            } else {
                VoiceMessage voiceMessage = new VoiceMessage(voiceRecorder.getFilePath(), voiceRecorder.getDurationSeconds());
                sendMessage2(voiceMessage.getMessage());
            }
        }
    }

    /**
     * Counterpart of onNoMoreData: outside "Group" chats, once a message has arrived, re-sends the
     * typing-started status.
     */
    @Override
    public void onShowLoading() {
        if (chatPresenter != null && !chatType.equals("Group")) {
            if (hasReceivedMessage) {
                V2TIMMessage start_input_status = new CustomMessage(14,
                        null, "EIMAMSG_InputStatus_Ing").getMessage();
                chatPresenter.resendMessage(start_input_status);
            }
        }
    }

    /**
     * Each element is pushed to the front, so a batch [a, b, c] leaves the list as [c, b, a,
     * …earlier entries] and lastMessage becomes c.
     */
    @Override
    public void onMessagesReceived(List<V2TIMMessage> messages) {
        if (ValidationUtils.isCollectionNotEmpty(messages)) {
            for (int index = 0; index < messages.size(); index++) {
                offlineMessages.add(0, messages.get(index));
            }
            lastMessage = offlineMessages.get(0);
        }
    }

    // 清空选择的消息
    public void clearSelection() {
        // Unselects every message. The save bar is hidden and the input shown only when the
        // adapter exists.
        if (ValidationUtils.isCollectionNotEmpty(messages)) {
            for (Message msg : messages) {
                msg.setSelect(false);
            }
            if(chatAdapter != null) {
                multiSelectView.setVisibility(View.GONE);
                chatInput.setVisibility(VISIBLE);
                chatAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Redraws the one row whose msgID matches, so it rebinds from the message's current state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshRedBagStatus(RefreshRedBagEvent event) {
        String msgId = event.msgId;
        if (ValidationUtils.isCollectionNotEmpty(messages)) {
            Message curMessage = null;
            for (int i = 0; i < messages.size(); i++) {
                if (TextUtils.equals(msgId, messages.get(i).getMessage().getMsgID())) {
                    curMessage = messages.get(i);
                    break;
                }
            }
            if (curMessage != null) {
                int index = messages.indexOf(curMessage);
                if (chatAdapter != null)
                    chatAdapter.notifyItemChanged(index);
            }
        }
    }

    /**
     * Events with a null code or an action of 0 or less are ignored. Otherwise the first red-bag
     * custom message with that code stores the action in its local custom int, and that row is
     * redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshRedBagStatus(RefreshPassWordBagEvent event) {
        if (event.code != null && event.action > 0) {

            if (ValidationUtils.isCollectionNotEmpty(messages)) {
                Message curMessage = null;
                for (Message m : messages) {
                    if (m instanceof CustomMessage) {
                        if (((CustomMessage) m).getRedBag() != null) {
                            if (m.getMessage() != null && event.code.equals(((CustomMessage) m).getRedBag().code)) {
                                curMessage = m;
                                break;
                            }
                        }

                    }
                }
                if (curMessage != null) {
                    curMessage.getMessage().setLocalCustomInt(event.action);
                    messageList.getAdapter().notifyItemChanged(messages.indexOf(curMessage));
                }
            }
        }

    }


    /**
     * Shows the password banner with the event's text only while the banner is hidden, so an event
     * arriving while it is visible is dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshRedBagStatus(PassWordInputEvent event) {
        if (passwordLayout != null && passwordLayout.getVisibility() == View.GONE) {
            passwordLayout.setVisibility(View.VISIBLE);
            passwordText.setText(event.password);
        }
    }


    /**
     * Passes the group red-pack request to the input bar.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dealGroupPackEvent(ChatGroupRedpackEvent event) {
        if (chatInput != null) {
            chatInput.sendGroupRedPack();
        }
    }

    // 同意/拒绝 on an application's notice in the chat (CustomMessage posts GroupInviteAgreeEvent): the
    // application is dealt with as GroupNotifyActivity does, and the notice shows the outcome.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dealGroupApplyEvent(final cn.galvivo.bean.eventbus.GroupInviteAgreeEvent event) {
        // Sends agree or refuse to the server. Only state 200 counts as success: the listener gets
        // the outcome label and any server message is toasted. Other states toast error_msg if
        // present and call onFail, and network failures call onFail too.
        ApiClient.getInstance().getApiService().dealGroupApply(event.getGroupId(), event.getUserId(), event.isAgree() ? "agree" : "refuse")
                .enqueue(new retrofit2.Callback<BaseResponse<cn.galvivo.modules.im.model.bean.GroupNotifyDealResponse>>() {
                    @Override
                    public void onResponse(retrofit2.Call<BaseResponse<cn.galvivo.modules.im.model.bean.GroupNotifyDealResponse>> call,
                                           retrofit2.Response<BaseResponse<cn.galvivo.modules.im.model.bean.GroupNotifyDealResponse>> response) {
                        BaseResponse<cn.galvivo.modules.im.model.bean.GroupNotifyDealResponse> body = response.body();
                        if (body != null && body.state == 200) {
                            event.getListener().onSuccess(event.isAgree() ? "已同意" : "已拒绝");
                            if (body.data != null && ValidationUtils.isStringNotEmpty(body.data.msg)) {
                                ToastUtils2.showShortToast(activity, body.data.msg);
                            }
                        } else {
                            if (body != null && body.data != null && ValidationUtils.isStringNotEmpty(body.data.error_msg)) {
                                ToastUtils2.showShortToast(activity, body.data.error_msg);
                            }
                            event.getListener().onFail();
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<BaseResponse<cn.galvivo.modules.im.model.bean.GroupNotifyDealResponse>> call, Throwable t) {
                        event.getListener().onFail();
                    }
                });
    }

    /**
     * Wraps the picked MediaInfo as a video message and sends it through the sendMessage2 gate.
     */
    public void sendVideo(MediaInfo mediaInfo) {
        sendMessage2(new VideoMessage(mediaInfo).getMessage());
    }


    /**
     * Opens the video picker with the event's class role, group id and page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dealMyVideo(ChatMyVideoEvent event) {
        openVideoSelect(event.getClassRole(), event.getGroupId(), event.getNewPage());
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dealPhotoEvent(ChatPhotoEvent chatPhotoEvent) {
        if (chatInput != null) {
            chatInput.openPhoto();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dealShootEvent(ChatShootEvent chatShootEvent) {
        if (chatInput != null) {
            chatInput.openShoot();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dealRedPonitEvent(RedpointEvent redpoint) {
        this.markRedPointRead(redpoint.getId());
    }

    /**
     * Scrolls smoothly to the modified message unless the user is dragging the list. A message not
     * in the adapter's list is ignored by scrollToMessage.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageModifyEvent(ChatMessageModifyEvent event) {

        if (userScrolling) {
            return;
        }

        if (event.getMessage() != null) {
            scrollToMessage(event.getMessage(), true);
        }

    }

    /**
     * Builds the mute or unmute notice text from the role and a string resource, wraps it in
     * silence JSON with type shutup_began or shutup_ended, and sends its bytes as a custom
     * message. It calls the presenter directly, skipping sendMessage2's checks, so chatPresenter
     * must already exist.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sendSilenceMessage(SendSilenceEvent  CEvent){

        String content;
        String type;
        if(CEvent.isSilenceAll()){
            content = CEvent.getRole()+activity.getResources().getString(2131887449)+ CEvent.getRole();
            type = "shutup_began";
        } else {
            content = CEvent.getRole()+activity.getResources().getString(2131888355);
            type = "shutup_ended";
        }
        String message = buildSilenceMessageJson(content,type);

        byte[] data = message.getBytes();
        V2TIMMessage v2TIMMessage = V2TIMManager.getMessageManager().createCustomMessage(data, null, null);
        chatPresenter.sendMessage(v2TIMMessage);

    }

    /**
     * Puts the text in the middle of three list entries, nested inside the data, content and datas
     * beans along with the current user id and type, then serialises it with JsonUtil. Example:
     * content "X" gives three entries, of which the second holds "X".
     */
    public String buildSilenceMessageJson(String content,String type){
        List<SilenceSendBean.DatasBean.ContentBean.DataBean.ListBean> listBeans = new ArrayList<>();
        SilenceSendBean.DatasBean.ContentBean.DataBean.ListBean listBean = new SilenceSendBean.DatasBean.ContentBean.DataBean.ListBean();
        listBean.setContent("");
        listBeans.add(listBean);
        listBean = new SilenceSendBean.DatasBean.ContentBean.DataBean.ListBean();
        listBeans.add(listBean);
        // Setting the content after add still takes effect, because the list holds this same
        // object.
        listBean.setContent(content);
        listBean = new SilenceSendBean.DatasBean.ContentBean.DataBean.ListBean();
        listBean.setContent("");
        listBeans.add(listBean);
        SilenceSendBean.DatasBean.ContentBean.DataBean dataBean = new SilenceSendBean.DatasBean.ContentBean.DataBean();
        dataBean.setList(listBeans);
        dataBean.setUser_id(ServerHandler.getCurrentUserId());
        dataBean.setType(type);
        SilenceSendBean.DatasBean.ContentBean contentBean = new SilenceSendBean.DatasBean.ContentBean();
        contentBean.setData(dataBean);
        SilenceSendBean.DatasBean datasBean = new SilenceSendBean.DatasBean();
        datasBean.setContent(contentBean);
        return JsonUtil.toJson(datasBean);
    }

    /**
     * Assumes the input's layout params are RelativeLayout params. All four margins are replaced,
     * leaving only the bottom one set.
     */
    public void setInputBottomMargin(int margin) {
        if (chatInput == null) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) chatInput.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, margin);
        chatInput.requestLayout();
    }

    /**
     * Stores the room id and puts the input and the adapter into class mode. Either one is skipped
     * if it does not exist yet.
     */
    public void setClassGroupRoom(boolean classGroup,String roomId) {
        this.roomId=roomId;
        if (chatInput != null) {
            chatInput.setIsClassGroup(classGroup);
        }
        if (chatAdapter != null) {
            chatAdapter.setClassMode(classGroup);
        }
    }

    /**
     * Tells the adapter whether to use custom user-click handling and hands it the callback.
     * Nothing is stored here if the adapter does not exist yet.
     */
    public void setLiveFans(boolean isLiveFansType, Function1<String, runtime.CallbackResult> userClickCallback) {
        LogUtil.debug("ChatDetailView---", "setChatAdapterLiveFans,isLiveFans=" + isLiveFansType);
        if (chatAdapter != null) {
            chatAdapter.setUseCustomClick(isLiveFansType);
            chatAdapter.setUserClickCallback(userClickCallback);
        }
    }

    /**
     * Applies the roles and redraws. If the adapter is missing or layout is in progress, the roles
     * are not stored at all.
     */
    public void setClassGroupRle(List<ChatdetailBean.AllClassRole> allClassRole) {
        if (chatAdapter != null && messageList != null && !messageList.isComputingLayout()) {
            chatAdapter.setClassRoles(allClassRole);
            chatAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Passes the profiles to the adapter to update pendant URLs. Null or empty lists do nothing.
     */
    public void setAdapterUsers(List<? extends V2TIMUserFullInfo> userList){
        if (ValidationUtils.isCollectionNotEmpty(userList)) {
            if(chatAdapter != null)
                chatAdapter.updatePendantUrls(userList);
        }
    }

    // Things to do when the group chat gets info
    public void applyGroupInfo(Activity activity, V2TIMGroupInfo groupInfo){
        // Takes the SDK group id and name, falling back to the id when the name is empty, and
        // stores the member count later used by the red-bag page.
        if (groupInfo == null) {
            return;
        }
        currentGroupId = groupInfo.getGroupID();
        groupName = groupInfo.getGroupName();
        if (ValidationUtils.isStringEmpty(groupName)) {
            groupName = currentGroupId;
        }
        memberCount = groupInfo.getMemberCount();
        // onFailure is used here to hand over the display name, followed by onGroupInfo with the
        // full info.
        if (groupInfoListener != null && groupName != null) {
            groupInfoListener.onFailure(groupName);
        }
        if (groupInfoListener != null) {
            groupInfoListener.onGroupInfo(groupInfo);
        }
    }

    // Things to do when the message chat gets info
    public void applyUserInfo(Activity activity, V2TIMUserFullInfo friendInfo, String friendRemark) {
        // A null profile, for example from a friend entry without one, changes nothing.
        if (friendInfo == null) {
            return;
        }

        List<V2TIMUserFullInfo> users = new ArrayList<>();
        users.add(friendInfo);
        // 设置头像框
        setAdapterUsers(users);

        // The display name is chosen in order: friend remark, then nickname, then user id.
        // Example: no remark and an empty nickname leave the id as the name.
        this.sendToUserId = friendInfo.getUserID();
        this.sendToUserIcon = friendInfo.getFaceUrl();
        if (ValidationUtils.isStringNotEmpty(friendRemark)) {
            this.sendToUserName = friendRemark;
        } else {
            this.sendToUserName = friendInfo.getNickName();
        }
        if(ValidationUtils.isStringEmpty(this.sendToUserName)){
            this.sendToUserName = this.sendToUserId;
        }
        // As on the group path, onFailure carries the display name before onUserInfo delivers the
        // profile.
        if (chatViewListener != null && this.sendToUserName != null) {
            chatViewListener.onFailure(this.sendToUserName);
        }
        if (chatViewListener != null) {
            chatViewListener.onUserInfo(friendInfo);
        }

    }

    /**
     * The image is shown only when a URL exists, but the route is stored either way.
     */
    public void setCommercialEntry(ChatdetailBean.CommercialActivity commercialActivity) {
        if (commercialImageView != null) {
            if (commercialActivity.getImage_url()!=null) {
                commercialImageView.setVisibility(VISIBLE);
                ImageLoader.loadImageWithDefaults(activity, commercialActivity.getImage_url(), 2131232007, commercialImageView);
            }
            commercialRoute=commercialActivity.getRoute();
        }
    }

    /**
     * Shows the banner and fills the text and button. The same fields, plus the route serialised
     * as JSON, are logged as an exposure event. The honor click handler in initView reads
     * topNotice for its jump.
     */
    public void setHonorData(ChatdetailBean.TopNotice topNotice) {
        this.topNotice = topNotice;
        honorLayout.setVisibility(VISIBLE);
        Map<String, String> map = new HashMap<>();

        if (topNotice.getText() != null) {
            honorTextView.setText(topNotice.getText());
            map.put("text", topNotice.getText());
        }
        if (topNotice.getBtn_text() != null) {
            honorButtonView.setText(topNotice.getBtn_text());
            map.put("btn_text", topNotice.getBtn_text());
        }
        if (topNotice.getRoute() != null) {
            JSONObject jsonObject = new JSONObject(topNotice.getRoute());
            map.put("route",jsonObject.toString());
        }
        StatUtil.onStringIdEvent("promotion_im_navigator_exp", map);
    }

    public void setPendingNewMessage() {
        this.pendingNewMessage = true;
    }

    /**
     * The flag is recorded only when chatInput exists, which keeps this view and the input in
     * step.
     */
    public void setIsGroupLive(boolean isGroupLive) {
        if (chatInput != null) {
            chatInput.setIsGroup(isGroupLive);
            this.groupLive = isGroupLive;
        }
    }

    /**
     * Splits the buttons into pages of 8 using subList views of the given list. Example: 19
     * buttons give pages 0–7, 8–15 and 16–18. An empty list gives no pages, and nothing is set.
     */
    public void setChatRoomButtonsPaged(List<ChatdetailBean.ChatRoomButtonsBean> chatRoomButtons, ChatdetailBean.OtherInfoBean other_info) {
        List<List<ChatdetailBean.ChatRoomButtonsBean>> newChatRoomButtons = new ArrayList<>();
        int totalSize = chatRoomButtons.size();
        int pageSize = 8;   // 每页显示的按钮数

        for (int i = 0; i < totalSize; i += pageSize) {
            int end = Math.min(i + pageSize, totalSize);
            newChatRoomButtons.add(chatRoomButtons.subList(i, end));
        }
        if (ValidationUtils.isCollectionNotEmpty(newChatRoomButtons)) {
            this.setChatRoomButtons(newChatRoomButtons, other_info);
        }
    }
    public void setChatRoomButtons(List<List<ChatdetailBean.ChatRoomButtonsBean>> chat_room_buttons, ChatdetailBean.OtherInfoBean other_info) {
        if (chatInput!=null){
            // 预设菜单按钮
            chatInput.setRoomButtons(chat_room_buttons,other_info);
        }
    }
    public void setRedPoint(boolean isShow) {
        if (chatInput!=null){
            chatInput.setRedPoint(isShow);
        }
    }

    /**
     * Runs the same notice and phone checks as sendMessage2 before building anything, then sends
     * event.mContent as a group message that mentions event.userId. Events missing either field
     * are ignored.
     */
    public void handleEventMessage(EventMessage event) {
        if (ValidationUtils.isStringNotEmpty(ChatNoticeChecker.showMessage)) {
            ToastUtils2.show(activity, ChatNoticeChecker.showMessage);
            dismissFollowBanner();
            return;
        } else if (1 == ChatNoticeChecker.needBindPhone) {
            BindPhoneActivity.showActivity(activity, "chat_detail", false);
            return;
        }

        if (event != null && ValidationUtils.isStringNotEmpty(event.userId) && ValidationUtils.isStringNotEmpty(event.mContent)) {
            SpannableStringBuilder spannable = new SpannableStringBuilder(event.mContent);
            Message message = new TextMessage(spannable);
            List<String> mentionedUsers = new ArrayList<String>();
            mentionedUsers.add(event.userId);
            V2TIMMessage v2TIMMessage = V2TIMManager.getMessageManager().createAtSignedGroupMessage(message.getMessage(), mentionedUsers);
            sendMessage2(v2TIMMessage);
        }
    }

    public String getSendToUserIcon() {
        return sendToUserIcon;
    }

    public String getSendToUserId() {
        return sendToUserId;
    }

    public String getSendToUserName() {
        return sendToUserName;
    }

    /**
     * Overwrites currentGroupId with the given id, which onComplete and the group gift dialog then
     * use. The manager flags are passed on to the member picker.
     */
    public void setGroupManagerInfo(String groupId, boolean groupManager, boolean groupManagerAdvice) {
        this.currentGroupId = groupId;
        this.groupManager = groupManager;
        this.groupManagerAdvice = groupManagerAdvice;
        if (chatAdapter != null) {
            chatAdapter.setGroupId(groupId);
        }
    }


    public void setMessageSelectable(boolean selectable) {
        messageSelectable = selectable;
    }

    public void setSelectReceiveUser(OnClickListener onClickListener) {
        this.receiveUserClickListener = onClickListener;
    }

    /**
     * Inflates the layout into this view, binds the child views and click handlers, and for
     * private and group chats creates the adapter and asynchronously fetches the SDK conversation.
     * chatPresenter and setupMessageList wait for that callback. The post-room constructor leaves
     * this to loadPostRoom. EventBus registration happens last.
     */
    public void initView(Activity activity, boolean isClass) {
        rootView = LayoutInflater.from(activity).inflate(2131558965, this, true);

        // Created here and used for the delayed scroll and hint checks.
        handler = new Handler();
        blankView = rootView.findViewById(R.id.view_blank);

        chatInput = (ChatInput) rootView.findViewById(R.id.chat_input);
        commercialImageView = rootView.findViewById(R.id.iv_commercial_img);
        honorLayout = findViewById(R.id.honor_layout);
        honorTextView = findViewById(R.id.honor_text_view);
        honorButtonView = findViewById(R.id.honor_button_view);
        // Jumps only when topNotice has a route. It then re-applies the text from topNotice and
        // logs a click event with the same fields as the exposure event in setHonorData.
        honorLayout.setOnClickListener(new OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                if (topNotice != null && topNotice.getRoute() != null) {
                    UnifyJumpHandler.INS.jump(activity, topNotice.getRoute(), false);
                    Map<String, String> map = new HashMap<>();
                    if (topNotice.getText() != null) {
                        honorTextView.setText(topNotice.getText());
                        map.put("text", topNotice.getText());
                    }
                    if (topNotice.getBtn_text() != null) {
                        honorButtonView.setText(topNotice.getBtn_text());
                        map.put("btn_text", topNotice.getBtn_text());

                    }
                    if (topNotice.getRoute() != null) {
                        JSONObject jsonObject = new JSONObject(topNotice.getRoute());
                        map.put("route", jsonObject.toString());
                    }
                    StatUtil.onStringIdEvent("promotion_im_navigator_click", map);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        //运营活动
        commercialImageView.setOnClickListener(new OnClickListener() {
            // The click is logged with the group id and owner id even when no route is set.
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                if (commercialRoute != null) {
                    UnifyJumpHandler.INS.jump(activity, commercialRoute, false);
                }

                Map<String, Object> map = new HashMap<>();
                if (encodedId != null) {
                    map.put("group_id", encodedId);
                }
                if (otherInfo != null) {
                    map.put("group_owner_id", String.valueOf(otherInfo.getGroup_owner_id()));
                }

                StatUtil.trackKeyValueEventsWithParams("float_icon_click", map);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        chatInput.setChatView(this);
        // Private chats, called with isClass false, and post rooms get the face panel.
        if (!isClass) {
            chatInput.setFace(true);
        }

        if ("Group".equals(chatType) && ValidationUtils.isStringNotEmpty(postGroupId)) {
            chatInput.setFace(true);
        }

        multiSelectView = ((TextView) rootView.findViewById(R.id.layout_list_multiselect));
        // Sorts the selection by timestamp, converts each message to a note entry tagged as a
        // chat-room group message, and opens NotaSaveActivity with request 4027; a success result
        // ends multi-select. An empty selection only shows a toast.
        multiSelectView.setOnClickListener(new OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                //按时间戳排序消息
                Collections.sort(selectedMessages, new Comparator<Message>() {
                    @Override
                    public int compare(Message o1, Message o2) {
                        return (int) o1.getMessage().getTimestamp() - (int) o2.getMessage().getTimestamp();
                    }
                });
                if (ValidationUtils.isCollectionNotEmpty(selectedMessages)) {
                    NoteBean noteBean = new NoteBean();
                    for (Message msg : selectedMessages) {
                        NoteMsgBean noteMsgBean = MessageCovert.INSTANCE.convertMsg(msg);
                        noteMsgBean.setCallbackCommand("Group.CallbackAfterSendMsg");
                        noteMsgBean.setGroupId(msg.getMessage().getGroupID());
                        noteMsgBean.setMsgTime(msg.getMessage().getTimestamp());
                        noteMsgBean.setRandom(msg.getMessage().getRandom());
                        noteMsgBean.setMsgSeq(msg.getMessage().getSeq());
                        noteMsgBean.setType("ChatRoom");
                        noteMsgBean.setFrom_Account(msg.getMessage().getSender());
                        noteBean.getIm_msg_list().add(noteMsgBean);
                    }
                    Intent intent = new Intent(activity, NotaSaveActivity.class);
                    intent.putExtra("noteBean", noteBean);
                    intent.putExtra("groupId", currentGroupId);
                    activity.startActivityForResult(intent, 4027);

                } else {
                    ToastUtils2.showGlobal("");
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        liveEntryLayout = (ConstraintLayout) rootView.findViewById(R.id.live_entry_layout);
        liveTitleView = (TextView) rootView.findViewById(R.id.live_title_view);
        liveNameView = (TextView) rootView.findViewById(R.id.live_name_view);
        liveAvatarView = (RoundRectImageView) rootView.findViewById(R.id.live_avatar_view);

        unreadHintView = (TextView) findViewById(R.id.unread_hint_view);

        messageList = (RecyclerView) rootView.findViewById(R.id.chat_list);
        MyLinearLayoutManager mLinearLayoutManager = new MyLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        messageList.setLayoutManager(mLinearLayoutManager);

        // Uses the pendingScrollType set when the group conversation loaded. Type 0 looks up the
        // mention by firstUnreadSeq: a missing or status-6 message shows a toast, one already in
        // the adapter is scrolled to, and otherwise the messages around it are reloaded. Type 1
        // loads history. showNewMessageHint may later replace this listener.
        unreadHintView.setOnClickListener(new OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View view) {

                if (pendingScrollType == 0) {
                    if (firstUnreadSeq != -1) {
                        // 查找本地消息
                        ChatManager.INSTANCE.findMessageBySeq(targetId, firstUnreadSeq, (V2TIMMessage target) -> {
                            if (target == null) {
                                ToastUtils2.showGlobal("消息已被删除");
                            } else if (target.getStatus() == 6) {
                                ToastUtils2.showGlobal("");
                            } else if (MessageFactory.createMessage(target) != null && chatAdapter != null) {
                                Message targetMsg = null;
                                for (Message m : chatAdapter.messages) {
                                    if (m.getMessage() != null && m.getMessage().getSeq() == target.getSeq()) {
                                        targetMsg = m;
                                        break;
                                    }
                                }
                                if (targetMsg != null) {
                                    // 本地有消息，直接滚动到该消息
                                    scrollToMessage(targetMsg, false);
                                    unreadHintView.setVisibility(View.GONE);
                                    return null;
                                }

                                // 本地没有这条消息时，加载其前后的消息
                                ArrayList<String> msgIds = new ArrayList<>();
                                msgIds.add(target.getMsgID());
                                removeRecalledMessagesFrom(msgIds, targetId);
                                return null;
                            }
                            return null;
                        }, (String err) -> {
                            ToastUtils2.showGlobal(err);
                            return null;
                        });
                    }
                } else if (pendingScrollType == 1) {
                    // 数量阈值：加载未读起始位置之前的历史消息
                    if (chatAdapter != null && ValidationUtils.isCollectionNotEmpty(chatAdapter.messages)) {
                        Message firstMsg = chatAdapter.messages.get(0);
                        // Asks for unread count minus 20 messages before the oldest shown one, in
                        // direction 1, the same direction onTopReached uses for older pages.
                        // Example: 85 unread asks for 65.
                        ChatManager.INSTANCE.fetchHistory(targetId, conversation.getUnreadCount() - 20, firstMsg, 1, (List<? extends Message> list) -> {
                            messages.addAll(0, list);
                            chatAdapter.notifyItemRangeInserted(0, list.size());
                            messageList.scrollToPosition(0);
                            if (chatPresenter != null) {
                                chatPresenter.markAsRead();
                            }
                            unreadHintView.setVisibility(View.GONE);
                            return null;
                        });
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        replyScrollView = (HorizontalScrollView) findViewById(R.id.reply_top_chats);
        final TextView reply1 = (TextView) findViewById(R.id.reply1);
        // Shared by the four quick replies. Each click fills the map, logs the event with the
        // reply index and clears the map, then puts the reply text in the input, sends it through
        // onReset and hides the row.
        final Map replyMap = new HashMap<>();
        reply1.setOnClickListener(new OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View operateView) {
                replyMap.put("replyIndex", "1");
                StatUtil.onEvent(52802004, replyMap);
                replyMap.clear();
                chatInput.setText(reply1.getText().toString());
                onReset();
                replyScrollView.setVisibility(View.GONE);
                SensorsDataAutoTrackHelper.trackViewOnClick(operateView);
            }
        });
        final TextView reply2 = (TextView) findViewById(R.id.reply2);
        reply2.setOnClickListener(new OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                replyMap.put("replyIndex", "2");
                StatUtil.onEvent(52802004, replyMap);
                replyMap.clear();
                chatInput.setText(reply2.getText().toString());
                onReset();
                replyScrollView.setVisibility(View.GONE);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        final TextView reply3 = (TextView) findViewById(R.id.reply3);
        reply3.setOnClickListener(new OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                replyMap.put("replyIndex", "3");
                StatUtil.onEvent(52802004, replyMap);
                replyMap.clear();
                chatInput.setText(reply3.getText().toString());
                onReset();
                replyScrollView.setVisibility(View.GONE);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        final TextView reply4 = (TextView) findViewById(R.id.reply4);
        reply4.setOnClickListener(new OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                replyMap.put("replyIndex", "4");
                StatUtil.onEvent(52802004, replyMap);
                replyMap.clear();
                chatInput.setText(reply4.getText().toString());
                onReset();
                replyScrollView.setVisibility(View.GONE);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });


        // Private chat. The adapter gets sendToUserIcon as it stands before any profile lookup
        // runs, since the constructor calls checkFriendAndOpen only after initView.
        if ("".equals(chatType)) {
            blankView.setVisibility(GONE);
            messageList.setVisibility(VISIBLE);
            chatInput.setVisibility(VISIBLE);

            // 私信
            chatAdapter = new ChatAdapter(activity, 2131559607, messages,
                    sendToUserIcon, StringUtil2.INSTANCE.afterLastUnderscore(targetId));

            String conversationId = String.format(
                    "",
                    StringUtil2.INSTANCE.afterLastUnderscore(targetId));
            V2TIMManager.getConversationManager().getConversation(conversationId, new V2TIMValueCallback<V2TIMConversation>() {
                @Override
                public void onSuccess(V2TIMConversation conversation) {
                    // Presenter creation and list setup wait for the SDK conversation, so
                    // chatPresenter stays null until then.
                    chatPresenter = new ChatPresenter(ChatDetailView.this, conversation);
                    setupMessageList(rootView);
                }

                @Override
                public void onError(int code, String desc) {
                    LogUtil.error("ChatDetailView---", desc);
                }
            });
        } else if ("Group".equals(chatType) && isGroupChat && ValidationUtils.isStringNotEmpty(targetId)) {

            // Selection callbacks from the adapter. onMessageAdded removes a deselected message
            // and onMessageUpdated adds a selected one. The save bar's text colour switches
            // between two colour resources depending on whether anything is selected.
            MessageListener listener = new MessageListener() {
                @Override
                public void onMessageAdded(Message msg) {
                    if (msg != null && ValidationUtils.isCollectionNotEmpty(selectedMessages)) {
                        if (selectedMessages.contains(msg)) {
                            selectedMessages.remove(msg);
                        }
                    }
                    if (selectedMessages.size() <= 0) {
                        multiSelectView.setTextColor(ContextCompat.getColor(activity, 2131099850));
                    }
                }

                @Override
                public void onMessageUpdated(Message msg) {
                    selectedMessages.add(msg);
                    multiSelectView.setTextColor(ContextCompat.getColor(activity, 2131099745));
                }
            };

            chatAdapter = new ChatAdapter(activity, 2131559607,
                    messages, classGroup, listener);

            // Group conversations use the "group_" prefix followed by the full targetId.
            String conversationId = String.format("group_%s", targetId);
            V2TIMManager.getConversationManager().getConversation(conversationId, new V2TIMValueCallback<V2TIMConversation>() {
                @Override
                public void onSuccess(V2TIMConversation conversation) {
                    // Only the first @ record is checked. At types 1 and 2 it shows the mention
                    // hint with its seq. With no @ records, an unread count strictly between 20
                    // and 200 shows the count hint instead; exactly 20 or 200 shows nothing.
                    List<V2TIMGroupAtInfo> groupAtInfoList = conversation.getGroupAtInfoList();
                    if (ValidationUtils.isCollectionNotEmpty(groupAtInfoList)) {
                        V2TIMGroupAtInfo groupAtInfo = groupAtInfoList.get(0);
                        if (groupAtInfo.getAtType() == 2 || groupAtInfo.getAtType() == 1) {
                            showUnreadHint(getResources().getString(2131886948), groupAtInfo.getSeq());
                            pendingScrollType = 0; // Time-based (Mention)
                        }

                    } else {
                        // 未读数在20到200之间时显示数量
                        if (conversation.getUnreadCount() > 20 && conversation.getUnreadCount() < 200) {
                            String value = String.valueOf(conversation.getUnreadCount());
                            unreadHintView.setText(String.format(activity.getResources().getString(2131886994), value));
                            unreadHintView.setVisibility(View.VISIBLE);
                            pendingScrollType = 1; // Count-based
                        }
                    }
                    // Stored for the count-based hint click, which reads its unread count.
                    ChatDetailView.this.conversation = conversation;


                    // 初始化
                    chatPresenter = new ChatPresenter(ChatDetailView.this, conversation);
                    blankView.setVisibility(GONE);
                    messageList.setVisibility(VISIBLE);
                    chatInput.setVisibility(VISIBLE);
                    chatInput.setIsClassGroup(classGroup);
                    setupMessageList(rootView);
                }

                @Override
                public void onError(int code, String desc) {
                    LogUtil.error("ChatDetailView---", "conver" + desc);

                }
            });

        }

        LogUtil.debug("ChatDetailView---", "initView,chatType="+chatType);

        passwordLayout = findViewById(R.id.passwordLayout);
        passwordText = findViewById(R.id.passwordText);
        // Tapping the banner hides it and puts its text in the input without sending.
        passwordLayout.setOnClickListener(new OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                passwordLayout.setVisibility(GONE);
                chatInput.setText(passwordText.getText().toString());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        passwordLayout.setVisibility(GONE);
        LogUtil.debug("eventbus","register");
        // Must be balanced by unregisterEvents, or the bus keeps delivering to this view.
        EventBus.getDefault().register(this);

    }

    /**
     * Runs after each conversation fetch (private, group or post room) once chatPresenter is
     * assigned. It marks the conversation read, swaps in the adapter, installs touch, paging and
     * long-press handlers, and starts the presenter.
     */
    private void setupMessageList(View rootView) {
        markConversationRead();
        messageList.swapAdapter(chatAdapter, true);
        messageList.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 用户点击列表的时候关闭键盘和更多等面板
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Any touch-down on the list collapses the keyboard and panels. Returning
                    // false lets the list still scroll.
                    chatInput.setInputMode(ChatInput.InputMode.NONE);
                }
                return false;
            }
        });

        messageList.addOnScrollListener(new UpLoadMoreListener() {
            @Override
            public void onTopReached() {
                // Once a mention jump has set firstUnreadSeq, group chats page older messages
                // through ChatManager 20 at a time before the first shown message. Otherwise the
                // presenter loads history anchored on lastMessage, or on null when the list is
                // empty.
                if (chatType.equals("Group") && firstUnreadSeq > 0) {
                    if (chatAdapter != null && ValidationUtils.isCollectionNotEmpty(chatAdapter.messages)) {
                        Message firstMessage = chatAdapter.messages.get(0);
                        ChatManager.INSTANCE.fetchHistory(targetId, 20, firstMessage, 1, (List<? extends Message> list) -> {
                            messages.addAll(0, list);
                            chatAdapter.notifyItemRangeInserted(0, list.size());
                            return null;
                        });
                    }
                } else {
                    chatPresenter.loadHistory(messages.size() > 0 ? lastMessage : null);
                }
            }

            @Override
            public void onBottomReached() {
                // Only after a mention jump: appends a page of 20 newer messages after the last
                // shown one. Before that, new messages reach the list through the presenter.
                if (chatAdapter != null && ValidationUtils.isCollectionNotEmpty(chatAdapter.messages) && firstUnreadSeq > 0) {
                    Message lastMessage = chatAdapter.messages.get(chatAdapter.messages.size() - 1);
                    ChatManager.INSTANCE.fetchHistory(targetId, 20, lastMessage, 2, (List<? extends Message> list) -> {
                        messages.addAll(list);
                        // The range start is computed after addAll. Example: 40 items plus 20
                        // fetched gives an item count of 60, so the insert covers positions 40 to
                        // 59.
                        chatAdapter.notifyItemRangeInserted(chatAdapter.getItemCount() - list.size(), list.size());
                        return null;
                    });
                }
            }

            @Override
            public void onScrollStateUpdated(int newState) {
                // Dragging hides the unread hint and blocks the auto-scroll in messageModifyEvent.
                // Idle and settling states clear the flag.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // 当用户手指触碰屏幕开始拖动时，标记为正在滚动
                    userScrolling = true;
                    unreadHintView.setVisibility(View.GONE);
                }  else{
                    // 非拖动状态时重置标记
                    userScrolling = false;
                }

            }
        });


        // Bound only here, so onLoadFinished and onSetEnabled depend on setupMessageList having
        // run.
        voiceSendingView = (VoiceSendingView) rootView.findViewById(R.id.voiceSendingView);

        // 开始加载
        chatPresenter.start();

        //消息点击与长按的逻辑处理
        chatAdapter.setMessageActionListener(new ChatAdapter.OnMessageActionListener() {
            // Offers delete and resend. Delete calls remove() on the message and drops it from the
            // list. Resend drops the list entry and sends the same SDK message again through
            // sendMessage2.
            @Override
            public void onMessageClick(Message message) {
                List<DialogListItem> askAllList = new ArrayList<>();
                DialogListItem listItem = new DialogListItem("delete", activity.getString(2131886660));
                DialogListItem listItem_res = new DialogListItem("resend", activity.getString(2131886459));
                askAllList.add(listItem);
                askAllList.add(listItem_res);
                ReportDialog askAllDialog = new ReportDialog(activity, askAllList);
                askAllDialog.setOnItemSelectListener(new ReportDialog.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(String key, int position) {
                        if (key.equals("delete")) {
                            message.remove();
                            messages.remove(message);
                            chatAdapter.notifyDataSetChanged();
                        } else if (key.equals("resend")) {
                            messages.remove(message);
                            sendMessage2(message.getMessage());
                        }
                    }
                });
                AppUtil.safeShow(askAllDialog);
            }

            @Override
            public void onMessageLongClick(View view, Message msg) {

                // No menu is shown for status-1 messages or while the global multi-select flag is
                // set.
                if (msg.getMessage() != null) {
                    if (msg.getMessage().getStatus() == 1) {
                        return;
                    }
                }
                if (ModeState.INSTANCE.getFlag()) {
                    return;
                }
                PopupWindow popup = new PopupWindow(activity);
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View contentView = inflater.inflate(2131558963, null);
                // Measuring with 0 (MeasureSpec UNSPECIFIED) gives the popup's natural size, which
                // the offsets below use.
                contentView.measure(0,0);

                // Menu rules: select appears when setMessageSelectable(true) was called and the
                // message is not a red bag or red-bag tip; forward is hidden for voice, red bags
                // and gifts; copy appears for text or action-131 custom messages; revoke is
                // limited to the user's own messages within 120 seconds that are neither red bags
                // nor gifts.
                TextView tv_select = contentView.findViewById(R.id.tv_select);
                TextView tv_forward = contentView.findViewById(R.id.tv_forward);
                TextView tv_delete = contentView.findViewById(R.id.tv_delete);
                TextView tv_copy = contentView.findViewById(R.id.tv_copy);
                TextView tv_revoke = contentView.findViewById(R.id.tv_revoke);

                //长按 多选按钮
                if(messageSelectable){
                    tv_select.setVisibility(VISIBLE);
                }else{
                    tv_select.setVisibility(GONE);
                }

                //红包消息不可多选
                if(msg instanceof CustomMessage){
                    if(((CustomMessage) msg).getRedBag() != null || ((CustomMessage) msg).getRedBagTip() != null) {
                        tv_select.setVisibility(View.GONE);
                    }
                }

                //转发控制
                if(!(msg instanceof VoiceMessage)){
                    if(msg instanceof CustomMessage){
                        if((((CustomMessage) msg).getRedBag() != null) || (((CustomMessage) msg).imSendGiftMsg != null)) {
                            tv_forward.setVisibility(View.GONE);
                        } else {
                            tv_forward.setVisibility(View.VISIBLE);
                        }
                    } else {
                        tv_forward.setVisibility(View.VISIBLE);
                    }

                }else{
                    tv_forward.setVisibility(View.GONE);
                }

                //拷贝控制
                if ((msg instanceof TextMessage) || (msg instanceof CustomMessage && ((CustomMessage) msg).userAction == 131)) {
                    tv_copy.setVisibility(View.VISIBLE);
                } else {
                    tv_copy.setVisibility(View.GONE);
                }

                //撤回控制
                if ((msg instanceof CustomMessage && ((CustomMessage) msg).getRedBag() != null)) {
                    tv_revoke.setVisibility(View.GONE);
                } else if (System.currentTimeMillis() - msg.getMessage().getTimestamp() * 1000 > 120 * 1000) {
                    tv_revoke.setVisibility(View.GONE);
                }else if (msg instanceof CustomMessage && ((CustomMessage) msg).imSendGiftMsg != null) {
                    tv_revoke.setVisibility(View.GONE);
                } else {
                    tv_revoke.setVisibility(View.VISIBLE);
                    StatUtil.onEvent(60014004);
                }

                // The sender is compared with the current user id converted to a string.
                if(!msg.getMessage().getSender().equals(String.valueOf(ServerHandler.getCurrentUserId()))){
                    tv_revoke.setVisibility(View.GONE);
                }

                tv_revoke.setOnClickListener(new OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View view) {
                        // On success the message leaves the list, and on failure a toast appears.
                        // The popup closes either way.
                        V2TIMManager.getMessageManager().revokeMessage(
                                msg.getMessage(), new V2TIMCallback(){
                                    @Override
                                    public void onSuccess() {
                                        messages.remove(msg);
                                        chatAdapter.notifyDataSetChanged();
                                        popup.dismiss();
                                    }

                                    @Override
                                    public void onError(int i, String s) {
                                        popup.dismiss();
                                        ToastUtils2.showGlobal("此消息不可撤回");
                                    }
                                });
                        StatUtil.onEvent(60014005);
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });


                //多选
                tv_select.setOnClickListener(new OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View v) {
                        // Enters multi-select: shows the save bar, hides the input, sets the
                        // global ModeState flag that also suppresses this menu, and selects the
                        // pressed message, matched by msgID.
                        multiSelectView.setVisibility(View.VISIBLE);
                        chatInput.setVisibility(View.GONE);
                        ModeState.INSTANCE.setFlag(true);
                        popup.dismiss();
                        if (selectListener != null) {
                            selectListener.onDone();
                        }
                        if (ValidationUtils.isCollectionNotEmpty(messages)) {
                            for (Message message : messages) {
                                if (msg.getMessage().getMsgID().equals(message.getMessage().getMsgID())) {
                                    message.setSelect(true);
                                    selectedMessages.add(message);
                                    break;
                                }
                            }
                            //  将当前消息刷新回选中态
                            chatAdapter.notifyDataSetChanged();
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });

                //转发消息
                tv_forward.setOnClickListener(new OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, ContactActivity.class);
                        intent.putExtra("", ServerHandler.getCurrentUserId());
                        intent.putExtra("topTitle", activity.getString(2131888182));
                        intent.putExtra("forward", true);
                        // The forward copy is made now and held in forwardMessage until the
                        // contact result arrives with request 4015.
                        forwardMessage = V2TIMManager.getMessageManager().createForwardMessage(msg.getMessage());

                        activity.startActivityForResult(intent,4015);

                        popup.dismiss();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });

                //删除消息
                tv_delete.setOnClickListener(new OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View v) {
                        msg.remove();
                        messages.remove(msg);

                        chatAdapter.notifyDataSetChanged();
                        popup.dismiss();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });

                //拷贝消息
                tv_copy.setOnClickListener(new OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View v) {
                        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        // Copies the text built by MessageTextBuilder to the clipboard as plain
                        // text.
                        ClipData clipData = ClipData.newPlainText("message", MessageTextBuilder.buildMessageText(msg));
                        clipboard.setPrimaryClip(clipData);
                        popup.dismiss();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });

                popup.setContentView(contentView);
                popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                popup.setOutsideTouchable(true);
                popup.setFocusable(true);
                popup.update();
                // Centres the popup over the bubble. When the bubble is wider, x = bubble/2 −
                // popup/2; otherwise x shifts by half the overflow plus 10 dp, leftward for own
                // messages and rightward for others. y lifts it by bubble height plus popup height
                // so it sits above. Example: a 300 px bubble and a 200 px popup give x = 50.
                int xOffset,yOffset;
                if (msg.isSelf()){
                    if (view.getWidth()<=popup.getContentView().getMeasuredWidth()){
                        xOffset = -(popup.getContentView().getMeasuredWidth()/2
                                -view.getWidth()/2+DensityUtils.dp2px(10.0F));
                    }else {
                        xOffset = view.getWidth()/2-popup.getContentView().getMeasuredWidth()/2;
                    }
                }else {
                    if (view.getWidth()<=popup.getContentView().getMeasuredWidth()){
                        xOffset = popup.getContentView().getMeasuredWidth()/2
                                -view.getWidth()/2+DensityUtils.dp2px(10.0F);
                    }else{
                        xOffset = view.getWidth()/2-popup.getContentView().getMeasuredWidth()/2;
                    }
                }

                popup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("")));
                yOffset = -(view.getHeight()+popup.getContentView().getMeasuredHeight());
                popup.showAsDropDown(view,xOffset,yOffset);

            }
        });


        //群头像长按时聊天框增加@消息接口
        if (isGroupChat) {
            // In group chats, long-pressing an avatar inserts "@name" into the input and records
            // the mention for onReset. Messages without a group id are ignored.
            chatAdapter.setAvatarLongClickListener(new ChatAdapter.OnAvatarLongClickListener() {
                @Override
                public void onAvatarLongClick(View itemView, V2TIMMessage v2TIMMessage, String id) {
                    if (v2TIMMessage != null && id != null && v2TIMMessage.getGroupID() != null) {
                        String name = v2TIMMessage.getNickName();
                        if (chatInput != null) {
                            chatInput.setNameText("@" + name);
                            AtUserBean atUserBean = new AtUserBean(name, id, 0);
                            atUsers.add(atUserBean);
                        }
                    }
                }
            });
        }

    }

    /**
     * Reads the friend entry for the id suffix. An empty result, a missing piece or an error falls
     * back to loadUserInfo. A found friend passes its profile and remark to applyUserInfo, so the
     * remark wins over the nickname.
     */
    private void queryFriendInfo(final Activity activity, String friendIdentify) {
        List<String> list = new ArrayList<>();
        list.add(StringUtil2.INSTANCE.afterLastUnderscore(friendIdentify));
        V2TIMManager.getFriendshipManager().getFriendsInfo(list, new V2TIMValueCallback<List<V2TIMFriendInfoResult>>() {
            @Override
            public void onSuccess(List<V2TIMFriendInfoResult> v2TIMFriendInfoResults) {
                if (ValidationUtils.isCollectionEmpty(v2TIMFriendInfoResults)) {
                    loadUserInfo(activity, friendIdentify);
                    return;
                }

                V2TIMFriendInfoResult friendInfoResult = v2TIMFriendInfoResults.get(0);
                if (friendInfoResult == null) {
                    loadUserInfo(activity, friendIdentify);
                    return;
                }

                V2TIMFriendInfo friendInfo = friendInfoResult.getFriendInfo();
                if (friendInfo == null) {
                    loadUserInfo(activity,friendIdentify);
                    return;
                }

                String friendRemark = friendInfo.getFriendRemark();
                V2TIMUserFullInfo friendInfo2 = friendInfo.getUserProfile();
                applyUserInfo(activity, friendInfo2, friendRemark);

            }

            @Override
            public void onError(int code, String desc) {
                loadUserInfo(activity, friendIdentify);
            }
        });
    }

    /**
     * Fetches the group by its id suffix. Errors and empty results report onGroupInfo(null);
     * otherwise the first result goes to applyGroupInfo.
     */
    public void queryGroupInfo(final Activity activity, String groupIdentify) {

        List<String> list = new ArrayList<>();
        list.add(StringUtil2.INSTANCE.afterLastUnderscore(groupIdentify));
        V2TIMManager.getInstance();
        V2TIMManager.getGroupManager().getGroupsInfo(list,new V2TIMValueCallback<List<V2TIMGroupInfoResult>>(){

            @Override
            public void onError(int code, String desc) {
                if (groupInfoListener != null) {
                    groupInfoListener.onGroupInfo(null);
                }
            }

            @Override
            public void onSuccess(List<V2TIMGroupInfoResult> v2TIMGroupInfoResults) {
                if (ValidationUtils.isCollectionEmpty(v2TIMGroupInfoResults)) {
                    if (groupInfoListener != null) {
                        groupInfoListener.onGroupInfo(null);
                    }
                    return;
                }
                V2TIMGroupInfoResult groupInfoResult = v2TIMGroupInfoResults.get(0);
                V2TIMGroupInfo groupInfo = groupInfoResult.getGroupInfo();
                applyGroupInfo(activity, groupInfo);
            }
        });
    }

    /**
     * Decides whether the peer is a friend, first from the static cache and otherwise through
     * checkFriend. Result types 1 and 3 take the friend path, where a remark is available. Any
     * other type, an empty result or an error loads the plain profile.
     */
    public void checkFriendAndOpen(final Activity activity, String friendIdentify) {
        // 使用缓存信息做判断
        if (friendRelationCache.containsKey(friendIdentify)) {
            int result = friendRelationCache.get(friendIdentify).intValue();
            if (result != 1 && result != 3) {
                loadUserInfo(activity, friendIdentify);
            } else {
                queryFriendInfo(activity, friendIdentify);
            }
            return;
        }

        List<String> list = new ArrayList<>();
        list.add(StringUtil2.INSTANCE.afterLastUnderscore(friendIdentify));
        V2TIMManager.getFriendshipManager().checkFriend(list, 2,new V2TIMValueCallback<List<V2TIMFriendCheckResult>>(){

            @Override
            public void onSuccess(List<V2TIMFriendCheckResult> v2TIMFriendCheckResults) {
                if (ValidationUtils.isCollectionEmpty(v2TIMFriendCheckResults)) {
                    loadUserInfo(activity, friendIdentify);
                    return;
                }
                V2TIMFriendCheckResult checkResult = v2TIMFriendCheckResults.get(0);
                if (checkResult != null) {
                    int resultType = checkResult.getResultType();
                    // Only successful checks are cached, keyed by the full identify rather than
                    // the suffix sent to the SDK.
                    friendRelationCache.put(friendIdentify, resultType);
                    if (resultType == 1 || resultType == 3) {
                        queryFriendInfo(activity, friendIdentify);
                    } else {
                        loadUserInfo(activity, friendIdentify);
                    }
                } else {
                    loadUserInfo(activity, friendIdentify);
                }
            }

            @Override
            public void onError(int code, String desc) {
                loadUserInfo(activity, friendIdentify);
            }
        });
    }

    /**
     * Plain profile fetch, with no friend remark. An empty result or an error reports
     * onUserInfo(null), leaving the name that was set in the constructor.
     */
    private void loadUserInfo(final Activity activity,  String friendIdentify) {
        List<String> list = new ArrayList<>();
        list.add(StringUtil2.INSTANCE.afterLastUnderscore(friendIdentify));
        V2TIMManager.getInstance().getUsersInfo(list, new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
            @Override
            public void onSuccess(List<V2TIMUserFullInfo> v2TIMUserFullInfos) {
                if (ValidationUtils.isCollectionEmpty(v2TIMUserFullInfos)) {
                    if (chatViewListener != null) {
                        chatViewListener.onUserInfo(null);
                    }
                    return;
                }
                V2TIMUserFullInfo v2TIMUserFullInfo = v2TIMUserFullInfos.get(0);
                applyUserInfo(activity, v2TIMUserFullInfo, "");
            }

            @Override
            public void onError(int code, String desc) {
                if (chatViewListener != null) {
                    chatViewListener.onUserInfo(null);
                }
            }
        });
    }

    public void stopScrolling() {
        if (messageList != null) {
            messageList.stopScroll();
        }
    }

    /**
     * Shows the live entry only when the bean says it has a route.
     */
    public void setLiveEntry(ChatdetailBean.LiveBean  LiveEntry){
        if(LiveEntry.getHas_route()){
            setLiveEntryData(LiveEntry);
        }
    }

    /**
     * Shows the entry, logs an exposure with the host id from the route's data map, and fills the
     * avatar, title and name where they are given.
     */
    public void setLiveEntryData(final ChatdetailBean.LiveBean  bean){
        liveEntryLayout.setVisibility(VISIBLE);
        if(bean.getRoute() != null){
            Map map = (Map) bean.getRoute().get("data");
            if(map != null){
                StatUtil.trackKeyValueEvent("feed_live_item_exp", new KeyValueEvent("anchor_id",map.get("host_id")), new KeyValueEvent("page_type", "chat"));
            }
        }
        if(bean.getUser_icon_url() != null){
            String url = bean.getUser_icon_url();
            ImageLoader.loadImageWithDefaults(activity, url, 0, liveAvatarView);
        }
        if(bean.getLive_text() != null){
            liveTitleView.setText(bean.getLive_text());
        }
        if(bean.getUser_name() != null){
            liveNameView.setText(bean.getUser_name());
        }
        // Logs the click. If the live screen is already running for the same room id as the cached
        // live parameters, it walks the activity list, finishing each activity until it reaches a
        // LiveTrtcActivity, instead of opening the room again. Otherwise it jumps through the
        // route.
        liveEntryLayout.setOnClickListener(new OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                JSONObject object = JsonUtil.toJSONObject(bean.getRoute());
                if (object != null) {
                    JSONObject data = object.optJSONObject("data");
                    if (data != null) {
                        StatUtil.trackKeyValueEvent("feed_live_item_click", new KeyValueEvent("anchor_id",data.optInt("host_id")), new KeyValueEvent("page_type", "chat"));

                        int room_id = data.optInt("");
                        if (LiveTrtcActivity.Companion.isRunning()) {
                            LiveUserInfoCache liveUserInfoCache = LiveUserInfoCache.instance;
                            if (liveUserInfoCache.getLiveParam() != null && room_id == liveUserInfoCache.getLiveParam().getRoom_id()) {
                                for (Activity activity : ActivityUtils.getActivityList()) {
                                    if (activity instanceof LiveTrtcActivity) {
                                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                        return;
                                    }
                                    activity.finish();
                                }
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                return;
                            }
                        }
                    }
                }
                UnifyJumpHandler.INS.jump(activity, bean.getRoute(), false);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }


    public void setShowListener(final ShowListener listener) {
        this.showListener = listener;
    }

    // 新消息到来时，列表不在底部则显示新消息提示
    public void showNewMessageHint() {

        // Live groups only. After 400 ms, the new-message hint shows when the final item is not
        // visible, a new message is pending and the newest message is not the user's own. Example:
        // with 50 items, last visible 48 gives 2 and shows the hint; 49, the final item, gives 1
        // and does not.
        if (groupLive && handler != null && chatAdapter != null && messageList != null && unreadHintView != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (chatAdapter.getItemCount() > 0) {
                        MyLinearLayoutManager layoutManager = (MyLinearLayoutManager) messageList.getLayoutManager();
                        int lastIndex = layoutManager.findLastVisibleItemPosition();
                        if ((chatAdapter.getItemCount() - lastIndex) > 1 && pendingNewMessage && !messages.get(messages.size()-1).isSelf()) {
                             unreadHintView.setText(activity.getResources().getString(2131886992));
                             unreadHintView.setVisibility(View.VISIBLE);

                            // Replaces the unread-hint click set in initView; the hint now jumps
                            // to the newest item.
                            unreadHintView.setOnClickListener(new OnClickListener() {
                                @SensorsDataInstrumented
                                @Override
                                public void onClick(View v) {
                                    messageList.scrollToPosition(chatAdapter.getItemCount() - 1);
                                    unreadHintView.setVisibility(View.GONE);
                                    reportGroupEvent("3",true);
                                    SensorsDataAutoTrackHelper.trackViewOnClick(v);

                                }
                            });
                            reportGroupEvent("3",false);

                        } else if (((TextView) unreadHintView).getText().equals(activity.getResources()
                                                                                        .getString(2131886992))){
                            // Otherwise the hint is hidden only when it currently shows this
                            // new-message text, so a mention or count hint stays visible.
                            unreadHintView.setVisibility(View.GONE);
                        }
                    }

                }
            }, 400);

        }
    }

    /**
     * 移除指定ID消息
     *
     * @param msgID
     */
    public void removeMessagesById(String msgID) {
        // Removes every entry with this msgID, but only when layout is not in progress and the
        // presenter exists. Otherwise nothing is removed.
        if (messageList != null && !messageList.isComputingLayout() && chatPresenter != null && ValidationUtils.isCollectionNotEmpty(messages)) {
            List<Message> removeList = new ArrayList<>();
            for (int i = 0; i < messages.size(); i++) {
                if(messages.get(i).getMessage().getMsgID().equals(msgID)) {
                    removeList.add(messages.get(i));
                }
            }
            messages.removeAll(removeList);
            chatAdapter.notifyDataSetChanged();
        }

    }

    public void setSilence(boolean silence) {
        this.silenced = silence;
        if (chatInput != null) {
            chatInput.setSilence(silence);
        }
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    /**
     * Class roles 17, 18, 19 and 30 mark the input as admin. Other roles leave any earlier admin
     * flag as it was.
     */
    public void setOtherInfo(ChatdetailBean.OtherInfoBean otherInfo) {
        this.otherInfo = otherInfo;

        if (chatInput != null && (otherInfo.getClass_role() == 19
                || otherInfo.getClass_role() == 17
                || otherInfo.getClass_role() == 30
                || otherInfo.getClass_role() == 18)) {
            chatInput.setIsClassAdmin(true);
        }

    }

    // 查找特定消息，并滚动到该消息
    public void scrollToMessage(Message message, boolean smooth) {
        // Finds the message by equals in the adapter's list and does nothing when it is absent.
        // The smooth option uses the posted bottom alignment; otherwise it jumps straight to the
        // position. chatAdapter must already exist.
        boolean isNotEmpty = ValidationUtils.isCollectionNotEmpty(chatAdapter.messages);
        if (isNotEmpty) {
            int index = chatAdapter.messages.indexOf(message);
            if (index != -1) {
                if (smooth) {
                    scrollToPositionDelayed(index);
                } else {
                    messageList.scrollToPosition(index);
                }
            }
        }
    }

    public void showReplyScroll() {
        replyScrollView.setVisibility(View.VISIBLE);
    }

    /**
     * Acts only when markConversationRead flagged a pending follow: it then posts a FollowEvent
     * and hides the honor banner.
     */
    private void dismissFollowBanner() {
        if (followPending) {
            EventBus.getDefault().post(new FollowEvent(""));
            honorLayout.setVisibility(View.GONE);
        }
    }

    //显示未读消息提示， text 为提示文字， offset 为未读消息的 seq
    public void showUnreadHint(String text, long offset) {
        // A seq above 0 stored here also switches onTopReached and onBottomReached to ChatManager
        // paging.
        this.firstUnreadSeq = offset;
        unreadHintView.setText(text);
        unreadHintView.setVisibility(VISIBLE);

    }

    /**
     * The preview result returns with request 400 and is sent by sendImageFromIntent. A null path,
     * such as a camera result without a file, does nothing.
     */
    public void openImagePreview(String path) {
        if (path == null) {
            return;
        }
        Intent intent = new Intent(activity, ImagePreviewActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("can_edit", true);
        activity.startActivityForResult(intent, 400);
    }

    /**
     * Post rooms only. Fetches the room info in a background AsyncTask behind a progress dialog,
     * then either shows the server error in the blank view or opens the "group_" conversation for
     * room_id. The adapter and presenter are built there, followed by setupMessageList. The
     * returned map must not be null.
     */
    public void loadPostRoom() {
        if ("Group".equals(chatType) && ValidationUtils.isStringNotEmpty(postGroupId)) {
            new AsyncTask<String, String, Map<String, String>>() {
                private Dialog progressDialog;

                @Override
                public Map<String, String> doInBackground(String... params) {
                    return ServerApi.getPostRoomInfo(postGroupId);
                }

                @Override
                public void onPostExecute(Map<String, String> map) {
                    AppUtil.safeDismiss(progressDialog);
                    String room = map.get("room_id");
                    String errorMsg = map.get("error_msg");
                    if (ValidationUtils.isStringNotEmpty(errorMsg)) {
                        showBlankInfo(errorMsg);
                    } else if (ValidationUtils.isStringNotEmpty(room)) {
                        String conversationId = String.format("group_%s", room);
                        V2TIMManager.getConversationManager().getConversation(conversationId, new V2TIMValueCallback<V2TIMConversation>() {
                            @Override
                            public void onSuccess(V2TIMConversation conversation) {
                                ChatDetailView.this.conversation = conversation;
                                chatAdapter = new ChatAdapter(activity, 2131559607, messages);
                                if (showListener != null) {
                                    // Tells showListener whether the room has no last message yet.
                                    showListener.onShowChanged(conversation.getLastMessage() == null);
                                }
                                chatPresenter = new ChatPresenter(ChatDetailView.this, conversation);
                                blankView.setVisibility(GONE);
                                messageList.setVisibility(VISIBLE);
                                chatInput.setVisibility(VISIBLE);
                                setupMessageList(rootView);
                            }

                            @Override
                            public void onError(int code, String desc) {
                            }
                        });
                    }
                }

                @Override
                public void onPreExecute() {
                    super.onPreExecute();
                    progressDialog = AppUtil.showProgressDialog(activity, activity.getString(2131887134));
                }
            }.execute(new String[0]);
        }
    }

    /**
     * Looks up the ids through ChatManager. A status-6 target shows a toast but is still used as
     * the anchor, and each result MessageFactory can convert reloads the messages around it.
     * Lookup errors are ignored.
     */
    private void removeRecalledMessagesFrom(List<String> msgIds, String id) {
        ChatManager.INSTANCE.findMessages2(msgIds, new Function1<V2TIMMessage, Unit>() {
            @Override
            public Unit invoke(V2TIMMessage target) {
                if (target.getStatus() == 6) {
                    ToastUtils2.showGlobal("消息已被撤回");
                }

                Message msg = MessageFactory.createMessage(target);
                if (msg != null) loadMessagesAround(msg, id);
                return null;
            }
        }, new Function1<String, Unit>() {
            @Override
            public Unit invoke(String err) {
                return null;
            }
        });
    }
    /**
     * Replaces the whole list with the messages around the anchor. The hint is hidden and the
     * conversation marked read whether or not anything loaded.
     */
    private void loadMessagesAround(Message msg, String id) {
        ChatManager.INSTANCE.loadFrontAndBackMsg(id, msg, list -> {
            if (chatAdapter != null && ValidationUtils.isCollectionNotEmpty(list)) {
                messages.clear();
                messages.addAll(list);
                chatAdapter.notifyDataSetChanged();

                // 滚动到锚点后的新消息第一条
                if (list.size() > 1) {
                    // Index 1 is used when more than one message came back, and 0 when only one
                    // did.
                    messageList.scrollToPosition(1);
                } else {
                    messageList.scrollToPosition(0);
                }
            }
            unreadHintView.setVisibility(View.GONE);
            if (chatPresenter != null) {
                chatPresenter.markAsRead();
            }
            return null;
        });
    }

}
