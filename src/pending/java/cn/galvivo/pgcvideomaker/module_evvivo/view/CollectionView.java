/*
 * Builds on the Hippy list view with a CollectionAdapter, its own layout manager and its own
 * recycled view pool, and reports list state to scripts. When attached it adds a pre-draw listener
 * that sends initialListReady once items and child views exist. Scrolling runs the adapter's
 * scroll and exposure checks and an EndReachedChecker that sends onEndReached. Scroll events carry
 * edge positions and visible row frames in dp. setListData attaches the adapter, notifies it and
 * posts one layout pass, and the non-animated scroll-to methods also post a layout after they
 * jump.
 */
package cn.galvivo.pgcvideomaker.module_evvivo.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.common.HippyArray;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.uimanager.HippyViewEvent;
import com.tencent.mtt.hippy.uimanager.NativeGestureDispatcher;
import com.tencent.mtt.hippy.utils.LogUtils;
import com.tencent.mtt.hippy.utils.PixelUtil;
import com.tencent.mtt.hippy.views.list.HippyListView;
import com.tencent.mtt.supportui.views.recyclerview.RecyclerView;
import com.tencent.mtt.supportui.views.recyclerview.RecyclerViewBase;
import com.tencent.mtt.supportui.views.recyclerview.Scroller;

import java.util.ArrayList;

/**
 * Evvivo list view whose refresh, scrollbar and overscroll hooks do nothing; it adds initial-ready,
 * end-reached and exposure events.
 */
public class CollectionView extends HippyListView {

    /**
     * Comes from getAdapter in the constructor, and the cast needs that adapter to be a
     * CollectionAdapter, such as the one createAdapter builds.
     */
    public CollectionAdapter adapter;

    public Runnable layoutRunnable = null;
    /**
     * Becomes true after the first draw that has items and children; no code here sets it back, so
     * a later attach adds no new listener.
     */
    public boolean listReady = false;
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;
    public ViewTreeObserver viewTreeObserver = null;
    public EndReachedChecker endReachedChecker = new EndReachedChecker();

    public boolean loadingMore = false;
    public boolean indexScrolled = false;
    public boolean offsetScrolled = false;
    public boolean headerVisible = false;
    public boolean footerVisible = false;
    public NativeGestureDispatcher gestureDispatcher;
    public boolean scrollReportEnabled;
    public boolean exposureReportEnabled;
    public HippyArray refreshColors;
    public InitialListReadyEvent initialListReadyEvent;


