package widget2;

import android.util.SparseArray;
import android.view.View;

/**
 * A row of a BaseListAdapter: its view, and the child views looked up by id (kept once found).
 */
public class ListItemHolder {

    private final View itemView;
    private final SparseArray<View> views = new SparseArray<>();

    public ListItemHolder(View itemView) {
        this.itemView = itemView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }
}
