package cn.galvivo.cache;

import cn.galvivo.server.bean.film.Drama;

import java.io.Serializable;

/**
 * A film kept on disk as a serialized object (SlideCacheHandler.loadObject/saveObject): its drama
 * (the scenarios) and the slide code naming it.
 */
public class SlideFilmCache implements Serializable {
    private Drama drama;
    private String slideCode;
    // The film's length, which DraftRestoreTask copies onto the restored draft
    public Integer duration;

    public Drama getDrama() {
        return drama;
    }

    public String getSlideCode() {
        return slideCode;
    }
}
