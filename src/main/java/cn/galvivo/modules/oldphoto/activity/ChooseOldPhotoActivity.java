/*
 * Lists the user's repaired photo groups so that some can be picked and shared. The groups come
 * from getFixedPhotoList in pages of 20, keyed by a seq cursor. loadPage sends the request and
 * renderEntity applies the answer in one of three modes: 1 replaces the list and jumps to the top,
 * 2 appends, and 3 replaces the list and scrolls to the adapter's selected position.
 * Pull-to-refresh, the retry button, the scroll listener and the activity-result path all share
 * lastSeq, loading and noMoreData, and each full reload resets the cursor first. The adapter
 * reports the selection through changRightBtn, the top bar's right button turns it into a share
 * request, and any ShareClickEvent closes the page.
 */
package cn.galvivo.modules.oldphoto.activity;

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

import app.network.RxSchedulerTransformer;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.eventbus.ShareClickEvent;
import cn.galvivo.modules.main.model.bean.FixedPhotoListBean;
import cn.galvivo.modules.main.model.bean.FixedPhotoListEntity;
import cn.galvivo.modules.main.model.bean.RequestShareBody;
import cn.galvivo.modules.oldphoto.adapter.ChooseOldPhotoAdapter;
import cn.galvivo.ui.activity.CommonShareActivity;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import navigation.PushJumpHandler;

/**
 * 选择老照片页面
 */

public class ChooseOldPhotoActivity extends BaseActivity implements ChooseOldPhotoAdapter.SelectionListener {

    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public TopBar topBar;
    public ChooseOldPhotoAdapter adapter;
    public View errorView;
    public View emptyView;
    public View loadingView;
    /**
     * Set when loadPage sends a request and cleared only in onNext or onError; refresh, retry and
     * load-more do nothing while it is true.
     */
    public boolean loading = false;
    /**
     * Set by the scroll listener when the cursor shows nothing is left; every full reload clears
     * it so paging can resume.
     */
    public boolean noMoreData = false;
    /**
     * Paging cursor sent as the first argument of getFixedPhotoList: 0 asks for the start, a
     * positive value is the seq of the last photo rendered, and -1 records that the last response
     * had no data.
     */
    public int lastSeq = 0;
    public FixedPhotoListEntity lastEntity;


