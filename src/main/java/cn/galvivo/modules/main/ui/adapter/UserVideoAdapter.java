/*
 * Adapts a list of a user's posts (videoList) to a RecyclerView. View type 2, used for video,
 * album and short targets, gets a MediaHolder card with an inline QuanPlayer; every other view
 * type gets a DefaultViewHolder. onBindViewHolder fills each card from the item's target JSON and
 * points the holder's VideoCardClickListener at that item. It also ties the player's callbacks to
 * a fresh HonorTimeInfo, so pause, resume, completion, detach and reset feed reportWatchTime. Like
 * toggles change the item locally, clear the one-shot needsDataSource and showCover flags and
 * rebind so the redraw skips player setup and cover loading, then send the request on an
 * AsyncTask. currentData remembers the item last opened from a card, so refreshLikeState and
 * removeCurrentVideo can act on it later.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import app.policy.JzvdManager;

import app.richtext.RichTextHelper;

import app.util2.ImageLoader;

import ads.VideoHistoryCallback;

import feed.callback.UploadProgressListener;

import feed.callback.UserVideoCallback;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.UserVideoData;
import cn.galvivo.consts.ColorvPlace;
import cn.galvivo.consts.TargetType;
import cn.galvivo.evvivo.ui.RoundRectImageView;
import cn.galvivo.evvivo.ui.playerview.JZMediaExo;
import cn.galvivo.evvivo.ui.playerview.JZMediaIjk;
import cn.galvivo.modules.cloud_storage.activity.StorageBuyActivity;
import cn.galvivo.modules.login_register.ui.activity.DefaultWechatLoginActivity;
import cn.galvivo.modules.main.model.bean.HonorTimeInfo;
import cn.galvivo.modules.main.model.bean.MainHot3Bean;
import cn.galvivo.modules.main.model.bean.RequestShareBody;
import cn.galvivo.modules.main.model.bean.VideoHistoryPlayBean;
import cn.galvivo.modules.main.repository.VideoHistoryRepository;
import cn.galvivo.modules.main.ui.activity.VideoPlayWithCommentActivity_B;
import cn.galvivo.modules.main.ui.activity.VideoPlayWithCommentActivity2;
import cn.galvivo.modules.main.ui.activity.VideoVerifyActivity;
import cn.galvivo.modules.main.ui.fragment.UserVideoFragment;
import cn.galvivo.modules.main.ui.views.QuanPlayer;
import cn.galvivo.modules.short_film.fragment.CopyMakeNewAlbumDialogFragment;
import cn.galvivo.modules.short_film.fragment.CopyMakeShortFilmDialogFragment;
import cn.galvivo.modules.split_body.activity.NewPhotoAndVideoSelectActivity3;
import cn.galvivo.modules.split_body.manager.SplitBodyMediaSelectManager;
import cn.galvivo.modules.split_body.manager.SplitBodySingleManager;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.OrmliteUtils;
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
import cn.galvivo.utilcode.util.DensityUtils;
import cn.galvivo.utilcode.util.ScreenUtils;
import cn.jzvd.JZDataSource;
import cn.jzvd.JZMediaInterface;
import cn.jzvd.Jzvd;

import com.airbnb.lottie.LottieAnimationView;

import json.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vipdialog.VipDialogHelper;

/**
 * Extends the raw RecyclerView.Adapter with no holder type parameter, so the bind and detach
 * methods branch on instanceof and cast the holder themselves.
 */
public class UserVideoAdapter extends RecyclerView.Adapter {

    public Context context;

    /**
     * Replaced by a new instance each time a share tap needs a play-count check; release disposes
     * only the instance held here at that moment.
     */
    public VideoHistoryRepository videoHistoryRepository;
    /**
     * Stays null until setVideos runs. getItemCount and indexOfVideo tolerate null, but
     * appendVideos, getItemViewType, the like toggles and binding read the list directly, so
     * setVideos must come first.
     */
    public List<UserVideoData> videoList;

    /**
     * These three values go into like requests, share bodies and player setup. Nothing in this
     * class assigns them, so callers set the public fields directly.
     */
    public String pageSource;
    public String dmTraceId;
    public String dmSceneId;

    /**
     * Told onEmpty after a card's watch session has been reported and cleared on detach or on
     * reset.
     */
    public UserVideoCallback pageCallback;
    /**
     * Set when the user opens an item from a card (comment, content, avatar, video area).
     * refreshLikeState consumes and clears it after a successful reload, and removeCurrentVideo
     * removes it from the list.
     */
    public UserVideoData currentData;
    /**
     * Receives video id, duration and progress in seconds from saveWatchProgress; release sets it
     * back to null.
     */
    public UploadProgressListener progressReporter;

    /**
     * Playback position in seconds, taken from the active player's milliseconds in
     * saveWatchProgress; it keeps its last value when the player can't be read.
     */
    public float playProgress;
    /**
     * Read only by refreshChangedItem. Nothing here assigns it, so it stays 0 unless a caller sets
     * the public field.
     */
    public int changedPosition;
    /**
     * The video of the card whose player last entered preparing or playing; saveWatchProgress
     * reports on it.
     */
    public UserVideoData.Video currentVideo;
    /**
     * Set true whenever a card's player starts preparing. When false, a detach does not report or
     * reset the card's timing, and a reset after completion is not reported unless position or the
     * complete flag call for it.
     */
    public boolean autoResetEnabled = true;

    /**
     * The duration last passed to progressReporter, copied from currentVideo in saveWatchProgress.
     */
    public long videoDuration;
    /**
     * Set when a card's player completes and cleared when a player starts preparing. While true,
     * saveWatchProgress reports the full duration instead of the read position.
     */
    public boolean endReached;
    /**
     * The player that last entered preparing; cleared once its watch session is reported on detach
     * or reset.
     */
    public QuanPlayer activePlayer;
    /**
     * Keyed by adapter position; the values are unused. It is never cleared here, so the exposure
     * event in onBindViewHolder fires at most once per position for the adapter's lifetime, even
     * across setVideos.
     */
    public HashMap<Integer, String> positionSeen;

    /**
     * Guard for refreshLikeState, so only one reload runs at a time.
     */
    public boolean loadingLike;
    /**
     * One-shot flag. When a caller clears it before a rebind, the next MediaHolder bind skips
     * player setUp so the running playback keeps its source; that bind then sets it back to true.
     */
    public boolean needsDataSource = true;
    public ViewGroup parentContainer;
    /**
     * One-shot flag like needsDataSource. When false, the next MediaHolder bind leaves the cover
     * views as they are instead of showing and reloading them, then sets it back to true.
     */
    public boolean showCover = true;
    public boolean bindingActive = true;

    /**
     * videoList is left null here; call setVideos before the list is shown.
     */
    public UserVideoAdapter(Context context) {
        this.context = context;
        positionSeen = new HashMap<>();
    }

    /**
     * One instance per MediaHolder, created with the holder and re-pointed at the bound item on
     * each bind through setCurrentData, setHolder and setPosition. onClick then branches on the id
     * of the tapped view.
     */
    public class VideoCardClickListener implements View.OnClickListener {
        public UserVideoData.User user;
        public JSONObject routeJson;
        public UserVideoData currentData;
        public int position;
        public RecyclerView.ViewHolder holder;

