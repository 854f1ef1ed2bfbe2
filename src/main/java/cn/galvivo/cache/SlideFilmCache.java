package cn.galvivo.cache;

import cn.galvivo.server.bean.film.Drama;

import java.io.Serializable;

/**
 * A film kept on disk as a serialized object (SlideCacheHandler.loadObject/saveObject): its drama
 * (the scenarios) and the slide code naming it. No file holds this class: written from its callers
 * (SlideCacheHandler's checks), with the members they use.
 */
public class SlideFilmCache implements Serializable {
    private Drama drama;
    private String slideCode;
    // r4 works4: the film's length, which DraftRestoreTask copies onto the restored draft
    public Integer duration;

    public Drama getDrama() {
        return drama;
    }

    public String getSlideCode() {
        return slideCode;
    }
}
