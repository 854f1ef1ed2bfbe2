/*
 * A camera preview screen for tuning four beauty levels and one filter, with the chosen values
 * stored in BeautyManager. onCreate builds the views and seek bars, then the
 * CameraPreviewPresenter, and starts the preview only once camera and microphone permission are
 * held. The two tab fragments talk back over EventBus with BeautySettingEvent: type 0 picks which
 * seek bar is shown, and type 1 applies a filter path. Each slider move reaches the presenter as a
 * 0–1 fraction and is saved at once. The complete button saves again and finishes only after the
 * presenter reports that its release is done.
 */
package cn.galvivo.modules.song_room.ui.activity;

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

import live.ktv.listener.CompleteEmitter;

import app.ktv.CameraPreviewPresenter;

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
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.ToastUtil;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import helper.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class KtvBeautyLandActivity extends BaseActivity {
    /**
     * Tag for both LogUtil and Log.e output in this screen.
     */
    private final String logTag = "BeautyActivity";

    /**
     * Assigned in onCreate after initView has run, so listeners wired in initView must only use it
     * on later user input. onBackPressed and onDestroy null-check it.
     */
    private CameraPreviewPresenter cameraController;
    private RelativeLayout previewContainer;

    /**
     * Overwritten in initView from the "ktv_camera_direction" preference, which defaults to true.
     * Each switch-camera click persists the new value.
     */
    private boolean frontCamera = true;
    /**
     * Set to true only in the permission onGranted callback, and cleared by foregroundListener
     * when the app returns to the foreground.
     */
    private boolean permissionGranted;

    private ViewPager viewPager;

    //美颜
    private int whiteLevel;
    /**
     * These four levels hold integer slider progress; the presenter and BeautyManager receive
     * progress / 100f, so progress 35 becomes 0.35f.
     */
    private int blurLevel;
    private int eyeLevel;
    private int faceLevel;
    /**
     * Only one of these four bars is visible at a time, chosen by showSeekBarsForTab.
     */
    private SeekBarWithPercent whiteSeekBar;
    private SeekBarWithPercent blurSeekBar;
    private SeekBarWithPercent eyeSeekBar;
    private SeekBarWithPercent faceSeekBar;

    /**
     * Reads the stored camera direction and wires the seek bars, both buttons, the tab indicator
     * and the pager. It runs before cameraController exists, so nothing here calls the presenter
     * directly.
     */
    private void initView() {
        frontCamera = MyPreference.INSTANCE.getAttributeBoolean("ktv_camera_direction", true);
        previewContainer = (RelativeLayout) findViewById(R.id.previewContainer);

        initSeekBars();

        ((RelativeLayout) findViewById(R.id.direction_layout)).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Toggle, persist and switch in that order, so reopening the screen restores the
                // last camera used.
                frontCamera = !frontCamera;
                MyPreference.INSTANCE.setAttributeBoolean("ktv_camera_direction", frontCamera);
                cameraController.switchCamera(frontCamera);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        ((TextView) findViewById(R.id.complete_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Levels are saved before release starts. finish runs inside the completion
                // callback, so the activity closes only after the presenter has finished
                // releasing.
                saveBeautyLevels();
                cameraController.releaseWithCallback(new CompleteEmitter() {
                    @Override
                    public void onComplete() {
                        finish();
                    }
                });
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        //顶部tab
        MagicIndicator magicIndicator = findViewById(R.id.magic_indicator);
        viewPager = findViewById(R.id.viewpager);
        // The title order must match the fragments list below: index 0 is the beauty tab and index
        // 1 the filter tab.
        final List<String> titles = new ArrayList<>();
        titles.add("美颜");
        titles.add("滤镜");
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the titles evenly across the indicator width instead of letting them
        // scroll.
        commonNavigator.setAdjustMode(true);

        CommonNavigatorAdapter adapter = new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                return titles.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setLineHeight(AppUtil.dp2px(4));
                indicator.setLineWidth(AppUtil.dp2px(24));
                // MODE_EXACTLY draws the line at the fixed 24dp width rather than the title's
                // width.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setRoundRadius(AppUtil.dp2px(2));
                indicator.setColors(Color.parseColor("#FFFA3C48"));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
                simplePagerTitleView.setNormalColor(Color.parseColor("#52A4A7AC"));
                simplePagerTitleView.setSelectedColor(Color.WHITE);
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                simplePagerTitleView.setText(titles.get(index));
                simplePagerTitleView.setPadding(30, 0, 30, 0);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // index is the final parameter captured for this title, so each title
                        // jumps to its own page with animation.
                        viewPager.setCurrentItem(index, true);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                return simplePagerTitleView;
            }
        };
        commonNavigator.setAdapter(adapter);
        magicIndicator.setNavigator(commonNavigator);
        // Keeps the indicator's highlight in step with pager scrolls and page changes.
        ViewPagerHelper.bind(magicIndicator, viewPager);

        //fragments
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new KtvBeautyFragment());
        fragments.add(new KtvFilterFragment());

        CommonFragmentPagerAdapter commonFragmentPagerAdapter = new CommonFragmentPagerAdapter(
                getSupportFragmentManager(), fragments);
        viewPager.setAdapter(commonFragmentPagerAdapter);
        // With only two pages, a limit of 1 keeps both fragments alive, so the beauty tab keeps
        // its state while the filter tab is shown.
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // the filter tab hides all beauty seek bars
                if (position == 1) {
                    showSeekBarsForTab(-1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Finds the four bars, attaches their listeners, then seeds them from BeautyManager's stored
     * model. Listeners are attached before setProgress, and the fromUser guard stops that seeding
     * from calling the presenter.
     */
    private void initSeekBars() {
        whiteSeekBar = findViewById(R.id.skin);
        blurSeekBar = findViewById(R.id.blur);
        eyeSeekBar = findViewById(R.id.eye);
        faceSeekBar = findViewById(R.id.face);

        //美白
        whiteSeekBar.setOnSeekbarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress during seeding fires this with fromUser false while cameraController
                // is still null, so the guard also prevents a null call at startup.
                if (fromUser) {
                    whiteLevel = progress;
                    cameraController.setWhitenLevel(whiteLevel / 100f);
                    // Saving on every step keeps BeautyManager current even if the user leaves
                    // with the back button, which does not save.
                    saveBeautyLevels();
                }
            }

            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar seekBar) {
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });

        //磨皮
        blurSeekBar.setOnSeekbarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    blurLevel = progress;
                    cameraController.setSmoothLevel(blurLevel / 100f);
                    saveBeautyLevels();
                }
            }

            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar seekBar) {
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });

        //大眼
        eyeSeekBar.setOnSeekbarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    eyeLevel = progress;
                    // The eye slider drives setRedLevel on the presenter.
                    cameraController.setRedLevel(eyeLevel / 100f);
                    saveBeautyLevels();
                }
            }

            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar seekBar) {
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });

        //瘦脸
        faceSeekBar.setOnSeekbarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    faceLevel = progress;
                    cameraController.setThinLevel(faceLevel / 100f);
                    saveBeautyLevels();
                }
            }

            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar seekBar) {
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });

        //美颜
        LiveBeautyBeautyLevelModel beautyLevelModel = BeautyManager.INSTANCE.getBeautyModel();
        // Stored fractions are scaled to progress and truncated by the int cast: 0.357f gives
        // 35.7, which becomes 35.
        whiteLevel = (int) (beautyLevelModel.getWhite() * 100);
        blurLevel = (int) (beautyLevelModel.getBlur() * 100);
        eyeLevel = (int) (beautyLevelModel.getEye() * 100);
        faceLevel = (int) (beautyLevelModel.getFace() * 100);

        // These calls are not from the user, so the listeners above only update nothing; the
        // presenter receives these values through its own setup, not from here.
        whiteSeekBar.setProgress(whiteLevel);
        blurSeekBar.setProgress(blurLevel);
        eyeSeekBar.setProgress(eyeLevel);
        faceSeekBar.setProgress(faceLevel);
    }

    /**
     * Builds a fresh model from all four fields, so every save writes the full set together. The
     * filter is stored separately via setFilterResource.
     */
    private void saveBeautyLevels() {
        //保存记录值，下次进来获取
        LiveBeautyBeautyLevelModel corLevel = new LiveBeautyBeautyLevelModel();
        corLevel.setWhite(whiteLevel / 100f);
        corLevel.setFace(faceLevel / 100f);
        corLevel.setEye(eyeLevel / 100f);
        corLevel.setBlur(blurLevel / 100f);
        BeautyManager.INSTANCE.setBeautyModel(corLevel);
    }

    /**
     * Positions 0 to 3 show exactly one bar, in the order white, blur, eye, face; any other value,
     * such as -1 from the filter tab, hides all four.
     */
    private void showSeekBarsForTab(int position) {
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
                break;
        }
    }

    /**
     * On return to the foreground it only clears permissionGranted; the background callback just
     * logs. onDestroy removes this listener from AppForegroundMonitor.
     */
    private AppForegroundMonitor.ForegroundListener foregroundListener = new AppForegroundMonitor.ForegroundListener() {
        @Override
        public void onBecameForeground() {
            LogUtil.log(logTag, "appForegroundListener,onBecameForeground");
            if (permissionGranted) {
                permissionGranted = false;
            }
        }

        @Override
        public void onBecameBackground() {
            LogUtil.log(logTag, "appForegroundListener,onBecameBackground");
        }
    };

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // Release here happens without a completion callback before the default back handling;
        // onDestroy calls release again afterwards.
        if (cameraController != null) {
            cameraController.release();
        }

        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ktv_beauty_land);
        // Registered before the fragments are created in initView, so their first
        // BeautySettingEvent is delivered; it is unregistered in onDestroy.
        EventBus.getDefault().register(this);

        initView();
        // Built after initView because previewContainer is looked up there.
        cameraController = new CameraPreviewPresenter(this, previewContainer, true);
        cameraController.init();
        cameraController.setUseBeauty(true);

        // The permission check comes last, so whichever path starts the preview finds the
        // presenter already initialised with beauty enabled.
        requestCameraPermission();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        AppForegroundMonitor.getInstance().removeListener(foregroundListener);
        if (cameraController != null) {
            cameraController.release();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(BeautySettingEvent event) {
        // Events of any type other than 0 or 1 are logged and otherwise ignored.
        if (event == null) return;
        Log.e(logTag, "onMessage: " + event.type + " " + event.position + "  " + event.getMsg());
        // For type 0, position is a slider index for showSeekBarsForTab. For type 1, the message
        // is a filter path, applied live and then stored for later.
        if (event.type == 0) {
            showSeekBarsForTab(event.position);
        } else if (event.type == 1) {

            cameraController.setFilterPath(event.getMsg());

            BeautyManager.INSTANCE.setFilterResource(event.getMsg());
        }
    }

    private void requestCameraPermission() {
        // Both permissions are required; if either is missing, both are requested together.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED&&
                ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            cameraController.preview();
        } else {
            List<PermissionBean> requests = new ArrayList<>();

            PermissionBean cameraRequest = new PermissionBean("CAMERA", mContext.getString(R.string.dangerous_hint_camera),
                    mContext.getString(R.string.dangerous_hint_camera_message));
            requests.add(cameraRequest);

            PermissionBean microphoneRequest = new PermissionBean("MICROPHONE", mContext.getString(R.string.dangerous_hint_micro),
                    mContext.getString(R.string.dangerous_hint_micro_message));
            requests.add(microphoneRequest);

            PermissionHelper.INSTANCE.request(mContext, requests, new PermissionHelper.PermissionCallback() {
                @Override
                public void onGranted(@NonNull List<String> granted) {
                    permissionGranted = true;
                    cameraController.preview();
                }

                @Override
                public void onDenied(@NonNull List<String> granted, @NonNull List<String> denied) {
                    ToastUtil.showShortToast(KtvBeautyLandActivity.this, "未授权，预览失败！");
                }
            });
        }
    }

    /**
     * Plain launcher with no extras; all state comes from preferences and BeautyManager.
     */
    public static void showActivity(Context context) {
        Intent intent = new Intent(context, KtvBeautyLandActivity.class);
        context.startActivity(intent);
    }
}
