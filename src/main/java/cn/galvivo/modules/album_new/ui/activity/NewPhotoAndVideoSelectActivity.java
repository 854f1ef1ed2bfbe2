/*
 * Lets the user pick photos and videos from two tabs, the device album and a material square, and
 * then passes the picked items on. Launch parameters travel as intent extras written by the static
 * showActivity methods, either directly or from NewPhotoAndVideoSelectBuilder, and
 * loadIntentExtras copies them into the public fields. The selection itself lives in
 * MediaSingleInstance.INSTANCE.selectMediaList, which the tab fragments share; this screen only
 * reads it to fill the selected strip, refreshed on RefreshSelectedMaterialEvent. On finish the
 * selection goes to MediaThumbUtil.convertPhotosToJpeg, and then either an add event is posted and
 * the screen closes, or missing photo thumbnails are filled in the background and
 * StudioPreviewActivity is opened. View setup and EventBus registration happen only once the
 * privacy policy check in onCreate has passed.
 */
package cn.galvivo.modules.album_new.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import analytics2.StatUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import callback.ProcessCallback;

import cn.galvivo.application.BaseFullScreenPermissionActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.VideoMakeEventBean;
import cn.galvivo.bean.eventbus.AddPhotoAndVideoEvent;
import cn.galvivo.bean.eventbus.NewPhotoAndVideoSelectHideGuideEvent;
import cn.galvivo.bean.eventbus.NewPhotoAndVideoSelectShowGuideEvent;
import cn.galvivo.bean.eventbus.SelectPhotoAndVideoEvent;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.album_new.model.bean.MediaSingleInstance;
import cn.galvivo.modules.album_new.model.msgevent.PreTemplateCloseEvent;
import cn.galvivo.modules.album_new.ui.fragment.AlbumLocalFragment;
import cn.galvivo.modules.short_film.activity.DirectoryOfVideoAndPhotoActivity2;
import cn.galvivo.modules.short_film.adapter.SelectedMaterialAdapter;
import cn.galvivo.modules.short_film.adapter.TabFragmentPageAdapter;
import cn.galvivo.modules.short_film.bean.FragmentItem;
import cn.galvivo.modules.short_film.event.RefreshSelectedMaterialEvent;
import cn.galvivo.modules.short_film.fragment.MaterialSquareFragment;
import cn.galvivo.modules.short_film.manager.ShortFilmJSONManager;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.renderer.Renderer;
import cn.galvivo.ui.activity.LandingAlbumActivity;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.util.AppInfoUtil;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.MediaThumbUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.PolicyDialogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import com.google.android.material.tabs.TabLayout;
import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.config.AppConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.media3.PhotoUtil;

import navigation.PushJumpHandler;

import org.greenrobot.eventbus.ThreadMode;

import app.stat.DataStatUtil;

/**
 * <p>创建照片和视频页面
 */
public class NewPhotoAndVideoSelectActivity extends BaseFullScreenPermissionActivity implements View.OnClickListener {

    public static Drawable[] placeholderDrawables = new Drawable[3];

    public ViewPager viewPager;
    public TabLayout tabLayout;
    /**
     * Album directory name handed to AlbumLocalFragment in initTabs; null when the launch intent
     * carries no bucket extra.
     */
    public String bucket;
    public String copyVideoId;
    public String templateName;
    public String themeName;
    public String classifyName;
    public String place;
    public String authorId;
    public String demoId;
    public String feedDemoId;
    public String themeDemoId;
    public String projectId;
    public String projectName;
    /**
     * When true, the finish button posts AddPhotoAndVideoEvent and closes instead of opening the
     * preview, and initRecyclerView fills the selected strip at start-up.
     */
    public boolean isAdd;
    public boolean loadFinish;

