/*
 * Binds a mixed feed of QuanDataV5 records to card layouts in a RecyclerView. Video, album and
 * short items get MediaHolder with an inline QuanPlayer, live items get LiveHolder, content items
 * get TopicHolder with a photo grid of up to three cells, and any other type gets a
 * DefaultViewHolder. onBindViewHolder parses each item's target JSON into a typed bean, fills the
 * card, wires click handlers and reports an exposure event from a parameter map built for that
 * bind. Each holder owns one ItemClickListener that bind() points at the current item, and its
 * onClick dispatches on the clicked view's id to like, share, follow, comment, topic and profile
 * actions. Clicks that open another screen record currentItem so refreshCurrentItem can later pull
 * fresh counts for it. likeVideo and refreshCurrentItem clear the one-shot rebindPlayer and
 * showCovers flags so the next media bind redraws counts without setting the player up again.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;
import api.ApiClient;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.QuanDataV5;
import cn.galvivo.consts.ColorvPlace;
import cn.galvivo.consts.TargetType;
import cn.galvivo.evvivo.ui.playerview.JZMediaExo;
import cn.galvivo.evvivo.ui.playerview.JZMediaIjk;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.main.model.bean.RequestShareBody;
import cn.galvivo.modules.main.ui.activity.FindNewFriendsActivity;
import cn.galvivo.modules.main.ui.activity.PhotoMultiPreviewActivity;
import cn.galvivo.modules.main.ui.activity.VideoPlayWithCommentActivity_B;
import cn.galvivo.modules.main.ui.activity.VideoPlayWithCommentActivity2;
import cn.galvivo.modules.main.ui.fragment.Quan5Fragment;
import cn.galvivo.modules.main.ui.views.QuanPlayer;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.ormlite.OrmliteUtils;
import cn.galvivo.ui.activity.CommonShareActivity;
import cn.galvivo.ui.activity.UserDetailActivity;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.VipPendantHeaderView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;
import cn.jzvd.JZDataSource;
import cn.jzvd.JZMediaInterface;
import cn.jzvd.Jzvd;

import com.airbnb.lottie.LottieAnimationView;
import cn.galvivo.R;

import app.util2.ImageLoader;
import json.JsonUtil;
import app.policy.JzvdManager;
import app.richtext.RichTextHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import vipdialog.VipDialogHelper;

/**
 * 任务推荐列表适配器
 */
public class TaskRecommendAdapter extends RecyclerView.Adapter {

    /**
     * Used for inflation, resources, image loading and every screen launch in this adapter,
     * including the login screen opened by checkLogin.
     */
    public Context context;
    /**
     * Held by reference from setItems, not copied; appendItems adds to this same list, so it must
     * be set and mutable before appending. getItemCount treats null as an empty list.
     */
    public List<QuanDataV5> items;

    /**
     * Set from outside the adapter. dmPageId goes into the player's report info, requestLike and
     * the VIP prompt; trace and scene ids go into video share bodies and like requests.
     */
    public String dmPageId;
    public String dmTraceId;
    public String dmSceneId;

    /**
     * The item whose card last opened another screen through a comment, play, route, topic or
     * profile click; refreshCurrentItem reloads its counts. Stays null until the first such click.
     */
    public QuanDataV5 currentItem;
    /**
     * One-shot flag read by the next MediaHolder bind: when false and the player already holds
     * this item's URL, setUp is skipped. That bind sets it back to true whatever it decided.
     */
    public boolean rebindPlayer = true;
    /**
     * One-shot flag: when false, the next MediaHolder bind leaves the cover, overlay and play
     * button visibility untouched, so a card whose covers the play button hid stays that way while
     * its counts are redrawn. Reset to true after that bind.
     */
    public boolean showCovers = true;

    /**
     * Parent the player was last taken out of in startVideoPlayer; the same container is also
     * pushed onto Jzvd.CONTAINER_LIST.
     */
    public ViewGroup playerContainer;

