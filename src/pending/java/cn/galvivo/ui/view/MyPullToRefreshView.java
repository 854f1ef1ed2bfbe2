/*
 * Wraps a list or scroll view in a vertical LinearLayout with a refresh header above it and a
 * footer below it. The header is the first child and is hidden by a negative top margin. The
 * footer is appended after inflation. That one header margin moves every child: raising it reveals
 * the header, and pushing it further negative reveals the footer. onInterceptTouchEvent claims a
 * drag only when canPullBy finds the content at the matching edge, and canPullBy also sets
 * pullDirection. onTouchEvent then moves the margin and, on release, starts a refresh or snaps
 * back; owners call the matching complete method afterwards.
 */
package cn.galvivo.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.galvivo.ui.activity.MySearchResultActivity;
import cn.galvivo.util.AppUtil;

import com.baidu.mobstat.StatService;
import com.umeng.share.R;

import java.text.DateFormat;
import java.util.Date;

/**
 * 表示一个可下拉的AdapterView的控件
 */
public class MyPullToRefreshView extends LinearLayout implements View.OnClickListener{
    // 刷新回调接口
    private OnHeaderRefreshListener headerListener;
    /**
     * Notified once a pull-up is released past the footer threshold; when it is null, the footer
     * still switches to its refreshing look.
     */
    private OnFooterRefreshListener footerListener;

    // 拉动的方向
    private int pullDirection;
    // 拉动方向：上拉
    private static final int PULL_UP = 0;
    // 拉动方向：下拉
    private static final int PULL_DOWN = 1;

    // 刷新状态
    private int headerState;
    /**
     * Both start at 0, which matches none of the three state constants, so the first drag always
     * sets a label. REFRESHING in either one makes canPullBy refuse new drags.
     */
    private int footerState;
    // 刷新状态：下拉刷新
    private static final int PULL_TO_REFRESH = 2;
    // 刷新状态：释放刷新
    private static final int RELEASE_TO_REFRESH = 3;
    // 刷新状态：正在刷新
    private static final int REFRESHING = 4;
    // 是否在刷新
    private boolean refreshing;

    // 动画效果
    private RotateAnimation flipUpAnimation;
    /**
     * Reverse of flipUpAnimation; it turns the arrow from -180 back to 0 degrees when a drag falls
     * back below the release point.
     */
    private RotateAnimation flipDownAnimation;

    private LayoutInflater inflater;
    private View headerView;
    private View footerView;
    private View headerProgress;
    private View footerProgress;
    private TextView headerText;
    private TextView footerText;
    private ImageView headerArrow;
    private ImageView footerArrow;
    // The arrows' images from the layouts, shown again when a refresh completes.
    private Drawable headerArrowImage;
    private Drawable footerArrowImage;
    /**
     * Header line that shows when a header refresh last started, or a label given through
     * setLastUpdated.
     */
    private TextView lastUpdatedView;
    private String lastUpdatedText;
    /**
     * Clickable area inside the header; onClick handles its clicks by opening the search screen.
     */
    private LinearLayout searchLayout;
    // 数据展示控件
    private AdapterView<?> adapterView;
    private ScrollView scrollView;

    // 头部刷新控件的高度
    private int headerHeight;
    // 底部刷新控件的高度
    private int footerHeight;

    /**
     * Raw screen Y of the last down event, or of the last move handled in onTouchEvent.
     * onInterceptTouchEvent does not update it on moves, so its delta is measured from the down
     * point.
     */
    private int lastTouchY;

    /**
     * Time of the last down event, used to let a slow drag be checked once touchTimeout has
     * passed.
     */
    private long touchDownTime;

    /**
     * Pixels a drag must move before it is checked for interception; it is static, so changing it
     * affects every instance.
     */
    public static int touchSlop = 8;

    /**
     * Milliseconds after the down event beyond which even a drag within touchSlop is checked.
     */
    public static long touchTimeout = 500;

    //使能下拉刷新功能
    private boolean headerRefreshEnabled = true;

    //使能上拉刷新功能
    private boolean footerRefreshEnabled = false;

