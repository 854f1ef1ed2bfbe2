/*
 * Sticky result of a short video upload: msg is "success" or "fail", and storage is the value held
 * by the uploaded video file.
 */
package cn.galvivo.modules.short_video_record.model;

import cn.galvivo.ormlite.model.Video;

public class ShortVideoUploadEvent {
    public String msg;
    public Video video;
    public String option;
    public String storage;

    public ShortVideoUploadEvent(String msg, Video video, String option, String storage) {
        this.msg = msg;
        this.video = video;
        this.option = option;
        this.storage = storage;
    }
}