    /**
     * These ints fall back to 0 in loadIntentExtras when the extra is absent, but a builder launch
     * always puts them, with -1 for any the caller left unset.
     */
    public int topicId;
    public int templateId;
    /**
     * Stored as an int flag; getDoSameSuccess maps true to 1 and false to 0.
     */
    public int templateVip;
    /**
     * Created in the crop task's onPreExecute and dismissed in its onPostExecute.
     */
    public CustomProgressDialog progressDialog;
    /**
     * Assigned in initRecyclerView; refreshSelectedMaterials dereferences it and the two fields
     * below, so it must not run before initView.
     */
    public LinearLayout selectedContainer;
    public TextView countText;

    public SelectedMaterialAdapter selectedAdapter;

    /**
     * Filled in onCreate and sent unchanged with both the exit event and the finish event.
     */
    public Map<String, String> analyticsParams = new HashMap<>();


    /**
     * {@link NewPhotoAndVideoSelectBuilder}创建构建该Activity的参数Builder
     */
    public static class NewPhotoAndVideoSelectBuilder {
        /**
         * Holds the copy video id: withCopyVideoId writes it, getCopyVideoId reads it, and
         * toString prints it as from.
         */
        public String source;
        /**
         * The -1 defaults are what showActivity puts as extras when the caller never sets these
         * values.
         */
        public int topicId = -1;
        public int templateId = -1;
        public int templateVip = -1;
        public String templateName;//这个模板的名字
        public String place;
        public boolean isAdd;
        public boolean isEdit;
        /**
         * No with-method writes bucket, so it is set only by assigning this public field directly;
         * left alone it is null.
         */
        public String bucket;
        public String demoId;
        public String feedDemoId;
        public String projectId;
        public String projectName;
        public String authorId;
        public String themeDemoId;
        public String classifyName;
        public String themeName;

        public NewPhotoAndVideoSelectBuilder withAuthorId(String authorId) {
            this.authorId = authorId;
            return this;
        }

        public NewPhotoAndVideoSelectBuilder withIsAdd(boolean isAdd) {
            this.isAdd = isAdd;
            return this;
        }

        public NewPhotoAndVideoSelectBuilder withTopicId(int topicId) {
            this.topicId = topicId;
            return this;
        }

        public NewPhotoAndVideoSelectBuilder withCopyVideoId(String copyVideoId) {
            this.source = copyVideoId;
            return this;
        }

        public NewPhotoAndVideoSelectBuilder withTemplateName(String templateName) {
            this.templateName = templateName;
            return this;
        }

        public NewPhotoAndVideoSelectBuilder withTemplateId(int templateId) {
            this.templateId = templateId;
            return this;
        }

        public NewPhotoAndVideoSelectBuilder withPlace(String place) {
            this.place = place;
            return this;
        }

        public NewPhotoAndVideoSelectBuilder withDemoId(String demoId) {
            this.demoId = demoId;
            return this;
        }

        public NewPhotoAndVideoSelectBuilder withFeedDemoId(String feedDemoId) {
            this.feedDemoId = feedDemoId;
            return this;
        }

        public NewPhotoAndVideoSelectBuilder withTemplateVip(int templateVip) {
            this.templateVip = templateVip;
            return this;
        }

        public NewPhotoAndVideoSelectBuilder withThemeDemoId(String themeDemoId) {
            this.themeDemoId = themeDemoId;
            return this;
        }

        public NewPhotoAndVideoSelectBuilder withProjectId(String projectId) {
            this.projectId = projectId;
            return this;
        }

        public NewPhotoAndVideoSelectBuilder withProjectName(String projectName) {
            this.projectName = projectName;
            return this;
        }

        public NewPhotoAndVideoSelectBuilder withClassifyName(String classifyName) {
            this.classifyName = classifyName;
            return this;
        }

        public NewPhotoAndVideoSelectBuilder withThemeName(String themeName) {
            this.themeName = themeName;
            return this;
        }

        public int getTopicId() {
            return topicId;
        }

        public String getCopyVideoId() {
            return source;
        }

        public String getTemplateName() {
            return templateName;
        }

        public int getTemplateId() {
            return templateId;
        }

        public String getPlace() {
            return place;
        }