        /**
         * Caches the item's target JSON and user, so onClick reads the item as it was at bind
         * time.
         */
        public void setCurrentData(UserVideoData data) {
            this.currentData = data;
            this.routeJson = data.getTarget();
            this.user = data.getUser();
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void setHolder(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            UserVideoData data = currentData;
            // The event map is built once per tap; some branches add keys to it before logging or
            // passing it on.
            Map<String, String> parms = UserVideoAdapter.this.buildEventParams(data);
            switch (v.getId()) {
                // Besides logging, this records the item as currentData, so refreshLikeState can
                // reload its counts after the route returns.
                case R.id.ll_comment:
                    UserVideoAdapter.this.currentData = data;
                    UserVideoAdapter.this.trackEvent(51502019, parms);
                    UserVideoAdapter.this.jumpToRoute(routeJson.optJSONObject("comment_route"));
                    break;
                case R.id.btn_follow:
                    UserVideoAdapter.this.followUser(data, v);
                    break;
                // The holder is cast to MediaHolder; only MediaHolder registers tv_like and
                // rl_like with this listener.
                case R.id.tv_like:
                case R.id.rl_like:
                    UserVideoAdapter.this.trackEvent(51502018, parms);
                    UserVideoAdapter.this.toggleMediaLike(data, (MediaHolder) holder);
                    break;
                case R.id.tv_topic:
                    UserVideoAdapter.this.trackEvent(51502016, parms);
                    UserVideoAdapter.this.jumpToRoute(data.getTopic_route());
                    break;
                // The jump happens before the event is logged, unlike the other branches.
                case R.id.tv_location:
                    UserVideoAdapter.this.jumpToRoute(routeJson.optJSONObject("location_route"));
                    StatUtil.onEvent(53205008, parms);
                    break;
                // layout_content and rl_content open the same route and differ only in the event
                // id they log.
                case R.id.layout_content:
                    UserVideoAdapter.this.currentData = data;
                    UserVideoAdapter.this.trackEvent(51502022, parms);
                    UserVideoAdapter.this.jumpToRoute(routeJson.optJSONObject("route"));
                    break;
                case R.id.rl_content:
                    UserVideoAdapter.this.currentData = data;
                    UserVideoAdapter.this.trackEvent(51502017, parms);
                    UserVideoAdapter.this.jumpToRoute(routeJson.optJSONObject("route"));
                    break;

                // With no user at bind time the tap does nothing; otherwise the profile opens for
                // the item's user id.
                case R.id.civ_avatar:
                case R.id.tv_name:
                    if (user == null) {
                        return;
                    }
                    UserVideoAdapter.this.currentData = data;
                    UserDetailActivity.Companion.start(context, currentData.getUser().getId());

                    break;

                case R.id.tv_share:
                case R.id.change_btn:
                    // checkLoginFor opens the login screen and returns false when no one is logged
                    // in, so a logged-out tap ends here.
                    if (UserVideoAdapter.this.checkLoginFor("share")) {
                        UserVideoData.Video video = JsonUtil.fromJson(routeJson, UserVideoData.Video.class);
                        if (video != null) {
                            // A private item with a privacy share text shows that text and stops.
                            // An empty text lets a private item continue to the next checks.
                            if (video.privacy_type != 0 && ValidationUtils.isStringNotEmpty(video.privacy_share_text)) {
                                ToastUtils2.showShortToast(video.privacy_share_text);
                                return;
                            }
                            // restrict_share nonzero blocks sharing for anyone but the author,
                            // comparing the current user id with the item's user id.
                            if (video.restrict_share != 0 && ServerHandler.getCurrentUserId().intValue() != user.getId()) {
                                ToastUtils2.showShortToast("本作品不允许转发");
                                return;
                            }
                        }
                        // A target that does not parse skips the play-count check.
                        Boolean playCheck = video == null ? null : video.play_check;
                        //需先校验播放次数
                        if (playCheck != null && playCheck) {
                            //验证VIP
                            if (ServerHandler.getCurrentUser() != null && ServerHandler.getCurrentUser().getVip() > 0) {
                                // Members with getVip above 0 skip the history request and share
                                // at once.
                                handleActionClick(parms);
                                return;
                            }
                            // A new repository replaces any previous one, which is disposed first,
                            // so release only needs to clear the latest one.
                            if (UserVideoAdapter.this.videoHistoryRepository != null) {
                                UserVideoAdapter.this.videoHistoryRepository.clearAndDispose();
                            }
                            UserVideoAdapter.this.videoHistoryRepository = new VideoHistoryRepository();
                            // video is non-null here, because playCheck is true only when the
                            // target parsed.
                            videoHistoryRepository.fetchVideoHistory(video.id, new VideoHistoryCallback() {
                                @Override
                                public void onSuccess(@NonNull VideoHistoryPlayBean bean) {
                                    // show_pop decides between a dialog and going straight to the
                                    // share page. Sharing after the dialog is not part of this
                                    // path.
                                    if (bean.getShow_pop()) {
                                        // The exposure event is logged only for dialogs that carry
                                        // a cancel text.
                                        if (ValidationUtils.isStringNotEmpty(bean.getCancel_text())) {
                                            StatUtil.trackKeyValueEvent("video_180_author_popup_exp");
                                        }
                                        CommonDialog.showOptionalCancel(UserVideoAdapter.this.context, bean.getMessage(), bean.getCancel_text(), bean.getOk_text(),
                                                new CommonDialog.CommonDialogListener() {
                                                    @Override
                                                    public void onCancel() {

                                                    }

                                                    @Override
                                                    public void onConfirm() {
                                                        // Confirm opens StorageBuyActivity only when a
                                                        // cancel text exists; with no cancel text,
                                                        // confirming does nothing further here.
                                                        if (ValidationUtils.isStringNotEmpty(bean.getCancel_text())) {
                                                            StatUtil.trackKeyValueEvent("video_180_author_popup_vip_click");
                                                            StorageBuyActivity.showActivity(UserVideoAdapter.this.context);
                                                        }
                                                    }
                                                });
                                    } else {
                                        handleActionClick(parms);
                                    }
                                }

                                @Override
                                public void onError(@NonNull String message) {
                                    // A failed request only logs, so the tap shows no dialog and
                                    // no share page.
                                    LogUtil.error("日志", "UserVideoAdapter getVideoHistoryPlayDialogMsg request failed " + message);
                                }
                            });
                        } else {
                            //无需校验播放次数
                            handleActionClick(parms);
                        }
                    }
                    break;

                case R.id.ktv_like_container:
                    //点"赞"
                    parms.put("itemId", routeJson.optInt("id") + "");
                    parms.put("itemType", currentData.getTargetType());
                    parms.put("topicId", currentData.getTopic_id() + "");
                    parms.put("userId", user.getId() + "");

                    UserVideoAdapter.this.trackEvent(52203016, parms);
                    // The holder is cast to KtvWorkHolder, so this id is expected only on ktv
                    // cards.
                    UserVideoAdapter.this.toggleKtvLike(data, (KtvWorkHolder) holder);
                    break;

                case R.id.tv_follow: // 拍同款
                    // race picks the type for the event: video gives short, new_album gives album,
                    // and old_photo and other races give an empty type.
                    int id = routeJson.optInt("id");
                    String type = "";
                    if("video".equals(routeJson.optString("race"))){
                        type = "short";
                    }else if("new_album".equals(routeJson.optString("race"))){
                        type = "album";
                    }else if("old_photo".equals(routeJson.optString("race"))){
                        type = "";
                        // old_photo items jump to the template's route right away when
                        // template_info exists, and log their own event either way.
                        if(routeJson.optJSONObject("template_info") != null){
                            UnifyJumpHandler.INS.jump(UserVideoAdapter.this.context, routeJson.optJSONObject("template_info").optJSONObject("route"), false);
                        }
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("place", "3");
                        StatUtil.onEvent(63010010, hashMap);
                    }

                    // For MediaHolder, a visible audio label means a music-based item ("music"),
                    // otherwise "stencil"; other holders leave it empty.
                    String information = "";
                    if(holder instanceof MediaHolder){
                        information = ((MediaHolder) holder).audioText.getVisibility() == View.VISIBLE ? "music" : "stencil";
                    }

                    parms.put("place", "homepage");
                    parms.put("type", type);
                    parms.put("information", information);
                    // Only matting items add template kind, background id and, when present, the
                    // audio id to the event.
                    if("matting".equals(routeJson.optString("race"))){
                        JSONObject templateInfo = routeJson.optJSONObject("template_info");
                        if(templateInfo != null){
                            MainHot3Bean.ItemsBean.TargetBean.TemplateInfo etc = JsonUtil.fromJson(templateInfo,
                                    MainHot3Bean.ItemsBean.TargetBean.TemplateInfo.class);
                            if(etc != null){
                                parms.put("kind", etc.kind);
                                parms.put("background_id", String.valueOf(etc.getTemplate_id()));
                                if(!TextUtils.isEmpty(etc.audio_id)){
                                    parms.put("music_id", etc.audio_id);
                                }
                            }
                        }
                    }
                    // This event is logged for every race, before the race-specific action below.
                    StatUtil.onEvent(60009002, parms);

                    // video and new_album open a make-same dialog on the activity's fragment
                    // manager, so context must be a BaseActivity. matting opens the media picker.
                    // old_photo and other races open nothing more.
                    if("video".equals(routeJson.optString("race"))){
                        CopyMakeShortFilmDialogFragment dialog = new CopyMakeShortFilmDialogFragment(String.valueOf(id), "make_same_feed");
                        dialog.show(((BaseActivity)context).getSupportFragmentManager(), "UserVideoAdapter---");
                    }else if("new_album".equals(routeJson.optString("race"))){
                        CopyMakeNewAlbumDialogFragment dialog = new CopyMakeNewAlbumDialogFragment(String.valueOf(id), "make_same_feed");
                        dialog.show(((BaseActivity)context).getSupportFragmentManager(), "UserVideoAdapter---");
                    }else if("matting".equals(routeJson.optString("race"))){
                        // The split-body singletons are cleared before the picker opens, so picks
                        // from an earlier session are not carried into this one.
                        SplitBodySingleManager.INS.clear();
                        SplitBodyMediaSelectManager.INSTANCE.clearCache();

                        NewPhotoAndVideoSelectActivity3.PhotoSelectParams selectParams = new NewPhotoAndVideoSelectActivity3.PhotoSelectParams()
                                .setNeedOpenDirectory(true)
                                .setPlace("make_same_feed");
                        selectParams.copyVideoId = String.valueOf(id);

                        NewPhotoAndVideoSelectActivity3.showActivity(UserVideoAdapter.this.context, selectParams);
                    }

                    break;
            }
        }

        /**
         * Logs the share event before checking the type, so unsupported types are still counted.
         * Only video, short, album and ktv_video go on to the share page.
         */
        public final void handleActionClick(Map<String, String> parms) {
            UserVideoAdapter.this.trackEvent(51502020, parms);
            //点"转发"
            String targetType = currentData.getTargetType();
            boolean isVideoOrAlbum = "video".equals(targetType)
                    || "short".equals(targetType)
                    || "album".equals(targetType)
                    || "ktv_video".equals(targetType);
            RequestShareBody param;
            if (!isVideoOrAlbum) {
                return;
            }

            Context ctx = UserVideoAdapter.this.context;
            // expired 1 on the viewer's own item shows a VIP prompt instead of sharing. For
            // example, user id 42 with current user 42 gets the prompt; with current user 7 the
            // share goes ahead. A user id of 0 never matches.
            if (routeJson != null) {
                int expired = routeJson.optInt("expired");
                if (expired == 1 && user.getId() != 0 && user.getId() == ServerHandler.getCurrentUserId().intValue()) {
                    VipDialogHelper.showVipPrompt(UserVideoAdapter.this.context, MyApplication.getToString(R.string.expired_video_share),
                            UserVideoAdapter.this.pageSource);
                    return;
                }
            }
            // kind is always "video", even for album and ktv_video items; the id comes from the
            // target, and the tracking ids come from the adapter fields.
            param = new RequestShareBody();
            param.id = routeJson.optString("id");
            param.kind = "video";
            param.dm_scene_id = UserVideoAdapter.this.dmSceneId;
            param.dm_trace_id = UserVideoAdapter.this.dmTraceId;
            param.dm_item_id = currentData.getDm_item_id();
            param.place = ColorvPlace.quan.name();
            CommonShareActivity.Companion.start(ctx, param);
        }
    }

    /**
     * Looks up each card view once. The holder's single clickListener goes on the avatar, name,
     * follow, like, share, topic, location and make-same views; the comment, card, cover, overlay
     * and player views get their listeners in onBindViewHolder instead.
     */
    public class MediaHolder extends RecyclerView.ViewHolder {

