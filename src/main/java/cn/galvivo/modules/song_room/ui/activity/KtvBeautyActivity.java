/*
 * Shows a front-camera preview through TXUGCRecord and lets the user tune four beauty levels and a
 * filter. onCreate registers with EventBus and the dispatcher, builds the tab strip, pager and
 * seek bars, then checks camera and microphone permission before start opens the preview. Each
 * preview frame's texture goes through processTexture, which returns it unchanged while
 * BeautyManager reports default settings and otherwise lazily creates an EffectRenderHelper to
 * process it. Seek bar moves update int fields, a finished touch writes all four into
 * BeautyManager, and BeautySettingEvent messages switch the visible seek bar or change the filter.
 * releaseRecorder tears down the recorder and renderer on back press and in onDestroy.
 */
package cn.galvivo.modules.song_room.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import cn.galvivo.R;
import beauty.BeautyManager;
import effect.EffectRenderHelper;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.modules.album_new.ui.views.SeekBarWithPercent;
import cn.galvivo.modules.live_trtc.bean.LiveBeautyBeautyLevelModel;
import cn.galvivo.modules.song_room.model.event.BeautySettingEvent;
import cn.galvivo.modules.song_room.ui.fragment.KtvBeautyFragment;
import cn.galvivo.modules.song_room.ui.fragment.KtvFilterFragment;
import cn.galvivo.ui.adapter.CommonFragmentPagerAdapter;
import cn.galvivo.util.EventUtil.BeautySettingDispatcher;
import cn.galvivo.util.LogUtil;

import cn.galvivo.utilcode.util.PermissionUtils;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXRecordCommon;
import com.tencent.ugc.TXUGCRecord;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import helper.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Camera preview screen with beauty seek bars and a beauty/filter pager. BeautyManager stores each
 * level as a 0..1 float, and the UI shows it as a 0..100 int.
 */
public class KtvBeautyActivity extends BaseActivity {

    private final String TAG = "BeautyActivity";

    /**
     * After updateSeekBarVisibility runs, at most one of these four is visible; positions 0..3 map
     * to white, blur, eye and face.
     */
    private SeekBarWithPercent whiteSeekBar;
    private SeekBarWithPercent blurSeekBar;
    private SeekBarWithPercent eyeSeekBar;
    private SeekBarWithPercent faceSeekBar;

    private TXCloudVideoView videoView;//预览画面
    /**
     * Set in start and nulled by releaseRecorder; it stays null until permission is granted, which
     * is why releaseRecorder checks it first.
     */
    private TXUGCRecord recorder;
    /**
     * Created on the first frame with non-default beauty in processTexture, and nulled by
     * onTextureDestroyed or releaseRecorder, so a later frame builds a fresh one.
     */
    EffectRenderHelper effectRenderer;

    boolean recordStarted;

    /**
     * These hold seek bar progress (0..100). BeautyManager is written only when a touch ends,
     * through saveBeautyLevels.
     */
    int whiteLevel;
    int faceLevel;
    int blurLevel;
    int eyeLevel;

