package cn.galvivo.utils.event;

import org.json.JSONObject;

/**
 * Posted on the event bus when a picker has put its picks in the MediaCache of {@code key}
 * (selected/cropped); a screen handles only its own key.
 */
public class SelectPhotosCompleteEvent {
    public String key;
    public JSONObject photoInfo;

    public SelectPhotosCompleteEvent(String key, JSONObject photoInfo) {
        this.key = key;
        this.photoInfo = photoInfo;
    }
}
