/*
 * Shrinks a TextView's font until its text fits the content box, and cuts the text with an
 * ellipsis when even the minimum size overflows. Text and size changes set needsResize, and the
 * next onLayout passes the content width and height to resizeText. resizeText starts from the size
 * recorded by setTextSize, capped by maxTextSize when one is set, and steps down by 2px, measuring
 * each candidate size with a StaticLayout. setTextSize and setLineSpacing are overridden to record
 * the requested size and spacing, so measurement uses the same values as drawing.
 */
package com.veltanex.sdk.video;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import unnamed.OnTextResizeListener;

public class AutoResizeTextView extends TextView {
    /**
     * One Canvas shared by every instance; measurement layouts are drawn onto it, and nothing in
     * this class reads it back.
     */
    private static final Canvas measureCanvas = new Canvas();
    private boolean needsResize = false;
    /**
     * 0 means no cap; resetTextSize sets it to the base size.
     */
    private float maxTextSize = 0.0f;
    /**
     * Floor for the shrink loop, in pixels, since it is compared with paint sizes.
     */
    private float minTextSize = 20.0f;
    /**
     * Pixel size from the style or the last setTextSize call; resizeText always starts from it, so
     * repeated resizes do not compound, and zero disables resizing.
     */
    private float originalTextSize;
    private float lineSpacingMult = 1.0f;
    private float lineSpacingAdd = 0.0f;
    private OnTextResizeListener resizeListener;
    private boolean ellipsize = true;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        originalTextSize = getTextSize();
    }

    /**
     * Sets the paint to textSize as a side effect and returns the pixel height of the text wrapped
     * to width with the stored spacing; the paint stays at the last size measured, so the caller
     * sets the final size itself.
     */
    private int measureTextHeight(CharSequence text, TextPaint paint, int width, float textSize) {
        paint.setTextSize(textSize);
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, this.lineSpacingMult, this.lineSpacingAdd, true);
        layout.draw(measureCanvas);
        return layout.getHeight();
    }

    /**
     * resizeText changes only the paint size, which getTextSize reports, so this puts back the
     * recorded size and also makes it the cap.
     */
    public void resetTextSize() {
        if (originalTextSize == 0.0f) {
            return;
        }
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
        maxTextSize = originalTextSize;
    }

    public void resizeText(int width, int height) {
        CharSequence text = this.getText();
        // Nothing happens for empty text, a box with no area or an unknown base size, and
        // needsResize then stays set.
        if (text != null && text.length() != 0 && height > 0 && width > 0 && this.originalTextSize != 0.0f) {
            TextPaint paint = this.getPaint();
            float oldTextSize = paint.getTextSize();
            float targetTextSize;
            // With base 40px and cap 30px, the first size tried is 30px.
            if (this.maxTextSize > 0.0f) {
                targetTextSize = Math.min(this.originalTextSize, this.maxTextSize);
            } else {
                targetTextSize = this.originalTextSize;
            }

            int textHeight = this.measureTextHeight(text, paint, width, targetTextSize);

            // shrink in steps of 2px until the text fits or the minimum size is reached
            while (textHeight > height && targetTextSize > this.minTextSize) {
                // From 25px with a 20px floor the sizes tried are 23, 21 and then 20; the clamp
                // lets the loop land exactly on the floor, which the equality test below relies
                // on.
                targetTextSize = Math.max(targetTextSize - 2.0f, this.minTextSize);
                textHeight = this.measureTextHeight(text, paint, width, targetTextSize);
            }

            // Only when the floor was reached and the text still overflows: the text is laid out
            // again without extra padding and cut at the last line that fits.
            if (this.ellipsize && targetTextSize == this.minTextSize && textHeight > height) {
                StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, this.lineSpacingMult, this.lineSpacingAdd, false);
                layout.draw(measureCanvas);
                if (layout.getLineCount() > 0) {
                    // getLineForVertical(height) gives the line at the bottom edge, which may be
                    // partly hidden, so the line above it is the last full one; -1 means not even
                    // the first line fits, and the text is cleared.
                    int lastLine = layout.getLineForVertical(height) - 1;
                    if (lastLine < 0) {
                        this.setText("");
                    } else {
                        int lineStart = layout.getLineStart(lastLine);
                        int lineEnd = layout.getLineEnd(lastLine);
                        float lineWidth = layout.getLineWidth(lastLine);
                        float ellipseWidth = paint.measureText("...");

                        // Removes characters from the end of that line, measuring the shortened
                        // line again on each step, until the line plus the ellipsis fits in width.
                        while (width < lineWidth + ellipseWidth) {
                            lineEnd--;
                            lineWidth = paint.measureText(text.subSequence(lineStart, lineEnd + 1).toString());
                        }

                        this.setText(text.subSequence(0, lineEnd) + "...");
                    }
                }
            }

            // Applied after any setText above, because setText calls onTextChanged, which puts
            // back the base size.
            paint.setTextSize(targetTextSize);
            this.setLineSpacing(this.lineSpacingAdd, this.lineSpacingMult);
            if (this.resizeListener != null) {
                this.resizeListener.onTextResize(this, oldTextSize, targetTextSize);
            }

            // Cleared last, after setText may have set it again through onTextChanged, so the cut
            // text is not fitted again on the next layout unless the bounds change.
            this.needsResize = false;
        }
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed || needsResize) {
            // Uses the area inside the compound padding and runs before super lays out children.
            resizeText(right - left - getCompoundPaddingLeft() - getCompoundPaddingRight(),
                    bottom - top - getCompoundPaddingBottom() - getCompoundPaddingTop());
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only sets the flag; the fitting itself runs in the next onLayout.
        if (w != oldw || h != oldh) {
            needsResize = true;
        }
    }

    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        // Sets the flag and returns to the base size, so new text is fitted starting from the
        // largest allowed size.
        needsResize = true;
        resetTextSize();
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        lineSpacingMult = mult;
        lineSpacingAdd = add;
    }

    public void setTextSize(float size) {
        super.setTextSize(size);
        originalTextSize = getTextSize();
    }

    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        originalTextSize = getTextSize();
    }
}
