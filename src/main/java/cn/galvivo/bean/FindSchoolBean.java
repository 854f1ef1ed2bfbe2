package cn.galvivo.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/** The find page's school (course) section: courses and the route of its "more" button. */
public class FindSchoolBean extends NewFindBean {

    private List<SchoolData> data;
    private Map route;

    public List<SchoolData> getSchoolList() {
        return data;
    }

    public Map getRoute() {
        return route;
    }

    public static class SchoolData implements java.io.Serializable {
        public String name;
        @SerializedName("logo_url")
        public String logoUrl;
        public Map route;
        /** What the home tab's school row reads: the entry's kind ("all" for the see-all entry), id, label and its colour. */
        public String type;
        public String id;
        public String text;
        public String textColor;
        /** What the earlier find page's school row reports of a course entry (FindPageSchoolAdapter). */
        public String goods_name;
        public int item_type;
    }
}
