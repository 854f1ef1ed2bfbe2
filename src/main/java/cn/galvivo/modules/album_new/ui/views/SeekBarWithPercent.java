/*
 * A horizontal layout that inflates a seek bar and a text label, shows the current progress in the
 * label, and moves the label's left margin so it tracks the thumb. The label shows a percent sign
 * unless the showPercent attribute turns it off. Styled attributes are read once in init and set
 * the text colour and size, the thumb, the progress drawable and the padding. An internal listener
 * on the bar updates the label, passes each event to the caller's changeListener if one is set,
 * and reports the end of a drag to the Sensors Data helper. setProgress does the same label update
 * for changes made in code.
 */
package cn.galvivo.modules.album_new.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.utilcode.util.DensityUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 带百分比提示的进度条
 * SeekBar & TextView
 */
public class SeekBarWithPercent extends LinearLayout {

    /**
     * The bar and the label are taken from the inflated layout, so both are null until init has
     * run.
     */
    public SeekBar seekBar;

    public TextView percentText;

    /**
     * Caller's listener; null means events are not passed on. Each setter call replaces the
     * previous listener rather than adding another.
     */
    public SeekBar.OnSeekBarChangeListener changeListener;

    //  属性
    public Drawable thumbDrawable;
    public Drawable progressDrawable;
    /**
     * Pixels, as returned by getDimension; 0 keeps the size set in the layout.
     */
    public float textSize;
    public float padding;
    public int textColor;
    /**
     * Chooses between "42%" and "42" in every place the label text is written.
     */
    public boolean showPercent = true;

    public SeekBarWithPercent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * The layout must be inflated into this view before findViewById, because both children come
     * from it.
     */
    public final void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.album_view_seekbar_with_percent, this, true);
        percentText = findViewById(R.id.percentText);
        seekBar = findViewById(R.id.seekBar);

        // Attributes are read by raw styleable index, so these numbers must match the declared
        // order of the SeekBarWithPercent styleable.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekBarWithPercent);
        textColor = a.getColor(3, 0);
        textSize = a.getDimension(4, 0);
        thumbDrawable = a.getDrawable(2);
        showPercent = a.getBoolean(6, true);
        progressDrawable = a.getDrawable(1);
        padding = a.getDimension(0, 0);
        // The TypedArray is recycled only after every value has been copied into a field.
        a.recycle();

        if (showPercent) {
            percentText.setText("0%");
        } else {
            percentText.setText("0");
        }

        // Zero works as "not set": a colour of 0 or a size of 0 leaves the layout's values in
        // place.
        if (textColor != 0) {
            percentText.setTextColor(textColor);
        }
        if (textSize != 0) {
            percentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        // A custom thumb clears the bar's padding and thumb offset, so the thumb reaches the very
        // ends of the track.
        if (thumbDrawable != null) {
            seekBar.setThumb(thumbDrawable);
            seekBar.setPaddingRelative(0, 0, 0, 0);
            seekBar.setThumbOffset(0);
        }
        if (progressDrawable != null){
            seekBar.setProgressDrawable(progressDrawable);
        }
        // This runs after the thumb block, so a padding attribute overrides the zero padding set
        // there; the 20dp bottom padding goes with it.
        if (padding != 0){
            seekBar.setPaddingRelative((int)padding, 0, (int)padding, DensityUtils.dp2px(20.0F));
        }


        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //  seekBar的thumb的位置
                if (showPercent) {
                    percentText.setText(progress + "%");
                } else {
                    percentText.setText("" + progress);
                }
                // The text has just changed, so the label is measured at its natural width. (1 <<
                // 30) - 1 is the largest size a MeasureSpec can hold.
                int w = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST);
                int h = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST);
                percentText.measure(w, h);
                int textWidth = percentText.getMeasuredWidth();
                int barWidth = SeekBarWithPercent.this.seekBar.getMeasuredWidth();
                LayoutParams params = (LayoutParams) percentText.getLayoutParams();
                // The margin is progress / max × (barWidth − textWidth), which keeps the label
                // inside the bar. With max 100, bar 500 and text 40: progress 50 gives 250 − 20 =
                // 230, and progress 100 gives 460, so the label's right edge lines up with the
                // bar's right edge.
                params.leftMargin = (int) ((double) progress / SeekBarWithPercent.this.seekBar.getMax() * barWidth - textWidth * (double) progress / SeekBarWithPercent.this.seekBar.getMax());
                percentText.setLayoutParams(params);

                // The label is updated first, so the caller sees the new layout params when its
                // callback runs.
                if (changeListener != null) {
                    changeListener.onProgressChanged(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (changeListener != null) {
                    changeListener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (changeListener != null) {
                    changeListener.onStopTrackingTouch(seekBar);
                }
                // The tracking call runs after the caller's listener, once for each finished drag.
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // seekBar stays null until init has inflated it, so a call that comes earlier only changes
        // this container.
        if (seekBar != null) {
            seekBar.setEnabled(enabled);
        }
    }

    /**
     * Replaces any listener set before, including one set through the OnSeekbarListener overload.
     */
    public void setOnSeekbarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        this.changeListener = listener;
    }

    // The listener KtvBeautyActivity gives, told with this view rather than its bar
    public interface OnSeekbarListener {
        void onProgressChanged(SeekBarWithPercent seekbar, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekBarWithPercent seekbar);

        void onStopTrackingTouch(SeekBarWithPercent seekbar);
    }

    /**
     * Wraps the listener so callbacks receive this view instead of the inner SeekBar. The listener
     * must not be null, because the wrapper calls it with no check.
     */
    public void setOnSeekbarChangeListener(final OnSeekbarListener listener) {
        setOnSeekbarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                listener.onProgressChanged(SeekBarWithPercent.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                listener.onStartTrackingTouch(SeekBarWithPercent.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                listener.onStopTrackingTouch(SeekBarWithPercent.this);
            }
        });
    }


    /**
     * seekBar.setProgress also fires onProgressChanged when the value changes. This method then
     * writes the label again using laid-out widths rather than measured ones, so before the first
     * layout getWidth is 0 and the margin comes out as 0.
     */
    public void setProgress(int progress) {
        seekBar.setProgress(progress);
        if (showPercent) {
            percentText.setText(progress + "%");
        } else {
            percentText.setText("" + progress);
        }
        // The current laid-out width still matches the previous text, so it can be narrower than
        // the new text.
        int textWidth = percentText.getWidth();
        //  进度为100时先测量TextView，取测量后的宽度
        if (progress == 100) {
            int w = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST);
            int h = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST);
            percentText.measure(w, h);
            textWidth = percentText.getMeasuredWidth();
        }
        int barWidth = seekBar.getWidth();
        LayoutParams params = (LayoutParams) percentText.getLayoutParams();
        params.leftMargin = (int) ((double) progress / seekBar.getMax() * barWidth - textWidth * (double) progress / seekBar.getMax());
        percentText.setLayoutParams(params);

    }

    /**
     * Same reset of padding and offset as the thumb attribute in init, so the thumb sits flush at
     * both ends.
     */
    public void setThumb(Drawable thumb) {
        seekBar.setThumb(thumb);
        seekBar.setPaddingRelative(0, 0, 0, 0);
        seekBar.setThumbOffset(0);
    }
}
