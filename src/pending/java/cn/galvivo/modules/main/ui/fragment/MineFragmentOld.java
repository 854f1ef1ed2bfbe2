/*
 * Shows the user's "mine" page: a RecyclerView whose rows come from a User.UserConfig list, plus a
 * MineHeaderViewOld header showing the user. The config is read as JSON from KeyValueDao under
 * "mine_config" when the view is created and written back in onDestroy. Each refresh (on resume
 * while visible, or when the page becomes visible) loads the user from UserDao and attaches the
 * shared config. It then updates the header, may append a local log-upload row, saves the user and
 * starts LoadUserInfoTask. Row taps either start a log upload, whose outcome arrives in
 * onUploadResult, or report a stat and jump through UnifyJumpHandler.
 */
package cn.galvivo.modules.main.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.main.model.bean.RequestShareBody;
import cn.galvivo.modules.main.ui.views.MineHeaderView;
import cn.galvivo.modules.main.ui.views.MineHeaderViewOld;
import cn.galvivo.net.UserSession;
import cn.galvivo.net.retrofit.JsonParser;
import cn.galvivo.ormlite.dao.KeyValueDao;
import cn.galvivo.ormlite.dao.UserDao;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.activity.CommonShareActivity;
import cn.galvivo.ui.activity.SettingActivity;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.v4.MyLinearLayoutManager;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.EventUtil;
import cn.galvivo.util.ImageLoader;
import cn.galvivo.util.StringUtil;
import cn.galvivo.util.ToastUtil;
import cn.galvivo.util.log.LogSwitch;
import cn.galvivo.util.log.LogUploadState;

import java.util.Map;

public class MineFragmentOld extends BaseFragment implements View.OnClickListener {
    private MineHeaderViewOld headerView;
    private RecyclerView recyclerView;
    private MineItemAdapter adapter;
    private Dialog progressDialog;

