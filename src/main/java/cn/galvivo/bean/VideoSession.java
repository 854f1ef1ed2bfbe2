package cn.galvivo.bean;

import cn.galvivo.ormlite.model.Slide;

/**
 * What a work's page keeps while the user saves the work to the phone: the work being saved, which
 * SlideExporter saves once the folder picker answers.
 */
public class VideoSession {
    public Slide settingVideo;
    /** The work whose making the user repeats (the story work page's 做同款, make_as). */
    public cn.galvivo.ormlite.model.Video makeVideo;
}
