package cn.galvivo.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A photo shown whole with a crop box over it that the finger drags along the photo: box type 1 is
 * 9:16, type 2 is 16:9, -1 shows none. The box fills the photo's width or height, whichever fits,
 * and is moved along the other side; getClipTop is where it starts, as a fraction of that side.
 */
public class ImageViewWithPickBox extends AppCompatImageView {

    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private boolean pickBoxVisible;
    private int pickType = -1;
    /** Offset of the box along the photo, in px. */
    private float offset;
    private float lastTouch;

    public ImageViewWithPickBox(Context context) {
        this(context, null);
    }

    public ImageViewWithPickBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_XY);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(4);
        boxPaint.setColor(Color.WHITE);
        shadePaint.setColor(0x99000000);
    }

    public void setImage(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            setImageBitmap(bitmap);
        }
    }

    /** visible: whether the box shows; offset: its start in px; type: 1 for 9:16, 2 for 16:9, -1 none. */
    public void initPickBox(boolean visible, int offset, int type) {
        this.pickBoxVisible = visible && type > 0;
        this.offset = offset;
        this.pickType = type;
        invalidate();
    }

    /** Width over height of the box. */
    public float getPickBoxRatio() {
        return pickType == 2 ? 16f / 9f : 9f / 16f;
    }

    /** Whether the box spans the photo's whole width (and is moved up and down). */
    public boolean isPickBoxFullWidth() {
        return getWidth() / (float) Math.max(getHeight(), 1) <= getPickBoxRatio();
    }

    /** The box's start along the side it moves on, as a fraction of that side. */
    public float getClipTop() {
        float side = isPickBoxFullWidth() ? getHeight() : getWidth();
        return side <= 0 ? 0 : offset / side;
    }

    private float boxLength() {
        return isPickBoxFullWidth() ? getWidth() / getPickBoxRatio() : getHeight() * getPickBoxRatio();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!pickBoxVisible) {
            return super.onTouchEvent(event);
        }
        float position = isPickBoxFullWidth() ? event.getY() : event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouch = position;
                return true;
            case MotionEvent.ACTION_MOVE:
                float side = isPickBoxFullWidth() ? getHeight() : getWidth();
                offset = Math.max(0, Math.min(side - boxLength(), offset + position - lastTouch));
                lastTouch = position;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!pickBoxVisible) {
            return;
        }
        float length = boxLength();
        if (isPickBoxFullWidth()) {
            canvas.drawRect(0, 0, getWidth(), offset, shadePaint);
            canvas.drawRect(0, offset + length, getWidth(), getHeight(), shadePaint);
            canvas.drawRect(0, offset, getWidth(), offset + length, boxPaint);
        } else {
            canvas.drawRect(0, 0, offset, getHeight(), shadePaint);
            canvas.drawRect(offset + length, 0, getWidth(), getHeight(), shadePaint);
            canvas.drawRect(offset, 0, offset + length, getHeight(), boxPaint);
        }
    }
}
