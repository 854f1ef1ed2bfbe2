/*
 * Shows two images stacked in one frame and lets the user drag a handle sideways to reveal more of
 * one and less of the other. loadImages fetches both bitmaps through ImageLoader and, once both
 * have arrived, posts resetRunnable on the UI handler, which wraps them in ClipDrawables split at
 * the middle. onDraw lazily places the handle rectangle near the bottom centre and moves the
 * handle image by offsetX. onTouchEvent starts a drag only when the press lands in that rectangle
 * and feeds each move to moveSlider. moveSlider shifts the handle and both divider views, then
 * turns the handle centre's position over the displayed image into complementary clip levels, so a
 * drag can only start after a first draw has set handleRect and viewHeight.
 */
package cn.galvivo.modules.album_new.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.util.AppUtil;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

import app.util2.ImageLoader;

import app.richtext.RichTextHelper;

public class ImageCompareView extends FrameLayout {

    /**
     * Two touch modes: STATE_SLIDER while a drag that began on the handle is in progress,
     * STATE_NORMAL otherwise.
     */
    private static final int STATE_NORMAL   = 0;
    private static final int STATE_SLIDER   = 1;

    public Context context;
    public int     handleWidth;
    public int     handleHeight;

    /**
     * Hit area of the handle in view pixels. It is null until the first onDraw and again after
     * resetRunnable, so that the next draw re-centres it.
     */
    public Rect    handleRect;

    public ImageView   beforeImageView;
    public ImageView   afterImageView;
    public ImageView   handleImageView;

    public BitmapDrawable beforeDrawable;
    public BitmapDrawable afterDrawable;

    public ClipDrawable       beforeClip;
    public ClipDrawable       afterClip;

    public View    dividerLeftView;
    public View    dividerRightView;

    public int     touchState = STATE_NORMAL;
    public float   touchDownX;
    /**
     * Written by onDraw and read by computeDisplayWidth.
     */
    public int     viewHeight;
    public int     displayImageWidth;
    public float   moveDeltaX;
    /**
     * Total horizontal shift applied to the handle and dividers since the last reset.
     */
    public int     offsetX;
    /**
     * Number of bitmaps delivered since loadImages last zeroed it; the reset is posted when it
     * reaches 2.
     */
    public int     loadCount;
    public MoveUpListener listener;

    public Paint   linePaint;

