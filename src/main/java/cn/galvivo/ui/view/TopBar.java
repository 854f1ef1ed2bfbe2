package cn.galvivo.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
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
        // A page's layout may give its title and right button text (e.g. the tags page).
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TopBar);
        titleView.setText(a.getString(R.styleable.TopBar_topBarTitle));
        rightBtn.setText(a.getString(R.styleable.TopBar_topBarRightText));
        a.recycle();
        // The left button is the page's back button (BaseActivity's back view, which back presses): it closes the page.
        findViewById(R.id.topBarLeftBtn).setOnClickListener(v -> ((Activity) context).finish());
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getLeftBtn() {
        return (TextView) findViewById(R.id.topBarLeftBtn);
    }

    /** The left button shows icon (its left drawable) and text. */
    public void setLeftButton(android.graphics.drawable.Drawable icon, String text) {
        TextView leftBtn = getLeftBtn();
        leftBtn.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        leftBtn.setText(text);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public TextView getRightBtn() {
        return rightBtn;
    }

    /** The invite-friends page's name for getRightBtn. */
    public TextView getRightButton() {
        return rightBtn;
    }

    public void setRightBtnText(String text) {
        rightBtn.setText(text);
    }

    /** The colours a page gives its bar (the short-film editor's dark bar): the line under it, the title, the bar, the right button. */
    public void setSplitLineColor(int color) {
        findViewById(R.id.topBarSplitLine).setBackgroundColor(color);
    }

    public void setTitleTextColor(int color) {
        titleView.setTextColor(color);
    }

    public void setBackgroudColor(int color) {
        setBackgroundColor(color);
    }

    public void setRightBtnTextColor(int color) {
        rightBtn.setTextColor(color);
    }

    /** The right button shows icon (its right drawable) and text. */
    public void setRightIcon(android.graphics.drawable.Drawable icon, String text) {
        TextView rightBtn = getRightBtn();
        rightBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
        rightBtn.setText(text);
    }

    /** The right button's size in dp (a small button, e.g. the old-photo compare screen's save). */
    public void setRightBtnSize(int widthDp, int heightDp) {
        float density = getResources().getDisplayMetrics().density;
        ViewGroup.LayoutParams params = rightBtn.getLayoutParams();
        params.width = (int) (widthDp * density);
        params.height = (int) (heightDp * density);
        rightBtn.setLayoutParams(params);
    }
}