        public LinearLayout cardLayout;
        public ImageView borderImage;
        public LinearLayout topicLayout;
        public VipPendantHeaderView avatarView;
        public TextView nameText;
        public ImageView vipBadge;
        public TextView timeText;
        public TextView followButton;
        public TextView videoNameText;
        public TextView censorButton;
        public RelativeLayout playerFrame;
        public ImageView cardImage;
        public QuanPlayer videoPlayer;
        public TextView likeText;
        public LinearLayout likeLayout;
        public TextView commentText;
        public TextView shareText;
        public LinearLayout shareLayout;
        public TextView hintText;
        public TextView playTimesText;
        public TextView playCountText;
        public TextView topicText;
        public ImageView coverImage;
        public ImageView playOverlay;
        public LinearLayout actionBanner;
        public LinearLayout actionContainer;
        public FrameLayout bannerContainer;
        public ImageView actionIcon;
        public ImageView stampIcon;
        public LottieAnimationView likeAnimation;
        /**
         * Created with the holder and reused for every item this holder binds.
         */
        public VideoCardClickListener clickListener = new VideoCardClickListener();

        //拍同款
        public TextView locationText, followText, templateText;
        public FrameLayout templateContainer;
        public RelativeLayout tagLayout;
        public ImageView tagIcon;
        public RoundRectImageView coverRoundImage;
        public TextView templateLabel, audioText, contentText;

        public MediaHolder(View v) {
            super(v);

            cardLayout = v.findViewById(R.id.card_layout);
            topicLayout = v.findViewById(R.id.linear_topic);
            borderImage = v.findViewById(R.id.iv_border_image);
            avatarView = v.findViewById(R.id.civ_avatar);
            avatarView.setOnClickListener(clickListener);
            nameText = v.findViewById(R.id.tv_name);
            nameText.setOnClickListener(clickListener);
            stampIcon = v.findViewById(R.id.iv_stamp);

            templateContainer = v.findViewById(R.id.fl_template_container);
            vipBadge = v.findViewById(R.id.vip);
            templateText = v.findViewById(R.id.tv_text);
            timeText = v.findViewById(R.id.iv_time);
            followButton = v.findViewById(R.id.btn_follow);
            followButton.setOnClickListener(clickListener);
            videoNameText = v.findViewById(R.id.tv_video_name);
            playerFrame = v.findViewById(R.id.frame_layout);
            cardImage = v.findViewById(R.id.jiemian);
            videoPlayer = v.findViewById(R.id.player);
            likeAnimation = v.findViewById(R.id.zan_cliked);
            likeText = v.findViewById(R.id.tv_like);
            likeLayout = v.findViewById(R.id.rl_like);
            commentText = v.findViewById(R.id.tv_comment);
            shareText = v.findViewById(R.id.tv_share);
            shareLayout = v.findViewById(R.id.change_btn);
            likeText.setOnClickListener(clickListener);
            likeLayout.setOnClickListener(clickListener);
            shareText.setOnClickListener(clickListener);
            shareLayout.setOnClickListener(clickListener);
            hintText = v.findViewById(R.id.hint_text);
            playCountText = v.findViewById(R.id.tv_play_counts);
            topicText = v.findViewById(R.id.tv_topic);
            topicText.setOnClickListener(clickListener);
            censorButton = v.findViewById(R.id.tv_censor);
            coverImage = v.findViewById(R.id.img_cover);
            playOverlay = v.findViewById(R.id.iv_play_overlay);
            actionBanner = v.findViewById(R.id.ad_action_layout);
            playTimesText = v.findViewById(R.id.play_times);
            locationText = v.findViewById(R.id.tv_location);
            locationText.setOnClickListener(clickListener);
            followText = v.findViewById(R.id.tv_follow);
            followText.setOnClickListener(clickListener);
            templateLabel = v.findViewById(R.id.tv_template_label);
            tagLayout = v.findViewById(R.id.rl_tag_layout);
            coverRoundImage = v.findViewById(R.id.cover_round_image);
            audioText = v.findViewById(R.id.tv_audio_text);
            contentText = v.findViewById(R.id.tv_content_text);
            bannerContainer = v.findViewById(R.id.fl_copy_template_btn);
            actionContainer = v.findViewById(R.id.ll_action_container);
            actionIcon = v.findViewById(R.id.iv_action_icon);
            tagIcon = v.findViewById(R.id.iv_tag_icon);
        }
    }

    /**
     * The inserted range starts at the old size. For example, with 10 items and 5 appended it
     * notifies (10, 5).
     */
    public void appendVideos(List<UserVideoData> list) {
        int start = videoList.size();
        videoList.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    /**
     * place is passed to the login screen; the method returns true without side effects when
     * already logged in.
     */
    public final boolean checkLoginFor(String place) {
        if (!ServerHandler.isLoggedIn()) {
            DefaultWechatLoginActivity.showActivity(this.context, place, false);
            return false;
        }
        return true;
    }

    /**
     * AppUtil.afterWechatFirstLogin must allow the action first. The progress dialog stays up
     * until the request returns, and the tapped view hides only when the result is above 0.
     */
    public final void followUser(UserVideoData data, View view) {

        if (!AppUtil.afterWechatFirstLogin(context, "follow")) {
            return;
        }
        final Dialog progressDialog = AppUtil.showProgressDialog(context, MyApplication.getToString(R.string.please_wait));

        new AsyncTask<String, Void, Integer>() {
            @Override
            protected Integer doInBackground(String... strings) {
                return ServerApi.followUser(data.getUser().getId() + "", "recommend_users", "");
            }

            @Override
            protected void onPostExecute(Integer integer) {
                AppUtil.safeDismiss(progressDialog);
                if (integer > 0) {
                    view.setVisibility(View.GONE);
                }
            }
        }.execute();
    }

    /**
     * Optimistic toggle: liked false with 3 likes becomes liked true with 4, and the card is
     * redrawn before the request is sent. The request's result is not read, so the local state
     * stays as toggled whatever the server answers.
     */
    public final void toggleKtvLike(UserVideoData data, KtvWorkHolder holder) {
        if (data == null) {
            return;
        }
        if (checkLoginFor("like")) {
            data.setLiked(!data.isLiked());
            final boolean liked = data.isLiked();
            if (liked) {
                data.setLikeCount(data.getLikeCount() + 1);
            } else {
                data.setLikeCount(data.getLikeCount() - 1);
            }
            // Both flags are read by the bind that notifyItemChanged triggers. That bind skips
            // player setUp and cover loading, so the redraw keeps the current playback, and then
            // sets both flags back to true.
            needsDataSource = false;
            showCover = false;
            // indexOf gives -1 when the item is no longer in the list.
            notifyItemChanged(videoList.indexOf(data));

            new AsyncTask<String, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(String... strings) {
                    return requestLike(data.getQuan_id(), liked, data.getDm_item_id());
                }
            }.execute();
        }
    }

    /**
     * Same optimistic flow as toggleKtvLike, but the Lottie animation plays only when the item
     * becomes liked.
     */
    public final void toggleMediaLike(UserVideoData data, MediaHolder holder) {
        if (checkLoginFor("like")) {
            data.setLiked(!data.isLiked());
            final boolean liked = data.isLiked();
            if (liked) {
                data.setLikeCount(data.getLikeCount() + 1);
                playLikeAnimation(holder.likeAnimation);
            } else {
                data.setLikeCount(data.getLikeCount() - 1);
            }
            needsDataSource = false;
            showCover = false;
            notifyItemChanged(videoList.indexOf(data));

            new AsyncTask<String, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(String... strings) {
                    return requestLike(data.getQuan_id(), liked, data.getDm_item_id());
                }
            }.execute();
        }
    }

    /**
     * Returns the adapter's own list, so changes made by a caller need a notify call to show.
     */
    public List<UserVideoData> getVideos() {
        return this.videoList;
    }

    /**
     * contentId comes from target id for video, album, short and content, and from room_id for
     * live, which also adds state. Other types send an empty contentId. A topic id of 0 is sent as
     * a single space; a null item gives an empty map.
     */
    public final Map<String, String> buildEventParams(UserVideoData data) {
        Map<String, String> parms = new HashMap<>();
        if (data == null) {
            return parms;
        }
        JSONObject target = data.getTarget();
        String contentId = "";
        if (TextUtils.equals(data.getTargetType(), "video")
                || TextUtils.equals(data.getTargetType(), "album")
                || TextUtils.equals(data.getTargetType(), "short")
                || TextUtils.equals(data.getTargetType(), "content")) {
            contentId = target.optInt("id") + "";
        } else if (TextUtils.equals(data.getTargetType(), "live")) {
            contentId = target.optInt("room_id") + "";
            parms.put("state", data.getOption());
        }
        parms.put("contentId", contentId);
        parms.put("itemType", data.getTargetType());
        parms.put("topic_id", data.getTopic_id() == 0 ? " " : data.getTopic_id() + "");
        parms.put("relationship", data.getRelationship() + "");
        UserVideoData.User user = data.getUser();
        if (user != null) {
            parms.put("userId", user.getId() + "");
        }
        return parms;
    }

    /**
     * Returns -1 both for a null or empty list and for an item not in it.
     */
    public int indexOfVideo(UserVideoData data) {
        return videoList == null || videoList.isEmpty() ? -1 : videoList.indexOf(data);
    }

    /**
     * With at least 1000 ms played and a state other than 6, the playing player is moved out of
     * the card and handed to the comment page so playback continues. Otherwise the page opens
     * without continuation.
     */
    public final void playVideoInPlace(QuanPlayer player, UserVideoData data, boolean showAllComment) {

        // Cleared so the rebind that follows skips player setUp.
        needsDataSource = false;
        // target must parse, since logo_url is read from video on both paths.
        UserVideoData.Video video = JsonUtil.fromJson(data.getTarget(), UserVideoData.Video.class);

        // The player is paused through its start button, so it goes through its own pause
        // handling.
        if (player != null && player.getCurrentPosition() >= 1000 && player.state != 6) {
            if (player.mediaInterface != null && player.mediaInterface.isPlaying()) {
                player.startButton.performClick();
            }

            // The player is detached from its parent and cloneAJzvd is called on that parent,
            // whose reference stays in parentContainer; the container is also pushed on
            // Jzvd.CONTAINER_LIST.
            parentContainer = (ViewGroup) player.getParent();
            parentContainer.removeView(player);
            player.cloneAJzvd(parentContainer);
            Jzvd.CONTAINER_LIST.add(parentContainer);
            // JzvdManager receives the player and its media interface, which the launched page
            // reads when setNeedPlayContinue is set.
            JzvdManager.getInstance().setJzvd(player);
            JZMediaInterface mc = player.mediaInterface;
            JzvdManager.getInstance().setMediaInterface(mc);
            // For Ijk playback, the decoded video width goes to setScreenType and the height to
            // setPlayerState.
            if (mc instanceof JZMediaIjk) {
                JzvdManager.getInstance().setScreenType(((JZMediaIjk) mc).ijkMediaPlayer.getVideoWidth());
                JzvdManager.getInstance().setPlayerState(((JZMediaIjk) mc).ijkMediaPlayer.getVideoHeight());
            }

            VideoPlayWithCommentActivity2.ActivityLauncher launcher = new VideoPlayWithCommentActivity2.ActivityLauncher(context, "quan", data.getTarget().optInt("id"));
            launcher.setDmInfo("", "", data.getDm_item_id())
                    .setLogoUrl(video.logo_url)
                    .setNeedPlayContinue(true)
                    .setShowAllComment(showAllComment)
                    .show2();

        } else {
            VideoPlayWithCommentActivity2.ActivityLauncher launcher = new VideoPlayWithCommentActivity2.ActivityLauncher(context, "quan", data.getTarget().optInt("id"));
            launcher.setDmInfo("", "", data.getDm_item_id())
                    .setLogoUrl(video.logo_url)
                    .setShowAllComment(showAllComment)
                    .show2();
        }
    }

