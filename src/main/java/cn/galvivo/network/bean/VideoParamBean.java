/*
 * Holds three string video parameters, each empty by default, and renders itself as JSON through
 * toString.
 */
package cn.galvivo.network.bean;

import app.util2.JsonUtils;

public class VideoParamBean {

    public String ForegroundDecode = "";
    public String BackgroundDecode = "";
    public String v = "";

    @Override
    public String toString() {
        return JsonUtils.toJson2(this);
    }
}
