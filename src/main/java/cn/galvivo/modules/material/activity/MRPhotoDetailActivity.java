/*
 * Shows material images full-screen in one of two modes, picked by the FROM extra: a horizontally
 * paged list of downloadable items, or a single image opened for a result. onCreate runs initView,
 * which reads the mode and shows the matching views, then initStatusBar, then initData, which
 * fills the list or loads the single image, and finally registers with EventBus. In list mode,
 * each page's download button posts an event that this activity receives on the main thread; it
 * shows a progress dialog that a worker later closes through the UI thread. In single mode, the
 * top bar's right button returns PHOTO_URL to the caller.
 */
package cn.galvivo.modules.material.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.modules.material.bean.MRSingleDownloadEvent;
import cn.galvivo.modules.material.bean.MRSpaceMaterialBean;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.evvivo.ui.dialog.WhiteCustomProgressDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.utilcode.util.StatusBarUtil;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.util2.ImageLoader;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Fields are filled in onCreate order: initView sets the views, fromSource and isDownloadMode, and
 * initData reads them; in list mode, position and totalCount then track the visible page.
 */
public class MRPhotoDetailActivity extends BaseActivity implements View.OnClickListener {

    public static final String PHOTO_URL = "photo_url";
    /**
     * Only FROM_DOWNLOAD selects list mode; any other value, including the two choose constants,
     * selects single mode.
     */
    public static final String FROM = "from";
    public static final String FROM_DOWNLOAD = "from_download";  //来自下载的图片
    public static final String NET_PHOTO_LIST = "net_photo_list"; //网络列表
    public static final String POSITION = "position";            //当前位置
    public static final String FROM_CHOOSE_LOCAL = "from_choose_local";//来自详情选择页面-本地图片
    public static final String FROM_CHOOSE_NET = "from_choose_net";//来自详情选择页面-网络图片

    /**
     * Used both as the request code for startActivityForResult and as the result code passed to
     * setResult, so callers compare result codes against 101.
     */
    public static final int REQUEST_CODE = 101;
    public String photoUrl; //当前图片的URL
    public ImageView photoView;
    public String fromSource;
    public RecyclerView recyclerView;
    public TextView selectButton; //选中按钮

    public PhotoAdapter adapter;
    public View statusBarView;
    /**
     * Zero-based index; the title shows it plus one over totalCount, so index 2 of 5 items reads
     * "3/5".
     */
    public int position; //当前位置
    public int totalCount; //总数目
    public TopBar topBar;
    public WhiteCustomProgressDialog progressDialog;


    /**
     * Boxed value set in initView; initData unboxes it, so initView must run first.
     */
    public Boolean isDownloadMode; //true-下载  false-选择
    public List<MRSpaceMaterialBean> photoList;


    /*适配器*/
    public static class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder>{

        public Context context;
        /**
         * This is the list instance the activity passes in, stored without a copy.
         */
        public List<MRSpaceMaterialBean> photoList;

        public PhotoAdapter(Context context, List<MRSpaceMaterialBean> photoList){
            this.context = context;
            this.photoList = photoList;
        }


        @Override
        public int getItemCount() {
            // A null list yields zero pages instead of an exception.
            if(photoList == null) return 0;
            return photoList.size();
        }

        @Override
        public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {
            holder.bindData(photoList.get(position));
        }

