/*
 * Runs the matting edit screen. A preview player draws the rendered video, and a sticker view laid
 * over it lets the user place the cut-out body, copies of it and image stickers on a chosen
 * background. Bottom tabs host the background, sticker, music and screen-size fragments. Edit
 * state lives in the shared SplitBodySingleManager.INS singleton; this activity maps each
 * on-screen sticker to its stored wrapper and writes positions back as export-sized corner points
 * and 3x3 matrices. Fragments and other screens report changes through EventBus events, which
 * update the singleton, redraw the background, save the draft and restart the preview. Export
 * checks network, login and the VIP length limit, asks the server which definitions are allowed,
 * then opens the video creation screen.
 */
package cn.galvivo.modules.split_body.activity;

import app.richtext.DisplayUtils;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import analytics2.StatUtil;

import app.config.AppConfig;
import app.config2.MattingSession;
import app.draft.MediaTimeUtil;
import app.draft.PopupHelper;
import app.richtext.RichTextHelper;
import app.splitbody.CropVideoUtil;
import app.splitbody.SplitBodyConstUtil;
import cn.galvivo.utilcode.util.StatusBarUtil;
import app.workroom.ui.EventCodes;

import api.ApiClient;

import cn.galvivo.application.BasePermissionActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.eventbus.BuyVipSuccessEvent;
import cn.galvivo.module_publish.model.bean.UpdatePhotoAndVideoEvent;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.album_new.model.bean.SplitBodyCreateVideoBuilder;
import cn.galvivo.modules.album_new.model.bean.SplitBodyMainEditBuilder;
import cn.galvivo.modules.album_new.model.bean.TemplateTipResponse;
import cn.galvivo.modules.album_new.model.bean.VideoHDResponse;
import cn.galvivo.modules.album_new.ui.dialog.VideoHDSelectDialog;
import cn.galvivo.modules.album_new.ui.dialog.VideoHDTipDialog;
import cn.galvivo.modules.album_new.ui.views.SeekBarWithPercent;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.ui.activity.VipOrderActivity;
import cn.galvivo.modules.short_film.bean.ShortFilmTemplateListBean;
import cn.galvivo.modules.short_film.bean.cloud.CloudRect;
import cn.galvivo.modules.split_body.bean.SplitAskBean;
import cn.galvivo.modules.split_body.bean.SplitBodyAskBean;
import cn.galvivo.modules.split_body.bean.SplitBodyBackgroundBean;
import cn.galvivo.modules.split_body.bean.SplitBodyStickerBean;
import cn.galvivo.modules.split_body.bean.SplitBodyUserData;
import cn.galvivo.modules.split_body.event.SplitBodyChangeScreenEvent;
import cn.galvivo.modules.split_body.event.SplitBodyStickerAddEvent;
import cn.galvivo.modules.split_body.event.SplitBodyStickerChangeBGEvent;
import cn.galvivo.modules.split_body.fragment.SplitBodyBackgroudFragment2;
import cn.galvivo.modules.split_body.fragment.SplitBodyMusicFragment;
import cn.galvivo.modules.split_body.fragment.SplitBodyScreenSizeFragment;
import cn.galvivo.modules.split_body.fragment.SplitBodyStickerFragment;
import cn.galvivo.modules.split_body.manager.SplitBodyMediaSelectManager;
import cn.galvivo.modules.split_body.manager.SplitBodySingleManager;
import cn.galvivo.modules.split_body.manager.SplitBodyUploadManager;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.stat.KeyValueEvent;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.renderer.PreviewPlayer;
import cn.galvivo.renderer.renderer.matting.MattingRenderContext;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.dialog.CustomDialog;
import cn.galvivo.ui.handler.DraftHandler;
import cn.galvivo.ui.handler.SlidePrivilegeHandler;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.ImageUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.NetworkUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.ActivityUtils;
import cn.galvivo.utilcode.util.FileUtils;
import cn.galvivo.utils.event.LoginEvent;
import cn.galvivo.view.sticker.StickerView;
import cn.galvivo.view.sticker.ZoomIconAction;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import popup.PopItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import events.MusicRefreshEvent;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import media.AudioDetector;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import stickers.BaseSticker;
import stickers.BodySticker;
import stickers.CopyIconAction;
import stickers.DeleteIconAction;
import stickers.ImageSticker;
import stickers.StickerIcon;

/**
 * 抠像编辑界面
 */
public class SplitBodyMainEditActivity extends BasePermissionActivity implements PreviewPlayer.Listener, View.OnClickListener {
    /**
     * Request codes whose results only trigger a draft save in onActivityResult. The background
     * crop picker result handled there uses the literal code 100 instead.
     */
    public static final int SELECT_MUSIC_REQUEST_CODE = 4391;
    public static final int SELECT_MV_REQUEST_CODE = 4392;
    public static final int SELECT_RECORD_REQUEST_CODE = 4393;

    /**
     * Starts the editor without extras, so readIntentExtras leaves every string field null and
     * sets topicId and templateVip to 0.
     */
    public static void showActivity(Activity activity) {
        activity.startActivity(new Intent(activity, SplitBodyMainEditActivity.class));
    }

    /**
     * Set to null once released in finish or onDestroy, so callbacks that can arrive afterwards
     * check it before use.
     */
    public PreviewPlayer previewPlayer;
    public View contentView;
    public Button exportButton;
    public ImageView backButton;

    /**
     * Fixed heights in px of the top bar and the bottom tab panel. computeCanvasSize subtracts
     * both from the screen height to find the space left for the preview.
     */
    public static final int topBarHeight = AppUtil.dp2px(44);
    public static final int bottomPanelHeight = AppUtil.dp2px(167);
    /*以px计算的实际的宽高*/
    public int canvasWidth, canvasHeight;
    /*导出时的宽和高*/
    public int exportWidth, exportHeight;
    public StickerView stickerView;
    /**
     * The background and segment volume bars. Each writes a 0 to 1 volume into the singleton and
     * into the player while it is dragged.
     */
    public SeekBarWithPercent bgVolumeSeekBar, segmentVolumeSeekBar;
    /**
     * True between onSurfaceTextureAvailable and onSurfaceTextureDestroyed. Play, prepare, stop
     * and seek only drive the player while it is set.
     */
    public boolean surfaceAvailable;

    public ImageView playButton;
    public SeekBar seekBar;

    /**
     * Volatile flags read from several threads. stopping stays true for 50 ms after stopPlayback
     * so a new play can wait for it. playing only blocks re-entry during a play call. preparing is
     * set by prepareAt and cleared by the next drawn frame. resumed follows onResume and onPause.
     */
    public volatile boolean stopping = false,
            playing = false, preparing, resumed = false;
    public CustomProgressDialog loadingDialog;

    /**
     * Frame the next play prepares from. It is updated on every drawn frame and reset to 0 after
     * edits or when playback reaches the last frame.
     */
    public int currentFrame;
    /**
     * Links each sticker on the view to the wrapper kept in the singleton, which holds its matrix,
     * district and sticker bean. The listener, draft saving and restoration all go through this
     * map.
     */
    public Map<BaseSticker, SplitBodySingleManager.StickerWraper> stickerWraperMap;
    /**
     * Taken from the player in onPrepareReady. While it is zero, updateProgress does nothing.
     */
    public int frameCount;
    public TextView timeText;
    public LinearLayout bgTab;
    public LinearLayout stickerTab;
    public LinearLayout musicTab;
    public LinearLayout screenSizeTab;
    public View bgTabIndicator;
    public View stickerTabIndicator;
    public View musicTabIndicator;
    public View screenSizeTabIndicator;
    public View volumeLayout;
    public TextView volumeCloseView;
    public PopupHelper guideTip;
    public RelativeLayout tabContainer;

