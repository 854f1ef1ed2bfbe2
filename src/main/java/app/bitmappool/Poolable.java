/*
 * Declares the single reset hook that GroupedLinkedMap calls on keys it no longer needs.
 */
package app.bitmappool;

public interface Poolable {
    void reset();
}
