/*
 * Shows the current user's notices in three tabs: comments (0), likes and gifts (1) and new
 * followers (2). All three tabs share one RecyclerView and adapter. A tab tap or a MessageEvent
 * sets mCurrentType and calls loadPage. Pull-to-refresh reloads the same tab, and load-more asks
 * for 20 older notices before the last row's seq. Child taps inside a row are handled by branching
 * on mCurrentType and the tapped view id. Each branch sends an analytics event, marks the notice
 * read and jumps to a route; on the follower tab it may instead start a follow or unfollow task,
 * which mRequesting limits to one at a time. A long press opens a one-option delete dialog.
 */
package cn.galvivo.modules.main.ui.fragment.message_page;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.PopStringItem;
import cn.galvivo.modules.main.model.bean.MessageList;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.modules.main.ui.fragment.message_page.event.MessageEvent;
import cn.galvivo.net.UserSession;
import cn.galvivo.net.retrofit.ApiClient;
import cn.galvivo.ui.dialog.PopStringDialog;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.BlankView;
import cn.galvivo.ui.view.LoginView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.EventUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.ToastUtil;

import com.bumptech.glide.f_2;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * The fragment is itself the adapter's listener for refresh, row long clicks, load-more and child
 * clicks. Child long clicks go to a separate ChildLongClickListener.
 */
public class NotificationFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.OnItemLongClickListener, BaseQuickAdapter.RequestLoadMoreListener, BaseQuickAdapter.OnItemChildClickListener {

    /**
     * Each tab label is paired with an underline view. The one visible underline marks the tab
     * whose notices are shown.
     */
    @BindView(R.id.img_back) ImageView mImg_back;
    @BindView(R.id.tv_comment) TextView mCommentBubble;
    @BindView(R.id.line_comment) View mLine_comment;
    @BindView(R.id.tv_cheer) TextView mLikeBubble;
    @BindView(R.id.line_cheer) View mLine_like;
    @BindView(R.id.tv_inFans) TextView mFansBubble;
    @BindView(R.id.line_inFans) View mLine_fans;
    @BindView(R.id.progressBar) ProgressBar mProgressBar;
    @BindView(R.id.rlv_notices) RecyclerView mRlv;
    @BindView(R.id.model_net_error_view) View mNetErrorPage;
    @BindView(R.id.tv_retry) TextView mTvRetry;
    @BindView(R.id.swf_layout) SwipeRefreshLayout mSwfLayout;
    @BindView(R.id.view_loading) View mLoadingPage;
    @BindView(R.id.loginView) LoginView mLoginView;
    @BindView(R.id.fl_notification_container) FrameLayout mContainerFl;


    /**
     * Index of the active tab, 0 to 2. It picks the type key sent to the server and the branch
     * taken in onItemChildClick.
     */
    int mCurrentType = 0;
    int mPageIndex = 0;
    NotificationAdapter mAdapter;
    /**
     * Maximum width for a follower's name. It is the screen width minus AppUtil.dp2px(234). For
     * example, a 1080 px screen where dp2px(234) gives 702 leaves 378.
     */
    private int mItemWidth;
    private Unbinder mUnbinder;

    /**
     * Restores the labels and shows only the comment underline, matching the initial mCurrentType
     * of 0.
     */
    private void resetTabs() {
        mCommentBubble.setText("评论");
        mLine_comment.setVisibility(View.VISIBLE);
        mLikeBubble.setText("赞与礼物");
        mLine_like.setVisibility(View.INVISIBLE);
        mFansBubble.setText("粉丝");
        mLine_fans.setVisibility(View.INVISIBLE);
    }

    /**
     * Turns the tab index into its type key and requests that type's notices. The tab index is
     * also handed to PageLoadCallback together with the fragment.
     */
    final void loadPage(int pageType) {
        String type = getTypeKey(pageType);
        ApiClient.getInstance().getService().getNoticesByType(type)
                .a(new PageLoadCallback(this,pageType));
    }

