/*
 * Shows a paged list of one group's members and lets the user act on them in one of several modes
 * fixed by the launching intent. These are a plain browse list, an @-mention picker that returns a
 * chosen member as the activity result, a manager view that can remove members or filter them by
 * daily activity, and a silence mode that mutes selected members for a chosen number of minutes.
 * The intent extras are read once in onCreate into boolean fields, and initView uses them to set
 * which controls are shown and which listeners are wired. Page loads go through loadMembers, or
 * searchMembers while the search box has text, and both fill the same list view. Selection state
 * lives on each Member's isSelect flag and is summed into selectedCount, which guards the remove
 * and silence actions.
 */
package cn.galvivo.modules.group.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiClient;

import callback.SelectCallback;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.evvivo.ui.dialog.CustomDialog;
import cn.galvivo.modules.group.adapter.SilenceTimerAdapter;
import cn.galvivo.modules.group.model.bean.SilenceMembersAndTimeInfo;
import cn.galvivo.modules.group.model.bean.SilenceTimeBean;
import cn.galvivo.modules.group.model.bean.SilenceTimeSelectBean;
import cn.galvivo.modules.im.model.bean.GroupMemeberList;
import cn.galvivo.modules.im.model.bean.KickGroupBody;
import cn.galvivo.im.activity.ChatDetailActivity;
import cn.galvivo.modules.im.ui.adapter.GroupMemberListAdapter;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.ui.dialog.BottomPopDialog;
import cn.galvivo.ui.view.PopDialog;
import cn.galvivo.ui.view.RefreshFooterView;
import cn.galvivo.ui.view.v4.XBaseView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.ActivityUtils;
import cn.galvivo.utilcode.util.DensityUtils;
import cn.galvivo.utils.event.EventBusMessage;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

import navigation.PushJumpHandler;

import popup.PopItem;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 群成员列表
 */
public class GroupMemberListActivity extends BaseActivity implements GroupMemberListAdapter.GroupMemberListener, View.OnClickListener {
    /**
     * Intent key for the role value that is passed on to the adapter's role filter; it defaults to
     * -1 when absent.
     */
    public final static String GROUP_ROLE = "GROUP_ROLE";
    /**
     * Intent key read in onCreate; when true the screen opens in silence mode, with server queries
     * forced to the "shutup" filter.
     */
    public final static String CLASS_GROUP_SILENCE = "is_silence";
    private LinearLayout allMembersLayout;
    private TextView actionText, cancelSelectText, titleText, selectedCountText, confirmText;
    private ImageView moreIcon, filterButton;
    private Button cancelButton;
    private XBaseView<GroupMemeberList.Member, GroupMemberListAdapter.GroupViewHolder> listView;
    private GroupMemberListAdapter adapter;
    private LinearLayout hintLayout, silenceLayout;
    private EditText searchEdit;

    private String groupId, imGroupId;
    /**
     * Stays -1 unless the launcher used an overload that passes a role.
     */
    private int groupRole = -1;
    /**
     * Makes onResume start the list's auto-refresh only on the first resume, not on every return
     * to the screen.
     */
    private boolean firstLoad = true;
    private boolean isGroupManager = false;
    private boolean isManagerAdvice = false;
    /**
     * True while the manager is picking members to remove; setSelectionMode keeps it and the
     * adapter's own flag in step.
     */
    private boolean selectMode = false;
    /**
     * True when opened as the @-mention picker, which changes the load filter to "at" and makes a
     * tapped member the activity result.
     */
    private boolean groupInput = false;
    private SelectCallback selectListener;

    /**
     * Number of loaded rows whose isSelect is true; onSelectChange recounts it, and every path
     * that replaces rows or ends a selection sets it back to 0.
     */
    private int selectedCount = 0;
    /**
     * Held so that onDestroy can dispose of the RxJava requests still in flight; the Retrofit
     * callbacks are not tracked here.
     */
    private Disposable loadDisposable, muteDisposable;
    private boolean isClassGroup, isSilence;

    /**
     * Minutes picked in the silence dialog; 0 means nothing has been picked yet. The value stays
     * in this field after a dialog closes, so a later dialog still holds the earlier pick.
     */
    private int silenceMinute = 0;
    private Dialog progressDialog;
    /**
     * Checkbox state of the remove dialog; true asks the server to blacklist the removed members
     * as well.
     */
    private boolean blacklist = false;
    private PopupWindow filterBubble;
    private Handler handler;
    /**
     * Last filter sent by loadMembers. Refresh and load-more reuse it, and the filter sheet uses
     * it to mark the current choice in red.
     */
    private String filterType = "all";

    /**
     * Kept as fields so that onDestroy can remove them from the handler before they run on a
     * destroyed activity.
     */
    private Runnable showBubbleRunnable;
    private Runnable dismissBubbleRunnable;

