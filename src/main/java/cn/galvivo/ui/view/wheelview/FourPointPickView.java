/*
 * showPoints copies the caller's array, onDraw reads it, onTouchEvent moves its entries in place
 * while a corner is held, and getPoints hands back a copy, so callers never share the array the
 * view edits. Nothing is drawn and no touch is taken until showPoints gets a non-null array.
 * onDraw and onTouchEvent read indexes 0 to 7, so that array needs at least eight floats.
 */
package cn.galvivo.ui.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Four corner points over a photo (the old-photo border screen): they are shown joined as a
 * quadrilateral, each can be dragged inside the view, and the listener is told once per drag.
 * Points are eight floats, x then y for each corner, in the view's coordinates.
 */
public class FourPointPickView extends View {

    public interface PickListener {
        void onPointChanged();
    }

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * 24 dp in pixels, the grab distance around a corner; the drawn dot's radius is a third of it,
     * 8 dp.
     */
    private final float touchRadius;
    private float[] points;
    /**
     * Index 0 to 3 of the corner under the finger, or -1 when none; it is set on ACTION_DOWN and
     * cleared on up or cancel.
     */
    private int dragging = -1;
    private PickListener listener;

    public FourPointPickView(Context context) {
        this(context, null);
    }

    public FourPointPickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        pointPaint.setColor(Color.parseColor("#FFFF5A5F"));
        pointPaint.setStyle(Paint.Style.FILL);
    }

    public void setListener(PickListener listener) {
        this.listener = listener;
    }

    public void showPoints(float[] points) {
        this.points = points == null ? null : points.clone();
        invalidate();
    }

    public float[] getPoints() {
        // With no points shown, eight zeros come back, so callers get a full array either way.
        return points == null ? new float[8] : points.clone();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (points == null) {
            return;
        }
        path.reset();
        path.moveTo(points[0], points[1]);
        for (int i = 1; i < 4; i++) {
            path.lineTo(points[2 * i], points[2 * i + 1]);
        }
        path.close();
        canvas.drawPath(path, linePaint);
        for (int i = 0; i < 4; i++) {
            canvas.drawCircle(points[2 * i], points[2 * i + 1], touchRadius / 3, pointPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (points == null) {
            return false;
        }
        // The finger is clamped to the view's bounds, so a dragged corner stays inside the view; x
        // = -15 on a 300-pixel-wide view becomes 0.
        float x = Math.max(0, Math.min(getWidth(), event.getX()));
        float y = Math.max(0, Math.min(getHeight(), event.getY()));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = -1;
                // The first corner within touchRadius wins in order 0 to 3, so when two corners
                // overlap the lower index is taken.
                for (int i = 0; i < 4; i++) {
                    if (Math.hypot(points[2 * i] - x, points[2 * i + 1] - y) <= touchRadius) {
                        dragging = i;
                        break;
                    }
                }
                // Returning false when no corner is near leaves the gesture to other views, and
                // this view gets no move or up events for it.
                return dragging >= 0;
            case MotionEvent.ACTION_MOVE:
                if (dragging >= 0) {
                    points[2 * dragging] = x;
                    points[2 * dragging + 1] = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The listener fires once on release, and only if a corner was grabbed, never on
                // each move.
                if (dragging >= 0 && listener != null) {
                    listener.onPointChanged();
                }
                dragging = -1;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
