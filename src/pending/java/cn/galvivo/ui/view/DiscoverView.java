/*
 * Shows a scrolling list of discovery sections, each a titled row with an icon and a small grid of
 * items, and fetches more sections as the user nears the end. loadData fetches the first page in
 * the background and replaces the shared section list, optionally behind a progress dialog. The
 * outer adapter binds each section and appends the next page when the row five from the end is
 * requested. Each row owns a grid adapter that shows a capped number of items, choosing its layout
 * by item class. Taps on a section row or a grid item open a screen chosen by section type or item
 * class.
 */
package cn.galvivo.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvivo.bean.DiscoverSection;
import cn.galvivo.callback.Callback;
import cn.galvivo.handler.DiscoverRepository;
import cn.galvivo.helper.ImageLoader;
import cn.galvivo.helper.ImageLoader2;
import cn.galvivo.ormlite.model.Album;
import cn.galvivo.ormlite.model.PostBar;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.ui.activity.PostPopularActivity;
import cn.galvivo.ui.activity.SlidePopularActivity;
import cn.galvivo.ui.activity.UserDetailActivity;
import cn.galvivo.ui.activity.UserPopularActivity;
import cn.galvivo.ui.activity.VideoCategoryListActivity;
import cn.galvivo.ui.activity.VideoPlayWithCommentActivity;
import cn.galvivo.ui.activity.hanlder.ActivityDispatchManager;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ListUtil;

import com.umeng.share.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 发现页面
 */
public class DiscoverView extends SquareItemView {
    private ListView listView;

    /**
     * Shared by loadData, the paging task and CategoryAdapter; after initView it is only cleared
     * and refilled in place, never reassigned.
     */
    private List<DiscoverSection> sections;
    private CategoryAdapter categoryAdapter;
    /**
     * Number of sections asked for in every fetch, both the first page and each later page.
     */
    private int pageSize = 10;

