/*
 * Holds honour data as public fields: maps, lists of Honour, Medal and Dtos entries, and counts.
 * toString prints the object as JSON through JsonUtil.
 */
package cn.galvivo.bean;

import java.util.List;
import java.util.Map;

import json.JsonUtil;

public class UserDetailHonorInfo {
    public Map honour_route;
    public Map honor_title_route;
    public String honor_level_name;
    public List<Honour> honours;
    public int honor_title_count;
    public List<Dtos> honor_title_dtos;
    public List<Medal> medals;
    public int honours_count;
    public String province;
    public int medals_count;
    public int honor_score;

    /**
     * Serialises the whole object through JsonUtil.toJson, so the counts and the list lengths are
     * printed independently and nothing checks them against each other.
     */
    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }

    public static class Dtos {
        public String kind;
        public String url;
        public int height;
        public int width;
    }

    public static class Medal {
        public int medal_id;
        public String color;
        public Map route;
        public String desc;
        public String logo_url;
    }

    public static class Honour {
        public int honour_id;
        public String name;
        public Map route;
        public String desc;
        public String logo_url;
    }
}
