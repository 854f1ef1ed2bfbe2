/*
 * An image view that keeps a Bitmap of whatever image is set and draws it as a filled circle
 * instead of the usual rectangle. Each setImage override converts the new image to a bitmap and
 * calls init, which wraps the bitmap in a clamped BitmapShader. On each draw, updateShaderMatrix
 * scales and centres that shader for the current view size. onDraw then paints a circle whose
 * diameter is the view's shorter side. Because onDraw never calls super, the view draws nothing
 * when there is no bitmap.
 */
package cn.galvivo.utils;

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

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatImageView;

import app.util2.LogUtils2;

/**
 * 圆形图片
 */
public class IMCircleImageView extends AppCompatImageView {

    public static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    public Paint paint;
    public BitmapShader shader;
    public Bitmap bitmap;

    public IMCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // init does nothing while bitmap is still null.
        init();
    }

    /**
     * A BitmapDrawable gives its own bitmap, a ColorDrawable is drawn into a 2x2 bitmap, and other
     * drawables are drawn at their intrinsic size. A non-positive intrinsic size makes
     * createBitmap throw; the exception is logged and null is returned.
     */
    public final Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        Bitmap bitmap = null;
        try {
            if (drawable instanceof ColorDrawable) {
                bitmap = Bitmap.createBitmap(2, 2, BITMAP_CONFIG);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }
            // 在这里创建一个画布对象
            Canvas canvas = new Canvas(bitmap);
            // Stretches the drawable over the whole new bitmap.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        } catch (Exception e) {
            LogUtils2.logException(e);
        }
        return bitmap;
    }

    public final void updateShaderMatrix() {
        if (bitmap == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        int minLength = Math.min(width, height);
        // Width or height is 0 before layout, and the scale would be meaningless then.
        if (minLength == 0) {
            return;
        }
        // Scales so the shorter bitmap side fills minLength, with both sides scaled by the same
        // factor, and centres the scaled bitmap in the view.
        Matrix matrix = new Matrix();
        // Example: a 200x100 view and a 400x300 bitmap give scale 100/300, about 0.333, and a
        // scaled size of about 133x100. Translating by (33.3, 0) centres it. The circle of radius
        // 50 at (100, 50) spans x from 50 to 150, inside the image's range of 33 to 167.
        float scale = ((float) minLength) / ((float) Math.min(this.bitmap.getWidth(), this.bitmap.getHeight()));
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - this.bitmap.getWidth() * scale) / 2.0f, (height - this.bitmap.getHeight() * scale) / 2.0f);
        shader.setLocalMatrix(matrix);
    }

    public final void init() {
        if (bitmap == null) {
            return;
        }
        // CLAMP repeats edge pixels beyond the bitmap; a fresh shader and paint are built for each
        // new bitmap.
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // A null bitmap skips drawing entirely, even when an older shader and paint are still
        // present.
        if (bitmap == null || shader == null || bitmap.getHeight() == 0 || bitmap.getWidth() == 0) {
            return;
        }
        // The matrix is recomputed on every draw, so size changes take effect without a separate
        // hook.
        updateShaderMatrix();
        paint.setShader(shader);
        // The radius is half the shorter side, so the circle touches the two nearer edges.
        canvas.drawCircle(((float) getWidth()) / 2.0f, ((float) getHeight()) / 2.0f, Math.min(((float) getWidth()) / 2.0f, ((float) getHeight()) / 2.0f), paint);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Keeps bm itself; a null bm leaves bitmap null, so nothing is drawn.
        this.bitmap = bm;
        init();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        bitmap = toBitmap(drawable);
        init();
    }

    @Override
    public void setImageResource(@DrawableRes int resId) {
        super.setImageResource(resId);
        // Reads back the drawable that super just resolved from the resource.
        bitmap = toBitmap(getDrawable());
        init();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        // A null uri clears the bitmap, so the view draws nothing.
        if (uri != null) {
            bitmap = toBitmap(getDrawable());
        } else {
            bitmap = null;
        }
        init();
    }
}
