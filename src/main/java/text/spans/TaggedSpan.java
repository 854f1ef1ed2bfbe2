/*
 * Immutable marker span that pairs a text tag with integer flags.
 */
package text.spans;

@Deprecated
public final class TaggedSpan implements SpanMarker {

    public final String tag;
    public final int flags;

    public TaggedSpan(String tag, int flags) {
        this.tag = tag;
        this.flags = flags;
    }
}
