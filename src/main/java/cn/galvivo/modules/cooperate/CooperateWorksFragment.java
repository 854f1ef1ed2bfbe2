/*
 * Shows the works of one cooperation project in a paged list. onCreateView sets up the loading
 * indicator, empty view and list, attaches a scroll listener and asks for the first page with
 * loadData(0, 1); loadData requests works from an offset with a page size of 10 off the main
 * thread and hands the result to applyData, which shows the empty state or fills and extends a
 * lazily created adapter. The loading and lastCount fields, shared by loadData, applyData and the
 * scroll listener, keep at most one load-more request pending and stop paging once a page adds
 * nothing.
 */
package cn.galvivo.modules.cooperate;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import api.ApiClient;
import cn.galvivo.R;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.cooperate.adapter.CooperateWorksAdapter;
import cn.galvivo.modules.cooperate.bean.CooperateWorksBean;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.util.AppUtil;

import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

@SensorsDataFragmentTitle(title = "项目佳作")
public class CooperateWorksFragment extends BaseFragment {

    public int userId;
    public int projectId;
    public String type;
    public CooperateWorksAdapter adapter;
    public boolean firstLoad = true;

    public RecyclerView recyclerView;

    public RelativeLayout progressLayout;
    public ConstraintLayout emptyLayout;

    /**
     * True while a load-more request is pending; only loadData in mode 2 sets it, any success or
     * error clears it, and the scroll listener does not page while it is set.
     */
    public boolean loading;
    /**
     * Item count just before the latest append, or -1 before any, which no count can equal.
     * Example: with 20 items lastCount becomes 20; an empty page leaves the count at 20, so the
     * next idle scroll returns early and paging stops.
     */
    public int lastCount=-1;

    /**
     * The project id and source type go into the arguments, which onCreate reads back into
     * projectId and type, so they are restored when the fragment is recreated.
     */
    public static CooperateWorksFragment newInstance(String from, int projectId) {
        Bundle args = new Bundle();
        args.putInt("project_id",projectId);
        args.putString("type",from);

        CooperateWorksFragment fragment = new CooperateWorksFragment();
        fragment.setArguments(args);
        return fragment;
    }


    // mode: 1 = first page, 2 = load more
    @SuppressLint("AutoDispose")
    public final void loadData(final int offset, final int mode) {
        // Only load-more is guarded; the flag is set before the request goes out, so a second
        // mode-2 call made before the response returns at once.
        if(mode==2){
            if(loading){
                return;
            }else{
                loading = true;
            }
        }
        // The request runs on the io scheduler and its callbacks on the main thread, because
        // applyData and onError change views.
        ApiClient.getInstance().getOrCreateApiService()
                .getCooperateWorks(projectId,type,offset,10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<BaseResponse<CooperateWorksBean>>() {

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onSuccess(@NonNull BaseResponse<CooperateWorksBean> response) {
                        if (response != null) {
                            // response.data may be null; applyData decides per mode whether that
                            // means the empty state or nothing.
                            applyData(response.data,mode);
                        }
                        // loading is reset when the request ends, on success or on error.
                        loading = false;
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        loading = false;
                        // The progress layout is hidden only for a first-page failure; a failed
                        // load-more just clears the flag, so the next idle scroll near the end can
                        // try again.
                        if (mode == 1) {
                            progressLayout.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * mode 1 shows the first page or the empty state; mode 2 appends a page. A null bean in mode 2
     * is ignored.
     */
    public final void applyData(CooperateWorksBean bean,int mode){
        if(mode==1) {
            progressLayout.setVisibility(View.GONE);
            // A null bean, null list or empty list on the first page shows the empty message and
            // returns before any adapter is built, so the list stays without an adapter until a
            // first page has items.
            if(bean==null || bean.list==null || bean.list.size()==0){
                emptyLayout.setVisibility(View.VISIBLE);
                TextView empty = emptyLayout.findViewById(R.id.empty_text);
                empty.setText("暂无作品，快去和小伙伴一起创作吧～");
                return;
            }
        }
        if(bean==null){
            return;
        }
        emptyLayout.setVisibility(View.GONE);
        List<CooperateWorksBean.CooperateWorks> list =  bean.list;

        // Adapter and layout manager are created together on the first non-empty page, taking that
        // page's list; the scroll listener relies on both existing before it casts the layout
        // manager.
        if(adapter==null){
            adapter = new CooperateWorksAdapter(this.getActivity(), list,type,0.0,0.0);
            recyclerView.setAdapter(adapter);
            MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(this.getContext(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
        }

        // The first page's list reaches the adapter through its constructor, so only mode 2
        // appends; lastCount is taken before appendData so the scroll listener can tell whether
        // the append added anything.
        if(mode==2) {
            lastCount=adapter.getItemCount();
            adapter.appendData(list);
        }

    }

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userId = getArguments().getInt("userid");
            projectId = getArguments().getInt("project_id");
            type = getArguments().getString("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_project_works_all, container, false);
        //初始化loading
        progressLayout = view.findViewById(R.id.progress_layout);
        // The progress bar is pinned to the top center of its parent with an 80 dp top margin; the
        // cast needs that parent to be a RelativeLayout.
        ProgressBar progress = progressLayout.findViewById(R.id.progress_bar);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progress.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.topMargin = AppUtil.dp2px(80);
        progress.setLayoutParams(layoutParams);

        emptyLayout = view.findViewById(R.id.layout_empty);
        // Hidden at start; applyData shows it only for an empty first page and hides it again once
        // a page has data.
        emptyLayout.setVisibility(View.GONE);

        recyclerView = view.findViewById(R.id.recycler_all_works);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public boolean scrollingDown=false;
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A dy of zero counts as scrolling down, so a scroll with no vertical movement
                // still allows paging.
                if(dy>=0){
                    scrollingDown=true;
                }else{
                    scrollingDown=false;
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recycler, int newState) {
                // Until applyData has built the adapter, and with it the MyLinearLayoutManager
                // cast below, there is nothing to page.
                if(adapter==null||adapter.getData()==null){
                    return;
                }
                if(loading){
                    return;
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    MyLinearLayoutManager layoutManager = (MyLinearLayoutManager) recycler.getLayoutManager();
                    //获取最后一个可见view的位置
                    int lastItemPosition = layoutManager.findLastVisibleItemPosition();
                    // Loads more when the last visible position falls within the last three items.
                    // Example: with 10 items the threshold is 7, so a last visible position of 7,
                    // 8 or 9 requests offset 10.
                    if (scrollingDown && lastItemPosition >= recycler.getLayoutManager().getItemCount() - 3) {
                        // Equal counts mean the previous append added no items, so the end is
                        // taken as reached and no request is made.
                        if(lastCount==adapter.getItemCount()){
                            return;
                        }
                        // The current item count is the next offset, so pages follow on without
                        // overlap as long as items are only appended.
                        loadData(adapter.getItemCount(),2);
                    }

                }
            }
        });


        // Turning off change animations stops RecyclerView from cross-fading items when they
        // update; the cast holds for the default animator, which is a SimpleItemAnimator.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);

        // The first page is requested only after the views are bound, since applyData and onError
        // write to progressLayout, emptyLayout and recyclerView.
        loadData(0,1);
        firstLoad = false;

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
