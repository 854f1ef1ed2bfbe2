/*
 * Shows the page for starting a new work: entry tiles for album, short film, recording, live,
 * old-photo repair, matting, essay, animation and old friend, plus a draft-box preview. onCreate
 * binds the views, sets margins and tile styles, and slides the bottom bar up from screenHeight.
 * It applies the cached studio jump config, then refreshes it from the server. A click in onClick
 * goes through a check method (a login gate, a policy dialog for one channel, or both) into an
 * open or jump method. Most open paths reset shared singleton state and start the next page, then
 * call showCancel, which slides the bar down and finishes this page. jumpConfig and pendingLogin
 * are the shared state that the network callback, the event-bus handlers and the click paths read
 * and write.
 */
package cn.galvivo.modules.main.ui.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import analytics2.StatUtil;

import app.business.WorkMenuController;
import app.business.WorksManager;
import app.draft.DraftManager;
import app.richtext.DisplayUtils;
import app.util2.ImageLoader;

import api.ApiClient;

import cn.galvivo.DialogActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.StudioJumpBean;
import cn.galvivo.bean.Works;
import cn.galvivo.bean.eventbus.BuyVipSuccessEvent;
import cn.galvivo.consts.Settings;
import cn.galvivo.evvivo.ui.RoundRectImageView;
import cn.galvivo.modules.album_new.model.bean.MediaSingleInstance;
import cn.galvivo.modules.album_new.ui.activity.NewPhotoAndVideoSelectActivity;
import cn.galvivo.modules.album_new.ui.activity.TemplateCategoryActivity;
import cn.galvivo.modules.live_trtc.presenter.LiveOptionHandler;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.oldphoto.utils.OldPhotoDialogs;
import cn.galvivo.modules.short_film.activity.NewPhotoAndVideoSelectActivity2;
import cn.galvivo.modules.short_film.activity.ShortFilmTemplateCategoryActivity;
import cn.galvivo.modules.short_film.manager.ShortFilmJSONManager;
import cn.galvivo.modules.short_film.manager.ShortFilmSelectorManager;
import cn.galvivo.modules.short_video_record.ShortVideoRecordMainActivity;
import cn.galvivo.modules.split_body.activity.NewPhotoAndVideoSelectActivity3;
import cn.galvivo.modules.split_body.activity.SplitBodyTemplateCategoryActivity;
import cn.galvivo.modules.split_body.manager.SplitBodyMediaSelectManager;
import cn.galvivo.modules.split_body.manager.SplitBodySingleManager;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.stat.KeyValueEvent;
import cn.galvivo.ormlite.model.Draft;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.permission.PermissionHelper;
import cn.galvivo.permission.bean.PermissionBean;
import cn.galvivo.ui.handler.DraftHandler;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.util.AppInfoUtil;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.DialogUtils;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.PolicyDialogUtil;
import cn.galvivo.util.SettingPreference;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utils.event.LoginEvent;
import cn.galvivo.utilcode.util.CollectionUtils;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import pelsario.FilmRenderManager;

//
// "新建"页
//
public class Make3Activity extends DialogActivity implements View.OnClickListener, LiveOptionHandler.PublishListener {

    private static final String TAG = "Make3Activity";
    /**
     * Place tag handed to the short-film JSON manager, its media selector and the config-driven
     * old-photo bottom sheet. The album, recording, matting and direct old-photo paths pass the
     * same "add" text as literals.
     */
    public static final String PLACE = "add";

    /**
     * Vertical travel of the bottom bar's slide animations; it must be set before slideInBottomBar
     * runs, or the bar would start at offset 0 and not visibly slide.
     */
    public int screenHeight;
    public boolean initialized = true;

    public View videoEntry;
    public View shotEntry;
    public View liveEntry;
    public View albumEntry;

    public ImageView albumIcon;
    public ImageView videoIcon;
    public ImageView shotIcon;
    public ImageView liveIcon;

    public TextView albumText;
    public TextView videoText;
    public TextView shotText;
    public TextView liveText;

    public ImageView closeButton;
    public WorkMenuController workMenuController;
    /**
     * Rebuilt on every refreshWorksPreview call, so it holds whichever manager read the draft list
     * last.
     */
    public WorksManager worksRepository;
    public RelativeLayout draftLayout;
    public TextView draftCountText;
    public RoundRectImageView draftCoverImage;
    public CustomProgressDialog progressDialog;
    /**
     * First entry of the draft list, or null when the list is empty; only its logo path is used,
     * to fill the draft cover image.
     */
    public Works latestWork;

    public RelativeLayout fixPhotoBubble;//老照片修复气泡
    /**
     * Read once in onCreate from the "work_room_option" preference; when true, the album,
     * short-film and matting paths open template category pages instead of media selectors.
     */
    public boolean workRoomOption = false;
    /**
     * Server-driven entry config; it starts as the cached copy and is replaced by each fetch, with
     * the cache as the fallback. It can still be null, so every reader checks it first.
     */
    public StudioJumpBean jumpConfig;
    public String fromPage;//来源页面

    public ImageView photoFixTagImage;//标签角标
    public View mattingEntry;//一键抠图
    public View oldPhotoEntry;//老照片快速修复

    public View essayEntry;//魔法随写
    public ImageView essayLogo;//魔法随写logo
    public TextView essayTitle;//魔法随写标题
    public ImageView essayTagImage;//魔法随写角标

    public View animationEntry; // 动图
    public ImageView animationLogo; // 动图运营位图标
    public TextView animationTitle;// 动图运营位标题

    public RelativeLayout oldFriendLayout;// 遇见老朋友
    public ImageView oldFriendLogo;// 遇见老朋友图标
    public ImageView oldFriendTagImage;// 遇见老朋友标签
    public TextView oldFriendTitle;// 遇见老朋友标题

