package cn.galvivo.ui.view;

import android.content.Context;

import java.util.List;

import cn.galvivo.bean.DialogListItem;
import cn.galvivo.ui.dialog.BottomPopDialog;

/**
 * A bottom list of choices (ChatDetailView: a failed message's 删除/重发); a tap tells the listener the
 * row's key and position.
 */
public class ReportDialog extends BottomPopDialog {

    public interface OnItemSelectListener {
        void onItemSelected(String key, int position);
    }

    public ReportDialog(Context context, List<DialogListItem> list) {
        super(context);
        items.addAll(list);
    }

    public void setOnItemSelectListener(final OnItemSelectListener listener) {
        setOnItemClickListener(item -> listener.onItemSelected(item.getKey(), items.indexOf(item)));
    }
}
