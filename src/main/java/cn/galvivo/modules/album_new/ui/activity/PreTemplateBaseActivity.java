/*
 * Hosts a swipeable preview of templates that a subclass fetches. The subclass then applies the
 * chosen template after files are downloaded and storage permission is granted. onCreate builds
 * the views, then the presenter and download handler, and only then asks the subclass to load
 * data. The data arrives in showSuccessView or showErrorView. Download and use clicks start
 * DownloadPresenter, which reports START, UPDATE and END messages to downloadHandler. The handler
 * updates each bean's isLocal and downloadProgress, and updateButtonVisibility turns those two
 * fields into the visible button. currentIndex and templateBeans are shared by the page listener,
 * the click handler, the download handler and the volume-key handling.
 */
package cn.galvivo.modules.album_new.ui.activity;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import analytics2.StatUtil;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.VideoMakeEventBean;
import cn.galvivo.modules.album_new.model.bean.DownloadBean;
import cn.galvivo.modules.album_new.model.bean.MediaSingleInstance;
import cn.galvivo.modules.album_new.model.bean.PreTemplateListResponse;
import cn.galvivo.modules.album_new.model.bean.TemplateListBody;
import cn.galvivo.modules.album_new.model.msgevent.PreTemplateCloseEvent;
import cn.galvivo.modules.album_new.presenter.PreTemplatePresenter;
import cn.galvivo.modules.album_new.presenter.DownloadPresenter;
import cn.galvivo.modules.album_new.ui.adapter.PreTemplatePagerAdapter;
import cn.galvivo.modules.short_film.bean.ShortFilmTemplateListBean;
import cn.galvivo.permission.PermissionHelper;
import cn.galvivo.permission.bean.PermissionBean;
import cn.galvivo.ui.activity.LandingAlbumActivity;
import cn.galvivo.ui.view.CardView.CardViewPage;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.DialogUtils;
import app.blur.SoftwareBlur;
import cn.galvivo.utilcode.util.StatusBarUtil;
import cn.jzvd.Jzvd;

import app.stat.DataStatUtil;
import app.config.AppConfig;
import app.template.PreTemplateListView;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 套系预览基类 Activity
 */
public abstract class PreTemplateBaseActivity extends BaseActivity implements PreTemplateListView, View.OnClickListener {
    /**
     * msg.what values that downloadHandler switches on; any other value reaches the default branch
     * and does nothing, but the DownloadBean cast and the template lookup still run first.
     */
    public static final int START = 121;
    public static final int UPDATE = 122;
    public static final int END = 123;

    public ImageView backgroundImage;
    public TextView titleText;
    public TextView descText;
    public TextView pageNumberText;//页码 显示
    public TextView pageCountText;//页码 显示
    public CardViewPage viewPager;
    /**
     * Index of the selected page, starting at 0 to match the first page; it is set in
     * onPageSelected and read by clicks, download END handling and volume keys.
     */
    public int currentIndex = 0;
    public PreTemplateListResponse templateResponse;
    public List<PreTemplateListResponse.PreTemplateBean> templateBeans;
    public int muteFlag;
    public PreTemplatePresenter presenter;
    public DownloadPresenter downloader;
    public Handler downloadHandler;
    public PreTemplatePagerAdapter pagerAdapter;
    /**
     * Filled with one null slot per template in showSuccessView so its indices line up with
     * templateBeans before the list is handed to the adapter.
     */
    public List<CardView> cardViews = new ArrayList<>();
    /**
     * Sent as the "pageType" value in every StatUtil event raised here.
     */
    public String topicIdKey = "topicId";

    public RelativeLayout downloadLayout;
    public RelativeLayout useLayout;
    public RelativeLayout progressLayout;
    public TextView downloadProgressText;
    public ProgressBar downloadProgressBar;
    public TextView hintText;
    public ImageView closeButton;
    public AudioManager audioManager;
    public Bitmap blurredBitmap;
    public View statusBarView;

    /**
     * Filled lazily by trackEvent on its first call and then reused, so a later change to
     * topicIdKey does not reach it.
     */
    public HashMap<String, String> eventParams = new HashMap<>();

    /**
     * place is copied into videoMakeEvent; the other ids below are taken from the first template
     * in showSuccessView.
     */
    public String place = "";
    public String authorId = "";
    public String demoId = "";
    public String demoVideoId = "";
    /**
     * Stays -1 until a first template with a table arrives, then becomes 1 for vip_only and 0
     * otherwise.
     */
    public int templateVip = -1;