    public LinearLayout bottomLeftLayout;
    public LinearLayout bottomRightLayout;

    /**
     * Set when the old-photo flow sends a logged-out user to login. onLoginEvent clears it and
     * resumes that flow, so a login begun from any other entry does not trigger the old-photo
     * jump.
     */
    public boolean pendingLogin = false;

    /**
     * Views are bound before any use; adjustLayoutMargins needs the content view set, and the
     * config refresh needs every entry view it toggles.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "from_page" extra is null when absent and is only logged.
        Intent intent = getIntent();
        if(null != intent){
            fromPage = intent.getStringExtra("from_page");
        }
        LogUtil.log(TAG, "onCreate, fromPage = " + fromPage);
        setContentView(R.layout.activity_make_3);
        mattingEntry = findViewById(R.id.ll_matting);
        mattingEntry.setOnClickListener(this);
        oldPhotoEntry = findViewById(R.id.ll_old_photo);
        oldPhotoEntry.setOnClickListener(this);

        essayEntry = findViewById(R.id.ll_essay);
        essayLogo = findViewById(R.id.iv_essay_logo);
        essayTitle = findViewById(R.id.tv_essay_title);
        essayTagImage = findViewById(R.id.iv_essay_tag_image);
        essayEntry.setOnClickListener(this);

        animationEntry = findViewById(R.id.ll_animation);
        animationLogo = findViewById(R.id.iv_animation_icon);
        animationTitle = findViewById(R.id.tv_animation_title);
        animationEntry.setOnClickListener(this);

        oldFriendLayout = findViewById(R.id.ll_old_friend);
        oldFriendLogo = findViewById(R.id.iv_old_friend_logo);
        oldFriendTagImage = findViewById(R.id.iv_old_friend_tag_image);
        oldFriendTitle = findViewById(R.id.tv_old_friend_title);
        oldFriendLayout.setOnClickListener(this);

        View fixPhotoButton = findViewById(R.id.rl_fix);
        fixPhotoButton.setOnClickListener(this);
        photoFixTagImage = findViewById(R.id.iv_fix_tag);

        ((TextView)findViewById(R.id.tv_old_photo_activity)).setVisibility(View.VISIBLE);
        mattingEntry.setVisibility(View.VISIBLE);

        StatUtil.onEvent(53904031);

        // Must run after setContentView because it reads and rewrites the layout params of the
        // header and the two bottom layouts.
        adjustLayoutMargins();
        workMenuController = new WorkMenuController(activity, null);

        // Assigned before slideInBottomBar below, which starts the bar at this offset.
        screenHeight = AppUtil.getScreenHeight(activity);
        closeButton = findViewById(R.id.iv_close);
        videoEntry = findViewById(R.id.video);
        shotEntry = findViewById(R.id.shot);
        liveEntry = findViewById(R.id.live);
        albumEntry = findViewById(R.id.album);

        albumIcon = findViewById(R.id.iv_icon_album);
        videoIcon = findViewById(R.id.iv_icon_video);
        shotIcon = findViewById(R.id.iv_icon_record);
        liveIcon = findViewById(R.id.iv_icon_live);

        albumText = findViewById(R.id.tv_album);
        videoText = findViewById(R.id.tv_video);
        shotText = findViewById(R.id.tv_shot);
        liveText = findViewById(R.id.tv_live);

        videoEntry.setOnClickListener(this);
        shotEntry.setOnClickListener(this);
        liveEntry.setOnClickListener(this);
        albumEntry.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // A tap on the bottom bar itself is handled like the close button in onClick.
        findViewById(R.id.bottom_bar).setOnClickListener(this);
        draftCountText = findViewById(R.id.tv_draft);
        draftLayout = findViewById(R.id.rl_draft);
        draftLayout.setOnClickListener(this);
        fixPhotoBubble = findViewById(R.id.rl_fix_bubble);
        fixPhotoBubble.setOnClickListener(this);
        draftCoverImage = findViewById(R.id.iv_draft);

        // For channels whose name contains either checked marker, the recording entry is hidden.
        // contains is a substring test, so any longer channel name holding a marker matches too.
        String channel = AppInfoUtil.getChannel();
        if (channel.contains("vivo") || channel.contains("oppo")) {
            shotEntry.setVisibility(View.GONE);
        } else {
            shotEntry.setVisibility(View.VISIBLE);
        }

        slideInBottomBar();

        // 按钮样式配置
        if (Settings.getInstance().plusStyle == 1) {
            albumEntry.setBackgroundResource(R.drawable.common_round_white);
            albumIcon.setImageDrawable(getResources().getDrawable(R.drawable.add_album_orange));
            albumText.setTextColor(Color.WHITE);
        } else if (Settings.getInstance().plusStyle == 2) {
            albumEntry.setBackgroundResource(R.drawable.common_round_white);
            albumIcon.setImageDrawable(getResources().getDrawable(R.drawable.add_album_orange));
            albumText.setTextColor(Color.WHITE);

            videoEntry.setBackgroundResource(2131234467);
            videoIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_video_white));
            videoText.setTextColor(Color.WHITE);

            shotEntry.setBackgroundResource(2131234468);
            shotIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_record_white));
            shotText.setTextColor(Color.WHITE);

            liveEntry.setBackgroundResource(2131234466);
            liveIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_live_white));
            liveText.setTextColor(Color.WHITE);
        }

        // Read once here; later preference changes take effect only on a new page instance.
        workRoomOption = SettingPreference.INSTANCE.getAttributeBoolean("work_room_option", false);
        refreshWorksPreview();

        // The cached config is applied first, through a UI post, so the tiles reflect the last
        // known config at once. The fetch with jump false then replaces it without navigating
        // anywhere.
        jumpConfig = SettingPreference.INSTANCE.getStuidoJumpConfig();
        scheduleRefreshView();
        fetchStudioJumpConfig(false);
        // Registration enables onBuyVipSuccess and onLoginEvent; it is undone in onDestroy.
        EventBus.getDefault().register(this);

        StatUtil.onEvent(53305001);
        StatUtil.trackKeyValueEvent("add_page_exp");
    }


    /**
     * Dismisses the loading dialog that openShortFilmFlow may have shown and drops the reference.
     * Unregistering balances the register call in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppUtil.safeDismiss(progressDialog);
        progressDialog = null;
        EventBus.getDefault().unregister(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {

        // A fast repeat tap is dropped, but still reported to the click tracker before returning,
        // so every exit path of this method reports the click.
        if (isFastDoubleClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        switch (v.getId()) {
            case R.id.album:
                checkLoginThenAlbum();
                StatUtil.trackKeyValueEvent("add_page_button_click", new KeyValueEvent("button_type", "album"));
                StatUtil.onEvent(53305002);
                break;
            case R.id.video:
                checkLoginThenShortFilm();
                StatUtil.trackKeyValueEvent("add_page_button_click", new KeyValueEvent("button_type", "video"));
                StatUtil.onEvent(53305003);
                break;
            case R.id.shot:
                checkPolicyThenShortVideo();
                StatUtil.trackKeyValueEvent("add_page_button_click", new KeyValueEvent("button_type", "shot"));
                StatUtil.onEvent(53305004);
                break;
            case R.id.live:
                // With makeVideoLogin set to 1, live opens login and closes this page for a user who
                // is not logged in.
                if (Settings.getInstance().makeVideoLogin == 1 && !ServerHandler.isLoggedIn()) {
                    RegisterAndLoginActivity.showActivity(this, true, false);
                    finish();
                } else {
                    // LiveOptionHandler takes this page as its listener; when publishing finishes,
                    // onPublishLiveFinish slides the page away.
                    itemEvent("live");
                    LiveOptionHandler po = new LiveOptionHandler(activity);
                    po.publishWithCallback(false, this);
                    StatUtil.onEvent(53305005);
                }
                StatUtil.trackKeyValueEvent("add_page_button_click", new KeyValueEvent("button_type", "live"));
                break;
            // Close and a tap on the bottom bar both run the slide-out, which finishes the page
            // when the animation ends.
            case R.id.iv_close:
            case R.id.bottom_bar:
                showCancel();
                StatUtil.onEvent(53305006);
                break;
            case R.id.rl_draft:
                StatUtil.onEvent(53819002);
                // A logged-out tap records the event and does nothing else. refreshWorksPreview
                // only shows this layout to logged-in users anyway.
                if (ServerHandler.isLoggedIn()) {
                    LocalAndDraftActivity.showActivity(this, true);
                }
                break;
            case R.id.rl_fix:
                fixPhotoBubble.setVisibility(View.GONE);
                // fall through: the fix button opens the old photo flow as well
            case R.id.ll_old_photo:
                checkPolicyThenOldPhoto();
                StatUtil.trackKeyValueEvent("add_page_button_click", new KeyValueEvent("button_type", "old_photo"));
                StatUtil.onEvent(61022001);
                break;
            case R.id.ll_matting:
                checkPolicyThenMatting();
                StatUtil.trackKeyValueEvent("add_page_button_click", new KeyValueEvent("button_type", "matting"));
                StatUtil.onEvent(53904001);
                break;
            case R.id.ll_essay:
                clickEssay();
                StatUtil.trackKeyValueEvent("add_page_button_click", new KeyValueEvent("button_type", "essay"));
                StatUtil.onEvent(66006002);
                break;
            case R.id.ll_animation:
                checkPolicyThenAnimation();
                break;
            // Tapping the bubble only hides it; the rl_fix case hides it too before falling into
            // the old-photo flow.
            case R.id.rl_fix_bubble:
                fixPhotoBubble.setVisibility(View.GONE);
                break;
            case R.id.ll_old_friend:
                clickOldFriend();
                StatUtil.trackKeyValueEvent("add_page_button_click", new KeyValueEvent("button_type", "old_friend"));
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * For the checked channel, a user who has not agreed to the policy sees the policy dialog
     * first. Accepting runs the app-wide post-agreement init and then the essay jump; rejecting
     * shows a toast and stays on this page. Every other case jumps directly.
     */
    public void clickEssay() {
        // 小米channel未同意协议直接展示隐私协议
        if (!MyPreference.INSTANCE.isAgreePolicy() && AppInfoUtil.getChannel().contains("xiaomi")) {
            PolicyDialogUtil dialogUtil = new PolicyDialogUtil(new PolicyDialogUtil.PolicyDialogListener() {
                @Override
                public void onRejected() {
                    ToastUtils2.showShortToast(activity.getString(R.string.user_privacy_policy_reject_toast2));
                }

                @Override
                public void onAccepted() {
                    MyApplication.sInstance.initAfterAgreePolicy();
                    jumpToEssayPage();
                }
            });
            dialogUtil.show(activity);
        } else {
            jumpToEssayPage();
        }
    }

