package cn.galvivo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvivo.R;

/**
 * Placeholder shown where a list has nothing to show: an image and a line of information
 * (empty list, loading failed, not logged in).
 */
public class BlankView extends LinearLayout {
    private TextView infoView;

    public BlankView(Context context) {
        this(context, null);
    }

    public BlankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.view_blank, this, true);
        infoView = (TextView) findViewById(R.id.blank_info);
    }

    /** Back to the first state: no line shown and hidden until the list's load decides. */
    public void init() {
        setInfo("");
        setVisibility(GONE);
    }

    public void setInfo(String info) {
        infoView.setText(info);
    }

    /** Shows info as the line; visible says whether the view shows at all. */
    public void setBlankText(String info, boolean visible) {
        setInfo(info);
        setVisibility(visible ? VISIBLE : GONE);
    }

    /** The choosers turn pulling off on their empty view; this view has no pull to refresh, so it stays as it is. */
    public void setPullRefreshEnable(boolean enable) {
    }
}
