/*
 * Manages a fixed number of GL textures split between a free queue and a used queue. ensureSize
 * allocates all of them at one size on first use and reallocates them when the requested size
 * changes. useTexture moves the oldest free texture to the used queue, and recycle or recycleUsed
 * return textures to the free queue. The GlObjectsProvider that wraps texture ids can be swapped
 * only before any texture is allocated.
 */
package app.media5;

import androidx.media3.common.GlObjectsProvider;
import androidx.media3.common.GlTextureInfo;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.GlUtil;
import androidx.media3.effect.DefaultGlObjectsProvider;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.Queue;

/**
 * A pool of {@link GlTextureInfo}s of a given capacity.
 * <p>
 * {@link #ensureSize(int, int)} ensures the textures are not only preallocated but also of the
 * specified size.
 * <p>
 * <p>{@link #recycleUsed()} returns all in-use textures to the free queue.
 */
public final class TexturePool {

    public final int capacity;
    public final Queue<GlTextureInfo> freeTextures;
    public final Queue<GlTextureInfo> usedTextures;
    public final boolean enableMipmaps;
    public GlObjectsProvider glObjectsProvider;

    public int getCapacity() {
        return this.capacity;
    }

    public TexturePool(boolean useHighPrecisionColorComponents, int capacity) {
        this.capacity = capacity;
        // This flag is passed as the third argument of GlUtil.createTexture for every texture.
        this.enableMipmaps = useHighPrecisionColorComponents;
        this.freeTextures = new ArrayDeque<>(capacity);
        this.usedTextures = new ArrayDeque<>(capacity);
        this.glObjectsProvider = new DefaultGlObjectsProvider(null);
    }

    public final void allocateTextures(int width, int height) throws GlUtil.GlException {
        // Allocation requires an empty pool, so ensureSize releases everything before resizing.
        Assertions.checkState(this.freeTextures.isEmpty());
        Assertions.checkState(this.usedTextures.isEmpty());

        for (int i = 0; i < this.capacity; ++i) {
            int texId = GlUtil.createTexture(width, height, this.enableMipmaps);
            GlTextureInfo texture = this.glObjectsProvider.createBuffersForTexture(texId, width, height);
            this.freeTextures.add(texture);
        }
    }

    public void releaseAll() throws GlUtil.GlException {
        Iterator iter = this.iterateAllTextures();
        while (iter.hasNext()) {
            ((GlTextureInfo) iter.next()).release();
        }
        this.freeTextures.clear();
        // The used queue is cleared too, so textures still held by callers are released and no
        // longer tracked.
        this.usedTextures.clear();
    }

    public void ensureSize(int width, int height) throws GlUtil.GlException {
        if (!this.hasAllocatedTextures()) {
            this.allocateTextures(width, height);
        } else {
            GlTextureInfo sample = this.iterateAllTextures().next();
            // Checking one texture is enough, because allocateTextures gives all of them the same
            // size.
            if (sample.getWidth() != width || sample.getHeight() != height) {
                this.releaseAll();
                this.allocateTextures(width, height);
            }
        }
    }

    public void recycleUsed() {
        this.freeTextures.addAll(this.usedTextures);
        this.usedTextures.clear();
    }

    public void recycle(GlTextureInfo texture) {
        Assertions.checkState(this.usedTextures.contains(texture));
        // remove drops the first equal element, and the check above has confirmed that one exists.
        this.usedTextures.remove(texture);
        this.freeTextures.add(texture);
    }

    public int getTextureCount() {
        // Before allocation, the full capacity is reported as available; after it, only the free
        // count. With a capacity of 0, nothing is ever allocated, and this returns 0.
        return !this.hasAllocatedTextures() ? this.capacity : this.freeTextures.size();
    }

    public final Iterator<GlTextureInfo> iterateAllTextures() {
        return com.google.common.collect.q_2.c(this.freeTextures, this.usedTextures).iterator();
    }

    public boolean hasAllocatedTextures() {
        // Reports whether iterateAllTextures yields any texture at all.
        return this.iterateAllTextures().hasNext();
    }

    public void setGlObjectsProvider(GlObjectsProvider glObjectsProvider) {
        Assertions.checkState(!this.hasAllocatedTextures());
        this.glObjectsProvider = glObjectsProvider;
    }

    public GlTextureInfo useTexture() {
        // Textures are handed out in the order they entered the free queue.
        if (this.freeTextures.isEmpty()) {
            throw new IllegalStateException("Textures are all in use. Please release in-use textures before calling useTexture.");
        } else {
            GlTextureInfo outputTexture = this.freeTextures.remove();
            this.usedTextures.add(outputTexture);
            return outputTexture;
        }
    }
}
