/*
 * Holds a URL, three booleans and count and interval ints, which default to null, false and zero;
 * printed as JSON.
 */
package cn.galvivo.network.bean;

import app.util2.JsonUtils;

public class SensorBean {
    public String url;
    public boolean enable_visualized;
    public boolean enable_heat_map;
    public boolean disable_sdk;
    public int count;
    public int interval;

    @Override
    public String toString() {
        return JsonUtils.toJson2(this);
    }
}
