package event;

import org.json.JSONObject;

/**
 * Result of a share, posted on the EventBus: {"option": ..., "data": {success, id, kind, place,
 * channel}}.
 */
public class ShareEvent2 {
    public JSONObject data;

    public ShareEvent2(JSONObject data) {
        this.data = data;
    }
}