        public String getDemoId() {
            return demoId;
        }

        public int getTemplateVip() {
            return templateVip;
        }

        public boolean isAdd() {
            return isAdd;
        }

        public String getFeedDemoId() {
            return feedDemoId;
        }

        public String getThemeDemoId() {
            return themeDemoId;
        }

        public String getProjectId() {
            return projectId;
        }

        public String getProjectName() {
            return projectName;
        }

        public String getAuthorId() {
            return authorId;
        }

        public String getClassifyName() {
            return classifyName;
        }

        public String getThemeName() {
            return themeName;
        }

        public String getBucket() {
            return bucket;
        }

        @Override
        public String toString() {
            // Prints only bucket, the add and edit flags, the topic id and the copy video id, not
            // every field.
            return "NewPhotoAndVideoSelectBuilder{" +
                    "bucket='" + bucket + '\'' +
                    ", is_add=" + isAdd +
                    ", topic_id=" + topicId +
                    ", is_edit=" + isEdit +
                    ", from='" + source + '\'' +
                    '}';
        }
    }


    /**
     * <p>跳转到照片和照片选取界面
     *
     * @param needOpenDirectoryOfPhotoAndVideo 是否需要打开视频的相册页面
     */
    public static void showActivity(Context context, String bucket, boolean needOpenDirectoryOfPhotoAndVideo, boolean animated) {
        // Same as the five-argument overload with isAdd set to false.
        showActivity(context, bucket, needOpenDirectoryOfPhotoAndVideo, false, animated);
    }

    /**
     * 跳转到照片和照片选取界面
     * @param needOpenDirectoryOfPhotoAndVideo 是否需要打开视频的相册页面
     */
    public static void showActivity(Context context, boolean needOpenDirectoryOfPhotoAndVideo, boolean animated, NewPhotoAndVideoSelectBuilder builder) {
        // Every builder value becomes an extra, including nulls and the -1 int defaults, under the
        // keys loadIntentExtras reads back.
        Intent intent = new Intent(context, NewPhotoAndVideoSelectActivity.class);
        intent.putExtra("bucket", builder.getBucket());
        intent.putExtra("is_add", builder.isAdd());
        intent.putExtra("topic_id", builder.getTopicId());
        intent.putExtra("copy_video_id", builder.getCopyVideoId());
        intent.putExtra("template_id", builder.getTemplateId());
        intent.putExtra("template_name", builder.getTemplateName());
        intent.putExtra("place", builder.getPlace());
        intent.putExtra("author_id", builder.getAuthorId());
        intent.putExtra("demo_id", builder.getDemoId());
        intent.putExtra("feed_demo_id", builder.getFeedDemoId());
        intent.putExtra("template_vip", builder.getTemplateVip());
        intent.putExtra("theme_demo_id", builder.getThemeDemoId());
        intent.putExtra("project_id", builder.getProjectId());
        intent.putExtra("project_name", builder.getProjectName());
        intent.putExtra("classify_name", builder.getClassifyName());
        intent.putExtra("theme_name", builder.getThemeName());
        // This flag goes into the shared singleton rather than the intent, so a later launch
        // overwrites it; exitActivity reads it and clears it.
        MediaSingleInstance.INSTANCE.needOpenDirectoryOfPhotoAndVideo = needOpenDirectoryOfPhotoAndVideo;
        PushJumpHandler.startActivity(context, intent, animated);
    }

    /**
     * <p>跳转到照片和照片选取界面
     *
     * @param bucket                           该页面显示时，显示的目录名
     * @param needOpenDirectoryOfPhotoAndVideo 是否需要打开视频的相册页面
     */
    public static void showActivity(Context context, String bucket, boolean needOpenDirectoryOfPhotoAndVideo, boolean isAdd, boolean animated) {
        // Only bucket and is_add are put, so loadIntentExtras gets 0 for every other int and null
        // for every other string.
        Intent intent = new Intent(context, NewPhotoAndVideoSelectActivity.class);
        intent.putExtra("bucket", bucket);
        intent.putExtra("is_add", isAdd);
        MediaSingleInstance.INSTANCE.needOpenDirectoryOfPhotoAndVideo = needOpenDirectoryOfPhotoAndVideo;
        PushJumpHandler.startActivity(context, intent, animated);
    }

