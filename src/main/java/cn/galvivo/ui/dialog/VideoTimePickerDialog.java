/*
 * A bottom-anchored picker for a time split into hour, minute and tenth pickers, which
 * getSelectedTime reports as one float. The constructor inflates the layout and wires confirm and
 * cancel. Callers then pass the allowed bounds and a start value to syncPickers, which sets each
 * range and installs scroll listeners. Those listeners run adjustMinutes and adjustSeconds to
 * narrow the lower pickers whenever a higher picker lands on a bound. Confirm and cancel dismiss
 * first and then notify the TimePickerListener.
 */
package cn.galvivo.ui.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.galvivo.module_publish.view.MyNumberPickerView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class VideoTimePickerDialog extends BaseDialog implements View.OnClickListener {
	public TextView confirmButton;
	public TextView titleView;
	public TextView cancelButton;
	public View contentView;
	public Context context;
	public MyNumberPickerView hourPicker;
	public MyNumberPickerView minutePicker;
	public MyNumberPickerView secondPicker;
	public TimePickerListener listener;

	public VideoTimePickerDialog(Context context, TimePickerListener listener) {
		super(context, 2131951901);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		this.listener = listener;
		this.context = context;
		initViews();
	}

	/**
	 * Runs with the new hour after the hour picker scrolls. At the lower-bound hour, a minute
	 * already at or above minMinute only has its range narrowed, with Integer.MIN_VALUE as the
	 * third argument, and the method returns without touching the tenth picker. A smaller minute
	 * is set to minMinute, and the tenths become minTenth..9 at minTenth. Any hour strictly
	 * between the bounds reopens full ranges, 0..59 and 0..9.
	 */
	private void adjustMinutes(int minHour, int minMinute, int minTenth, int maxHour, int maxMinute, int maxTenth, int hour) {

		if (hour == minHour) {
			if (minutePicker.getCurrentValue() >= minMinute) {
				minutePicker.setRange(minMinute, 59, Integer.MIN_VALUE);
				return;
			}
			minutePicker.setRange(minMinute, 59, minMinute);
			secondPicker.setRange(minTenth, 9, minTenth);
		} else if (hour == maxHour) {
			// At the upper-bound hour, a minute past maxMinute is given 0 as the third argument,
			// and the tenths drop to 0..maxTenth at 0.
			if (minutePicker.getCurrentValue() <= maxMinute) {
				minutePicker.setRange(0, maxMinute, Integer.MIN_VALUE);
			} else {
				minutePicker.setRange(0, maxMinute, 0);
				secondPicker.setRange(0, maxTenth, 0);
			}
		} else {
			minutePicker.setRange(0, 59, Integer.MIN_VALUE);
			secondPicker.setRange(0, 9, Integer.MIN_VALUE);
		}

	}

	/**
	 * minute is the value the minute picker just scrolled to, while hour is read from the hour
	 * picker. Tenths narrow only when both match the same bound, and the bound value is passed
	 * only when the current tenth falls outside. Any other hour-minute pair reopens 0..9.
	 */
	private void adjustSeconds(int minHour, int minMinute, int minTenth, int maxHour, int maxMinute, int maxTenth, int minute) {
		int hour = hourPicker.getCurrentValue();
		if (hour == minHour && minute == minMinute) {
			if (secondPicker.getCurrentValue() >= minTenth) {
				secondPicker.setRange(minTenth, 9, Integer.MIN_VALUE);
			} else {
				secondPicker.setRange(minTenth, 9, minTenth);
			}
		} else if (hour == maxHour && minute == maxMinute) {
			if (secondPicker.getCurrentValue() <= maxTenth) {
				secondPicker.setRange(0, maxTenth, Integer.MIN_VALUE);
			} else {
				secondPicker.setRange(0, maxTenth, 0);
			}
		} else {
			secondPicker.setRange(0, 9, Integer.MIN_VALUE);
		}
	}

	/**
	 * Needs the views from initViews. Example: bounds 0:30.5 to 2:10.0 with a start of 0:45.2 give
	 * hours 0..2 and minutes 30..59, because hour equals minHour. The tenths are 0..9, because
	 * minute 45 differs from minMinute 30.
	 */
	public void syncPickers(final int minHour, final int minMinute, final int minTenth, final int maxHour, final int maxMinute, final int maxTenth,
							int hour, int minute, int tenth) {
		hourPicker.setRange(minHour, maxHour, hour);
		if (minHour == maxHour) {
			minutePicker.setRange(minMinute, maxMinute, minute);
		} else if (hour == minHour) {
			minutePicker.setRange(minMinute, 59, minute);
		} else if (hour == maxHour) {
			minutePicker.setRange(0, maxMinute, minute);
		} else {
			minutePicker.setRange(0, 59, minute);
		}
		if (minHour == maxHour && minMinute == maxMinute) {
			secondPicker.setRange(minTenth, maxTenth, tenth);
		} else if (hour == minHour && minute == minMinute) {
			secondPicker.setRange(minTenth, 9, tenth);
		} else if (hour == maxHour && minute == maxMinute) {
			secondPicker.setRange(0, maxTenth, tenth);
		} else {
			secondPicker.setRange(0, 9, tenth);
		}
		// With a single allowed hour the hour range is one value, so no hour listener is
		// installed. The minute listener is installed in every case.
		if (minHour != maxHour) {
			hourPicker.setMyScrollListener(
					value -> adjustMinutes(minHour, minMinute, minTenth, maxHour, maxMinute, maxTenth, value));
		}
		this.minutePicker.setMyScrollListener(
				value -> adjustSeconds(minHour, minMinute, minTenth, maxHour, maxMinute, maxTenth, value));
	}

	public void setTitle(String title) {
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View v) {
		int id = v.getId();
		if (R.id.btn_confirm == id) {
			// The dialog is dismissed before the callback runs. The pickers keep their values, so
			// onConfirm can still call getSelectedTime.
			dismiss();
			if (this.listener != null) {
				this.listener.onConfirm();
			}
		} else if (R.id.btn_cancel == id) {
			dismiss();
			if (this.listener != null) {
				this.listener.onCancel();
			}
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(v);

	}

	@Override
	public String getTitle() {
		return "视频选择时间";
	}

	@Override
	public void show() {
		// Any exception while showing or configuring the window is logged and swallowed rather
		// than thrown to the caller.
		try {
			super.show();
			// Attributes are applied to the window after super.show(), and the inflated
			// contentView is set again on every show.
			Window window = getWindow();
			window.setWindowAnimations(2131951902);
			window.setBackgroundDrawable(new ColorDrawable(0));
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			layoutParams.gravity = Gravity.BOTTOM;
			// No dimming behind the sheet. Width spans the parent, and height is 254dp converted
			// to pixels.
			layoutParams.dimAmount = 0.0f;
			layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			layoutParams.height = AppUtil.dp2px(254.0F);
			layoutParams.format = 1;
			// This assignment replaces every flag already on the window instead of adding one.
			layoutParams.flags = 256;
			window.setAttributes(layoutParams);
			setContentView(contentView);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	@Override
	public boolean isAutoTrackEnabled() {
		return true;
	}

	/**
	 * Computes hour*60 + minute + tenth/10, so one hour step counts as 60 minute units. For
	 * example, hour 1, minute 5 and tenth 3 give 65.3.
	 */
	public float getSelectedTime() {
		return hourPicker.getCurrentValue() * 60 + minutePicker.getCurrentValue() + (secondPicker.getCurrentValue()
				/ 10.0F);
	}

	/**
	 * Runs from the constructor, so the pickers and buttons exist before syncPickers or setTitle.
	 * The view is inflated without a parent and attached only in show().
	 */
	public final void initViews() {
		contentView = LayoutInflater.from(context).inflate(2131559153, null);
		confirmButton = contentView.findViewById(R.id.btn_confirm);
		titleView = contentView.findViewById(R.id.tv_title);
		cancelButton = contentView.findViewById(R.id.btn_cancel);
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		hourPicker = contentView.findViewById(R.id.numberPickerHour);
		minutePicker = contentView.findViewById(R.id.numberPickerMinute);
		secondPicker = contentView.findViewById(R.id.numberPickerSecond);
	}

	public interface TimePickerListener {
		void onConfirm();

		void onCancel();
	}
}
