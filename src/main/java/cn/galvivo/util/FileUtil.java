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

    /** A valid file whose MD5 is the etag given (an empty etag asks only for the file). */
    public static boolean isValidFile(String path, String etag) {
        return isValidFile(path) && (etag == null || etag.isEmpty() || etag.equalsIgnoreCase(HashUtil.fileHash(path)));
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

    /** Makes the folder at path and its parents; true when it exists afterwards. */
    public boolean mkDir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /** Copies the app's asset of that name to destPath (replacing the file there); false when there is no such asset. */
    public static boolean copyAssetsToSdcard(android.content.Context context, String assetName, String destPath) {
        File dest = new File(destPath);
        dest.delete();
        try (java.io.InputStream in = context.getAssets().open(assetName)) {
            app.device.AssetCopier.writeStream(in, dest);
            return true;
        } catch (java.io.IOException e) {
            LogUtil.e(e);
            return false;
        }
    }

    /** Unpacks the zip at zipPath into the folder it lies in; true when the zip gave at least one file. */
    public boolean unpackZipToCurrentDir(String zipPath) {
        File zip = new File(zipPath);
        if (!zip.isFile()) {
            return false;
        }
        return !ZipExtractor.unzip(zipPath, zip.getParent() + File.separator).isEmpty();
    }

    /** The paths of the files in the zip at zipPath, relative to the folder it unpacks into; empty when it can't be read. */
    public java.util.List<String> getZipFilePath(String zipPath) {
        java.util.List<String> paths = new java.util.ArrayList<>();
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(zipPath)) {
            java.util.Enumeration<? extends java.util.zip.ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                java.util.zip.ZipEntry entry = entries.nextElement();
                if (!entry.isDirectory()) {
                    paths.add(entry.getName());
                }
            }
        } catch (java.io.IOException e) {
            LogUtil.e(e);
        }
        return paths;
    }

    /** The file's extension without the dot ("mp3" for "a/b.mp3"), "" when it has none. */
    public static String getFileExt(String path) {
        int dot = path == null ? -1 : path.lastIndexOf('.');
        return dot < 0 || dot < path.lastIndexOf('/') ? "" : path.substring(dot + 1);
    }

    /** Adds the files in the folder (not in its subfolders) to files (FileLogWriter's log files). */
    public void listFiles(File folder, java.util.List<File> files) {
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isFile()) {
                    files.add(child);
                }
            }
        }
    }

    /** The file's size in KB (1024 bytes), rounded down. */
    public long getFileSize2KB(File file) {
        return file.length() / 1024;
    }

    // r4 works4: the cloud upload queue writes a work's config file with it
    /** Writes the text to the file as UTF-8; true when written. */
    public boolean writeString2File(File file, String text) {
        return app.util2.FileUtils.writeStringUtf8(file.getAbsolutePath(), text);
    }
}
