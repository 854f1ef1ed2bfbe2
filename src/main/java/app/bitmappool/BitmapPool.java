package app.bitmappool;

import android.graphics.Bitmap;

import memory.MemoryTrimmable;

/**
 * 可以存储 {@link Bitmap} 的连接池。
 */
public interface BitmapPool extends MemoryTrimmable {
    /**
     * 返回给定宽度、高度和配置的位图。
     *
     * @param width  Bitmap 的所需宽度。
     * @param height Bitmap 的所需高度。
     * @param config Bitmap 的所需配置。
     * @return 具有给定宽度、高度和配置的 Bitmap。
     */
    Bitmap get(int width, int height, Bitmap.Config config);

    /**
     * 将位图添加到池中。
     *
     * @param bitmap Bitmap 被池化。
     */
    void put(Bitmap bitmap);

    /**
     * 从池中取出最久未使用的位图 (LRU) 。
     */
    Bitmap removeLast();

    /**
     * 返回给定位图占用的内存（以字节为单位）。
     */
    int getSizeInBytes(Bitmap bitmap);

    /**
     * 返回具有给定参数的 Bitmap 的键。
     */
    String getKey(int width, int height, Bitmap.Config config);

    /**
     * Returns a text description of the given bitmap.
     */
    String describe(Bitmap bitmap);
}
