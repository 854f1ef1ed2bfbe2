package cn.galvivo.bean.eventbus;

import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudRect;
import cn.galvivo.utils.event.EventBusMessage;

/**
 * A photo or video picked in the album screens ("type_photo" / "type_video"), posted on the EventBus to
 * the screen that asked for it: PhotoPreviewActivity's (event name, type), the choosers' (event name)
 * alone, and the video croppers' (event name, type, start, end, rotation) with the fields they fill (the
 * publish module's event holds the same fields).
 */
public class SelectPhotoAndVideoEvent extends EventBusMessage {

    /** photo or video */
    public String type;
    /** the rotation the photo editor set */
    public int picDegree;

    /** the picked item, with the rotation and crop the editor set */
    public MediaInfo mediaInfo;

    public String videoFilepath;
    public String videoThumbPath;
    public String mRealVideoFilepath;
    public float videoDuration;
    public float videoBitRate;
    public float videoFrameRate;
    public String md5;

    public int videoDegree;
    public float start, end;
    public int videoHeight;
    public int videoWidth;
    public int videoRotateDegree;
    /** the split-body picker page (openType) the item is for */
    public int mOpenType;
    public int videoTop;
    public CloudRect rect;
    public int videoCropMode;

    public SelectPhotoAndVideoEvent(String eventName) {
        super(eventName);
    }

    public SelectPhotoAndVideoEvent(String eventName, String type) {
        super(eventName);
        this.type = type;
    }

    public SelectPhotoAndVideoEvent(String eventName, String type, float start, float end, int videoRotateDegree) {
        super(eventName);
        this.type = type;
        this.start = start;
        this.end = end;
        this.videoRotateDegree = videoRotateDegree;
    }
}
