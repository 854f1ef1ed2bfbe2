/*
 * Shows short-film templates from the template-category API in three synchronised lists: a
 * category title strip, a strip of every template across all categories, and a snapping card
 * pager, with a blurred cover of the selected template behind them. The lists share
 * currentPosition, a flat index into the concatenated templates, and categoryIndex; scrollState
 * records whether a title click or a touch on the strip or cards caused a move. The download
 * button either downloads the selected template, with progress arriving on downloadHandler, or,
 * once its files exist, asks for storage permission and opens the media picker with a fresh head
 * scenario.
 */
package cn.galvivo.modules.short_film.activity;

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

import api.ApiClient;

import app.config.AppConfig;
import app.network.RxSchedulerTransformer;
import app.richtext.RichTextHelper;
import app.util2.ImageLoader;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.modules.album_new.model.bean.DownloadBean;
import cn.galvivo.modules.album_new.presenter.DownloadPresenter;
import cn.galvivo.modules.album_new.ui.adapter.TemplateCategoryTitleAdapter;
import cn.galvivo.modules.album_new.ui.adapter.TemplateListAdapter;
import cn.galvivo.modules.short_film.adapter.ShortFilmHeadTemplateListAdapter;
import cn.galvivo.modules.short_film.adapter.ShortFilmTemplateCardAdapter;
import cn.galvivo.modules.short_film.bean.ShortFilmTemplateCategoryBean;
import cn.galvivo.modules.short_film.bean.ShortFilmTemplateCategoryEntity;
import cn.galvivo.modules.short_film.bean.ShortFilmTemplateListBean;
import cn.galvivo.modules.short_film.bean.cloud.CloudConfInfo;
import cn.galvivo.modules.short_film.bean.local.LocalDataJSONBean;
import cn.galvivo.modules.short_film.bean.local.LocalScenariosJSONBean;
import cn.galvivo.modules.short_film.manager.ShortFilmJSONManager;
import cn.galvivo.modules.short_film.manager.ShortFilmSelectorManager;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.permission.PermissionHelper;
import cn.galvivo.permission.bean.PermissionBean;
import cn.galvivo.renderer.renderer.film.FilmRenderContext;
import cn.galvivo.ui.handler.DraftHandler;
import cn.galvivo.ui.view.recycleviewgallery.SpeedRecyclerView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.DialogUtils;
import cn.galvivo.util.EmptyCheckUtil;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.PinyinUtils;
import app.blur.SoftwareBlur;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.utilcode.util.StatusBarUtil;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import target.BitmapLoadTarget;

import transition.ImageTransition;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pelsario.FilmRenderManager;
import pelsario.ShortFilmJsonLoader;
import pelsario.TemplateConfigManager;

/**
 * Handles clicks on the close, download and retry views itself; clicks inside the three lists go
 * through adapter listeners that are installed only once data has arrived.
 */
public class ShortFilmTemplateCategoryActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView categoryTitleRecycler;
    private RecyclerView headTemplateRecycler;
    /**
     * Behaves as a one-card-at-a-time pager because setupCardViewPager attaches a PagerSnapHelper
     * to it.
     */
    private SpeedRecyclerView cardViewPager;

    /**
     * Only one of the loading, error and empty views is meant to be visible; showSuccessView and
     * showErrorView hide the others.
     */
    private View loadingView;
    private View errorView;
    private View emptyView;

    private View statusBarView;
    private String place;

    public static final String RESULT_EXTRA_TEMPLATE_ID = "template_id";

    /**
     * Flat index into all categories' templates concatenated in category order; the strip, the
     * card pager, the button and the background all read it.
     */
    private int currentPosition = 0;
    /**
     * Kept so the scroll listener can ask which card the pager snapped to when scrolling stops.
     */
    private PagerSnapHelper snapHelper = null;

    private ImageView backButton;

    private RelativeLayout downloadButton;
    private RelativeLayout progressLayout;
    private TextView actionText;
    private ProgressBar downloadProgressBar;
    private TextView progressText;
    /**
     * Reports download progress by posting START, UPDATE and END messages to downloadHandler,
     * which initData assigns to it.
     */
    private DownloadPresenter templatePresenter;
    private Handler downloadHandler;
    /**
     * Message codes for download progress; the marking thread uses 100 and 101 on the same handler
     * for its own refreshes.
     */
    public static final int START = 121;
    public static final int UPDATE = 122;
    public static final int END = 123;

    private ImageView backgroundImage;
    /**
     * Starts at -1 so the first updateBackground call, with currentPosition 0, is not skipped.
     */
    private int lastBackgroundPosition = -1;
    /**
     * The pending blur task; it is replaced on each new image so only the latest scheduled blur
     * runs.
     */
    private Runnable backgroundRunnable;

    private TemplateCategoryTitleAdapter titleAdapter;
    private ShortFilmHeadTemplateListAdapter headAdapter;
    private ShortFilmTemplateCardAdapter cardAdapter;

    // 顶部分类标签item间距
    private RecyclerView.ItemDecoration titleItemDecoration = new RecyclerView.ItemDecoration() {
        // Sizes are converted to pixels once, when the activity is constructed.
        private int itemSpacing = AppUtil.dp2px(24);
        private int edgeSpacing = AppUtil.dp2px(32);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // For three titles: title 0 gets 32dp on its left, title 1 gets 24dp on its right, and
            // title 2 gets 32dp on its right.
            if (position == 0) {
                outRect.left = edgeSpacing;
            } else if (position == parent.getAdapter().getItemCount() - 1) {
                outRect.right = edgeSpacing;
            } else {
                outRect.right = itemSpacing;
            }
        }
    };

    // 特效列表item间距
    private RecyclerView.ItemDecoration headItemDecoration = new RecyclerView.ItemDecoration() {
        private int itemSpacing = AppUtil.dp2px(7);
        private int edgeSpacing = AppUtil.dp2px(16);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // Neighbouring templates end up 14dp apart (7dp right of one plus 7dp left of the
            // next), with 16dp before the first one.
            outRect.left = position == 0 ? edgeSpacing : itemSpacing;
            outRect.right = itemSpacing;
        }
    };

    /**
     * Index of the highlighted category title; compared against the category of a new position so
     * the title strip is only reselected when the category actually changes.
     */
    private int categoryIndex = 0;

    /**
     * 区分列表滚动的来源
     * 0 - 初始状态
     * 1 - 点击分类标题
     * 2 - 触摸卡片或特效列表、点击特效
     */
    private int scrollState = 0;

    /**
     * Starts this screen with the boolean extra is_from_make_activity set to true.
     */
    public static void showActivity(Activity a) {
        Intent intent = new Intent(a, ShortFilmTemplateCategoryActivity.class);
        intent.putExtra("is_from_make_activity", true);
        a.startActivity(intent);
    }

    /**
     * Paints the status bar with the page's dark colour and stretches the placeholder view to the
     * real status bar height, so the content below starts under the system bar.
     */
    private void setupStatusBar() {
        int color = getResources().getColor(R.color.black_181818);
        StatusBarUtil.setStatusBarColor(this, color);
        StatusBarUtil.setStatusBarLightMode(this, false);
        int statusBarHeight = AppUtil.getStatusBarHeight(this);
        statusBarView = findViewById(R.id.view_status_bar);
        ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
        layoutParams.height = statusBarHeight;
        statusBarView.setLayoutParams(layoutParams);
    }

    private void initView() {
        loadingView = findViewById(R.id.group_i18n_loading_view);
        errorView = findViewById(R.id.group_i18n_error_layout);
        emptyView = findViewById(R.id.group_i18n_no_data_layout);
        backgroundImage = findViewById(R.id.img_template_category_background);

        cardViewPager = findViewById(R.id.vp_template_category_images);
        categoryTitleRecycler = findViewById(R.id.recycler_template_category_title);
        headTemplateRecycler = findViewById(R.id.recycler_template_category_header);

        LogUtil.log("TemplateCategoryActivity", "initView, viewPager.width = " + cardViewPager.getWidth());
        actionText = findViewById(R.id.text_do_action);
        downloadButton = findViewById(R.id.button_download);
        downloadButton.setOnClickListener(this);

        progressLayout = findViewById(R.id.layout_progress_view);
        progressText = findViewById(R.id.text_progress_percent);
        downloadProgressBar = findViewById(R.id.progress_bar_download);

        backButton = findViewById(R.id.button_close_template_videos);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
    }

    /**
     * The handler must exist before the presenter gets it, since download messages are posted
     * straight to presenter.handler.
     */
    private void initData() {
        initDownloadHandler();
        templatePresenter = new DownloadPresenter();
        templatePresenter.handler = downloadHandler;
    }

    /**
     * initData runs before loadTemplateData because a successful load starts the marking thread,
     * which posts to downloadHandler.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_template_category);
        readPlaceExtra();
        setupStatusBar();
        initView();
        initData();

        loadTemplateData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // cardAdapter stays null until data has loaded, so pausing and resuming playback are
        // skipped until then.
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

    @Override
    public void finish() {
        super.finish();
        // The presenter lets go of the handler, so no START, UPDATE or END reaches the finished
        // screen; a 100 or 101 that the marking worker sends later still arrives and touches views.
        downloadHandler.removeMessages(100);
        templatePresenter.release();
    }

    private void readPlaceExtra() {
        place = getIntent().getStringExtra("place");
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
        // Retry reloads from scratch, showing the loading view again; its listener is only
        // attached by showErrorView.
        int id = view.getId();
        if (id == R.id.button_close_template_videos) {
            finish();
        } else if (id == R.id.tv_retry) {
            loadingView.setVisibility(View.VISIBLE);
            loadTemplateData();
        } else if (id == R.id.button_download) {
            // 点击下载
            if (headAdapter.templates != null && headAdapter.templates.size() > currentPosition) {
                ShortFilmTemplateCategoryBean.Template template = headAdapter.templates.get(currentPosition);
                // When every file is already present the template is used right away after the
                // permission prompt; otherwise a download starts and the button gives way to the
                // progress view.
                if (template.checkAllFilesDownloaded()) {
                    requestStoragePermission(template);
                } else {
                    // 1. 视图处理
                    template.isLocal = false;
                    downloadButton.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.VISIBLE);
                    // 2. 数据处理
                    templatePresenter.downloadShortFilm(template);
                }
            }
            // Recorded for every click on the download button, whether or not a template was
            // found.
            StatUtil.onEvent(53821007);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void initDownloadHandler() {
        // The no-argument Handler is bound to the looper of the thread that calls onCreate, so all
        // messages below are handled on the main thread.
        downloadHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Sent once per non-empty category by the marking thread so the strip redraws with
                // the updated isLocal flags.
                if (msg.what == 100) {
                    headAdapter.notifyDataSetChanged();
                    return;
                } else if (msg.what == 101) {
                    // Sent by the marking thread for a template whose id is d0001; refreshes the
                    // button for flat position 0, which is also the initial currentPosition.
                    updateTemplateButton(headAdapter.templates.get(0));
                    return;
                }
                // Remaining codes carry a DownloadBean whose key is matched against the template
                // ids; an unknown key is dropped.
                DownloadBean bean = (DownloadBean) msg.obj;
                ShortFilmTemplateCategoryBean.Template dm = findTemplateById(headAdapter.templates, bean.key);
                if (dm == null) return;
                switch (msg.what) {
                    case START:
                        dm.isDownLoading = true;
                        dm.progress = bean.downloadProgress;
                        // The one progress bar shows whichever template reports, not only the
                        // selected one.
                        downloadProgressBar.setProgress(bean.downloadProgress);
                        break;
                    case UPDATE:
                        dm.isDownLoading = true;
                        dm.progress = bean.downloadProgress;
                        downloadProgressBar.setProgress(bean.downloadProgress);
                        // Shows the bare number; a value of 42 is displayed as 42.
                        progressText.setText(bean.downloadProgress + "");
                        break;
                    case END:
                        dm.isLocal = bean.downloadSuccess;
                        dm.isDownLoading = false;
                        // Resetting progress to 0 is what makes updateTemplateButton show the
                        // button again instead of the progress view.
                        dm.progress = 0;
                        if (!bean.downloadSuccess) {
                            ToastUtils2.showShortToast("下载不完整，请重新下载");
                            if (currentPosition == headAdapter.templates.indexOf(dm)) {
                                updateTemplateButton(dm);
                            }
                        } else {
                            // A successful download of the selected template immediately goes on
                            // to the permission prompt and, if granted, to using the template.
                            if (currentPosition == headAdapter.templates.indexOf(dm)) {
                                updateTemplateButton(dm);
                                requestStoragePermission(dm);
                            }
                            // The strip item is redrawn for any finished template, selected or
                            // not, so its downloaded state shows.
                            int index = headAdapter.templates.indexOf(dm);
                            headAdapter.notifyItemChanged(index);
                        }
                        break;
                }
            }
        };
    }

    /**
     * Matches by the string form of template_id and returns the first match; an empty key matches
     * nothing and yields null.
     */
    private ShortFilmTemplateCategoryBean.Template findTemplateById(List<ShortFilmTemplateCategoryBean.Template> list, String key) {
        for (ShortFilmTemplateCategoryBean.Template t : list) {
            if (TextUtils.isEmpty(key)) continue;
            if (key.equals(t.template_id + "")) {
                return t;
            }
        }
        return null;
    }

    @SuppressLint("AutoDispose")
    private void loadTemplateData() {

        // Fetches the category list for the current render version; the result lands in
        // showSuccessView, any failure in showErrorView.
        ApiClient.getInstance().getOrCreateApiService()
                .getTemplateCategoryList(FilmRenderContext.getRenderVersion(), "")
                .compose(new RxSchedulerTransformer<>())
                .subscribe(new Observer<ShortFilmTemplateCategoryEntity>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                        // Handed to addSubscribe so the request is tracked alongside the
                        // activity's other subscriptions.
                        addSubscribe(disposable);
                    }

                    @Override
                    public void onNext(ShortFilmTemplateCategoryEntity entity) {
                        showSuccessView(entity);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        showErrorView();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Sets the retry listener each time the error view is shown, since the retry button lives
     * inside that layout.
     */
    public void showErrorView() {
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        errorView.findViewById(R.id.tv_retry).setOnClickListener(this);
    }

    /**
     * Builds the horizontal title strip; clicking a title jumps the strip, the cards and the
     * button to the position the entity reports for that category.
     */
    private void setupTitleList(ShortFilmTemplateCategoryEntity entity) {
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        categoryTitleRecycler.addItemDecoration(titleItemDecoration);
        categoryTitleRecycler.setLayoutManager(layoutManager);

        titleAdapter = new TemplateCategoryTitleAdapter(activity, entity.getCategroyTitleList());
        categoryTitleRecycler.setAdapter(titleAdapter);
        titleAdapter.setOnItemClickListener(new TemplateCategoryTitleAdapter.OnItemClickListener2() {
            @Override
            public void onItemClick(View view, int position) {
                // Marks the move as title-driven so the strip and card scroll listeners, which
                // only act on state 2, do not reselect a title in response.
                scrollState = 1;
                StatUtil.onEvent(53821004);
                // Highlights the title even when it is already the current category; everything
                // after only runs for a new category.
                titleAdapter.selectItem(position);

                //只处理点击事件上, 右侧跟着左滑动, 当前的item切换了之后不再处理
                if (categoryIndex == position) return;
                categoryIndex = position;
                // Maps a category index to a flat position in the concatenated template list, the
                // same index space as currentPosition.
                int newPosition = entity.getCurrentPositionByCategoryIndex(position);

                updateTemplateButton(headAdapter.templates.get(newPosition));
                cardViewPager.scrollToPosition(newPosition);
                ((LinearLayoutManager) headTemplateRecycler.getLayoutManager()).scrollToPositionWithOffset(newPosition, 0);
                headAdapter.setSelectedPosition(newPosition);
                currentPosition = newPosition;
                if (cardAdapter != null) {
                    cardAdapter.switchToPosition(currentPosition);
                }
                updateBackground();
            }
        });
        titleAdapter.notifyDataSetChanged();
    }

    /**
     * 有数据时初始化分类标题、特效列表和卡片列表，否则显示空视图
     *
     * @param entity 模板数据
     */
    public void showSuccessView(ShortFilmTemplateCategoryEntity entity) {
        // A null entity, a null category list and an empty one all lead to the empty view; the
        // toast appears only when AppConfig.enableStats is on.
        if (entity == null || entity.categoryList == null || entity.categoryList.size() == 0) {
            if (AppConfig.enableStats) {
                ToastUtils2.showShortToast(getString(R.string.i18n_generic_error_message));
            }
            emptyView.setVisibility(View.VISIBLE);
        } else {
            // Title list first, since the strip and card listeners call titleAdapter; the head
            // list must exist before the card pager, whose listener reads
            // headAdapter.templates.
            setupTitleList(entity);
            // Started before setupHeadList, but its 100 and 101 messages are handled on the main
            // looper only after this method returns, by which time headAdapter exists.
            markLocalTemplatesAsync(entity);
            setupHeadList(entity);
            setupCardViewPager(entity);
        }
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    /**
     * 子线程进行相对耗时的标记模板的逻辑
     */
    private void markLocalTemplatesAsync(final ShortFilmTemplateCategoryEntity entity) {
        // A plain thread with no handle kept; it mutates the same Template objects the adapters
        // display and reports back only through messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                markLocalTemplates(entity);
            }
        }).start();
    }

    /**
     * 子线程，将列表标记为本地数据
     *
     * @param entity 模板数据
     */
    private void markLocalTemplates(ShortFilmTemplateCategoryEntity entity) {
        // Same empty checks as showSuccessView, since the thread may be handed any entity.
        if (entity == null || entity.categoryList == null || entity.categoryList.size() == 0)
            return;
        for (ShortFilmTemplateCategoryBean categoryBean : entity.categoryList) {
            if (categoryBean == null || categoryBean.templateList == null || categoryBean.templateList.size() == 0)
                continue;
            for (ShortFilmTemplateCategoryBean.Template template : categoryBean.templateList) {
                // The d0001 template is always treated as local and skips the file check;
                // useTemplateAndFinish swaps it for the head template from TemplateConfigManager.
                if ("d0001".equals(template.template_id)) {
                    template.isLocal = true;
                    Message downloadMessage = downloadHandler.obtainMessage(101);
                    downloadHandler.sendMessage(downloadMessage);
                    continue;
                }
                File configFile = null;
                if (template.config_path != null) {
                    // Every .gz in the path is removed, so tpl/a.json.gz becomes tpl/a.json,
                    // resolved under AppConfig.externalDir.
                    String relativePath = template.config_path.replace(".gz", "");
                    configFile = new File(AppConfig.externalDir + relativePath);
                }
                // A template counts as local only when its unpacked config exists and all its
                // files pass checkAllFilesDownloaded; any other case sets isLocal to false.
                if (configFile != null && configFile.exists()) {
                    if (template.checkAllFilesDownloaded()) {
                        template.isLocal = true;
                    } else {
                        template.isLocal = false;
                    }
                } else {
                    template.isLocal = false;
                }
            }
            // One refresh per non-empty category, so a list of three filled categories triggers
            // three strip refreshes.
            Message downloadMessage = downloadHandler.obtainMessage(100);
            downloadHandler.sendMessage(downloadMessage);
        }
    }

    /**
     * 顶部的特效列表初始化及点击切换
     * 切换时同步分类标题、卡片列表和背景模糊图
     *
     * @param entity 模板数据
     */
    private void setupHeadList(ShortFilmTemplateCategoryEntity entity) {
        // Builds the strip over every template of every category in order, so a strip position
        // equals the flat index used for currentPosition.
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        headTemplateRecycler.setLayoutManager(layoutManager);
        headTemplateRecycler.addItemDecoration(headItemDecoration);
        List<ShortFilmTemplateCategoryBean.Template> allTemplates = new ArrayList<>();
        for (ShortFilmTemplateCategoryBean categoryBean : entity.categoryList) {
            // Adds references, so the strip and the card list built in setupCardViewPager hold the
            // same Template objects and share their download flags.
            allTemplates.addAll(categoryBean.templateList);
        }
        // Precondition: the categories together hold at least one template, since the first one is
        // marked selected without a check.
        allTemplates.get(0).isSelect = true;
        headAdapter = new ShortFilmHeadTemplateListAdapter(activity, allTemplates);
        headTemplateRecycler.setAdapter(headAdapter);
        // Returning false leaves the touch to the RecyclerView; the listener only records that the
        // user is driving the strip.
        headTemplateRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scrollState = 2;
                return false;
            }
        });
        headTemplateRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Ignores scrolls caused by title clicks, so programmatic jumps do not fight the
                // title the user just picked.
                if (scrollState != 2) return;
                int position = ((LinearLayoutManager) headTemplateRecycler.getLayoutManager()).findFirstVisibleItemPosition();
                // This local variable shadows the field, so dragging the strip only moves the
                // title highlight and leaves the categoryIndex field unchanged.
                int categoryIndex = entity.getCurrentCategoryIndex(position);
                titleAdapter.selectItem(categoryIndex);
            }
        });
        headAdapter.setOnItemClickListener(new TemplateListAdapter.OnItemClickListener2() {
            @Override
            public void onItemClick(View view, int position) {
                scrollState = 2;
                StatUtil.onEvent(53821006);
                // The tapped item is highlighted before the early return, so tapping the current
                // template still refreshes its selection.
                headAdapter.setSelectedPosition(position);
                if (currentPosition == position) return;
                int index = entity.getCurrentCategoryIndex(position);
                if (categoryIndex != index) {
                    titleAdapter.selectItem(index);
                    categoryIndex = index;
                }
                cardViewPager.scrollToPosition(position);
                currentPosition = position;
                if (cardAdapter != null) {
                    cardAdapter.switchToPosition(currentPosition);
                }
                updateTemplateButton(headAdapter.templates.get(position));
                updateBackground();
            }
        });
        headAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the snapping card pager over the same flat template order as the strip, so a card
     * position and a strip position always name the same template.
     */
    private void setupCardViewPager(final ShortFilmTemplateCategoryEntity entity) {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity,
                LinearLayoutManager.HORIZONTAL, false);
        cardViewPager.setLayoutManager(layoutManager);
        List<ShortFilmTemplateCategoryBean.Template> allTemplates = new ArrayList<>();
        for (ShortFilmTemplateCategoryBean categoryBean : entity.categoryList) {
            allTemplates.addAll(categoryBean.templateList);
        }
        cardAdapter = new ShortFilmTemplateCardAdapter(activity, allTemplates);
        cardViewPager.setAdapter(cardAdapter);
        // Snapping lets the pager settle on exactly one card, which the idle-state listener below
        // reads back.
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(cardViewPager);
        cardViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scrollState = 2;
                return false;
            }
        });

        cardViewPager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Reacts only once the pager stops after a user drag; title-driven jumps leave
                // scrollState at 1 and are ignored here.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && scrollState == 2) {
                    View snapView = snapHelper.findSnapView(layoutManager);
                    // findSnapView can return null, for example with no cards laid out, which
                    // becomes -1 and skips the update.
                    int position = snapView != null ? layoutManager.getPosition(snapView) : -1;
                    // Bounds are checked against the strip's list because the strip and cards are
                    // expected to hold the same number of templates.
                    if (position >= 0 && position < headAdapter.templates.size()) {
                        int index = entity.getCurrentCategoryIndex(position);
                        if (categoryIndex != index) {
                            titleAdapter.selectItem(index);
                            categoryIndex = index;
                        }
                        headTemplateRecycler.scrollToPosition(position);
                        headAdapter.setSelectedPosition(position);
                        currentPosition = position;
                        if (cardAdapter != null) {
                            cardAdapter.switchToPosition(currentPosition);
                        }
                        updateTemplateButton(cardAdapter.templates.get(position));
                        updateBackground();
                    }
                }
            }
        });
        // Loads the background for position 0 once the pager exists, since updateBackground reads
        // cardAdapter.
        updateBackground();
    }

    private void updateBackground() {
        // Skips reloading when the position has not changed, as happens when several listeners
        // react to the same move.
        if (lastBackgroundPosition == currentPosition) return;
        lastBackgroundPosition = currentPosition;
        // The position is recorded before this check, so an out-of-range position is not retried
        // until currentPosition changes.
        if (cardAdapter.templates == null || cardAdapter.templates.size() <= currentPosition) return;
        String path = cardAdapter.templates.get(currentPosition).logo_url;
        ImageLoader.loadBitmapWithOptions(getApplicationContext(), path, 0, null, new BitmapLoadTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull final Bitmap resource, @Nullable ImageTransition<? super Bitmap> transition) {
                // Cancels the blur of an earlier image that has not run yet, so only the latest
                // image reaches the background.
                backgroundImage.removeCallbacks(backgroundRunnable);
                backgroundRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Shrinks the bitmap to 56 by 100 pixels before blurring, which keeps the
                        // software blur cheap on the main thread.
                        Bitmap blurBitmap = Bitmap.createScaledBitmap(resource, 56, 100, false);
                        RichTextHelper.crossFadeBitmap(backgroundImage, SoftwareBlur.blur(blurBitmap, 4, false));
                    }
                };
                // The 500ms delay means fast swiping through cards only blurs the card the user
                // stops on.
                backgroundImage.postDelayed(backgroundRunnable, 500);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
                // Drops any pending blur for the cleared bitmap and shows the placeholder instead.
                if (backgroundImage != null) {
                    backgroundImage.removeCallbacks(backgroundRunnable);
                    backgroundImage.setImageDrawable(RichTextHelper.loadPlaceholderDrawable());
                }
            }
        });
    }

    /**
     * 跳转视频选择界面
     */
    private void useTemplateAndFinish(ShortFilmTemplateCategoryBean.Template template) {
        // Template is usable here because it is a ShortFilmTemplateItemBean; only d0001 is
        // replaced by the head template from TemplateConfigManager.
        ShortFilmTemplateListBean.ShortFilmTemplateItemBean templateBean;
        if ("d0001".equals(template.template_id)) {
            templateBean = TemplateConfigManager.getInstance().getHeadTemplate();
        } else {
            templateBean = template;
        }
        startPhotoSelect(templateBean);
        finish();
    }

    /**
     * Writes the chosen template into the short-film JSON as its header scenario, filling title
     * and author defaults, and stores the cloud config details for that template.
     */
    private void prepareHeadScenario(ShortFilmTemplateListBean.ShortFilmTemplateItemBean templateBean) {
        // Returns without changes if the short-film JSON is still null after resetShortFilmData.
        if (ShortFilmJSONManager.INS.getShortFilmJSON() == null) {
            return;
        }
        // Every .gz is removed and the rest resolved by FilePathUtil, the unpacked config the JSON
        // loader reads.
        String oldConfigPathNoGz = templateBean.config_path.replace(".gz", "");
        String templatePath = FilePathUtil.resolvePath(oldConfigPathNoGz);
        LocalScenariosJSONBean sceneLocalJsonBean = ShortFilmJSONManager.INS.getHeadScenario();
        // Reuses an existing header scenario and its data; a new one is created with type header.
        if (sceneLocalJsonBean == null) {
            sceneLocalJsonBean = new LocalScenariosJSONBean();
            sceneLocalJsonBean.type = "header";
        }
        if (sceneLocalJsonBean.data == null) {
            sceneLocalJsonBean.data = new LocalDataJSONBean();
        }
        sceneLocalJsonBean.json_conf = ShortFilmJsonLoader.getInstance().loadJson(templatePath);
        sceneLocalJsonBean.vista_path = templateBean.logo_url;
        sceneLocalJsonBean.specialEffect = templateBean;
        LocalDataJSONBean dataBean = sceneLocalJsonBean.data;
        // An empty title gets the placeholder text before the scenario is stored.
        if (!EmptyCheckUtil.isStringNotEmpty(dataBean.title)) {
            dataBean.title = "请输入片名";
        }
        // An empty Chinese author becomes the current user's name, or the guest text when there is
        // no user or the name is empty.
        if (!EmptyCheckUtil.isStringNotEmpty(dataBean.author_zh)) {
            User user = ServerHandler.getCurrentUser();
            if (user != null) {
                dataBean.author_zh = user.getName();
            }
            if (!EmptyCheckUtil.isStringNotEmpty(dataBean.author_zh)) {
                dataBean.author_zh = "游客";
            }
        }
        if (!EmptyCheckUtil.isStringNotEmpty(dataBean.author_en)) {
            // Derived from author_zh only when author_en is empty, so an existing English name is
            // kept.
            dataBean.author_en = PinyinUtils.toPinyin(dataBean.author_zh, false, true);
        }
        // Records the template's config path, etag and cloud code on the scenario.
        CloudConfInfo confInfo = new CloudConfInfo();
        confInfo.path = templateBean.config_path;
        confInfo.etag = templateBean.config_etag;
        confInfo.cloud_code = templateBean.cloud_code;
        sceneLocalJsonBean.templateConf = confInfo;
        ShortFilmJSONManager.INS.addOrUpdateHeadScenario(sceneLocalJsonBean);
        // Cleared after the store call, so the placeholder title is only present while
        // addOrUpdateHeadScenario runs.
        dataBean.title = "";
    }

    /**
     * Shows the button only when the template reports no progress, labelled apply now if it is
     * local and download and use if not; any other progress value shows the progress view.
     */
    private void updateTemplateButton(ShortFilmTemplateCategoryBean.Template template) {
        if (template.progress == 0) {
            downloadButton.setVisibility(View.VISIBLE);
            if (template.isLocal) {
                actionText.setText(R.string.i18n_action_apply_now);
            } else {
                actionText.setText(R.string.new_download_and_use);
            }
            progressLayout.setVisibility(View.GONE);
        } else {
            downloadButton.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the draft and rebuilds the short-film JSON with place add, so prepareHeadScenario
     * starts from a fresh state.
     */
    private void resetShortFilmData() {
        DraftHandler.INS.clearDraft();
        ShortFilmJSONManager.INS.destroy();
        FilmRenderManager.releaseInstance();
        ShortFilmJSONManager.INS.setPlace("add");
        ShortFilmJSONManager.INS.initShortFilmJSON();
        ShortFilmSelectorManager.INSTANCE.clearCache();
    }

    /**
     * Resets state and writes the header scenario before the picker opens, so the picker starts
     * from the new template.
     */
    private void startPhotoSelect(ShortFilmTemplateListBean.ShortFilmTemplateItemBean templateBean) {
        resetShortFilmData();
        prepareHeadScenario(templateBean);
        // The VIP flag is passed as 1 for vip_only templates and 0 otherwise.
        NewPhotoAndVideoSelectActivity2.NewPhotoAndVideoSelectBuilder builder = new NewPhotoAndVideoSelectActivity2.NewPhotoAndVideoSelectBuilder()
                .setTemplateId(templateBean.template_id)
                .setTemplateName(templateBean.name)
                .setPlace("add")
                .setTemplateVip(templateBean.vip_only ? 1 : 0);
        NewPhotoAndVideoSelectActivity2.showActivity(activity, true, false, builder);
    }

    /**
     * Asks for the album and video permission; on grant the template is used and this screen
     * finishes.
     */
    private void requestStoragePermission(final ShortFilmTemplateCategoryBean.Template template) {
        ArrayList<PermissionBean> permissionBeans = new ArrayList<>();
        PermissionBean bean = new PermissionBean("STORAGE",
                activity.getString(R.string.permission_name_album_and_video),
                activity.getString(R.string.permission_reason_album_and_video));
        permissionBeans.add(bean);
        PermissionHelper.INSTANCE.request(activity,
                permissionBeans,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted(@NonNull List<String> grantedPermissions) {
                        // 全部权限已经获取
                        useTemplateAndFinish(template);
                    }

                    @Override
                    public void onDenied(@NonNull List<String> deniedPermissions,
                                         @NonNull List<String> permanentlyDeniedPermissions) {
                        // On Android 13 and above the dialog appears only when READ_MEDIA_IMAGES
                        // was denied; any other denial leaves the user on this screen without a
                        // message.
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            if (deniedPermissions.contains("android.permission.READ_MEDIA_IMAGES")) {
                                DialogUtils.showMessageDialog(activity, "请在设置中开启存储权限");
                            }
                        } else {
                            // Before Android 13 the same dialog depends on READ_EXTERNAL_STORAGE
                            // being among the denied permissions.
                            if (deniedPermissions.contains("android.permission.READ_EXTERNAL_STORAGE")) {
                                DialogUtils.showMessageDialog(activity, "请在设置中开启存储权限");
                            }
                        }
                    }
                });
    }
}