    /**
     * Requests notices with an empty type string and hands the result to InfoLoadCallback.
     */
    public void loadNotices() {
        ApiClient.getInstance().getService().getNotices("").a(new InfoLoadCallback(this));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached to the container, so the framework can add the returned view itself.
        View view = inflater.inflate(R.layout.fragment_notification_container, container, false);
        mUnbinder = ButterKnife.a(this, view);

        mTvRetry.setOnClickListener(new TitleClickListener(this));
        // Labels and underlines are set before any data arrives, so the comment tab starts out
        // selected.
        resetTabs();

        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        mRlv.setLayoutManager(llm);
        BlankView blankView = new BlankView(getActivity());
        blankView.setInfo("暂无数据");
        mAdapter = new NotificationAdapter();
        // The adapter is bound to the RecyclerView before the empty view and the load-more
        // listener are attached, because both work on that list.
        mAdapter.bindToRecyclerView(mRlv);
        mAdapter.setEmptyView(blankView);
        mSwfLayout.setColorSchemeColors(getResources().getColor(R.color.text_selected));
        mSwfLayout.setOnRefreshListener(this);
        mAdapter.setOnItemLongClickListener(this);
        mAdapter.setOnItemChildLongClickListener(new ChildLongClickListener(this));
        // Load-more is tied to mRlv, so onLoadMoreRequested runs when the list is scrolled to its
        // end.
        mAdapter.setOnLoadMoreListener(this, mRlv);
        mAdapter.setOnItemChildClickListener(this);
        mAdapter.openLoadAnimation();

        // A signed-out user sees only the login view. The loading page is hidden as well, because
        // nothing will be fetched for that user.
        if (UserSession.isLogin()) {
            mLoginView.setVisibility(View.GONE);
            mContainerFl.setVisibility(View.VISIBLE);
        } else {
            mLoadingPage.setVisibility(View.GONE);
            mLoginView.setVisibility(View.VISIBLE);
            mContainerFl.setVisibility(View.GONE);
        }
        EventBus.a().d(this);
        // Computed once per view creation and read by convert for every follower row.
        mItemWidth = AppUtil.getScreenSize(getActivity())[0] - AppUtil.dp2px(234.0F);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Guarded because mUnbinder is only set once onCreateView has run.
        if (mUnbinder != null) mUnbinder.a();
        EventBus.a().e(this);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (adapter == null) return;
        List<NotificationItem> data = adapter.getData();
        if (data == null || data.size() == 0 || position < 0 || position >= data.size()) return;

        NotificationItem notificationItem = data.get(position);
        MessageList.MessageItem mi = notificationItem.message;
        MessageList.Item item = mi.item;
        // A notice whose item has been deleted only shows a toast. It is not marked read and no
        // route is opened.
        if (item != null && "invalid".equals(item.type)) {
            ToastUtil.show(getActivity(), "此评论已被删除，无法查看");
            return;
        }

        Map<String, String> params = new HashMap<>();
        // itemId stays empty when the route has no "data" object.
        JSONObject itemMsg = mi.item.route.optJSONObject("data");
        String itemId = "";
        if (itemMsg != null) itemId = itemMsg.optString("id");
        switch (mCurrentType) {
            case 0: {
                // Only the tapped row is redrawn, since the other rows are unchanged.
                if ("0".equals(mi.read)) {
                    mi.read = "1";
                    adapter.notifyItemChanged(position);
                }
                String commentId = "";
                String userId = "";
                // The comment id and its author's id are taken from the route data and stay empty
                // if the comment or user object is missing.
                JSONObject comment = itemMsg.optJSONObject("comment");
                if (comment != null) {
                    commentId = comment.optString("id");
                    JSONObject user = comment.optJSONObject("user");
                    if (user != null) userId = user.optString("id");
                }
                params.put("itemId", itemId);
                params.put("userId", userId);
                params.put("commentId", commentId);

                // The avatar area opens the sender's route, the related area opens the related
                // item's route, and the item area opens the notice item's own route. Each of the
                // three sends its own event code.
                switch (view.getId()) {
                    case R.id.ll_icon_area:
                        EventUtil.Analytics.onEvent(52106017, params);
                        jumpToRoute(mi.icon_route);
                        break;
                    case R.id.rl_related_area:
                        EventUtil.Analytics.onEvent(52106019, params);
                        if (mi.related_item != null) jumpToRoute(mi.related_item.route);
                        break;
                    case R.id.ll_item_area:
                        EventUtil.Analytics.onEvent(52106018, params);
                        jumpToRoute(mi.item.route);
                        break;
                }
                break;
            }
            // On the likes tab, the avatar and the username send the same event and open the
            // sender's route. The thumbnail and every other registered child view open the related
            // item instead, each with a different event code.
            case 1: {
                if ("0".equals(mi.read)) {
                    mi.read = "1";
                    adapter.notifyItemChanged(position);
                }
                String da_user_id = "";
                JSONObject iconRoute = mi.icon_route;
                if (iconRoute != null) {
                    // The user id comes from the "data" object of the sender's icon route.
                    da_user_id = iconRoute.optJSONObject("data").optString("id");
                }
                MessageList.Item related_item = mi.related_item;
                params.put("itemId", itemId);
                params.put("userId", da_user_id);
                params.put("kind", mi.kind);
                switch (view.getId()) {
                    case R.id.msg_iv_item_icon:
                        EventUtil.Analytics.onEvent(52106020, params);
                        jumpToRoute(mi.icon_route);
                        break;
                    case R.id.tv_item_username:
                        EventUtil.Analytics.onEvent(52106020, params);
                        jumpToRoute(mi.icon_route);
                        break;
                    case R.id.msg_iv_item_ordervideo:
                        EventUtil.Analytics.onEvent(52106022, params);
                        if (related_item != null) jumpToRoute(related_item.route);
                        break;
                    // Reached by the name, content, time and text-container views that convert
                    // registers for this row type.
                    default :
                        EventUtil.Analytics.onEvent(52106021, params);
                        if (related_item != null) jumpToRoute(related_item.route);
                        break;
                }

                break;
            }
            // On the follower tab, the relation button follows the user when follow_status is 0
            // and unfollows for any other value. Every other registered child view opens the
            // follower's route.
            case 2: {
                if ("0".equals(mi.read)) {
                    mi.read = "1";
                    adapter.notifyItemChanged(position);
                }

                String userId = mi.follow_id;
                params.put("userId", userId);
                switch (view.getId()) {
                    case R.id.btn_relation:
                        EventUtil.Analytics.onEvent(52106024, params);
                        if (mi.follow_status == 0) {
                            // The cast holds because only btn_relation reaches this branch, and
                            // the task receives the button together with the row position.
                            followUser(mi.follow_id, position, (TextView) view);
                        } else {
                            unfollowUser(mi.follow_id, position, (TextView) view);
                        }
                        break;
                    default:
                        EventUtil.Analytics.onEvent(52106023, params);
                        jumpToRoute(mi.icon_route);
                        break;

                }


                break;
            }

        }
    }

