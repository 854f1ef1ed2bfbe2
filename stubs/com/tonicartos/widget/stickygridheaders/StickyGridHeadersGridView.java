// Stand-in for the StickyGridHeaders library's grid: the registry serves com.tonicartos:stickygridheaders
// only as 1.0.1, whose grid lacks the setters PostDetailAbstractActivity calls (setHeadersIgnorePadding,
// setChangeHeaderAlphaWhenScrol, setHeaderBeyondBounds), and whose StickyGridHeadersBaseAdapter is an
// interface rather than the BaseAdapter the post adapter extends.
package com.tonicartos.widget.stickygridheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * The StickyGridHeaders grid as the post bar screens use
 * it: a grid whose sectioned adapter (StickyGridHeadersBaseAdapter) shows each section's header row before the section's
 * items. Item clicks reach the listener with the adapter's own item positions; header rows are not
 * clickable. The headers scroll with the rows (they are not pinned at the top).
 */
public class StickyGridHeadersGridView extends GridView {

    private boolean headersIgnorePadding;
    private boolean changeHeaderAlphaWhenScroll = true;
    private boolean headerBeyondBounds;

    public StickyGridHeadersGridView(Context context) {
        super(context);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadersIgnorePadding(boolean ignore) {
        this.headersIgnorePadding = ignore;
    }

    public void setChangeHeaderAlphaWhenScrol(boolean change) {
        this.changeHeaderAlphaWhenScroll = change;
    }

    public void setHeaderBeyondBounds(boolean beyond) {
        this.headerBeyondBounds = beyond;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter instanceof StickyGridHeadersBaseAdapter ? new Sections((StickyGridHeadersBaseAdapter) adapter) : adapter);
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListAdapter adapter = getAdapter();
                if (adapter instanceof Sections) {
                    int item = ((Sections) adapter).itemAt(position);
                    if (item >= 0) {
                        listener.onItemClick(parent, view, item, id);
                    }
                } else {
                    listener.onItemClick(parent, view, position, id);
                }
            }
        });
    }

    /** The rows: per section its header, then its items. */
    private static class Sections extends BaseAdapter {
        private final StickyGridHeadersBaseAdapter inner;

        Sections(StickyGridHeadersBaseAdapter inner) {
            this.inner = inner;
            inner.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        /** -1 - section for a header row, else the item's position in the inner adapter. */
        private int locate(int position) {
            int items = 0;
            for (int s = 0; s < inner.getNumHeaders(); s++) {
                if (position == 0) {
                    return -1 - s;
                }
                position--;
                int count = inner.getCountForHeader(s);
                if (position < count) {
                    return items + position;
                }
                position -= count;
                items += count;
            }
            return -1 - inner.getNumHeaders();
        }

        int itemAt(int position) {
            int at = locate(position);
            return at >= 0 ? at : -1;
        }

        @Override
        public int getCount() {
            int count = 0;
            for (int s = 0; s < inner.getNumHeaders(); s++) {
                count += 1 + inner.getCountForHeader(s);
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            int at = locate(position);
            return at >= 0 ? inner.getItem(at) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return inner.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            int at = locate(position);
            return at >= 0 ? inner.getItemViewType(at) : inner.getViewTypeCount();
        }

        @Override
        public boolean isEnabled(int position) {
            return locate(position) >= 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int at = locate(position);
            if (at >= 0) {
                return inner.getView(at, convertView, parent);
            }
            return inner.getHeaderView(-1 - at, convertView, parent);
        }
    }
}
