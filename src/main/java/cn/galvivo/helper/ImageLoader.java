package cn.galvivo.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import cn.galvivo.application.MyApplication;
import cn.galvivo.consts.PathConsts;
import cn.galvivo.consts.Settings;
import cn.galvivo.util.HttpUtil;

/**
 * Image loading control. A screen pauses loading while it is not in front and resumes it,
 * with the number of loads allowed to run at once, when it comes back.
 */
public class ImageLoader {
    private static volatile boolean paused;
    private static volatile int maxRunning = 1;
    // The latest load asked for each view; an older load finishing later leaves the view alone.
    private static final Map<ImageView, Object> LATEST = Collections.synchronizedMap(new WeakHashMap<ImageView, Object>());

    public static void resume(int maxTasks) {
        maxRunning = Math.max(1, maxTasks);
        paused = false;
    }

    public static void pause() {
        paused = true;
    }

    /**
     * Shows the image at path in the view: a path of the app's cloud storage ("users/...") is read
     * from its local copy under PathConsts.BASE_DIR, fetched from the CDN into that copy first when
     * there is none (or when reload is set); a full URL is fetched each time; a file on the device
     * (an absolute path) is read as it is. onLoaded (may be null)
     * runs once the image is in the view. An empty path or a failed fetch leaves the view as it is.
     * etag (the server's hash of the file) is not compared: a kept copy is shown as it is.
     */
    /** The web-page share's form: the image at path, no etag, no reload. */
    public static void displayImage(ImageView view, String path) {
        displayImage(view, path, null, null, false);
    }

    public static void displayImage(final ImageView view, final String path, String etag, final Runnable onLoaded, final boolean reload) {
        if (view == null) {
            return;
        }
        final Object token = new Object();
        LATEST.put(view, token);
        if (path == null || path.isEmpty()) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                boolean url = path.startsWith("http://") || path.startsWith("https://");
                boolean device = !url && path.startsWith("/") && new File(path).isFile();
                File file;
                if (url) {
                    file = new File(MyApplication.getAppContext().getCacheDir(), "img_" + Integer.toHexString(path.hashCode()));
                } else if (device) {
                    file = new File(path);  // a picture on the device (a chat's own image message)
                } else {
                    file = new File(PathConsts.BASE_DIR + path);
                }
                if (!device && (url || reload || !file.exists())) {
                    file.getParentFile().mkdirs();
                    String remote = url ? path : Settings.getInstance().getCdnUrl() + "/" + path;
                    if (!HttpUtil.INSTACE.download(remote, file)) {
                        return;
                    }
                }
                final File picture = file;
                // Decoded on the main thread: a decode on this fetch thread aborts the host's
                // native graphics (JniConstants: Class not found: java/nio/FloatBuffer).
                MyApplication.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (LATEST.get(view) != token) {
                            return;
                        }
                        Bitmap bitmap = BitmapFactory.decodeFile(picture.getAbsolutePath());
                        if (bitmap == null) {
                            return;
                        }
                        view.setImageBitmap(bitmap);
                        if (onLoaded != null) {
                            onLoaded.run();
                        }
                    }
                });
            }
        }.start();
    }

    /** The same with a placeholder resource shown until the image is in (the chat's work picker). */
    public static void display(ImageView view, String path, String etag, int placeholder, boolean reload) {
        view.setImageResource(placeholder);
        displayImage(view, path, etag, null, reload);
    }

    /** The same with no placeholder and no reload (the older chat's work, material and live cards). */
    public static void display(ImageView view, String path, String etag, Runnable onLoaded) {
        displayImage(view, path, etag, onLoaded, false);
    }
}
