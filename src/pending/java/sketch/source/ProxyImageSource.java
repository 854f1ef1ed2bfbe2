/*
 * Image source backed by a disk cache entry: decode reads the entry's file and getInputStream asks
 * the entry for a stream. The caller supplies the origin, and an enabled flag can be set in
 * chained style.
 */
package sketch.source;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;

import cache.BitmapPool;
import cache.DiskCache;
import gif.GifDrawable;
import gif.GifDrawableFactory;
import me.panpf.sketch.decode.NotFoundGifLibraryException;
import me.panpf.sketch.request.ImageFrom;

public class ProxyImageSource implements ImageSource {
    @NonNull
    public DiskCache.Entry source;
    @NonNull
    public ImageFrom imageFrom;
    public long length = -1;
    /**
     * Defaults to false; it is only stored and returned, and neither decode nor getInputStream
     * reads it.
     */
    public boolean enabled;

    public ProxyImageSource(@NonNull DiskCache.Entry source, @NonNull ImageFrom imageFrom) {
        this.source = source;
        this.imageFrom = imageFrom;
    }

    @NonNull
    @Override
    public ImageFrom getImageFrom() {
        return imageFrom;
    }

    @NonNull
    @Override
    public GifDrawable decode(@NonNull String sketchId, @NonNull String loadUri, @NonNull me.panpf.sketch.decode.g_2 options, @NonNull BitmapPool dataSource) throws IOException, NotFoundGifLibraryException {
        // Decodes through the file factory method, the same route FileSource takes.
        return GifDrawableFactory.createFromFile(
                sketchId, loadUri,
                options, getImageFrom(), dataSource, source.getFile());
    }

    @NonNull
    @Override
    public InputStream getInputStream() throws IOException {
        return source.newInputStream();
    }

    @NonNull
    public DiskCache.Entry getSource() {
        return source;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @NonNull
    public ProxyImageSource setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Returns this so the call can be chained after the constructor.
        return this;
    }
}
