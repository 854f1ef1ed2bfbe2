package cn.galvivo.bean;

import java.io.Serializable;

import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ormlite.model.Video;

/**
 * What a detail screen hands back to VideoActionHandler.onActivityResult: the work the pending
 * action (make-as, menu action) was started for.
 */
public class AdInfo implements Serializable {
    /** The video a make-as flow was started for. */
    public Video video;
    /** The work the "more" menu was opened for. */
    public Slide slide;
}
