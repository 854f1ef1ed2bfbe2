package cn.galvivo.modules.im.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;

import callback.GroupInfoCallback;
import callback.UserInfoCallback;
import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.modules.im.ui.views.ChatDetailView;
import cn.galvivo.util.ValidationUtils;

/**
 * The newer chat screen: a title bar over ChatDetailView. No file holds this class; written from its
 * openers (ChatLauncher, GroupMemberListActivity) and what ChatDetailView asks of its holder. The extras:
 * chat_type ("C2C" or "Group"), form_id (the user's or the group's IM id), group_name, group_kind
 * ("group", or "post" for a post bar's chat room), msg_seq (a group message to show), back_to_group.
 * The view's results (album, camera, preview...) come back through onActivityResultHandled; its
 * event-bus registration ends with the screen.
 */
public class ChatDetailActivity extends BaseActivity {

    private ChatDetailView chatDetailView;
    private TextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_detail_r5chat5);
        titleView = findViewById(R.id.chat_detail_title);
        findViewById(R.id.chat_detail_back).setOnClickListener(v -> finish());

        Intent intent = getIntent();
        String chatType = intent.getStringExtra("chat_type");
        String formId = intent.getStringExtra("form_id");
        if (ValidationUtils.isStringEmpty(formId)) {
            finish();
            return;
        }
        if ("Group".equals(chatType)) {
            String groupName = intent.getStringExtra("group_name");
            if (ValidationUtils.isStringNotEmpty(groupName)) {
                titleView.setText(groupName);
            }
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
                    if (ValidationUtils.isStringEmpty(titleView.getText().toString())) {
                        titleView.setText(errorMessage);
                    }
                }
            };
            if ("post".equals(intent.getStringExtra("group_kind"))) {
                chatDetailView = new ChatDetailView(this, formId, "Group", groupListener);
                chatDetailView.loadPostRoom();
            } else {
                chatDetailView = new ChatDetailView(this, formId, "Group", false, intent.getLongExtra("msg_seq", 0), groupListener);
            }
        } else {
            chatDetailView = new ChatDetailView(this, formId, new UserInfoCallback() {
                @Override
                public void onResult(boolean success, String code, String message) {
                }

                @Override
                public void onFailure(String errorMessage) {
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (chatDetailView != null) {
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
        if (chatDetailView != null) {
            chatDetailView.unregisterEvents();
        }
        super.onDestroy();
    }
}
