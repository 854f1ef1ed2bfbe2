/*
 * Resizes an activity's content view when the soft keyboard opens, so that its bottom stays above
 * the keyboard. The constructor takes the first child of android.R.id.content and registers a
 * global layout listener. That listener records the view's original height once, then calls
 * adjustContentHeight, which compares the visible window frame with the root view's height.
 */
package app.policy;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class SoftKeyboardFixer {
    public View contentView;
    public int lastVisibleHeight;
    public int bottomOffset;
    public FrameLayout.LayoutParams layoutParams;
    public int originalHeight;
    public boolean needsUpdate = true;

    public SoftKeyboardFixer(Activity activity){
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (needsUpdate) {
                    originalHeight = contentView.getHeight();
                    needsUpdate = false;
                }
                adjustContentHeight();
            }
        });
        layoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    /**
     * The registered listener keeps the new instance reachable, so the return value does not need
     * to be stored.
     */
    public static void attach(Activity activity) {
        new SoftKeyboardFixer(activity);
    }

    public final int getVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }

    public final void adjustContentHeight() {
        int visibleHeight = getVisibleHeight();

        // lastVisibleHeight starts at 0, so the first layout with a nonzero visible height always
        // adjusts.
        if (visibleHeight == lastVisibleHeight) {
            return;
        }
        int rootViewHeight = contentView.getRootView().getHeight();
        int heightDiff = rootViewHeight - visibleHeight;
        // 高度差超过四分之一屏时视为软键盘弹出
        if (heightDiff > (rootViewHeight / 4)) {
            layoutParams.height = rootViewHeight - heightDiff + bottomOffset;
        } else {
            layoutParams.height = originalHeight;
        }
        contentView.requestLayout();
        lastVisibleHeight = visibleHeight;
    }
}
