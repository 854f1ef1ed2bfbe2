package cn.galvivo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvivo.R;

/**
 * Title bar of a page: a left button (topBarLeftBtn, the back button that BaseActivity wires),
 * a centred title and a right button.
 */
public class TopBar extends RelativeLayout {
    private TextView titleView;
    private TextView rightBtn;

    public TopBar(Context context) {
        this(context, null);
    }

    public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_top_bar, this, true);
        titleView = (TextView) findViewById(R.id.topBarTitleTv);
        rightBtn = (TextView) findViewById(R.id.topBarRightBtn);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public TextView getRightBtn() {
        return rightBtn;
    }
}
