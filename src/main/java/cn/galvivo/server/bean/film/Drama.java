package cn.galvivo.server.bean.film;

import java.util.ArrayList;
import java.util.List;

/** A work's film description (its config file at a cloud path) and the audios it names. */
public class Drama {
    private String path;
    private List<ResourceAudio> audios = new ArrayList<>();

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public List<ResourceAudio> getAudios() {
        return audios;
    }
}
