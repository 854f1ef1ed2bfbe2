package cn.galvivo.utils.event;

import org.json.JSONObject;

/**
 * A notification a web page or upload screen hands to the publish screens (its JSON, e.g. a topic
 * route under "data").
 */
public class NotificationEvent {
    public JSONObject msg;

    public NotificationEvent(JSONObject msg) {
        this.msg = msg;
    }
}
