/*
 * Opens a one-to-one or group chat from the intent's extras, builds a ChatDetailView with the
 * constructor for that kind of chat, and fills the container with it. A group chat that is not a
 * post room also fetches the chat room's detail from the server: the request runs on the io
 * scheduler, the answer comes back on the main thread, and each part that is present goes to the
 * matching setter of the view. Activity results, pause and destroy are passed on to the view
 * whenever it was built.
 */
package cn.galvivo.modules.im.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;

import java.util.HashMap;
import java.util.Map;

import api.ApiClient;
import app.util2.StringUtil2;
import callback.GroupInfoCallback;
import callback.UserInfoCallback;
import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.modules.im.model.bean.ChatdetailBean;
import cn.galvivo.modules.im.ui.views.ChatDetailView;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.util.ValidationUtils;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The newer chat screen: a title bar over ChatDetailView. The extras: chat_type ("C2C" or "Group"),
 * form_id (the user's or the group's IM id), group_name, group_kind ("group", or "post" for a post bar's
 * chat room), msg_seq (a group message to show), back_to_group. The view's results (album, camera,
 * preview...) come back through onActivityResultHandled; its event-bus registration ends with the screen.
 * A group's chat asks the server for its chat room's detail (getChatroomInfo) and hands it to the view:
 * the group's red packets, the room's buttons, choosing messages for a note, the recalled messages, the
 * room's honour, live entry and activity, the class roles.
 */
public class ChatDetailActivity extends BaseActivity {

    /**
     * Built once in onCreate. It stays null when form_id is missing, because onCreate returns
     * early; onActivityResult, onPause and onDestroy still run then, which is why each of them
     * checks for null.
     */
    private ChatDetailView chatDetailView;
    /**
     * Shows the group_name extra first, then the name from the IM group info. If the lookup fails
     * and the title is still empty, it shows the error text instead.
     */
    private TextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_chat_detail);
        titleView = findViewById(R.id.chat_detail_title);
        findViewById(R.id.chat_detail_back).setOnClickListener(v -> finish());

        Intent intent = getIntent();
        String chatType = intent.getStringExtra("chat_type");
        String formId = intent.getStringExtra("form_id");
        // Without form_id, no view is made and the screen closes.
        if (ValidationUtils.isStringEmpty(formId)) {
            finish();
            return;
        }
        // Any chat_type other than exactly "Group", null included, opens a one-to-one chat.
        if ("Group".equals(chatType)) {
            String groupName = intent.getStringExtra("group_name");
            if (ValidationUtils.isStringNotEmpty(groupName)) {
                titleView.setText(groupName);
            }
            // Of this listener's methods, only onGroupInfo and onFailure change anything; onResult
            // ignores its arguments.
            GroupInfoCallback groupListener = new GroupInfoCallback() {
                @Override
                public void onResult(boolean success, String code, String message) {
                }

                @Override
                public void onGroupInfo(V2TIMGroupInfo groupInfo) {
                    if (groupInfo != null && ValidationUtils.isStringNotEmpty(groupInfo.getGroupName())) {
                        titleView.setText(groupInfo.getGroupName());
                    }
                }

                @Override
                public void onFailure(String errorMessage) {
                    // The error text replaces the title only while it is empty, so a name from the
                    // group_name extra survives a failed lookup.
                    if (ValidationUtils.isStringEmpty(titleView.getText().toString())) {
                        titleView.setText(errorMessage);
                    }
                }
            };
            // A post room loads through the view's loadPostRoom. It never reads msg_seq and never
            // calls getChatroomInfo.
            if ("post".equals(intent.getStringExtra("group_kind"))) {
                chatDetailView = new ChatDetailView(this, formId, "Group", groupListener);
                chatDetailView.loadPostRoom();
            } else {
                // msg_seq is 0 when the extra is absent.
                chatDetailView = new ChatDetailView(this, formId, "Group", false, intent.getLongExtra("msg_seq", 0), groupListener);
                loadChatroomInfo(formId);
            }
        } else {
            chatDetailView = new ChatDetailView(this, formId, new UserInfoCallback() {
                @Override
                public void onResult(boolean success, String code, String message) {
                }

                @Override
                public void onFailure(String errorMessage) {
                    // For a one-to-one chat this is the only place the title is set; onUserInfo
                    // leaves it as it is.
                    titleView.setText(errorMessage);
                }

                @Override
                public void onUserInfo(V2TIMUserFullInfo userInfo) {
                }
            });
        }
        ((FrameLayout) findViewById(R.id.chat_detail_container)).addView(chatDetailView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /** The group chat room's detail, handed to the view. */
    private void loadChatroomInfo(String formId) {
        Map<String, String> map = new HashMap<>();
        map.put("group_id", StringUtil2.INSTANCE.afterLastUnderscore(formId));
        // kind is always "group", because post rooms never reach this request.
        map.put("kind", "group");
        ApiClient.getInstance().getOrCreateApiService().getChatroomInfo(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<BaseResponse<ChatdetailBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The disposable goes to the base activity's addSubscribe.
                        addSubscribe(d);
                    }

                    @Override
                    public void onSuccess(BaseResponse<ChatdetailBean> response) {
                        // The detail is used only for state 200 with non-null data. onError does
                        // nothing, so a failed request leaves the chat without the room's detail
                        // and without any message.
                        if (response.state == 200 && response.data != null && chatDetailView != null) {
                            applyChatroomInfo(response.data);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    private void applyChatroomInfo(ChatdetailBean info) {
        chatDetailView.setRecallMsgList(info);
        // Any room whose detail arrived is marked as a live group, whatever the detail holds.
        chatDetailView.setIsGroupLive(true);
        if (info.getOther_info() != null) {
            chatDetailView.setOtherInfo(info.getOther_info());
        }
        if (info.getAll_chatroom_buttons() != null) {
            // The buttons get other_info along with them, even when other_info is null.
            chatDetailView.setChatRoomButtonsPaged(info.getAll_chatroom_buttons(), info.getOther_info());
        }
        if (info.getAll_function_availability() != null) {
            chatDetailView.setMessageSelectable(info.getAll_function_availability().getMulti_select());
        }
        if (info.getAll_class_admins() != null) {
            chatDetailView.setClassGroupRle(info.getAll_class_admins());
        }
        if (info.getTop_notice() != null) {
            chatDetailView.setHonorData(info.getTop_notice());
        }
        if (info.getLive_route() != null) {
            chatDetailView.setLiveEntry(info.getLive_route());
        }
        if (ValidationUtils.isCollectionNotEmpty(info.getCommercial_activities())) {
            // Only the first commercial activity is shown.
            chatDetailView.setCommercialEntry(info.getCommercial_activities().get(0));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (chatDetailView != null) {
            // Album, camera and preview results reach the view only through this call.
            chatDetailView.onActivityResultHandled(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (chatDetailView != null) {
            chatDetailView.pauseChat();
        }
    }

    @Override
    protected void onDestroy() {
        // The view's event-bus registration ends before the base activity's own teardown.
        if (chatDetailView != null) {
            chatDetailView.unregisterEvents();
        }
        super.onDestroy();
    }
}
