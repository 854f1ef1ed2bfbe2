/*
 * Shows the members of one post bar in a fragment, with three tabs (all, managers, admins),
 * paging, keyword search, batch grant and revoke, and a per-member options menu. onCreateView
 * reads the bar and the starting tab from the arguments, wires the views, then calls refresh,
 * which picks a loader through loadMembers. Every loader fills the shared members list that
 * MemberListAdapter draws. On the all tab, three section indexes mark where each group starts in
 * that list. The selection listener, select-all and the batch update task all share
 * selectedMembers, while InputWatcher keeps searchKeyword current and starts searchMembers, which
 * shows a second list backed by searchResults.
 */
package cn.galvivo.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvivo.application.MyApplication;
import cn.galvivo.R;
import cn.galvivo.bean.PopupItem;
import cn.galvivo.bean.MemberGroups;
import cn.galvivo.cache.CacheUtils;
import cn.galvivo.consts.ConfigManager;
import cn.galvivo.net.exception.ServerInterfaceException;
import cn.galvivo.handler.PostApi;
import cn.galvivo.handler.LoginChecker;
import cn.galvivo.ormlite.model.PostBar;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.activity.handler.listitem.FollowButtonHelper;
import cn.galvivo.ui.activity.handler.listitem.FollowClickListener;
import cn.galvivo.ui.activity.handler.listitem.UserClickListener;
import cn.galvivo.ui.activity.handler.listitem.MemberViewHolder;
import cn.galvivo.modules.main.ui.views.NameMedalView;
import cn.galvivo.ui.view.BlankView;
import cn.galvivo.ui.view.HeadIconView;
import cn.galvivo.ui.dialog.OptionsDialog;
import cn.galvivo.ui.view.PullToRefreshView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ListUtil;
import cn.galvivo.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the tabs, the select-all, grant, revoke and clear-search
 * buttons, and tells them apart by comparing references.
 */
public class PostMemberFragment extends Fragment implements View.OnClickListener {

    /**
     * Set to the host activity in onCreateView; refresh and searchMembers cast it to Activity for
     * their progress dialogs.
     */
    private Context context;
    /**
     * Read from the "postBar" argument. Its rank string decides which tabs and row operations
     * appear, and its server id goes into every PostApi call.
     */
    private PostBar postBar;

    private View rootView;
    private PullToRefreshView refreshView;
    private ListView listView;
    private BlankView emptyView;

    private View filterPanel;
    private ImageView clearSearchButton;
    private EditText searchInput;
    private View tabsContainer;
    private View allTab;
    private View managerTab;
    private View adminTab;
    /**
     * Holds the three tab views in the order all, manager, admin, so the "index" argument must be
     * 0, 1 or 2, or tabs.get throws IndexOutOfBoundsException.
     */
    private List<View> tabs;
    /**
     * Compared by reference in loadMembers, in the background tasks and in getView to choose the
     * loader, the API call and the row layout, so it must be set before refresh runs.
     */
    private View currentTab;
    private View tabDivider;
    private TextView grantButton;
    private TextView revokeButton;
    private ImageView selectAllButton;

    /**
     * The search-result list. It is separate from listView, and the two are swapped by visibility
     * when a search succeeds or is cleared.
     */
    private ListView memberList;

    private MemberListAdapter memberAdapter;
    private SearchResultAdapter searchAdapter;

    protected final int pageSize = 20;

    /**
     * Backing list for MemberListAdapter. loadRoleMembers swaps it for the loaded list, while
     * loadAllMembers, loadMore and the option tasks change it in place.
     */
    protected List<User> members = new ArrayList<User>();
    /**
     * Holds the same User instances as members, so removeAll after a batch update takes out
     * exactly the users that were processed.
     */
    protected List<User> selectedMembers = new ArrayList<User>();

    /**
     * Rewritten on each text change by InputWatcher and read by searchMembers when Enter or Search
     * is released.
     */
    private String searchKeyword = "";
    private List<User> searchResults = new ArrayList<>();
    /**
     * Start positions of the moderator, manager and ordinary blocks in members, set when the all
     * tab loads. For example, with 2 moderators and 3 managers they are 0, 2 and 5.
     */
    private int firstSectionIndex;
    private int secondSectionIndex;
    private int thirdSectionIndex;
    /**
     * Shared by refresh and searchMembers, each of which assigns a new dialog to it before
     * dismissing it.
     */
    private Dialog progressDialog;
    private InputWatcher inputWatcher;

