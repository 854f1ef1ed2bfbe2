/*
 * Shows a vertical list of recommended users from a RecommendBean inside a dialog. Tapping a row
 * closes the dialog, logs a stat event with that user's id and reason, jumps to the user's route,
 * and reports the tap to the server through recommendFromPopup using the bean's kind and info. The
 * close view logs its own event and dismisses. onCreate binds recyclerView and builds the adapter,
 * so it has to run before any click; with a null bean the list is never set up and no item clicks
 * arrive.
 */
package cn.galvivo.modules.main.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import api.ApiClient;

import cn.galvivo.modules.main.ui.adapter.RecommendPeoplesAdapter;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.activity.RecommendUserActivity;
import cn.galvivo.ui.dialog.BaseDialog;
import cn.galvivo.ui.handler.UnifyJumpHandler;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 推荐人员
 */
public class PeoplesRecommendDialog extends BaseDialog implements OnItemClickListener {

    /**
     * Kept apart from the dialog's own context because UnifyJumpHandler.jump is given this
     * Activity.
     */
    public Activity activity;
    public RecyclerView recyclerView;
    public RecommendPeoplesAdapter adapter;
    /**
     * Supplies the rows, plus the kind and info values sent back after a tap; may be null.
     */
    public RecommendUserActivity.RecommendBean recommendBean;

    public PeoplesRecommendDialog(Activity context, RecommendUserActivity.RecommendBean bean) {
        super(context);
        this.recommendBean = bean;
        activity = context;
    }

    /**
     * Logs stat event 51908002 before dismissing, then the Sensors helper records the click on the
     * view.
     */
    @SensorsDataInstrumented
    private void onCloseClick(View view) {
        StatUtil.onEvent(51908002);
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(2131559120);
        recyclerView = findViewById(R.id.recycler_view);
        // The view under this id is the dialog's close control.
        findViewById(2131363610).setOnClickListener(view -> onCloseClick(view));
        initRecyclerView();
    }
    
    public final void initRecyclerView(){
        // A null bean leaves recyclerView with no layout manager or adapter, so the list stays
        // empty and the adapter field stays null.
        if(recommendBean == null){
            return;
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RecommendPeoplesAdapter(recommendBean.list);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
        // Dismisses before the bounds check, so every tap closes the dialog even when position is
        // past the end of the data.
        dismiss();
        if(position >= this.adapter.getData().size()){
            return;
        }
        Map<String,String> eventMap = new HashMap<>();
        // Each row is treated as a User; appending an empty string turns a null desc_text into the
        // text "null" instead of failing.
        User user = (User) this.adapter.getData().get(position);
        eventMap.put("userId",user.getUserId() + "");
        eventMap.put("reason",user.desc_text + "");
        StatUtil.onEvent(51908001, eventMap);
        UnifyJumpHandler.INS.jump(activity, user.route, false);

        // The server call is fire-and-forget: both callbacks are empty, so its result never
        // affects the jump already made.
        Call<BaseResponse<EmptyResponse>> emptyResponseCall = ApiClient.getInstance().getApiService().recommendFromPopup(recommendBean.kind, recommendBean.info);

        emptyResponseCall.enqueue(new Callback<BaseResponse<EmptyResponse>>() {
            @Override
            public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {

            }

            @Override
            public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable throwable) {

            }
        });
    }

    @Override
    public boolean isAutoTrackEnabled() {
        return true;
    }

    @Override
    public String getTitle() {
        return "可能认识的人弹窗";
    }
}
