/*
 * Draws a row of 100 bars of random height as a music spectrum, coloured in three runs: bars
 * before the played position are dimmed, the next run is red for the selected span, and the rest
 * are white. updateProgress turns a pixel offset into the count of dimmed bars. setDuration and
 * startSelect store the duration and start a one-second Handler tick that widens the red run by
 * one second's share of bars on each tick. Each of these three entry points clears queued ticks
 * before posting a new one, so a restart replaces the running chain. onMeasure must run before
 * drawing, because it sets the bar width.
 */
package cn.galvivo.modules.short_video_record.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import duration.CutDurationConfig;

import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class SVMusicSpectrumView extends View {

    private Context context;
    private Paint dimmedPaint;
    private Paint defaultPaint;
    private Paint selectedPaint;
    private float minWidth = AppUtil.dp2pxFloat(28.0F);
    private float baseBarHeight = AppUtil.dp2pxFloat(12.0F);
    private float barPadding = AppUtil.dp2pxFloat(4.0F);
    /**
     * Fixed bar count; barHeights keys, progressBars and selectCount are all indices or counts
     * within 0..barCount.
     */
    private int barCount = 100;
    /**
     * progressBars counts the dimmed leading bars, and selectCount counts the red bars that follow
     * them.
     */
    private int progressBars;
    private int selectCount;
    /**
     * selectTime and duration are in seconds, per startSelect's parameter note; a duration of 0
     * makes every tick return early.
     */
    private int selectTime;
    private int duration;
    private int viewWidth;
    private int viewHeight;
    private float barStep;
    private float barWidth;
    private float selectRectLength;
    private Random random;

    /**
     * Heights are generated once, at construction, so the pattern stays the same across redraws
     * and re-measures.
     */
    private Map<Integer, Float> barHeights = new HashMap<>();

    public SVMusicSpectrumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initBars();
    }

    public SVMusicSpectrumView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initBars();
    }

    /**
     * Before the first onMeasure, viewWidth is 0, so this returns minus twice the padding.
     */
    public float getAvailableWidth() {
        return viewWidth - barPadding * 2;
    }

    /**
     * Scales seconds to pixels: 1000px available, selectTime 15 and duration 60 give 250px. With
     * duration still 0, the float division yields infinity or NaN instead of throwing.
     */
    public float getSelectLength() {
        selectRectLength = (getAvailableWidth() * selectTime) / (float) duration;
        LogUtil.log(SVMusicSpectrumView.class.getSimpleName(), "mSelectRectLength = " + selectRectLength);
        return selectRectLength;
    }

    public float getSelectMinLength() {
        // Writes the same selectRectLength field as getSelectLength, so the field holds whichever
        // getter ran last.
        selectRectLength = (getAvailableWidth() * CutDurationConfig.minSelectTime) / (float) duration;
        LogUtil.log(SVMusicSpectrumView.class.getSimpleName(), "mMinSelectTime = " + selectRectLength);
        return selectRectLength;
    }

    public float getfirstRectLeft() {
        // Fixed 20dp offset, independent of the measured size.
        return AppUtil.dp2pxFloat(10f * 2);
    }

    /**
     * The null checks keep the existing Random and paints on repeat calls, but every call
     * regenerates all bar heights.
     */
    private void initBars() {
        if (random == null) {
            random = new Random();
        }
        for (int i = 0; i < barCount; i++) {
            // 12dp plus a whole 0 to 15dp, so each bar is 12 to 27dp tall.
            float height = baseBarHeight + AppUtil.dp2pxFloat(random.nextInt(16));
            barHeights.put(i, height);
        }
        if (dimmedPaint == null) {
            dimmedPaint = new Paint();
            dimmedPaint.setStyle(Paint.Style.FILL);
            dimmedPaint.setAntiAlias(true);
            dimmedPaint.setColor(Color.parseColor("#80ffffff"));//模糊频谱
        }
        if (defaultPaint == null) {
            defaultPaint = new Paint();
            defaultPaint.setStyle(Paint.Style.FILL);
            defaultPaint.setAntiAlias(true);
            defaultPaint.setColor(Color.parseColor("#ffffff"));
        }
        if (selectedPaint == null) {
            selectedPaint = new Paint();
            selectedPaint.setStyle(Paint.Style.FILL);
            selectedPaint.setAntiAlias(true);
            selectedPaint.setColor(Color.parseColor("#FA3C48"));
        }
    }

    private int calcProgressBars(float progress) {
        // progress is a pixel offset: 250px of 1000px available gives 25 bars; the cast truncates
        // a partial bar.
        progressBars = (int) ((barCount * progress) / getAvailableWidth());
        return progressBars;
    }

    public void updateProgress(float progress) {
        if (progress <= 0) progress = 0;
        calcProgressBars(progress);
        // The two clamps keep the dimmed and red runs inside the 100 bars; onDraw looks up
        // barHeights for every index it draws, and only 0..99 have entries.
        if (progressBars > barCount) progressBars = barCount;
        if (progressBars + selectCount > barCount) selectCount = barCount - progressBars;
        // Restarts the tick chain at arg1 1, so the red run is rebuilt from one second after a
        // progress change.
        handler.removeCallbacksAndMessages(null);
        Message msg = handler.obtainMessage();
        msg.what = mode;
        msg.arg1 = 1;
        handler.sendMessageDelayed(msg, 1000);
    }

    /**
     * @param position 秒为单位
     */
    public void startSelect(int position, int duration) {
        // Mode 1 makes the handler stop once the elapsed seconds pass selectTime.
        mode = 1;
        selectTime = position;
        this.duration = duration;
        Message msg = handler.obtainMessage();
        msg.what = mode;
        msg.arg1 = 1;
        handler.removeCallbacksAndMessages(null);
        handler.sendMessageDelayed(msg, 1000);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The three loops share i and split 0..barCount into adjacent dimmed, red and white runs,
        // so each bar is drawn once.
        int i = 0;
        for (; i < progressBars; i++) {
            float height = barHeights.get(i);
            float left = 0f, right = 0f;
            // Bars and gaps are both barWidth wide, so bar i starts 2*i widths after the padding.
            left = barPadding + (i * 2) * barWidth;
            right = left + barWidth;
            // Centres each bar vertically in the view.
            float top = (viewHeight - height) / 2;
            float bottom = top + height;
            canvas.drawRect(left, top, right, bottom, dimmedPaint);
        }
        for (i = progressBars; i < progressBars + selectCount; i++) {
            float height = barHeights.get(i);
            float left = 0f, right = 0f;
            left = barPadding + (i * 2) * barWidth;
            right = left + barWidth;
            float top = (viewHeight - height) / 2;
            float bottom = top + height;
            canvas.drawRect(left, top, right, bottom, selectedPaint);
        }
        for (i = progressBars + selectCount; i < barCount; i++) {
            float height = barHeights.get(i);
            float left = barPadding + (2 * i) * barWidth;
            float right = left + barWidth;
            float top = (viewHeight - height) / 2;
            float bottom = top + height;
            canvas.drawRect(left, top, right, bottom, defaultPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // 100 bars and 99 gaps of equal width make 199 slots; 1000px available gives about 5.03px
        // per slot.
        barWidth = (viewWidth - barPadding * 2) * 1.0f / (barCount * 2 - 1);
        barStep = barWidth;
    }

    public void setDuration(int duration) {
        // Mode 0 stops ticking only when the red run would pass the last bar.
        mode = 0;
        this.duration = duration;
        Message msg = handler.obtainMessage();
        msg.what = mode;
        msg.arg1 = 1;
        handler.removeCallbacksAndMessages(null);
        handler.sendMessageDelayed(msg, 1000);
    }

    /**
     * These values are sent as msg.what, and the handler's switch tests the matching literals 1
     * and 0.
     */
    private final int idleMode = 0;
    private final int activeMode = 1;
    private int mode = idleMode;
    // Ticks once a second, growing the selected range by the elapsed seconds until it is full
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // arg1 counts elapsed seconds, starting at 1.
            int position = msg.arg1;
            if (duration <= 0) {
                return;
            }
            // Red run is proportional to elapsed time: 100 bars, duration 60 and position 15 give
            // 25; integer division rounds down.
            selectCount = barCount * position / duration;
            switch (msg.what) {
                case 1:
                    // In select mode the chain ends on overflow or once position passes
                    // selectTime; only the overflow branch redraws, so the selectCount set on the
                    // stopping tick shows at the next redraw.
                    if (progressBars + selectCount > barCount || position > selectTime) {
                        if (progressBars + selectCount > barCount) {
                            selectCount = barCount - progressBars;
                            invalidate();
                        }
                        handler.removeCallbacksAndMessages(null);
                        return;
                    }
                    break;
                case 0:
                    if (progressBars + selectCount > barCount) {
                        selectCount = barCount - progressBars;
                        invalidate();
                        handler.removeCallbacksAndMessages(null);
                        return;
                    }
                    break;
            }
            invalidate();
            Message message = handler.obtainMessage();
            // Uses the current mode field rather than msg.what when posting the next tick.
            message.what = mode;
            message.arg1 = position + 1;
            handler.sendMessageDelayed(message, 1000);
        }
    };
}
