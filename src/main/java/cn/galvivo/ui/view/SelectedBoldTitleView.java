package cn.galvivo.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ViewGroup;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/** A tab title in the selected colour and bold when its page is selected (GroupGiftDialog's tabs). */
public class SelectedBoldTitleView extends SimplePagerTitleView {

    public SelectedBoldTitleView(Context context) {
        super(context);
    }

    @Override
    public void onPageSelectedIndex(int lastSelectedIndex, int selectedIndex) {
        super.onPageSelectedIndex(lastSelectedIndex, selectedIndex);
        boolean selected = ((ViewGroup) getParent()).indexOfChild(this) == selectedIndex;
        setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
    }
}
