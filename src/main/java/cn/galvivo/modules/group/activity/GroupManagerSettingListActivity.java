/*
 * Shows a paged list of a group's members for admin editing and lets a manager either confirm an
 * admin change for one member or remove several members. The list view calls onRefresh and
 * onLoadMore, which fetch 20 members at a time; each response sets admin counts on the adapter and
 * sets canSetting on every member before the rows are replaced or appended. Selection state is
 * shared through each Member's isSelect flag and the selectCount field, which onSelectChange
 * recounts, resetSelection clears and kickMembers reads to build the removal request. A successful
 * removal drops the rows and posts a DeleteGroupMemberEvent on the default EventBus.
 */
package cn.galvivo.modules.group.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.im.model.bean.GroupMemeberList;
import cn.galvivo.modules.im.model.bean.KickGroupBody;
import cn.galvivo.modules.im.ui.adapter.GroupManagerSettingListAdapter;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.ui.activity.ColorVUserActivity;
import cn.galvivo.ui.dialog.BottomPopDialog;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.view.PopDialog;
import cn.galvivo.ui.view.RefreshFooterView;
import cn.galvivo.ui.view.AlphaTintDrawable;
import cn.galvivo.ui.view.v4.XBaseView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.utils.event.EventBusMessage;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import navigation.PushJumpHandler;

import app.social.HireToggleClickListener;
import app.social.HireToggleClickListener.StaffChangeCallback;

import api.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import popup.PopItem;

import callback.GroupMemberCallback;

import org.greenrobot.eventbus.EventBus;

public class GroupManagerSettingListActivity extends BaseActivity implements GroupManagerSettingListAdapter.GroupManagerListener, View.OnClickListener {

    /**
     * Read from the "groupid" extra in onCreate and sent with every member, kick and invite
     * request.
     */
    public String groupId;
    public CommonDialog confirmMessageDlg;
    public ImageView ivClose;
    public RelativeLayout rlTip;
    public Button actionButton;
    public TextView titleText;

    public XBaseView<GroupMemeberList.Member, GroupManagerSettingListAdapter.GroupViewHolder> memberList;
    public GroupManagerSettingListAdapter memberAdapter;
    /**
     * Makes onResume trigger the first refresh only once, so returning to the screen keeps the
     * loaded rows.
     */
    public boolean firstLoad = true;
    public LinearLayout peopleInviteLayout;
    public Dialog progressDialog;
    /**
     * Read from the "groupmanager" extra and defaults to false, so without it the add button click
     * does nothing.
     */
    public boolean isManager = false;
    /**
     * True while the list is in multi-select removal mode; onClick uses it to choose between
     * opening the menu and leaving the mode.
     */
    public boolean isSelect = false;
    /**
     * Recomputed from the loaded rows in onSelectChange and zeroed by resetSelection and
     * removeSelectedFromAdapter; showDialog and kickMembers return early when it is 0 or less.
     */
    public int selectCount = 0;
    public TextView removeHead,removeRight;

    /**
     * Posted with empty content after the server accepts a removal.
     */
    public static class DeleteGroupMemberEvent extends EventBusMessage{

        public DeleteGroupMemberEvent(String content) {
            super(content);
        }
    }

    /**
     * The extra keys written here must match the ones onCreate reads. When isDontNeedHintFrag is
     * true the intent goes through PushJumpHandler.launchIntent; otherwise the context starts it
     * directly.
     */
    public static void showActivity(Context mContext, String groupId, boolean isGroupManager, boolean isDontNeedHintFrag) {
        Intent intent = new Intent(mContext, GroupManagerSettingListActivity.class);
        intent.putExtra("groupid", groupId);
        intent.putExtra("groupmanager", isGroupManager);
        if (isDontNeedHintFrag) {
            PushJumpHandler.launchIntent(mContext, intent);
        } else {
            mContext.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_manager_setting_list);
        groupId = getIntent().getStringExtra("groupid");
        isManager = getIntent().getBooleanExtra("groupmanager", false);
        initView();
    }

