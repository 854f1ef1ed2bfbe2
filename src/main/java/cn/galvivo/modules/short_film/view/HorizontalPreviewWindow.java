/*
 * Shows a horizontal strip of clips with a count label and a close button, and reports changes to
 * three optional listeners. Items are kept twice: in dataList, returned by getData, and in the
 * adapter's own data. addItem and the delete handler each update both lists. The strip starts
 * invisible while empty, becomes visible when an item is added, and turns invisible again when the
 * last item is deleted. Tapping a clip's cover sends it to the video-select listener; tapping its
 * delete control removes it and reports the new count.
 */
package cn.galvivo.modules.short_film.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import analytics2.StatUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util2.ImageLoader;
import cn.galvivo.modules.short_film.bean.local.LocalDataJSONBean;
import cn.galvivo.modules.short_film.bean.local.LocalPhotoBean;
import cn.galvivo.modules.short_film.bean.local.LocalScenariosJSONBean;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向预览窗口
 * 用于显示横向滚动的预览列表，支持预览和删除功能
 */
public class HorizontalPreviewWindow extends RelativeLayout {
    public RecyclerView recyclerView;
    public TextView countText;
    public ImageView closeButton;
    public LinearLayoutManager layoutManager;
    public PreviewAdapter adapter;
    public Context context;
    /**
     * The list returned by getData; the adapter keeps it in a field, but the rows it draws come
     * from its own data.
     */
    public List<LocalScenariosJSONBean> dataList;

