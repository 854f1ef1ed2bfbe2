package cn.galvivo.server.bean.film;

/**
 * A piece of music for a film, as ServerHandler.parseResourceAudio reads it (type 2, no category).
 */
public class ResourceAudio implements java.io.Serializable {
    public Boolean with_lyrics;
    public String url;

    private String catId;
    private String name;
    private String etag;
    private Integer length;
    private String path;
    private String singer;
    private Integer size;
    private Float start;
    private int type;
    private String seq;

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public void setLength(Integer length) {
        this.length = length;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public void setStart(Float start) {
        this.start = start;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }
}
