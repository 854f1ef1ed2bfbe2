/*
 * Binds a ranked feed of topic items into RecyclerView rows: a view type is picked from each
 * item's target type and photo count, and each type is inflated into its own holder. Video rows
 * (MediaHolder) size and set up an inline player, and content rows share bindTopicBase before
 * showing one photo or a photo grid. Each holder owns one ItemClickListener that routes clicks by
 * view id to sharing, profiles, photo previews, likes, follows or route jumps. currentData records
 * the item last opened so refreshCurrentItem can re-fetch and rebind it, while needsPlayerSetup
 * and showCover are one-shot flags that let a rebind keep the current player and cover.
 * setTopicList must supply the list before addTopics is called.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.policy.JzvdManager;
import app.richtext.DisplayUtils;
import app.richtext.RichTextHelper;
import app.util2.ImageLoader;
import analytics2.StatUtil;
import vipdialog.VipDialogHelper;

import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.TopicRankingData;
import cn.galvivo.consts.ColorvPlace;
import cn.galvivo.evvivo.ui.playerview.JZMediaExo;
import cn.galvivo.evvivo.ui.playerview.JZMediaIjk;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.main.model.bean.RequestShareBody;
import cn.galvivo.modules.main.ui.activity.PhotoMultiPreviewActivity;
import cn.galvivo.modules.main.ui.activity.VideoPlayWithCommentActivity2;
import cn.galvivo.modules.main.ui.activity.VideoVerifyActivity;
import cn.galvivo.modules.main.ui.views.QuanPlayer;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.net.ServerApi;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.ormlite.OrmliteUtils;
import cn.galvivo.ui.activity.CommonShareActivity;
import cn.galvivo.ui.activity.UserDetailActivity;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.VipPendantHeaderView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.CountFormatter;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.utilcode.util.DensityUtils;
import cn.galvivo.utilcode.util.ScreenUtils;
import cn.jzvd.JZDataSource;
import cn.jzvd.JZMediaInterface;
import cn.jzvd.Jzvd;

import com.airbnb.lottie.LottieAnimationView;
import cn.galvivo.R;

import json.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.ApiClient;

/**
 * Video rows and content rows are drawn by separate holder classes, but all of them look their
 * item up in topicList by adapter position.
 */
public class TopicRankingAdapter extends RecyclerView.Adapter {

    /**
     * Null until setTopicList is called; getItemCount then reports 0. Handlers find rows again
     * with indexOf, so the same item instances must stay in this list for rebinds to hit the right
     * row.
     */
    public List<TopicRankingData> topicList;
    public Context context;
    /**
     * Half of the screen width after a 40dp margin, computed once in the constructor.
     */
    public int itemWidth;
    /**
     * Passed as the place to the player, to the VIP prompt and to the video like request.
     */
    public String sourceTag;
    /**
     * Sent, together with dmTraceId, on video shares and on video like requests.
     */
    public String dmSceneId;
    public String dmTraceId;
    /**
     * Keys are positions whose exposure event has already been sent. Values are always the empty
     * string, because only key presence is checked.
     */
    public HashMap<Integer, String> shownPositions;
    /**
     * Item whose page, profile or comments were last opened from a click. refreshCurrentItem
     * re-fetches this item and clears the field once an update arrives.
     */
    public TopicRankingData currentData;
    /**
     * Parent view that the player was taken out of when it was handed over to the next page in
     * playVideoWithComments.
     */
    public ViewGroup playerContainer;
    /**
     * One-shot flag. When false, the next MediaHolder bind skips setUp so the running player is
     * not replaced, and that bind sets it back to true. toggleLike and refreshCurrentItem clear it
     * before a rebind.
     */
    public boolean needsPlayerSetup = true;
    /**
     * One-shot flag like needsPlayerSetup. When false, the next MediaHolder bind leaves the cover
     * views as they are instead of showing them again, and then resets it to true.
     */
    public boolean showCover = true;

    /**
     * Screen metrics are read through the application context. Example: a 1080px-wide screen at
     * density 3 gives a 120px margin, so itemWidth = (1080 - 120) / 2 = 480.
     */
    public TopicRankingAdapter(Context context) {
        this.context = context;
        this.shownPositions = new HashMap<>();
        int screenWidth = DisplayUtils.getScreenWidth(this.context.getApplicationContext());
        int margin = DisplayUtils.dp2px(this.context.getApplicationContext(), 40.0F);
        this.itemWidth = (screenWidth - margin) / 2;
    }

    /**
     * Only the appended range is notified, so existing rows and their players are not rebound.
     * Example: 10 items plus 5 new ones notifies an insert at position 10 with count 5. topicList
     * must already be set.
     */
    public void addTopics(List<TopicRankingData> newTopics) {
        int oldSize = topicList.size();
        topicList.addAll(newTopics);
        notifyItemRangeInserted(oldSize, newTopics.size());
    }

    @Override
    public int getItemCount() {
        // A list that was never set counts as empty, so nothing is bound before setTopicList.
        return topicList != null ? topicList.size() : 0;
    }

    @Override
    public int getItemViewType(int pos) {
        // The type is recomputed from the item on every call; nothing is cached per position.
        TopicRankingData data = this.topicList.get(pos);
        return resolveViewType(data);
    }

