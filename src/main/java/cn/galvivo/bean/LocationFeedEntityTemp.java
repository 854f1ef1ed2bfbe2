package cn.galvivo.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the same-city feed as the server sends it (GET /station/location_aggregation): the works
 * ("obs", read into their kinds by LocationFeedParseAdapter), the provinces to pick from, the province
 * shown, the count of its works and the seq to ask the next page from.
 */
public class LocationFeedEntityTemp {
    @SerializedName("obs")
    public List<Object> data;
    @SerializedName("provinces")
    public List<ProvinceBean> provinceBeanList;
    public String province_name;
    public long seq;
    public int num;
}
