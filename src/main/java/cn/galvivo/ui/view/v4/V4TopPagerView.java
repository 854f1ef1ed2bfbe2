package cn.galvivo.ui.view.v4;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * The tab strip over a ViewPager: one title a page (the listener turns each object into its
 * title), the selected one in the select colour with a line under it; tapping a title shows its
 * page, and the strip follows the pager. No file holds this view: written from its callers
 * (GroupListActivity, GroupList2Activity), with the members they use.
 */
public class V4TopPagerView<T> extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    /** Turns one of the strip's objects into its title. */
    public interface TopPagerListener<T> {
        String getTitle(T t);
    }

    /** Told when a drag on the strip moves and when the finger is lifted. */
    public interface OnTouchListener {
        void onUp();

        void onMove();
    }

    /** Told when a title is tapped (before its page shows), with the title view and its position. */
    public interface OnV4TopPagerViewTitleViewClickListener {
        void onClick(View titleView, int position);
    }

    /** Told of the pager's page changes after the strip has followed them. */
    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    /** Horizontal padding of each title, in px. */
    public int textPadding;
    /** Gap between a title and the line under it, in px. */
    public int linePadding;
    /** Text size of the selected title in px; 0 keeps the normal size. */
    public int selectedTextSize;

    private final LinearLayout tabsLayout;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<T> objects = new ArrayList<>();
    private TopPagerListener<T> topPagerListener;
    private OnTouchListener touchListener;
    private OnPageChangeListener pageChangeListener;
    private ViewPager viewPager;
    private int normalColor = Color.GRAY;
    private int selectColor = Color.parseColor("#fff55a45");
    private int lineWidth;
    private int lineHeight;
    private int textSize = 16;
    private int selected;
    private boolean textBold;
    private OnV4TopPagerViewTitleViewClickListener titleClickListener;

    public V4TopPagerView(Context context) {
        this(context, null);
    }

    public V4TopPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        setWillNotDraw(false);
        tabsLayout = new LinearLayout(context);
        tabsLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        float density = getResources().getDisplayMetrics().density;
        lineHeight = (int) (3 * density);
        lineWidth = (int) (16 * density);
        textPadding = (int) (12 * density);
        linePadding = (int) (2 * density);
    }

    public void setNormalColor(int color) {
        normalColor = color;
        refreshTabs();
    }

    public void setSelectColor(int color) {
        selectColor = color;
        refreshTabs();
    }

    /** Draws the titles in bold. */
    public void setTextBold(boolean bold) {
        textBold = bold;
        refreshTabs();
    }

    public void setOnV4TopPagerViewTitleViewClickListener(OnV4TopPagerViewTitleViewClickListener listener) {
        titleClickListener = listener;
    }

    /** Back to no titles, the first one selected, and no pager followed. */
    public void reset() {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
            viewPager = null;
        }
        objects.clear();
        selected = 0;
        buildTabs();
    }

    public void setLineHeight(int height) {
        lineHeight = height;
        refreshTabs();
    }

    public void setViewPagerOnPageChangeListener(OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setLineWidth(int width) {
        lineWidth = width;
        invalidate();
    }

    /** In sp. */
    public void setTextSize(int size) {
        textSize = size;
        refreshTabs();
    }

    public void setTopPagerListener(TopPagerListener<T> listener) {
        topPagerListener = listener;
        buildTabs();
    }

    public void setTopPagerListenerTouch(OnTouchListener listener) {
        touchListener = listener;
    }

    public void setObjectList(List<T> list) {
        objects.clear();
        if (list != null) {
            objects.addAll(list);
        }
        buildTabs();
    }

    /** The tabs' objects (setObjectList), with the tab at selected shown as chosen (the invite-friends page's tabs). */
    public void setTabs(List<T> list, int selected) {
        setObjectList(list);
        select(selected);
    }

    /** Lays the tabs out afresh from the titles given so far. */
    public void initView() {
        buildTabs();
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(this);
        select(viewPager.getCurrentItem());
    }

    private void buildTabs() {
        tabsLayout.removeAllViews();
        for (int i = 0; i < objects.size(); i++) {
            T object = objects.get(i);
            TextView title = new TextView(getContext());
            title.setGravity(Gravity.CENTER);
            title.setText(topPagerListener != null ? topPagerListener.getTitle(object) : String.valueOf(object));
            final int position = i;
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (titleClickListener != null) {
                        titleClickListener.onClick(v, position);
                    }
                    if (viewPager != null) {
                        viewPager.setCurrentItem(position);
                    } else {
                        select(position);
                    }
                }
            });
            tabsLayout.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        if (selected >= objects.size()) {
            selected = 0;
        }
        refreshTabs();
    }

    public void refreshTabs() {
        for (int i = 0; i < tabsLayout.getChildCount(); i++) {
            TextView title = (TextView) tabsLayout.getChildAt(i);
            title.setPadding(textPadding, 0, textPadding, lineHeight + linePadding);
            title.setTextColor(i == selected ? selectColor : normalColor);
            title.getPaint().setFakeBoldText(textBold);
            if (i == selected && selectedTextSize > 0) {
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
            } else {
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            }
        }
        invalidate();
    }

    private void select(int position) {
        selected = position;
        refreshTabs();
        View title = tabsLayout.getChildAt(position);
        if (title != null) {
            smoothScrollTo(Math.max(0, title.getLeft() - (getWidth() - title.getWidth()) / 2), 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View title = tabsLayout.getChildAt(selected);
        if (title == null) {
            return;
        }
        linePaint.setColor(selectColor);
        float center = title.getLeft() + title.getWidth() / 2f;
        float bottom = getHeight();
        canvas.drawRect(center - lineWidth / 2f, bottom - lineHeight, center + lineWidth / 2f, bottom, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (touchListener != null) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_MOVE) {
                touchListener.onMove();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                touchListener.onUp();
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        select(position);
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }
}
