package cn.galvivo.server.bean.film.parent;

import java.io.Serializable;

/**
 * A file a film names: its path (relative to the app's resource folder, or a local path), its
 * etag (the file's MD5) and size. A path ending in ".gz" is a gzipped cloud file, fetched and
 * unpacked beside itself (ResourceDownloader.downloadResource).
 */
public class ResourceFile implements Serializable {
    private static final long serialVersionUID = 1L;

    private String path;
    private String etag;
    private Integer size;

    public ResourceFile() {
    }

    public ResourceFile(String path, int size, String etag) {
        this.path = path;
        this.size = size;
        this.etag = etag;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public Integer getSize() {
        return size;
    }

    public boolean isGzipFile() {
        return path != null && path.endsWith(".gz");
    }
}
