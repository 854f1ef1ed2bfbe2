/*
 * Promotion page descriptor whose strings start empty rather than null, with an untyped route map,
 * two ints and a long min_ts; printed as JSON.
 */
package cn.galvivo.network.bean;

import java.util.Map;

import app.util2.JsonUtils;

public class PromotionPageBean {
    public String type = "";
    public String url = "";
    public String path = "";
    public String etag = "";
    public Map<?, ?> route;
    public int id;
    public int time;
    public long min_ts;

    @Override
    public String toString() {
        return JsonUtils.toJson2(this);
    }
}
