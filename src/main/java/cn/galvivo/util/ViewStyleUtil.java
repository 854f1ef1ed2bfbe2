package cn.galvivo.util;

import android.widget.TextView;

/**
 * Text styles the dialogs apply in code.
 */
public final class ViewStyleUtil {

    public static final ViewStyleUtil INSTANCE = new ViewStyleUtil();

    /** Draws the view's text bold (or back to normal). */
    public void applyStyle(TextView view, boolean bold) {
        view.getPaint().setFakeBoldText(bold);
        view.invalidate();
    }
}
