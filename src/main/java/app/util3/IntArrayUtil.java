/*
 * Returns a new array with the same elements, or null for null input, so callers can modify the
 * copy freely.
 */
package app.util3;

public final class IntArrayUtil {
    public static int[] copyIntArray(int[] toCopy) {
        if (toCopy == null) {
            return null;
        }
        int[] tmp = new int[toCopy.length];
        System.arraycopy(toCopy, 0, tmp, 0, toCopy.length);
        return tmp;
    }
}