    public DiscoverView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DiscoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiscoverView(Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);
        // Inflated into this view with attach set to true, so findViewById below searches that
        // layout.
        LayoutInflater.from(context).inflate(2130969252, this, true);
        listView = (ListView) findViewById(2131690932);
        sections = new ArrayList<>();
        categoryAdapter = new CategoryAdapter();
        listView.setAdapter(categoryAdapter);
    }

    @Override
    public void loadData(Callback callback, boolean refresh, final boolean silent) {
        // The superclass runs first with the same arguments; refresh is not read anywhere else in
        // this method.
        super.loadData(callback, refresh, silent);
        new AsyncTask<String, Void, List<DiscoverSection>>() {

            private Dialog progressDialog;

            @Override
            protected List<DiscoverSection> doInBackground(String... params) {
                return fetchSections(params);
            }

            @Override
            protected void onPostExecute(List<DiscoverSection> sections) {
                onSectionsLoaded(sections);
            }

            @Override
            protected void onPreExecute() {
                // A silent load shows no dialog, which leaves progressDialog null.
                if (!silent) {
                    progressDialog = AppUtil.getProgressDialog(fragment.getActivity(), context.getString(2131231267));
                    AppUtil.safeShow(progressDialog);
                }
            }

            protected List<DiscoverSection> fetchSections(String... params) {
                // Only pageSize is passed here, while the paging fetch also passes the current
                // section count.
                return DiscoverRepository.fetchSections(pageSize);
            }

            protected void onSectionsLoaded(List<DiscoverSection> sections) {
                AppUtil.safeDismiss(progressDialog);
                // A null result keeps the current list and leaves loaded as it was, so the old
                // sections stay on screen.
                if (null != sections) {
                    loaded = true;
                    DiscoverView.this.sections.clear();
                    // Clearing the trigger positions together with the list lets those positions
                    // start paging again for the new list.
                    categoryAdapter.loadedPositions.clear();
                    DiscoverView.this.sections.addAll(sections);
                    categoryAdapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }

    /**
     * Binds one row per section and starts paging from getSection, which both getView and getItem
     * go through.
     */
    public class CategoryAdapter extends BaseAdapter {
        private Set<Integer> loadedPositions = new HashSet<>();    // positions that already triggered loading more
        /**
         * Stops a second page fetch from starting while one is running; it is reset when any
         * result arrives, empty or not.
         */
        private boolean loading = false;

        public DiscoverSection getSection(int position) {
            // Paging fires once per position, when the fifth row from the end is requested: with
            // 10 sections position 5 triggers, and after growing to 20, position 15; with fewer
            // than five sections the target is negative, so nothing fires.
            if (!loadedPositions.contains(position) && position == getCount() - 5) {
                loadedPositions.add(position);
                loadMore();
            }
            return sections.get(position);
        }

        private void loadMore() {
            if (!loading) {
                loading = true;
                new AsyncTask<String, Void, List<DiscoverSection>>() {
                    @Override
                    protected List<DiscoverSection> doInBackground(String... params) {
                        return fetchSections(params);
                    }

                    @Override
                    protected void onPostExecute(List<DiscoverSection> sections) {
                        onMoreSectionsLoaded(sections);
                    }

                    protected List<DiscoverSection> fetchSections(String... params) {
                        // In this method sections is the view's shared list, so the count sent is
                        // the number held when the background work runs.
                        return DiscoverRepository.fetchSections(sections.size(), pageSize);
                    }

                    protected void onMoreSectionsLoaded(List<DiscoverSection> sections) {
                        // The parameter shadows the shared list, hence DiscoverView.this.sections
                        // below; loading is cleared before the empty check, so a null or empty
                        // page still allows a later position to page again.
                        loading = false;
                        if (ListUtil.isNotEmpty(sections)) {
                            DiscoverView.this.sections.addAll(sections);
                            categoryAdapter.notifyDataSetChanged();
                        }
                    }
                }.execute();
            }
        }

        @Override
        public int getCount() {
            return sections.size();
        }

        @Override
        public Object getItem(int position) {
            return getSection(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Binding a row can start paging as a side effect.
            DiscoverSection section = getSection(position);
            CategoryViewHolder viewHolder;

            // Rows are recycled: a new row builds its holder and grid adapter once, and a recycled
            // row reuses both through its tag.
            if (null == view) {
                view = LayoutInflater.from(context).inflate(2130969256, parent, false);
                viewHolder = new CategoryViewHolder();
                viewHolder.container = view.findViewById(2131691692);
                viewHolder.iconView = (ImageView) view.findViewById(2131689823);
                viewHolder.titleView = (TextView) view.findViewById(R.id.title);
                viewHolder.gridView = (GridView) view.findViewById(2131689713);
                viewHolder.gridAdapter = new ItemAdapter();
                viewHolder.gridView.setAdapter(viewHolder.gridAdapter);
                // The grid adapter also handles taps on its own items.
                viewHolder.gridView.setOnItemClickListener(viewHolder.gridAdapter);
                view.setTag(viewHolder);
            } else {
                viewHolder = (CategoryViewHolder) view.getTag();
            }

            // Set on every bind because a recycled row may now show a different section.
            viewHolder.container.setOnClickListener(new CategoryClickListener(section));

            ImageLoader2.load(viewHolder.iconView, section.getIconUrl(), section.getIconEtag(), null, false);
            viewHolder.titleView.setText(section.getName());

            // User sections get five columns capped at five items; every other type gets three
            // columns capped at three, so each grid shows at most one row.
            switch (section.getType()) {
                case "user": {
                    viewHolder.gridView.setNumColumns(5);
                    viewHolder.gridAdapter.setItems(section.getItems(), 5);
                    break;
                }
                default: {
                    viewHolder.gridView.setNumColumns(3);
                    viewHolder.gridAdapter.setItems(section.getItems(), 3);
                    break;
                }
            }

            return view;
        }

        public class CategoryViewHolder {
            public View container;
            public ImageView iconView;
            public TextView titleView;
            public GridView gridView;
            public ItemAdapter gridAdapter;
        }

        public class CategoryClickListener implements View.OnClickListener {
            private DiscoverSection section;

            public CategoryClickListener(DiscoverSection section) {
                this.section = section;
            }

            @Override
            public void onClick(View v) {
                // User sections pass the section id, post and slide open their popular lists with
                // no extras, and any other type opens a category list with both name and id.
                switch (section.getType()) {
                    case "user": {
                        Intent intent = new Intent(context, UserPopularActivity.class);
                        intent.putExtra("category_id", section.getId());
                        context.startActivity(intent);
                        break;
                    }
                    case "post":
                        Intent intent = new Intent(context, PostPopularActivity.class);
                        context.startActivity(intent);
                        break;
                    case "slide":
                        Intent intentS = new Intent(context, SlidePopularActivity.class);
                        context.startActivity(intentS);
                        break;
                    default: {
                        Intent intentC = new Intent(context, VideoCategoryListActivity.class);
                        intentC.putExtra("category_name", section.getName());
                        intentC.putExtra("category_id", section.getId());
                        context.startActivity(intentC);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Fills one section's grid with up to maxCount items and opens a screen for a tapped item.
     */
    public class ItemAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        private List<?> items;
        private int maxCount = 0;

        /**
         * Keeps the list by reference along with the cap, then redraws; on a recycled row this
         * replaces the previous section's items.
         */
        public void setItems(List<?> items, int maxCount) {
            this.items = items;
            this.maxCount = maxCount;
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (ListUtil.isNotEmpty(items)) {
                // Shows at most maxCount items: 8 items with a cap of 3 gives 3, and a null or
                // empty list gives 0.
                return items.size() > maxCount ? maxCount : items.size();
            }
            return 0;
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
        public View getView(int position, View view, ViewGroup parent) {
            Object object = getItem(position);
            ItemViewHolder viewHolder;

            // Cells are recycled the same way as section rows, with the holder kept in the tag.
            if (null == view) {
                view = LayoutInflater.from(context).inflate(2130969257, parent, false);
                viewHolder = new ItemViewHolder();
                viewHolder.badgeView = view.findViewById(2131689656);
                viewHolder.avatarView = (ImageView) view.findViewById(2131689793);
                viewHolder.coverView = (ImageView) view.findViewById(2131689823);
                viewHolder.nameView = (TextView) view.findViewById(2131689711);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ItemViewHolder) view.getTag();
            }

            // Video and album items show cover and name and hide badge and avatar; each branch
            // sets all four visibilities because a recycled cell may have shown another kind.
            if (object instanceof Video || object instanceof Album) {
                Slide slide = (Slide) object;
                viewHolder.badgeView.setVisibility(View.GONE);
                viewHolder.avatarView.setVisibility(View.GONE);
                viewHolder.coverView.setVisibility(View.VISIBLE);
                viewHolder.nameView.setVisibility(View.VISIBLE);
                viewHolder.nameView.setText(slide.getName());
                // logoUrl remembers the image last requested for this holder, so a recycled cell
                // showing the same image skips a reload.
                if (!slide.getLogoPath().equals(viewHolder.logoUrl)) {
                    viewHolder.logoUrl = slide.getLogoPath();
                    ImageLoader.load(viewHolder.coverView, viewHolder.logoUrl);
                }
            } else if (object instanceof PostBar) {
                PostBar postBar = (PostBar) object;
                viewHolder.badgeView.setVisibility(View.GONE);
                viewHolder.avatarView.setVisibility(View.GONE);
                viewHolder.coverView.setVisibility(View.VISIBLE);
                viewHolder.nameView.setVisibility(View.VISIBLE);
                viewHolder.nameView.setText(postBar.getName());
                if (!postBar.getLogoPath().equals(viewHolder.logoUrl)) {
                    viewHolder.logoUrl = postBar.getLogoPath();
                    ImageLoader.load(viewHolder.coverView, viewHolder.logoUrl);
                }
            } else if (object instanceof User) {
                User user = (User) object;
                // User items show only the badge and the avatar, which loads with a placeholder
                // drawable.
                viewHolder.badgeView.setVisibility(View.VISIBLE);
                viewHolder.avatarView.setVisibility(View.VISIBLE);
                viewHolder.coverView.setVisibility(View.GONE);
                viewHolder.nameView.setVisibility(View.GONE);
                if (!user.getIcon().equals(viewHolder.logoUrl)) {
                    viewHolder.logoUrl = user.getIcon();
                    ImageLoader2.load(viewHolder.avatarView, viewHolder.logoUrl, null, Integer.valueOf(2130837985), false);
                }
            }

            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object object = getItem(position);

            // A slide with a non-empty sub type opens a filtered popular list; otherwise it is
            // marked with the "discover" category before it goes into the intent, and the player
            // opens.
            if (object instanceof Slide) {
                Slide slide = (Slide) object;
                if (ListUtil.isNotEmpty(slide.getSubType())) {
                    Intent intent = new Intent(context, SlidePopularActivity.class);
                    intent.putExtra("sub_type", slide.getSubType());
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, VideoPlayWithCommentActivity.class);
                    slide.setCatId("discover");
                    intent.putExtra("video", slide);
                    context.startActivity(intent);
                }
            } else if (object instanceof PostBar) {
                PostBar postBar = (PostBar) object;
                // Post bars split the same way: a sub type opens the popular post list, and
                // otherwise the post screen opens with type 0.
                if (ListUtil.isNotEmpty(postBar.getSubType())) {
                    Intent intent = new Intent(context, PostPopularActivity.class);
                    intent.putExtra("subType", postBar.getSubType());
                    context.startActivity(intent);
                } else {
                    int type = 0;
                    ActivityDispatchManager.INS.startPostActivity(context, postBar, type);
                }
            } else if (object instanceof User) {
                User user = (User) object;
                Intent intent = new Intent(context, UserDetailActivity.class);
                // The user screen gets the id returned by getIdInServer.
                intent.putExtra("userId", user.getIdInServer());
                context.startActivity(intent);
            }

        }

        public class ItemViewHolder {
            public View badgeView;
            /**
             * URL last loaded into this cell's image, compared on each bind to skip a repeat load.
             */
            public String logoUrl;
            public ImageView avatarView;
            public ImageView coverView;
            public TextView nameView;
        }

    }

}