    /**
     * Launches the list without a role or IM group id, so onCreate falls back to -1 and null for
     * them.
     */
    public static void showActivity(Context context, boolean is_class_group, String groupid, boolean groupManager, boolean groupManagerAdvice, boolean usePushRedirect) {
        Intent intent = new Intent(context, GroupMemberListActivity.class);
        intent.putExtra("groupid", groupid);
        intent.putExtra("is_class_group", is_class_group);
        intent.putExtra("groupmanager", groupManager);
        intent.putExtra("groupmanageradvice", groupManagerAdvice);
        // With usePushRedirect the intent goes through PushJumpHandler instead of being started
        // directly from the given context.
        if (usePushRedirect) {
            PushJumpHandler.launchIntent(context, intent);
        } else {
            context.startActivity(intent);
        }
    }

    //群聊输入时选择成员
    public static void showActivity(Context context, String groupid, boolean groupManager, boolean groupManagerAdvice, boolean usePushRedirect, boolean groupInput) {
        // Leaves out is_class_group, so the picker always opens as a non-class group.
        Intent intent = new Intent(context, GroupMemberListActivity.class);
        intent.putExtra("groupid", groupid);
        intent.putExtra("groupmanager", groupManager);
        intent.putExtra("groupmanageradvice", groupManagerAdvice);
        intent.putExtra("groupinput", groupInput);
        if (usePushRedirect) {
            PushJumpHandler.launchIntent(context, intent);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Same as the first overload, plus the role that the adapter filters by.
     */
    public static void showActivity(Context context, boolean is_class_group, String groupid, boolean groupManager, boolean groupManagerAdvice, int group_role, boolean usePushRedirect) {
        Intent intent = new Intent(context, GroupMemberListActivity.class);
        intent.putExtra("groupid", groupid);
        intent.putExtra("is_class_group", is_class_group);
        intent.putExtra("groupmanager", groupManager);
        intent.putExtra("groupmanageradvice", groupManagerAdvice);
        intent.putExtra("GROUP_ROLE", group_role);
        if (usePushRedirect) {
            PushJumpHandler.launchIntent(context, intent);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * The only overload that passes an IM group id; initView checks it for the fans-room prefix
     * and hands it to the adapter.
     */
    public static void showActivity(Context context, boolean is_class_group, String groupid, boolean groupManager, boolean groupManagerAdvice, int group_role, boolean usePushRedirect, String imGroupId) {
        Intent intent = new Intent(context, GroupMemberListActivity.class);
        intent.putExtra("groupid", groupid);
        intent.putExtra("im_group_id", imGroupId);
        intent.putExtra("is_class_group", is_class_group);
        intent.putExtra("groupmanager", groupManager);
        intent.putExtra("groupmanageradvice", groupManagerAdvice);
        intent.putExtra("GROUP_ROLE", group_role);
        if (usePushRedirect) {
            PushJumpHandler.launchIntent(context, intent);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_group_member_list2);
        // Every key read here must match a key written by one of the showActivity overloads; a
        // missing key takes the default given in the call.
        groupId = getIntent().getStringExtra("groupid");
        imGroupId = getIntent().getStringExtra("im_group_id");
        isClassGroup = getIntent().getBooleanExtra("is_class_group", false);
        isGroupManager = getIntent().getBooleanExtra("groupmanager", false);
        isManagerAdvice = getIntent().getBooleanExtra("groupmanageradvice", false);
        groupInput = getIntent().getBooleanExtra("groupinput", false);
        isSilence = getIntent().getBooleanExtra(CLASS_GROUP_SILENCE, false);
        groupRole = getIntent().getIntExtra(GROUP_ROLE, -1);
        // The Handler is created on the main thread, so the bubble runnables posted to it run on
        // the UI thread.
        handler = new Handler();
        initView();
        // Only the picker mode installs the select callback that turns a tapped member into the
        // activity result.
        if (groupInput) {
            initData();
        }
    }

    /**
     * Finds the views, sets up the adapter and list, and then settles visibility in stages. A
     * later stage can override an earlier one, so the order of the blocks below decides what the
     * user finally sees.
     */
    private void initView() {
        moreIcon = (ImageView) findViewById(R.id.iv_add);
        cancelButton = (Button) findViewById(R.id.bt_cancel);
        cancelButton.setOnClickListener(this);
        filterButton = (ImageView) findViewById(R.id.iv_filter);
        filterButton.setOnClickListener(this);
        cancelSelectText = (TextView) findViewById(R.id.tv_cancel);
        cancelSelectText.setOnClickListener(this);
        silenceLayout = findViewById(R.id.llayout_silence);
        allMembersLayout = findViewById(R.id.ll_all_members);
        allMembersLayout.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tv_title);
        confirmText = (TextView) findViewById(R.id.tv_confirm);
        confirmText.setOnClickListener(this);
        listView = findViewById(R.id.recycler_view);
        // The list view must have its layout manager and unify listener before onResume calls
        // autoRefresh.
        listView.getRecyclerView().setLayoutManager(new MyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new GroupMemberListAdapter(this, this);
        adapter.setKeyword(groupId);
        adapter.setFansRoomTag(imGroupId);
        adapter.setRoleFilter(groupRole);
        // Opens a one-to-one chat when a member row is clicked.
        adapter.setOnMemberClick(this::openChat);
        listView.setUnifyListener(adapter);
        // Load-more is asked for while 10 rows are still left to scroll.
        listView.setPreLoadCount(10);
        RefreshFooterView footer = new RefreshFooterView(this);
        footer.setFooterHeight(AppUtil.dp2px(60));
        listView.getItemAdapter().addFooterView(footer);
        hintLayout = (LinearLayout) findViewById(R.id.llayout_hint);
        selectedCountText = (TextView) findViewById(R.id.tv_selected_count);
        actionText = (TextView) findViewById(R.id.tv_action);

        // Picker mode shows the silence bar and a confirm action, and hides cancel, more and
        // filter. The @-everyone row appears only for a manager or a manager adviser.
        if (groupInput) {
            silenceLayout.setVisibility(View.VISIBLE);
            adapter.clickEnabled = true;
            cancelButton.setVisibility(View.GONE);
            moreIcon.setVisibility(View.GONE);
            filterButton.setVisibility(View.GONE);
            confirmText.setVisibility(View.VISIBLE);
            titleText.setText(R.string.membership);
            if (isGroupManager || isManagerAdvice) {
                allMembersLayout.setVisibility(View.VISIBLE);
            } else {
                allMembersLayout.setVisibility(View.GONE);
            }
        } else {
            titleText.setText(R.string.group_members);
            confirmText.setVisibility(View.GONE);
            adapter.clickEnabled = false;
            if (isClassGroup) {
                filterButton.setVisibility(View.GONE);
            }
            // In browse mode the @-everyone row is always hidden; class groups also lose the
            // filter button here.
            allMembersLayout.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
        }

        searchEdit = (EditText) findViewById(R.id.et_search);
        // Each edit fires a new search with no filter. Clearing the box also searches, with an
        // empty keyword, instead of calling loadMembers.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    searchMembers(false, 0, s.toString(), "");
                } else {
                    searchMembers(false, 0, "", "");
                }
            }
        });

        // An IM group id with the anchor fans-room prefix turns the screen into a plain member
        // list with no management controls.
        boolean fansRank = false;
        if(imGroupId != null
                && imGroupId.startsWith("group_anchor_fans_room_")){
            fansRank = true;
        }

        // Runs after the mode block, so a manager in picker mode gets the more icon back here,
        // where the picker branch had hidden it.
        if(isGroupManager||isManagerAdvice){
            moreIcon.setVisibility(View.VISIBLE);
        }else{
            moreIcon.setVisibility(View.INVISIBLE);
        }

        // Fans rooms win over the manager check and hide filter and more. Otherwise managers get
        // the action and more listeners, the filter button even in class groups, and the delayed
        // filter tip.
        if(fansRank){
            titleText.setText("成员列表");
            filterButton.setVisibility(View.GONE);
            moreIcon.setVisibility(View.GONE);
        } else if (isGroupManager || isManagerAdvice) {
            actionText.setOnClickListener(this);
            moreIcon.setOnClickListener(this);
            filterButton.setVisibility(View.VISIBLE);
            showFilterBubbleTip();
        } else {
            filterButton.setVisibility(View.GONE);
        }

        // Silence mode is applied last, on top of what the earlier blocks set. The action text
        // becomes "set mute", and the hint bar is shown with the empty-selection text.
        if (isSilence) {
            silenceLayout.setVisibility(View.VISIBLE);
            actionText.setOnClickListener(this);
            actionText.setText("设置禁言");
            hintLayout.setVisibility(View.VISIBLE);
            selectedCountText.setText("请选择用户");
            selectedCountText.setTextColor(Color.parseColor("#8e9197"));
            // Puts the adapter into its checkable-row mode, so rows can be selected for muting
            // without calling setSelectionMode.
            adapter.inviteMode = true;
        }
    }

