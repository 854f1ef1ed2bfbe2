package videoedit;

import android.graphics.Bitmap;

import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;

import java.util.ArrayList;
import java.util.List;

/**
 * The short-video editor's shared state between the cutter and the editor screens: the editor
 * object, the clip's info and cut range, the cutter's thumbnails, and the preview listeners the
 * editor screen registers.
 */
public class VideoThumbnailManager {

    public interface PreviewListener {
        void onPreviewProgressWrapper(int ms);

        void onPreviewFinishedWrapper();
    }

    private static VideoThumbnailManager instance;

    private TXVideoEditer editer;
    private TXVideoEditConstants.TXVideoInfo videoInfo;
    private long startTime;
    private long endTime;
    private final List<Bitmap> thumbnails = new ArrayList<>();
    private final List<PreviewListener> listeners = new ArrayList<>();

    /** Hands the editor's preview progress and end to every registered listener. */
    private final TXVideoEditer.TXVideoPreviewListener previewListener = new TXVideoEditer.TXVideoPreviewListener() {
        @Override
        public void onPreviewProgress(int time) {
            for (PreviewListener l : new ArrayList<>(listeners)) l.onPreviewProgressWrapper(time);
        }

        @Override
        public void onPreviewFinished() {
            for (PreviewListener l : new ArrayList<>(listeners)) l.onPreviewFinishedWrapper();
        }
    };

    public static synchronized VideoThumbnailManager getInstance() {
        if (instance == null) instance = new VideoThumbnailManager();
        return instance;
    }

    public void registerListener(PreviewListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void unregisterListener(PreviewListener listener) {
        listeners.remove(listener);
    }

    /** The upload editor's name for registerListener. */
    public void addPreviewListener(PreviewListener listener) {
        registerListener(listener);
    }

    /** The upload editor's name for unregisterListener. */
    public void removePreviewListener(PreviewListener listener) {
        unregisterListener(listener);
    }

    public TXVideoEditer.TXVideoPreviewListener getPreviewListener() {
        return previewListener;
    }

    public TXVideoEditer getEditer() {
        return editer;
    }

    public void setEditer(TXVideoEditer editer) {
        this.editer = editer;
    }

    public TXVideoEditConstants.TXVideoInfo getVideoInfo() {
        return videoInfo;
    }

    /** The clip's info, as getVideoInfo. */
    public TXVideoEditConstants.TXVideoInfo getMediaInfo() {
        return videoInfo;
    }

    public void setVideoInfo(TXVideoEditConstants.TXVideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    public void setCutRange(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /** The upload editor's name for getStartTime. */
    public long getCutStartTime() {
        return startTime;
    }

    /** The upload editor's name for getEndTime. */
    public long getCutEndTime() {
        return endTime;
    }

    public void clearThumbnails() {
        thumbnails.clear();
    }

    public void addThumbnail(long timeMs, Bitmap bitmap) {
        thumbnails.add(bitmap);
    }

    public List<Bitmap> getThumbnails() {
        return thumbnails;
    }

    /** Forgets the editor, the clip and its thumbnails; the registered listeners stay. */
    public void reset() {
        editer = null;
        videoInfo = null;
        startTime = 0;
        endTime = 0;
        thumbnails.clear();
    }

    /** As reset, and the listeners go too. */
    public void release() {
        reset();
        listeners.clear();
    }
}
