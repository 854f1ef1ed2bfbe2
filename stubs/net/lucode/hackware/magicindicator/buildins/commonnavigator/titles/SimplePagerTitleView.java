// Stands in for MagicIndicator's SimplePagerTitleView (net.lucode.hackware.magicindicator, published
// outside Maven Central): only the members the app calls. A centred title in the normal colour,
// in the selected colour while its page is selected.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class SimplePagerTitleView extends TextView implements IPagerTitleView {
    private int normalColor;
    private int selectedColor;

    public SimplePagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setSingleLine();
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        setTextColor(normalColor);
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    @Override
    public void onPageSelectedIndex(int lastSelectedIndex, int selectedIndex) {
        // This title's page is its place in the navigator's row.
        setTextColor(((ViewGroup) getParent()).indexOfChild(this) == selectedIndex ? selectedColor : normalColor);
    }

    @Override
    public void onPageReselected(int lastSelectedIndex, int selectedIndex) {
    }

    @Override
    public void onPageOffset(int position, int offsetPixels, float offsetPercent, boolean isDraging) {
    }

    @Override
    public void onPageDragged(int position, int positionOffset, float positionOffsetPercent, boolean selected) {
    }
}
