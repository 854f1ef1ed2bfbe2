/*
 * Downloads a URL into a file via CloudAdapter, recursing with tryCount plus one after each
 * failure.
 */
package app.business;

import cn.galvivo.upload.CloudAdapter;
import cn.galvivo.util.FileUtil;

import java.io.File;

import presenter.BasePresenter2;

public class RetryDownloader extends BasePresenter2 {

    public static boolean downloadWithRetry(String url, File file, int tryCount) {

        // Starting from 1, counts 1 to 5 each attempt a download; the call with 6 returns false.
        if (tryCount > 5) {

            return false;
        }

        if (file.exists()) {
            file.delete();
        } else {
            FileUtil.INS.makeDirs(file);
        }

        boolean downloadResult = CloudAdapter.INSTANCE.downloadFile(url, file.getAbsolutePath());

        if (downloadResult) {

            return true;
        } else {
            return downloadWithRetry(url, file, tryCount + 1);
        }
    }

}
