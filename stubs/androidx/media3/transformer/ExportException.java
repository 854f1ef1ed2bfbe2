// Stand-in for androidx.media3 transformer.ExportException (the Media3 transformer and effect library, a codec and GL
// renderer engine; not in the registries here). An export's failure, with its message.
package androidx.media3.transformer;

public final class ExportException extends Exception {
    ExportException(String message) {
        super(message);
    }
}
