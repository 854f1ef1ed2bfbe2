/*
 * Shows one post with its header and a paged, two-section list of replies, and lets the user
 * reply, like, delete, report and share. onCreate wires the views and starts two independent
 * requests: loadDetail fills helpDetail and the header, and loadReplies fills replyBean, which
 * ReplyAdapter renders as top replies followed by all replies. Position bookkeeping is shared:
 * ReplyAdapter.getAdapterItemCount recomputes topReplyCount and hasTopReplies, and the binders,
 * sendReply and the delete callbacks use those values plus headerCount to map list positions to
 * adapter rows. startReply stores the reply target in activity fields that sendReply reads later,
 * so a send uses the target chosen last.
 */
package cn.galvivo.modules.main.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import api.ApiClient;

import app.social.MentionSpan;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.eventbus.PostDeleteEvent;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.im.model.bean.SimpleUser;

import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.main.model.bean.CommentResponse;
import cn.galvivo.modules.main.model.bean.HelpDeleteCommentRequest;
import cn.galvivo.modules.main.model.bean.HelpDetailBean;
import cn.galvivo.modules.main.model.bean.HelpReplyBean;
import cn.galvivo.modules.main.model.bean.HelpReplyRequest;
import cn.galvivo.modules.main.model.bean.RequestShareBody;
import cn.galvivo.modules.main.ui.views.HelpDetailHeaderView;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.ormlite.OrmliteUtils;
import cn.galvivo.ui.activity.CommonShareActivity;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import navigation.PushJumpHandler;

import org.greenrobot.eventbus.EventBus;

import popup.PopItem;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles its own bottom-bar, input and menu clicks through onClick; the row holders defined below
 * handle their own clicks.
 */
