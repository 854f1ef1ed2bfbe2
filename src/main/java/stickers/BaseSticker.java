package stickers;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * One item on the split-body editor's {@link cn.galvivo.view.sticker.StickerView}, a drawable
 * placed by a matrix. Body stickers keep a
 * copy index: -1 for the main body, 0.. for its copies.
 */
public abstract class BaseSticker {
    private final Matrix matrix = new Matrix();
    private int copyIndex = -1;

    public abstract Drawable getDrawable();

    public int getWidth() {
        Drawable d = getDrawable();
        return d == null ? 0 : d.getBounds().width();
    }

    public int getHeight() {
        Drawable d = getDrawable();
        return d == null ? 0 : d.getBounds().height();
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public void setMatrix(Matrix m) {
        matrix.set(m);
    }

    public int getCopyIndex() {
        return copyIndex;
    }

    public void setCopyIndex(int copyIndex) {
        this.copyIndex = copyIndex;
    }

    /** The four corners on the view, as x,y pairs: top-left, top-right, bottom-left, bottom-right. */
    public float[] getBoundPoints() {
        float w = getWidth();
        float h = getHeight();
        float[] src = {0, 0, w, 0, 0, h, w, h};
        float[] dst = new float[8];
        matrix.mapPoints(dst, src);
        return dst;
    }

    public RectF getMappedBound() {
        RectF r = new RectF(0, 0, getWidth(), getHeight());
        matrix.mapRect(r);
        return r;
    }

    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= getWidth() && p[1] <= getHeight();
    }

    public void draw(Canvas canvas) {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        canvas.save();
        canvas.concat(matrix);
        d.draw(canvas);
        canvas.restore();
    }
}
