/*
 * Shows a user's posted items in a RecyclerView, playing video-type items inline and routing every
 * tap to detail, share, like, follow or jump pages. getItemViewType maps each item's target type
 * to a view-type code, and onCreateViewHolder builds a MediaHolder only for code 2; every other
 * code gets a DefaultViewHolder. onBindViewHolder fills a holder and wires its listeners, and
 * ItemClickListener dispatches shared taps by view id. Tapping into an item stores it in
 * currentData so that loadCurrentData can later refresh its counts from the server. The
 * autoPlayEnabled and showCover flags are one-shot: each is cleared before a rebind and restored
 * by the next MediaHolder bind.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.policy.JzvdManager;

import analytics2.StatUtil;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.UserCourseData;
import cn.galvivo.consts.ColorvPlace;
import cn.galvivo.consts.TargetType;
import cn.galvivo.evvivo.ui.RoundRectImageView;
import cn.galvivo.evvivo.ui.playerview.JZMediaExo;
import cn.galvivo.evvivo.ui.playerview.JZMediaIjk;
import cn.galvivo.modules.login_register.ui.activity.DefaultWechatLoginActivity;
import cn.galvivo.modules.main.model.bean.MainHot3Bean;
import cn.galvivo.modules.main.model.bean.RequestShareBody;
import cn.galvivo.modules.main.ui.activity.VideoPlayWithCommentActivity_B;
import cn.galvivo.modules.main.ui.activity.VideoPlayWithCommentActivity2;
import cn.galvivo.modules.main.ui.activity.VideoVerifyActivity;
import cn.galvivo.modules.main.ui.fragment.Quan5Fragment;
import cn.galvivo.modules.main.ui.fragment.UserVideoFragment;
import cn.galvivo.modules.main.ui.views.QuanPlayer;
import cn.galvivo.modules.short_film.fragment.CopyMakeNewAlbumDialogFragment;
import cn.galvivo.modules.short_film.fragment.CopyMakeShortFilmDialogFragment;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.net.ServerApi;
import cn.galvivo.ormlite.OrmliteUtils;
import cn.galvivo.ui.activity.CommonShareActivity;
import cn.galvivo.ui.activity.UserDetailActivity;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.VipPendantHeaderView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.NumberFormatUtil;
import cn.jzvd.JZDataSource;
import cn.jzvd.JZMediaInterface;
import cn.jzvd.Jzvd;

import com.airbnb.lottie.LottieAnimationView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import json.JsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util2.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import app.richtext.RichTextHelper;

import vipdialog.VipDialogHelper;

/**
 * The adapter is declared with the raw RecyclerView.Adapter type, so onBindViewHolder and the
 * detach hook check each holder's class with instanceof and cast it themselves.
 */
