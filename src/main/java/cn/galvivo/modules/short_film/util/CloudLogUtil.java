/*
 * Single-instance enum that holds string keys for the kinds of log it names (new, old and temp
 * drafts, the short-film flow and a file tree), plus two private helpers: one formats the current
 * local time and the other builds a log path.
 */
package cn.galvivo.modules.short_film.util;

import cn.galvivo.upload.CloudAdapter;
import cn.galvivo.net.ServerHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.config.AppConfig;

public enum  CloudLogUtil {

    INSTANCE;

    public static final String TYPE_NEW_DRAFT = "new_draft";
    public static final String TYPE_OLD_DRAFT = "old_draft";
    public static final String TYPE_TEMP_DRAFT = "temp_draft";
    public static final String TYPE_FLOW_LOG = "short_film_flow";
    public static final String TYPE_FILE_TREE = "file_tree";
    public static final boolean DEBUG = false;


    private static final String sCommonPrefix = "client/log/android";
    private static ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    public void writeLog(final String type, final String content, final CloudAdapter.UploadCallback uploadCallback) {
    }

    public void uploadShortFilmLog() {
    }

    public void writeLine(String msg) {
    }

    /**
     * Building a new formatter on each call keeps SimpleDateFormat, which is not thread-safe, from
     * being shared; the pattern includes Chinese year, month and day markers.
     */
    private String getCurrentTime() {
        return new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").format(new Date(System.currentTimeMillis()));
    }

    /**
     * Joins user id, device id and type with underscores and appends epoch milliseconds, so
     * repeated calls for one user, device and type differ only in the time part.
     */
    private String getLogPrefixPath(String type) {
        return "client/log/android_" + ServerHandler.getCurrentUserId() + "_" + AppConfig.deviceId + "_" + type + "_" + System.currentTimeMillis();
    }
}
