/*
 * Unzips an archive into a directory and zips a directory or a single file into an archive. unzip
 * resolves each entry against the target folder and refuses any entry that would land outside it.
 * zip walks folders recursively and names each file entry by its path under the source.
 */
package cn.galvivo.utilcode.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Zip helpers: unzip an archive into a directory (entries leaving the directory are refused), zip
 * a directory's files into an archive.
 */
public class FileZipUtil {

    /**
     * Extracts every entry under destDir. An escaping entry throws IOException and stops the run,
     * and the files already written stay.
     */
    public static void unzip(File zip, File destDir) throws IOException {
        // The trailing separator makes the prefix check match whole folder names. With base
        // "/data/out/", the target "/data/outer/x" fails, though a bare "/data/out" prefix would
        // accept it.
        String base = destDir.getCanonicalPath() + File.separator;
        try (ZipFile zipFile = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(destDir, entry.getName());
                // Adding the separator to the target as well lets an entry that resolves to
                // destDir itself pass.
                if (!(target.getCanonicalPath() + File.separator).startsWith(base)) {
                    throw new IOException("Invalid zip entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Makes the file's folders even when their directory entries come later or are
                // missing.
                target.getParentFile().mkdirs();
                try (InputStream in = zipFile.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                }
            }
        }
    }

    /** Writes the files under src (a directory, or one file) into zip, named by their path under src. */
    public static void zip(File src, File zip) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            addEntries(out, src, src.isDirectory() ? "" : src.getName());
        }
    }

    private static void addEntries(ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            for (int i = 0; children != null && i < children.length; i++) {
                // Names are joined with slashes, so child "b.txt" of "a" becomes "a/b.txt". An
                // empty folder writes no entry.
                addEntries(out, children[i], name.isEmpty() ? children[i].getName() : name + "/" + children[i].getName());
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
        out.closeEntry();
    }
}