    /**
     * 构造方法，接收上下文和属性集
     *
     * @param context 上下文
     * @param attrs   属性集
     */
    public HorizontalPreviewWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 构造方法，接收上下文、属性集和默认样式
     *
     * @param context      上下文
     * @param attrs        属性集
     * @param defStyleAttr 默认样式
     */
    public HorizontalPreviewWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // context is stored before initViews, which inflates the layout and loads images with it.
        this.context = context;
        initViews();
    }

    /**
     * 返回数据
     * @return 返回编辑后的数据
     */
    public List<LocalScenariosJSONBean> getData() {
        return dataList;
    }

    /**
     * 添加一个数据项
     * @param item 添加的数据项
     */
    public void addItem(LocalScenariosJSONBean item) {
        // The item goes into both lists; the label counts dataList while the size listener gets
        // the adapter's count, so after a third add the label reads 共3段视频.
        this.dataList.add(item);
        adapter.addData(item);
        countText.setText("共" + this.dataList.size() + "段视频");

        // The null test cannot fail after the add above, so any add makes the strip visible.
        if (dataList != null && dataList.size() > 0) {
            setVisibilityWithAnimation(true);
        }

        if (sizeChangeListener != null) {
            sizeChangeListener.onSizeChanged(adapter.getData().size());
        }
    }

    /**
     * 初始化视图，设置RecyclerView和相关监听器
     */
    public final void initViews() {
        // 加载布局
        View view = LayoutInflater.from(context).inflate(2131560800, this, true);

        // 初始化UI组件
        recyclerView = view.findViewById(R.id.recyclerView);
        countText = view.findViewById(R.id.tv_count_text);
        closeButton = view.findViewById(R.id.btn_close);

        // 设置关闭按钮点击事件
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Only notifies the listener; the strip itself is not hidden or cleared here.
                if (finishListener != null) {
                    finishListener.onFinish();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // 设置RecyclerView的布局管理器为水平方向
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        dataList = new ArrayList<LocalScenariosJSONBean>();

        // 设置适配器
        adapter = new PreviewAdapter(R.layout.float_window_item_layout, dataList);
        recyclerView.setAdapter(adapter);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // The first item gets a 10dp left inset and every item a 20dp right inset, so
                // clips sit 20dp apart after a 10dp lead margin.
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = AppUtil.dp2px(10.0F);
                }
                outRect.right = AppUtil.dp2px(20.0F);
            }
        });

        // 设置item点击监听
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int id = view.getId();
                // Both the icon and its surrounding layout delete; the label is set from the size
                // before removal, so deleting one of three clips shows 共2段视频.
                if (id == R.id.iv_close || id == R.id.rl_close) { // 删除按钮
                    countText.setText("共" + (dataList.size() - 1) + "段视频");
                    LocalScenariosJSONBean item = (LocalScenariosJSONBean) adapter.getItem(position);
                    // dataList drops the item by equality, while the adapter drops it by position
                    // below.
                    dataList.remove(item);

                    // Checked before the adapter removal, so a size of 1 means the last clip is
                    // being deleted and the strip is hidden.
                    if (adapter.getData().size() == 1) {
                        setVisibilityWithAnimation(false);
                    }

                    // Removes the row only when the position is still inside the adapter's data.
                    if (adapter.getData().size() > position) {
                        adapter.remove(position);
                    }
                    StatUtil.onEvent(20404);
                    if (sizeChangeListener != null) {
                        // Reports the adapter's count after the removal.
                        sizeChangeListener.onSizeChanged(HorizontalPreviewWindow.this.adapter.getData().size());
                    }

                }

                // A separate if rather than else, which is fine because one view id matches at
                // most one branch.
                if (id == R.id.iv_item) { // 视频预览按钮
                    LocalScenariosJSONBean itemData = (LocalScenariosJSONBean) adapter.getItem(position);
                    if (videoSelectListener != null) {
                        videoSelectListener.onVideoSelected(itemData);
                    }
                }

            }
        });

        // 初始化状态
        if (dataList == null || dataList.size() == 0) {
            // dataList was just created empty, so the strip always starts INVISIBLE until addItem
            // runs.
            setVisibilityWithAnimation(false);
        }
    }

    /**
     * 设置视图的可见性
     *
     * @param visible 是否可见
     */
    private void setVisibilityWithAnimation(boolean visible) {
        // Visibility is set directly, with no animation; hiding uses INVISIBLE, which keeps the
        // strip's layout space.
        if (visible) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.INVISIBLE);
        }
    }

    // 关闭窗口回调接口
    public interface OnFinishListener {
        /**
         * 关闭窗口
         */
        void onFinish();
    }

    /**
     * Optional like the other two listeners; each is checked for null before being called.
     */
    public OnFinishListener finishListener;

    /**
     * 设置关闭窗口回调接口
     * @param listener 回调接口
     */
    public void setOnFinishListener(OnFinishListener listener) {
        this.finishListener = listener;
    }

    // 视频选择回调接口
    public interface VideoSelectListener {
        /**
         * 选择视频
         * @param data 选择的数据
         */
        void onVideoSelected(LocalScenariosJSONBean data);
    }

    public VideoSelectListener videoSelectListener;

    /**
     * 设置视频选择回调接口
     * @param listener 回调接口
     */
    public void setVideoSelectListener(VideoSelectListener listener) {
        this.videoSelectListener = listener;
    }

    // 视频数量变化回调接口
    public interface VideoSizeChangeListener {
        /**
         * 视频数量变化
         * @param size 数量
         */
        void onSizeChanged(int size);
    }

    public VideoSizeChangeListener sizeChangeListener;

    /**
     * 设置视频数量变化回调接口
     * @param listener 回调接口
     */
    public void setVideoSizeChangeListener(VideoSizeChangeListener listener) {
        this.sizeChangeListener = listener;
    }

    // 预览适配器：简化的适配器，只负责横向显示
    public class PreviewAdapter extends com.chad.library.adapter.base.BaseQuickAdapter<LocalScenariosJSONBean, com.chad.library.adapter.base.viewholder.BaseViewHolder> {
        /**
         * Holds the list passed in, which is dataList, while rows are rendered from the adapter's
         * own data filled by addData.
         */
        public List<LocalScenariosJSONBean> items;

        /**
         * 构造方法，接收布局资源ID和数据列表
         *
         * @param layoutResId 布局资源ID
         * @param items        数据列表
         */
        public PreviewAdapter(int layoutResId, List<LocalScenariosJSONBean> items) {
            super(layoutResId);
            this.items = items;
            // Registers the three child ids so their taps reach the item-child click listener set
            // in initViews.
            this.addChildClickViewIds(R.id.iv_close);
            this.addChildClickViewIds(R.id.rl_close);
            this.addChildClickViewIds(R.id.iv_item);
        }

        @Override
        public void convert(com.chad.library.adapter.base.viewholder.BaseViewHolder holder, LocalScenariosJSONBean item) {
            ImageView imageView = holder.getView(R.id.iv_item);
            // item.data must be non-null, since its photos are read directly.
            LocalDataJSONBean dataItem = item.data;
            // The cover is the first photo, shown blurred; an item with no photos shows the
            // placeholder image.
            if (ValidationUtils.isCollectionNotEmpty(dataItem.photos)) {
                LocalPhotoBean data = dataItem.photos.get(0);
                // Loads the first photo's path with a blur argument of 4, passing the placeholder
                // drawable to the loader.
                ImageLoader.loadImageWithBlurTransform(context, data.path, R.drawable.default_place_new, 4, imageView);
            } else {
                imageView.setImageResource(R.drawable.default_place_new);
            }
        }
    }

}
