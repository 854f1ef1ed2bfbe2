/*
 * Shows one recommended item taken from the first entry of the bean's list: a picture loaded by
 * URL, a title and a button label. The button reports the bean's kind and info to the server
 * without waiting, jumps to the entry's own route and dismisses. The close icon only dismisses.
 */
package cn.galvivo.modules.main.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import api.ApiClient;

import app.util2.ImageLoader;

import cn.galvivo.application.MyApplication;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.ui.activity.RecommendUserActivity;
import cn.galvivo.ui.dialog.BaseDialog;
import cn.galvivo.ui.handler.UnifyJumpHandler;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LiveAlbumRecommendDialog extends BaseDialog {

    public RecommendUserActivity.RecommendBean recommendBean;

    public ImageView pictureView;
    public ImageView closeView;
    public TextView titleView;
    public TextView buttonView;

    /**
     * The bean is only stored here; it is read in onCreate, which relies on its list.
     */
    public LiveAlbumRecommendDialog(@NonNull Context context, @NonNull RecommendUserActivity.RecommendBean recommendBean) {
        super(context);
        this.recommendBean = recommendBean;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(2131559045);
        // The list must hold at least one element, and the first must be a RecommendObj; otherwise
        // get or the cast throws in onCreate before any view is bound.
        RecommendUserActivity.RecommendObj recommendObj =
                (RecommendUserActivity.RecommendObj) recommendBean.list.get(0);
        pictureView = findViewById(R.id.iv_picture);
        closeView = findViewById(R.id.iv_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View view) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        titleView = findViewById(R.id.tv_title);
        buttonView = findViewById(2131369543);
        // Loads image_url with a cross-fade into pictureView through the application context, with
        // a placeholder resource shown until the load finishes.
        ImageLoader.loadImageWithCrossFade(
                MyApplication.getAppContext(), recommendObj.image_url, 2131233923, pictureView);
        titleView.setText(recommendObj.title);
        buttonView.setText(recommendObj.button_text);
        buttonView.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View view) {
                // Fire-and-forget report: both callbacks are empty, so its outcome never affects
                // the jump below.
                ApiClient.getInstance().getApiService().reportRecommendAction(recommendBean.kind,recommendBean.info).enqueue(new Callback<BaseResponse<EmptyResponse>>() {
                    @Override
                    public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {

                    }
                });
                // The route is the entry's route, not recommendBean.route, and the jump uses the
                // dialog's own context.
                UnifyJumpHandler.INS.jump(getContext(), recommendObj.route, false);
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        getWindow().setBackgroundDrawableResource(2131100648);
    }

    @Override
    public String getTitle() {
        return "主播推荐弹窗";
    }

    @Override
    public boolean isAutoTrackEnabled() {
        return true;
    }

}
