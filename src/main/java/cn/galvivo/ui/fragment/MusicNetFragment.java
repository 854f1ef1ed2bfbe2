/*
 * Shows a paged list of music tracks inside the host music activity. The tracks come from one of
 * three sources: a top-level list that also supplies categories for an optional header, a single
 * category's server list, or a list handed in when the fragment is created. Every visibility
 * change triggers a reset load, and the adapter's load-more callback asks for the next page of 20
 * tracks. Player callbacks go to the adapter to update progress and dialogs. Clicks, selections
 * and download checks go to the host activity, which each of those calls casts to
 * MultiMusicNewActivity.
 */
package cn.galvivo.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;
import api.ApiClient;
import app.config.AppConfig;
import app.player.PlayerCallback;
import cn.galvivo.R;
import cn.galvivo.bean.MusicNetBeanResponse;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.album_new.model.bean.MediaSingleInstance;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.modules.short_film.manager.ShortFilmJSONManager;
import cn.galvivo.modules.split_body.manager.SplitBodySingleManager;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.activity.MultiMusicNewActivity;
import cn.galvivo.ui.adapter.MusicAdapter;
import cn.galvivo.ui.view.MusicNetHeaderView;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import state.FragmentState;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.media6.SearchPresenter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Which loading mode runs is fixed by the fields the factory sets: a null cat means the top-level
 * list, a cat with usePresetList means the handed-in list, and any other cat means that category's
 * server list.
 */
@SensorsDataFragmentTitle(title = "音乐分类")
public class MusicNetFragment extends BaseFragment implements MusicNetHeaderView.MusicHeaderCallback, PlayerCallback, MusicAdapter.MusicActionListener, View.OnClickListener {
    /**
     * When true, onCreateView builds a category header and attaches it to the adapter, and
     * top-level reset loads then fill it with categories.
     */
    public boolean showHeader;
    /**
     * Null selects the top-level list; otherwise cat_id chooses the server list and cat_name
     * titles the top bar.
     */
    public MusicNetBeanResponse.MusicCat cat;
    public boolean usePresetList;
    public MusicNetHeaderView headerView;
    public MusicAdapter adapter;
    public SearchPresenter player;
    /**
     * Read only in preset mode, and may be null when the fragment came from newInstance.
     */
    public List<MusicNetBeanResponse.MusicBean> musicList;
    /**
     * Replaced only by reset loads; the size of its music_list is the offset for the next page.
     */
    public MusicNetBeanResponse response;
    /**
     * Filled in onCreateView and sent with the search event, and copied for the category-click
     * event.
     */
    public Map<String, String> trackParams = new HashMap<>();
    public String videoType = "";
    public boolean viewCreated = false;
    public HashMap<String, String> extraTrackParams = new HashMap<>();

    @Override
    public void onFragmentVisibleChange(FragmentState fragmentState, boolean z10, boolean z11) {
        if (!viewCreated) {
            // Before onCreateView has run the adapter is still null, so the reset load is posted
            // to run 400 ms later instead of now.
            getHandler().postDelayed(() -> loadInitialData(), 400L);
        } else {
            // Runs on every visibility change, whatever the state or the two flags say.
            loadMusic(true);
        }
    }

    public static MusicNetFragment newInstance(boolean showHeader, MusicNetBeanResponse.MusicCat cat, String videoType, boolean usePresetList){
        // Passes a null list, so preset mode created this way has nothing to show.
        return newInstanceWithList(showHeader, cat, usePresetList, videoType, null);
    }

    public static MusicNetFragment newInstanceWithList(boolean showHeader, MusicNetBeanResponse.MusicCat cat, boolean usePresetList, String videoType, List<MusicNetBeanResponse.MusicBean> musicList){
        MusicNetFragment fragment = new MusicNetFragment();
        fragment.showHeader = showHeader;
        fragment.cat = cat;
        fragment.usePresetList = usePresetList;
        fragment.musicList = musicList;
        fragment.videoType = videoType;
        return fragment;
    }

    private void loadInitialData(){
        loadMusic(true);
    }


    @Override
    public void onLoadingChanged(boolean isLoading) {
        adapter.onPause(isLoading);
    }

    @Override
    public void onCompletion() {
        adapter.onResume();
    }

