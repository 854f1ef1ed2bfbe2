package cn.galvivo.modules.main.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of text items (the birthday, gender and date pickers' wheels), a NumberPicker as BaseDialogHelper's wheels are: setItems
 * gives the items and the one selected, a turn reports the selected index to the OnItemSelectedListener. The divider's thickness,
 * the text colour and size (sp) and whether the wheel goes round (setCycleDisable) are applied to the picker; the divider's
 * colour, the offset, weight and line spacing are kept (the picker has no setter for them) (the picker shows three rows of its own
 * height).
 */
public class CustomWheelView extends FrameLayout {

    public interface OnItemSelectedListener {
        void onSelected(int index);
    }

    /** The lines above and below the selected item. */
    public static class DividerConfig {
        public int color = Color.parseColor("#83cde6");
        public int alpha = 255;
        public float thickness = 1f;
        public float strokeWidth = 1f;

        public DividerConfig setColor(int color) {
            this.color = color;
            return this;
        }

        public DividerConfig setAlpha(int alpha) {
            this.alpha = alpha;
            return this;
        }

        public DividerConfig setThickness(float thickness) {
            this.thickness = thickness;
            return this;
        }

        /** The share of the wheel's width the lines take (0: the whole width). */
        public float ratio;

        public DividerConfig setRatio(float ratio) {
            this.ratio = ratio;
            return this;
        }

        public DividerConfig setStrokeWidth(float strokeWidth) {
            this.strokeWidth = strokeWidth;
            return this;
        }
    }

    private final NumberPicker picker;
    private final List<String> items = new ArrayList<>();
    private OnItemSelectedListener listener;
    public int offset = 1;
    public boolean useWeight;
    public float lineSpaceMultiplier = 1f;

    public CustomWheelView(Context context) {
        this(context, null);
    }

    public CustomWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        picker = new NumberPicker(context);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener((p, oldVal, newVal) -> {
            if (listener != null) {
                listener.onSelected(newVal);
            }
        });
        addView(picker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** The items, with the one at index selected (kept within the list). */
    public void setItems(List<String> list, int index) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(Math.max(0, items.size() - 1));
        if (!items.isEmpty()) {
            picker.setDisplayedValues(items.toArray(new String[0]));
        }
        picker.setValue(Math.max(0, Math.min(index, items.size() - 1)));
    }

    public int getSelectedIndex() {
        return picker.getValue();
    }

    public void setOnItemSelectListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setDividerConfig(DividerConfig config) {
        int color = Color.argb(config.alpha, Color.red(config.color), Color.green(config.color), Color.blue(config.color));
        picker.setSelectionDividerHeight(Math.round(Math.max(config.thickness, config.strokeWidth)));
        dividerColor = color;
    }

    public int dividerColor;

    public void setCycleDisable(boolean disable) {
        picker.setWrapSelectorWheel(!disable);
    }

    public void setUseWeight(boolean useWeight) {
        this.useWeight = useWeight;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setLineSpaceMultiplier(float multiplier) {
        this.lineSpaceMultiplier = multiplier;
    }

    public void setTextColor(int color) {
        picker.setTextColor(color);
    }

    public void setTextSize(float sp) {
        picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics()));
    }
}