    public final void initView() {
        actionButton = findViewById(R.id.btn_add_people);
        rlTip = findViewById(R.id.rl_tip);
        ivClose = findViewById(R.id.iv_close);
        titleText = findViewById(R.id.colorv_topbar).findViewById(R.id.titleText);
        titleText.setText(getResources().getString(R.string.group_admin));
        memberList = findViewById(R.id.xv_member_list);
        memberList.getRecyclerView().setLayoutManager(new MyLinearLayoutManager(this, MyLinearLayoutManager.VERTICAL, false));
        // The callback sends a member chosen in the adapter to showConfirmDialog, together with
        // the callback that HireToggleClickListener receives.
        memberAdapter = new GroupManagerSettingListAdapter(this, this, groupId, new GroupMemberCallback() {
            @Override
            public void onMemberSelected(GroupMemeberList.Member member, StaffChangeCallback staffCallback) {
                showConfirmDialog(member, staffCallback);
            }
        });
        memberList.setUnifyListener(memberAdapter);
        // With 20 members per page, this value is handed to the list view along with the adapter
        // as its unified refresh and load-more listener.
        memberList.setPreLoadCount(10);
        RefreshFooterView footer = new RefreshFooterView(this);
        footer.setFooterHeight(AppUtil.dp2px(60.0F));
        memberList.getItemAdapter().addFooterView(footer);
        peopleInviteLayout = findViewById(R.id.ll_people_invite);
        removeHead = findViewById(R.id.remove_head);
        removeRight = findViewById(R.id.remove_right);
        // In the code shown here, ivClose is the only view that is given this activity as its
        // click listener.
        ivClose.setOnClickListener(this);
    }

    @Override
    public void itemRresh() {
        memberList.refresh();
    }

