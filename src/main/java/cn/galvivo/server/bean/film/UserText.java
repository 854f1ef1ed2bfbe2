package cn.galvivo.server.bean.film;

import java.io.Serializable;
import java.util.List;

/** Texts the user put on a video: the contents, colour, the video text config they use, where they stand and when they show (ms). */
public class UserText implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<String> contents;
    private Integer color;
    private VideoText videoText;
    private Position position;
    private Integer startTime;
    private Integer endTime;

    public List<String> getContents() {
        return contents;
    }

    public Integer getColor() {
        return color;
    }

    public VideoText getVideoText() {
        return videoText;
    }

    public Position getPosition() {
        return position;
    }

    public Integer getStartTime() {
        return startTime;
    }

    public Integer getEndTime() {
        return endTime;
    }
}