    /**
     * Fills one row and wires its click handlers. extraParams carries the topic and content ids
     * for every analytics event fired from this row, and the branches that follow are chosen by
     * holder class.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final TopicRankingData data = this.topicList.get(position);
        final JSONObject targetData = data.getTarget();
        final TopicRankingData.User userData = data.getUser();
        Map<String, String> extraParams = new HashMap<>();
        // A topic id of 0 is sent as a single space rather than "0". Elsewhere ItemClickListener
        // sends the raw number, so 0 becomes "0" there.
        extraParams.put("topicId", data.getTopic_id() == 0 ? " " : data.getTopic_id() + "");
        // optInt yields 0 when the target has no id, so contentId becomes "0".
        extraParams.put("contentId", targetData.optInt("id") + "");

        if (holder instanceof MediaHolder) {
            // The video fields are parsed again from the target JSON on each bind, so they always
            // match the current item.
            final TopicRankingData.Video videoInfo = JsonUtil.fromJson(targetData, TopicRankingData.Video.class);
            final MediaHolder mediaHolder = (MediaHolder) holder;
            // Holders are recycled, so the shared listener must be pointed at this bind's item,
            // holder and position before any click can reach it.
            mediaHolder.clickListener.bindData(data);

            // Recommended items get a tinted background; other items are reset to white so a
            // recycled row does not keep the tint.
            if (data.getIs_recommend()) {
                mediaHolder.likeArea.setBackgroundColor(Color.parseColor("#FFF8F9FB"));
            } else {
                mediaHolder.likeArea.setBackgroundColor(Color.WHITE);
            }

            if (data.getIs_on_live() == 1) {
                mediaHolder.liveArea.setVisibility(View.VISIBLE);
            } else {
                mediaHolder.liveArea.setVisibility(View.GONE);
            }
            // The location is hidden and its text cleared when missing, so a recycled row never
            // shows the previous item's place.
            if (videoInfo.location != null && videoInfo.location.full_name != null) {
                mediaHolder.locationView.setVisibility(View.VISIBLE);
                mediaHolder.locationView.setText(videoInfo.location.full_name);
            } else {
                mediaHolder.locationView.setVisibility(View.GONE);
                mediaHolder.locationView.setText("");
            }
            mediaHolder.timeView.setText(OrmliteUtils.getMySringTime(data.getTime()));

            mediaHolder.clickListener.setHolder(mediaHolder);
            mediaHolder.clickListener.setPosition(position);

            mediaHolder.avatarView.refreshUserUrl(userData.getIcon(), userData.getPendant_path());
            mediaHolder.nameView.setText(userData.getName());

            // The play count is formatted by CountFormatter and inserted into a string resource.
            mediaHolder.playCountView.setText(context.getString(2131887796, CountFormatter.format(videoInfo.play_count)));
            mediaHolder.playCountView.setVisibility(View.VISIBLE);
            // The adapter position doubles as the rank: positions 0, 1 and 2 get an icon, and any
            // other position hides it.
            setRankIcon(mediaHolder.liveIcon, position);

            // VIP users get the icon and the highlighted name colour. Other users get the layout's
            // own name colour and no icon.
            if (userData.getVip() != 0) {
                mediaHolder.vipIcon.setVisibility(View.VISIBLE);
                mediaHolder.nameView.setTextColor(Color.parseColor("#FFF55A45"));
            } else {
                mediaHolder.vipIcon.setVisibility(View.GONE);
                mediaHolder.nameView.setTextColor(mediaHolder.defaultNameColors);
            }

            if (ValidationUtils.isNotEmpty(data.getTopic())) {
                mediaHolder.tagContainer.setVisibility(View.VISIBLE);
                mediaHolder.topicTextView.setVisibility(View.VISIBLE);
                mediaHolder.topicTextView.setText(data.getTopic());
            } else {
                mediaHolder.tagContainer.setVisibility(View.GONE);
                mediaHolder.topicTextView.setVisibility(View.GONE);
            }

            // A zero count shows a fixed label instead of "0". The text colour and the left
            // drawable switch together on the liked state, so the row matches data after
            // toggleLike rebinds it.
            mediaHolder.likeCountView.setText(data.getLikeCount() == 0 ? "赞" : String.valueOf(data.getLikeCount()));
            mediaHolder.likeCountView.setTextColor(Color.parseColor(data.isLiked() ? "#FFFA3C48" : "#FF1A1A1C"));
            mediaHolder.likeCountView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(data.isLiked() ? 2131232304 : 2131232303), null, null, null);
            mediaHolder.commentCountView.setText(data.getCommentCount() == 0 ? "评论" : String.valueOf(data.getCommentCount()));
            mediaHolder.shareCountView.setText(data.getShareCount() == 0 ? "分享" : String.valueOf(data.getShareCount()));

            mediaHolder.videoPlayer.setShowShareView(true);
            // Tags the player with fixed event extras and uses the video id as its slide id.
            mediaHolder.videoPlayer.setEventExtraData("1", "");
            mediaHolder.videoPlayer.setSlideId("" + videoInfo.id);

            // Skipping setUp keeps the current playback intact during a rebind. The flag is reset
            // just below, so only the next MediaHolder bind is affected, whichever row that is.
            if (needsPlayerSetup) {
                mediaHolder.videoPlayer.setPlaceAndVideoId(sourceTag, videoInfo.id);
                mediaHolder.videoPlayer.setUp(new JZDataSource(videoInfo.mp4_url), 0, JZMediaExo.class);
            }

            needsPlayerSetup = true;
            // The poster is reloaded on every bind, even when setUp was skipped.
            ImageLoader.loadImageSimple(context, videoInfo.logo_url, mediaHolder.videoPlayer.posterImageView);

            // Posted to the view's queue, so the text is applied after this bind returns, on the
            // UI thread. Videos with video_censor 1 get the verify text and a visible titleView,
            // whose click opens VideoVerifyActivity; all others get expandable text built from the
            // topic and content ids.
            mediaHolder.subtitleView.post(new Runnable() {
                @Override
                public void run() {
                    if (videoInfo.video_censor == 1) {
                        RichTextHelper.setVerifyText(context, mediaHolder.subtitleView, videoInfo.name);
                        mediaHolder.titleView.setVisibility(View.VISIBLE);
                    } else {
                        String contentId = extraParams.get("contentId");
                        String topicId = extraParams.get("topicId");
                        RichTextHelper.setExpandableText(context, mediaHolder.subtitleView, videoInfo.name, videoInfo.is_fine == 1, topicId, contentId);
                        mediaHolder.titleView.setVisibility(View.GONE);
                    }
                }
            });

            // Forwards to likeArea, whose click handler below opens the video page, so both areas
            // behave the same.
            mediaHolder.moreArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mediaHolder.likeArea.performClick();
                }
            });

            mediaHolder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VideoVerifyActivity.launchActivity(context, false);
                }
            });

            // The self-check comes after the follow-status check so that it wins: the current
            // user's own rows never show a follow button.
            mediaHolder.followButton.setVisibility(data.isFollow_status() != 0 ? View.GONE : View.VISIBLE);
            if (userData.getId() == ServerHandler.getCurrentUserId()) {
                mediaHolder.followButton.setVisibility(View.GONE);
            }

            if (ValidationUtils.isNotEmpty(userData.stamp_url)) {
                mediaHolder.stampIcon.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(context, userData.stamp_url, 0, mediaHolder.stampIcon);
            } else {
                mediaHolder.stampIcon.setVisibility(View.GONE);
            }

            // Available width is the screen width less 24dp on each side. Example: a 1080px screen
            // at density 3 gives 1080 - 2 * 72 = 936, and the 9:16 factor below makes the height
            // (int)(936 * 0.5625) = 526.
            int screenWidth = MyApplication.getScreenRect().width() - AppUtil.dp2px(24) * 2;
            ViewGroup.LayoutParams containerParams = mediaHolder.coverContainer.getLayoutParams();
            containerParams.width = screenWidth;

            final float aspectRatio = (float) 9 / 16;
            int videoHeight = (int) (screenWidth * (double) aspectRatio);
            containerParams.height = videoHeight;

            ViewGroup.LayoutParams bottomCoverParams = mediaHolder.bottomCoverImage.getLayoutParams();

            // Landscape videos fill the width, portrait ones use a fixed width
            if (videoInfo.mp4_width > 0 && videoInfo.mp4_height > 0) {
                // Example with the 936 x 526 box: a 2.0 aspect is above 1.4, so the cover fills
                // 936 x 526. A 1.2 aspect keeps height 526 and sets width (int)(936 * 0.5625 *
                // 1.2) = 631. A portrait 0.5625 aspect sets both the cover and the container to
                // 242dp wide (726px at density 3) and 726 / 0.5625 = 1290 tall.
                float videoAspect = (float) videoInfo.mp4_width / videoInfo.mp4_height;

                if (videoAspect >= 1) {
                    if (videoAspect > 1.4) {
                        bottomCoverParams.width = screenWidth;
                        bottomCoverParams.height = videoHeight;
                    } else {
                        bottomCoverParams.height = videoHeight;
                        bottomCoverParams.width = (int) (screenWidth * (double) aspectRatio * videoAspect);
                    }
                } else {

                    videoHeight = (int) (AppUtil.dp2px(242) / videoAspect);
                    bottomCoverParams.width = AppUtil.dp2px(242);
                    bottomCoverParams.height = videoHeight;
                    containerParams.width = AppUtil.dp2px(242);
                    containerParams.height = videoHeight;
                }
            } else {

                // Without stored dimensions, "video" race keeps the full 16:9 box. Anything else
                // becomes 242dp wide and 4/3 of that tall; at density 3 that is 726 x 968 for both
                // the cover and the container.
                if ("video".equals(videoInfo.race)) {
                    bottomCoverParams.width = screenWidth;
                    bottomCoverParams.height = videoHeight;
                } else {
                    videoHeight = (int) (AppUtil.dp2px(242) * (float) 4 / 3);
                    bottomCoverParams.width = AppUtil.dp2px(242);
                    bottomCoverParams.height = videoHeight;
                    containerParams.width = AppUtil.dp2px(242);
                    containerParams.height = videoHeight;
                }
            }

            // The edited params are assigned back so the new sizes take effect.
            mediaHolder.coverContainer.setLayoutParams(containerParams);
            mediaHolder.bottomCoverImage.setLayoutParams(bottomCoverParams);

            // The cover views are only made visible here. When showCover is false they keep their
            // current visibility, so a row that started inline playback stays uncovered through
            // the rebind.
            if (showCover) {
                mediaHolder.playIcon.setVisibility(View.VISIBLE);
                mediaHolder.bottomCoverImage.setVisibility(View.VISIBLE);
                mediaHolder.playButtonImage.setVisibility(View.VISIBLE);
                ImageLoader.loadBackground(context, videoInfo.logo_url, 2131233923, mediaHolder.playIcon);
                ImageLoader.loadImage(context, videoInfo.logo_url, 2131233923, mediaHolder.bottomCoverImage);
            }
            showCover = true;
            // Hidden on every bind; the inline play handler shows it again for videos that are not
            // wider than tall.
            mediaHolder.rankArea.setVisibility(View.GONE);

            // On completion a view report is sent with the full duration and the player's current
            // position, under a fixed fragment name and the pk_topic_page place.
            mediaHolder.videoPlayer.setAutoCompleteListener(new QuanPlayer.AutoCompleteListener() {
                @Override
                public void onAutoComplete() {
                    RichTextHelper.reportVideoAction(videoInfo.id, videoInfo.duration, mediaHolder.videoPlayer.getCurrentPosition(), 0, "cn.galvivo.modules.main.ui.fragment.Quan5Fragment", ColorvPlace.pk_topic_page.name());
                }

                @Override
                public void onResetComplete(long currentPosition) {
                }

                @Override
                public void onDetachWindow(boolean duration) {
                }
            });

            // When the route's data has old_page 1, a playing video is paused through its start
            // button and the comment page opens from the route data, with single_topic as the
            // default place. Any other route hands the player over through playVideoWithComments,
            // with all comments shown.
            mediaHolder.commentCountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentData = data;
                    trackEvent(53108018, extraParams);

                    // Both the comment and like handlers expect target.video_route to be present.
                    // A route without data is not an old page.
                    JSONObject commentRoute = targetData.optJSONObject("video_route");
                    // commentRoute is dereferenced directly, so target.video_route must exist for
                    // this click to work.
                    JSONObject routeData = commentRoute.optJSONObject("data");
                    if (routeData != null && routeData.optInt("old_page") == 1) {
                        if (mediaHolder.videoPlayer != null && mediaHolder.videoPlayer.mediaInterface != null && mediaHolder.videoPlayer.mediaInterface.isPlaying()) {
                            mediaHolder.videoPlayer.startButton.performClick();
                        }
                        new VideoPlayWithCommentActivity2.ActivityLauncher(context, routeData.optString("place", ColorvPlace.single_topic.name()), routeData.optInt("id")).setNeedPlayContinue(false).setShowAllComment(true).setDmInfo(routeData.optString("dm_trace_id"), routeData.optString("dm_scene_id"), routeData.optString("dm_item_id")).show2();
                    } else {
                        playVideoWithComments(mediaHolder.videoPlayer, data, true);
                    }
                }
            });

            // Same routing as the comment click. The old-page case jumps through the whole
            // video_route, and the other case opens the page without the full comment view.
            mediaHolder.likeArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentData = data;
                    JSONObject commentRoute = targetData.optJSONObject("video_route");
                    JSONObject routeData = commentRoute.optJSONObject("data");
                    if (routeData != null && routeData.optInt("old_page") == 1) {
                        if (mediaHolder.videoPlayer != null && mediaHolder.videoPlayer.mediaInterface != null && mediaHolder.videoPlayer.mediaInterface.isPlaying()) {
                            mediaHolder.videoPlayer.startButton.performClick();
                        }
                        jumpTo(commentRoute);
                    } else {
                        playVideoWithComments(mediaHolder.videoPlayer, data, false);
                    }
                }
            });

            // cover_play 0 opens the video page through its route and records currentData. Any
            // other value plays in place: the overlays are hidden so the player shows, then its
            // start button is clicked.
            mediaHolder.playButtonImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mediaHolder.playCountView.setVisibility(View.GONE);
                    trackEvent(53108021, extraParams);
                    JSONObject videoRoute = targetData.optJSONObject("video_route");
                    if (targetData.optInt("cover_play") == 0) {
                        currentData = data;
                        jumpTo(videoRoute);
                    } else {
                        mediaHolder.durationView.setVisibility(View.GONE);
                        mediaHolder.playIcon.setVisibility(View.GONE);
                        mediaHolder.playButtonImage.setVisibility(View.GONE);
                        mediaHolder.bottomCoverImage.setVisibility(View.GONE);

                        // Only when the player's state is 0 is a start report sent as well, with
                        // position 0 and action value 1. In other states the start button is
                        // clicked with no report.
                        if (mediaHolder.videoPlayer.state == 0) {
                            mediaHolder.videoPlayer.startButton.performClick();
                            RichTextHelper.reportVideoAction(videoInfo.id, videoInfo.duration, 0, 1, "cn.galvivo.modules.main.ui.fragment.Quan5Fragment", ColorvPlace.pk_topic_page.name());
                        } else {
                            mediaHolder.videoPlayer.startButton.performClick();
                        }

                        // The rank area appears for videos that are not wider than tall, which
                        // includes square videos and videos with no stored size.
                        if (videoInfo.mp4_width > videoInfo.mp4_height) {
                            mediaHolder.rankArea.setVisibility(View.GONE);
                        } else {
                            mediaHolder.rankArea.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            // The bottom cover and the play icon both forward to playButtonImage, so each of them
            // follows the same play path.
            mediaHolder.bottomCoverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mediaHolder.playButtonImage.performClick();
                }
            });
            mediaHolder.playIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mediaHolder.playButtonImage.performClick();
                }
            });
            // Fullscreen orientation is set to 6 for wider-than-tall videos and to 1 otherwise. A
            // player with screen 1 is taken back out through goBackPress instead of entering
            // fullscreen again.
            mediaHolder.videoPlayer.fullscreenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (videoInfo.mp4_width > videoInfo.mp4_height) {
                        Jzvd.FULLSCREEN_ORIENTATION = 6;
                    } else {
                        Jzvd.FULLSCREEN_ORIENTATION = 1;
                    }
                    if (mediaHolder.videoPlayer.screen == 1) {
                        mediaHolder.videoPlayer.goBackPress();
                    } else {
                        mediaHolder.videoPlayer.gotoFullscreen();
                    }
                }
            });
            // The item is looked up again at the holder's current adapter position rather than the
            // bind-time position, so the orientation still matches this row after inserts above
            // it.
            mediaHolder.rankArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = mediaHolder.getAdapterPosition();
                    TopicRankingData topic = topicList.get(position);
                    TopicRankingData.Video video = JsonUtil.fromJson(topic.getTarget(), TopicRankingData.Video.class);
                    if (video.mp4_width > video.mp4_height) {
                        Jzvd.FULLSCREEN_ORIENTATION = 6;
                    } else {
                        Jzvd.FULLSCREEN_ORIENTATION = 1;
                    }
                    mediaHolder.videoPlayer.gotoFullscreen();
                }
            });

            // durationView receives the raw play count with a fixed suffix, not a duration.
            mediaHolder.durationView.setText(videoInfo.play_count + "次播放");
        }

        if (holder instanceof TopicOnePhotoHolder) {
            // Only the first photo is shown. The card and the image are sized from the target's
            // pic_width and pic_height, not from the photo itself.
            final TopicOnePhotoHolder photoHolder = (TopicOnePhotoHolder) holder;
            bindTopicBase(photoHolder, position, data, targetData, userData, extraParams);
            JSONArray photos = targetData.optJSONArray("photos");
            final TopicRankingData.Topic.ContentPhoto photo = JsonUtil.fromJson(photos.optJSONObject(0), TopicRankingData.Topic.ContentPhoto.class);
            ImageLoader.loadImageSimple(context, photo.logo_path, photoHolder.photoView);

            ViewGroup.LayoutParams cardParams = photoHolder.photoCard.getLayoutParams();
            ViewGroup.LayoutParams imageParams = photoHolder.photoView.getLayoutParams();
            double photoWidth = (double) targetData.optInt("pic_width");
            double photoHeight = (double) targetData.optInt("pic_height");

            double resultWidth = 0;
            double resultHeight = 0;
            // The variable named screenDensity holds the value returned by
            // ScreenUtils.getScreenWidth; 32dp is subtracted from it below to get the base width.
            float screenDensity = ScreenUtils.getScreenWidth();
            // A pic_height of 0 gives an infinite ratio when the width is positive, which takes
            // the first branch. When both are 0 the ratio is NaN, no branch matches, and the photo
            // is sized 0 x 0.
            double aspectRatio = photoWidth / photoHeight;

            // The single photo's size steps with its aspect ratio
            if (aspectRatio >= 1.6842105263157894) {
                resultWidth = screenDensity - DensityUtils.dp2px(32.0F);
                resultHeight = 9 * resultWidth / 16;
            } else if (aspectRatio < 1.6842105263157894 && aspectRatio >= 1.3333333333333333) {
                resultWidth = (screenDensity - DensityUtils.dp2px(32.0F)) * 3.0 / 4.0;
                resultHeight = 3 * resultWidth / 4;
            } else if (aspectRatio < 1.3333333333333333 && aspectRatio >= 1) {
                resultWidth = (screenDensity - DensityUtils.dp2px(32.0F)) * 3.0 / 5.0;
                resultHeight = resultWidth;
            } else if (aspectRatio < 1 && aspectRatio > 0.782608695652174) {
                resultWidth = (screenDensity - DensityUtils.dp2px(32.0F)) * 3.0 / 5.0;
                resultHeight = resultWidth;
            } else if (aspectRatio <= 0.782608695652174 && aspectRatio > 0.5625) {
                resultWidth = (screenDensity - DensityUtils.dp2px(32.0F)) * 9.0 / 16.0;
                resultHeight = 4 * resultWidth / 3;
            } else if (aspectRatio <= 0.5625 && aspectRatio > 0.46153846153846156) {
                resultWidth = (screenDensity - DensityUtils.dp2px(32.0F)) * 27.0 / 64.0;
                resultHeight = 16 * resultWidth / 9;
            } else if (aspectRatio <= 0.46153846153846156) {
                resultWidth = (screenDensity - DensityUtils.dp2px(32.0F)) * 27.0 / 64.0;
                resultHeight = 39 * resultWidth / 18;
            }

            // The card and the inner image get the same size so the image fills the card.
            cardParams.width = (int) resultWidth;
            cardParams.height = (int) resultHeight;
            photoHolder.photoCard.setLayoutParams(cardParams);
            imageParams.width = (int) resultWidth;
            imageParams.height = (int) resultHeight;
            photoHolder.photoView.setLayoutParams(imageParams);
        }

        if (holder instanceof TopicTwoPhotoHolder) {
            TopicTwoPhotoHolder photoHolder = (TopicTwoPhotoHolder) holder;
            // These multi-photo branches bind the shared fields, then load the first N photo
            // thumbnails by index from target.photos.
            bindTopicBase(photoHolder, position, data, targetData, userData, extraParams);
            JSONArray photos = targetData.optJSONArray("photos");
            // optJSONObject returns null past the end of the array, so the target must hold at
            // least as many photos as this holder has views.
            TopicRankingData.Topic.ContentPhoto photo1 = JsonUtil.fromJson(photos.optJSONObject(0), TopicRankingData.Topic.ContentPhoto.class);
            TopicRankingData.Topic.ContentPhoto photo2 = JsonUtil.fromJson(photos.optJSONObject(1), TopicRankingData.Topic.ContentPhoto.class);
            ImageLoader.loadImageSimple(context, photo1.logo_path, photoHolder.photoView1);
            ImageLoader.loadImageSimple(context, photo2.logo_path, photoHolder.photoView2);
        }

        if (holder instanceof TopicThreePhotoHolder) {
            TopicThreePhotoHolder photoHolder = (TopicThreePhotoHolder) holder;
            bindTopicBase(photoHolder, position, data, targetData, userData, extraParams);
            JSONArray photos = targetData.optJSONArray("photos");
            TopicRankingData.Topic.ContentPhoto photo1 = JsonUtil.fromJson(photos.optJSONObject(0), TopicRankingData.Topic.ContentPhoto.class);
            TopicRankingData.Topic.ContentPhoto photo2 = JsonUtil.fromJson(photos.optJSONObject(1), TopicRankingData.Topic.ContentPhoto.class);
            TopicRankingData.Topic.ContentPhoto photo3 = JsonUtil.fromJson(photos.optJSONObject(2), TopicRankingData.Topic.ContentPhoto.class);
            ImageLoader.loadImageSimple(context, photo1.logo_path, photoHolder.photoView1);
            ImageLoader.loadImageSimple(context, photo2.logo_path, photoHolder.photoView2);
            ImageLoader.loadImageSimple(context, photo3.logo_path, photoHolder.photoView3);
        }

        if (holder instanceof TopicFourPhotoHolder) {
            TopicFourPhotoHolder photoHolder = (TopicFourPhotoHolder) holder;
            bindTopicBase(photoHolder, position, data, targetData, userData, extraParams);
            JSONArray photos = targetData.optJSONArray("photos");
            TopicRankingData.Topic.ContentPhoto photo1 = JsonUtil.fromJson(photos.optJSONObject(0), TopicRankingData.Topic.ContentPhoto.class);
            TopicRankingData.Topic.ContentPhoto photo2 = JsonUtil.fromJson(photos.optJSONObject(1), TopicRankingData.Topic.ContentPhoto.class);
            TopicRankingData.Topic.ContentPhoto photo3 = JsonUtil.fromJson(photos.optJSONObject(2), TopicRankingData.Topic.ContentPhoto.class);
            TopicRankingData.Topic.ContentPhoto photo4 = JsonUtil.fromJson(photos.optJSONObject(3), TopicRankingData.Topic.ContentPhoto.class);
            ImageLoader.loadImageSimple(context, photo1.logo_path, photoHolder.photoView1);
            ImageLoader.loadImageSimple(context, photo2.logo_path, photoHolder.photoView2);
            ImageLoader.loadImageSimple(context, photo3.logo_path, photoHolder.photoView3);
            ImageLoader.loadImageSimple(context, photo4.logo_path, photoHolder.photoView4);
        }

        if (holder instanceof TopicFivePhotoHolder) {
            TopicFivePhotoHolder photoHolder = (TopicFivePhotoHolder) holder;
            bindTopicBase(photoHolder, position, data, targetData, userData, extraParams);
            JSONArray photos = targetData.optJSONArray("photos");
            TopicRankingData.Topic.ContentPhoto photo1 = JsonUtil.fromJson(photos.optJSONObject(0), TopicRankingData.Topic.ContentPhoto.class);
            TopicRankingData.Topic.ContentPhoto photo2 = JsonUtil.fromJson(photos.optJSONObject(1), TopicRankingData.Topic.ContentPhoto.class);
            TopicRankingData.Topic.ContentPhoto photo3 = JsonUtil.fromJson(photos.optJSONObject(2), TopicRankingData.Topic.ContentPhoto.class);
            TopicRankingData.Topic.ContentPhoto photo4 = JsonUtil.fromJson(photos.optJSONObject(3), TopicRankingData.Topic.ContentPhoto.class);
            TopicRankingData.Topic.ContentPhoto photo5 = JsonUtil.fromJson(photos.optJSONObject(4), TopicRankingData.Topic.ContentPhoto.class);
            ImageLoader.loadImageSimple(context, photo1.logo_path, photoHolder.photoView1);
            ImageLoader.loadImageSimple(context, photo2.logo_path, photoHolder.photoView2);
            ImageLoader.loadImageSimple(context, photo3.logo_path, photoHolder.photoView3);
            ImageLoader.loadImageSimple(context, photo4.logo_path, photoHolder.photoView4);
            ImageLoader.loadImageSimple(context, photo5.logo_path, photoHolder.photoView5);
        }

        if (holder instanceof TopicHolder) {
            final TopicHolder topicHolder = (TopicHolder) holder;
            // The grid is rebuilt from JSON on every bind, so a recycled holder never keeps the
            // previous item's photos.
            bindTopicBase(topicHolder, position, data, targetData, userData, extraParams);
            JSONArray photos = targetData.optJSONArray("photos");
            if (photos != null) {
                // Cleared first, because photoList belongs to the holder and would otherwise
                // gather photos across binds.
                topicHolder.photoList.clear();
                for (int i = 0; i < photos.length(); i++) {
                    TopicRankingData.Topic.ContentPhoto photo = JsonUtil.fromJson(photos.optJSONObject(i), TopicRankingData.Topic.ContentPhoto.class);
                    topicHolder.photoList.add(photo);
                }
                // A new adapter is made for each bind; it takes the event params so that photo
                // taps are reported under this row's ids.
                topicHolder.photoAdapter = new PhotoRecyclerAdapter(context, topicHolder.photoList);
                topicHolder.photoAdapter.setExtraParams(extraParams);
                topicHolder.photoRecycler.setLayoutManager(new GridLayoutManager(topicHolder.photoRecycler.getContext(), 3));
                topicHolder.photoRecycler.setAdapter(topicHolder.photoAdapter);
                // On ACTION_UP the row's root is clicked, which opens the target route, and false
                // is returned so the grid still handles the touch itself. A tap on a photo
                // therefore can fire both the preview and the root click.
                topicHolder.photoRecycler.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            topicHolder.rootLayout.performClick();
                        }
                        return false;
                    }
                });
            }
        }

        // Exposure event is reported once per position
        if (!shownPositions.containsKey(position)) {
            trackEvent(53108012, extraParams);
        }
        // The mark stays across rebinds and scrolling; only setTopicList clears it. Binding
        // position 3 twice sends one exposure event.
        shownPositions.put(position, "");
    }

    /**
     * Only view types 15, 4, 2 and 9 get a dedicated holder. Any other value, such as the 0 that
     * resolveViewType returns for an unknown target type, falls back to DefaultViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = new DefaultViewHolder(this.context);
        switch (viewType) {
            case 15:
                holder = new HeaderHolder(LayoutInflater.from(this.context).inflate(2131560739, parent, false));
                break;
            case 4:
                holder = new TopicHolder(LayoutInflater.from(this.context).inflate(2131560102, parent, false));
                break;
            case 2:
                holder = new MediaHolder(LayoutInflater.from(this.context).inflate(2131560098, parent, false));
                break;
            case 9:
                holder = new TopicOnePhotoHolder(LayoutInflater.from(this.context).inflate(2131560105, parent, false));
                break;
        }
        return holder;
    }

    /**
     * Resets the player of a video row that leaves the screen, which stops its playback. On the
     * main thread this happens at once. Off it, the reset is posted through runOnUiThread, but
     * only when the row's context is an Activity; otherwise nothing happens.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {

            if (!(holder instanceof MediaHolder)) {
                return;
            }
            final MediaHolder mediaHolder = (MediaHolder) holder;
            // Rows whose player was never set up have no media interface and are left alone.
            if (mediaHolder.videoPlayer == null || mediaHolder.videoPlayer.mediaInterface == null) {
                return;
            }

            mediaHolder.videoPlayer.reset();
        } else {
            if (holder.itemView.getContext() instanceof Activity) {
                ((Activity) holder.itemView.getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!(holder instanceof MediaHolder)) {
                            return;
                        }
                        final MediaHolder mediaHolder = (MediaHolder) holder;
                        if (mediaHolder.videoPlayer == null || mediaHolder.videoPlayer.mediaInterface == null) {
                            return;
                        }

                        mediaHolder.videoPlayer.reset();
                    }
                });
            }

        }
    }

    /**
     * One instance per holder, registered on many of its views; onClick picks the action by the
     * clicked view's id. bindData, setHolder and setPosition must run on each bind so the fields
     * describe the row being shown.
     */
    public class ItemClickListener implements View.OnClickListener {
        public TopicRankingData data;
        public int position;
        public RecyclerView.ViewHolder holder;
        public JSONObject target;
        public TopicRankingData.User user;