    /**
     * Needs arguments carrying a PostBar under "postBar". Without them, getArguments or the rank
     * checks throw a NullPointerException.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        Bundle bundle = getArguments();
        postBar = (PostBar) bundle.get("postBar");
        // A missing "index" gives 0, which selects the all tab.
        int tabIndex = bundle.getInt("index", 0);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = LayoutInflater.from(context).inflate(
                R.layout.activity_post_member, container, false);

        filterPanel = rootView.findViewById(R.id.layout_filter_panel);

        tabsContainer = rootView.findViewById(R.id.layout_tabs_container);

        memberList = (ListView) rootView.findViewById(R.id.lv_search_result);

        searchInput = (EditText) rootView.findViewById(R.id.input_search_box);
        // One InputWatcher handles focus, key and text events, so the keyword it stores is always
        // the text that the key handler searches for.
        inputWatcher = new InputWatcher();
        searchInput.setOnFocusChangeListener(inputWatcher);
        searchInput.setOnKeyListener(inputWatcher);
        searchInput.addTextChangedListener(inputWatcher);
        clearSearchButton = (ImageView) rootView.findViewById(R.id.iv_clear_search_keyword);
        clearSearchButton.setOnClickListener(this);

        allTab = rootView.findViewById(R.id.tv_all_members);
        managerTab = rootView.findViewById(R.id.tv_manager_members);
        adminTab = rootView.findViewById(R.id.tv_admin_members);
        tabs = new ArrayList<>();
        tabs.add(allTab);
        tabs.add(managerTab);
        tabs.add(adminTab);
        // Chosen before refresh so that the first load and the tab highlight match the requested
        // tab.
        currentTab = tabs.get(tabIndex);
        tabDivider = rootView.findViewById(R.id.v_divider_member);

        grantButton = (TextView) rootView.findViewById(R.id.tv_grant_button);
        revokeButton = (TextView) rootView.findViewById(R.id.tv_revoke_button);
        selectAllButton = (ImageView) rootView.findViewById(R.id.iv_select_all);

        refreshView = (PullToRefreshView) rootView.findViewById(R.id.pull_refresh);
        listView = (ListView) rootView.findViewById(R.id.lv_post_follow);
        memberAdapter = new MemberListAdapter();
        listView.setAdapter(memberAdapter);
        // Only pulling up at the footer is enabled. It calls memberAdapter.onFooterRefresh, which
        // leads to loadMore.
        refreshView.setHeaderRefreshEnabled(false);
        refreshView.setFooterRefreshEnabled(true);
        refreshView.setOnFooterRefreshListener(memberAdapter);

        selectAllButton.setOnClickListener(this);
        allTab.setOnClickListener(this);
        managerTab.setOnClickListener(this);
        adminTab.setOnClickListener(this);
        grantButton.setOnClickListener(this);
        revokeButton.setOnClickListener(this);
        // Found after setAdapter has run, which is why getCount checks emptyView for null.
        emptyView = (BlankView) rootView.findViewById(R.id.blank_view);

        // Starts the first load with the tab chosen from the arguments.
        refresh();

        return rootView;
    }

    /**
     * Sets the tab bar by rank, highlights the current tab, clears any selection and starts a load
     * for that tab.
     */
    private void refresh() {
        progressDialog = AppUtil.showProgressDialog((Activity) context, getString(R.string.loading_play));

        // Rank "30" shows the tab bar with the manager tab, rank "20" shows the bar without it,
        // and any other rank hides the whole bar.
        if (postBar.getRank().equals("30")) {
            tabsContainer.setVisibility(View.VISIBLE);
            managerTab.setVisibility(View.VISIBLE);
        } else if (postBar.getRank().equals("20")) {
            tabsContainer.setVisibility(View.VISIBLE);
            managerTab.setVisibility(View.GONE);
        } else {
            tabsContainer.setVisibility(View.GONE);
        }

        // Highlights only the tab whose reference equals currentTab.
        for (View view : tabs) {
            view.setSelected(view == currentTab);
        }
        // Clears the selection before reloading, so users picked on the previous tab are not
        // applied by a later grant or revoke.
        selectAllButton.setSelected(false);
        selectedMembers.clear();
        loadMembers();
        AppUtil.safeDismiss(progressDialog);
    }

    /**
     * The divider is shown on both role tabs, which share loadRoleMembers. That method then reads
     * currentTab again to choose which server call to make.
     */
    private void loadMembers() {
        if (currentTab == managerTab) {
            tabDivider.setVisibility(View.VISIBLE);
            loadRoleMembers();
        } else if (currentTab == adminTab) {
            tabDivider.setVisibility(View.VISIBLE);
            loadRoleMembers();
        } else {
            tabDivider.setVisibility(View.GONE);
            loadAllMembers();
        }
    }

    /**
     * Fetches the managers or admins in the background. An empty or null result becomes -1 and
     * clears the list, and a non-empty one becomes 1.
     */
    private void loadRoleMembers() {
        new AsyncTask<String, Integer, Integer>() {

            private List<User> loaded = new ArrayList<>();

            @Override
            protected Integer doInBackground(String... params) {
                if (currentTab == managerTab) {
                    // currentTab is read on the worker thread, so the list fetched is the one for
                    // the tab current when the task runs.
                    loaded = PostApi.getManagers(postBar.getIdInServer());
                } else if (currentTab == adminTab) {
                    loaded = PostApi.getAdmins(postBar.getIdInServer());
                }
                return ListUtil.isEmpty(loaded) ? -1 : 1;
            }

            @Override
            protected void onPostExecute(Integer resCode) {
                if (resCode == 1) {
                    // Replaces the reference, so the list the API returned becomes the adapter's
                    // backing list and later removals change that list.
                    members = loaded;
                } else if (resCode == -1) {
                    members.clear();
                }
                memberAdapter.notifyDataSetChanged();
            }
        }.execute();
    }

