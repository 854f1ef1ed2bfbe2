package cn.galvivo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The root of the blurred full-screen dialogs (GroupDialogActivity, CommonBlurDialogActivity): a
 * RelativeLayout that lays its content out inside the system bars while its background (the
 * screenshot it is given) fills the whole window. No file holds this view: written from its callers.
 */
public class CustomInsetsRelativeLayout extends RelativeLayout {

    public CustomInsetsRelativeLayout(Context context) {
        this(context, null);
    }

    public CustomInsetsRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFitsSystemWindows(true);
    }
}
