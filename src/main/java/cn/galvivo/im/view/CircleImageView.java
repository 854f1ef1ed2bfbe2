/*
 * Draws the view's image as a filled circle instead of ImageView's normal rectangle. Each setImage
 * override stores the image as a Bitmap, converting drawables through toBitmap, and rebuilds a
 * clamped BitmapShader. onDraw scales that shader so the bitmap covers the view, centres it, and
 * fills the largest circle that fits. When borderWidth is positive it then strokes a white ring.
 */
package cn.galvivo.im.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形ImageView
 */
public class CircleImageView extends ImageView {
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    private Bitmap image;
    private Paint paint;
    private BitmapShader shader;
    /** A ring of this width (px, 0 none) drawn in white at the circle's edge (a picked item). */
    private int borderWidth;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The image is non-null here only if an override already ran during super(), as happens when
     * the layout supplies a source. Otherwise initShader returns at once.
     */
    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initShader();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // onDraw never calls super, so the view stays blank when there is no image or the bitmap
        // has a zero side.
        if (image == null || shader == null) {
            return;
        }

        if (image.getHeight() == 0 || image.getWidth() == 0) {
            return;
        }

        updateShaderMatrix();
        paint.setShader(shader);
        float radius = Math.min(getWidth() / 2f, getHeight() / 2f);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        if (borderWidth > 0) {
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setColor(android.graphics.Color.WHITE);
            borderPaint.setStrokeWidth(borderWidth);
            // The stroke is centred on its path, so the radius is inset by half the width to keep
            // the ring inside the circle. For example, radius 50 and width 4 give a path at 48
            // that covers 46 to 50.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - borderWidth / 2f, borderPaint);
        }
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        invalidate();
    }

    private void initShader() {
        if (image == null) {
            return;
        }

        shader = new BitmapShader(image, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        image = bm;
        initShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        image = toBitmap(drawable);
        initShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        image = toBitmap(getDrawable());
        initShader();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        // A null URI clears the cached bitmap, so onDraw draws nothing.
        image = uri != null ? toBitmap(getDrawable()) : null;
        initShader();
    }

    private Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;
            // A ColorDrawable has no intrinsic size, so a small 2x2 bitmap is filled with its
            // colour and the shader stretches it.
            if (drawable instanceof ColorDrawable) {
                bitmap = Bitmap.createBitmap(2, 2, BITMAP_CONFIG);
            } else {
                // A drawable without an intrinsic size makes createBitmap throw. The catch then
                // returns null, which leaves the view blank.
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private void updateShaderMatrix() {
        if (image == null) {
            return;
        }

        int size = Math.min(getWidth(), getHeight());
        // Scaling is skipped when the view is unmeasured or the bitmap already matches the view's
        // size. In that case the matrix set on an earlier draw stays in place.
        if (size == 0 || (getWidth() == image.getWidth() && getHeight() == image.getHeight())) {
            return;
        }

        Matrix matrix = new Matrix();
        // Scale comes from the bitmap's shorter side so it covers the circle, and the result is
        // centred in the view.
        float scale = size / (float) Math.min(image.getWidth(), image.getHeight());
        matrix.setScale(scale, scale);
        // For a 100x200 view and a 50x80 bitmap, the scale is 100/50 = 2, giving 100x160. The
        // offsets are (100 - 100)/2 = 0 and (200 - 160)/2 = 20.
        matrix.postTranslate((getWidth() - image.getWidth() * scale) / 2f,
                (getHeight() - image.getHeight() * scale) / 2f);
        shader.setLocalMatrix(matrix);
    }
}
