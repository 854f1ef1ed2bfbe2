/*
 * A ListView that adds nothing: both constructors only pass their arguments on, so it behaves as a
 * plain ListView.
 */
package cn.galvivo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The routine list's list view.
 */
public class SlideListView extends ListView {
    public SlideListView(Context context) {
        super(context);
    }

    public SlideListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
