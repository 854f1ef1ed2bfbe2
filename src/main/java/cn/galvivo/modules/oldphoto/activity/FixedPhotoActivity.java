/*
 * Shows the user's repaired photo groups as a list, fetched from getFixedPhotoList in pages of 20
 * keyed by a seq cursor. A top-bar button opens ChooseOldPhotoActivity to pick photos for sharing.
 * loadPage sends the request and renderEntity applies the answer by mode: 1 replaces the list and
 * jumps to the top, 2 appends, and 3 replaces the list and scrolls to the adapter's selected
 * position. Pull-to-refresh, the retry button, the scroll listener and the activity-result path
 * share lastSeq, loading and noMoreData, and reset the cursor to 0 before any full reload.
 */
package cn.galvivo.modules.oldphoto.activity;

import app.network.RxSchedulerTransformer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import analytics2.StatUtil;

import api.ApiClient;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.main.model.bean.FixedPhotoListBean;
import cn.galvivo.modules.main.model.bean.FixedPhotoListEntity;
import cn.galvivo.modules.main.ui.adapter.FixedPhotoAdapter;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.util.LogUtil;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import navigation.PushJumpHandler;

/**
 * 完成修复的照片
 */

public class FixedPhotoActivity extends BaseActivity {

    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public TopBar topBar;
    public FixedPhotoAdapter adapter;
    public View errorView;
    public View emptyView;
    public View loadingView;
    /**
     * Set when a request starts and cleared in onNext or onError; refresh, retry and load-more do
     * nothing while it is true.
     */
    public boolean loading = false;
    /**
     * Once the scroll listener sets this, no further load-more is tried until a full reload clears
     * it.
     */
    public boolean noMoreData = false;
    /**
     * Cursor passed to getFixedPhotoList: 0 for the first page, otherwise the seq of the last
     * photo rendered, or -1 after a response without data.
     */
    public int lastSeq = 0;
    public FixedPhotoListEntity lastEntity;


    /**
     * Ignored while a request is pending; that request's callback stops the refresh spinner.
     */
    private void refreshPhotos() {
        if (!loading) {
            lastSeq = 0;
            noMoreData = false;
            loadPage(1);
        }
    }

    public static void showActivity(Context context) {
        showActivityInNewTask(context, false);
    }

    /**
     * With needNewTask true the intent is passed to PushJumpHandler.launchIntent; otherwise it is
     * started from the given context as is.
     */
    public static void showActivityInNewTask(Context context, boolean needNewTask) {
        Intent intent = new Intent(context, FixedPhotoActivity.class);
        if (needNewTask) {
            PushJumpHandler.launchIntent(context, intent);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fixed_photo_activity);
        initView();
        // Runs after initView, because this first request's callbacks use the views looked up
        // there.
        loadPage(1);
    }


