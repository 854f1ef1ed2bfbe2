/*
 * onCreate takes the group id from the "groupid" extra and wires the submit button to this
 * activity. Each tap sends one application with the text as typed, even if empty. Only state 200
 * counts as sent. Otherwise the server's error_msg is shown when present, else a generic failure
 * text, and the screen stays open for another try.
 */
package cn.galvivo.modules.main.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import api.ApiClient;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.modules.group.event.ApplyJoinGroupEvent;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import navigation.PushJumpHandler;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Applying to join a group: the user writes a word to the group's owner and sends the application
 * (GET /v1/group/apply/{group_id} with it as "info"). A sent application is told to the group lists
 * (ApplyJoinGroupEvent, which shows the group as applied) and to a caller waiting for a result, and
 * the screen closes.
 */
public class JoinGroupActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Null when the opener gave no "groupid" extra. It is passed to the request unchanged.
     */
    public String groupId;
    public EditText infoEdit;

    public static void showActivity(Context context, String groupId, boolean launchIntent) {
        Intent intent = new Intent(context, JoinGroupActivity.class);
        // The key is "groupid" with no underscore, the same key onCreate reads back.
        intent.putExtra("groupid", groupId);
        PushJumpHandler.startActivity(context, intent, launchIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_group);
        groupId = getIntent().getStringExtra("groupid");
        infoEdit = findViewById(R.id.join_group_info);
        // onClick does not check which view was tapped, so this registration is the only thing
        // that triggers it.
        findViewById(R.id.join_group_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each tap enqueues a new request; the button stays enabled while one is in flight.
        ApiClient.getInstance().getApiService().applyJoinGroup(groupId, infoEdit.getText().toString())
                .enqueue(new Callback<BaseResponse<EmptyResponse>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {
                        BaseResponse<EmptyResponse> body = response.body();
                        if (body != null && body.state == 200) {
                            ToastUtils2.showShortToast(JoinGroupActivity.this, getString(R.string.join_group_sent));
                            EventBus.getDefault().post(new ApplyJoinGroupEvent(groupId));
                            // RESULT_OK is set before finish so a caller that started this screen
                            // for a result sees the success. The failure paths leave the default
                            // result.
                            setResult(RESULT_OK);
                            finish();
                        } else if (body != null && body.data != null && ValidationUtils.isStringNotEmpty(body.data.error_msg)) {
                            ToastUtils2.showShortToast(JoinGroupActivity.this, body.data.error_msg);
                        } else {
                            ToastUtils2.showShortToast(JoinGroupActivity.this, getString(R.string.join_group_failed));
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {
                        // Network errors get the generic failure toast and keep the screen open.
                        ToastUtils2.showShortToast(JoinGroupActivity.this, getString(R.string.join_group_failed));
                    }
                });
    }
}
