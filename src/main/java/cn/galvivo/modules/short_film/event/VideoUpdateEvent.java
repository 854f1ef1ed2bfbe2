/*
 * Message event carrying clip edits: start and end times, rotation in degrees and a crop
 * CloudRect, each behind a getter and setter. The constructor sets none of them, so unset floats
 * read as 0 and rect reads as null. A receiver cannot tell an unset time or rotation from a real
 * 0.
 */
package cn.galvivo.modules.short_film.event;

import cn.galvivo.modules.short_film.bean.cloud.CloudRect;
import cn.galvivo.utils.event.EventBusMessage;

public class VideoUpdateEvent extends EventBusMessage {

    private float startTime;
    private float endTime;
    private float rotateDegree;
    private CloudRect rect;

    public VideoUpdateEvent(String msg) {
        super(msg);
    }

    public float getStartTime() {
        return startTime;
    }

    public void setStartTime(float startTime) {
        this.startTime = startTime;
    }

    public float getEndTime() {
        return endTime;
    }

    public void setEndTime(float endTime) {
        this.endTime = endTime;
    }

    public float getRotateDegree() {
        return rotateDegree;
    }

    public void setRotateDegree(float rotateDegree) {
        this.rotateDegree = rotateDegree;
    }

    public CloudRect getRect() {
        return rect;
    }

    public void setRect(CloudRect rect) {
        this.rect = rect;
    }

}
