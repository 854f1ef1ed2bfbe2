/*
 * Shows a paged list of group join applications and invitations, and lets the user accept or
 * refuse each pending one. The inner adapter is the list view's listener. Its refresh and
 * load-more callbacks call loadNotifies with an offset, and the response replaces or extends the
 * adapter's items. bindItem draws each row from the item's status. A click on a pending row's
 * buttons reaches dealNotify through the view holder, which sends the decision and, on success,
 * updates both the row and the item's status so later rebinds match.
 */
package cn.galvivo.modules.group.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.im.model.bean.GroupNotifyDealResponse;
import cn.galvivo.modules.im.model.bean.GroupNotifyResponse;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.view.HeadIconView;
import cn.galvivo.ui.view.v4.XBaseView;
import cn.galvivo.ui.view.v4.XBaseViewHolder;
import cn.galvivo.ui.view.v4.BaseItemAdapter;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.ToastUtils2;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.ApiClient;
import navigation.PushJumpHandler;

public class GroupNotifyActivity extends BaseActivity {
    /**
     * Typed list view that owns the recycler, the adapter's data and the refresh/load-more
     * indicators; loadNotifies reads its data size and writes its items.
     */
    public XBaseView<GroupNotifyResponse.GroupNotifyItem,GroupNotifyActivity.GroupNotofyAdapter.GroupNotifyViewHolder> listView;
    /**
     * Holds the dialog shown by the latest dealNotify request so either callback can dismiss it; a
     * second request replaces the reference.
     */
    public Dialog progressDialog;

    public static void showActivity(Context context, final boolean isClearTop) {
        final Intent intent = new Intent(context, GroupNotifyActivity.class);
        // With isClearTop the intent goes through PushJumpHandler.launchIntent; otherwise it is
        // started directly from the given context.
        if (isClearTop) {
            PushJumpHandler.launchIntent(context, intent);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_group_notify);
        listView = findViewById(R.id.listView);
        // Rows stack vertically in normal order (reverseLayout false).
        listView.getRecyclerView().setLayoutManager(new MyLinearLayoutManager(this, LinearLayout.VERTICAL, false));
        // The adapter is the single listener for binding, clicks, refresh and load-more, so all
        // paging flows through its onRefresh and onLoadMore.
        GroupNotofyAdapter adapter=new GroupNotofyAdapter();
        listView.setUnifyListener(adapter);
        // Starts the first load through the view rather than by calling loadNotifies directly
        // here.
        listView.autoRefresh();
    }



    /**
     * Adapter tied to the enclosing activity: it inflates view_group_notify_item rows, binds them,
     * and turns refresh and load-more into loadNotifies calls.
     */
    public class GroupNotofyAdapter extends BaseItemAdapter<GroupNotifyResponse.GroupNotifyItem,GroupNotofyAdapter.GroupNotifyViewHolder>{
        @Override
        public int getLayoutId() {
            return R.layout.view_group_notify_item;
        }

        @Override
        public Context getContext() {
            return GroupNotifyActivity.this;
        }

        @Override
        public GroupNotifyViewHolder createHolder(View view,boolean isNeedInject) {
            return new GroupNotifyViewHolder(view, isNeedInject);
        }