    /**
     * A successful result for request code 100 reloads from the first page in mode 3, scrolling to
     * the adapter's selected position; the request is sent even if another one is still pending.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //刷新照片列表
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            lastSeq = 0;
            noMoreData = false;
            loadPage(3);
        }
    }

    public final void initView() {
        topBar = findViewById(R.id.topBar);
        topBar.setRightBtnTextColor(ContextCompat.getColor(this, R.color.highlight));
        topBar.getRightBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Opens the picker with a plain startActivity, so this screen receives no result
                // from it.
                StatUtil.onEvent(63014002);
                ChooseOldPhotoActivity.showActivity(activity);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        adapter = new FixedPhotoAdapter(this, new ArrayList<>());
        recyclerView.setAdapter(adapter);
        errorView = findViewById(R.id.errorView);
        errorView.findViewById(R.id.refreshView).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Retrying resets the cursor so the first page is requested again.
                if (!loading) {
                    lastSeq = 0;
                    noMoreData = false;
                    loadPage(1);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        emptyView = findViewById(R.id.emptyView);
        loadingView = findViewById(R.id.loadingView);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            refreshPhotos();
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public boolean scrolledDown = false;
            public View firstChildView;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Load-more is considered only when the list has items, no request is pending,
                // paging has not ended and scrolling has come to rest.
                if (adapter != null && adapter.getItemCount() != 0 && FixedPhotoActivity.this.loading == false && !noMoreData) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        int itemCount = manager.getItemCount();
                        int lastVisibleItem = manager.findLastVisibleItemPosition();
                        int loadMoreThreshold = 8;
                        // Fires within 8 items of the end: with 40 items, a last visible position
                        // of 31 gives 31 >= 32, which is false, while 32 triggers a check.
                        boolean reachBottom = lastVisibleItem >= itemCount - loadMoreThreshold;
                        if (reachBottom) {
                            if (scrolledDown && adapter != null) {
                                FixedPhotoListBean listBean = adapter.getData().get(adapter.getData().size() - 1);
                                List<FixedPhotoListBean.FixedPhoto> photos = listBean.photos;
                                // The seq of the adapter's last photo must equal lastSeq and must
                                // not be 0; after an empty response lastSeq is -1, so any other
                                // seq ends paging with a toast.
                                int currSeq = photos.get(photos.size() - 1).seq;
                                if (currSeq == lastSeq && currSeq != 0) {
                                    loadPage(2);
                                } else {
                                    noMoreData = true;
                                    Toast.makeText(MyApplication.getAppContext(), "没有更多数据了～", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only a downward or zero step counts, so scrolling back up and then resting never
                // triggers load-more.
                scrolledDown = dy >= 0;
                if (recyclerView != null && recyclerView.getChildCount() > 0) {
                    firstChildView = recyclerView.getChildAt(0);
                }
                int position = 0;
                if (firstChildView != null) {
                    position = recyclerView.getChildLayoutPosition(firstChildView);
                }
                // Enables pull-to-refresh only while adapter position 0 is the first child and its
                // top is at or below the list's top edge.
                swipeRefreshLayout.setEnabled((position == 0 && firstChildView.getTop() >= 0));
            }
        });
    }

    /**
     * Always requests with the current lastSeq and a limit of 20; callers wanting a full reload
     * must set lastSeq to 0 first.
     */
    public final void loadPage(final int page) {
        loading = true;
        int limit = 20;
        ApiClient.getInstance().getOrCreateApiService().getFixedPhotoList(lastSeq, limit)
                .compose(new RxSchedulerTransformer<FixedPhotoListEntity>())
                .subscribe(new Observer<FixedPhotoListEntity>() {

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        addSubscribe(d);
                    }

                    @Override
                    public void onNext(@NonNull FixedPhotoListEntity fixedPhotoListEntity) {
                        loading = false;
                        swipeRefreshLayout.setRefreshing(false);
                        lastEntity = fixedPhotoListEntity;
                        if (fixedPhotoListEntity != null) {
                            renderEntity(fixedPhotoListEntity, page);
                        } else {
                            showErrorView();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        loading = false;
                        swipeRefreshLayout.setRefreshing(false);
                        LogUtil.log("zxy", e.getLocalizedMessage());
                        showErrorView();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Hides the loading and error views first. For a non-empty page the cursor moves to the seq of
     * the last photo in the last group, and stays unchanged if that group has no photos.
     */
    public final void renderEntity(FixedPhotoListEntity fixedPhotoListEntity, int page) {
        LogUtil.log("zxy", fixedPhotoListEntity.toString());
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        List<FixedPhotoListBean> data = fixedPhotoListEntity.data;
        if (data != null && data.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            if (page == 1) {
                adapter.setInviteInfo(fixedPhotoListEntity);
                adapter.setData(data);
                recyclerView.scrollToPosition(0);
            } else if (page == 3) {
                adapter.setInviteInfo(fixedPhotoListEntity);
                adapter.setData(data);
                recyclerView.smoothScrollToPosition(adapter.getSelectedPosition());
            } else {
                adapter.appendData(data);
            }
            FixedPhotoListBean listBean = data.get(data.size() - 1);
            List<FixedPhotoListBean.FixedPhoto> photos = listBean.photos;
            if (photos != null && photos.size() > 0) {
                lastSeq = photos.get(photos.size() - 1).seq;
            }
            for (FixedPhotoListBean bean : data) {
                LogUtil.log("zxy", bean.toString());
            }
        } else {
            // With no data the cursor becomes -1, so scrolling stops requesting pages. Modes 1 and
            // 3 also empty the adapter, while an empty append does not. The empty message replaces
            // the list if the adapter counts at most 2 items in mode 3, or at most 1 in the other
            // modes.
            lastSeq = -1;
            if (page != 2) {
                adapter.getData().clear();
                adapter.notifyDataSetChanged();
            }
            if (page == 3 && adapter.getItemCount() <= 2) {
                emptyView.setVisibility(View.VISIBLE);
                ((TextView) emptyView.findViewById(R.id.textView)).setText("暂无数据，快去修复照片吧～");
                recyclerView.setVisibility(View.GONE);
            } else {
                if (adapter.getItemCount() <= 1) {
                    emptyView.setVisibility(View.VISIBLE);
                    ((TextView) emptyView.findViewById(R.id.textView)).setText("暂无数据，快去修复照片吧～");
                    recyclerView.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * Only the error view is shown; the list's visibility and data stay as they were.
     */
    public final void showErrorView() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

}
