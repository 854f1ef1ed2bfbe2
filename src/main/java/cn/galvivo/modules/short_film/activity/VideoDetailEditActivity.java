/*
 * Runs the editor for one segment of a short film. It reads the segment index and type from the
 * launching intent, loads that segment through VideoDetailEditManager, and plays only that segment
 * in a BaseFilmPreviewBox. Up to four tab fragments share one container and are switched by
 * showing and hiding them, while onClick handles the tab, delete, confirm, return and tip actions.
 * Each edit ends the same way: the segment data is serialized to JSON, pushed to FilmRenderManager
 * at the segment's position, and refreshPlayer rebuilds the preview. The finishing flag is set
 * once, by finish or onDestroy, and keeps lifecycle and keyboard callbacks away from the preview
 * after it has been released.
 */
package cn.galvivo.modules.short_film.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import analytics2.StatUtil;

import app.config.AppConfig;
import app.richtext.AlertDialogHelper;
import app.richtext.ScreenOrientation;
import app.richtext.ShortFilmJsonUtils;
import app.richtext.ShortFilmTypeMapper;
import app.richtext.TimeFormatUtils;
import cn.galvivo.utilcode.util.StatusBarUtil;
import app.util2.StringUtils;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.album_new.model.bean.AlertConfig;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.short_film.bean.ShortFilmTemplateListBean;
import cn.galvivo.modules.short_film.bean.cloud.CloudBgVideo;
import cn.galvivo.modules.short_film.bean.cloud.CloudRect;
import cn.galvivo.modules.short_film.bean.local.LocalDataJSONBean;
import cn.galvivo.modules.short_film.bean.local.LocalScenariosJSONBean;
import cn.galvivo.modules.short_film.event.HeaderCropEvent;
import cn.galvivo.modules.short_film.fragment.VideoDetailEditFilterFragment;
import cn.galvivo.modules.short_film.fragment.VideoDetailEditMainEditorFragment;
import cn.galvivo.modules.short_film.fragment.VideoDetailEditSpecialEffectFragment;
import cn.galvivo.modules.short_film.fragment.VideoDetailEditTransformFragment;
import cn.galvivo.modules.short_film.fragment.video_detail_edit_text_editor.EditorPage1VideoFragment;
import cn.galvivo.modules.short_film.manager.ShortFilmJSONManager;
import cn.galvivo.modules.short_film.manager.VideoDetailEditManager;
import cn.galvivo.modules.short_film.util.CloudLogUtil;
import cn.galvivo.modules.short_film.view.BaseFilmPreviewBox;
import cn.galvivo.modules.short_film.view.VideoDetailEditTopBar;
import cn.galvivo.modules.vip_center.NewVipCenterActivity;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.ActivityUtils;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import keyboard.KeyboardHeightHelper;

import pelsario.FilmRenderManager;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

/**
 * The preview box reports preparation, progress, fullscreen clicks and surface changes through the
 * callback interfaces listed here. initView registers each of them on previewBox, so all of them
 * arrive back in this activity.
 */
