/*
 * Image source backed by a file in the app's assets, read through the Context's AssetManager.
 */
package sketch.source;

import android.content.Context;
import android.content.res.AssetManager;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;

import cache.BitmapPool;
import gif.GifDrawable;
import gif.GifDrawableFactory;
import me.panpf.sketch.decode.NotFoundGifLibraryException;
import me.panpf.sketch.request.ImageFrom;

public class AssetSource implements ImageSource {
    @NonNull
    public Context context;
    @NonNull
    public String assetPath;
    public long length = -1;

    public AssetSource(@NonNull Context context, @NonNull String assetPath) {
        this.context = context;
        this.assetPath = assetPath;
    }

    @NonNull
    @Override
    public ImageFrom getImageFrom() {
        // Assets ship inside the app package, so the origin is reported as LOCAL.
        return ImageFrom.LOCAL;
    }

    @NonNull
    @Override
    public GifDrawable decode(@NonNull String sketchId, @NonNull String loadUri, @NonNull me.panpf.sketch.decode.g_2 options, @NonNull BitmapPool dataSource) throws IOException, NotFoundGifLibraryException {
        // The AssetManager is fetched on each decode rather than stored, so only the Context and
        // path are held.
        AssetManager assetManager = context.getAssets();
        return GifDrawableFactory.createFromAsset(
                sketchId, loadUri, options, getImageFrom(), dataSource,
                assetManager, assetPath);
    }

    @NonNull
    @Override
    public InputStream getInputStream() throws IOException {
        // Opens a new stream on every call; the caller owns it and must close it.
        return context.getAssets().open(assetPath);
    }
}
