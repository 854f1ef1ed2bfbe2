/*
 * Drives a RecyclerView feed of user topic cards. Each UserTopicData's JSON target is bound into
 * either a multi-photo card with a nested photo grid or a single-photo card, and taps become
 * likes, shares, photo previews, route jumps and profile opens. getViewType picks the card kind
 * and onCreateViewHolder inflates only the two content layouts. onBindViewHolder logs a one-time
 * exposure event, then bindTopicBase fills the shared header, text and footer views. Each holder
 * owns one TopicClickListener that is re-pointed at the current topic on every bind. Clicks that
 * leave the list for comments, a route or a profile store the topic in pendingTopic, so
 * refreshPendingTopic, updateFollowState or removePendingTopic can later patch or drop that card.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import app.richtext.RichTextHelper;
import app.util2.ImageLoader;

import api.ApiClient;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.UserTopicData;
import cn.galvivo.consts.ColorvPlace;
import cn.galvivo.consts.TargetType;
import cn.galvivo.modules.login_register.ui.activity.DefaultWechatLoginActivity;
import cn.galvivo.modules.main.model.bean.RequestShareBody;
import cn.galvivo.modules.main.ui.activity.PhotoMultiPreviewActivity;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.net.ServerApi;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.ormlite.OrmliteUtils;
import cn.galvivo.ormlite.model.AITips;
import cn.galvivo.ui.activity.CommonShareActivity;
import cn.galvivo.ui.activity.UserDetailActivity;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.VipPendantHeaderView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.LogUtil;

import vipdialog.VipDialogHelper;

import com.airbnb.lottie.LottieAnimationView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import json.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * @description 朋友圈适配器
 */
public class NewUserTopicAdapter extends RecyclerView.Adapter {

    /**
     * Backing list shared with the caller by reference. setTopics stores it as given, and
     * appendTopics and removeTopic change it in place, so it must be non-null before appendTopics
     * is called.
     */
    public List<UserTopicData> topics;

    public Context context;

    /**
     * Keyed by adapter position, not by topic. Entries are only added in onBindViewHolder and
     * nothing here removes them, so each position logs exposure at most once for the adapter's
     * life.
     */
    public HashMap<Integer, String> exposedPositions; // 防止重复曝光，用于标记曝光过的item下标

    /**
     * Topic the user last left the list from (comments, route or profile). refreshPendingTopic
     * reads and clears it; updateFollowState and removePendingTopic only read it.
     */
    public UserTopicData pendingTopic;

    /**
     * Compared with each recommended user's id in updateFollowState to find the entry whose follow
     * state changes; it stays 0 unless a caller assigns it.
     */
    public int currentUserId = 0;

    /**
     * Scene and trace ids are copied into the share request for video-type topics; source is
     * passed to the VIP prompt shown for the signed-in user's own expired video.
     */
    public String dmSceneId;
    public String dmTraceId;
    public String source;

    public NewUserTopicAdapter(Context context) {
        this.context = context;
        // Starts empty, so a fresh adapter logs exposure for every position the first time it is
        // bound.
        this.exposedPositions = new HashMap<>();
    }

    /**
     * Replaces the list reference and redraws every row; the exposure marks in exposedPositions
     * are kept.
     */
    public void setTopics(List<UserTopicData> topics) {
        this.topics = topics;
        notifyDataSetChanged();
    }

    public List<UserTopicData> getTopics() {
        return topics;
    }

    /**
     * 刷新内容
     */
    public synchronized void refreshPendingTopic() {
        // Re-fetches the pending topic from the server and copies its live counters back into the
        // in-memory card. The synchronized lock only covers starting the task: onPreExecute runs
        // on the calling thread, doInBackground on a worker thread, and onPostExecute back on the
        // UI thread.
        if (pendingTopic != null) {
            new AsyncTask<String, Void, UserTopicData>() {
                // Set in onPreExecute, so the background fetch does not read pendingTopic itself;
                // it is 0 if pendingTopic was cleared before the task started.
                public int quanId;

                @Override
                public UserTopicData doInBackground(String... params) {
                    // Blocking server call on the worker thread for the listed target types; a
                    // null result leaves the card untouched.
                    return ServerApi.getQuanTopicData(quanId, new TargetType[]{TargetType.video, TargetType.album, TargetType.photos, TargetType.shoot, TargetType.content});
                }

                @Override
                public void onPreExecute() {
                    quanId = pendingTopic == null ? 0 : pendingTopic.getQuan_id();
                }

                @Override
                public void onPostExecute(UserTopicData topicData) {
                    // pendingTopic is checked again because an earlier refresh that finished first
                    // may have cleared it. Only like state, like count, comment count and follow
                    // status are copied; the card's other fields stay as loaded.
                    if (topicData != null && pendingTopic != null) {
                        pendingTopic.setLiked(topicData.isLiked());
                        pendingTopic.setLikeCount(topicData.getLikeCount());
                        pendingTopic.setCommentCount(topicData.getCommentCount());
                        pendingTopic.setFollow_status(topicData.isFollow_status());
                        // Rebinds only that row, found with indexOf. pendingTopic is then cleared,
                        // so later refreshes do nothing until another click sets it again.
                        NewUserTopicAdapter.this.notifyItemChanged(topics.indexOf(pendingTopic));
                        pendingTopic = null;
                    }
                }

            }.execute();
        }
    }