    /**
     * Installs a callback that puts the picked member's name and id into the result with RESULT_OK
     * and closes the screen.
     */
    private void initData() {
        selectListener = new SelectCallback() {
            @Override
            public void onSelect(String name, String id) {
                Intent intent = new Intent();
                intent.putExtra("name", name);
                intent.putExtra("userid", id);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        };
        adapter.setMemberClickListener(selectListener);
    }

    /**
     * Builds a one-to-one chat intent keyed by the member id. It returns null instead of a Unit,
     * which the Kotlin-side caller accepts.
     */
    private Unit openChat(GroupMemeberList.Member item) {
        Intent intent = new Intent(activity, ChatDetailActivity.class);
        intent.putExtra("chat_type", "C2C");
        intent.putExtra("from_id", item.id);
        ActivityUtils.startActivity(intent);
        return null;
    }

    /**
     * Recounts the selection over every loaded row on each change, rather than adding or
     * subtracting one, so the count matches the rows. For example, three checked rows out of forty
     * give "3 users selected" in the darker colour.
     */
    @Override
    public void onSelectChange() {
        selectedCount = 0;
        for (GroupMemeberList.Member m : listView.getData()) {
            if (m.isSelect) selectedCount++;
        }

        if (selectedCount == 0) {
            selectedCountText.setText("请选择用户");
            selectedCountText.setTextColor(Color.parseColor("#8e9197"));
        } else {
            selectedCountText.setText("已选择" + selectedCount + "个用户");
            selectedCountText.setTextColor(Color.parseColor("#585b63"));
        }
    }

    /**
     * A refresh always reloads from offset 0 with the filter that was last used.
     */
    @Override
    public void onRefresh(boolean manual) {
        loadMembers(true, 0, filterType);
    }

    /**
     * While the search box has text, paging is stopped, because searchMembers always replaces the
     * whole list. Otherwise the next page starts at the loaded row count; with 40 rows loaded it
     * asks for offset 40, limit 20.
     */
    @Override
    public void onLoadMore(boolean manual) {
        if (searchEdit != null && searchEdit.getText().length() > 0) {
            listView.finishLoadMore();
            return;
        }
        loadMembers(false, listView.getData().size(), filterType);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before autoRefresh, so coming back from a chat or invite screen does
        // not reload the list and drop the selections.
        if (firstLoad) {
            firstLoad = false;
            listView.autoRefresh();
        }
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
    public void onPause() {
        super.onPause();
    }

    /**
     * Disposes of the Rx requests, removes the pending bubble show and hide runnables, and closes
     * a bubble that is still on screen, so that none of them touch the activity after it is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadDisposable != null) loadDisposable.dispose();
        if (muteDisposable != null) muteDisposable.dispose();
        if (handler != null) {
            handler.removeCallbacks(showBubbleRunnable);
            handler.removeCallbacks(dismissBubbleRunnable);
        }
        if (filterBubble != null && filterBubble.isShowing()) {
            filterBubble.dismiss();
        }
    }

    /**
     * Switches between browsing and picking members to remove. It toggles the icons and the cancel
     * text, clears all selections through applySelectionMode, and shows or hides the hint bar with
     * the empty-selection text.
     */
    private void setSelectionMode(boolean select) {
        selectMode = select;
        if (selectMode) {
            moreIcon.setVisibility(View.GONE);
            if (!isClassGroup) {
                filterButton.setVisibility(View.VISIBLE);
            }
            cancelSelectText.setVisibility(View.VISIBLE);
        } else {
            moreIcon.setVisibility(View.VISIBLE);
            if (!isClassGroup) {
                filterButton.setVisibility(View.VISIBLE);
            }
            cancelSelectText.setVisibility(View.GONE);
        }
        applySelectionMode(select);
        if (select) {
            hintLayout.setVisibility(View.VISIBLE);
            selectedCountText.setText("请选择用户");
            selectedCountText.setTextColor(Color.parseColor("#8e9197"));
        } else {
            hintLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the adapter flag, unchecks every loaded row and sets the count to zero before
     * redrawing. Pull-to-refresh is off while selecting, so a refresh cannot swap the rows out
     * during a pick.
     */
    private void applySelectionMode(boolean b) {
        adapter.selectMode = b;
        for (GroupMemeberList.Member m : listView.getData()) {
            m.isSelect = false;
        }
        selectedCount = 0;
        listView.getItemAdapter().notifyDataSetChanged();
        listView.setPullRefreshEnable(!b);
    }

    /**
     * Called when a refresh returns no members, so rows from the earlier filter or page do not
     * stay on screen.
     */
    private void refreshEmptyState() {
        if (ValidationUtils.isCollectionNotEmpty(listView.getData())) {
            listView.getItemAdapter().clear();
        }
    }

    /**
     * Sends the ids of the checked rows together with the minute count, and closes the screen when
     * the server answers with state 200. Ids must be decimal integer strings, since
     * Integer.parseInt throws on anything else.
     */
    private void silenceSelectedMembers(int silenceMinute) {
        // A blank group id stops the call before any request is built.
        if (ValidationUtils.isStringEmpty(groupId)) return;
        SilenceMembersAndTimeInfo info = new SilenceMembersAndTimeInfo();
        info.setShutup_min(silenceMinute);
        for (GroupMemeberList.Member m : listView.getData()) {
            if (m.isSelect && m.id != null) {
                info.getUser_ids().add(Integer.parseInt(m.id));
            }
        }
        ApiClient.getInstance().getOrCreateApiService()
                .setTimedShutup(groupId, info)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<BaseResponse<EmptyResponse>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        muteDisposable = d;
                    }

                    @Override
                    public void onSuccess(@NonNull BaseResponse<EmptyResponse> data) {
                        // A non-200 answer shows the server's error_msg when there is one;
                        // otherwise it fails silently.
                        if (data.state == 200) {
                            finish();
                        } else if (data.data != null && ValidationUtils.isStringNotEmpty(data.data.error_msg)) {
                            ToastUtils2.showShortToast(data.data.error_msg);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        ToastUtils2.showShortToast("禁言设置失败");
                    }
                });

    }

    /**
     * First step of muting: it needs at least one checked row, then fetches the server's list of
     * allowed durations and opens the picker dialog with them.
     */
    private void loadSilenceTimers() {
        if (selectedCount <= 0) {
            ToastUtils2.showShortToast("请选择禁言成员");
            return;
        }
        ApiClient.getInstance().getOrCreateApiService()
                .getGroupMuteInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<BaseResponse<SilenceTimeBean>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        loadDisposable = d;
                    }

                    @Override
                    public void onSuccess(@NonNull BaseResponse<SilenceTimeBean> data) {

                        // An empty or missing duration list shows the server message instead of
                        // the dialog. If both are absent, nothing happens.
                        if (data.data != null && ValidationUtils.isCollectionNotEmpty(data.data.getMinute())) {
                            showSilenceDialog(data.data.getMinute());
                        } else if (data.msg != null) {
                            ToastUtils2.showShortToast(data.msg);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        ToastUtils2.showShortToast("获取禁言时间失败");
                    }
                });
    }

