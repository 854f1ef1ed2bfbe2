/*
 * Image source that reads a content URI through the Context's ContentResolver, both for decoding
 * and for raw streams.
 */
package sketch.source;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;

import cache.BitmapPool;
import gif.GifDrawable;
import gif.GifDrawableFactory;
import me.panpf.sketch.decode.NotFoundGifLibraryException;
import me.panpf.sketch.request.ImageFrom;

public class ContentUriSource implements ImageSource {
    @NonNull
    public Context context;
    @NonNull
    public Uri uri;
    public long length = -1;

    public ContentUriSource(@NonNull Context context, @NonNull Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    @NonNull
    @Override
    public ImageFrom getImageFrom() {
        // Content URIs are reported as LOCAL whichever provider serves them.
        return ImageFrom.LOCAL;
    }

    @NonNull
    @Override
    public GifDrawable decode(@NonNull String sketchId, @NonNull String loadUri, @NonNull me.panpf.sketch.decode.g_2 options, @NonNull BitmapPool dataSource) throws IOException, NotFoundGifLibraryException {
        // The resolver is obtained per call rather than stored and handed to the factory together
        // with the URI.
        ContentResolver resolver = context.getContentResolver();
        return GifDrawableFactory.createFromContentUri(
                sketchId, loadUri,
                options, getImageFrom(), dataSource, resolver, uri);
    }

    @NonNull
    @Override
    public InputStream getInputStream() throws IOException {
        ContentResolver resolver = context.getContentResolver();
        InputStream inputStream = resolver.openInputStream(uri);
        // openInputStream can return null when the provider yields no stream; turning that into an
        // IOException that names the URI keeps the NonNull contract.
        if (inputStream == null) {
            throw new IOException("ContentResolver.openInputStream() return null. " + uri.toString());
        }
        return inputStream;
    }
}
