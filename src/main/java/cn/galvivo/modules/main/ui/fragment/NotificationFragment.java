/*
 * Shows the signed-in user's notifications in three tabs: comments, likes and follows. The tabs
 * share one RecyclerView, and the adapter picks each row's layout from the tab index stored in the
 * row. selectTab sets currentTab and requests the first page. Each list callback compares its own
 * tab with currentTab and drops its data if the user has switched. A good first page replaces the
 * list, is cached as JSON in preferences per kind and user, and is marked read on the server.
 * Further pages use the last row's seq as a cursor, and taps, long presses and follow toggles act
 * on the loaded rows in place.
 */
package cn.galvivo.modules.main.ui.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import analytics2.StatUtil;

import api.ApiClient;

import popup.PopItem;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.main.model.bean.MessageList;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.network.stat.KeyValueEvent;
import cn.galvivo.ui.dialog.CenterPopDialog;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.BlankView;
import cn.galvivo.ui.view.HeadIconWithPendantView;
import cn.galvivo.ui.view.LoginView;
import cn.galvivo.ui.view.PopDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.NumberFormatUtil;
import cn.galvivo.util.ToastUtils2;

import com.chad.library.adapter.base.BaseDelegateMultiAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemChildLongClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.util2.ImageLoader;

import json.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import modules.LoadMoreModuleKt;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as its own listener for swipe refresh, row long press, load-more, child clicks and the
 * tab and back buttons. The view fields stay null until onViewCreated binds them, so the list,
 * load and click methods only work after that.
 */
public class NotificationFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        OnItemLongClickListener, OnLoadMoreListener, OnItemChildClickListener, View.OnClickListener {


    // 0为评论 1为赞 2为关注
    public TextView tabComment;
    public TextView tabLike;
    public TextView tabFollow;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public SwipeRefreshLayout refreshLayout;

    public LoginView loginView;
    public FrameLayout contentLayout;

    /**
     * Index of the tab on screen, 0 to 2 as mapped by typeName. Async callbacks compare the tab
     * they were started for against this value to drop stale results.
     */
    public int currentTab = 0;
    /**
     * Built in onViewCreated. Row positions passed to the click, follow and delete handlers index
     * into its data list.
     */
    public NotificationAdapter adapter;
    /**
     * Made visible by the retry button and hidden again on every load result that is not dropped
     * as stale.
     */
    public View hintView;
    /**
     * The layout's own empty view. It is shown only when a load fails or returns no notices while
     * the adapter holds no rows, so an older list stays visible on a failed refresh.
     */
    public View emptyView;
    public TextView retryButton;
    public ImageView backButton;

    /**
     * True while a follow or unfollow task is running. Both followUser and unfollowUser return at
     * once while it is set, so at most one such task runs at a time.
     */
    public boolean requesting;

    /**
     * Last follow status returned by the server. updateFollowState takes the status as a parameter
     * instead of reading this field.
     */
    public int followResult = 0;
    /**
     * Screen width minus 234dp in pixels, set in onViewCreated and used to cap the nickname width
     * in follow rows.
     */
    public int maxTextWidth;


    /**
     * A selected tab gets the rounded red background with white bold text; others get a flat light
     * background with dark regular text. selectTab styles all three tabs on each call, so only one
     * ever looks selected.
     */
    public final void styleTab(TextView tabView, boolean selected) {
        if (selected) {
            tabView.setBackgroundResource(R.drawable.shape_ff5647_round_corner_10);
            tabView.setTextColor(getResources().getColor(R.color.white));
            tabView.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            tabView.setBackgroundColor(getResources().getColor(R.color.fafafa));
            tabView.setTextColor(getResources().getColor(R.color.color_333333));
            tabView.setTypeface(Typeface.DEFAULT);
        }
    }

    /**
     * Used by the like tab when a notice carries a non-zero album_id. The route is opened only
     * after the server confirms the album with state 200.
     */
    public final void openAlbumItem(int albumId, final JSONObject route) {

        ApiClient.getInstance().getApiService().checkAlbumExist(albumId).enqueue(new Callback<BaseResponse<EmptyResponse>>() {

            @Override
            public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {
                // A null body, or a network failure handled in onFailure, does nothing at all. Any
                // other state shows the server's msg when one is present.
                if (response.body() != null) {
                    if (response.body().state == 200) {
                        UnifyJumpHandler.INS.jump(getContext(), route, false);
                    } else if (response.body().msg != null) {
                        ToastUtils2.showMessage(response.body().msg);
                    }
                }
            }
            
            @Override
            public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {

            }
        });
    }

