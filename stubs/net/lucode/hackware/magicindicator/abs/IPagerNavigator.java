// Stands in for MagicIndicator's navigator type (net.lucode.hackware.magicindicator.abs.IPagerNavigator,
// published outside Maven Central): what MagicIndicator passes the pager's page changes on to.
package net.lucode.hackware.magicindicator.abs;

public interface IPagerNavigator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /** Told when MagicIndicator takes this navigator (TwoColorCircleNavigator implements it). */
    default void onAttachToIndicator() {
    }

    /** Told when MagicIndicator lets this navigator go for another. */
    default void onDetachFromIndicator() {
    }
}
