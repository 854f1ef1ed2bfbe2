package graphics;

import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

/**
 * Draw filters shared by the app's custom views. No file holds this class: written from its
 * caller (RoundRectImageView sets drawFilter on its canvas so scaled and clipped images draw
 * smooth edges).
 */
public class CanvasFilters {
    public static final DrawFilter drawFilter =
            new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
}
