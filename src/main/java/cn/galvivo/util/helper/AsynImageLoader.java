package cn.galvivo.util.helper;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Loads local photos into image views off the main thread (through Glide), each decoded down to
 * the size asked. The decoded thumbnails are kept in memory only while a screen holds the cache
 * (the photo list: createMemCache on open, clearAndCancelMemCache on close, which drops them).
 */
public enum AsynImageLoader {
    INS;

    private boolean holding;
    private Context context;

    public synchronized void createMemCache() {
        holding = true;
    }

    public synchronized void clearAndCancelMemCache() {
        holding = false;
        if (context != null) {
            Glide.get(context).clearMemory();
            context = null;
        }
    }

    public synchronized void displayImage(String path, ImageView view, int width, int height) {
        context = view.getContext().getApplicationContext();
        Glide.with(view).load(new File(path)).override(Math.max(1, width), Math.max(1, height))
                .centerCrop().skipMemoryCache(!holding).into(view);
    }
}
