/*
 * Shows each help item as one padded text row with its title. It also serves as the list's item
 * click listener: tapping a row opens that item's url in SimpleH5Activity. Rows and taps both read
 * the same items list, which setItems replaces as a whole.
 */
package cn.galvivo.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.galvivo.bean.share.ShareData;
import cn.galvivo.modules.main.ui.activity.SimpleH5Activity;
import cn.galvivo.util.AppUtil;

/**
 * The help list of the web-page share (OutShareAdapterActivity): one title a row; a tap opens the
 * item's page (SimpleH5Activity).
 */
public class HelpAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private final Context context;
    /**
     * The adapter's own list: setItems copies entries into it, so the caller's list object is
     * never kept.
     */
    private final List<ShareData.Item> items = new ArrayList<>();

    public HelpAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<ShareData.Item> items) {
        // Clearing first makes each call a full replacement, not an append; notifyDataSetChanged
        // then redraws every row.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only when it is a TextView. Padding and text are set on every
        // call, so a reused row never keeps the previous item's title.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int pad = AppUtil.dp2px(12.0F);
        view.setPadding(pad, pad, pad, pad);
        view.setText(items.get(position).title);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is looked up by the tapped position in the current list, the same index getView
        // used for that row.
        Intent intent = new Intent(context, SimpleH5Activity.class);
        intent.putExtra(SimpleH5Activity.URL, items.get(position).url);
        context.startActivity(intent);
    }
}
