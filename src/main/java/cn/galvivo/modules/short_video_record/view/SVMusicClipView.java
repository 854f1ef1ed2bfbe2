/*
 * A music clip control that inflates a layout with start, end and moving time labels, a spectrum
 * view and a draggable handle. Dragging the handle moves its left margin between minMargin and
 * maxMargin, and pixelToTime converts that pixel offset into time in proportion to duration over
 * the spectrum's available width. On release it updates the spectrum's progress and reports a
 * range to the listener. setDuration or setClip should run before the first drag so that mode and
 * duration are set, because layout measurements and maxMargin are cached on the first touch.
 */
package cn.galvivo.modules.short_video_record.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.TimeFormatUtil;

/**
 * 音乐裁剪view
 */
public class SVMusicClipView extends RelativeLayout {
    /**
     * Leftmost handle margin and the pixel origin; every offset subtracts it before it is
     * converted to time.
     */
    public final float minMargin = AppUtil.dp2pxFloat(11.0F);
    /**
     * Computed on the first touch while still 0 and never recomputed, so a later change of mode or
     * selection length leaves the old limit in place.
     */
    public float maxMargin;
    public Context context;
    public OnClipChangeListener listener;


    /**
     * 裁剪滑动块
     */
    public FrameLayout clipHandle;
    public TextView clipLabel;
    public TextView startLabel;
    /**
     * This and the following geometry fields use 0 to mean not yet measured and are filled from
     * layout values on touch.
     */
    public float startLabelWidth;
    public float startLabelLeft;
    public TextView endLabel;
    public float endLabelLeft;
    public float startLabelRight;
    public float overlapThreshold;
    public SVMusicSpectrumView spectrumView;

    public interface OnClipChangeListener {
        /**
         * Called on finger release with the start offset converted to time and an end value that
         * depends on the mode.
         */
        void onRangeChanged(int start, int end);
    }


