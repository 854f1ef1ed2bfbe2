/*
 * Shows the materials of one scene category in a paged grid and opens a material's detail screen
 * on tap. onCreate picks the category from TagsScene's list by the "position" extra and titles the
 * bar with its name. It then wires the grid to materialAdapter and starts the first load.
 * materialAdapter handles taps, pull-to-refresh and load-more, and each load goes through
 * materialLoader. materialLoader asks ApiHandler.searchMaterials for pageSize items of the
 * category, with a null page for the first request and a page number after that.
 */
package cn.galvivo.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.List;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.consts.TagsScene;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.ormlite.model.Material;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.ui.view.v4.DataLoader;
import cn.galvivo.ui.view.v4.ItemSpacing;
import cn.galvivo.ui.view.v4.ResourceListAdapter;
import cn.galvivo.ui.view.v4.XBaseView;

/**
 * The materials of one scene category: the search screen's grid opens it with the category's index
 * in TagsScene ("position"); a material opens its detail.
 */
public class MaterialScanActivity extends BaseActivity {
    /**
     * Items per request, passed to both loadFirst and loadNext.
     */
    private int pageSize = 24;
    /**
     * Set in onCreate before the first load; the loader reads its id on every request.
     */
    private TagsScene.SceneTagCategory category;
    private XBaseView<Material, ResourceListAdapter.ResourceViewHolder> materialGrid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_scan);
        // A missing "position" extra selects the first category; the index must lie within the
        // categories list.
        category = TagsScene.getInstance().getCategories().get(getIntent().getIntExtra("position", 0));
        ((TopBar) findViewById(R.id.material_scan_top_bar)).setTitle(category.getName());
        materialGrid = (XBaseView<Material, ResourceListAdapter.ResourceViewHolder>) findViewById(R.id.material_grid);
        // The adapter receives the grid's refresh and load-more events.
        materialGrid.setUnifyListener(materialAdapter);
        materialGrid.addItemDecoration(new ItemSpacing());
        // First load; the two string ids are the loading and error messages.
        materialAdapter.load(materialGrid, this, R.string.loading, R.string.search_error, materialLoader);
    }

    /**
     * Field initialisers run before onCreate, so both anonymous objects exist when onCreate uses
     * them; their bodies reach category only when called, after onCreate has set it.
     */
    private DataLoader<Material, ResourceListAdapter.ResourceViewHolder> materialAdapter = new ResourceListAdapter() {

        @Override
        protected Context getContext() {
            return MaterialScanActivity.this;
        }

        @Override
        public void onItemClick(View itemView, Object tag) {
            // The tapped item's tag carries its Material, passed on as the "material" extra.
            Intent intent = new Intent(MaterialScanActivity.this, SqureMaterialDetailActivity.class);
            intent.putExtra("material", (Material) tag);
            startActivity(intent);
        }

        @Override
        public void onRefresh() {
            // Refresh repeats the first-page load with the same messages and loader.
            materialAdapter.load(materialGrid, MaterialScanActivity.this, R.string.loading, R.string.search_error, materialLoader);
        }

        @Override
        public ResourceViewHolder buildViewHolder(View view, boolean justNow) {
            return new ResourceListAdapter.ResourceViewHolder(view, justNow);
        }

        @Override
        public void onLoadMore(boolean hasCache) {
            // hasCache is not consulted; each load-more request fetches the next page through
            // materialLoader.
            materialAdapter.loadMore(materialGrid, materialLoader);
        }

        @Override
        protected float getItemRatio() {
            // 16/9, handed to ResourceListAdapter as the item ratio.
            return 1.7777778F;
        }
    };

    private DataLoader.Callback<Material> materialLoader = new DataLoader.SimpleCallback<Material>() {
        @Override
        public List<Material> loadFirst() {
            // A null page marks the first request; the last argument is null in both calls.
            return ApiHandler.searchMaterials(null, pageSize, category.getId(), null);
        }

        @Override
        public List<Material> loadNext(int page) {
            // page is supplied by DataLoader when more items are wanted.
            return ApiHandler.searchMaterials(page, pageSize, category.getId(), null);
        }
    };
}
