/*
 * Holds a count, a URL and an interval, printed as JSON.
 */
package cn.galvivo.network.bean;

import app.util2.JsonUtils;

public class StatsBean {
    public int count;
    public String url = "";
    public int interval;

    /**
     * count and interval start at 10 rather than 0, so when the object is built through this
     * constructor, a value absent from the parsed data stays at 10.
     */
    public StatsBean() {
        this.count = 10;
        this.interval = 10;
    }

    @Override
    public String toString() {
        return JsonUtils.toJson2(this);
    }
}