    public SVMusicClipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(attrs);
    }

    public SVMusicClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(attrs);
    }

    public final int  modeDuration = 0;
    public final int  modeClip = 1;
    /**
     * Chooses how maxMargin is derived and which end value is reported on release.
     */
    public int mode = modeDuration;
    public int duration;
    public int startTime;

    /**
     * Duration mode: the end label shows the whole duration and the spectrum is told the same
     * length.
     */
    public void setDuration(int duration) {
        mode = modeDuration;
        this.duration = duration;
        String durationStr = TimeFormatUtil.formatDuration(duration);
        endLabel.setText(durationStr);
        spectrumView.setDuration(this.duration);
    }


    /**
     * Clip mode: start is kept in startTime and added to the dragged offset when the range is
     * reported.
     */
    public void setClip(int start, int duration) {
        mode = modeClip;
        this.duration = duration;
        this.startTime = start;
        String durationStr = TimeFormatUtil.formatDuration(duration);
        endLabel.setText(durationStr);
        spectrumView.startSelect(startTime, this.duration);
    }

    public void setListener(OnClipChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Scales by duration over available width and truncates toward zero, e.g. duration 30000,
     * width 600 and offset 150 give 7500.
     */
    public final int pixelToTime(float width) {
        return (int) (duration * width / spectrumView.getAvailableWidth());
    }

    public final void initView(AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_sv_music_clip, this, true);

        // Colors are read by position in the SVMusicClipView styleable array, and a value of 0 is
        // treated as unset, so the layout's own color is kept.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SVMusicClipView);
        int startLabelColor = ta.getColor(2, 0);
        int endLabelColor = ta.getColor(0, 0);
        int backgroundColor = ta.getColor(1, 0);
        ta.recycle();

        startLabel = (TextView) findViewById(R.id.sv_clip_start_label);
        if (startLabelColor != 0) {
            startLabel.setTextColor(startLabelColor);
        }
        endLabel = (TextView) findViewById(R.id.sv_clip_end_label);
        if (endLabelColor != 0) {
            endLabel.setTextColor(endLabelColor);
        }
        clipLabel = (TextView) findViewById(R.id.sv_clip_dynamic_label);
        spectrumView = (SVMusicSpectrumView) findViewById(R.id.sv_spectrum_view);
        if (backgroundColor != 0) {
            spectrumView.setBackgroundColor(backgroundColor);
        }
        clipHandle = (FrameLayout) findViewById(R.id.sv_clip_handle);
        clipHandle.setOnTouchListener(new OnTouchListener() {
            public float downX = 0f;
            public float lastX = 0f;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Right limit leaves room for the selection, e.g. minMargin 33, available width
                // 600 and selection length 150 give 483.
                if (maxMargin == 0) {
                    maxMargin = minMargin +
                            spectrumView.getAvailableWidth() - (mode == modeClip ? spectrumView.getSelectLength() : spectrumView.getSelectMinLength());
                }
                if (startLabelWidth == 0) {
                    startLabelWidth = startLabel.getWidth();
                }
                if (startLabelLeft == 0) {
                    startLabelLeft = ((MarginLayoutParams) startLabel.getLayoutParams()).leftMargin;
                }
                if (endLabelLeft == 0) {
                    endLabelLeft = endLabel.getLeft();
                }
                if (startLabelRight == 0) {
                    startLabelRight = startLabelLeft + startLabelWidth;
                }
                if (overlapThreshold == 0) {
                    // Label position beyond which the moving label would cover the end label.
                    overlapThreshold = endLabelLeft - startLabelWidth;
                }
                // Other actions fall through with no effect but are still consumed below.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Uses the handle's stored int margin, the position the user actually
                        // released at.
                        float distance = ((MarginLayoutParams) clipHandle.getLayoutParams()).leftMargin - minMargin;
                        // This local shadows the field, so the field is reached through
                        // SVMusicClipView.this below.
                        int startTime = pixelToTime(distance);
                        spectrumView.updateProgress(distance);
                        LogUtil.log("SVMusicClipView", "startTime = " + startTime);
                        if (listener != null) {
                            if (mode == modeClip) {
                                listener.onRangeChanged(startTime, SVMusicClipView.this.startTime + startTime);
                            } else {
                                // Duration mode reports the offset as start and the full duration
                                // as end.
                                listener.onRangeChanged(startTime, duration);
                            }
                        }
                        // Clearing both positions makes the next gesture start fresh from its own
                        // ACTION_DOWN.
                        downX = 0f;
                        lastX = 0f;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        lastX = event.getRawX();

                        // Delta since the previous event, because downX is moved to lastX at the
                        // end of each move.
                        float xOffset = lastX - downX;
                        MarginLayoutParams clipParams = (MarginLayoutParams) clipHandle.getLayoutParams();
                        float left = clipParams.leftMargin + xOffset;
                        if (left <= minMargin) {
                            left = minMargin;
                        } else if (left >= maxMargin) {
                            left = maxMargin;
                        }
                        LogUtil.log("SVMusicClipView", "leftMargin = " + left);
                        // Actual movement after clamping and int truncation, e.g. margin 100 and
                        // offset 5.7 give 105.7, stored as 105, so handleOffset is 5 and the label
                        // follows the handle exactly.
                        float handleOffset = (int) left - clipParams.leftMargin;
                        clipParams.leftMargin = (int) left;
                        clipHandle.setLayoutParams(clipParams);
                        clipLabel.setText(TimeFormatUtil.formatDuration(pixelToTime(left - minMargin)));

                        MarginLayoutParams clipLabelParams = (MarginLayoutParams) clipLabel.getLayoutParams();
                        float leftLabel = clipLabelParams.leftMargin + handleOffset;
                        // Zones from left to right: clamp at the start label, hide the start label
                        // while overlapping it, show both, hide the end label near it, clamp at
                        // the end label; the clamp zones leave visibility unchanged.
                        if (leftLabel <= startLabelLeft) {
                            leftLabel = startLabelLeft;
                        } else if (leftLabel <= startLabelRight) {
                            startLabel.setVisibility(View.INVISIBLE);
                            endLabel.setVisibility(View.VISIBLE);
                        } else if (leftLabel <= overlapThreshold) {
                            startLabel.setVisibility(View.VISIBLE);
                            endLabel.setVisibility(View.VISIBLE);
                        } else if (leftLabel <= endLabelLeft) {
                            startLabel.setVisibility(View.VISIBLE);
                            endLabel.setVisibility(View.INVISIBLE);
                        } else {
                            leftLabel = endLabelLeft;
                        }
                        clipLabelParams.leftMargin = (int) leftLabel;
                        clipLabel.setLayoutParams(clipLabelParams);

                        // Makes the next move measure only its own step, so offsets do not
                        // accumulate.
                        downX = lastX;
                        break;
                }

                // Returning true claims the whole gesture, so the handle keeps receiving move and
                // up events.
                return true;
            }
        });
    }

}