public class UserCourseAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Stays null until setItems runs; getItemCount treats null as zero items, but addItems calls
     * size() on it and so needs setItems to have been called first.
     */
    private List<UserCourseData> courseList;
    /**
     * One-shot flag read by the next MediaHolder bind. When it is false, that bind skips the
     * player's setUp so the current data source and playback survive a rebind. The bind then sets
     * it back to true. loadCurrentData, playVideo and both like toggles clear it just before the
     * row is rebound.
     */
    private boolean autoPlayEnabled = true;

    /**
     * Adapter position of the row whose play button was tapped last; refreshSelected rebinds that
     * row.
     */
    private int selectedPosition;
    /**
     * One-shot flag like autoPlayEnabled. When it is false, the next MediaHolder bind leaves the
     * cover image, blurred back image and play button as they are, so a video that is already
     * playing stays uncovered after a like refresh. The bind then sets it back to true.
     */
    private boolean showCover = true;
    /**
     * Each bind puts its position here with an empty string as the value; the map is keyed by
     * position.
     */
    private HashMap<Integer, String> boundPositions;

    /**
     * The item the user last opened from a row. loadCurrentData refreshes it and removeCurrent
     * deletes it. It is set before leaving for another page and cleared once a refresh for the
     * same item succeeds.
     */
    private UserCourseData currentData;

    /**
     * Set from outside the adapter. It is passed to the player as its place, to the VIP prompt and
     * to every like request.
     */
    public String quanKeyword;
    /**
     * Set from outside the adapter, and copied into share bodies and like requests together with
     * dmTraceId.
     */
    public String dmSceneId;
    public String dmTraceId;

    /**
     * The container that playVideo last removed a playing player from.
     */
    private ViewGroup parentView;
    /**
     * True while a loadCurrentData request is in flight, so further calls return at once rather
     * than starting a second fetch.
     */
    private boolean isLoading;
    /**
     * Sent as "pgc_user_id" in the stat event fired when a media row's content area is tapped.
     */
    private int pageSource;

    /**
     * The context is used for inflation, resources, image loading and launching pages. In the
     * use-template branch it is also cast to BaseActivity.
     */
    public UserCourseAdapter(Context context, int pageSource) {
        this.context = context;
        this.boundPositions = new HashMap<>();
        this.pageSource = pageSource;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so addItems and removeItem later change
     * that same list. Every row is rebound.
     */
    public void setItems(List<UserCourseData> list) {
        courseList = list;
        notifyDataSetChanged();
    }

    /**
     * Appends to the existing list and announces only the new range. For example, with 10 items
     * and 5 added, it reports an insertion of 5 starting at position 10.
     */
    public void addItems(List<UserCourseData> list) {
        int start = courseList.size();
        courseList.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    public List<UserCourseData> getItems() {
        return courseList;
    }

    /**
     * Returns true when a user is logged in. Otherwise it opens the login page with the given
     * reason and returns false, and the caller abandons the action.
     */
    private boolean checkLogin(String message) {
        if (ServerHandler.isLoggedIn()) {
            return true;
        }
        DefaultWechatLoginActivity.showActivity(context, message, false);
        return false;
    }

    public void refreshSelected() {
        notifyItemChanged(selectedPosition);
    }

    /**
     * Runs on the AsyncTask worker thread in loadCurrentData. It asks the server for the item by
     * its quan id, passing the list of target types.
     */
    private UserCourseData fetchVideo(Integer quanId) {
        return ServerApi.getQuanCourse(quanId, TargetType.video, TargetType.album, TargetType.photos, TargetType.shoot, TargetType.content);
    }

    /**
     * Refreshes the like, comment and follow data of currentData, typically after returning from a
     * detail page. The call does nothing while a previous request is running or when no item was
     * opened.
     */
    public void loadCurrentData() {
        if (isLoading) {
            return;
        }
        if(currentData != null){
            isLoading = true;
            // For video-type items, the rebind that follows a successful fetch must not set up the
            // player again, so the one-shot autoplay flag is cleared here.
            if("video".equals(currentData.getTargetType()) || "album".equals(currentData.getTargetType()) || "short".equals(currentData.getTargetType())) {
                autoPlayEnabled = false;
            }
            // The fetch runs off the main thread, and onPreExecute and onPostExecute run on the
            // main thread, so the adapter is only notified from the UI thread.
            new AsyncTask<String, Void, UserCourseData>() {
                private int quanId;
                private UserCourseData item;
                @Override
                protected void onPreExecute() {
                    // The item is captured on the main thread before the fetch starts. A result is
                    // therefore written to the item that was current when the request began, even
                    // if the user opens another item meanwhile.
                    item = currentData;
                    quanId = currentData == null ? 0 : currentData.getQuan_id();
                }

                @Override
                protected UserCourseData doInBackground(String... strings) {
                    return fetchVideo(quanId);
                }

                @Override
                protected void onPostExecute(UserCourseData s) {
                    // A null result leaves the item untouched and is handled in the else branch.
                    if (s != null) {
                        item.setLiked(s.isLiked());
                        item.setLikeCount(s.getLikeCount());
                        item.setCommentCount(s.getCommentCount());
                        item.setFollow_status(s.isFollow_status());
                        // The row is found again by identity in the current list, because its
                        // position may have changed while the request ran.
                        notifyItemChanged(getItems().indexOf(item));
                        // currentData is cleared only if it still points at the refreshed item. A
                        // newer item that the user opened meanwhile stays queued for its own
                        // refresh.
                        if (currentData == item) {
                            currentData = null;
                        }
                    } else {
                        // No rebind follows, so the next bind sets up its player again.
                        autoPlayEnabled = true;
                    }
                    // isLoading is cleared whether or not the fetch returns data.
                    isLoading = false;
                }
            }.execute();
        }
    }

    /** The page left the screen (UserCourseFragment's onPause, or its tab hidden): the list's video pauses. */
    public void pause() {
        Jzvd.goOnPlayOnPause();
    }

    /**
     * Does nothing when no item has been opened, because removeItem returns on null.
     */
    public void removeCurrent() {
        removeItem(currentData);
    }

    /**
     * Returns without change on an empty list, a null item or an item that is not in the list.
     */
    public void removeItem(UserCourseData data) {
        if (ValidationUtils.isCollectionEmpty(courseList) || data == null) {
            return;
        }
        int pos = courseList.indexOf(data);
        if(pos < 0) {
            return;
        }
        // After the removal, every row from the removed position onward is re-announced as
        // changed, so those rows rebind and pick up their new positions. For example, removing
        // position 1 from 5 items leaves 4, and rows 1 to 3 are rebound.
        courseList.remove(data);
        notifyItemRemoved(pos);
        if (pos < courseList.size()) {
            notifyItemRangeChanged(pos, courseList.size() - pos);
        }
    }

    /**
     * Plays the like animation once on the given view. It does nothing for a null view or one that
     * is already animating, which keeps repeated taps from stacking runs.
     */
    public void animateLike(final LottieAnimationView view) {
        if(view == null || view.isAnimating()){
            return;
        }
        // The listener shows the view only while the animation runs. On end or cancel it hides the
        // view again and removes itself, so a reused view does not gather one listener per like.
        view.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                view.setVisibility(View.GONE);
                view.removeAnimatorListener(this);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                view.setVisibility(View.GONE);
                view.removeAnimatorListener(this);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        view.playAnimation();
    }

    @Override
    public int getItemCount() {
        return courseList == null ? 0 : courseList.size();
    }

    /**
     * Uses the item's target type and the size of its "photos" array. The target type must not be
     * null, because a switch on a null String throws a NullPointerException, and getTarget() must
     * return an object.
     */
    @Override
    public int getItemViewType(int position) {
        String targetType = courseList.get(position).getTargetType();
        // Read for every item, but only used for content items; a missing "photos" array there
        // counts as an empty one.
        JSONArray jsonArray = courseList.get(position).getTarget().optJSONArray("photos");
        // Maps video, album and short to 2; live to 3; ktv_video to 10; and any other type to 0.
        // Only code 2 leads to a MediaHolder in onCreateViewHolder.
        switch (targetType) {
            case "video":
            case "album":
            case "short": {
                return 2;
            }
            case "live": {
                return 3;
            }
            case "ktv_video": {
                return 10;
            }
            case "content": {
                // Content items are split by photo count. One photo gives 5, while zero or two to
                // nine photos give 4. For example, 3 photos give 4 and 12 photos fall to the
                // default of 0.
                switch (jsonArray == null ? 0 : jsonArray.length()) {
                    case 1:
                        return 5;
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
                    default:
                        return 0;
                }
            }
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // Every view type starts with a DefaultViewHolder, and only type 2 replaces it with an
        // inflated MediaHolder.
        RecyclerView.ViewHolder viewHolder = new DefaultViewHolder(context);
        if (viewType == 2) {
            // The layout is inflated against the parent for its layout params but not attached,
            // because RecyclerView attaches item views itself.
            View video_view = LayoutInflater.from(context).inflate(R.layout.item_user_video, parent, false);
            viewHolder = new MediaHolder(video_view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final UserCourseData data = courseList.get(position);
        final JSONObject target = data.getTarget();
        final UserCourseData.User user = data.getUser();
        final Map<String, String> params = buildParams(data);
        boundPositions.put(position, "");
        if (viewHolder instanceof MediaHolder) {
            // The video fields are parsed again from the target JSON on every bind, and the
            // closures below capture this parsed copy.
            final UserCourseData.Video video = JsonUtil.fromJson(target, UserCourseData.Video.class);
            final MediaHolder holder = (MediaHolder) viewHolder;
            // Holders are reused for different items, so the shared click listener is given the
            // current item, holder and position on each bind before any tap can reach it.
            holder.clickListener.setData(data);

            // Recommended items get a flat background colour, and other items a bordered drawable.
            // Both branches show the same relative time.
            if (data.getIs_recommend()) {
                holder.contentLayout.setBackgroundColor(Color.parseColor("#FFF8F9FB"));
                holder.timeText.setText(OrmliteUtils.getMySringTime(data.getTime()));
            } else {
                holder.contentLayout.setBackgroundResource(R.drawable.rectangle_eeeee_btm);
                holder.timeText.setText(OrmliteUtils.getMySringTime(data.getTime()));
            }
            holder.clickListener.setHolder(holder);
            holder.clickListener.setPosition(position);
            holder.headerView.refreshUserUrl(user.icon_url, user.pendant_url);
            holder.nameText.setText(user.getName());
            // The play count is formatted by NumberFormatUtil before being placed into the string
            // resource.
            holder.playNumText.setText(context.getString(R.string.quan4_play_count, NumberFormatUtil.formatCount(video.play_count)));
            holder.playNumText.setVisibility(View.VISIBLE);

            //模板信息
            JSONObject templateJsonObject = target.optJSONObject("template_info");
            if (templateJsonObject != null) {
                MainHot3Bean.ItemsBean.TargetBean.TemplateInfo templateBean = JsonUtil.fromJson(templateJsonObject, MainHot3Bean.ItemsBean.TargetBean.TemplateInfo.class);
                if (templateBean != null) {
                    holder.templateLayout.setVisibility(View.VISIBLE);
                    if (user.getId() == ServerHandler.getCurrentUserId()) {
                        holder.useTemplateText.setText(R.string.prompt_use_his);
                    } else {
                        holder.useTemplateText.setText(R.string.find_alone);
                    }
                    // Three layouts are possible. With a template name, the name is shown without
                    // an icon, plus the audio line if there is an audio name. With only an audio
                    // name, that name takes the template slot with a music icon and music cover.
                    // With neither, both lines are hidden.
                    if (!TextUtils.isEmpty(templateBean.getTemplateName())) {
                        holder.templateNameText.setVisibility(View.VISIBLE);
                        holder.templateNameText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                        if ("video".equals(target.optString("race"))) {
                            holder.templateNameText.setText(templateBean.getTemplateName() + "");
                        } else if ("new_album".equals(target.optString("race"))) {
                            holder.templateNameText.setText(templateBean.getTemplateName() + "");
                        }
                        ImageLoader.loadLocalFile(context, templateBean.getLogo_url(), 0, holder.templateIcon);
                        if (!TextUtils.isEmpty(templateBean.getAudioName())) {
                            holder.audioNameText.setVisibility(View.VISIBLE);
                            holder.audioNameText.setText(templateBean.getAudioName());
                        } else {
                            holder.audioNameText.setVisibility(View.GONE);
                        }
                    } else if (!TextUtils.isEmpty(templateBean.getAudioName())) {
                        holder.audioNameText.setVisibility(View.GONE);
                        holder.templateNameText.setVisibility(View.VISIBLE);
                        holder.templateNameText.setText(templateBean.getAudioName());
                        holder.templateNameText.setCompoundDrawablesRelativeWithIntrinsicBounds(context.getDrawable(R.drawable.ic_music_logo), null, null, null);
                        holder.templateIcon.setImageResource(R.drawable.cover_music);
                    } else {
                        holder.templateNameText.setVisibility(View.GONE);
                        holder.audioNameText.setVisibility(View.GONE);
                    }
                    // The VIP tag is set on every bind, because a recycled holder may still show
                    // it from a previous item.
                    if (templateBean.getVipOnly()) {
                        holder.vipTagText.setVisibility(View.VISIBLE);
                    } else {
                        holder.vipTagText.setVisibility(View.GONE);
                    }
                } else {
                    holder.templateLayout.setVisibility(View.GONE);
                }
            } else {
                holder.templateLayout.setVisibility(View.GONE);
            }

            //显示位置信息
            if (video.location != null && ValidationUtils.isStringNotEmpty(video.location.full_name)) {
                holder.locationText.setVisibility(View.VISIBLE);
                holder.locationText.setText(video.location.full_name);
            } else {
                holder.locationText.setVisibility(View.GONE);
            }

            // VIP authors get a red name. Other authors get back the colours captured when the
            // holder was created, which undoes the red from an earlier VIP item bound to this
            // holder.
            if (0 != user.getVip()) {
                holder.vipLogo.setVisibility(View.VISIBLE);
                holder.nameText.setTextColor(Color.parseColor("#FFF55A45"));
            } else {
                holder.vipLogo.setVisibility(View.GONE);
                holder.nameText.setTextColor(holder.nameTextColors);
            }

            if (ValidationUtils.isStringNotEmpty(data.getTopic())) {
                holder.topicLayout.setVisibility(View.VISIBLE);
                holder.topicText.setVisibility(View.VISIBLE);
                holder.topicText.setText(data.getTopic());
            } else {
                holder.topicLayout.setVisibility(View.GONE);
                holder.topicText.setVisibility(View.GONE);
            }
            // A count of zero shows a fixed text label in place of the number, and the like icon
            // follows the item's liked flag.
            holder.likeText.setText(data.getLikeCount() == 0 ? "赞" : String.valueOf(data.getLikeCount()));
            holder.likeText.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(data.isLiked() ? R.drawable.ic_famous_praise_out : R.drawable.quan_ic_item_praise), null, null, null);
            holder.commentText.setText(data.getCommentCount() == 0 ? "评论" : String.valueOf(data.getCommentCount()));
            holder.shareText.setText(data.getShareCount() == 0 ? "分享" : String.valueOf(data.getShareCount()));

            holder.player.setShowShareView(true);
            holder.player.setEventExtraData("", "user");
            holder.player.setSlideId(video.id + "");
            // setUp is skipped only once after a like toggle, loadCurrentData or playVideo. The
            // reset on the next line means the following bind sets up the player again.
            if(autoPlayEnabled) {
                holder.player.setPlaceAndVideoId(quanKeyword, video.id);
                holder.player.setUp(new JZDataSource(video.mp4_url), 0, JZMediaExo.class);
            }
            autoPlayEnabled = true;
            ImageLoader.loadImageSimple(context, video.logo_url, holder.player.posterImageView);

            //处理富文本
            holder.titleText.post(new Runnable() {
                @Override
                public void run() {
                    if (video.video_censor == 1) {
                        RichTextHelper.setVerifyText(context, holder.titleText, video.name);
                        holder.censorText.setVisibility(View.VISIBLE);
                    } else {
                        String itemId = params.get("contentId");
                        String topicId = params.get("topic_id");
                        RichTextHelper.setExpandableText(context, holder.titleText, video.name, video.is_fine == 1, topicId, itemId);
                        holder.censorText.setVisibility(View.GONE);
                    }
                }
            });

            // A tap on the cover overlay acts as a tap on the content area, which opens the item.
            holder.coverClickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.contentLayout.performClick();
                }
            });

            holder.censorText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VideoVerifyActivity.launchActivity(context,false);
                }
            });

            // On media rows the follow button is always hidden; ItemClickListener still handles it
            // by id.
            holder.followText.setVisibility(View.GONE);

            if (ValidationUtils.isStringNotEmpty(data.getUser().stamp_url)) {
                holder.stampImage.setVisibility(View.VISIBLE);
                ImageLoader.loadLocalFile(context, data.getUser().stamp_url, 0, holder.stampImage);
            } else {
                holder.stampImage.setVisibility(View.GONE);
            }

            //设置宽度和高度
            int width = MyApplication.getScreenSize().width() - AppUtil.dp2px(24) * 2;
            ViewGroup.LayoutParams layoutParams = holder.coverLayout.getLayoutParams();
            layoutParams.width = width;
            double exactHeight = width * 9.0 / 16.0;
            int height = (int) exactHeight;
            layoutParams.height = height;

            ViewGroup.LayoutParams childLayoutParams = holder.coverImage.getLayoutParams();

            // With known video dimensions, a ratio above 1.4 fills the 16:9 box. A ratio between 1
            // and 1.4 keeps the height and narrows the width; for example, a 4:3 video gives 526.5
            // × 1.333 ≈ 702. A ratio of 1 or less uses a fixed 242dp width for both box and image,
            // with a height of width / ratio.
            if (video.mp4_width > 0 && video.mp4_height > 0) {
                float ratio = (float) video.mp4_width / video.mp4_height;
                if (ratio > 1) {
                    if (ratio > 1.4d) {
                        childLayoutParams.width = width;
                        childLayoutParams.height = height;
                    } else {
                        childLayoutParams.height = height;
                        childLayoutParams.width = (int) (exactHeight * ratio);
                    }
                } else {
                    // For example, a 9:16 video has a ratio of 0.5625. At density 3, h is 726 and
                    // the height becomes 726 / 0.5625 ≈ 1290.
                    int h = AppUtil.dp2px(242);
                    childLayoutParams.height = (int) (h / ratio);
                    childLayoutParams.width = h;
                    layoutParams.width = h;
                    layoutParams.height = (int) (h / ratio);
                }
            } else {
                // Without dimensions, items with race "video" get the 16:9 box, and all others get
                // a 242dp-wide box at 3:4 portrait, with the height four thirds of the width.
                if ("video".equals(video.race)) {
                    childLayoutParams.width = width;
                    childLayoutParams.height = height;
                } else {
                    int h = AppUtil.dp2px(242);
                    childLayoutParams.height = (int) (4.0f * h / 3.0f);
                    childLayoutParams.width = h;
                    layoutParams.width = h;
                    layoutParams.height = (int) (4.0f * h / 3.0f);
                }
            }

            holder.coverLayout.setLayoutParams(layoutParams);
            holder.coverImage.setLayoutParams(childLayoutParams);
            // When showCover was cleared by a like toggle, the cover views keep whatever
            // visibility they have now, so a playing video is not hidden behind the cover again.
            if (showCover) {
                holder.coverBackImage.setVisibility(View.VISIBLE);
                holder.coverImage.setVisibility(View.VISIBLE);
                holder.playButton.setVisibility(View.VISIBLE);
                ImageLoader.loadImageNoPlaceholder(context, video.logo_url, R.drawable.cover_loading, holder.coverBackImage);
                ImageLoader.loadLocalFile(context, video.logo_url, R.drawable.cover_loading, holder.coverImage);

            }
            showCover = true;
            // The portrait fullscreen shortcut is hidden on every bind; only the play button shows
            // it again.
            holder.fullscreenLayout.setVisibility(View.GONE);
            // When a video plays to the end, the action is reported with the player's current
            // position.
            holder.player.setAutoCompleteListener(new QuanPlayer.AutoCompleteListener() {
                @Override
                public void onDetachWindow(boolean isSmall) {

                }

                @Override
                public void onAutoComplete() {
                    RichTextHelper.reportVideoAction(video.id, video.duration, holder.player.getCurrentPosition(), 0, UserVideoFragment.class.getName(), "");
                }

                @Override
                public void onResetComplete(long l) {

                }
            });
            // The item is stored in currentData so that loadCurrentData can refresh its counts
            // when the user returns. If the route data has old_page set to 1, a playing video is
            // paused through its start button and the comment page is launched from the route
            // data. Otherwise playVideo opens the detail page with all comments shown.
            holder.commentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentData = data;
                    JSONObject videoRoute = target.optJSONObject("video_route");
                    JSONObject videoRouteDatas = videoRoute.optJSONObject("data");
                    if (videoRouteDatas != null && videoRouteDatas.optInt("old_page") == 1) {
                        if(holder.player != null && holder.player.mediaInterface != null) {
                            if (holder.player.mediaInterface.isPlaying()) {
                                holder.player.startButton.performClick();
                            }
                        }

                        new VideoPlayWithCommentActivity_B.LaunchBuilder(context,
                                videoRouteDatas.optString("place", ColorvPlace.web.name()),
                                videoRouteDatas.optInt("id"))
                                .setRequestCode(0)
                                .setShowKeyboard(false)
                                .setDmParams(videoRouteDatas.optString("dm_trace_id"),
                                        videoRouteDatas.optString("dm_scene_id"),
                                        videoRouteDatas.optString("dm_item_id"))
                                .launch();
                    } else {
                        playVideo(holder.player, data, true);
                    }
                }
            });
            // Fires the content-click stat with pageSource, then works like the comment tap. The
            // old-page route is followed through jumpTo, and otherwise playVideo opens the detail
            // page without forcing comments open.
            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentData = data;
                    Map<String, String> map = new HashMap<>();
                    map.put("pgc_user_id", "" + pageSource);
                    StatUtil.onEvent(63003005, map);

                    JSONObject videoRoute = target.optJSONObject("video_route");
                    JSONObject videoRouteDatas = videoRoute.optJSONObject("data");
                    if (videoRouteDatas != null && videoRouteDatas.optInt("old_page") == 1) {
                        if(holder.player != null && holder.player.mediaInterface != null) {
                            if (holder.player.mediaInterface.isPlaying()) {
                                holder.player.startButton.performClick();
                            }
                        }
                        jumpTo(videoRoute);
                    } else {
                        playVideo(holder.player, data, false);
                    }
                }
            });
            // The tapped row's position is recorded for refreshSelected. When cover_play is 0, the
            // tap leaves for the video route instead of playing inline.
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.playNumText.setVisibility(View.GONE);
                    selectedPosition = holder.getAdapterPosition();
                    JSONObject videoRoute = target.optJSONObject("video_route");
                    if (target.optInt("cover_play") == 0) {
                        currentData = data;
                        jumpTo(videoRoute);
                    } else {
                        // Inline play hides the cover views and taps the player's start button.
                        // When the player's state is 0, the start is also reported with position
                        // 0.
                        holder.playCountText.setVisibility(View.GONE);
                        holder.coverBackImage.setVisibility(View.GONE);
                        holder.playButton.setVisibility(View.GONE);
                        holder.coverImage.setVisibility(View.GONE);
                        if (holder.player.state == 0) {
                            holder.player.startButton.performClick();
                            RichTextHelper.reportVideoAction(video.id, video.duration, 0L, 1, Quan5Fragment.class.getName(), "");
                        } else {
                            holder.player.startButton.performClick();
                        }
                        // Only videos that are not wider than tall get the portrait fullscreen
                        // shortcut.
                        if (video.mp4_width > video.mp4_height) {
                            holder.fullscreenLayout.setVisibility(View.GONE);
                        } else {
                            holder.fullscreenLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            // Both cover images forward their taps to the play button, so all three follow the
            // same play logic.
            holder.coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.playButton.performClick();
                }
            });
            holder.coverBackImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.playButton.performClick();
                }
            });
            // The static Jzvd fullscreen orientation must be set before entering fullscreen.
            // Wider-than-tall videos use landscape, following the sensor, and all others use
            // portrait. A screen value of 1 makes the same button leave fullscreen instead.
            holder.player.fullscreenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (video.mp4_width > video.mp4_height) {
                        Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                    } else {
                        Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    }
                    if (holder.player.screen == 1) {
                        holder.player.goBackPress();
                    } else {
                        holder.player.gotoFullscreen();
                    }
                }
            });

            holder.fullscreenLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The item is looked up again from the holder's current adapter position
                    // instead of the bound item. The orientation therefore follows whatever item
                    // the row now shows.
                    int pos = holder.getAdapterPosition();
                    UserCourseData data1 = getItems().get(pos);
                    UserCourseData.Video video = JsonUtil.fromJson(data1.getTarget(), UserCourseData.Video.class);
                    if (video.mp4_width > video.mp4_height) {
                        Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                    } else {
                        Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    }
                    holder.player.gotoFullscreen();
                }
            });

            holder.playCountText.setText(video.play_count + "次播放");
        }

        // For holders of this class, itemId is added to the shared params, and binding stops if
        // the work JSON does not parse.
        if (viewHolder instanceof KtvWorkHolder) {
            params.put("itemId", "" + target.optInt("id"));
            final UserCourseData.KtvWork work = JsonUtil.fromJson(target, UserCourseData.KtvWork.class);
            if (work == null) return;
            final KtvWorkHolder holder = (KtvWorkHolder) viewHolder;
            holder.clickListener.setData(data);
            holder.clickListener.setHolder(holder);
            holder.clickListener.setPosition(position);
            // Recommended items get the same flat colour as media rows; all other items get plain
            // white.
            if (data.getIs_recommend()) {
                holder.contentLayout.setBackgroundColor(Color.parseColor("#FFF8F9FB"));
            } else {
                holder.contentLayout.setBackgroundColor(Color.WHITE);
            }
            holder.viewCountText.setText(work.play_count + "次浏览");
            holder.timeText.setText(OrmliteUtils.getMySringTime(data.getTime()));
            holder.durationText.setText(AppUtil.intToStringTime(work.duration, false));
            holder.playCountText.setText(work.play_count + "");
            holder.headerView.refreshUserUrl(user.icon_url, user.pendant_url);
            holder.nameText.setText(user.getName());
            if (0 != user.getVip()) {
                holder.vipLogo.setVisibility(View.VISIBLE);
                holder.nameText.setTextColor(Color.parseColor("#FFF55A45"));
            }
            holder.followText.setVisibility(data.isFollow_status() == 0 ? View.VISIBLE : View.GONE);
            holder.likeText.setText(data.getLikeCount() == 0 ? "赞" : String.valueOf(data.getLikeCount()));
            holder.likeText.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(data.isLiked() ? R.drawable.ic_famous_praise_out : R.drawable.quan_ic_item_praise), null, null, null);

            holder.followText.setVisibility(View.GONE);

            // Reads "itemId", which is set above, and "topicId", which this map only holds after
            // the comment listener below has put it.
            holder.titleText.post(new Runnable() {
                @Override
                public void run() {
                    String itemId = params.get("itemId");
                    String topicId = params.get("topicId");
                    RichTextHelper.setExpandableText(context, holder.titleText, work.info, false, topicId, itemId);
                }
            });

            holder.titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.contentLayout.performClick();
                }
            });

            // Stores the item for a later refresh and follows the work's own video_route.
            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentData = data;
                    UnifyJumpHandler.INS.jump(context, work.video_route, false);
                }
            });
            holder.commentText.setText(data.getCommentCount() == 0 ? "评论" : String.valueOf(data.getCommentCount()));
            // Fills the shared params with item, type, topic and user ids, then launches the
            // comment page from the video_route data. The place defaults to web when the data has
            // none.
            holder.commentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentData = data;
                    params.put("itemId", "" + target.optInt("id"));
                    params.put("itemType", data.getTargetType());
                    params.put("topicId", "" + data.getQuan_id());
                    params.put("userId", "" + user.getId());

                    JSONObject jsonObject = target.optJSONObject("video_route");
                    JSONObject videoRouteDatas = jsonObject.optJSONObject("data");
                    new VideoPlayWithCommentActivity_B.LaunchBuilder(context,
                            videoRouteDatas.optString("place", ColorvPlace.web.name()),
                            videoRouteDatas.optInt("id"))
                                .setRequestCode(0)
                                .setShowKeyboard(false)
                                .setDmParams(videoRouteDatas.optString("dm_trace_id"),
                                    videoRouteDatas.optString("dm_scene_id"),
                                    videoRouteDatas.optString("dm_item_id"))
                                .launch();
                }
            });

            if (ValidationUtils.isStringNotEmpty(data.getUser().stamp_url)) {
                holder.stampImage.setVisibility(View.VISIBLE);
                ImageLoader.loadLocalFile(context, data.getUser().stamp_url, 0, holder.stampImage);
            } else {
                holder.stampImage.setVisibility(View.GONE);
            }

            if (ValidationUtils.isStringNotEmpty(work.name)) {
                holder.workNameText.setVisibility(View.VISIBLE);
                holder.workNameText.setText(work.name);
            } else {
                holder.workNameText.setVisibility(View.GONE);
            }
            // The work's logo is loaded with a default cover drawable.
            ImageLoader.loadImageDefault(context, work.logo_url, R.drawable.cover_logo, holder.logoImage);
        }
    }

    public class KtvWorkHolder extends RecyclerView.ViewHolder {
        //用户信息
        VipPendantHeaderView headerView;
        TextView nameText;
        ImageView vipLogo;
        TextView timeText;
        TextView likeText;
        TextView commentText;
        TextView durationText;
        TextView playCountText;
        ImageView stampImage;
        TextView followText;
        TextView titleText;
        ImageView logoImage;
        ItemClickListener clickListener;
        LinearLayout contentLayout;
        TextView viewCountText;
        TextView workNameText;

        protected KtvWorkHolder() {
            super(null);
        }
    }

    /**
     * Looks up every row view once at creation. A single ItemClickListener serves the header,
     * name, follow, like, share, topic, location and use-template views, and dispatches on the
     * tapped view's id.
     */
    public class MediaHolder extends RecyclerView.ViewHolder {

        LinearLayout contentLayout, topicLayout;
        VipPendantHeaderView headerView;
        TextView nameText, createTimeText, followText, timeText, titleText;
        ColorStateList nameTextColors;
        ImageView vipLogo, stampImage, coverBackImage;
        RelativeLayout coverLayout;
        LottieAnimationView likeAnimation;
        TextView likeText;
        LinearLayout likeLayout;
        TextView commentText;
        TextView shareText;
        LinearLayout shareLayout;
        /**
         * There is one listener per holder. onBindViewHolder updates its item on each bind, so all
         * of this holder's views report the item it currently shows.
         */
        ItemClickListener clickListener = new ItemClickListener();
        //小视频播放功能
        QuanPlayer player;
        TextView callText, playCountText, topicText, censorText;
        ImageView playButton, coverImage;
        LinearLayout fullscreenLayout;
        TextView playNumText;
        TextView locationText, audioNameText, useTemplateText, templateNameText;
        RelativeLayout templateLayout;
        RoundRectImageView templateIcon;
        TextView vipTagText;
        RelativeLayout coverClickView;

        public MediaHolder(View view) {
            super(view);

            contentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
            topicLayout = (LinearLayout) view.findViewById(R.id.topic_layout);//话题这一块的布局

            //用户信息
            headerView = (VipPendantHeaderView) view.findViewById(R.id.header_img);
            headerView.setOnClickListener(clickListener);
            nameText = (TextView) view.findViewById(R.id.nickName);
            nameText.setOnClickListener(clickListener);
            // The default name colours are captured once, so a non-VIP bind can restore them after
            // a VIP item turned the name red.
            nameTextColors = nameText.getTextColors();
            vipLogo = (ImageView) view.findViewById(R.id.vip_logo);
            createTimeText = (TextView) view.findViewById(R.id.item_create_time);
            timeText = (TextView) view.findViewById(2131368602);
            titleText = (TextView) view.findViewById(R.id.item_video_second);
            likeAnimation = (LottieAnimationView) view.findViewById(R.id.image_animation_view);
            followText = (TextView) view.findViewById(R.id.user_follow);
            followText.setOnClickListener(clickListener);
            stampImage = (ImageView) view.findViewById(R.id.item_video_ix_real_name);

            coverLayout = (RelativeLayout) view.findViewById(R.id.cover_layout);
            coverBackImage = (ImageView) view.findViewById(R.id.video_btn_play);

            player = (QuanPlayer) view.findViewById(R.id.videoPlayer);
            likeText = (TextView) view.findViewById(R.id.tv_like_video);
            likeText.setOnClickListener(clickListener);
            // The layout looked up by rl_share is the like area, and ItemClickListener treats its
            // id as a like tap.
            likeLayout = (LinearLayout) view.findViewById(R.id.rl_share);
            likeLayout.setOnClickListener(clickListener);
            commentText = (TextView) view.findViewById(R.id.tv_comm_video);
            shareText = (TextView) view.findViewById(R.id.tv_share_video);
            shareText.setOnClickListener(clickListener);
            // The layout looked up by rl_comment is the share area, and ItemClickListener sends
            // its id to the share branch.
            shareLayout = (LinearLayout) view.findViewById(R.id.rl_comment);
            shareLayout.setOnClickListener(clickListener);

            callText = (TextView) view.findViewById(R.id.tv_search_phone_callphone);
            playCountText = (TextView) view.findViewById(R.id.tv_play_count);
            topicText = (TextView) view.findViewById(R.id.time_label);
            topicText.setOnClickListener(clickListener);
            censorText = (TextView) view.findViewById(2131370382);
            playButton = (ImageView) view.findViewById(R.id.shouw_bt);
            coverImage = (ImageView) view.findViewById(R.id.iv_cover_logo);
            fullscreenLayout = (LinearLayout) view.findViewById(R.id.videoplayer_fullscreen_layout);

            playNumText = (TextView) view.findViewById(R.id.text_play_num);

            locationText = (TextView) view.findViewById(R.id.tv_tag);
            locationText.setOnClickListener(clickListener);
            useTemplateText = (TextView) view.findViewById(R.id.tv_use_thi);
            useTemplateText.setOnClickListener(clickListener);
            templateNameText = (TextView) view.findViewById(R.id.tv_song_name);
            templateLayout = (RelativeLayout) view.findViewById(R.id.rl_map_select_search);
            templateIcon = (RoundRectImageView) view.findViewById(R.id.song_icon);
            vipTagText = (TextView) view.findViewById(R.id.tv_vip_tag);
            audioNameText = (TextView) view.findViewById(R.id.tv_song_bottom);
            coverClickView = (RelativeLayout) view.findViewById(R.id.cover_click_view);
        }
    }




    /**
     * Resets the inline player when a media row leaves the window, which stops its playback.
     * Non-media holders, a missing player and a player without a media interface are all skipped.
     */
    @Override
    public void onViewDetachedFromWindow(final RecyclerView.ViewHolder viewHolder) {
        super.onViewDetachedFromWindow(viewHolder);
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if(!(viewHolder instanceof MediaHolder)) return;
            MediaHolder videoHolder = (MediaHolder) viewHolder;
            if(videoHolder.player == null ) return;
            if(videoHolder.player.mediaInterface == null)return;
            videoHolder.player.reset();
        } else {
            // Off the main thread the same reset is posted to the activity's UI thread, because
            // the player's views may only be touched there. When the item's context is not an
            // Activity, nothing happens.
            if(!(viewHolder.itemView.getContext() instanceof Activity)) return;
            ((Activity)viewHolder.itemView.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(!(viewHolder instanceof MediaHolder)) return;
                    MediaHolder videoHolder = (MediaHolder) viewHolder;
                    if(videoHolder.player == null ) return;
                    if(videoHolder.player.mediaInterface == null)return;
                    videoHolder.player.reset();
                }
            });
        }
    }



    /**
     * Builds the per-item tracking map and returns an empty map for a null item. For video, album,
     * short and content items, contentId comes from "id". Live items use "room_id" and also add
     * their option as "state". Other types get an empty contentId.
     */
    private Map<String, String> buildParams(UserCourseData data) {
        Map<String, String> params = new HashMap<>();

        if (data == null) return params;

        JSONObject target = data.getTarget();
        String targetId = "";
        if ("video".equals(data.getTargetType()) || "album".equals(data.getTargetType()) || "short".equals(data.getTargetType()) || "content".equals(data.getTargetType())) {
            targetId = target.optInt("id") + "";
        } else if ("live".equals(data.getTargetType())) {
            targetId = target.optInt("room_id") + "";
            params.put("state", data.getOption());
        }

        params.put("contentId", targetId);

        params.put("itemType", data.getTargetType());

        // A topic id of 0 is sent as a single space. For example, topic 15 gives "15", and topic 0
        // gives " ".
        params.put("topic_id", data.getTopic_id() == 0 ? " " : data.getTopic_id() + "");

        params.put("relationship", data.getRelationship() + "");

        UserCourseData.User author = data.getUser();
        if (author != null) {
            params.put("userId", author.getId() + "");
        }

        return params;
    }

    /**
     * Opens the detail page for a video item and clears autoPlayEnabled, so that the rebind after
     * returning keeps the player. Without a player, with a position below 1000, or in state 6, a
     * fresh detail page is launched.
     */
    private void playVideo(QuanPlayer holder, UserCourseData data, boolean isComment) {
        autoPlayEnabled = false;
        UserCourseData.Video video = JsonUtil.fromJson(data.getTarget(), UserCourseData.Video.class);
        if( holder == null
            || holder.getCurrentPosition() < 1000
            || holder.state == 6) {
            new VideoPlayWithCommentActivity2.ActivityLauncher(
                    context,
                    "quan",
                    data.getTarget().optInt("id")
            )
                    .setDmInfo("", "", data.getDm_item_id())
                    .setLogoUrl(video.logo_url)
                    .setShowAllComment(isComment)
                    .show2();
        } else {
            //已播放一段时间，把当前播放器交给详情页继续播放
            if(holder.mediaInterface.isPlaying()){
                holder.startButton.performClick();
            }
            // The player must be removed from its row before being handed over, because an Android
            // view can have only one parent at a time. cloneAJzvd is then given the emptied
            // container.
            parentView = (ViewGroup) holder.getParent();
            parentView.removeView(holder);
            holder.cloneAJzvd(parentView);
            Jzvd.CONTAINER_LIST.add(parentView);
            JzvdManager.getInstance().setJzvd(holder);
            JZMediaInterface mediaInterface = holder.mediaInterface;
            JzvdManager.getInstance().setMediaInterface(mediaInterface);
            // Only the Ijk media interface exposes video dimensions here, so only it passes width
            // and height on to JzvdManager.
            if(mediaInterface instanceof JZMediaIjk){
                JzvdManager.getInstance().setVideoWidth(((JZMediaIjk) mediaInterface).ijkMediaPlayer.getVideoWidth());
                JzvdManager.getInstance().setVideoHeight(((JZMediaIjk) mediaInterface).ijkMediaPlayer.getVideoHeight());
            }
            new VideoPlayWithCommentActivity2.ActivityLauncher(
                    context,
                    "quan",
                    data.getTarget().optInt("id")
            )
                    .setDmInfo("", "", data.getDm_item_id())
                    .setLogoUrl(video.logo_url)
                    .setNeedPlayContinue(true)
                    .setShowAllComment(isComment)
                    .show2();
        }
    }

    /**
     * Handles the shared taps of a media row. setData must run before the first tap, because
     * onClick reads the item, its target and its author without a null check. Every branch ends by
     * reporting the click to Sensors tracking.
     */
    public class ItemClickListener implements View.OnClickListener {

        private UserCourseData data;
        private JSONObject target;
        private UserCourseData.User user;
        private int position;
        private RecyclerView.ViewHolder holder;

        public void setData(UserCourseData userCourseItem) {
            data = userCourseItem;
            target = data.getTarget();
            user = data.getUser();
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void setHolder(RecyclerView.ViewHolder viewHolder) {
            holder = viewHolder;
        }

        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            // The params are built again from the current item on every tap.
            Map<String, String> params = buildParams(data);
            switch (v.getId()) {
                // Stores the item for a later refresh and follows its comment_route.
                case 2131362735: {
                    currentData = data;
                    jumpTo(target.optJSONObject("comment_route"));
                    break;
                }
                case R.id.tv_share_video:
                case R.id.rl_comment: {
                    // Sharing needs a login. Each early return reports the click first, because it
                    // skips the tracking call at the end of onClick.
                    if (!checkLogin("share")) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    // Only video, short, album and ktv_video items can be shared; other types
                    // simply stop here.
                    if (!"video".equals(data.getTargetType()) && !"short".equals(data.getTargetType()) && !"album".equals(data.getTargetType()) && !"ktv_video".equals(data.getTargetType())) {
                        break;
                    }
                    // An expired item whose author is the logged-in user shows the VIP prompt
                    // instead of the share page. For example, expired 1 with author id equal to
                    // the current user id shows the prompt. An author id of 0 never matches.
                    if (target != null && target.optInt("expired") == 1 && user.getId() != 0 && user.getId() == ServerHandler.getCurrentUserId()) {
                        VipDialogHelper.showVipPrompt(context, MyApplication.getToString(R.string.video_expiration), quanKeyword);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    RequestShareBody shareBody = new RequestShareBody();
                    shareBody.id = target.optString("id");
                    shareBody.kind = "video";
                    shareBody.dm_scene_id = dmSceneId;
                    shareBody.dm_trace_id = dmTraceId;
                    shareBody.dm_item_id = data.getDm_item_id();
                    shareBody.place = ColorvPlace.quan.name();
                    CommonShareActivity.Companion.start(context,shareBody);
                    break;
                }
                // Casts the stored holder to KtvWorkHolder, so this case only applies to rows
                // bound with that holder.
                case 2131365583: {
                    params.put("itemId", "" + target.optInt("id"));
                    params.put("itemType", data.getTargetType());
                    params.put("topicId", "" + data.getTopic_id());
                    params.put("userId", "" + user.getId());
                    toggleKtvLike(data, (KtvWorkHolder) holder);
                    break;
                }
                // Casts the stored holder to MediaHolder, which the like toggle needs for its
                // animation view.
                case R.id.tv_like_video:
                case R.id.rl_share: {
                    toggleMediaLike(data, (MediaHolder) holder);
                    break;
                }
                // Stores the item for a later refresh and follows the item's "route".
                case 2131365762: {
                    currentData = data;
                    jumpTo(target.optJSONObject("route"));
                    break;
                }
                // Also stores the item and follows its "route", like the case above.
                case 2131367085: {
                    currentData = data;
                    jumpTo(target.optJSONObject("route"));
                    break;
                }
                case R.id.user_follow:
                    followUser(data, v);//关注
                    break;
                case R.id.tv_tag: {
                    jumpTo(target.optJSONObject("location_route"));
                    break;
                }
                // The race decides both the type sent and which make-same dialog opens. Races
                // other than "video" and "new_album" open no dialog. The context must be a
                // BaseActivity for the fragment manager cast.
                case R.id.tv_use_thi: {
                    int quanId = target.optInt("id");
                    String data_type = "";
                    if ("video".equals(target.optString("race"))) {
                        data_type = "short";
                    } else if ("new_album".equals(target.optString("race"))) {
                        data_type = "album";
                    }
                    String information = "";
                    // The information value reflects the bound layout. A visible audio line means
                    // the template row shows music, so "music" is sent; otherwise "stencil" is
                    // sent.
                    if (holder instanceof MediaHolder) {
                        MediaHolder videoHolder = (MediaHolder) holder;
                        if (videoHolder.audioNameText.getVisibility() == View.VISIBLE) {
                            information = "music";
                        } else {
                            information = "stencil";
                        }
                    }
                    params.put("place", "homepage");
                    params.put("type", data_type);
                    params.put("information", information);
                    if ("video".equals(target.optString("race"))) {
                        new CopyMakeShortFilmDialogFragment(String.valueOf(quanId), "make_same_feed")
                                .show(((BaseActivity) context).getSupportFragmentManager(), "UserCourseAdapter");
                    } else if ("new_album".equals(target.optString("race"))) {
                        new CopyMakeNewAlbumDialogFragment(String.valueOf(quanId), "make_same_feed")
                                .show(((BaseActivity) context).getSupportFragmentManager(), "UserCourseAdapter");
                    }
                    break;
                }
                case R.id.time_label: {
                    jumpTo(data.getTopic_route());
                    break;
                }
                // Opens the author's profile. A missing author stops the tap after reporting it.
                case R.id.header_img:
                case R.id.nickName: {
                    if (null == user) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    currentData = data;
                    UserDetailActivity.Companion.start(context, data.getUser().getId());
                    break;
                }
                default:
                    break;
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    /**
     * Follows the item's author after the first-login check passes. A progress dialog covers the
     * request, and the tapped follow view is hidden only when the server returns a positive
     * result.
     */
    private void followUser(final UserCourseData item, final View view) {
        if (!AppUtil.afterWechatFirstLogin(context, "follow")){
            return;
        }

        final Dialog dialog = AppUtil.showProgressDialog(context, MyApplication.getToString(R.string.prompt_submit_data));
        AsyncTask<String, Void, Integer> task = new AsyncTask<String, Void, Integer>() {
            @Override
            protected Integer doInBackground(String... strings) {
                return ServerApi.followUser(item.getUser().getId() + "", "recommend_users", "");
            }

            @Override
            protected void onPostExecute(Integer s) {
                AppUtil.safeDismiss(dialog);
                if (s > 0) {
                    view.setVisibility(View.GONE);
                }
            }
        };
        task.execute();
    }

    /**
     * Likes or unlikes optimistically. The flag flips, the count moves by one, and the row is
     * rebound at once with autoplay and cover refresh suppressed. The server request then runs in
     * the background. For example, an unliked item with 7 likes becomes liked with 8.
     */
    private void toggleKtvLike(final UserCourseData data, KtvWorkHolder viewHolder) {
        if (data == null) return;
        if (!checkLogin("like")) {
            return;
        }
        data.setLiked(!data.isLiked());
        final boolean liked = data.isLiked();
        if (liked) {
            data.setLikeCount(data.getLikeCount() + 1);
        } else {
            data.setLikeCount(data.getLikeCount() - 1);
        }
        autoPlayEnabled = false;
        showCover = false;
        notifyItemChanged(courseList.indexOf(data));

        // The returned Boolean is not read, so the local change stays whatever the server answers.
        AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                return requestLike(data.getQuan_id(), liked, data.getDm_item_id());
            }
        };
        task.execute();
    }


    /**
     * Same optimistic toggle as toggleKtvLike, with no null check on the item. It plays the like
     * animation only when the item becomes liked.
     */
    private void toggleMediaLike(final UserCourseData data, MediaHolder viewHolder) {
        if (!checkLogin("like")) {
            return;
        }
        data.setLiked(!data.isLiked());
        final boolean liked = data.isLiked();
        if (liked) {
            data.setLikeCount(data.getLikeCount() + 1);
            animateLike(viewHolder.likeAnimation);
        } else {
            data.setLikeCount(data.getLikeCount() - 1);
        }
        // Both flags are cleared before the notify, so the rebind keeps the playing video and its
        // hidden cover.
        autoPlayEnabled = false;
        showCover = false;
        notifyItemChanged(courseList.indexOf(data));
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                return requestLike(data.getQuan_id(), liked, data.getDm_item_id());
            }
        }.execute();
    }

    private void jumpTo(JSONObject route) {
        UnifyJumpHandler.INS.jump(context, route, false);
    }

    /**
     * Sends the like state together with quanKeyword and both dm ids taken from the adapter's
     * public fields.
     */
    private Boolean requestLike(Integer id, boolean like, String dm_item_id) {
        return ServerApi.likeQuan(id, like, quanKeyword, dmTraceId, dmSceneId, dm_item_id);
    }
}
