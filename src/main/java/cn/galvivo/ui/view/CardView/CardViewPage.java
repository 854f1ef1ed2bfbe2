package cn.galvivo.ui.view.CardView;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The template preview's pager of cards (PreTemplateBaseActivity: a 9:16 card in the middle, its
 * neighbours showing at the sides through the pager's padding).
 */
public class CardViewPage extends ViewPager {

    public CardViewPage(Context context) {
        super(context);
    }

    public CardViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
