package cn.galvivo.utilcode.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import cn.galvivo.util.FileUtil;
import cn.galvivo.util.LogUtil;

/**
 * Reading a file whole, and writing one from bytes or a stream. No file holds this class: written
 * from its callers (SplitBodyRenderDataManager, the live room's voice message), with the members
 * they use.
 */
public class FileIOUtils {

    /** The file's text (UTF-8); null when it can't be read. */
    public static String readFile2String(File file) {
        return FileUtil.INS.readFile2String(file);
    }

    /** The text of the file at the path; null when it can't be read. */
    public static String readFile2String(String path) {
        return readFile2String(new File(path));
    }

    /** Writes the bytes as the file's whole content (making its folder); true when written. */
    public static boolean writeFileFromBytes(File file, byte[] bytes) {
        if (file == null || bytes == null) return false;
        try (OutputStream out = open(file)) {
            out.write(bytes);
            return true;
        } catch (IOException e) {
            LogUtil.e(e);
            return false;
        }
    }

    /** writeFileFromStream for the file at path (the web page's save handlers). */
    public static boolean writeFromStream(String path, InputStream in) {
        return path != null && writeFileFromStream(new File(path), in);
    }

    /** Writes what the stream gives as the file's whole content, closing the stream; true when written. */
    public static boolean writeFileFromStream(File file, InputStream in) {
        if (file == null || in == null) return false;
        try (InputStream input = in; OutputStream out = open(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = input.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            LogUtil.e(e);
            return false;
        }
    }

    private static OutputStream open(File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot make " + parent);
        }
        return new FileOutputStream(file);
    }
}
