package cn.galvivo.ui.view.v4;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The lists' layout manager (orientation, reverse as LinearLayoutManager takes them).
 */
public class ListLayoutManager extends LinearLayoutManager {

    public ListLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
