package cn.galvivo.utilcode.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;

/**
 * Builds styled text piece by piece: a() appends a piece, setClickSpan() makes the last appended
 * piece clickable, f() gives the text. Only the members that built callers use are here.
 */
public class SpanUtils {

    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    private int lastStart;

    public SpanUtils a(CharSequence text) {
        lastStart = builder.length();
        builder.append(text);
        return this;
    }

    public SpanUtils setClickSpan(ClickableSpan span) {
        builder.setSpan(span, lastStart, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpannableStringBuilder f() {
        return builder;
    }

    /** Appends a piece (as a()). */
    public SpanUtils c(CharSequence text) {
        return a(text);
    }

    /** Colours the last appended piece. */
    public SpanUtils l(int color) {
        builder.setSpan(new android.text.style.ForegroundColorSpan(color), lastStart, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    /** Makes the last appended piece clickable (as setClickSpan()). */
    public SpanUtils h(ClickableSpan span) {
        return setClickSpan(span);
    }

    /** Sets the size of the last appended piece (dp when isDp). */
    public SpanUtils k(int size, boolean isDp) {
        builder.setSpan(new android.text.style.AbsoluteSizeSpan(size, isDp), lastStart, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    /** Makes the last appended piece bold. */
    public SpanUtils g() {
        builder.setSpan(new android.text.style.StyleSpan(android.graphics.Typeface.BOLD), lastStart, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    /** Appends a piece (as a()). */
    public SpanUtils append(CharSequence text) {
        return a(text);
    }

    /** Appends a piece (as a()). */
    public SpanUtils appendSegment(CharSequence text) {
        return a(text);
    }

    /** The text (as f()). */
    public SpannableStringBuilder create() {
        return f();
    }
}