    ViewPager viewPager;
    Handler mHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ktv_beauty);
        // Lets onMessage receive BeautySettingEvent on the main thread; undone in onDestroy.
        EventBus.getDefault().register(this);
        mHandler = new Handler();
        initViews();
        // Paired with removeListener in onDestroy.
        BeautySettingDispatcher.getInstance().addListener(beautySettingListener);

        // Runs after initViews, so videoView has been found before start hands it to the recorder.
        requestPermissions();
    }

    /**
     * If both permissions are already granted, start runs at once; otherwise PermissionUtils asks,
     * and a denial finishes the activity, so the preview is never opened without both.
     */
    private void requestPermissions() {
        if(
                ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                ){
            PermissionUtils permissionUtils = PermissionUtils.permission("CAMERA", "MICROPHONE");
            permissionUtils.callback(new PermissionUtils.SimpleCallback() {
                @Override
                public void onGranted() {
                    start();
                }

                @Override
                public void onDenied() {
                    finish();
                }
            });
            permissionUtils.request();
        }else {
            start();
        }

    }

    /**
     * initBeautyLevels runs first so the seek bars show BeautyManager's stored values; then the
     * close button, the two-title strip and the pager of KtvBeautyFragment and KtvFilterFragment
     * are wired together.
     */
    private void initViews() {
        videoView = findViewById(R.id.video_view);

        initBeautyLevels();

        TextView close = findViewById(R.id.txt_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 构建联动
        MagicIndicator magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator2);
        viewPager = findViewById(R.id.viewpager);

        // Title index 0 is the beauty tab and 1 the filter tab, matching the order of fragmentList
        // below.
        List<String> name =new ArrayList<>();
        name.add("美颜");
        name.add("滤镜");

        CommonNavigator commonNavigator = new CommonNavigator(this);

        // setAdjustMode自动适应屏幕宽度
        commonNavigator.setAdjustMode(true);

        // getTitleView is called once per title, so i is 0 or 1 here; a click on a title scrolls
        // the pager to that page.
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return name.size();
            }
            @Override
            public IPagerTitleView getTitleView(Context context, final int i) {
                CommonPagerTitleView simplePagerTitleView = new CommonPagerTitleView(context);

                SimplePagerTitleView titleView = new SimplePagerTitleView(context);
                titleView.setText(name.get(i));     // 标题文本
                simplePagerTitleView.setContentView(titleView); // 标题内容视图

                // 未选中与选中时的颜色
                titleView.setNormalColor(getResources().getColor(R.color.c_7a87a8));
                titleView.setSelectedColor(getResources().getColor(R.color.c_ffffff));
                // The first title is 18sp and the second 16sp; the size is fixed when the view is
                // built and does not follow the selection.
                if (i==0){
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
                }else{
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                }
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewPager.setCurrentItem(i,true);

                    }
                });//i参数是指第几个位置的标签
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // No indicator is drawn under the titles; only the normal and selected title
                // colors mark the current page.
                return null;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Keeps the title strip's selection in step with the pager's scrolling and page changes.
        ViewPagerHelper.bind(magicIndicator, viewPager);

        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(new KtvBeautyFragment());
        fragmentList.add(new KtvFilterFragment());

        CommonFragmentPagerAdapter adapter = new CommonFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);
        // Page order must match the name list, or a title click would open the other fragment.
        viewPager.setAdapter(adapter);
        //设置缓存数量
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pager positions here are only 0 and 1, so a page change shows the white bar (0)
                // or the blur bar (1); positions 2 and 3 arrive only through onMessage.
                updateSeekBarVisibility(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Each listener copies progress into its field on every change, whether or not it came from
     * the user, and saves all four levels when a touch ends.
     */
    private void initBeautyLevels(){
        whiteSeekBar = findViewById(R.id.white_seek_bar);
        blurSeekBar = findViewById(R.id.blur_seek_bar);
        eyeSeekBar = findViewById(R.id.eye_seek_bar);
        faceSeekBar = findViewById(R.id.face_seek_bar);

        whiteSeekBar.setOnSeekbarChangeListener(new SeekBarWithPercent.OnSeekbarListener() {
            @Override
            public void onProgressChanged(SeekBarWithPercent seekbar, int progress, boolean fromUser) {
                whiteLevel = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBarWithPercent seekbar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBarWithPercent seekbar) {
                saveBeautyLevels();
            }
        });


        blurSeekBar.setOnSeekbarChangeListener(new SeekBarWithPercent.OnSeekbarListener() {
            @Override
            public void onProgressChanged(SeekBarWithPercent seekbar, int progress, boolean fromUser) {
                blurLevel = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBarWithPercent seekbar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBarWithPercent seekbar) {
                saveBeautyLevels();
            }
        });


        eyeSeekBar.setOnSeekbarChangeListener(new SeekBarWithPercent.OnSeekbarListener() {
            @Override
            public void onProgressChanged(SeekBarWithPercent seekbar, int progress, boolean fromUser) {
                eyeLevel = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBarWithPercent seekbar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBarWithPercent seekbar) {
                saveBeautyLevels();
            }
        });

        faceSeekBar.setOnSeekbarChangeListener(new SeekBarWithPercent.OnSeekbarListener() {
            @Override
            public void onProgressChanged(SeekBarWithPercent seekbar, int progress, boolean fromUser) {
                faceLevel = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBarWithPercent seekbar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBarWithPercent seekbar) {
                saveBeautyLevels();
            }
        });

        // Stored levels are loaded after the listeners are attached; if setProgress reports
        // through onProgressChanged, it only writes back the value just set.
        LiveBeautyBeautyLevelModel model = BeautyManager.instance.getBeautyModel();
        // config to ui
        whiteLevel = (int)(100*model.getWhite());
        blurLevel = (int)(100*model.getBlur());
        eyeLevel = (int)(100*model.getEye());
        faceLevel = (int)(100*model.getFace());

        whiteSeekBar.setProgress(whiteLevel);
        blurSeekBar.setProgress(blurLevel);
        eyeSeekBar.setProgress(eyeLevel);
        faceSeekBar.setProgress(faceLevel);
    }

    /**
     * 保存美化等级
     */
    final void saveBeautyLevels(){
        // A fresh model is built from all four fields, so every save writes every level, not only
        // the one whose touch just ended; for example whiteLevel 40 is stored as 0.4f.
        LiveBeautyBeautyLevelModel model = new LiveBeautyBeautyLevelModel();
        model.setWhite(whiteLevel/100.0f);
        model.setFace(faceLevel/100.0f);
        model.setEye(eyeLevel/100.0f);
        model.setBlur(blurLevel/100.0f);
        BeautyManager.instance.setBeautyModel(model);
    }


    final void updateSeekBarVisibility(int position){
        // Positions 0..3 show exactly one bar; any other value, such as -1 or 4, hides all four.
        switch (position){
            case 0://美白
                whiteSeekBar.setVisibility(View.VISIBLE);
                blurSeekBar.setVisibility(View.GONE);
                eyeSeekBar.setVisibility(View.GONE);
                faceSeekBar.setVisibility(View.GONE);
                break;
            case 1://磨皮
                whiteSeekBar.setVisibility(View.GONE);
                blurSeekBar.setVisibility(View.VISIBLE);
                eyeSeekBar.setVisibility(View.GONE);
                faceSeekBar.setVisibility(View.GONE);
                break;
            case 2://大眼
                whiteSeekBar.setVisibility(View.GONE);
                blurSeekBar.setVisibility(View.GONE);
                eyeSeekBar.setVisibility(View.VISIBLE);
                faceSeekBar.setVisibility(View.GONE);
                break;
            case 3://瘦脸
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
     * Each part is nulled after release, so a second call, such as onBackPressed followed by
     * onDestroy, does nothing.
     */
    public void releaseRecorder(){
        if(recorder!=null) {
            recorder.stopCameraPreview();
            recorder.setVideoRecordListener(null);
            recorder.release();
            recorder = null;
        }

        if(effectRenderer!=null){
            effectRenderer.release();
            effectRenderer = null;
        }
    }



    @Override
    protected void onDestroy() {
        // Releases the camera and renderer before the base class tears the activity down; the
        // registrations made in onCreate are undone afterwards.
        releaseRecorder();
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        BeautySettingDispatcher.getInstance().removeListener(beautySettingListener);
    }

    @Override
    public void onBackPressed() {
        // Runs before the default back handling finishes the activity; onDestroy later finds both
        // fields already null.
        releaseRecorder();
        super.onBackPressed();
    }

    /**
     * type 0 carries a seek bar position for updateSeekBarVisibility; type 1 carries a filter name
     * in its message; any other type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(BeautySettingEvent event) {
        if (event == null) return;

        Log.e(TAG, "onMessage: " + event.type + " " + event.position + "  " + event.getMsg());

        if (event.type == 0) {
            updateSeekBarVisibility(event.position);
        } else if (event.type == 1) {
            // 渲染器只在处理纹理时才创建
            if (effectRenderer != null) {
                effectRenderer.setFilter(event.getMsg());
            }
            // Stored even when no renderer exists yet, so the choice is kept in BeautyManager.
            BeautyManager.instance.setFilterResource(event.getMsg());
        }
    }


    /**
     * Reached from requestPermissions once both permissions are granted; it gets the recorder from
     * the application context, installs the texture hook, then starts a preview-only session into
     * videoView.
     */
    public void start(){
        LogUtil.log(TAG,"start,mVideoView="+videoView);
        recorder = TXUGCRecord.getInstance(this.mContext.getApplicationContext());

        recorder.setVideoProcessListener(new TXUGCRecord.VideoCustomProcessListener() {
            @Override
            public int onTextureCustomProcess(int inTextureId, int width, int height) {
                // Each preview frame passes through processTexture, and the id it returns is
                // handed back to the recorder in place of the input.
                return processTexture( inTextureId, width, height);
            }

            @Override
            public void onDetectFacePoints(float[] points) {
            }

            @Override
            public void onTextureDestroyed() {
                // Dropping the renderer here makes processTexture create and initialize a new one
                // on the next frame with non-default beauty.
                if(effectRenderer!=null) {
                    effectRenderer.release();
                    effectRenderer = null;
                }
            }



        });

        TXRecordCommon.TXUGCSimpleConfig config = new TXRecordCommon.TXUGCSimpleConfig();
        // 视频清晰度
        config.videoQuality = 2;
        // 是否前置摄像头
        config.isFront = true;
        // 视频录制最小时长
        config.minDuration = 5 * 1000;
        // 视频录制最大时长
        config.maxDuration = 60 * 1000;
        // 是否开启点击聚焦和手势调焦
        config.touchFocus = false;
        // 录制成功后是否启动视频编辑来裁剪视频或添加音乐和特效
        config.needEdit = true;
        // Only the preview is started here; this screen makes no call that begins recording.
        recorder.startCameraSimplePreview(config, videoView);
    }


    /**
     * The input id comes back untouched while BeautyManager reports default settings, and also
     * when the renderer throws, so a failed effect leaves the plain camera frame on screen instead
     * of ending the preview.
     */
    final int processTexture(int textureId, int width, int height)  {
        LogUtil.log(TAG,"setBeauty,textureId="+textureId+",width="+width+",height="+height);
        // Read on every frame, so moving between default and non-default settings takes effect on
        // the next frame without restarting the preview.
        boolean noBeauty = BeautyManager.instance.isBeautyDefault();
        LogUtil.log(TAG,"setBeauty,noBeauty = "+noBeauty);

        if(noBeauty){
            return textureId;
        }else {
            // Created on first need and set up with initialize then initEffects before its first
            // processTexture call.
            if (effectRenderer == null) {
                effectRenderer = new EffectRenderHelper(this.mContext);
                effectRenderer.initialize();
                effectRenderer.initEffects();
            }

            LogUtil.log(TAG,"setBeauty,width = "+width+",height = "+height);
            LogUtil.log(TAG,"setBeautybefore ftx = "+textureId);

            try {
                // If this throws, textureId has not been reassigned, so the catch below returns
                // the original input id.
                textureId = effectRenderer.processTexture(textureId, width, height);
            }catch (Exception e){
                e.printStackTrace();
                LogUtil.log(TAG,"setBeauty,mEffectRenderHelper.processTextureNoGL,error = "+e.getMessage());
                return textureId;
            }
            LogUtil.log(TAG,"setBeautyafter ftx = "+textureId);

            return textureId;
        }
    }

    private BeautySettingDispatcher.BeautySettingListener beautySettingListener = new BeautySettingDispatcher.BeautySettingListener(){
            @Override
            public int getEventType() {
                return 0;
            }

            @Override
            public void onEvent() {

            }
    };

    /**
     * No extras are passed; the screen reads all of its state from BeautyManager.
     */
    public static void launch(Context context){
        Intent intent = new Intent(context, KtvBeautyActivity.class);
        context.startActivity(intent);
    }
}
