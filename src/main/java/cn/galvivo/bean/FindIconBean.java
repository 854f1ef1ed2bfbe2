package cn.galvivo.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/** The find page's row of entry icons ("new_icons"), each with its name and route. */
public class FindIconBean extends NewFindBean {

    private List<IconData> data;

    public List<IconData> getIconList() {
        return data;
    }

    public static class IconData implements java.io.Serializable {
        public String name;
        @SerializedName("logo_url")
        public String logoUrl;
        public Map route;
        public int id;
        /** 1 while the icon shows its new-content dot. */
        public int is_notify;
    }
}
