package widget2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter for list and grid views: each row is the given layout, bound by onUpdate (or convert,
 * the name the live room's adapters give it) with its item. The items are the list given, or, made
 * without one, those setData/addData put in.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected final Context context;
    private final int layoutId;
    private List<T> data;

    public BaseListAdapter(Context context, int layoutId, List<T> data) {
        this.context = context;
        this.layoutId = layoutId;
        this.data = data;
    }

    /** An adapter with no items yet. */
    public BaseListAdapter(Context context, int layoutId) {
        this(context, layoutId, new ArrayList<T>());
    }

    /** Binds a row to its item: convert unless a subclass binds here. */
    public void onUpdate(ListItemHolder holder, T item, int position) {
        convert(holder, item, position);
    }

    /** The live room's name for onUpdate. */
    public void convert(ListItemHolder holder, T item, int position) {
    }

    /** The items become a copy of the list, shown at once. */
    public void setData(List<T> list) {
        data = list == null ? new ArrayList<T>() : new ArrayList<>(list);
        notifyDataSetChanged();
    }

    /** The live room's other name for setData. */
    public void setItems(List<T> list) {
        setData(list);
    }

    /** The list's items are added after the adapter's, shown at once. */
    public void addData(List<T> list) {
        if (list == null || list.isEmpty()) return;
        if (data == null) data = new ArrayList<>();
        data.addAll(list);
        notifyDataSetChanged();
    }

    /** The item takes the place of the one at the position, shown at once; a position outside the items changes nothing. */
    public void setData(int position, T item) {
        if (data == null || position < 0 || position >= data.size()) return;
        data.set(position, item);
        notifyDataSetChanged();
    }

    /** The item is added after the adapter's, shown at once. */
    public void addItem(T item) {
        if (data == null) data = new ArrayList<>();
        data.add(item);
        notifyDataSetChanged();
    }

    /** The item at the position goes, shown at once; a position outside the items changes nothing. */
    public void removeItem(int position) {
        if (data == null || position < 0 || position >= data.size()) return;
        data.remove(position);
        notifyDataSetChanged();
    }

    /** The adapter's items (changes to the list show after notifyDataSetChanged). */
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
