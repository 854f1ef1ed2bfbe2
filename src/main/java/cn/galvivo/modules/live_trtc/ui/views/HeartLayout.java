/*
 * Container for floating heart animations. Each addHeart call creates a HeartView and chooses its
 * drawable either by resource name or by cycling through the six built-in hearts. It then builds a
 * fresh HeartStyleImpl from the styled attributes and the current positions, and starts it on this
 * layout. initX defaults, once measured, to the position that centres a heart horizontally.
 * swingOffset moves by 10 pixels between hearts so that successive hearts swing differently.
 * clearAnimation stops child animations and removes every child.
 */
package cn.galvivo.modules.live_trtc.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;

import heart.HeartStyleImpl;
import heart.HeartStyleProvider;

public class HeartLayout extends RelativeLayout {

    /**
     * Used in order through drawableIndex whenever addHeart is given no resource name.
     */
    public static int[] heartDrawables = new int[]{R.drawable.live_heart_01, R.drawable.live_heart_02, R.drawable.live_heart_03, R.drawable.live_heart_04,
            R.drawable.live_heart_05, R.drawable.live_heart_06};

    /**
     * Both sides are 35dp, set in initSize; heartHeight is also used when centring initX.
     */
    public int heartWidth;
    public int heartHeight;

    public int initX;
    public int initY;

    /**
     * Starts at the heart size and is changed on every addHeart before the animator is built.
     */
    public int swingOffset;

    public HeartStyleProvider heartAnimator;
    public int drawableIndex;

    public AttributeSet attrs;
    /**
     * Stored with attrs so that initAnimator can read the styled attributes again for every heart;
     * the two-argument constructor leaves it at 0.
     */
    public int defStyleAttr = 0;

    public HeartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attrs = attrs;
        initSize(context);
    }

    /**
     * A nonzero initX set before measuring survives onMeasure, which replaces only the value 0.
     */
    public void setInitX(int initX) {
        this.initX = initX;
    }

    public void setInitY(int initY) {
        this.initY = initY;
    }

    public HeartLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.attrs = attrs;
        this.defStyleAttr = defStyleAttr;
        initSize(context);
    }

    public void addHeart(String url) {
        final HeartView view = new HeartView(getContext());
        if (ValidationUtils.isStringNotEmpty(url)) {
            // A non-empty name is looked up as a drawable in the cn.galvivo package; an unknown
            // name resolves to id 0.
            int drawRes = MyApplication.getAppContext().getResources().getIdentifier(url, "drawable", "cn.galvivo");
            // The resolved id is passed as it is, even when the name is unknown and it resolves to
            // 0.
            view.setDrawable(drawRes);
        } else {
            view.setDrawable(heartDrawables[drawableIndex]);
            // Example: index 5 draws the sixth heart, becomes 6, and the modulo wraps it back to
            // 0.
            drawableIndex += 1;
            drawableIndex %= heartDrawables.length;
        }
        // The animator is rebuilt for each heart so it picks up the current initX, initY and
        // swingOffset.
        initAnimator(attrs, defStyleAttr);
        heartAnimator.start(view, this);
    }


    /**
     * Heart width, heart height and the first swingOffset all start at 35dp converted to pixels.
     */
    public final void initSize(Context context) {
        int size = AppUtil.dp2px(35);
        heartWidth = size;
        heartHeight = size;
        swingOffset = size;
    }

    public final void initAnimator(AttributeSet attrs, int defStyle) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.HeartLayout, defStyle, 0);
        // Example with initX 100 and a starting offset of 105: 105 is above initX, so the else
        // branch sets it to 100; later calls give 90, 80 and so on down to 0, then -10, and after
        // that the value alternates between 0 and -10.
        if (swingOffset <= initX && swingOffset >= 0) {
            swingOffset -= 10;
        } else if (swingOffset >= -initX && swingOffset <= 0) {
            swingOffset += 10;
        } else {
            swingOffset = initX;
        }
        heartAnimator = new HeartStyleImpl(HeartStyleProvider.HeartStyleBuilder.create(ta,
                initX, initY, swingOffset, heartHeight, heartWidth));
        // The TypedArray is recycled once the builder has read it.
        ta.recycle();
    }


    @Override
    public void clearAnimation() {
        // Stops each child's animation before removeAllViews detaches the hearts.
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            view.clearAnimation();
        }
        removeAllViews();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int father_w = getMeasuredWidth();
        // Example: a measured width of 1080 and a heart height of 105 give initX 540 - 52 = 488,
        // which centres the heart.
        if (initX == 0) {
            initX = father_w / 2 - heartHeight / 2;
        }
    }
}