    /**
     * Formats the refresh start time with a full date and a medium time in the default locale.
     */
    private DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.MEDIUM);
    /**
     * Runs init before the layout inflater adds the XML children, so the header built there
     * becomes child 0.
     */
    public MyPullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 初始化控件并设置相关属性
     */
    protected void init() {
        // A background set in XML is kept; the grey default applies only when none is given.
        if(getBackground() == null) {
            setBackgroundColor(Color.parseColor("#f1f1f1"));
        }

        // Turns the arrow half a turn about its own centre in 250 ms; setFillAfter keeps it in the
        // flipped pose until the next animation or clearAnimation.
        flipUpAnimation = new RotateAnimation(0, -180f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipUpAnimation.setInterpolator(new LinearInterpolator());
        flipUpAnimation.setDuration(250);
        flipUpAnimation.setFillAfter(true);

        flipDownAnimation = new RotateAnimation(-180f, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipDownAnimation.setInterpolator(new LinearInterpolator());
        flipDownAnimation.setDuration(250);
        flipDownAnimation.setFillAfter(true);

        this.inflater = LayoutInflater.from(getContext());

        // Only the header is built here; the footer waits for onFinishInflate so that it lands
        // after the XML children.
        initHeader();
    }

    /**
     * Inflates the header without attaching it and reads its arrow, text, time and progress views.
     * It keeps the arrow's drawable so it can be restored after a refresh clears it, then adds the
     * header as the first child at its measured height.
     */
    private void initHeader() {
        headerView = inflater.inflate(R.layout.pull_to_refresh_header, this, false);

        headerArrow = (ImageView)headerView.findViewById(R.id.pull_to_refresh_image);
        headerArrowImage = headerArrow.getDrawable();
        headerText = (TextView)headerView.findViewById(R.id.pull_to_refresh_text);
        lastUpdatedView = (TextView)headerView.findViewById(R.id.pull_to_refresh_updated_at);
        headerProgress = headerView.findViewById(R.id.pull_to_refresh_progress);


        // The search area is used without a null check, so the header layout must contain
        // searchLayout.
        searchLayout = (LinearLayout)headerView.findViewById(R.id.searchLayout);
        searchLayout.setOnClickListener(this);
        // Measured now, before any layout pass, because the hidden position depends on the
        // header's height.
        measureView(headerView);
        headerHeight = headerView.getMeasuredHeight();

        // 根据测量的headerHeight设置head刷新控件的上边距
        android.widget.LinearLayout.LayoutParams params =
                new android.widget.LinearLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        headerHeight);
        // A margin of minus the full height keeps the header just above the top edge; for a 150 px
        // header the margin is -150 and none of it shows.
        params.topMargin = -headerHeight;
        addView(headerView, params);
    }
    /**
     * Builds the footer the same way as the header but with no negative margin. It sits after the
     * content and comes into view as the header margin goes further below -headerHeight.
     */
    private void initFooter() {
        footerView = inflater.inflate(R.layout.pull_to_refresh_footer, this, false);

        footerArrow = (ImageView)footerView.findViewById(R.id.pull_to_refresh_image_footer);
        footerArrowImage = footerArrow.getDrawable();
        footerText = (TextView)footerView.findViewById(R.id.pull_to_refresh_text_footer);
        footerProgress = footerView.findViewById(R.id.pull_to_refresh_progress_footer);

        measureView(footerView);
        footerHeight = footerView.getMeasuredHeight();

        // 根据测量的footerHeight设置底部刷新控件的高度
        android.widget.LinearLayout.LayoutParams params =
                new android.widget.LinearLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        footerHeight);
        addView(footerView, params);
    }
    /**
     * Runs after the XML children are attached, so the footer appended here is the last child and
     * the scrollable view can be found among the others.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initFooter();
        // 扫描所有子元素，判断哪个元素负责滚动，并留下对它们的引用
        findScrollableView();

    }

    /**
     * 寻找可以滚动的控件
     */
    private void findScrollableView() {
        int count = getChildCount();
        // The header and footer count as two of the three, so at least one child must come from
        // XML.
        if(count < 3) {
            throw new IllegalArgumentException(
                    "this layout must contain 3 child views,and AdapterView or ScrollView must in the second position!");
        }

        View view = null;
        // Stopping at count - 1 leaves out the footer; if several children match a type, the last
        // one wins.
        for(int i = 0; i < count - 1; ++i) {
            view = getChildAt(i);
            if(view instanceof AdapterView) {
                adapterView = (AdapterView<?>)view;
            }
            if(view instanceof ScrollView) {
                scrollView = (ScrollView)view;
            }
        }
    }

    /**
     * 测量元素的最终高和宽
     * @param view
     */
    private void measureView(View view) {
        // Builds measure specs for a view that has not been laid out. Width comes from
        // ViewGroup.getChildMeasureSpec against a zero parent spec. Height is exact when the
        // layout params give a positive size and unspecified otherwise, so a wrap-content view
        // reports its natural height.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
        }
        int width = ViewGroup.getChildMeasureSpec(0, 0, params.width);
        int height;
        int tempHeight = params.height;
        if (tempHeight > 0) {
            height = MeasureSpec.makeMeasureSpec(tempHeight, MeasureSpec.EXACTLY);
        } else {
            height = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        view.measure(width, height);
    }

    /**
     * Decides whether a vertical drag belongs to this layout rather than to the content. Only down
     * and move are examined, and returning true sends the rest of the gesture to onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercepted = false;
        // Raw screen coordinates keep values comparable while the header margin shifts the
        // children.
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = y;
                touchDownTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                // Measured from the down point, because moves handled here do not update
                // lastTouchY.
                int deltaY = y - lastTouchY;
                long time = System.currentTimeMillis() - touchDownTime;

                // Example: with touchSlop 8, a 12 px move after 100 ms passes on distance, and a 3
                // px move after 600 ms passes on time. A downward drag then also needs
                // headerRefreshEnabled and an upward one footerRefreshEnabled, with canPullBy
                // checked last.
                if(time > touchTimeout || Math.abs(deltaY) > touchSlop) {
                    //判断是否要滑动
                    if((headerRefreshEnabled || deltaY <= 0) &&
                            (footerRefreshEnabled || deltaY >= 0 ) && canPullBy(deltaY)) {
                        //判断是否可以滑动
                        intercepted = true;
                    }
                }
                break;
        }
        return intercepted;
    }

    /**
     * Handles the claimed drag. Each move shifts the header margin by the distance since the
     * previous event, and release or cancel either starts the refresh for pullDirection or snaps
     * the header back.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(refreshing) {
            return true;
        }
        int currentY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                //从可见变不可见或者从不可见变可见共同累加的距离
                int totalDeltaY = currentY - lastTouchY;
                // pullDirection was set by canPullBy when the drag was claimed, and it keeps that
                // value until a later claim changes it.
                if(pullDirection == PULL_DOWN) {
                    updateHeaderState(totalDeltaY);
                } else if(pullDirection == PULL_UP) {
                    updateFooterState(totalDeltaY);
                }
                // After this, the next move's distance is relative to this event; the first move
                // handled here still measures from the down point.
                lastTouchY = currentY;
                break;
            }
            // Release and cancel are treated alike. Snapping back sets the margin to -headerHeight
            // plus the pixels AppUtil.dp2px gives for 46, which leaves that much of the header's
            // bottom in view rather than hiding it fully.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                int margin = getHeaderTopMargin();
                if(pullDirection == PULL_DOWN) {
                    // A margin of 0 or more means the whole header is shown; for example, 10
                    // starts the refresh and -30 snaps back.
                    if(margin >= 0) {
                        //没问题开始刷新
                        startHeaderRefresh();
                    } else {
                        //弹回去
                        setHeaderTopMargin(-headerHeight+ AppUtil.dp2px(46f));
                    }
                } else if(pullDirection == PULL_UP) {
                    // Example: with a 150 px header and a 100 px footer, the margin must reach
                    // -250 or lower; updateHeaderMargin allows it to go down to -270.
                    if(Math.abs(margin) >= headerHeight + footerHeight) {
                        //没问题开始刷新
                        startFooterRefresh();
                    } else {
                        //弹回去
                        setHeaderTopMargin(-headerHeight+AppUtil.dp2px(46f));

                    }
                } else {
                    //什么都不做
                }
                break;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 判断是否可以拉动
     * 
     * @param deltaY
     *            , deltaY > 0 是向下运动,< 0是向上运动
     * @return
     */
    private boolean canPullBy(int deltaY) {
        // Returns whether a drag by deltaY should be taken over and records pullDirection when the
        // answer is yes. Nothing is claimed while either end is refreshing, and a zero delta is
        // never claimed.
        if(headerState == REFRESHING || footerState == REFRESHING) {
            return false;
        }
        if (adapterView != null) {
            // 从上往下拉
            if (deltaY > 0) {
                // With no child views the list is empty, and a downward pull is always claimed.
                View child = adapterView.getChildAt(0);
                if (child == null) {
                    // 如果mAdapterView中没有数据,拦截
                    pullDirection = PULL_DOWN;
                    return true;
                }
                if (adapterView.getFirstVisiblePosition() == 0 && child.getTop() == 0) {
                    // 如果已经到达第一个,而且第一个元素已经显示在顶部,拦截
                    pullDirection = PULL_DOWN;
                    return true;
                }
                int offset = child.getTop();
                int padding = adapterView.getPaddingTop();
                // Lets the first item sit up to 20 px from the top padding: with padding 16 and a
                // child top of 30 the gap is 14, so the pull is claimed.
                if(adapterView.getFirstVisiblePosition() == 0 && Math.abs(offset - padding) <= 20) {
                    // 第一个元素与顶部内边距相差不超过20时也拦截
                    pullDirection = PULL_DOWN;
                    return true;
                }
            } else if (deltaY < 0) {
                
                // Uses the last attached child, not the last item. Its bottom must fit within this
                // layout's height, and the adapter's last position must be visible.
                View lastChild = adapterView.getChildAt(adapterView.getChildCount() - 1);
                if (lastChild == null) {
                    // 如果mAdapterView中没有数据,不拦截
                    return false;
                }
                // 最后一个子view的Bottom小于父View的高度说明mAdapterView的数据没有填满父view,
                // 等于父View的高度说明mAdapterView已经滑动到最后
                if (lastChild.getBottom() <= getHeight() && adapterView.getLastVisiblePosition() == adapterView.getCount() - 1) {
                    // 最后一个子View的Bottom小于父View的高度&&最后一个子View的位置等于Adapter的数量-1,上拉
                    pullDirection = PULL_UP;
                    return true;
                }
                
            }
        }
        // Reached when there is no list, or when the list check did not claim the drag.
        if(scrollView != null) {
            View childView = scrollView.getChildAt(0);
            // 这里返回false是为了让ScrollView自己的滚动去响应用户的手势
            if(deltaY > 0 && scrollView.getScrollY() == 0) {
                pullDirection = PULL_DOWN;
                return true;
            } else if(deltaY < 0 && childView.getMeasuredHeight() <= getHeight() + scrollView.getScrollY()) {
                pullDirection = PULL_UP;
                return true;
            }
        }
        return false;
    }

    /**
     * 更新下拉刷新控件的状态
     * 
     * @param diff
     *            下滑的距离
     */
    private void updateHeaderState(int diff) {
        // Moves the margin, then changes the label and arrow only when the margin crosses a
        // boundary, so each flip runs once per crossing. At or below -headerHeight the state is
        // left as it is.
        int topMargin = updateHeaderMargin(diff);
        if (topMargin >= 0 && headerState != RELEASE_TO_REFRESH) {
            headerText.setText(R.string.pull_to_refresh_release_label);
            lastUpdatedView.setVisibility(View.VISIBLE);
            headerArrow.clearAnimation();
            headerArrow.startAnimation(flipUpAnimation);
            headerState = RELEASE_TO_REFRESH;
        } else if (topMargin < 0 && topMargin > -headerHeight && headerState != PULL_TO_REFRESH) {// 拖动时没有释放
            // The arrow flips back only when coming from the release state, not on the first drag
            // from the initial state.
            if (headerState == RELEASE_TO_REFRESH) {
                headerArrow.clearAnimation();
                headerArrow.startAnimation(flipDownAnimation);
            }
            headerText.setText(R.string.pull_to_refresh_pull_label);
            headerState = PULL_TO_REFRESH;
        }
    }

    /**
     * 更新上拉刷新控件的状态
     *
     * @param diff
     *            下滑的距离
     */

    private void updateFooterState(int diff) {
        // Same pattern for the footer. The release point is where the margin's size reaches
        // headerHeight + footerHeight, that is, where the footer is fully shown.
        int topMargin = updateHeaderMargin(diff);
        if (Math.abs(topMargin) >= headerHeight + footerHeight && footerState != RELEASE_TO_REFRESH) {
            footerText.setText(R.string.pull_to_refresh_footer_release_label);
            footerArrow.clearAnimation();
            footerArrow.startAnimation(flipUpAnimation);
            footerState = RELEASE_TO_REFRESH;
        } else if (Math.abs(topMargin) < headerHeight + footerHeight && footerState != PULL_TO_REFRESH) {// 拖动时没有释放
            if (footerState == RELEASE_TO_REFRESH) {
                footerArrow.clearAnimation();
                footerArrow.startAnimation(flipDownAnimation);
            }
            footerText.setText(R.string.pull_to_refresh_footer_pull_label);
            footerState = PULL_TO_REFRESH;
        }
    }

    /**
     * 更新下拉刷新控件的上边距
     * 
     * @param diff
     * @return
     */
    private int updateHeaderMargin(int diff) {
        // Applies 80% of diff to the header margin, clamps it between -(headerHeight +
        // footerHeight + 20) and 20, and returns the margin now in effect. Example: a margin of
        // -150 and a diff of 50 give -150 + 40 = -110.
        android.widget.LinearLayout.LayoutParams lp =
                (android.widget.LinearLayout.LayoutParams) headerView.getLayoutParams();
        float delta = 0.8f;
        float newHeaderTop = lp.topMargin + diff * delta;
        if(newHeaderTop > 20) {
            newHeaderTop = 20;
        }
        if(newHeaderTop < -(headerHeight + footerHeight + 20)) {
            newHeaderTop = -(headerHeight + footerHeight + 20);
        }
        // During a pull-up, a downward move is ignored while the margin's size is at most
        // headerHeight. During a pull-down, an upward move is ignored once the margin is at or
        // past the hidden position. In both cases the margin comes back unchanged.
        if (diff > 0 && pullDirection == PULL_UP
                && Math.abs(lp.topMargin) <= headerHeight) {
            return lp.topMargin;
        } else if(diff < 0 && pullDirection == PULL_DOWN && Math.abs(lp.topMargin) >= headerHeight) {
            return lp.topMargin;
        }
        // The int cast truncates toward zero: -150 + 0.8 becomes -149, but -150 - 0.8 becomes
        // -150, so a 1 px upward move at a negative margin leaves it where it was.
        lp.topMargin = (int)newHeaderTop;
        headerView.setLayoutParams(lp);
        invalidate();
        return lp.topMargin;
    }

    /**
     * 开始刷新
     * 
     */
    private void startHeaderRefresh() {
        // Puts the header fully in view at margin 0, swaps the arrow for the progress view and
        // records the start time. The listener is notified only after that, so it runs once the
        // refreshing state is in place.
        headerState = REFRESHING;
        setHeaderTopMargin(0);
        
        headerArrow.setVisibility(View.GONE);
        headerArrow.clearAnimation();
        // Clearing the image keeps the rotated arrow from showing; onHeaderRefreshComplete puts
        // headerArrowImage back.
        headerArrow.setImageDrawable(null);
        headerProgress.setVisibility(View.VISIBLE);
        
        headerText.setText(R.string.pull_to_refresh_refreshing_label);
        lastUpdatedText = dateFormat.format(new Date());
        lastUpdatedView.setText(lastUpdatedText);
        
        // INVISIBLE keeps the text and time taking up space, so the header's height does not
        // change while only the progress view shows.
        headerText.setVisibility(View.INVISIBLE);
        lastUpdatedView.setVisibility(View.INVISIBLE);


        if (headerListener != null) {
            headerListener.onHeaderRefresh(this);
        }
    }
    /**
     * 开始刷新
     *
     */
    private void startFooterRefresh() {
        footerState = REFRESHING;
        // Holds the margin where the footer is fully revealed, for example -250 for a 150 px
        // header and a 100 px footer.
        setHeaderTopMargin(-(headerHeight + footerHeight));

        footerArrow.setVisibility(View.GONE);
        footerArrow.clearAnimation();
        footerArrow.setImageDrawable(null);
        footerProgress.setVisibility(View.VISIBLE);

        footerText.setText(R.string.pull_to_refresh_footer_refreshing_label);

        footerText.setVisibility(View.INVISIBLE);

        if (footerListener != null) {
            footerListener.onFooterRefresh(this);
        }
    }
    /**
     * 下拉刷新完成：header弹回，箭头和文字复原，可以再次下拉
     */
    public void onHeaderRefreshComplete() {
        // Returns the header to the same snap-back position used on release, not to -headerHeight.
        // It also resets headerState, so canPullBy accepts drags again.
        setHeaderTopMargin(-headerHeight + AppUtil.dp2px(46f));
        headerArrow.setVisibility(View.VISIBLE);
        headerArrow.setImageDrawable(headerArrowImage);
        headerProgress.setVisibility(View.GONE);
        headerText.setText(R.string.pull_to_refresh_pull_label);
        headerText.setVisibility(View.VISIBLE);
        headerState = PULL_TO_REFRESH;
    }

    /**
     * 上拉刷新完成：footer收回，箭头和文字复原，可以再次上拉
     */
    public void onFooterRefreshComplete() {
        // The footer is shown only through the header margin, so hiding it means resetting that
        // margin to the same partly shown header position.
        setHeaderTopMargin(-headerHeight + AppUtil.dp2px(46f));
        footerArrow.setVisibility(View.VISIBLE);
        footerArrow.setImageDrawable(footerArrowImage);
        footerProgress.setVisibility(View.GONE);
        footerText.setText(R.string.pull_to_refresh_footer_pull_label);
        footerText.setVisibility(View.VISIBLE);
        footerState = PULL_TO_REFRESH;
    }

    /**
     * 设置下拉刷新的边界
     * 
     * @param topMargin
     *            上边距
     */
    public void setHeaderTopMargin(int topMargin) {
        // Sets the margin at once with no animation; the snap-back, refresh and completion
        // positions are all applied through here.
        android.widget.LinearLayout.LayoutParams lp =
                (android.widget.LinearLayout.LayoutParams) headerView.getLayoutParams();
        lp.topMargin = topMargin;
        headerView.setLayoutParams(lp);
        invalidate();
    }

    /**
     * 设置最后刷新的时间
     * 
     * @param label
     *            时间文本
     */
    public void setLastUpdated(CharSequence label) {
        // A null label hides the time line; any other label shows it, even while the header is out
        // of view.
        if (label != null) {
            lastUpdatedView.setVisibility(View.VISIBLE);
            lastUpdatedView.setText(label);
        } else {
            lastUpdatedView.setVisibility(View.GONE);
        }
    }

    /**
     * 得到header控件的上边距
     * 
     * @return
     */
    private int getHeaderTopMargin() {
        android.widget.LinearLayout.LayoutParams lp =
                (android.widget.LinearLayout.LayoutParams) headerView.getLayoutParams();
        return lp.topMargin;
    }

    /**
     * 设置在刷新时，可以调用的回调接口
     * 
     * @param headerListener
     */
    public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerListener) {
        this.headerListener = headerListener;
    }

    /**
     * 设置在刷新时，可以调用的回调接口
     *
     * @param footerListener
     */
    public void setOnFooterRefreshListener(OnFooterRefreshListener footerListener) {
        this.footerListener = footerListener;
    }

    /**
     * 修改下拉刷新使能状态
     * 
     * @param isEnabled
     */
    public void setHeaderRefreshEnabled(boolean isEnabled) {
        // Read by onInterceptTouchEvent on each move, so a change applies to the next drag check
        // and leaves a refresh that is already running alone.
        headerRefreshEnabled = isEnabled;
    }
    /**
     * 修改上拉刷新使能状态
     *
     * @param isEnabled
     */
    public void setFooterRefreshEnabled(boolean isEnabled) {
        // Off by default, and while it is off upward drags are never claimed, so the footer stays
        // out of view.
        footerRefreshEnabled = isEnabled;
    }

    @Override
    public void onClick(View v) {
        // Only clicks on the search area act. A StatService event named template_search with an
        // empty label is sent, then the search result screen is started from this view's context.
        if(v == searchLayout){
            StatService.onEvent(getContext(), "template_search", "");

            Intent intent = new Intent(getContext(), MySearchResultActivity.class);
            getContext().startActivity(intent);
        }
    }

    /**
     * 刷新回调接口
     *
     */
    public interface OnHeaderRefreshListener {
        /**
         * Called from startHeaderRefresh after the header shows its progress state; call
         * onHeaderRefreshComplete when the work is done.
         */
        public void onHeaderRefresh(MyPullToRefreshView view);
    }

    /**
     * 刷新回调接口
     *
     */
    public interface OnFooterRefreshListener {
        /**
         * Called from startFooterRefresh once the footer is pinned in view; call
         * onFooterRefreshComplete when the work is done.
         */
        public void onFooterRefresh(MyPullToRefreshView view);
    }

}