    /**
     * Maps the host activity's type to the place string kept by that feature's singleton manager;
     * an unknown type or a detached fragment gives null.
     */
    public final String getPlace() {
        if (getActivity() == null) {
            return null;
        }
        String type = ((MultiMusicNewActivity) getActivity()).getType();
        String place = null;
        if ("album".equals(type)) {
            place = MediaSingleInstance.INSTANCE.place;
        } else if ("short_film".equals(type)) {
            place = ShortFilmJSONManager.INS.getPlace();
        } else if ("matting".equals(type)) {
            place = SplitBodySingleManager.INS.mPlace;
        }
        return place;
    }

    /**
     * isReset true replaces the adapter's list, while false appends the next page to it.
     */
    public void loadMusic(boolean isReset){
        if(cat == null){
            Integer offset = null;
            // Example: if the last reset response held 20 tracks, a load-more sends offset 20 and
            // asks for the next 20; a reset, or an empty list, sends a null offset.
            if (!isReset && response != null && ValidationUtils.isCollectionNotEmpty(response.music_list)) {
                offset = response.music_list.size();
            }
            String place = getPlace();
            ApiClient.getInstance().getApiService().getMusicList(null, 0, offset, 20).enqueue(new Callback<BaseResponse<MusicNetBeanResponse>>() {
                @Override
                public void onResponse(Call<BaseResponse<MusicNetBeanResponse>> call, Response<BaseResponse<MusicNetBeanResponse>> response) {
                    // Empty bodies are dropped silently, and onFailure below does nothing, so a
                    // failed page simply leaves the list as it was.
                    if (response == null || response.body() == null || response.body().data == null) {
                        return;
                    }
                    MusicNetBeanResponse data = response.body().data;
                    if (isReset) {
                        // Only a reset replaces the stored response, so the next page's offset is
                        // always measured from it.
                        MusicNetFragment.this.response = data;
                        if (headerView != null) {
                            // Categories for the header come from reset responses of the top-level
                            // list only; the event is logged only when a header exists.
                            headerView.setMusicCats(MusicNetFragment.this.response.cats);
                            StatUtil.onEvent(53723002);
                        }
                        if (adapter != null) {
                            adapter.setMusicList(MusicNetFragment.this.response.music_list);
                        }
                    } else {
                        adapter.appendMusics(data.music_list);
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse<MusicNetBeanResponse>> call, Throwable t) {
                }
            });
        } else if(usePresetList){
            // Preset mode has no paging: a load-more call reaches here with isReset false and does
            // nothing.
            if(isReset){
                adapter.setMusicList(musicList);
            }

        } else {
            Integer offset = null;
            if (!isReset && response != null && ValidationUtils.isCollectionNotEmpty(response.music_list)) {
                offset = response.music_list.size();
            }
            String place = getPlace();
            // Unlike the top-level request, the category request sends the place string taken from
            // the host activity.
            ApiClient.getInstance().getApiService().getMusicListNew(this.cat.cat_id, offset, 20, place).enqueue(new Callback<BaseResponse<MusicNetBeanResponse>>() {
                @Override
                public void onResponse(Call<BaseResponse<MusicNetBeanResponse>> call, Response<BaseResponse<MusicNetBeanResponse>> response) {
                    if (response == null || response.body() == null || response.body().data == null) {
                        return;
                    }
                    MusicNetBeanResponse data = response.body().data;
                    if (isReset) {
                        MusicNetFragment.this.response = data;
                        if (adapter != null) {
                            adapter.setMusicList(MusicNetFragment.this.response.music_list);
                        }
                    } else {
                        adapter.appendMusics(data.music_list);
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse<MusicNetBeanResponse>> call, Throwable t) {
                }
            });

        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_list, container, false);
        // Device id and video type are always tracked, while VIP status is added only when a user
        // is logged in.
        trackParams.put("udId", "" + AppConfig.deviceId);
        trackParams.put("videoType", videoType);
        if (ServerHandler.getCurrentUser() != null) {
            trackParams.put("vip", "" + ServerHandler.getCurrentUser().getVip());
        }
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.music_select_list);
        // The fragment is passed in as the player's callback, so playback events come back through
        // onLoadingChanged, onPrepared, onProgress, onCompletion and onError.
        player = new SearchPresenter(this);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(getContext(), MyLinearLayoutManager.VERTICAL, false));
        String tag = "MusicNetFragment";
        // The adapter shares the same player, so each row plays through this fragment's single
        // player instance.
        adapter = new MusicAdapter(getContext(), player, videoType, tag);
        adapter.setMusicActionListener(this);
        if (showHeader) {
            headerView = new MusicNetHeaderView(getContext());
            headerView.setMusicHeaderCallBack(this);
            adapter.setHeaderView(headerView, recyclerView);
        }
        // The top bar is shown only for a category, and its left button closes the container
        // through onClick.
        if (this.cat != null) {
            TopBar bar = (TopBar) view.findViewById(R.id.topBar);
            bar.setVisibility(View.VISIBLE);
            bar.setTitle(this.cat.cat_name);
            bar.findViewById(R.id.topBarLeftBtn).setOnClickListener(this);
        }
        recyclerView.setAdapter(adapter);
        // This is set last, so onFragmentVisibleChange uses the delayed path until the view and
        // adapter are fully built.
        viewCreated = true;
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player exists only once onCreateView has run, hence the null check.
        if(player != null){
            player.release();
        }
    }