    /**
     * Ignored while a request is pending; that request's own callback then stops the refresh
     * spinner.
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
     * With needNewTask true the intent goes through PushJumpHandler.launchIntent; otherwise it is
     * started directly from the given context.
     */
    public static void showActivityInNewTask(Context context, boolean needNewTask) {
        Intent intent = new Intent(context, ChooseOldPhotoActivity.class);
        if (needNewTask) {
            PushJumpHandler.launchIntent(context, intent);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Called by the adapter when the selection changes; stores the list for the share button and
     * puts its size in the label, e.g. three selected gives "分享 （3）", while null or empty gives
     * plain "分享".
     */
    @Override
    public void changRightBtn(List<FixedPhotoListBean.FixedPhoto> photoList) {
        fixedPhotos = photoList;
        if (photoList != null && photoList.size() > 0) {
            topBar.setRightBtnText("分享 （" + photoList.size() + "）");
        } else {
            topBar.setRightBtnText("分享");
        }
    }

    /**
     * Selection as last reported through changRightBtn; null until the adapter first reports.
     */
    public List<FixedPhotoListBean.FixedPhoto> fixedPhotos;
    public static final String OLD_PHOTO_FIXED_LIST = "old_photo_fixed_list";

    /**
     * initView must run before loadPage because the response callbacks use the views it looks up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_old_photo_activity);
        initView();
        loadPage(1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView; EventBus rejects registering the same
        // subscriber twice, so initView must run only once per instance.
        EventBus.getDefault().unregister(this);
    }


    /**
     * Runs on the main thread and closes the picker for any ShareClickEvent posted, whatever it
     * carries.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShareClickEvent shareClickEvent) {
        LogUtil.log("ChooseOldPhotoActivity--", "ShareClickEvent");
        finish();
    }

    /**
     * A successful result for request code 100 reloads from the first page in mode 3, keeping the
     * scroll near the selected position; unlike refreshPhotos this sends the request even if one
     * is already pending.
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
        //添加eventbus订阅者
        EventBus.getDefault().register(this);
        topBar = findViewById(R.id.topBar);
        topBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                StatUtil.onEvent(63014003);
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        topBar.setRightBtnTextColor(ContextCompat.getColor(this, R.color.highlight));
        topBar.getRightBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // With nothing selected only a toast appears; otherwise the task_id of each
                // selected photo is collected in list order and sent with kind "old_photo" and
                // place OLD_PHOTO_FIXED_LIST to CommonShareActivity.
                if (fixedPhotos != null && fixedPhotos.size() > 0) {
                    RequestShareBody body = new RequestShareBody();
                    ArrayList<String> photosArray = new ArrayList<>();
                    body.kind = "old_photo";
                    body.place = OLD_PHOTO_FIXED_LIST;
                    for (int i = 0; i < fixedPhotos.size(); i++) {
                        photosArray.add(fixedPhotos.get(i).task_id);
                    }
                    StatUtil.onEvent(63014005);
                    CommonShareActivity.Companion.launch(activity, body, "" , photosArray);
                } else {
                    ToastUtils2.showShortToast("至少选择1张照片分享");
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        // Starts empty and is filled by renderEntity; setListener routes selection changes back to
        // changRightBtn.
        adapter = new ChooseOldPhotoAdapter(this, new ArrayList<FixedPhotoListBean>());
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        errorView = findViewById(R.id.errorView);
        errorView.findViewById(R.id.refreshView).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Same reset as refreshPhotos, so a retry fetches the first page again.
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
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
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
                if (adapter != null && adapter.getItemCount() != 0 && ChooseOldPhotoActivity.this.loading == false && !noMoreData) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        int itemCount = manager.getItemCount();
                        int lastVisibleItem = manager.findLastVisibleItemPosition();
                        int loadMoreThreshold = 8;
                        // Fires within 8 items of the end: with 20 items, resting with position 12
                        // as the last visible one gives 12 >= 12, so the next page is considered.
                        boolean reachBottom = lastVisibleItem >= itemCount - loadMoreThreshold;
                        if (reachBottom) {
                            if (scrolledDown && adapter != null) {
                                // The seq of the last photo in the adapter's last group must equal
                                // lastSeq and be neither 0 nor -1, otherwise paging stops with a
                                // toast until a reload; if that group has no photos, lastSeq
                                // itself is used, so the result depends only on the cursor.
                                FixedPhotoListBean listBean = adapter.getData().get(adapter.getData().size() - 1);
                                List<FixedPhotoListBean.FixedPhoto> photos = listBean.photos;
                                int currSeq = photos != null && photos.size() > 0 ? photos.get(photos.size() - 1).seq : lastSeq;
                                if (currSeq == lastSeq && currSeq != 0 && currSeq != -1) {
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
                // Pull-to-refresh is enabled only while adapter position 0 is the first laid-out
                // child and its top edge is not above the list, that is, when the list is scrolled
                // fully to the top.
                swipeRefreshLayout.setEnabled((position == 0 && firstChildView.getTop() >= 0));
            }
        });
    }

    /**
     * Always requests with the current lastSeq and a limit of 20, so a caller wanting a full
     * reload sets lastSeq to 0 first.
     */
    public final void loadPage(final int page) {
        int limit = 20;
        loading = true;
        ApiClient.getInstance().getOrCreateApiService().getFixedPhotoList(lastSeq, limit)
                .compose(new RxSchedulerTransformer<>())
                .subscribe(new Observer<FixedPhotoListEntity>() {

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        addSubscribe(d);
                    }

                    @Override
                    public void onNext(@NonNull FixedPhotoListEntity fixedPhotoListEntity) {
                        // The refresh spinner is stopped on any delivered result, including a null
                        // entity. The error path stops it as well.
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
                        LogUtil.log("zxy", e.getLocalizedMessage());
                        loading = false;
                        swipeRefreshLayout.setRefreshing(false);
                        showErrorView();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Hides the loading and error views first. A non-empty page moves lastSeq to the seq of the
     * last photo in its last group, and the cursor keeps its old value if that group has no
     * photos.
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
            // An empty page sets the cursor to -1 so the scroll listener stops paging. Modes 1 and
            // 3 also clear the list, while an empty append keeps what is shown. The empty message
            // then replaces the list when the adapter counts at most 2 items in mode 3, or at most
            // 1 otherwise.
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
     * Shows the error view only; the recycler view's visibility and data are left as they were.
     */
    public final void showErrorView() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

}
