package cn.galvivo.cache;

import cn.galvivo.bean.Photo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Photos being made for the album editor from picked image paths, shared by the screens and the
 * loading tasks: the photos made so far and the tasks still queued, each keyed by the image path.
 */
public enum SlideResTempCache {
    INS;

    private final Map<String, Photo> newPhotos = new ConcurrentHashMap<>();
    private final Map<String, Runnable> newPhotoRunnables = new ConcurrentHashMap<>();

    public Map<String, Photo> getNewPhotos() {
        return newPhotos;
    }

    public Map<String, Runnable> getNewPhotoRunnables() {
        return newPhotoRunnables;
    }
}
