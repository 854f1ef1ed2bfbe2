package cn.galvivo.utilcode.util;

import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.StrikethroughSpan;
import android.widget.TextView;

import cn.galvivo.application.MyApplication;

/**
 * Builds styled text piece by piece: append() appends a piece, setClickSpan() makes the last
 * appended piece clickable, create() gives the text (and, for a builder made with with(view), shows
 * it in that view).
 */
public class SpanUtils {

    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    private int lastStart;
    private TextView textView;

    public SpanUtils() {
    }

    /** A builder whose text create() shows in the view. */
    public static SpanUtils with(TextView textView) {
        SpanUtils span = new SpanUtils();
        span.textView = textView;
        return span;
    }

    public SpanUtils append(CharSequence text) {
        lastStart = builder.length();
        builder.append(text);
        return this;
    }

    public SpanUtils setClickSpan(ClickableSpan span) {
        builder.setSpan(span, lastStart, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpannableStringBuilder create() {
        if (textView != null) {
            if (builder.getSpans(0, builder.length(), ClickableSpan.class).length > 0) {
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
            textView.setText(builder);
        }
        return builder;
    }

    /** Colours the last appended piece. */
    public SpanUtils setForegroundColor(int color) {
        builder.setSpan(new android.text.style.ForegroundColorSpan(color), lastStart, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    /** Sets the size of the last appended piece (dp when isDp). */
    public SpanUtils setFontSize(int size, boolean isDp) {
        builder.setSpan(new android.text.style.AbsoluteSizeSpan(size, isDp), lastStart, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    /** Makes the last appended piece bold. */
    public SpanUtils setBold() {
        builder.setSpan(new android.text.style.StyleSpan(android.graphics.Typeface.BOLD), lastStart, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    /** Appends a piece (as append()). */
    public SpanUtils appendSegment(CharSequence text) {
        return append(text);
    }

    /** Puts the spans on the last appended piece. */
    public SpanUtils setSpans(Object... spans) {
        for (Object span : spans) {
            builder.setSpan(span, lastStart, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    /** Strikes through the last appended piece (an original price). */
    public SpanUtils setStrikethrough() {
        return setSpans(new StrikethroughSpan());
    }

    /** Starts a new line. */
    public SpanUtils appendLine() {
        return append("\n");
    }

    /**
     * Appends the bitmap as an image in the text, aligned as align says (ImageSpan's vertical
     * alignments: 0 bottom, 1 baseline, 2 centre).
     */
    public SpanUtils appendImage(Bitmap bitmap, int align) {
        append("\u00a0");
        return setSpans(new ImageSpan(MyApplication.getAppContext(), bitmap, align));
    }

    /** Sets the size (px) of the last appended piece. */
    public SpanUtils setFontSize(int size) {
        return setFontSize(size, false);
    }
}
