// Stands in for SVGAPlayer-Android's SVGAParser (com.opensource.svgaplayer, not served by the
// registries here). It reads the file it is given (an asset, a stream or a URL) and answers, on the main
// looper as the library does, with an entity of no frames, or onError when the file can't be read.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;

public class SVGAParser {

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    public interface PlayCallback {
    }

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    public SVGAParser(Context context) {
        this.context = context;
    }

    public void decodeFromAssets(String name, ParseCompletion callback, PlayCallback playCallback) {
        try (InputStream in = context.getAssets().open(name)) {
            decodeFromInputStream(in, name, callback, true);
        } catch (IOException e) {
            if (callback != null) main.post(callback::onError);
        }
    }

    /** Reads the file at the URL on a thread of its own, then answers as decodeFromInputStream does. */
    public void decodeFromURL(java.net.URL url, ParseCompletion callback, PlayCallback playCallback) {
        new Thread(() -> {
            try {
                decodeFromInputStream(url.openStream(), url.toString(), callback, true);
            } catch (IOException e) {
                if (callback != null) main.post(callback::onError);
            }
        }).start();
    }

    public void decodeFromInputStream(InputStream in, String cacheKey, ParseCompletion callback, boolean closeInputStream) {
        boolean read;
        try {
            byte[] buf = new byte[8192];
            while (in.read(buf) > 0) {
            }
            read = true;
        } catch (IOException e) {
            read = false;
        } finally {
            if (closeInputStream) {
                try {
                    in.close();
                } catch (IOException ignore) {
                }
            }
        }
        if (callback == null) return;
        if (read) {
            main.post(() -> callback.onComplete(new SVGAVideoEntity(0)));
        } else {
            main.post(callback::onError);
        }
    }
}
