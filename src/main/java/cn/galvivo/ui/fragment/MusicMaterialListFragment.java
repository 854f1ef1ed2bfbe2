/*
 * Shows one category's music materials in a RecyclerView, loads them page by page, and plays
 * previews through a SearchPresenter that reports back through the PlayerCallback methods.
 * onCreateView builds the adapter with the player and the parent's listener, then calls
 * loadData(true). Scrolling near the end calls loadMore, guarded by the loadingMore flag. Player
 * callbacks forward state to the adapter and, on completion, ask the parent MusicMaterialFragment
 * to pause the other children. MusicMaterialFavEvent posts update the faved flags of listed items,
 * and in a favorites-only list they also insert or remove entries.
 */
package cn.galvivo.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiClient;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.bean.MusicMaterialBeanResponse;
import cn.galvivo.bean.MusicNetBeanResponse;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.modules.short_film.event.MusicMaterialFavEvent;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.adapter.MusicMaterialAdapter;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.ToastUtils2;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.media6.SearchPresenter;

import app.player.PlayerCallback;

@SensorsDataFragmentTitle(title = "音乐列表")
public class MusicMaterialListFragment extends BaseFragment implements PlayerCallback {
    public String categoryId;
    /**
     * Created with this fragment as its callback before any view exists, which is why each
     * callback checks adapter for null.
     */
    public SearchPresenter playerHelper = new SearchPresenter(this);
    /**
     * True for the favorites category. There, unfaving removes a row and faving adds one.
     */
    public boolean favoritesOnly = false;

    public RecyclerView recyclerView;
    public MusicMaterialAdapter adapter;
    public MusicMaterialAdapter.OnMusicActionListener adapterListener;
    /**
     * Set when a next-page request starts and cleared in both its success and error callbacks.
     * While it is set, scrolling starts no new request.
     */
    public boolean loadingMore;
    public LinearLayoutManager layoutManager;
    public View emptyView;
    public View loadingView;
    public View errorView;

    @NonNull
    public static MusicMaterialListFragment newInstance(String catId, boolean favoritesOnly, @NonNull MusicMaterialAdapter.OnMusicActionListener listener) {
        MusicMaterialListFragment f = new MusicMaterialListFragment();
        f.adapterListener = listener;
        f.categoryId = catId;
        f.favoritesOnly = favoritesOnly;
        return f;
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // The player can report before onCreateView has created the adapter.
        if (adapter != null) {
            adapter.setPlayingDeselected(isLoading);
        }
    }

    @Override
    public void onCompletion() {
        if (adapter != null) {
            adapter.setPlayingSelected();
        }
        // The parent is cast to MusicMaterialFragment, so this fragment must be hosted as its
        // child; a null parent simply skips the call.
        MusicMaterialFragment parent = (MusicMaterialFragment) getParentFragment();
        if(parent!=null){
            parent.refreshChildFragments();
        }
    }

    /**
     * Used by the parent to stop this list's preview. It pauses the player and does not reload
     * data.
     */
    public void refresh(){
        if(playerHelper!=null){
            playerHelper.pause();
        }
    }
    @Override
    public void onProgress(float progressValue) {
        if (adapter != null) {
            adapter.updateProgress(progressValue);
        }
    }

    @Override
    public void onMessage(String message) {
        ToastUtils2.showShortToast(getContext(),"音乐播放失败 " + message);
    }

    @Override
    public void onPrepared() {
        if (adapter != null) {
            adapter.dismissProgressDialog();
        }
    }

    @Override
    public void onError() {
        if (adapter != null) {
            adapter.dismissProgress();
        }
    }

    @SuppressLint("AutoDispose")
    public void loadMore(int pageIndex){
        ApiClient.getInstance().getApi().getAudioMaterialList(categoryId, String.valueOf(pageIndex), 20).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<BaseResponse<MusicMaterialBeanResponse>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        ((BaseActivity)getActivity()).addSubscribe(d);
                    }

