package cn.galvivo.util;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * An invisible, full-height popup over an activity that measures the soft keyboard (the popup
 * resizes with it) and tells the listener its height and the screen orientation; the KTV room
 * keeps its barrage input above the keyboard with it.
 */
public class KeyboardPopupWindow extends PopupWindow implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface OnKeyboardHeightListener {
        void onKeyboardHeightChanged(int keyboardHeight, int orientation);
    }

    private final Activity activity;
    private final View popupView;
    private final OnKeyboardHeightListener listener;
    private int keyboardHeight;

    public KeyboardPopupWindow(Activity activity, OnKeyboardHeightListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
        popupView = new LinearLayout(activity);
        setContentView(popupView);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setWidth(0);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0));
        popupView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        final View parent = activity.findViewById(android.R.id.content);
        parent.post(new Runnable() {
            @Override
            public void run() {
                if (!isShowing() && parent.getWindowToken() != null) {
                    showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
                }
            }
        });
    }

    /** True while the last measure saw the keyboard. */
    public boolean isKeyboardShown() {
        return keyboardHeight > 0;
    }

    /** Stops measuring and closes the popup. */
    public void dismissPopup() {
        popupView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        dismiss();
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        popupView.getWindowVisibleDisplayFrame(visible);
        int screenHeight = activity.getWindow().getDecorView().getHeight();
        int height = Math.max(0, screenHeight - visible.bottom);
        if (height != keyboardHeight) {
            keyboardHeight = height;
            if (listener != null) {
                listener.onKeyboardHeightChanged(height, activity.getResources().getConfiguration().orientation);
            }
        }
    }
}