        @NonNull
        @Override
        public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // Inflated against the parent for layout params but not attached, because the
            // RecyclerView attaches item views itself.
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_lyrics_detail,viewGroup,false);
            return new PhotoViewHolder(itemView);
        }


        /*视图Holder*/
        public class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public ImageView logoView; //图片
            public ImageView downloadButton; //下载按键
            /**
             * Replaced on every bind, so a recycled holder's download click reports the item it
             * currently shows.
             */
            public MRSpaceMaterialBean bean; //当前素材

            public PhotoViewHolder(@NonNull View itemView) {
                super(itemView);
                logoView = itemView.findViewById(R.id.lyrics_detail_logo);
                downloadButton = itemView.findViewById(R.id.lyrics_detail_download);
                downloadButton.setVisibility(View.VISIBLE); //显示下载按键
                downloadButton.setOnClickListener(this);
            }

            //加载图片
            public void bindData(MRSpaceMaterialBean bean){
                this.bean = bean;
                // The loading drawable is shown until logo_path finishes loading.
                ImageLoader.loadImage(context,bean.logo_path, R.drawable.ic_audio_loading, logoView);
            }


            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.lyrics_detail_download:
                        // Delivered to startDownload on the activity, which registers in onCreate
                        // and unregisters in onDestroy.
                        EventBus.getDefault().post(new MRSingleDownloadEvent(bean));
                        break;
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        }
    }


    /**
     * 启动下载模式，传入图片列表和初始位置
     * 该activity可以进入下载模式还是选择模式 通过from参数控制改变按钮或UI
     */
    public static void showActivity(Activity activity, LinkedList<MRSpaceMaterialBean> photos, int position) {
        Intent intent = new Intent(activity, MRPhotoDetailActivity.class);
        // A LinkedList is Serializable, so the list travels as a serializable extra and initData
        // reads it back with getSerializableExtra.
        intent.putExtra(NET_PHOTO_LIST, photos);
        intent.putExtra(FROM, FROM_DOWNLOAD);
        intent.putExtra(POSITION,position); //传递初始位置
        activity.startActivity(intent);
    }

    /**
     * 启动ForResult状态下的Activity 选择模式
     * @param from 来自本地图片还是网络图片
     */
    public static void showActivityForResult(Activity activity, String photoUrl, String from) {
        Intent intent = new Intent(activity, MRPhotoDetailActivity.class);
        intent.putExtra(PHOTO_URL, photoUrl);
        intent.putExtra(FROM, from);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * 初始化数据
     */
    public final void initData() {

        if (isDownloadMode) {//来自下载的图片的展示 显示当前的第几张图片
            // Unchecked cast of the extra written by showActivity.
            photoList = (List<MRSpaceMaterialBean>) getIntent().getSerializableExtra(NET_PHOTO_LIST);
            position = getIntent().getIntExtra(POSITION,0);
            adapter = new PhotoAdapter(this,photoList);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));

            
            //定位到当前页面
            recyclerView.post(()->{
                scrollToCurrentPosition();
            });

            // Fixed at launch; the list is not changed afterwards in this class.
            totalCount = photoList.size();

            //标题设置
            topBar.setTitle((position+1)+"/"+totalCount);

            //模仿viewpage翻页效果
            PagerSnapHelper snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(recyclerView);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                /**
                 * @param dx x轴滚动距离
                 * @param dy y轴滚动距离
                 */
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    // Recomputed on every scroll callback, so the title follows the first visible
                    // item while a swipe is still in progress.
                    position = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    //修改当前标题
                    topBar.setTitle((position+1)+"/"+totalCount);
                }
            });

        } else {

            photoUrl = getIntent().getStringExtra(PHOTO_URL);

            // Only the two choose constants load an image; any other source leaves photoView
            // empty.
            if(fromSource.equals(FROM_CHOOSE_LOCAL)){
                //来自选择路径的
                ImageLoader.loadResizedImage(this, photoUrl, 0,720,960, photoView);
            }else if(fromSource.equals(FROM_CHOOSE_NET)){
                //来自选择网络的图片 先设置缺省背景，再加载
                ImageLoader.loadImage(this,photoUrl ,R.drawable.ic_audio_loading,photoView);
            }
        }

    }

    private void scrollToCurrentPosition() {
        recyclerView.scrollToPosition(position);
    }

    /**
     * 初始化状态栏
     */
    public final void initStatusBar() {
        StatusBarUtil.setStatusBarColor(this, Color.parseColor("#000000"));
        StatusBarUtil.setStatusBarLightMode(this, false);
        // The fake status bar view is set to the real status bar height, so the content below it
        // starts under the system bar.
        int status_bar = StatusBarUtil.getStatusBarHeight(this);
        ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
        layoutParams.height = status_bar;
        statusBarView.setLayoutParams(layoutParams);
    }


    public final void initView() {
        recyclerView = findViewById(R.id.photo_recy);
        photoView = (ImageView) findViewById(R.id.photo_detail);
        statusBarView = (View) findViewById(R.id.photo_status_bar_fake);
        topBar = findViewById(R.id.photo_top_bar);
        topBar.getRightBtn().setText("下一步");
        topBar.getRightBtn().setBackground(getResources().getDrawable(R.drawable.btn_blue_round));
        topBar.getRightBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Reuses the launching intent, so the caller gets its original extras back along
                // with PHOTO_URL.
                Intent intent = getIntent();
                intent.putExtra(PHOTO_URL, photoUrl);
                setResult(REQUEST_CODE, intent);
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        selectButton = findViewById(R.id.photo_detail_select);

        // getStringExtra returns null when FROM is missing, and equals would then throw; both
        // launch helpers put FROM.
        fromSource = getIntent().getStringExtra(FROM);

        if (fromSource.equals(FROM_DOWNLOAD)) {
            isDownloadMode = true;
        } else  {
            isDownloadMode = false;
        }

        if (isDownloadMode) {
            recyclerView.setVisibility(View.VISIBLE);
            photoView.setVisibility(View.GONE);
            selectButton.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            photoView.setVisibility(View.VISIBLE);
            selectButton.setVisibility(View.GONE);
            // The click listener is attached only in single mode, while the button stays hidden in
            // both modes.
            selectButton.setOnClickListener(this);
            topBar.setTitle("照片详情");
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo_detail_select:
                ToastUtils2.show("选中");
                // The result carries no data intent, unlike the top bar button.
                setResult(REQUEST_CODE);
                finish();
                break;
            case R.id.s_back:
                finish();
                break;
            case R.id.photo_detail_download:
                ToastUtils2.show("开始下载");
                // The download work runs off the main thread.
                new Thread(this::onDownloadStart).start();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void onDownloadStart() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mr_photo_detail);
        // initView must come first, because initStatusBar and initData use the views and the mode
        // it sets.
        initView();
        initStatusBar();
        initData();
        EventBus.getDefault().register(this);
    }


    @Override
    public void onDestroy() {
        // Unregistering before super stops events from reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * MAIN thread delivery is required because this creates and shows a dialog. The worker hands
     * the finish back to the main thread, so it closes the dialog shown here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void startDownload(MRSingleDownloadEvent event){
        // The worker posts onDownloadFinished to the main thread while this method still runs
        // there, so the dialog below is created and shown before the posted dismiss runs.
        new Thread(()-> runOnUiThread(this::onDownloadFinished)).start();
        progressDialog = new WhiteCustomProgressDialog(this,"正在下载");
        AppUtil.safeShow(progressDialog);
    }

    /*下载完毕--关闭对话框，吐司提示*/
    private void onDownloadFinished() {
        // Dismisses the dialog created in the latest startDownload; a second event before the
        // first finishes replaces the field.
        AppUtil.safeDismiss(progressDialog);
        ToastUtils2.show("下载成功");
    }


}
