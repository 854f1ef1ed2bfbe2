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

/**
 * Bottom sheet with three pickers. The third picker holds tenths of a second (0–9), not seconds.
 */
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
	 * Parameters are minHour, minMinute, minTenth, maxHour, maxMinute, maxTenth and the newly
	 * scrolled hour. Integer.MIN_VALUE keeps the current value. Otherwise the value is clamped to
	 * the bound and the tenths reset.
	 */
	private void adjustMinutes(int i, int i2, int i3, int i4, int i5, int i6, int i7) {

		if (i7 == i) {
			if (minutePicker.getCurrentValue() >= i2) {
				minutePicker.setRange(i2, 59, Integer.MIN_VALUE);
				return;
			}
			minutePicker.setRange(i2, 59, i2);
			secondPicker.setRange(i3, 9, i3);
		} else if (i7 == i4) {
			if (minutePicker.getCurrentValue() <= i5) {
				minutePicker.setRange(0, i5, Integer.MIN_VALUE);
			} else {
				minutePicker.setRange(0, i5, 0);
				secondPicker.setRange(0, i6, 0);
			}
		} else {
			minutePicker.setRange(0, 59, Integer.MIN_VALUE);
			secondPicker.setRange(0, 9, Integer.MIN_VALUE);
		}

	}

	/**
	 * The last argument is the newly scrolled minute. Tenths are bounded only on the min hour with
	 * its min minute, or on the max hour with its max minute.
	 */
	private void adjustSeconds(int i, int i2, int i3, int i4, int i5, int i6, int i7) {
		int iCurrentValue = hourPicker.getCurrentValue();
		if (iCurrentValue == i && i7 == i2) {
			if (secondPicker.getCurrentValue() >= i3) {
				secondPicker.setRange(i3, 9, Integer.MIN_VALUE);
			} else {
				secondPicker.setRange(i3, 9, i3);
			}
		} else if (iCurrentValue == i4 && i7 == i5) {
			if (secondPicker.getCurrentValue() <= i6) {
				secondPicker.setRange(0, i6, Integer.MIN_VALUE);
			} else {
				secondPicker.setRange(0, i6, 0);
			}
		} else {
			secondPicker.setRange(0, 9, Integer.MIN_VALUE);
		}
	}

	/**
	 * The first six arguments are the lower and upper bounds (hour, minute, tenth). The last three
	 * are the initial values. With 0:05.3–1:10.0 and start 0:30.0, minutes run 5–59 and tenths
	 * 0–9.
	 */
	public void syncPickers(final int i, final int i2, final int i3, final int i4, final int i5, final int i6,
							int i7, int i8, int i9) {
		hourPicker.setRange(i, i4, i7);
		if (i == i4) {
			minutePicker.setRange(i2, i5, i8);
		} else if (i7 == i) {
			minutePicker.setRange(i2, 59, i8);
		} else if (i7 == i4) {
			minutePicker.setRange(0, i5, i8);
		} else {
			minutePicker.setRange(0, 59, i8);
		}
		if (i == i4 && i2 == i5) {
			secondPicker.setRange(i3, i6, i9);
		} else if (i7 == i && i8 == i2) {
			secondPicker.setRange(i3, 9, i9);
		} else if (i7 == i4 && i8 == i5) {
			secondPicker.setRange(0, i6, i9);
		} else {
			secondPicker.setRange(0, 9, i9);
		}
		// With a single allowed hour the minute range never changes, so no hour listener is
		// registered.
		if (i != i4) {
			hourPicker.setMyScrollListener(
					value -> adjustMinutes(i, i2, i3, i4, i5, i6, value));
		}
		this.minutePicker.setMyScrollListener(
				value -> adjustSeconds(i, i2, i3, i4, i5, i6, value));
	}

	public void setTitle(String str) {
		if (titleView != null) {
			titleView.setText(str);
		}
	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View v) {
		int id = v.getId();
		// Dismisses before calling back, so the listener sees a closed dialog.
		if (R.id.btn_confirm == id) {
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
		try {
			super.show();
			Window window = getWindow();
			window.setWindowAnimations(2131951902);
			window.setBackgroundDrawable(new ColorDrawable(0));
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			layoutParams.gravity = Gravity.BOTTOM;
			layoutParams.dimAmount = 0.0f;
			layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			// The window attributes are set after super.show(). At 254dp the sheet fits the picker
			// layout.
			layoutParams.height = AppUtil.dp2px(254.0F);
			layoutParams.format = 1;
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

	public float getSelectedTime() {
		// The result is in minutes. Example: 1 h, 2 min, tenth 5 gives 1*60+2+0.5 = 62.5.
		return hourPicker.getCurrentValue() * 60 + minutePicker.getCurrentValue() + (secondPicker.getCurrentValue()
				/ 10.0F);
	}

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
