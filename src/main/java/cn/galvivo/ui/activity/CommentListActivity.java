/*
 * Shows a paged list of comments for one target, named by the "prefix", "id" and "suffix" extras,
 * and lets the user post a comment or answer one. loadComments fetches the first page into the
 * shared comments list that CommentAdapter renders, and loadMoreComments appends later pages using
 * the last comment's seq as a cursor. Both run the fetch in an AsyncTask and change the list and
 * adapter only in onPostExecute. Each comment row holds a nested ReplyAdapter for its replies. A
 * result from the compose screen reloads the whole list, while a result from the reply screen
 * refetches only the comment kept in replyTarget and swaps in its replies.
 */
package cn.galvivo.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.R;
import cn.galvivo.callback.Callback;
import cn.galvivo.handler.LoginChecker;
import cn.galvivo.helper.ImageLoader2;
import cn.galvivo.ormlite.TimeFormatter;
import cn.galvivo.ormlite.model.Comment;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.activity.handler.listitem.CommentClickSpan;
import cn.galvivo.ui.activity.handler.listitem.CommentItemClickListener;
import cn.galvivo.ui.activity.handler.listitem.UserClickSpan;
import cn.galvivo.modules.main.ui.views.NameMedalView;
import cn.galvivo.ui.view.PullToRefreshView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ListUtil;

import java.util.ArrayList;
import java.util.List;

