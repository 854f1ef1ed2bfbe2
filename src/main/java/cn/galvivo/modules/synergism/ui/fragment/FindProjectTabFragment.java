/*
 * Lists the projects of one category in a pull-to-refresh list that loads more pages on scroll.
 * The host creates each instance with newInstance. onCreate restores the category id and name from
 * the arguments, and onCreateView wires the refresh gesture and a scroll listener that asks
 * loadPage for more, then calls loadFirstPage. loadFirstPage replaces the adapter's contents
 * through bindProjects, while loadPage appends to them. The loading flag blocks a second page
 * request while one is pending, and pageGeneration makes a page response drop its items when a
 * newer first-page load has started since it was sent.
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
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.modules.synergism.adapter.ProjectSquareAdapter;
import cn.galvivo.modules.synergism.model.bean.FindSynergismProject;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.stat.KeyValueEvent;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FindProjectTabFragment extends BaseFragment {


    public String tabName;
    public int categoryId;

    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;
    public LinearLayout errorView;
    public RelativeLayout loadingView;
    public ConstraintLayout emptyView;
    /**
     * The flag becomes true when the scroll listener starts a page request and false when that
     * request answers or fails; while it is true no further page request starts.
     */
    public boolean loading;
    /**
     * Each loadFirstPage increments this counter. loadPage captures its value when sending and
     * ignores the answer if the value has changed, so a stale page is never appended to a
     * refreshed list.
     */
    private int pageGeneration;

    public ProjectSquareAdapter adapter;


    /**
     * The arguments are kept in plain fields and also in the arguments Bundle, from which they
     * are read back if the system recreates the fragment.
     */
    public static FindProjectTabFragment newInstance(int categoryId, String tabName) {
        FindProjectTabFragment fragment = new FindProjectTabFragment();
        fragment.categoryId = categoryId;
        fragment.tabName = tabName;
        Bundle args = new Bundle();
        args.putInt("category_id", categoryId);
        args.putString("tab_name", tabName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // The current field value is the default, so a missing key keeps what newInstance set.
            categoryId = args.getInt("category_id", categoryId);
            tabName = args.getString("tab_name", tabName);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131559327, container, false);
        errorView = view.findViewById(2131366568);
        loadingView = view.findViewById(2131366082);
        emptyView = view.findViewById(2131362622);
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
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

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
        });
        loadFirstPage();
        return view;
    }

    public final void loadFirstPage() {
        // Raising the counter before the request makes any page request still in flight discard
        // its answer.
        pageGeneration++;
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        ApiClient.getInstance().getApiService().getFindProjects(categoryId, 0, 20).enqueue(new Callback<BaseResponse<FindSynergismProject>>() {
            @Override
            public void onResponse(Call<BaseResponse<FindSynergismProject>> call, Response<BaseResponse<FindSynergismProject>> res) {
                // The refresh indicator is stopped on every answer, whether or not the swipe
                // gesture started the load.
                refreshLayout.setRefreshing(false);
                loadingView.setVisibility(View.GONE);
                if (res.body() == null) {
                    errorView.setVisibility(View.VISIBLE);
                    return;
                }
                // Unlike the tab request in the host fragment, this path applies no validity
                // check; only a null body counts as an error.
                FindSynergismProject response = res.body().data;
                bindProjects(response);
            }

            @Override
            public void onFailure(Call<BaseResponse<FindSynergismProject>> call, Throwable t) {
                errorView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    public final void bindProjects(FindSynergismProject response) {
        // Null data and an empty list both show the empty view and leave the adapter's current
        // items untouched.
        if (response == null || ValidationUtils.isCollectionEmpty(response.list)) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        LogUtil.log("FindProjectTabFragment--", response.toString());
        emptyView.setVisibility(View.GONE);
        adapter.setProjects(response.list);
    }

    public final void loadPage(int page) {
        final int generation = pageGeneration;
        ApiClient.getInstance().getApiService().getFindProjects(categoryId, page, 20).enqueue(new Callback<BaseResponse<FindSynergismProject>>() {
            @Override
            public void onResponse(Call<BaseResponse<FindSynergismProject>> call, Response<BaseResponse<FindSynergismProject>> res) {
                // The flag is cleared before the generation check, so a stale answer still frees
                // the next page request.
                loading = false;
                if (generation != pageGeneration || res.body() == null) {
                    return;
                }
                if (res.body().data != null)
                    adapter.addProjects(res.body().data.list);
            }

            @Override
            public void onFailure(Call<BaseResponse<FindSynergismProject>> call, Throwable t) {
                loading = false;
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // An exposure event is sent each time this page becomes visible, tagged with this
            // tab's name.
            StatUtil.trackKeyValueEvent("project_page_exp", new KeyValueEvent("tab_name", tabName));
        }
    }
}
