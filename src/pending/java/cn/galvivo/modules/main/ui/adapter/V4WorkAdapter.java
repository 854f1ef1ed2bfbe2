/*
 * Binds a feed of QuanData items into recycler cards, picking a layout for each card from the type
 * of the item's target: post bar, group, forwarded link, video slide, topic content, status,
 * outside share, live, group live or picture. Taps on a card open detail pages, share, gift, like,
 * comment or follow flows. setItems or addItems fill quanList, and v() inflates item holders whose
 * constructor wires a per-holder WorkClickListener. u() then binds one position by resetting
 * shared views, filling the type-specific ones and updating the counters. Two fields carry state
 * across screens: currentQuan lets addComment and refreshCurrentQuan update the item the user left
 * from, and giftTarget lets onGiftSent credit the item a gift was sent to.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import api.ApiClient;

import app.media3.PostBarOpener;

import app.util2.ImageLoader;

import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.OutShare;
import cn.galvivo.bean.QuanData;
import cn.galvivo.bean.eventbus.VideoSendGiftEvent;
import cn.galvivo.consts.ColorvPlace;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.group.activity.GroupDetailActivity;
import cn.galvivo.modules.im.model.bean.SimpleUser;
import cn.galvivo.modules.live_trtc.presenter.LiveOptionHandler;
import cn.galvivo.modules.live_trtc.ui.activity.LivePlayBackActivity;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.main.model.bean.HelpContentItem;
import cn.galvivo.modules.main.model.bean.QuanGroup;
import cn.galvivo.modules.main.model.bean.QuanGroupLive;
import cn.galvivo.modules.main.model.bean.QuanPicture;
import cn.galvivo.modules.main.model.bean.RequestShareBody;
import cn.galvivo.modules.main.ui.activity.H5Activity;
import cn.galvivo.modules.main.ui.activity.VideoPlayWithCommentActivity;
import cn.galvivo.modules.main.ui.activity.VideoPlayWithCommentActivity2;
import cn.galvivo.modules.main.ui.dialog.VideoSendGiftDialog;
import cn.galvivo.modules.story.ui.activity.VideoDetailActivity;
import cn.galvivo.modules.topic.activity.TopicDetailActivity;
import cn.galvivo.modules.vip_center.NewVipCenterActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.ormlite.OrmliteUtils;
import cn.galvivo.ormlite.model.Comment;
import cn.galvivo.ormlite.model.Live;
import cn.galvivo.ormlite.model.PostBar;
import cn.galvivo.ormlite.model.PostForward;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ormlite.model.Statuse;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.activity.CommentDetailActivity;
import cn.galvivo.ui.activity.CommonShareActivity;
import cn.galvivo.ui.activity.UserDetailActivity;
import cn.galvivo.ui.adapter.PhotoAdapter;
import cn.galvivo.ui.adapter.UserDynamicAdapter;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.VipPendantHeaderView;
import cn.galvivo.ui.view.likebutton.LikeTextButton;
import cn.galvivo.ui.view.v4.BaseRecyclerView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.NumberFormatUtil;
import cn.galvivo.util.ValidationUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.meishu.sdk.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Abstract feed adapter; subclasses supply the verified-user check, the like request, the extra
 * action behind the follow icon and the single-item fetch. quanList starts null and is assigned
 * only by setItems, so setItems must run before addItems, moveToTop or addComment, which call
 * methods on the list directly.
 */
public abstract class V4WorkAdapter extends BaseRecyclerAdapter<V4WorkAdapter.ViewHolder> {

    /**
     * Passed on as the source argument to the video detail page, both comment players and the VIP
     * center opened by showVipUpgradeDialog.
     */
    public String source;
    /**
     * Sent as the "kind" extra to CommentDetailActivity together with the item id when the comment
     * detail button is tapped.
     */
    public String kind;

    /**
     * One holder type carries the views of every card variant, and u() shows or hides them per
     * item. Views are looked up only when isItem is true; with false every field stays null. u()
     * reads these fields without checks, so it expects holders built with isItem true, as v()
     * builds them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout commentRow;
        public TextView shareLabel;
        public ImageView shareUserAvatar;
        public TextView shareUserName;
        public TextView topicText;
        public TextView countText;
        public ImageView avatarImage;
        public ImageView stampImage;
        public LikeTextButton likeButton;
        public ImageView picImage;
        public ListView commentList;
        public BaseRecyclerView couponList;
        public TextView replyAction;
        public TextView giftAction;
        public TextView nameText;
        public TextView timeText;
        public VipPendantHeaderView avatarView;
        public View bottomBar;
        public View couponEmpty;
        public TextView typeLabel;
        public TextView shareAction;
        public GridView picGrid;
        public PhotoAdapter picGridAdapter;
        public RecyclerView photoList;
        public ImageView singlePhoto;
        public View bottomDivider;
        public TextView itemContent;
        public LinearLayout pictureRow;
        public View shareCard;
        public ImageView shareIcon;
        public TextView shareTitle;
        public View liveCard;
        public ImageView liveCover;
        public ImageView liveBadge;
        public View postBarCard;
        public ImageView postBarIcon;
        public TextView postBarName;
        public TextView postBarInfo;
        public View footerRow;
        public LinearLayout topicRow;
        public LinearLayout videoRow;
        public ImageView hotIcon;
        public TextView videoName;
        public ImageView videoCover;
        public LinearLayout llContainer;
        public TextView commentDetailButton;
        public View actionRow;

        public RelativeLayout photoContainer;
        public View replyButton;
        public TextView itemTitle;
        public LinearLayout dynamicRow;
        public LinearLayout mediaRow;
        public View videoCard;
        public ImageView videoThumb;
        public ImageView coverImage;
        public ImageView followIcon;
        public TextView infoText;
        public LikeTextButton forwardLikeButton;
        public TextView commentCountText;
        public TextView giftCountText;
        public LinearLayout giftActionRow;

        public TextView shareCountText;
        public LinearLayout shareRow;
        public LottieAnimationView videoPlayAnim;
        public LinearLayout forwardRow;
        public TextView followButton;
        /**
         * Captured once from the inflated layout so u() can put back the original follow label
         * after a recycled holder has shown the followed state.
         */
        public CharSequence followLabel;
        /**
         * The four compound drawables in left, top, right, bottom order, captured at construction;
         * u() removes them for followed authors and restores them from this array otherwise.
         */
        public Drawable[] followDrawables;
        public LinearLayout topicContainer;
        public TextView topicLabel;
        public LottieAnimationView likeAnim;
        public LinearLayout specialRow;
        public LinearLayout guideRow;
        public TextView secondaryTitle;
        public TextView contentText;
        public RelativeLayout photoContainerLayout;
        public ImageView singlePhotoView;
        public RecyclerView multiPhotoList;
        public ImageView userAvatar;
        public TextView userNameLabel;
        public TextView userSubLabel;

        /**
         * One listener instance serves every clickable child below. Because the holder is reused,
         * u() calls setQuan and setHolder on it at each bind so a tap acts on the item currently
         * shown, not the one the holder was created for.
         */
        public WorkClickListener clickHandler;

        public ViewHolder(View v, boolean isItem) {
            super(v);

            if (isItem) {
                llContainer = v.findViewById(R.id.ll_container);
                commentRow = v.findViewById(2131365812);
                shareLabel = v.findViewById(2131369501);
                // Fake bold is applied through the text paint, so it stays set when the text
                // changes later.
                shareLabel.getPaint().setFakeBoldText(true);
                shareRow = v.findViewById(2131365813);
                shareUserAvatar = v.findViewById(2131364426);
                shareUserName = v.findViewById(2131369914);
                topicRow = v.findViewById(2131365815);
                topicText = v.findViewById(2131369502);
                videoRow = v.findViewById(2131365817);
                videoName = v.findViewById(2131369504);
                videoCover = v.findViewById(2131364248);
                hotIcon = v.findViewById(2131364246);
                videoPlayAnim = v.findViewById(2131364247);
                pictureRow = v.findViewById(2131365816);
                itemTitle = v.findViewById(2131369500);
                itemContent = v.findViewById(2131369499);
                photoContainer = v.findViewById(2131367129);
                singlePhoto = v.findViewById(2131364245);
                photoList = v.findViewById(2131366892);
                forwardRow = v.findViewById(2131363300);
                forwardLikeButton = v.findViewById(2131363305);
                commentCountText = v.findViewById(2131363302);
                commentCountText.getPaint().setFakeBoldText(true);
                shareCountText = v.findViewById(2131363303);
                shareCountText.getPaint().setFakeBoldText(true);
                giftActionRow = v.findViewById(2131365814);
                giftCountText = v.findViewById(2131363306);
                bottomDivider = v.findViewById(2131368662);
                timeText = v.findViewById(com.kwad.sdk.R.id.time);
                avatarImage = v.findViewById(2131364596);
                stampImage = v.findViewById(2131364549);
                countText = v.findViewById(2131362741);

                // Created before the first setOnClickListener call that passes it, since each of
                // those calls reads the field at that moment.
                clickHandler = new WorkClickListener();
                followIcon = v.findViewById(2131367981);
                followIcon.setOnClickListener(clickHandler);
                avatarView = v.findViewById(2131370823);
                avatarView.setOnClickListener(clickHandler);
                nameText = v.findViewById(2131370496);
                nameText.getPaint().setFakeBoldText(true);
                nameText.setOnClickListener(clickHandler);
                infoText = v.findViewById(2131363833);

                mediaRow = v.findViewById(2131370542);
                dynamicRow = v.findViewById(2131366629);
                userAvatar = v.findViewById(2131366628);
                userAvatar.setOnClickListener(clickHandler);
                userNameLabel = v.findViewById(2131366631);
                userNameLabel.setOnClickListener(clickHandler);
                userSubLabel = v.findViewById(2131366630);

                videoCard = v.findViewById(2131370541);
                videoCard.setOnClickListener(clickHandler);
                videoThumb = v.findViewById(2131370551);
                picGrid = v.findViewById(2131366702);
                // The same PhotoAdapter instance is both the grid's adapter and its item click
                // listener, set further down; u() later feeds it a Statuse's photos through
                // setPhotos.
                picGridAdapter = new PhotoAdapter(context);
                picGrid.setAdapter(picGridAdapter);
                coverImage = v.findViewById(2131363504);
                picGrid.setOnItemClickListener(picGridAdapter);

                shareCard = v.findViewById(2131370866);
                shareCard.setOnClickListener(clickHandler);
                shareIcon = v.findViewById(2131370867);
                shareTitle = v.findViewById(2131370868);

                liveCard = v.findViewById(2131365654);
                liveCard.setOnClickListener(clickHandler);
                liveCover = v.findViewById(2131365661);
                liveBadge = v.findViewById(2131365657);

                postBarCard = v.findViewById(2131366747);
                postBarCard.setOnClickListener(clickHandler);
                postBarIcon = v.findViewById(2131366752);
                postBarName = v.findViewById(2131366756);
                postBarInfo = v.findViewById(2131366750);

                footerRow = v.findViewById(2131363296);
                replyButton = v.findViewById(2131363295);
                replyButton.setOnClickListener(clickHandler);
                couponList = v.findViewById(2131363297);
                // A horizontal list for the gift senders shown in the footer row; u() replaces its
                // data at every bind with the item's food_coupon_sender list through
                // getItemAdapter().setData.
                couponList.setLayoutManager(new MyLinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
                couponList.setUnifyListener(new FoodCouponUserAdapter());

                couponEmpty = v.findViewById(2131362722);
                commentList = v.findViewById(2131362729);

                commentDetailButton = v.findViewById(2131366220);
                commentDetailButton.setOnClickListener(clickHandler);
                actionRow = v.findViewById(2131362395);

                replyAction = v.findViewById(2131362720);
                replyAction.setOnClickListener(clickHandler);
                shareAction = v.findViewById(2131363299);
                shareAction.setOnClickListener(clickHandler);
                giftAction = v.findViewById(2131367922);
                giftAction.setOnClickListener(clickHandler);

                bottomBar = v.findViewById(2131365338);
                typeLabel = v.findViewById(2131369973);
                picImage = v.findViewById(2131366838);

                likeButton = v.findViewById(2131366113);
                // Like button style is set once here; u() only changes its selected state and text
                // afterwards.
                likeButton.setTextSize(16);
                likeButton.setOnClickListener(clickHandler);
                likeButton.setTextColor("#585b63");
                likeAnim = v.findViewById(2131366111);

                followButton = v.findViewById(2131369493);
                // Reading the label and drawables after inflation records the layout's defaults
                // before any bind can change them.
                followLabel = followButton.getText();
                followDrawables = followButton.getCompoundDrawables();
                followButton.setOnClickListener(clickHandler);
                topicContainer = v.findViewById(2131366042);
                topicLabel = v.findViewById(2131370309);

                specialRow = v.findViewById(2131365988);
                guideRow = v.findViewById(2131365846);
                secondaryTitle = v.findViewById(2131369614);
                contentText = v.findViewById(2131369612);
                photoContainerLayout = v.findViewById(2131367152);
                singlePhotoView = v.findViewById(2131364297);
                multiPhotoList = v.findViewById(2131366909);
            }
        }
    }


