/*
 * Shows the comment tree of one video in a RecyclerView: a "top" section followed by an "all"
 * section of first-level comments, each row holding up to two nested replies. The list is loaded
 * page by page from the comment API, with a cursor taken from the last loaded item. Row positions
 * count from the first top reply, and top replies come before all replies; getAdapterItemCount
 * recomputes topReplyCount and hasTopReplies, and binding, sending and deleting all read those
 * fields. beginReply records a reply target that sendComment then uses, and results are pushed
 * back through CommentListener and, in compact mode, a StoryCommentCountEvent.
 */
package cn.galvivo.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;
import api.ApiClient;
import cn.galvivo.application.MyApplication;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.im.model.bean.SimpleUser;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.main.model.bean.CommentResponse;
import cn.galvivo.modules.main.ui.activity.BindPhoneActivity;
import cn.galvivo.modules.story.model.event.StoryCommentCountEvent;
import cn.galvivo.modules.topic.bean.VideoPlayFirstReplyBean;
import cn.galvivo.modules.topic.bean.VideoPlayReplyDetail;
import cn.galvivo.modules.topic.bean.VideoPlayReplyResponse;
import cn.galvivo.modules.topic.bean.VideoPlaySecondReplyBean;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.ormlite.OrmliteUtils;
import cn.galvivo.ui.activity.ReplyDetailActivity;
import cn.galvivo.ui.dialog.BottomPopDialog;
import cn.galvivo.ui.view.HeadIconView;
import cn.galvivo.ui.view.PopDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.DateUtils;
import cn.galvivo.util.TextWidthUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import cn.galvivo.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import app.util2.JsonUtils;
import popup.PopItem;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import app.social.MentionSpan;

/**
 * Row holders and the nested reply adapter are inner classes, so they read and change this
 * adapter's state directly, including replyResponse, the reply target and the counters.
 */
public class VideoPlayCommentOutAdapter extends BaseRecyclerAdapter<VideoPlayCommentOutAdapter.VideoPlayCommentOutViewHolder> {
    /**
     * Used for inflating, toasts, dialogs and starting activities; SecondReplyAdapter casts it to
     * Activity, so it must be an Activity once any nested reply is bound.
     */
    public Context context2;
    /**
     * Holds both sections from the last first-page load, with later pages appended to all_replies;
     * it stays null until the first successful response.
     */
    public VideoPlayReplyResponse replyResponse;
    public int videoId;
    /**
     * union_id of the comment being replied to; when null, sendComment posts a first-level
     * comment.
     */
    public String replyToCommentId;
    /**
     * The second-level reply being answered, or null when the reply targets a first-level comment;
     * its user becomes reply_user on the locally built reply.
     */
    public VideoPlaySecondReplyBean replyToComment;
    public CommentListener listener;
    /**
     * Despite its name, this holds the id of the user being replied to and is sent with
     * postComment; sendComment clears it for first-level comments.
     */
    public String context;
    /**
     * Data position of the first-level row that owns the reply, used to find the parent comment
     * and to refresh that row after sending.
     */
    public int replyPosition;
    /**
     * Both values are written only by getAdapterItemCount, so they reflect the data as of the last
     * call to it.
     */
    public int topReplyCount;
    public boolean hasTopReplies;
    /**
     * Positions that have already triggered a preload, so rebinding the same row does not fetch
     * the same page twice; cleared on every first-page load.
     */
    public Set<Integer> loadedMorePositions = new HashSet<Integer>();
    /**
     * Color given to every MentionSpan on user names in nested replies.
     */
    public String highlightColor = "#C9AA6C";
    /**
     * Added to a data position before notifyItemChanged, so the header row ahead of the comments
     * is skipped.
     */
    public int headerOffset = 1;
    public Integer filterUserId;//与当前用户相同时，可删除他人的一级评论
    public boolean compact = false;
    /**
     * Set only after a successful first-page response; until then an empty list shows no
     * empty-state row.
     */
    public boolean hasLoadedFirstPage;
    /**
     * When true, the adapter reports one row and onBindViewHolder shows only the empty text on it.
     */
    public boolean showEmptyState;
    /**
     * Keyed by union_id so each comment's exposure event is sent at most once for this adapter's
     * lifetime; reloading the first page does not clear it.
     */
    public HashMap<String, VideoPlayFirstReplyBean> exposedComments = new HashMap<>();

