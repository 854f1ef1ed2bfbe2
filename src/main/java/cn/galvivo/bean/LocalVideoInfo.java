package cn.galvivo.bean;

/**
 * A video on the device with its length in seconds.
 */
public class LocalVideoInfo extends LocalMediaInfo {

    private float duration;

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }
}