    /**
     * 处理卡片内各控件的点击
     */
    public class WorkClickListener implements View.OnClickListener {

        /**
         * Both fields are refreshed by u() on every bind. While quan is null, onClick skips the
         * switch and only sends the click to tracking.
         */
        public QuanData quan;
        public ViewHolder holder;

        public void setQuan(QuanData quan) {
            this.quan = quan;
        }

        public void setHolder(ViewHolder holder) {
            this.holder = holder;
        }

        /**
         * Holds the most recent gift dialog opened through the gift action; a new dialog is built
         * on every tap.
         */
        public VideoSendGiftDialog giftDialog;

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Dispatches on the tapped view's id; each case uses an id the constructor looks up
            // and passes this listener to, so the cases match the fields replyAction, replyButton,
            // shareAction, liveCard, likeButton, commentDetailButton, userAvatar and
            // userNameLabel, postBarCard, giftAction, followIcon, followButton, nameText and
            // avatarView, videoCard and shareCard.
            if (quan != null) {
                switch (v.getId()) {
                    // Comment action: requires login, then records currentQuan so addComment and
                    // refreshCurrentQuan update this item when the user comes back. Story slides
                    // open the video detail page with comments. Other slides pick a player from
                    // video_route, and topic content opens its detail page. The event is reported
                    // only after a successful login check.
                    case 2131362720: {
                        if (ensureLoggedIn()) {
                            currentQuan = quan;
                            Object target = quan.getTarget();
                            if (target != null) {
                                if (target instanceof Slide) {
                                    Slide s = (Slide) quan.getTarget();
                                    if ("story".equals(s.getRace())) {
                                        VideoDetailActivity.showActivity(context, s.getIdInServer(), source, true, false);
                                    } else {
                                        JSONObject video_route = currentQuan.getVideo_route();
                                        if (video_route == null) {
                                            //完全兼容之前 没有路由
                                            new VideoPlayWithCommentActivity.VideoCommentPlayBuilder(context, source, s.getIdInServer())
                                                    .setWithAnimation(true)
                                                    .show();
                                        } else {
                                            // optJSONObject returns null when "data" is absent,
                                            // which is read as an old_page of 0.
                                            JSONObject dataJson = video_route.optJSONObject("data");
                                            int old_page = dataJson != null ? dataJson.optInt("old_page") : 0;
                                            // Worked cases: a route of {"data":{"old_page":1}}
                                            // opens the older comment player; {"data":{}} or a
                                            // route without "data" reads old_page as 0 and opens
                                            // the newer page with all comments shown.
                                            if (old_page == 1) {
                                                //兼容之前的旧页面
                                                new VideoPlayWithCommentActivity.VideoCommentPlayBuilder(context, source, s.getIdInServer())
                                                        .setWithAnimation(true)
                                                        .show();
                                            } else {
                                                //新页面
                                                new VideoPlayWithCommentActivity2.ActivityLauncher(context, source, s.getIdInServer())
                                                        .setShowAllComment(true)
                                                        .show();
                                            }

                                        }
                                    }
                                } else if (target instanceof HelpContentItem) {
                                    HelpContentItem item = (HelpContentItem) target;
                                    Intent intent = new Intent(context, TopicDetailActivity.class);
                                    intent.putExtra("content_id", item.id);
                                    context.startActivity(intent);
                                }
                            }
                            reportEvent(51601005, quan);
                        }
                        break;
                    }
                    // The reply button opens the item's food_coupon_history address in the in-app
                    // web page.
                    case 2131363295:
                        H5Activity.showActivity(context, quan.food_coupon_history, true);
                        break;
                    // Share action. For an expired slide owned by the current user, a VIP upgrade
                    // prompt is shown instead. The early return skips the tracking call at the end
                    // of onClick, so that call is made here first.
                    case 2131363299: {
                        if (quan.getTarget() instanceof Slide) {
                            Slide temp = (Slide) quan.getTarget();
                            if (temp.getExpired()) {
                                // Integer ids are compared with equals, so two boxed values with
                                // the same number match even outside the small cached range.
                                if (temp.getUserId() != null && temp.getUserId().equals(ServerHandler.getCurrentUserId())) {
                                    showVipUpgradeDialog(MyApplication.getToString(2131888325));
                                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                    return;
                                }
                            }
                        }

                        // Video shares carry the recommendation trace, scene and item ids along
                        // with the slide's server id and the feed place name.
                        if (quan.getTarget() instanceof Slide) {
                            Slide slide = (Slide) quan.getTarget();
                            RequestShareBody shareInfo = new RequestShareBody();
                            shareInfo.id = slide.getIdInServer() + "";
                            shareInfo.kind = "video";
                            shareInfo.dm_scene_id = sceneId;
                            shareInfo.dm_trace_id = traceId;
                            shareInfo.dm_item_id = quan.dm_item_id;
                            shareInfo.place = ColorvPlace.quan.name();

                            CommonShareActivity.Companion.showActivity(context, shareInfo);
                        }

                        // Topic content shares ask for login first, while video shares open
                        // without that check; the share event is reported for every target type,
                        // even when nothing was opened.
                        if (quan.getTarget() instanceof HelpContentItem) {
                            HelpContentItem temp = (HelpContentItem) quan.getTarget();
                            if (ensureLoggedIn()) {
                                RequestShareBody shareInfo = new RequestShareBody();
                                shareInfo.id = temp.id + "";
                                shareInfo.kind = "topic_content";
                                shareInfo.place = ColorvPlace.quan.name();

                                CommonShareActivity.Companion.showActivity(context, shareInfo);
                            }
                        }
                        reportEvent(51601006, quan);
                        break;
                    }
                    case 2131365654:
                        // Live card: option "live" enters the room through a handler created on
                        // first use and reused afterwards; any other option, including null, opens
                        // the playback page for the room id.
                        if (quan.getTarget() instanceof Live) {
                            Live live = (Live) quan.getTarget();
                            if (null != quan.getOption() && quan.getOption().equals("live")) {
                                if (null == liveHandler) {
                                    liveHandler = new LiveOptionHandler(context);
                                }
                                liveHandler.startLiveDefault(live.getRoom_id());
                            } else {
                                LivePlayBackActivity.showActivity(context, live.getRoom_id().toString());
                            }
                        }
                        reportEvent(51601001, quan);
                        break;
                    case 2131366113: {
                        // Topic content likes wait for the server before changing state
                        // (likeTopicFromButton); other targets are toggled at once by
                        // likeFromHolder. The like event is reported even when the target is null.
                        if (null != quan.getTarget()) {
                            //点赞
                            if (quan.getTarget() instanceof HelpContentItem) {
                                HelpContentItem item = (HelpContentItem) quan.getTarget();
                                likeTopicFromButton(quan, item, holder.likeButton);
                            } else {
                                likeFromHolder(quan, holder);
                            }
                        }
                        reportEvent(51601004, quan);
                        break;
                    }
                    case 2131366220: {
                        // Opens comment detail by item id, with this adapter's kind as the second
                        // extra.
                        Intent intent = new Intent(context, CommentDetailActivity.class);
                        intent.putExtra("id", quan.getId());
                        intent.putExtra("kind", kind);
                        context.startActivity(intent);
                        break;
                    }
                    case 2131366628:
                    case 2131366631:
                        // Avatar and name in the dynamic row open the slide author's profile; for
                        // other target types the tap does nothing.
                        if (quan.getTarget() instanceof Slide) {
                            Slide slide = (Slide) quan.getTarget();
                            UserDetailActivity.Companion.showActivity(context, slide.getUserId());
                        }
                        break;
                    case 2131366747:
                        // The post bar card is shared by three target types, matching u(), which
                        // shows the same card for PostBar, QuanGroup and PostForward. Post bars
                        // open through a lazily created PostBarOpener, and groups open by
                        // group_id.
                        if (quan.getTarget() instanceof PostBar) {
                            PostBar postBar = (PostBar) quan.getTarget();
                            if (null == pageHandler) {
                                pageHandler = new PostBarOpener(context);
                            }
                            pageHandler.openPostBar(postBar.getIdInServer());
                        } else if (quan.getTarget() instanceof PostForward) {
                            // A forwarded link follows its route when one is set; otherwise it
                            // opens the link address only when that address is non-empty, and does
                            // nothing if both are missing.
                            PostForward forward = (PostForward) quan.getTarget();
                            JSONObject route = forward.route;
                            if (null != route) {
                                UnifyJumpHandler.INS.jump(context, route, false);
                            } else {
                                //没有路由时打开网页
                                if (ValidationUtils.isStringNotEmpty(forward.getUrl()))
                                    H5Activity.showActivity(context, forward.getUrl(), true);
                            }
                        } else if (quan.getTarget() instanceof QuanGroup) {
                            QuanGroup group = (QuanGroup) quan.getTarget();
                            GroupDetailActivity.showActivity(context, group.group_id);
                        }
                        break;
                    case 2131367922: {
                        // Gift action, for logged-in users and slide targets only. giftTarget is
                        // set before the dialog shows so that onGiftSent can later match the
                        // returned item id and credit this item. The event is reported only when
                        // the dialog is opened.
                        if (ensureLoggedIn()) {
                            if (quan.getTarget() instanceof Slide) {
                                Slide slide = (Slide) quan.getTarget();
                                giftTarget = quan;
                                giftDialog = new VideoSendGiftDialog(context);
                                giftDialog.setReceiverType("type_video", slide.getIdInServer());
                                giftDialog.setItemId(quan.getId());
                                giftDialog.setShowReceiverSelector(true);
                                giftDialog.setReceiverSlide(slide);
                                giftDialog.show();
                                reportEvent(51601007, quan);

                            }
                        }
                        break;
                    }
                    case 2131367981: {
                        // The follow icon's behavior is left entirely to the subclass through
                        // onExtraAction.
                        onExtraAction(v, quan);
                        break;
                    }
                    case 2131369493: {
                        followFromHolder(quan, holder);
                        break;
                    }
                    case 2131370496:
                    case 2131370823:
                        // The profile opens only for a user with a non-null, non-zero id; the
                        // event is reported either way.
                        if (quan.getUser() != null && quan.getUser().getUserId() != null && quan.getUser().getUserId() != 0) {
                            UserDetailActivity.Companion.showActivity(context, quan.getUser().getUserId());
                        }
                        reportEvent(51601002, quan);
                        break;
                    case 2131370541: {
                        // The video card sets currentQuan and treats the target as a Slide. Story
                        // slides open the detail page without auto-opening comments, unlike the
                        // comment action. When a video_route exists the route is followed and the
                        // method returns early, so event 51601001 is not reported on that path;
                        // tracking is called first for the same reason as in the share case.
                        currentQuan = quan;
                        Slide s = (Slide) quan.getTarget();
                        if ("story".equals(s.getRace())) {
                            VideoDetailActivity.showActivity(context, s.getIdInServer(), source, false, false);
                        } else {
                            JSONObject video_route = currentQuan.getVideo_route();
                            if (video_route != null) {
                                UnifyJumpHandler.INS.jump(context, video_route, false);
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                return;
                            }

                            new VideoPlayWithCommentActivity.VideoCommentPlayBuilder(context, source, s.getIdInServer())
                                    .setDmInfo(traceId, sceneId, currentQuan.dm_item_id)
                                    .show();
                        }
                        reportEvent(51601001, quan);
                        break;
                    }
                    case 2131370866:
                        // The outside share card opens its link address in the in-app web page.
                        OutShare outShare = (OutShare) quan.getTarget();
                        H5Activity.showActivity(context, outShare.getUrl(), true);
                        break;
                    default:
                        break;
                }
            }