    /**
     * Looked up from UserDao only while null, so after the first successful lookup later refreshes
     * reuse this object.
     */
    private User user;
    /**
     * The same object is also assigned to user.userConfig, so changes such as the appended local
     * row show up through both; while null, the list shows no rows.
     */
    private User.UserConfig userConfig;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131493518, container, false);
        view.findViewById(R.id.iv_share).setOnClickListener(this);
        view.findViewById(R.id.iv_setting).setOnClickListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MineItemAdapter();
        headerView = new MineHeaderViewOld(getContext());
        adapter.a(headerView, recyclerView);
        recyclerView.setAdapter(adapter);
        // Only a non-empty stored string is parsed; otherwise userConfig stays null until a user's
        // config supplies one.
        String settings = KeyValueDao.getInstance().findByKey("mine_config");
        if (StringUtil.isNotEmpty(settings)) {
            userConfig = JsonParser.fromJson(settings, User.UserConfig.class);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //把列表缓存起来
        if (userConfig != null) {
            KeyValueDao.getInstance().save("mine_config",
                    JsonParser.toJson(userConfig));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // visible is inherited state; while it is false, setUserVisibleHint does the refresh
        // instead.
        if (visible) {
            refreshData();
        }
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            // Calls the base onResume rather than this class's override, so the refresh below is
            // not triggered a second time through the visible branch.
            super.onResume();
            // headerView is null until onCreateView has run, and visibility hints can arrive
            // before that.
            if (headerView != null) {
                headerView.visibilityTracker.onVisible();
            }
            refreshData();
        } else {
            if (headerView != null) {
                headerView.visibilityTracker.onInvisible();
            }
        }
    }

    private void refreshData() {
        if (UserSession.isLogin()) {
            if (user == null) {
                user = UserDao.getInstance().findByUserId(UserSession.getUserId());
            }

            if (user != null) {
                // Pushes the fragment's config into the user so that updateUser reads the same
                // object back instead of replacing it; when not logged in, user keeps whatever
                // value it already had.
                user.userConfig = this.userConfig;
            }
        }
        updateUser(user);
        loadRemoteConfig();
    }

    private void updateUser(User user) {
         this.user = user;
        if (this.user != null) {
           userConfig = this.user.userConfig;
        }
        if (headerView != null) {
            headerView.setUser(this.user);
            headerView.setUserConfig(userConfig);
            // The row is appended before notifyDataSetChanged so that the adapter's count from g()
            // already includes it.
            addUploadLogItem();
            adapter.notifyDataSetChanged();
        }
        if (this.user != null) {
            // Persists the user together with the config attached in refreshData.
            UserDao.getInstance().createOrUpdate(user);
        }
    }

    /**
     * Requires a non-null, non-zero server id, a config, a non-zero LogSwitch state and a
     * non-empty list; the empty check also keeps get(size - 1) from running on an empty list.
     */
    private void addUploadLogItem() {
        //满足条件时在列表末尾追加“上传错误日志”一项
        if (user != null && user.getIdInServer() != null
                && user.getIdInServer() != 0
                && userConfig != null) {
            if (LogSwitch.getState() == 0||!StringUtil.isNotEmpty(userConfig.listItems)) {
                return;
            }
            MineHeaderView.MineItem last = userConfig.listItems.get(userConfig.listItems.size() - 1);
            // Checking the last row prevents duplicates across refreshes: 5 remote rows become 6
            // with a local last row, and the next refresh sees that local row and adds nothing.
            if (!last.local) {
                MineHeaderView.MineItem mineItem = new MineHeaderView.MineItem();
                mineItem.local = true;
                mineItem.desc = "上传错误日志";
                userConfig.listItems.add(mineItem);
            }
        }
    }

    private void loadRemoteConfig() {
        new LoadUserInfoTask(this).execute();
    }
    private void uploadLog() {
        // Kept in a field so onUploadResult can dismiss it once UploadLogTask reports back.
        progressDialog = AppUtil.showProgressDialog(getContext(), MyApplication.getResString(2131691113));
        new UploadLogTask(this).execute();
    }

    private void reportStat(int umactionId) {
       EventUtil.Analytics.onEvent(umactionId);
    }

    @Override
    public void onClick(View v) {
        // Both buttons report their stat before acting, so the share stat is counted even when
        // sharing is then refused.
        switch (v.getId()) {
            case R.id.iv_setting: {
                reportStat(52208001);
                SettingActivity.start(getContext());
                break;
            }
            case R.id.iv_share: {
                reportStat(52208002);
                // Sharing proceeds only when afterWechatFirstLogin returns true and the user has a
                // server id; otherwise the tap does nothing further.
                if (AppUtil.afterWechatFirstLogin(getContext(), "分享") &&
                        user != null && user.getIdInServer() != null) {
                    RequestShareBody requestShareBody = new RequestShareBody();
                    // getIdInServer() is dereferenced here; the condition above ensures it is
                    // not null.
                    requestShareBody.id = "" + user.getIdInServer().toString();
                    requestShareBody.kind = "user";
                    CommonShareActivity.Companion.start(getContext(), requestShareBody);
                }
            }
            break;
        }
    }

    /**
     * Holders created with isItem false leave their view fields null and get no click listener.
     */
    private class MineItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView icon;
        public TextView title;
        public TextView badge;
        public TextView extraText;
        public MineHeaderView.MineItem item;

        public MineItemHolder(View itemView, boolean isItem) {
            super(itemView);

            if (isItem) {
                icon = (ImageView) itemView.findViewById(R.id.iv_icon);
                title = (TextView) itemView.findViewById(R.id.tv_title);
                badge = (TextView) itemView.findViewById(R.id.tv_tip);
                extraText = (TextView) itemView.findViewById(R.id.tv_title_extra);
                itemView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // item is set when the row is bound; local rows start the log upload instead of
            // routing.
            if (item.local) {
                uploadLog();
            } else {
                Map route = item.route;
                if (route != null) {
                    String page = (String) route.get("page");
                    // When route has no "page" entry the value is null, and no stats case
                    // matches.
                    switch (page != null ? page : "") {
                        case "my_wallet":
                            reportStat(52208018);
                            break;
                        case "rich_level":
                            reportStat(52208019);
                            break;
                        case "flutter":
                            reportStat(52208020);
                            break;
                        case "my_visitor":
                            reportStat(52208021);
                            break;
                        case "qa":
                            reportStat(52208022);
                            break;
                    }
                }
                // The jump runs even when the route is null or its page matched none of the stats
                // cases.
                UnifyJumpHandler.INS.jump(getContext(), item.route, false);
            }
        }
    }

    private class MineItemAdapter extends com.andview.refreshview.c.a_2<MineItemHolder> {

        @Override
        public int g() {
            // Row count comes straight from listItems, so the size reported here must match the
            // indices used when binding.
            return userConfig != null && StringUtil.isNotEmpty(userConfig.listItems) ? userConfig.listItems.size() : 0;
        }

        @Override
        public MineItemHolder a(View view) {
            // Holders built here never receive row data or clicks because isItem is false.
            return new MineItemHolder(view, false);
        }


        @Override
        public MineItemHolder a(ViewGroup parent, int viewType, boolean isItem) {
            // Every holder inflates the same layout; isItem only decides whether its subviews are
            // looked up.
            View view = LayoutInflater.from(getContext()).inflate(2131493806, parent, false);
            MineItemHolder holder = new MineItemHolder(view, isItem);
            return holder;
        }

        @Override
        public void a(MineItemHolder holder, int position, boolean isItem) {
            // position indexes listItems directly, which depends on g() counting the same list.
            MineHeaderView.MineItem item = userConfig.listItems.get(position);
            holder.item = item;
            if (item.local) {
                // Local rows use a fixed drawable; remote rows load icon_url through ImageLoader.
                holder.icon.setImageResource(2131232522);
            } else {
                ImageLoader.loadImage(getContext(), item.icon_url, 0, holder.icon);
            }
            holder.title.setText(item.desc);
            if (StringUtil.isNotEmpty(item.new_count)) {
                holder.badge.setVisibility(View.VISIBLE);
                holder.badge.setText(item.new_count);
                // The background depends on text length: "5" uses the single-character drawable,
                // while "12" uses the wider one.
                if (item.new_count.length() > 1) {
                    holder.badge.setBackgroundResource(2131232577);
                } else {
                    holder.badge.setBackgroundResource(2131232576);
                }
            } else {
                holder.badge.setVisibility(View.GONE);
            }
        }
    }

    final void onUploadResult(int code) {
        // When LogUploadState.silent is set, this returns before dismissing the progress dialog.
        if (LogUploadState.silent) {
            return;
        }
        AppUtil.safeDismiss(progressDialog);
        // Codes 1, 0 and -1 each show their own message; any other code only dismisses the dialog.
        if (code == 1) {
            ToastUtil.show(getContext(), MyApplication.getResString(2131691119));
        } else if (code == 0) {
            ToastUtil.show(getContext(), MyApplication.getResString(2131691115));
        } else if (code == -1) {
            ToastUtil.show(getContext(), MyApplication.getResString(2131690448));
        }
    }
}
