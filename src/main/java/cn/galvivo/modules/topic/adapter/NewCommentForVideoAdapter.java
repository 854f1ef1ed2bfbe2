/*
 * Drives a RecyclerView of first-level comments for one video. It fetches either the comment tree
 * or the folded comments over Retrofit and keeps the result in replyResponse. Pinned top replies
 * are bound first, then all other replies, and each row previews at most two nested replies
 * through an inner adapter. getAdapterItemCount recomputes topReplyCount, hasTopReplies and
 * showFoldOnly, and onBindViewHolder relies on these to map positions onto the two lists. Replying
 * takes two steps: a row click calls startComment to record the target, then submitComment posts
 * the text and either reloads the list or patches the parent row in place.
 */
package cn.galvivo.modules.topic.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;
import api.ApiClient;
import cn.galvivo.application.MyApplication;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.im.model.bean.SimpleUser;
import cn.galvivo.modules.login_register.ui.activity.DefaultWechatLoginActivity;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.main.model.bean.CommentResponse;
import cn.galvivo.modules.main.ui.activity.VideoPlayWithCommentActivity2;
import cn.galvivo.modules.main.ui.views.CommentPopupWindow;
import cn.galvivo.modules.topic.activity.TopicReportActivity;
import cn.galvivo.modules.topic.bean.VideoPlayFirstReplyBean;
import cn.galvivo.modules.topic.bean.VideoPlayFolderReplay;
import cn.galvivo.modules.topic.bean.VideoPlayFolderReplayBean;
import cn.galvivo.modules.topic.bean.VideoPlayReplyDetail;
import cn.galvivo.modules.topic.bean.VideoPlayReplyResponse;
import cn.galvivo.modules.topic.bean.VideoPlaySecondReplyBean;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.ormlite.model.Comment;
import cn.galvivo.ui.view.HeadIconView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.DateUtils;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.TextWidthUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import cn.galvivo.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Positions 0 to topReplyCount-1 map to replyResponse.top_replies.replies, and the rest map to
 * all_replies.replies shifted by topReplyCount. With 2 top and 5 other comments, position 4 binds
 * all_replies index 2. The class is also the popup's callback target for copy and report.
 */
