/*
 * Image source for an Android resource identified by its integer id in the Context's Resources.
 */
package sketch.source;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;

import cache.BitmapPool;
import gif.GifDrawable;
import gif.GifDrawableFactory;
import me.panpf.sketch.decode.NotFoundGifLibraryException;
import me.panpf.sketch.request.ImageFrom;

public class ResourceSource implements ImageSource {
    public long length = -1;
    @NonNull
    public Context context;
    public int resId;

    public ResourceSource(@NonNull Context context, int resId) {
        this.context = context;
        this.resId = resId;
    }

    @NonNull
    @Override
    public ImageFrom getImageFrom() {
        // Resources are packaged with the app, so the origin is LOCAL.
        return ImageFrom.LOCAL;
    }

    @NonNull
    @Override
    public GifDrawable decode(@NonNull String sketchId, @NonNull String loadUri, @NonNull me.panpf.sketch.decode.g_2 options, @NonNull BitmapPool dataSource) throws IOException, NotFoundGifLibraryException {
        // Resources are looked up from the Context on each call rather than kept in a field.
        Resources resources = context.getResources();
        return GifDrawableFactory.createFromResource(
                sketchId, loadUri,
                options, getImageFrom(), dataSource, resources, resId);
    }

    @NonNull
    @Override
    public InputStream getInputStream() throws IOException {
        // openRawResource throws the unchecked Resources.NotFoundException for an unknown id, not
        // an IOException; every call returns a new stream.
        return context.getResources().openRawResource(resId);
    }
}
