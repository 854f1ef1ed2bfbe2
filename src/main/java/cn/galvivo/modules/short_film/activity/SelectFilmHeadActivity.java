/*
 * Lets the user pick a head template for a short film and edit its title and subtitle while a
 * preview plays only the head scenario. The template list loads on background threads through
 * ShortFilmTemplateStore, which answers through onRefresh. TemplateAdapter shows the list in a
 * grid, where a tap applies a downloaded template or starts a download that DownloadPresenter's
 * handler applies when it finishes. Templates and edits go into the head scenario of the shared
 * ShortFilmJSONManager; saveHeadScenario pushes that data to FilmRenderManager and refreshPlayer
 * rebuilds the preview. Exit checks the draft or prompts, publish opens the edit screen, and
 * finish and onDestroy share one destroyed flag.
 */
package cn.galvivo.modules.short_film.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.config.AppConfig;
import app.richtext.AlertDialogHelper;
import app.richtext.ScreenOrientation;
import app.richtext.ShortFilmJsonUtils;
import app.util2.ImageLoader;
import cn.galvivo.utilcode.util.StatusBarUtil;

import analytics2.StatUtil;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.eventbus.BuyVipSuccessEvent;
import cn.galvivo.evvivo.ui.RoundRectImageView;
import cn.galvivo.modules.album_new.model.bean.DownloadBean;
import cn.galvivo.modules.album_new.presenter.DownloadPresenter;
import cn.galvivo.modules.short_film.bean.ShortFilmTemplateListBean.ShortFilmTemplateItemBean;
import cn.galvivo.modules.short_film.bean.cloud.CloudConfInfo;
import cn.galvivo.modules.short_film.bean.local.LocalDataJSONBean;
import cn.galvivo.modules.short_film.bean.local.LocalScenariosJSONBean;
import cn.galvivo.modules.short_film.event.FinishActivityEvent;
import cn.galvivo.modules.short_film.manager.ShortFilmJSONManager;
import cn.galvivo.modules.short_film.manager.VideoDetailEditManager;
import cn.galvivo.modules.short_film.util.CloudLogUtil;
import cn.galvivo.modules.short_film.view.BaseFilmPreviewBox;
import cn.galvivo.modules.short_film.view.DownloadProgressCircleView;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.dao.DraftDao;
import cn.galvivo.ormlite.model.Draft;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.renderer.Renderer;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.handler.DraftHandler;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.FoldScreenUtils;
import cn.galvivo.util.PinyinUtils;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utils.ActivityManagerUtils;
import cn.galvivo.utils.event.LoginEvent;
import cn.galvivo.utilcode.util.FileUtils;

import cn.galvivo.R;
import cn.galvivo.renderer.library.json.JsonValue;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import keyboard.KeyboardHeightHelper;

import loading.LoadingManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pelsario.FilmRenderManager;
import pelsario.ShortFilmJsonLoader;
import pelsario.ShortFilmTemplateStore;
import pelsario.TemplateConfigManager;


/**
 * Registers itself as click listener, template-store refresh listener and listener for the preview
 * box's surface, prepare, progress and full-screen callbacks, so the store, the preview and the
 * views all call back into this class directly.
 */
