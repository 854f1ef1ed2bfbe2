package cn.galvivo.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/** The earlier find page's travel row (FindPageTravelAdapter): its entries, each with its picture, label and route. */
public class FindTravelBean extends NewFindBean {
    public List<TravelData> data;

    public static class TravelData implements java.io.Serializable {
        public int id;
        /** The entry's kind ("all" for the see-all entry). */
        public String type;
        public String text;
        @SerializedName("text_color")
        public String textColor;
        @SerializedName("logo_url")
        public String logoUrl;
        public Map route;
    }
}
