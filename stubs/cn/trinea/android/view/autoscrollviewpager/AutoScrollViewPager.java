// Stand-in for Trinea's auto-scroll view pager (cn.trinea.android.view.autoscrollviewpager, not in
// the registries here): a plain ViewPager with the members the app calls. It pages by hand only;
// the auto-scroll settings are taken and nothing turns the pages by itself.
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class AutoScrollViewPager extends ViewPager {

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll(int delayTimeInMills) {
    }

    public void stopAutoScroll() {
    }

    public void setInterval(long interval) {
    }

    public void setScrollDurationFactor(double scrollFactor) {
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
    }
}
