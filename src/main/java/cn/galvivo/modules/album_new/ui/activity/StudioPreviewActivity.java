/*
 * Hosts the album studio preview. It reads launch extras into fields and into the shared
 * MediaSingleInstance singleton, builds eight hidden tab fragments, and drives a PreviewPlayer
 * that renders through the session's AlbumRenderContext. Edits arrive as EventBus events or
 * activity results. Each one shows the loading overlay, waits for
 * ShortFilmJSONManager.ensureDefaultExist, then after a short handler delay pushes template, user,
 * MV and text configs into the render context and restarts playback from frame 0. The volatile
 * flags surfaceReady, rebuilding, preparing, stopped, resumed and requestBusy coordinate surface
 * callbacks, lifecycle and reloads. Export passes duration checks, a server HD query and a
 * definition choice before the share screen opens.
 */
package cn.galvivo.modules.album_new.ui.activity;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import analytics2.StatUtil;
import api.ApiClient;
import app.config.AppConfig;
import app.draft.AlbumRenderSession;
import app.draft.DraftManager;
import app.draft.ExportRequestBuilder;
import app.draft.MediaTimeUtil;
import app.draft.PopupHelper;
import app.draft.TemplateLoader;
import app.startup.AppStartupTask;
import cn.galvivo.utilcode.util.StatusBarUtil;
import app.util2.ViewClickHelper;
import popup.PopItem;
import exiting.RecommendMusicListener;
import navigation.PushJumpHandler;
import loading.LoadingManager;

