package cn.galvivo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose pages are not turned by a horizontal swipe, only by its tabs (setCurrentItem),
 * so the lists inside keep their own horizontal gestures.
 */
public class ControlHorizontalScrollViewPager extends ViewPager {

    public ControlHorizontalScrollViewPager(Context context) {
        super(context);
    }

    public ControlHorizontalScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
