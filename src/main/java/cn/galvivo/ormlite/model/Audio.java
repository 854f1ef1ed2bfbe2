/*
 * Holds one audio item's fields: name, artist, duration, code and seq, the path and etag of its
 * logo and its m4a, the m4a size, and faved and digested flags. It carries no database mapping and
 * is only a Serializable holder filled through its setters.
 */
package cn.galvivo.ormlite.model;


/**
 * Audio as the server sends it.
 */
public class Audio implements java.io.Serializable {

    /**
     * A fixed serialVersionUID keeps serialized copies readable after fields change.
     */
    private static final long serialVersionUID = 1L;

    private String artist;
    private Integer duration;
    /**
     * As a Boolean wrapper, faved can be null, which is not the same as false; a caller that
     * unboxes getFaved() in a condition throws a NullPointerException when it is null.
     */
    private Boolean faved;
    private String logoPath;
    private String m4aPath;
    private String name;
    private String seq;
    private String code;
    private Boolean digested;
    private String logoEtag;
    private String m4aEtag;
    private Integer m4aSize;

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Boolean getFaved() {
        return faved;
    }

    public void setFaved(Boolean faved) {
        this.faved = faved;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }

    public void setM4aPath(String m4aPath) {
        this.m4aPath = m4aPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDigested(Boolean digested) {
        this.digested = digested;
    }

    public String getLogoEtag() {
        return logoEtag;
    }

    public void setLogoEtag(String logoEtag) {
        this.logoEtag = logoEtag;
    }

    public void setM4aEtag(String m4aEtag) {
        this.m4aEtag = m4aEtag;
    }

    public void setM4aSize(Integer m4aSize) {
        this.m4aSize = m4aSize;
    }
}
