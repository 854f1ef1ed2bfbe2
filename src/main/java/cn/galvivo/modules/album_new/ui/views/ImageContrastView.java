/*
 * Displays a before and an after image on top of each other, split by a draggable divider, and
 * rotates them in 90-degree steps. setImages wraps the two drawables in ClipDrawables at half
 * level and resets position and angle. onDraw paints a marker at the top, a drag handle at the
 * bottom and, while rotateShowState is true, a rotate hint at the bottom right, creating their
 * rectangles lazily. A press on the bottom handle starts a drag, which moveBy turns into shifts of
 * both markers and the divider view plus complementary clip levels. A press on the hint rotates on
 * release through rotateNext and reports the new angle to the ContrastListener; rotation applies
 * buildRotateMatrix to both image views and picks clip gravities that keep the before image on the
 * screen's left.
 */
package cn.galvivo.modules.album_new.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.galvivo.R;
import cn.galvivo.util.LogUtil;
import cn.galvivo.utilcode.util.DensityUtils;

import app.util2.ImageLoader;

/**
 * 处理图片显示
 */
public class ImageContrastView extends FrameLayout {

    /**
     * STATE_ROTATE marks a press that began on the rotate hint; the rotation itself happens only
     * when that press ends with ACTION_UP.
     */
    private static final int STATE_NORMAL   = 0;
    private static final int STATE_SLIDER   = 1;
    private static final int STATE_ROTATE   = 2;

    public Context     context;

    public int         handleWidth;
    public int         handleHeight;
    public int         topMargin;
    public int         hintRightMargin;
    public int         hintBottomMargin;
    public int         hintPadding;
    /**
     * Height available to the images, recomputed in every onDraw. computeDisplayWidth reads it, so
     * the value is only meaningful after a first draw.
     */
    public int         contentHeight;
    public int         handleSize;

    /**
     * Screen rectangles of the top marker and the bottom drag handle. Both move together during a
     * drag and are null until onDraw builds them.
     */
    public Rect        beforeRect;
    public Rect        afterRect;
    public Rect        hintRect;

    public View        beforeView;
    public ImageView   beforeImageView;
    public ImageView   afterImageView;

    public BitmapDrawable beforeDrawable;
    public BitmapDrawable afterDrawable;

    /**
     * Marker and hint artwork, decoded once in initView and drawn straight onto the canvas by
     * onDraw.
     */
    public Bitmap      beforeBitmap;
    public Bitmap      afterBitmap;
    public Bitmap      hintBitmap;

    public ClipDrawable       beforeClip;
    public ClipDrawable       afterClip;

    public ImageView   aiTagView;

    public int         touchState = STATE_NORMAL;
    public float       touchDownX;
    public int         displayImageWidth;
    /**
     * Current clockwise angle; rotateNext steps it through 0, 90, 180 and 270.
     */
    public int         rotateDegree;
    public float       moveDeltaX;
    /**
     * Horizontal shift applied to the markers and beforeView since the last reset. setImages and
     * both rotate methods shift beforeView back by this amount before zeroing it.
     */
    public int         offsetX;
    /**
     * When false, the hint is neither drawn nor accepts presses.
     */
    public boolean     rotateShowState = true;

    public Paint       linePaint;

    public ContrastListener listener;


    public ImageContrastView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ImageContrastView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int viewWidth = getWidth();
        int viewHeight= getHeight();

        if (hintRect == null) {
            // The hint box is hintRightMargin wide and hintBottomMargin high, inset hintPadding
            // from the right and bottom edges. In a 1080×1920 view with a 48-px padding it spans x
            // 936–1032 and y 1752–1872.
            hintRect = new Rect(viewWidth - hintRightMargin - hintPadding,
                    viewHeight - hintBottomMargin - hintPadding,
                    viewWidth- hintPadding,
                    viewHeight- hintPadding
            );
        }

        if (rotateShowState) {
            canvas.drawBitmap(hintBitmap, null, hintRect, null);
        }

