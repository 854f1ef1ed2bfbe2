/*
 * Shows a swipeable carousel of split-body template backgrounds for one topic and lets the user
 * download a background and then start editing with it. onCreate sets up the status bar and views,
 * reads the intent extras in initData, and requests the list; the result arrives in
 * showSuccessView, which stores backgroundList, builds the pager adapter and sizes the pager.
 * Downloads run on an executor thread through DownloadPresenter, and the START, UPDATE and END
 * messages sent to the shared handler update the matching item and, for the visible page, the
 * download, downloading and use layouts. Once a background's files are all local, the use button
 * (or a finished download on the visible page) asks for storage permission and then opens the
 * media picker.
 */
package cn.galvivo.modules.split_body.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import analytics2.StatUtil;

import api.ApiClient;

import app.config.AppConfig;
import app.stat.DataStatUtil;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.VideoMakeEventBean;
import cn.galvivo.modules.album_new.model.bean.DownloadBean;
import cn.galvivo.modules.album_new.model.bean.MediaSingleInstance;
import cn.galvivo.modules.album_new.model.bean.SplitBackgroundListResponse;
import cn.galvivo.modules.album_new.model.msgevent.PreTemplateCloseEvent;
import cn.galvivo.modules.album_new.presenter.DownloadPresenter;
import cn.galvivo.modules.album_new.ui.adapter.SplitBackgroundPagerAdapter;
import cn.galvivo.modules.split_body.bean.SplitBodyBackgroundBean;
import cn.galvivo.modules.split_body.manager.SplitBodyMediaSelectManager;
import cn.galvivo.modules.split_body.manager.SplitBodySingleManager;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.permission.PermissionHelper;
import cn.galvivo.permission.bean.PermissionBean;
import cn.galvivo.ui.activity.LandingAlbumActivity;
import cn.galvivo.ui.view.CardView.CardViewPage;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.DialogUtils;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.StackBlurUtils;
import cn.galvivo.util.ToastUtil;
import cn.galvivo.utilcode.util.StatusBarUtil;

import com.meishu.sdk.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import lifecycle.LifecycleBinder;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import event.EventDispatcher;
import event.EventHandler;

