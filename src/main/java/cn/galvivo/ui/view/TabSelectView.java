/*
 * Builds one TextView per title in a centred horizontal row and keeps the chosen index in
 * selected. select recolours and re-bolds every child against that index. A tap on a tab first
 * selects it, then reports the index to the listener if one is set.
 */
package cn.galvivo.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import cn.galvivo.callback.ActionCallback;

/**
 * A row of tab titles, one chosen at a time (the first at the start); a tap chooses a tab and tells the
 * listener its index (onTabSelected).
 */
public class TabSelectView extends LinearLayout {
    private ActionCallback listener;
    /**
     * Kept across setTitles calls, so a rebuilt row keeps its choice wherever it still fits.
     */
    private int selected = 0;

    public TabSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setTabClickListener(ActionCallback listener) {
        this.listener = listener;
    }

    public void setTitles(List<String> titles) {
        removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setTextSize(16);
            tab.setGravity(Gravity.CENTER);
            // 12 dp of side padding in pixels; at density 3 that is 36 px.
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(v -> {
                select(index);
                if (listener != null) {
                    listener.onTabSelected(index);
                }
            });
            addView(tab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Clamps the old choice into the new range: with selected 3 and a new list of 2 titles it
        // becomes 1; an empty list gives 0, and select then colours no tab.
        select(Math.min(selected, Math.max(titles.size() - 1, 0)));
    }

    private void select(int index) {
        selected = index;
        for (int i = 0; i < getChildCount(); i++) {
            // The cast holds because setTitles removes all views before adding its TextView tabs.
            TextView tab = (TextView) getChildAt(i);
            tab.setTextColor(i == index ? Color.parseColor("#F55A45") : Color.parseColor("#666666"));
            tab.setTypeface(i == index ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
    }
}
