/*
 * Plain holder for a video's pixel width, pixel height and duration.
 */
package cn.galvivo.module_publish.model.bean;

public class VideoInfo {
    public int videoWidth;
    public int videoHeight;
    public float videoDuration;
}
