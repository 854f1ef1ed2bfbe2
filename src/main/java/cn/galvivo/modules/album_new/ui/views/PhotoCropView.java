/*
 * Shows a bitmap through finalMatrix behind a crop frame whose aspect ratio is
 * bitmapWidth:bitmapHeight, dims everything outside the frame, and lets the user drag, pinch and
 * rotate the image. onSizeChanged records the view size and builds the frame;
 * setBitmapWithRotation then sets the output size, which rebuilds the frame, and loads the bitmap,
 * which builds finalMatrix. Only after that is ready set, so earlier touches change nothing. Each
 * gesture rebuilds finalMatrix from a snapshot taken at touch-down, and lifting a finger makes
 * refreshMatrix pull the image back over the frame. The export methods invert the frame mapping to
 * give an output-space matrix and a crop rectangle in bitmap pixels.
 */
package cn.galvivo.modules.album_new.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.galvivo.util.AppUtil;
import cn.galvivo.util.PointUtils;

/**
 * 图片编辑view，完成缩放、旋转、裁剪等功能
 */
public class PhotoCropView extends View implements View.OnTouchListener {
    public interface CropListener {
    }
    public int minScaleMode = 2; //0：不限制最小缩放；其他值：松手时图片至少缩放到覆盖裁剪框

    //操作模式
    public int touchMode = 0;
    /**
     * touchMode holds 0 when idle or one of these two values; ACTION_MOVE acts only in these two
     * modes.
     */
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;

    /**
     * finalMatrix maps bitmap pixels to view coordinates and is what onDraw uses; downMatrix is
     * the snapshot taken at gesture start, so each move is computed from it rather than added to
     * the last move.
     */
    public Matrix finalMatrix = new Matrix();
    public Matrix downMatrix = new Matrix();

    public Bitmap bitmap;
    /**
     * These are the output size, not the bitmap's own pixel size: they set the frame's aspect
     * ratio and the scale between the frame and output space.
     */
    public int bitmapWidth = 960;
    public int bitmapHeight = 720;

    /**
     * Maps the bitmap into an output space bitmapWidth wide; getMatrixByStandardMatrix scales that
     * space to the frame.
     */
    public Matrix originalMatrix;

    public int viewWidth;
    public int viewHeight;

    /**
     * Count of clockwise quarter turns; rotate90 increments it and the export picks its axis
     * mapping by rotation % 4.
     */
    public int rotation = 0;

    //图片四个顶点在原图中的坐标
    public PointF topLeft;
    public PointF topRight;
    public PointF bottomLeft;
    public PointF bottomRight;
    /**
     * Bitmap corners in bitmap pixels, null until setBitmapInternal runs; getMappedRect maps them
     * and takes their bounding box, so a rotated image still yields axis-aligned bounds.
     */
    public PointF[] corners;

    //裁剪框四边坐标
    public Rect frameRect;
    public Rect maskStart;         //裁剪框上方（或左侧）蒙层
    public Rect maskEnd;           //裁剪框下方（或右侧）蒙层

    public PointF downPoint = new PointF();        //按下点的位置
    public PointF midPoint = new PointF();         //两指滑动时中点的位置
    public Point center;                           //圆心位置
    public int circleRadius;                                //圆形裁剪框半径
    public Rect outerRect;                          //矩形裁剪框最外层
    public Rect innerRect;                          //矩形裁剪框最里层

    /**
     * Finger spacing at the second touch-down, used as the pinch divisor; starting at 1 avoids
     * dividing by zero.
     */
    public float initialDistance = 1;

    public int maskColor = Color.parseColor("#80000000");
    public Paint borderPaint = new Paint();
    public int borderWidth = AppUtil.dp2px(1);

    /**
     * Set by setBitmapWithRotation; before that onTouch ignores events but still consumes them.
     */
    public boolean ready;
    public boolean rectMode = false;

    /**
     * Last applied drag offset and pinch scale; both are reset to 0 when a finger lifts.
     */
    public float lastDx;
    public float lastDy;
    public float lastScale;


