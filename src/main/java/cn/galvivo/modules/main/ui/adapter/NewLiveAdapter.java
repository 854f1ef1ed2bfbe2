/*
 * Lays rooms out in a grid whose span count comes from the given GridLayoutManager. When tabs is
 * non-empty, position 0 is a full-width header and every room position is shifted down by one.
 * Room data is swapped by setData and setItems, or grown by addItems. askedAfter keeps each last
 * room from asking for more twice. paused suppresses cover loads until resume redraws everything.
 * The listener may be null, and then taps on tabs and the end of the list do nothing.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.R;
import cn.galvivo.modules.main.model.bean.LiveFragmentTitle;
import cn.galvivo.modules.main.model.bean.NewLiveBean;
import cn.galvivo.ui.handler.UnifyJumpHandler;

import java.util.ArrayList;
import java.util.List;

import app.util2.ImageLoader;

/**
 * The live channel page's grid (NewSubLiveFragment): a header row of the page's tabs, the page's own
 * type marked, over the rooms in two columns. A tapped tab is handed to the listener with its place;
 * a tapped room follows its route; the last room shown asks the listener for the rooms after it,
 * once for each last room.
 */
public class NewLiveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types: TYPE_TABS appears only at position 0 and only when tabs is non-empty; every
     * other position is TYPE_ROOM.
     */
    private static final int TYPE_TABS = 0;
    private static final int TYPE_ROOM = 1;

    public interface Listener {
        /**
         * seq here is the tapped tab's 0-based index in tabs, not a room's seq; the title is
         * rebuilt from the tab's title and type.
         */
        void onTitleSelected(LiveFragmentTitle title, int seq);

        /** The rooms after the one at seq are wanted. */
        void onLoadMore(int seq);
    }

    private final Context context;
    private final GridLayoutManager layoutManager;
    /**
     * Never null: the constructor and both setters put an empty list in place of null. addItems
     * appends to this list, so a list passed in is changed in place.
     */
    private List<NewLiveBean.HotItemsBean> items;
    /**
     * May be null or empty; then no header row is shown and rooms start at position 0.
     */
    private List<NewLiveBean.LiveTabsBean> tabs;
    /**
     * Matched against each tab's type to mark the current tab; it stays null until setData, so no
     * tab is marked before that.
     */
    private String type;
    private Listener listener;
    /** The seq of the last room the rooms after it were asked for. */
    private int askedAfter = -1;
    /**
     * Set by pause and cleared by resume; while true, bound rooms skip the cover load.
     */
    private boolean paused;

    public NewLiveAdapter(Context context, GridLayoutManager layoutManager, List<NewLiveBean.HotItemsBean> items, List<NewLiveBean.LiveTabsBean> tabs) {
        this.context = context;
        this.layoutManager = layoutManager;
        this.items = items == null ? new ArrayList<NewLiveBean.HotItemsBean>() : items;
        this.tabs = tabs;
        // Header takes the whole span count, each room one span. Example with span count 2, tabs
        // present and 5 rooms: 6 positions, giving rows [header], [r0 r1], [r2 r3], [r4].
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return getItemViewType(position) == TYPE_TABS ? NewLiveAdapter.this.layoutManager.getSpanCount() : 1;
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** New rooms, tabs and type; a set that is not the page's first starts the grid at its top again. */
    public void setData(List<NewLiveBean.HotItemsBean> items, List<NewLiveBean.LiveTabsBean> tabs, boolean isFirst, String type) {
        this.items = items == null ? new ArrayList<NewLiveBean.HotItemsBean>() : items;
        this.tabs = tabs;
        this.type = type;
        // Reset so the last room of the new list asks for more even if its seq equals the last one
        // asked for.
        askedAfter = -1;
        notifyDataSetChanged();
        if (!isFirst) {
            // Only a later set, such as a tab switch, scrolls to the top; the first keeps whatever
            // position the grid has.
            layoutManager.scrollToPosition(0);
        }
    }

    public void setItems(List<NewLiveBean.HotItemsBean> items) {
        this.items = items == null ? new ArrayList<NewLiveBean.HotItemsBean>() : items;
        // Reset for the same reason as in setData.
        askedAfter = -1;
        notifyDataSetChanged();
    }

    public void addItems(List<NewLiveBean.HotItemsBean> more) {
        if (more == null || more.isEmpty()) {
            return;
        }
        // the page's list may be this list already (NewSubLiveFragment adds to it before)
        if (!items.containsAll(more)) {
            items.addAll(more);
        }
        // Notified even when nothing was appended, since the list may already hold the new rooms.
        // askedAfter is not reset, so the new last room, with its own seq, asks for the next page
        // when bound.
        notifyDataSetChanged();
    }

    /** The page is hidden: rows bound from now on load no cover. */
    public void pause() {
        paused = true;
    }

    /** The page is shown: the rows bound while it was hidden get their covers. */
    public void resume() {
        // Redraws only when a pause is pending, so a second resume does nothing.
        if (paused) {
            paused = false;
            notifyDataSetChanged();
        }
    }

    private boolean hasTabs() {
        return tabs != null && !tabs.isEmpty();
    }

    @Override
    public int getItemViewType(int position) {
        return hasTabs() && position == 0 ? TYPE_TABS : TYPE_ROOM;
    }

    @Override
    public int getItemCount() {
        // One extra position for the header: 20 rooms with tabs give 21, without tabs 20.
        return items.size() + (hasTabs() ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_TABS) {
            return new TabsHolder(LayoutInflater.from(context).inflate(R.layout.item_new_live_tabs, parent, false));
        }
        return new RoomHolder(LayoutInflater.from(context).inflate(R.layout.item_new_live_room, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TabsHolder) {
            bindTabs((TabsHolder) holder);
            return;
        }
        // Removes the header offset: with tabs, position 3 binds room 2.
        int index = position - (hasTabs() ? 1 : 0);
        final NewLiveBean.HotItemsBean item = items.get(index);
        RoomHolder room = (RoomHolder) holder;
        NewLiveBean.HotItemsBean.TargetBean target = item.target;
        room.titleView.setText(target == null ? "" : target.title);
        room.infoView.setText(target == null ? "" : target.info);
        room.hostView.setText(target == null || target.user == null ? "" : target.user.getName());
        // While paused the cover view is left as it was; resume's full redraw loads it.
        if (!paused) {
            ImageLoader.loadImage(context, item.logo_url, R.drawable.pic_defalt, room.coverView);
        }
        room.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A room with no route ignores the tap.
                if (item.route != null) {
                    UnifyJumpHandler.INS.jump(context, item.route, false);
                }
            }
        });
        // Binding the last room asks once per seq. With 20 rooms whose last seq is 57,
        // onLoadMore(57) fires on the first bind and not when that row is bound again. With no
        // listener nothing is asked and askedAfter stays unchanged.
        if (index == items.size() - 1 && listener != null && askedAfter != item.seq) {
            askedAfter = item.seq;
            listener.onLoadMore(item.seq);
        }
    }

    private void bindTabs(TabsHolder holder) {
        // The header holder is reused, so old tab views are cleared before refilling; otherwise
        // tabs would pile up on each bind.
        holder.tabsLayout.removeAllViews();
        for (int i = 0; i < tabs.size(); i++) {
            final NewLiveBean.LiveTabsBean tab = tabs.get(i);
            final int seq = i;
            TextView tabView = (TextView) LayoutInflater.from(context).inflate(R.layout.item_new_live_tab_title, holder.tabsLayout, false);
            tabView.setText(tab.title);
            // A tab with a null type is never the current one; the match is exact string equality.
            boolean current = tab.type != null && tab.type.equals(type);
            tabView.setSelected(current);
            tabView.setTypeface(current ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTitleSelected(new LiveFragmentTitle(tab.title, tab.type), seq);
                    }
                }
            });
            holder.tabsLayout.addView(tabView);
        }
    }

    static class TabsHolder extends RecyclerView.ViewHolder {
        final LinearLayout tabsLayout;

        TabsHolder(View itemView) {
            super(itemView);
            tabsLayout = itemView.findViewById(R.id.ll_live_tabs);
        }
    }

    static class RoomHolder extends RecyclerView.ViewHolder {
        final ImageView coverView;
        final TextView titleView;
        final TextView hostView;
        final TextView infoView;

        RoomHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iv_live_cover);
            titleView = itemView.findViewById(R.id.tv_live_title);
            hostView = itemView.findViewById(R.id.tv_live_host);
            infoView = itemView.findViewById(R.id.tv_live_info);
        }
    }
}