    /**
     * items starts null, so the list counts as empty until setItems is called.
     */
    public TaskRecommendAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type depends only on the item's target type, through getViewType; position must
        // be inside items.
        QuanDataV5 item = items.get(position);
        return getViewType(item);
    }

    /**
     * Returns the adapter's own list, so changes made by the caller change what the adapter shows.
     */
    public List<QuanDataV5> getItems() {
        return items;
    }

    // 数据类型常量
    private static final int TYPE_DEFAULT = 0;  // 未识别的类型
    /**
     * Values must match what getViewType returns, because onCreateViewHolder switches on them; the
     * value 1 is not used by any type.
     */
    private static final int TYPE_MEDIA = 2;    // 视频/短视频/专辑等视频类型
    private static final int TYPE_LIVE = 3;     // 直播
    private static final int TYPE_TOPIC = 4;    // 话题/图文
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Starts as the fallback holder for TYPE_DEFAULT and any unmatched value; onBindViewHolder
        // fills none of its views but still reports the exposure event for it.
        RecyclerView.ViewHolder holder = new DefaultViewHolder(context);

        switch (viewType) {
            case TYPE_MEDIA:
                // Inflated with attachToRoot false because RecyclerView attaches the item view
                // itself.
                holder = new MediaHolder(LayoutInflater.from(context).inflate(2131560098, parent, false));
                break;
            case TYPE_LIVE:
                holder = new LiveHolder(LayoutInflater.from(context).inflate(2131560096, parent, false));
                break;
            case TYPE_TOPIC:
                holder = new TopicHolder(LayoutInflater.from(context).inflate(2131560102, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        QuanDataV5 item = items.get(position);
        // target must be non-null, since the map reads target.optInt("id") before any holder type
        // check, default holders included.
        JSONObject target = item.getTarget();
        QuanDataV5.User user = item.getUser();

        // Built once per bind and shared by the exposure report, the posted title runnables and
        // the click handlers; handlers put values into it, so a runnable that runs later reads
        // what is there at that moment.
        Map<String, String> map = new HashMap<>();
        // optInt yields 0 when the key is missing, so a target without an id reports "0"; live
        // cards overwrite this entry with room_id further down.
        map.put("itemId", target.optInt("id") + "");
        map.put("itemType", item.getTargetType());
        if (user != null) {
            map.put("userId", user.getId() + "");
        }
        map.put("position", position + "");
        // A topic id of 0 is stored as a single space rather than "0": topic_id 0 gives " ",
        // topic_id 57 gives "57".
        map.put("topicId", item.getTopic_id() == 0 ? " " : (item.getTopic_id() + ""));
        map.put("relationship", item.getRelationship() + "");

        // The branch is picked by holder class, not by item type; both come from getViewType
        // through onCreateViewHolder, so they agree for a given position.
        if (holder instanceof MediaHolder) {
            // 视频模版：
            QuanDataV5.Video video = JsonUtil.fromJson(target, QuanDataV5.Video.class);

            ((MediaHolder) holder).listener.bind(item);
            // Recommended items get a fixed tinted background, all others white; both branches set
            // the color because a recycled holder keeps whatever the previous item left.
            if (item.getIs_recommend()) {
                ((MediaHolder) holder).getRootLayout().setBackgroundColor(0xfff8f9fb); // #fff8f9fb
                ((MediaHolder) holder).getTimeView().setText(OrmliteUtils.getMySringTime(item.getTime()));
            } else {
                ((MediaHolder) holder).getRootLayout().setBackgroundColor(Color.WHITE);
                ((MediaHolder) holder).getTimeView().setText(OrmliteUtils.getMySringTime(item.getTime()));
            }

            // 分享的listener用的holder
            ((MediaHolder) holder).listener.setHolder(holder);
            ((MediaHolder) holder).listener.setPosition(position);

            // 头像
            ((MediaHolder) holder).getAvatarView().refreshUserUrl(user.icon_url, user.pendant_url);

            // 用户名
            ((MediaHolder) holder).getNameView().setText(user.getName());

            // vip
            if (user.getVip() != 0) {
                ((MediaHolder) holder).getVipBadge().setVisibility(View.VISIBLE);
                ((MediaHolder) holder).getNameView().setTextColor(Color.parseColor("#FFF55A45"));
            } else {
                ((MediaHolder) holder).getVipBadge().setVisibility(View.GONE);
                ((MediaHolder) holder).getNameView().setTextColor(((MediaHolder) holder).nameColors);
            }

            // 话题
            if (ValidationUtils.isStringNotEmpty(item.getTopic())) {
                ((MediaHolder) holder).getTopicContainer().setVisibility(View.VISIBLE);
                ((MediaHolder) holder).getTopicText().setVisibility(View.VISIBLE);
                ((MediaHolder) holder).getTopicText().setText(item.getTopic());
            } else {
                ((MediaHolder) holder).getTopicContainer().setVisibility(View.GONE);
                ((MediaHolder) holder).getTopicText().setVisibility(View.GONE);
            }

            // liked picks the like count's text color and its left drawable; a zero like count
            // shows the label 赞 instead of 0, and the comment and share counts do the same with
            // their own labels.
            boolean liked = item.isLiked();

            // 点赞数
            ((MediaHolder) holder).getLikeCountView().setText(item.getLikeCount() == 0 ? "赞" : String.valueOf(item.getLikeCount()));
            ((MediaHolder) holder).getLikeCountView().setTextColor(Color.parseColor(liked ? "#FFFA3C48" : "#FF1A1A1C"));
            ((MediaHolder) holder).getLikeCountView().setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(liked ? 2131232304 : 2131232303), null, null, null);

            // 评论数
            ((MediaHolder) holder).getCommentCountView().setText(item.getCommentCount() == 0 ? "评论" : String.valueOf(item.getCommentCount()));

            // 分享数
            ((MediaHolder) holder).getShareCountView().setText(item.getShareCount() == 0 ? "分享" : String.valueOf(item.getShareCount()));

            // Re-running setUp on every bind would restart the player. likeVideo and
            // refreshCurrentItem clear this flag so that a like or a refresh redraws the counts
            // without touching playback. A player that holds another item's video is set up anyway.
            JZDataSource currentSource = ((MediaHolder) holder).getPlayer().jzDataSource;
            // String.valueOf turns a null URL into the text null, so two null URLs compare equal,
            // while a missing data source always leads to setUp. Example with the flag false:
            // player holds a.mp4 and mp4_url is a.mp4, no setUp; mp4_url is b.mp4, setUp runs.
            if (rebindPlayer || currentSource == null || !String.valueOf(video.mp4_url).equals(String.valueOf(currentSource.getCurrentUrl()))) {
                ((MediaHolder) holder).getPlayer().setReportInfo(dmPageId, video.id);
                ((MediaHolder) holder).getPlayer().setUp(new JZDataSource(video.mp4_url), 0, JZMediaExo.class);
            }
            // Reset after every media bind, so a cleared flag covers only the next MediaHolder
            // bound, whichever item that turns out to be.
            rebindPlayer = true;

            // 边框
            if (ValidationUtils.isStringNotEmpty(video.border_image_url)) {
                ((MediaHolder) holder).getBorderImage().setVisibility(View.VISIBLE);
                // The border is shown only for a non-empty URL and hidden otherwise, so a recycled
                // card drops a border drawn for an earlier item.
                ImageLoader.loadImageSimple(context, video.border_image_url, ((MediaHolder) holder).getBorderImage());
            } else {
                ((MediaHolder) holder).getBorderImage().setVisibility(View.GONE);
            }

            // 图片背景
            ImageLoader.loadImageSimple(context, video.logo_url, ((MediaHolder) holder).getPlayer().posterImageView);
            // 模版标题： 富文本内容 带着话题
            ((MediaHolder) holder).getTitleView().post(new Runnable() {
                // The rich title is set from a posted runnable, so it runs on a later pass of the
                // main thread and reads itemId and topicId from the map at that time rather than
                // at bind time.
                @Override
                public void run() {
                    String itemId = map.get("itemId");
                    String topicId = map.get("topicId");
                    RichTextHelper.setExpandableText(context, ((MediaHolder) holder).getTitleView(), video.name, video.is_fine == 1, topicId, itemId);
                }
            });
            // 关注
            ((MediaHolder) holder).getFollowButton().setVisibility(item.isFollow_status() != 0 ? View.GONE : View.VISIBLE);
            // The follow button is hidden for a nonzero follow status and on the current user's
            // own card; this check runs after the status check, so it wins.
            if (user.getId() == ServerHandler.getCurrentUserId()) {
                ((MediaHolder) holder).getFollowButton().setVisibility(View.GONE);
            }
            // 印章
            if (ValidationUtils.isStringNotEmpty(user.stamp_url)) {
                ((MediaHolder) holder).getStampView().setVisibility(View.VISIBLE);
                // The stamp loads with placeholder 0 and is hidden when its URL is empty, again so
                // recycled cards lose an earlier stamp.
                ImageLoader.loadImageWithCrossFade(context, user.stamp_url, 0, ((MediaHolder) holder).getStampView());
            } else {
                ((MediaHolder) holder).getStampView().setVisibility(View.GONE);
            }

            // 封面处理
            ViewGroup.LayoutParams coverContainerLp = ((MediaHolder) holder).getCoverContainer().getLayoutParams();
            // Container and image sizes are recomputed on each bind, since a recycled card may
            // have held a video of another aspect ratio.
            ViewGroup.LayoutParams coverImageLp = ((MediaHolder) holder).getCoverImage().getLayoutParams();
            // Known dimensions decide the shape; a square video, with equal sides, is not wider
            // than tall and takes the portrait branch.
            if (video.mp4_width > 0 && video.mp4_height > 0) {
                // 横屏视频
                if (video.mp4_width > video.mp4_height) {
                    // Landscape: the card spans the screen width minus 24dp on each side at 16:9.
                    // Example on a 1080px screen at density 3: 1080 − 144 = 936 wide, 936 × 9/16 =
                    // 526.5, so 526 high.
                    float fullWidth = MyApplication.getScreenSize().width() - AppUtil.dp2px(24f) * 2;
                    int cardWidth = (int) fullWidth;
                    int cardHeight = (int) (fullWidth * 9.0 / 16.0);
                    coverContainerLp.width = cardWidth;
                    coverContainerLp.height = cardHeight;
                    coverImageLp.width = cardWidth;
                    coverImageLp.height = cardHeight;
                } else {
                    // Portrait: a fixed 242dp card at 3:4, with the image scaled to the card
                    // height keeping the video's ratio, so it comes out narrower than the card. At
                    // density 3 the card is 726×968, and a 720×1280 video gives 720 × 968 / 1280 =
                    // 544.5, so an image 544 wide.
                    float cardWidth = AppUtil.dp2px(242f);
                    float cardHeight = 4 * cardWidth / 3;
                    float imageWidth = video.mp4_width * cardHeight / video.mp4_height;
                    coverContainerLp.width = (int) cardWidth;
                    coverContainerLp.height = (int) cardHeight;
                    coverImageLp.width = (int) imageWidth;
                    coverImageLp.height = (int) cardHeight;
                }
            } else {
                // Without dimensions, race "video" is sized like a landscape 16:9 card; any other
                // race gets a 242dp 3:4 card with the image filling it completely.
                if ("video".equals(video.race)) {
                    float fullWidth = MyApplication.getScreenSize().width() - AppUtil.dp2px(24f) * 2;
                    int cardWidth = (int) fullWidth;
                    int cardHeight = (int) (fullWidth * 9.0 / 16.0);
                    coverContainerLp.width = cardWidth;
                    coverContainerLp.height = cardHeight;
                    coverImageLp.width = cardWidth;
                    coverImageLp.height = cardHeight;
                } else {
                    float width = AppUtil.dp2px(242f);
                    int cardWidth = (int) width;
                    int cardHeight = (int) (4 * width / 3);
                    coverContainerLp.width = cardWidth;
                    coverContainerLp.height = cardHeight;
                    coverImageLp.width = cardWidth;
                    coverImageLp.height = cardHeight;
                }
            }
            ((MediaHolder) holder).getCoverContainer().setLayoutParams(coverContainerLp);
            ((MediaHolder) holder).getCoverImage().setLayoutParams(coverImageLp);

            // 封面
            if (showCovers) {
                ((MediaHolder) holder).getCoverOverlay().setVisibility(View.VISIBLE);
                ((MediaHolder) holder).getCoverImage().setVisibility(View.VISIBLE);
                ((MediaHolder) holder).getPlayButton().setVisibility(View.VISIBLE);
                // The blurred overlay and the cross-faded cover both load logo_url with the same
                // placeholder resource, and they run only when showCovers is true.
                ImageLoader.loadBlurredBackground(context, video.logo_url, 2131233923, ((MediaHolder) holder).getCoverOverlay());
                ImageLoader.loadImageWithCrossFade(context, video.logo_url, 2131233923, ((MediaHolder) holder).getCoverImage());
            }
            // Reset so that a cleared flag skips the cover refresh for one media bind only.
            showCovers = true;
            ((MediaHolder) holder).getFullscreenHint().setVisibility(View.GONE);

            // 自动播放结束
            ((MediaHolder) holder).getPlayer().setAutoCompleteListener(new QuanPlayer.AutoCompleteListener() {
                // On automatic completion the play is reported with the player's current position,
                // action 0 and the FindNewFriendsActivity class name.
                @Override
                public void onAutoComplete() {
                    // 上报播放完成
                    RichTextHelper.reportVideoAction(video.id, video.duration, ((MediaHolder) holder).getPlayer().getCurrentPosition(), 0, FindNewFriendsActivity.class.getName(), "");
                }

                @Override
                public void onDetachWindow(boolean isWindow) {
                }

                @Override
                public void onResetComplete(long position) {
                }
            });

            // 点击评论
            ((MediaHolder) holder).getCommentCountView().setOnClickListener(new View.OnClickListener() {
                // Replaces the listener set in MediaHolder's constructor, so on media cards
                // comment clicks are handled here and not by ItemClickListener.
                @Override
                public void onClick(View v) {
                    // Recorded so refreshCurrentItem can update this card when the user comes
                    // back.
                    currentItem = item;
                    // 评论数
                    map.put("itemId", target.optInt("id") + "");
                    map.put("itemType",  item.getTargetType());
                    map.put("topicId", item.getTopic_id() + "");
                    map.put("userId", user.getId() + "");
                    reportEvent(52204009, map);
                    // 进入视频评论页
                    JSONObject comment_route = target.optJSONObject("video_route");
                    // Route data is read from video_route even for comments. old_page 1 picks the
                    // old comment screen; any other value, including a missing key read as 0,
                    // opens the new player screen with all comments shown.
                    JSONObject data = comment_route.optJSONObject("data");
                    int old_page = data.optInt("old_page");
                    // 进入老版视频评论页
                    if (old_page == 1) {
                        // A playing inline video is toggled off through its start button before
                        // the old comment screen opens.
                        if (((MediaHolder) holder).getPlayer() != null && ((MediaHolder) holder).getPlayer().mediaInterface != null && ((MediaHolder) holder).getPlayer().mediaInterface.isPlaying()) {
                            ((MediaHolder) holder).getPlayer().startButton.performClick();
                        }
                        // place falls back to the name of ColorvPlace.web when data has none; the
                        // builder also gets request code 0, an open keyboard and the route's three
                        // dm values.
                        new VideoPlayWithCommentActivity_B.LaunchBuilder(context, data.optString("place", ColorvPlace.web.name()), data.optInt("id"))
                                .setRequestCode(0)
                                .setShowKeyboard(true)
                                .setDmParams(data.optString("dm_trace_id"), data.optString("dm_scene_id"), data.optString("dm_item_id"))
                                .launch();
                    } else {
                        // 新版视频评论页
                        startVideoPlayer(((MediaHolder) holder).getPlayer(), item, true);
                    }
                }
            });

            // 点击模版
            ((MediaHolder) holder).getRootLayout().setOnClickListener(new View.OnClickListener() {
                // Also replaces the constructor's listener on the root layout; the MediaHolder
                // root id matches no case in ItemClickListener in any case.
                @Override
                public void onClick(View v) {
                    currentItem = item;
                    // 上报点击模板事件
                    map.put("itemId", target.optInt("id") + "");
                    map.put("itemType", item.getTargetType());
                    map.put("userId", user.getId() + "");
                    map.put("position", position + "");
                    map.put("topicId", item.getTopic_id() == 0 ? " " : (item.getTopic_id() + ""));
                    map.put("relationship", item.getRelationship() + "");
                    // The template click report carries the full map: item, type, user, position,
                    // topic (a space for 0) and relationship.
                    reportEvent(52204003, map);
                    // 进入视频播放页
                    JSONObject video_route = target.optJSONObject("video_route");
                    JSONObject data = video_route.optJSONObject("data");
                    // old_page 1 pauses a playing video and jumps with the whole video_route; any
                    // other value opens the new player screen without the full comment list.
                    int old_page = data.optInt("old_page");
                    // 进入老版视频播放页
                    if (old_page == 1) {
                        if (((MediaHolder) holder).getPlayer().mediaInterface != null && ((MediaHolder) holder).getPlayer().mediaInterface.isPlaying()) {
                            ((MediaHolder) holder).getPlayer().startButton.performClick();
                        }
                        jumpToRoute(video_route);
                    } else {
                        // 新版视频播放页
                        startVideoPlayer(((MediaHolder) holder).getPlayer(), item, false);
                    }
                }
            });

            // 点击播放按钮
            ((MediaHolder) holder).getPlayButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new local map shadows the bind map, so this report carries only the quan
                    // id and target type.
                    Map<String, String> map = new HashMap<>();
                    map.put("itemId", item.getQuan_id() + "");
                    map.put("itemType", item.getTargetType());
                    reportEvent(52204008, map);
                    // cover_play 0 means the card does not play inline and the click jumps to
                    // video_route; any other value hides play count, overlay, button and cover and
                    // then drives the inline player.
                    JSONObject route = target.optJSONObject("video_route");
                    // 非封面播放
                    if (target.optInt("cover_play") == 0) {
                        currentItem = item;
                        jumpToRoute(route);
                    } else {
                        ((MediaHolder) holder).getPlayCountView().setVisibility(View.GONE);
                        ((MediaHolder) holder).getCoverOverlay().setVisibility(View.GONE);
                        ((MediaHolder) holder).getPlayButton().setVisibility(View.GONE);
                        ((MediaHolder) holder).getCoverImage().setVisibility(View.GONE);
                        // In state 0 the start button begins playback, which is reported with
                        // position 0 and action 1; in any other state the start button is pressed
                        // without a report.
                        if (((MediaHolder) holder).getPlayer().state == 0) {
                            ((MediaHolder) holder).getPlayer().startButton.performClick();
                            // 播放 上报
                            RichTextHelper.reportVideoAction(video.id, video.duration, 0L, 1, Quan5Fragment.class.getName(), "");
                        } else {
                            ((MediaHolder) holder).getPlayer().startButton.performClick();
                        }
                        // The fullscreen hint appears only for videos that are not wider than
                        // tall: a 720×1280 video shows it, a 1920×1080 one hides it.
                        if (video.mp4_width > video.mp4_height) {
                            ((MediaHolder) holder).getFullscreenHint().setVisibility(View.GONE);
                        } else {
                            ((MediaHolder) holder).getFullscreenHint().setVisibility(View.VISIBLE);
                        }
                    }

                }
            });

            // 点击封面
            ((MediaHolder) holder).getCoverImage().setOnClickListener(new View.OnClickListener() {
                // Cover taps go through the play button, so they follow the same cover_play logic.
                @Override
                public void onClick(View v) {
                    ((MediaHolder) holder).getPlayButton().performClick();
                }
            });


            // 点击封面
            ((MediaHolder) holder).getCoverOverlay().setOnClickListener(new View.OnClickListener() {
                // The blurred overlay forwards its taps to the play button in the same way.
                @Override
                public void onClick(View v) {
                    ((MediaHolder) holder).getPlayButton().performClick();
                }
            });



            // 点击全屏播放
            ((MediaHolder) holder).getPlayer().fullscreenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fullscreen orientation follows the aspect: sensor landscape for
                    // wider-than-tall videos, portrait otherwise; when the player's screen value
                    // is 1 the button leaves fullscreen instead.
                    if (video.mp4_width > video.mp4_height) {
                        ((MediaHolder) holder).getPlayer().FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                    } else {
                        ((MediaHolder) holder).getPlayer().FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    }
                    // 1 为全屏状态
                    if (((MediaHolder) holder).getPlayer().screen == 1) {
                        ((MediaHolder) holder).getPlayer().goBackPress();
                    } else {
                        ((MediaHolder) holder).getPlayer().gotoFullscreen();
                    }
                }
            });

            // 点击全屏提示
            ((MediaHolder) holder).getFullscreenHint().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Re-reads the video from the item at the holder's current adapter position
                    // instead of the one captured at bind, then always enters fullscreen.
                    int position = ((MediaHolder) holder).getAdapterPosition();
                    QuanDataV5.Video video = JsonUtil.fromJson(items.get(position).getTarget(), QuanDataV5.Video.class);
                    if (video.mp4_width > video.mp4_height) {
                        ((MediaHolder) holder).getPlayer().FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                    } else {
                        ((MediaHolder) holder).getPlayer().FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    }
                    ((MediaHolder) holder).getPlayer().gotoFullscreen();
                }
            });

            ((MediaHolder) holder).getPlayCountView().setText(video.play_count + "次播放");
        } else if (holder instanceof TopicHolder) {
            // 图文模版：
            QuanDataV5.Topic topicData = JsonUtil.fromJson(target, QuanDataV5.Topic.class);

            ((TopicHolder) holder).listener.bind(item);
            ((TopicHolder) holder).listener.setHolder(holder);
            ((TopicHolder) holder).listener.setPosition(position);
            // 浏览次数
            ((TopicHolder) holder).getViewCountView().setText(topicData.view_count + "次浏览");
            // 时间
            ((TopicHolder) holder).getTimeView().setText(OrmliteUtils.getMySringTime(item.getTime()));
            // 头像
            ((TopicHolder) holder).getAvatarView().refreshUserUrl(user.icon_url, user.pendant_url);
            // 名字
            ((TopicHolder) holder).getNameView().setText(user.getName());
            // vip
            if (user.getVip() != 0) {
                ((TopicHolder) holder).getVipBadge().setVisibility(View.VISIBLE);
                ((TopicHolder) holder).getNameView().setTextColor(Color.parseColor("#FFF55A45"));
            } else {
                ((TopicHolder) holder).getVipBadge().setVisibility(View.GONE);
                ((TopicHolder) holder).getNameView().setTextColor(((TopicHolder) holder).nameColors);
            }
            // 点赞
            ((TopicHolder) holder).getLikeCountView().setText(item.getLikeCount() == 0 ? "赞" : String.valueOf(item.getLikeCount()));
            ((TopicHolder) holder).getLikeCountView().setTextColor(Color.parseColor(item.isLiked() ? "#FFFA3C48" : "#FF1A1A1C"));
            ((TopicHolder) holder).getLikeCountView().setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(item.isLiked() ? 2131232304 : 2131232303), null, null, null);
            // 评论数
            ((TopicHolder) holder).getCommentCountView().setText(item.getCommentCount() == 0 ? "评论" : String.valueOf(item.getCommentCount()));
            // 分享数
            ((TopicHolder) holder).getShareCountView().setText(item.getShareCount() == 0 ? "分享" : String.valueOf(item.getShareCount()));
            // 模板标题：富文本内容 带着话题
            ((TopicHolder) holder).getTitleView().post(new Runnable() {
                @Override
                public void run() {
                    String itemId = map.get("itemId");
                    String topicId = map.get("topicId");
                    // The content text is set from a posted runnable like the media title, and it
                    // also reads the map when it runs.
                    RichTextHelper.setExpandableText(context, ((TopicHolder) holder).getTitleView(), topicData.content, topicData.is_fine == 1, topicId, itemId);
                }
            });
            // 话题
            if (ValidationUtils.isStringNotEmpty(topicData.topic)) {
                ((TopicHolder) holder).getTopicContainer().setVisibility(View.VISIBLE);
                ((TopicHolder) holder).getTopicTextView().setVisibility(View.VISIBLE);
                ((TopicHolder) holder).getTopicTextView().setText(topicData.topic);
            } else {
                ((TopicHolder) holder).getTopicContainer().setVisibility(View.GONE);
                ((TopicHolder) holder).getTopicTextView().setVisibility(View.GONE);
            }
            // 时间
            ((TopicHolder) holder).getTimeView().setText(OrmliteUtils.getMySringTime(item.getTime()));
            // 是否关注
            ((TopicHolder) holder).getFollowButton().setVisibility(item.isFollow_status() != 0 ? View.GONE : View.VISIBLE);
            // Same follow rule as media cards: a nonzero status hides the button, and the current
            // user's own card always hides it.
            if (user.getId() == ServerHandler.getCurrentUserId()) {
                ((TopicHolder) holder).getFollowButton().setVisibility(View.GONE);
            }
            // 印章
            if (ValidationUtils.isStringNotEmpty(user.stamp_url)) {
                ((TopicHolder) holder).getStampView().setVisibility(View.VISIBLE);
                // The stamp loads with placeholder 0 and is hidden when its URL is empty.
                ImageLoader.loadImageWithCrossFade(context, user.stamp_url, 0, ((TopicHolder) holder).getStampView());
            } else {
                ((TopicHolder) holder).getStampView().setVisibility(View.GONE);
            }

            // 解析图片
            JSONArray photos = target.optJSONArray("photos");
            // Photos are rebuilt only when the array is present. When it is missing, the holder's
            // photo list is emptied.
            if (photos != null) {
                ((TopicHolder) holder).getPhotos().clear();
                // Photos are parsed in array order into the holder's own list, and each bind then
                // sets a new PhotoRecyclerAdapter and a three-column grid on it.
                for (int i = 0; i < photos.length(); i++) {
                    QuanDataV5.Topic.ContentPhoto photo = JsonUtil.fromJson(photos.optJSONObject(i), QuanDataV5.Topic.ContentPhoto.class);
                    ((TopicHolder) holder).getPhotos().add(photo);
                }

                // 适配图片
                ((TopicHolder) holder).setPhotoAdapter(new PhotoRecyclerAdapter(context, ((TopicHolder) holder).getPhotos()));
                ((TopicHolder) holder).getPhotoList().setLayoutManager(new GridLayoutManager(((TopicHolder) holder).getPhotoList().getContext(), 3));
                ((TopicHolder) holder).getPhotoList().setAdapter(((TopicHolder) holder).getPhotoAdapter());
                // 图片上的触摸事件 走模版的点击事件
                ((TopicHolder) holder).getPhotoList().setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Only ACTION_UP forwards a click to the root layout, which reaches
                        // ItemClickListener's topic case; returning false still lets the grid and
                        // its photo views handle the event.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            // 模板的点击事件
                            ((TopicHolder) holder).getRootLayout().performClick();
                        }
                        return false;
                    }
                });
            } else {
                ((TopicHolder) holder).getPhotos().clear();
                // With no photos array the list is emptied and any existing adapter refreshed, so
                // a recycled card shows none of the photos it held before.
                if (((TopicHolder) holder).getPhotoAdapter() != null) {
                    ((TopicHolder) holder).getPhotoAdapter().notifyDataSetChanged();
                }
            }

            // The count label shows only above three photos, since the grid shows at most three: 5
            // photos give three cells and the label 5图.
            if (photos != null && photos.length() > 3) {
                ((TopicHolder) holder).getPhotoCountView().setVisibility(View.VISIBLE);
                ((TopicHolder) holder).getPhotoCountView().setText(photos.length() + "图");
            } else {
                ((TopicHolder) holder).getPhotoCountView().setVisibility(View.GONE);
            }

        } else if (holder instanceof LiveHolder) {
            // 直播模版
            map.put("itemId", target.optInt("room_id") + "");
            // From here on the map's itemId is the room id, so the description runnable and the
            // exposure report both use it.
            QuanDataV5.Live live = JsonUtil.fromJson(target, QuanDataV5.Live.class);

            ((LiveHolder) holder).listener.bind(item);
            ((LiveHolder) holder).listener.setHolder(holder);
            ((LiveHolder) holder).listener.setPosition(position);
            // Recommended live items get the tinted background, others white, set on both paths
            // for recycled holders.
            if (item.getIs_recommend()) {
                ((LiveHolder) holder).getRoot().setBackgroundColor(0xfff8f9fb); // #fff8f9fb
            } else {
                ((LiveHolder) holder).getRoot().setBackgroundColor(Color.WHITE);
            }

            // 头像
            ((LiveHolder) holder).getAvatarView().refreshUserUrl(user.icon_url, user.pendant_url);
            // 名字
            ((LiveHolder) holder).getNameView().setText(user.getName());
            // vip
            if (user.getVip() != 0) {
                ((LiveHolder) holder).getVipBadge().setVisibility(View.VISIBLE);
                ((LiveHolder) holder).getNameView().setTextColor(Color.parseColor("#FFF55A45"));
            } else {
                ((LiveHolder) holder).getVipBadge().setVisibility(View.GONE);
                ((LiveHolder) holder).getNameView().setTextColor(((LiveHolder) holder).nameColors);
            }
            // 时间
            ((LiveHolder) holder).getTimeView().setText(OrmliteUtils.getMySringTime(item.getTime()));
            // 是否关注
            ((LiveHolder) holder).getFollowButton().setVisibility(item.isFollow_status() != 0 ? View.GONE : View.VISIBLE);
            // Same follow rule as the other cards, with the own-card check applied last.
            if (user.getId() == ServerHandler.getCurrentUserId()) {
                ((LiveHolder) holder).getFollowButton().setVisibility(View.GONE);
            }
            // 直播描述
            ((LiveHolder) holder).getDescView().post(new Runnable() {
                @Override
                public void run() {
                    String itemId = map.get("itemId");
                    String topicId = map.get("topicId");
                    // The live description goes through the same helper, with the flag fixed to
                    // false.
                    RichTextHelper.setExpandableText(context, ((LiveHolder) holder).getDescView(), live.desc, false, topicId, itemId);
                }
            });

            // 印章
            if (ValidationUtils.isStringNotEmpty(user.stamp_url)) {
                ((LiveHolder) holder).getStampView().setVisibility(View.VISIBLE);
                ImageLoader.loadImageWithCrossFade(context, user.stamp_url, 0, ((LiveHolder) holder).getStampView());
            } else {
                ((LiveHolder) holder).getStampView().setVisibility(View.GONE);
            }

            // 矫正封面尺寸
            ViewGroup.LayoutParams lp = ((LiveHolder) holder).getCardLayout().getLayoutParams();
            // Card height is 3/4 of the screen width minus 20dp, and the width is 0.752 of the
            // height. Example on a 1080px screen at density 3: 1020 gives 765 high, and 765 ×
            // 0.752 = 575.28 gives 575 wide.
            float fullWidth = MyApplication.getScreenSize().width() - AppUtil.dp2px(20f);
            int cardHeight = (int) (fullWidth * 0.75);
            int cardWidth = (int) (cardHeight * 0.752);
            lp.width = cardWidth;
            lp.height = cardHeight;
            ((LiveHolder) holder).getCardLayout().setLayoutParams(lp);
            // 观看人数
            ((LiveHolder) holder).getMemberCountView().setText(live.member_count + "人观看");
            // 封面
            ImageLoader.loadImageNoPlaceholder(context, live.logo_url, 2131233922, ((LiveHolder) holder).getCoverImage());
        }
        // The exposure event fires once per bind for every holder kind, after the branch has
        // updated the map.
        reportEvent(52204002, map);
    }

    /**
     * Holds a live card's views; root, avatar, name and follow button send clicks to this holder's
     * ItemClickListener, whose root case jumps to the live route.
     */
    public class LiveHolder extends RecyclerView.ViewHolder {

        /**
         * One listener per holder, pointed at a new item by bind on each bind.
         */
        public ItemClickListener listener = new ItemClickListener();

        public LinearLayout root;
        public VipPendantHeaderView avatarView;
        public TextView nameView;
        public ImageView vipBadge;
        public TextView timeView;
        public TextView followButton;
        public TextView descView;
        public ImageView stampView;
        public RelativeLayout cardLayout;
        public TextView memberCountView;
        public ImageView coverImage;
        public ImageView decorView;
        /**
         * The layout's own name colors, captured before any VIP coloring, so binds of non-VIP
         * users can restore them on recycled holders.
         */
        public ColorStateList nameColors;

        public LiveHolder(View itemView) {
            super(itemView);
            // This id is the one ItemClickListener handles as a live card click.
            root = itemView.findViewById(2131365762);
            root.setOnClickListener(listener);
            avatarView = itemView.findViewById(2131370823);
            avatarView.setOnClickListener(listener);
            nameView = itemView.findViewById(2131370496);
            nameView.setOnClickListener(listener);
            vipBadge = itemView.findViewById(2131364601);
            nameColors = nameView.getTextColors();
            timeView = itemView.findViewById(2131368601);
            stampView = itemView.findViewById(2131364566);
            followButton = itemView.findViewById(2131369493);
            followButton.setOnClickListener(listener);
            descView = itemView.findViewById(2131363835);
            cardLayout = itemView.findViewById(2131365654);
            coverImage = itemView.findViewById(2131365661);
            decorView = itemView.findViewById(2131365657);
            memberCountView = itemView.findViewById(2131370429);
        }

        public ItemClickListener getListener() {
            return listener;
        }

        public LinearLayout getRoot() {
            return root;
        }

        public VipPendantHeaderView getAvatarView() {
            return avatarView;
        }

        public TextView getNameView() {
            return nameView;
        }

        public ImageView getVipBadge() {
            return vipBadge;
        }

        public TextView getTimeView() {
            return timeView;
        }

        public TextView getFollowButton() {
            return followButton;
        }

        public TextView getDescView() {
            return descView;
        }

        public ImageView getStampView() {
            return stampView;
        }

        public RelativeLayout getCardLayout() {
            return cardLayout;
        }

        public TextView getMemberCountView() {
            return memberCountView;
        }

        public ImageView getCoverImage() {
            return coverImage;
        }
    }

    /**
     * topic item - 图文
     */
    public class TopicHolder extends RecyclerView.ViewHolder {

        /**
         * One listener per holder; it handles root, avatar, name, follow, topic, like and share
         * clicks on topic cards.
         */
        public ItemClickListener listener = new ItemClickListener();

        public RelativeLayout rootLayout;
        public LinearLayout topicContainer;
        public VipPendantHeaderView avatarView;
        public TextView nameView;
        public ImageView vipBadge;
        public TextView timeView;
        public TextView followButton;
        public ImageView stampView;

        public RelativeLayout photoLayout;
        public TextView titleView;
        public RecyclerView photoList;

        public LinearLayout shareContainer;
        public LinearLayout likeContainer;

        public TextView likeCountView;
        public TextView commentCountView;
        public TextView shareCountView;
        public TextView topicTextView;
        public TextView viewCountView;

        public TextView photoCountView;

        public PhotoRecyclerAdapter photoAdapter;
        public ColorStateList nameColors;

        /**
         * List owned by the holder and reused across binds; onBindViewHolder clears and refills
         * it, and each new PhotoRecyclerAdapter reads it by reference.
         */
        public List<QuanDataV5.Topic.ContentPhoto> photos;


        // 点赞动画view
        public LottieAnimationView likeAnimation;

        public TopicHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(2131367085);
            // This id falls through in ItemClickListener from the root case into the comment case,
            // so a card tap opens the comment route.
            rootLayout.setOnClickListener(listener);
            topicContainer = itemView.findViewById(2131366042);
            avatarView = itemView.findViewById(2131370823);
            avatarView.setOnClickListener(listener);
            nameView = itemView.findViewById(2131370496);
            nameView.setOnClickListener(listener);
            vipBadge = itemView.findViewById(2131364606);
            nameColors = nameView.getTextColors();
            timeView = itemView.findViewById(2131368605);
            viewCountView = itemView.findViewById(2131370429);
            stampView = itemView.findViewById(2131364566);
            followButton = itemView.findViewById(2131369493);
            followButton.setOnClickListener(listener);
            titleView = itemView.findViewById(2131363803);
            likeCountView = itemView.findViewById(2131365587);
            likeContainer = itemView.findViewById(2131365588);
            // The comment count id matches the comment case, which reports and jumps to
            // comment_route.
            commentCountView = itemView.findViewById(2131362735);
            shareCountView = itemView.findViewById(2131363299);
            shareContainer = itemView.findViewById(2131363304);
            topicTextView = itemView.findViewById(2131370309);
            photoCountView = itemView.findViewById(2131369644);

            topicTextView.setOnClickListener(listener);
            photoList = itemView.findViewById(2131366893);
            photoLayout = itemView.findViewById(2131367129);

            likeAnimation = itemView.findViewById(2131366111);

            photos = new ArrayList<>();

            // Like count and like container both map to the topic like case, and share count and
            // share container both map to the share case.
            likeCountView.setOnClickListener(listener);
            likeContainer.setOnClickListener(listener);
            commentCountView.setOnClickListener(listener);
            shareCountView.setOnClickListener(listener);
            shareContainer.setOnClickListener(listener);
        }

        public RelativeLayout getRootLayout() {
            return rootLayout;
        }

        public TextView getPhotoCountView() {
            return photoCountView;
        }

        public LottieAnimationView getLikeAnimation() {
            return likeAnimation;
        }

        public ItemClickListener getListener() {
            return listener;
        }

        public TextView getViewCountView() {
            return viewCountView;
        }

        public TextView getTimeView() {
            return timeView;
        }

        public VipPendantHeaderView getAvatarView() {
            return avatarView;
        }

        public TextView getNameView() {
            return nameView;
        }

        public ImageView getVipBadge() {
            return vipBadge;
        }

        public TextView getLikeCountView() {
            return likeCountView;
        }

        public TextView getCommentCountView() {
            return commentCountView;
        }

        public TextView getShareCountView() {
            return shareCountView;
        }

        public TextView getTitleView() {
            return titleView;
        }

        public LinearLayout getTopicContainer() {
            return topicContainer;
        }

        public TextView getTopicTextView() {
            return topicTextView;
        }

        public TextView getFollowButton() {
            return followButton;
        }

        public ImageView getStampView() {
            return stampView;
        }

        public List<QuanDataV5.Topic.ContentPhoto> getPhotos() {
            return photos;
        }

        public PhotoRecyclerAdapter getPhotoAdapter() {
            return photoAdapter;
        }

        public void setPhotoAdapter(PhotoRecyclerAdapter photoAdapter) {
            this.photoAdapter = photoAdapter;
        }

        public RecyclerView getPhotoList() {
            return photoList;
        }

    }

    /**
     * 视频作品: 视频模版
     */
    public class MediaHolder extends RecyclerView.ViewHolder {

        /**
         * Listener shared by the avatar, name, follow, like, share and topic views; the root and
         * comment listeners set below are replaced during binding.
         */
        public ItemClickListener listener = new ItemClickListener();

        public LinearLayout rootLayout;
        public LinearLayout topicContainer;
        public VipPendantHeaderView avatarView;
        public TextView nameView;
        public ImageView vipBadge;
        public TextView timeView;
        public TextView followButton;
        public TextView titleView;

        public TextView likeCountView;
        public TextView commentCountView;
        public TextView shareCountView;

        public ImageView stampView;
        // 话题view
        public TextView topicText;

        public ImageView borderImage;

        public TextView descriptionView;

        public RelativeLayout coverContainer;

        public QuanPlayer player;

        public ImageView coverImage;
        public ImageView coverOverlay;
        public ImageView playButton;
        public LinearLayout fullscreenHint;
        public ColorStateList nameColors;
        // 视频播放量
        public TextView playCountView;

        // 点赞动画view
        public LottieAnimationView likeAnimation;

        public MediaHolder(View itemView) {
            super(itemView);

            // The root id differs from LiveHolder's, so ItemClickListener has no case for it;
            // onBindViewHolder gives it its own click handler.
            rootLayout = itemView.findViewById(2131365763);
            rootLayout.setOnClickListener(listener);
            topicContainer = itemView.findViewById(2131366042);
            avatarView = itemView.findViewById(2131370823);
            avatarView.setOnClickListener(listener);
            nameView = itemView.findViewById(2131370496);
            nameView.setOnClickListener(listener);
            vipBadge = itemView.findViewById(2131364603);
            nameColors = nameView.getTextColors();
            borderImage = itemView.findViewById(2131364298);
            descriptionView = itemView.findViewById(2131370032);
            timeView = itemView.findViewById(2131368602);
            stampView = itemView.findViewById(2131364566);
            followButton = itemView.findViewById(2131369493);
            followButton.setOnClickListener(listener);
            titleView = itemView.findViewById(2131363836);
            coverContainer = itemView.findViewById(2131370541);
            coverOverlay = itemView.findViewById(2131370551);
            // The inline player; onBindViewHolder sets it up, onViewDetachedFromWindow resets it,
            // and startVideoPlayer can move it out of this card.
            player = itemView.findViewById(2131366734);
            likeAnimation = itemView.findViewById(2131366111);
            // This like count id is the video like case in ItemClickListener, which casts the
            // holder to MediaHolder.
            likeCountView = itemView.findViewById(2131365584);
            commentCountView = itemView.findViewById(2131362730);
            shareCountView = itemView.findViewById(2131363299);

            likeCountView.setOnClickListener(listener);
            commentCountView.setOnClickListener(listener);
            shareCountView.setOnClickListener(listener);

            playCountView = itemView.findViewById(2131370429);
            topicText = itemView.findViewById(2131370309);
            topicText.setOnClickListener(listener);
            playButton = itemView.findViewById(2131363737);
            coverImage = itemView.findViewById(2131363698);
            fullscreenHint = itemView.findViewById(2131364250);
        }

        public VipPendantHeaderView getAvatarView() {
            return avatarView;
        }

        public LottieAnimationView getLikeAnimation() {
            return likeAnimation;
        }

        public TextView getNameView() {
            return nameView;
        }

        public ImageView getVipBadge() {
            return vipBadge;
        }

        public LinearLayout getTopicContainer() {
            return topicContainer;
        }

        public TextView getTopicText() {
            return topicText;
        }

        public TextView getLikeCountView() {
            return likeCountView;
        }

        public TextView getCommentCountView() {
            return commentCountView;
        }

        public TextView getShareCountView() {
            return shareCountView;
        }

        public QuanPlayer getPlayer() {
            return player;
        }

        public ImageView getBorderImage() {
            return borderImage;
        }

        public TextView getTitleView() {
            return titleView;
        }

        public TextView getFollowButton() {
            return followButton;
        }

        public ImageView getStampView() {
            return stampView;
        }

        public RelativeLayout getCoverContainer() {
            return coverContainer;
        }

        public ImageView getCoverImage() {
            return coverImage;
        }

        public ImageView getCoverOverlay() {
            return coverOverlay;
        }

        public ImageView getPlayButton() {
            return playButton;
        }

        public LinearLayout getFullscreenHint() {
            return fullscreenHint;
        }

        public TextView getPlayCountView() {
            return playCountView;
        }

        public ItemClickListener getListener() {
            return listener;
        }

        public LinearLayout getRootLayout() {
            return rootLayout;
        }

        public TextView getTimeView() {
            return timeView;
        }
    }

    /**
     * 图文模版中单张图片的ViewHolder
     */
    public class PhotoRecyclerHolder extends RecyclerView.ViewHolder {

        public ImageView photoView;

        public PhotoRecyclerHolder(View itemView) {
            super(itemView);
            photoView = (ImageView) itemView.findViewById(R.id.image);
        }

        public ImageView getPhotoView() {
            return photoView;
        }
    }

    /**
     * 图文类型的模版的图片适配器
     */
    public class PhotoRecyclerAdapter extends RecyclerView.Adapter {

        public Context context;
        public List<QuanDataV5.Topic.ContentPhoto> photos;
        /**
         * Paths of every photo, not only the three shown, so the preview screen can page through
         * all of them.
         */
        public ArrayList<String> photoPaths;

        public PhotoRecyclerAdapter(Context context, List<QuanDataV5.Topic.ContentPhoto> photos) {
            this.context = context;
            this.photos = photos;
            photoPaths = new ArrayList<>();
            if (photos != null) {
                for(int i = 0; i < photos.size(); i++) {
                    photoPaths.add(photos.get(i).photo_path);
                }
            }
        }

        @Override
        public int getItemCount() {
            if (photos == null) {
                return 0;
            }
            // At most three cells: 2 photos give 2, 7 photos give 3.
            return photos.size()  <= 3 ? photos.size() : 3;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            String photoPath = photos.get(position).photo_path;
            ImageLoader.loadImageWithDefaults(context, photoPath, 2131233922, ((PhotoRecyclerHolder) holder).getPhotoView());
            ((PhotoRecyclerHolder) holder).getPhotoView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder's current adapter position is the start index into photoPaths,
                    // which lists all photos in the same order.
                    PhotoMultiPreviewActivity.showActivity(context, photoPaths, false, false, holder.getAdapterPosition(), true);
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so layout params set on the item layout's root are not
            // applied by a parent.
            return new PhotoRecyclerHolder(LayoutInflater.from(context).inflate(2131559663, null));
        }
    }


    /**
     * item 点击事件.
     */
    public class ItemClickListener implements View.OnClickListener {

        /**
         * Set by bind from the item; user can be null for some items, which the name and avatar
         * cases check before use.
         */
        public JSONObject target;
        public QuanDataV5.User user;
        public QuanDataV5 item;

        /**
         * Set on each bind; the like cases cast it to MediaHolder or TopicHolder according to the
         * clicked view's id.
         */
        public RecyclerView.ViewHolder holder;
        public int position;

        public void bind(QuanDataV5 item) {
            this.item = item;
            this.target = item.getTarget();
            this.user = item.getUser();
        }

        public void setPosition(int pos) {
            this.position = pos;
        }

        public void setHolder(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }


        @Override
        public void onClick(View view) {
            Map<String, String> map = new HashMap<>();
            // Dispatches on the clicked view's id; ids are shared across holders, so follow, share
            // count, topic, name and avatar clicks use the same case on each card kind.
            switch (view.getId()) {
                // 点击图文模板，之后同评论一样进入评论页
                case 2131367085:
                    // No break here: the topic root case adds position and relationship, then
                    // falls into the comment case, reports the same event and jumps to
                    // comment_route.
                    map.put("position", position + "");
                    map.put("relationship", item.getRelationship() + "");
                case 2131362735:
                    // Reached only from TopicHolder's comment view or its root, since the
                    // MediaHolder comment view has its own handler.
                    currentItem = item;
                    // 评论数
                    map.put("itemId", target.optInt("id") + "");
                    map.put("itemType", item.getTargetType());
                    map.put("topicId", item.getTopic_id() + "");
                    map.put("userId", user.getId() + "");
                    reportEvent(52204009, map);
                    // 进入评论页
                    JSONObject comment_route = target.optJSONObject("comment_route");
                    jumpToRoute(comment_route);
                    break;
                // 分享
                case 2131363299:
                case 2131363304:
                    // 模板id，用户id
                    map.put("itemId", target.optInt("id") + "");
                    map.put("itemType", item.getTargetType());
                    map.put("topicId", item.getTopic_id() + "");
                    map.put("userId", user.getId() + "");
                    reportEvent(52204011, map);
                    // Media shares: an expired target on the current user's own card shows the VIP
                    // prompt and stops; otherwise a video share body carrying the adapter's scene
                    // and trace ids opens the share screen.
                    if ("video".equals(item.getTargetType()) || "short".equals(item.getTargetType()) || "album".equals(item.getTargetType())) {
                        if (target != null && target.optInt("expired") == 1 && user.getId() != 0 && user.getId() == ServerHandler.getCurrentUserId()) {
                            VipDialogHelper.showVipPrompt(context, MyApplication.getToString(2131888325), dmPageId);
                            return;
                        }
                        RequestShareBody body = new RequestShareBody();
                        body.id = target.optString("id");
                        body.kind = "video";
                        body.dm_scene_id = dmSceneId;
                        body.dm_trace_id = dmTraceId;
                        body.dm_item_id = item.getDm_item_id();
                        body.place = ColorvPlace.quan.name();
                        CommonShareActivity.Companion.start(context, body);
                    }
                    // Content shares go through checkLogin and send kind topic_content without any
                    // dm ids.
                    if ("content".equals(item.getTargetType())) {
                        QuanDataV5.Topic topicData = JsonUtil.fromJson(target, QuanDataV5.Topic.class);
                        if (checkLogin()) {
                            RequestShareBody body = new RequestShareBody();
                            body.id = topicData.id + "";
                            body.kind = "topic_content";
                            body.place = ColorvPlace.quan.name();
                            CommonShareActivity.Companion.start(context, body);
                        }
                    }
                    break;
                // 视频点赞
                case 2131365584:
                    // 模板id，用户id
                    map.put("itemId", target.optInt("id") + "");
                    map.put("itemType",item.getTargetType());
                    map.put("topicId", item.getTopic_id() + "");
                    map.put("userId", user.getId() + "");
                    reportEvent(52204010, map);
                    // Only MediaHolder's like count has this id, so the cast matches the holder
                    // this listener was given.
                    likeVideo(item, (MediaHolder) holder);
                    break;
                // 图文点赞
                case 2131365587:
                case 2131365588:
                    map.put("itemId", target.optInt("id") + "");
                    map.put("itemType", item.getTargetType());
                    map.put("topicId", item.getTopic_id() + "");
                    map.put("userId", user.getId() + "");
                    reportEvent(52204010, map);
                    // Uses the id string from the target JSON and hands over the like count view
                    // so likeTopic can update it in place.
                    likeTopic(item, target.optString("id"), ((TopicHolder) holder).getLikeCountView(), (TopicHolder) holder);
                    break;
                // 直播点击
                case 2131365762:
                    // Live clicks report the room id as itemId and jump to the target's route.
                    currentItem = item;
                    map.put("itemId", target.optInt("room_id") + "");
                    map.put("itemType", item.getTargetType());
                    if (user != null) {
                        map.put("userId", user.getId() + "");
                    }
                    map.put("position", position + "");
                    map.put("topicId", item.getTopic_id() == 0 ? " " : (item.getTopic_id() + ""));
                    map.put("relationship", item.getRelationship() + "");
                    reportEvent(52204003, map);
                    jumpToRoute(target.optJSONObject("route"));
                    break;
                // 关注
                case 2131369493:
                    map.put("itemId", target.optInt("id") + "");
                    map.put("itemType", item.getTargetType());
                    map.put("topicId", item.getTopic_id() + "");
                    map.put("userId", user.getId() + "");
                    reportEvent(52204012, map);
                    // The clicked follow button is passed on so reportItem can hide it after a
                    // successful follow.
                    reportItem(item, view);
                    break;
                // 进入话题页
                case 2131370309:
                    // The topic click reports only the topic id and jumps to the item's topic
                    // route.
                    currentItem = item;
                    map.put("topicId", item.getTopic_id() + "");
                    reportEvent(52204013, map);
                    jumpToRoute(item.getTopic_route());
                    break;
                // 点击用户名
                case 2131370496:
                    // Name and avatar clicks stop when the item has no user, before anything is
                    // reported.
                    if (user == null) {
                        return;
                    }
                    currentItem = item;
                    map.put("userName", user.getName());
                    reportEvent(52204005, map);
                    UserDetailActivity.Companion.start(context, item.getUser().getId());
                    break;
                // 点击头像
                case 2131370823:
                    if (user == null) {
                        return;
                    }
                    currentItem = item;
                    map.put("userId", user.getId() + "");
                    reportEvent(52204004, map);
                    UserDetailActivity.Companion.start(context, item.getUser().getId());
                    break;
                default:
                    break;
            }

        }

    }

    /*  弹出视频，播放 */

    public final void startVideoPlayer(QuanPlayer player, QuanDataV5 quanData, boolean isShowAllIndex) {
        // Opens VideoPlayWithCommentActivity2 for the item. The continuation path below runs only
        // when the inline player is past 1000 on its current position and not in state 6;
        // otherwise the screen opens from the start.
        QuanDataV5.Video video = JsonUtil.fromJson(quanData.getTarget(), QuanDataV5.Video.class);
        // 6 为暂停状态
        if (player != null && player.getCurrentPosition() >= 1000 && player.state != 6) {
            if (player.mediaInterface.isPlaying()) {
                player.startButton.performClick();
            }
            // The player leaves its card here: its parent is remembered, the view removed,
            // cloneAJzvd called on that parent and the parent pushed onto Jzvd.CONTAINER_LIST.
            playerContainer = (ViewGroup) player.getParent();
            playerContainer.removeView(player);
            player.cloneAJzvd(playerContainer);
            Jzvd.CONTAINER_LIST.add(playerContainer);
            // The player and its media interface are handed to JzvdManager before the new screen
            // is launched with setNeedPlayContinue(true).
            JzvdManager.getInstance().setJzvd(player);
            JZMediaInterface mediaInterface = player.mediaInterface;
            JzvdManager.getInstance().setMediaInterface(mediaInterface);

            // For an Ijk media interface, the Ijk player's video width is passed to setScreenType
            // and its height to setPlayerState.
            if (mediaInterface instanceof JZMediaIjk) {
                JzvdManager.getInstance().setScreenType(((JZMediaIjk) mediaInterface).ijkMediaPlayer.getVideoWidth());
                JzvdManager.getInstance().setPlayerState(((JZMediaIjk) mediaInterface).ijkMediaPlayer.getVideoHeight());
            }
            new VideoPlayWithCommentActivity2.ActivityLauncher(context, "quan", quanData.getTarget().optInt("id"))
                    .setDmInfo("", "", quanData.getDm_item_id())
                    .setLogoUrl(video.logo_url)
                    .setNeedPlayContinue(true)
                    .setShowAllComment(isShowAllIndex)
                    .show2();
        } else {
            // Without continuation the same screen opens with the same dm item and logo, but
            // without the continue flag.
            new VideoPlayWithCommentActivity2.ActivityLauncher(context, "quan", quanData.getTarget().optInt("id"))
                    .setDmInfo("", "", quanData.getDm_item_id())
                    .setLogoUrl(video.logo_url)
                    .setShowAllComment(isShowAllIndex)
                    .show2();
        }
    }

    /*获取模版类型 */
    public final int getViewType(QuanDataV5 quanData) {

        // video, album and short map to media, live to live, content to topic, anything else to
        // default; reportItem uses the same mapping to choose the follow reference type.
        String targetType = quanData.getTargetType();

        switch (targetType) {
            // 视频模版
            case "video":
            case "album":
            case "short":
                return TYPE_MEDIA;
            // 直播模版
            case "live":
                return TYPE_LIVE;
            // 图文模版
            case "content":
                return TYPE_TOPIC;
            default:
                return TYPE_DEFAULT;
        }
    }

    /*  跳转路由 */
    public final void jumpToRoute(JSONObject comment_route) {

        // Every route jump in the adapter goes through here with false as the third argument;
        // despite the parameter name it carries video, live, comment and topic routes.
        UnifyJumpHandler.INS.jump(context, comment_route, false);

    }

    /*  登录检查 */
    public final boolean checkLogin() {
        // When logged out, opens the login screen and returns false so the caller stops; returns
        // true otherwise.
        if (!ServerHandler.isLoggedIn()) {
            RegisterAndLoginActivity.showActivity(context, true, false);
            return false;
        }
        return true;
    }

    public final void reportEvent(int eventId, Map<String, String> params) {
        // A null map reports the event without parameters.
        if (params == null) {
            StatUtil.onEvent(eventId);
        } else {
            StatUtil.onEvent(eventId, params);
        }
    }

    /*  关注作者，成功后隐藏关注按钮 */
    public final void reportItem(QuanDataV5 item, View view) {
        // afterLogin gates the follow; a progress dialog stays up until the background call
        // returns.
        if (!AppUtil.afterLogin(context)) {
            return;
        }
        final Dialog dialog = AppUtil.showProgressDialog(context, MyApplication.getToString(2131888399));
        new AsyncTask<String, Void, Integer>() {
            @Override
            public Integer doInBackground(String... params) {
                // The reference type comes from the card type: media sends video with the quan id
                // as subtype, live sends live, content sends content, and anything else sends an
                // empty string.
                int mv = getViewType(item);
                String subType = "";
                String refType;
                if (mv == TYPE_MEDIA) {
                    subType = item.getQuan_id() + "";
                    refType = "video";
                } else if (mv == TYPE_LIVE) {
                    refType = "live";
                } else {
                    String targetType = item.getTargetType();
                    if ("content".equals(targetType)) {
                        refType = "content";
                    } else {
                        refType = "";
                    }
                }
                return ServerApi.followUser(item.getUser().getId() + "", refType, subType);
            }

            @Override
            public void onPostExecute(Integer status) {
                // The dialog is dismissed whatever the outcome; the clicked view is hidden only
                // for a positive status.
                AppUtil.safeDismiss(dialog);
                if (status > 0) {
                    view.setVisibility(View.GONE);
                }
            }
        }.execute();
    }

    public final void likeVideo(QuanDataV5 item, MediaHolder holder) {
        if (!checkLogin()) {
            return;
        }
        // The like is applied before the request is sent, and the count moves by one either way.
        // If requestLike does not succeed, the local toggle and count are rolled back.
        item.setLiked(!item.isLiked());
        final boolean liked = item.isLiked();
        // Example: 10 likes and not liked becomes liked with 11 and plays the animation; if the
        // request then fails, onPostExecute restores not liked and 11 − 1 = 10.
        if (liked) {
            item.setLikeCount(item.getLikeCount() + 1);
            playLikeAnimation(holder.getLikeAnimation());
        } else {
            item.setLikeCount(item.getLikeCount() - 1);
        }
        // Both flags are cleared so the redraw neither sets the player up again nor shows the
        // covers again.
        rebindPlayer = false;
        showCovers = false;
        notifyItemChanged(items.indexOf(item));
        new AsyncTask<String, Void, Boolean>() {
            @Override
            public Boolean doInBackground(String... params) {
                Boolean ret = null;
                // Runs off the main thread; a null result counts as a failure in onPostExecute
                // just like false.
                ret = requestLike(item.getQuan_id(), liked, item.getDm_item_id());
                return ret;
            }

            @Override
            public void onPostExecute(Boolean ret) {
                // Rollback uses the liked value captured at click time, so it restores the state
                // from before this click.
                if (!Boolean.TRUE.equals(ret)) {
                    item.setLiked(!liked);
                    item.setLikeCount(item.getLikeCount() + (liked ? -1 : 1));
                    rebindPlayer = false;
                    showCovers = false;
                    notifyItemChanged(items.indexOf(item));
                }
            }
        }.execute();
    }
    /*请求点赞接口 */
    public final Boolean requestLike(Integer quan_id, boolean like, String dmItemId) {
        Boolean ret;
        // Sends the adapter's page, trace and scene dm ids together with the item's own dm item
        // id.
        ret = ServerApi.likeQuan(quan_id, like, dmPageId, dmTraceId, dmSceneId, dmItemId);
        return ret;
    }

    public final void likeTopic(QuanDataV5 item, String topicId, TextView likeCountView, TopicHolder holder) {
        if (!checkLogin()) {
            return;
        }
        if (item == null) {
            return;
        }
        // The like state at click time picks unlike or like. The like animation plays at once, but
        // the count, state and view change only after a successful HTTP response; failures and
        // unsuccessful responses leave everything as it was.
        if (item.isLiked()) {
            // api 删除点赞
            ApiClient.getInstance()
                    .getApiService()
                    .unLikeContent(Integer.parseInt(topicId))
                    .enqueue(new Callback<BaseResponse<EmptyResponse>>() {
                        @Override
                        public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {
                        }

                        @Override
                        public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {
                            if (!response.isSuccessful()) {
                                return;
                            }
                            // 数量
                            item.setLikeCount(item.getLikeCount() - 1);
                            // 状态
                            item.setLiked(false);
                            // 显示
                            if (item.getLikeCount() == 0) {
                                // A zero count shows the label 赞, matching what onBindViewHolder
                                // shows.
                                likeCountView.setText("赞");
                            } else {
                                likeCountView.setText(item.getLikeCount() + "");
                            }
                            // 颜色
                            likeCountView.setTextColor(Color.parseColor("#FF1A1A1C"));
                            // 图标
                            likeCountView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(2131232303), null, null, null);
                        }
                    });
        } else {
            // 动画
            playLikeAnimation(holder.getLikeAnimation());
            // api 添加点赞
            ApiClient.getInstance()
                    .getApiService()
                    .likeContent(Integer.parseInt(topicId))
                    .enqueue(new Callback<BaseResponse<EmptyResponse>>() {
                        @Override
                        public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {
                        }

                        @Override
                        public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {
                            if (!response.isSuccessful()) {
                                return;
                            }
                            // 数量
                            item.setLikeCount(item.getLikeCount() + 1);
                            // 状态
                            item.setLiked(true);
                            // 显示
                            likeCountView.setText(item.getLikeCount() + "");
                            // 颜色
                            likeCountView.setTextColor(Color.parseColor("#FFFA3C48"));
                            // 图标
                            likeCountView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(2131232304), null, null, null);
                        }
                    });
        }
    }

    /*    设置数据源，进行适配 */

    public void setItems(List<QuanDataV5> items) {
        // Keeps the caller's list by reference and redraws every card.
        this.items = items;
        notifyDataSetChanged();
    }

    public void refreshCurrentItem() {
        // Nothing to refresh before a card has opened another screen.
        if (currentItem == null) {
            return;
        }
        // Only media items clear rebindPlayer; showCovers is left true, so the redraw shows the
        // covers again.
        if ("video".equals(currentItem.getTargetType()) || "album".equals(currentItem.getTargetType()) || "short".equals(currentItem.getTargetType())) {
            rebindPlayer = false;
        }
        // Captured so that a click changing currentItem during the fetch does not redirect this
        // refresh.
        final QuanDataV5 refreshItem = currentItem;
        new AsyncTask<String, Void, QuanDataV5>() {
            @Override
            public QuanDataV5 doInBackground(String... params) {
                // This runs off the main thread and reads the item captured when the refresh
                // started.
                QuanDataV5 item = findQuanById(refreshItem.getQuan_id());
                return item;
            }

            @Override
            public void onPostExecute(QuanDataV5 item) {
                if (item != null) {
                    // Only liked state, like count, comment count and follow status are copied
                    // onto the existing item; a null fetch leaves the card unchanged.
                    refreshItem.setLiked(item.isLiked());
                    refreshItem.setLikeCount(item.getLikeCount());
                    refreshItem.setCommentCount(item.getCommentCount());
                    refreshItem.setFollow_status(item.isFollow_status());
                    notifyItemChanged(items.indexOf(refreshItem));
                }
            }
        }.execute();
    }
    /*    获取最新的模版数据 */
    public final QuanDataV5 findQuanById(Integer id) {
        QuanDataV5 ret = null;
        // Asks ServerApi for the quan by id with the five listed target types and returns whatever
        // comes back, null included.
        ret = ServerApi.getQuanData(id, new TargetType[]{TargetType.video, TargetType.album, TargetType.photos, TargetType.shoot, TargetType.content});
        return ret;
    }

    public void playLikeAnimation(LottieAnimationView likeAnimation) {
        // A null view or an animation already running makes this a no-op, so rapid taps do not
        // restart it.
        if (likeAnimation == null || likeAnimation.isAnimating()) {
            return;
        }

        // Earlier listeners are removed first because the same view is reused across likes;
        // otherwise each call would add another one.
        likeAnimation.removeAllAnimatorListeners();
        likeAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                likeAnimation.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                likeAnimation.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                likeAnimation.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        likeAnimation.playAnimation();
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // On the main thread a media card's player is reset directly. From another thread the
        // reset is posted to the Activity's UI thread when the view's context is an Activity, and
        // skipped otherwise.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if(!(holder instanceof MediaHolder)) return;
            if(((MediaHolder) holder).getPlayer() != null && ((MediaHolder) holder).getPlayer().mediaInterface != null) {
                ((MediaHolder) holder).getPlayer().reset();
            }
        } else if (holder.itemView.getContext() instanceof Activity){
            ((Activity)holder.itemView.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(!(holder instanceof MediaHolder)) return;
                    if(((MediaHolder) holder).getPlayer() != null && ((MediaHolder) holder).getPlayer().mediaInterface != null) {
                        ((MediaHolder) holder).getPlayer().reset();
                    }
                }
            });
        }
    }

    /**
     * 数据添加
     */
    public void appendItems(List<QuanDataV5> subList) {
        // Example: 20 items plus 10 new ones notify an inserted range starting at 20 with count
        // 10; items must already be set and mutable.
        int start = this.items.size();
        this.items.addAll(subList);
        this.notifyItemRangeInserted(start,subList.size());
    }
}
