package cn.galvivo.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Zip helpers for downloaded work files. */
public class FileUtil2 {

    /**
     * Unpacks the zip into destDir and returns the files written; an empty list when the zip can't
     * be read. Entries that would land outside destDir are skipped.
     */
    public static List<File> unzip(String zipPath, String destDir) {
        List<File> files = new ArrayList<>();
        File dest = new File(destDir);
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
            String root = dest.getCanonicalPath() + File.separator;
            byte[] buf = new byte[8192];
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File out = new File(dest, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    for (int n; (n = in.read(buf)) > 0; ) {
                        os.write(buf, 0, n);
                    }
                }
                files.add(out);
            }
        } catch (Exception e) {
            LogUtil.logException(e);
            files.clear();
        }
        return files;
    }
}
