// Stands in for MagicIndicator's IPagerIndicator (net.lucode.hackware.magicindicator, published outside
// Maven Central): a navigator's indicator, told the page changes as view.pager's PageChangeListener.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import view.pager.PageChangeListener;

public interface IPagerIndicator extends PageChangeListener {
}
