package cn.galvivo.modules.main.ui.views;

import android.app.Activity;
import android.app.Dialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;

/**
 * A date (and time) picker dialog: one wheel each for year, month and day, and for hour and minute
 * when a time mode is given (-1: none). prepare and play set the last and the first date that can
 * be picked, playWithValues the picked one; a month's days follow its length. Each wheel's value
 * shows with its label (showTipsDialog), and a turned wheel is reported to the DialogCallback:
 * first the year, second the month, third the day, fourth the hour, fifth the minute, each with its
 * index on the wheel and its value. A view given to setContentView stands above the wheels (the
 * callers' cancel / confirm header), and updateDateText shows a line between them. The wheels' text
 * colour and size, whether they go round (setLoop, setCyclic) and the divider's thickness apply to
 * the pickers; the selected text's and curtain's colour, line style and spacing and the visible
 * item count are kept (a NumberPicker has no setter for them).
 */
public class BaseDialogHelper extends Dialog {

    private final int timeMode;
    private final NumberPicker[] wheels = new NumberPicker[5];
    private final String[] labels = {"", "", "", "", ""};
    private int[] start = {1900, 1, 1};
    private int[] end;
    private DialogCallback callback;
    private final FrameLayout header;
    private final TextView dateText;
    public int selectedTextColor;
    public int curtainColor;
    public int lineStyle;
    public int visibleItemCount;
    public float lineSpacing;

    public BaseDialogHelper(Activity activity, int dateMode, int timeMode) {
        super(activity);
        this.timeMode = timeMode;
        Calendar now = Calendar.getInstance();
        end = new int[]{now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH)};
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        header = new FrameLayout(activity);
        root.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dateText = new TextView(activity);
        dateText.setGravity(Gravity.CENTER);
        dateText.setVisibility(View.GONE);
        root.addView(dateText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER);
        root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        for (int i = 0; i < (timeMode == -1 ? 3 : 5); i++) {
            final int which = i;
            wheels[i] = new NumberPicker(activity);
            wheels[i].setOnValueChangedListener((picker, oldVal, newVal) -> onWheel(which));
            row.addView(wheels[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        if (timeMode != -1) {
            setRange(3, 0, 23, 0);
            setRange(4, 0, 59, 0);
        }
        super.setContentView(root);
        fill(start[0], start[1], start[2]);
    }

    /** The view stands above the wheels (the callers' cancel / confirm row). */
    @Override
    public void setContentView(View view) {
        header.removeAllViews();
        header.addView(view);
    }

    /** The picked year, month and day. */
    public int getYear() {
        return wheels[0].getValue();
    }

    public int getMonth() {
        return wheels[1].getValue();
    }

    public int getDay() {
        return wheels[2].getValue();
    }

    /** A line shown between the header and the wheels (the date as it is being picked). */
    public void updateDateText(String text) {
        dateText.setText(text);
        dateText.setVisibility(View.VISIBLE);
    }

    public void setLoop(boolean loop) {
        setCyclic(loop);
    }

    public void setCyclic(boolean cyclic) {
        for (NumberPicker wheel : wheels) {
            if (wheel != null) {
                wheel.setWrapSelectorWheel(cyclic);
            }
        }
    }

    public void setTextColor(int color) {
        for (NumberPicker wheel : wheels) {
            if (wheel != null) {
                wheel.setTextColor(color);
            }
        }
    }

    /** The wheels' text size in sp. */
    public void setTextSize(int sp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getContext().getResources().getDisplayMetrics());
        for (NumberPicker wheel : wheels) {
            if (wheel != null) {
                wheel.setTextSize(px);
            }
        }
    }

    public void setDividerStyle(CustomWheelView.DividerConfig config) {
        for (NumberPicker wheel : wheels) {
            if (wheel != null) {
                wheel.setSelectionDividerHeight(Math.round(Math.max(config.thickness, config.strokeWidth)));
            }
        }
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
    }

    public void setCurtainColor(int color) {
        curtainColor = color;
    }

    public void setLineStyle(int style) {
        lineStyle = style;
    }

    public void setVisibleItemCount(int count) {
        visibleItemCount = count;
    }

    public void setLineSpacing(float spacing) {
        lineSpacing = spacing;
    }

    /** The labels shown after the year, month, day, hour and minute values. */
    public void showTipsDialog(String year, String month, String day, String hour, String minute) {
        String[] given = {year, month, day, hour, minute};
        for (int i = 0; i < 5; i++) {
            labels[i] = given[i] == null ? "" : given[i];
            if (wheels[i] != null) {
                setRange(i, wheels[i].getMinValue(), wheels[i].getMaxValue(), wheels[i].getValue());
            }
        }
    }

    /** The last date that can be picked. */
    public void prepare(int year, int month, int day) {
        end = new int[]{year, month, day};
        fill(wheels[0].getValue(), wheels[1].getValue(), wheels[2].getValue());
    }

    /** The first date that can be picked. */
    public void play(int year, int month, int day) {
        start = new int[]{year, month, day};
        fill(wheels[0].getValue(), wheels[1].getValue(), wheels[2].getValue());
    }

    /** The picked date and time (the time only with a time mode). */
    public void playWithValues(int year, int month, int day, int hour, int minute) {
        fill(year, month, day);
        if (timeMode != -1) {
            wheels[3].setValue(hour);
            wheels[4].setValue(minute);
        }
    }

    public void setDialogCallback(DialogCallback callback) {
        this.callback = callback;
    }

    /** Sets the wheels to the date, kept between the first and the last date. */
    private void fill(int year, int month, int day) {
        setRange(0, start[0], end[0], year);
        int y = wheels[0].getValue();
        setRange(1, y == start[0] ? start[1] : 1, y == end[0] ? end[1] : 12, month);
        int m = wheels[1].getValue();
        Calendar c = Calendar.getInstance();
        c.set(y, m - 1, 1);
        int last = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        setRange(2, y == start[0] && m == start[1] ? start[2] : 1, y == end[0] && m == end[1] ? Math.min(end[2], last) : last, day);
    }

    private void setRange(int which, int min, int max, int value) {
        NumberPicker wheel = wheels[which];
        String[] shown = new String[max - min + 1];
        for (int v = min; v <= max; v++) {
            shown[v - min] = (which == 0 ? String.valueOf(v) : String.format("%02d", v)) + labels[which];
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setDisplayedValues(shown);
        wheel.setValue(Math.max(min, Math.min(max, value)));
    }

    private void onWheel(int which) {
        if (which < 2) {
            fill(wheels[0].getValue(), wheels[1].getValue(), wheels[2].getValue());
        }
        if (callback == null) {
            return;
        }
        NumberPicker wheel = wheels[which];
        int index = wheel.getValue() - wheel.getMinValue();
        String value = which == 0 ? String.valueOf(wheel.getValue()) : String.format("%02d", wheel.getValue());
        switch (which) {
            case 0:
                callback.onFirstAction(index, value);
                break;
            case 1:
                callback.onSecondAction(index, value);
                break;
            case 2:
                callback.onThirdAction(index, value);
                break;
            case 3:
                callback.onFourthAction(index, value);
                break;
            default:
                callback.onFifthAction(index, value);
                break;
        }
    }

    public interface DialogCallback {
        void onFirstAction(int what, String data);

        void onSecondAction(int what, String data);

        void onThirdAction(int what, String data);

        void onFourthAction(int what, String data);

        void onFifthAction(int what, String data);
    }
}
