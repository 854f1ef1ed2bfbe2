/*
 * Shows one scheduled live passed in the live extra, either in a host form (edit or cancel menu,
 * invite, start now) or in a viewer form (sign-up toggle, forward). Invite and forward open
 * FriendsAndPostActivity for a result and record which one was chosen in pendingAction. The
 * returned channel and id are then sent to RoomApi.shareRoom, followed by a matching toast. Start
 * now logs into IM through ActivityHelper, whose success callback configures AvManager and
 * AvSettings and opens LiveActivity. Sign-up, cancel and share requests run in AsyncTasks that
 * update the views when they finish.
 */
package cn.galvivo.ui.activity.live;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.BaseActivity;
import cn.galvivo.MyApplication;
import cn.galvivo.R;
import cn.galvivo.av.model.AvManager;
import cn.galvivo.av.model.AvSettings;
import cn.galvivo.av.presenters.callback.LiveStateCallback;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.handler.RoomApi;
import cn.galvivo.helper.ImageLoader;
import cn.galvivo.ormlite.model.Live;
import cn.galvivo.ui.activity.LoginActivity;
import cn.galvivo.ui.activity.hanlder.ActivityHelper;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ConfirmDialog;
import cn.galvivo.util.ToastUtil;

public class LiveInfoActivity extends BaseActivity implements View.OnClickListener, LiveStateCallback {
	private Button rightButton;

	private Dialog typeDialog;

	private View hostLayout;

	private TextView inviteText;
	private TextView openNowText;

	// 查看

	private View viewerLayout;
	private TextView signText;
	private TextView forwardText;

	private ImageView coverImage;
	private TextView nameText;
	private TextView titleText;
	private TextView desText;
	private TextView openTime1Text;
	private TextView openTime2Text;
	private TextView signUpCountText;

	/**
	 * Required: the activity finishes at once when the live extra is missing.
	 */
	private Live live;

	private ActivityHelper liveShareHelper;

