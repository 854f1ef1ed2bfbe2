/*
 * Collects local music tracks as MusicBean entries from two sources: the system MediaStore audio
 * table and a recursive walk of the SD card directory. loadMediaStoreMusic queries audio rows
 * flagged as music, checks that each file still exists, and filters by duration and extension.
 * mergeWithSdCardScan then puts those results in a set and adds mp3 files found on disk, reading
 * them with MediaMetadataRetriever. Both paths share minDurationSeconds and the same naming rules:
 * an "<unknown>" title becomes the file name, and an empty title or artist gets a placeholder.
 * Each bean gets type 1 and its file path.
 */
package app.community;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;

import presenter.BasePresenter2;
import cn.galvivo.bean.MusicNetBeanResponse;
import cn.galvivo.util.LogUtil;
import cn.galvivo.utils.SDCardUtils;
import cn.galvivo.util.ValidationUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * @desc 扫描本地音乐
 */
public class MusicScanner extends BasePresenter2 {

    /**
     * Tracks shorter than this many seconds are dropped. Both scan paths treat the boundary
     * the same way: a track of exactly 3 s is kept.
     */
    public int minDurationSeconds = 3;
    /**
     * Needed by loadMediaStoreMusic for its ContentResolver; when it is null, that method returns
     * an empty list.
     */
    public Context context;

    /**
     * Only the SD card walk checks this list; the MediaStore path uses isAudioFile, which also
     * accepts flac and m4a.
     */
    public final String[] supportedExtensions = new String[]{"mp3"};

    public interface ScanListener {
        void onScanPath(String path);
    }

    public MusicScanner(Context context) {
        this.context = context;
    }

    /**
     * 使用 MediaStore 扫描本地音乐
     */
    public List<MusicNetBeanResponse.MusicBean> loadMediaStoreMusic() {
        List<MusicNetBeanResponse.MusicBean> musicList = new ArrayList<>();
        if (context == null) {
            return musicList;
        }
        String[] columns = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM};