    public final void jumpToRoute(JSONObject routeJson) {
        UnifyJumpHandler.INS.jump(this.context, routeJson, false);
    }

    /**
     * Blocking network call, reached only from the like toggles' doInBackground; the page and
     * tracking fields are read at call time.
     */
    public final Boolean requestLike(Integer quanId, boolean liked, String dmItemId) {
        return ServerApi.likeQuan(quanId, liked, UserVideoAdapter.this.pageSource, UserVideoAdapter.this.dmTraceId, UserVideoAdapter.this.dmSceneId, dmItemId);
    }

    /**
     * Stores the caller's list itself and redraws everything; positionSeen is not cleared.
     */
    public void setVideos(List<UserVideoData> videoList) {
        this.videoList = videoList;
        notifyDataSetChanged();
    }

    /**
     * Redraws whatever position changedPosition holds.
     */
    public void refreshChangedItem( ) {
        notifyItemChanged(changedPosition);
    }

    /**
     * video, album and short map to 2, live to 3 and ktv_video to 10. content needs a photos
     * array: 1 photo gives 5, 0 or 2 to 9 give 4, and 10 or more give 0. Any other type gives 0.
     */
    @Override
    public int getItemViewType(int position) {
        String targetType = videoList.get(position).getTargetType();
        JSONArray photos = videoList.get(position).getTarget().optJSONArray("photos");
        switch (targetType) {
            case "video":
            case "album":
            case "short":
                return 2;
            case "live":
                return 3;
            case "content":
                switch (photos.length()) {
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
            case "ktv_video":
                return 10;
        }
        return 0;
    }

    public void setBindingActive(boolean value) {
        this.bindingActive = value;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only view type 2 inflates a MediaHolder; 0, 3, 4, 5, 10 and any other value get a
        // DefaultViewHolder.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
            default:
                holder = new DefaultViewHolder(context);
                break;
            case 2:
                View v = LayoutInflater.from(context).inflate(R.layout.media_holder_layout, parent, false);
                holder = new MediaHolder(v);
                break;

        }

        return holder;
    }

    /**
     * Views for ktv_video items, filled by the KtvWorkHolder branch of onBindViewHolder; its
     * clickListener handles the ktv like tap.
     */
    public class KtvWorkHolder extends RecyclerView.ViewHolder {

        public LinearLayout container;
        public TextView browseCountText;
        public TextView timeText;
        public TextView durationText;
        public TextView playCountText;
        public VipPendantHeaderView pendantView;
        public TextView nameText;
        public ImageView vipIcon;
        public TextView followStatusView;
        public TextView likeText;
        public TextView infoView;
        public TextView commentText;
        public ImageView stampIcon;
        public TextView titleText;
        public ImageView coverImage;
        public VideoCardClickListener clickListener;

        protected KtvWorkHolder() {
            super(null);
        }
    }

    public void setProgressReporter(UploadProgressListener progressReporter) {
        this.progressReporter = progressReporter;
    }

    public void setPageCallback(UserVideoCallback callback) {
        this.pageCallback = callback;
    }

    /**
     * Re-fetches like, comment and follow data for the item the user last opened. The loadingLike
     * guard blocks overlap and is cleared when the request finishes.
     */
    public void refreshLikeState() {
        if (UserVideoAdapter.this.loadingLike) {
            return;
        }
        // The guard is raised only when there is an item to reload, so a call with no currentData
        // leaves it down.
        UserVideoAdapter.this.loadingLike = currentData != null;
        if (currentData != null) {
            // For video, album and short items, the redraw after reloading skips player setUp.
            if ("video".equals(currentData.getTargetType()) || "album".equals(currentData.getTargetType()) || "short".equals(currentData.getTargetType())) {
                needsDataSource = false;
            }
            new AsyncTask<String, Void, UserVideoData>() {
                int quanId;

                @Override
                protected void onPreExecute() {
                    // quanId is captured on the main thread before the background work starts; it
                    // is 0 when currentData is gone.
                    quanId = currentData == null ? 0 : currentData.getQuan_id();
                }

                @Override
                protected UserVideoData doInBackground(String... strings) {
                    return fetchRecommendVideo(quanId);
                }

                @Override
                protected void onPostExecute(UserVideoData userVideoData) {
                    // A null result leaves currentData set, so the next call reloads the same item
                    // again.
                    if (userVideoData != null) {
                        currentData.setLiked(userVideoData.isLiked());
                        currentData.setLikeCount(userVideoData.getLikeCount());
                        currentData.setCommentCount(userVideoData.getCommentCount());
                        currentData.setFollow_status(userVideoData.isFollow_status());
                        // The redraw uses the item's position before currentData is cleared;
                        // indexOf gives -1 if the item was removed meanwhile.
                        notifyItemChanged(videoList.indexOf(currentData));
                        currentData = null;
                    }
                    loadingLike = false;
                }
            }.execute();
        }
    }

    /**
     * Does nothing when no item has been opened.
     */
    public void removeCurrentVideo() {
        removeVideo(currentData);
    }

    /**
     * Ignores an empty list, a null item and an item not in the list.
     */
    public void removeVideo(UserVideoData videoData) {
        if (ValidationUtils.isCollectionEmpty(videoList)) {
            return;
        }
        if (videoData == null) {
            return;
        }
        int index = videoList.indexOf(videoData);
        if (index < 0) {
            return;
        }
        videoList.remove(videoData);
        // The items after the removed one are also redrawn, so the positions their listeners store
        // are rebound. For example, removing index 1 of 5 notifies removed(1) and range changed
        // (1, 3); removing the last item needs no range change.
        notifyItemRemoved(index);
        if (index < videoList.size()) {
            notifyItemRangeChanged(index, videoList.size() - index);
        }
    }

    /**
     * A null map logs the event id alone.
     */
    public final void trackEvent(int id, Map<String, String> params) {
        if (params == null) {
            StatUtil.onEvent(id);
        } else {
            StatUtil.onEvent(id, params);
        }
    }

    /**
     * Reports nothing without currentVideo. A player position of 45300 ms gives 45.3 s. A failing
     * read keeps the previous playProgress, and endReached replaces it with the full duration.
     */
    public void saveWatchProgress() {
        if (currentVideo != null) {
            if (activePlayer != null) {
                JZMediaInterface mediaCtrl = activePlayer.mediaInterface;
                if (mediaCtrl != null) {
                    try {
                        playProgress = mediaCtrl.getCurrentPosition() / 1000f;
                    } catch (Throwable ignored) {
                    }
                }
            }
            if (endReached) {
                playProgress = currentVideo.duration;
            }
            int videoId = currentVideo.id;
            videoDuration = currentVideo.duration;
            if (progressReporter != null) {
                progressReporter.onProgress(videoId, videoDuration, playProgress);
            }
        }
    }

