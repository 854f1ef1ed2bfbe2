/*
 * Draws a translucent mask over the whole view with a clear, white-outlined box of fixed aspect
 * ratio that slides along one axis, and records where that box starts. setPickBoxType fixes the
 * box ratio. Every onDraw first calls updatePickBox, which picks the sliding axis from the view's
 * current shape. If cropping is on, one of three draw methods, chosen by pickBoxType, then lays
 * out the box at the current topOffset or leftOffset, clamps it to the view and writes clipTop.
 * The offset setters and setCropState only store values and invalidate, so all layout happens
 * during drawing.
 */
package cn.galvivo.module_publish.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.util2.DisplayUtils;
import app.util2.LogUtils2;

public class CropVideoView extends View {

    public String TAG = "CropVideoView";
    public Context context;
    public Paint maskPaint;
    public Paint borderPaint;
    public boolean layoutReady;
    public boolean cropEnabled;
    /**
     * Start of the crop box as a fraction of the view height when sliding vertically, or of the
     * width when sliding horizontally. Every draw writes it, and -1 means no box, which is what it
     * is set to when cropping is off.
     */
    public double clipTop = -1;
    public int cropIndex;
    /**
     * Box length along the sliding axis divided by the view length on that axis. updatePickBox
     * sets it, and it is -1 until the first draw.
     */
    public double clipScale = -1;
    public int pickBoxWidth;
    public int pickBoxHeight;
    /**
     * Selects the draw method in onDraw: 0, 1 or 2. The default of 1 gets no matching pickBoxRatio
     * until setPickBoxType runs.
     */
    public int pickBoxType = 1;
    /**
     * Box width divided by box height, set only by setPickBoxType. It stays 0 until then, and any
     * positive view aspect exceeds 0, so updatePickBox picks horizontal sliding with a zero-width
     * box.
     */
    public double pickBoxRatio;


    /**
     * True when the box spans the full width and slides up and down, false when it spans the full
     * height and slides sideways. It is recomputed on each draw.
     */
    public boolean moveDirectionY = true;
    /**
     * Pixel shift of the box from its default position: positive topOffset moves it down and
     * positive leftOffset moves it right. Values are stored as given and clamped only while
     * drawing.
     */
    public int topOffset;
    public int leftOffset;

    /**
     * These rects are reused on every draw. In the snapped cases, the single mask beside the box
     * goes into whichever of topMaskRect or bottomMaskRect that branch uses, regardless of which
     * side it is on.
     */
    public RectF clipRect = new RectF();
    public RectF topMaskRect = new RectF();
    public RectF bottomMaskRect = new RectF();

    /**
     * Reflects the last updatePickBox call, so it only has a meaningful value after the view has
     * drawn once.
     */
    public boolean isMoveDirectionY() {
        return moveDirectionY;
    }

    public void setLeftOffset(int leftOffset) {
        this.leftOffset = leftOffset;
        invalidate();
    }

    public double getClipTop() {
        return clipTop;
    }

    public double getPickBoxRatio() {
        return pickBoxRatio;
    }

