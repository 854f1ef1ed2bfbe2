/*
 * Hosts a ChatView for a one-to-one chat or a group chat, chosen by the intent extras, and
 * forwards lifecycle events and activity results to it. In one-to-one chats the top bar's right
 * button opens a popup menu. The menu reads the blacklist, offers to block or unblock the peer,
 * and can clear the message list. The ChatView reports back through onAction, which changes the
 * title. If the intent lacks a usable id, the activity finishes at once.
 */
package cn.galvivo.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.RelativeLayout;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.R;
import cn.galvivo.bean.PopupItem;
import cn.galvivo.callback.ActionCallback;
import cn.galvivo.im.helper.FriendRefresher;
import cn.galvivo.im.view.ChatView;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.activity.hanlder.ActivityHelper;
import cn.galvivo.ui.view.PopupMenu;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.CollectionUtil;
import cn.galvivo.util.ToastUtil;

import com.tencent.TIMFriendResult;
import com.tencent.TIMFriendStatus;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 对话界面
 */
public class ChatDetailActivity extends BaseActivity implements View.OnClickListener, ActionCallback {
	private TextView topBarRightButton;
	private TopBar topBar;
	private ChatView chatView;
	private Handler handler;
	private String title = "";
	/**
	 * This id is used for the blacklist calls and is set only for one-to-one chats.
	 */
	private String chatTarget;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_detail);
		handler = new Handler();

		String chatType = getIntent().getStringExtra("chat_type");

		topBarRightButton = (TextView) findViewById(R.id.topBarRightBtn);
		topBarRightButton.setOnClickListener(this);
		topBar = (TopBar) findViewById(R.id.top_bar);
		findViewById(R.id.topBarLeftBtn).setOnClickListener(this);

		RelativeLayout rootView = (RelativeLayout) findViewById(R.id.root_view);
		// A missing chat_type is treated as a one-to-one chat ("C2C").
		if (CollectionUtil.isEmpty(chatType)) {
			chatType = "C2C";
		}

		if (chatType.equals("C2C")) {
			String fromId = getIntent().getStringExtra("from_id");//from_id
			User user = (User) getIntent().getSerializableExtra("user");

			// The id from the serialized user is used only when from_id is empty.
			if (CollectionUtil.isEmpty(fromId) && user != null ) {
				fromId = user.getIdInServer().toString();
			}
			if (!CollectionUtil.isNotEmpty(fromId)) {
				finish();
				return;
			}

			// Ids containing "tapi_" are used as they are; any other id must parse as a decimal
			// integer, which ActivityHelper.getChatId then maps to the chat id.
			chatTarget = fromId.contains("tapi_") ? fromId : ActivityHelper.getChatId(Integer.parseInt(fromId));
			chatView = new ChatView(this, fromId);
			chatView.setCallBack(this);
			rootView.addView(chatView);
			topBarRightButton.setVisibility(View.VISIBLE);
		} else if (chatType.equals("Group")) {
			// Group chats have no blacklist menu, so the right button is hidden.
			topBarRightButton.setVisibility(View.INVISIBLE);
			String fromId = getIntent().getStringExtra("from_id");//from_id
			String groupName = getIntent().getStringExtra("group_name");
			if (CollectionUtil.isNotEmpty(groupName)) {
				topBar.setTitle(groupName);
			}

			if (!CollectionUtil.isNotEmpty(fromId)) {
				finish();
				return;
			}

			chatView = new ChatView(this, fromId, chatType, true);
			rootView.addView(chatView);
		}

		if (chatView != null) {
			// When the ChatView calls onInit, the activity closes.
			chatView.setInitListener(new ChatView.OnInitListener() {
				@Override
				public void onInit() {
					finish();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// The right button is matched by reference and the left button by id; the left button
		// closes the ChatView before finishing.
		if (v == topBarRightButton) {
			queryBlacklistAndShowMenu(true);
		} else if (v.getId() == R.id.topBarLeftBtn) {
			if (chatView != null) {
				chatView.close();
			}
			finish();
		}
	}

	/**
	 * The blacklist is fetched fresh for every menu. With showMenu false the menu is rebuilt but
	 * not shown, which is how it is called after a successful block or unblock.
	 */
	private void queryBlacklistAndShowMenu(final boolean showMenu) {
		FriendRefresher.getBlackList(new TIMValueCallBack<List<String>>() {
			@Override
			public void onSuccess(List<String> blackList) {
				showMoreMenu(blackList, showMenu);
			}

			@Override
			public void onError(int code, String desc) {
				ToastUtil.showToast(ChatDetailActivity.this, getString(R.string.server_busy));
			}
		});

	}

	private void showMoreMenu(List<String> blackList, boolean showMenu) {
		List<PopupItem> items = new ArrayList<>();

		// A null or empty list, or one without chatTarget, leads to the block option.
		if (CollectionUtil.isNotEmpty(blackList) && blackList.contains(chatTarget)) {
			items.add(new PopupItem("remove_black", "解除屏蔽"));
		} else {
			items.add(new PopupItem("black_name", "屏蔽消息"));
		}
		items.add(new PopupItem("clear_message", "清空聊天"));

		PopupMenu menu = new PopupMenu(this, items, new PopupMenu.OnItemClickListener() {
			@Override
			public void onClick(PopupItem item) {
				switch (item.getKey()) {
					case "remove_black":
						FriendRefresher.removeFromBlackList(Collections.singletonList(chatTarget), new TIMValueCallBack<List<TIMFriendResult>>() {
							@Override
							public void onSuccess(List<TIMFriendResult> timFriendResults) {
								onFriendResult(timFriendResults);
							}

							@Override
							public void onError(int code, String desc) {
								ToastUtil.showToast(ChatDetailActivity.this, "解除屏蔽失败");
							}

							public void onFriendResult(List<TIMFriendResult> timFriendResults) {
								// Only the first result is checked, since a single id was sent.
								if (timFriendResults.get(0).getStatus() == TIMFriendStatus.TIM_FRIEND_STATUS_SUCC) {
									ToastUtil.showToast(ChatDetailActivity.this, "成功解除屏蔽");
									queryBlacklistAndShowMenu(false);
								}
							}
						});
						break;
					case "black_name":
						FriendRefresher.addToBlackList(Collections.singletonList(chatTarget), new TIMValueCallBack<List<TIMFriendResult>>() {
							@Override
							public void onSuccess(List<TIMFriendResult> timFriendResults) {
								onFriendResult(timFriendResults);
							}

							@Override
							public void onError(int code, String desc) {
								ToastUtil.showToast(ChatDetailActivity.this, "屏蔽消息失败");
							}

							public void onFriendResult(List<TIMFriendResult> timFriendResults) {
								if (timFriendResults.get(0).getStatus() == TIMFriendStatus.TIM_FRIEND_STATUS_SUCC) {
									ToastUtil.showToast(ChatDetailActivity.this, "成功屏蔽消息");
									queryBlacklistAndShowMenu(false);
								}
							}
						});
						break;
					case "clear_message":
						if (chatView != null) {
							chatView.clearMessages();
						}
						break;
				}
			}
		});
		if (showMenu) {
			// The negative 3 dp and 15 dp offsets move the menu left and up from the button,
			// aligned to its end.
			menu.showAsDropDown(topBarRightButton, -AppUtil.dp2px(3), -AppUtil.dp2px(15), Gravity.END);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (chatView != null) {
			chatView.onResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (chatView != null) {
			chatView.onDestroy();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (chatView != null) {
			chatView.onPause();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (chatView != null) {
			chatView.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onAction(Object... params) {
		// A Boolean first parameter shows the typing text for 3 seconds, then restores the last
		// title. A String first parameter becomes the new title. Any other value is ignored.
		if( params[0] != null && params[0] instanceof Boolean) {
			topBar.setTitle(getString(R.string.chat_typing));
			handler.postDelayed(new Runnable() {
				public void run() {
					topBar.setTitle(title);
				}
			}, 3000);
		} else if (params[0] != null && params[0] instanceof String) {
			title = (String) params[0];
			topBar.setTitle(title);
		}
	}
}
