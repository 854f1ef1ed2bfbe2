// Stand-in for the StickyGridHeaders library's sectioned adapter, StickyGridHeadersBaseAdapter, with its
// member names (see StickyGridHeadersGridView beside it for why the served 1.0.1 is not used).
package com.tonicartos.widget.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * The sticky-header grid's sectioned adapter base, which the post bar screens extend:
 * getCountForHeader(section) is how many items a section holds, getNumHeaders() how many sections
 * there are, getHeaderView(section, view, parent) a section's header view; refresh() tells the grid
 * the data changed.
 */
public abstract class StickyGridHeadersBaseAdapter extends BaseAdapter {

    public abstract int getCountForHeader(int section);

    public abstract int getNumHeaders();

    public abstract View getHeaderView(int section, View convertView, ViewGroup parent);

    public void refresh() {
        notifyDataSetChanged();
    }
}
