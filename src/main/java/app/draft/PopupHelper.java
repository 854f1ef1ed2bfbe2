/*
 * Wraps a PopupWindow around an inflated layout holding a message TextView, shown either centered
 * above an anchor view or right-aligned below it. Offsets come from measuring the content view and
 * go to showAsDropDown, and showing again first dismisses a visible popup. After release the
 * fields are null, so show, showAtRight and setMessage do nothing.
 */
package app.draft;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;

public class PopupHelper {

    public View contentView;
    public PopupWindow popupWindow;
    public TextView messageView;

    public PopupHelper() {
        // The default layout must contain a TextView with id msg, since the constructor casts that
        // view.
        this(R.layout.view_tips);
    }

    public PopupHelper(int resourceId) {
        contentView = LayoutInflater.from(MyApplication.sInstance).inflate(resourceId, null);
        popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set together with outside touch so that taps outside the popup
        // can close it.
        popupWindow.setBackgroundDrawable(
                MyApplication.sInstance.getResources().getDrawable(android.R.color.transparent));
        messageView = (TextView) contentView.findViewById(R.id.msg);
    }

    /**
     * Static flag shared by all instances; this class only stores and returns it and never sets it
     * itself.
     */
    public static boolean sVisible;

    public static boolean isVisible() {
        return sVisible;
    }

    public static void setVisible(boolean visible) {
        PopupHelper.sVisible = visible;
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public int[] calculateAboveCenterOffset(View anchorView, View thePopupWindowView) {
        int anchorViewWidth = anchorView.getWidth();
        int anchorViewHeight = anchorView.getHeight();
        // measure(0, 0) passes an unspecified spec, so the view reports its natural wrap-content
        // size even before it is shown.
        thePopupWindowView.measure(0, 0);
        int popupWindowHeight = thePopupWindowView.getMeasuredHeight();
        int popupWindowWidth = thePopupWindowView.getMeasuredWidth();
        int x = (anchorViewWidth - popupWindowWidth) / 2;
        // showAsDropDown places the popup under the anchor's bottom-left corner, so moving up by
        // both heights puts its bottom at the anchor's top; an anchor 200x50 and popup 100x40 give
        // x=50, y=-90.
        int y = -anchorViewHeight - popupWindowHeight;
        return new int[]{x, y};
    }

    public int[] calculateRightAlignOffset(View anchorView, View markWindow) {
        int anchorViewWidth = anchorView.getWidth();
        markWindow.measure(0, 0);
        int popupWindowWidth = markWindow.getMeasuredWidth();
        // Aligns right edges below the anchor: an anchor 200 wide and a popup 80 wide give x=120.
        int x = anchorViewWidth - popupWindowWidth;
        int y = 0;
        return new int[]{x, y};
    }

    public void release() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        contentView = null;
        messageView = null;
        popupWindow = null;
    }


    public void setMessage(String text) {
        if (popupWindow != null) {
            messageView.setText(text);
        }
    }

    //PopupWindow最顶层上部，PopupWindow的中轴线和控件的中轴线重合
    public void show(View view) {
        showWithOffset(view, 0);
    }

    public void showWithOffset(View view, int offset) {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) popupWindow.dismiss();
            int[] offsets = calculateAboveCenterOffset(view, contentView);
            // A positive offset moves the popup down from its place above the anchor.
            offsets[1] += offset;
            popupWindow.showAsDropDown(view, offsets[0], offsets[1]);
        }
    }

    public void showAtRight(View view) {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) popupWindow.dismiss();
            int[] offsets = calculateRightAlignOffset(view, contentView);
            popupWindow.showAsDropDown(view, offsets[0], offsets[1]);
        }
    }
}
