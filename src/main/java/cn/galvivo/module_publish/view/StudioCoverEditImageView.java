/*
 * Shows a bitmap behind a translucent mask with a white-bordered crop frame whose aspect ratio
 * matches a standard output size, and lets the user pan it with one finger and pinch-zoom it with
 * two. onSizeChanged records the view size and lays out the frame. setImageWithSize then stores
 * the output size, re-lays out the frame and builds finalMatrix from the caller's base matrix.
 * Touch moves rebuild finalMatrix from a snapshot taken at gesture start. Lifting a finger runs
 * refreshMatrix, which rescales the image according to Mode and snaps its edges back against the
 * frame. getStandardMatrixBySelf converts the on-screen matrix into output-size coordinates.
 */
package cn.galvivo.module_publish.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.util2.DisplayUtils;
import cn.galvivo.util.PointUtils;
import app.util2.LogUtils2;

public class StudioCoverEditImageView extends View implements View.OnTouchListener{

    private String tag = "StudioCoverEditImageView";

    public StudioCoverEditImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (isInEditMode()) {
            return;
        }

        // Touches go to onTouch, which returns true for every event, so the view keeps receiving
        // the rest of each gesture.
        setOnTouchListener(this);
        
        maskPaint = new Paint();
        // Translucent black, drawn over the four areas around the crop frame so that only the
        // framed part stays bright.
        maskPaint.setColor(Color.parseColor("#7D000000"));
        
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);

        borderPaint = new Paint();
        // A stroke is centred on the rectangle's edges, so half of this width lies inside
        // cropRect.
        borderPaint.setStrokeWidth(DisplayUtils.dpToPx(3));
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);

    }
    
    /**
     * 由基础矩阵按裁剪框宽度缩放并与裁剪框水平对齐、垂直居中，得到最终的矩阵
     */
    private void getMatrixByStandardMatrix() {
        // Reads cropRect, so measureCropRect must already have run with the current standard size.
        float targetWidth = cropRect.width();
        int srcWidth = standardWidth;
        // Scales the output-sized base transform to the crop frame width, aligns it with the frame's
        // left edge and then centers it vertically.
        // With a 640 standard width in a 1080 px crop frame, the scale is 1.6875.
        float scale = targetWidth * 1.0f / srcWidth;

        finalMatrix = new Matrix();
        // baseMatrix is applied first, then scaled, so it is expected to place the bitmap in
        // standardWidth × standardHeight space.
        finalMatrix.postConcat(baseMatrix);
        finalMatrix.postScale(scale, scale);

        LogUtils2.logWithTag(tag, "getMatrixByStandardMatrix scale "
                + scale + ",left " + cropRect.left + ",top " + cropRect.top);

        // For example, with viewHeight 1600 and a 640×640 standard scaled by 1.6875 to 1080,
        // transY = (1600 − 1080) / 2 = 260. This equals the top that measureCropRect gives a
        // full-width 1080 frame in that view.
        float transY = (viewHeight - standardHeight * scale) / 2;
        finalMatrix.postTranslate(cropRect.left, transY);
    }

    /**
     * 约束偏移量，取到一个最大正偏移或负偏移，使得图片的边不会被拉进裁剪框内
     */
    float[] constrainOffset(float dx, float dy, Matrix matrix) {
        RectF transformedRect = getTransformedBounds(matrix);
        if (transformedRect.width() > cropRect.width()) {
            if (transformedRect.left + dx >= cropRect.left) {
                dx = cropRect.left - transformedRect.left;
            } else if (transformedRect.right + dx <= cropRect.right) {
                dx = cropRect.right - transformedRect.right;
            }
        } else {
            dx = 0;
        }

        if (transformedRect.height() > cropRect.height()) {
            if (transformedRect.top + dy > cropRect.top) {
                dy = cropRect.top - transformedRect.top;
            } else if (transformedRect.bottom + dy < cropRect.bottom) {
                dy = cropRect.bottom - transformedRect.bottom;
            }
        } else {
            dy = 0;
        }

        return new float[]{dx, dy};
    }

    /**
     * 将矩阵约束到裁剪矩形内
     */
    private void scaleToCropRect(Matrix matrix) {
        // FREE leaves the size as the gesture made it; centerInCropRect still runs afterwards.
        if (mode == StudioCoverEditImageView.Mode.FREE) {
            return;
        }
        RectF transformedRect = getTransformedBounds(matrix);
        
        float scaleRectW = transformedRect.width() * 1.0f / cropRect.width();
        float scaleRectH = transformedRect.height() * 1.0f / cropRect.height();
        
        // True when the image is relatively wider than the frame, i.e. its width ratio is at least
        // its height ratio.
        boolean rectWDiffScale = scaleRectW >= scaleRectH;

        // Only enlarges. The relatively larger side is stretched to the frame, so the whole image
        // fits inside it with the other side possibly short.
        if (mode == StudioCoverEditImageView.Mode.KEEP_MIN_EDGE) {
            if (rectWDiffScale && transformedRect.width() < cropRect.width()) {
                float scaleTo = 1.0f / scaleRectW;
                // pivot is the midpoint of the last pinch, or (0,0) if there has been no pinch, so
                // scaling can move the image; centerInCropRect afterwards repairs the position.
                matrix.postScale(scaleTo, scaleTo, pivot.x, pivot.y);
            } else  if (!rectWDiffScale && transformedRect.height() < cropRect.height()) {
                float scaleTo = 1.0f / scaleRectH;
                matrix.postScale(scaleTo, scaleTo, pivot.x, pivot.y);
            }
        } else if (mode == StudioCoverEditImageView.Mode.KEEP_MAX_EDGE) {
            // Only enlarges, so that the relatively smaller side fills the frame and the image
            // covers it. For example, 1200×800 bounds in a 1080×1080 frame give ratios 1.11 and
            // 0.74, so the scale is 1/0.74 ≈ 1.35 and the result is 1620×1080.
            if (rectWDiffScale && transformedRect.height() < cropRect.height()) {
                float scaleTo = 1.0f / scaleRectH;
                matrix.postScale(scaleTo, scaleTo, pivot.x, pivot.y);
            } else  if (!rectWDiffScale && transformedRect.width() < cropRect.width()) {
                float scaleTo = 1.0f / scaleRectW;
                matrix.postScale(scaleTo, scaleTo, pivot.x, pivot.y);
            }
        }
    }

    /**
     * 将图片平移到贴合裁剪矩形，不超出时居中
     */
    private void centerInCropRect(Matrix matrix) {
        // Per axis: an image no larger than the frame is centred in it, and a larger one is
        // shifted only when it leaves a gap at one edge. That edge is pulled back onto the frame's
        // edge.
        RectF transformedRect = getTransformedBounds(matrix);

        float transX = 0;
        float transY = 0;

        if (transformedRect.width() <= cropRect.width()) {
            transX = cropRect.centerX() - transformedRect.centerX();
        } else {
            if (transformedRect.left > cropRect.left) {
                transX = cropRect.left - transformedRect.left;
            } else if (transformedRect.right < cropRect.right){
                transX = cropRect.right - transformedRect.right;
            }
        }

        if (transformedRect.height() <= cropRect.height()) {
            transY = cropRect.centerY() - transformedRect.centerY();
        } else {
            if (transformedRect.top > cropRect.top) {
                transY = cropRect.top - transformedRect.top;
            } else if (transformedRect.bottom < cropRect.bottom) {
                transY = cropRect.bottom - transformedRect.bottom;
            }
        }
        
        matrix.postTranslate(transX, transY);
    }

    /**
     * Scaling must come before centring, because centring depends on the final size and on the
     * edges that scaling around pivot moved.
     */
    private void refreshMatrix() {
        scaleToCropRect(finalMatrix);
        centerInCropRect(finalMatrix);
        invalidate();
    }
    
    /**
     * Maps the four bitmap corners and takes their axis-aligned bounds, so a rotated or skewed
     * matrix still yields a rectangle to compare with cropRect. corners is set in
     * setBitmapAndMatrix.
     */
    private RectF getTransformedBounds(Matrix matrix) {
        return PointUtils.boundingRect(PointUtils.mapPoints(corners, matrix));
    }

    public void setImageWithSize(Bitmap bitmap, Matrix baseMatrix, int width, int height) {
        // Must run first: getMatrixByStandardMatrix, called from setBitmapAndMatrix, reads the new
        // standard size and the cropRect laid out here.
        setViewSize(width, height);
        setBitmapAndMatrix(bitmap, baseMatrix);
    }
    
    //图片，可缩放的，不可到达边界的矩形，最后输出的标准尺寸的矩形
    private Bitmap bitmap;
    private Matrix baseMatrix;
    /**
     * The matrix that onDraw uses and that touches edit; getFinalMatrix hands out this same
     * instance.
     */
    private Matrix finalMatrix = new Matrix();
    private int viewWidth;
    private int viewHeight;
    private PointF[] corners;
    private PointF topLeft;
    private PointF topRight;
    private PointF bottomLeft;
    private PointF bottomRight;

    /**
     * FREE applies no scale correction; KEEP_MIN_EDGE makes the image fit inside the frame;
     * KEEP_MAX_EDGE makes it cover the frame.
     */
    public static enum Mode {
        FREE, KEEP_MIN_EDGE, KEEP_MAX_EDGE
    }

    //缩放约束模式
    private Mode mode = StudioCoverEditImageView.Mode.KEEP_MAX_EDGE;

    private Paint maskPaint;
    private Paint bitmapPaint;
    private Paint borderPaint;
    private Rect firstRect;
    private Rect secondRect;
    private Rect lRect;
    private Rect rRect;
    private static int cropPadding = DisplayUtils.dpToPx(0);

    public interface CoverEditListener {

    }

    public void setListener(CoverEditListener listener) {
    }

    /**
     * 测量裁剪区域的位置
     */
    void measureCropRect() {
        int wid = viewWidth;
        int hei = viewHeight;
        float srcRatio = wid * 1.0f / hei;
        float targetRatio = standardWidth * 1.0f / standardHeight;
        int left, top, right, bottom;
        int w, h;
        boolean isCutHeight = srcRatio < targetRatio;
        if (isCutHeight) {
            w = wid - cropPadding * 2;
            h = (int) (w * 1.0f / targetRatio);
            top = (hei - h) / 2;
            bottom = hei - top;
            left = cropPadding;
            right = wid - cropPadding;

            cropRect = new Rect(left, top, right, bottom);

            firstRect = new Rect(0, 0, viewWidth, top);
            secondRect = new Rect(0, bottom, viewWidth, viewHeight);

            lRect = new Rect(0, top, cropPadding, bottom);
            rRect = new Rect(right, top, viewWidth, bottom);
        } else {
            h = hei;
            w = (int) (h * 1.0f * targetRatio);
            left = (wid - w) / 2;
            top = 0;
            right = wid - left;
            bottom = h;

            cropRect = new Rect(left, top, right, bottom);

            firstRect = new Rect(0, 0, left, viewHeight);
            secondRect = new Rect(right, top, viewWidth, viewHeight);

            lRect = new Rect(0, 0, cropPadding, bottom);
            rRect = new Rect(right, top, viewWidth, bottom);
        }

        LogUtils2.logWithTag(tag, "measureRect "
            + "srcRatio " + srcRatio + "\n"
            + " targetRatio " + targetRatio + "\n"
            + " isCutHeight " + isCutHeight + "\n"
            + " w " + (isCutHeight ? wid : w) + "\n"
            + " h " + h + "\n"
            + " l " + left + "\n"
            + " r " + right + "\n"
            + " t " + top + "\n"
            + " b " + bottom
        );
    }

    public Matrix getFinalMatrix() {
        // The live instance is returned, so changes made by the caller affect drawing.
        return finalMatrix;
    }
    public Matrix getStandardMatrixBySelf() {
        // The frame's top-left is translated to the origin, then everything is scaled by
        // standardWidth over the frame width plus the padding term. A point on the frame's left
        // edge therefore maps to x = 0 in output space.
        Matrix standardMatrix = new Matrix();
        float scaleTo = standardWidth * 1.0f / (cropRect.width() + DisplayUtils.dpToPx(cropPadding) * 2);
        standardMatrix.postConcat(finalMatrix);
        standardMatrix.postTranslate(-1 * cropRect.left, -1 * cropRect.top);
        standardMatrix.postScale(scaleTo, scaleTo);
        return standardMatrix;
    }

    private Rect cropRect;

    /**
     * Uses only pointers 0 and 1, whichever fingers those are.
     */
    private void computeMidPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }


    private void setBitmapAndMatrix(Bitmap bitmap, Matrix baseMatrix) {
        this.bitmap = bitmap;
        this.baseMatrix = baseMatrix;
        // Corners are in bitmap pixels and are mapped through a matrix whenever bounds are needed.
        this.topLeft = new PointF(0, 0);
        this.topRight = new PointF(bitmap.getWidth(), 0);
        this.bottomLeft = new PointF(0, bitmap.getHeight());
        this.bottomRight = new PointF(bitmap.getWidth(), bitmap.getHeight());
        corners = new PointF[]{topLeft, topRight,
            bottomLeft, bottomRight};
        getMatrixByStandardMatrix();
        invalidate();
    }

    private int standardWidth = 640;
    private int standardHeight = 640;

    private void setViewSize(int standardWidth, int standardHeight) {
        this.standardWidth = standardWidth;
        this.standardHeight = standardHeight;
        measureCropRect();
    }

    /**
     * Set from onTouch and read by ACTION_MOVE to choose between drag and pinch.
     */
    private int touchMode = 0; //0是空闲 1是拖动 2是缩放
    /**
     * Every move rebuilds finalMatrix from this snapshot, so each offset or scale is applied once
     * against the gesture start rather than accumulated across events.
     */
    private Matrix startMatrix = new Matrix();
    private PointF downPoint = new PointF();
    private PointF pivot = new PointF();
    private float startSpacing = 1.0f;

    /** Determine the space between the first two fingers */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isInEditMode()) {
            return;
        }
        if (bitmap != null) {
            // The bitmap is drawn first so that the mask and border are painted over it.
            canvas.drawBitmap(bitmap, finalMatrix, bitmapPaint);
        }
        // firstRect is null until measureCropRect runs, and that method assigns all the mask
        // rectangles and cropRect together.
        if (firstRect != null) {
            canvas.drawRect(firstRect, maskPaint);
            canvas.drawRect(secondRect, maskPaint);
            canvas.drawRect(lRect, maskPaint);
            canvas.drawRect(rRect, maskPaint);
            canvas.drawRect(cropRect, borderPaint);
        }
    }

    //视图尺寸变化后重新测量裁剪区域
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The measured size is stored, and measureCropRect reads it.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        LogUtils2.logWithTag(tag, "onSizeChanged viewWidth " + viewWidth + ", viewHeight " + viewHeight);
        measureCropRect();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                startMatrix.set(finalMatrix);
                downPoint.set(event.getX(), event.getY());
                touchMode = 1;
                break;
            // When one finger of a pinch lifts, both drag and zoom stop until a new ACTION_DOWN.
            // The image is snapped back into the frame straight away.
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = 0;
                refreshMatrix();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startSpacing = spacing(event);
                // Zoom starts only when the fingers are more than 10 px apart. This keeps
                // startSpacing, the divisor in the move branch, away from tiny values.
                if (spacing(event) > 10f) {
                    startMatrix.set(finalMatrix);
                    computeMidPoint(pivot, event);
                    touchMode = 2;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchMode = 0;
                refreshMatrix();
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    float x = event.getX();
                    float y = event.getY();
                    float dx = x - downPoint.x;
                    float dy = y - downPoint.y;
                    // Drag offsets are limited so that no image edge enters the frame during the
                    // move. Pinch scaling is limited only when the fingers lift.
                    float[] offset = constrainOffset(dx, dy, startMatrix);

                    finalMatrix.set(startMatrix);
                    finalMatrix.postTranslate(offset[0], offset[1]);
                } else if (touchMode == 2) {
                    float newSpacing = spacing(event);
                    if (newSpacing > 10f) {
                        finalMatrix.set(startMatrix);
                        // For example, fingers 200 px apart at pinch start and 300 px now give
                        // scale 1.5 about pivot.
                        float scale = newSpacing / startSpacing;
                        finalMatrix.postScale(scale, scale, pivot.x, pivot.y);
                    }
                }
                break;
        }
        // Redraws after every event, including ones that changed nothing.
        invalidate();
        return true;
    }
}
