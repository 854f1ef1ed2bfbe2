package cn.galvivo.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/** The find page's banner section ("banners"): pictures that open their route. */
public class FindBannerBeanV3 extends NewFindBean {

    private List<BannerData> data;

    public List<BannerData> getBannerList() {
        return data;
    }

    public static class BannerData implements java.io.Serializable {
        public String id;
        @SerializedName("logo_url")
        public String logoUrl;
        public Map route;
    }
}
