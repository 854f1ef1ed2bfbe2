/*
 * Shows the screen that comes before group creation, with actions to start creating a group,
 * choose a group category, or open an info page whose URL arrives in the intent. When opened, it
 * fetches level information on a background task behind a progress dialog. It also subscribes to
 * the event bus so that a GroupCreateSubmitSuccessEvent closes it, and the subscription lasts from
 * onCreate to onDestroy.
 */
package cn.galvivo.modules.group.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.bean.LevelInfo;
import cn.galvivo.bean.eventbus.GroupCreateSubmitSuccessEvent;
import cn.galvivo.evvivo.ui.dialog.CustomDialog;
import cn.galvivo.modules.main.ui.activity.SimpleH5Activity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import navigation.PushJumpHandler;
import analytics2.StatUtil;

public class GroupPreCreateActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * URL for the info link, read from the "info_url" extra; it is null when the caller passed
	 * none.
	 */
	public String infoUrl;
	public CustomDialog customDialog = null;
	/**
	 * Filled by loadLevelInfo on a background thread; it stays null until that finishes, or when
	 * the fetch returns nothing.
	 */
	public LevelInfo levelInfo;

	public static void showActivity(Context context, String infoUrl,
			boolean clearTop) {
		Intent intent = new Intent(context, GroupPreCreateActivity.class);
		// This key must match the one read in onCreate.
		intent.putExtra("info_url", infoUrl);
		PushJumpHandler.startActivity(context, intent, clearTop);

		StatUtil.onEvent(53702009);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_pre_create);

		infoUrl = getIntent().getStringExtra("info_url");

		findViewById(R.id.btn_created_group).setOnClickListener(this);
		findViewById(R.id.tv_select_group_cat).setOnClickListener(this);
		TextView tvContent = (TextView) findViewById(R.id.tv_enter_list_content);
		TopBar topBar = (TopBar) findViewById(R.id.topBar);
		topBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				finish();
				StatUtil.onEvent(53702010);
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});

		CharSequence charSequence = tvContent.getText();
		SpannableString spannableString = new SpannableString(charSequence);
		int color = Color.parseColor("#f55a45");
		// Colors characters 7 to 9 and 19 to 21 of the layout's text, since the end index is
		// exclusive; the text must be at least 22 characters long or setSpan throws.
		spannableString.setSpan(new ForegroundColorSpan(color), 7, 10, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new ForegroundColorSpan(color), 19, 22, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		tvContent.setText(spannableString);

		TextView tvInfo = (TextView) findViewById(R.id.tv_info);
		tvInfo.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		tvInfo.setOnClickListener(this);

		// Registered before initData so that a creation-success event is received while this
		// screen exists; onDestroy unregisters it.
		EventBus.getDefault().register(this);

		initData();
	}

	public final void initData() {
		loadLevelInfo();
	}

	public final void loadLevelInfo() {
		new AsyncTask<String, Integer, Boolean>() {
			public Dialog dialog;

			// Runs on the UI thread, so the dialog is shown before the background fetch starts.
			@Override
			public void onPreExecute() {
				dialog = AppUtil.getProgressDialog(activity,
						getString(R.string.loading));
				AppUtil.safeShow(dialog);
			}

			@Override
			public Boolean doInBackground(String... params) {
				// The network call runs off the UI thread, and its result is stored on the
				// activity rather than passed to onPostExecute.
				levelInfo = ServerApi.getLevelInfo();
				return levelInfo != null;
			}

			@Override
			public void onPostExecute(Boolean result) {
				// The dialog closes whether or not the fetch succeeded; the Boolean result is not
				// used otherwise.
				AppUtil.safeDismiss(dialog);
			}

		}.execute();
	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.btn_created_group) {
			startActivity(new Intent(GroupPreCreateActivity.this, GroupAreaActivity.class));
			StatUtil.onEvent(53702011);

		} else if (i == R.id.tv_select_group_cat) {
			GroupCatListActivity.showActivity(activity, false);

		} else if (i == R.id.tv_info) {
			// The info link does nothing when no URL was supplied.
			if (ValidationUtils.isStringNotEmpty(infoUrl)) {
				SimpleH5Activity.showActivity(activity, infoUrl);
			}

		}
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Delivered on the main thread, so finish is always called from the UI thread.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(GroupCreateSubmitSuccessEvent event) {
		finish();
	}
}
