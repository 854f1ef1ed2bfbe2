package cn.galvivo.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cn.galvivo.util.AppUtil;

/**
 * The footer a paged list shows under its rows while more may come: a small spinner in the middle.
 */
public class RefreshFooterView extends FrameLayout {

    public RefreshFooterView(Context context) {
        super(context);
        ProgressBar progress = new ProgressBar(context);
        int size = AppUtil.dp2px(24);
        addView(progress, new LayoutParams(size, size, Gravity.CENTER));
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** The footer's height in pixels. */
    public void setFooterHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = height;
        setLayoutParams(params);
        setMinimumHeight(height);
    }
}
