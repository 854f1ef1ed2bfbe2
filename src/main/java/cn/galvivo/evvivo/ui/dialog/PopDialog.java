/*
 * Abstract base for list-style pop-up dialogs. Callers set PopItem entries and an item click
 * listener, and subclasses render the items in onCreate.
 */
package cn.galvivo.evvivo.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import model.PopItem;

public abstract class PopDialog extends BaseDialog {

    public List<PopItem> items = new ArrayList<PopItem>();
    public PopDialog.ItemClickListener listener;
    public Context context;

    public PopDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public String getPageTitle() {
        return "弹窗";
    }

    public interface ItemClickListener {
        void onItemClick(PopItem item);
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<PopItem> items) {
        // Replaces the list reference. Items must be set before the first show, because subclasses
        // read them once in onCreate.
        this.items = items;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested here because subclasses call setContentView, which must come after this super
        // call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

}