            // Runs for every click that did not return early, including taps while quan is null.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }


    /**
     * setItems keeps the given list itself, not a copy, so addItems, moveToTop and removeItem
     * change the caller's list in place. l() counts a null list as empty.
     */
    public List<QuanData> quanList;
    public Context context;
    /**
     * Receives loadMore from u() when the preload position is bound; it may be null, and u()
     * checks for that.
     */
    public WorkActionListener listener;
    /**
     * traceId and sceneId are attached to video shares and to the comment player so those pages
     * can report the same recommendation context.
     */
    public String traceId;
    public String sceneId;

    /**
     * When false, u() hides the follow button on every card regardless of the author's follow
     * state.
     */
    public boolean showFollowButton;

    /**
     * Created on the first post bar tap and reused afterwards; liveHandler below is handled the
     * same way for live cards.
     */
    public PostBarOpener pageHandler;
    /**
     * The item whose gift dialog was opened last; onGiftSent credits only this item, so a gift
     * event for any other id is ignored.
     */
    public QuanData giftTarget;
    public LiveOptionHandler liveHandler;

    /**
     * The item whose comment page or video was opened last; addComment and refreshCurrentQuan act
     * on it and do nothing while it is null.
     */
    public QuanData currentQuan;

    /**
     * Positions that have already triggered loadMore, so rebinding the same position, e.g. when
     * scrolling back, does not request the next page twice.
     */
    public Set<Integer> loadedPositions = new HashSet<>();

    /**
     * Author ids followed through followFromHolder during this adapter's life; u() shows every
     * card by such an author as followed, even though the item's own follow state is not changed.
     */
    private final Set<Integer> followedUserIds = new HashSet<>();


    public V4WorkAdapter(Context context) {
        this.context = context;
    }

    public void onGiftSent(VideoSendGiftEvent event) {
        // The event's itemId is matched against the remembered item. The price string is parsed as
        // an integer and multiplied by the count, then added to the diamond count for
        // "diamond_gift" and to the food coupon count for any other kind. Example: 3 gifts priced
        // "10" add 30. The card is then rebound to show the new total.
        if (giftTarget != null && giftTarget.getId().intValue() == event.itemId) {
            int price = Integer.parseInt(event.videoGiftItem.price);
            if (event.videoGiftItem.kind.equals("diamond_gift")) {
                giftTarget.diamond_count += event.num * price;
            } else {
                giftTarget.food_coupon_count += event.num * price;
            }
            notifyItemChanged(quanList.indexOf(giftTarget));
        }
    }

    public void addItems(List<QuanData> itemList) {
        // The start index is read before appending, so the insertion range is correct. Example: 20
        // items plus 10 new ones notifies positions 20 through 29.
        int start = quanList.size();
        quanList.addAll(itemList);
        notifyItemRangeInserted(start, itemList.size());
    }

    /**
     * 未登录时跳转登录页
     */
    public final boolean ensureLoggedIn() {
        // Returns true when logged in; otherwise it opens the login page and returns false, so
        // callers skip their action instead of continuing as a guest.
        if (ServerHandler.isLoggedIn()) {
            return true;
        }
        RegisterAndLoginActivity.showActivity(context, true, false);
        return false;
    }

    public void clearLoadedPositions() {
        // Lets loadMore fire again for positions that already triggered it, such as after the list
        // has been replaced.
        loadedPositions.clear();
    }

    public final void followFromHolder(QuanData quan, ViewHolder holder) {
        // AppUtil.afterLogin gates the request; a progress dialog stays up until the background
        // follow call returns, and it is dismissed whatever the result.
        if (!AppUtil.afterLogin(context)) {
            return;
        }
        Dialog progressDialog = AppUtil.showProgressDialog(context, MyApplication.getToString(2131888399));
        new AsyncTask<String, Void, Integer>() {
            @Override
            public Integer doInBackground(String... params) {
                // Sends the author's id and the item id as strings with the fixed type "group"; a
                // result greater than zero is read as success.
                return ServerApi.follow("" + quan.getUser().getUserId(), "group", "" + quan.getId());
            }

            @Override
            public void onPostExecute(Integer result) {
                AppUtil.safeDismiss(progressDialog);
                // The holder may have been rebound to another item while the request ran, so the
                // follow is recorded for the author and the card is rebound instead.
                if (result > 0) {
                    followedUserIds.add(quan.getUser().getUserId());
                    notifyItemChanged(quanList.indexOf(quan));
                }
            }
        }.execute();
    }

    public final void likeFromHolder(QuanData quan, ViewHolder holder) {
        if (ensureLoggedIn()) {
            // Optimistic like: state and count flip locally first and the card is rebound before
            // the request is sent. Example: unliked with 5 likes becomes liked with 6 and posts
            // status true. The animation plays only when the new state is liked.
            quan.setLiked(!quan.getLiked());
            // The new state is kept in a local so the background request sends the state chosen
            // here, even if the item is toggled again before it runs.
            boolean liked = quan.getLiked();
            if (liked) {
                quan.setLikeCount(quan.getLikeCount() + 1);
                playLikeAnimation(holder.likeAnim);
            } else {
                quan.setLikeCount(quan.getLikeCount() - 1);
            }
            notifyItemChanged(quanList.indexOf(quan));
            new AsyncTask<String, Void, Boolean>() {
                @Override
                public Boolean doInBackground(String... params) {
                    // postLike runs off the main thread; its Boolean result does not change the
                    // local state already shown.
                    return postLike(quan.getId(), liked, quan.dm_item_id);
                }
            }.execute();
        }
    }

