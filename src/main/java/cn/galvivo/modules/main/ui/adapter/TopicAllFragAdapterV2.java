/*
 * Shows a topic feed in a RecyclerView. Each entry's target type, and its photo count for content
 * posts, picks a view type and a holder, which is then filled with author, counters, text, media
 * and computed sizes. setData always appends one shared blank entry at the end. Every bind reports
 * an exposure event and may ask the listener for more data near the end of the list. Clicks go
 * through one ItemClickListener per holder, which reads the item stored at the last bind and
 * dispatches on the view id to previews, routes, sharing, following and likes. Video rows embed a
 * player; the fields showCover and autoSetupPlayer are one-shot flags that let the next media bind
 * leave a running player and its cover alone.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import app.policy.JzvdManager;

import app.richtext.RichTextHelper;

import app.util2.ImageLoader;

import api.ApiClient;

import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.BaseTarget;
import cn.galvivo.bean.TopicAllFragEntity;
import cn.galvivo.consts.ColorvPlace;
import cn.galvivo.evvivo.ui.playerview.JZMediaExo;
import cn.galvivo.evvivo.ui.playerview.JZMediaIjk;
import cn.galvivo.modules.login_register.ui.activity.DefaultWechatLoginActivity;
import cn.galvivo.modules.main.model.bean.RequestShareBody;
import cn.galvivo.modules.main.ui.activity.PhotoMultiPreviewActivity;
import cn.galvivo.modules.main.ui.activity.TopicRankingActivity;
import cn.galvivo.modules.main.ui.activity.VideoPlayWithCommentActivity2;
import cn.galvivo.modules.main.ui.views.QuanPlayer;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.net.ServerApi;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.ormlite.OrmliteUtils;
import cn.galvivo.ui.activity.CommonShareActivity;
import cn.galvivo.ui.activity.UserDetailActivity;
import cn.galvivo.ui.fragment.TopicAllFragment;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.VipPendantHeaderView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.CountFormatter;
import cn.galvivo.util.DateUtils;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.utilcode.util.DensityUtils;
import cn.galvivo.utilcode.util.ScreenUtils;
import cn.jzvd.JZDataSource;
import cn.jzvd.JZMediaInterface;
import cn.jzvd.Jzvd;

import com.airbnb.lottie.LottieAnimationView;
import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import vipdialog.VipDialogHelper;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TopicAllFragAdapterV2 extends RecyclerView.Adapter {
    /**
     * Kept by reference, not copied, so appending the blank entry in setData also changes the
     * caller's list. It stays null until setData is called.
     */
    private List<TopicAllFragEntity.Ob> items;
    /**
     * Sets sceneId on every bind: "latest" gives 0, "recommend" 1 and "fine" 2. Any other value
     * leaves sceneId at its current value, which starts at -1.
     */
    private String tabType = "";
    private String topicId;
    private String topicName;

    /**
     * Shared by all rows and rewritten on each bind from tabType. Click handlers read it at click
     * time, so their event params carry the value from the most recent bind.
     */
    private int sceneId = -1;

    private Context context;
    /**
     * Player last started from a play, cover or play-button tap. resetPlayer acts only on this
     * one; it stays null until the first such tap.
     */
    private QuanPlayer currentPlayer;
    /**
     * One-shot flag. onBindViewHolder restores the cover, play button and icon only while it is
     * true, then sets it back to true. A media like or a media avatar tap clears it, so the next
     * media bind keeps the current cover visibility.
     */
    private boolean showCover = true;
    /**
     * One-shot flag like showCover. While it is true, a media bind calls setUp on the player with
     * the item's mp4 URL. toggleMediaLike clears it, so exactly one following media bind skips
     * setUp and leaves playback untouched.
     */
    private boolean autoSetupPlayer = true;
    /**
     * Parent view the player was detached from in openVideoDetail; that container is also pushed
     * onto Jzvd.CONTAINER_LIST.
     */
    private ViewGroup playerContainer;

    /**
     * Set to the tapped item when its play tap jumps to a route because cover play is 0.
     */
    private TopicAllFragEntity.Ob currentItem;
    private Set<Integer> selectedPositions = new HashSet<>();

    /**
     * Passed to the player's place and video id, to the like report in requestLikeReport, and to
     * the VIP prompt shown on an expired share.
     */
    public String quanId;

    /**
     * Notified by checkLoadMore; if it is null, no load-more call is ever made.
     */
    private OnLoadMoreListener2 loadMoreListener;

    // 标记一个空的blank类型item
    private TopicAllFragEntity.Ob blankItem = new TopicAllFragEntity.Ob();

    private int pageNum = 0;
    /**
     * Along with dmSceneId, copied into the like report and into the share body for video items at
     * the time of the call.
     */
    public String dmTraceId;
    public String dmSceneId;

    /**
     * Reuses one blankItem instance. Its type is set to "BLANK_TYPE", which computeViewType maps
     * to 11, the BlankHolder. If the list already contains it (by equals), it is removed and added
     * again so it always ends up last. For example, [a,b] becomes [a,b,blank], and [a,blank,b]
     * becomes [a,b,blank]. The list must not be null, because contains is called on it.
     */
    public void setData(List<TopicAllFragEntity.Ob> items) {
        this.items = items;

        blankItem.setTarget_type("BLANK_TYPE");
        if (!this.items.contains(blankItem)) {
            this.items.add(blankItem);
        } else {
            this.items.remove(blankItem);
            this.items.add(blankItem);
        }
        // Full rebind, so every visible row reports exposure again and checkLoadMore is checked
        // again.
        notifyDataSetChanged();
    }

    /**
     * Stores the tab type that decides sceneId, plus the topic id and name that go only into the
     * goods-card events.
     */
    public TopicAllFragAdapterV2(Context context, String tabType, String topicId, String topicName) {
        this.context = context;
        this.tabType = tabType;
        this.topicId = topicId;
        this.topicName = topicName;
    }

    @Override
    public int getItemCount() {
        // Zero before setData. After setData the count includes the trailing blank entry.
        return items == null ? 0 : items.size();
    }


    /**
     * Resets only the player recorded in currentPlayer, not every media row; before any play tap
     * it does nothing.
     */
    public void resetPlayer(){
        LogUtil.log("TopicAllFragAdapterV2---","" + "onPause, mediaInterface = " + currentPlayer);
        if (currentPlayer!=null){
            currentPlayer.reset();
        }
    }

    /**
     * video, album and short give 2 (MediaHolder); notice gives 12; BLANK_TYPE gives 11;
     * goods_card gives 13. For content, exactly one photo gives 5 (single-photo card), zero or two
     * to nine give 4 (grid holder), and more than nine give 0. Any unlisted type also stays 0,
     * which onCreateViewHolder turns into its default holder. The target type must not be null,
     * because a string switch on null throws NullPointerException.
     */
    private int computeViewType(TopicAllFragEntity.Ob item){
        int index = 0;
        switch (item.getTarget_type()) {
            case "video":
                index = 2;
                break;
            case "album":
                index = 2;
                break;
            case "short":
                index = 2;
                break;
            case "notice":
                index = 12;
                break;
            case "content":
                // Content entries need a non-null target and photo list, because size() is read
                // without a check.
                TopicAllFragEntity.Target target = item.getTarget();
                List<TopicAllFragEntity.Target.Photo> photos = target.getPhotos();
                switch (photos.size()) {
                    case 0:
                        index = 4;
                        break;
                    case 1:
                        index = 5;
                        break;
                    case 2:
                        index = 4;
                        break;
                    case 3:
                        index = 4;
                        break;
                    case 4:
                        index = 4;
                        break;
                    case 5:
                        index = 4;
                        break;
                    case 6:
                        index = 4;
                        break;
                    case 7:
                        index = 4;
                        break;
                    case 8:
                        index = 4;
                        break;
                    case 9:
                        index = 4;
                        break;
                    // Ten or more photos return 0, the same value as an unknown type.
                    default:
                        index = 0;
                        break;
                }
                break;
            case "BLANK_TYPE":
                index = 11;
                break;
            case "goods_card": // 商品卡片
                index = 13;
                break;
        }
        return index;
    }

    @Override
    public int getItemViewType(int position) {
        TopicAllFragEntity.Ob item = items.get(position);
        return computeViewType(item);
    }

    /**
     * Loads more only when the bound position is the second-to-last index. With the blank entry
     * last, that is the last real item. For example, with 9 real items plus the blank, size is 10
     * and the call fires when position 8 is bound. It is skipped for lists under 3 entries, when
     * no listener is set, or when any notice entry exists. The scan covers the whole list on every
     * bind, and a rebind of that position fires the call again.
     */
    private void checkLoadMore(int position) {
        // 列表新策略：当 列表中有notice项目 或者 列表不足3条的情况下，不调用加载更多的接口
        if (items == null || loadMoreListener == null
                || items.size() < 3) {
            return;
        }

        for (TopicAllFragEntity.Ob item : items) {
            if ("notice".equals(item.getTarget_type())) {
                return;
            }
        }
        if (position == items.size() - 2) {
            loadMoreListener.onLoadMore();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder0, int position) {
        TopicAllFragEntity.Ob item = items.get(position);
        TopicAllFragEntity.User user = item.getUser();
        TopicAllFragEntity.Target target = item.getTarget();

        // Rewrites the shared sceneId on every bind; tabType never changes after construction, so
        // the result is the same each time.
        switch(tabType) {
            case "latest":
                sceneId = 0;
                break;

            case "recommend":
                sceneId = 1;
                break;

            case "fine":
                sceneId = 2;
                break;
        }

        // Exposure params for this bind. The media click listeners below capture them, so their
        // events carry this bind's position. A topic id of 0 is sent as a single space.
        Map<String, String> params = new HashMap<>();
        params.put("itemId", "" + item.getTarget().getId());
        params.put("itemType", item.getTarget_type());
        params.put("topicId", item.getTopic_id() == 0 ? " " : "" + item.getTopic_id());
        params.put("position", "" + position);
        params.put("sceneId", "" + sceneId);
        // Sent on every bind, including rebinds caused by notifyItemChanged, so one item can
        // report exposure many times.
        sendTrackEvent(52304005, params);

        if (holder0 instanceof NoticeHolder) {
            TopicAllFragEntity.Target target1 = item.getTarget();

            NoticeHolder holder1 = (NoticeHolder) holder0;
            if (target1 != null) {
                // A null target leaves whatever notice text the recycled holder had before.
                holder1.getNoticeText().setText(target1.getNotice());
            }
        }

        // Video, album and short rows. Listeners are attached again on every bind so their
        // closures hold this item and holder, not the ones from before the holder was recycled.
        if (holder0 instanceof MediaHolder) {
            TopicAllFragEntity.Target target1 = item.getTarget();

            MediaHolder holder1 = (MediaHolder) holder0;
            // The holder's shared ItemClickListener is re-pointed at this item; avatar, like,
            // share, follow, location, digest and rank taps all act on whatever was bound last.
            holder1.getClickListener().bind(item);
            // 首个Item顶部设置空隙
            if (position == 0){
                // The first row gets a 12dp top gap. Other rows get back headerTopMargin, captured
                // from the layout in the constructor, so a recycled first-row holder does not keep
                // the gap.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder1.getHeaderLayout().getLayoutParams();
                layoutParams.topMargin = AppUtil.dp2px(12);
                holder1.getHeaderLayout().setLayoutParams(layoutParams);
            } else {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder1.getHeaderLayout().getLayoutParams();
                layoutParams.topMargin = holder1.headerTopMargin;
                holder1.getHeaderLayout().setLayoutParams(layoutParams);
            }
            // Play count, five spaces, then the post time parsed from the item and shown as a
            // relative time.
            holder1.getTimeText().setText(item.getTarget().getPlay_count() + "次播放" + "     " + OrmliteUtils.getRelativeTime(DateUtils.parseDateTime(item.getTime())));
            holder1.getClickListener().setHolder(holder1);
            holder1.getClickListener().setPosition(position);
            holder1.getAvatarView().refreshUserUrl(user.getIcon_url(), user.getPendant_url());
            holder1.getUserNameText().setText(user.getName());
            // Formats the play count through CountFormatter into a string resource. It is made
            // visible here because a play tap hides it.
            holder1.getPlayCountText().setText(context.getString(2131887796, CountFormatter.format(target1.getPlay_count())));
            holder1.getPlayCountText().setVisibility(View.VISIBLE);

            // VIP用户需要设置用户名的颜色
            if (user.getVip() != 0) {
                // A non-zero vip value shows the VIP badge and switches the name to one color
                // resource; zero hides the badge and uses the other. Both branches set a color so
                // recycled holders don't keep the previous row's color.
                holder1.getVipView().setVisibility(View.VISIBLE);
                holder1.getUserNameText().setTextColor(ContextCompat.getColor(MyApplication.getAppContext(), 2131099848));
            } else {
                holder1.getVipView().setVisibility(View.GONE);
                holder1.getUserNameText().setTextColor(ContextCompat.getColor(MyApplication.getAppContext(), 2131100368));
            }

            // Start from follow status: non-zero hides the button. The checks below then override
            // it: a logged-out user always sees it, and the author's own posts never show it. The
            // order matters, because the later checks win.
            holder1.getFollowText().setVisibility(item.getFollow_status()!=0?View.GONE:View.VISIBLE);
            // 如果没有登录，展示关注按钮
            if (!ServerHandler.isLoggedIn()) {
                holder1.getFollowText().setVisibility(View.VISIBLE);
            }else if (user.getId() == ServerHandler.getCurrentUserId()){
                holder1.getFollowText().setVisibility(View.GONE);
            }

            // 印章
            if (ValidationUtils.isStringNotEmpty(user.getStamp_url())) {
                // The stamp image is shown and loaded only for a non-empty stamp URL, and hidden
                // otherwise.
                holder1.getStampView().setVisibility(View.VISIBLE);
                ImageLoader.loadImage(context, user.getStamp_url(), 0, holder1.getStampView());
            } else {
                holder1.getStampView().setVisibility(View.GONE);
            }

            // Hidden when the location is null or its full name is empty. A tap on the visible
            // label goes to the iv_loaction case of ItemClickListener, which jumps to the location
            // route.
            if (target1.getLocation() == null || target1.getLocation().getFullName().equals("")) {
                holder1.locationText.setVisibility(View.GONE);
            } else {
                holder1.locationText.setVisibility(View.VISIBLE);
                holder1.locationText.setText(target1.getLocation().getFullName());
            }
            // A weekly-rank flag of 1 shows the rank label and wires its tap to the listener's
            // tv_rank case, which opens TopicRankingActivity. Any other value hides it.
            if (target1.is_week_rank_content() == 1) {
                holder1.rankText.setText(2131886752);
                holder1.rankText.setVisibility(View.VISIBLE);
                holder1.rankText.setOnClickListener(holder1.getClickListener());
            }else {
                holder1.rankText.setVisibility(View.GONE);
            }

            holder1.getTitleText().setText(target1.getName());
            // Zero likes show the placeholder "赞" instead of "0"; the icon is picked by whether
            // liked equals 1.
            holder1.getLikeText().setText(item.getLike_count()==0 ? "赞" : String.valueOf(item.getLike_count()));
            holder1.getLikeText().setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(item.getLiked() == 1 ? 2131231945 : 2131231944), null, null, null);
            holder1.getCommentText().setText(item.getComments_count()==0 ? "评论" : String.valueOf(item.getComments_count()));
            holder1.getShareText().setText(item.getShare_count() == 0 ? "分享" : String.valueOf(item.getShare_count()));

            // Normally sets up the player on every bind with the item's mp4 URL and the Exo media
            // class. When a like has cleared the flag, setUp is skipped once, and the flag is then
            // restored so the next media bind sets up again.
            if (autoSetupPlayer) {
                holder1.getPlayer().setPlaceAndVideoId(quanId, target1.getId());
                holder1.getPlayer().setUp(new JZDataSource(target1.getMp4_url()), 0, JZMediaExo.class);
            }
            autoSetupPlayer = true;

            // A border image is shown only when a non-empty border URL exists.
            if (ValidationUtils.isStringNotEmpty(target1.getBorder_image_url())) {
                holder1.getBorderImage().setVisibility(View.VISIBLE);
                ImageLoader.loadImageSimple(context, target1.getBorder_image_url(), holder1.getBorderImage());
            } else {
                holder1.getBorderImage().setVisibility(View.GONE);
            }

            // The player's own poster uses the same logo URL as the cover overlay.
            ImageLoader.loadImageSimple(context, target1.getLogo_url(), (holder1.getPlayer()).posterImageView);

            // Posted so it runs on the UI thread after this bind returns. It replaces the plain
            // title with expandable rich text that carries the fine and top flags and the item and
            // topic ids from the exposure params.
            holder1.getTitleText().post(new Runnable() {
                @Override
                public void run() {
                    String itemId = params.get("itemId");
                    String topicId = params.get("topicId");
                    RichTextHelper.setExpandableTextWithIcons(context, holder1.getTitleText(), target1.getName(),
                            target1.is_fine() == 1 ? true : false,
                            topicId,
                            itemId,
                            target.is_top() == 1 ? true : false);
                }
            });

            // Sizes the cover. Landscape (width above height): screen width minus 2×16dp, with a
            // 16:9 height. For example, 1080px at density 3 gives 1080−96=984 by 553. Otherwise
            // the box is 242dp wide (726px at density 3) with a 4:3 height of 968, and the image
            // width follows the picture's ratio. For example, 720×1280 gives 720×968/1280 = 544px.
            ViewGroup.LayoutParams coverLayoutParams = holder1.getCoverLayout().getLayoutParams();
            ViewGroup.LayoutParams coverImageParams = holder1.getCoverImage().getLayoutParams();
            if (target1.getPic_width()>0 && target1.getPic_height()>0) {
                if (target1.getPic_width() > target1.getPic_height()) { // 横版
                    int leftMargin = AppUtil.dp2px(16) * 2;
                    int width = (int) (MyApplication.getScreenRect().width() - leftMargin);
                    int height = (int) (width * 9d / 16);
                    coverLayoutParams.width = width;
                    coverLayoutParams.height = height;
                    coverImageParams.width = width;
                    coverImageParams.height = height;
                } else { // 竖版
                    float width = AppUtil.dp2px(242);
                    float height = width * 4f / 3;
                    float imageWidth = target1.getPic_width() * height / target1.getPic_height();
                    coverLayoutParams.width = (int) width;
                    coverImageParams.height = coverLayoutParams.height = (int) height;
                    coverImageParams.width = (int) imageWidth;
                }
            }
            // 没有宽高的视频默认横屏
            else if ("video".equals(target1.getRace())){
                int leftMargin = AppUtil.dp2px(16) * 2;
                int width = (int) (MyApplication.getScreenRect().width() - leftMargin);
                int height = (int) (width * 9d / 16);
                coverLayoutParams.width = width;
                coverLayoutParams.height = height;
                coverImageParams.width = width;
                coverImageParams.height = height;
            }
            else {
                float width = AppUtil.dp2px(242);
                float height = width * 4f / 3;
                coverLayoutParams.width = (int) width;
                coverImageParams.height = coverLayoutParams.height = (int) height;
                coverImageParams.width = (int) width;
            }

            // Both params objects were changed in place, but they are set back so the new sizes
            // take effect on the views.
            holder1.getCoverLayout().setLayoutParams(coverLayoutParams);
            holder1.getCoverImage().setLayoutParams(coverImageParams);

            // Restores the cover, play button and play icon, and reloads the blurred background
            // and cover image, unless a like or avatar tap cleared showCover for this bind.
            if (showCover) {
                holder1.getPlayButton().setVisibility(View.VISIBLE);
                holder1.getCoverImage().setVisibility(View.VISIBLE);
                holder1.getPlayIcon().setVisibility(View.VISIBLE);
                ImageLoader.loadBlurredBackground(context, target1.getLogo_url(), 2131233923, holder1.getPlayButton());
                ImageLoader.loadImage(context, target1.getLogo_url(), 2131233923, holder1.getCoverImage());
            }

            showCover = true;

            // Hidden on every bind. It is shown again only when a play tap starts inline playback
            // of a video that is not wider than tall.
            holder1.getFullscreenLayout().setVisibility(View.GONE);

            // When playback completes, reports the video action with the current position and flag
            // 0, against this fragment class and the single-topic place.
            holder1.getPlayer().setAutoCompleteListener(new QuanPlayer.AutoCompleteListener() {
                @Override
                public void onAutoComplete() {
                    RichTextHelper.reportVideoAction(target.getId(), target.getDuration(), holder1.getPlayer().getCurrentPosition(),0, TopicAllFragment.class.getName(), 
                            ColorvPlace.single_topic.name());
                }

                @Override
                public void onResetComplete(long position) {
                }

                @Override
                public void onDetachWindow(boolean isCalendar) {
                }
            });

            View.OnClickListener commentClickListener;
            // Comment taps on media rows use this listener, not ItemClickListener. An old_page
            // value of 1 opens the comment page without continued playback. Otherwise
            // openVideoDetail runs with showAllComment true, which can carry the running player
            // over.
            holder1.getCommentText().setOnClickListener(commentClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendTrackEvent(52304010, params);

                    if (target.getOld_page() == 1) {
                        new VideoPlayWithCommentActivity2.ActivityLauncher(context, "", target.getId())
                                .setNeedPlayContinue(false)
                                .setShowAllComment(true)
                                .setDmInfo("","","")
                                .show2();
                    } else {
                        // 从评论入口点击进入需要展示全部评论
                        openVideoDetail(holder1.getPlayer(), item, true);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            // Header taps parse the item's video route JSON. If its data object has old_page 1,
            // the route is followed as-is; otherwise the detail page opens without forcing all
            // comments.
            holder1.getHeaderLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendTrackEvent(52304006, params);


                    JSONObject jsonObject = new JSONObject(target.getVideo_route());
                    if (jsonObject.optJSONObject("data") != null && jsonObject.optJSONObject("data").optInt("old_page")==1){
                        jumpToRoute(jsonObject);
                    }else {
                        // 从头部item进入跳转到详情页
                        openVideoDetail(holder1.getPlayer(), item, false);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });

            View.OnClickListener playClickListener;
            // Every tap hides the play count. A cover_play of 0 records currentItem and follows
            // the video route. Any other value hides the cover overlays, clicks the player's start
            // button, records currentPlayer, shows the fullscreen entry only when the mp4 is not
            // wider than it is tall, and reports a start at position 0 with flag 1.
            holder1.getPlayIcon().setOnClickListener(playClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendTrackEvent(52304013, params);

                    holder1.getPlayCountText().setVisibility(View.GONE);
                    JSONObject jsonObject = new JSONObject(target.getVideo_route());
                    if (target.getCover_play()==0){
                        currentItem = item;
                        jumpToRoute(jsonObject);
                    } else {
                        holder1.getPlayButton().setVisibility(View.GONE);
                        holder1.getPlayIcon().setVisibility(View.GONE);
                        holder1.getCoverImage().setVisibility(View.GONE);
                        holder1.getPlayer().startButton.performClick();

                        currentPlayer = holder1.getPlayer();

                        // 横版视频隐藏全屏按钮
                        if (target1.getMp4_width() > target1.getMp4_height()) {
                            holder1.getFullscreenLayout().setVisibility(View.GONE);
                        } else {
                            holder1.getFullscreenLayout().setVisibility(View.VISIBLE);
                        }

                        RichTextHelper.reportVideoAction(target.getId(), target.getDuration(), 0L,1, TopicAllFragment.class.getName(), ColorvPlace.single_topic.name());
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            // Cover and play-button taps both go through the play icon's handler, and then also
            // record this player as currentPlayer, even when the icon's handler followed a route.
            holder1.getCoverImage().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder1.getPlayIcon().performClick();
                    currentPlayer = holder1.getPlayer();
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
            holder1.getPlayButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder1.getPlayIcon().performClick();
                    currentPlayer = holder1.getPlayer();
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });

            // Sets the global Jzvd fullscreen orientation before toggling: sensor landscape for
            // wider-than-tall mp4s, portrait otherwise. When the player's screen field is 1 it
            // goes back; any other value enters fullscreen.
            holder1.getPlayer().fullscreenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 设置横屏还是竖屏
                    if (target1.getMp4_width() > target1.getMp4_height()) { // 横版
                        Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                    } else { // 竖版
                        Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    }

                    if (holder1.getPlayer().screen == 1) {
                        holder1.getPlayer().goBackPress();
                    } else {
                        holder1.getPlayer().gotoFullscreen();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });

            // The overlay entry always enters fullscreen. It reports its event first, then sets
            // the orientation the same way as the player's own button, so the value is in place
            // before gotoFullscreen.
            holder1.getFullscreenLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendTrackEvent(52304015, params);

                    TopicAllFragEntity.Target target = item.getTarget();
                    // 设置横屏还是竖屏
                    if (target.getMp4_width() > target.getMp4_height()) { // 横版
                        Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                    } else { // 竖版
                        Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    }

                    holder1.getPlayer().gotoFullscreen();
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });

            // 互动精选
            if (target1.getDigested() == 1) {
                holder1.getDigestBadge().setVisibility(View.VISIBLE);
            } else {
                holder1.getDigestBadge().setVisibility(View.GONE);
            }
        }    // end of media holder

        // 单张图片holder
        if (holder0 instanceof TopicOnePhotoHolder) {
            TopicOnePhotoHolder holder1 = (TopicOnePhotoHolder) holder0;
            bindCommonFields(holder1, position, item);

            List<TopicAllFragEntity.Target.Photo> photos = target.getPhotos();
            ImageLoader.loadImageSimple(context, photos.get(0).getLogo_path(), holder1.getPhotoView());
            ViewGroup.LayoutParams cardParams = holder1.getCardView().getLayoutParams();
            ViewGroup.LayoutParams imageParams = holder1.getPhotoView().getLayoutParams();
            double picWidth = target.getPic_width();
            double picHeight = target.getPic_height();
            float screenWidth = ScreenUtils.getScreenWidth();
            double width_cardView = 0;
            double height_cardView = 0;
            // 处理宽图
            if (picWidth / picHeight >= 32.0 / 19) {
                width_cardView = screenWidth - DensityUtils.dp2px(32);
                height_cardView = width_cardView * 9 / 16;
            }
            else if (picWidth / picHeight < 32.0 / 19 && picWidth / picHeight >= 4.0 / 3) {
                width_cardView = (screenWidth - DensityUtils.dp2px(32)) * 3.0 / 4;
                height_cardView = (width_cardView * 3) / 4;
            } else if (picWidth / picHeight < 4.0 / 3 && picWidth / picHeight >= 1) {
                width_cardView = (screenWidth - DensityUtils.dp2px(32)) * 3.0 / 5;
                height_cardView = width_cardView;
            } else if (picWidth / picHeight < 1 && picWidth / picHeight > 18.0 / 23) {
                width_cardView = (screenWidth - DensityUtils.dp2px(32)) * 3.0 / 5;
                height_cardView = width_cardView;
            } else if (picWidth / picHeight <= 18.0 / 23 && picWidth / picHeight > 9.0 / 16) {
                width_cardView = (screenWidth - DensityUtils.dp2px(32)) * 9.0 / 16;
                height_cardView = width_cardView * 4 / 3;
            } else if (picWidth / picHeight <= 9.0 / 16 && picWidth / picHeight > 6.0 / 13) {
                width_cardView = (screenWidth - DensityUtils.dp2px(32)) * 27.0 / 64;
                height_cardView = width_cardView * 16 / 9;
            } else if (picWidth / picHeight <= 6.0 / 13) {
                width_cardView = (screenWidth - DensityUtils.dp2px(32)) * 27.0 / 64;
                height_cardView = width_cardView * 39 / 18;
            }
            // Card and image get the same truncated size, so the image fills the rounded card
            // exactly.
            cardParams.width = (int) width_cardView;
            cardParams.height = (int) height_cardView;
            holder1.getCardView().setLayoutParams(cardParams);
            imageParams.width = (int) width_cardView;
            imageParams.height = (int) height_cardView;
            holder1.getPhotoView().setLayoutParams(imageParams);
        }
        // 双张图片holder
        if (holder0 instanceof TopicTwoPhotoHolder) {
            TopicTwoPhotoHolder holder1 = (TopicTwoPhotoHolder) holder0;
            bindCommonFields(holder1, position, item);

            List<TopicAllFragEntity.Target.Photo> photos = target.getPhotos();
            ImageLoader.loadImageSimple(context, photos.get(0).getLogo_path(), holder1.getPhotoView1());
            ImageLoader.loadImageSimple(context, photos.get(1).getLogo_path(), holder1.getPhotoView2());
        }

        // 三张图片holder
        if (holder0 instanceof TopicThreePhotoHolder) {
            TopicThreePhotoHolder holder1 = (TopicThreePhotoHolder) holder0;
            bindCommonFields(holder1, position, item);

            List<TopicAllFragEntity.Target.Photo> photos = target.getPhotos();
            ImageLoader.loadImageSimple(context, photos.get(0).getLogo_path(), holder1.getPhotoView1());
            ImageLoader.loadImageSimple(context, photos.get(1).getLogo_path(), holder1.getPhotoView2());
            ImageLoader.loadImageSimple(context, photos.get(2).getLogo_path(), holder1.getPhotoView3());
        }

        // Same pattern for four slots; it needs at least four photos.
        if (holder0 instanceof TopicFourPhotoHolder) {
            TopicFourPhotoHolder holder1 = (TopicFourPhotoHolder) holder0;
            bindCommonFields(holder1, position, item);

            List<TopicAllFragEntity.Target.Photo> photos = target.getPhotos();
            ImageLoader.loadImageSimple(context, photos.get(0).getLogo_path(), holder1.getPhotoView1());
            ImageLoader.loadImageSimple(context, photos.get(1).getLogo_path(), holder1.getPhotoView2());
            ImageLoader.loadImageSimple(context, photos.get(2).getLogo_path(), holder1.getPhotoView3());
            ImageLoader.loadImageSimple(context, photos.get(3).getLogo_path(), holder1.getPhotoView4());
        }

        // Same pattern for five slots; it needs at least five photos.
        if (holder0 instanceof TopicFivePhotoHolder) {
            TopicFivePhotoHolder holder1 = (TopicFivePhotoHolder) holder0;
            bindCommonFields(holder1, position, item);

            List<TopicAllFragEntity.Target.Photo> photos = target.getPhotos();
            ImageLoader.loadImageSimple(context, photos.get(0).getLogo_path(), holder1.getPhotoView1());
            ImageLoader.loadImageSimple(context, photos.get(1).getLogo_path(), holder1.getPhotoView2());
            ImageLoader.loadImageSimple(context, photos.get(2).getLogo_path(), holder1.getPhotoView3());
            ImageLoader.loadImageSimple(context, photos.get(3).getLogo_path(), holder1.getPhotoView4());
            ImageLoader.loadImageSimple(context, photos.get(4).getLogo_path(), holder1.getPhotoView5());
        }

        // Goods card. It fills button text, title, signed text, icon and tags, wires the card tap,
        // and reports an exposure event on every bind with the goods id and name plus the
        // adapter's topic id and name.
        if (holder0 instanceof GoodsCardHolder) {
            TopicAllFragEntity.Target target1 = item.getTarget();

            GoodsCardHolder holder1 = (GoodsCardHolder) holder0;

            // 首个Item顶部设置空隙
            if (position == 0){
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder1.getContainer().getLayoutParams();
                layoutParams.topMargin = AppUtil.dp2px(12);
                holder1.getContainer().setLayoutParams(layoutParams);
            }

            holder1.getBtnTextView().setText(target1.getBtn_text());
            holder1.getTitleView().setText(target1.getTitle());
            holder1.getSignedTextView().setText(target1.getSigned_text());
            ImageLoader.loadImage(context, target1.getUser_icon(), 0, holder1.getIcon());

            // 添加标签
            // Old tags are removed before adding new ones, because recycled holders keep their
            // previous children. The container is cleared even when the tag list is empty.
            holder1.getTagContainer().removeAllViews();
            if (ValidationUtils.isCollectionNotEmpty(target1.getCrs_goods_tags())) {
                // One LayoutParams object is shared by every tag view, so each tag gets the same
                // wrap size and an 8dp left margin.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = DensityUtils.dp2px(8);

                for (String s : target1.getCrs_goods_tags()) {
                    TextView textView = new TextView(context);

                    textView.setText(s);
                    textView.setBackground(context.getResources().getDrawable(2131234382));
                    textView.setPadding(DensityUtils.dp2px(4),DensityUtils.dp2px(4),DensityUtils.dp2px(4),DensityUtils.dp2px(4));

                    textView.setTextSize(12);
                    textView.setTextColor(ContextCompat.getColor(context, 2131099870));

                    textView.setLayoutParams(layoutParams);

                    holder1.getTagContainer().addView(textView);
                }
            }

            // 商品卡片点击
            holder1.getContainer().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UnifyJumpHandler.INS.jump(context, target1.getRoute(), false);
                    Map<String, String> params = new HashMap<>();
                    params.put("target_goods_id", target1.getCrs_pkg_goods_id());
                    params.put("target_goods_name", target1.getTitle());
                    params.put("topic_id", topicId);
                    params.put("topic_name", topicName);
                    StatUtil.onEvent(63002023, params);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });

            // 商品卡片曝光
            Map<String, String> params2 = new HashMap<>();
            params2.put("target_goods_id", target1.getCrs_pkg_goods_id());
            params2.put("target_goods_name", target1.getTitle());
            params2.put("topic_id", topicId);
            params2.put("topic_name", topicName);
            // Reported on each bind, so scrolling a card off and back on screen reports it again.
            StatUtil.onEvent(63002022, params2);
        }


        // Grid content with zero or two to nine photos. It refills the holder's reusable photo
        // list and creates a new three-column adapter on each bind. If the photo list is null, the
        // grid keeps whatever a previous bind left in it.
        if (holder0 instanceof TopicZeroSixAboveHolder) {
            TopicZeroSixAboveHolder holder1 = (TopicZeroSixAboveHolder) holder0;
            bindCommonFields(holder1, position, item);

            List<TopicAllFragEntity.Target.Photo> photos = target.getPhotos();

            if (photos != null) {
                // Cleared first because the holder and its list survive recycling; without this,
                // photos from an earlier row would stay in the grid.
                holder1.getPhotoItems().clear();

                for (int i = 0; i<photos.size(); ++i) {
                    TopicAllFragEntity.Target.Photo photo = photos.get(i);
                    holder1.getPhotoItems().add(photo);
                }

                // The same list is passed as both the shown photos and the preview list, so the
                // preview opens on exactly the grid's photos.
                holder1.setPhotoAdapter(new PhotoRecyclerAdapter(context, holder1.getPhotoItems(), holder1.getPhotoItems(), item));

                // The "more" row is always hidden here, and the grid is never cut short.
                holder1.getMoreLayout().setVisibility(View.GONE);

                holder1.getPhotoList().setLayoutManager(new GridLayoutManager(holder1.getPhotoList().getContext(), 3));
                holder1.getPhotoList().setAdapter(holder1.getPhotoAdapter());
                // Forwards a finger-up in the grid to the card header's click, so a tap on empty
                // grid space acts like a card tap. It returns false so the photo views below still
                // get their own clicks.
                holder1.getPhotoList().setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // 为图片布局增加隐藏的点击事件，处理点击穿透现象
                        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            holder1.headerLayout.performClick();
                        }
                        return false;
                    }
                });
            }
        }

        // Checked after every bind, whatever the holder type.
        checkLoadMore(position);
    }

    /**
     * Does nothing for a null view or one that is already animating, so fast repeat taps don't
     * restart it. Old listeners are removed first, so each play has exactly one listener. That
     * listener shows the view while the animation runs and hides it and removes itself on end or
     * cancel.
     */
    public void playLikeAnimation(LottieAnimationView likeAnimation) {
        if (likeAnimation == null || likeAnimation.isAnimating())
            return;
        final LottieAnimationView animationView = likeAnimation;

        likeAnimation.removeAllAnimatorListeners();
        likeAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                animationView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animationView.setVisibility(View.GONE);
                animationView.removeAnimatorListener(this);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animationView.setVisibility(View.GONE);
                animationView.removeAnimatorListener(this);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        likeAnimation.playAnimation();
    }

    /**
     * A null map sends the event with no parameters; otherwise the map goes along with the event
     * id.
     */
    private void sendTrackEvent(int eventId, Map<String, String> params) {
        if (params == null) {
            StatUtil.onEvent(eventId);
        } else {
            StatUtil.onEvent(eventId, params);
        }
    }

    /**
     * Replaces any earlier listener; passing null turns load-more off.
     */
    public void setLoadMoreListener(OnLoadMoreListener2 loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = new DefaultViewHolder(context);
        switch (viewType) {
            case 2:
                holder = new MediaHolder(LayoutInflater.from(context).inflate(2131560130, parent, false));
                break;
            case 4:
                holder = new TopicZeroSixAboveHolder(LayoutInflater.from(context).inflate(2131560131, parent, false));
                break;
            case 5:
                holder = new TopicOnePhotoHolder(LayoutInflater.from(context).inflate(2131560134, parent, false));
                break;
            case 12:
                holder = new NoticeHolder(LayoutInflater.from(context).inflate(2131560138, parent, false));
                break;
            case 13:
                holder = new GoodsCardHolder(LayoutInflater.from(context).inflate(2131560137, parent, false));
                break;

            case 11:
                holder = new BlankHolder(LayoutInflater.from(context).inflate(2131560139, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder viewHolder) {
        // Resets the player of a media holder when its row leaves the window, so offscreen rows
        // don't keep playing. On the main thread this happens at once. Off it, the reset is posted
        // through the row's Activity. If the context is not an Activity and the call is off the
        // main thread, nothing is reset.
        super.onViewDetachedFromWindow(viewHolder);

        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!(viewHolder instanceof MediaHolder)) {
                return;
            }
            MediaHolder holder = (MediaHolder) viewHolder;

            if (holder.getPlayer()!=null){
                holder.getPlayer().reset();
            }

        } else if (viewHolder.itemView.getContext() instanceof Activity) {
            // 如果不在主线程
            ((Activity) viewHolder.itemView.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!(viewHolder instanceof MediaHolder)) {
                        return;
                    }
                    MediaHolder holder = (MediaHolder) viewHolder;

                    if (holder.getPlayer()!=null){
                        holder.getPlayer().reset();
                    }
                }
            });
        }
    }

    /**
     * When logged out, opens the login screen with the given action name and returns false, so the
     * caller stops; it returns true when logged in.
     */
    private boolean checkLogin(String action) {
        if (!ServerHandler.isLoggedIn()) {
            DefaultWechatLoginActivity.showActivity(context, action, false);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Every route jump in this adapter goes through the shared jump handler with the adapter's
     * context and a false flag.
     */
    private void jumpToRoute(JSONObject jsonObject) {
        UnifyJumpHandler.INS.jump(context, jsonObject, false);
    }

    /**
     * Returns at once when afterLogin refuses. Otherwise it shows a progress dialog and follows
     * the author on a background task. Media rows send type "video" with the item's quan id;
     * content rows send "content" with an empty id; other types send both empty. The dialog is
     * dismissed in every case. A result above 0 hides the tapped button, shows a toast and marks
     * every row by that author as followed.
     */
    private void followUser(TopicAllFragEntity.Ob item, View view) {
        if (!AppUtil.afterLogin(context)) {
            return;
        }

        final Dialog dialog = AppUtil.showProgressDialog(context, MyApplication.getToString(2131888399));
        new AsyncTask<String, Void, Integer>() {
            @Override
            protected Integer doInBackground(String... strings) {
                String target_type = "";
                String target_id = "";
                // Uses the same view-type mapping as the list, so video, album and short all count
                // as "video" here.
                int type = computeViewType(item);
                if (type == 2){
                    target_id = item.getQuan_id() + "";
                    target_type = "video";
                } else if ("content".equals(item.getTarget_type())) {
                    target_type = "content";
                }

                return ServerApi.followUser(item.getUser().getId() + "", target_type, target_id);
            }

            @Override
            protected void onPostExecute(Integer integer) {
                AppUtil.safeDismiss(dialog);
                if (integer > 0) {
                    view.setVisibility(View.GONE);
                    ToastUtils2.showShortToast("关注成功");
                    updateFollowStatus(item.getUser().getId());
                }
            }
        }.execute();
    }

    /**
     * Checks every row, skipping null items and users, and sets follow status 1 on each row by the
     * same author. notifyItemChanged rebinds each matching row, which hides its follow button and
     * also reports its exposure again.
     */
    private void updateFollowStatus(int userId) {
        for (int i = 0;i<items.size();++i) {
            TopicAllFragEntity.Ob item = items.get(i);
            if (item!=null){
                TopicAllFragEntity.User user = item.getUser();
                if (user != null) {
                    if (user.getId() == userId) {
                        item.setFollow_status(1);
                        notifyItemChanged(i);
                    }
                }
            }
        }
    }

    /**
     * Optimistic like for media rows, used only after checkLogin passes. A liked value of 0 or -1
     * becomes 1 and the count goes up by one, with the animation; a liked value of 1 becomes 0 and
     * the count goes down by one. For example, liked 0 with count 5 becomes liked 1 with "6"
     * shown. The server report runs in the background, its result is ignored, and the local change
     * is never rolled back.
     */
    private void toggleMediaLike(TopicAllFragEntity.Ob item, final MediaHolder holder) {
        final TopicAllFragEntity.Ob currentItem = item;
        if (checkLogin("like")) {
            if (item.getLiked() == 0 || item.getLiked() == -1) {
                item.setLiked(1);
            } else if (item.getLiked() == 1) {
                item.setLiked(0);
            }

            final int liked = item.getLiked();

            if (item.getLiked() == 1) {
                item.setLike_count(item.getLike_count() + 1);

                playLikeAnimation(holder.getLikeAnimation());
            } else {
                item.setLike_count(item.getLike_count() - 1);
            }
            // Clears both one-shot flags, but this method doesn't rebind. They apply to whichever
            // media row is bound next, which then skips player setup and cover restore once.
            autoSetupPlayer = false;
            showCover = false;

            holder.getLikeText().setText(item.getLike_count() == 0 ? "赞" : String.valueOf(item.getLike_count()));
            holder.getLikeText().setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(item.getLiked() == 1 ? 2131231945 : 2131231944), null, null, null);

            new AsyncTask<String, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(String... strings) {
                    // liked was captured before the task started, so a second tap before the
                    // report finishes sends its own value in a separate task.
                    return requestLikeReport(currentItem.getQuan_id(), liked,item.getDm_item_id());
                }
            }.execute();

        }
    }

    /**
     * Sends like or unlike (true when liked equals 1) for the quan id, together with the adapter's
     * quanId and tracking fields and the item's own item id.
     */
    private Boolean requestLikeReport(Integer quan_id, int liked,String dmItemId) {
        return ServerApi.likeQuan(quan_id, liked == 1, quanId, dmTraceId, dmSceneId, dmItemId);
    }

    /**
     * Seamless handoff to the detail page happens only when the player has played at least 1000 ms
     * and its state is not 6. In that case it pauses a playing player through its start button,
     * detaches it, leaves a clone in its parent, pushes that parent onto Jzvd.CONTAINER_LIST,
     * gives the player and its media interface to JzvdManager, and opens the detail page with
     * continued playback. In every other case the detail page simply opens fresh.
     */
    private void openVideoDetail(QuanPlayer player, TopicAllFragEntity.Ob item, boolean showAllComment) {
        TopicAllFragEntity.Target target = item.getTarget();

        if (player != null && player.getCurrentPosition() >= 1000 && player.state != 6) {
            if (player.mediaInterface != null && player.mediaInterface.isPlaying()) {
                player.startButton.performClick();
            }
            playerContainer = (ViewGroup) (player.getParent());
            playerContainer.removeView(player);
            player.cloneAJzvd(playerContainer);
            Jzvd.CONTAINER_LIST.add(playerContainer);

            JzvdManager.getInstance().setJzvd(player);
            JZMediaInterface mediaInterface = player.mediaInterface;
            JzvdManager.getInstance().setMediaInterface(mediaInterface);
            // For the Ijk media class only, the underlying player's video width is passed to
            // setScreenType and its height to setPlayerState.
            if (mediaInterface instanceof JZMediaIjk) {
                JZMediaIjk mediaIjk = (JZMediaIjk) mediaInterface;
                JzvdManager.getInstance().setScreenType(mediaIjk.ijkMediaPlayer.getVideoWidth());
                JzvdManager.getInstance().setPlayerState(mediaIjk.ijkMediaPlayer.getVideoHeight());
            }

            // 无缝切换播放使用的接口
            new VideoPlayWithCommentActivity2.ActivityLauncher(context, "quan", item.getTarget().getId())
                    .setDmInfo("", "", item.getDm_item_id())
                    .setLogoUrl(target.getLogo_url())
                    .setNeedPlayContinue(true)
                    .setShowAllComment(showAllComment)
                    .show2();
        } else {
            new VideoPlayWithCommentActivity2.ActivityLauncher(context, "quan", item.getTarget().getId())
                    .setDmInfo("", "", item.getDm_item_id())
                    .setLogoUrl(target.getLogo_url())
                    .setShowAllComment(showAllComment)
                    .show2();
        }
    }

    /**
     * Like toggle for non-media content, used only after checkLogin passes. Unlike the media path,
     * the item and the UI change only on a successful HTTP response, and failures change nothing.
     * For example, liked 1 with count 1 cancels, then shows "赞" with the normal color and icon.
     * The like animation plays before the request, so it plays even if the request fails.
     */
    private void toggleLike(TopicAllFragEntity.Ob item, String targetId, final TextView likeText, TopicBaseHolder holder) {
        final TopicAllFragEntity.Ob currentItem = item;
        if (checkLogin("like")) {
            if (currentItem==null){
                return;
            }
            if (currentItem.getLiked() == 1) {
                // liked, 取消like
                ApiClient.getInstance().getApiService().cancelLikeContent(Integer.parseInt(targetId)).enqueue(
                        new Callback<BaseResponse<EmptyResponse>>() {
                            @Override
                            public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {
                            }

                            @Override
                            public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {
                                if (!response.isSuccessful()) {
                                    return;
                                }
                                item.setLike_count(item.getLike_count() - 1);
                                item.setLiked(0);
                                // currentItem and item are the same object, so this reads the
                                // count that was just lowered.
                                if (currentItem.getLike_count() == 0) {
                                    likeText.setText("赞");
                                } else {
                                    likeText.setText("" + currentItem.getLike_count());
                                }
                                likeText.setTextColor(Color.parseColor("#FF1A1A1C"));
                                likeText.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(2131231944), null, null, null);
                            }
                        });

            } else {
                playLikeAnimation(holder.getLikeAnimation());

                ApiClient.getInstance().getApiService().likeContent(Integer.parseInt(targetId)).enqueue(
                        new Callback<BaseResponse<EmptyResponse>>() {
                            @Override
                            public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {

                            }

                            @Override
                            public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {
                                if (!response.isSuccessful()) {
                                    return;
                                }
                                item.setLike_count(item.getLike_count() + 1);
                                item.setLiked(1);
                                likeText.setText("" + item.getLike_count());
                                likeText.setTextColor(Color.parseColor("#FFFA3C48"));
                                likeText.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(2131231945), null, null, null);
                            }
                        });
            }
        }
    }

    /**
     * Implemented by the owner to fetch the next page; checkLoadMore calls it.
     */
    public interface OnLoadMoreListener2 {
        void onLoadMore();
    }

    /**
     * Fills the header, text, counters, follow, stamp, location, rank and VIP state shared by all
     * TopicBaseHolder rows, and re-points the holder's listener at this item and position. Only
     * the first row gets the 12dp top gap here; other rows keep the margin the holder already has.
     */
    private void bindCommonFields(TopicBaseHolder holder, int position, TopicAllFragEntity.Ob item) {
        TopicAllFragEntity.User user = item.getUser();
        TopicAllFragEntity.Target target = item.getTarget();

        // 首个Item顶部设置空隙
        if (position == 0){
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.headerLayout.getLayoutParams();
            layoutParams.topMargin = AppUtil.dp2px(12);
            holder.headerLayout.setLayoutParams(layoutParams);
        }
        // Separate from the exposure map in onBindViewHolder; this one is read only by the posted
        // rich-text runnable below.
        Map<String, String> params = new HashMap<>();
        params.put("itemId", "" + target.getId());
        params.put("itemType", item.getTarget_type());
        params.put("topicId", item.getTopic_id() == 0 ? " " : "" + item.getTopic_id());
        params.put("position", "" + position);
        params.put("sceneId", "" + sceneId);

        ItemClickListener clickListener = holder.clickListener;
        clickListener.bind(item);
        holder.clickListener.setHolder(holder);
        holder.clickListener.setPosition(position);

        VipPendantHeaderView iv_avatar = holder.avatarView;
        iv_avatar.refreshUserUrl(user.getIcon_url(), user.getPendant_url());
        holder.nameText.setText(user.getName());
        TextView contentText = holder.contentText;
        TextView likeText = holder.likeText;
        TextView commentText = holder.commentText;
        TextView shareText = holder.shareText;
        contentText.setText(target.getContent());

        likeText.setText(item.getLike_count() == 0 ? "赞" : String.valueOf(item.getLike_count()));
        likeText.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(item.getLiked() == 1 ? 2131231945 : 2131231944), null, null, null);
        commentText.setText(item.getComments_count()==0 ? "评论" : String.valueOf(item.getComments_count()));
        shareText.setText(item.getShare_count()==0 ? "分享" : String.valueOf(item.getShare_count()));
        // Same rules as the media path: non-zero follow status hides the button, a logged-out user
        // always sees it, and the author's own posts never show it.
        holder.followText.setVisibility(item.getFollow_status()!=0?View.GONE:View.VISIBLE);
        if (!ServerHandler.isLoggedIn()) {
            holder.followText.setVisibility(View.VISIBLE);
        }else if (user.getId() == ServerHandler.getCurrentUserId()){
            holder.followText.setVisibility(View.GONE);
        }

        // 印章
        if (ValidationUtils.isStringNotEmpty(user.getStamp_url())) {
            holder.getStampView().setVisibility(View.VISIBLE);
            ImageLoader.loadImage(context, user.getStamp_url(), 0, holder.getStampView());
        } else {
            holder.getStampView().setVisibility(View.GONE);
        }

        // Posted so it runs on the UI thread after this bind returns; it replaces the content text
        // with expandable rich text that carries the fine and top flags.
        contentText.post(new Runnable() {
            @Override
            public void run() {
                String itemId = params.get("itemId");
                String topicId = params.get("topicId");
                RichTextHelper.setExpandableTextWithIcons(context, contentText, target.getContent(),
                        target.is_fine() == 1 ? true : false,
                        topicId,
                        itemId,
                        target.is_top() == 1 ? true : false);
            }
        });
        // Browse count, the "次浏览" suffix and five spaces, then the relative post time.
        holder.browseText.setText(item.getTarget().getBrowse_count()+"次浏览     "+OrmliteUtils.getRelativeTime(DateUtils.parseDateTime(item.getTime())));
        // Expects a non-null location; an empty full name hides the label.
        if (target.getLocation().getFullName().equals("")) {
            holder.locationText.setVisibility(View.GONE);
        } else {
            holder.locationText.setVisibility(View.VISIBLE);
            holder.locationText.setText(target.getLocation().getFullName());
        }
        if (target.is_week_rank_content() == 1) {
            holder.rankText.setText(2131886752);
            holder.rankText.setVisibility(View.VISIBLE);
            holder.rankText.setOnClickListener(clickListener);
        }else {
            holder.rankText.setVisibility(View.GONE);
        }

        // VIP用户需要设置用户名的颜色
        if (user.getVip() != 0) {
            holder.getVipView().setVisibility(View.VISIBLE);
            holder.nameText.setTextColor(ContextCompat.getColor(MyApplication.getAppContext(), 2131099848));
        } else {
            holder.getVipView().setVisibility(View.GONE);
            holder.nameText.setTextColor(ContextCompat.getColor(MyApplication.getAppContext(), 2131100368));
        }
    }

    /**
     * One thumbnail cell of the photo grid; it holds only the image view.
     */
    public class PhotoRecyclerHolder extends RecyclerView.ViewHolder {
        ImageView photoView;

        public PhotoRecyclerHolder(View view) {
            super(view);

            photoView = (ImageView) view.findViewById(R.id.image);
        }

        ImageView getPhotoView() {
            return photoView;
        }

    }

    /**
     * Views of a goods card; the tag container is cleared and refilled on each bind.
     */
    public class GoodsCardHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView titleView;
        private TextView signedTextView;
        private ConstraintLayout container;
        private TextView btnTextView;
        private LinearLayout tagContainer;

        public GoodsCardHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.con_container);
            icon = itemView.findViewById(R.id.iv_icon);
            titleView = itemView.findViewById(R.id.tv_title);
            signedTextView = itemView.findViewById(R.id.tv_desc);
            btnTextView = itemView.findViewById(R.id.tv_btn);

            tagContainer = itemView.findViewById(R.id.ll_tag_container);
        }

        public ConstraintLayout getContainer() {
            return container;
        }

        public TextView getBtnTextView() {
            return btnTextView;
        }

        public TextView getTitleView() {
            return titleView;
        }

        public TextView getSignedTextView() {
            return signedTextView;
        }

        public ImageView getIcon() {
            return icon;
        }

        public LinearLayout getTagContainer() {
            return tagContainer;
        }
    }

    /**
     * Inner grid adapter. photos drives the cell count and thumbnails, and displayPhotos drives
     * the paths sent to the preview. In this file both are the holder's same list, and item
     * supplies the tracking fields.
     */
    public class PhotoRecyclerAdapter extends RecyclerView.Adapter {
        Context context;
        List<TopicAllFragEntity.Target.Photo> photos;
        List<TopicAllFragEntity.Target.Photo> displayPhotos;
        TopicAllFragEntity.Ob item;

        public PhotoRecyclerAdapter(Context context, List<TopicAllFragEntity.Target.Photo> photos,
                                    List<TopicAllFragEntity.Target.Photo> displayPhotos, TopicAllFragEntity.Ob item) {
            this.context = context;
            this.photos = photos;
            this.displayPhotos = displayPhotos;
            this.item = item;
        }

        @Override
        public int getItemCount() {
            // A null photo list gives an empty grid.
            return photos != null ? photos.size() : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the root's XML layout params are not applied and the
            // grid's layout manager gives the cell its default params.
            View v = LayoutInflater.from(context)
                .inflate(2131559663,null);

            return new PhotoRecyclerHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoRecyclerHolder holder1 = (PhotoRecyclerHolder) holder;
            TopicAllFragEntity.Target.Photo photo = photos.get(position);

            String url = photo.getLogo_path();
            ImageLoader.loadImage(context, url, 2131233922, holder1.getPhotoView());
            // A tap reports event 52304009 with the cell's index as position, collects the
            // full-size paths of every shown photo in order, and opens the multi-photo preview at
            // the tapped index.
            holder1.getPhotoView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Map<String, String> params = new HashMap<>();
                    params.put("itemId", "" + item.getTarget().getId());
                    params.put("itemType", item.getTarget_type());
                    params.put("topicId", item.getTopic_id() == 0 ? " " : "" + item.getTopic_id());
                    params.put("position", "" + position);
                    params.put("sceneId", "" + sceneId);
                    sendTrackEvent(52304009, params);

                    ArrayList<String> paths = new ArrayList<>();
                    for (int i = 0; i<getDisplayPhotos().size(); ++i) {
                        paths.add(((TopicAllFragEntity.Target.Photo) getDisplayPhotos().get(i)).getPhoto_path());
                    }
                    PhotoMultiPreviewActivity.showActivity(getContext(), paths, false, false, position, false);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }

        List getDisplayPhotos() {
            return displayPhotos;
        }

        Context getContext() {
            return context;
        }
    }

    /**
     * One instance per holder. bind, setHolder and setPosition must run on each bind before any
     * click, because onClick reads these fields and not the view's own data. Each click builds
     * fresh event params with the current sceneId and dispatches on the clicked view's id.
     */
    public class ItemClickListener implements View.OnClickListener {
        int position;
        RecyclerView.ViewHolder holder;
        TopicAllFragEntity.Target target;
        TopicAllFragEntity.User user;
        TopicAllFragEntity.Ob item;

        public void bind(TopicAllFragEntity.Ob item) {
            this.item = item;
            this.target = item.getTarget();
            this.user = item.getUser();
        }

        public ItemClickListener(){}

        public void setPosition(int position) {
            this.position = position;
        }

        public void setHolder(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View view) {
            Map<String, String> params = new HashMap<>();
            params.put("itemId", "" + item.getTarget().getId());
            params.put("itemType", item.getTarget_type());
            params.put("topicId", item.getTopic_id() == 0 ? " " : "" + item.getTopic_id());
            params.put("position", "" + position);
            params.put("sceneId", "" + sceneId);
            JSONObject jsonObject;
            switch (view.getId()) {
                // Single-photo card: the preview opens with just that one photo.
                case R.id.iv_photo:
                    ArrayList<String> paths = new ArrayList<>();
                    paths.add(target.getPhotos().get(0).getPhoto_path());
                    PhotoMultiPreviewActivity.showActivity(context, paths, false, false, 0, false);

                    break;
                // Photo slots 1 to 5 all send the full photo list; only the start index differs,
                // from 0 for slot 1 to 4 for slot 5.
                case R.id.iv_photo1:
                    ArrayList<String> paths1 = new ArrayList<>();
                    for (int i = 0;i<target.getPhotos().size();++i) {
                        paths1.add(target.getPhotos().get(i).getPhoto_path());
                    }
                    PhotoMultiPreviewActivity.showActivity(context, paths1, false, false, 0, false);

                    break;
                case R.id.iv_photo2:
                    ArrayList<String> paths2 = new ArrayList<>();
                    for (int i = 0;i<target.getPhotos().size();++i) {
                        paths2.add(target.getPhotos().get(i).getPhoto_path());
                    }
                    PhotoMultiPreviewActivity.showActivity(context, paths2, false, false, 1, false);

                    break;
                case R.id.iv_photo3:
                    ArrayList<String> paths3 = new ArrayList<>();
                    for (int i = 0;i<target.getPhotos().size();++i) {
                        paths3.add(target.getPhotos().get(i).getPhoto_path());
                    }
                    PhotoMultiPreviewActivity.showActivity(context, paths3, false, false, 2, false);

                    break;
                case R.id.iv_photo4:
                    ArrayList<String> paths4 = new ArrayList<>();
                    for (int i = 0;i<target.getPhotos().size();++i) {
                        paths4.add(target.getPhotos().get(i).getPhoto_path());
                    }
                    PhotoMultiPreviewActivity.showActivity(context, paths4, false, false, 3, false);

                    break;
                case R.id.iv_photo5:
                    ArrayList<String> paths5 = new ArrayList<>();
                    for (int i = 0;i<target.getPhotos().size();++i) {
                        paths5.add(target.getPhotos().get(i).getPhoto_path());
                    }
                    PhotoMultiPreviewActivity.showActivity(context, paths5, false, false, 4, false);

                    break;
                // Opens the ranking screen; this id is wired only while the row shows the
                // weekly-rank label.
                case R.id.tv_rank:
                {
                    Intent intent = new Intent(context, TopicRankingActivity.class);
                    context.startActivity(intent);

                    break;
                }
                // Digest badge: reports its event, then follows the target's hot route JSON.
                case R.id.iv_digest:
                    sendTrackEvent(52304014, params);

                    jsonObject = new JSONObject(target.getHot_route());
                    jumpToRoute(jsonObject);
                    break;
                case R.id.share_text:
                    // Video, album and short share. If the target is expired and its nonzero
                    // author id is the current user, a VIP prompt is shown instead and the method
                    // returns early, so the tracking call is made before return. Otherwise a video
                    // share body with the adapter's tracking fields is opened and the share event
                    // is sent.
                    if (("video".equals(item.getTarget_type()) || "short".equals(item.getTarget_type())
                            || "album".equals(item.getTarget_type()))) {
                        if (target != null && target.getExpired() == 1 ){
                            if (user.getId()!=0) {
                                if (user.getId() == ServerHandler.getCurrentUserId()) {
                                    VipDialogHelper.showVipPrompt(context, MyApplication.getToString(2131888325), quanId);
                                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                                    return;
                                }
                            }
                        }
                        RequestShareBody shareBody = new RequestShareBody();
                        shareBody.id = target.getId() + "";
                        shareBody.kind = "video";
                        shareBody.dm_scene_id = dmSceneId;
                        shareBody.dm_trace_id = dmTraceId;
                        shareBody.dm_item_id = item.getDm_item_id();
                        shareBody.place = ColorvPlace.quan.name();
                        CommonShareActivity.Companion.start(context, shareBody);
                        sendTrackEvent(52304012, params);
                    }

                    // Content share needs login, but the share event is sent even when the login
                    // check fails.
                    if ("content".equals(item.getTarget_type())) {
                        BaseTarget target = item.getTarget();

                        if (checkLogin("share")) {
                            RequestShareBody shareBody = new RequestShareBody();
                            shareBody.id = target.getId() + "";
                            shareBody.kind = "topic_content";
                            shareBody.place = ColorvPlace.quan.name();
                            CommonShareActivity.Companion.start(context, shareBody);
                        }
                        sendTrackEvent(52304012, params);
                    }
                    break;
                // Card header of a photo or grid row: reports the header event, then follows the
                // target's route.
                case R.id.card_layout:
                    StatUtil.onEvent(52304006, params);

                    jsonObject = new JSONObject(target.getRoute());
                    jumpToRoute(jsonObject);
                    break;
                case R.id.iv_loaction:
                    UnifyJumpHandler.INS.jump(context, target.getLocation_route(), false);

                    StatUtil.onEvent(53205007, params);
                    break;
                // A null user skips everything but the auto-track call. On media rows showCover is
                // cleared, so the next media bind doesn't put the cover back over the player.
                case R.id.iv_avatar:
                    if (user==null){
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                    if (holder instanceof MediaHolder) {
                        showCover = false;
                    }
                    sendTrackEvent(52304007, params);

                    UserDetailActivity.Companion.start(context, item.getUser().getId());
                    break;
                // 视频item的点赞
                case 2131365584:
                    sendTrackEvent(52304011, params);

                    toggleMediaLike(item, (MediaHolder) holder);
                    break;
                // Text and layout like targets of photo and grid rows go to the server-confirmed
                // toggleLike with that holder's like text.
                case R.id.like_text:
                case R.id.like_layout: {
                    sendTrackEvent(52304011, params);

                    toggleLike(item, target.getId()+"", ((TopicBaseHolder) holder).likeText, ((TopicBaseHolder) holder));
                    break;
                }
                // Photo and grid rows follow the comment route JSON; media rows have their own
                // comment listener attached in onBindViewHolder.
                case R.id.comment_text: {
                    sendTrackEvent(52304010, params);

                    jsonObject = new JSONObject(target.getComment_route());
                    jumpToRoute(jsonObject);
                    break;
                }
                case R.id.follow_text:
                    followUser(item, view);
                    break;
            }
            // Runs for every case that breaks out of the switch; the early returns above call it
            // themselves.
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }

    /**
     * Base for photo and grid rows. It finds the shared header and footer views and points the
     * avatar, header, like, comment, share, location and follow views at one ItemClickListener.
     * The rank label's listener is set later, during a bind.
     */
    public class TopicBaseHolder extends RecyclerView.ViewHolder {
        public ItemClickListener clickListener;

        public VipPendantHeaderView avatarView;
        public TextView nameText;
        public TextView browseText;
        public TextView rankText;
        public TextView contentText;
        public TextView likeText;
        public LinearLayout likeLayout;
        public TextView commentText;
        public TextView shareText;
        public LinearLayout shareLayout;
        public TextView followText;
        public TextView locationText;
        public RelativeLayout headerLayout;
        private ImageView stampView;
        private ImageView vipView;
        private LottieAnimationView likeAnimation;

        public TopicBaseHolder(View itemView) {
            super(itemView);

            // Created before the views are looked up so each one can be wired to it right away.
            clickListener = new ItemClickListener();

            avatarView = (VipPendantHeaderView) itemView.findViewById(R.id.iv_avatar);
            avatarView.setOnClickListener(clickListener);
            stampView = (ImageView) itemView.findViewById(R.id.iv_stamp);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            browseText = (TextView) itemView.findViewById(R.id.tv_browse_count);
            headerLayout = (RelativeLayout) itemView.findViewById(R.id.card_layout);
            headerLayout.setOnClickListener(clickListener);
            browseText = (TextView) itemView.findViewById(R.id.tv_browse_count);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
            likeText = (TextView) itemView.findViewById(R.id.like_text);
            likeLayout = (LinearLayout) itemView.findViewById(R.id.like_layout);
            commentText = (TextView) itemView.findViewById(R.id.comment_text);
            shareText = (TextView) itemView.findViewById(R.id.share_text);
            shareLayout = (LinearLayout) itemView.findViewById(R.id.share_layout);

            likeText.setOnClickListener(clickListener);
            likeLayout.setOnClickListener(clickListener);
            commentText.setOnClickListener(clickListener);
            shareText.setOnClickListener(clickListener);
            shareLayout.setOnClickListener(clickListener);

            locationText = (TextView) itemView.findViewById(R.id.iv_loaction);
            locationText.setOnClickListener(clickListener);

            rankText = (TextView) itemView.findViewById(R.id.tv_rank);

            followText = (TextView) itemView.findViewById(R.id.follow_text);
            followText.setOnClickListener(clickListener);

            likeAnimation = (LottieAnimationView) itemView.findViewById(R.id.like_animation);

            vipView = (ImageView) itemView.findViewById(R.id.iv_vip);
        }

        public ImageView getStampView() {
            return stampView;
        }

        public ImageView getVipView() {
            return vipView;
        }

        public LottieAnimationView getLikeAnimation() {
            return likeAnimation;
        }
    }

    /**
     * Adds the single photo and the card that onBindViewHolder sizes by aspect ratio; a tap on the
     * photo goes to the iv_photo case.
     */
    public class TopicOnePhotoHolder extends TopicBaseHolder {
        private CardView cardView;
        private ImageView photoView;

        public TopicOnePhotoHolder(View itemView) {
            super(itemView);

            photoView = (ImageView) itemView.findViewById(R.id.iv_photo);
            photoView.setOnClickListener(clickListener);

            cardView = itemView.findViewById(R.id.fl_cover);
        }

        public ImageView getPhotoView() {
            return photoView;
        }

        public CardView getCardView() {
            return cardView;
        }
    }

    /**
     * Two photo slots added to the shared row views.
     */
    public class TopicTwoPhotoHolder extends TopicBaseHolder {
        private ImageView photoView1;
        private ImageView photoView2;

        ImageView getPhotoView1() {
            return photoView1;
        }

        ImageView getPhotoView2() {
            return photoView2;
        }

        TopicTwoPhotoHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Three photo slots added to the shared row views.
     */
    public class TopicThreePhotoHolder extends TopicBaseHolder {
        private ImageView photoView1;
        private ImageView photoView2;
        private ImageView photoView3;

        ImageView getPhotoView1() {
            return photoView1;
        }

        ImageView getPhotoView2() {
            return photoView2;
        }

        ImageView getPhotoView3() {
            return photoView3;
        }

        TopicThreePhotoHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Four photo slots added to the shared row views.
     */
    public class TopicFourPhotoHolder extends TopicBaseHolder {
        private ImageView photoView1;
        private ImageView photoView2;
        private ImageView photoView3;
        private ImageView photoView4;

        ImageView getPhotoView1() { return photoView1; }

        ImageView getPhotoView2() { return photoView2; }

        ImageView getPhotoView3() { return photoView3; }

        ImageView getPhotoView4() { return photoView4; }

        TopicFourPhotoHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Five photo slots added to the shared row views.
     */
    public class TopicFivePhotoHolder extends TopicBaseHolder {
        private ImageView photoView1;
        private ImageView photoView2;
        private ImageView photoView3;
        private ImageView photoView4;
        private ImageView photoView5;

        ImageView getPhotoView1() { return photoView1; }

        ImageView getPhotoView2() { return photoView2; }

        ImageView getPhotoView3() { return photoView3; }

        ImageView getPhotoView4() { return photoView4; }

        ImageView getPhotoView5() { return photoView5; }

        TopicFivePhotoHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Grid row. photoItems is one list that lives as long as the holder, and it is cleared and
     * refilled on each bind. photoAdapter is replaced on every bind.
     */
    public class TopicZeroSixAboveHolder extends TopicBaseHolder {
        private TextView countText;
        private RecyclerView photoList;
        private LinearLayout moreLayout;
        private TextView moreText;
        private List<TopicAllFragEntity.Target.Photo> photoItems;
        private PhotoRecyclerAdapter photoAdapter;
        private RelativeLayout photoLayout;

        List getPhotoItems() {
            return photoItems;
        }

        PhotoRecyclerAdapter getPhotoAdapter() {
            return photoAdapter;
        }

        void setPhotoAdapter(PhotoRecyclerAdapter photoAdapter) {
            this.photoAdapter = photoAdapter;
        }

        LinearLayout getMoreLayout() {
            return moreLayout;
        }

        RecyclerView getPhotoList() {
            return photoList;
        }

        public TopicZeroSixAboveHolder(View itemView) {
            super(itemView);

            countText = (TextView) itemView.findViewById(R.id.tv_photo_count);
            photoList = (RecyclerView) itemView.findViewById(R.id.rv_photo_list);
            photoLayout = (RelativeLayout) itemView.findViewById(R.id.photo_layout);
            photoItems = new ArrayList<>();
            moreLayout = (LinearLayout) itemView.findViewById(R.id.tv_more_layout);
            moreText = (TextView) itemView.findViewById(R.id.tv_more_text);
        }
    }
    
    /**
     * Shows the notice text of a notice entry; its presence stops load-more for the whole list.
     */
    public class NoticeHolder extends RecyclerView.ViewHolder {
        private TextView noticeText;

        TextView getNoticeText() { return noticeText; }

        public NoticeHolder(View itemView) {
            super(itemView);

            noticeText = (TextView) itemView.findViewById(R.id.big_notice1);
        }
    }

    // Blank holder
    public class BlankHolder extends RecyclerView.ViewHolder {
        /**
         * Holder for the trailing blank entry; nothing is bound into it.
         */
        public BlankHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Video row views. Tap targets on the avatar, digest badge, like, share, follow and location
     * go to clickListener; play, cover, fullscreen, header and comment get listeners during each
     * bind.
     */
    public class MediaHolder extends RecyclerView.ViewHolder {
        private TextView timeText;
        private TextView titleText;
        private RelativeLayout coverLayout;
        private ImageView playButton;
        private LinearLayout fullscreenLayout;
        private QuanPlayer player;
        private ImageView coverImage;
        private TextView likeText;
        private TextView commentText;
        private TextView shareText;
        private ImageView playIcon;
        private LinearLayout headerLayout;
        private ImageView borderImage;
        private LottieAnimationView likeAnimation;
        private VipPendantHeaderView avatarView;
        private TextView userNameText;
        private ImageView vipView;
        private ImageView stampView;
        private ImageView digestBadge;
        private TextView countText;
        private TextView followText;
        public TextView locationText;
        public TextView rankText;
        private TextView playCountText;
        /**
         * The header's top margin as inflated, kept so rows other than the first can get it back
         * after a recycled first-row holder.
         */
        private int headerTopMargin;

        LottieAnimationView getLikeAnimation() { return likeAnimation; }

        VipPendantHeaderView getAvatarView() {
            return avatarView;
        }

        TextView getUserNameText() {
            return userNameText;
        }

        TextView getPlayCountText() {
            return playCountText;
        }

        ImageView getVipView() {
            return vipView;
        }

        TextView getFollowText() {
            return followText;
        }

        ImageView getStampView() {
            return stampView;
        }

        TextView getTitleText() {
            return titleText;
        }

        TextView getLikeText() {
            return likeText;
        }

        TextView getCommentText() {
            return commentText;
        }

        TextView getShareText() {
            return shareText;
        }

        QuanPlayer getPlayer() {
            return player;
        }

        ImageView getBorderImage() {
            return borderImage;
        }

        RelativeLayout getCoverLayout() {
            return coverLayout;
        }

        ImageView getCoverImage() {
            return coverImage;
        }

        ImageView getPlayButton() {
            return playButton;
        }

        ImageView getPlayIcon() {
            return playIcon;
        }

        LinearLayout getFullscreenLayout() {
            return fullscreenLayout;
        }

        ImageView getDigestBadge() {
            return digestBadge;
        }

        /**
         * Field initializers run before the constructor body, so this listener already exists when
         * the constructor attaches it.
         */
        ItemClickListener clickListener = new ItemClickListener();

        ItemClickListener getClickListener() { return clickListener; }

        LinearLayout getHeaderLayout() { return  headerLayout; }

        TextView getTimeText() { return timeText; }

        public MediaHolder(View itemView) {
            super(itemView);

            headerLayout = (LinearLayout) itemView.findViewById(R.id.header_layout);
            // Read once here from the layout, before any bind has changed it.
            headerTopMargin = ((ViewGroup.MarginLayoutParams) headerLayout.getLayoutParams()).topMargin;

            avatarView = (VipPendantHeaderView) itemView.findViewById(R.id.iv_avatar);
            avatarView.setOnClickListener(clickListener);
            stampView = (ImageView) itemView.findViewById(R.id.iv_stamp);

            userNameText = (TextView) itemView.findViewById(R.id.tv_name);
            borderImage = (ImageView) itemView.findViewById(R.id.iv_border);
            vipView = (ImageView) itemView.findViewById(2131364603);

            countText = (TextView) itemView.findViewById(2131370032);
            timeText = (TextView) itemView.findViewById(2131368602);
            titleText = (TextView) itemView.findViewById(2131363836);
            coverLayout = (RelativeLayout) itemView.findViewById(R.id.video_cover);
            playButton = (ImageView) itemView.findViewById(R.id.play_button);
            player = itemView.findViewById(R.id.jz_video);

            digestBadge = (ImageView) itemView.findViewById(R.id.iv_digest);

            digestBadge.setOnClickListener(clickListener);
            likeAnimation = (LottieAnimationView) itemView.findViewById(R.id.like_animation);

            // Found by the same numeric id that ItemClickListener's media-like case matches on.
            likeText = (TextView) itemView.findViewById(2131365584);
            commentText = (TextView) itemView.findViewById(2131362730);
            shareText = (TextView) itemView.findViewById(R.id.share_text);

            // Only like and share are wired here; comment text is wired during each bind instead.
            likeText.setOnClickListener(clickListener);
            shareText.setOnClickListener(clickListener);

            playIcon = (ImageView) itemView.findViewById(R.id.play_icon);
            coverImage = (ImageView) itemView.findViewById(R.id.cover_image);

            fullscreenLayout = (LinearLayout) itemView.findViewById(R.id.fullscreen_layout);

            followText = (TextView) itemView.findViewById(R.id.follow_text);
            followText.setOnClickListener(clickListener);

            locationText = (TextView) itemView.findViewById(R.id.iv_loaction);
            locationText.setOnClickListener(clickListener);

            rankText = (TextView) itemView.findViewById(R.id.tv_rank);

            playCountText = (TextView) itemView.findViewById(R.id.tv_play_count);
        }
    }
}
