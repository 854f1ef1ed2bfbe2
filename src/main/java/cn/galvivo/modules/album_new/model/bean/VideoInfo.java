/*
 * Plain holder for a video's duration, width and height.
 */
package cn.galvivo.modules.album_new.model.bean;

public class VideoInfo {
    public float videoDuration;
    public int videoWidth;
    public int videoHeight;
}
