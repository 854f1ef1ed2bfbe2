/*
 * Plain data object for a music choice: start and end times, a path and the chosen music bean.
 */
package cn.galvivo.modules.short_video_record.model;

import cn.galvivo.bean.MusicNetBeanResponse;

public class SVMusicSelectEvent {
    public int startTime;
    public int endTime;
    public String path;
    public MusicNetBeanResponse.MusicBean musicBean;
}