    /**
     * Non-compact form.
     */
    public VideoPlayCommentOutAdapter(Context context, int videoId) {
        this(context, videoId, false);
    }

    /**
     * compact selects the alternate row layout and enables count events posted through EventBus.
     */
    public VideoPlayCommentOutAdapter(Context context, int videoId, boolean compact) {
        this.context2 = context;
        this.videoId = videoId;
        this.compact = compact;
    }

    /**
     * The count is the top reply count plus the all reply count, or 1 for the empty-state row; as
     * a side effect it also refreshes topReplyCount, hasTopReplies and showEmptyState.
     */
    @Override
    public int getAdapterItemCount() {
        // Reset first so that a response without top replies leaves no stale offset from an
        // earlier one.
        topReplyCount = 0;
        hasTopReplies = false;
        int total = 0;
        if (replyResponse != null) {
            if (replyResponse.top_replies != null && ValidationUtils.isCollectionNotEmpty(replyResponse.top_replies.replies)) {
                total += replyResponse.top_replies.replies.size();
                topReplyCount = replyResponse.top_replies.replies.size();
                hasTopReplies = true;
            }
            if (replyResponse.all_replies != null && ValidationUtils.isCollectionNotEmpty(replyResponse.all_replies.replies)) {
                total += replyResponse.all_replies.replies.size();
            }
        }
        // Example: 0 top and 0 all replies after the first page gives 1; the same counts before
        // any page has loaded give 0.
        if (total <= 0 && hasLoadedFirstPage) {
            // 首屏已返回但没有可展示的评论，显示空兜底。
            showEmptyState = true;
            return 1;
        }
        showEmptyState = false;
        return total;
    }

    /**
     * Holder for the header view; it is built with full false, so none of its view fields are
     * looked up.
     */
    @Override
    public VideoPlayCommentOutViewHolder getViewHolder(View header) {
        return new VideoPlayCommentOutViewHolder(header, false);
    }

