package cn.galvivo.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.config.AppConfig;
import cn.galvivo.R;
import cn.galvivo.consts.PathConsts;
import cn.galvivo.util.CloudClient;
import cn.galvivo.util.QETag;

/**
 * Shows the app's pictures by their cloud key (or a URL): the local copy under
 * PathConsts.BASE_DIR when it is there and matches the etag given, else downloaded from the CDN
 * into that place first. No file holds this class: written from its callers.
 */
public class ImageLoader2 {
    private static final ExecutorService loader = Executors.newFixedThreadPool(2);
    private static final Handler main = new Handler(Looper.getMainLooper());

    /**
     * Shows defaultRes (when given) at once and then the picture at path. forceDownload fetches it
     * again even when a local copy is kept.
     */
    public static void displayImage(final ImageView view, final String path, final String etag, Integer defaultRes,
                                    final boolean forceDownload) {
        if (defaultRes != null) {
            view.setImageResource(defaultRes);
        }
        view.setTag(R.id.image_loader_path, path);
        if (path == null || path.isEmpty()) {
            return;
        }
        loader.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(path, etag, forceDownload);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // A view reused for another picture meanwhile keeps the newer one.
                        if (bitmap != null && path.equals(view.getTag(R.id.image_loader_path))) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    static Bitmap load(String path, String etag, boolean forceDownload) {
        File local = localFile(path);
        boolean stale = etag != null && local.exists() && !etag.equals(QETag.INS.calcETag(local.getPath()));
        if (forceDownload || !local.exists() || stale) {
            local.getParentFile().mkdirs();
            CloudClient.getInstance().download(AppConfig.resolveUrl(path), null, null, local.getPath());
        }
        return local.exists() ? BitmapFactory.decodeFile(local.getPath()) : null;
    }

    /** Where the picture is kept: a file path as is, a URL by its hash, a key below BASE_DIR. */
    static File localFile(String path) {
        if (path.startsWith("/")) {
            return new File(path);
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return new File(PathConsts.BASE_DIR + "images/" + Integer.toHexString(path.hashCode()));
        }
        return new File(PathConsts.BASE_DIR + path);
    }
}
