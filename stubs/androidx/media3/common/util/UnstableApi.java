// Stand-in for androidx.media3 common.util.UnstableApi (the Media3 transformer and effect library, a codec and GL
// renderer engine; not in the registries here). The marker annotation.
package androidx.media3.common.util;

public @interface UnstableApi {
}
