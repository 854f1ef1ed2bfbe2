// Stands in for MagicIndicator's CommonNavigatorAdapter (net.lucode.hackware.magicindicator, published
// outside Maven Central): only the members the app calls. The titles and the indicator a CommonNavigator
// shows, under the library's names for view.pager's CarouselAdapter.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;

import view.pager.CarouselAdapter;
import view.pager.PageChangeListener;
import view.pager.PageScrollListener;

public abstract class CommonNavigatorAdapter extends CarouselAdapter {

    public abstract IPagerTitleView getTitleView(Context context, int index);

    public abstract IPagerIndicator getIndicator(Context context);

    @Override
    public PageScrollListener createScrollCallback(Context context, int index) {
        return getTitleView(context, index);
    }

    @Override
    public PageChangeListener createPageListener(Context context) {
        return getIndicator(context);
    }
}
