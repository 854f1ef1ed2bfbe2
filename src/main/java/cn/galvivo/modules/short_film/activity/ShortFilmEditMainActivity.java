/*
 * Hosts the short-film editor: a preview player, a three-column grid of segment thumbnails under
 * it, and a bottom panel of editing actions. On create it reads launch extras, then either loads a
 * passed draft, loads the locally cached draft, or builds a new draft and imports the selected
 * media into the ShortFilmJSONManager singleton. Every one of those paths ends by rebuilding the
 * segment list from that manager and restarting the preview, whose ready and frame callbacks then
 * drive the grid. Child editors are started for results and mostly answered with reloadAll. Export
 * syncs the draft, checks duration limits, asks the server which definitions are allowed, and only
 * then opens the encode screen.
 */
package cn.galvivo.modules.short_film.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import api.ApiClient;

import popup.PopItem;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.BasePermissionActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.eventbus.BuyVipSuccessEvent;
import cn.galvivo.bean.eventbus.ControlPlayerEvent;
import cn.galvivo.bean.eventbus.CustomUseEvent;
import cn.galvivo.modules.album_new.model.bean.ShortFilmEncodeBuilder;
import cn.galvivo.modules.album_new.model.bean.VideoHDResponse;
import cn.galvivo.modules.album_new.ui.activity.MvMusicSelectActivity;
import cn.galvivo.modules.album_new.ui.dialog.VideoHDSelectDialog;
import cn.galvivo.modules.album_new.ui.dialog.VideoHDTipDialog;
import cn.galvivo.ui.activity.VipOrderActivity;
import cn.galvivo.modules.short_film.bean.AddItemsInfo;
import cn.galvivo.modules.short_film.bean.CloudVideoParam;
import cn.galvivo.modules.short_film.bean.DraftResponse;
import cn.galvivo.modules.short_film.bean.ShortFilmJSONBean;
import cn.galvivo.modules.short_film.bean.ShortFilmSegmentInfoBean;
import cn.galvivo.modules.short_film.bean.ShortFilmTemplateListBean;
import cn.galvivo.modules.short_film.bean.cloud.VideoAskBean;
import cn.galvivo.modules.short_film.bean.local.LocalDataJSONBean;
import cn.galvivo.modules.short_film.bean.local.LocalScenariosJSONBean;
import cn.galvivo.modules.short_film.event.FinishShortFilmEvent;
import cn.galvivo.modules.short_film.manager.ShortFilmJSONManager;
import cn.galvivo.modules.short_film.manager.ShortFilmSelectorManager;
import cn.galvivo.modules.short_film.manager.VideoDetailEditManager;
import cn.galvivo.modules.short_film.util.CloudLogUtil;
import cn.galvivo.modules.short_film.view.BaseFilmPreviewBox;
import cn.galvivo.modules.short_film.view.ScenarioAddView;
import cn.galvivo.modules.short_film.view.ShortFilmEditTopBar;
import cn.galvivo.modules.short_film.view.VideoPlayingCoverView;
import cn.galvivo.modules.workroom.bean.WorkRoomCourseListBean;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.stat.KeyValueEvent;
import cn.galvivo.ormlite.model.Draft;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.renderer.Renderer;
import cn.galvivo.renderer.library.json.JsonValue;
import cn.galvivo.renderer.renderer.film.FilmRenderContext;
import cn.galvivo.ui.activity.MultiMusicNewActivity;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.handler.DraftHandler;
import cn.galvivo.ui.handler.SlidePrivilegeHandler;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.DateUtils;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.FileUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.NetworkUtil;
import cn.galvivo.util.PinyinUtils;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.ActivityUtils;
import cn.galvivo.utilcode.util.ThreadUtils;
import cn.galvivo.utils.event.LoginEvent;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import cn.galvivo.R;
import com.opensource.svgaplayer.SVGAImageView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.config.AppConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import json.JsonUtil;

import loading.LoadingManager;

import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.richtext.RichTextHelper;
import app.richtext.ScreenOrientation;
import app.richtext.ShortFilmCacheStore;
import app.richtext.ShortFilmJsonUtils;
import app.richtext.ShortFilmScenarioBuilder;
import app.richtext.TimeFormatUtils;

import pelsario.FilmRenderManager;
import pelsario.ShortFilmJsonLoader;
import pelsario.ShortFilmSegmentList;

import app.util2.ImageLoader;
import cn.galvivo.utilcode.util.StatusBarUtil;

import app.workroom.WorkRoomCoursePresenter;

import app.workroom.ui.CourseListPopup;

/**
 * Listens to the top bar, the add-scenario panel and every preview-box callback, so most state
 * changes arrive through onPrepareReadyCallback and onFrameChange. Scenario data itself lives in
 * ShortFilmJSONManager; this activity keeps only views derived from it (scenarioHelper's segment
 * list, scenarioOffsets and currentIndex) and rebuilds them after each edit, so changes made to
 * the manager elsewhere show up only after reloadAll or refreshPlayer runs.
 */
