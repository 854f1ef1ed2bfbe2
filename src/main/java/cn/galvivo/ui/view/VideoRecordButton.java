package cn.galvivo.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The short-video recorder's record button: a round button with the recorded time as a ring around
 * it, in parts. A tap starts (state 0), pauses (1, recording), resumes (2, paused) the recording,
 * or asks for the editor once it is complete (4).
 */
public class VideoRecordButton extends View implements View.OnClickListener {

    public interface RecordListener {
        void onStartRecord();

        void onResumeRecord();

        void onPauseRecord();

        /** A tap on a complete recording; the upload recorder's listener names it onFinish. */
        default void onEditRequested() {
            onFinish();
        }

        default void onFinish() {
        }
    }

    private RecordListener listener;
    private int state = 0;
    private int maxDuration = 1;
    private int progress;
    private boolean buttonEnable = true;
    private boolean buttonClickable = true;
    /** The recorded time at the end of each part, ms. */
    private final List<Integer> parts = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();

    public VideoRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    public void setmMaxDuration(int maxDuration) {
        this.maxDuration = Math.max(1, maxDuration);
    }

    public void setButtonEnable(boolean enable) {
        buttonEnable = enable;
        invalidate();
    }

    public void setButtonClickable(boolean clickable) {
        buttonClickable = clickable;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void updateState(int state) {
        this.state = state;
        invalidate();
    }

    /** The upload recorder's name for updateState. */
    public void setRecordState(int state) {
        updateState(state);
    }

    /** The upload recorder's name for removeLastPart. */
    public void deleteLastSegment() {
        removeLastPart();
    }

    /** The upload recorder's name for completeRecord. */
    public void markComplete() {
        completeRecord();
    }

    /** Pauses from outside (the screen going to the background): the part ends here. */
    public void pauseRecord() {
        if (state == 1) {
            parts.add(progress);
            state = 2;
            invalidate();
        }
    }

    public void removeLastPart() {
        if (!parts.isEmpty()) parts.remove(parts.size() - 1);
        progress = parts.isEmpty() ? 0 : parts.get(parts.size() - 1);
        if (parts.isEmpty()) state = 0;
        invalidate();
    }

    public void completeRecord() {
        if (parts.isEmpty() || parts.get(parts.size() - 1) != progress) parts.add(progress);
        state = 4;
        invalidate();
    }

    @Override
    public void onClick(View v) {
        if (!buttonEnable || !buttonClickable || listener == null) return;
        switch (state) {
            case 0:
                state = 1;
                listener.onStartRecord();
                break;
            case 1:
                parts.add(progress);
                state = 2;
                listener.onPauseRecord();
                break;
            case 2:
            case 3:
                state = 1;
                listener.onResumeRecord();
                break;
            case 4:
                listener.onEditRequested();
                break;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12f;
        ring.set(stroke, stroke, size - stroke, size - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.parseColor("#66FFFFFF"));
        canvas.drawArc(ring, 0, 360, false, paint);
        paint.setColor(Color.parseColor("#FF4A91"));
        canvas.drawArc(ring, -90, 360f * Math.min(progress, maxDuration) / maxDuration, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(buttonEnable ? Color.parseColor("#FF4A91") : Color.GRAY);
        float inner = state == 1 ? size / 5f : size / 3f;
        canvas.drawCircle(size / 2f, size / 2f, inner, paint);
    }
}