    /**
     * Removes the checked members through an enqueued Retrofit call, with a progress dialog shown
     * until the reply arrives. On state 200 the rows are dropped locally, a DeleteGroupMemberEvent
     * is posted and the counter text is reset.
     */
    private void kickSelectedMembers(boolean isBlack) {
        if (selectedCount <= 0) return;
        progressDialog = AppUtil.showProgressDialog(this, MyApplication.getToString(R.string.please_wait));

        KickGroupBody body = new KickGroupBody();
        body.user_ids = new ArrayList<>();
        // Ids are gathered before the call is enqueued, so rows checked or unchecked after this
        // point do not change the request.
        for (GroupMemeberList.Member m : listView.getData()) {
            if (m.isSelect && m.id != null) {
                body.user_ids.add(Integer.parseInt(m.id));
            }
        }
        body.black = isBlack;

        // Retrofit delivers these callbacks on the Android main thread, so the views can be
        // updated directly in them.
        ApiClient.getInstance().getApiService().kickGroupMembers(groupId, body).enqueue(
                new Callback<BaseResponse<EmptyResponse>>() {
                    @Override
                    public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {
                        AppUtil.safeDismiss(progressDialog);
                        ToastUtils2.showShortToast(GroupMemberListActivity.this, "移除失败");
                    }

                    @Override
                    public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {
                        // The progress dialog is dismissed first on both the failure and the
                        // response path. A null body gives no toast, so the reply is dropped
                        // silently.
                        AppUtil.safeDismiss(progressDialog);
                        BaseResponse<EmptyResponse> data = response.body();
                        if (data != null) {
                            if (data.state == 200) {
                                // Must run before the counter text is reset; it uses the same
                                // isSelect flags that the request was built from.
                                removeSelectedMembers();
                                ToastUtils2.showShortToast(GroupMemberListActivity.this, "已成功移除");
                                EventBus.getDefault().post(new DeleteGroupMemberEvent(""));
                                if (selectedCountText != null) {
                                    selectedCountText.setText("已选择0个用户");
                                }
                            } else {
                                EmptyResponse errorData = data.data;
                                if (errorData != null && ValidationUtils.isStringNotEmpty(errorData.error_msg)) {
                                    ToastUtils2.showShortToast(GroupMemberListActivity.this, errorData.error_msg);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * EventBus message posted with an empty text after a successful removal; subscribers elsewhere
     * can use it to refresh their member counts.
     */
    public static class DeleteGroupMemberEvent extends EventBusMessage {
        public DeleteGroupMemberEvent(String msg) {
            super(msg);
        }
    }

    /**
     * Fetches 20 members from the offset given, with a filter. A refresh replaces the rows, or
     * clears them when the server returns none; a load-more appends, and an empty page leaves the
     * list as it is.
     */
    private void loadMembers(boolean refresh, int start, String filterType) {
        // Picker mode always queries the "at" filter, whatever the caller passed, including
        // choices made in the filter sheet.
        if (groupInput) {
            filterType = "at";
        }
        // The filter is stored before the silence override below. So refresh and the filter sheet
        // still see the user's choice, for example "all", while the request itself is sent with
        // "shutup".
        this.filterType = filterType;
        if (isSilence) filterType = "shutup";

        ApiClient.getInstance().getApiService()
                .getGroupMembers(groupId, filterType, refresh ? 0 : start, 20)
                .enqueue(new Callback<GroupMemeberList>() {
                    @Override
                    public void onFailure(Call<GroupMemeberList> call, Throwable t) {
                        if (refresh) {
                            listView.finishRefresh();
                        } else {
                            listView.finishLoadMore();
                        }
                        call.cancel();
                    }

                    @Override
                    public void onResponse(Call<GroupMemeberList> call, Response<GroupMemeberList> response) {
                        if (refresh) {
                            listView.finishRefresh();
                        } else {
                            listView.finishLoadMore();
                        }
                        // The matching finish call has already run, so the refresh or load-more
                        // spinner stops even when the body is null.
                        if (response.body() != null) {
                            GroupMemeberList data = response.body();
                            if (ValidationUtils.isCollectionNotEmpty(data.members)) {
                                if (refresh) {
                                    listView.getItemAdapter().setData(data.members);
                                } else {
                                    listView.getItemAdapter().addData(data.members);
                                }
                            } else if (refresh) {
                                refreshEmptyState();
                            }
                        } else if (refresh) {
                            refreshEmptyState();
                        }
                    }
                });
    }

    /**
     * Searches by keyword and shows only the first 20 matches, because the callers always pass
     * offset 0. Any result replaces the list and resets the selection count, since the rows arrive
     * unselected.
     */
    private void searchMembers(boolean refresh, int start, String keyword, String filterType) {
        // Silence mode narrows searches the same way as loadMembers; in other modes the empty
        // filter string from the text watcher is sent.
        if (isSilence) filterType = "shutup";
        ApiClient.getInstance().getApiService()
                .searchGroupMembers(groupId, keyword, refresh ? 0 : start, 20, filterType)
                .enqueue(new Callback<GroupMemeberList>() {
                    @Override
                    public void onFailure(Call<GroupMemeberList> call, Throwable t) {
                        if (refresh) {
                            listView.finishRefresh();
                        } else {
                            listView.finishLoadMore();
                        }
                        call.cancel();
                    }

                    @Override
                    public void onResponse(Call<GroupMemeberList> call, Response<GroupMemeberList> response) {
                        if (refresh) {
                            listView.finishRefresh();
                        } else {
                            listView.finishLoadMore();
                        }
                        if (response.body() != null) {
                            GroupMemeberList data = response.body();
                            if (ValidationUtils.isCollectionNotEmpty(data.members)) {
                                if (refresh) {
                                    listView.getItemAdapter().setData(data.members);
                                } else {
                                    // The text watcher calls with refresh false, so this is the
                                    // branch used. The list is cleared first to get a full
                                    // replacement instead of an append.
                                    listView.getItemAdapter().clear();
                                    listView.getItemAdapter().addData(data.members);
                                }
                                // The new rows come from the server unselected, so the counter
                                // text and the selectedCount field are reset to zero.
                                selectedCount = 0;
                                if (selectedCountText != null) {
                                    selectedCountText.setText("已选择0个用户");
                                }
                            } else {
                                // No matches empty the list, so an earlier result is not left on
                                // screen.
                                listView.getItemAdapter().clear();
                                selectedCount = 0;
                            }
                        }
                    }
                });
    }

    /**
     * Drops the checked rows from the adapter after a server removal succeeds. In non-class groups
     * it then taps the more icon programmatically, which goes through onClick and reopens the
     * operation sheet for managers.
     */
    private void removeSelectedMembers() {
        List<GroupMemeberList.Member> selectedList = new ArrayList<>();
        for (GroupMemeberList.Member m : listView.getData()) {
            if (m.isSelect && m.id != null) {
                selectedList.add(m);
            }
        }
        listView.getItemAdapter().removeData(selectedList);
        selectedCount = 0;
        if (moreIcon != null && !isClassGroup) {
            moreIcon.performClick();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Dispatches on view id. Every branch falls through to the analytics click tracking at the
        // end, including the branches that call finish.
        switch (v.getId()) {
            case R.id.iv_add:
                if (isGroupManager || isManagerAdvice) {
                    showOperationDialog();
                }
                break;
            case R.id.iv_filter:
                // Tapping the filter sets the same preference flag that the delayed tip checks, so
                // tapping before the tip's delay ends stops it from showing.
                MyPreference.INSTANCE.setShowFilterBubble(true);
                showFilterDialog();
                break;
            // One shared action button: in silence mode it starts the duration fetch, otherwise it
            // opens the remove confirmation.
            case R.id.tv_action:
                if (isSilence) {
                    loadSilenceTimers();
                } else {
                    showDialog();
                }
                break;
            // Leaves selection mode. Class groups also hide the silence bar, close the keyboard
            // and reload with the "all" filter.
            case R.id.tv_cancel:
                setSelectionMode(false);
                if (isClassGroup) {
                    silenceLayout.setVisibility(View.GONE);
                    AppUtil.closeKeyBoard(this);
                    loadMembers(true, 0, "all");
                }
                break;
            case R.id.bt_cancel:
                finish();
                break;
            // Returns the whole-group mention to the chat screen, using the fixed userid and the
            // at_all flag in place of a single member.
            case R.id.ll_all_members:
                Intent intent = new Intent();
                intent.putExtra("name", "所有人");
                intent.putExtra("userid", "-100");
                intent.putExtra("at_all", 1);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            // Confirm only closes the screen, so the caller gets no data and no OK result.
            case R.id.tv_confirm:
                finish();
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Asks to confirm removal of the checked members, with an optional blacklist checkbox. It does
     * nothing when nothing is checked or the activity is going away, because showing a dialog then
     * would fail.
     */
    private void showDialog() {
        if (selectedCount <= 0) return;
        if (isFinishing() || isDestroyed()) return;

        // Reset on each opening so that the checkbox always starts unchecked, whatever was chosen
        // in an earlier dialog.
        blacklist = false;
        CustomDialog dialog = new CustomDialog(GroupMemberListActivity.this, R.layout.delete_fans_dailog, R.style.my_dialog, -1, -2, Gravity.CENTER, 0);
        final TextView titleText, cancelText, submitText;
        final ImageView checkIcon;

        titleText = (TextView) dialog.findViewById(R.id.tv_dialog_title);
        cancelText = (TextView) dialog.findViewById(R.id.tv_dialog_cancel);
        submitText = (TextView) dialog.findViewById(R.id.tv_submit);
        checkIcon = (ImageView) dialog.findViewById(R.id.iv_check);

        checkIcon.setBackground(activity.getDrawable(R.drawable.blacklist_check));
        // Each tap flips the flag and swaps both the background and the foreground drawable, so
        // the two stay in step with the flag.
        checkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                blacklist = !blacklist;
                if (blacklist) {
                    checkIcon.setBackground(activity.getDrawable(R.drawable.blacklist_uncheck));
                    checkIcon.setImageDrawable(activity.getDrawable(R.drawable.kick_groupmember_item_check_bg));
                } else {
                    checkIcon.setBackground(activity.getDrawable(R.drawable.blacklist_check));
                    checkIcon.setImageDrawable(activity.getDrawable(R.drawable.draw_check_blacklist));
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // The title switches between singular and plural wording based on the current count.
        if (selectedCount == 1) {
            titleText.setText("确定要将该用户从本群中移除?");
        } else {
            titleText.setText("确定要将选中用户从本群中移除?");
        }
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // The flag value at tap time decides whether the members are also blacklisted. The dialog
        // is dismissed right after the request is queued.
        submitText.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (blacklist)
                    kickSelectedMembers(true);
                else
                    kickSelectedMembers(false);
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Not cancelable, so only the cancel or submit buttons can close it.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Manager sheet with invite, delete and cancel; the delete item switches the list into
     * remove-selection mode.
     */
    private void showOperationDialog() {
        List<PopItem> popItems = new ArrayList<>();
        final BottomPopDialog popDialog = new BottomPopDialog(this);
        popItems.add(new PopItem("invite", "邀请用户加入"));
        popItems.add(new PopItem("delete", "删除群成员"));
        popItems.add(new PopItem("cancel", MyApplication.getToString(R.string.cancel), getResources().getColor(R.color.red)));
        popDialog.setItems(popItems);
        popDialog.setOnItemClickListener(new PopDialog.OnItemClickListener2() {
            @Override
            public void onItemClick(PopItem popItem) {
                switch (popItem.getKey()) {
                    case "invite":
                        openInvite();
                        break;
                    case "delete":
                        setSelectionMode(true);
                        // Only a class group where the user is both manager and manager adviser
                        // also shows the silence bar during removal, with the empty-selection
                        // hint.
                        if (isClassGroup && isManagerAdvice && isGroupManager) {
                            silenceLayout.setVisibility(View.VISIBLE);
                            if (actionText != null) {
                                selectedCountText.setText("请选择用户");
                                selectedCountText.setTextColor(Color.parseColor("#8e9197"));
                            }
                        } else {
                            silenceLayout.setVisibility(View.GONE);
                        }
                        break;
                    case "cancel":
                        break;
                    default:
                        break;
                }
            }
        });
        popDialog.show();
    }

    /**
     * Sheet of daily-activity filters. The entry that matches filterType is drawn in red and the
     * others in black.
     */
    private void showFilterDialog() {
        List<PopItem> popItems = new ArrayList<>();
        final BottomPopDialog popDialog = new BottomPopDialog(this);
        popItems.add(new PopItem("all", "全部", getResources().getColor(filterType.equals("all") ? R.color.red : R.color.bg_black)));
        popItems.add(new PopItem("unshare", "本日未分享", getResources().getColor(filterType.equals("unshare") ? R.color.red : R.color.bg_black)));
        popItems.add(new PopItem("unchat", "本日未聊天", getResources().getColor(filterType.equals("unchat") ? R.color.red : R.color.bg_black)));
        popItems.add(new PopItem("unmake", "本日未制作", getResources().getColor(filterType.equals("unmake") ? R.color.red : R.color.bg_black)));
        popItems.add(new PopItem("cancel", MyApplication.getToString(R.string.cancel)));
        popDialog.setItems(popItems);
        popDialog.setOnItemClickListener(new PopDialog.OnItemClickListener2() {
            @Override
            public void onItemClick(PopItem popItem) {
                // Any choice, including cancel, resets the counter text and the count, because a
                // reload replaces the rows and clears their selections.
                if (selectedCountText != null) {
                    selectedCountText.setText("请选择用户");
                    selectedCount = 0;
                }
                // Each filter reloads from offset 0 as a refresh, and loadMembers stores it as the
                // new filterType.
                switch (popItem.getKey()) {
                    case "all":
                        loadMembers(true, 0, "all");
                        break;
                    case "unshare":
                        loadMembers(true, 0, "unshare");
                        break;
                    case "unchat":
                        loadMembers(true, 0, "unchat");
                        break;
                    case "unmake":
                        loadMembers(true, 0, "unmake");
                        break;
                    case "cancel":
                        break;
                    default:
                        break;
                }
            }
        });
        popDialog.show();
    }

    /**
     * Shows the allowed mute durations as a list; the adapter's callback writes the picked minutes
     * into silenceMinute.
     */
    private void showSilenceDialog(List<Integer> times) {

        CustomDialog dialog = new CustomDialog(GroupMemberListActivity.this, R.layout.dialog_silence_layout, R.style.my_dialog, -1, -2, Gravity.CENTER, 0);
        final TextView cancelText, submitText;
        final RecyclerView minuteRecyclerView;

        cancelText = dialog.findViewById(R.id.tv_dialog_cancel);
        submitText = dialog.findViewById(R.id.tv_submit);
        minuteRecyclerView = dialog.findViewById(R.id.rv_minute);

        //初始化数据
        SilenceTimerAdapter mSilenceTimerAdapter = new SilenceTimerAdapter(activity);
        minuteRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        minuteRecyclerView.setAdapter(mSilenceTimerAdapter);
        List<SilenceTimeSelectBean> selectBeans = new ArrayList<>();
        // Wraps each minute value from the server in its own select bean, keeping the server's
        // order.
        for (Integer i : times) {
            SilenceTimeSelectBean selectBean = new SilenceTimeSelectBean();
            selectBean.setTimeMinute(i);
            selectBeans.add(selectBean);
        }
        mSilenceTimerAdapter.setSelectListener(new Function1<Integer, Unit>() {
            @Override
            public Unit invoke(Integer minute) {
                silenceMinute = minute;
                return null;
            }
        });
        mSilenceTimerAdapter.setData(selectBeans);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        submitText.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Submitting with 0 minutes shows a toast and keeps the dialog open; a positive
                // value starts the mute request and closes it.
                if (silenceMinute == 0) {
                    ToastUtils2.showShortToast("请选择禁言时间");
                } else {
                    silenceSelectedMembers(silenceMinute);
                    dialog.dismiss();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        dialog.show();
    }

    /**
     * Shows a one-time tip bubble under the filter button five seconds after the screen opens, and
     * hides it three seconds later.
     */
    private void showFilterBubbleTip() {
        dismissBubbleRunnable = new Runnable() {
            @Override
            public void run() {
                if (filterBubble != null && filterBubble.isShowing())
                    filterBubble.dismiss();
            }
        };
        showBubbleRunnable = new Runnable() {
            @Override
            public void run() {
                // The preference is set before the bubble is shown, so the tip appears at most
                // once, and never once the filter button has been tapped.
                if (!MyPreference.INSTANCE.getShowFilterBubble()) {
                    MyPreference.INSTANCE.setShowFilterBubble(true);
                    filterBubble = new PopupWindow(activity);
                    filterBubble.setContentView(View.inflate((Context) activity, R.layout.filter_bubble_tip, null));
                    filterBubble.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                    filterBubble.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    filterBubble.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    filterBubble.setOutsideTouchable(true);
                    // Shifted 205 dp to the left and 6 dp down from the filter button's lower-left
                    // corner.
                    filterBubble.showAsDropDown(filterButton, -DensityUtils.dp2px(205.0f), DensityUtils.dp2px(6.0f));
                    handler.postDelayed(dismissBubbleRunnable, 3000);
                }
            }
        };

        // The 5000 ms delay gives the filter button time to be laid out before showAsDropDown
        // anchors the bubble to it.
        handler.postDelayed(showBubbleRunnable, 5000);
    }

    /**
     * Opens the invite screen with the group id in both branches, so class and non-class groups
     * both end up on the same activity.
     */
    private void openInvite() {
        if (isClassGroup) {
            Intent intent = new Intent(GroupMemberListActivity.this, GroupClassInviteActivity.class);
            intent.putExtra("group_id", groupId);
            startActivity(intent);
        } else {
            // The group invite page GroupClassInviteActivity is the user search that invites into a group
            // (ColorVUserActivity).
            Intent intent = new Intent(GroupMemberListActivity.this, GroupClassInviteActivity.class);
            intent.putExtra("group_id", groupId);
            startActivity(intent);
        }
    }
}
