/*
 * Draws the image view with its four corners rounded off. draw renders the normal view into an
 * offscreen ARGB bitmap, each corner helper then erases the area outside a quarter-ellipse with a
 * DST_OUT paint, and the finished bitmap is copied to the real canvas. The two radii and both
 * paints are set once by initAttrs, which every constructor calls, and all four corner paths share
 * them.
 */
package cn.galvivo.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.galvivo.R;

/**
 * 带圆角的 ImageView
 */
public class RoundAngleImageView extends ImageView {

    /**
     * Horizontal corner radius in pixels once initAttrs has run; without an attribute set the
     * default is scaled by density, e.g. 5 at density 2.0 becomes 10.
     */
    private int radiusX = 5; // 圆角半径
    private int radiusY = 5; // 圆角半径

    /**
     * DST_OUT keeps the destination only where this paint draws nothing, so the opaque shapes
     * drawn with it clear those pixels to transparent.
     */
    private Paint cornerPaint;

    private Paint drawPaint;

    public RoundAngleImageView(Context context) {
        super(context);
        initAttrs(context, null);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
            // Radii from XML are already in pixels and replace the defaults. The TypedArray is
            // recycled once read.
            radiusX = a.getDimensionPixelSize(0, radiusX);
            radiusY = a.getDimensionPixelSize(1, radiusY);
            a.recycle();
        } else {
            float density = context.getResources().getDisplayMetrics().density;
            radiusX = (int) (radiusX * density);
            radiusY = (int) (radiusY * density);
        }
        cornerPaint = new Paint();
        cornerPaint.setColor(0xFFFFFFFF);
        cornerPaint.setAntiAlias(true);
        cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        drawPaint = new Paint();
        drawPaint.setXfermode(null);
    }

    @Override
    public void draw(Canvas canvas) {
        // A fresh bitmap the size of the view is made on every draw; createBitmap rejects a zero
        // width or height, so this relies on the view having been laid out.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

        Canvas roundAngleDrawCanvas = new Canvas(bitmap);
        // Drawing into the offscreen canvas means the corner erasing touches only this view's
        // pixels, not whatever already lies under it on the real canvas.
        super.draw(roundAngleDrawCanvas);

        drawTopLeftCorner(roundAngleDrawCanvas);
        drawTopRightCorner(roundAngleDrawCanvas);
        drawBottomLeftCorner(roundAngleDrawCanvas);
        drawBottomRightCorner(roundAngleDrawCanvas);

        canvas.drawBitmap(bitmap, 0, 0, drawPaint);
        bitmap.recycle();
    }

    private void drawTopLeftCorner(Canvas canvas) {
        Path path = new Path();
        // Fills the region between the corner and the arc: from (0,radiusY) up to (0,0), across to
        // (radiusX,0), then from the oval's top point at -90 degrees back 90 degrees to its left
        // point; with both radii 10 the oval is 0,0,20,20.
        path.moveTo(0, radiusY);
        path.lineTo(0, 0);
        path.lineTo(radiusX, 0);
        path.arcTo(new RectF(0, 0, radiusX * 2, radiusY * 2), -90, -90);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    private void drawBottomLeftCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(0, getHeight() - radiusY);
        path.lineTo(0, getHeight());
        path.lineTo(radiusX, getHeight());
        path.arcTo(new RectF(0, getHeight() - radiusY * 2, 0 + radiusX * 2, getHeight()), 90, 90);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    private void drawBottomRightCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(getWidth() - radiusX, getHeight());
        path.lineTo(getWidth(), getHeight());
        path.lineTo(getWidth(), getHeight() - radiusY);
        path.arcTo(new RectF(getWidth() - radiusX * 2, getHeight() - radiusY * 2, getWidth(),
                getHeight()), 0, 90);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    private void drawTopRightCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(getWidth(), radiusY);
        path.lineTo(getWidth(), 0);
        path.lineTo(getWidth() - radiusX, 0);
        path.arcTo(new RectF(getWidth() - radiusX * 2, 0, getWidth(), 0 + radiusY * 2), -90,
                90);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }
}
