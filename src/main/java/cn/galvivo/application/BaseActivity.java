package cn.galvivo.application;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import analytics2.StatUtil;
import cn.galvivo.R;
import cn.galvivo.broadcast.NetworkBroadcast;
import cn.galvivo.handler.MessageHandler;
import cn.galvivo.modules.main.ui.activity.StartActivity;
import cn.galvivo.ui.activity.hanlder.ActivityDispatchManager;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;

import com.baidu.mobstat.StatService;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import org.acra.ACRA;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * 自定义Activity的父类
 */
public abstract class BaseActivity extends FragmentActivity {

    public static String IntentActCodeKey = "act_code";

    /** This activity, for subclasses' listeners and intents. */
    public Activity activity = this;
    /** The name the story screens read activity under. */
    public Activity mActivity = this;
    /** The name the landing popup and the group card read activity under. */
    public Context context = this;

    /** This activity as the context subclasses build their views and layout managers with. */
    protected Context mContext = this;

    /** Requests started by this screen, disposed in onDestroy. */
    protected final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    /** The number a screen tags the events it asks another screen for with (PhotoSelectActivity's SelectPhotoEvent). */
    public int getIdentity() {
        return hashCode();
    }

    public void addSubscribe(Disposable disposable) {
        mCompositeDisposable.add(disposable);
    }

    /** The live room's model views this screen holds; destroyed with the screen. */
    private final java.util.List<app.base.mvp.BaseViewModel> models = new java.util.ArrayList<>();

    public void addModel(app.base.mvp.BaseViewModel model) {
        if (model != null && !models.contains(model)) {
            models.add(model);
        }
    }

    /** The fragment manager a screen adds its fragments to. */
    public FragmentManager getFMManager() {
        return getSupportFragmentManager();
    }

    /** Screens that return true are registered on the EventBus from onCreate to onDestroy. */
    public boolean useEventBus() {
        return false;
    }

    /** Screens that return true get a window with no title and no status bar (set in onCreate). */
    public boolean isFullScreen() {
        return false;
    }

    private boolean isCurrent;

    /**
     * 名称
     */
    private String activityName = "";

    public String getActivityName() {
        return activityName;
    }

    public String getClassName() {
        return getClass().getName();
    }

    public void setActivityName(final String activityName) {
        this.activityName = activityName;
    }

    private View backFuncView;

    public View getBackFuncView() {
        return backFuncView;
    }

    public void setBackFuncView(View backFuncView) {
        this.backFuncView = backFuncView;
    }

    private String actCode;

    public String getActCode() {
        return actCode;
    }

    public void setActCode(String actCode) {
        // Replacing a code first drops the dispatch listener stored under the old one, so it is
        // not left behind.
        if (this.actCode != null) {
            // 二次设置code必须先移除旧的缓存数据
            ActivityDispatchManager.INS.removeDispatchListener(this.actCode);
        }
        this.actCode = actCode;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFullScreen()) {
            requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
            getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN, android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (needSetStatusBar()) {
            // Run once onCreate has returned, when the screen's content view exists (the screens
            // that override setStatusBar size their own views there), as basics.BaseActivity does.
            new Handler(android.os.Looper.getMainLooper()).post(this::setStatusBar);
        }
        ActManager.INS.onActCreate(this);

        // Static state resets whenever the process is recreated. So any activity other than
        // StartActivity created without a prior start relaunches through StartActivity and kills
        // this process.
        if (getClass() == StartActivity.class || ActManager.isFromStart()){
        } else {
            LogUtil.log((Object) ("------> " + getClass().getSimpleName() + " not from startAct, restart from startAct"));
            MyApplication.restartApp();
            MyApplication.exitApp();
            return;
        }

        if (savedInstanceState != null) {
            MessageHandler.report("savedInstanceState", this, "savedInstanceState is not null");
        }
        StatService.setOn(this, StatService.EXCEPTION_LOG);
        // The launch intent goes through the same path as onNewIntent, so an act code passed at
        // launch is registered.
        handleNewIntent(getIntent());

        if (useEventBus()) {
            EventBus.getDefault().register(this);
        }

        IntentFilter mFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkBroadcast, mFilter);

        // 尝试自动设置左上角点击关闭按钮
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                // Posted, so it runs after the subclass onCreate has set its content view. A back
                // view set explicitly before then takes precedence over topBarLeftBtn.
                if (backFuncView == null) {
                    View btnBack = findViewById(R.id.topBarLeftBtn);

                    if (btnBack != null) {
                        setBackFuncView(btnBack);
                    }
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply the configured font to inflated views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Whether the screen has its status bar set up when created (setStatusBar); screens that lay
     * out their own bar answer false.
     */
    public boolean needSetStatusBar() {
        return true;
    }

    /**
     * Sets the status bar up when the screen is created; screens that want another bar override it.
     */
    protected void setStatusBar() {
        initSystemBar();
    }

    /**
     * 初始化沉浸式状态栏
     */
    protected void initSystemBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Content is laid out under the status and navigation bars. Colour 0 makes the status
            // bar fully transparent. KitKat only supports the translucent flag.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //返回透明状态栏
            window.setStatusBarColor(0);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleNewIntent(intent);
    }