public class NewCommentForVideoAdapter extends BaseRecyclerAdapter<NewCommentForVideoAdapter.VideoPlayCommentOutViewHolder>
        implements CommentPopupWindow.PopupCallback {
    private VideoPlayReplyResponse replyResponse;
    private static String TAG = NewCommentForVideoAdapter.class.getSimpleName();
    private Context context;
    private int itemId;
    private CommentListener listener;

    /**
     * Positions that have already triggered a next-page load. The set is cleared on every full
     * reload, so the same position can fire again for the new list.
     */
    public Set<Integer> loadedPositions = new HashSet<>();

    /**
     * Set by showCommentPopup and read later by onCopy and onReport, because the popup callbacks
     * carry no arguments.
     */
    private String copyText;
    private String reportCommentId;
    private String commentUserId;

    // 用于存储当前回复目标的信息
    private String replyTargetId; // 被回复的一级评论的 union_id
    private VideoPlaySecondReplyBean replyTarget; // 被回复的评论对象
    private int selectedIndex; // 当前选中的评论索引
    /**
     * Added to selectedIndex in submitComment's notifyItemChanged call; it stays 0 because nothing
     * in this class assigns it.
     */
    private int headerOffset = 0; // 刷新条目时的位置偏移量
    /**
     * Recomputed by every getAdapterItemCount call, not when data arrives.
     */
    private int topReplyCount; // 顶部评论的数量
    private boolean hasTopReplies; // 是否存在顶部评论
    /**
     * Set to true after the first successful full load. From then on an empty list still yields
     * one placeholder row.
     */
    private boolean hasMore; // 是否已完成首次加载
    /**
     * Sent as the item type in every comment, list and folder request.
     */
    private String itemType = "video";
    private boolean inFolder;
    /**
     * Either desc or asc. toOrderParam maps it to the server's order parameter, and the sort icon
     * is drawn from it.
     */
    private String sortOrder = "desc";
    private String replyUserId;
    /**
     * Keyed by union_id. Entries are only ever added, so each comment's exposure event is sent at
     * most once per adapter, even across reloads.
     */
    private HashMap<String, VideoPlayFirstReplyBean> exposedComments = new HashMap<>();
    /**
     * True when getAdapterItemCount returned the single placeholder row; onBindViewHolder then
     * skips all comment binding.
     */
    private boolean showFoldOnly;
    private String highlightColor = "#4A90E2";
    private Integer ownerId;

    public NewCommentForVideoAdapter(Context context, int itemId) {
        super();
        this.context = context;
        this.itemId = itemId;
    }

    /**
     * With inFolder true, new holders hide the sort icon and near-end paging in onBindViewHolder
     * is switched off.
     */
    public NewCommentForVideoAdapter(Context context, int itemId, boolean inFolder) {
        super();
        this.context = context;
        this.itemId = itemId;
        this.inFolder = inFolder;
    }

    @NonNull
    @Override
    public VideoPlayCommentOutViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType, boolean isItem) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.view_video_play_comment_item, parent, false);
        return new VideoPlayCommentOutViewHolder(inflate, isItem);
    }

    @Override
    public VideoPlayCommentOutViewHolder getViewHolder(View itemView) {
        // Holders made here pass isItem false, so the view holder looks up no child views and all
        // its view fields stay null.
        return new VideoPlayCommentOutViewHolder(itemView, false);
    }

    /**
     * Posts content as a new comment, or as a reply when startComment has set replyTargetId first.
     * On success, a top-level comment triggers a reload, while a reply is inserted locally at the
     * top of its parent's reply list. replyTargetId is reset in every callback path, so each reply
     * target applies to one submission only.
     */
    public void submitComment(String content) {
        // No target means a top-level post, so the reply user and reply object left over from an
        // earlier, unsent reply are dropped.
        if (replyTargetId == null) {
            replyUserId = null;
            replyTarget = null;
        }
        ApiClient.getInstance().getApiService().postComment(itemType, itemId + "", content, replyUserId, replyTargetId).enqueue(new Callback<BaseResponse<CommentResponse>>() {
            @Override
            public void onResponse(Call<BaseResponse<CommentResponse>> call, Response<BaseResponse<CommentResponse>> response) {
                if (response == null || response.body() == null) {
                    replyTargetId = null;
                    return;
                }
                // The server message is shown as a toast whatever the state is.
                if (ValidationUtils.isStringNotEmpty(response.body().msg)) {
                    LogUtil.log(TAG, "msg " + response.body().msg);
                    ToastUtils2.showShortToast(context, response.body().msg);
                }
                if (response.body().data != null && ValidationUtils.isStringNotEmpty(response.body().data.error_msg)) {
                    ToastUtils2.showShortToast(context, response.body().data.error_msg);
                    LogUtil.log(TAG, "error_msg " + response.body().msg);
                }
                // Only state 200 with data counts as success; state 401110 opens the login screen
                // instead.
                if (response.body().state == 200 && response.body().data != null) {
                    if (listener != null) {
                        listener.onCommentFinish(replyTargetId != null);
                    }
                    // Top-level comments are not patched in; the whole list is fetched again, from
                    // the folder endpoint in folder mode and otherwise with the current sort
                    // order.
                    if(isFolderMode() && replyTargetId == null){
                        loadFolderComments();
                    }else if(replyTargetId == null) {
                        loadComments(false, getSortOrder());
                    }else{
                        // For a reply, a local bean is built from the server's id, time and
                        // union_id plus the current user, so the row updates without a refetch.
                        CommentResponse data = response.body().data;
                        VideoPlaySecondReplyBean replyBean = new VideoPlaySecondReplyBean();
                        replyBean.id = data.id;
                        replyBean.created_at = data.created_at;
                        replyBean.union_id = data.union_id;
                        replyBean.content = content;
                        SimpleUser simpleUser  = new SimpleUser();
                        simpleUser.id = ServerHandler.getCurrentUserId() + "";
                        simpleUser.name = ServerHandler.getCurrentUser().getName();
                        simpleUser.icon_url = ServerHandler.getCurrentUser().getIconUrl();
                        replyBean.user = simpleUser;
                        if (replyTarget != null) {
                            replyBean.reply_user = replyTarget.user;
                        }
                        VideoPlayFirstReplyBean commentObj;

                        // selectedIndex is an adapter position. Below the top-reply count it
                        // indexes top_replies; otherwise it indexes all_replies after subtracting
                        // getTopReplyCount(). With 2 top replies and selectedIndex 5, the parent
                        // is all_replies index 3.
                        if(ValidationUtils.isCollectionNotEmpty(getReplyResponse().top_replies.replies) &&
                                getSelectedIndex() < getReplyResponse().top_replies.replies.size()){
                            commentObj = getReplyResponse().top_replies.replies.get(getSelectedIndex());
                        }else{
                            commentObj = getReplyResponse().all_replies.replies.get(getSelectedIndex() - getTopReplyCount());
                        }
                        // 处理子评论数据
                        if (commentObj != null) {
                            // Inserting at 0 puts the new reply first, so it is among the two
                            // previewed by SecondReplyAdapter. The raised reply_count switches on
                            // the 查看全部 link once it exceeds 2.
                            commentObj.reply_count ++;
                            commentObj.replies.add(0 , replyBean);
                            notifyItemChanged(getSelectedIndex() + getHeaderOffset());
                        }
                    }

                } else if(response.body().state == 401110){
                    RegisterAndLoginActivity.showActivity(getContext(), true, false);
                }
                // Cleared after any response, whether the state was success, login required or
                // something else.
                replyTargetId = null;
            }

            @Override
            public void onFailure(Call<BaseResponse<CommentResponse>> call, Throwable t) {
                ToastUtils2.showShortToast(context, "提交失败");
                replyTargetId = null;
            }
        });
    }

    /**
     * Formats a comment time against the device clock: 今天 or 昨天 plus HH:mm, month and day for
     * dates in this year, and the full date otherwise. A null date gives an empty string. For
     * example, a date earlier this year whose MM-dd text is 03-07 gives 03月07日 09:30.
     */
    private String formatTime(Date date) {
        String timeText = "";
        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            int today = calendar.get(Calendar.DAY_OF_YEAR);
            int thisYear = calendar.get(Calendar.YEAR);
            // Stepping back one day through Calendar carries over year boundaries: on January 1st,
            // yesterday belongs to the previous year, which is why the year is compared as well.
            calendar.add(Calendar.DAY_OF_YEAR, -1);
            int yesterday = calendar.get(Calendar.DAY_OF_YEAR);
            int yesterdayYear = calendar.get(Calendar.YEAR);
            calendar.setTime(date);
            int currDate = calendar.get(Calendar.DAY_OF_YEAR);
            int currYear = calendar.get(Calendar.YEAR);
            // "今天" is today's calendar day and "昨天" the calendar day before it.
            if (currDate == today && currYear == thisYear) {
                timeText = "今天 " + DateUtils.formatDateWithPattern(date, "HH:mm");
            }else if(currDate == yesterday && currYear == yesterdayYear){
                timeText = "昨天 " + DateUtils.formatDateWithPattern(date, "HH:mm");
            } else if (thisYear == currYear) {
                // The MM-dd text is split on '-' to insert the Chinese unit characters; zero
                // padding is kept, giving 03月07日.
                String[] split = DateUtils.formatDateWithPattern(date, "MM-dd").split("-");
                timeText = split[0] + "月" + split[1] + "日 " + DateUtils.formatDateWithPattern(date, "HH:mm");
            } else {
                String[] split = DateUtils.formatDateWithPattern(date, "yyyy-MM-dd").split("-");
                timeText = split[0] + "年" + split[1] + "月" + split[2] + "日 " + DateUtils.formatDateWithPattern(date, "HH:mm");
            }
        }
        return timeText;
    }

    /**
     * Fetches one page of 20 comments. loadMode false replaces the whole response and restarts
     * paging; loadMode true appends the next page after the last loaded entry.
     * listener.onLoadDataFinished runs after every response and every failure.
     */
    public void loadComments(final boolean loadMode, String sortOrder) {
        LogUtil.log(TAG, "loadCommentData  loadMode = " + loadMode + " order = " + sortOrder);
        this.sortOrder = sortOrder;
        if(!loadMode) {
            loadedPositions.clear();
        }
        // A null sinceId asks for the first page. In load-more mode the seq of the last
        // all_replies entry is the cursor, so that list must be non-empty then.
        Long sinceId = null;
        if(loadMode){
            sinceId = replyResponse.all_replies.replies.get(replyResponse.all_replies.replies.size() - 1).seq;
        }
        ApiClient.getInstance().getApiService().getCommentTreeOrdered(itemType, itemId + "", sinceId, 20, sortOrder, toOrderParam(sortOrder)).enqueue(new Callback<BaseResponse<VideoPlayReplyResponse>>() {
            @Override
            public void onResponse(Call<BaseResponse<VideoPlayReplyResponse>> call, Response<BaseResponse<VideoPlayReplyResponse>> response) {
                if (response != null && response.body() != null && response.body().data != null) {
                    if(!loadMode) {
                        // Marks that a full load has happened, so an empty result now shows the
                        // placeholder row instead of an empty list.
                        hasMore = true;
                        replyResponse = response.body().data;
                        LogUtil.log(TAG, "loadCommentData  all_replies size " +
                                getReplyResponse().all_replies.count);
                        notifyDataSetChanged();
                    }else{
                        // The size before appending is where insertion starts. With 3 top and 20
                        // loaded comments, 20 new items are announced at positions 23 to 42.
                        int count = getReplyResponse().all_replies.replies.size();
                        getReplyResponse().all_replies.replies.addAll(response.body().data.all_replies.replies);
                        // Insert positions are indexes within all_replies shifted by topReplyCount.
                        notifyItemRangeInserted(count + getTopReplyCount(), response.body().data.all_replies.replies.size());
                    }
                }
                if (listener != null) {
                    listener.onLoadDataFinished();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<VideoPlayReplyResponse>> call, Throwable t) {
                if (listener != null) {
                    listener.onLoadDataFinished();
                }
            }
        });
    }



    /**
     * Switches the adapter into folder mode and loads the folded comments into all_replies through
     * setFolderReplies. An empty or failed result leaves the current data as it was and only logs.
     */
    public void loadFolderComments(){
        inFolder = true;
        ApiClient.getInstance().getApiService().getFolderReplies(itemType, itemId + "").enqueue(new Callback<BaseResponse<VideoPlayFolderReplayBean>>() {
            @Override
            public void onResponse(Call<BaseResponse<VideoPlayFolderReplayBean>> call, Response<BaseResponse<VideoPlayFolderReplayBean>> response) {
                if (response != null && response.body() != null && response.body().state == 200
                        && response.body().data != null) {
                    VideoPlayFolderReplay vpr = response.body().data.folder_replies;
                    List<VideoPlayFirstReplyBean> list = vpr.replies;
                    if(list == null || list.size() == 0){
                        LogUtil.log(TAG, "getfolderComments return empty");
                    }else{
                        LogUtil.log(TAG, "getfolderComments  vpr = " + vpr.desc_url + " " +
                                vpr.desc_url + " " + vpr.replies.size());
                        setFolderReplies(vpr.replies);
                        notifyDataSetChanged();
                    }
                }
                if (listener != null) {
                    listener.onLoadDataFinished();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<VideoPlayFolderReplayBean>> call, Throwable t) {
                if (listener != null) {
                    listener.onLoadDataFinished();
                }
            }
        });
    }

    /**
     * Binds one first-level comment. It relies on topReplyCount, hasTopReplies and showFoldOnly as
     * left by the latest getAdapterItemCount call. It also triggers paging and exposure tracking
     * as rows come into view.
     */
    @Override
    public void onBindViewHolder(@NonNull VideoPlayCommentOutViewHolder holder, @SuppressLint("RecyclerView") int position, boolean isItem) {
        // The placeholder row has no comment behind it, so only the time view is shown and nothing
        // else is bound.
        if(showFoldOnly) {
            holder.getDividerView().setVisibility(View.GONE);
            holder.getBottomBar().setVisibility(View.GONE);
            holder.getTimeView().setVisibility(View.VISIBLE);
            return;
        }
        holder.getTimeView().setVisibility(View.GONE);
        holder.getBottomBar().setVisibility(View.VISIBLE);

        VideoPlayFirstReplyBean commentObj;
        // The first top reply carries the top section title, and the sort icon is hidden
        // throughout the top section.
        if (hasTopReplies && position < topReplyCount) {
            VideoPlayReplyDetail topReplies = replyResponse.top_replies;
            commentObj = topReplies.replies.get(position);
            holder.isTopReply = true;
            if(position == 0) {
                holder.getDividerView().setVisibility(View.VISIBLE);
                holder.getTitleView().setText(topReplies.title);
                holder.getTitleView().setTextSize(17f);
                holder.getTitleDivider().setVisibility(View.GONE);
            }else{
                holder.getDividerView().setVisibility(View.GONE);
                holder.getTitleDivider().setVisibility(View.GONE);
            }
            holder.getSortIcon().setVisibility(View.GONE);
        } else {
            VideoPlayReplyDetail allReplies = replyResponse.all_replies;
            commentObj = allReplies.replies.get(position - topReplyCount);
            holder.isTopReply = false;
            // The first row of the all-replies section shows its title. The divider above that
            // title appears only when pinned replies sit above it.
            if(position == topReplyCount) {
                holder.getTitleView().setText(allReplies.title);
                holder.getTitleView().setTextSize(17f);
                if(position == 0) {
                    holder.getTitleDivider().setVisibility(View.GONE);
                }else{
                    holder.getTitleDivider().setVisibility(View.VISIBLE);
                }
                // The sort toggle is offered only outside folder mode.
                if(!inFolder) {
                    holder.getDividerView().setVisibility(View.VISIBLE);
                    holder.getSortIcon().setVisibility(View.VISIBLE);
                }else{
                    holder.getDividerView().setVisibility(View.GONE);
                }
            }else{
                holder.getSortIcon().setVisibility(View.GONE);
                holder.getDividerView().setVisibility(View.GONE);
                holder.getTitleDivider().setVisibility(View.GONE);
            }
        }
        // The last row also shows the folded-comment entry when the server reports folded
        // comments, with folder_count filled into the string resource.
        if (position == this.getAdapterItemCount() - 1 && replyResponse.folder_count != 0) {
            holder.getHeaderView().setVisibility(View.VISIBLE);
            LogUtil.log(TAG, "show folder comment");
            String text = String.format(context.getString(R.string.fold_comment_title), replyResponse.folder_count + "");
            holder.getFolderView().setText(text);
            holder.getFolderView().setVisibility(View.VISIBLE);
        }else{
            holder.getHeaderView().setVisibility(View.GONE);
            holder.getFolderView().setVisibility(View.GONE);
        }
        // 显示回复内容
        holder.boundBean = commentObj;
        // Stored so that clicks on this row know its adapter position for startComment.
        holder.setPosition(position);
        SimpleUser user = commentObj.user;

        // user.id must parse as an int here.
        holder.getAvatarView().setUserIcon(Integer.parseInt(user.id), user.icon_url, user.vip);

        holder.getNicknameView().setText(user.name);
        if (ValidationUtils.isStringNotEmpty(commentObj.created_at)) {
            Date date = DateUtils.parseDateTime(commentObj.created_at);
            holder.getDateView().setText(formatTime(date));
        }

        holder.getContentView().setText(commentObj.content);
        // 展示点赞数
        holder.getLikeView().setSelected(commentObj.liked == 1);
        // A count of zero or less shows the 点赞 label instead of a number.
        if (commentObj.like_count <= 0) {
            holder.getLikeView().setText("点赞");
        } else {
            holder.getLikeView().setText(commentObj.like_count + "");
        }
        // Delete is shown only to a logged-in user who wrote the comment, or whose id equals
        // ownerId.
        if (ServerHandler.getCurrentUserId() == null) {
            holder.getDeleteView().setVisibility(View.GONE);
        } else if (commentObj.user.id.equals(ServerHandler.getCurrentUserId().toString())) {
            holder.getDeleteView().setVisibility(View.VISIBLE);
        } else if(ownerId != null && ownerId.equals(ServerHandler.getCurrentUserId())) {
            holder.getDeleteView().setVisibility(View.VISIBLE);
        } else {
            holder.getDeleteView().setVisibility(View.GONE);
        }
        // 处理子评论数据
        List<VideoPlaySecondReplyBean> subReply = commentObj.replies;

        // Each holder reuses one inner adapter, so its parent data is reassigned on every bind.
        holder.getSecondReplyAdapter().parentPosition = position;
        // 设置子评论列表的适配器
        if (ValidationUtils.isCollectionNotEmpty(subReply)) {
            holder.getReplyClickArea().setVisibility(View.VISIBLE);
            // 大于两个回复时，显示全部
            if(commentObj.reply_count > 2){
                holder.getMoreRepliesView().setVisibility(View.VISIBLE);
                holder.getMoreRepliesView().setText("查看全部" + commentObj.reply_count +  "条回复");
            }else{
                holder.getMoreRepliesView().setVisibility(View.GONE);
            }
            holder.getSecondReplyAdapter().parentBean = commentObj;
            holder.getSecondReplyAdapter().replies = subReply;
            holder.getSecondReplyAdapter().notifyDataSetChanged();
        } else {
            holder.getReplyClickArea().setVisibility(View.GONE);
        }
        // Paging fires at most once per position, when the row ten from the end of getItemCount()
        // is bound. With getItemCount() at 20, binding position 10 loads the next page. Folder
        // mode skips this paging.
        if (position == this.getItemCount() - 10 && !loadedPositions.contains(position)) {
            if(!inFolder) {
                loadedPositions.add(position);
                loadComments(true, sortOrder);
            }
        }
        // Each union_id is reported at most once, and comments without a union_id are not
        // reported.
        if(!TextUtils.isEmpty(commentObj.union_id) && exposedComments.get(commentObj.union_id) == null) {
            exposedComments.put(commentObj.union_id, commentObj);
            trackExposure("content_comment_exp", itemId + "", commentObj);
        }
    }

    /**
     * Sends an analytics event; item_type is set to video here whatever itemType holds.
     */
    private void trackExposure(String event, String itemId, VideoPlayFirstReplyBean commentObj) {
        HashMap<String, String> map = new HashMap<>();
        String contentId = commentObj.id + "";
        map.put("item_id", itemId);
        map.put("item_type", "video");
        map.put("comment_id", contentId);
        map.put("comment_union_id", commentObj.union_id);
        StatUtil.onStringIdEvent(event, map);
    }

    /**
     * Counts top replies plus all replies and, as a side effect, refreshes topReplyCount,
     * hasTopReplies and showFoldOnly. After the first full load an empty result still returns 1,
     * so a placeholder row shows. For 2 top and 5 other comments it returns 7, with topReplyCount
     * 2.
     */
    @Override
    public int getAdapterItemCount() {
        int count = 0;
        topReplyCount = 0;
        hasTopReplies = false;
        if (replyResponse != null) {
            VideoPlayReplyDetail topReplies = replyResponse.top_replies;
            if (topReplies != null && ValidationUtils.isCollectionNotEmpty(topReplies.replies)) {
                count += topReplies.replies.size();
                topReplyCount = count;
                hasTopReplies = true;
            }

            VideoPlayReplyDetail allReplies = replyResponse.all_replies;
            if (allReplies != null && ValidationUtils.isCollectionNotEmpty(allReplies.replies)) {
                count += allReplies.replies.size();
            }
        }
        if(count <= 0 && hasMore){
            count = 1;
            showFoldOnly = true;
        }else{
            showFoldOnly = false;
        }
        return count;
    }

    /**
     * Holds the views of one first-level comment row plus the bean and position from its last
     * bind. Its click handlers act on boundBean, so they follow whatever the row was last bound
     * to.
     */
    public class VideoPlayCommentOutViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView avatarImage;
        TextView titleView;
        View titleDivider;
        View headerView;
        TextView folderView;
        TextView folderTitleView;
        LinearLayout topRepliesLayout;
        RecyclerView repliesRecycler;
        TextView nicknameView;
        HeadIconView avatarView;
        TextView contentView;
        TextView dateView;
        TextView timeView;
        TextView likeView;
        TextView deleteView;
        LinearLayout replyAreaLayout;
        TextView moreRepliesView;
        ImageView sortIcon;
        SecondReplyAdapter secondReplyAdapter;
        private View bottomBar;
        private View replyClickArea;
        private View dividerView;
        private boolean isTopReply;
        private VideoPlayFirstReplyBean boundBean;
        private int position;

        public VideoPlayCommentOutViewHolder(View itemView, boolean isItem) {
            super(itemView);
            // Only item holders look up views and register listeners.
            if (isItem) {
                headerView = itemView.findViewById(R.id.header);
                topRepliesLayout = itemView.findViewById(R.id.top_replies_layout);
                avatarImage = itemView.findViewById(R.id.iv_2);
                titleDivider = itemView.findViewById(R.id.title_divider);
                dividerView = itemView.findViewById(R.id.line_1);
                bottomBar = itemView.findViewById(R.id.bottom_bar);
                timeView = itemView.findViewById(R.id.time_view);
                titleView = itemView.findViewById(R.id.title);
                avatarView = itemView.findViewById(R.id.img_head_icon);
                nicknameView = itemView.findViewById(R.id.tv_nickname);
                dateView = itemView.findViewById(R.id.tv_date);
                likeView = itemView.findViewById(R.id.like_view);
                likeView.setOnClickListener(this);
                replyAreaLayout = itemView.findViewById(R.id.reply_layout);
                replyAreaLayout.setOnClickListener(this);
                contentView = itemView.findViewById(R.id.tv_content);

                contentView.setOnClickListener(this);
                contentView.setOnLongClickListener(this);

                replyClickArea = itemView.findViewById(R.id.second_comment_view);
                replyClickArea.setOnClickListener(this);
                repliesRecycler = itemView.findViewById(R.id.item_recycler);
                secondReplyAdapter = new SecondReplyAdapter();

                // Each row hosts its own nested list, previewing up to two replies.
                repliesRecycler.setLayoutManager(new MyLinearLayoutManager(context, RecyclerView.VERTICAL, false));
                repliesRecycler.setAdapter(secondReplyAdapter);
                // Lifting a finger on the nested list counts as a tap on the reply area, which
                // opens the detail view. Returning false leaves the touch to the list as well, so
                // it can still scroll.
                repliesRecycler.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if(event.getAction() == MotionEvent.ACTION_UP) {
                            LogUtil.log(TAG, "recyclerView onTouchUp");
                            replyClickArea.performClick();
                        }
                        return false;
                    }
                });
                moreRepliesView = itemView.findViewById(R.id.tv_all_reply);
                moreRepliesView.setOnClickListener(this);

                avatarImage.setOnClickListener(this);
                sortIcon = itemView.findViewById(R.id.ic_sort);
                sortIcon.setOnClickListener(this);
                // The initial icon follows the adapter's current sort order, and the click handler
                // keeps it in step afterwards.
                if(isFolderMode()){
                    sortIcon.setVisibility(View.GONE);
                }
                if(getSortOrder().equals("desc")){
                    sortIcon.setImageResource(R.drawable.ic_replies_down);
                }else{
                    sortIcon.setImageResource(R.drawable.ic_replies_up);
                }

                folderTitleView = itemView.findViewById(R.id.folder_title);
                folderView = itemView.findViewById(R.id.tv_2);
                folderView.setOnClickListener(this);

                deleteView = itemView.findViewById(R.id.tv_delete);
                deleteView.setOnClickListener(this);
            }
        }

        public View getDividerView() {
            return dividerView;
        }

        public View getBottomBar() {
            return bottomBar;
        }

        public TextView getNicknameView() {
            return nicknameView;
        }

        public TextView getDateView() {
            return dateView;
        }

        public TextView getContentView() {
            return contentView;
        }

        public TextView getLikeView() {
            return likeView;
        }

        public TextView getDeleteView() {
            return deleteView;
        }

        public SecondReplyAdapter getSecondReplyAdapter() {
            return secondReplyAdapter;
        }

        public View getReplyClickArea() {
            return replyClickArea;
        }

        public TextView getMoreRepliesView() {
            return moreRepliesView;
        }

        public TextView getTimeView() {
            return timeView;
        }

        public TextView getTitleView() {
            return titleView;
        }

        public View getTitleDivider() {
            return titleDivider;
        }

        public ImageView getSortIcon() {
            return sortIcon;
        }

        public View getHeaderView() {
            return headerView;
        }

        public TextView getFolderView() {
            return folderView;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public HeadIconView getAvatarView() {
            return avatarView;
        }

        /**
         * Dispatches clicks by view id. listener must be set before the detail, folder or delete
         * actions run, because they call it directly.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // These cases fall through into second_comment_view, so tapping the list, the 查看全部
                // link or the reply area all open the detail fragment for the bound comment.
                case R.id.item_recycler:
                    LogUtil.log(TAG, "item_recycler");
                case R.id.tv_all_reply:
                    LogUtil.log(TAG, "tv_all_reply");
                case R.id.second_comment_view:
                    LogUtil.log(TAG, "second_comment_view");
                    listener.onShowDetailFragment(boundBean.transToComment());
                    break;
                case R.id.tv_2:
                    listener.onShowFoldFragment();
                    break;
                // Reports an event to the hosting activity, then toggles between desc and asc,
                // updates this holder's icon and reloads from the first page.
                case R.id.ic_sort:
                    if (context instanceof VideoPlayWithCommentActivity2) {
                        ((VideoPlayWithCommentActivity2) context).sendEvent1WithComment(52109023, getReportCommentId());
                    }
                    if(getSortOrder().equals("desc")){
                        setSortOrder("asc");
                        sortIcon.setImageResource(R.drawable.ic_replies_up);
                    }else{
                        setSortOrder("desc");
                        sortIcon.setImageResource(R.drawable.ic_replies_down);
                    }
                    loadComments(false, getSortOrder());
                    break;
                // The reply area and the comment text both start a reply to this first-level
                // comment; submitComment later uses the stored target.
                case R.id.reply_layout:
                    startComment(position, boundBean.union_id, boundBean.user.id, null, boundBean.user);
                    break;
                case R.id.tv_content:
                    startComment(position, boundBean.union_id, boundBean.user.id, null, boundBean.user);
                    break;
                // Shows a progress dialog and deletes by union_id. On state 200 it removes the
                // bean from the list it was bound from, chosen by isTopReply, and then refreshes
                // everything.
                case R.id.tv_delete:
                    Dialog pd = AppUtil.showProgressDialog(context, "正在提交...");
                    ApiClient.getInstance().getApiService().deleteCommentById(boundBean.union_id).enqueue(new Callback<BaseResponse<EmptyResponse>>() {
                        @Override
                        public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {
                            AppUtil.safeDismiss(pd);
                            if (response == null || response.body() == null) {
                                return;
                            }
                            if (response.body().state == 200) {
                                try {
                                    if (isTopReply) {
                                        getReplyResponse().top_replies.replies.remove(boundBean);
                                    } else {
                                        getReplyResponse().all_replies.replies.remove(boundBean);
                                    }
                                    listener.onDeleteCommentSuccess();
                                    notifyDataSetChanged();
                                } catch (Exception e) {

                                }
                            }
                            if (ValidationUtils.isStringNotEmpty(response.body().msg)) {
                                ToastUtils2.showShortToast(context, response.body().msg);
                            }
                        }

                        @Override
                        public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {
                            AppUtil.safeDismiss(pd);
                        }
                    });
                    break;
                // Logged-in users get an immediate toggle: the bean and the view change before the
                // request is sent, and the callbacks leave them as they are. With liked 0 and
                // like_count 4, a tap gives liked 1 and shows 5.
                case R.id.like_view:
                    if (ServerHandler.isLoggedIn()) {
                        int targetLiked = (boundBean.liked == 1) ? 0 : 1;
                        likeView.setSelected(targetLiked == 1);
                        boundBean.liked = targetLiked;
                        boundBean.like_count += (targetLiked == 1 ? 1 : -1);
                        if (boundBean.like_count <= 0) {
                            likeView.setText("点赞");
                        } else {
                            likeView.setText("" + boundBean.like_count);
                        }
                        ApiClient.getInstance().getApiService().likeIt(boundBean.union_id, targetLiked == 1 ? "like" : "unlike").
                                enqueue(new Callback<BaseResponse<EmptyResponse>>() {
                                    @Override
                                    public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {

                                    }

                                    @Override
                                    public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {

                                    }
                                });
                        if (context instanceof VideoPlayWithCommentActivity2) {
                            ((VideoPlayWithCommentActivity2) context).sendEvent1WithComment(52109022, boundBean.id);
                        }
                    } else {
                        // Logged-out users are sent to login, and the like state does not change.
                        DefaultWechatLoginActivity.showActivity(getContext(), "like", false);
                    }
                    break;
            }
        }

        @Override
        public boolean onLongClick(View v) {
            switch (v.getId()) {
                case R.id.tv_content:
                    showCommentPopup(v, boundBean.content, boundBean.id, boundBean.user.id);
            }
            return true;
        }
    }

    /**
     * Shows at most the first two nested replies of the parent, one styled line each.
     * parentPosition and parentBean are copied into each holder on bind.
     */
    private class SecondReplyAdapter extends RecyclerView.Adapter<ContentViewHolder> {
        int parentPosition;
        List<VideoPlaySecondReplyBean> replies;
        VideoPlayFirstReplyBean parentBean;

        @NonNull
        @Override
        public ContentViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.sceen_comment_third_item, viewGroup, false);
            return new ContentViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull ContentViewHolder contentViewHolder, int i) {

            VideoPlaySecondReplyBean reply = replies.get(i);
            contentViewHolder.boundReply = reply;
            contentViewHolder.boundParent = parentBean;
            contentViewHolder.parentPosition = parentPosition;
            SimpleUser user = reply.user;
            SimpleUser replyUser = reply.reply_user;
            String content = reply.content;

            // Names are cut to a measured width of 12 through TextWidthUtil, and ... is added only
            // when the full name was wider than that.
            String userName = TextWidthUtil.truncateByWidth(user.name, 12);
            if(TextWidthUtil.getTextWidth(user.name) > 12){
                userName += "...";
            }
            String replyUserName = "";
            if(replyUser != null){
                replyUserName = TextWidthUtil.truncateByWidth(replyUser.name, 12);
                if(TextWidthUtil.getTextWidth(replyUser.name) > 12){
                    replyUserName += "...";
                }
            }
            SpannableString spannableString;
            // The reply form needs a non-empty name on reply_user; otherwise the plain name:
            // content form is used.
            if (replyUser != null && replyUser.name.length() != 0) {
                // 构建包含被回复用户名的文本（如“用户1 回复 用户2: 内容”）
                String fullText = userName + " 回复 " + replyUserName + ": " + content;
                int replyStart = userName.length(); // “ 回复 ”的起始位置
                // With names Ann and Bob, fullText is "Ann 回复 Bob: hi", replyStart is 3 and
                // replyEnd is 10. So 3 to 7 is coloured, 7 to 12 (Bob plus the colon and its
                // space) is bold, and 12 onward is plain.
                int replyEnd = replyStart + 4 + replyUserName.length(); // 被回复用户名的结束位置
                spannableString = new SpannableString(fullText);
                // 第一个用户昵称加粗，“ 回复 ”标为蓝色，被回复用户名加粗
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, replyStart, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF1962A7")), replyStart, replyStart + 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), replyStart + 4, replyEnd + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.NORMAL), replyEnd + 2, fullText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                // 没有被回复用户时，只对主评论用户名进行处理
                String fullText = userName + ": " + content;
                spannableString = new SpannableString(fullText);
                // The bold span covers the name and its colon; for "Ann: hi" that is 0 to 4.
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0,  userName.length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.NORMAL), userName.length() + 1, fullText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            }
            contentViewHolder.getContentView().setText(spannableString);
        }

        @Override
        public int getItemCount() {
            // Capped at two so each row previews no more than two replies; the 查看全部 link leads to
            // the rest.
            if(ValidationUtils.isCollectionNotEmpty(replies)) {
                return replies.size() > 2 ? 2 : replies.size();
            }else{
                return 0;
            }
        }
    }

    /**
     * Holds one nested-reply line. Its text view is disabled and not clickable, so the line itself
     * takes no taps.
     */
    public class ContentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private TextView contentView;
        private int parentPosition;
        private VideoPlaySecondReplyBean boundReply;
        private VideoPlayFirstReplyBean boundParent;

        public ContentViewHolder(@NonNull View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.content);
            contentView.setClickable(false);
            contentView.setLongClickable(false);
            contentView.setEnabled(false);
        }

        public TextView getContentView() {
            return contentView;
        }

        @Override
        public void onClick(View v) {
            // 子评论条目不单独响应点击
            switch(v.getId()){
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // 子评论条目不单独响应长按
            switch(v.getId()){
            }
            return true;
        }
    }

    /**
     * Callbacks to the hosting screen. onLoadDataFinished runs after every list or folder load,
     * whether it succeeded or failed; onCommentFinish receives true for replies.
     */
    public interface CommentListener {
        void onShowDetailFragment(Comment comment);

        void onLoadDataFinished();

        void onShowFoldFragment();

        void onCommentFinish(boolean isSub);

        void onDeleteCommentSuccess();

        void onStartComment(String userName);
    }

    /**
     * Set this before rows can be clicked, because the row click handlers call the listener
     * directly.
     */
    public void setListener(CommentListener listener) {
        this.listener = listener;
    }

    public VideoPlayReplyResponse getReplyResponse() {
        return replyResponse;
    }

    /**
     * Replaces the first-level list with folded comments and empties the pinned list. With no
     * response yet, it builds one with folder_count 0, so no folder entry shows.
     */
    public void setFolderReplies(List<VideoPlayFirstReplyBean> replies) {
        if(replyResponse != null){
            replyResponse.top_replies.replies.clear();
            replyResponse.all_replies.replies = replies;
        }else{
            replyResponse = new VideoPlayReplyResponse();
            replyResponse.folder_count = 0;
            replyResponse.top_replies = new VideoPlayReplyDetail();
            replyResponse.all_replies = new VideoPlayReplyDetail();
            replyResponse.top_replies.replies = new ArrayList<>();
            replyResponse.all_replies.replies = replies;
            notifyDataSetChanged();
        }
    }

    // 展示评论操作弹窗（复制、举报）
    public void showCommentPopup(View view, String text, String commentId, String userId) {
        if (context instanceof VideoPlayWithCommentActivity2) {
            ((VideoPlayWithCommentActivity2) context).sendEvent(52109021);
        }
        // Saved for the popup callbacks, which read them when copy or report is chosen.
        this.copyText = text;
        this.reportCommentId = commentId;
        this.commentUserId = userId;

        // Report is hidden when the logged-in user wrote the comment or matches ownerId; otherwise
        // it is shown.
        CommentPopupWindow commentPopup = new CommentPopupWindow(context, this);
        // 是评论的创建者或者评论对象的主人
        if (ServerHandler.isLoggedIn() && commentUserId.equals(ServerHandler.getCurrentUserId().toString())) {
            LogUtil.log(TAG, "showPopUpWindow hide");
            commentPopup.hideReportOption();
        } else if(ownerId != null && ownerId.equals(ServerHandler.getCurrentUserId())) {
            LogUtil.log(TAG, "showPopUpWindow hide");
            commentPopup.hideReportOption();
        } else {
            LogUtil.log(TAG, "showPopUpWindow show");
            commentPopup.showReportOption();

        }
        commentPopup.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
        commentPopup.showAt(view);
    }

    @Override
    public void onCopy() {
        if (context instanceof VideoPlayWithCommentActivity2) {
            ((VideoPlayWithCommentActivity2) context).sendEvent1WithComment(52109019, reportCommentId);
        }
        // Copies the text saved by showCommentPopup, then clears it.
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("copyText", copyText);
        cm.setPrimaryClip(clipData);
        ToastUtils2.showShortToast(MyApplication.getAppContext(), "已复制");
        copyText = null;
    }

    // 回复
    private void startComment(int parentCommentIndex, String parentId, String userId, VideoPlaySecondReplyBean childReply, SimpleUser replyUser) {
        // Only records the reply target; the text arrives later through submitComment, after the
        // listener opens input with the target's name. Both callers pass null for childReply.
        this.selectedIndex = parentCommentIndex;
        this.replyTargetId = parentId;
        this.replyTarget = childReply;
        this.replyUserId = userId;
        if(listener != null) {
            listener.onStartComment(replyUser.name);
        }
    }

    @Override
    public void onReport() {
        // Reporting requires login, and reportCommentId is cleared only after the report screen
        // opens.
        if (!ServerHandler.isLoggedIn()) {
            RegisterAndLoginActivity.showActivity(context, false, false);
        } else {
            if (context instanceof VideoPlayWithCommentActivity2) {
                ((VideoPlayWithCommentActivity2) context).sendEvent1WithComment(52109020, reportCommentId);
            }
            TopicReportActivity.showActivity(context, "comment", reportCommentId);
            reportCommentId = null;
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public Context getContext() {
        return context;
    }

    public int getTopReplyCount() {
        return topReplyCount;
    }

    public boolean isFolderMode() {
        return inFolder;
    }

    public String getReportCommentId() {
        return reportCommentId;
    }

    public int getHeaderOffset() {
        return headerOffset;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * Any value other than desc, including null, maps to oldest.
     */
    private String toOrderParam(String sortOrder) {
        if("desc".equals(sortOrder)){
            return "lastest";
        }else{
            return "oldest";
        }
    }

}
