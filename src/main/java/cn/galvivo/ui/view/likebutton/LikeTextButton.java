package cn.galvivo.ui.view.likebutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The like button with its count: red while the user likes the work. */
public class LikeTextButton extends TextView {
    private static final int LIKED_COLOR = 0xFFFF4081;
    private static final int NORMAL_COLOR = 0xFF333333;
    private int likedColor = LIKED_COLOR;

    public LikeTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(NORMAL_COLOR);
    }

    public void setSelect(boolean liked) {
        setSelected(liked);
        setTextColor(liked ? likedColor : NORMAL_COLOR);
    }

    /** The colour (a colour resource) the count takes while the user likes the work. */
    public void setTextColorSelector(int colorRes) {
        likedColor = getResources().getColor(colorRes);
    }
}
