package cn.galvivo.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Title: DrawableCenterTextView
 * <p>
 * Description: 扩展带图片的TextView
 */
public class DrawableCenterTextView extends TextView {

    public DrawableCenterTextView(Context context, AttributeSet attrs,
                                  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shifts the canvas before the normal draw, so the compound drawable and the text are drawn as
     * one block in the middle.
     */
    @Override
    public void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables != null) {
            Drawable drawable = drawables[1];
            for (int i = 0; i < drawables.length; i++) {
                Drawable dr = drawables[i];
                if (dr != null) {
                    // getCompoundDrawables returns left, top, right, bottom, so i never reaches 4.
                    if (i == 0 || i == 2) {
                        float textWidth = getPaint().measureText(getText().toString());
                        int drawablePadding = getCompoundDrawablePadding();
                        int drawableWidth = dr.getIntrinsicWidth();
                        float bodyWidth = textWidth + drawableWidth + drawablePadding;
                        // Horizontal example: text 100px, drawable 24px, padding 8px, view 300px
                        // gives a shift of (300 - 132) / 2 = 84px. A right drawable sits at the
                        // end with the text (end gravity), so that block shifts left instead.
                        canvas.translate((i == 0 ? 1 : -1) * (getWidth() - bodyWidth) / 2, 0);
                    } else if (i == 1 || i == 3) {
                        float textHeight = getPaint().getFontMetrics().descent - getPaint().getFontMetrics().ascent;
                        int drawablePadding = getCompoundDrawablePadding();
                        int drawableHeight = dr.getIntrinsicHeight();
                        float bodyHeight = textHeight + drawableHeight + drawablePadding;
                        // A bottom drawable sits at the bottom with the text (bottom gravity), so
                        // that block shifts up instead.
                        canvas.translate(0, (i == 1 ? 1 : -1) * (getHeight() - bodyHeight) / 2);
                    }
                }
            }
        }
        super.onDraw(canvas);
    }
}
