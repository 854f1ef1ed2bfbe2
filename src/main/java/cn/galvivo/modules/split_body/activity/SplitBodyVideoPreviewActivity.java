/*
 * Shows a preview of a split-body video described by a VideoCheckResponse in the launching Intent,
 * then hands the same data to the share screen. showActivity copies a builder's fields into Intent
 * extras. onCreate reads them back through loadIntentExtras and builds the views in initView only
 * when a response arrived; initView sets up the player and then sizes the poster through
 * initThumbnail. Playback uses the remote mp4 URL when there is one and the local file otherwise,
 * and onDestroy passes that local path to FileUtil for deletion. onClick either closes the screen
 * or packs the stored fields into a SplitBodyShareBuilder for SplitBodyShareActivity.
 */
package cn.galvivo.modules.split_body.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.bean.VideoCheckResponse;
import cn.galvivo.evvivo.ui.playerview.JZMediaExo;
import cn.galvivo.modules.album_new.model.bean.SplitBodyShareBuilder;
import cn.galvivo.modules.album_new.model.bean.SplitBodyVideoPreviewBuilder;
import cn.galvivo.modules.split_body.manager.SplitBodySingleManager;
import cn.galvivo.modules.workroom.view.WorkRoomCoursePlayer;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.renderer.VideoReader;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.util.FileUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.FilePathUtil;
import cn.jzvd.JZDataSource;
import cn.jzvd.Jzvd;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import analytics2.StatUtil;

import app.util2.ImageLoader;
import app.util2.StringUtil;
import cn.galvivo.util.ToastUtils2;

import app.splitbody.SplitBodyConstUtil;

public class SplitBodyVideoPreviewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tag for the size debug line written in initThumbnail.
     */
    public final String logTag = "SplitBodyVideoDetailActivity";

    /**
     * Each builder getter becomes an extra under the key that loadIntentExtras reads back, so a
     * key renamed here must be renamed there too.
     */
    public static void showActivity(Activity activity, SplitBodyVideoPreviewBuilder builder) {
        Intent intent = new Intent(activity, SplitBodyVideoPreviewActivity.class);
        intent.putExtra("video_response", builder.getVideo_check_response());
        intent.putExtra("temp_id", builder.getTemp_id());
        intent.putExtra("place", builder.getPlace());
        intent.putExtra("template_id", builder.getTemplate_id());
        intent.putExtra("template_name", builder.getTemplate_name());
        intent.putExtra("copy_video_id", builder.getCopy_video_id());
        intent.putExtra("topic_id", builder.getTopic_id());
        intent.putExtra("author_id", builder.getAuthor_id());
        intent.putExtra("demo_id", builder.getDemo_id());
        intent.putExtra("feed_demo_id", builder.getFeed_demo_id());
        intent.putExtra("template_vip", builder.getTemplate_vip());
        intent.putExtra("theme_demo_id", builder.getTheme_demo_id());
        intent.putExtra("classify_name", builder.getClassify_name());
        intent.putExtra("theme_name", builder.getTheme_name());
        // Read back into createdByLocal, which is later passed to SplitBodyConstUtil.buildVideo
        // when sharing.
        intent.putExtra("isCreateByLocal", builder.isCreateByLocal());
        activity.startActivity(intent);
    }

    public TopBar topBar;
    public WorkRoomCoursePlayer coursePlayer;
    public TextView shareButton;

    /**
     * Poster size in pixels, computed inside the runnable that initThumbnail posts, so it is set
     * only after the player has been laid out.
     */
    public int thumbWidth;
    public int thumbHeight;

    //接收参数
    public VideoCheckResponse videoCheckResponse;
    public String tempId;
    public String place;
    public String templateId;
    public String templateName;
    public String copyVideoId;
    /**
     * The -1 stays only when no response arrived; otherwise loadIntentExtras overwrites it, using
     * 0 when the extra is absent.
     */
    public int topicId = -1;
    public String authorId;
    public String demoId;
    public String feedDemoId;
    public int templateVip;
    public String themeDemoId;
    public String classifyName;
    public String themeName;

    /**
     * When non-empty, this URL is played in preference to localVideoPath.
     */
    public String videoUrl;
    public String logoUrl;
    public String logoPath;
    public String localVideoPath;
    public boolean createdByLocal = false;

    /**
     * Taken from the response; if either is 0, initThumbnail reads both from the local file
     * instead.
     */
    public int videoWidth;
    public int videoHeight;

    public VideoReader videoReader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reported before the extras are checked, so it fires even when the screen closes at once.
        StatUtil.onEvent(62008022);
        setContentView(R.layout.split_body_video_preview_activity_layout);
        loadIntentExtras();
        // finish() does not end onCreate, so this return keeps initView from running with no URL
        // or path to play.
        if (videoCheckResponse == null) return;
        initView();
    }

    @Override
    public void onDestroy() {
        // localVideoPath is set only when a response arrived.
        FileUtil.INS.deleteFileOnExist(localVideoPath);
        super.onDestroy();
    }

    @Override
    public void onStop() {
        // The player is null when initView never ran, as after an early finish in onCreate.
        if (coursePlayer != null) {
            // Clicking the start button while the player is playing pauses it, so playback does
            // not go on in the background.
            if (coursePlayer.state == Jzvd.STATE_PLAYING) {
                coursePlayer.startButton.performClick();
            }
        }
        super.onStop();
    }

    public final void loadIntentExtras() {
        videoCheckResponse = getIntent().getParcelableExtra("video_response");
        // With no response there is no video path or size to work with, so the screen closes, and
        // neither the remaining extras are read nor the views set up.
        if (videoCheckResponse == null) {
            ToastUtils2.showShortToast("数据异常，请重试");
            finish();
            return;
        }
        // Only this local path is resolved; the URL and logo fields are copied from the response
        // as they are.
        localVideoPath = FilePathUtil.resolvePath(videoCheckResponse.mp4_path);
        videoUrl = videoCheckResponse.mp4_url;
        logoUrl = videoCheckResponse.logo_url;
        logoPath = videoCheckResponse.logo_path;
        videoWidth = videoCheckResponse.mp4_width;
        videoHeight = videoCheckResponse.mp4_height;

        tempId = getIntent().getStringExtra("temp_id");
        place = getIntent().getStringExtra("place");
        topicId = getIntent().getIntExtra("topic_id", 0);
        templateId = getIntent().getStringExtra("template_id");
        templateName = getIntent().getStringExtra("template_name");
        classifyName = getIntent().getStringExtra("classify_name");
        themeName = getIntent().getStringExtra("theme_name");
        copyVideoId = getIntent().getStringExtra("copy_video_id");
        authorId = getIntent().getStringExtra("author_id");
        demoId = getIntent().getStringExtra("demo_id");
        feedDemoId = getIntent().getStringExtra("feed_demo_id");
        templateVip = getIntent().getIntExtra("template_vip", 0);
        themeDemoId = getIntent().getStringExtra("theme_demo_id");
        createdByLocal = getIntent().getBooleanExtra("isCreateByLocal", false);
    }

    public final void initThumbnail() {
        // A zero dimension would make the ratio below infinite or NaN, so the real size is read
        // from the video file first.
        if (videoWidth == 0 || videoHeight == 0) {
            //TODO 可以将宽高传递过来 不用每次都读取
            videoReader = new VideoReader(FilePathUtil.resolvePath(localVideoPath));
            videoWidth = videoReader.getVideoWidth();
            videoHeight = videoReader.getVideoHeight();
            videoReader.close();
        }

        LogUtil.debug(logTag, "width = " + videoWidth + ", height = " + videoHeight + ", logoPath = " + logoUrl);
        // Example: 1920x1080 gives a ratio of about 1.78; 720x1280 gives 0.5625.
        float ratio = videoWidth * 1.0f / videoHeight;

        // Posted so that getWidth and getHeight are read after layout; read any earlier, they
        // could still be 0.
        coursePlayer.post(() -> {
            int viewWidth = coursePlayer.getWidth();
            int viewHeight = coursePlayer.getHeight();

            // Landscape fits the view width: in a 1080x1500 view, 1920x1080 gives 1080x607.
            // Anything else, a square included, fits the height: 720x1280 gives 843x1500.
            if (ratio > 1) {
                thumbWidth = viewWidth;
                thumbHeight = (int) (viewWidth / ratio);
            } else {
                thumbHeight = viewHeight;
                thumbWidth = (int) (viewHeight * ratio);
            }
            setThumbWidthAndHeight(thumbWidth, thumbHeight);

            coursePlayer.posterImageView.setVisibility(View.VISIBLE); //显示第一帧
            // An empty logo URL falls back to the local logo file.
            if (StringUtil.isEmpty(logoUrl))
                ImageLoader.loadLocalFile(this, logoPath, 0, coursePlayer.posterImageView);
            else
                ImageLoader.loadImageWithCrossFade(this, logoUrl, 0, coursePlayer.posterImageView);
        });
    }

    /**
     * Gives the poster view an exact box and stretches the image to fill it, so the image takes
     * the box's aspect ratio.
     */
    public void setThumbWidthAndHeight(int width, int height) {
        ViewGroup.LayoutParams layoutParams = coursePlayer.posterImageView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        coursePlayer.posterImageView.setLayoutParams(layoutParams);
        coursePlayer.posterImageView.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    /**
     * Needs the layout set by onCreate, and it assigns coursePlayer before calling initThumbnail,
     * which posts onto that player.
     */
    public final void initView() {
        topBar = findViewById(R.id.topbar);
        topBar.getLeftBtn().setOnClickListener(this);

        coursePlayer = findViewById(R.id.course_player);
        // Set through Jzvd's static method, so it is not tied to this one player instance.
        Jzvd.setVideoImageDisplayType(Jzvd.VIDEO_IMAGE_DISPLAY_TYPE_ADAPTER);
        String url = StringUtil.isNotEmpty(videoUrl) ? videoUrl : localVideoPath;
        coursePlayer.setUp(new JZDataSource(url), Jzvd.SCREEN_NORMAL, JZMediaExo.class);
        // Only the playing callback does anything: it reports a tracking event.
        coursePlayer.setPlayStateListener(new WorkRoomCoursePlayer.PlayStateListener() {
            @Override
            public void onStatePreparing() {

            }

            @Override
            public void onStatePlaying() {
                //播放界面进行埋点
                StatUtil.onEvent(53904020);
            }

            @Override
            public void onStatePause() {
            }

            @Override
            public void onStateError2() {

            }

            @Override
            public void onProgress(int progress, long position, long duration) {

            }

        });

        // Its listener is set only here, and this method runs only when a response exists, so
        // sharing always has response data.
        shareButton = findViewById(R.id.share_tv);
        shareButton.setOnClickListener(this);

        //加载封面并设置宽高
        initThumbnail();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Both the back button and the share text route here, through this activity as listener.
        switch (v.getId()) {
            //返回
            case R.id.left_btn:
                StatUtil.onEvent(53904018);
                finish();
                break;

            //分享
            case R.id.share_tv:
                StatUtil.onEvent(53904019);
                String storage = videoCheckResponse != null ? videoCheckResponse.storage : "";
                Video video = SplitBodyConstUtil.buildVideo(videoCheckResponse, tempId, storage, createdByLocal);
                // The HD flag comes from shared state on SplitBodySingleManager.INS, not from this
                // screen's extras.
                video.setHd(SplitBodySingleManager.INS.mHd);

                //将预览页面的数据传递到分享页面
                SplitBodyShareBuilder shareBuilder = new SplitBodyShareBuilder()
                        .setVideo(video)
                        .setTemp_id(tempId)
                        .setPlace(place)
                        .setTemplate_id(templateId)
                        .setTheme_name(templateName)
                        .setCopy_video_id(copyVideoId)
                        .setTopic_id(topicId)
                        .setAuthor_id(authorId)
                        .setDemo_id(demoId)
                        .setFeed_demo_id(feedDemoId)
                        .setClassify_name(classifyName)
                        .setTheme_name(themeName)
                        .setTemplate_vip(templateVip)
                        .setTheme_demo_id(themeDemoId)
                        .setStorage(storage);

                // Sharing leaves this activity open beneath the share screen; only the back button
                // finishes it.
                SplitBodyShareActivity.showActivity(this, shareBuilder);
                break;
        }
        // Runs after the switch for every click, including the back click that has just called
        // finish.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

}
