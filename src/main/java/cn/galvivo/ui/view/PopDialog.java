package cn.galvivo.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import cn.galvivo.ui.dialog.BaseDialog;
import popup.PopItem;

/**
 * Base for item-list dialogs. Subclasses read items, itemClickListener and context when they
 * build their rows in onCreate.
 */
public abstract class PopDialog extends BaseDialog {

    public Context context;
    public List<PopItem> items = new ArrayList<>();
    public OnItemClickListener2 itemClickListener;

    public PopDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public PopDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public interface OnItemClickListener2 {
        void onItemClick(PopItem item);
    }

    public void setOnItemClickListener(OnItemClickListener2 listener) {
        this.itemClickListener = listener;
    }

    // The old-photo detail's more menu names its listener so
    public interface OnActionSelectListener {
        void onActionSelect(PopItem item);
    }

    /** The old-photo detail's name for setOnItemClickListener. */
    public void setActionListener(OnActionSelectListener listener) {
        setOnItemClickListener(listener::onActionSelect);
    }

    /** The live user card's name for setOnItemClickListener. */
    public void setOnItemSelectListener(OnItemClickListener2 listener) {
        setOnItemClickListener(listener);
    }

    /** The half-page web view's name for setOnItemClickListener. */
    public void setItemClickListener(OnItemClickListener2 listener) {
        setOnItemClickListener(listener);
    }

    /** The live publish screen's name for setItems. */
    public void setData(List<PopItem> items) {
        setItems(items);
    }

    /**
     * The list is kept by reference and must not be null, because onCreate iterates it.
     */
    public void setItems(List<PopItem> items) {
        this.items = items;
    }

    /** Whether a tap outside the dialog closes it (VideoHDSelectDialog answers true). */
    public boolean isCancelableOnTouchOutside() {
        return true;
    }

    /**
     * The no-title feature is requested before subclasses call setContentView, which must come
     * after it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(isCancelableOnTouchOutside());
    }
}
