/*
 * Field-less signal; the upload services answer it by dropping their head task and deleting its
 * video file.
 */
package cn.galvivo.modules.short_video_record.model;

public class SVUploadDeleteEvent {
    public SVUploadDeleteEvent(){

    }
}
