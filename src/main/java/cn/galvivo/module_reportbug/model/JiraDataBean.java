/*
 * Holds the project, level and assignee option lists as id–name pairs, which JiraDataAdapter
 * displays.
 */
package cn.galvivo.module_reportbug.model;

import java.util.List;

public class JiraDataBean {
    public List<ItemData> project_list;
    public List<ItemData> level_list;
    public List<ItemData> assignee_list;

    public static class ItemData {
        public String id;
        public String name;
    }
}