public class SplitTemplateActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Message.what codes that the download handler switches on; a message with any other code is
     * ignored after its item lookup.
     */
    public static final int START = 121;
    public static final int UPDATE = 122;
    public static final int END = 123;


    /**
     * Read from the "id" extra and sent as the id argument of the background list request.
     */
    public int extraId;

    public AudioManager audioManager;
    /**
     * Stays null until showSuccessView stores a non-empty list, which is why getBeanAt and
     * onKeyDown check it first.
     */
    public List<SplitBackgroundListResponse.SplitBackgroudBean> backgroundList;

    public ProgressBar downloadProgressBar;
    public TextView hintText;
    public ImageView closeIcon;
    public View statusBarView;
    public int topicId;
    public SplitBackgroundPagerAdapter pagerAdapter;
    public SplitBackgroundListResponse listResponse;
    /**
     * List-wide mute value from the response, handed to the pager adapter when it is built.
     */
    public int mute;
    public int templateId;

    /**
     * Runs from the list request's onError: shows a toast and closes the page, since there is
     * nothing to display.
     */
    public void showErrorView() {
        ToastUtil.showShortToast("\u7f51\u7edc\u72b6\u6001\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u72b6\u6001");
        finish();
    }

    /**
     * Handles the loaded list: a null or empty list closes the page, with the toast shown only
     * when AppConfig.enableStats is on; otherwise it fills the analytics bean, stores the list and
     * builds the pager.
     */
    public void showSuccessView(SplitBackgroundListResponse data) {
        if (data == null || data.list == null || data.list.size() == 0) {

            if (AppConfig.enableStats) {
                ToastUtil.showShortToast(getString(R.string.data_is_empty));
            }

            finish();
            return;
        }


        // The analytics bean is filled once from the first item only; onPageSelected does not
        // refill it, so the ids that startBodyEdit later passes to the picker come from item 0
        // whichever page is shown.
        videoMakeEvent.setPlace(place);
        if (data.list.get(0) != null) {
            videoMakeEvent.setDemo_id(String.valueOf(data.list.get(0).demo_id));
            videoMakeEvent.setTopic_id(String.valueOf(data.list.get(0).topic_id));
            videoMakeEvent.setClassify_name(data.list.get(0).classify_name);
            videoMakeEvent.setTheme_name(data.list.get(0).theme_name);
            if (data.list.get(0).background != null) {
                videoMakeEvent.setTemplate_vip(data.list.get(0).background.vip_template);
                videoMakeEvent.setTemplate_id(data.list.get(0).background.template_id);

            }
            if (data.list.get(0).video != null) {
                videoMakeEvent.setVideo_type(data.list.get(0).video.race);
                videoMakeEvent.setDemo_video_id(String.valueOf(data.list.get(0).video.id));
                videoMakeEvent.setAuthor_id(String.valueOf(data.list.get(0).video.author_id));

            }
        }
        DataStatUtil.onDataFinderVideoMakeEvent("demo_exp", videoMakeEvent);


        Map<String, String> stat = new HashMap<>();
        stat.put("pageType", pageType);
        stat.put("topic_id", "" + topicId);
        StatUtil.onEvent(61017001, stat);

        listResponse = data;
        backgroundList = data.list;
        mute = data.mute;
        // Total and index labels combine into a counter: with 5 items totalText reads "/5", and
        // onPageSelected sets indexText to position + 1, for example "3" on the third page.
        totalText.setText("/" + backgroundList.size());
        LogUtil.debug("SplitTemplateActivity", "showSuccessView, obs.size = " + backgroundList.size());
        titleView.setText(backgroundList.get(0).title);
        descText.setText(backgroundList.get(0).desc);


        // Fills cardViews with one null slot per item before the adapter receives it, so the list
        // has an entry at every page index.
        for (int i = 0; i < backgroundList.size(); i++) {
            cardViews.add(null);
        }

        // Must run before the adapter and updateLayout read isLocal, so each item's buttons match
        // the files already on disk.
        markLocalBeans(backgroundList);

        pagerAdapter = new SplitBackgroundPagerAdapter(mActivity, backgroundList, mute, viewPager, indexText, cardViews, pageType);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageMargin(AppUtil.dp2px(10.0F));
        // Page listener that keeps currentIndex, the button layouts, the playing video, the mute
        // icon and the labels in step with the visible page.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {
                LogUtil.debug("SplitTemplateActivity", "showSuccessView onPageScrollStateChanged, state = " + i);

                // Reports only when a drag starts, so one swipe gives one event no matter how many
                // scroll callbacks follow.
                if (i == ViewPager.SCROLL_STATE_DRAGGING) {
                    StatUtil.onEvent(61017006);
                }
            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {
                LogUtil.debug("SplitTemplateActivity", "showSuccessView onPageScrolled, position = " + i);
            }

            @Override
            public void onPageSelected(int position) {
                // Sets the button layout and currentIndex before anything else; the download
                // handler compares currentIndex with an item's index to decide whether to touch
                // the shared layouts.
                SplitBackgroundListResponse.SplitBackgroudBean b = backgroundList.get(position);
                LogUtil.debug("SplitTemplateActivity", "showSuccessView onPageSelected, position = " + position);
                updateLayout(b);
                currentIndex = position;
                // reset runs on the adapter before the new page's player is started by clicking
                // its start button, and that player becomes currentPlayer.
                if (pagerAdapter != null) {
                    pagerAdapter.reset();
                }

                if (pagerAdapter.players != null && pagerAdapter.players.size() != 0) {
                    // The players list can be shorter than the page list, so the position is
                    // range-checked and null entries are skipped.
                    if (position >= 0 && position < pagerAdapter.players.size()) {
                        if (pagerAdapter.players.get(position) != null) {
                            pagerAdapter.players.get(position).startButton.performClick();
                            pagerAdapter.currentPlayer = pagerAdapter.players.get(position);
                        }

                    }
                }


                // Both the icon and label lists must hold the position before the page's own
                // video.mute value is applied to them.
                if (position >= 0 && position < pagerAdapter.muteIcons.size() && position < pagerAdapter.muteLabels.size()) {
                    pagerAdapter.updateMuteState(b.video.mute, pagerAdapter.muteIcons.get(position), pagerAdapter.muteLabels.get(position));
                }


                indexText.setText((position + 1) + "");
                titleView.setText(b.title);
                descText.setText(b.desc);
                reportDownloadStatus(b);
            }
        });
        // Keeps up to three pages on each side of the current one attached.
        viewPager.setOffscreenPageLimit(3);

        // Pager height is the smaller of the space left after 285dp of other content and a 9:16
        // card whose width is the screen width minus 120dp.
        int height = AppUtil.getScreenHeight(this) - AppUtil.dp2px(285.0F);

        int width = AppUtil.getScreenWidth(this);

        // Example at 3x density with a 1080px wide screen: height2 = (1080 - 360) * 16 / 9 = 1280.
        // With a 2340px tall screen, height = 2340 - 855 = 1485, so the else branch uses 1280.
        int height2 = (int) ((double) (width - AppUtil.dp2px(120.0F)) * 16 / 9);
        if (height2 > height) {
            // With a 1920px tall screen, height = 1065 is below 1280, so the card width becomes
            // 1065 * 9 / 16 = 599 and each side gets (1080 - 599) / 2 = 240px of padding to keep
            // the 9:16 ratio.
            int width1 = (int) ((double) height * 9 / 16);

            int padding = (width - width1) / 2;
            ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
            layoutParams.height = height;
            viewPager.setPadding(padding, 0, padding, 0);
            viewPager.setLayoutParams(layoutParams);
        } else {
            ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
            layoutParams.height = height2;
            viewPager.setLayoutParams(layoutParams);
        }

        // ViewPager does not call onPageSelected for the first page after setAdapter, so page 0's
        // buttons and download status are set here instead.
        updateLayout(backgroundList.get(0));
        LogUtil.debug("SplitTemplateActivity", "showSuccessView, viewPager.width = " + viewPager.getWidth() + ", SampleApplicationLike.getDensity() = " + MyApplication.getDensity() + ", AppUtil.px2dp(viewPager.getWidth()) = " + AppUtil.px2dp(viewPager.getWidth()));

        reportDownloadStatus(backgroundList.get(0));
    }

    /**
     * Static forwarders that take the activity as an argument; the handler and permission callback
     * in this class reach activity state through them.
     */
    public static SplitBackgroundListResponse.SplitBackgroudBean getBeanByCode(SplitTemplateActivity a, String code) {
        return a.findBeanByCode(code);
    }

    public static ProgressBar getProgressBar(SplitTemplateActivity a) {
        return a.downloadProgressBar;
    }



    public static Activity getBaseActivity(SplitTemplateActivity a) {
        return a.mActivity;
    }
    public static void updateLayoutState(SplitTemplateActivity a, SplitBackgroundListResponse.SplitBackgroudBean b) {
        a.updateLayout(b);
    }


    public static SplitBackgroundPagerAdapter getPagerAdapter(SplitTemplateActivity a) {
        return a.pagerAdapter;
    }

    public static TextView getIndexText(SplitTemplateActivity a) {
        return a.indexText;
    }

    public static TextView getTitleText(SplitTemplateActivity a) {
        return a.titleView;
    }


    public static TextView getDescText(SplitTemplateActivity a) {
        return a.descText;
    }

    public static void reportDownloadStatusFrom(SplitTemplateActivity a, SplitBackgroundListResponse.SplitBackgroudBean b) {
        a.reportDownloadStatus(b);
    }
    public static TextView getProgressText(SplitTemplateActivity a) {
        return a.progressTextView;
    }

    public static RelativeLayout getDownloadLayout(SplitTemplateActivity a) {
        return a.downloadLayout;
    }
    public static RelativeLayout getDownloadingLayout(SplitTemplateActivity a) {
        return a.downloadingLayout;
    }
    public static RelativeLayout getUseLayout(SplitTemplateActivity a) {
        return a.useLayout;
    }



    public static VideoMakeEventBean getVideoMakeEvent(SplitTemplateActivity a) {
        return a.videoMakeEvent;
    }

    public static int getCurrentIndex(SplitTemplateActivity a) {
        return a.currentIndex;
    }
    /**
     * Assigns the index and returns the value just assigned.
     */
    public static int setCurrentIndex(SplitTemplateActivity a, int currentIndex) {
        return a.currentIndex = currentIndex;
    }

    public static void requestStoragePermissionFrom(SplitTemplateActivity a, SplitBackgroundListResponse.SplitBackgroudBean b) {
        a.requestStoragePermission(b);
    }
    /**
     * Starts this page with the extras that initData reads back; any exception from starting it is
     * logged and not rethrown.
     */
    public static void showActivity(Context context, int topicId, int id, int templateId, String place) {

        try {
            Intent intent = new Intent(context, SplitTemplateActivity.class);
            intent.putExtra("topic_id", topicId);
            intent.putExtra("id", id);
            intent.putExtra("template_id", templateId);
            intent.putExtra("place", place);
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.error(e);
        }
    }

    /**
     * Opens the picker for one item with the chosen background. The shared split-body singletons
     * are cleared first and only then given the new template, because clearing afterwards could
     * drop it. Requires b.background to be non-null.
     */
    public final void startBodyEdit(SplitBackgroundListResponse.SplitBackgroudBean b) {

        SplitBodySingleManager.INS.clear();
        SplitBodyMediaSelectManager.INSTANCE.clearCache();
        SplitBodySingleManager.INS.mBGTemplate = b.background;

        NewPhotoAndVideoSelectActivity3.SelectParamsBuilder selectParamsBuilder = new NewPhotoAndVideoSelectActivity3.SelectParamsBuilder();
        // Picker is limited to a single selection, and the ids come from the analytics bean filled
        // in showSuccessView.
        selectParamsBuilder.setMaxCount(1);
        selectParamsBuilder.setTemplateId(b.background.template_id);
        selectParamsBuilder.setTopicId(b.topic_id);
        selectParamsBuilder.setSource(1);
        selectParamsBuilder.setNeedOpenDirectory(true);
        selectParamsBuilder.setPlace4(place);
        selectParamsBuilder.setAuthorId(videoMakeEvent.getAuthor_id());
        selectParamsBuilder.setTemplateVip(videoMakeEvent.getTemplate_vip());
        selectParamsBuilder.setCopyVideoId(videoMakeEvent.getDemo_video_id());
        selectParamsBuilder.setDemoId(videoMakeEvent.getDemo_id());
        selectParamsBuilder.setFeedDemoId(videoMakeEvent.getFeed_demo_id());
        selectParamsBuilder.setThemeDemoId(videoMakeEvent.getTheme_demo_id());

        selectParamsBuilder.setClassifyName(videoMakeEvent.getClassify_name());
        selectParamsBuilder.setThemeName(videoMakeEvent.getTheme_name());


        NewPhotoAndVideoSelectActivity3.showActivity(this, selectParamsBuilder);

    }

    /**
     * Builds the handler that receives download progress. The no-argument Handler binds to the
     * calling thread's looper, and initData calls this on the main thread, so view updates below
     * run there. msg.obj must be a DownloadBean whose key equals a background code, and messages
     * with unknown keys are dropped.
     */
    public final void createDownloadHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                DownloadBean data = (DownloadBean) msg.obj;
                SplitBackgroundListResponse.SplitBackgroudBean b = getBeanByCode(SplitTemplateActivity.this, data.key);
                if (b == null) return;
                switch (msg.what) {
                    // START marks the item as downloading and shows a fixed 10 on the single
                    // shared progress bar and text.
                    case START: {
                        b.isDownloading = true;
                        b.downloadProgress = 10;
                        //更新进度
                        getProgressBar(SplitTemplateActivity.this).setProgress(10);
                        SplitTemplateActivity.getProgressText(SplitTemplateActivity.this).setText("10");

                        Map<String, String> stat = new HashMap<>();
                        stat.put("pageType", pageType);
                        stat.put("status", "download");
                        StatUtil.onEvent(53413004, stat);

                    }
                    break;
                    case UPDATE: {
                        b.isDownloading = true;
                        // UPDATE copies the reported progress onto the item, so updateLayout shows
                        // the downloading layout again if the user pages away and comes back.
                        b.downloadProgress = data.downloadProgress;
                        //更新进度
                        getProgressBar(SplitTemplateActivity.this).setProgress(data.downloadProgress);
                        SplitTemplateActivity.getProgressText(SplitTemplateActivity.this).setText(data.downloadProgress + "");
                    }
                    break;
                    case END: {
                        // END resets progress to 0 so that updateLayout later picks the use or
                        // download layout from isLocal alone, and copies the result onto both the
                        // item and its background.
                        b.isDownloading = false;
                        b.downloadProgress = 0;
                        b.isLocal = data.downloadSuccess;
                        if (b.background != null) {
                            b.background.isLocal = data.downloadSuccess;
                        }
                        if (b.isLocal) {
                            Map<String, String> stat = new HashMap<>();
                            stat.put("pageType", pageType);
                            stat.put("status", "downloadComplete");
                            StatUtil.onEvent(53413004, stat);
                            DataStatUtil.onDataFinderVideoMakeEvent("demo_download_done", getVideoMakeEvent(SplitTemplateActivity.this));

                            // Only the visible page's buttons change; on success the flow goes
                            // straight to the permission request and, if granted, into editing.
                            if (getCurrentIndex(SplitTemplateActivity.this) == backgroundList.indexOf(b)) {
                                getDownloadLayout(SplitTemplateActivity.this).setVisibility(View.GONE);
                                getDownloadingLayout(SplitTemplateActivity.this).setVisibility(View.GONE);
                                getUseLayout(SplitTemplateActivity.this).setVisibility(View.VISIBLE);
                                requestStoragePermissionFrom(SplitTemplateActivity.this, b);
                            }
                        } else {
                            //下载失败
                            ToastUtil.showShortToast("\u4e0b\u8f7d\u4e0d\u5b8c\u6574\uff0c\u8bf7\u91cd\u65b0\u4e0b\u8f7d");

                            // On failure the visible page goes back to the download button so the
                            // user can retry.
                            if (getCurrentIndex(SplitTemplateActivity.this) == backgroundList.indexOf(b)) {
                                getDownloadLayout(SplitTemplateActivity.this).setVisibility(View.VISIBLE);
                                getDownloadingLayout(SplitTemplateActivity.this).setVisibility(View.GONE);
                                getUseLayout(SplitTemplateActivity.this).setVisibility(View.GONE);
                            }
                        }
                    }
                    break;
                }
            }
        };
    }

    public RelativeLayout downloadLayout;
    public RelativeLayout downloadingLayout;
    public RelativeLayout useLayout;
    public TextView progressTextView;
    /**
     * Colors the status bar and sizes the placeholder view to the status bar height so the content
     * starts below it.
     */
    public final void setupStatusBar() {

        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.bg_ver2));
        StatusBarUtil.setLightMode(this, false);
        int statusBarHeight = AppUtil.getStatusBarHeight(this);
        statusBarView = findViewById(R.id.view_status_bar);
        ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
        layoutParams.height = statusBarHeight;
        statusBarView.setLayoutParams(layoutParams);
    }

    /**
     * Reports the selected page's state: "download_complete" only when no download is in progress
     * (progress 0) and the files are local, otherwise "download", which also covers a download in
     * progress. Requires b1.video to be non-null.
     */
    public final void reportDownloadStatus(SplitBackgroundListResponse.SplitBackgroudBean b1) {
        Map<String, String> stat = new HashMap<>();
        stat.put("pageType", pageType);
        stat.put("topic_id", "" + b1.topic_id);
        String status;
        if (b1.downloadProgress == 0 && b1.isLocal) {
            status = "download_complete";
        } else {
            status = "download";
        }
        stat.put("status", status);
        stat.put("video_id", "" + b1.video.id);
        StatUtil.onEvent(61017005, stat);
    }

    /**
     * Created on first use in startDownload and reused for later downloads.
     */
    public ExecutorService executorService;


    /**
     * Runs on an executor thread, not the main thread; progress comes back through the handler
     * given to the presenter.
     */
    private void downloadBackground(SplitBodyBackgroundBean b) {
        downloadPresenter.downloadSplitBackground(b);
    }


    public DownloadPresenter downloadPresenter;
    public ImageView coverImage;
    public static void startBodyEditFrom(SplitTemplateActivity activity, SplitBackgroundListResponse.SplitBackgroudBean b) {
        activity.startBodyEdit(b);
    }

    public TextView titleView, descText, indexText, totalText;
    public CardViewPage viewPager;




    public int currentIndex = 0;
    public Handler handler;
    public Bitmap coverBitmap;

    /**
     * Replaced in initData by the "place" extra, which is null when the intent does not carry it.
     */
    public String place = "";

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:


                // Close button: reports the topic and closes the page.
                HashMap<String, String> empty = new HashMap<>();
                empty.put("pageType", pageType);
                empty.put("topic_id", topicId + "");
                StatUtil.onEvent(61017002, empty);

                finish();
                break;
            case R.id.layout_download:
                // Download button: does nothing until the current item and its background exist.
                SplitBackgroundListResponse.SplitBackgroudBean b = getBeanAt(currentIndex);
                if (b == null || b.background == null) {
                    break;
                }

                DataStatUtil.onDataFinderVideoMakeEvent("demo_use_click", videoMakeEvent);
                // Switches to the downloading layout at once, before the background task starts,
                // so the button cannot be seen in its old state.
                downloadLayout.setVisibility(View.GONE);
                downloadingLayout.setVisibility(View.VISIBLE);
                startDownload(b.background);

                reportUseEvent(b, "download");

                break;
            case R.id.layout_use:
                // Use button: checks the files on disk again because isLocal may be stale.
                b = getBeanAt(currentIndex);
                if (b == null || b.background == null) {
                    break;
                }

                if (b.background.checkAllFilesDownloaded()) {
                    requestStoragePermission(b);
                    reportUseEvent(b, "download_complete");
                } else {
                    // If any file is missing, the item is marked not local and downloaded again,
                    // with the same layout switch as the download button.
                    b.isLocal = false;
                    if (b.background != null) {
                        b.background.isLocal = false;
                    }
                    downloadLayout.setVisibility(View.GONE);
                    downloadingLayout.setVisibility(View.VISIBLE);
                    useLayout.setVisibility(View.GONE);
                    startDownload(b.background);
                    reportUseEvent(b, "download");
                }
                break;
        }
    }

    /**
     * One slot per page, padded with nulls in showSuccessView and shared with the pager adapter.
     */
    public List<CardView> cardViews = new ArrayList<CardView>();

    /**
     * Reports a click on the download or use button; requires b.video and b.background to be
     * non-null, and the callers check only background.
     */
    public final void reportUseEvent(SplitBackgroundListResponse.SplitBackgroudBean b, String status) {
        Map<String, String> stat = new HashMap<String, String>();
        stat.put("pageType", pageType);
        stat.put("topic_id", "" + b.topic_id);
        stat.put("status", status);
        stat.put("video_id", "" + b.video.id);
        stat.put("background_id", "" + b.background.template_id);
        StatUtil.onEvent(61017004, stat);
    }
    /**
     * Recomputes isLocal for each item from the files on disk: true only when a background exists
     * and all its files are downloaded. Null items are skipped.
     */
    public final void markLocalBeans(List<SplitBackgroundListResponse.SplitBackgroudBean> backgroundList) {
        for (SplitBackgroundListResponse.SplitBackgroudBean b : backgroundList) {
            if (b != null) {
                if (b.background != null && b.background.checkAllFilesDownloaded()) {
                    b.isLocal = true;
                } else {
                    b.isLocal = false;
                }
            }
        }
    }
    /**
     * A null background is ignored; the thread pool is created lazily and each call submits a
     * separate task to it.
     */
    public final void startDownload(SplitBodyBackgroundBean bb) {

        if (bb == null) return;
        if (executorService == null) {
            executorService = Executors.newCachedThreadPool();
        }
        executorService.execute(() -> SplitTemplateActivity.this.downloadBackground(bb));

    }

    /**
     * Page type value sent with every analytics event from this page.
     */
    public String pageType = "split";
    /**
     * Finds the item whose background code equals the download key, or returns null if none does.
     * Items without a background are skipped.
     */
    public final SplitBackgroundListResponse.SplitBackgroudBean findBeanByCode(String code) {
        for (SplitBackgroundListResponse.SplitBackgroudBean b : backgroundList) {
            if (b != null && b.background != null && b.background.code.equals(code)) {
                return b;
            }
        }
        return null;
    }


    /**
     * Analytics bean shared by the exposure, click and download events and read by startBodyEdit.
     */
    public final VideoMakeEventBean videoMakeEvent = new VideoMakeEventBean();
    /**
     * Chooses one of three button layouts: progress above 0 shows downloading; progress 0 with
     * local files shows use; progress 0 without them shows download. For example, an item at
     * progress 40 shows downloading even if isLocal is true.
     */
    public final void updateLayout(SplitBackgroundListResponse.SplitBackgroudBean b) {
        if (b.downloadProgress == 0) {
            if (b.isLocal) {
                //准备资源
                getDownloadLayout(this).setVisibility(View.GONE);
                getDownloadingLayout(this).setVisibility(View.GONE);
                getUseLayout(this).setVisibility(View.VISIBLE);
            } else {
                //检查资源
                getDownloadLayout(this).setVisibility(View.VISIBLE);
                getDownloadingLayout(this).setVisibility(View.GONE);
                getUseLayout(this).setVisibility(View.GONE);
            }
        } else {
            //下载资源
            getDownloadLayout(this).setVisibility(View.GONE);
            getDownloadingLayout(this).setVisibility(View.VISIBLE);
            getUseLayout(this).setVisibility(View.GONE);
        }
    }


    /**
     * Requests storage access and opens the editor only when it is granted; if denied, the dialog
     * appears only when the read permission for this SDK level (READ_MEDIA_IMAGES from API 33,
     * READ_EXTERNAL_STORAGE below) is among the denied ones.
     */
    public final void requestStoragePermission(SplitBackgroundListResponse.SplitBackgroudBean b) {
        List<PermissionBean> permissionList = new ArrayList<>();
        permissionList.add(new PermissionBean("STORAGE", this.mActivity.getString(R.string.request_permission_storage_reason), this.mActivity.getString(R.string.request_permission_storage_tip)));
        PermissionHelper.Companion.request(this.mActivity, permissionList, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(@NonNull List<String> permissions) {
                startBodyEditFrom(SplitTemplateActivity.this, b);
            }
            @Override
            public void onDenied(@NonNull List<String> deniedPermissions, @NonNull List<String> permanentlyDeniedPermissions) {
                String permissionKey = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
                if (deniedPermissions.contains(permissionKey)) {
                    DialogUtils.showMessageDialog(getBaseActivity(SplitTemplateActivity.this), "\u8bf7\u5728\u8bbe\u7f6e\u4e2d\u5f00\u542f\u5b58\u50a8\u6743\u9650");
                }
            }
        });
    }

    /**
     * Closes this page when a PreTemplateCloseEvent is dispatched; registration happens in
     * onCreate and ends in onDestroy.
     */
    @EventHandler
    public void getCloseEvent(PreTemplateCloseEvent event) {
        finish();
    }

    /**
     * The handler must be built before it is given to the presenter, or the presenter would hold
     * null and download messages would have no receiver.
     */
    public final void initData() {
        LandingAlbumActivity.isLandingAlbumShowing = false;
        createDownloadHandler();

        downloadPresenter = new DownloadPresenter();
        downloadPresenter.handler = handler;

        // Used by onKeyDown to change the music stream volume.
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        Intent intent = getIntent();
        if (intent != null) {
            // Missing int extras default to 0; these values are the arguments of loadTemplateList.
            topicId = intent.getIntExtra("topic_id", 0);
            extraId = intent.getIntExtra("id", 0);
            templateId = intent.getIntExtra("template_id", 0);
            place = intent.getStringExtra("place");
        }
    }
    /**
     * Binds every view that later code reads, so it must run before showSuccessView or any
     * download message.
     */
    public final void initView() {

        coverImage = findViewById(R.id.iv_bg);

        ImageView backIcon = findViewById(2131364374);
        backIcon.setImageResource(R.drawable.main_product_back);

        titleView = findViewById(R.id.tv_title);
        descText = findViewById(R.id.tv_comment);
        indexText = findViewById(R.id.tv_index);
        totalText = findViewById(R.id.tv_total);
        viewPager = findViewById(R.id.vp_split_background);
        LogUtil.debug("SplitTemplateActivity", "initView, viewPager.width = " + viewPager.getWidth());

        downloadLayout = findViewById(R.id.layout_download);
        downloadLayout.setOnClickListener(this);
        useLayout = findViewById(R.id.layout_use);
        useLayout.setOnClickListener(this);
        downloadingLayout = findViewById(R.id.layout_downloading);
        progressTextView = findViewById(R.id.tv_dowbloading_progress);


        downloadProgressBar = findViewById(R.id.download_progress);
        hintText = findViewById(R.id.tv_bar_title_hand);
        hintText.setVisibility(View.GONE);

        closeIcon = findViewById(R.id.iv_close);
        closeIcon.setVisibility(View.VISIBLE);
        closeIcon.setOnClickListener(this);

        // Decodes and blurs the background bitmap off the main thread.
        new Thread(() -> loadCoverBitmap()).start();
    }
    private void showCoverImage() {

        coverImage.setImageBitmap(coverBitmap);
    }
    /**
     * The decode and the blur (radius 80) run on the worker thread, and the result is posted to
     * the UI handler because views may only be changed on the main thread.
     */
    private void loadCoverBitmap() {

        coverBitmap = StackBlurUtils.stackBlur(BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.scr_bg), 80, false);

        MyApplication.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                showCoverImage();
            }
        });
    }


    /**
     * Order matters: initData must set the intent ids before loadTemplateList reads them, and
     * initView must bind views before the list result arrives.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_split_template);

        setupStatusBar();
        // Clears the shared media cache before this page starts.
        MediaSingleInstance.INSTANCE.clearCache();
        initView();
        initData();

        loadTemplateList(topicId, extraId, templateId);
        EventDispatcher.getDefault().register(this);
    }

    /**
     * Fetches the background list on the io scheduler and handles it on the main thread; the
     * subscription ends at ON_DESTROY, so no result reaches a destroyed page. onNext goes to
     * showSuccessView and onError to showErrorView.
     */
    public final void loadTemplateList(int topicId, int id, int templateId) {
        ApiClient.getInstance().getOrCreateApiService().getSplitBackgroundList(topicId, id, templateId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(LifecycleBinder.bindUntilEvent(this, Lifecycle.Event.ON_DESTROY))
                .subscribe(new Observer<BaseResponse<SplitBackgroundListResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stores the disposable through the base class's addSubscribe.
                        addSubscribe(d);
                    }

                    @Override
                    public void onNext(BaseResponse<SplitBackgroundListResponse> response) {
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

    /**
     * Returns null when the list has not loaded or the index is not below its size, so click
     * handlers can bail out early.
     */
    public final SplitBackgroundListResponse.SplitBackgroudBean getBeanAt(int index) {
        if (backgroundList != null && index < backgroundList.size()) {
            return backgroundList.get(index);
        }
        return null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses and resumes the adapter's playback with the page; before the list loads there is
        // no adapter.
        if (pagerAdapter != null) {
            pagerAdapter.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pagerAdapter != null) {
            pagerAdapter.resume();
        }
    }

    @Override
    public void onDestroy() {
        // Stops receiving close events before the base class tears the page down.
        EventDispatcher.getDefault().unregister(this);
        super.onDestroy();
    }

    // 音量键调节音量，并取消整个页面视频的静音
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before the list loads the volume keys get the default handling.
        if (backgroundList == null) {
            return super.onKeyDown(keyCode, event);
        }

        // Both volume keys change the music stream and return true, so the system does not also
        // handle them; item 0's mute flag decides whether the page is still muted.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                //调高声音
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_SHOW_UI);
                //返回true,系统就不会去处理音量事件
                if (backgroundList.get(0).video.mute == 1) {
                    // The current page's icon and label are switched to unmuted, provided both
                    // lists hold that index.
                    if (currentIndex >= 0 && currentIndex < pagerAdapter.muteIcons.size()) {
                        if (currentIndex < pagerAdapter.muteLabels.size()) {
                            pagerAdapter.updateMuteState(0, pagerAdapter.muteIcons.get(currentIndex), pagerAdapter.muteLabels.get(currentIndex));
                        }
                    }
                    // Clears the mute flag on every item, so the check above is false on later
                    // presses and pages selected afterwards show as unmuted.
                    for (int i = 0; i < backgroundList.size(); i++) {
                        backgroundList.get(i).video.mute = 0;
                    }
                }

                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                //降低声音
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_SHOW_UI);
                //返回true,系统就不会去处理音量事件
                if (backgroundList.get(0).video.mute == 1) {
                    if (currentIndex >= 0 && currentIndex < pagerAdapter.muteIcons.size()) {
                        if (currentIndex < pagerAdapter.muteLabels.size()) {
                            pagerAdapter.updateMuteState(0, pagerAdapter.muteIcons.get(currentIndex), pagerAdapter.muteLabels.get(currentIndex));
                        }
                    }
                    // Same unmute step as volume up, so either key ends the page-wide mute.
                    for (int i = 0; i < backgroundList.size(); i++) {
                        backgroundList.get(i).video.mute = 0;
                    }
                }
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }


}
