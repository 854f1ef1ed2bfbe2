/*
 * Presents one recommended video together with its author and optional material, and routes the
 * user onward through UnifyJumpHandler. showActivity starts the page with a serializable
 * RecommendBean extra; onCreate takes the first list entry as a LandingRelationBean, reports
 * analytics events and fills the views, and bindVideo sets up QuanPlayer and sizes the cover.
 * onClick reports an event and mostly jumps to a route from the bean before finishing. The page
 * registers on EventBus in onCreate, unregisters in onDestroy, and closes itself when a
 * PopWindowDismissEvent arrives.
 */
package cn.galvivo.modules.main.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import analytics2.StatUtil;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.bean.eventbus.PopWindowDismissEvent;
import cn.galvivo.evvivo.ui.RoundRectImageView;
import cn.galvivo.evvivo.ui.playerview.JZMediaExo;
import cn.galvivo.modules.main.model.bean.LandingRelationBean;
import cn.galvivo.modules.main.ui.views.QuanPlayer;
import cn.galvivo.ui.activity.RecommendUserActivity;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.LogUtil;
import cn.jzvd.JZDataSource;
import cn.jzvd.Jzvd;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.util2.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

/**
 * 落地页-关联页
 */
@SuppressLint("SetTextI18n")
public class LandingRelationActivity extends BaseActivity implements View.OnClickListener, QuanPlayer.AutoCompleteListener {
    public TextView titleView;
    public RelativeLayout coverLayout;
    public ImageView videoCover;
    public ImageView logoImage;
    public ImageView playIcon;
    public LinearLayout fullscreenLayout;
    public QuanPlayer player;
    public RecommendUserActivity.RecommendBean recommendBean;
    public LandingRelationBean relationBean;
    // 打点相关参数
    public Map<String, String> trackParams = new HashMap<>();
    /**
     * Value of the "same" key: HAS_MAKE_SAME when material data exists and its race is not
     * "old_photo", NO_MAKE_SAME otherwise, including when material data is null.
     */
    public static final String HAS_MAKE_SAME = "1";
    public static final String NO_MAKE_SAME = "2";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.log("LandingRelationActivity--", "onCreate");
        setContentView(R.layout.activity_landing_relation);
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        // The key "recommendBean" matches the one showActivity writes.
        recommendBean = (RecommendUserActivity.RecommendBean) getIntent().getSerializableExtra("recommendBean");
        if (recommendBean != null && recommendBean.list != null) {
            // Only the first entry is used, and the cast requires that entry to be a
            // LandingRelationBean.
            relationBean = (LandingRelationBean) recommendBean.list.get(0);
            // When the bean, user or video is null, no view is filled or bound and the layout
            // stays as inflated.
            if (relationBean != null && relationBean.user != null && relationBean.video != null) {
                trackParams.put("videoId", relationBean.video.id + "");
                trackParams.put("authorId", relationBean.user.id + "");
                trackParams.put("videoType", relationBean.video.race);
                // Copied so the "same" key does not leak into trackParams for later events.
                Map<String, String> params = new HashMap<>(trackParams);
                if (relationBean.material_data != null && !"old_photo".equals(relationBean.material_data.race)) {
                    params.put("same", HAS_MAKE_SAME);
                } else {
                    params.put("same", NO_MAKE_SAME);
                }
                StatUtil.onEvent(65013001, params);
                titleView = (TextView) findViewById(R.id.tv_title);
                titleView.setText(relationBean.title);
                RoundRectImageView avatarView = (RoundRectImageView) findViewById(R.id.iv_avatar);
                ImageLoader.loadImageNoPlaceholder(context, relationBean.user.icon, 0, avatarView);
                RelativeLayout authorLayout = (RelativeLayout) findViewById(R.id.rl_author);
                authorLayout.setOnClickListener(this);
                TextView nameView = (TextView) findViewById(R.id.tv_name);
                nameView.setText(relationBean.user.name);
                TextView textView = (TextView) findViewById(R.id.tv_count);
                // For example, register_days 30 and video_count 5 give "注册30天 · 视频5部".
                textView.setText("注册" + relationBean.user.register_days + "天 · 视频" + relationBean.user.video_count + "部");
                RoundRectImageView followImage = (RoundRectImageView) findViewById(R.id.iv_follow);
                followImage.setOnClickListener(this);
                TextView descView = (TextView) findViewById(R.id.tv_desc);
                descView.setText(relationBean.video.name);
                bindVideo(relationBean.video);
                LinearLayout videoLayout = (LinearLayout) findViewById(R.id.ll_without_music);
                LinearLayout musicLayout = (LinearLayout) findViewById(R.id.ll_with_music);
                findViewById(R.id.ll_material_2).setOnClickListener(this);
                findViewById(R.id.iv_material_2).setOnClickListener(this);
                TextView authorMusicTv = (TextView) findViewById(R.id.tv_author_2);
                authorMusicTv.setOnClickListener(this);
                LinearLayout user = (LinearLayout) findViewById(R.id.ll_user);
                findViewById(R.id.rl_material).setOnClickListener(this);
                findViewById(R.id.ll_author).setOnClickListener(this);
                // Three layouts: no material shows only the user row; an "old_photo" material
                // shows the music row with the author link; any other material shows the video row
                // with the template name and the user row.
                if (relationBean.material_data == null) {
                    videoLayout.setVisibility(View.GONE);
                    musicLayout.setVisibility(View.GONE);
                    authorMusicTv.setVisibility(View.GONE);
                    user.setVisibility(View.VISIBLE);
                    StatUtil.onEvent(65013007, trackParams);
                } else {
                    if ("old_photo".equals(relationBean.material_data.race)) {
                        musicLayout.setVisibility(View.VISIBLE);
                        StatUtil.onEvent(65013004, trackParams);
                        videoLayout.setVisibility(View.GONE);
                        user.setVisibility(View.GONE);
                        authorMusicTv.setVisibility(View.VISIBLE);
                        RoundRectImageView musicImage = (RoundRectImageView) findViewById(R.id.iv_music);
                        ImageLoader.loadImageNoPlaceholder(context, relationBean.material_data.logo_url, 0, musicImage);
                    } else {
                        StatUtil.onEvent(65013004, trackParams);
                        videoLayout.setVisibility(View.VISIBLE);
                        musicLayout.setVisibility(View.GONE);
                        authorMusicTv.setVisibility(View.GONE);
                        // In this branch both 65013004 and 65013007 are reported, one after the
                        // other.
                        StatUtil.onEvent(65013007, trackParams);
                        user.setVisibility(View.VISIBLE);
                        RoundRectImageView musicImage = (RoundRectImageView) findViewById(R.id.iv_music_1);
                        ImageLoader.loadImageNoPlaceholder(context, relationBean.material_data.logo_url, 0, musicImage);
                        TextView templateTv = (TextView) findViewById(R.id.tv_template);
                        templateTv.setText(relationBean.material_data.template_name);
                        TextView musicTv = (TextView) findViewById(R.id.tv_music_name);
                        // The music name row is hidden when audio_name is empty.
                        if (ValidationUtils.isStringNotEmpty(relationBean.material_data.audio_name)) {
                            musicTv.setVisibility(View.VISIBLE);
                            musicTv.setText(relationBean.material_data.audio_name);
                        } else {
                            musicTv.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }

    }

    /**
     * 绑定video
     */
    public final void bindVideo(LandingRelationBean.Video video) {
        // The player and cover fields are assigned only here, and onClick's play and fullscreen
        // cases use them.
        player = (QuanPlayer) findViewById(R.id.quan_player);
        player.setAutoCompleteListener(this);
        coverLayout = (RelativeLayout) findViewById(R.id.rl_cover);
        videoCover = (ImageView) findViewById(R.id.iv_cover);
        logoImage = (ImageView) findViewById(R.id.iv_logo);
        playIcon = (ImageView) findViewById(R.id.iv_play);
        fullscreenLayout = (LinearLayout) findViewById(R.id.ll_fullscreen);
        player.setSlideId("" + video.id);
        // Place is passed as an empty string; the id is the video's id.
        player.setPlaceAndVideoId("", video.id);
        player.setUp(new JZDataSource(video.mp4_url), 0, JZMediaExo.class);
        //设置长宽
        int width = AppUtil.dp2px(271.0F);
        ViewGroup.LayoutParams videoRllp = coverLayout.getLayoutParams();
        videoRllp.width = width;
        double height = (double) width * 9 / 16;
        videoRllp.height = (int) height;
        ViewGroup.LayoutParams coverRllp = videoCover.getLayoutParams();
        if (video.mp4_width > 0 && video.mp4_height > 0) {
            // Ratio is width over height. A ratio in (1, 1.4], e.g. 1200x1000 = 1.2, keeps the
            // frame height and gives width 457.3125 * 1.2 = 548. A ratio above 1.4 fills the
            // frame. A ratio of 1 or less, e.g. 720x1280 = 0.5625, keeps the height and gives
            // width 257. Widths use the unrounded height.
            float probability = (float) video.mp4_width / video.mp4_height;
            if (probability > 1 && probability <= 1.4) {
                coverRllp.height = videoRllp.height;
                coverRllp.width = (int) (height * probability);
            } else if (probability > 1) {                        //16:9
                coverRllp.width = videoRllp.width;
                coverRllp.height = videoRllp.height;
            } else {
                coverRllp.height = videoRllp.height;
                coverRllp.width = (int) (height * probability);
            }
        } else {
            // Without known dimensions, race "video" fills the frame and anything else gets a 3:4
            // cover.
            if ("video".equals(video.race)) {
                coverRllp.width = videoRllp.width;
                coverRllp.height = videoRllp.height;
            } else {
                coverRllp.height = videoRllp.height;
                coverRllp.width = (int) (height * 3 / 4);
            }
        }
        // Params are set back on the views so the new sizes are applied.
        coverLayout.setLayoutParams(videoRllp);
        videoCover.setLayoutParams(coverRllp);
        // The same logo URL gives the blurred backdrop here and the sharp cover below.
        ImageLoader.loadBlurredBackground(this, video.logo_url, R.drawable.bg_transparent, logoImage);
        ImageLoader.loadImageWithCrossFade(this, video.logo_url, R.drawable.bg_transparent, videoCover);
        playIcon.setOnClickListener(this);
        logoImage.setOnClickListener(this);
        videoCover.setOnClickListener(this);
        logoImage.setVisibility(View.VISIBLE);
        playIcon.setVisibility(View.VISIBLE);
        videoCover.setVisibility(View.VISIBLE);
        // Only videos whose width is not greater than their height, including unknown 0x0 sizes,
        // get a fullscreen button and its listener.
        if (video.mp4_width > video.mp4_height) {
            fullscreenLayout.setVisibility(View.GONE);
        } else {
            fullscreenLayout.setVisibility(View.VISIBLE);
            fullscreenLayout.setOnClickListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Exceptions are logged so the lifecycle call still completes.
            Jzvd.goOnPlayOnResume();
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            Jzvd.goOnPlayOnPause();
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, mirroring the register in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * View Click
     */
    @Override
    @SensorsDataInstrumented
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_play:
            case R.id.iv_cover:
            case R.id.iv_logo:
                // Any of the three cover views hides the cover overlay and starts playback by
                // clicking the player's own start button.
                StatUtil.onEvent(65013003, trackParams);
                logoImage.setVisibility(View.GONE);
                playIcon.setVisibility(View.GONE);
                videoCover.setVisibility(View.GONE);
                player.startButton.performClick();
                break;
            case R.id.ll_fullscreen:
                // FULLSCREEN_ORIENTATION is static, so the portrait value stays set for later
                // fullscreen calls.
                Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                player.gotoFullscreen();
                break;
            case R.id.rl_author:
                // The event is reported and the page closes even when relationBean is null.
                if (relationBean != null) {
                    UnifyJumpHandler.INS.jump(context, relationBean.left_route, false);
                }
                StatUtil.onEvent(65013002, trackParams);
                finish();
                break;
            case R.id.iv_follow:
                // Reports an event with no track params and closes without jumping anywhere.
                StatUtil.onEvent(65013009);
                finish();
                break;
            case R.id.iv_material_2:
                // Unlike ll_material_2, this jumps to the material route but leaves the page open.
                if (relationBean != null && relationBean.material_data != null) {
                    StatUtil.onEvent(65013005, trackParams);
                    UnifyJumpHandler.INS.jump(context, relationBean.material_data.route, false);
                }
                break;
            case R.id.rl_material:
            case R.id.tv_author_2:
                if (relationBean != null) {
                    UnifyJumpHandler.INS.jump(context, relationBean.left_route, false);
                }
                StatUtil.onEvent(65013006, trackParams);
                finish();
                break;
            case R.id.ll_author:
                if (relationBean != null) {
                    UnifyJumpHandler.INS.jump(context, relationBean.right_route, false);
                    Map<String, String> param = new HashMap<>(trackParams);
                    // Concatenation with "" turns a null route into the string "null".
                    param.put("route", relationBean.right_route + "");
                    StatUtil.onEvent(65013008, param);
                }
                finish();
                break;
            case R.id.ll_material_2:
                if (relationBean != null && relationBean.material_data != null) {
                    LandingRelationBean.MaterialData data = relationBean.material_data;
                    UnifyJumpHandler.INS.jump(context, data.route, false);
                }
                StatUtil.onEvent(65013005, trackParams);
                finish();
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * This and the next two callbacks are required by QuanPlayer.AutoCompleteListener and do
     * nothing here.
     */
    @Override
    public void onDetachWindow(boolean isLand) {
    }

    @Override
    public void onAutoComplete() {
    }

    @Override
    public void onResetComplete(long duration) {
    }

    /**
     * eventBus 消息 回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPopWindowDismiss(PopWindowDismissEvent event) {
        // Any PopWindowDismissEvent closes this page.
        finish();
    }

    /**
     * 显示落地页
     */
    public static void showActivity(Context context, RecommendUserActivity.RecommendBean recommendBean) {
        // Starts nothing when the bean is null or its list is empty, so onCreate only receives a
        // bean with at least one entry.
        if (recommendBean != null && !ValidationUtils.isCollectionEmpty(recommendBean.list)) {
            try {
                // 弹出页面
                Intent intent = new Intent(context, LandingRelationActivity.class);
                intent.putExtra("recommendBean", recommendBean);
                // A failure to start the page is logged, not rethrown to the caller.
                context.startActivity(intent);
            } catch (Exception e) {
                LogUtil.logException(e);
            }
        }
    }

}
