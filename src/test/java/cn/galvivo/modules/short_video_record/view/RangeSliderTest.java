/*
 * Checks RangeSlider's minimum gap between its thumbs. The slider is laid out at 1080 by 100
 * pixels with a 200-pixel minimum interval, and the right thumb is dragged far to the left. It
 * must end exactly one thumb width plus 200 px right of the left thumb's left edge, and the toast
 * text must be shown.
 */
package cn.galvivo.modules.short_video_record.view;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.galvivo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The cutter's slider keeps a cut at its minimum: a thumb dragged closer stops there, with the message. */
@RunWith(RobolectricTestRunner.class)
public class RangeSliderTest {

    /**
     * Builds a single MotionEvent at (x, y), with the same down time and event time, dispatches it
     * to the view, and recycles it.
     */
    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void rightThumbDraggedPastTheMinimumCutStopsAtIt() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        RangeSlider slider = new RangeSlider(RuntimeEnvironment.getApplication(), null);
        parent.addView(slider);
        // Measuring and laying out the parent gives the thumbs real positions; without this,
        // getLeft would return zero for both.
        parent.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 1080, 100);
        slider.setMinThumbInterval(200);

        // The touch lands 5 px inside the right thumb so the drag grabs it. The first move of 100
        // px is an ordinary drag, and the second move to x = 10 goes far past the minimum.
        float rightStart = slider.rightThumb.getLeft() + 5;
        touch(slider, MotionEvent.ACTION_DOWN, rightStart, 50);
        touch(slider, MotionEvent.ACTION_MOVE, rightStart - 100, 50);
        touch(slider, MotionEvent.ACTION_MOVE, 10, 50);
        touch(slider, MotionEvent.ACTION_UP, 10, 50);

        // For example, with the left thumb at 0 and thumbWidth w, the right thumb's left edge must
        // be 200 + w.
        assertEquals(slider.leftThumb.getLeft() + 200 + slider.thumbWidth, slider.rightThumb.getLeft());
        assertEquals("最小裁剪长度不能小于3秒",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString());
    }
}
