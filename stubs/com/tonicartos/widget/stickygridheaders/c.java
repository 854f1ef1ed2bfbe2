// Stand-in for the StickyGridHeaders library's sectioned adapter base under its short name c, which the
// served 1.0.1 does not hold (see StickyGridHeadersGridView beside it).
package com.tonicartos.widget.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * The sticky-header grid's sectioned adapter base, under the short name the post bar screens
 * extend (the StickyGridHeaders library is not served here; its members keep their short names):
 * a(section) is how many items a section holds, b() how many sections there are, a(section, view,
 * parent) a section's header view; refresh() tells the grid the data changed.
 */
public abstract class c extends BaseAdapter {

    public abstract int a(int section);

    public abstract int b();

    public abstract View a(int section, View convertView, ViewGroup parent);

    public void refresh() {
        notifyDataSetChanged();
    }
}
