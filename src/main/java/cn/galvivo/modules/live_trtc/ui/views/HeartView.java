/*
 * Builds a tinted heart image: it draws a base bitmap into a new ARGB_8888 bitmap, then draws a
 * mask bitmap centred on top of it through a SRC_ATOP colour filter. The mask and base are decoded
 * from resources the first time they are needed and kept in static fields. The paint and canvas
 * are static as well, so every instance shares all four. setColor shows the tinted result, while
 * setDrawable shows a plain decoded resource instead.
 */
package cn.galvivo.modules.live_trtc.ui.views;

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

public class HeartView extends ImageView {
	
    /**
     * Shared by all instances. tintBitmap sets a colour filter on it and clears it again before
     * returning, so other draws see no filter.
     */
    public static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);

    public static Bitmap maskBitmap;
    public static Bitmap baseBitmap;
    public static final Canvas canvas = new Canvas();

    public int maskResId = 2131231744;
    public int baseResId = 2131231745;

    public HeartView(Context context) {
        super(context);
    }

    public HeartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 创建ARGB_8888的bitmap，内存不足时返回null
     */
    public static Bitmap createArgbBitmap(int width, int height) {
        Bitmap bitmap = null;

        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return bitmap;
    }


    /**
     * Returns a new bitmap the size of the base, or null when it cannot be allocated. The mask
     * keeps its alpha and takes the given colour. For example, a 100x100 base and a 60x60 mask
     * place the mask at (20, 20).
     */
    public Bitmap tintBitmap(int color) {
        
        // Decoded only while the static field is null, so the resource ids of the first instance
        // that calls this decide the images for every later call.
        if(maskBitmap == null) {
	        maskBitmap = BitmapFactory.decodeResource(getResources(), maskResId);
        }
        if(baseBitmap == null) {
            baseBitmap = BitmapFactory.decodeResource(getResources(), baseResId);
        }
        
        Bitmap b1 = maskBitmap;
        Bitmap b2 = baseBitmap;
        Bitmap backgroundBitmap = createArgbBitmap(b2.getWidth(), b2.getHeight());
        
        if (backgroundBitmap == null) {
            return null;
        }

        canvas.setBitmap(backgroundBitmap);
        
        canvas.drawBitmap(b2, 0, 0, paint);
        paint.setColorFilter(new PorterDuffColorFilter(color
                , PorterDuff.Mode.SRC_ATOP));
        
        canvas.drawBitmap(b1, (b2.getWidth() - b1.getWidth()) / 2F,
                (b2.getHeight() - b1.getHeight()) / 2F, paint);
        
        // Clearing the filter and detaching the canvas leaves the shared paint and canvas neutral
        // for the next call, and the canvas no longer refers to the returned bitmap.
        paint.setColorFilter(null);
        canvas.setBitmap(null);
        
        return backgroundBitmap;
    }
    
    
    public void setColor(int color) {
    	// A new bitmap is built on each call, so every colour change allocates one.
    	Bitmap bmp = tintBitmap(color);
    	BitmapDrawable drawable = new BitmapDrawable(getResources(), bmp);
    	
    	this.setImageDrawable(drawable);
    }
    
    public void setDrawable(int resId) {
        // Decoded on every call, without the static caching that tintBitmap uses.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        this.setImageDrawable(drawable);
    }

}