    public final void likeFromAnimation(QuanData quan, LottieAnimationView view) {
        // Same toggle as likeFromHolder, except the animation view is passed in; the forward
        // layout passes its video play animation view here.
        if (ensureLoggedIn()) {
            quan.setLiked(!quan.getLiked());
            boolean liked = quan.getLiked();
            if (liked) {
                quan.setLikeCount(quan.getLikeCount() + 1);
                playLikeAnimation(view);
            } else {
                quan.setLikeCount(quan.getLikeCount() - 1);
            }
            notifyItemChanged(quanList.indexOf(quan));
            new AsyncTask<String, Void, Boolean>() {
                @Override
                public Boolean doInBackground(String... params) {
                    return postLike(quan.getId(), liked, quan.dm_item_id);
                }
            }.execute();
        }
    }

    public final void likeTopicFromButton(QuanData quan, HelpContentItem item, LikeTextButton button) {
        // Unlike the optimistic paths, the current liked flag only selects the request: liked
        // sends unlike, otherwise like. Count, flag and button change only after a successful
        // response, and failures leave everything unchanged. The button is updated directly,
        // without rebinding the card.
        if (ensureLoggedIn() && quan != null) {
            boolean liked = quan.getLiked();
            if (liked) {
                // item.id is a string and must parse as a decimal integer; Integer.parseInt throws
                // NumberFormatException otherwise, before any request is made.
                ApiClient.getInstance().getService().unlikeTopicContent(Integer.parseInt(item.id)).enqueue(new Callback<BaseResponse<EmptyResponse>>() {
                    @Override
                    public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {
                    }

                    @Override
                    public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {
                        // Responses outside the 2xx range are ignored in the same way as network
                        // failures.
                        if (!response.isSuccessful()) return;
                        quan.setLikeCount(quan.getLikeCount() - 1);
                        quan.setLiked(Boolean.FALSE);
                        // A count that reaches zero shows the literal label instead of "0".
                        // Example: 1 like, unliked, gives 0 and the label.
                        if (quan.getLikeCount() == 0) {
                            button.setText("点赞");
                        } else {
                            button.setText("" + quan.getLikeCount());
                        }
                        button.setSelect(false);
                    }
                });
            } else {
                ApiClient.getInstance().getService().likeTopicContent(Integer.parseInt(item.id)).enqueue(new Callback<BaseResponse<EmptyResponse>>() {
                    @Override
                    public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {
                    }

                    @Override
                    public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {
                        if (!response.isSuccessful()) return;
                        quan.setLikeCount(quan.getLikeCount() + 1);
                        quan.setLiked(Boolean.TRUE);
                        button.setText("" + quan.getLikeCount());
                        button.setSelect(true);
                    }
                });
            }
        }
    }


    @Override
    public ViewHolder p(View v) {
        return new ViewHolder(v, false);
    }

    public WorkActionListener getListener() {
        return listener;
    }


    public void setItems(List<QuanData> itemList) {
        // Replaces the list reference and rebinds everything; any previous list is no longer
        // referenced by the adapter.
        this.quanList = itemList;
        notifyDataSetChanged();
    }