    public Paint basePaint;
    public Paint maskPaint;                //蒙层
    public Paint bitmapPaint;              //背景图片
    public Paint guidePaint;
    public Paint clearPaint;               //清除

    public PhotoCropView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor the paints are never created; onDraw also returns early there, so
        // they are never used in that case.
        if (isInEditMode()) {
            return;
        }

        setOnTouchListener(this);

        basePaint = new Paint();

        maskPaint = new Paint();
        maskPaint.setColor(Color.parseColor("#c0000000"));

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);


        guidePaint = new Paint();
        guidePaint.setStrokeWidth(2);
        guidePaint.setColor(0x80FFFFFF);

        clearPaint = new Paint();
        clearPaint.setColor(0x00000000);
        // CLEAR erases pixels of the mask layer, punching the see-through crop window.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        borderPaint.setColor(0xFFFFFFFF);
        borderPaint.setStrokeWidth(1 * borderWidth);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * 根据标准矩阵算出view上的显示矩阵；没有标准矩阵时将图片居中铺满裁剪框
     */
    private void getMatrixByStandardMatrix() {
        // Starts from a fresh identity matrix, so any earlier placement is discarded.
        finalMatrix = new Matrix();

        if (originalMatrix != null) {

            // For example a frame 1080 wide with bitmapWidth 960 gives 1.125: output space is
            // mapped onto the frame, then moved to the frame's top-left corner.
            float scale = frameRect.width() * 1.0f / bitmapWidth;           // origin中一个像素对应的view像素

            finalMatrix.postConcat(originalMatrix);                     //将origin上的图片转到disp上
            finalMatrix.postScale(scale, scale);                        //将图片缩放到裁剪框尺寸
            finalMatrix.postTranslate(frameRect.left, frameRect.top);   //将图片移到裁剪区域里去

        } else {
            //没有原始矩阵
            originalMatrix = new Matrix();

            //将图片缩放到刚好覆盖裁剪框
            float scale = Math.max(frameRect.width() * 1.0f / bitmap.getWidth(), frameRect.height() * 1.0f / bitmap.getHeight());
            finalMatrix.postScale(scale, scale);

            //将图片放到裁剪框的正中间
            int left = (int) ((frameRect.width() - bitmap.getWidth() * scale) / 2f);
            int top = (int) ((frameRect.height() - bitmap.getHeight() * scale) / 2f);
            finalMatrix.postTranslate(frameRect.left + left, frameRect.top + top);
        }

        // Covering runs before centering so that centering measures the image at its final size.
        ensureCover(finalMatrix);
        centerMatrix(finalMatrix);
    }

    /**
     * dx and dy are the total movement since touch-down, applied to m, the down snapshot. On an
     * axis where the image is no larger than the frame the result is 0, so it can't move that way.
     * Otherwise the move is cut so that no edge comes inside the frame: with rect.left -100,
     * frame.left 0 and dx 150, -100 + 150 >= 0 gives 100, which puts the image edge on the frame
     * edge.
     */
    public float[] clampTranslation(float dx, float dy, Matrix m) {
        float trueX = 0;
        float trueY = 0;

        RectF rect = getMappedRect(m);
        if (rect != null) {

            //如果图片的宽度大于裁剪框的宽度
            if (rect.width() > frameRect.width()) {
                if (rect.left + dx >= frameRect.left) {
                    trueX = frameRect.left - rect.left;
                } else if (rect.right + dx <= frameRect.right) {
                    trueX = frameRect.right - rect.right;
                } else {
                    trueX = dx;
                }
            }

            //如果图片的高度大于裁剪框的高度
            if (rect.height() > frameRect.height()) {
                if (rect.top + dy > frameRect.top) {
                    trueY = frameRect.top - rect.top;
                } else if (rect.bottom + dy < frameRect.bottom) {
                    trueY = frameRect.bottom - rect.bottom;
                } else {
                    trueY = dy;
                }
            }

            return new float[]{trueX, trueY};
        }

        return new float[]{trueX, trueY};
    }

    /**
     * 缩放到裁剪框最小
     */
    public final void ensureMinScale(Matrix m) {
        if (minScaleMode == 0) {
            //0模式，不限制缩放
            return;
        }

        RectF rect = getMappedRect(m);
        if (rect != null && !(rect.width() <= 0) && !(rect.height() <= 0)) {
            //取较大的缩放比，大于一时放大到覆盖裁剪框；缩放中以两指中点为中心
            float scale = Math.max(frameRect.width() * 1.0f / rect.width(), frameRect.height() * 1.0f / rect.height());
            if (scale > 1) {
                m.postScale(scale, scale, touchMode == MODE_ZOOM ? midPoint.x : rect.centerX(), touchMode == MODE_ZOOM ? midPoint.y : rect.centerY());
            }
        }
    }

    /**
     * 平移图片：小于裁剪框时居中，否则贴紧裁剪框消除空隙
     */
    public final void centerMatrix(Matrix m) {
        float transX = 0;
        float transY = 0;

        RectF rect = getMappedRect(m);
        if (rect != null) {
            //如果图片宽度小于裁剪框的宽度，将图片放在裁剪框的中间
            if (rect.width() <= frameRect.width()) {
                transX = frameRect.centerX() - rect.centerX();
                //如果宽度超过裁剪框，左侧有空隙，左侧贴到裁剪框
            } else if (rect.left > frameRect.left) {
                transX = frameRect.left - rect.left;
                //如果宽度超过裁剪框，右侧有空隙，右侧贴到裁剪框
            } else if (rect.right < frameRect.right) {
                transX = frameRect.right - rect.right;
            }

            //逻辑同上
            if (rect.height() <= frameRect.height()) {
                transY = frameRect.centerY() - rect.centerY();
            } else if (rect.top > frameRect.top) {
                transY = frameRect.top - rect.top;
            } else if (rect.bottom < frameRect.bottom) {
                transY = frameRect.bottom - rect.bottom;
            }
        }

        m.postTranslate(transX, transY);
    }

    /**
     * Called after each gesture and each rotation: scale up first, then shift, because scaling
     * about the center can open new gaps.
     */
    public final void refreshMatrix() {
        ensureMinScale(finalMatrix);
        centerMatrix(finalMatrix);

        invalidate();
    }

    //确保图片覆盖裁剪框
    public final void ensureCover(Matrix m) {
        RectF rect = getMappedRect(m);

        if (rect != null && !(rect.width() <= 0) && !(rect.height() <= 0)) {
            //取较大的缩放比，大于一才放大，这样照片就会充满裁剪框
            float scale = Math.max(frameRect.width() * 1.0f / rect.width(), frameRect.height() * 1.0f / rect.height());
            if (scale > 1)
                m.postScale(scale, scale, rect.centerX(), rect.centerY());
        }
    }

    /**
     * Returns null before any bitmap is set, and callers then leave the matrix unchanged.
     */
    public final RectF getMappedRect(Matrix matrix) {
        if (corners == null) {
            return null;
        }
        PointF[] mapped = PointUtils.mapPoints(corners, matrix);
        return PointUtils.boundingRect(mapped);
    }

    public void setBitmap(Bitmap bitmap, Matrix matrix, int width, int height) {
        setBitmapWithRotation(bitmap, matrix, 0, width, height);
    }

    public Matrix getFinalMatrix() {
        return finalMatrix;
    }

    /**
     * Inverts getMatrixByStandardMatrix: it removes the frame offset and scales by bitmapWidth /
     * frame width, giving a matrix in output space. It then finds which share of the image's
     * on-screen bounds the frame covers and turns it into bitmap pixels. A bitmap must be loaded
     * first, since viewRect is dereferenced.
     */
    public StandardMatrixBean getStandardMatrixBeanBySelf() {
        //View上的比例转为bitmap上的比例
        StandardMatrixBean standardMatrixBean = new StandardMatrixBean();
        Matrix standardMatrix = new Matrix();
        float standardRatio = bitmapWidth * 1.0f / frameRect.width();

        standardMatrix.postConcat(finalMatrix);
        standardMatrix.postTranslate(-frameRect.left, -frameRect.top);
        standardMatrix.postScale(standardRatio, standardRatio);

        RectF viewRect = getMappedRect(finalMatrix);
        float bViewLeft = viewRect.left;
        float bViewTop = viewRect.top;
        float bViewRight = viewRect.right;
        float bViewBottom = viewRect.bottom;

        int top = 0;
        int left = 0;
        int right = 0;
        int bottom = 0;

        // Case 0 example: bounds left -270, width 1620, frame 0..1080, bitmap width 2000 give left
        // = 270 / 1620 * 2000 = 333 and right = 1350 / 1620 * 2000 = 1666. In the other cases the
        // axes swap and distances are taken from the far edge, because after quarter turns the
        // bitmap's top lies at the view's right, bottom or left.
        switch (rotation % 4) {
            case 0:
                top = (int) ((frameRect.top - bViewTop) * 1.0f / viewRect.height() * bitmap.getHeight());
                left = (int) ((frameRect.left - bViewLeft) * 1.0f / viewRect.width() * bitmap.getWidth());
                bottom = (int) ((frameRect.bottom - bViewTop) * 1.0f / viewRect.height() * bitmap.getHeight());
                right = (int) ((frameRect.right - bViewLeft) * 1.0f / viewRect.width() * bitmap.getWidth());
                break;
            case 1:
                top = (int) ((bViewRight - frameRect.right) * 1.0f / viewRect.width() * bitmap.getHeight());
                left = (int) ((frameRect.top - bViewTop) * 1.0f / viewRect.height() * bitmap.getWidth());
                bottom = (int) ((bViewRight - frameRect.left) * 1.0f / viewRect.width() * bitmap.getHeight());
                right = (int) ((frameRect.bottom - bViewTop) * 1.0f / viewRect.height() * bitmap.getWidth());
                break;
            case 2:
                top = (int) ((bViewBottom - frameRect.bottom) * 1.0f / viewRect.height() * bitmap.getHeight());
                left = (int) ((bViewRight - frameRect.right) * 1.0f / viewRect.width() * bitmap.getWidth());
                bottom = (int) ((bViewBottom - frameRect.top) * 1.0f / viewRect.height() * bitmap.getHeight());
                right = (int) ((bViewRight - frameRect.left) * 1.0f / viewRect.width() * bitmap.getWidth());
                break;
            case 3:
                top = (int) ((frameRect.left - bViewLeft) * 1.0f / viewRect.width() * bitmap.getHeight());
                left = (int) ((bViewBottom - frameRect.bottom) * 1.0f / viewRect.height() * bitmap.getWidth());
                bottom = (int) ((frameRect.right - bViewLeft) * 1.0f / viewRect.width() * bitmap.getHeight());
                right = (int) ((bViewBottom - frameRect.top) * 1.0f / viewRect.height() * bitmap.getWidth());
                break;
        }

        standardMatrixBean.matrix = standardMatrix;
        standardMatrixBean.top = top;
        standardMatrixBean.left = left;
        standardMatrixBean.bottom = bottom;
        standardMatrixBean.right = right;

        // Negative starts are floored to 0, and a span larger than the bitmap is cut to the full
        // bitmap dimension from the adjusted start.
        if (top < 0) {
            standardMatrixBean.top = 0;
        }
        if (left < 0) {
            standardMatrixBean.left = 0;
        }
        if (bottom - top > bitmap.getHeight()) {
            standardMatrixBean.bottom = bitmap.getHeight() + standardMatrixBean.top;
        }
        if (standardMatrixBean.right - left > bitmap.getWidth()) {
            standardMatrixBean.right = bitmap.getWidth() + standardMatrixBean.left;
        }
        standardMatrixBean.rotation = rotation;

        return standardMatrixBean;
    }

    /**
     * Same output-space matrix as the bean's, without the crop rectangle.
     */
    public Matrix getStandardMatrixBySelf() {
        //View上的比例转为bitmap上的比例
        Matrix standardMatrix = new Matrix();
        float standardRatio = bitmapWidth * 1.0f / frameRect.width();

        standardMatrix.postConcat(finalMatrix);
        standardMatrix.postTranslate(-frameRect.left, -frameRect.top);
        standardMatrix.postScale(standardRatio, standardRatio);

        return standardMatrix;
    }


    /**
     * Order matters: setSize builds frameRect, which setBitmapInternal needs to place the image,
     * and ready comes last so that touches only act on a full state. rotation is only stored here
     * for export; the matrix is not rotated.
     */
    public void setBitmapWithRotation(Bitmap bitmap, Matrix originalMatrix, int rotation, int width, int height) {
        this.rotation = rotation;
        setSize(width, height);
        setBitmapInternal(bitmap, originalMatrix);
        ready = true;
    }

    /**
     * 设置裁剪框形状
     * 默认为false，圆形
     */
    public void setRectMode(boolean rectMode) {
        this.rectMode = rectMode;
    }

    public void setListener(CropListener listener) {
    }

    /**
     * true gives 2 and false gives 1; both are nonzero, so ensureMinScale acts either way.
     */
    public void setMinScaleFitShort(boolean isFitShort) {
        minScaleMode = isFitShort ? 2 : 1;
    }

    //裁剪框计算
    public final void computeCropRect() {
        int VW = viewWidth;
        int VH = viewHeight;
        float bitmapRatio = bitmapWidth * 1.0f / bitmapHeight;
        int FW;
        int FH;

        boolean fitViewWidth = (VW * 1f / VH) < bitmapRatio ? true : false;
        if (fitViewWidth) {
            int trimHeight = (int) (VW * 1f / bitmapRatio);
            FH = (VH - trimHeight) / 2;
            frameRect = new Rect(0, FH, viewWidth, VH - FH);
            maskStart = new Rect(0, 0, viewWidth, FH - 1);
            maskEnd = new Rect(0, VH - FH + 1, viewWidth, viewHeight);
        } else {
            int trimWidth = 0;
            trimWidth = (int) (VH * 1.0f * bitmapRatio);
            FW = (VW - trimWidth) / 2;
            frameRect = new Rect(FW, 0, VW - FW, VH);
            maskStart = new Rect(0, 0, FW - 1, VH);
            maskEnd = new Rect(VW - FW + 1, 0, viewWidth, viewHeight);
        }

        outerRect = new Rect(frameRect.left, frameRect.top, frameRect.right, frameRect.bottom);
        // The border is drawn on innerRect, inset by borderWidth, so the stroke stays inside the
        // cleared window.
        innerRect = new Rect(frameRect.left + borderWidth, frameRect.top + borderWidth, frameRect.right - borderWidth, frameRect.bottom - borderWidth);
        // Once center is set, onDraw starts drawing the mask.
        center = new Point((frameRect.left + frameRect.right) / 2, (frameRect.top + frameRect.bottom) / 2);
        circleRadius = Math.min(frameRect.width() / 2, frameRect.height() / 2);
    }

    /**
     * Reads pointers 0 and 1, so there must be at least two pointers.
     */
    public final void computeMidPoint(PointF point, MotionEvent event) {
        float x = (event.getX(0) + event.getX(1)) / 2;
        float y = (event.getY(0) + event.getY(1)) / 2;
        point.set(x, y);
    }

    //顺时针旋转90度
    public void rotate90() {
        float cx = frameRect.centerX();
        float cy = frameRect.centerY();
        finalMatrix.postRotate(90, cx, cy);
        rotation++;
        refreshMatrix();
    }

    // 设置背景图片
    public final void setBitmapInternal(Bitmap bitmap, Matrix originMatrix) {
        this.bitmap = bitmap;
        originalMatrix = originMatrix;
        //原始四个点的坐标
        topLeft = new PointF(0, 0);
        topRight = new PointF(bitmap.getWidth(), 0);
        bottomLeft = new PointF(0, bitmap.getHeight());
        bottomRight = new PointF(bitmap.getWidth(), bitmap.getHeight());

        corners = new PointF[]{topLeft, topRight, bottomLeft, bottomRight};

        getMatrixByStandardMatrix();

        this.invalidate();
    }

    /**
     * Takes the output size, not the view size; it rebuilds the frame but leaves finalMatrix as it
     * is.
     */
    public final void setSize(int bitmapWidth, int bitmapHeight) {
        this.bitmapWidth = bitmapWidth;
        this.bitmapHeight = bitmapHeight;

        computeCropRect();
    }

    //计算两指距离
    public final float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (isInEditMode()) {
            return;
        }

        if (bitmap != null) {
            canvas.drawBitmap(bitmap, finalMatrix, bitmapPaint);
        }

        if (center != null) {
            canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
            canvas.drawColor(maskColor);
            if (rectMode) {
                //矩形裁剪框,画边框
                canvas.drawRect(outerRect, clearPaint);
                canvas.drawRect(innerRect, borderPaint);
            } else {
                //圆形裁剪框，没有边框
                canvas.drawCircle(center.x, center.y, circleRadius, clearPaint);
            }
            canvas.restore();
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = this.getMeasuredWidth();
        viewHeight = this.getMeasuredHeight();

        computeCropRect();
    }

    // 触摸事件
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (ready) {
            int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                // 主点按下
                case MotionEvent.ACTION_DOWN:
                    // Snapshots the matrix and finger so moves are measured from this point.
                    downMatrix.set(finalMatrix);
                    downPoint.set(event.getX(), event.getY());
                    touchMode = MODE_DRAG;
                    break;
                // 副点按下
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Below 10 px the gesture stays a drag, since dividing by a tiny start
                    // distance would make the scale jump.
                    initialDistance = spacing(event);
                    if (spacing(event) > 10f) {
                        downMatrix.set(finalMatrix);
                        computeMidPoint(midPoint, event);
                        touchMode = MODE_ZOOM;
                    }
                    break;
                // Lifting any finger ends the gesture, so after one of two fingers lifts the
                // remaining finger does nothing until the next touch-down.
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                    touchMode = 0;
                    refreshMatrix();

                    if (lastDx != 0 || lastDy != 0) {
                        lastDx = 0;
                        lastDy = 0;
                    }
                    if (lastScale != 0) {
                        lastScale = 0;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:

                    //平移
                    if (touchMode == MODE_DRAG) {
                        // Total offset from the down point, clamped against the snapshot and
                        // applied to a fresh copy of it.
                        float dx = event.getX() - downPoint.x;
                        float dy = event.getY() - downPoint.y;

                        float[] dxy = clampTranslation(dx, dy, downMatrix);

                        finalMatrix.set(downMatrix);
                        finalMatrix.postTranslate(dxy[0], dxy[1]);


                        lastDx = dxy[0];
                        lastDy = dxy[1];

                    } else if (touchMode == MODE_ZOOM) {

                        float newDist = spacing(event);
                        if (newDist > 10f) {
                            finalMatrix.set(downMatrix);
                            // Relative to the start spacing: 200 px growing to 300 px gives 1.5.
                            // No limit applies while pinching; the minimum is enforced only on
                            // lift, and there is no maximum.
                            float scale = newDist / initialDistance;
                            finalMatrix.postScale(scale, scale, midPoint.x, midPoint.y);

                            lastScale = scale;
                        }
                    }

                    break;
            }

            invalidate();
        }
        return true;
    }

    /**
     * Rebuilds the frame for a new output size, then scales up and re-centers the current image,
     * ignoring minScaleMode.
     */
    public void updateSize(int bitmapWidth, int bitmapHeight) {
        setSize(bitmapWidth, bitmapHeight);

        ensureCover(finalMatrix);
        centerMatrix(finalMatrix);
        invalidate();
    }

    /**
     * Result of the export: an output-space matrix, a crop rectangle in bitmap pixels, and the
     * quarter-turn count.
     */
    public static class StandardMatrixBean {
        public Matrix matrix;
        public int top;
        public int left;
        public int bottom;
        public int right;
        public int rotation;
    }
}
