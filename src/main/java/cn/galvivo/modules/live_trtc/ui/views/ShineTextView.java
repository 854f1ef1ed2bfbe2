/*
 * Paints the text with a narrow lighter gradient band that moves right in steps, with a redraw
 * every 100 ms. onSizeChanged builds the gradient at the first non-zero width, and onDraw shifts
 * it and schedules the next frame, so the shine loops while the view is drawn.
 */
package cn.galvivo.modules.live_trtc.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 发光的TextView
 */
public class ShineTextView extends AppCompatTextView {
    public Matrix matrix;
    public LinearGradient shader;
    public Paint paint;
    public int viewWidth = 0;
    public int shineOffset = 0;

    public ShineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (matrix != null) {
            // Each frame moves the band a tenth of the width. For width 400 it moves 40 px per
            // frame and, once past 600, jumps back to -200.
            shineOffset += viewWidth / 10;
            if (shineOffset > viewWidth * 1.5) {
                shineOffset = -viewWidth / 2;
            }
            matrix.setTranslate(shineOffset, 0);
            shader.setLocalMatrix(matrix);
            // Each draw schedules the next, which keeps the animation going.
            postInvalidateDelayed(100);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient is built only once; later resizes keep the first width and gradient.
        if (viewWidth == 0) {
            viewWidth = getMeasuredWidth();
            int offset = viewWidth / 8;
            if (viewWidth > 0) {
                paint = getPaint();
                int textColor = -42601;//#FFFF5997
                // The band is width/8 wide, with the lighter colour in its middle. CLAMP paints
                // the rest of the text in the edge colour.
                shader = new LinearGradient(0, 0, offset, 0, new int[]{textColor, -6674, textColor}, null, Shader.TileMode.CLAMP);//#FFFFE5EE
                paint.setShader(shader);
                matrix = new Matrix();
            }
        }
    }
}
