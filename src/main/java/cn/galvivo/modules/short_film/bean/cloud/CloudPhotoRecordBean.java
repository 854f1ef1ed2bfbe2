/*
 * One audio record in a photo render request: source type, file path and etag, size, time range,
 * duration and a local flag.
 */
package cn.galvivo.modules.short_film.bean.cloud;

public class CloudPhotoRecordBean {

    /**
     * Starts as "cloud" for each new record.
     */
    public String type = "cloud";
    public String path;
    public String etag;
    public float size;
    public long file_size;
    public float start;
    public float end;
    public float duration;
    public boolean local;

    @Override
    public String toString() {
        return "CloudPhotoRecordBean{" +
                "type='" + type + '\'' +
                ", path='" + path + '\'' +
                ", etag='" + etag + '\'' +
                ", size=" + size +
                ", file_size=" + file_size +
                ", start=" + start +
                ", end=" + end +
                ", duration=" + duration +
                ", local=" + local +
                '}';
    }
}
