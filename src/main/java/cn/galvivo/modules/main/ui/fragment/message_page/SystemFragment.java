/*
 * Shows a user's system notices in a RecyclerView with pull-to-refresh and paging. onCreateView
 * first shows the last list saved in preferences for this message type and user. If the user is
 * logged in, it then asks the server for the first page; otherwise it shows the login view
 * instead. Server answers come back through callback objects that are given this fragment. Rows
 * are drawn by the inner adapter, and a tapped row is handled by handleItemClick.
 */
package cn.galvivo.modules.main.ui.fragment.message_page;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.galvivo.R;
import cn.galvivo.modules.main.model.bean.MessageList;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.handler.LoginChecker;
import api.ApiClient;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.BlankView;
import cn.galvivo.ui.view.LoginView;
import cn.galvivo.util.MyPreference;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.Gson;

import cn.galvivo.im.view.CircleImageView;

import org.json.JSONObject;

public class SystemFragment extends BaseFragment implements OnLoadMoreListener
,SwipeRefreshLayout.OnRefreshListener{
    RecyclerView mRecyclerView;
    ProgressBar progressBar;
    LoginView mLoginView;
    FrameLayout mContainerFl;
    SwipeRefreshLayout mSwfLayout;
    View mLoadingPage;
    View mNetErrorPage;
    TextView mTvRetry;
    private Unbinder unbinder;

    SystemMessageAdapter adapter;

    /**
     * Sent as the message kind in both the first-page and paging requests. It is also part of the
     * preference key for the saved list.
     */
    private String messageType="notification";

    public SystemFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_system,container,false);
        // Fills the view fields declared above, so it must run before any of them is touched. The
        // returned Unbinder is kept so onDestroyView can clear them.
        unbinder = ButterKnife.bind(this,view);
        mTvRetry.setOnClickListener(new RetryClickListener(this));
        progressBar.setVisibility(View.VISIBLE);

        mSwfLayout.setColorSchemeColors(getResources().getColor(R.color.color_text_black));
        mSwfLayout.setOnRefreshListener(this);

        adapter=new SystemMessageAdapter();
        adapter.setOnItemClickListener(new MessageItemClickListener(this));
        mRecyclerView.setAdapter(adapter);
        // Scrolling to the end of the list calls onLoadMore, which works because the adapter
        // implements LoadMoreModule.
        adapter.getLoadMoreModule().setOnLoadMoreListener(this);

        // The saved list shows at once, before the network answers. It is null when nothing was
        // saved for this type and user.
        MessageList lastMessages=loadCachedMessages();
        if(lastMessages!=null){
            adapter.setList(lastMessages.notices);
        }

        LinearLayoutManager manager=new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(manager);
        BlankView emptyView=new BlankView(getActivity());
        emptyView.setInfo("暂无系统通知");
        adapter.setEmptyView(emptyView);
        mRecyclerView.setAdapter(adapter);
        progressBar.setVisibility(View.GONE);


        // The login state decides whether the list container or the login view is shown, and
        // whether any request is made.
        Boolean isLogin = LoginChecker.isLogin();
        if (isLogin) {
            requestMessages();
            mContainerFl.setVisibility(View.VISIBLE);
            mLoginView.setVisibility(View.GONE);
        } else {
            mLoadingPage.setVisibility(View.GONE);
            mContainerFl.setVisibility(View.GONE);
            mLoginView.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sets every bound view field back to null. Code that runs later, such as stopRefreshing,
        // must check for that.
        unbinder.unbind();
    }

    @Override
    public void onLoadMore() {
        // With an empty list no page is requested. Otherwise the seq of the last row is the paging
        // cursor, with a page size of 20. For example, with 20 rows shown, row 19 supplies the
        // seq.
        if (adapter.getData().size() > 0) {
            int index = adapter.getData().size() - 1;
            MessageList.MessageItem message = (MessageList.MessageItem) adapter.getItem(index);
            ApiClient.getInstance().getService().getMessages(messageType,message.seq,20)
                    .enqueue(new LoadMoreCallback2(this));

        }
    }

    @Override
    public void onRefresh() {
        requestMessages();
    }


    /**
     * Fetches the first page for messageType. Both the initial load and pull-to-refresh use it.
     */
    final void requestMessages() {
        ApiClient.getInstance().getService().getMessagesByKind(messageType).enqueue(new MessageListCallback(this));
    }

    /**
     * A null clickData does nothing. The row is marked read only after the jump returns, so a jump
     * that throws leaves it unread. The change is made in memory only, and this method does not
     * redraw the row.
     */
    final void handleItemClick(JSONObject clickData, MessageList.MessageItem item) {
        if (clickData == null) return;
        try {
            UnifyJumpHandler.INS.jump(getActivity(), clickData, false);

            item.read = "1";

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    final void stopRefreshing() {
        // mSwfLayout is null once the view has been unbound, and an answer to an earlier request
        // can still arrive after that.
        if (mSwfLayout != null && mSwfLayout.isRefreshing()) {
            mSwfLayout.setRefreshing(false);
        }
    }

    private MessageList loadCachedMessages() {
        String uid = String.valueOf(LoginChecker.getCurrentUserId());
        // The key is "lastmessages" + type + user id, for example "lastmessagesnotification42" for
        // user 42. A null default means "nothing saved".
        String lastMsgJson = MyPreference.INSTANCE.getAttributeString("lastmessages" + messageType + uid, null);
        if (lastMsgJson != null) {
            Gson gson = new Gson();
            MessageList ml = gson.fromJson(lastMsgJson, MessageList.class);
            return ml;
        } else {
            return null;
        }
    }

    public void cacheMessages(MessageList messageList) {
        if (messageList == null) return;
        Gson gson = new Gson();

        // Builds the same key as loadCachedMessages. Concatenating the id gives the same text as
        // String.valueOf, so saved lists are read back for the same user.
        MyPreference.INSTANCE.setAttributeString("lastmessages" + messageType + LoginChecker.getCurrentUserId(), gson.toJson(messageList));
    }

    class SystemMessageAdapter extends BaseQuickAdapter<MessageList.MessageItem, BaseViewHolder> implements LoadMoreModule {

        SystemMessageAdapter() {
            // The null data list means the adapter starts empty, until setList or a server answer
            // fills it.
            super(R.layout.item_system_message, null);
        }

        @Override
        protected void convert(BaseViewHolder helper, MessageList.MessageItem item) {
            helper.setText(R.id.text_content, item.item.content);
            helper.setText(R.id.text_title, item.title);
            helper.setText(R.id.text_time, item.time);
            CircleImageView civHead = helper.getView(R.id.head_image);
            Glide.with(getContext()).load(item.icon).into(civHead);

            ImageView ivUnread = helper.getView(R.id.iv_unread);
            // Only the value "1" hides the unread dot; any other value shows it.
            if (item.read.equals("1")) {
                ivUnread.setVisibility(View.INVISIBLE);
            } else {
                ivUnread.setVisibility(View.VISIBLE);
            }

        }

    }
}