	/**
	 * Either invite or forward, set just before the friend picker opens. It is saved in
	 * onSaveInstanceState and read back in onCreate, so the result still picks the right message
	 * after recreation.
	 */
	private String pendingAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_info);
		if(savedInstanceState != null) {
			pendingAction = savedInstanceState.getString("pending_action");
		}
		
		live = (Live) getIntent().getSerializableExtra("live");
		if(live == null) {
			finish();
			return;
		}
		
		boolean isHost = getIntent().getBooleanExtra("is_host", false);
		
		rightButton = (Button) findViewById(R.id.topBarRightBtn);
		rightButton.setOnClickListener(this);

		hostLayout = findViewById(R.id.host_layout);
		viewerLayout = findViewById(R.id.viewer_layout);

		inviteText = (TextView) findViewById(R.id.live_info_invite);
		inviteText.setOnClickListener(this);

		openNowText = (TextView) findViewById(R.id.live_info_open_now);
		openNowText.setOnClickListener(this);

		signText = (TextView) findViewById(R.id.live_info_sign);
		signText.setOnClickListener(this);

		forwardText = (TextView) findViewById(R.id.live_info_forward);
		forwardText.setOnClickListener(this);

		// The host form shows when the caller says so or when the live's anchor is the current
		// user; everyone else gets the viewer form.
		if(isHost || live.getAnchor().getIdInServer().equals(ApiHandler.getCurrentUserId())) {
			rightButton.setVisibility(View.VISIBLE);
			hostLayout.setVisibility(View.VISIBLE);
			viewerLayout.setVisibility(View.GONE);
		} else {
			rightButton.setVisibility(View.INVISIBLE);
			hostLayout.setVisibility(View.GONE);
			viewerLayout.setVisibility(View.VISIBLE);

			// The signed-up label is set only for viewers who are already marked; otherwise the
			// layout's default text stays.
			if(live.getMarked()) {
				signText.setText(MyApplication.getResString(R.string.have_signed_up));
			}
		}

		coverImage = (ImageView) findViewById(R.id.live_cover);
		ViewGroup.LayoutParams layoutParams = coverImage.getLayoutParams();
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int imageWidth = screenWidth;
		// Height is 9/16 of the screen width, truncated: a screen 1080 pixels wide gives 607.
		layoutParams.height = (int) (imageWidth * 9 / 16.0);
		coverImage.setLayoutParams(layoutParams);
		ImageLoader.loadImage(coverImage, live.getLogoPath(), live.getLogoEtag(), null, false);

		nameText = (TextView) findViewById(R.id.live_info_name);
		nameText.setText(live.getUserName());

		titleText = (TextView) findViewById(R.id.live_info_title);
		titleText.setText(live.getName());

		desText = (TextView) findViewById(R.id.live_info_des);
		String des = MyApplication.getResString(R.string.content_des_) + " " + live.getDesc();
		SpannableString ss = new SpannableString(des);
		// The colour span runs from the start through the first full-width colon, so only the
		// label prefix from content_des_ is tinted.
		int brIndex = des.indexOf("：");
		ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.v4_secondary));
		ss.setSpan(span, 0, brIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	// 设置指定位置textview的颜色
		desText.setText(ss);

		openTime1Text = (TextView) findViewById(R.id.live_info_open_time_1);
		openTime2Text = (TextView) findViewById(R.id.live_info_open_time_2);
		// The start time must contain a space: its first part goes to the first text and its
		// second part to the second.
		String[] times = live.getStartTime().split(" ");
		openTime1Text.setText(times[0]);
		openTime2Text.setText(times[1]);

		signUpCountText = (TextView) findViewById(R.id.have_sign_up);
		// A missing marked count shows as 0; 3 signed up with a limit of 50 reads 3/50 followed by
		// the person string.
		int markCount = live.getMarkedCount() != null ? live.getMarkedCount() : 0;
		signUpCountText.setText(markCount + "/" + live.getMemberLimit() + MyApplication.getResString(R.string.person));

		signUpCountText.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if(view == rightButton) {
			// The menu dialog is built once and reused on later clicks.
			if (typeDialog == null) {
				showTypeDialog();
			} else {
				typeDialog.show();
			}
		} else if(view == inviteText) {
			if(ApiHandler.isLoggedIn()) {
				pendingAction = "invite";
				// 1027 is the request code that onActivityResult matches in order to share to the
				// picked channel.
				startActivityForResult(new Intent(LiveInfoActivity.this, FriendsAndPostActivity.class), 1027);
			} else {
				// Without a login only the login screen opens, and pendingAction stays unchanged.
				startActivity(new Intent(LiveInfoActivity.this, LoginActivity.class));
			}
		} else if(view == openNowText) {
			// 立即直播
			if (liveShareHelper == null) {
				// The helper is created once; loginIm reports back through this activity's
				// onLoginSuccess and onLoginFailed.
				liveShareHelper = new ActivityHelper(this);
			}
			liveShareHelper.loginIm(this);
		} else if(view == signText) {
			// The button stays disabled until the request finishes, so repeated taps cannot start
			// overlapping toggles; onPostExecute enables it again whatever the result.
			signText.setEnabled(false);
			setSignedUp(!live.getMarked());
		} else if(view == forwardText) {
			if(ApiHandler.isLoggedIn()) {
				pendingAction = "forward";
				startActivityForResult(new Intent(LiveInfoActivity.this, FriendsAndPostActivity.class), 1027);
			} else {
				startActivity(new Intent(LiveInfoActivity.this, LoginActivity.class));
			}
		} else if(view == signUpCountText) {
			Intent intent = new Intent(this, LiveUserSignListActivity.class);
			intent.putExtra("room_id", live.getRoomId());
			startActivity(intent);
		}
	}

	/**
	 * signedUp is the desired new state. On success the local live, the button label and the count
	 * are updated; on failure nothing changes.
	 */
	private void setSignedUp(final Boolean signedUp) {
		AsyncTask task = new AsyncTask<String, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(String... urls) {
				return updateSignUp(urls);
			}

			@Override
			protected void onPostExecute(Boolean success) {
				signText.setEnabled(true);
				onSignUpUpdated(success);
			}

			protected Boolean updateSignUp(String... urls) {
				return RoomApi.signUp(signedUp, live.getRoomId());
			}

			protected void onSignUpUpdated(Boolean success) {
				if(success) {
					// The count is adjusted locally rather than fetched again: 3 becomes 4 after
					// signing up and 2 after withdrawing, and a null count is treated as 0.
					int markedCount = live.getMarkedCount() != null ? live.getMarkedCount() : 0;
					live.setMarked(signedUp);
					if(signedUp) {
						live.setMarkedCount(markedCount + 1);
						signText.setText(MyApplication.getResString(R.string.have_signed_up));
					} else {
						live.setMarkedCount(markedCount - 1);
						signText.setText(MyApplication.getResString(R.string.sign_up));
					}
					signUpCountText.setText(live.getMarkedCount() + "/" + live.getMemberLimit()
							+ MyApplication.getResString(R.string.person));
				}
			}
		};
		task.execute(new String[0]);
	}

	private void showTypeDialog() {
		// Shows a full-width menu at the bottom of the screen, reusing the live_type_choose layout
		// with its two entries relabelled as edit and cancel live.
		typeDialog = new Dialog(this, R.style.floag_dialog);
		typeDialog.setContentView(R.layout.live_type_choose);
		Display display = getWindowManager().getDefaultDisplay();
		Window dialogWindow = typeDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM);
		lp.width = display.getWidth();
		dialogWindow.setAttributes(lp);
		TextView publishLiveText = (TextView) typeDialog.findViewById(R.id.dialog_publish_live);
		publishLiveText.setText(MyApplication.getResString(R.string.edit));
		TextView orderLiveText = (TextView) typeDialog.findViewById(R.id.dialog_order_live);
		orderLiveText.setText(MyApplication.getResString(R.string.cancel_live));
		publishLiveText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LiveInfoActivity.this, PublishLiveActivity.class);
				intent.putExtra("live", live);
				startActivity(intent);
				// Editing opens PublishLiveActivity with this live and closes the detail screen.
				finish();
			}
		});
		orderLiveText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConfirmDialog confirmDialog = new ConfirmDialog(LiveInfoActivity.this);
				confirmDialog.setMessageText(MyApplication.getResString(R.string.confirm_cancel_live));
				confirmDialog.setCancelText(MyApplication.getResString(R.string.cancel));
				confirmDialog.setConfirmText(MyApplication.getResString(R.string.ok));
				confirmDialog.setTitleText(MyApplication.getResString(R.string.is_ok));
				confirmDialog.show();
				confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {
					@Override
					public void onConfirm() {

						// Confirming cancels the live on a background thread behind a progress
						// dialog. Success dismisses the menu and closes the screen; failure shows
						// a toast and leaves the menu open.
						AsyncTask task = new AsyncTask<String, Void, Boolean>() {

							Dialog progressDialog;

							@Override
							protected Boolean doInBackground(String... urls) {
								return cancelLive(urls);
							}

							@Override
							protected void onPostExecute(Boolean success) {
								handleCancelResult(success);
							}

							@Override
							protected void onPreExecute() {
								progressDialog = AppUtil.showProgressDialog(LiveInfoActivity.this,
										MyApplication.getResString(R.string.canceling_live));
							}

							protected Boolean cancelLive(String... urls) {
								return RoomApi.cancelLive(live.getRoomId());
							}

							protected void handleCancelResult(Boolean success) {
								AppUtil.safeDismiss(progressDialog);
								if(success) {
									typeDialog.dismiss();
									finish();
								} else {
									ToastUtil.show(LiveInfoActivity.this, MyApplication.getResString(R.string.cancel_live_err));
								}
							}
						};
						task.execute(new String[0]);

					}

					@Override
					public void onCancel() {
						// Declining the confirmation also dismisses the menu.
						typeDialog.dismiss();
					}
				});
			}
		});
		typeDialog.show();
	}

	@Override
	public void onLoginSuccess() {
		Intent intent = new Intent(this, LiveActivity.class);
		intent.putExtra("id_status", 1);
		// The shared AvManager and AvSettings are set up for hosting this room before LiveActivity
		// starts, with the same id status 1 that the intent carries; this screen then closes.
		AvManager.getInstance().setIdStatus(1);
		AvManager.getInstance().setHost(true);
		AvManager.getInstance().setRoomId(live.getRoomId());
		AvSettings.setUsedHWEncoder(AvManager.getInstance().isUsedHWEncoder());
		AvSettings.setUsedHWDecoder(AvManager.getInstance().isUsedHWDecoder());
		// 设置该场直播的直播间ID
		AvSettings.setRoomId(live.getRoomId());
		AvSettings.setMediaType(0);
		AvSettings.setLiveMode(0);
		startActivity(intent);
		finish();
	}

	@Override
	public void onLoginFailed(boolean isLoginFail) {
		// A false flag ends silently, without a toast.
		if(isLoginFail) {
			ToastUtil.show(this, MyApplication.getResString(R.string.login_im_fail));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("pending_action", pendingAction);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK leads to a share; backing out of the picker does nothing. A missing id
		// extra reads as 0.
		if(resultCode == Activity.RESULT_OK) {
			switch(requestCode) {
				case 1027:
					String channel = data.getStringExtra("channel");
					int id = data.getIntExtra("id", 0);
					shareTo(channel, id);
					break;
			}
		}
	}

	private void shareTo(final String channel, final Integer id) {
		// A live without a room id is never shared.
		if(live.getRoomId() != null) {
			AsyncTask task = new AsyncTask<String, Void, Boolean>() {

				@Override
				protected Boolean doInBackground(String... urls) {
					return shareRoom(urls);
				}

				@Override
				protected void onPostExecute(Boolean success) {
					onShareResult(success);
				}

				protected Boolean shareRoom(String... urls) {
					return RoomApi.shareRoom(live.getRoomId(), channel, id);
				}

				protected void onShareResult(Boolean success) {
					if(success) {
						// Invite and forward each show their own success or failure message,
						// chosen by pendingAction.
						if(pendingAction.equals("invite")) {
							ToastUtil.show(LiveInfoActivity.this, MyApplication.getResString(R.string.invite_success));
						} else if(pendingAction.equals("forward")) {
							ToastUtil.show(LiveInfoActivity.this, MyApplication.getResString(R.string.forward_success));
						}
					} else {
						if(pendingAction.equals("invite")) {
							ToastUtil.show(LiveInfoActivity.this, MyApplication.getResString(R.string.request_fail));
						} else if(pendingAction.equals("forward")) {
							ToastUtil.show(LiveInfoActivity.this, MyApplication.getResString(R.string.forward_fail));
						}
					}
				}
			};
			task.execute(new String[0]);
		}
	}
}
