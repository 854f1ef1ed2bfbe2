package cn.galvivo.server.bean.film;

/**
 * A piece of music for a film, as ServerHandler.parseResourceAudio reads it (type 2, no category).
 * The type says where it lives: 1 a local file, 2 a cloud file, 3 a gzipped cloud file.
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
    private Integer type;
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

    public void setType(Integer type) {
        this.type = type;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getEtag() {
        return etag;
    }

    public Integer getType() {
        return type;
    }
}
