package cn.galvivo.bean;

import java.util.LinkedHashMap;

/**
 * The age groups a user can pick, by the code the server and the local user row keep ("0" or
 * nothing: not told).
 */
public class AgeDictionary {

    /** Code to shown name, youngest group first. */
    public static LinkedHashMap<String, String> getAgeMap() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("1", "00后");
        map.put("2", "90后");
        map.put("3", "80后");
        map.put("4", "70后");
        map.put("5", "60后");
        map.put("6", "50后及以前");
        return map;
    }
}
