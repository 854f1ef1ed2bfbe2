/*
 * Shows the report screen for a video or another target, loading the reason options from the
 * server into the inherited reportItems list before handing off to afterInitData. The static
 * launchers put the id as text and a kind into the intent. initData asks the server for the
 * options that match that kind and id. The resume and stop pair keeps the screen awake while it is
 * visible.
 */
package cn.galvivo.modules.main.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

import api.ApiClient;

import cn.galvivo.modules.report.model.bean.ReportBean;
import cn.galvivo.modules.report.model.bean.ReportBeanList;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.util.EmptyCheckUtil;

import java.util.List;

import navigation.PushJumpHandler;

import retrofit2.Callback;
import retrofit2.Response;

import popup.PopItem;

/**
 *  举报视频
 */
public class VideoReportActivity extends BaseReportActivity {

    /**
     * Launches the report screen for a video: the int id is stored as text under "id" and the kind
     * is fixed to "video".
     */
    public static void showActivity(Context context, int videoId) {
        Intent intent = new Intent(context, VideoReportActivity.class);
        intent.putExtra("id", String.valueOf(videoId));
        intent.putExtra("kind", "video");
        PushJumpHandler.launchIntent(context, intent);
    }

    /** A report of any kind of target (a help post "post_bar", its reply "post_bar_reply"): the id as text. */
    public static void showActivity(Context context, Object id, String kind) {
        Intent intent = new Intent(context, VideoReportActivity.class);
        intent.putExtra("id", String.valueOf(id));
        intent.putExtra("kind", kind);
        PushJumpHandler.launchIntent(context, intent);
    }

    @Override
    public void initData() {
        // Loads the options asynchronously; the Retrofit callback runs later, so reportItems fills
        // only after this method has returned.
        ApiClient.getInstance().getApiService().getReportOptions(kind, ""+id).enqueue(new Callback<BaseResponse<ReportBeanList>>() {
            @Override
            public void onResponse(retrofit2.Call<BaseResponse<ReportBeanList>> call, Response<BaseResponse<ReportBeanList>> response) {
                // A missing body or missing data skips afterInitData entirely, and so does a
                // network failure below, leaving the list empty with no message to the user.
                if (response != null && response.body() != null && response.body().data != null) {
                    ReportBeanList reportBeanList = response.body().data;
                    List<ReportBean> reportList = reportBeanList.report_list;
                    // Report reasons are appended first and none of them is preselected.
                    if(EmptyCheckUtil.isCollectionNotEmpty(reportList)) {
                        for (int i = 0; i < reportList.size(); i++) {
                            ReportBean bean = reportList.get(i);
                            reportItems.add(new PopItem(bean.reason, bean.text));
                        }
                    }

                    // Operation entries follow the report reasons; with two reasons and two
                    // operations the list holds four items, and only the third, the first
                    // operation, starts selected.
                    List<ReportBean> operationList = reportBeanList.operation_list;
                    if (EmptyCheckUtil.isCollectionNotEmpty(operationList)) {
                        for (int i = 0; i < operationList.size(); i++) {
                            ReportBean bean = operationList.get(i);
                            PopItem item = new PopItem(bean.reason, bean.text);
                            if (i == 0) {
                                item.selected = true;
                            }
                            reportItems.add(item);
                        }
                    }
                    // Called once per successful response, after both lists have been added to
                    // reportItems.
                    afterInitData();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<BaseResponse<ReportBeanList>> call, Throwable t) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The keep-screen-on flag is set in onResume and cleared in onStop, so it is held only
        // while the screen is in the foreground.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onStop() {
        super.onStop();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
