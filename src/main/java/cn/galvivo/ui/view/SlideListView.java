package cn.galvivo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The routine list's list view. No file holds this class; its one user (RoutineListActivity) calls
 * only ListView's own members, so it is a ListView that layouts can name.
 */
public class SlideListView extends ListView {
    public SlideListView(Context context) {
        super(context);
    }

    public SlideListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
