/*
 * Hosts a three-tab media picker (all, photos, videos) for the split-body flow and turns the first
 * chosen item into either a subject sent for matting or a new background. showActivity packs a
 * PhotoSelectParams into intent extras; onCreate gates initPage behind a policy dialog on one
 * channel, and initPage reads the extras back, picks a shared SplitBodyMediaSelectManager instance
 * by openType, loads the album list off the main thread and builds the fragments. onNextClick
 * converts the selection to JPEG, calls ShortFilmJSONManager.ensureDefaultExist, then either
 * uploads on a worker thread that polls the matting task through its own Looper, or opens a crop
 * page whose result updates the background on SplitBodySingleManager. Guide overlay geometry is
 * shared through static fields that fragments fill via setGuideParameter.
 */
package cn.galvivo.modules.split_body.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import analytics2.StatUtil;

import callback.ProcessCallback;

import cn.galvivo.application.BaseFullScreenPermissionActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.UploadFile;
import cn.galvivo.bean.VideoMakeEventBean;
import cn.galvivo.bean.eventbus.NewPhotoAndVideoSelectHideGuideEvent;
import cn.galvivo.bean.eventbus.SelectPhotoAndVideoEvent;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.album_new.model.bean.SplitBodyMainEditBuilder;
import cn.galvivo.modules.album_new.presenter.AlbumMediaLoader;
import cn.galvivo.modules.album_new.presenter.DownloadPresenter;
import cn.galvivo.modules.short_film.bean.cloud.CloudRect;
import cn.galvivo.modules.short_film.event.FinishActivityEvent;
import cn.galvivo.modules.short_film.manager.ShortFilmJSONManager;
import cn.galvivo.modules.split_body.bean.SplitBodyUploadImgResponse;
import cn.galvivo.modules.split_body.bean.UploadImageBean;
import cn.galvivo.modules.split_body.event.SplitBodyStickerChangeBGEvent;
import cn.galvivo.modules.split_body.fragment.NewPhotoAndVideoSelectFragment3;
import cn.galvivo.modules.split_body.manager.SplitBodyMediaSelectManager;
import cn.galvivo.modules.split_body.manager.SplitBodySingleManager;
import cn.galvivo.upload.CloudAdapter;
import cn.galvivo.renderer.Renderer;
import cn.galvivo.ui.adapter.CommonFragmentPagerAdapter;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.ui.view.v4.V4TopPagerView;
import cn.galvivo.util.AppInfoUtil;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.HashUtil;
import cn.galvivo.util.ImageUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MediaThumbUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.PolicyDialogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.FileUtils;

import cn.galvivo.R;
import com.opensource.svgaplayer.SVGAImageView;

import topic.TopicPlaceManager;
import app.config2.TemplatePreview;

import app.splitbody2.SplitBodyUploadView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.media3.PhotoUtil;

import org.greenrobot.eventbus.ThreadMode;

import app.richtext.RichTextHelper;

import splitbody.SplitBodyUploadPresenter;

import app.stat.DataStatUtil;

import app.splitbody.CropVideoUtil;
import app.splitbody.SplitBodyConstUtil;
import app.splitbody.SplitBodyUploadUtil;

