// Stand-in for androidx.media3 transformer.ProgressHolder (the Media3 transformer and effect library, a codec and GL
// renderer engine; not in the registries here). The progress a poll reads.
package androidx.media3.transformer;

public final class ProgressHolder {
    public int progress;
}