    public ImageCompareView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ImageCompareView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Restores the split-in-the-middle state for freshly loaded images. Level 5000 of
     * ClipDrawable's 0–10000 range shows half of each: the before image keeps its left half and
     * the after image its right half. The dividers are moved back by -offsetX before offsetX is
     * zeroed; zeroing first would leave them where the last drag put them.
     */
    public Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            beforeClip    = new ClipDrawable(beforeDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
            afterClip     = new ClipDrawable(afterDrawable, Gravity.RIGHT, ClipDrawable.HORIZONTAL);

            beforeImageView.setImageDrawable(beforeClip);
            beforeClip.setLevel(5000);
            afterImageView.setImageDrawable(afterClip);
            afterClip.setLevel(5000);

            dividerLeftView.offsetLeftAndRight(-offsetX);
            dividerRightView.offsetLeftAndRight(-offsetX);

            offsetX     = 0;
            // Nulling the rect makes the next onDraw rebuild it at the centre, matching the handle
            // image's translation of zero.
            handleRect  = null;
            touchState  = STATE_NORMAL;
            displayImageWidth = 0;

            invalidate();
        }
    };

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int viewWidth = getWidth();
        viewHeight = getHeight();
        // 处理滑块
        if (handleRect == null) {
            // Centred horizontally, with the bottom edge 30 dp above the view's bottom. For
            // example, a 1080-px wide view with handleWidth 120 gives left 480 and right 600.
            handleRect = new Rect((viewWidth - handleWidth) / 2,
                    viewHeight - handleHeight - AppUtil.dp2px(30.0f),
                    (viewWidth + handleWidth) / 2,
                    viewHeight - AppUtil.dp2px(30.0f));
        }
        // The handle image is moved by translation rather than layout, so it follows offsetX on
        // each redraw that moveSlider's invalidate triggers.
        handleImageView.setTranslationX(offsetX);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the gesture while the finger is down
                // on this view; ACTION_UP releases it again.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false for presses outside the handle means this view gets no further
                // events for that gesture, so its moves never reach moveSlider.
                if (isHandleTouched(event.getX(), event.getY())) {
                    touchState = STATE_SLIDER;
                    touchDownX = event.getX();
                    return true;
                } else {
                    touchState = STATE_NORMAL;
                    return false;
                }
            case MotionEvent.ACTION_MOVE:
                if (touchState == STATE_SLIDER) {
                    // The delta is measured from the last processed position, not from the press
                    // point, so each move applies only the increment.
                    moveDeltaX = event.getX() - touchDownX;
                    moveSlider(moveDeltaX);
                    // touchDownX advances by the truncated delta, the same amount moveSlider
                    // applies with its (int) casts, so the fractional remainder carries into the
                    // next move.
                    touchDownX += (int) moveDeltaX;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Fires on up or cancel, whether or not the handle actually moved.
                if(listener!=null) {
                    listener.onMoveUp();
                }
                touchDownX = 0;
                moveDeltaX = 0;
                touchState = STATE_NORMAL;
                return super.onTouchEvent(event);
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Width of the image when it is fitted inside the view with its aspect ratio kept. An image
     * relatively wider than the view fills the width; otherwise its width is viewHeight times its
     * ratio. For example, a 1000×2000 image in a 1080×1500 view has ratio 0.5 < 0.72, which gives
     * 750.
     */
    public final int computeDisplayWidth(BitmapDrawable drawable) {
        float   desiredRatio = drawable.getIntrinsicWidth() * 1.0f / drawable.getIntrinsicHeight();
        boolean matchWidth   = desiredRatio > (getWidth() * 1.0f / viewHeight);
        return  matchWidth ? getWidth() : (int) (viewHeight * desiredRatio);
    }

    public void setListener(MoveUpListener listener) {
        this.listener = listener;
    }

    /**
     * Notified when a touch sequence on the view ends.
     */
    public interface MoveUpListener {
        void onMoveUp();
    }

    /**
     * 移动滑块
     * @param delta 增加量
     */
    public final void moveSlider(float delta) {
        // Computed on the first drag and cached. resetRunnable clears it when new images load.
        if (displayImageWidth == 0 && beforeDrawable != null) {
            displayImageWidth = computeDisplayWidth(beforeDrawable);
        }

        // The check uses the width cached above, or the full view width if no image has loaded. A
        // rejected move changes nothing, so the handle stops short of the image edge instead of
        // snapping to it.
        if (isOutOfBounds(delta)) {
            return;
        }

        // 移动
        handleRect.offset((int) delta, 0);
        dividerLeftView.offsetLeftAndRight((int) delta);
        dividerRightView.offsetLeftAndRight((int) delta);
        offsetX += (int) delta;

        // 计算滑块比例，更换当做图片
        int   newCenterX    = handleRect.centerX();
        // dx is the handle centre's distance from the image's left edge, and fraction is its share
        // of displayImageWidth in clip levels. With view width 1080 and displayImageWidth 750 the
        // image starts at 165, so a centre at 540 gives dx 375 and fraction 5000. The after clip
        // gets the complement, so the two visible parts meet at the handle.
        float dx            = newCenterX - (getWidth() - displayImageWidth) / 2;
        int   fraction      = (int) (dx * 1.0f / displayImageWidth * 10000);

        if (beforeClip != null) {
            beforeClip.setLevel(fraction);
        }
        if (afterClip != null) {
            afterClip.setLevel(10000 - fraction);
        }

        invalidate();
    }

    public final void initView(Context context) {
        this.context = context;
        setBackgroundColor(Color.BLACK);

        View contentView = LayoutInflater.from(this.context).inflate(R.layout.view_image_compare, this, true);
        beforeImageView     = contentView.findViewById(R.id.iv_image_compare_before_bg);
        afterImageView      = contentView.findViewById(R.id.iv_image_compare_after_bg);
        handleImageView    = contentView.findViewById(R.id.iv_image_compare_tag);
        dividerLeftView     = contentView.findViewById(R.id.v_image_compare_divider_left);
        dividerRightView     = contentView.findViewById(R.id.v_image_compare_divider_right);

        setWillNotDraw(false);

        handleWidth = 120;
        handleHeight= 72;

        linePaint   = new Paint();
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2);
        linePaint.setAntiAlias(true);
    }

    public final boolean isHandleTouched(float x, float y) {
        if (handleRect == null) {
            return false;
        }
        return handleRect.contains((int) x, (int) y);
    }

    /**
     * True when moving the handle centre by deta would put it left of the displayed image or past
     * its right edge; both edges themselves are allowed.
     */
    public final boolean isOutOfBounds(float deta) {
        int centerX = handleRect.centerX();
        int width   = displayImageWidth == 0 ? getWidth() : displayImageWidth;
        int left    = (getWidth() - width) / 2;

        return centerX + deta < left || centerX + deta > left + width;
    }

    /**
     * Resets loadCount and starts both loads. Each target counts its own delivery, and the one
     * that brings the count to 2 posts resetRunnable, first removing any pending copy so it runs
     * only once.
     */
    public void loadImages(Context context, String bgBefore, String bgAfter) {
        loadCount = 0;
        CustomTarget<Bitmap> beforeTarget = new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                if (resource != null) {
                    loadCount ++;
                    beforeDrawable    = new BitmapDrawable(getResources(), resource);
                    beforeImageView.setImageDrawable(beforeDrawable);
                    if (loadCount == 2 && beforeDrawable != null && afterDrawable != null) {
                        MyApplication
                                .getUiHandler()
                                .removeCallbacks(resetRunnable);
                        MyApplication
                                .getUiHandler()
                                .post(resetRunnable);
                    }
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
                // A cleared load cancels a queued reset, so resetRunnable does not build clips
                // around that bitmap, and the view shows the placeholder instead.
                MyApplication
                        .getUiHandler()
                        .removeCallbacks(resetRunnable);
                if (beforeImageView != null) {
                    beforeImageView.setImageDrawable(RichTextHelper.loadPlaceholderDrawable());
                }
            }
        };

        CustomTarget<Bitmap> afterTarget = new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                if (resource != null) {
                    loadCount ++;
                    afterDrawable    = new BitmapDrawable(getResources(), resource);
                    afterImageView.setImageDrawable(afterClip);

                    if (loadCount == 2 && beforeDrawable != null && afterDrawable != null) {
                        MyApplication
                                .getUiHandler()
                                .removeCallbacks(resetRunnable);
                        MyApplication
                                .getUiHandler()
                                .post(resetRunnable);
                    }
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
                MyApplication
                        .getUiHandler()
                        .removeCallbacks(resetRunnable);
                if (afterImageView != null) {
                    afterImageView.setImageDrawable(RichTextHelper.loadPlaceholderDrawable());
                }
            }
        };

        ImageLoader.loadAsBitmap(context, bgBefore, 0, null, beforeTarget);
        ImageLoader.loadAsBitmap(context, bgAfter, 0, null, afterTarget);
    }

    /**
     * Puts both image views back to FIT_CENTER, the fitting that computeDisplayWidth's arithmetic
     * follows.
     */
    public void resetScaleType() {
        beforeImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        afterImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }
}
