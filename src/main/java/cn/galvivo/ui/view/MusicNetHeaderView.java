/*
 * Shows a header with music categories in a four-column grid above a search bar, and passes taps
 * on a category or the search bar to a MusicHeaderCallback. initView inflates the header layout
 * into this view, wires the grid and widens the search bar to the screen width less 18dp per side.
 * setMusicCats supplies the list that the inner adapter reads for its count, for binding each icon
 * and name, and for resolving a tapped position back to a category. Taps do nothing until a
 * callback is set.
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
import cn.galvivo.bean.MusicNetBeanResponse;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import app.util2.ImageLoader;

public class MusicNetHeaderView extends LinearLayout implements View.OnClickListener{

    /**
     * Shared by the adapter's count, bind and click paths; while null the grid shows no items.
     */
    private List<MusicNetBeanResponse.MusicCat> cats;

    private Context context;
    private View searchBar;

    private MusicHeaderAdapter adapter;

    private MusicHeaderCallback callback;

    public MusicNetHeaderView(Context context){
        super(context);
        initView(context);
    }

    public MusicNetHeaderView(Context context, @Nullable AttributeSet attrs){
        super(context, attrs);
        initView(context);
    }

    public MusicNetHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public final void initView(Context context){
        this.context = context;
        // Attaches the inflated layout to this view, so the lookups below find this view's own
        // children.
        LayoutInflater.from(context).inflate(R.layout.music_header_view, this, true);

        RecyclerView rvCategories = (RecyclerView) findViewById(R.id.rv_categories);
        // Four columns per row, matching the quarter-screen item width set in the holder.
        rvCategories.setLayoutManager(new GridLayoutManager(context, 4));
        adapter = new MusicHeaderAdapter();
        rvCategories.setAdapter(adapter);
        rvCategories.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Puts 15dp above every item, first row included.
                outRect.top = AppUtil.dp2px(15);
            }
        });
        searchBar = findViewById(R.id.search_bar);
        ViewGroup.LayoutParams params = searchBar.getLayoutParams();
        // A 1080px-wide screen at 3x density leaves 1080 - 108 = 972px for the bar.
        params.width = MyApplication.getScreenRect().width() - AppUtil.dp2px(18 * 2);
        searchBar.setLayoutParams(params);
        searchBar.setOnClickListener(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Only the search bar reaches the callback; every click is still tracked below.
        switch (v.getId()){
            case R.id.search_bar:
                if(callback != null){
                    callback.onSearchClick3();
                }
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void setMusicCats(List<MusicNetBeanResponse.MusicCat> cats){
        this.cats = cats;
        // Full refresh, since the new list may differ from the old one in any position.
        adapter.notifyDataSetChanged();
    }


    /**
     * Non-static, so it reads the outer cats, context and callback directly.
     */
    public class MusicHeaderAdapter extends RecyclerView.Adapter<MusicHeaderAdapter.MusicHeaderViewHolder>{

        @Override
        public MusicHeaderViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
            return new MusicHeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.music_category_view, parent, false));
        }

        @Override
        public void onBindViewHolder(MusicHeaderViewHolder holder, int position){
            MusicNetBeanResponse.MusicCat cat = cats.get(position);
            ImageLoader.loadImage(context, cat.cat_icon_url, 0, holder.icon);
            holder.title.setText(cat.cat_name);
        }

        @Override
        public int getItemCount(){
            // Returns 0 for a null or empty list, so onBindViewHolder never runs before a list is
            // set.
            return ValidationUtils.isCollectionNotEmpty(cats) ? cats.size() : 0;
        }

        public class MusicHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

            ImageView icon;
            TextView title;
            /**
             * A quarter of the screen width less 10dp per side: 1080px at 3x density gives (1080 -
             * 60) / 4 = 255px.
             */
            int itemWidth = (int) ((MyApplication.getScreenRect().width() - AppUtil.dp2px(10) * 2)/4.0f);
            public MusicHeaderViewHolder(View itemView){
                super(itemView);
                // Works because the item was inflated against the parent, so its layout params
                // exist before resizing.
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                params.width = itemWidth;
                itemView.setLayoutParams(params);
                icon = (ImageView) itemView.findViewById(R.id.category_icon);
                title = (TextView) itemView.findViewById(R.id.category_name);
                itemView.setOnClickListener(this);
            }

            @Override
            @SensorsDataInstrumented
            public void onClick(View v){
                if(callback != null && getAdapterPosition() != RecyclerView.NO_POSITION){
                    // Looks up the clicked category by adapter position. A click while the
                    // position is NO_POSITION is ignored.
                    callback.onCatClick3(cats.get(getAdapterPosition()));
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        }


    }

    /**
     * Implemented by the host to react to a category tap or a search-bar tap.
     */
    public interface MusicHeaderCallback{
        public void onCatClick3(MusicNetBeanResponse.MusicCat cat);
        public void onSearchClick3();
    }

    /**
     * Replaces any earlier callback; null leaves both click paths doing tracking only.
     */
    public void setMusicHeaderCallBack(MusicHeaderCallback callback){
        this.callback = callback;
    }
}
