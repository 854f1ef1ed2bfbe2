/*
 * Shows one root comment of a short video with its replies in a pull-to-refresh list, and lets the
 * user reply to, like, delete, copy and report them. onActivityCreated binds the host activity,
 * builds CommentAdapter2 and calls loadComments, which rebuilds the shared comments list with
 * rootComment at index 0 followed by the first page of replies. While binding rows, the adapter
 * starts loadMoreComments2 to append further pages to that same list. Each network call adds its
 * Disposable to the host's composite, and successful changes post a CommentChangedEvent that
 * refreshData answers by reloading. sendComment reads the reply state in replyTarget and
 * replyPosition, which setReplyComment or replyToTop set first.
 */
package cn.galvivo.modules.main.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import app.comment.CommentApi;
import events.CommentChangedEvent;
import app.social.MentionSpan;
import app.util2.ImageLoader;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.im.view.CircleImageView;
import cn.galvivo.modules.login_register.ui.activity.DefaultWechatLoginActivity;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.main.model.bean.CommentResponse;
import cn.galvivo.modules.main.ui.activity.VideoCommentHostActivity;
import cn.galvivo.modules.main.ui.views.CommentPopupWindow;
import cn.galvivo.modules.topic.activity.TopicReportActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.ormlite.OrmliteUtils;
import cn.galvivo.ormlite.model.Comment;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.view.HeadIconView;
import cn.galvivo.ui.view.PullToRefreshView;
import cn.galvivo.ui.view.VerticalPullToRefreshView;
import cn.galvivo.util.DateUtils;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.RxSchedulers;
import cn.galvivo.util.TextWidthUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemChildLongClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 短视频评论 详情fragment
 */
public class VideoPlayWithCommentDetailFragment extends BaseFragment implements View.OnClickListener, ActionCallback {

    /**
     * Set in onActivityCreated and used by every request callback, which adds its Disposable to
     * this activity's composite; the same object is also the commentListener.
     */
    private VideoCommentHostActivity hostActivity;
    private ImageView closeButton;

    private TextView titleView;
    private RecyclerView commentRecyclerView;
    private VerticalPullToRefreshView refreshView;

    private CommentAdapter2 commentAdapter;
    /**
     * Backing list shared by the adapter and the click handlers. After a load, index 0 is
     * rootComment and replies follow in server order. Paging appends to it, and handlers index
     * into it by adapter position.
     */
    private List<Comment> comments = new ArrayList<>();

    /**
     * Must be set through setRootComment before any load, because its union id is the parent id
     * for every reply fetch.
     */
    private Comment rootComment;
    /**
     * Comment the next sendComment answers. sendComment uses replyPosition first, and the default
     * 0 points at the root comment.
     */
    public Comment replyTarget = null;
    private int replyPosition = 0;
    /**
     * True from the start of a page request until its onNext or onError, so convert does not start
     * a second fetch for the same threshold row.
     */
    private boolean loadingMore = false;
    /**
     * Host slide id kept as text; it is sent as the target id of each new comment.
     */
    private String slideIdText;
    private String reportTarget = "video";

    /**
     * Replies to index 0, which after a load is rootComment. comments must not be empty, or get(0)
     * throws IndexOutOfBoundsException.
     */
    public void replyToTop(String content) {
        replyTarget = comments.get(0);
        replyPosition = 0;
        sendComment(content);
    }

