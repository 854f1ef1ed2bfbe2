/*
 * Event sent back after an item is edited a second time. It carries trim times, rotation, crop
 * matrix and crop path, a new thumbnail and duration, a delete flag, and picture crop edges.
 */
package cn.galvivo.module_publish.model.bean;

import cn.galvivo.module_publish.utils.SerObjects;
import cn.galvivo.utils.event.EventBusMessage;

/**
 * 二次编辑返回
 */
public class UpdatePhotoAndVideoEvent extends EventBusMessage {

    public float startTime;
    public float endTime;
    public int rotateDegree;

    public String type;
    public boolean isDelete;

    public SerObjects.SerMatrix cropImageMatrix;
    public boolean videoCrop;
    public String imageCropPath;
    public String cropVideoThumb;
    public float videoDuration;
    public int picRotateCount;
    public int videoDegree;
    /**
     * Starts at -1, the same default as MediaInfo.videoTop.
     */
    public int videoTop = -1;

    public int picTop;
    public int picLeft;
    public int picBottom;
    public int picRight;

    public UpdatePhotoAndVideoEvent(String eventName) {
        super(eventName);
    }
}