    @Override
    public void u(ViewHolder item, int position, boolean isItem) {
        item.specialRow.setVisibility(View.GONE);

        QuanData quan = quanList.get(position);
        Object object = quan.getTarget();

        final User u = quan.getUser();

        // Styling is reapplied on each bind, since other code may change these views on a reused
        // holder.
        item.forwardLikeButton.setTextSize(16);
        item.forwardLikeButton.setTextBold(true);

        item.shareCountText.getPaint().setFakeBoldText(true);
        item.commentCountText.getPaint().setFakeBoldText(true);
        item.replyAction.getPaint().setFakeBoldText(true);
        item.shareAction.getPaint().setFakeBoldText(true);

        // The top topic header shows when the item has a topic. Its listener follows the topic
        // route only when one exists, but reports the topic event either way. The forward layout
        // may hide this header again further down.
        if (ValidationUtils.isStringNotEmpty(quan.topic)) {
            item.topicContainer.setVisibility(View.VISIBLE);
            item.topicLabel.setText(quan.topic);
            item.topicLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (quan.mTopic_route != null) {
                        UnifyJumpHandler.INS.jump(context, quan.mTopic_route, false);
                    }
                    reportEvent(51601003, quan);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        } else {
            item.topicContainer.setVisibility(View.GONE);
        }

        // The follow button appears only when the adapter allows it and the author's follow state
        // is 0. Authors followed in this session get a disabled button with the literal followed
        // text and no icons; otherwise the label and drawables captured in the constructor are
        // restored, undoing a followed state left on a recycled holder.
        if (showFollowButton) {
            if (u.getFollowState() == 0) {
                item.followButton.setVisibility(View.VISIBLE);
                boolean followed = followedUserIds.contains(u.getUserId());
                item.followButton.setEnabled(!followed);
                item.followButton.setText(followed ? "已关注" : item.followLabel);
                if (followed) {
                    item.followButton.setCompoundDrawables(null, null, null, null);
                } else {
                    item.followButton.setCompoundDrawables(item.followDrawables[0], item.followDrawables[1], item.followDrawables[2], item.followDrawables[3]);
                }
            } else {
                item.followButton.setVisibility(View.GONE);
            }
        } else {
            item.followButton.setVisibility(View.GONE);
        }
        item.bottomDivider.setVisibility(View.GONE);

        // The avatar view gets both the icon and the pendant address; the VIP level image and the
        // stamp are set separately below.
        item.avatarView.refreshUserUrl(u.getIconUrl(), u.pendant_url);

        AppUtil.setVipLevel(item.avatarImage, u.getVip());

        if (ValidationUtils.isStringNotEmpty(u.stamp_url)) {
            item.stampImage.setVisibility(View.VISIBLE);
            ImageLoader.loadImageWithCrossFade(context, u.stamp_url, 0, item.stampImage);
        } else {
            item.stampImage.setVisibility(View.GONE);
        }
        // VIP level 3 gets a distinct name color; every other level uses the default dark gray, so
        // a recycled holder never keeps the special color.
        if (3 == u.getVip()) {
            item.nameText.setTextColor(Color.parseColor("#f55a45"));
        } else {
            item.nameText.setTextColor(Color.parseColor("#4A4A4A"));
        }
        item.nameText.setText(u.getName());
        item.timeText.setText(OrmliteUtils.getMySringTime(quan.getTime()));
        // Default counter: likes plus comments, formatted, with a string resource appended.
        // Example: 3 likes and 4 comments gives format(7) plus the suffix. The post bar, group,
        // forward, slide, live and group live branches overwrite it.
        item.countText.setText(NumberFormatUtil.format(quan.getLikeCount() + quan.getCommentCount()) + context.getString(2131886559));
        // Points the shared click listener at this item and holder; without this, taps would act
        // on whatever item the holder showed before.
        item.clickHandler.setQuan(quan);
        item.clickHandler.setHolder(item);

        if (isVerifiedUser(u)) {
            item.followIcon.setVisibility(View.VISIBLE);
        } else {
            item.followIcon.setVisibility(View.GONE);
        }

        // Every type-specific part is hidden and shared parts are set back to their defaults,
        // because a holder may be reused across target types; each branch below only turns on what
        // its type needs.
        item.videoCard.setVisibility(View.GONE);
        item.mediaRow.setVisibility(View.GONE);
        item.shareCard.setVisibility(View.GONE);
        item.picGrid.setVisibility(View.GONE);
        item.liveCard.setVisibility(View.GONE);
        item.postBarCard.setVisibility(View.GONE);
        item.picImage.setVisibility(View.GONE);

        item.infoText.setVisibility(View.VISIBLE);
        item.actionRow.setVisibility(View.VISIBLE);
        item.shareAction.setEnabled(true);
        item.guideRow.setVisibility(View.GONE);
        item.commentRow.setVisibility(View.GONE);

        // A tap on the card body only reports the open event; it navigates nowhere.
        item.llContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                reportEvent(51601001, quan);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Post bar card: the info line and action row are hidden, and a colored type label with a
        // fixed literal is shown. The counter shows the follower count with a string suffix, and
        // the name and description fill the shared card.
        if (object instanceof PostBar) {
            item.infoText.setVisibility(View.GONE);

            item.postBarCard.setVisibility(View.VISIBLE);
            item.actionRow.setVisibility(View.GONE);
            item.typeLabel.setVisibility(View.VISIBLE);
            item.typeLabel.setBackgroundColor(Color.parseColor("#ffbf6d"));
            item.typeLabel.setText("剧组");

            PostBar pb = (PostBar) object;
            item.countText.setText(pb.getFollowersCount() + context.getString(2131887441));
            ImageLoader.loadImageNoPlaceholder(context, pb.getIconPath(), 2131233922, item.postBarIcon);

            item.postBarName.setVisibility(View.VISIBLE);
            item.postBarName.setText(pb.getName());
            item.postBarInfo.setTextColor(context.getResources().getColor(2131100678));
            item.postBarInfo.setText(pb.getInfo());

        } else if (object instanceof QuanGroup) {
            // Group card reuses the post bar card with a different label color and text. The
            // counter is set straight from member_count, and the logo, title and description fill
            // the icon, name and info views.
            item.infoText.setVisibility(View.GONE);

            item.postBarCard.setVisibility(View.VISIBLE);
            item.actionRow.setVisibility(View.GONE);
            item.typeLabel.setVisibility(View.VISIBLE);
            item.typeLabel.setBackgroundColor(Color.parseColor("#9196ff"));
            item.typeLabel.setText("群组");

            QuanGroup group = (QuanGroup) object;
            item.countText.setText(group.member_count);
            ImageLoader.loadImageWithCrossFade(context, group.logo_url, 2131233922, item.postBarIcon);

            item.postBarName.setVisibility(View.VISIBLE);
            item.postBarName.setText(group.title);
            item.postBarInfo.setTextColor(context.getResources().getColor(2131100678));
            item.postBarInfo.setText(group.desc);

        } else if (object instanceof PostForward) {
            // Forwarded link reuses the same card without the type label or name, showing the
            // reply count, the icon and up to two lines of text in another color.
            item.infoText.setVisibility(View.GONE);

            item.postBarCard.setVisibility(View.VISIBLE);
            item.actionRow.setVisibility(View.GONE);
            item.typeLabel.setVisibility(View.GONE);
            item.postBarName.setVisibility(View.GONE);

            PostForward pf = (PostForward) object;
            item.countText.setText(pf.getReplyCount() + context.getString(2131886250));
            ImageLoader.loadImageWithCrossFade(context, pf.getIconUrl(), 2131233922, item.postBarIcon);

            item.postBarInfo.setMaxLines(2);
            item.postBarInfo.setTextColor(context.getResources().getColor(2131100672));
            item.postBarInfo.setText(pf.getText());
        } else if (object instanceof Slide || object instanceof HelpContentItem) {
            // Slides and topic content share one branch. Option "forward" selects the forwarded
            // layout inside commentRow, with its own counters and listeners; any other option uses
            // the direct layout further down.
            boolean isSlide = object instanceof Slide;
            String option = quan.getOption();
            if (option.equals("forward")) {
                item.commentRow.setVisibility(View.VISIBLE);
                item.actionRow.setVisibility(View.GONE);
                item.videoRow.setVisibility(View.GONE);
                item.pictureRow.setVisibility(View.GONE);
                item.forwardRow.setVisibility(View.VISIBLE);
                item.infoText.setVisibility(View.GONE);

                // Forward layout counters: each shows a formatted count, or a fallback label when
                // the count is not above zero (the like and share labels come from string
                // resources, the gift and comment labels are literals).
                item.forwardLikeButton.setSelect(quan.getLiked());
                if (quan.getLikeCount() > 0) {
                    item.forwardLikeButton.setText(NumberFormatUtil.format(quan.getLikeCount()));
                } else {
                    item.forwardLikeButton.setText(MyApplication.getToString(2131886690));
                }
                //分享数
                if (quan.share_count > 0) {
                    item.shareCountText.setText(NumberFormatUtil.format(quan.share_count));
                } else {
                    item.shareCountText.setText(MyApplication.getToString(R.string.forward));
                }
                //送礼数
                int lifeRight = quan.food_coupon_count + quan.diamond_count;
                if (lifeRight != 0) {
                    item.giftCountText.setText(NumberFormatUtil.format(lifeRight));
                } else {
                    item.giftCountText.setText("送礼");
                }
                if (quan.getCommentCount() > 0) {
                    item.commentCountText.setText(NumberFormatUtil.format(quan.getCommentCount()));
                } else {
                    item.commentCountText.setText("评论");
                }

                // These listeners are created at every bind and capture this bind's item and
                // holder, unlike the shared clickHandler. Topic content likes go through the
                // server-confirmed path; others animate the video play animation view via
                // likeFromAnimation. The event is reported only when a target exists.
                item.forwardLikeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        if (null != quan.getTarget()) {
                            if (quan.getTarget() instanceof HelpContentItem) {
                                HelpContentItem contentItem = (HelpContentItem) quan.getTarget();
                                likeTopicFromButton(quan, contentItem, item.forwardLikeButton);
                            } else {
                                likeFromAnimation(quan, item.videoPlayAnim);
                            }
                            reportEvent(51601004, quan);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                // Repeats the share action of the click listener for this layout, including the
                // expired-own-slide VIP prompt, which returns early after calling tracking itself.
                item.shareCountText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        if (quan.getTarget() instanceof Slide) {
                            Slide temp = (Slide) quan.getTarget();
                            if (temp.getExpired()) {
                                if (temp.getUserId() != null && temp.getUserId().equals(ServerHandler.getCurrentUserId())) {
                                    showVipUpgradeDialog(MyApplication.getToString(2131888325));
                                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                    return;
                                }
                            }
                        }
                        if (quan.getTarget() instanceof Slide) {
                            Slide slide = (Slide) quan.getTarget();
                            RequestShareBody shareInfo = new RequestShareBody();
                            shareInfo.id = slide.getIdInServer() + "";
                            shareInfo.kind = "video";
                            shareInfo.place = ColorvPlace.quan.name();
                            shareInfo.dm_scene_id = sceneId;
                            shareInfo.dm_trace_id = traceId;
                            shareInfo.dm_item_id = quan.dm_item_id;

                            CommonShareActivity.Companion.showActivity(context, shareInfo);
                        }

                        if (quan.getTarget() instanceof HelpContentItem) {
                            HelpContentItem temp = (HelpContentItem) quan.getTarget();
                            if (ensureLoggedIn()) {
                                RequestShareBody shareInfo = new RequestShareBody();
                                shareInfo.id = temp.id + "";
                                shareInfo.kind = "topic_content";
                                shareInfo.place = ColorvPlace.quan.name();

                                CommonShareActivity.Companion.showActivity(context, shareInfo);
                            }
                        }
                        reportEvent(51601006, quan);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                // Same gift dialog as the click listener's gift case, with giftTarget set before
                // showing; this path reports no gift event.
                item.giftCountText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        if (ensureLoggedIn()) {
                            if (quan.getTarget() instanceof Slide) {
                                Slide slide = (Slide) quan.getTarget();
                                giftTarget = quan;
                                VideoSendGiftDialog giftDialog = new VideoSendGiftDialog(context);
                                giftDialog.setReceiverType("type_video", slide.getIdInServer());
                                giftDialog.setItemId(quan.getId());
                                giftDialog.setShowReceiverSelector(true);
                                giftDialog.setReceiverSlide(slide);
                                giftDialog.show();
                            }
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                // Comment counter tap: login is required and currentQuan is recorded. Unlike the
                // click listener's comment case, non-story slides always open the older comment
                // player and video_route is not consulted.
                item.commentCountText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        if (ensureLoggedIn()) {
                            currentQuan = quan;
                            Object target = quan.getTarget();
                            if (target != null) {
                                if (target instanceof Slide) {
                                    Slide s = (Slide) quan.getTarget();
                                    if ("story".equals(s.getRace())) {
                                        VideoDetailActivity.showActivity(context, s.getIdInServer(), source, true, false);
                                    } else {
                                        new VideoPlayWithCommentActivity.VideoCommentPlayBuilder(context, source, s.getIdInServer())
                                                .setWithAnimation(true)
                                                .show();
                                    }
                                } else if (target instanceof HelpContentItem) {
                                    HelpContentItem contentItem = (HelpContentItem) target;
                                    Intent intent = new Intent(context, TopicDetailActivity.class);
                                    intent.putExtra("content_id", contentItem.id);
                                    context.startActivity(intent);
                                }
                            }
                            reportEvent(51601005, quan);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });

                if (isSlide) {
                    // Forwarded slide: the gift row is hidden, and the header names the original
                    // author with a shared-video literal. Tapping that author's avatar opens their
                    // profile and reports its own event.
                    item.giftActionRow.setVisibility(View.GONE);
                    item.videoRow.setVisibility(View.VISIBLE);
                    Slide slide = (Slide) object;

                    item.shareLabel.setText("分享视频");
                    ImageLoader.loadImageLegacy(context, slide.getUserIconUrl(), 2131233922, item.shareUserAvatar);
                    item.shareUserAvatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            UserDetailActivity.Companion.showActivity(context, slide.getUserId());
                            reportEvent(51601008, quan);
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                    item.shareUserName.setText(slide.getUserName());

                    //视频带话题
                    if (ValidationUtils.isStringNotEmpty(quan.topic)) {
                        item.topicRow.setVisibility(View.VISIBLE);
                        // When the slide has a topic it moves from the top header into the card's
                        // topic row, so it is not shown twice.
                        item.topicContainer.setVisibility(View.GONE);
                        item.topicText.setText(quan.topic);
                        item.topicText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(View v) {
                                if (quan.mTopic_route != null) {
                                    reportEvent(51601003, quan);
                                    UnifyJumpHandler.INS.jump(context, quan.mTopic_route, false);
                                }
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        });
                    } else {
                        item.topicRow.setVisibility(View.GONE);
                    }
                    item.videoRow.setVisibility(View.VISIBLE);
                    // The cover box is the screen width minus four 15dp margins. Example: a 1080
                    // px screen where 15dp is 45 px gives 900 px; the default box is 4:3, i.e. 900
                    // by 675.
                    int screenWidth = MyApplication.getScreenSize().width() - AppUtil.dp2px(15) * 4;
                    ViewGroup.LayoutParams params = item.videoCover.getLayoutParams();
                    params.width = screenWidth;
                    params.height = (int) ((double) screenWidth * 3 / 4);
                    // Known video size: ratio above 1.4 gives 16:9 (900 by 506); above 1 up to 1.4
                    // gives 4:3 (900 by 675); between 0.7 and 1 gives height 0.752 of width, i.e.
                    // 676, and width 3/4 of that, 507; 0.7 or less gives width 9/16 of 676, i.e.
                    // 380; exactly 1 gives a 558 square. Unknown size uses 16:9 for race "video",
                    // otherwise the square.
                    if (slide.getMp4Width() > 0 && slide.getMp4Height() > 0) {
                        float ratio = (float) slide.getMp4Width() / (float) slide.getMp4Height();
                        if (ratio > 1) {
                            if (ratio > 1.4) {
                                params.width = screenWidth;
                                params.height = (int) ((double) screenWidth * 9 / 16);
                            } else {
                                params.width = screenWidth;
                                params.height = (int) ((double) screenWidth * 3 / 4);
                            }
                        } else if (ratio < 1) {
                            if (ratio > 0.7) {
                                params.height = (int) ((double) screenWidth * 0.752);
                                params.width = (int) ((double) params.height * 3 / 4);
                            } else {
                                params.height = (int) ((double) screenWidth * 0.752);
                                params.width = (int) ((double) params.height * 9 / 16);
                            }
                        } else {
                            params.width = params.height = (int) ((double) screenWidth * 0.62);
                        }
                    } else {
                        if ("video".equals(slide.getRace())) {
                            params.width = (int) screenWidth;
                            params.height = (int) ((double) screenWidth * 9 / 16);
                        } else {
                            params.width = params.height = (int) ((double) screenWidth * 0.62);
                        }
                    }
                    item.videoCover.setLayoutParams(params);

                    if (ValidationUtils.isStringNotEmpty(slide.getName())) {
                        item.videoName.setVisibility(View.VISIBLE);
                        item.videoName.setText(slide.getName());
                    } else {
                        item.videoName.setVisibility(View.GONE);
                    }

                    item.videoCover.setLayoutParams(params);
                    if (ValidationUtils.isStringNotEmpty(slide.hot_url)) {
                        item.hotIcon.setVisibility(View.VISIBLE);
                        ImageLoader.loadImageWithCrossFade(context, slide.hot_url, 2131233922, item.hotIcon);
                    } else {
                        item.hotIcon.setVisibility(View.GONE);
                    }

                    // The cover is requested at the computed box size so the loaded image is
                    // cropped to the same proportions as the view.
                    ImageLoader.loadImageWithSizeAndCrop(context, slide.getLogoUrl(), 2131233923, params.width, params.height, item.videoCover);

                    // Video row tap mirrors the video card case, but always uses the comment
                    // player for non-story slides without checking video_route.
                    item.videoRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            currentQuan = quan;
                            Slide s = (Slide) quan.getTarget();
                            if ("story".equals(s.getRace())) {
                                VideoDetailActivity.showActivity(context, s.getIdInServer(), source, false, false);
                            } else {
                                new VideoPlayWithCommentActivity.VideoCommentPlayBuilder(context, source, s.getIdInServer())
                                        .setDmInfo(traceId, sceneId, currentQuan.dm_item_id)
                                        .show();
                            }
                            reportEvent(51601001, quan);
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                } else {
                    // Forwarded topic content: the picture row is shown, and tapping it follows
                    // the item's route only when one is set.
                    item.giftActionRow.setVisibility(View.GONE);
                    item.pictureRow.setVisibility(View.VISIBLE);
                    HelpContentItem temp = (HelpContentItem) object;
                    item.shareLabel.setText("分享了帖子");
                    item.pictureRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            if (temp.route != null) {
                                UnifyJumpHandler.INS.jump(context, temp.route, false);
                            }
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });

                    SimpleUser simpleUser = temp.user;
                    // A missing author is replaced by an empty SimpleUser so reading its icon and
                    // name does not throw.
                    if (simpleUser == null) simpleUser = new SimpleUser();
                    ImageLoader.loadImageLegacy(context, simpleUser.icon_url, 2131233922, item.shareUserAvatar);
                    // Clears any author listener left by an earlier slide binding on this reused
                    // holder, since topic content headers are not clickable.
                    item.shareUserAvatar.setOnClickListener(null);
                    item.shareUserName.setText(simpleUser.name);

                    //帖子带话题
                    if (ValidationUtils.isStringNotEmpty(temp.topic)) {
                        item.topicRow.setVisibility(View.VISIBLE);
                        item.topicContainer.setVisibility(View.GONE);
                        item.topicText.setText(temp.topic);
                        item.topicText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(View v) {
                                if (temp.topic_route != null) {
                                    reportEvent(51601003, quan);
                                    UnifyJumpHandler.INS.jump(context, temp.topic_route, false);
                                }
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        });
                    } else {
                        item.topicRow.setVisibility(View.GONE);
                    }

                    // Title and content are trimmed only to decide visibility; the untrimmed text
                    // is set. Both fields must be non-null here.
                    if (temp.title.trim().isEmpty()) {
                        item.itemTitle.setVisibility(View.GONE);
                    } else {
                        item.itemTitle.setVisibility(View.VISIBLE);
                    }

                    if (temp.content.trim().isEmpty()) {
                        item.itemContent.setVisibility(View.GONE);
                    } else {
                        item.itemContent.setVisibility(View.VISIBLE);
                    }

                    item.itemTitle.setText(temp.title);

                    item.itemContent.setText(temp.content);
                    // Content longer than four lines is rewritten 50 ms later on the UI handler,
                    // using the layout present at that time: the first three full lines, the first
                    // half of the fourth, then a trailing literal. Example: a fourth line spanning
                    // characters 60 to 80 contributes characters 60 to 69.
                    if (item.itemContent.getLineCount() > 4) {
                        MyApplication.getUiHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Layout layout = item.itemContent.getLayout();
                                String content = layout.getText().toString();

                                String fullTxt = "";
                                for (int lineIndex = 0; lineIndex < 4; lineIndex++) {
                                    int lineStart = layout.getLineStart(lineIndex);
                                    int lineEnd = layout.getLineEnd(lineIndex);
                                    if (lineIndex < 3) {
                                        fullTxt += content.substring(lineStart, lineEnd);
                                    } else {
                                        //第四行只取前一半
                                        fullTxt += content.substring(lineStart, lineStart + (lineEnd - lineStart) / 2);
                                    }
                                }
                                fullTxt += " 全部";
                                SpannableString spannableContent = new SpannableString(fullTxt);
                                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#0076FF"));
                                // The color span covers the last two characters, which is the
                                // two-character word appended after the space.
                                spannableContent.setSpan(colorSpan, fullTxt.length() - 2, fullTxt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                item.itemContent.setText(spannableContent);
                            }
                        }, 50);
                    }

