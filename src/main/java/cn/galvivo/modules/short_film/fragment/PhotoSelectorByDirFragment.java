/*
 * Lists the albums (buckets) of PhotoSelectorActivity.allMediaInfoList, each row showing the
 * bucket name, a blurred cover from its first item, its item count and how many of its items are
 * selected. When onFragmentVisibleChange fires and the shared list exists, loadBuckets groups the
 * list on ThreadUtils' executor. Back on the main thread it replaces the adapter data, but only
 * while the fragment is visible to the user. setUserVisibleHint rebinds the rows so the selected
 * counts catch up with changes made elsewhere. Tapping a row opens PhotoSelectorBucketActivity
 * with the bucket name as the "bucket" extra.
 */
package cn.galvivo.modules.short_film.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import cn.galvivo.R;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.album_new.presenter.AlbumMediaLoader;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.modules.short_film.activity.PhotoSelectorActivity;
import cn.galvivo.modules.short_film.activity.PhotoSelectorBucketActivity;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.ThreadUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;

import state.FragmentState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.util2.ImageLoader;

/**
 * 按目录选择媒体素材列表
 */
@SensorsDataFragmentTitle(title = "相册")
public class PhotoSelectorByDirFragment extends BaseFragment {
    public RecyclerView recyclerView;
    public ProgressBar loadingBar;
    public BucketAdapter bucketAdapter;

    public BucketAdapter getBucketAdapter() {
        return bucketAdapter;
    }

    public ProgressBar getLoadingBar() {
        return loadingBar;
    }

    /**
     * Counts selected items found in the bucket through indexOf, which uses equals, costing
     * selection size times bucket size comparisons. A null selection list gives 0.
     */
    public final int countSelected(List<MediaInfo> bucket) {
        int selectCount = 0;
        if (PhotoSelectorActivity.selectedMediaInfoList != null) {
            for (int i = 0; i < PhotoSelectorActivity.selectedMediaInfoList.size(); i++) {
                MediaInfo mi = PhotoSelectorActivity.selectedMediaInfoList.get(i);
                if (bucket.indexOf(mi) >= 0)
                    selectCount++;
            }
        }
        return selectCount;
    }

    public void loadBuckets() {
        new AsyncTask<List<MediaInfo>, Void, List<Map.Entry<String, List<MediaInfo>>>>() {
            @Override
            public List<Map.Entry<String, List<MediaInfo>>> doInBackground(List<MediaInfo>... params) {
                Map<String, List<MediaInfo>> bucketMap = AlbumMediaLoader.getInstance().groupByBucket(params[0]);
                // The entries are copied into a list so the adapter can index them; their order is
                // the map's iteration order.
                List<Map.Entry<String, List<MediaInfo>>> items = new ArrayList<>(bucketMap.entrySet());
                return items;
            }

            @Override
            public void onPostExecute(List<Map.Entry<String, List<MediaInfo>>> items) {
                super.onPostExecute(items);
                // The null checks skip results arriving before onCreateView has made the views.
                // When the fragment is not visible to the user, the results are dropped and the
                // loading bar stays shown.
                if (getLoadingBar() != null && getBucketAdapter() != null) {
                    if (getUserVisibleHint()) {
                        getLoadingBar().setVisibility(View.INVISIBLE);
                        getBucketAdapter().setNewData(items);
                    }
                }
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
            }
            // params[0] 表示列表
        }.executeOnExecutor(ThreadUtils.getExecutor(), PhotoSelectorActivity.allMediaInfoList);
    }

    /**
     * Each row is one map entry: the key is the bucket name and the value is its items.
     */
    public class BucketAdapter extends BaseQuickAdapter<Map.Entry<String, List<MediaInfo>>, BaseViewHolder> {
        public List<Map.Entry<String, List<MediaInfo>>> buckets;

        public BucketAdapter( int layoutResId, @Nullable List<Map.Entry<String, List<MediaInfo>>> data) {
            super(layoutResId);
            buckets = data;
        }

        @Override
        public void convert(BaseViewHolder holder, Map.Entry<String, List<MediaInfo>> item) {
            ImageView bg = holder.getView( R.id.iv_bucket_bg );

            holder.setText( R.id.tv_bucket_name, item.getKey() );

            List<MediaInfo> items = item.getValue();
            if (items != null && items.size() > 0) {
                MediaInfo firstItem = items.get(0);
                // A video cover without a thumbnail path shows the default drawable. Otherwise the
                // first item's image is loaded blurred, with the default drawable passed as well.
                if ( "type_video".equals( firstItem.type ) && ValidationUtils.isStringEmpty( firstItem.imagePath ) ) {
                    ImageLoader.loadResourceId(getActivity(), R.drawable.photo_selector_default_bg, bg );
                } else {
                    ImageLoader.loadImageWithBlurTransform(getActivity(), firstItem.imagePath, R.drawable.photo_selector_default_bg, 4, bg );
                }
                holder.setText( R.id.tv_bucket_count, items.size() + "" );
                TextView selectedCount = (TextView) holder.getView( R.id.tv_bucket_selected_photo_count );
                int selectedNum = countSelected(items);
                // The badge appears only when at least one item of this bucket is selected;
                // INVISIBLE keeps its layout space.
                if (selectedNum > 0) {
                    holder.setText(R.id.tv_bucket_selected_photo_count, String.valueOf(selectedNum));
                    selectedCount.setVisibility(View.VISIBLE);
                } else
                    selectedCount.setVisibility(View.INVISIBLE);
            }
        }

    }

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState ) {
        View res = inflater.inflate( R.layout.view_photo_selector_bucket, container, false );
        recyclerView = res.findViewById(R.id.recyclerView);
        loadingBar = res.findViewById( R.id.pb_photos_loading );

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        bucketAdapter = new BucketAdapter(R.layout.view_photo_selector_bucket_item, null);
        bucketAdapter.setAnimationEnable(true);
        bucketAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A stat event is logged only when the selector type is "all".
                if ("all".equals(PhotoSelectorActivity.type)) {
                    StatUtil.onEvent( 20906 );
                }
                Intent intent = new Intent(getActivity(), PhotoSelectorBucketActivity.class);
                intent.putExtra("bucket", ((Map.Entry<String, List<MediaInfo>>)adapter.getItem( position )).getKey() );
                startActivity(intent);
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(bucketAdapter);
        loadingBar.setVisibility(View.VISIBLE);
        return res;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Rebinds the rows on becoming visible so the selected counts reflect changes made in
        // other screens. Nothing is rebound before onCreateView has created the adapter.
        if ( getUserVisibleHint() && getBucketAdapter() != null )
            getBucketAdapter().notifyDataSetChanged();

    }

    @Override
    public void onFragmentVisibleChange(FragmentState state, boolean firstVisible, boolean changeFromHidden ) {
        super.onFragmentVisibleChange(state, firstVisible, changeFromHidden);
        // Buckets are reloaded on each call while the shared list exists; nothing loads while it
        // is null.
        if ( PhotoSelectorActivity.allMediaInfoList !=  null )
            loadBuckets();
    }
}