    /**
     * The item is read from mAdapter, not from the adapter argument, and its notice is handed to
     * the delete dialog along with a callback that knows the row's position. Returning false
     * leaves the long press unconsumed.
     */
    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        showDeleteDialog(mAdapter.getItem(position).message, new LongClickCallback(this, position));
        return false;
    }

    /**
     * The seq of the last loaded notice is the paging cursor, and 20 is the page size. For
     * example, if the last row has seq 57, the request asks for up to 20 notices of the current
     * type before 57. An empty list sends no request.
     */
    @Override
    public void onLoadMoreRequested() {
        if (mAdapter.getData().size() > 0) {
            int position = mAdapter.getData().size() - 1;
            String type = getTypeKey(mCurrentType);
            ApiClient.getInstance().getService()
                    .getNoticesBefore(type, mAdapter.getItem(position).message.seq, 20)
                    .a(new LoadMoreCallback(this));
        }
    }

    /**
     * Runs on the main thread because it changes views. Types 0 to 2 select a tab just as tapping
     * its label does, and any other value is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        switch (event.type) {
            case 0:
                mLine_comment.setVisibility(View.VISIBLE);
                mLine_fans.setVisibility(View.INVISIBLE);
                mLine_like.setVisibility(View.INVISIBLE);
                mCurrentType = 0;
                loadPage(mCurrentType);
                // The progress bar is shown after the request is sent. Nothing in this method
                // hides it again.
                mProgressBar.setVisibility(View.VISIBLE);
                break;
            case 1:
                mLine_comment.setVisibility(View.INVISIBLE);
                mLine_fans.setVisibility(View.INVISIBLE);
                mLine_like.setVisibility(View.VISIBLE);
                mCurrentType = 1;
                loadPage(mCurrentType);
                mProgressBar.setVisibility(View.VISIBLE);
                break;
            case 2:
                mLine_comment.setVisibility(View.INVISIBLE);
                mLine_fans.setVisibility(View.VISIBLE);
                mLine_like.setVisibility(View.INVISIBLE);
                mCurrentType = 2;
                loadPage(mCurrentType);
                mProgressBar.setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * A refresh reloads the first page of whichever tab is active.
     */
    @Override
    public void onRefresh() {
        loadPage(mCurrentType);
    }

    /**
     * The back arrow hands off to the activity. The three labels select a tab exactly as
     * onMessageEvent does.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                getActivity().onBackPressed();
                break;
            case R.id.tv_comment:
                mLine_comment.setVisibility(View.VISIBLE);
                mLine_fans.setVisibility(View.INVISIBLE);
                mLine_like.setVisibility(View.INVISIBLE);
                mCurrentType = 0;
                loadPage(mCurrentType);
                mProgressBar.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_cheer:
                mLine_comment.setVisibility(View.INVISIBLE);
                mLine_fans.setVisibility(View.INVISIBLE);
                mLine_like.setVisibility(View.VISIBLE);
                mCurrentType = 1;
                loadPage(mCurrentType);
                mProgressBar.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_inFans:
                mLine_comment.setVisibility(View.INVISIBLE);
                mLine_fans.setVisibility(View.VISIBLE);
                mLine_like.setVisibility(View.INVISIBLE);
                mCurrentType = 2;
                loadPage(mCurrentType);
                mProgressBar.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Set to true just before a follow or unfollow task starts. While it stays true, further
     * follow and unfollow taps return at once, so only one such request runs at a time.
     */
    boolean mRequesting;

    private void unfollowUser(String userId, int position, TextView btn_relation) {
        if (mRequesting) return;
        mRequesting = true;
        new UnfollowTask(this, userId, position, btn_relation).execute();
    }

    /**
     * Does nothing if the position is past the end of the current list, for example after a reload
     * has shortened it. Status 0 shows the unfollow toast, and statuses 1 and 2 show the follow
     * toast. The new status is written into the notice, and every row is redrawn so the relation
     * button relabels itself.
     */
    private void updateFollowStatus(int follow_status, int position, TextView btn_relation) {
        if (mAdapter != null && position < mAdapter.getData().size()) {
            if (follow_status == 0) {
                ToastUtil.show(getActivity(), "取消关注成功");
            } else if (follow_status == 1) {
                ToastUtil.show(getActivity(), "关注成功");
            } else if (follow_status == 2) {
                ToastUtil.show(getActivity(), "关注成功");
            }
            mAdapter.getData().get(position).message.follow_status = follow_status;
            mAdapter.notifyDataSetChanged();
        }
    }

    private void followUser(String userId, int position, TextView btn_relation) {
        if (mRequesting) return;
        mRequesting = true;
        new FollowTask(this, userId, position, btn_relation).execute();
    }

    /**
     * Skipped when the fragment is no longer attached to an activity. UnifyJumpHandler receives
     * the route with the flag set to false.
     */
    private void jumpToRoute(JSONObject route) {
        if (getActivity() != null) UnifyJumpHandler.INS.jump(getActivity(), route, false);
    }

    /**
     * Lets the delete dialog report back whether the user deleted the notice or cancelled.
     */
    interface ActionCallback {
        void onDelete();

        void onCancel();
    }

    /**
     * The dialog offers a single option keyed "delete_item". Its result goes to DeleteCallback,
     * which holds the notice and the caller's ActionCallback.
     */
    private void showDeleteDialog(MessageList.MessageItem messageItem, ActionCallback callback) {
        List<PopStringItem> items = new ArrayList<>();
        items.add(new PopStringItem("delete_item", MyApplication.getResString(R.string.delete_item)));

        PopStringDialog dialog = new PopStringDialog(getActivity());
        dialog.setItems(items);
        dialog.setCallback(new DeleteCallback(this, messageItem, callback));
        dialog.show();
    }

    /**
     * The type constants equal the tab indices. The adapter uses them to pick each row's layout.
     */
    class NotificationItem {
        static final int TYPE_COMMENT = 0;
        static final int TYPE_CHEER = 1;
        static final int TYPE_INFANS = 2;

        public int type;
        public MessageList.MessageItem message;

        NotificationItem(int type, MessageList.MessageItem message) {
            this.type = type;
            this.message = message;
        }
    }

    /**
     * Every notice is tagged with the same type, so a list built from one response uses a single
     * row layout.
     */
    private List<NotificationItem> wrapMessages(int type, MessageList ml) {
        List<NotificationItem> notificationItems = new ArrayList<>();
        for (MessageList.MessageItem item : ml.notices) {
            notificationItems.add(new NotificationItem(type, item));
        }

        return notificationItems;
    }

    /**
     * The reverse of wrapMessages: strips the row type and keeps the notices in the same order.
     */
    private List<MessageList.MessageItem> unwrapMessages(List<NotificationItem> notices) {
        List<MessageList.MessageItem> items = new ArrayList<>();
        for (NotificationItem ni : notices) {
            items.add(ni.message);
        }

        return items;
    }

    /**
     * A null list writes nothing. The key joins "lastmessages", the source name and the current
     * user id, so each user and source keep a separate cached copy, stored as the Gson form of the
     * list.
     */
    public void saveMessageCache(String resoure, MessageList messageList) {
        if(messageList == null){
           return;
        }
        Gson gson = new Gson();
        MyPreference.INSTANCE.setAttributeString("lastmessages"+ resoure + UserSession.getUserId(), gson.a(messageList));
    }

    // Maps a tab index to the notice type the API expects
    final String getTypeKey(int pageType) {
        // For example, tab 1 yields "like". Any index outside 0 to 2 yields null.
        switch (pageType) {
            case 0:
                return "comment";
            case 1:
                return "like";
            case 2:
                return "follow";
            default:
                return null;
        }
    }

    /**
     * A multi-type adapter that inflates one of three row layouts according to
     * NotificationItem.type.
     */
    class NotificationAdapter extends BaseQuickAdapter<NotificationItem, BaseViewHolder> {
        NotificationAdapter() {
            // Starts with no rows. Data is supplied later through the adapter's data methods.
            super(null);
            // The delegate receives both the adapter and the fragment before the three layouts are
            // registered against the type constants.
            setMultiTypeDelegate(new NotificationTypeDelegate(this, NotificationFragment.this));
            getMultiTypeDelegate()
                    .registerItemType(NotificationItem.TYPE_COMMENT, R.layout.item_notification_comment)
                    .registerItemType(NotificationItem.TYPE_CHEER, R.layout.item_notification_cheer)
                    .registerItemType(NotificationItem.TYPE_INFANS, R.layout.item_notification_infans);
        }

        @Override
        protected void convert(BaseViewHolder helper, NotificationItem item) {
            MessageList.MessageItem msg = item.message;
            final int viewType = item.type;
            switch (viewType) {
                case NotificationItem.TYPE_COMMENT: {
                    ImageView msg_iv_item_ordervideo = helper.getView(R.id.msg_iv_item_ordervideo);
                    TextView msg_tv_message_container = helper.getView(R.id.tv_message_container);
                    TextView tv_related_placeholder = helper.getView(R.id.tv_related_placeholder);
                    TextView tv_message_content = helper.getView(R.id.tv_message_content);
                    TextView tv_item_text = helper.getView(R.id.tv_item_text);


                    // Both related views start hidden, and the related-item check below shows at
                    // most one of them.
                    msg_iv_item_ordervideo.setVisibility(View.GONE);
                    msg_tv_message_container.setVisibility(View.GONE);

                    helper.setText(R.id.tv_message_name, msg.title);
                    // For a deleted item, tv_item_text from the layout is shown in place of the
                    // item's content.
                    if ("invalid".equals(msg.item.type)) {
                        tv_message_content.setVisibility(View.GONE);
                        tv_item_text.setVisibility(View.VISIBLE);
                    } else {
                        tv_item_text.setVisibility(View.GONE);
                        tv_message_content.setVisibility(View.VISIBLE);
                        tv_message_content.setText(msg.item.content);
                    }
                    helper.setText(R.id.tv_message_time, msg.time);
                    View redline = helper.getView(R.id.v_red_point);
                    // The red dot marks notices whose read flag is still "0".
                    redline.setVisibility("0".equals(msg.read) ? View.VISIBLE : View.INVISIBLE);

                    f_2 cfr = com.bumptech.glide.n.b(mContext).a(msg.icon);
                    cfr.a_9(DiskCacheStrategy.RESULT);
                    cfr.a((ImageView) helper.getView(R.id.msg_iv_item_icon));

                    MessageList.Item related = msg.related_item;
                    // A "pic" related item shows its content as an image, and a "string" item
                    // shows it as text. Any other type, or no related item, shows the placeholder.
                    if (related != null && "pic".equals(related.type)) {
                        String resUrl = related.content;
                        f_2 config = com.bumptech.glide.n.b(mContext).a(resUrl);
                        config.a_9(DiskCacheStrategy.RESULT);
                        config.d();
                        config.a((ImageView) helper.getView(R.id.msg_iv_item_ordervideo));
                        msg_iv_item_ordervideo.setVisibility(View.VISIBLE);
                        msg_tv_message_container.setVisibility(View.GONE);
                        tv_related_placeholder.setVisibility(View.GONE);
                    } else if (related != null && "string".equals(related.type)) {
                        msg_tv_message_container.setText(related.content);
                        msg_tv_message_container.setVisibility(View.VISIBLE);
                        msg_iv_item_ordervideo.setVisibility(View.GONE);
                        tv_related_placeholder.setVisibility(View.GONE);
                    } else {
                        msg_tv_message_container.setVisibility(View.GONE);
                        msg_iv_item_ordervideo.setVisibility(View.GONE);
                        tv_related_placeholder.setVisibility(View.VISIBLE);
                    }

                    // These children report taps to onItemChildClick and long presses to
                    // ChildLongClickListener.
                    helper.addOnClickListener(R.id.ll_icon_area);
                    helper.addOnClickListener(R.id.ll_item_area);
                    helper.addOnClickListener(R.id.rl_related_area);

                    helper.addOnLongClickListener(R.id.ll_icon_area);
                    helper.addOnLongClickListener(R.id.ll_item_area);
                    helper.addOnLongClickListener(R.id.rl_related_area);
                    break;
                }
                case NotificationItem.TYPE_CHEER: {
                    ImageView ivContent = helper.getView(R.id.msg_iv_item_ordervideo);
                    TextView tvContent = helper.getView(R.id.tv_message_container);

                    helper.setText(R.id.tv_message_name, msg.title);
                    helper.setText(R.id.tv_message_content, msg.item.content);
                    helper.setText(R.id.tv_message_time, msg.time);

                    f_2 iconConfig = com.bumptech.glide.n.b(mContext).a(msg.icon);
                    iconConfig.a_9(DiskCacheStrategy.RESULT);
                    iconConfig.a((ImageView) helper.getView(R.id.msg_iv_item_icon));

                    MessageList.Item related = msg.related_item;
                    // For other types both views are hidden, so a recycled row shows nothing from
                    // its previous item.
                    if (related != null && "pic".equals(related.type)) {
                        ivContent.setVisibility(View.VISIBLE);
                        tvContent.setVisibility(View.GONE);
                        String resUrl = msg.related_item.content;
                        f_2 config = com.bumptech.glide.n.b(mContext).a(resUrl);
                        config.a_9(DiskCacheStrategy.RESULT);
                        config.d();
                        config.a((ImageView) helper.getView(R.id.msg_iv_item_ordervideo));
                    } else if (related != null && "string".equals(related.type)) {
                        ivContent.setVisibility(View.GONE);
                        tvContent.setVisibility(View.VISIBLE);
                        tvContent.setText(related.content);
                    } else {
                        ivContent.setVisibility(View.GONE);
                        tvContent.setVisibility(View.GONE);
                    }

                    // tv_item_username is registered for taps only. It is one of the two views
                    // that open the sender's route in onItemChildClick.
                    helper.addOnClickListener(R.id.msg_iv_item_icon);
                    helper.addOnClickListener(R.id.tv_message_name);
                    helper.addOnClickListener(R.id.tv_message_content);
                    helper.addOnClickListener(R.id.tv_message_time);
                    helper.addOnClickListener(R.id.tv_item_username);
                    helper.addOnClickListener(R.id.tv_message_container);
                    helper.addOnClickListener(R.id.msg_iv_item_ordervideo);

                    helper.addOnLongClickListener(R.id.msg_iv_item_icon);
                    helper.addOnLongClickListener(R.id.tv_message_name);
                    helper.addOnLongClickListener(R.id.tv_message_content);
                    helper.addOnLongClickListener(R.id.tv_message_time);
                    helper.addOnLongClickListener(R.id.msg_iv_item_ordervideo);
                    helper.addOnLongClickListener(R.id.tv_message_container);

                    View view1 = helper.getView(R.id.v_red_point);
                    view1.setVisibility("0".equals(msg.read) ? View.VISIBLE : View.INVISIBLE);
                    break;
                }
                case NotificationItem.TYPE_INFANS: {
                    // Capped at mItemWidth so a long name leaves room for the time and the
                    // relation button.
                    TextView fanName = helper.getView(R.id.tv_message_name);
                    fanName.setMaxWidth(mItemWidth);
                    helper.setText(R.id.tv_message_name, msg.title);
                    helper.setText(R.id.tv_message_content, msg.item.content);
                    helper.setText(R.id.tv_message_time, msg.time);

                    helper.getView(R.id.layout_relation);
                    // Status 0 shows a follow label, 1 a followed label and 2 a friends label. The
                    // friends label uses gray text and the unfollowed background drawable.
                    if (msg.follow_status == 0) {
                        helper.setText(R.id.btn_relation, "关注");
                        helper.setTextColor(R.id.btn_relation, Color.parseColor("#FFFA3C48"));
                        helper.setBackgroundRes(R.id.btn_relation, R.drawable.btn_follow_state);
                    } else if (msg.follow_status == 1) {
                        helper.setText(R.id.btn_relation, "已关注");
                        helper.setTextColor(R.id.btn_relation, Color.parseColor("#FFFA3C48"));
                        helper.setBackgroundRes(R.id.btn_relation, R.drawable.btn_follow_state);
                    } else if (msg.follow_status == 2) {
                        helper.setText(R.id.btn_relation, "好友");
                        helper.setTextColor(R.id.btn_relation, Color.GRAY);
                        helper.setBackgroundRes(R.id.btn_relation, R.drawable.btn_follow_unstate);
                    }

                    f_2 config = com.bumptech.glide.n.b(mContext).a(msg.icon);
                    config.d();
                    config.a((ImageView) helper.getView(R.id.msg_iv_item_icon));

                    // The whole row and the relation button are registered for taps.
                    // onItemChildClick tells them apart by view id.
                    helper.addOnClickListener(R.id.rl_fans_item);
                    helper.addOnClickListener(R.id.btn_relation);
                    helper.addOnLongClickListener(R.id.rl_fans_item);

                    break;
                }

            }
        }
    }

}
