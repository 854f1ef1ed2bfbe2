/*
 * Shows a template library: it fetches template categories from the API, flattens their templates
 * into one list, and drives three linked horizontal lists from it (category titles, a template
 * strip and a snapping card pager). selectedIndex, currentCategory and scrollSource keep the three
 * lists pointing at the same flat index, whichever list the user touches. A background thread
 * checks which templates are already on disk and reports to the main-thread handler with codes 100
 * and 101, while DownloadPresenter reports download progress to the same handler with START,
 * UPDATE and END. The bottom button either starts a download or, once every file is present, asks
 * for storage permission and enters the template. Entering a template either opens photo selection
 * or returns the template id as the activity result, depending on how this screen was opened.
 */
package cn.galvivo.modules.album_new.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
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
import app.draft.TemplateLoader;
import app.network.RxSchedulerTransformer;
import cn.galvivo.network.bean.BaseResponse;
import app.richtext.RichTextHelper;
import app.util2.ImageLoader;

import api.ApiClient;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.bean.TemplateCategoryBean;
import cn.galvivo.bean.TemplateCategoryEntity;
import cn.galvivo.modules.album_new.model.bean.DownloadBean;
import cn.galvivo.modules.album_new.model.bean.MediaSingleInstance;
import cn.galvivo.modules.album_new.presenter.DownloadPresenter;
import cn.galvivo.modules.album_new.ui.adapter.TemplateCardAdapter;
import cn.galvivo.modules.album_new.ui.adapter.TemplateCategoryTitleAdapter;
import cn.galvivo.modules.album_new.ui.adapter.TemplateListAdapter;
import cn.galvivo.modules.album_new.ui.fragment.TemplateFragment;
import cn.galvivo.modules.short_film.bean.ShortFilmTemplateListBean;
import cn.galvivo.permission.PermissionHelper;
import cn.galvivo.permission.bean.PermissionBean;
import cn.galvivo.renderer.renderer.album.AlbumRenderContext;
import cn.galvivo.ui.handler.DraftHandler;
import cn.galvivo.ui.view.recycleviewgallery.SpeedRecyclerView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.DialogUtils;
import cn.galvivo.util.LogUtil;
import app.blur.SoftwareBlur;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.utilcode.util.StatusBarUtil;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 新建页 - 模板库
 */
