// Stand-in for androidx.media3 common.util.Util (the Media3 transformer and effect library, a codec and GL
// renderer engine; not in the registries here). Microseconds to milliseconds.
package androidx.media3.common.util;

public final class Util {
    private Util() {
    }

    public static long usToMs(long timeUs) {
        return timeUs / 1000;
    }
}
