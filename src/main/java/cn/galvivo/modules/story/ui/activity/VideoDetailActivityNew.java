/*
 * Shows one online video by id. onCreate reads the id and tracking extras from the launch intent,
 * builds the player and the action buttons, then calls loadVideo. loadVideo fetches the Video on a
 * worker thread and stores it in the shared video field, which updateViews draws onto every label
 * and icon. Follow, like, gift and comment-count changes all change that same Video object and
 * then call updateViews again. Deletion runs from the settings popup through a Retrofit call, and
 * onDelete may retry it with a "force" state after the user confirms.
 */
package cn.galvivo.modules.story.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import analytics2.StatUtil;
import api.ApiClient;
import app.util2.ImageLoader;
import popup.PopItem;
import cn.galvivo.application.BaseFullScreenActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.eventbus.DeleteVideoEvent;
import cn.galvivo.bean.eventbus.VideoSendGiftEvent;
import cn.galvivo.modules.main.model.bean.RequestShareBody;
import cn.galvivo.modules.main.ui.dialog.VideoSendGiftDialog;
import cn.galvivo.modules.main.ui.views.ColorvPlayView;
import cn.galvivo.modules.story.model.bean.Story;
import cn.galvivo.modules.story.model.event.StoryCommentCountEvent;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.ui.activity.CommonShareActivity;
import cn.galvivo.ui.activity.UserDetailActivity;
import cn.galvivo.ui.dialog.BottomPopDialog;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.view.PopDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.NumberFormatUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import navigation.PushJumpHandler;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoDetailActivityNew extends BaseFullScreenActivity implements View.OnClickListener {

    /**
     * Read from the "id" extra in onCreate, and 0 when the extra is absent; used to fetch the
     * video and the story, and to target gifts and shares.
     */
    public Integer videoId;
    /**
     * Stays null until loadVideo's onPostExecute gets a non-null result, so several click handlers
     * check it before use.
     */
    public Video video;
    public String mp4Url;

    /**
     * These three come from the dm_item_id, dm_trace_id and dm_scene_id extras and are passed
     * unchanged to getVideoInfo, likeVideo and the share request.
     */
    public String itemId;
    public String traceId;
    public String sceneId;

    /**
     * Copied into the loaded video's catId, which toggleLike later sends to likeVideo.
     */
    public String place;

    /**
     * When useLaunchIntent is true the intent goes through PushJumpHandler.launchIntent; otherwise
     * the given context starts it directly.
     */
    public static void showActivity(Context context, int videoId, String place, boolean showKeyBoard, boolean useLaunchIntent) {
        Intent intent = new Intent(context, VideoDetailActivityNew.class);
        intent.putExtra("id", videoId);
        intent.putExtra("place", place);
        intent.putExtra("showKeyBoard", showKeyBoard);

        if (useLaunchIntent) {
            PushJumpHandler.launchIntent(context, intent);
        } else {
            context.startActivity(intent);
        }
    }

    public TextView titleView, descView;
    public LinearLayout container;
    public ColorvPlayView playView;
    public ImageView backView, settingView, userAvatarView;
    public TextView userNameView;
    public ImageView followView, editView;
    public View giftView, likeView, commentView;
    public TextView rewardCountView, likeCountView, commentCountView;
    public ImageView likeIconView;
    public ImageView shareView;

    @Override
    public boolean needSetStatusBar() {
        return false;
    }

    /**
     * Picks the request from the current follow state: 0 follows, passing the video's server id as
     * the source, and 1 or 2 unfollow with an empty source. Any other state returns null, so
     * nothing is stored. A non-null result becomes the new follow state and the views are redrawn.
     */
    public final void doFollow() {
        new AsyncTask<String, Void, Integer>() {
            public Dialog progressDialog;

            @Override
            public void onPreExecute() {
                // onPreExecute runs on the main thread, so the dialog exists before the request
                // starts and onPostExecute can dismiss it.
                progressDialog = AppUtil.showProgressDialog(activity,
                        MyApplication.getToString(2131888399));
            }

            @Override
            public Integer doInBackground(String... params) {
                if (0 == video.getFollowState()) {

                    return ServerApi.followUser(video.getUserId().toString(), "video", "" + video.getIdInServer());
                } else if (1 == video.getFollowState() || 2 == video.getFollowState()) {
                    return ServerApi.unfollowUser(video.getUserId().toString(), "video", "");
                } else {
                    return null;
                }
            }

            @Override
            public void onPostExecute(Integer integer) {
                AppUtil.safeDismiss(progressDialog);
                if (integer != null) {
                    video.setFollowState(integer);
                    updateViews();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Only names that contain '#' are changed: the first character is dropped and the text up to
     * the next '#' is kept. "#Trip#Beach day" becomes "Trip#Beach day" and then "Trip". A name
     * with no '#' is returned as it is.
     */
    public final String parseTitle(String name) {
        if (name.contains("#")) {
            name = name.substring(1);
            if (name.indexOf("#") != -1) {
                name = name.substring(0, name.indexOf("#"));
            }
        }
        return name;
    }

    /**
     * Same first step as parseTitle, but it keeps what follows the second '#': "#Trip#Beach day"
     * gives "Beach day". With only a leading '#', as in "#Trip", both the title and the
     * description become "Trip".
     */
    public final String parseDescription(String name) {
        if (name.contains("#")) {
            name = name.substring(1);
            if (name.indexOf("#") != -1) {
                name = name.substring(name.indexOf("#") + 1);
            }
        }
        return name;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558845);

        // Paired with unregister in onDestroy; the two event handlers below only receive events
        // while the activity is registered.
        EventBus.getDefault().register(this);

        videoId = getIntent().getIntExtra("id", 0);
        place = getIntent().getStringExtra("place");
        traceId = getIntent().getStringExtra("dm_trace_id");
        sceneId = getIntent().getStringExtra("dm_scene_id");
        itemId = getIntent().getStringExtra("dm_item_id");

        titleView = findViewById(R.id.tv_title);
        container = findViewById(R.id.fl_player);
        backView = findViewById(R.id.iv_back);
        settingView = findViewById(R.id.iv_setting);

        userAvatarView = findViewById(R.id.iv_avatar);
        userNameView = findViewById(R.id.tv_user_name);
        followView = findViewById(R.id.iv_follow);
        descView = findViewById(R.id.tv_desc);
        editView = findViewById(R.id.iv_edit);
        giftView = findViewById(R.id.fl_gift);
        likeView = findViewById(R.id.fl_like);
        commentView = findViewById(R.id.fl_comment);
        rewardCountView = findViewById(R.id.tv_count_reward);
        likeCountView = findViewById(R.id.tv_count_like);
        commentCountView = findViewById(R.id.tv_count_comment);
        likeIconView = findViewById(R.id.iv_like);
        shareView = findViewById(R.id.iv_share);

        // The player is built in code and added to the container first; addView gives it default
        // layout params, so getLayoutParams returns an object that can then be widened to fill the
        // container.
        playView = new ColorvPlayView(activity, null, 0, true);
        container.addView(playView);

        playView.setShowLandIcon(false);
        ViewGroup.LayoutParams layoutParams = playView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        playView.setLayoutParams(layoutParams);

        backView.setOnClickListener(this);
        settingView.setOnClickListener(this);
        userAvatarView.setOnClickListener(this);
        followView.setOnClickListener(this);
        editView.setOnClickListener(this);
        giftView.setOnClickListener(this);
        likeView.setOnClickListener(this);
        commentView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        titleView.setOnClickListener(this);

        // Called last so that every view and click listener exists before the result arrives.
        loadVideo();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Forwards the activity's start and stop to the player so playback follows the screen's
        // visibility.
        playView.onActivityStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        playView.onActivityStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Unregisters before releasing the player so no later event reaches a released view.
        playView.release();
    }


    public final void loadVideo() {
        // Shown on the main thread before the task runs; onPostExecute dismisses it whether or not
        // a video came back.
        final Dialog progressDialog = AppUtil.showProgressDialog(this,
                MyApplication.getToString(R.string.loading));
        new AsyncTask<String, Void, Video>() {

            @Override
            public Video doInBackground(String... params) {
                return ServerApi.getVideoInfo(
                        videoId,
                        true,
                        traceId,
                        sceneId,
                        itemId
                );
            }

            @Override
            public void onPostExecute(Video video) {
                AppUtil.safeDismiss(progressDialog);
                // A null result leaves the video field null and the screen unfilled.
                if (video != null) {
                    mp4Url = video.getMp4Url();
                    VideoDetailActivityNew.this.video = video;
                    // The player gets a source only when there is an mp4 URL; the video is still
                    // stored and shown without one.
                    if (ValidationUtils.isStringNotEmpty(mp4Url)) {
                        playView.setVideoSource(video.getLogoUrl(), mp4Url);
                        playView.setShowLandIcon(false);
                        playView.setLooping(true);
                    }
                    LogUtil.log("ijkVideoView", "加载到Slide");
                    // A non-empty error_msg closes the screen, even though the video field has
                    // already been assigned above.
                    if (ValidationUtils.isStringNotEmpty(video.error_msg)) {
                        VideoDetailActivityNew.this.finish();
                    } else {
                        // catId must be set before any like is sent, because toggleLike reads it
                        // back from the video.
                        video.setCatId(place);
                        updateViews();
                        //在线视频播放页面参数设定
                        JSONObject extendParams = new JSONObject();
                        try {
                            extendParams.put("video_id", "" + videoId);
                            extendParams.put("author_id", video.getUserId());
                            extendParams.put("r", video.getFollowState());
                            StatUtil.setCurrentPageParams(extendParams);
                        } catch (JSONException e) {
                            LogUtil.e(e);
                        }
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Needs a loaded video. A like count of 0 or less shows the "点赞" label instead of a number.
     */
    public final void updateViews() {
        if (video.getLiked()) {//赞
            likeIconView.setImageResource(2131234907);
        } else {
            likeIconView.setImageResource(2131234906);
        }

        if (video.getLikeCount() > 0) {//点赞数显示
            likeCountView.setText(NumberFormatUtil.formatCount(video.getLikeCount()));
        } else {
            likeCountView.setText("点赞");
        }

        commentCountView.setText("" + video.getCommentsCount());//评论

        userNameView.setText(video.getUserName());//用户
        ImageLoader.loadImage(activity, video.getUserIconUrl(), 2131689559,
                userAvatarView);

        titleView.setText(parseTitle(video.getName()));//视频名称
        descView.setText(parseDescription(video.getName()));

        // For example, 3 diamonds and 5 beans show "8".
        rewardCountView.setText("" + (video.diamond_count + video.bean_count));//打赏二合一

        // The follow button appears only for state 0 on another user's video; unlike isMine, this
        // line calls equals on the user id without a null check.
        if (0 == video.getFollowState()
                && !video.getUserId().equals(ServerHandler.getCurrentUserId())) {//关注
            followView.setVisibility(View.VISIBLE);
        } else {
            followView.setVisibility(View.GONE);
        }

        if (isMine()) {//设置按钮仅作者可见
            settingView.setVisibility(View.VISIBLE);
        } else {
            settingView.setVisibility(View.GONE);
        }
    }

    /**
     * Null-safe: a video with no user id never counts as the current user's.
     */
    public boolean isMine() {
        return video.getUserId() != null && video.getUserId().equals(ServerHandler.getCurrentUserId());
    }

    /**
     * Changes the local count and liked flag first and redraws, then sends the new liked state. A
     * liked video with 10 likes shows 9 and sends false. onPostExecute is not overridden, so the
     * server's answer is never applied to the screen.
     */
    public final void toggleLike() {

        if (video.getLiked()) {//取消
            video.setLikeCount(video.getLikeCount() - 1);
        } else {
            video.setLikeCount(video.getLikeCount() + 1);
        }
        video.setLiked(!video.getLiked());//视频点赞操作及点赞数同步加加减减
        updateViews();

        new AsyncTask<String, Void, Integer>() {
            @Override
            public Integer doInBackground(String... params) {
                if (ServerApi.likeVideo(
                        video.getIdInServer(), video.getLiked(),
                        video.getCatId(), traceId, sceneId, itemId)) {
                    return 1;
                } else {
                    return -1;
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The popup only has content for the owner: for anyone else the list stays empty and the
     * method returns before "cancel" is added.
     */
    public void videoSetting() {
        if (video == null) return;

        List<PopItem> popItems = new ArrayList<>();
        if (isMine()) {
            popItems.add(new PopItem("delete", MyApplication.getToString(2131886561)));
        }
        if (ValidationUtils.isCollectionEmpty(popItems)) {
            return;
        }
        popItems.add(new PopItem("cancel", "取消"));
        BottomPopDialog popDialog = new BottomPopDialog(activity);
        popDialog.setItems(popItems);
        popDialog.setOnItemClickListener(new PopDialog.OnItemClickListener2() {
            @Override
            public void onItemClick(PopItem popItem) {
                String key = popItem.getKey();
                // Only "delete" has a case; choosing "cancel" does nothing here.
                switch (key) {
                    case "delete":
                        doDelete(video, null);
                        break;
                }
            }
        });
        popDialog.show();
    }

    /**
     * On success it sets RESULT_OK, posts a DeleteVideoEvent with an empty string and closes. On
     * failure with a server message it asks the user to confirm and retries with "force". Without
     * a message it shows a toast.
     */
    public void onDelete(boolean isSuccess, String errorMsg) {
        if (isSuccess) {
            setResult(RESULT_OK);
            EventBus.getDefault().post(new DeleteVideoEvent(""));
            finish();
        } else {
            if (ValidationUtils.isStringNotEmpty(errorMsg)) {
                CommonDialog dialog = new CommonDialog(this);
                dialog.setMessage(errorMsg);
                dialog.setCancelText("取消");
                dialog.setConfirmText("确定");
                dialog.setListener(new CommonDialog.ActionListener() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm() {
                        doDelete(video, "force");
                    }
                });
                dialog.show();
            } else {
                ToastUtils2.showShortToast(VideoDetailActivityNew.this, MyApplication.getToString(2131886666));
            }
        }
    }

    /**
     * forceState is null on the first attempt and "force" after the user confirms in onDelete.
     */
    public void doDelete(final Slide slideToDelete, final String forceState) {
        final Dialog progressDialog = AppUtil.showProgressDialog(activity, MyApplication.getToString(2131886672));
        Call<BaseResponse<EmptyResponse>> handle =
                ApiClient.getInstance().getApiService().deleteVideo(slideToDelete.getIdInServer() + "", forceState);
        handle.enqueue(new Callback<BaseResponse<EmptyResponse>>() {
            @Override
            public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {
                AppUtil.safeDismiss(progressDialog);
            }

            @Override
            public void onResponse(
                    Call<BaseResponse<EmptyResponse>> call,
                    Response<BaseResponse<EmptyResponse>> response
            ) {
                AppUtil.safeDismiss(progressDialog);
                // A null body also ends with only the dialog dismissed; any state other than 200
                // passes the server's error_msg, if present, to onDelete.
                if (response.body() != null) {
                    if (response.body().state == 200) {
                        onDelete(true, null);
                    } else {
                        onDelete(false, response.body().data != null ? response.body().data.error_msg : null);
                    }
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VideoSendGiftEvent event) {
        // Gifts sent from the dialog add to bean_count, so the combined reward count rises by
        // event.num.
        video.bean_count += event.num;
        updateViews();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StoryCommentCountEvent event) {
        // allRepliesCount is a string; a non-numeric value makes parseInt throw
        // NumberFormatException.
        this.video.setCommentsCount(Integer.parseInt(event.allRepliesCount));
        updateViews();
    }


    /**
     * 跳转主题
     */
    public final void openStory() {

        // Loads the story for this video id and, on state 200, opens CategoryActivity with it; any
        // other state shows the server message if there is one.
        final Dialog progressDialog = AppUtil.showProgressDialog(this,
                MyApplication.getToString(R.string.loading));

        Call<BaseResponse<Story>> handle = ApiClient.getInstance().getApiService().getStoryInfo(videoId);

        handle.enqueue(new Callback<BaseResponse<Story>>() {
            @Override
            public void onFailure(Call<BaseResponse<Story>> call, Throwable t) {
                AppUtil.safeDismiss(progressDialog);
            }

            @Override
            public void onResponse(
                    Call<BaseResponse<Story>> call,
                    Response<BaseResponse<Story>> response
            ) {
                AppUtil.safeDismiss(progressDialog);
                if (response != null && response.body() != null) {
                    if (response.body().state == 200) {
                        Story story = response.body().data;
                        Intent intent = new Intent(activity, CategoryActivity.class);
                        intent.putExtra("story", story);
                        startActivity(intent);

                    } else if (ValidationUtils.isStringNotEmpty(response.body().msg)) {
                        ToastUtils2.showShortToast(activity, response.body().msg);
                    }
                }
            }
        });
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Each case dispatches one button; gift, like, comment, share and avatar check that the
        // video has loaded.
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_setting:
                videoSetting();
                break;
            case R.id.tv_title:
                this.openStory();
                break;
            case R.id.iv_edit:
                StoryEditActivity.showActivity(activity, video.getIdInServer(), false);
                break;
            case R.id.fl_gift:
                // A gift needs both a loaded video and a logged-in user.
                if (this.video != null && AppUtil.afterLogin(this)) {//打赏前判断用户登录
                    VideoSendGiftDialog dialog = new VideoSendGiftDialog(activity);
                    dialog.setReceiverType("type_video", videoId);
                    dialog.show();
                }
                break;
            case R.id.fl_like:
                if (this.video != null && AppUtil.afterLogin(this)) {
                    toggleLike();
                }
                break;
            case R.id.fl_comment:
                if (this.video != null) {
                    VideoCommentDialogActivity.showActivity(this, this.video);
                }
                break;
            case R.id.iv_share://分享
                // The share request carries the same three tracking ids as the original launch.
                if (AppUtil.afterLogin(this) && this.video != null) {
                    RequestShareBody requestShare = new RequestShareBody();
                    requestShare.id = videoId + "";
                    requestShare.kind = "video";
                    requestShare.dm_scene_id = sceneId;
                    requestShare.dm_trace_id = traceId;
                    requestShare.dm_item_id = itemId;
                    CommonShareActivity.Companion.start(activity, requestShare);
                }
                break;
            case 2131366628:
                StatUtil.onEvent(191);
                break;
            case R.id.iv_avatar:
                StatUtil.onEvent(192);
                if (this.video != null) {
                    UserDetailActivity.Companion.start(this, video.getUserId());
                }
                break;
            case R.id.iv_follow:
                // Following needs a logged-in user; doFollow then chooses follow or unfollow.
                if (AppUtil.afterLogin(this)) {
                    doFollow();
                }
                break;
            default:
                break;
        }
        // Runs after the switch, so every click is tracked, including ids that match no case.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
