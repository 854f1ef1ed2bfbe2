package cn.galvivo.server.bean.film;

import java.io.Serializable;

import cn.galvivo.server.bean.film.parent.ResourceFile;

/** The front layer of a config: its video and how it is fused over the back (RenderConst.FusionType index). */
public class ConfFront implements Serializable {
    private static final long serialVersionUID = 1L;

    private int type;
    private ResourceFile video;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ResourceFile getVideo() {
        return video;
    }

    public void setVideo(ResourceFile video) {
        this.video = video;
    }
}