public class ShortFilmEditMainActivity extends BasePermissionActivity implements View.OnClickListener,
        ScenarioAddView.ItemClickListener, ShortFilmEditTopBar.OnBackKeyClickListener,
        BaseFilmPreviewBox.SurfaceTextureCallback, BaseFilmPreviewBox.PrepareCallback,
        BaseFilmPreviewBox.ProgressBarCallback, BaseFilmPreviewBox.FullScreenCallback,
        BaseFilmPreviewBox.FrameChangeCallback, ShortFilmEditTopBar.OnSaveClickListener, BaseFilmPreviewBox.PlayPauseCallback {

    /**
     * Launches only from inside the prepare callback of ensureDefaultExist, so the activity never
     * starts before ShortFilmJSONManager reports its defaults ready; launch below skips that wait.
     */
    public static void showActivity(BaseActivity activity) {
        ShortFilmJSONManager.INS.ensureDefaultExist(activity, new ShortFilmJSONManager.PrepareCallback() {
            @Override
            public void prepare() {
                launch(activity);
            }
        });
    }

    /**
     * Starts the editor with no extras, so readIntentExtras leaves topicId at -1 and the strings
     * null, and handleLaunchIntent takes the cached-draft or new-draft branch.
     */
    public static void launch(BaseActivity activity) {
        Intent intent = new Intent(activity, ShortFilmEditMainActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Sets the manager's place to "edit" before launching and passes the draft serialized as JSON
     * under "draft", which handleLaunchIntent parses back. No "config_path" extra is added here,
     * so loadDraft later receives a null place.
     */
    public static void showActivity(Activity a, Draft b) {
        ShortFilmJSONManager.INS.ensureDefaultExist(a, new ShortFilmJSONManager.PrepareCallback() {
            @Override
            public void prepare() {
                ShortFilmJSONManager.INS.setPlace("edit");
                Intent intent = new Intent(a, ShortFilmEditMainActivity.class);
                intent.putExtra("draft", JsonUtil.toJson(b));
                a.startActivity(intent);
            }
        });
    }

    /**
     * Passes the bundle through unchanged once defaults are ready; its keys must match those read
     * in readIntentExtras and handleLaunchIntent to have any effect.
     */
    public static void showActivity(BaseActivity activity, Bundle extras) {
        ShortFilmJSONManager.INS.ensureDefaultExist(activity, new ShortFilmJSONManager.PrepareCallback() {
            @Override
            public void prepare() {
                launchWithBundle(activity, extras);
            }
        });
    }

    public static void launchWithBundle(BaseActivity activity, Bundle extras) {
        Intent intent = new Intent(activity, ShortFilmEditMainActivity.class);
        intent.putExtras(extras);
        activity.startActivity(intent);
    }

    /**
     * Request codes for the child screens started from here; onActivityResult switches on them to
     * decide whether the film must be rebuilt.
     */
    public static final int TAKE_PHOTO_REQUEST_CODE = 4395;
    public static final int RECORD_REQUEST_CODE = 4400;
    public static final int SELECT_MUSIC_REQUEST_CODE = 4391;
    public static final int SELECT_MV_REQUEST_CODE = 4392;
    public static final int BILIBULLET_SET_REQUEST_CODE = 4389;
    public static final int SWAP_ORDER_REQUEST_CODE = 4390;

    /**
     * The flag is set before the switch so onStart resumes the preview rather than replaying it;
     * onStop clears it. Most listed codes rebuild through reloadAll. For the music, MV and 1124
     * codes only result code 666 counts as a change, and any other result clears the flag again.
     * An unlisted request code leaves the flag set and rebuilds nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        returnedFromActivity = true; //来自其他页面返回标记一下，不操作预览页面
        switch (requestCode) {
            case BILIBULLET_SET_REQUEST_CODE:
                // The bullet-comment screen may have changed the tail user data, so it is pushed
                // to the renderer before reloadAll restarts playback.
                updateHeadUserData();
                reloadAll();
                break;
            case SWAP_ORDER_REQUEST_CODE:
                reloadAll();
                break;
            case SELECT_MUSIC_REQUEST_CODE:
                if (resultCode == 666) {
                    // Tail users are recomputed from the new audio choice before the rebuild, so
                    // the restarted preview renders the updated tail.
                    ShortFilmJSONManager.INS.updateTailUsers();
                    reloadAll();
                } else {
                    returnedFromActivity = false;
                }
                break;
            case SELECT_MV_REQUEST_CODE:
                if (resultCode == 666) {
                    ShortFilmJSONManager.INS.updateTailUsers();
                    reloadAll();
                } else {
                    returnedFromActivity = false;
                }
                break;
            case 3927:
                reloadAll();
                break;
            case 12345:
                reloadAll();
                break;
            case TAKE_PHOTO_REQUEST_CODE:
            case 4397:
            case RECORD_REQUEST_CODE:
                reloadAll();
                break;
            case 1124:
                if (resultCode == 666) {
                    reloadAll();
                } else {
                    returnedFromActivity = false;
                }
                break;
            case 101:
                reloadAll();
                break;
        }
    }

    /**
     * Pauses playback, then adds a fresh ScenarioAddView on top of the scenario container each
     * time it opens; hideScenarioAdd removes it and resumes. onSegmentClick calls this when the
     * trailing grid cell is tapped.
     */
    public final void showScenarioAdd() {
        previewBox.pause();
        scenarioAddView = new ScenarioAddView(this);
        scenarioAddView.setScenarioAddItemListener(this);
        scenarioContainer.addView(scenarioAddView);
        scenarioAddView.show();
    }


    /**
     * Each branch that opens a picker shows the loading dialog first; onStop dismisses it once the
     * child screen covers this one. The two material branches skip the dialog. For "text" the
     * index passed is the scenario count minus one, so with five scenarios the editor receives 4.
     * Unknown type strings fall through and do nothing.
     */
    @Override
    public void onScenarioAddItemClick(final String type) {
        // '0' 代表关闭面板，其他代表添加素材
        switch (type) {
            case "0":
                hideScenarioAdd();
                break;
            case "ae":
                showLoadingDialog();
                CustomListActivity.showActivity(this);
                break;
            case "normal":
                showLoadingDialog();
                PhotoSelectorActivity.launchVideoInstance(this, 4397);
                break;
            case "text":
                showLoadingDialog();
                int addIndex = ShortFilmJSONManager.INS.getScenariosSize() - 1;
                VideoDetailEditActivity.showActivityForResult(this, addIndex, "text", true);
                break;
            case "photo":
                showLoadingDialog();
                Intent intent = new Intent(this, PhotoChooserMainActivity.class);
                startActivityForResult(intent, TAKE_PHOTO_REQUEST_CODE);
                break;
            case "material_photo":
                MaterialSquareActivity.showActivityForResult(this, "photo", "add", projectId);
                break;
            case "material_video":
                MaterialSquareActivity.showActivityForResult(this, "video", "add", projectId);
                break;
            case "head":
                showLoadingDialog();
                SelectFilmHeadActivity.showActivityForResult(this);
                break;
        }
    }

    /**
     * Set by a CustomUseEvent and consumed in onStart, where reloadAll clears it again.
     */
    public boolean needRefresh = false;
    /**
     * Replaced by each loadCourseList call; its callback fills tipTextView and the course popup.
     */
    public WorkRoomCoursePresenter courseLoader;
    public CustomProgressDialog loadingDialog;

    /**
     * Statistics parameters built once in onCreate (device id, video type, and vip level when a
     * user is logged in) and passed to most StatUtil events below.
     */
    public Map<String, String> params = new HashMap<>();

    /**
     * -1 means no topic. Everywhere it is sent out (course list, MV template request, new draft)
     * -1 becomes null instead of the string "-1".
     */
    public int topicId = -1;
    public String projectId;
    public String projectName;

    /**
     * Must run after initView and before anything reads these fields. An absent topic_id reads as
     * -1, the "none" value that the field initializer and the draft paths use.
     */
    public final void readIntentExtras() {
        topicId = getIntent().getIntExtra("topic_id", -1);
        projectId = getIntent().getStringExtra("project_id");

        projectName = getIntent().getStringExtra("project_name");
        // Int extras other than topic_id default to 0 when absent.
        homeworkId = getIntent().getIntExtra("homework_id", 0);

        place = getIntent().getStringExtra("place");
        copyVideoId = getIntent().getStringExtra("copy_video_id");
        templateId = getIntent().getStringExtra("template_id");
        templateName = getIntent().getStringExtra("template_name");
        classifyName = getIntent().getStringExtra("classify_name");
        themeName = getIntent().getStringExtra("theme_name");
        authorId = getIntent().getStringExtra("author_id");
        demoId = getIntent().getStringExtra("demo_id");
        feedDemoId = getIntent().getStringExtra("feed_demo_id");
        templateVip = getIntent().getIntExtra("template_vip", 0);
        themeDemoId = getIntent().getStringExtra("theme_demo_id");
        cdn = getIntent().getStringExtra("cdn");
        privacyType = getIntent().getIntExtra("privacy_type", 0);
    }

    /**
     * Launch extras carried through unchanged: exportVideo copies them into the encode builder and
     * openSelectFilmHead into its bundle, though the head bundle omits homeworkId, privacyType and
     * cdn. cdn is used only when loading drafts.
     */
    public String place;
    public String copyVideoId;
    public String templateId;
    public String templateName;
    public String classifyName;
    public String themeName;
    public String authorId;
    public String demoId;
    public String feedDemoId;
    public int templateVip;
    public String themeDemoId;
    public String cdn;
    public int privacyType;

    /**
     * Receives the tip text from the course list response.
     */
    public TextView tipTextView;
    /**
     * Anchor for the course popup shown from moreLayout.
     */
    public View anchorView;
    public RecyclerView segmentRecyclerView;
    public LinearLayout moreOptionsButton;
    public LinearLayout biliBulletButton;
    public LinearLayout swapOrderLayout;
    public View bottomPanel;
    /**
     * Computed once, when the new-feature popup is first created in showMoreSheet, and reused for
     * later sheets.
     */
    public int[] popupOffset;

    public BaseFilmPreviewBox previewBox;
    public ShortFilmEditTopBar topBar;
    public ScenarioAddView scenarioAddView;

    /**
     * Binds one grid cell per ShortFilmSegmentInfoBean from scenarioHelper. The displayed number
     * and the playing marker come from the helper's index of the item, not the adapter position.
     */
    public class SegmentAdapter extends BaseQuickAdapter<ShortFilmSegmentInfoBean, BaseViewHolder> {

        public SegmentAdapter(List<ShortFilmSegmentInfoBean> data) {
            super(2131559687, data);
        }

        @Override
        public void convert(BaseViewHolder helper, ShortFilmSegmentInfoBean item) {
            // Looked up through scenarioHelper so the number matches the scenario order the player
            // uses.
            int scenarioIndex = scenarioHelper.indexOfSegment(item);
            VideoPlayingCoverView view = helper.getView(2131367276);
            // Recycled cells may still carry a fade from an earlier bind; cancelling it keeps the
            // old animation from fighting the new one.
            if (view.getAnimation() != null) {
                view.getAnimation().cancel();
            }

            // Cell size computed once in initView from the screen width.
            int segmentWidth = ShortFilmEditMainActivity.this.segmentWidth;
            int segmentHeight = ShortFilmEditMainActivity.this.segmentHeight;

            ViewGroup.LayoutParams params = helper.getView(2131362614).getLayoutParams();
            params.width = segmentWidth;
            params.height = segmentHeight;
            helper.getView(2131362614).setLayoutParams(params);

            // 当前播放的分镜淡入播放标记，其余淡出
            if (scenarioIndex == currentIndex && scenarioIndex < ShortFilmEditMainActivity.this.scenarioHelper.getSegmentCount() - 1) {
                AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
                alphaAnim.setDuration(500);
                helper.getView(2131367276).setAnimation(alphaAnim);
                alphaAnim.start();
                helper.setVisible(2131367276, true);
            } else {
                // Fades out only a marker that was visible, so hidden cells don't flash.
                if (helper.getView(2131367276).getVisibility() == View.VISIBLE) {
                    AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
                    alphaAnim.setDuration(500);
                    helper.getView(2131367276).setAnimation(alphaAnim);
                    alphaAnim.start();
                }
                helper.setVisible(2131367276, false);
            }

            // A null item still gets the marker handling above but keeps whatever thumbnail and
            // text the recycled view held.
            if (item == null) {
                return;
            }

            String type = item.type;


            if (type == null) {
                return;
            }

            // The four media types bind identically; "header" also shows one extra view; "add"
            // hides the content views, shows only the add view, and returns before any text is
            // set. An unknown type changes no visibility but still gets the number and text below.
            switch (type) {
                case "photo":
                    helper.setVisible(2131363443, false);
                    helper.setVisible(2131366627, true);
                    helper.setVisible(2131362951, true);
                    helper.setVisible(2131363161, true);
                    helper.setVisible(2131365696, false);
                    ImageLoader.loadImageWithBlurTransform(MyApplication.getAppContext(), item.vista_path, 0, 4, (ImageView) helper.getView(2131362773));
                    break;
                case "video":
                    helper.setVisible(2131363443, false);
                    helper.setVisible(2131366627, true);
                    helper.setVisible(2131362951, true);
                    helper.setVisible(2131363161, true);
                    helper.setVisible(2131365696, false);
                    ImageLoader.loadImageWithBlurTransform(MyApplication.getAppContext(), item.vista_path, 0, 4, (ImageView) helper.getView(2131362773));
                    break;
                case "text":
                    helper.setVisible(2131363443, false);
                    helper.setVisible(2131366627, true);
                    helper.setVisible(2131362951, true);
                    helper.setVisible(2131363161, true);
                    helper.setVisible(2131365696, false);
                    ImageLoader.loadImageWithBlurTransform(MyApplication.getAppContext(), item.vista_path, 0, 4, (ImageView) helper.getView(2131362773));

                    break;
                case "ae":
                    helper.setVisible(2131363443, false);
                    helper.setVisible(2131366627, true);
                    helper.setVisible(2131362951, true);
                    helper.setVisible(2131363161, true);
                    helper.setVisible(2131365696, false);
                    ImageLoader.loadImageWithBlurTransform(MyApplication.getAppContext(), item.vista_path, 0, 4, (ImageView) helper.getView(2131362773));

                    break;
                case "add":
                    helper.setVisible(2131363443, false);
                    helper.setVisible(2131366627, false);
                    helper.setVisible(2131362951, false);
                    helper.setVisible(2131363161, false);
                    helper.setVisible(2131365696, true);
                    return;
                case "header":
                    helper.setVisible(2131363443, true);
                    helper.setVisible(2131366627, true);
                    helper.setVisible(2131362951, true);
                    helper.setVisible(2131363161, true);
                    helper.setVisible(2131365696, false);
                    ImageLoader.loadImageWithBlurTransform(MyApplication.getAppContext(), item.vista_path, 0, 4, (ImageView) helper.getView(2131362773));
                    break;
            }
            // Shows the 1-based scenario number padded with two spaces on each side, so index 0
            // reads "  1  ".
            helper.setText(2131366627, "  " + String.valueOf(scenarioIndex + 1) + "  ");
            helper.setText(2131362951, item.text);
        }
    }

    /**
     * -1 means no scenario is marked as playing; refreshPlayer resets it and onFrameChange updates
     * it.
     */
    public int currentIndex = -1;
    public int homeworkId = 0;
    public RelativeLayout moreLayout;
    public View bottomBar;

    /**
     * Start frame of each scenario in playback order, read from the preview box. It is null from
     * refreshPlayer until the next onPrepareReadyCallback, and onFrameChange skips the lookup
     * while it is null.
     */
    public List<Integer> scenarioOffsets;
    public ShortFilmSegmentList scenarioHelper;
    public ConstraintLayout scenarioContainer;

    /**
     * Toggled by the full-screen callbacks; onBackPressed exits full screen before doing anything
     * else.
     */
    public boolean fullScreen = false;

    public int segmentWidth;
    public int segmentHeight;

    /**
     * scenarioHelper must already exist because the adapter is built from its segment list;
     * onCreate creates it before calling this.
     */
    public final void initView() {
        // Three columns share the screen width minus 52dp, and height is 20/27 of width. On a 1080
        // px screen at 3x density: (1080 - 156) / 3 = 308 wide, 308 * 20 / 27 = 228 high.
        segmentHeight = (segmentWidth = (AppUtil.getScreenWidth(MyApplication.sInstance) - AppUtil.dp2px(52.0F)) / 3) * 20 / 27;
        topBar = findViewById(2131368652);
        topBar.setOnBackKeyClickListener(this);
        topBar.setOnSaveClickListener(this);

        previewBox = findViewById(2131366763);
        previewBox.setOnSurfaceTextureListener(this);
        previewBox.setOnPrepareCallback(this);
        previewBox.setTotalDurationViewVisibility(true);
        previewBox.setOnProgressBarChangedCallback(this);
        previewBox.setOnFullScreenClickCallback(this);
        previewBox.setOnFrameChangeListener(this);
        previewBox.setPlayPauseCallback(this);
        previewBox.showFullScreenButton();
        previewBox.setPlayerStyle(BaseFilmPreviewBox.PlayerStyle.All);
        // Preview range starts at the first scenario; the preview box adjusts it once the film is
        // prepared.
        previewBox.setStartScenarioIndex(0);
        previewBox.setEndScenarioIndex(0);

        tipTextView = findViewById(2131369340);
        anchorView = findViewById(2131364523);
        segmentRecyclerView = findViewById(2131370555);
        bottomPanel = findViewById(2131362399);
        moreOptionsButton = findViewById(2131366508);
        moreOptionsButton.setOnClickListener(this);

        biliBulletButton = findViewById(2131368126);
        biliBulletButton.setOnClickListener(this);

        swapOrderLayout = findViewById(2131366625);
        swapOrderLayout.setOnClickListener(this);


        scenarioContainer = findViewById(2131362785);
        mSegmentAdapter = new SegmentAdapter(scenarioHelper.getSegments());
        GridLayoutManager mgr = new GridLayoutManager(this, 3);
        // Gap from the screen width less 324dp and 22 px, split six ways, used only to narrow the
        // bottom bar. At 1080 px and 3x density: (1080 - 972 - 22) / 6 = 14, so the bar is 1080 -
        // 28 = 1052 px wide.
        int itemGap = (MyApplication.getScreenRect().width() - AppUtil.dp2px(324.0F) - 22) / 6;
        segmentRecyclerView.setLayoutManager(mgr);

        segmentRecyclerView.setAdapter(mSegmentAdapter);

        moreLayout = findViewById(2131367095);

        bottomBar = findViewById(2131370733);
        ViewGroup.LayoutParams layoutParams = bottomBar.getLayoutParams();
        layoutParams.width = MyApplication.getScreenRect().width() - itemGap * 2;
        bottomBar.setLayoutParams(layoutParams);
        // The popup exists only after the course list loads, so a tap before then logs the event
        // without showing anything.
        moreLayout.setOnClickListener(v -> {
            StatUtil.onEvent(53511001);
            if (mCourseSelectPopup != null) {
                mCourseSelectPopup.showAt(anchorView, -AppUtil.dp2px(167), AppUtil.dp2px(15));
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        topBar.getRightButton().setOnClickListener(this);

        // Defaults to showing the record tip until onRecordClick stores false after the tip popup
        // has been seen.
        mShowNewFeatureTip = MyPreference.INSTANCE.getAttributeBoolean("short_film_new_feature", true);
    }


    /**
     * True once the draft was deleted or a FinishShortFilmEvent arrived. Only then do finish and
     * onDestroy also tear down the shared manager singletons and the renderer instance.
     */
    public boolean draftDeleted = false;

    /**
     * finish and onDestroy share the destroyed flag, so the preview and singleton teardown runs
     * once whichever comes first; a repeat call only finishes.
     */
    @Override
    public void finish() {
        if (destroyed) {
            super.finish();
            return;
        }
        destroyed = true;
        if (previewBox != null) {
            previewBox.onDestroy();
        }
        if (draftDeleted) {
            ShortFilmJSONManager.INS.destroy();
            VideoDetailEditManager.INS.destroy();
            FilmRenderManager.releaseInstance();
        }
        super.finish();
    }

    /**
     * Dismisses the over-limit dialog, which ends the export flow there.
     */
    @SensorsDataInstrumented
    public static void onDialogCancelClick(Dialog dialog, View view) {
        dialog.dismiss();
        StatUtil.onEvent(20244);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Continues the export despite the warning, taking the same path as a film within the share
     * limit.
     */
    @SensorsDataInstrumented
    private void onConfirmGuideDialogClick(Dialog dialog, View view) {
        prepareCloudVideo(ShortFilmEditMainActivity.this);
        dialog.dismiss();
        StatUtil.onEvent(20245);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Duration is truncated to whole seconds and compared against two limits, each with one second
     * of slack. Over the creation limit, a notice blocks export; over the share limit, the user
     * may continue; otherwise export continues directly. With a creation limit of 300, durations
     * up to 301 pass the first check and 302 is blocked.
     */
    public final void checkShareLimit() {
        int mLength = (int) ShortFilmJSONManager.INS.getVideoDuration();
        SlidePrivilegeHandler handler = SlidePrivilegeHandler.INS;
        if (mLength > handler.getCreateTime() + 1) {
            StatUtil.onEvent(20243);
            CommonDialog dialog = new CommonDialog(ShortFilmEditMainActivity.this);
            dialog.setCancelVisible(false);
            dialog.message = DateUtils.formatDuration(handler.getCreateTime(), MyApplication.getToString(2131887641));
            dialog.setConfirmText("确定");
            // Neither action starts anything, so the flow stops at this dialog.
            dialog.setListener(new CommonDialog.ActionListener() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onConfirm() {

                }
            });
            dialog.show();
            return;
        }

        // Reached only when the creation limit passed; the dialog's confirm button continues
        // through onConfirmGuideDialogClick.
        if (mLength > handler.getVideoShareTimeLimit() + 1) {
            String msg = DateUtils.formatDuration(handler.getVideoShareTimeLimit(), MyApplication.getToString(2131887668));
            final Dialog dialog = new Dialog(this, 2131951912);
            dialog.setContentView(androidx.core.R.layout.custom_dialog);
            TextView tvMessage = (TextView) dialog.findViewById(R.id.content);
            tvMessage.setText(msg);
            dialog.findViewById(R.id.cancel_button).setOnClickListener(v -> onDialogCancelClick(dialog, v));
            dialog.findViewById(R.id.confirm_button).setOnClickListener(v -> onConfirmGuideDialogClick(dialog, v));
            AppUtil.safeShow(dialog);
        } else {
            prepareCloudVideo(this);
        }
    }

    public PopupWindow popupWindow;

    /**
     * Measures the content with an unspecified spec (0) to get its natural size, then centers it
     * horizontally and lifts it by the anchor height plus its own height. showAsDropDown places it
     * below the anchor, so this lands it just above. For a 200x120 anchor and a 300x80 popup the
     * offsets are (-50, -200).
     */
    public int[] getPopupWindowOffset(View parent, View view) {
        int parentWidth = parent.getWidth();
        int parentHeight = parent.getHeight();
        view.measure(0, 0);
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        int x = (parentWidth - width) / 2;
        int y = -parentHeight - height;
        return new int[]{x, y};
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Any click hides the first-use guide.
        dismissClickGuide();
        if (v == topBar.getRightButton()) {
            CloudLogUtil.INSTANCE.writeLine(getClassName() + ":onClick rightButton");
            // Blocked until the first onPrepareReadyCallback, which also stored the duration the
            // limit checks read.
            if (!previewReady) {
                ToastUtils2.showShortToast("资源准备中，请稍候");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            RichTextHelper.disableViewTemporarily(v);

            // Playback stops before the network check, but the preview is destroyed only when the
            // network is available, so a failed check leaves it stopped and recoverable.
            previewBox.stopPreview();
            if (!NetworkUtil.isNetworkAvailable()) {
                ToastUtils2.showShortToast("网络异常，请检查网络后重试");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            previewBox.destroyPreview();

            syncDraftThenCheck();
        } else if (v == moreOptionsButton) {
            RichTextHelper.disableViewTemporarily(v);
            showMoreSheet();
            StatUtil.onEvent(20216, params);
        } else if (v == biliBulletButton) {
            showLoadingDialog();
            RichTextHelper.disableViewTemporarily(v);
            Intent intent = new Intent(ShortFilmEditMainActivity.this, BiliBulletActivity.class);
            startActivityForResult(intent, BILIBULLET_SET_REQUEST_CODE);
            StatUtil.onEvent(20217, params);
        } else if (v == swapOrderLayout) {
            showLoadingDialog();
            RichTextHelper.disableViewTemporarily(v);
            Intent intent = new Intent(ShortFilmEditMainActivity.this, SwapOrderActivity.class);
            startActivityForResult(intent, SWAP_ORDER_REQUEST_CODE);
            StatUtil.onEvent(20218, params);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * checkShareLimit runs after the sync whether or not it succeeded.
     */
    public final void syncDraftThenCheck() {
        ShortFilmJSONManager.INS.syncDraftAndTemp(new ShortFilmJSONManager.SaveStateListener() {
            @Override
            public void start() {

            }

            @Override
            public void onSaveResult(boolean success) {
                checkShareLimit();
                StatUtil.onEvent(20211, params);
            }

        });
    }

    /**
     * True while importMedia's background build runs. While set, onPrepareReadyCallback skips its
     * duration rewrite and temp save, and onSurfaceTextureAvailable skips its refresh.
     */
    public boolean mMediaImported = false;

    @Override
    public boolean needSetStatusBar() {
        return false;
    }

    /**
     * Top-bar back leaves for the head-selection screen instead of closing plainly;
     * openSelectFilmHead finishes this activity.
     */
    @Override
    public void onBackKeyClick() {
        dismissClickGuide();
        previewBox.stopPreview();
        previewBox.destroyPreview();
        openSelectFilmHead();
        StatUtil.onEvent(20225, params);
    }

    /**
     * Handles back in order: exit full screen, else close the add panel, else leave like the
     * top-bar back. super is never called, so the system default never runs.
     */
    @Override
    public void onBackPressed() {
        dismissClickGuide();
        if (fullScreen) {
            previewBox.exitFullScreen();
        } else {
            if (scenarioAddView != null && scenarioAddView.getVisibility() == View.VISIBLE) {
                hideScenarioAdd();
            } else {
                previewBox.stopPreview();
                previewBox.destroyPreview();
                openSelectFilmHead();
            }
        }
    }

    @Override
    public void onPause() {
        // Recorded for the ControlPlayerEvent handler, which resumes rather than replays after a
        // pause.
        activityState = ActivityState.PAUSE;
        if (!destroyed) {
            if (previewBox != null) {
                previewBox.stopPreview();
            }
        }
        super.onPause();
    }

    /**
     * Set at the end of onPrepareReadyCallback; nothing in this class sets it back to false.
     */
    public boolean previewReady = false;

    @Override
    public void onResume() {
        super.onResume();
        CloudLogUtil.INSTANCE.writeLine(getClassName() + ":onResume");
    }

    /**
     * Builds the cloud parameters off the main thread; the loading dialog shown here stays up
     * until requestHdVideo gets a response, unless the activity is gone by then.
     */
    public final void prepareCloudVideo(final Context context) {
        showLoadingDialog();
        new AsyncTask<Void, Void, CloudVideoParam>() {
            @Override
            protected CloudVideoParam doInBackground(Void... params) {
                return ShortFilmJSONManager.INS.getCloudVideoParams();
            }

            @Override
            protected void onPostExecute(CloudVideoParam param) {
                if (!ActivityUtils.isActivityAlive(ShortFilmEditMainActivity.this)) {
                    dismissLoadingDialog();
                } else {
                    requestHdVideo(context, param);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs on the ThreadUtils executor: the loading dialog shows first, then the etag check and
     * temp-draft save run in the background, then the encode screen opens with every launch extra
     * plus the definition flags. The definition-dialog path passes (false, false), (false, true)
     * or (true, true); the direct path passes the server's flags as given.
     */
    public final void exportVideo(final boolean isFhd, final boolean isHd) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                ShortFilmJSONManager.INS.checkEtag();
                ShortFilmJSONManager.INS.saveTempDraft();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                dismissLoadingDialog();
                ShortFilmEncodeBuilder builder = new ShortFilmEncodeBuilder()
                        .setTopic_id(topicId)
                        .setHomework_id(homeworkId)
                        .setPlace(place)
                        .setCopy_video_id(copyVideoId)
                        .setTemplate_id(templateId)
                        .setTemplate_name(templateName)
                        .setClassify_name(classifyName)
                        .setTheme_name(themeName)
                        .setAuthor_id(authorId)
                        .setDemo_id(demoId)
                        .setFeed_demo_id(feedDemoId)
                        .setTemplate_vip(templateVip)
                        .setTheme_demo_id(themeDemoId)
                        .setPrivacyType(privacyType)
                        .setProject_id(projectId)
                        .setIs_fhd(isFhd)
                        .setIs_hd(isHd);
                ShortFilmEncodeActivity.showActivity(ShortFilmEditMainActivity.this, builder);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoadingDialog();
            }
        }.executeOnExecutor(ThreadUtils.getExecutor());
    }

    /**
     * Asks the server which definitions this film may use, sending its truncated duration and the
     * user_data from the cloud parameters.
     */
    public final void requestHdVideo(final Context context, CloudVideoParam param) {
        VideoAskBean askBean = new VideoAskBean();
        askBean.duration = (int) ShortFilmJSONManager.INS.getVideoDuration();
        askBean.user_data = param.user_data;
        ApiClient.getInstance().getApiService().askVideoCloudHd(askBean)
                .enqueue(new Callback<BaseResponse<VideoHDResponse>>() {
                    @Override
                    public void onFailure(Call<BaseResponse<VideoHDResponse>> call, Throwable t) {
                        dismissLoadingDialog();
                        ToastUtils2.showShortToast("网络异常，请检查网络后重试");
                    }

                    @Override
                    public void onResponse(Call<BaseResponse<VideoHDResponse>> call, Response<BaseResponse<VideoHDResponse>> response) {
                        dismissLoadingDialog();
                        // A missing body, missing data or non-200 state ends here with a toast;
                        // the server message is used when a body exists.
                        if (response.body() == null || response.body().data == null || response.body().state != 200) {
                            dismissLoadingDialog();
                            if (response.body() == null) {
                                ToastUtils2.showShortToast("接口异常");
                            } else {
                                ToastUtils2.showShortToast(response.body().msg);
                            }
                            return;
                        }
                        // Kept in a field because onDefinitionSelected and the VIP tip callbacks
                        // read hd, fhd and vip_route later.
                        videoHdResponse = response.body().data;
                        // When available, show_pop decides between letting the user pick a
                        // definition and exporting at once with the server's flags. When
                        // unavailable, an alert_config opens a dialog whose buttons follow server
                        // routes; without one, a toast is shown.
                        if (videoHdResponse.available) {
                            if (videoHdResponse.show_pop) {
                                showHdSelectDialog();
                            } else {
                                exportVideo(videoHdResponse.fhd, videoHdResponse.hd);
                            }
                        } else {
                            if (videoHdResponse.alert_config != null) {
                                CommonDialog dialog = new CommonDialog(context);
                                dialog.setTitle(videoHdResponse.alert_config.title);
                                dialog.message = videoHdResponse.alert_config.content;
                                dialog.setCancelText(videoHdResponse.alert_config.cancel_text);
                                dialog.setConfirmText(videoHdResponse.alert_config.ok_text);
                                // Title and cancel button appear only when the server sent text
                                // for them.
                                dialog.setTitleVisible(ValidationUtils.isStringNotEmpty(videoHdResponse.alert_config.title));
                                dialog.setCancelVisible(ValidationUtils.isStringNotEmpty(videoHdResponse.alert_config.cancel_text));
                                dialog.setListener(new CommonDialog.ActionListener() {
                                    @Override
                                    public void onCancel() {
                                        UnifyJumpHandler.INS.jump(ShortFilmEditMainActivity.this, videoHdResponse.alert_config.cancel_route, false);
                                    }

                                    @Override
                                    public void onConfirm() {
                                        UnifyJumpHandler.INS.jump(ShortFilmEditMainActivity.this, videoHdResponse.alert_config.ok_route, false);
                                    }
                                });
                                dialog.show();
                            } else {
                                ToastUtils2.showShortToast("接口异常");
                            }
                        }
                    }
                });
    }

    public VideoHDResponse videoHdResponse;


    /**
     * Sorts the list in place, so its elements must be Comparable. It only builds the popup;
     * moreLayout's click shows it, and each call replaces the previous popup.
     */
    public final void showCourseDialog(WorkRoomCourseListBean bean) {
        Collections.sort(bean.list);
        mCourseSelectPopup = new CourseListPopup(this, bean.list, "video");
    }

    /**
     * True from loadDraft or loadLocalShortFilmDraft until applyDraftResponse finishes. While set,
     * onPrepareReadyCallback skips the temp save and onSurfaceTextureAvailable skips its refresh,
     * since applyDraftResponse restarts the player itself.
     */
    public boolean mShowNewFeatureTip = false;
    public boolean draftLoading = false;
    public CourseListPopup mCourseSelectPopup;

    public final void dismissLoadingDialog() {
        AppUtil.safeDismiss(loadingDialog);
    }

    public final void dismissCourseDialog() {
        if (mCourseSelectPopup != null) {
            mCourseSelectPopup.dismiss();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Once the manager is destroyed, for example after the draft was deleted, all touches are
        // swallowed so nothing reaches editing code.
        if (ShortFilmJSONManager.INS.isDestroyed()) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Shown for a draft response of type 1 and cannot be cancelled, so confirming is the only way
     * on. Confirming disables the grid, sets draftDeleted so finish tears down the singletons, and
     * deletes the draft before finishing.
     */
    public final void showConfirmDialog(String content) {
        if (!ActivityUtils.isActivityAlive(this)) {
            return;
        }
        CommonDialog mDialog = new CommonDialog(this);
        mDialog.message = content;
        mDialog.setCancelVisible(false);
        mDialog.setCancelable(false);
        mDialog.setListener(new CommonDialog.ActionListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                segmentRecyclerView.setEnabled(false);
                draftDeleted = true;
                ShortFilmJSONManager.INS.deleteDraft();
                ShortFilmEditMainActivity.this.finish();
            }
        });

        mDialog.show();
    }

    public RelativeLayout guideLayout;

    public SVGAImageView guideAnimView;

    /**
     * Shown once per install, tracked by a preference. It needs the grid's first cell laid out;
     * when none exists yet it returns without storing the preference, so a later prepare callback
     * can try again.
     */
    public final void showClickGuide() {
        MyPreference pref = MyPreference.INSTANCE;
        if (pref.getAttributeBoolean("hasShowedSvgaEditClickGuide", false)) {
            return;
        }

        View target = segmentRecyclerView.getChildAt(0);

        if (target == null) {
            return;
        }

        ImageView imageView = target.findViewById(2131362773);
        Drawable cc = imageView.getDrawable();

        int[] targetLocation = new int[2];
        target.getLocationInWindow(targetLocation);

        int leftTopX = targetLocation[0];
        // Converts the cell's window position into the overlay's coordinates by removing the
        // status bar height.
        int leftTopY = targetLocation[1] - StatusBarUtil.getStatusBarHeight(this);
        int widthTarget = target.getWidth();
        int heightTarget = target.getHeight();
        guideLayout = findViewById(2131367143);
        guideLayout.setVisibility(View.VISIBLE);

        // The image copy and the highlight view share one params object sized to the cell, so both
        // cover it exactly.
        RelativeLayout.LayoutParams parlaram = new RelativeLayout.LayoutParams(widthTarget, heightTarget);
        ImageView iv = findViewById(2131363650);
        iv.setLayoutParams(parlaram);
        iv.setX(leftTopX);
        iv.setY(leftTopY);
        iv.setImageDrawable(cc);

        View view = findViewById(2131370744);
        view.setLayoutParams(parlaram);
        view.setX(leftTopX);
        view.setY(leftTopY);

        guideLayout.requestLayout();
        iv.invalidate();
        view.invalidate();

        LinearLayout guideContent = findViewById(2131366014);
        // Centers the guide content on the cell, shifted left 56dp and up 20dp; a 308 px cell at x
        // = 40 on a 3x screen puts it at 40 + 154 - 168 = 26.
        guideContent.setX(leftTopX + widthTarget / 2 - AppUtil.dp2px(56));
        guideContent.setY(leftTopY + heightTarget / 2 - AppUtil.dp2px(20));

        guideAnimView = findViewById(2131368143);
        guideAnimView.startAnimation();

        // Auto-hides after three seconds if no click hid it first.
        guideAnimView.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissClickGuide();
            }
        }, 3000);

        pref.setAttributeBoolean("hasShowedSvgaEditClickGuide", true);
    }

    /**
     * Does nothing when the guide was never shown; the animation view is released only if it was
     * still animating.
     */
    public final void dismissClickGuide() {
        if (guideAnimView != null && guideAnimView.isAnimating()) {
            guideAnimView.stopAnimation(true);
            guideAnimView = null;
        }
        if (guideLayout != null) {
            guideLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Serializes the manager's tail data and pushes it to the renderer at the tail index, so the
     * next playback shows the edited data.
     */
    public void updateHeadUserData() {
        String json = ShortFilmJsonUtils.toJsonString(ShortFilmJSONManager.INS.getTailData());
        FilmRenderManager.getInstance().updateUserDataJson(json, ShortFilmJSONManager.INS.getTailIndex());
    }

    /**
     * Set by whichever of finish or onDestroy runs first; guards the one-time teardown and stops
     * later lifecycle and refresh calls from touching the destroyed preview.
     */
    public boolean destroyed = false;

    @Override
    public void onPrepareInitCallback() {
        // The matching dismiss comes from the temp-save callback, the import or draft paths, or
        // the progress callback.
        showLoadingDialog();
    }

    /**
     * Last lifecycle stop reached, read by the ControlPlayerEvent handler: PAUSE means resume,
     * STOP means replay, and the handler resets it to NONE.
     */
    public enum ActivityState {NONE, PAUSE, STOP}

    public ActivityState activityState = ActivityState.NONE;
    /**
     * Set when a child screen returns and cleared in onStop or on an unchanged result; onStart
     * uses it to resume instead of replaying.
     */
    public boolean returnedFromActivity = false;

    @Override
    public void onPrepareReadyCallback() {
        LogUtil.d("ShortFilmEditMainActivity--", "onPrepareReadyCallback");

        // Stored first because updatePreviewLimit, checkShareLimit and the HD request all read
        // this duration.
        ShortFilmJSONManager.INS.setVideoDuration(previewBox.getTotalDurationSeconds());
        LogUtil.d("ShortFilmEditMainActivity--", "onPrepareReadyCallback duration = " + ShortFilmJSONManager.INS.getVideoDuration());
        // Rewrites each scenario's duration from its frame count over the frame rate, truncated to
        // whole seconds: 75 frames at 25 fps gives 3, and 80 frames gives 3 as well. Any film with
        // at least one scenario sets hasChange, so the grid is rebuilt.
        if (!mMediaImported) {
            boolean hasChange = false;
            for (int i = 0; i < ShortFilmJSONManager.INS.getScenariosSize(); i++) {
                LocalScenariosJSONBean bean = ShortFilmJSONManager.INS.getScenariosJSONBean(i);
                double rate = previewBox.getFrameRate();
                bean.duration = TimeFormatUtils.formatDuration((long) (previewBox.getSegmentFrameCount(i, i) / rate));
                hasChange = true;
            }
            if (hasChange) {
                scenarioHelper.rebuildFromScenarios();
                mSegmentAdapter.notifyDataSetChanged();
            }
        }
        if (ShortFilmJSONManager.INS.getShortFilmJSON() != null && ShortFilmJSONManager.INS.getShortFilmJSON().scenarios.size() > 0) {
            // Offsets are recomputed for the new film before the grid refresh, so onFrameChange
            // can map frames again.
            scenarioOffsets = computeSegmentOffsets();
            refreshSegmentList();
        }
        if (!draftLoading && !mMediaImported) {
            // The loading dialog is dismissed in the save callback only on this path; the draft
            // and import paths dismiss it themselves.
            ShortFilmJSONManager.INS.saveTempDraftWithCallback(() -> dismissLoadingDialog());
        }
        updatePreviewLimitLater();
        showClickGuide();
        previewReady = true;
    }

    /**
     * Unlike checkShareLimit, there is no one-second slack: with a limit of 300, a 300.5-second
     * film shows the VIP mark here but passes checkShareLimit, whose integer 300 is not above 301.
     */
    private void updatePreviewLimit() {
        if (ShortFilmJSONManager.INS.getVideoDuration() > SlidePrivilegeHandler.INS.getVideoShareTimeLimit()) {
            this.previewBox.showVip();
        } else {
            this.previewBox.hideVip();
        }
    }

    public final void updatePreviewLimitLater() {
        // Posted to the preview box's queue so it runs after the current prepare work completes.
        this.previewBox.post(() -> updatePreviewLimit());
    }

    /**
     * Rebinds the grid from the helper. autoScroll starts true, so only the first refresh scrolls
     * to the last cell, the add cell.
     */
    public final void refreshSegmentList() {
        mSegmentAdapter.setNewData(scenarioHelper.getSegments());
        mSegmentAdapter.notifyDataSetChanged();
        if (autoScroll) {
            autoScroll = false;
            segmentRecyclerView.smoothScrollToPosition(segmentRecyclerView.getAdapter().getItemCount() - 1);
        }
    }

    /**
     * Clears needRefresh, rebuilds the segment list from the manager, and restarts the player; the
     * next prepare callback recomputes offsets and durations.
     */
    public final void reloadAll() {
        needRefresh = false;
        scenarioHelper.rebuildFromScenarios();
        refreshSegmentList();
        refreshPlayer();
    }

    @Override
    public void onSurfaceTextureAvailable() {
        CloudLogUtil.INSTANCE.writeLine(getClassName() + ":onSurfaceTextureAvailable");
        // Draft and import paths start the player when they finish, so the surface starts it only
        // when neither is pending.
        if (!draftLoading && !mMediaImported) {
            refreshPlayer();
        }
    }

    @Override
    public void onSurfaceTextureDestroy() {

    }

    /**
     * Loading shows while the preview is still preparing: 3 of 10 shows it, 10 of 10 dismisses it.
     */
    @Override
    public void onProgressBarChanged(int current, int max) {
        if (current < max) {
            showLoadingDialog();
        } else {
            dismissLoadingDialog();
        }
    }

    /**
     * With no media selection the current film is shown as is. Otherwise scenarios are built in
     * the background from the selection and the manager's special effect. This task uses
     * execute(), AsyncTask's serial executor, unlike the thread-pool tasks elsewhere here.
     */
    public void importMedia() {
        if (ShortFilmSelectorManager.INSTANCE.selectMediaList == null) {
            refreshSegmentList();
            refreshPlayer();
            return;
        }
        new AsyncTask<Void, Void, List<LocalScenariosJSONBean>>() {

            @Override
            protected List<LocalScenariosJSONBean> doInBackground(Void... params) {
                return ShortFilmScenarioBuilder.buildScenarios(ShortFilmSelectorManager.INSTANCE.selectMediaList, ShortFilmJSONManager.INS.mSpecialEffect);
            }

            @Override
            protected void onPostExecute(List<LocalScenariosJSONBean> result) {
                super.onPostExecute(result);
                // Stops here if the activity was destroyed or the manager was not initialised
                // while the task ran.
                if (isDestroyed() || !ShortFilmJSONManager.INS.isInit()) {
                    return;
                }
                // Cleared before reloadAll, so the prepare callback that follows rewrites
                // durations and saves a temp draft.
                mMediaImported = false;
                // Only a non-empty result is added and clears the selector cache; an empty one
                // still updates tail users and shows the existing film.
                if (ValidationUtils.isCollectionNotEmpty(result)) {
                    ShortFilmJSONManager.INS.addScenarioList(result);
                    ShortFilmJSONManager.INS.updateTailUsers();
                    reloadAll();
                    dismissLoadingDialog();
                    ShortFilmSelectorManager.INSTANCE.clearCache();
                } else {
                    ShortFilmJSONManager.INS.updateTailUsers();
                    dismissLoadingDialog();
                    refreshSegmentList();
                    refreshPlayer();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mMediaImported = true;
                showLoadingDialog();
            }
        }.execute();
    }

    /**
     * Used for full screen: the preview keeps the screen and everything else is hidden.
     */
    public final void hideToolbar() {
        topBar.setVisibility(View.GONE);
        segmentRecyclerView.setVisibility(View.GONE);
        bottomPanel.setVisibility(View.GONE);
    }

    public final void showToolbar() {
        topBar.setVisibility(View.VISIBLE);
        segmentRecyclerView.setVisibility(View.VISIBLE);
        bottomPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Returns early when already showing. The dialog is created lazily, and because onStop and
     * onDestroy null it, a fresh one is built on the next call. It is shown only while the
     * activity is alive.
     */
    public final void showLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }

        if (Looper.myLooper() == null) {
            Looper.prepare();
            Looper.loop();
        }

        if (loadingDialog == null) {
            loadingDialog = AppUtil.getProgressDialog(this, MyApplication.getAppContext().getString(R.string.loading));
        }

        if (ActivityUtils.isActivityAlive(this)) {
            AppUtil.safeShow(loadingDialog);
        }
    }

    /**
     * Resolves the config path and falls back to the serialized path when that file is invalid.
     * The draft is set on the manager before loading. A type-1 response asks only to delete.
     * Otherwise topic, project and place are copied back from the draft, the courses load, and the
     * response is applied; type 2 also shows an incomplete-draft notice.
     */
    public final void loadDraft(Draft draftBean, String place) {
        draftLoading = true;
        showLoadingDialog();
        String draftDir = FilePathUtil.resolvePath(draftBean.getConfigPath());
        if (!FileUtil.isValidFile(draftDir)) {
            draftDir = FilePathUtil.resolvePath(draftBean.getSerPath());
        }
        ShortFilmJSONManager.INS.setDraft(draftBean);
        ShortFilmJSONManager.INS.loadLocalDraft(draftDir, place, cdn, new ShortFilmJSONManager.DraftLoadCallback() {
            @Override
            public void onDraftLoaded(DraftResponse response, int draftPageType) {
                if (response.type == 1) {
                    showConfirmDialog(response.response);
                } else {
                    // A stored topic "12" becomes 12; an empty or missing one becomes -1.
                    topicId = ValidationUtils.isStringNotEmpty(ShortFilmJSONManager.INS.getTopicId()) ? Integer.parseInt(ShortFilmJSONManager.INS.getTopicId()) : -1;
                    projectName = ShortFilmJSONManager.INS.getProjectName();
                    projectId = ShortFilmJSONManager.INS.getProjectId();
                    ShortFilmEditMainActivity.this.place = ShortFilmJSONManager.INS.getPlace();

                    loadCourseList();
                    applyDraftResponse(response, draftPageType);
                    if (response.type == 2) {
                        showDraftIncompleteDialog(response.response);
                    }
                }
            }
        });
    }

    /**
     * Picks one of three starts: a draft passed as JSON (its "config_path" extra used as place),
     * the locally cached short-film draft, or a new draft with a random UUID that takes the launch
     * topic and project and then imports the selected media. onCreate calls this only when
     * permissions are granted.
     */
    public final void handleLaunchIntent() {
        Draft draftBean = null;
        String place = null;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String draftJson = bundle.getString("draft");
            place = bundle.getString("config_path");
            draftBean = JsonUtil.fromJson(draftJson, Draft.class);
        }
        if (draftBean != null) {
            fixDraftPaths(draftBean);
            loadDraft(draftBean, place);
        } else if (DraftHandler.INS.hasShortFilmDraft()) {
            loadLocalShortFilmDraft();
        } else {
            loadCourseList();
            draftBean = ShortFilmCacheStore.createDraft(AppUtil.getUUID(), null);
            ShortFilmJSONManager.INS.setTopicId(topicId != -1 ? String.valueOf(topicId) : null);
            ShortFilmJSONManager.INS.setProjectId(projectId);
            ShortFilmJSONManager.INS.setProjectName(projectName);
            ShortFilmJSONManager.INS.setDraft(draftBean);
            importMedia();
        }
    }

    /**
     * Loads the cached draft from its fixed path with no place. On success the manager gets a
     * fresh UUID draft record instead of the loaded one, and project fields are not copied back as
     * loadDraft does. applyDraftResponse clears the cached draft afterwards.
     */
    public final void loadLocalShortFilmDraft() {
        draftLoading = true;
        showLoadingDialog();
        String jsonPath = DraftHandler.SHORT_FILM_DRAFT_PATH;
        ShortFilmJSONManager.INS.loadLocalDraft(jsonPath, null, cdn, new ShortFilmJSONManager.DraftLoadCallback() {
            @Override
            public void onDraftLoaded(DraftResponse response, int pageType) {
                if (response.type == 1) {
                    showConfirmDialog(response.response);
                } else {
                    topicId = ValidationUtils.isStringNotEmpty(ShortFilmJSONManager.INS.getTopicId()) ? Integer.parseInt(ShortFilmJSONManager.INS.getTopicId()) : -1;
                    loadCourseList();

                    ShortFilmJSONManager.INS.setDraft(ShortFilmCacheStore.createDraft(AppUtil.getUUID(), null));
                    applyDraftResponse(response, pageType);
                    if (response.type == 2) {
                        showDraftIncompleteDialog(response.response);
                    }
                }
            }
        });
    }

    /**
     * Removes the external storage root from the config, serialized and logo paths, which
     * loadDraft then resolves again. replace removes every occurrence of the root, not only the
     * prefix; with a root of "/root", "/root/drafts/a.json" becomes "/drafts/a.json".
     */
    public final void fixDraftPaths(Draft draft) {
        if (draft != null) {
            // 去掉草稿路径中的根目录前缀
            String configPath = draft.getConfigPath();
            if (ValidationUtils.isStringNotEmpty(configPath) && configPath.startsWith(AppConfig.externalDir)) {
                draft.setConfigPath(configPath.replace(AppConfig.externalDir, ""));
            }
            String serPath = draft.getSerPath();
            if (ValidationUtils.isStringNotEmpty(serPath) && serPath.startsWith(AppConfig.externalDir)) {
                draft.setSerPath(serPath.replace(AppConfig.externalDir, ""));
            }
            String logoPath = draft.getLogoPath();
            if (ValidationUtils.isStringNotEmpty(logoPath) && logoPath.startsWith(AppConfig.externalDir)) {
                draft.setLogoPath(logoPath.replace(AppConfig.externalDir, ""));
            }
        }
    }

    /**
     * Creates a new presenter each call. A response with a list sets the tip, builds the course
     * popup and shows the more entry; a null response or list hides that entry.
     */
    public final void loadCourseList() {
        courseLoader = new WorkRoomCoursePresenter(new WorkRoomCoursePresenter.CourseListView() {
            @Override
            public void onCourseListLoaded(WorkRoomCourseListBean bean) {
                if (bean != null && bean.list != null) {
                    tipTextView.setText(bean.tip_content);
                    showCourseDialog(bean);
                    moreLayout.setVisibility(View.VISIBLE);
                } else {
                    moreLayout.setVisibility(View.GONE);
                }
            }
        });
        courseLoader.loadCourseList("video", topicId == -1 ? null : String.valueOf(topicId));
    }

    /**
     * needRefresh wins with a full reload. Otherwise a return from a child screen, or not being
     * the top activity, only resumes. Any other start, including the first, calls play.
     */
    @Override
    public void onStart() {
        super.onStart();
        LogUtil.d("ShortFilmEditMainActivity--", "mNeedToRefresh " + needRefresh);
        if (needRefresh) {
            reloadAll();
        } else if (returnedFromActivity || !topActivity) {
            previewBox.resume();
        } else {
            previewBox.play();
        }
    }

    @Override
    public void onStop() {
        // Recorded so a later "play" event replays rather than resumes.
        activityState = ActivityState.STOP;
        dismissLoadingDialog();
        // Dropped so the next showLoadingDialog builds a new dialog instead of reusing one tied to
        // the stopped window.
        loadingDialog = null;
        if (!destroyed && previewBox != null) {
            // Cleared here so that only a result delivered after this stop makes onStart resume.
            returnedFromActivity = false;
            previewBox.onStop();
        }
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets up the renderer before the layout inflates the preview box.
        Renderer.setup();
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(2131558763);

        params.put("udId", AppConfig.deviceId + "");
        params.put("videoType", "short");
        if (ServerHandler.getCurrentUser() != null) {
            params.put("vip", ServerHandler.getCurrentUser().getVip() + "");
        }

        StatusBarUtil.setTranslucent(this);
        // Registered before any loading starts so events posted during draft loading are received;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);

        // Created before initView, whose adapter is built from it.
        scenarioHelper = new ShortFilmSegmentList();
        scenarioHelper.rebuildFromScenarios();

        initView();
        // Runs after initView, as its contract requires, and before anything reads the fields.
        readIntentExtras();

        // Needs the adapter that initView created.
        setListener();
        loadAddItems();

        // Without permission nothing is loaded here, and the grid stays as the empty helper built
        // it.
        if (permissionIsGranted()) {
            ShortFilmJSONManager.INS.initShortFilmJSON();
            handleLaunchIntent();
        }
    }

    /**
     * Always dismisses dialogs and unregisters from EventBus. The preview and singleton teardown
     * is skipped when finish already performed it.
     */
    @Override
    public void onDestroy() {
        dismissLoadingDialog();
        loadingDialog = null;
        dismissCourseDialog();
        EventBus.getDefault().unregister(this);
        if (!destroyed) {
            destroyed = true;
            if (previewBox != null) {
                previewBox.onDestroy();
            }
            if (draftDeleted) {
                ShortFilmJSONManager.INS.destroy();
                VideoDetailEditManager.INS.destroy();
                FilmRenderManager.releaseInstance();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Saves the real draft, showing progress while saving. The result dialog appears only if the
     * activity is still alive, and LoadingManager is notified afterwards.
     */
    @Override
    public void onSave() {
        StatUtil.onEvent(20210, params);

        final CustomProgressDialog progressDialog = AppUtil.getProgressDialog(this, "保存中...");
        ShortFilmJSONManager.INS.saveDraft(new ShortFilmJSONManager.SaveStateListener() {
            @Override
            public void start() {
                AppUtil.safeShow(progressDialog);
            }

            @Override
            public void onSaveResult(boolean success) {
                if (!ActivityUtils.isActivityAlive(ShortFilmEditMainActivity.this)) {
                    return;
                }
                AppUtil.safeDismiss(progressDialog);
                CommonDialog mDialog = new CommonDialog(ShortFilmEditMainActivity.this);
                String msg = success ? "草稿保存成功" : "草稿保存失败";
                mDialog.message = msg;
                mDialog.setCancelVisible(false);
                mDialog.setConfirmText("知道了");
                mDialog.show();
                LoadingManager.getInstance().notifyChanged();
            }
        });
    }

    @Override
    public void onPlayPause() {
        StatUtil.onEvent(61003005, params);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 101 is the code onRecordClick requests audio permission with; a grant continues the same
        // check onRecordClick makes.
        if (requestCode == 101) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Recording needs more than one scenario; a film with only one gets the no-content
                // toast.
                if (ShortFilmJSONManager.INS.getShortFilmJSON() != null && ShortFilmJSONManager.INS.getShortFilmJSON().scenarios.size() > 1) {
                    ShortFilmRecordActivity.showActivity(ShortFilmEditMainActivity.this);
                } else {
                    ToastUtils2.showShortToast(MyApplication.getAppContext(), "抱歉，短片没有内容，无法录音");
                }
            } else {
                ToastUtils2.showShortToast(MyApplication.getAppContext(), "抱歉，缺乏录音权限，无法使用录音功能");
            }
        }
    }

    @Override
    public void onEnterFullScreenClick() {
        StatUtil.onEvent(20100);
        fullScreen = true;
        hideToolbar();
        // The toolbar is hidden before orientation changes so the preview gets the whole screen.
        ScreenOrientation.INSTANCE.enterFullscreen(this, previewBox);
    }

    @Override
    public void onExitFullScreenClick() {
        StatUtil.onEvent(20101);
        fullScreen = false;
        showToolbar();
        ScreenOrientation.INSTANCE.exitFullscreen(this, previewBox);
    }

    public final void setListener() {
        // Both handlers receive the adapter position, which they use directly as a scenario index
        // for the preview.
        mSegmentAdapter.setOnItemClickListener((adapter, view, position) -> onSegmentClick(adapter, view, position));
        mSegmentAdapter.setOnItemLongClickListener((adapter, view, position) -> onSegmentLongClick(adapter, view, position));
    }

    /**
     * The last cell, the add cell, consumes a long press without action. Any other cell seeks to
     * that scenario's start frame and stops there. Returning true keeps the plain click from
     * firing as well.
     */
    private boolean onSegmentLongClick(BaseQuickAdapter adapter, View view, int position) {
        dismissClickGuide();
        int length = adapter.getItemCount();
        if (position == length - 1) {
            return true;
        }
        int newPosition = previewBox.getStartFrameIndex(position);
        previewBox.stopPreview();
        previewBox.setSeekBarProgress(newPosition);
        previewBox.applySeekProgress();
        if (position != 0) {
            StatUtil.onEvent(20213, params);
        }
        return true;
    }

    /**
     * The last cell opens the add panel. Any other cell shows loading, remembers its position, and
     * opens the detail editor for that position and type; the editor's result comes back through
     * onActivityResult.
     */
    private void onSegmentClick(BaseQuickAdapter adapter, View view, int position) {
        dismissClickGuide();
        int length = adapter.getItemCount();
        if (position == length - 1) {
            showScenarioAdd();
            StatUtil.onEvent(20219, params);
        } else {
            if (position == 0) {
                StatUtil.onEvent(61003004, params);
            } else {
                StatUtil.onEvent(61003012, params);
            }
            showLoadingDialog();
            ShortFilmSegmentInfoBean item = (ShortFilmSegmentInfoBean) adapter.getItem(position);
            clickedIndex = position;
            String type = item.type;
            if (type == null || type.length() == 0) {
                return;
            } else {
                VideoDetailEditActivity.showActivityForResult(ShortFilmEditMainActivity.this, position, type, false);
            }
        }

    }

    /**
     * Created in initView from scenarioHelper's list and refilled by refreshSegmentList.
     */
    public SegmentAdapter mSegmentAdapter;
    /**
     * True until the first grid refresh scrolls to the end.
     */
    public boolean autoScroll = true;
    /**
     * Cleared by a ControlPlayerEvent "mIsTopActivity" and set again by "play"; while false,
     * onStart resumes instead of replaying.
     */
    public boolean topActivity = true;

    /**
     * Fetches the add-panel config for the renderer's version and stores it as JSON in
     * preferences. A failure or empty body leaves the previously stored value untouched.
     */
    public final void loadAddItems() {
        ApiClient.getInstance().getApiService().getVideoConfig(FilmRenderContext.getRenderVersion()).enqueue(
                new Callback<BaseResponse<AddItemsInfo>>() {
                    @Override
                    public void onFailure(Call<BaseResponse<AddItemsInfo>> call, Throwable t) {
                    }

                    @Override
                    public void onResponse(Call<BaseResponse<AddItemsInfo>> call, Response<BaseResponse<AddItemsInfo>> response) {
                        if (response.body() == null || response.body().data == null) {
                            return;
                        }
                        StatUtil.onEvent(61003003, params);
                        MyPreference.INSTANCE.setAttributeString("ADD_ITEMS_LIST", JsonUtil.toJson(response.body().data));
                    }
                }
        );
    }

    /**
     * Builds a new bottom sheet each time, with icons reflecting manager state. Music shows as set
     * only with audio present, not the default audio and no MV, since an MV supplies its own
     * music. Every button dismisses the sheet and the record tip.
     */
    public final void showMoreSheet() {
        final BottomSheetDialog dialog = new BottomSheetDialog(this, 2131951904);
        View view = LayoutInflater.from(this).inflate(2131558957, null);
        TextView textView = view.findViewById(2131369912);
        ImageView closeButton = view.findViewById(R.id.iv_close);
        View originalButton = view.findViewById(2131365932);
        View mvButton = view.findViewById(2131365913);
        View musicButton = view.findViewById(2131365910);
        LinearLayout recordButton = view.findViewById(2131365961);

        ImageView ivOriginalProp = view.findViewById(2131364428);
        ImageView ivMv = view.findViewById(2131364386);
        ImageView ivMusic = view.findViewById(2131364381);
        ImageView ivInstantRecord = view.findViewById(2131364471);

        ShortFilmJSONManager manager = ShortFilmJSONManager.INS;
        if (manager.getOriginalMute()) {
            textView.setText("原声关");
            ivOriginalProp.setImageResource(2131689588);
        } else {
            textView.setText("原声开");
            ivOriginalProp.setImageResource(2131689589);
        }
        if (manager.hasMv()) {
            ivMv.setImageResource(2131689587);
        } else {
            ivMv.setImageResource(2131689586);
        }
        if (manager.getAudiosSize() > 0 && !manager.isDefaultAudio() && !manager.hasMv()) {
            ivMusic.setImageResource(2131689585);
        } else {
            ivMusic.setImageResource(2131689584);
        }
        if (manager.getRecordBeanListSize() > 0) {
            ivInstantRecord.setImageResource(2131234829);
        } else {
            ivInstantRecord.setImageResource(2131234828);
        }


        if (mShowNewFeatureTip) {
            // Posted so the record button is laid out; getPopupWindowOffset reads its width and
            // height, which are zero before layout.
            recordButton.post(new Runnable() {
                @Override
                public void run() {
                    // The popup is created once and reused, with its offset computed only then.
                    if (popupWindow == null) {
                        View content = LayoutInflater.from(ShortFilmEditMainActivity.this).inflate(2131560861, null);
                        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        popupWindow.setOutsideTouchable(false);
                        popupOffset = getPopupWindowOffset(recordButton, content);
                    }
                    popupWindow.showAsDropDown(recordButton, popupOffset[0], popupOffset[1]);
                }
            });
        }

        originalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOriginalAudioClick(textView, ivOriginalProp, v);
            }
        });

        mvButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectMvClick(dialog, v);
            }
        });
        musicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMusicClick(dialog, v);
            }
        });
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRecordClick(dialog, v);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClick(dialog, v);
            }
        });


        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Flips the manager's original-sound mute, updates label and icon to match, reapplies volumes
     * on the running preview, and saves a temp draft so the change persists.
     */
    @SensorsDataInstrumented
    private void onOriginalAudioClick(TextView originalText, ImageView originalButton, View view) {

        //点击之后修改icon
        StatUtil.onEvent(20700, params);
        if (ShortFilmJSONManager.INS.getOriginalMute()) {
            ShortFilmJSONManager.INS.setOriginalMute(false);
            originalText.setText("原声开");
            originalButton.setImageResource(2131689589);
            previewBox.applyVolumes();
        } else {
            ShortFilmJSONManager.INS.setOriginalMute(true);
            originalText.setText("原声关");
            originalButton.setImageResource(2131689588);
            previewBox.applyVolumes();
        }
        ShortFilmJSONManager.INS.saveTempDraft();

        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @SensorsDataInstrumented
    private void onSelectMvClick(BottomSheetDialog dialog, View view) {
        StatUtil.onEvent(20701, params);
        // Opens the MV picker with request code 1; the sheet and tip popup close only if the sheet
        // is still showing.
        MvMusicSelectActivity.showActivityForResult(ShortFilmEditMainActivity.this, 1);
        if (dialog.isShowing()) {
            dialog.dismiss();
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @SensorsDataInstrumented
    private void onMusicClick(BottomSheetDialog dialog, View v) {
        StatUtil.onEvent(20702, params);
        ShortFilmJSONManager manager = ShortFilmJSONManager.INS;
        // With an MV the music picker gets no current list; otherwise it receives the film's music
        // list. Both pass the duration truncated to whole seconds.
        if (manager.hasMv()) {
            MultiMusicNewActivity.showActivityForResult(ShortFilmEditMainActivity.this, (int) manager.getVideoDuration(), null, null, "short_film");
        } else {
            MultiMusicNewActivity.showActivityForResult(ShortFilmEditMainActivity.this, (int) manager.getVideoDuration(), manager.getMusicBeanList(), null, "short_film");
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onRecordClick(BottomSheetDialog dialog, View v) {
        // The new-feature flag is stored as seen only when the tip popup was actually showing.
        if (dialog.isShowing()) {
            dialog.dismiss();
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                MyPreference.INSTANCE.setAttributeBoolean("short_film_new_feature", false);
                mShowNewFeatureTip = false;
            }
        }
        StatUtil.onEvent(52112001, params);
        // From Android 6.0 on, the audio permission is requested at runtime, and
        // onRequestPermissionsResult continues with code 101.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{
                    Manifest.permission.RECORD_AUDIO
            };
            int check = checkSelfPermission(permissions[0]);
            if (check != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions, 101);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
        }

        if (ShortFilmJSONManager.INS.getShortFilmJSON() != null && ShortFilmJSONManager.INS.getShortFilmJSON().scenarios.size() > 1) {
            ShortFilmRecordActivity.showActivity(ShortFilmEditMainActivity.this);
        } else {
            ToastUtils2.showShortToast(MyApplication.getAppContext(), "抱歉，短片没有内容，无法录音");
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onCloseClick(BottomSheetDialog dialog, View v) {
        if (dialog.isShowing()) {
            StatUtil.onEvent(20703);
            dialog.dismiss();
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Carries the launch extras plus the head scenario's star, author and title to the
     * head-selection screen, then releases the detail-edit manager. finish keeps
     * ShortFilmJSONManager alive unless draftDeleted is set.
     */
    public final void openSelectFilmHead() {
        Bundle bundle = new Bundle();
        bundle.putInt("topic_id", topicId);
        bundle.putString("project_id", projectId);
        bundle.putString("project_name", projectName);
        bundle.putString("place", place);
        bundle.putString("copy_video_id", copyVideoId);
        bundle.putString("template_id", templateId);
        bundle.putString("template_name", templateName);
        bundle.putString("classify_name", classifyName);
        bundle.putString("theme_name", themeName);
        bundle.putString("author_id", authorId);
        bundle.putString("demo_id", demoId);
        bundle.putString("feed_demo_id", feedDemoId);
        bundle.putInt("template_vip", templateVip);
        bundle.putString("theme_demo_id", themeDemoId);

        if (ShortFilmJSONManager.INS.getHeadScenario() != null) {
            LocalScenariosJSONBean bean = ShortFilmJSONManager.INS.getHeadScenario();
            if (bean.data != null) {
                bundle.putString("staring", bean.data.star_zh);
                bundle.putString("author", bean.data.author_zh);
                bundle.putString("title", bean.data.title);
            }
        }
        SelectFilmHeadActivity.showActivity(ShortFilmEditMainActivity.this, bundle);
        VideoDetailEditManager.INS.destroy();
        finish();
    }

    /**
     * Adapter position of the segment last opened for detail editing.
     */
    public int clickedIndex;

    @Override
    public void onFrameChange(int currentFrame) {
        // On a renderer error, playback is torn down and the preview shows its error state instead
        // of playing on.
        if (FilmRenderManager.getInstance().hasError()) {
            if (previewBox != null) {
                previewBox.stopPreview();
                previewBox.destroyPreview();
                previewBox.setHasError(true);
            }
        } else {
            // The frame is mapped to a scenario only when the film has scenarios and offsets
            // exist. The grid rebinds only when the scenario changes, so once per boundary rather
            // than every frame.
            int scenarioIndex = -1;
            ShortFilmJSONBean jsonBean = ShortFilmJSONManager.INS.getShortFilmJSON();
            if (jsonBean != null
                    && jsonBean.scenarios != null
                    && jsonBean.scenarios.size() > 0 && scenarioOffsets != null) {
                scenarioIndex = findScenarioIndex(currentFrame);
            }
            if (scenarioIndex == -1) return;
            if (currentIndex != scenarioIndex) {
                currentIndex = scenarioIndex;
                refreshSegmentList();
            }
        }
    }

    /**
     * One start frame per scenario, from the preview box. The manager's film must be non-null,
     * which every caller checks first.
     */
    public final List<Integer> computeSegmentOffsets() {
        List<Integer> scenarioOffsets = new ArrayList<>();
        ShortFilmJSONBean jsonBean = ShortFilmJSONManager.INS.getShortFilmJSON();
        for (int index = 0; index < jsonBean.scenarios.size(); index++) {
            scenarioOffsets.add(previewBox.getStartFrameIndex(index));
        }
        return scenarioOffsets;
    }

    /**
     * Linear search over the start frames. Frame 0 is always scenario 0, and anything at or past
     * the last start maps to the last scenario. With offsets [0, 75, 150]: frame 80 gives 1,
     * frames 150 and 200 give 2. An empty list gives 0.
     */
    public final int findScenarioIndex(int currentFrame) {
        if (currentFrame == 0) {
            return 0;
        }
        for (int i = 0; i < scenarioOffsets.size(); i++) {
            if (i == scenarioOffsets.size() - 1) {
                return i;
            }
            int sum = scenarioOffsets.get(i);
            if (currentFrame < scenarioOffsets.get(i + 1) && currentFrame >= sum) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Informational only: it cannot be cancelled, confirming does nothing more, and the draft is
     * applied anyway.
     */
    public final void showDraftIncompleteDialog(String errorMsg) {
        if (!ActivityUtils.isActivityAlive(this)) {
            return;
        }
        CommonDialog mDialog = new CommonDialog(this);
        mDialog.message = "草稿不完整（" + errorMsg + "）";
        mDialog.setCancelVisible(false);
        mDialog.setCancelable(false);
        mDialog.setListener(new CommonDialog.ActionListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {

            }
        });

        mDialog.show();

    }

    /**
     * Parses the draft JSON for the given page type in the background and hands it to the renderer
     * as user config; the parsed value is released right after, as nothing reads it again. The
     * post step clears draftLoading before restarting the player, so the following prepare
     * callback saves a temp draft, then deletes the cached local draft.
     */
    public final void applyDraftResponse(final DraftResponse respone, final int currentPage) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                JsonValue jsonValue = ShortFilmJsonLoader.getInstance().loadJsonFromText(respone.jsonResult, currentPage);
                FilmRenderManager.getInstance().updateUserConfig(jsonValue);
                jsonValue.__destroy__();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                draftLoading = false;
                scenarioHelper.rebuildFromScenarios();
                refreshSegmentList();
                refreshPlayer();
                DraftHandler.INS.clearShortFilmDraft();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Clears offsets and currentIndex first so frame callbacks during the restart don't map frames
     * with the old layout. Loading shows only when the surface is available. Stop, destroy and
     * play rebuild the preview, which later fires onPrepareReadyCallback.
     */
    public final void refreshPlayer() {
        if (destroyed || previewBox == null) {
            return;
        }
        scenarioOffsets = null;
        currentIndex = -1;
        if (previewBox.getIsAvailable()) {
            showLoadingDialog();
        }
        previewBox.stopPreview();
        previewBox.destroyPreview();
        previewBox.play();
    }

    public final void hideScenarioAdd() {
        if (scenarioAddView == null) {
            return;
        }
        // The panel's items animate out, but the panel is removed immediately afterwards and the
        // preview resumes.
        scenarioAddView.animateOutItems();
        if (scenarioAddView != null) {
            scenarioContainer.removeView(scenarioAddView);
            scenarioAddView = null;
        }
        previewBox.resume();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CustomUseEvent event) {
        // Defers the rebuild to the next onStart.
        needRefresh = true;
    }

    /**
     * "play" resumes or replays depending on the last lifecycle stop; while the state is NONE,
     * nothing plays. "mIsTopActivity" only marks this screen as no longer on top.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ControlPlayerEvent event) {
        String msg = event.getMsg();
        if ("play".equals(msg)) {
            if (activityState == ActivityState.PAUSE) {
                if (previewBox != null && !destroyed) {
                    previewBox.resume();
                }
            } else if (activityState == ActivityState.STOP) {
                if (previewBox != null && !destroyed) {
                    previewBox.play();
                }
            }
            activityState = ActivityState.NONE;
            topActivity = true;
        } else if ("mIsTopActivity".equals(msg)) {
            topActivity = false;
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FinishShortFilmEvent event) {
        // Makes the next finish or onDestroy tear down the shared singletons.
        draftDeleted = true;
    }

    /**
     * After login, tail data and the head scenario that still carry the guest placeholder author
     * take the user's name and its pinyin for both author and star. Each is pushed to the renderer
     * at its own index, the head gets a default title when it has none, and MV availability is
     * reloaded for the new account.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginEvent event) {
        if (ServerHandler.isLoggedIn()) {
            User user = ServerHandler.getCurrentUser();
            LocalDataJSONBean bean = ShortFilmJSONManager.INS.getTailData();
            if (user != null && "游客".equals(bean.author_zh)) {
                bean.author_zh = user.getName();
                bean.author_en = PinyinUtils.toPinyin(bean.author_zh, false, true);
                bean.star_zh = user.getName();
                bean.star_en = PinyinUtils.toPinyin(bean.star_zh, false, true);
                String userJsonString = ShortFilmJsonUtils.toJsonString(bean);
                FilmRenderManager.getInstance().updateUserDataJson(userJsonString, ShortFilmJSONManager.INS.getTailIndex());
            }
            LocalScenariosJSONBean headBean = ShortFilmJSONManager.INS.getHeadScenario();
            if (headBean != null) {
                LocalDataJSONBean data = headBean.data;
                if (user != null && "游客".equals(data.author_zh)) {
                    data.author_zh = user.getName();
                    data.author_en = PinyinUtils.toPinyin(data.author_zh, false, true);
                    data.star_zh = user.getName();
                    data.star_en = PinyinUtils.toPinyin(data.star_zh, false, true);
                    if (!ValidationUtils.isStringNotEmpty(data.title)) {
                        data.title = "我的彩视音乐相册";
                    }
                    String userJsonString = ShortFilmJsonUtils.toJsonString(data);
                    FilmRenderManager.getInstance().updateUserDataJson(userJsonString, ShortFilmJSONManager.INS.getScenarioIndex(headBean));
                }
            }
            loadMvTemplate();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BuyVipSuccessEvent event) {
        // Buying VIP can change which MV templates are available, so availability is refreshed.
        loadMvTemplate();
    }

    /**
     * Fetches the MV template list for this topic and place, finds the entry matching the film's
     * MV template id, and copies its availability into both the bean and the manager. Only the
     * first match is used; a bad response changes nothing, and a failure only dismisses loading.
     */
    public final void loadMvTemplate() {
        ApiClient.getInstance().getApiService().getShortFilmTemplateList("video_mv", FilmRenderContext.getRenderVersion(), null,
                topicId == -1 ? null : "" + topicId, ShortFilmJSONManager.INS.getPlace()).enqueue(new Callback<BaseResponse<ShortFilmTemplateListBean>>() {
            @Override
            public void onFailure(Call<BaseResponse<ShortFilmTemplateListBean>> call, Throwable t) {
                dismissLoadingDialog();
            }

            @Override
            public void onResponse(Call<BaseResponse<ShortFilmTemplateListBean>> call, Response<BaseResponse<ShortFilmTemplateListBean>> response) {
                if (response.body() == null || response.body().data == null || response.body().state != 200) {
                } else {
                    List<ShortFilmTemplateListBean.ShortFilmTemplateItemBean> datas = response.body().data.table;
                    // 根据mv模板ID 找到最新的数据，修改mv模板
                    ShortFilmTemplateListBean.ShortFilmTemplateItemBean bean = ShortFilmJSONManager.INS.getMvTemplate();
                    String templateId = null;
                    if (bean != null) {
                        templateId = bean.template_id;
                    }
                    if (!TextUtils.isEmpty(templateId) && ValidationUtils.isCollectionNotEmpty(datas)) {
                        for (ShortFilmTemplateListBean.ShortFilmTemplateItemBean templateBean : datas) {
                            if (templateId.equals(templateBean.template_id)) {
                                bean.available = templateBean.available;
                                ShortFilmJSONManager.INS.setMvAvailableState(bean.available);
                                break;
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Shown when the server asked for a choice; the chosen item goes to onDefinitionSelected, and
     * a cancel is only logged.
     */
    public final void showHdSelectDialog() {
        if (!ActivityUtils.isActivityAlive(this)) {
            return;
        }
        // 显示清晰度弹窗
        VideoHDSelectDialog normalSelectDialog = new VideoHDSelectDialog(this);
        normalSelectDialog.show();
        StatUtil.onEvent(61020001, params);
        StatUtil.trackKeyValueEvent("definition_chosing_popup_exp",
                new KeyValueEvent("is_vip", ServerHandler.getCurrentUser() != null && ServerHandler.getCurrentUser().getVip() > 0 ? "yes" : "no"),
                new KeyValueEvent("video_type", "video"));
        normalSelectDialog.setOnItemClickListener(item -> onDefinitionSelected(item));
        normalSelectDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                StatUtil.onEvent(61020002, params);
            }
        });
    }

    /**
     * Relies on videoHdResponse stored by requestHdVideo. "normal" exports at once. "hd" and "fhd"
     * export only when the server allowed that definition, and otherwise show a VIP tip whose
     * upgrade button follows the server's vip_route or opens the default VIP order screen. Unknown
     * keys do nothing.
     */
    private void onDefinitionSelected(PopItem item) {
        if (item.getKey().equals("normal")) {
            StatUtil.onEvent(20246, params);
            exportVideo(false, false);
            StatUtil.trackKeyValueEvent("definition_chosing_click",
                    new KeyValueEvent("is_vip", ServerHandler.getCurrentUser() != null && ServerHandler.getCurrentUser().getVip() > 0 ? "yes" : "no"),
                    new KeyValueEvent("definition", "ordinary"),
                    new KeyValueEvent("video_type", "video"));

        } else if (item.getKey().equals("hd")) {
            StatUtil.onEvent(20247, params);
            StatUtil.trackKeyValueEvent("definition_chosing_click",
                    new KeyValueEvent("is_vip", ServerHandler.getCurrentUser() != null && ServerHandler.getCurrentUser().getVip() > 0 ? "yes" : "no"),
                    new KeyValueEvent("definition", "high"),
                    new KeyValueEvent("video_type", "video"));
            // 判断当前用户是否可用高清
            if (videoHdResponse.hd) {
                exportVideo(false, true);
            } else {
                if (!ActivityUtils.isActivityAlive(ShortFilmEditMainActivity.this)){
                    return;
                }
                // 显示vip提示
                VideoHDTipDialog hdTipDialog = new VideoHDTipDialog(ShortFilmEditMainActivity.this, true);
                hdTipDialog.setCallback(new VideoHDTipDialog.VideoHDTipCallback() {
                    @Override
                    public void onUpgrade() {
                        StatUtil.onEvent(61020007, params);
                        StatUtil.trackKeyValueEvent("definition_popup_vip_click",
                                new KeyValueEvent("definition", "high"),
                                new KeyValueEvent("video_type", "video"));
                        //跳转到会员购买
                        if (videoHdResponse.vip_route != null) {
                            UnifyJumpHandler.INS.jump(ShortFilmEditMainActivity.this, videoHdResponse.vip_route, false);
                        } else {
                            VipOrderActivity.showActivity(ShortFilmEditMainActivity.this, "studio_video_hd", 3);
                        }
                    }

                    @Override
                    public void onClose() {
                        StatUtil.onEvent(61020006, params);
                    }
                });
                StatUtil.onEvent(61020005, params);
                hdTipDialog.show();
                StatUtil.trackKeyValueEvent("definition_popup_exp",
                        new KeyValueEvent("definition", "high"),
                        new KeyValueEvent("video_type","video"));
            }
        } else if (item.getKey().equals("fhd")) {
            StatUtil.onEvent(65017002, params);

            StatUtil.trackKeyValueEvent("definition_chosing_click",
                    new KeyValueEvent("is_vip", ServerHandler.getCurrentUser() != null && ServerHandler.getCurrentUser().getVip() > 0 ? "yes" : "no"),
                    new KeyValueEvent("definition", "super_high"),
                    new KeyValueEvent("video_type", "video"));

            // 判断当前用户是否可用超清
            if (videoHdResponse.fhd) {
                // Full HD always exports with the HD flag set too.
                exportVideo(true, true);
            } else {
                if (!ActivityUtils.isActivityAlive(ShortFilmEditMainActivity.this)){
                    return;
                }
                // 显示vip提示
                VideoHDTipDialog hdTipDialog = new VideoHDTipDialog(ShortFilmEditMainActivity.this, false);
                hdTipDialog.setCallback(new VideoHDTipDialog.VideoHDTipCallback() {
                    @Override
                    public void onUpgrade() {
                        StatUtil.onEvent(65017007);
                        StatUtil.trackKeyValueEvent("definition_popup_vip_click",
                                new KeyValueEvent("definition", "super_high"),
                                new KeyValueEvent("video_type", "video"));
                        //跳转到会员购买
                        if (videoHdResponse.vip_route != null) {
                            UnifyJumpHandler.INS.jump(ShortFilmEditMainActivity.this, videoHdResponse.vip_route, false);
                        } else {
                            VipOrderActivity.showActivity(ShortFilmEditMainActivity.this, "studio_video_hd", 3);
                        }
                    }

                    @Override
                    public void onClose() {
                    }
                });
                StatUtil.onEvent(65017006);
                hdTipDialog.show();
                StatUtil.trackKeyValueEvent("definition_popup_exp",
                        new KeyValueEvent("definition","super_high"),
                        new KeyValueEvent("video_type","video"));
            }
        }
    }
}