    // 小米channel未同意协议直接展示隐私协议
    public void clickOldFriend() {
        // Same policy gate as clickEssay, ending in the old-friend route jump.
        if (!MyPreference.INSTANCE.isAgreePolicy() && AppInfoUtil.getChannel().contains("xiaomi")) {
            PolicyDialogUtil dialogUtil = new PolicyDialogUtil(new PolicyDialogUtil.PolicyDialogListener() {
                @Override
                public void onRejected() {
                    ToastUtils2.showShortToast(activity.getString(R.string.user_privacy_policy_reject_toast2));
                }

                @Override
                public void onAccepted() {
                    MyApplication.sInstance.initAfterAgreePolicy();
                    jumpToOldFriendPage();
                }
            });
            dialogUtil.show(activity);
        } else {
            jumpToOldFriendPage();
        }
    }

    /**
     * Wraps target_type into a one-key JSON object for event 119; a JSONException is only logged
     * and the event is not sent.
     */
    public void itemEvent(String target_type) {
        JSONObject data = new JSONObject();
        try {
            data.put("target_type",target_type);
            StatUtil.onEvent(119, data);
        } catch (JSONException e) {
            LogUtil.logException(e);
        }
    }

    /**
     * A membership purchase triggers a fresh config fetch with jump false, so the tiles are
     * redrawn from the new response without any navigation.
     */
    @Subscribe
    public void onBuyVipSuccess(BuyVipSuccessEvent event) {
        fetchStudioJumpConfig(false);
    }

