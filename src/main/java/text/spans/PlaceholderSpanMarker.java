package text.spans;

/**
 * Marks a placeholder region in the text.
 */
@Deprecated
public final class PlaceholderSpanMarker implements SpanMarker {
}
