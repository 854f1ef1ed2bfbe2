package cn.galvivo.modules.album_new.model.bean;

import java.io.Serializable;

/**
 * Recorded audio clip; it is ordered by startTime.
 */
public class RecordBean implements Serializable, Comparable<RecordBean> {
    private static final long serialVersionUID = 5283098228902774592L;

    public String path;//文件本地路径
    public String etag;//文件的etag
    public float start;
    public float end;
    public float startTime;//音频的开始时间
    public float endTime;//音频的结束时间

    @Override
    public String toString() {
        return "RecordBean{" +
                "path=" + path +
                ", etag=" + etag +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                '}';
    }

    /**
     * Start times are compared by value, so clips that start almost together are still ordered
     * by their exact start time and the ordering is transitive.
     */
    @Override
    public int compareTo(RecordBean o) {
        return Float.compare(startTime, o.startTime);
    }
}
