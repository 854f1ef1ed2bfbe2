/*
 * A SeekBar paired with a TextView that shows the current value, either as a percent or as a bare
 * number, and moves the label along with the thumb by setting its left margin. Styling comes from
 * the SeekBarWithPercent attributes, read once in initView. The inner change listener updates the
 * label first and then forwards every callback to the listener set through
 * setOnSeekbarChangeListener. setProgress moves the bar and places the label directly.
 */
package cn.galvivo.modules.album_new.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.utilcode.util.DensityUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 带显示进度的滑动条
 */
public class SeekBarWithData extends LinearLayout {

    /**
     * True shows the value followed by "%", false shows the bare number; defaults to true when the
     * attribute is absent.
     */
    public boolean percentMode = true;
    public TextView percentText;
    public OnSeekBarChangeListener seekBarChangeListener;
    public SeekBar seekBar;
    public int textColor;
    public float textSize;
    public Drawable thumb;
    public Drawable progressDrawable;
    public float paddingHorizontal;
    /**
     * When set, every touch is swallowed so the user cannot drag; setProgress still moves the bar.
     */
    public boolean touchDisabled;

    public SeekBarWithData(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * A zero color, zero size, null drawable or zero padding leaves the layout's own value in
     * place, so an explicit zero cannot be applied through these attributes.
     */
    public final void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.seek_bar_with_percent, this, true);
        percentText = findViewById(R.id.text_percent);
        seekBar = findViewById(R.id.seek_bar);
        // The numeric indices below are positions in this styleable array and must match its
        // order.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SeekBarWithPercent);

        textColor = typedArray.getColor(3, 0);
        textSize = typedArray.getDimension(4, 0);
        thumb = typedArray.getDrawable(2);
        percentMode = typedArray.getBoolean(6, true);

        progressDrawable = typedArray.getDrawable(1);
        paddingHorizontal = typedArray.getDimension(0, 0);
        touchDisabled = typedArray.getBoolean(5, false);
        typedArray.recycle();

        if (textColor != 0) {
            percentText.setTextColor(textColor);
        }
        if (textSize != 0) {
            percentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        if (thumb != null) {
            seekBar.setThumb(thumb);
        }
        if (progressDrawable != null) {
            seekBar.setProgressDrawable(progressDrawable);
        }
        if (paddingHorizontal != 0) {
            // Applies the same padding on the left and right, no top padding, and a fixed bottom
            // padding of 20 dp converted to pixels.
            seekBar.setPaddingRelative((int) paddingHorizontal, 0, (int) paddingHorizontal, DensityUtils.dp2px(20.0F));
        }
        if (touchDisabled) {
            seekBar.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes the event before the SeekBar handles it, so no drag
                    // ever starts.
                    return true;
                }
            });
        }
        seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (percentMode) {
                    percentText.setText(progress + "%");
                } else {
                    percentText.setText(progress + "");
                }

                // 让进度文字跟随滑块移动
                int spec = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST);
                // AT_MOST with the largest size a measure spec can hold lets the label take its
                // natural width for the new text.
                percentText.measure(spec, spec);
                int percentTextWidth = percentText.getMeasuredWidth();
                int seekbarWidth = SeekBarWithData.this.seekBar.getMeasuredWidth();
                LinearLayout.LayoutParams params = (LayoutParams) percentText.getLayoutParams();
                // Equals progress/max × (bar width − label width), so the label's left edge runs
                // from 0 to the point where its right edge meets the bar's end. Example: max 100,
                // progress 50, bar 600 px, label 40 px gives 300 − 20 = 280.
                params.leftMargin = (int) ((double) progress / SeekBarWithData.this.seekBar.getMax() * seekbarWidth
                        - (double) percentTextWidth * progress / SeekBarWithData.this.seekBar.getMax());
                percentText.setLayoutParams(params);
                // Forwarded only after the label has moved.
                if (seekBarChangeListener != null) {
                    seekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (seekBarChangeListener != null) {
                    seekBarChangeListener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekBarChangeListener != null) {
                    seekBarChangeListener.onStopTrackingTouch(seekBar);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });
    }

    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    public void setOnSeekbarChangeListener(OnSeekBarChangeListener listener) {
        this.seekBarChangeListener = listener;
    }

    /**
     * Uses the label's and bar's current laid-out widths, which are 0 before the first layout, so
     * the margin is then 0.
     */
    public void setProgress(int progress) {
        seekBar.setProgress(progress);
        if (percentMode) {
            percentText.setText(progress + "%");
        } else {
            percentText.setText(progress + "");
        }
        int percentTextWidth = percentText.getWidth();
        // At 100 the label is remeasured, because "100%" can be wider than its last laid-out
        // width, and at this end the label's right edge must land on the bar's end.
        if (progress == 100) {
            int spec = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST);
            percentText.measure(spec, spec);
            percentTextWidth = percentText.getMeasuredWidth();
        }
        int seekbarWidth = seekBar.getWidth();
        LayoutParams params = (LayoutParams) percentText.getLayoutParams();
        params.leftMargin = (int) ((double) progress / seekBar.getMax() * seekbarWidth
                - (double) percentTextWidth * progress / seekBar.getMax());
        percentText.setLayoutParams(params);
    }
}
