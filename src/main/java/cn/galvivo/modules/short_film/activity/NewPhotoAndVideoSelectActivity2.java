/*
 * Runs the material picker for short-film making: it has a "local" tab and a "material square"
 * tab, plus a horizontal strip showing what is already selected. The selection itself lives in the
 * shared ShortFilmSelectorManager.INSTANCE.selectMediaList, which the strip re-reads whenever a
 * RefreshSelectedMaterialEvent arrives. The launcher sets a static
 * needOpenDirectoryOfPhotoAndVideo flag, and every exit through back consumes it. Pressing next
 * either posts AddPhotoAndVideoEvent and closes (add mode), or ensures default JSON exists,
 * converts the selected photos to JPEG and opens SelectFilmHeadActivity. Setup must run
 * readIntentExtras, then initView, then EventBus registration, and on some channels only after the
 * privacy policy is accepted.
 */
package cn.galvivo.modules.short_film.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import app.config.AppConfig;
import app.richtext.RichTextHelper;
import app.stat.DataStatUtil;
import navigation.PushJumpHandler;

import cn.galvivo.application.BaseFullScreenPermissionActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.VideoMakeEventBean;
import cn.galvivo.bean.eventbus.AddPhotoAndVideoEvent;
import cn.galvivo.modules.short_film.adapter.SelectedMaterialAdapter;
import cn.galvivo.modules.short_film.adapter.TabFragmentPageAdapter;
import cn.galvivo.modules.short_film.bean.FragmentItem;
import cn.galvivo.modules.short_film.event.FinishActivityEvent;
import cn.galvivo.modules.short_film.event.RefreshSelectedMaterialEvent;
import cn.galvivo.modules.short_film.fragment.MaterialSquareFragment;
import cn.galvivo.modules.short_film.fragment.ShortFilmLocalFragment;
import cn.galvivo.modules.short_film.manager.ShortFilmJSONManager;
import cn.galvivo.modules.short_film.manager.ShortFilmSelectorManager;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.renderer.Renderer;
import cn.galvivo.ui.view.ControlHorizontalScrollViewPager;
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

