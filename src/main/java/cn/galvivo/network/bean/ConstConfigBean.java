/*
 * Config payload of string lists, a key and HTTP DNS settings; volatile covers only reassignment
 * of each list reference, not changes to a list's contents.
 */
package cn.galvivo.network.bean;

import java.util.ArrayList;

import app.util2.JsonUtils;

public class ConstConfigBean {
    public volatile ArrayList<String> trace_white_event;
    public String const_config_key;
    public volatile ArrayList<String> encrypt_uri_list;
    public HttpDnsConfigBean http_dns_config;

    @Override
    public String toString() {
        return JsonUtils.toJson2(this);
    }
}