        Cursor cursor = null;
        // A failed query is logged and leaves cursor null, which yields an empty list.
        try {
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns,
                    MediaStore.Audio.AudioColumns.IS_MUSIC + " != 0 ", null, null);
        } catch (Exception e) {
            LogUtil.e(e);
        }

        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Each row is handled in its own try, so a row that throws is skipped with a
                // printed stack trace and the loop moves on.
                try {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                    String path = "";
                    if (columnIndex >= 0) {
                        path = cursor.getString(columnIndex);
                    }
                    // Rows whose file no longer exists are skipped; a continue inside a do-while
                    // still evaluates moveToNext, so the loop advances.
                    if (ValidationUtils.isStringEmpty(path) || !(new File(path)).exists()) {
                        // 无音乐文件
                        continue;
                    }

                    columnIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
                    int duration = 0;
                    if (columnIndex >= 0) {
                        // Milliseconds become whole seconds by truncation: 2999 ms gives 2 and is
                        // dropped, while 3000 ms gives 3 and is kept.
                        duration = cursor.getInt(columnIndex) / 1000;
                    }
                    //小于minDuration 的背景音乐都过滤掉
                    if (duration >= 0 && duration < minDurationSeconds) {
                        continue;
                    }

                    columnIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
                    String album = "";
                    if (columnIndex >= 0) {
                        album = cursor.getString(columnIndex);
                    }

                    columnIndex = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                    String name = "";
                    if (columnIndex >= 0) {
                        name = cursor.getString(columnIndex);
                    }

                    columnIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                    String artist = "";
                    if (columnIndex >= 0) {
                        artist = cursor.getString(columnIndex);
                    }

                    if (isAudioFile(path)) {
                        MusicNetBeanResponse.MusicBean musicBean = new MusicNetBeanResponse.MusicBean();
                        musicBean.duration = duration;
                        musicBean.album = album;
                        musicBean.name = name;
                        musicBean.artist = artist;

                        // An "<unknown>" title is replaced by the last path segment, so
                        // "/sdcard/Music/a.mp3" yields "a.mp3".
                        if (ValidationUtils.isStringNotEmpty(name) && musicBean.name.equals("<unknown>")) {
                            String[] strs = path.split("/");
                            if (strs != null && strs.length > 0) {
                                musicBean.name = strs[strs.length - 1];
                            }
                        }
                        if (ValidationUtils.isStringEmpty(musicBean.name)) {
                            musicBean.name = "<未知>";
                        }
                        if (ValidationUtils.isStringEmpty(musicBean.artist)) {
                            musicBean.artist = "<未知>";
                        }
                        musicBean.type = 1; // is local music
                        musicBean.audio_path = path;

                        musicList.add(musicBean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }

        // The cursor is closed only after the loop has finished; errors while closing are logged.
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
        return musicList;
    }

    public final boolean isSupportedExtension(String path) {
        if (path == null) {
            return false;
        }
        // With no dot, lastIndexOf gives -1 and the whole path becomes the extension;
        // "/a/song.MP3" yields "mp3" and matches.
        int pos = path.lastIndexOf(".");
        String extension = path.substring(pos + 1, path.length()).toLowerCase(Locale.CHINA);
        for (String supportedExtension : supportedExtensions) {
            if (supportedExtension.equals(extension)) {
                return true;
            }
        }

        return false;
    }

    public final boolean isAudioFile(String path) {
        if (ValidationUtils.isStringEmpty(path)) {
            return false;
        }
        // Matching ignores case, so "TRACK.FLAC" counts as audio.
        path = path.toLowerCase();
        return path.endsWith(".mp3") || path.endsWith(".flac") || path.endsWith(".m4a");
    }

    /**
     * 扫描sd卡音乐，合并已有的搜索结果并返回
     */
    public List<MusicNetBeanResponse.MusicBean> mergeWithSdCardScan(List<MusicNetBeanResponse.MusicBean> musicList, ScanListener scanListener) {
        // The given list must not be null; its entries seed the set before the disk walk adds
        // more.
        List<MusicNetBeanResponse.MusicBean> resultList = new ArrayList<>();

        // The set drops entries that MusicBean's equals and hashCode treat as the same. Its
        // iteration order, not the input order, decides the order of the returned list.
        Set<MusicNetBeanResponse.MusicBean> mSet = new HashSet<>();
        mSet.addAll(musicList);

        // When no SD path is available, the result holds only the given tracks.
        String path = SDCardUtils.INS.getSDPath();
        if (ValidationUtils.isStringNotEmpty(path)) {
            scanDirectory(mSet, new File(path), scanListener);
        }

        resultList.addAll(mSet);
        return resultList;
    }

    /**
     * Recurses depth-first into every subdirectory and adds qualifying mp3 files to mSet. The
     * listener hears each entry's path, directories included, before that entry is descended into
     * or checked.
     */
    public final void scanDirectory(Set<MusicNetBeanResponse.MusicBean> mSet, File dir, ScanListener scanListener) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();

        // listFiles returns null when the directory cannot be read, and that subtree is then
        // skipped.
        if (files == null) {
            return;
        }

        for (File file : files) {
            if (null != scanListener) {
                scanListener.onScanPath(file.getPath());
            }
            if (file.isDirectory()) {
                scanDirectory(mSet, file, scanListener);
            } else {
                if (isSupportedExtension(file.getAbsolutePath())) {
                    // Empty files are skipped before any retriever is created.
                    if (file.length() <= 0) {
                        continue;
                    }
                    // 获取音频的信息
                    MediaMetadataRetriever mmr = null;
                    try {
                        // The retriever is released in the finally block below.
                        mmr = new MediaMetadataRetriever();
                        mmr.setDataSource(file.getAbsolutePath());
                        // A missing duration makes Integer.valueOf throw; the catch logs it and
                        // skips the file. The finally block still releases the retriever, as it
                        // also does after the continue below.
                        int duration = Integer.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
                        if (duration >= 0 && duration < minDurationSeconds) {
                            continue;
                        }
                        MusicNetBeanResponse.MusicBean music = new MusicNetBeanResponse.MusicBean();
                        music.duration = duration;
                        music.name = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);

                        // Uses the same naming fallback as loadMediaStoreMusic; album is never set
                        // on this path.
                        if (ValidationUtils.isStringNotEmpty(music.name) && music.name.equals("<unknown>")) {
                            String[] strs = file.getPath().split("/");
                            if (strs != null && strs.length > 0) {
                                music.name = strs[strs.length - 1];
                            }
                        }
                        if (ValidationUtils.isStringEmpty(music.name)) {
                            music.name = "<未知>";
                        }
                        music.artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                        if (ValidationUtils.isStringEmpty(music.artist)) {
                            music.artist = "<未知>";
                        }

                        music.type = 1; // is local music
                        music.audio_path = file.getAbsolutePath();
                        mSet.add(music);
                    } catch (Exception e) {
                        LogUtil.logWithTag("scanAudioFile", e.getMessage());
                    } finally {
                        if (mmr != null) {
                            try {
                                mmr.release();
                            } catch (Exception e) {
                                LogUtil.logWithTag("scanAudioFile", e.getMessage());
                            }
                        }
                    }
                }
            }
        }
    }

}
