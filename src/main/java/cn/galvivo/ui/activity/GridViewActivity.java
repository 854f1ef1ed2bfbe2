package cn.galvivo.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ui.view.PullToRefreshView;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.util.ToastUtil;

/**
 * A grid of the user's works (drafts, local or shared slides, favourites, likes) that the
 * subclass loads: {@link #items} of its own type, or, in slide mode, {@link #slides}. Cells show
 * the cover, title, date and a film mark from the subclass's hooks. Pull down refreshes, the end
 * of the grid loads more (both only where the subclass enables them). The title bar's edit
 * button, shown when the subclass can delete, switches to edit mode: each cell gets a delete
 * mark, and tapping a work asks to delete it instead of opening it.
 */
public abstract class GridViewActivity<T> extends BaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    /** The works in item mode. */
    protected List<T> items = new ArrayList<T>();
    /** The works in slide mode. */
    protected List<? extends Slide> slides = new ArrayList<Slide>();
    /** Works marked deleted that the subclass keeps out of {@link #slides}. */
    protected List<Slide> deletedSlides = new ArrayList<Slide>();
    /** True: the grid shows {@link #slides}; false: {@link #items}. */
    protected boolean slideMode;
    /** True: pull-down refresh does nothing (the list is local only). */
    protected boolean refreshDisabled;
    /** True while the grid is in edit (delete) mode. */
    protected boolean editMode;

    protected BaseAdapter adapter;
    protected GridView gridView;
    protected PullToRefreshView refreshView;
    /** The same view as {@link #refreshView}. */
    protected PullToRefreshView listView;
    protected TopBar topBar;
    /** The first tab (videos / films); the three names are the same view. */
    protected TextView videoTab;
    protected TextView filmTab;
    protected TextView videoTabButton;
    /** The second tab (albums); the two names are the same view. */
    protected TextView albumTab;
    protected TextView albumTabButton;

    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid_view);
        topBar = (TopBar) findViewById(R.id.page_top_bar);
        videoTab = filmTab = videoTabButton = (TextView) findViewById(R.id.grid_tab_video);
        albumTab = albumTabButton = (TextView) findViewById(R.id.grid_tab_album);
        videoTab.setOnClickListener(this);
        albumTab.setOnClickListener(this);
        findViewById(R.id.grid_tabs).setVisibility(showTabs() ? View.VISIBLE : View.GONE);

        TextView editButton = topBar.getRightBtn();
        editButton.setText(R.string.grid_edit);
        editButton.setVisibility(canDelete() ? View.VISIBLE : View.GONE);
        editButton.setOnClickListener(this);

        refreshView = listView = (PullToRefreshView) findViewById(R.id.grid_refresh);
        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                if (refreshDisabled) {
                    view.onHeaderRefreshComplete();
                } else {
                    refreshData();
                }
            }
        });
        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                loadMoreData();
            }
        });

        gridView = (GridView) findViewById(R.id.grid_view);
        gridView.setEmptyView(findViewById(R.id.grid_empty));
        adapter = new GridAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (editMode) {
                    showDeleteDialogForItem(getData().get(position));
                } else {
                    GridViewActivity.this.onItemClick(parent, view, position, id);
                }
            }
        });

        // Each subclass fills one of these; the others do nothing.
        loadLocalData();
        loadSlides();
        loadLocalSlides();

        String title = getTitleText();
        topBar.setTitle(title != null ? title : getPageTitle());
        selectTab(videoTab);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Subclasses may switch to slide mode or change the tab after this class's onCreate.
        applyLayout();
        adapter.notifyDataSetChanged();
    }

    private void applyLayout() {
        int width = getColumnWidth();
        if (usesGridLayout() && width > 0) {
            gridView.setNumColumns(GridView.AUTO_FIT);
            gridView.setColumnWidth(width);
        } else {
            gridView.setNumColumns(2);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == topBar.getRightBtn()) {
            editMode = !editMode;
            topBar.getRightBtn().setText(editMode ? R.string.grid_done : R.string.grid_edit);
            adapter.notifyDataSetChanged();
        } else if (v == videoTab || v == albumTab) {
            selectTab((TextView) v);
        }
    }

    private void selectTab(TextView tab) {
        int on = getResources().getColor(R.color.main_accent);
        int off = getResources().getColor(R.color.main_text_dark);
        videoTab.setTextColor(tab == videoTab ? on : off);
        albumTab.setTextColor(tab == albumTab ? on : off);
    }

    /** A screen that is not built (one in src/pending) is not opened. */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (intent.resolveActivity(getPackageManager()) == null) {
            ToastUtil.show(this, getString(R.string.grid_screen_missing));
            return;
        }
        super.startActivityForResult(intent, requestCode, options);
    }

    @SuppressWarnings("unchecked")
    private List<Object> getData() {
        List<?> data = slideMode ? slides : items;
        return data == null ? new ArrayList<Object>() : (List<Object>) data;
    }

    /** Whether a subclass between this class and the screen deletes works. */
    private boolean canDelete() {
        for (Class<?> c = getClass(); c != GridViewActivity.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                String name = m.getName();
                if (name.equals("deleteItem") || name.equals("removeSlide") || name.equals("showDeleteDialogForItem")) {
                    return true;
                }
            }
        }
        return false;
    }

    /* Loading: each subclass overrides the one it uses. */

    protected void loadLocalData() {
    }

    protected void loadSlides() {
    }

    protected void loadLocalSlides() {
    }

    /** Pull-down refresh. */
    protected void refreshData() {
        fetchRemoteSlides();
    }

    protected void fetchRemoteSlides() {
        refreshView.onHeaderRefreshComplete();
    }

    /** The end of the grid was reached. */
    protected void loadMoreData() {
        loadMoreSlides();
    }

    protected void loadMoreSlides() {
        refreshView.onFooterRefreshComplete();
    }

    /* Page. */

    protected boolean showTabs() {
        return true;
    }

    protected String getTitleText() {
        return null;
    }

    protected String getPageTitle() {
        return null;
    }

    protected boolean usesGridLayout() {
        return false;
    }

    protected int getColumnWidth() {
        return 0;
    }

    /** Height of a cell's cover in pixels, 0 for a square cover. */
    protected int getCoverHeight() {
        return 0;
    }

    /* A cell. */

    protected String getCoverPath(T entity) {
        return getLogo(entity);
    }

    protected String getLogo(Object data) {
        return null;
    }

    protected String getItemTitle(T entity) {
        return getTitle(entity);
    }

    protected String getTitle(Object data) {
        return null;
    }

    protected String getSubtitle(Object data) {
        return null;
    }

    protected String getIconPath(T entity) {
        return null;
    }

    protected Date getDate(T entity) {
        return getItemDate(entity);
    }

    protected Date getItemDate(Object item) {
        return getSlideDate(item);
    }

    protected Date getSlideDate(Object slide) {
        return null;
    }

    protected boolean isFilm(T entity) {
        return isFilmSlide(entity);
    }

    protected boolean isFilmSlide(Object item) {
        return false;
    }

    /** Extra line under the title, null for none. */
    protected GridHolder getExtraInfo(T entity) {
        return createItemHolder(entity);
    }

    protected GridHolder createItemHolder(Object item) {
        return createHolder(item);
    }

    protected GridHolder createHolder(Object slide) {
        return null;
    }

    /** Lets the subclass change a cell's values before they are shown. */
    protected void bindExtra(GridItem item, T entity) {
    }

    protected void bindViewHolder(ItemViewHolder holder, Slide slide) {
    }

    protected void bindSlideHolder(ViewHolder holder, Slide slide) {
    }

    /** The play count line; hidden unless the subclass shows it. */
    protected void bindPlayCount(TextView textView, Slide slide) {
        textView.setVisibility(View.GONE);
    }

    /* Deleting, in edit mode. */

    /** Asks before deleting the work; a subclass may ask its own way. */
    protected void showDeleteDialogForItem(final Object item) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.grid_delete_confirm)
                .setNegativeButton(R.string.grid_cancel, null)
                .setPositiveButton(R.string.grid_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeSlide(item);
                    }
                })
                .show();
    }

    @SuppressWarnings("unchecked")
    protected void removeSlide(Object slide) {
        deleteItem((T) slide);
    }

    protected void deleteItem(T entity) {
    }

    /** The values one cell shows. */
    public class GridItem {
        public String coverPath;
        public String title;
        public String subtitle;
        public String iconPath;
        public Date date;
        public boolean film;
        public GridHolder extra;
    }

    /** An extra line of text on a cell. */
    public class GridHolder {
        public final String text;

        public GridHolder(String text) {
            this.text = text;
        }
    }

    /** The views of a cell. */
    public class ViewHolder {
        public ImageView cover;
        public ImageView icon;
        public TextView title;
        public TextView subtitle;
        public TextView date;
        public TextView playCount;
        public TextView filmMark;
        public View deleteMark;

        ViewHolder(View cell) {
            cover = (ImageView) cell.findViewById(R.id.grid_item_cover);
            icon = (ImageView) cell.findViewById(R.id.grid_item_icon);
            title = (TextView) cell.findViewById(R.id.grid_item_title);
            subtitle = (TextView) cell.findViewById(R.id.grid_item_subtitle);
            date = (TextView) cell.findViewById(R.id.grid_item_date);
            playCount = (TextView) cell.findViewById(R.id.grid_item_play_count);
            filmMark = (TextView) cell.findViewById(R.id.grid_item_film);
            deleteMark = cell.findViewById(R.id.grid_item_delete);
        }
    }

    /** The views of a cell and the position of the work it shows. */
    public class ItemViewHolder extends ViewHolder {
        public int position;

        ItemViewHolder(View cell) {
            super(cell);
        }
    }

    private class GridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return getData().size();
        }

        @Override
        public Object getItem(int position) {
            return getData().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressWarnings("unchecked")
        public View getView(int position, View convertView, ViewGroup parent) {
            final ItemViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(GridViewActivity.this).inflate(R.layout.item_grid_work, parent, false);
                holder = new ItemViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            holder.position = position;
            Object data = getData().get(position);
            T entity = (T) data;

            GridItem item = new GridItem();
            item.coverPath = getCoverPath(entity);
            item.title = getItemTitle(entity);
            item.subtitle = getSubtitle(entity);
            item.iconPath = getIconPath(entity);
            item.date = getDate(entity);
            item.film = isFilm(entity);
            item.extra = getExtraInfo(entity);
            bindExtra(item, entity);

            int coverHeight = getCoverHeight();
            ViewGroup.LayoutParams lp = holder.cover.getLayoutParams();
            lp.height = coverHeight > 0 ? coverHeight : getColumnWidthOr(parent);
            holder.cover.setLayoutParams(lp);
            showImage(holder.cover, item.coverPath);
            showImage(holder.icon, item.iconPath);
            holder.icon.setVisibility(item.iconPath == null ? View.GONE : View.VISIBLE);
            showText(holder.title, item.title);
            String subtitle = item.subtitle != null ? item.subtitle : (item.extra == null ? null : item.extra.text);
            showText(holder.subtitle, subtitle);
            showText(holder.date, item.date == null ? null : dateFormat.format(item.date));
            holder.filmMark.setVisibility(item.film ? View.VISIBLE : View.GONE);
            holder.deleteMark.setVisibility(editMode ? View.VISIBLE : View.GONE);

            if (data instanceof Slide) {
                Slide slide = (Slide) data;
                bindPlayCount(holder.playCount, slide);
                bindViewHolder(holder, slide);
                bindSlideHolder(holder, slide);
            } else {
                holder.playCount.setVisibility(View.GONE);
            }
            return convertView;
        }

        private int getColumnWidthOr(ViewGroup parent) {
            int width = getColumnWidth();
            return width > 0 ? width : Math.max(parent.getWidth() / 2, 1);
        }

        private void showText(TextView view, String text) {
            view.setText(text);
            view.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
        }

        /** A cover or icon from a local file, sampled down to the view's size; grey otherwise. */
        private void showImage(ImageView view, String path) {
            if (path == null || !new File(path).isFile()) {
                view.setImageResource(R.drawable.grid_cover_placeholder);
                return;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int target = Math.max(view.getLayoutParams().height, 1);
            int sample = 1;
            while (options.outHeight / (sample * 2) >= target) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                view.setImageResource(R.drawable.grid_cover_placeholder);
            } else {
                view.setImageBitmap(bitmap);
            }
        }
    }
}
