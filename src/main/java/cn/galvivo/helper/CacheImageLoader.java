/*
 * Keeps one process-wide, size-bounded memory cache of decoded bitmaps, keyed by file path plus
 * the requested width and height. getBitmap creates the cache on first use and returns a cached
 * bitmap if it has not been recycled; otherwise it decodes the file through ImageUtil and stores
 * the result. The limit is counted in bitmap bytes, so the default holds 24 MB of pixel data.
 */
package cn.galvivo.helper;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import cn.galvivo.util.ImageUtil;

/***
 * 缓存bitmap的工具类
 */
public enum CacheImageLoader {
	INS;
	private LruCache<String, Bitmap> mMemoryCache;  //内存缓存
	private int defaultCacheSize = -1;

	/***
	 * 创建默认大小的内存缓存
	 */
	public void createMemCache() {
		createMemCache(-1);
	}
	
	/***
	 * 创建内存缓存，如果size小于等于0，使用默认大小
	 */
	public void createMemCache(int size) {
		// Any existing cache is emptied first, so calling this again drops every cached bitmap.
		clearAndCancelMemCache();
		int memCacheSize;
		if (size <= 0) {
			memCacheSize = defaultCacheSize();
		} else {
			memCacheSize = size;
		}
		
		mMemoryCache = new LruCache<String, Bitmap>(memCacheSize)
		{
			@Override
			protected int sizeOf(String key, Bitmap bitmap)
			{
				// Each entry is weighed by its byte count, so the constructor's capacity is a byte
				// budget, not an entry count.
				return byteSizeOf(key, bitmap);
			}
			
			protected int byteSizeOf(String key,Bitmap bitmap) {
				int size = bitmap.getByteCount();
				return size;
			}
		};
	}

	/***
	 * 清空并销毁内存缓存
	 */
	public void clearAndCancelMemCache() {
		if (mMemoryCache != null) {
			mMemoryCache.evictAll();
		}
		mMemoryCache = null;
	}

	private int defaultCacheSize() {
		if (defaultCacheSize <= 0) {
			// 24MB
			defaultCacheSize = 24 * 1024 * 1024;
		}
		return defaultCacheSize;
	}
	
	/***
	 * 获得缓存的bitmap
	 * @param path 路径
	 * @param targetWidth 最大宽度
	 * @param targetHeight 最大高度
	 * @return 缓存或解码得到的bitmap，失败时为null
	 */
	public Bitmap getBitmap(String path, int targetWidth, int targetHeight) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		
		if (mMemoryCache == null) {
			createMemCache();
		}
		
		// Width and height are part of the key, so one file asked for at 100x100 and at 200x200
		// gets two separate entries.
		String cacheKey = path + "_" + targetWidth + "_" + targetHeight;
		
		Bitmap result = mMemoryCache.get(cacheKey);
		if (result == null || result.isRecycled() == true) {
			try {
				result = ImageUtil.INS.decodeFileAndRotate(path, targetWidth, targetHeight, 1);
			} catch (Exception e) {
			}
			if (result != null) {
				mMemoryCache.put(cacheKey, result);
			}
		}
		
		return result;
	}
	
}
