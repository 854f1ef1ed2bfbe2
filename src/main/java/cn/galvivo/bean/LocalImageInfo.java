package cn.galvivo.bean;

/**
 * A photo on the device with its EXIF orientation in degrees.
 */
public class LocalImageInfo extends LocalMediaInfo {

    private int orientation;

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