    /**
     * Loads the first page of the all tab as three groups: moderators, managers and ordinary
     * members. A null result gives -1.
     */
    private void loadAllMembers() {
        new AsyncTask<String, Integer, Integer>() {

            private MemberGroups groups;

            @Override
            protected Integer doInBackground(String... params) {
                // Asks for 20 entries. loadMore asks for pages of the same size.
                groups = PostApi.getMemberGroups(postBar.getIdInServer(), 20);
                if (groups == null) {
                    return -1;
                }
                return 1;
            }

            @Override
            protected void onPostExecute(Integer resCode) {
                // Cleared whether or not the load worked, so a failed load leaves an empty list,
                // and getCount then shows the empty view.
                members.clear();
                if (resCode == 1) {
                    emptyView.setVisibility(View.GONE);
                    // The indexes come from the group sizes. With 2 moderators and 3 managers, the
                    // manager block starts at 2 and the ordinary block at 2 + 3 = 5.
                    firstSectionIndex = 0;
                    secondSectionIndex = groups.getModerators().size();
                    thirdSectionIndex = secondSectionIndex + groups.getManagers().size();
                    // The add order must match the indexes above: moderators, then managers, then
                    // ordinary members.
                    members.addAll(groups.getModerators());
                    members.addAll(groups.getManagers());
                    members.addAll(groups.getOrdinaryMembers());
                }
                memberAdapter.notifyDataSetChanged();
            }
        }.execute();
    }

    /**
     * Only the all tab pages. On the other tabs the footer spinner is just stopped.
     */
    private void loadMore() {
        if (currentTab == allTab) {
            new AsyncTask<String, Integer, Integer>() {
                private MemberGroups groups;

                @Override
                protected Integer doInBackground(String... params) {
                    // With nothing loaded there is no cursor to page from, so the task ends with
                    // -1.
                    if (ListUtil.isEmpty(members)) {
                        return -1;
                    }
                    // Uses the last loaded user as the paging cursor. With 25 members loaded, the
                    // seq of the user at index 24 goes to getMoreMemberGroups.
                    User lastUser = members.get(members.size() - 1);
                    if (lastUser == null) {
                        return -1;
                    }

                    groups = PostApi.getMoreMemberGroups(postBar.getIdInServer(), lastUser.getSeq(), 20);

                    if (groups != null) {
                        return 1;
                    } else {
                        return -1;
                    }
                }

                @Override
                protected void onPostExecute(Integer resCode) {
                    if (resCode == 1) {
                        // Finds users on the new page whose server id already appears in members,
                        // so a user who shows up on two pages is listed only once.
                        List<User> existed = new ArrayList<User>();
                        // Compares each new user with every loaded member, so the cost grows with
                        // page size times list length.
                        for (User _user : groups.getOrdinaryMembers()) {
                            for (User _member : members) {
                                if (_user.getIdInServer().equals(_member.getIdInServer())) {
                                    existed.add(_user);
                                    break;
                                }
                            }
                        }

                        // Only ordinary members are appended, after the end of the list, so the
                        // section indexes stay correct.
                        for (User _user : groups.getOrdinaryMembers()) {
                            // existed holds the same instances that are iterated here, so contains
                            // finds them and only users with new ids are added.
                            if (!existed.contains(_user))
                                members.add(_user);
                        }
                        memberAdapter.notifyDataSetChanged();
                    }
                    // Called after both success and failure, so the footer spinner always stops.
                    refreshView.onFooterRefreshComplete();
                }
            }.execute();
        } else {
            refreshView.onFooterRefreshComplete();
        }
    }

