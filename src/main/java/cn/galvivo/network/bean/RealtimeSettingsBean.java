/*
 * Realtime settings reply made of domain strings that start empty, volatile string lists, an HTTP
 * DNS type and a server time. It also holds nested ConstConfigBean and EvvivoConfigBean objects,
 * which are null until set. trace_white_event and encrypt_uri_list appear both here and inside
 * const_config as independent fields.
 */
package cn.galvivo.network.bean;

import java.util.ArrayList;

import app.util2.JsonUtils;

public class RealtimeSettingsBean {
    public String colorv_domain = "";
    public String web_domain = "";
    public volatile ArrayList<String> colorv_domains;
    public String colorv_stats_domain = "";
    public volatile ArrayList<String> assistant_ids;
    public String cdn_url = "";
    public String cdn_bj_url = "";
    public volatile ArrayList<String> trace_white_event;
    public volatile ArrayList<String> encrypt_uri_list;
    public int http_dns_type;
    public long server_time;
    public ConstConfigBean const_config;
    public EvvivoConfigBean evvivo_config;


    @Override
    public String toString() {
        return JsonUtils.toJson2(this);
    }
}