    @Override
    public void onError() {
        adapter.dismissProgressDialog();
    }

    @Override
    public void onPrepared() {
        adapter.hideProgressDialog();
    }

    @Override
    public void onProgress(float v) {
        adapter.updatePlayProgress(v);
    }

    @Override
    public void onLoadMore() {
        // The adapter asks for more rows; in preset mode this does nothing.
        loadMusic(false);
    }

    @Override
    public boolean canStartDownload() {
        // The host activity decides whether a download may start; a detached fragment refuses.
        if (getActivity() != null) {
            return ((MultiMusicNewActivity) getActivity()).onPreAdd();
        } else return false;
    }

    @Override
    public void onCatClick3(MusicNetBeanResponse.MusicCat cat) {
        if (getActivity() != null) {
            ((MultiMusicNewActivity) getActivity()).onCatClick(cat);
            // Copied so that categoryId does not stay in the shared trackParams for later events.
            Map<String, String> track = new HashMap<String, String>(trackParams);
            if (cat != null) {
                track.put("categoryId", cat.cat_id);
            }
            StatUtil.onEvent(61011006, track);
        }
    }

    @Override
    public void onSearchClick3() {
        StatUtil.onEvent(61011005, trackParams);
        if (getActivity() != null) {
            ((MultiMusicNewActivity) getActivity()).onSearchClick();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        if (view.getId() == R.id.topBarLeftBtn) {
            // The back button asks the host to hide this fragment and its container.
            hideContainer();
        } else if (view.getId() == R.id.layoutTrashCanTop) {
            onSearchClick3();
        }
        // The auto-track call runs after the click has been handled, whichever branch ran.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }


    public void hideContainer() {
        if (getActivity() == null) return;
        ((MultiMusicNewActivity) getActivity()).onHideFragmentAndContainer();
    }

    @Override
    public void onMusicSelected(MusicNetBeanResponse.MusicBean musicBean) {
        if (getActivity() == null) return;
        ((MultiMusicNewActivity) getActivity()).addMusic(musicBean);
    }

    @Override
    public void onMessage(String message) {
        // The player's message is shown after a fixed prefix meaning that music playback failed.
        ToastUtils2.showShortToast(getContext(), "音乐播放失败 " + message);
    }

    @Override
    public void onAddClick() {
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hiding the page pauses playback unless the inherited ignoreVisibleHint flag is set.
        if (!ignoreVisibleHint && !isVisibleToUser) {
            if (player != null) {
                player.pause();
            }
        }
    }

    /**
     * These static accessors let outside code read or replace the stored response and reach the
     * header and adapter; setResponse returns the value it stored.
     */
    public static MusicNetBeanResponse getResponse(MusicNetFragment fragment) {
        return fragment.response;
    }

    public static MusicNetBeanResponse setResponse(MusicNetFragment fragment, MusicNetBeanResponse response) {
        fragment.response = response;
        return response;
    }

    public static MusicNetHeaderView getHeaderView(MusicNetFragment fragment) {
        return fragment.headerView;
    }

    public static MusicAdapter getAdapter(MusicNetFragment fragment) {
        return fragment.adapter;
    }
}