    /**
     * Maps the data position to a comment, shows the section header on the first row of each
     * section, then fills the user, time, like state, nested replies, preload trigger and exposure
     * tracking.
     */
    @Override
    public void onBindViewHolder(VideoPlayCommentOutViewHolder holder, @SuppressLint("RecyclerView") final int position, boolean payload) {
        // The single empty-state row keeps the header visible but hides the comment row, its
        // dividers and everything else.
        if (showEmptyState) {
            holder.headerView.setVisibility(View.VISIBLE);
            holder.headerDivider.setVisibility(View.GONE);
            holder.itemRow.setVisibility(View.GONE);
            holder.moreDivider.setVisibility(View.GONE);
            holder.emptyText.setVisibility(View.VISIBLE);
            return;
        }
        holder.emptyText.setVisibility(View.GONE);
        holder.moreDivider.setVisibility(View.VISIBLE);
        holder.itemRow.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams itemRowLayoutParams = (LinearLayout.LayoutParams) holder.itemRow.getLayoutParams();
        final VideoPlayFirstReplyBean comment;
        // Example: with 3 top replies, positions 0 to 2 read top_replies and position 3 reads
        // all_replies index 0.
        if (hasTopReplies && position < topReplyCount) {
            final VideoPlayReplyDetail replyDetail = replyResponse.top_replies;
            comment = replyDetail.replies.get(position);

            if (position == 0) {
                holder.headerView.setVisibility(View.VISIBLE);
                holder.headerDivider.setVisibility(View.VISIBLE);
                holder.titleText.setText(replyDetail.title);
                holder.countText.setText("(" + replyDetail.count + ")");
                itemRowLayoutParams.leftMargin = 0;

                // In compact mode, the first row of each section hides its header, divider and the
                // comment row itself.
                if (compact) {
                    holder.headerView.setVisibility(View.GONE);
                    holder.headerDivider.setVisibility(View.GONE);
                    holder.itemRow.setVisibility(View.GONE);
                }
            } else {
                // Rows that do not start a section are indented by 63dp and have no header.
                holder.headerView.setVisibility(View.GONE);
                holder.headerDivider.setVisibility(View.GONE);
                itemRowLayoutParams.leftMargin = AppUtil.dp2px(63.0F);
            }
        } else {
            // topReplyCount is 0 when there are no top replies, so position maps straight onto
            // all_replies.
            final VideoPlayReplyDetail replyDetail = replyResponse.all_replies;
            comment = replyDetail.replies.get(position - topReplyCount);
            if (position == topReplyCount) {
                holder.headerView.setVisibility(View.VISIBLE);
                holder.headerDivider.setVisibility(View.VISIBLE);
                holder.titleText.setText(replyDetail.title);
                holder.countText.setText("(" + replyDetail.count + ")");
                itemRowLayoutParams.leftMargin = 0;

                if (compact) {
                    holder.headerView.setVisibility(View.GONE);
                    holder.headerDivider.setVisibility(View.GONE);
                    holder.itemRow.setVisibility(View.GONE);
                }
            } else {
                holder.headerView.setVisibility(View.GONE);
                holder.headerDivider.setVisibility(View.GONE);
                itemRowLayoutParams.leftMargin = AppUtil.dp2px(63.0F);
            }
        }
        holder.itemRow.setLayoutParams(itemRowLayoutParams);
        holder.comment = comment;
        holder.position = position;
        final SimpleUser user = comment.user;
        // user.id is a string that must hold a decimal integer, because parseInt throws on
        // anything else.
        holder.avatar.setUserIcon(Integer.parseInt(user.id), user.icon_url, user.vip);
        holder.nameText.setText(user.name);

        // With no created_at, the time text is cleared so a recycled holder shows no stale value.
        if (ValidationUtils.isStringNotEmpty(comment.created_at)) {
            Date date = DateUtils.parseDateTime(comment.created_at);
            holder.timeText.setText(OrmliteUtils.getMySringTime(date));
        } else {
            holder.timeText.setText("");
        }
        holder.contentText.setText(comment.content);
        holder.likeButton.setSelected(comment.liked == 1);

        // Zero or a negative count shows the "like" label ("点赞") instead of a number.
        if (comment.like_count <= 0) {
            holder.likeButton.setText("点赞");
        } else {
            holder.likeButton.setText(comment.like_count + "");
        }

        List<VideoPlaySecondReplyBean> replies = comment.replies;
        holder.repliesAdapter.position = position;

        if (ValidationUtils.isCollectionNotEmpty(replies)) {
            holder.repliesContainer.setVisibility(View.VISIBLE);
            // Example: reply_count 5 shows the two nested replies plus "查看全部5条回复"; with a count of
            // 2 or less the link is hidden.
            if (comment.reply_count > 2) {
                holder.moreRepliesText.setVisibility(View.VISIBLE);
                holder.moreRepliesText.setText("查看全部" + comment.reply_count + "条回复");
            } else {
                holder.moreRepliesText.setVisibility(View.GONE);
            }
            // The inner adapter is shared by this holder across rebinds, so its parent, list and
            // row position are all reset before the refresh.
            holder.repliesAdapter.parentReply = comment;
            holder.repliesAdapter.replies = replies;
            holder.repliesAdapter.notifyDataSetChanged();
        } else {
            // Holders are recycled, so the container must be hidden explicitly when this comment
            // has no replies.
            holder.repliesContainer.setVisibility(View.GONE);
        }

        //预加载
        if (position == getItemCount() - 10 && !loadedMorePositions.contains(position)) {
            // Fires when the bound position is ten less than getItemCount(); for example, a count
            // of 30 triggers at position 20, once, until the first page is reloaded.
            loadedMorePositions.add(position);
            loadReplies(true);
        }

        // Comments without a union_id are never tracked.
        if (!TextUtils.isEmpty(comment.union_id)) {
            if (exposedComments.get(comment.union_id) == null) {
                exposedComments.put(comment.union_id, comment);
                trackExposure("content_comment_exp", "" + videoId, comment);
            }
        }
    }

