// Stand-in for androidx.media3 common.Effect (the Media3 transformer and effect library, a codec and GL
// renderer engine; not in the registries here). A video effect; the stand-in's effects only hold their values.
package androidx.media3.common;

public interface Effect {
}
