/*
 * Image span that centres its bitmap vertically within the line when drawing, and in getSize
 * reshapes the line's font metrics around the bitmap's height.
 */
package span;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class ImageSpanDrawable extends ImageSpan {
    public ImageSpanDrawable(Context context, Bitmap factoryBitmap, int alignment) {
        super(context, factoryBitmap, alignment);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        canvas.save();
        // The offset centres the drawable between top and bottom: top 0, bottom 50 and drawable
        // bottom 30 give (50-30)/2+0 = 10.
        int transY = bottom - top - b.getBounds().bottom;
        transY /= 2;
        transY += top;
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;
            // Example: drawable height 40 and font height 20 give top 15 and bottom 25, so ascent
            // -25 and descent 15 reserve the drawable's 40 units.
            int top = drHeight / 2 - fontHeight / 4;
            int bottom = drHeight / 2 + fontHeight / 4;

            fm.ascent = -bottom;
            fm.top = -bottom;
            fm.bottom = top;
            fm.descent = top;
        }
        // The span's width is the drawable bounds' right edge.
        return rect.right;
    }
}
