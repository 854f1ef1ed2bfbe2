/*
 * Tells whether a collection holds at least one element, counting null as empty.
 */
package com.galmelix.zhang.gles20.utils;

import java.util.Collection;

/**
 * The renderer's emptiness check.
 */
public class EmptyCheckUtils {
    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }
}