    private void handleNewIntent(Intent intent) {
        String actCode = intent.getStringExtra(IntentActCodeKey);

        if (actCode != null) {
            setActCode(actCode);
        }
    }

    protected void onStart() {
        super.onStart();
    }

    /**
     * Properties of this page for analytics; none by default.
     */
    public JSONObject getPageProperties() {
        return null;
    }

    protected JSONObject getStatResumeExtraData() {
        return null;
    }

    protected JSONObject getsStatPauseExtraData() {
        return null;
    }

    protected void onPause() {
        // 页面End分析
        StatService.onPause(this);
        // 页面统计
        StatUtil.onActivityStart(this, getsStatPauseExtraData());
        super.onPause();
    }

    private boolean fastClickEnable = true;

    public void setFastClickEnable(boolean enable){
        fastClickEnable = enable;
    }

    private boolean multiClickEnable = false;

    public void setMultiClickEnable(boolean enable){
        multiClickEnable = enable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Masking strips the pointer index bits, so multi-touch actions compare equal to the plain
        // constants.
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        // With fast clicks disabled, a DOWN within 1000 ms of the last accepted DOWN is consumed
        // and never dispatched.
        if(!fastClickEnable && action == MotionEvent.ACTION_DOWN) {
            return isFastDoubleClick() || super.dispatchTouchEvent(ev);
        } else if(multiClickEnable || action != MotionEvent.ACTION_POINTER_DOWN) {
            return super.dispatchTouchEvent(ev);
        } else {
            // Unless multi-click is enabled, secondary finger downs are swallowed, so views only
            // see single touches.
            return true;
        }
    }

    private long lastClickTime;

    protected boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeDifference = time - lastClickTime;
        // A negative difference, from a clock moved back, counts as a normal click. Only accepted
        // clicks update lastClickTime. Taps at 0, 600 and 1200 ms: 600 is blocked, and 1200 passes
        // because it is 1200 ms after 0.
        if (0 <= timeDifference && timeDifference <= 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    protected void onResume() {
        // The screen trail is recorded before super.onResume.
        ActManager.INS.onActResume(this);
        StatService.onResume(this);
        StatUtil.onActivitySwitch(this, getStatResumeExtraData());
        super.onResume();
        isCurrent = true;
        // Tags crash reports with the screen in front.
        CrashReport.putUserData(this, "activity", getClass().getSimpleName());
        ACRA.getErrorReporter().putCustomData("activity", getClass().getSimpleName());
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    protected void onStop() {
        super.onStop();
        // isCurrent stays true from onResume until onStop, so a paused but visible activity still
        // counts as current.
        isCurrent = false;
    }

    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(networkBroadcast);
        ActivityDispatchManager.INS.removeDispatchListener(getActCode());
        ActManager.INS.onActDestory(this);
        if (useEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        mCompositeDisposable.clear();
        for (app.base.mvp.BaseViewModel model : models) {
            model.release();
        }
        models.clear();
    }

    public void onBackPressed() {
        // Once a back view is set, back only clicks it. When that view is disabled, back does
        // nothing.
        if (backFuncView != null) {
            if (backFuncView.isEnabled()) {
                backFuncView.performClick();
            }
        } else {
            finish();
        }
    }

    private NetworkBroadcast networkBroadcast = new NetworkBroadcast();

    /** The receiver this page registers for network changes; pages add their listeners to it. */
    public NetworkBroadcast getNetworkBroadcast() {
        return networkBroadcast;
    }

    /**
     * get root view using this method
     */
    public View getRootView() {
        // The first child of the content frame, which is the layout given to setContentView. It is
        // null before any content is set.
        return ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * 是否显示
     */
    public boolean isCurrent() {
        return isCurrent;
    }

    private Dialog loadingDialog;

    /** Shows the waiting dialog over this screen while a request runs (once, however often called). */
    public void showLoading() {
        if (isFinishing() || (loadingDialog != null && loadingDialog.isShowing())) {
            return;
        }
        loadingDialog = AppUtil.showProgressDialog(this, getString(R.string.please_wait));
    }

    public void hideLoading() {
        AppUtil.safeDismiss(loadingDialog);
        loadingDialog = null;
    }
}