    /**
     * 更新关注用户的状态
     */
    public void updateFollowState(int state) {
        // 刚刚关注、取消关注的topic
        if (pendingTopic != null && "rec_users".equals(pendingTopic.getTargetType())) {
            // Only rec_users cards are handled. Their target's "users" array is edited in place,
            // so the next bind of this row reads the new follow_state.
            JSONObject target = pendingTopic.getTarget();
            JSONArray array = target.optJSONArray("users");
            // Each element is parsed only to read its id, and the loop stops at the first user
            // whose id equals currentUserId.
            for (int i = 0; i < array.length(); i++) {
                UserTopicData.User.RecUser recUser = JsonUtil.fromJson(array.optJSONObject(i), UserTopicData.User.RecUser.class);
                if (recUser.id == currentUserId) {
                    try {
                        // State 1 stores follow_state 1 and state 2 stores 0; any other state
                        // leaves the JSON unchanged, but the row is still redrawn.
                        if (state == 1) {
                            array.optJSONObject(i).put("follow_state", 1);
                        } else if (state == 2) {
                            array.optJSONObject(i).put("follow_state", 0);
                        }
                    } catch (JSONException e) {
                        LogUtil.e(e);
                    }
                    break;
                }
            }
            // The card is redrawn even when no user in the array matched.
            notifyItemChanged(topics.indexOf(pendingTopic));
        }
    }

    /**
     * @description 移除不需要显示的Topic
     */
    public void removePendingTopic() {
        // Removes whatever card pendingTopic points at and does nothing when it is null;
        // pendingTopic itself keeps its value.
        removeTopic(pendingTopic);
    }

    /**
     * @description 移除不需要显示的Topic
     */
    public void removeTopic(UserTopicData topic) {
        // An empty or null list, a null topic, or a topic not in the list are all ignored without
        // notifying the view.
        if (ValidationUtils.isCollectionEmpty(topics) || topic == null) return;
        int index = topics.indexOf(topic);
        if (index < 0) return;
        // The index is taken before the removal because notifyItemRemoved needs the old position.
        topics.remove(topic);
        // After the removal, later rows are marked changed so they rebind with their new
        // positions, which the click listeners and the first-row margin rely on. Example: with 5
        // topics, removing index 1 leaves 4 and marks start 1, count 3.
        this.notifyItemRemoved(index);
        // When the last row was removed there are no later rows, so no range update is sent.
        if (index < topics.size()) {
            this.notifyItemRangeChanged(index, topics.size() - index);
        }
    }

    /**
     * 打日志
     */
    public final void logEvent(int action, Map<String, String> params) {
        // A null map logs the event without parameters rather than with an empty map.
        if (params == null) {
            StatUtil.onEvent(action);
            return;
        }
        StatUtil.onEvent(action, params);
    }

    /**
     * Maps a topic to a view type: 1 for video, short and album; 2 for live; 3 for content with
     * zero or several photos; 4 for content with exactly one photo; 0 otherwise. Example: a
     * content topic whose "photos" array has two elements gets 3. Requires a non-null target and
     * target type.
     */
    public final int getViewType(UserTopicData topicData) {
        int type;
        String targetType = topicData.getTargetType();
        JSONArray photoArray = topicData.getTarget().optJSONArray("photos");
        switch (targetType) {
            case "video":
            case "short":
            case "album":
                type = 1;
                break;
            case "content":
                // A content target with no "photos" array also falls into type 3.
                if (photoArray != null && photoArray.length() == 1) {
                    type = 4;
                } else {
                    type = 3;
                }
                break;
            case "live":
                type = 2;
                break;
            default:
                type = 0;
        }
        return type;
    }

