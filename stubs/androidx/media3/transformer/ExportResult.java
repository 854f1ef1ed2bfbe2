// Stand-in for androidx.media3 transformer.ExportResult (the Media3 transformer and effect library, a codec and GL
// renderer engine; not in the registries here). An export's result; nothing is ever exported here.
package androidx.media3.transformer;

public final class ExportResult {
}
