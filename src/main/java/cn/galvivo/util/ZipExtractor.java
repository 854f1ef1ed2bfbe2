/*
 * Extracts every entry of a zip file under a target directory. Returns the absolute paths of the
 * files written; directory entries are created but not listed.
 */
package cn.galvivo.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * zip文件解压
 */
public class ZipExtractor {

    /**
     * @param zipPath 源文件路径
     * @param decPath 解压的目的路径
     * @return 解压出的文件绝对路径列表
     */
    public static ArrayList<String> unzip(String zipPath, String decPath) {
        ArrayList<String> pathList = new ArrayList<String>();
        try {
            FileInputStream fis = new FileInputStream(zipPath);
            ZipInputStream zis = new ZipInputStream(fis);
            try {
            ZipEntry zipEntry = null;
            File decfile = null;
            File fileParent = null;
            byte[] buffer = new byte[256];
            int byteCount = 0;
            // Entry names containing a path segment that is exactly "..", split on / or \, are
            // skipped before any file is created.
            while ((zipEntry = zis.getNextEntry()) != null) {
                // 跳过含有上级目录跳转的条目，防止写到目标目录之外
                if (zipEntry.getName().matches("(.*[/\\\\])?\\.\\.([/\\\\].*)?")) {
                    zis.closeEntry();
                    continue;
                }
                // 解压文件路径
                decfile = new File(decPath + zipEntry.getName());
                // 文件上级目录
                fileParent = new File(decfile.getParentFile().getPath());

                // decPath is joined to the entry name with no separator added, so it must end with
                // one.
                if (zipEntry.isDirectory()) {
                    if (!decfile.exists())
                        decfile.mkdirs();
                    zis.closeEntry();
                    continue;
                }

                if (!fileParent.exists()) {
                    fileParent.mkdirs();
                }
                // 创建解压目标文件
                FileOutputStream fos = new FileOutputStream(decfile);
                // A path is listed as soon as its file is opened, so after a mid-copy failure the
                // returned list still includes that partly written file.
                pathList.add(decfile.getAbsolutePath());
                try {
                while ((byteCount = zis.read(buffer)) != -1) {
                    fos.write(buffer, 0, byteCount);
                }
                zis.closeEntry();
                } finally {
                    fos.close();
                }
            }
            } finally {
                fis.close();
                zis.close();
            }
        } catch (Exception e) {
            // Any error ends extraction. It is printed and the paths gathered so far are returned,
            // so an empty list can mean a failed or an empty archive.
            System.err.println("Extract error:" + e.getMessage());
        }

        return pathList;
    }

}
