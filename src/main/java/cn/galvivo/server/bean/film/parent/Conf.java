package cn.galvivo.server.bean.film.parent;

/**
 * A material's config (cover, text, photo frame, normal video, transition, filter, video text):
 * MaterialConverter makes one from a stored Material row; the renderer version is the
 * material's renderer.
 */
public class Conf extends CommonRefer {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private Integer version;
    private String createTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
