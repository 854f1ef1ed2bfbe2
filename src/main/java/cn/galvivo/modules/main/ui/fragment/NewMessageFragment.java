package cn.galvivo.modules.main.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import api.ApiClient;
import butterknife.ButterKnife;
import butterknife.Unbinder;
import cn.galvivo.R;
import cn.galvivo.modules.main.model.bean.MessageCount;
import cn.galvivo.modules.main.model.bean.MessageList;
import cn.galvivo.modules.main.ui.activity.AddFriendsSearchActivity;
import cn.galvivo.modules.main.ui.activity.NotificationActivity;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.HeadIconWithPendantView;
import cn.galvivo.ui.view.LoginView;
import cn.galvivo.util.AppUtil;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The main screen's message tab: the comment, like and fans boxes with their unread counts (each
 * opens the notification page on its tab), the list of new messages (pull to refresh), the tip to
 * turn notifications on, and the login view while nobody is signed in. Views are bound by
 * NewMessageFragment_ViewBinding.
 */
public class NewMessageFragment extends BaseFragment implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    LinearLayout mLl_messagebox;
    ImageView ivAdd;
    RelativeLayout mCv_notification_tip;
    TextView mTvOpenNotification;
    ImageView mIvClose;
    FrameLayout mRl_commentbox;
    FrameLayout mRl_likebox;
    FrameLayout mRl_fansbox;
    TextView mTv_unreadcomment;
    TextView mTv_unreadlike;
    TextView mTv_unreadfans;
    ListView mLv_newmessage;
    SwipeRefreshLayout mSwf_newmessage;
    LoginView mLogin_view_newmessage;
    View mView_shadow;

    private Unbinder unbinder;
    private NewMessageAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_message, container, false);
        unbinder = ButterKnife.bind(this, view);

        mRl_commentbox.setOnClickListener(this);
        mRl_likebox.setOnClickListener(this);
        mRl_fansbox.setOnClickListener(this);
        mTvOpenNotification.setOnClickListener(this);
        mIvClose.setOnClickListener(this);
        ivAdd.setOnClickListener(this);

        adapter = new NewMessageAdapter();
        mLv_newmessage.setAdapter(adapter);
        mLv_newmessage.setOnItemClickListener(this);
        mSwf_newmessage.setColorSchemeColors(getResources().getColor(R.color.red));
        mSwf_newmessage.setOnRefreshListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            refresh();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && isResumed()) {
            refresh();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Shows the page for who is signed in: signed in, the boxes and the list, and their counts and
     * messages are loaded again; signed out, only the login view.
     */
    public void refresh() {
        if (getView() == null) {
            return;
        }
        updateNotificationTip();
        if (ServerHandler.isLoggedIn()) {
            mLogin_view_newmessage.setVisibility(View.GONE);
            mLl_messagebox.setVisibility(View.VISIBLE);
            mSwf_newmessage.setVisibility(View.VISIBLE);
            loadCounts();
            loadMessages();
        } else {
            mLogin_view_newmessage.setVisibility(View.VISIBLE);
            mLl_messagebox.setVisibility(View.GONE);
            mSwf_newmessage.setVisibility(View.GONE);
            adapter.setItems(new ArrayList<MessageList.MessageItem>());
        }
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    final void loadCounts() {
        ApiClient.getInstance().getApiService().getNewMessageCount("message").enqueue(new Callback<MessageCount>() {
            @Override
            public void onResponse(Call<MessageCount> call, Response<MessageCount> response) {
                // A refused or empty answer leaves the counts as they were.
                if (getView() != null && response.body() != null) {
                    setBadge(mTv_unreadcomment, response.body().comment_count);
                    setBadge(mTv_unreadlike, response.body().like_count);
                    setBadge(mTv_unreadfans, response.body().new_fans_count);
                }
            }

            @Override
            public void onFailure(Call<MessageCount> call, Throwable t) {
            }
        });
    }

    final void loadMessages() {
        ApiClient.getInstance().getApiService().getMessagesByKind("notification").enqueue(new Callback<MessageList>() {
            @Override
            public void onResponse(Call<MessageList> call, Response<MessageList> response) {
                if (getView() == null) {
                    return;
                }
                mSwf_newmessage.setRefreshing(false);
                // A refused or empty answer keeps the messages already shown.
                if (response.body() != null && response.body().notices != null) {
                    adapter.setItems(response.body().notices);
                }
            }

            @Override
            public void onFailure(Call<MessageList> call, Throwable t) {
                if (getView() != null) {
                    mSwf_newmessage.setRefreshing(false);
                }
            }
        });
    }

    /** A count above 0 shows on the box, above 99 as "99+"; 0 hides it. */
    final void setBadge(TextView badge, int count) {
        if (count > 0) {
            badge.setVisibility(View.VISIBLE);
            badge.setText(count > 99 ? "99+" : String.valueOf(count));
        } else {
            badge.setVisibility(View.GONE);
        }
    }

    /** The tip shows while the system keeps the app's notifications off, unless closed today. */
    final void updateNotificationTip() {
        boolean show = AppUtil.isNeedNotifyUser() && !AppUtil.isNotificationEnabled(requireContext());
        mCv_notification_tip.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == mRl_commentbox) {
            openNotifications(0);
        } else if (v == mRl_likebox) {
            openNotifications(1);
        } else if (v == mRl_fansbox) {
            openNotifications(2);
        } else if (v == mTvOpenNotification) {
            openNotificationSettings();
        } else if (v == ivAdd) {
            // 添加好友: the first-commit AddFriendsActivity it names is in no file; its user search is.
            AddFriendsSearchActivity.showActivity(getActivity());
        } else if (v == mIvClose) {
            mCv_notification_tip.setVisibility(View.GONE);
            AppUtil.saveLastNotify();
        }
    }

    /** The system's notification settings of this app, where the user turns them on. */
    private void openNotificationSettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, requireContext().getPackageName());
        startActivity(intent);
    }

    /** The notification page on its tab: 0 comments, 1 likes, 2 fans. */
    private void openNotifications(int tab) {
        Intent intent = new Intent(getActivity(), NotificationActivity.class);
        intent.putExtra("tab", tab);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MessageList.MessageItem message = adapter.getItem(position);
        message.read = "1";
        adapter.notifyDataSetChanged();
        if (message.item != null && message.item.route != null) {
            UnifyJumpHandler.INS.jump(getActivity(), message.item.route, false);
        } else if (message.icon_route != null) {
            UnifyJumpHandler.INS.jump(getActivity(), message.icon_route, false);
        }
    }

    class NewMessageAdapter extends BaseAdapter {
        private final List<MessageList.MessageItem> items = new ArrayList<>();

        void setItems(List<MessageList.MessageItem> messages) {
            items.clear();
            items.addAll(messages);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public MessageList.MessageItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_message, parent, false);
            }
            MessageList.MessageItem message = items.get(position);
            ((HeadIconWithPendantView) convertView.findViewById(R.id.header)).setIconAndPendant(0, message.icon, message.pendant_path);
            ((TextView) convertView.findViewById(R.id.txt_nick)).setText(message.title);
            ((TextView) convertView.findViewById(R.id.txt_content)).setText(message.item != null ? message.item.content : "");
            ((TextView) convertView.findViewById(R.id.txt_time)).setText(message.time);
            convertView.findViewById(R.id.read_view).setVisibility("0".equals(message.read) ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }
    }
}