    /**
     * compact picks a different row layout; the header flag is passed to the holder as its full
     * flag.
     */
    @Override
    public VideoPlayCommentOutViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean header) {
        if (this.compact) {
            return new VideoPlayCommentOutViewHolder(LayoutInflater.from(context2).inflate(2131560772, parent, false), header);
        }
        return new VideoPlayCommentOutViewHolder(LayoutInflater.from(context2).inflate(2131560769, parent, false), header);
    }

    /**
     * more false replaces replyResponse and resets preload tracking; more true asks for the next
     * 20 items after the last all_replies item and appends them.
     */
    public void loadReplies(final boolean more) {
        // A fresh first page starts the preload positions over, so the same positions can trigger
        // again on the new data.
        if (!more) {
            loadedMorePositions.clear();
        }
        Long cursor = null;
        // The cursor is the seq of the last item in all_replies, so paging continues only the
        // "all" section; a first-page request sends a null cursor.
        if (more) {
            cursor = replyResponse.all_replies.replies.get(replyResponse.all_replies.replies.size() - 1).seq;
        }
        ApiClient.getInstance().getApiService().getCommentTree("video", videoId + "", cursor, 20)
                .enqueue(new Callback<BaseResponse<VideoPlayReplyResponse>>() {
                    // A failed request changes nothing; for a preload its position stays in
                    // loadedMorePositions, so that row does not retry.
                    @Override
                    public void onFailure(Call<BaseResponse<VideoPlayReplyResponse>> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<BaseResponse<VideoPlayReplyResponse>> call, Response<BaseResponse<VideoPlayReplyResponse>> response) {
                        // A response without a body or data is ignored and leaves the current list
                        // as it was.
                        if (response == null || response.body() == null || response.body().data == null) {
                            return;
                        }
                        // For compact mode, hasTopReplies is recomputed from the new data before it
                        // decides which section's count is posted.
                        if (!more) {
                            // Marked before the count is recomputed, so an empty result now turns
                            // into the single empty-state row.
                            hasLoadedFirstPage = true;
                            replyResponse = response.body().data;
                            if (compact) {
                                getAdapterItemCount();
                                String count;
                                if (hasTopReplies) {
                                    count = replyResponse.top_replies.count;
                                } else {
                                    count = replyResponse.all_replies.count;
                                }
                                // The posted count is the server's text for the first section that
                                // has items, not the number of rows.
                                EventBus.getDefault().post(new StoryCommentCountEvent(count));
                            }
                            // The first page may change the row count, so the whole list is refreshed.
                            notifyDataSetChanged();
                        } else {
                            // New items are appended only to all_replies. The insert notification
                            // starts after the header, the top replies and the old list.
                            int originSize = replyResponse.all_replies.replies.size();
                            // Example: 20 loaded and 20 more received gives 40, and the insert
                            // notice covers the 20 rows starting after the first 20.
                            replyResponse.all_replies.replies.addAll(response.body().data.all_replies.replies);
                            notifyItemRangeInserted(getStart() + topReplyCount + originSize, response.body().data.all_replies.replies.size());
                        }
                    }
                });
    }

    /**
     * When this id is the current user's, the owner may delete other users' first-level comments
     * (see the content click handler).
     */
    public void setFilterUserId(Integer filterUserId) {
        this.filterUserId = filterUserId;
    }

    /**
     * Sends one analytics event with the video id, item type "video", the numeric comment id and
     * the union_id.
     */
    public final void trackExposure(String eventName, String itemId, VideoPlayFirstReplyBean comment) {
        HashMap<String, String> statMap = new HashMap<>();
        String commentId = "" + comment.id;
        statMap.put("item_id", itemId);
        statMap.put("item_type", "video");
        statMap.put("comment_id", commentId);
        statMap.put("comment_union_id", comment.union_id);
        StatUtil.onStringIdEvent(eventName, statMap);
    }

    public void setCommentListener(CommentListener listener) {
        this.listener = listener;
    }

    /**
     * Example: "12" becomes "11" and "0" stays "0", never going below zero; a value that parseInt
     * rejects, such as null or "99+", comes back unchanged.
     */
    private static String decrementCount(String count) {
        try {
            return String.valueOf(Math.max(0, Integer.parseInt(count) - 1));
        } catch (NumberFormatException e) {
            return count;
        }
    }

    /**
     * Posts text either as a first-level comment or, after beginReply, as a reply to
     * replyToCommentId, then updates the list to match.
     */
    public void sendComment(final String text) {
        // Without a reply target, any leftover user id or reply bean is cleared, so a first-level
        // comment carries no reply context.
        if (replyToCommentId == null) {
            context = null;
            replyToComment = null;
        }
        ApiClient.getInstance().getApiService().postComment("video", videoId + "", text, context, replyToCommentId)
                .enqueue(new Callback<BaseResponse<CommentResponse>>() {

                    @Override
                    public void onFailure(Call<BaseResponse<CommentResponse>> call, Throwable t) {
                        // Only a network or parse failure shows the "submit failed" toast; a
                        // server error reports itself through msg or error_msg below.
                        ToastUtils2.showShortToast(context2, "提交失败");
                    }

                    @Override
                    public void onResponse(Call<BaseResponse<CommentResponse>> call, Response<BaseResponse<CommentResponse>> response) {
                        if (response != null && response.body() != null) {
                            // The server's msg and the data's error_msg are shown independently,
                            // so both toasts may appear for one response.
                            if (ValidationUtils.isStringNotEmpty(response.body().msg)) {
                                ToastUtils2.showShortToast(context2, response.body().msg);
                            }
                            if (response.body().data != null && ValidationUtils.isStringNotEmpty(response.body().data.error_msg)) {
                                ToastUtils2.showShortToast(context2, response.body().data.error_msg);
                            }
                            // Nothing is changed locally unless state is 200 and data is present.
                            if (response.body().state == 200) {
                                if (response.body().data != null) {
                                    if(listener!=null){
                                        listener.onCommentFinish(replyToCommentId != null);
                                    }

                                    // A new first-level comment is not inserted locally; the first
                                    // page is reloaded so the server's ordering and counts are
                                    // shown.
                                    if (replyToCommentId == null) {
                                        loadReplies(false);
                                    } else {
                                        CommentResponse data = response.body().data;
                                        // A reply is built locally from the returned id, time and
                                        // union_id plus the sent text and the current user, so no
                                        // reload is needed.
                                        VideoPlaySecondReplyBean replyBean = new VideoPlaySecondReplyBean();
                                        replyBean.id = data.id;
                                        replyBean.created_at = data.created_at;
                                        replyBean.union_id = data.union_id;
                                        replyBean.content = text;
                                        SimpleUser user = new SimpleUser();
                                        user.id = ServerHandler.getCurrentUserId() + "";
                                        user.name = ServerHandler.getCurrentUser().getName();
                                        replyBean.user = user;
                                        // Set only when answering a second-level reply; a reply to
                                        // a first-level comment has no reply_user and renders as
                                        // "name：content".
                                        if (replyToComment != null) {
                                            replyBean.reply_user = replyToComment.user;
                                        }
                                        VideoPlayFirstReplyBean parentReply;
                                        // Uses the same position mapping as onBindViewHolder: a
                                        // replyPosition below the top reply count picks
                                        // top_replies, anything else picks all_replies offset by
                                        // topReplyCount.
                                        if (replyResponse.top_replies != null && ValidationUtils.isCollectionNotEmpty(replyResponse.top_replies.replies) && replyPosition < replyResponse.top_replies.replies.size()) {
                                            parentReply = replyResponse.top_replies.replies.get(replyPosition);
                                        } else {
                                            parentReply = replyResponse.all_replies.replies.get(replyPosition - topReplyCount);
                                        }

                                        // The new reply goes first, so it appears among the two
                                        // nested replies shown, and the parent row is redrawn at
                                        // its adapter position.
                                        if (parentReply != null) {
                                            parentReply.reply_count++;
                                            parentReply.replies.add(0, replyBean);
                                            notifyItemChanged(replyPosition + headerOffset);
                                        }
                                    }
                                }
                            } else if (response.body().state == 401110) {
                                // This state code opens the bind-phone screen instead of changing
                                // the list.
                                BindPhoneActivity.showActivity(context2, "comment", false);
                            }
                        }
                    }
                });
    }

    /**
     * Must run before sendComment for the send to count as a reply; position is the first-level
     * row, unionId the comment being answered and userId the user being answered.
     */
    public final void beginReply(int position, String unionId, String userId, VideoPlaySecondReplyBean secondReplyBean) {
        this.replyPosition = position;
        replyToCommentId = unionId;
        replyToComment = secondReplyBean;
        context = userId;
        // The listener is expected to open the input; the text then comes back through
        // sendComment.
        if (listener != null) {
            listener.onStartComment();
        }
    }

    /**
     * onCommentFinish gets true when the sent comment was a reply rather than a first-level
     * comment.
     */
    public interface CommentListener {
        void onStartComment();

        void onCommentFinish(boolean isReply);
    }

    /**
     * One first-level comment row; it handles the view-all link, reply, delete and like clicks for
     * the comment bound to it.
     */
    public class VideoPlayCommentOutViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View headerView;
        public View headerDivider;
        public View itemRow;
        public View moreDivider;
        public TextView emptyText;
        /**
         * Data position from the last bind; deletion and replies map it to a section the same way
         * onBindViewHolder does.
         */
        public int position;
        public VideoPlayFirstReplyBean comment;
        public HeadIconView avatar;
        public TextView nameText;
        public TextView timeText;
        public TextView contentText;
        public TextView titleText;
        public TextView countText;
        public TextView likeButton;
        public SecondReplyAdapter repliesAdapter;
        public RecyclerView repliesList;
        public View repliesContainer;
        public TextView moreRepliesText;
        public TextView replyButton;

        /**
         * Views are only looked up when full is true. The header-only holder built in getViewHolder() leaves
         * every field null.
         */
        public VideoPlayCommentOutViewHolder(View view, boolean full) {
            super(view);
            if (full) {
                headerView = view.findViewById(R.id.header);
                headerDivider = view.findViewById(R.id.header_divider);
                itemRow = view.findViewById(R.id.item_row);
                moreDivider = view.findViewById(R.id.more_divider);
                emptyText = view.findViewById(R.id.empty_text);
                titleText = view.findViewById(R.id.title);
                countText = view.findViewById(R.id.count);
                avatar = view.findViewById(R.id.avatar);
                nameText = view.findViewById(R.id.name);
                timeText = view.findViewById(R.id.time);
                likeButton = view.findViewById(R.id.like);
                likeButton.setOnClickListener(this);
                replyButton = view.findViewById(R.id.reply);
                replyButton.setOnClickListener(this);
                contentText = view.findViewById(R.id.content);
                contentText.setOnClickListener(this);
                repliesContainer = view.findViewById(R.id.replies_container);
                repliesList = view.findViewById(R.id.replies_list);
                repliesAdapter = new SecondReplyAdapter();
                repliesList.setLayoutManager(new MyLinearLayoutManager(context2, LinearLayoutManager.VERTICAL, false));
                repliesList.setAdapter(repliesAdapter);
                moreRepliesText = view.findViewById(R.id.more_replies_text);
                moreRepliesText.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Opens the full reply thread, passing the comment as JSON along with kind "video"
                // and the video id.
                case R.id.more_replies_text: {
                    String json = JsonUtils.toJson2(comment.transToComment());
                    Intent intent = new Intent(context2, ReplyDetailActivity.class);
                    intent.putExtra("comment", json);
                    intent.putExtra("kind", "video");
                    intent.putExtra("id", "" + videoId);
                    context2.startActivity(intent);
                    break;
                }
                // A reply to a first-level comment passes no second-level bean.
                case R.id.reply: {
                    beginReply(position, comment.union_id, comment.user.id, null);
                    break;
                }
                // Tapping the content offers deletion only to the comment's author or, through
                // filterUserId, the owner; anyone else sees no menu.
                case R.id.content:
                    if (comment.user.id.equals("" + ServerHandler.getCurrentUserId())
                            || (filterUserId != null && filterUserId.equals(ServerHandler.getCurrentUserId()))) {
                        BottomPopDialog dialog = new BottomPopDialog(context2);
                        List<PopItem> items = new ArrayList<>();
                        items.add(new PopItem("delete", "删除"));
                        items.add(new PopItem("cancel", "取消"));
                        dialog.setItems(items);
                        dialog.setOnItemClickListener(new PopDialog.OnItemClickListener2() {
                            @Override
                            public void onItemClick(PopItem item) {
                                // Only "delete" has a handler; "cancel" and any other key do
                                // nothing.
                                String actionKey = item.getKey();
                                switch (actionKey) {
                                    case "delete": {
                                        final Dialog progressDialog = AppUtil.showProgressDialog(context2, "正在提交...");
                                        ApiClient.getInstance().getApiService().deleteCommentById(comment.union_id)
                                                .enqueue(new Callback<BaseResponse<EmptyResponse>>() {
                                                    @Override
                                                    public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {
                                                        AppUtil.safeDismiss(progressDialog);
                                                    }

                                                    @Override
                                                    public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {
                                                        AppUtil.safeDismiss(progressDialog);
                                                        if (response == null || response.body() == null) return;
                                                        if (response.body().state == 200) {
                                                            // The removal uses the position captured at bind
                                                            // time and the same section mapping as binding.
                                                            if (replyResponse.top_replies != null && ValidationUtils.isCollectionNotEmpty(replyResponse.top_replies.replies) && position < replyResponse.top_replies.replies.size()) {
                                                                replyResponse.top_replies.replies.remove(position);
                                                            } else {
                                                                replyResponse.all_replies.replies.remove(position - topReplyCount);
                                                            }
                                                            // The row count changes, so the whole list is
                                                            // refreshed; topReplyCount is recomputed by the next
                                                            // getAdapterItemCount call.
                                                            notifyDataSetChanged();
                                                            if (compact) {
                                                                String count;
                                                                if (hasTopReplies) {
                                                                    // The count held in memory is lowered by one
                                                                    // before it is posted, so it reflects the
                                                                    // removal.
                                                                    replyResponse.top_replies.count = decrementCount(replyResponse.top_replies.count);
                                                                    count = replyResponse.top_replies.count;
                                                                } else {
                                                                    replyResponse.all_replies.count = decrementCount(replyResponse.all_replies.count);
                                                                    count = replyResponse.all_replies.count;
                                                                }
                                                                EventBus.getDefault().post(new StoryCommentCountEvent(count));
                                                            }
                                                        }
                                                        if (ValidationUtils.isStringNotEmpty(response.body().msg)) {
                                                            ToastUtils2.showShortToast(context2, response.body().msg);
                                                        }
                                                    }
                                                });
                                        break;
                                    }
                                }
                            }
                        });
                        dialog.show();
                    }
                    break;
                case R.id.like: {
                    if (ServerHandler.isLoggedIn()) {
                        // Toggled optimistically: example, liked 0 with count 4 becomes liked 1
                        // with count 5, and unliking a count of 1 drops it to 0 and shows the
                        // label.
                        boolean liked = comment.liked != 1;
                        likeButton.setSelected(liked);
                        comment.liked = liked ? 1 : 0;
                        comment.like_count += liked ? 1 : -1;
                        if (comment.like_count <= 0) {
                            likeButton.setText("点赞");
                        } else {
                            likeButton.setText(comment.like_count + "");
                        }
                        // The server result is ignored either way, so a failed request leaves the
                        // local state toggled.
                        ApiClient.getInstance().getApiService().likeIt(comment.union_id, liked ? "like" : "unlike")
                                .enqueue(new Callback<BaseResponse<EmptyResponse>>() {
                                    @Override
                                    public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {

                                    }

                                    @Override
                                    public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {

                                    }
                                });
                    } else {
                        // Users who are not logged in are sent to login and nothing is toggled.
                        RegisterAndLoginActivity.showActivity(context2, false, false);
                    }
                }
            }
        }
    }

    /**
     * One nested reply line; its own position field is the parent row's position, not the reply's
     * index.
     */
    public class ReplyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView contentView;
        public VideoPlaySecondReplyBean reply;
        /**
         * Copied from SecondReplyAdapter.position, so deleting or replying acts on the parent
         * first-level row.
         */
        public int position;
        public VideoPlayFirstReplyBean parentReply;

        public ReplyViewHolder(View view) {
            super(view);
            contentView = view.findViewById(R.id.content);
            contentView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The author of the reply gets a reply/delete/cancel menu; anyone else starts a reply
            // directly.
            if (reply.user.id.equals("" + ServerHandler.getCurrentUserId())) {
                BottomPopDialog dialog = new BottomPopDialog(context2);
                List<PopItem> items = new ArrayList<>();
                items.add(new PopItem("reply", "回复"));
                items.add(new PopItem("delete", "删除"));
                items.add(new PopItem("cancel", "取消"));
                dialog.setItems(items);
                dialog.setOnItemClickListener(new PopDialog.OnItemClickListener2() {
                    @Override
                    public void onItemClick(PopItem item) {
                        String actionKey = item.getKey();
                        switch (actionKey) {
                            case "reply":
                                beginReply(position, reply.union_id, reply.user.id, reply);
                                break;
                            case "delete": {
                                final Dialog progressDialog = AppUtil.showProgressDialog(context2, "正在提交...");
                                ApiClient.getInstance().getApiService().deleteCommentById(reply.union_id)
                                        .enqueue(new Callback<BaseResponse<EmptyResponse>>() {
                                            @Override
                                            public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {
                                                AppUtil.safeDismiss(progressDialog);
                                            }

                                            @Override
                                            public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {
                                                AppUtil.safeDismiss(progressDialog);
                                                if (response == null || response.body() == null) return;
                                                if (response.body().state == 200) {
                                                    // The reply object is removed from the parent's list
                                                    // and the count drops by one, then the parent row is
                                                    // redrawn so its nested list and "view all" link
                                                    // update.
                                                    parentReply.replies.remove(reply);
                                                    parentReply.reply_count--;
                                                    notifyItemChanged(position + headerOffset);
                                                }
                                                if (ValidationUtils.isStringNotEmpty(response.body().msg)) {
                                                    ToastUtils2.showShortToast(context2, response.body().msg);
                                                }
                                            }
                                        });
                                break;
                            }
                        }
                    }
                });
                dialog.show();
            } else {
                beginReply(position, reply.union_id, reply.user.id, reply);
            }
        }
    }

    /**
     * Shows at most two replies for one first-level comment; this holder's row sets replies,
     * parentReply and position on each bind.
     */
    public class SecondReplyAdapter extends RecyclerView.Adapter<ReplyViewHolder> {
        public List<VideoPlaySecondReplyBean> replies;
        /**
         * Adapter position of the owning first-level row, passed down to every reply holder.
         */
        public int position;
        public VideoPlayFirstReplyBean parentReply;

        @Override
        public ReplyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ReplyViewHolder(LayoutInflater.from(context2).inflate(2131560766, parent, false));
        }

        @Override
        public void onBindViewHolder(ReplyViewHolder holder, int position) {
            VideoPlaySecondReplyBean reply = replies.get(position);
            holder.reply = reply;
            holder.parentReply = parentReply;
            // this.position is the parent row's position; the parameter position is only the index
            // inside replies.
            holder.position = this.position;
            SimpleUser user = reply.user;
            SimpleUser replyUser = reply.reply_user;
            // Names go through truncateByWidth with a limit of 16 before they are joined into the
            // text, so every span offset is computed on the truncated names.
            String realName = TextWidthUtil.truncateByWidth(user.name, 16);
            SpannableString spanString;
            if (replyUser != null) {
                String realReplyToName = TextWidthUtil.truncateByWidth(replyUser.name, 16);
                String content = realName + MyApplication.getToString(2131886250) + realReplyToName + "：" + reply.content;
                spanString = new SpannableString(content);
                // The offset of 2 assumes the inserted resource text is two characters long, so
                // the second span starts at the reply-to name.
                int replyNamStart = realName.length() + 2;
                int replyNameEnd = replyNamStart + realReplyToName.length();
                // Both mention spans link to users by parsing their string ids, which must hold
                // integers.
                spanString.setSpan(new MentionSpan((Activity) context2, Integer.parseInt(user.id), highlightColor), 0, realName.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanString.setSpan(new MentionSpan((Activity) context2, Integer.parseInt(replyUser.id), highlightColor), replyNamStart,
                        replyNameEnd + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                reply.content.length();
            } else {
                String content = realName + "：" + reply.content;
                spanString = new SpannableString(content);
                // Without a reply target, the span covers the name plus the following full-width
                // colon.
                spanString.setSpan(new MentionSpan((Activity) context2, Integer.parseInt(user.id), highlightColor), 0, realName.length() + 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                reply.content.length();
            }
            holder.contentView.setText(spanString);
            // LinkMovementMethod makes the mention spans receive taps.
            holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        @Override
        public int getItemCount() {
            // Example: 5 replies show 2, 1 shows 1, and a null or empty list shows none.
            return ValidationUtils.isCollectionNotEmpty(replies) ? (replies.size() > 2 ? 2 : replies.size()) : 0;
        }
    }
}
