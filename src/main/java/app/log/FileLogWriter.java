/*
 * Writes formatted log text into timestamp-named files in logDir. It appends to the newest file
 * until that file reaches 30 KB, then trims the oldest files and starts a new one. The file list
 * is static and shared, filled from disk by loadFiles and sorted by modification time. For that
 * reason loadFiles should run after logDir is set and before any write.
 */
package app.log;

import cn.galvivo.util.FileUtil;
import cn.galvivo.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileLogWriter extends LogWriter {

    /**
     * Joined to file names with no separator, so it must end with one for files to land inside the
     * folder.
     */
    public static String logDir;

    public static List<File> logFiles = new ArrayList<>();

    public static void loadFiles() {
        File folder = new File(logDir);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        FileUtil.INS.listFiles(folder, logFiles);
        sortFiles();
    }

    /**
     * Oldest first, so index 0 is deleted and the last index receives writes. Files with equal
     * timestamps compare as equal.
     */
    public static void sortFiles() {
        Collections.sort(logFiles, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                return Long.compare(o1.lastModified(), o2.lastModified());
            }
        });
    }

    @Override
    public void write(String text, LogRecord record) {
        int count = logFiles.size();
        // An empty list creates the first file; otherwise the last, newest entry is used.
        writeLog(count, text);
    }

    public final File createLogFile() {
        File fl = new File(logDir + "colorvlog_" + System.currentTimeMillis() + ".txt");
        try {
            // The file is tracked only when this call created it.
            if (fl.createNewFile()) {
                logFiles.add(fl);
            }
        } catch (IOException e) {
            LogUtil.e(e);
        }
        return fl;
    }

    public final void writeLog(int logCount, String logText) {
        File f;
        if (logCount == 0) {
            f = createLogFile();
            FileUtil.INS.writeString2File(f, logText);

        } else {
            int lastLogCount = logCount - 1;
            f = logFiles.get(lastLogCount);
            // Example: with three files and the newest at 30 KB, the loop deletes one, leaving
            // two, and the new file makes three again.
            if (FileUtil.INS.getFileSize2KB(f) < 30) {
                FileUtil.INS.writeString2File(f, logText);
            } else {
                // The oldest files are deleted until fewer than three remain, including extra files
                // loaded from disk.
                while (logFiles.size() >= 3) {
                    logFiles.get(0).delete();
                    logFiles.remove(0);
                }
                f = createLogFile();
                FileUtil.INS.writeString2File(f, logText);
            }
        }
    }
}
