/*
 * Common contract for image origins: each one reports where its data came from, decodes itself
 * into a GifDrawable, and opens a raw InputStream of its data.
 */
package sketch.source;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;

import cache.BitmapPool;
import gif.GifDrawable;
import me.panpf.sketch.decode.NotFoundGifLibraryException;
import me.panpf.sketch.request.ImageFrom;

public interface ImageSource {
    /**
     * 获取图片来源，网络、本地、内存
     */
    @NonNull
    ImageFrom getImageFrom();

    /**
     * 解码
     */
    @NonNull
    GifDrawable decode(@NonNull String sketchId, @NonNull String loadUri, @NonNull me.panpf.sketch.decode.g_2 options, @NonNull BitmapPool dataSource) throws IOException, NotFoundGifLibraryException;

    /**
     * 获取输入流
     */
    @NonNull
    InputStream getInputStream() throws IOException;
}
