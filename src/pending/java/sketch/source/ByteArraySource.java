/*
 * Image source over an in-memory byte array, with its origin supplied by the caller instead of
 * being fixed.
 */
package sketch.source;

import androidx.annotation.NonNull;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import cache.BitmapPool;
import gif.GifDrawable;
import gif.GifDrawableFactory;
import me.panpf.sketch.decode.NotFoundGifLibraryException;
import me.panpf.sketch.request.ImageFrom;

public class ByteArraySource implements ImageSource {
    @NonNull
    public byte[] data;
    @NonNull
    public ImageFrom imageFrom;

    public ByteArraySource(@NonNull byte[] data, @NonNull ImageFrom imageFrom) {
        // Keeps the caller's array itself, so later changes to it show up in decode and in every
        // new stream.
        this.data = data;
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
        // The whole array is handed to the factory for decoding.
        return GifDrawableFactory.createFromByteArray(
                sketchId, loadUri, options, getImageFrom(),
                dataSource, data);
    }

    @NonNull
    @Override
    public InputStream getInputStream() throws IOException {
        // Each call wraps the same array in a fresh stream starting at offset 0, so the data can
        // be read any number of times.
        return new ByteArrayInputStream(data);
    }
}