    /**
     * Shared by the demo_exp, demo_use_click and demo_download_done events; its fields come from
     * the first template only, so events raised on other pages still carry those first-template
     * ids.
     */
    public VideoMakeEventBean videoMakeEvent = new VideoMakeEventBean();

    /**
     * 抽象方法：加载套系数据
     */
    public abstract void loadTemplateData();

    /**
     * 抽象方法：使用套系
     */
    public abstract void performUseTemplate(PreTemplateListResponse.PreTemplateBean bean);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must come before initStatusBar and initView because both look up views by
        // id; initData must precede loadTemplateData so the presenter exists when the subclass
        // starts loading.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_template);

        initStatusBar();
        MediaSingleInstance.INSTANCE.clearCache();
        initView();
        initData();
        loadTemplateData();
        EventBus.getDefault().register(this);
    }

    /**
     * EventBus is unregistered before super.onDestroy, and every Jzvd player is released so no
     * preview keeps playing after the screen closes.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        Jzvd.releaseAllVideos();
        super.onDestroy();
    }

    @Subscribe
    public void getCloseEvent(PreTemplateCloseEvent event) {
        finish();
    }

    /**
     * The handler is created before the DownloadPresenter is given it, so progress messages always
     * have a target.
     */
    public final void initData() {
        LandingAlbumActivity.isLandingAlbumShowing = false;
        presenter = new PreTemplatePresenter(this);
        // downloadHandler is built here on the main thread, so its handleMessage runs on the main
        // thread and may touch views.
        initDownloadHandler();
        downloader = new DownloadPresenter();
        downloader.handler = downloadHandler;
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    public final void initView() {
        backgroundImage = findViewById(R.id.first_image);
        titleText = findViewById(R.id.tv_title);
        descText = findViewById(R.id.tv_desc);
        pageNumberText = findViewById(R.id.tv_current_page);
        pageCountText = findViewById(R.id.tv_page_count);
        viewPager = findViewById(R.id.layout_viewpage);
        // The view has not been laid out yet during onCreate, so this logged width is normally 0.
        LogUtil.log("PreTemplateBaseActivity", "initView, viewPager.width = " + viewPager.getWidth());

        downloadLayout = findViewById(R.id.layout_download_use);
        downloadLayout.setOnClickListener(this);
        useLayout = findViewById(R.id.layout_use);
        useLayout.setOnClickListener(this);
        progressLayout = findViewById(R.id.layout_progress);
        downloadProgressText = findViewById(R.id.tv_download_progress);
        downloadProgressBar = findViewById(R.id.progress_download);

        hintText = findViewById(R.id.tv_hint);
        hintText.setVisibility(View.GONE);

        closeButton = findViewById(R.id.btn_close_white);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(this);

        // Decoding and blurring run off the main thread; loadBlurredBitmap posts the result back
        // before touching the ImageView.
        new Thread(this::loadBlurredBitmap).start();
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_download_use:
                // Before the list arrives, or past its end, there is no bean; the click is then
                // only tracked. Otherwise the download button gives way to the progress bar, and
                // the use flow continues from the END message.
                PreTemplateListResponse.PreTemplateBean demoTemplateBean = getTemplateBeanAt(currentIndex);
                if (demoTemplateBean == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                DataStatUtil.onDataFinderVideoMakeEvent("demo_use_click", videoMakeEvent);
                downloadLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                downloader.downloadPreTemplate(demoTemplateBean);
                break;

            case R.id.layout_use:
                PreTemplateListResponse.PreTemplateBean currentBean = getTemplateBeanAt(currentIndex);
                if (currentBean == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // If every file is already present the template goes straight to the permission
                // check. Otherwise the local flags on the bean, its table and both mv objects are
                // cleared, and the download is started again. The END message then sets those
                // flags from the download result.
                if (currentBean.checkAllFileDownloaded()) {
                    checkPermissionAndUse(currentBean);
                } else {
                    currentBean.isLocal = false;
                    currentBean.table.isLocal = false;
                    if (currentBean.table.mv != null) {
                        currentBean.table.mv.isLocal = false;
                    }
                    if (currentBean.mv != null) {
                        currentBean.mv.isLocal = false;
                    }
                    downloadLayout.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.VISIBLE);
                    useLayout.setVisibility(View.GONE);
                    downloader.downloadPreTemplate(currentBean);
                }
                break;

            case R.id.btn_close_white:
                trackEvent(53413002);
                finish();
                break;

            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * On grant, hands the bean to the subclass's performUseTemplate. On denial, a dialog asks the
     * user to enable storage in settings, but only if the platform-specific permission is in the
     * denied list.
     */
    public final void checkPermissionAndUse(PreTemplateListResponse.PreTemplateBean demoTemplateBean) {
        ArrayList<PermissionBean> permission = new ArrayList<>();
        permission.add(new PermissionBean("STORAGE", mContext.getString(cn.galvivo.R.string.storage_permission_name), mContext.getString(cn.galvivo.R.string.storage_permission_desc)));
        PermissionHelper.INSTANCE.request(mContext, permission, new PermissionHelper.PermissionCallback() {

            @Override
            public void onGranted(@NonNull List<String> granted) {
                performUseTemplate(demoTemplateBean);
            }

            @Override
            public void onDenied(@NonNull List<String> denied, @NonNull List<String> deniedNeverAsk) {
                // Android 13 (TIRAMISU) and later use READ_MEDIA_IMAGES for this; older versions
                // use READ_EXTERNAL_STORAGE.
                String permission = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
                if (denied.contains(permission)) {
                    DialogUtils.showMessageDialog(PreTemplateBaseActivity.this.mContext, "请在设置中开启存储权限");
                }
            }
        });
    }

    /**
     * A failed load ends the screen after a network-error toast.
     */
    @Override
    public void showErrorView() {
        ToastUtils2.showShortToast("网络状态异常，请检查网络状态");
        finish();
    }

    @Override
    public void showSuccessView(PreTemplateListResponse templateResponse) {
        // A null response, a null list or an empty list finishes the activity; the off-shelf toast
        // appears only when AppConfig.enableStats is set.
        if (templateResponse == null || templateResponse.list == null || templateResponse.list.size() == 0) {
            if (AppConfig.enableStats) {
                ToastUtils2.showShortToast(getString(R.string.template_mode_are_offshelf));
            }
            finish();
            return;
        }
        // Analytics fields are taken from the first template only, and only if that entry is not
        // null.
        videoMakeEvent.setPlace(place);
        if (templateResponse.list.get(0) != null) {
            PreTemplateListResponse.PreTemplateBean demoBean = templateResponse.list.get(0);
            demoId = String.valueOf(demoBean.demo_id);
            videoMakeEvent.setDemo_id(demoId);
            videoMakeEvent.setTopic_id(String.valueOf(demoBean.topic_id));
            videoMakeEvent.setClassify_name(demoBean.classify_name);
            videoMakeEvent.setTheme_name(demoBean.theme_name);
            videoMakeEvent.setTemplate_name(demoBean.title);
            if (demoBean.table != null) {
                videoMakeEvent.setTemplate_id(String.valueOf(demoBean.table.template_id));
                templateVip = demoBean.table.vip_only ? 1 : 0;
                videoMakeEvent.setTemplate_vip(templateVip);
            }
            if (demoBean.video != null) {
                videoMakeEvent.setVideo_type("album");
                demoVideoId = String.valueOf(demoBean.video.id);
                videoMakeEvent.setDemo_video_id(demoVideoId);
                authorId = String.valueOf(demoBean.video.author_id);
                videoMakeEvent.setAuthor_id(authorId);
            }
        }
        DataStatUtil.onDataFinderVideoMakeEvent("demo_exp", videoMakeEvent);
        trackEvent(53413001);
        // The response is stored only after the checks above, so templateBeans stays null on the
        // finish paths.
        this.templateResponse = templateResponse;
        this.templateBeans = templateResponse.list;
        this.muteFlag = templateResponse.mute;
        // Shows the total after a slash, e.g. five templates give "/5"; pageNumberText supplies
        // the current page.
        pageCountText.setText(("/" + templateBeans.size()));

        LogUtil.log("PreTemplateBaseActivity", "showSuccessView, obs.size = " + templateBeans.size());
        titleText.setText(templateBeans.get(0).title);
        descText.setText(templateBeans.get(0).desc);
        // Placeholder slots keep cardViews at the same length as templateBeans, e.g. five
        // templates give five nulls.
        for (int i = 0; i < templateBeans.size(); i++) {
            cardViews.add(null);
        }
        // Local flags are applied before the adapter is built, so the pages and the first button
        // state see them.
        markLocalTemplates(templateBeans);
        pagerAdapter = new PreTemplatePagerAdapter(mContext, templateBeans, muteFlag, viewPager, pageNumberText, cardViews, topicIdKey, place);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageMargin(AppUtil.dp2px(10f));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                LogUtil.log("PreTemplateBaseActivity", "showSuccessView onPageScrolled, position = " + position);
            }

            @Override
            public void onPageSelected(int position) {
                // Runs the page switch in this order: buttons for the new bean, currentIndex, stop
                // the old player, start the new page's player if one exists, mute views, page
                // text, then the stat event.
                PreTemplateListResponse.PreTemplateBean bean = templateBeans.get(position);
                LogUtil.log("PreTemplateBaseActivity", "showSuccessView onPageSelected, position = " + position);
                updateButtonVisibility(bean);
                currentIndex = position;
                if (pagerAdapter != null) {
                    pagerAdapter.resetPlayer();
                }
                // The player list may be shorter than the template list, so each index is checked
                // before performClick starts playback and the player becomes currentPlayer.
                if (pagerAdapter.players != null &&
                        pagerAdapter.players.size() != 0 &&
                        position >= 0 && position < pagerAdapter.players.size() &&
                        pagerAdapter.players.get(position) != null) {
                    pagerAdapter.players.get(position).startButton.performClick();
                    pagerAdapter.currentPlayer = pagerAdapter.players.get(position);
                }
                if (position >= 0 && position < pagerAdapter.muteIcons.size() && position < pagerAdapter.muteTexts.size()) {
                    pagerAdapter.updateMuteViews(bean.video.mute, pagerAdapter.muteIcons.get(position), pagerAdapter.muteTexts.get(position));
                }
                // Page numbers are shown 1-based, e.g. position 2 displays "3".
                pageNumberText.setText(("" + (position + 1)));
                titleText.setText(bean.title);
                descText.setText(bean.desc);

                HashMap<String,String> map = new HashMap<>();
                map.put("pageType",topicIdKey);
                map.put("template_id",String.valueOf(bean.table.template_id));
                StatUtil.onEvent(53413006,map);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                LogUtil.log("PreTemplateBaseActivity", "showSuccessView onPageScrollStateChanged, state = " + state);
                // Only the start of a drag is reported, not settling or idle.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    StatUtil.onEvent(53413005);
                }
            }
        });
        // Keeps up to three pages on each side of the current one alive, so nearby cards and
        // players are not rebuilt on every swipe.
        viewPager.setOffscreenPageLimit(3);

        int screenHeight = AppUtil.getScreenHeight(this);
        int screenWidth = AppUtil.getScreenWidth(this);

        // Cards use a 9:16 shape. The available height is screen height minus 285dp, and the
        // default card width is screen width minus 120dp. At density 3 on 1080x2340, maxHeight is
        // 1485 and width 720 gives height 1280, which fits.
        int maxHeight = screenHeight - AppUtil.dp2px(285f);
        int defaultWidth = screenWidth - AppUtil.dp2px(120f);
        int heightForWidth = (int) (defaultWidth * 16.0 / 9.0);
        // Too tall, e.g. 1080x1920 at density 3: maxHeight is 1065, so the width becomes 1065*9/16
        // = 599, and padding of (1080-599)/2 = 240 on each side keeps the card centred.
        if (heightForWidth > maxHeight) {
            ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
            layoutParams.height = maxHeight;
            int width = (int) (maxHeight * 9.0 / 16.0);
            int padding = (screenWidth - width) / 2;
            viewPager.setPadding(padding, 0, padding, 0);
            viewPager.setLayoutParams(layoutParams);
        } else {
            ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
            layoutParams.height = heightForWidth;
            viewPager.setLayoutParams(layoutParams);
        }
        // The page listener does not run for the initial page, so the first template's buttons are
        // set here.
        updateButtonVisibility(templateBeans.get(0));
        LogUtil.log("PreTemplateBaseActivity", "showSuccessView, viewPager.width = " + viewPager.getWidth() + ", SampleApplicationLike.getDensity() = " + MyApplication.getDensity() + ", AppUtil.px2dp(viewPager.getWidth()) = " + AppUtil.px2dp(viewPager.getWidth()));
    }

    /**
     * Returns null before data has loaded or when the index is at or past the end of the list.
     */
    public final PreTemplateListResponse.PreTemplateBean getTemplateBeanAt(int index) {
        if (templateBeans != null && index < templateBeans.size()) {
            return templateBeans.get(index);
        }
        return null;
    }

    public final void initDownloadHandler() {
        // Each message must carry a DownloadBean in obj. Its key is matched against template ids,
        // and an unknown key is ignored.
        downloadHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                DownloadBean downloadBean = (DownloadBean) msg.obj;
                PreTemplateListResponse.PreTemplateBean templateBean = findTemplateById(downloadBean.key);
                if (templateBean == null) {
                    return;
                }
                switch (msg.what) {
                    case START:
                        templateBean.isDownloading = true;
                        templateBean.downloadProgress = downloadBean.downloadProgress;
                        // On START only the bar moves; the percentage text is first written by
                        // UPDATE.
                        downloadProgressBar.setProgress(downloadBean.downloadProgress);

                        HashMap<String,String> map = new HashMap<>();
                        map.put("pageType",topicIdKey);
                        map.put("status","download");
                        StatUtil.onEvent(53413004,map);
                        break;

                    case UPDATE:
                        templateBean.isDownloading = true;
                        templateBean.downloadProgress = downloadBean.downloadProgress;
                        downloadProgressBar.setProgress(downloadBean.downloadProgress);
                        downloadProgressText.setText(("" + downloadBean.downloadProgress));
                        break;

                    // END clears progress back to 0 and copies the success flag into every isLocal
                    // field. After that, updateButtonVisibility shows "use" on success and
                    // "download" on failure.
                    case END:
                        templateBean.isDownloading = false;
                        templateBean.downloadProgress = 0;
                        templateBean.isLocal = downloadBean.downloadSuccess;
                        templateBean.table.isLocal = downloadBean.downloadSuccess;
                        if (templateBean.table.mv != null) {
                            templateBean.table.mv.isLocal = downloadBean.downloadSuccess;
                            templateBean.isDownloading = false;
                            templateBean.downloadProgress = 0;
                        }
                        if (templateBean.mv != null) {
                            templateBean.mv.isLocal = downloadBean.downloadSuccess;
                            templateBean.isDownloading = false;
                            templateBean.downloadProgress = 0;
                        }
                        if (!downloadBean.downloadSuccess) {
                            ToastUtils2.showShortToast("下载不完整，请重新下载");
                            // The buttons refreshed are those of the current page, which may
                            // differ from the failed template's page.
                            updateButtonVisibility(templateBeans.get(currentIndex));
                        } else {
                            DataStatUtil.onDataFinderVideoMakeEvent("demo_download_done", videoMakeEvent);
                            HashMap<String,String> map1 = new HashMap<>();
                            map1.put("pageType",topicIdKey);
                            map1.put("status","downloadComplete");
                            StatUtil.onEvent(53413004,map1);

                            // Only a download that finishes on the visible page switches to the
                            // use button and starts the permission request at once. A template
                            // finished on another page shows its use button when the user swipes
                            // back.
                            if (currentIndex == templateBeans.indexOf(templateBean)) {
                                downloadLayout.setVisibility(View.GONE);
                                progressLayout.setVisibility(View.GONE);
                                useLayout.setVisibility(View.VISIBLE);
                                checkPermissionAndUse(templateBean);
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        };
    }

    /**
     * Three states: non-zero progress shows the progress bar; zero progress with isLocal shows
     * "use"; otherwise "download" is shown. isDownloading is not consulted, so a download at 0%
     * appears as not yet started.
     */
    public final void updateButtonVisibility(PreTemplateListResponse.PreTemplateBean bean) {
        if (bean.downloadProgress == 0) {
            if (bean.isLocal) {
                downloadLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                useLayout.setVisibility(View.VISIBLE);
            } else {
                downloadLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                useLayout.setVisibility(View.GONE);
            }
        } else {
            downloadLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            useLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Collects the ids stored as local in MyPreference's saved list, then marks matching fetched
     * beans and their table and mv objects as local. If nothing is saved, or nothing saved is
     * local, the method returns early. For example, saved [A local, B not] and fetched [A, C]
     * marks only A.
     */
    public final void markLocalTemplates(List<PreTemplateListResponse.PreTemplateBean> beans) {
        List<PreTemplateListResponse.PreTemplateBean> localBeans = MyPreference.INSTANCE.getPreTemplateList();
        if (localBeans == null) {
            return;
        }
        Set<String> localIds = new HashSet<>();
        for (PreTemplateListResponse.PreTemplateBean localBean : localBeans) {
            if (localBean.isLocal) {
                localIds.add(localBean.id);
            }
        }
        if (localIds.size() <= 0) {
            return;
        }
        for (PreTemplateListResponse.PreTemplateBean localBean : beans) {
            if (localIds.contains(localBean.id)) {
                localBean.isLocal = true;
                localBean.table.isLocal = true;
                if (localBean.mv != null) {
                    localBean.mv.isLocal = true;
                }
                if (localBean.table.mv != null) {
                    localBean.table.mv.isLocal = true;
                }
            }
        }
    }

    /**
     * Linear search that returns the first bean whose id equals the given id, or null when none
     * matches.
     */
    public final PreTemplateListResponse.PreTemplateBean findTemplateById(String id) {
        for (PreTemplateListResponse.PreTemplateBean bean : templateBeans) {
            if (bean.id.equals(id)) {
                return bean;
            }
        }
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before data arrives, volume keys get the default handling.
        if (templateBeans == null) {
            return super.onKeyDown(keyCode, event);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // The volume change is applied to the music stream here, and returning true keeps
                // the system from applying it a second time.
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                // Only the first template's mute flag is checked. When it is 1, any volume press
                // unmutes the current page's indicator and clears the mute flag on every template,
                // so later presses skip this block.
                if (templateBeans.get(0).video.mute == 1) {
                    int index = currentIndex;
                    if (index >= 0 && index < pagerAdapter.muteIcons.size() && index < pagerAdapter.muteTexts.size()) {
                        pagerAdapter.updateMuteViews(0, pagerAdapter.muteIcons.get(index), pagerAdapter.muteTexts.get(index));
                    }
                    for (int i = 0; i < templateBeans.size(); i++) {
                        templateBeans.get(i).video.mute = 0;
                    }
                }
                return true;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                if (templateBeans.get(0).video.mute == 1) {
                    int index = currentIndex;
                    if (index >= 0 && index < pagerAdapter.muteIcons.size() && index < pagerAdapter.muteTexts.size()) {
                        pagerAdapter.updateMuteViews(0, pagerAdapter.muteIcons.get(index), pagerAdapter.muteTexts.get(index));
                    }
                    for (int i = 0; i < templateBeans.size(); i++) {
                        templateBeans.get(i).video.mute = 0;
                    }
                }
                return true;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The adapter exists only after showSuccessView, so pause and resume are forwarded only
        // once data has loaded.
        if (pagerAdapter != null) {
            pagerAdapter.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pagerAdapter != null) {
            pagerAdapter.onResume();
        }
    }

    /**
     * Runs on the worker thread started in initView. The decoded resource is blurred with radius
     * 80, and the result is posted to the UI handler because views may only be changed on the main
     * thread.
     */
    private void loadBlurredBitmap() {
        Bitmap original = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.layer_preview_first_template_bg);
        blurredBitmap = SoftwareBlur.blur(original, 80, false);
        MyApplication.getUiHandler().post(() -> showBlurredBackground());
    }

    private void showBlurredBackground() {
        backgroundImage.setImageBitmap(blurredBitmap);
    }

    /**
     * Sets a black status bar with light mode off, then sizes the placeholder view to the
     * status-bar height so content starts below it.
     */
    public final void initStatusBar() {
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.black));
        StatusBarUtil.setStatusBarLightMode(this, false);
        int statusBarHeight = MyApplication.getStatusBarHeight(this);
        statusBarView = findViewById(R.id.status_bar);
        ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
        layoutParams.height = statusBarHeight;
        statusBarView.setLayoutParams(layoutParams);
    }

    /**
     * Every call shares the same eventParams map, which holds only pageType unless a subclass adds
     * entries.
     */
    public void trackEvent(int eventId) {
        if (eventParams.isEmpty()) {
            eventParams.put("pageType",topicIdKey);
        }
        StatUtil.onEvent(eventId, eventParams);
    }

}
