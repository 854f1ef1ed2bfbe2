/*
 * Full-screen landscape screen that previews the camera through AutoPlayPresenter, tunes four
 * beauty levels and applies filters. onCreate registers with EventBus and builds the views, which
 * loads the saved levels from BeautyManager into the sliders. It then creates the presenter in
 * landscape and starts preview once camera and microphone access are granted. A two-page ViewPager
 * hosts the beauty and filter fragments, whose choices arrive as BeautySettingEvent messages. Each
 * slider move the user makes updates the preview and saves all four levels. OK saves again, stops
 * the preview and finishes.
 */
package cn.galvivo.modules.course_room.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import beauty.BeautyManager;
import camera.AutoPlayPresenter;
import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.modules.album_new.ui.views.SeekBarWithPercent;
import cn.galvivo.modules.live_trtc.bean.LiveBeautyBeautyLevelModel;
import cn.galvivo.modules.song_room.model.event.BeautySettingEvent;
import cn.galvivo.modules.song_room.ui.fragment.KtvBeautyFragment;
import cn.galvivo.modules.song_room.ui.fragment.KtvFilterFragment;
import cn.galvivo.permission.PermissionHelper;
import cn.galvivo.permission.bean.PermissionBean;
import cn.galvivo.ui.adapter.CommonFragmentPagerAdapter;
import cn.galvivo.util.AppForegroundMonitor;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtil;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import helper.ViewPagerHelper;
import view.pager.CarouselAdapter;
import view.pager.PageChangeListener;
import view.pager.PageScrollListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import live.ktv.listener.CompleteEmitter;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/***
* @Description:美颜界面
***/

public class CourseBeautyLandActivity extends BaseActivity {
    /**
     * Read from the cameraIsFront intent extra with a default of true; showActivity adds no
     * extras, so that path uses the front camera.
     */
    private boolean cameraIsFront = true;
    /**
     * Null until onCreate builds it after initView, so callbacks wired in initView must not reach
     * it before user input.
     */
    private AutoPlayPresenter beautyManager;
    /**
     * Set to true in onGranted and reset to false in onBecameForeground.
     */
    private boolean pendingResume;

    private SeekBarWithPercent whiteSeekBar;
    private SeekBarWithPercent blurSeekBar;
    private SeekBarWithPercent eyeSeekBar;
    private SeekBarWithPercent faceSeekBar;
    private RelativeLayout beautyContainer;
    /**
     * Slider progress kept as ints; the presenter and BeautyManager receive each one divided by
     * 100f, e.g. 50 becomes 0.5f.
     */
    private int whiteLevel;
    private int blurLevel;
    private int eyeLevel;
    private int faceLevel;
    private ViewPager viewPager;

    /**
     * Starts this screen from any Context with no extras, so cameraIsFront falls back to true.
     */
    public static void showActivity(Context context) {
        context.startActivity(new Intent(context, CourseBeautyLandActivity.class));
    }

    //appForegroundListener，用于处理切换到前台和后台的逻辑
    private final String tag = "BeautyActivity";
    /**
     * Logs each foreground and background switch and clears pendingResume on returning to the
     * foreground; onDestroy removes it from AppForegroundMonitor.
     */
    private AppForegroundMonitor.ForegroundListener appForegroundListener = new AppForegroundMonitor.ForegroundListener() {
        @Override
        public void onBecameForeground() {
            LogUtil.debug(tag, "appForegroundListener,onBecameForeground");
            if (pendingResume) {
                pendingResume = false;
            }
        }

        @Override
        public void onBecameBackground() {
            LogUtil.debug(tag, "appForegroundListener,onBecameBackground");
        }
    };

    // 处理app界面的点击事件，譬如滤镜按钮的点击
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(BeautySettingEvent message) {
        if (message == null) return;
        Log.e(tag, "onMessage: " + message.type + " " + message.position + "  " + message.getMsg());
        // Type 0 picks the visible slider by position (0 white, 1 blur, 2 eye, 3 face, anything
        // else none). Type 1 carries a filter value in getMsg; it is applied to the live preview
        // and stored in BeautyManager. Other types are ignored.
        switch (message.type) {
            case 0:
                updateSeekBarVisibility(message.position);
                break;
            case 1:
                beautyManager.setFilter(message.getMsg());
                BeautyManager.instance.setFilterResource(message.getMsg());
                break;

        }
    }