    public void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
        invalidate();
    }

    /**
     * Only cropEnabled changes what this class draws: true shows the box, false darkens the whole
     * view.
     */
    public void setCropState(boolean cropEnabled, int cropIndex) {
        this.cropEnabled = cropEnabled;
        this.cropIndex = cropIndex;
        invalidate();
    }

    public CropVideoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public CropVideoView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints(context);
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        // Runs every frame so that a size change yields the right axis and box size before any
        // draw method reads moveDirectionY.
        updatePickBox();
        if (cropEnabled) {
            // An unrecognised pickBoxType matches no case, so nothing is drawn at all, not even
            // the mask.
            switch (pickBoxType) {
                case 0://4:3
                    drawFourThreeMask(canvas, width, height);
                    break;
                case 1:///16:9
                    drawSixteenNineMask(canvas, width, height);
                    break;
                case 2://9:16
                    drawNineSixteenMask(canvas, width, height);
                    break;
            }
        } else {
            // With no box, clipTop goes back to its -1 marker.
            clipTop = -1;
            topMaskRect.set(0, 0, width, height);
            canvas.drawRect(topMaskRect, maskPaint);
        }
    }

    /**
     * Draws the 0.75 (width/height) box. Its vertical default is not centred: at zero offset, a
     * quarter of the spare height sits above the box and three quarters below.
     */
    public final void drawFourThreeMask(Canvas ca, int w, int h) {
        if (!moveDirectionY) {
            // Horizontal case: the box is full height and h*3/4 wide. For example, h=1000 and
            // w=1200 give resultWidth 750, maskWidth 450, a default left edge of 225 and a right
            // edge of 975.
            int resultWidth = (int) (1.0 * h * 3 / 4);
            int maskWidth = w - resultWidth;
            int midWidth = maskWidth / 2;
            int midWidthS = midWidth + resultWidth;
            // Three cases: the box lies fully inside, it is pushed past the left edge and snapped
            // to x=0, or it is pushed past the right edge and snapped to end at w. With the
            // numbers above, leftOffset -300 gives -75 and snaps left; leftOffset 300 gives 1275
            // >= 1200 and snaps right with clipTop 449/1200.
            if (midWidth + leftOffset > 0 && midWidthS + leftOffset < w) {
                clipTop = (midWidth + leftOffset) * 1.0 / w;
                topMaskRect.set(0, 0, midWidth + leftOffset, h);
                // The border is inset by the 1dp stroke width on the edges that touch the view
                // sides, so the half of the stroke that falls outside the rect is not cut off.
                clipRect.set(midWidth + leftOffset, DisplayUtils.dpToPx(1), midWidthS + leftOffset, h - (DisplayUtils.dpToPx(1)));
                bottomMaskRect.set(midWidthS + leftOffset, 0, w, h);
                ca.drawRect(topMaskRect, maskPaint);
                ca.drawRect(bottomMaskRect, maskPaint);
                ca.drawRect(clipRect, borderPaint);
            } else if (midWidth + leftOffset <= 0) {
                clipTop = 0;
                clipRect.set(0, DisplayUtils.dpToPx(1), resultWidth, h - (DisplayUtils.dpToPx(1)));
                topMaskRect.set(resultWidth, 0, w, h);
                ca.drawRect(topMaskRect, maskPaint);
                ca.drawRect(clipRect, borderPaint);
            } else if (midWidthS + leftOffset >= w) {
                clipTop = (maskWidth - 1) * 1.0 / w;
                bottomMaskRect.set(0, 0, maskWidth, h);
                clipRect.set(maskWidth, DisplayUtils.dpToPx(1), w, h - (DisplayUtils.dpToPx(1)));
                ca.drawRect(bottomMaskRect, maskPaint);
                ca.drawRect(clipRect, borderPaint);
            }
            return;
        }
        // Vertical case: the box is full width and about w*4/3 tall. o is a quarter of the spare
        // height, and oS = h - 3*o keeps the box height at h - 4*o. For example, w=900 and h=1600
        // give a 1200 box, 400 spare, o=100 and oS=1300.
        double maskHeight = h - 1.0 * w * 4 / 3;
        int o = (int) maskHeight / 4;
        int oS = h - 3 * o;
        if (o + topOffset > 0 && oS + topOffset < h) {
            clipTop = (o + topOffset) * 1.0 / h;
            topMaskRect.set(0, 0, w, o + topOffset);
            clipRect.set(DisplayUtils.dpToPx(1), o + topOffset, w - DisplayUtils.dpToPx(1), oS + topOffset);
            bottomMaskRect.set(0, oS + topOffset, w, h);
            ca.drawRect(topMaskRect, maskPaint);
            ca.drawRect(clipRect, borderPaint);
            ca.drawRect(bottomMaskRect, maskPaint);
        } else if (o + topOffset <= 0) {
            clipTop = 0;
            clipRect.set(DisplayUtils.dpToPx(1), 0, w - DisplayUtils.dpToPx(1), h - (int) maskHeight);
            bottomMaskRect.set(0, h - (int) maskHeight, w, h);
            ca.drawRect(clipRect, borderPaint);
            ca.drawRect(bottomMaskRect, maskPaint);
        } else if (oS + topOffset >= h) {
            // Snapped to the bottom, the box starts at maskHeight, so clipTop is maskHeight/h,
            // e.g. 400/1600 = 0.25.
            clipTop = (int) maskHeight * 1.0 / h;
            topMaskRect.set(0, 0, w, (int) maskHeight);
            clipRect.set(DisplayUtils.dpToPx(1), (int) maskHeight, w - (DisplayUtils.dpToPx(1)), h);
            ca.drawRect(topMaskRect, maskPaint);
            ca.drawRect(clipRect, borderPaint);
        }

    }


    /**
     * Draws the box whose width/height ratio is 9/16, the shape setPickBoxType pairs with type 1.
     * The box is centred on its axis when the offset is zero.
     */
    public final void drawSixteenNineMask(Canvas ca, int w, int h) {
        if (moveDirectionY) {
            // Worked example: w=900, h=2000 gives resultHeight 1600, maskHeight 400, midHeight 200
            // and midHeightS 1800. topOffset 0 takes the middle branch with clipTop 0.1. topOffset
            // -250 gives -50 <= 0 and snaps to the top with clipTop 0. topOffset 250 gives 2050 >=
            // 2000 and snaps to the bottom with clipTop 399/2000.
            int resultHeight = (int) (1.0 * w * 16 / 9);

            int maskHeight = h - resultHeight;
            int midHeight = maskHeight / 2;
            int midHeightS = midHeight + resultHeight;

            // The middle branch needs both edges strictly inside the view. Otherwise the branches
            // are tried in order, top snap first.
            if (midHeight + topOffset > 0 && midHeightS + topOffset < h) {
                clipTop = (midHeight + topOffset) * 1.0 / h;
                //默认布局
                topMaskRect.set(0, 0, w, midHeight + topOffset);
                clipRect.set(DisplayUtils.dpToPx(1), midHeight + topOffset, w - (DisplayUtils.dpToPx(1)), midHeightS + topOffset);
                bottomMaskRect.set(0, midHeightS + topOffset, w, h);
                ca.drawRect(topMaskRect, maskPaint);
                ca.drawRect(bottomMaskRect, maskPaint);
                ca.drawRect(clipRect, borderPaint);

            } else if (midHeight + topOffset <= 0) {
                clipTop = 0;
                //拖到最前
                clipRect.set(DisplayUtils.dpToPx(1), 0, w - (DisplayUtils.dpToPx(1)), resultHeight);
                topMaskRect.set(0, resultHeight, w, h);
                ca.drawRect(topMaskRect, maskPaint);
                ca.drawRect(clipRect, borderPaint);
            } else if (midHeightS + topOffset >= h) {
                clipTop = (maskHeight - 1) * 1.0 / h;
                //拖到最后
                bottomMaskRect.set(0, 0, w, maskHeight);
                clipRect.set(DisplayUtils.dpToPx(1), maskHeight, w - (DisplayUtils.dpToPx(1)), h);

                ca.drawRect(bottomMaskRect, maskPaint);
                ca.drawRect(clipRect, borderPaint);
            }
        } else {
            // Horizontal case: the box is full height and h*9/16 wide, with the same three cases
            // along x and clipTop measured against the width.
            int resultWidth = (int) (1.0 * h * 9 / 16);
            int maskWidth = w - resultWidth;
            int midWidth = maskWidth / 2;
            int midWidthS = midWidth + resultWidth;
            if (midWidth + leftOffset > 0 && midWidthS + leftOffset < w) {
                clipTop = (midWidth + leftOffset) * 1.0 / w;
                //默认布局
                topMaskRect.set(0, 0, midWidth + leftOffset, h);
                clipRect.set(midWidth + leftOffset, DisplayUtils.dpToPx(1), midWidthS + leftOffset, h - (DisplayUtils.dpToPx(1)));
                bottomMaskRect.set(midWidthS + leftOffset, 0, w, h);
                ca.drawRect(topMaskRect, maskPaint);
                ca.drawRect(bottomMaskRect, maskPaint);
                ca.drawRect(clipRect, borderPaint);

            } else if (midWidth + leftOffset <= 0) {
                clipTop = 0;
                //拖到最左边（前）
                clipRect.set(0, DisplayUtils.dpToPx(1), resultWidth, h - (DisplayUtils.dpToPx(1)));
                topMaskRect.set(resultWidth, 0, w, h);
                ca.drawRect(topMaskRect, maskPaint);
                ca.drawRect(clipRect, borderPaint);
            } else if (midWidthS + leftOffset >= w) {
                clipTop = (maskWidth - 1) * 1.0 / w;
                //拖到最右边（后）
                bottomMaskRect.set(0, 0, maskWidth, h);
                clipRect.set(maskWidth, DisplayUtils.dpToPx(1), w, h - (DisplayUtils.dpToPx(1)));
                ca.drawRect(bottomMaskRect, maskPaint);
                ca.drawRect(clipRect, borderPaint);
            }
        }


    }


    /**
     * Same layout as drawSixteenNineMask with the ratio inverted: the box is w*9/16 tall when
     * sliding vertically and h*16/9 wide when sliding horizontally, matching pickBoxRatio 16/9.
     */
    public final void drawNineSixteenMask(Canvas ca, int w, int h) {

        if (moveDirectionY) {
            // For example, w=1600 and h=1200 give an aspect of 1.33, which is below 1.78, so the
            // box slides vertically with resultHeight 900, maskHeight 300 and a default top of
            // 150.
            int resultHeight = (int) (1.0 * w * 9 / 16);

            int maskHeight = h - resultHeight;
            int midHeight = maskHeight / 2;
            int midHeightS = midHeight + resultHeight;

            if (midHeight + topOffset > 0 && midHeightS + topOffset < h) {
                clipTop = (midHeight + topOffset) * 1.0 / h;
                //默认布局
                topMaskRect.set(0, 0, w, midHeight + topOffset);
                clipRect.set(DisplayUtils.dpToPx(1), midHeight + topOffset, w - (DisplayUtils.dpToPx(1)), midHeightS + topOffset);
                bottomMaskRect.set(0, midHeightS + topOffset, w, h);
                ca.drawRect(topMaskRect, maskPaint);
                ca.drawRect(bottomMaskRect, maskPaint);
                ca.drawRect(clipRect, borderPaint);

            } else if (midHeight + topOffset <= 0) {
                clipTop = 0;
                //拖到最前
                clipRect.set(DisplayUtils.dpToPx(1), 0, w - (DisplayUtils.dpToPx(1)), resultHeight);
                topMaskRect.set(0, resultHeight, w, h);
                ca.drawRect(topMaskRect, maskPaint);
                ca.drawRect(clipRect, borderPaint);
            } else if (midHeightS + topOffset >= h) {
                clipTop = (maskHeight - 1) * 1.0 / h;
                //拖到最后
                bottomMaskRect.set(0, 0, w, maskHeight);
                clipRect.set(DisplayUtils.dpToPx(1), maskHeight, w - (DisplayUtils.dpToPx(1)), h);

                ca.drawRect(bottomMaskRect, maskPaint);
                ca.drawRect(clipRect, borderPaint);
            }
        } else {

            int resultWidth = (int) (1.0 * h * 16 / 9);
            int maskWidth = w - resultWidth;
            int midWidth = maskWidth / 2;
            int midWidthS = midWidth + resultWidth;
            if (midWidth + leftOffset > 0 && midWidthS + leftOffset < w) {
                clipTop = (midWidth + leftOffset) * 1.0 / w;
                //默认布局
                topMaskRect.set(0, 0, midWidth + leftOffset, h);
                clipRect.set(midWidth + leftOffset, DisplayUtils.dpToPx(1), midWidthS + leftOffset, h - (DisplayUtils.dpToPx(1)));
                bottomMaskRect.set(midWidthS + leftOffset, 0, w, h);
                ca.drawRect(topMaskRect, maskPaint);
                ca.drawRect(bottomMaskRect, maskPaint);
                ca.drawRect(clipRect, borderPaint);

            } else if (midWidth + leftOffset <= 0) {
                clipTop = 0;
                //拖到最左边（前）
                clipRect.set(0, DisplayUtils.dpToPx(1), resultWidth, h - (DisplayUtils.dpToPx(1)));
                topMaskRect.set(resultWidth, 0, w, h);
                ca.drawRect(topMaskRect, maskPaint);
                ca.drawRect(clipRect, borderPaint);
            } else if (midWidthS + leftOffset >= w) {
                clipTop = (maskWidth - 1) * 1.0 / w;
                //拖到最右边（后）
                bottomMaskRect.set(0, 0, maskWidth, h);
                clipRect.set(maskWidth, DisplayUtils.dpToPx(1), w, h - (DisplayUtils.dpToPx(1)));
                ca.drawRect(bottomMaskRect, maskPaint);
                ca.drawRect(clipRect, borderPaint);
            }
        }


    }

    /**
     * Creates both paints once per view: a translucent black fill for the masked areas and a white
     * 1dp stroke for the box outline. The draw methods' 1dp insets match this stroke width.
     */
    public final void initPaints(Context context) {
        this.context = context;
        maskPaint = new Paint();
        borderPaint = new Paint();

        maskPaint.setColor(Color.parseColor("#66000000"));
        borderPaint.setColor(Color.parseColor("#ffffff"));
        borderPaint.setStrokeWidth(DisplayUtils.dpToPx(1));
        borderPaint.setStyle(Paint.Style.STROKE);

        maskPaint.setAntiAlias(true);
        borderPaint.setAntiAlias(true);

        maskPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Sizes the box from pickBoxRatio and the current view size. A view wider than the box shape
     * (w/h > ratio) gets a full-height box that slides sideways; otherwise a full-width box slides
     * vertically. For example, 1080x2000 with ratio 0.5625: 0.54 is not greater, so the box is
     * 1080 wide and 1920 tall, and clipScale is 0.96.
     */
    public final void updatePickBox() {
        int w = getWidth();
        int h = getHeight();
        if ((1.0 * w / h) > pickBoxRatio) {
            //水平滚动
            moveDirectionY = false;
            pickBoxHeight = h;
            pickBoxWidth = (int) (h * pickBoxRatio);
            // clipScale is the box width as a fraction of the view width.
            clipScale = 1.0 * pickBoxWidth / w;
        } else {
            //上下滚动
            moveDirectionY = true;
            pickBoxWidth = w;
            pickBoxHeight = (int) (1.0 * w / pickBoxRatio);
            clipScale = 1.0 * pickBoxHeight / h;
        }

        // These logs fire on every frame, because onDraw calls this method each time.
        LogUtils2.logWithTag(TAG, "mMoveDirectionY = " + moveDirectionY);
        LogUtils2.logWithTag(TAG, "width = " + w);
        LogUtils2.logWithTag(TAG, "height = " + h);
        LogUtils2.logWithTag(TAG, "mPickBoxHeight = " + pickBoxHeight);
        LogUtils2.logWithTag(TAG, "mPickBoxWidth = " + pickBoxWidth);

        // Set after the first sizing pass; this class never resets it.
        layoutReady = true;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public boolean performClick() {
        // Always reports the click as handled, whatever the superclass returned.
        super.performClick();
        return true;
    }

    /**
     * Maps the type to a width/height ratio: 0 gives 0.75, 1 gives 0.5625 and 2 gives 16/9. Other
     * values store the type but keep the previous ratio. There is no invalidate here, so the
     * change appears on the next draw.
     */
    public void setPickBoxType(int pickBoxType) {
        this.pickBoxType = pickBoxType;

        if (pickBoxType == 0) {
            pickBoxRatio = 0.75;
        } else if (pickBoxType == 1) {
            pickBoxRatio = 0.5625;
        } else if (pickBoxType == 2) {
            pickBoxRatio = 1.7777777777777777;
        }
    }

}