        /**
         * Caches the target and user so the click cases can read them without parsing again.
         */
        public void bindData(TopicRankingData data) {
            this.data = data;
            this.target = data.getTarget();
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
            HashMap<String, String> extraParams = new HashMap<>();
            extraParams.put("topicId", data.getTopic_id() + "");
            extraParams.put("contentId", target.optInt("id") + "");
            switch (v.getId()) {
                // Ids of the comment area and the share count view. Both open the share page for
                // video-like targets and for content targets.
                case 2131363304:
                case 2131363299:
                    currentData = data;
                    trackEvent(53108020, extraParams);
                    if ("video".equals(data.getTargetType()) || "short".equals(data.getTargetType()) || "album".equals(data.getTargetType())) {
                        if (target != null) {
                            // An expired target whose author is the logged-in user shows the VIP
                            // prompt and stops. For any other author, or an author id of 0, the
                            // empty branch falls through to sharing.
                            if (target.optInt("expired") == 1) {
                                if (user.getId() == 0 || user.getId() != ServerHandler.getCurrentUserId()) {
                                } else {
                                    VipDialogHelper.showVipPrompt(context, MyApplication.getToString(2131888325), sourceTag);
                                    return;
                                }
                            }
                        }
                        RequestShareBody share = new RequestShareBody();
                        share.id = target.optString("id");
                        share.kind = "video";
                        share.dm_scene_id = dmSceneId;
                        share.dm_trace_id = dmTraceId;
                        share.dm_item_id = data.getDm_item_id();
                        share.place = ColorvPlace.quan.name();
                        CommonShareActivity.Companion.start(context, share);
                    }
                    // requireLogin opens the login page and returns false when no user is logged
                    // in, so the share is skipped.
                    if ("content".equals(data.getTargetType())) {
                        TopicRankingData.Topic topicData = JsonUtil.fromJson(target, TopicRankingData.Topic.class);
                        if (!requireLogin()) {
                            break;
                        }
                        RequestShareBody topicShare = new RequestShareBody();
                        topicShare.id = topicData.id + "";
                        topicShare.kind = "topic_content";
                        topicShare.place = ColorvPlace.quan.name();
                        CommonShareActivity.Companion.start(context, topicShare);
                    }
                    break;
                // Avatar and name ids. For video rows showCover is cleared so the rebind that
                // follows keeps the cover state. A live author opens the live route; anyone else
                // opens the user's profile page.
                case 2131370823:
                case 2131370496:
                    if (user == null) {
                        return;
                    }
                    if (holder instanceof MediaHolder) {
                        showCover = false;
                    }
                    currentData = data;
                    if (data.getIs_on_live() == 1) {
                        jumpTo(data.getLive_route());
                        break;
                    }
                    trackEvent(53108013, extraParams);
                    UserDetailActivity.Companion.start(context, data.getUser().getId());
                    break;
                case 2131370309:
                    trackEvent(53108015, extraParams);
                    jumpTo(data.getTopic_route());
                    break;
                // Each photo id opens the preview over every photo_path in the target, starting at
                // that photo's index; this case starts at 0 and the next four at 1 to 4.
                case 2131364173:
                    ArrayList<String> photoList = new ArrayList<>();
                    JSONArray photos = target.optJSONArray("photos");
                    for (int j = 0; j < photos.length(); j++) {
                        TopicRankingData.Topic.ContentPhoto pic = JsonUtil.fromJson(photos.optJSONObject(j), TopicRankingData.Topic.ContentPhoto.class);
                        photoList.add(pic.photo_path);
                    }
                    PhotoMultiPreviewActivity.showActivity(context, photoList, false, false, 0, false);
                    trackEvent(53108017, extraParams);
                    break;
                case 2131364174:
                    ArrayList<String> photoList2 = new ArrayList<>();
                    JSONArray photos2 = target.optJSONArray("photos");
                    for (int j = 0; j < photos2.length(); j++) {
                        TopicRankingData.Topic.ContentPhoto pic2 = JsonUtil.fromJson(photos2.optJSONObject(j), TopicRankingData.Topic.ContentPhoto.class);
                        photoList2.add(pic2.photo_path);
                    }
                    PhotoMultiPreviewActivity.showActivity(context, photoList2, false, false, 1, false);
                    trackEvent(53108017, extraParams);
                    break;
                case 2131364175:
                    ArrayList<String> photoList3 = new ArrayList<>();
                    JSONArray photos3 = target.optJSONArray("photos");
                    for (int j = 0; j < photos3.length(); j++) {
                        TopicRankingData.Topic.ContentPhoto pic3 = JsonUtil.fromJson(photos3.optJSONObject(j), TopicRankingData.Topic.ContentPhoto.class);
                        photoList3.add(pic3.photo_path);
                    }
                    PhotoMultiPreviewActivity.showActivity(context, photoList3, false, false, 2, false);
                    trackEvent(53108017, extraParams);
                    break;
                case 2131364176:
                    ArrayList<String> photoList4 = new ArrayList<>();
                    JSONArray photos4 = target.optJSONArray("photos");
                    for (int j = 0; j < photos4.length(); j++) {
                        TopicRankingData.Topic.ContentPhoto pic4 = JsonUtil.fromJson(photos4.optJSONObject(j), TopicRankingData.Topic.ContentPhoto.class);
                        photoList4.add(pic4.photo_path);
                    }
                    PhotoMultiPreviewActivity.showActivity(context, photoList4, false, false, 3, false);
                    trackEvent(53108017, extraParams);
                    break;
                case 2131364177:
                    ArrayList<String> photoList5 = new ArrayList<>();
                    JSONArray photos5 = target.optJSONArray("photos");
                    for (int j = 0; j < photos5.length(); j++) {
                        TopicRankingData.Topic.ContentPhoto pic5 = JsonUtil.fromJson(photos5.optJSONObject(j), TopicRankingData.Topic.ContentPhoto.class);
                        photoList5.add(pic5.photo_path);
                    }
                    PhotoMultiPreviewActivity.showActivity(context, photoList5, false, false, 4, false);
                    trackEvent(53108017, extraParams);
                    break;
                // Like count and share area ids of MediaHolder. The holder is cast to MediaHolder,
                // so these ids must only come from video rows.
                case 2131365584:
                case 2131365585:
                    trackEvent(53108019, extraParams);
                    toggleLike(data, (MediaHolder) holder);
                    break;
                // Like count and share area ids of TopicBaseHolder, which route to the content
                // like call. The target's id string is parsed as an int there.
                case 2131365587:
                case 2131365588:
                    trackEvent(53108019, extraParams);
                    String targetId = target.optString("id");
                    TopicBaseHolder baseHolder = (TopicBaseHolder) holder;
                    toggleTopicLike(data, targetId, baseHolder.likeCountView, baseHolder);
                    break;
                // Comment count id of the content rows; it opens the comment route and records
                // currentData so the count can be refreshed later.
                case 2131362735:
                    currentData = data;
                    trackEvent(53108018, extraParams);
                    JSONObject commentRoute = target.optJSONObject("comment_route");
                    jumpTo(commentRoute);
                    break;
                case 2131369493:
                    trackEvent(53108014, extraParams);
                    followUser(data, v);
                    break;
                // Location and live-area clicks jump straight to their routes without recording
                // currentData.
                case 2131369728:
                    jumpTo(target.optJSONObject("location_route"));
                    break;
                case 2131365872:
                    jumpTo(data.getLive_route());
                    break;
                // The root layout's id opens the target route and records currentData afterwards;
                // the next case does the same in the opposite order.
                case 2131367085:
                    jumpTo(target.optJSONObject("route"));
                    currentData = data;
                    break;
                case 2131365762:
                    currentData = data;
                    jumpTo(target.optJSONObject("route"));
                    break;
            }
        }
    }

