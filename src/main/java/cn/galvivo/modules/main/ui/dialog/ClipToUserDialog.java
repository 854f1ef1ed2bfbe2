/*
 * Shows a welcome popup for the first user in a recommendation: name, avatar with VIP state, and
 * description text. Close only dismisses. The follow button sends the recommendation's kind and
 * info to the server, opens the recommendation's route through the jump handler, and dismisses,
 * without waiting for the server's reply.
 */
package cn.galvivo.modules.main.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import api.ApiClient;

import cn.galvivo.R;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.activity.RecommendUserActivity;
import cn.galvivo.ui.dialog.BaseDialog;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.HeadIconView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClipToUserDialog extends BaseDialog implements View.OnClickListener {

    public Context context;
    public HeadIconView headIcon;
    public TextView nameText;
    public TextView descText;
    /**
     * Must carry a non-empty list whose first element is a User, because onCreate reads element 0
     * and casts it.
     */
    public RecommendUserActivity.RecommendBean recommendBean;

    public ClipToUserDialog(@NonNull Context context, RecommendUserActivity.RecommendBean recommendBean) {
        super(context);
        this.context = context;
        this.recommendBean = recommendBean;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(2131559009);
        findViewById(R.id.iv_close).setOnClickListener(this);
        headIcon = findViewById(R.id.icon);
        nameText = findViewById(R.id.tv_name);
        descText = findViewById(R.id.tv_desc);
        findViewById(R.id.btn_follow).setOnClickListener(this);
        getWindow().setBackgroundDrawableResource(2131235165);

        // Only the first entry of the list is shown; later entries are not read here.
        User posterUser = (User) this.recommendBean.list.get(0);

        String userName = posterUser.getName();
        nameText.setText(userName);
        headIcon.bindUser(0, posterUser.getIconUrl(),
                posterUser.getVip());
        descText.setText(posterUser.desc_text);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.btn_follow:
                //上报
                ApiClient.getInstance().getApiService().recommendFromPopup(recommendBean.kind, recommendBean.info)
                        .enqueue(new Callback<BaseResponse<EmptyResponse>>() {
                            @Override
                            public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {
                            }

                            @Override
                            public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {
                            }
                        });
                // Navigates with the context given to the constructor rather than the dialog's
                // own, then dismisses.
                UnifyJumpHandler.INS.jump(context,recommendBean.route,false);
                dismiss();
                break;
        }
        // Runs after either branch, so clicks on both buttons are reported to the analytics SDK.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public boolean isAutoTrackEnabled() {
        return true;
    }

    @Override
    public String getTitle() {
        return "欢迎弹窗";
    }
}