                    @Override
                    public void onSuccess(@NonNull BaseResponse<MusicMaterialBeanResponse> response) {
                        // Cleared first so that either outcome allows the next scroll-triggered
                        // load. An empty or missing page appends nothing.
                        loadingMore = false;
                        if (response != null && response.data != null) {
                            if(ValidationUtils.isCollectionNotEmpty(response.data.material_list)){
                                adapter.appendMusic(response.data.material_list);
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        loadingMore = false;
                    }
                });

    }
    /**
     * 接口请求数据
     */
    @SuppressLint("AutoDispose")
    public final void loadData(boolean reloadIfEmpty) {
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        ApiClient.getInstance().getApi().getAudioMaterialList(categoryId, "0", 20).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<BaseResponse<MusicMaterialBeanResponse>>() {

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        ((BaseActivity)getActivity()).addSubscribe(d);
                    }

                    @Override
                    public void onSuccess(@NonNull BaseResponse<MusicMaterialBeanResponse> response) {
                        if ((response == null || response.data == null ) && reloadIfEmpty) {
                            loadData(false);
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        if (!app.course.ResponseChecker.check(response, "MusicMaterialListFragment loadData")) {
                            errorView.setVisibility(View.VISIBLE);
                            return;
                        }
                        // Reached only after the check passes, and the list is read from the
                        // response data.
                        MusicMaterialBeanResponse bean =  response.data;
                        showMusicList(bean.material_list);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        loadingView.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                    }
                });

    }

    /**
     * An empty or null list shows the empty view and gives the adapter a new empty list, so rows
     * from an earlier load disappear.
     */
    public void showMusicList(List<MusicNetBeanResponse.MusicBean> list) {
        if (ValidationUtils.isCollectionEmpty(list)) {
            emptyView.setVisibility(View.VISIBLE);
            adapter.setMusicList(new ArrayList<MusicNetBeanResponse.MusicBean>());
            return;
        }
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        adapter.setMusicList(list);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_material_list, container, false);
        this.emptyView = view.findViewById(R.id.empty_view);
        this.errorView = view.findViewById(R.id.ll_error);
        this.loadingView = view.findViewById(R.id.rl_loading);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // The adapter shares playerHelper, so playback started from a row reports back through
        // this fragment's PlayerCallback methods.
        adapter = new MusicMaterialAdapter(getContext(), playerHelper, "","");
        adapter.setListener(adapterListener);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int lastVisiblePosition;
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (adapter == null || adapter.getMusicList() == null) {
                    return;
                }

                // Skips while a page request is in flight, so one scroll stop cannot start a
                // duplicate.
                if(loadingMore){
                    return;
                }

                // 加载更多
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition > layoutManager.getItemCount() - 5) {
                    // Reached only when scrolling stops with the last visible row among the final
                    // four. For example, with 20 items, position 16 to 19 qualifies because it
                    // must exceed 15.
                    loadingMore = true;
                    loadMore(adapter.getMusicList().size());
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Updated on every scroll so the idle check above sees the latest position.
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });
        loadData(true);
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player created with this fragment; the adapter holds the same instance.
        if (playerHelper != null) {
            playerHelper.release();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, which runs again each time the view is
        // recreated.
        EventBus.getDefault().unregister(this);
    }

    /**
     * No thread mode is given, so the event is handled on the posting thread while this method
     * updates the adapter and views.
     */
    @Subscribe
    public void onMaterialFavEvent(MusicMaterialFavEvent event) {
           final MusicNetBeanResponse.MusicBean material = event.musicBean;
            // The adapter's list is cast to ArrayList and edited in place, so changes here alter
            // the adapter's data. Matching relies on MusicBean's equals.
            ArrayList<MusicNetBeanResponse.MusicBean> musicList = (ArrayList<MusicNetBeanResponse.MusicBean>) adapter.getMusicList();
            if (musicList.contains(event.musicBean)) {
                int idx = musicList.indexOf(event.musicBean);
                musicList.get(idx).faved = event.faved;
                // Outside a favorites list, or when an item became faved, only the row is redrawn
                // to show its new flag.
                if (!favoritesOnly || event.faved) {
                    adapter.notifyItemChanged(idx);
                } else {
                    // In a favorites list, an unfaved item is removed. The last position gets a
                    // full notify, and other positions get notifyItemRemoved.
                    if (idx != musicList.size() - 1) {
                        musicList.remove(idx);
                        adapter.notifyItemRemoved(idx);
                    } else {
                        musicList.remove(idx);
                        adapter.notifyDataSetChanged();
                    }
                    // Removing the final entry shows the empty view.
                    if (!ValidationUtils.isCollectionNotEmpty(adapter.getMusicList())) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }

            } else if (favoritesOnly && event.faved) {
                // An item faved elsewhere that this favorites list lacks is put at the top, and
                // the empty view is hidden.
                musicList.add(0, material);
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(View.GONE);
            }
    }
}
