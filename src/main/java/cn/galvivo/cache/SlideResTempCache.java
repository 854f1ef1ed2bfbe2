package cn.galvivo.cache;

import cn.galvivo.bean.Photo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Photos being made for the album editor from picked image paths, shared by the screens and the
 * loading tasks: the photos made so far and the tasks still queued, each keyed by the image path.
 */
public enum SlideResTempCache {
    INS;

    private final Map<String, Photo> newPhotos = new ConcurrentHashMap<>();
    private final Map<String, Runnable> newPhotoRunnables = new ConcurrentHashMap<>();
    /** Runs the queued photo tasks one at a time (the photo list hands its picks to it). */
    private final ExecutorService newPhotoExecutor = Executors.newSingleThreadExecutor();

    public Map<String, Photo> getNewPhotos() {
        return newPhotos;
    }

    public Map<String, Runnable> getNewPhotoRunnables() {
        return newPhotoRunnables;
    }

    public ExecutorService getNewPhotoExecutor() {
        return newPhotoExecutor;
    }
}
