/*
 * Keeps an ordered list of stickers over a background bitmap and one selected sticker. onDraw
 * draws the stickers in list order and adds a border and corner icons around the selected one.
 * onTouchEvent selects a sticker on touch down, first through an icon of the selected sticker and
 * otherwise through the topmost hit. It drags the sticker from the matrix it had at touch down,
 * and on release reports a drag, click or double tap. The public methods add, copy, remove and
 * zoom the selected sticker and report each change through the listener.
 */
package cn.galvivo.view.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import stickers.BaseSticker;
import stickers.BodySticker;
import stickers.StickerIcon;

/**
 * The canvas of the split-body editor. It draws the background picture and the stickers (the body, its copies, pasted
 * images), lets the chosen one be dragged, and offers corner buttons (delete, zoom and turn,
 * copy) that report through {@link OnStickerActionListener}. A body is copied at most 9 times.
 */
public class StickerView extends FrameLayout {
    /**
     * Counts copies beyond the first body. With ten bodies on the canvas (the original plus nine
     * copies), copies - 1 = 9 and the next copy is refused.
     */
    private static final int MAX_BODY_COPIES = 9;
    /**
     * Two taps count as a double tap when their ACTION_UP event times are under 300 ms apart, e.g.
     * taps at 1000 and 1250 ms.
     */
    private static final long DOUBLE_TAP_TIMEOUT = 300;

    public interface OnStickerActionListener {
        void onStickerTouchedDown(@NonNull BaseSticker sticker);

        void onStickerDragFinished(@NonNull BaseSticker sticker);

        void onStickerZoomFinished(@NonNull BaseSticker sticker);

        void onStickerMoved(@NonNull BaseSticker sticker);

        void onStickerMatrixChanged(@NonNull BaseSticker sticker);

        void onStickerClicked(@NonNull BaseSticker sticker);

        void onStickerDoubleTapped(@NonNull BaseSticker sticker);

        /** Returns false to keep the sticker. */
        boolean onStickerDeleteRequested(@NonNull BaseSticker sticker);

        void onStickerCopyClicked(@NonNull BaseSticker sticker);

        void onBodyStickerSelected(BaseSticker sticker);

        void onStickerDeleted(@NonNull BaseSticker sticker);

        void onStickerSizeChanged(@NonNull BaseSticker sticker);

        void onCopyLimitReached();
    }

    private final List<BaseSticker> stickers = new ArrayList<>();
    private final List<StickerIcon> icons = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private OnStickerActionListener listener;
    /**
     * The selected sticker. It gets the border and icons, and all moves, zooms, copies and deletes
     * act on it. Null means nothing is selected.
     */
    private BaseSticker handling;
    private StickerIcon currentIcon;
    private Bitmap background;
    private boolean locked;
    private boolean drawEnabled = true;
    private boolean showBodySticker = true;
    /**
     * The fields from here to oldRotation hold the gesture state taken at ACTION_DOWN. Move and
     * zoom steps are measured against them, so each step starts again from downMatrix and errors
     * do not add up.
     */
    private float downX;
    private float downY;
    private boolean moved;
    private long lastClickTime;
    private final Matrix downMatrix = new Matrix();
    private final PointF midPoint = new PointF();
    private float oldDistance;
    private float oldRotation;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        borderPaint.setColor(0xFFFFFFFF);
        borderPaint.setStrokeWidth(2f);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setOnStickerActionListener(OnStickerActionListener listener) {
        this.listener = listener;
    }

