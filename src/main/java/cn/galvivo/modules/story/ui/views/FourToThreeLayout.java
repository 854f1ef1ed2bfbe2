/*
 * A RelativeLayout whose height is always forced to four thirds of the width it is given.
 */
package cn.galvivo.modules.story.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class FourToThreeLayout extends RelativeLayout {

    public FourToThreeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FourToThreeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // 高度为宽度的 4/3
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Uses integer division: width 300 gives 400 and width 301 gives 401, with EXACTLY so
        // children see a fixed height.
        int newHeightSpec = MeasureSpec.makeMeasureSpec(width + width / 3, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, newHeightSpec);
    }
}
