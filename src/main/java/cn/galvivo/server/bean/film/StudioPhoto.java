package cn.galvivo.server.bean.film;

import java.io.Serializable;

/**
 * A photo of the user's studio that a new album photo is made from (PhotoUtil.PhotoLoadTask hands
 * it to the Photo it makes). No file of the first commit holds this class; the build's callers
 * only pass it on, so it has no members yet.
 */
public class StudioPhoto implements Serializable {
    private static final long serialVersionUID = 1L;
}
