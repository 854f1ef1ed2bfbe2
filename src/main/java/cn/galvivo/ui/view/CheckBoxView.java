package cn.galvivo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * An on/off box of a settings row that tells its listener the view and its new state.
 */
public class CheckBoxView extends CheckBox {

    public CheckBoxView(Context context) {
        super(context);
    }

    public CheckBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private CompoundButton.OnCheckedChangeListener changeListener;

    /** Its callers read the state as isSelected too: selected follows checked. */
    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        setSelected(checked);
    }

    /** Shows the state without telling the listener (a row bound to its kept value). */
    public void updateChecked(boolean checked) {
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(changeListener);
    }

    public void setOnCheckedChangeListener(final OnCheckedChangeListener listener) {
        super.setOnCheckedChangeListener(changeListener = listener == null ? null : new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onCheckedChanged(CheckBoxView.this, isChecked);
            }
        });
    }

    /** Tells the listener the box's present state again (a change the server refused, undone). */
    public void notifyCheckChanged() {
        if (changeListener != null) {
            changeListener.onCheckedChanged(this, isChecked());
        }
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CheckBoxView view, boolean isChecked);
    }
}