    /**
     * Loads the studio jump config asynchronously. A failure, a null body, a state other than 200
     * or null data all fall back to the cached copy. Valid data is stored to preferences together
     * with its photo_fix_polling value. Either way the tiles are redrawn on the UI thread. With
     * jump true, which only onLoginEvent passes, the old-photo flow resumes after the redraw.
     */
    public final void fetchStudioJumpConfig(boolean jump) {
        Call<BaseResponse<StudioJumpBean>> callback = ApiClient.getInstance().getApiService().getStudioJumpConfig();
        callback.enqueue(new Callback<BaseResponse<StudioJumpBean>>() {
            @Override
            public void onFailure(Call<BaseResponse<StudioJumpBean>> call, Throwable t) {
                jumpConfig = SettingPreference.INSTANCE.getStuidoJumpConfig();
                scheduleRefreshView();
            }

            @Override
            public void onResponse(Call<BaseResponse<StudioJumpBean>> call, Response<BaseResponse<StudioJumpBean>> response) {
                // Example: a response of state 500 with data present still takes the cache branch,
                // because all three conditions must pass for the server copy to be used.
                if (response.body() == null || response.body().state != 200 || response.body().data == null) {
                    jumpConfig = SettingPreference.INSTANCE.getStuidoJumpConfig();
                } else {
                    jumpConfig = response.body().data;
                    if(jumpConfig != null){
                        SettingPreference.INSTANCE.saveStuidoJumpConfig(jumpConfig);
                        SettingPreference.INSTANCE.savePhotoFixPolling(jumpConfig.photo_fix_polling);
                    } else {
                        jumpConfig = SettingPreference.INSTANCE.getStuidoJumpConfig();
                    }
                }
                scheduleRefreshView();
                // Resume after login: photo_check_type 2 with a route jumps to the route. Any
                // other type, or a missing route, opens the ticket bottom sheet with PLACE as its
                // place. When the config is null, nothing opens.
                if(jump && jumpConfig != null){
                    if(jumpConfig.photo_check_type == 2 && jumpConfig.photo_pop_route != null){
                        UnifyJumpHandler.INS.jump(Make3Activity.this, jumpConfig.photo_pop_route, false);
                        if (jumpConfig.photo_pop_route == null) {
                            LogUtil.log(TAG, "服务端配置错误");
                        }
                    } else {
                        OldPhotoDialogs.showBottomSheetWithSource(Make3Activity.this, "old_photo_creation",
                                jumpConfig.photo_ticket_info, PLACE);
                    }
                }
            }
        });
    }

    /**
     * Posting to the UI handler lets the network callbacks and onCreate share one redraw path that
     * always runs on the main thread, after the current message finishes.
     */
    public final void scheduleRefreshView() {
        MyApplication.getUiHandler().post(() -> {
            applyStudioJumpConfig();
        });
    }

