package reportbug;

import cn.galvivo.module_reportbug.model.JiraDataBean;
import cn.galvivo.module_reportbug.model.ReportBugResponse;
import cn.galvivo.module_reportbug.model.ReportJirabody;
import cn.galvivo.network.bean.BaseResponse;

import net.brilelio.Body;
import net.brilelio.Get;
import net.brilelio.Post;

import retrofit2.Call;

public interface ReportBugApi {
    @Post("/report_bug/create")
    Call<BaseResponse<ReportBugResponse>> createReport(
            @Body ReportJirabody reportBody
            );
    @Get("/report_bug/page_data")
    Call<BaseResponse<JiraDataBean>> getPageData();
}
