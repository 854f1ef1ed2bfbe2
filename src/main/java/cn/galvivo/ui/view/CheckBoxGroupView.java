package cn.galvivo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The on/off box of a setting row (the group settings' 进群审核 and 邀请进群审核, the group page's message
 * switch): a tap flips it and tells the listener; setChecked sets it without telling. Its art is not
 * in the sources: on shows green, off grey.
 */
public class CheckBoxGroupView extends View {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CheckBoxGroupView view, boolean checked);
    }

    private boolean checked;
    private OnCheckedChangeListener listener;

    public CheckBoxGroupView(Context context) {
        this(context, null);
    }

    public CheckBoxGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            checked = !checked;
            updateState();
            if (listener != null) {
                listener.onCheckedChanged(this, checked);
            }
        });
        updateState();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        updateState();
    }

    public boolean isChecked() {
        return checked;
    }

    /** Shows the current state. */
    public void updateState() {
        if (checked && checkBackground != null) {
            setBackground(checkBackground);
        } else {
            setBackgroundColor(checked ? 0xFF4CD964 : 0xFFCCCCCC);
        }
    }

    // The names the 发言管理 page (ManagerSpeakActivity) calls

    private android.graphics.drawable.Drawable checkBackground;

    /** The art of the on state. */
    public void setCheckBackgroundColor(android.graphics.drawable.Drawable drawable) {
        checkBackground = drawable;
        updateState();
    }

    /** Sets the state without telling (as setChecked). */
    public void setCheckState(boolean checked) {
        setChecked(checked);
    }

    public void refreshState() {
        updateState();
    }
}
