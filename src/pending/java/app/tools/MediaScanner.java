/*
 * Walks a directory tree for image, video and audio paths, asks the system to media-scan each new
 * one, and returns them under the keys "image", "video" and "audio". scanLocalMedia builds lists
 * only for the types in the filter. collectMedia runs the recursive scanDirectory and then appends
 * videos from MediaExtras. Paths already in the cache are removed before scans are requested. The
 * FileVisitor is called for each entry the walk lists.
 */
package app.tools;

import android.graphics.BitmapFactory;

import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.LocalVideoInfo;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.MediaThumbUtil;
import cn.galvivo.util.SDCardUtil;
import cn.galvivo.util.helper.MediaExtras;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MediaScanner {

    public static HashMap<String, ArrayList<String>> scanLocalMedia(File file, List<String> filter, HashMap<String, List<String>> imageCache,
                                                                    FileVisitor visitor) {
        // A null or non-directory start falls back to the SD card root.
        if (file == null || !file.isDirectory()) {
            file = new File(SDCardUtil.INS.getSDPath());
        }
        HashMap<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
        // An empty filter returns an empty map. Otherwise a type missing from the filter keeps a
        // null list, which is still stored under its key.
        if (filter == null || filter.size() == 0) {
            return map;
        }
        ArrayList<String> imgs = null;
        ArrayList<String> videos = null;
        ArrayList<String> musics = null;
        if (filter.contains("image")) {
            imgs = new ArrayList<String>();
        }
        if (filter.contains("video")) {
            videos = new ArrayList<String>();
        }
        if (filter.contains("audio")) {
            musics = new ArrayList<String>();
        }
        collectMedia(file, imgs, videos, musics, visitor);
        // Cached paths are removed, so only new ones are scanned and returned. For example, found
        // images [a,b] with cached [a] yield [b].
        if (imageCache != null) {
            if (imgs != null && imageCache.get("image") != null) {
                imgs.removeAll(imageCache.get("image"));
            }
            if (videos != null && imageCache.get("video") != null) {
                videos.removeAll(imageCache.get("video"));
            }
            if (musics != null && imageCache.get("audio") != null) {
                musics.removeAll(imageCache.get("audio"));
            }
        }

        // Media scanner
        if (imgs != null) {
            // Requests one media scan per remaining path, images first, then videos, then audio.
            for (String i : imgs) {
                MyApplication mApplication = MyApplication.getAppContext();
                AppUtil.requestMediaScan(mApplication, i);
            }
        }
        if (videos != null) {
            for (String i : videos) {
                MyApplication mApplication = MyApplication.getAppContext();
                AppUtil.requestMediaScan(mApplication, i);
            }
        }
        if (musics != null) {
            for (String i : musics) {
                MyApplication mApplication = MyApplication.getAppContext();
                AppUtil.requestMediaScan(mApplication, i);
            }
        }
        map.put("image", imgs);
        map.put("video", videos);
        map.put("audio", musics);

        return map;
    }

    public static void scanDirectory(File dir, List<String> imgs, List<String> videos, List<String> musics,
                                      FileVisitor visitor) {
        if (dir == null) {
            return;
        }
        // Hidden directories and any path containing the package string are skipped, along with
        // everything under them.
        if (dir.isDirectory() && !dir.getName().startsWith(".") && !dir.getAbsolutePath().contains("cn.galvivo")) {
            if (imgs == null && videos == null && musics == null) {
                return;
            }
            File[] subDirs = dir.listFiles();
            if (subDirs == null) {
                return;
            }
            for (File subDir : subDirs) {
                // The visitor sees every entry, directories included, before it is classified.
                visitor.visit(subDir);
                if (subDir.isDirectory()) {
                    scanDirectory(subDir, imgs, videos, musics, visitor);
                } else if (imgs != null && MediaThumbUtil.isImageFile(subDir.getAbsolutePath())) {
                    // Images under /Android/data/ are never collected.
                    if (subDir.getAbsolutePath().contains("/Android/data/")) {
                        continue;
                    } else {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The bounds-only decode reads dimensions without loading pixels. An image
                        // is kept if either side is at least 200 px, or if its path ends in
                        // ".gif". For example, 150x250 is kept and 150x150 is dropped.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(subDir.getAbsolutePath(), options);
                        if (options.outWidth >= 200 || options.outHeight >= 200
                                || subDir.getAbsolutePath().endsWith(".gif")) {
                            imgs.add(subDir.getAbsolutePath());
                        }
                    }
                } else if (videos != null && MediaThumbUtil.isVideoFile(subDir.getAbsolutePath())) {
                    // Checks run image, then video, then audio, and the first match wins. A file
                    // is skipped for a type whose list is null.
                    videos.add(subDir.getAbsolutePath());
                } else if (musics != null && MediaThumbUtil.isAudioFile(subDir.getAbsolutePath())) {
                    musics.add(subDir.getAbsolutePath());
                }
            }
        }
    }

    public static void collectMedia(File sDir, List<String> imgs, List<String> videos, List<String> musics,
                                     FileVisitor visitor) {
        scanDirectory(sDir, imgs, videos, musics, visitor);
        if (videos != null) {
            // These videos are added before scanLocalMedia removes cached paths, so that filtering
            // covers them too. A path the walk also found is added a second time.
            List<LocalVideoInfo> vs = MediaExtras.getLocalVideos(visitor);
            for (LocalVideoInfo l : vs) {
                videos.add(l.getPath());
            }
        }
    }

    /**
     * Callback given each file or directory the walk lists; it is also passed to
     * MediaExtras.getLocalVideos.
     */
    public interface FileVisitor {
        void visit(File file);
    }
}
