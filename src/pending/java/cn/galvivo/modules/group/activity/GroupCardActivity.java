/*
 * Shows a group's card screen. The group id comes from the launching intent, the card is requested
 * through ApiClient, and bindData fills the header, member and zone strips, wall banner and
 * contributor list from the resulting GroupCardInfo. The viewer's role in that info decides which
 * controls show and what the title-bar menu and the bottom option button do. For any role but 3,
 * the IM SDK is also asked for the viewer's receive-message option, which supplies the label of
 * the menu's shield_chat entry. EventBus events for a deleted member or an edited description, and
 * a new intent, each trigger a fresh request.
 */
package cn.galvivo.modules.group.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.app.group.ui.adapter.MemberListAdapter;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.PopStringItem;
import cn.galvivo.modules.im.model.bean.GroupCardInfo;
import cn.galvivo.modules.im.ui.activity.EditGroupDescActivity;
import cn.galvivo.modules.main.ui.activity.JoinGroupActivity;
import cn.galvivo.net.UserSession;
import cn.galvivo.net.retrofit.ApiClient;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.activity.UserDetailActivity;
import cn.galvivo.ui.activity.hanlder.GroupJoinHandler;
import cn.galvivo.ui.dialog.OptionsDialog;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.v4.BaseRecyclerView;
import cn.galvivo.ui.view.v4.MyLinearLayoutManager;
import cn.galvivo.util.EventTracker;
import cn.galvivo.util.ImageLoader;
import cn.galvivo.util.MessageDialog;
import cn.galvivo.util.StringUtil;
import cn.galvivo.util.ToastUtil;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.stx.xhb.xbanner.XBanner;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupReceiveMessageOpt;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupSelfInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群名片页: 展示群信息、成员、群空间和贡献榜
 */
