// Stand-in for androidx.media3 common.C (the Media3 transformer and effect library, a codec and GL
// renderer engine; not in the registries here). The two constants the app reads.
package androidx.media3.common;

public final class C {
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    public static final long MICROS_PER_SECOND = 1_000_000L;

    private C() {
    }
}
