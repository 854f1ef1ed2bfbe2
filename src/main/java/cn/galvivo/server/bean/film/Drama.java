package cn.galvivo.server.bean.film;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A work's film description (its config file at a cloud path, with its etag): its scenarios and the
 * audios it names, the film's music, whether it is in MV mode, its renderer version and video type
 * ("film"...), the studio and post it belongs to.
 */
public class Drama implements Serializable {
    private static final long serialVersionUID = 1L;

    private String path;
    private String etag;
    private List<ResourceAudio> audios = new ArrayList<>();
    private ResourceAudio audio;
    private List<Scenario> scenarios;
    private Boolean hasZhemu;
    private boolean mvMode;
    private Integer version;
    private String videoType;
    private String studioId;
    private String postId;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getEtag() {
        return etag;
    }

    public List<ResourceAudio> getAudios() {
        return audios;
    }

    public void setAudios(List<ResourceAudio> audios) {
        this.audios = audios;
    }

    public ResourceAudio getAudio() {
        return audio;
    }

    public List<Scenario> getScenarios() {
        return scenarios;
    }

    public void setScenarios(List<Scenario> scenarios) {
        this.scenarios = scenarios;
    }

    public Boolean getHasZhemu() {
        return hasZhemu;
    }

    public void setHasZhemu(Boolean hasZhemu) {
        this.hasZhemu = hasZhemu;
    }

    public boolean getMvMode() {
        return mvMode;
    }

    public void setMvMode(boolean mvMode) {
        this.mvMode = mvMode;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public String getStudioId() {
        return studioId;
    }

    public void setStudioId(String studioId) {
        this.studioId = studioId;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }
}
