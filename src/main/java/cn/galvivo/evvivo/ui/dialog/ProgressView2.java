/*
 * Compound view that inflates progress_view2 into itself and keeps its text box, percentage text
 * and spinner image in public fields. It starts the spinner rotating as soon as it is constructed.
 * setProgress only writes a number into the text and reveals the text box, while the spinner keeps
 * turning regardless of the value.
 */
package cn.galvivo.evvivo.ui.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvivo.R;

public class ProgressView2 extends LinearLayout {
    public View textBox;
    public TextView progressText;
    public ImageView progressBar;

    public ProgressView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ProgressView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public final void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.progress_view2, this, true);
        textBox = findViewById(R.id.text_box);
        progressText = (TextView) findViewById(R.id.progress_text);
        progressBar = (ImageView) findViewById(R.id.progress_bar);

        // One full 0 to 360 degree turn every 800 ms, repeated without end and at constant speed
        // because the interpolator is linear.
        Animation progressAnimation = new RotateAnimation(0, 360, Animation.RESTART, 0.5f,
                Animation.RESTART, 0.5f);
        progressAnimation.setDuration(800);
        progressAnimation.setRepeatCount(Animation.INFINITE);
        progressAnimation.setInterpolator(new LinearInterpolator());
        progressBar.startAnimation(progressAnimation);
    }

    /**
     * Clamps to 0..100 before display, so -5 shows "0" and 150 shows "100". Only the bare number
     * is written, and the text box is made visible on every call.
     */
    public void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        } else if (progress > 100) {
            progress = 100;
        }

        textBox.setVisibility(VISIBLE);
        progressText.setText(String.valueOf(progress));
    }
}