public class TemplateCategoryActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key read in readIntentExtras; showActivity sets it to true, and it decides
     * which branch enterTemplate takes.
     */
    public static final String IS_FROM_MAKE_ACTIVITY = "is_from_make_activity";
    /**
     * Result extra key that carries template_id back to the caller when this screen was not opened
     * from the creation page.
     */
    public static final String RESULT_EXTRA_TEMPLATE_ID = "template_id";

    // 是否是从创作页进入的
    public boolean fromMakeActivity = true;

    public String place;

    /**
     * Download message codes handled by the handler; each of these messages carries a DownloadBean
     * in msg.obj, unlike codes 100 and 101, which carry nothing.
     */
    public static final int START = 121;
    public static final int UPDATE = 122;
    public static final int END = 123;

    /**
     * Created in initHandler during onCreate, so it is bound to the main looper; the background
     * file check and the presenter both post to it, which brings their updates onto the UI thread.
     */
    public Handler handler;

    /**
     * Receives the handler in initData and reports download progress through it with the START,
     * UPDATE and END codes.
     */
    public DownloadPresenter presenter;

    // 分类标题列表
    public RecyclerView categoryTitleRecycler;
    public TemplateCategoryTitleAdapter titleAdapter;

    // 模板列表
    public RecyclerView templateListRecycler;
    public TemplateListAdapter listAdapter;

    public View loadingView;
    public View errorView;
    public View emptyView;

    // 底部相关
    public ImageView logoImage;
    /**
     * Card pager; its adapter holds its own flattened list, built in the same order as the
     * strip's, so both lists share the same indexes.
     */
    public SpeedRecyclerView cardRecycler;
    public RelativeLayout downloadLayout;
    public RelativeLayout progressLayout;
    public TextView actionText;
    public TextView progressText;
    public ProgressBar downloadProgressBar;

    public ImageView backButton;

    public View statusBarView;

    // 当前选中位置
    public int selectedIndex = 0;

    public TemplateCardAdapter cardAdapter;

    /**
     * Created in setupCardList and used by the card scroll listener to find the card that settled
     * in the pager.
     */
    public PagerSnapHelper snapHelper = null;

    // 记录logo上一次刷新时的位置
    public int lastLogoIndex = -1;

    /**
     * Pending blur-and-crossfade task; each newly loaded logo removes the previous task first, so
     * only the latest ready bitmap is shown.
     */
    public Runnable logoRunnable;

    /**
     * Always marks the launch as coming from the creation page, so entering a template opens photo
     * selection rather than returning a result.
     */
    public static void showActivity(Activity activity) {
        Intent intent = new Intent(activity, TemplateCategoryActivity.class);
        intent.putExtra(IS_FROM_MAKE_ACTIVITY, true);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_category);

        // Extras are read first because enterTemplate later relies on fromMakeActivity.
        readIntentExtras();
        initStatusBar();
        initView();
        // initData must run before loadTemplateList: the background file check posts to the
        // handler, which would still be null otherwise.
        initData();
        loadTemplateList();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The card adapter only exists once templates have loaded, so pause and resume must
        // tolerate null.
        if (cardAdapter != null) {
            cardAdapter.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (cardAdapter != null) {
            cardAdapter.resume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public final void initStatusBar() {
        // 使用状态栏填充假view
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorTransparent));
        StatusBarUtil.setStatusBarLightMode(this, false);

        // The layout uses a placeholder view sized to the status bar height, so content starts
        // below the transparent status bar.
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
        statusBarView = findViewById(R.id.status_bar_view);
        ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
        layoutParams.height = statusBarHeight;
        statusBarView.setLayoutParams(layoutParams);
    }

    public final void readIntentExtras() {
        // Defaults to false when the extra is absent, which overrides the field's initial true.
        this.fromMakeActivity = this.getIntent().getBooleanExtra(IS_FROM_MAKE_ACTIVITY, false);
        this.place = this.getIntent().getStringExtra("place");
    }

    public final void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Code 100 is posted by markTemplatesLocal after each category is checked; a full
                // refresh redraws the local and download marks.
                if (msg.what == 100) {
                    listAdapter.notifyDataSetChanged();

                    return;
                } else if (msg.what == 101) {
                    TemplateCategoryBean.Template template = listAdapter.templates.get(0);
                    updateDownloadState(template);
                    return;
                }

                // Any other code is a download report; its key is matched against template_id
                // converted to text.
                DownloadBean downloadBean = (DownloadBean) msg.obj;
                TemplateCategoryBean.Template template = findTemplateById(listAdapter.templates,
                        downloadBean.key);
                // Reports for a template that is not in the list are dropped.
                if (template == null) {
                    return;
                }
                switch (msg.what) {
                    // START only moves the bar; the percentage text is first set on UPDATE.
                    case START:
                        template.isDownLoading = true;
                        template.downLoadProgress = downloadBean.downloadProgress;
                        downloadProgressBar.setProgress(downloadBean.downloadProgress);
                        break;
                    case UPDATE:
                        template.isDownLoading = true;
                        template.downLoadProgress = downloadBean.downloadProgress;
                        downloadProgressBar.setProgress(downloadBean.downloadProgress);
                        progressText.setText("" + downloadBean.downloadProgress);
                        break;
                    // END clears the progress back to 0, which is what makes updateDownloadState
                    // show the button again instead of the progress bar.
                    case END:
                        template.isDownLoading = false;
                        template.downLoadProgress = 0;

                        boolean isSuccess = downloadBean.downloadSuccess;
                        template.isLocal = isSuccess;
                        // The linked mv item, when present, mirrors the local flag so other
                        // screens holding it see the same download result.
                        ShortFilmTemplateListBean.ShortFilmTemplateItemBean mv = template.mv;
                        if (mv != null) {
                            mv.isLocal = isSuccess;
                        }
                        template.isDownLoading = false;
                        template.downLoadProgress = 0;

                        if (mv != null) {
                            mv.isLocal = isSuccess;
                            template.isDownLoading = false;
                            template.downLoadProgress = 0;
                        }

                        // 下载失败
                        if (!isSuccess) {
                            ToastUtils2.showShortToast("下载不完整，请重新下载");
                            if (selectedIndex == listAdapter.templates.indexOf(template)) {
                                updateDownloadState(template);
                            }
                            break;
                        }

                        // 当前选中位置是下载完成的模版
                        if (selectedIndex == listAdapter.templates.indexOf(template)) {
                            updateDownloadState(template);
                            enterTemplate(template);
                        }

                        // The finished row is redrawn whether or not it is selected, so its local
                        // mark updates.
                        int index = listAdapter.templates.indexOf(template);
                        listAdapter.notifyItemChanged(index);

                        break;
                }
            }
        };
    }

    /**
     * Linear search by id text; it returns null for a null or empty id or when nothing matches,
     * and for duplicate ids the first match wins.
     */
    public final TemplateCategoryBean.Template findTemplateById(List<TemplateCategoryBean.Template> templates,
                                                                String templateId) {
        for (TemplateCategoryBean.Template template : templates) {
            if (!TextUtils.isEmpty(templateId) && templateId.equals(template.template_id + "")) {

                return template;
            }
        }

        return null;
    }

    @Override
    public void finish() {
        super.finish();
        if (handler != null) {
            // Only the pending full-refresh messages are removed; download and 101 messages
            // already queued are still delivered.
            handler.removeMessages(100);
        }
    }

    public final void initData() {
        initHandler();
        // The presenter receives the same handler that initHandler just built, so download reports
        // take the same path as the file check.
        presenter = new DownloadPresenter();
        presenter.handler = handler;
    }

    public final void initView() {
        progressText = findViewById(R.id.id_tv_progress);
        downloadProgressBar = findViewById(R.id.id_pb_progress);
        logoImage = findViewById(R.id.id_iv_logo);

        loadingView = findViewById(R.id.id_loading_view);
        errorView = findViewById(R.id.id_error_view);
        emptyView = findViewById(R.id.id_empty_view);

        cardRecycler = findViewById(R.id.img_bottom_template);
        categoryTitleRecycler = findViewById(R.id.bottom_rv_templates_title);
        templateListRecycler = findViewById(R.id.bottom_rv_templates);

        LogUtil.d("TemplateCategoryActivity", "initView, viewPager.width = " + cardRecycler.getWidth());

        // 下载按钮
        actionText = findViewById(R.id.tv_action_text);
        downloadLayout = findViewById(R.id.id_download_layout);
        // The download button and the back button share onClick, which tells them apart by view
        // id.
        downloadLayout.setOnClickListener(this);

        progressLayout = findViewById(R.id.id_progress_layout);

        // 返回按钮
        backButton = findViewById(R.id.id_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
    }

    /**
     * Called from onCreate and again from the error view's refresh button; the category request
     * sends the render version and the place held in MediaSingleInstance, not this activity's
     * place field.
     */
    @SuppressLint("AutoDispose")
    public final void loadTemplateList() {
        ApiClient.getInstance().getService().getTemplateCategories(AlbumRenderContext.getRenderVersion(), MediaSingleInstance.INSTANCE.place)
                .compose(new RxSchedulerTransformer<>())
                .subscribe(new Observer<BaseResponse<TemplateCategoryEntity>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The subscription is handed to addSubscribe instead of being stored here.
                        addSubscribe(d);
                    }

                    @Override
                    public void onNext(BaseResponse<TemplateCategoryEntity> response) {
                        // A response with no data reaches showSuccessView as null and is shown as
                        // the empty state.
                        showSuccessView(response.data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        showErrorView();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void showErrorView() {
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        // The refresh button's listener is set each time the error view is shown, and onClick
        // reloads from it.
        errorView.findViewById(R.id.id_tv_error_refresh).setOnClickListener(this);
    }

    public void showSuccessView(TemplateCategoryEntity entity) {
        // A null entity, null list or empty list all lead to the empty view; the toast only
        // appears when stats are enabled.
        if (entity == null || entity.categoryList == null || entity.categoryList.size() == 0) {
            if (AppConfig.enableStats) {
                ToastUtils2.showShortToast(getString(R.string.note_not_put_encourage));
            }
            emptyView.setVisibility(View.VISIBLE);
        } else {
            // Titles are set up first, then the disk check starts in the background while the
            // strip and cards are built on the main thread; its results arrive later through
            // handler codes 100 and 101.
            setupTitleList(entity);

            // 在后台线程检查模版文件是否已在本地
            parseTemplatesAsync(entity);

            setupTemplateList(entity);
            setupCardList(entity);
        }

        // Loading and error views are hidden in both branches, so a reload after an error clears
        // the error view.
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    // 分类标题列表水平方向item间隔
    public RecyclerView.ItemDecoration spacingDecoration = new RecyclerView.ItemDecoration() {
        public int itemSpacing = AppUtil.dp2px(24.0f);

        public int edgeSpacing = AppUtil.dp2px(32.0f);

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                   @NonNull RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            int itemCount = parent.getAdapter().getItemCount();
            if (position == itemCount - 1) {
                // 布局中最右边的item
                outRect.right = edgeSpacing;
            } else {
                if (position == 0) {
                    // 布局中最左边的item
                    outRect.left = edgeSpacing;
                }
                // 设置item的水平间距
                outRect.right = itemSpacing;
            }
        }
    };

    // 0初始值，1点击title，2滑动()
    public int scrollSource = 0;

    // 当前分类索引
    public int currentCategory = 0;

    /**
     * 初始化顶部分类标题列表
     */
    public final void setupTitleList(final TemplateCategoryEntity entity) {
        // The title list and both template lists use horizontal linear layouts with no reversal.
        LinearLayoutManager titleLayoutManager =
                new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);

        categoryTitleRecycler.addItemDecoration(spacingDecoration);

        categoryTitleRecycler.setLayoutManager(titleLayoutManager);
        titleAdapter = new TemplateCategoryTitleAdapter(activity, entity.getCategroyTitleList());
        categoryTitleRecycler.setAdapter(titleAdapter);

        // Clicking a title sets scrollSource to 1 before scrolling the other lists, so the strip's
        // scroll listener does not overwrite the title choice while it follows.
        titleAdapter.setOnItemClickListener(new TemplateCategoryTitleAdapter.OnItemClickListener2() {
            @Override
            public void onItemClick(View v, int position) {
                // 由于顶部分类item和模版item存在联动效果
                // 1）点击顶部分类title item，底部模版列表也需要对应滚动
                // 2）滑动底部模版列表，顶部分类title item也需要对应selected

                // 点击顶部分类title
                scrollSource = 1;

                StatUtil.onEvent(53821004);

                titleAdapter.selectItem(position);
                // Clicking the current category only reselects the title; the lists and the
                // selected template stay as they are.
                if (currentCategory == position) {
                    return;
                }
                currentCategory = position;

                // 当前选择分类title在模版列表中的position位置
                int position2 = entity.getCurrentPositionByCategoryIndex(position);

                // 设置底部按钮下载状态
                updateDownloadState(listAdapter.templates.get(position2));

                // 底部预览列表滚动到position
                cardRecycler.scrollToPosition(position2);
                // scrollToPositionWithOffset with offset 0 puts the chosen template at the strip's
                // start edge, whereas scrollToPosition would only bring it into view.
                LinearLayoutManager templateManager =
                        (LinearLayoutManager) templateListRecycler.getLayoutManager();
                templateManager.scrollToPositionWithOffset(position2, 0);
                listAdapter.selectItem(position2);
                selectedIndex = position2;

                if (cardAdapter != null) {
                    cardAdapter.selectPosition(selectedIndex);
                }

                loadLogo();
            }
        });

        titleAdapter.notifyDataSetChanged();
    }

    /**
     * 初始化底部模版列表
     */
    public final void setupTemplateList(final TemplateCategoryEntity entity) {
        // 底部模版列表
        LinearLayoutManager templateListLayoutManager =
                new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        templateListRecycler.setLayoutManager(templateListLayoutManager);

        // Templates are flattened in category order, so a category's position in this list is
        // exactly what the entity's index-mapping methods translate to and from.
        List<TemplateCategoryBean.Template> templates = new ArrayList<>();
        for (TemplateCategoryBean templateCategory : entity.categoryList) {
            templates.addAll(templateCategory.templateList);
        }

        // The first template starts selected, to match selectedIndex 0.
        templates.get(0).isSelect = true;
        listAdapter = new TemplateListAdapter(activity, templates);
        templateListRecycler.setAdapter(listAdapter);

        // 监听模版列表滑动，同时顶部分类title列表也需要对item做对应处理
        templateListRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Marks the movement as user-driven so the scroll listener updates the titles;
                // returning false lets the RecyclerView still handle the touch.
                scrollSource = 2;
                return false;
            }
        });

        // Fires on every scroll-state change, but the title follows the first visible template
        // only while scrollSource is 2, so the programmatic scroll after a title click leaves the
        // title alone.
        templateListRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 底部列表已滑动

                if (scrollSource == 2) {
                    LinearLayoutManager templateManager =
                            (LinearLayoutManager) templateListRecycler.getLayoutManager();
                    int position = templateManager.findFirstVisibleItemPosition();

                    // 底部模版列表position位置对应的大类索引
                    int categoryIndex = entity.getCurrentCategoryIndex(position);
                    titleAdapter.selectItem(categoryIndex);
                }
            }
        });

        listAdapter.setOnItemClickListener(new TemplateListAdapter.OnItemClickListener2() {
            @Override
            public void onItemClick(View v, int position) {
                // A click counts as a strip action, so later strip scrolls keep syncing the
                // titles.
                scrollSource = 2;

                StatUtil.onEvent(53821006);
                listAdapter.selectItem(position);

                // A click on the already selected template only reselects it and skips the syncing
                // steps.
                if (selectedIndex == position) {
                    return;
                }

                int categoryIndex = entity.getCurrentCategoryIndex(position);
                // The title is changed only when the clicked template belongs to another category.
                if (currentCategory != categoryIndex) {
                    titleAdapter.selectItem(categoryIndex);
                    currentCategory = categoryIndex;
                }

                cardRecycler.scrollToPosition(position);

                selectedIndex = position;
                if (cardAdapter != null) {
                    cardAdapter.selectPosition(position);
                }

                updateDownloadState(listAdapter.templates.get(position));

                loadLogo();
            }
        });

        listAdapter.notifyDataSetChanged();
    }

    /**
     * Loads the selected card's logo as a blurred background; lastLogoIndex is updated before the
     * bounds check, so an index that is out of range is not tried again until the selection moves.
     */
    public final void loadLogo() {
        if (lastLogoIndex == selectedIndex) {
            return;
        }

        lastLogoIndex = selectedIndex;

        if (cardAdapter.templates == null || cardAdapter.templates.size() <= selectedIndex) {
            return;
        }

        String logo = cardAdapter.templates.get(selectedIndex).mp4_logo_url;

        // The bitmap arrives through Glide's CustomTarget, so the callbacks below run when loading
        // finishes, not during this call.
        ImageLoader.loadAsBitmap(getApplicationContext(), logo, 0, null,
                new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull final Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        logoImage.removeCallbacks(logoRunnable);

                        logoRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // The logo is shrunk to 56 by 100 pixels (5,600 pixels) before the
                                // radius-4 blur, which keeps the blur cheap; the 500 ms delay lets
                                // quick swipes cancel earlier tasks.
                                Bitmap newResource = Bitmap.createScaledBitmap(resource, 56, 100, false);
                                Bitmap tmp =
                                        SoftwareBlur.blur(newResource, 4, false);
                                RichTextHelper.crossFadeBitmap(logoImage, tmp);
                            }
                        };

                        logoImage.postDelayed(logoRunnable, 500);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        if (logoImage != null) {
                            logoImage.removeCallbacks(logoRunnable);
                            logoImage.setImageDrawable(null);
                        }

                    }
                });
    }

    /**
     * 初始化底部模版信息列表
     */
    public final void setupCardList(final TemplateCategoryEntity entity) {
        LinearLayoutManager cardLayoutManager =
                new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        cardRecycler.setLayoutManager(cardLayoutManager);

        // Built the same way as the strip's list, so a card position and a strip position name the
        // same template.
        List<TemplateCategoryBean.Template> dataList = new ArrayList<>();
        for (TemplateCategoryBean templateCategory : entity.categoryList) {
            dataList.addAll(templateCategory.templateList);
        }
        cardAdapter = new TemplateCardAdapter(activity, dataList);
        cardRecycler.setAdapter(cardAdapter);

        // Snaps the pager so that one card settles per swipe; findSnapView later returns that
        // card.
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(cardRecycler);

        cardRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scrollSource = 2;
                return false;
            }
        });

        cardRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The selection is synced only once the pager has settled after a user drag;
                // scrolls caused by title or strip clicks leave scrollSource at 1 or 2 from those
                // clicks.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (scrollSource == 2) {
                        View snapView = snapHelper.findSnapView(cardLayoutManager);
                        int position = RecyclerView.NO_POSITION;
                        if (snapView != null) {
                            position = cardLayoutManager.getPosition(snapView);
                        }

                        // No snapped card, or a position beyond the strip's list, ends the
                        // handling without changing the selection.
                        if (position < 0 || position >= listAdapter.templates.size()) {
                            return;
                        }

                        int categoryIndex = entity.getCurrentCategoryIndex(position);

                        if (currentCategory != categoryIndex) {
                            titleAdapter.selectItem(categoryIndex);
                            currentCategory = categoryIndex;
                        }

                        // The strip only scrolls the template into view here, unlike a title
                        // click, which aligns it to the start edge.
                        templateListRecycler.scrollToPosition(position);
                        listAdapter.selectItem(position);
                        selectedIndex = position;

                        if (cardAdapter != null) {
                            cardAdapter.selectPosition(selectedIndex);
                        }


                        updateDownloadState(cardAdapter.templates.get(position));

                        loadLogo();
                    }
                }
            }
        });

        // The first logo loads straight away; lastLogoIndex starts at -1, so index 0 is not
        // skipped.
        loadLogo();
    }

    /**
     * 设置底部视图的状态
     */
    public final void updateDownloadState(TemplateCategoryBean.Template template) {
        // Progress 0 means no download is in progress, so the button shows "use" for a local
        // template and "download" otherwise; any other value shows the progress bar instead.
        if (template.downLoadProgress == 0) {
            downloadLayout.setVisibility(View.VISIBLE);
            if (template.isLocal) {
                actionText.setText(R.string.use_template);
            } else {
                actionText.setText(R.string.download_template);
            }

            progressLayout.setVisibility(View.GONE);
        } else {
            downloadLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    public final void parseTemplatesAsync(final TemplateCategoryEntity entity) {
        // A plain thread runs the disk checks, which write to the template objects while the UI
        // thread reads them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                markTemplatesLocal(entity);
            }
        }).start();
    }

    /**
     * For each template, the file check strips every ".gz" from config_path and looks under
     * externalDir; for example, "t/config.gz" becomes externalDir + "t/config". The template
     * counts as local only if that file exists and checkAllFilesDownloaded also passes.
     */
    public final void markTemplatesLocal(TemplateCategoryEntity entity) {
        if (entity == null || entity.categoryList == null || entity.categoryList.size() == 0) {
            return;
        }

        // 此处有耗时操作，需要后台调用
        for (TemplateCategoryBean templateCategory : entity.categoryList) {
            // A null or empty category is skipped and sends no refresh message.
            if (templateCategory == null || templateCategory.templateList == null
                    || templateCategory.templateList.size() == 0) {
                continue;
            }

            for (TemplateCategoryBean.Template template : templateCategory.templateList) {
                // Template 1002 is the empty template and is always local, so it skips the file
                // check below.
                if (1002 == template.template_id) {
                    // 空模版，永远本地存在
                    template.isLocal = true;

                    // The empty template sends code 101 so the bottom button can be refreshed.
                    Message msg = handler.obtainMessage(101);
                    handler.sendMessage(msg);
                    continue;
                }

                String configPath = template.config_path;
                File file = null;

                // A null config_path means there is no file to check, so the template is marked
                // not local.
                if (configPath != null) {
                    file = new File(AppConfig.externalDir +
                            configPath.replace(".gz", ""));
                }

                // 判断文件是否存在
                if (null != file && file.exists()) {
                    if (template.checkAllFilesDownloaded()) {
                        template.isLocal = true;
                    } else {
                        template.isLocal = false;
                    }
                } else {
                    template.isLocal = false;
                }
            }

            // One refresh is posted after each category, so local marks appear category by
            // category rather than all at the end.
            Message msg = handler.obtainMessage(100);
            handler.sendMessage(msg);
        }
    }


    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_download_layout:
                // 「使用该模版」或者「下载模版」按钮

                if (listAdapter.templates != null &&
                        listAdapter.templates.size() > selectedIndex) {
                    // The bounds check guards against a click before the list has loaded or a
                    // stale selectedIndex.
                    TemplateCategoryBean.Template template = listAdapter.templates.get(selectedIndex);

                    // Files are checked again at click time instead of trusting isLocal, since the
                    // background check may not have reached this template yet.
                    if (1002 == template.template_id || template.checkAllFilesDownloaded()) {
                        // 所有文件都已下载，「使用该模板」
                        requestStoragePermission(template);
                    } else {
                        // 需要下载

                        template.isLocal = false;

                        // Both flags are cleared before the download, so an END failure leaves
                        // them false.
                        ShortFilmTemplateListBean.ShortFilmTemplateItemBean mv = template.mv;
                        if (mv != null) {
                            mv.isLocal = false;
                        }

                        // The progress bar is shown at once, before the first START report
                        // arrives.
                        downloadLayout.setVisibility(View.GONE);
                        progressLayout.setVisibility(View.VISIBLE);

                        presenter.downloadTemplate(template);
                    }
                }

                // The button event is logged on every click, whatever the outcome.
                StatUtil.onEvent(53821007);

                break;
            case R.id.id_back:
                // 返回
                finish();

                break;
            case R.id.id_tv_error_refresh:
                // 重新加载
                loadingView.setVisibility(View.VISIBLE);
                loadTemplateList();

                break;
        }
        // Every click is passed to the tracking helper, including ids that no case handles.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Entering a template needs storage access, so enterTemplate runs only in onGranted; a denial
     * never enters it.
     */
    public final void requestStoragePermission(TemplateCategoryBean.Template template) {
        ArrayList<PermissionBean> permissionBeans = new ArrayList<>();
        permissionBeans.add(new PermissionBean("STORAGE",
                activity.getString(R.string.permission_storage), activity.getString(R.string.msg_permission_storage)));

        PermissionHelper.INSTANCE.request(activity, permissionBeans, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(@NonNull List<String> permissions) {
                // 使用该模版或者视频预览模板，进入视频制作页面，需要存储权限
                enterTemplate(template);
            }

            @Override
            public void onDenied(@NonNull List<String> permissions, @NonNull List<String> tips) {
                // The dialog appears only if the permission checked here is among those denied:
                // READ_MEDIA_IMAGES on Android 13 and later, READ_EXTERNAL_STORAGE below that.
                String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;

                if (permissions.contains(permission)) {
                    DialogUtils.showTipDialog(activity, "请在设置中开启存储权限");
                }
            }
        });
    }

    public final void enterTemplate(TemplateCategoryBean.Template template) {
        // From the creation page, the draft and shared media state are cleared and the new album
        // is marked with place "add" before photo selection opens; otherwise the result goes back
        // to the caller and the draft is saved with the new template.
        if (fromMakeActivity) {
            // 来自于创作页
            // 离开创作页 清除草稿
            DraftHandler.INS.clearDraft();
            MediaSingleInstance.INSTANCE.clearCache();
            MediaSingleInstance.INSTANCE.isToNewAlbum = true;
            MediaSingleInstance.INSTANCE.place = "add";

            // 应用模版
            applyTemplate(template);

            // 启动"选择照片页"
            NewPhotoAndVideoSelectActivity.NewPhotoAndVideoSelectBuilder builder =
                    new NewPhotoAndVideoSelectActivity.NewPhotoAndVideoSelectBuilder()
                            .withTemplateId(template.template_id);
            builder
                    .withPlace("add")
                    .withTemplateVip(template.vip_only ? 1 : 0)
                    .withTemplateId(template.template_id);

            NewPhotoAndVideoSelectActivity.showActivity(this, true, false,
                    builder);

            // This screen closes right after starting photo selection, so going back skips the
            // library.
            finish();
        } else {
            // TemplateFragment页
            // 应用模版
            applyTemplate(template);

            // The static logoPath on TemplateFragment receives the chosen template's logo path.
            TemplateFragment.logoPath = template.logo_path;

            // 更新界面UI
            template.isSelect = true;
            // 日志编辑的草稿 也会使用新的模版
            DraftHandler.INS.setSaveDraft(true);
            // The draft is saved asynchronously, so finish may run before saving is done.
            DraftHandler.INS.saveAlbumDraftAsync();

            Intent intent = new Intent();
            intent.putExtra(RESULT_EXTRA_TEMPLATE_ID, template.template_id);
            // The caller receives the template id under RESULT_EXTRA_TEMPLATE_ID, together with
            // RESULT_OK.
            setResult(RESULT_OK, intent);

            finish();
        }
    }

    /**
     * 选择模板
     */
    public final void applyTemplate(TemplateCategoryBean.Template template_data) {
        String templateId;
        // The empty template loads the default template and leaves the shared template fields
        // unchanged.
        if (1002 == template_data.template_id) {
            //1002 空模板的情况下 加载默认的模板
            TemplateLoader.loadDefaultTemplate();
        } else {
            // Joins the id and code as text; for example, id 57 and code "ab" give the key
            // "studiotemplate57ab".
            templateId = template_data.template_id + template_data.code;
            MediaSingleInstance.INSTANCE.templateKey = "studiotemplate" + templateId;
            MediaSingleInstance.INSTANCE.templateCouldCode = template_data.cloud_code;

            MediaSingleInstance.INSTANCE.template_data = template_data;
            MediaSingleInstance.INSTANCE.templateId = String.valueOf(template_data.template_id);
        }
    }
}
