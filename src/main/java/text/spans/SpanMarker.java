package text.spans;

/**
 * Marker interface for spans that mark a region of the original text.
 */
@Deprecated
public interface SpanMarker {
}
