package cn.galvivo.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.galvivo.MyApplication;
import cn.galvivo.callback.Callback;
import cn.galvivo.bean.Conversation;
import cn.galvivo.handler.LoginChecker;
import cn.galvivo.handler.MessageRepository;
import cn.galvivo.ormlite.TimeFormatter;
import cn.galvivo.ui.activity.PMessageDetailActivity;
import cn.galvivo.ui.view.HeadIconView;
import cn.galvivo.ui.view.PullToRefreshView;
import cn.galvivo.ui.view.SlideListView;
import cn.galvivo.ui.view.VerticalPullToRefreshView;
import cn.galvivo.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the logged-in user's conversations; the first page loads on resume and later pages load
 * when the list footer is pulled.
 */
public class PrivateMessageFragment extends BaseFragment {
    private List<Conversation> messages = new ArrayList<>();
    private MessageAdapter2 adapter;
    private VerticalPullToRefreshView refreshView;
    private int pageSize = 10;
    /**
     * True while a load was started for a logged-in user; onResume uses it to tell a logout (clear
     * the list) from a fresh login (load the first page).
     */
    private boolean loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2130968936, container, false);
        refreshView = (VerticalPullToRefreshView) view.findViewById(2131689786);
        SlideListView listView = (SlideListView) view.findViewById(2131690200);
        adapter = new MessageAdapter2();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);

        refreshView.setOnFooterRefreshListener(adapter);
        refreshView.setHeaderRefreshEnabled(false);
        refreshView.setFooterRefreshEnabled(true);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A logout since the last load: drop the shown conversations so none stay visible without
        // a session.
        if (loading && !LoginChecker.isLoggedIn()) {
            loading = false;
            messages.clear();
            adapter.notifyDataSetChanged();
        } else if (!loading && LoginChecker.isLoggedIn())
            loadData(null, true, true);
    }

    @Override
    protected void loadData(Callback callback, boolean refresh, boolean silent) {
        if (!LoginChecker.isLoggedIn()) {
            loading = false;
            return;
        }
        loading = true;
        new AsyncTask<String, Void, Integer>() {

            List<Conversation> conversations = new ArrayList<>();
            private Dialog progressDialog;
            int result;

            @Override
            protected void onPreExecute() {
                progressDialog = AppUtil.showProgressDialog(getActivity(), MyApplication.getAppString(2131231148));
            }

            @Override
            protected Integer doInBackground(String... params) {
                // A null first argument asks for the first page of pageSize conversations.
                conversations = MessageRepository.getConversations(null, pageSize);
                // A null list means failure (-1); an empty list still counts as success and
                // empties the screen.
                result = conversations != null ? 0 : -1;
                return result;
            }

            @Override
            protected void onPostExecute(Integer result) {
                handleResult(result);
            }

            protected void handleResult(Integer result) {
                AppUtil.safeDismiss(progressDialog);
                if (result == 0) {
                    // Replaces the list reference rather than copying into it; later appends in
                    // loadMore therefore go into this returned list.
                    messages = conversations;
                    adapter.notifyDataSetChanged();
                }
            }

        }.execute();
    }

    /**
     * Appends the next page, using the current count as the offset: with 10 shown it asks from
     * "10" for another 10.
     */
    private void loadMore() {
        new AsyncTask<String, Void, Integer>() {

            List<Conversation> conversations = new ArrayList<>();
            int result;

            @Override
            protected Integer doInBackground(String... params) {
                //获取分片，以及内容
                conversations = MessageRepository.getConversations("" + messages.size(), pageSize);
                // An empty page is treated like a failure, so nothing is appended and the footer
                // just closes.
                result = conversations != null && conversations.size() > 0 ? 0 : -1;
                return result;
            }

            @Override
            protected void onPostExecute(Integer result) {
                handleResult(result);
            }

            protected void handleResult(Integer result) {
                if (result == 0) {
                    messages.addAll(conversations);
                    adapter.notifyDataSetChanged();
                }
                // Runs on success and failure alike so the footer spinner never stays stuck.
                refreshView.onFooterRefreshComplete();
            }

        }.execute();
    }

    /**
     * Serves as list adapter, item click handler and footer pull listener all at once.
     */
    public class MessageAdapter2 extends BaseAdapter implements AdapterView.OnItemClickListener, PullToRefreshView.OnFooterRefreshListener {
        @Override
        public int getCount() {
            return messages.size();
        }

        public Conversation getMessage(int position) {
            return messages.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getMessage(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Conversation conversation = messages.get(position);
            cn.galvivo.ormlite.model.User user = conversation.getUser();
            MessageViewHolder vh;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(2130969100, null);
                vh = new MessageViewHolder();
                vh.firstMarkView = (TextView) convertView.findViewById(2131689793);
                vh.avatarView = (HeadIconView) convertView.findViewById(2131689823);
                vh.nameView = (TextView) convertView.findViewById(2131689901);
                vh.contentView = (TextView) convertView.findViewById(2131689704);
                vh.unreadView = (TextView) convertView.findViewById(2131690187);
                vh.timeView = (TextView) convertView.findViewById(2131689818);
                // Stored under a resource-id key, so the view's plain tag stays free for other
                // uses.
                convertView.setTag(2131689499, vh);
            } else {
                vh = (MessageViewHolder) convertView.getTag(2131689499);
            }

            // Only the top row shows the first-item mark; recycled rows must reset it to GONE.
            if (position == 0)
                vh.firstMarkView.setVisibility(View.VISIBLE);
            else
                vh.firstMarkView.setVisibility(View.GONE);

            if (conversation.getUnreadCount() == 0) {
                vh.unreadView.setVisibility(View.GONE);
            } else {
                vh.unreadView.setVisibility(View.VISIBLE);
            }

            vh.contentView.setText(conversation.getContent());
            vh.nameView.setText(user.getName());
            vh.unreadView.setText("" + conversation.getUnreadCount());
            // Reloads the avatar only when the icon URL differs from the one this recycled row
            // last showed, which avoids reloading on every bind. A null icon here would throw.
            if (!user.getIcon().equals(vh.iconUrl)) {
                vh.iconUrl = user.getIcon();
                vh.avatarView.setUser(user.getIdInServer(), user.getIcon(), user.getVip());
            }

            vh.timeView.setText(TimeFormatter.getMySringTime(conversation.getTime()));

            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Marks the conversation read locally before opening it, so the unread badge
            // disappears on return.
            messages.get(position).setUnreadCount(0);
            notifyDataSetChanged();
            Intent intent = new Intent(getActivity(), PMessageDetailActivity.class);
            intent.putExtra("form_Id", messages.get(position).getUser().getIdInServer());
            intent.putExtra("user", messages.get(position).getUser());
            startActivity(intent);
        }

        @Override
        public void onFooterRefresh(PullToRefreshView view) {
            loadMore();
        }

    }

    public class MessageViewHolder {
        public TextView firstMarkView;
        public HeadIconView avatarView;
        public TextView unreadView;
        public TextView contentView;
        public TextView nameView;
        public TextView timeView;
        public String iconUrl;
    }

}