        @Override
        public void bindItem(GroupNotifyViewHolder viewHolder, int position, GroupNotifyResponse.GroupNotifyItem data, int dataSetType) {
            // The extra message container is shown only on the first row; every other row hides
            // it.
            if (position == 0) {
                viewHolder.getContainer().setVisibility(View.VISIBLE);
            } else {
                viewHolder.getContainer().setVisibility(View.GONE);
            }
            // The holder keeps the bound item so that its onClick acts on whichever item the
            // reused row currently shows.
            viewHolder.setItem(data);
            viewHolder.getHeadIcon().bindUser(data.id, data.logo_url, data.vip);
            viewHolder.getNameView().setText(data.name);
            viewHolder.getMsgView().setText(data.msg);
            viewHolder.getInfoView().setText(data.info);
            viewHolder.getTimeView().setText(data.time);
            // The buttons are reset to a neutral state before the status branch because holders
            // are reused; without this a row could keep the refuse button or click listeners from
            // a pending item it showed earlier.
            viewHolder.getAgreeView().setVisibility(View.VISIBLE);
            viewHolder.getRefuseView().setVisibility(View.GONE);
            viewHolder.getAgreeView().setOnClickListener(null);
            viewHolder.getRefuseView().setOnClickListener(null);
            int status=data.status;
            if (status == 1) {    //1 同意 0 未操作 -1 拒绝
                viewHolder.getAgreeView().setText("已同意");
                viewHolder.getAgreeView().setBackground(null);
                viewHolder.getAgreeView().setTextColor(getContext().getResources().getColor(R.color.more_text_color_gray));
            } else if (status == 0) {
                viewHolder.getRefuseView().setVisibility(View.VISIBLE);
                viewHolder.getAgreeView().setText("同意");
                viewHolder.getAgreeView().setBackground(getContext().getResources().getDrawable(R.drawable.oval_bg_color_primary_14_solid));
                viewHolder.getAgreeView().setTextColor(getContext().getResources().getColor(R.color.more_text_color_black));
                viewHolder.getAgreeView().setOnClickListener(viewHolder);
                viewHolder.getRefuseView().setOnClickListener(viewHolder);
            } else if (status == -1) {
                viewHolder.getAgreeView().setText("已拒绝");
                viewHolder.getAgreeView().setBackground(null);
                viewHolder.getAgreeView().setTextColor(getContext().getResources().getColor(R.color.more_text_color_gray));
            } else {
                viewHolder.getAgreeView().setVisibility(View.GONE);
            }
        }

        @Override
        public void onItemClick(View v,GroupNotifyResponse.GroupNotifyItem data) {
        }

        @Override
        public void onLoadMore(boolean clearData) {
            super.onLoadMore(clearData);
            // The offset is the number of items already shown, so with 20 rows loaded the next
            // request asks for offset 20 with a page size of 20.
            loadNotifies(listView.getData().size());
        }

        @Override
        public void onRefresh(boolean clearData) {
            super.onRefresh(clearData);
            // Offset 0 tells loadNotifies to replace the list instead of appending to it.
            loadNotifies(0);
        }

        /**
         * Row holder that also handles its own agree and refuse clicks.
         */
        public class GroupNotifyViewHolder extends XBaseViewHolder implements View.OnClickListener{
            public View container;
            public GroupNotifyResponse.GroupNotifyItem item;
            public HeadIconView headIcon;
            public TextView nameView, msgView, infoView, timeView, agreeView, refuseView;

            public TextView getTimeView() {
                return timeView;
            }

            public TextView getRefuseView() {
                return refuseView;
            }

            public TextView getAgreeView() {
                return agreeView;
            }

            public View getContainer() {
                return container;
            }

            public GroupNotifyResponse.GroupNotifyItem setItem(GroupNotifyResponse.GroupNotifyItem item) {
                this.item = item;
                return item;
            }

            public HeadIconView getHeadIcon() {
                return headIcon;
            }


            public TextView getNameView() {
                return nameView;
            }

            public TextView getMsgView() {
                return msgView;
            }

            public TextView getInfoView() {
                return infoView;
            }

            /**
             * Child views are looked up only when isInitView is true; otherwise every view field
             * stays null.
             */
            public GroupNotifyViewHolder(View view, boolean isInitView) {
                super(view, isInitView);
                if (isInitView) {
                    container = view.findViewById(R.id.extra_msg_container);
                    headIcon =  view.findViewById(R.id.head);
                    nameView =  view.findViewById(R.id.name);
                    msgView =  view.findViewById(R.id.msg);
                    infoView = view.findViewById(R.id.info);
                    timeView = view.findViewById(R.id.time);
                    agreeView = view.findViewById(R.id.agree);
                    refuseView = view.findViewById(R.id.refuse);
                }
            }

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Agree and refuse both go to dealNotify with the bound item and differ only in
                // the agree flag; a holder with no bound item ignores the click.
                switch (v.getId()) {
                    case R.id.agree:
                        if (item != null) {
                            dealNotify(item, this, true);
                        }
                        break;
                    case R.id.refuse:
                        if (item != null) {
                            dealNotify(item, this, false);
                        }
                        break;
                }
                // Analytics tracking runs after the switch for every click, whatever view was
                // clicked.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        }
    }