public class VideoDetailEditActivity extends BaseActivity
        implements View.OnClickListener, EditorPage1VideoFragment.EditorPageListener,
        BaseFilmPreviewBox.PrepareCallback, BaseFilmPreviewBox.ProgressBarCallback,
        BaseFilmPreviewBox.FullScreenCallback, BaseFilmPreviewBox.SurfaceTextureCallback {
    /**
     * Passed to startActivityForResult by showActivityForResult.
     */
    public static final int REQUEST_CODE = 1124;
    /**
     * Set before finishing on the delete, confirm, return and back paths. It is the same whether
     * the edit was kept, rolled back or the segment deleted.
     */
    public static final int RESULT_CODE = 666;
    /**
     * The segment being edited, taken from VideoDetailEditManager after init. Its data field is
     * what gets serialized and pushed to the renderer at position.
     */
    private LocalScenariosJSONBean scenario;
    /**
     * Segment type from the "type" extra, such as "header", "video", "photo", "text" or "ae". It
     * picks the analytics events, the title label, which fragments exist and which JSON branch
     * runs. serverType below is mapped from it once in onCreate.
     */
    private String localType;
    private String serverType;
    /**
     * Index of the segment within the film. It is used as both the start and end scenario index of
     * the preview, and as the slot for every updateUserDataJson call.
     */
    private int position;
    private VideoDetailEditTopBar topBar;
    private BaseFilmPreviewBox previewBox;
    private View bottomPanel;
    private View fragmentContainer;
    private LinearLayout mainTab;
    private LinearLayout specialEffectTab;
    private LinearLayout filterTab;
    private LinearLayout transformTab;
    private ImageView mainTabIcon;
    private ImageView specialEffectTabIcon;
    private ImageView filterTabIcon;
    private ImageView transformTabIcon;
    private TextView mainTabText;
    private TextView specialEffectTabText;
    private TextView filterTabText;
    private TextView transformTabText;
    private FrameLayout tipContainer;
    private TextView tipTitleView;
    private TextView tipActionView;
    // 是否是新添加的文字片段
    public boolean isAddText;
    /**
     * Tab fragments keyed "0" main, "1" special effect, "2" filter and "3" transform. Key "1" is
     * absent for "ae" segments and key "3" is absent at position 0, so a lookup can return null.
     */
    private HashMap<String, Fragment> fragments;
    private FragmentManager fragmentManager;
    private CustomProgressDialog loadingDialog;
    /**
     * True while the preview is fullscreen. A back press then only exits fullscreen and does not
     * leave the editor.
     */
    private boolean fullScreen;
    private KeyboardHeightHelper keyboardObserver;
    /**
     * When set by other code, the next keyboard-hide callback clears it and skips the data push
     * and player refresh. The skip happens only once.
     */
    public boolean interceptOnKeyboardDismissCallback;
    public boolean keyboardIsShow;
    private boolean specialNotAvailable = false;
    private boolean filterNotAvailable = false;
    /**
     * Set by onActivityResult for handled request codes. It makes the next onStart skip play once,
     * and is cleared by onStart, onResume and the default result branch.
     */
    private boolean resultPending = false;
    /**
     * Becomes true on whichever of finish or onDestroy runs first and is never reset. As a result
     * previewBox.onDestroy runs at most once, and the pause, stop and keyboard callbacks leave the
     * preview alone afterwards.
     */
    private boolean finishing = false;
    /**
     * Key of the selected tab, matching a key in fragments. It starts on the main tab.
     */
    private String currentTab = "0";
    private Map<String, String> analyticsParams = new HashMap<>();
    /**
     * Time in milliseconds of the last touch counted by dispatchTouchEvent. onCreate resets it to
     * 0.
     */
    private long lastTouchTime;

    /**
     * Tip currently shown in tipContainer, or null when the tip is hidden. The tip action follows
     * its route.
     */
    private ShortFilmTemplateListBean.ShortFilmTemplateItemBean.TipConfig tipConfig;

    /**
     * Starts the editor for the segment at position. The three extras written here are the ones
     * onCreate reads back, and "addText" marks a segment that was just added rather than an
     * existing one.
     */
    public static void showActivityForResult(BaseActivity act, int position, String type, boolean isAddText) {
        Intent intent = new Intent(act, VideoDetailEditActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("type", type);
        intent.putExtra("addText", isAddText);
        act.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Consumes the event by returning true when less than 500 ms have passed since lastTouchTime,
     * and moves lastTouchTime to now on that branch. Otherwise the event goes through normal
     * dispatch and lastTouchTime is left as it was.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        long curTime = System.currentTimeMillis();
        if (curTime - lastTouchTime < 500) {
            lastTouchTime = curTime;
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean needSetStatusBar() {
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Order matters here. The extras are read before the manager is initialised, and the manager's
     * scenario must exist before initView and initFragments read it (initFragments uses
     * scenario.specialEffect). The keyboard observer is attached last, once previewBox exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for HeaderCropEvent. The matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        position = intent.getIntExtra("position", 0);
        String type = intent.getStringExtra("type");
        // Without a type extra, localType and serverType stay null.
        if (type != null) {
            localType = type;
            serverType = ShortFilmTypeMapper.getTypeDirName(localType);
        }
        isAddText = intent.getBooleanExtra("addText", false);
        lastTouchTime = 0;

        // ADJUST_PAN pans the window instead of resizing it when the keyboard opens, so the
        // preview keeps its size. The screen also stays on while editing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        StatusBarUtil.setTranslucent(this);

        // Shown before the layout is set. It stays up until onPrepareReadyCallback or a full
        // progress bar dismisses it.
        showLoadingDialog();
        setContentView(2131558844);
        // 参数统计，添加短视频类型
        analyticsParams.put("udId", "" + AppConfig.deviceId);
        analyticsParams.put("videoType", "short");
        if (ServerHandler.getCurrentUser() != null) {
            analyticsParams.put("vip", "" + ServerHandler.getCurrentUser().getVip());
        }
        // 初始化场景数据
        VideoDetailEditManager.INS.init(position, isAddText);
        scenario = VideoDetailEditManager.INS.getScenario();
        interceptOnKeyboardDismissCallback = false;
        keyboardIsShow = false;
        initView();
        initFragments();
        keyboardObserver = new KeyboardHeightHelper(this);
        keyboardObserver.setKeyboardListener(new KeyboardHeightHelper.KeyboardListener() {
            @Override
            public void onKeyboardHide(int height) {
                LogUtil.d("VideoDetailEditActivity", "keyBoardHide");
                keyboardIsShow = false;
                if (finishing) {
                    return;
                }
                if (interceptOnKeyboardDismissCallback) {
                    interceptOnKeyboardDismissCallback = false;
                    return;
                }
                if (previewBox == null || previewBox.getIsPrepare()) {
                    return;
                }
                String json = ShortFilmJsonUtils.toJsonString(scenario.data);
                FilmRenderManager.getInstance().updateUserDataJson(json, position);
                refreshPlayer();
            }

            @Override
            public void onKeyboardShow(int height) {
                keyboardIsShow = true;
                LogUtil.d("VideoDetailEditActivity", "keyBoardShow");
            }
        });
    }

    /**
     * Looks up all views and wires the click listeners. updateTitle runs after topBar is found
     * because it writes into it. The preview starts in Single style, bounded to this segment's
     * index at both ends.
     */
    private void initView() {
        bottomPanel = findViewById(R.id.activity_short_film_step_edit_bottom_panel);
        fragmentContainer = findViewById(R.id.activity_short_film_step_edit_fragment_container);
        topBar = findViewById(R.id.activity_short_film_step_edit_top_bar);
        topBar.getTopBarDeleteButton().setOnClickListener(this);
        topBar.getTopBarEnsureButton().setOnClickListener(this);
        topBar.getTopBarReturnButton().setOnClickListener(this);
        updateTitle();
        previewBox = findViewById(R.id.activity_short_film_step_edit_short_film_preview_box);
        previewBox.setOnSurfaceTextureListener(this);
        previewBox.setOnPrepareCallback(this);
        previewBox.setOnProgressBarChangedCallback(this);
        previewBox.setOnFullScreenClickCallback(this);
        previewBox.setPlayerStyle(BaseFilmPreviewBox.PlayerStyle.Single);
        previewBox.setStartScenarioIndex(position);
        previewBox.setEndScenarioIndex(position);

        mainTab = findViewById(R.id.activity_short_film_step_edit_tab_main);
        specialEffectTab = findViewById(R.id.activity_short_film_step_edit_tab_special_effect);
        filterTab = findViewById(R.id.activity_short_film_step_edit_tab_filter);
        transformTab = findViewById(R.id.activity_short_film_step_edit_tab_transform);
        mainTab.setOnClickListener(this);
        specialEffectTab.setOnClickListener(this);
        filterTab.setOnClickListener(this);
        transformTab.setOnClickListener(this);

        mainTabIcon = findViewById(R.id.activity_short_film_step_edit_tab_main_icon);
        specialEffectTabIcon = findViewById(R.id.activity_short_film_step_edit_tab_special_effect_icon);
        filterTabIcon = findViewById(R.id.activity_short_film_step_edit_tab_filter_icon);
        transformTabIcon = findViewById(R.id.activity_short_film_step_edit_tab_transform_icon);

        mainTabText = findViewById(R.id.activity_short_film_step_edit_tab_main_text);
        specialEffectTabText = findViewById(R.id.activity_short_film_step_edit_tab_special_effect_text);
        filterTabText = findViewById(R.id.activity_short_film_step_edit_tab_filter_text);
        transformTabText = findViewById(R.id.activity_short_film_step_edit_tab_transform_text);

        tipContainer = findViewById(R.id.activity_short_film_step_edit_tip_container);
        tipTitleView = findViewById(R.id.tip_title);
        tipActionView = findViewById(R.id.tip_action);
    }

    /**
     * Splits one value between the two tracks. For example, 0.7 sets the segment volume to 0.7 and
     * the background volume to 0.3 (1 - 0.7).
     */
    @Override
    public void onVolumeChanged(float volume) {
        if (previewBox != null) {
            previewBox.setSegmentVolume(position, volume);
            previewBox.setBackgroundVolume(position, 1f - volume);
        }
    }

    /**
     * Builds the tab fragments for this segment type and position, then attaches them all in one
     * transaction.
     */
    private void initFragments() {
        fragmentManager = getSupportFragmentManager();
        fragments = new HashMap<>();
        Fragment mainFragment = new VideoDetailEditMainEditorFragment();
        Bundle mainFragmentBundle = new Bundle();
        mainFragmentBundle.putString("local_type", localType);
        mainFragmentBundle.putString("server_type", serverType);
        mainFragment.setArguments(mainFragmentBundle);
        fragments.put("0", mainFragment);
        // "ae" segments get no special effect fragment, and their tab is hidden.
        if (!"ae".equals(localType)) {
            Fragment specialFragment = new VideoDetailEditSpecialEffectFragment();
            Bundle specialFragmentBundle = new Bundle();
            specialFragmentBundle.putString("local_type", localType);
            specialFragmentBundle.putString("server_type", serverType);
            // The segment's current special effect is passed as "template" only when one is set.
            if (this.scenario.specialEffect != null) {
                specialFragmentBundle.putSerializable("template", this.scenario.specialEffect);
            }
            specialFragment.setArguments(specialFragmentBundle);
            fragments.put("1", specialFragment);
            specialEffectTab.setVisibility(View.VISIBLE);
        } else {
            specialEffectTab.setVisibility(View.GONE);
        }

        // The filter fragment is always created, and it gets no arguments.
        Fragment filterFragment = new VideoDetailEditFilterFragment();
        fragments.put("2", filterFragment);

        // The first segment (position 0) gets no transform fragment, and its tab is hidden.
        if (position != 0) {
            Fragment transformFragment = new VideoDetailEditTransformFragment();
            Bundle transformFragmentBundle = new Bundle();
            transformFragmentBundle.putString("local_type", localType);
            transformFragment.setArguments(transformFragmentBundle);
            fragments.put("3", transformFragment);
        } else {
            transformTab.setVisibility(View.GONE);
        }

        // Every fragment is added now and all but "0" are hidden. Later tab switches then only
        // toggle visibility, so each fragment keeps its state. HashMap iteration order does not
        // matter, because each key decides show or hide on its own.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (String key : fragments.keySet()) {
            Fragment fragment = fragments.get(key);
            transaction.add(R.id.activity_short_film_step_edit_fragment_container, fragment);
            if (key.equals("0")) {
                transaction.show(fragment);
            } else {
                transaction.hide(fragment);
            }
        }
        // The commit is allowed even after the state has been saved. If that state is later
        // restored, this transaction is not part of it.
        transaction.commitAllowingStateLoss();
        // currentTab is still "0" here, so the main tab is marked and its fragment shown.
        updateTabSelection();
    }

    /**
     * Shows the fragment under tag and hides all the others in one transaction. It also sets each
     * fragment's user-visible hint to match. A tag that is not in the map hides every fragment.
     */
    private void showFragment(String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (String key : fragments.keySet()) {
            Fragment fragment = fragments.get(key);
            if (key.equals(tag)) {
                transaction.show(fragment);
                fragment.setUserVisibleHint(true);
            } else {
                transaction.hide(fragment);
                fragment.setUserVisibleHint(false);
            }
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Clears every tab's icon selection and text color first, then marks only currentTab and shows
     * its fragment. A key matching no case leaves all tabs unmarked and the fragments unchanged.
     */
    private void updateTabSelection() {
        mainTabIcon.setSelected(false);
        specialEffectTabIcon.setSelected(false);
        filterTabIcon.setSelected(false);
        transformTabIcon.setSelected(false);

        setTabHighlight(mainTabText, false);
        setTabHighlight(specialEffectTabText, false);
        setTabHighlight(filterTabText, false);
        setTabHighlight(transformTabText, false);
        switch (currentTab) {
            case "0":
                mainTabIcon.setSelected(true);
                setTabHighlight(mainTabText, true);
                showFragment(currentTab);
                break;
            case "1":
                specialEffectTabIcon.setSelected(true);
                setTabHighlight(specialEffectTabText, true);
                showFragment(currentTab);
                break;
            case "2":
                filterTabIcon.setSelected(true);
                setTabHighlight(filterTabText, true);
                showFragment(currentTab);
                break;
            case "3":
                transformTabIcon.setSelected(true);
                setTabHighlight(transformTabText, true);
                showFragment(currentTab);
                break;

        }
    }

    /**
     * Selected tab text gets the highlight color, and every other tab text gets opaque white.
     */
    private void setTabHighlight(TextView textView, boolean highlight) {
        if (highlight) {
            textView.setTextColor(Color.parseColor("#F55A45"));
        } else {
            textView.setTextColor(Color.parseColor("#FFFFFFFF"));
        }
    }

    /**
     * Each case reads its own payload. 4852 carries none and only refreshes the player. 4397 reads
     * the "selectd_local_bg" extra and 101 reads "cloud_bg_video". 3101 needs RESULT_OK and a
     * "bundle" extra. When the payload is missing the method returns early, and resultPending
     * stays set.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Each handled request sets resultPending so an onStart that follows the result does not
            // start playback; onResume clears it. Work resumes 800 ms later, after the returning
            // activity has settled.
            case 4852:
                resultPending = true;
                MyApplication.getUiHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshPlayer();
                    }
                }, 800);
                break;
            case 4397:
                resultPending = true;
                if (data == null) {
                    return;
                }
                final CloudBgVideo bgVideo4397 = data.getParcelableExtra("selectd_local_bg");
                if (bgVideo4397 == null) {
                    return;
                }
                MyApplication.getUiHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        applyBackgroundVideo(bgVideo4397);
                    }
                }, 800);
                break;
            case 101:
                resultPending = true;
                if (data == null) {
                    return;
                }
                final CloudBgVideo bgVideo = data.getParcelableExtra("cloud_bg_video");
                if (bgVideo == null) {
                    return;
                }
                MyApplication.getUiHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        applyBackgroundVideo(bgVideo);
                    }
                }, 800);
                break;
            case 3101:
                resultPending = true;
                if (data == null || resultCode != Activity.RESULT_OK) {
                    return;
                }
                final Bundle bundle = data.getBundleExtra("bundle");
                if (bundle == null) {
                    return;
                }
                MyApplication.getUiHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        applyCropResult(bundle);
                    }
                }, 800);
                break;
            // Unhandled request codes clear resultPending, so the next start plays normally.
            default:
                resultPending = false;
                LogUtil.d("VideoDetailEditActivity", "onActivityResult default");
                break;
        }
    }

    /**
     * A set resultPending suppresses exactly one play and is cleared here. Once the activity is
     * finishing, the preview is never restarted.
     */
    @Override
    public void onStart() {
        super.onStart();
        LogUtil.d("VideoDetailEditActivity", "onStart");
        if (resultPending) {
            resultPending = false;
            return;
        }
        if (!finishing && previewBox != null) {
            previewBox.play();
        }
    }

    /**
     * Clears resultPending before super.onResume, so a flag that onStart did not consume cannot
     * block a later start.
     */
    @Override
    public void onResume() {
        LogUtil.d("VideoDetailEditActivity", "onResume");
        resultPending = false;
        super.onResume();
    }

    /**
     * Skipped once finishing, because finish has already released the preview through
     * previewBox.onDestroy.
     */
    @Override
    public void onPause() {
        LogUtil.d("VideoDetailEditActivity", "onPause");
        if (!finishing && previewBox != null) {
            previewBox.stopPreview();
        }
        super.onPause();
    }

    /**
     * Guarded the same way as onPause, so a released preview is not stopped a second time.
     */
    @Override
    public void onStop() {
        LogUtil.d("VideoDetailEditActivity", "onStop");
        if (!finishing && previewBox != null) {
            previewBox.onStop();
        }
        super.onStop();
    }

    /**
     * Fullscreen takes priority, and the press only exits it. A locked special effect, transition
     * or filter shows its dialog and keeps the user in the editor.
     */
    @Override
    public void onBackPressed() {
        if (fullScreen) {
            if (!finishing && previewBox != null) {
                previewBox.exitFullScreen();
            }
            return;
        }
        if (checkLockedFeatures()) {
            return;
        }
        // For a new text segment the preview keeps running here. It is only torn down once the
        // discard dialog is confirmed, so cancelling leaves it playing.
        if (!isAddText && !finishing && previewBox != null) {
            previewBox.stopPreview();
            previewBox.destroyPreview();
        }
        // Leaving undoes the edit. A freshly added text segment is deleted once the dialog is
        // confirmed; otherwise the scenario is rolled back. The result is still RESULT_CODE, so the
        // caller reloads in either case.
        if (!isAddText) {
            VideoDetailEditManager.INS.rollbackChanges();
        }
        setResult(RESULT_CODE);
        showDiscardDialog();
    }

    /**
     * Only a newly added text segment asks for confirmation. Every other case finishes at once.
     * A newly added segment is removed only when the user confirms.
     */
    private void showDiscardDialog() {
        if (!isAddText) {
            finish();
            return;
        }
        // The dialog cannot be dismissed by an outside touch, so the user must pick confirm or
        // cancel.
        CommonDialog dialog = new CommonDialog(this, 2131951912);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage("是否放弃添加当前片段？");
        dialog.setConfirmText("确认");
        dialog.setConfirmTextColor(ContextCompat.getColor(this, 2131099747));
        dialog.setCancelText("取消");
        dialog.setCancelTextColor(ContextCompat.getColor(this, 2131099747));
        dialog.setListener(new CommonDialog.ActionListener() {
            @Override
            public void onConfirm() {
                // The preview is released before the segment is deleted from the manager and the
                // activity finishes.
                if (!finishing && previewBox != null) {
                    previewBox.stopPreview();
                    previewBox.destroyPreview();
                }
                VideoDetailEditManager.INS.deleteAddText(position);
                finish();
            }

            // Cancel only closes the dialog. The user stays in the editor with RESULT_CODE already
            // set.
            @Override
            public void onCancel() {
            }
        });
        AppUtil.safeShow(dialog);
    }

    /**
     * The preview is stopped and destroyed first, while position still names this segment. Only
     * then is the entry at position removed from the film's scenario list.
     */
    public void deleteCurrentScenario() {
        previewBox.stop(false);
        previewBox.destroyPreview();
        ShortFilmJSONManager.INS.removeScenario(position);
    }

    /**
     * Detaches the keyboard listener, so no hide callback pushes data after leaving, and releases
     * the preview once. onDestroy repeats both steps behind the same checks, so whichever runs
     * second does nothing.
     */
    @Override
    public void finish() {
        if (keyboardObserver != null) {
            keyboardObserver.setKeyboardListener(null);
            keyboardObserver = null;
        }
        if (!finishing) {
            finishing = true;
            if (previewBox != null) {
                previewBox.onDestroy();
            }
        }
        super.finish();
    }

    /**
     * Clears the intercept flag, unregisters from EventBus and drops the loading dialog. It then
     * runs the same one-time release as finish, for the case where the activity is destroyed
     * without finish being called.
     */
    @Override
    public void onDestroy() {
        interceptOnKeyboardDismissCallback = false;
        EventBus.getDefault().unregister(this);
        dismissLoadingDialog();
        if (keyboardObserver != null) {
            keyboardObserver.setKeyboardListener(null);
            keyboardObserver = null;
        }
        if (!finishing) {
            finishing = true;
            if (previewBox != null) {
                previewBox.onDestroy();
            }
        }
        super.onDestroy();
    }

    /**
     * Tabs are matched by view identity and the other buttons by view id. A tab click switches
     * only when that tab is not already selected, then logs an analytics event chosen by
     * localType. "ae" matches no case and logs nothing. Every branch ends with trackViewOnClick.
     */
    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (v == this.mainTab) {
            if (!"0".equals(this.currentTab)) {
                this.currentTab = "0";
                updateTabSelection();
            }
            switch (this.localType) {
                case "header":
                    StatUtil.onEvent(20603);
                    break;
                case "video":
                    StatUtil.onEvent(20303, analyticsParams);
                    break;
                case "photo":
                    StatUtil.onEvent(20409, analyticsParams);
                    break;
                case "text":
                    StatUtil.onEvent(20503);
                    break;
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        } else if (v == this.specialEffectTab) {
            if (!"1".equals(this.currentTab)) {
                this.currentTab = "1";
                updateTabSelection();
            }
            switch (this.localType) {
                case "header":
                    StatUtil.onEvent(20604);
                    break;
                case "video":
                    StatUtil.onEvent(20304, analyticsParams);
                    break;
                case "photo":
                    StatUtil.onEvent(20410, analyticsParams);
                    break;
                case "text":
                    StatUtil.onEvent(20504, analyticsParams);
                    break;
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        } else if (v == this.filterTab) {
            if (!"2".equals(this.currentTab)) {
                this.currentTab = "2";
                updateTabSelection();
            }
            switch (this.localType) {
                case "header":
                    StatUtil.onEvent(20605);
                    break;
                case "video":
                    StatUtil.onEvent(20305, analyticsParams);
                    break;
                case "photo":
                    StatUtil.onEvent(20411, analyticsParams);
                    break;
                case "text":
                    StatUtil.onEvent(20505);
                    break;
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        } else if (v == this.transformTab) {
            if (!"3".equals(this.currentTab)) {
                this.currentTab = "3";
                updateTabSelection();
            }
            switch (this.localType) {
                case "header":
                    StatUtil.onEvent(20606);
                    break;
                case "video":
                    StatUtil.onEvent(20306, analyticsParams);
                    break;
                case "photo":
                    StatUtil.onEvent(20412, analyticsParams);
                    break;
                case "text":
                    StatUtil.onEvent(20506);
                    break;
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        } else if (id == R.id.video_detail_delete) {
            // The main editor's text page is refreshed before the confirm dialog opens.
            Fragment fragment = this.fragments.get("0");
            if (fragment != null && fragment instanceof VideoDetailEditMainEditorFragment) {
                ((VideoDetailEditMainEditorFragment) fragment).refreshTextPage();
            }

            CommonDialog.showSingleButton(this, "确定删除？", new CommonDialog.ActionListener() {
                @Override
                public void onConfirm() {
                    showLoadingDialog();
                    // The deletion and the tail-user update are posted to the UI thread so the
                    // loading dialog can show first. The result and finish are posted after them.
                    MyApplication.getUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            deleteCurrentScenario();
                            ShortFilmJSONManager.INS.updateTailUsers();
                            MyApplication.getUiHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    setResult(RESULT_CODE);
                                    finish();
                                }
                            });
                        }
                    });
                }

                @Override
                public void onCancel() {
                }
            });
            switch (this.localType) {
                case "header":
                    StatUtil.onEvent(20601);
                    break;
                case "video":
                    StatUtil.onEvent(20301, analyticsParams);
                    break;
                case "photo":
                    StatUtil.onEvent(20407, analyticsParams);
                    break;
                case "text":
                    StatUtil.onEvent(20501, analyticsParams);
                    break;
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        } else if (id == R.id.right_btn) {
            // Confirm. A locked feature blocks saving, and text segments (or a newly added text)
            // need non-empty text before anything is committed.
            if (checkLockedFeatures()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (isAddText || "text".equals(localType)) {
                Fragment fragment = fragments.get("0");
                if (fragment != null && fragment instanceof VideoDetailEditMainEditorFragment) {
                    String text = ((VideoDetailEditMainEditorFragment) fragment).getTextContent();
                    if (ValidationUtils.isStringEmpty(text)) {
                        ToastUtils2.showShortToast(this, "请输入文字内容");
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                }
            }
            // The preview is released before the scenario JSON is pushed to the renderer at
            // position. finish does not return from this method, so the analytics event below
            // still fires.
            showLoadingDialog();
            previewBox.stopPreview();
            previewBox.destroyPreview();
            String json = ShortFilmJsonUtils.toJsonString(scenario.data);
            FilmRenderManager.getInstance().updateUserDataJson(json, position);
            setResult(RESULT_CODE);
            finish();
            switch (localType) {
                case "header":
                    StatUtil.onEvent(20602);
                    break;
                case "video":
                    StatUtil.onEvent(20302, analyticsParams);
                    break;
                case "photo":
                    StatUtil.onEvent(20408, analyticsParams);
                    break;
                case "text":
                    StatUtil.onEvent(20502,
                            analyticsParams);
                    break;
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        } else if (id == R.id.fragment_return) {
            //点击返回事件
            if (checkLockedFeatures()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (!isAddText) {
                previewBox.stopPreview();
                previewBox.destroyPreview();
                VideoDetailEditManager.INS.rollbackChanges();
            }
            setResult(RESULT_CODE);
            showDiscardDialog();
            switch (localType) {
                case "header":
                    StatUtil.onEvent(20600);
                    break;
                case "video":
                    StatUtil.onEvent(20300, analyticsParams);
                    break;
                case "photo":
                    StatUtil.onEvent(20406, analyticsParams);
                    break;
                case "text":
                    StatUtil.onEvent(20500, analyticsParams);
                    break;
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        } else if (id == R.id.tip_action) {
            // The tip route is only followed for a logged-in user. Otherwise the login screen
            // opens and nothing else happens.
            if (!ServerHandler.isLoggedIn()) {
                RegisterAndLoginActivity.showActivity(this, true, false);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (tipConfig != null && tipConfig.route != null) {
                UnifyJumpHandler.INS.jump(this, tipConfig.route, false);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        } else {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    /**
     * Hides the top bar, bottom panel and fragment container before handing the preview to
     * ScreenOrientation, so only the player remains visible.
     */
    @Override
    public void onEnterFullScreenClick() {
        StatUtil.onEvent(20100);
        fullScreen = true;
        hideEditorViews();
        ScreenOrientation.INSTANCE.enterFullscreen(this, previewBox);
    }

    /**
     * Undoes onEnterFullScreenClick in the reverse order: the editor views come back, then
     * ScreenOrientation restores the preview.
     */
    @Override
    public void onExitFullScreenClick() {
        StatUtil.onEvent(20101);
        fullScreen = false;
        showEditorViews();
        ScreenOrientation.INSTANCE.exitFullscreen(this, previewBox);
    }

    /**
     * Each preview preparation shows the loading dialog. showLoadingDialog ignores the call if the
     * dialog is already showing.
     */
    @Override
    public void onPrepareInitCallback() {
        showLoadingDialog();
    }

    @Override
    public void onPrepareReadyCallback() {
        dismissLoadingDialog();
        // 更新预览的时间
        if (scenario != null && previewBox != null) {
            // Copies the preview's formatted total duration onto the scenario once it is ready.
            scenario.duration = previewBox.getTotalDurationString();
        }
    }

    /**
     * Shows loading until the bar is full. For example, progress 30 of length 100 shows the
     * dialog, and 100 of 100 dismisses it.
     */
    @Override
    public void onProgressBarChanged(int progress, int length) {
        if (progress < length) {
            showLoadingDialog();
        } else {
            dismissLoadingDialog();
        }
    }

    /**
     * Dropping the reference means the next showLoadingDialog builds a fresh dialog.
     */
    public void dismissLoadingDialog() {
        AppUtil.safeDismiss(loadingDialog);
        loadingDialog = null;
    }

    /**
     * Reuses an existing dialog and does nothing if it is already visible. It only shows the
     * dialog while the activity is alive, so a call made during teardown is skipped.
     */
    public void showLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = AppUtil.getCancelableProgressDialog(this,
                    MyApplication.getAppContext().getString(R.string.loading));
        }
        if (ActivityUtils.isActivityAlive(this)) {
            AppUtil.safeShow(loadingDialog);
        }
    }

    private void hideEditorViews() {
        topBar.setVisibility(View.GONE);
        bottomPanel.setVisibility(View.GONE);
        fragmentContainer.setVisibility(View.GONE);
    }

    private void showEditorViews() {
        topBar.setVisibility(View.VISIBLE);
        bottomPanel.setVisibility(View.VISIBLE);
        fragmentContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Read only by setTipConfigAndRefreshTipView, so set this before calling it.
     */
    public void setSpecialNotAvailable(boolean specialNotAvailable) {
        this.specialNotAvailable = specialNotAvailable;
    }

    /**
     * Read only by setTipConfigAndRefreshTipView, so set this before calling it.
     */
    public void setIsFilterNotAvailable(boolean filterNotAvailable) {
        this.filterNotAvailable = filterNotAvailable;
    }

    /**
     * Picks the tip from the two flags. With neither flag set, the tip is cleared. With only
     * filter set, the given config is taken as is, even null. With only special set, it is taken
     * unless title, route and desc are all null. With both set, a null argument keeps the previous
     * tip. The container is then shown or hidden to match.
     */
    public void setTipConfigAndRefreshTipView(ShortFilmTemplateListBean.ShortFilmTemplateItemBean.TipConfig tipConfig) {
        if (specialNotAvailable || filterNotAvailable) {
            if (filterNotAvailable && !specialNotAvailable) {
                this.tipConfig = tipConfig;
            } else if (specialNotAvailable && !filterNotAvailable) {
                this.tipConfig = tipConfig;
                if (tipConfig != null && tipConfig.title == null &&
                        tipConfig.route == null && tipConfig.desc == null) {
                    this.tipConfig = null;
                }
            } else if (tipConfig != null) {
                this.tipConfig = tipConfig;
            }
        } else {
            this.tipConfig = null;
        }
        if (this.tipConfig != null) {
            tipContainer.setVisibility(View.VISIBLE);
            // An empty title or desc falls back to the default text, so the tip never shows a
            // blank label.
            tipTitleView.setText(ValidationUtils.isStringNotEmpty(this.tipConfig.title) ?
                    this.tipConfig.title : "正在使用会员模板");
            tipActionView.setText(ValidationUtils.isStringNotEmpty(this.tipConfig.desc) ?
                    this.tipConfig.desc : "开通会员");
            tipActionView.setOnClickListener(this);
        } else {
            tipContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Checks, in order, the scenario's special effect, transition and filter, and stops at the
     * first one that is unavailable. That item's alert_config dialog is shown if present,
     * otherwise a VIP dialog with its message and type string. Returning true tells the caller to
     * stay in the editor.
     */
    private boolean checkLockedFeatures() {
        VideoDetailEditManager manager = VideoDetailEditManager.INS;
        ShortFilmTemplateListBean.ShortFilmTemplateItemBean specialEffect =
                manager.getScenario().specialEffect;
        if (specialEffect != null) {
            if (!specialEffect.available) {
                AlertConfig alert_config = specialEffect.alert_config;
                if (alert_config != null) {
                    AlertDialogHelper.showAlert(this, alert_config);
                } else {
                    showVipDialog(specialEffect.alert_msg, "studio_video_special");
                }
                return true;
            }
        }
        ShortFilmTemplateListBean.ShortFilmTemplateItemBean transition =
                manager.getScenario().transition;
        if (transition != null) {
            if (!transition.available) {
                AlertConfig alert_config = transition.alert_config;
                if (alert_config != null) {
                    AlertDialogHelper.showAlert(this, alert_config);
                } else {
                    showVipDialog(transition.alert_msg, "studio_video_transition");
                }
                return true;
            }
        }
        ShortFilmTemplateListBean.ShortFilmTemplateItemBean filter =
                manager.getScenario().filter;
        if (filter != null) {
            if (!filter.available) {
                AlertConfig alert_config = filter.alert_config;
                if (alert_config != null) {
                    AlertDialogHelper.showAlert(this, alert_config);
                } else {
                    showVipDialog(filter.alert_msg, "studio_video_color");
                }
                return true;
            }
        }
        return false;
    }

    public void refreshPlayer() {
        // Rebuilds only when not finishing, not already preparing, and the preview surface is
        // available. A call that arrives too early is dropped, and onSurfaceTextureAvailable calls
        // back here once the surface exists.
        if (!finishing && previewBox != null && !previewBox.getIsPrepare()
                && previewBox.getIsAvailable()) {
            LogUtil.d("VideoDetailEditActivity", "refreshPlayer");
            if (previewBox.getIsAvailable()) {
                showLoadingDialog();
            }
            previewBox.stopPreview();
            previewBox.destroyPreview();
            // Transition style is used only when the scenario has a transition and this is not the
            // first segment. Otherwise the segment plays alone.
            if (VideoDetailEditManager.INS.getScenario().transition != null &&
                    position != 0) {
                previewBox.setPlayerStyle(BaseFilmPreviewBox.PlayerStyle.Transition);
            } else {
                previewBox.setPlayerStyle(BaseFilmPreviewBox.PlayerStyle.Single);
            }
            // Start and end are both position, so the rebuilt preview covers only this segment.
            previewBox.setStartScenarioIndex(position);
            previewBox.setEndScenarioIndex(position);
            previewBox.play();
        }
    }

    /**
     * 重新设置当前片段的UserData
     */
    public void updateUserData() {
        // Stops and destroys the preview before pushing the segment's JSON. Nothing here restarts
        // playback.
        previewBox.stop(false);
        previewBox.destroyPreview();
        String json = ShortFilmJsonUtils.toJsonString(scenario.data);
        FilmRenderManager.getInstance().updateUserDataJson(json, position);
    }

    /**
     * 重新设置当前片段和片尾的UserData
     */
    public void updateHeadUserData() {
        updateUserData();
        ShortFilmJSONManager manager = ShortFilmJSONManager.INS;
        // Tail data goes to the manager's tail index, which is separate from this segment's
        // position.
        String json = ShortFilmJsonUtils.toJsonString(manager.getTailData());
        FilmRenderManager.getInstance().updateUserDataJson(json, manager.getTailIndex());
    }

    /**
     * Attaches the picked background video to the segment, pushes the updated JSON, credits the
     * material author in the tail, and rebuilds the player. A null video only shows a toast.
     */
    private void applyBackgroundVideo(CloudBgVideo bg) {
        if (bg == null) {
            ToastUtils2.showShortToast("无效背景视频");
            return;
        }
        String newJson = null;
        switch (localType) {
            case "text":
                LocalScenariosJSONBean textScenes = this.scenario;
                LocalDataJSONBean textData = textScenes.data;
                textData.background_video = bg;
                CloudBgVideo bgVideo1 = textData.background_video;
                // The stored path has its base prefix stripped before being serialized. The same
                // step is repeated in each type branch below.
                bgVideo1.path = FilePathUtil.stripBasePrefix(bgVideo1.path);
                newJson = ShortFilmJsonUtils.toJsonString(textData);
                break;
            case "photo":
                LocalScenariosJSONBean photoScenes = this.scenario;
                LocalDataJSONBean photoData = photoScenes.data;
                photoData.background_video = bg;
                CloudBgVideo bgVideo2 = photoData.background_video;
                bgVideo2.path = FilePathUtil.stripBasePrefix(bgVideo2.path);
                newJson = ShortFilmJsonUtils.toJsonString(photoData);
                break;
            case "ae":
                LocalScenariosJSONBean aeScenes = this.scenario;
                LocalDataJSONBean aeData = aeScenes.data;
                aeData.background_video = bg;
                CloudBgVideo bgVideo3 = aeData.background_video;
                bgVideo3.path = FilePathUtil.stripBasePrefix(bgVideo3.path);
                newJson = ShortFilmJsonUtils.toJsonString(aeData);
                break;
            case "header":
                LocalScenariosJSONBean headerScenes = this.scenario;
                LocalDataJSONBean headerData = headerScenes.data;
                headerData.background_video = bg;
                CloudBgVideo bgVideo4 = headerData.background_video;
                bgVideo4.path = FilePathUtil.stripBasePrefix(bgVideo4.path);
                // A header with an empty title gets a default title before it is serialized.
                if (!ValidationUtils.isStringNotEmpty(headerData.title)) {
                    headerData.title = "我的悦影音乐相册";
                }
                newJson = ShortFilmJsonUtils.toJsonString(headerData);
                break;
        }
        FilmRenderManager.getInstance().updateUserDataJson(newJson, position);
        // The author is added to the tail only when both the Chinese and English names are
        // non-empty.
        if (ValidationUtils.isStringNotEmpty(bg.material_user_name_zh) &&
                ValidationUtils.isStringNotEmpty(bg.material_user_name_en)) {
            ShortFilmJSONManager.INS.addTailUser(bg.material_user_name_zh, bg.material_user_name_en);
        }
        refreshPlayer();
    }

    /**
     * Writes the crop rectangle, start, end and rotation from the bundle into the segment,
     * recomputes its duration, pushes the JSON and rebuilds the player.
     */
    private void applyCropResult(Bundle bundle) {
        if (bundle == null) {
            ToastUtils2.showShortToast("无效的裁剪");
            return;
        }
        LocalScenariosJSONBean scene = VideoDetailEditManager.INS.getScenario();
        if (scene == null) {
            return;
        }
        LocalDataJSONBean data = scene.data;
        data.rect = (CloudRect) bundle.getSerializable("rect");
        data.start = bundle.getFloat("start_time");
        data.end = bundle.getFloat("end_time");
        data.rotate = bundle.getFloat("rotate");
        // Truncated toward zero. For example, start 1.5 and end 7.9 give 6.4, stored as 6 before
        // formatting.
        long duration = (long) (data.end - data.start);
        scene.duration = TimeFormatUtils.formatDuration(duration);
        String newJson = ShortFilmJsonUtils.toJsonString(data);
        FilmRenderManager.getInstance().updateUserDataJson(newJson, position);
        refreshPlayer();
    }

    /**
     * 裁剪取消时清除背景视频并重新预览
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HeaderCropEvent event) {
        String newJson = null;
        // Only a "cancel" message is handled, and every other message is ignored. getMsg must not
        // return null, since equals is called on it.
        boolean cancel = event.getMsg().equals("cancel");
        if (!cancel) {
            return;
        }
        switch (localType) {
            case "text":
                LocalScenariosJSONBean scenes = this.scenario;
                LocalDataJSONBean data = scenes.data;
                // cancel is always true here because of the early return above. The same holds for
                // the checks in the other branches.
                if (cancel) {
                    data.background_video = null;
                }
                newJson = ShortFilmJsonUtils.toJsonString(data);
                break;
            case "photo":
                LocalScenariosJSONBean photoScenes = this.scenario;
                LocalDataJSONBean photoData = photoScenes.data;
                if (cancel) {
                    photoData.background_video = null;
                }
                newJson = ShortFilmJsonUtils.toJsonString(photoData);
                break;
            case "ae":
                LocalScenariosJSONBean aeSenes = this.scenario;
                LocalDataJSONBean aeData = aeSenes.data;
                if (cancel) {
                    aeData.background_video = null;
                }
                newJson = ShortFilmJsonUtils.toJsonString(aeData);
                break;
            case "header":
                LocalScenariosJSONBean headerScenes = this.scenario;
                LocalDataJSONBean headerData = headerScenes.data;
                if (cancel) {
                    headerData.background_video = null;
                }
                if (!ValidationUtils.isStringNotEmpty(headerData.title)) {
                    headerData.title = "我的悦影音乐相册";
                }
                newJson = ShortFilmJsonUtils.toJsonString(headerData);
                break;
        }
        // A type with no branch leaves newJson null, so nothing is pushed or refreshed.
        if (!StringUtils.isNotEmpty(newJson)) {
            return;
        }
        FilmRenderManager.getInstance().updateUserDataJson(newJson, position);
        refreshPlayer();
    }

    @Override
    public void onSurfaceTextureDestroy() {
        LogUtil.d("VideoDetailEditActivity", "onSurfaceTextureDestroy");
    }

    /**
     * The first point at which refreshPlayer's availability check can pass, so the initial preview
     * starts from here.
     */
    @Override
    public void onSurfaceTextureAvailable() {
        CloudLogUtil.INSTANCE.writeLine(getClassName() + ":onSurfaceTextureAvailable");
        refreshPlayer();
    }

    /**
     * Builds a title such as "3/5·" plus the type label. For example, position 2 with 6 scenarios
     * gives 2 + 1 = 3 over 6 - 1 = 5. An unlisted type leaves the label empty.
     */
    private void updateTitle() {
        int size = ShortFilmJSONManager.INS.getScenariosSize();
        String index = String.valueOf(position + 1) + "/" + (size - 1);
        String type = "";
        switch (this.localType) {
            case "header":
                type = "片头";
                break;
            case "ae":
                type = "预览定制";
                break;
            case "photo":
                type = "照片集";
                break;
            case "text":
                type = "字幕";
                break;
            case "video":
                type = "视频";
                break;
        }
        this.topBar.setTitle(index + "·" + type);
    }

    /**
     * Confirming opens the login screen when logged out, and the VIP center with android_type
     * otherwise. Cancel does nothing.
     */
    private void showVipDialog(String msg, final String android_type) {
        CommonDialog.showSingleButton(this, msg, new CommonDialog.ActionListener() {
            @Override
            public void onConfirm() {
                if (!ServerHandler.isLoggedIn()) {
                    RegisterAndLoginActivity.showActivity(VideoDetailEditActivity.this, true, false);
                } else {
                    NewVipCenterActivity.showActivity(VideoDetailEditActivity.this, android_type);
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

}
