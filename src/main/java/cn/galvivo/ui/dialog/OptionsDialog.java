/*
 * Builds a bottom-anchored dialog whose rows are plain text views made from PopupItems. setItems
 * rebuilds the rows, and a tap on a row closes the dialog before the listener hears of the item.
 * The three constructors chain, so every form gets the same window setup. The older
 * key-and-position listener is converted into the item listener.
 */
package cn.galvivo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import cn.galvivo.bean.PopupItem;
import cn.galvivo.util.AppUtil;

/** A list of options at the bottom of the screen; a tap on one tells the listener and closes. */
public class OptionsDialog extends Dialog {

    public interface OnItemClickListener {
        void onItemClick(PopupItem item);
    }

    /** The older screens' listener: the picked item's key and its place in the list. */
    public interface OnOptionClickListener {
        void onClick(String key, int position);
    }

    /**
     * A vertical, white column that is the dialog's whole content; every row is added here.
     */
    private final LinearLayout list;
    private OnItemClickListener listener;
    /**
     * Kept so the option listener can turn a tapped item back into its position in the list.
     */
    private List<PopupItem> items;

    public OptionsDialog(Context context) {
        super(context);
        // Must come before setContentView, because Android does not allow window features to be
        // requested once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        setContentView(list);
        Window window = getWindow();
        // getWindow can return null, so the bottom gravity is only set when a window exists.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
        }
    }

    /** The older screens' form: the dialog with these items. */
    public OptionsDialog(Context context, List<PopupItem> items) {
        this(context);
        setItems(items);
    }

    /** The post bar's form: withCancel adds a 取消 row that only closes the dialog. */
    public OptionsDialog(Context context, List<PopupItem> items, boolean withCancel) {
        this(context, items);
        if (withCancel) {
            TextView cancel = new TextView(context);
            cancel.setText("取消");
            cancel.setGravity(Gravity.CENTER);
            int pad = AppUtil.dp2px(14.0F);
            cancel.setPadding(pad, pad, pad, pad);
            cancel.setOnClickListener(v -> dismiss());
            // The cancel row comes after the item rows. A later call to setItems removes it,
            // because that call clears every child.
            list.addView(cancel);
        }
    }

    public void setItems(List<PopupItem> items) {
        this.items = items;
        // Clearing first makes a second call replace the rows rather than add to them.
        list.removeAllViews();
        int pad = AppUtil.dp2px(14.0F);
        for (final PopupItem item : items) {
            TextView row = new TextView(getContext());
            row.setText(item.getText());
            row.setGravity(Gravity.CENTER);
            row.setPadding(pad, pad, pad, pad);
            // An item with no colour is shown in black.
            row.setTextColor(item.getColor() != null ? item.getColor() : Color.BLACK);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes before the listener runs, so a listener that opens another
                    // dialog does so after this one has gone.
                    dismiss();
                    if (listener != null) {
                        listener.onItemClick(item);
                    }
                }
            });
            list.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnOptionClickListener(final OnOptionClickListener optionListener) {
        // Replaces any item listener, since both kinds share one field. The position is the first
        // index where items holds an equal item; for example, a tap on the third of four distinct
        // items reports position 2.
        setOnItemClickListener(item -> optionListener.onClick(item.getKey(), items.indexOf(item)));
    }
}
