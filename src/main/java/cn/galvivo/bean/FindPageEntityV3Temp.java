package cn.galvivo.bean;

import com.google.gson.JsonArray;

/**
 * The group page's answer as it comes ({"items": [...]}), kept as JSON: the page turns it back into
 * JSON and reads it as a FindPageEntityV3 through FindDataAdapter.
 */
public class FindPageEntityV3Temp {
    public JsonArray items;
}
