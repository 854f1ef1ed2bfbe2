/*
 * Shows a project's materials in a two-column staggered grid. It loads them 20 at a time from the
 * project material API and appends further pages as the user scrolls near the end. The project id
 * comes from the launching intent and is sent with every page request and with the join request. A
 * response's route list supplies the 'video' and 'studio' targets that the make-video bottom sheet
 * jumps to, after it asks the server to join the project. Favourite changes arriving over EventBus
 * update the matching grid item in place, and static helpers expose the activity's fields to
 * outside code.
 */
package cn.galvivo.modules.synergism.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.cooperate.bean.JoinCooperateRequstBody;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.short_film.adapter.MaterialSquareAdapter;
import cn.galvivo.modules.short_film.bean.synergism.MaterialSquareInfo;
import cn.galvivo.modules.short_film.event.MaterialfaveStateChangedEvent;
import cn.galvivo.modules.short_film.itemdecoration.MaterialSquareDecoration;
import cn.galvivo.modules.synergism.model.bean.ProjectMaterialListBean;
import cn.galvivo.modules.synergism.model.event.JoinProjectEvent;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.util.ValidationUtils;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import lifecycle.LifecycleBinder;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

import navigation.PushJumpHandler;

import api.ApiClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MaterialProjectListActivity extends BaseActivity implements View.OnClickListener {

    public ImageView iv_make_video;
    public View cl_empty;
    public TextView tv_empty_msg;
    public TopBar topbar;
    public MaterialSquareAdapter materialAdapter;
    public RecyclerView rv_list;
    /**
     * Blocks a second page request while one is in flight; the scroll listener sets it, and every
     * response or error clears it.
     */
    public boolean loadingMore;
    /**
     * Passed to the adapter to tell it which list it is showing.
     */
    public String sourceType = "project";
    public StaggeredGridLayoutManager layoutManager;
    /**
     * Jump targets taken from the route lists of responses; null until a response supplies them,
     * and a null studioRoute hides the studio options in the dialog.
     */
    public Map<?, ?> videoRoute;
    public Map<?, ?> studioRoute;
    public String projectId;

    /**
     * From an Activity the intent is started directly; any other context goes through
     * PushJumpHandler.startActivity with true.
     */
    public static void showActivity(Context context, String projectId) {
        Intent intent = new Intent(context, MaterialProjectListActivity.class);
        intent.putExtra("project_id", projectId);
        if (context instanceof Activity) {
            context.startActivity(intent);
        } else {
            PushJumpHandler.startActivity(context, intent, true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558636);
        // The id must be read before the first load, since loadMaterials sends projectId.
        readProjectId();
        initView();
        loadMaterials(false);
        // Paired with the unregister in onDestroy, so onFavEvent only runs while the activity
        // exists.
        EventBus.getDefault().register(MaterialProjectListActivity.this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(MaterialProjectListActivity.this);
        super.onDestroy();
    }

    public final void readProjectId() {
        Intent intent = getIntent();
        // Null if the extra is absent; joinCooperate parses it with Integer.valueOf, so it must be
        // a decimal integer string.
        projectId = intent.getStringExtra("project_id");
    }

    public final void initView() {
        topbar = findViewById(2131368683);
        cl_empty = findViewById(2131362622);
        tv_empty_msg = findViewById(2131369440);
        tv_empty_msg.setText("暂无数据");
        iv_make_video = findViewById(2131364353);
        iv_make_video.setOnClickListener(this);
        rv_list = findViewById(2131367469);
        rv_list.setLayoutManager(new MyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        materialAdapter = new MaterialSquareAdapter(this, null, sourceType, null);
        // Two vertical spans. This manager replaces the one set just above, and onScrolled reads
        // positions from it.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        rv_list.setLayoutManager(layoutManager);
        rv_list.addItemDecoration(new MaterialSquareDecoration());
        rv_list.setAdapter(materialAdapter);
        rv_list.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Highest last-visible position seen so far; it only grows and is not reset when the
            // list is replaced.
            public int lastVisiblePosition;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Nothing loads until the adapter holds a list, and no request starts while
                // loadingMore is set.
                if (materialAdapter != null && materialAdapter.getItems() != null) {
                    if (loadingMore) return;
                    // load the next page when the last visible item is near the end
                    if (this.lastVisiblePosition > recyclerView.getLayoutManager().getItemCount() - 5) {
                        loadingMore = true;
                        // An empty adapter reloads from offset 0; otherwise the next page starts
                        // at the current item count.
                        if (materialAdapter.getItems().size() == 0) {
                            loadMaterials(false);
                        } else {
                            loadMaterials(true);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Returns one position per span (two here), and the loop keeps the largest.
                int[] lastItems = layoutManager.findLastVisibleItemPositions(null);
                for (int i : lastItems) {
                    if (i > lastVisiblePosition) {
                        lastVisiblePosition = i;
                    }
                }
            }
        });
    }

    /**
     * Later entries of the same kind overwrite earlier ones, and other kinds are ignored. A route
     * stays from an earlier response if a new list has no entry of its kind.
     */
    public final void parseRouteList(List<ProjectMaterialListBean.RouteBean> list) {
        for (ProjectMaterialListBean.RouteBean routeBean : list) {
            if ("video".equals(routeBean.kind)) {
                videoRoute = routeBean.route;
            }
            if ("studio".equals(routeBean.kind)) {
                studioRoute = routeBean.route;
            }
        }
    }

    @SuppressLint("AutoDispose")
    public final void loadMaterials(boolean append) {
        int offset = 0;
        if (append) offset = materialAdapter.getItemCount();
        ApiClient.getInstance().getOrCreateApiService().getProjectMaterialList(
                projectId, offset, 20
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<BaseResponse<ProjectMaterialListBean>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // The subscription is handed to the base activity through addSubscribe.
                        addSubscribe(d);
                    }

                    @Override
                    public void onSuccess(@NonNull BaseResponse<ProjectMaterialListBean> response) {
                        loadingMore = false;
                        // A null response or null data only clears loadingMore and leaves the list
                        // and the empty view as they were.
                        if (response != null && response.data != null) {
                            if (ValidationUtils.isCollectionNotEmpty(response.data.route_list))
                                setRouteList(MaterialProjectListActivity.this, response.data.route_list);
                            // An append always takes this branch, even when the page is empty, so
                            // the empty view appears only when a non-append load returns no items.
                            if (ValidationUtils.isCollectionNotEmpty(response.data.list) || append) {
                                cl_empty.setVisibility(View.GONE);
                                if (append)
                                    materialAdapter.appendItems(response.data.list);
                                else
                                    materialAdapter.setItems(response.data.list);
                                loadingMore = false;
                            } else {
                                cl_empty.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // An error only clears the flag, so the next scroll-state change near the
                        // end requests the same page again.
                        loadingMore = false;
                    }
                });
    }

    /**
     * Bound to the activity until ON_DESTROY. Only a response state of 200 posts JoinProjectEvent;
     * other states and errors are dropped without feedback.
     */
    public final void joinCooperate() {
        ApiClient.getInstance().getOrCreateApiService().joinCooperateProject(
                new JoinCooperateRequstBody(Integer.valueOf(projectId))
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(LifecycleBinder.bindUntil(this, Lifecycle.Event.ON_DESTROY))
                .subscribe(new SingleObserver<BaseResponse<EmptyResponse>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NonNull BaseResponse<EmptyResponse> response) {
                        if (response.state == 200) {
                            EventBus.getDefault().post(new JoinProjectEvent("", 1));
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }
                });
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Only iv_make_video opens the dialog, but every click is reported to analytics.
        if (v == iv_make_video) {
            showVideoMakeDialog();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Finds the item by material id and ignores events for materials not in this list. The
     * assignment inside the if stores the new faved state and then tests it: fave true adds one to
     * fav_count and false subtracts one, so 12 becomes 13 on fave. Only that row is rebound.
     */
    @Subscribe
    public void onFavEvent(MaterialfaveStateChangedEvent event) {
        int index = materialAdapter.indexOfId(event.material.id);
        if (index < 0) return;
        MaterialSquareInfo.MaterialItem item = (MaterialSquareInfo.MaterialItem) materialAdapter.getItems().get(index);
        if ((item.faved = event.fave)) item.fav_count++;
        else item.fav_count--;
        materialAdapter.notifyItemChanged(index);
    }

    /**
     * Two views use the video listener and two use the studio listener. In both, a logged-out user
     * is sent to login without joining or jumping. For a logged-in user the join request is sent
     * and the jump happens at once, without waiting for the join result; no jump happens while the
     * matching route is still null.
     */
    public void showVideoMakeDialog() {
        BottomSheetDialog dialog = new BottomSheetDialog(this, 2131951912);
        View view = LayoutInflater.from(this).inflate(2131559126, null, false);
        View.OnClickListener videoClickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (!ServerHandler.isLoggedIn()) {
                    RegisterAndLoginActivity.showActivity(MaterialProjectListActivity.this, true, false);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                requestJoinCooperate(MaterialProjectListActivity.this);
                if (getVideoRoute(MaterialProjectListActivity.this) != null) {
                    UnifyJumpHandler.INS.jump(MaterialProjectListActivity.this, getVideoRoute(MaterialProjectListActivity.this), false);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        View.OnClickListener studioClickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (!ServerHandler.isLoggedIn()) {
                    RegisterAndLoginActivity.showActivity(MaterialProjectListActivity.this, true, false);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                requestJoinCooperate(MaterialProjectListActivity.this);
                if (getStudioRoute(MaterialProjectListActivity.this) != null) {
                    UnifyJumpHandler.INS.jump(MaterialProjectListActivity.this, getStudioRoute(MaterialProjectListActivity.this), false);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        view.findViewById(2131364519).setOnClickListener(videoClickListener);
        view.findViewById(2131370154).setOnClickListener(videoClickListener);

        View photoView = view.findViewById(2131364542);
        photoView.setOnClickListener(studioClickListener);
        View studioView = view.findViewById(2131370210);
        studioView.setOnClickListener(studioClickListener);
        // Before any response has supplied a studio route, only the video options are shown.
        if (this.studioRoute == null) {
            photoView.setVisibility(View.GONE);
            studioView.setVisibility(View.GONE);
        }
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * These static accessors read or write the activity's fields for code that holds an activity
     * reference; the dialog listeners and onSuccess call through them.
     */
    public static Map getVideoRoute(MaterialProjectListActivity activity) {
        return activity.videoRoute;
    }

    public static Map getStudioRoute(MaterialProjectListActivity activity) {
        return activity.studioRoute;
    }

    public static void requestMaterials(MaterialProjectListActivity activity, boolean append) {
        activity.loadMaterials(append);
    }

    public static void requestJoinCooperate(MaterialProjectListActivity activity) {
        activity.joinCooperate();
    }

    public static void setRouteList(MaterialProjectListActivity activity, List list) {
        activity.parseRouteList(list);
    }

    public static boolean isLoadingMore(MaterialProjectListActivity activity) {
        return activity.loadingMore;
    }

    /**
     * Returns the value just assigned.
     */
    public static boolean setLoadingMore(MaterialProjectListActivity activity, boolean loadingMore) {
        return activity.loadingMore = loadingMore;
    }

    public static MaterialSquareAdapter getAdapter(MaterialProjectListActivity activity) {
        return activity.materialAdapter;
    }

    public static StaggeredGridLayoutManager getLayoutManager(MaterialProjectListActivity activity) {
        return activity.layoutManager;
    }

}
