/*
 * A portrait screen that shows a live camera preview with beauty effects, lets the user tune four
 * beauty levels with sliders and pick a filter, and stores the result in the shared BeautyManager
 * singleton. onCreate registers with EventBus, builds the views, creates and initialises a
 * CameraPreviewPresenter, and starts the preview only once camera and microphone permission are
 * both held. BeautySettingEvent messages drive the screen: type 0 chooses which single slider is
 * visible, and type 1 applies a filter path to both the presenter and BeautyManager. Each slider
 * move stores an int level, pushes level/100 to the presenter and rebuilds the stored model from
 * all four level fields.
 */
package cn.galvivo.modules.song_room.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.ktv.CameraPreviewPresenter;

import beauty.BeautyManager;

import helper.ViewPagerHelper;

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

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import live.ktv.listener.CompleteEmitter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Holds the preview presenter, the four sliders and their int levels for the screen's lifetime;
 * the level fields are the source for every model written to BeautyManager.
 */
public class KtvBeautyPortraitActivity extends BaseActivity {

    private final String logTag = "BeautyActivity";

    private RelativeLayout cameraContainer;
    /**
     * The per-screen preview presenter, separate from the BeautyManager singleton that keeps
     * settings; it is released on back, on confirm and in onDestroy.
     */
    private CameraPreviewPresenter beautyManager;
    /**
     * The default here is replaced in initView by the saved "ktv_camera_direction" preference
     * before the presenter is built.
     */
    private boolean frontCamera = true;

    private SeekBarWithPercent whiteSeekBar;
    private SeekBarWithPercent blurSeekBar;
    private SeekBarWithPercent eyeSeekBar;
    private SeekBarWithPercent faceSeekBar;

    /**
     * Slider progress values kept as ints; every consumer divides by 100f, so a progress of 35
     * becomes 0.35.
     */
    private int whiteLevel;
    private int blurLevel;
    private int eyeLevel;
    private int faceLevel;
    private ViewPager viewPager;
    /**
     * Set to true when permissions are granted from the request dialog, and reset to false by the
     * foreground listener.
     */
    private boolean needRestartCamera;

    private Handler handler;

    /**
     * Starts the screen with no extras; all initial state comes from preferences and
     * BeautyManager.
     */
    public static void showActivity(Context context) {
        Intent intent = new Intent(context, KtvBeautyPortraitActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Releases the preview presenter before the default back handling finishes the activity.
        if (beautyManager != null) {
            beautyManager.onDestroy();
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beauty_ktv);

        // Registered before the views exist, so onMessage may arrive once initView has run; it is
        // unregistered in onDestroy.
        EventBus.getDefault().register(this);
        handler = new Handler();
        initView();
        // Must follow initView, because the presenter needs cameraContainer, which initView looks
        // up.
        beautyManager = new CameraPreviewPresenter(this, cameraContainer, false);
        beautyManager.init();
        beautyManager.setUseBeauty(true);
        // Runs last so the preview starts only after init and setUseBeauty have configured the
        // presenter.
        checkPermissionsAndStart();
    }

    private void initView() {
        // Restores the last camera direction; the switch button below flips and saves it, so the
        // next visit opens with the same camera.
        frontCamera = MyPreference.INSTANCE.getAttributeBoolean("ktv_camera_direction", true);
        cameraContainer = (RelativeLayout) findViewById(R.id.ktv_beauty_cameraContainer);
        initSeekBars();
        findViewById(R.id.ktv_beauty_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frontCamera = !frontCamera;
                MyPreference.INSTANCE.setAttributeBoolean("ktv_camera_direction", frontCamera);
                beautyManager.switchCamera(frontCamera);
            }
        });

