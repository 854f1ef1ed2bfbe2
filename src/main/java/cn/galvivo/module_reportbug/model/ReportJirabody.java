/*
 * Request body for filing a report: project, summary, description, level and assignee ids,
 * storage, and attached files with path, type, etag, dimensions and size.
 */
package cn.galvivo.module_reportbug.model;

import java.util.List;

public class ReportJirabody {
    public int project_id;
    public String summary;
    public String desc;
    public String level_id;
    public String assignee_id;
    public List<ReportJiraFile> files;
    public String storage;

    public static class ReportJiraFile {
        public String path;
        public String type;
        public String etag;
        public int width;
        public int height;
        public long file_size;
    }
}
