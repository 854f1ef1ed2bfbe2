/*
 * Drives a user's feed list of videos, live rooms, photo posts, karaoke works and album posts.
 * getItemViewType turns each item's target type and photo count into a view type,
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder fills it and wires its
 * listeners. Each holder owns one ActionClickListener, which dispatches clicks by view id to route
 * jumps, likes, sharing or following. pendingData records the item last opened so
 * refreshCurrentData and removeCurrentData can act on it later. The one-shot flags
 * needsPlayerSetup and needsCoverLoad let a like-driven rebind keep the current playback, while
 * currentPlayer, currentVideo and HonorTimeInfo track watch time for reporting.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.UserDynamicData;
import cn.galvivo.consts.ColorvPlace;
import cn.galvivo.consts.TargetType;
import cn.galvivo.evvivo.ui.RoundRectImageView;
import cn.galvivo.evvivo.ui.playerview.JZMediaExo;
import cn.galvivo.evvivo.ui.playerview.JZMediaIjk;
import cn.galvivo.modules.cloud_storage.activity.StorageBuyActivity;
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache;
import cn.galvivo.modules.live_trtc.ui.activity.LiveTrtcActivity;
import cn.galvivo.modules.login_register.ui.activity.DefaultWechatLoginActivity;
import cn.galvivo.modules.main.model.bean.HonorTimeInfo;
import cn.galvivo.modules.main.model.bean.MainHot3Bean;
import cn.galvivo.modules.main.model.bean.RequestShareBody;
import cn.galvivo.modules.main.model.bean.VideoHistoryPlayBean;
import cn.galvivo.modules.main.repository.VideoHistoryRepository;
import cn.galvivo.modules.main.ui.activity.PhotoMultiPreviewActivity;
import cn.galvivo.modules.main.ui.activity.VideoPlayWithCommentActivity_B;
import cn.galvivo.modules.song_room.ui.activity.SongEnjoyActivity;
import cn.galvivo.modules.main.ui.activity.VideoPlayWithCommentActivity2;
import cn.galvivo.modules.main.ui.activity.VideoVerifyActivity;
import cn.galvivo.modules.main.ui.fragment.NewUserDynamicFragment;
import cn.galvivo.modules.main.ui.views.QuanPlayer;
import cn.galvivo.modules.short_film.fragment.CopyMakeNewAlbumDialogFragment;
import cn.galvivo.modules.short_film.fragment.CopyMakeShortFilmDialogFragment;
import cn.galvivo.modules.split_body.activity.NewPhotoAndVideoSelectActivity3;
import cn.galvivo.modules.split_body.manager.SplitBodyMediaSelectManager;
import cn.galvivo.modules.split_body.manager.SplitBodySingleManager;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.net.ServerApi;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.network.stat.KeyValueEvent;
import cn.galvivo.ormlite.OrmliteUtils;
import cn.galvivo.ormlite.model.AITips;
import cn.galvivo.ormlite.model.LabelBean;
import cn.galvivo.ui.activity.CommonShareActivity;
import cn.galvivo.ui.activity.UserDetailActivity;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.VipPendantHeaderView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.NumberFormatUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.jzvd.JZDataSource;
import cn.jzvd.JZMediaInterface;
import cn.jzvd.Jzvd;

import com.airbnb.lottie.LottieAnimationView;
import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.ApiClient;
import ads.VideoHistoryCallback;
import app.util2.ImageLoader;
import json.JsonUtil;
import feed.callback.ProgressListener;
import feed.callback.UserDynamicCallback;
import app.policy.JzvdManager;
import analytics2.StatUtil;
import app.richtext.RichTextHelper;
import vipdialog.VipDialogHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * It extends the raw RecyclerView.Adapter, so onBindViewHolder tells holder kinds apart with
 * instanceof checks on the holder rather than by the view type it was created for, and several
 * independent if blocks run in turn for each bind.
 */
public class UserDynamicAdapter extends RecyclerView.Adapter {
    /**
     * Holds the caller's list by reference, as set in setData; appendData and removeData mutate it
     * in place. It stays null until setData is called, which getItemCount guards against but
     * appendData and getItemViewType do not check.
     */
    public List<UserDynamicData> dataList;
    public Context context;

    /**
     * Set by clicks that open another screen (comments, topic card, live card, avatar or name,
     * karaoke card, video info area) so refreshCurrentData can re-fetch that item and
     * removeCurrentData can delete it once the user returns.
     */
    public UserDynamicData pendingData;
    /**
     * Only read by refreshPendingItem, which notifies the row at this index.
     */
    public int pendingIndex;
    /**
     * Guard for refreshCurrentData: true while a re-fetch is running so a second call returns
     * early instead of starting an overlapping request.
     */
    public boolean refreshing;
    /**
     * Read by the detach handler: watch time is reported on detach only while this is true.
     * onStatePreparing sets it back to true whenever a player starts preparing.
     */
    public boolean autoPlay = true;
    /**
     * Reset to true at the start of every bind, so a false value from setExposureReady lasts only
     * until the next row is bound.
     */
    public boolean exposureReady = true;
    /**
     * One-shot flag: callers that only want a row redrawn (like toggles, playVideo,
     * refreshCurrentData) set it false so the next bind skips setUp and keeps the current
     * playback; onBindViewHolder restores it to true right after reading it.
     */
    public boolean needsPlayerSetup = true;
    /**
     * One-shot flag paired with needsPlayerSetup: when false, the next bind skips reloading the
     * cover and detail images, and onBindViewHolder sets it back to true afterwards.
     */
    public boolean needsCoverLoad = true;
    /**
     * Passed to the player with each video id, to the VIP prompt shown when sharing an expired
     * video, and to the like API, so it should be set before items are bound or liked.
     */
    public String quanSource;
    /**
     * Both ids go into the like request, and dmTraceId and dmSceneId also go into the share
     * request body; empty or null values are passed through unchanged.
     */
    public String dmTraceId;
    public String dmSceneId;

    /**
     * The player that last entered preparing or playing; reportPlayProgress reads it, and the
     * detach and reset handlers clear it after reporting watch time.
     */
    public QuanPlayer currentPlayer;
    /**
     * The video of the player that last entered preparing or playing; reportPlayProgress takes its
     * id and duration from here.
     */
    public UserDynamicData.Video currentVideo;
    /**
     * Filled from currentVideo.duration each time reportPlayProgress runs with a current video,
     * and passed to the progress callback.
     */
    public long playDuration;
    /**
     * Last position, in seconds, that reportPlayProgress computed from the current player, or the
     * full duration once the video has finished.
     */
    public float playProgressSeconds;
    /**
     * Set true by the auto-complete handler and false when a player prepares or plays, so
     * reportPlayProgress reports the full duration for a finished video.
     */
    public boolean videoComplete;

    /**
     * The view group the player was detached from in playVideo, kept while the player continues on
     * the next screen.
     */
    public ViewGroup videoContainer;
    public ProgressListener progressCallback;
    public UserDynamicCallback resetCallback;

    /**
     * Created fresh on each share click that needs a history check; release disposes only the
     * latest one.
     */
    public VideoHistoryRepository videoRepository;

    /**
     * One instance per holder, created with the holder; bindData, setHolder and setPosition rebind
     * it to the current row on every bind, so a click always acts on the item shown at the time.
     * It switches on the clicked view's id, and each branch ends by reporting the click to the
     * auto-track helper.
     */
    public class ActionClickListener implements View.OnClickListener {
        public RecyclerView.ViewHolder holder;
        public int position;
        public UserDynamicData data;
        public JSONObject route;
        public UserDynamicData.User user;

