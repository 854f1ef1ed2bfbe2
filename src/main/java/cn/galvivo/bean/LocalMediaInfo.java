package cn.galvivo.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * One photo or video on the device, as LocalMediaLoader reads it from the media store (id -1 until
 * the store's id is known). Two items are equal when they name the same path, so the loader's sets
 * keep one item per file.
 */
public class LocalMediaInfo implements Serializable {

    private long id = -1L;
    private String path;
    private String name;
    private int size;
    private String bucket;
    private Date createTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return path != null && path.equals(((LocalMediaInfo) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