public class GroupCardActivity extends BaseActivity
      implements View.OnClickListener,
      BaseQuickAdapter.OnItemClickListener {

    /**
     * Read from the "groupid" intent extra, so it is null if the extra is absent. It is passed
     * unchanged to the API and to every screen opened from here.
     */
    String groupId;
    /**
     * Null before card data arrives, so each click branch below checks it first. bindData
     * dereferences it without a check and needs it set.
     */
    GroupCardInfo groupCardInfo;
    /**
     * The last receive-message option reported by the IM SDK; it stays null until getSelfInfo
     * succeeds.
     */
    TIMGroupReceiveMessageOpt receiveOpt;

    private TextView titleTv;
    private TextView groupIdTv;
    private ImageView tagIv;
    private TextView activeTv;
    private TextView descTv;
    private TextView manageTv;
    private TextView countTv;
    private BaseRecyclerView membersRv;
    private BaseRecyclerView zoneIconsRv;
    private TextView zoneTitleTv;
    private TextView createdTimeTv;
    private TextView optionTv;
    private RecyclerView contributorsRv;
    private RecyclerView.LayoutManager layoutManager;
    private ContributorAdapter contributorAdapter;
    private XBanner wallBanner;

    private ZoneAdapter zoneAdapter;
    private MemberListAdapter memberAdapter;

    /**
     * Label for the menu's shield_chat entry. While it is null or empty, that entry is left out of
     * the title-bar menu.
     */
    private String receiveOptText;

    /**
     * Copies groupCardInfo into the views. groupCardInfo must be non-null and initViews must
     * already have run, since every view and adapter used here is created there.
     */
    final void bindData() {
        if (StringUtil.isNotEmpty(groupCardInfo.wall_pics)) {
            // Inflates one page per wall picture, so the page list and wall_pics line up by index;
            // three pictures give three pages. With no pictures the banner is not touched.
            List<View> views = new ArrayList<>();
            int wallSize = groupCardInfo.wall_pics.size();
            for (int i = 0; i < wallSize; i++) {
                views.add(LayoutInflater.from(this).inflate(R.layout.banner_image_fill_parent, null));
            }
            wallBanner.setData(views, groupCardInfo.wall_pics, null);
        }

        // The contributor rows are replaced only when the new list is non-empty; an empty or
        // missing list leaves the adapter's current rows in place.
        if (StringUtil.isNotEmpty(groupCardInfo.contributors)) {
            contributorAdapter.setNewData(groupCardInfo.contributors);
        }

        titleTv.setText(groupCardInfo.title);
        groupIdTv.setText(groupCardInfo.group_id_text);

        if (StringUtil.isNotEmpty(groupCardInfo.tag_url)) {
        	 ImageLoader.displayImage(context, groupCardInfo.tag_url, 0, tagIv);
        }
        activeTv.setText(groupCardInfo.active_text);
        // Falls back to a fixed placeholder text when the description is empty.
        descTv.setText(StringUtil.isNotEmpty(groupCardInfo.desc) ? groupCardInfo.desc : "暂无介绍");
        countTv.setText(groupCardInfo.count);
        // Both strips are given whatever lists came back, empty ones included.
        membersRv.getItemAdapter().setData(groupCardInfo.members);
        zoneIconsRv.getItemAdapter().setData(groupCardInfo.zone_icons);

        // With no zone icons, the icon strip is hidden and the zone title is shown in its place;
        // with icons, the reverse.
        if (!StringUtil.isNotEmpty(groupCardInfo.zone_icons)) {
            zoneTitleTv.setVisibility(View.VISIBLE);
            zoneIconsRv.setVisibility(View.GONE);
        } else {
            zoneTitleTv.setVisibility(View.GONE);
            zoneIconsRv.setVisibility(View.VISIBLE);
        }

        createdTimeTv.setText(groupCardInfo.created_time);

        // The bottom option button appears only when a label for it was sent.
        if (StringUtil.isNotEmpty(groupCardInfo.option_text)) {
            optionTv.setVisibility(View.VISIBLE);
            optionTv.setText(groupCardInfo.option_text);
        } else {
            optionTv.setVisibility(View.GONE);
        }

        // The IM receive-message option is looked up for every role except 3, and role 3 never
        // gets a shield_chat entry in the menu anyway.
        if(groupCardInfo.role != 3){
            loadImGroupInfo();
        }

        // Only role 0 sees the manage button, which opens the description editor.
        if (groupCardInfo.role == 0) {
            // 如果是群主
            manageTv.setVisibility(View.VISIBLE);
        } else {
            manageTv.setVisibility(View.GONE);
        }
    }

    /**
     * Asks for confirmation before leaving the group. The listener is attached after show(), and
     * the answer is handled by ExitGroupDialogListener, which holds this activity.
     */
    final void showExitDialog(){
        MessageDialog messageDialog = new MessageDialog(context);
        messageDialog.setMessage("是否要退出群组");
        messageDialog.setCancelText("取消");
        messageDialog.setConfirmText("确认");
        messageDialog.show();
        messageDialog.setListener(new ExitGroupDialogListener(this));
    }

    /**
     * Requests the card for the current groupId, with GroupCardInfoCallback holding this activity
     * to receive the result. It is called from onCreate, onNewIntent and both EventBus handlers.
     */
    private void loadCardInfo() {
        ApiClient.getInstance().getService().getGroupCardInfo(groupId).a(new GroupCardInfoCallback(this));
    }

    /**
     * Fetches the viewer's own settings in the IM group and keeps the receive option. Without an
     * IM group id no call is made.
     */
    private void loadImGroupInfo(){
        if(StringUtil.isEmpty(groupCardInfo.im_group_id)){
            return;
        }

        TIMGroupManager.getInstance().getSelfInfo(groupCardInfo.im_group_id, new TIMValueCallBack<TIMGroupSelfInfo>() {
            // Errors are ignored, so receiveOpt and receiveOptText keep their previous values,
            // which are null on a first load.
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onSuccess(TIMGroupSelfInfo timGroupSelfInfo) {
                receiveOpt = timGroupSelfInfo.getRecvOpt();
                updateReceiveOpt(receiveOpt);
            }
        });
    }

    /**
     * Looks up every view and attaches click handling and adapters. It must run after
     * setContentView and before bindData, which reads these fields.
     */
    private void initViews() {
        groupIdTv = (TextView) findViewById(R.id.group_id_tv);
        titleTv = (TextView) findViewById(R.id.title_tv);
        tagIv = (ImageView) findViewById(R.id.event_tag_iv);
        findViewById(R.id.event_content_ll).setOnClickListener(this);
        activeTv = (TextView) findViewById(R.id.active_tv);

        ((TextView) findViewById(R.id.shield_chat_tv)).setOnClickListener(this);
        ((TextView) findViewById(R.id.share_group_tv)).setOnClickListener(this);
        ((TextView) findViewById(R.id.shield_chat_highlight_tv)).setOnClickListener(this);

        activeTv.setOnClickListener(this);

        descTv = (TextView) findViewById(R.id.desc_tv);
        manageTv = (TextView) findViewById(R.id.manage_tv);
        manageTv.setOnClickListener(this);
        countTv = (TextView) findViewById(R.id.title_count_tv);
        membersRv = (BaseRecyclerView) findViewById(R.id.members_rv);
        // The member and zone strips scroll horizontally. BaseRecyclerView takes its item handler
        // through setUnifyListener rather than setAdapter.
        membersRv.setLayoutManager(new MyLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // This instance, not the one built in onCreate, is the one attached to the member strip.
        memberAdapter = new MemberListAdapter();
        membersRv.setUnifyListener(memberAdapter);
        findViewById(R.id.members_rl).setOnClickListener(this);
        // Clicks on the strip itself and on its enclosing row reach the same member-list branch in
        // onClick.
        membersRv.setOnClickListener(this);

        findViewById(R.id.zones_rl).setOnClickListener(this);

        zoneIconsRv = (BaseRecyclerView) findViewById(R.id.zones_rv);
        zoneIconsRv.setOnClickListener(this);
        zoneIconsRv.setLayoutManager(new MyLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        zoneAdapter = new ZoneAdapter(context);
        zoneIconsRv.setUnifyListener(zoneAdapter);
        createdTimeTv = (TextView) findViewById(R.id.created_time_tv);
        optionTv = (TextView) findViewById(R.id.option_tv);
        optionTv.setOnClickListener(this);
        findViewById(R.id.titlebar_back_container).setOnClickListener(this);
        findViewById(R.id.titlebar_action_container).setOnClickListener(this);
        zoneTitleTv = (TextView) findViewById(R.id.zones_title_tv);

        wallBanner = (XBanner) findViewById(R.id.wall_banner);
        // The banner adapter holds this activity; bindData supplies the pages and the picture list
        // later.
        wallBanner.setmAdapter(new WallBannerAdapter(this));

        contributorsRv = (RecyclerView) findViewById(R.id.contributors_rv);
        // Contributors are listed vertically, which is LinearLayoutManager's default orientation.
        layoutManager = new LinearLayoutManager(this);
        contributorAdapter = new ContributorAdapter(R.layout.item_avatar_widget_contributor);

        contributorsRv.setLayoutManager(layoutManager);
        contributorsRv.setAdapter(contributorAdapter);

        // Taps on contributor rows are handled by onItemClick below.
        contributorAdapter.setOnItemClickListener(this);
    }

    /**
     * Builds tracking parameters from the session. user_id is added only when an id exists, and
     * user_name only when the user has a non-empty name, so the map may be empty; a session with
     * an id but no user gives just user_id.
     */
    private Map<String, String> buildUserParams() {
        Map<String, String> userParams = new HashMap<>();
        // 用户自身ID
        Integer userId = UserSession.getUserId();
        if (userId != null) {
            userParams.put("user_id", String.valueOf(userId));
        }

        // 用户昵称
        User user = UserSession.getUser();
        if (user != null) {
            String userName = user.getName();
            if (StringUtil.isNotEmpty(userName)) {
                userParams.put("user_name", userName);
            }
        }
        return userParams;
    }

    /**
     * Runs on the main thread after a member is deleted and requests the card again, so the count
     * and member strip are refreshed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deleteGroupMemberEvent(GroupMemberListActivity.DeleteGroupMemberEvent event) {
        loadCardInfo();
    }

    /**
     * Requests the card again after the description is edited, for example from the editor that
     * manage_tv opens.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void editGroupDescEvent(EditGroupDescActivity.EditGroupDescEvent event) {
        loadCardInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // All three views open the group's activity route: active_route is turned into a
            // string, parsed as JSON and passed to UnifyJumpHandler. A missing or empty route does
            // nothing.
            case R.id.event_content_ll:
            case R.id.active_tv:
            case R.id.shield_chat_tv:
                // 群详情卡片中的活动跳转
                if (groupCardInfo != null) {
                    EventTracker.track(51807031, buildUserParams());
                    com.google.gson.p activeRoute = groupCardInfo.active_route;
                    if (activeRoute != null) {
                        String activeRouteStr = activeRoute.toString();
                        if (StringUtil.isNotEmpty(activeRouteStr)) {
                            try {
                                JSONObject json = new JSONObject(activeRouteStr);
                                UnifyJumpHandler.INS.jump(context, json, false);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;
            case R.id.titlebar_back_container:
                finish();
                break;
            case R.id.manage_tv:
                if (groupCardInfo != null) {
                    // Passes the current description so the editor starts from it; a saved edit
                    // comes back as an EditGroupDescEvent.
                    EditGroupDescActivity.start(context, groupId, groupCardInfo.desc, false);
                }
                break;
            case R.id.members_rl:
            case R.id.members_rv:
                if (groupCardInfo != null) {
                    // The two flags are role 0 and role 1, so any other role opens the member list
                    // with both flags false.
                    GroupMemberListActivity.start(context, groupId, groupCardInfo.role == 0, groupCardInfo.role == 1, false);
                }
                break;
            case R.id.zones_rl:
            case R.id.zones_rv:
                if (groupCardInfo != null) {
                    // The flag is true only for role 3. Taps on zone icons in the strip reach the
                    // same screen through ZoneAdapter.
                    GroupZoneActivity.start(context, groupId, groupCardInfo.role == 3, false);
                }
                break;


            case R.id.titlebar_action_container:
                if(groupCardInfo != null) {
                    // Menu entries depend on role. Role 0 gets set_manager and share, roles 1 and
                    // 2 get share and exit, and role 3 gets share only. Roles 0 to 2 also get
                    // shield_chat when receiveOptText is set; for example, role 1 with a known
                    // receive option yields share, shield_chat, exit and cancel.
                    List<PopStringItem> options = new ArrayList<>();
                    switch (groupCardInfo.role) {
                        case 0:
                            options.add(new PopStringItem("set_manager", "设置副群主"));
                            options.add(new PopStringItem("share_group", "分享群名片"));
                            if(StringUtil.isNotEmpty(receiveOptText)){
                                options.add(new PopStringItem("shield_chat", receiveOptText));
                            }
                            break;
                        case 1:
                        case 2:
                            options.add(new PopStringItem("share_group", "分享群名片"));
                            if(StringUtil.isNotEmpty(receiveOptText)){
                                options.add(new PopStringItem("shield_chat", receiveOptText));
                            }
                            options.add(new PopStringItem("exit_group", "退出群组"));
                            break;
                        case 3:
                            options.add(new PopStringItem("share_group", "分享群名片"));
                            break;
                    }

                    // Cancel is always appended last, in grey, so a role outside 0 to 3 gets a
                    // menu with only cancel.
                    options.add(new PopStringItem("cancel", "取消", Color.parseColor("#999999")));
                    OptionsDialog optionsDialog = new OptionsDialog(this.context);
                    optionsDialog.setItems(options);
                    optionsDialog.show();
                    // The chosen entry is handled by MoreOptionsListener, which holds this
                    // activity.
                    optionsDialog.setListener(new MoreOptionsListener(this));
                }
                break;
            case R.id.share_group_tv:
            // These two views open contributors_route the same way the branch above opens
            // active_route, after logging a different tracking event.
            case R.id.shield_chat_highlight_tv:
                if (groupCardInfo != null) {
                    EventTracker.track(58107032, buildUserParams());
                    com.google.gson.p weCodeRoute = groupCardInfo.contributors_route;
                    if (weCodeRoute != null) {
                        String weCodeRouteStr = weCodeRoute.toString();
                        if (StringUtil.isNotEmpty(weCodeRouteStr)) {
                            try {
                                JSONObject json = new JSONObject(weCodeRouteStr);
                                UnifyJumpHandler.INS.jump(context, json, false);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;
            case R.id.option_tv:
                if(groupCardInfo != null) {
                    // Role 3 opens the join screen unless the group is full, in which case a toast
                    // says so. Any other role goes straight into the IM group chat.
                    if(groupCardInfo.role == 3){
                        if(groupCardInfo.full_flag){
                            ToastUtil.show(context, "群组已满员，暂时不可加入");
                        }else {
                            JoinGroupActivity.start(context, groupId, false);
                        }
                    }else {
                        GroupJoinHandler handler = new GroupJoinHandler(context);
                        handler.openGroupChat(groupCardInfo.im_group_id, groupCardInfo.title, false);
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_card);

        // groupId must be read before loadCardInfo, which sends it to the API.
        groupId = getIntent().getStringExtra("groupid");
        memberAdapter = new MemberListAdapter();

        // The subscriber is registered here and unregistered in onDestroy, so the refresh events
        // reach only a live screen.
        EventBus.getDefault().register(this);

        // The views are created before the request is made, so they exist whenever bindData runs.
        initViews();
        loadCardInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the register call in onCreate; without it, EventBus would keep its
        // reference to the destroyed activity and keep delivering to it.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Builds each contributor row: name, summary and active-day count, an optional rank label, a
     * gender icon and an avatar.
     */
    class ContributorAdapter extends BaseQuickAdapter<GroupCardInfo.Contributor, BaseViewHolder> {

        ContributorAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, GroupCardInfo.Contributor item) {
            helper.setText(R.id.name_tv, item.name);
            helper.setText(R.id.top_contribution_tv, item.summary);
            // active goes through String.valueOf so it is shown as text rather than treated as a
            // string resource id.
            helper.setText(R.id.days_count_tv, String.valueOf(item.active));

            TextView rankTv = (TextView) helper.getView(R.id.rank_tv);
            // Uses INVISIBLE rather than GONE, so a missing rank or gender keeps its space in the
            // row.
            if (StringUtil.isNotEmpty(item.desc)) {
                rankTv.setText(item.desc);
                rankTv.setVisibility(View.VISIBLE);
            } else {
                rankTv.setVisibility(View.INVISIBLE);
            }

            String gender = item.gender;
            ImageView genderIv = (ImageView) helper.getView(R.id.gender_iv);
            // Only the exact strings "male" and "female" show an icon; anything else, null
            // included, hides it.
            if ("male".equals(gender)) {
                genderIv.setVisibility(View.VISIBLE);
                genderIv.setImageResource(R.drawable.boy_white);
            } else if ("female".equals(gender)) {
                genderIv.setVisibility(View.VISIBLE);
                genderIv.setImageResource(R.drawable.girl_white);
            } else {
                genderIv.setVisibility(View.INVISIBLE);
            }

            // The avatar URL goes through ImageLoader.formatUrl and is loaded into a
            // ContributorAvatarTarget that holds this adapter and the row's holder.
            Glide.with(mContext).load(ImageLoader.formatUrl(item.icon_url))
                    .g().into(new ContributorAvatarTarget(this, helper));
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        GroupCardInfo.Contributor contributor = (GroupCardInfo.Contributor) adapter.getItem(position);
        if (contributor == null) {
            return;
        }
        UserDetailActivity.Companion.start(this, Integer.valueOf(contributor.id));
    }

    /**
     * Feeds the zone icon strip with one item_zone_icon per URL. A tap on any icon opens the group
     * zone screen, whichever icon was tapped.
     */
    private class ZoneAdapter implements BaseRecyclerView.UnifyListener<String, ZoneViewHolder> {

        private Context context;

        public ZoneAdapter(Context context) {
            this.context = context;
        }

        @Override
        public void onBindViewHolder(ZoneViewHolder holder, int position, final String url, int type) {
        	ImageLoader.displayImage(context, url, 0, holder.iconIv);
        }

        @Override
        public void onItemClick(View view, String url) {
            // Reads the outer groupCardInfo, so a tap does nothing until card data exists.
            if (groupCardInfo != null) {
                GroupZoneActivity.start(context, groupId, groupCardInfo.role == 3, false);
            }
        }

        @Override
        public ZoneViewHolder onNewViewHolder(View itemView) {
            return new ZoneViewHolder(itemView);
        }

        @Override
        public int getItemLayoutResource() {
            return R.layout.item_zone_icon;
        }

    }

    /**
     * Keeps the icon view from each inflated item so binding needs no further lookup.
     */
    private static class ZoneViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconIv;

        public ZoneViewHolder(View itemView) {
            super(itemView);

            iconIv = (ImageView) itemView.findViewById(R.id.iv_icon);
        }

    }

    /**
     * A new intent on a running instance switches to its group id and requests the card again.
     * Later clicks use the updated groupId field.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        groupId = intent.getStringExtra("groupid");
        loadCardInfo();
    }

    /**
     * Turns the IM option into the menu label: NotReceive gives text_open_msg and every other
     * option gives text_close_msg. A null option leaves the label unchanged.
     */
    private void updateReceiveOpt(TIMGroupReceiveMessageOpt opt){
        if(opt == null){
            return;
        }

        if(TIMGroupReceiveMessageOpt.NotReceive.equals(opt)){
            receiveOptText = MyApplication.getResString(R.string.text_open_msg);
        }else {
            receiveOptText = MyApplication.getResString(R.string.text_close_msg);
        }
    }
}