        /**
         * Caches the item's target JSON and user so the click branches below can read them without
         * looking the item up again.
         */
        public void bindData(UserDynamicData data) {
            this.data = data;
            this.route = data.getTarget();
            this.user = data.getUser();
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void setHolder(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            // Built fresh on each click from the bound item, so the per-branch additions below do
            // not leak between clicks.
            Map<String, String> eventParams = buildEventParams(data);
            switch (v.getId()) {
                // This id is the one TopicBaseHolder uses for commentText; the route opened comes
                // from the target's comment_route object.
                case 2131362735: // 话题评论
                    pendingData = data;
                    trackEvent(51502019, eventParams);
                    jumpTo(route.optJSONObject("comment_route"));
                    break;
                case 2131363299: // 分享
                // These ids are the ones the holders use for shareText and the media holder's
                // shareLayout. The checks run in order: login, privacy text, share restriction for
                // non-owners, then the play check, and any failed check returns before sharing.
                case 2131363304: {
                    if (!requireLogin("share")) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    // Parses the whole target as a Video; for a non-video target, fields absent
                    // from the JSON keep their defaults, so the checks below are skipped when they
                    // are zero or null.
                    UserDynamicData.Video video = JsonUtil.fromJson(route, UserDynamicData.Video.class);
                    if (video != null) {
                        // A private video with a non-empty privacy message shows that message as a
                        // toast and stops instead of sharing.
                        if (video.privacy_type != 0 && ValidationUtils.isStringNotEmpty(video.privacy_share_text)) {
                            ToastUtils2.showShortToast(video.privacy_share_text);
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        // restrict_share blocks sharing only when the current user is not the
                        // author; the author can still share their own work.
                        if (video.restrict_share != 0 && ServerHandler.getCurrentUserId() != user.getId()) {
                            ToastUtils2.showShortToast("本作品不允许转发");
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                    }
                    // With play_check on, a user whose vip value is above 0 shares at once;
                    // everyone else first asks the history endpoint whether a popup should appear.
                    if (video != null && video.play_check != null && video.play_check) {
                        if (ServerHandler.getCurrentUser() != null && ServerHandler.getCurrentUser().getVip() > 0) {
                            shareContent(eventParams);
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        // The request is asynchronous, so the click handler returns right after
                        // starting it and the share happens later in onSuccess.
                        videoRepository = new VideoHistoryRepository();
                        videoRepository.fetchVideoHistory(video.id, new VideoHistoryCallback() {
                            @Override
                            public void onSuccess(@NonNull VideoHistoryPlayBean videoHistoryPlayBean) {
                                // show_pop means a dialog replaces sharing; the dialog's texts all
                                // come from the response.
                                if (videoHistoryPlayBean.getShow_pop()) {
                                    // 有取消按钮时才算一次有效曝光
                                    if (ValidationUtils.isStringNotEmpty(videoHistoryPlayBean.getCancel_text())) {
                                        StatUtil.trackKeyValueEvent("video_180_author_popup_exp");
                                    }
                                    CommonDialog.showOptionalCancel(context, videoHistoryPlayBean.getMessage(), videoHistoryPlayBean.getCancel_text(),
                                            videoHistoryPlayBean.getOk_text(), new CommonDialog.CommonDialogListener() {
                                                @Override
                                                public void onCancel() {
                                                }

                                                @Override
                                                public void onConfirm() {
                                                    // The confirm action opens the storage purchase
                                                    // screen only when a cancel text was provided; with
                                                    // no cancel text, confirming just closes the dialog.
                                                    if (ValidationUtils.isStringNotEmpty(videoHistoryPlayBean.getCancel_text())) {
                                                        StatUtil.trackKeyValueEvent("video_180_author_popup_vip_click");
                                                        StorageBuyActivity.showActivity(context);
                                                    }
                                                }
                                            });
                                } else {
                                    // No popup requested, so sharing goes ahead as if the check
                                    // had passed.
                                    shareContent(eventParams);
                                }
                            }

                            @Override
                            public void onError(@NonNull String errorMsg) {
                                LogUtil.error("日志", "UserDynamicAdapter: getVideoHistoryPlayDialogMsg api request failed " + errorMsg);
                            }
                        });
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    shareContent(eventParams);
                    break;
                }
                case 2131364173:
                case 2131364174:
                case 2131364175:
                case 2131364176:
                case 2131364177: {
                    // The five ids are the photo views of the fixed-layout topic holders. The
                    // preview gets the full photo_path of every photo in the target, not the
                    // thumbnail logo_path shown in the row.
                    ArrayList<String> imageList = new ArrayList<>();
                    JSONArray array = route.optJSONArray("photos");
                    // Assumes the target has a photos array; each element is parsed on its own
                    // into a ContentPhoto.
                    for (int i = 0; i < array.length(); i++) {
                        UserDynamicData.Topic.ContentPhoto photo = JsonUtil.fromJson(array.optJSONObject(i), UserDynamicData.Topic.ContentPhoto.class);
                        imageList.add(photo.photo_path);
                    }
                    AITips tips = JsonUtil.fromJson(route.optJSONObject("ai_tips"), AITips.class);
                    // Maps the clicked view to the preview's start index: the first photo view
                    // falls to the default 0, and each next id adds one, so tapping the third view
                    // (2131364175) opens the preview at index 2.
                    int indexClick = 0;
                    switch (v.getId()) {
                        case 2131364174:
                            indexClick = 1;
                            break;
                        case 2131364175:
                            indexClick = 2;
                            break;
                        case 2131364176:
                            indexClick = 3;
                            break;
                        case 2131364177:
                            indexClick = 4;
                            break;
                        default:
                            break;
                    }
                    // When ai_tips is present, the preview shows its icon and title as well.
                    if (tips != null) {
                        PhotoMultiPreviewActivity.showActivity(context, tips.tip_icon_url, tips.title, imageList, false, false, indexClick, false);
                    } else {
                        PhotoMultiPreviewActivity.showActivity(context, imageList, false, false, indexClick, false);
                    }
                    break;
                }
                // This id is KtvWorkHolder.likeLayout, so the holder cast below relies on only
                // karaoke rows wiring it. itemId, itemType, topicId and userId are added to the
                // event before the like is toggled.
                case 2131365583: // ktv 点赞
                    eventParams.put("itemId", "" + route.optInt("id"));
                    eventParams.put("itemType", data.getTargetType());
                    eventParams.put("topicId", "" + data.getTopic_id());
                    eventParams.put("userId", "" + user.getId());
                    trackEvent(52203016, eventParams);
                    toggleKtvWorkLike(data, (KtvWorkHolder) holder);
                    break;
                // These ids are MediaHolder.likeText and likeLayout; the like is applied
                // optimistically by toggleMediaLike.
                case 2131365584: // 视频点赞
                case 2131365585:
                    trackEvent(51502018, eventParams);
                    toggleMediaLike(data, (MediaHolder) holder);
                    break;
                // These ids are TopicBaseHolder.likeText and likeLayout; the topic id is read from
                // the target's id as a string and parsed to an int inside toggleTopicLike.
                case 2131365587: // 话题点赞
                case 2131365588: {
                    trackEvent(51502018, eventParams);
                    String topicId = route.optString("id");
                    toggleTopicLike(data, topicId, ((TopicBaseHolder) holder).likeText, (TopicBaseHolder) holder);
                    break;
                }
                // Live card click. pendingData is recorded and the exposure-style click event is
                // sent before deciding where to go.
                case 2131365762: // 直播
                    pendingData = data;
                    StatUtil.trackKeyValueEvent("feed_live_item_click", new KeyValueEvent("anchor_id", user.getId()), new KeyValueEvent("page_type", "user"));
                    // If a live room screen is already running for this same host, the current
                    // activity is finished rather than opening the room again; the host id is
                    // compared as a string against the user id.
                    if (LiveTrtcActivity.Companion.isRunning()) {
                        LiveUserInfoCache liveCache = LiveUserInfoCache.instance;
                        if (liveCache.getLiveParam() != null && TextUtils.equals(liveCache.getLiveParam().getHost_id(), "" + user.getId())) {
                            ((Activity) context).finish();
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                    }
                    jumpTo(route.optJSONObject("route"));
                    break;
                case 2131367085: // 话题卡片
                    pendingData = data;
                    trackEvent(51502017, eventParams);
                    jumpTo(route.optJSONObject("route"));
                    break;
                // followUser hides the clicked view once the follow request returns a positive
                // result.
                case 2131369493: // 关注
                    followUser(data, v);
                    break;
                // Opens the location route first, then logs the event with the same params as
                // other clicks.
                case 2131369728: // 位置
                    jumpTo(route.optJSONObject("location_route"));
                    StatUtil.onEvent(53205008, eventParams);
                    break;
                // Name and avatar clicks open the user detail screen; with no user bound, the
                // click is only reported and nothing opens.
                case 2131369832: // 用户名
                case 2131370496:
                case 2131370823: // 头像
                    if (user == null) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    pendingData = data;
                    UserDetailActivity.Companion.showActivity(context, data.getUser().getId());
                    break;
                // Make-same action. The target's race picks both the event type and the screen
                // opened afterwards.
                case 2131370097: { // 拍同款
                    int videoId = route.optInt("id");
                    String raceType = "";

                    // race is mapped to the event's type: video becomes short, new_album becomes
                    // album, matting stays matting. old_photo leaves the type empty and instead
                    // jumps straight to the template route, if any, and logs its own event.
                    if ("video".equals(route.optString("race"))) {
                        // 短视频
                        raceType = "short";
                    } else if ("new_album".equals(route.optString("race"))) {
                        // 时光相册
                        raceType = "album";
                    } else if ("old_photo".equals(route.optString("race"))) {
                        // 老照片
                        if (route.optJSONObject("template_info") != null) {
                            UnifyJumpHandler.INS.jump(context, route.optJSONObject("template_info").optJSONObject("route"), false);
                        }
                        HashMap<String, String> eventParams2 = new HashMap<>();
                        eventParams2.put("place", "3");
                        StatUtil.onEvent(63010010, eventParams2);
                    } else if ("matting".equals(route.optString("race"))) {
                        // 抠图
                        raceType = "matting";
                    }
                    // infoType reads the row's current UI: a visible templateSubtitle means the
                    // template has music, otherwise it is a stencil; non-media holders send an
                    // empty value.
                    String infoType = "";
                    if (holder instanceof MediaHolder) {
                        infoType = ((MediaHolder) holder).templateSubtitle.getVisibility() == View.VISIBLE ? "music" : "stencil";
                    }

                    eventParams.put("place", "homepage");
                    eventParams.put("type", raceType);
                    eventParams.put("information", infoType);

                    // Only matting adds kind, background id and, when present, music id, read from
                    // template_info.
                    if ("matting".equals(raceType)) {
                        JSONObject template_info = route.optJSONObject("template_info");
                        if (template_info != null) {
                            MainHot3Bean.ItemsBean.TargetBean.TemplateInfo templateInfoBean = JsonUtil.fromJson(template_info, MainHot3Bean.ItemsBean.TargetBean.TemplateInfo.class);

                            if (templateInfoBean != null) {
                                eventParams.put("kind", String.valueOf(templateInfoBean.kind));
                                eventParams.put("background_id", String.valueOf(templateInfoBean.getTemplate_id()));
                                if (!TextUtils.isEmpty(templateInfoBean.audio_id)) {
                                    eventParams.put("music_id", templateInfoBean.audio_id);
                                }
                            }
                        }
                    }

                    // Sent for every race, including old_photo, after the jump above has already
                    // been started.
                    StatUtil.onEvent(60009002, eventParams);

                    // old_photo falls through every branch here, so nothing further opens for it;
                    // its jump already happened above.
                    if ("video".equals(route.optString("race"))) {
                        new CopyMakeShortFilmDialogFragment(String.valueOf(videoId), "make_same_feed").show(((BaseActivity) context).getSupportFragmentManager(), "UserDynamicAdapter---");

                    } else if ("new_album".equals(route.optString("race"))) {
                        new CopyMakeNewAlbumDialogFragment(String.valueOf(videoId), "make_same_feed").show(((BaseActivity) context).getSupportFragmentManager(), "UserDynamicAdapter---");

                    } else if ("matting".equals(route.optString("race"))) {
                        // Both split-body managers are cleared before the selector opens, so no
                        // leftover selection carries into the new make-same flow.
                        SplitBodySingleManager.INS.clear();
                        SplitBodyMediaSelectManager.INSTANCE.clearCache();
                        NewPhotoAndVideoSelectActivity3.PhotoSelectParams params = new NewPhotoAndVideoSelectActivity3.PhotoSelectParams()
                                .setCopyVideoId(String.valueOf(videoId)).setNeedOpenDirectory(true).setPlace("make_same_feed");
                        NewPhotoAndVideoSelectActivity3.showActivity(context, params);
                    }
                    break;
                }
                // Opens the item's topic route from the data object, not from the target JSON.
                case 2131370309: // 话题
                    trackEvent(51502016, eventParams);
                    jumpTo(data.getTopic_route());
                    break;
                default:
                    break;
            }
            // Branches that end with break reach this single report; branches that return early
            // report the click themselves first.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        /**
         * Shares according to the item's target type. The four video-like types share as kind
         * video, while content shares as kind topic_content; other types only send the share
         * event.
         */
        public final void shareContent(Map<String, String> eventParams) {
            trackEvent(51502020, eventParams);
            if ("video".equals(data.getTargetType()) || "short".equals(data.getTargetType()) || "album".equals(data.getTargetType())
                    || "ktv_video".equals(data.getTargetType())) {
                // The author of an expired video gets a VIP prompt instead of the share sheet; a
                // user id of 0 never matches, so anonymous owners skip this check.
                if (route != null && route.optInt("expired") == 1 && user.getId() != 0
                        && user.getId() == ServerHandler.getCurrentUserId()) {
                    VipDialogHelper.showVipPrompt(context, MyApplication.getToString(2131888325), quanSource);
                    return;
                }
                // The request body carries the target id and the adapter's tracking ids; place is
                // fixed to the quan enum name.
                RequestShareBody body = new RequestShareBody();
                body.id = route.optString("id");
                body.kind = "video";
                body.dm_scene_id = dmSceneId;
                body.dm_trace_id = dmTraceId;
                body.dm_item_id = data.getDm_item_id();
                body.place = ColorvPlace.quan.name();
                CommonShareActivity.Companion.start(context, body);
            }
            // Topic content is parsed from the same target JSON, and its numeric id becomes the
            // share id.
            if ("content".equals(data.getTargetType())) {
                UserDynamicData.Topic topic = JsonUtil.fromJson(route, UserDynamicData.Topic.class);
                RequestShareBody body = new RequestShareBody();
                body.id = String.valueOf(topic.id);
                body.kind = "topic_content";
                body.place = ColorvPlace.quan.name();
                CommonShareActivity.Companion.start(context, body);
            }
        }
    }

    /**
     * boundPositions is created here because its field declaration further down has no
     * initializer, and onBindViewHolder would fail on a null map.
     */
    public UserDynamicAdapter(Context context) {
        this.context = context;
        boundPositions = new HashMap<>();
    }

    /**
     * Stores the list reference itself, so later changes the caller makes to it are seen on the
     * next notify.
     */
    public void setData(List<UserDynamicData> list) {
        dataList = list;
        notifyDataSetChanged();
    }

    /**
     * Inserts at the old end: with 10 items and 5 new ones, the range notified is start 10, count
     * 5. setData must have been called first, since dataList is used without a null check.
     */
    public void appendData(List<UserDynamicData> data) {
        int position = dataList.size();
        dataList.addAll(data);
        notifyItemRangeInserted(position, data.size());
    }

    public List<UserDynamicData> getDataList() {
        return dataList;
    }

    /**
     * Returns -1 for a null or empty list, and also when the item is not found by indexOf, which
     * compares with equals.
     */
    public int getDataPosition(UserDynamicData data) {
        if (dataList != null && !dataList.isEmpty()) {
            return dataList.indexOf(data);
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before setData.
        return dataList == null ? 0 : dataList.size();
    }

    // 2:视频 3:直播 4:多图话题 5:单图话题 10:K歌 11:素材时光册 0:默认
    @Override
    public int getItemViewType(int position) {
        // Both the type and the photo count come from the item's target JSON; the photos array is
        // read before the switch even for non-content types, where it is unused.
        String type = dataList.get(position).getTargetType();
        JSONArray array = dataList.get(position).getTarget().optJSONArray("photos");
        switch (type) {
            case "live": {
                return 3;
            }
            case "album":
            case "short":
            case "video": {
                return 2;
            }
            case "ktv_video": {
                return 10;
            }
            case "content": {
                // A missing photos array counts as 0. One photo gives the single-photo layout 5;
                // zero or two to nine photos give the grid layout 4; ten or more fall to the
                // default 0. For example, 3 photos yield 4 and 12 photos yield 0.
                switch (array == null ? 0 : array.length()) {
                    case 0:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                        return 4;
                    case 1:
                        return 5;
                    default:
                        return 0;
                }
            }
            case "group_album": {
                return 11;
            }
            default: {
                return 0;
            }
        }
    }

    public void setExposureReady(boolean exposureReady) {
        this.exposureReady = exposureReady;
    }

    public void setAutoPlayEnabled(boolean enabled) {
        autoPlay = enabled;
    }

    public void setProgressCallback(ProgressListener callback) {
        progressCallback = callback;
    }

    public void setResetCallback(UserDynamicCallback callback) {
        resetCallback = callback;
    }

    /**
     * Plays the like animation once on the given view; a null view or one already animating is
     * ignored, so repeated taps do not restart it.
     */
    public void playLikeAnimation(LottieAnimationView view) {
        if (view == null || view.isAnimating()) return;
        final LottieAnimationView dynamicLike = view;
        // Earlier listeners are removed first so listeners do not pile up on a recycled view
        // across likes.
        view.removeAllAnimatorListeners();
        view.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The animation view is shown only while it plays and hidden again on end or
                // cancel, so it stays invisible between likes.
                dynamicLike.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                dynamicLike.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                dynamicLike.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        view.playAnimation();
    }

    /**
     * Disposes the last history repository and drops both callbacks so they are no longer called
     * once the owner is gone.
     */
    public void release() {
        if (videoRepository != null) {
            videoRepository.clearAndDispose();
        }
        resetCallback = null;
        progressCallback = null;
    }

    /**
     * Holder for the video-like types (video, short, album). All tappable child views share the
     * one clickListener; the bind step rebinds it to the current item before any click can use it.
     */
    public class MediaHolder extends RecyclerView.ViewHolder {
        public ActionClickListener clickListener = new ActionClickListener();
        public FrameLayout playerContainer;
        public RoundRectImageView templateImage;
        public ImageView coverImage,
                detailIcon,
                fullscreenIcon,
                borderImage,
                vipIcon,
                tagImage;
        public VipPendantHeaderView avatarView;
        public TextView nameText,
                timeText,
                videoLabel,
                descText,
                locationText,
                playCountText,
                viewCountText,
                likeText,
                commentText,
                shareText,
                contentText,
                topicButton,
                verifyButton,
                followButton,
                topicSubtitle,
                templateSubtitle,
                //模板
                makeSameText,
                templateDesc;
        public RelativeLayout templateContainer,
                coverContainer;
        public LinearLayout likeLayout,
                shareLayout,
                infoLayout,
                fullscreenLayout,
                topicLayout;
        public QuanPlayer player;
        public ImageView stampImage;
        public LottieAnimationView likeAnimation;

        /**
         * Listeners for the shared clickListener are attached once here; the comment, info,
         * detail, cover and fullscreen views get their own listeners during each bind instead.
         */
        public MediaHolder(View itemView) {
            super(itemView);
            infoLayout = itemView.findViewById(2131365763);
            topicLayout = itemView.findViewById(2131366042);
            avatarView = itemView.findViewById(2131370823);
            avatarView.setOnClickListener(clickListener);
            nameText = itemView.findViewById(2131370496);
            nameText.setOnClickListener(clickListener);
            borderImage = itemView.findViewById(2131364298);
            playerContainer = itemView.findViewById(2131363225);
            vipIcon = itemView.findViewById(2131364603);
            videoLabel = itemView.findViewById(2131370032);
            timeText = itemView.findViewById(2131368602);
            stampImage = itemView.findViewById(2131364566);
            followButton = itemView.findViewById(2131369493);
            followButton.setOnClickListener(clickListener);
            contentText = itemView.findViewById(2131363836);
            coverContainer = itemView.findViewById(2131370541);
            coverImage = itemView.findViewById(2131370551);
            player = itemView.findViewById(2131366734);
            likeAnimation = itemView.findViewById(2131366111);
            likeText = itemView.findViewById(2131365584);
            likeLayout = itemView.findViewById(2131365585);
            commentText = itemView.findViewById(2131362730);
            shareText = itemView.findViewById(2131363299);
            shareLayout = itemView.findViewById(2131363304);
            likeText.setOnClickListener(clickListener);
            likeLayout.setOnClickListener(clickListener);
            shareText.setOnClickListener(clickListener);
            shareLayout.setOnClickListener(clickListener);
            descText = itemView.findViewById(2131369897);
            playCountText = itemView.findViewById(2131370429);
            topicButton = itemView.findViewById(2131370309);
            topicButton.setOnClickListener(clickListener);
            verifyButton = itemView.findViewById(2131370382);
            detailIcon = itemView.findViewById(2131363737);
            fullscreenIcon = itemView.findViewById(2131363698);
            fullscreenLayout = itemView.findViewById(2131364250);
            viewCountText = itemView.findViewById(2131366715);
            locationText = itemView.findViewById(2131369728);
            locationText.setOnClickListener(clickListener);
            makeSameText = itemView.findViewById(2131370097);
            makeSameText.setOnClickListener(clickListener);
            topicSubtitle = itemView.findViewById(2131370257);
            templateContainer = itemView.findViewById(2131367299);
            templateImage = itemView.findViewById(2131367398);
            templateSubtitle = itemView.findViewById(2131369821);
            templateDesc = itemView.findViewById(2131370255);
            tagImage = itemView.findViewById(2131364549);
        }
    }

    /**
     * Base holder for photo topics: it binds the header, text, counts and shared action views, and
     * the photo-count subclasses add their photo views on top.
     */
    public class TopicBaseHolder extends RecyclerView.ViewHolder {
        public RelativeLayout topicLayout,
                contentLayout;
        public LinearLayout likeLayout,
                actionLayout;
        public VipPendantHeaderView avatarView;
        public TextView nameText,
                timeText,
                shareText,
                commentText,
                likeText,
                contentText,
                topicText,
                viewCountText,
                locationText,
                moreText;
        public ImageView vipIcon;
        public LottieAnimationView likeAnimation;
        public ImageView stampImage;
        public List<UserDynamicData.Topic.ContentPhoto> photoList;
        public ActionClickListener clickListener;
        public TextView hiddenText;

        public TopicBaseHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        /**
         * The click listener is created here rather than as a field initializer, so it already
         * exists when subclass constructors, which run after this, attach their photo views to it.
         */
        public final void bindViews(View itemView) {
            clickListener = new ActionClickListener();
            topicLayout = itemView.findViewById(2131367085);
            topicLayout.setOnClickListener(clickListener);
            actionLayout = itemView.findViewById(2131366042);
            avatarView = itemView.findViewById(2131370823);
            avatarView.setOnClickListener(clickListener);
            nameText = itemView.findViewById(2131370496);
            nameText.setOnClickListener(clickListener);
            vipIcon = itemView.findViewById(2131364606);
            viewCountText = itemView.findViewById(2131370429);
            timeText = itemView.findViewById(2131368605);
            stampImage = itemView.findViewById(2131364566);
            // This view shares the follow id handled by the click switch; bindTopicHeader hides it
            // on every bind.
            hiddenText = itemView.findViewById(2131369493);
            hiddenText.setOnClickListener(clickListener);
            contentText = itemView.findViewById(2131363803);
            likeText = itemView.findViewById(2131365587);
            likeLayout = itemView.findViewById(2131365588);
            commentText = itemView.findViewById(2131362735);
            shareText = itemView.findViewById(2131363299);
            topicText = itemView.findViewById(2131370309);
            topicText.setOnClickListener(clickListener);
            contentLayout = itemView.findViewById(2131367129);
            likeAnimation = itemView.findViewById(2131366111);
            photoList = new ArrayList<>();
            likeText.setOnClickListener(clickListener);
            likeLayout.setOnClickListener(clickListener);
            commentText.setOnClickListener(clickListener);
            shareText.setOnClickListener(clickListener);
            locationText = itemView.findViewById(2131369728);
            locationText.setOnClickListener(clickListener);
            moreText = itemView.findViewById(2131369644);
        }
    }

    /**
     * Holder for live rows: the whole card opens the live route through the shared listener, and
     * the cover is sized square during the bind.
     */
    public class LiveHolder extends RecyclerView.ViewHolder {
        public LinearLayout cardLayout;
        public VipPendantHeaderView avatarView;
        public TextView nameText,
                timeText,
                descText,
                hiddenTopicText,
                memberCountText;
        public ImageView coverImage,
                liveBadge;
        public RelativeLayout coverLayout;
        public ImageView stampImage,
                vipIcon;
        public ActionClickListener clickListener = new ActionClickListener();

        public LiveHolder(View itemView) {
            super(itemView);
            cardLayout = itemView.findViewById(2131365762);
            cardLayout.setOnClickListener(clickListener);
            avatarView = itemView.findViewById(2131370823);
            avatarView.setOnClickListener(clickListener);
            nameText = itemView.findViewById(2131370496);
            nameText.setOnClickListener(clickListener);
            vipIcon = itemView.findViewById(2131364601);
            timeText = itemView.findViewById(2131368601);
            stampImage = itemView.findViewById(2131364566);
            hiddenTopicText = itemView.findViewById(2131369493);
            hiddenTopicText.setOnClickListener(clickListener);
            descText = itemView.findViewById(2131363835);
            coverLayout = itemView.findViewById(2131365654);
            coverImage = itemView.findViewById(2131365661);
            liveBadge = itemView.findViewById(2131365657);
            memberCountText = itemView.findViewById(2131370429);
        }
    }

    /**
     * Holder for karaoke works. cardLayout, infoText and the comment count get per-bind listeners
     * in onBindViewHolder rather than the shared clickListener.
     */
    public class KtvWorkHolder extends RecyclerView.ViewHolder {
        public VipPendantHeaderView avatarView;
        public LinearLayout cardLayout, likeLayout;
        public TextView nameText, timeText,
                followText,
                commentCountText,
                shareText,
                durationText,
                playCountText,
                viewCountText,
                likeText,
                infoText,
                nameTagText;
        public ImageView coverImage,
                vipIcon,
                stampImage;
        public ActionClickListener clickListener = new ActionClickListener();

        public KtvWorkHolder(View itemView) {
            super(itemView);
            cardLayout = itemView.findViewById(2131365761);
            avatarView = itemView.findViewById(2131370823);
            avatarView.setOnClickListener(clickListener);
            nameText = itemView.findViewById(2131370496);
            nameText.setOnClickListener(clickListener);
            vipIcon = itemView.findViewById(2131364600);
            timeText = itemView.findViewById(2131368598);
            likeText = itemView.findViewById(2131365584);
            likeLayout = itemView.findViewById(2131365583);
            likeLayout.setOnClickListener(clickListener);
            commentCountText = itemView.findViewById(2131362730);
            shareText = itemView.findViewById(2131363299);
            shareText.setOnClickListener(clickListener);
            durationText = itemView.findViewById(2131369427);
            playCountText = itemView.findViewById(2131369713);
            stampImage = itemView.findViewById(2131364566);
            followText = itemView.findViewById(2131369493);
            followText.setOnClickListener(clickListener);
            infoText = itemView.findViewById(2131363834);
            coverImage = itemView.findViewById(2131365330);
            viewCountText = itemView.findViewById(2131370429);
            nameTagText = itemView.findViewById(2131369810);
        }
    }

    /**
     * Holder for album posts; only the title and avatar use the shared listener, while the
     * description gets a per-bind listener that opens the item's route.
     */
    public class MaterialHolder extends RecyclerView.ViewHolder {
        public TextView titleText, subtitleText, descText;
        public VipPendantHeaderView avatarView;
        public ImageView vipIcon;
        public ActionClickListener clickListener = new ActionClickListener();

        public MaterialHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(2131369832);
            avatarView = itemView.findViewById(2131370823);
            subtitleText = itemView.findViewById(2131370274);
            descText = itemView.findViewById(2131369303);

            avatarView.setOnClickListener(clickListener);
            titleText.setOnClickListener(clickListener);

            vipIcon = itemView.findViewById(2131364603);
        }
    }

    /**
     * The photo view ids here and in the other fixed-count holders are the ones the photo case of
     * the click switch maps to preview indexes 0 to 4.
     */
    public class TopicTwoPhotoHolder extends TopicBaseHolder {
        public ImageView photoView1, photoView2;

        public TopicTwoPhotoHolder(View itemView) {
            super(itemView);
            photoView1 = itemView.findViewById(2131364173);
            photoView1.setOnClickListener(clickListener);
            photoView2 = itemView.findViewById(2131364174);
            photoView2.setOnClickListener(clickListener);
        }
    }

    public class TopicThreePhotoHolder extends TopicBaseHolder {
        public ImageView photoView1, photoView2, photoView3;

        public TopicThreePhotoHolder(View itemView) {
            super(itemView);
            photoView1 = itemView.findViewById(2131364173);
            photoView1.setOnClickListener(clickListener);
            photoView2 = itemView.findViewById(2131364174);
            photoView2.setOnClickListener(clickListener);
            photoView3 = itemView.findViewById(2131364175);
            photoView3.setOnClickListener(clickListener);
        }
    }

    public class TopicFourPhotoHolder extends TopicBaseHolder {
        public ImageView photoView1, photoView2, photoView3, photoView4;

        public TopicFourPhotoHolder(View itemView) {
            super(itemView);
            photoView1 = itemView.findViewById(2131364173);
            photoView1.setOnClickListener(clickListener);
            photoView2 = itemView.findViewById(2131364174);
            photoView2.setOnClickListener(clickListener);
            photoView3 = itemView.findViewById(2131364175);
            photoView3.setOnClickListener(clickListener);
            photoView4 = itemView.findViewById(2131364176);
            photoView4.setOnClickListener(clickListener);

        }
    }

    public class TopicFivePhotoHolder extends TopicBaseHolder {
        public ImageView photoView1, photoView2, photoView3, photoView4, photoView5;

        public TopicFivePhotoHolder(View itemView) {
            super(itemView);

            photoView1 = itemView.findViewById(2131364173);
            photoView1.setOnClickListener(clickListener);
            photoView2 = itemView.findViewById(2131364174);
            photoView2.setOnClickListener(clickListener);
            photoView3 = itemView.findViewById(2131364175);
            photoView3.setOnClickListener(clickListener);
            photoView4 = itemView.findViewById(2131364176);
            photoView4.setOnClickListener(clickListener);
            photoView5 = itemView.findViewById(2131364177);
            photoView5.setOnClickListener(clickListener);

        }
    }

    /**
     * 单图ViewHolder
     */
    public class TopicOnePhotoHolder extends TopicBaseHolder {
        public ImageView photoView;
        public CardView photoCard;

        public TopicOnePhotoHolder(View itemView) {
            super(itemView);
            photoView = itemView.findViewById(2131364173);
            photoView.setOnClickListener(clickListener);
            photoCard = itemView.findViewById(2131362494);
        }
    }

    /**
     * 多图ViewHolder
     */
    public class TopicHolder extends TopicBaseHolder {
        /**
         * Multi-photo holder whose nested RecyclerView gets a new PhotoRecyclerAdapter and grid
         * layout on each bind.
         */
        public RecyclerView photoList2;
        public PhotoRecyclerAdapter photoAdapter;

        public TopicHolder(View itemView) {
            super(itemView);
            photoList2 = itemView.findViewById(2131366893);
        }
    }

    public class PhotoRecyclerHolder extends RecyclerView.ViewHolder {

        public ImageView photoView;

        public PhotoRecyclerHolder(View itemView) {
            super(itemView);

            photoView = (ImageView) itemView.findViewById(R.id.image);
        }
    }

    /**
     * Nested adapter for the photo grid: cells show thumbnails from logo_path, while taps open a
     * preview of the full photo_path list built in the constructor.
     */
    public class PhotoRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public List<UserDynamicData.Topic.ContentPhoto> photos;
        public Context context;
        public ArrayList<String> photoPaths;
        public AITips tipsInfo;
        public UserDynamicData topicData;

        public PhotoRecyclerAdapter(Context mContext, List<UserDynamicData.Topic.ContentPhoto> datas, UserDynamicData topicData) {

            // photoPaths is filled once here from the list passed in; later changes to that list
            // do not reach the preview paths.
            this.photos = datas;
            this.context = mContext;
            photoPaths = new ArrayList<>();
            this.topicData = topicData;
            if (photos != null) {
                for (int j = 0; j < photos.size(); j++) {
                    photoPaths.add(photos.get(j).photo_path);
                }
            }
        }

        @Override
        public int getItemCount() {
            return photos == null ? 0 : photos.size();
        }


        public void setTipsInfo(AITips tipsInfo) {
            this.tipsInfo = tipsInfo;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder mHolder, int position) {

            PhotoRecyclerHolder holder = (PhotoRecyclerHolder) mHolder;
            // The cell shows the smaller logo_path image with a default placeholder, not the full
            // photo_path.
            String path = photos.get(position).logo_path;
            ImageLoader.loadImageWithDefaults(context, path, 2131233922, holder.photoView);

            holder.photoView.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    // 图片点击埋点
                    trackEvent(52306004, buildEventParams(topicData));
                    if (tipsInfo != null) {
                        // The start index is read when the tap happens, so it follows the cell's
                        // current position even after rebinding.
                        PhotoMultiPreviewActivity.showActivity(context, tipsInfo.tip_icon_url, tipsInfo.title, photoPaths, false, false, holder.getAdapterPosition(), true);
                    } else {
                        PhotoMultiPreviewActivity.showActivity(context, photoPaths, false, false, holder.getAdapterPosition(), true);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflated with a null parent, so the root layout_ attributes in the cell layout are
            // not applied by the inflater.
            PhotoRecyclerHolder holder = new PhotoRecyclerHolder(LayoutInflater.from(context).inflate(2131559664, null));

            return holder;
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Starts from a default holder so view type 0 and any unknown type still yield a holder;
        // onBindViewHolder matches none of its instanceof checks for it.
        RecyclerView.ViewHolder holder = new DefaultViewHolder(context);
        switch (viewType) {
            case 2:
                holder = new MediaHolder(LayoutInflater.from(context).inflate(2131560098, parent, false));
                break;
            case 3:
                holder = new LiveHolder(LayoutInflater.from(context).inflate(2131560096, parent, false));
                break;
            case 4:
                holder = new TopicHolder(LayoutInflater.from(context).inflate(2131560102, parent, false));
                break;
            case 5:
                holder = new TopicOnePhotoHolder(LayoutInflater.from(context).inflate(2131560105, parent, false));
                break;
            case 6:
                holder = new TopicTwoPhotoHolder(LayoutInflater.from(context).inflate(2131560108, parent, false));
                break;
            case 7:
                holder = new TopicThreePhotoHolder(LayoutInflater.from(context).inflate(2131560107, parent, false));
                break;
            case 8:
                holder = new TopicFourPhotoHolder(LayoutInflater.from(context).inflate(2131560104, parent, false));
                break;
            case 9:
                holder = new TopicFivePhotoHolder(LayoutInflater.from(context).inflate(2131560103, parent, false));
                break;
            case 10:
                holder = new KtvWorkHolder(LayoutInflater.from(context).inflate(2131560095, parent, false));
                break;
            case 11:
                holder = new MaterialHolder(LayoutInflater.from(context).inflate(2131560097, parent, false));
                break;
            default:
                break;
        }
        return holder;
    }

    /**
     * Fills the header and actions shared by all topic holders and rebinds the holder's click
     * listener to this row; params supplies contentId and topic_id for the rich-text setup.
     */
    public final void bindTopicHeader(TopicBaseHolder holder, int position, UserDynamicData data, JSONObject target, UserDynamicData.User user, Map<String, String> params) {
        UserDynamicData.Topic topic = JsonUtil.fromJson(target, UserDynamicData.Topic.class);
        holder.clickListener.bindData(data);
        holder.clickListener.setHolder(holder);
        holder.clickListener.setPosition(position);
        holder.viewCountText.setText(topic.view_count + "次浏览");
        // Only the first row gets the extra 12dp top margin here.
        if (position == 0) {
            ViewGroup.MarginLayoutParams params3 = (ViewGroup.MarginLayoutParams) holder.topicLayout.getLayoutParams();
            params3.topMargin = AppUtil.dp2px(12);
            holder.topicLayout.setLayoutParams(params3);
        }
        // Recommended items get a light tinted background, others plain white.
        if (data.getIs_recommend()) {
            holder.topicLayout.setBackgroundColor(Color.parseColor("#FFF8F9FB"));
        } else {
            holder.topicLayout.setBackgroundColor(Color.WHITE);
        }
        holder.timeText.setText(OrmliteUtils.getMySringTime(data.getTime()));
        holder.avatarView.refreshUserUrl(user.icon_url, user.pendant_url);
        holder.nameText.setText(user.getName());
        if (topic.location != null && ValidationUtils.isStringNotEmpty(topic.location.full_name)) {
            holder.locationText.setVisibility(View.VISIBLE);
            holder.locationText.setText(topic.location.full_name);
        } else {
            holder.locationText.setVisibility(View.GONE);
        }
        // A vip value other than 0 shows the VIP icon and switches the name to the VIP text color.
        if (user.getVip() != 0) {
            holder.vipIcon.setVisibility(View.VISIBLE);
            holder.nameText.setTextColor(ContextCompat.getColor(MyApplication.getAppContext(), 2131099848));
        } else {
            holder.vipIcon.setVisibility(View.GONE);
            holder.nameText.setTextColor(ContextCompat.getColor(MyApplication.getAppContext(), 2131100368));
        }
        holder.contentText.setText(topic.content);
        // Zero counts show the label text instead of a number, for example a like count of 0 shows
        // the like label while 5 shows "5"; the icon follows the liked flag.
        holder.likeText.setText(data.getLikeCount() == 0 ? "赞" : String.valueOf(data.getLikeCount()));
        holder.likeText.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(data.isLiked() ? 2131232104 : 2131232120), null, null, null);
        holder.commentText.setText(data.getCommentCount() == 0 ? "评论" : String.valueOf(data.getCommentCount()));
        holder.shareText.setText(data.getShareCount() == 0 ? "分享" : String.valueOf(data.getShareCount()));
        // post defers the expandable text setup to a later main-thread pass after this bind
        // returns; the runnable reads params then, so later changes to that map are seen.
        holder.contentText.post(new Runnable() {
            @Override
            public void run() {
                String chapterId = params.get("contentId");
                String labelId = params.get("topic_id");
                RichTextHelper.setExpandableText(context, holder.contentText, topic.content, topic.is_fine == 1, labelId, chapterId);
            }
        });
        // The topic row and its text are shown together only when the topic string is not empty.
        if (ValidationUtils.isStringNotEmpty(topic.topic)) {
            holder.actionLayout.setVisibility(View.VISIBLE);
            holder.topicText.setVisibility(View.VISIBLE);
            holder.topicText.setText(topic.topic);
        } else {
            holder.actionLayout.setVisibility(View.GONE);
            holder.topicText.setVisibility(View.GONE);
        }
        holder.timeText.setText(OrmliteUtils.getMySringTime(data.getTime()));
        holder.hiddenText.setVisibility(View.GONE);
        if (ValidationUtils.isStringNotEmpty(user.stamp_url)) {
            holder.stampImage.setVisibility(View.VISIBLE);
            ImageLoader.loadImageWithCrossFade(context, user.stamp_url, 0, holder.stampImage);
        } else {
            holder.stampImage.setVisibility(View.GONE);
        }
    }

    /**
     * Records which adapter positions have already sent the exposure event; only the key matters,
     * the value is always an empty string.
     */
    public HashMap<Integer, String> boundPositions;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every bind resets exposureReady and builds a fresh params map, which the listeners
        // created below capture for their own events.
        final UserDynamicData data = dataList.get(position);
        exposureReady = true;
        JSONObject target = data.getTarget();
        UserDynamicData.User user = data.getUser();
        Map<String, String> eventParams = buildEventParams(data);
        // The exposure event fires only on the first bind of a position. It is keyed by position,
        // so an item that moves into a position already recorded is not reported again.
        if (!boundPositions.containsKey(position)) {
            trackEvent(52007006, eventParams);
        }
        boundPositions.put(position, "");
        if (holder instanceof MediaHolder) { // 短视频帖子
            // The target is parsed into a Video on every media bind; the listeners below capture
            // this parsed object.
            UserDynamicData.Video video = JsonUtil.fromJson(target, UserDynamicData.Video.class);
            final MediaHolder mediaHolder = (MediaHolder) holder;
            // A new watch-time record is made for each bind, and the listeners set below capture
            // it, so rebinding starts timing afresh.
            HonorTimeInfo honorTimes = new HonorTimeInfo();
            mediaHolder.clickListener.bindData(data);

            if (data.getIs_recommend()) {
                mediaHolder.infoLayout.setBackgroundColor(Color.parseColor("#FFF8F9FB"));
            } else {
                mediaHolder.infoLayout.setBackgroundColor(Color.WHITE);
            }
            mediaHolder.timeText.setText(OrmliteUtils.getMySringTime(data.getTime()));
            if (position == 0) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mediaHolder.infoLayout.getLayoutParams();
                params.topMargin = AppUtil.dp2px(12);
                mediaHolder.infoLayout.setLayoutParams(params);
            }
            mediaHolder.clickListener.setHolder(mediaHolder);
            mediaHolder.clickListener.setPosition(position);
            mediaHolder.avatarView.refreshUserUrl(user.icon_url, user.pendant_url);
            mediaHolder.nameText.setText(user.getName());
            mediaHolder.viewCountText.setText(context.getString(2131887796, NumberFormatUtil.formatCount(video.play_count)));
            mediaHolder.viewCountText.setVisibility(View.VISIBLE);
            // Both player callbacks are cleared before the container is emptied and hidden, so a
            // recycled holder keeps no callbacks from its previous row.
            mediaHolder.player.setPlayCallbackListener(null); //先清除以前的内容
            mediaHolder.player.setPlayFinishCallbackListener(null); //先清除以前的内容
            mediaHolder.playerContainer.removeAllViews();
            mediaHolder.playerContainer.setVisibility(View.GONE);
            // Template info decides whether the make-same block shows; a missing or unparsable
            // template_info hides it.
            JSONObject template_info = target.optJSONObject("template_info");
            if (template_info != null) {
                MainHot3Bean.ItemsBean.TargetBean.TemplateInfo templateInfoBean = JsonUtil.fromJson(template_info, MainHot3Bean.ItemsBean.TargetBean.TemplateInfo.class);
                if (templateInfoBean != null) {
                    mediaHolder.templateContainer.setVisibility(View.VISIBLE);
                    if (ValidationUtils.isStringNotEmpty(templateInfoBean.tag_url)) {
                        mediaHolder.tagImage.setVisibility(View.VISIBLE);
                        ImageLoader.loadImageSimple(context, templateInfoBean.tag_url, mediaHolder.tagImage);
                    } else {
                        mediaHolder.tagImage.setVisibility(View.GONE);
                    }

                    // old_photo uses the title and content texts, a fixed button label and
                    // background, hides the music line, and logs its own exposure event.
                    if ("old_photo".equals(target.optString("race"))) {
                        if (ValidationUtils.isStringNotEmpty(templateInfoBean.getTitle())) {
                            mediaHolder.topicSubtitle.setVisibility(View.VISIBLE);
                            mediaHolder.topicSubtitle.setText("" + templateInfoBean.getTitle());
                        } else {
                            // INVISIBLE keeps the subtitle's space so the block layout does not
                            // shift when the title is empty.
                            mediaHolder.topicSubtitle.setVisibility(View.INVISIBLE);
                        }
                        ImageLoader.loadImageWithCrossFade(context, templateInfoBean.getLogo_url(), 0, mediaHolder.templateImage);

                        if (ValidationUtils.isStringNotEmpty(templateInfoBean.getContent())) {
                            mediaHolder.templateDesc.setVisibility(View.VISIBLE);
                            mediaHolder.templateDesc.setText(templateInfoBean.getContent());
                        } else {
                            mediaHolder.templateDesc.setVisibility(View.GONE);
                        }

                        mediaHolder.templateSubtitle.setVisibility(View.GONE);
                        mediaHolder.makeSameText.setText(2131887130);
                        mediaHolder.makeSameText.setBackgroundResource(2131231236);
                        HashMap<String, String> eventParams3 = new HashMap<>();
                        eventParams3.put("place", "3");
                        StatUtil.onEvent(63010009, eventParams3);

                    } else {
                        // 模板
                        if (user.getId() == ServerHandler.getCurrentUserId()) {
                            mediaHolder.makeSameText.setText(2131886576);
                        } else {
                            mediaHolder.makeSameText.setText(2131887379);
                        }
                        mediaHolder.templateDesc.setVisibility(View.GONE);

                        // With a template name, the subtitle shows it whatever the race, and the
                        // music line appears if there is an audio name. With only an audio name,
                        // the subtitle shows the audio name with a music icon and a fixed image.
                        if (!TextUtils.isEmpty(templateInfoBean.getTemplateName())) {
                            mediaHolder.topicSubtitle.setVisibility(View.VISIBLE);
                            if ("video".equals(target.optString("race"))) {
                                // 短视频
                                mediaHolder.topicSubtitle.setText("" + templateInfoBean.getTemplateName());

                            } else if ("new_album".equals(target.optString("race"))) {
                                // 时光相册
                                mediaHolder.topicSubtitle.setText("" + templateInfoBean.getTemplateName());

                            } else if ("matting".equals(target.optString("race"))) {
                                // 抠图
                                mediaHolder.topicSubtitle.setText("" + templateInfoBean.getTemplateName());

                            } else {
                                // 模板
                                mediaHolder.topicSubtitle.setText("" + templateInfoBean.getTemplateName());
                            }

                            ImageLoader.loadImageWithCrossFade(context, templateInfoBean.getLogo_url(), 0, mediaHolder.templateImage);
                            if (!TextUtils.isEmpty(templateInfoBean.getAudioName())) {
                                mediaHolder.templateSubtitle.setVisibility(View.VISIBLE);
                                mediaHolder.templateSubtitle.setText(templateInfoBean.getAudioName());

                            } else {
                                mediaHolder.templateSubtitle.setVisibility(View.GONE);
                            }

                        } else if (!TextUtils.isEmpty(templateInfoBean.getAudioName())) {
                            mediaHolder.templateSubtitle.setVisibility(View.GONE);
                            mediaHolder.topicSubtitle.setVisibility(View.VISIBLE);
                            mediaHolder.topicSubtitle.setText(templateInfoBean.getAudioName());
                            mediaHolder.topicSubtitle.setCompoundDrawablesRelativeWithIntrinsicBounds(context.getDrawable(2131231879), null, null, null);
                            mediaHolder.templateImage.setImageResource(2131231878);
                        } else {
                            mediaHolder.topicSubtitle.setVisibility(View.INVISIBLE);
                            mediaHolder.templateSubtitle.setVisibility(View.GONE);
                        }

                        // 埋点类型为"short", "album", "matting"，模板数据的 race 为"video", "new_album", "matting"
                        String raceType = "";
                        if ("video".equals(target.optString("race"))) {
                            // 短视频
                            raceType = "short";

                        } else if ("new_album".equals(target.optString("race"))) {
                            // 时光相册
                            raceType = "album";

                        } else if ("matting".equals(target.optString("race"))) {
                            // 抠图
                            raceType = "matting";
                        }

                        // Read from the visibility just set above, so a template with an audio
                        // name and a template name reports music.
                        String infoType = "";
                        if (mediaHolder.templateSubtitle.getVisibility() == View.VISIBLE) {
                            infoType = "music";
                        } else {
                            infoType = "stencil";
                        }
                        // These keys are added to this bind's shared params map, so listeners
                        // created later in the bind send them too.
                        eventParams.put("place", "homepage");
                        eventParams.put("type", raceType);
                        eventParams.put("information", infoType);

                        if ("matting".equals(raceType)) {
                            eventParams.put("kind", String.valueOf(templateInfoBean.kind));
                            eventParams.put("background_id", String.valueOf(templateInfoBean.getTemplate_id()));
                            if (!TextUtils.isEmpty(templateInfoBean.audio_id)) {
                                eventParams.put("music_id", templateInfoBean.audio_id);
                            }
                        }

                        // Template exposure is logged on every bind that reaches this branch, not
                        // just the first bind of a position.
                        StatUtil.onEvent(60009001, eventParams);
                    }
                } else {
                    mediaHolder.templateContainer.setVisibility(View.GONE);
                }
            } else {
                mediaHolder.templateContainer.setVisibility(View.GONE);
            }


            if (video.location != null && ValidationUtils.isStringNotEmpty(video.location.full_name)) {
                mediaHolder.locationText.setVisibility(View.VISIBLE);
                mediaHolder.locationText.setText(video.location.full_name);
            } else {
                mediaHolder.locationText.setVisibility(View.GONE);
            }
            if (user.getVip() != 0) {
                mediaHolder.vipIcon.setVisibility(View.VISIBLE);
                mediaHolder.nameText.setTextColor(ContextCompat.getColor(MyApplication.getAppContext(), 2131099848));
            } else {
                mediaHolder.vipIcon.setVisibility(View.GONE);
                mediaHolder.nameText.setTextColor(ContextCompat.getColor(MyApplication.getAppContext(), 2131100368));
            }
            if (ValidationUtils.isStringNotEmpty(data.getTopic())) {
                mediaHolder.topicLayout.setVisibility(View.VISIBLE);
                mediaHolder.topicButton.setVisibility(View.VISIBLE);
                mediaHolder.topicButton.setText(data.getTopic());
            } else {
                mediaHolder.topicLayout.setVisibility(View.GONE);
                mediaHolder.topicButton.setVisibility(View.GONE);
            }
            mediaHolder.likeText.setText(data.getLikeCount() == 0 ? "赞" : String.valueOf(data.getLikeCount()));
            mediaHolder.likeText.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(data.isLiked() ? 2131232104 : 2131232120), null, null, null);
            mediaHolder.commentText.setText(data.getCommentCount() == 0 ? "评论" : String.valueOf(data.getCommentCount()));
            mediaHolder.shareText.setText(data.getShareCount() == 0 ? "分享" : String.valueOf(data.getShareCount()));
            mediaHolder.player.setShowShareView(true);
            mediaHolder.player.setEventExtraData("", "user");
            mediaHolder.player.setSlideId("" + video.id);
            // A null play_check leaves the player's previous setting from an earlier bind in
            // place.
            if (video.play_check != null) {
                mediaHolder.player.setPlayCheck(video.play_check);
            }
            mediaHolder.player.setIsOwnerVideo(user.getId());
            // Skipped when a like or refresh only redraws the row, so the running playback is not
            // re-prepared; otherwise the data source is set up with the Exo media class.
            if (needsPlayerSetup) { //需要设置数据源
                mediaHolder.player.setPlaceAndVideoId(quanSource, video.id);
                mediaHolder.player.setUp(new JZDataSource(video.mp4_url), 0, JZMediaExo.class);
            }
            // Restored right away so only the one bind that followed the flag change skips setup.
            needsPlayerSetup = true;
            ImageLoader.loadImageSimple(context, video.logo_url, mediaHolder.player.posterImageView);

            String border_image_url = target.optString("border_image_url");
            if (ValidationUtils.isStringNotEmpty(border_image_url)) {
                mediaHolder.borderImage.setVisibility(View.VISIBLE);
                ImageLoader.loadImageSimple(context, border_image_url, mediaHolder.borderImage);
            } else {
                mediaHolder.borderImage.setVisibility(View.GONE);
            }

            // post defers the caption setup until after this bind. Videos under review show the
            // review text and button; others show the caption with honor labels, which are parsed
            // only when the array is non-empty.
            mediaHolder.contentText.post(new Runnable() {
                @Override
                public void run() {
                    if (video.video_censor == 1) {
                        RichTextHelper.setVerifyText(context, mediaHolder.contentText, video.name);
                        mediaHolder.verifyButton.setVisibility(View.VISIBLE);
                    } else {
                        JSONArray labelArray = target.optJSONArray("honor_labels");
                        ArrayList<LabelBean> labelList = labelArray != null && labelArray.length() > 0 ?
                                JsonUtil.parseList(labelArray.toString(), LabelBean.class) : null;
                        String chapterId = eventParams.get("contentId");
                        String labelId = eventParams.get("topic_id");
                        RichTextHelper.showLabelRichText(context, mediaHolder.contentText, video.name,
                                true, labelId, chapterId, labelList);
                        mediaHolder.verifyButton.setVisibility(View.GONE);
                    }
                }
            });
            mediaHolder.verifyButton.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    trackEvent(52509003, null);
                    VideoVerifyActivity.launchActivity(context, false);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // The follow button is always hidden on media rows.
            mediaHolder.followButton.setVisibility(View.GONE);
            if (ValidationUtils.isStringNotEmpty(data.getUser().stamp_url)) {
                mediaHolder.stampImage.setVisibility(View.VISIBLE);
                ImageLoader.loadImageWithCrossFade(context, data.getUser().stamp_url, 0, mediaHolder.stampImage);
            } else {
                mediaHolder.stampImage.setVisibility(View.GONE);
            }
            // The cover and the full-screen image share one size. Landscape videos fill the screen
            // width minus 24dp on each side at 16:9; for example, a 1080px screen with 72px
            // margins gives 936 by 526.
            ViewGroup.LayoutParams coverParams = mediaHolder.coverContainer.getLayoutParams();
            ViewGroup.LayoutParams iconParams = mediaHolder.fullscreenIcon.getLayoutParams();
            if (video.mp4_width > 0 && video.mp4_height > 0) {
                if (video.mp4_width > video.mp4_height) { // 视频宽度大于高度
                    float w = MyApplication.getScreenSize().width() - AppUtil.dp2px(24) * 2;
                    double h = w * 9.0 / 16.0;
                    coverParams.width = (int) w;
                    coverParams.height = (int) h;
                    iconParams.width = (int) w;
                    iconParams.height = (int) h;
                } else { // 视频宽度小于高度
                    // Portrait videos use a fixed 242dp width and keep their ratio: with 242dp at
                    // 726px, a 720x1280 video gets height 1280*726/720 = 1290; the icon width is
                    // worked out from that height, giving 726 again.
                    float w = AppUtil.dp2px(242);
                    float h = video.mp4_height * w / video.mp4_width;
                    coverParams.width = (int) w;
                    coverParams.height = (int) h;
                    iconParams.height = (int) h;
                    iconParams.width = (int) (video.mp4_width * h / video.mp4_height);
                }
            } else {
                // Without stored dimensions, video race falls back to the 16:9 width layout and
                // other races to 242dp wide at 3:4, for example 726 by 968.
                if ("video".equals(video.race)) {
                    float w = MyApplication.getScreenSize().width() - AppUtil.dp2px(24) * 2;
                    double h = w * 9.0 / 16.0;
                    coverParams.width = (int) w;
                    coverParams.height = (int) h;
                    iconParams.width = (int) w;
                    iconParams.height = (int) h;
                } else {
                    float w = AppUtil.dp2px(242);
                    float h = w * 4f / 3f;
                    coverParams.width = (int) w;
                    coverParams.height = (int) h;
                    iconParams.width = (int) w;
                    iconParams.height = (int) h;
                }
            }
            mediaHolder.coverContainer.setLayoutParams(coverParams);
            mediaHolder.fullscreenIcon.setLayoutParams(iconParams);
            // Skipped on redraw-only binds so the visible cover does not reload and flicker; then
            // reset for the next bind.
            if (needsCoverLoad) {
                mediaHolder.coverImage.setVisibility(View.VISIBLE);
                mediaHolder.fullscreenIcon.setVisibility(View.VISIBLE);
                mediaHolder.detailIcon.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(context, video.logo_url, 2131233923, mediaHolder.coverImage);
                ImageLoader.loadImageWithCrossFade(context, video.logo_url, 2131233923, mediaHolder.fullscreenIcon);
            }
            needsCoverLoad = true;
            mediaHolder.fullscreenLayout.setVisibility(View.GONE);
            // The auto-complete listener reports watch time to the shared helper at three points:
            // natural end, detach and reset.
            mediaHolder.player.setAutoCompleteListener(new QuanPlayer.AutoCompleteListener() {
                @Override
                public void onAutoComplete() {
                    videoComplete = true;
                    honorTimes.setVideoComplete(true);
                    // On a natural end with no tail timing started, the full watch is reported
                    // once with seed model 2 and marked complete, so the later detach or reset
                    // does not count it again as partial.
                    if (honorTimes.getTailTimeStart() == 0) {
                        updateHonorTimes(honorTimes, video, mediaHolder, 2, true);
                        honorTimes.setComplete(true);
                    }
                }

                @Override
                public void onDetachWindow(boolean isFullScreen) {
                    // A partial watch is reported with seed model 0 on detach only if head or tail
                    // timing had started, the player is not full screen, the video did not finish,
                    // and autoPlay is on; afterwards the tracking state is cleared and the reset
                    // callback is told.
                    if ((honorTimes.getHeadTimeStart() > 0 || honorTimes.getTailTimeStart() > 0)
                            && !isFullScreen
                            && !honorTimes.isVideoComplete()
                            && !honorTimes.isComplete()
                            && autoPlay
                    ) {
                        updateHonorTimes(honorTimes, video, mediaHolder, 0, false);
                        honorTimes.reset();
                        currentPlayer = null;
                        if (resetCallback != null) {resetCallback.onEmpty();}
                    }
                    // This flag is cleared on every detach, whether or not a report was sent.
                    honorTimes.setNotReset(false);
                }

                @Override
                public void onResetComplete(long currentPosition) {
                    // A reset reports when the player had advanced or had finished, then clears
                    // every timing and completion flag so the record can be reused.
                    if (currentPosition > 0 || honorTimes.isVideoComplete() || honorTimes.isComplete()) {
                        updateHonorTimes(honorTimes, video, mediaHolder, 0, false);
                        currentPlayer = null;
                        honorTimes.reset();
                        honorTimes.setComplete(false);
                        honorTimes.setVideoComplete(false);
                        if (resetCallback != null) {resetCallback.onEmpty();}
                    }
                }
            });
            mediaHolder.player.setPlayStateListener(new QuanPlayer.PlayStateListener() {

                // Preparing marks this row's player and video as current, so reportPlayProgress
                // follows whichever row started last.
                @Override
                public void onStatePreparing() {
                    autoPlay = true;
                    honorTimes.setComplete(false);
                    honorTimes.setVideoComplete(false);
                    currentPlayer = mediaHolder.player;
                    videoComplete = false;
                    currentVideo = video;
                }

                @Override
                public void onStatePlaying() {
                    currentPlayer = mediaHolder.player;
                    videoComplete = false;
                    currentVideo = video;
                }

                @Override
                public void onStatePause() {

                }

                @Override
                public void onProgress(int percent, long current, long duration) {

                }
            });

            // Pausing and resuming both report the watch time so far with seed model 3.
            mediaHolder.player.setPlayClickListener(new QuanPlayer.PlayClickListener() {
                @Override
                public void onResumeClick(QuanPlayer player) {
                    updateHonorTimes(honorTimes, video, mediaHolder, 3, false);
                }

                @Override
                public void onPauseClick(QuanPlayer player) {
                    updateHonorTimes(honorTimes, video, mediaHolder, 3, false);
                }

                // Replay clears the watch-time record without reporting, so the new viewing is
                // timed from scratch.
                @Override
                public void onReplayClick(QuanPlayer player) {
                    honorTimes.reset();
                    honorTimes.setVideoComplete(false);
                    honorTimes.setComplete(false);
                }
            });

            // The route read here is video_route.data; old_page 1 pauses any inline playback and
            // opens the older comment screen with the keyboard up, while other values hand the
            // player over through playVideo with all comments shown.
            mediaHolder.commentText.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    pendingData = data;
                    trackEvent(51502019, eventParams);
                    JSONObject route = target.optJSONObject("video_route").optJSONObject("data");
                    LogUtil.debug("UserDynamicAdapter---", "" + route.optInt("old_page"));
                    if (route.optInt("old_page") == 1) {
                        if (mediaHolder.player != null && mediaHolder.player.mediaInterface != null) {
                            if (mediaHolder.player.mediaInterface.isPlaying()) {
                                // Pausing is done by clicking the start button, the same path a
                                // user tap takes.
                                mediaHolder.player.startButton.performClick();
                            }
                        }
                        VideoPlayWithCommentActivity_B.LaunchBuilder playBuilder =
                                new VideoPlayWithCommentActivity_B.LaunchBuilder(
                                        context, route.optString("place",
                                        ColorvPlace.user_detail.name()), route.optInt("id"));
                        playBuilder.setRequestCode(0)
                                .setShowKeyboard(true)
                                .setDmParams(route.optString("dm_trace_id"),
                                        route.optString("dm_scene_id"),
                                        route.optString("dm_item_id")).launch();
                    } else {
                        playVideo(mediaHolder.player, data, true);
                    }

                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            // The info area adds feedTop into the target's route data object, changing the item's
            // own JSON, so later reads of that route see it too.
            mediaHolder.infoLayout.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    pendingData = data;
                    trackEvent(51502017, eventParams);
                    JSONObject route = target.optJSONObject("video_route");
                    JSONObject route2 = route.optJSONObject("data");
                    try {
                        route2.put("feedTop", data.isFeed_top());//是否是置顶
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // old_page 1 pauses and follows the whole video_route through the jump
                    // handler; otherwise playVideo opens the play screen without the full comment
                    // list.
                    if (route2.optInt("old_page") == 1) {
                        if (mediaHolder.player.mediaInterface != null) {
                            if (mediaHolder.player.mediaInterface.isPlaying()) {
                                mediaHolder.player.startButton.performClick();
                            }
                        }
                        jumpTo(route);
                    } else {
                        playVideo(mediaHolder.player, data, false);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            // The detail icon gets a VideoClickListener built from this bind's state, and the
            // fullscreen icon and cover image below just forward their taps to it.
            mediaHolder.detailIcon.setOnClickListener(new VideoClickListener(this, mediaHolder, holder, eventParams, target, data, video, position, honorTimes));
            mediaHolder.fullscreenIcon.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    mediaHolder.detailIcon.performClick();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            mediaHolder.coverImage.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    mediaHolder.detailIcon.performClick();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            mediaHolder.player.fullscreenButton.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    // Full-screen orientation is set on the shared Jzvd field before each switch:
                    // landscape with sensor for wide videos, portrait otherwise.
                    if (video.mp4_width > video.mp4_height) {
                        Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                    } else {
                        Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    }
                    int state = mediaHolder.player.screen;
                    if (state == 1) { // 当前为全屏
                        mediaHolder.player.goBackPress();
                    } else {
                        mediaHolder.player.gotoFullscreen();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            mediaHolder.fullscreenLayout.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    // The item is looked up again by the holder's current adapter position at
                    // click time rather than taken from this bind.
                    UserDynamicData item = dataList.get(mediaHolder.getAdapterPosition());
                    UserDynamicData.Video itemVideo = JsonUtil.fromJson(item.getTarget(), UserDynamicData.Video.class);
                    if (itemVideo.mp4_width > itemVideo.mp4_height) {
                        Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                    } else {
                        Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    }
                    mediaHolder.player.gotoFullscreen();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });


            // Raw play count with a suffix, unlike viewCountText above, which uses the formatted
            // count.
            mediaHolder.playCountText.setText(video.play_count + "次播放");

        }

        // Single-photo topics size the image after layout, once the post runnable runs.
        if (holder instanceof TopicOnePhotoHolder) { // 一张图片
            TopicOnePhotoHolder photoHolder = (TopicOnePhotoHolder) holder;
            bindTopicHeader(photoHolder, position, data, target, user, eventParams);
            JSONArray photoArray = target.optJSONArray("photos");
            final UserDynamicData.Topic.ContentPhoto photo = JsonUtil.fromJson(photoArray.optJSONObject(0), UserDynamicData.Topic.ContentPhoto.class);
            photoHolder.photoView.post(new Runnable() {
                @Override
                public void run() {
                    ImageLoader.loadImageSimple(context, photo.logo_path, photoHolder.photoView);
                    // Missing sizes default to 1. The longer side is capped at 281dp: with 281dp
                    // at 843px, a 2000x1000 photo becomes 843 by 421 through integer division,
                    // while a 300x200 photo stays at its raw 300 by 200 pixels.
                    int w = target.optInt("pic_width", 1);
                    int h = target.optInt("pic_height", 1);
                    if (Math.max(w, h) >= AppUtil.dp2px(281)) {
                        int width;
                        int height;
                        if (w >= h) { // 宽度大于高度
                            width = AppUtil.dp2px(281);
                            height = width * h / w;
                        } else { // 宽度小于高度
                            height = AppUtil.dp2px(281);
                            width = height * w / h;
                        }
                        photoHolder.photoView.getLayoutParams().height = height;
                        photoHolder.photoView.getLayoutParams().width = width;
                    } else {
                        photoHolder.photoView.getLayoutParams().height = h;
                        photoHolder.photoView.getLayoutParams().width = w;
                    }
                }
            });


        }
        // The fixed two-to-five photo holders load the first N photos' thumbnails into their N
        // views, reading each index directly from the array.
        if (holder instanceof TopicTwoPhotoHolder) { // 两张图片
            TopicTwoPhotoHolder twoPhotoHolder = (TopicTwoPhotoHolder) holder;
            bindTopicHeader(twoPhotoHolder, position, data, target, user, eventParams);
            JSONArray photoArray = target.optJSONArray("photos");
            UserDynamicData.Topic.ContentPhoto photo1 = JsonUtil.fromJson(photoArray.optJSONObject(0), UserDynamicData.Topic.ContentPhoto.class);
            UserDynamicData.Topic.ContentPhoto photo2 = JsonUtil.fromJson(photoArray.optJSONObject(1), UserDynamicData.Topic.ContentPhoto.class);
            ImageLoader.loadImageSimple(context, photo1.logo_path, twoPhotoHolder.photoView1);
            ImageLoader.loadImageSimple(context, photo2.logo_path, twoPhotoHolder.photoView2);
        }
        if (holder instanceof TopicThreePhotoHolder) { // 三张图片
            TopicThreePhotoHolder threePhotoHolder = (TopicThreePhotoHolder) holder;
            bindTopicHeader(threePhotoHolder, position, data, target, user, eventParams);
            JSONArray photoArray = target.optJSONArray("photos");
            UserDynamicData.Topic.ContentPhoto photo1 = JsonUtil.fromJson(photoArray.optJSONObject(0), UserDynamicData.Topic.ContentPhoto.class);
            UserDynamicData.Topic.ContentPhoto photo2 = JsonUtil.fromJson(photoArray.optJSONObject(1), UserDynamicData.Topic.ContentPhoto.class);
            UserDynamicData.Topic.ContentPhoto photo3 = JsonUtil.fromJson(photoArray.optJSONObject(2), UserDynamicData.Topic.ContentPhoto.class);
            ImageLoader.loadImageSimple(context, photo1.logo_path, threePhotoHolder.photoView1);
            ImageLoader.loadImageSimple(context, photo2.logo_path, threePhotoHolder.photoView2);
            ImageLoader.loadImageSimple(context, photo3.logo_path, threePhotoHolder.photoView3);
        }
        if (holder instanceof TopicFourPhotoHolder) { // 四张图片
            TopicFourPhotoHolder fourPhotoHolder = (TopicFourPhotoHolder) holder;
            bindTopicHeader(fourPhotoHolder, position, data, target, user, eventParams);
            JSONArray photoArray = target.optJSONArray("photos");
            UserDynamicData.Topic.ContentPhoto photo1 = JsonUtil.fromJson(photoArray.optJSONObject(0), UserDynamicData.Topic.ContentPhoto.class);
            UserDynamicData.Topic.ContentPhoto photo2 = JsonUtil.fromJson(photoArray.optJSONObject(1), UserDynamicData.Topic.ContentPhoto.class);
            UserDynamicData.Topic.ContentPhoto photo3 = JsonUtil.fromJson(photoArray.optJSONObject(2), UserDynamicData.Topic.ContentPhoto.class);
            UserDynamicData.Topic.ContentPhoto photo4 = JsonUtil.fromJson(photoArray.optJSONObject(3), UserDynamicData.Topic.ContentPhoto.class);
            ImageLoader.loadImageSimple(context, photo1.logo_path, fourPhotoHolder.photoView1);
            ImageLoader.loadImageSimple(context, photo2.logo_path, fourPhotoHolder.photoView2);
            ImageLoader.loadImageSimple(context, photo3.logo_path, fourPhotoHolder.photoView3);
            ImageLoader.loadImageSimple(context, photo4.logo_path, fourPhotoHolder.photoView4);
        }
        if (holder instanceof TopicFivePhotoHolder) { // 五张图片
            TopicFivePhotoHolder fivePhotoHolder = (TopicFivePhotoHolder) holder;
            bindTopicHeader(fivePhotoHolder, position, data, target, user, eventParams);
            JSONArray photoArray = target.optJSONArray("photos");
            UserDynamicData.Topic.ContentPhoto photo1 = JsonUtil.fromJson(photoArray.optJSONObject(0), UserDynamicData.Topic.ContentPhoto.class);
            UserDynamicData.Topic.ContentPhoto photo2 = JsonUtil.fromJson(photoArray.optJSONObject(1), UserDynamicData.Topic.ContentPhoto.class);
            UserDynamicData.Topic.ContentPhoto photo3 = JsonUtil.fromJson(photoArray.optJSONObject(2), UserDynamicData.Topic.ContentPhoto.class);
            UserDynamicData.Topic.ContentPhoto photo4 = JsonUtil.fromJson(photoArray.optJSONObject(3), UserDynamicData.Topic.ContentPhoto.class);
            UserDynamicData.Topic.ContentPhoto photo5 = JsonUtil.fromJson(photoArray.optJSONObject(4), UserDynamicData.Topic.ContentPhoto.class);
            ImageLoader.loadImageSimple(context, photo1.logo_path, fivePhotoHolder.photoView1);
            ImageLoader.loadImageSimple(context, photo2.logo_path, fivePhotoHolder.photoView2);
            ImageLoader.loadImageSimple(context, photo3.logo_path, fivePhotoHolder.photoView3);
            ImageLoader.loadImageSimple(context, photo4.logo_path, fivePhotoHolder.photoView4);
            ImageLoader.loadImageSimple(context, photo5.logo_path, fivePhotoHolder.photoView5);
        }
        // The grid holder rebuilds its photo list and a new nested adapter from the target's
        // photos on every bind.
        if (holder instanceof TopicHolder) { // 多张图片
            final TopicHolder topicHolder = (TopicHolder) holder;
            bindTopicHeader(topicHolder, position, data, target, user, eventParams);
            JSONArray photoArray = target.optJSONArray("photos");
            if (photoArray != null) {
                topicHolder.photoList.clear();
                for (int i = 0; i < photoArray.length(); i++) {
                    UserDynamicData.Topic.ContentPhoto photo = JsonUtil.fromJson(photoArray.optJSONObject(i), UserDynamicData.Topic.ContentPhoto.class);
                    topicHolder.photoList.add(photo);
                }
                topicHolder.photoAdapter = new PhotoRecyclerAdapter(context, topicHolder.photoList, data);
                topicHolder.photoAdapter.setTipsInfo(JsonUtil.fromJson(target.optJSONObject("ai_tips"), AITips.class));
                // The layout's original width is saved in the tag on first bind, so a recycled
                // holder can restore it after a four-photo row has shrunk it.
                if (topicHolder.photoList2.getTag() == null) {
                    topicHolder.photoList2.setTag(topicHolder.photoList2.getLayoutParams().width);
                }
                // Four photos use a two-column grid at 66% of the screen width minus 56dp, for
                // example (1080 - 168) * 0.66 = 601px; any other count uses three columns at the
                // saved width.
                if (topicHolder.photoList.size() == 4) {
                    topicHolder.photoList2.getLayoutParams().width = (int) ((AppUtil.getScreenWidth(context) - AppUtil.dp2px(56)) * 0.66);
                    topicHolder.photoList2.setLayoutManager(new GridLayoutManager(topicHolder.photoList2.getContext(), 2));
                } else {
                    topicHolder.photoList2.getLayoutParams().width = (Integer) topicHolder.photoList2.getTag();
                    topicHolder.photoList2.setLayoutManager(new GridLayoutManager(topicHolder.photoList2.getContext(), 3));
                }
                topicHolder.photoList2.setAdapter(topicHolder.photoAdapter);
                // A tap that ends inside the grid also triggers the topic card click; returning
                // false lets the cells still handle the touch themselves.
                topicHolder.photoList2.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            topicHolder.topicLayout.performClick();
                        }
                        return false;
                    }
                });
            }
        }
        // Album rows are filled only when desc is not empty; the description opens the item's own
        // route.
        if (holder instanceof MaterialHolder) { // 素材时光册
            final MaterialHolder materialHolder = (MaterialHolder) holder;
            materialHolder.clickListener.bindData(data);
            UserDynamicData.Topic topic = JsonUtil.fromJson(target, UserDynamicData.Topic.class);
            if (ValidationUtils.isStringNotEmpty(topic.desc)) {
                materialHolder.descText.setText(topic.desc);
                materialHolder.avatarView.refreshUserUrl(user.icon_url, user.pendant_url);
                materialHolder.titleText.setText(user.getName());
                if (user.getVip() != 0) {
                    materialHolder.vipIcon.setVisibility(View.VISIBLE);
                    materialHolder.titleText.setTextColor(ContextCompat.getColor(MyApplication.getAppContext(), 2131099848));
                } else {
                    materialHolder.vipIcon.setVisibility(View.GONE);
                    materialHolder.titleText.setTextColor(ContextCompat.getColor(MyApplication.getAppContext(), 2131100368));
                }
                materialHolder.subtitleText.setText(OrmliteUtils.getMySringTime(data.getTime()));
                materialHolder.descText.setOnClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View v) {
                        UnifyJumpHandler.INS.jump(context, data.getRoute(), false);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }
        // Live rows put the room id into itemId for their events and log a feed exposure event on
        // every bind.
        if (holder instanceof LiveHolder) { // 直播信息
            eventParams.put("itemId", "" + target.optInt("room_id"));
            final UserDynamicData.Live live = JsonUtil.fromJson(target, UserDynamicData.Live.class);
            final LiveHolder liveHolder = (LiveHolder) holder;
            liveHolder.clickListener.bindData(data);
            liveHolder.clickListener.setHolder(liveHolder);
            liveHolder.clickListener.setPosition(position);
            StatUtil.trackKeyValueEvent("feed_live_item_exp", new KeyValueEvent("anchor_id", user.getId()), new KeyValueEvent("page_type", "user"));
            if (position == 0) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) liveHolder.cardLayout.getLayoutParams();
                params.topMargin = AppUtil.dp2px(12);
                liveHolder.cardLayout.setLayoutParams(params);
            }

            if (data.getIs_recommend()) {
                liveHolder.cardLayout.setBackgroundColor(Color.parseColor("#FFF8F9FB"));
            } else {
                liveHolder.cardLayout.setBackgroundColor(Color.WHITE);
            }
            liveHolder.avatarView.refreshUserUrl(user.icon_url, user.pendant_url);
            liveHolder.nameText.setText(user.getName());
            if (user.getVip() != 0) {
                liveHolder.vipIcon.setVisibility(View.VISIBLE);
                liveHolder.nameText.setTextColor(ContextCompat.getColor(MyApplication.getAppContext(), 2131099848));
            } else {
                liveHolder.vipIcon.setVisibility(View.GONE);
                liveHolder.nameText.setTextColor(ContextCompat.getColor(MyApplication.getAppContext(), 2131100368));
            }
            liveHolder.timeText.setText(OrmliteUtils.getMySringTime(data.getTime()));
            liveHolder.hiddenTopicText.setVisibility(View.GONE);
            liveHolder.descText.post(new Runnable() {
                @Override
                public void run() {
                    String chapterId = eventParams.get("contentId");
                    String labelId = eventParams.get("topic_id");
                    RichTextHelper.setExpandableText(context, liveHolder.descText, live.desc, false, labelId, chapterId);
                }
            });
            if (ValidationUtils.isStringNotEmpty(data.getUser().stamp_url)) {
                liveHolder.stampImage.setVisibility(View.VISIBLE);
                ImageLoader.loadImageWithCrossFade(context, data.getUser().stamp_url, 0, liveHolder.stampImage);
            } else {
                liveHolder.stampImage.setVisibility(View.GONE);
            }
            ViewGroup.LayoutParams params = liveHolder.coverLayout.getLayoutParams();
            // The cover is a square at 75% of the screen width minus 20dp: with 20dp at 60px on a
            // 1080px screen, (1080 - 60) * 0.75 = 765 by 765.
            int width = (int) ((MyApplication.getScreenSize().width() - AppUtil.dp2px(20)) * 0.75);
            params.width = width;
            params.height = width;
            liveHolder.coverLayout.setLayoutParams(params);
            liveHolder.memberCountText.setText(live.member_count + "人观看");
            ImageLoader.loadImageNoPlaceholder(context, live.logo_url, 2131233922, liveHolder.coverImage);
        }
        // Karaoke rows use the target id as itemId; if the target cannot be parsed into a KtvWork,
        // the bind stops here and the holder keeps whatever it showed before.
        if (holder instanceof KtvWorkHolder) { // K歌信息
            eventParams.put("itemId", "" + target.optInt("id"));
            final UserDynamicData.KtvWork work = JsonUtil.fromJson(target, UserDynamicData.KtvWork.class);
            if (work == null) return;
            final KtvWorkHolder ktvHolder = (KtvWorkHolder) holder;
            ktvHolder.clickListener.bindData(data);
            ktvHolder.clickListener.setHolder(ktvHolder);
            ktvHolder.clickListener.setPosition(position);
            if (data.getIs_recommend()) {
                ktvHolder.cardLayout.setBackgroundColor(Color.parseColor("#FFF8F9FB"));
            } else {
                ktvHolder.cardLayout.setBackgroundColor(Color.WHITE);
            }
            ktvHolder.viewCountText.setText(work.play_count + "次浏览");
            ktvHolder.timeText.setText(OrmliteUtils.getMySringTime(data.getTime()));
            ktvHolder.durationText.setText(AppUtil.intToStringTime(work.duration, false));
            ktvHolder.playCountText.setText("" + work.play_count);
            ktvHolder.avatarView.refreshUserUrl(user.icon_url, user.pendant_url);
            ktvHolder.nameText.setText(user.getName());
            if (user.getVip() != 0) {
                ktvHolder.vipIcon.setVisibility(View.VISIBLE);
                ktvHolder.nameText.setTextColor(ContextCompat.getColor(MyApplication.getAppContext(), 2131099848));
            } else {
                ktvHolder.vipIcon.setVisibility(View.GONE);
                ktvHolder.nameText.setTextColor(ContextCompat.getColor(MyApplication.getAppContext(), 2131100368));
            }
            ktvHolder.followText.setVisibility(data.isFollow_status() == 0 ? View.VISIBLE : View.GONE);
            ktvHolder.likeText.setText(data.getLikeCount() == 0 ? "赞" : String.valueOf(data.getLikeCount()));
            ktvHolder.likeText.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(data.isLiked() ? 2131232104 : 2131232120), null, null, null);
            ktvHolder.followText.setVisibility(View.GONE);
            ktvHolder.infoText.post(new Runnable() {
                @Override
                public void run() {
                    // The rich text here takes its chapter id from itemId, whereas other rows use
                    // contentId.
                    String chapterId = eventParams.get("itemId");
                    String labelId = eventParams.get("topic_id");
                    RichTextHelper.setExpandableText(context, ktvHolder.infoText, work.info, false, labelId, chapterId);
                }
            });
            ktvHolder.infoText.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    ktvHolder.cardLayout.performClick();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            ktvHolder.cardLayout.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    // Opening the work records pendingData so its counts can be refreshed when the
                    // user returns.
                    pendingData = data;
                    UnifyJumpHandler.INS.jump(context, work.video_route, false);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            ktvHolder.commentCountText.setText(data.getCommentCount() == 0 ? "评论" : String.valueOf(data.getCommentCount()));
            ktvHolder.commentCountText.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    pendingData = data;
                    // The comment click adds the karaoke ids to the bind's params map before
                    // sending the event, using the quan id as topicId here.
                    eventParams.put("itemId", "" + target.optInt("id"));
                    eventParams.put("itemType", data.getTargetType());
                    eventParams.put("topicId", "" + data.getQuan_id());
                    eventParams.put("userId", "" + user.getId());
                    trackEvent(52203015, eventParams);
                    JSONObject route = target.optJSONObject("video_route").optJSONObject("data");
                    SongEnjoyActivity.ShowRequest request = new SongEnjoyActivity.ShowRequest(context, route.optString("place",
                            ColorvPlace.user_detail.name()), route.optInt("id"));
                    request.setRequestCode(0).setOptions(false).setShowKeyBoard(true).
                            setDmTrace(route.optString("dm_trace_id"),
                                    route.optString("dm_scene_id"),
                                    route.optString("dm_item_id")).launch();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            if (ValidationUtils.isStringNotEmpty(data.getUser().stamp_url)) {
                ktvHolder.stampImage.setVisibility(View.VISIBLE);
                ImageLoader.loadImageWithCrossFade(context, data.getUser().stamp_url, 0, ktvHolder.stampImage);
            } else {
                ktvHolder.stampImage.setVisibility(View.GONE);
            }
            if (ValidationUtils.isStringNotEmpty(work.name)) {
                ktvHolder.nameTagText.setVisibility(View.VISIBLE);
                ktvHolder.nameTagText.setText(work.name);
            } else {
                ktvHolder.nameTagText.setVisibility(View.GONE);
            }
            ImageLoader.loadImageNoPlaceholder(context, work.logo_url, 2131233922, ktvHolder.coverImage);
        }
    }

    /**
     * Stops inline playback when a media row scrolls away. The player is touched only while a host
     * activity is neither finishing nor destroyed.
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // On the main thread the player is handled right away; off it, only the reset is posted to
        // the UI thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!(holder instanceof MediaHolder)) {
                return;
            }
            MediaHolder mediaHolder = (MediaHolder) holder;
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    if (mediaHolder.player != null && mediaHolder.player.mediaInterface != null) {
                        // The argument to detachWindow says whether playback had advanced; the
                        // player is reset afterwards either way.
                        if (mediaHolder.player.mediaInterface.getCurrentPosition() > 0) {
                            mediaHolder.player.detachWindow(true);
                        } else {
                            mediaHolder.player.detachWindow(false);
                        }
                        mediaHolder.player.reset();
                    } else {
                        if (mediaHolder.player != null) {
                            mediaHolder.player.detachWindow(false);
                        }
                    }
                }
            }
        } else {
            if (context instanceof Activity) {
                final Activity activity = (Activity) context;
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!(holder instanceof MediaHolder)) {
                                return;
                            }
                            final MediaHolder mediaHolder = (MediaHolder) holder;
                            if (mediaHolder.player != null && mediaHolder.player.mediaInterface != null) {
                                if (activity != null || !activity.isFinishing() || !activity.isDestroyed()) {
                                    mediaHolder.player.reset();
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Opens the play screen for a video. Once at least 1000ms have played and the state is not 6,
     * the live player view is handed to the next screen so playback can continue; otherwise a
     * fresh play screen opens.
     */
    public final void playVideo(QuanPlayer player, UserDynamicData data, boolean isAllCommentShow) {
        // Cleared so the row's next bind, for example after returning, does not re-prepare a
        // player that was handed off.
        needsPlayerSetup = false;
        UserDynamicData.Video video = JsonUtil.fromJson(data.getTarget(), UserDynamicData.Video.class);
        if (player != null && player.getCurrentPosition() >= 1000 && player.state != 6) {
            if (player.mediaInterface.isPlaying()) {
                player.startButton.performClick();
            }
            // The player is removed from its parent, a copy is placed in that container, and the
            // container is added to Jzvd's list so it can be found when the player comes back.
            videoContainer = (ViewGroup) player.getParent();
            videoContainer.removeView(player);
            player.cloneAJzvd(videoContainer);
            Jzvd.CONTAINER_LIST.add(videoContainer);
            // The player and its media interface are handed to the shared manager; for the Ijk
            // backend, the decoded video width and height are passed as well.
            JzvdManager.getInstance().setJzvd(player);
            JZMediaInterface jzMediaInterface = player.mediaInterface;
            JzvdManager.getInstance().setMediaInterface(jzMediaInterface);
            if (jzMediaInterface instanceof JZMediaIjk) {
                JzvdManager.getInstance().setScreenType(((JZMediaIjk) jzMediaInterface).ijkMediaPlayer.getVideoWidth());
                JzvdManager.getInstance().setPlayerState(((JZMediaIjk) jzMediaInterface).ijkMediaPlayer.getVideoHeight());
            }
            // setNeedPlayContinue tells the launched screen to continue from the handed-over
            // player instead of starting again.
            new VideoPlayWithCommentActivity2.ActivityLauncher(context, "quan", data.getTarget().optInt("id"))
                    .setDmInfo("", "", data.getDm_item_id()).setLogoUrl(video.logo_url)
                    .setNeedPlayContinue(true)
                    .setShowAllComment(isAllCommentShow)
                    .show2();

        } else {
            new VideoPlayWithCommentActivity2.ActivityLauncher(context, "quan", data.getTarget().optInt("id"))
                    .setDmInfo("", "", data.getDm_item_id())
                    .setLogoUrl(video.logo_url)
                    .setShowAllComment(isAllCommentShow)
                    .show2();
        }
    }

    public final void jumpTo(JSONObject route) {
        UnifyJumpHandler.INS.jump(context, route, false);
    }

    /**
     * Redraws only the row at pendingIndex.
     */
    public void refreshPendingItem() {
        notifyItemChanged(pendingIndex);
    }

    /**
     * Reports a watch session for one video. The total time is the video duration plus any head
     * and tail lengths; head and tail time are worked out from the timer stamps in the
     * HonorTimeInfo argument.
     */
    public final void updateHonorTimes(HonorTimeInfo h, UserDynamicData.Video video, MediaHolder mediaHolder,
                                       int seedModel, boolean isVideoFinish
    ) {
        long playTime = video.duration;
        long headTime = 0;
        long tailTime = 0;
        // An open head timer (end not set or not after start) is closed at the current time before
        // the head time is measured.
        if (h.getHeadTimeStart() != 0) {
            if (h.getHeadTimeEnd() == 0 || h.getHeadTimeEnd() <= h.getHeadTimeStart()) {
                h.setHeadTimeEnd(System.currentTimeMillis());
            }
            headTime = h.getHeadTimeEnd() - h.getHeadTimeStart();
        }
        if (h.getTailTimeStart() != 0) {
            if (h.getTailTimeEnd() == 0 || h.getTailTimeEnd() <= h.getTailTimeStart()) {
                h.setTailTimeEnd(System.currentTimeMillis());
            }
        }
        // tailTime is worked out even when no tail timer started; with both stamps at 0 it comes
        // to 0.
        tailTime = h.getTailTimeEnd() - h.getTailTimeStart();
        float curSeconds = 0;
        // Current position in seconds from the player's millisecond position, for example 12500ms
        // gives 12.5.
        if (mediaHolder.player != null) {
            curSeconds = (float) (mediaHolder.player.getCurrentPosition() / 1000.0);
        }

        if (h.getInfo() != null) {
            if (h.getInfo().getHeader() != null && h.getInfo().getHeader().getBackground() != null
                    && h.getInfo().getHeader().getBackground().getJson_conf() != null
                    && h.getInfo().getHeader().getBackground().getJson_conf().getParam() != null) {
                //帧数除以20表示头部增加多少时长,单位秒s
                long cou = h.getInfo().getHeader().getBackground().getJson_conf().getParam().getFrame_count() / 20;
                // Extra length is frame_count divided by 20 using integer division: 60 frames add
                // 3 to the total, and a head watched for 3000ms or more is capped at exactly 3000.
                // The tail block below follows the same rule.
                playTime += cou;

                if (isVideoFinish || h.isComplete() || headTime / 1000 >= cou) {
                    //已播完或已播放超过了头部帧数对应的时间
                    headTime = cou * 1000;
                }
            }
            if (h.getInfo().getTail() != null && h.getInfo().getTail().getBackground() != null
                    && h.getInfo().getTail().getBackground().getJson_conf() != null
                    && h.getInfo().getTail().getBackground().getJson_conf().getParam() != null) {
                //帧数除以20表示尾部增加多少时长,单位秒s
                long cou = h.getInfo().getTail().getBackground().getJson_conf().getParam().getFrame_count() / 20;
                playTime += cou;

                if (isVideoFinish || h.isComplete() || tailTime / 1000 >= cou) {
                    //已播完或已播放超过了尾部帧数对应的时间
                    tailTime = cou * 1000;
                }
            }
        }
        // A finished or completed session reports the position as the full total, head and tail
        // included.
        if (isVideoFinish || h.isComplete()) {
            //播完了，播放时长等于完整总时长
            curSeconds = playTime;
        }
        RichTextHelper.reportVideoActionWithTimes(video.id, playTime, curSeconds, seedModel, headTime, tailTime, NewUserDynamicFragment.class.getName(), ColorvPlace.user_detail.name());
    }

    /**
     * Builds the common event params. contentId comes from target.id for video, album, short and
     * content, from room_id for live (which also adds state), and is empty otherwise; a topic id
     * of 0 is sent as a single space.
     */
    public final Map<String, String> buildEventParams(UserDynamicData data) {
        Map<String, String> params = new HashMap<>();
        if (data == null) return params;
        JSONObject target = data.getTarget();
        String contentId = "";
        if (TextUtils.equals(data.getTargetType(), "video") || TextUtils.equals(data.getTargetType(), "album") ||
                TextUtils.equals(data.getTargetType(), "short") || TextUtils.equals(data.getTargetType(), "content")) {
            contentId = target.optInt("id") + "";
        } else if (TextUtils.equals(data.getTargetType(), "live")) {
            contentId = target.optInt("room_id") + "";
            params.put("state", data.getOption());
        }
        params.put("contentId", contentId);
        params.put("itemType", data.getTargetType());
        params.put("topic_id", data.getTopic_id() == 0 ? " " : "" + data.getTopic_id());
        params.put("relationship", data.getRelationship() + "");
        UserDynamicData.User user = data.getUser();
        if (user != null) {
            params.put("userId", user.getId() + "");
        }
        return params;
    }

    /**
     * Follows the item's author after the login gate; a progress dialog covers the request, which
     * runs off the main thread, and the clicked view is hidden only when the result is positive.
     */
    public final void followUser(final UserDynamicData data, final View v) {
        if (!AppUtil.afterWechatFirstLogin(context, "follow")) {
            return;
        }
        final Dialog progressDialog = AppUtil.showProgressDialog(context, MyApplication.getToString(2131888399));
        new AsyncTask<String, Void, Integer>() {
            @Override
            protected Integer doInBackground(String... params) {
                return ServerApi.followUser("" + data.getUser().getId(), "recommend_users", "");
            }

            @Override
            protected void onPostExecute(Integer result) {
                AppUtil.safeDismiss(progressDialog);
                if (result > 0) {
                    v.setVisibility(View.GONE);
                }
            }
        }.execute();
    }

    /**
     * Toggles a topic like only after a logged-in check; unlike optimistic toggles, the count,
     * color and icon change only after a successful response, and failures leave everything as it
     * was.
     */
    public final void toggleTopicLike(final UserDynamicData data, final String topicId,
                                      final TextView tvLikeCount, TopicBaseHolder holder) {
        if (requireLogin("like") && data != null) {
            final boolean liked = data.isLiked();
            if (liked) {
                ApiClient.getInstance().getApiService().unLikeContent(Integer.parseInt(topicId))
                        .enqueue(new Callback<BaseResponse<EmptyResponse>>() {
                            @Override
                            public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {
                                if (!response.isSuccessful()) {
                                    return;
                                }
                                // The count is lowered by one on success; reaching 0 shows the
                                // like label instead of a number.
                                data.setLikeCount(data.getLikeCount() - 1);
                                data.setLiked(false);
                                if (data.getLikeCount() == 0) {
                                    tvLikeCount.setText("赞");
                                } else {
                                    String likeCount = "" + data.getLikeCount();
                                    tvLikeCount.setText(likeCount);
                                }
                                tvLikeCount.setTextColor(Color.parseColor("#FF1A1A1C"));
                                tvLikeCount.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(2131232120), null, null, null);
                            }

                            @Override
                            public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {

                            }
                        });
            } else {
                // The animation starts before the request, so it plays even if the like then
                // fails.
                playLikeAnimation(holder.likeAnimation);
                ApiClient.getInstance().getApiService().likeContent(Integer.parseInt(topicId))
                        .enqueue(new Callback<BaseResponse<EmptyResponse>>() {
                            @Override
                            public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {

                            }

                            @Override
                            public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {
                                if (!response.isSuccessful()) {
                                    return;
                                }
                                data.setLikeCount(data.getLikeCount() + 1);
                                data.setLiked(true);
                                tvLikeCount.setText("" + data.getLikeCount());
                                tvLikeCount.setTextColor(Color.parseColor("#FFFA3C48"));
                                tvLikeCount.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(2131232104), null, null, null);
                            }
                        });
            }
        }
    }

    /**
     * Optimistic toggle: the liked flag and count flip at once and the row redraws without
     * re-preparing the player or reloading the cover. If the request returns false, both are
     * rolled back, for example a count of 10 goes to 11 and back to 10.
     */
    public final void toggleMediaLike(final UserDynamicData data, final MediaHolder holder) {
        if (requireLogin("like")) {
            data.setLiked(!data.isLiked());
            final boolean liked = data.isLiked();
            if (liked) {
                data.setLikeCount(data.getLikeCount() + 1);
                playLikeAnimation(holder.likeAnimation);
            } else {
                data.setLikeCount(data.getLikeCount() - 1);
            }
            needsPlayerSetup = false;
            needsCoverLoad = false;
            // The row is found by indexOf, so the redraw follows the item even if its position has
            // changed.
            notifyItemChanged(dataList.indexOf(data));
            new AsyncTask<String, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(String... params) {
                    return requestLikeApi(data.getQuan_id(), liked, data.getDm_item_id());
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    if (!result) { // 请求失败时回滚点赞状态
                        data.setLiked(!liked);
                        if (liked) {
                            data.setLikeCount(data.getLikeCount() - 1);
                        } else {
                            data.setLikeCount(data.getLikeCount() + 1);
                        }
                        notifyItemChanged(dataList.indexOf(data));
                    }
                }
            }.execute();
        }
    }

    /**
     * Same optimistic flip and redraw as toggleMediaLike, without the animation; the request runs
     * in the background.
     */
    public final void toggleKtvWorkLike(final UserDynamicData data, final KtvWorkHolder holder) {
        if (data == null) return;
        if (requireLogin("like")) {
            data.setLiked(!data.isLiked());
            final boolean liked = data.isLiked();
            if (liked) {
                data.setLikeCount(data.getLikeCount() + 1);
            } else {
                data.setLikeCount(data.getLikeCount() - 1);
            }
            needsPlayerSetup = false;
            needsCoverLoad = false;
            notifyItemChanged(dataList.indexOf(data));
            new AsyncTask<String, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(String... params) {
                    return requestLikeApi(data.getQuan_id(), liked, data.getDm_item_id());
                }
            }.execute();
        }
    }

    /**
     * Opens the login screen with the given reason and returns false when no user is logged in;
     * callers stop at false.
     */
    public final boolean requireLogin(String type) {
        if (!ServerHandler.isLoggedIn()) {
            DefaultWechatLoginActivity.showActivity(context, type, false);
            return false;
        }
        return true;
    }

    /**
     * Synchronous server call, so callers run it inside doInBackground.
     */
    public final Boolean requestLikeApi(Integer quanId, boolean liked, String dm_item_id) {
        return ServerApi.likeQuan(quanId, liked, quanSource, dmTraceId, dmSceneId, dm_item_id);
    }

    /**
     * Asks the server for the item again, limited to five target types; it runs synchronously off
     * the main thread.
     */
    public final UserDynamicData fetchTarget(Integer quanId) {
        TargetType[] targetTypes = {TargetType.video, TargetType.album, TargetType.photos, TargetType.shoot, TargetType.content};
        return ServerApi.getQuanDynamic(quanId, targetTypes);
    }

    /**
     * Re-fetches the item last opened from the feed and copies its like, comment and follow state
     * back. refreshing blocks overlap and is cleared when the fetch finishes.
     */
    public void refreshCurrentData() {
        if (refreshing || pendingData == null) {
            return;
        }
        // Set before the task starts and cleared in onPostExecute, whether or not the fetch
        // returned data.
        refreshing = true;

        // Video-like items skip player setup on the redraw that follows, so returning from the
        // player screen does not restart the row's video.
        if (pendingData != null) {
            if ("video".equals(pendingData.getTargetType())
                    || "album".equals(pendingData.getTargetType())
                    || "short".equals(pendingData.getTargetType())) {
                needsPlayerSetup = false;
            }

            new AsyncTask<String, Void, UserDynamicData>() {
                public int quanId;


                @Override
                protected void onPreExecute() {
                    // The quan id is read on the main thread before the background fetch starts.
                    this.quanId = pendingData == null ? 0 : pendingData.getQuan_id();
                }

                @Override
                protected UserDynamicData doInBackground(String... params) {
                    return fetchTarget(quanId);
                }

                @Override
                protected void onPostExecute(UserDynamicData result) {
                    // Only likes, like count, comment count and follow status are copied back; on
                    // a null result pendingData is kept, so a later call tries again.
                    if (result != null) {
                        pendingData.setLiked(result.isLiked());
                        pendingData.setLikeCount(result.getLikeCount());
                        pendingData.setCommentCount(result.getCommentCount());
                        pendingData.setFollow_status(result.isFollow_status());
                        notifyItemChanged(dataList.indexOf(pendingData));
                        pendingData = null;
                    }
                    refreshing = false;
                }
            }.execute();
        }
    }

    /**
     * With no pendingData, removeData does nothing.
     */
    public void removeCurrentData() {
        removeData(pendingData);
    }

    /**
     * Removes the item and refreshes the rows after it. For example, removing index 1 from 5 items
     * notifies the removal at 1, then a change of the 3 rows from 1 to 3; removing the last item
     * skips the range change.
     */
    public void removeData(UserDynamicData item) {
        if (!ValidationUtils.isCollectionEmpty(dataList) && item != null) {
            int position = dataList.indexOf(item);
            if (position < 0) {
                return;
            }
            dataList.remove(item);
            notifyItemRemoved(position);
            if (position < dataList.size()) { // 索引变化
                notifyItemRangeChanged(position, dataList.size() - position);
            }
        }
    }

    /**
     * Reports the current player's position to the progress callback; a finished video reports its
     * full duration, and with no current video the id is 0 while playDuration keeps its previous
     * value.
     */
    public void reportPlayProgress() {
        if (currentPlayer != null) { // 正在播放的播放器
            playProgressSeconds = Float.valueOf(currentPlayer.getCurrentPosition() / 1000f);
            int videoId;
            if (currentVideo != null) {
                if (videoComplete) {playProgressSeconds = currentVideo.duration;}
                videoId = currentVideo.id;
                playDuration = currentVideo.duration;
            } else {
                videoId = 0;
            }
            if (progressCallback != null) {
                progressCallback.onProgress(videoId, playDuration, playProgressSeconds);
            }
        }
    }

    /**
     * Sends the event with its params map, or through the no-params overload when the map is null.
     */
    public final void trackEvent(int eventId, Map<String, String> params) {
        if (params == null) {
            StatUtil.onEvent(eventId);
        } else {
            StatUtil.onEvent(eventId, params);
        }
    }
}
