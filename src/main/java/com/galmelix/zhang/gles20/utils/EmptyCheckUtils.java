package com.galmelix.zhang.gles20.utils;

import java.util.Collection;

/**
 * The renderer's emptiness check. No file holds this class: written from its callers
 * (LiveOptionDialog; PreviewPhotoActivity, pending), with only the member they call.
 */
public class EmptyCheckUtils {
    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }
}