    /**
     * Opens a centered dialog with a single delete entry, and choosing it sends deleteMessage for
     * this message_id. The callback's success runs only for state 200 while the fragment is still
     * attached, and onFailure2 runs only on a transport failure. A null body or any other state
     * calls neither of them.
     */
    public final void confirmDelete(final MessageList.MessageItem message, final DeleteCallback callback) {
        List<PopItem> items = new ArrayList<>();
        items.add(new PopItem("delete_item", MyApplication.getToString(R.string.delete_item)));
        final CenterPopDialog dialog = new CenterPopDialog(getActivity());
        dialog.setItems(items);
        dialog.setOnItemClickListener(new PopDialog.OnItemClickListener2() {
            @Override
            public void onItemClick(PopItem item) {
                ApiClient.getInstance().getApiService().deleteMessage(message.message_id).enqueue(new Callback<BaseResponse<String>>() {

                    @Override
                    public void onResponse(Call<BaseResponse<String>> call, Response<BaseResponse<String>> response) {
                        BaseResponse<String> response2 = response.body();
                        if (response2 == null) {
                            return;
                        }
                        // The getActivity check keeps success from touching the adapter once the
                        // fragment has left its activity.
                        if (response2.state == 200 && getActivity() != null) {
                            callback.success();
                        }
                    }
                    
                    @Override
                    public void onFailure(Call<BaseResponse<String>> call, Throwable t) {
                        // The callback is told about the failure after the call is cancelled.
                        call.cancel();
                        callback.onFailure2();
                    }
                });
            }

        });
        dialog.show();
    }

    /**
     * 关注用户
     */
    public final void followUser(final String id, int position, TextView textview) {
        // A tap that arrives while an earlier follow or unfollow is running is dropped, not
        // queued.
        if (requesting) {
            return;
        }
        requesting = true;
        // The server call runs in doInBackground, off the main thread. onPostExecute runs on the
        // main thread, so the flag and the row are only ever changed there.
        new AsyncTask<String, Void, Integer>() {

            @Override
            public Integer doInBackground(String... params) {
                return ServerApi.followUser(id, "recommend_users", "");
            }

            @Override
            public void onPostExecute(Integer integer) {
                // The result is a follow status that updateFollowState writes into the row. The
                // follow layout shows 0, 1 and 2 with different labels, and a status of 0 makes
                // the next tap call followUser again.
                followResult = integer;

                requesting = false;
                updateFollowState(integer, position, textview);
            }
        }.execute();
    }

    /**
     * Mirrors followUser with the unfollow endpoint. It shares the same requesting flag, so a
     * follow and an unfollow can never overlap.
     */
    public final void unfollowUser(final String id, int position, TextView textview) {
        if (requesting) {
            return;
        }
        requesting = true;
        new AsyncTask<String, Void, Integer>() {

            @Override
            public Integer doInBackground(String... params) {
                return ServerApi.unfollowUser(id, "recommend_users", "");
            }

            @Override
            public void onPostExecute(Integer state) {
                requesting = false;
                followResult = state;

                updateFollowState(followResult, position, textview);
            }
        }.execute();
    }

    /**
     * Tags each notice with the tab it was loaded for, and that tag picks the row layout. For
     * example, a like page of 3 notices gives 3 items of type 1. metaList.notices must be
     * non-null, which both callers check first.
     */
    public final List<NotificationItem> wrapItems(int type, MessageList metaList) {
        List<NotificationItem> items = new ArrayList<>();
        for (MessageList.MessageItem messageItem : metaList.notices) {
            items.add(new NotificationItem(type, messageItem));
        }
        return items;
    }

    /**
     * Reverses wrapItems. The delete flow uses it to rebuild a MessageList from the rows that
     * remain, so that list can be cached.
     */
    public final List<MessageList.MessageItem> unwrapMessages(List<NotificationItem> items) {
        List<MessageList.MessageItem> messages = new ArrayList<>();
        for (NotificationItem item : items) {
            messages.add(item.message);
        }
        return messages;
    }

