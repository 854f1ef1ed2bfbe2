/*
 * Builds a horizontal row of equal-width text tabs from a list of names and keeps the selected
 * position in currentIndex. setTabs rebuilds all tabs and selects one without telling the
 * listener; a tap on another tab runs select and then the listener, and a tap on the current tab
 * does nothing. select recolours every child, so it relies on all children being the TextViews
 * setTabs adds.
 */
package cn.galvivo.ui.view.v4;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A row of text tabs, one selected at a time; tapping another tab selects it and tells the
 * listener its index.
 */
public class SimpleTabView extends LinearLayout {
    /**
     * Starts at 0 before setTabs runs; select stores any index unchecked, so an out-of-range value
     * leaves no tab highlighted.
     */
    private int currentIndex;
    private OnTabSelectListener listener;

    public SimpleTabView(Context context) {
        super(context);
    }

    public SimpleTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows one tab per name, with the tab at selected chosen (no listener call). */
    public void setTabs(List<String> names, int selected) {
        removeAllViews();
        for (int i = 0; i < names.size(); i++) {
            // A final copy of i lets each click listener keep its own position.
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(names.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 24, 0, 24);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (index != currentIndex) {
                        select(index);
                        if (listener != null) {
                            listener.onTabSelect(index);
                        }
                    }
                }
            });
            // Width 0 with weight 1 splits the row evenly, so three tabs each take a third.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        select(selected);
    }

    private void select(int index) {
        currentIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == index);
            tab.setTextColor(i == index ? Color.parseColor("#FF5A5F") : Color.parseColor("#666666"));
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public interface OnTabSelectListener {
        void onTabSelect(int index);
    }
}
