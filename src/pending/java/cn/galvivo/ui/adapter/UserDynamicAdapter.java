/*
 * Binds a feed of QuanData entries to RecyclerView rows, where each entry wraps either a video
 * (Slide) or a post (HelpContentItem) and is shown either as a plain row or as a forwarded item.
 * The bind method u uses one row layout for every case and picks the sections to show by setting
 * view visibility. It also sizes video covers and photos from the screen width and the media's
 * aspect ratio, and wires click handlers; plain rows send their clicks to the ViewHolder's
 * onClick, which acts by view id. Likes, shares, comments and gifts check the login through
 * ensureLoggedIn where needed, and like counts are changed on the entry objects themselves. A
 * finished gift send comes back through onVideoSendGift, which matches the event to giftTarget,
 * the entry whose gift dialog opened last. Binding the row ten from the end calls the
 * LoadMoreListener once per position; setData resets that record and appendData grows the list.
 */
package cn.galvivo.ui.adapter;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiClient;
import app.util2.ImageLoader;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.QuanData;
import cn.galvivo.bean.eventbus.VideoSendGiftEvent;
import cn.galvivo.consts.ColorvPlace;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.im.model.bean.SimpleUser;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.main.model.bean.HelpContentItem;
import cn.galvivo.modules.main.model.bean.RequestShareBody;
import cn.galvivo.modules.main.ui.activity.H5Activity;
import cn.galvivo.modules.main.ui.activity.VideoPlayWithCommentActivity;
import cn.galvivo.modules.main.ui.adapter.FoodCouponUserAdapter;
import cn.galvivo.modules.main.ui.dialog.VideoSendGiftDialog;
import cn.galvivo.modules.story.ui.activity.VideoDetailActivity;
import cn.galvivo.modules.topic.activity.TopicDetailActivity;
import cn.galvivo.modules.vip_center.NewVipCenterActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.ormlite.OrmliteUtils;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.activity.CommentDetailActivity;
import cn.galvivo.ui.activity.CommonShareActivity;
import cn.galvivo.ui.activity.UserDetailActivity;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.VipPendantHeaderView;
import cn.galvivo.ui.view.likebutton.LikeTextButton;
import cn.galvivo.ui.view.v4.BaseRecyclerView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.NumberFormatUtil;
import cn.galvivo.util.ValidationUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.meishu.sdk.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Row state lives in the QuanData objects themselves: like counts, liked flags and gift totals are
 * changed in place and then redrawn. The same objects must therefore stay in items for those
 * changes to show.
 */
public class UserDynamicAdapter extends BaseRecyclerAdapter<UserDynamicAdapter.ViewHolder> {

    /**
     * Starts empty and is replaced by reference in setData, not copied. appendData then adds into
     * whatever list was passed there, so that list must accept addAll.
     */
    public List<QuanData> items = new ArrayList<>();
    /**
     * Default row layout. The constructor always overwrites it with its argument, and v inflates
     * whatever this field holds.
     */
    public int layoutResId = 2131560392;
    public Context context;
    /**
     * Optional. When null, the load-more check in u still records the position but calls nothing.
     */
    public LoadMoreListener loadMoreListener;
    /**
     * Positions whose binding has already fired load more. Rebinding the same row while scrolling
     * back and forth therefore does not fire it again.
     */
    public Set<Integer> requestedPositions = new HashSet<>();
    /**
     * The entry whose gift dialog was opened most recently; both gift click paths set it.
     * onVideoSendGift only applies an event whose itemId equals this entry's id.
     */
    public QuanData giftTarget;
    /**
     * Tracking ids copied into share bodies, the like request and the video player builder. They
     * are never assigned in this class, so they stay null unless set from outside.
     */
    public String traceId, sceneId;

    public UserDynamicAdapter(Context context, int layoutResId) {
        this.context = context;
        this.layoutResId = layoutResId;
    }

    /**
     * Adds the gift value to the counter that matches the gift kind, then redraws that row.
     * Example: price "20", num 3 and kind "diamond_gift" add 60 to diamond_count; any other kind
     * adds to food_coupon_count instead. A price string that is not an integer makes
     * Integer.parseInt throw NumberFormatException before any count changes.
     */
    public void onVideoSendGift(VideoSendGiftEvent e) {
        if (giftTarget != null) {
            // Events for any other entry id are ignored. An event for an earlier row therefore
            // cannot change the row whose dialog opened later.
            if (giftTarget.getId() == e.itemId) {
                int price = Integer.parseInt(e.videoGiftItem.price);
                if (e.videoGiftItem.kind.equals("diamond_gift")) {
                    giftTarget.diamond_count += price * e.num;
                } else {
                    giftTarget.food_coupon_count += price * e.num;
                }
                // The row's adapter position is its index in items plus itemOffset: index 4 with
                // offset 1 redraws position 5. The redraw rereads the summed gift counts in u.
                notifyItemChanged(items.indexOf(giftTarget) + itemOffset);
            }
        }
    }

    @Override
    public ViewHolder p(View view) {
        return new ViewHolder(view, false);
    }

    @Override
    public int l() {
        return items.size();
    }

    /**
     * Replacing the list also clears requestedPositions, so a position that fired load more for
     * the old list can fire again for the new one. The whole view is then redrawn.
     */
    public void setData(List<QuanData> data) {
        items = data;
        requestedPositions.clear();
        notifyDataSetChanged();
    }

    /**
     * Inserts after the old end: 20 existing entries plus 10 new ones notify positions 20 to 29.
     * requestedPositions is kept, and with the longer list the load-more trigger moves to the new
     * size minus ten.
     */
    public void appendData(List<QuanData> data) {
        int start = items.size();
        items.addAll(data);
        notifyItemRangeInserted(start, data.size());
    }

    /**
     * Only onVideoSendGift applies this offset, turning an index in items into the position passed
     * to notifyItemChanged.
     */
    public int itemOffset = 1;//数据项相对列表位置的偏移
    /**
     * Returns true when a session exists. Otherwise it opens the login screen and returns false,
     * and every caller then stops, so nothing is sent or opened while logged out.
     */
    public final boolean ensureLoggedIn() {
        if (!ServerHandler.isLogin()) {
            RegisterAndLoginActivity.showActivity(
                    context, true, false);
            return false;
        }
        return true;
    }

    /**
     * Flips the like on a video entry at once, before the server answers: the liked flag, count,
     * count text and selected state all change locally, then the request runs on a background
     * AsyncTask. isLove picks the forwarded row's button and animation instead of the plain row's.
     * The task's Boolean result is not read anywhere, so the local state stands whatever the
     * server returns.
     */
    public final void toggleVideoLike(final Slide slide, final ViewHolder holder, final QuanData quanData, final boolean isLove) {
        // A null slide is a no-op that returns before the login check, so a logged-out user gets
        // no login screen from this path.
        if (slide == null) {
            return;
        }
        if (ensureLoggedIn()) {
            // The new state is the negation of the current one. It is captured for the background
            // request, which sends this value rather than reading the entry again.
            boolean liked = !quanData.getLiked();
            quanData.setLiked(liked);
            // The animation runs only when the entry becomes liked; unliking just lowers the
            // count. Example: 5 and liked becomes 4 and unliked, with no animation.
            if (liked) {
                quanData.setLikeCount(quanData.getLikeCount() + 1);
                playLikeAnimation(isLove ? holder.forwardLikeAnimation : holder.likeAnimation);
            } else {
                quanData.setLikeCount(quanData.getLikeCount() - 1);
            }
            if (isLove) {
                holder.forwardLikeButton.setText(NumberFormatUtil.formatCount(quanData.getLikeCount()));
            } else {
                holder.likeButton.setText(NumberFormatUtil.formatCount(quanData.getLikeCount()));
            }
            // bindLikeButton rewrites the same button's text from the updated count. When the
            // count drops to 0, the button therefore shows bindLikeButton's resource string rather
            // than the formatted zero set just above.
            bindLikeButton(isLove ? holder.forwardLikeButton : holder.likeButton, quanData);
            // The network call runs off the UI thread. It sends the entry's id, the new liked
            // value, the feeds place name, the tracking ids and the entry's dm_item_id.
            new AsyncTask<String, Void, Boolean>() {
                @Override
                public Boolean doInBackground(String... arg0) {
                    return ServerApi.likeQuan(quanData.getId(), liked, ColorvPlace.feeds.name(), traceId, sceneId, quanData.dm_item_id);
                }
            }.execute();
        }
    }