public class CommentListActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    private PullToRefreshView refreshView;
    /**
     * The same page size is passed to the first-page fetch and to every later page.
     */
    private Integer pageSize = 20;
    /**
     * When true, the first load ends by clicking the comment button, so the compose or login
     * screen opens once the list is shown.
     */
    private boolean showComment;

    private CommentAdapter commentAdapter;
    /**
     * Both loaders and the adapter share this list. The first-page load replaces the reference,
     * and later pages are appended to it in onPostExecute on the UI thread.
     */
    private List<Comment> comments = new ArrayList<>();

    private String prefix;
    private String suffix;
    /**
     * This is 0 when the launching intent has no "id" extra.
     */
    private Integer commentId;
    private Dialog progressDialog;
    /**
     * A content span's callback sets this when the user taps a reply. It is read when the reply
     * screen returns under request 1061, so that only this comment is refreshed.
     */
    private Comment replyTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);

        // These extras are passed on unchanged to the compose screen, to each fetch and to the
        // per-row click handlers.
        commentId = getIntent().getIntExtra("id", 0);
        prefix = getIntent().getStringExtra("prefix");
        suffix = getIntent().getStringExtra("suffix");
        showComment = getIntent().getBooleanExtra("comment", false);

        refreshView = (PullToRefreshView)findViewById(R.id.main_pull_refresh_view);
        refreshView.setOnHeaderRefreshListener(headerRefreshListener);
        refreshView.setOnFooterRefreshListener(footerRefreshListener);
        refreshView.setHeaderRefreshEnabled(true);
        refreshView.setFooterRefreshEnabled(true);

        listView = (ListView) findViewById(R.id.comment_list);
        commentAdapter = new CommentAdapter();
        listView.setAdapter(commentAdapter);

        commentButton = findViewById(R.id.comment_button);
        commentButton.setOnClickListener(this);

        // The first load shows a progress dialog. Passing the button makes onPostExecute click it
        // after the list is filled.
        loadComments(true, showComment? commentButton : null);
    }

    @Override
    public void onClick(View v) {
        if(v == commentButton) {
            // Logged-in users go to the compose screen under request 1005, which onActivityResult
            // answers by reloading. Other users go to login under 1002, and no result is handled
            // for that code here.
            if(LoginChecker.isLoggedIn()) {
                Intent intent = new Intent(this, Comment2Activity.class);
                intent.putExtra("id", commentId);
                intent.putExtra("prefix", prefix);
                intent.putExtra("suffix", suffix);
                this.startActivityForResult(intent, 1005);
            } else {
                this.startActivityForResult(new Intent(this, LoginActivity.class), 1002);
            }
        }
    }

    private View commentButton;

    private PullToRefreshView.HeaderRefreshListener headerRefreshListener = new PullToRefreshView.HeaderRefreshListener() {
        @Override
        public void onHeaderRefresh(PullToRefreshView view) {
            // A pull-down reloads the first page without a dialog and never opens the compose
            // panel.
            loadComments(false, null);
        }
    };

    private PullToRefreshView.OnFooterRefreshListener footerRefreshListener = new PullToRefreshView.OnFooterRefreshListener() {
        @Override
        public void onFooterRefresh(PullToRefreshView view) {
            loadMoreComments();
        }
    };

    /**
     * needProgress decides whether a modal dialog is shown. A non-null showCommentPanel is clicked
     * after the fetch returns.
     */
    private void loadComments(boolean needProgress, final View showCommentPanel) {
        if(needProgress) {
            progressDialog = AppUtil.showProgressDialog(this, MyApplication.getResString(R.string.comment_list_loading));
        }

        new AsyncTask<String, Integer, Integer>() {

            private List<Comment> fetched;

            @Override
            protected Integer doInBackground(String... params) {
                // A null cursor asks for the newest page.
                fetched = LoginChecker.getComments(prefix, commentId, suffix, null, pageSize, false);

                return 1;
            }

            @Override
            protected void onPostExecute(Integer result) {
                AppUtil.safeDismiss(progressDialog);
                if(result == 1) {
                    // A null or empty page leaves the current list and adapter untouched, so the
                    // old comments stay on screen.
                    if(ListUtil.isNotEmpty(fetched)) {
                        comments = fetched;
                        Intent intent = new Intent();
                        // The newest comment's content and author go back to the caller as this
                        // screen's result.
                        intent.putExtra("commentRecently", comments.get(0).getContent());

                        intent.putExtra("commentName", comments.get(0).getUserName());

                        setResult(RESULT_OK, intent);

                        commentAdapter.notifyDataSetChanged();
                    }

                    // This runs even when the page came back empty, so the compose screen still
                    // opens over an empty list.
                    if (showCommentPanel != null) {
                        showCommentPanel.performClick();
                    }
                }

                // This is always called, so the pull header resets even after the initial load
                // that no pull started.
                refreshView.onHeaderRefreshComplete();
            }
        }.execute();
    }

    /**
     * Pages are keyed by the seq of the last loaded comment. If the list ends with seq 57, the
     * request passes "57" and the returned page is appended.
     */
    private void loadMoreComments() {
        new AsyncTask<String, Integer, Integer>() {

            private List<Comment> fetched;

            @Override
            protected Integer doInBackground(String... params) {
                // With no comments there is no cursor. Returning -1 skips the append but still
                // resets the footer.
                if(ListUtil.isEmpty(comments)) {
                    return -1;
                }

                Comment last = comments.get(comments.size() - 1);
                if(last == null) {
                    return -1;
                }

                String seq = String.valueOf(last.getSeq());

                fetched = LoginChecker.getComments(prefix, commentId, suffix, seq, pageSize, false);
                if(ListUtil.isNotEmpty(fetched)) {
                    // The page is appended in onPostExecute, on the UI thread, right before the
                    // adapter is told of the change.
                    return 1;
                }

                // An empty page leaves the list as it is.
                return -1;
            }

            @Override
            protected void onPostExecute(Integer result) {
                if(result == 1) {
                    comments.addAll(fetched);
                    commentAdapter.notifyDataSetChanged();
                }

                // This runs on every outcome, so the footer spinner always stops.
                refreshView.onFooterRefreshComplete();
            }
        }.execute();
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data){
        // The user posted a comment, so the first page is reloaded behind a progress dialog.
        if(requestCode==1005 && resultCode==RESULT_OK){
            loadComments(true, null);
        } else if(requestCode == 1061 && resultCode == RESULT_OK && replyTarget!=null) {

            // Only the tapped comment is fetched again, by its server id. Its reply list is
            // replaced in place, so the list position and the other rows stay the same.
            new AsyncTask<String, Integer, Comment>() {
                @Override
                protected Comment doInBackground(String... params) {
                    return LoginChecker.getComment(prefix, replyTarget.getIdInServer());
                }

                @Override
                protected void onPostExecute(Comment result) {
                    // A null result leaves the old replies on screen.
                    if(result != null) {
                        replyTarget.setReplies(result.getReplies());
                        commentAdapter.notifyDataSetChanged();
                    }
                }
            }.execute();
        }
    }

    /**
     * Row views are recycled. createItemView builds the view and stores a CommentViewHolder under
     * R.id.holder, and bindComment refills it for whichever comment the position now holds.
     */
    public class CommentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return comments.size();
        }

        public Comment getComment(int position) {
            return comments.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getComment(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View itemView, ViewGroup parent) {

            final Comment comment = getComment(position);

            if (itemView == null) {
                itemView = createItemView();
            }

            // A new listener is made on every bind, so a recycled row gets a handler for its
            // current comment.
            CommentItemClickListener listener = new CommentItemClickListener(CommentListActivity.this, comment, prefix, commentId, suffix);
            bindComment(CommentListActivity.this, comment, itemView, listener);

            return itemView;
        }

        private void bindComment(final Activity context, final Comment comment, View itemView, CommentItemClickListener listener) {
            // itemView must come from createItemView, because the holder tag is what links the
            // row's child views.
            final CommentViewHolder holder = (CommentViewHolder) itemView.getTag(R.id.holder);

            holder.divider.setOnClickListener(listener);

            ImageLoader2.load(holder.avatarView, comment.getUserIcon(), null, R.drawable.comment_list_default_avatar, false);
            holder.avatarView.setOnClickListener(listener);

            // The User is built only from the comment's own fields, so the name medal can show the
            // name and VIP state without another lookup.
            User user = new User();
            user.setIdInServer(comment.getUserId());
            user.setName(comment.getUserName());
            user.setVip(comment.getUserVip());
            holder.nameMedal.setUser(user);

            // For a reply, the target's name becomes a span that opens that user. The text becomes
            // a span that starts the reply flow.
            if(comment.getReplyId() != null) {
                String s = MyApplication.getResString(R.string.comment_list_reply_prefix) + comment.getReplyName() + "："+comment.getContent();
                SpannableString spannableString=new SpannableString(s);
                // Offsets assume the reply prefix resource is exactly 2 characters. The name span
                // also covers the following full-width colon (+1), so the content span starts
                // right after that colon. With name "ab" and content
                // "hi": name span 2..5, content span 5..7.
                int start=2;
                int end=start+comment.getReplyName().length()+1;
                spannableString.setSpan(new UserClickSpan(context, comment.getReplyId(), "#b4b4b4"), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start=end;
                end+=comment.getContent().length();
                spannableString.setSpan(new CommentClickSpan(context, comment, commentId, prefix, suffix, "#000000", new Callback() {
                    @Override
                    public void call(Object... args) {
                        // The comment is remembered so onActivityResult can refresh its replies
                        // after request 1061 returns.
                        replyTarget = comment;
                    }
                }), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.contentText.setText(spannableString);
                // LinkMovementMethod is what lets the clickable spans receive taps.
                holder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                holder.contentText.setText(comment.getContent());
            }

            itemView.setOnClickListener(listener);

            holder.timeText.setText(TimeFormatter.getMySringTime(comment.getCreatedAt()));

            // The divider above the nested list is hidden when the comment has no replies.
            holder.repliesDivider.setVisibility(ListUtil.isNotEmpty(comment.getReplies())? View.VISIBLE : View.GONE);
            // Each row owns the one ReplyAdapter made in createItemView, and rebinding only swaps
            // its data.
            ReplyAdapter replyAdapter = ((ReplyAdapter)holder.repliesList.getAdapter());
            replyAdapter.setReplies(comment.getReplies());
        }

        private View createItemView() {
            View itemView = LayoutInflater.from(CommentListActivity.this).inflate(R.layout.item_comment_list, null);

            final CommentViewHolder holder = new CommentViewHolder();
            holder.divider = itemView.findViewById(R.id.divider);
            holder.avatarView = (ImageView) itemView.findViewById(R.id.item_user_avatar);
            // 用户昵称勋章
            holder.nameMedal = (NameMedalView) itemView.findViewById(R.id.name_medal_view);
            holder.nameMedal.setNameSize(16.0F);
            holder.nameMedal.setNameColor("#b4b4b4");
            holder.contentText = (TextView) itemView.findViewById(R.id.item_comment);
            holder.timeText = (TextView) itemView.findViewById(R.id.item_time);

            holder.repliesList = (ListView) itemView.findViewById(R.id.replies_list);
            holder.repliesDivider = itemView.findViewById(R.id.replies_divider);
            ReplyAdapter replyAdapter = new ReplyAdapter();
            holder.repliesList.setAdapter(replyAdapter);

            itemView.setTag(R.id.holder, holder);
            return itemView;
        }

        public class CommentViewHolder {
            public View divider;
            public ImageView avatarView;
            public NameMedalView nameMedal;
            public TextView contentText;
            public TextView timeText;
            public View repliesDivider;
            public ListView repliesList;
        }
    }

    /**
     * Renders one comment's replies as "name : content", with the name in grey.
     */
    public class ReplyAdapter extends BaseAdapter {

        private List<Comment> replies = new ArrayList<>();

        public class ReplyViewHolder {
            TextView replyText;
        }

        @Override
        public Object getItem(int position) {
            return getReply(position);
        }

        /**
         * The given list is kept by reference and the view redraws at once. The list must not be
         * null, because getCount calls size on it.
         */
        public void setReplies(List<Comment> replies) {
            this.replies = replies;

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return replies.size();
        }

        public Comment getReply(int position) {
            return replies.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ReplyViewHolder holder = null;
            if(convertView == null) {
                holder = new ReplyViewHolder();
                // The reply layout's root is the TextView itself, so the inflated view is cast
                // directly.
                convertView = LayoutInflater.from(CommentListActivity.this).inflate(R.layout.item_comment_list_reply, parent, false);
                holder.replyText = (TextView)convertView;
                convertView.setTag(holder);
            } else {
                holder = (ReplyViewHolder)convertView.getTag();
            }

            Comment reply = getReply(position);

            String text = reply.getUserName()+" : "+reply.getContent();
            // The grey span ends at the first colon. For name "Ann" and content "ok" the text is
            // "Ann : ok", index is 4, and "Ann " is grey.
            int index = text.indexOf(":");
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#b4b4b4")), 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.replyText.setText(builder);
            return convertView;
        }
    }
}