    /**
     * Starts at -1 so the first selectTab(0) call is not skipped by the same-tab check.
     */
    public int currentTab = -1;
    /**
     * Guards the player and session release so that finish and onDestroy perform it only once
     * between them.
     */
    public boolean released = false;
    /**
     * Holds background, sticker, music and screen size in that order. A fragment's position in
     * this list is the tab index that selectTab and the click handler use.
     */
    public List<Fragment> fragments;
    public SplitBodyScreenSizeFragment screenSizeFragment;
    public SplitBodyBackgroudFragment2 backgroundFragment;
    public SplitBodyMusicFragment musicFragment;
    public SplitBodyStickerFragment stickerFragment;
    /**
     * Display width and height of the body sticker, filled by computeBodyPhotoSize from the canvas
     * size.
     */
    public int[] photoSize;
    /**
     * Scratch buffer for one 3x3 matrix. It is reused for every sticker, which is why
     * saveDraftWithStickers copies it out per wrapper.
     */
    public float[] matrixValues = new float[9];
    /**
     * True while the user drags the seek bar, so frame callbacks do not move the thumb during the
     * drag.
     */
    public boolean seeking;
    public BodySticker bodySticker;
    /**
     * True when the singleton already holds a body wrapper, for example from a restored draft. In
     * that case initBodySticker restores saved copies and positions instead of placing a fresh
     * body sticker.
     */
    public boolean hasBodySticker = false;
    /**
     * Shared analytics parameters filled in onCreate and sent with the definition-choice events.
     */
    public Map<String, String> eventParams = new HashMap<>();
    /**
     * Last answer of the definition check. onDefinitionSelected reads its hd, fhd and vip_route
     * fields.
     */
    public VideoHDResponse videoHdResponse;
    public ScheduledExecutorService executorService;
    public int topicId = -1;
    /**
     * One-shot latch created by restartMvLoad. Each call of refreshMvData counts it down exactly
     * once, whichever path it takes.
     */
    public CountDownLatch mvDataLatch;
    public Disposable disposable;
    /**
     * Main-thread handler used for frame progress and surface polling. onDestroy removes all of
     * its pending messages.
     */
    public Handler mainLoopHandler;
    /**
     * Receives sticker view callbacks. It reports analytics, keeps each sticker's export-space
     * district in step with its position, and keeps the singleton's body copy list and image
     * sticker list matched to copies and deletions.
     */
    private StickerView.OnStickerActionListener stickerListener = new StickerView.OnStickerActionListener() {
        @Override
        public void onStickerTouchedDown(@NonNull BaseSticker sticker) {
            LogUtil.d("SplitBodyMainEdit--", "onStickerTouchedDown");
        }

        @Override
        public void onStickerDragFinished(@NonNull BaseSticker sticker) {
            LogUtil.d("SplitBodyMainEdit--", "onStickerDragFinished");
        }

        @Override
        public void onStickerZoomFinished(@NonNull BaseSticker sticker) {
            // Reports the zoom with type 1 for a body sticker, or type 2 plus the sticker id for
            // an image sticker. Any other sticker kind sends an empty map.
            LogUtil.d("SplitBodyMainEdit--", "onStickerZoomFinished");
            Map<String, String> map = new HashMap<>();
            if (sticker instanceof BodySticker) {
                map.put("type", "1");
            } else if (sticker instanceof ImageSticker) {
                map.put("type", "2");
                ImageSticker pasted = (ImageSticker) sticker;
                if (pasted != null) {
                    map.put("pasterId", "" + pasted.getStickerId());
                }
            }
            StatUtil.onEvent(53904008, map);
        }

        @Override
        public void onStickerMoved(@NonNull BaseSticker sticker) {
            onStickerTouchedMove(sticker);
        }

        @Override
        public void onStickerMatrixChanged(@NonNull BaseSticker sticker) {
            // Maps the four corner points from canvas pixels to export pixels and stores them in
            // the wrapper's district, creating the district on the first change. A sticker with no
            // wrapper in the map is ignored.
            float[] matrixArray = sticker.getBoundPoints();
            float[] target = scalePoints(matrixArray, canvasWidth, canvasHeight, exportWidth, exportHeight);
            SplitBodySingleManager.StickerWraper stickerWraper = stickerWraperMap.get(sticker);
            if (stickerWraper == null) {
                return;
            }
            if (stickerWraper.district == null) {
                stickerWraper.district = new SplitBodyUserData.District();
            }
            sticker.getMatrix().getValues(matrixValues);
            updateDistrictPoints(stickerWraper.district, target);
        }

        @Override
        public void onStickerClicked(@NonNull BaseSticker sticker) {
            LogUtil.d("SplitBodyMainEdit--", "onStickerClicked");
        }

        @Override
        public void onStickerDoubleTapped(@NonNull BaseSticker sticker) {
            LogUtil.d("SplitBodyMainEdit--", "onDoubleTapped: double tap will be with two click");
        }

        @Override
        public boolean onStickerDeleteRequested(@NonNull BaseSticker sticker) {
            // Deleting the body sticker when it has no copies is refused by returning false.
            // Instead, a dialog offers to drop the whole session and pick new media. Deleting an
            // image sticker is reported with its id and allowed by returning true.
            if (sticker instanceof BodySticker && !stickerView.hasCopiedBody()) {
                Map<String, String> map = new HashMap<>();
                map.put("type", "1");
                StatUtil.onEvent(53904007, map);
                CommonDialog.showSingleButton(SplitBodyMainEditActivity.this, "确定要删除您上传的图片或视频，并且重新选择么？", new CommonDialog.ActionListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        SplitBodySingleManager splitBodyManager = SplitBodySingleManager.INS;
                        String mTopicId = splitBodyManager.mTopicId;
                        // The topic id is stored as a string in the singleton and parsed back
                        // here; a null value gives -1.
                        int parseInt = mTopicId == null ? -1 : Integer.parseInt(mTopicId);
                        NewPhotoAndVideoSelectActivity3.PhotoSelectParams params = new NewPhotoAndVideoSelectActivity3.PhotoSelectParams()
                                .setOpenType(1)
                                .setTopicId(parseInt)
                                .setPlace(splitBodyManager.mPlace)
                                .setMaxCount(1);

                        // The singleton and the media selection cache are cleared only after the
                        // picker parameters have read the topic and place out of the singleton.
                        splitBodyManager.clear();
                        SplitBodyMediaSelectManager.INSTANCE.clearCache();

                        NewPhotoAndVideoSelectActivity3.showActivity(SplitBodyMainEditActivity.this, params);
                        // This editor closes, and the picker opens a new selection with a maximum
                        // of one item.
                        SplitBodyMainEditActivity.this.finish();
                    }
                });
                return false;
            } else if (sticker instanceof ImageSticker) {
                Map<String, String> map = new HashMap<>();
                ImageSticker pasted = (ImageSticker) sticker;
                map.put("type", "2");
                if (pasted != null) {
                    map.put("pasterId", "" + pasted.getStickerId());
                }
                StatUtil.onEvent(53904007, map);
            }
            return true;
        }

        @Override
        public void onStickerCopyClicked(@NonNull BaseSticker sticker) {
            LogUtil.d("SplitBodyMainEdit--", "onStickerCopyClicked " + sticker);
            Map<String, String> map = new HashMap<>();
            SplitBodySingleManager splitBodyManager = SplitBodySingleManager.INS;
            // Canvas ratio for analytics: 1 for screen size 1, which is portrait, and 2 for any
            // other value.
            map.put("canvas_ratio", splitBodyManager.mScreenSize == 1 ? "1" : "2");
            StatUtil.onEvent(62008001, map);

            // The sticker passed here gets a new, empty wrapper. Its district is filled just
            // below, and its matrix is filled later by saveDraftWithStickers.
            SplitBodySingleManager.StickerWraper traceableStickerWrapper = new SplitBodySingleManager.StickerWraper();
            stickerWraperMap.put(sticker, traceableStickerWrapper);
            // The copy list is created lazily with the current primary body wrapper as its first
            // entry, so the original comes before any copy made later.
            if (splitBodyManager.mCopyBodyList == null) {
                splitBodyManager.mCopyBodyList = new LinkedList<>();
                splitBodyManager.mCopyBodyList.add(splitBodyManager.mBodyStickerWraper);
            }
            splitBodyManager.mCopyBodyList.add(traceableStickerWrapper);
            // Fills the new wrapper's district at once from the sticker's current bounds.
            onStickerTouchedMove(sticker);
        }

        @Override
        public void onBodyStickerSelected(BaseSticker sticker) {
            SplitBodySingleManager splitBodyManager = SplitBodySingleManager.INS;
            // Whichever body sticker the user selects becomes the primary wrapper held by the
            // singleton.
            splitBodyManager.mBodyStickerWraper = stickerWraperMap.get(sticker);
        }

        @Override
        public void onStickerDeleted(@NonNull BaseSticker sticker) {
            LogUtil.d("SplitBodyMainEdit--", "onStickerDeleted copyIndex = " + sticker.getCopyIndex());
            // Removing the entry from the map returns the wrapper tied to this sticker, which is
            // then dropped from whichever singleton list holds it.
            SplitBodySingleManager.StickerWraper stickerWraper = stickerWraperMap.remove(sticker);

            SplitBodySingleManager splitBodyManager = SplitBodySingleManager.INS;
            if (ValidationUtils.isCollectionNotEmpty(splitBodyManager.mCopyBodyList)) {
                splitBodyManager.mCopyBodyList.remove(stickerWraper);
                // If the deleted sticker was the primary body, the first remaining entry of the
                // copy list is promoted. Its sticker's copy index is passed to the view through
                // updateCopyIndex, and the sticker's own index becomes -1, marking it as the
                // original.
                if (stickerWraper.equals(splitBodyManager.mBodyStickerWraper)) {
                    splitBodyManager.mBodyStickerWraper = splitBodyManager.mCopyBodyList.get(0);
                    BaseSticker newBodySticker = findStickerKey(splitBodyManager.mBodyStickerWraper);

                    if (newBodySticker != null) {
                        LogUtil.d("SplitBodyMainEdit--", "newBodySticker.getCopyIndex() = " + newBodySticker.getCopyIndex());
                        stickerView.updateCopyIndex(newBodySticker.getCopyIndex(), false);
                        newBodySticker.setCopyIndex(-1);
                    }
                }
            }

            if (ValidationUtils.isCollectionNotEmpty(splitBodyManager.mStickerWraperList)) {
                splitBodyManager.mStickerWraperList.remove(stickerWraper);
            }
        }

        @Override
        public void onStickerSizeChanged(@NonNull BaseSticker sticker) {
            LogUtil.d("SplitBodyMainEdit--", "onStickerSizeChanged");
            onStickerTouchedMove(sticker);
        }

        @Override
        public void onCopyLimitReached() {
            // Called when the sticker view reports its copy limit. This side only shows the
            // message, which names nine copies.
            ToastUtils2.showShortToast("最多支持复制9次");
        }
    };

    public String place;
    public String templateId;
    public String templateName;
    public String copyVideoId;
    public String authorId;
    public String demoId;
    public String feedDemoId;
    public int templateVip;
    public String themeDemoId;
    public String classifyName;
    public String themeName;

    /**
     * Order matters here. Extras and export size come first. initView then sizes the canvas and
     * builds the stickers from those sizes. initFragments needs the tab indicator views found in
     * initView, and setupRenderer needs the player found there. An initial draft is saved,
     * EventBus registration opens the screen to fragment events, and the tips request starts last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatUtil.onEvent(62008016);
        setContentView(2131558779);

        readIntentExtras();
        // Analytics parameters. The vip value is added only when a user is signed in.
        eventParams.put("udId", "" + AppConfig.deviceId);
        eventParams.put("videoType", "matting");
        if (ServerHandler.getCurrentUser() != null) {
            eventParams.put("vip", "" + ServerHandler.getCurrentUser().getVip());
        }
        setMultiClickEnable(true);
        StatusBarUtil.setTranslucent(this);
        mainLoopHandler = new Handler(Looper.getMainLooper());
        computeExportSize();
        initView();
        initFragments();

        setupRenderer();
        saveDraftWithStickers();
        EventBus.getDefault().register(this);
        loadTemplateTips();
    }

    /**
     * Each key matches one written by the builder-based showActivity. A missing string extra stays
     * null and a missing int extra becomes 0.
     */
    public final void readIntentExtras() {
        Intent intent = getIntent();
        place = intent.getStringExtra("place");
        topicId = intent.getIntExtra("topic_id", 0);
        templateId = intent.getStringExtra("template_id");
        templateName = getIntent().getStringExtra("template_name");
        copyVideoId = intent.getStringExtra("copy_video_id");
        authorId = getIntent().getStringExtra("author_id");
        demoId = getIntent().getStringExtra("demo_id");
        feedDemoId = getIntent().getStringExtra("feed_demo_id");
        templateVip = getIntent().getIntExtra("template_vip", 0);
        themeDemoId = getIntent().getStringExtra("theme_demo_id");
        classifyName = getIntent().getStringExtra("classify_name");
        themeName = getIntent().getStringExtra("theme_name");
    }

    /**
     * All four fragments go into the tab container in one transaction and are hidden there.
     * selectTab(0) then shows the background tab. commitAllowingStateLoss does not throw if the
     * activity state was already saved.
     */
    public final void initFragments() {
        fragments = new ArrayList<>();
        backgroundFragment = SplitBodyBackgroudFragment2.newInstance();
        stickerFragment = new SplitBodyStickerFragment();
        musicFragment = SplitBodyMusicFragment.newInstance();
        screenSizeFragment = new SplitBodyScreenSizeFragment();

        fragments.add(backgroundFragment);
        fragments.add(stickerFragment);
        fragments.add(musicFragment);
        fragments.add(screenSizeFragment);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            transaction.add(2131367130, fragments.get(i));
            transaction.hide(fragments.get(i));
        }
        transaction.commitAllowingStateLoss();

        //选中背景Tab
        selectTab(0);
    }

    /**
     * Binds the player to the render context of the shared MattingSession and routes the player's
     * callbacks to this activity.
     */
    public final void setupRenderer() {
        previewPlayer.setRenderContext(MattingSession.getInstance().getRenderContext());
        previewPlayer.setListener(this);
    }

    /**
     * When both an MV music entry and MV data exist, the MV data is replaced with the default
     * template. It runs on every screen size change.
     */
    public final void updateMediaVolume() {
        SplitBodySingleManager splitBodyManager = SplitBodySingleManager.INS;
        if (splitBodyManager.mvMusicBean != null && splitBodyManager.mv_data != null) {
            splitBodyManager.mv_data = SplitBodyConstUtil.createDefaultMvTemplate();
        }
    }

    /**
     * Sets up the volume panel. Each bar turns progress into a volume by dividing by 100, so 50
     * gives 0.5. The starting split depends on the body media. A video with an audio track gets
     * segment 1 and background 0. A silent video or a photo gets background 1 and a disabled
     * segment bar at 0. Nothing is set when there is no body media.
     */
    public final void initStickerControls() {
        volumeLayout = findViewById(2131370710);
        volumeCloseView = (TextView) findViewById(2131370420);
        volumeCloseView.setOnClickListener(this);
        //调整背景声音大小
        bgVolumeSeekBar = (SeekBarWithPercent) findViewById(2131367524);
        bgVolumeSeekBar.setOnSeekbarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                SplitBodySingleManager splitBodyManager = SplitBodySingleManager.INS;
                splitBodyManager.mBgVolume = i / 100.f;
                previewPlayer.setBackgroundVolume(0, splitBodyManager.mBgVolume);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar seekBar) {
                StatUtil.onEvent(65005003);
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });

        //控制替换视频声音
        segmentVolumeSeekBar = (SeekBarWithPercent) findViewById(2131367527);
        segmentVolumeSeekBar.setOnSeekbarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                SplitBodySingleManager splitBodyManager = SplitBodySingleManager.INS;
                splitBodyManager.mSegmentVolume = i / 100.f;
                previewPlayer.setSegmentVolume(0, splitBodyManager.mSegmentVolume);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar seekBar) {
                StatUtil.onEvent(65005004);
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });

        SplitBodySingleManager splitBodyManager = SplitBodySingleManager.INS;
        MediaInfo bodyMediaInfo = splitBodyManager.mBodyMediaInfo;
        if (bodyMediaInfo != null) {
            String type = bodyMediaInfo.type;
            if (ValidationUtils.isStringNotEmpty(type) && type.equals("type_video")) {
                // The detector is used for one hasAudio check on the body video path and then
                // released.
                AudioDetector mStudioHelper = new AudioDetector();
                if (mStudioHelper.hasAudio(splitBodyManager.mBodyMediaInfo.videoPath)) {
                    splitBodyManager.mSegmentVolume = 1.0f;
                    splitBodyManager.mBgVolume = 0.f;
                    segmentVolumeSeekBar.setProgress(100);
                    bgVolumeSeekBar.setProgress(0);
                } else {
                    splitBodyManager.mSegmentVolume = 0.f;
                    splitBodyManager.mBgVolume = 1.f;
                    disableSeekBar(segmentVolumeSeekBar);
                    bgVolumeSeekBar.setProgress(100);
                }
                mStudioHelper.release();
            } else {
                //替换素材是照片，控制音量没用
                splitBodyManager.mSegmentVolume = 0.f;
                splitBodyManager.mBgVolume = 1.f;
                disableSeekBar(segmentVolumeSeekBar);
                bgVolumeSeekBar.setProgress(100);
            }
        }
    }

    /**
     * Moves the bar to 0, blocks input on it and swaps in another thumb drawable.
     */
    public final void disableSeekBar(SeekBarWithPercent seekBar) {
        int defaultProgress = 0;
        seekBar.setProgress(defaultProgress);
        seekBar.setEnabled(false);
        seekBar.setThumb(getDrawable(2131232292));
    }

    /**
     * The tab click is reported even when the tab is already selected; only after that does the
     * method return early. Otherwise exactly one indicator is shown, the matching fragment is
     * shown with its user-visible hint set, and the others are hidden with the hint cleared.
     */
    public final void selectTab(int index) {
        Map<String, String> map = new HashMap<>();
        map.put("position", "" + index);
        StatUtil.onEvent(53904010, map);

        if (currentTab == index)
            return;

        currentTab = index;
        bgTabIndicator.setVisibility(View.GONE);
        stickerTabIndicator.setVisibility(View.GONE);
        musicTabIndicator.setVisibility(View.GONE);
        screenSizeTabIndicator.setVisibility(View.GONE);

        if (index == 0) {
            bgTabIndicator.setVisibility(View.VISIBLE);
        } else if (index == 1) {
            stickerTabIndicator.setVisibility(View.VISIBLE);
        } else if (index == 2) {
            musicTabIndicator.setVisibility(View.VISIBLE);
        } else if (index == 3) {
            screenSizeTabIndicator.setVisibility(View.VISIBLE);
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            if (i == index) {
                transaction.show(fragments.get(i));
                fragments.get(i).setUserVisibleHint(true);
            } else {
                transaction.hide(fragments.get(i));
                fragments.get(i).setUserVisibleHint(false);
            }
        }
        transaction.commitAllowingStateLoss();

        // The size check stops an out-of-range index from failing the lookup. The music fragment
        // is refreshed each time its tab is shown.
        if (index < fragments.size() && fragments.get(index) == musicFragment) {
            musicFragment.notifyDataChanged();
        }
    }

    /**
     * Requests the matting template tips on the io scheduler and handles the answer on the main
     * thread. A usable answer starts a one-thread scheduler that posts four UI steps, at 1, 4, 7
     * and 10 seconds: a tip on the background tab, a tip on the sticker tab, a popup beside the
     * export button, then a dismiss. Errors are ignored.
     */
    @SuppressLint("AutoDispose")
    public final void loadTemplateTips() {
        ApiClient.getInstance().getOrCreateApiService().getMattingTemplateTips()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new Observer<BaseResponse<TemplateTipResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addSubscribe(d);
                    }

                    @Override
                    public void onNext(BaseResponse<TemplateTipResponse> baseResponse) {
                        // Only a response with state 200, data and a non-empty kind shows tips,
                        // and only while the screen is still alive.
                        if (baseResponse == null
                                || baseResponse.state != 200
                                || baseResponse.data == null
                                || !ValidationUtils.isStringNotEmpty(baseResponse.data.kind)) {
                            return;
                        }
                        if (!ActivityUtils.isActivityAlive(SplitBodyMainEditActivity.this)) {
                            return;
                        }

                        executorService = Executors.newScheduledThreadPool(1);

                        executorService.schedule(this::postShowChangeBackgroundTip, 1000, TimeUnit.MILLISECONDS);
                        executorService.schedule(this::postShowStickerEffectTip, 4000, TimeUnit.MILLISECONDS);
                        executorService.schedule(this::postShowExchangeTip, 7000, TimeUnit.MILLISECONDS);
                        executorService.schedule(this::postDismissTip, 10000, TimeUnit.MILLISECONDS);

                        // shutdown refuses new tasks, but under the ScheduledThreadPoolExecutor
                        // default policy the delayed tasks already queued still run.
                        executorService.shutdown();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    private void postShowChangeBackgroundTip() {
                        MyApplication.getUiHandler().post(this::showChangeBackgroundTip);
                    }

                    private void postShowStickerEffectTip() {
                        MyApplication.getUiHandler().post(this::showStickerEffectTip);
                    }

                    private void postShowExchangeTip() {
                        MyApplication.getUiHandler().post(this::showExchangeTip);
                    }

                    private void postDismissTip() {
                        MyApplication.getUiHandler().post(this::dismissTip);
                    }

                    // Each step checks that the activity is still alive, because it runs seconds
                    // after scheduling. The sticker step reuses the popup made here. The export
                    // step dismisses it and creates a new one, which the final step dismisses.
                    private void showChangeBackgroundTip() {
                        if (!ActivityUtils.isActivityAlive(SplitBodyMainEditActivity.this)) {
                            return;
                        }
                        guideTip = new PopupHelper(2131560431);
                        guideTip.setMessage("换个背景试试");
                        guideTip.show(bgTab);
                    }

                    private void showStickerEffectTip() {
                        if (!ActivityUtils.isActivityAlive(SplitBodyMainEditActivity.this)) {
                            return;
                        }
                        guideTip.dismiss();
                        guideTip.setMessage("加贴纸效果更好");
                        guideTip.show(stickerTab);
                    }

                    private void showExchangeTip() {
                        if (!ActivityUtils.isActivityAlive(SplitBodyMainEditActivity.this)) {
                            return;
                        }
                        guideTip.dismiss();
                        guideTip = new PopupHelper(2131560432);
                        guideTip.showAtRight(exportButton);
                    }

                    private void dismissTip() {
                        if (!ActivityUtils.isActivityAlive(SplitBodyMainEditActivity.this)) {
                            return;
                        }
                        guideTip.dismiss();
                    }
                });
    }


    /**
     * Positions are saved before playback stops, so leaving the screen keeps the current sticker
     * layout in the draft.
     */
    @Override
    public void onStop() {
        saveDraftWithStickers();
        stopPlayback();
        super.onStop();
    }


    /**
     * Unregisters from EventBus, clears the split-body draft, stops the tip scheduler if it is not
     * shut down, drops pending messages on the main handler, and releases the player and session
     * unless finish already did.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        clearDraft();

        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdownNow();
        }
        if (mainLoopHandler != null) {
            mainLoopHandler.removeCallbacksAndMessages(null);
        }

        if (!released) {
            released = true;
            if (previewPlayer != null) {
                previewPlayer.destroy();
                previewPlayer.destroyDrawThread();
                previewPlayer = null;
            }
            MattingSession.release();
        }
        super.onDestroy();
    }

    /**
     * Sticker drawing is switched off, and the player, its draw thread and the MattingSession are
     * released here too, guarded by released. This way the release happens as soon as the screen
     * finishes, before onDestroy.
     */
    @Override
    public void finish() {
        if (stickerView != null) {
            stickerView.setDrawEnabled(false);
        }
        if (!released) {
            released = true;
            if (previewPlayer != null) {
                previewPlayer.destroy();
                previewPlayer.destroyDrawThread();
                previewPlayer = null;
            }
            MattingSession.release();
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * Back first closes the volume panel if it is open. Otherwise a confirm dialog clears the
     * draft and finishes on confirm.
     */
    public final void confirmExit() {
        //关闭音量面板
        if (volumeLayout.getVisibility() == View.VISIBLE) {
            volumeLayout.setVisibility(View.GONE);
            return;
        }

        StatUtil.onEvent(53904006);
        CommonDialog.showSingleButton(this, "确定退出吗", new CommonDialog.ActionListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                clearDraft();
                finish();
            }
        });
    }

    /**
     * The view ids match those wired in initView: play button, back button, the four tabs, export
     * button and volume panel close. The analytics click hook runs at the end, and also before
     * each early return of the export branch.
     */
    @Override
    @SuppressLint("AutoDispose")
    @SensorsDataInstrumented
    public void onClick(View view) {
        switch (view.getId()) {
            case 2131364448:
                // An unselected play button means paused. Starting shows the loading view. If a
                // stop is still settling, an RxJava interval checks every 50 ms until stopping
                // clears (stopPlayback clears it 50 ms after the stop), then refreshes the session
                // config, plays and disposes itself.
                if (!playButton.isSelected()) {
                    LogUtil.d("SplitBodyMainEdit--", "play button play");
                    StatUtil.onEvent(53904009);
                    showLoadingView();
                    if (stopping) {
                        // 等上一次停止完成后再播放
                        disposable = Observable.interval(50, TimeUnit.MILLISECONDS)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Long>() {
                                    @Override
                                    public void accept(Long aLong) throws Exception {
                                        if (stopping) {
                                            return;
                                        }
                                        releaseRenderer();
                                        play();
                                        disposable.dispose();
                                    }
                                });
                        addSubscribe(disposable);
                    } else {
                        releaseRenderer();
                        play();
                    }

                } else {
                    // A pause tap is ignored while a prepare is in flight.
                    if (!preparing) {
                        LogUtil.d("SplitBodyMainEdit--", "play button pause");
                        stopPlayback();
                    }
                }
                break;
            case 2131364543:
                confirmExit();
                break;
            case 2131365857:
                selectTab(0);
                break;
            case 2131365858:
                selectTab(1);
                break;
            case 2131365859:
                selectTab(2);
                break;
            case 2131365860:
                selectTab(3);
                break;
            case 2131370211: {
                // Export needs a network connection and a signed-in user. Without login, the login
                // screen opens and the export waits for another tap.
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtils2.showShortToast("网络异常，请检查网络后重试");
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                if (!ServerHandler.isLoggedIn()) {
                    RegisterAndLoginActivity.showActivity(this, true, false);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                // The export button is disabled for one second so that repeated taps cannot start
                // several VIP checks.
                RichTextHelper.disableViewForDuration(exportButton, 1000L);
                checkVipAndExport();
                StatUtil.onEvent(53904014);
                break;
            }
            case 2131370420:
                volumeLayout.setVisibility(View.GONE);
                StatUtil.onEvent(65005002);
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Finds views and wires listeners, sizes the player and sticker view to the canvas, and hides
     * progress until play. It then gives every sticker delete, zoom and copy icons, and builds the
     * body sticker, image stickers and volume controls. It runs after computeExportSize, because
     * the sticker callbacks scale points into export size.
     */
    public final void initView() {
        backButton = (ImageView) findViewById(2131364543);
        backButton.setOnClickListener(this);
        exportButton = (Button) findViewById(2131370211);
        exportButton.setOnClickListener(this);
        contentView = findViewById(2131367236);

        previewPlayer = (PreviewPlayer) findViewById(2131366761);
        previewPlayer.setMute(false);
        stickerView = (StickerView) findViewById(2131368108);

        // Both views are sized before any sticker is created, because sticker sizes are fractions
        // of the canvas.
        updateLayoutSize(true);

        playButton = (ImageView) findViewById(2131364448);
        playButton.setOnClickListener(this);

        seekBar = (SeekBar) findViewById(2131366723);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar seekBar) {

                if (surfaceAvailable) {
                    showLoadingView();
                    int currentFrame = previewPlayer.getFrameCount() * seekBar.getProgress() / seekBar.getMax();
                    currentFrame = currentFrame > previewPlayer.getFrameCount() - 3 ? previewPlayer.getFrameCount() - 3 : currentFrame;

                    prepareAt(currentFrame);
                }
                seeking = false;
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });

        timeText = (TextView) findViewById(2131369964);

        setProgressVisible(false);

        bgTabIndicator = findViewById(2131370517);
        bgTab = (LinearLayout) findViewById(2131365857);
        bgTab.setOnClickListener(this);
        stickerTabIndicator = findViewById(2131370518);
        stickerTab = (LinearLayout) findViewById(2131365858);
        stickerTab.setOnClickListener(this);
        musicTabIndicator = findViewById(2131370519);
        musicTab = (LinearLayout) findViewById(2131365859);
        musicTab.setOnClickListener(this);
        screenSizeTabIndicator = findViewById(2131370520);
        screenSizeTab = (LinearLayout) findViewById(2131365860);
        screenSizeTab.setOnClickListener(this);
        tabContainer = (RelativeLayout) findViewById(2131367130);

        StickerIcon closeButton = new StickerIcon(ContextCompat.getDrawable(this, 2131231913), 0);
        closeButton.setIconEvent(new DeleteIconAction());

        StickerIcon zoomButton = new StickerIcon(ContextCompat.getDrawable(this, 2131231914), 3);
        zoomButton.setIconEvent(new ZoomIconAction());

        StickerIcon copyButton = new StickerIcon(ContextCompat.getDrawable(this, 2131231912), 1);
        copyButton.setIconEvent(new CopyIconAction());
        stickerView.setIcons(Arrays.asList(closeButton, zoomButton, copyButton));
        stickerView.setBackgroundColor(Color.WHITE);
        stickerView.setLocked(false);
        stickerView.setOnStickerActionListener(stickerListener);
        // The body sticker is set up before the volume controls, and both read the body media from
        // the singleton.
        initBodySticker();
        initStickerControls();
    }

    /**
     * 更新贴纸在导出尺寸下的区域坐标
     */
    public final void onStickerTouchedMove(BaseSticker sticker) {
        // Scales the four bound points from canvas to export size and writes them into the
        // wrapper's district. For example, x 270 on a 540 px wide canvas becomes 360 for a 720 px
        // export. The district itself is created in onStickerMatrixChanged.
        float[] matrixArray = sticker.getBoundPoints();
        float[] target = scalePoints(matrixArray, canvasWidth, canvasHeight, exportWidth, exportHeight);
        LogUtil.d("SplitBodyMainEdit--", "onStickerTouchedMove: target = " + target[0] + "," + target[1] + "," + target[2] + "," + target[3] + "," + target[4] + "," + target[5] + "," + target[6] + "," + target[7]);
        SplitBodySingleManager.StickerWraper stickerWraper = stickerWraperMap.get(sticker);
        if (stickerWraper == null) {
            LogUtil.d("SplitBodyMainEdit--", "stickerWraper = null");
            return;
        }
        updateDistrictPoints(stickerWraper.district, target);
    }

    /**
     * Reads the eight floats as x,y pairs for top-left, top-right, bottom-left and bottom-right,
     * and truncates each to int, so 359.7 becomes 359.
     */
    public final void updateDistrictPoints(SplitBodyUserData.District district, float[] points1) {
        district.topleft = new SplitBodyUserData.Point((int) points1[0], (int) points1[1]);
        district.topright = new SplitBodyUserData.Point((int) points1[2], (int) points1[3]);
        district.bottomleft = new SplitBodyUserData.Point((int) points1[4], (int) points1[5]);
        district.bottomright = new SplitBodyUserData.Point((int) points1[6], (int) points1[7]);
    }

    /**
     * Reverse lookup in stickerWraperMap by wrapper equality. It returns the first matching
     * sticker in map iteration order, or null when none matches.
     */
    public final BaseSticker findStickerKey(SplitBodySingleManager.StickerWraper stickerWraper) {
        for (Map.Entry<BaseSticker, SplitBodySingleManager.StickerWraper> stickerViewStickerWraperEntry : stickerWraperMap.entrySet()) {
            SplitBodySingleManager.StickerWraper value = stickerViewStickerWraperEntry.getValue();
            if (value != null && value.equals(stickerWraper)) {
                return stickerViewStickerWraperEntry.getKey();
            }
        }
        return null;
    }

    /**
     * The seek bar and time text are shown only while playing; stopPlayback hides them again.
     */
    public final void setProgressVisible(boolean visible) {
        if (visible) {
            seekBar.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.VISIBLE);
        } else {
            seekBar.setVisibility(View.GONE);
            timeText.setVisibility(View.GONE);
        }
    }

    /**
     * Scales x values (even indexes) by targetWidth/srcWidth and y values (odd indexes) by
     * targetHeight/srcHeight in float arithmetic. A zero source size gives infinite or NaN
     * results.
     */
    public final float[] scalePoints(float[] src, int srcWidth, int srcHeight, int targetWidth, int targetHeight) {
        float[] result = new float[src.length];

        int length = src.length;
        for (int i = 0; i < length; i++) {
            if (i % 2 == 0) {
                result[i] = src[i] * targetWidth / srcWidth;
            } else {
                result[i] = src[i] * targetHeight / srcHeight;
            }
        }

        return result;
    }

    /**
     * 计算导出时的尺寸和比例
     */
    public final void computeExportSize() {
        // Screen size 1 means portrait, 720x1280. Any other value gives landscape, 1280x720.
        int screenSize = SplitBodySingleManager.INS.mScreenSize;
        exportWidth = screenSize == 1 ? 720 : 1280;
        exportHeight = screenSize == 1 ? 1280 : 720;
    }

    /**
     * Gives the player and the sticker view the same size, so sticker coordinates and rendered
     * frames share one pixel space. Pass false to reuse the current canvas size.
     */
    public final void updateLayoutSize(boolean computeSize) {
        if (computeSize) {
            computeCanvasSize();
        }

        ViewGroup.LayoutParams playerLayoutParams = previewPlayer.getLayoutParams();
        playerLayoutParams.width = canvasWidth;
        playerLayoutParams.height = canvasHeight;
        previewPlayer.setLayoutParams(playerLayoutParams);

        ViewGroup.LayoutParams stickerLayoutParams = stickerView.getLayoutParams();
        stickerLayoutParams.width = canvasWidth;
        stickerLayoutParams.height = canvasHeight;
        stickerView.setLayoutParams(stickerLayoutParams);
    }

    /**
     * The usable height is the screen height minus the status bar, navigation bar, top bar and
     * bottom panel. Portrait fits 9:16 into it: with width 1080 and usable height 1500, 1080/1500
     * = 0.72 > 0.5625, so the height is 1500 and the width 843. Landscape uses the full width with
     * a 9:16 height, so 1080 gives 607. Other screen size values leave the canvas unchanged.
     */
    public final void computeCanvasSize() {
        int screenH = DisplayUtils.getScreenHeight(this);
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
        screenH -= statusBarHeight;
        int navigationBarHeight = AppUtil.getNavigationBarHeight(this);
        int screenW = AppUtil.getScreenWidth(this);
        screenH = screenH - navigationBarHeight;
        screenH -= topBarHeight;
        screenH -= bottomPanelHeight;
        //预览图宽高比例：横向：1.77777，竖向：0.5625
        //可用区域宽高比例
        double playerDisplayRatio = screenW * 1.0 / screenH;

        int screenSize = SplitBodySingleManager.INS.mScreenSize;
        if (screenSize == 1) {
            //竖向
            if (playerDisplayRatio > 9.0 / 16) {
                canvasHeight = screenH;
                canvasWidth = (int) (screenH * 9.0 / 16);
            } else {
                canvasWidth = screenW;
                canvasHeight = (int) (screenW * 16.0 / 9);
            }
        } else if (screenSize == 2) {
            canvasWidth = screenW;
            canvasHeight = (int) (screenW * 9.0 / 16);
        }
    }

    /**
     * Plays at once if the surface exists. Otherwise it polls every 200 ms on the main handler
     * until the surface appears, plays, and then clears every pending message on that handler.
     */
    public final void playWhenReady() {
        if (surfaceAvailable) {
            LogUtil.d("SplitBodyMainEdit--", "BGplay direct");
            play();
        } else {
            mainLoopHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (surfaceAvailable) {
                        LogUtil.d("SplitBodyMainEdit--", "BGplay");
                        play();
                        mainLoopHandler.removeCallbacksAndMessages(null);
                    } else {
                        LogUtil.d("SplitBodyMainEdit--", "BGplay delay");
                        mainLoopHandler.postDelayed(this, 200);
                    }
                }
            }, 200);
        }
    }

    /**
     * The three request codes above only save the draft again. Code 100 carries the ratio chosen
     * in the crop picker and an optional crop rect for the background; pick_type defaults to 1.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SELECT_MUSIC_REQUEST_CODE:
                saveDraftWithStickers();
                break;
            case SELECT_MV_REQUEST_CODE:
                saveDraftWithStickers();
                break;
            case SELECT_RECORD_REQUEST_CODE:
                saveDraftWithStickers();
                break;
            case 100: {
                if (data != null && resultCode == RESULT_OK) {
                    LogUtil.d("SplitBodyMainEdit--", "onActivityResult  PhotoDetailWithPickBoxActivity");
                    SplitBodySingleManager splitBodyManager = SplitBodySingleManager.INS;
                    // The new ratio is applied in the same order as a screen size event: MV
                    // template reset, tab selection, export size, then canvas layout.
                    splitBodyManager.mScreenSize = data.getIntExtra("pick_type", 1);
                    updateMediaVolume();
                    notifyScreenSizeFragment();

                    this.computeExportSize();
                    updateLayoutSize(true);

                    CloudRect rect = (CloudRect) data.getSerializableExtra("select_bg_rect");
                    MediaInfo mediaInfo = splitBodyManager.mBGMediaInfo;
                    if (mediaInfo == null) {
                        return;
                    }
                    String imagePath = ValidationUtils.isStringNotEmpty(mediaInfo.imageTempPath) ?
                            mediaInfo.imageTempPath : mediaInfo.imagePath;
                    // A null rect shows the whole image and clears any earlier crop on the media
                    // info.
                    if (rect == null) {
                        mediaInfo.rect = null;
                        stickerView.setBackground(imagePath);
                    } else {
                        mediaInfo.rect = rect;
                        // Clamps the crop rect into the decoded image. For a 1000x800 image and
                        // rect x -20, y 50, w 1200, h 900, x becomes 0, w 1000 and h 750. The
                        // inner max keeps the limit at least 1 when x or y lies past the image
                        // edge. The clamped rect stays stored on the media info.
                        Bitmap origin = ImageUtil.INS.decodeFile(imagePath, 0, 0);
                        if (origin != null && !origin.isRecycled()) {
                            int x = rect.x;
                            rect.x = Math.max(x, 0);
                            rect.y = Math.max(rect.y, 0);
                            rect.w = Math.min(rect.w, Math.max(origin.getWidth() - rect.x, 1));
                            rect.h = Math.min(rect.h, Math.max(origin.getHeight() - rect.y, 1));
                            mediaInfo.rect = rect;
                            Bitmap clipBitmap = Bitmap.createBitmap(origin, rect.x, rect.y, rect.w, rect.h);
                            if (clipBitmap != null && !clipBitmap.isRecycled()) {
                                stickerView.setBackground(clipBitmap);
                            }
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d("SplitBodyMainEdit--", "onResume");
        // onPrepareReady reads this flag to decide whether playback may start.
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.d("SplitBodyMainEdit--", "onPause");
        resumed = false;
    }

    /**
     * Recreates the draw thread, which a destroyed surface had torn down, and refreshes the
     * session config. Playback itself starts only through play.
     */
    @Override
    public void onSurfaceTextureAvailable() {
        surfaceAvailable = true;
        if (previewPlayer != null)
            previewPlayer.setupDrawThread();
        releaseRenderer();
        LogUtil.d("SplitBodyMainEdit--", "onSurfaceTextureAvailable = " + surfaceAvailable);

    }


    /**
     * The player reference is kept; only its render state and draw thread are torn down, and the
     * next available surface sets up a new draw thread.
     */
    @Override
    public void onSurfaceTextureDestroyed() {
        surfaceAvailable = false;
        if (previewPlayer != null) {
            LogUtil.d("SplitBodyMainEdit--", "onSurfaceTextureDestroyed real destroy " + surfaceAvailable);
            previewPlayer.destroy();
            previewPlayer.destroyDrawThread();
        }
    }

    /**
     * Only asks the shared MattingSession to refresh its user config. It runs before each play, on
     * surface creation, and after background or clip changes.
     */
    public final void releaseRenderer() {
        MattingSession session = MattingSession.getInstance();
        session.refreshUserConfig();
    }

    /**
     * Synchronized with play and prepareAt. Shows the sticker view again for editing, resets the
     * play button and hides progress; the player is stopped only while a surface exists. The
     * stopping flag is cleared 50 ms later on the UI handler, and the play click waits for that.
     */
    public final synchronized void stopPlayback() {
        if (stopping) return;
        LogUtil.d("SplitBodyMainEdit--", "real Stop");
        stopping = true;
        stickerView.setVisibility(View.VISIBLE);
        playButton.setSelected(false);
        setProgressVisible(false);
        if (previewPlayer != null && surfaceAvailable) {
            previewPlayer.stop();
        }

        MyApplication.getUiHandler().postDelayed(() -> stopping = false, 50L); // delay-clean stopping flag
    }

    /**
     * Hides the stickers while the rendered preview plays, then resets the player and prepares
     * from currentFrame; the actual start happens in onPrepareReady. The playing flag is cleared
     * before returning, so it only blocks re-entry during this call.
     */
    public final synchronized void play() {
        if (playing) return;
        LogUtil.d("SplitBodyMainEdit--", "real play");
        playing = true;
        stickerView.setVisibility(View.INVISIBLE);

        playButton.setSelected(true);
        setProgressVisible(true);

        if (surfaceAvailable) {
            previewPlayer.reset();
            prepareAt(currentFrame);
        }
        playing = false;
    }

    /**
     * Skips the call when there is no surface or a prepare is already pending. The player is
     * stopped before preparing the requested frame.
     */
    public final synchronized void prepareAt(int frameIndex) {
        LogUtil.d("SplitBodyMainEdit--", "prepare  " + surfaceAvailable + " " + !preparing);
        if (surfaceAvailable && !preparing) {
            LogUtil.d("SplitBodyMainEdit--", " real prepare");
            preparing = true;
            previewPlayer.stop();
            previewPlayer.prepare(frameIndex);
        }
    }

    @Override
    public void willDrawFrame(int frameIndex) {

    }

    /**
     * Moves frame handling onto the main thread, because onFrameProgress touches views.
     */
    @Override
    public void didDrawFrame(int frameIndex) {
        mainLoopHandler.post(() -> onFrameProgress(frameIndex));
    }

    /**
     * Each drawn frame clears preparing, moves the seek bar and time unless the user is dragging,
     * and records the frame. On the last frame, frameCount - 1, the time resets to 0, currentFrame
     * rewinds and playback stops.
     */
    private void onFrameProgress(int frameIndex) {
        preparing = false;
        if (!seeking) {
            seekBar.setProgress(frameIndex);
            updateProgress(frameIndex);
        }
        currentFrame = frameIndex;

        if (frameIndex == frameCount - 1) {
            updateProgress(0);
            currentFrame = 0;
            stopPlayback();
        }
    }

    /*HD选择*/
    public final void showHdSelectDialog() {
        StatUtil.onEvent(62008028, eventParams);
        StatUtil.trackKeyValueEvent("definition_chosing_popup_exp", new KeyValueEvent("is_vip", ServerHandler.getCurrentUser() != null && ServerHandler.getCurrentUser().getVip() > 0 ? "yes" : "no"),
                new KeyValueEvent("video_type", "matting"));
        VideoHDSelectDialog dialog = new VideoHDSelectDialog(this);
        dialog.show();
        dialog.setOnItemClickListener(this::onDefinitionSelected);
    }

    /**
     * VIP users go straight to the definition request. Other users may export a photo, or a video
     * whose clip length is within getMattingNormalVideoMax. Missing body media counts as a photo,
     * and the short-circuit means its fields are never read. A longer video opens a dialog
     * offering VIP, trimming in the crop screen, or closing.
     */
    public final void checkVipAndExport() {
        User user = ServerHandler.getCurrentUser();
        if (user != null && user.getVip() > 0) {//已经是vip
            fetchAskBean(this);
            return;
        }

        MediaInfo mediaInfo = SplitBodySingleManager.INS.mBodyMediaInfo;
        if (!"type_video".equals(mediaInfo == null ? "type_photo" : mediaInfo.type) ||
                mediaInfo.videoClipEnd - mediaInfo.videoClipStart <= SlidePrivilegeHandler.INS.getMattingNormalVideoMax()) {
            fetchAskBean(this);
        } else {
            CustomDialog dialog = new CustomDialog(this, 2131559143, 2131952808,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER, 0);
            dialog.setCancelable(true);
            TextView tvVip = (TextView) dialog.findViewById(2131369900);
            TextView tvCut = (TextView) dialog.findViewById(2131369182);
            TextView tvChange = (TextView) dialog.findViewById(2131369232);
            tvVip.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    StatUtil.onEvent(65003007);
                    VipOrderActivity.showActivity(SplitBodyMainEditActivity.this, "studio_matting_duration", 3);
                    dialog.dismiss();

                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            tvCut.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {

                    // Opens the crop screen with the current clip bounds, rotation values and
                    // ratio (1 for portrait, 2 otherwise) and the module's maximum length. The new
                    // range returns through the UpdatePhotoAndVideoEvent handler.
                    StatUtil.onEvent(65003008);
                    SplitBodySingleManager splitBodyManager = SplitBodySingleManager.INS;
                    MediaInfo mediaInfo = splitBodyManager.mBodyMediaInfo;
                    VideoCropActivity3.showActivity(activity,
                            mediaInfo.videoPath, mediaInfo.videoClipStart, mediaInfo.videoClipEnd, mediaInfo.viewRotateDegree,
                            mediaInfo.videoDegree, mediaInfo.videoTop, false,
                            false, splitBodyManager.mScreenSize == 1 ? 1 : 2,
                            SplitBodyConstUtil.maxLength, 3);
                    dialog.dismiss();

                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            tvChange.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    StatUtil.onEvent(65003009);
                    dialog.dismiss();

                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            dialog.show();
            StatUtil.onEvent(65003006);
        }
    }

    /**
     * The progress dialog is created on first use and reused for every later loading state.
     */
    public final void showLoadingView() {
        if (loadingDialog == null) {
            loadingDialog = AppUtil.getProgressDialog(this, MyApplication.getToString(R.string.loading));
        }
        AppUtil.safeShow(loadingDialog);
    }

    public final void dismissLoading() {
        AppUtil.safeDismiss(loadingDialog);
    }

    @Override
    public void reportException(Exception e) {
        e.printStackTrace();
    }

    /**
     * Sets the seek bar maximum to the frame count, so progress values are frame indexes. Duration
     * is the frame count over the frame rate, so 300 frames at 30 gives 10. Playback starts only
     * when the app is in the foreground or this activity is resumed.
     */
    @Override
    public void onPrepareReady() {
        LogUtil.d("SplitBodyMainEdit--", "onPrepareReady");
        dismissLoading();
        if (previewPlayer != null) {
            frameCount = previewPlayer.getFrameCount();
            seekBar.setMax(frameCount);
            seekBar.setProgress(previewPlayer.getFrameIndex());
            SplitBodySingleManager.INS.mDuration = (float) (frameCount / previewPlayer.getFrameRate());
            if (AppUtil.isForeground(this, getClassName()) || resumed) {
                LogUtil.d("SplitBodyMainEdit--", "onPrepareReady start");
                previewPlayer.start();
            }
        }
    }

    /**
     * Returns null when the resolved image file is missing; both callers skip the sticker in that
     * case. The drawable's bounds come from computeStickerSize.
     */
    public final ImageSticker createStickerDrawable(SplitBodyStickerBean stickerBean) {
        String stickerPath = FilePathUtil.resolvePath(stickerBean.config_image_path);
        if (!FileUtils.isFileExists(stickerPath)) {
            LogUtil.d("SplitBodyMainEdit--", "stickerPath not exists " + stickerPath);
            return null;
        }
        Drawable d = new BitmapDrawable(null, stickerPath);
        int[] stickerSize = computeStickerSize(stickerBean);
        d.setBounds(0, 0, stickerSize[0], stickerSize[1]);
        return new ImageSticker(d);
    }

    /**
     * Config sizes that are not positive default to 200. Taller images get a quarter of the canvas
     * height, others a quarter of its width, keeping the aspect ratio. A 300x600 image on a 960 px
     * tall canvas gets height 240 and width 120. Square images take the width branch.
     */
    public final int[] computeStickerSize(SplitBodyStickerBean stickerBean) {
        int[] size = new int[2];
        int configHeight = stickerBean.config_height > 0 ? stickerBean.config_height : 200;
        int configWidth = stickerBean.config_width > 0 ? stickerBean.config_width : 200;
        final int height, width;
        if (configHeight > configWidth) {
            //竖向素材按画布高度的1/4计算
            height = canvasHeight / 4;
            width = configWidth * height / configHeight;
        } else {
            //横向素材按画布宽度的1/4计算
            width = canvasWidth / 4;
            height = configHeight * width / configWidth;
        }
        size[0] = width;
        size[1] = height;
        return size;
    }

    /**
     * Same rule at half the canvas: a taller body gets half the canvas height, any other gets half
     * the width. A zero width gives height 0 instead of dividing by zero.
     */
    public final void computeBodyPhotoSize() {
        if (photoSize == null) {
            photoSize = new int[2];
        }
        int height, width;
        SplitBodySingleManager splitBodyManager = SplitBodySingleManager.INS;
        int bodyHeight = splitBodyManager.mBodyPhotoHeight;
        int bodyWidth = splitBodyManager.mBodyPhotoWidth;
        if (bodyHeight > bodyWidth) {
            height = canvasHeight / 2;
            width = bodyWidth * height / bodyHeight;
        } else {
            width = canvasWidth / 2;
            height = bodyWidth == 0 ? 0 : bodyHeight * width / bodyWidth;
        }
        photoSize[0] = width;
        photoSize[1] = height;
    }

    /**
     * The current time is progress times duration over frame count, so frame 150 of 300 with
     * duration 10 gives 5. Both values are truncated to long before formatting. Nothing happens
     * until frameCount is known.
     */
    public final void updateProgress(int progress) {
        if (frameCount > 0) {
            if (seekBar != null && !seeking) {
                seekBar.setProgress(progress);
            }
            // Time follows mDuration, which is computed from the player's own frame rate.
            float duration = SplitBodySingleManager.INS.mDuration;
            String totalDurationStr = MediaTimeUtil.formatLongDuration((long) duration);
            String currentDurationStr = MediaTimeUtil.formatLongDuration((long) (progress * duration / frameCount));
            if (timeText != null) {
                timeText.setText(currentDurationStr + "/" + totalDurationStr);
            }
        }
    }


    /**
     * Login and a VIP purchase both reload the MV template data through restartMvLoad.
     */
    @Subscribe
    public void onLoginMessage(LoginEvent event) {
        LogUtil.d("SplitBodyMainEdit--", "LoginEvent ");
        restartMvLoad();
    }

    @Subscribe
    public void onVipMessage(BuyVipSuccessEvent event) {
        restartMvLoad();
    }

    /**
     * A music refresh opens the volume panel. The reported state is 2 when the segment bar is
     * enabled and 1 when it is disabled.
     */
    @Subscribe
    public void showVolumeView(MusicRefreshEvent event) {
        volumeLayout.setVisibility(View.VISIBLE);
        Map<String, String> map = new HashMap<>();
        if (segmentVolumeSeekBar != null) {
            map.put("state", segmentVolumeSeekBar.isEnabled() ? "2" : "1");
        }
        StatUtil.onEvent(65005001, map);
    }

    /**
     * A new clip range for a video body refreshes the session and starts play again. frameCount is
     * zeroed so progress stays idle until onPrepareReady.
     */
    @Subscribe
    public void updateBodyVideoClip(UpdatePhotoAndVideoEvent event) {
        MediaInfo bodyInfo = SplitBodySingleManager.INS.mBodyMediaInfo;
        if (bodyInfo != null && bodyInfo.type.equals("type_video")) {
            showLoadingView();
            bodyInfo.videoClipStart = event.startTime;
            bodyInfo.videoClipEnd = event.endTime;

            releaseRenderer();
            dismissLoading();
            frameCount = 0;
            playWhenReady();
        }
    }

    /**
     * Sizes the body and picks the background: template first, then media, else the default. It
     * then loads the body image; a file that does not decode is deleted and the user is asked to
     * choose again. Adding stickers waits for a one-shot pre-draw listener, so the sticker view
     * has its laid-out size first.
     */
    public final void initBodySticker() {
        computeBodyPhotoSize();
        SplitBodySingleManager splitBodyManager = SplitBodySingleManager.INS;
        if (splitBodyManager.mBGTemplate != null) {
            applyBgTemplate();
        } else if (splitBodyManager.mBGMediaInfo != null) {
            applyBgMediaInfo();
        } else {
            resetBackground();
        }

        String photoPath = FilePathUtil.resolvePath(splitBodyManager.mBodyPhotoPath);
        final Drawable d_photo = new BitmapDrawable(null, photoPath);
        // 检查照片素材
        if (d_photo.getIntrinsicWidth() < 0) {
            new File(photoPath).delete();
            ToastUtils2.showShortToast("抠像素材异常，请重新选择抠像素材");
            return;
        }

        d_photo.setBounds(0, 0, photoSize[0], photoSize[1]);
        bodySticker = new BodySticker(this);

        MediaInfo bodyMediaInfo = splitBodyManager.mBodyMediaInfo;
        String type = bodyMediaInfo != null ? bodyMediaInfo.type : "";
        if (ValidationUtils.isStringNotEmpty(type) && type.equals("type_video")) {
            // A video body shows a caption over its still image; a photo body shows only the
            // image.
            bodySticker.setDrawable(d_photo)
                    .setText("生成后人物可动")
                    .setTextSize(16.0F)
                    .setTextColor(Color.WHITE)
                    .resizeText();
        } else {
            bodySticker.setDrawable(d_photo);
        }
        if (stickerWraperMap == null) {
            stickerWraperMap = new HashMap<>();
        }

        if (splitBodyManager.mBodyStickerWraper != null) {
            hasBodySticker = true;
        } else {
            hasBodySticker = false;
        }

        ViewTreeObserver.OnPreDrawListener listener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Restores saved body copies. Copies get running indexes while the primary wrapper
                // is taken out and its position remembered, then put back there. For [A,
                // B(primary), C], A becomes copy 0, B is removed with bodyIndex 1, C becomes copy
                // 1, and B returns at index 1. The primary body sticker is added last, with its
                // saved matrix.
                if (hasBodySticker) {
                    int bodyIndex = 0;
                    SplitBodySingleManager splitBodyManager = SplitBodySingleManager.INS;
                    if (ValidationUtils.isCollectionNotEmpty(splitBodyManager.mCopyBodyList)) {
                        Iterator<SplitBodySingleManager.StickerWraper> iterator = splitBodyManager.mCopyBodyList.iterator();
                        int index = 0;
                        while (iterator.hasNext()) {
                            SplitBodySingleManager.StickerWraper next = iterator.next();
                            LogUtil.d("SplitBodyMainEdit--", "mCopyBodyList index = " + index + " stickerWraper = " + next.district + "mArray = " + Arrays.toString(next.matrixArray));
                            // 主体自身稍后按原位置重新加入
                            if (next.equals(SplitBodySingleManager.INS.mBodyStickerWraper)) {
                                iterator.remove();
                                LogUtil.d("SplitBodyMainEdit--", "mCopyBodyList remove Wraper");
                                bodyIndex = index;
                            } else {
                                BodySticker copySticker = bodySticker.copy(index);
                                stickerWraperMap.put(copySticker, next);
                                stickerView.addStickerWithMatrix(copySticker, next.matrixArray);
                                index = index + 1;
                            }
                        }
                    }

                    SplitBodySingleManager splitBodyManager2 = SplitBodySingleManager.INS;
                    if (splitBodyManager2.mCopyBodyList == null) {
                        splitBodyManager2.mCopyBodyList = new LinkedList<>();
                    }

                    splitBodyManager2.mCopyBodyList.add(bodyIndex, splitBodyManager2.mBodyStickerWraper);
                    stickerWraperMap.put(bodySticker, splitBodyManager2.mBodyStickerWraper);
                    stickerView.addStickerWithMatrix(bodySticker, splitBodyManager2.mBodyStickerWraper.matrixArray);
                } else {
                    // First open: a new wrapper becomes both the primary and the only entry of the
                    // copy list, and the body sticker goes to the view's default position.
                    SplitBodySingleManager.StickerWraper stickerWraper = new SplitBodySingleManager.StickerWraper();
                    SplitBodySingleManager splitBodyManager3 = SplitBodySingleManager.INS;
                    splitBodyManager3.mBodyStickerWraper = stickerWraper;
                    splitBodyManager3.mCopyBodyList = new LinkedList<>();
                    splitBodyManager3.mCopyBodyList.add(stickerWraper);
                    stickerWraperMap.put(bodySticker, splitBodyManager3.mBodyStickerWraper);
                    stickerView.addSticker(bodySticker);
                }


                // Saved image stickers are recreated. Entries whose file is gone are removed from
                // the singleton list. Entries without a saved matrix are kept in the map but are
                // not added to the view.
                List<SplitBodySingleManager.StickerWraper> stickerWraperList = SplitBodySingleManager.INS.mStickerWraperList;
                if (stickerWraperList != null) {
                    Iterator<SplitBodySingleManager.StickerWraper> iterator = stickerWraperList.iterator();
                    while (iterator.hasNext()) {
                        SplitBodySingleManager.StickerWraper stickerWraper = iterator.next();
                        ImageSticker drawable = createStickerDrawable(stickerWraper.stickerBean);
                        if (drawable == null) {
                            iterator.remove();
                            continue;
                        }
                        if (stickerWraper.stickerBean != null) {
                            drawable.setStickerId(stickerWraper.stickerBean.sticker_id);
                        }
                        stickerWraperMap.put(drawable, stickerWraper);
                        if (stickerView != null
                                && stickerWraper.matrixArray != null
                                && stickerWraper.matrixArray.length != 0) {
                            stickerView.addStickerWithMatrix(drawable, stickerWraper.matrixArray);
                        }
                    }
                }
                // Removes itself so the restoration runs only once.
                stickerView.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        };
        stickerView.getViewTreeObserver().addOnPreDrawListener(listener);
    }

    public final void clearDraft() {
        DraftHandler.INS.clearSplitBodyDraft();
    }

    /**
     * Handles a background change. With no template and no media, the default background is shown,
     * and the body is shown only if the fragment's default kind is normal. A template picks its
     * 9:16 or 16:9 image, and the body is shown only for kind normal. Media always shows the body.
     * Then the draft is saved, the session refreshed and playback rewound; play resumes only if
     * the event asks for it.
     */
    @Subscribe
    public void updateBGRenderOnEvent(SplitBodyStickerChangeBGEvent changeBGEvent) {
        showLoadingView();

        SplitBodySingleManager splitBodyManager = SplitBodySingleManager.INS;
        SplitBodyBackgroundBean backgroundBean = splitBodyManager.mBGTemplate;
        if (backgroundBean == null && splitBodyManager.mBGMediaInfo == null) {
            resetBackground();
            boolean showBody = "normal".equals(backgroundFragment.getDefaultKind());
            stickerView.setShowBodySticker(showBody);
        } else if (backgroundBean != null) {
            final String imagePath;
            final int screenSizeType = splitBodyManager.mScreenSize;
            if (screenSizeType == 1) {
                SplitBodyBackgroundBean.Config config = backgroundBean.config_9_16;
                imagePath = config != null ? config.config_image_path : null;
            } else if (screenSizeType == 2) {
                SplitBodyBackgroundBean.Config config = backgroundBean.config_16_9;
                imagePath = config != null ? config.config_image_path : null;
            } else {
                imagePath = null;
            }
            if (!TextUtils.isEmpty(imagePath)) {
                stickerView.setBackground(FilePathUtil.resolvePath(imagePath));
            }
            boolean mShowBody = "normal".equals(splitBodyManager.mBGTemplate.kind);
            stickerView.setShowBodySticker(mShowBody);
        } else if (splitBodyManager.mBGMediaInfo != null) {
            stickerView.setShowBodySticker(true);
            applyBgMediaInfo();
        }

        saveDraftWithStickers();
        releaseRenderer();
        dismissLoading();
        currentFrame = 0;

        if (changeBGEvent.mIsPlay) {
            playWhenReady();
        }
    }

    /**
     * Clears both background sources and shows the built-in portrait or landscape image. Screen
     * sizes other than 1 or 2 keep the current background.
     */
    public final void resetBackground() {
        SplitBodySingleManager splitBodyManager = SplitBodySingleManager.INS;
        splitBodyManager.mBGMediaInfo = null;
        splitBodyManager.mBGTemplate = null;
        if (splitBodyManager.mScreenSize == 1) {
            stickerView.setBackground(BitmapFactory.decodeResource(getResources(), 2131232363));
        } else if (splitBodyManager.mScreenSize == 2) {
            stickerView.setBackground(BitmapFactory.decodeResource(getResources(), 2131232362));
        }
    }

    /**
     * Adds a sticker picked in the sticker tab. An empty image path is ignored. A missing file
     * produces no drawable, so nothing is registered. Playback stops and rewinds so the sticker
     * view is visible with the new sticker.
     */
    @Subscribe
    public void addStickerViewOnEvent(SplitBodyStickerAddEvent addEvent) {
        if (stickerView == null) {
            return;
        }

        SplitBodySingleManager.StickerWraper stickerWraper = new SplitBodySingleManager.StickerWraper();
        stickerWraper.stickerBean = addEvent.stickerBean;
        if (ValidationUtils.isStringEmpty(stickerWraper.stickerBean.config_image_path)) {
            return;
        }
        ImageSticker drawable = createStickerDrawable(addEvent.stickerBean);
        if (drawable != null && addEvent.stickerBean != null) {
            drawable.setStickerId(addEvent.stickerBean.sticker_id);
        }
        if (stickerWraperMap == null) {
            stickerWraperMap = new HashMap<>();
        }

        SplitBodySingleManager splitBodyManager = SplitBodySingleManager.INS;
        if (splitBodyManager.mStickerWraperList == null) {
            splitBodyManager.mStickerWraperList = new LinkedList<>();
        }

        if (drawable != null) {
            stickerWraperMap.put(drawable, stickerWraper);
            splitBodyManager.mStickerWraperList.add(stickerWraper);
            stickerView.addSticker(drawable);
        }

        currentFrame = 0;
        stopPlayback();
    }

    /**
     * A photo background uses the temp image if one is set, else the original, cropped to the
     * saved rect. A video background saves a frame of the clip to imageTempPath, which
     * openPhotoPick later reuses, and crops that frame the same way. A missing file falls back to
     * the default background.
     */
    public final void applyBgMediaInfo() {
        SplitBodySingleManager splitBodyManager = SplitBodySingleManager.INS;
        MediaInfo mediaInfo = splitBodyManager.mBGMediaInfo;
        CloudRect rect = mediaInfo.rect;
        if ("type_photo".equals(mediaInfo.type)) {
            String imagePath = ValidationUtils.isStringNotEmpty(mediaInfo.imageTempPath) ?
                    mediaInfo.imageTempPath : mediaInfo.imagePath;
            String realPhotoPath = FilePathUtil.resolvePath(imagePath);
            if (!FileUtils.isFileExists(realPhotoPath)) {
                LogUtil.d("SplitBodyMainEdit--", "setStickerViewWithBGMediaInfo not exists " + realPhotoPath);
                resetBackground();
                return;
            }

            if (rect == null) {
                stickerView.setBackground(realPhotoPath);
            } else {
                Bitmap origin = ImageUtil.INS.decodeFileAndRotateNoLimitMin(realPhotoPath, 0, 0);
                if (origin != null && !origin.isRecycled()) {
                    int x = rect.x;
                    rect.x = Math.max(x, 0);
                    rect.y = Math.max(rect.y, 0);

                    rect.w = Math.min(rect.w, Math.max(origin.getWidth() - rect.x, 1));
                    rect.h = Math.min(rect.h, Math.max(origin.getHeight() - rect.y, 1));

                    Bitmap clipBitmap = Bitmap.createBitmap(origin, rect.x, rect.y, rect.w, rect.h);
                    if (clipBitmap != null && !clipBitmap.isRecycled()) {
                        stickerView.setBackground(clipBitmap);
                    }
                }
            }
        } else {
            String realPhotoPath = FilePathUtil.resolvePath(mediaInfo.videoPath);
            if (!FileUtils.isFileExists(realPhotoPath)) {
                LogUtil.d("SplitBodyMainEdit--", "setStickerViewWithBGMediaInfo mediaInfo = null || videoPath not exits");
                resetBackground();
                return;
            }

            // Saving the frame path here gives the ratio-change picker a still image of the video.
            mediaInfo.imageTempPath = CropVideoUtil.saveClipFrame(mediaInfo);
            Bitmap origin = CropVideoUtil.createClipBitmap(mediaInfo);

            if (origin == null) {
                LogUtil.d("SplitBodyMainEdit--", "origin == " + origin);
            }

            if (rect == null) {
                stickerView.setBackground(origin);
            } else if (origin != null) {
                int x = rect.x;
                rect.x = Math.max(x, 0);
                rect.y = Math.max(rect.y, 0);

                rect.w = Math.min(rect.w, Math.max(origin.getWidth() - rect.x, 1));
                rect.h = Math.min(rect.h, Math.max(origin.getHeight() - rect.y, 1));
                origin = Bitmap.createBitmap(origin, rect.x, rect.y, rect.w, rect.h);
                stickerView.setBackground(origin);
            }
        }
    }

    /**
     * Picks the template image for the current ratio: 1 uses config_9_16, 2 uses config_16_9. A
     * missing config or path resets to the default background.
     */
    public final void applyBgTemplate() {
        SplitBodySingleManager splitBodyManager = SplitBodySingleManager.INS;
        SplitBodyBackgroundBean backgroundBean = splitBodyManager.mBGTemplate;
        if (backgroundBean == null) {
            return;
        }
        int screenSize = splitBodyManager.mScreenSize;
        final String imagePath;
        if (screenSize == 1) {
            SplitBodyBackgroundBean.Config config = backgroundBean.config_9_16;
            imagePath = config != null ? config.config_image_path : null;
        } else if (screenSize == 2) {
            SplitBodyBackgroundBean.Config config = backgroundBean.config_16_9;
            imagePath = config != null ? config.config_image_path : null;
        } else {
            imagePath = null;
        }
        if (!TextUtils.isEmpty(imagePath)) {
            stickerView.setBackground(FilePathUtil.resolvePath(imagePath));
        } else {
            LogUtil.d("SplitBodyMainEdit--", "setStickerViewWithBGTemplate imagePath not exists：" + imagePath);
            resetBackground();
        }
    }

    /**
     * Handles a ratio change from the screen size tab. With a media background the change is not
     * applied here: the crop picker opens, and onActivityResult applies the ratio it returns.
     * Otherwise the ratio is stored, the layout resized, and the template image for the new ratio
     * shown, or the default background if there is no template. If the template lacks an image for
     * the new ratio, the old image stays.
     */
    @Subscribe
    public void updateChangeScreenSize(SplitBodyChangeScreenEvent changeScreenSizeEvent) {
        stopPlayback();
        currentFrame = 0;
        SplitBodySingleManager splitBodyManager = SplitBodySingleManager.INS;
        if (splitBodyManager.mBGMediaInfo != null) {
            openPhotoPick(changeScreenSizeEvent.sizeType);
        } else {
            splitBodyManager.mScreenSize = changeScreenSizeEvent.sizeType;
            updateMediaVolume();
            notifyScreenSizeFragment();
            computeExportSize();
            updateLayoutSize(true);
            SplitBodyBackgroundBean backgroundBean = splitBodyManager.mBGTemplate;
            if (backgroundBean == null) {
                resetBackground();
                return;
            }
            final String imagePath;
            final int screenSize = splitBodyManager.mScreenSize;
            if (screenSize == 1) {
                SplitBodyBackgroundBean.Config config = backgroundBean.config_9_16;
                imagePath = config != null ? config.config_image_path : null;
            } else if (screenSize == 2) {
                SplitBodyBackgroundBean.Config config = backgroundBean.config_16_9;
                imagePath = config != null ? config.config_image_path : null;
            } else {
                imagePath = null;
            }
            if (!TextUtils.isEmpty(imagePath)) {
                stickerView.setBackground(FilePathUtil.resolvePath(imagePath));
            }
        }
    }

    /**
     * A photo passes its temp or original path; a video passes the frame saved in imageTempPath.
     * Screen size 1 maps to 1 and any other value to 2.
     */
    public final void openPhotoPick(int screenSizeType) {
        SplitBodySingleManager splitBodyManager = SplitBodySingleManager.INS;
        MediaInfo mediaInfo = splitBodyManager.mBGMediaInfo;

        String mediaInfoType = mediaInfo != null ? mediaInfo.type : "";
        String path;
        if (ValidationUtils.isStringNotEmpty(mediaInfoType) && mediaInfoType.equals("type_photo")) {
            path = ValidationUtils.isStringNotEmpty(mediaInfo.imageTempPath) ? mediaInfo.imageTempPath : mediaInfo.imagePath;
            LogUtil.d("SplitBodyMainEdit--", "photo path = " + path);
        } else {
            path = mediaInfo.imageTempPath;
        }

        PhotoDetailWithPickBoxActivity.showActivityResult(activity, path, screenSizeType != 1 ? 2 : 1);
    }

    /**
     * Keeps the screen size tab's selection in step with the singleton after the ratio changes.
     */
    public final void notifyScreenSizeFragment() {
        if (screenSizeFragment != null) {
            screenSizeFragment.refreshSelection();
        }
    }

    /**
     * Builds the ask bean on the AsyncTask thread pool, then on the main thread sends it, unless
     * the activity is gone, in which case it only dismisses the loading view.
     */
    public final void fetchAskBean(final Context context) {
        showLoadingView();
        new AsyncTask<Void, Void, SplitBodyAskBean>() {

            @Override
            public SplitBodyAskBean doInBackground(Void... voids) {
                return SplitBodyUploadManager.getInstance().createAskBean();
            }

            @Override
            public void onPostExecute(SplitBodyAskBean splitBodyAskBean) {
                if (!ActivityUtils.isActivityAlive(SplitBodyMainEditActivity.this)) {
                    dismissLoading();
                    return;
                }
                requestSplitAsk(context, splitBodyAskBean);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sends the duration, truncated to int, and the user data to the definition check; Retrofit
     * delivers the callbacks on the main thread on Android. When export is allowed, a popup lets
     * the user choose unless show_pop is false. In that case the best allowed definition is taken:
     * 30 for fhd, 20 for hd, otherwise 10. When export is not allowed, the server's alert config
     * drives a dialog whose buttons follow its routes.
     */
    public final void requestSplitAsk(final Context context, SplitBodyAskBean bean) {
        SplitAskBean askBean = new SplitAskBean();
        askBean.duration = (int) SplitBodySingleManager.INS.mDuration;
        askBean.user_data = bean.user_data;
        ApiClient.getInstance().getApiService().askMattingHD(askBean)
                .enqueue(new Callback<BaseResponse<VideoHDResponse>>() {
                    @Override
                    public void onFailure(Call<BaseResponse<VideoHDResponse>> call, Throwable t) {
                        dismissLoading();
                        ToastUtils2.showShortToast("网络异常，请检查网络后重试");
                    }

                    @Override
                    public void onResponse(Call<BaseResponse<VideoHDResponse>> call, Response<BaseResponse<VideoHDResponse>> response) {
                        dismissLoading();
                        if (response.body() != null
                                && response.body().data != null && response.body().state == 200) {
                            videoHdResponse = response.body().data;
                            if (videoHdResponse.available) {
                                if (videoHdResponse.show_pop) {
                                    showHdSelectDialog();
                                } else {
                                    SplitBodySingleManager.INS.mHd = videoHdResponse.fhd ? 30 :
                                            videoHdResponse.hd ? 20 : 10;
                                    createVideo();
                                }
                            } else {
                                if (videoHdResponse.alert_config != null) {
                                    CommonDialog dialog = new CommonDialog(context);
                                    dialog.setTitle(videoHdResponse.alert_config.title);
                                    dialog.setMessage(videoHdResponse.alert_config.content);
                                    dialog.setCancelText(videoHdResponse.alert_config.cancel_text);
                                    dialog.setConfirmText(videoHdResponse.alert_config.ok_text);
                                    dialog.setTitleVisible(ValidationUtils.
                                            isStringNotEmpty(videoHdResponse.alert_config.title));
                                    dialog.setCancelVisible(ValidationUtils.
                                            isStringNotEmpty(videoHdResponse.alert_config.cancel_text));
                                    dialog.setListener(new CommonDialog.ActionListener() {
                                        @Override
                                        public void onCancel() {
                                            UnifyJumpHandler.INS.jump(SplitBodyMainEditActivity.this,
                                                    videoHdResponse.alert_config.cancel_route, false);
                                        }

                                        @Override
                                        public void onConfirm() {
                                            UnifyJumpHandler.INS.jump(SplitBodyMainEditActivity.this,
                                                    videoHdResponse.alert_config.ok_route, false);
                                        }
                                    });
                                    dialog.show();
                                } else {
                                    ToastUtils2.showShortToast("接口异常");
                                }
                            }
                        } else {
                            // Covers a missing body, missing data or a state other than 200; the
                            // server message is shown when a body exists.
                            dismissLoading();
                            if (response.body() == null) {
                                ToastUtils2.showShortToast("接口异常");
                            } else {
                                ToastUtils2.showShortToast(response.body().msg);
                            }
                        }
                    }
                });
    }

    /**
     * Normal exports at 10 every time. High and full HD export at 20 or 30 only when the last
     * server answer allows them. Otherwise a tip dialog offers an upgrade through the server's vip
     * route, or through the VIP order page when there is none.
     */
    private void onDefinitionSelected(PopItem item) {
        if (item.getKey().equals("normal")) {
            SplitBodySingleManager.INS.mHd = 10;
            createVideo();
            StatUtil.onEvent(62008029, eventParams);
            StatUtil.trackKeyValueEvent("definition_chosing_click",
                    new KeyValueEvent("is_vip", ServerHandler.getCurrentUser() == null || ServerHandler.getCurrentUser().getVip() <= 0 ? "no" : "yes"),
                    new KeyValueEvent("definition", "ordinary"), new KeyValueEvent("video_type", "matting"));
        } else if (item.getKey().equals("hd")) {
            StatUtil.onEvent(62008030, eventParams);
            StatUtil.trackKeyValueEvent("definition_chosing_click",
                    new KeyValueEvent("is_vip", ServerHandler.getCurrentUser() == null || ServerHandler.getCurrentUser().getVip() <= 0 ? "no" : "yes"),
                    new KeyValueEvent("definition", "high"), new KeyValueEvent("video_type", "matting"));
            if (videoHdResponse.hd) {
                SplitBodySingleManager.INS.mHd = 20;
                createVideo();
            } else {
                StatUtil.onEvent(62008031, eventParams);
                VideoHDTipDialog dialog = new VideoHDTipDialog(this, true);
                StatUtil.onEvent(53502012, eventParams);
                dialog.setCallback(new VideoHDTipDialog.VideoHDTipCallback() {
                    @Override
                    public void onUpgrade() {
                        StatUtil.onEvent(62008033, eventParams);
                        StatUtil.trackKeyValueEvent("definition_popup_vip_click", new KeyValueEvent("definition", "high"),
                                new KeyValueEvent("video_type", "matting"));
                        if (videoHdResponse.vip_route != null) {
                            UnifyJumpHandler.INS.jump(SplitBodyMainEditActivity.this, videoHdResponse.vip_route, false);
                        } else {
                            VipOrderActivity.showActivity(SplitBodyMainEditActivity.this, "studio_matting_hd", 3);
                        }
                    }

                    @Override
                    public void onClose() {
                        StatUtil.onEvent(62008032, eventParams);
                    }
                });
                dialog.show();
                StatUtil.trackKeyValueEvent("definition_popup_exp", new KeyValueEvent("definition", "high"),
                        new KeyValueEvent("video_type", "matting"));
            }
        } else if (item.getKey().equals("fhd")) {
            StatUtil.onEvent(65017003, eventParams);
            StatUtil.trackKeyValueEvent("definition_chosing_click",
                    new KeyValueEvent("is_vip", ServerHandler.getCurrentUser() == null || ServerHandler.getCurrentUser().getVip() <= 0 ? "no" : "yes"),
                    new KeyValueEvent("definition", "super_high"), new KeyValueEvent("video_type", "matting"));
            if (videoHdResponse.fhd) {
                SplitBodySingleManager.INS.mHd = 30;
                createVideo();
            } else {
                StatUtil.onEvent(65017008);
                VideoHDTipDialog dialog = new VideoHDTipDialog(this, false);
                dialog.setCallback(new VideoHDTipDialog.VideoHDTipCallback() {
                    @Override
                    public void onUpgrade() {
                        StatUtil.onEvent(65017009);
                        StatUtil.trackKeyValueEvent("definition_popup_vip_click", new KeyValueEvent("definition", "super_high"),
                                new KeyValueEvent("video_type", "matting"));
                        if (videoHdResponse.vip_route != null) {
                            UnifyJumpHandler.INS.jump(SplitBodyMainEditActivity.this, videoHdResponse.vip_route, false);
                        } else {
                            VipOrderActivity.showActivity(SplitBodyMainEditActivity.this, "studio_matting_hd", 3);
                        }
                    }

                    @Override
                    public void onClose() {
                    }
                });
                dialog.show();
                StatUtil.trackKeyValueEvent("definition_popup_exp", new KeyValueEvent("definition", "super_high"),
                        new KeyValueEvent("video_type", "matting"));
            }
        }
    }

    /**
     * Passes the template and source extras read in readIntentExtras on to the creation screen.
     */
    public final void createVideo() {
        SplitbodyCreateVideoActivity.showActivity(this,
                new SplitBodyCreateVideoBuilder()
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
                        .setTheme_name(themeName)
        );
    }

    /**
     * Refreshes the selected MV template from the server list for the current ratio
     * (matting_mv_9_16 for size 1, matting_mv_16_9 otherwise). mv_data is replaced with the item
     * that has the same template id. It returns early when there is no MV data or the id is in
     * EventCodes.codes.
     */
    public final void refreshMvData() {
        LogUtil.d("SplitBodyMainEdit--", "refreshMvData");
        SplitBodySingleManager splitBodyManager = SplitBodySingleManager.INS;
        if (splitBodyManager.mv_data == null) {
            mvDataLatch.countDown();
            return;
        }
        LogUtil.d("SplitBodyMainEdit--", "refreshMvData");
        // The lookup set is rebuilt from the array on each call.
        if (new HashSet<>(Arrays.asList(EventCodes.codes)).contains(splitBodyManager.mv_data.template_id)) {
            mvDataLatch.countDown();
            return;
        }

        Call<BaseResponse<ShortFilmTemplateListBean>> call;
        if (splitBodyManager.mScreenSize == 1) {
            LogUtil.d("SplitBodyMainEdit--", "matting_mv_9_16");
            call = ApiClient.getInstance().getApiService()
                    .getShortFilmTemplateList("matting_mv_9_16", MattingRenderContext.getRenderVersion(), null, splitBodyManager.mTopicId, splitBodyManager.mPlace);
        } else {
            LogUtil.d("SplitBodyMainEdit--", "matting_mv_16_9");
            call = ApiClient.getInstance().getApiService()
                    .getShortFilmTemplateList("matting_mv_16_9", MattingRenderContext.getRenderVersion(), null, splitBodyManager.mTopicId, splitBodyManager.mPlace);
        }
        call.enqueue(new Callback<BaseResponse<ShortFilmTemplateListBean>>() {
            @Override
            public void onFailure(Call<BaseResponse<ShortFilmTemplateListBean>> call, Throwable t) {
                mvDataLatch.countDown();
            }

            @Override
            public void onResponse(Call<BaseResponse<ShortFilmTemplateListBean>> call, Response<BaseResponse<ShortFilmTemplateListBean>> response) {
                // A failed call, an empty list or no matching id leaves mv_data unchanged; the
                // latch is counted down either way.
                if (response.body() != null
                        && response.body().data != null
                        && ValidationUtils.isCollectionNotEmpty(response.body().data.table)) {
                    for (ShortFilmTemplateListBean.ShortFilmTemplateItemBean bean : response.body().data.table) {
                        if (bean.template_id.equals(splitBodyManager.mv_data.template_id)) {
                            splitBodyManager.mv_data = bean;
                            LogUtil.d("SplitBodyMainEdit--", "mv_data = " + bean + "bean.available = " + bean.available);
                            break;
                        }
                    }
                }
                mvDataLatch.countDown();
            }
        });
    }

    /**
     * The latch is created before refreshMvData so that its count-downs reach this latch. A
     * separate thread waits on it and dismisses the loading view on the UI thread, so the caller,
     * often an EventBus handler, is not blocked.
     */
    public final void restartMvLoad() {
        mvDataLatch = new CountDownLatch(1);
        MyApplication.getUiHandler().post(() -> showLoadingView());
        refreshMvData();
        new Thread(() -> waitForMvData()).start();
    }

    private void waitForMvData() {
        try {
            mvDataLatch.await();
            MyApplication.getUiHandler().post(() -> dismissLoading());
        } catch (InterruptedException e) {
            LogUtil.e(e);
        }
    }

    /**
     * Copies each sticker's current matrix into its wrapper, then marks the draft for saving and
     * saves it asynchronously. The copy is needed because matrixValues is one shared buffer;
     * without it, every wrapper would point at the same array.
     */
    public final void saveDraftWithStickers() {
        if (stickerWraperMap != null) {
            for (Map.Entry<BaseSticker, SplitBodySingleManager.StickerWraper> entry : stickerWraperMap.entrySet()) {
                BaseSticker sticker = entry.getKey();
                sticker.getMatrix().getValues(matrixValues);
                SplitBodySingleManager.StickerWraper stickerWraper = entry.getValue();
                stickerWraper.matrixArray = Arrays.copyOf(matrixValues, matrixValues.length);
            }
        }
        DraftHandler draftHandler = DraftHandler.INS;
        draftHandler.setSaveDraft(true);
        draftHandler.saveSplitBodyDraftAsync();
    }

    /**
     * Writes the extras under the exact keys readIntentExtras reads back.
     */
    public static void showActivity(Activity activity, SplitBodyMainEditBuilder mBuilder) {
        Intent intent = new Intent(activity, SplitBodyMainEditActivity.class);
        intent.putExtra("place", mBuilder.getPlace());
        intent.putExtra("topic_id", mBuilder.getTopic_id());
        intent.putExtra("template_id", mBuilder.getTemplate_id());
        intent.putExtra("template_name", mBuilder.getTemplate_name());
        intent.putExtra("copy_video_id", mBuilder.getCopy_video_id());
        intent.putExtra("author_id", mBuilder.getAuthor_id());
        intent.putExtra("demo_id", mBuilder.getDemo_id());
        intent.putExtra("feed_demo_id", mBuilder.getFeed_demo_id());
        intent.putExtra("template_vip", mBuilder.getTemplate_vip());
        intent.putExtra("theme_demo_id", mBuilder.getTheme_demo_id());
        intent.putExtra("classify_name", mBuilder.getClassify_name());
        intent.putExtra("theme_name", mBuilder.getTheme_name());
        activity.startActivity(intent);
    }
}