    public CollectionView(Context context) {
        super(context);
        // Must come before any scrolling, because EndReachedChecker casts the layout manager to
        // CollectionViewLayoutManager.
        setLayoutManager(new CollectionViewLayoutManager(context));
        adapter = (CollectionAdapter) getAdapter();
        setRecycledViewPool(new CollectionRecycledViewPool());
        exposureReportEnabled = true;
        scrollReportEnabled = false;
        refreshColors = null;
        // Lets the adapter see list scroll callbacks alongside the scroll-state hooks below.
        addOnListScrollListener(adapter.getOnListScrollListener());
        setClipToPadding(false);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!listReady) {
            viewTreeObserver = getViewTreeObserver();
            if (preDrawListener == null) {
                preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Both counts must be above zero so the ready event waits until data is
                        // bound and rows are laid out; returning true lets every draw go ahead.
                        if (adapter.getItemCount() > 0 && getChildCount() > 0) {
                            // The listener removes itself, so the ready event is sent at most once
                            // per view.
                            viewTreeObserver.removeOnPreDrawListener(this);
                            listReady = true;
                            // Posting sends the event after the current draw pass has finished.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    getOnInitialListReadyEvent().send(CollectionView.this, null);
                                }
                            });
                        }
                        return true;
                    }
                };
            }
            // Removing first stops a second copy of the same listener being added when the view is
            // attached again before it is ready.
            viewTreeObserver.removeOnPreDrawListener(preDrawListener);
            viewTreeObserver.addOnPreDrawListener(preDrawListener);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Stops any fling before the view leaves the window.
        stopScroll();
        if (preDrawListener != null && viewTreeObserver != null) {
            // Both are null when the view was detached without ever being attached.
            viewTreeObserver.removeOnPreDrawListener(preDrawListener);
        }
        super.onDetachedFromWindow();
    }



    @Override
    public void onScrollStateChanged(int state, int newState) {
        super.onScrollStateChanged(state, newState);
        // The checks only run when an adapter is attached; they use the cached adapter field.
        if (this.getAdapter() != null) {
            CollectionAdapter recyclerAdapter = this.adapter;
            recyclerAdapter.checkScrollForReport();
            recyclerAdapter.checkExposureForReport(state, newState);
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Runs the end check on every scroll step, so onEndReached can fire in the middle of a
        // fling.
        endReachedChecker.checkEndReached(this, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        NativeGestureDispatcher dispatcher = gestureDispatcher;
        // The non-short-circuit | makes sure the gesture dispatcher always gets the event, even
        // when the list already handled it.
        return dispatcher != null ? handled | dispatcher.handleTouchEvent(event) : handled;
    }

    @Override
    public boolean isRefreshing() {
        return false;
    }

    public void startRefresh(int value) {

    }

    @Override
    public HippyMap generateScrollEvent() {
        // Adds edge positions, visible row indices and child frames to the base scroll event, all
        // in dp.
        HippyMap evvivoMap = super.generateScrollEvent();

        evvivoMap.pushDouble("startEdgePos", PixelUtil.px2dp(getOffsetY()));
        // With an offset of 300px and a height of 600px, endEdgePos is 900px turned into dp.
        evvivoMap.pushDouble("endEdgePos", PixelUtil.px2dp(getOffsetY()+getHeight()));
        HippyArray array = new HippyArray();
        evvivoMap.pushInt("firstVisibleRowIndex", getFirstVisibleItemPos());
        // This is first plus child count minus one, the last visible index; for example
        // first 4 with 3 children reports 6.
        evvivoMap.pushInt("lastVisibleRowIndex", getFirstVisibleItemPos() + getChildCountInItem() - 1);
        // A child that getChildAt returns as null is skipped, so visibleRowFrames can hold fewer
        // entries than the children counted.
        for (int i = 0; i < getChildCountInItem(); i++) {
            View childAt = getChildAt(i);
            if (childAt != null) {
                HippyMap map = new HippyMap();
                map.pushDouble("x", PixelUtil.px2dp(childAt.getX()));
                map.pushDouble("y", PixelUtil.px2dp(childAt.getY()));
                map.pushDouble("width", PixelUtil.px2dp(childAt.getWidth()));
                map.pushDouble("height", PixelUtil.px2dp(childAt.getHeight()));
                array.pushMap(map);
            }
        }
        evvivoMap.pushArray("visibleRowFrames",  array);

        return evvivoMap;
    }

    public void setRefreshEnabled(boolean enable) {

    }

    public boolean enableOnSrollReport() {
        return true;
    }

    public void setScrollbarEnabled(boolean enable) {

    }

    public void setFastScrollerEnabled(boolean enable) {

    }

    @Override
    public boolean changeUpOverScrollEnableOnComputeDxDy(int dx, int dy, boolean mFixScrollLeft, Scroller mFlicher, boolean awakenScrollBars, boolean changeOverScrollEnable) {
        // Returns the caller's flag unchanged, so this override leaves overscroll as it is.
        return changeOverScrollEnable;
    }

    public void setLiftEnabled(boolean enable) {

    }

    public void setPlaceHolderDrawableEnabled(boolean enable) {

    }

    @Override
    public void checkRefreshHeadOnFlingRun() {

    }

    public void setRefreshColors(HippyArray array) {
        this.refreshColors = array;
    }

    public void setEnableExposureReport(boolean enable) {
        adapter.setEnableExposureReport(enable);

    }

    @Override
    public void setGestureDispatcher(NativeGestureDispatcher dispatcher) {
        gestureDispatcher = dispatcher;
    }

    @Override
    public NativeGestureDispatcher getGestureDispatcher() {
        return gestureDispatcher;
    }

    public void scrollToContentOffset(double xOffset, double yOffset, boolean animated) {
        offsetScrolled = true;
        // With 100dp at density 2 (200px) and a current offset of 50px, the smooth scroll moves
        // 150px; the jump path instead asks for position 0 at offset -200px.
        if (animated) {
            // The animated path converts dp and scrolls by the distance from the current offset,
            // while the other path converts dp and negates it.
            smoothScrollBy(0, (int)PixelUtil.dp2px(yOffset) - getOffsetY());
        }
        else {
            scrollToPosition(0, (int)-PixelUtil.dp2px(yOffset));
            // The layout is posted so the requested position is applied on the next pass of the
            // message queue.
            post(() -> CollectionView.this.dispatchLayout());
        }
    }

    public void scrollToIndex(int xIndex, int yIndex, boolean animated) {
        indexScrolled = true;
        if (animated) {
            // The animated case uses the four-argument overload with a final argument of 0.
            scrollToIndex(xIndex, yIndex, true, 0);
        }
        else {
            // Jumps so that row yIndex is at offset 0, and xIndex is not used on this path.
            scrollToPosition(yIndex, 0);
            post(() -> CollectionView.this.dispatchLayout());
        }
    }

    @Override
    public void scrollToTopAtOnce() {
        super.scrollToTopAtOnce();
    }

    public void setPreloadItemNumber(int preloadItemNumber) {
        adapter.setPreloadItemNum(preloadItemNumber);
        // The same count goes to the adapter and to the checker, though isLastItemVisible reads
        // the adapter's value.
        endReachedChecker.setPreloadItemNum(preloadItemNumber);
    }

    public void setEnableScrollForReport(boolean enable) {
        adapter.setEnableScrollForReport(enable);
    }

    public void setRefreshPromptInfo(String refreshWord, int refreshWordAtttributesStart, int refreshWordAtttributesEnd, String refreshWordAtttributesUrl, int refreshWordAtttributesFontSize, int refreshWordAtttributesFontColor) {

    }

    public void setLoadingStatus(int status, String loadingStatusTexts) {
        adapter.setLoadingStatus(status, loadingStatusTexts);
    }

    @Override
    public void handleInTraversal(int eventType, int currentTraversalId, View sendView) {
        // Only event type 1001 starts the walk; all other types are ignored.
        if(eventType == 1001){
            // Walks every descendant of sendView depth first and does nothing at the leaf views.
            traversalChildViewForSkinChange(sendView);
        }
    }

    public void setCustomRefreshColor(int headerRefreshColor, int headerFLashBackGround, int footerRefreshColor) {

    }

    public static class EndReachedEvent extends HippyViewEvent {
        /**
         * Keeps the name it was built with next to the one passed to the base event.
         */
        public String eventName;

        public EndReachedEvent( String eventName) {
            super(eventName);
            this.eventName = eventName;
        }

        @Override
        public void send(View view, Object param) {
            super.send(view, param);
        }
    }

    public static class ExposureReportEvent extends HippyViewEvent {
        public int firstRowIndex;
        public int lastRowIndex;
        public int visibleX;
        public int visibleY;
        public int visibleWidth;
        public int visibleHeight;
        public HippyArray visibleRowFrames;

        // The first argument is not stored.
        public ExposureReportEvent(int dummy, int firstRowIndex, int lastRowIndex, int visibleX, int visibleY, int visibleWidth, int visibleHeight, HippyArray visibleRowFrames) {
            // The event name is fixed, and the constructor only stores the frame and index values
            // in public fields.
            super("onExposureReport");

            this.firstRowIndex = firstRowIndex;
            this.lastRowIndex = lastRowIndex;
            this.visibleX = visibleX;
            this.visibleY = visibleY;
            this.visibleWidth = visibleWidth;
            this.visibleHeight = visibleHeight;
            this.visibleRowFrames = visibleRowFrames;
        }
    }

    @Override
    public CollectionAdapter createAdapter(RecyclerView recyclerView, HippyEngineContext context) {
        return new CollectionAdapter(this, context);
    }

    public void startLoadMore() {
        // Status 1 goes to the adapter, and loadingMore stays true because no code here clears it.
        loadingMore = true;
        adapter.setLoadingStatus(1);
    }

    @Override
    public void checkNotifyFooterAppearWithFewChild(int listHeightWithNoFooter) {

    }

    // Sends "onEndReached" once each time the last item becomes visible.
    public class EndReachedChecker {

        /**
         * Written by setPreloadItemNum; the end check does not read it.
         */
        public int preloadItemNum = 0;
        /**
         * Holds the result of the last check, so an event goes out only when the result changes
         * from false to true.
         */
        public boolean endReachedNotified = false;

        public final boolean isLastItemVisible(CollectionView recyclerView, int deltaY) {
            boolean scrollToLastItem = false;
            CollectionViewLayoutManager layoutManager = (CollectionViewLayoutManager) recyclerView.getLayoutManager();
            // The result is -1 when nothing is visible, so an empty list with no items still
            // counts as at the end (-1 >= 0 - 1).
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            int totalItemCount = layoutManager.getItemCount();
            // Matches the trigger position or any beyond it: with preload 3 and 20 items index 17
            // and later count. A preload below 1 is treated as 1, meaning the last item.
            if (lastVisibleItemPosition >= totalItemCount - Math.max(adapter.getPreloadItemNum(), 1)) {
                scrollToLastItem = true;
            }
            LogUtils.d("CollectionView", "mPreloadItemNum: " + adapter.getPreloadItemNum()
                    + ", lastVisibleItemPosition: " + lastVisibleItemPosition
                    + ", scrollToLastItem: " + scrollToLastItem);

            return scrollToLastItem;
        }

        public void checkEndReached(CollectionView recyclerView, int deltaY) {
            boolean endReached = isLastItemVisible(recyclerView, deltaY);

            // The results false, true, true, false, true send events on the second and the fifth
            // scroll only; scrolling back out of range re-arms the check.
            if (!endReachedNotified && endReached) {
                new EndReachedEvent("onEndReached").send(recyclerView, null);
            }

            endReachedNotified = endReached;
        }

        public void setPreloadItemNum(int num) {
            preloadItemNum = num;
        }
    }

    /**
     * Called from the posted layoutRunnable so the layout runs on a later pass of the message
     * queue.
     */
    private void layoutView(CollectionView self) {
        self.dispatchLayout();
    }

    @Override
    public void setListData() {
        // Attaches the cached adapter on the first data load only.
        if (this.getAdapter() == null) {
            this.setAdapter(adapter);
        }

        adapter.notifyDataSetChanged();

        // The runnable is built once and reused, so the removeCallbacks below can find it.
        if (layoutRunnable == null) {
            layoutRunnable = new Runnable() {
                @Override
                public void run() {
                    layoutView(CollectionView.this);
                }
            };
        }
        // Dropping the pending post first means many setListData calls before the next pass give
        // just one layout.
        removeCallbacks(layoutRunnable);
        post(layoutRunnable);
    }

    public final void traversalChildViewForSkinChange(View view){
        if(view instanceof ViewGroup){
            int childCount = ((ViewGroup) view).getChildCount();
            for(int i= 0; i< childCount; i++){
                traversalChildViewForSkinChange(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Built on first use; later ready events reuse the same object.
     */
    private InitialListReadyEvent getOnInitialListReadyEvent() {
        if (initialListReadyEvent == null) {
            initialListReadyEvent = new InitialListReadyEvent("initialListReady");
        }
        return initialListReadyEvent;
    }

    public static class InitialListReadyEvent extends HippyViewEvent {
        public InitialListReadyEvent(String name) {
            super(name);
        }
    }

    // When a type's scrap heap is full, the oldest holder is dropped and handed to the adapter.
    public static class CollectionRecycledViewPool extends RecyclerViewBase.RecycledViewPool {
        @Override
        public void putRecycledView(RecyclerViewBase.ViewHolder scrap, RecyclerViewBase.Adapter adapter) {
            final int viewType = scrap.getItemViewType();
            final ArrayList<RecyclerViewBase.ViewHolder> scrapHeap = getScrapHeapForType(viewType);
            // When the heap for this view type is at or above its limit, the oldest holder at
            // index 0 is evicted to make room.
            if (mMaxScrap.get(viewType) <= scrapHeap.size()) {
                RecyclerViewBase.ViewHolder svh = scrapHeap.get(0);
                scrapHeap.remove(0);
                // The adapter is told only about evicted holders that are ViewHolderWrapper
                // instances.
                if (adapter instanceof RecyclerViewBase.Adapter && svh instanceof RecyclerView.ViewHolderWrapper) {
                    RecyclerView.ViewHolderWrapper rvwSvh = (RecyclerView.ViewHolderWrapper) svh;
                    ((CollectionAdapter) adapter).onViewAbandonHelper(rvwSvh);
                }
            }

            // Clearing the position, old position, item id and the shared-pool flags means a
            // reused holder brings no state from its old slot.
            scrap.mPosition = Integer.MIN_VALUE;
            scrap.mOldPosition = Integer.MIN_VALUE;
            scrap.mItemId = -1L;
            scrap.clearFlagsForSharedPool();
            scrapHeap.add(scrap);
        }
    }


}