public class SelectFilmHeadActivity extends BaseActivity implements
        View.OnClickListener,
        ShortFilmTemplateStore.RefreshListener ,
        BaseFilmPreviewBox.SurfaceTextureCallback,
        BaseFilmPreviewBox.PrepareCallback,
        BaseFilmPreviewBox.ProgressBarCallback,
        BaseFilmPreviewBox.FullScreenCallback {
    /**
     * Created in initTemplateList before initView builds the adapter; the adapter's getCount
     * returns 0 while it is still null.
     */
    public ShortFilmTemplateStore templateListManager;
    public DownloadPresenter downloadManager;
    /**
     * Passed to TitleTextWatcher to choose which head-data field a watcher writes: 0 for the
     * title, 1 for the subtitle.
     */
    public static final int TITLE_EID = 0;
    public static final int SUBTITLE_EID = 1;

    public BaseFilmPreviewBox previewBox;
    public GridView templateGrid;
    public TopBar topBar;
    public EditText titleEdit;

    public KeyboardHeightHelper keyboardWatcher;
    public String starName;

    public String authorName;

    /**
     * Exposure bookkeeping keyed by template id: onRefresh adds each new id as false (waiting to
     * be reported), and getView reports it once and then sets it to true; ids that were never
     * added are not reported. It is synchronized because onRefresh fills it from a background
     * thread while getView reads it on the main thread.
     */
    public Map<String, Boolean> exposedTemplates = Collections.synchronizedMap(new HashMap<String, Boolean>());

    public EditText subTitleEdit;

    /**
     * True while the preview is full screen; onBackPressed then leaves full screen instead of
     * starting the exit flow.
     */
    public boolean fullScreen;
    // 当前选中的模板
    public ShortFilmTemplateItemBean selectedTemplate;
    // 通过 showActivity 启动时为 true
    public static boolean launchedFromShow = false;
    /**
     * Set only on exit paths that give up the current film. When it is set, finish and onDestroy
     * release ShortFilmJSONManager, VideoDetailEditManager and FilmRenderManager, but only for a
     * showActivity launch. The publish path leaves it false, so that shared state survives for the
     * edit screen.
     */
    public boolean clearCacheOnExit = false;
    /**
     * Set by whichever of finish and onDestroy runs first, so preview teardown happens once. It
     * also stops applyTemplate, refreshPlayer and the keyboard-hide callback from touching the
     * preview after teardown.
     */
    public boolean destroyed = false;
    /**
     * Set when the compose button starts publishing. The next keyboard-hide callback resets it to
     * false and skips its save-and-replay, because the preview has just been destroyed.
     */
    public boolean publishing = false;
    /**
     * Created in onCreate on the main thread, so runnables posted from the refresh thread or from
     * callbacks run on the UI thread.
     */
    public Handler mainHandler;
    /**
     * Built lazily by showLoadingDialog and set to null in onStop and onDestroy, so the next show
     * builds a fresh dialog. The save step in confirmExit also stores its saving dialog in this
     * field.
     */
    public CustomProgressDialog loadingDialog;
    /**
     * Grid position of the highlighted template, -1 until getView or a tap sets it; onItemClick
     * ignores taps on this position.
     */
    public int selectedIndex = -1;


    /**
     * Base analytics parameters: the device id, the video type and, when a user is signed in, the
     * VIP value. They are filled in onCreate and sent with the button, focus and refresh events.
     */
    public Map<String, String> trackParams = new HashMap<String, String>();
    public String templateName;

    public Button rightButton;
    public TemplateAdapter templateAdapter;

    public View leftPanel;
    public String classifyName;
    public View rightPanel;
    public View bottomPanel;

    public String templateId; // 模板的ID
    public String themeName;
    /**
     * Request code used by showActivityForResult.
     */
    public static final int REQUEST_CODE = 12345;
    /**
     * Stored as the head title whenever the title is empty: in applyTemplate, in the text watcher,
     * in saveHeadScenario and before publishing.
     */
    public static final String DEFAULT_TITLE = "我的彩视音乐相册";

    /**
     * Character caps applied through InputFilter.LengthFilter in initView. Pasting 20 characters
     * into the title keeps the first 12; pasting them into the subtitle keeps the first 15.
     */
    public int titleMaxLength = 12;
    public int subTitleMaxLength=15;

    public static final String TAG = "SelectFilmHeadActivity";

    /**
     * Int extras fall back in two ways: -1 when the intent carries no extras at all, and 0 when
     * extras exist but lack the key. getHomeworkId and getTemplateVip work the same way.
     */
    public final int getTopicId() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return -1;
        }
        return bundle.getInt("topic_id",0);
    }

    /**
     * Without extras, getProjectId and getProjectName return null and the other string getters
     * return an empty string. With extras but no such key, each string getter returns null,
     * because Bundle.getString returns null for a missing key.
     */
    public final String getProjectId() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return null;
        }
        return bundle.getString("project_id");
    }
    public final String getProjectName() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return null;
        }
        return bundle.getString("project_name");
    }

    public final int getHomeworkId() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return -1;
        }
        return bundle.getInt("homework_id",0);
    }
    public final String getPlace() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return "";
        }
        return bundle.getString("place");
    }

    public final String getCopyVideoId() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return "";
        }
        return bundle.getString("copy_video_id");
    }

    public final String getTemplateIdExtra() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return "";
        }
        return bundle.getString("template_id");
    }

    public final int getTemplateVip() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return -1;
        }
        return bundle.getInt("template_vip",0);
    }

    public final String getAuthorId() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return "";
        }
        return bundle.getString("author_id");
    }


    public final String getDemoId() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return "";
        }
        return bundle.getString("demo_id");
    }

    public final String getFeedDemoId() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return "";
        }
        return bundle.getString("feed_demo_id");
    }
    public final String getThemeDemoId() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return "";
        }
        return bundle.getString("theme_demo_id");
    }

    public final String getTemplateNameExtra() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return "";
        }
        return bundle.getString("template_name");
    }
    public final String getClassifyName() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return "";
        }
        return bundle.getString("classify_name");
    }
    public final String getThemeNameExtra() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return "";
        }
        return bundle.getString("theme_name");
    }

    /**
     * Hides the top bar and the three edit panels so that only the preview remains in full screen;
     * showChrome makes the same four views visible again.
     */
    public final void hideChrome() {
        topBar.setVisibility(View.GONE);
        leftPanel.setVisibility(View.GONE);
        rightPanel.setVisibility(View.GONE);
        bottomPanel.setVisibility(View.GONE);
    }
    public final void showChrome() {
        topBar.setVisibility(View.VISIBLE);
        leftPanel.setVisibility(View.VISIBLE);
        rightPanel.setVisibility(View.VISIBLE);
        bottomPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Both showActivity overloads set the static launchedFromShow before starting the screen. That
     * flag later decides whether publishing opens the edit screen and whether exit may release
     * shared film state. Being static, it takes the value from whichever launcher ran last, for
     * every instance.
     */
    public static void showActivity(Context viewerActivity) {
        launchedFromShow = true;
        Intent intent = new Intent(viewerActivity, SelectFilmHeadActivity.class);
        viewerActivity.startActivity(intent);
    }

    /**
     * Clears launchedFromShow and starts the screen for a result under REQUEST_CODE. Publishing
     * then only finishes without opening the edit screen, and exit finishes without any draft
     * prompt.
     */
    public static void showActivityForResult(BaseActivity activity) {
        launchedFromShow = false;
        Intent intent = new Intent(activity, SelectFilmHeadActivity.class);
        activity.startActivityForResult(intent,REQUEST_CODE);
    }

    public static void showActivity(Context viewerActivity, Bundle bundle) {
        launchedFromShow = true;
        Intent intent = new Intent(viewerActivity, SelectFilmHeadActivity.class);
        intent.putExtras(bundle);
        viewerActivity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Renderer.setup is called before setContentView inflates the layout that holds the
        // preview box.
        Renderer.setup();

        // Pan mode shifts the window above the soft keyboard instead of resizing it; the
        // keep-screen-on flag holds the display on while this window is shown.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.pintuepub_student_activity_select_film_head_ex);
        trackParams.put("udId", "" + AppConfig.deviceId);
        trackParams.put("videoType","short");
        if(ServerHandler.getCurrentUser()!=null){
            trackParams.put("vip","" + ServerHandler.getCurrentUser().getVip());
        }
        mainHandler = new Handler();

        showLoadingDialog();

        StatusBarUtil.setTranslucent(this);

        // Registered here and unregistered in onDestroy; the LoginEvent and BuyVipSuccessEvent
        // subscribers reload the template list.
        EventBus.getDefault().register(this);
        // handleIntent and restoreFromDraft write into the edit fields, so they run after initView
        // has looked those fields up. restoreFromDraft runs last, so a saved head title overrides
        // a title passed in the intent.
        initTemplateList();
        setupDownloadHandler();
        initView();
        handleIntent(getIntent());
        restoreFromDraft();
    }

    /**
     * 获取视频模板列表
     */
    public final void initTemplateList() {
        // The store reports back through onRefresh, the listener registered here. The background
        // thread loads the cached list under the key short_film_head, refreshes its local flags
        // and then requests the list for the head tag, passing templateId.
        templateListManager = new ShortFilmTemplateStore();
        templateListManager.setListener(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                CloudLogUtil.INSTANCE.writeLine(getClassName() + ":mShortFilmTemplateListManager.getShortFilmTemplateListFromLocal(ShortFilmTemplateListManager.HEAD_TEMPLATE_DAO_KEY);");
                templateListManager.loadTemplatesForKey("short_film_head");
                templateListManager.updateLocalFlags();
                templateListManager.fetchTemplateListForTag("head","short_film_head",templateId);
            }
        }).start();
    }
    /**
     * Returns false once the activity is finishing or destroyed; the download-complete message
     * checks it before applying a template.
     */
    public final boolean isAlive() {
        return !isFinishing() && !isDestroyed();
    }
    /**
     * 初始化模板文件下载监听
     */
    public final void setupDownloadHandler() {

        downloadManager = new DownloadPresenter();
        // A Handler built without a looper argument binds to the thread running this method, which
        // is the main thread during onCreate. Download messages and the adapter updates below
        // therefore run on the UI thread.
        downloadManager.handler =  new Handler() {

            private void refreshAfterDownload() {
                templateAdapter.notifyDataSetChanged();
                refreshPlayer();

            }

            @Override
            public void handleMessage(Message msg) {
                DownloadBean bean = (DownloadBean) msg.obj;
                // Each message carries a DownloadBean whose key is a template id; messages for
                // templates no longer in the list are ignored.
                ShortFilmTemplateItemBean template = templateListManager.findByTemplateId(bean.key);
                if(template==null) return;
                List<ShortFilmTemplateItemBean> data = templateListManager.getTemplateList().table;
                switch (msg.what) {
                    // Code 121 marks the template as downloading and not local, so getView hides
                    // the download icon and shows the progress ring; the progress starts at 10.
                    case 121:
                        template.isDownLoading = true;
                        template.isLocal = false;
                        templateAdapter.notifyDataSetChanged();
                        template.progress = 10;
                        break;
                    // Code 122 copies the bean's progress into the template and redraws the grid,
                    // so the ring advances.
                    case 122:
                        template.isDownLoading = true;
                        template.isLocal = false;
                        template.progress = bean.downloadProgress;
                        templateAdapter.notifyDataSetChanged();
                        break;
                    // Code 123 ends the download. On success it clears isSelect on every template,
                    // selects this one, applies it to the head scenario and rebuilds the grid and
                    // preview on a later main-thread turn. On failure it only clears isDownLoading
                    // and shows a toast, so the download icon returns on the next redraw of the
                    // grid.
                    case 123:
                        if(!isAlive()) return;
                        template.isDownLoading = false;
                        template.isLocal = bean.downloadSuccess;
                        if (template.isLocal) {
                            for (ShortFilmTemplateItemBean item : data) {
                                item.isSelect = false;
                            }
                            template.isSelect = true;
                            applyTemplate(template);
                            mainHandler.post(() -> {
                                refreshAfterDownload();
                            });
                            ToastUtils2.showShortToast(SelectFilmHeadActivity.this, "已下载 " + template.name);
                        } else {
                            ToastUtils2.showShortToast(SelectFilmHeadActivity.this, "下载失败");
                        }

                        break;
                }
            }
        };
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        CloudLogUtil.INSTANCE.writeLine(getClassName() + ":onNewIntent");
        handleIntent(intent);
    }

    /**
     * 初始化控件
     */
    public final void initView() {
        titleEdit = (EditText) findViewById(R.id.title_edit);
        subTitleEdit = (EditText) findViewById(R.id.subTitle_edit);

        titleEdit.setOnClickListener(this);
        // Gaining focus reports event 20202 with the shared trackParams; the subtitle field below
        // reports 20203 the same way.
        titleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener(){

            @Override
            public void onFocusChange(View view, boolean haveFocus) {
                if(haveFocus) {
                    StatUtil.onEvent(20202, trackParams);
                }
            }
        });

        subTitleEdit.setOnClickListener(this);
        subTitleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener(){

            @Override
            public void onFocusChange(View view, boolean haveFocus) {
                if(haveFocus) {
                    StatUtil.onEvent(20203, trackParams);
                }
            }
        });

        // The preview starts as a single scenario with start and end index 0; refreshPlayer later
        // narrows it to the head scenario's real index.
        previewBox = (BaseFilmPreviewBox) findViewById(R.id.film_preview_view);
        previewBox.setOnSurfaceTextureListener(this);
        previewBox.setOnPrepareCallback(this);
        previewBox.setOnProgressBarChangedCallback(this);
        previewBox.setOnFullScreenClickCallback(this);
        previewBox.setPlayerStyle(BaseFilmPreviewBox.PlayerStyle.Single);
        previewBox.setStartScenarioIndex(0);
        previewBox.setEndScenarioIndex(0);
        templateGrid = (GridView) findViewById(R.id.template_grid);
        topBar = (TopBar) findViewById(R.id.topbar);
        leftPanel = findViewById(R.id.editPannel);
        rightPanel = findViewById(R.id.textPanel);
        bottomPanel = findViewById(R.id.template_pannel);
        // The adapter is also the item click listener, so selection, downloads and highlighting
        // all live in TemplateAdapter.
        templateAdapter = new TemplateAdapter(this);
        templateGrid.setAdapter(templateAdapter);
        templateGrid.setOnItemClickListener(templateAdapter);

        topBar.setTitleTextColor(Color.parseColor("#FFFFFF"));
        topBar.setLeftButton(this.getResources().getDrawable(R.mipmap.top_back_white_icon), "");
        topBar.setBackgroudColor(Color.parseColor("#181818"));
        topBar.setSplitLineColor(Color.parseColor("#262626"));

        titleEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(titleMaxLength)});
        subTitleEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(subTitleMaxLength)});
        // Each watcher copies edits into the head scenario's data as they are typed. Those values
        // reach the renderer only when saveHeadScenario runs, on keyboard hide or on publish.
        titleEdit.addTextChangedListener(new TitleTextWatcher( TITLE_EID));
        subTitleEdit.addTextChangedListener(new TitleTextWatcher(SUBTITLE_EID));
        // Together with the selectAll in handleIntent, this focus lets the first keystroke replace
        // any preset title.
        titleEdit.requestFocus();

        findViewById(R.id.left_btn).setOnClickListener(this);
        rightButton = (Button) findViewById(R.id.right_btn);
        rightButton.setOnClickListener(this);
        keyboardWatcher = new KeyboardHeightHelper(this);
        keyboardWatcher.setKeyboardListener(new KeyboardHeightHelper.KeyboardListener() {
            @Override
            public void onKeyboardShow(int height) {
                CloudLogUtil.INSTANCE.writeLine(getClassName() + ":keyBoardShow");
            }

            @Override
            public void onKeyboardHide(int height) {
                CloudLogUtil.INSTANCE.writeLine(getClassName() + ":keyBoardHide");
                StatUtil.onEvent(202001);
                // Skipped after teardown, and skipped once after publish, which closes the
                // keyboard itself, so that the destroyed preview is not restarted. Otherwise it
                // pushes the edited head data to the renderer and replays the head on a later
                // main-thread turn.
                if(destroyed) return;
                if(publishing){
                    publishing=false;
                    return;
                }
                saveHeadScenario();
                mainHandler.post(() -> {
                    refreshPlayer();
                });
            }
        });
    }

    /**
     * 读取 Intent 中的标题、作者等参数
     *
     * @param intent
     */
    public final void handleIntent(Intent intent) {
        CloudLogUtil.INSTANCE.writeLine(getClassName() + ":handleNewIntent");
        String title = intent.getStringExtra("title");
        String tempAuthorName = intent.getStringExtra("author");
        String tempStaringName = intent.getStringExtra("staring");

        // Names come from the intent first and fall back to the signed-in user's name when empty.
        // In a guest session both are forced to "游客", even if the intent supplied names.
        if (ServerHandler.isLoggedIn()) {
            User cU = ServerHandler.getCurrentUser();
            if (ValidationUtils.isStringEmpty(tempAuthorName) && cU != null)
                tempAuthorName = cU.getName();
            if (ValidationUtils.isStringEmpty(tempStaringName) && cU != null)
                tempStaringName = cU.getName();
        } else {
            tempAuthorName = "游客";
            tempStaringName = "游客";
        }
        this.authorName = tempAuthorName;
        this.starName = tempStaringName;

        if (ValidationUtils.isStringNotEmpty(title)) {
            titleEdit.setText(title);
        }
        // Selects all title text, preset or not, so the first keystroke replaces it.
        Selection.selectAll(titleEdit.getText());

        // The optional left_title and right_title extras relabel the back and compose buttons.
        String leftTitle = intent.getStringExtra("left_title");
        if (leftTitle != null) {
            Button left = (Button) findViewById(R.id.left_btn);
            left.setText(leftTitle);
        }
        String rightTitle = intent.getStringExtra("right_title");
        if (rightTitle != null) {
            Button right = (Button) findViewById(R.id.right_btn);
            right.setText(rightTitle);
        }

        CloudLogUtil.INSTANCE.writeLine(getClassName() + ":handleNewIntent finish");
        // The launch template id is read through getTemplateIdExtra, which looks at getIntent().
        // onRefresh later posts a tap on the grid cell whose id matches it.
        templateId = getTemplateIdExtra();
        templateName = intent.getStringExtra("template_name");
        classifyName = intent.getStringExtra("classify_name");
        themeName = intent.getStringExtra("theme_name");

    }


    /**
     * 应用模板
     *
     * @param template 当前选中的模板
     */
    public final void applyTemplate(ShortFilmTemplateItemBean template) {
        // Does nothing after teardown, without a preview box, or before ShortFilmJSONManager holds
        // a film JSON; onSurfaceTextureAvailable initializes that JSON before its first call here.
        if(destroyed) return;
        if(previewBox==null) return;
        ShortFilmJSONManager manager = ShortFilmJSONManager.INS;
        if (manager.getShortFilmJSON() == null) {
            return;
        }

        selectedTemplate = template;
        // Every ".gz" in the config path is removed before the path is resolved, so
        // "fx/head.json.gz" becomes "fx/head.json".
        String configPath = FilePathUtil.resolvePath(template.config_path.replace(".gz", ""));

        // Creates a header-type scenario with empty data when the film has none yet, so the writes
        // that follow always have a target.
        LocalScenariosJSONBean headScenario = manager.getHeadScenario();
        if (headScenario == null) {
            headScenario = new LocalScenariosJSONBean();
            headScenario.type = "header";
        }
        if (headScenario.data == null) {
            headScenario.data = new LocalDataJSONBean();
        }

        ShortFilmJsonLoader loader = ShortFilmJsonLoader.getInstance();
        JsonValue config = loader.loadJson(configPath);
        // The scenario takes the template's loaded config, its logo URL and the template itself as
        // specialEffect. onClick later reads specialEffect to check availability before
        // publishing.
        headScenario.json_conf = config;
        headScenario.vista_path = template.logo_url;
        headScenario.specialEffect = template;
        LocalDataJSONBean data = headScenario.data;
        // Head data is rebuilt from the current fields: an empty title becomes DEFAULT_TITLE, the
        // subtitle is copied as is, and the English author and star names are pinyin conversions
        // of the Chinese ones.
        String title = titleEdit.getText().toString();
        if (ValidationUtils.isStringNotEmpty(title)) {
            data.title = title;
        } else {
            data.title = DEFAULT_TITLE;
        }

        data.sub_title = subTitleEdit.getText().toString();
        data.author_zh = authorName;
        data.author_en = PinyinUtils.toPinyin(data.author_zh, false, true);
        data.star_zh = starName;
        data.star_en = PinyinUtils.toPinyin(data.star_zh, false, true);
        // The author falls back in order: the name from handleIntent, then the signed-in user's
        // name, then "游客". author_en is regenerated only if the first conversion left it empty,
        // and the star fields get no fallback.
        if (!ValidationUtils.isStringNotEmpty(data.author_zh)) {
            User cU = ServerHandler.getCurrentUser();
            if (cU != null) {
                data.author_zh = cU.getName();
            }
            if (!ValidationUtils.isStringNotEmpty(data.author_zh)) {
                data.author_zh = "游客";
            }
        }
        if (!ValidationUtils.isStringNotEmpty(data.author_en)) {
            data.author_en = PinyinUtils.toPinyin(data.author_zh, false, true);
        }

        // The default head template reuses TemplateConfigManager's shared head config. Any other
        // template gets a new CloudConfInfo built from its config path, etag and cloud code.
        if (template.equals(TemplateConfigManager.getInstance().getHeadTemplate())) {
            headScenario.templateConf = TemplateConfigManager.getInstance().getHeadConf();
        } else {
            CloudConfInfo templateConf = new CloudConfInfo();
            templateConf.path = template.config_path;
            templateConf.etag = template.config_etag;
            templateConf.cloud_code = template.cloud_code;
            headScenario.templateConf = templateConf;
        }
        // After the head scenario is stored, the author and star names are mirrored into the tail
        // scenario's data when it exists. Its JSON is then pushed to the renderer at the tail
        // index, so head and tail carry the same names.
        manager.addOrUpdateHeadScenario(headScenario);

        LocalDataJSONBean tailData = manager.getTailData();
        if (tailData != null) {
            tailData.author_en = data.author_en;
            tailData.author_zh = data.author_zh;
            tailData.star_en = data.star_en;
            tailData.star_zh = data.star_zh;
        }
        String tailDataJson = ShortFilmJsonUtils.toJsonString(tailData);
        FilmRenderManager.getInstance().updateUserDataJson(tailDataJson, manager.getTailIndex());
    }

    /**
     * Applies TemplateConfigManager's default head template; onSurfaceTextureAvailable uses it
     * when the selected template is missing or not fully downloaded.
     */
    public final void selectDefaultTemplate() {
        CloudLogUtil.INSTANCE.writeLine(getClassName() + ":onSelectedDefaultHead");
        applyTemplate(TemplateConfigManager.getInstance().getHeadTemplate());
    }

    /*重新加载templates*/
    public final void reloadTemplates(){

        // Shows the loading dialog and requests the head list again; onRefresh dismisses the
        // dialog when the store answers. Called from the login and VIP purchase subscribers.
        if(templateListManager!=null) {
            showLoadingDialog();
            templateListManager.fetchTemplateListForTag("head","short_film_head",templateId);
        }
    }

    @Override
    public void onRefresh() {
        // Runs when the store reports new data. The list reload and the exposure scan happen on a
        // new background thread, while selection and grid updates are posted to the main thread.
        StatUtil.onEvent(61003001,trackParams);
        new Thread(new Runnable() {
            @Override
            public void run() {
                CloudLogUtil.INSTANCE.writeLine(getClassName() + ":onRefresh");
                templateListManager.loadTemplatesForKey("short_film_head");
                templateListManager.updateLocalFlags();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        // selectedTemplate is replaced by the list entry with the same template
                        // id, when one exists, and its index and the head scenario's specialEffect
                        // are updated to match. This way onClick's availability check reads the
                        // refreshed entry.
                        if(templateListManager!=null&&selectedTemplate!=null) {
                            ShortFilmTemplateItemBean sTemplate = templateListManager.findByTemplateId(selectedTemplate.template_id);
                            if (sTemplate != null) {
                                selectedTemplate = sTemplate;
                            }
                        }
                        if(templateListManager!=null&&selectedTemplate!=null) {
                            selectedIndex = templateListManager.indexOfTemplateId(selectedTemplate.template_id);
                            ShortFilmJSONManager.INS.setHeadScenarioSpecialEffect(selectedTemplate);
                        }
                        if(templateAdapter!=null){
                            templateAdapter.notifyDataSetChanged();
                        }
                    }
                });
                // Each template id not yet in exposedTemplates is queued as false for a one-time
                // exposure report in getView. If an entry matches the launch templateId, a tap on
                // its position is posted, which selects, applies or downloads it as a user tap
                // would. The id argument, position/4, is not read by onItemClick.
                if (templateListManager.getTemplateList().table != null) {
                    for (int i = 0; i < templateListManager.getTemplateList().table.size(); i++) {
                        ShortFilmTemplateItemBean singleTemplate = templateListManager.getTemplateList().table.get(i);
                        synchronized (exposedTemplates) {
                            if (singleTemplate != null && !exposedTemplates.containsKey(singleTemplate.template_id) && exposedTemplates!=null) {
                                exposedTemplates.put(singleTemplate.template_id, false); //待上报曝光
                            }
                        }

                        if (ValidationUtils.isStringNotEmpty(templateId) && singleTemplate != null && TextUtils.equals(templateId,singleTemplate.template_id)&&templateAdapter!=null) {
                            final int position = i;
                            mainHandler.post(() -> templateAdapter.onItemClick(templateGrid,null, position, position/4));
                        }


                    }
                }

            }
        }).start();


    }

    @Override
    public void onResume() {
        super.onResume();
        CloudLogUtil.INSTANCE.writeLine(getClassName() + ":onResume");

    }

    /**
     * True while ActivityManagerUtils reports a live NewPhotoAndVideoSelectActivity2; handleExit
     * and restoreFromDraft branch on it.
     */
    public final boolean isVideoEditorAlive() {
        return ActivityManagerUtils.INS.isTargetActivityTypeAlive(NewPhotoAndVideoSelectActivity2.class);
    }

    @Override
    public boolean needSetStatusBar() {
        return false;
    }

    @Override
    public void onDestroy() {

        EventBus.getDefault().unregister(this);

        dismissLoadingDialog();
        loadingDialog = null;

        if (keyboardWatcher != null) {
            keyboardWatcher.setKeyboardListener(null);
            keyboardWatcher = null;
        }
        // Shared with finish: whichever runs first sets destroyed and tears down the preview.
        // Shared film state is released only for a showActivity launch whose exit path set
        // clearCacheOnExit.
        if (!destroyed) {
            destroyed = true;
            if (previewBox != null) {
                previewBox.onDestroy();
            }
            if(launchedFromShow) {
                if(clearCacheOnExit) {
                    ShortFilmJSONManager.INS.destroy();
                    VideoDetailEditManager.INS.destroy();
                    FilmRenderManager.releaseInstance();
                }
            }
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Stops playback while paused unless teardown has already happened; onResume here only
        // logs and does not restart playback.
        if(!destroyed){
            if(previewBox!=null){
                previewBox.stopPreview();
            }
        }
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        // Dismisses and drops the loading dialog; the preview gets its own onStop unless it has
        // already been torn down.
        dismissLoadingDialog();
        loadingDialog = null;
        if (!destroyed) {
            if(previewBox!=null)previewBox.onStop();
        }
        super.onStop();
    }

    public final void confirmExit() {
        // Two-button prompt. The onCancel path discards the working draft; the onConfirm path
        // saves it first. Both paths end by clearing the working draft, setting clearCacheOnExit
        // and finishing, so shared film state is released either way.
        CommonDialog.showTwoButtons(this
                , "是否退出编辑？"
                , "退出"
                , "保存并退出"
                , new CommonDialog.ActionListener() {
                    @Override
                    public void onCancel() {
                        DraftHandler.INS.clearShortFilmDraft();
                        clearCacheOnExit=true;
                        finish();
                    }

                    @Override
                    public void onConfirm() {
                        ShortFilmJSONManager.INS.saveDraft(new ShortFilmJSONManager.SaveStateListener() {
                            @Override
                            public void start() {
                                loadingDialog = AppUtil.getCancelableProgressDialog(SelectFilmHeadActivity.this, "保存中...");
                                loadingDialog.show();
                            }

                            @Override
                            public void onSaveResult(boolean isSuccess) {
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                ToastUtils2.showShortToast(
                                        SelectFilmHeadActivity.this
                                        , isSuccess ? "草稿保存成功" : "草稿保存失败");
                                // Only a successful save refreshes LoadingManager; the screen
                                // finishes whatever the result.
                                if(isSuccess) {
                                    LoadingManager.getInstance().refresh();
                                }
                                DraftHandler.INS.clearShortFilmDraft();
                                clearCacheOnExit=true;
                                finish();
                            }
                        });
                    }
                }
        );
    }

    public final void handleExit() {
        // The preview is stopped and destroyed on every exit route below.
        if (!destroyed) {
            if (previewBox != null) {
                previewBox.stopPreview();
                previewBox.destroyPreview();
            }
        }
        // Exit from a for-result launch stops the preview and finishes without prompting.
        if (launchedFromShow) {
            // When the video editor activity is still alive, exit finishes at once, with
            // clearCacheOnExit set and the compose button disabled. Otherwise the saved draft
            // decides whether to prompt.
            if (isVideoEditorAlive()) {
                rightButton.setEnabled(false);
                clearCacheOnExit=true;
                finish();
            } else {
                checkDraftAndExit();
            }
        } else {
            finish();
        }
    }

    public final void checkDraftAndExit() {
        // Looks up the saved draft for the current slide code under type code 4396. With no saved
        // draft there is nothing to compare, so the save prompt is shown.
        String slideCode = ShortFilmJSONManager.INS.getSlideCode();
        Draft draft = DraftDao.getInstance().findByCode(4396, slideCode);
        if (draft == null) {
            confirmExit();
        } else {
            // The saved text is read from the draft's config file, or from its ser file when the
            // config file reads empty; the working copy is read from SHORT_FILM_DRAFT_PATH.
            String configPath = FilePathUtil.resolvePath(draft.getConfigPath());
            String serPath = FilePathUtil.resolvePath(draft.getSerPath());
            String srcJson = ShortFilmJsonUtils.readTextFile(configPath);
            if (ValidationUtils.isStringEmpty(srcJson)) {
                srcJson = ShortFilmJsonUtils.readTextFile(serPath);
            }
            String desJson = ShortFilmJsonUtils.readTextFile(DraftHandler.SHORT_FILM_DRAFT_PATH);
            // Draft and working copy count as the same when both files read and their text
            // matches; only then does exit skip the save prompt.
            if (srcJson != null && desJson != null && srcJson.equals(desJson)) {
                clearCacheOnExit=true;
                DraftHandler.INS.clearShortFilmDraft();
                finish();
            } else {
                confirmExit();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In full screen, back only leaves full screen; otherwise it runs the same exit flow as
        // the back button.
        if (fullScreen) {
            if (!destroyed) {
                if (previewBox != null) {
                    previewBox.exitFullScreen();
                }
            }
        } else {
            handleExit();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // The back button closes the keyboard, reports 20200 and then runs the shared exit flow.
        if (view.getId() == R.id.left_btn) {//返回
            AppUtil.closeKeyBoard(this);
            StatUtil.onEvent(20200,trackParams);
            handleExit();
        }
        if (view.getId() == R.id.right_btn) {//合成
            StatUtil.onEvent(20201,trackParams);
            CloudLogUtil.INSTANCE.writeLine(getClassName() + ":onClick topBarRightBtn");
            LocalScenariosJSONBean headScenario = ShortFilmJSONManager.INS.getHeadScenario();
            ShortFilmTemplateItemBean specialEffect = null;
            if (headScenario != null) {
                specialEffect = headScenario.specialEffect;
            }
            // A head template marked unavailable blocks publishing. An alert built from its
            // alert_config is shown, its display and button choices are reported with the template
            // id and name, and the click returns without leaving the screen.
            if(specialEffect!=null&&!specialEffect.available){
                Map paramsMap = new HashMap<>();
                paramsMap.put("video_type","video");
                paramsMap.put("template_id",specialEffect.template_id);
                paramsMap.put("template_name",specialEffect.name);
                AlertDialogHelper.showAlertWithCallback(SelectFilmHeadActivity.this, headScenario.specialEffect.alert_config, new AlertDialogHelper.AlertCallback() {
                    @Override
                    public void onShow() {
                        StatUtil.onStringIdEvent("template_popup_vip_exp",paramsMap);
                    }

                    @Override
                    public void onConfirm() {
                        paramsMap.put("button_type","ok");
                        StatUtil.onStringIdEvent("template_popup_vip_click",paramsMap);
                    }

                    @Override
                    public void onCancel() {
                        paramsMap.put("button_type","cancel");
                        StatUtil.onStringIdEvent("template_popup_vip_click",paramsMap);
                    }
                });
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            // Set before the keyboard is closed, so the keyboard-hide callback skips its save and
            // replay; saveHeadScenario is called directly further down instead.
            publishing=true;
            if (!ValidationUtils.isStringNotEmpty(titleEdit.getText().toString())) {
                titleEdit.setText(DEFAULT_TITLE);
            }
            AppUtil.closeKeyBoard(this);
            // Extras are read now and captured for the posted runnable that forwards them to the
            // edit screen. template_id and template_vip come from the head's special effect rather
            // than from the extras, and are left out when it is null.
            int topicId = getTopicId();
            String projectId = getProjectId();
            String projectName = getProjectName();
            int homeworkId = getHomeworkId();
            String place = getPlace();
            String copyVideoId =getCopyVideoId();
            getTemplateIdExtra();
            String authorId = getAuthorId();
            String demoId = getDemoId();
            String feedDemoId = getFeedDemoId();
            getTemplateVip();
            String themeDemoId =getThemeDemoId();
            String templateName = getTemplateNameExtra();
            String classifyName = getClassifyName();
            String themeName = getThemeNameExtra();
            final ShortFilmTemplateItemBean template = specialEffect;
            previewBox.stopPreview();
            previewBox.destroyPreview();//释放引擎
            // Pushes the head data, with DEFAULT_TITLE if the title is empty, to the renderer and
            // clears the working draft. clearCacheOnExit stays false here, so shared film state
            // survives for the edit screen.
            saveHeadScenario();
            DraftHandler.INS.clearShortFilmDraft();
            // Opening the edit screen and finishing are posted to a later main-thread turn. Only a
            // showActivity launch opens ShortFilmEditMainActivity; a for-result launch just
            // finishes.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(launchedFromShow){
                        Bundle mBundle = new Bundle();
                        mBundle.putInt("topic_id", topicId);
                        mBundle.putString("project_id", projectId);
                        mBundle.putString("project_name",projectName);
                        mBundle.putInt("homework_id", homeworkId);
                        mBundle.putString("place", place);
                        mBundle.putString("copy_video_id", copyVideoId);
                        if (template != null) {
                            mBundle.putString("template_id", template.template_id);
                            mBundle.putInt("template_vip", template.vip_only?1:0);
                        }
                        mBundle.putString("author_id", authorId);
                        mBundle.putString("demo_id",demoId);
                        mBundle.putString("feed_demo_id",feedDemoId);
                        mBundle.putString("theme_demo_id",themeDemoId);
                        mBundle.putString("template_name",templateName);
                        mBundle.putString("classify_name",classifyName);
                        mBundle.putString("theme_name",themeName);
                        ShortFilmEditMainActivity.showActivity(SelectFilmHeadActivity.this,mBundle);
                    }
                    finish();
                }
            });
            // Posted here, before the queued runnable above runs, so subscribers get the
            // head_activity FinishActivityEvent while this screen is still open.
            EventBus.getDefault().post(new FinishActivityEvent("head_activity"));
        }
        // Taps on the two edit fields report their own event ids; every click ends with the
        // Sensors click-tracking call.
        switch (view.getId()) {
            case R.id.subTitle_edit:
                StatUtil.onEvent(20203,trackParams);
                break;

            case R.id.title_edit:
                StatUtil.onEvent(20202,trackParams);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onEnterFullScreenClick() {
        // Full screen hides all four chrome views and hands the preview to
        // ScreenOrientation.enterFullscreen; onExitFullScreenClick reverses both steps and clears
        // the flag.
        fullScreen = true;
        hideChrome();
        ScreenOrientation.INSTANCE.enterFullscreen(this, previewBox);
    }

    @Override
    public void onExitFullScreenClick() {
        fullScreen = false;
        showChrome();
        ScreenOrientation.INSTANCE.exitFullscreen(this, previewBox);
    }

    /**
     * Grid adapter over the store's list that also handles taps. Rows read their state straight
     * from the template beans (download flags, progress, selection) that the download handler and
     * onRefresh change, so notifyDataSetChanged is all a redraw needs.
     */
    public class TemplateAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        public LayoutInflater inflater;

        public Context context;

        public TemplateAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Reports 0 until the store exists; getItem returns null for positions at or past the
            // count.
            if (templateListManager != null) {
                return templateListManager.getTemplateCount();
            }
            return 0;
        }

        @Override
        public ShortFilmTemplateItemBean getItem(int position) {
            if (templateListManager != null && position < getCount()) {
                return templateListManager.getTemplateItem(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * 缓存模板view
         */
        public class ViewHolder {
            public RoundRectImageView thumbView; // 左上角的标签View
            public ImageView coverView; // 模板封面View
            public ImageView downloadIcon; // 下载图标
            public DownloadProgressCircleView progressView; // 下载进度的View
            public ImageView rightTagView;//右上角标签
            public RelativeLayout selectedFrame;//选中的框
            public TextView nameView;//模板名字
            public CardView cardView;
        }

        /**
         * Builds the holder once per row view and keeps it in the view's tag, so recycled rows
         * reuse their view lookups.
         */
        public final ViewHolder getViewHolder(View view) {
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                holder.coverView = (ImageView) view.findViewById(R.id.cover_view);
                holder.thumbView = (RoundRectImageView) view.findViewById(R.id.thumb_view);
                holder.downloadIcon = (ImageView) view.findViewById(R.id.download_icon);
                holder.progressView = (DownloadProgressCircleView) view.findViewById(R.id.progress_icon);
                holder.rightTagView = (ImageView) view.findViewById(R.id.right_tag);
                holder.nameView = (TextView) view.findViewById(R.id.name_view);
                holder.selectedFrame = (RelativeLayout)view.findViewById(R.id.select_frame);
                holder.cardView = (CardView)view.findViewById(R.id.cardView);
                view.setTag(holder);
            }
            return holder;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.film_select_header_item_2, parent, false);
            }
            ViewHolder holder = null;
            final ShortFilmTemplateItemBean item = getItem(position);

            holder = getViewHolder(convertView);
            if (item == null) {
                return convertView;
            }
            // Reports an exposure only for ids queued as false by onRefresh, then flips them to
            // true. Each template is therefore reported once per activity instance however often
            // its row is rebound, with its position sent as place.
            Boolean isExposured = exposedTemplates.get(item.template_id);
            if(isExposured!=null&&!isExposured) {
                Map<String,String> params = new HashMap();
                params.put("udId","" + AppConfig.deviceId);
                params.put("videoType","short");
                params.put("templateId",item.template_id);
                params.put("place","" + position);
                if(ServerHandler.getCurrentUser()!=null){
                    params.put("vip","" + ServerHandler.getCurrentUser().getVip());
                }
                StatUtil.onEvent(61003002,params);
                exposedTemplates.put(item.template_id, true);
            }

            // The cover view's tag remembers which template's image it shows, and the image is
            // reloaded only when a recycled row now shows a different template. A local logo under
            // AppConfig.externalDir is preferred over the logo URL.
            String cachedTemplateId = (String) holder.coverView.getTag();
            if (cachedTemplateId == null || !cachedTemplateId.equals(item.template_id)) {
                holder.coverView.setTag(item.template_id);
                String logoPath = AppConfig.externalDir + item.logo_path;
                if (FileUtils.isFileExists(logoPath)) {
                    ImageLoader.loadImageWithBlurTransform(
                            SelectFilmHeadActivity.this, logoPath
                            , 0
                            , 4
                            , holder.coverView);
                } else {
                    ImageLoader.loadImageWithBlurTransform(
                             SelectFilmHeadActivity.this, item.logo_url
                            , 0
                            , 4
                            , holder.coverView);
                }
            }
            holder.coverView.setTag(item.template_id);
            // Corner tags are shown and loaded only when their URL is non-empty.
            holder.thumbView.setVisibility(ValidationUtils.isStringNotEmpty(item.left_tag_url) ? View.VISIBLE : View.GONE);
            holder.rightTagView.setVisibility(ValidationUtils.isStringNotEmpty(item.right_tag_url)?View.VISIBLE:View.GONE);
            if(ValidationUtils.isStringNotEmpty(item.left_tag_url)) {
                ImageLoader.loadImage(
                        SelectFilmHeadActivity.this, item.left_tag_url
                        , 0
                        , holder.thumbView);
            }
            if(ValidationUtils.isStringNotEmpty(item.right_tag_url)){
                ImageLoader.loadImage(
                         SelectFilmHeadActivity.this, item.right_tag_url
                        , 0
                        , holder.rightTagView);
            }
            holder.nameView.setText(item.name);

            // The download icon shows only for templates that are neither local nor downloading;
            // the progress ring shows only while downloading.
            holder.downloadIcon.setVisibility(item.isDownLoading || item.isLocal ? View.GONE : View.VISIBLE);
            holder.progressView.setVisibility(item.isDownLoading ? View.VISIBLE : View.GONE);

            if (item.isDownLoading) {
                holder.progressView.setProgress(item.progress, null);
            }

            // Highlights the row equal to selectedTemplate, or position 0 when nothing is
            // selected, and records that position in selectedIndex while binding. onItemClick
            // relies on it to ignore taps on the highlighted cell.
            if (selectedTemplate != null) {
                if (item.equals(selectedTemplate)) {
                    holder.selectedFrame.setVisibility(View.VISIBLE);
                    holder.nameView.setTextColor(Color.parseColor("#FFFFFFFF"));
                    selectedIndex = position;
                } else {
                    holder.selectedFrame.setVisibility(View.INVISIBLE);
                    holder.nameView.setTextColor(Color.parseColor("#FF999999"));
                }
            } else { // 没有模板选中时默认选中第一个
                if (position == 0) {
                    holder.selectedFrame.setVisibility(View.VISIBLE);
                    holder.nameView.setTextColor(Color.parseColor("#FFFFFFFF"));
                    selectedIndex = 0;
                } else {
                    holder.selectedFrame.setVisibility(View.INVISIBLE);
                    holder.nameView.setTextColor(Color.parseColor("#FF999999"));
                }
            }
            // The cell side is the screen width minus 62dp, split over 4 columns on phones or 9 on
            // tablets. A 1080 px phone where 62dp is 186 px gives (1080 - 186) / 4 = 223 px by
            // integer division, and the cover is 2dp smaller: 217 px at 3 px per dp.
            int side = 0;
            if (FoldScreenUtils.INSTANCE.isTabletContext(activity)) {
                side = (AppUtil.getScreenWidth(context) - AppUtil.dp2px(62.0F))/9;
            } else {
                side = (AppUtil.getScreenWidth(context) - AppUtil.dp2px(62.0F))/4;
            }

            ViewGroup.LayoutParams cardViewLayoutParams = holder.cardView.getLayoutParams();
            cardViewLayoutParams.width = side;
            cardViewLayoutParams.height = side;
            holder.cardView.setLayoutParams(cardViewLayoutParams);
            ViewGroup.LayoutParams imageViewLayoutParams = holder.coverView.getLayoutParams();
            imageViewLayoutParams.width = side - AppUtil.dp2px(2.0F);
            imageViewLayoutParams.height = side - AppUtil.dp2px(2.0F);
            holder.coverView.setLayoutParams(imageViewLayoutParams);

            return convertView;
        }
        /**
         * Called through a post after a tap applies a template, so it runs after the click handler
         * returns.
         */
        private void refreshAdapterAndPlayer(){
            templateAdapter.notifyDataSetChanged();
            refreshPlayer();
        }

        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Every tap is reported first, including the taps that are ignored below.
            Map<String,String> params = new HashMap();
            params.put("udId","" + AppConfig.deviceId);
            params.put("videoType","short");
            ShortFilmTemplateItemBean template = getItem(position);
            params.put("templateId",template.template_id);
            params.put("place","" + position);
            if(ServerHandler.getCurrentUser()!=null){
                params.put("vip","" + ServerHandler.getCurrentUser().getVip());
            }
            StatUtil.onEvent(20204,params);
            // Taps are handled in this order: the highlighted cell does nothing; a downloading
            // template shows a toast; a template that is not local starts a download, whose
            // completion message applies it; a local template with all its files is selected and
            // applied at once; a local template missing files is downloaded again.
            if (selectedIndex == position) {
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                return;
            }
            ShortFilmTemplateItemBean _item = getItem(position);
            if (_item.isDownLoading) {
                ToastUtils2.showShortToast(SelectFilmHeadActivity.this, "正在下载中");
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                return;
            }
            if (!_item.isLocal) {
                _item.isDownLoading = true;
                downloadManager.downloadShortFilm(_item);
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                return;
            }

            // Clears isSelect on every item so exactly one is marked, records the position,
            // applies the template to the head scenario, and redraws the grid and preview on a
            // later main-thread turn.
            if(_item.checkAllFilesDownloaded()) {
                for (int i = 0; i < getCount(); i++) {
                    getItem(i).isSelect = false;
                }
                _item.isSelect = true;
                selectedIndex = position;
                applyTemplate(_item);
                mainHandler.post(() -> {
                    refreshAdapterAndPlayer();
                });
            }else{
                _item.isDownLoading = true;
                downloadManager.downloadShortFilm(_item);
            }
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    }

    /**
     * First point where the preview can render. It makes sure the film JSON is initialized and
     * reapplies the restored selection only if all its files are on disk, or else the default head
     * template. It then starts playback.
     */
    @Override
    public void onSurfaceTextureAvailable() {
        CloudLogUtil.INSTANCE.writeLine(getClassName() + ":onSurfaceTextureAvailable");
        ShortFilmJSONManager manager = ShortFilmJSONManager.INS;
        if (!manager.isInit()){
            manager.initShortFilmJSON();
        }
        if (selectedTemplate != null && selectedTemplate.checkAllFilesDownloaded()) {
            applyTemplate(selectedTemplate);
        } else {
            selectDefaultTemplate();
        }
        refreshPlayer();
    }

    @Override
    public void onSurfaceTextureDestroy() {
        // Nothing to do
    }

    /**
     * Always rebuilds the player: stops and destroys the current preview, then plays from the head
     * scenario index to that same index, so only the head plays. The loading dialog is shown only
     * when the box reports itself available, and is dismissed when preparation or progress
     * completes.
     */
    public final void refreshPlayer() {
        if(destroyed) return;
        if(previewBox==null) return;
        CloudLogUtil.INSTANCE.writeLine(getClassName() + ":refreshPlayer");
        int startIndex = ShortFilmJSONManager.INS.getHeadIndex();
        boolean isAvailable = previewBox.getIsAvailable();
        if (isAvailable) {
            showLoadingDialog();
        }
        previewBox.stopPreview();
        previewBox.destroyPreview();
        previewBox.setPlayerStyle(BaseFilmPreviewBox.PlayerStyle.Single);
        previewBox.setStartScenarioIndex(startIndex);
        previewBox.setEndScenarioIndex(startIndex);
        previewBox.play();
    }

    @Override
    public void onPrepareInitCallback() {
        // The start and finish of preparation bracket the loading dialog.
        showLoadingDialog();
    }

    @Override
    public void onPrepareReadyCallback() {
        CloudLogUtil.INSTANCE.writeLine(getClassName() + ":onPrepareReadyCallback");
        dismissLoadingDialog();
        if(!destroyed)
        if(previewBox!=null) {
            // Stores the total duration string reported by the preview on the head scenario.
            ShortFilmJSONManager.INS.setHeadScenarioDuration(previewBox.getTotalDurationString());
        }
    }

    @Override
    public void onProgressBarChanged(int curr, int max_value) {
        if(curr < max_value) {
            showLoadingDialog();
        }else{
            dismissLoadingDialog();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginEvent event) {
        reloadTemplates();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BuyVipSuccessEvent event) {
        String msg = event.getMsg();
        // Only a message of exactly "success" triggers a reload.
        if ("success".equals(msg)) {
            reloadTemplates();
        }
    }
/*标题输入框保存*/
    public class TitleTextWatcher implements TextWatcher {
        /**
         * TITLE_EID or SUBTITLE_EID, chosen for each field in initView.
         */
        public int fieldIndex;

        public TitleTextWatcher(int fieldIndex) {
            this.fieldIndex = fieldIndex;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Writes each edit straight into the head scenario's data, and does nothing while no
            // head scenario exists. An emptied title is stored as DEFAULT_TITLE while the field
            // itself stays empty; the subtitle is stored as typed, empty included.
            LocalScenariosJSONBean localScenariosJSONBean = ShortFilmJSONManager.INS.getHeadScenario();
            if (localScenariosJSONBean == null) return;
            LocalDataJSONBean data = localScenariosJSONBean.data;
            if (fieldIndex == TITLE_EID) {
                String title = s.toString();
                if (ValidationUtils.isStringNotEmpty(title)) {
                    data.title = title;
                } else {
                    data.title = DEFAULT_TITLE;
                }
            } else if (fieldIndex == SUBTITLE_EID) {
                String subTitle = s.toString();
                data.sub_title = subTitle;
            }
        }
    }

    /**
     * Runs last in onCreate. It makes sure the film JSON exists, copies any non-empty saved head
     * title and subtitle back into the fields, and picks the starting selection.
     */
    public final void restoreFromDraft() {
        ShortFilmJSONManager manager = ShortFilmJSONManager.INS;
        if (!manager.isInit()){
            manager.initShortFilmJSON();
        }
        LocalScenariosJSONBean headScenario = manager.getHeadScenario();
        if (headScenario != null) {
            LocalDataJSONBean data = headScenario.data;
            if (ValidationUtils.isStringNotEmpty(data.title)) {
                titleEdit.setText(data.title);
            }
            if (ValidationUtils.isStringNotEmpty(data.sub_title)) {
                subTitleEdit.setText(data.sub_title);
            }
        }
        // In every launch mode, the starting selection is the head scenario's specialEffect when a
        // head scenario exists, or else the default head template; onSurfaceTextureAvailable later
        // applies it.
        if (launchedFromShow && !isVideoEditorAlive()) {
            if (headScenario != null) {
                selectedTemplate = headScenario.specialEffect;
            } else {
                selectedTemplate = TemplateConfigManager.getInstance().getHeadTemplate();
            }
        }else {
            if (headScenario != null) {
                selectedTemplate = headScenario.specialEffect;
            } else {
                selectedTemplate = TemplateConfigManager.getInstance().getHeadTemplate();
            }
        }
    }

    public final void saveHeadScenario(){
        ShortFilmJSONManager manager = ShortFilmJSONManager.INS;
        LocalScenariosJSONBean headScenario = manager.getHeadScenario();
        // Skipped once the activity is finishing. Otherwise it fills an empty title with
        // DEFAULT_TITLE, serializes the head data and pushes it to the renderer at the head index.
        if(!isFinishing()){
            if (headScenario != null) {
                LocalDataJSONBean data = headScenario.data;
                if (!ValidationUtils.isStringNotEmpty(data.title)) {
                    data.title = DEFAULT_TITLE;
                }
                String dataJson = ShortFilmJsonUtils.toJsonString(data);
                FilmRenderManager.getInstance().updateUserDataJson(dataJson, manager.getHeadIndex());
            }
        }
    }
    /**
     * Showing and dismissing go through AppUtil.safeShow and safeDismiss. showLoadingDialog
     * returns early when the dialog is already showing, and builds one with the loading string
     * when none exists.
     */
    public final void dismissLoadingDialog(){
        AppUtil.safeDismiss(loadingDialog);
    }
    public final void showLoadingDialog() {
        if(loadingDialog!=null&&loadingDialog.isShowing()) return;
        if(Looper.myLooper() == null)
        {
            Looper.prepare();
            Looper.loop();
        }
        if (loadingDialog == null) {
            loadingDialog = AppUtil.getCancelableProgressDialog(this
                    ,MyApplication.getAppContext().getString(R.string.loading));
        }
        AppUtil.safeShow(loadingDialog);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ShortFilmJSONManager manager = ShortFilmJSONManager.INS;
        // While ShortFilmJSONManager is destroyed, touches are not passed to any view and are
        // reported as unhandled.
        if(manager.isDestroyed()) return false;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        // Detaches the keyboard listener so a late keyboard-hide cannot save or replay after
        // finishing. The rest mirrors onDestroy's teardown, guarded by destroyed so it runs once.
        if (keyboardWatcher != null) {
            keyboardWatcher.setKeyboardListener(null);
            keyboardWatcher = null;
        }
        if (!destroyed) {
            destroyed = true;
            if (previewBox != null) {
                previewBox.onDestroy();
            }
            if(launchedFromShow) {
                if (clearCacheOnExit) {
                    ShortFilmJSONManager.INS.destroy();
                    VideoDetailEditManager.INS.destroy();
                    FilmRenderManager.releaseInstance();
                }
            }
        }
        super.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the preview's dimension ratio after a configuration change, unless the preview
        // has been torn down.
        if (previewBox!=null && !destroyed) {
            previewBox.applyDimensionRatio(activity);
        }
    }
}