        // 图片显示区域高度=getHeight()-topMargin-handleHeight-handleSize-20
        contentHeight = viewHeight - topMargin - handleHeight - handleSize - 20;

        if (beforeRect == null) {
            // The top marker is centred horizontally at topMargin; the bottom handle is a
            // handleSize square centred 1 px above the bottom edge.
            beforeRect = new Rect((viewWidth- handleWidth)/2,topMargin,(handleWidth + viewWidth)/2,topMargin+handleHeight);
        }
        canvas.drawBitmap(beforeBitmap, null, beforeRect, null);

        if (afterRect == null) {
            afterRect = new Rect((viewWidth- handleSize)/2,viewHeight- handleSize -1,(handleSize + viewWidth)/2,viewHeight-1);
        }
        canvas.drawBitmap(afterBitmap, null, afterRect, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The hint is checked first, so a press where the two areas overlap rotates rather
                // than drags.
                if (isHintTouched(event.getX(), event.getY()) && rotateShowState) {
                    touchState = STATE_ROTATE;
                    return true;
                }
                else if (isAfterRectTouched(event.getX(), event.getY())) {
                    touchState = STATE_SLIDER;
                    touchDownX = event.getX();
                    return true;
                }
                else {
                    touchState = STATE_NORMAL;
                    return false;
                }
            case MotionEvent.ACTION_MOVE:
                if (touchState == STATE_SLIDER) {
                    moveDeltaX = event.getX() - touchDownX;
                    moveBy(moveDeltaX);
                    // touchDownX is set to the raw position, so the fraction that moveBy's (int)
                    // casts drop is lost on each move rather than carried over.
                    touchDownX = event.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only an UP completes a rotation, and a cancelled press on the hint just resets
                // the state. Every other gesture end reports onMoveUp.
                if (touchState == STATE_ROTATE) {
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        rotateNext();
                        if (listener != null) {
                            listener.onRotate(rotateDegree);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onMoveUp();
                    }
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
     * At 90 or 270 degrees the image is shown sideways, so its width-to-height ratio is inverted
     * before it is fitted to the view width and contentHeight. A 3000×4000 drawable at 90 degrees
     * gets ratio 1.333, which in a 1080-wide view with contentHeight 1500 exceeds 0.72 and fills
     * the full 1080.
     */
    public final int computeDisplayWidth(BitmapDrawable drawable) {
        float   desiredRatio = rotateDegree % 180 == 0
                ? drawable.getIntrinsicWidth() * 1.0f / drawable.getIntrinsicHeight()
                : drawable.getIntrinsicHeight() * 1.0f / drawable.getIntrinsicWidth();
        boolean matchWidth   = desiredRatio > (getWidth() * 1.0f / contentHeight);
        return  matchWidth ? getWidth() : (int) (contentHeight * desiredRatio);
    }

    public void setListener(ContrastListener listener) {
        this.listener = listener;
    }

    public interface ContrastListener {
        void onRotate(int curDegree);
        void onMoveUp();
    }

    /**
     * Redraws so the hint appears or disappears at once; touch handling reads the same flag.
     */
    public void setRotateShowState(boolean rotateShowState) {
        this.rotateShowState = rotateShowState;
        invalidate();
    }

    /**
     * 移动滑块
     * @param delta 增加量
     */
    public final void moveBy(float delta) {
        // Cached on the first drag. setImages and rotation clear it, so it is recomputed for the
        // current image and angle.
        if (displayImageWidth == 0 && beforeDrawable != null) {
            displayImageWidth = computeDisplayWidth(beforeDrawable);
        }

        // The bounds test uses beforeRect's centre and the cached displayed width, or the whole
        // view width while no image is set. A move that would leave those bounds is dropped whole.
        if (isOutOfBounds(delta)) {
            return;
        }

        // move X
        beforeRect.offset((int) delta,0);
        afterRect.offset((int) delta,0);
        beforeView.offsetLeftAndRight((int) delta);
        offsetX += (int) delta;

        // 计算滑块比例，更换当做图片
        int newCenterX    = beforeRect.centerX();
        // fraction is the marker centre's position across the displayed image in clip levels from
        // 0 to 10000. The clips are built per angle so that the before part sits on the screen's
        // left, so the same fraction applies at every rotation.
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

        View contentView = LayoutInflater.from(this.context).inflate(R.layout.view_image_contrast, this, true);
        beforeImageView     = contentView.findViewById(R.id.iv_image_compare_before_bg);
        afterImageView      = contentView.findViewById(R.id.iv_image_compare_after_bg);
        beforeView          = contentView.findViewById(R.id.v_image_compare_divider_left);
        aiTagView           = contentView.findViewById(R.id.iv_image_contrast_ai);

        setWillNotDraw(false);

        handleWidth     = DensityUtils.dp2px(165);
        handleHeight    = DensityUtils.dp2px(35);
        topMargin       = DensityUtils.dp2px(12);
        handleSize      = DensityUtils.dp2px(70);

        // Unlike the other sizes, these two are plain pixel values and are not converted from dp.
        hintRightMargin = 96;
        hintBottomMargin= 120;
        hintPadding     = DensityUtils.dp2px(16);

        // onDraw draws these three bitmaps on every frame, so they have to exist before the first
        // draw.
        beforeBitmap    = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.contrast_before);
        afterBitmap     = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.contrast_after);
        hintBitmap      = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.image_contrast_hint);

        linePaint       = new Paint();
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2);
        linePaint.setAntiAlias(true);
    }

    public final boolean isAfterRectTouched(float x, float y) {
        if (afterRect == null) {
            return false;
        }
        return afterRect.contains((int) x, (int) y);
    }

    public final boolean isHintTouched(float x, float y) {
        if (hintRect == null) {
            return false;
        }
        return hintRect.contains((int) x, (int) y);
    }

    public final boolean isOutOfBounds(float deta) {
        // Accepts a centre anywhere from the image's left edge to its right edge, inclusive.
        int centerX = beforeRect.centerX();
        int width   = displayImageWidth == 0 ? getWidth() : displayImageWidth;
        int left    = (getWidth() - width) / 2;

        return centerX + deta < left || centerX + deta > left + width;
    }

    /**
     * Replacing images recycles the bitmaps of the previous drawables unless the same drawable
     * object is passed again, so callers must not keep drawing the old ones. FIT_CENTER replaces
     * any rotation matrix, and angle, divider position and cached width are reset. The rects are
     * nulled so onDraw re-centres the markers.
     */
    public void setImages(BitmapDrawable before, BitmapDrawable after) {
        if (beforeDrawable != null && beforeDrawable != before) { // 释放图
            if (beforeDrawable.getBitmap() != null) {
                beforeDrawable.getBitmap().recycle();
            }
        }
        if (afterDrawable != null && afterDrawable != after) {
            if (afterDrawable.getBitmap() != null) {
                afterDrawable.getBitmap().recycle();
            }
        }

        beforeDrawable  = before;
        afterDrawable   = after;

        beforeClip      = new ClipDrawable(before, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        afterClip       = new ClipDrawable(after, Gravity.RIGHT, ClipDrawable.HORIZONTAL);

        beforeImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        beforeImageView.setImageDrawable(beforeClip);

        beforeClip.setLevel(5000);

        afterImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        afterImageView.setImageDrawable(afterClip);
        afterClip.setLevel(5000);

        beforeView.offsetLeftAndRight(-offsetX);

        rotateDegree= 0;
        offsetX     = 0;
        displayImageWidth = 0;
        hintRect    = null;
        beforeRect = null;
        afterRect = null;

        invalidate();
    }

    /**
     * 增量处理图片
     */
    public final void rotateNext() {
        // Needs both drawables; without them it only logs and returns.
        if (beforeDrawable == null || afterDrawable == null) {
            LogUtil.log("ImageContrastView", "rotate null");
            return;
        }
        // Cycles 0 → 90 → 180 → 270 → 0.
        rotateDegree += 90;
        rotateDegree %= 360;

        // Each call adds 90 degrees on top of the matrix already on the view, so successive calls
        // accumulate the rotation.
        Matrix  beforeMatrix = buildRotateMatrix(beforeImageView, beforeDrawable);
        beforeImageView.setScaleType(ImageView.ScaleType.MATRIX);
        beforeImageView.setImageMatrix(beforeMatrix);
        Matrix  afterMatrix = buildRotateMatrix(afterImageView, afterDrawable);
        afterImageView.setScaleType(ImageView.ScaleType.MATRIX);
        afterImageView.setImageMatrix(afterMatrix);

        // Clip gravity is chosen in the drawable's own unrotated coordinates. At 90 degrees
        // clockwise the drawable's bottom edge lands on the screen's left, so the before clip
        // keeps the bottom and the after clip the top; 180 and 270 follow the same rule.
        if (rotateDegree == 0) {
            beforeClip    = new ClipDrawable(beforeDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
            afterClip     = new ClipDrawable(afterDrawable, Gravity.RIGHT, ClipDrawable.HORIZONTAL);
        } else if (rotateDegree == 90) {
            beforeClip    = new ClipDrawable(beforeDrawable, Gravity.BOTTOM, ClipDrawable.VERTICAL);
            afterClip     = new ClipDrawable(afterDrawable, Gravity.TOP, ClipDrawable.VERTICAL);
        } else if (rotateDegree == 180) {
            beforeClip    = new ClipDrawable(beforeDrawable, Gravity.RIGHT, ClipDrawable.HORIZONTAL);
            afterClip     = new ClipDrawable(afterDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        } else if (rotateDegree == 270) {
            beforeClip    = new ClipDrawable(beforeDrawable, Gravity.TOP, ClipDrawable.VERTICAL);
            afterClip     = new ClipDrawable(afterDrawable, Gravity.BOTTOM, ClipDrawable.VERTICAL);
        }

        beforeImageView.setImageDrawable(beforeClip);
        afterImageView.setImageDrawable(afterClip);
        beforeClip.setLevel(5000);
        afterClip.setLevel(5000);
        LogUtil.log("ImageContrastView","mOffsetXSum = " + offsetX);
        // Here the rects are shifted back rather than rebuilt, which returns both markers to their
        // centred position.
        beforeRect.offset(-offsetX, 0);
        afterRect.offset(-offsetX, 0);
        beforeView.offsetLeftAndRight(-offsetX);
        displayImageWidth = 0;

        offsetX = 0;
        invalidate();
    }

    public int getCurDegree() {
        return rotateDegree;
    }

    /**
     * 旋转到指定角度
     * @param direction 旋转次数，每次90度
     */
    public void rotateTo(int direction) {
        if (beforeDrawable == null || afterDrawable == null) {
            LogUtil.log("ImageContrastView", "rotate(i) null");
            return;
        }
        // This sets the angle absolutely. buildRotateMatrix adds 90° to the matrix currently on
        // the view, so it is applied once per step from the current angle.
        int steps = ((direction * 90 - rotateDegree) / 90 % 4 + 4) % 4;
        rotateDegree = direction * 90;
        // A direction of 5 becomes 450 % 360 = 90.
        rotateDegree %= 360;

        for (int i = 0; i < steps; i++) {
            Matrix beforeMatrix = buildRotateMatrix(beforeImageView, beforeDrawable);
            beforeImageView.setScaleType(ImageView.ScaleType.MATRIX);
            beforeImageView.setImageMatrix(beforeMatrix);
            Matrix afterMatrix = buildRotateMatrix(afterImageView, afterDrawable);
            afterImageView.setScaleType(ImageView.ScaleType.MATRIX);
            afterImageView.setImageMatrix(afterMatrix);
        }

        if (rotateDegree == 0) {
            beforeClip    = new ClipDrawable(beforeDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
            afterClip     = new ClipDrawable(afterDrawable, Gravity.RIGHT, ClipDrawable.HORIZONTAL);
        } else if (rotateDegree == 90) {
            beforeClip    = new ClipDrawable(beforeDrawable, Gravity.BOTTOM, ClipDrawable.VERTICAL);
            afterClip     = new ClipDrawable(afterDrawable, Gravity.TOP, ClipDrawable.VERTICAL);
        } else if (rotateDegree == 180) {
            beforeClip    = new ClipDrawable(beforeDrawable, Gravity.RIGHT, ClipDrawable.HORIZONTAL);
            afterClip     = new ClipDrawable(afterDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        } else if (rotateDegree == 270) {
            beforeClip    = new ClipDrawable(beforeDrawable, Gravity.TOP, ClipDrawable.VERTICAL);
            afterClip     = new ClipDrawable(afterDrawable, Gravity.BOTTOM, ClipDrawable.VERTICAL);
        }

        beforeImageView.setImageDrawable(beforeClip);
        afterImageView.setImageDrawable(afterClip);
        beforeClip.setLevel(5000);
        afterClip.setLevel(5000);
        LogUtil.log("ImageContrastView","mOffsetXSum = " + offsetX);
        // Like setImages, the divider is shifted back before offsetX is zeroed, and nulling the
        // rects makes onDraw re-center the markers.
        beforeView.offsetLeftAndRight(-offsetX);
        beforeRect = null;
        afterRect = null;
        displayImageWidth = 0;

        offsetX = 0;
        invalidate();
    }

    /**
     * 给ImageView 构造顺时针旋转矩阵
     */
    public final Matrix buildRotateMatrix(ImageView imageView, BitmapDrawable drawable) {
        // Starts from the view's current image matrix, so the rotation stacks on whatever
        // placement FIT_CENTER or earlier rotations produced. The drawable's centre is mapped into
        // view coordinates and used as the pivot for both the 90-degree rotation and the rescale,
        // so the image turns in place.
        Matrix matrix = imageView.getImageMatrix();
        float rotateX   = 1.0f * drawable.getIntrinsicWidth() / 2;
        float rotateY   = 1.0f * drawable.getIntrinsicHeight() / 2;
        float[] mapped  = new float[2];
        matrix.mapPoints(mapped, new float[]{rotateX, rotateY});

        matrix.postRotate(90, mapped[0], mapped[1]);

        // These two scratch rectangles are created on first use and refilled on later calls.
        if (drawableRectF == null) {
            drawableRectF = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        } else {
            drawableRectF.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        if (mappedRectF == null) {
            mappedRectF = new RectF();
        }
        // The drawable's bounds after rotation give its on-screen size, which is then scaled to
        // fit the view. A 600×800 result in a 1080×1500 view has ratio 0.75 > 0.72, so it fills
        // the width with scale 1080 / 600 = 1.8.
        matrix.mapRect(mappedRectF, drawableRectF);
        float matchedWidth  = mappedRectF.width();
        float matchedHeight = mappedRectF.height();

        boolean matchWidth = matchedWidth / matchedHeight > (float) imageView.getWidth() / imageView.getHeight();

        float scale;
        if (matchWidth) {
            scale = (float) imageView.getWidth() / matchedWidth;
        } else {
            scale = (float) imageView.getHeight() / matchedHeight;
        }
        matrix.postScale(scale, scale, mapped[0], mapped[1]);
        Log.d("ImageContrastView",imageView.toString() +"scale = " + scale);
        return matrix;
    }

    // for matrix calculate
    public RectF drawableRectF;
    public RectF mappedRectF;

    /**
     * Loads the image at url into the tag view through ImageLoader.
     */
    public void setAiTag(String url) {
        ImageLoader.loadImageSimple(context, url, aiTagView);
    }
}
