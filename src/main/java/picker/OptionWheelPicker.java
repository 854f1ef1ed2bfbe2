/*
 * Shows a list of options as one wheel in a dialog that sits at the bottom of the screen, with a
 * replaceable header view placed above the wheel. The wheel's own listener keeps selectedIndex in
 * step with what the user turns to, and then passes the index and its option to the
 * OnOptionSelectListener if one is set. selectedIndex starts at 0, matching the wheel's starting
 * position, so getSelectedItem answers the first option until the wheel is turned or
 * setSelectedIndex is called. The loop and look setters pass their values straight to the
 * CustomWheelView, while the remaining setters only store theirs in the public fields.
 */
package picker;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.Arrays;

import cn.galvivo.modules.main.ui.views.CustomWheelView;

/**
 * A bottom dialog with one wheel of options (the info screen's gender picker): the header view
 * (the callers' cancel / confirm row) above a CustomWheelView; getSelectedItem answers the option
 * the wheel stands on, and a turn is reported to the OnOptionSelectListener. The wheel's look
 * (divider, text colour and size, going round) is handed to the CustomWheelView; the selected
 * text's and curtain's colour, line style, spacing, visible count and weight width are kept.
 */
public class OptionWheelPicker extends Dialog {

    public interface OnOptionSelectListener {
        void onOptionSelected(int position, String name);
    }

    /**
     * The same array is given to the wheel and used to look up names, so a wheel index is always
     * read against these options.
     */
    private final String[] options;
    private final FrameLayout header;
    private final CustomWheelView wheelView;
    private int selectedIndex;
    private OnOptionSelectListener listener;
    public float weightWidth;
    public int selectedTextColor;
    public int lineStyle;
    public int visibleItemCount;
    public float lineSpacing;
    public int curtainColor;

    public OptionWheelPicker(Activity activity, String[] options) {
        super(activity);
        this.options = options;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        header = new FrameLayout(activity);
        root.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        wheelView = new CustomWheelView(activity);
        wheelView.setItems(Arrays.asList(options), 0);
        // Updating selectedIndex before the outside listener runs means that a listener calling
        // getSelectedItem already sees the new option.
        wheelView.setOnItemSelectListener(index -> {
            selectedIndex = index;
            if (listener != null) {
                listener.onOptionSelected(index, options[index]);
            }
        });
        root.addView(wheelView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The window is adjusted after setContentView, so it is laid out full width and only as
        // tall as the header and wheel need.
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Any earlier header is removed first, so each call leaves exactly one header view.
     */
    public void setHeaderView(View view) {
        header.removeAllViews();
        header.addView(view);
    }

    public String getSelectedItem() {
        return options[selectedIndex];
    }

    /**
     * The index is clamped into the options' range, for example with three options 5 becomes 2 and
     * -1 becomes 0. The items are then set again so the wheel turns to the same index.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = Math.max(0, Math.min(index, options.length - 1));
        wheelView.setItems(Arrays.asList(options), selectedIndex);
    }

    public void setOnOptionSelectListener(OnOptionSelectListener listener) {
        this.listener = listener;
    }

    public void setCycleDisable(boolean disable) {
        wheelView.setCycleDisable(disable);
    }

    /**
     * This is the inverse of setCycleDisable, so setLoop(true) is the same as
     * setCycleDisable(false).
     */
    public void setLoop(boolean loop) {
        wheelView.setCycleDisable(!loop);
    }

    public void setDividerStyle(CustomWheelView.DividerConfig config) {
        wheelView.setDividerConfig(config);
    }

    public void setTextColor(int color) {
        wheelView.setTextColor(color);
    }

    public void setTextSize(int sp) {
        wheelView.setTextSize(sp);
    }

    /**
     * This and the setters below only record their values in the public fields of this dialog.
     */
    public void setWeightWidth(float weightWidth) {
        this.weightWidth = weightWidth;
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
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

    public void setCurtainColor(int color) {
        curtainColor = color;
    }
}
