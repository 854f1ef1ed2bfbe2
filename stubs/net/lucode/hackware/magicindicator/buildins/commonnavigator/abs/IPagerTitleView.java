// Stands in for MagicIndicator's IPagerTitleView (net.lucode.hackware.magicindicator, published outside
// Maven Central): a navigator's title view, told the scroll and selection as view.pager's PageScrollListener.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import view.pager.PageScrollListener;

public interface IPagerTitleView extends PageScrollListener {
}
