/*
 * A bottom sheet holding music and voice seek bars that slides in and out with view animations.
 * onCreate builds the tracking params and finds rootLayout, and show() starts the enter animation
 * on it. dismiss() starts the exit animation and closes the window only when that animation ends.
 * The complete button goes through this dismiss and records an event with the params.
 */
package cn.galvivo.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import analytics2.StatUtil;

import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.album_new.ui.views.SeekBarWithPercent;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.view.PopDialog;

import app.config.AppConfig;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.Map;

public class VolumePopDialog extends PopDialog {

	public LinearLayout rootLayout;
	public SeekBarWithPercent musicSeekBar;
	public SeekBarWithPercent voiceSeekBar;

	public int volume = 0;
	public Map<String, String> params = new HashMap<>();
	public String videoType = "";

	public VolumePopDialog(Context c) {
		super(c);
	}

	public VolumePopDialog(Context c, String videoType) {
		super(c);
		this.videoType = videoType;
	}

	@Override
	public void dismiss() {
		// Needs rootLayout from onCreate. Calling dismiss twice starts two animations.
		final Animation animation = AnimationUtils.loadAnimation(context, 2130771991);
		rootLayout.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The isShowing check lets only the first animation end close the window, so later
				// ends do nothing.
				if (VolumePopDialog.super.isShowing()) {
					VolumePopDialog.super.dismiss();
				}
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131560896);
		{	//埋点
			// A null deviceId becomes the text "null" through the + "" concatenation. vip is added
			// only when a current user exists.
			params.put("udId", AppConfig.deviceId + "");
			params.put("videoType", videoType);
			if (ServerHandler.getCurrentUser() != null) {
				params.put("vip", ServerHandler.getCurrentUser().getVip() + "");
			}
		}
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// Full screen-rect width with bottom gravity pins the sheet across the bottom edge.
		wl.width = MyApplication.getScreenRect().width();
		window.setGravity(Gravity.BOTTOM);
		window.setAttributes(wl);
		getWindow().setBackgroundDrawableResource(2131235165);
		rootLayout = findViewById(R.id.layout_dialog_volume_root);
		musicSeekBar = rootLayout.findViewById(R.id.music_seek_bar_pre);
		voiceSeekBar = rootLayout.findViewById(R.id.voice_seek_bar_pre);

		findViewById(R.id.btn_complete).setOnClickListener(
				new View.OnClickListener() {
					@Override
					@SensorsDataInstrumented
					public void onClick(View v) {
						// The event is sent right away, while the exit animation is still running.
						dismiss();
						StatUtil.onEvent(53820003, params);
						SensorsDataAutoTrackHelper.trackViewOnClick(v);

					}
				});
	}

	@Override
	public void show() {
		// The enter animation needs rootLayout, so onCreate must have run by the time super.show()
		// returns.
		super.show();
		final Animation animation = AnimationUtils.loadAnimation(context, 2130771990);
		rootLayout.startAnimation(animation);
	}
}