public class HelpDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Sort values sent to the server as the reply order; curStyle holds one of them and the
     * section's sort button toggles between them.
     */
    public static final String STYLE_NEW = "newest";
    public static final String STYLE_OLD = "oldest";

    /**
     * View references are looked up once in onCreate and reused by the click handlers and
     * callbacks.
     */
    public RecyclerView recyclerView;
    public View emptyView;
    public TextView replyEntry;
    public TextView shareButton;

    /**
     * Container for the reply input; setInputVisible shows and hides it together with the soft
     * keyboard.
     */
    public View inputLayout;
    public TextView cancelButton;
    public TextView sendButton;
    public EditText commentInput;

    /**
     * Starts as the oldest-first order; each loadReplies call sends the value current at call time
     * and compares it again when the response arrives.
     */
    public String curStyle = STYLE_OLD;
    /**
     * Number of rows the adapter shows ahead of the reply rows, the single header view; it is
     * added to a combined list position to get the adapter row, so reply 0 is row 1.
     */
    public int headerCount = 1;
    /**
     * List positions that have already triggered a next-page load, so binding the same row again
     * does not fire a duplicate request; cleared whenever a first page replaces replyBean.
     */
    public Set<Integer> loadedPositions = new HashSet<>();
    /**
     * Built on the first tap of the more button and reused afterwards, so its items reflect
     * helpDetail.owner as it was at that first tap.
     */
    public BottomPopDialog moreDialog;
    public HelpDetailHeaderView headerView;

    /**
     * Renders replyBean; created in onCreate before any request is sent, since the reply callbacks
     * notify it directly.
     */
    public ReplyAdapter replyAdapter;

    /**
     * Null until loadDetail succeeds; onClick returns early while it is null.
     */
    public HelpDetailBean helpDetail;
    /**
     * Holds both reply sections; a first-page load replaces it, later pages append to it, and
     * replies, likes and deletes mutate it in place.
     */
    public HelpReplyBean replyBean;

    /**
     * Post id from the launching intent; every request on this screen is keyed by it, and
     * reporting the post parses it as an int.
     */
    public String id;

    /**
     * Null when the reply targets the post itself from the bottom entry, which sends sendReply
     * down the full-reload path.
     */
    public String repliedCommentId;// 回复的是哪一个评论
    /**
     * Null unless the reply answers a second-level reply; set together with the two fields around
     * it by startReply.
     */
    public HelpReplyBean.HelpSecondReply repliedSecondReply;// 回复的哪一个二级回复
    /**
     * Combined list position without headerCount, so top replies come first and all_replies follow
     * after topReplyCount entries.
     */
    public int repliedPosition;// 回复的哪一个评论在列表的位置

    /**
     * Both values are overwritten on every getAdapterItemCount call and read elsewhere as the
     * current section split.
     */
    public int topReplyCount;// 头部评论数量
    public boolean hasTopReplies;// 头部评论是否存在

    /**
     * Colour string given to every MentionSpan built for the second-level replies.
     */
    public String highlightColor = "#5a79ac";

    /**
     * Passes the post id under the "id" extra that onCreate reads; shouldDelay is handed to
     * PushJumpHandler unchanged.
     */
    public static void showActivity(Context context, String id, boolean shouldDelay) {
        Intent intent = new Intent(context, HelpDetailActivity.class);
        intent.putExtra("id", id);
        PushJumpHandler.startActivity(context, intent, shouldDelay);
    }

    /**
     * With reset false, the cursor is the seq of the last loaded all-replies entry, so the server
     * returns the page after it; with reset true, or when nothing is loaded yet, seq stays null
     * and the response replaces replyBean entirely. Pages are requested 20 at a time in the
     * current sort order.
     */
    public final void loadReplies(boolean reset, boolean showDialog) {
        String seq = null;
        if (!reset && replyBean != null && replyBean.all_replies != null
                && ValidationUtils.isCollectionNotEmpty(replyBean.all_replies.replies)) {
            seq = replyBean.all_replies.replies.get(replyBean.all_replies.replies.size() - 1).seq;
        }

        // showDialog is true only for sort changes; scroll paging and post-send reloads load
        // silently.
        final Dialog progress = showDialog ?
                AppUtil.showProgressDialog(activity, "正在加载...") : null;
        // Copies captured by the callback: finalSeq tells whether this was a first page, and
        // finalStyle lets the response be checked against a sort change made while it was in
        // flight.
        final String finalSeq = seq;
        final String finalStyle = curStyle;

        ApiClient.getInstance().getApiService().getReplies(id, seq, 20, curStyle)
                .enqueue(new Callback<BaseResponse<HelpReplyBean>>() {
                    @Override
                    public void onFailure(Call<BaseResponse<HelpReplyBean>> call, Throwable t) {
                        // On network failure only the dialog is dismissed; the list and
                        // loadedPositions stay as they were.
                        AppUtil.safeDismiss(progress);
                    }

                    @Override
                    public void onResponse(Call<BaseResponse<HelpReplyBean>> call,
                                           Response<BaseResponse<HelpReplyBean>> res) {
                        AppUtil.safeDismiss(progress);
                        // A response for a sort order that is no longer selected is dropped.
                        if (!finalStyle.equals(curStyle)) {
                            return;
                        }
                        // A missing body or missing data leaves the current list untouched.
                        if (res != null && res.body() != null) {
                            if (res.body().data != null) {
                                HelpReplyBean data = res.body().data;
                                // A null cursor means a first page, so the whole bean is swapped
                                // and previously triggered positions are forgotten, letting the
                                // new list page again from its own positions.
                                if (finalSeq == null) {
                                    loadedPositions.clear();
                                    replyBean = data;
                                    replyAdapter.notifyDataSetChanged();
                                } else {
                                    // An empty page changes nothing, and because the trigger row
                                    // is already in loadedPositions no further page is requested
                                    // while the list length stays the same.
                                    if (ValidationUtils.isCollectionNotEmpty(data.all_replies.replies)) {
                                        int startPos = replyBean.all_replies.replies.size();
                                        replyBean.all_replies.replies.addAll(data.all_replies.replies);
                                        // Adapter positions are list positions shifted by
                                        // topReplyCount for the top replies and headerCount for
                                        // the header view. For example, with no top replies, 20
                                        // rows loaded and 20 more arriving, rows 21 to 40 are
                                        // inserted.
                                        replyAdapter.notifyItemRangeInserted(startPos + topReplyCount + headerCount,
                                                data.all_replies.replies.size());
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Fetches the post itself: a state of 200 with data stores it and redraws the header, any
     * other state closes the screen, and a server message is toasted in both cases. Network
     * failures leave helpDetail as it was.
     */
    public final void loadDetail() {
        ApiClient.getInstance().getApiService().getPostDetail(id).enqueue(
                new Callback<BaseResponse<HelpDetailBean>>() {
                    @Override
                    public void onFailure(Call<BaseResponse<HelpDetailBean>> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<BaseResponse<HelpDetailBean>> call,
                                           Response<BaseResponse<HelpDetailBean>> res) {
                        if (res != null && res.body() != null) {
                            BaseResponse response = res.body();
                            // Only state 200 counts as success; a 200 with no data leaves the
                            // screen as it is.
                            if(response.state==200) {
                                HelpDetailBean data = res.body().data;
                                if (data != null) {
                                    helpDetail = data;
                                    refreshHeader();
                                }
                            }else{
                                // Any other state closes the activity; the message check below
                                // still runs after this branch, so its text is toasted as the
                                // screen closes.
                                finish();
                            }
                            if (ValidationUtils.isStringNotEmpty(response.msg)) {
                                ToastUtils2.showShortToast(activity, response.msg);
                            }
                        }
                    }
                });
    }

    /**
     * Redraws the header from the current helpDetail; callers set helpDetail first.
     */
    public final void refreshHeader() {
        headerView.setData(helpDetail, true);
    }

    /**
     * Sends desc as a reply to whatever startReply recorded: the post when repliedCommentId is
     * null, a comment, or a second-level reply within a comment. On success the input is cleared;
     * a reply to a comment that comes back with an id is inserted locally, anything else triggers
     * a full reload.
     */
    public final void sendReply(final String desc) {
        HelpReplyRequest request = new HelpReplyRequest();
        request.replied_comment_id = repliedCommentId;
        // For a second-level target both the parent comment id and the second reply's id are sent.
        if (repliedSecondReply != null) {
            request.replied_second_comment_id = repliedSecondReply.id;
        }
        request.desc = desc;
        ApiClient.getInstance().getApiService().replyPost(id, request)
                .enqueue(new Callback<BaseResponse<CommentResponse>>() {
                    @Override
                    public void onFailure(Call<BaseResponse<CommentResponse>> call, Throwable t) {
                        ToastUtils2.showShortToast(activity, "回复发送失败");
                    }

                    @Override
                    public void onResponse(Call<BaseResponse<CommentResponse>> call,
                                           Response<BaseResponse<CommentResponse>> res) {
                        if (res != null && res.body() != null) {
                            // Messages are toasted before the state check, so server text is shown
                            // even when the send is rejected.
                            String msg = res.body().msg;
                            if (ValidationUtils.isStringNotEmpty(msg)) {
                                ToastUtils2.showShortToast(activity, msg);
                            }
                            if (res.body().state == 200) {
                                // The input is cleared only on success, so a rejected reply can be
                                // resent from the same text.
                                commentInput.setText("");
                                // A local insert needs a comment target and a returned id; replies
                                // to the post itself always take the reload path.
                                if (repliedCommentId != null && res.body().data != null
                                        && res.body().data.id != null) {
                                    // 回复成功, 并且返回了回复的id, 那么只刷新当前的即可
                                    String newId = res.body().data.id;
                                    // The local entry is built from the returned id, the sent text
                                    // and the current user, so it can be shown without refetching
                                    // the thread.
                                    HelpReplyBean.HelpSecondReply newReply = new HelpReplyBean.HelpSecondReply();
                                    newReply.id = newId;
                                    newReply.content = desc;

                                    newReply.user = new HelpDetailBean.HelpDetailUser();
                                    // The user id is stored as a string, the same form the menus
                                    // compare against when deciding whether a reply is the
                                    // viewer's own.
                                    newReply.user.id = ServerHandler.getCurrentUserId() + "";
                                    newReply.user.name = ServerHandler.getCurrentUser().getName();

                                    // Answering a second-level reply records that reply's author
                                    // as reply_user, which SecondReplyAdapter renders as the
                                    // target name.
                                    if (repliedSecondReply != null) {
                                        newReply.reply_user = repliedSecondReply.user;
                                    }

                                    // repliedPosition is a combined list position: below the
                                    // top-replies size it indexes top_replies, otherwise
                                    // all_replies after subtracting topReplyCount. With 2 top
                                    // replies and repliedPosition 5, the target is all_replies
                                    // entry 3, redrawn at adapter row 6.
                                    HelpReplyBean.HelpReplyDetail topReply = null;
                                    if (replyBean.top_replies != null
                                            && ValidationUtils.isCollectionNotEmpty(replyBean.top_replies.replies)
                                            && repliedPosition < replyBean.top_replies.replies.size()) {
                                        topReply = replyBean.top_replies.replies.get(repliedPosition);
                                    } else {
                                        topReply = replyBean.all_replies.replies.get(repliedPosition - topReplyCount);
                                    }
                                    if (topReply != null) {
                                        // The new reply goes to the front of the comment's list,
                                        // so it is the first one SecondReplyAdapter shows;
                                        // reply_count feeds the view-all label.
                                        topReply.reply_count += 1;
                                        topReply.replies.add(0, newReply);
                                        // Only that comment's row is redrawn; its adapter row is
                                        // the combined position plus headerCount.
                                        replyAdapter.notifyItemChanged(repliedPosition + headerCount);
                                    }
                                } else {
                                    // 否则直接刷新列表
                                    loadReplies(true, false);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * The adapter and header are set up before loadDetail and loadReplies start, because their
     * callbacks call refreshHeader and replyAdapter directly.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558587);

        // Every request and report on this screen uses this id.
        id = getIntent().getStringExtra("id");

        // The more button opens the post menu handled in onClick.
        findViewById(R.id.tv_more).setOnClickListener(this);

        // 头部
        headerView = new HelpDetailHeaderView(activity);

        // 评论列表
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(HelpDetailActivity.this,
                RecyclerView.VERTICAL, false));
        replyAdapter = new ReplyAdapter();
        recyclerView.setAdapter(replyAdapter);
        // The header view is attached to the adapter here; headerCount assumes this single header
        // ahead of the reply rows.
        replyAdapter.setHeaderView(headerView, recyclerView);

        emptyView = findViewById(R.id.emptyView);

        // 底部悬浮布局
        replyEntry = findViewById(R.id.replyEntry);
        replyEntry.setOnClickListener(this);
        shareButton = findViewById(R.id.shareButton);
        shareButton.setOnClickListener(this);
        inputLayout = findViewById(R.id.inputLayout);
        // Taps on inputBg close the input, the same as cancelButton.
        findViewById(R.id.inputBg).setOnClickListener(this);
        cancelButton = findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(this);
        sendButton = findViewById(R.id.sendButton);
        sendButton.setOnClickListener(this);
        commentInput = findViewById(R.id.commentInput);
        // Only afterTextChanged does work; the other two callbacks are required by TextWatcher.
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // At 100 or more characters a warning toast appears on each change; this watcher
                // does not alter the editable.
                if (editable.length() >= 100) {
                    ToastUtils2.showShortToast(activity, "评论不可超过100字符");
                }
                // Keeps the send button colour in step with whether the input has text.
                updateSendButton();
            }
        });

        // The two requests run in parallel and may finish in either order; the reply list can
        // render before helpDetail exists.
        loadDetail();
        loadReplies(true, false);
    }

    /**
     * Shows or hides the input bar and opens or closes the soft keyboard on commentInput with it.
     */
    public final void setInputVisible(boolean visible) {
        if (visible) {
            inputLayout.setVisibility(View.VISIBLE);
            AppUtil.showKeyBoard(commentInput);
        } else {
            inputLayout.setVisibility(View.GONE);
            AppUtil.closeKeyBoard(commentInput);
        }
    }

    /**
     * Records the reply target for sendReply and opens the input; logged-out users are sent to the
     * login screen instead and the previous target is kept. position is the parent comment's
     * combined list position, replyId its id, and secondReply the second-level reply being
     * answered, or null.
     */
    public final void startReply(final int position, final String replyId,
                            final HelpReplyBean.HelpSecondReply secondReply) {
        if (ServerHandler.isLoggedIn()) {
            repliedPosition = position;
            repliedCommentId = replyId;
            repliedSecondReply = secondReply;
            setInputVisible(true);
        } else {
            RegisterAndLoginActivity.showActivity(activity, false, false);
        }
    }

    @Override
    public void onClick(View v) {
        // Every action here needs the post loaded, including closing the input and sharing, so
        // taps before loadDetail succeeds do nothing.
        if (helpDetail == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.inputBg:
            case R.id.cancelButton:
                setInputVisible(false);
                break;
            case R.id.tv_more:
                // Built once; the owner check below runs only on this first build.
                if (moreDialog == null) {
                    moreDialog = new BottomPopDialog(activity);
                    List<PopItem> items = new ArrayList<>();
                    // Only the post owner gets a delete item; report and cancel are always
                    // present.
                    if (helpDetail.owner) {
                        items.add(new PopItem("delete", "删除"));
                    }
                    items.add(new PopItem("report", "举报"));
                    // The cancel key has no case in the listener, so choosing it runs no action
                    // here.
                    items.add(new PopItem("cancel", "取消"));
                    moreDialog.setItems(items);

                    moreDialog.setOnItemClickListener(new PopDialog.OnItemClickListener2() {
                        @Override
                        public void onItemClick(PopItem item) {
                            switch (item.getKey()) {
                                case "report":
                                    // The post is reported by its id parsed as an int, with type
                                    // "post_bar".
                                    VideoReportActivity.showActivity(activity,
                                            Integer.parseInt(id), "post_bar");
                                    break;
                                case "delete":
                                    //墙帖删除
                                    final Dialog progress = AppUtil.showProgressDialog(activity, "正在提交...");
                                    // Deleting the post: on state 200 a PostDeleteEvent with an
                                    // empty string is posted to EventBus for subscribers
                                    // elsewhere, then this screen closes.
                                    ApiClient.getInstance().getApiService().deletePostOrComment(id)
                                            .enqueue(new Callback<BaseResponse<EmptyResponse>>() {
                                                @Override
                                                public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {
                                                    AppUtil.safeDismiss(progress);
                                                }

                                                @Override
                                                public void onResponse(Call<BaseResponse<EmptyResponse>> call,
                                                                       Response<BaseResponse<EmptyResponse>> res) {
                                                    // The progress dialog is dismissed first in both
                                                    // callbacks, whatever the outcome.
                                                    AppUtil.safeDismiss(progress);
                                                    if (res != null && res.body() != null) {
                                                        if (res.body().state == 200) {
                                                            EventBus.getDefault().post(new PostDeleteEvent(""));
                                                            finish();
                                                        }
                                                        // The server message is toasted whether or not the
                                                        // deletion succeeded.
                                                        if (ValidationUtils.isStringNotEmpty(res.body().msg)) {
                                                            ToastUtils2.showShortToast(activity, res.body().msg);
                                                        }
                                                    }
                                                }
                                            });
                                    break;
                            }
                        }
                    });
                }
                moreDialog.show();
                break;
            case R.id.replyEntry:
                // The bottom entry targets the post itself: position 0 and no comment id, so
                // sendReply reloads the list after sending.
                startReply(0, null, null);
                break;
            case R.id.sendButton:
                String desc = commentInput.getText().toString();
                // Empty text is not sent and leaves the input open; otherwise the input closes
                // right away, before the request completes.
                if (ValidationUtils.isStringNotEmpty(desc)) {
                    sendReply(desc);
                    setInputVisible(false);
                }
                break;
            case R.id.shareButton:
                // Shares with the post id as a string and kind "post_bar_v2".
                RequestShareBody req = new RequestShareBody();
                req.id = id + "";
                req.kind = "post_bar_v2";
                CommonShareActivity.Companion.start(activity,req);
                break;
            default:
                break;
        }
    }

    /**
     * Dark text when the input has any text, grey when empty; the send handler applies the same
     * emptiness check.
     */
    public final void updateSendButton() {
        if (ValidationUtils.isStringNotEmpty(commentInput.getText().toString())) {
            sendButton.setTextColor(Color.parseColor("#333435"));
        } else {
            sendButton.setTextColor(Color.parseColor("#8e9197"));
        }
    }

    /**
     * Flattens the two reply sections into one list: positions 0 to topReplyCount minus 1 are top
     * replies, the rest are all_replies shifted by topReplyCount. The first row of each section
     * also shows that section's title bar.
     */
    public class ReplyAdapter extends BaseRecyclerAdapter<ReplyHolder> {

        @Override
        public int getAdapterItemCount() {
            // Besides counting, this resets and recomputes topReplyCount and hasTopReplies, which
            // onBindViewHolder, sendReply and the delete callbacks read. With 3 top replies and 20
            // others it returns 23 and sets topReplyCount to 3; null or empty sections count as
            // zero.
            topReplyCount = 0;
            hasTopReplies = false;
            int size = 0;
            // A null replyBean, before the first page arrives, gives zero rows.
            if (replyBean != null) {
                // 头部评论+全部评论
                if (replyBean.top_replies != null
                        && ValidationUtils.isCollectionNotEmpty(replyBean.top_replies.replies)) {
                    topReplyCount = replyBean.top_replies.replies.size();
                    hasTopReplies = true;

                    size += topReplyCount;
                }
                if (replyBean.all_replies != null
                        && ValidationUtils.isCollectionNotEmpty(replyBean.all_replies.replies)) {
                    size += replyBean.all_replies.replies.size();
                }
            }
            return size;
        }

        @Override
        public ReplyHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean selfType) {
            // Holders created here look up all child views; the layout is inflated without
            // attaching it to parent.
            return new ReplyHolder(
                    LayoutInflater.from(activity).inflate(2131559380, parent, false), true);
        }

        @Override
        public ReplyHolder getViewHolder(View itemView) {
            // Holders from getViewHolder are built with init false, so their view fields stay
            // null.
            return new ReplyHolder(itemView, false);
        }

        /**
         * Binds the row at combined list position originPosition, then checks whether this bind
         * should fetch the next page.
         */
        @Override
        public void onBindViewHolder(ReplyHolder holder, @SuppressLint("RecyclerView") int originPosition, boolean selfPosition) {
            HelpReplyBean.HelpReplyDetail replyDetail = null;
            // hasTopReplies guards the first branch, so with no top replies every position maps
            // straight into all_replies.
            if (hasTopReplies && originPosition < topReplyCount) {
                // 头部评论
                HelpReplyBean.HelpReplyInfo topReplyInfo = replyBean.top_replies;
                replyDetail = topReplyInfo.replies.get(originPosition);

                // The first top reply carries the top section's title and count; its sort button
                // is hidden because only all_replies follows curStyle.
                if (originPosition == 0) {
                    holder.headerLayout.setVisibility(View.VISIBLE);
                    holder.headerDivider.setVisibility(View.VISIBLE);
                    holder.titleView.setText(topReplyInfo.title);
                    holder.countView.setText("(" + topReplyInfo.count + ")");
                    holder.styleButton.setVisibility(View.GONE);
                } else {
                    holder.headerLayout.setVisibility(View.GONE);
                    holder.headerDivider.setVisibility(View.GONE);
                }
            } else {
                // 全部评论
                HelpReplyBean.HelpReplyInfo allReplyInfo = replyBean.all_replies;
                replyDetail = allReplyInfo.replies.get(originPosition - topReplyCount);
                // The first all-replies row carries the section title, count and sort button,
                // whose icon follows curStyle.
                if (originPosition == topReplyCount) {
                    holder.headerLayout.setVisibility(View.VISIBLE);
                    holder.headerDivider.setVisibility(View.VISIBLE);
                    holder.titleView.setText(allReplyInfo.title);
                    holder.countView.setText("(" + allReplyInfo.count + ")");
                    holder.styleButton.setVisibility(View.VISIBLE);
                    holder.styleButton.setImageResource(
                            curStyle.equals(STYLE_NEW) ? 2131233817 : 2131233818);
                } else {
                    holder.headerLayout.setVisibility(View.GONE);
                    holder.headerDivider.setVisibility(View.GONE);
                }
            }

            // The holder keeps the bound reply and its combined position so its click handlers act
            // on the right entry.
            holder.detail = replyDetail;
            holder.position = originPosition;

            HelpDetailBean.HelpDetailUser user = replyDetail.user;

            // The author's id is parsed as an int for the avatar view.
            holder.headIcon.setUserInfo(Integer.parseInt(user.id), user.icon_url, user.vip);
            holder.nameView.setText(user.name);

            // floorView shows the user's tag only when one is present.
            if (ValidationUtils.isStringNotEmpty(user.tag)) {
                holder.floorView.setVisibility(View.VISIBLE);
                holder.floorView.setText(user.tag);
            } else {
                holder.floorView.setVisibility(View.GONE);
            }

            // timeView receives the floor text, contentView the creation time formatted through
            // OrmliteUtils, and moreButton below the reply text.
            holder.timeView.setText(replyDetail.floor);
            if (ValidationUtils.isStringNotEmpty(replyDetail.created_at)) {
                Date date = DateUtils.parseDateTime(replyDetail.created_at);
                holder.contentView.setText(OrmliteUtils.getMySringTime(date));
            }

            holder.moreButton.setText(replyDetail.content);

            holder.likeButton.setSelected(replyDetail.liked);
            // Zero or negative like counts show the label text instead of a number.
            if (replyDetail.like_count <= 0) {
                holder.likeButton.setText("点赞");
            } else {
                holder.likeButton.setText(replyDetail.like_count + "");
            }

            List<HelpReplyBean.HelpSecondReply> secondReplies = replyDetail.replies;

            // Set on every bind, including rows with no second-level replies, so the nested
            // adapter always knows which comment row it belongs to.
            holder.repliesAdapter.parentPosition = originPosition;

            if (ValidationUtils.isCollectionNotEmpty(secondReplies)) {
                holder.repliesLayout.setVisibility(View.VISIBLE);
                // At most two second-level replies are listed; above two, reply_count drives the
                // view-all button text.
                if (replyDetail.reply_count > 2) {
                    holder.viewAllButton.setVisibility(View.VISIBLE);
                    holder.viewAllButton.setText("查看全部" + replyDetail.reply_count + "条回复");
                } else {
                    holder.viewAllButton.setVisibility(View.GONE);
                }
                // The parent is set before setReplies triggers the nested refresh, so each nested
                // holder receives this comment.
                holder.repliesAdapter.setParentReply(replyDetail);
                holder.repliesAdapter.setReplies(secondReplies);
            } else {
                holder.repliesLayout.setVisibility(View.GONE);
            }

            // Paging trigger: when the row ten short of getItemCount() is bound, the next page is
            // requested once per position. With getItemCount() at 21 the trigger is position 11;
            // after 20 more rows arrive it moves to 31.
            if (originPosition == getItemCount() - 10) {
                if (!loadedPositions.contains(originPosition)) {
                    loadedPositions.add(originPosition);
                    loadReplies(false, false);
                }
            }
        }
    }

    /**
     * Holds one comment row's views and handles its own clicks using the detail and position
     * stored at bind time.
     */
    public class ReplyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        // header in section
        public View headerLayout;
        public View headerDivider;
        public TextView titleView;
        public TextView countView;
        public ImageView styleButton;

        // main content
        public int position;
        public HeadIconView headIcon;
        public TextView nameView;
        public TextView floorView;
        public TextView timeView;
        public TextView contentView;
        public TextView likeButton;
        public TextView replyButton;
        public TextView moreButton;

        // reply detail list
        public HelpReplyBean.HelpReplyDetail detail;
        public View repliesLayout;
        public RecyclerView repliesList;
        public SecondReplyAdapter repliesAdapter;
        public TextView viewAllButton;

        /**
         * init true looks up every child view and wires the click listeners; false leaves all of
         * them unset.
         */
        public ReplyHolder(View itemView, boolean init) {
            super(itemView);

            if (init) {
                // header in section
                headerLayout = itemView.findViewById(R.id.headerLayout);
                headerDivider = itemView.findViewById(R.id.headerDivider);
                titleView = itemView.findViewById(R.id.title);
                countView = itemView.findViewById(R.id.count);
                styleButton = itemView.findViewById(R.id.styleButton);
                styleButton.setOnClickListener(this);

                // main content
                headIcon = itemView.findViewById(R.id.headIcon);
                nameView = itemView.findViewById(R.id.nameView);
                floorView = itemView.findViewById(R.id.messageView);
                timeView = itemView.findViewById(R.id.timeView);
                contentView = itemView.findViewById(R.id.replyView);
                likeButton = itemView.findViewById(R.id.likeButton);
                likeButton.setOnClickListener(this);
                replyButton = itemView.findViewById(R.id.replyButton);
                replyButton.setOnClickListener(this);
                moreButton = itemView.findViewById(R.id.moreButton);
                moreButton.setOnClickListener(this);

                // reply detail list
                repliesLayout = itemView.findViewById(R.id.repliesLayout);
                repliesList = itemView.findViewById(R.id.repliesList);
                // Each holder owns its SecondReplyAdapter, which is refilled on every bind.
                repliesAdapter = new SecondReplyAdapter();
                repliesList.setLayoutManager(new MyLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
                repliesList.setAdapter(repliesAdapter);
                viewAllButton = itemView.findViewById(R.id.view_all_reply);
                viewAllButton.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.styleButton:
                    // Flips the sort order, swaps this row's icon and reloads page one with a
                    // progress dialog; a response still arriving for the previous order is dropped
                    // by loadReplies.
                    if (curStyle.equals(STYLE_NEW)) {
                        curStyle = STYLE_OLD;
                        styleButton.setImageResource(2131233818);
                    } else {
                        curStyle = STYLE_NEW;
                        styleButton.setImageResource(2131233817);
                    }
                    loadReplies(true, true);
                    break;
                case R.id.view_all_reply:
                    // Opens the server-provided URL for the full reply thread.
                    H5Activity.showActivity(activity, detail.reply_detail_url, true);
                    break;
                case R.id.likeButton:
                    // The like is applied locally first: liked flips, the count moves by one and
                    // the label updates, then the request sends 1 to like or 0 to unlike. The
                    // response only surfaces a server message.
                    if (ServerHandler.isLoggedIn()) {
                        int liked = detail.liked ? 0 : 1;
                        detail.liked = liked == 1;
                        likeButton.setSelected(liked == 1);
                        if (liked == 1) {
                            detail.like_count++;
                        } else {
                            detail.like_count--;
                        }
                        if (detail.like_count <= 0) {
                            likeButton.setText("点赞");
                        } else {
                            likeButton.setText(detail.like_count + "");
                        }
                        // The post id and the comment id together identify the liked comment.
                        ApiClient.getInstance().getApiService().likeOrUnLikeComment(id, detail.id, liked)
                                .enqueue(new Callback<BaseResponse<EmptyResponse>>() {
                            @Override
                            public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {

                            }

                            @Override
                            public void onResponse(Call<BaseResponse<EmptyResponse>> call,
                                                   Response<BaseResponse<EmptyResponse>> res) {
                                if (res != null && res.body() != null
                                        && ValidationUtils.isStringNotEmpty(res.body().msg)) {
                                    ToastUtils2.showShortToast(activity, res.body().msg);
                                }
                            }
                        });
                    } else {
                        RegisterAndLoginActivity.showActivity(activity, false, false);
                    }
                    break;
                case R.id.replyButton:
                    // Targets this comment with no second-level reply; position lets sendReply
                    // find the comment again on success.
                    startReply(position, detail.id, null);
                    break;
                case R.id.moreButton:
                    // The menu depends on the viewer: the comment's author may delete, the post
                    // owner may delete or report, anyone else may only report. User ids are
                    // compared as strings.
                    if (detail.user.id.equals(ServerHandler.getCurrentUserId() + "")) {
                        //自己的评论
                        BottomPopDialog popDialog = new BottomPopDialog(activity);
                        List<PopItem> items = new ArrayList<>();
                        items.add(new PopItem("delete", "删除"));
                        items.add(new PopItem("cancel", "取消"));
                        popDialog.setItems(items);
                        popDialog.setOnItemClickListener(new PopDialog.OnItemClickListener2() {
                            @Override
                            public void onItemClick(PopItem item) {
                                switch (item.getKey()) {
                                    case "delete":
                                        // Deletion sends the comment id in replied_comment_id.
                                        HelpDeleteCommentRequest request = new HelpDeleteCommentRequest();
                                        request.replied_comment_id = detail.id;

                                        final Dialog progress = AppUtil.showProgressDialog(activity, "正在提交...");
                                        ApiClient.getInstance().getApiService().deleteComment(id, request)
                                                .enqueue(new Callback<BaseResponse<EmptyResponse>>() {
                                                    @Override
                                                    public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {
                                                        AppUtil.safeDismiss(progress);
                                                    }

                                                    @Override
                                                    public void onResponse(Call<BaseResponse<EmptyResponse>> call,
                                                                           Response<BaseResponse<EmptyResponse>> res) {
                                                        AppUtil.safeDismiss(progress);
                                                        if (res != null && res.body() != null) {
                                                            if (res.body().state == 200) {
                                                                // Removes the comment from whichever section
                                                                // position falls in and redraws the whole list,
                                                                // since every later row shifts up. With 2 top
                                                                // replies, position 4 removes all_replies entry 2.
                                                                if (replyBean.top_replies != null
                                                                        && ValidationUtils.isCollectionNotEmpty(replyBean.top_replies.replies)
                                                                        && position < replyBean.top_replies.replies.size()) {
                                                                    replyBean.top_replies.replies.remove(position);
                                                                } else {
                                                                    replyBean.all_replies.replies.remove(position - topReplyCount);
                                                                }
                                                                replyAdapter.notifyDataSetChanged();
                                                            }
                                                            if (ValidationUtils.isStringNotEmpty(res.body().msg)) {
                                                                ToastUtils2.showShortToast(activity, res.body().msg);
                                                            }
                                                        }
                                                    }
                                                });
                                        break;
                                }
                            }
                        });
                        popDialog.show();
                    } else if (helpDetail.owner) {
                        //墙帖评论主人
                        BottomPopDialog popDialog = new BottomPopDialog(activity);
                        List<PopItem> items = new ArrayList<>();
                        items.add(new PopItem("delete", "删除"));
                        items.add(new PopItem("report", "举报"));
                        items.add(new PopItem("cancel", "取消"));
                        popDialog.setItems(items);
                        popDialog.setOnItemClickListener(new PopDialog.OnItemClickListener2() {
                            @Override
                            public void onItemClick(PopItem item) {
                                switch (item.getKey()) {
                                    case "delete":
                                        HelpDeleteCommentRequest request = new HelpDeleteCommentRequest();
                                        request.replied_comment_id = detail.id;

                                        final Dialog progress = AppUtil.showProgressDialog(activity, "正在提交...");
                                        ApiClient.getInstance().getApiService().deleteComment(id, request)
                                                .enqueue(new Callback<BaseResponse<EmptyResponse>>() {
                                                    @Override
                                                    public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {
                                                        AppUtil.safeDismiss(progress);
                                                    }

                                                    @Override
                                                    public void onResponse(Call<BaseResponse<EmptyResponse>> call,
                                                                           Response<BaseResponse<EmptyResponse>> res) {
                                                        AppUtil.safeDismiss(progress);
                                                        if (res != null && res.body() != null) {
                                                            if (res.body().state == 200) {
                                                                // Same section lookup and full redraw as the author
                                                                // branch.
                                                                if (replyBean.top_replies != null
                                                                        && ValidationUtils.isCollectionNotEmpty(replyBean.top_replies.replies)
                                                                        && position < replyBean.top_replies.replies.size()) {
                                                                    replyBean.top_replies.replies.remove(position);
                                                                } else {
                                                                    replyBean.all_replies.replies.remove(position - topReplyCount);
                                                                }
                                                                replyAdapter.notifyDataSetChanged();
                                                            }
                                                            if (ValidationUtils.isStringNotEmpty(res.body().msg)) {
                                                                ToastUtils2.showShortToast(activity, res.body().msg);
                                                            }
                                                        }
                                                    }
                                                });
                                        break;
                                    case "report":
                                        //举报
                                        VideoReportActivity.showActivity(activity,
                                                Integer.parseInt(detail.user.id), "post_bar_reply");
                                        break;
                                }
                            }
                        });
                        popDialog.show();
                    } else {
                        //墙帖其他评论
                        BottomPopDialog popDialog = new BottomPopDialog(activity);
                        List<PopItem> items = new ArrayList<>();
                        items.add(new PopItem("report", "举报"));
                        items.add(new PopItem("cancel", "取消"));
                        popDialog.setItems(items);
                        popDialog.setOnItemClickListener(new PopDialog.OnItemClickListener2() {
                            @Override
                            public void onItemClick(PopItem item) {
                                switch (item.getKey()) {
                                    case "report":
                                        VideoReportActivity.showActivity(activity,
                                                Integer.parseInt(detail.user.id), "post_bar_reply");
                                        break;
                                }
                            }
                        });
                        popDialog.show();
                    }
                    break;


            }
        }
    }

    /**
     * Lists up to two second-level replies of one comment; parentPosition and parentReply are
     * copied into each holder so its menu can reply to or delete within the right comment.
     */
    public class SecondReplyAdapter extends RecyclerView.Adapter<SecondReplyHolder> {

        /**
         * The comment's own list, as passed in; sendReply and the deletes change it in place and
         * then redraw the parent row.
         */
        public List<HelpReplyBean.HelpSecondReply> replies;
        /**
         * Combined list position of the parent comment, set by ReplyAdapter on each bind.
         */
        public int parentPosition;
        public HelpReplyBean.HelpReplyDetail parentReply;

        public void setParentReply(HelpReplyBean.HelpReplyDetail replyDetail) {
            this.parentReply = replyDetail;
        }

        public void setReplies(List<HelpReplyBean.HelpSecondReply> list) {
            // Every assignment redraws all nested rows.
            replies = list;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Caps at two: a list of 5 shows 2, a list of 1 shows 1, and null or empty shows none.
            int size = 0;
            if (ValidationUtils.isCollectionNotEmpty(replies)) {
                size = replies.size() > 2 ? 2 : replies.size();
            }
            return size;
        }

        @Override
        public SecondReplyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SecondReplyHolder(
                    LayoutInflater.from(activity).inflate(2131559379, parent, false));
        }

        @Override
        public void onBindViewHolder(SecondReplyHolder holder, int position) {
            // position here indexes the nested list, 0 or 1; the holder's position is the parent's
            // combined position instead.
            HelpReplyBean.HelpSecondReply secondReply = replies.get(position);
            holder.secondReply = secondReply;
            holder.replyDetail = parentReply;
            holder.position = parentPosition;

            SimpleUser replyUser = secondReply.user;
            SimpleUser toReplyUser = secondReply.reply_user;

            // Names are shortened with TextWidthUtil.truncateByWidth and 16 before the text is
            // assembled, so span offsets are computed on the shortened names.
            String fromName = replyUser.name;
            fromName = TextWidthUtil.truncateByWidth(fromName, 16);
            SpannableString content;

            // With a reply_user the text is the author's name, the string fetched by
            // MyApplication.getToString, the target's name, a full-width colon and the content,
            // and both names get a MentionSpan carrying that user's id; without one, it is the
            // author's name, the colon and the content.
            if (toReplyUser != null) {
                String toName = toReplyUser.name;
                toName = TextWidthUtil.truncateByWidth(toName, 16);

                // from + 回复文案 + to：content
                content = new SpannableString(fromName + MyApplication.getToString(2131886250) + toName + "：" + secondReply.content);
                // The target span starts two characters past the author name and spans the target
                // name's length. With a 4-character author name and a 3-character target name,
                // startPos is 6 and endPos is 9.
                int startPos = fromName.length() + 2;
                int endPos = startPos + toName.length();
                content.setSpan(new MentionSpan(activity, Integer.parseInt(replyUser.id), highlightColor),
                        0, fromName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                content.setSpan(new MentionSpan(activity, Integer.parseInt(toReplyUser.id), highlightColor),
                        startPos, endPos + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                secondReply.content.length();
            } else {
                // from: content
                content = new SpannableString(fromName + "：" + secondReply.content);
                // Only the author's name, plus the colon after it, is spanned when there is no
                // target.
                content.setSpan(new MentionSpan(activity, Integer.parseInt(replyUser.id), highlightColor),
                        0, fromName.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                secondReply.content.length();
            }

            holder.contentView.setText(content);
            // LinkMovementMethod lets taps on clickable spans in the text reach those spans.
            holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
        }

    }

    /**
     * Holds one second-level reply row; its menu acts on the stored parent comment, reply and
     * parent position.
     */
    public class SecondReplyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public HelpReplyBean.HelpReplyDetail replyDetail;
        public HelpReplyBean.HelpSecondReply secondReply;
        public int position;
        public TextView contentView;

        /**
         * The whole text view is the tap target that opens the menu.
         */
        public SecondReplyHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.content);
            contentView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The menu depends on the viewer: the reply's author can reply or delete, the post
            // owner can reply, delete or report, and others can reply or report.
            if (secondReply.user.id.equals(ServerHandler.getCurrentUserId() + "")) {
                //自己的评论
                final BottomPopDialog popDialog = new BottomPopDialog(activity);
                List<PopItem> items = new ArrayList<>();
                items.add(new PopItem("reply", "回复"));
                items.add(new PopItem("delete", "删除"));
                items.add(new PopItem("cancel", "取消"));
                popDialog.setItems(items);
                popDialog.setOnItemClickListener(new PopDialog.OnItemClickListener2() {
                    @Override
                    public void onItemClick(PopItem item) {
                        switch (item.getKey()) {
                            case "reply":
                                // Answering a second-level reply records the parent comment id and
                                // that reply, so sendReply sends both ids and sets reply_user on
                                // the new entry.
                                startReply(position, replyDetail.id, secondReply);
                                break;
                            case "delete":
                                // Deletion identifies both the parent comment and the second-level
                                // reply.
                                HelpDeleteCommentRequest request = new HelpDeleteCommentRequest();
                                request.replied_comment_id = replyDetail.id;
                                request.replied_second_comment_id = secondReply.id;

                                final Dialog progress = AppUtil.showProgressDialog(activity, "正在提交...");
                                ApiClient.getInstance().getApiService().deleteComment(id, request)
                                        .enqueue(new Callback<BaseResponse<EmptyResponse>>() {
                                            @Override
                                            public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {
                                                AppUtil.safeDismiss(progress);
                                            }

                                            @Override
                                            public void onResponse(Call<BaseResponse<EmptyResponse>> call,
                                                                   Response<BaseResponse<EmptyResponse>> res) {
                                                AppUtil.safeDismiss(progress);
                                                if (res != null && res.body() != null) {
                                                    if (res.body().state == 200) {
                                                        // The parent comment is found from the stored
                                                        // combined position the same way as in sendReply;
                                                        // the reply object is removed from its list and only
                                                        // that comment row is redrawn at position plus
                                                        // headerCount.
                                                        HelpReplyBean.HelpReplyDetail topReply = null;
                                                        if (replyBean.top_replies != null
                                                                && ValidationUtils.isCollectionNotEmpty(replyBean.top_replies.replies)
                                                                && position < replyBean.top_replies.replies.size()) {
                                                            topReply = replyBean.top_replies.replies.get(position);
                                                        } else {
                                                            topReply = replyBean.all_replies.replies.get(position - topReplyCount);
                                                        }
                                                        if (topReply != null) {
                                                            topReply.replies.remove(secondReply);
                                                            replyAdapter.notifyItemChanged(position + headerCount);
                                                        }
                                                    }
                                                    if (ValidationUtils.isStringNotEmpty(res.body().msg)) {
                                                        ToastUtils2.showShortToast(activity, res.body().msg);
                                                    }
                                                }
                                            }
                                        });
                                break;
                        }
                    }
                });
                popDialog.show();

            } else if (helpDetail.owner) {
                //墙帖主人
                final BottomPopDialog popDialog = new BottomPopDialog(activity);
                List<PopItem> items = new ArrayList<>();
                items.add(new PopItem("reply", "回复"));
                items.add(new PopItem("delete", "删除"));
                items.add(new PopItem("report", "举报"));
                items.add(new PopItem("cancel", "取消"));
                popDialog.setItems(items);
                popDialog.setOnItemClickListener(new PopDialog.OnItemClickListener2() {
                    @Override
                    public void onItemClick(PopItem item) {
                        switch (item.getKey()) {
                            case "reply":
                                startReply(position, replyDetail.id, secondReply);
                                break;
                            case "delete":
                                HelpDeleteCommentRequest request = new HelpDeleteCommentRequest();
                                request.replied_comment_id = replyDetail.id;
                                request.replied_second_comment_id = secondReply.id;

                                final Dialog progress = AppUtil.showProgressDialog(activity, "正在提交...");
                                ApiClient.getInstance().getApiService().deleteComment(id, request)
                                        .enqueue(new Callback<BaseResponse<EmptyResponse>>() {
                                            @Override
                                            public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {
                                                AppUtil.safeDismiss(progress);
                                            }

                                            @Override
                                            public void onResponse(Call<BaseResponse<EmptyResponse>> call,
                                                                   Response<BaseResponse<EmptyResponse>> res) {
                                                AppUtil.safeDismiss(progress);
                                                if (res != null && res.body() != null) {
                                                    if (res.body().state == 200) {
                                                        // Same parent lookup and single-row redraw as the
                                                        // author branch.
                                                        HelpReplyBean.HelpReplyDetail topReply = null;
                                                        if (replyBean.top_replies != null
                                                                && ValidationUtils.isCollectionNotEmpty(replyBean.top_replies.replies)
                                                                && position < replyBean.top_replies.replies.size()) {
                                                            topReply = replyBean.top_replies.replies.get(position);
                                                        } else {
                                                            topReply = replyBean.all_replies.replies.get(position - topReplyCount);
                                                        }
                                                        if (topReply != null) {
                                                            topReply.replies.remove(secondReply);
                                                            replyAdapter.notifyItemChanged(position + headerCount);
                                                        }
                                                    }
                                                    if (ValidationUtils.isStringNotEmpty(res.body().msg)) {
                                                        ToastUtils2.showShortToast(activity, res.body().msg);
                                                    }
                                                }
                                            }
                                        });
                                break;
                            case "report":
                                // Second-level reports send a composed id of the post id, the
                                // parent comment author's id and the reply author's id joined by
                                // underscores; post 12 with authors 34 and 56 gives "12_34_56".
                                VideoReportActivity.showActivity(activity,
                                        id + "_" + replyDetail.user.id + "_" + secondReply.user.id,
                                        "post_bar_reply");
                                break;

                        }
                    }
                });
                popDialog.show();

            } else {
                //墙帖回复其他人
                final BottomPopDialog popDialog = new BottomPopDialog(activity);
                List<PopItem> items = new ArrayList<>();
                items.add(new PopItem("reply", "回复"));
                items.add(new PopItem("report", "举报"));
                items.add(new PopItem("cancel", "取消"));
                popDialog.setItems(items);
                popDialog.setOnItemClickListener(new PopDialog.OnItemClickListener2() {
                    @Override
                    public void onItemClick(PopItem item) {
                        switch (item.getKey()) {
                            case "reply":
                                startReply(position, replyDetail.id, secondReply);
                                break;
                            case "report":
                                VideoReportActivity.showActivity(activity,
                                        id + "_" + replyDetail.user.id + "_" + secondReply.user.id,
                                        "post_bar_reply");
                                break;
                        }
                    }
                });
                popDialog.show();
            }
        }
    }

}
