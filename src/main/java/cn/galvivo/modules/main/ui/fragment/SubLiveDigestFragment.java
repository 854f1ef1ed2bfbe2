/*
 * Shows one live category as two switchable two-column lists, "rec" and "new", each with a banner
 * header, plus a followed-live strip and a sliding tip bar. Loading only happens while the page is
 * visible and its views exist. loadData checks both conditions and then auto-refreshes the list
 * chosen by digestMode. firstLoad, userVisible and lastRefreshTime decide whether showing the page
 * reloads at once, reloads only after a minute, or does nothing. EventBus refresh events and the
 * start, stop and visibility callbacks drive the same paths and pause or resume both adapters and
 * banners together.
 */
package cn.galvivo.modules.main.ui.fragment;

import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.DigestBanner;
import cn.galvivo.bean.StationHot;
import cn.galvivo.consts.Settings;
import cn.galvivo.modules.main.model.bean.RefreshMainTabEventEntity;
import cn.galvivo.modules.main.model.bean.event.RefreshMainTabEvent;
import cn.galvivo.modules.main.ui.adapter.LiveListAdapter;
import cn.galvivo.modules.main.ui.views.FollowedLivingView;
import cn.galvivo.ui.view.BlankView;
import cn.galvivo.ui.view.DigestLiveBannerView;
import cn.galvivo.ui.view.v4.XBaseView;
import cn.galvivo.ui.view.v4.listener.XBaseViewListener;
import cn.galvivo.util.AppUtil;
import analytics2.StatUtil;
import cn.galvivo.util.MyPreference;
import app.util2.StringUtil;
import state.FragmentState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class SubLiveDigestFragment extends BaseFragment implements FollowedLivingView.FollowedLivingCallback, View.OnClickListener {
    XBaseView digestListView;
    XBaseView newListView;
    String digestKey;
    String newKey;
    DigestLiveBannerView digestBanner;
    DigestLiveBannerView newBanner;
    BlankView blankView;
    LiveListAdapter digestAdapter;
    LiveListAdapter newAdapter;
    /**
     * Chooses which list refreshCurrentList and the followed-view key act on; it starts on the
     * digest list, the only one visible at first.
     */
    boolean digestMode = true;
    StationHot digestStation;
    StationHot newStation;
    int pageSize = 20;
    String categoryId;
    String categoryName;
    FollowedLivingView followedView;
    TextView tipText;
    boolean needRefresh;
    /**
     * Starts at construction time and is reset on each stale reload and each time the page is
     * hidden, so staleness is measured from those moments.
     */
    private long lastRefreshTime = System.currentTimeMillis();
    private LinearLayout newBannerLayout;
    private LinearLayout digestBannerLayout;
    /**
     * Worked out once when the fragment is built: true only when home mode is 1 and the saved main
     * page index is 2.
     */
    private boolean openOnMainTab = Settings.getInstance().getHomeMode() == 1 && (MyPreference.INSTANCE.getMainPageIndex() == 2);
    private boolean userVisible;
    // Set until the first load triggered by becoming visible has run
    private boolean firstLoad = true;
    /**
     * Set in every onStop and cleared only by a resume that actually refreshes the followed view,
     * so a skipped resume leaves it pending.
     */
    private boolean pausedByStop;

    private RelativeLayout tipLayoutView;
    private Button closeButton;
    private View noticeView;

    public SubLiveDigestFragment() {
    }

    Handler handler = new Handler(Looper.getMainLooper());
    private Runnable exposureTask = new ExposureTask(this);

    /**
     * Reports the digest banner's route objects as one list string, unless the banner's visible
     * rect has a top of 0.
     */
    final void reportBannerExposure() {
        Rect rect = new Rect();
        digestBanner.getGlobalVisibleRect(rect);
        // A top of 0 is treated as the banner not being on screen, so nothing is reported.
        if (0 == rect.top) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        List<String> stringList = new ArrayList<>();
        if (null != digestBanner.banners && digestBanner.banners.size() != 0) {
            for (int i = 0; i < digestBanner.banners.size(); i++) {
                stringList.add(digestBanner.banners.get((i)).getRouteObj().toString());
            }
        }
        params.put("array", stringList.toString());
        StatUtil.onEvent(52102001, params);
        Log.d("banner_exposure", params.toString());
    }

    private void hideTip() {
        // Slides the tip up by 36dp over 150 ms; the listener is added after start, which still
        // works because the animation runs on later frames.
        ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(tipText, "translationY", 0.0F, AppUtil.dp2px(-36.0F));
        hideAnimator.setDuration(150);
        hideAnimator.setInterpolator(new LinearInterpolator());
        hideAnimator.start();

        hideAnimator.addListener(new TipAnimatorListener(this));
    }

    // Reloads only when the last refresh is more than a minute old
    private void refreshIfStale() {
        long previousTime = lastRefreshTime;
        long nowTime = System.currentTimeMillis();
        // Math.abs makes a clock moved back by more than a minute count as stale too. For example,
        // hidden at t and shown at t+90 s reloads, while t+30 s does not.
        if (Math.abs(previousTime - nowTime) > 60 * 1000) {
            loadData(null, true, false);
            lastRefreshTime = System.currentTimeMillis();
        }
    }

    final void showTip() {
        // Made visible before sliding, so the tip moves down from 36dp above into place instead of
        // appearing at its final position.
        tipText.setVisibility(View.VISIBLE);
        ObjectAnimator showAnimator = ObjectAnimator.ofFloat(tipText, "translationY", AppUtil.dp2px(-36.0F), 0.0F);
        showAnimator.setDuration(150);
        showAnimator.setInterpolator(new LinearInterpolator());
        showAnimator.start();
    }

    /**
     * Does nothing if the chosen list is already refreshing, so repeated triggers do not restart a
     * load.
     */
    private void refreshCurrentList() {
        if (digestMode) {
            if (!digestListView.isRefreshing())
                digestListView.autoRefresh();
        } else {
            if (!newListView.isRefreshing())
                newListView.autoRefresh();
        }
    }

    @Override
    public JSONObject getPageProperties() {
        JSONObject params = new JSONObject();
        try {
            params.put("title", categoryName);
            params.put("category_id", categoryId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    public void onLazyLoad() {
        // The "refresh" argument decides whether a lazy load refreshes the list at all.
        if (needRefresh)
            refreshCurrentList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_cancel:
                tipLayoutView.setVisibility(View.GONE);
                break;
            case R.id.tip_text:
                hideTip();
                refreshCurrentList();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Needs the arguments bundle set by newInstance; without it getArguments returns null
        // here.
        categoryId = bundle.getString("id");
        needRefresh = bundle.getBoolean("refresh");
        categoryName = bundle.getString("name");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.subfragment_digest, container, false);
        // Paired with the unregister in onDestroyView; each new view registers again, and EventBus
        // rejects a second registration of the same subscriber.
        EventBus.getDefault().register(this);
        tipLayoutView = (RelativeLayout) view.findViewById(R.id.rl_notice);
        closeButton = (Button) view.findViewById(R.id.iv_cancel);
        closeButton.setOnClickListener(this);
        noticeView = view.findViewById(R.id.notice);
        blankView = (BlankView) view.findViewById(R.id.blank_view);
        blankView.setPullRefreshEnable(true);
        digestListView = (XBaseView) view.findViewById(R.id.digest_list);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        digestListView.getRecyclerView().setLayoutManager(layoutManager);
        // Both lists get a negative 3dp side padding, and their item decorations are passed this
        // fragment.
        digestListView.getRecyclerView().setPadding(-AppUtil.dp2px(3.0F), 0, -AppUtil.dp2px(3.0F), 0);
        digestListView.getRecyclerView().addItemDecoration(new DigestItemDecoration(this));
        // Both listeners are field initializers, so they already exist when the adapters are built
        // here.
        digestAdapter = new LiveListAdapter(getActivity(), digestListView, digestListener, "直播", "rec");
        digestListView.setUnifyListener(digestAdapter);
        blankView.setXRefreshViewListener(digestAdapter);

        digestBanner = new DigestLiveBannerView(getContext());
        digestListView.getRecyclerView().setHasFixedSize(true);
        // Each list gets its own banner as a header; setType and the click listener on a different
        // sub-layout set the two apart.
        digestListView.getItemAdapter().addHeaderView(digestBanner, digestListView.getRecyclerView());
        digestBannerLayout = digestBanner.digestLayout;
        digestBanner.setType(true);
        digestBannerLayout.setOnClickListener(new DigestBannerClickListener(this));

        newListView = (XBaseView) view.findViewById(R.id.new_list);
        // Only the digest list is shown at first, in line with digestMode starting true.
        newListView.setVisibility(View.GONE);
        StaggeredGridLayoutManager layoutManager2 = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        newListView.getRecyclerView().setLayoutManager(layoutManager2);
        newListView.getRecyclerView().setPadding(-AppUtil.dp2px(3.0F), 0, -AppUtil.dp2px(3.0F), 0);
        newListView.getRecyclerView().addItemDecoration(new NewItemDecoration(this));
        newAdapter = new LiveListAdapter(getActivity(), newListView, newListener, "直播", "new");
        newListView.setUnifyListener(newAdapter);

        newBanner = new DigestLiveBannerView(getContext());
        newListView.getRecyclerView().setHasFixedSize(true);
        newListView.getItemAdapter().addHeaderView(newBanner, newListView.getRecyclerView());
        newBannerLayout = newBanner.newLayout;
        newBanner.setType(false);
        newBannerLayout.setOnClickListener(new NewBannerClickListener(this));

        followedView = (FollowedLivingView) view.findViewById(R.id.followed_view);
        followedView.setCallBack(this);
        tipText = (TextView) view.findViewById(R.id.tip_text);
        tipText.setOnClickListener(this);

        newListView.getRecyclerView().addOnScrollListener(new NewScrollListener(this));
        digestListView.getRecyclerView().addOnScrollListener(new DigestScrollListener(this));

        // When the app opens on this tab and the page is visible, data loads right away and
        // firstLoad is cleared, so becoming visible later does not load again.
        // Also when the pager showed the page before making its view (loadData waited)
        if (openOnMainTab || userVisible) {
            loadData(null, true, false);
            firstLoad = !userVisible;
        }
        // Runs once per view creation, before the first layout pass, as well as through the task
        // posted in onStart.
        reportBannerExposure();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null checks cover a fragment destroyed before its view was ever made.
        if (digestAdapter != null)
            digestAdapter.release();
        if (newAdapter != null)
            newAdapter.release();
        if (followedView != null)
            followedView.release();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(RefreshMainTabEventEntity event) {
        // Only main tab index 2 applies: this event reloads only when stale, while
        // RefreshMainTabEvent reloads every time (still only if visible).
        if (event.getIndex() == 2) {
            refreshIfStale();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveRefreshMainTabEvent(RefreshMainTabEvent event) {
        if (event.getIndex() == 2 ) {
            loadData(null, true, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setAdaptersActive(true);
        if (pausedByStop) {
            // The followed view is refreshed only when the page is visible and its category name
            // contains the stations_hot string; otherwise the stop stays pending for a later
            // resume.
            if (getUserVisibleHint() && categoryName.contains(MyApplication.getResString(R.string.stations_hot))) {
                pausedByStop = false;
                // The followed view follows whichever list is active, using that list's key.
                followedView.setKey(digestMode ? digestKey : newKey);
                if (followedView != null) {
                    followedView.refresh();
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Posted on each start and removed on each stop, so no exposure task stays queued while
        // the fragment is stopped.
        handler.post(exposureTask);

    }

    @Override
    public void onStop() {
        super.onStop();
        pausedByStop = true;
        setAdaptersActive(false);
        handler.removeCallbacks(exposureTask);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        userVisible = isVisibleToUser;
        // Adapters and banners follow visibility here as well as in the resume and stop callbacks.
        setAdaptersActive(isVisibleToUser);
        if (isVisibleToUser) {
            super.onResume();
            // The first time the page becomes visible it loads at once; after that it reloads only
            // if more than a minute has passed since it was hidden.
            if (firstLoad) {
                loadData(null, true, false);
                firstLoad = false;
            } else {
                refreshIfStale();
            }
        } else {
            // Stamping the time on hide makes refreshIfStale count from when the page was last
            // left.
            lastRefreshTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onTipChanged(String text) {
        if (StringUtil.isNotEmpty(text)) {
            if (tipText.getVisibility() != View.VISIBLE) {
                showTip();
            }
            tipText.setText(text);
        } else {
            if (tipText.getVisibility() == View.VISIBLE) {
                hideTip();
            }
        }
    }

    /**
     * Every target is null-checked because this runs from setUserVisibleHint, which can be called
     * before onCreateView has built the views.
     */
    public void setAdaptersActive(boolean active) {
        if (active) {
            if (digestAdapter != null) {
                digestAdapter.onActive();
            }
            if (digestBanner != null) {
                digestBanner.resume();
            }
            if (newAdapter != null) {
                newAdapter.onActive();
            }
            if (newBanner != null) {
                newBanner.resume();
            }
        } else {
            if (digestAdapter != null) {
                digestAdapter.onInactive();
            }
            if (digestBanner != null) {
                digestBanner.pause();
            }
            if (newAdapter != null) {
                newAdapter.onInactive();
            }
            if (newBanner != null) {
                newBanner.pause();
            }
        }
    }

    public static SubLiveDigestFragment newInstance(String id, String name, boolean refresh) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("name", name);
        bundle.putBoolean("refresh", refresh);
        SubLiveDigestFragment fragment = new SubLiveDigestFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void loadData(FragmentState options, boolean first, boolean refresh) {
        // Both guards drop the request instead of queuing it; onCreateView and setUserVisibleHint
        // call it again once both hold.
        if (!userVisible) return;
        // A pager shows its page before it makes the page's view; the lists then load when the view
        // is made
        if (digestListView == null) return;

        super.loadData(options, first, refresh);
        refreshCurrentList();
    }

    XBaseViewListener digestListener = new DigestListener(this);
    XBaseViewListener newListener = new DigestLoadListener(this);

}
