package cn.galvivo.ormlite.model;

import org.json.JSONObject;

/**
 * A live room in a feed ("live" target). parse keeps the server's JSON of the room.
 */
public class Live implements java.io.Serializable {

    private String json;

    public void parse(JSONObject target) {
        json = target == null ? null : target.toString();
    }
}
