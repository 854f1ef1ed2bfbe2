/*
 * Holds one device track's title, artist, file path and display duration as plain strings, with
 * getters and setters that neither check nor convert them.
 */
package cn.galvivo.bean;

/**
 * A track on the device, as ShareMusicActivity lists it (its duration already written as
 * "mm:ss").
 */
public class LocalMusic {
    private String title;
    private String artist;
    private String path;
    /**
     * Kept as text, so sorting or adding by length needs it parsed back first.
     */
    private String duration;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
