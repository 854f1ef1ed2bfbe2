/*
 * Draws the download button as a TextView. While state is 1, a translucent white bar fills
 * progress / maxProgress of its width. An outline in the text colour is drawn when showBorder is
 * set, and the text goes on top. The setters only store values, and a change shows on the next
 * draw.
 */
package cn.galvivo.modules.update;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The update dialog's button: shows its text over a bar filled to progress / maxProgress.
 * State 0 is idle, 1 downloading, 3 downloaded (UpdateDialog sets and reads them).
 */
public class DownloadProgressButton extends TextView {

    private int state;
    private float progress;
    private int maxProgress = 100;
    private boolean showBorder = true;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DownloadProgressButton(Context context) {
        this(context, null);
    }

    public DownloadProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setCurrentText(CharSequence text) {
        setText(text);
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // maxProgress > 0 keeps the division below from dividing by zero; in any other state no
        // bar is drawn.
        if (state == 1 && maxProgress > 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.parseColor("#66FFFFFF"));
            // Progress is capped at maxProgress: with width 300, progress 45 and max 100, the bar
            // is 135 px wide, and progress 150 fills all 300.
            canvas.drawRect(0, 0, getWidth() * Math.min(progress, maxProgress) / maxProgress, getHeight(), paint);
        }
        if (showBorder) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(getCurrentTextColor());
            // Right and bottom edges at size minus 1 keep the outline inside the view.
            canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, paint);
        }
        // Drawn last so the text sits over the bar and the outline.
        super.onDraw(canvas);
    }
}
