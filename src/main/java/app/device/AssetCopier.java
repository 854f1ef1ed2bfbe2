/*
 * Recursively copies a path from an app's assets into a directory on disk, keeping the
 * asset-relative layout under the destination. copyAssets treats a path as a folder when hasAssets
 * finds children, creates the matching directory and recurses into each child. Leaf paths are
 * streamed to disk by writeStream, which leaves any existing file untouched.
 */
package app.device;

import android.content.res.AssetManager;

import cn.galvivo.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetCopier {
    /**
     * 拷贝assets文件夹 || assets 下的文件
     * 注意：只会拷贝 assets 文件夹中的内容，也就是说最终 destPath 中的目录直接是 assets 目录下面的内容
     */
    public static void copyAssets(AssetManager assetManager, String srcPath, String destPath) throws IOException {
        // An asset folder with no entries lists nothing, so it takes the file branch below.
        if (hasAssets(assetManager, srcPath)) {
            // Example: srcPath "models/a" with destPath "/data/x" creates "/data/x/models/a".
            File destFile = new File(destPath + File.separator + srcPath);
            if (!destFile.exists()) {  // 判断文件夹是否存在，不存在就新建一个
                boolean result = destFile.mkdirs();
                if (!result) {
                    throw new IllegalStateException("");
                }
            }
            for (String srcSubPath : assetManager.list(srcPath)) {  // 获取子文件夹路径
                copyAssets(assetManager, srcPath + File.separator + srcSubPath, destPath);  // 递归复制文件夹
            }
        } else {
            // 复制文件
            InputStream inputStream = assetManager.open(srcPath);
            File dstFile = new File(destPath, srcPath);
            writeStream(inputStream, dstFile);
        }
    }

    public static void writeStream(InputStream stream, File file) throws IOException {
        // Files that already exist are kept, so rerunning a copy only fills in the missing files.
        if (file.exists())
            return;
        File parentFile = file.getParentFile();
        if (parentFile != null && !parentFile.exists()) {
            //noinspection ResultOfMethodCallIgnored
            parentFile.mkdirs();
        }
        FileOutputStream output = new FileOutputStream(file);
        try {
            byte buffer[] = new byte[4096];
            int count;
            while ((count = stream.read(buffer)) >= 0)
                output.write(buffer, 0, count);
        } finally {
            output.flush();
            try {
                // sync forces the written bytes to the device before close; a failure here is
                // ignored because the data has already been handed to the OS.
                output.getFD().sync();
            } catch (IOException e) {
                // ignore
            }
            output.close();
        }
    }

    public static boolean hasAssets(AssetManager am, String path) {
        try {
            String[] list = am.list(path);
            // A null or empty listing counts as not a folder, and so does a listing error.
            return list != null && list.length > 0;
        } catch (IOException e) {
            LogUtil.logException(e);
            return false;
        }
    }
}