    /**
     * Builds the analytics map shared by exposure and click events; a null topic yields an empty
     * map.
     */
    public final Map<String, String> buildStatParams(UserTopicData topicData) {
        Map<String, String> params = new HashMap<>();
        if (topicData == null) return params;
        JSONObject target = topicData.getTarget();
        String contentId = "";
        // The content id comes from the target's "id" for video, album, short and content, from
        // "room_id" for live, and stays empty for any other type. optInt turns a missing key into
        // "0".
        if (TextUtils.equals(topicData.getTargetType(), "video") || TextUtils.equals(topicData.getTargetType(), "album") || TextUtils.equals(topicData.getTargetType(), "short") || TextUtils.equals(topicData.getTargetType(), "content")) {
            contentId = contentId + target.optInt("id");
        } else if (TextUtils.equals(topicData.getTargetType(), "live")) {
            contentId = contentId + target.optInt("room_id");
        }
        // A zero topic id is sent as a single space instead of "0".
        String topicId = topicData.getTopic_id() == 0 ? " " : topicData.getTopic_id() + "";
        String relationshipId = topicData.getRelationship() + "";
        params.put("contentId", contentId); // 内容id
        params.put("itemType", topicData.getTargetType()); // 内容类型
        params.put("topic_id", topicId); // 话题id
        params.put("relationship", relationshipId); // 关系
        UserTopicData.User user = topicData.getUser();
        // userId is left out entirely when the topic has no user.
        if (user != null) {
            params.put("userId", user.getId() + ""); // 用户ID
        }

        return params;
    }

    /**
     * 处理跳转路由
     */
    public final void jumpToRoute(JSONObject route) {
        UnifyJumpHandler.INS.jump(context, route, false);
    }

    @Override
    public int getItemCount() {
        // A list that was never set counts as an empty feed.
        if (topics == null) return 0;
        return topics.size();
    }

