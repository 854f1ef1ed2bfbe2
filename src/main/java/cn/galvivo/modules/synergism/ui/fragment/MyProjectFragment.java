/*
 * Shows the signed-in user's projects in a pull-to-refresh list that loads more pages on scroll,
 * or a login prompt when no one is signed in. onCreateView binds the views, wires the login
 * button, the refresh gesture and a scroll listener that calls loadPage near the end, and
 * registers for events. It then either starts loadFirstPage or shows the login view. A LoginEvent
 * whose message is "login" hides the prompt and reloads, any other message shows the prompt, and a
 * JoinProjectEvent reloads. loadFirstPage replaces the list through bindProjects, and loadPage
 * appends to it.
 */
package cn.galvivo.modules.synergism.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import analytics2.StatUtil;
import api.ApiClient;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.modules.synergism.adapter.ProjectSquareAdapter;
import cn.galvivo.modules.synergism.model.bean.MySynergismProject;
import cn.galvivo.modules.synergism.model.event.JoinProjectEvent;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.stat.KeyValueEvent;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utils.event.LoginEvent;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SensorsDataFragmentTitle(title = "我的项目")
public class MyProjectFragment extends BaseFragment {


    public RecyclerView recyclerView;
    public LinearLayout errorView;
    public ConstraintLayout emptyView;
    public ConstraintLayout loginView;

    public ProjectSquareAdapter adapter;
    public SwipeRefreshLayout refreshLayout;
    public RelativeLayout loadingView;

    /**
     * The flag is true from the moment the scroll listener starts a page request until that
     * request answers or fails; while it is true no further request starts.
     */
    public boolean loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131559328, container, false);
        errorView = view.findViewById(2131366568);
        loadingView = view.findViewById(2131366082);
        emptyView = view.findViewById(2131362622);
        loginView = view.findViewById(2131362626);
        view.findViewById(2131369732).setOnClickListener(v -> {
            // The login button opens the login screen and reports the click to the analytics
            // helper.
            RegisterAndLoginActivity.showActivity(getContext(), true, false);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        refreshLayout = view.findViewById(2131368170);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFirstPage();
            }
        });
        recyclerView = view.findViewById(2131367489);
        adapter = new ProjectSquareAdapter(getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // A list with fewer than 20 items, meaning a short first page, never triggers
                // paging.
                if (adapter == null || adapter.getItemCount() < 20) {
                    return;
                }
                if (loading) {
                    return;
                }
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                int lastVisibleItem = -1;
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                    lastVisibleItem = linearManager.findLastVisibleItemPosition();
                }
                // Load more once the last visible item is within five of the end
                if (lastVisibleItem > (recyclerView.getLayoutManager().getItemCount() - 5)) {
                    loading = true;
                    if (adapter.getProjects().size() == 0) {
                        loadPage(0);
                    } else {
                        // The offset is the current item count, for example 20 after the first
                        // page, so the page argument works as a start index.
                        loadPage(adapter.getItemCount());
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        EventBus.getDefault().register(this);
        // Login state is checked only when the view is created; later changes arrive through
        // LoginEvent.
        if (ServerHandler.isLoggedIn()) {
            loadFirstPage();
        } else {
            // While logged out, no request is made and the list stays empty behind the prompt.
            loginView.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginEvent event) {
        // Comparing from the constant makes a null message fall to the else branch, which shows
        // the prompt.
        if ("login".equals(event.getMsg())) {
            loginView.setVisibility(View.GONE);
            loadFirstPage();
        } else {
            // Only the prompt's visibility changes; items already in the list are kept behind it.
            loginView.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(JoinProjectEvent event) {
        // Joining a project reloads from the first page, so the whole list is replaced.
        loadFirstPage();
    }

    public final void loadFirstPage() {
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        ApiClient.getInstance().getApiService().getMyProjects(0, 20).enqueue(new Callback<BaseResponse<MySynergismProject>>() {
            @Override
            public void onResponse(Call<BaseResponse<MySynergismProject>> call, Response<BaseResponse<MySynergismProject>> response) {
                refreshLayout.setRefreshing(false);
                loadingView.setVisibility(View.GONE);
                // Here a body whose state is not 200 also counts as an error, not only a null
                // body.
                if (response.body() == null || response.body().state != 200) {
                    errorView.setVisibility(View.VISIBLE);
                    return;
                }
                bindProjects(response.body().data);
            }

            @Override
            public void onFailure(Call<BaseResponse<MySynergismProject>> call, Throwable t) {
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    public final void bindProjects(MySynergismProject response) {
        // Null data and an empty list both show the empty view and leave the adapter's current
        // items untouched.
        if (response == null || ValidationUtils.isCollectionEmpty(response.list)) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        LogUtil.log("MyProjectFragment", response.toString());
        emptyView.setVisibility(View.GONE);
        adapter.setProjects(response.list);
    }

    public final void loadPage(int page) {
        ApiClient.getInstance().getApiService().getMyProjects(page, 20).enqueue(new Callback<BaseResponse<MySynergismProject>>() {
            @Override
            public void onResponse(Call<BaseResponse<MySynergismProject>> call, Response<BaseResponse<MySynergismProject>> res) {
                // The flag is cleared on every answer, including one with a null body, so paging
                // can resume.
                loading = false;
                if (res.body() == null) {
                    return;
                }
                if (res.body().data != null)
                    adapter.addProjects(res.body().data.list);
            }

            @Override
            public void onFailure(Call<BaseResponse<MySynergismProject>> call, Throwable t) {
                loading = false;
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The exposure event uses the fixed tab name "mine", unlike the category tabs, which
            // send their own name.
            StatUtil.trackKeyValueEvent("project_page_exp", new KeyValueEvent("tab_name", "mine"));
        }
    }
}
