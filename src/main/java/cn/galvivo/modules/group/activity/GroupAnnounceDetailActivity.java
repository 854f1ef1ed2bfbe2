/*
 * Shows one group announcement and, when the viewer's role is 0, lets them delete it. onCreate
 * reads the announcement id passed by showActivity, keeps the action button invisible, and calls
 * loadData; its response fills the header view and reveals the button for role 0. Tapping the
 * button opens a bottom sheet whose delete item leads to a confirmation dialog. Confirming sends
 * the delete request; on state 200 the screen posts an AnnounceChangeEvent for any subscriber,
 * such as the list screen, and closes itself.
 */
package cn.galvivo.modules.group.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.bean.eventbus.AnnounceChangeEvent;
import cn.galvivo.modules.main.model.bean.HelpDetailBean;
import cn.galvivo.modules.main.ui.views.HelpDetailHeaderView;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.ui.dialog.BottomPopDialog;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.view.PopDialog;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import navigation.PushJumpHandler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import popup.PopItem;

import api.ApiClient;

public class GroupAnnounceDetailActivity extends BaseActivity implements View.OnClickListener {

    public Button actionButton;
    public HelpDetailHeaderView headerView;
    public String announceId;

    public static void showActivity(Context activity, String id, boolean animation) {
        Intent intent = new Intent(activity, GroupAnnounceDetailActivity.class);
        // The extra key must match the one read back in onCreate.
        intent.putExtra("announce_Id", id);
        PushJumpHandler.startActivity(activity, intent, animation);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announce_detail);
        actionButton = (Button) findViewById(R.id.action_btn);
        actionButton.setOnClickListener(this);
        // INVISIBLE keeps the button's layout space while hidden; it is only shown once the loaded
        // data confirms role 0.
        actionButton.setVisibility(View.INVISIBLE);
        announceId = getIntent().getStringExtra("announce_Id");
        headerView = (HelpDetailHeaderView) findViewById(R.id.content_view);
        loadData();
    }

    public final void loadData() {
        ApiClient.getInstance().getApiService().getGroupAnnounce(announceId).enqueue(new Callback<BaseResponse<HelpDetailBean>>() {
            @Override
            public void onFailure(Call<BaseResponse<HelpDetailBean>> call, Throwable t) {
            }

            @Override
            public void onResponse(Call<BaseResponse<HelpDetailBean>> call, Response<BaseResponse<HelpDetailBean>> response) {
                if (response != null && response.body() != null && response.body().data != null) {
                    HelpDetailBean data = response.body().data;
                    // Only role 0 gets the delete action; any other role sees the content without
                    // the button.
                    if (data.role == 0) {
                        actionButton.setVisibility(View.VISIBLE);
                    }
                    headerView.bindData(data, false);
                }
            }
        });
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.action_btn) {
            // The cancel item has no branch in the switch below, so choosing it runs no code here.
            List<PopItem> list = new ArrayList<>();
            list.add(new PopItem("delete", "删除"));
            list.add(new PopItem("cancel", "取消", Color.parseColor("#999999")));
            final BottomPopDialog dialog = new BottomPopDialog(activity);
            dialog.setItems(list);
            dialog.show();
            dialog.setOnItemClickListener(new PopDialog.OnItemClickListener2() {
                @Override
                public void onItemClick(PopItem item) {
                    switch (item.getKey()) {
                        case "delete":
                            // This local dialog shadows the outer bottom-sheet dialog inside this
                            // case.
                            CommonDialog dialog = new CommonDialog(activity);
                            dialog.setShowIcon(true);
                            dialog.setMessage("删除后将无法恢复");
                            dialog.setCancelText("再考虑下");
                            dialog.setConfirmText("确认删除");
                            dialog.show();
                            dialog.setListener(new CommonDialog.ActionListener() {
                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onConfirm() {
                                    // The delete request uses the same id that loadData fetched.
                                    ApiClient.getInstance().getApiService().deleteGroupAnnounce(announceId).enqueue(new Callback<BaseResponse<EmptyResponse>>() {
                                        @Override
                                        public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {
                                            // A network-level failure only shows a toast; the
                                            // screen stays open.
                                            ToastUtils2.showShortToast(activity, "删除失败");
                                        }

                                        @Override
                                        public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {
                                            // A missing body is ignored with no feedback to the
                                            // user.
                                            if (response == null || response.body() == null) return;
                                            // The event is posted before finish so subscribers
                                            // reload even as this screen closes.
                                            if (response.body().state == 200) {
                                                org.greenrobot.eventbus.EventBus.getDefault().post(new AnnounceChangeEvent("delete"));
                                                finish();
                                            }
                                            // The server message is shown whatever the state, so
                                            // both success and error texts reach the user.
                                            if (ValidationUtils.isStringNotEmpty(response.body().msg)) {
                                                ToastUtils2.showShortToast(activity, response.body().msg);
                                            }
                                        }
                                    });
                                }
                            });
                            break;
                    }
                }
            });
        }
        // Click tracking runs for every click, not only the action button.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
