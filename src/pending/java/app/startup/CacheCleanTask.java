/*
 * Deep cache cleaning as an AsyncTask: onPreExecute shows a progress dialog, doInBackground does
 * the work, and onPostExecute shows the freed size or a failure toast. The background pass first
 * deletes the records passed in and those with no mp4 path or a delete flag. It then builds one
 * shared keep set of paths relative to AppConfig.externalDir from surviving videos, albums and
 * drafts, including the files named inside their JSON or serialized configs. Materials are pruned
 * or reset, every file under a fixed list of folders that is neither in the keep set nor in the
 * bundled zips is deleted, and three folders are wiped. freedBytes adds up the sizes of deleted
 * files for the final message.
 */
package app.startup;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;

import app.callback.FragmentState;
import app.config.AppConfig;
import app.download.DownloadManager;
import app.richtext.ShortFilmCacheStore;
import app.tools.CrashReporter;
import app.tools.SlideCacheHandler;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.Photo;
import cn.galvivo.bean.config.TemplateBase;
import cn.galvivo.cache.SlideAlbumCache;
import cn.galvivo.cache.ThemesCache;
import cn.galvivo.modules.album_new.model.bean.DraftBean;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.album_new.model.bean.MusicBean;
import cn.galvivo.modules.album_new.model.bean.RecordBean;
import cn.galvivo.modules.short_film.bean.ShortFilmCache;
import cn.galvivo.modules.short_film.bean.ShortFilmJSONBean;
import cn.galvivo.modules.short_film.bean.local.LocalAudioJSONBean;
import cn.galvivo.modules.short_film.bean.local.LocalDataJSONBean;
import cn.galvivo.modules.short_film.bean.local.LocalPhotoBean;
import cn.galvivo.modules.short_film.bean.local.LocalScenariosJSONBean;
import cn.galvivo.ormlite.dao.AlbumDao;
import cn.galvivo.ormlite.dao.DraftDao;
import cn.galvivo.ormlite.dao.MaterialDao;
import cn.galvivo.ormlite.dao.VideoDao;
import cn.galvivo.ormlite.model.Album;
import cn.galvivo.ormlite.model.Draft;
import cn.galvivo.ormlite.model.Material;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.ui.handler.DraftHandler;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.EmptyCheckUtil;
import cn.galvivo.util.FileUtil;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.NumberFormatUtil;
import cn.galvivo.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CacheCleanTask extends AsyncTask<Object, Integer, Integer> {

    /**
     * Used as the host for the progress dialog and the toasts.
     */
    public Activity activity;
    /**
     * Called only when the clean finishes with result 1.
     */
    public FragmentState callback;
    /**
     * Lazily filled by loadZipFilePaths and reused for every later lookup once it is non-empty.
     */
    public List<String> zipPaths;
    public Dialog progressDialog;

    public CacheCleanTask(Activity activity, FragmentState callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Sum of file lengths read just before each delete call; written in the background and read in
     * onPostExecute.
     */
    public long freedBytes = 0;

    /**
     * Returns a flat list of leaves: regular files and empty directories. Example: a folder
     * holding b.txt and an empty folder c yields [b.txt, c], and the parent folder itself is not
     * listed.
     */
    public static List<File> collectFiles(File file, Set<String> excludeNames) {
        List<File> allFiles = new ArrayList<>();
        collectFilesInto(file, allFiles, excludeNames);
        return allFiles;
    }

    public static void collectFilesInto(File file, List<File> collector, Set<String> excludeNames) {
        // A null or missing path adds nothing.
        if (null == file || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            // The exclude check uses the simple name at every depth, the starting folder included,
            // and skips the whole subtree.
            if (!excludeNames.contains(file.getName())) {
                // Empty folders are collected so they can be deleted; non-empty folders are never
                // added, so they stay on disk even after all their files are removed.
                if (EmptyCheckUtil.isArrayEmpty(file.listFiles())) {
                    collector.add(file);
                    return;
                }
                for (File f : file.listFiles()) {
                    collectFilesInto(f, collector, excludeNames);
                }
            }
        } else {
            collector.add(file);
        }
    }

    /**
     * Deletes every leaf under externalDir + dirName whose relative path is in neither keepFiles
     * nor the bundled zip entry list, adding its length to freedBytes.
     */
    public final void clearUnusedFiles(String dirName, Set<String> keepFiles, Set<String> excludeDirs) {
        Set<String> deep = new HashSet<>();
        // Keep entries with a leading slash are rewritten without it, for example "/video/a.mp4"
        // becomes "video/a.mp4". Null entries are skipped here and left in the set.
        for (String s : keepFiles) {
            if (null != s && s.startsWith("/")) {
                deep.add(s);
            }
        }
        if (EmptyCheckUtil.isCollectionNotEmpty(deep)) {
            // This changes the caller's set in place, so the shared keepList stays normalized for
            // later calls.
            keepFiles.removeAll(deep);
            for (String s : deep) {
                keepFiles.add(s.substring(1));
            }
        }

        File fileDir = new File(AppConfig.externalDir + dirName);
        if (fileDir.exists()) {
            List<File> fileList = collectFiles(fileDir, excludeDirs);
            for (File file : fileList) {
                // Removing the externalDir text gives the same relative form as the keep entries,
                // for example <externalDir>video/a.mp4 becomes video/a.mp4.
                String fileName = file.getPath().replace(AppConfig.externalDir, "");
                // loadZipFilePaths is called per file but returns the cached list once it is
                // non-empty.
                if (!keepFiles.contains(fileName) && !loadZipFilePaths().contains(fileName)) {
                    freedBytes += file.length();
                    file.delete();
                }
            }
        }
    }

    /**
     * Takes an absolute path. listFiles returns null for a plain file or an unreadable path, so
     * that path is sized and deleted as a single file.
     */
    public final void deleteRecursively(String dirName) {
        File f = new File(dirName);
        File[] subFiles = f.listFiles();
        if (subFiles == null) {
            freedBytes += f.length();
            f.delete();
            return;
        }
        try {
            int len = subFiles.length;
            for (int i = 0; i < len; i++) {
                if (subFiles[i].isDirectory()) {
                    // Recursion builds the child path from dirName, so freedBytes also covers
                    // nested files.
                    deleteRecursively(dirName + File.separator + subFiles[i].getName());
                } else {
                    freedBytes += subFiles[i].length();
                    subFiles[i].delete();
                }
            }
            // The folder is deleted only after its children; an exception part way through is
            // logged and leaves the rest in place.
            f.delete();
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    @Override
    public Integer doInBackground(Object... params) {

        // Pending draft state is cleared before any record or file is touched.
        DraftHandler.INS.clearDraft();

        if (EmptyCheckUtil.isArrayNotEmpty(params)) {
            // params[0] must be an ArrayList; only Video, Album and Draft elements are deleted,
            // and other types are ignored.
            ArrayList<Object> objects = (ArrayList<Object>) params[0];
            for (Object object : objects) {
                if (object instanceof Video) {
                    VideoDao.getInstance().delete((Video) object);
                } else if (object instanceof Album) {
                    AlbumDao.getInstance().delete((Album) object);
                } else if (object instanceof Draft) {
                    DraftDao.getInstance().delete((Draft) object);
                }
            }
        }

        try {

            // Holds relative paths to keep; null values from getters may be added and are harmless
            // for the later lookups.
            Set<String> keepList = new HashSet<>();

            //处理视频
            List<Video> videos = VideoDao.getInstance().findByTypeAndWhoId(5, null);
            // Records with an empty mp4 path or a set delete flag are removed. For the others the
            // logo, config, mp4, photo zip and the mp4's .json and .ser siblings are kept, for
            // example video/x.mp4 also keeps video/x.json and video/x.ser.
            List<Video> toDeleteVideos = new ArrayList<>();
            for (Video video : videos) {
                if (EmptyCheckUtil.isStringEmpty(video.getMp4Path())) {
                    toDeleteVideos.add(video);
                } else if (video.getDeleteFlag()) {
                    toDeleteVideos.add(video);
                } else {
                    keepList.add(video.getLogoPath());
                    keepList.add(video.getConfigPath());
                    keepList.add(video.getMp4Path());
                    keepList.add(video.getMp4Path().replace(".mp4", ".json"));
                    keepList.add(video.getMp4Path().replace(".mp4", ".ser"));

                    keepList.add(video.getPhotoZip());
                }
            }

            VideoDao.getInstance().delete(toDeleteVideos);
            // Afterwards videos holds only survivors, which collectVideoFiles scans later.
            videos.removeAll(toDeleteVideos);

            //处理全部视频记录
            List<Video> slides = VideoDao.getInstance().findAll();
            // Second pass over all video records with the same delete rules, but only the logo and
            // mp4 are kept.
            List<Video> toDeleteSlides = new ArrayList<>();
            for (Slide slide : slides) {
                if (EmptyCheckUtil.isStringEmpty(slide.getMp4Path())) {
                    toDeleteSlides.add((Video) slide);
                } else if (slide.getDeleteFlag()) {
                    toDeleteSlides.add((Video) slide);
                } else {
                    keepList.add(slide.getLogoPath());
                    keepList.add(slide.getMp4Path());
                }
            }

            VideoDao.getInstance().delete(toDeleteSlides);
            slides.removeAll(toDeleteSlides);

            //处理相册
            List<Album> albums = AlbumDao.getInstance().findAll();
            // Albums follow the same rules and keep the same paths as the first video pass.
            List<Album> toDeleteAlbums = new ArrayList<>();
            for (Slide slide : albums) {
                if (EmptyCheckUtil.isStringEmpty(slide.getMp4Path())) {
                    toDeleteAlbums.add((Album) slide);
                } else if (slide.getDeleteFlag()) {
                    toDeleteAlbums.add((Album) slide);
                } else {
                    keepList.add(slide.getLogoPath());
                    keepList.add(slide.getMp4Path());
                    keepList.add(slide.getMp4Path().replace(".mp4", ".json"));
                    keepList.add(slide.getMp4Path().replace(".mp4", ".ser"));

                    keepList.add(slide.getPhotoZip());
                }
            }

            AlbumDao.getInstance().delete(toDeleteAlbums);
            albums.removeAll(toDeleteAlbums);

            //处理草稿
            List<Draft> drafts = DraftDao.getInstance().findAll();
            // Drafts are never deleted here; their config, ser and logo paths are always kept.
            for (Draft draft : drafts) {
                keepList.add(draft.getConfigPath());
                keepList.add(draft.getSerPath());
                keepList.add(draft.getLogoPath());
            }

            // materials collects material codes from short-film scenes. activityCodeSet is never
            // filled in this method, so the template loop below clears the flags on every
            // template.
            Set<String> materials = new HashSet<>();
            Set<String> activityCodeSet = new HashSet<>();
            for (Video video : videos) {
                if (EmptyCheckUtil.isStringEmpty(video.getMp4Path())) {
                    continue;
                }
                collectVideoFiles(video, keepList, materials);
            }

            for (Album album : albums) {
                if (EmptyCheckUtil.isStringEmpty(album.getMp4Path())) {
                    continue;
                }
                collectAlbumKeepFiles(album, keepList);
            }

            for (Draft draft : drafts) {
                keepList.add(draft.getLogoPath());
                keepList.add(draft.getConfigPath());
                keepList.add(draft.getSerPath());
                // Slide type 8 keeps draft-bean and album-photo files, 4396 keeps short-film
                // files, and any other type keeps only the three paths above.
                if (8 == draft.getSlideType()) {
                    collectDraftKeepFiles(draft, keepList);
                } else if (4396 == draft.getSlideType()) {
                    collectDraftShortFilmFiles(draft, keepList, materials);
                }
            }

            //处理素材
            List<Material> materialList = MaterialDao.getInstance().find(7);
            for (Material material : materialList) {
                if (!materials.contains(material.getMaterialCode())) {
                    MaterialDao.getInstance().delete(material);
                }
            }

            //处理活动模板
            ThemesCache themesCache = ThemesCache.INS;
            if (EmptyCheckUtil.isCollectionNotEmpty(themesCache.getTemplateList())) {
                List<TemplateBase> templateLists = themesCache.getTemplateList();
                for (TemplateBase base : templateLists) {
                    if (!activityCodeSet.contains(base.getId())) {
                        base.setValid(false);
                        base.setAnyed(false);
                        base.setValidated(false);
                    }
                }
            }

            //处理下载中的任务
            DownloadManager.getInstance().clearTasks();

            // These materials stay in the database but are marked not downloaded; their files are
            // not in keepList, so files under the scanned folders are deleted below.
            List<Material> mats = new ArrayList<>();
            mats.addAll(MaterialDao.getInstance().find(1));
            mats.addAll(MaterialDao.getInstance().find(3));
            mats.addAll(MaterialDao.getInstance().find(4));
            mats.addAll(MaterialDao.getInstance().find(5));
            mats.addAll(MaterialDao.getInstance().find(6));
            mats.addAll(MaterialDao.getInstance().find(21));

            for (Material material : mats) {
                material.setDownloaded(false);
                MaterialDao.getInstance().update(material);
            }

            // Rows of these material types are deleted outright.
            List<Material> shortVideoList = new ArrayList<>();
            shortVideoList.addAll(MaterialDao.getInstance().find(111));
            shortVideoList.addAll(MaterialDao.getInstance().find(112));
            shortVideoList.addAll(MaterialDao.getInstance().find(113));
            shortVideoList.addAll(MaterialDao.getInstance().find(114));
            shortVideoList.addAll(MaterialDao.getInstance().find(115));
            MaterialDao.getInstance().delete(shortVideoList);

            // Every call gets a fresh empty exclude set, so no subfolder is skipped. Deletion runs
            // only after keepList is complete.
            clearUnusedFiles("album", keepList, new HashSet<String>());
            clearUnusedFiles("video", keepList, new HashSet<String>());
            clearUnusedFiles("video2", keepList, new HashSet<String>());
            clearUnusedFiles("short", keepList, new HashSet<String>());
            clearUnusedFiles("draft", keepList, new HashSet<String>());
            clearUnusedFiles("scenes", keepList, new HashSet<String>());
            clearUnusedFiles("photos", keepList, new HashSet<String>());
            clearUnusedFiles("events", keepList, new HashSet<String>());
            clearUnusedFiles("cache", keepList, new HashSet<String>());
            clearUnusedFiles("tmp", keepList, new HashSet<String>());
            clearUnusedFiles("self", keepList, new HashSet<String>());
            clearUnusedFiles("user", keepList, new HashSet<String>());
            clearUnusedFiles("users", keepList, new HashSet<String>());
            // With an empty keep set, every file under the sibling gles folder is deleted unless
            // it appears in the bundled zip entries.
            clearUnusedFiles("../gles", new HashSet<String>(), new HashSet<String>());
            // These folders are wiped completely, the folders themselves included.
            deleteRecursively(AppConfig.apkDir);
            deleteRecursively(AppConfig.barrageDir);
            deleteRecursively(AppConfig.lyricDir);
        } catch (NullPointerException e) {
            CrashReporter.writeExceptionAsync("deep_clear_exception", e);
            LogUtil.e(e);
            return -1;
        }

        return 1;
    }

    // 内置资源包里的文件路径，清理时保留
    public final List<String> loadZipFilePaths() {
        // Each bundled asset zip is copied to externalDir, its entry paths are read, and the
        // temporary copy is deleted. The entries are compared with relative file paths in
        // clearUnusedFiles.
        if (EmptyCheckUtil.isCollectionEmpty(zipPaths)) {
            zipPaths = new ArrayList<>();
            FileUtil.copyAssetsToSdcard(MyApplication.getAppContext(), "colorv.zip", AppConfig.externalDir + "colorv.zip");
            zipPaths.addAll(FileUtil.INS.getZipFilePath(AppConfig.externalDir + "colorv.zip"));
            new File(AppConfig.externalDir + "colorv.zip").delete();

            FileUtil.copyAssetsToSdcard(MyApplication.getAppContext(), "inner.zip", AppConfig.externalDir + "inner.zip");
            zipPaths.addAll(FileUtil.INS.getZipFilePath(AppConfig.externalDir + "inner.zip"));
            new File(AppConfig.externalDir + "inner.zip").delete();
        }
        return zipPaths;
    }

    /**
     * The .json and .ser paths are derived from the mp4 path. If the .ser deserializes to a
     * SlideAlbumCache, the original and cropped paths of each photo are also kept.
     */
    public final void collectAlbumKeepFiles(Album album, Set<String> keepList) {

        String configPath = album.getMp4Path();
        String jsonPath = FilePathUtil.resolvePath(configPath.replace(".mp4", ".json"));
        String serPath = FilePathUtil.resolvePath(configPath.replace(".mp4", ".ser"));

        collectDraftBeanFiles(jsonPath, serPath, keepList);

        Object object = SlideCacheHandler.loadObject(serPath);
        if (null != object && object instanceof SlideAlbumCache) {
            SlideAlbumCache slideAlbumCache = (SlideAlbumCache) object;
            if (EmptyCheckUtil.isCollectionNotEmpty(slideAlbumCache.getPhotos())) {
                for (Photo photo : slideAlbumCache.getPhotos()) {
                    keepList.add(FilePathUtil.stripBasePrefix(photo.getOrigPath()));
                    keepList.add(FilePathUtil.stripBasePrefix(photo.getCropedSquarePath()));
                }
            }
        }
    }

    /**
     * Same as collectAlbumKeepFiles, but it uses the draft's stored config and ser paths instead
     * of deriving them from an mp4 path.
     */
    public final void collectDraftKeepFiles(Draft draft, Set<String> keepList) {
        String jsonPath = FilePathUtil.resolvePath(draft.getConfigPath());
        String serPath = FilePathUtil.resolvePath(draft.getSerPath());
        collectDraftBeanFiles(jsonPath, serPath, keepList);

        Object object = SlideCacheHandler.loadObject(serPath);
        if (null != object && object instanceof SlideAlbumCache) {
            SlideAlbumCache slideAlbumCache = (SlideAlbumCache) object;
            if (EmptyCheckUtil.isCollectionNotEmpty(slideAlbumCache.getPhotos())) {
                for (Photo photo : slideAlbumCache.getPhotos()) {
                    keepList.add(FilePathUtil.stripBasePrefix(photo.getOrigPath()));
                    keepList.add(FilePathUtil.stripBasePrefix(photo.getCropedSquarePath()));
                }
            }
        }
    }

    /**
     * Tries the JSON draft first and falls back to the serialized one. Nothing is kept if both
     * fail. A .ser file that holds some other type is treated as a failed read.
     */
    public final void collectDraftBeanFiles(String jsonPath, String serPath, Set<String> keepList) {
        DraftBean draftBean = SlideCacheHandler.loadDraft(jsonPath);
        if (null == draftBean) {
            Object object = SlideCacheHandler.loadObject(serPath);
            draftBean = object instanceof DraftBean ? (DraftBean) object : null;
        }
        if (null == draftBean) {
            return;
        }

        // Media paths are kept only when they lie under externalDir; the music and record paths
        // below are stripped and kept without that check.
        if (EmptyCheckUtil.isCollectionNotEmpty(draftBean.selectMediaList)) {
            for (MediaInfo mediaInfo : draftBean.selectMediaList) {
                if (EmptyCheckUtil.isStringNotEmpty(mediaInfo.videoPath) && mediaInfo.videoPath.startsWith(AppConfig.externalDir)) {
                    keepList.add(FilePathUtil.stripBasePrefix(mediaInfo.videoPath));
                }
                if (EmptyCheckUtil.isStringNotEmpty(mediaInfo.imagePath) && mediaInfo.imagePath.startsWith(AppConfig.externalDir)) {
                    keepList.add(FilePathUtil.stripBasePrefix(mediaInfo.imagePath));
                }
                if (EmptyCheckUtil.isStringNotEmpty(mediaInfo.imageTempPath) && mediaInfo.imageTempPath.startsWith(AppConfig.externalDir)) {
                    keepList.add(FilePathUtil.stripBasePrefix(mediaInfo.imageTempPath));
                }
            }
        }

        // Each non-empty audio and lyric path of the main music bean is kept.
        if (null != draftBean.mvMusicBean) {
            if (EmptyCheckUtil.isStringNotEmpty(draftBean.mvMusicBean.audio_path)) {
                keepList.add(FilePathUtil.stripBasePrefix(draftBean.mvMusicBean.audio_path));
            }
            if (EmptyCheckUtil.isStringNotEmpty(draftBean.mvMusicBean.lrc_path)) {
                keepList.add(FilePathUtil.stripBasePrefix(draftBean.mvMusicBean.lrc_path));
            }
            if (EmptyCheckUtil.isStringNotEmpty(draftBean.mvMusicBean.krc_path)) {
                keepList.add(FilePathUtil.stripBasePrefix(draftBean.mvMusicBean.krc_path));
            }
            if (EmptyCheckUtil.isStringNotEmpty(draftBean.mvMusicBean.krc_jieba_path)) {
                keepList.add(FilePathUtil.stripBasePrefix(draftBean.mvMusicBean.krc_jieba_path));
            }
            if (EmptyCheckUtil.isStringNotEmpty(draftBean.mvMusicBean.lrc_jieba_path)) {
                keepList.add(FilePathUtil.stripBasePrefix(draftBean.mvMusicBean.lrc_jieba_path));
            }
        }

        // The same five path fields are kept for every music bean in the list.
        if (EmptyCheckUtil.isCollectionNotEmpty(draftBean.musicBeanList)) {
            for (MusicBean musicBean : draftBean.musicBeanList) {
                if (EmptyCheckUtil.isStringNotEmpty(musicBean.musicPath)) {
                    keepList.add(FilePathUtil.stripBasePrefix(musicBean.musicPath));
                }
                if (EmptyCheckUtil.isStringNotEmpty(musicBean.lrc_path)) {
                    keepList.add(FilePathUtil.stripBasePrefix(musicBean.lrc_path));
                }
                if (EmptyCheckUtil.isStringNotEmpty(musicBean.krc_path)) {
                    keepList.add(FilePathUtil.stripBasePrefix(musicBean.krc_path));
                }
                if (EmptyCheckUtil.isStringNotEmpty(musicBean.krc_jieba_path)) {
                    keepList.add(FilePathUtil.stripBasePrefix(musicBean.krc_jieba_path));
                }
                if (EmptyCheckUtil.isStringNotEmpty(musicBean.lrc_jieba_path)) {
                    keepList.add(FilePathUtil.stripBasePrefix(musicBean.lrc_jieba_path));
                }
            }
        }

        if (EmptyCheckUtil.isCollectionNotEmpty(draftBean.recordBeanList)) {
            for (RecordBean recordBean : draftBean.recordBeanList) {
                if (EmptyCheckUtil.isStringNotEmpty(recordBean.path)) {
                    keepList.add(FilePathUtil.stripBasePrefix(recordBean.path));
                }
            }
        }
    }

    /**
     * Race "new_album" reads a draft bean and race "video" reads a short-film cache; other races
     * add nothing beyond what doInBackground already kept.
     */
    public final void collectVideoFiles(Video video, Set<String> keepList, Set<String> materials) {

        if ("new_album".equals(video.getRace())) {
            String configPath = FilePathUtil.resolvePath(video.getConfigPath());
            String jsonPath = configPath;
            // The stored config path is used as JSON only if it ends in .json and passes
            // isValidFile. Otherwise it is derived from the mp4, so video/a.mp4 gives
            // video/a.json.
            if (!configPath.endsWith(".json") || !FileUtil.isValidFile(configPath)) {
                jsonPath = FilePathUtil.resolvePath(video.getMp4Path().replace(".mp4", ".json"));
            }

            String serPath = FilePathUtil.resolvePath(video.getMp4Path().replace(".mp4", ".ser"));

            collectDraftBeanFiles(jsonPath, serPath, keepList);
        } else if ("video".equals(video.getRace())) {
            String configPath = FilePathUtil.resolvePath(video.getConfigPath());
            String jsonPath = configPath;
            if (!configPath.endsWith(".json") || !FileUtil.isValidFile(configPath)) {
                jsonPath = FilePathUtil.resolvePath(video.getMp4Path().replace(".mp4", ".json"));
            }
            String serPath = FilePathUtil.resolvePath(video.getMp4Path().replace(".mp4", ".ser"));

            collectShortFilmFiles(jsonPath, serPath, keepList, materials);
        }

    }

    /**
     * Reads the short-film cache from JSON, falling back to the .ser file. It returns early if
     * neither exists or the cache has no film body. Each scene type keeps its own media fields,
     * and the material codes of its video, background video and photos go into materials.
     */
    public final void collectShortFilmFiles(String jsonPath, String serPath, Set<String> keepList, Set<String> materials) {
        ShortFilmCache shortFilmCache = ShortFilmCacheStore.getInstance().readShortFilmCache(jsonPath);
        if (null == shortFilmCache) {
            shortFilmCache = ShortFilmCacheStore.getInstance().readShortFilmCache(serPath);
        }
        if (null == shortFilmCache) {
            return;
        }
        ShortFilmJSONBean shortVideo = shortFilmCache.mShortFilmJSON;
        if (null == shortVideo) {
            return;
        }
        shortFilmCache.mShortFilmJSON = shortVideo;

        if (EmptyCheckUtil.isCollectionNotEmpty(shortVideo.scenarios)) {
            for (LocalScenariosJSONBean scenariosJSONBean : shortVideo.scenarios) {

                // The scene's vista path is kept before the data null check, so a scene without
                // data still keeps it.
                if (EmptyCheckUtil.isStringNotEmpty(scenariosJSONBean.vista_path) && scenariosJSONBean.vista_path.startsWith(AppConfig.externalDir)) {
                    keepList.add(FilePathUtil.stripBasePrefix(scenariosJSONBean.vista_path));
                }

                if (null == scenariosJSONBean.data) {
                    continue;
                }
                // Material codes are collected for every scene type, unknown types included.
                if (EmptyCheckUtil.isStringNotEmpty(scenariosJSONBean.data.material_code)) {
                    materials.add(scenariosJSONBean.data.material_code);
                }
                if (null != scenariosJSONBean.data.background_video && EmptyCheckUtil.isStringNotEmpty(scenariosJSONBean.data.background_video.material_code)) {
                    materials.add(scenariosJSONBean.data.background_video.material_code);
                }

                if ("header".equals(scenariosJSONBean.type)) {
                    LocalDataJSONBean localDataJSONBean = scenariosJSONBean.data;
                    if (null != localDataJSONBean.background_video && null != localDataJSONBean.background_video.path && localDataJSONBean.background_video.path.startsWith(AppConfig.externalDir)) {
                        keepList.add(FilePathUtil.stripBasePrefix(localDataJSONBean.background_video.path));
                    }
                } else if ("video".equals(scenariosJSONBean.type)) {
                    LocalDataJSONBean localDataJSONBean = scenariosJSONBean.data;
                    if (null != localDataJSONBean.path && localDataJSONBean.path.startsWith(AppConfig.externalDir)) {
                        keepList.add(FilePathUtil.stripBasePrefix(localDataJSONBean.path));
                    }
                } else if ("photo".equals(scenariosJSONBean.type)) {
                    LocalDataJSONBean localDataJSONBean = scenariosJSONBean.data;
                    if (null != localDataJSONBean.background_video && null != localDataJSONBean.background_video.path && localDataJSONBean.background_video.path.startsWith(AppConfig.externalDir)) {
                        keepList.add(FilePathUtil.stripBasePrefix(localDataJSONBean.background_video.path));
                    }
                    if (EmptyCheckUtil.isCollectionNotEmpty(localDataJSONBean.photos)) {
                        for (LocalPhotoBean photoBean : localDataJSONBean.photos) {
                            if (null != photoBean.path && photoBean.path.startsWith(AppConfig.externalDir)) {
                                keepList.add(FilePathUtil.stripBasePrefix(photoBean.path));
                            }
                            if (EmptyCheckUtil.isStringNotEmpty(photoBean.material_code)) {
                                materials.add(photoBean.material_code);
                            }
                        }
                    }
                } else if ("text".equals(scenariosJSONBean.type)) {
                    LocalDataJSONBean localDataJSONBean = scenariosJSONBean.data;
                    if (null != localDataJSONBean.background_video && null != localDataJSONBean.background_video.path && localDataJSONBean.background_video.path.startsWith(AppConfig.externalDir)) {
                        keepList.add(FilePathUtil.stripBasePrefix(localDataJSONBean.background_video.path));
                    }
                } else if ("ae".equals(scenariosJSONBean.type)) {
                    LocalDataJSONBean localDataJSONBean = scenariosJSONBean.data;
                    if (null != localDataJSONBean.background_video && null != localDataJSONBean.background_video.path && localDataJSONBean.background_video.path.startsWith(AppConfig.externalDir)) {
                        keepList.add(FilePathUtil.stripBasePrefix(localDataJSONBean.background_video.path));
                    }
                    // Besides the background video, ae scenes keep their text and mask videos when
                    // they lie under externalDir.
                    if (null != localDataJSONBean.text_video && localDataJSONBean.text_video.startsWith(AppConfig.externalDir)) {
                        keepList.add(FilePathUtil.stripBasePrefix(localDataJSONBean.text_video));
                    }
                    if (null != localDataJSONBean.mask_video && localDataJSONBean.mask_video.startsWith(AppConfig.externalDir)) {
                        keepList.add(FilePathUtil.stripBasePrefix(localDataJSONBean.mask_video));
                    }
                }
            }
        }

        // Audio paths are kept without the externalDir check used for scene media.
        if (EmptyCheckUtil.isCollectionNotEmpty(shortVideo.audios)) {
            for (LocalAudioJSONBean audio : shortVideo.audios) {
                if (EmptyCheckUtil.isStringNotEmpty(audio.path)) {
                    keepList.add(FilePathUtil.stripBasePrefix(audio.path));
                }
                if (EmptyCheckUtil.isStringNotEmpty(audio.lyrics_path)) {
                    keepList.add(FilePathUtil.stripBasePrefix(audio.lyrics_path));
                }
                if (EmptyCheckUtil.isStringNotEmpty(audio.krc_jieba_path)) {
                    keepList.add(FilePathUtil.stripBasePrefix(audio.krc_jieba_path));
                }
                if (EmptyCheckUtil.isStringNotEmpty(audio.lrc_jieba_path)) {
                    keepList.add(FilePathUtil.stripBasePrefix(audio.lrc_jieba_path));
                }
            }
        }

        if (EmptyCheckUtil.isCollectionNotEmpty(shortVideo.records)) {
            for (RecordBean record : shortVideo.records) {
                if (EmptyCheckUtil.isStringNotEmpty(record.path)) {
                    keepList.add(FilePathUtil.stripBasePrefix(record.path));
                }
            }
        }
    }

    /**
     * Uses the draft's stored paths directly, with no fallback derived from an mp4 path.
     */
    public final void collectDraftShortFilmFiles(Draft draft, Set<String> keepList, Set<String> materials) {
        String jsonPath = FilePathUtil.resolvePath(draft.getConfigPath());
        String serPath = FilePathUtil.resolvePath(draft.getSerPath());

        collectShortFilmFiles(jsonPath, serPath, keepList, materials);
    }


    @Override
    public void onPreExecute() {
        // Runs on the UI thread before doInBackground starts.
        progressDialog = AppUtil.showProgressDialog(activity, MyApplication.getToString(R.string.clearing_cache));
    }

    @Override
    public void onPostExecute(Integer integer) {
        AppUtil.safeDismiss(progressDialog);
        // doInBackground returns only 1 or -1 normally, so one of these two branches runs.
        if (integer == 1) {
            String strSize;
            // Thresholds are strict. For example, 1536 bytes passes 1536 / 1024.0 = 1.5 to format
            // with suffix K, while exactly 1024 bytes prints as 1024B.
            if (freedBytes > 1024 * 1024 * 1024) {
                strSize = NumberFormatUtil.format((freedBytes / 1024.0 / 1024.0 / 1024.0)) + "G";
            } else if (freedBytes > 1024 * 1024) {
                strSize = NumberFormatUtil.format((freedBytes / 1024.0 / 1024.0)) + "M";
            } else if (freedBytes > 1024) {
                strSize = NumberFormatUtil.format((freedBytes / 1024.0)) + "K";
            } else {
                strSize = freedBytes + "B";
            }
            ToastUtil.showShortToast(activity, MyApplication.getToString(R.string.you_saved) + strSize + MyApplication.getToString(R.string.memory));
            // The callback runs only on success.
            if (null != callback)
                callback.call();
        } else if (integer == -1) {
            ToastUtil.showShortToast(activity, MyApplication.getToString(R.string.clean_cache_failed));
        }
    }

}
