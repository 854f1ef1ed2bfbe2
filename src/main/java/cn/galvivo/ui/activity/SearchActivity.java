/*
 * Shows the search landing screen. It has two tabs, material and short video, and each shows its
 * own hot search keys as tappable tags; a grid of scene categories is visible only on the material
 * tab. A background task gets the hot keys, either from the server or from copies stored in
 * preferences, and hands them to updateTags on the main thread. Tapping a tag or the search box
 * opens SearchResultActivity with the current tab index as "type"; tapping a category opens
 * MaterialScanActivity with its grid position.
 */
package cn.galvivo.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.R;
import cn.galvivo.cache.CacheUtils;
import cn.galvivo.consts.TagsScene;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.helper.ImageLoader;
import cn.galvivo.ui.view.TagsView2;
import cn.galvivo.ui.view.v4.SimpleTabView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.CollectionUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.StringListUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener, TagsView2.OnTagClickListener {
    private Context context;
    private View searchBox;
    private View scanBox;
    private TagsView2 tagsBox;
    private SimpleTabView tabBox;
    private ImageView backButton;
    private GridView scanGrid;
    private SceneCategoryAdapter adapter;

    /**
     * Category list shared with the adapter. It is read once at construction from the TagsScene
     * singleton, and the grid's positions index into it.
     */
    private List<TagsScene.SceneTagCategory> categories = TagsScene.getInstance().getCategories();

    /**
     * Tab positions. SearchResultActivity numbers its tabs the same way (material 0, short video
     * 1), so the current index can be passed to it directly as "type".
     */
    private int shortVideoTabIndex = 1;
    private int materialTabIndex = 0;

    /**
     * Hot keys for each tab. They start empty and are replaced as whole lists when the loader
     * finishes.
     */
    private List<String> hotVideoKeys = new ArrayList<>();
    private List<String> hotMaterialKeys = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_search);
        AppUtil.INS.adjustTopContainer(this, findViewById(R.id.top_bar));

        context = this;
        searchBox = findViewById(R.id.search_box);
        tagsBox = (TagsView2) findViewById(R.id.tags_box);
        tagsBox.setOnTagClickListener(this);
        scanBox = findViewById(R.id.scan_box);

        scanGrid = (GridView) findViewById(R.id.scan_grid);

        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        searchBox.setOnClickListener(this);

        List<String> tabNames = new ArrayList<>();
        // The order of these two adds matters. List.add(index, ...) throws
        // IndexOutOfBoundsException when the index is larger than the current size, so index 0
        // must be filled before index 1; swapping the two index values would make the first add
        // throw.
        tabNames.add(materialTabIndex, getString(R.string.material));
        tabNames.add(shortVideoTabIndex, getString(R.string.duanpian));

        tabBox = (SimpleTabView) findViewById(R.id.tab_box);
        // The material tab is selected first. The listener is registered after setTabs, so this
        // initial selection does not go through onTabSelect.
        tabBox.setTabs(tabNames, materialTabIndex);
        tabBox.setOnTabSelectListener(new SimpleTabView.OnTabSelectListener() {
            @Override
            public void onTabSelect(int index) {

                // The scan grid belongs to the material tab only. Whichever tab is chosen, the
                // tags are redrawn from that tab's list.
                if (index == shortVideoTabIndex) {
                    scanBox.setVisibility(View.GONE);
                } else if (index == materialTabIndex) {
                    scanBox.setVisibility(View.VISIBLE);
                }
                updateTags();
            }
        });

        // The adapter is also the grid's click listener, so clicks and rows both come from the
        // same categories list.
        adapter = new SceneCategoryAdapter();
        scanGrid.setAdapter(adapter);
        scanGrid.setOnItemClickListener(adapter);

        // Started last, so tabBox and tagsBox already exist when onPostExecute calls updateTags.
        loadHotKeys();
    }

    /**
     * Loads both hot-key lists off the main thread. The task's own lists hold the results until
     * onPostExecute copies them into the activity fields.
     */
    private void loadHotKeys() {
        AsyncTask<String, Integer, Integer> loader = new AsyncTask<String, Integer, Integer>() {

            List<String> videoKeys = new ArrayList<>();
            List<String> materialKeys = new ArrayList<>();

            @Override
            protected Integer doInBackground(String... params) {
                // Fetch fresh hot keys when the cache is stale, otherwise read the stored ones
                if (CacheUtils.INS.isNeedLoadHotKey()) {
                    // Fills both lists in place from the server. Results are saved and the load
                    // time is stamped only when both lists are non-empty. A partial or failed
                    // fetch therefore leaves the stored copies and load time unchanged, while the
                    // fetched lists are still shown this time.
                    ApiHandler.getSearchHotKeys(videoKeys, materialKeys);
                    if (CollectionUtil.isNotEmpty(videoKeys) && CollectionUtil.isNotEmpty(materialKeys)) {
                        MyPreference.INSTANCE.setAttributeString("search_video_hot_key_list", StringListUtil.join(videoKeys));
                        MyPreference.INSTANCE.setAttributeString("search_material_hot_key_list", StringListUtil.join(materialKeys));
                        CacheUtils.INS.setHotKeyLoadTime(System.currentTimeMillis());
                    }
                } else {
                    // Reads the joined strings saved by an earlier fetch and splits them back into
                    // lists.
                    videoKeys = StringListUtil.split(MyPreference.INSTANCE.getAttributeString("search_video_hot_key_list", null));
                    materialKeys = StringListUtil.split(MyPreference.INSTANCE.getAttributeString("search_material_hot_key_list", null));
                }

                // Always returns 1, so onPostExecute always publishes whatever the lists hold,
                // even when they are empty.
                return 1;
            }

            @Override
            protected void onPostExecute(Integer integer) {
                // Runs on the main thread, so replacing the fields and redrawing the tags happens
                // alongside other UI work rather than from the background thread.
                if (integer == 1) {
                    hotVideoKeys = videoKeys;
                    hotMaterialKeys = materialKeys;
                    updateTags();
                }
            }
        };
        loader.execute();
    }

    /**
     * Shows the hot keys of the selected tab. tagsBox takes them as one joined string, not as a
     * list.
     */
    private void updateTags() {
        if (tabBox.getCurrentIndex() == shortVideoTabIndex) {
            tagsBox.setTags(StringListUtil.join(hotVideoKeys));
        } else if (tabBox.getCurrentIndex() == materialTabIndex) {
            tagsBox.setTags(StringListUtil.join(hotMaterialKeys));
        }
    }

    @Override
    public void onTagClick(View v) {
        // Tag views are TextViews, and their text is the query. The tab index goes along as "type"
        // so the results screen opens on the matching tab.
        String queryString = ((TextView) v).getText().toString();
        Intent intent = new Intent(context, SearchResultActivity.class);
        intent.putExtra("type", tabBox.getCurrentIndex());
        intent.putExtra("queryString", queryString);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // These are two separate checks rather than else-if, and a view matches at most one of
        // them. The search box opens the results screen without a queryString extra.
        if (v == searchBox) {
            Intent intent = new Intent(context, SearchResultActivity.class);
            intent.putExtra("type", tabBox.getCurrentIndex());
            startActivity(intent);
        }
        if (v == backButton) {
            finish();
        }
    }

    /**
     * Supplies the category grid from the categories field and opens the scan screen for a tapped
     * category.
     */
    public class SceneCategoryAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int position) {
            return getCategory(position);
        }

        public TagsScene.SceneTagCategory getCategory(int position) {
            return categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TagsScene.SceneTagCategory item = getCategory(position);
            CategoryViewHolder holder;
            // Rows are recycled. A new row is inflated, and its holder stored under
            // R.id.tag_view_holder, only when no convertView is passed in; otherwise the stored
            // holder is reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.search_material_scan_item, null);
                holder = new CategoryViewHolder();
                holder.logo = (ImageView) convertView.findViewById(R.id.logo);
                holder.title = (TextView) convertView.findViewById(R.id.mat_tag_title);
                convertView.setTag(R.id.tag_view_holder, holder);
            } else {
                holder = (CategoryViewHolder) convertView.getTag(R.id.tag_view_holder);
            }

            // Only the logo is bound for each row; the image loader gets both the path and the
            // etag.
            ImageLoader.displayImage(holder.logo, item.getLogoPath(), item.getLogoEtag(), null, false);

            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(context, MaterialScanActivity.class);
            // Passes the grid position, which is the index into the same categories list.
            intent.putExtra("position", position);
            startActivity(intent);
        }

        public class CategoryViewHolder {
            public ImageView logo;
            public TextView title;
        }
    }
}
