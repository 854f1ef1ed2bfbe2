/*
 * Lists the accounts known on this device, followed by two footer rows: one to log in with another
 * account, one to log out of this device. Every row uses one layout, and binding shows the account
 * section or one footer by toggling visibility. For n accounts, positions 0 to n-1 are accounts, n
 * is the login footer and n+1 the logout footer. Row buttons lead to a switch (user info fetched
 * in the background), a delete (server call, then list removal), or a menu → confirm dialog →
 * clear-other-devices request. Logout and the clear request report back through
 * OnLoginStateListener, which must be set before either can complete, since it is called without a
 * null check.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import api.ApiClient;

import app.util2.ImageLoader;

import businessPresenter.PopItem;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.evvivo.ui.RoundRectImageView;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.main.model.bean.AtkInfo;
import cn.galvivo.modules.main.model.bean.LoginDeviceManageBean;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.dialog.BottomPopDialog;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.view.PopDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.NetworkUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utils.event.LoginEvent;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginDeviceManageAdapter extends RecyclerView.Adapter implements View.OnClickListener {

	public Context context;
	public List<LoginDeviceManageBean.AccountBean> accounts;
	public OnLoginStateListener listener;

	/**
	 * Leaves context and accounts null. Rows are still counted, but onBindViewHolder returns early
	 * on the null list.
	 */
	public LoginDeviceManageAdapter() {}

	public LoginDeviceManageAdapter(Context context, List<LoginDeviceManageBean.AccountBean> accounts) {
		this.context = context;
		this.accounts = accounts;
	}

	@Override
	public int getItemCount() {
		LogUtil.debug("LoginDeviceManageAda---", "getItemCount, mData = " + accounts);
		// The two extra rows are the footers: 3 accounts give 5 rows, and a null list gives 2.
		return 2 + (accounts == null ? 0 : accounts.size());
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
		// With no list nothing is bound, and the rows keep the layout's default visibility.
		if (accounts == null) {
			return;
		}
		if (viewHolder instanceof DeviceViewHolder) {
			DeviceViewHolder holder = (DeviceViewHolder) viewHolder;
			// Checked in this order for 3 accounts: position 3 is the login footer, 4 is the
			// logout footer, 0 to 2 are accounts.
			if (position == accounts.size()) {
				DeviceViewHolder.getScrollView(holder).setVisibility(View.GONE);
				DeviceViewHolder.getLoginFooterLayout(holder).setVisibility(View.VISIBLE);
				DeviceViewHolder.getLogoutFooterLayout(holder).setVisibility(View.GONE);
				// The adapter itself is the listener; onClick tells the footers apart by view id.
				DeviceViewHolder.getLoginFooterLayout(holder).setOnClickListener(this);
			} else if (position == accounts.size() + 1) {
				DeviceViewHolder.getScrollView(holder).setVisibility(View.GONE);
				DeviceViewHolder.getLoginFooterLayout(holder).setVisibility(View.GONE);
				DeviceViewHolder.getLogoutFooterLayout(holder).setVisibility(View.VISIBLE);
				DeviceViewHolder.getLogoutFooterLayout(holder).setOnClickListener(this);
			} else if (position < accounts.size()) {
				LoginDeviceManageBean.AccountBean account = accounts.get(position);
				// A null entry is skipped without touching the holder.
				if (account == null) {
					return;
				}
				DeviceViewHolder.getScrollView(holder).setVisibility(View.VISIBLE);
				DeviceViewHolder.getLoginFooterLayout(holder).setVisibility(View.GONE);
				DeviceViewHolder.getLogoutFooterLayout(holder).setVisibility(View.GONE);

				// 凭据已登录用户
				ViewGroup.LayoutParams layoutParams = DeviceViewHolder.getAccountLayout(holder).getLayoutParams();
				// The account section fills the screen. The spacer is 100dp wider than the screen,
				// so the row can scroll sideways by about that much. setScrollX(0) puts a recycled
				// row back at its unscrolled start.
				layoutParams.width = AppUtil.getScreenWidth(context);
				DeviceViewHolder.getAccountLayout(holder).setLayoutParams(layoutParams);
				ViewGroup.LayoutParams spacerParams = DeviceViewHolder.getSpacerView(holder).getLayoutParams();
				spacerParams.width = AppUtil.getScreenWidth(context) + AppUtil.dp2px(100.0F);
				DeviceViewHolder.getSpacerView(holder).setLayoutParams(spacerParams);
				DeviceViewHolder.getScrollView(holder).setScrollX(0);

				ImageLoader.loadBlurredImageLegacy(context, account.icon_url, R.drawable.ic_mine_default_avatar, 4, DeviceViewHolder.getAvatarView(holder));
				DeviceViewHolder.getNameView(holder).setText(account.getName());
				// Counts are shown with a fixed suffix appended.
				DeviceViewHolder.getVideoCountView(holder).setText(account.getVideo_count() + "部");
				DeviceViewHolder.getDiamondsView(holder).setText(account.getDiamonds() + "");

				// getCurrentUserId returns an object that is compared to an int, so the null check
				// must come first to avoid unboxing null. Only the current account shows the badge
				// and the more button. INVISIBLE keeps their space, so rows stay aligned.
				if (ServerHandler.getCurrentUserId() != null && account.getId() == ServerHandler.getCurrentUserId()) {
					DeviceViewHolder.getCurrentBadge(holder).setVisibility(View.VISIBLE);
					DeviceViewHolder.getMoreButton(holder).setVisibility(View.VISIBLE);
				} else {
					DeviceViewHolder.getCurrentBadge(holder).setVisibility(View.INVISIBLE);
					DeviceViewHolder.getMoreButton(holder).setVisibility(View.INVISIBLE);
				}

				// These listeners capture the position at bind time. After a delete,
				// notifyDataSetChanged rebinds every row, so the captured positions are refreshed.
				DeviceViewHolder.getMoreButton(holder).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						invokeShowActionDialog(LoginDeviceManageAdapter.this, position);
					}
				});
				DeviceViewHolder.getDeleteButton(holder).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						invokeDeleteAccount(LoginDeviceManageAdapter.this, position);
					}
				});

				DeviceViewHolder.getAccountLayout(holder).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						invokeSwitchAccount(LoginDeviceManageAdapter.this, position);
					}
				});
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the two footer layouts are registered with this listener, so other ids fall
		// through.
		switch (v.getId()) {
			case R.id.rl_login_footer:
				openLoginActivity();
				break;
			case R.id.rl_logout_footer:
				logoutCurrentDevice();
				break;
			default:
				break;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// A single view type: every row inflates the same layout, and binding decides what is
		// visible.
		return new DeviceViewHolder(LayoutInflater.from(context).inflate(R.layout.item_login_device_manage, parent, false));
	}

	/**
	 * Looks up every view of the shared row layout once, so binding can switch between the account
	 * section and the two footers.
	 */
	public static class DeviceViewHolder extends RecyclerView.ViewHolder {
		// 底部
		public RelativeLayout loginFooterLayout;
		public RelativeLayout logoutFooterLayout;

		// 中部
		// 凭据中的账号
		public HorizontalScrollView scrollView;
		public LinearLayout accountLayout;
		public RoundRectImageView avatarView;
		public TextView nameView, videoCountView, diamondsView;
		public View spacerView;
		public LinearLayout currentBadge;
		public ImageView moreButton;
		public TextView deleteButton;

		public DeviceViewHolder(View itemView) {
			super(itemView);

			nameView = (TextView) itemView.findViewById(R.id.tv_name);
			loginFooterLayout = (RelativeLayout) itemView.findViewById(R.id.rl_login_footer);
			logoutFooterLayout = (RelativeLayout) itemView.findViewById(R.id.rl_logout_footer);
			scrollView = (HorizontalScrollView) itemView.findViewById(R.id.sv_account);
			accountLayout = (LinearLayout) itemView.findViewById(R.id.account_layout);
			avatarView = (RoundRectImageView) itemView.findViewById(R.id.iv_avatar);
			videoCountView = (TextView) itemView.findViewById(R.id.tv_video_count);
			diamondsView = (TextView) itemView.findViewById(R.id.tv_diamonds);
			spacerView = itemView.findViewById(R.id.view_spacer);
			currentBadge = (LinearLayout) itemView.findViewById(R.id.ll_current_badge);
			moreButton = (ImageView) itemView.findViewById(R.id.iv_more_selector);

			deleteButton = itemView.findViewById(R.id.tv_delete);
		}

		public static HorizontalScrollView getScrollView(DeviceViewHolder mViewHolder) {
			return mViewHolder.scrollView;
		}

		public static RelativeLayout getLoginFooterLayout(DeviceViewHolder mViewHolder) {
			return mViewHolder.loginFooterLayout;
		}

		public static ImageView getMoreButton(DeviceViewHolder mViewHolder) {
			return mViewHolder.moreButton;
		}

		public static TextView getDeleteButton(DeviceViewHolder mViewHolder) {
			return mViewHolder.deleteButton;
		}

		public static RelativeLayout getLogoutFooterLayout(DeviceViewHolder mViewHolder) {
			return mViewHolder.logoutFooterLayout;
		}

		public static LinearLayout getAccountLayout(DeviceViewHolder mViewHolder) {
			return mViewHolder.accountLayout;
		}

		public static View getSpacerView(DeviceViewHolder mViewHolder) {
			return mViewHolder.spacerView;
		}

		public static RoundRectImageView getAvatarView(DeviceViewHolder mViewHolder) {
			return mViewHolder.avatarView;
		}

		public static TextView getNameView(DeviceViewHolder mViewHolder) {
			return mViewHolder.nameView;
		}

		public static TextView getVideoCountView(DeviceViewHolder mViewHolder) {
			return mViewHolder.videoCountView;
		}

		public static TextView getDiamondsView(DeviceViewHolder mViewHolder) {
			return mViewHolder.diamondsView;
		}

		public static LinearLayout getCurrentBadge(DeviceViewHolder mViewHolder) {
			return mViewHolder.currentBadge;
		}
	}

	/**
	 * Confirming starts the clear request; cancelling only logs an event.
	 */
	public final void showClearConfirmDialog(final int position) {
		StatUtil.onEvent(53909013);
		CommonDialog clearConfirmDialog = new CommonDialog(context, R.style.theme_dialog_alert);
		clearConfirmDialog.setTitleVisible(false);
		clearConfirmDialog.setMessage(context.getString(R.string.clear_warning));
		clearConfirmDialog.setConfirmText(context.getString(R.string.button_clear));
		clearConfirmDialog.setCancelText(context.getString(R.string.button_cancel));
		clearConfirmDialog.setListener(new CommonDialog.ActionListener() {
			@Override
			public void onCancel() {
				StatUtil.onEvent(53909015);
			}
			@Override
			public void onConfirm() {
				invokeClearOtherDevices(LoginDeviceManageAdapter.this);
			}
		});
		AppUtil.safeShow(clearConfirmDialog);
	}

	public final void openLoginActivity() {
		StatUtil.onEvent(53909011);
		RegisterAndLoginActivity.launchActivity(context, true, false, null, null, null);
	}

	/**
	 * The id is read on the main thread before the task starts. The background task fetches that
	 * user's info. onPostExecute runs back on the main thread: a non-null user posts a login event
	 * and rebinds, so the badge moves; null shows a server error toast. THREAD_POOL_EXECUTOR lets
	 * this run in parallel rather than queuing behind other AsyncTasks.
	 */
	public final void switchToAccount(final int position) {
		if (accounts == null || accounts.get(position) == null) {
			return;
		}
		StatUtil.onEvent(53909007);
		final int accountId = accounts.get(position).getId();
		AsyncTask<String, Void, User> task = new AsyncTask<String, Void, User>() {
			@Override
			public User doInBackground(String... params) {
				return ServerApi.getUserInfo("" + accountId);
			}

			@Override
			public void onPostExecute(User currentUser) {
				if (currentUser != null) {
					EventBus.getDefault().post(new LoginEvent("login"));
					notifyDataSetChanged();
				} else {
					ToastUtils2.showShortToast(context.getString(R.string.server_got_exception));
				}
			}
		};
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * The server returns a fresh AtkInfo. With state 200 and a non-empty atk, the new atk is
	 * stored on the current user and both are persisted. If there is no current user, the login
	 * screen opens and the listener receives false instead. An empty atk does nothing and shows no
	 * message.
	 */
	public final void clearOtherDeviceLogins() {
		StatUtil.onEvent(53909016);
		Call<BaseResponse<AtkInfo>> call = ApiClient.getInstance().getApiService().fetchAtkInfo();
		call.enqueue(new Callback<BaseResponse<AtkInfo>>() {
			@Override
			public void onFailure(Call<BaseResponse<AtkInfo>> call, Throwable t) {
				// The failure toast differs depending on whether the network is reachable.
				if (NetworkUtil.isNetworkAvailable()) {
					ToastUtils2.showShortToast("服务端异常");
				} else {
					ToastUtils2.showShortToast("请联网后重试");
				}
			}

			@Override
			public void onResponse(Call<BaseResponse<AtkInfo>> call, Response<BaseResponse<AtkInfo>> response) {
				if (response.body() != null && response.body().state == 200) {
					AtkInfo atkInfo = response.body().data;
					if (atkInfo != null && ValidationUtils.isStringNotEmpty(atkInfo.atk)) {
						User currentUser = ServerHandler.getCurrentUser();
						if (currentUser != null) {
							currentUser.setAtk(atkInfo.atk);
							ServerHandler.saveCurrentLogin(atkInfo.atk);
							ServerHandler.saveUser(currentUser);
							ToastUtils2.showShortToast("已清除其他设备登录信息");
						} else {
							RegisterAndLoginActivity.showActivity(context, false, false);
							listener.onLoginStateChanged(false);
						}
					}
				} else {
					ToastUtils2.showShortToast("服务端异常");
				}
			}
		});
	}

	/**
	 * The id is captured before the request, so the call targets the account tapped even if the
	 * list changes while it is in flight. Success removes the row by its bind-time position and
	 * rebinds. A non-200 state shows the server's message, and a null body is ignored.
	 */
	public final void deleteAccount(final int position) {
		if (accounts == null || accounts.get(position) == null) {
			return;
		}
		StatUtil.onEvent(53909010);
		final int deleteId = accounts.get(position).getId();
		LogUtil.debug("LoginDeviceManageAda---", "deleteAccount, position = " + position + ", deleteId = " + deleteId);
		Call<BaseResponse<EmptyResponse>> call = ApiClient.getInstance().getApiService().deleteLoginAccount(deleteId);
		call.enqueue(new Callback<BaseResponse<EmptyResponse>>() {
			@Override
			public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {
				if (NetworkUtil.isNetworkAvailable()) {
					ToastUtils2.showShortToast("服务端异常");
				} else {
					ToastUtils2.showShortToast("请联网后重试");
				}
			}

			@Override
			public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {
				if (response.body() == null) {
					return;
				}
				if (response.body().state == 200) {
					// Deleting the account that is currently in use also logs this device out. The
					// null check comes first so a missing current user id is never unboxed.
					if (ServerHandler.getCurrentUserId() != null && deleteId == ServerHandler.getCurrentUserId()) {
						invokeLogout(LoginDeviceManageAdapter.this);
					}
					// The bounds check keeps remove from throwing if the list has shrunk since
					// this row was bound.
					if (position >= 0 && position < getAccounts(LoginDeviceManageAdapter.this).size()) {
						getAccounts(LoginDeviceManageAdapter.this).remove(position);
					}
					LoginDeviceManageAdapter.this.notifyDataSetChanged();
				} else {
					ToastUtils2.showShortToast(response.body().msg);
				}
			}
		});
	}

	/**
	 * 退出当前设备的登录
	 */
	public final void logoutCurrentDevice() {
		StatUtil.onEvent(53909012);
		// The progress dialog is dismissed first in both callbacks, so it closes whether the
		// request succeeds or fails.
		final Dialog progressDialog = AppUtil.showProgressDialog(context, MyApplication.getToString(R.string.logouting));
		Call<BaseResponse<String>> call = ApiClient.getInstance().getApiService().logoutRequest();
		call.enqueue(new Callback<BaseResponse<String>>() {
			@Override
			public void onFailure(Call<BaseResponse<String>> call, Throwable t) {
				AppUtil.safeDismiss(progressDialog);
				ToastUtils2.showShortToast(context, MyApplication.getToString(R.string.logout_failed));
			}

			@Override
			public void onResponse(Call<BaseResponse<String>> call, Response<BaseResponse<String>> response) {
				AppUtil.safeDismiss(progressDialog);
				BaseResponse<String> baseResponse = response.body();
				if (baseResponse != null && baseResponse.state == 200) {
					// Local login state is cleared before the listener and the logout event run,
					// so handlers see the device as logged out. Push work and the analytics
					// profile are stopped after that.
					ServerHandler.logout2();
					listener.onLoginStateChanged(true);
					EventBus.getDefault().post(new LoginEvent("logout"));
					AppUtil.stopPushWork(context);
					MobclickAgent.onProfileSignOff();
				} else {
					ToastUtils2.showShortToast(context, MyApplication.getToString(R.string.logout_failed));
				}
			}
		});
	}

	public void setListener(OnLoginStateListener listener) {
		this.listener = listener;
	}

	/**
	 * These static forwarders let the anonymous listeners above call instance methods through an
	 * explicit adapter reference.
	 */
	public static void invokeShowActionDialog(LoginDeviceManageAdapter adapter, int position) {
		adapter.showActionDialog(position);
	}

	public static void invokeDeleteAccount(LoginDeviceManageAdapter adapter, int position) {
		adapter.deleteAccount(position);
	}

	public static void invokeSwitchAccount(LoginDeviceManageAdapter adapter, int position) {
		adapter.switchToAccount(position);
	}

	public static Context getContext(LoginDeviceManageAdapter adapter) {
		return adapter.context;
	}

	public static void invokeLogout(LoginDeviceManageAdapter adapter) {
		adapter.logoutCurrentDevice();
	}

	public static List getAccounts(LoginDeviceManageAdapter adapter) {
		return adapter.accounts;
	}

	/**
	 * 底部操作
	 */
	public final void showActionDialog(int position) {
		// Selecting key "clear" opens the confirm dialog for this position, and "cancel" only logs
		// an event. The cancel item is added to the same list after setItems and before show.
		StatUtil.onEvent(53909008);
		BottomPopDialog actionDialog = new BottomPopDialog(context);
		List<PopItem> actionDialogItems = new ArrayList<>();
		actionDialogItems.add(new PopItem("clear", "清除（该账户）在其他设备上登录信息"));
		actionDialog.setItems(actionDialogItems);
		actionDialog.setItemClickListener(new PopDialog.OnActionSelectListener() {
			@Override
			public void onSelect(PopItem item) {
				switch (item.getKey()) {
					case "clear":
						invokeShowConfirmDialog(LoginDeviceManageAdapter.this, position);
						break;
					case "cancel":
						StatUtil.onEvent(53909014);
						break;
				}
				if (item.getKey().equals("clear")) {
				}
			}
		});
		actionDialogItems.add(new PopItem("cancel", "取消"));
		actionDialog.show();
	}

	public static void invokeShowConfirmDialog(LoginDeviceManageAdapter adapter, int position) {
		adapter.showClearConfirmDialog(position);
	}

	public static void invokeClearOtherDevices(LoginDeviceManageAdapter adapter) {
		adapter.clearOtherDeviceLogins();
	}

	public static OnLoginStateListener getListener(LoginDeviceManageAdapter adapter) {
		return adapter.listener;
	}

	/**
	 * Receives true after a successful logout and false when clearing finds no current user.
	 */
	public interface OnLoginStateListener {
		void onLoginStateChanged(boolean isLoggedOut);
	}
}