    /**
     * Unlike toggleVideoLike, this waits for the server: the count, liked flag and button change
     * only after a successful HTTP reply, and a failed call leaves everything as it was. The login
     * check runs before the null check, so a logged-out user is sent to login even for a null
     * entry. item.id is parsed as an integer before the request is built, so a non-numeric id
     * throws NumberFormatException.
     */
    public final void toggleTopicLike(final QuanData quanData, HelpContentItem item, LikeTextButton btn) {
        if (!ensureLoggedIn()) return;
        if (quanData == null) return;
        // This state picks between unlike and like. A second tap before the first reply arrives
        // reads the same old state and sends the same request again.
        final boolean liked = quanData.getLiked();
        if (liked) {
            ApiClient.getInstance().getApiService()
                    .unlikeContent(Integer.parseInt(item.id))
                    .enqueue(new Callback<BaseResponse<EmptyResponse>>() {
                        @Override
                        public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {
                            // Retrofit calls onResponse for any HTTP reply, including error codes,
                            // so error replies are skipped before the local count changes.
                            if (!response.isSuccessful()) return;
                            quanData.setLikeCount(quanData.getLikeCount() - 1);
                            quanData.setLiked(false);
                            // After an unlike, a zero count shows the literal like prompt instead
                            // of 0. A non-zero count is shown as a raw number, without
                            // NumberFormatUtil.formatCount.
                            if (quanData.getLikeCount() == 0) {
                                btn.setText("点赞");
                            } else {
                                btn.setText(quanData.getLikeCount() + "");
                            }
                            btn.setSelect(false);
                        }

                        // Network failures are dropped silently, and the button keeps its previous
                        // text and selection.
                        @Override
                        public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {
                        }
                    });
        } else {
            if (!liked) {
                ApiClient.getInstance().getApiService()
                        .likeContent(Integer.parseInt(item.id))
                        .enqueue(new Callback<BaseResponse<EmptyResponse>>() {
                            @Override
                            public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {
                                if (!response.isSuccessful()) return;
                                // A like shows the new count as a raw number, so a count of 0
                                // becomes "1", and the button is selected.
                                quanData.setLikeCount(quanData.getLikeCount() + 1);
                                quanData.setLiked(true);
                                btn.setText(quanData.getLikeCount() + "");
                                btn.setSelect(true);
                            }

                            @Override
                            public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {
                            }
                        });
            }
        }
    }

