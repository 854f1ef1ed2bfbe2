/*
 * Draws a body image through the matrix it inherits, and then draws optional centred text inside
 * the image's bounds using the same matrix, so the text moves, scales and turns along with the
 * body. To set it up, the drawable, text and text size are given first, and then resizeText
 * shrinks the text to fit. copy produces a sibling that uses the same drawable and has its own
 * paint and matrix.
 */
package stickers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * The split-body editor's cut-out body photo, with an optional line of text drawn
 * over its lower part (a video body says it moves once made). Copies share the drawable.
 */
public class BodySticker extends BaseSticker {
    private final Context context;
    private Drawable drawable;
    private String text;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BodySticker(Context context) {
        this.context = context;
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    public BodySticker setDrawable(Drawable drawable) {
        this.drawable = drawable;
        return this;
    }

    public BodySticker setText(String text) {
        this.text = text;
        return this;
    }

    /**
     * The size is given in sp and stored in pixels according to the screen density, so resizeText
     * and draw work in pixels.
     */
    public BodySticker setTextSize(float sp) {
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()));
        return this;
    }

    public BodySticker setTextColor(int color) {
        textPaint.setColor(color);
        return this;
    }

    /** Shrinks the text size until the text fits the body's width. */
    public BodySticker resizeText() {
        // This needs the text and a drawable with set bounds, since getWidth reads the drawable's
        // bounds. Otherwise it does nothing.
        if (text == null || getWidth() <= 0) {
            return this;
        }
        // The size goes down by one pixel at a time until the text fits or the size reaches 1. For
        // example, at width 200 a text 260 wide at size 40 is shrunk step by step until its
        // measured width is at most 200.
        while (textPaint.getTextSize() > 1 && textPaint.measureText(text) > getWidth()) {
            textPaint.setTextSize(textPaint.getTextSize() - 1);
        }
        return this;
    }

    public BodySticker copy(int index) {
        BodySticker copy = new BodySticker(context);
        copy.drawable = drawable;
        copy.text = text;
        // Paint.set copies every text setting, so later size or colour changes on the copy do not
        // reach the original. The matrix is copied by value through setMatrix.
        copy.textPaint.set(textPaint);
        copy.setMatrix(getMatrix());
        copy.setCopyIndex(index);
        return copy;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (text == null || drawable == null) {
            return;
        }
        canvas.save();
        canvas.concat(getMatrix());
        Rect b = drawable.getBounds();
        // The text is centred horizontally, with its baseline one fifth of the height above the
        // bottom. For bounds 0 to 500 high, that is y = 400 in the sticker's own coordinates.
        canvas.drawText(text, b.exactCenterX(), b.bottom - b.height() / 5f, textPaint);
        canvas.restore();
    }
}
