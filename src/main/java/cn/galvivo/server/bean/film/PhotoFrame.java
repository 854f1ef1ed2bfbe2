package cn.galvivo.server.bean.film;

import java.io.Serializable;
import java.util.List;

/** One frame of a photo-frame config: back and front layers, the photos it shows (by reference), their positions in each video frame and its text box. */
public class PhotoFrame implements Serializable {
    private static final long serialVersionUID = 1L;

    private ConfBack back;
    private ConfFront front;
    private List<PhotoReference> photoReferences;
    private List<VideoFrame> videoFrames;
    private ConfText text;

    public ConfBack getBack() {
        return back;
    }

    public ConfFront getFront() {
        return front;
    }

    public List<PhotoReference> getPhotoReferences() {
        return photoReferences;
    }

    public List<VideoFrame> getVideoFrames() {
        return videoFrames;
    }

    public ConfText getText() {
        return text;
    }
}
