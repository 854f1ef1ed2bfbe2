/*
 * One segment of a photo render: type, path, etag, crop rect and rotation.
 */
package cn.galvivo.modules.short_film.bean.cloud;

public class CloudPhotoSegmentBean {

    public String type;
    public String path;
    public String etag;
    public Rect rect;
    public int rotate;

    @Override
    public String toString() {
        // rect prints in the default Object form because Rect overrides no toString.
        return "CloudPhotoSegmentBean{" +
                "type='" + type + '\'' +
                ", path='" + path + '\'' +
                ", etag='" + etag + '\'' +
                ", rect=" + rect +
                ", rotate=" + rotate +
                '}';
    }

    /**
     * Rect fields have package access only, so code outside this package cannot read or set them
     * directly.
     */
    public static class Rect {

        int x;
        int y;
        int w;
        int h;

    }
}
