package cn.galvivo.util;

import java.io.File;

/**
 * File helpers (minimal: only what the built callers use).
 */
public class FileUtil {
    public static final FileUtil INS = new FileUtil();

    /** Creates the directories above the given file, so that the file can be written. */
    public void makeDirs(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }

    /** True for an existing regular file with content. */
    public static boolean isValidFile(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.length() > 0;
    }

    /** Makes the folders that the file at path goes into. */
    public static void mkParentDir(String path) {
        INS.makeDirs(new File(path));
    }

    /**
     * Copies the file at srcPath to destPath, making its folders. An existing target is replaced
     * when overwrite is set and kept (false) otherwise. True when the target holds the copy.
     */
    public boolean copyFile(String srcPath, String destPath, boolean overwrite) {
        File dest = new File(destPath);
        if (dest.exists() && !overwrite) {
            return false;
        }
        return cn.galvivo.utilcode.util.FileUtils.copy(new File(srcPath), dest);
    }

    /** Deletes the file at path when there is one (utilcode FileUtils.delete). */
    public void deleteFileOnExist(String path) {
        cn.galvivo.utilcode.util.FileUtils.delete(path);
    }

    /** Copies the file at srcPath over destPath. */
    public boolean copyFile(String srcPath, String destPath) {
        return copyFile(srcPath, destPath, true);
    }

    /** The file's text (UTF-8); null when it can't be read. */
    public String readFile2String(File file) {
        try {
            return new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** Makes the file's folders and the file itself when missing; true when it exists afterwards. */
    public static boolean createFile(File file) {
        INS.makeDirs(file);
        try {
            return file.exists() || file.createNewFile();
        } catch (java.io.IOException e) {
            return false;
        }
    }
}
