package cn.galvivo.util.helper;

import app.config.AppConfig;
import cn.galvivo.bean.LocalImageInfo;
import cn.galvivo.bean.LocalMediaInfo;
import cn.galvivo.bean.LocalVideoInfo;
import cn.galvivo.util.MediaThumbUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * The media that LocalMediaLoader's media-store queries leave out (they skip the app's own
 * folders): photos and videos kept in the app's folders.
 */
public class MediaExtras {

    /** Photos in the app's photo folder. */
    public static ArrayList<LocalImageInfo> loadExtraImages() {
        ArrayList<LocalImageInfo> list = new ArrayList<>();
        for (File file : listFiles(AppConfig.photoDir)) {
            if (MediaThumbUtil.isImageFile(file.getAbsolutePath())) {
                list.add(fill(new LocalImageInfo(), file));
            }
        }
        return list;
    }

    /** Videos the app keeps in its video folder. */
    public static ArrayList<LocalVideoInfo> loadAppVideos() {
        return loadVideos(AppConfig.videoDir);
    }

    /** Videos the app shot, in its shoot folder. */
    public static ArrayList<LocalVideoInfo> loadExtraVideos() {
        return loadVideos(AppConfig.shootDir);
    }

    private static ArrayList<LocalVideoInfo> loadVideos(String dir) {
        ArrayList<LocalVideoInfo> list = new ArrayList<>();
        for (File file : listFiles(dir)) {
            if (MediaThumbUtil.isVideoFile(file.getAbsolutePath())) {
                list.add(fill(new LocalVideoInfo(), file));
            }
        }
        return list;
    }

    private static File[] listFiles(String dir) {
        File[] files = dir == null || dir.isEmpty() ? null : new File(dir).listFiles(File::isFile);
        return files == null ? new File[0] : files;
    }

    private static <T extends LocalMediaInfo> T fill(T info, File file) {
        info.setPath(file.getAbsolutePath());
        info.setName(file.getName());
        info.setSize((int) file.length());
        info.setBucket(file.getParentFile().getName());
        info.setCreateTime(new Date(file.lastModified()));
        return info;
    }
}
