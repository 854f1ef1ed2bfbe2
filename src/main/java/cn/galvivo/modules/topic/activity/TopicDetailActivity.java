/*
 * Shows one piece of content with its comment list and handles liking, sharing, following,
 * reporting and commenting on it. onCreate binds the views, then initView reads the content id,
 * fetches the content into the header view and loads the first page of replies. Those replies go
 * into a TopicAdapter whose data is the hot replies followed by all loaded replies. hotReplies,
 * allReplies, lastSeq, hasMoreData and sortAscending are shared by loadReplies, the adapter's
 * paging trigger, the delete path and CommentSubmitObserver. EventBus events reload the list,
 * update the share count or close the screen.
 */
package cn.galvivo.modules.topic.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import api.ApiClient;

import app.comment.CommentApi;
import app.comment.CommentMapper;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.basics.bean.AddBlackListEvent;
import cn.galvivo.module_share.bean.ShareObject;
import cn.galvivo.modules.login_register.ui.activity.DefaultWechatLoginActivity;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.main.model.bean.BlackListEdit;
import cn.galvivo.modules.main.model.bean.RequestShareBody;
import cn.galvivo.modules.main.model.bean.SynchronizationEvent;
import cn.galvivo.modules.main.ui.activity.BindPhoneActivity;
import cn.galvivo.modules.main.ui.activity.VideoReportActivity;
import cn.galvivo.modules.main.ui.views.TextAndEmojiInputView;
import cn.galvivo.modules.topic.bean.ActionItem;
import cn.galvivo.modules.topic.bean.CommentActionListEntity;
import cn.galvivo.modules.topic.bean.CommentShareActionRequest;
import cn.galvivo.modules.topic.bean.RefreshPKTopicActivityEntity;
import cn.galvivo.modules.topic.bean.RefreshPKTopicEventEntity;
import cn.galvivo.modules.topic.bean.ReplyComment;
import cn.galvivo.modules.topic.bean.ReplyUser;
import cn.galvivo.modules.topic.bean.TopicContentBean;
import cn.galvivo.modules.topic.bean.TopicReplies;
import cn.galvivo.modules.topic.bean.TopicReply;
import cn.galvivo.modules.topic.view.TopicContentView;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.network.stat.KeyValueEvent;
import cn.galvivo.ui.activity.CommonShareActivity;
import cn.galvivo.ui.activity.ReplyDetailActivity;
import cn.galvivo.ui.dialog.BottomPopDialog;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.ui.view.HeadIconView;
import cn.galvivo.ui.view.HeadIconWithPendantView;
import cn.galvivo.ui.view.PopDialog;
import cn.galvivo.ui.view.likebutton.LikeTextButton;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.DateUtils;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.RxSchedulers;
import cn.galvivo.util.TextWidthUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utils.event.CommonShareDeleteEvent;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import cn.galvivo.R;

import events.RefreshEvent;
import events.ReplyEvent;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util2.JsonUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import popup.PopItem;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.media3.ShareProxy;

import app.social.MentionSpan;

/**
 * The ARouter path lets other screens open this one by route; as a TopicShareListener it receives
 * the header view's like and share actions through like, shareQuan and shareWx.
 */
@Route(path = "/main/TopicDetailActivity")
public class TopicDetailActivity extends BaseActivity implements TopicContentView.TopicShareListener, View.OnClickListener {

    /**
     * Sent as the kind in each share request made from this screen.
     */
    public static final String SHARE_TYPE = "topic_content";
    public static final String TAG = TopicDetailActivity.class.getSimpleName();

    /**
     * Read from the show_comment_input extra; 1 opens the comment input as soon as the screen is
     * set up.
     */
    public int showCommentInputFlag = 0;
    /**
     * Content id from the intent, used for the content and reply fetches, comment posts and the
     * reply and fold screens.
     */
    public String contentId;
    /**
     * Passed along with the content fetch, comment posts and share requests; null when the plain
     * extras lack it.
     */
    public String place = null;

    /**
     * Follow button in the header content view; its text, 关注 or 已关注, is what onClick reads to
     * choose follow or unfollow.
     */
    public TextView followButton;
    /**
     * Follow button in the title bar, shown by the scroll listener while the content is not marked
     * followed or not yet loaded.
     */
    public TextView titleFollowButton;
    public LikeTextButton likeButton;
    public int replyFlag = 0;

    public RecyclerView recyclerView;// 回复列表

    /**
     * Hot replies from the last fetch, each tagged with topTitle; replaced whenever a fetch
     * returns a top section and placed before allReplies in the adapter data.
     */
    public List<ReplyComment> hotReplies = null;
    /**
     * All-replies section, grown page by page when loading more and replaced on a first-page load;
     * each entry carries allTitle so the adapter can tell it from the same comment in the hot
     * section.
     */
    public List<ReplyComment> allReplies = null;
    public String topTitle = null;
    public String allTitle = null;
    /**
     * Number of folded comments from the last fetch; when not zero the last row shows a link that
     * opens FoldReplyActivity.
     */
    public int folderCount = 0;
    /**
     * Set from the reply fetch; 1 makes the comment menu add icons and tips to its items.
     */
    public int commentActionFlag = 0;
    /**
     * Counts parsed from the server's string counts; a value that fails to parse leaves the
     * previous count. allReplyCount is shown beside the all-section title.
     */
    public int topReplyCount = 0;
    public int allReplyCount = 0;
    /**
     * Set to false once a page comes back with fewer than 20 replies; a reload from the first page
     * sets it back to true.
     */
    public boolean hasMoreData = true;
    /**
     * Sort order sent with each reply fetch; flipped by the sort icon, which then reloads from the
     * first page.
     */
    public boolean sortAscending = true;
    public LinearLayoutManager layoutManager;
    public TopicAdapter adapter;

    public TopicContentView contentView;
    /**
     * Null until loadTopicDetail gets a response; the like, share, follow and menu handlers check
     * it before use.
     */
    public TopicContentBean topicContent;
    public LinearLayout titleBar;
    public TextView scrollTitleView;
    public HeadIconView publisherAvatar;
    public TextView publisherName;
    public ImageView backButton;
    public ImageView shareButton;
    /**
     * Paging cursor: the seq of the last loaded all-reply, sent with the next fetch; null asks for
     * the first page.
     */
    public String lastSeq = null;
    /**
     * Inflated the first time a load comes back empty and reused as the adapter footer after that.
     */
    public View emptyView;
    public RelativeLayout commentInputMask;
    /**
     * Found in onCreate before initView runs, because initView resets it at once.
     */
    public TextAndEmojiInputView inputView;

    public TextView likeCountText;
    public TextView shareCountText;
    public ImageView likeIcon;

    public LinearLayout likeLayout;
    public LinearLayout shareLayout;

    /**
     * Read by the adapter when it records comment exposure events.
     */
    public String getContentId() {
        return contentId;
    }

    /**
     * Hands the base activity's disposable container to CommentSubmitObserver, which adds its
     * subscription to it like the requests made in this class.
     */
    public CompositeDisposable getDisposables() {
        return mCompositeDisposable;
    }

