/*
 * Spawns floating hearts: addHeart creates a HeartView with a random heart drawable and starts a
 * new BasicHeartAnimator on it, built from this layout's styled attributes. init reads one heart's
 * size, onMeasure derives the horizontal bound maxX, and setupAnimator moves currentOffset within
 * that bound before each heart.
 */
package cn.galvivo.av.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import cn.galvivo.R;
import cn.galvivo.av.animator.BasicHeartAnimator;
import cn.galvivo.av.animator.HeartAnimator;

import java.util.Random;

public class HeartLayout extends RelativeLayout {

    private static int[] heartIds = {
            R.drawable.heart1,
            R.drawable.heart2,
            R.drawable.heart3,
            R.drawable.heart4,
            R.drawable.heart5,
            R.drawable.heart6
    };

     static final int[] digitLimits = new int[]{
            0x9, 0x63, 0x3e7, 0x270f, 0x1869f, 0xf423f, 0x98967f, 0x5f5e0ff, 0x3b9ac9ff,
            0x7fffffff
    };

    private HeartAnimator animator;
    private int measuredWidth;
    private int measuredHeight;
    private int startX;
    private int currentOffset;
    private AttributeSet attrs = null;
    private int defStyleAttr = 0;// 数值, 0表示任何类型的style都不是
    private Random random = new Random();

    private Bitmap heartBitmap;
    private int bitmapWidth;
    private int bitmapHeight;
    private int maxX;

    public HeartLayout(Context context) {
        super(context);
        init(context);
    }

    public HeartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attrs = attrs;
        init(context);
    }

    public HeartLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.attrs = attrs;
        this.defStyleAttr = defStyleAttr;
        init(context);
    }

    /**
     * The bitmap is decoded only for its size and is recycled at once.
     */
    private void init(Context context) {
        heartBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.heart1);
        bitmapWidth = heartBitmap.getWidth();
        bitmapHeight = heartBitmap.getHeight();

        // At density 2.0 with a 60px wide heart, 20dp is 40px, so startX is 70.
        startX = dpToPx(getContext(), 20) + bitmapWidth / 2;
        currentOffset = bitmapHeight;
        heartBitmap.recycle();
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 is 4.5, which
     * becomes 5.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * currentOffset starts at bitmapHeight and drops by 10 per heart while in [0, maxX]; from 0 it
     * alternates between -10 and 0, and a value outside ±maxX is reset to maxX. With a 60px heart
     * and maxX 170 it runs 60, 50, ... 0, -10, 0, -10. Before the first measure maxX is 0, so the
     * first call resets 60 to 0.
     */
    private void setupAnimator(AttributeSet attrs, int defStyleAttr) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.HeartLayout,
                defStyleAttr, 0);
        // 修改current值
        if (currentOffset <= maxX && currentOffset >= 0) {
            currentOffset -= 10;
        } else if (currentOffset >= -maxX && currentOffset <= 0) {
            currentOffset += 10;
        } else {
            currentOffset = maxX;
        }

        HeartAnimator.Config builder = HeartAnimator.Config.create(a, maxX, startX, currentOffset, bitmapHeight, bitmapWidth);

        animator = new BasicHeartAnimator(builder);
        // Recycled only after Config.create has read from it.
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 测量完成后才可以获得正确的宽高
        measuredWidth = this.getMeasuredWidth();
        measuredHeight = this.getMeasuredHeight();
        // A 400px wide layout with a 60px tall heart gives 200 - 30 = 170.
        maxX = measuredWidth / 2 - bitmapHeight / 2;
    }

    /**
     * Also removes every child, so the hearts leave the screen rather than only stopping.
     */
    @Override
    public void clearAnimation() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).clearAnimation();
        }
        removeAllViews();
    }

    public void addHeart() {
        HeartView imageView = new HeartView(getContext()) ;
        imageView.setDrawable(heartIds[random.nextInt(heartIds.length)]);
        setupAnimator(attrs, defStyleAttr);
        animator.start(imageView, this);
    }

}