    /**
     * Deletes on the server and changes the local list only when state is 200. Position 0 is the
     * root, so deleting it clears the whole list, replies included; any other position removes
     * just that row. The listener and the posted event then let the host and subscribers such as
     * refreshData react.
     */
    @SuppressLint("AutoDispose")
    private void deleteComment(final int position, Comment comment) {
        LogUtil.debug("VideoPlayWithCommentDetailFragment","delete comment Union_id "+comment.getUnionId());
        CommentApi.INSTANCE.deleteComment(comment.getUnionId())
                .subscribe(new Observer<BaseResponse<EmptyResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        hostActivity.getCompositeDisposables().add(d);
                    }

                    @Override
                    public void onNext(BaseResponse<EmptyResponse> response) {
                        LogUtil.debug("VideoPlayWithCommentDetailFragment","delete onNext"+response);
                        if (response!=null&&response.state == 200) {
                            if (position == 0) {
                                comments.clear();
                            } else {
                                comments.remove(position);
                            }
                            commentAdapter.notifyDataSetChanged();
                            commentListener.onDeleteCommentSuccess();
                            EventBus.getDefault().post(new CommentChangedEvent());
                            ToastUtils2.showShortToast("删除成功");
                        } else {
                            ToastUtils2.showShortToast("删除失败");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.debug("VideoPlayWithCommentDetailFragment",e.getMessage()+"");
                        ToastUtils2.showShortToast("删除失败");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Returns true when a user is logged in; otherwise it opens the WeChat login screen with
     * source "like" and returns false so the caller stops.
     */
    private boolean checkLoggedIn() {
        if (!ServerHandler.isLoggedIn()) {
            DefaultWechatLoginActivity.showActivity(hostActivity, "like", false);
            return false;
        }
        return true;
    }

    /**
     * Updates the row locally before the request is sent: it flips liked and moves the count by
     * one. Example: liked with count 1 becomes unliked with count 0, and the label shows "点赞"
     * instead of "0". The request is sent only when the comment has a union id.
     */
    @SuppressLint("AutoDispose")
    private void toggleLike(final TextView tvLikeCount, int position, Comment comment) {
        if (!checkLoggedIn()) {
            return;
        }
        // The statistics event carries the root comment's id, whichever row was liked.
        hostActivity.sendEvent1WithComment(52109022, rootComment.getId());
        boolean liked = comment.getLiked();
        tvLikeCount.setSelected(!liked);
        comment.setLiked(!liked);
        int likeCount = comment.getLikeCount();
        if (comment.getLiked()) {
            likeCount += 1;
        } else {
            likeCount -= 1;
        }
        comment.setLikeCount(likeCount);
        if(comment.getLikeCount() <=0){
            tvLikeCount.setText("点赞");
        }else {
            tvLikeCount.setText(comment.getLikeCount() + "");
        }
        // Writes the changed comment back at the same adapter position so the row is rebound with
        // the new state.
        commentAdapter.setData(position, comment);
        if (comment.getUnionId() != null) {
            CommentApi.INSTANCE.likeComment(comment.getUnionId(), comment.getLiked())
            .subscribe(new Observer<BaseResponse<EmptyResponse>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    hostActivity.getCompositeDisposables().add(d);
                }

                @Override
                public void onNext(BaseResponse<EmptyResponse> response) {
                    if (response!=null&&response.state == 200) {
                        EventBus.getDefault().post(new CommentChangedEvent());
                    } else {
                        ToastUtils2.showShortToast("操作失败");
                    }
                }

                @Override
                public void onError(Throwable e) {
                    ToastUtils2.showShortToast("操作失败");
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    /**
     * Stores the reply target. It tells the listener the target user's name only when both comment
     * and user are non-null; otherwise only the state changes.
     */
    private void setReplyComment(Comment comment, int position) {
        replyTarget = comment;
        replyPosition = position;
        if (commentListener != null) {
            if(comment!=null && comment.getUser() != null) {
                commentListener.onStartComment(comment.getUser().getName());
            }
        }
    }

    /**
     * A logged-in user reaches the report screen for the given type and id; anyone else is sent to
     * login.
     */
    private void showReportPage(String reportTarget, String targetId) {
        if (ServerHandler.isLoggedIn()) {
            TopicReportActivity.showActivity(hostActivity, reportTarget, targetId);
        } else {
            RegisterAndLoginActivity.showActivity(hostActivity, true, false);
        }
    }

    private CommentListener commentListener;

    public void setRootComment(Comment rootComment) {
        this.rootComment = rootComment;
    }

    public void setCommentListener(CommentListener commentListener) {
        this.commentListener = commentListener;
    }

    /**
     * False when the user or user id is missing; otherwise the comment's user id is compared with
     * the current user's via equals.
     */
    public boolean isOwnComment(Comment comment) {
        if(comment.getUser() != null && comment.getUser().getUserId() != null) {
            return comment.getUser().getUserId().equals(ServerHandler.getCurrentUserId());
        }
        return false;
    }

    /**
     * Fetches the first page (null cursor, 20 items) of replies to the root on a background
     * thread, then delivers it on the main thread through RxSchedulers. A null response becomes a
     * RuntimeException so onError shows the failure toast.
     */
    @SuppressLint("AutoDispose")
    private void loadComments() {
        Observable.just(rootComment.getUnionId() + "")
                .map(new Function<String, List<Comment>>() {
                    @Override
                    public List<Comment> apply(String parentId) throws Exception {
                        List<Comment> commentResponse = ServerApi.getCommentReplies(parentId, null, 20);
                        if (commentResponse == null) {
                            throw new RuntimeException("server error");
                        }
                        return commentResponse;
                    }
                })
                .compose(RxSchedulers.INSTANCE.ioToMainTransformer())
                .subscribe(new Observer<List<Comment>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        hostActivity.getCompositeDisposables().add(d);
                    }

                    @Override
                    public void onNext(List<Comment> comments) {
                        LogUtil.debug("VideoPlayWithCommentDetailFragment","initData,onNext,comments = "+comments);
                        // Clearing and re-adding the root makes a refresh replace the list instead
                        // of appending to it. The root row appears even when there are no replies.
                        VideoPlayWithCommentDetailFragment.this.comments.clear();
                        VideoPlayWithCommentDetailFragment.this.comments.add(rootComment);
                        if (ValidationUtils.isCollectionNotEmpty(comments)) {
                            VideoPlayWithCommentDetailFragment.this.comments.addAll(comments);
                        }
                        commentAdapter.setNewData(VideoPlayWithCommentDetailFragment.this.comments);
                        // The refresh header is finished here and in onError.
                        refreshView.stopRefreshing();
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.debug("VideoPlayWithCommentDetailFragment","initData,onError,Throwable = "+e.getMessage());
                        refreshView.stopRefreshing();
                        ToastUtils2.showShortToast("加载失败");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Reads the last element up front, so it needs a non-empty list; convert only calls it once a
     * load has filled the list.
     */
    @SuppressLint("AutoDispose")
    private void loadMoreComments2() {
        final Comment lastComment = comments.get(comments.size() - 1);
        Observable.just(rootComment.getUnionId())
                .map(new Function<String, List<Comment>>() {
                    @Override
                    public List<Comment> apply(String parentId) throws Exception {
                        // The last loaded item's seq is used as the cursor for the next page of
                        // 20. That item is taken from the shared list on the main thread.
                        List<Comment> commentResponse = ServerApi.getCommentReplies(parentId, lastComment.getSeq(), 20);
                        if (commentResponse == null) {
                            throw new RuntimeException("server error");
                        }
                        return commentResponse;
                    }
                })
                .compose(RxSchedulers.INSTANCE.ioToMainTransformer())
                .subscribe(new Observer<List<Comment>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Set at subscription time, so the flag is already true by the time the
                        // bound row could trigger paging again.
                        loadingMore = true;
                        hostActivity.getCompositeDisposables().add(d);
                    }

                    @Override
                    public void onNext(List<Comment> comments) {
                        loadingMore = false;
                        // An empty page leaves the list and adapter untouched; only the flag is
                        // reset.
                        if (ValidationUtils.isCollectionNotEmpty(comments)) {
                            VideoPlayWithCommentDetailFragment.this.comments.addAll(comments);
                            commentAdapter.replaceData(VideoPlayWithCommentDetailFragment.this.comments);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingMore = false;
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * ActionCallback entry point; it reloads the first page, replacing any pages loaded so far.
     */
    @Override
    public void execute() {
        loadComments();
    }

    /**
     * Binds each comment row. As the popup callback it also handles copy and report, using the
     * copiedContent and commentId fields that showCommentPopup sets.
     */
    private class CommentAdapter2 extends BaseQuickAdapter<Comment, BaseViewHolder> implements CommentPopupWindow.PopupCallback {

        VideoCommentHostActivity activity;
        /**
         * Union ids already reported as exposed, so each comment is reported once for this
         * adapter's lifetime even when rebound or reloaded.
         */
        private HashMap<String, Comment> exposedIds = new HashMap<String, Comment>();

        private CommentAdapter2(VideoCommentHostActivity activity) {
            super(R.layout.item_youxin_comment_list_item3);
            this.activity = activity;
            // Taps on these child views go to the fragment's item-child listener set in
            // onActivityCreated.
            addChildClickViewIds(R.id.tvContent, R.id.tvLikeCount, R.id.ivReply, R.id.iv_delete);
            addChildLongClickViewIds(R.id.tvContent);
        }

        @Override
        protected void convert(final BaseViewHolder holder, Comment item) {
            // Index in the shared list found by indexOf instead of the holder position; it drives
            // the paging threshold, the header row and reply handling.
            final int position = comments.indexOf(item);
            // Paging triggers when the row bound is exactly 10 from the end. For example, with 21
            // items, row 11 triggers a fetch. Lists shorter than 10 never page, and rebinding that
            // row fetches again only once the previous page request has finished.
            if (position == (comments.size() - 10) && !loadingMore) {
                loadMoreComments2();
            }
            final List<Comment> replies = item.getReplies();

            // Row 1, the first reply, shows sllReplies and tvReplyTitle, retitles the title view
            // to "全部评论" at size 24 and hides the separator line; every other row hides both reply
            // header views.
            if(position == 1){
                holder.setGone(R.id.sllReplies, false);
                holder.setGone(R.id.tvReplyTitle, false);
                TextView title = holder.getView(R.id.title);
                title.setText("全部评论");
                title.setTextSize(24);
                holder.setGone(R.id.sllReplies, false);
                holder.setGone(R.id.line, true);
            }else{
                holder.setGone(R.id.sllReplies, true);
                holder.setGone(R.id.tvReplyTitle, true);
            }

            // The delete icon appears only on the current user's own comments. item.getUser() must
            // be non-null here.
            if(item.getUser().getUserId()!=null&&item.getUser().getUserId().equals(ServerHandler.getCurrentUserId())){
                holder.getView(R.id.iv_delete).setVisibility(View.VISIBLE);
            }else {
                holder.getView(R.id.iv_delete).setVisibility(View.GONE);
            }

            ((HeadIconView)holder.getView(R.id.iv_user_icon)).setUserIcon(item.getUser().getUserId(),item.getUser().getIconUrl(),item.getUser().getVip());
            holder.setText(R.id.tv_name, item.getUser().getName());
            // The time is set only when the root comment has a creation time, but the shown value
            // is parsed from this item's own createdAt.
            if(ValidationUtils.isStringNotEmpty(rootComment.getCreatedAt())) {
                holder.setText(R.id.tv_time, OrmliteUtils.getMySringTime(DateUtils.parseDateTime(item.getCreatedAt())));
            }
            // The root row shows plain content; reply rows get the "回复 name: " prefix from
            // buildReplyText2.
            if (position == 0) {
                holder.setText(R.id.tvContent, item.getContent());
            } else {
                holder.setText(R.id.tvContent, buildReplyText2(item));
            }
            TextView tvContent = holder.getView(R.id.tvContent);
            // LinkMovementMethod lets clickable spans in the text receive taps.
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());

            final TextView tvLikeCount = holder.getView(R.id.tvLikeCount);
            // Same label rule as toggleLike: zero or less shows "点赞" instead of a number.
            tvLikeCount.setSelected(item.getLiked());
            if(item.getLikeCount() <=0){
                tvLikeCount.setText("点赞");
            }else {
                tvLikeCount.setText(item.getLikeCount() + "");
            }

            // Nested replies are shown only under non-root rows that have any, with a new
            // ReplyAdapter made on each bind.
            if (replies != null && replies.size() != 0&&position != 0){
                holder.setGone(R.id.llReplies, false);
                ReplyAdapter replyAdapter = new ReplyAdapter();
                replyAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {

                    @Override
                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position1) {
                        // Tapping a nested reply makes the outer row's comment the target, not the
                        // nested reply, and does nothing when the nested reply is the user's own.
                        Comment reply = replies.get(position1);
                        if (!isOwnComment(reply)) {
                            if (position == 0){
                                setReplyComment(null, -1);
                            }else {
                                setReplyComment(item, position);
                            }
                        }
                    }
                });
                RecyclerView rvReplies = holder.getView(R.id.rvReplies);
                rvReplies.setLayoutManager(new MyLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
                replyAdapter.addData(replies);
                rvReplies.setAdapter(replyAdapter);
                // 显示全部回复按钮

                if (replies.size() > 2) {
                    List<Comment> listReplys = new ArrayList<>();
                    listReplys.add(replies.get(0));
                    listReplys.add(replies.get(1));
                    replyAdapter.setNewData(listReplys);
                    holder.setGone(R.id.tvAllReplies, false);
                } else {
                    holder.setGone(R.id.tvAllReplies, true);
                }
            } else {
                holder.setGone(R.id.llReplies, true);
            }

            // Reports exposure only for comments with a non-empty union id not seen before.
            if (!TextUtils.isEmpty(item.getUnionId()) && exposedIds.get(item.getUnionId()) == null) {
                exposedIds.put(item.getUnionId(), item);
                reportExposure("content_comment_exp", activity.getVideoId(), item);
            }
        }

        /**
         * Needs commentId from showCommentPopup. After a report it is cleared; when login is
         * required it is kept.
         */
        @Override
        public void onReport() {
            if (!ServerHandler.isLoggedIn()) {
                RegisterAndLoginActivity.showActivity(hostActivity,false,false);
            } else {
                hostActivity.sendEvent1WithComment(52109020, commentId);
                showReportPage("comment", commentId);
                commentId = null;
            }
        }

        /**
         * Puts copiedContent on the clipboard under the label "copyText", then clears it so a
         * later copy needs a new popup.
         */
        @Override
        public void onCopy() {
            hostActivity.sendEvent1WithComment(52109019, commentId);
            ClipboardManager cmb = (ClipboardManager) hostActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText("copyText", copiedContent));
            ToastUtils2.showShortToast(MyApplication.getAppContext(), "已复制");
            copiedContent = null;
        }

        /**
         * Sends a statistics event with the video id, type "video", the comment id as text and its
         * union id.
         */
        private void reportExposure(String extra, String videoId, Comment info) {
            HashMap<String, String> map = new HashMap<>();
            String commentId = info.getId() + "";
            map.put("item_id", videoId);
            map.put("item_type", "video");
            map.put("comment_id", commentId);
            map.put("comment_union_id", info.getUnionId());
            StatUtil.onStringIdEvent(extra, map);
        }
    }

    /**
     * Builds "回复 " + name + ": " + content with the name cut to width 12 by TextWidthUtil. Spans:
     * [0,2) is colored, then name length + 2 is bold, and the rest is normal. Example: name "Ann"
     * gives "回复 Ann: hi" (length 10), colored 0–2, bold 2–7 (" Ann:"), normal 7–10. Without a
     * named reply user, the plain content is returned.
     */
    private CharSequence buildReplyText2(Comment comment) {
        User replyUser = comment.getReplyUser();
        LogUtil.debug("VideoPlayWithCommentDetailFragment","replyUser != null  "+replyUser);
        if(replyUser!=null&&!TextUtils.isEmpty(replyUser.getName())) {
            String userName = TextWidthUtil.truncateByWidth(replyUser.getName(), 12);
            String builtStr = "回复 " + userName + ": " + comment.getContent();
            SpannableString string = new SpannableString(builtStr);
            int spanStart = 0;
            int spanEnd = 2;
            string.setSpan(new ForegroundColorSpan(Color.parseColor("#FF1962A7")), spanStart, spanEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spanStart = spanEnd;
            spanEnd = spanStart + userName.length() + 2;
            string.setSpan(new StyleSpan(Typeface.BOLD), spanStart, spanEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            spanStart = spanEnd;
            spanEnd = builtStr.length();
            string.setSpan(new StyleSpan(Typeface.NORMAL), spanStart, spanEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            return string;
        }else {
            return comment.getContent();
        }

    }

    /**
     * Binds one nested reply: an avatar and a single line made of the author mention, an optional
     * reply-target mention and the content.
     */
    private class ReplyAdapter extends BaseQuickAdapter<Comment, BaseViewHolder> {
        private ReplyAdapter() {
            super(R.layout.item_youxin_comment_reply);
            addChildClickViewIds(R.id.ivReply);
        }

        @Override
        protected void convert(BaseViewHolder holder, Comment item) {
            User user = item.getUser();
            User replyUser = item.getReplyUser();
            CircleImageView ivUserIcon = holder.getView(R.id.ivUserIcon);
            // The application context is used for image loading, and R.drawable.ic_avatar is the
            // placeholder.
            ImageLoader.loadImage(getContext().getApplicationContext(), user.getIconUrl(), R.drawable.ic_avatar, ivUserIcon);
            // "..." is appended only when the full name's width is over 12, the same width it is
            // cut to.
            String authorName = TextWidthUtil.truncateByWidth(user.getName(), 12);
            int authorNameWidth = TextWidthUtil.getTextWidth(user.getName());
            if (authorNameWidth > 12) {
                authorName += "...";
            }

            SpannableString ss;
            if (replyUser != null && replyUser.getName() != null) {
                String replyUserName = TextWidthUtil.truncateByWidth(replyUser.getName(), 12);
                int replyUserNameTextWidth = TextWidthUtil.getTextWidth(replyUser.getName());
                if (replyUserNameTextWidth > 12) {
                    replyUserName += "...";
                }
                // Text is author, the comment_reply string, ":", the target name, then the content
                // with no separator.
                String authorUserNameReplyUserColon = authorName + MyApplication.getToString(R.string.comment_reply) + ":";
                String fullContent = authorUserNameReplyUserColon + replyUserName + item.getContent();
                ss = new SpannableString(fullContent);
                ss.setSpan(new MentionSpan((Activity) getContext(), user.getUserId(), "#4A90E2"),
                        0, authorName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The target mention starts 3 characters past the end of the author name and spans
                // the shortened target name; everything after it is grey.
                int start = authorName.length() + 3;
                int end = start + replyUserName.length();
                ss.setSpan(new MentionSpan((Activity) getContext(), replyUser.getUserId(), "#4A90E2"), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF666666")), end, fullContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // Without a reply target, the line is "author:content": the author is a mention
                // and everything from the colon onward is grey.
                String fullContent = authorName + ":" + item.getContent();
                ss = new SpannableString(fullContent);
                ss.setSpan(new MentionSpan((Activity) getContext(), user.getUserId(), "#4A90E2"),
                        0, authorName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF666666")), authorName.length(), fullContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // The whole line lives in the view with id R.id.ivReply, which is also the child click
            // id the fragment listens to.
            TextView tvContent = holder.getView(R.id.ivReply);
            tvContent.setText(ss);
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Host callbacks: onStartComment when a reply target is chosen, onCommentFinish after each
     * send with its result, and onDeleteCommentSuccess after a successful delete.
     */
    public interface CommentListener {
        void onStartComment(String replyToUserName);

        void onCommentFinish(boolean success);

        void onDeleteCommentSuccess();
    }

    /**
     * Popup state: showCommentPopup sets these, and the adapter's onCopy and onReport read and
     * clear them.
     */
    private String copiedContent;
    private String commentId;
    private Integer commentUserId;

    /**
     * Stores the long-pressed comment's data, then opens the popup at the anchor. The report
     * option appears when not logged in, when the author id is null, or when the comment belongs
     * to someone else; for the user's own comment it is hidden.
     */
    public void showCommentPopup(final View anchor, String commentContent, String commentId, Integer commentUserId) {
        hostActivity.sendEvent(52109021);
        this.copiedContent = commentContent;
        this.commentId = commentId;
        this.commentUserId = commentUserId;
        CommentPopupWindow commentPopupWindow = new CommentPopupWindow(hostActivity, commentAdapter);
        if (!ServerHandler.isLoggedIn() || null == this.commentUserId || !this.commentUserId.equals(ServerHandler.getCurrentUserId())) {
            commentPopupWindow.showReportOption();
        } else {
            commentPopupWindow.hideReportOption();
        }

        // A transparent background drawable is set before the popup is shown at the anchor.
        commentPopupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));

        commentPopupWindow.showAt(anchor);
    }

    /**
     * Runs after onViewCreated, so the views it wires are already found. hostActivity must be
     * assigned before the adapter and listeners use it.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be a VideoCommentHostActivity, since it is cast directly and also used
        // as the comment listener.
        hostActivity = (VideoCommentHostActivity) getActivity();
        this.setCommentListener(hostActivity);
        slideIdText = hostActivity.slideId + "";
        commentAdapter = new CommentAdapter2(hostActivity);
        commentAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Takes the comment from the shared list by adapter position, which matches
                // because the adapter is filled from that list.
                Comment comment = comments.get(position);
                switch (view.getId()) {
                    case R.id.tvContent:
                        setReplyComment(comment, position);
                        break;
                    case R.id.tvLikeCount:
                        toggleLike((TextView) view, position, comment);
                        break;
                    case R.id.ivReply:
                        setReplyComment(comment, position);
                        break;
                    case R.id.iv_delete:
                        // Deleting needs a login; otherwise the login screen opens and nothing is
                        // sent.
                        if (!ServerHandler.isLoggedIn()) {
                            RegisterAndLoginActivity.showActivity(hostActivity, true, false);
                        } else {
                            deleteComment(position, comment);
                        }
                        break;
                }
            }
        });
        commentAdapter.setOnItemChildLongClickListener(new OnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.tvContent:
                        Comment comment = (Comment) adapter.getData().get(position);
                        if (comment.getUser() != null) {
                            showCommentPopup(view, comment.getContent(), comment.getId(), comment.getUser().getUserId());
                        }
                        break;
                }
                return false;
            }
        });

        commentRecyclerView.setLayoutManager(new LinearLayoutManager(hostActivity));
        commentRecyclerView.setAdapter(commentAdapter);
        // Pulling down reloads the first page; loadComments ends the refresh animation in both
        // outcomes.
        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                loadComments();
            }
        });
        loadComments();
    }

    /**
     * Sticky, so an event posted before registration is still delivered when the subscriber
     * registers; each event reloads the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN,sticky = true)
    public void refreshData(CommentChangedEvent event){
        execute();
    }

    /**
     * root_id is the union id of comments[replyPosition] when that index is inside the list,
     * otherwise replyTarget's. Example: the default replyPosition 0 answers the root comment. On
     * state 200 the list reloads and a CommentChangedEvent is posted.
     */
    @SuppressLint("AutoDispose")
    public void sendComment(String content) {
        String root_id;
        if(comments != null && replyPosition < comments.size()) {
            root_id = comments.get(replyPosition).getUnionId();
        } else {
            root_id = replyTarget.getUnionId();
        }
        CommentApi.INSTANCE.sendComment(
                this.reportTarget,
                slideIdText + "", content,
                ServerHandler.getCurrentUserId() + "",
                root_id,
                null
        )
        .subscribe(new Observer<BaseResponse<CommentResponse>>() {
            @Override
            public void onSubscribe(Disposable d) {
                hostActivity.getCompositeDisposables().add(d);
            }

            @Override
            public void onNext(BaseResponse<CommentResponse> response) {
                // The server message and error_msg are each toasted when present, before the state
                // is checked, so one response can show up to three toasts.
                if (ValidationUtils.isStringNotEmpty(response.msg)) {
                    ToastUtils2.showShortToast(response.msg + "");
                }
                if (response.data != null && response.data.error_msg != null) {
                    ToastUtils2.showShortToast(response.data.error_msg + "");
                }
                if (response.state == 200) {
                    execute();
                    EventBus.getDefault().post(new CommentChangedEvent());
                } else {
                    ToastUtils2.showShortToast("回复失败");
                }
                // onCommentFinish reports true only when state is 200.
                commentListener.onCommentFinish(response.state == 200);
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.showShortToast("回复失败");
                commentListener.onCommentFinish(false);
            }

            @Override
            public void onComplete() {

            }
        });
        // Reset right after subscribing, before the response arrives, so the next send answers the
        // root unless a new target is chosen.
        replyPosition = 0;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so layout params from the layout root are not applied.
        return inflater.inflate(R.layout.fragment_youxin_comment_list2, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        closeButton = (ImageView) view.findViewById(R.id.close);
        closeButton.setOnClickListener(this);
        titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText("评论详情");
        commentRecyclerView = (RecyclerView) view.findViewById(R.id.commentRecyclerView);
        refreshView = (VerticalPullToRefreshView) view.findViewById(R.id.refresh);
        // Only the pull-down header is enabled; further pages load from convert instead of a
        // footer.
        refreshView.setHeaderRefreshEnabled(true);
        refreshView.setFooterRefreshEnabled(false);
    }

    /**
     * Reloads when the fragment becomes visible again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        LogUtil.debug("VideoPlayWithCommentDetailFragment","onHiddenChanged" + hidden);
        if (!hidden) {
            execute();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onClick(View v) {
        // The close icon hands control to the host's back handling.
        if(R.id.close == v.getId()){
            hostActivity.onBackPressed();
        }
    }

    /**
     * Gives an empty string when the root comment or its user is missing.
     */
    public String getRootAuthorName() {
        if (rootComment != null && rootComment.getUser() != null) {
            return rootComment.getUser().getName();
        }
        return "";
    }
}