    /**
     * Switches removal mode on or off. On: the button shows a cancel label with no icon, and the
     * invite layout appears with the "select users" prompt. Off: the label is cleared, the add
     * icon comes back with a tint, and the layout is hidden. Both paths clear every selection
     * through resetSelection.
     */
    public final void setisModel(boolean isModel) {
        isSelect = isModel;
        if (isModel) {
            actionButton.setText("取消");
            actionButton.setCompoundDrawables(null, null, null, null);
        } else {
            actionButton.setText("");
            Drawable add = getResources().getDrawable(R.drawable.ic_add);
            actionButton.setCompoundDrawables(null, null, createTintedIcon(add), null);
        }
        resetSelection(isModel);
        if (isModel) {
            peopleInviteLayout.setVisibility(View.VISIBLE);
            removeHead.setText("请选择用户");
            removeHead.setTextColor(Color.parseColor("#8e9197"));
        } else {
            peopleInviteLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Marks row 0 with showAdmin and the first row whose role is not "300" with showMember. For
     * roles ["300","300","100"], index 0 gets showAdmin and index 2 gets showMember. If every role
     * is "300", no row gets showMember. An empty or null list changes nothing.
     */
    public final void markDisplayRoles(List<GroupMemeberList.Member> members, GroupMemeberList mGroup) {
        if (!ValidationUtils.isCollectionNotEmpty(members)) {
            return;
        }
        GroupMemeberList.Member member = members.get(0);
        member.showAdmin = true;
        for (int i = 0; i < members.size(); i++) {
            if (!members.get(i).role.equals("300")) {
                members.get(i).showMember = true;
                break;
            }
        }
    }

    @Override
    public void onSelectChange() {
        selectCount = 0;
        for (GroupMemeberList.Member member : memberList.getData()) {
            if (member.isSelect) {
                selectCount++;
            }
        }
        if (selectCount == 0) {
            removeHead.setText("请选择用户");
            removeHead.setTextColor(Color.parseColor("#8e9197"));
        } else {
            removeHead.setText("已选择" + selectCount + "个用户");
            removeHead.setTextColor(Color.parseColor("#585b63"));
        }
    }

    /**
     * Clears isSelect on every loaded row and redraws the list so no stale checks remain.
     * Pull-to-refresh is disabled while selecting, so a reload cannot replace rows during
     * selection.
     */
    public final void resetSelection(boolean isModel) {
        memberAdapter.selectMode = isModel;
        for (GroupMemeberList.Member member : memberList.getData()) {
            member.isSelect = false;
        }
        selectCount = 0;
        memberList.getItemAdapter().notifyDataSetChanged();
        memberList.setPullRefreshEnable(!isModel);
    }

    @Override
    public void onRefresh(boolean withLoading) {
        loadMembers(true, 0);
    }

    @Override
    public void onLoadMore(boolean withLoading) {
        loadMembers(false, memberList.getData().size());
    }

    /**
     * The offset is forced to 0 when refresh is true. The page size is fixed at 20, and
     * "admin_edit" is sent as the list type.
     */
    public final void loadMembers(final boolean refresh, int offset) {
        Call<GroupMemeberList> request = ApiClient.getInstance().getApiService().getGroupMembers(groupId, "admin_edit", refresh ? 0 : offset, 20);
        request.enqueue(new Callback<GroupMemeberList>() {
            @Override
            public void onFailure(Call<GroupMemeberList> call, Throwable t) {
                // Each outcome ends the matching refresh or load-more state, so the list's spinner
                // stops even when the request fails.
                if (refresh) {
                    memberList.finishRefresh();
                } else {
                    memberList.finishLoadMore();
                }
                call.cancel();
            }

            @Override
            public void onResponse(Call<GroupMemeberList> call, Response<GroupMemeberList> response) {
                if (refresh) {
                    memberList.finishRefresh();
                } else {
                    memberList.finishLoadMore();
                }
                if (response.body() != null) {
                    GroupMemeberList mGroup = response.body();
                    if (memberAdapter != null) {
                        // Admin counts are pushed to the adapter before the empty check, so they
                        // update even when a page has no members.
                        memberAdapter.setCounts(mGroup.admin_count, mGroup.admin_limit);
                    }
                    if (!ValidationUtils.isCollectionNotEmpty(mGroup.members)) {
                        // An empty page returns without touching the rows. A refresh that comes
                        // back empty leaves the old rows on screen.
                        return;
                    }
                    if (refresh) {
                        applyAdminSettings(mGroup);
                        // Roles are marked only on refresh, because it looks for the first
                        // qualifying row of the whole list and appended pages would mark a second
                        // one.
                        markDisplayRoles(mGroup.members, mGroup);
                        memberList.getItemAdapter().setData(mGroup.members);
                    } else {
                        applyAdminSettings(mGroup);
                        memberList.getItemAdapter().addData(mGroup.members);
                    }
                }
            }
        });
    }

    /**
     * Only exact equality locks every row. With admin_limit 5, an admin_count of 5 sets canSetting
     * false on all members, while 4 sets it true on all of them.
     */
    public final void applyAdminSettings(GroupMemeberList group) {
        // 检查管理员数量是否达到限制
        if (group.admin_limit == group.admin_count) {
            for (int i = 0; i < group.members.size(); i++) {
                group.members.get(i).canSetting = false; // 达到限制，不可设置
            }
        } else {
            for (int i = 0; i < group.members.size(); i++) {
                group.members.get(i).canSetting = true;
            }
        }
    }

    /**
     * The member's name is formatted into the group_admin_set string. Cancel only dismisses the
     * dialog and records the click. Confirm is handled by HireToggleClickListener, which gets the
     * group, member, callback and the dialog's dismiss method.
     */
    public final void showConfirmDialog(GroupMemeberList.Member member, StaffChangeCallback callback) {
        final CommonDialog dialog = new CommonDialog(this);
        String message = String.format(getResources().getString(R.string.group_admin_set), member.name);
        dialog.setMessage(message);
        dialog.setTitleVisible(false);
        dialog.setCancelText("取消");
        dialog.setCancelTextColor(getResources().getColor(R.color.color_3FB1F4));
        dialog.setConfirmText("确认");
        dialog.setCancelable(true);
        dialog.show();
        dialog.getCancelButton().setOnClickListener(v -> {
            dialog.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        dialog.getConfirmButton().setOnClickListener(new HireToggleClickListener(this, groupId, member, callback, dialog::dismiss));
    }

    @Override
    public void onResume() {
        // The first load waits for onResume rather than onCreate, after initView has attached the
        // adapter and footer.
        super.onResume();
        if (firstLoad) {
            firstLoad = false;
            memberList.refresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Offers invite, delete and cancel. "invite" opens the user page, "delete" enters removal
     * mode, and "cancel" matches no case, so nothing runs for it here.
     */
    public final void showActionMenu() {
        List<PopItem> poplist = new ArrayList<>();
        BottomPopDialog actionMenu = new BottomPopDialog(this);
        poplist.add(new PopItem("invite", "邀请用户加入"));
        poplist.add(new PopItem("delete", "删除群成员"));
        int color = getResources().getColor(R.color.color_909090);
        poplist.add(new PopItem("cancel", MyApplication.getToString(R.string.cancel), color));
        actionMenu.setItems(poplist);
        actionMenu.setOnItemClickListener(new PopDialog.OnItemClickListener2() {
            @Override
            public void onItemClick(PopItem item) {
                switch (item.getKey()) {
                    case "invite":
                        openUserPage();
                        break;
                    case "delete":
                        setisModel(true);
                        break;
                }
            }
        });
        actionMenu.show();
    }

    public final void openUserPage() {
        Intent intent = new Intent(this, ColorVUserActivity.class);
        // The group id travels under the key "groupId" for ColorVUserActivity.
        intent.putExtra("groupId", groupId);
        startActivity(intent);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_people:
                // The add button acts only for managers. Outside removal mode it opens the action
                // menu, and inside it the same button leaves the mode.
                if (isManager) {
                    if (!isSelect) {
                        showActionMenu();
                    } else {
                        setisModel(false);
                    }
                }
                break;
            case R.id.iv_close:
                rlTip.setVisibility(View.GONE);
                break;
            case R.id.remove_right:
                showDialog();
                break;
        }
        // Tracking runs after the switch, so every click is recorded, including ones with no
        // action.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Any earlier confirm dialog is dismissed before a new one is built, so repeated taps do not
     * stack dialogs. The message uses the singular wording when exactly one user is selected and
     * the plural wording otherwise. The dialog is not cancelable, so the user must choose cancel
     * or confirm.
     */
    public final void showDialog() {
        if (selectCount <= 0) return;
        AppUtil.safeDismiss(confirmMessageDlg);
        confirmMessageDlg = new CommonDialog(this);
        confirmMessageDlg.setTitleText(MyApplication.getToString(R.string.group_manager_confirm_title));
        confirmMessageDlg.setCancelText(MyApplication.getToString(R.string.cancel));
        confirmMessageDlg.setConfirmText(MyApplication.getToString(R.string.confirm));
        if (selectCount == 1) {
            confirmMessageDlg.setMessage("确定要将该用户从本群中移除?");
        } else {
            confirmMessageDlg.setMessage("确定要将选中用户从本群中移除?");
        }
        confirmMessageDlg.setListener(new CommonDialog.ActionListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                kickMembers();
            }
        });
        confirmMessageDlg.setCancelable(false);
        confirmMessageDlg.show();
    }

    /**
     * The progress dialog is shown before the request is built and is closed in both callbacks.
     * Only selected members with a non-null id are sent, and each string id is parsed into an
     * Integer.
     */
    public final void kickMembers() {
        if (selectCount <= 0) return;
        this.progressDialog = AppUtil.showProgressDialog(this, MyApplication.getToString(R.string.please_waiting));
        KickGroupBody body = new KickGroupBody();
        body.user_ids = new ArrayList<>();
        for (GroupMemeberList.Member member : memberList.getData()) {
            if (member.isSelect && member.id != null) {
                body.user_ids.add(Integer.parseInt(member.id));
            }
        }
        Call<BaseResponse<EmptyResponse>> request = ApiClient.getInstance().getApiService().kickGroupMembers(groupId, body);
        request.enqueue(new Callback<BaseResponse<EmptyResponse>>() {

            @Override
            public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {
                AppUtil.safeDismiss(progressDialog);
                // A network failure leaves the selection and removal mode unchanged, so the user
                // can retry from the same state.
                ToastUtils2.showShortToast(GroupManagerSettingListActivity.this, "移除失败");
            }

            @Override
            public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {
                AppUtil.safeDismiss(progressDialog);
                BaseResponse<EmptyResponse> body1 = response.body();
                // Only state 200 removes the rows and posts DeleteGroupMemberEvent. Any other
                // state shows the server's error_msg if there is one. A null body only closes the
                // progress dialog, and the selection stays as it was.
                if (body1 != null) {
                    if (body1.state == 200) {
                        removeSelectedFromAdapter();
                        ToastUtils2.showShortToast(GroupManagerSettingListActivity.this, "已成功移除");
                        EventBus.getDefault().post(new DeleteGroupMemberEvent(""));
                    } else {
                        EmptyResponse data = body1.data;
                        if (data != null && ValidationUtils.isStringNotEmpty(data.error_msg)) {
                            ToastUtils2.showShortToast(GroupManagerSettingListActivity.this, data.error_msg);
                        }
                    }
                }
            }
        });
    }

    /**
     * Uses the same filter as kickMembers, selected and non-null id, so the rows removed match the
     * ids that were sent. selectCount is zeroed before performClick is called on actionButton.
     */
    public final void removeSelectedFromAdapter() {
        List<GroupMemeberList.Member> toRemove = new ArrayList<>();
        for (GroupMemeberList.Member member : memberList.getData()) {
            if (member.isSelect && member.id != null) {
                toRemove.add(member);
            }
        }
        memberList.getItemAdapter().removeData(toRemove);
        selectCount = 0;
        if (actionButton != null) {
            actionButton.performClick();
        }
    }

    /**
     * Wraps the drawable with a 0.6 alpha factor and a gray SRC_IN color filter, so the icon's
     * opaque pixels show as semi-transparent gray whatever their original color.
     */
    public final AlphaTintDrawable createTintedIcon(Drawable draw) {
        AlphaTintDrawable helper = new AlphaTintDrawable(draw);
        helper.setAlphaFactor(0.6f);
        PorterDuffColorFilter actionIconColorFilter = new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
        helper.setTintFilter(actionIconColorFilter);
        return helper;
    }


}
