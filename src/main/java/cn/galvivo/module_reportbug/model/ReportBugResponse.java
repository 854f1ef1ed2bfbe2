package cn.galvivo.module_reportbug.model;

/**
 * Reply after a bug report is filed.
 */
public class ReportBugResponse {
    public String jira_id;//jira 工单 id
    /**
     * Message for the user about the result.
     */
    public String notice;
}
