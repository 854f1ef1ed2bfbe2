/*
 * Measures how much disk space a file or directory tree takes and converts a byte count to B, KB,
 * MB or GB, rounded to two decimals. getFileSize checks the path and sends directories to
 * getDirectorySize, which recurses and calls getFileLength for each plain file. Single files go
 * straight to getFileLength, and the byte total then goes to formatSize. An exception during
 * measurement is logged, and the size is reported as 0.
 */
package app.richtext;

import android.text.TextUtils;

import cn.galvivo.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class FileSizeUtils {
    /**
     * format size
     *
     * @param size long
     * @param type 1 = B, 2 = KB, 3 = MB, 4 = GB
     * @return double
     */
    public static double formatSize(long size, int type) {
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        // Forcing '.' as the separator keeps the formatted text parseable by Double.valueOf in
        // locales that use a comma. For example, 1500 bytes as KB is 1.46484375, which is
        // formatted as "1.46" and returned as 1.46.
        symbols.setDecimalSeparator('.');
        decimalFormat.setDecimalFormatSymbols(symbols);
        switch (type) {
            case 1:
                return Double.valueOf(decimalFormat.format((double) size)).doubleValue();
            case 2:
                return Double.valueOf(decimalFormat.format(size / 1024.0)).doubleValue();
            case 3:
                return Double.valueOf(decimalFormat.format(size / (1024.0 * 1024))).doubleValue();
            case 4:
                return Double.valueOf(decimalFormat.format(size / (1024.0 * 1024 * 1024))).doubleValue();
        }
        // Any type outside 1 to 4 yields 0.0.
        return 0.00;
    }

    /**
     * get file size
     *
     * @param file String
     * @return double
     */
    public static double getFileSize(String file, int type) {
        long len = 0;
        if (!TextUtils.isEmpty(file)) {
            File f = new File(file);
            if (f.exists()) {
                try {
                    if (f.isDirectory())
                        len = FileSizeUtils.getDirectorySize(f);
                    else
                        len = FileSizeUtils.getFileLength(f);
                } catch (Exception e) {
                    // An exception leaves len at 0, so a failed walk of a directory reports 0
                    // rather than a partial total.
                    LogUtil.e(e);
                }
            }
        }
        return formatSize(len, type);
    }


    /**
     * file data length
     *
     * @param file File
     * @return long file data length
     * @throws Exception
     */
    public static long getFileLength(File file) throws Exception {
        long size = 0;
        if (file.exists()) {
            FileInputStream fis = null;
            fis = new FileInputStream(file);
            try {
                // The channel size is used as the length; it is a long, so large files are
                // reported in full.
                size = fis.getChannel().size();
            } finally {
                fis.close();
            }
        } else {
            // A missing file is created empty as a side effect and reported as 0 bytes. If
            // creating it fails, the exception propagates to the caller.
            file.createNewFile();
        }
        return size;
    }

    /**
     * Recursively adds up the length of every plain file under f; subdirectories contribute only
     * through what they contain.
     */
    public static long getDirectorySize(File f) throws Exception {
        long size = 0;
        File flist[] = f.listFiles();
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getDirectorySize(flist[i]);
            } else {
                size = size + getFileLength(flist[i]);
            }
        }
        return size;
    }
}
