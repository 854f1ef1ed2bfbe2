package cn.galvivo.server.bean.film.parent;

/** A film file that has a logo (thumbnail) file beside it. */
public class CommonRefer extends ResourceFile {
    private static final long serialVersionUID = 1L;

    private String logoPath;
    private String logoEtag;

    public String getLogoPath() {
        return logoPath;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }

    public void setLogoEtag(String logoEtag) {
        this.logoEtag = logoEtag;
    }
}