    public void setAutoResetEnabled(boolean value) {
        this.autoResetEnabled = value;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView can be attached before setVideos.
        return videoList == null ? 0 : videoList.size();
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // On the main thread, a MediaHolder whose player has a media interface is detached with
        // save set when its position is above 0, then reset. That flag reaches onDetachWindow in
        // the bind's listener, which reports only when save is false.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!(holder instanceof MediaHolder)) {
                return;
            }
            MediaHolder mediaHolder = (MediaHolder) holder;
            if (mediaHolder.videoPlayer != null
                    && mediaHolder.videoPlayer.mediaInterface != null) {
                long currentPosition = mediaHolder.videoPlayer.getCurrentPosition();
                if (currentPosition > 0) {
                    mediaHolder.videoPlayer.detachWindow(true);
                } else {
                    mediaHolder.videoPlayer.detachWindow(false);
                }
                mediaHolder.videoPlayer.reset();
            } else {
                // With no media interface there is nothing to save, so the player is detached
                // without saving and not reset.
                if (mediaHolder.videoPlayer != null) {
                    mediaHolder.videoPlayer.detachWindow(false);
                }
            }
        } else {
            // Off the main thread, only the reset is posted, and only when the item view's context
            // is an Activity; detachWindow is not called on this path.
            if (holder.itemView.getContext() instanceof Activity) {
                Activity activity = (Activity) holder.itemView.getContext();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!(holder instanceof MediaHolder)) {
                            return;
                        }
                        MediaHolder mediaHolder = (MediaHolder) holder;
                        if (mediaHolder.videoPlayer != null
                                && mediaHolder.videoPlayer.mediaInterface != null) {
                            mediaHolder.videoPlayer.reset();
                        }
                    }
                });
            }
        }
    }

    /**
     * Combines head and tail segment times with the playback position and reports them once.
     * info's open end times are written back, so a second report in the same session reuses the
     * closed segments.
     */
    public final void reportWatchTime(HonorTimeInfo info, UserVideoData.Video video, MediaHolder holder, int state, boolean videoFinished) {
        long headDuration = 0;
        long tailDuration = 0;
        long videoDuration = video.duration;
        if (info.getHeadTimeStart() != 0) {

            // An end of 0, or one not after the start, means the head segment is still running, so
            // it is closed at the current time in milliseconds.
            if (info.getHeadTimeEnd() == 0 || info.getHeadTimeEnd() <= info.getHeadTimeStart()) {
                info.setHeadTimeEnd(System.currentTimeMillis());
            }
            headDuration = info.getHeadTimeEnd() - info.getHeadTimeStart();
        }

        if (info.getTailTimeStart() != 0) {

            if (info.getTailTimeEnd() == 0 || info.getTailTimeEnd() <= info.getTailTimeStart()) {
                info.setTailTimeEnd(System.currentTimeMillis());
            }
        }
        // Computed even when no tail segment started; with both tail times at 0 it is 0.
        tailDuration = info.getTailTimeEnd() - info.getTailTimeStart();
        float allowPlayDuration = 0.0f;

        // Position in seconds, for example 12500 ms gives 12.5.
        if (holder.videoPlayer != null) {
            long currentPosition = holder.videoPlayer.getCurrentPosition();
            allowPlayDuration = (float) (currentPosition / 1000.0);
        }
        if (info.getInfo() != null) {
            if (info.getInfo().getHeader() != null) {
                if (info.getInfo().getHeader().getBackground() != null) {
                    if (info.getInfo().getHeader().getBackground().getJson_conf() != null) {
                        if (info.getInfo().getHeader().getBackground().getJson_conf().getParam() != null) {
                            // frame_count divided by 20 with integer division is added to the
                            // duration and compared with the head time in whole seconds. For
                            // example, frame_count 100 gives 5: a head of 6200 ms (6 s) or a
                            // finished video sets headDuration to 5000 and adds 5 to
                            // videoDuration.
                            long frame_count = info.getInfo().getHeader().getBackground().getJson_conf().getParam().getFrame_count() / 20;

                            videoDuration += frame_count;

                            if (videoFinished || info.isComplete() || headDuration / 1000 >= frame_count) {
                                headDuration = frame_count * 1000;
                            }
                        }
                    }
                }
            }
            if (info.getInfo().getTail() != null) {
                if (info.getInfo().getTail().getBackground() != null) {
                    if (info.getInfo().getTail().getBackground().getJson_conf() != null) {
                        if (info.getInfo().getTail().getBackground().getJson_conf().getParam() != null) {
                            // Same rule as the header for the tail segment; with both present,
                            // videoDuration grows by both values.
                            long frame_count = info.getInfo().getTail().getBackground().getJson_conf().getParam().getFrame_count() / 20;

                            videoDuration += frame_count;

                            if (videoFinished || info.isComplete() || tailDuration / 1000 >= frame_count) {
                                tailDuration = frame_count * 1000;
                            }
                        }
                    }
                }
            }
        }

        // A finished or complete session reports the whole videoDuration, template seconds
        // included, as played.
        if (videoFinished) {
            allowPlayDuration = videoDuration;
        }
        if (info.isComplete()) {
            allowPlayDuration = videoDuration;
        }

        // state is passed through as the caller gives it: 2 on auto-complete, 0 on detach or
        // reset, and 3 on pause or resume.
        RichTextHelper.reportVideoActionWithTimes(video.id, videoDuration, allowPlayDuration, state, headDuration, tailDuration, "" + UserVideoFragment.class.getName(), ColorvPlace.user_detail.name());
    }

    /**
     * Blocking network call, reached only from refreshLikeState's doInBackground.
     */
    public final UserVideoData fetchRecommendVideo(Integer quanId) {

        return ServerApi.getQuanVideoData(quanId, new TargetType[]{TargetType.video,
                TargetType.album,
                TargetType.photos,
                TargetType.shoot,
                TargetType.content});
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // Per-bind values here are captured by the listeners set below, so each tap acts on the
        // item bound at that time.
        final UserVideoData vData = videoList.get(position);
        bindingActive = true;

        final JSONObject target = vData.getTarget();
        final UserVideoData.User user = vData.getUser();
        final Map<String, String> parms = buildEventParams(vData);

        // The exposure event is logged once per position; see positionSeen.
        if (!positionSeen.containsKey(position)) {
            trackEvent(52007006, parms);
        }
        positionSeen.put(position, "");

        if (holder instanceof MediaHolder) {
            // target must parse into Video, since most of the card reads video without a null
            // check.
            final UserVideoData.Video video = JsonUtil.fromJson(target, UserVideoData.Video.class);
            final VideoCardClickListener clickListener = ((MediaHolder) holder).clickListener;
            // The holder's shared listener is re-pointed at this item, then at this holder and
            // position.
            clickListener.setCurrentData(vData);

            // Recommended items get a tinted background. Both kinds set the time.
            if (vData.getIs_recommend()) {
                ((MediaHolder) holder).cardLayout.setBackgroundColor(Color.parseColor("#FFF8F9FB"));
                ((MediaHolder) holder).timeText.setText(OrmliteUtils.getMySringTime(vData.getTime()));
            } else {
                ((MediaHolder) holder).cardLayout.setBackgroundColor(Color.WHITE);
                ((MediaHolder) holder).timeText.setText(OrmliteUtils.getMySringTime(vData.getTime()));
            }

            ((MediaHolder) holder).clickListener.setHolder(((MediaHolder) holder));
            ((MediaHolder) holder).clickListener.setPosition(position);
            ((MediaHolder) holder).avatarView.refreshUserUrl(user.icon_url, user.pendant_url);

            ((MediaHolder) holder).nameText.setText(user.getName());
            ((MediaHolder) holder).playTimesText.setText(context.getString(R.string.video_views, NumberFormatUtil.formatCount(video.play_count)));
            ((MediaHolder) holder).playTimesText.setVisibility(View.VISIBLE);
            ((MediaHolder) holder).videoPlayer.setPlayCallbackListener(null);
            ((MediaHolder) holder).videoPlayer.setPlayFinishCallbackListener(null);

            ((MediaHolder) holder).templateContainer.removeAllViews();
            ((MediaHolder) holder).templateContainer.setVisibility(View.GONE);

            // A template_info that is missing or doesn't parse hides the tag layout; otherwise the
            // tag icon shows when tag_url is set.
            JSONObject templateInfo = target.optJSONObject("template_info");
            if (templateInfo != null) {
                MainHot3Bean.ItemsBean.TargetBean.TemplateInfo info = JsonUtil.fromJson(templateInfo,
                        MainHot3Bean.ItemsBean.TargetBean.TemplateInfo.class);
                if (info != null) {
                    ((MediaHolder) holder).tagLayout.setVisibility(View.VISIBLE);
                    if (ValidationUtils.isStringNotEmpty(info.tag_url)) {
                        ((MediaHolder) holder).tagIcon.setVisibility(View.VISIBLE);
                        ImageLoader.loadImageSimple(context, info.tag_url, ((MediaHolder) holder).tagIcon);
                    } else {
                        ((MediaHolder) holder).tagIcon.setVisibility(View.GONE);
                    }

                    // old_photo cards show the template title, logo and content text, hide the
                    // audio label, use the free-copy button style, and log an exposure event on
                    // each bind.
                    if ("old_photo".equals(target.optString("race"))) {

                        if (ValidationUtils.isStringNotEmpty(info.getTitle())) {
                            ((MediaHolder) holder).templateLabel.setVisibility(View.VISIBLE);
                            ((MediaHolder) holder).templateLabel.setText(info.getTitle() + "");
                        } else {
                            ((MediaHolder) holder).templateLabel.setVisibility(View.INVISIBLE);
                        }

                        ImageLoader.loadImageWithCrossFade(context, info.getLogo_url(), 0, ((MediaHolder) holder).coverRoundImage);

                        if (ValidationUtils.isStringNotEmpty(info.getContent())) {
                            ((MediaHolder) holder).contentText.setVisibility(View.VISIBLE);
                            ((MediaHolder) holder).contentText.setText(info.getContent());
                        } else {
                            ((MediaHolder) holder).contentText.setVisibility(View.GONE);
                        }

                        ((MediaHolder) holder).audioText.setVisibility(View.GONE);
                        ((MediaHolder) holder).followText.setText(R.string.free_copy_template);
                        ((MediaHolder) holder).followText.setBackgroundResource(R.drawable.free_copy_template_bg);

                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("place", "3");
                        StatUtil.onEvent(63010009, hashMap);
                    } else {
                        // The make-same button text depends on whether the current user is the
                        // item's author.
                        if (user.getId() == ServerHandler.getCurrentUserId().intValue()) {
                            ((MediaHolder) holder).followText.setText(R.string.want_make);
                        } else {
                            ((MediaHolder) holder).followText.setText(R.string.mine_copy);
                        }

                        ((MediaHolder) holder).contentText.setVisibility(View.GONE);
                        // With a template name, each race shows it the same way along with the
                        // logo and optional audio name. With only an audio name, the label shows
                        // it with a music icon and a fixed cover. With neither, the label, cover
                        // and audio views keep what this holder's previous bind set.
                        if (!TextUtils.isEmpty(info.getTemplateName())) {
                            ((MediaHolder) holder).templateLabel.setVisibility(View.VISIBLE);
                            if ("video".equals(target.optString("race"))) {
                                ((MediaHolder) holder).templateLabel.setText(info.getTemplateName() + "");
                            } else if ("new_album".equals(target.optString("race"))) {
                                ((MediaHolder) holder).templateLabel.setText(info.getTemplateName() + "");
                            } else if ("matting".equals(target.optString("race"))) {
                                ((MediaHolder) holder).templateLabel.setText(info.getTemplateName() + "");
                            } else {
                                ((MediaHolder) holder).templateLabel.setText(info.getTemplateName() + "");
                            }
                            ImageLoader.loadImageWithCrossFade(context, info.getLogo_url(), 0, ((MediaHolder) holder).coverRoundImage);

                            if (!TextUtils.isEmpty(info.getAudioName())) {
                                ((MediaHolder) holder).audioText.setVisibility(View.VISIBLE);
                                ((MediaHolder) holder).audioText.setText(info.getAudioName());
                            } else {
                                ((MediaHolder) holder).audioText.setVisibility(View.GONE);
                            }
                        } else {
                            if (!TextUtils.isEmpty(info.getAudioName())) {
                                ((MediaHolder) holder).audioText.setVisibility(View.GONE);
                                ((MediaHolder) holder).templateLabel.setVisibility(View.VISIBLE);
                                ((MediaHolder) holder).templateLabel.setText(info.getAudioName());
                                ((MediaHolder) holder).templateLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(context.getDrawable(R.drawable.music_copy_template_icon), null, null, null);

                                ((MediaHolder) holder).coverRoundImage.setImageResource(R.drawable.music_copy_template_cover);
                            }
                        }
                    }
                } else {
                    ((MediaHolder) holder).tagLayout.setVisibility(View.GONE);
                }
            } else {
                ((MediaHolder) holder).tagLayout.setVisibility(View.GONE);
            }

            // The location row shows only when the video has a location with a non-empty
            // full_name.
            UserVideoData.Topic.Location location = video.location;
            if (location == null || !ValidationUtils.isStringNotEmpty(location.full_name)) {
                ((MediaHolder) holder).locationText.setVisibility(View.GONE);
            } else {
                ((MediaHolder) holder).locationText.setVisibility(View.VISIBLE);
                ((MediaHolder) holder).locationText.setText(video.location.full_name);
            }

            // VIP users get the badge and the VIP name color; all others get black.
            if (user.getVip() != 0) {
                ((MediaHolder) holder).vipBadge.setVisibility(View.VISIBLE);
                ((MediaHolder) holder).nameText.setTextColor(ContextCompat.getColor(MyApplication.getAppContext(), R.color.bianse));
            } else {
                ((MediaHolder) holder).vipBadge.setVisibility(View.GONE);
                ((MediaHolder) holder).nameText.setTextColor(ContextCompat.getColor(MyApplication.getAppContext(), R.color.color_black));
            }


            if (ValidationUtils.isStringNotEmpty(vData.getTopic())) {
                ((MediaHolder) holder).topicLayout.setVisibility(View.VISIBLE);
                ((MediaHolder) holder).topicText.setVisibility(View.VISIBLE);
                ((MediaHolder) holder).topicText.setText(vData.getTopic());
            } else {
                ((MediaHolder) holder).topicLayout.setVisibility(View.GONE);
                ((MediaHolder) holder).topicText.setVisibility(View.GONE);
            }

            // A count of 0 shows a fixed word in place of the number; comment and share below
            // follow the same rule.
            if (vData.getLikeCount() == 0) {
                ((MediaHolder) holder).likeText.setText("赞");
            } else {
                ((MediaHolder) holder).likeText.setText(String.valueOf(vData.getLikeCount()));
            }

            Drawable likeDrawable;
            if (vData.isLiked()) {
                likeDrawable = context.getResources().getDrawable(R.drawable.quan_like_checked);
            } else {
                likeDrawable = context.getResources().getDrawable(R.drawable.quan_like);
            }
            ((MediaHolder) holder).likeText.setCompoundDrawablesWithIntrinsicBounds(likeDrawable, null, null, null);

            if (vData.getCommentCount() == 0) {
                ((MediaHolder) holder).commentText.setText("评论");
            } else {
                ((MediaHolder) holder).commentText.setText(String.valueOf(vData.getCommentCount()));
            }

            if (vData.getShareCount() == 0) {
                ((MediaHolder) holder).shareText.setText("分享");
            } else {
                ((MediaHolder) holder).shareText.setText(String.valueOf(vData.getShareCount()));
            }

            ((MediaHolder) holder).videoPlayer.setShowShareView(true);
            ((MediaHolder) holder).videoPlayer.setEventExtraData("", "user");
            ((MediaHolder) holder).videoPlayer.setSlideId(video.id + "");
            // A null play_check leaves the player's previous value in place.
            if (video.play_check != null) {
                ((MediaHolder) holder).videoPlayer.setPlayCheck(video.play_check);
            }
            ((MediaHolder) holder).videoPlayer.setIsOwnerVideo(user.getId());
            // When true, the card's player is pointed at mp4_url with JZMediaExo. After a like
            // toggle or refreshLikeState this is false, so the running playback is not replaced.
            if (needsDataSource) {
                ((MediaHolder) holder).videoPlayer.setPlaceAndVideoId(pageSource, video.id);
                ((MediaHolder) holder).videoPlayer.setUp(new JZDataSource(video.mp4_url), Jzvd.SCREEN_NORMAL, JZMediaExo.class);
            }
            needsDataSource = true;
            // The poster is reloaded on every bind, even when setUp is skipped.
            ImageLoader.loadImageSimple(context, video.logo_url, ((MediaHolder) holder).videoPlayer.posterImageView);

            String borderImageUrl = target.optString("border_image_url");

            if (ValidationUtils.isStringNotEmpty(borderImageUrl)) {
                ((MediaHolder) holder).borderImage.setVisibility(View.VISIBLE);
                ImageLoader.loadImageSimple(context, borderImageUrl, ((MediaHolder) holder).borderImage);
            } else {
                ((MediaHolder) holder).borderImage.setVisibility(View.GONE);
            }

            ((MediaHolder) holder).videoNameText.post(new Runnable() {
                @Override
                public void run() {
                    // Runs after this bind returns, through the view's message queue. A censored
                    // video (video_censor 1) shows verify text and the censor button. Otherwise
                    // honor_labels, or null when absent or empty, are drawn with the title and the
                    // is_fine flag.
                    if (video.video_censor == 1) {
                        RichTextHelper.setVerifyText(context, ((MediaHolder) holder).videoNameText, video.name);
                        ((MediaHolder) holder).censorButton.setVisibility(View.VISIBLE);
                    } else {
                        JSONArray jsonArray = target.optJSONArray("honor_labels");
                        ArrayList<LabelBean> labels = null;
                        if (jsonArray != null && jsonArray.length() > 0) {
                            labels = JsonUtil.parseList(jsonArray.toString(), LabelBean.class);
                        }
                        String contentId = parms.get("contentId");
                        String topicId = parms.get("topic_id");
                        RichTextHelper.showLabelRichText(context, ((MediaHolder) holder).videoNameText,
                                video.name, video.is_fine == 1, topicId, contentId, labels);
                        ((MediaHolder) holder).censorButton.setVisibility(View.GONE);
                    }
                }
            });

            ((MediaHolder) holder).censorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the verify page without an event map.
                    trackEvent(52509003, null);
                    VideoVerifyActivity.launchActivity(UserVideoAdapter.this.context, false);
                }
            });
            ((MediaHolder) holder).followButton.setVisibility(View.GONE);


            if (ValidationUtils.isStringNotEmpty(vData.getUser().stamp_url)) {
                ((MediaHolder) holder).stampIcon.setVisibility(View.VISIBLE);
                ImageLoader.loadImageWithCrossFade(context, vData.getUser().stamp_url, 0, ((MediaHolder) holder).stampIcon);
            } else {
                ((MediaHolder) holder).stampIcon.setVisibility(View.GONE);
            }

            // The frame and the cover are sized from the video's dimensions; the cover is the
            // tappable poster inside the frame.
            RelativeLayout frameLayout = ((MediaHolder) holder).playerFrame;
            ViewGroup.LayoutParams frameParams = frameLayout.getLayoutParams();
            ImageView fullscreenButton = ((MediaHolder) holder).coverImage;
            ViewGroup.LayoutParams buttonParams = fullscreenButton.getLayoutParams();

            if (video.mp4_width > 0 && video.mp4_height > 0) {
                // Landscape uses the screen width minus 24 dp on each side at 16:9. For example,
                // 1080 px with 24 dp as 72 px gives 936 by 526.
                if (video.mp4_width > video.mp4_height) {
                    float newWidth = MyApplication.getScreenSize().width() - AppUtil.dp2px(24) * 2;
                    double newHeight = newWidth * 9.0 / 16.0;
                    frameParams.width = (int) newWidth;
                    frameParams.height = (int) newHeight;
                    buttonParams.width = (int) newWidth;
                    buttonParams.height = (int) newHeight;
                } else {
                    // Portrait uses a 242 dp wide frame at 3:4, and the cover keeps the video's
                    // aspect at that height. For example, 726 by 968 px for a 720 by 1280 video
                    // gives a cover 544 px wide.
                    float newWidth = AppUtil.dp2px(242);
                    float newHeight = newWidth * 4 / 3;
                    float newWidth2 = (float) (video.mp4_width * newHeight / video.mp4_height);
                    frameParams.width = (int) newWidth;
                    frameParams.height = (int) newHeight;
                    buttonParams.width = (int) newWidth2;
                    buttonParams.height = (int) newHeight;
                }
            } else {
                // Without dimensions, race video uses the landscape box and others use the
                // portrait box, with the cover filling the frame.
                if ("video".equals(video.race)) {
                    float newWidth = MyApplication.getScreenSize().width() - AppUtil.dp2px(24) * 2;
                    double newHeight = newWidth * 9.0 / 16.0;
                    frameParams.width = (int) newWidth;
                    frameParams.height = (int) newHeight;
                    buttonParams.width = (int) newWidth;
                    buttonParams.height = (int) newHeight;
                } else {
                    float newWidth = AppUtil.dp2px(242);
                    float newHeight = newWidth * 4 / 3;
                    frameParams.width = (int) newWidth;
                    frameParams.height = (int) newHeight;
                    buttonParams.width = (int) newWidth;
                    buttonParams.height = (int) newHeight;
                }
            }
            ((MediaHolder) holder).playerFrame.setLayoutParams(frameParams);
            ((MediaHolder) holder).coverImage.setLayoutParams(buttonParams);

            // When false after a like toggle, the cover views keep their current visibility and
            // image.
            if (showCover) {
                ((MediaHolder) holder).cardImage.setVisibility(View.VISIBLE);
                ((MediaHolder) holder).coverImage.setVisibility(View.VISIBLE);
                ((MediaHolder) holder).playOverlay.setVisibility(View.VISIBLE);

                ImageLoader.loadBlurredBackground(context, video.logo_url, R.drawable.default_img_yuanjiao, ((MediaHolder) holder).cardImage);
                ImageLoader.loadImageWithCrossFade(context, video.logo_url, R.drawable.default_img_yuanjiao, ((MediaHolder) holder).coverImage);
            }
            showCover = true;

            ((MediaHolder) holder).actionBanner.setVisibility(View.GONE);
            // Created anew on each bind and shared by the player callbacks below and the overlay's
            // VideoClickListener, so timing starts fresh for each bound item.
            final HonorTimeInfo timeInfo = new HonorTimeInfo();

            ((MediaHolder) holder).videoPlayer.setAutoCompleteListener(new QuanPlayer.AutoCompleteListener() {
                @Override
                public void onAutoComplete() {
                    // Reports a finished play only when no tail segment has started, then marks
                    // the session complete, so later detach or reset callbacks skip or adjust
                    // their report.
                    timeInfo.setVideoComplete(true);

                    if (timeInfo.getTailTimeStart() == 0) {
                        reportWatchTime(timeInfo, video, ((MediaHolder) holder), 2, true);
                        timeInfo.setComplete(true);
                    }

                    UserVideoAdapter.this.endReached = true;
                }

                @Override
                public void onDetachWindow(boolean save) {
                    // A detach reports only when a head or tail segment started and the player was
                    // not saved. A completed session, or one with auto reset off, is left
                    // unreported and keeps its timing.
                    if ((timeInfo.getHeadTimeStart() > 0 || timeInfo.getTailTimeStart() > 0) && !save) {
                        if (timeInfo.isVideoComplete() || timeInfo.isComplete() || !UserVideoAdapter.this.autoResetEnabled) {
                            timeInfo.setNotReset(false);
                            return;
                        }
                        reportWatchTime(timeInfo, video, (MediaHolder) holder, 0, false);


                        timeInfo.reset();
                        UserVideoAdapter.this.activePlayer = null;

                        if (UserVideoAdapter.this.pageCallback != null) {
                            UserVideoAdapter.this.pageCallback.onEmpty();
                        }
                    }
                    timeInfo.setNotReset(false);
                }

                @Override
                public void onResetComplete(long position) {
                    // A reset reports when playback moved, when the session is complete, or when
                    // the video completed with auto reset on; it then clears timing and both
                    // completion flags.
                    if (position > 0 || timeInfo.isComplete() || (timeInfo.isVideoComplete() && UserVideoAdapter.this.autoResetEnabled)) {
                        reportWatchTime(timeInfo, video, (MediaHolder) holder, 0, false);
                        UserVideoAdapter.this.activePlayer = null;
                        timeInfo.reset();
                        timeInfo.setComplete(false);
                        timeInfo.setVideoComplete(false);
                        if (UserVideoAdapter.this.pageCallback != null) {
                            UserVideoAdapter.this.pageCallback.onEmpty();
                        }
                    }

                }
            });

            ((MediaHolder) holder).videoPlayer.setPlayStateListener(new QuanPlayer.PlayStateListener() {
                @Override
                public void onProgress(int state, long position, long duration) {

                }

                @Override
                public void onStatePause() {

                }

                @Override
                public void onStatePreparing() {
                    // A new playback re-enables auto reset and records this card's player and
                    // video as the active ones.
                    UserVideoAdapter.this.autoResetEnabled = true;
                    UserVideoAdapter.this.endReached = false;
                    timeInfo.setComplete(false);
                    UserVideoAdapter.this.activePlayer = ((MediaHolder) holder).videoPlayer;
                    UserVideoAdapter.this.currentVideo = video;
                }

                @Override
                public void onStatePlaying() {
                    UserVideoAdapter.this.currentVideo = video;
                }
            });

            ((MediaHolder) holder).videoPlayer.setPlayClickListener(new QuanPlayer.PlayClickListener() {
                @Override
                public void onPauseClick(QuanPlayer jzvd) {
                    // Pause and resume both report with state 3 and leave timing as it is.
                    reportWatchTime(timeInfo, video, (MediaHolder) holder, 3, false);
                }

                @Override
                public void onResumeClick(QuanPlayer jzvd) {
                    reportWatchTime(timeInfo, video, (MediaHolder) holder, 3, false);
                }

                @Override
                public void onReplayClick(QuanPlayer jzvd) {
                    // Replay clears timing and completion, so the next session is measured from
                    // scratch.
                    timeInfo.reset();
                    timeInfo.setVideoComplete(false);
                    timeInfo.setComplete(false);
                }
            });

            ((MediaHolder) holder).commentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserVideoAdapter.this.currentData = vData;
                    trackEvent(51502019, parms);
                    JSONObject videoRoute = target.optJSONObject("video_route");
                    JSONObject data = videoRoute.optJSONObject("data");
                    // old_page 1 opens the older comment page after pausing playback. Otherwise
                    // the player is handed off in place with all comments shown. This assumes
                    // video_route is present; a route without data is not an old page.
                    if (data != null && data.optInt("old_page") == 1) {
                        if (((MediaHolder) holder).videoPlayer != null && ((MediaHolder) holder).videoPlayer.mediaInterface != null
                                && ((MediaHolder) holder).videoPlayer.mediaInterface.isPlaying()) {
                            ((MediaHolder) holder).videoPlayer.startButton.performClick();
                        }
                        // Opens the comment page with the keyboard shown, using place, id and
                        // tracking ids from the route data; place defaults to user_detail.
                        new VideoPlayWithCommentActivity_B.LaunchBuilder(UserVideoAdapter.this.context,
                                data.optString("place", ColorvPlace.user_detail.name()),
                                data.optInt("id"))
                                .setRequestCode(0)
                                .setShowKeyboard(true)
                                .setDmParams(data.optString("dm_trace_id"),
                                        data.optString("dm_scene_id"),
                                        data.optString("dm_item_id"))
                                .launch();
                    } else {
                        // The player is handed off with all comments shown.
                        UserVideoAdapter.this.playVideoInPlace(((MediaHolder) holder).videoPlayer, vData, true);
                    }
                }
            });

            ((MediaHolder) holder).cardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Card taps record currentData like comment taps; old pages pause playback and
                    // follow video_route, and newer pages hand the player off without the full
                    // comment list.
                    UserVideoAdapter.this.currentData = vData;
                    trackEvent(51502017, parms);
                    JSONObject videoRoute = target.optJSONObject("video_route");
                    JSONObject data = videoRoute.optJSONObject("data");
                    if (data != null && data.optInt("old_page") == 1) {
                        if (((MediaHolder) holder).videoPlayer != null && ((MediaHolder) holder).videoPlayer.mediaInterface != null
                                && ((MediaHolder) holder).videoPlayer.mediaInterface.isPlaying()) {
                            ((MediaHolder) holder).videoPlayer.startButton.performClick();
                        }
                        UserVideoAdapter.this.jumpToRoute(videoRoute);
                    } else {
                        UserVideoAdapter.this.playVideoInPlace(((MediaHolder) holder).videoPlayer, vData, false);
                    }
                }
            });


            ((MediaHolder) holder).playOverlay.setOnClickListener(new VideoClickListener(this, (MediaHolder) holder, video, holder, parms, target, vData, position, timeInfo));

            ((MediaHolder) holder).coverImage.setOnClickListener(new View.OnClickListener() {
                // The cover and the blurred card image both forward to the play overlay, so a tap
                // anywhere on the poster runs the same VideoClickListener.
                @Override
                public void onClick(View v) {
                    ((MediaHolder) holder).playOverlay.performClick();
                }
            });
            ((MediaHolder) holder).cardImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MediaHolder) holder).playOverlay.performClick();
                }
            });
            ((MediaHolder) holder).videoPlayer.fullscreenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The static Jzvd orientation is set before each fullscreen switch: landscape
                    // sensor for wider videos, portrait when width is equal or smaller.
                    if (video.mp4_width > video.mp4_height) {
                        Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;//横向
                    } else {
                        Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;//竖向
                    }
                    // The same button leaves fullscreen through goBackPress when already
                    // fullscreen.
                    if (((MediaHolder) holder).videoPlayer.screen == Jzvd.SCREEN_FULLSCREEN) {
                        //quit fullscreen
                        ((MediaHolder) holder).videoPlayer.goBackPress();
                    } else {
                        ((MediaHolder) holder).videoPlayer.gotoFullscreen();
                    }
                }
            });

            ((MediaHolder) holder).actionBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The banner reparses the item at the holder's current position instead of
                    // using the bind-time video.
                    int adapterPosition = holder.getAdapterPosition();
                    UserVideoData.Video video = JsonUtil.fromJson(videoList.get(adapterPosition).getTarget(), UserVideoData.Video.class);
                    if (video.mp4_width > video.mp4_height) {
                        Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;//横向
                    } else {
                        Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;//竖向
                    }
                    ((MediaHolder) holder).videoPlayer.gotoFullscreen();

                }
            });

            ((MediaHolder) holder).playCountText.setText(video.play_count + "次播放");

            // The action banner shows only when actions has a logo. Width is the screen minus 32
            // dp; height scales the screen width by height over width, with width 343 when unset.
            // For example, 1080 px and height 200 give 629.
            if (video.actions != null && ValidationUtils.isStringNotEmpty(video.actions.logo_url)) {
                ((MediaHolder) holder).bannerContainer.setVisibility(View.VISIBLE);

                LinearLayout.LayoutParams bannerParams = (LinearLayout.LayoutParams) ((MediaHolder) holder).bannerContainer.getLayoutParams();
                bannerParams.width = ScreenUtils.getScreenWidth() - DensityUtils.dp2px(32);
                bannerParams.height = ScreenUtils.getScreenWidth() * video.actions.height / (video.actions.width <= 0 ? 343 : video.actions.width);
                bannerParams.leftMargin = DensityUtils.dp2px(16);
                bannerParams.topMargin = DensityUtils.dp2px(16);
                ((MediaHolder) holder).bannerContainer.setLayoutParams(bannerParams);

                ((MediaHolder) holder).bannerContainer.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Touches that no button in the banner handles are consumed here instead
                        // of reaching the views beneath.
                        return true;
                    }
                });

                ((MediaHolder) holder).actionContainer.removeAllViews();

                ImageLoader.loadImageWithDefaults(context, video.actions.logo_url, R.drawable.default_img_yuanjiao, ((MediaHolder) holder).actionIcon);

                if (ValidationUtils.isCollectionNotEmpty(video.actions.list)) {

                    // Exactly three buttons split the screen minus 92 dp three ways, with 10 dp
                    // gaps. For example, 1080 px minus 276 gives 268 each; a 282 by 200 icon is
                    // 190 high, and a missing width counts as 94.
                    if (video.actions.list.size() == 3) {
                        // 计算每个子元素的宽度
                        int childWidth = (ScreenUtils.getScreenWidth() - DensityUtils.dp2px(92)) / 3;

                        for (int i = 0; i < video.actions.list.size(); i++) {

                            final UserVideoData.Banner banner = video.actions.list.get(i);

                            if (banner != null) {
                                int height = (banner.height * childWidth / (banner.width <= 0 ? 94 : banner.width));
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(childWidth, height);
                                layoutParams.bottomMargin = DensityUtils.dp2px(12);

                                if (i != 0) {
                                    layoutParams.leftMargin = DensityUtils.dp2px(10);
                                }

                                ImageView imageView = new ImageView(context);
                                imageView.setLayoutParams(layoutParams);

                                ImageLoader.loadImageWithDefaults(context, banner.icon_url, 0, imageView);

                                // A JSONException leaves the object partly filled; the event is
                                // still sent.
                                JSONObject eventObject = new JSONObject();
                                try {
                                    eventObject.put("button_type", banner.button_type);
                                    eventObject.put("video_id", String.valueOf(video.id));
                                } catch (JSONException e) {
                                    // ignore
                                }

                                final JSONObject finalEventObject = eventObject;
                                imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        UnifyJumpHandler.INS.jump(context, banner.route, false);
                                        StatUtil.onStringIdEvent("video_content_button_click", finalEventObject);
                                    }
                                });

                                // The exposure event is logged for each button on every bind.
                                StatUtil.onStringIdEvent("video_content_button_exp", eventObject);
                                ((MediaHolder) holder).actionContainer.addView(imageView);
                            }
                        }
                    } else {
                        // 计算每个子元素的宽度
                        int childWidth = (ScreenUtils.getScreenWidth() - DensityUtils.dp2px(92)) / (video.actions.list.size() > 1 ? video.actions.list.size() : 2);

                        for (int i = 0; i < video.actions.list.size(); i++) {

                            final UserVideoData.Banner banner = video.actions.list.get(i);

                            if (banner != null) {
                                int height = (banner.height * childWidth / (banner.width <= 0 ? 142 : banner.width));
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(childWidth, height);

                                if (i != 0) {
                                    layoutParams.leftMargin = DensityUtils.dp2px(12);
                                }
                                layoutParams.bottomMargin = DensityUtils.dp2px(12);

                                ImageView imageView = new ImageView(context);
                                imageView.setLayoutParams(layoutParams);

                                ImageLoader.loadImageWithDefaults(context, banner.icon_url, 0, imageView);

                                JSONObject eventObject = new JSONObject();
                                try {
                                    eventObject.put("button_type", banner.button_type);
                                    eventObject.put("video_id", String.valueOf(video.id));
                                } catch (JSONException e) {
                                    // ignore
                                }

                                final JSONObject finalEventObject = eventObject;

                                imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        UnifyJumpHandler.INS.jump(context, banner.route, false);
                                        StatUtil.onStringIdEvent("video_content_button_click", finalEventObject);
                                    }
                                });

                                StatUtil.onStringIdEvent("video_content_button_exp", eventObject);
                                ((MediaHolder) holder).actionContainer.addView(imageView);
                            }
                        }
                    }


                }

            } else {
                ((MediaHolder) holder).bannerContainer.setVisibility(View.GONE);
            }

        }
        if (holder instanceof KtvWorkHolder) {
            // itemId joins the bind's event map; a ktv target that doesn't parse returns early and
            // leaves the holder's previous views.
            parms.put("itemId", target.optInt("id") + "");
            final UserVideoData.KtvWork ktvWork = JsonUtil.fromJson(target, UserVideoData.KtvWork.class);
            if (ktvWork == null) {
                return;
            }
            KtvWorkHolder ktvWorkHolder = (KtvWorkHolder) holder;
            ktvWorkHolder.clickListener.setCurrentData(vData);
            ktvWorkHolder.clickListener.setHolder(ktvWorkHolder);
            ktvWorkHolder.clickListener.setPosition(position);

            if (vData.getIs_recommend()) {
                ktvWorkHolder.container.setBackgroundColor(Color.parseColor("#FFF8F9FB"));
            } else {
                ktvWorkHolder.container.setBackgroundColor(Color.WHITE);
            }

            //浏览次数
            ktvWorkHolder.browseCountText.setText(ktvWork.play_count + "次浏览");

            ktvWorkHolder.timeText.setText(OrmliteUtils.getMySringTime(vData.getTime()));

            //时长
            ktvWorkHolder.durationText.setText(AppUtil.intToStringTime(ktvWork.duration, false));
            ktvWorkHolder.playCountText.setText(ktvWork.play_count + "");

            ktvWorkHolder.pendantView.refreshUserUrl(user.icon_url, user.pendant_url);
            ktvWorkHolder.nameText.setText(user.getName());
            if (user.getVip() != 0) {
                ktvWorkHolder.vipIcon.setVisibility(View.VISIBLE);
                ktvWorkHolder.nameText.setTextColor(ContextCompat.getColor(MyApplication.getAppContext(), R.color.bianse));
            } else {
                ktvWorkHolder.vipIcon.setVisibility(View.GONE);
                ktvWorkHolder.nameText.setTextColor(ContextCompat.getColor(MyApplication.getAppContext(), R.color.color_black));
            }
            //关注

            if (vData.isFollow_status() != 0) {
                ktvWorkHolder.followStatusView.setVisibility(View.GONE);
            } else {
                ktvWorkHolder.followStatusView.setVisibility(View.VISIBLE);
            }

            if (vData.getLikeCount() == 0) {
                ktvWorkHolder.likeText.setText("赞");
            } else {
                ktvWorkHolder.likeText.setText(String.valueOf(vData.getLikeCount()));
            }

            Drawable likeDrawable;
            if (vData.isLiked()) {
                likeDrawable = context.getResources().getDrawable(R.drawable.quan_like_checked);
            } else {
                likeDrawable = context.getResources().getDrawable(R.drawable.quan_like);
            }
            ktvWorkHolder.likeText.setCompoundDrawablesWithIntrinsicBounds(likeDrawable, null, null, null);

            ktvWorkHolder.followStatusView.setVisibility(View.GONE);

            // Drawn after the bind returns, using the itemId and topicId values in the bind's
            // event map at that time.
            ktvWorkHolder.infoView.post(new Runnable() {
                @Override
                public void run() {
                    String itemId = parms.get("itemId");
                    String topicId = parms.get("topicId");

                    RichTextHelper.setExpandableText(context, ktvWorkHolder.infoView, ktvWork.info, false, topicId, itemId);
                }
            });

            // Taps on the text act like taps on the card.
            ktvWorkHolder.infoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ktvWorkHolder.container.performClick();

                }
            });

            ktvWorkHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点视频区域
                    UserVideoAdapter.this.currentData = vData;

                    UnifyJumpHandler.INS.jump(context, ktvWork.video_route, false);

                }
            });

            if (vData.getCommentCount() == 0) {
                ktvWorkHolder.commentText.setText("评论");
            } else {
                ktvWorkHolder.commentText.setText(String.valueOf(vData.getCommentCount()));
            }


            ktvWorkHolder.commentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserVideoAdapter.this.currentData = vData;

                    //点"评论"
                    parms.put("itemId", target.optInt("id") + "");
                    // Adds item fields to the bind's shared event map; topicId is taken from the
                    // quan id here. video_route must be present, and its data is read without a
                    // null check.
                    parms.put("itemType", currentData.getTargetType());
                    parms.put("topicId", currentData.getQuan_id() + "");
                    parms.put("userId", user.getId() + "");

                    trackEvent(52203015, parms);
                    JSONObject videoRoute = target.optJSONObject("video_route");
                    JSONObject data = videoRoute.optJSONObject("data");

                    new VideoPlayWithCommentActivity_B.LaunchBuilder(context,
                            data.optString("place", ColorvPlace.user_detail.name()),
                            data.optInt("id"))
                                .setRequestCode(0)
                                .setShowKeyboard(true)
                                .setDmParams(data.optString("dm_trace_id"),
                                    data.optString("dm_scene_id"),
                                    data.optString("dm_item_id"))
                                .launch();
                }
            });


            if (ValidationUtils.isStringNotEmpty(vData.getUser().stamp_url)) {
                ktvWorkHolder.stampIcon.setVisibility(View.VISIBLE);
                ImageLoader.loadImageWithCrossFade(context, vData.getUser().stamp_url, 0, ktvWorkHolder.stampIcon);
            } else {
                ktvWorkHolder.stampIcon.setVisibility(View.GONE);
            }


            if (ValidationUtils.isStringNotEmpty(ktvWork.name)) {
                ktvWorkHolder.titleText.setVisibility(View.VISIBLE);
                ktvWorkHolder.titleText.setText(ktvWork.name);
            } else {
                ktvWorkHolder.titleText.setVisibility(View.GONE);
            }

            // The cover loads with the liner placeholder and no loading placeholder.
            ImageLoader.loadImageNoPlaceholder(context, ktvWork.logo_url, R.drawable.default_img_liner_shape, ktvWorkHolder.coverImage);
        }
    }

    /**
     * A running animation is not restarted, so quick repeated likes play it once. Old listeners
     * are removed, and the new one shows the view while playing, hides it on end or cancel, and
     * removes itself.
     */
    public void playLikeAnimation(final LottieAnimationView animationView) {
        if (animationView != null && !animationView.isAnimating()) {
            animationView.removeAllAnimatorListeners();
            animationView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    animationView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animationView.setVisibility(View.GONE);
                    animationView.removeAnimatorListener(this);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    animationView.setVisibility(View.GONE);
                    animationView.removeAnimatorListener(this);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animationView.playAnimation();
        }
    }

    /**
     * Disposes the latest history repository and drops both callbacks. The adapter stays usable; a
     * later share tap creates a new repository.
     */
    public void release() {
        if (videoHistoryRepository != null) {
            videoHistoryRepository.clearAndDispose();
        }

        pageCallback = null;
        progressReporter = null;
    }

}