    @Override
    public void onClick(View view) {
        // The all tab shows the filter panel with the search box. The role tabs hide it and hide
        // any search results.
        if (view == allTab) {
            currentTab = allTab;
            refreshView.setVisibility(View.VISIBLE);
            filterPanel.setVisibility(View.VISIBLE);
            refresh();
        } else if (view == managerTab) {
            currentTab = managerTab;
            refreshView.setVisibility(View.VISIBLE);
            filterPanel.setVisibility(View.GONE);
            memberList.setVisibility(View.GONE);
            refresh();
        } else if (view == adminTab) {
            refreshView.setVisibility(View.VISIBLE);
            filterPanel.setVisibility(View.GONE);
            memberList.setVisibility(View.GONE);
            currentTab = adminTab;
            refresh();
        } else if (view == selectAllButton) {
            if (!selectAllButton.isSelected()) {
                selectAllButton.setSelected(true);
                selectedMembers.clear();
                selectedMembers.addAll(members);
                for (User user : members) {
                    user.setSelected(true);
                }
                memberAdapter.notifyDataSetChanged();
            }

        } else if (view == grantButton) {
            // The highlight switches to the pressed button even when nothing is selected. The
            // early return only skips the server calls.
            grantButton.setSelected(true);
            revokeButton.setSelected(false);

            if (selectedMembers.size() == 0) {
                return;
            }
            // true asks updateSelectedRoles to grant the role of the current tab.
            updateSelectedRoles(true);

        } else if (view == revokeButton) {
            grantButton.setSelected(false);
            revokeButton.setSelected(true);

            if (selectedMembers.size() == 0) {
                return;
            }
            updateSelectedRoles(false);

        } else if (view == clearSearchButton) {
            // setText fires afterTextChanged, which also stores the empty text, and then the main
            // list shows again.
            searchKeyword = "";
            searchInput.setText(searchKeyword);
            memberList.setVisibility(View.GONE);
            refreshView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies a grant (auth true) or a revoke (auth false) of the current tab's role to each
     * selected member, one server call per member, on a background thread. It stops at the first
     * call that fails.
     */
    private void updateSelectedRoles(final Boolean auth) {
        new AsyncTask<String, Integer, Integer>() {

            private List<User> processed;

            private Dialog dialog;
            private String errorMsg;

            @Override
            protected void onPreExecute() {
                dialog = AppUtil.getProgressDialog(getActivity(), getString(R.string.uploading));
                AppUtil.safeShow(dialog);
            }

            @Override
            protected Integer doInBackground(String... params) {
                // Collects the users whose call succeeded. Only status 1 removes them from members
                // and selectedMembers.
                processed = new ArrayList<>();
                for (User user : selectedMembers) {
                    boolean result = false;
                    // On a tab other than manager or admin no call is made and result stays false,
                    // so the loop ends with -1 at the first user.
                    if (currentTab == managerTab) {
                        if (auth) {
                            try {
                                result = PostApi.setManager(postBar.getIdInServer(), user.getIdInServer());
                            } catch (ServerInterfaceException ex) {
                                // A ServerInterfaceException from setManager ends the task with -2
                                // and keeps the server's message for the toast.
                                errorMsg = ex.getMsg();
                                return -2;
                            }
                        } else {
                            result = PostApi.revokeManager(postBar.getIdInServer(), user.getIdInServer());
                        }
                    } else if (currentTab == adminTab) {
                        if (auth) {
                            result = PostApi.grantAdmin(postBar.getIdInServer(), user.getIdInServer());
                        } else {
                            result = PostApi.revokeAdmin(postBar.getIdInServer(), user.getIdInServer());
                        }
                    }
                    if (result) {
                        processed.add(user);
                    } else {
                        // A false result ends the loop with -1, and no toast is shown for it.
                        return -1;
                    }
                }

                return 1;
            }

            @Override
            protected void onPostExecute(Integer status) {
                AppUtil.safeDismiss(dialog);
                if (status == 1) {
                    members.removeAll(processed);
                    selectedMembers.removeAll(processed);
                    memberAdapter.notifyDataSetChanged();
                    // Once the list is empty, select-all is cleared so that a later tap on it can
                    // select again.
                    if (members.size() == 0) {
                        selectAllButton.setSelected(false);
                    }
                } else if (status == -2) {
                    ToastUtil.show(getActivity(), errorMsg);
                }
            }
        }.execute();
    }

    /**
     * Runs a server search for the current keyword. A null or empty result counts as failure and
     * shows a toast, and the main list stays visible.
     */
    private void searchMembers() {
        progressDialog = AppUtil.showProgressDialog((Activity) context, getString(R.string.loading_search));
        new AsyncTask<String, Integer, Integer>() {
            List<User> results;

            @Override
            protected Integer doInBackground(String... params) {

                results = LoginChecker.searchMembers(postBar.getIdInServer(), searchKeyword);
                // Returns 1 only for a non-empty result, so "no matches" and a failed request show
                // the same toast.
                return ListUtil.isNotEmpty(results) ? 1 : 0;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                AppUtil.safeDismiss(progressDialog);
                if (result == 1) {
                    // Stored before the new adapter is created, because the adapter reads this
                    // field every time getCount or getUser is called.
                    searchResults = results;
                    searchAdapter = new SearchResultAdapter();
                    memberList.setAdapter(searchAdapter);
                    refreshView.setVisibility(View.GONE);
                    memberList.setVisibility(View.VISIBLE);
                    searchAdapter.notifyDataSetChanged();
                } else {
                    ToastUtil.show(context, context.getString(R.string.search_failed));
                }
            }
        }.execute();
    }

    /**
     * 搜索结果列表
     *
     */
    class SearchResultAdapter extends BaseAdapter {
        /**
         * Draws searchResults with the same row layout, rank-based operation button and options
         * menu as the main list.
         */
        @Override
        public Object getItem(int position) {
            return getUser(position);
        }

        @Override
        public int getCount() {
            return searchResults.size();
        }

        public User getUser(int position) {
            return searchResults.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            MemberViewHolder holder;
            final User member = getUser(position);
            if (view == null) {
                view = LayoutInflater.from(context).inflate(
                        R.layout.item_member_hint, null);
                holder = new MemberViewHolder();

                holder.headIcon = (HeadIconView) view.findViewById(R.id.iv_member_hint_headIcon);
                holder.nameMedal = (NameMedalView) view.findViewById(R.id.tv_member_hint_nickname);
                holder.followButton = (ImageView) view.findViewById(R.id.iv_attention_btn);
                holder.hintText = (TextView) view.findViewById(R.id.tv_hint);
                holder.selectIcon = (ImageView) view.findViewById(R.id.iv_select);
                holder.infoText = (TextView) view.findViewById(R.id.tv_member_info);
                holder.sceneCountText = (TextView) view.findViewById(R.id.tv_scenecount);
                holder.videoCountText = (TextView) view.findViewById(R.id.tv_videocount);
                holder.operationButton = (ImageView) view.findViewById(R.id.iv_member_operation);
                holder.hintText = (TextView) view.findViewById(R.id.tv_hint);
                view.setTag(R.id.view_holder, holder);

            } else {
                holder = (MemberViewHolder) view.getTag(R.id.view_holder);
            }

            // With viewer rank "30", every member except one of rank "30" gets the operation
            // button. With viewer rank "20", only members whose rank is neither "30" nor "20" get
            // it. Any other viewer rank hides it.
            if (postBar.getRank().equals("30")) {
                if (member.getRank().equals("30")) {
                    // 自己
                    holder.operationButton.setVisibility(View.GONE);
                } else if (member.getRank().equals("20")) {
                    // 管理员
                    holder.operationButton.setVisibility(View.VISIBLE);
                } else {
                    holder.operationButton.setVisibility(View.VISIBLE);
                }
            } else if (postBar.getRank().equals("20")) {
                if (member.getRank().equals("30")) {
                    // 版主
                    holder.operationButton.setVisibility(View.GONE);
                } else if (member.getRank().equals("20")) {
                    // 管理员
                    holder.operationButton.setVisibility(View.GONE);
                } else {
                    holder.operationButton.setVisibility(View.VISIBLE);
                }
            } else {
                holder.operationButton.setVisibility(View.GONE);
            }

            // A new listener is set on every bind, so a recycled row acts on the member it now
            // shows, not on the one it showed before.
            holder.operationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final List<PopupItem> list = new ArrayList<>();
                    // Menu items are added only for viewer rank "30". For any other rank the
                    // dialog opens with no items.
                    if (postBar.getRank().equals("30")) {
                        // 版主操作
                        if (member.getRank().equals("20")) {
                            // 取消管理员
                            list.add(new PopupItem("cancel", MyApplication.getResString(R.string.cancel_manager)));
                        } else if (member.getRank().equals("10")) {
                            // A rank "10" member can be made a manager or removed, and the
                            // transfer item below is added for every member when the viewer's rank
                            // is "30".
                            list.add(new PopupItem("set", MyApplication.getResString(R.string.set_manager)));
                            list.add(new PopupItem("remove", MyApplication.getResString(R.string.remove)));
                        }
                        list.add(new PopupItem("trans", MyApplication.getResString(R.string.trans_post)));
                    }

                    OptionsDialog optionsDialog = new OptionsDialog(context, list);
                    optionsDialog.setOnOptionClickListener(new OptionsDialog.OnOptionClickListener() {
                        @Override
                        public void onClick(String code, int index) {
                            runOption(code);
                        }

                        private void runOption(final String s) {

                            new AsyncTask<String, Integer, Integer>() {

                                private String errorMsg;
                                private int code;

                                @Override
                                protected Integer doInBackground(String... params) {

                                    // Maps the chosen code to a result: cancel gives 1, remove 2,
                                    // set 3, transfer 4, a failed call -1 and a setManager
                                    // exception -2. An unknown code leaves 0, which ends in the
                                    // request-failed toast.
                                    if (s.equals("cancel")) {
                                        if (PostApi.cancelManager(postBar.getIdInServer(), member.getIdInServer())) {
                                            code = 1;
                                        } else {
                                            code = -1;
                                        }
                                    } else if (s.equals("remove")) {
                                        if (PostApi.removeMember(postBar.getIdInServer(), member.getIdInServer())) {
                                            code = 2;
                                        } else {
                                            code = -1;
                                        }
                                    } else if (s.equals("set")) {
                                        boolean req = false;
                                        try {
                                            req = PostApi.setManager(postBar.getIdInServer(), member.getIdInServer());
                                        } catch (ServerInterfaceException ex) {
                                            errorMsg = ex.getMsg();
                                            return -2;
                                        }

                                        if (req) {
                                            code = 3;
                                        } else {
                                            code = -1;
                                        }
                                    } else if (s.equals("trans")) {
                                        if (PostApi.transferPost(postBar.getIdInServer(), member.getIdInServer())) {
                                            code = 4;
                                        } else {
                                            code = -1;
                                        }
                                    }
                                    return code;
                                }

                                @Override
                                protected void onPostExecute(Integer resCode) {
                                    if (resCode == 1) {
                                        // Results are applied to members and memberAdapter, the
                                        // lists shown on the all tab.
                                        members.remove(member);
                                        // Moves the member from the manager block to the top of
                                        // the ordinary block. With indexes 2 and 5 and a manager
                                        // at 3, the removal shifts the list, the insert at 4 puts
                                        // the member last among managers, and the ordinary block
                                        // then starts at 4, on that member.
                                        members.add(thirdSectionIndex - 1, member);
                                        thirdSectionIndex--;
                                        member.setRank("10");
                                    } else if (resCode == 2) {
                                        members.remove(member);
                                    } else if (resCode == 3) {
                                        members.remove(member);
                                        // Moves a promoted member to the top of the manager block.
                                        // With indexes 2 and 5, the member is inserted at 2, and
                                        // the ordinary block moves to 6.
                                        members.add(secondSectionIndex, member);
                                        thirdSectionIndex++;
                                        member.setRank("20");
                                    } else if (resCode == 4) {
                                        // 转移版块
                                        CacheUtils.INS.setLoadPost(0, "myPost");
                                        // Together with the "myPost" reset just before it, these
                                        // calls reset the cached load state for the created,
                                        // followed and channel lists. The activity then finishes
                                        // with RESULT_OK.
                                        CacheUtils.INS.setLoadPost(0, "created");
                                        CacheUtils.INS.setLoadPost(0, "followed");
                                        CacheUtils.INS.setLoadPost(0, postBar.getChannelId() + "");
                                        getActivity().setResult(Activity.RESULT_OK);
                                        getActivity().finish();

                                    } else if (resCode == -2) {
                                        ToastUtil.show(getActivity(), errorMsg);
                                    } else {
                                        ToastUtil.show(context, MyApplication.getResString(R.string.req_failed));
                                    }
                                    memberAdapter.notifyDataSetChanged();
                                }
                            }.execute();

                        }
                    });
                    optionsDialog.show();
                }
            });

            // Checks third first, then second, then first, so when indexes are equal the later
            // section wins. With 2 moderators and no managers, both are 2 and position 2 gets the
            // ordinary header.
            if (position == thirdSectionIndex) {
                holder.hintText.setVisibility(View.VISIBLE);
                holder.hintText.setText(MyApplication.getResString(R.string.ordinary_member));
            } else if (position == secondSectionIndex) {
                holder.hintText.setVisibility(View.VISIBLE);
                holder.hintText.setText(MyApplication.getResString(R.string.admin));
            } else if (position == firstSectionIndex) {
                holder.hintText.setVisibility(View.VISIBLE);
                holder.hintText.setText(MyApplication.getResString(R.string.moderator));
                if (member.getRank().equals("30")) {
                    holder.operationButton.setVisibility(View.GONE);
                }
            } else {
                holder.hintText.setVisibility(View.GONE);
            }
            // Runs after the branches above, so search rows never show a section header.
            holder.hintText.setVisibility(View.GONE);

            holder.headIcon.setHeadIcon(member.getIdInServer(), member.getIcon(), member.getVip());

            view.setOnClickListener(new UserClickListener(context, member));

            holder.nameMedal.setUser(member);

            // A click listener is attached only when setupFollowButton returns true.
            if (FollowButtonHelper.setupFollowButton(member.getFollowState(), holder.followButton, member.getIdInServer())) {
                FollowClickListener followClickListener = new FollowClickListener(getActivity(), member, holder.followButton, "post_member");
                holder.followButton.setOnClickListener(followClickListener);
            }

            return view;
        }
    }

    /**
     * Toggles one member's selection from the row's select icon, and keeps selectedMembers,
     * select-all and the grant highlight in line with it.
     */
    class MemberSelectListener implements View.OnClickListener {

        private User user;

        public MemberSelectListener(User user) {
            this.user = user;
        }

        @Override
        public void onClick(View view) {
            // Flips the flag first, then reads the new value to decide whether to add the user or
            // remove it.
            user.setSelected(!user.getSelected());
            if (!user.getSelected()) {
                selectedMembers.remove(user);
                // Removing any one user means not all are selected, so the select-all highlight is
                // cleared.
                selectAllButton.setSelected(false);
            } else {
                selectedMembers.add(user);
            }

            // The grant button is highlighted while at least one member is selected.
            if (ListUtil.isEmpty(selectedMembers)) {
                grantButton.setSelected(false);
            } else {
                grantButton.setSelected(true);
            }
            memberAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Draws members for every tab and acts as the footer-refresh listener that pages through
     * loadMore.
     */
    private class MemberListAdapter extends BaseAdapter implements PullToRefreshView.OnFooterRefreshListener {

        @Override
        public Object getItem(int position) {
            return getUser(position);
        }

        /**
         * Shows or hides the empty view as a side effect each time the ListView asks for the
         * count. With zero members it shows the "member_none" text from ConfigManager.
         */
        @Override
        public int getCount() {
            int count = members.size();

            // ListView.setAdapter calls getCount before emptyView is assigned in onCreateView, so
            // this check prevents a NullPointerException.
            if (emptyView != null) {
                if (count <= 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setInfo(ConfigManager.getInstance().getText("member_none"));
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }

            return count;
        }

        public User getUser(int position) {
            return members.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            MemberViewHolder holder;
            final User member = getUser(position);
            if (view == null) {
                view = LayoutInflater.from(context).inflate(
                        R.layout.item_member_hint, null);
                holder = new MemberViewHolder();

                holder.headIcon = (HeadIconView) view.findViewById(R.id.iv_member_hint_headIcon);
                holder.nameMedal = (NameMedalView) view.findViewById(R.id.tv_member_hint_nickname);
                holder.followButton = (ImageView) view.findViewById(R.id.iv_attention_btn);
                holder.hintText = (TextView) view.findViewById(R.id.tv_hint);
                holder.selectIcon = (ImageView) view.findViewById(R.id.iv_select);
                holder.infoText = (TextView) view.findViewById(R.id.tv_member_info);
                holder.sceneCountText = (TextView) view.findViewById(R.id.tv_scenecount);
                holder.videoCountText = (TextView) view.findViewById(R.id.tv_videocount);
                holder.operationButton = (ImageView) view.findViewById(R.id.iv_member_operation);
                holder.hintText = (TextView) view.findViewById(R.id.tv_hint);
                view.setTag(R.id.view_holder, holder);

            } else {
                holder = (MemberViewHolder) view.getTag(R.id.view_holder);
            }

            // Same rank rules for the operation button as in the search adapter. The tab and
            // section code further down may override them.
            if (postBar.getRank().equals("30")) {
                if (member.getRank().equals("30")) {
                    // 自己
                    holder.operationButton.setVisibility(View.GONE);
                } else if (member.getRank().equals("20")) {
                    // 管理员
                    holder.operationButton.setVisibility(View.VISIBLE);
                } else {
                    holder.operationButton.setVisibility(View.VISIBLE);
                }
            } else if (postBar.getRank().equals("20")) {
                if (member.getRank().equals("30")) {
                    // 版主
                    holder.operationButton.setVisibility(View.GONE);
                } else if (member.getRank().equals("20")) {
                    // 管理员
                    holder.operationButton.setVisibility(View.GONE);
                } else {
                    holder.operationButton.setVisibility(View.VISIBLE);
                }
            } else {
                holder.operationButton.setVisibility(View.GONE);
            }

            // A new listener is set on every bind so that a recycled row acts on its current
            // member.
            holder.operationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final List<PopupItem> list = new ArrayList<>();
                    if (postBar.getRank().equals("30")) {
                        // 版主操作
                        if (member.getRank().equals("20")) {
                            // 取消管理员
                            list.add(new PopupItem("cancel", MyApplication.getResString(R.string.cancel_manager)));
                        } else if (member.getRank().equals("10")) {
                            // Rank "10" members get set-manager and remove. Rank "20" members get
                            // cancel-manager. Transfer is added for every member when the viewer's
                            // rank is "30".
                            list.add(new PopupItem("set", MyApplication.getResString(R.string.set_manager)));
                            list.add(new PopupItem("remove", MyApplication.getResString(R.string.remove)));
                        }
                        list.add(new PopupItem("trans", MyApplication.getResString(R.string.trans_post)));
                    }

                    OptionsDialog optionsDialog = new OptionsDialog(context, list);
                    optionsDialog.setOnOptionClickListener(new OptionsDialog.OnOptionClickListener() {
                        @Override
                        public void onClick(String code, int index) {
                            runOption(code);
                        }

                        private void runOption(final String s) {

                            new AsyncTask<String, Integer, Integer>() {

                                private int code;
                                private String errorMsg;

                                @Override
                                protected Integer doInBackground(String... params) {

                                    // Result codes: cancel 1, remove 2, set 3, transfer 4, failed
                                    // call -1, setManager exception -2. Anything else keeps 0 and
                                    // shows the request-failed toast.
                                    if (s.equals("cancel")) {
                                        if (PostApi.cancelManager(postBar.getIdInServer(), member.getIdInServer())) {
                                            code = 1;
                                        } else {
                                            code = -1;
                                        }
                                    } else if (s.equals("remove")) {
                                        if (PostApi.removeMember(postBar.getIdInServer(), member.getIdInServer())) {
                                            code = 2;
                                        } else {
                                            code = -1;
                                        }
                                    } else if (s.equals("set")) {
                                        boolean req = false;
                                        try {
                                            req = PostApi.setManager(postBar.getIdInServer(), member.getIdInServer());
                                        } catch (ServerInterfaceException ex) {
                                            errorMsg = ex.getMsg();
                                            return -2;
                                        }

                                        if (req) {
                                            code = 3;
                                        } else {
                                            code = -1;
                                        }
                                    } else if (s.equals("trans")) {
                                        if (PostApi.transferPost(postBar.getIdInServer(), member.getIdInServer())) {
                                            code = 4;
                                        } else {
                                            code = -1;
                                        }
                                    }
                                    return code;
                                }

                                @Override
                                protected void onPostExecute(Integer resCode) {
                                    if (resCode == 1) {
                                        members.remove(member);
                                        // Removal shifts the later rows down by one, so inserting
                                        // at thirdSectionIndex - 1 and then lowering the index
                                        // makes the demoted member the first ordinary row. For
                                        // example, indexes 2 and 5 become 2 and 4.
                                        members.add(thirdSectionIndex - 1, member);
                                        thirdSectionIndex--;
                                        member.setRank("10");
                                    } else if (resCode == 2) {
                                        members.remove(member);
                                    } else if (resCode == 3) {
                                        members.remove(member);
                                        // Inserts the promoted member at the start of the manager
                                        // block and moves the ordinary block down one. For
                                        // example, indexes 2 and 5 become 2 and 6.
                                        members.add(secondSectionIndex, member);
                                        thirdSectionIndex++;
                                        member.setRank("20");
                                    } else if (resCode == 4) {
                                        // 转移版块
                                        CacheUtils.INS.setLoadPost(0, "myPost");
                                        // Together with the "myPost" reset before it, these calls
                                        // reset the cached load state of the lists affected by the
                                        // transfer, before the activity finishes with RESULT_OK.
                                        CacheUtils.INS.setLoadPost(0, "created");
                                        CacheUtils.INS.setLoadPost(0, "followed");
                                        CacheUtils.INS.setLoadPost(0, postBar.getChannelId() + "");
                                        getActivity().setResult(Activity.RESULT_OK);
                                        getActivity().finish();

                                    } else if (resCode == -2) {
                                        ToastUtil.show(getActivity(), errorMsg);
                                    } else {
                                        ToastUtil.show(context, MyApplication.getResString(R.string.req_failed));
                                    }
                                    memberAdapter.notifyDataSetChanged();
                                }
                            }.execute();

                        }
                    });
                    optionsDialog.show();
                }
            });

            // Checked in the order third, second, first, so equal indexes from empty sections get
            // the later section's header. For example, with no moderators, position 0 is labelled
            // as managers, or as ordinary members if there are no managers either.
            if (position == thirdSectionIndex) {
                holder.hintText.setVisibility(View.VISIBLE);
                holder.hintText.setText(MyApplication.getResString(R.string.ordinary_member));
            } else if (position == secondSectionIndex) {
                holder.hintText.setVisibility(View.VISIBLE);
                holder.hintText.setText(MyApplication.getResString(R.string.admin));
            } else if (position == firstSectionIndex) {
                holder.hintText.setVisibility(View.VISIBLE);
                holder.hintText.setText(MyApplication.getResString(R.string.moderator));
                // Here the first row of the moderator block always hides its operation button. The
                // search adapter hides it only for rank "30" members.
                holder.operationButton.setVisibility(View.GONE);
            } else {
                holder.hintText.setVisibility(View.GONE);
            }

            holder.headIcon.setHeadIcon(member.getIdInServer(), member.getIcon(), member.getVip());

            view.setOnClickListener(new UserClickListener(context, member));

            holder.nameMedal.setUser(member);

            if (FollowButtonHelper.setupFollowButton(member.getFollowState(), holder.followButton, member.getIdInServer())) {
                FollowClickListener followClickListener = new FollowClickListener(getActivity(), member, holder.followButton, "post_member");
                holder.followButton.setOnClickListener(followClickListener);
            }

            // Runs after the rank checks, so on the role tabs it overrides them. Rows enter
            // selection mode with the select icon and info text, and the counts and operation
            // button become INVISIBLE, which keeps their space.
            if (currentTab == managerTab || currentTab == adminTab) {
                holder.hintText.setVisibility(View.GONE);
                holder.selectIcon.setVisibility(View.VISIBLE);
                holder.videoCountText.setVisibility(View.INVISIBLE);
                holder.sceneCountText.setVisibility(View.INVISIBLE);
                holder.infoText.setVisibility(View.VISIBLE);
                holder.operationButton.setVisibility(View.INVISIBLE);

                // The icon reflects the User's own flag, so select-all and MemberSelectListener
                // only need to set that flag and call notifyDataSetChanged.
                holder.selectIcon.setSelected(member.getSelected());
                holder.selectIcon.setOnClickListener(new MemberSelectListener(member));
                holder.infoText.setText(member.getInfo());
                holder.infoText.setTextColor(Color.parseColor("#b4b4b4"));
            } else {
                // On the all tab the play and episode counts are shown, with the resource label
                // placed before each number.
                holder.infoText.setVisibility(View.INVISIBLE);
                holder.videoCountText.setVisibility(View.VISIBLE);
                holder.sceneCountText.setVisibility(View.VISIBLE);
                holder.selectIcon.setVisibility(View.GONE);
                holder.videoCountText.setText(MyApplication.getResString(R.string.total_play) + member.getVideosCount());
                holder.videoCountText.setTextColor(Color.parseColor("#b4b4b4"));
                holder.sceneCountText.setText(MyApplication.getResString(R.string.total_episode) + member.getScenesCount());
                holder.sceneCountText.setTextColor(Color.parseColor("#b4b4b4"));
            }
            return view;
        }

        /**
         * Called by PullToRefreshView when the footer is pulled. loadMore itself checks the tab
         * and stops the spinner.
         */
        @Override
        public void onFooterRefresh(PullToRefreshView view) {
            PostMemberFragment.this.loadMore();
        }
    }

    /**
     * Tracks the search box text and starts a search when the Enter or Search key is released. The
     * focus callback and the two text-change callbacks before the edit do nothing.
     */
    public class InputWatcher implements TextWatcher, View.OnFocusChangeListener, View.OnKeyListener {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Stores the full current text, so searchKeyword always matches the box, including
            // after the clear button empties it.
            searchKeyword = editable.toString();
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
            boolean rs = false;

            // Only the key-up of Enter or Search triggers a search. Returning true consumes that
            // event, and key-down events are left for the EditText to handle.
            if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH) &&
                    keyEvent.getAction() == KeyEvent.ACTION_UP) {
                searchMembers();
                rs = true;
            }
            return rs;
        }
    }
}
