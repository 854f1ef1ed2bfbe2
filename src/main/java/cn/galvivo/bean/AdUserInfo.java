package cn.galvivo.bean;

/**
 * What a post bar's feed row holds (a work, a status, a live, a comment, an ad): the rows' more
 * button is decided on it and the discussion pages from the seq of the last one.
 */
public interface AdUserInfo {
    /** Where the next page starts after this one; null for kinds that are not paged by seq. */
    default Object getSeq() {
        return null;
    }
}
