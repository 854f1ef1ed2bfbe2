package presenter;

import java.util.ArrayList;
import java.util.List;

import app.config.AppConfig;
import app.splitbody.CropVideoUtil;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;

/**
 * Cuts the videos given to it (each MediaInfo's trim range and rotation) into new files, one at a
 * time, leaving each cut file's path in the item's videoTempPath.
 */
public class MediaEditor {
    private final List<MediaInfo> mediaInfos = new ArrayList<>();

    public void addMediaInfo(MediaInfo mediaInfo) {
        mediaInfos.add(mediaInfo);
    }

    /** Cuts every added video; returns when all are done. Not to be called on the main thread. */
    public void process() {
        for (MediaInfo mediaInfo : mediaInfos) {
            CropVideoUtil.cropVideo(mediaInfo, null, AppConfig.editDir);
        }
    }

    public void release() {
        mediaInfos.clear();
        CropVideoUtil.releaseEditor();
    }
}
