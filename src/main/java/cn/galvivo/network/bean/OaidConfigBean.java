/*
 * Holds a url, a path and an etag as strings, all null until set, and prints them as JSON.
 */
package cn.galvivo.network.bean;

import app.util2.JsonUtils;

public class OaidConfigBean {
    public String url;
    public String path;
    public String etag;

    @Override
    public String toString() {
        return JsonUtils.toJson2(this);
    }
}
