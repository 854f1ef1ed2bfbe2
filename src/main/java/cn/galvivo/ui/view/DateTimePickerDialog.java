/*
 * Builds a dialog in code with a date picker stacked over a 24-hour time picker. Both start at the
 * given millisecond time, read through a Calendar in the device's time zone. When 确定 is pressed,
 * the picked fields are combined into epoch milliseconds and passed to the listener. 取消 only
 * closes the dialog.
 */
package cn.galvivo.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * A dialog picking a date and a time of day, starting at the given time; 确定 hands the picked
 * moment (ms) to the listener.
 */
public class DateTimePickerDialog extends AlertDialog {

    public interface OnDateTimeSetListener {
        void onDateTimeSet(AlertDialog dialog, long date);
    }

    private final DatePicker datePicker;
    private final TimePicker timePicker;
    private OnDateTimeSetListener listener;

    public DateTimePickerDialog(Context context, long date) {
        super(context);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        datePicker = new DatePicker(context);
        // Calendar months start at 0, and DatePicker uses the same scale, so the month passes
        // straight through. For example, March is 2.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(calendar.get(Calendar.MINUTE));
        box.addView(datePicker);
        box.addView(timePicker);
        setView(box);
        setButton(BUTTON_POSITIVE, "确定", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener is read when the button is pressed, so it can be set after the
                // dialog is built; if none is set, 确定 just closes the dialog.
                if (listener != null) {
                    Calendar picked = Calendar.getInstance();
                    // Seconds are set to 0; a picked time of 2024-03-05 14:30 gives that moment at
                    // :00 seconds.
                    picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                            timePicker.getHour(), timePicker.getMinute(), 0);
                    listener.onDateTimeSet(DateTimePickerDialog.this, picked.getTimeInMillis());
                }
            }
        });
        setButton(BUTTON_NEGATIVE, "取消", (OnClickListener) null);
    }

    public void setOnDateTimeSetListener(OnDateTimeSetListener listener) {
        this.listener = listener;
    }
}
