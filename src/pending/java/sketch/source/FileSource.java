/*
 * Image source for a file on disk, decoded from the file and streamed through FileInputStream.
 */
package sketch.source;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import cache.BitmapPool;
import gif.GifDrawable;
import gif.GifDrawableFactory;
import me.panpf.sketch.decode.NotFoundGifLibraryException;
import me.panpf.sketch.request.ImageFrom;

public class FileSource implements ImageSource {
    public long length = -1;
    @NonNull
    public File file;

    public FileSource(@NonNull File file) {
        this.file = file;
    }

    @NonNull
    @Override
    public ImageFrom getImageFrom() {
        return ImageFrom.LOCAL;
    }

    @NonNull
    @Override
    public GifDrawable decode(@NonNull String sketchId, @NonNull String loadUri, @NonNull me.panpf.sketch.decode.g_2 options, @NonNull BitmapPool dataSource) throws IOException, NotFoundGifLibraryException {
        return GifDrawableFactory.createFromFile(
                sketchId, loadUri, options,
                getImageFrom(), dataSource, file);
    }

    /**
     * Both arguments are ignored and may be null; the result is always the stored file.
     */
    public File resolveFile(@Nullable File cacheDir, @Nullable String sketchId) {
        return file;
    }

    @NonNull
    @Override
    public InputStream getInputStream() throws IOException {
        // A missing or unreadable file throws FileNotFoundException, an IOException, at this call;
        // each call opens a new stream that the caller must close.
        return new FileInputStream(file);
    }
}