    @Override
    public int getItemViewType(int position) {
        // onCreateViewHolder builds real layouts only for types 3 and 4; other types get a
        // DefaultViewHolder, which onBindViewHolder leaves unbound.
        return getViewType(topics.get(position));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        UserTopicData topicData = topics.get(position);
        JSONObject target = topicData.getTarget();
        UserTopicData.User user = topicData.getUser();
        // Built once per bind and shared by the exposure log and the deferred rich-text setup in
        // bindTopicBase.
        Map<String, String> statParams = buildStatParams(topicData);
        // 曝光埋点
        if (!exposedPositions.containsKey(position)) {
            // The mark is keyed by position, so rebinding the same slot, for example after
            // notifyItemChanged, logs nothing new.
            exposedPositions.put(position, "1");
            logEvent(52310001, statParams);
        }
        // TopicOnePhotoHolder and TopicHolder are sibling subclasses of TopicBaseHolder, so at
        // most one of these two branches runs per bind.
        if (holder instanceof TopicOnePhotoHolder) {
            TopicOnePhotoHolder topicOnePhotoHolder = (TopicOnePhotoHolder) holder;
            bindTopicBase(topicOnePhotoHolder, position, topicData, target, user, statParams);
            JSONArray photoArray = target.optJSONArray("photos");
            if (photoArray != null && photoArray.length() > 0) {
                // Only the first photo is shown; its logo_path is loaded with a rounded
                // placeholder.
                UserTopicData.Topic.ContentPhoto contentPhoto = JsonUtil.fromJson(photoArray.optJSONObject(0), UserTopicData.Topic.ContentPhoto.class);
                ImageLoader.loadImageWithDefaults(context, contentPhoto.logo_path, R.drawable.shape_color_10_corners_bg, topicOnePhotoHolder.photoView);
                //加载图片 默认情况下控件大小
                int photoWidth = target.optInt("pic_width", 1);
                int photoHeight = target.optInt("pic_height", 1);
                // If the longer side reaches the 281dp limit, that side is set to the limit and
                // the other keeps the aspect ratio; smaller images use their raw pixel size.
                // Example with a 843 px limit: 1200 by 800 becomes 843 wide and 843*800/1200 = 562
                // high, and 600 by 900 becomes 843 high and 562 wide.
                if (Math.max(photoWidth, photoHeight) >= AppUtil.dp2px(281f)) {
                    int finalPicWidth = 0;
                    int finalPicHeight = 0;
                    if (photoWidth >= photoHeight) {
                        finalPicWidth = AppUtil.dp2px(281f); // 设置最大宽度
                        // Multiplying before dividing keeps integer precision; the result is
                        // truncated toward zero.
                        finalPicHeight = finalPicWidth * photoHeight / photoWidth;
                    } else {
                        finalPicHeight = AppUtil.dp2px(281f); // 设置最大高度
                        finalPicWidth = finalPicHeight * photoWidth / photoHeight;
                    }
                    topicOnePhotoHolder.photoView.getLayoutParams().height = finalPicHeight;
                    topicOnePhotoHolder.photoView.getLayoutParams().width = finalPicWidth;
                } else {
                    topicOnePhotoHolder.photoView.getLayoutParams().height = photoHeight;
                    topicOnePhotoHolder.photoView.getLayoutParams().width = photoWidth;
                }
            }
        }
        // Multi-photo cards: the grid's photo list, adapter, column count and touch forwarding are
        // all rebuilt on each bind.
        if (holder instanceof TopicHolder) {
            TopicHolder topicHolder = (TopicHolder) holder;
            bindTopicBase(topicHolder, position, topicData, target, user, statParams);
            JSONArray photoArray = target.optJSONArray("photos");
            if (photoArray != null) {
                // The holder's list is cleared and refilled, and the new PhotoRecyclerAdapter
                // wraps that same list object.
                topicHolder.photos.clear();
                for (int i = 0; i < photoArray.length(); i++) {
                    UserTopicData.Topic.ContentPhoto contentPhoto = JsonUtil.fromJson(photoArray.optJSONObject(i), UserTopicData.Topic.ContentPhoto.class);
                    topicHolder.photos.add(contentPhoto);
                }
                topicHolder.photoAdapter = new PhotoRecyclerAdapter(context, topicHolder.photos, topicData);
                // 设置AI图标描述信息
                topicHolder.photoAdapter.setAiTips(JsonUtil.fromJson(target.optJSONObject("ai_tips"), AITips.class));
                GridLayoutManager layoutManager = null;
                // Four photos form a 2 by 2 grid narrowed to 66% of the screen width minus 56dp;
                // any other count uses 3 columns. Example: a 1080 px screen with 56dp equal to 168
                // px gives (1080 - 168) * 0.66 = 601.92, stored as 601.
                if (topicHolder.photos.size() == 4) {
                    int w = AppUtil.getScreenWidth(context);
                    topicHolder.photoList.getLayoutParams().width = (int) ((w - AppUtil.dp2px(56f)) * 0.66);
                    layoutManager = new GridLayoutManager(topicHolder.photoList.getContext(), 2);
                } else {
                    layoutManager = new GridLayoutManager(topicHolder.photoList.getContext(), 3);
                }
                topicHolder.photoList.setLayoutManager(layoutManager);
                topicHolder.photoList.setAdapter(topicHolder.photoAdapter);
                // A release that reaches the grid's own touch handling, rather than a photo's
                // click, is forwarded as a click on the card container, which opens the topic
                // route. Returning false keeps the grid's normal touch handling.
                topicHolder.photoList.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            topicHolder.container.performClick();
                        }
                        return false;
                    }
                });
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Types other than 3 and 4 keep this DefaultViewHolder, which has no topic views.
        RecyclerView.ViewHolder holder = new DefaultViewHolder(context);
        switch (viewType) {
            case 3:
                holder = new TopicHolder(LayoutInflater.from(context).inflate(R.layout.item_topic_multi_pic, parent, false));
                break;
            case 4:
                holder = new TopicOnePhotoHolder(LayoutInflater.from(context).inflate(R.layout.item_topic_one_pic, parent, false));
                break;
            default:
                break;
        }
        return holder;
    }

    public void appendTopics(List<UserTopicData> data) {
        // Needs a list from setTopics first. Only the new tail is announced, so existing rows are
        // not rebound. Example: 10 existing plus 5 new notifies start 10, count 5.
        int oldCount = this.topics.size();
        this.topics.addAll(data);
        notifyItemRangeInserted(oldCount, data.size());
    }

    public final void bindTopicBase(TopicBaseHolder holder, int position, UserTopicData topicData, JSONObject target, UserTopicData.User user, Map<String, String> statParams) {
        // Parses the target once into a Topic for the text fields. The listener is re-pointed here
        // so taps on a recycled holder act on this topic and position.
        UserTopicData.Topic topic = JsonUtil.fromJson(target, UserTopicData.Topic.class);
        holder.clickListener.bind(topicData);
        holder.clickListener.setHolder(holder);
        holder.clickListener.setPosition(position);

        // The view count is shown as the raw number followed by 次浏览.
        holder.viewCountText.setText(topic.view_count + "次浏览");

        // 设置第一个item的margin
        if (position == 0) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.container.getLayoutParams();
            params.topMargin = AppUtil.dp2px(12f);
            holder.container.setLayoutParams(params);
        }
        // 推荐和普通卡片不同
        if (topicData.getIs_recommend()) {
            holder.container.setBackgroundColor(Color.parseColor("#FFF8F9FB"));
        } else {
            holder.container.setBackgroundResource(R.drawable.shape_color_16_corners_bg);
        }

        holder.timeText.setText(OrmliteUtils.getMySringTime(topicData.getTime()));
        // user must be non-null here; the avatar gets both the icon and pendant urls.
        holder.avatar.refreshUserUrl(user.icon_url, user.pendant_url);
        holder.nameText.setText(user.getName());
        // The location row is shown only for a non-empty full name and hidden otherwise, so a
        // recycled holder does not keep an earlier card's place.
        if (topic.location != null && ValidationUtils.isStringNotEmpty(topic.location.full_name)) {
            holder.locationText.setVisibility(View.VISIBLE);
            holder.locationText.setText(topic.location.full_name);
        } else {
            holder.locationText.setVisibility(View.GONE);
        }

        // Any non-zero vip value counts: the badge is shown and the name turns yellow. Both
        // branches set the color, so a recycled holder is reset.
        if (user.getVip() != 0) {
            holder.vipBadge.setVisibility(View.VISIBLE);
            holder.nameText.setTextColor(ContextCompat.getColor(MyApplication.getAppContext(), R.color.yellow));
        } else {
            holder.vipBadge.setVisibility(View.GONE);
            holder.nameText.setTextColor(ContextCompat.getColor(MyApplication.getAppContext(), R.color.color_1a1a1c));
        }

        holder.contentText.setText(topic.content);
        // Zero counts show a label instead of a number: 赞 for likes, 评论 for comments and 分享 for
        // shares. The like icon follows isLiked.
        holder.likeText.setText(topicData.getLikeCount() == 0 ? "赞" : topicData.getLikeCount() + "");
        holder.likeText.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(topicData.isLiked() ? R.drawable.like_topic_icon : R.drawable.unlike_topic_icon), null, null, null);
        holder.commentText.setText(topicData.getCommentCount() == 0 ? "评论" : topicData.getCommentCount() + "");

        holder.shareText.setText(topicData.getShareCount() == 0 ? "分享" : topicData.getShareCount() + "");
        // The plain content set above stays until this posted runnable runs on the UI thread and
        // replaces it with expandable rich text. It captures topic and statParams from this bind.
        holder.contentText.post(new Runnable() {
            @Override
            public void run() {
                String contentId = statParams.get("contentId");
                String topicId = statParams.get("topic_id");
                // is_fine equal to 1 is passed as a boolean, with the topic and content ids from
                // the stat map; a zero topic id arrives as a single space.
                RichTextHelper.setExpandableText(context, holder.contentText, topic.content, topic.is_fine == 1, topicId, contentId);
            }
        });

        if (ValidationUtils.isStringNotEmpty(topic.topic)) {
            holder.topicBar.setVisibility(View.VISIBLE);
            holder.topicText.setVisibility(View.VISIBLE);
            holder.topicText.setText(topic.topic);
        } else {
            holder.topicBar.setVisibility(View.GONE);
            holder.topicText.setVisibility(View.GONE);
        }

        holder.timeText.setText(OrmliteUtils.getMySringTime(topicData.getTime()));
        // 不展示更多操作选项
        holder.moreText.setVisibility(View.GONE);

        // The stamp loads with a cross-fade and placeholder 0, and the view is hidden when the
        // user has no stamp url.
        if (ValidationUtils.isStringNotEmpty(topicData.getUser().stamp_url)) {
            holder.stampView.setVisibility(View.VISIBLE);
            ImageLoader.loadImageWithCrossFade(context, topicData.getUser().stamp_url, 0, holder.stampView);
        } else {
            holder.stampView.setVisibility(View.GONE);
        }
    }

    /**
     * One instance per holder, created in initViews. onBindViewHolder re-points it through bind,
     * setHolder and setPosition, and onClick dispatches on the id of the clicked view.
     */
    public class TopicClickListener implements View.OnClickListener {

        public UserTopicData topic;
        public JSONObject target;
        public UserTopicData.User user;
        public RecyclerView.ViewHolder holder;
        public int position;

        public void bind(UserTopicData topicData) {
            topic = topicData;
            target = topic.getTarget();
            user = topic.getUser();
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void setHolder(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }


        @SensorsDataInstrumented
        @Override
        public void onClick(View view) {
            // Params are rebuilt on every click from the currently bound topic.
            Map<String, String> params = buildStatParams(topic);
            switch (view.getId()) {
                case R.id.more_btn:
                    // blockUser hides this button once the server returns a positive result.
                    blockUser(topic, view);
                    break;
                case R.id.like_btn:
                case R.id.like_layout:
                    logEvent(52310004, params);
                    // The cast holds for every holder wired to this listener. The target id string
                    // is parsed as an integer inside toggleLike.
                    toggleLike(topic, target.optString("id"), ((TopicBaseHolder) holder).likeText, (TopicBaseHolder) holder);
                    break;
                case R.id.comment_btn:
                    // Stored so refreshPendingTopic can later re-fetch this card's counters.
                    pendingTopic = topic;
                    logEvent(52310005, params);
                    JSONObject commentRoute = target.optJSONObject("comment_route");
                    jumpToRoute(commentRoute);
                    break;
                case R.id.share_layout:
                case R.id.share_btn:
                    // Logged-out users are sent to login and no share event is logged. Every early
                    // return in onClick calls trackViewOnClick first, so each exit records the
                    // click.
                    if (!checkLogin("share")) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                    logEvent(52310006, params);
                    if ("short".equals(topic.getTargetType()) || "video".equals(topic.getTargetType()) || "album".equals(topic.getTargetType())) {
                        // 处理视频过期问题
                        if (target != null && target.optInt("expired") == 1) {
                            if (user.getId() != 0 && user.getId() == ServerHandler.getCurrentUserId()) {
                                // login user
                                VipDialogHelper.showVipPrompt(context, MyApplication.getToString(R.string.please_update_video), source);
                                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                                return;
                            }
                        }
                        // Video, short and album topics share with kind "video", the target id,
                        // and the scene, trace and item ids.
                        RequestShareBody body = new RequestShareBody();
                        body.id = target.optString("id");
                        body.kind = "video";
                        body.dm_scene_id = dmSceneId;
                        body.dm_trace_id = dmTraceId;
                        body.dm_item_id = topic.getDm_item_id();
                        body.place = ColorvPlace.quan.name();
                        CommonShareActivity.Companion.start(context, body);
                    }
                    // Content topics share by the parsed topic id with kind topic_content. Live
                    // and other types log the share event but open no share screen.
                    if ("content".equals(topic.getTargetType())) {
                        UserTopicData.Topic tempTopic = JsonUtil.fromJson(target, UserTopicData.Topic.class);
                        RequestShareBody body = new RequestShareBody();
                        body.id = tempTopic.id + "";
                        body.kind = "topic_content";
                        body.place = ColorvPlace.quan.name();

                        CommonShareActivity.Companion.start(context, body);
                    }
                    break;
                case R.id.route_layout:
                    pendingTopic = topic;
                    logEvent(52310002, params);
                    JSONObject route = target.optJSONObject("route");
                    jumpToRoute(route);
                    break;
                case R.id.content_more_btn:
                case R.id.content_one_pic:
                case R.id.content_two_left_pic:
                case R.id.content_two_right_pic:
                case R.id.content_three_pic:
                    // 获取点击的是第几张图片
                    ArrayList<String> urls = new ArrayList<>();
                    JSONArray jsonArr = target.optJSONArray("photos");
                    for (int i = 0; i < jsonArr.length(); i++) {
                        UserTopicData.Topic.ContentPhoto photo = JsonUtil.fromJson(jsonArr.optJSONObject(i), UserTopicData.Topic.ContentPhoto.class);
                        urls.add(photo.photo_path);
                    }
                    // The clicked view id sets the preview's start index: one_pic 0, two_left 1,
                    // two_right 2, three 3, more button 4. Example: tapping content_two_right_pic
                    // opens the preview at index 2.
                    int index = 0;
                    AITips aiTips = JsonUtil.fromJson(target.optJSONObject("ai_tips"), AITips.class);
                    switch (view.getId()) {
                        case R.id.content_one_pic:
                            index = 0;
                            break;
                        case R.id.content_two_left_pic:
                            index = 1;
                            break;
                        case R.id.content_two_right_pic:
                            index = 2;
                            break;
                        case R.id.content_three_pic:
                            index = 3;
                            break;
                        case R.id.content_more_btn:
                            index = 4;
                            break;
                        default:
                            index = 0;
                    }
                    // When AI tips are present, their icon url and title are passed to the preview
                    // too.
                    if (aiTips != null) {
                        PhotoMultiPreviewActivity.showActivity(context, aiTips.tip_icon_url, aiTips.title, urls, false, false, index, false);
                    } else {
                        PhotoMultiPreviewActivity.showActivity(context, urls, false, false, index, false);
                    }
                    break;
                case R.id.topic_text:
                    logEvent(52310003, params);
                    jumpToRoute(topic.getTopic_route());
                    break;
                case R.id.name_text:
                case R.id.portrait_view:
                    // A topic with no user has no profile to open, so the click is only tracked.
                    if (user == null) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                    pendingTopic = topic;
                    // The profile id comes from topic.getUser(), the same object that bind stored
                    // in user.
                    UserDetailActivity.Companion.start(context, topic.getUser().getId());
                    break;
                default:
                    break;
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }

    /**
     * Views shared by both content layouts. Every clickable child reports to the single
     * clickListener, so it must be bound before any tap is handled.
     */
    public class TopicBaseHolder extends RecyclerView.ViewHolder {
        public RelativeLayout container, footer;
        public LinearLayout likeLayout, topicBar;
        public TextView likeText, commentText, shareText, nameText, timeText, topicText, contentText, moreText, extraText, viewCountText;
        public VipPendantHeaderView avatar;
        public ImageView vipBadge, stampView;
        public TextView locationText;
        public TopicClickListener clickListener;
        public List<UserTopicData.Topic.ContentPhoto> photos;
        public LottieAnimationView likeAnimation;

        public TopicBaseHolder(View itemView) {
            super(itemView);
            initViews(itemView);
        }

        /**
         * The listener is created before any setOnClickListener call. Container, avatar, name,
         * more, like text, like layout, comment, share and topic text all share it.
         */
        public final void initViews(View itemView) {
            clickListener = new TopicClickListener();
            container = itemView.findViewById(R.id.route_layout);
            container.setOnClickListener(clickListener);
            topicBar = itemView.findViewById(R.id.for_topic_layout);
            stampView = itemView.findViewById(R.id.head_stamp);
            avatar = itemView.findViewById(R.id.portrait_view);
            avatar.setOnClickListener(clickListener);
            nameText = itemView.findViewById(R.id.name_text);
            nameText.setOnClickListener(clickListener);
            vipBadge = itemView.findViewById(R.id.vip_tag);
            viewCountText = itemView.findViewById(R.id.view_count_text);
            timeText = itemView.findViewById(R.id.time_text);
            stampView = itemView.findViewById(R.id.head_stamp);
            moreText = itemView.findViewById(R.id.more_btn);
            moreText.setOnClickListener(clickListener);
            contentText = itemView.findViewById(R.id.content_text);
            likeText = itemView.findViewById(R.id.like_btn);
            likeLayout = itemView.findViewById(R.id.like_layout);
            commentText = itemView.findViewById(R.id.comment_btn);
            shareText = itemView.findViewById(R.id.share_btn);
            topicText = itemView.findViewById(R.id.topic_text);
            topicText.setOnClickListener(clickListener);
            footer = itemView.findViewById(R.id.footer_layout);
            likeAnimation = itemView.findViewById(R.id.like_animation);
            // Reused across binds; onBindViewHolder clears and refills it for multi-photo cards.
            photos = new ArrayList<>();
            likeText.setOnClickListener(clickListener);
            likeLayout.setOnClickListener(clickListener);
            commentText.setOnClickListener(clickListener);
            shareText.setOnClickListener(clickListener);
            locationText = itemView.findViewById(R.id.location_text);
            extraText = itemView.findViewById(R.id.extra_text);
        }
    }

    /**
     * Single-photo card. The image reports clicks to the shared listener as content_one_pic, so
     * the preview opens at index 0.
     */
    public class TopicOnePhotoHolder extends TopicBaseHolder {

        public ImageView photoView;

        public CardView cardView;

        public TopicOnePhotoHolder(View view) {
            super(view);
            photoView = view.findViewById(R.id.content_one_pic);
            photoView.setOnClickListener(clickListener);
            cardView = view.findViewById(R.id.small_pic_bg);
        }
    }

    public class TopicThreePhotoHolder extends TopicBaseHolder {

        protected TopicThreePhotoHolder() {
            super(null);
        }
    }

    public class TopicFourPhotoHolder extends TopicBaseHolder {

        protected TopicFourPhotoHolder() {
            super(null);
        }
    }

    public class TopicTwoPhotoHolder extends TopicBaseHolder {
        protected TopicTwoPhotoHolder() {
            super(null);
        }
    }

    public class TopicFivePhotoHolder extends TopicBaseHolder {
        protected TopicFivePhotoHolder() {
            super(null);
        }
    }

    /**
     * Multi-photo card whose nested photoList gets a fresh PhotoRecyclerAdapter on each bind.
     */
    public class TopicHolder extends TopicBaseHolder {
        public RecyclerView photoList;
        public PhotoRecyclerAdapter photoAdapter;

        public TopicHolder(View itemView) {
            super(itemView);
            photoList = itemView.findViewById(R.id.content_pic_list);
        }
    }

    /**
     * Nested grid adapter. It shows each photo's logo_path and opens the preview over photoUrls,
     * the photo_path values copied once in the constructor.
     */
    public class PhotoRecyclerAdapter extends RecyclerView.Adapter {

        public Context context;
        public List<UserTopicData.Topic.ContentPhoto> photos;
        public ArrayList<String> photoUrls;
        public UserTopicData topic;

        public AITips aiTips;

        public PhotoRecyclerAdapter(Context context, List<UserTopicData.Topic.ContentPhoto> photos, UserTopicData topicData) {
            this.context = context;
            this.photos = photos;
            photoUrls = new ArrayList<>();
            this.topic = topicData;
            if (photos != null) {
                for (int i = 0; i < photos.size(); i++) {
                    photoUrls.add(photos.get(i).photo_path);
                }
            }
        }

        @Override
        public int getItemCount() {
            // A null photo list shows an empty grid.
            if (photos == null) return 0;
            return photos.size();
        }

        public void setAiTips(AITips aiTips) {
            this.aiTips = aiTips;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only creates PhotoRecyclerHolder.
            PhotoRecyclerHolder photoHolder = (PhotoRecyclerHolder) holder;
            String photoUrl = photos.get(position).logo_path;
            ImageLoader.loadImageWithDefaults(context, photoUrl, R.drawable.shape_color_10_corners_bg, photoHolder.image);
            photoHolder.image.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View view) {
                    // Logged with the parent topic's stat params.
                    logEvent(52310007, buildStatParams(topic));
                    if (aiTips != null) {
                        // The start index is read at click time with getAdapterPosition, so it
                        // follows the row's current place rather than the position captured at
                        // bind.
                        PhotoMultiPreviewActivity.showActivity(context, aiTips.tip_icon_url, aiTips.title, photoUrls, false, false, holder.getAdapterPosition(), true);
                    } else {
                        PhotoMultiPreviewActivity.showActivity(context, photoUrls, false, false, holder.getAdapterPosition(), true);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PhotoRecyclerHolder(LayoutInflater.from(context).inflate(R.layout.item_topic_pic, null));
        }
    }

    public class PhotoRecyclerHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public PhotoRecyclerHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
        }
    }

    /**
     * Returns true when signed in. Otherwise it opens the login screen tagged with the source
     * string and returns false, and the caller stops.
     */
    public final boolean checkLogin(String source) {
        if (ServerHandler.isLoggedIn()) {
            return true;
        }
        DefaultWechatLoginActivity.showActivity(context, source, false);
        return false;
    }

    /**
     * Block this user
     */
    public final void blockUser(final UserTopicData topic, final View moreBtn) {
        // Requires login through AppUtil.afterLogin. The progress dialog stays up until the
        // background call returns.
        if (!AppUtil.afterLogin(context)) return;
        final Dialog dialog = AppUtil.showProgressDialog(context, MyApplication.getToString(R.string.please_wait));
        new AsyncTask<String, Void, Integer>() {

            @Override
            public Integer doInBackground(String... params) {
                // Type 1 cards send the quan id with target type video; content cards send type
                // content with an empty id; all others send both values empty.
                int type = getViewType(topic);
                String targetType = "";
                String targetId = "";
                if (type == 1) {
                    targetId = topic.getQuan_id() + "";
                    targetType = "video";
                } else {
                    String tType = topic.getTargetType();
                    if ("content".equals(tType)) {
                        targetType = "content";
                        targetId = "";
                    } else {
                        targetType = "";
                        targetId = "";
                    }
                }
                // Sends ServerApi.followUser the card author's id as a string, along with the
                // chosen target type and id.
                return ServerApi.followUser(topic.getUser().getId() + "", targetType, targetId);
            }

            @Override
            public void onPostExecute(Integer integer) {
                // The dialog is dismissed whatever the result; only a positive result hides the
                // more button.
                AppUtil.safeDismiss(dialog);
                if (integer > 0) {
                    moreBtn.setVisibility(View.GONE);
                }
            }
        }.execute();
    }

    /**
     * Login is checked before the null topic, so a logged-out tap always opens login. The current
     * isLiked picks unlike or like, and targetId must parse as an integer.
     */
    public final void toggleLike(UserTopicData topic, String targetId, TextView likeText, TopicBaseHolder viewHolder) {
        if (!checkLogin("like")) {
            return;
        }
        if (topic == null) return;
        if (topic.isLiked()) {
            // Unlike: on an HTTP success response the count drops by one and the label, color and
            // icon switch to the unliked look. Failures and error responses leave the card
            // unchanged. Example: 1 like becomes 0 and the label shows 赞.
            ApiClient.getInstance().getApiService().unLikeContent(Integer.parseInt(targetId))
                    .enqueue(new Callback<BaseResponse<EmptyResponse>>() {
                        @Override
                        public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {

                        }

                        @Override
                        public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {
                            if (!response.isSuccessful()) return;
                            topic.setLikeCount(topic.getLikeCount() - 1);
                            topic.setLiked(false);
                            if (topic.getLikeCount() == 0) {
                                likeText.setText("赞");
                            } else {
                                likeText.setText(topic.getLikeCount() + "");
                            }
                            likeText.setTextColor(Color.parseColor("#FF1A1A1C"));
                            likeText.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.unlike_topic_icon), null, null, null);
                        }
                    });
        } else {
            // The animation starts right away, before the like request answers, so it plays even
            // if the request later fails.
            playLikeAnimation(viewHolder.likeAnimation);
            ApiClient.getInstance().getApiService().likeContent(Integer.parseInt(targetId))
                    .enqueue(new Callback<BaseResponse<EmptyResponse>>() {
                        @Override
                        public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {

                        }

                        @Override
                        public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {
                            if (!response.isSuccessful()) return;
                            // On a successful like the count rises by one and is shown as a
                            // number, with the liked color and icon.
                            topic.setLikeCount(topic.getLikeCount() + 1);
                            topic.setLiked(true);
                            likeText.setText(topic.getLikeCount() + "");
                            likeText.setTextColor(Color.parseColor("#FFFA3C48"));
                            likeText.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.like_topic_icon), null, null, null);
                        }
                    });
        }
    }

    public void playLikeAnimation(LottieAnimationView animationView) {
        // A null view (a layout without like_animation) or an animation already playing is
        // ignored, so rapid taps do not restart it.
        if (animationView == null || animationView.isAnimating()) {
            return;
        }
        // Old listeners are removed first, so each call leaves one listener attached instead of
        // adding one per tap.
        animationView.removeAllAnimatorListeners();
        animationView.addAnimatorListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // The view is visible only while the animation plays; it is hidden again on end or
                // cancel.
                animationView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animationView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animationView.setVisibility(View.GONE);
            }
        });
        animationView.playAnimation();
    }
}
