/*
 * Holds the HTTP DNS hosts plus a two-level, string-keyed map of string lists; it has no JSON
 * toString.
 */
package cn.galvivo.network.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HttpDnsConfigBean {
    public volatile ArrayList<String> host_list;
    public Map<String, Map<String, List<String>>> host_address;
}
