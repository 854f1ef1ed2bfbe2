package widget2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * An adapter for list and grid views: each row is the given layout, bound by onUpdate with its
 * item. No file holds this class; written with the members the built callers use.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected final Context context;
    private final int layoutId;
    private final List<T> data;

    public BaseListAdapter(Context context, int layoutId, List<T> data) {
        this.context = context;
        this.layoutId = layoutId;
        this.data = data;
    }

    public abstract void onUpdate(ListItemHolder holder, T item, int position);

    /** The adapter's items (the list it was given; changes show after notifyDataSetChanged). */
    public List<T> getData() {
        return data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            convertView.setTag(new ListItemHolder(convertView));
        }
        onUpdate((ListItemHolder) convertView.getTag(), getItem(position), position);
        return convertView;
    }
}
