/*
 * Template that adds a head config and a list of video configs; both fields are transient, so Java
 * serialization skips them and they come back null.
 */
package cn.galvivo.bean.config;

import java.util.List;

public class TemplateOpengl extends TemplateBase {
    private transient HeadConfig head;// 片头
    private transient List<VideoConfig> videos;

    public HeadConfig getHead() {
        return head;
    }

    public void setHead(HeadConfig head) {
        this.head = head;
    }

    public List<VideoConfig> getVideos() {
        return videos;
    }

    public void setVideos(List<VideoConfig> videos) {
        this.videos = videos;
    }
}