    @Override
    public boolean isFullScreen() {
        // Reports this screen as full-screen to BaseActivity.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_course_beauty_land);
        // Registered before the views and fragments are built, and unregistered in onDestroy.
        EventBus.getDefault().register(this);

        cameraIsFront = getIntent().getBooleanExtra("cameraIsFront", true);

        // initView must run first because it finds beautyContainer, which the presenter needs; its
        // slider callbacks reach beautyManager only on user input, and the presenter exists by
        // then.
        initView();

        // Renders into beautyContainer with the camera side taken from the intent; init and
        // setLandscape run before requestCameraPermission can call startPreview.
        beautyManager = new AutoPlayPresenter(this, beautyContainer, cameraIsFront, true);
        beautyManager.init();
        beautyManager.setLandscape(true);

        requestCameraPermission();
    }

    /**
     * Builds a new model from all four current levels, scaled to fractions, and hands it to
     * BeautyManager so initSeekBars reads it back on the next visit; e.g. whiteLevel 30 is stored
     * as 0.3f.
     */
    private void persistBeautyLevels() {
        LiveBeautyBeautyLevelModel model = new LiveBeautyBeautyLevelModel();
        model.setWhite(whiteLevel / 100f);
        model.setFace(faceLevel / 100f);
        model.setEye(eyeLevel / 100f);
        model.setBlur(blurLevel / 100f);
        BeautyManager.instance.setBeautyModel(model);
    }

    private void initView() {
        // Looked up before anything else because onCreate passes it to the presenter.
        beautyContainer = findViewById(R.id.rl_beauty);
        initSeekBars();
        TextView tvOk = findViewById(R.id.tv_ok);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Levels are saved first, then finish runs only after stopPreview reports
                // completion through the CompleteEmitter, so the screen stays open while the
                // camera stops.
                persistBeautyLevels();
                beautyManager.stopPreview(new CompleteEmitter() {
                    @Override
                    public void onComplete() {
                        finish();
                    }
                });
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        MagicIndicator indicator = findViewById(R.id.indicator);

        viewPager = findViewById(R.id.view_pager);
        //模块标题
        final List<String> titles = new ArrayList<>();
        // Index 0 is the beauty page and index 1 the filter page; this matches the fragment order
        // below and the position check in onPageSelected.
        titles.add("美颜");
        titles.add("滤镜");

        CommonNavigator navigator = new CommonNavigator(this);
        navigator.setAdjustMode(true);
        navigator.setAdapter(new CarouselAdapter() {
            @Override
            public int getCount() {
                return titles.size();
            }

            @Override
            public PageChangeListener createPageListener(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setLineHeight(AppUtil.dp2px(4f));
                indicator.setLineWidth(AppUtil.dp2px(24f));
                // MODE_EXACTLY makes the underline use the fixed 24 dp width rather than the
                // title's width.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setRoundRadius(AppUtil.dp2px(2f));
                indicator.setColors(Color.parseColor("#FFFA3C48"));
                return indicator;
            }

            @Override
            public PageScrollListener createScrollCallback(Context context, final int position) {
                SimplePagerTitleView pagerTitleView = new SimplePagerTitleView(context);
                pagerTitleView.setNormalColor(Color.parseColor("#52A4A7AC"));
                pagerTitleView.setSelectedColor(Color.WHITE);
                pagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
                // Each title gets its own click listener that smooth-scrolls to its page; position
                // is final so that the listener can capture it.
                pagerTitleView.setText(titles.get(position));
                pagerTitleView.setPadding(30, 0, 30, 0);
                pagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        viewPager.setCurrentItem(position, true);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                return pagerTitleView;
            }
        });
        indicator.setNavigator(navigator);
        ViewPagerHelper.bind(indicator, viewPager);

        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(new KtvBeautyFragment());
        fragmentList.add(new KtvFilterFragment());
        // The fragment order fixes the page indices: 0 beauty, 1 filter.
        CommonFragmentPagerAdapter adapter = new CommonFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(adapter);
        // With only two pages, a limit of 1 keeps the page that is not shown alive.
        viewPager.setOffscreenPageLimit(1);  //预加载page
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Moving to the filter page hides all four sliders; going back to page 0 shows
                // none until a beauty item sends a type 0 event.
                if (1 == position) {
                    //当前位置为 filter，需要关闭 seekbar 隐藏
                    updateSeekBarVisibility(-1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    private void requestCameraPermission() {
        // Preview needs both the camera and the microphone; if either is missing, both are
        // requested together through PermissionHelper, otherwise preview starts at once.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {

            ArrayList<PermissionBean> permissions = new ArrayList<>();
            permissions.add(new PermissionBean(Manifest.permission.CAMERA, activity.getString(R.string.camera_permission_name), activity.getString(R.string.camera_permission_reason)));
            permissions.add(new PermissionBean(Manifest.permission.RECORD_AUDIO, activity.getString(R.string.voice_permission_name), activity.getString(R.string.voice_permission_reason)));

            PermissionHelper.instance.request(activity, permissions, new PermissionHelper.PermissionCallback() {
                @Override
                public void onDenied(@NonNull List<String> listGrantPermission, @NonNull List<String> listDeniedPermission) {
                    // On denial only a toast is shown; the preview stays off and the screen stays
                    // open.
                    ToastUtil.showShortToast(CourseBeautyLandActivity.this, "未授权，预览失败！");
                }

                @Override
                public void onGranted(@NonNull List<String> listGrantPermission) {
                    pendingResume = true;
                    beautyManager.startPreview();
                }
            });
        }else {
            beautyManager.startPreview();
        }
    }

    /**
     * All four sliders are wired with the same pattern, and the saved levels are loaded after the
     * listeners are attached.
     */
    private void initSeekBars() {
        whiteSeekBar = findViewById(R.id.sb_face_white);
        blurSeekBar = findViewById(R.id.sb_grind);
        eyeSeekBar = findViewById(R.id.sb_eye);
        faceSeekBar = findViewById(R.id.sb_face_face);

        whiteSeekBar.setOnSeekbarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags act; a programmatic change such as the setProgress calls at the
                // end of initSeekBars does not push values to the presenter or save them again.
                if (fromUser) {
                    whiteLevel = progress;
                    beautyManager.setWhite(whiteLevel / 100f);
                    persistBeautyLevels();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Stopping a drag only reports the interaction to Sensors Data analytics; it saves
                // nothing.
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });

        blurSeekBar.setOnSeekbarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    blurLevel = progress;
                    beautyManager.setBlur(blurLevel / 100f);
                    persistBeautyLevels();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar seekBar) {
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });

        eyeSeekBar.setOnSeekbarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    eyeLevel = progress;
                    beautyManager.setEye(eyeLevel / 100f);
                    persistBeautyLevels();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar seekBar) {
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });

        faceSeekBar.setOnSeekbarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    faceLevel = progress;
                    beautyManager.setFace(faceLevel / 100f);
                    persistBeautyLevels();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar seekBar) {
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });

        // populate data
        LiveBeautyBeautyLevelModel model = BeautyManager.instance.getBeautyModel();
        // Stored fractions are scaled back to ints by truncation, e.g. 0.357f times 100 gives
        // 35.7, which becomes 35.
        whiteLevel = (int) (model.getWhite() * 100);
        blurLevel = (int) (model.getBlur() * 100);
        eyeLevel = (int) (model.getEye() * 100);
        faceLevel = (int) (model.getFace() * 100);

        // These calls run after the listeners are attached, and those listeners act only when
        // fromUser is true.
        whiteSeekBar.setProgress(whiteLevel);
        blurSeekBar.setProgress(blurLevel);
        eyeSeekBar.setProgress(eyeLevel);
        faceSeekBar.setProgress(faceLevel);
    }

    /**
     * Shows at most one slider: 0 white, 1 blur, 2 eye, 3 face; any other value, such as the -1
     * from onPageSelected, hides all four.
     */
    private void updateSeekBarVisibility(int position) {
        switch (position) {
            case 0:
                whiteSeekBar.setVisibility(View.VISIBLE);
                blurSeekBar.setVisibility(View.GONE);
                eyeSeekBar.setVisibility(View.GONE);
                faceSeekBar.setVisibility(View.GONE);
                break;
            case 1:
                whiteSeekBar.setVisibility(View.GONE);
                blurSeekBar.setVisibility(View.VISIBLE);
                eyeSeekBar.setVisibility(View.GONE);
                faceSeekBar.setVisibility(View.GONE);
                break;
            case 2:
                whiteSeekBar.setVisibility(View.GONE);
                blurSeekBar.setVisibility(View.GONE);
                eyeSeekBar.setVisibility(View.VISIBLE);
                faceSeekBar.setVisibility(View.GONE);
                break;
            case 3:
                whiteSeekBar.setVisibility(View.GONE);
                blurSeekBar.setVisibility(View.GONE);
                eyeSeekBar.setVisibility(View.GONE);
                faceSeekBar.setVisibility(View.VISIBLE);
                break;
            default:
                whiteSeekBar.setVisibility(View.GONE);
                blurSeekBar.setVisibility(View.GONE);
                eyeSeekBar.setVisibility(View.GONE);
                faceSeekBar.setVisibility(View.GONE);
        }

    }


    @Override
    public void onBackPressed() {
        // The presenter is released before the default back handling finishes the screen;
        // onDestroy also calls release.
        if (null != beautyManager) {
            beautyManager.release();
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Undoes the EventBus registration from onCreate, removes the foreground listener, then
        // releases the presenter if one was created.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        AppForegroundMonitor.getInstance().removeListener(appForegroundListener);
        if (null != beautyManager) {
            beautyManager.release();
        }
    }

}
