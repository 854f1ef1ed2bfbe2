package cn.galvivo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvivo.R;

/**
 * Placeholder shown where a list has nothing to show: an image and a line of information
 * (empty list, loading failed, not logged in).
 */
public class BlankView extends LinearLayout {
    private TextView infoView;
    private boolean pullRefreshEnabled;
    private cn.galvivo.ui.view.v4.BaseItemAdapter<?, ?> refreshListener;
    private com.andview.refreshview.XRefreshView.XRefreshViewListener xRefreshListener;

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

    /** Shows info as the line; null shows the view's own line for an empty list. */
    public void setInfo(String info) {
        infoView.setText(info != null ? info : getContext().getString(R.string.main_empty));
    }

    /** Shows info as the line; visible says whether the view shows at all. */
    public void setBlankText(String info, boolean visible) {
        setInfo(info);
        setVisibility(visible ? VISIBLE : GONE);
    }

    /** Whether the blank view asks for the list again (a tap on it here) through setXRefreshViewListener's adapter. */
    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
        setOnClickListener(enable ? new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pullRefreshEnabled && refreshListener != null) {
                    refreshListener.onRefresh(false);
                }
                if (pullRefreshEnabled && xRefreshListener != null) {
                    xRefreshListener.onRefresh();
                }
            }
        } : null);
    }

    /** The adapter that loads the list this view stands in for when it is empty. */
    public void setXRefreshViewListener(cn.galvivo.ui.view.v4.BaseItemAdapter<?, ?> listener) {
        refreshListener = listener;
    }

    /** Shows the line for an empty list (info), or hides the view when show is false. */
    public void showEmpty(String info, boolean show) {
        setInfo(info);
        setVisibility(show ? VISIBLE : GONE);
    }

    /** The page that loads the list this view stands in for when it is empty (TopicRankingActivity). */
    public void setXRefreshViewListener(com.andview.refreshview.XRefreshView.XRefreshViewListener listener) {
        xRefreshListener = listener;
    }

    /** A refresh it started has ended; nothing shows while it runs. */
    public void stopRefresh() {
    }
}