    /**
     * Depends on the views found in onCreate. The content view is built before the like button is
     * looked up in it, the header is added to the adapter before the first reply load, and
     * EventBus registration comes after the listeners are set.
     */
    public final void initView() {
        // A non-empty data extra is parsed as JSON and wins over the plain extras even if parsing
        // fails, in which case contentId and place stay unset.
        String data = getIntent().getStringExtra("data");
        if (data != null && data.length() != 0) {
            try {
                JSONObject jsonObj = new JSONObject(data);
                // optString yields an empty string for a missing key, so on this path the id can
                // be empty rather than null.
                contentId = jsonObj.optString("content_id");
                place = jsonObj.optString("place");
            } catch (JSONException e) {
                LogUtil.e(e);
            }
        } else {
            contentId = getIntent().getStringExtra("content_id");
            place = getIntent().getStringExtra("place");
        }
        // Defaults to 0, leaving the input closed.
        showCommentInputFlag = getIntent().getIntExtra("show_comment_input", 0);

        titleBar = (LinearLayout) findViewById(R.id.topic_title_bar);
        scrollTitleView = (TextView) findViewById(R.id.tv_scroll_top_title);
        titleFollowButton = (TextView) findViewById(R.id.follow_btn_title);
        titleFollowButton.setOnClickListener(this);
        publisherAvatar = (HeadIconView) findViewById(R.id.iv_topic_author_icon);
        publisherName = (TextView) findViewById(R.id.tv_user_name);
        backButton = (ImageView) findViewById(R.id.topic_back_btn);
        backButton.setOnClickListener(this);
        shareButton = (ImageView) findViewById(R.id.tv_topic_more);
        shareButton.setOnClickListener(this);

        contentView = new TopicContentView(this);
        contentView.mergeDrawables(getDrawable(R.drawable.icon_play), getDrawable(R.drawable.icon_visibility));
        // The content view calls back into like, shareQuan and shareWx on this activity.
        contentView.setShareCallback(this);

        inputView.reset();
        inputView.resetEmojiToggle();
        inputView.setLongLimit(true);
        likeButton = (LikeTextButton) contentView.findViewById(R.id.v_like_button);
        // Liking goes by is_like: 1 cancels the like, 0 sends a like request, and any other value
        // does nothing, as does a tap before the content has loaded.
        likeButton.setOnClickListener(new View.OnClickListener() {// 点赞
            @Override
            public void onClick(View v) {
                if (!ensureLoggedIn("like")) return;
                if(topicContent != null){
                    if(topicContent.is_like == 1){
                        requestCancelLike(topicContent.id);
                    }else if(topicContent.is_like == 0){
                        sendEvent(51604006);
                        requestLike(topicContent.id);
                    }
                }

            }
        });

        // The content fetch starts before the adapter exists; its result fills the header view and
        // the bottom bar.
        loadTopicDetail();

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TopicAdapter(this);

        followButton = (TextView) contentView.findViewById(R.id.follow_btn);
        followButton.setOnClickListener(this);

        // The content view becomes the adapter's header above the reply rows; the position given
        // to the child click listener below indexes getData().
        adapter.addHeaderView(contentView);
        // First page: lastSeq is still null here.
        loadReplies(false);

        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter1, View view, int position) {
                switch (view.getId()) {
                    case R.id.tv_comment_reply_context:
                        // Tapping the comment text opens the input to reply to that comment; the
                        // data index is kept so CommentSubmitObserver can refresh that row.
                        openCommentInput(position, (ReplyComment) adapter1.getData().get(position));
                        break;
                    case R.id.tv_reply_all_comment:
                        // Opens the folded-comment screen for the whole content, not for this row.
                        String content_id = TopicDetailActivity.this.contentId + "";
                        if (!TextUtils.isEmpty(content_id)) {
                            Intent intent = new Intent(activity, FoldReplyActivity.class);
                            intent.putExtra("content_id", content_id);
                            activity.startActivity(intent);
                        } else {
                            LogUtil.d("NewCommentV5Adapter,case R.id.tv_all_comment,click,commentId is null ");
                        }
                        break;
                    case R.id.iv_report_comment:
                        // Opens the action menu for this comment; the position is kept for
                        // removing the row after a delete.
                        showCommentMenu((ReplyComment) adapter1.getData().get(position), position);
                        break;
                    case R.id.tv_add_likes_cmt_num:
                        // The like is toggled on this row in place, without rebinding it.
                        toggleCommentLike((TextView) view, (ReplyComment) adapter1.getData().get(position));
                        break;
                    case R.id.ll_reply_comment:
                        openCommentInput(position, (ReplyComment) adapter1.getData().get(position));
                        break;
                    case R.id.tv_reply_content_comment_v5:// 回复详情页
                        ReplyComment comment = (ReplyComment) adapter1.getData().get(position);
                        // The reply detail screen gets the comment converted by CommentMapper and
                        // serialized to JSON, plus the content kind and id.
                        String commentContent = JsonUtils.toJson2(CommentMapper.INSTANCE.toComment(comment));
                        Intent intent = new Intent(activity, ReplyDetailActivity.class);
                        intent.putExtra("comment", commentContent);
                        intent.putExtra("kind", "content");
                        intent.putExtra("id", contentId);
                        activity.startActivity(intent);
                        break;
                    // Changing the sort reloads from the first page, so the cursor and paging
                    // state are reset first.
                    case R.id.iv_up_down_sort:
                        if (sortAscending) {
                            sortAscending = false;
                            ((ImageView) view).setImageResource(R.drawable.filter_down);
                        } else {
                            sortAscending = true;
                            ((ImageView) view).setImageResource(R.drawable.filter_up);
                        }
                        lastSeq = null;
                        hasMoreData = true;
                        loadReplies(false);
                        break;


                }
            }
        });

        recyclerView.setAdapter(adapter);

        // The mask over the bottom input starts a top-level comment: index -1 and no target
        // comment.
        commentInputMask.setOnClickListener(new View.OnClickListener() {// 回复输入框
            @Override
            public void onClick(View v) {
                sendEvent(51604009);
                openCommentInput(-1, null);
            }
        });
        // Same like toggle as the header button, logged under a different event key.
        likeLayout.setOnClickListener(new View.OnClickListener() {// 点赞
            @Override
            public void onClick(View v) {
                if (!ensureLoggedIn("like")) return;
                if(topicContent != null){
                    if(topicContent.is_like == 1){
                        requestCancelLike(topicContent.id);
                    }else if(topicContent.is_like == 0){
                        sendEvent(51604010);
                        requestLike(topicContent.id);
                    }
                }
            }
        });
        // The like count text repeats the bottom-bar toggle, so a tap on the number works the same
        // as a tap on the layout.
        likeCountText.setOnClickListener(new View.OnClickListener() {// 点赞

            @Override
            public void onClick(View v) {
                if (!ensureLoggedIn("like")) return;
                if(topicContent != null){
                    if(topicContent.is_like == 1){
                        requestCancelLike(topicContent.id);
                    }else if(topicContent.is_like == 0){
                        sendEvent(51604010);
                        requestLike(topicContent.id);
                    }
                }

            }
        });

        // Sharing needs a login and the loaded content; it hands the id and SHARE_TYPE to
        // CommonShareActivity.
        shareLayout.setOnClickListener(new View.OnClickListener() {// 分享
            @Override
            public void onClick(View v) {
                if (!ensureLoggedIn("share")) return;
                if(topicContent == null) return;
                sendEvent(51604011);
                RequestShareBody requestShareBody = new RequestShareBody();
                requestShareBody.id = topicContent.id + "";
                requestShareBody.kind = SHARE_TYPE;
                CommonShareActivity.Companion.start(TopicDetailActivity.this, requestShareBody);
            }
        });
        // Registered after the listeners exist; undone in onDestroy.
        EventBus.getDefault().register(this);
        // When the caller asked for it, the input opens for a top-level comment right away; a
        // logged-out user is sent to login instead.
        if (1 == showCommentInputFlag) {
            sendEvent(51604009);
            openCommentInput(-1, null);
        }
        // Records a page exposure keyed by the content id.
        StatUtil.trackKeyValueEvent("content_detail_page_exp", new KeyValueEvent("video_id", contentId));
    }

    /**
     * Logged-out users go to login and no callback is set. Otherwise each call installs a new
     * CommentSubmitListener, so the next sent text goes to the target of the latest call: index -1
     * with a null comment is a top-level comment, a row index with its comment is a reply.
     */
    public final void openCommentInput(int index, ReplyComment comment) {
        if (!ServerHandler.isLoggedIn()) {
            RegisterAndLoginActivity.showActivity(this, true, false);
            return;
        } else {
            inputView.showInput();
            inputView.setTextAndEmojiInputCallback(new CommentSubmitListener(TopicDetailActivity.this, comment, index));
        }
    }


    /**
     * Fetches the content once and fills the header view, the title bar author and the bottom like
     * and share counts; if the fetch fails the screen closes with a toast.
     */
    @SuppressLint("AutoDispose")
    public final void loadTopicDetail(){
        CommentApi.INSTANCE.getTopicContent(contentId, place)
                .subscribe(new Observer<TopicContentBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mCompositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(TopicContentBean content) {
                        // A null payload leaves the screen unbound and topicContent null.
                        if(content == null) return;

                        topicContent = content;
                        contentView.bindContent(content, true);
                        TopicContentBean.TopicContentUser publisher = content.publisher;
                        if(publisher != null){
                            publisherAvatar.setUserIcon(publisher.id, publisher.icon_url, publisher.vip);
                            publisherAvatar.setVipSize(12);
                            publisherName.setText(publisher.name);
                        }

                        // A count of 0 or less shows the 点赞 label instead of a number; a count of
                        // 12 shows 12.
                        if(content.like_count > 0){
                            String likeCount = content.like_count + "";
                            likeCountText.setText(likeCount);
                            likeButton.setText(likeCount);
                        }else{
                            likeCountText.setText("点赞");
                            likeButton.setText("点赞");
                        }
                        // is_like of 1 is the only value drawn as liked.
                        boolean select = content.is_like == 1;
                        likeButton.setSelect(select);
                        if(select){
                            likeIcon.setImageDrawable(getResources().getDrawable(R.drawable.zan_red));
                        }else{
                            likeIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_thumb_gray3));
                        }
                        if(content.share_count > 0){
                            shareCountText.setText(content.share_count + "");
                        }else{
                            shareCountText.setText("分享");
                        }

                        // Follow visibility is set in steps and later steps override earlier ones:
                        // shown for follow_state 0, shown to any logged-out user, hidden on the
                        // user's own content. A logged-out user viewing followed content still
                        // sees the button.
                        followButton.setVisibility(content.follow_state == 0? View.VISIBLE: View.GONE);
                        if (!ServerHandler.isLoggedIn()) {
                            followButton.setVisibility(View.VISIBLE);
                        } else {
                            if (content.user_id == ServerHandler.getCurrentUserId()) {
                                // 自己的
                                followButton.setVisibility(View.GONE);
                            }
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        finish();
                        ToastUtils2.showShortToast(getApplicationContext(), "帖子不存在或已删除");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Swaps the plain title for the author bar once the list has scrolled far enough, fading views
     * in only when they change from gone, so repeated scroll callbacks do not restart the
     * animation.
     */
    public final void setupScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The switch point is a scroll offset of 220 pixels with actual movement: offset
                // 300 with dy 5 shows the author bar, while offset 219, or a callback with dy 0,
                // brings the plain title back.
                if (recyclerView.computeVerticalScrollOffset() >= 220 && dy != 0) {
                    //设置标题头部分显示作者信息
                    scrollTitleView.setVisibility(View.GONE);
                    Animation animation = new AlphaAnimation(0.0f, 1.0f);
                    animation.setDuration(300);
                    if(titleBar.getVisibility() == View.GONE){
                        titleBar.startAnimation(animation);
                        titleBar.setVisibility(View.VISIBLE);
                    }
                    // The title follow button stays hidden once follow_state is not 0; before the
                    // content loads it is treated as not followed.
                    if(topicContent != null && topicContent.follow_state != 0){
                        titleFollowButton.setVisibility(View.GONE);
                    }else{
                        if(titleFollowButton.getVisibility() == View.GONE){
                            titleFollowButton.startAnimation(animation);
                            titleFollowButton.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    //不显示标题头部分作者信息
                    if(scrollTitleView.getVisibility() == View.GONE){
                        Animation animation = new AlphaAnimation(0.0f, 1.0f);
                        animation.setDuration(300);
                        scrollTitleView.startAnimation(animation);
                        scrollTitleView.setVisibility(View.VISIBLE);
                    }
                    titleBar.setVisibility(View.GONE);
                    titleFollowButton.setVisibility(View.GONE);
                }
                LogUtil.d(TAG, "setAppBar, dy = " + dy + ", mCommentRlv.computeVerticalScrollOffset() = " + recyclerView.computeVerticalScrollOffset());
            }

        });

    }

    /**
     * Builds the comment action menu from the server's action list for this comment's union id.
     */
    @SuppressLint("AutoDispose")
    public final void showCommentMenu(ReplyComment comment, int position) {
        if (!ServerHandler.isLoggedIn()) {
            RegisterAndLoginActivity.showActivity(this, true, false);
            return;
        }
        BottomPopDialog popDialog = new BottomPopDialog(this);
        List<PopItem> list = new ArrayList<>();
        // The map carries the content and comment ids for the stat events logged by the apply
        // actions below.
        Map<String, String> map = new HashMap<>();
        map.put("contentId", comment.getTarget_id() + "");
        map.put("commentId", comment.getUnion_id());
        // The request runs on the io scheduler and comes back on the main thread, where the items
        // are added and the dialog shown.
        ApiClient.getInstance().getOrCreateApiService().getCommentActionList(comment.getUnion_id())
                .compose(RxSchedulers.INSTANCE.ioToMainTransformer())
                .subscribe(new Observer<BaseResponse<CommentActionListEntity>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        TopicDetailActivity.this.addSubscribe(d);
                    }

                    @Override
                    public void onNext(BaseResponse<CommentActionListEntity> response) {
                        if (response != null) {
                            if (response.state == 200) {
                                List<ActionItem> action_list = response.data.getAction_list();
                                if (action_list != null && action_list.size() != 0) {
                                    for (int i = 0; i < action_list.size(); i++) {
                                        ActionItem item = action_list.get(i);
                                        // With commentActionFlag 1, an item with a tip gets the
                                        // icon and its tip, one with a non-empty icon gets the
                                        // icon only, and the rest are plain; with any other flag
                                        // each item is plain.
                                        if (commentActionFlag == 1) {
                                            if (!TextUtils.isEmpty(item.getTip())) {
                                                list.add(new PopItem(item.getAction(), R.drawable.apply_icon, item.getName(), item.getTip()));
                                            } else {
                                                if (!item.getIcon().equals("")) {
                                                    list.add(new PopItem(item.getAction(), R.drawable.apply_icon, item.getName()));
                                                } else {
                                                    list.add(new PopItem(item.getAction(), item.getName()));
                                                }
                                            }
                                        } else {
                                            list.add(new PopItem(item.getAction(), item.getName()));
                                        }
                                    }
                                }
                                // The cancel item goes after the server's actions; the dialog is
                                // shown only for a 200 state, and other states toast the message
                                // instead.
                                list.add(new PopItem("cancel", "取消"));
                                popDialog.show();
                            } else {
                                ToastUtils2.showShortToast(response.msg);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.e(e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
        // The dialog receives the list object before the request has answered; onNext adds the
        // items to that same object before calling show.
        popDialog.setItems(list);
        popDialog.setOnItemClickListener(new PopDialog.OnItemClickListener2() {
            @Override
            public void onItemClick(PopItem item) {
                String action = item.getKey();
                String word;
                // cancel and any key not listed match no case and do nothing here; delete and
                // report repeat the login check before acting.
                switch (action) {
                    case "delete":
                        if (!ServerHandler.isLoggedIn()) {
                            RegisterAndLoginActivity.showActivity(activity, true, false);
                            return;
                        }
                        requestDeleteComment(comment, position);
                        break;
                    case "report":
                        if (!ServerHandler.isLoggedIn()) {
                            RegisterAndLoginActivity.showActivity(activity, true, false);
                            return;
                        }
                        TopicReportActivity.showActivity(activity, "comment", comment.getId() + "");

                        break;
                    case "apply_comment_fine":
                        word = "apply_comment_fine";
                        StatUtil.onEvent(52508004, map);
                        // Both apply actions log their own event key with the id map and then ask
                        // for confirmation.
                        showApplyConfirm(comment, word);
                        break;
                    case "apply_comment_delete":
                        word = "apply_comment_delete";
                        StatUtil.onEvent(52508005, map);
                        showApplyConfirm(comment, word);
                        break;
                }
            }
        });

    }

    /**
     * Asks for confirmation before sending an apply action; the action string picks the dialog
     * title and is sent unchanged with the comment's union id.
     */
    public final void showApplyConfirm(ReplyComment comment, final String action) {
        CommonDialog commonDialog = new CommonDialog(activity);
        // Any action other than apply_comment_fine gets the delete title.
        if (action.equals("apply_comment_fine")) {
            commonDialog.setTitle("申请加入神评");
        } else {
            commonDialog.setTitle("申请删除垃圾评论");
        }
        commonDialog.setMessage("确认后，云帆小编会进行二次审核，请耐心等待");
        commonDialog.setCancelText("再想想");
        commonDialog.setConfirmText("确认");
        commonDialog.setListener(new CommonDialog.ActionListener() {
            @Override
            public void onConfirm() {
                CommentShareActionRequest param = new CommentShareActionRequest();
                String commentId = comment.getUnion_id();
                param.action = action;
                ApiClient.getInstance().getOrCreateApiService().actionComment(commentId, param)
                        .compose(RxSchedulers.INSTANCE.ioToMainTransformer())
                        .subscribe(new Observer<BaseResponse<String>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                TopicDetailActivity.this.addSubscribe(d);
                            }

                            @Override
                            public void onNext(BaseResponse<String> response) {
                                if (response != null) {
                                    // The server's reply text is toasted whatever the state.
                                    ToastUtils2.showShortToast(response.data);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                LogUtil.e(e);
                            }

                            @Override
                            public void onComplete() {

                            }
                        });


            }

            @Override
            public void onCancel() {

            }
        });
        commonDialog.show();
    }

    /**
     * Shows the server-supplied share prompt, which back and outside touches cannot dismiss;
     * confirming follows the route in the share object.
     */
    public final void showShareDialog(final Context context, final ShareObject shareObject) {
        CommonDialog commonDialog = new CommonDialog(context);
        commonDialog.setMessage(shareObject.dialog_title);
        commonDialog.setCancelText(shareObject.dialog_left_text);
        commonDialog.setConfirmText(shareObject.dialog_right_text);
        commonDialog.setCancelable(false);
        commonDialog.show();
        commonDialog.setListener(new CommonDialog.ActionListener() {
            @Override
            public void onConfirm() {
                UnifyJumpHandler.INS.jump(context, shareObject.route, false);
            }

            @Override
            public void onCancel() {

            }
        });
    }


    //取消点赞
    @SuppressLint("AutoDispose")
    public final void requestCancelLike(int topicId) {
        // On success lowers the like count by one and clears is_like, then tells other screens
        // through two EventBus posts.
        CommentApi.INSTANCE.cancelLikeTopic(topicId).subscribe(new Observer<BaseResponse<EmptyResponse>>() {
            @Override
            public void onSubscribe(Disposable d) {
                mCompositeDisposable.add(d);
            }

            @Override
            public void onNext(BaseResponse<EmptyResponse> response) {

                // Callers reach this only with the content loaded and is_like 1.
                topicContent.like_count -= 1;
                topicContent.is_like = 0;
                // Only exactly 0 switches back to the 点赞 label; a count of 5 becomes 4 and shows
                // 4.
                if(topicContent.like_count == 0){
                    likeCountText.setText("点赞");
                    likeButton.setText("点赞");
                }else{
                    String likeCount = topicContent.like_count + "";
                    likeCountText.setText(likeCount);
                    likeButton.setText(likeCount);
                }
                likeIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_thumb_gray3));
                likeButton.setSelect(false);
                EventBus.getDefault().post(new RefreshPKTopicEventEntity());
                EventBus.getDefault().post(new SynchronizationEvent(SynchronizationEvent.EventType.LikeCount, -1, 0));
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

    /**
     * Logs a stat event with the author, topic and content ids; before the content has loaded
     * nothing is logged.
     */
    public void sendEvent(int key) {
        if(topicContent != null) {
            int authorId = topicContent.user_id;
            int topicId = topicContent.topic_id;
            int contentType = topicContent.content_type;
            int contentId = topicContent.id;
            Map<String, String> map = new HashMap<>();
            map.put("authorId", String.valueOf(authorId));
            map.put("topicId", String.valueOf(topicId));
            // contentType is sent as the fixed string content.
            map.put("contentType", "content");
            map.put("contentId", String.valueOf(contentId));
            StatUtil.onEvent(key, map);
        }
    }

    /**
     * Runs the share request off the main thread with AsyncTask: onPreExecute builds the request
     * and shows a progress dialog, doInBackground calls the API synchronously and returns a code,
     * and onPostExecute dismisses the dialog and acts on that code.
     */
    public void doSingleShare(final String id, final int channel, final Context context) {
        new AsyncTask<String, Void, Integer>() {

            public String errorMessage;
            public RequestShareBody params;
            public ShareObject shareObject;
            public ShareProxy shareProxy;
            public Dialog progressDialog;

            @Override
            public void onPreExecute() {
                params = new RequestShareBody();
                params.id = id;
                params.kind = SHARE_TYPE;

                params.channel = channel;
                params.place = place;
                shareProxy = new ShareProxy((Activity) context);

                progressDialog = AppUtil.showProgressDialog(context, "准备分享");
            }

            @Override
            public Integer doInBackground(String... params2) {
                // execute blocks, which is allowed here because doInBackground runs on a worker
                // thread.
                Call<BaseResponse<ShareObject>> call = ApiClient.getInstance().getApiService().requestShare(
                        params, channel);
                try {
                    Response<BaseResponse<ShareObject>> execute = call.execute();
                    if (execute.body() != null && execute.body().data != null) {
                        shareObject = execute.body().data;
                        // need_bind_phone is checked before the state, so it leads to code 3 even
                        // when the state is not 200.
                        if (shareObject.need_bind_phone) {
                            return 3;
                        }

                        if (execute.body().state == 200) {
                            // Codes: 1 shares at once, 2 shows the server's prompt dialog, 3 asks
                            // to bind a phone first, -1 is failure. A 200 state with show_dialog
                            // false gives 1.
                            if (!shareObject.show_dialog) {// 不弹窗才直接分享
                                if (ValidationUtils.isStringEmpty(shareObject.logo_url) &&
                                        ValidationUtils.isStringNotEmpty(params.picture_url)) {
                                    // An empty logo falls back to the request's picture_url when
                                    // that is set.
                                    shareObject.logo_url = params.picture_url;
                                }
                                shareObject.channel = channel;
                                if (ValidationUtils.isStringNotEmpty(shareObject.logo_url)) {
                                    // The mini path is derived from the logo URL through
                                    // ShareProxy before sharing.
                                    shareObject.mini_path = shareProxy.getMiniPicByLogoUrl(shareObject.logo_url);
                                }
                                return 1;
                            } else {// 弹窗
                                return 2;
                            }
                        } else {
                            // A non-200 state keeps error_msg so onPostExecute can toast it; a
                            // missing body or an IOException returns -1 with no message, so no
                            // toast appears.
                            errorMessage = shareObject.error_msg;
                            return -1;
                        }
                    } else {
                        return -1;
                    }
                } catch (IOException e) {
                    LogUtil.e(e);
                }
                return -1;
            }

            @Override
            public void onPostExecute(Integer r) {
                // The progress dialog is dismissed before any outcome is handled.
                AppUtil.safeDismiss(progressDialog);
                if (r == 1) {// 直接分享

                    shareProxy.shareAndReport(shareObject);
                } else if (r == 2) {// 弹窗

                    showShareDialog(context, shareObject);
                } else if (r == 3) {
                    BindPhoneActivity.showActivity(context, "common_share", false);
                } else {
                    if (ValidationUtils.isStringNotEmpty(errorMessage)) {

                        ToastUtils2.showShortToast(context, errorMessage);
                    }
                }
            }
        }.execute();
    }

    /**
     * Reloads from the first page after a RefreshEvent; allReplies is kept until the response
     * replaces it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReplyEvent(RefreshEvent event) {
        lastSeq = null;
        hasMoreData = true;
        loadReplies(false);
    }

    /**
     * Only ShareCount events are handled here; each one adds 1 to the share count without reading
     * the value the event carries.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(SynchronizationEvent event) {
        if (event.getType() == SynchronizationEvent.EventType.ShareCount) {
            topicContent.share_count++;
            if(topicContent.share_count > 0){
                shareCountText.setText(topicContent.share_count + "");
            }else{
                shareCountText.setText("分享");
            }
        }
    }

    /**
     * The more button opens the report and blacklist menu on someone else's content and the share
     * screen on the user's own.
     */
    @Override
    public void onClick(View v) {
        boolean loggedIn;
        switch (v.getId()) {
            case R.id.topic_back_btn:
                finish();
                break;
            case R.id.tv_topic_more:
                loggedIn = ensureLoggedIn("share");
                if (!loggedIn) return;
                if (topicContent == null) return;
                if (topicContent.user_id != ServerHandler.getCurrentUserId()) {
                    showSettingDialog();
                } else {
                    RequestShareBody shared1 = new RequestShareBody();
                    shared1.id = contentId;
                    shared1.kind = SHARE_TYPE;
                    CommonShareActivity.Companion.start(activity, shared1);
                }
                break;
            case R.id.follow_btn:
            case R.id.follow_btn_title:
                if (!ensureLoggedIn("follow")) return;
                if (topicContent == null) return;
                // Follow or unfollow is chosen from the header button's current text for both
                // buttons: 关注 follows, 已关注 unfollows, and any other text does nothing.
                String buttonText = followButton.getText().toString();
                if ("关注".equals(buttonText)) {//关注
                    sendEvent(51604004);
                    setFollowState(topicContent.user_id, true);

                } else if ("已关注".equals(buttonText)) {//取消关注
                    setFollowState(topicContent.user_id, false);

                }

                break;
        }
    }

    /**
     * Sends a logged-out user to the login screen with the action name and returns whether the
     * user was logged in, so callers can stop.
     */
    public final boolean ensureLoggedIn(String action) {
        boolean loggedIn;
        loggedIn = ServerHandler.isLoggedIn();
        if (!loggedIn) {
            DefaultWechatLoginActivity.showActivity(activity, action, false);
        }
        return loggedIn;
    }

    /**
     * Views used by initView are looked up first; initView then wires them and starts the loads,
     * and the scroll listener is added last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_act_topic_detail);
        recyclerView = (RecyclerView) findViewById(R.id.recyler_topic_replies);
        commentInputMask = (RelativeLayout) findViewById(R.id.rl_comment_input_mask);
        likeCountText = (TextView) findViewById(R.id.like_nums);
        likeIcon = (ImageView) findViewById(R.id.iv_like_button);
        likeLayout = (LinearLayout) findViewById(R.id.ll_topic_like);
        inputView = (TextAndEmojiInputView) findViewById(R.id.commentInputView);
        shareLayout = (LinearLayout) findViewById(R.id.ll_topic_share);
        shareCountText = (TextView) findViewById(R.id.share_num);
        initView();
        setupScrollListener();

    }

    /**
     * Matches the EventBus registration made in initView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any CommonShareDeleteEvent closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(CommonShareDeleteEvent event) {
        finish();
    }

    /**
     * Routes through the bottom like layout so the login check and like toggle are shared; when
     * that click sends a like, both this event key and the layout's key are logged.
     */
    @Override
    public void like() {
        sendEvent(51604006);
        likeLayout.performClick();
    }

    /**
     * Shares straight to channel 1; topicContent must be loaded, as its id is read here.
     */
    @Override
    public void shareQuan() {
        sendEvent(51604007);
        doSingleShare(String.valueOf(topicContent.id), 1, this);
    }

    /**
     * Same as shareQuan with channel 2.
     */
    @Override
    public void shareWx() {
        sendEvent(51604008);
        doSingleShare(String.valueOf(topicContent.id), 2, this);
    }

    /**
     * Offers report and blacklist for someone else's content; cancel matches no case in the
     * handler.
     */
    public void showSettingDialog() {
        if (topicContent == null) return;
        List<PopItem> data = new ArrayList<>();
        data.add(new PopItem("report", MyApplication.getToString(R.string.report)));
        data.add(new PopItem("add_black", MyApplication.getToString(R.string.add_to_blacklist)));
        data.add(new PopItem("cancel", "取消"));
        BottomPopDialog popDialog = new BottomPopDialog(activity);
        popDialog.setItems(data);
        popDialog.setOnItemClickListener(new PopDialog.OnItemClickListener2() {
            @Override
            public void onItemClick(PopItem item) {
                switch (item.getKey()) {
                    case "report":// 举报
                        VideoReportActivity.showActivity(activity, topicContent.id);
                        break;
                    case "add_black":// 拉黑
                        requestAddToBlackList();
                        break;
                }
            }
        });
        popDialog.show();
    }

    /**
     * Adds the content's author to the blacklist through a Retrofit callback rather than Rx; the
     * progress dialog is dismissed on both failure and response.
     */
    public final void requestAddToBlackList() {
        BlackListEdit data = new BlackListEdit();
        data.user_ids = new ArrayList<>();
        data.user_ids.add(topicContent.user_id + "");
        data.kind = "add";

        final CustomProgressDialog progress;
        progress = AppUtil.showProgressDialog(this, MyApplication.getToString(R.string.votei_operating));
        ApiClient.getInstance().getApiService().editBlacklist(data).enqueue(new Callback<BaseResponse<EmptyResponse>>() {

            @Override
            public void onFailure(Call<BaseResponse<EmptyResponse>> apiCall, Throwable t) {
                // A failed call only dismisses the progress dialog, with no message.
                AppUtil.safeDismiss(progress);
            }

            @Override
            public void onResponse(Call<BaseResponse<EmptyResponse>> apiCall, Response<BaseResponse<EmptyResponse>> apiResponse) {
                AppUtil.safeDismiss(progress);
                // A missing body toasts a generic error; a 200 state posts AddBlackListEvent with
                // the content id and closes the screen; other states toast the server's message.
                if (apiResponse.body() == null) {
                    ToastUtils2.showShortToast("拉黑数据异常，请稍后再试");
                    return;
                }
                if (apiResponse.body().state == 200) {
                    ToastUtils2.showShortToast("已加入黑名单~");
                    EventBus.getDefault().post(new AddBlackListEvent(topicContent.id));
                    finish();
                } else {
                    ToastUtils2.showShortToast(apiResponse.body().msg);
                }
            }
        });
    }

    /**
     * Deletes a comment by union id, then drops the row at position from the adapter and each copy
     * with that union id from hotReplies and allReplies, so a later rebuild of the adapter data
     * from those lists does not bring it back.
     */
    @SuppressLint("AutoDispose")
    public final void requestDeleteComment(ReplyComment comment, int position) {
        if (!ServerHandler.isLoggedIn()) {
            RegisterAndLoginActivity.showActivity(this, true, false);
            return;
        }
        Dialog dialog = AppUtil.showProgressDialog(activity, "正在提交...");

        CommentApi.INSTANCE.deleteComment(comment.getUnion_id()).subscribe(new Observer<BaseResponse<EmptyResponse>>() {

            @Override
            public void onSubscribe(Disposable d) {
                TopicDetailActivity.this.mCompositeDisposable.add(d);
            }

            @Override
            public void onNext(BaseResponse<EmptyResponse> response) {
                // Runs for any response state: the count event is posted and the row removed
                // whenever the request itself completes without error.
                if (ValidationUtils.isStringNotEmpty(response.msg))
                    ToastUtils2.showShortToast(activity, response.msg);
                EventBus.getDefault().post(new SynchronizationEvent(SynchronizationEvent.EventType.CommentCount, -1, 0));
                adapter.remove(position);
                if (hotReplies != null && hotReplies.size() != 0) {
                    // Walking from the end means remove(i) only shifts entries already checked;
                    // with matches at 1 and 3, index 3 goes first and index 1 is still in place.
                    for (int i = hotReplies.size() - 1; i >= 0; i--) {
                        // Union ids are compared by value, so separately parsed copies also match.
                        if (TextUtils.equals(hotReplies.get(i).getUnion_id(), comment.getUnion_id())) {
                            hotReplies.remove(i);
                        }
                    }
                }
                if (allReplies != null && allReplies.size() != 0) {
                    for (int i = allReplies.size() - 1; i >= 0; i--) {
                        if (TextUtils.equals(allReplies.get(i).getUnion_id(), comment.getUnion_id())) {
                            allReplies.remove(i);
                        }
                    }
                }
                // Either list may be null here, so both are logged through String.valueOf.
                LogUtil.d(TAG, String.valueOf(allReplies));
                LogUtil.d(TAG, String.valueOf(hotReplies));
                AppUtil.safeDismiss(dialog);

            }

            @Override
            public void onError(Throwable e) {
                // On failure only the dialog is dismissed and the row stays.
                AppUtil.safeDismiss(dialog);
            }

            @Override
            public void onComplete() {

            }
        });

    }

    /**
     * Sends a follow or unfollow for the author and updates both follow buttons from the returned
     * code.
     */
    @SuppressLint("AutoDispose")
    public final void setFollowState(final int user_id, final Boolean follow) {

        CommentApi.INSTANCE.setFollow(user_id, follow).subscribe(new Observer<Integer>() {

            @Override
            public void onSubscribe(Disposable d) {
                mCompositeDisposable.add(d);
            }

            @Override
            public void onNext(Integer result) {
                if (follow) {
                    // A follow counts as done on result 1 or 2, an unfollow only on 0; following
                    // with a result of 2 sets 已关注 on both buttons.
                    if (result == 1 || result == 2) {

                        ToastUtils2.showShortToast("关注成功");
                        followButton.setText("已关注");
                        titleFollowButton.setText(R.string.text_already_followed);
                        titleFollowButton.setBackgroundResource(R.drawable.btn_followed);
                        titleFollowButton.setTextColor(getResources().getColor(R.color.app_white_text));
                    } else {
                        ToastUtils2.showShortToast("关注失败");
                    }
                } else {
                    if (result == 0) {

                        ToastUtils2.showShortToast("取消关注成功");
                        followButton.setText("关注");
                        titleFollowButton.setText(R.string.text_follow);
                        titleFollowButton.setBackgroundResource(R.drawable.btn_follow_topic_detail);
                        titleFollowButton.setTextColor(getResources().getColor(R.color.primary));
                    } else {
                        ToastUtils2.showShortToast("取消关注失败");
                    }
                }
                // The FollowCount event carries the raw result and is posted after every response,
                // successful or not.
                EventBus.getDefault().post(new SynchronizationEvent(SynchronizationEvent.EventType.FollowCount, result, 0));
            }

            @Override
            public void onError(Throwable e) {
                if (follow) {
                    ToastUtils2.showShortToast("关注失败");
                } else {
                    ToastUtils2.showShortToast("取消关注失败");
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Updates the row before the request: the liked flag flips and the count moves by one, so an
     * unliked comment with 4 likes becomes liked with 5 and shows 5.
     */
    @SuppressLint("AutoDispose")
    public final void toggleCommentLike(final TextView likeView, ReplyComment comment) {
        if (!ServerHandler.isLoggedIn()) {
            RegisterAndLoginActivity.showActivity(this, true, false);
            return;
        }
        int likeFlag = comment.getLiked();
        if (likeFlag == 1) {//已点赞
            likeFlag = 0;
        } else {
            likeFlag = 1;
        }
        likeView.setSelected(likeFlag == 1);
        comment.setLiked(likeFlag);

        int likeCount = comment.getLike_count();
        if (likeFlag == 1) {
            likeCount++;
        } else {
            likeCount--;
        }

        comment.setLike_count(likeCount);
        // A count of 0 or below shows the 点赞 label.
        if (comment.getLike_count() <= 0) {
            likeView.setText("点赞");
        } else {
            likeView.setText(comment.getLike_count() + "");
        }


        // The request's result is not read, so the row keeps the local state whatever the server
        // answers.
        CommentApi.INSTANCE.likeComment(comment.getUnion_id(), likeFlag == 1).subscribe(new Observer<BaseResponse<EmptyResponse>>() {

            @Override
            public void onSubscribe(Disposable d) {
                mCompositeDisposable.add(d);

            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(BaseResponse<EmptyResponse> response) {

            }
        });

    }

    /**
     * Plays the header's like animation at once, then counts the like only when the server
     * answers.
     */
    @SuppressLint("AutoDispose")
    public final void requestLike(int topicId) {
        contentView.playAnimation();
        CommentApi.INSTANCE.likeTopic(topicId).subscribe(new Observer<BaseResponse<EmptyResponse>>() {

            @Override
            public void onSubscribe(Disposable d) {
                mCompositeDisposable.add(d);
            }

            @Override
            public void onNext(BaseResponse<EmptyResponse> response) {

                // Raises the count and marks the content liked; both the bar and the header show
                // the new number, so 0 becomes 1.
                topicContent.like_count += 1;
                topicContent.is_like = 1;
                String likeCount = topicContent.like_count + "";
                likeCountText.setText(likeCount);
                likeIcon.setImageDrawable(getResources().getDrawable(R.drawable.zan_red));
                likeButton.setText(likeCount);
                likeButton.setSelect(true);

                EventBus.getDefault().post(new RefreshPKTopicActivityEntity(0));
                EventBus.getDefault().post(new SynchronizationEvent(SynchronizationEvent.EventType.LikeCount, 1, 0));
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

    /**
     * Fetches one page of replies with the sort order and cursor taken at call time, then rebuilds
     * the adapter data as hot replies followed by all loaded replies. With loadMore the page is
     * appended to allReplies; otherwise it replaces allReplies.
     */
    @SuppressLint("AutoDispose")
    public final void loadReplies(final boolean loadMore) {
        boolean sortAsc;
        sortAsc = sortAscending;
        String lastSeqTemp = lastSeq;
        CommentApi.INSTANCE.getReplies(contentId, sortAsc, lastSeqTemp)
                .subscribe(new Observer<TopicReplies>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mCompositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(TopicReplies repliesData) {
                        if (repliesData != null) {
                            // The fold count and action flag are refreshed on each page, including
                            // later ones.
                            folderCount = repliesData.getFolder_count();
                            commentActionFlag = repliesData.getComment_action_flag();
                            TopicReply topReplies = repliesData.getTop_replies();
                            TopicReply allRepliesData = repliesData.getAll_replies();
                            if (topReplies != null) {
                                // The hot list is copied into a new list with topTitle set on each
                                // entry; convert and getPositionInData use the title to place
                                // section headers and to tell the hot copy of a comment from its
                                // copy in the all list.
                                hotReplies = topReplies.getReplies();
                                topTitle = topReplies.getTitle();
                                List<ReplyComment> topData = new ArrayList<>();
                                if (!(hotReplies == null || hotReplies.size() == 0)) {
                                    for (int k = 0; k < hotReplies.size(); k++) {
                                        ReplyComment e = hotReplies.get(k);
                                        e.setTitle(topTitle);
                                        topData.add(e);
                                    }
                                }
                                hotReplies = topData;
                                try {
                                    topReplyCount = Integer.parseInt(topReplies.getCount());
                                } catch (Exception e) {
                                    LogUtil.e(e);
                                }
                                LogUtil.d(TAG, "topData" + ",topData.getCount()=" + topReplies.getCount() + ",topData" +
                                        ",topData.getReplies()=" + (topReplies.getReplies() == null ? 0 : topReplies.getReplies().size()));
                            }
                            if (allRepliesData != null) {
                                LogUtil.d(TAG, "allData,allData.getCount()=" + allRepliesData.getCount() + ",allData,allData.getReplies()=" + allRepliesData.getReplies().size());
                                // On a later page the new replies are appended; if nothing was
                                // loaded yet they become the list.
                                if (loadMore) {
                                    if (allReplies != null) {
                                        allReplies.addAll(allRepliesData.getReplies());
                                    } else {
                                        allReplies = allRepliesData.getReplies();
                                    }
                                } else {
                                    allReplies = allRepliesData.getReplies();
                                }

                                // A page of fewer than 20 replies ends paging, while a full page
                                // of 20 leaves it on, so the next page is fetched even if it turns
                                // out empty. Pages of 20 then 7 give 27 replies and stop.
                                if (allRepliesData.getReplies().size() < 20) {
                                    hasMoreData = false;
                                }
                                allTitle = allRepliesData.getTitle();
                                try {
                                    allReplyCount = Integer.parseInt(allRepliesData.getCount());
                                } catch (Exception e) {
                                    LogUtil.e(e);
                                }

                                // Each all-reply, old and new, is retagged with the latest
                                // allTitle and copied into a fresh list.
                                List<ReplyComment> allData = new ArrayList<>();
                                if (allReplies != null && allReplies.size() != 0) {
                                    for (int i = 0; i < allReplies.size(); i++) {
                                        ReplyComment p = (ReplyComment) allReplies.get(i);
                                        p.setTitle(allTitle);
                                        allData.add(p);
                                    }
                                }
                                allReplies = allData;

                            }
                        }

                        // This runs even for a null response, rebuilding from whatever the lists
                        // hold.
                        List<ReplyComment> datas = new ArrayList<>();
                        if (hotReplies != null && hotReplies.size() != 0) {
                            datas.addAll(hotReplies);
                        }
                        if (allReplies != null && allReplies.size() != 0) {
                            datas.addAll(allReplies);
                            // The cursor moves to the seq of the last all-reply, so the next
                            // loadMore continues after it; with no all-replies it keeps its value.
                            lastSeq = "" + allReplies.get(allReplies.size() - 1).getSeq();
                        }
                        // Appended pages go through replaceData, first pages through setNewData.
                        if (loadMore) {
                            adapter.replaceData(datas);
                        } else {
                            adapter.setNewData(datas);
                        }
                        // An empty result shows the empty view as a footer; the parent check keeps
                        // it from being added twice across reloads.
                        if (datas.size() == 0) {
                            if (emptyView == null) {
                                emptyView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_empty_data, null);
                            }
                            if (emptyView.getParent() == null) {
                                adapter.addFooterView(emptyView);
                            }
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            // Footers are removed once there is data; the empty view is the only
                            // footer added in this class.
                            if (adapter.getFooterLayout() != null) {
                                adapter.removeAllFooterView();
                                emptyView.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.d(TAG, e.getMessage());
                        LogUtil.e(e);

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * A ReplyEvent clears allReplies before reloading, unlike RefreshEvent, so nothing old is kept
     * if the first page comes back without an all section.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReplyEvent(ReplyEvent event) {
        lastSeq = null;
        allReplies = null;
        hasMoreData = true;
        loadReplies(false);
    }

    /**
     * Binds reply rows under the content header: section titles, author, time, likes, up to two
     * nested reply previews, the fold link and the paging trigger. It reads the activity's lists
     * and flags directly.
     */
    public class TopicAdapter extends BaseQuickAdapter<ReplyComment, BaseViewHolder> {

        public TopicDetailActivity activity;
        /**
         * Union ids already reported as exposed, so each comment is tracked once for the life of
         * the adapter.
         */
        public HashMap<String, ReplyComment> exposedComments;
        public String linkColor = "#546C98";
        public String textColor = "#454B58";

        public TopicAdapter(TopicDetailActivity activity) {
            super(R.layout.topic_item_tpoic_reply);
            exposedComments = new HashMap<String, ReplyComment>();
            this.activity = activity;
            // Child views whose taps go to the activity's OnItemChildClickListener.
            addChildClickViewIds(R.id.tv_add_likes_cmt_num);
            addChildClickViewIds(R.id.ll_reply_comment);
            addChildClickViewIds(R.id.tv_comment_reply_context);
            addChildClickViewIds(R.id.tv_reply_content_comment_v5);
            addChildClickViewIds(R.id.iv_report_comment);
            addChildClickViewIds(R.id.iv_up_down_sort);
            addChildClickViewIds(R.id.tv_reply_all_comment);

        }

        @Override
        public void convert(BaseViewHolder helper, ReplyComment item) {
            List<ReplyComment> datas = getData();
            // A bind with empty data hides the section header and the comment cell and shows only
            // the load-failed view.
            if (datas == null || datas.size() == 0) {
                helper.setGone(R.id.ll_sort_comment_title, true);
                helper.setGone(R.id.tv_load_failed, true);
                helper.setGone(R.id.ll_load_parent_cell, false);
                return;
            }
            // The data index is found by matching id and title, not from the holder, so it does
            // not count the header; a comment that cannot be found gives -1 and gets no section
            // title.
            int position = getPositionInData(item);
            LogUtil.d("TopicAdapter---", "position = " + position + ", getItemCount() = " + getItemCount() + ", hasMoreData = " + activity.hasMoreData);
            helper.setGone(R.id.tv_load_failed, false);
            helper.setGone(R.id.ll_load_parent_cell, true);
            // With hot replies, index 0 carries the large hot title, and the first all-reply, at
            // index hotReplies.size(), carries the all title, its count and the sort icon; with 3
            // hot replies the all title sits on index 3.
            if (activity.hotReplies != null && activity.hotReplies.size() > 0) {
                if (position == 0) {
                    helper.setGone(R.id.ll_sort_comment_title, false);
                    TextView title_content = helper.getView(R.id.title);
                    title_content.setText("" + activity.topTitle);
                    title_content.setTextSize(24);
                    helper.setGone(R.id.tv_all_comment, false);
                    helper.setGone(R.id.iv_up_down_sort, true);
                } else if (position == activity.hotReplies.size()) {
                    helper.setGone(R.id.ll_sort_comment_title, false);
                    TextView title_content = helper.getView(R.id.title);
                    title_content.setText("" + activity.allTitle);
                    title_content.setTextSize(18);
                    helper.setText(R.id.tv_all_comment_tip, "(" + activity.allReplyCount + ")");
                    helper.setGone(R.id.tv_all_comment, false);
                    helper.setGone(R.id.iv_up_down_sort, false);
                } else {
                    helper.setGone(R.id.ll_sort_comment_title, true);
                    helper.setGone(R.id.tv_all_comment, true);
                }
            } else {
                // Without hot replies, the all title and the sort icon move to index 0.
                if (position == 0) {
                    helper.setGone(R.id.ll_sort_comment_title, false);
                    TextView title_content = helper.getView(R.id.title);
                    title_content.setText("" + activity.allTitle);
                    title_content.setTextSize(24);
                    helper.setGone(R.id.tv_all_comment, false);
                    helper.setGone(R.id.iv_up_down_sort, true);
                } else {
                    helper.setGone(R.id.ll_sort_comment_title, true);
                    helper.setGone(R.id.tv_all_comment, true);
                }

            }
            HeadIconWithPendantView icon = (HeadIconWithPendantView) helper.getView(R.id.icon_user);
            ReplyUser user = item.getUser();
            if (user != null) {
                icon.bindUser(user.getId(), user.getIcon_url(), user.getPendant_url(), user.getVip());
                helper.setText(R.id.tv_user_name, user.getName());
            }

            if (ValidationUtils.isStringNotEmpty(item.getCreated_at()))
                helper.setText(R.id.tv_comment_time, formatTime(DateUtils.parseDateTime(item.getCreated_at())));
            helper.setText(R.id.tv_comment_reply_context, item.getContent() + "");
            TextView likeCount = (TextView) helper.getView(R.id.tv_add_likes_cmt_num);
            // A positive count shows the number in the bebas font; 0 or less shows the 点赞 label.
            likeCount.setSelected(item.getLiked() == 1);
            if (item.getLike_count() <= 0) {
                likeCount.setText("点赞");
            } else {
                likeCount.setTypeface(ResourcesCompat.getFont(activity, R.font.bebas));
                likeCount.setText(item.getLike_count() + "");
            }
            // Nested replies get a new layout manager and adapter on each bind; a tap on any
            // preview opens the parent comment's detail screen.
            List<ReplyComment> data = item.getReplies();
            if (data == null || data.size() == 0) {
                helper.setGone(2131367880, true);
            } else {
                helper.setGone(2131367880, false);
                RecyclerView rvReplyReplies = helper.getView(R.id.recycler_replies);
                rvReplyReplies.setLayoutManager(new LinearLayoutManager(activity));
                ReplyPreviewAdapter repliesAdapter = new ReplyPreviewAdapter(position, item, activity);
                repliesAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter adapter1, View view, int position) {
                        String content = JsonUtils.toJson2(CommentMapper.INSTANCE.toComment(item));
                        Intent intent = new Intent(activity, ReplyDetailActivity.class);
                        intent.putExtra("comment", content);
                        intent.putExtra("kind", "content");
                        intent.putExtra("id", contentId);
                        activity.startActivity(intent);

                    }
                });
                rvReplyReplies.setAdapter(repliesAdapter);
                repliesAdapter.setNewData(data);

                if (data.size() == 0) {
                    helper.setGone(R.id.tv_reply_content_comment_v5, true);
                } else {
                    if (data.size() > 2) {
                        List<ReplyComment> datas2 = new ArrayList<>();
                        datas2.add(data.get(0));
                        datas2.add(data.get(1));
                        repliesAdapter.setNewData(datas2);

                    } else {
                        repliesAdapter.setNewData(data);
                    }
                    helper.setGone(R.id.tv_reply_content_comment_v5, false);
                    helper.setText(R.id.tv_reply_content_comment_v5, "查看全部" + item.getReply_count() + "条回复");
                }
                // This later check settles the preview: more than 2 replies show the first two
                // plus the see-all text with reply_count, and 1 or 2 replies show them all with
                // the see-all text hidden.
                if (data.size() > 2) {
                    List<ReplyComment> datas2 = new ArrayList<>();
                    datas2.add(data.get(0));
                    datas2.add(data.get(1));
                    repliesAdapter.setNewData(datas2);
                    helper.setGone(R.id.tv_reply_content_comment_v5, false);
                    helper.setText(R.id.tv_reply_content_comment_v5, "查看全部" + item.getReply_count() + "条回复");
                } else {
                    helper.setGone(R.id.tv_reply_content_comment_v5, true);
                }

            }
            // Paging starts while binding the row ten before the end of the item count, which
            // includes the header and any footer; with 22 rows of data and the header the count is
            // 23, so binding index 13 fetches the next page.
            if (position == getItemCount() - 10 && activity.hasMoreData) {
                activity.loadReplies(true);
            }

            // Only the last data row shows the fold link, with folderCount filled into the string
            // resource.
            if (position == getData().size() - 1 && activity.folderCount != 0) {
                helper.setGone(R.id.tv_reply_all_comment, false);
                helper.setText(R.id.tv_reply_all_comment, String.format(activity.getString(R.string.text_fold_comment), activity.folderCount + ""));
            } else {
                helper.setGone(R.id.tv_reply_all_comment, true);
            }
            // The sort icon is redrawn from sortAscending on each bind, matching the change made
            // by the click handler.
            if (activity.sortAscending) {
                helper.setImageDrawable(R.id.iv_up_down_sort, ContextCompat.getDrawable(activity, R.drawable.filter_up));
            } else {
                helper.setImageDrawable(R.id.iv_up_down_sort, ContextCompat.getDrawable(activity, R.drawable.filter_down));
            }
            // Rows without a union id are never tracked.
            if(!TextUtils.isEmpty(item.getUnion_id()) && exposedComments.get(item.getUnion_id()) == null){
                exposedComments.put(item.getUnion_id(), item);
                trackCommentExposure("content_comment_exp",activity.getContentId(), item);
            }
        }

        /**
         * Today and yesterday get a relative label with HH:mm. Other dates this year show month
         * and day, and older dates also show the year; December 31 seen on January 1 is
         * yesterday. A null date returns "".
         */
        public final String formatTime(Date date) {

            String content = "";
            if (date != null) {
                Calendar today = Calendar.getInstance();
                int todaydate = today.get(Calendar.DAY_OF_YEAR);
                int todayYear = today.get(Calendar.YEAR);
                // The same calendar is moved back one day to read yesterday's day and year, which
                // handles the year boundary, and is then reused for the given date.
                today.add(Calendar.DAY_OF_YEAR, -1);
                int yesterday = today.get(Calendar.DAY_OF_YEAR);
                int yesterdayYear = today.get(Calendar.YEAR);
                today.setTime(date);
                int date2 = today.get(Calendar.DAY_OF_YEAR);
                int year2 = today.get(Calendar.YEAR);
                if (date2 == todaydate && todayYear == year2) {//今天
                    content = "今天 " + DateUtils.formatDateWithPattern(date, "HH:mm");

                } else if (date2 == yesterday && year2 == yesterdayYear) {//昨天
                    content = "昨天 " + DateUtils.formatDateWithPattern(date, "HH:mm");

                } else if (todayYear == year2) {//今年
                    // MM-dd gets its first hyphen replaced by 月, and 日 plus HH:mm are appended,
                    // giving MM月dd日 HH:mm; the older branch replaces two hyphens to give
                    // yyyy年MM月dd日 HH:mm.
                    String yyyymmdd = DateUtils.formatDateWithPattern(date, "MM-dd");
                    yyyymmdd = yyyymmdd.replaceFirst("-", "月");
                    content = yyyymmdd + "日 " + DateUtils.formatDateWithPattern(date, "HH:mm");

                } else {//以前
                    String yyyymmdd = DateUtils.formatDateWithPattern(date, "yyyy-MM-dd");
                    yyyymmdd = yyyymmdd.replaceFirst("-", "年");
                    yyyymmdd = yyyymmdd.replaceFirst("-", "月");
                    content = yyyymmdd + "日 " + DateUtils.formatDateWithPattern(date, "HH:mm");
                }
            }
            return content;
        }

        /**
         * Linear scan of the data for an entry with the same id and title; a null item or no match
         * returns -1. The title check separates a comment's hot copy from its all-replies copy.
         */
        public final int getPositionInData(ReplyComment item) {
            LogUtil.d("TopicAdapter---", "getPositionInData,item=" + item);
            if (item == null) {
                return -1;
            }
            List<ReplyComment> datas = getData();
            if (datas != null && datas.size() != 0) {
                for (int i = 0; i < datas.size(); i++) {
                    ReplyComment p = datas.get(i);
                    if (p != null && item.getId() == p.getId()) {
                        if (item.getTitle().equals(p.getTitle())) {
                            return i;
                        }
                    }
                }
            }
            return -1;
        }

        /**
         * Shows a comment's nested replies one line each: the replier's name, an optional
         * replied-to name and the text, with the names as mention spans.
         */
        public class ReplyPreviewAdapter extends BaseQuickAdapter<ReplyComment, BaseViewHolder> {

            public ReplyComment parentComment;
            public int parentPosition;
            public TopicDetailActivity activity;

            public ReplyPreviewAdapter(int parentPosition, ReplyComment parentComment, TopicDetailActivity activity) {
                super(R.layout.topic_item_reply_preview);
                this.parentComment = parentComment;
                this.parentPosition = parentPosition;
                this.activity = activity;
                addChildClickViewIds(R.id.tv_reply_reply_content);
            }

            @Override
            public void convert(BaseViewHolder helper, ReplyComment item) {
                ReplyUser user = item.getUser();
                ReplyUser replyUser = item.getReply_user();
                LogUtil.d("TopicAdapter---", "TopicAdapterInnerAdapter,convert," + "user=" + user + "" + "reply_user=" + replyUser);


                // Names are cut to a width of 12 by TextWidthUtil and get ... when the full name
                // is wider.
                String replyName = TextWidthUtil.truncateByWidth(user.getName(), 12);
                if (TextWidthUtil.getTextWidth(user.getName()) > 12) {
                    replyName += "...";
                }

                SpannableString content;
                if (replyUser != null) {
                    String beReply = TextWidthUtil.truncateByWidth(replyUser.getName(), 12);
                    if (TextWidthUtil.getTextWidth(replyUser.getName()) > 12) {
                        beReply += "...";
                    }
                    String REPLY_SPACER = MyApplication.getToString(R.string.reply_space);
                    // The line is the name, the reply spacer, a colon, the replied-to name and the
                    // content, with no separator before the content.
                    String commonName = replyName + REPLY_SPACER + ":" + beReply + item.getContent();
                    content = new SpannableString(commonName);
                    // The second mention starts three characters after the first name, which lines
                    // up only when the spacer is two characters; a 4-character name puts it at 7,
                    // and a 5-character replied-to name ends it at 12, where the content color
                    // starts.
                    int endIndex = replyName.length() + 3;
                    int profixIndex = endIndex + beReply.length();
                    content.setSpan(new MentionSpan(activity, user.getId(), linkColor), 0, replyName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    content.setSpan(new MentionSpan(activity, replyUser.getId(), linkColor), endIndex, profixIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    int totalLength = commonName.length();
                    content.setSpan(new ForegroundColorSpan(Color.parseColor(textColor)), profixIndex, totalLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    // Without a replied-to user the line is name:content, and the content color
                    // span starts at the colon.
                    String commonName = replyName + ":" + item.getContent();
                    content = new SpannableString(commonName);
                    content.setSpan(new MentionSpan(activity, user.getId(), linkColor), 0, replyName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    int startIndex = replyName.length();
                    int endIndex = commonName.length();
                    content.setSpan(new ForegroundColorSpan(Color.parseColor(textColor)), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                TextView tvReply = helper.getView(R.id.tv_reply_reply_content);
                tvReply.setText(content);
                // LinkMovementMethod lets clickable spans in the text react to taps.
                tvReply.setMovementMethod(LinkMovementMethod.getInstance());
                addChildClickViewIds(R.id.tv_reply_reply_content);

            }

        }

        /**
         * Sends a string-keyed exposure event with the content id, the fixed item type content,
         * and the comment's numeric and union ids.
         */
        public final void trackCommentExposure(String event,String contentId, ReplyComment comment){
            HashMap<String,String> eventMap  = new HashMap<>();
            String commentIdStr = "" + comment.getId();
            eventMap.put("item_id", contentId);
            eventMap.put("item_type", "content");
            eventMap.put("comment_id", commentIdStr);
            eventMap.put("comment_union_id", comment.getUnion_id());
            StatUtil.onStringIdEvent(event, eventMap);
        }
    }



}
