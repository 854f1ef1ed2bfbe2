/*
 * Event that hands gallery picks back through the app's event bus. type is "photo" or "video", and
 * isAdd is a flag. The other fields carry file and thumbnail paths, rates, degrees, the trim
 * window, crop settings and the picked MediaInfo.
 */
package cn.galvivo.module_publish.model.bean;

import cn.galvivo.utils.event.EventBusMessage;

/**
 * 相册选取数据返回
 */
public class SelectPhotoAndVideoEvent extends EventBusMessage {

    public SelectPhotoAndVideoEvent(String eventName) {
        super(eventName);
    }

    public SelectPhotoAndVideoEvent(String eventName, String type, boolean isAdd) {
        super(eventName);
        this.type = type;
        this.isAdd = isAdd;
    }

    /**
     * Only this constructor sets the trim window and rotation. The other two constructors leave
     * start, end and videoRotateDegree at 0.
     */
    public SelectPhotoAndVideoEvent(String eventName, String type, boolean isAdd, float start, float end, int videoRotateDegree) {
        super(eventName);
        this.type = type;
        this.isAdd = isAdd;
        this.start = start;
        this.end = end;
        this.videoRotateDegree = videoRotateDegree;
    }

    /**
     * photo or video
     */
    public String type;

    public String videoFilepath;
    public String videoThumbPath;
    public String mRealVideoFilepath;
    public float videoDuration;
    public float videoBitRate;
    public float videoFrameRate;
    public MediaInfo mediaInfo;
    public String md5;

    public int picDegree;
    public int videoDegree;

    /**
     * 裁剪开始时间和结束时间
     */
    public float start, end;

    public int videoHeight;
    public int videoWidth;

    /**
     * 相册选择时的类型
     */
    public int mOpenType;
    public boolean isAdd;

    /**
     * 视频旋转角度
     */
    public int videoRotateDegree;
    /**
     * These crop fields are not set by any constructor and must be filled directly.
     */
    public int videoTop;
    public LocalVideoJSONBean.Rect rect;
    public int videoCropMode;

}
