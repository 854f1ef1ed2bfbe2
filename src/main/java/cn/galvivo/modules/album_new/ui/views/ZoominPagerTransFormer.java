/*
 * Scales each ViewPager page by 1 − 0.1 × |position|, so the centred page is full size and each
 * page of offset shrinks a page by 10%.
 */
package cn.galvivo.modules.album_new.ui.views;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ZoominPagerTransFormer implements ViewPager.PageTransformer {
    /**
     * The scale at position 0.
     */
    private static final float MIN_SCALE = 1.0f;

    @Override
    public void transformPage(View page, float position) {
        // Position −0.5 gives 0.95, and −2 gives 0.8.
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            float p = (float) (MIN_SCALE + (0.1 * position));
            page.setScaleX(p);
            page.setScaleY(p);
        } else if (position <= 0) { //[-1,0]
            float p = (float) (MIN_SCALE + (0.1 * position));
            page.setScaleX(p);
            page.setScaleY(p);
        } else if (position <= 1) { // (0,1]
            float p = (float) (1 - 0.1 * position);
            page.setScaleX(p);
            page.setScaleY(p);
        } else if (position > 1) { // (1,+Infinity]
            // This page is way off-screen to the right.
            float p = (float) (1 - 0.1 * position);
            page.setScaleX(p);
            page.setScaleY(p);
        }

    }
}