        findViewById(R.id.cancel_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the current levels first, then waits for the presenter's release callback
                // before finishing, so the activity stays open until release has completed.
                applyBeautyLevels();
                beautyManager.releaseWithCallback(new CompleteEmitter() {
                    @Override
                    public void onComplete() {
                        finish();
                    }
                });
            }
        });
        final MagicIndicator magicIndicator = findViewById(R.id.magic_indicator);
        viewPager = findViewById(R.id.fragment_viewpaper);


        // Title order must match the fragment order below: index 0 is the beauty fragment and
        // index 1 is the filter fragment.
        final List<String> titles = new ArrayList<>();
        titles.add("美颜");
        titles.add("滤镜");

        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the two titles evenly across the indicator width.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // Sizes are given in dp and converted to pixels so the underline looks the same on
                // every screen density.
                indicator.setLineHeight(AppUtil.dp2px(4.0f));
                indicator.setLineWidth(AppUtil.dp2px(24.0f));
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setRoundRadius(AppUtil.dp2px(2.0f));
                indicator.setColors(Color.parseColor("#FFFA3C48"));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                SimplePagerTitleView titleView = new SimplePagerTitleView(context);
                titleView.setNormalColor(Color.parseColor("#52A4A7AC"));
                titleView.setSelectedColor(Color.WHITE);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                titleView.setText(titles.get(position));
                titleView.setPadding(30, 0, 30, 0);
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // position is the final parameter captured by this listener, so each title
                        // jumps to its own page, with animation.
                        viewPager.setCurrentItem(position, true);
                    }
                });
                return titleView;
            }
        });

        magicIndicator.setNavigator(commonNavigator);
        // Links the indicator to the pager's scroll and selection so the underline follows swipes
        // as well as title taps.
        ViewPagerHelper.bind(magicIndicator, viewPager);

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new KtvBeautyFragment());
        fragments.add(new KtvFilterFragment());
        CommonFragmentPagerAdapter adapter = new CommonFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // With only two pages, a limit of 1 keeps both fragments alive while the user switches
        // between them.
        viewPager.setOffscreenPageLimit(1);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Opening the filter page (index 1) calls showSlider(-1), which falls to the
                // default case and hides all four sliders. Going back to page 0 shows no slider
                // until a type 0 event arrives.
                if (position == 1) {
                    showSlider(-1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Logs foreground and background changes; on return to the foreground it clears
     * needRestartCamera.
     */
    private AppForegroundMonitor.ForegroundListener appForegroundListener = new AppForegroundMonitor.ForegroundListener() {
        @Override
        public void onBecameForeground() {
            LogUtil.d(logTag, "appForegroundListener,onBecameForeground");
            // Back in the foreground: clear the pending restart flag
            if (needRestartCamera) {
                needRestartCamera = false;
            }
        }

        @Override
        public void onBecameBackground() {
            LogUtil.d(logTag, "appForegroundListener,onBecameBackground");
        }
    };

    @Override
    public void onDestroy() {
        // Unregisters from EventBus so no further events reach this finished activity, detaches
        // the foreground listener, then releases the presenter.
        super.onDestroy();

        EventBus.getDefault().unregister(this);
        AppForegroundMonitor.getInstance().removeListener(appForegroundListener);
        if (beautyManager != null) {
            beautyManager.onDestroy();
        }
    }

    /**
     * Delivered on the main thread, so showSlider can change view visibility directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(BeautySettingEvent event) {
        if (event == null) return;
        Log.e(logTag, "onMessage: " + event.type + " " + event.position + "  " + event.getMsg());
        // Type 0 carries a beauty item index in position. Type 1 carries a filter path in its
        // message. Other types are only logged.
        if (event.type == 0) {
            int postion = event.position;
            showSlider(postion);
        } else if (event.type == 1) {
            // The presenter applies the filter to the live preview, and BeautyManager keeps it as
            // the stored setting.
            beautyManager.setFilterPath(event.getMsg());
            BeautyManager.INSTANCE.setFilterResource(event.getMsg());
        }
    }

    /**
     * Both CAMERA and RECORD_AUDIO must be granted for an immediate preview. If either is missing,
     * both are requested together with their explanation strings.
     */
    private void checkPermissionsAndStart() {
        boolean perssionSuccess = true;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            perssionSuccess = false;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            perssionSuccess = false;
        }

        if (perssionSuccess) {
            beautyManager.preview();
        } else {
            List<PermissionBean> list = new ArrayList<>();
            // Each entry pairs a permission key with a display name and an explanation, both read
            // from string resources.
            list.add(new PermissionBean("CAMERA", mContext.getString(R.string.permission_camera_name), mContext.getString(R.string.permission_na_camera_msg)));
            list.add(new PermissionBean("MICROPHONE", mContext.getString(R.string.permission_mic_name), mContext.getString(R.string.permission_na_mic_msg)));

            PermissionHelper.INSTANCE.request(mContext, list, new PermissionHelper.PermissionCallback() {
                @Override
                public void onDenied(@NonNull List<String> deniedList, @NonNull List<String> deniedAgainList) {
                    // On denial only a short toast is shown, and the preview is not started.
                    ToastUtil.showShortToast(KtvBeautyPortraitActivity.this, "未授权，预览失败！");
                }

                @Override
                public void onGranted(@NonNull List<String> grantedList) {
                    // After a grant from the dialog the preview is started here, because the
                    // direct call above was skipped.
                    needRestartCamera = true;
                    beautyManager.preview();
                }
            });
        }
    }


    /**
     * Attaches the listeners first and then loads the stored model into the sliders. Each listener
     * ignores changes that are not from the user, so this initial load does not write anything
     * back.
     */
    private void initSeekBars() {
        whiteSeekBar = (SeekBarWithPercent) findViewById(R.id.beauty_white_seekbar);
        blurSeekBar = (SeekBarWithPercent) findViewById(R.id.beauty_blur_seekbar);
        eyeSeekBar = (SeekBarWithPercent) findViewById(R.id.beauty_eye_seekbar);
        faceSeekBar = (SeekBarWithPercent) findViewById(R.id.beauty_face_seekbar);
        whiteSeekBar.setOnSeekbarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress calls made during initialisation report fromUser as false, so they
                // return here without changing the level or the stored model.
                if (!fromUser) return;
                whiteLevel = progress;
                // Applies the new level to the live preview at once, e.g. progress 60 gives 0.6f,
                // then saves all four levels.
                beautyManager.setWhitenLevel(whiteLevel / 100f);
                applyBeautyLevels();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        blurSeekBar.setOnSeekbarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) return;
                blurLevel = progress;
                beautyManager.setRedLevel(blurLevel / 100f);
                applyBeautyLevels();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        eyeSeekBar.setOnSeekbarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) return;
                eyeLevel = progress;
                beautyManager.setSmoothLevel(eyeLevel / 100f);
                applyBeautyLevels();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        faceSeekBar.setOnSeekbarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) return;
                faceLevel = progress;
                beautyManager.setThinLevel(faceLevel / 100f);
                applyBeautyLevels();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Stored values are floats scaled by 100 and truncated by the int cast; for example, 0.357
        // becomes (int) 35.7 = 35.
        LiveBeautyBeautyLevelModel beautyModel = BeautyManager.INSTANCE.getBeautyModel();
        whiteLevel = (int) (beautyModel.getWhite() * 100);
        blurLevel = (int) (beautyModel.getBlur() * 100);
        eyeLevel = (int) (beautyModel.getEye() * 100);
        faceLevel = (int) (beautyModel.getFace() * 100);
        // These calls run after the listeners are attached, but the fromUser guard makes the
        // listeners ignore them.
        whiteSeekBar.setProgress(whiteLevel);
        blurSeekBar.setProgress(blurLevel);
        eyeSeekBar.setProgress(eyeLevel);
        faceSeekBar.setProgress(faceLevel);
    }

    /**
     * Builds a new model from all four fields each time, so one slider change also saves the
     * current values of the other three. For example, white 35 with the rest at 0 stores 0.35, 0,
     * 0, 0.
     */
    private void applyBeautyLevels() {
        LiveBeautyBeautyLevelModel model = new LiveBeautyBeautyLevelModel();
        model.setWhite(whiteLevel / 100f);
        model.setFace(faceLevel / 100f);
        model.setEye(eyeLevel / 100f);
        model.setBlur(blurLevel / 100f);
        BeautyManager.INSTANCE.setBeautyModel(model);
    }

    /**
     * Shows only the slider for index 0–3: white, blur, eye or face. Any other index, such as the
     * -1 sent when the filter page opens, hides all four.
     */
    private void showSlider(int i) {
        switch (i) {
            //美白
            case 0:
                whiteSeekBar.setVisibility(View.VISIBLE);
                blurSeekBar.setVisibility(View.GONE);
                eyeSeekBar.setVisibility(View.GONE);
                faceSeekBar.setVisibility(View.GONE);
                break;
            //磨皮
            case 1:
                whiteSeekBar.setVisibility(View.GONE);
                blurSeekBar.setVisibility(View.VISIBLE);
                eyeSeekBar.setVisibility(View.GONE);
                faceSeekBar.setVisibility(View.GONE);
                break;
            //大眼
            case 2:
                whiteSeekBar.setVisibility(View.GONE);
                blurSeekBar.setVisibility(View.GONE);
                eyeSeekBar.setVisibility(View.VISIBLE);
                faceSeekBar.setVisibility(View.GONE);
                break;
            //瘦脸
            case 3:
                whiteSeekBar.setVisibility(View.GONE);
                blurSeekBar.setVisibility(View.GONE);
                eyeSeekBar.setVisibility(View.GONE);
                faceSeekBar.setVisibility(View.VISIBLE);
                break;
            // Reached for -1 from the filter page and for any event index outside 0–3.
            default:
                whiteSeekBar.setVisibility(View.GONE);
                blurSeekBar.setVisibility(View.GONE);
                eyeSeekBar.setVisibility(View.GONE);
                faceSeekBar.setVisibility(View.GONE);
                break;
        }
    }
}
