/*
 * Declares the Retrofit endpoints for bug reports: a POST sending the report object as the request
 * body, and a GET loading page data, both wrapped in BaseResponse.
 */
package reportbug;

import cn.galvivo.module_reportbug.model.JiraDataBean;
import cn.galvivo.module_reportbug.model.ReportBugResponse;
import cn.galvivo.module_reportbug.model.ReportJirabody;
import cn.galvivo.network.bean.BaseResponse;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

import retrofit2.Call;

public interface ReportBugApi {
    @POST("/report_bug/create")
    Call<BaseResponse<ReportBugResponse>> createReport(
            @Body ReportJirabody reportBody
            );
    @GET("/report_bug/page_data")
    Call<BaseResponse<JiraDataBean>> getPageData();
}
