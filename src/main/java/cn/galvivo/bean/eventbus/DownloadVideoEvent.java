package cn.galvivo.bean.eventbus;

/**
 * Posted after a made video was saved to the gallery on publishing: whether it was a download of a
 * work (false for the maker's own file), whether the save succeeded, and the video's path, cover and
 * duration.
 */
public class DownloadVideoEvent {
    public boolean realDownload;
    public boolean saveSuccess;
    public String videoPath;
    public String coverPath;
    public int duration;

    public DownloadVideoEvent(boolean realDownload, boolean saveSuccess, String videoPath, String coverPath, int duration) {
        this.realDownload = realDownload;
        this.saveSuccess = saveSuccess;
        this.videoPath = videoPath;
        this.coverPath = coverPath;
        this.duration = duration;
    }
}