    // 应用配置
    private void applyStudioJumpConfig() {
        // A null config leaves every tile exactly as onCreate set it.
        if (jumpConfig == null) {
            return;
        }

        // 一键抠图
        if (jumpConfig.matting_check_type == 1) {
            // matting_check_type 1 hides the matting tile with INVISIBLE, so it keeps its space in
            // the grid. Type 2 is read later in openSplitBodyFlow to choose a route jump.
            mattingEntry.setVisibility(View.INVISIBLE);
        } else {
            mattingEntry.setVisibility(View.VISIBLE);
        }

        // 老照片快速修复
        if (jumpConfig.photo_check_type == 1) {
            // photo_check_type 1 hides both the old-photo tile and its tag. Otherwise the tag
            // image shows only when photo_fix_free is 1.
            photoFixTagImage.setVisibility(View.INVISIBLE);
            oldPhotoEntry.setVisibility(View.INVISIBLE);
        } else {
            if(jumpConfig.photo_fix_free == 1){
                ImageLoader.loadImageNoPlaceholder(getApplicationContext(), jumpConfig.photo_fix_tag_url,
                        0, photoFixTagImage);
                photoFixTagImage.setVisibility(View.VISIBLE);
            } else {
                photoFixTagImage.setVisibility(View.INVISIBLE);
            }
            oldPhotoEntry.setVisibility(View.VISIBLE);
        }

        // 老照片快速修复使用气泡
        if (jumpConfig.photo_fix_flotage == 1 && !MyPreference.INSTANCE.isShowFixPhotoBubble()) {
            // The bubble's shown flag is saved at once, so any later call of this method,
            // including the one after the fetch returns, takes the else branch and hides the
            // bubble. It therefore shows at most once for a given preference state.
            fixPhotoBubble.setVisibility(View.VISIBLE);
            StatUtil.onEvent(65018009);
            MyPreference.INSTANCE.setShowFixPhotoBubble(true);
            // 3 秒隐藏气泡
            MyApplication.getUiHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    fixPhotoBubble.setVisibility(View.GONE);
                }
            },3000);
        } else {
            fixPhotoBubble.setVisibility(View.GONE);
        }


        // 魔法随写
        if (jumpConfig.essay_check_type == 1) {
            // Essay and old-friend tiles use GONE, so hiding them collapses their space, unlike
            // the INVISIBLE tiles above.
            essayEntry.setVisibility(View.GONE);
        } else {
            // The essay exposure event fires on every redraw that shows the tile, so a single page
            // visit can record it twice: once for the cached config and once for the fetched one.
            StatUtil.onEvent(66006001);
            essayEntry.setVisibility(View.VISIBLE);
            // The tag image is made visible only when a tag URL is present; with an empty URL it
            // keeps its current visibility.
            if(ValidationUtils.isStringNotEmpty(jumpConfig.essay_tag_url)){
                essayTagImage.setVisibility(View.VISIBLE);
                ImageLoader.loadImageWithDefaults(this, jumpConfig.essay_tag_url, 0, essayTagImage);
            }
            ImageLoader.loadImageWithDefaults(this, jumpConfig.essay_logo_url, 0, essayLogo);
            essayTitle.setText(jumpConfig.essay_title);
        }

        // 生成动图
        if (jumpConfig.animation_check_type == 1) {
            // animation_check_type 1 hides the tile with INVISIBLE; otherwise its logo and title
            // come from the config.
            animationEntry.setVisibility(View.INVISIBLE);
        } else {
            animationEntry.setVisibility(View.VISIBLE);
            ImageLoader.loadImageWithDefaults(this, jumpConfig.animation_logo_url, 0, animationLogo);
            animationTitle.setText(jumpConfig.animation_title);
        }

        // 遇见老朋友
        if (jumpConfig.old_friend_check_type == 1) {
            oldFriendLayout.setVisibility(View.GONE);
        } else {
            oldFriendLayout.setVisibility(View.VISIBLE);
            // The old-friend tag follows the same rule as the essay tag, shown only for a
            // non-empty URL.
            if (ValidationUtils.isStringNotEmpty(jumpConfig.old_friend_tag_url)) {
                oldFriendTagImage.setVisibility(View.VISIBLE);
                ImageLoader.loadImageWithDefaults(this, jumpConfig.old_friend_tag_url, 0, oldFriendTagImage);
            }
            ImageLoader.loadImageWithDefaults(this, jumpConfig.old_friend_logo_url, 0, oldFriendLogo);
            oldFriendTitle.setText(jumpConfig.old_friend_title);
        }
    }

    // 调整布局 margin
    public final void adjustLayoutMargins() {
        // The header's top margin is set to the status bar height only when that height is
        // positive; otherwise the layout's margin stays. The cast assumes the header's parent
        // supplies MarginLayoutParams.
        LinearLayout header = findViewById(R.id.top);
        int statusBarHeight = DisplayUtils.getStatusBarHeightOrDefault(getApplicationContext());
        if (statusBarHeight > 0) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) header.getLayoutParams();
            marginLayoutParams.topMargin = statusBarHeight;
            header.setLayoutParams(marginLayoutParams);
        }
        bottomLeftLayout = findViewById(R.id.ll_bottom_left);
        bottomRightLayout = findViewById(R.id.ll_bottom_right);
        ViewGroup.MarginLayoutParams leftLayoutParams = (ViewGroup.MarginLayoutParams) bottomLeftLayout.getLayoutParams();
        ViewGroup.MarginLayoutParams rightLayoutParams = (ViewGroup.MarginLayoutParams) bottomRightLayout.getLayoutParams();
        // The width to height ratio picks the bottom margins. Example: 1080x1920 gives 0.5625,
        // which is not below 9:16, so the margins are 36 and 26 dp. 1080x2400 gives 0.45, so the
        // taller 94 and 84 dp margins push the bottom tiles up.
        float screenRatio = (DisplayUtils.getScreenWidth(getApplicationContext()) * 1.0f) /
                (DisplayUtils.getScreenHeight(getApplicationContext()));
        // 屏幕宽高比不小于 9:16
        if (screenRatio >= 0.5625f) {
            leftLayoutParams.bottomMargin = AppUtil.dp2px(36);
            rightLayoutParams.bottomMargin = AppUtil.dp2px(26);
        } else { // 更窄长的屏幕
            leftLayoutParams.bottomMargin = AppUtil.dp2px(94);
            rightLayoutParams.bottomMargin = AppUtil.dp2px(84);
        }
        bottomLeftLayout.setLayoutParams(leftLayoutParams);
        bottomRightLayout.setLayoutParams(rightLayoutParams);
    }


    public final void refreshWorksPreview() {
        // The draft list is read synchronously on the calling thread, here the main thread during
        // onCreate.
        worksRepository = new WorksManager();
        List<Works> works = worksRepository.getDraftList();

        String draftCount = String.valueOf(works.size());
        int size = works.size();
        // Counts above 10000 are shown in units of 10000 with a "w" suffix, using integer
        // division. 25000 becomes "2w", 19999 becomes "1w", and exactly 10000 stays "10000".
        if (size > 10000) {
            draftCount = String.valueOf(size / 10000) + "w";
        }
        // The draft box shows only when all three hold: the A/B flag is 1, the user is logged in,
        // and at least one draft exists. Its exposure event fires only in that case.
        if (Settings.getInstance().draftBoxAbtest == 1 && ServerHandler.isLoggedIn() && size != 0) {
            draftLayout.setVisibility(View.VISIBLE);
            StatUtil.onEvent(53819001);
            draftCountText.setText(getResources().getString(R.string.news_draft_count) + draftCount + ")");
        } else {
            draftLayout.setVisibility(View.GONE);
        }

        if (works.size() > 0) {
            latestWork = works.get(0);
        } else {
            latestWork = null;
        }

        // Cover source by type: a Draft logo starting with "http" loads as a URL, and any other
        // Draft or Slide logo is resolved to a local path first. For any other Works type, and
        // when there are no drafts, the cover image is left untouched.
        if (latestWork instanceof Draft) {
            Draft draft = (Draft) latestWork;
            if (draft.getLogoPath().startsWith("http")) {
                ImageLoader.loadImageWithDefaults(this, draft.getLogoPath(), R.drawable.default_icon, draftCoverImage);
            } else {
                ImageLoader.loadImageWithCrossFade(this, FilePathUtil.resolvePath(draft.getLogoPath()), R.drawable.default_icon, draftCoverImage);
            }
        } else if (latestWork instanceof Slide) {
            Slide slide = (Slide) latestWork;
            ImageLoader.loadImageWithCrossFade(this, FilePathUtil.resolvePath(slide.getLogoPath()), R.drawable.default_icon, draftCoverImage);
        }

    }

    public final void slideInBottomBar() {
        // Slides the bar from screenHeight below its place up to 0 over 300 ms; showCancel plays
        // the reverse.
        ObjectAnimator animator = ObjectAnimator.ofFloat(findViewById(R.id.bottom_bar), "translationY", screenHeight, 0);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(300);
        animator.start();
    }

    // 相册创作入口
    public final void checkLoginThenAlbum() {
        // Two gates run in order. With makeVideoLogin 1, a logged-out user is sent to login and
        // this page stays open. Otherwise the policy gate runs, and on agreement the album
        // selector opens.
        if(Settings.getInstance().makeVideoLogin == 1 && !ServerHandler.isLoggedIn()){
            RegisterAndLoginActivity.showActivity(this, true, false);
        } else {
            // 小米当前未同意隐私协议
            if (!MyPreference.INSTANCE.isAgreePolicy() && AppInfoUtil.getChannel().contains("xiaomi")) {
                PolicyDialogUtil dialogUtil = new PolicyDialogUtil(new PolicyDialogUtil.PolicyDialogListener() {
                    @Override
                    public void onRejected() {
                        ToastUtils2.showShortToast(activity.getString(R.string.user_privacy_policy_reject_toast2));
                    }

                    @Override
                    public void onAccepted() {
                        MyApplication.sInstance.initAfterAgreePolicy();
                        openAlbumSelector();
                    }
                });
                dialogUtil.show(activity);
            } else {
                openAlbumSelector();
            }
        }
    }

    // 动图运营位检查协议
    public final void checkPolicyThenAnimation() {
        // Policy gate in front of the animation jump; it has no login check, unlike the album and
        // short-film paths.
        if (!MyPreference.INSTANCE.isAgreePolicy() && AppInfoUtil.getChannel().contains("xiaomi")) {
            PolicyDialogUtil dialogUtil = new PolicyDialogUtil(new PolicyDialogUtil.PolicyDialogListener() {
                @Override
                public void onRejected() {
                    ToastUtils2.showShortToast(activity.getString(R.string.user_privacy_policy_reject_toast2));
                }

                @Override
                public void onAccepted() {
                    MyApplication.sInstance.initAfterAgreePolicy();
                    jumpToAnimationPage();
                }
            });
            dialogUtil.show(activity);
        } else {
            jumpToAnimationPage();
        }
    }

    //短视频创作一检查协议
    public final void checkPolicyThenShortVideo() {
        // Policy gate in front of recording, which then slides this page away.
        if (!MyPreference.INSTANCE.isAgreePolicy() && AppInfoUtil.getChannel().contains("xiaomi")) {
            PolicyDialogUtil dialogUtil = new PolicyDialogUtil(new PolicyDialogUtil.PolicyDialogListener() {
                @Override
                public void onRejected() {
                    ToastUtils2.showShortToast(activity.getString(R.string.user_privacy_policy_reject_toast2));
                }

                @Override
                public void onAccepted() {
                    MyApplication.sInstance.initAfterAgreePolicy();
                    openShortVideoRecord();
                }
            });
            dialogUtil.show(activity);
        } else {
            openShortVideoRecord();
        }
    }

    // 老照片修复检查是否同意协议
    public final void checkPolicyThenOldPhoto() {
        // Policy gate only; the login check for old photos happens inside openOldPhotoFlow, so it
        // can set pendingLogin.
        if (!MyPreference.INSTANCE.isAgreePolicy() && AppInfoUtil.getChannel().contains("xiaomi")) {
            PolicyDialogUtil dialogUtil = new PolicyDialogUtil(new PolicyDialogUtil.PolicyDialogListener() {
                @Override
                public void onRejected() {
                    ToastUtils2.showShortToast(activity.getString(R.string.user_privacy_policy_reject_toast2));
                }

                @Override
                public void onAccepted() {
                    MyApplication.sInstance.initAfterAgreePolicy();
                    openOldPhotoFlow();
                }
            });
            dialogUtil.show(activity);
        } else {
            openOldPhotoFlow();
        }
    }

    //短视频创作2的登录协议检查
    public final void checkLoginThenShortFilm() {
        // Same login-then-policy order as checkLoginThenAlbum, leading to the short-film flow.
        if(Settings.getInstance().makeVideoLogin == 1 && !ServerHandler.isLoggedIn()){
            RegisterAndLoginActivity.showActivity(this, true, false);
        } else {
            if (!MyPreference.INSTANCE.isAgreePolicy() && AppInfoUtil.getChannel().contains("xiaomi")) {
                PolicyDialogUtil dialogUtil = new PolicyDialogUtil(new PolicyDialogUtil.PolicyDialogListener() {
                    @Override
                    public void onRejected() {
                        ToastUtils2.showShortToast(activity.getString(R.string.user_privacy_policy_reject_toast2));
                    }

                    @Override
                    public void onAccepted() {
                        MyApplication.sInstance.initAfterAgreePolicy();
                        openShortFilmFlow();
                    }
                });
                dialogUtil.show(activity);
            } else {
                openShortFilmFlow();
            }
        }
    }

    // 一键抠图检查协议
    public final void checkPolicyThenMatting() {
        // Policy gate in front of matting; openSplitBodyFlow may still bypass the permission
        // request in favour of a route.
        if (!MyPreference.INSTANCE.isAgreePolicy() && AppInfoUtil.getChannel().contains("xiaomi")) {
            PolicyDialogUtil dialogUtil = new PolicyDialogUtil(new PolicyDialogUtil.PolicyDialogListener() {
                @Override
                public void onRejected() {
                    ToastUtils2.showShortToast(activity.getString(R.string.user_privacy_policy_reject_toast2));
                }

                @Override
                public void onAccepted() {
                    MyApplication.sInstance.initAfterAgreePolicy();
                    openSplitBodyFlow();
                }
            });
            dialogUtil.show(activity);
        } else {
            openSplitBodyFlow();
        }
    }


    //打开本地相册
    public final void openAlbumSelector() {
        // Requests storage permission. On grant, any draft is cleared, the shared media instance
        // is reset with a new draft under a fresh UUID, and the template category page or the
        // selector opens. The page then slides away. itemEvent fires right after the request,
        // before the user answers.
        PermissionBean permissionBean = new PermissionBean("STORAGE",
                activity.getString(R.string.storage_permission_title),
                activity.getString(R.string.storage_permission_description));
        ArrayList<PermissionBean> permissions = new ArrayList<>();
        permissions.add(permissionBean);
        PermissionHelper.INSTANCE.request(activity, permissions, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(@NonNull List<String> permissions) {
                DraftHandler.INS.clearDraft();
                MediaSingleInstance single = MediaSingleInstance.INSTANCE;
                single.clearCache();
                single.isToNewAlbum = true;
                // Each grant creates a new draft, so the album flow never continues an earlier
                // one.
                single.draft = DraftManager.createDraft(AppUtil.getUUID(), null);

                String place = "add";

                single.place = place;


                if (workRoomOption) {
                    TemplateCategoryActivity.showActivity(Make3Activity.this);
                } else {
                    NewPhotoAndVideoSelectActivity.NewPhotoAndVideoSelectBuilder builder = new NewPhotoAndVideoSelectActivity.NewPhotoAndVideoSelectBuilder();
                    builder.withPlace(place);
                    NewPhotoAndVideoSelectActivity.showActivity(Make3Activity.this, true, false, builder);
                }
                showCancel();
            }

            @Override
            public void onDenied(@NonNull List<String> deniedPermissions, @NonNull List<String> unrequestablePermissions) {
                // The denial dialog appears only when the platform's storage permission for this
                // SDK level is in the denied list: READ_MEDIA_IMAGES from API 33,
                // READ_EXTERNAL_STORAGE before. Other denials pass silently.
                if (deniedPermissions.contains(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    DialogUtils.showMessageDialog(activity, "请在设置中开启存储权限");
                }
            }
        });

        itemEvent("new_film");
    }

    public final void jumpToAnimationPage() {
        // Needs only a non-null config; the route is passed to the jump handler as it stands.
        if (jumpConfig != null) {
            UnifyJumpHandler.INS.jump(Make3Activity.this, jumpConfig.animation_pop_route, false);
        }
    }

    public final void jumpToEssayPage() {
        // A null config or a missing route shows a toast instead of jumping, and the page stays
        // open.
        if (jumpConfig != null && jumpConfig.essay_pop_route != null) {
            UnifyJumpHandler.INS.jump(Make3Activity.this, jumpConfig.essay_pop_route, false);
        } else {
            ToastUtils2.showShortToast(this, "路由异常");
        }
    }

    public final void jumpToOldFriendPage() {
        if (jumpConfig != null && jumpConfig.old_friend_pop_route != null) {
            UnifyJumpHandler.INS.jump(Make3Activity.this, jumpConfig.old_friend_pop_route, false);
        } else {
            ToastUtils2.showShortToast(this, "路由异常");
        }
    }

    public final void openShortVideoRecord() {
        // 视频录制
        ShortVideoRecordMainActivity.showActivity(this, 0, "add");
        showCancel();
    }


    public final void openOldPhotoFlow() {
        // Clears the dialogs' state before either path runs. A null config does nothing. This
        // method never calls showCancel, so the page stays registered to receive the LoginEvent
        // that resumes the flow.
        OldPhotoDialogs.resetState();
        if (jumpConfig != null) {
            // photo_check_type 2 with a route jumps to the route. Every other case uses the ticket
            // bottom sheet. Either way a logged-out user goes to login with pendingLogin set, and
            // onLoginEvent later refetches and finishes the choice.
            if (jumpConfig.photo_check_type == 2 &&
                    jumpConfig.photo_pop_route != null) {
                if (ServerHandler.isLoggedIn()) {
                    UnifyJumpHandler.INS.jump(Make3Activity.this, jumpConfig.photo_pop_route, false);
                    if (jumpConfig.photo_pop_route == null) {
                        LogUtil.log(TAG, "服务端配置错误");
                    }
                } else {
                    pendingLogin = true;
                    RegisterAndLoginActivity.showActivity(activity, true, false);
                }
            } else {
                // currentPlace is set before the login check, so it is already in place when the
                // bottom sheet opens after a resumed login.
                OldPhotoDialogs.currentPlace = "photo_video_preview";
                if (ServerHandler.isLoggedIn()) {
                    OldPhotoDialogs.showBottomSheetWithSource(this, "old_photo_creation",
                            jumpConfig.photo_ticket_info, "add");
                } else{
                    pendingLogin = true;
                    RegisterAndLoginActivity.showActivity(activity, true, false);
                }
            }
        }
    }

    public final void openShortFilmFlow() {
        // Event 20001 fires before the permission request and event 10000 right after it, so both
        // are recorded whether or not permission is granted.
        StatUtil.onEvent(20001);
        PermissionBean permissionBean = new PermissionBean("STORAGE",
                activity.getString(R.string.storage_permission_title),
                activity.getString(R.string.storage_permission_description));
        ArrayList<PermissionBean> permissions = new ArrayList<>();
        permissions.add(permissionBean);
        PermissionHelper.INSTANCE.request(activity, permissions, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(@NonNull List<String> permissions) {
                // Any earlier dialog is dismissed before a new cancelable one replaces it. The
                // page finishes through showCancel, and onDestroy then dismisses the dialog.
                AppUtil.safeDismiss(progressDialog);
                progressDialog = AppUtil.getCancelableProgressDialog(Make3Activity.this, MyApplication.getAppContext().getString(R.string.loading));
                AppUtil.safeShow(progressDialog);

                DraftHandler.INS.clearDraft();
                ShortFilmSelectorManager.INSTANCE.clearCache();
                ShortFilmJSONManager json = ShortFilmJSONManager.INS;
                // The short-film JSON state is destroyed before the place is set, so the new film
                // starts from a reset manager. The render manager's instance is released as well.
                json.destroy();
                json.setPlace(PLACE);

                FilmRenderManager.releaseInstance();

                if (workRoomOption) {
                    ShortFilmTemplateCategoryActivity.showActivity(Make3Activity.this);
                } else {
                    NewPhotoAndVideoSelectActivity2.NewPhotoAndVideoSelectBuilder builder = new NewPhotoAndVideoSelectActivity2.NewPhotoAndVideoSelectBuilder().setPlace(PLACE);
                    NewPhotoAndVideoSelectActivity2.showActivity(Make3Activity.this, true, false, builder);
                }
                showCancel();
            }

            @Override
            public void onDenied(@NonNull List<String> deniedPermissions, @NonNull List<String> unrequestablePermissions) {
                // Same SDK-dependent storage permission check as the album path.
                if (deniedPermissions.contains(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    DialogUtils.showMessageDialog(activity, "请在设置中开启存储权限");
                }
            }
        });

        StatUtil.onEvent(10000);
    }

    /**
     * With matting_check_type 2 and a route, the route jump replaces the whole matting flow. It
     * returns early, with no permission request and no slide-out.
     */
    public final void openSplitBodyFlow() {
        //抠图运营位处理
        if (jumpConfig != null && jumpConfig.matting_check_type == 2 &&
                jumpConfig.matting_pop_route != null) {
            UnifyJumpHandler.INS.jump(Make3Activity.this, jumpConfig.matting_pop_route, false);
            if (jumpConfig.matting_pop_route == null) {
                LogUtil.log(TAG, "服务端配置错误");
            }
            return;
        }

        PermissionBean permissionBean = new PermissionBean("STORAGE",
                activity.getString(R.string.storage_permission_title),
                activity.getString(R.string.storage_permission_description));

        ArrayList<PermissionBean> permissions = new ArrayList<>();
        permissions.add(permissionBean);
        PermissionHelper.INSTANCE.request(activity, permissions, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(@NonNull List<String> permissions) {
                // Both split-body singletons are cleared before a selector opens, so no earlier
                // selection carries over.
                SplitBodySingleManager.INS.clear();
                SplitBodyMediaSelectManager.INSTANCE.clearCache();

                if (workRoomOption) {
                    SplitBodyTemplateCategoryActivity.showActivity(Make3Activity.this);
                } else {
                    // The selector is limited to one item, opens the directory view, and uses
                    // source 2 and place "add".
                    NewPhotoAndVideoSelectActivity3.PhotoSelectParams params = new NewPhotoAndVideoSelectActivity3.PhotoSelectParams()
                            .setMaxCount(1)
                            .setNeedOpenDirectory(true)
                            .setSource(2)
                            .setPlace("add");
                    NewPhotoAndVideoSelectActivity3.showActivity(Make3Activity.this, params);
                }
                showCancel();
            }

            @Override
            public void onDenied(@NonNull List<String> deniedPermissions, @NonNull List<String> unrequestablePermissions) {
                // Ordinary denials show the settings dialog first. Only when none are listed does
                // a non-empty unrequestable list show a toast. With both lists empty, nothing
                // happens.
                if (!CollectionUtils.isEmpty(deniedPermissions)) {
                    DialogUtils.showMessageDialog(activity, activity.getString(R.string.go_to_settings));
                    return;
                }

                if (!CollectionUtils.isEmpty(unrequestablePermissions)) {
                    ToastUtils2.showShortToast(activity.getApplicationContext(), activity.getString(R.string.no_permission));
                    return;
                }
            }
        });
    }

    public final void showCancel() {
        // Slides the bar from 0 down by screenHeight over 300 ms; the listener finishes the page
        // when the animation ends. It is added after start() on the same main-thread pass, before
        // any frame runs, so it still receives the end.
        ObjectAnimator animator = ObjectAnimator.ofFloat(findViewById(R.id.bottom_bar), "translationY", 0, screenHeight);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(300);
        animator.start();

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                finish();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    @Subscribe
    public void onLoginEvent(LoginEvent event) {
        // Only the "login" message counts. pendingLogin is cleared before the fetch, so a repeated
        // event does not fetch or jump again; the fetch passes jump true to resume the old-photo
        // flow with the fresh config.
        if ("login".equals(event.getMsg())) {
            LogUtil.log(TAG, "LoginEvent = " + event.getMsg());
            if(pendingLogin){
                pendingLogin = false;
                fetchStudioJumpConfig(true);
            }
        }
    }

    @Override
    public void onPublishLiveFinish() {
        showCancel();
    }

}
