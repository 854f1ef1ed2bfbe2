package cn.galvivo.server.bean.film;

import java.io.Serializable;

import cn.galvivo.server.bean.film.parent.ResourceFile;

/** The back layer of a config: its video, its mask and how many frames (at 15 a second) it runs. */
public class ConfBack implements Serializable {
    private static final long serialVersionUID = 1L;

    private ResourceFile video;
    private ResourceFile mask;
    private Integer frameCount;

    public ResourceFile getVideo() {
        return video;
    }

    public void setVideo(ResourceFile video) {
        this.video = video;
    }

    public ResourceFile getMask() {
        return mask;
    }

    public void setMask(ResourceFile mask) {
        this.mask = mask;
    }

    public Integer getFrameCount() {
        return frameCount;
    }

    public void setFrameCount(Integer frameCount) {
        this.frameCount = frameCount;
    }
}