    /**
     * Requests one page of 20 notifications starting at offset and feeds the result into the list.
     */
    public final void loadNotifies(final int offset) {
        ApiClient.getInstance().getApiService().getApplyInviteList(offset, 20).enqueue(new Callback<BaseResponse<GroupNotifyResponse>>() {
            @Override
            public void onResponse(Call<BaseResponse<GroupNotifyResponse>> call, Response<BaseResponse<GroupNotifyResponse>> response) {
                // Both indicators are stopped on every response, so whichever of refresh or
                // load-more started the call is ended.
                listView.finishRefresh();
                listView.finishLoadMore();
                // A missing body or missing data leaves the current list untouched.
                if (response.body() == null || response.body().data == null) {
                    return;
                }
                // Offset 0 comes from onRefresh and replaces the items; any other offset comes
                // from onLoadMore and appends the new page.
                if (offset == 0) {
                    listView.getItemAdapter().setItems(response.body().data.ai_list);
                } else {
                    listView.getItemAdapter().addItems(response.body().data.ai_list);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<GroupNotifyResponse>> call, Throwable t) {
                // On network failure only the indicators stop, and the list keeps its items.
                listView.finishRefresh();
                listView.finishLoadMore();
            }
        });
    }

    /**
     * Sends the accept or refuse decision for one item and, on success, updates the given row in
     * place.
     */
    public final void dealNotify(final GroupNotifyResponse.GroupNotifyItem item, final GroupNotofyAdapter.GroupNotifyViewHolder holder, final boolean agree) {
        Call<BaseResponse<GroupNotifyDealResponse>> apiCall = null;
        // The endpoint depends on msg_type. An "apply" needs the group id and the item id (sent as
        // a string), while an "invite" needs only the group id; the action string is "agree" or
        // "refuse" from the flag.
        if (item.msg_type.equals("apply")) {
            apiCall = ApiClient.getInstance().getApiService().dealGroupApply(item.group_id, item.id + "", agree ? "agree" : "refuse");
        } else if (item.msg_type.equals("invite")) {
            apiCall = ApiClient.getInstance().getApiService().dealUserInvite(item.group_id, agree ? "agree" : "refuse");
        }
        // For any other msg_type no call is built, so no dialog appears and nothing is sent.
        if (apiCall != null) {
            progressDialog = AppUtil.showProgressDialog(this, MyApplication.getToString(R.string.barrier_free_loading));
            apiCall.enqueue(new Callback<BaseResponse<GroupNotifyDealResponse>>() {
                @Override
                public void onResponse(Call<BaseResponse<GroupNotifyDealResponse>> call, Response<BaseResponse<GroupNotifyDealResponse>> response) {
                    // The dialog is dismissed first on every response, including one with no body.
                    AppUtil.safeDismiss(progressDialog);
                    if (response.body() == null) {
                        return;
                    }
                    // State 200 is the only success. Any other state leaves the row pending and at
                    // most shows the server's error_msg.
                    if (response.body().state == 200) {
                        holder.getRefuseView().setVisibility(View.GONE);
                        // Writing the status back to the item keeps later rebinds consistent,
                        // since bindItem draws the row from status: agree gives 1 and refuse gives
                        // -1.
                        item.status = agree ? 1 : -1;
                        holder.getAgreeView().setText(agree ? "已同意" : "已拒绝");
                        holder.getAgreeView().setOnClickListener(null);
                        holder.getAgreeView().setBackground(null);
                        holder.getAgreeView().setTextColor(holder.getAgreeView().getResources().getColor(R.color.more_text_color_gray));
                        // A success message is shown as a toast only when the response data
                        // carries a non-empty msg.
                        if (response.body().data != null && ValidationUtils.isStringNotEmpty(response.body().data.msg)) {
                            ToastUtils2.showShortToast(GroupNotifyActivity.this, response.body().data.msg);
                        }
                    } else {
                        GroupNotifyDealResponse dealResponse = response.body().data;
                        if (dealResponse != null && ValidationUtils.isStringNotEmpty(dealResponse.error_msg)) {
                            ToastUtils2.showShortToast(GroupNotifyActivity.this, dealResponse.error_msg);
                        }
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse<GroupNotifyDealResponse>> call, Throwable t) {
                    // On failure the dialog closes and the row stays pending with its listeners,
                    // so the user can try again.
                    AppUtil.safeDismiss(progressDialog);
                }
            });
        }
    }
}