public class NewPhotoAndVideoSelectActivity3 extends BaseFullScreenPermissionActivity
        implements View.OnClickListener, NewPhotoAndVideoSelectFragment3.PageCallback, TemplatePreview.DoSameCallback {
    /**
     * Values of openType: 1 sends the picked media to upload and matting, 2 uses it as the new
     * background; initPage, onNextClick and onMessageEvent branch on them.
     */
    public static final int TYPE_UPLOAD_MAIN = 1;
    public static final int TYPE_SELECT_BG = 2;
    /**
     * Media type keys compared against MediaInfo.type and handed to each fragment;
     * setGuideParameter maps them to guideDrawables slots 0, 1 and 2.
     */
    public static final String TYPE_PHOTO = "type_photo";
    public static final String TYPE_VIDEO = "type_video";
    public static final String TYPE_ALL = "type_all";
    /**
     * Only assigned when the shared manager has no cached album list and no bucket was given.
     */
    public AlbumMediaLoader mediaPresenter ;
    /**
     * One dialog field is shared by the album loading and the upload flow; showProgressDialog
     * replaces it with a new instance each time.
     */
    public CustomProgressDialog progressDialog;
    /**
     * Cleared by handleBack so the directory page is reopened at most once per instance.
     */
    public boolean needOpenDirectory;
    public int maxCount;
    public int openType; // type 1:用这些数据切抠（主体合并完成） 2:用这些数据设置背景
    public String place;
    public String copyVideoId;
    public String templateName;
    public String templateId;
    public int topicId; // 主题 ID
    public int templateVip; // 模板信息
    public String authorId;
    public String demoId;
    public String feedDemoId;
    public String themeDemoId;
    public String classifyName;
    public String themeName;
    public boolean isMakeAs = false;
    /**
     * One of two shared manager instances, chosen in initPage by openType, holding the album list,
     * the current selection and maxCount across screens.
     */
    public SplitBodyMediaSelectManager mediaSelectManager;
    public ViewPager viewPager;
    public TextView titleView;
    public RelativeLayout guideLayout;
    public SVGAImageView guideAnimation;
    /**
     * Guards showGuide against stacking a second overlay; hideGuide resets it.
     */
    public boolean guideShowing;
    /**
     * Only built for copy flows; while it has not finished, onNextClick returns without doing
     * anything.
     */
    public TemplatePreview bgTemplateLoader;
    /**
     * Created anew on the upload worker thread for each upload; its Handler polls are tied to that
     * thread's Looper.
     */
    public SplitBodyUploadPresenter checkStatePresenter;
    /**
     * Screen rectangle of the highlighted cell, written by fragments through setGuideParameter and
     * read by showGuide; being static, these values outlive any one activity instance and
     * guideReady stays true once set.
     */
    public static int guideX;
    public static int guideY;
    public static int guideWidth;
    public static int guideHeight;
    public static boolean guideReady;
    /**
     * One highlight drawable per tab, indexed by the ViewPager's current item in showGuide.
     */
    public static final Drawable[] guideDrawables = new Drawable[3];

    /**
     * Set to true once the album list is known to be present, either right away or from the loader
     * thread after getMediaList returns.
     */
    public boolean loadFinish;
    /**
     * Written by the upload callback's onResult and copied into the matting request after
     * uploadToCloud returns.
     */
    public String storage;

    /**
     * Each field of params goes into an extra under the key that readIntentExtras or initPage
     * reads back; "source" is read only by reportSourceEvent.
     */
    public static void showActivity(Context context, PhotoSelectParams params) {
        Intent intent = new Intent(context, NewPhotoAndVideoSelectActivity3.class);
        intent.putExtra("bucket", params.getBucket());
        intent.putExtra("topic_id", params.getTopicId());
        intent.putExtra("template_id", params.getTemplateId());
        intent.putExtra("template_name", params.getTemplateName());
        intent.putExtra("max_count", params.getMaxCount());
        intent.putExtra("need_open_directory", params.isNeedOpenDirectory());
        intent.putExtra("open_type", params.getOpenType());
        intent.putExtra("place", params.getPlace());
        intent.putExtra("source", params.getSource());
        intent.putExtra("copy_video_id", params.getCopyVideoId());
        intent.putExtra("author_id", params.getAuthorId());
        intent.putExtra("demo_id", params.getDemoId());
        intent.putExtra("feed_demo_id", params.getFeedDemoId());
        intent.putExtra("template_vip", params.getTemplateVip());
        intent.putExtra("theme_demo_id", params.getThemeDemoId());
        intent.putExtra("classify_name", params.getClassifyName());
        intent.putExtra("theme_name", params.getThemeName());
        intent.putExtra("is_make_as",params.isMakeAs());
        // A non-Activity context has no task of its own to join, so NEW_TASK is needed to start
        // the page from it.
        if (context != null && !(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // 进入分视频流程判断，在进入该页面后通过 getOpenType 来获取类型(type 1:用这些数据切抠（主体合并完成） 2:用这些数据设置背景)
    }

    /**
     * Renderer.setup runs before the policy check, so it happens even when the user later rejects
     * the policy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Renderer.setup();

        // initPage runs at once when the policy was already agreed or the channel string lacks a
        // particular marker; otherwise the page stays empty until the dialog answers, where
        // rejecting shows a toast and finishes, and accepting runs the application's deferred init
        // and then initPage.
        if (MyPreference.INSTANCE.isAgreePolicy()||!AppInfoUtil.getChannel().contains("xiaomi")){
            initPage();
        }else {
            PolicyDialogUtil dialog = new PolicyDialogUtil(new PolicyDialogUtil.PolicyDialogListener() {
                @Override
                public void onRejected() {
                    ToastUtils2.showShortToast(activity.getString(R.string.policy_reject_toast_text));
                    finish();
                }

                @Override
                public void onAccepted() {
                    MyApplication.sInstance.initAfterAgreePolicy();
                    initPage();
                }
            });
            dialog.show(this);
        }


    }

    /**
     * Maps the source extra to "2" when it equals 2, which is also the default when the extra is
     * missing, and to "1" for any other value; for example a source of 0 reports "1".
     */
    public final void reportSourceEvent(){
        int source = getIntent().getIntExtra("source", 2);
        Map<String, String> map = new HashMap<>();
        map.put("source", source == 2 ? "2" : "1");
        StatUtil.onEvent(62008010, map);
    }

    /**
     * Called once, either from onCreate or after the policy dialog is accepted; it reads extras,
     * builds the UI, registers with EventBus and finally tries the automatic guide.
     */
    public final void initPage() {
        reportSourceEvent();
        needOpenDirectory = getIntent().getBooleanExtra("need_open_directory", false);
        maxCount = getIntent().getIntExtra("max_count", 1);
        openType = getIntent().getIntExtra("open_type", 1);

        // openType 1 uses INSTANCE and every other value, including 2, uses BACKGROUND, so the
        // subject and background flows keep separate selections.
        mediaSelectManager = openType == 1?SplitBodyMediaSelectManager.INSTANCE:SplitBodyMediaSelectManager.BACKGROUND;

        setContentView(R.layout.activity_new_photo_and_video_select3);
        findViewById(R.id.iv_left).setOnClickListener(this);
        Button mBtNext = (Button) findViewById(R.id.select_bt_next);
        mBtNext.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.album_name);
        V4TopPagerView pagerView = (V4TopPagerView) findViewById(R.id.layout_top);
        pagerView.setNormalColor(getResources().getColor(R.color.color_ffc1c5d2));
        pagerView.setLineHeight(AppUtil.dp2px(3.0f));
        final List<String> titleList = new ArrayList<>();
        titleList.add("全部");
        titleList.add("照片");
        titleList.add("视频");
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        List<Fragment> fragmentList = new ArrayList<>();
        // A null or empty bucket means the whole album; a non-empty bucket skips the loading below
        // and is passed to each fragment to filter by.
        String bucket = getIntent().getStringExtra("bucket");


        // The album list is cached on the shared manager, so it is loaded only on the first visit
        // without a bucket; later visits find it non-empty and set loadFinish directly.
        if (ValidationUtils.isStringEmpty(bucket)) {
            if (ValidationUtils.isCollectionEmpty(mediaSelectManager.mediaListByDateDesc)) {
                progressDialog = AppUtil.getProgressDialog(this, MyApplication.getToString(R.string.loading));
                AppUtil.safeShow(progressDialog);
                mediaPresenter = AlbumMediaLoader.getInstance();
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // getMediaList runs on this plain thread; only the dialog dismissal is
                        // posted back to the UI handler.
                        mediaSelectManager.mediaListByDateDesc = mediaPresenter.getMediaList();
                        loadFinish = true;
                        MyApplication.getUiHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                AppUtil.safeDismiss(progressDialog);
                            }
                        });
                    }
                });
                thread.start();
            }else{
                loadFinish = true;
            }
        }else{
            loadFinish = true;
        }

        // Must run before the TemplatePreview check below, because it fills copyVideoId, place and
        // isMakeAs.
        readIntentExtras();

        // The template preview is built only when a copy video id is present and the place is
        // "make_same_feed" or the make-as flag is set; its getDoSameSuccess callback later
        // overwrites authorId, templateId and templateVip.
        if (ValidationUtils.isStringNotEmpty(copyVideoId) && (TextUtils.equals(place, "make_same_feed") || isMakeAs)){
            bgTemplateLoader = new TemplatePreview(this, copyVideoId);
            bgTemplateLoader.place = getIntent().getStringExtra("place");
            bgTemplateLoader.setCallback(this);
        }

        // Fragment order must match titleList ("全部", "照片", "视频") and the guideDrawables indices 0,
        // 1 and 2, because showGuide picks the drawable by current page index.
        NewPhotoAndVideoSelectFragment3 allFragment = NewPhotoAndVideoSelectFragment3.newInstance(TYPE_ALL, bucket , openType);
        NewPhotoAndVideoSelectFragment3 photoFragment = NewPhotoAndVideoSelectFragment3.newInstance(TYPE_PHOTO, bucket, openType);
        NewPhotoAndVideoSelectFragment3 videoFragment = NewPhotoAndVideoSelectFragment3.newInstance(TYPE_VIDEO, bucket , openType);
        allFragment.setListener(this);
        photoFragment.setListener(this);
        videoFragment.setListener(this);
        fragmentList.add(allFragment);
        fragmentList.add(photoFragment);
        fragmentList.add(videoFragment);
        CommonFragmentPagerAdapter adapter = new CommonFragmentPagerAdapter(getSupportFragmentManager() ,
                fragmentList);
        // Keeps all three pages alive, so switching tabs does not recreate fragments and lose
        // their selection state.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
        pagerView.refreshTabs();
        pagerView.setViewPager(viewPager);
        pagerView.setTopPagerListener(new V4TopPagerView.TopPagerListener<String>() {
            @Override
            public String getTitle(String s) {
                return s;
            }
        });
        pagerView.setObjectList(titleList);
        // Pushed to the shared manager so the fragments can cap the selection; the default from
        // the extra is 1.
        mediaSelectManager.maxCount = maxCount;
        // Registered here rather than in onCreate, so events only arrive once the page is built;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);

        // Automatic call: it returns at once if the guide was ever shown before, as recorded in
        // MyPreference.
        showGuide(false);
    }

    /**
     * Besides filling the fields, it writes templateId to SplitBodySingleManager and the topic id
     * and place to TopicPlaceManager; the topic id is stored as a string, so a missing extra gives
     * "0".
     */
    public final void readIntentExtras() {
        templateId = getIntent().getStringExtra("template_id");
        templateName = getIntent().getStringExtra("template_name");
        topicId = getIntent().getIntExtra("topic_id", 0);
        SplitBodySingleManager.INS.mTemplateId = templateId;
        copyVideoId = getIntent().getStringExtra("copy_video_id");
        authorId = getIntent().getStringExtra("author_id");
        demoId = getIntent().getStringExtra("demo_id");
        feedDemoId = getIntent().getStringExtra("feed_demo_id");
        templateVip = getIntent().getIntExtra("template_vip" , 0);
        themeDemoId = getIntent().getStringExtra("theme_demo_id");
        classifyName = getIntent().getStringExtra("classify_name");
        themeName = getIntent().getStringExtra("theme_name");
        isMakeAs = getIntent().getBooleanExtra("is_make_as", false);
        place = getIntent().getStringExtra("place");
        TopicPlaceManager.INSTANCE.setTopicId(topicId + "");
        TopicPlaceManager.INSTANCE.setPlace(place);
    }

    /**
     * True only while a loader exists and is not yet ready; without a loader it is always false,
     * so onNextClick never waits.
     */
    public boolean bgTemplateDownloading() {
        return bgTemplateLoader != null && !bgTemplateLoader.isReadyToApply();
    }

    /**
     * Fragment callback for tapping an item's flag; it takes the same path as the next button but
     * without the statistics event.
     */
    @Override
    public void clickImgFlag(View view) {
        onNextClick(view);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Routed through handleBack so the system back key and the toolbar back icon both reopen the
     * directory page when needed.
     */
    @Override
    public void onBackPressed() {
        handleBack();
    }

    public int getOpenType() {
        return openType;
    }

    /**
     * Request code 100 with non-null data is handled as the result of the background crop page
     * opened in onNextClick.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && data != null) {
            // TYPE_SELECT_BG 选择背景
            CloudRect bgRect = (CloudRect) data.getSerializableExtra("select_bg_rect");
            MediaInfo mediaInfo = SplitBodySingleManager.INS.mBGMediaInfo;
            LogUtil.debug("NewPhotoAndVideoSelect3", "onActivityResult  PhotoDetailWithPickBoxActivity, mediaInfo = " + mediaInfo);
            // The rect is applied only with a non-negative origin and positive size; for example
            // x=0, y=10, w=300, h=400 is applied, while w=0 keeps the media's previous rect.
            if (bgRect != null &&
                    bgRect.x >= 0 && bgRect.y >= 0 && bgRect.w > 0 && bgRect.h > 0) {
                mediaInfo.rect = bgRect;
            }
            // The change event is posted and the page finishes whether or not a rect was applied.
            EventBus.getDefault().post(new SplitBodyStickerChangeBGEvent());
            finish();
        }
    }


    /**
     * The next button first logs a statistics event and a video-make event with video type
     * "matting" carrying all template fields, then runs onNextClick.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.select_bt_next:
                StatUtil.onEvent(53904002);
                VideoMakeEventBean bean = new VideoMakeEventBean();
                bean.setPlace(place);
                bean.setTopic_id(String.valueOf(topicId));
                bean.setTemplate_id(templateId);
                bean.setTemplate_name(templateName);
                bean.setVideo_type("matting");
                bean.setDemo_video_id(copyVideoId);
                bean.setAuthor_id(authorId);
                bean.setDemo_id(demoId);
                bean.setFeed_demo_id(feedDemoId);
                bean.setTemplate_vip(templateVip);
                bean.setTheme_demo_id(themeDemoId);
                bean.setClassify_name(classifyName);
                bean.setTheme_name(themeName);
                DataStatUtil.onDataFinderVideoMakeEvent("photo_chose_next_click", bean);
                onNextClick(v);
                break;
            case R.id.iv_left:
                handleBack();
                break;
        }
    }

    /**
     * When opened from the directory flow, back reopens the directory page once before this page
     * finishes.
     */
    public final void handleBack(){
        StatUtil.onEvent(20900);
        if (needOpenDirectory) {
            needOpenDirectory = false;
            DirectoryOfVideoAndPhotoActivity3.showActivity(NewPhotoAndVideoSelectActivity3.this, false,openType, place);
        }
        finish();
    }

    /**
     * Runs on a worker thread started by onNextClick and blocks in Looper.loop until the matting
     * task succeeds or fails; only the first selected item is used.
     */
    public final void dealAndUploadSelectMediaThumb(){
        LogUtil.debug("SplitBodyVideoCloudCreateManager","dealAndUploadSelectMediaThumb");
        MyApplication.getUiHandler().post(() -> showProgressDialog());
        MediaInfo data = mediaSelectManager.selectMediaList.get(0);
        UploadFile uploadFile = null;
        // A video uploads a saved clip frame, a photo uploads its thumbnail temp path; any other
        // type leaves uploadFile null and ends in the toast at the bottom.
        if (data.type.equals(TYPE_VIDEO)){
            LogUtil.debug("SplitBodyVideoCloudCreateManager","11111111");
            uploadFile = SplitBodyUploadUtil.createUploadFileWithSuffix(CropVideoUtil.saveClipFrame(data));
        }else if (data.type.equals(TYPE_PHOTO)) {
            prepareImageTempPath(data);
            uploadFile = SplitBodyUploadUtil.buildMediaUploadFile(data);
        }
        // Only photos can have their size read here through loadImageSize, so a video with zero
        // size keeps zero before chooseOrientation.
        if (data.width == 0 || data.height == 0) {
            loadImageSize(data);
        }
        //上传媒体到云端;

        SplitBodySingleManager INS = SplitBodySingleManager.INS;
        INS.mBodyMediaInfo = mediaSelectManager.selectMediaList.get(0);
        // The screen orientation is chosen from the current background template and the media size
        // and stored on the shared singleton.
        INS.mScreenSize = SplitBodyConstUtil.chooseOrientation(INS.mBGTemplate, data.width, data.height);

        if (uploadFile != null) {
            List<UploadFile> uploadFiles = new LinkedList<UploadFile>();
            uploadFiles.add(uploadFile);
            // uploadToCloud returns its result as a boolean on this thread; the callback only
            // records the storage value, and the other hooks are left empty.
            boolean uploadSuccess = SplitBodyUploadUtil.uploadToCloud(uploadFiles,"matting", new CloudAdapter.UploadCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResult(boolean isMediaUpload, UploadFile uploadFile) {
                    storage = uploadFile.storage;
                }

                @Override
                public void onFail(String msg) {

                }

                @Override
                public void onProgress(int progress) {

                }
            });
            // On failure the toast is shown from this worker thread and only the dialog dismissal
            // is posted to the UI handler.
            if(!uploadSuccess){
                ToastUtils2.showShortToast("上传失败，请检查网络，并重试");
                MyApplication.getUiHandler().post(() -> dismissUploadFailDialog());
                return;
            }else{
                // The same UploadFile object that went into the list supplies path and md5 as they
                // stand after the upload, used as photo_path and photo_etag.
                UploadFile uploadedFile = uploadFiles.get(0);
                UploadImageBean uploadImageBean = new UploadImageBean();
                uploadImageBean.photo_path = uploadedFile.path;
                uploadImageBean.photo_etag = uploadedFile.md5;
                uploadImageBean.type = TYPE_VIDEO.equals(INS.mBodyMediaInfo.type) ? "video" : "photo";
                uploadImageBean.template_id = INS.mTemplateId;
                uploadImageBean.storage = storage;
                LogUtil.debug("NewPhotoAndVideoSelect3", "photo_path = " + uploadImageBean.photo_path);
                LogUtil.debug("NewPhotoAndVideoSelect3", "photo_etag = " + uploadImageBean.photo_etag);

                // 在当前工作线程上建立消息循环，用于轮询抠像任务状态
                Looper.prepare();
                Looper looper = Looper.myLooper();

                // Each message carries the status string from checkState; handling it issues
                // another checkUploadState request and tracks its subscription.
                Handler checkHandler = new Handler(looper) {
                    @Override
                    public void handleMessage(Message msg) {
                        LogUtil.debug("NewPhotoAndVideoSelect3", "in real checkState");
                        addSubscribe(checkStatePresenter.checkUploadState((String) msg.obj));
                    }
                };

                // checkState schedules the next poll 1000 ms later, while showUploadResult and
                // showErrorView drop pending polls and quit the Looper, which ends Looper.loop
                // below and lets the thread finish.
                checkStatePresenter = new SplitBodyUploadPresenter(new SplitBodyUploadView() {
                    @Override
                    public void showUploadFailure(String reason) {
                        showErrorView(reason);
                    }

                    @Override
                    public void showLoadingView() {

                    }

                    @Override
                    public void showUploadResult(SplitBodyUploadImgResponse response) {
                        LogUtil.debug("NewPhotoAndVideoSelect3", "showSuccessView response.photo_path = " + response.photo_path+", response.photo_url = "+response.photo_url+", app.config.AppConfig.externalDir = "+app.config.AppConfig.externalDir);
                        checkHandler.removeCallbacksAndMessages(null);
                        looper.quit();
                        // The result path from the response is appended to externalDir, so the
                        // containment check below rejects a path such as "../x" that resolves
                        // outside that directory.
                        File outFile = new File(app.config.AppConfig.externalDir + response.photo_path);
                        if (!isInsideDir(String.valueOf(app.config.AppConfig.externalDir), outFile)) {
                            MyApplication.getUiHandler().post(() -> dismissOnError());
                            ToastUtils2.showShortToast("获取抠像图片失败");
                            return;
                        }
                        // The parent directory and the file are created in turn; any failure shows
                        // a toast, dismisses the dialog and stops here.
                        boolean isMkdirSuccess = FileUtils.createOrExistsDir(outFile.getParent());
                        if (!isMkdirSuccess) {
                            ToastUtils2.showShortToast("创建目录失败");
                            MyApplication.getUiHandler().post(() -> dismissOnError());
                            return;
                        }
                        boolean isFileCreateSuccess = FileUtils.createOrExistsFile(outFile);
                        if (!isFileCreateSuccess) {
                            ToastUtils2.showShortToast("创建文件失败");
                            MyApplication.getUiHandler().post(() -> dismissOnError());
                            return;
                        }
                        // The file may have just been created empty, so the length check forces a
                        // download for it; an existing non-empty file whose md5 still matches is
                        // reused.
                        if (outFile.exists() && outFile.length() > 0 && !DownloadPresenter.isFileChanged(app.config.AppConfig.externalDir + response.photo_path, response.md5)) {
                            // 文件已经存在，且没有变化，不需要重新下载
                            int[] widthAndHeight = ImageUtil.INS.computePhotoWidthAndHeight(app.config.AppConfig.externalDir + response.photo_path);
                            // Width and height are stored on the shared singleton before
                            // startBodyEdit opens the edit page.
                            INS.mBodyPhotoWidth = widthAndHeight[0];
                            INS.mBodyPhotoHeight = widthAndHeight[1];
                            MyApplication.getUiHandler().post(() -> dismissOnSaved());
                            startBodyEdit(outFile.getAbsolutePath());
                        } else {
                            // 文件不存在或已变化，需要下载
                            if (DownloadPresenter.downloadFileRetry(response.photo_url, outFile, 1)) {
                                int[] widthAndHeight = ImageUtil.INS.computePhotoWidthAndHeight(app.config.AppConfig.externalDir + response.photo_path);
                                INS.mBodyPhotoWidth = widthAndHeight[0];
                                INS.mBodyPhotoHeight = widthAndHeight[1];
                                startBodyEdit(outFile.getAbsolutePath());
                            } else {
                                ToastUtils2.showShortToast("获取抠像图片失败");
                            }
                            // The dialog is dismissed after the download attempt whether it
                            // succeeded or not.
                            MyApplication.getUiHandler().post(() -> dismissOnFallback());
                        }
                    }

                    @Override
                    public void checkState(String message) {
                        LogUtil.debug("NewPhotoAndVideoSelect3", "checkState " + message);
                        // Polling interval: the next status check runs one second after each
                        // reported state.
                        checkHandler.sendMessageDelayed(checkHandler.obtainMessage(0,message),1000);
                    }

                    @Override
                    public void showErrorView(String errorMsg) {
                        LogUtil.debug("NewPhotoAndVideoSelect3", "showErrorView ");
                        MyApplication.getUiHandler().post(() -> dismissOnError());
                        if (TextUtils.isEmpty(errorMsg)) {
                            ToastUtils2.showShortToast("获取抠像图片失败");
                        } else {
                            ToastUtils2.showShortToast(errorMsg);
                        }
                        checkHandler.removeCallbacksAndMessages(null);
                        looper.quit();
                    }
                });
                LogUtil.debug("NewPhotoAndVideoSelect3", "splitBodyPhotoProcess start");
                // Starts the matting task; its subscription and every later poll's are kept
                // through addSubscribe.
                Disposable getSplitBodyImageTaskDisposable = checkStatePresenter.uploadImage(uploadImageBean);
                LogUtil.debug("NewPhotoAndVideoSelect3", "splitBodyPhotoProcess end");
                addSubscribe(getSplitBodyImageTaskDisposable);
                // Blocks this worker thread until one of the callbacks above calls looper.quit.
                Looper.loop();
            }
        } else {
            // Reached when the media type is neither photo nor video, or when the upload file
            // builder returns null.
            ToastUtils2.showShortToast("uploadFile = null");
            MyApplication.getUiHandler().post(() -> dismissProgressDialog());
        }
    }


    private void dismissOnError() {
        AppUtil.safeDismiss(progressDialog);
    }

    /**
     * Compares canonical paths with a trailing separator: with base "/data/ext" the prefix is
     * "/data/ext/", so "/data/ext/a/b.png" passes while "/data/extra/x" and "/data/ext" itself
     * fail; an IOException also yields false.
     */
    private static boolean isInsideDir(String baseDir, File file) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
    private void dismissOnSaved() {
        AppUtil.safeDismiss(progressDialog);
    }
    private void dismissOnFallback() {
        AppUtil.safeDismiss(progressDialog);
    }


    /**
     * Records the matted image path and its file hash on the shared singleton, then opens the main
     * edit page with the template and statistics fields, including any values overwritten by
     * getDoSameSuccess.
     */
    public final void startBodyEdit(String mBodyPhotoPath) {
        SplitBodySingleManager INS = SplitBodySingleManager.INS;
        INS.mBodyPhotoPath = mBodyPhotoPath;
        INS.mBodyPhotoEtag = HashUtil.fileHash(mBodyPhotoPath);
        SplitBodyMainEditActivity.showActivity(this,
                new SplitBodyMainEditBuilder()
                        .setPlace(place)
                        .setCopy_video_id(copyVideoId)
                        .setTemplate_id(templateId)
                        .setTemplate_name(templateName)
                        .setTopic_id(topicId)
                        .setAuthor_id(authorId)
                        .setDemo_id(demoId)
                        .setFeed_demo_id(feedDemoId)
                        .setTemplate_vip(templateVip)
                        .setTheme_demo_id(themeDemoId)
                        .setClassify_name(classifyName)
                        .setTheme_name(themeName));
    }

    /**
     * Order matters: the guide is hidden, the button is disabled briefly against repeated taps,
     * and nothing happens while a background template is still downloading.
     */
    public final void onNextClick(View view) {
        hideGuide();
        RichTextHelper.disableViewTemporarily(view);
        if (bgTemplateDownloading()) return;
        // Only the subject flow copies place and topic id from the extras onto the singleton; the
        // topic becomes a string such as "0" when missing.
        if (openType == TYPE_UPLOAD_MAIN) {
            SplitBodySingleManager.INS.mPlace = getIntent().getStringExtra("place");
            SplitBodySingleManager.INS.mTopicId = getIntent().getIntExtra("topic_id", 0) + "";
        }
        // 未选择，展示引导
        if (!ValidationUtils.isCollectionNotEmpty(mediaSelectManager.selectMediaList)) {
            EventBus.getDefault().post(new SelectPhotoAndVideoEvent("scrolltoTop"));
            showGuide(true);
            return;
        }

        // mediaSelectManager.selectMediaList 选中的 数据
        MediaThumbUtil.convertPhotosToJpeg(mediaSelectManager.selectMediaList, new ProcessCallback() {
            @Override
            public void onComplete() {
                ShortFilmJSONManager.INS.ensureDefaultExist(NewPhotoAndVideoSelectActivity3.this, new ShortFilmJSONManager.PrepareCallback() {
                    @Override
                    public void prepare() {
                        if (openType == TYPE_UPLOAD_MAIN) {
                            // The upload gets a new thread because dealAndUploadSelectMediaThumb
                            // does network work and then blocks in Looper.loop, which needs a
                            // thread without a Looper.
                            new Thread(this::runUpload).start();
                        } else if (openType == TYPE_SELECT_BG) {
                            SplitBodySingleManager INS = SplitBodySingleManager.INS;
                            // The first selected item becomes the background, and any previous
                            // background template is cleared when it is non-null.
                            INS.mBGMediaInfo = mediaSelectManager.selectMediaList.get(0);
                            if (INS.mBGMediaInfo != null) {
                                INS.mBGTemplate = null;
                            }
                            prepareImageTempPath(INS.mBGMediaInfo);
                            // Only photos open the crop page, using the temp thumbnail when
                            // present or else the original path; its orientation argument is 1
                            // when mScreenSize is 1 and 2 for any other value.
                            if (INS.mBGMediaInfo != null && INS.mBGMediaInfo.type.equals(TYPE_PHOTO)) {
                                LogUtil.debug("NewPhotoAndVideoSelect3", "，"
                                        + " mBGMediaInfo = " + INS.mBGMediaInfo
                                        + ", imagePath = " + INS.mBGMediaInfo.imagePath
                                        + ", imageTempPath = " + INS.mBGMediaInfo.imageTempPath);
                                String path = ValidationUtils.isStringNotEmpty(INS.mBGMediaInfo.imageTempPath) ?
                                        INS.mBGMediaInfo.imageTempPath :
                                        INS.mBGMediaInfo.imagePath;
                                PhotoDetailWithPickBoxActivity.showActivityResult(activity,
                                        path,  INS.mScreenSize != 1 ? 2 : 1, NewPhotoAndVideoSelectActivity3.class.getSimpleName());
                            }
                        }
                    }

                    // A named method is used because this::runUpload inside the callback refers to
                    // the callback, not the activity.
                    private void runUpload() {
                        dealAndUploadSelectMediaThumb();
                    }
                });
            }
        });

    }

    /**
     * Apart from when the page is already finishing, every FinishActivityEvent ends this page,
     * whatever its message or openType.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FinishActivityEvent event) {
        if (isFinishing()) {
            return;
        }
        if ("finish_new_photo_and_video".equals(event.getMsg()) && openType == TYPE_SELECT_BG) {
            finish();
        } else {
            finish();
        }
    }

    /**
     * hideGuide runs first so a running guide animation is stopped before the views go away.
     */
    @Override
    public void onDestroy() {
        hideGuide();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NewPhotoAndVideoSelectHideGuideEvent event) {
        hideGuide();
    }

    /**
     * Creates a new dialog each time and stores it in the shared field, so later dismiss helpers
     * act on the newest one; callers post it to the UI handler.
     */
    private void showProgressDialog() {
        progressDialog = AppUtil.getProgressDialog(this, MyApplication.getToString(R.string.loading));
        AppUtil.safeShow(progressDialog);
    }

    private void dismissProgressDialog() {
        AppUtil.safeDismiss(progressDialog);
    }

    private void dismissUploadFailDialog() {
        AppUtil.safeDismiss(progressDialog);
    }

    /**
     * Replaces the template fields from the preview result, mapping is_vip true to 1 and false to
     * 0; the new values feed the next click's statistics and startBodyEdit.
     */
    @Override
    public void getDoSameSuccess(int anchor_uid, String template_id, boolean is_vip) {
        authorId = String.valueOf(anchor_uid);
        templateId = template_id;
        templateVip = is_vip ? 1 : 0;
    }

    /**
     * Called by the fragments to change the title set in initPage.
     */
    @Override
    public void setPageTitle(int nameId) {
        titleView.setText(nameId);
    }

    /**
     * An unknown type logs an error but still updates the geometry and sets guideReady; the
     * geometry is shared by all tabs, so the last call wins.
     */
    public static void setGuideParameter(int x, int y, int width, int height, Drawable drawable, String type) {
        switch (type) {
            case TYPE_ALL:
                guideDrawables[0] = drawable;
                break;
            case TYPE_PHOTO:
                guideDrawables[1] = drawable;
                break;
            case TYPE_VIDEO:
                guideDrawables[2] = drawable;
                break;
            default:
                LogUtil.error("setGuideParameter", "Error Type :" + type);
                break;
        }
        guideX = x;
        guideY = y;
        guideWidth = width;
        guideHeight = height;
        guideReady = true;
    }

    public void showGuide(final boolean manual) {
        // The automatic guide appears only once per install, while a manual call always passes
        // this check.
        if (!manual && MyPreference.INSTANCE.getAttributeBoolean("hasShowedNewPhotoSelectGuide", false)) return;
        if (guideShowing) return;
        // Until a fragment has reported the highlight geometry, the call retries itself every 300
        // ms on the ViewPager.
        if (!guideReady) {
            // 引导的位置大小还没算出来
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showGuide(manual);
                }
            }, 300);
            return;
        }
        guideShowing = true;
        guideLayout = findViewById(R.id.guide_layout);
        guideLayout.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(guideWidth, guideHeight);
        ImageView highlightView = findViewById(R.id.highlight_view);
        highlightView.setLayoutParams(params);
        highlightView.setX(guideX);
        highlightView.setY(guideY);
        // The drawable follows the current tab index, so it matches the order in which the
        // fragments were added.
        highlightView.setImageDrawable(guideDrawables[viewPager.getCurrentItem()]);
        View maskView = findViewById(R.id.mask_view);
        maskView.setLayoutParams(params);
        maskView.setX(guideX);
        maskView.setY(guideY);

        guideLayout.requestLayout();
        highlightView.invalidate();
        maskView.invalidate();

        LinearLayout textView = findViewById(R.id.text_view);
        // Centers the hint on the cell with fixed offsets: for guideX 100 and guideWidth 200 the
        // text starts at 200 px minus 56 dp.
        textView.setX(guideX + guideWidth / 2 - AppUtil.dp2px(56.0f));
        textView.setY(guideY + guideHeight / 2 - AppUtil.dp2px(20.0f));

        guideAnimation = findViewById(R.id.animation_view);
        if (!guideAnimation.isAnimating()) guideAnimation.startAnimation();

        // The guide hides itself after 5000 ms even if the user does nothing.
        guideAnimation.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideGuide();
            }
        }, 5000);
        // Recorded after showing, so later automatic calls return early.
        MyPreference.INSTANCE.setAttributeBoolean("hasShowedNewPhotoSelectGuide", true);

    }

    /**
     * Only photos get a temp thumbnail, regenerated when the path is empty or its file is gone;
     * width not above height uses a 720 by 1280 box, so a 1080 by 1920 photo takes the first
     * branch and a 1920 by 1080 photo takes the second.
     */
    public final void prepareImageTempPath(MediaInfo mediaInfo) {
        if (mediaInfo != null && mediaInfo.type.equals(TYPE_PHOTO)) {
            if (ValidationUtils.isStringEmpty(mediaInfo.imageTempPath) || !new File(mediaInfo.imageTempPath).exists()) {
                if (mediaInfo.width <= mediaInfo.height)
                    mediaInfo.imageTempPath = PhotoUtil.getPhotoThumbPathWithOption(mediaInfo.imagePath, 720, 1280, 2);
                else
                    mediaInfo.imageTempPath = PhotoUtil.getPhotoThumbPathWithOption(mediaInfo.imagePath, 1280, 720, 2);
            }
        }
    }

    /**
     * The animation reference is cleared only when it was still running; the layout is hidden and
     * guideShowing reset so showGuide can run again.
     */
    public final void hideGuide() {
        if (guideAnimation != null) {
            if (guideAnimation.isAnimating()) {
                guideAnimation.stopAnimation(true);
                guideAnimation = null;
            }
        }
        if (guideLayout != null) {
            guideLayout.setVisibility(View.GONE);
        }
        guideShowing = false;
    }

    /**
     * 只解码图片边界，读取图片的宽高
     */
    public final void loadImageSize(MediaInfo data) {
        // Videos are left unchanged; a photo that cannot be decoded leaves -1 in both outWidth and
        // outHeight.
        if (data.type.equals(TYPE_PHOTO)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(data.imagePath, options);
            data.width = options.outWidth;
            data.height = options.outHeight;
        }
    }

    // 照片选择页需要
    public static class PhotoSelectParams {
        /**
         * These defaults are what showActivity sends unless a setter changes them: topic -1,
         * template id "-1", VIP -1, one item and open type 1; source defaults to 0, which
         * reportSourceEvent reports as "1".
         */
        public int topicId = -1; // 主题 ID
        public String bucket; // 文件夹筛选
        public String templateId = "-1";
        public String templateName = "";
        public int maxCount = 1;
        public boolean needOpenDirectory;
        public int openType = 1;
        public String place;
        public int source;
        public String copyVideoId;
        public String authorId;
        public String demoId;
        public String feedDemoId;
        public int templateVip = -1;
        public String themeDemoId;
        public String classifyName;
        public String themeName;
        public boolean isMakeAs = false;

        public PhotoSelectParams setNeedOpenDirectory(boolean needOpenDirectory) {
            this.needOpenDirectory = needOpenDirectory;
            return this;
        }

        public PhotoSelectParams setOpenType(int openType) {
            this.openType = openType;
            return this;
        }

        public PhotoSelectParams setPlace(String place) {
            this.place = place;
            return this;
        }

        public PhotoSelectParams setSource(int source) {
            this.source = source;
            return this;
        }

        public PhotoSelectParams setTemplateId(String templateId) {
            this.templateId = templateId;
            return this;
        }

        public PhotoSelectParams setTemplateName(String templateName) {
            this.templateName = templateName;
            return this;
        }

        public PhotoSelectParams setTemplateVip(int templateVip) {
            this.templateVip = templateVip;
            return this;
        }

        public PhotoSelectParams setThemeDemoId(String themeDemoId) {
            this.themeDemoId = themeDemoId;
            return this;
        }

        public PhotoSelectParams setThemeName(String themeName) {
            this.themeName = themeName;
            return this;
        }

        public PhotoSelectParams setTopicId(int topicId) {
            this.topicId = topicId;
            return this;
        }

        public String getAuthorId() {
            return authorId;
        }

        public String getBucket() {
            return bucket;
        }

        public String getClassifyName() {
            return classifyName;
        }

        public String getCopyVideoId() {
            return copyVideoId;
        }

        public String getDemoId() {
            return demoId;
        }

        public String getFeedDemoId() {
            return feedDemoId;
        }

        public boolean isMakeAs() {
            return isMakeAs;
        }

        public int getMaxCount() {
            return maxCount;
        }

        public boolean isNeedOpenDirectory() {
            return needOpenDirectory;
        }

        public int getOpenType() {
            return openType;
        }

        public String getPlace() {
            return place;
        }

        public int getSource() {
            return source;
        }

        public String getTemplateId() {
            return templateId;
        }

        public String getTemplateName() {
            return templateName;
        }

        public int getTemplateVip() {
            return templateVip;
        }

        public String getThemeDemoId() {
            return themeDemoId;
        }

        public String getThemeName() {
            return themeName;
        }

        public int getTopicId() {
            return topicId;
        }

        public PhotoSelectParams setAuthorId(String authorId) {
            this.authorId = authorId;
            return this;
        }

        public PhotoSelectParams setBucket(String bucket) {
            this.bucket = bucket;
            return this;
        }

        public PhotoSelectParams setClassifyName(String classifyName) {
            this.classifyName = classifyName;
            return this;
        }

        public PhotoSelectParams setCopyVideoId(String copyVideoId) {
            this.copyVideoId = copyVideoId;
            return this;
        }

        public PhotoSelectParams setDemoId(String demoId) {
            this.demoId = demoId;
            return this;
        }

        public PhotoSelectParams setFeedDemoId(String feedDemoId) {
            this.feedDemoId = feedDemoId;
            return this;
        }

        public PhotoSelectParams setMakeAs(boolean makeAs) {
            isMakeAs = makeAs;
            return this;
        }

        public PhotoSelectParams setMaxCount(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }
    }
}
