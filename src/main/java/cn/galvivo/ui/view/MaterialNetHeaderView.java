/*
 * Builds a header with a four-column grid of material categories above a search bar, and forwards
 * taps on either to a MaterialHeaderCallback set by the host. initView inflates the layout into
 * this view, wires the grid's adapter and row spacing, and sizes the search bar from the screen
 * width. setCats replaces the category list that the inner adapter reads for its item count, for
 * binding and for click lookup. The grid therefore refreshes only when a new list arrives through
 * setCats. Taps do nothing until a callback is registered.
 */
package cn.galvivo.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.MaterialBeanResponse;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import app.util2.ImageLoader;

public class MaterialNetHeaderView extends LinearLayout implements View.OnClickListener {

    /**
     * Read directly by the adapter; while null or empty the grid shows no items.
     */
    private List<MaterialBeanResponse.MaterialCat> cats;

    private Context context;
    private View searchBar;
    private TextView searchHint;
    private MusicHeaderAdapter adapter;

    private MaterialHeaderCallback callback;

    public MaterialNetHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public MaterialNetHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MaterialNetHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public final void initView(Context context) {
        this.context = context;
        // Attaches the inflated layout to this view, so the findViewById calls below search this
        // view's own children.
        LayoutInflater.from(context).inflate(R.layout.music_header_view, this, true);

        RecyclerView rvCategories = (RecyclerView) findViewById(R.id.rv_categories);
        // Four columns per row; the holder width below splits the screen by the same count.
        rvCategories.setLayoutManager(new GridLayoutManager(context, 4));
        adapter = new MusicHeaderAdapter();
        rvCategories.setAdapter(adapter);
        rvCategories.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds 15dp above every item, first row included, to space the rows apart.
                outRect.top = AppUtil.dp2px(15);
            }
        });
        
        searchBar = findViewById(R.id.search_bar);
        ViewGroup.LayoutParams params = searchBar.getLayoutParams();
        // Leaves 18dp on each side: on a 1080px-wide screen at 3x density this is 1080 - 108 =
        // 972px.
        params.width = MyApplication.getScreenSize().width() - AppUtil.dp2px(18 * 2);
        searchBar.setLayoutParams(params);
        searchBar.setOnClickListener(this);

        searchHint = (TextView) findViewById(R.id.search_hint);
        searchHint.setHint("搜索素材");
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Only the search bar is routed to the callback; any other id falls through to the
        // tracking call.
        switch (v.getId()){
            case R.id.search_bar:
                if(callback != null){
                    callback.onSearchClick2();
                }
                break;
        }
        // Reports every click to the analytics SDK after the callback has run.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void setCats(List<MaterialBeanResponse.MaterialCat> cats){
        this.cats = cats;
        // Full refresh, since the new list may differ from the old one in any position.
        adapter.notifyDataSetChanged();
    }


    /**
     * Inner, non-static class, so it reads the outer cats, context and callback directly.
     */
    public class MusicHeaderAdapter extends RecyclerView.Adapter<MusicHeaderAdapter.MusicHeaderViewHolder> {

        @Override
        public MusicHeaderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MusicHeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.music_category_view, parent, false));
        }

        @Override
        public void onBindViewHolder(MusicHeaderViewHolder holder, int position) {
            MaterialBeanResponse.MaterialCat cat = cats.get(position);
            ImageLoader.loadImageWithDefaults(context, cat.cat_icon_url, 0, holder.icon);
            holder.title.setText(cat.cat_name);
        }

        @Override
        public int getItemCount() {
            // Returns 0 when cats is null or empty, so binding never runs before setCats supplies
            // a list.
            return ValidationUtils.isCollectionNotEmpty(cats) ? cats.size() : 0;
        }

        public class MusicHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

            ImageView icon;
            TextView title;
            /**
             * A quarter of the screen width less 10dp per side, computed per holder: a 1080px
             * screen at 3x density gives (1080 - 60) / 4 = 255px.
             */
            int itemWidth = (int) ((MyApplication.getScreenSize().width() - AppUtil.dp2px(10) * 2)/4.0f);
            public MusicHeaderViewHolder(View itemView) {
                super(itemView);
                // Relies on the item having been inflated against the parent, so its layout params
                // exist and can be resized here.
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                params.width = itemWidth;
                itemView.setLayoutParams(params);
                icon = (ImageView) itemView.findViewById(R.id.category_icon);
                title = (TextView) itemView.findViewById(R.id.category_name);
                itemView.setOnClickListener(this);
            }

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if(callback != null){
                    // getAdapterPosition can be NO_POSITION while the list is changing; such
                    // clicks pass no category.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        // Hands over the category at that position in the list currently held by
                        // the view.
                        callback.onCatClick2(cats.get(position));
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }


        }
    }

    /**
     * Implemented by the host to react to a category tap or a search-bar tap.
     */
    public interface MaterialHeaderCallback{
        public void onCatClick2(MaterialBeanResponse.MaterialCat cat);
        public void onSearchClick2();
    }


    /**
     * Replaces any earlier callback; passing null turns both click paths into tracking only.
     */
    public void setMaterialHeaderCallBack(MaterialHeaderCallback callback){
        this.callback = callback;
    }
}
