// Stand-in for androidx.media3 common.util.Assertions (the Media3 transformer and effect library, a codec and GL
// renderer engine; not in the registries here). The two checks the app calls, as the library does them.
package androidx.media3.common.util;

public final class Assertions {
    private Assertions() {
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}