    @Override
    public void u(final ViewHolder holder, int position, final boolean isItem) {
        final QuanData data = items.get(position);
        // The holder keeps the entry because its onClick receives only the view and must act on
        // the row's current data.
        holder.setQuanData(data);
        holder.userOperationLayout.setVisibility(View.VISIBLE);
        holder.forwardLayout.setVisibility(View.GONE);

        // Read once. The forward like listener and the forward layout branch use this captured
        // value, while the other listeners call data.getTarget() again at click time.
        final Object target = data.getTarget();

        // Rows whose option is "forward" show the forwarded item section with its own action bar;
        // all other rows use the plain layout further down.
        if (data.getOption().equals("forward")) {
            //如果是转发的
            holder.topicLayout.setVisibility(View.GONE);

            holder.forwardLayout.setVisibility(View.VISIBLE);
            holder.barLayout.setVisibility(View.GONE);
            //隐藏视频,帖子
            holder.forwardVideoLayout.setVisibility(View.GONE);
            holder.forwardContentLayout.setVisibility(View.GONE);
            //设置转发item显示
            holder.forwardOperationLayout.setVisibility(View.VISIBLE);
            //设置点赞状态
            holder.forwardLikeButton.setSelect(data.getLiked());
            //隐藏视频封面
            holder.videoLayout.setVisibility(View.GONE);
            //优惠卷隐藏
            holder.couponUserLine.setVisibility(View.GONE);
            //帖子隐藏
            holder.contentLayout.setVisibility(View.GONE);
            if (data.getLikeCount() > 0) {
                holder.forwardLikeButton.setText(NumberFormatUtil.formatCount(data.getLikeCount()));
            } else {
                // With no likes the label is a string resource, the same one bindLikeButton uses
                // for a zero count.
                holder.forwardLikeButton.setText(MyApplication.getToString(2131886690));
            }
            // Each counter falls back to a label when it is zero or less. For example, a
            // share_count of 0 shows the forward string resource, and 1500 shows
            // NumberFormatUtil's text for 1500.
            if (data.share_count > 0) {
                holder.forwardShareText.setText(NumberFormatUtil.formatCount(data.share_count));
            } else {
                holder.forwardShareText.setText(MyApplication.getToString(R.string.forward));
            }
            // The gift counter sums both currencies, so 30 food coupons and 20 diamonds show 50.
            // Only a sum of exactly 0 shows the send-gift label.
            int giftCoinCount = data.food_coupon_count + data.diamond_count;
            if (giftCoinCount != 0) {
                holder.forwardGiftText.setText(NumberFormatUtil.formatCount(giftCoinCount));
            } else {
                holder.forwardGiftText.setText("送礼");
            }
            if (data.getCommentCount() > 0) {
                holder.forwardCommentText.setText(NumberFormatUtil.formatCount(data.getCommentCount()));
            } else {
                holder.forwardCommentText.setText("评论");
            }

            // Posts go through toggleTopicLike, which waits for the server. Any other target is
            // treated as a video and goes to toggleVideoLike with isLove true, so the forward
            // button and animation update. A null target does nothing.
            holder.forwardLikeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (data.getTarget() != null) {
                        if (data.getTarget() instanceof HelpContentItem) {
                            HelpContentItem item = (HelpContentItem) data.getTarget();
                            toggleTopicLike(data, item, holder.forwardLikeButton);
                        } else {
                            toggleVideoLike((Slide) target, holder, data, true);
                        }
                    }
                }
            });

            // Sharing your own expired video opens the VIP prompt and stops. Video shares carry
            // the tracking ids and need no login here; post shares need a login and carry only the
            // id and kind.
            holder.forwardShareText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //自己已过期的视频提示开通会员
                    if (data.getTarget() instanceof Slide) {
                        final Slide slide = (Slide) data.getTarget();
                        // The owner check compares the slide's user id with the logged-in id. A
                        // null owner id skips the prompt, and the share goes ahead.
                        if (slide.getExpired() && slide.getUserId() != null && slide.getUserId().equals(ServerHandler.getUserId())) {
                            showVipPrompt(MyApplication.getToString(2131888325));
                            return;
                        }
                    }
                    if ((data.getTarget() instanceof Slide)) {
                        final Slide slide = (Slide) data.getTarget();
                        RequestShareBody body = new RequestShareBody();
                        body.id = "" + slide.getIdInServer();
                        body.kind = "video";
                        body.dm_scene_id = sceneId;
                        body.dm_trace_id = traceId;
                        body.dm_item_id = data.dm_item_id;
                        CommonShareActivity.Companion.start(context, body);
                    }
                    if ((data.getTarget() instanceof HelpContentItem)) {
                        final HelpContentItem item = (HelpContentItem) data.getTarget();
                        if (ensureLoggedIn()) {
                            RequestShareBody body = new RequestShareBody();
                            body.id = item.id + "";
                            body.kind = "topic_content";
                            CommonShareActivity.Companion.start(context, body);
                        }
                    }
                }
            });

            // Only video entries can receive gifts. The entry is stored in giftTarget before the
            // dialog opens, so the later VideoSendGiftEvent can be matched back to this row. A new
            // dialog is built on every tap here, with the receiver selector turned on.
            holder.forwardGiftText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ensureLoggedIn()) return;
                    if (data.getTarget() instanceof Slide) {
                        final Slide slide = (Slide) data.getTarget();
                        giftTarget = data;
                        VideoSendGiftDialog dialog = new VideoSendGiftDialog(context);
                        dialog.setReceiverType("type_video", slide.getIdInServer());
                        dialog.setItemId(data.getId());
                        dialog.setShowReceiverSelector(true);
                        dialog.setReceiverSlide(slide);
                        dialog.show();
                    }
                }
            });

            // All paths need a login first. Story slides open the detail screen, other slides open
            // the player with autoplay, and posts open the topic detail by content_id.
            holder.forwardCommentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ensureLoggedIn()) return;
                    Object clickTarget = data.getTarget();
                    if (clickTarget != null) {
                        if (clickTarget instanceof Slide) {
                            Slide slide = (Slide) data.getTarget();
                            if ("story".equals(slide.getRace())) {
                                VideoDetailActivity.showActivity(context, slide.getIdInServer(), "", true, false);
                            } else {
                                new VideoPlayWithCommentActivity.VideoCommentPlayBuilder(
                                        context,
                                        "",
                                        slide.getIdInServer()
                                ).setAutoPlay(true)
                                        .start();
                            }
                        } else if (clickTarget instanceof HelpContentItem) {
                            HelpContentItem item = (HelpContentItem) clickTarget;
                            Intent intent = new Intent(context, TopicDetailActivity.class);
                            intent.putExtra("content_id", item.id);
                            context.startActivity(intent);
                        }
                    }
                }
            });
            // Anything that is not a Slide is cast to HelpContentItem in the else branch, so a
            // forwarded entry must wrap one of these two types.
            if (target instanceof Slide) {
                //如果是视频的帖子
                holder.forwardLikeLayout.setVisibility(View.VISIBLE);

                //显示视频
                holder.forwardVideoLayout.setVisibility(View.VISIBLE);
                //隐藏帖子内容
                holder.forwardContentLayout.setVisibility(View.GONE);
                final Slide slide = (Slide) target;

                String textStr = "分享视频";
                holder.forwardOperationText.setText(textStr);

                // The forward header shows the video's owner, while userHeader further down shows
                // data.getUser(), the entry's own user.
                ImageLoader.loadAvatar(context,
                        slide.getUserIconUrl(),
                        2131233922,
                        holder.forwardUserIcon);
                holder.forwardUserIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserDetailActivity.Companion.start(context, slide.getUserId());
                    }
                });
                holder.forwardUserName.setText(slide.getUserName());

                // The forward topic line replaces the plain topicLayout. Tapping it jumps through
                // the entry's topic route only when a route is set.
                if (ValidationUtils.isStringNotEmpty(data.topic)) {
                    holder.forwardTopicLayout.setVisibility(View.VISIBLE);
                    holder.topicLayout.setVisibility(View.GONE);
                    holder.forwardTopicText.setText("# " + data.topic);
                    holder.forwardTopicText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (data.mTopic_route != null) {
                                UnifyJumpHandler.INS.jump(context, data.mTopic_route, false);
                            }
                        }
                    });
                } else {
                    holder.forwardTopicLayout.setVisibility(View.GONE);
                }
                holder.titleText.setVisibility(View.GONE);
                // The time text comes from the entry, while the play count is the slide's count
                // followed by a string resource.
                holder.timeText.setText(OrmliteUtils.getMySringTime(data.getTime()));
                holder.playCountText.setText(slide.getPlayCount() + context.getString(2131887795));

                if (data.getUser() != null) {
                    User u = data.getUser();
                    holder.userHeader.setIconAndPendant(u.getIconUrl(), data.getUser().pendant_url);
                    // A VIP level of exactly 3 colours the name red; every other level, including
                    // none, uses dark grey.
                    if (3 == u.getVip()) {
                        holder.userNameText.setTextColor(Color.parseColor("#f55a45"));
                    } else {
                        holder.userNameText.setTextColor(Color.parseColor("#333333"));
                    }
                    holder.userNameText.setText(u.getName());
                    AppUtil.setVipLevel(holder.vipImage, u.getVip());
                }

                // The stamp image shows only when the entry has a user with a non-empty stamp_url.
                // Otherwise it is hidden, so a reused row does not keep the previous entry's
                // stamp.
                if (data.getUser() != null && ValidationUtils.isStringNotEmpty(data.getUser().stamp_url)) {
                    holder.stampImage.setVisibility(View.VISIBLE);
                    ImageLoader.load(context, data.getUser().stamp_url, 0, holder.stampImage);
                } else {
                    holder.stampImage.setVisibility(View.GONE);
                }
                if (ValidationUtils.isStringNotEmpty(slide.hot_url)) {
                    holder.hotImage.setVisibility(View.VISIBLE);
                    ImageLoader.load(context,
                            slide.hot_url,
                            2131233922,
                            holder.hotImage);
                } else {
                    holder.hotImage.setVisibility(View.GONE);
                }

                holder.forwardVideoLayout.setVisibility(View.VISIBLE);

                // Forward covers are inset by four 15dp margins. Example with a 1080 px screen and
                // 45 px per 15dp: width 900 and default height 675 (4:3). The branches below
                // replace these from the video's width-to-height ratio.
                int width = MyApplication.getScreenSize().width() - AppUtil.dp2px(15f) * 4;
                int height = (width * 3 / 4);

                ViewGroup.LayoutParams rel_f_p = holder.forwardVideoCover
                        .getLayoutParams();
                rel_f_p.width = width;
                rel_f_p.height = height;
                // With both dimensions known, a ratio above 1.4 gives full width at 16:9
                // (1920x1080, ratio 1.78, gives 900x506). Above 1 up to 1.4 gives 4:3 (900x675).
                // Below 1, the height is 0.752 of the width (676), and the width is 3:4 of that
                // height (507) above 0.7, or 9:16 of it (380) at 0.7 or below. A ratio of exactly
                // 1 gives a 0.62 square (558).
                if (slide.getMp4Width() > 0 && slide.getMp4Height() > 0) {
                    float hw = (float) slide.getMp4Width()
                            / (float) slide.getMp4Height();
                    if (hw > 1) {
                        if (hw > 1.4) { //16比9的视频
                            rel_f_p.width = width;
                            rel_f_p.height = (int) (width * 9.0 / 16.0);
                        } else {
                            rel_f_p.width = width;
                            rel_f_p.height = (int) (width * 3.0 / 4.0);
                        }
                    } else if (hw < 1) {
                        if (hw > 0.7) {
                            rel_f_p.height = (int) (width * 0.752);
                            rel_f_p.width = (int) (rel_f_p.height * 3.0 / 4.0);
                        } else {
                            rel_f_p.height = (int) (width * 0.752);
                            rel_f_p.width = (int) (rel_f_p.height * 9.0 / 16.0);
                        }
                    } else { //width == height
                        rel_f_p.width = rel_f_p.height = (int) (width * 0.62);
                    }
                } else {
                    // Without dimensions, slides of race "video" get full width at 16:9, and any
                    // other race gets a 0.62 square.
                    if ("video".equals(slide.getRace())) {
                        rel_f_p.width = width;
                        rel_f_p.height = (int) (width * 9.0 / 16.0);
                    } else {
                        rel_f_p.width = rel_f_p.height = (int) (width * 0.62);
                    }
                }

                holder.forwardVideoCover.setLayoutParams(rel_f_p);
                if (ValidationUtils.isStringNotEmpty(slide.getName())) {
                    holder.forwardVideoTitle.setVisibility(View.VISIBLE);
                    holder.forwardVideoTitle.setText(slide.getName());
                } else {
                    holder.forwardVideoTitle.setVisibility(View.GONE);
                }
                holder.forwardVideoCover.setLayoutParams(rel_f_p);
                if (ValidationUtils.isStringNotEmpty(slide.hot_url)) {
                    holder.forwardHotImage.setVisibility(View.VISIBLE);
                    ImageLoader.load(context, slide.hot_url, 2131233922, holder.forwardHotImage);
                } else {
                    holder.forwardHotImage.setVisibility(View.GONE);
                }
                // The cover is loaded with the same width and height written into the layout
                // params above.
                ImageLoader.loadWithSize(context, slide.getLogoUrl(), 2131233923,
                        rel_f_p.width, rel_f_p.height,
                        holder.forwardVideoCover);

                // The target is read and cast again at click time. Story slides open the detail
                // screen without autoplay; other slides open the player with the tracking ids.
                holder.forwardVideoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Slide vs = (Slide) data.getTarget();
                        if ("story".equals(vs.getRace())) {
                            VideoDetailActivity.showActivity(
                                    context,
                                    vs.getIdInServer(),
                                    "",
                                    false, false
                            );
                        } else {
                            new VideoPlayWithCommentActivity.VideoCommentPlayBuilder(
                                    context,
                                    "",
                                    vs.getIdInServer()
                            ).setTrackingIds(traceId,sceneId,data.dm_item_id).start();
                        }
                    }
                });

            } else {
                // Forwarded posts hide the forward like layout and the video section and show the
                // post content block instead.
                holder.forwardLikeLayout.setVisibility(View.GONE);
                holder.forwardContentLayout.setVisibility(View.VISIBLE);
                holder.forwardVideoLayout.setVisibility(View.GONE);
                final HelpContentItem item = (HelpContentItem) target;
                String textStr = "分享了帖子";
                holder.forwardOperationText.setText(textStr);

                holder.titleText.setVisibility(View.GONE);
                holder.forwardContentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap on the post body jumps through its route only when the route is
                        // set.
                        if (item.route != null) {
                            UnifyJumpHandler.INS.jump(context, item.route, false);
                        }
                    }
                });
                // A post without a user falls back to an empty SimpleUser, so the icon and name
                // reads below do not dereference a null user.
                SimpleUser user = item.user != null ? item.user : new SimpleUser();
                holder.timeText.setText(OrmliteUtils.getMySringTime(data.getTime()));
                if (data.getUser() != null) {
                    User u = data.getUser();
                    holder.userHeader.setIconAndPendant(u.getIconUrl(), data.getUser().pendant_url);
                    if (3 == u.getVip()) {
                        holder.userNameText.setTextColor(Color.parseColor("#f55a45"));
                    } else {
                        holder.userNameText.setTextColor(Color.parseColor("#333333"));
                    }
                    holder.userNameText.setText(u.getName());
                    AppUtil.setVipLevel(holder.vipImage, u.getVip());
                }

                if (data.getUser() != null && ValidationUtils.isStringNotEmpty(data.getUser().stamp_url)) {
                    holder.stampImage.setVisibility(View.VISIBLE);
                    ImageLoader.load(context, data.getUser().stamp_url, 0, holder.stampImage);
                } else {
                    holder.stampImage.setVisibility(View.GONE);
                }
                ImageLoader.loadAvatar(context,
                        user.icon_url,
                        2131233922,
                        holder.forwardUserIcon);
                holder.forwardUserName.setText(user.name);
                // For forwarded posts, the topic and its route come from the post itself rather
                // than from the entry, unlike the forwarded video branch.
                if (ValidationUtils.isStringNotEmpty(item.topic)) {
                    holder.forwardTopicLayout.setVisibility(View.VISIBLE);
                    holder.topicLayout.setVisibility(View.GONE);
                    holder.forwardTopicText.setText("# " + item.topic);
                    holder.forwardTopicText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (item.topic_route != null) {
                                UnifyJumpHandler.INS.jump(context, item.topic_route, false);
                            }
                        }
                    });
                } else {
                    holder.forwardTopicLayout.setVisibility(View.GONE);
                }
                holder.forwardContentTitle.setText(item.title);
                holder.forwardContentDesc.setText(item.content);
                if (holder.forwardContentDesc.getLineCount() > 4) {
                    final ViewHolder vh = holder;
                    MyApplication.getUiHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Layout layout = vh.forwardContentDesc.getLayout();
                            String desc = layout.getText().toString();
                            String result = "";
                            for (int i = 0; i < 4; i++) {
                                int lineStart = layout.getLineStart(i);
                                int lineEnd = layout.getLineEnd(i);
                                if (i < 3) {
                                    result = result + desc.substring(lineStart, lineEnd);
                                } else {
                                    result = result + desc.substring(lineStart, lineStart + (lineEnd - lineStart) /2);
                                }
                            }
                            result = result + " 全部";
                            SpannableString sp = new SpannableString(result);

                            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#0076FF"));

                            sp.setSpan(foregroundColorSpan, sp.length()-2, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            vh.forwardContentDesc.setText(sp);
                        }
                    }, 50);
                }

                //帖子图片
                if (ValidationUtils.isCollectionNotEmpty(item.photos)) {
                    //可见
                    holder.forwardPhotoLayout.setVisibility(View.VISIBLE);
                    // Taps on the photo area, the single image or the grid all lead to the same
                    // route jump.
                    View.OnClickListener onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UnifyJumpHandler.INS.jump(context, item.route, false);
                        }
                    };
                    holder.forwardPhotoLayout.setOnClickListener(onClickListener);
                    // Two or more photos use a three-column grid backed by a new
                    // PhotoRecyclerAdapter on every bind; one photo uses the single image view.
                    if (item.photos.size() > 1) {
                        holder.forwardPhotoImage.setVisibility(View.GONE);
                        holder.forwardPhotoList.setVisibility(View.VISIBLE);
                        //九宫格
                        holder.forwardPhotoList.setLayoutManager(new GridLayoutManager(context, 3));
                        PhotoRecyclerAdapter adapter = new PhotoRecyclerAdapter(context, item.photos);
                        holder.forwardPhotoList.setAdapter(adapter);
                        // When the finger lifts, a grid tap is passed on as a click on
                        // forwardPhotoLayout. Returning false also leaves the event to the grid
                        // itself.
                        holder.forwardPhotoList.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                if (event.getAction() == MotionEvent.ACTION_UP) {
                                    holder.forwardPhotoLayout.performClick();
                                }
                                return false;
                            }
                        });
                    } else {
                        holder.forwardPhotoImage.setVisibility(View.VISIBLE);
                        holder.forwardPhotoList.setVisibility(View.GONE);
                        // The single-photo box comes from the screen width. Example at 1080 px:
                        // long side 669 and short side 518. Square photos get 669x669, taller ones
                        // 518 wide by 669 high, and wider ones 669 wide by 518 high.
                        int maxWidth = (int) (MyApplication.getScreenSize().width() * 0.62);
                        int minHeight = (int) (MyApplication.getScreenSize().width() * 0.48);

                        RelativeLayout.LayoutParams paramsPhoto = (RelativeLayout.LayoutParams) holder.forwardPhotoImage.getLayoutParams();

                        if (item.pic_height == item.pic_width) {
                            //正方形
                            paramsPhoto.width = maxWidth;
                            paramsPhoto.height = maxWidth;
                        } else if (item.pic_height > item.pic_width) {
                            //高大于宽，竖版
                            paramsPhoto.width = minHeight;
                            paramsPhoto.height = maxWidth;
                        } else {
                            //高小于宽，横版
                            paramsPhoto.width = maxWidth;
                            paramsPhoto.height = minHeight;
                        }
                        holder.forwardPhotoImage.setLayoutParams(paramsPhoto);
                        // Only the first photo is loaded. The stored pic_width and pic_height
                        // decide the box, not the loaded image.
                        ImageLoader.load(context, item.photos.get(0).photo_path, 0, holder.forwardPhotoImage);
                        holder.forwardPhotoImage.setOnClickListener(onClickListener);
                    }
                } else {
                    holder.forwardPhotoLayout.setVisibility(View.GONE);
                }
            }
            // Same load-more trigger as in the plain branches, placed after the forward layout has
            // been filled.
            if (!requestedPositions.contains(position)
                    && position == l() - 10) {
                requestedPositions.add(position);
                if (loadMoreListener != null) {
                    loadMoreListener.onLoadMore();
                }
            }

        } else {
            //非转发
            if (ValidationUtils.isStringNotEmpty(data.topic)) {
                // Plain rows show the entry's own topic line. The forward section is hidden and
                // barLayout is made visible again, because the forward branch hides it.
                holder.topicLayout.setVisibility(View.VISIBLE);
                holder.topicText.setText("# " + data.topic);
                holder.topicText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (data.mTopic_route != null) {
                            UnifyJumpHandler.INS.jump(context, data.mTopic_route, false);
                        }
                    }
                });
            } else {
                holder.topicLayout.setVisibility(View.GONE);
            }
            holder.forwardLayout.setVisibility(View.GONE);
            holder.barLayout.setVisibility(View.VISIBLE);

            // Plain video rows store the slide in the holder for onClick, show the video box and
            // hide the post block.
            if ((target instanceof Slide)) {
                Slide slide = (Slide) target;
                holder.setSlide((Slide) target);
                holder.videoLayout.setVisibility(View.VISIBLE);
                //隐藏帖子
                holder.contentLayout.setVisibility(View.GONE);

                // Plain rows are inset by only two 15dp margins. At 1080 px with 45 px per 15dp,
                // the base width is 990, and the same ratio rules as the forward cover apply; for
                // example, 16:9 gives 990x556.
                int width = MyApplication.getScreenSize().width() - AppUtil.dp2px(15) * 2;
                int height = width * 3 / 4;

                ViewGroup.LayoutParams rel_f_p = holder.videoLayout
                        .getLayoutParams();
                rel_f_p.width = width;
                rel_f_p.height = height;
                if (slide.getMp4Width() > 0 && slide.getMp4Height() > 0) {
                    float hw = (float) slide.getMp4Width()
                            / (float) slide.getMp4Height();
                    if (hw > 1) {
                        if (hw > 1.4) { //16比9的视频
                            rel_f_p.width = width;
                            rel_f_p.height = (int) (width * 9.0 / 16.0);
                        } else {
                            rel_f_p.width = width;
                            rel_f_p.height = (int) (width * 3.0 / 4.0);
                        }
                    } else if (hw < 1) {
                        if (hw > 0.7) {
                            rel_f_p.height = (int) (width * 0.752);
                            rel_f_p.width = (int) (rel_f_p.height * 3.0 / 4.0);
                        } else {
                            rel_f_p.height = (int) (width * 0.752);
                            rel_f_p.width = (int) (rel_f_p.height * 9.0 / 16.0);
                        }
                    } else { //width == height
                        rel_f_p.width = rel_f_p.height = (int) (width * 0.62);
                    }
                } else {
                    if ("video".equals(slide.getRace())) { //如果是用户的视频则设置长宽比为16比9
                        rel_f_p.width = width;
                        rel_f_p.height = (int) (width * 9.0 / 16.0);
                    } else { //其他则设置为正方形
                        rel_f_p.width = rel_f_p.height = (int) (width * 0.62);
                    }
                }
                // Here the computed size goes onto the whole videoLayout, and the cover image is
                // later loaded at that same size.
                holder.videoLayout.setLayoutParams(rel_f_p);
                if (ValidationUtils.isStringNotEmpty(slide.getName())) {
                    holder.titleText.setVisibility(View.VISIBLE);
                    holder.titleText.setText(slide.getName());
                } else {
                    holder.titleText.setVisibility(View.GONE);
                }

                holder.timeText.setText(OrmliteUtils.getMySringTime(data.getTime()));
                holder.playCountText.setText(slide.getPlayCount() + context.getString(2131887795));

                if (data.getUser() != null) {
                    User u = data.getUser();
                    holder.userHeader.setIconAndPendant(u.getIconUrl(), data.getUser().pendant_url);
                    if (3 == u.getVip()) {
                        holder.userNameText.setTextColor(Color.parseColor("#f55a45"));
                    } else {
                        holder.userNameText.setTextColor(Color.parseColor("#333333"));
                    }
                    holder.userNameText.setText(u.getName());
                    AppUtil.setVipLevel(holder.vipImage, u.getVip());
                }

                if (data.getUser() != null && ValidationUtils.isStringNotEmpty(data.getUser().stamp_url)) {
                    holder.stampImage.setVisibility(View.VISIBLE);
                    ImageLoader.load(context, data.getUser().stamp_url, 0, holder.stampImage);
                } else {
                    holder.stampImage.setVisibility(View.GONE);
                }

                ImageLoader.loadWithSize(context, slide.getLogoUrl(), 2131233923,
                        rel_f_p.width, rel_f_p.height, holder.videoCover);
                if (ValidationUtils.isStringNotEmpty(slide.hot_url)) {
                    holder.hotImage.setVisibility(View.VISIBLE);
                    ImageLoader.load(context,
                            slide.hot_url,
                            2131233922,
                            holder.hotImage);
                } else {
                    holder.hotImage.setVisibility(View.GONE);
                }
                // Plain rows reuse bindLikeButton for the like count. The comment and forward
                // counters fall back to string resources only at exactly 0.
                bindLikeButton(holder.likeButton, data);
                if (data.getCommentCount() == 0) {
                    holder.commentText.setText(context.getString(2131886550));
                } else {
                    holder.commentText.setText(NumberFormatUtil.formatCount(data.getCommentCount()));
                }
                if (data.share_count == 0) {
                    holder.forwardText.setText(context.getString(R.string.forward));
                } else {
                    holder.forwardText.setText(NumberFormatUtil.formatCount(data.share_count));
                }

                // The coupon sender line shows only when senders exist, but the list adapter
                // receives the collection either way, even when it is null or empty.
                if (ValidationUtils.isCollectionNotEmpty(data.food_coupon_sender)) {
                    holder.couponUserLine.setVisibility(View.VISIBLE);
                } else {
                    holder.couponUserLine.setVisibility(View.GONE);
                }
                holder.couponUserList.getItemAdapter().setItems(data.food_coupon_sender);
                int totalCoupon = data.food_coupon_count + data.diamond_count;
                if (totalCoupon != 0) {
                    holder.giftText.setText(NumberFormatUtil.formatCount(totalCoupon));
                } else {
                    holder.giftText.setText("送礼");
                }

                // Plain rows send clicks to the holder, which acts by view id. The holder's
                // quanData was set at the top of this bind, so clicks act on the current entry.
                holder.videoCover.setOnClickListener(holder);
                holder.likeButton.setOnClickListener(holder);
                holder.commentText.setOnClickListener(holder);
                holder.forwardText.setOnClickListener(holder);
                holder.giftText.setOnClickListener(holder);

                // Load-more fires when the item ten before the end is bound, and only once per
                // position. The set is cleared in setData, so that index can trigger again after
                // setData. With fewer than ten items the target position is negative, so it never
                // fires.
                if (!requestedPositions.contains(position)
                        && position == l() - 10) {
                    requestedPositions.add(position);
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                }
            } else if ((target instanceof HelpContentItem)) {
                //帖子
                holder.userOperationLayout.setVisibility(View.GONE);
                holder.videoLayout.setVisibility(View.GONE);
                holder.titleText.setVisibility(View.GONE);
                holder.contentLayout.setVisibility(View.VISIBLE);
                holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cast uses the target captured at bind time, which this branch has
                        // already checked is a HelpContentItem.
                        HelpContentItem item = (HelpContentItem) target;
                        if (item.route != null) {
                            UnifyJumpHandler.INS.jump(context, item.route, false);
                        }
                    }
                });

                holder.timeText.setText(OrmliteUtils.getMySringTime(data.getTime()));
                if (data.getUser() != null) {
                    User u = data.getUser();
                    holder.userHeader.setIconAndPendant(u.getIconUrl(), data.getUser().pendant_url);
                    if (3 == u.getVip()) {
                        holder.userNameText.setTextColor(Color.parseColor("#f55a45"));
                    } else {
                        holder.userNameText.setTextColor(Color.parseColor("#333333"));
                    }
                    holder.userNameText.setText(u.getName());
                    AppUtil.setVipLevel(holder.vipImage, u.getVip());
                }

                if (data.getUser() != null && ValidationUtils.isStringNotEmpty(data.getUser().stamp_url)) {
                    holder.stampImage.setVisibility(View.VISIBLE);
                    ImageLoader.load(context, data.getUser().stamp_url, 0, holder.stampImage);
                } else {
                    holder.stampImage.setVisibility(View.GONE);
                }

                bindLikeButton(holder.likeButton, data);
                if (data.getCommentCount() == 0) {
                    holder.commentText.setText(context.getString(2131886550));
                } else {
                    holder.commentText.setText(NumberFormatUtil.formatCount(data.getCommentCount()));
                }
                if (data.share_count == 0) {
                    holder.forwardText.setText(context.getString(R.string.forward));
                } else {
                    holder.forwardText.setText(NumberFormatUtil.formatCount(data.share_count));
                }
                if (ValidationUtils.isCollectionNotEmpty(data.food_coupon_sender)) {
                    holder.couponUserLine.setVisibility(View.VISIBLE);
                } else {
                    holder.couponUserLine.setVisibility(View.GONE);
                }
                holder.couponUserList.getItemAdapter().setItems(data.food_coupon_sender);
                int totalCoupon = data.food_coupon_count + data.diamond_count;
                if (totalCoupon != 0) {
                    holder.giftText.setText(NumberFormatUtil.formatCount(totalCoupon));
                } else {
                    holder.giftText.setText("送礼");
                }

                //内容超过4行时截断并追加“全部”
                final HelpContentItem item = (HelpContentItem) target;
                // contentItem is set only on this path, and it records the post bound to this
                // holder.
                holder.contentItem = item;
                holder.contentTitle.setText(item.title);
                holder.contentDesc.setText(item.content);
                // Same truncation as the forwarded post, applied to contentDesc through the holder
                // captured as vh.
                if (holder.contentDesc.getLineCount() > 4) {
                    final ViewHolder vh = holder;
                    MyApplication.getUiHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Layout layout = vh.contentDesc.getLayout();
                            String desc = layout.getText().toString();
                            String result = "";
                            for (int i = 0; i < 4; i++) {
                                int lineStart = layout.getLineStart(i);
                                int lineEnd = layout.getLineEnd(i);
                                if (i < 3) {
                                    result = result + desc.substring(lineStart, lineEnd);
                                } else {
                                   result = result + desc.substring(lineStart, lineStart + (lineEnd - lineStart) /2);
                                }
                            }
                            result = result + " 全部";
                            SpannableString sp = new SpannableString(result);

                            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#0076FF"));

                           // sp.length() minus 2 covers just the two label characters, so the
                           // leading space keeps the body text colour.
                           sp.setSpan(foregroundColorSpan, sp.length()-2, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            vh.contentDesc.setText(sp);
                        }
                    }, 50);
                }

                if (ValidationUtils.isCollectionNotEmpty(item.photos)) {
                    holder.photoLayout.setVisibility(View.VISIBLE);
                    // Unlike the forwarded post, this branch sets no click or touch listener on
                    // the photo views.
                    if (item.photos.size() > 1) {
                        holder.photoImage.setVisibility(View.GONE);
                        holder.photoList.setVisibility(View.VISIBLE);
                        holder.photoList.setLayoutManager(new GridLayoutManager(context, 3));
                        PhotoRecyclerAdapter adapter = new PhotoRecyclerAdapter(context, item.photos);
                        holder.photoList.setAdapter(adapter);
                    } else {
                        holder.photoImage.setVisibility(View.VISIBLE);
                        int maxWidth = (int) (MyApplication.getScreenSize().width() * 0.62);
                        int minHeight = (int) (MyApplication.getScreenSize().width() * 0.48);

                        RelativeLayout.LayoutParams paramsPhoto = (RelativeLayout.LayoutParams) holder.photoImage.getLayoutParams();

                        if (item.pic_height == item.pic_width) {
                            //正方形
                            paramsPhoto.width = maxWidth;
                            paramsPhoto.height = maxWidth;
                        } else if (item.pic_height > item.pic_width) {
                            //高大于宽，竖版
                            paramsPhoto.width = minHeight;
                            paramsPhoto.height = maxWidth;
                        } else {
                            //高小于宽，横版
                            paramsPhoto.width = maxWidth;
                            paramsPhoto.height = minHeight;
                        }
                        holder.photoImage.setLayoutParams(paramsPhoto);
                        // The grid is hidden explicitly after sizing, so a reused row that showed
                        // several photos falls back to the single image.
                        holder.photoList.setVisibility(View.GONE);
                        ImageLoader.load(context, item.photos.get(0).photo_path, 0, holder.photoImage);
                    }
                } else {
                    holder.photoLayout.setVisibility(View.GONE);
                }


                holder.videoCover.setOnClickListener(holder);
                holder.likeButton.setOnClickListener(holder);
                holder.commentText.setOnClickListener(holder);
                holder.forwardText.setOnClickListener(holder);
                holder.giftText.setOnClickListener(holder);
                if (!requestedPositions.contains(position)
                        && position == l() - 10) {
                    requestedPositions.add(position);
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                }
            }
        }
    }

    @Override
    public ViewHolder v(ViewGroup viewGroup, int viewType, boolean isItem) {
        return new ViewHolder(LayoutInflater.from(context).inflate(layoutResId, viewGroup, false), true);
    }

    //bind btn
    public final void bindLikeButton(LikeTextButton button, QuanData quanData) {
        if (quanData.getLikeCount() == 0) {
            button.setText(context.getString(2131886690));
        } else {
            button.setText(NumberFormatUtil.formatCount(quanData.getLikeCount()));
        }
        button.setSelect(quanData.getLiked());
    }

    //加载更多监听
    public void setLoadMoreListener(LoadMoreListener l) {
        this.loadMoreListener = l;
    }

    /**
     * Called from u when a position ten from the end is bound, at most once per position between
     * setData calls.
     */
    public interface LoadMoreListener {
        void onLoadMore();
    }

    /**
     * Holds the view lookups for both the plain and the forward sections of the single row layout.
     * For plain rows it also acts as the click listener, reading the quanData and videoSlide set
     * during binding.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public QuanData quanData;
        public Slide videoSlide;
        public HelpContentItem contentItem;

        public View videoLayout;
        public ImageView videoCover;
        public TextView titleText;
        public TextView timeText;
        public ImageView hotImage;
        public LikeTextButton likeButton;
        public TextView commentText;
        public TextView forwardText;
        public TextView giftText;
        public TextView playCountText;

        public LottieAnimationView likeAnimation;
        public VipPendantHeaderView userHeader;
        public TextView userNameText;
        public ImageView vipImage;
        public ImageView stampImage;
        public TextView topicText;
        public LinearLayout topicLayout;
        public LinearLayout contentLayout;
        public TextView contentTitle;
        public TextView contentDesc;
        public RelativeLayout photoLayout;
        public ImageView photoImage;
        public RecyclerView photoList;
        public View couponUserLine, couponDetailButton;
        public BaseRecyclerView couponUserList;

        /**
         * Created on the first plain gift tap and reused by later gift taps on this holder.
         */
        public VideoSendGiftDialog giftDialog;

        public LinearLayout userOperationLayout;
        public LinearLayout forwardLayout;

        public TextView forwardOperationText;
        public LinearLayout forwardUserLayout;
        public ImageView forwardUserIcon;
        public TextView forwardUserName;
        public LinearLayout forwardTopicLayout;
        public TextView forwardTopicText;
        public LinearLayout forwardVideoLayout;
        public TextView forwardVideoTitle;
        public ImageView forwardVideoCover;
        public ImageView forwardHotImage;
        public LottieAnimationView forwardLikeAnimation;
        public LinearLayout forwardContentLayout;
        public TextView forwardContentTitle;
        public TextView forwardContentDesc;
        public RelativeLayout forwardPhotoLayout;
        public ImageView forwardPhotoImage;
        public RecyclerView forwardPhotoList;
        public LinearLayout forwardOperationLayout;
        public LikeTextButton forwardLikeButton;
        public TextView forwardCommentText;
        public TextView forwardShareText;
        public LinearLayout forwardLikeLayout;
        public TextView forwardGiftText;
        public RelativeLayout barLayout;


        public void setQuanData(QuanData quan) {
            this.quanData = quan;
        }

        public void setSlide(Slide slide) {
            this.videoSlide = slide;
        }

        /**
         * When isItem is false nothing is looked up, and every view field is null. With isItem
         * true, the coupon detail button and the horizontal coupon sender list are set up once
         * here, not on each bind.
         */
        public ViewHolder(View itemView, boolean isItem) {
            super(itemView);
            if (isItem) {
                videoLayout = itemView.findViewById(R.id.view_bottom_line);
                barLayout = itemView.findViewById(R.id.layout_bar);
                videoCover = itemView.findViewById(R.id.help_view_sub);
                titleText = itemView.findViewById(R.id.txt_title);
                timeText = itemView.findViewById(R.id.time);
                hotImage = itemView.findViewById(R.id.gifView);
                likeButton = itemView.findViewById(R.id.btn_like);
                commentText = itemView.findViewById(R.id.btn_comment);
                forwardText = itemView.findViewById(R.id.btn_forward);
                giftText = itemView.findViewById(R.id.btn_send_food_coupon);
                playCountText = itemView.findViewById(R.id.txt_play_count);

                userHeader = itemView.findViewById(R.id.ivUserIcon);
                userNameText = itemView.findViewById(R.id.txt_userName);
                vipImage = itemView.findViewById(R.id.user_vip_iv);
                stampImage = itemView.findViewById(R.id.colorv_stamp);
                topicText = itemView.findViewById(R.id.help_topic_flag);

                this.topicLayout = itemView.findViewById(R.id.ll_topic);
                this.contentLayout = itemView.findViewById(R.id.lin_content);

                this.contentTitle = itemView.findViewById(R.id.help_content_title);
                this.contentDesc = itemView.findViewById(R.id.help_content_desc);
                this.photoLayout = itemView.findViewById(R.id.rl_photo);
                this.photoImage = itemView.findViewById(R.id.help_content_photo_view);
                this.photoList = itemView.findViewById(R.id.help_content_photo_list);

                this.couponUserLine = itemView.findViewById(R.id.line_food_coupon_user_list);
                this.couponDetailButton = itemView.findViewById(R.id.btn_view_coupon_detail);
                this.couponUserList = itemView.findViewById(R.id.rv_food_coupon_users);

                this.couponDetailButton.setOnClickListener(this);
                this.couponUserList.setLayoutManager(new MyLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                this.couponUserList.setUnifyListener(new FoodCouponUserAdapter());

                likeAnimation = itemView.findViewById(R.id.lavPlayVideoLike);
                this.userOperationLayout = itemView.findViewById(R.id.ll_user_operations);

                this.forwardLayout = itemView.findViewById(R.id.ll_quan);
                this.forwardOperationText = itemView.findViewById(R.id.txt_quan_operation);

                this.forwardUserLayout = itemView.findViewById(R.id.ll_item_user);
                this.forwardUserIcon = itemView.findViewById(R.id.iv_user_icon);
                this.forwardUserName = itemView.findViewById(R.id.tv_user_name);

                this.forwardTopicLayout = itemView.findViewById(R.id.ll_topic_forward);
                this.forwardTopicText = itemView.findViewById(R.id.tv_topic_title_item);

                this.forwardVideoLayout = itemView.findViewById(R.id.ll_video);
                this.forwardVideoTitle = itemView.findViewById(R.id.txt_title_item);
                this.forwardVideoCover = itemView.findViewById(R.id.iv_video_cover);
                this.forwardHotImage = itemView.findViewById(R.id.riv_video_hot);
                this.forwardLikeAnimation = itemView.findViewById(R.id.lav_play_video_like_item);

                this.forwardContentLayout = itemView.findViewById(R.id.item_forward_help_content);
                this.forwardContentTitle = itemView.findViewById(R.id.tv_title);
                this.forwardContentDesc = itemView.findViewById(R.id.tv_content);
                this.forwardPhotoLayout = itemView.findViewById(R.id.rl_photo_item);
                this.forwardPhotoImage = itemView.findViewById(R.id.iv_photo);
                this.forwardPhotoList = itemView.findViewById(R.id.rv_photo_item);

                this.forwardOperationLayout = itemView.findViewById(R.id.ll_operation);
                this.forwardLikeButton = itemView.findViewById(R.id.btn_like_item);
                this.forwardCommentText = itemView.findViewById(R.id.tv_comment);
                this.forwardShareText = itemView.findViewById(R.id.tv_forward);
                this.forwardLikeLayout = itemView.findViewById(R.id.like_item);
                this.forwardGiftText = itemView.findViewById(R.id.item_food_coupon);
            }
        }

        /**
         * Handles plain-row clicks by view id, using the entry last bound to this holder. A return
         * inside a case leaves onClick entirely; the expired-video and login checks use this to
         * stop.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Story slides open the detail screen with the feeds place; other slides open the
                // player with the feeds place and the tracking ids.
                case R.id.help_view_sub:
                    //视频的播放
                    if ((videoSlide != null)) {
                        if ("story".equals(videoSlide.getRace())) {
                            VideoDetailActivity.showActivity(
                                    context,
                                    videoSlide.getIdInServer(),
                                    ColorvPlace.feeds.name(),
                                    false, false);
                        } else {
                            new VideoPlayWithCommentActivity.VideoCommentPlayBuilder(
                                    context,
                                    ColorvPlace.feeds.name(),
                                    videoSlide.getIdInServer()
                            ).setTrackingIds(traceId,sceneId,quanData.dm_item_id).start();

                        }
                    }
                    break;
                case R.id.btn_comment:
                    // 评论点击
                    if ((quanData.getTarget() != null)
                            && (quanData.getTarget() instanceof HelpContentItem)) {
                        HelpContentItem item = (HelpContentItem) quanData.getTarget();
                        Intent intent = new Intent(context, TopicDetailActivity.class);
                        intent.putExtra("content_id", item.id);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, CommentDetailActivity.class);
                        intent.putExtra("id", quanData.getId());
                        intent.putExtra("kind", "quan");
                        context.startActivity(intent);
                    }
                    break;
                // Both ids run the same share logic as the forwarded row's share listener.
                case 2131363304:
                case R.id.btn_forward: {

                    // 自己已过期的视频提示开通会员
                    if ((quanData.getTarget() instanceof Slide)) {
                        final Slide slide = (Slide) quanData.getTarget();
                        if (slide.getExpired() && slide.getUserId() != null && slide.getUserId().equals(ServerHandler.getUserId())) {
                            showVipPrompt(MyApplication.getToString(2131888325));
                            return;
                        }
                    }
                    // 分享点击
                    if ((quanData.getTarget() instanceof Slide)) {
                        //视频分享
                        final Slide slide = (Slide) quanData.getTarget();
                        RequestShareBody body = new RequestShareBody();
                        body.id = "" + slide.getIdInServer();
                        body.kind = "video";
                        body.dm_scene_id = sceneId;
                        body.dm_trace_id = traceId;
                        body.dm_item_id = quanData.dm_item_id;
                        CommonShareActivity.Companion.start(context, body);
                    }
                    if ((quanData.getTarget() instanceof HelpContentItem)) {
                        //分享帖子
                        final HelpContentItem item = (HelpContentItem) quanData.getTarget();
                        if (ensureLoggedIn()) {
                            RequestShareBody body = new RequestShareBody();
                            body.id = item.id + "";
                            body.kind = "topic_content";
                            CommonShareActivity.Companion.start(context, body);
                        }
                    }
                }
                break;
                // Only video entries open the dialog, and giftTarget is set so that
                // onVideoSendGift can update this entry. The cached dialog gets its receiver and
                // item id set again on each tap.
                case R.id.btn_send_food_coupon: {
                    //送礼
                    if (!ensureLoggedIn()) return;
                    if (quanData.getTarget() instanceof Slide) {
                        giftTarget = quanData;
                        Slide slide = (Slide) quanData.getTarget();
                        if (giftDialog == null) {
                            giftDialog = new VideoSendGiftDialog(context);
                        }
                        giftDialog.setReceiverType("type_video", slide.getIdInServer());
                        giftDialog.setItemId(quanData.getId());
                        giftDialog.show();
                    }
                    break;
                }
                // Posts go to toggleTopicLike with this holder's like button. Videos need
                // videoSlide to be set and use toggleVideoLike with isLove false, which drives
                // likeAnimation.
                case R.id.btn_like: {
                    // 点赞点击
                    if (quanData.getTarget() != null) {
                        if (quanData.getTarget() instanceof HelpContentItem) {
                            HelpContentItem item = (HelpContentItem) quanData.getTarget();
                            toggleTopicLike(quanData, item, likeButton);
                        } else {
                            if (videoSlide != null) {
                                toggleVideoLike(videoSlide, this, quanData, false);
                            }
                        }
                    }
                }
                break;
                // Opens the web page held in food_coupon_history for this entry.
                case R.id.btn_view_coupon_detail:
                    H5Activity.showActivity(context, quanData.food_coupon_history, true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows a confirm dialog whose message is a string resource with "{text}" replaced by action.
     * Confirming opens the VIP center with the user_detail place; cancelling runs nothing.
     */
    public final void showVipPrompt(String action) {
        CommonDialog cd = new CommonDialog(context);
        cd.setMessage(MyApplication.getToString(2131888665).replace("{text}", action));
        cd.setListener(new CommonDialog.CommonDialogListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                NewVipCenterActivity.showActivity(context, ColorvPlace.user_detail.name());
            }
        });
        cd.show();
    }


    /**
     * Holder for one grid photo; only the image view is looked up.
     */
    public static class PhotoRecyclerHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;

        public PhotoRecyclerHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
        }
    }

    /**
     * Grid adapter for post photos. It keeps the given list reference and loads each photo's path
     * into its cell.
     */
    public static class PhotoRecyclerAdapter extends RecyclerView.Adapter<PhotoRecyclerHolder> {
        public List<HelpContentItem.ContentPhoto> list;
        public Context context;

        public PhotoRecyclerAdapter(Context context, List<HelpContentItem.ContentPhoto> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public PhotoRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View pillGroup = LayoutInflater.from(context)
                    .inflate(2131559663, parent, false);
            return new PhotoRecyclerHolder(pillGroup);
        }

        @Override
        public void onBindViewHolder(PhotoRecyclerHolder holder, int position) {
            String path = list.get(position).photo_path;
            ImageLoader.loadPhoto(context,
                    path,
                    2131233922,
                    holder.imageView);
        }

        @Override
        public int getItemCount() {
            // A null or empty list counts as zero cells instead of throwing.
            return ValidationUtils.isCollectionNotEmpty(list) ? list.size() : 0;
        }
    }
    /**
     * Does nothing for a null view or one that is already animating, so quick repeated likes do
     * not restart it. The listener makes the view visible when the animation starts and hides it
     * on end or cancel, so it shows only while playing.
     */
    public void playLikeAnimation(LottieAnimationView lottieAnim) {
        if (null != lottieAnim && !lottieAnim.isAnimating()) {

            lottieAnim.i(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    lottieAnim.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    lottieAnim.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    lottieAnim.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            lottieAnim.q();
        }
    }
}
