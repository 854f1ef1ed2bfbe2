// Stand-in for androidx.media3 common.GlTextureInfo (the Media3 transformer and effect library, a codec and GL
// renderer engine; not in the registries here). A frame's texture as shader programs pass it on.
package androidx.media3.common;

public final class GlTextureInfo {
}
