/*
 * Lists chat groups tied to a post, whose id comes from the hosting activity's intent. groups
 * holds joined groups first, at indexes below notAddedIndex, then not-joined groups. loadGroups
 * rebuilds the list from the first page, and pulling the footer adds more not-joined groups.
 * onActivityResult moves groups between the two sections as the user joins, leaves or dissolves
 * one. Tapping a joined group opens ChatActivity through openChat; tapping another opens the
 * member list, and RESULT_OK from there counts as joining. selectedGroup carries the tapped group
 * across these screens so each result can place it.
 */
package cn.galvivo.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvivo.MyApplication;
import cn.galvivo.R;
import cn.galvivo.callback.ResultCallback;
import cn.galvivo.bean.GroupPage;
import cn.galvivo.handler.ChatGroupApi;
import cn.galvivo.handler.GroupHandler;
import cn.galvivo.helper.ImageLoader;
import cn.galvivo.ormlite.DateFormatUtil;
import cn.galvivo.ormlite.model.Group;
import cn.galvivo.ui.view.PullToRefreshView;
import cn.galvivo.util.CollectionUtil;
import cn.galvivo.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ChatFragment extends Fragment {
    private View rootView;
    private PullToRefreshView refreshView;
    private ListView listView;
    private Activity activity;
    /**
     * Read from the activity intent's postId extra; -1 when absent.
     */
    private int postId;
    private GroupListAdapter adapter;
    private GroupHandler groupHandler;
    /**
     * Set after the first onCreateView, so a recreated view keeps the groups already in memory
     * instead of fetching the first page again.
     */
    private boolean loaded;

    class GroupListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, PullToRefreshView.OnFooterRefreshListener {

        @Override
        public int getCount() {
            return groups.size();
        }

        public Group getGroup(int position) {
            return groups.get(position);
        }

        @Override
        public Object getItem(int i) {
            return getGroup(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final Group item = getGroup(i);

            final GroupViewHolder holder;
            if (view == null) {
                holder = new GroupViewHolder();
                view = View.inflate(activity, R.layout.user_item3, null);
                holder.iconView = (ImageView) view.findViewById(R.id.chat_icon);
                holder.nameView = (TextView) view.findViewById(R.id.chat_name);
                holder.infoView = (TextView) view.findViewById(R.id.chat_text);
                holder.timeView = (TextView) view.findViewById(R.id.chat_time);
                holder.headView = (TextView) view.findViewById(R.id.head);
                view.setTag(holder);
            } else {
                holder = (GroupViewHolder) view.getTag();
            }

            // Section headers: the not-joined header sits on row notAddedIndex and the joined
            // header on row addedIndex, which is always 0. The not-joined check comes first, so
            // with no joined groups notAddedIndex is 0 and row 0 shows the not-joined header.
            // Every other row hides the header because views are recycled.
            if (i == notAddedIndex) {
                holder.headView.setVisibility(View.VISIBLE);
                holder.headView.setText(MyApplication.getResString(R.string.not_add));
            } else if (i == addedIndex) {
                holder.headView.setVisibility(View.VISIBLE);
                holder.headView.setText(MyApplication.getResString(R.string.is_add));
            } else {
                holder.headView.setVisibility(View.GONE);
            }

            ImageLoader.displayImage(holder.iconView, item.getIconPath(), null, null, false);
            holder.nameView.setText(item.getName());
            holder.infoView.setText(item.getInfo());
            holder.timeView.setText(DateFormatUtil.getMySringTime(item.getCreatedAt()));
            return view;
        }

        @Override
        public void onFooterRefresh(PullToRefreshView view) {
            loadMoreGroups();
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Group group = getGroup(position);
            // Rows below notAddedIndex are joined groups and open the chat directly. Any other row
            // opens the member list under request 1051, with the group kept in selectedGroup for
            // the result.
            if (position < notAddedIndex) { //已加入的群
                openChat(group);
            } else { //未加入的群
                selectedGroup = group;
                Intent intent = new Intent(activity, GroupUserListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("group", group);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1051);
            }
        }

        class GroupViewHolder {
            public ImageView iconView;
            public TextView nameView;
            public TextView infoView;
            public TextView timeView;
            public TextView headView;
        }
    }

    private List<Group> groups = new ArrayList<Group>();
    /**
     * addedIndex stays 0. notAddedIndex is the count of joined groups, which is also the index of
     * the first not-joined group.
     */
    private int addedIndex = 0;
    private int notAddedIndex = 0;
    private Group selectedGroup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        postId = activity.getIntent().getIntExtra("postId", -1);

        rootView = inflater.inflate(R.layout.fragment_chat, null, false);
        refreshView = (PullToRefreshView) rootView.findViewById(R.id.everyday_list_pull_to_refresh_layout);
        refreshView.setHeaderRefreshEnabled(false);
        refreshView.setFooterRefreshEnabled(true);
        listView = (ListView) rootView.findViewById(R.id.user_list);
        adapter = new GroupListAdapter();
        refreshView.setOnFooterRefreshListener(adapter);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);

        groupHandler = new GroupHandler(activity);

        if (!loaded) {
            loadGroups(); //第一次加载数据
        }

        loaded = true;

        return rootView;
    }

    private void loadMoreGroups() {
        new AsyncTask<Integer, Integer, Boolean>() { // 加载参与讨论的群列表

            private GroupPage page;

            @Override
            protected Boolean doInBackground(Integer... params) {
                // The offset is the number of not-joined groups already listed. With 3 joined and
                // 20 not-joined groups, size 23 minus 3 gives offset 20, and 20 more are
                // requested. With no groups loaded, page stays null and nothing is added, but the
                // footer is still closed.
                if (CollectionUtil.isNotEmpty(groups)) {
                    page = ChatGroupApi.getMorePostGroups(postId, groups.size() - notAddedIndex, 20);
                }
                return page != null;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    groups.addAll(page.getUnjoinedGroups());
                    adapter.notifyDataSetChanged();
                }
                refreshView.onFooterRefreshComplete();
            }
        }.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1051 && resultCode == Activity.RESULT_OK) { //从群用户列表界面返回
            // Joining moves the group to the top of the joined section and grows that section by
            // one, then opens the group's chat.
            groups.remove(selectedGroup);
            groups.add(0, selectedGroup);
            notAddedIndex++;
            adapter.notifyDataSetChanged();
            listView.setSelection(0);
            openChat(selectedGroup);
        } else if (requestCode == 1052 && resultCode == Activity.RESULT_OK) { //从聊天界面返回
            // The chat closed with RESULT_OK after a dissolve or an exit, so the group is removed.
            // After an exit it is put back at the old notAddedIndex - 1. For example, with 3
            // joined groups, leaving one puts it at index 2, which after the decrement to 2 is the
            // first not-joined row. A dissolved group is not put back.
            groups.remove(selectedGroup);
            String option = data.getStringExtra("option");
            if ("exit".equals(option)) {
                groups.add(notAddedIndex - 1, selectedGroup);
            }
            notAddedIndex--;
            adapter.notifyDataSetChanged();
        } else if (requestCode == 1053 && resultCode == Activity.RESULT_OK) {
            // Reloads everything from the first page.
            loadGroups(); //重新加载群列表
        }
    }

    private void loadGroups() {
        new AsyncTask<Integer, Integer, Boolean>() { // 加载参与讨论的群列表

            private GroupPage page;

            @Override
            protected Boolean doInBackground(Integer... params) {
                page = ChatGroupApi.getPostGroups(postId, 20);
                return page != null;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    // The list is replaced only on success; a failed load leaves the current rows
                    // and indexes as they were.
                    groups.clear();
                    addedIndex = 0;
                    notAddedIndex = page.getJoinedGroups().size();
                    groups.addAll(page.getJoinedGroups());
                    groups.addAll(page.getUnjoinedGroups());
                    adapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }

    private void openChat(final Group group) { //打开聊天
        selectedGroup = group;
        // selectedGroup is set before launching so the 1052 result knows which group to move. The
        // chat opens only from prepareChat's success callback; on failure its message is toasted
        // instead.
        groupHandler.prepareChat(new ResultCallback() {
            @Override
            public void onSuccess() {
                Intent intent = new Intent(activity, ChatActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("group", group);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1052);
            }

            @Override
            public void onFailure(String msg) {
                ToastUtil.show(activity, msg);
            }
        });
    }
}
