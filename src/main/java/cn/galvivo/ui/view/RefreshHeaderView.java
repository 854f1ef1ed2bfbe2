package cn.galvivo.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The pull-down refresh header the app's lists give XRefreshView (setCustomHeaderView): a line of
 * text telling the user to pull to refresh.
 */
public class RefreshHeaderView extends TextView {

    public RefreshHeaderView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setText("下拉刷新");
    }
}
