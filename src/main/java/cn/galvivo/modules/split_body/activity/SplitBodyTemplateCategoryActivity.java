/*
 * Shows split-body background templates in three horizontal lists that stay in step: category
 * titles, a row of small template items, and a paged card list. It also lets the user download the
 * current template and, once storage permission is granted, go on to photo selection.
 * loadTemplates fetches the categories, and showSuccessView builds the lists from one flattened
 * template order, so a single position index is valid in the item list and the card list.
 * currentPosition, currentCategory, scrollState and lastPosition are shared by all the listeners
 * and decide which list drives the others. Download progress and background marking reach the UI
 * only as messages to the handler made in createHandler, so initData must run before
 * loadTemplates.
 */
package cn.galvivo.modules.split_body.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import app.config.AppConfig;
import cn.galvivo.net.retrofit.ResponseTransformer;
import app.richtext.RichTextHelper;
import app.splitbody.SplitBodyConstUtil;
import app.util2.ImageLoader;

import api.ApiClient;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.modules.album_new.model.bean.DownloadBean;
import cn.galvivo.modules.album_new.presenter.DownloadPresenter;
import cn.galvivo.modules.album_new.ui.adapter.TemplateCategoryTitleAdapter;
import cn.galvivo.modules.album_new.ui.adapter.TemplateListAdapter;
import cn.galvivo.modules.split_body.adapter.SplitBodyTemplateCardAdapter;
import cn.galvivo.modules.split_body.adapter.SplitBodyTemplateListAdapter;
import cn.galvivo.modules.split_body.bean.SplitBodyTemplateCategoryBean;
import cn.galvivo.modules.split_body.bean.SplitBodyTemplateCategoryEntity;
import cn.galvivo.modules.split_body.manager.SplitBodyMediaSelectManager;
import cn.galvivo.modules.split_body.manager.SplitBodySingleManager;
import cn.galvivo.permission.PermissionHelper;
import cn.galvivo.permission.bean.PermissionBean;
import cn.galvivo.renderer.renderer.matting.MattingRenderContext;
import cn.galvivo.ui.view.recycleviewgallery.SpeedRecyclerView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import app.blur.SoftwareBlur;
import cn.galvivo.util.ToastUtils2;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.galvivo.utilcode.util.StatusBarUtil;

public class SplitBodyTemplateCategoryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message codes for download progress; the presenter receives the handler in initData, and
     * these messages carry a DownloadBean whose key is matched against template.code.
     */
    public static final int START = 121;
    public static final int UPDATE = 122;
    public static final int END = 123;

    public static final String RESULT_EXTRA_TEMPLATE_ID = "template_id";

    /**
     * Created only on the first download click, as a cached pool, so downloadTemplate never runs
     * on the click thread.
     */
    public ExecutorService executor;

    /**
     * Index into the flattened template list. The item adapter and the card adapter are both built
     * in category order, so the same index names the same template in both.
     */
    public int currentPosition = 0;
    public RecyclerView templateRecyclerView;
    public RecyclerView titleRecyclerView;
    public SpeedRecyclerView cardRecyclerView;
    public TemplateCategoryTitleAdapter titleAdapter;
    public SplitBodyTemplateCardAdapter cardAdapter;
    public SplitBodyTemplateListAdapter listAdapter;

    public PagerSnapHelper snapHelper = null;

    public View loadingView;
    public View errorView;
    public View emptyView;
    public ImageView blurBackground;
    public ImageView backButton;
    public RelativeLayout progressLayout;
    public ProgressBar progressBar;
    public RelativeLayout actionLayout;
    public TextView actionText;
    public TextView progressText;
    public DownloadPresenter presenter;

    /**
     * The pending blur job. It is replaced for each loaded bitmap so that only the latest one is
     * posted.
     */
    public Runnable hideRunnable;
    public Handler handler;
    /**
     * Starts at -1, a position no template has, so the first updateBackground call always loads a
     * background.
     */
    public int lastPosition = -01;
    /**
     * Read from the intent in onCreate and passed on to photo selection.
     */
    public String place;

    public View statusBarView;

    public static void showActivity(Activity activity) {
        showActivity(activity, "add");
    }

    /**
     * The place value is passed on to photo selection; with "add", photo selection also opens the
     * directory on back and reports source 2.
     */
    public static void showActivity(Activity activity, String place) {
        Intent i = new Intent(activity, SplitBodyTemplateCategoryActivity.class);
        // The "place" key is the one onCreate reads back.
        i.putExtra("place", place);
        activity.startActivity(i);
    }

    /**
     * 设置RecyclerView的视图项装饰器，用于定制RecyclerView中每个视图项的外观布局。
     */
    public RecyclerView.ItemDecoration spacingDecoration = new RecyclerView.ItemDecoration() {

        // Edge spacing goes on the outer sides of the first and last titles, and inner spacing
        // goes between titles.
        int innerSpacing = AppUtil.dp2px(24);
        int edgeSpacing = AppUtil.dp2px(32);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            int itemCount = parent.getAdapter().getItemCount();

            // With three titles, item 0 gets left 32dp and right 24dp, item 1 gets right 24dp, and
            // item 2 gets right 32dp. With a single title, position 0 is also the last one, so it
            // gets only the right 32dp and no left edge.
            if (position == itemCount - 1) {
                outRect.right = edgeSpacing;
            } else {
                if (position == 0) {
                    outRect.left = edgeSpacing;
                }
                outRect.right = innerSpacing;
            }
        }
    };

    /**
     * Index of the highlighted category title. Listeners compare against it so the title adapter
     * is reselected only when the category really changes.
     */
    public int currentCategory = 0;

    // 滑动来源：1 点击分类标题，2 触摸或点击模板列表/卡片
    public int scrollState = 0;

    /**
     * 初始化卡片列表（分页滑动），并监听页面变化。
     *
     * @param entity 包含卡片列表中显示内容的SplitBodyTemplateCategoryEntity对象。
     */
    public final void setupCardList(SplitBodyTemplateCategoryEntity entity) {
        // 初始化视图滑动小部件
        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        // Cards are flattened in the same category order as in setupTemplateList, so card
        // positions line up with item positions.
        cardRecyclerView.setLayoutManager(layoutManager);
        // 创建动态列表
        List<SplitBodyTemplateCategoryBean.Template> templates = new ArrayList<>();
        for (SplitBodyTemplateCategoryBean category : entity.categoryList) {
            templates.addAll(category.templateList);
        }
        cardAdapter = new SplitBodyTemplateCardAdapter(activity, templates);
        cardRecyclerView.setAdapter(cardAdapter);
        // 初始化 snapHelper
        snapHelper = new PagerSnapHelper();
        // Snaps one card per page. findSnapView in the scroll listener relies on this helper to
        // find the settled card.
        snapHelper.attachToRecyclerView(cardRecyclerView);
        // 监听手动滑动事件，更新滑动状态
        cardRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch to RecyclerView; the only effect is marking the
                // next settle as user driven.
                scrollState = 2;
                return false;
            }
        });
        // 监听页面滑动事件，同步其他列表
        cardRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Syncs only when a user-driven scroll settles. Scrolls caused by a title click
                // (scrollState 1) are ignored here, so the card list does not push its position
                // back to the titles.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && scrollState == 2) {
                    View snapView = snapHelper.findSnapView(layoutManager);
                    // If no snap view is found, NO_POSITION (-1) fails the range check below and
                    // the settle is ignored.
                    int position = RecyclerView.NO_POSITION;
                    if (snapView != null) {
                        position = layoutManager.getPosition(snapView);
                    }
                    // 边界检查，确保position有效
                    if (position < 0 || position >= listAdapter.templates.size()) {
                        return;
                    }
                    // 同步顶部分类
                    final int index = entity.getCurrentCategoryIndex(position);
                    if (currentCategory != index) {
                        titleAdapter.selectItem(index);
                        currentCategory = index;
                    }
                    // 更新前x列表
                    templateRecyclerView.scrollToPosition(position);
                    listAdapter.selectPosition(position);
                    currentPosition = position;
                    // 切换到当前卡片
                    if (cardAdapter != null) {
                        cardAdapter.switchToPosition(position);
                    }
                    SplitBodyTemplateCategoryBean.Template template = cardAdapter.templates.get(position);
                    // 按钮状态
                    updateTemplateButton(template);
                    // 更新背景
                    updateBackground();
                }
            }
        });
        // 更新背景
        updateBackground();
    }

    /**
     * 初始化顶部标题滚动列表，实现标题项的滚动与选择功能。
     *
     * @param entity 包含模板列表的模板类别实体，用于初始化和驱动UI更新。
     */
    public final void setupTitleList(SplitBodyTemplateCategoryEntity entity) {
        // 初始化标题适配器
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        // spacingDecoration is a single shared instance added here.
        titleRecyclerView.addItemDecoration(spacingDecoration);
        titleRecyclerView.setLayoutManager(linearLayoutManager);
        titleAdapter = new TemplateCategoryTitleAdapter(activity, entity.getCategroyTitleList());
        titleRecyclerView.setAdapter(titleAdapter);
        // A title click jumps the card and item lists to the position the entity gives for that
        // category.
        titleAdapter.setOnItemClickListener(new TemplateCategoryTitleAdapter.OnItemClickListener2() {
            @Override
            public void onItemClick(View view, int position) {
                // 更新滑动状态
                scrollState = 1;
                StatUtil.onEvent(53821004);
                // 选择点击项
                titleAdapter.selectItem(position);
                // 相同的分类，不刷新
                if (currentCategory == position) {
                    return;
                } else {
                    currentCategory = position;
                }
                // 根据当前分类，选择当前位置
                currentPosition = entity.getCurrentPositionByCategoryIndex(position);
                // 按钮状态
                updateTemplateButton(listAdapter.templates.get(currentPosition));
                // 更新主界面
                cardRecyclerView.scrollToPosition(currentPosition);
                // 更新前x列表
                LinearLayoutManager llm = (LinearLayoutManager) templateRecyclerView.getLayoutManager();
                // An offset of 0 puts the target item flush with the list's left edge, rather than
                // only just scrolled into view.
                llm.scrollToPositionWithOffset(currentPosition, 0);
                listAdapter.selectPosition(currentPosition);
                if (cardAdapter != null) {
                    cardAdapter.switchToPosition(currentPosition);
                }
                updateBackground();
            }
        });
        titleAdapter.notifyDataSetChanged();
    }

    public final void createHandler() {
        // The no-argument Handler binds to the looper of the thread that runs createHandler, here
        // the one running onCreate, so every message below is handled there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Code 100 is sent by markTemplateDownloads after each category is marked, so the
                // item list redraws with the new local flags.
                if (msg.what == 100) {
                    listAdapter.notifyDataSetChanged();
                    return;
                } else if (msg.what == 101) {
                    // 根据第一个模板更新按钮状态
                    SplitBodyTemplateCategoryBean.Template template = listAdapter.templates.get(0);
                    updateTemplateButton(template);
                    return;
                }

                // All other codes are download messages and carry a DownloadBean; a key that
                // matches no template.code is dropped.
                DownloadBean bean = (DownloadBean) msg.obj;
                SplitBodyTemplateCategoryBean.Template template = findTemplateByCode(listAdapter.templates, bean.key);
                if (template == null) {
                    return;
                }
                switch (msg.what) {
                    case START:
                        // START and UPDATE both mark the template as downloading and store its
                        // progress. Only UPDATE also writes the number into progressText.
                        template.isDownloading = true;
                        template.downloadProgress = bean.downloadProgress;
                        progressBar.setProgress(bean.downloadProgress);
                        break;
                    case UPDATE:
                        template.isDownloading = true;
                        template.downloadProgress = bean.downloadProgress;
                        progressBar.setProgress(bean.downloadProgress);
                        progressText.setText("" + bean.downloadProgress);
                        break;
                    case END:
                        // Progress is reset to 0 at the end, so updateTemplateButton shows the
                        // action button again: "start edit" on success, "download" on failure.
                        template.isLocal = bean.downloadSuccess;
                        template.isDownloading = false;
                        template.downloadProgress = 0;
                        // 文件不完整
                        if (!bean.downloadSuccess) {
                            ToastUtils2.showShortToast("下载不完整，请重新下载");
                            // On failure the button is refreshed only when the failed template is
                            // the one on screen, so another card's state is not shown.
                            if (currentPosition == listAdapter.templates.indexOf(template)) {
                                updateTemplateButton(template);
                            }
                            break;
                        }
                        // 下载完成且是当前模板. A screen closed while it downloaded opens nothing.
                        if (!isFinishing() && currentPosition == listAdapter.templates.indexOf(template)) {
                            updateTemplateButton(template);
                            requestStoragePermission(template);
                        }
                        // The item is redrawn after a successful download whether or not it is
                        // current, so its downloaded state shows in the list.
                        final int index = listAdapter.templates.indexOf(template);
                        listAdapter.notifyItemChanged(index);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * @desc 设置状态栏颜色及占位高度
     */
    public final void setupStatusBar() {
        // 设置状态栏颜色
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.black_000));
        // false selects light status bar icons, which suits the black status bar color set above.
        StatusBarUtil.setStatusBarLightMode(this, false);
        // 获取状态栏高度
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
        // The placeholder view is sized to the system status bar height so the content starts
        // below it.
        statusBarView = findViewById(R.id.layout_statusbar_view);
        ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
        layoutParams.height = statusBarHeight;
        statusBarView.setLayoutParams(layoutParams);
    }

    /**
     * 设置模板列表的适配器，实现模板列表的交互功能。
     *
     * @param entity 包含模板分类及模板列表的实体对象。
     */
    public final void setupTemplateList(SplitBodyTemplateCategoryEntity entity) {
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        templateRecyclerView.setLayoutManager(linearLayoutManager);
        // Flattened in category order: with categories of 2 and 3 templates, positions 0 to 1 are
        // the first category and 2 to 4 the second.
        List<SplitBodyTemplateCategoryBean.Template> templates = new ArrayList<>();
        for (SplitBodyTemplateCategoryBean category : entity.categoryList) {
            templates.addAll(category.templateList);
        }
        // 标记第一个是选中的
        templates.get(0).isSelect = true;
        // 初始化 前x列表适配器
        listAdapter = new SplitBodyTemplateListAdapter(activity, templates);
        templateRecyclerView.setAdapter(listAdapter);
        templateRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Marks the next scroll as user driven so the listener below and the card list's
                // settle handler both act.
                scrollState = 2;
                return false;
            }
        });
        // 前x列表的滑动事件
        templateRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // While the user scrolls the item list, the title highlight follows the category
                // of the first visible item. currentCategory itself is not updated here.
                if (scrollState == 2) {
                    LinearLayoutManager llm = (LinearLayoutManager) templateRecyclerView.getLayoutManager();
                    int first = llm.findFirstVisibleItemPosition();
                    int index = entity.getCurrentCategoryIndex(first);
                    titleAdapter.selectItem(index);
                }
            }
        });
        //前x列表定义点击事件监听器
        listAdapter.setListener(new TemplateListAdapter.OnItemClickListener2() {
            @Override
            public void onItemClick(View view, int position) {
                // Marks the jump as user driven, so the card list's idle listener syncs once the
                // card scroll settles.
                scrollState = 2;
                StatUtil.onEvent(53821006);
                // 更新前x列表
                listAdapter.selectPosition(position);
                // 更新位置
                if (currentPosition == position) {
                    return;
                }
                // 同步顶部分类
                int index = entity.getCurrentCategoryIndex(position);
                if (currentCategory != index) {
                    titleAdapter.selectItem(index);
                    currentCategory = index;
                }
                // 滑动到当前位置
                cardRecyclerView.scrollToPosition(position);
                currentPosition = position;
                if (cardAdapter != null) {
                    cardAdapter.switchToPosition(currentPosition);
                }
                SplitBodyTemplateCategoryBean.Template template = listAdapter.templates.get(currentPosition);
                updateTemplateButton(template);
                updateBackground();
            }
        });
        listAdapter.notifyDataSetChanged();
    }

    public final void updateBackground() {
        // 更新背景
        if (lastPosition == currentPosition) {
            return;
        }
        lastPosition = currentPosition;
        // 毛玻璃
        if (cardAdapter.templates != null && cardAdapter.templates.size() > currentPosition) {
            String logo_url = cardAdapter.templates.get(currentPosition).logo_url;
            ImageLoader.loadAsBitmap(getApplicationContext(),
                    logo_url, 0, null, new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // Cancels a blur still pending from an earlier load, so fast swipes
                            // end on the latest card's background.
                            blurBackground.removeCallbacks(hideRunnable);
                            hideRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    // Downscales to 56x100 before blurring with radius 4, so the
                                    // blur works on few pixels; the blurred result is cross-faded
                                    // into the background.
                                    Bitmap bitmap = Bitmap.createScaledBitmap(resource, 56, 100, false);
                                    RichTextHelper.crossFadeBitmap(blurBackground, SoftwareBlur.blur(bitmap, 4, false));
                                }
                            };
                            // The 500ms delay lets a newer bitmap cancel this job before it runs.
                            blurBackground.postDelayed(hideRunnable, 500);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            // When the load is cleared, any pending blur is cancelled and the
                            // placeholder drawable is shown.
                            if (blurBackground != null) {
                                blurBackground.removeCallbacks(hideRunnable);
                                blurBackground.setImageDrawable(RichTextHelper.loadPlaceholderDrawable());
                            }
                        }
                    });
        }
    }

    public final void proceedWithTemplate(SplitBodyTemplateCategoryBean.Template template) {
        openPhotoSelect(template);
    }

    /**
     * 根据给定的模板引用更新按钮状态和进度条状态。
     *
     * @param template 更新按钮的模板对象
     */
    public final void updateTemplateButton(SplitBodyTemplateCategoryBean.Template template) {
        // 无进度时，按钮可见
        if (template.downloadProgress == 0) {
            actionLayout.setVisibility(View.VISIBLE);
            //已经下载完成进入创作
            if (template.isLocal) {
                actionText.setText(R.string.material_start_edit);
            }
            //没有下载，显示去下载
            else {
                actionText.setText(R.string.goto_download);
            }
            progressLayout.setVisibility(View.GONE);
        }
        //有进度时，按钮隐藏
        else {
            actionLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    public final void markTemplatesInBackground(final SplitBodyTemplateCategoryEntity entity) {
        // A new thread is started for each call, so the per-template file check runs off the
        // calling thread and reports back only through handler messages 101 and 100.
        new Thread(new Runnable() {
            @Override
            public void run() {
                markTemplateDownloads(entity);
            }
        }).start();
    }

    public final void openPhotoSelect(SplitBodyTemplateCategoryBean.Template template) {
        SplitBodySingleManager manager = SplitBodySingleManager.INS;
        // Clears the shared split-body state and the media selection cache before filling in the
        // chosen background.
        manager.clear();
        SplitBodyMediaSelectManager.INSTANCE.clearCache();
        // The ids "m0" and "m1" are replaced by built-in backgrounds, and mTemplateId is set only
        // for ordinary templates.
        if ("m0".equals(template.template_id)) {
            manager.mBGTemplate = SplitBodyConstUtil.createDefaultBackground();
        } else if ("m1".equals(template.template_id)) {
            manager.mBGTemplate = SplitBodyConstUtil.createMotionBackground();
        } else {
            manager.mBGTemplate = template;
            manager.mTemplateId = template.template_id;
        }
        //跳转选择照片界面

        NewPhotoAndVideoSelectActivity3.PhotoSelectParams params = new NewPhotoAndVideoSelectActivity3.PhotoSelectParams();
        params.setTemplateId(template.template_id)
                .setTemplateVip(template.vip_template).setPlace(place);
        // Only the "add" place opens the directory and sets source 2.
        if ("add".equals(place)) {
            params.setNeedOpenDirectory(true).setSource(2);
        }
        NewPhotoAndVideoSelectActivity3.showActivity(activity, params);
        // This screen closes once photo selection starts, so going back from photo selection skips
        // this list.
        finish();
    }

    /**
     * 请求存储权限
     */
    public final void requestStoragePermission(SplitBodyTemplateCategoryBean.Template template) {
        ArrayList<PermissionBean> permissionBeans = new ArrayList<>();
        permissionBeans.add(new PermissionBean("STORAGE", activity.getString(R.string.permission_storage_title),
                activity.getString(R.string.permission_storage_desc)));
        // Photo selection opens only from onGranted; a denial leaves the user on this screen with
        // a toast.
        PermissionHelper.INSTANCE.request(activity, permissionBeans, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(@NonNull List<String> grantedList) {
                proceedWithTemplate(template);
            }

            @Override
            public void onDenied(@NonNull List<String> deniedList, @NonNull List<String> foreverDeniedList) {
                ToastUtils2.showShortToast(SplitBodyTemplateCategoryActivity.this.getApplicationContext(),
                        getString(R.string.toast_camera_permission_title));
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Drops pending list-refresh messages (code 100) once the screen is finishing; download
        // messages are not removed.
        handler.removeMessages(100);
    }

    /**
     * 初始化数据
     */
    public final void initData() {
        // The handler must exist before the presenter receives it, and before loadTemplates can
        // trigger markTemplateDownloads.
        createHandler();
        this.presenter = new DownloadPresenter();
        presenter.handler = handler;
    }

    private void downloadTemplate(SplitBodyTemplateCategoryBean.Template template) {
        // Runs on the executor thread; the presenter's progress messages reach the UI through the
        // handler given in initData.
        presenter.downloadSplitBackground(template);
    }

    public final void initView() {
        //加载(居中)
        loadingView = findViewById(R.id.loading);
        //加载失败(居中)
        errorView = findViewById(R.id.error);
        //数据为空(居中)
        emptyView = findViewById(R.id.empty_view);
        // 界面模糊背景
        blurBackground = findViewById(R.id.blur_background_imageview);
        // 模板roll卡片
        cardRecyclerView = findViewById(R.id.templateCardRecycler);
        // 模板roll标题
        titleRecyclerView = findViewById(R.id.titleRollRecycler);
        // 前x列表
        templateRecyclerView = findViewById(R.id.templateListRecycler);
        LogUtil.debug("TemplateCategoryActivity", "initView, viewPager.width = " + cardRecyclerView.getWidth());
        // 底部，创作按钮
        actionText = findViewById(R.id.newShowActionText);
        actionLayout = findViewById(R.id.newShowActionLayout);
        actionLayout.setOnClickListener(this);
        // 底部，进度条
        progressLayout = findViewById(R.id.newShowProgressLayout);
        progressText = findViewById(R.id.newShowProgressText);
        progressBar = findViewById(R.id.newShowProgressBar);
        // 顶部
        backButton = findViewById(R.id.ivTitleBack);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the status bar setup and initView need the inflated layout, and initData
        // must create the handler before loadTemplates starts.
        setContentView(R.layout.activity_template_category2);
        place = getIntent().getStringExtra("place");
        setupStatusBar();
        initView();
        initData();
        loadTemplates();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The card adapter exists only after a successful load, so pause and resume are skipped
        // before that.
        if (cardAdapter != null) {
            cardAdapter.pausePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (cardAdapter != null) {
            cardAdapter.resumePlayer();
        }
    }

    public void showErrorView() {
        //加载完成，不在加载
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        // The retry button is handled in onClick, which reloads the templates.
        errorView.findViewById(R.id.try_again_btn).setOnClickListener(this);
    }

    /**
     * 显示成功视图。
     *
     * @param entity 从服务器获取的模板分类实体对象。
     */
    public void showSuccessView(SplitBodyTemplateCategoryEntity entity) {
        // A null entity, a null list or an empty list all show the empty view. The toast is shown
        // only when stats are enabled.
        if (entity == null || entity.categoryList == null || entity.categoryList.size() == 0) {
            if (AppConfig.enableStats) {
                ToastUtils2.showShortToast(getString(R.string.empty_list));
            }
            emptyView.setVisibility(View.VISIBLE);
        } else {
            //标题
            this.setupTitleList(entity);
            //下载标志
            this.markTemplatesInBackground(entity);
            //列表
            this.setupTemplateList(entity);
            //动态列表
            this.setupCardList(entity);
        }
        //加载完成，不在加载
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivTitleBack:
                finish();
                break;
            case R.id.try_again_btn:
                // Only the loading view is shown again here; the error view stays until
                // showErrorView or showSuccessView runs.
                loadingView.setVisibility(View.VISIBLE);
                loadTemplates();
                break;
            case R.id.newShowActionLayout:
                // The bounds check avoids reading past the list, for example when a click arrives
                // while the list is empty.
                if (listAdapter.templates != null && listAdapter.templates.size() > currentPosition) {
                    final SplitBodyTemplateCategoryBean.Template template = listAdapter.templates.get(currentPosition);
                    //已经下载后进行扣图创作
                    if (template.checkAllFilesDownloaded()) {
                        requestStoragePermission(template);
                    }
                    //没有下载去下载
                    else {
                        // The button is swapped for the progress bar immediately, before the
                        // presenter sends any START message.
                        template.isLocal = false;
                        actionLayout.setVisibility(View.GONE);
                        progressLayout.setVisibility(View.VISIBLE);
                        if (executor == null) {
                            executor = Executors.newCachedThreadPool();
                        }
                        executor.execute(() -> downloadTemplate(template));
                    }
                }
                // The event is recorded for every click on the action layout, whether it
                // downloads, asks for permission, or does nothing.
                StatUtil.onEvent(53821007);
                break;
            default:
                break;

        }
    }

    public final void markTemplateDownloads(SplitBodyTemplateCategoryEntity entity) {
        // A null entity, a null list or an empty list sends no messages at all, so the button
        // keeps its default text.
        if (entity == null || entity.categoryList == null || entity.categoryList.size() == 0) {
            return;
        }
        for (SplitBodyTemplateCategoryBean category : entity.categoryList) {
            // Null or empty categories are skipped and send neither message 101 nor 100.
            if (category == null || category.templateList == null || category.templateList.size() == 0) {
                continue;
            }
            for (SplitBodyTemplateCategoryBean.Template template : category.templateList) {
                if (template.checkAllFilesDownloaded()) {
                    template.isLocal = true;
                } else {
                    template.isLocal = false;
                }
                // 分类的第一个模板，通知刷新按钮状态
                int index = category.templateList.indexOf(template);
                if (index == 0) {
                    Message msg = handler.obtainMessage(101);
                    handler.sendMessage(msg);
                }
            }
            // One refresh message is sent per marked category, so the item list redraws as each
            // category finishes.
            Message msg = handler.obtainMessage(100);
            handler.sendMessage(msg);
        }
    }

    /**
     * 加载模板数据。
     */
    @SuppressLint("AutoDispose")
    public final void loadTemplates() {
        // Requests the categories for the current render version; each successful emission
        // rebuilds all three lists through showSuccessView.
        ApiClient.getInstance().getOrCreateApiService()
                .getMattingBackgroundCategories(MattingRenderContext.getRenderVersion(), "")
                .compose(new ResponseTransformer<>())
                .subscribe(new Observer<SplitBodyTemplateCategoryEntity>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // The disposable is passed to addSubscribe.
                        addSubscribe(disposable);
                    }

                    @Override
                    public void onNext(SplitBodyTemplateCategoryEntity entity) {
                        showSuccessView(entity);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Any error, network or parsing, switches to the error view and its retry
                        // button.
                        showErrorView();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 根据模板code，查找模板列表中的模板对象。
     *
     * @param templates  要查找的模板列表。
     * @param templateId 要查找的模板code。
     * @return 如果找到，则返回对应的模板对象；如果没有找到，则返回null。
     */
    public final SplitBodyTemplateCategoryBean.Template findTemplateByCode(List<SplitBodyTemplateCategoryBean.Template> templates, String templateId) {
        // Linear scan that returns the first template whose code equals the id. A null or empty id
        // matches nothing and returns null.
        for (SplitBodyTemplateCategoryBean.Template template : templates) {
            if (!TextUtils.isEmpty(templateId) && templateId.equals(template.code)) {
                return template;
            }
        }
        return null;
    }
}
