/*
 * Holds two ints plus icon and logo URLs, which are zero or null until set, and prints them as
 * JSON.
 */
package cn.galvivo.network.bean;

import app.util2.JsonUtils;

public class PlusFlotageBean {
    public int type;
    public int is_secondary;
    public String icon_url;
    public String logo_url;

    @Override
    public String toString() {
        return JsonUtils.toJson2(this);
    }
}
