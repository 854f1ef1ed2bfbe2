/*
 * Carries a saved video and its thumbnail path; the record upload service posts it sticky after
 * the save step.
 */
package cn.galvivo.modules.short_video_record.model;

import cn.galvivo.ormlite.model.Video;

public class SVPrepareShareEvent{
    public String thumbPath;
    public Video video;
}
