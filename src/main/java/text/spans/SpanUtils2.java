/*
 * Sets a span on a Spannable after first removing any same-class span that has exactly the same
 * range and flags.
 */
package text.spans;

import android.text.Spannable;

@Deprecated
public final class SpanUtils2 {

    public static void replaceSpan(Spannable text, Object span, int start, int end, int flag) {
        Class<? extends Object> clazz = span.getClass();

        // find spans which can collide with span
        Object[] spans = text.getSpans(start, end, clazz);

        for (Object oldSpan : spans) {
            // Only exact matches go; for example, an old span at 2..5 survives a new one at 2..6.
            if (text.getSpanStart(oldSpan) == start && text.getSpanEnd(oldSpan) == end &&
                    text.getSpanFlags(oldSpan) == flag) {
                text.removeSpan(oldSpan);
            }
        }

        text.setSpan(span, start, end, flag);
    }

}