import callback.ProcessCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public class NewPhotoAndVideoSelectActivity2 extends BaseFullScreenPermissionActivity implements View.OnClickListener {

    public static final String TYPE_PHOTO = "type_photo";
    public static final String TYPE_VIDEO = "type_video";
    public static final String TYPE_ALL = "type_all";
    public TabLayout tabLayout;
    public ControlHorizontalScrollViewPager viewPager;
    public boolean isAdd;//是否是添加素材逻辑
    public String bucket;//文件桶
    /**
     * Filled in onCreate and sent unchanged with both the exit stat (40000) and the next-click
     * stat (40001).
     */
    public Map<String, String> eventParams = new HashMap<>();
    public String place;//场景
    /**
     * Read with default 0, so a launch without "topic_id" reports topic "0" in the next-click stat
     * bean.
     */
    public int topicId;
    public String projectId;
    public String projectName;
    public String copyVideoId;
    public static final String VIDEO_TYPE = "video";
    public String templateId;
    public String authorId;
    public String demoId;
    public String feedDemoId;
    public String templateName;
    public int templateVip;
    public String themeDemoId;
    public String classifyName;
    public String themeName;
    public LinearLayout emptyView;
    public TextView selectedCountText;
    /**
     * Created in initRecyclerView; it is fed the shared selection list on every
     * RefreshSelectedMaterialEvent.
     */
    public SelectedMaterialAdapter selectedAdapter;

    /**
     * 打开素材选择页，可指定是否为添加素材
     */
    public static void showActivity(Context srcActivity, String bucket, boolean needOpenDirectoryOfPhotoAndVideo, boolean isAdd, boolean animate) {
        // Only bucket and is_add are put here, so readIntentExtras leaves the other string fields
        // null and the int fields 0 for launches made through this overload.
        Intent intent = new Intent(srcActivity, NewPhotoAndVideoSelectActivity2.class);
        intent.putExtra("bucket", bucket);
        intent.putExtra("is_add", isAdd);
        // The flag is a static on a shared singleton, so the most recent launch decides it;
        // exitAndOpenDirectory reads it and clears it.
        ShortFilmSelectorManager.INSTANCE.needOpenDirectoryOfPhotoAndVideo = needOpenDirectoryOfPhotoAndVideo;
        // Starting an activity from a non-Activity context (for example the application context)
        // needs FLAG_ACTIVITY_NEW_TASK; a null context skips the flag and is handed to
        // PushJumpHandler as is.
        if (srcActivity != null && !(srcActivity instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        PushJumpHandler.startActivity(srcActivity,intent, animate);
    }

    /**
     * 打开素材选择页（非添加素材）
     */
    public static void showActivity(Context srcActivity, String bucket, boolean needOpenDirectoryOfPhotoAndVideo, boolean animate) {
        // Same launch with isAdd forced to false, so next leads on to SelectFilmHeadActivity
        // instead of returning to the caller.
        showActivity(srcActivity, bucket, needOpenDirectoryOfPhotoAndVideo, false, animate);
    }

    /**
     * 使用 builder 中的参数打开素材选择页
     */
    public static void showActivity(Context srcActivity, boolean needOpenDirectoryOfPhotoAndVideo, boolean animate, NewPhotoAndVideoSelectBuilder builder) {
        // A null context returns before anything is written, so the static directory flag is left
        // as it was.
        if (srcActivity == null) return;
        Intent intent = new Intent(srcActivity, NewPhotoAndVideoSelectActivity2.class);
        intent.putExtra("bucket", builder.getBucket());
        intent.putExtra("is_add", builder.isAdd());
        // Builder ints default to -1, so an unset topicId or templateVip arrives here as -1, not
        // as the 0 that readIntentExtras would use for an absent extra.
        intent.putExtra("topic_id", builder.getTopicId());
        intent.putExtra("project_id", builder.getProjectId());
        intent.putExtra("project_name", builder.getProjectName());
        intent.putExtra("copy_video_id", builder.getCopyVideoId());
        intent.putExtra("place", builder.getPlace());
        intent.putExtra("template_id", builder.getTemplateId());
        intent.putExtra("template_name", builder.getTemplateName());
        intent.putExtra("author_id", builder.getAuthorId());
        intent.putExtra("demo_id", builder.getDemoId());
        intent.putExtra("feed_demo_id", builder.getFeedDemoId());
        intent.putExtra("template_vip", builder.getTemplateVip());
        intent.putExtra("theme_demo_id", builder.getThemeDemoId());
        intent.putExtra("classify_name", builder.getClassifyName());
        intent.putExtra("theme_name", builder.getThemeName());
        ShortFilmSelectorManager.INSTANCE.needOpenDirectoryOfPhotoAndVideo = needOpenDirectoryOfPhotoAndVideo;
        // srcActivity is known to be non-null here because of the early return above.
        if (!(srcActivity instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        PushJumpHandler.startActivity(srcActivity,intent, animate);
    }

    @Override
    public void onBackPressed() {
        // The system back key takes the same path as the back button, so the exit stat and the
        // optional directory reopen happen either way.
        exitAndOpenDirectory();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.back) {
            exitAndOpenDirectory();
        } else if (viewId == R.id.next) {
            RichTextHelper.disableViewTemporarily(v);
            // The next-click analytics use the same eventParams map as the exit stat.
            StatUtil.onEvent(40001, eventParams);
            // Built from the fields set in readIntentExtras; authorId, templateId and templateVip
            // may since have been replaced by getDoSameSuccess.
            VideoMakeEventBean videoMakeEventBean = new VideoMakeEventBean();
            videoMakeEventBean.setPlace(place);
            videoMakeEventBean.setTopic_id(String.valueOf(topicId));
            videoMakeEventBean.setVideo_type(VIDEO_TYPE);
            videoMakeEventBean.setDemo_video_id(copyVideoId);
            videoMakeEventBean.setTemplate_id(templateId);
            videoMakeEventBean.setTemplate_name(templateName);
            videoMakeEventBean.setAuthor_id(authorId);
            videoMakeEventBean.setDemo_id(demoId);
            videoMakeEventBean.setFeed_demo_id(feedDemoId);
            videoMakeEventBean.setTemplate_vip(templateVip);
            videoMakeEventBean.setTheme_demo_id(themeDemoId);
            videoMakeEventBean.setClassify_name(classifyName);
            videoMakeEventBean.setTheme_name(themeName);
            String event = "photo_chose_next_click";
            DataStatUtil.onDataFinderVideoMakeEvent(event, videoMakeEventBean);
            // Add mode posts an event with an empty string and closes; the chosen items stay in
            // the shared selector list and no JPEG conversion is done here.
            if (isAdd) {
                EventBus.getDefault().post(new AddPhotoAndVideoEvent(""));
                finish();
            } else {
                // The dialog is cancelable; it is dismissed only in the conversion callback below.
                CustomProgressDialog progressDialog = AppUtil.getCancelableProgressDialog(this, "加载中...");
                AppUtil.safeShow(progressDialog);
                // This local shadows the field but reads the same key with the same default, so
                // both hold the same value.
                int topicId = getIntent().getIntExtra("topic_id", 0);
                // None of the showActivity overloads here put "homework_id", so it is 0 unless the
                // launching intent carried it some other way.
                int homeworkId = getIntent().getIntExtra("homework_id", 0);
                // The steps run in sequence: default JSON first, then the bundle, then photo
                // conversion, and navigation only after conversion completes.
                ShortFilmJSONManager.INS.ensureDefaultExist(this, new ShortFilmJSONManager.PrepareCallback() {
                    @Override
                    public void prepare() {
                        // The keys match the intent keys read in readIntentExtras, plus
                        // homework_id, so the next screen gets the same context this one was
                        // opened with.
                        Bundle bundle = new Bundle();
                        bundle.putInt("topic_id", topicId);
                        bundle.putString("project_id", projectId);
                        bundle.putString("project_name", projectName);
                        bundle.putInt("homework_id", homeworkId);
                        bundle.putString("place", place);
                        bundle.putString("copy_video_id", copyVideoId);
                        bundle.putString("template_id", templateId);
                        bundle.putString("template_name", templateName);
                        bundle.putString("author_id", authorId);
                        bundle.putString("demo_id", demoId);
                        bundle.putString("feed_demo_id", feedDemoId);
                        bundle.putInt("template_vip", templateVip);
                        bundle.putString("theme_demo_id", themeDemoId);
                        bundle.putString("classify_name", classifyName);
                        bundle.putString("theme_name", themeName);
                        // Converts the shared selection in place before the next screen reads it;
                        // this activity stays open until a FinishActivityEvent with message
                        // "head_activity" arrives.
                        MediaThumbUtil.convertPhotosToJpeg(ShortFilmSelectorManager.INSTANCE.selectMediaList, new ProcessCallback() {
                            @Override
                            public void onComplete() {
                                AppUtil.safeDismiss(progressDialog);
                                SelectFilmHeadActivity.showActivity(NewPhotoAndVideoSelectActivity2.this, bundle);
                            }
                        });
                    }
                });
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Renderer.setup runs before the content view is inflated.
        super.onCreate(savedInstanceState);
        Renderer.setup();
        setContentView(2131558766);
        // Appending "" turns a null deviceId into the text "null" rather than storing a null
        // value.
        eventParams.put("udId", AppConfig.deviceId + "");
        eventParams.put("videoType", "short");
        // The vip parameter is added only when a user is logged in, so anonymous sessions send
        // udId and videoType only.
        if (ServerHandler.getCurrentUser() != null) {
            eventParams.put("vip", ServerHandler.getCurrentUser().getVip() + "");
        }

        // The policy dialog gates setup only on channels whose name contains "xiaomi" and only
        // while the policy is not yet agreed; every other case goes straight to the else branch.
        if (!MyPreference.INSTANCE.isAgreePolicy() && AppInfoUtil.getChannel().contains("xiaomi")) {
            new PolicyDialogUtil(new PolicyDialogUtil.PolicyDialogListener() {
                @Override
                public void onRejected() {
                    // Rejecting finishes without initView or EventBus registration, so no event
                    // handler can touch the views that were never set up.
                    ToastUtils2.showShortToast(activity.getString(2131887841));
                    finish();
                }

                @Override
                public void onAccepted() {
                    // App-wide initialisation waits for consent; after it, the same three setup
                    // steps as the else branch run in the same order.
                    MyApplication.sInstance.initAfterAgreePolicy();
                    // Must come before initView because initTabLayout passes bucket, place and
                    // projectId into the tab fragments.
                    readIntentExtras();
                    initView();
                    EventBus.getDefault().register(NewPhotoAndVideoSelectActivity2.this);
                }
            }).show(this);
        } else {
            readIntentExtras();
            initView();
            // Registering last means RefreshSelectedMaterialEvent never reaches the handler before
            // emptyView, selectedCountText and selectedAdapter exist.
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Wires back and next to onClick, then builds the tabs and the selected-material strip.
     */
    public final void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.next).setOnClickListener(this);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        initTabLayout();
        initRecyclerView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call made at the end of setup.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Closes this picker when a FinishActivityEvent carries the message "head_activity"; any other
     * message is ignored, and an activity that is already finishing is not finished again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FinishActivityEvent event) {
        //未在销毁且收到关闭页面的请求时结束页面
        if (!isFinishing() && "head_activity".equals(event.getMsg())) {
            finish();
        }
    }


    /**
     * Replaces the template fields sent with the next click; for example, authorId 42 with
     * isVipTemplate true stores "42" and templateVip 1.
     */
    public void getDoSameSuccess(int authorId, String templateId, boolean isVipTemplate) {
        this.authorId = authorId + "";
        this.templateId = templateId;
        this.templateVip = isVipTemplate ? 1 : 0;
    }

    /**
     * finish当前页面，需要时打开相册目录页
     */
    public final void exitAndOpenDirectory() {
        // Sent on every exit, whether or not the directory page is reopened.
        StatUtil.onEvent(40000, eventParams);
        ShortFilmSelectorManager selectServerIns = ShortFilmSelectorManager.INSTANCE;
        // The flag is consumed once: it is cleared before the directory page opens, so a later
        // exit from another picker does not reopen it again.
        if (selectServerIns.needOpenDirectoryOfPhotoAndVideo) {
            selectServerIns.needOpenDirectoryOfPhotoAndVideo = false;
            DirectoryOfVideoAndPhotoActivity2.showActivity(NewPhotoAndVideoSelectActivity2.this, false);
        }
        finish();
    }

    /**
     * Absent extras give null strings, int 0 and isAdd false.
     */
    public final void readIntentExtras() {
        Intent intent = getIntent();
        bucket = intent.getStringExtra("bucket");
        isAdd = intent.getBooleanExtra("is_add", false);
        place = intent.getStringExtra("place");
        topicId = intent.getIntExtra("topic_id", 0);
        projectId = intent.getStringExtra("project_id");
        projectName = intent.getStringExtra("project_name");
        copyVideoId = intent.getStringExtra("copy_video_id");
        templateId = intent.getStringExtra("template_id");
        templateName = intent.getStringExtra("template_name");
        authorId = intent.getStringExtra("author_id");
        demoId = intent.getStringExtra("demo_id");
        feedDemoId = intent.getStringExtra("feed_demo_id");
        templateVip = intent.getIntExtra("template_vip", 0);
        themeDemoId = intent.getStringExtra("theme_demo_id");
        classifyName = intent.getStringExtra("classify_name");
        themeName = intent.getStringExtra("theme_name");
    }

    //素材菜单栏的初始化
    public final void initRecyclerView() {
        emptyView = findViewById(R.id.empty_view);
        selectedCountText = findViewById(R.id.tv_selected_count);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        // Horizontal and not reversed, so selected items read left to right in list order.
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        recyclerView.setLayoutManager(manager);
        // Uses the "main" tag, the same first argument passed to MaterialSquareFragment in
        // initTabLayout.
        selectedAdapter = new SelectedMaterialAdapter(NewPhotoAndVideoSelectActivity2.this, "main");
        recyclerView.setAdapter(selectedAdapter);
    }

    /**
     * 初始化tabLayout
     */
    public final void initTabLayout() {
        FragmentManager fm = getFMManager();
        ArrayList<FragmentItem> fragments = new ArrayList<>();
        // Tab order matters: index 0 is the local fragment and index 1 the material square, and
        // the custom views below are set by those indices.
        fragments.add(new FragmentItem(ShortFilmLocalFragment.newInstance(bucket, place), "本地"));
        fragments.add(new FragmentItem(MaterialSquareFragment.newInstance("main", "all", projectId), "素材广场"));
        TabFragmentPageAdapter tabFragmentPageAdapter = new TabFragmentPageAdapter(fm, fragments, 1);
        viewPager.setAdapter(tabFragmentPageAdapter);
        // With only two pages, a limit of 1 keeps both fragments alive when switching tabs.
        viewPager.setOffscreenPageLimit(1);
        // setupWithViewPager creates the tabs from the adapter, so custom views can only be set
        // after this call.
        tabLayout.setupWithViewPager(viewPager);
        TabLayout.Tab tab = tabLayout.getTabAt(0);
        if (tab != null) {
            tab.setCustomView(2131560643);
        }
        TabLayout.Tab tab1 = tabLayout.getTabAt(1);
        if (tab1 != null) {
            tab1.setCustomView(2131560644);
        }
        // The listener is not called for the tab already selected when it is added, so tab 0's
        // first look comes from its custom layout, not from this listener.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View custom = tab.getCustomView();
                // Tabs without a custom view are skipped, so the colour change applies only to
                // tabs that have one.
                if (custom == null) return;
                TextView title = custom.findViewById(R.id.tv_title);
                title.setTextColor(getResources().getColor(2131099758));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View custom = tab.getCustomView();
                if (custom == null) return;
                TextView title = custom.findViewById(R.id.tv_title);
                title.setTextColor(getResources().getColor(2131099794));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    //动态更新素材个数,或者是增加新的素材，进而来刷新素材
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshSelectedMaterialEvent event) {
        // Reads the shared selection, so the strip reflects changes made from either tab, for
        // example three items hide emptyView and show "已经导入素材 3 张".
        ShortFilmSelectorManager manager = ShortFilmSelectorManager.INSTANCE;
        emptyView.setVisibility(ValidationUtils.isCollectionNotEmpty(manager.selectMediaList) ? View.GONE : View.VISIBLE);
        selectedAdapter.setMediaList(manager.selectMediaList);
        selectedCountText.setText("已经导入素材 " + manager.selectMediaList.size() + " 张");
    }


    /**
     * Plain holder for launch parameters; setters return this for chaining, while bucket, isAdd
     * and isEdit have no setters and are set through their public fields.
     */
    public static class NewPhotoAndVideoSelectBuilder {

        public String bucket; //文件桶
        public boolean isAdd; //是否是添加素材逻辑
        /**
         * Default -1 is passed through to the intent as is when setTopicId is never called.
         */
        public int topicId = -1;
        public boolean isEdit;
        public String projectId;
        public String projectName;
        public String copyVideoId;
        public String place;//场景
        public String templateId;
        public String templateName;
        public String authorId;
        public String demoId;
        public String feedDemoId;
        /**
         * Default -1 is passed through to the intent and then to the stat bean unless
         * setTemplateVip is called.
         */
        public int templateVip = -1;

        public String themeDemoId;
        public String classifyName;
        public String themeName;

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

        public boolean isAdd() {
            return isAdd;
        }

        public String getPlace() {
            return place;
        }

        public String getProjectId() {
            return projectId;
        }

        public String getProjectName() {
            return projectName;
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

        /**
         * Every setter returns the same builder so calls can be chained before passing it to
         * showActivity.
         */
        public NewPhotoAndVideoSelectBuilder setProjectId(String projectId) {
            this.projectId = projectId;
            return this;
        }

        public NewPhotoAndVideoSelectBuilder setAuthorId(String authorId) {
            this.authorId = authorId;
            return this;
        }

        public NewPhotoAndVideoSelectBuilder setClassifyName(String classifyName) {
            this.classifyName = classifyName;
            return this;
        }

        public NewPhotoAndVideoSelectBuilder setCopyVideoId(String copyVideoId) {
            this.copyVideoId = copyVideoId;
            return this;
        }

        public NewPhotoAndVideoSelectBuilder setFeedDemoId(String feedDemoId) {
            this.feedDemoId = feedDemoId;
            return this;
        }

        public NewPhotoAndVideoSelectBuilder setPlace(String place) {
            this.place = place;
            return this;
        }

        public NewPhotoAndVideoSelectBuilder setProjectName(String projectName) {
            this.projectName = projectName;
            return this;
        }

        public NewPhotoAndVideoSelectBuilder setTemplateId(String templateId) {
            this.templateId = templateId;
            return this;
        }

        public NewPhotoAndVideoSelectBuilder setTemplateName(String templateName) {
            this.templateName = templateName;
            return this;
        }

        public NewPhotoAndVideoSelectBuilder setTemplateVip(int templateVip) {
            this.templateVip = templateVip;
            return this;
        }

        public NewPhotoAndVideoSelectBuilder setThemeDemoId(String themeDemoId) {
            this.themeDemoId = themeDemoId;
            return this;
        }

        public NewPhotoAndVideoSelectBuilder setThemeName(String themeName) {
            this.themeName = themeName;
            return this;
        }

        public NewPhotoAndVideoSelectBuilder setTopicId(int topicId) {
            this.topicId = topicId;
            return this;
        }

        /**
         * Prints only bucket, isAdd, topicId, isEdit and copyVideoId, the last under the label
         * "from"; isEdit appears only here and is not put into the launch intent.
         */
        @Override
        public String toString() {
            return "NewPhotoAndVideoSelectBuilder{" +
                    "bucket='" + bucket + '\'' +
                    ", is_add=" + isAdd +
                    ", topic_id=" + topicId +
                    ", is_edit=" + isEdit +
                    ", from='" + copyVideoId + '\'' +
                    '}';
        }
    }
}