import cn.galvivo.application.BasePermissionActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.MusicNetBeanResponse;
import cn.galvivo.bean.eventbus.BuyVipSuccessEvent;
import cn.galvivo.consts.ColorvEvent;
import cn.galvivo.consts.ColorvEventId;
import cn.galvivo.modules.album_new.model.bean.CloudAskRequest;
import cn.galvivo.modules.album_new.model.bean.MediaSingleInstance;
import cn.galvivo.modules.album_new.model.bean.MusicBean;
import cn.galvivo.modules.album_new.model.bean.MusicUpdateEvent;
import cn.galvivo.modules.album_new.model.bean.MvChangeEvent;
import cn.galvivo.modules.album_new.model.bean.NewAlbumAskBean;
import cn.galvivo.modules.album_new.model.bean.NewVideoShareBuilder;
import cn.galvivo.modules.album_new.model.bean.RecommendQueryResponse;
import cn.galvivo.modules.album_new.model.bean.StudioSoundInfo;
import cn.galvivo.modules.album_new.model.bean.SubTitleTypeFaceBody;
import cn.galvivo.modules.album_new.model.bean.TemplateChangeEvent;
import cn.galvivo.modules.album_new.model.bean.TemplateListBody;
import cn.galvivo.modules.album_new.model.bean.TemplateTipResponse;
import cn.galvivo.modules.album_new.model.bean.TextChangeEvent;
import cn.galvivo.modules.album_new.model.bean.TextColorEvent;
import cn.galvivo.modules.album_new.model.bean.TextEffectEvent;
import cn.galvivo.modules.album_new.model.bean.TypeFaceEvent;
import cn.galvivo.modules.album_new.model.bean.VideoHDResponse;
import cn.galvivo.modules.album_new.model.bean.VideoTextStyleEvent;
import cn.galvivo.modules.album_new.model.msgevent.RecommendMusicEvent;
import cn.galvivo.modules.album_new.presenter.RecommendMusicPresenter;
import cn.galvivo.modules.album_new.ui.dialog.RecommendMusicDialog;
import cn.galvivo.modules.album_new.ui.dialog.RecommendMusicLoadingDialog;
import cn.galvivo.modules.album_new.ui.dialog.ShareLimitDialog;
import cn.galvivo.modules.album_new.ui.dialog.VideoHDSelectDialog;
import cn.galvivo.modules.album_new.ui.dialog.VideoHDTipDialog;
import cn.galvivo.modules.album_new.ui.fragment.StudioEditFragment;
import cn.galvivo.modules.album_new.ui.fragment.StudioMusicFragment;
import cn.galvivo.modules.album_new.ui.fragment.StudioSubTitleFragment;
import cn.galvivo.modules.album_new.ui.fragment.SubTitleColorFragment;
import cn.galvivo.modules.album_new.ui.fragment.SubTitleEffectFragment;
import cn.galvivo.modules.album_new.ui.fragment.SubTitleTypefaceFragment;
import cn.galvivo.modules.album_new.ui.fragment.SubtitleVideoEffectFragment;
import cn.galvivo.modules.album_new.ui.fragment.TemplateFragment;
import cn.galvivo.ui.activity.VipOrderActivity;
import cn.galvivo.modules.short_film.manager.ShortFilmJSONManager;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.stat.KeyValueEvent;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.renderer.PreviewPlayer;
import cn.galvivo.renderer.renderer.album.AlbumRenderContext;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.handler.DraftHandler;
import cn.galvivo.ui.handler.SlidePrivilegeHandler;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.DateUtils;
import cn.galvivo.util.FileUtil;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.NetworkUtil;
import cn.galvivo.utils.SDCardUtils;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utils.event.LoginEvent;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StudioPreviewActivity extends BasePermissionActivity implements PreviewPlayer.Listener, View.OnClickListener, StudioSubTitleFragment.SubTitleEffectListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Chainable holder for launch options; showActivity copies its values into intent extras, and
     * readIntentExtras reads them back under the same keys. topicId and templateId default to -1,
     * which onCreate and initView treat as absent; homeworkId defaults to 0. Each setter returns
     * this, so new LaunchParams().setTopicId(5).setEdit(true) yields a holder with topic 5, edit
     * on and every other value at its default.
     */
    public static class LaunchParams {
        public boolean isEdit;
        public String projectId;
        public String projectName;
        public String templateName;
        public int privacyType;
        public String quickTempId;
        public boolean isRecommend;
        public boolean uploadPhotoToGetMusic;
        public String place;
        public String copyVideoId;
        public String authorId;
        public String demoId;
        public String feedDemoId;
        public int templateVip;
        public String themeDemoId;
        public String classifyName;
        public String themeName;
        public int topicId = -1;
        public int homeworkId = 0;
        public int templateId = -1;

        public LaunchParams setTopicId(int topicId) {
            this.topicId = topicId;
            return this;
        }

        public LaunchParams setProjectId(String projectId) {
            this.projectId = projectId;
            return this;
        }

        public LaunchParams setProjectName(String projectName) {
            this.projectName = projectName;
            return this;
        }

        public LaunchParams setTemplateId(int templateId) {
            this.templateId = templateId;
            return this;
        }

        public LaunchParams setTemplateName(String templateName) {
            this.templateName = templateName;
            return this;
        }

        public LaunchParams setUploadPhotoToGetMusic(boolean uploadPhotoToGetMusic) {
            this.uploadPhotoToGetMusic = uploadPhotoToGetMusic;
            return this;
        }

        public LaunchParams setQuickTempId(String quickTempId) {
            this.quickTempId = quickTempId;
            return this;
        }

        public LaunchParams setPlace(String place) {
            this.place = place;
            return this;
        }

        public LaunchParams setAuthorId(String authorId) {
            this.authorId = authorId;
            return this;
        }

        public LaunchParams setClassifyName(String classifyName) {
            this.classifyName = classifyName;
            return this;
        }

        public LaunchParams setCopyVideoId(String copyVideoId) {
            this.copyVideoId = copyVideoId;
            return this;
        }

        public LaunchParams setDemoId(String demoId) {
            this.demoId = demoId;
            return this;
        }

        public LaunchParams setFeedDemoId(String feedDemoId) {
            this.feedDemoId = feedDemoId;
            return this;
        }

        public LaunchParams setTemplateVip(int templateVip) {
            this.templateVip = templateVip;
            return this;
        }

        public LaunchParams setThemeDemoId(String themeDemoId) {
            this.themeDemoId = themeDemoId;
            return this;
        }

        public LaunchParams setThemeName(String themeName) {
            this.themeName = themeName;
            return this;
        }

        public LaunchParams setHomeworkId(int homeworkId) {
            this.homeworkId = homeworkId;
            return this;
        }

        public LaunchParams setEdit(boolean edit) {
            isEdit = edit;
            return this;
        }

        // WorkMenuController passes a local work's privacy type, which may be unset
        public LaunchParams setPrivacyType2(Integer privacyType) {
            // A null argument leaves privacyType unchanged, which is 0 unless setPrivacyType ran
            // before, instead of unboxing null into an int.
            if (privacyType != null) {
                this.privacyType = privacyType;
            }
            return this;
        }

        public LaunchParams setPrivacyType(int privacyType) {
            this.privacyType = privacyType;
            return this;
        }

        public int getTopicId() {
            return topicId;
        }

        public String getProjectId() {
            return projectId;
        }

        public int getTemplateId() {
            return templateId;
        }

        public String getTemplateName() {
            return templateName;
        }

        public boolean isUploadPhotoToGetMusic() {
            return uploadPhotoToGetMusic;
        }

        public boolean isRecommend() {
            return isRecommend;
        }

        public String getQuickTempId() {
            return quickTempId;
        }

        public String getPlace() {
            return place;
        }

        public String getAuthorId() {
            return authorId;
        }

        public String getDemoId() {
            return demoId;
        }

        public String getFeedDemoId() {
            return feedDemoId;
        }

        public int getTemplateVip() {
            return templateVip;
        }

        public String getClassifyName() {
            return classifyName;
        }

        public String getThemeDemoId() {
            return themeDemoId;
        }

        public String getThemeName() {
            return themeName;
        }

        public int getHomeworkId() {
            return homeworkId;
        }

        public boolean isEdit() {
            return isEdit;
        }

        public String getCopyVideoId() {
            return copyVideoId;
        }

        public int getPrivacyType() {
            return privacyType;
        }
    }

    /**
     * Request codes dispatched in onActivityResult. The first four trigger a reload only when the
     * result code is 666; EDIT_REQUEST_CODE reloads whatever the result code is.
     */
    public static final int SELECT_MUSIC_REQUEST_CODE = 4391;
    public static final int SELECT_MV_REQUEST_CODE = 4392;
    public static final int SELECT_RECORD_REQUEST_CODE = 4393;
    public static final int SELECT_SUBTITLE_LIST_REQUEST_CODE = 4394;
    public static final int EDIT_REQUEST_CODE = 4395;

    /**
     * ALBUM_TYPE is sent as the video_type value in the definition-choice analytics events at the
     * end of this class.
     */
    public static final String SHORT_TYPE = "short";
    public static final String ALBUM_TYPE = "album";

    /**
     * Launch values copied from the intent by readIntentExtras; topicId and templateId hold -1
     * when absent. templateId is overwritten when a TemplateChangeEvent carries a numeric id,
     * while the share flow reads the template id and vip from MediaSingleInstance instead of these
     * fields.
     */
    public int topicId;
    public String projectId;
    public String projectName;
    public int homeworkId;
    public int templateId;
    public String templateName;
    public boolean uploadPhotoToGetMusic;
    public boolean isRecommend;
    public String quickTempId;
    public String place;
    public String copyVideoId;
    public String authorId;
    public String demoId;
    public String feedDemoId;
    public int templateVip;
    public String classifyName;
    public String themeDemoId;
    public String themeName;
    public boolean isEdit;
    public int privacyType;
    /**
     * Result of the last successful HD query in submitAlbumAsk. onDefinitionSelected and its
     * upgrade callbacks read hd, fhd and vip_route from it, and the definition dialog is only
     * opened after it has been set.
     */
    public VideoHDResponse videoHdInfo;

    /**
     * When true, the four tabs address fragments 4 to 7 instead of 0 to 3 (see switchTab), the tab
     * labels change, and pause() shows subtitleTabLayout instead of normalTabLayout.
     */
    public boolean subtitleMode;
    public ImageView pauseIcon;
    public ImageView playButton;
    public SeekBar progressSeekBar;
    public TextView timeLabel;
    public View loadingView;
    public TextView loadingText;
    public View loadingMask;
    public View pauseMask;

    public TextView templateTabText;
    public TextView musicTabText;
    public TextView subtitleTabText;
    public TextView editTabText;
    public View templateIndicator;
    public View musicIndicator;
    public View subtitleIndicator;
    public View editIndicator;
    public RelativeLayout normalTabLayout;
    public RelativeLayout subtitleTabLayout;
    public RelativeLayout playerContainer;
    public RelativeLayout controlBar;
    public FragmentManager fragmentManager;

    /**
     * The list order is the fragment position used by switchTab: 0 template, 1 music, 2 subtitle,
     * 3 edit, 4 subtitle effect, 5 video effect, 6 typeface, 7 color. Reordering the adds in
     * initView changes which page each tab opens.
     */
    public List<Fragment> fragments;
    public StudioMusicFragment musicFragment;
    public SubTitleEffectFragment subTitleEffectFragment;
    public SubTitleTypefaceFragment typefaceFragment;
    public SubTitleColorFragment colorFragment;
    public SubtitleVideoEffectFragment videoEffectFragment;
    public TemplateFragment templateFragment;

    /**
     * Guards the one-time teardown of the player and AlbumRenderSession that finish() and
     * onDestroy() share, so whichever of them runs first does the release and the other skips it.
     */
    public boolean released = false;
    public PreviewPlayer previewPlayer;

    /**
     * surfaceReady follows the texture callbacks; most player calls check it because the player is
     * destroyed with the surface and rebuilt when it returns. rebuilding is true only while
     * reloadTemplateConfig or reloadUserConfig tears down and rebuilds the player, and onStop,
     * onResume, pause and showPlayingState leave the player alone while it is set.
     */
    public volatile boolean surfaceReady = false;
    public volatile boolean rebuilding = false;

    /**
     * preparing blocks a second prepare until a frame is drawn. stopped means the player must be
     * prepared again rather than resumed, which is why play taps call prepareAtFrame when it is
     * set. resumed mirrors onResume and onPause and is checked before preparing or starting.
     */
    public volatile boolean preparing = false;
    public volatile boolean stopped = false;
    public volatile boolean resumed = true;

    /**
     * firstLoad limits loadTemplateTip to the first onResume. skipNextResume starts true, so the
     * onResume that follows onCreate does not prepare; the surface callback starts the first
     * render instead. Template and activity-result reloads set it again because they schedule
     * their own rebuild.
     */
    public boolean firstLoad = true;
    public volatile boolean skipNextResume = true;
    /**
     * Render state shared through AlbumRenderSession. It receives the template, user, MV and text
     * configs before each player setup, and it is released together with the session in finish or
     * onDestroy.
     */
    public AlbumRenderContext renderContext;

    public int textColor = Color.parseColor("#FFFFFF");
    public int currentTab = -1;

    /**
     * frameCount comes from the player in updateDurationFromPlayer and is 0 until then, which
     * makes updateProgress return early. frameIndex is the frame asked for by the last prepare, or
     * the one reported after prepare. seeking is true while the user drags the seek bar, so that
     * frame callbacks do not move it.
     */
    public int frameCount = 0;
    public int frameIndex = 0;
    public boolean seeking;

    /**
     * Created together with the activity on the main thread, so every runnable posted here runs on
     * the UI thread. onDestroy clears all its pending callbacks, which also drops reloads that are
     * still waiting on a delay.
     */
    public Handler handler = new Handler();
    /**
     * Shared parameters attached to most StatUtil events of this screen: device id, video type,
     * and the vip level when a user is logged in.
     */
    public Map<String, String> analyticsParams = new HashMap<>();

    /**
     * Set when a render request starts. It is cleared when a frame is drawn or when the request
     * ends early. While it is set, further requestRender or renderWithConfig calls are dropped and
     * only hide the loading overlay.
     */
    public volatile boolean requestBusy = false;

    public ValueAnimator progressAnimator;

    /**
     * guideTipHelper is created by loadTemplateTip and released in onDestroy. The recommendation
     * loading dialog is shown at launch when music should be picked from uploaded photos, and the
     * RecommendMusicEvent handler acts only while that dialog is showing. The recommendation
     * dialog is created once and then reused.
     */
    public PopupHelper guideTipHelper;
    public RecommendMusicLoadingDialog recommendLoadingDialog;
    public RecommendMusicDialog recommendMusicDialog;
    // 分享时长限制
    public LinearLayout shareLimitLayout;
    public ImageView shareLimitClose;
    public TextView shareLimitText, shareLimitHint;

    /**
     * Set by the RecommendMusicEvent handler and read by onExportRequested to decide which
     * recommendation-path events go out at export. hotResultSent marks an auto-applied hot result,
     * hotEmptySent marks an empty hot result, and recommendSent marks that the choice dialog was
     * shown.
     */
    public boolean hotResultSent;
    public boolean hotEmptySent;
    public boolean recommendSent;

    /**
     * Builds the intent only inside the ensureDefaultExist callback, so the activity starts once
     * that callback runs. quick_temp_id is added only when non-null. doneCallback, if given, runs
     * right after startActivity within the same callback.
     */
    public static void showActivity(Activity context, final LaunchParams params, final ShortFilmJSONManager.ActionCallback doneCallback) {
        ShortFilmJSONManager.INS.ensureDefaultExist(context, () -> {
            Intent intent = new Intent(context, StudioPreviewActivity.class);
            if (params.getQuickTempId() != null) {
                intent.putExtra("quick_temp_id", params.getQuickTempId());
            }
            intent.putExtra("is_recommend", params.isRecommend());
            intent.putExtra("is_edit", params.isEdit());
            intent.putExtra("topic_id", params.getTopicId());
            intent.putExtra("project_id", params.getProjectId());
            intent.putExtra("project_name", params.projectName);
            intent.putExtra("template_id", params.getTemplateId());
            intent.putExtra("template_name", params.getTemplateName());
            intent.putExtra("upload_photo_to_get_music", params.isUploadPhotoToGetMusic());
            intent.putExtra("homework_id", params.getHomeworkId());
            intent.putExtra("place", params.getPlace());
            intent.putExtra("copy_video_id", params.getCopyVideoId());
            intent.putExtra("author_id", params.getAuthorId());
            intent.putExtra("demo_id", params.getDemoId());
            intent.putExtra("feed_demo_id", params.getFeedDemoId());
            intent.putExtra("template_vip", params.getTemplateVip());
            intent.putExtra("theme_demo_id", params.getThemeDemoId());
            intent.putExtra("classify_name", params.getClassifyName());
            intent.putExtra("theme_name", params.getThemeName());
            intent.putExtra("privacy_type", params.getPrivacyType());
            context.startActivity(intent);
            if (doneCallback != null) {
                doneCallback.onAction();
            }
        });
    }

    public static void showActivity(Activity context, LaunchParams params) {
        showActivity(context, params, null);
    }

    /**
     * Lighter entry that passes only the quick template id and the recommend flag. Every other
     * extra falls back to the defaults in readIntentExtras, such as -1 for the topic and template
     * ids and false for is_edit.
     */
    public static void showActivity(final Activity context, final String quickTempId, final boolean isRecommend) {
        ShortFilmJSONManager.INS.ensureDefaultExist(context, () -> {
            Intent intent = new Intent(context, StudioPreviewActivity.class);
            intent.putExtra("quick_temp_id", quickTempId);
            intent.putExtra("is_recommend", isRecommend);
            context.startActivity(intent);
        });
    }

    /**
     * Only an Activity context goes through ensureDefaultExist. Any other context starts the
     * screen at once through PushJumpHandler, and startAtNav is passed through in both cases.
     */
    public static void showActivity(Context context, final boolean isEdit, boolean startAtNav) {
        if (context instanceof Activity) {
            ShortFilmJSONManager.INS.ensureDefaultExist((Activity) context, () -> {
                Intent intent = new Intent(context, StudioPreviewActivity.class);
                intent.putExtra("is_edit", isEdit);
                PushJumpHandler.startActivity(context, intent, startAtNav);
            });
        } else {
            Intent intent = new Intent(context, StudioPreviewActivity.class);
            intent.putExtra("is_edit", isEdit);
            PushJumpHandler.startActivity(context, intent, startAtNav);
        }
    }

    /**
     * The order of steps matters. readIntentExtras runs before the singleton is seeded, and
     * renderContext is taken before initView hands it to the player. EventBus registration comes
     * after initView, so handlers always find the fragments built there. The -1 checks keep a
     * missing topic or template id from overwriting what MediaSingleInstance already holds, while
     * projectId and projectName are copied even when null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558795);
        analyticsParams.put("udId", "" + AppConfig.deviceId);
        analyticsParams.put("videoType", "album");
        if (ServerHandler.getCurrentUser() != null) {
            analyticsParams.put("vip", "" + ServerHandler.getCurrentUser().getVip());
        }
        StatUtil.onEvent(61002010, analyticsParams);
        AppUtil.keepScreenOn(this);
        StatusBarUtil.setTranslucent(this);
        // Font and logo preparation runs on its own thread so onCreate does not block on it;
        // nothing in this class waits for it to finish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppStartupTask.prepareFontsAndLogo();
            }
        }).start();

        readIntentExtras();
        if (topicId != -1) {
            MediaSingleInstance.INSTANCE.topicId = String.valueOf(topicId);
        }
        MediaSingleInstance.INSTANCE.projectId = projectId;
        MediaSingleInstance.INSTANCE.projectName = projectName;
        if (templateId != -1) {
            MediaSingleInstance.INSTANCE.mTemplateId = String.valueOf(templateId);
            MediaSingleInstance.INSTANCE.templateId = String.valueOf(templateId);
        }
        // The loading dialog must be showing for the later RecommendMusicEvent to be handled at
        // all.
        if (uploadPhotoToGetMusic) {
            showRecommendLoading();
        }

        renderContext = AlbumRenderSession.getInstance().getRenderContext();

        initView();
        EventBus.getDefault().register(this);
        // A draft save is started on every creation. isToNewAlbum is set last, after the view and
        // the render setup.
        saveAlbumDraft();
        MediaSingleInstance.INSTANCE.isToNewAlbum = true;
    }

    /**
     * The defaults here are the unset values that the rest of the class tests: -1 for topic_id and
     * template_id, 0 for homework_id, template_vip and privacy_type, and false for the flags.
     * getIntent() is used, so a later onNewIntent does not change these fields.
     */
    public final void readIntentExtras() {
        isEdit = getIntent().getBooleanExtra("is_edit", false);
        topicId = getIntent().getIntExtra("topic_id", -1);
        projectId = getIntent().getStringExtra("project_id");
        projectName = getIntent().getStringExtra("project_name");
        templateId = getIntent().getIntExtra("template_id", -1);
        templateName = getIntent().getStringExtra("template_name");
        uploadPhotoToGetMusic = getIntent().getBooleanExtra("upload_photo_to_get_music", false);
        isRecommend = getIntent().getBooleanExtra("is_recommend", false);
        quickTempId = getIntent().getStringExtra("quick_temp_id");
        homeworkId = getIntent().getIntExtra("homework_id", 0);
        place = getIntent().getStringExtra("place");
        copyVideoId = getIntent().getStringExtra("copy_video_id");
        authorId = getIntent().getStringExtra("author_id");
        demoId = getIntent().getStringExtra("demo_id");
        feedDemoId = getIntent().getStringExtra("feed_demo_id");
        templateVip = getIntent().getIntExtra("template_vip", 0);
        themeDemoId = getIntent().getStringExtra("theme_demo_id");
        themeName = getIntent().getStringExtra("theme_name");
        classifyName = getIntent().getStringExtra("classify_name");
        privacyType = getIntent().getIntExtra("privacy_type", 0);
        // Video sound starts enabled on each launch; a MusicUpdateEvent later replaces it with the
        // music fragment's setting.
        MediaSingleInstance.INSTANCE.videoOpen = true;
    }

    /**
     * Binds the views by resource id and registers this activity as the single click and seek
     * listener. It then adds all eight fragments hidden in one transaction before switchTab(0)
     * shows the first. The seek bar starts with a max of 1000 until onPrepareReady replaces it
     * with the frame count.
     */
    public final void initView() {
        normalTabLayout = (RelativeLayout) findViewById(2131367183);
        subtitleTabLayout = (RelativeLayout) findViewById(2131367287);
        playerContainer = (RelativeLayout) findViewById(2131367236);
        controlBar = (RelativeLayout) findViewById(2131367077);
        View backButton = (ImageView) findViewById(2131364543);
        View subtitleBackButton = (ImageView) findViewById(2131364544);
        View subtitleConfirmButton = findViewById(2131364169);
        pauseIcon = (ImageView) findViewById(2131364185);
        shareLimitLayout = (LinearLayout) findViewById(2131365995);
        shareLimitText = (TextView) findViewById(2131369709);
        shareLimitHint = (TextView) findViewById(2131369710);
        shareLimitClose = (ImageView) findViewById(2131364332);
        pauseMask = findViewById(2131370725);
        View shareBtn = (Button) findViewById(2131370211);
        View saveBtn = (TextView) findViewById(2131370212);
        View templateTab = (LinearLayout) findViewById(2131365857);
        View musicTab = (LinearLayout) findViewById(2131365858);
        View subtitleTab = (LinearLayout) findViewById(2131365859);
        View editTab = (LinearLayout) findViewById(2131365860);

        templateTabText = (TextView) findViewById(2131369649);
        musicTabText = (TextView) findViewById(2131369650);
        subtitleTabText = (TextView) findViewById(2131369651);
        editTabText = (TextView) findViewById(2131369652);
        templateIndicator = findViewById(2131370517);
        musicIndicator = findViewById(2131370518);
        subtitleIndicator = findViewById(2131370519);
        editIndicator = findViewById(2131370520);

        playButton = (ImageView) findViewById(2131364448);
        progressSeekBar = (SeekBar) findViewById(2131366723);
        progressSeekBar.setMax(1000);
        timeLabel = (TextView) findViewById(2131369964);
        loadingView = findViewById(2131366080);
        loadingText = (TextView) findViewById(2131366081);
        loadingMask = findViewById(2131366078);

        // The loading mask is registered but has no case in onClick, so a tap on it falls to the
        // default branch and only reaches click tracking, while the mask still takes the touch.
        loadingMask.setOnClickListener(this);
        backButton.setOnClickListener(this);
        subtitleBackButton.setOnClickListener(this);
        subtitleConfirmButton.setOnClickListener(this);
        shareLimitLayout.setOnClickListener(this);
        shareLimitClose.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        templateTab.setOnClickListener(this);
        musicTab.setOnClickListener(this);
        subtitleTab.setOnClickListener(this);
        editTab.setOnClickListener(this);
        playButton.setOnClickListener(this);
        controlBar.setOnClickListener(this);
        pauseIcon.setOnClickListener(this);
        progressSeekBar.setOnSeekBarChangeListener(this);

        fragmentManager = getSupportFragmentManager();
        fragments = new ArrayList<Fragment>();

        // The template fragment gets topic_id and template_id only when they were set, and it gets
        // them as strings.
        Bundle bundle = new Bundle();
        if (topicId != -1) {
            bundle.putString("topic_id", String.valueOf(topicId));
        }
        if (templateId != -1) {
            bundle.putString("template_id", String.valueOf(templateId));
        }
        templateFragment = TemplateFragment.newInstance(bundle);
        // 配乐音乐
        musicFragment = StudioMusicFragment.newInstance("studio");
        StudioSubTitleFragment subTitleFragment = new StudioSubTitleFragment();
        subTitleFragment.setEffectListener(this);
        StudioEditFragment editFragment = new StudioEditFragment();
        subTitleEffectFragment = new SubTitleEffectFragment();
        typefaceFragment = new SubTitleTypefaceFragment();
        colorFragment = new SubTitleColorFragment();
        videoEffectFragment = new SubtitleVideoEffectFragment();
        fragments.add(templateFragment);
        fragments.add(musicFragment);
        fragments.add(subTitleFragment);
        fragments.add(editFragment);
        fragments.add(subTitleEffectFragment);
        fragments.add(videoEffectFragment);
        fragments.add(typefaceFragment);
        fragments.add(colorFragment);

        // Every fragment is added and hidden in the same transaction, which leaves switchTab as
        // the only place that shows one. commitAllowingStateLoss lets the commit go through even
        // after state was saved.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            transaction.add(2131367130, fragments.get(i));
            transaction.hide(fragments.get(i));
        }
        transaction.commitAllowingStateLoss();
        switchTab(0);

        // The player is wired last; its onSurfaceTextureAvailable callback starts the first
        // render, so the fragments and views must already exist when it fires.
        previewPlayer = (PreviewPlayer) findViewById(2131366761);
        previewPlayer.setRenderContext(renderContext);
        previewPlayer.setListener(this);
    }

    /**
     * Returns the topic id as a string, or null when none was passed, which is the -1 case.
     */
    public String getTopicId() {
        if (topicId != -1) {
            return String.valueOf(topicId);
        }
        return null;
    }

    /**
     * Runs once per activity, on the first onResume that has a topic id; firstLoad is cleared as
     * soon as the request is subscribed, whatever the outcome. A 200 response with a non-empty
     * kind shows the guide popup on the template tab after 1 second. Three seconds later it moves,
     * with a new message, to the music tab and is dismissed after another three. Any other outcome
     * hides PopupHelper globally.
     */
    @SuppressLint("AutoDispose")
    public final void loadTemplateTip() {
        if (topicId != -1 && firstLoad) {
            ApiClient.getInstance().getOrCreateApiService().getShortFilmTemplateTips(topicId, AlbumRenderContext.getRenderVersion())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new Observer<BaseResponse<TemplateTipResponse>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            addSubscribe(d);
                        }

                        @Override
                        public void onNext(BaseResponse<TemplateTipResponse> baseResponse) {
                            if (baseResponse.state == 200) {
                                if (baseResponse.data != null && ValidationUtils.isStringNotEmpty(baseResponse.data.kind)) {
                                    templateTabText.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Only this first step checks isFinishing. The two
                                            // later steps are posted to MyApplication's UI
                                            // handler, not this.handler, so onDestroy's
                                            // removeCallbacksAndMessages does not cancel them.
                                            if (isFinishing())
                                                return;
                                            PopupHelper.setVisible(true);
                                            guideTipHelper = new PopupHelper();
                                            guideTipHelper.show(templateTabText);
                                            MyApplication.getUiHandler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    guideTipHelper.dismiss();
                                                    guideTipHelper.setMessage("新增诗词MV");
                                                    guideTipHelper.show(musicTabText);
                                                    MyApplication.getUiHandler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            guideTipHelper.dismiss();
                                                        }
                                                    }, 3000);
                                                }
                                            }, 3000);
                                        }
                                    }, 1000);
                                } else {
                                    PopupHelper.setVisible(false);
                                }
                            } else {
                                PopupHelper.setVisible(false);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            PopupHelper.setVisible(false);
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
            firstLoad = false;
        }
    }

    /**
     * @param tab 0-模板/照片字幕，1-配乐/视频字幕，2-字幕/字体，3-编辑/颜色
     */
    public final void switchTab(int tab) {
        // Maps the tab to a fragment position by adding 4 in subtitle mode; for example tab 2 in
        // subtitle mode gives 6, the typeface fragment. Asking for the position already shown
        // returns before any analytics or UI work.
        int fragmentPos = (subtitleMode ? 4 : 0) + tab;
        if (currentTab == fragmentPos) {
            return;
        }
        // Each fragment position logs its own analytics event on switching; positions outside 0 to
        // 7 log nothing.
        switch (fragmentPos) {
            case 0:
                StatUtil.onEvent(61002002, analyticsParams);
                break;
            case 1:
                StatUtil.onEvent(40013, analyticsParams);
                break;
            case 2:
                StatUtil.onEvent(40014, analyticsParams);
                break;
            case 3:
                StatUtil.onEvent(61002003, analyticsParams);
                break;
            case 4:
                StatUtil.onEvent(61007007, analyticsParams);
                break;
            case 5:
                StatUtil.onEvent(61007008, analyticsParams);
                break;
            case 6:
                StatUtil.onEvent(61007009, analyticsParams);
                break;
            case 7:
                StatUtil.onEvent(61007010, analyticsParams);
                break;
            default:
                break;
        }
        currentTab = fragmentPos;

        // All four labels and indicators are reset first and the labels rewritten for the current
        // mode. Then only the tab passed in is highlighted, so for tab 0 to 3 exactly one
        // indicator is visible.
        templateTabText.setTextColor(textColor);
        musicTabText.setTextColor(textColor);
        subtitleTabText.setTextColor(textColor);
        editTabText.setTextColor(textColor);

        templateIndicator.setVisibility(View.GONE);
        musicIndicator.setVisibility(View.GONE);
        subtitleIndicator.setVisibility(View.GONE);
        editIndicator.setVisibility(View.GONE);

        if(subtitleMode){
            templateTabText.setText("照片字幕");
            musicTabText.setText("视频字幕");
            subtitleTabText.setText("字体");
            editTabText.setText("颜色");
        }else {
            templateTabText.setText("模板");
            musicTabText.setText("配乐");
            subtitleTabText.setText("字幕");
            editTabText.setText("编辑");
        }

        int colorFFFFFF = Color.parseColor("#FFFFFF");
        if (tab == 0) {
            templateTabText.setTextColor(colorFFFFFF);
            templateIndicator.setVisibility(View.VISIBLE);
        } else if (tab == 1) {
            musicTabText.setTextColor(colorFFFFFF);
            musicIndicator.setVisibility(View.VISIBLE);
        }else if(tab==2){
            subtitleTabText.setTextColor(colorFFFFFF);
            subtitleIndicator.setVisibility(View.VISIBLE);
        } else if (tab == 3) {
            editTabText.setTextColor(colorFFFFFF);
            editIndicator.setVisibility(View.VISIBLE);
        }

        // Only the fragment at fragmentPos is shown and marked visible to the user; all the others
        // are hidden and marked not visible.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            if (i == fragmentPos) {
                transaction.show(fragments.get(i));
                fragments.get(i).setUserVisibleHint(true);
            } else {
                transaction.hide(fragments.get(i));
                fragments.get(i).setUserVisibleHint(false);
            }
        }
        transaction.commitAllowingStateLoss();
        // The music list adapter is refreshed each time the music page becomes the shown fragment.
        if (fragmentPos == 1) {
            musicFragment.notifyAdapterChanged();
        }
    }

    /**
     * resumed is set and the tip is loaded before the skip check, so the resume right after
     * onCreate or after an activity result still updates them. Later resumes restart playback only
     * when onStop stopped the player and no rebuild is running. Preparing at the seek bar's
     * progress continues the preview near the frame where it stopped.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d("StudioPreviewActivity---", "onResume");
        resumed = true;
        loadTemplateTip();
        if (skipNextResume) {
            skipNextResume = false;
            return;
        }
        if (surfaceReady && !rebuilding) {
            if (stopped) {
                prepareAtFrame(progressSeekBar.getProgress());
                LogUtil.d("StudioPreviewActivity---", "onResume prepare");
            }
        }
    }

    /**
     * Clearing resumed makes prepareAtFrame give up and hide the overlay until the next onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        LogUtil.d("StudioPreviewActivity---", "onPause");
        resumed = false;
    }

    /**
     * Stops the player only when it is not already stopped, no rebuild is running and a surface
     * exists. Clearing preparing here lets the prepare on the next onResume go through.
     */
    @Override
    public void onStop() {
        super.onStop();
        LogUtil.d("StudioPreviewActivity---", "onStop");
        if (rebuilding) {
            return;
        }
        if (stopped) {
            return;
        }
        if (surfaceReady) {
            if (previewPlayer != null) {
                LogUtil.d("StudioPreviewActivity---", "onStop previewPlayer stop");
                previewPlayer.stop();
                stopped = true;
                preparing = false;
            }
        }
    }

    /**
     * Synchronized and guarded by preparing, so a burst of requests starts only one prepare.
     * preparing is cleared when the first frame is drawn, in onFrameDrawn, or when onStop stops
     * the player.
     */
    public final synchronized void prepareAtFrame(int index) {
        LogUtil.d("StudioPreviewActivity---",  " prepare  " + surfaceReady + " " + !preparing);
        // When there is no surface or the activity is paused, the busy flag is cleared and the
        // overlay hidden so the UI does not stay blocked; no prepare happens until a later call.
        if (!surfaceReady || !resumed) {
            // 无法预览时取消loading
            requestBusy = false;
            scheduleHideLoading();
        }
        if (surfaceReady && resumed && !preparing && previewPlayer != null) {
            preparing = true;
            frameIndex = index;

            // The player is stopped before preparing, so running playback does not overlap the new
            // start frame. stopped is cleared now, and onPrepareReady starts playback later.
            previewPlayer.stop();
            previewPlayer.prepare(frameIndex);
            stopped = false;
        }
    }

    /**
     * Called by the player when a prepare completes. The seek bar max becomes the frame count, so
     * from here on progress and frame index share one scale; playback starts if the activity is in
     * the foreground or resumed. The view updates are posted to the handler and so run on the main
     * thread whichever thread delivers this callback. They refresh duration, frame count, label
     * and share-limit banner.
     */
    @Override
    public void onPrepareReady() {
        LogUtil.d("StudioPreviewActivity---", "onPrepareReady");
        this.stopped = false;
        scheduleHideLoading();
        if (previewPlayer != null) {
            progressSeekBar.setMax(previewPlayer.getFrameCount());
            progressSeekBar.setProgress(previewPlayer.getFrameIndex());
            if (AppUtil.isForeground(this, getClassName()) || resumed) {
                LogUtil.d("StudioPreviewActivity---", "onPrepareReady start");
                previewPlayer.start();
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("StudioPreviewActivity---", "onPrepareReady play");
                if (previewPlayer != null) {
                    showPlayingState(false);
                    updateDurationFromPlayer();
                    frameIndex = previewPlayer.getFrameIndex();
                    updateProgress(frameIndex);
                }
            }
        });
    }

    /**
     * Creates the draw thread and asks for a full render. This path loads the preview on first
     * start and again each time the surface is recreated.
     */
    @Override
    public void onSurfaceTextureAvailable() {
        LogUtil.d("StudioPreviewActivity---", "onSurfaceTextureAvailable");
        surfaceReady = true;
        if (previewPlayer != null) {
            previewPlayer.setupDrawThread();
        }
        requestRender();
    }

    /**
     * The player and its draw thread are torn down along with the surface;
     * onSurfaceTextureAvailable sets both up again.
     */
    @Override
    public void onSurfaceTextureDestroyed() {
        surfaceReady = false;
        LogUtil.d("StudioPreviewActivity---", "onSurfaceTextureDestroyed");
        if (previewPlayer != null) {
            LogUtil.d("StudioPreviewActivity---", "onSurfaceTextureDestroyed real destroy");
            previewPlayer.destroy();
            previewPlayer.destroyDrawThread();
        }
    }

    /**
     * Render errors are only printed. The loading overlay and requestBusy are not reset here.
     */
    @Override
    public void reportException(final Exception e) {
        e.printStackTrace();
    }

    @Override
    public void willDrawFrame(final int frameIndex) {
    }

    /**
     * Frame callbacks are posted to the handler so that onFrameDrawn updates views on the main
     * thread.
     */
    @Override
    public void didDrawFrame(final int frameIndex) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onFrameDrawn(frameIndex);
            }
        });
    }

    /**
     * A drawn frame ends both a prepare and a render request by clearing preparing and
     * requestBusy. When frame frameCount - 1 is drawn, for example 599 of 600, playback is marked
     * stopped, the label is reset to frame 0 and the UI paused. pause() then skips the player call
     * because stopped is set, and the next play tap prepares from frame 0.
     */
    private void onFrameDrawn(int frameIndex) {
        this.preparing = false;
        requestBusy = false; // 请求结束
        if (!seeking) {
            progressSeekBar.setProgress(frameIndex);
            updateProgress(frameIndex);
        }
        if (frameIndex == frameCount - 1) {
            // 播放结束
            stopped = true;
            updateProgress(0);
            pause();
        }
    }

    /**
     * Dispatches on the ids bound in initView. Every exit path, including the early returns,
     * reports the click to the auto-track helper.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            // Subtitle confirm button. When the effect fragment shows its unavailability alert,
            // the screen stays in subtitle mode. Otherwise the normal tabs return on the subtitle
            // tab, the current selections are rendered and a draft save starts.
            case 2131364169:
                StatUtil.onEvent(61007013, analyticsParams);
                if (subTitleEffectFragment.showAlertIfUnavailable()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                normalTabLayout.setVisibility(View.VISIBLE);
                subtitleTabLayout.setVisibility(View.GONE);
                subtitleMode = false;
                switchTab(2);
                requestStyleChange();
                saveAlbumDraft();
                break;
            // The pause overlay icon prepares again from frame 0 when the player is stopped, and
            // otherwise resumes it.
            case 2131364185:
                StatUtil.onEvent(61002011, analyticsParams);
                if (stopped) {
                    prepareAtFrame(0);
                } else {
                    showPlayingState(true);
                }
                break;
            case 2131364332:
                shareLimitLayout.setVisibility(View.GONE);
                shareLimitClose.setVisibility(View.GONE);
                break;
            // The selected state is flipped first and then picks the direction. Selected means
            // play, from frame 0 if the player is stopped; unselected pauses, unless a prepare is
            // still pending.
            case 2131364448:
                StatUtil.onEvent(61002001, analyticsParams);
                playButton.setSelected(!playButton.isSelected());
                if (playButton.isSelected()) {
                    if (stopped) {
                        LogUtil.d("StudioPreviewActivity---", "play button prepare");
                        prepareAtFrame(0);
                    } else {
                        LogUtil.d("StudioPreviewActivity---", "play button play");
                        showPlayingState(true);
                    }
                } else {
                    if (!preparing) {
                        LogUtil.d("StudioPreviewActivity---", "play button pause");
                        pause();
                    }
                }
                break;
            // The back button and the system back key both lead to goToEditor outside subtitle
            // mode; the subtitle back button leaves subtitle mode instead.
            case 2131364543:
                goToEditor();
                break;
            case 2131364544:
                exitSubtitleMode();
                break;
            case 2131365857:
                if (musicFragment != null) {
                    musicFragment.dismissTip();
                }
                switchTab(0);
                break;
            case 2131365858:
                // Unlike the other three tabs, the music tab dismisses the music tip only in
                // subtitle mode.
                if (musicFragment != null && subtitleMode) {
                    musicFragment.dismissTip();
                }
                switchTab(1);
                break;
            case 2131365859:
                if (musicFragment != null) {
                    musicFragment.dismissTip();
                }
                switchTab(2);
                break;
            case 2131365860:
                if (musicFragment != null) {
                    musicFragment.dismissTip();
                }
                switchTab(3);
                break;
            case 2131365995:
                StatUtil.onEvent(53502002);
                showShareLimitDialog();
                break;
            // A tap on the control bar pauses playback, but not while a prepare is pending.
            case 2131367077:
                if (!preparing) {
                    StatUtil.onEvent(61002012, analyticsParams);
                    pause();
                }
                break;
            // The share button is disabled against repeat taps and playback is paused. The export
            // starts only with a network connection and after ensureDefaultExist calls back.
            case 2131370211:
                ViewClickHelper.disableClick(v);
                StatUtil.onEvent(40012, analyticsParams);
                pause();
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtils2.showShortToast("网络异常，请检查网络后重试");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                ShortFilmJSONManager.INS.ensureDefaultExist(this, () -> onExportRequested());
                break;
            // Save-draft button: logs the tap and starts the blocking draft save with its result
            // dialog.
            case 2131370212:
                StatUtil.onEvent(40011, analyticsParams);
                // 保存草稿
                startDraftSave();
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * The export checks start only when a preview has set a positive duration; either way the
     * chosen music is reported afterwards. The MV music id takes precedence, and the music list is
     * used only when there is no MV music. The recommendation-path events depend on the flags that
     * the RecommendMusicEvent handler set.
     */
    private void onExportRequested() {
        if (MediaSingleInstance.INSTANCE.duration > 0) {
            checkShareDurationLimit();
            HashMap<String, String> param = new HashMap<>();
            param.put("template_id", MediaSingleInstance.INSTANCE.templateId);
            StatUtil.onEvent(10018, param);
        } else {
            ToastUtils2.showToast(this, "还没有预览呢");
        }

        Map<String, String> map = new HashMap<>();
        // 上报用户选择的音乐
        JSONArray musicIds = new JSONArray();
        MusicNetBeanResponse.MusicBean mv_music = MediaSingleInstance.INSTANCE.mvMusicBean;
        if (mv_music != null) {
            musicIds.put(mv_music.id);
        } else if (ValidationUtils.isCollectionNotEmpty(MediaSingleInstance.INSTANCE.musicBeanList)) {
            for (MusicBean musicBean : MediaSingleInstance.INSTANCE.musicBeanList) {
                musicIds.put(musicBean.musicId);
            }
        }
        map.put("musicIds", musicIds.toString());
        if (MediaSingleInstance.INSTANCE.draft != null) {
            map.put("codeId", MediaSingleInstance.INSTANCE.draft.getSlideCode());
        }
        if (MediaSingleInstance.INSTANCE.template_data != null) {
            map.put("templateId", "" + MediaSingleInstance.INSTANCE.template_data.template_id);
        }

        if (isRecommend) {
            map.put("quick_temp_id", quickTempId);
        }
        // One JSON snapshot of the map is shared by all the ColorvEvent calls below; quick_temp_id
        // appears in it only for recommended launches.
        JSONObject json = new JSONObject(map);
        if (recommendSent) {
            StatUtil.onEvent(51801005, map);
            ColorvEvent.onEvent(51801031, ColorvEventId.MUSIC_RECOMMEND_PATH_EVENTS.values().length,
                    ColorvEventId.MUSIC_RECOMMEND_PATH_EVENTS.encode.ordinal(), json);
        }
        if (hotResultSent) {
            ColorvEvent.onEvent(51801037, ColorvEventId.MUSIC_RECOMMEND_PATH_HOT_EVENTS_RESULT.values().length,
                    ColorvEventId.MUSIC_RECOMMEND_PATH_HOT_EVENTS_RESULT.encode.ordinal(), json);
        }
        if (hotEmptySent) {
            ColorvEvent.onEvent(51801034, ColorvEventId.MUSIC_RECOMMEND_PATH_HOT_EVENTS.values().length,
                    ColorvEventId.MUSIC_RECOMMEND_PATH_HOT_EVENTS.encode.ordinal(), json);
        }
        if (isRecommend) {
            ColorvEvent.onEvent(51904007, ColorvEventId.MUSIC_RECOMMEND_PATH_HOT_EVENTS2.values().length,
                    ColorvEventId.MUSIC_RECOMMEND_PATH_HOT_EVENTS2.encode.ordinal(), json);
        }
    }

    /**
     * Each limit allows one extra second: with a creation limit of 60, a duration of 61 passes and
     * 62 shows the dialog. Past the creation limit an information dialog appears and the export
     * stops. Past the share limit the user may confirm and continue to the HD query. Otherwise the
     * query runs at once.
     */
    public final void checkShareDurationLimit() {
        // 视频时长校验
        int duration = (int) MediaSingleInstance.INSTANCE.duration;
        int createTime = SlidePrivilegeHandler.INS.getCreateTime();
        if (duration > createTime + 1) {
            StatUtil.onEvent(20243);
            CommonDialog editorCommonDialog = new CommonDialog(this);
            editorCommonDialog.setCancelVisible(false);
            String formatStr = DateUtils.formatDuration(createTime, MyApplication.getToString(2131887641));
            editorCommonDialog.setMessage(formatStr);
            editorCommonDialog.setConfirmText("确定");
            editorCommonDialog.setListener(new CommonDialog.ActionListener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm() {
                }
            });
            editorCommonDialog.show();
            return;
        }
        int videoShareTimeLimit = SlidePrivilegeHandler.INS.getVideoShareTimeLimit();
        if (duration > videoShareTimeLimit + 1) {
            StatUtil.onEvent(53502009);
            String shareLine = DateUtils.formatDuration(videoShareTimeLimit, MyApplication.getToString(2131887668));
            CommonDialog cloudShareDialog = new CommonDialog(this);
            cloudShareDialog.setMessage(shareLine);
            cloudShareDialog.setCancelText("取消");
            cloudShareDialog.setConfirmText("确定");
            cloudShareDialog.setListener(new CommonDialog.ActionListener() {
                @Override
                public void onCancel() {
                    StatUtil.onEvent(53502010);
                }

                @Override
                public void onConfirm() {
                    StatUtil.onEvent(53502011);
                    fetchCloudAskAndSubmit(StudioPreviewActivity.this);
                }
            });
            cloudShareDialog.show();
            return;
        }
        fetchCloudAskAndSubmit(this);
    }

    /**
     * Builds the CloudAskRequest on the AsyncTask thread pool while a progress dialog is showing.
     * The result is used on the main thread only if the activity is still alive; otherwise the
     * dialog is just dismissed.
     */
    public final void fetchCloudAskAndSubmit(final Context context) {
        final CustomProgressDialog progressDialog = AppUtil.getProgressDialog(this, MyApplication.getToString(R.string.loading));
        AppUtil.safeShow(progressDialog);
        new AsyncTask<Void, Void, CloudAskRequest>() {
            @Override
            protected CloudAskRequest doInBackground(Void... voids) {
                CloudAskRequest cloudAskBean = CloudAskRequest.getCloudAskBean();
                return cloudAskBean;
            }

            @Override
            protected void onPostExecute(CloudAskRequest cloudAskRequest) {
                if (isFinishing() || isDestroyed()) {
                    AppUtil.safeDismiss(progressDialog);
                } else {
                    submitAlbumAsk(context, progressDialog, cloudAskRequest);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sends the duration plus the template and user data to the HD query. A 200 response with data
     * is kept in videoHdInfo. If available, show_pop opens the definition dialog; otherwise the
     * server's hd and fhd flags go to the singleton and sharing starts. If not available, the
     * server's alert and routes appear, or a toast when none was sent. Other responses show msg,
     * failures a network toast; every path dismisses the dialog.
     */
    public final void submitAlbumAsk(final Context context, final CustomProgressDialog progressDialog, CloudAskRequest cloudAskBean) {
        NewAlbumAskBean albumAskBean = new NewAlbumAskBean();
        albumAskBean.duration = (int) MediaSingleInstance.INSTANCE.duration;
        albumAskBean.template_data = cloudAskBean.template_data;
        albumAskBean.user_data = cloudAskBean.user_data;
        ApiClient.getInstance().getApiService().askNewAlbumHd(albumAskBean).enqueue(new Callback<BaseResponse<VideoHDResponse>>() {
            @Override
            public void onResponse(Call<BaseResponse<VideoHDResponse>> call, Response<BaseResponse<VideoHDResponse>> response) {
                AppUtil.safeDismiss(progressDialog);
                if (response.body() != null && response.body().data != null && response.body().state == 200) {
                    videoHdInfo = response.body().data;
                    if (videoHdInfo.available) {
                        if (videoHdInfo.show_pop) {
                            openDefinitionDialog();
                        } else {
                            MediaSingleInstance.INSTANCE.isFHD = videoHdInfo.fhd;
                            MediaSingleInstance.INSTANCE.isHD = videoHdInfo.hd;
                            startVideoShareFlow();
                        }
                    } else {
                        if (videoHdInfo.alert_config != null) {
                            CommonDialog commonDialog = new CommonDialog(context);
                            commonDialog.setTitle(videoHdInfo.alert_config.title);
                            commonDialog.setMessage(videoHdInfo.alert_config.content);
                            commonDialog.setCancelText(videoHdInfo.alert_config.cancel_text);
                            commonDialog.setConfirmText(videoHdInfo.alert_config.ok_text);
                            // The title and the cancel button appear only when the server supplied
                            // text for them.
                            commonDialog.setTitleVisible(ValidationUtils.isStringNotEmpty(videoHdInfo.alert_config.title));
                            commonDialog.setCancelVisible(ValidationUtils.isStringNotEmpty(videoHdInfo.alert_config.cancel_text));
                            commonDialog.setListener(new CommonDialog.ActionListener() {
                                @Override
                                public void onCancel() {
                                    UnifyJumpHandler.INS.jump(StudioPreviewActivity.this, videoHdInfo.alert_config.cancel_route, false);
                                }

                                @Override
                                public void onConfirm() {
                                    UnifyJumpHandler.INS.jump(StudioPreviewActivity.this, videoHdInfo.alert_config.ok_route, false);
                                }
                            });
                            commonDialog.show();
                        } else {
                            ToastUtils2.showShortToast("接口异常");
                        }
                    }
                } else {
                    AppUtil.safeDismiss(progressDialog);
                    if (response.body() == null) {
                        ToastUtils2.showShortToast("接口异常");
                    } else {
                        ToastUtils2.showShortToast(response.body().msg);
                    }

                }
            }

            @Override
            public void onFailure(Call<BaseResponse<VideoHDResponse>> call, Throwable e1) {
                AppUtil.safeDismiss(progressDialog);
                ToastUtils2.showShortToast("网络异常，请检查网络后重试");
            }
        });
    }

    /**
     * Shows a preparing dialog, then waits 200 ms on the handler before launchVideoShare dismisses
     * it and opens the share screen.
     */
    public final void startVideoShareFlow() {
        final CustomProgressDialog progressDialog = AppUtil.showProgressDialog(this, "正在准备...");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                launchVideoShare(progressDialog);
            }
        }, 200);
    }

    /**
     * Aborts with a toast when storage space is short. Otherwise the preview is stopped and marked
     * stopped, so a later resume prepares again, and the share screen gets the launch values. The
     * template id and vip come from MediaSingleInstance, so a template switched on this screen is
     * the one used; quick_temp_id is sent only for recommended launches.
     */
    private void launchVideoShare(CustomProgressDialog progressDialog) {
        AppUtil.safeDismiss(progressDialog);
        if (!SDCardUtils.INS.sdcardHasEnoughSize()) {
            ToastUtils2.showToast(this, MyApplication.getToString(2131887219));
            return;
        }
        if (previewPlayer != null && surfaceReady) {
            previewPlayer.stop();
            stopped = true;
        }
        NewVideoShareBuilder builder = new NewVideoShareBuilder()
                .setTopic_id(topicId)
                .setProject_id(projectId)
                .setProject_name(projectName)
                .setHomework_id(homeworkId)
                .setPlace(place)
                .setTemplate_id(MediaSingleInstance.INSTANCE.templateId)
                .setTemplate_name(templateName)
                .setCopy_video_id(copyVideoId)
                .setAuthor_id(authorId)
                .setDemo_id(demoId)
                .setFeed_demo_id(feedDemoId)
                .setTemplate_vip(MediaSingleInstance.INSTANCE.templateVip)
                .setPrivacyType(privacyType)
                .setTheme_demo_id(themeDemoId)
                .setClassify_name(classifyName)
                .setTheme_name(themeName);
        if (isRecommend) {
            builder.setQuick_temp_id(quickTempId);
        }
        NewVideoShareActivity.showActivity(this, false, builder);
    }

    /**
     * Handles only updates without a music data change. The video-sound switch is read from the
     * music fragment, stored in the singleton and applied as player mute, with no rerender.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MusicUpdateEvent event) {
        LogUtil.d("StudioPreviewActivity---", "MusicUpdateEvent " + System.currentTimeMillis());
        if (!event.musicDataChange) {
            StudioSoundInfo soundInfo = musicFragment.buildSoundInfo();
            MediaSingleInstance.INSTANCE.videoOpen = soundInfo.videoOpen;
            if (previewPlayer != null) {
                previewPlayer.setMute(!MediaSingleInstance.INSTANCE.videoOpen);
            }
        }
    }

    /**
     * A numeric msg becomes the new templateId; the value "more" instead sets skipNextResume, so
     * the next onResume skips its prepare. In both cases the template is rendered again through
     * requestRender after ensureDefaultExist and a 100 ms delay.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final TemplateChangeEvent event) {
        showLoading("正在切换模板");
        if ("more".equals(event.msg)) {
            skipNextResume = true;
        } else {
            templateId = Integer.parseInt(event.msg);
        }
        ShortFilmJSONManager.INS.ensureDefaultExist(this, () -> onTemplateChangeReady());
    }

    /**
     * This handler and the MV, typeface, video text style and color handlers below follow one
     * pattern. Each shows its own loading text, then after ensureDefaultExist and a 100 ms delay
     * renders the user and text configs again from the current selections via
     * renderWithConfig(false, true).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TextChangeEvent event) {
        showLoading("正在更改字幕");
        ShortFilmJSONManager.INS.ensureDefaultExist(this, () -> onTextChangeReady());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MvChangeEvent event) {
        showLoading("正在更改MV字幕");
        ShortFilmJSONManager.INS.ensureDefaultExist(this, () -> onMvChangeReady());
    }

    /**
     * The color fragment restores its selection, with argument true, before the rerender is
     * queued, so buildTextConfig reads the restored color.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TextEffectEvent event) {
        showLoading("正在应用字体特效");
        colorFragment.restoreColorSelection(true);
        ShortFilmJSONManager.INS.ensureDefaultExist(this, () -> onTextEffectReady());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TypeFaceEvent event) {
        showLoading("正在应用字体");
        ShortFilmJSONManager.INS.ensureDefaultExist(this, () -> onTypeFaceReady());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VideoTextStyleEvent event) {
        showLoading("正在应用视频字幕");
        ShortFilmJSONManager.INS.ensureDefaultExist(this, () -> onVideoTextStyleReady());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TextColorEvent event) {
        showLoading("正在应用颜色...");
        ShortFilmJSONManager.INS.ensureDefaultExist(this, () -> onTextColorReady());
    }

    /**
     * Always switches the UI to the playing look. The player is resumed only when play is true and
     * the player exists with a surface, is not rebuilding and is not stopped. onPrepareReady
     * passes false because start() has already been called there.
     */
    public final void showPlayingState(boolean play) {
        pauseIcon.setVisibility(View.GONE);
        pauseMask.setVisibility(View.GONE);
        controlBar.setVisibility(View.VISIBLE);
        playButton.setSelected(true);
        if (play && surfaceReady && previewPlayer != null && !rebuilding && !stopped) {
            previewPlayer.resume();
        }
    }

    /**
     * Returns to the photo and video editor with the launch values. Recommended launches use an
     * intent with quick_temp_id, edit launches a bundle through
     * EditPhotoAndVideoActivity.showActivity, and other launches open nothing. copyVideoId is sent
     * as demo_video_id. The activity finishes in every case, and finish() releases the player.
     */
    public final void goToEditor() {
        StatUtil.onEvent(40010, analyticsParams);
        if (isRecommend) {
            Intent intent = new Intent(this, EditPhotoAndVideoActivity.class);
            intent.putExtra("quick_temp_id", quickTempId);
            intent.putExtra("isFromEditFragment", false);
            intent.putExtra("author_id", authorId);
            intent.putExtra("place", place);
            intent.putExtra("demo_id", demoId);
            intent.putExtra("feed_demo_id", feedDemoId);
            intent.putExtra("theme_demo_id", themeDemoId);
            intent.putExtra("demo_video_id", copyVideoId);
            intent.putExtra("classify_name", classifyName);
            intent.putExtra("theme_name", themeName);
            intent.putExtra("template_name", templateName);
            startActivity(intent);
        } else if (isEdit) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isFromEditFragment", false);
            bundle.putInt("topic_id", topicId);
            bundle.putString("project_id", projectId);
            bundle.putString("project_name", projectName);
            bundle.putInt("template_id", templateId);
            bundle.putString("template_name", templateName);
            bundle.putString("author_id", authorId);
            bundle.putString("place", place);
            bundle.putString("demo_id", demoId);
            bundle.putString("feed_demo_id", feedDemoId);
            bundle.putString("theme_demo_id", themeDemoId);
            bundle.putString("demo_video_id", copyVideoId);
            bundle.putString("classify_name", classifyName);
            bundle.putString("theme_name", themeName);
            EditPhotoAndVideoActivity.showActivity(this, bundle);
        }
        finish();
    }

    /**
     * Always switches to the paused look and to the tab layout for the current mode, and cancels
     * the progress animator if one exists. The player itself is paused only when it is running,
     * that is with a surface, not rebuilding and not stopped.
     */
    public final void pause() {
        pauseIcon.setVisibility(View.VISIBLE);
        pauseMask.setVisibility(View.VISIBLE);
        controlBar.setVisibility(View.GONE);
        if (null != progressAnimator) {
            progressAnimator.cancel();
        }

        if(subtitleMode){
            normalTabLayout.setVisibility(View.GONE);
            subtitleTabLayout.setVisibility(View.VISIBLE);
        }else {
            normalTabLayout.setVisibility(View.VISIBLE);
            subtitleTabLayout.setVisibility(View.GONE);
        }

        playButton.setSelected(false);
        if (rebuilding) {
            return;
        }
        if (stopped) {
            return;
        }
        if (surfaceReady) {
            if (previewPlayer != null) {
                previewPlayer.pause();
            }
        }
    }

    /**
     * Nothing happens until frameCount is known. The multiplier is seconds per frame, 1 divided by
     * the player's frame rate, with 0.05 used when there is no player.
     */
    public final void updateProgress(int frameIndex) {
        if (frameCount <= 0) {
            return;
        }
        if (progressSeekBar != null && !seeking) {
            progressSeekBar.setProgress(frameIndex);
        }
        // The time label divides frames by the player's frame rate, so 600 frames at 20 give 30
        // and frame 200 gives 10 before formatting.
        double fps = previewPlayer != null ? 1.0 / previewPlayer.getFrameRate() : 0.05;
        String total = MediaTimeUtil.formatLongDuration((long) (frameCount * fps));
        String current = MediaTimeUtil.formatLongDuration((long) (frameIndex * fps));

        if (timeLabel != null) {
            timeLabel.setText(current + "/" + total);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    /**
     * Marks the drag so that frame callbacks stop moving the seek bar until onStopTrackingTouch.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seeking = true;
        StatUtil.onEvent(157);
    }

    /**
     * Scales the seek position to a frame index and clamps it to 3 frames before the end. With 600
     * frames and a max of 600 after onPrepareReady, progress 300 gives 300 and progress 599 is
     * clamped to 597. Before the first prepare the max is still 1000, so progress 500 gives 300.
     * seeking is cleared only after the prepare has been requested.
     */
    @Override
    @SensorsDataInstrumented
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (surfaceReady) {
            if (previewPlayer != null) {
                showLoading("正在加载...");
                int index = previewPlayer.getFrameCount() * seekBar.getProgress() / seekBar.getMax();
                if (index > previewPlayer.getFrameCount() - 3) {
                    index = previewPlayer.getFrameCount() - 3;
                }
                prepareAtFrame(index);
            }
        }
        seeking = false;
        SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
    }

    /**
     * The overlay stays until scheduleHideLoading runs, which happens when a prepare is ready or a
     * request ends early.
     */
    public final void showLoading(String tip) {
        loadingView.setVisibility(View.VISIBLE);
        loadingMask.setVisibility(View.VISIBLE);
        loadingText.setText(tip);
    }

    /**
     * Renders the current subtitle selections after ensureDefaultExist and a 100 ms delay.
     */
    public final void requestStyleChange() {
        showLoading("正在更改样式");

        ShortFilmJSONManager.INS.ensureDefaultExist(this, () -> onStyleChangeReady());
    }

    private void onStyleChangeReady() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                applyStyleChange();
            }
        }, 100);
    }

    /**
     * Full reload: the current template JSON and a text config built from resolved, not current,
     * selections go to updateConfigAsync. A second request while one is busy is dropped and only
     * hides the overlay.
     */
    public final void requestRender() {
        if (requestBusy) {
            scheduleHideLoading();
            return;
        }
        requestBusy = true;
        JSONObject textConfig = this.buildTextConfig(false, false);
        updateConfigAsync(TemplateLoader.loadCurrentTemplate(), textConfig);
    }

    /**
     * Posting to the handler puts off the rebuild until the current main-thread work has finished.
     */
    public final void updateConfigAsync(final JSONObject configJsonObject, final JSONObject textConfig) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                reloadTemplateConfig(configJsonObject, textConfig);
            }
        });
    }

    /**
     * Marks the rebuild so that lifecycle callbacks leave the player alone, destroys the player,
     * applies the configs, then clears the mark. applyTemplateConfig sets the player up again when
     * a surface exists.
     */
    private void reloadTemplateConfig(JSONObject configJsonObject, JSONObject textConfig) {
        rebuilding = true;
        if (previewPlayer != null) {
            previewPlayer.destroy();
        }
        applyTemplateConfig(configJsonObject, textConfig);
        rebuilding = false;
    }

    /**
     * Fits the template's aspect ratio into the screen width and the height left after 167 dp and
     * 44 dp are taken off. For a 1080-wide screen with 1200 px left, a 720x960 template has ratio
     * 1.333, above 1200/1080 = 1.111, so the width becomes 1200/1.333 = 900 and the height stays
     * 1200. A 960x720 template has ratio 0.75, keeps width 1080 and gets height 810.
     */
    public final void resizePlayerView(int playerWidthOrigin, int playerHeightOrigin) {
        int playerWidth = MyApplication.getScreenRect().width();
        int playerHeight = MyApplication.getScreenRect().height() - AppUtil.dp2px(167) - AppUtil.dp2px(44);

        float ratio = playerHeightOrigin * 1.0f / playerWidthOrigin;
        float limitRatio = playerHeight * 1.0f / playerWidth;
        if (ratio > limitRatio) {
            playerWidth = (int) (playerHeight / ratio);
        } else {
            playerHeight = (int) (playerWidth * ratio);
        }
        LogUtil.d("StudioPreviewActivity---", "height = " + playerHeightOrigin + " width = " + playerWidthOrigin);
        LogUtil.d("StudioPreviewActivity---", "targetHeight = " + playerHeight + " targetWidth = " + playerWidth);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playerContainer.getLayoutParams();
        layoutParams.width = playerWidth;
        layoutParams.height = playerHeight;
        playerContainer.setLayoutParams(layoutParams);
    }

    /**
     * Records the template size in the singleton as the creation size; applyTemplateConfig calls
     * it right after resizing the view.
     */
    public final void setCreateSize(int createWidth, int createHeight) {
        MediaSingleInstance.INSTANCE.createWidthPixel = createWidth;
        MediaSingleInstance.INSTANCE.createHeightPixel = createHeight;
    }

    /**
     * A null template ends the request at once. The size falls back to 720x960 when the size
     * object or its w and h keys are missing, since the JSONException is only logged.
     */
    public final void applyTemplateConfig(JSONObject configJsonObject, final JSONObject textConfig) {
        if (configJsonObject == null) {
            requestBusy = false;
            scheduleHideLoading();
            return;
        }
        int targetWidth = 720;
        int targetHeight = 960;
        try {
            JSONObject size = configJsonObject.getJSONObject("size");
            targetWidth = Integer.parseInt(size.getString("w"));
            targetHeight = Integer.parseInt(size.getString("h"));
        } catch (JSONException e) {
            LogUtil.error(e);
        }
        resizePlayerView(targetWidth, targetHeight);
        setCreateSize(targetWidth, targetHeight);
        // Without a surface only the player view size changes and the request ends;
        // onSurfaceTextureAvailable renders again later.
        if (surfaceReady) {
            MediaSingleInstance.INSTANCE.templateJsonObject = configJsonObject;
            final JSONObject userJsonObject = ExportRequestBuilder.buildExportJson();
            if (userJsonObject == null) {
                requestBusy = false;
                scheduleHideLoading();
                return;
            }

            String templateText = configJsonObject.toString();
            String userText = userJsonObject.toString();
            renderContext.updateTemplateConfig(templateText);
            renderContext.updateUserConfig(userText);

            // The MV config is loaded only for MV music that has a path. The .gz suffix is removed
            // before the path is resolved, and an empty or unreadable file clears the MV config
            // instead of keeping the old one.
            String mvPath = MediaSingleInstance.INSTANCE.mvTemplatePath;
            if (MediaSingleInstance.INSTANCE.isMvMusic && ValidationUtils.isStringNotEmpty(mvPath)) {
                mvPath = mvPath.replace(".gz", "");
                String mvContent = FileUtil.INS.readFile2String(new File(FilePathUtil.resolvePath(mvPath)));
                if (ValidationUtils.isStringNotEmpty(mvContent)) {
                    renderContext.updateMvConfig(mvContent);
                } else {
                    renderContext.clearMvConfig();
                }
            } else {
                renderContext.clearMvConfig();
            }

            // A null textConfig leaves the render context's text settings as they were. Otherwise
            // each of font, style, color and video_text_type is either replaced or cleared, so a
            // key that is absent never keeps an old value.
            if (textConfig != null) {
                if (textConfig.has("font")) {
                    String text = textConfig.optString("font");
                    renderContext.updateTextFontConfig(text);
                } else {
                    renderContext.clearTextFontConfig();
                }
                if (textConfig.has("style")) {
                    String text = textConfig.optJSONObject("style").toString();
                    renderContext.updateTextStyleConfig(text);
                } else {
                    renderContext.clearTextStyleConfig();
                }
                if (textConfig.has("color")) {
                    String text = textConfig.optJSONObject("color").toString();
                    renderContext.updateTextColorConfig(text);
                } else {
                    renderContext.clearTextColorConfig();
                }
                if (textConfig.has("video_text_type")) {
                    int type = textConfig.optInt("video_text_type");
                    renderContext.updateVideoTextTypeConfig(type);
                } else {
                    renderContext.clearVideoTextTypeConfig();
                }
            }
            // The player is rebuilt and prepared from frame 0; requestBusy stays set until
            // onFrameDrawn clears it.
            if (previewPlayer != null) {
                previewPlayer.destroy();
                previewPlayer.setup();
                prepareAtFrame(0);
            }
        } else {
            requestBusy = false;
            scheduleHideLoading();
        }
    }

    /**
     * Waits 100 ms on the handler before running the full template render.
     */
    private void onTemplateChangeReady() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                applyTemplateChange();
            }
        }, 100);
    }

    private void applyTemplateChange() {
        requestRender();
    }

    private void onTextChangeReady() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                applyTextChange();
            }
        }, 100);
    }

    private void applyTextChange() {
        renderWithConfig(false, true);
    }

    private void onMvChangeReady() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                applyMvChange();
            }
        }, 100);
    }

    private void applyMvChange() {
        renderWithConfig(false, true);
    }

    /**
     * Synchronized and guarded by requestBusy like requestRender. It rebuilds only the user and
     * text configs and keeps the loaded template. mediaSingle is passed to buildTextConfig for
     * resolving and decides whether the result is stored in the singleton: null when none of the
     * four text keys is present, and the config itself otherwise.
     */
    public final synchronized void renderWithConfig(boolean mediaSingle, boolean currentConfig) {
        if (requestBusy) {
            scheduleHideLoading();
            return;
        }
        requestBusy = true;
        JSONObject textConfig = this.buildTextConfig(mediaSingle, currentConfig);
        //当动态字幕参数不存在时
        if (!textConfig.has("font") && !textConfig.has("style") && !textConfig.has("color") && !textConfig.has("video_text_type") ) {
            final JSONObject configJsonObject = ExportRequestBuilder.buildExportJson();
            reloadUserConfigAsync(configJsonObject, textConfig);
            if (mediaSingle) {
                MediaSingleInstance.INSTANCE.textConfigJsonObject = null;
            }
        } else {
            final JSONObject configJsonObject = ExportRequestBuilder.buildExportJson();
            reloadUserConfigAsync(configJsonObject, textConfig);
            if (mediaSingle) {
                MediaSingleInstance.INSTANCE.textConfigJsonObject = textConfig;
            }
        }
    }

    /**
     * The hide is posted to the handler, so callers on any thread, including the synchronized
     * prepare path, end up changing views on the main thread.
     */
    public final void scheduleHideLoading() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                hideLoadingOverlay();
            }
        });
    }

    private void hideLoadingOverlay() {
        loadingView.setVisibility(View.GONE);
        loadingMask.setVisibility(View.GONE);
    }

    private void onTextEffectReady() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                applyTextEffect();
            }
        }, 100);
    }

    private void applyTextEffect() {
        renderWithConfig(false, true);
    }

    private void onTypeFaceReady() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                applyTypeFace();
            }
        }, 100);
    }

    private void applyTypeFace() {
        renderWithConfig(false, true);
    }

    private void onVideoTextStyleReady() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                applyVideoTextStyle();
            }
        }, 100);
    }

    private void applyVideoTextStyle() {
        renderWithConfig(false, true);
    }


    private void onTextColorReady() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                applyTextColor();
            }
        }, 100);
    }

    private void applyTextColor() {
        renderWithConfig(false, true);
    }

    // 文字配置
    public final void reloadUserConfigAsync(final JSONObject userConfig, final JSONObject textConfig) {
        // Defers the rebuild to the handler in the same way as updateConfigAsync.
        handler.post(new Runnable() {
            @Override
            public void run() {
                reloadUserConfig(userConfig, textConfig);
            }
        });
    }

    /**
     * Uses the same rebuilding guard as reloadTemplateConfig, placed around applyUserTextConfig.
     */
    private void reloadUserConfig(JSONObject configJsonObject, JSONObject textConfig) {
        rebuilding = true;
        if (previewPlayer != null) {
            previewPlayer.destroy();
        }
        applyUserTextConfig(configJsonObject, textConfig);
        rebuilding = false;
    }

    /**
     * Updates the user, MV and text configs like applyTemplateConfig, but leaves the template and
     * the player size alone. With a null user config or no surface it returns without touching the
     * player or the loading overlay.
     */
    public final void applyUserTextConfig(final JSONObject userJsonObject, final JSONObject textConfig) {
        if (userJsonObject == null) {
            return;
        }
        if (surfaceReady) {
            String userText = userJsonObject.toString();
            renderContext.updateUserConfig(userText);

            String mvPath = MediaSingleInstance.INSTANCE.mvTemplatePath;
            if (MediaSingleInstance.INSTANCE.isMvMusic && ValidationUtils.isStringNotEmpty(mvPath)) {
                mvPath = mvPath.replace(".gz", "");
                String mvContent = FileUtil.INS.readFile2String(new File(FilePathUtil.resolvePath(mvPath)));
                if (ValidationUtils.isStringNotEmpty(mvContent)) {
                    renderContext.updateMvConfig(mvContent);
                } else {
                    renderContext.clearMvConfig();
                }
            } else {
                renderContext.clearMvConfig();
            }

            if (textConfig != null) {
                if (textConfig.has("font")) {
                    String text = textConfig.optString("font");
                    renderContext.updateTextFontConfig(text);
                } else {
                    renderContext.clearTextFontConfig();
                }
                if (textConfig.has("style")) {
                    String text = textConfig.optJSONObject("style").toString();
                    renderContext.updateTextStyleConfig(text);
                } else {
                    renderContext.clearTextStyleConfig();
                }
                if (textConfig.has("color")) {
                    String text = textConfig.optJSONObject("color").toString();
                    renderContext.updateTextColorConfig(text);
                } else {
                    renderContext.clearTextColorConfig();
                }
                if (textConfig.has("video_text_type")) {
                    int type = textConfig.optInt("video_text_type");
                    renderContext.updateVideoTextTypeConfig(type);
                } else {
                    renderContext.clearVideoTextTypeConfig();
                }
            }
            if (previewPlayer != null) {
                previewPlayer.destroy();
                previewPlayer.setup();
                prepareAtFrame(0);
            }
        }
    }

    /**
     * Collects the subtitle settings that the renderer reads. isCurrent takes what each fragment
     * has selected right now; otherwise each fragment resolves its value with the mediaSingle
     * flag. The font file path loses .gz and is read from disk, and the font is added only when
     * the file has content. Style and color are added as JSON objects when non-null, and
     * video_text_type comes from the video effect fragment.
     */
    public final JSONObject buildTextConfig(boolean mediaSingle, boolean isCurrent) {
        // 字体 样式 综合配置
        boolean isChange = mediaSingle;

        JSONObject textConfig = new JSONObject();
        SubTitleTypeFaceBody.SubTitleTypeFace selectTypeFace = null;
        if (isCurrent) {
            selectTypeFace = typefaceFragment.getSelectedFace();
        } else {
            selectTypeFace = typefaceFragment.resolveFace(isChange);
        }
        if (null != selectTypeFace && ValidationUtils.isStringNotEmpty(selectTypeFace.config_path)) {
            String fontPath = selectTypeFace.config_path.replace(".gz", "");
            String fontPathFull = FilePathUtil.resolvePath(fontPath);
            String fontConfig = FileUtil.INS.readFile2String(new File(fontPathFull));
            if (ValidationUtils.isStringNotEmpty(fontConfig)) {
                try {
                    textConfig.put("font", fontConfig);
                } catch (JSONException e) {
                    LogUtil.error(e);
                }
            }
        }
        JSONObject styleConfig;
        if (isCurrent) {
            styleConfig = subTitleEffectFragment.getSelectedConfigJson();
        } else {
            styleConfig = subTitleEffectFragment.getConfigJson(isChange);
        }
        if (styleConfig != null) {
            try {
                textConfig.put("style", styleConfig);
            } catch (JSONException e) {
                LogUtil.error(e);
            }
        }
        // 设置颜色
        JSONObject colorConfig;
        if (isCurrent) {
            colorConfig = colorFragment.getSelectedColorJson();
        } else {
            colorConfig = colorFragment.resolveColorJson(isChange);
        }
        if (colorConfig != null) {
            try {
                textConfig.put("color", colorConfig);
            } catch (JSONException e) {
                LogUtil.error(e);
            }
        }
        // 设置文字类型以及特效
        try {
            textConfig.put("video_text_type", videoEffectFragment.getStyleId(isCurrent));
        } catch (JSONException e) {
            LogUtil.error(e);
        }
        return textConfig;
    }

    private void applyStyleChange() {
        renderWithConfig(false, true);
    }

    /**
     * Only result code 666 from the picker screens leads to a reload, and each such case sets
     * skipNextResume so the following onResume does not prepare as well. Without a surface only
     * the loading text is shown; the render that onSurfaceTextureAvailable starts then uses the
     * current state.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SELECT_MUSIC_REQUEST_CODE:
                // Music goes through ensureDefaultExist, then after 100 ms reloadPreview(true)
                // runs.
                if (resultCode == 666) {
                    skipNextResume = true;
                    if (surfaceReady) {
                        ShortFilmJSONManager.INS.ensureDefaultExist(this, () -> onMusicApplyReady());
                    } else {
                        showLoading("正在应用音乐");
                    }
                }
                break;
            case SELECT_MV_REQUEST_CODE:
                if (resultCode == 666) {
                    skipNextResume = true;
                    if (surfaceReady) {
                        showLoading("正在更改MV字幕");
                        ShortFilmJSONManager.INS.ensureDefaultExist(this, () -> onMvSubtitleReady());
                    } else {
                        showLoading("正在更改MV字幕");
                    }
                }
                break;
            case SELECT_RECORD_REQUEST_CODE:
                if (resultCode == 666) {
                    skipNextResume = true;
                    if (surfaceReady) {
                        // Recordings and edits wait 300 ms on the handler directly, without
                        // ensureDefaultExist.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                applyRecording();
                            }
                        }, 300);
                    } else {
                        showLoading("正在应用录音");
                    }
                }
                break;
            case SELECT_SUBTITLE_LIST_REQUEST_CODE:
                if (resultCode == 666) {
                    skipNextResume = true;
                    if (surfaceReady) {
                        showLoading("正在更改字幕");
                        ShortFilmJSONManager.INS.ensureDefaultExist(this, () -> onSubtitleReady());
                    } else {
                        showLoading("正在更改字幕");
                    }
                }
                break;
            case EDIT_REQUEST_CODE:
                if (surfaceReady) {
                    skipNextResume = true;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            applyEdit();
                        }
                    }, 300);
                } else {
                    showLoading("正在应用修改");
                }
                break;
            default:
                break;
        }
    }

    private void onMvSubtitleReady() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                applyMvSubtitle();
            }
        }, 300);
    }

    private void applyMvSubtitle() {
        renderWithConfig(false, true);
    }

    private void onSubtitleReady() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                applySubtitle();
            }
        }, 300);
    }

    private void applySubtitle() {
        renderWithConfig(false, true);
    }

    /**
     * Edit, recording and music results reload with mediaSingle true, so resolved selections are
     * used and the text config is stored in the singleton.
     */
    private void applyEdit() {
        showLoading("正在应用修改");
        reloadPreview(true);
    }

    private void applyRecording() {
        showLoading("正在应用录音");
        reloadPreview(true);
    }

    private void onMusicApplyReady() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                applyMusic();
            }
        }, 100);
    }

    private void applyMusic() {
        showLoading("正在应用音乐");
        reloadPreview(true);
    }

    /**
     * Saves on a background thread behind a progress dialog; the result message is shown back on
     * the main thread.
     */
    public final void startDraftSave() {
        final CustomProgressDialog progressDialog = AppUtil.getProgressDialog(this, MyApplication.getToString(2131887213));
        AppUtil.safeShow(progressDialog);
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveDraftAndNotify(progressDialog);
            }
        }).start();
    }

    /**
     * Leaving subtitle mode by back restores each subtitle fragment's selection and renders with
     * resolved values. The confirm button instead renders the current selections. The reload is
     * queued before subtitleMode is cleared and the subtitle tab is shown, and the draft save
     * starts right away.
     */
    public final void exitSubtitleMode() {
        StatUtil.onEvent(61007012, analyticsParams);
        normalTabLayout.setVisibility(View.VISIBLE);
        subtitleTabLayout.setVisibility(View.GONE);
        // 应用所有改变的参数
        applyAllSubtitleStyles();
        subtitleMode = false;
        switchTab(2);
        saveAlbumDraft();
    }

    /**
     * The color fragment restores with false here, unlike the true passed when a text effect event
     * arrives. The rerender runs 100 ms later through reloadPreview(false).
     */
    public final void applyAllSubtitleStyles(){
        showLoading("正在应用");
        subTitleEffectFragment.restoreSelection();
        colorFragment.restoreColorSelection(false);
        typefaceFragment.restoreSelection();
        videoEffectFragment.applyPendingStyle();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshPreviewNow();
            }
        }, 100);
    }

    private void refreshPreviewNow() {
        reloadPreview(false);
    }

    public final void reloadPreview(boolean mediaSingle) {
        renderWithConfig(mediaSingle, false);
    }

    /**
     * Flags the draft handler to save and starts an async album draft save. It is called on
     * creation and each time subtitle mode is left.
     */
    public final void saveAlbumDraft() {
        DraftHandler.INS.setSaveDraft(true);
        DraftHandler.INS.saveAlbumDraftAsync();
    }

    /**
     * Runs off the main thread. An empty message from DraftManager counts as success and is
     * replaced by the default success text before it is posted.
     */
    private void saveDraftAndNotify(CustomProgressDialog progressDialog) {
        String message = DraftManager.saveDraft();
        if (TextUtils.isEmpty(message))
            message = "草稿保存成功";

        final String finalMessage = message;
        handler.post(new Runnable() {
            @Override
            public void run() {
                showDraftSavedDialog(progressDialog, finalMessage);
            }
        });
    }

    /**
     * Dismisses the progress dialog, shows the message with only a confirm button, and also
     * dismisses the LoadingManager loading.
     */
    private void showDraftSavedDialog(CustomProgressDialog progressDialog, String message) {
        AppUtil.safeDismiss(progressDialog);
        CommonDialog.showWithoutCancel(this, message, "知道了", new CommonDialog.ActionListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {

            }
        });

        LoadingManager.getInstance().dismiss();
    }

    /**
     * In subtitle mode back leaves the mode and stays on this screen; otherwise it goes to the
     * editor and finishes.
     */
    @Override
    public void onBackPressed() {
        if(subtitleMode){
            exitSubtitleMode();
        }else {
            goToEditor();
        }
    }

    /**
     * Unregisters from EventBus and drops all pending handler work first, so delayed reloads on
     * this handler no longer run. The release block matches the one in finish(), and released
     * keeps it to a single run.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        LogUtil.d("StudioPreviewActivity---", "onDestroy previewPlayer == null" + (previewPlayer == null));
        if (guideTipHelper != null) {
            guideTipHelper.release();
        }
        if (this.handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (!released) {
            released = true;
            if (previewPlayer != null) {
                previewPlayer.destroy();
                previewPlayer.destroyDrawThread();
                previewPlayer = null;
            }
            AlbumRenderSession.release();
        }

        super.onDestroy();
    }

    /**
     * A new launch of the same instance renders again from the current template and singleton
     * state; the new intent's extras are not read.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.log("onNewIntent");
        requestRender();
    }

    /**
     * Creates a new loading dialog on each call and keeps only the latest one in
     * recommendLoadingDialog.
     */
    public final void showRecommendLoading() {
        recommendLoadingDialog = new RecommendMusicLoadingDialog(this);
        recommendLoadingDialog.show();
    }

    /**
     * Releases the player and the render session before finishing, so leaving for the editor frees
     * the renderer without waiting for onDestroy.
     */
    @Override
    public void finish() {
        if (!released) {
            released = true;
            if (previewPlayer != null) {
                previewPlayer.destroy();
                previewPlayer.destroyDrawThread();
                previewPlayer = null;
            }
            AlbumRenderSession.release();
        }
        super.finish();
    }

    /**
     * Downloads the chosen music and the MV template through the presenter and selects the first
     * recommended template in the template fragment. Callers only pass responses whose templates
     * list is not empty.
     */
    public final void showRecommendResult(List<MusicNetBeanResponse.MusicBean> vibratoMusic, RecommendQueryResponse resp) {
        RecommendMusicPresenter recommendMusicPresenter = new RecommendMusicPresenter(this);
        recommendMusicPresenter.downLoadMusic(this, vibratoMusic);
        recommendMusicPresenter.downLoadMvTemplate(this, resp);
        List<TemplateListBody.TemplateItem> temps = templateFragment.templateItems;
        templateFragment.onTemplateClick(resp.templates.get(0));
    }

    /**
     * The dialog is built once and reused, so its confirm callback keeps the response from the
     * first call. Showing the dialog, or previewing music inside it, pauses the player. On confirm
     * the first chosen music id and the first template id are logged with the result tag.
     */
    public final void showRecommendMusicDialog(final RecommendQueryResponse response) {
        if (recommendMusicDialog == null) {
            recommendMusicDialog = new RecommendMusicDialog(this, new RecommendMusicListener() {
                @Override
                public void onConfirm(ArrayList<MusicNetBeanResponse.MusicBean> vibratoMusic) {
                    showRecommendResult(vibratoMusic, response);
                    Map<String, String> map = new HashMap<>();
                    map.put("musicId", vibratoMusic.get(0).id);
                    map.put("templateId", String.valueOf(response.templates.get(0).template_id));
                    map.put("tag", response.result);
                    JSONObject json = new JSONObject(map);
                    ColorvEvent.onEvent(51801031, ColorvEventId.MUSIC_RECOMMEND_PATH_EVENTS.values().length,
                            ColorvEventId.MUSIC_RECOMMEND_PATH_EVENTS.confirm.ordinal(), json);
                    StatUtil.onEvent(51801004, map);
                }

                @Override
                public void onPreviewMusic() {
                    if (previewPlayer != null) {
                        previewPlayer.pause();
                    }
                }
            }, response);
        }
        if (!recommendMusicDialog.isShowing()) {
            recommendMusicDialog.show();
        }
        if (previewPlayer != null) {
            previewPlayer.pause();
        }
    }

    /**
     * Acts only while the recommendation loading dialog is showing, so a result that arrives after
     * it was closed is ignored. With music and templates present, a recommended launch applies the
     * first music and template at once, and any other launch lets the user choose in a dialog.
     * Each branch sets the flag that onExportRequested reports later.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final RecommendMusicEvent event) {
        if (recommendLoadingDialog != null && recommendLoadingDialog.isShowing()) {
            recommendLoadingDialog.dismiss();
            if (event.getResp() != null && ValidationUtils.isCollectionNotEmpty(event.getResp().music_list) && ValidationUtils.isCollectionNotEmpty(event.getResp().templates)) {
                if (isRecommend) {
                    showRecommendResult(event.getResp().music_list.subList(0, 1), event.getResp());
                    MusicNetBeanResponse.MusicBean music = event.getResp().music_list.get(0);
                    Map<String, String> map = new HashMap<>();
                    map.put("musicId", music.id);
                    map.put("templateId", String.valueOf(event.getResp().templates.get(0).template_id));
                    map.put("tag", event.getResp().result);
                    JSONObject json = new JSONObject(map);
                    ColorvEvent.onEvent(51801037, ColorvEventId.MUSIC_RECOMMEND_PATH_HOT_EVENTS_RESULT.values().length,
                            ColorvEventId.MUSIC_RECOMMEND_PATH_HOT_EVENTS_RESULT.result.ordinal(), json);
                    hotResultSent = true;
                } else {
                    showRecommendMusicDialog(event.getResp());
                    recommendSent = true;
                }
            } else {
                if (isRecommend) {
                    hotEmptySent = true;
                }
            }
        }
    }

    /**
     * After a login with a vip level above 0, the MV and the selected subtitle effect are marked
     * available. The vip purchase handler below does the same without checking the level.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final LoginEvent event) {
        User user = ServerHandler.getCurrentUser();
        if(user!=null&&user.getVip().intValue() > 0){
            MediaSingleInstance.INSTANCE.mvAvailable = true;
            if(MediaSingleInstance.INSTANCE.mv_data!=null){
                MediaSingleInstance.INSTANCE.mv_data.available = true;
            }
            if(subTitleEffectFragment.selectedItem!=null){
                subTitleEffectFragment.selectedItem.available = true;
            }
        }
    }

    /**
     * A vip purchase marks the MV and the selected subtitle effect available without checking the
     * user's level.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final BuyVipSuccessEvent event) {
        MediaSingleInstance.INSTANCE.mvAvailable = true;
        if(MediaSingleInstance.INSTANCE.mv_data!=null){
            MediaSingleInstance.INSTANCE.mv_data.available = true;
        }
        if(subTitleEffectFragment.selectedItem!=null){
            subTitleEffectFragment.selectedItem.available = true;
        }
    }

    /**
     * Called by the subtitle fragment. It enters subtitle mode only if not already in it, and
     * shows tab 0, which is fragment 4, the subtitle effect page.
     */
    @Override
    public void showSubTitleEffect() {
        if(!subtitleMode){
            normalTabLayout.setVisibility(View.GONE);
            subtitleTabLayout.setVisibility(View.VISIBLE);
            subtitleMode = true;
            switchTab(0);
        }
    }

    /**
     * 分享限制相关
     */
    public final void showShareLimitDialog() {
        // Opens only when both the banner and its hint are visible, which updateShareLimitUi sets
        // for the over-share-limit case but not for the vip level 3 crop case. The dialog then
        // shows the normal limit, the higher vip limit and the current duration.
        if (shareLimitLayout.getVisibility() != View.VISIBLE || shareLimitHint.getVisibility() != View.VISIBLE) {
            return;
        }
        ColorvEvent.onEvent(102900, ColorvEvent.EVENT_SER_BUY_VIP_10.values().length, ColorvEvent.EVENT_SER_BUY_VIP_10.share_limit_out.ordinal());
        ShareLimitDialog shareLimitDialog = new ShareLimitDialog(this);
        StatUtil.onEvent(53502003, analyticsParams);
        shareLimitDialog.setCallback(new ShareLimitDialog.ShareLimitCallback() {
            @Override
            public void onUpgrade() {
                StatUtil.onEvent(53502004);
            }

            @Override
            public void onClose() {
                StatUtil.onEvent(53502005);
            }
        });
        shareLimitDialog.show();
        shareLimitDialog.updateLimitTexts(SlidePrivilegeHandler.INS.getVideoShareTimeLimit(), SlidePrivilegeHandler.INS.getSSVipVideoShareTimeLimit(), (int) MediaSingleInstance.INSTANCE.duration);
    }

    /**
     * Picks the banner from the duration. A vip level 3 user beyond the higher limit gets a crop
     * message with no hint; anyone beyond the normal limit gets the hint and its event; otherwise
     * the banner is hidden. With limits 60 and 300, a level 3 user at 200 lands in the second case
     * and at 400 in the first.
     */
    public final void updateShareLimitUi() {
        int duration = (int) MediaSingleInstance.INSTANCE.duration;
        boolean isSsvipUser = ServerHandler.getCurrentUser() != null && ServerHandler.getCurrentUser().getVip().intValue() == 3;
        if (duration > SlidePrivilegeHandler.INS.getSSVipVideoShareTimeLimit() && isSsvipUser) {
            shareLimitLayout.setVisibility(View.VISIBLE);
            shareLimitClose.setVisibility(View.VISIBLE);
            shareLimitHint.setVisibility(View.GONE);
            shareLimitText.setText("视频时长超过分享上限，请裁剪作品");
        } else if (duration > SlidePrivilegeHandler.INS.getVideoShareTimeLimit()) {
            shareLimitLayout.setVisibility(View.VISIBLE);
            StatUtil.onEvent(53502001);
            shareLimitClose.setVisibility(View.VISIBLE);
            shareLimitHint.setVisibility(View.VISIBLE);
            shareLimitText.setText("视频超分享时长上限，无法分享");
        } else {
            shareLimitLayout.setVisibility(View.GONE);
            shareLimitClose.setVisibility(View.GONE);
        }
    }

    /**
     * The duration is frames divided by the frame rate, truncated to an int, so 450 frames at 25
     * give 18. It feeds the export checks and the share-limit banner.
     */
    public final void updateDurationFromPlayer() {
        if (surfaceReady && previewPlayer != null) {
            frameCount = previewPlayer.getFrameCount();
            MediaSingleInstance.INSTANCE.duration = (int) (frameCount / previewPlayer.getFrameRate());
            updateShareLimitUi();
        }
    }

    /**
     * Logs the exposure with the user's vip status, then shows the definition dialog. Cancelling
     * it only logs an event, and an item tap goes to onDefinitionSelected.
     */
    public final void openDefinitionDialog() {
        StatUtil.onEvent(53502006,analyticsParams);
        StatUtil.trackKeyValueEvent("definition_chosing_popup_exp",new KeyValueEvent("is_vip",ServerHandler.getCurrentUser()!=null&&ServerHandler.getCurrentUser().getVip().intValue()>0?"yes":"no"),new KeyValueEvent("video_type",ALBUM_TYPE));

        VideoHDSelectDialog mVideoHDSelectDialog = new VideoHDSelectDialog(this);
        mVideoHDSelectDialog.show();
        mVideoHDSelectDialog.setOnItemClickListener(item -> onDefinitionSelected(item));
        mVideoHDSelectDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                StatUtil.onEvent(61021003,analyticsParams);
            }
        });
    }

    /**
     * Three keys are handled. normal clears both flags and starts sharing; hd sets only isHD when
     * the server allowed hd; fhd sets both flags when fhd is allowed. When the chosen level is not
     * allowed, a tip dialog offers an upgrade through the server's vip_route, or the vip order
     * screen when there is none. Any other key does nothing.
     */
    private void onDefinitionSelected(PopItem item){
        if (item.getKey().equals("normal")) {
            MediaSingleInstance.INSTANCE.isFHD = false;
            MediaSingleInstance.INSTANCE.isHD = false;
            startVideoShareFlow();
            StatUtil.onEvent(53502007,analyticsParams);
            StatUtil.trackKeyValueEvent("definition_chosing_click",
                    new KeyValueEvent("is_vip",ServerHandler.getCurrentUser()==null||ServerHandler.getCurrentUser().getVip().intValue()<=0?"no":"yes"),
                    new KeyValueEvent("definition","ordinary"),
                    new KeyValueEvent("video_type",ALBUM_TYPE));
        } else if (item.getKey().equals("hd")) {
            StatUtil.onEvent(53502008,analyticsParams);
            StatUtil.trackKeyValueEvent("definition_chosing_click",
                    new KeyValueEvent("is_vip",ServerHandler.getCurrentUser()==null||ServerHandler.getCurrentUser().getVip().intValue()<=0?"no":"yes"),
                    new KeyValueEvent("definition","high"),
                    new KeyValueEvent("video_type",ALBUM_TYPE));
            if (videoHdInfo.hd) {
                MediaSingleInstance.INSTANCE.isFHD = false;
                MediaSingleInstance.INSTANCE.isHD = true;
                startVideoShareFlow();
            } else {
                VideoHDTipDialog videoHDTipDialog = new VideoHDTipDialog(this, true);
                StatUtil.onEvent(53502012,analyticsParams);
                videoHDTipDialog.setCallback(new VideoHDTipDialog.VideoHDTipCallback() {
                    @Override
                    public void onUpgrade() {
                        StatUtil.onEvent(53502014,analyticsParams);
                        StatUtil.trackKeyValueEvent("definition_popup_vip_click",new KeyValueEvent("definition","high"),new KeyValueEvent("video_type",ALBUM_TYPE));
                        if (videoHdInfo.vip_route != null) {
                            UnifyJumpHandler.INS.jump(StudioPreviewActivity.this, videoHdInfo.vip_route, false);
                        } else {
                            VipOrderActivity.showActivity(StudioPreviewActivity.this, "studio_album_hd", 3);
                        }
                    }

                    @Override
                    public void onClose() {
                        StatUtil.onEvent(53502013,analyticsParams);
                    }
                });
                videoHDTipDialog.show();
                StatUtil.trackKeyValueEvent("definition_popup_exp",new KeyValueEvent("definition","high"),new KeyValueEvent("video_type",ALBUM_TYPE));
            }
        } else if (item.getKey().equals("fhd")) {
            StatUtil.onEvent(65017001,analyticsParams);
            StatUtil.trackKeyValueEvent("definition_chosing_click",
                    new KeyValueEvent("is_vip",ServerHandler.getCurrentUser()==null||ServerHandler.getCurrentUser().getVip().intValue()<=0?"no":"yes"),
                    new KeyValueEvent("definition","super_high"),
                    new KeyValueEvent("video_type",ALBUM_TYPE));
            if (videoHdInfo.fhd) {
                MediaSingleInstance.INSTANCE.isFHD = true;
                MediaSingleInstance.INSTANCE.isHD = true;
                startVideoShareFlow();
            } else {
                VideoHDTipDialog videoHDTipDialog = new VideoHDTipDialog(this, false);
                videoHDTipDialog.setCallback(new VideoHDTipDialog.VideoHDTipCallback() {
                    @Override
                    public void onUpgrade() {
                        StatUtil.onEvent(65017005);
                        StatUtil.trackKeyValueEvent("definition_popup_vip_click",new KeyValueEvent("definition","super_high"),new KeyValueEvent("video_type",ALBUM_TYPE));
                        if (videoHdInfo.vip_route != null) {
                            UnifyJumpHandler.INS.jump(StudioPreviewActivity.this, videoHdInfo.vip_route, false);
                        } else {
                            VipOrderActivity.showActivity(StudioPreviewActivity.this, "studio_album_hd", 3);
                        }
                    }

                    @Override
                    public void onClose() {

                    }
                });
                videoHDTipDialog.show();
                StatUtil.onEvent(65017004);
                StatUtil.trackKeyValueEvent("definition_popup_exp",new KeyValueEvent("definition","super_high"),new KeyValueEvent("video_type",ALBUM_TYPE));
            }
        }
    }
}
