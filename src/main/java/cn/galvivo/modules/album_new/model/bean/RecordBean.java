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
     * Start times within 0.001 of each other count as equal, so sorting stays stable for clips
     * that start almost together; for example 1.0004 and 1.0 compare as 0. Because of this
     * tolerance the ordering is not transitive near the threshold.
     */
    @Override
    public int compareTo(RecordBean o) {
        float v = startTime - o.startTime;
        if (Math.abs(v) < 1e-3) {
            return 0;
        }
        return v < 0 ? -1 : 1;
    }
}
