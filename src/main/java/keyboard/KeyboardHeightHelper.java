package keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches an activity's window for the soft keyboard: when the visible part of the window shrinks
 * by more than a quarter of the screen the keyboard is taken as shown (with its height), and as
 * hidden when it grows back.
 */
public class KeyboardHeightHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyboardListener {
        default void onKeyboardShow(int height) {
            onKeyboardShown(height);
        }

        default void onKeyboardHide(int height) {
            onKeyboardHidden(height);
        }

        /** The name the KTV song search gives onKeyboardShow. */
        default void onKeyboardShown(int height) {
        }

        /** The name the KTV song search gives onKeyboardHide. */
        default void onKeyboardHidden(int height) {
        }
    }

    private final View rootView;
    private KeyboardListener listener;
    private int keyboardHeight;

    public KeyboardHeightHelper(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setKeyboardListener(KeyboardListener listener) {
        this.listener = listener;
        if (listener == null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int screenHeight = rootView.getRootView().getHeight();
        int height = screenHeight - visible.bottom;
        if (height > screenHeight / 4) {
            if (keyboardHeight != height) {
                keyboardHeight = height;
                if (listener != null) listener.onKeyboardShow(height);
            }
        } else if (keyboardHeight != 0) {
            int last = keyboardHeight;
            keyboardHeight = 0;
            if (listener != null) listener.onKeyboardHide(last);
        }
    }
}
