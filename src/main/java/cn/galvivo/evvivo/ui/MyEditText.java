/*
 * An EditText that keeps the caret pinned after the last character whenever the selection moves.
 * It also swallows any touch-down that arrives within 500 ms of the previous one, so quick
 * repeated taps never reach the normal touch handling.
 */
package cn.galvivo.evvivo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class MyEditText extends AppCompatEditText {
    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
        public void onSelectionChanged(int selStart, int selEnd) {
            super.onSelectionChanged(selStart, selEnd);
            setSelection(getText().length());
        }

        public long lastTouchTime = 0;
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                long current = System.currentTimeMillis();
                // Both swallowed and passed taps update lastTouchTime. A steady run of taps 400 ms
                // apart is therefore rejected after the first, while taps 600 ms apart all go
                // through.
                if (current - lastTouchTime < 500) {
                    lastTouchTime = current;
                    return true;
                }
                lastTouchTime = current;
            }

            return super.onTouchEvent(event);
        }
}
