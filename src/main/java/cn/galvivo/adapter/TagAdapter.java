/*
 * Shows a list of tag strings in a list view, one item_vip_tag row per string with its text in
 * tag_name. setTags swaps in the new list and asks the view to redraw.
 */
package cn.galvivo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import cn.galvivo.R;

/**
 * The tags of a VIP goods offer (what it gives), one row each, on the VIP order page.
 */
public class TagAdapter extends BaseAdapter {
    private final Context context;
    private List<String> tags;

    public TagAdapter(Context context) {
        this.context = context;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list, as before setTags is first called, counts as zero rows, so the view shows
        // nothing.
        return tags == null ? 0 : tags.size();
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when no recycled row is handed in; a reused row just gets its
            // text replaced.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_vip_tag, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tag_name)).setText(tags.get(position));
        return convertView;
    }
}
