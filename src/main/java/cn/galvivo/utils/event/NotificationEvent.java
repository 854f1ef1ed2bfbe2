package cn.galvivo.utils.event;

import org.json.JSONObject;

/**
 * A notification a web page or upload screen hands to the publish screens (its JSON, e.g. a topic
 * route under "data"). No file holds this class: written from its callers (HalfH5Activity,
 * MaterialUploadActivity post it; ShortFilmEncodeActivity and the other publish screens read msg).
 */
public class NotificationEvent {
    public JSONObject msg;

    public NotificationEvent(JSONObject msg) {
        this.msg = msg;
    }
}
