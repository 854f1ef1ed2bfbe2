/*
 * Full-screen dialog base: after BaseDialog's setup it gives the window a transparent background
 * and stretches it to match the parent in width and height, using the theme passed to the
 * constructor.
 */
package cn.galvivo.modules.main.ui.dialog;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import cn.galvivo.ui.dialog.BaseDialog;

/**
 * 全屏的dialog
 */
public class FullScreenDialog extends BaseDialog {

    public FullScreenDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // On OPPO devices, matched by a manufacturer substring or an exact brand, the flags field
        // is assigned rather than OR-ed, so FLAG_LAYOUT_INSET_DECOR replaces every flag set
        // before.
        if (android.os.Build.MANUFACTURER.toLowerCase().contains("oppo") || Build.BRAND.equalsIgnoreCase("OPPO")) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags =  WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        }
    }


    @Override
    public String getTitle() {
        return "全屏弹窗";
    }

}