    /**
     * Maps a tab index to the kind string used by the message endpoints and the cache key. Any
     * index outside 0 to 2 gives null.
     */
    public final String typeName(int type) {
        switch (type) {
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
     * Skips navigation when the fragment is detached, because the jump needs an activity.
     */
    public final void jumpTo(JSONObject route) {
        if (getActivity() == null)
            return;
        UnifyJumpHandler.INS.jump(getActivity(), route, false);
    }

    /**
     * Fetches the first page of one kind. Until the response lands, the adapter still shows the
     * rows it held before, including rows from a previous tab.
     */
    public final void loadMessages(final int type) {

        ApiClient.getInstance().getApiService().getMessagesByKind(typeName(type)).enqueue(new Callback<MessageList>() {

            @Override
            public void onResponse(Call<MessageList> call, Response<MessageList> response) {

                // A late response for a tab the user has left is ignored entirely. It leaves the
                // progress bar, refresh spinner and list to the current tab's own request.
                if (type != currentTab) {
                    return;
                }
                // A null body or null notices ends the loading state like a failure. The empty
                // view appears only if there are no rows to keep showing.
                if (response.body() == null || response.body().notices == null) {
                    progressBar.setVisibility(View.INVISIBLE);
                    if (refreshLayout.isRefreshing())
                        refreshLayout.setRefreshing(false);
                    hintView.setVisibility(View.GONE);
                    if (adapter.getData().isEmpty())
                        emptyView.setVisibility(View.VISIBLE);
                } else {
                    // setList replaces all rows instead of appending. The page is then cached
                    // under the same kind so a later visit can read it back.
                    adapter.setList(wrapItems(type, response.body()));
                    cacheMessages(typeName(type), response.body());
                    progressBar.setVisibility(View.INVISIBLE);
                    if (refreshLayout.isRefreshing())
                        refreshLayout.setRefreshing(false);

                    // The server read-all is sent only after a page has loaded successfully, so a
                    // failed load leaves the notices unread on the server.
                    markRead(typeName(type));

                    hintView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                }
            }
            
            @Override
            public void onFailure(Call<MessageList> call, Throwable t) {
                progressBar.setVisibility(View.INVISIBLE);
                if (refreshLayout.isRefreshing())
                    refreshLayout.setRefreshing(false);
                hintView.setVisibility(View.GONE);
                if (adapter.getData().isEmpty())
                    emptyView.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Fire-and-forget: the success and failure callbacks are both empty, so a failed read-all is
     * not retried or shown.
     */
    public final void markRead(String kind) {

        ApiClient.getInstance().getApiService().readAllMessages(kind).enqueue(new Callback<BaseResponse<String>>() {

            @Override
            public void onResponse(Call<BaseResponse<String>> call, Response<BaseResponse<String>> response) {

            }
            
            @Override
            public void onFailure(Call<BaseResponse<String>> call, Throwable t) {

            }
        });

    }

    /**
     * Applies a follow status to the row at position once the background task returns.
     */
    public final void updateFollowState(int followResult, int position, TextView textview) {
        if (adapter == null)
            return;
        // The list may have shrunk since the tap, for example by a delete or a reload, so a
        // position past the end changes nothing.
        if (position >= adapter.getData().size())
            return;
        // Statuses 0, 1 and 2 each show a toast, and any other value is stored silently.
        switch (followResult) {
            case 0:
                ToastUtils2.showToast(getActivity(), "取消关注成功");
                break;
            case 1:
                ToastUtils2.showToast(getActivity(), "关注成功");
                break;
            case 2:
                ToastUtils2.showToast(getActivity(), "关注成功");
                break;
        }
        // The stored status changes the button label the next time convert binds this row.
        adapter.getData().get(position).message.follow_status = followResult;

        // Rebinds every visible row rather than only the changed one. Because of this, the
        // exposure event in follow rows fires again.
        adapter.notifyDataSetChanged();
    }

    /**
     * Stores the list as JSON in preferences, and a null list writes nothing.
     */
    public void cacheMessages(String kind, MessageList messageList) {
        if (messageList == null) {
            return;
        }
        // The key joins a fixed prefix, the kind and the user id. For example, kind "like" and
        // user id "42" give "lastmessageslike42", so each account and tab has its own cache.
        String key = "lastmessages" + kind + ServerHandler.getCurrentUserId();
        MyPreference.INSTANCE.setAttributeString(key, JsonUtil.toJson(messageList));
    }

    /**
     * Styles the three tabs, records the tab and starts its load. Values other than 0, 1 and 2
     * match no case, so nothing is styled or loaded.
     */
    public void selectTab(int tab) {
        switch (tab) {
            case 0:
                styleTab(tabComment, true);
                styleTab(tabLike, false);
                styleTab(tabFollow, false);

                currentTab = 0;
                loadMessages(0);
                // Showing the bar after enqueueing is fine because Retrofit delivers its callbacks
                // later on the main thread, and those callbacks hide it again.
                progressBar.setVisibility(View.VISIBLE);
                break;
            case 1:
                styleTab(tabComment, false);
                styleTab(tabLike, true);
                styleTab(tabFollow, false);
                currentTab = 1;
                loadMessages(1);
                progressBar.setVisibility(View.VISIBLE);
                break;
            case 2:
                styleTab(tabComment, false);
                styleTab(tabLike, false);
                styleTab(tabFollow, true);
                currentTab = 2;
                loadMessages(2);
                progressBar.setVisibility(View.VISIBLE);
                break;

        }
    }

    /**
     * Tab views switch tabs, and tapping the tab already shown reloads it. The back button
     * forwards to the activity's back handling.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.txt_comment:
                selectTab(0);
                break;
            case R.id.txt_like:
                selectTab(1);
                break;
            case R.id.txt_follow:
                selectTab(2);
                break;
            case R.id.back_button:
                getActivity().onBackPressed();
                break;
        }
        // Reports the click to the analytics auto-track helper after the handling above, for every
        // id including ones that match no case.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Inflates without attaching to the container. The views are looked up later in onViewCreated.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_notification, container, false);
    }

    /**
     * Handles taps on the child views registered in the adapter. It is driven by currentTab, not
     * by the tapped row's own type, and each branch clears the unread mark, logs an event with
     * item and user ids, then navigates or toggles follow. The adapter parameter shadows the
     * fragment's adapter field.
     */
    @Override
    public void onItemChildClick(final BaseQuickAdapter adapter, View view, int position) {
        // This guard and the range check below ignore a tap that does not match a current row,
        // such as one on a row that was just removed.
        if (adapter == null) {
            return;
        }
        List list = adapter.getData();
        if (list == null || list.size() == 0 || position < 0 || position >= list.size()) {
            return;
        }
        MessageList.MessageItem message = ((NotificationItem) list.get(position)).message;
        // An item of type "invalid" only shows a toast. It does not clear the unread mark, log an
        // event or navigate.
        if (message.item != null && "invalid".equals(message.item.type)) {
            ToastUtils2.showToast(getActivity(), "\u6b64\u8bc4\u8bba\u5df2\u88ab\u5220\u9664\uFF0C\u65E0\u6CD5\u67E5\u770B");
            return;
        }
        Map<String, String> props = new HashMap<>();
        // When item is null, data falls back to an empty object so that later reads return
        // defaults. When item is present, the route's data may be null, and the comment tab then
        // reads no comment from it.
        JSONObject data = message.item != null ? message.item.route.optJSONObject("data") : new JSONObject();
        // str_id ends up as the route data's "id" value, or empty when the route has no data
        // object.
        String str_id = "";
        if (!(data == null || data.optString("id") == null)) {
            str_id = data.optString("id");
        }
        String userId;
        JSONObject json;
        // Each tab reads different ids from the notice and maps child views to targets
        // differently.
        switch (currentTab) {
            case 0:
                // Clears the unread mark only on this device and rebinds the row so the unread dot
                // hides. The server was already told by markRead when the page loaded.
                if ("0".equals(message.read)) {
                    message.read = "1";
                    adapter.notifyItemChanged(position);
                }
                // The comment id and the commenter's id come from data.comment. Any missing level
                // leaves both as empty strings, and they are still sent with the event.
                json = data != null ? data.optJSONObject("comment") : null;
                String commentId = "";
                userId = "";
                if (json != null) {
                    commentId = json.optString("id");
                    JSONObject user = json.optJSONObject("user");
                    if (user != null) {
                        userId = user.optString("id");
                    }
                }
                props.put("itemId", str_id);
                props.put("userId", userId);
                props.put("commentId", commentId);
                // The avatar opens the icon route, the related image or text opens the related
                // item, and the content, reply or nickname opens the item route. Other registered
                // children, such as txt_time, match no case, so they log nothing and do not
                // navigate.
                switch (view.getId()) {
                    case R.id.header:
                        StatUtil.onEvent(52106017, props);
                        jumpTo(message.icon_route);
                        break;
                    case R.id.my_item_image:
                    case R.id.my_item_string:
                        StatUtil.onEvent(52106019, props);
                        // A comment without a related item logs the event but stays on this
                        // screen.
                        if (message.related_item != null) {
                            jumpTo(message.related_item.route);
                            break;
                        }
                        break;
                    case R.id.txt_content:
                    case R.id.comment_reply:
                    case R.id.txt_nick:
                        StatUtil.onEvent(52106018, props);
                        if (message.item != null) {
                            jumpTo(message.item.route);
                        }
                        break;
                }
                break;
            // Like tab: the same local read handling, with user and kind in the event properties.
            case 1:
                if ("0".equals(message.read)) {
                    message.read = "1";
                    adapter.notifyItemChanged(position);
                }
                // The liker's user id comes from the icon route's data. A route that has no data
                // object gives an empty id.
                JSONObject iconData = message.icon_route != null ? message.icon_route.optJSONObject("data") : null;
                userId = iconData != null ? iconData.optString("id") : "";
                // The related item is the liked content and is the target for both image taps and
                // default taps.
                MessageList.Item theItem = message.related_item;
                props.put("itemId", str_id);
                props.put("userId", userId);
                props.put("kind", message.kind);
                // The avatar and name open the liker's profile, and the image opens the liked
                // item. Any other registered child, such as content, time or related text, falls
                // through to default.
                switch (view.getId()) {
                    case R.id.header:
                    case R.id.txt_name:
                        StatUtil.onEvent(52106020, props);
                        jumpTo(message.icon_route);
                        break;
                    case R.id.my_item_image:
                        StatUtil.onEvent(52106022, props);
                        if (theItem != null) {
                            jumpTo(theItem.route);
                            break;
                        }
                        break;
                    default:
                        StatUtil.onEvent(52106021, props);
                        if (theItem != null) {
                            // An album_id of 0 jumps straight to the route. Any other value first
                            // checks with the server that the album still exists.
                            if (message.album_id == 0) {
                                jumpTo(theItem.route);
                                break;
                            } else {
                                openAlbumItem(message.album_id, theItem.route);
                                break;
                            }
                        }
                        break;
                }
                break;
            // Follow tab: the follower's id goes into the event, and the whole-row target is the
            // follower's profile.
            case 2:
                if ("0".equals(message.read)) {
                    message.read = "1";
                    adapter.notifyItemChanged(position);
                }
                // Only userId is set here, so the follow events carry no item id.
                props.put("userId", message.follow_id);
                switch (view.getId()) {
                    // Toggles on the stored status. 0 follows, and any other value unfollows,
                    // which includes 2. The click is tracked even when the request is dropped
                    // because another one is running.
                    case R.id.txt_follow_text_view:
                        StatUtil.onEvent(52106024, props);
                        if (message.follow_status == 0) {
                            followUser(message.follow_id, position, (TextView) view);
                        } else {
                            unfollowUser(message.follow_id, position, (TextView) view);
                        }
                        // 用户关注打点
                        StatUtil.trackKeyValueEvent("msg_fans_click",
                                new KeyValueEvent("fans_user_id", message.follow_id),
                                new KeyValueEvent("click_type", "follow"));
                        break;
                    // Any other registered child, such as fans_layout, opens the follower's
                    // profile.
                    default:
                        StatUtil.onEvent(52106023, props);
                        // 点击头像进入用户个人主页
                        StatUtil.trackKeyValueEvent("msg_fans_click",
                                new KeyValueEvent("fans_user_id", message.follow_id),
                                new KeyValueEvent("click_type", "homepage"));
                        jumpTo(message.icon_route);
                        break;
                }

                break;
        }
    }

    /**
     * Long press on a row or on a registered child offers deletion of the row. Returning false
     * leaves the event unconsumed.
     */
    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, final int position) {
        // The item is read from the fragment's adapter at the pressed position, not through the
        // adapter parameter.
        confirmDelete(this.adapter.getItem(position).message, new DeleteCallback() {

            @Override
            public void success() {
                // Success arrives after a network round trip, so the index is checked again; a
                // position outside the current list removes nothing.
                if (position >= 0 && position < NotificationFragment.this.adapter.getData().size()) {
                    NotificationFragment.this.adapter.remove(position);
                    // The cache is rebuilt from the remaining rows, so it holds only the notices
                    // list under the current tab's kind.
                    MessageList messageList = new MessageList();
                    List<NotificationItem> items = NotificationFragment.this.adapter.getData();
                    messageList.notices = unwrapMessages(items);
                    cacheMessages(typeName(currentTab), messageList);
                }
            }

            @Override
            public void onFailure2() {
                ToastUtils2.showMessage("删除失败");
            }
        });
        // Returning false does not consume the long press.
        return false;
    }

    /**
     * Asks for the next page when the load-more module reaches the end of the list. With no rows
     * there is no cursor, so nothing is requested and the module is left unchanged.
     */
    @Override
    public void onLoadMore() {
        // An empty list skips the request entirely.
        if (adapter.getData().size() > 0) {
            final int tab = currentTab;
            // The cursor is the last row's seq with a page size of 20. The tab is captured now so
            // a reply that arrives after a tab switch can be recognized.
            ApiClient.getInstance().getApiService().getMessages(typeName(tab), ((NotificationItem) adapter.getItem(adapter.getData().size() - 1)).message.seq, 20).enqueue(new Callback<MessageList>() {

                @Override
                public void onResponse(Call<MessageList> call, Response<MessageList> response) {

                    // A stale page still completes the load-more state so the module is not left
                    // loading, but its rows are never added.
                    if (tab != currentTab) {
                        adapter.getLoadMoreModule().loadMoreComplete();
                        return;
                    }
                    if (response.body() != null && response.body().notices != null) {
                        // New items take the tab the request was made for. A page that arrives
                        // after a tab change is dropped.
                        adapter.addData(wrapItems(tab, response.body()));
                        
                        // A page shorter than the requested 20 is taken as the end of the list. A
                        // page of exactly 20 keeps load-more enabled, even if nothing follows. A
                        // null body or null notices marks the load as failed.
                        if (response.body().notices.size() < 20) { // no more data to load
                            // For example, a reply of 7 notices ends paging, while 20 notices
                            // leaves paging open.
                            adapter.getLoadMoreModule().loadMoreEnd();
                        } else {
                            adapter.getLoadMoreModule().loadMoreComplete();
                        }
                    } else {
                        adapter.getLoadMoreModule().loadMoreFail();
                    }
                }
                
                @Override
                public void onFailure(Call<MessageList> call, Throwable t) {
                    adapter.getLoadMoreModule().loadMoreFail();
                }
            });
        }

    }

    /**
     * A pull-to-refresh reloads the current tab's first page. loadMessages stops the spinner on
     * every path except a stale reply.
     */
    @Override
    public void onRefresh() {
        loadMessages(currentTab);
    }

    /**
     * Binds views, wires listeners, builds the adapter and shows or hides the login view. It ends
     * by selecting the initial tab, which starts the first load.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.notif_my_item_recycler_view);
        progressBar = view.findViewById(R.id.progress_bar);

        tabComment = view.findViewById(R.id.txt_comment);
        tabLike = view.findViewById(R.id.txt_like);
        tabFollow = view.findViewById(R.id.txt_follow);

        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);

        loginView = view.findViewById(R.id.login_view);
        contentLayout = view.findViewById(R.id.content_layout);

        hintView = view.findViewById(R.id.hint_view);
        emptyView = view.findViewById(R.id.empty_view);

        retryButton = view.findViewById(R.id.retry_button);
        backButton = view.findViewById(R.id.back_button);
        
        // Retry shows the hint, hides the empty view and reloads the tab on screen.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View view) {

                hintView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                loadMessages(currentTab);

                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        tabComment.setOnClickListener(this);
        tabLike.setOnClickListener(this);
        tabFollow.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // The list is laid out vertically by a linear layout manager.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        // This local BlankView shadows the emptyView field. It is the adapter's own empty view,
        // shown when there are no rows, and is separate from the layout's empty_view.
        BlankView emptyView = new BlankView(getActivity());
        emptyView.setInfo("暂无数据");
        // 设置适配器
        adapter = new NotificationAdapter();
        // The adapter must exist before the listener setup below, which all goes through it.
        recyclerView.setAdapter(adapter);
        // The adapter shows this view whenever it has no rows.
        adapter.setEmptyView(emptyView);

        // 初始化SwipeRefreshLayout
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.red));
        // Pull-to-refresh calls onRefresh on this fragment.
        refreshLayout.setOnRefreshListener(this);
        adapter.setOnItemLongClickListener(this);
        // A long press on a registered child runs the same delete flow as a long press on the
        // whole row.
        adapter.setOnItemChildLongClickListener(new OnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
                NotificationFragment.this.onItemLongClick(adapter, view, position);
                return false;
            }
        });
        // The load-more module calls onLoadMore when the list is scrolled to its end.
        adapter.getLoadMoreModule().setOnLoadMoreListener(this);
        adapter.setOnItemChildClickListener(this);
        // Turns on the adapter's item animation.
        adapter.setAnimationEnable(true);

        // 未登录时展示登录按钮
        if (ServerHandler.isLoggedIn()) {
            // Signed in: the login view is hidden and the content is shown.
            loginView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            // Signed out: the login view replaces the content and the hint is hidden. The selected
            // tab below still starts its request.
            hintView.setVisibility(View.GONE);
            loginView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        }

        // For example, if 234dp converts to 702px, a 1080px-wide screen gives 378px for the
        // nickname.
        maxTextWidth = AppUtil.getScreenWidth(getContext()) - AppUtil.dp2px(234);

        // 没有传tab参数时默认展示第一页
        int defaultTab = 0;
        Bundle b = getArguments();
        // Missing arguments or a missing "tab" key give tab 0. Any value outside 0 to 2 leaves
        // every tab unstyled and loads nothing.
        int tab = b != null ? getArguments().getInt("tab", defaultTab) : defaultTab;
        selectTab(tab);
    }

    /**
     * Pairs a notice with the tab it was loaded for, and the tab picks the layout. Click handlers
     * change the wrapped message in place, for example read and follow_status, and then rebind the
     * row.
     */
    public class NotificationItem {
        public int type;
        public MessageList.MessageItem message;

        public NotificationItem(int type, MessageList.MessageItem message) {
            this.type = type;
            this.message = message;
        }
    }

    /**
     * A multi-type adapter whose delegate returns each row's stored tab as its view type.
     * Implementing LoadMoreModule makes getLoadMoreModule available, and the module comes from
     * addLoadMoreModule.
     */
    public class NotificationAdapter extends BaseDelegateMultiAdapter<NotificationItem, BaseViewHolder> implements LoadMoreModule {

        public NotificationAdapter() {
            // Starts with no data; rows arrive through setList and addData.
            super(null);
            // The view type is read straight from the row, so it must be 0, 1 or 2 to match a
            // layout registered below.
            setMultiTypeDelegate(new BaseMultiTypeDelegate<NotificationItem>() {
                @Override
                public int getItemType(List<? extends NotificationItem> data, int position) {
                    return data.get(position).type;
                }
            });
            //0为评论 1为赞 2为关注
            getMultiTypeDelegate().addItemType(0, R.layout.layout_msg_item).addItemType(1, R.layout.layout_msg_item_like)
                    .addItemType(2, R.layout.layout_msg_item_follow);
            // Only the children registered here reach onItemChildClick or the child long-click
            // listener. ll_root, ll_content and msg_layout are long-press only; comment_reply,
            // txt_name and txt_follow_text_view are click only.
            addChildClickViewIds(R.id.comment_reply);
            addChildLongClickViewIds(R.id.ll_root);
            addChildLongClickViewIds(R.id.ll_content);
            addChildLongClickViewIds(R.id.msg_layout);
            addChildClickViewIds(R.id.header);
            addChildClickViewIds(R.id.txt_nick);
            addChildClickViewIds(R.id.txt_content);
            addChildClickViewIds(R.id.txt_time);
            addChildClickViewIds(R.id.txt_name);
            addChildClickViewIds(R.id.my_item_string);
            addChildClickViewIds(R.id.my_item_image);
            addChildLongClickViewIds(R.id.header);
            addChildLongClickViewIds(R.id.txt_nick);
            addChildLongClickViewIds(R.id.txt_content);
            addChildLongClickViewIds(R.id.txt_time);
            addChildLongClickViewIds(R.id.my_item_image);
            addChildLongClickViewIds(R.id.my_item_string);
            addChildClickViewIds(R.id.fans_layout);
            addChildClickViewIds(R.id.txt_follow_text_view);
            addChildLongClickViewIds(R.id.fans_layout);
        }

        /**
         * Binds one row by its type. Rows are recycled, so each branch sets visibility, text and
         * images explicitly to avoid showing state left over from an earlier row.
         */
        @Override
        public void convert(BaseViewHolder vh, NotificationItem theItem) {
            MessageList.MessageItem messageItem = theItem.message;
            int typeIndex = theItem.type;
            switch (typeIndex) {
                case 0://评论
                    // Comment row: a missing or "invalid" item hides the content text and shows
                    // the invalid tip instead.
                    ImageView myItemImage = vh.getView(R.id.my_item_image);
                    TextView myItemStr = vh.getView(R.id.my_item_string);
                    TextView txt_date = vh.getView(R.id.txt_date);
                    TextView commentTextView = vh.getView(R.id.txt_content);
                    TextView invalidTip = vh.getView(R.id.txt_invalid);
                    //默认情况下，图片和文字都是隐藏的（重用时）
                    myItemImage.setVisibility(View.GONE);
                    myItemStr.setVisibility(View.GONE);
                    vh.setText(R.id.txt_nick, messageItem.title);
                    if (messageItem.item == null) {
                        commentTextView.setVisibility(View.GONE);
                        invalidTip.setVisibility(View.VISIBLE);
                    } else {
                        if ("invalid".equals(messageItem.item.type)) {
                            commentTextView.setVisibility(View.GONE);
                            invalidTip.setVisibility(View.VISIBLE);
                        } else {
                            invalidTip.setVisibility(View.GONE);
                            commentTextView.setVisibility(View.VISIBLE);
                            commentTextView.setText(messageItem.item.content);
                        }
                    }

                    vh.setText(R.id.txt_time, messageItem.time);
                    // The unread dot shows only when read is "0". INVISIBLE keeps its space, so
                    // the row layout does not shift.
                    vh.getView(R.id.read_view).setVisibility("0".equals(messageItem.read) ? View.VISIBLE : View.INVISIBLE);
                    HeadIconWithPendantView headIconView = vh.getView(R.id.header);
                    headIconView.setIconAndPendant(0, messageItem.icon, messageItem.pendant_path);

                    // A "pic" related item loads an image and hides the date. A "string" related
                    // item shows its text. Anything else, including no related item, shows the
                    // date instead.
                    if (messageItem.related_item != null && "pic".equals(messageItem.related_item.type)) {
                        String url = messageItem.related_item.content;
                        ImageLoader.loadImage(getContext().getApplicationContext(), url, 0, (ImageView) vh.getView(R.id.my_item_image));
                        myItemImage.setVisibility(View.VISIBLE);
                        myItemStr.setVisibility(View.GONE);
                        txt_date.setVisibility(View.GONE);
                    } else if (messageItem.related_item != null && "string".equals(messageItem.related_item.type)) {
                        myItemStr.setText(messageItem.related_item.content);
                        myItemStr.setVisibility(View.VISIBLE);
                        myItemImage.setVisibility(View.GONE);
                        txt_date.setVisibility(View.GONE);
                    } else {
                        myItemStr.setVisibility(View.GONE);
                        myItemImage.setVisibility(View.GONE);
                        txt_date.setVisibility(View.VISIBLE);
                    }
                    break;

                case 1://赞
                    // Like row: its content, avatar and related item are bound like the comment
                    // row's, but there is no invalid tip or date.
                    ImageView likeItem = vh.getView(R.id.my_item_image);
                    TextView likeTextView = vh.getView(R.id.my_item_string);
                    vh.setText(R.id.txt_nick, messageItem.title);
                    if (messageItem.item != null) {
                        vh.setText(R.id.txt_content, messageItem.item.content);
                    }

                    vh.setText(R.id.txt_time, messageItem.time);
                    HeadIconWithPendantView headIconWithPendantView3 = vh.getView(R.id.header);
                    headIconWithPendantView3.setIconAndPendant(0, messageItem.icon, messageItem.pendant_path);

                    // A like row with no related item, or with an unknown related type, hides both
                    // views. txt_content keeps the text left over from a recycled row when item is
                    // null.
                    if (messageItem.related_item != null && "pic".equals(messageItem.related_item.type)) {
                        likeItem.setVisibility(View.VISIBLE);
                        likeTextView.setVisibility(View.GONE);
                        String url = messageItem.related_item.content;
                        ImageLoader.loadImage(getContext().getApplicationContext(), url, 0, (ImageView) vh.getView(R.id.my_item_image));
                    } else if (messageItem.related_item != null && "string".equals(messageItem.related_item.type)) {
                        likeItem.setVisibility(View.GONE);
                        likeTextView.setVisibility(View.VISIBLE);
                        likeTextView.setText(messageItem.related_item.content);
                    } else {
                        likeItem.setVisibility(View.GONE);
                        likeTextView.setVisibility(View.GONE);
                    }

                    vh.getView(R.id.read_view).setVisibility("0".equals(messageItem.read) ? View.VISIBLE : View.INVISIBLE);
                    break;

                // Follow row: an exposure event is logged every time this row is bound. That
                // includes scrolling back to it and the full rebinds after a follow change.
                case 2://关注
                    StatUtil.trackKeyValueEvent("msg_fans_exp",
                            new KeyValueEvent("fans_user_id", messageItem.follow_id));
                    // Capping the nickname width keeps the gender and age views on screen for long
                    // names.
                    TextView followButton = vh.getView(R.id.txt_nick);
                    // 用户名最大宽度适配屏幕
                    followButton.setMaxWidth(maxTextWidth);
                    vh.setText(R.id.txt_nick, messageItem.title); // 用户名
                    ImageView follow_item = vh.getView(R.id.img_gender);
                    // An empty gender hides the icon. "male" shows the boy icon, and any other
                    // non-empty value shows the girl icon.
                    if (TextUtils.isEmpty(messageItem.gender)) {
                        follow_item.setVisibility(View.GONE);
                    } else {
                        follow_item.setVisibility(View.VISIBLE);
                        if ("male".equals(messageItem.gender)) {
                            follow_item.setImageResource(R.drawable.icon_boy);
                        } else {
                            follow_item.setImageResource(R.drawable.icon_girl);
                        }

                    }

                    // An empty age hides the birthday text.
                    if (TextUtils.isEmpty(messageItem.age)) {
                        vh.setVisible(R.id.txt_birthday, false); // 用户年龄
                    } else {
                        vh.setVisible(R.id.txt_birthday, true);
                        vh.setText(R.id.txt_birthday, messageItem.age); // 用户年龄
                    }

                    // The reason is shown inside a formatted string, or the content view is hidden
                    // when the reason is empty.
                    String address = messageItem.reason;
                    if (TextUtils.isEmpty(address)) {
                        vh.setVisible(R.id.txt_content, false);
                    } else {
                        vh.setVisible(R.id.txt_content, true);
                        String addressWithTip = getString(R.string.common_address, address); // 所在地
                        // Colors characters 3 to reason length + 3; for example, a 4-character
                        // reason colors indices 3 to 7. This lines up with the reason only when
                        // the formatted string puts it after three characters.
                        vh.setText(R.id.txt_content, NumberFormatUtil.colorText(addressWithTip, 3, address.length() + 3, ContextCompat.getColor(getContext(), R.color.color_aa7242)));
                    }

                    // origin_content is cleared first, so a recycled row shows no text from a
                    // previous message when the summary is empty.
                    vh.setText(R.id.origin_content, "");
                    if (!TextUtils.isEmpty(messageItem.summary)) {
                        // Every match of the highlight pattern in the summary gets the same color.
                        Matcher matcher = NumberFormatUtil.HIGHLIGHT_PATTERN.matcher(messageItem.summary);
                        SpannableString spannableString7 = new SpannableString(messageItem.summary);
                        // Each colored span is added to the result of the previous pass, so all
                        // matches end up colored in one string.
                        while (matcher.find()) {
                            spannableString7 = NumberFormatUtil.colorSpan(spannableString7, matcher.start(), matcher.end(),
                                    ContextCompat.getColor(getContext(), R.color.color_aa7242));
                        }
                        vh.setText(R.id.origin_content, spannableString7);

                    }

                    vh.setText(R.id.txt_time, messageItem.time);

                    // Status 0 and 1 get the red style with different labels, and 2 gets the gray
                    // style. Any other value leaves the button as the recycled view had it.
                    int followStatus = messageItem.follow_status;
                    if (followStatus == 0) {
                        vh.setText(R.id.txt_follow_text_view, "关注"); // 关注按钮
                        vh.setTextColor(R.id.txt_follow_text_view, Color.parseColor("#FFFA3C48"));
                        vh.setBackgroundResource(R.id.txt_follow_text_view, R.drawable.shape_white_corner_bound_ff5647);
                    } else if (followStatus == 1) {
                        vh.setText(R.id.txt_follow_text_view, "已关注"); // 关注按钮
                        vh.setTextColor(R.id.txt_follow_text_view, Color.parseColor("#FFFA3C48"));
                        vh.setBackgroundResource(R.id.txt_follow_text_view, R.drawable.shape_white_corner_bound_ff5647);
                    } else if (followStatus == 2) {
                        vh.setText(R.id.txt_follow_text_view, "好友");
                        vh.setTextColor(R.id.txt_follow_text_view, Color.GRAY);
                        vh.setBackgroundResource(R.id.txt_follow_text_view, R.drawable.shape_gray_corner_bound_c6c6c6);
                    }
                    HeadIconWithPendantView headIconWithPendantView = vh.getView(R.id.header);
                    headIconWithPendantView.setIconAndPendant(0, messageItem.icon, messageItem.pendant_path);
                    break;
            }
        }

        /**
         * Creates the load-more module through the shared helper, attached to this adapter.
         */
        @Override
        public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
            return LoadMoreModuleKt.createLoadMoreModule(this, baseQuickAdapter);
        }
    }

    /**
     * Used by confirmDelete. success runs on server confirmation, and onFailure2 runs on a
     * transport failure.
     */
    public interface DeleteCallback {
        void success();

        void onFailure2();
    }
}
