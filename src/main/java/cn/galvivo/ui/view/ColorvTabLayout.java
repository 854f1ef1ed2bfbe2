package cn.galvivo.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.galvivo.ui.view.momotablayout.MomoTabLayout;

/**
 * The tab strip of the cooperation page (CooperateDetailActivity): MomoTabLayout, with
 * the listener type and selectTab that the page calls.
 */
public class ColorvTabLayout extends MomoTabLayout {

    public interface OnPageChangeListener extends MomoTabLayout.PageChangeListener {
    }

    public ColorvTabLayout(Context context) {
        super(context);
    }

    public ColorvTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void selectTab(int position) {
        updateTabSelection(position);
    }
}
