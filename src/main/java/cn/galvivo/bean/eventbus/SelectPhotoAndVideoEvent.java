package cn.galvivo.bean.eventbus;

import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.utils.event.EventBusMessage;

/**
 * A photo or video picked in the album screens ("type_photo" / "type_video"), posted on the
 * EventBus to the screen that asked for it. No file of the first commit holds this class (the
 * publish module's SelectPhotoAndVideoEvent is another version with other constructors): written
 * from its callers, PhotoPreviewActivity's (event name, type).
 */
public class SelectPhotoAndVideoEvent extends EventBusMessage {

    /** photo or video */
    public String type;

    /** the picked item, with the rotation and crop the editor set */
    public MediaInfo mediaInfo;

    public SelectPhotoAndVideoEvent(String eventName, String type) {
        super(eventName);
        this.type = type;
    }
}