    public void setIcons(List<StickerIcon> icons) {
        this.icons.clear();
        this.icons.addAll(icons);
        invalidate();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setDrawEnabled(boolean drawEnabled) {
        this.drawEnabled = drawEnabled;
        invalidate();
    }

    public void setShowBodySticker(boolean show) {
        showBodySticker = show;
        // A hidden body may not stay selected, or its border and icons could still be drawn and
        // hit.
        if (!show && handling instanceof BodySticker) {
            handling = null;
        }
        invalidate();
    }

    public void setBackground(String path) {
        setBackground(path == null ? null : BitmapFactory.decodeFile(path));
    }

    public void setBackground(Bitmap bitmap) {
        background = bitmap;
        invalidate();
    }

    public void addSticker(BaseSticker sticker) {
        Matrix m = new Matrix();
        // Centres the sticker in the view. For example, a 200x300 sticker in a 1080x1920 view is
        // moved by (440, 810). Before layout the view size is 0, so the offsets come out negative.
        m.postTranslate((getWidth() - sticker.getWidth()) / 2f, (getHeight() - sticker.getHeight()) / 2f);
        sticker.setMatrix(m);
        stickers.add(sticker);
        handling = sticker;
        invalidate();
    }

    public void addStickerWithMatrix(BaseSticker sticker, float[] values) {
        // Anything other than nine matrix values falls back to centring. Unlike addSticker, a
        // stored matrix leaves the selection unchanged.
        if (values == null || values.length != 9) {
            addSticker(sticker);
            return;
        }
        Matrix m = new Matrix();
        m.setValues(values);
        sticker.setMatrix(m);
        stickers.add(sticker);
        invalidate();
    }

    public boolean hasCopiedBody() {
        int bodies = 0;
        for (BaseSticker s : stickers) {
            if (s instanceof BodySticker) {
                bodies++;
            }
        }
        // The original body counts as one, so only a second body means a copy exists.
        return bodies > 1;
    }

    /** Moves the copy indexes past {@code index} one up (increase) or one down. */
    public void updateCopyIndex(int index, boolean increase) {
        // Keeps copy indexes consecutive. For example, with bodies at 0, 1, 2 and 3, removing
        // index 1 and calling this with (1, false) turns 2 and 3 into 1 and 2.
        for (BaseSticker s : stickers) {
            if (s instanceof BodySticker && s.getCopyIndex() > index) {
                s.setCopyIndex(s.getCopyIndex() + (increase ? 1 : -1));
            }
        }
    }

    public void removeCurrentSticker() {
        BaseSticker sticker = handling;
        if (sticker == null) {
            return;
        }
        // The listener may veto the removal, in which case the sticker stays in the list and stays
        // selected.
        if (listener != null && !listener.onStickerDeleteRequested(sticker)) {
            return;
        }
        stickers.remove(sticker);
        handling = null;
        if (listener != null) {
            listener.onStickerDeleted(sticker);
        }
        invalidate();
    }

    public void copyCurrentSticker() {
        if (!(handling instanceof BodySticker)) {
            return;
        }
        int copies = 0;
        int maxIndex = -1;
        for (BaseSticker s : stickers) {
            if (s instanceof BodySticker) {
                copies++;
                maxIndex = Math.max(maxIndex, s.getCopyIndex());
            }
        }
        if (copies - 1 >= MAX_BODY_COPIES) {
            if (listener != null) {
                listener.onCopyLimitReached();
            }
            return;
        }
        // The new copy takes the highest index plus one, is offset 30 px down and right so it does
        // not cover its source, and becomes the selection.
        BodySticker copy = ((BodySticker) handling).copy(maxIndex + 1);
        copy.getMatrix().postTranslate(30f, 30f);
        stickers.add(copy);
        handling = copy;
        if (listener != null) {
            listener.onStickerCopyClicked(copy);
        }
        invalidate();
    }

    public void zoomAndRotateCurrentSticker(MotionEvent event) {
        if (handling == null) {
            return;
        }
        // Both the distance and the angle are measured from the sticker's centre, taken at
        // ACTION_DOWN. For example, a touch that started 100 px from the centre and is now 150 px
        // away scales by 1.5. Turning from 0° to 90° rotates by 90°.
        float distance = distance(midPoint.x, midPoint.y, event.getX(), event.getY());
        float rotation = rotation(midPoint.x, midPoint.y, event.getX(), event.getY());
        Matrix m = new Matrix(downMatrix);
        // A touch that started exactly on the centre gives oldDistance 0, so scaling is skipped
        // rather than dividing by zero.
        if (oldDistance > 0) {
            m.postScale(distance / oldDistance, distance / oldDistance, midPoint.x, midPoint.y);
        }
        m.postRotate(rotation - oldRotation, midPoint.x, midPoint.y);
        handling.setMatrix(m);
        if (listener != null) {
            listener.onStickerSizeChanged(handling);
            listener.onStickerMatrixChanged(handling);
        }
        invalidate();
    }

    public void onZoomFinished() {
        if (handling != null && listener != null) {
            listener.onStickerZoomFinished(handling);
        }
    }

    private boolean visible(BaseSticker s) {
        return showBodySticker || !(s instanceof BodySticker);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!drawEnabled) {
            return;
        }
        // The background is stretched to the view's full bounds, whatever its aspect ratio.
        if (background != null && !background.isRecycled()) {
            canvas.drawBitmap(background, null, new Rect(0, 0, getWidth(), getHeight()), bitmapPaint);
        }
        // The list order is the drawing order, so later stickers are drawn on top.
        for (BaseSticker s : stickers) {
            if (visible(s)) {
                s.draw(canvas);
            }
        }
        if (handling != null && !locked && visible(handling)) {
            // The border joins corners 0–1, 0–2, 1–3 and 2–3, so points 0 and 3 are opposite
            // corners. The midpoint at ACTION_DOWN relies on the same layout.
            float[] p = handling.getBoundPoints();
            canvas.drawLine(p[0], p[1], p[2], p[3], borderPaint);
            canvas.drawLine(p[0], p[1], p[4], p[5], borderPaint);
            canvas.drawLine(p[2], p[3], p[6], p[7], borderPaint);
            canvas.drawLine(p[4], p[5], p[6], p[7], borderPaint);
            for (StickerIcon icon : icons) {
                // The icon's gravity is used as a corner index into the bound points, so it must
                // be 0 to 3.
                int g = icon.getGravity();
                icon.setPosition(p[g * 2], p[g * 2 + 1]);
                icon.draw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            // A locked view leaves touches to FrameLayout and neither selects nor moves stickers.
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                // An icon of the selected sticker wins over any sticker under the finger. Only
                // when no icon is hit does the touch change the selection.
                currentIcon = findIcon(downX, downY);
                if (currentIcon == null) {
                    handling = findSticker(downX, downY);
                }
                if (handling == null) {
                    invalidate();
                    // Touching empty space clears the selection. Returning false means the rest of
                    // this gesture is not delivered here.
                    return false;
                }
                downMatrix.set(handling.getMatrix());
                float[] p = handling.getBoundPoints();
                midPoint.set((p[0] + p[6]) / 2f, (p[1] + p[7]) / 2f);
                oldDistance = distance(midPoint.x, midPoint.y, downX, downY);
                oldRotation = rotation(midPoint.x, midPoint.y, downX, downY);
                if (currentIcon != null && currentIcon.getIconEvent() != null) {
                    currentIcon.getIconEvent().onActionDown(this, event);
                } else if (listener != null) {
                    listener.onStickerTouchedDown(handling);
                    if (handling instanceof BodySticker) {
                        listener.onBodyStickerSelected(handling);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (handling == null) {
                    return true;
                }
                if (currentIcon != null && currentIcon.getIconEvent() != null) {
                    currentIcon.getIconEvent().onActionMove(this, event);
                } else {
                    float dx = event.getX() - downX;
                    float dy = event.getY() - downY;
                    // Movement of up to 4 px still counts as a tap, but the sticker is moved by
                    // the full delta either way.
                    if (Math.abs(dx) > 4 || Math.abs(dy) > 4) {
                        moved = true;
                    }
                    Matrix m = new Matrix(downMatrix);
                    m.postTranslate(dx, dy);
                    handling.setMatrix(m);
                    if (listener != null) {
                        listener.onStickerMoved(handling);
                        listener.onStickerMatrixChanged(handling);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (currentIcon != null && currentIcon.getIconEvent() != null) {
                    StickerIcon icon = currentIcon;
                    // currentIcon is cleared before the icon's handler runs, so the next gesture
                    // starts without a stale icon.
                    currentIcon = null;
                    icon.getIconEvent().onActionUp(this, event);
                } else if (handling != null && listener != null) {
                    if (moved) {
                        listener.onStickerDragFinished(handling);
                    } else {
                        long now = event.getEventTime();
                        if (now - lastClickTime < DOUBLE_TAP_TIMEOUT) {
                            listener.onStickerDoubleTapped(handling);
                        } else {
                            listener.onStickerClicked(handling);
                        }
                        // The time is stored on every tap, so three quick taps report a click,
                        // then a double tap, then another double tap.
                        lastClickTime = now;
                    }
                }
                invalidate();
                return true;
            default:
                return true;
        }
    }

    private StickerIcon findIcon(float x, float y) {
        if (handling == null || !visible(handling)) {
            return null;
        }
        for (StickerIcon icon : icons) {
            if (icon.contains(x, y)) {
                return icon;
            }
        }
        return null;
    }

    private BaseSticker findSticker(float x, float y) {
        // The search runs from the end of the list, so the sticker drawn on top is the one that
        // gets picked.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            BaseSticker s = stickers.get(i);
            if (visible(s) && s.contains(x, y)) {
                return s;
            }
        }
        return null;
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private static float rotation(float x1, float y1, float x2, float y2) {
        // Gives degrees in −180 to 180. A turn across ±180 gives a delta off by 360, which is the
        // same rotation.
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }
}
