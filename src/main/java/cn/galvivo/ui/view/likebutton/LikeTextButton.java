package cn.galvivo.ui.view.likebutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The like button with its count: red while the user likes the work. */
public class LikeTextButton extends TextView {
    private static final int LIKED_COLOR = 0xFFFF4081;
    private static final int NORMAL_COLOR = 0xFF333333;
    private int likedColor = LIKED_COLOR;
    private android.graphics.drawable.Drawable head;
    private android.graphics.drawable.Drawable foot;

    public LikeTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(NORMAL_COLOR);
    }

    public void setSelect(boolean liked) {
        setSelected(liked);
        setTextColor(liked ? likedColor : NORMAL_COLOR);
        showIcon();
    }

    /** The icons drawn before the count: head while the user likes the work, foot otherwise. */
    public void setDrawables(android.graphics.drawable.Drawable head, android.graphics.drawable.Drawable foot) {
        this.head = head;
        this.foot = foot;
        showIcon();
    }

    private void showIcon() {
        android.graphics.drawable.Drawable d = isSelected() ? head : foot;
        if (d != null) setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
    }

    /** The colour (a colour resource) the count takes while the user likes the work. */
    public void setTextColorSelector(int colorRes) {
        likedColor = getResources().getColor(colorRes);
        if (isSelected()) setTextColor(likedColor);
    }
}
