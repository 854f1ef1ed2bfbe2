/*
 * Tracks how much disk the download directory uses and compares it with a size limit, exposing
 * both through a binder. The limit and the last measured size are loaded from preferences in
 * onCreate and written back whenever they change. startCalculation walks the directory on a worker
 * thread, and the volatile calculating flag keeps at most one walk running, while the binder's
 * other methods read or adjust the shared fields directly.
 */
package cn.galvivo.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import cn.galvivo.consts.PathConsts;
import cn.galvivo.util.CollectionUtil;
import cn.galvivo.util.MyPreference;

import java.io.File;

public class BackgroundService extends Service {

    /**
     * Last measured size in bytes; it stays as loaded until a walk finishes or clearCacheSize
     * zeroes it.
     */
    private long cacheSize;
    /**
     * Limit in bytes, 500 MiB by default, raised only by doubleLimit.
     */
    private long cacheLimit;
    private CacheBinder binder;
    private volatile boolean calculating = false;
    private SizeCalculator sizeThread;

    @Override
    public IBinder onBind(Intent intent) {
        if (binder == null) binder = new CacheBinder();

        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        cacheLimit = MyPreference.INSTANCE.getAttributeLong("application_data_size_max", 500 * 1024 * 1024);
        cacheSize = MyPreference.INSTANCE.getAttributeLong("application_data_size", 0);
    }

    private class SizeCalculator extends Thread {

        private long totalSize;

        @Override
        public void run() {
            try {
                totalSize = 0;
                File downloadDir = new File(PathConsts.downloadPath);
                if (downloadDir.exists()) {
                    measure(downloadDir);

                    // Published only when the directory exists, so a missing directory keeps the
                    // previous size.
                    cacheSize = totalSize;
                    MyPreference.INSTANCE.setAttributeLong("application_data_size", cacheSize);
                }
            } finally {
                // Cleared in finally so an exception during the walk still allows a later
                // calculation.
                calculating = false;
            }
        }

        private void measure(File file) {
            if (file.isDirectory()) {
                // An empty directory contributes its own length; a non-empty one contributes only
                // its children.
                if (CollectionUtil.isEmpty(file.listFiles())) {
                    totalSize += file.length();
                } else {
                    for (File subFile : file.listFiles()) {
                        measure(subFile);
                    }
                }
            } else {
                totalSize += file.length();
            }
        }

    }

    public class CacheBinder extends Binder {

        public boolean isOverLimit() {
            return cacheSize > cacheLimit;
        }

        public void startCalculation() {
            // The flag is reset when a measurement ends, so a call made while one is running is
            // ignored.
            if (!calculating) {
                calculating = true;
                sizeThread = new SizeCalculator();
                sizeThread.start();
            }
        }

        public String getLimitText() {
            // Integer division truncates: 500 MiB shows as "500M", while 2000 MiB (after two
            // doublings) shows as "1G".
            if (cacheLimit >= 1024 * 1024 * 1024) {
                return cacheLimit / (1024 * 1024 * 1024) + "G";
            }

            return cacheLimit / (1024 * 1024) + "M";
        }

        public void doubleLimit() {
            // Doubles only while below 1 GiB, so from the 500 MiB default the limit goes to 1000
            // MiB, then 2000 MiB, and then stops.
            if (cacheLimit < 1024 * 1024 * 1024) {
                cacheLimit = cacheLimit * 2;
                MyPreference.INSTANCE.setAttributeLong("application_data_size_max", cacheLimit);
            }
        }

        public void clearCacheSize() {
            cacheSize = 0;
            MyPreference.INSTANCE.setAttributeLong("application_data_size", cacheSize);
        }
    }

}
