package app.util2;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * file util
 *
 */
public final class FileUtils {

    /**
     * Close the {@link Closeable} ignoring {@link IOException}. It is useful when
     * you don't care the close behavior.
     *
     * @param closeable The {@link Closeable}.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignore) {
            }
        }
    }

    /**
     * 通过修改文件名称来实现删除文件
     */
    public static boolean deleteByRename(File file) {
        boolean result;
        // The new name is the full path plus the current millis, so a.txt becomes a.txt12345. The
        // result reflects only the delete of that renamed file.
        File desFile = new File(file.getAbsolutePath() + System.currentTimeMillis());
        file.renameTo(desFile);
        result = desFile.delete();
        return result;
    }

    /**
     * Check whether the file or directory exists.
     *
     * @param path the path
     * @return the boolean
     */
    public static boolean fileExists(String path) {
        return new File(path).exists();
    }


    /**
     * Get file size by byte
     *
     * @param path The path.
     * @return Return the size by byte, if fail return 0.
     */
    public static long getFileSize(String path) {
        long size = 0;
        File file = new File(path);
        // Directories and missing paths give 0.
        if (file.isFile() && file.exists()) {
            size = file.length();
        }
        return size;
    }


    /**
     * Delete the file or directory.
     *
     * @param file The file.
     * @return {@code true} if delete successfully, false otherwise.
     */
    public static boolean delete(File file, boolean checkFolder) {
        // checkFolder decides whether a directory itself is removed. With false, its children are
        // removed and the directory stays. The result reflects only the last delete attempted.
        boolean result = false;
        if (file.isFile()) { // 删除文件
            result = deleteByRename(file);
        } else { // 删除目录
            File[] files = file.listFiles();
            // listFiles returns null when the path is not a readable directory.
            if (files == null) {
                return false;
            }
            if (files.length != 0) {// 目录不是空目录
                for (File file1 : files) {
                    result = delete(file1, checkFolder);
                    if (file1.exists()) {
                        result = deleteByRename(file1);
                    }
                }
            } else if (checkFolder){
                result = deleteByRename(file);
            }
            if (checkFolder && files.length != 0) {
                result = deleteByRename(file);
            }
        }
        return result;
    }

    /**
     * Read the bytes to arrays from file.
     *
     * @param filePath The path of file.
     * @return the file bytes if succeed, null otherwise.
     */
    public static byte[] readBytes(String filePath) {
        // Loads the whole file into memory in 1024-byte steps. Any IOException, including a
        // missing file, returns null.
        byte[] buffer = null;
        InputStream in = null;
        ByteArrayOutputStream out = null;
        try {
            in = new FileInputStream(filePath);
            out = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int len = 0;
            while ((len = in.read(b, 0, b.length)) != -1) {
                out.write(b, 0, len);
            }
            buffer = out.toByteArray();
        } catch (IOException ignore) {
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
        return buffer;
    }

    /**
     * 使用UTF8编码读取文件字符串
     */
    public static String readStringUtf8(String filePath) {
        return readString(filePath, "utf-8");
    }

    /**
     * 读取文件字符串
     */
    public static String readString(String filePath, String charset) {
        try {
            byte[] bytes = readBytes(filePath);
            if (bytes != null) {
                // The text is trimmed. A missing file or an unknown charset gives an empty string.
                return new String(bytes, charset).trim();
            }
        } catch (UnsupportedEncodingException ignore) {
        }
        return "";
    }

    /**
     * Write bytes to file.
     *
     * @param filePath The path of file.
     * @param bytes    The datas.
     * @return {@code true}: success<br>{@code false}: fail
     */
    public static boolean writeBytes(String filePath, byte[] bytes) {
        File file = new File(filePath);
        FileOutputStream out = null;
        try {
            if (!file.exists()) {
                // Missing parent directories are created before the file.
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // Without an append flag, an existing file is truncated and overwritten.
            out = new FileOutputStream(filePath);
            out.write(bytes);
            return true;
        } catch (IOException ignore) {
        } finally {
            closeQuietly(out);
        }
        return false;
    }

    /**
     * 使用UTF8编码写入文件字符串
     */
    public static boolean writeStringUtf8(String filePath, String string) {
        return writeString(filePath, string, "utf-8");
    }

    /**
     * 写入文件字符串
     */
    public static boolean writeString(String filePath, String string, String charset) {
        try {
            return writeBytes(filePath, string.getBytes(charset));
        } catch (UnsupportedEncodingException ignore) {
        }
        return false;
    }

    /**
     * Delete the file or directory.
     *
     * @param filePath The file or directory path.
     * @return {@code true} if delete successfully, false otherwise.
     */
    public static boolean delete(String filePath, boolean checkFolder) {
        // A path that does not exist returns false.
        File file = new File(filePath);
        if (file.exists()) {
            return delete(file, checkFolder);
        }
        return false;
    }

    /**
     * Keeps the directory itself and removes only its contents.
     */
    public static boolean delete(String filePath){
        return delete(filePath,false);
    }

    public static boolean delete(File file) {
        return delete(file, false);
    }
}