    /**
     * Overwrites three launch values, for example (12, 34, true) gives authorId "12", templateId
     * 34 and templateVip 1. The preview later reads templateId from this field, not from the
     * intent, so the new value is what it receives.
     */
    public void getDoSameSuccess(int authorId, int templateId, boolean templateVip) {
        this.authorId = String.valueOf(authorId);
        this.templateId = templateId;
        this.templateVip = templateVip ? 1 : 0;
    }

    @Override
    public void onBackPressed() {
        // Back goes through exitActivity so the exit event is logged and the directory screen may
        // be reopened.
        exitActivity();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Every click hides the guide first, whichever button was pressed.
        EventBus.getDefault().post(new NewPhotoAndVideoSelectHideGuideEvent());
        int id = v.getId();
        if (id == R.id.btn_back) {
            exitActivity();
        } else if (id == R.id.btn_finish) {
            StatUtil.onEvent(40001, analyticsParams);
            // Built from the fields set by loadIntentExtras; the int ids are turned into strings,
            // so a missing topic id is reported as "0".
            VideoMakeEventBean videoMakeEventBean = new VideoMakeEventBean();
            videoMakeEventBean.setPlace(place);
            videoMakeEventBean.setTopic_id("" + topicId);
            videoMakeEventBean.setTemplate_id("" + templateId);
            videoMakeEventBean.setTemplate_name(templateName);
            videoMakeEventBean.setVideo_type("album");
            videoMakeEventBean.setDemo_video_id(copyVideoId);
            videoMakeEventBean.setAuthor_id(authorId);
            videoMakeEventBean.setDemo_id(demoId);
            videoMakeEventBean.setFeed_demo_id(feedDemoId);
            videoMakeEventBean.setTemplate_vip(templateVip);
            videoMakeEventBean.setTheme_demo_id(themeDemoId);
            videoMakeEventBean.setClassify_name(classifyName);
            videoMakeEventBean.setTheme_name(themeName);
            DataStatUtil.onDataFinderVideoMakeEvent("photo_chose_next_click", videoMakeEventBean);
            // A null or empty selection scrolls the album to the top and shows the guide. The
            // click is tracked here because the early return skips the tracking call at the end of
            // the method.
            if (ValidationUtils.isCollectionEmpty(MediaSingleInstance.INSTANCE.selectMediaList)) {//没有选择照片
                EventBus.getDefault().post(new SelectPhotoAndVideoEvent("scrolltoTop"));
                EventBus.getDefault().post(new NewPhotoAndVideoSelectShowGuideEvent("", true));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // Everything after this waits for onComplete, so in add mode the screen stays open
            // until conversion reports back.
            MediaThumbUtil.convertPhotosToJpeg(MediaSingleInstance.INSTANCE.selectMediaList, new ProcessCallback() {
                @Override
                public void onComplete() {
                    // 执行跳转
                    if (isAdd) {
                        // The selection stays in the shared singleton; only the event is posted
                        // before this screen closes.
                        EventBus.getDefault().post(new AddPhotoAndVideoEvent("add"));
                        finish();
                    } else {
                        // In non-add mode the preview opens only while isToNewAlbum is set in the
                        // singleton; otherwise conversion ends with no navigation and the screen
                        // stays open.
                        if (MediaSingleInstance.INSTANCE.isToNewAlbum) {
                            Bundle params = new Bundle();
                            params.putInt("topic_id", topicId);
                            if (LandingAlbumActivity.isLandingAlbumShowing) {
                                startCropPhotosAndPreview();
                            } else {
                                startCropPhotosAndPreview();
                            }
                        }
                    }
                }
            });
        }
        // Reached by the back button and by the finish path once conversion has been started, so
        // each such click is tracked exactly once.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //初始化，便于裁剪图片
        Renderer.setup();
        // Must come before initView, whose findViewById calls look up views in this layout.
        setContentView(R.layout.activity_photo_picker);

        analyticsParams.put("udId", "" + AppConfig.deviceId);
        analyticsParams.put("videoType", "album");
        // The vip entry is added only when a current user exists at creation time; later logins do
        // not update it.
        if (ServerHandler.getCurrentUser() != null) {
            analyticsParams.put("vip", "" + ServerHandler.getCurrentUser().getVip());
        }

        // When the policy is not yet agreed and the app channel name contains the checked marker,
        // all setup waits for the dialog. Rejecting shows a toast and finishes, so views are never
        // wired and no events are received.
        if (!MyPreference.INSTANCE.isAgreePolicy() && AppInfoUtil.getChannel().contains("xiaomi")) {
            PolicyDialogUtil policyDialogUtil = new PolicyDialogUtil(new PolicyDialogUtil.PolicyDialogListener() {

                @Override
                public void onRejected() {
                    ToastUtils2.showShortToast(activity.getString(R.string.you_rejected_use_privacy_agreement));
                    finish();
                }

                @Override
                public void onAccepted() {
                    // Runs the application setup deferred until agreement, before this screen
                    // loads its extras and views.
                    MyApplication.sInstance.initAfterAgreePolicy();
                    loadIntentExtras();
                    initView();
                    // The outer instance is registered explicitly because this inside the listener
                    // would be the listener object.
                    EventBus.getDefault().register(NewPhotoAndVideoSelectActivity.this);
                }
            });
            policyDialogUtil.show(NewPhotoAndVideoSelectActivity.this);

        } else {
            loadIntentExtras();
            initView();
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        // Hides any guide shown by this screen, then unregisters from EventBus before the
        // superclass tears the activity down.
        EventBus.getDefault().post(new NewPhotoAndVideoSelectHideGuideEvent());
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshSelectedMaterialEvent event) {
        refreshSelectedMaterials();
    }

    /**
     * Logs the exit event. If the launch asked to reopen the photo and video directory, the flag
     * is cleared first so it fires once, the directory screen is started, and then this screen
     * finishes.
     */
    public final void exitActivity() {
        StatUtil.onEvent(40000, analyticsParams);
        if (MediaSingleInstance.INSTANCE.needOpenDirectoryOfPhotoAndVideo) {
            MediaSingleInstance.INSTANCE.needOpenDirectoryOfPhotoAndVideo = false;
            DirectoryOfVideoAndPhotoActivity2.showActivity(this, false);
        }

        finish();
    }

    /**
     * 裁剪照片并跳转界面
     */
    public final void cropPhotosAndPreview() {
        // 异步裁剪图片
        new AsyncTask<String, Void, Boolean>() {
            // Runs off the main thread and changes the shared MediaInfo objects in place. A photo
            // whose temp path is empty or points to a missing file gets a new path from
            // PhotoUtil.getPhotoThumbPath at 720 by 960; videos and photos whose file exists are
            // left as they are.
            @Override
            public Boolean doInBackground(String... params) {
                if (ValidationUtils.isCollectionNotEmpty(MediaSingleInstance.INSTANCE.selectMediaList)) {
                    for (int i = 0; i < MediaSingleInstance.INSTANCE.selectMediaList.size(); i++) {
                        MediaInfo mediaInfo = MediaSingleInstance.INSTANCE.selectMediaList.get(i);
                        if (mediaInfo.type.equals("type_photo")) {
                            // 判断图片文件是否存在，如果不存在，要进行补救
                            if (ValidationUtils.isStringEmpty(mediaInfo.imageTempPath) || !new File(mediaInfo.imageTempPath).exists()){
                                mediaInfo.imageTempPath = PhotoUtil.getPhotoThumbPath(mediaInfo.imagePath, 720, 960);
                            }
                        }
                    }
                }
                // The result is not used by onPostExecute, which only dismisses the dialog and
                // navigates.
                return null;
            }

            @Override
            public void onPostExecute(Boolean aBoolean) {
                // Closes the dialog opened in onPreExecute before leaving for the preview.
                AppUtil.safeDismiss(progressDialog);

                // These values, except the template id, are read again from the launch intent, not
                // from the fields. A missing extra becomes 0 here, while the builder's own default
                // is -1.
                // "homework_id" is never put by the showActivity methods in this class, so it is 0
                // unless another caller adds it.
                int topicId = getIntent().getIntExtra("topic_id", 0);
                String projectId = getIntent().getStringExtra("project_id");
                String projectName = getIntent().getStringExtra("project_name");
                // Read from the field, so a value set by getDoSameSuccess wins over the launch
                // extra.
                int templateId = NewPhotoAndVideoSelectActivity.this.templateId;
                int homeworkId = getIntent().getIntExtra("homework_id", 0);
                // Edit mode is always true here; every string value comes from the fields set by
                // loadIntentExtras.
                StudioPreviewActivity.LaunchParams launchParams = new StudioPreviewActivity.LaunchParams()
                        .setTopicId(topicId)
                        .setProjectId(projectId)
                        .setProjectName(projectName)
                        .setEdit(true)
                        .setHomeworkId(homeworkId)
                        .setTemplateId(templateId)
                        .setTemplateName(templateName)
                        .setPlace(place)
                        .setCopyVideoId(copyVideoId)
                        .setAuthorId(authorId)
                        .setDemoId(demoId)
                        .setFeedDemoId(feedDemoId)
                        .setTemplateVip(templateVip)
                        .setThemeDemoId(themeDemoId)
                        .setClassifyName(classifyName)
                        .setThemeName(themeName);
                // When the preview reports its action, PreTemplateCloseEvent is posted and this
                // screen finishes, so both screens can close together.
                StudioPreviewActivity.showActivity(NewPhotoAndVideoSelectActivity.this, launchParams, new ShortFilmJSONManager.ActionCallback() {
                    @Override
                    public void onAction() {
                        // 通知这一页面关闭
                        EventBus.getDefault().post(new PreTemplateCloseEvent());
                        finish();
                    }
                });
            }

            @Override
            public void onPreExecute() {
                // Shown on the main thread before doInBackground starts, giving the user feedback
                // during thumbnail work.
                progressDialog = AppUtil.showProgressDialog(activity, "正在裁剪照片...");
            }
        }.execute();
    }

    /**
     * 裁剪照片并跳转界面
     */
    public final void startCropPhotosAndPreview() {
        // Only delegates; both branches of the finish callback go through here.
        cropPhotosAndPreview();
    }

    /**
     * 加载页面相关信息
     */
    public final void loadIntentExtras() {
        // Missing extras become null for strings, false for is_add and 0 for ints, so a builder
        // launch and a plain launch can leave different defaults in the same field.
        bucket = getIntent().getStringExtra("bucket");
        isAdd = getIntent().getBooleanExtra("is_add", false);
        copyVideoId = getIntent().getStringExtra("copy_video_id");
        templateId = getIntent().getIntExtra("template_id", 0);
        templateName = getIntent().getStringExtra("template_name");
        place = getIntent().getStringExtra("place");
        topicId = getIntent().getIntExtra("topic_id", 0);
        authorId = getIntent().getStringExtra("author_id");
        demoId =  getIntent().getStringExtra("demo_id");
        feedDemoId =  getIntent().getStringExtra("feed_demo_id");
        templateVip = getIntent().getIntExtra("template_vip", 0);
        themeDemoId =  getIntent().getStringExtra("theme_demo_id");
        projectId = getIntent().getStringExtra("project_id");
        projectName = getIntent().getStringExtra("project_name");
        classifyName = getIntent().getStringExtra("classify_name");
        themeName = getIntent().getStringExtra("theme_name");
    }

    public final void initRecyclerView() {
        selectedContainer = (LinearLayout) findViewById(R.id.ll_selected_material_container);
        countText = (TextView) findViewById(R.id.tv_count);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Horizontal list, so the selected items form a single scrolling row.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        selectedAdapter = new SelectedMaterialAdapter(this, "source_album");
        recyclerView.setAdapter(selectedAdapter);
        // In add mode an existing selection is shown at once; otherwise the strip stays as the
        // layout defines it until a RefreshSelectedMaterialEvent arrives.
        if (isAdd) {
            refreshSelectedMaterials();
        }
    }

    public final void initView() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_finish).setOnClickListener(this);

        tabLayout = (TabLayout) findViewById(R.id.album_tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        // initTabs reads bucket, place and projectId, so loadIntentExtras must run before
        // initView.
        initTabs();
        initRecyclerView();
    }

    public final void initTabs() {
        FragmentManager fm = getFMManager();

        //tab数据
        ArrayList<FragmentItem> items = new ArrayList<>();
        //手机相册目录
        AlbumLocalFragment localAlbumFragment = AlbumLocalFragment.newInstance(bucket, place);
        // Tab index 0; the getTabAt calls below rely on this order.
        items.add(new FragmentItem(localAlbumFragment, "本地"));
        //素材广场列表
        MaterialSquareFragment materialSquareFragment = MaterialSquareFragment.newInstance("source_album", "all", projectId);
        // The square tab is filtered by projectId, which is null on a plain showActivity launch.
        items.add(new FragmentItem(materialSquareFragment, "素材广场"));

        TabFragmentPageAdapter adapter = new TabFragmentPageAdapter(fm, items, 1);
        viewPager.setAdapter(adapter);
        // With two pages the limit is 1, which keeps the other page alive so switching tabs does
        // not rebuild its fragment.
        viewPager.setOffscreenPageLimit(items.size() - 1);

        // Creates the tabs from the adapter pages, so tab 0 and tab 1 match the order of items;
        // the null checks guard getTabAt.
        tabLayout.setupWithViewPager(viewPager);
        TabLayout.Tab localTab = tabLayout.getTabAt(0);
        if (localTab != null) {
            localTab.setCustomView(R.layout.tab_local);
        }
        TabLayout.Tab squareTab = tabLayout.getTabAt(1);
        if (squareTab!=null) {
            squareTab.setCustomView(R.layout.tab_square);
        }

        // Added after the tabs exist, so the starting tab gets no selection call and takes its
        // look from its custom layout. Later changes recolour the title of tabs that have a custom
        // view and skip the rest.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            @SensorsDataInstrumented
            public void onTabSelected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();
                if (tabView==null){
                    // The tab selection is still tracked when there is no custom view to recolour.
                    SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
                    return;
                }
                TextView titleTv = (TextView) tabView.findViewById(R.id.tv_title);
                titleTv.setTextColor(getResources().getColor(R.color.colorSubText));
                SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();
                if (tabView==null) return;
                TextView titleTv = (TextView) tabView.findViewById(R.id.tv_title);
                titleTv.setTextColor(getResources().getColor(R.color.colorText3));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });
    }

    public final void refreshSelectedMaterials() {
        // The strip shows only for a non-empty selection, so a stale count stays hidden once the
        // list empties.
        selectedContainer.setVisibility(ValidationUtils.isCollectionNotEmpty(MediaSingleInstance.INSTANCE.selectMediaList)?View.VISIBLE:View.GONE);
        // The adapter gets the list even when it is null or empty, so it drops items that are no
        // longer selected.
        selectedAdapter.setMediaList(MediaSingleInstance.INSTANCE.selectMediaList);
        if (!ValidationUtils.isCollectionNotEmpty(MediaSingleInstance.INSTANCE.selectMediaList)) return;
        // Shows the current size, for example three selected items give "已经导入素材 3 张".
        countText.setText("已经导入素材 "+MediaSingleInstance.INSTANCE.selectMediaList.size()+" 张");
    }
}