                    // Photos: more than one uses a three-column grid, and one uses a single image
                    // sized by orientation. The container's listener follows the item's route.
                    if (ValidationUtils.isCollectionNotEmpty(temp.photos)) {
                        item.photoContainer.setVisibility(View.VISIBLE);
                        View.OnClickListener listener = new View.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(View v) {
                                UnifyJumpHandler.INS.jump(context, temp.route, false);
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        };

                        item.photoContainer.setOnClickListener(listener);

                        if (temp.photos.size() > 1) {
                            item.singlePhoto.setVisibility(View.GONE);
                            item.photoList.setVisibility(View.VISIBLE);
                            // A new layout manager and adapter are created on each bind, so the
                            // grid always shows this item's photos and not those of the holder's
                            // previous item.
                            item.photoList.setLayoutManager(new GridLayoutManager(context, 3));
                            UserDynamicAdapter.PhotoRecyclerAdapter photoAdapter = new UserDynamicAdapter.PhotoRecyclerAdapter(context, temp.photos);
                            item.photoList.setAdapter(photoAdapter);
                            item.photoList.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    // The grid would take the tap itself, so releasing a finger on
                                    // it forwards a click to the container. Returning false lets
                                    // the grid keep handling the touch.
                                    if (event.getAction() == MotionEvent.ACTION_UP) {
                                        item.photoContainer.performClick();
                                    }
                                    return false;
                                }
                            });
                        } else {
                            item.singlePhoto.setVisibility(View.VISIBLE);
                            item.photoList.setVisibility(View.GONE);
                            // Single photo sizes: square uses 0.62 of screen width on both sides,
                            // portrait is 0.48 wide by 0.62 tall, and landscape the reverse.
                            // Example on 1080 px: 669 and 518.
                            int commonWidth = (int) (MyApplication.getScreenSize().width() * 0.62);
                            int smallWidth = (int) (MyApplication.getScreenSize().width() * 0.48);

                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) item.singlePhoto.getLayoutParams();
                            if (temp.pic_height == temp.pic_width) {
                                params.width = commonWidth;
                                params.height = commonWidth;
                            } else if (temp.pic_height > temp.pic_width) {
                                //竖版
                                params.width = smallWidth;
                                params.height = commonWidth;
                            } else {
                                //横版
                                params.width = commonWidth;
                                params.height = smallWidth;
                            }
                            item.singlePhoto.setLayoutParams(params);
                            ImageLoader.loadImageWithCrossFade(context, temp.photos.get(0).photo_path, 0, item.singlePhoto);
                            item.singlePhoto.setOnClickListener(listener);
                        }

                    } else {
                        item.photoContainer.setVisibility(View.GONE);
                    }

                }
            } else {
                // Direct layout, for any option other than "forward": the forward row is hidden,
                // and slides or topic content fill their own views.
                item.commentRow.setVisibility(View.GONE);

                if (isSlide) {
                    Slide slide = (Slide) object;
                    // Direct slide: the media row gets a white background and no padding, the
                    // dynamic row stays hidden, and the slide name becomes the info line when it
                    // is non-empty.
                    item.mediaRow.setVisibility(View.VISIBLE);
                    item.mediaRow.setBackgroundColor(Color.parseColor("#ffffff"));
                    item.mediaRow.setPadding(0, 0, 0, 0);

                    item.dynamicRow.setVisibility(View.GONE);

                    if (ValidationUtils.isStringNotEmpty(slide.getName())) {
                        item.infoText.setText(slide.getName());
                    } else {
                        item.infoText.setVisibility(View.GONE);
                    }
                    // The counter is replaced by the play count with a string suffix.
                    item.countText.setText(slide.getPlayCount() + context.getString(2131887795));


                    item.videoCard.setVisibility(View.VISIBLE);
                    // Same size rules as the forwarded cover, but only two margins are taken off,
                    // so on a 1080 px screen with 45 px margins the width is 990 and the default
                    // 4:3 box is 990 by 742.
                    int screenWidth = MyApplication.getScreenSize().width() - AppUtil.dp2px(15) * 2;
                    ViewGroup.LayoutParams params = item.videoCard.getLayoutParams();
                    params.width = screenWidth;
                    params.height = (int) ((double) screenWidth * 3 / 4);
                    if (slide.getMp4Width() > 0 && slide.getMp4Height() > 0) {
                        float ratio = (float) slide.getMp4Width() / (float) slide.getMp4Height();
                        if (ratio > 1) {
                            if (ratio > 1.4) {
                                params.width = screenWidth;
                                params.height = (int) ((double) screenWidth * 9 / 16);
                            } else {
                                params.width = screenWidth;
                                params.height = (int) ((double) screenWidth * 3 / 4);
                            }
                        } else if (ratio < 1) {
                            if (ratio > 0.7) {
                                params.height = (int) ((double) screenWidth * 0.752);
                                params.width = (int) ((double) params.height * 3 / 4);
                            } else {
                                params.height = (int) ((double) screenWidth * 0.752);
                                params.width = (int) ((double) params.height * 9 / 16);
                            }
                        } else {
                            params.width = params.height = (int) ((double) screenWidth * 0.62);
                        }
                    } else {
                        if ("video".equals(slide.getRace())) {
                            params.width = (int) screenWidth;
                            params.height = (int) ((double) screenWidth * 9 / 16);
                        } else {
                            params.width = params.height = (int) ((double) screenWidth * 0.62);
                        }
                    }

                    item.videoCard.setLayoutParams(params);
                    if (ValidationUtils.isStringNotEmpty(slide.hot_url)) {
                        item.coverImage.setVisibility(View.VISIBLE);
                        ImageLoader.loadImageWithCrossFade(context, slide.hot_url, 2131233922, item.coverImage);
                    } else {
                        item.coverImage.setVisibility(View.GONE);
                    }

                    ImageLoader.loadImageWithSizeAndCrop(context, slide.getLogoUrl(), 2131233923, params.width, params.height, item.videoThumb);
                } else {
                    item.infoText.setVisibility(View.GONE);
                    item.specialRow.setVisibility(View.GONE);

                    HelpContentItem temp = (HelpContentItem) object;

                    item.guideRow.setVisibility(View.VISIBLE);
                    // Tapping the guide row follows the route only when one is set.
                    item.guideRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            if (temp.route != null) {
                                UnifyJumpHandler.INS.jump(context, temp.route, false);
                            }
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                    if (temp.title.trim().isEmpty()) {
                        item.secondaryTitle.setVisibility(View.GONE);
                    } else {
                        item.secondaryTitle.setVisibility(View.VISIBLE);
                    }

                    if (temp.content.trim().isEmpty()) {
                        item.contentText.setVisibility(View.GONE);
                    } else {
                        item.contentText.setVisibility(View.VISIBLE);
                    }

                    item.secondaryTitle.setText(temp.title);

                    item.contentText.setText(temp.content);
                    // Same truncation as in the forwarded layout: three full lines, half of the
                    // fourth, then the colored trailing word, applied 50 ms after the text is set.
                    if (item.contentText.getLineCount() > 4) {
                        MyApplication.getUiHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Layout layout = item.contentText.getLayout();
                                String content = layout.getText().toString();
                                String fullTxt = "";
                                for (int lineIndex = 0; lineIndex < 4; lineIndex++) {
                                    int lineStart = layout.getLineStart(lineIndex);
                                    int lineEnd = layout.getLineEnd(lineIndex);
                                    if (lineIndex < 3) {
                                        fullTxt += content.substring(lineStart, lineEnd);
                                    } else {
                                        //第四行只取前一半
                                        fullTxt += content.substring(lineStart, lineStart + (lineEnd - lineStart) / 2);
                                    }
                                }
                                fullTxt += " 全部";
                                SpannableString spannableContent = new SpannableString(fullTxt);
                                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#0076FF"));
                                spannableContent.setSpan(colorSpan, fullTxt.length() - 2, fullTxt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                item.contentText.setText(spannableContent);
                            }
                        }, 50);
                    }

                    if (ValidationUtils.isCollectionNotEmpty(temp.photos)) {
                        item.photoContainerLayout.setVisibility(View.VISIBLE);
                        View.OnClickListener listener = new View.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(View v) {
                                UnifyJumpHandler.INS.jump(context, temp.route, false);
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        };

                        item.photoContainerLayout.setOnClickListener(listener);

                        // More than one photo uses a three-column grid that forwards a released
                        // tap to the container; one photo is sized by orientation as above.
                        if (temp.photos.size() > 1) {
                            item.singlePhotoView.setVisibility(View.GONE);
                            item.multiPhotoList.setVisibility(View.VISIBLE);
                            item.multiPhotoList.setLayoutManager(new GridLayoutManager(context, 3));
                            UserDynamicAdapter.PhotoRecyclerAdapter photoAdapter = new UserDynamicAdapter.PhotoRecyclerAdapter(context, temp.photos);
                            item.multiPhotoList.setAdapter(photoAdapter);
                            item.multiPhotoList.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    if (event.getAction() == MotionEvent.ACTION_UP) {
                                        item.photoContainerLayout.performClick();
                                    }
                                    return false;
                                }
                            });
                        } else {
                            item.singlePhotoView.setVisibility(View.VISIBLE);
                            item.multiPhotoList.setVisibility(View.GONE);
                            int commonWidth = (int) (MyApplication.getScreenSize().width() * 0.62);
                            int smallWidth = (int) (MyApplication.getScreenSize().width() * 0.48);

                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) item.singlePhotoView.getLayoutParams();
                            if (temp.pic_height == temp.pic_width) {
                                params.width = commonWidth;
                                params.height = commonWidth;
                            } else if (temp.pic_height > temp.pic_width) {
                                //竖版
                                params.width = smallWidth;
                                params.height = commonWidth;
                            } else {
                                //横版
                                params.width = commonWidth;
                                params.height = smallWidth;
                            }
                            item.singlePhotoView.setLayoutParams(params);
                            ImageLoader.loadImageWithCrossFade(context, temp.photos.get(0).photo_path, 0, item.singlePhotoView);
                            item.singlePhotoView.setOnClickListener(listener);
                        }
                    } else {
                        item.photoContainerLayout.setVisibility(View.GONE);
                    }

                }
            }

        } else if (object instanceof Statuse) {
            // Status card: sharing is disabled, the photo grid is shown with the status photos,
            // and the info line is hidden when the status text is empty.
            item.shareAction.setEnabled(false);
            item.picGrid.setVisibility(View.VISIBLE);
            Statuse statuse = (Statuse) object;
            if (ValidationUtils.isStringNotEmpty(statuse.getInfo())) {
                item.infoText.setText(statuse.getInfo());
            } else {
                item.infoText.setVisibility(View.GONE);
            }
            item.picGridAdapter.setPhotos(statuse.getPhotos());
        } else if (object instanceof OutShare) {
            // Outside share card: sharing and the action row are disabled, and the follow button
            // is hidden even if it was shown earlier in this bind. The info line uses the item's
            // own text, and the icon is hidden when no icon address is set.
            item.shareAction.setEnabled(false);
            item.actionRow.setVisibility(View.GONE);
            item.shareCard.setVisibility(View.VISIBLE);
            item.followButton.setVisibility(View.GONE);
            OutShare outShare = (OutShare) object;
            if (ValidationUtils.isStringNotEmpty(quan.getInfo())) {
                item.infoText.setText(quan.getInfo());
            } else {
                item.infoText.setVisibility(View.GONE);
            }
            if (ValidationUtils.isStringNotEmpty(outShare.getIcon())) {
                item.shareIcon.setVisibility(View.VISIBLE);
                ImageLoader.loadImageNoPlaceholder(context, outShare.getIcon(), 2131233922, item.shareIcon);
            } else {
                item.shareIcon.setVisibility(View.GONE);
            }
            item.shareTitle.setText(outShare.getTitle());
        } else if (object instanceof Live) {
            // Live card: the counter shows the watch count with a suffix. The card height is 0.75
            // of the screen width minus 20dp, and the width is 0.752 of that height. Example on
            // 1080 px where 20dp is 60 px: height 765, width 575. The badge image depends on
            // whether the option is "live".
            item.liveCard.setVisibility(View.VISIBLE);
            item.actionRow.setVisibility(View.GONE);
            Live live = (Live) object;
            item.countText.setText(live.getWatchCount() + context.getString(2131887284));
            if (ValidationUtils.isStringNotEmpty(live.desc)) {
                item.infoText.setText(live.desc);
            } else {
                item.infoText.setVisibility(View.GONE);
            }
            item.liveBadge.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = item.liveCard.getLayoutParams();
            params.height = (int) ((MyApplication.getScreenSize().width() - AppUtil.dp2px(20)) * 0.75);
            params.width = (int) (params.height * 0.752);
            item.liveCard.setLayoutParams(params);
            ImageLoader.loadImageNoPlaceholder(context, live.getLogoPath(), 2131233922, item.liveCover);
            if (quan.getOption() != null && quan.getOption().equals("live")) {
                item.liveBadge.setImageResource(2131233318);
            } else {
                item.liveBadge.setImageResource(2131233317);
            }
        } else if (object instanceof QuanGroupLive) {
            // Group live card uses the same size rule. The badge stays hidden unless the option is
            // "live" or "end", which pick different badge images.
            item.liveCard.setVisibility(View.VISIBLE);
            item.actionRow.setVisibility(View.GONE);
            QuanGroupLive groupLive = (QuanGroupLive) object;
            item.countText.setText(groupLive.watched_count);
            if (ValidationUtils.isStringNotEmpty(groupLive.desc)) {
                item.infoText.setText(groupLive.desc);
            } else {
                item.infoText.setVisibility(View.GONE);
            }
            ViewGroup.LayoutParams params = item.liveCard.getLayoutParams();
            params.height = (int) ((MyApplication.getScreenSize().width() - AppUtil.dp2px(20)) * 0.75);
            params.width = (int) (params.height * 0.752);
            item.liveCard.setLayoutParams(params);
            ImageLoader.loadImageWithCrossFade(context, groupLive.logo_url, 2131233922, item.liveCover);
            item.liveBadge.setVisibility(View.GONE);
            if (quan.getOption() != null) {
                String option = quan.getOption();
                if (option.equals("live")) {
                    item.liveBadge.setVisibility(View.VISIBLE);
                    item.liveBadge.setImageResource(2131231718);
                } else if (option.equals("end")) {
                    item.liveBadge.setVisibility(View.VISIBLE);
                    item.liveBadge.setImageResource(2131233127);
                }
            }
        } else if (object instanceof QuanPicture) {
            // Picture card: the width is the screen minus two 10dp margins and the height keeps
            // the picture's aspect. Example: a 1020 px width and an 800 by 600 picture give 765.
            // The multiplication runs in int before the float step.
            QuanPicture picture = (QuanPicture) object;
            item.picImage.setVisibility(View.VISIBLE);
            item.actionRow.setVisibility(View.GONE);
            item.infoText.setVisibility(View.GONE);
            ViewGroup.LayoutParams params = item.picImage.getLayoutParams();
            params.width = MyApplication.getScreenSize().width() - AppUtil.dp2px(10) * 2;
            params.height = (int) (params.width * picture.height * 1.0f / picture.width);
            item.picImage.setLayoutParams(params);
            ImageLoader.loadImageWithCrossFade(context, picture.url, 2131233922, item.picImage);
        }
        // Shared bottom counters are written for every target type after the branch, following the
        // same positive-count-or-label rules as the forward row.
        item.likeButton.setSelect(quan.getLiked());
        if (quan.getLikeCount() > 0) {
            item.likeButton.setText(NumberFormatUtil.format(quan.getLikeCount()));
        } else {
            item.likeButton.setText(MyApplication.getToString(2131886690));
        }
        //分享数
        if (quan.share_count > 0) {
            item.shareAction.setText(NumberFormatUtil.format(quan.share_count));
        } else {
            item.shareAction.setText(MyApplication.getToString(R.string.forward));
        }

        //送礼数
        int lifeRight = quan.food_coupon_count + quan.diamond_count;
        if (lifeRight != 0) {
            item.giftAction.setText(NumberFormatUtil.format(lifeRight));
        } else {
            item.giftAction.setText("送礼");
        }

        //评论数
        if (quan.getCommentCount() > 0) {
            item.replyAction.setText(NumberFormatUtil.format(quan.getCommentCount()));
        } else {
            item.replyAction.setText("评论");
        }

        //送礼底部布局
        if (ValidationUtils.isCollectionNotEmpty(quan.food_coupon_sender)) {
            item.footerRow.setVisibility(View.VISIBLE);
        } else {
            item.footerRow.setVisibility(View.GONE);
        }
        item.couponList.getItemAdapter().setData(quan.food_coupon_sender);
        item.couponEmpty.setVisibility(View.GONE);

        // Preload: binding the position ten from the end for the first time records it and asks
        // the listener for more. Example: with 40 items, position 30 triggers once. With fewer
        // than ten items the target is negative and never matches.
        if (!loadedPositions.contains(position)) {
            if (position == l() - 10) {  //预加载的位置
                loadedPositions.add(position);
                if (listener != null) {
                    listener.loadMore();
                }
            }
        }

        // Only the last card shows the bottom bar; every other position hides it, so recycled
        // holders do not keep it.
        if (position == l() - 1) {
            item.bottomBar.setVisibility(View.VISIBLE);
        } else {
            item.bottomBar.setVisibility(View.GONE);
        }

    }


    /**
     * Decides whether the follow icon is shown for the card's author.
     */
    public abstract boolean isVerifiedUser(User u);

    public void moveToTop(QuanData quan) {
        // Removes the first occurrence by equals, then reinserts the item at the front and rebinds
        // the whole list; if the item was absent it is simply added at the front.
        quanList.remove(quan);
        quanList.add(0, quan);
        notifyDataSetChanged();
    }

    public void addComment(Comment comment) {
        // Applies a newly posted comment to the item last opened for comments. The comment is
        // prepended and the count raised by one. Example: 4 comments becomes 5, and for a slide
        // target the slide's own comment count is set to 5 too. The card is then rebound.
        if (currentQuan != null) {
            List<Comment> comments = currentQuan.getComments();
            if (comments == null) comments = new ArrayList<>();
            comments.add(0, comment);
            currentQuan.setComments(comments);
            currentQuan.setCommentCount(currentQuan.getCommentCount() + 1);
            if (currentQuan.getTarget() instanceof Slide) {
                ((Slide) currentQuan.getTarget()).setCommentsCount(currentQuan.getCommentCount());
            }

            notifyItemChanged(quanList.indexOf(currentQuan));
        }
    }

    /**
     * Sends a like or unlike for the item id with the recommendation item id; it is called from a
     * background thread by the optimistic like paths.
     */
    public abstract Boolean postLike(Integer id, boolean status, String dm_id);

    /**
     * Called for the follow icon tap with the tapped view and the bound item.
     */
    public abstract void onExtraAction(View v, QuanData quan);

    /**
     * Loads fresh data for one item id; it is called on a background thread by refreshCurrentQuan,
     * and a null return leaves the item unchanged.
     */
    public abstract QuanData fetchQuanData(Integer quanId);

    public void refreshCurrentQuan() {
        if (currentQuan != null) {
            // currentQuan is copied into a local so the fetched values go to the item that was
            // current when the refresh started, even if currentQuan changes meanwhile. Only the
            // liked flag, counts, likers and comments are copied over.
            final QuanData quan = currentQuan;
            new AsyncTask<String, Void, QuanData>() {
                @Override
                public QuanData doInBackground(String... params) {
                    return fetchQuanData(quan.getId());
                }

                @Override
                public void onPostExecute(QuanData result) {
                    if (result != null) {
                        quan.setLiked(result.getLiked());
                        quan.setLikeCount(result.getLikeCount());
                        quan.setCommentCount(result.getCommentCount());
                        quan.setLikers(result.getLikers());
                        quan.setComments(result.getComments());
                        notifyItemChanged(quanList.indexOf(quan));
                    }

                }
            }.execute();
        }
    }

    public void removeItem(QuanData quan) {
        // The index is read before removal so the removal can be announced. Later items are
        // rebound because u() uses the position for the preload check and the bottom bar. Example:
        // removing index 1 of 5 removes 1, then changes 3 items from index 1.
        if (ValidationUtils.isCollectionEmpty(quanList)) return;
        int index = quanList.indexOf(quan);
        quanList.remove(quan);
        notifyItemRemoved(index);
        if (index < quanList.size()) {
            notifyItemRangeChanged(index, quanList.size() - index);
        }
    }

    public final void reportEvent(int eventId, QuanData data) {
        // Without an item only the event id is sent. Otherwise every map value defaults to an
        // empty string: the author id, the topic id parsed from the topic route, the target type
        // and a content id chosen by target type (room id for lives, picture id for pictures,
        // server id for slides and statuses).
        if (data == null) {
            StatUtil.onEvent(eventId);
            return;
        }
        String authorId = "";
        if (data.getUser() != null) {
            Integer userId = data.getUser().getUserId();
            if (userId != null) authorId = String.valueOf(userId);
        }
        String topic_route = "";
        if (data.mTopic_route != null) {
            topic_route = data.mTopic_route.toString();
        }

        String type = data.getTargetType();
        String contentId = "";
        if (data.getTarget() != null) {
            if (data.getTarget() instanceof HelpContentItem) {
                HelpContentItem temp = (HelpContentItem) data.getTarget();
                contentId = temp.id;
            } else if (data.getTarget() instanceof Slide) {
                Slide temp = (Slide) data.getTarget();
                if (temp.getIdInServer() != null) contentId = String.valueOf(temp.getIdInServer());
            } else if (data.getTarget() instanceof Live) {
                Live temp = (Live) data.getTarget();
                if (temp.getRoom_id() != null) contentId = String.valueOf(temp.getRoom_id());
            } else if (data.getTarget() instanceof QuanGroupLive) {
                QuanGroupLive temp = (QuanGroupLive) data.getTarget();
                contentId = String.valueOf(temp.room_id);
            } else if (data.getTarget() instanceof QuanPicture) {
                QuanPicture temp = (QuanPicture) data.getTarget();
                contentId = temp.pic_id;
            } else if (data.getTarget() instanceof OutShare) {
                OutShare temp = (OutShare) data.getTarget();
                if (temp.getId() != null) contentId = String.valueOf(temp.getId());
            } else if (data.getTarget() instanceof Statuse) {
                Statuse temp = (Statuse) data.getTarget();
                if (temp.getIdInServer() != null) contentId = String.valueOf(temp.getIdInServer());
            }
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("authorId", authorId);
        map.put("topicId", parseTopicId(topic_route));
        map.put("type", type);
        map.put("contentId", contentId);

        // Forwarded topic content also reports the id of the original author when it is known.
        if ("forward".equals(data.getOption())) {
            if (data.getTarget() instanceof HelpContentItem && ((HelpContentItem) data.getTarget()).user != null)
                map.put("targetAuthor", ((HelpContentItem) data.getTarget()).user.id);
        }

        StatUtil.onEvent(eventId, map);
    }

    /**
     * 解析出话题Id
     */
    public final String parseTopicId(String route) {
        // Expects a route shaped like {"data":{"param":{"topic_id":"12"}}}, which returns "12".
        // getJSONObject and getString throw JSONException when a key is missing, which is logged
        // and turned into an empty string, as are an empty route and bad JSON.
        if (ValidationUtils.isStringEmpty(route)) {
            return "";
        }
        try {
            JSONObject jsonObject = new JSONObject(route);
            JSONObject data = jsonObject.getJSONObject("data");
            if (data != null) {
                JSONObject param = data.getJSONObject("param");
                if (param != null) {
                    String topicId = param.getString("topic_id");
                    return topicId != null ? topicId : "";
                }
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        return "";
    }

    @Override
    public ViewHolder v(ViewGroup v, int type, boolean b) {
        return new ViewHolder(LayoutInflater.from(context).inflate(2131560443, v, false), true);
    }


    @Override
    public int l() {
        return ValidationUtils.isCollectionNotEmpty(quanList) ? quanList.size() : 0;
    }

    public void setListener(WorkActionListener listener) {
        this.listener = listener;
    }


    /**
     * loadMore is called from u() near the end of the list; onItemAction is part of the contract
     * for implementers.
     */
    public interface WorkActionListener {
        void onItemAction(View v, QuanData quan);

        void loadMore();
    }

    public final void showVipUpgradeDialog(String alert) {
        CommonDialog dialog = new CommonDialog(context);
        // The message comes from a string resource whose "{text}" placeholder is replaced by the
        // given alert. Confirming opens the VIP center with this adapter's source; cancelling does
        // nothing.
        dialog.setMessage(MyApplication.getToString(2131888665).replace("{text}", alert));
        dialog.setListener(new CommonDialog.ActionListener() {
            @Override
            public void onConfirm() {
                NewVipCenterActivity.showActivity(context, source);
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }

    public void playLikeAnimation(final LottieAnimationView view) {
        // Skipped for a null view or one already animating, so rapid likes do not restart it. The
        // listener shows the view when the animation starts and hides it again on end or cancel.
        if (view != null && !view.isAnimating()) {
            view.i(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator arg0) {
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator arg0) {

                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator arg0) {
                    view.setVisibility(View.GONE);
                }
            });
            view.q();
        }
    }
}