    /**
     * Looks up a title and two side icons and registers clickListener on all three.
     */
    public class HeaderHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView leftIcon;
        public ImageView rightIcon;
        public ItemClickListener clickListener;

        public HeaderHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(2131369610);
            this.leftIcon = (ImageView) itemView.findViewById(2131363513);
            this.rightIcon = (ImageView) itemView.findViewById(2131363515);
            this.titleView.setOnClickListener(clickListener);
            this.leftIcon.setOnClickListener(clickListener);
            this.rightIcon.setOnClickListener(clickListener);
        }
    }

    /**
     * Holds the views of a video row, whose click-driven views share the clickListener created in
     * the constructor.
     */
    public class MediaHolder extends RecyclerView.ViewHolder {
        public ItemClickListener clickListener;
        public VipPendantHeaderView avatarView;
        public TextView nameView;
        public ImageView vipIcon;
        public TextView timeView;
        public TextView topicLabelView;
        public TextView topicTextView;
        public TextView followButton;
        public ImageView stampIcon;
        public TextView subtitleView;
        public TextView titleView;
        public RelativeLayout moreArea;
        public RelativeLayout coverContainer;
        public ImageView playIcon;
        public QuanPlayer videoPlayer;
        public LottieAnimationView likeAnimation;
        public TextView likeCountView;
        public LinearLayout shareArea;
        public TextView commentCountView;
        public TextView shareCountView;
        public LinearLayout tagContainer;
        public LinearLayout likeArea;
        public LinearLayout commentArea;
        public TextView playCountView;
        public TextView playCountOverlay;
        public TextView durationView;
        public ImageView playButtonImage;
        public ImageView bottomCoverImage;
        public LinearLayout rankArea;
        public LinearLayout liveArea;
        public ImageView liveIcon;
        public TextView locationView;
        public ColorStateList defaultNameColors;

        public MediaHolder(View itemView) {
            super(itemView);
            clickListener = new ItemClickListener();
            likeArea = (LinearLayout) itemView.findViewById(2131365763);
            this.tagContainer = (LinearLayout) itemView.findViewById(2131366042);
            this.avatarView = (VipPendantHeaderView) itemView.findViewById(2131370823);
            this.avatarView.setOnClickListener(clickListener);
            this.nameView = (TextView) itemView.findViewById(2131370496);
            this.nameView.setOnClickListener(clickListener);
            this.vipIcon = (ImageView) itemView.findViewById(2131364603);
            // Captured before any VIP recolouring, so a non-VIP bind can restore the layout's
            // original name colour.
            this.defaultNameColors = this.nameView.getTextColors();
            this.topicLabelView = (TextView) itemView.findViewById(2131370032);
            this.timeView = (TextView) itemView.findViewById(2131368602);
            this.stampIcon = (ImageView) itemView.findViewById(2131364566);
            this.followButton = (TextView) itemView.findViewById(2131369493);
            this.followButton.setOnClickListener(clickListener);
            this.subtitleView = (TextView) itemView.findViewById(2131363836);
            this.titleView = (TextView) itemView.findViewById(2131370382);
            this.coverContainer = (RelativeLayout) itemView.findViewById(2131370541);
            this.playIcon = (ImageView) itemView.findViewById(2131370551);
            this.videoPlayer = (QuanPlayer) itemView.findViewById(2131366734);
            this.likeAnimation = (LottieAnimationView) itemView.findViewById(2131366111);
            this.likeCountView = (TextView) itemView.findViewById(2131365584);
            this.shareArea = (LinearLayout) itemView.findViewById(2131365585);
            this.commentCountView = (TextView) itemView.findViewById(2131362730);
            this.shareCountView = (TextView) itemView.findViewById(2131363299);
            this.commentArea = (LinearLayout) itemView.findViewById(2131363304);
            this.likeCountView.setOnClickListener(clickListener);
            this.shareArea.setOnClickListener(clickListener);
            this.shareCountView.setOnClickListener(clickListener);
            this.commentArea.setOnClickListener(clickListener);
            this.playCountOverlay = (TextView) itemView.findViewById(2131369897);
            this.durationView = (TextView) itemView.findViewById(2131370429);
            this.topicTextView = (TextView) itemView.findViewById(2131370309);
            this.topicTextView.setOnClickListener(clickListener);
            this.playButtonImage = (ImageView) itemView.findViewById(2131363737);
            this.bottomCoverImage = (ImageView) itemView.findViewById(2131363698);
            this.rankArea = (LinearLayout) itemView.findViewById(2131364250);
            this.moreArea = (RelativeLayout) itemView.findViewById(2131367088);
            this.playCountView = (TextView) itemView.findViewById(2131366715);
            this.liveArea = (LinearLayout) itemView.findViewById(2131365872);
            this.liveIcon = (ImageView) itemView.findViewById(2131366855);
            this.liveArea.setOnClickListener(clickListener);
            this.locationView = (TextView) itemView.findViewById(2131369728);
            this.locationView.setOnClickListener(clickListener);
        }
    }

    /**
     * Content row with a three-column photo grid; the grid's adapter is replaced on each bind.
     */
    public class TopicHolder extends TopicBaseHolder {
        public RecyclerView photoRecycler;
        public PhotoRecyclerAdapter photoAdapter;

        public TopicHolder(View itemView) {
            super(itemView);
            this.photoRecycler = (RecyclerView) itemView.findViewById(2131366893);
        }
    }

    /**
     * Grid adapter for one content row. photoUrls is built once from photo_path for the full-size
     * preview, while the cells load logo_path thumbnails.
     */
    public class PhotoRecyclerAdapter extends RecyclerView.Adapter {
        public Context context;
        public List<TopicRankingData.Topic.ContentPhoto> photos;
        public Map extraParams;
        public ArrayList<String> photoUrls;

        public PhotoRecyclerAdapter(Context context, List<TopicRankingData.Topic.ContentPhoto> photos) {
            this.context = context;
            this.photos = photos;
            photoUrls = new ArrayList<>();
            if (photos != null) {
                for (int i = 0; i < photos.size(); i++) {
                    photoUrls.add(photos.get(i).photo_path);
                }
            }
        }

        @Override
        public int getItemCount() {
            return photos == null ? 0 : photos.size();
        }

        public void setExtraParams(Map extraParams) {
            this.extraParams = extraParams;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoRecyclerHolder photoHolder = (PhotoRecyclerHolder) holder;
            String url = photos.get(position).logo_path;
            ImageLoader.loadThumbnail(context, url, 2131233922, photoHolder.photoView);
            // Uses the cell's current adapter position as the preview start index, and passes true
            // as the last flag, where the single-photo previews pass false.
            photoHolder.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhotoMultiPreviewActivity.showActivity(
                            PhotoRecyclerAdapter.this.context, photoUrls, false, false, holder.getAdapterPosition(), true);
                    trackEvent(53108017, extraParams);
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the cell layout's own layout params are not applied.
            return new PhotoRecyclerHolder(LayoutInflater.from(context).inflate(2131559663, null));
        }
    }

    public class PhotoRecyclerHolder extends RecyclerView.ViewHolder {
        public ImageView photoView;

        public PhotoRecyclerHolder(View itemView) {
            super(itemView);
            this.photoView = (ImageView) itemView.findViewById(R.id.image);
        }
    }

    /**
     * Single-photo content row; its photo view uses the photo id that opens the preview at index
     * 0.
     */
    public class TopicOnePhotoHolder extends TopicBaseHolder {
        public ImageView photoView;
        public CardView photoCard;

        public TopicOnePhotoHolder(View itemView) {
            super(itemView);
            this.photoView = (ImageView) itemView.findViewById(2131364173);
            this.photoView.setOnClickListener(clickListener);
            this.photoCard = (CardView) itemView.findViewById(2131362494);
        }
    }

    /**
     * Content row with two photo views that onBindViewHolder fills in order from target.photos.
     */
    public class TopicTwoPhotoHolder extends TopicBaseHolder {
        public ImageView photoView1;
        public ImageView photoView2;

        protected TopicTwoPhotoHolder() {
            super((View) null);
        }
    }

    public class TopicThreePhotoHolder extends TopicBaseHolder {
        public ImageView photoView1;
        public ImageView photoView2;
        public ImageView photoView3;

        protected TopicThreePhotoHolder() {
            super((View) null);
        }
    }

    public class TopicFourPhotoHolder extends TopicBaseHolder {
        public ImageView photoView1;
        public ImageView photoView2;
        public ImageView photoView3;
        public ImageView photoView4;

        protected TopicFourPhotoHolder() {
            super((View) null);
        }
    }

    public class TopicFivePhotoHolder extends TopicBaseHolder {
        public ImageView photoView1;
        public ImageView photoView2;
        public ImageView photoView3;
        public ImageView photoView4;
        public ImageView photoView5;

        protected TopicFivePhotoHolder() {
            super((View) null);
        }
    }

    /**
     * Views shared by every content row. initViews is final so that subclasses cannot change the
     * wiring while the superclass constructor runs it.
     */
    public class TopicBaseHolder extends RecyclerView.ViewHolder {
        public ItemClickListener clickListener;
        public RelativeLayout rootLayout;
        public VipPendantHeaderView avatarView;
        public TextView nameView;
        public ImageView vipIcon;
        public TextView viewCountView;
        public TextView timeView;
        public ImageView stampIcon;
        public TextView followButton;
        public TextView contentView;
        public TextView likeCountView;
        public LinearLayout shareArea;
        public TextView commentCountView;
        public TextView shareCountView;
        public TextView topicLabelView;
        public RelativeLayout contentArea;
        public LinearLayout tagContainer;
        public LottieAnimationView likeAnimation;
        public List<TopicRankingData.Topic.ContentPhoto> photoList;
        public TextView locationView;
        public LinearLayout liveArea;
        public ImageView liveIcon;
        public TextView extraInfoView;
        public ColorStateList defaultNameColors;

        public TopicBaseHolder(View itemView) {
            super(itemView);
            initViews(itemView);
        }

        public final void initViews(View itemView) {
            // Each holder gets its own listener, so clicks are routed with this row's bound data.
            clickListener = new ItemClickListener();
            this.rootLayout = (RelativeLayout) itemView.findViewById(2131367085);
            this.rootLayout.setOnClickListener(clickListener);
            this.tagContainer = (LinearLayout) itemView.findViewById(2131366042);
            this.avatarView = (VipPendantHeaderView) itemView.findViewById(2131370823);
            this.avatarView.setOnClickListener(clickListener);
            this.nameView = (TextView) itemView.findViewById(2131370496);
            this.nameView.setOnClickListener(clickListener);
            this.vipIcon = (ImageView) itemView.findViewById(2131364606);
            // Saved before any VIP recolouring, so bindTopicBase can restore the non-VIP colour.
            this.defaultNameColors = this.nameView.getTextColors();
            this.viewCountView = (TextView) itemView.findViewById(2131370429);
            this.timeView = (TextView) itemView.findViewById(2131368605);
            this.stampIcon = (ImageView) itemView.findViewById(2131364566);
            this.followButton = (TextView) itemView.findViewById(2131369493);
            this.followButton.setOnClickListener(clickListener);
            this.contentView = (TextView) itemView.findViewById(2131363803);
            this.likeCountView = (TextView) itemView.findViewById(2131365587);
            this.shareArea = (LinearLayout) itemView.findViewById(2131365588);
            this.commentCountView = (TextView) itemView.findViewById(2131362735);
            this.shareCountView = (TextView) itemView.findViewById(2131363299);
            this.topicLabelView = (TextView) itemView.findViewById(2131370309);
            this.topicLabelView.setOnClickListener(clickListener);
            this.contentArea = (RelativeLayout) itemView.findViewById(2131367129);
            this.likeAnimation = (LottieAnimationView) itemView.findViewById(2131366111);
            // Reused across binds by TopicHolder, which clears it before refilling.
            this.photoList = new ArrayList<>();
            this.likeCountView.setOnClickListener(clickListener);
            this.shareArea.setOnClickListener(clickListener);
            this.commentCountView.setOnClickListener(clickListener);
            this.shareCountView.setOnClickListener(clickListener);
            this.locationView = (TextView) itemView.findViewById(2131369728);
            this.locationView.setOnClickListener(clickListener);
            this.extraInfoView = (TextView) itemView.findViewById(2131369644);
            this.liveArea = (LinearLayout) itemView.findViewById(2131365872);
            this.liveArea.setOnClickListener(clickListener);
            this.liveIcon = (ImageView) itemView.findViewById(2131366855);
        }
    }

    // Maps the target type (and photo count for content) to a view type
    public final int resolveViewType(TopicRankingData data) {
        String targetType = data.getTargetType();
        // getTarget must not be null, because photos are read for every target type, even when
        // unused.
        JSONArray photos = data.getTarget().optJSONArray("photos");
        int viewType = 0;
        switch (targetType) {
            case "header":
                viewType = 15;
                break;
            case "video":
            case "short":
            case "album":
                viewType = 2;
                break;
            case "content":
                if (photos == null) {
                    viewType = 4;
                } else if (photos.length() == 1) {
                    viewType = 9;
                } else if (photos.length() == 0) {
                    viewType = 4;
                } else if (photos.length() == 9) {
                    viewType = 4;
                } else if (photos.length() >= 2 && photos.length() < 9) {
                    viewType = 4;
                }
                break;
        }
        return viewType;
    }

    /**
     * Opens the video page for an item, either taking over the running player or starting fresh.
     * enableComment becomes setShowAllComment on the launcher.
     */
    public final void playVideoWithComments(QuanPlayer player, TopicRankingData data, boolean enableComment) {
        TopicRankingData.Video videoInfo = JsonUtil.fromJson(data.getTarget(), TopicRankingData.Video.class);
        // A started video is handed over to the next page to continue playing
        if (player != null && player.getCurrentPosition() >= 1000 && player.state != 6) {
            if (player.mediaInterface.isPlaying()) {
                player.startButton.performClick();
            }
            // The player is detached from its container and cloneAJzvd is called on that
            // container. The container is then registered in Jzvd.CONTAINER_LIST, and JzvdManager
            // keeps the player and media interface for the next page.
            playerContainer = (ViewGroup) player.getParent();
            playerContainer.removeView(player);
            player.cloneAJzvd(playerContainer);
            Jzvd.CONTAINER_LIST.add(playerContainer);
            JzvdManager.getInstance().setJzvd(player);
            JZMediaInterface mediaInterface = player.mediaInterface;
            JzvdManager.getInstance().setMediaInterface(mediaInterface);
            // Only the Ijk media interface supplies the video width and height, which are passed
            // to setScreenType and setPlayerState as they stand.
            if (mediaInterface instanceof JZMediaIjk) {
                JzvdManager.getInstance().setScreenType(((JZMediaIjk) mediaInterface).ijkMediaPlayer.getVideoWidth());
                JzvdManager.getInstance().setPlayerState(((JZMediaIjk) mediaInterface).ijkMediaPlayer.getVideoHeight());
            }
            // The place is fixed to "quan" and only the item id goes into the dm info;
            // setNeedPlayContinue(true) marks the launch as a handover.
            new VideoPlayWithCommentActivity2.ActivityLauncher(context, "quan", data.getTarget().optInt("id"))
                    .setDmInfo("", "", data.getDm_item_id())
                    .setLogoUrl(videoInfo.logo_url)
                    .setNeedPlayContinue(true)
                    .setShowAllComment(enableComment)
                    .show2();
        } else {
            new VideoPlayWithCommentActivity2.ActivityLauncher(context, "quan", data.getTarget().optInt("id"))
                    .setDmInfo("", "", data.getDm_item_id())
                    .setLogoUrl(videoInfo.logo_url)
                    .setShowAllComment(enableComment)
                    .show2();
        }
    }

    /**
     * Replaces the whole list and rebinds every row. It also clears shownPositions.
     */
    public void setTopicList(List<TopicRankingData> topicList) {
        // The list is kept by reference, not copied, so later changes to it from outside show up
        // after the next notify.
        this.topicList = topicList;
        shownPositions.clear();
        notifyDataSetChanged();
    }

    public List<TopicRankingData> getTopicList() {
        return this.topicList;
    }

    /**
     * A null map uses the overload without parameters.
     */
    public final void trackEvent(int eventId, Map<String, String> extraParams) {
        if (extraParams == null) {
            StatUtil.onEvent(eventId);
        } else {
            StatUtil.onEvent(eventId, extraParams);
        }
    }

    /**
     * rank is an adapter position. Positions 0, 1 and 2 each get their own icon; every other
     * position hides the view, which recycled rows need.
     */
    public final void setRankIcon(ImageView icon, int rank) {
        if (rank == 0) {
            icon.setImageResource(2131232371);
            icon.setVisibility(View.VISIBLE);
        } else if (rank == 1) {
            icon.setImageResource(2131232448);
            icon.setVisibility(View.VISIBLE);
        } else if (rank == 2) {
            icon.setImageResource(2131232471);
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }
    }

    /**
     * Every route jump goes through UnifyJumpHandler with the adapter's context and false as the
     * third argument.
     */
    public final void jumpTo(JSONObject routeData) {
        UnifyJumpHandler.INS.jump(context, routeData, false);
    }

    /**
     * When AppUtil.afterLogin returns false, nothing is sent. The request runs on an AsyncTask
     * while a progress dialog is shown, and the dialog is dismissed whatever the result is.
     */
    public final void followUser(final TopicRankingData data, final View view) {
        if (!AppUtil.afterLogin(context)) {
            return;
        }

        final Dialog progressDialog = AppUtil.showProgressDialog(context, MyApplication.getToString(2131888399));
        new AsyncTask<String, Void, Integer>() {
            @Override
            protected Integer doInBackground(String... params) {
                Integer result = 0;
                String targetType = "";
                String targetId = "";
                // Video rows send "video" with the quan id, content rows send "content" with an
                // empty id, and anything else sends empty strings.
                if (resolveViewType(data) == 2) {
                    targetType = "video";
                    targetId = data.getQuan_id() + "";
                } else if ("content".equals(data.getTargetType())) {
                    targetType = "content";
                    targetId = "";
                } else {
                    targetType = "";
                    targetId = "";
                }
                result = ServerApi.followUser(data.getUser().getId() + "", targetType, targetId);
                return result;
            }

            @Override
            protected void onPostExecute(Integer result) {
                AppUtil.safeDismiss(progressDialog);
                // Only a positive result hides the clicked button and marks the author as
                // followed; any other result only closes the dialog.
                if (result > 0) {
                    ToastUtils2.showShortToast(context, "关注成功");
                    view.setVisibility(View.GONE);
                    markFollowed(data.getUser().getId());
                }
            }
        }.execute();
    }

    /**
     * Every row by the same author is marked and rebound, so all their follow buttons disappear.
     * Example: the author at positions 2 and 7 triggers notifyItemChanged for both; null items are
     * skipped.
     */
    public final void markFollowed(int userId) {
        for (int i = 0; i < topicList.size(); i++) {
            TopicRankingData data = topicList.get(i);
            if (data == null) {
                continue;
            }
            if (data.getUser() != null && data.getUser().getId() == userId) {
                data.setFollow_status(1);
                notifyItemChanged(i);
            }
        }
    }

    /**
     * An animation that is already running is left alone, so repeated taps do not restart it. Old
     * listeners are cleared first, and the new one shows the view while playing, then hides it and
     * removes itself at the end or on cancel.
     */
    public void playLikeAnimation(final LottieAnimationView animationView) {
        if (animationView != null) {
            if (!animationView.isAnimating()) {
                animationView.removeAllAnimatorListeners();
                animationView.addAnimatorListener(new Animator.AnimatorListener() {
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
                    public void onAnimationCancel(Animator animator) {
                        animationView.setVisibility(View.GONE);
                        animationView.removeAnimatorListener(this);
                    }
                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });
                animationView.playAnimation();
            }
        }
    }

    /**
     * Optimistic toggle for video rows: the local state changes before the request. Example: not
     * liked with a count of 5 becomes liked with 6 and plays the animation, and a second tap
     * returns it to 5.
     */
    public final void toggleLike(final TopicRankingData data, final MediaHolder mediaHolder) {
        if (data == null) {
            return;
        }
        if (!requireLogin()) {
            return;
        }
        data.setLiked(!data.isLiked());
        final boolean liked = data.isLiked();
        if (liked) {
            data.setLikeCount(data.getLikeCount() + 1);
            playLikeAnimation(mediaHolder.likeAnimation);
        } else {
            data.setLikeCount(data.getLikeCount() - 1);
        }
        // Keep the current player and cover while the item is rebound
        needsPlayerSetup = false;
        showCover = false;
        // indexOf finds the first equal element, so the same instance must still be in topicList
        // for the right row to rebind.
        int position = topicList.indexOf(data);
        notifyItemChanged(position);
        // submitLike runs off the UI thread. Its Boolean result is not read, so the local state
        // stays as set above whatever the server answers.
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                return submitLike(data.getQuan_id(), liked, data.getDm_item_id());
            }
        }.execute();
    }

    /**
     * Returns true for a logged-in user. Otherwise it opens the login page and returns false, so
     * callers just return.
     */
    public final boolean requireLogin() {
        if (ServerHandler.isLoggedIn()) {
            return true;
        }
        RegisterAndLoginActivity.showActivity(context, true, false);
        return false;
    }

    /**
     * A blocking server call, called from toggleLike's background task. sourceTag and both dm ids
     * go with the request.
     */
    public final Boolean submitLike(Integer quanId, boolean liked, String dmItemId) {
        return ServerApi.likeQuan(quanId, liked, sourceTag, this.dmTraceId, this.dmSceneId, dmItemId);
    }

    /**
     * Unlike toggleLike, the count and liked state change only after a successful response. The
     * TextView passed in is updated directly instead of rebinding the row, and a failed request
     * leaves everything as it was.
     */
    public final void toggleTopicLike(final TopicRankingData data, String contentId, final TextView likeView, final TopicBaseHolder holder) {
        if (!requireLogin()) {
            return;
        }
        if (data == null) {
            return;
        }
        if (data.isLiked()) {
            // Integer.parseInt throws for a non-numeric id; optString gives an empty string when
            // the target has no id.
            ApiClient.getInstance().getApiService().cancelLikeContent(Integer.parseInt(contentId))
                    .enqueue(new Callback<BaseResponse<EmptyResponse>>() {
                        @Override
                        public void onResponse(Call<BaseResponse<EmptyResponse>> call,
                                               Response<BaseResponse<EmptyResponse>> response) {
                            // Only a successful HTTP response changes the local state. The
                            // response body is not checked.
                            if (data == null || !response.isSuccessful()) {
                                return;
                            }
                            data.setLikeCount(data.getLikeCount() - 1);
                            data.setLiked(false);
                            String countText = "";
                            // A count that drops to 0 shows the fixed label, matching the text
                            // used on bind.
                            if (data.getLikeCount() == 0) {
                                countText = "赞";
                            } else {
                                countText = data.getLikeCount() + "";
                            }
                            likeView.setText(countText);
                            likeView.setTextColor(Color.parseColor("#FF1A1A1C"));
                            likeView.setCompoundDrawablesWithIntrinsicBounds(
                                    context.getResources().getDrawable(2131232303),
                                    null, null, null);
                        }
                        @Override
                        public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {
                        }
                    });
        } else {
            // The animation starts at once, before the like response arrives.
            playLikeAnimation(holder.likeAnimation);
            ApiClient.getInstance().getApiService().likeContent(Integer.parseInt(contentId))
                    .enqueue(new Callback<BaseResponse<EmptyResponse>>() {
                        @Override
                        public void onResponse(Call<BaseResponse<EmptyResponse>> call,
                                               Response<BaseResponse<EmptyResponse>> response) {
                            if (data == null || !response.isSuccessful()) {
                                return;
                            }
                            data.setLikeCount(data.getLikeCount() + 1);
                            data.setLiked(true);
                            String countText = data.getLikeCount() + "";
                            likeView.setText(countText);
                            likeView.setTextColor(Color.parseColor("#FFFA3C48"));
                            likeView.setCompoundDrawablesWithIntrinsicBounds(
                                    context.getResources().getDrawable(2131232304),
                                    null, null, null);
                        }
                        @Override
                        public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {
                        }
                    });
        }
    }

    /**
     * Shared binding for every content row: the header, text, counters and rank icon. It also
     * points the holder's listener at this bind's item before the type-specific photo binding
     * runs.
     */
    public final void bindTopicBase(TopicBaseHolder holder, final int position, final TopicRankingData data, JSONObject target, TopicRankingData.User user, Map<String, String> extraParams) {
        // Topic fields such as content, view count, topic and location come from the target JSON,
        // not from the ranking item.
        TopicRankingData.Topic info = JsonUtil.fromJson(target, TopicRankingData.Topic.class);
        holder.clickListener.bindData(data);
        holder.clickListener.setHolder(holder);
        holder.clickListener.setPosition(position);
        // viewCountView shows the view count with a fixed suffix.
        holder.viewCountView.setText(info.view_count + "次浏览");
        if (data.getIs_recommend()) {
            holder.rootLayout.setBackgroundColor(Color.parseColor("#FFF8F9FB"));
        } else {
            holder.rootLayout.setBackgroundColor(Color.WHITE);
        }
        if (data.getIs_on_live() == 1) {
            holder.liveArea.setVisibility(View.VISIBLE);
        } else {
            holder.liveArea.setVisibility(View.GONE);
        }
        holder.timeView.setText(OrmliteUtils.getMySringTime(data.getTime()));
        holder.avatarView.refreshUserUrl(user.getIcon(), user.getPendant_path());
        holder.nameView.setText(user.getName());
        if (info.location != null && info.location.full_name != null) {
            holder.locationView.setVisibility(View.VISIBLE);
            holder.locationView.setText(info.location.full_name);
        } else {
            holder.locationView.setVisibility(View.GONE);
            holder.locationView.setText("");
        }
        // As in the media branch, VIP styling is switched on for VIP users and off for others.
        if (user.getVip() != 0) {
            holder.vipIcon.setVisibility(View.VISIBLE);
            holder.nameView.setTextColor(Color.parseColor("#FFF55A45"));
        } else {
            holder.vipIcon.setVisibility(View.GONE);
            holder.nameView.setTextColor(holder.defaultNameColors);
        }

        holder.contentView.setText(info.content);
        holder.likeCountView.setText(data.getLikeCount() == 0 ? "赞" : String.valueOf(data.getLikeCount()));
        holder.likeCountView.setTextColor(Color.parseColor(data.isLiked() ? "#FFFA3C48" : "#FF1A1A1C"));
        holder.likeCountView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(data.isLiked() ? 2131232304 : 2131232303), null, null, null);
        holder.commentCountView.setText(data.getCommentCount() == 0 ? "评论" : String.valueOf(data.getCommentCount()));
        holder.shareCountView.setText(data.getShareCount() == 0 ? "分享" : String.valueOf(data.getShareCount()));

        String contentId = extraParams.get("contentId");
        String topicId = extraParams.get("topicId");
        // The expandable text is built from the same topic and content ids that go to the
        // analytics events.
        RichTextHelper.setExpandableText(context, holder.contentView, info.content, info.is_fine == 1, topicId, contentId);

        if (ValidationUtils.isNotEmpty(info.topic)) {
            holder.tagContainer.setVisibility(View.VISIBLE);
            holder.topicLabelView.setVisibility(View.VISIBLE);
            holder.topicLabelView.setText(info.topic);
        } else {
            holder.tagContainer.setVisibility(View.GONE);
            holder.topicLabelView.setVisibility(View.GONE);
        }
        holder.timeView.setText(OrmliteUtils.getMySringTime(data.getTime()));
        // As in the video branch, the self-check runs last so that it overrides the follow status.
        holder.followButton.setVisibility(data.isFollow_status() != 0 ? View.GONE : View.VISIBLE);
        if (user.getId() == ServerHandler.getCurrentUserId()) {
            holder.followButton.setVisibility(View.GONE);
        }
        // Content rows always hide the stamp, unlike video rows.
        holder.stampIcon.setVisibility(View.GONE);
        // The position is again used as the rank for the icon.
        setRankIcon(holder.liveIcon, position);
    }

    /**
     * Re-fetches the item recorded in currentData after the user returns from a page. quanId is
     * read on the UI thread in onPreExecute, and the server call then runs in the background.
     */
    public synchronized void refreshCurrentItem() {
        if (currentData != null) {
            new AsyncTask<String, Void, TopicRankingData>() {
                private int quanId = 0;

                @Override
                protected void onPreExecute() {
                    quanId = currentData == null ? 0 : currentData.getQuan_id();
                }

                @Override
                protected TopicRankingData doInBackground(String... params) {
                    return fetchTopicById(quanId);
                }

                @Override
                protected void onPostExecute(TopicRankingData result) {
                    // A null result or a cleared currentData changes nothing; a null result keeps
                    // currentData so a later call can try again.
                    if (result != null && currentData != null) {
                        // Only the liked state, the like and comment counts and the follow status
                        // are copied into the existing instance, so the list keeps the same
                        // object.
                        currentData.setLiked(result.isLiked());
                        currentData.setLikeCount(result.getLikeCount());
                        currentData.setCommentCount(result.getCommentCount());
                        currentData.setFollow_status(result.isFollow_status());
                        // Video-like items skip setUp on the rebind so their player keeps running.
                        if ("video".equals(currentData.getTargetType()) || "album".equals(currentData.getTargetType()) || "short".equals(currentData.getTargetType())) {
                            needsPlayerSetup = false;
                        }
                        // The row is found by identity with indexOf, rebound, and then currentData
                        // is cleared so the same item is not fetched twice.
                        int position = topicList.indexOf(currentData);
                        notifyItemChanged(position);
                        currentData = null;
                    }
                }
            }.execute();
        }
    }

    /**
     * A blocking call, made only from refreshCurrentItem's background task; it is passed the quan
     * id, even for content items.
     */
    public final TopicRankingData fetchTopicById(Integer topicId) {
        return ServerApi.getTopicRankingData(topicId);
    }
}
