/*
 * Holds two long timestamps and an Android zip URL, printed as JSON by toString.
 */
package cn.galvivo.network.bean;

import app.util2.JsonUtils;

public class MainTabBarBean {
    public long max_ts;
    public long min_ts;
    public String zip_url_android;

    @Override
    public String toString() {
        return JsonUtils.toJson2(this);
    }
}
