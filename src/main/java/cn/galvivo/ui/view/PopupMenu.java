/*
 * Builds a white drop-down from a list of PopupItems, with one padded text row per item, stacked
 * in list order. The window is focusable and outside-touchable, so a tap outside it closes it. A
 * tap on a row closes the menu first and then passes that row's item to the listener.
 */
package cn.galvivo.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import cn.galvivo.bean.PopupItem;
import cn.galvivo.util.AppUtil;

/** A drop-down list of PopupItems; a tap on one closes the menu and hands it to the listener. */
public class PopupMenu extends PopupWindow {

    public interface OnItemClickListener {
        void onClick(PopupItem item);
    }

    public PopupMenu(Context context, List<PopupItem> items, final OnItemClickListener listener) {
        super(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        // 12 dp in pixels is the vertical padding; the horizontal padding is twice that, 24 dp.
        int pad = AppUtil.dp2px(12.0F);
        for (final PopupItem item : items) {
            TextView row = new TextView(context);
            row.setText(item.getText());
            // An item without its own colour falls back to dark grey.
            row.setTextColor(item.getColor() != null ? item.getColor() : Color.DKGRAY);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad * 2, pad, pad * 2, pad);
            row.setOnClickListener(v -> {
                // The menu is dismissed before the listener runs, so anything the listener opens
                // appears after this window is gone.
                dismiss();
                listener.onClick(item);
            });
            list.addView(row);
        }
        setContentView(list);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so that taps outside can close the window.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        setOutsideTouchable(true);
    }
}
