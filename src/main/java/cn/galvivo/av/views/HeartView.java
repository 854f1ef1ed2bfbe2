/*
 * Shows either a plain drawable resource or a heart tinted to a chosen color. setColor goes
 * through tintBitmap, which draws a background heart onto a new bitmap and then draws a mask heart
 * centered on it with the color applied. The two source bitmaps, the Paint and the Canvas are
 * static, so all instances share them.
 */
package cn.galvivo.av.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.galvivo.R;

public class HeartView extends ImageView{
    /**
     * Decoded by the first tintBitmap call of any instance and reused after that, so only that
     * call reads the resource ids below.
     */
    private static Bitmap maskBitmap;
    private static Bitmap backgroundBitmap;

    private int maskResId = R.drawable.heart1;
    private int backgroundResId = R.drawable.heart2;

    private static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private static final Canvas canvas = new Canvas();

    public HeartView(Context context) {
        super(context);
    }

    public HeartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawable(int resource){
        Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(), resource);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmapOrg);
        setImageDrawable(bitmapDrawable);
    }

    public void setColor(int color){
        Bitmap bitmapDest = tintBitmap(color);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmapDest);
        setImageDrawable(bitmapDrawable);
    }

    /**
     * The SRC_ATOP filter keeps each mask pixel's alpha and paints the color over it, so only the
     * heart shape is recolored. Returns null when allocation fails.
     */
    public Bitmap tintBitmap(int color) {
        if(maskBitmap == null){
            maskBitmap = BitmapFactory.decodeResource(getResources(), maskResId);
        }
        if(backgroundBitmap == null){
            backgroundBitmap = BitmapFactory.decodeResource(getResources(), backgroundResId);
        }
        Bitmap startBmp = maskBitmap;
        Bitmap sourceBmp = backgroundBitmap;
        Bitmap newSrcMapBmp = createBitmap(sourceBmp.getWidth(), sourceBmp.getHeight());
        if (newSrcMapBmp != null) {
            canvas.setBitmap(newSrcMapBmp);
            canvas.drawBitmap(sourceBmp, 0f, 0f, paint);
            paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
            // Centers the mask: a 100x90 background with an 80x70 mask gives left 10 and top 10.
            float left = (sourceBmp.getWidth() - startBmp.getWidth()) / 2.0f;
            float top = (sourceBmp.getHeight() - startBmp.getHeight()) / 2.0f;
            canvas.drawBitmap(startBmp, left, top, paint);
            // The shared Paint must be reset here, or the next background draw would be tinted as
            // well.
            paint.setColorFilter(null);
            canvas.setBitmap(null);
        }
        return newSrcMapBmp;
    }

    /**
     * Four bytes per pixel; an OutOfMemoryError is caught and becomes a null result.
     */
    private static Bitmap createBitmap(int width, int height) {
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bitmap;
    }



}
