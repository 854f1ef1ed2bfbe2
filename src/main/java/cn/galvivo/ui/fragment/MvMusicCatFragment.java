/*
 * Shows one music category's MV tracks inside MvMusicSelectActivity, either from a history list
 * stored as JSON in the local data store or from pages fetched from the server. onCreateView reads
 * the arguments, builds the adapter around a SearchPresenter, sets up the top bar and loads page
 * 0. The adapter then calls back onLoadMore for later pages and onMusicSelected to hand a choice
 * to the activity. Playback events arriving through PlayerCallback are forwarded to the adapter to
 * update play state, progress and its loading dialog. Several methods cast getActivity() to
 * MvMusicSelectActivity, so it must be the host.
 */
package cn.galvivo.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import api.ApiClient;

import app.player.PlayerCallback;

import cn.galvivo.R;
import cn.galvivo.bean.MusicNetBeanResponse;
import cn.galvivo.bean.MvMusicListResponse;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.album_new.model.bean.MediaSingleInstance;
import cn.galvivo.modules.album_new.ui.activity.MvMusicSelectActivity;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.modules.short_film.manager.ShortFilmJSONManager;
import cn.galvivo.modules.split_body.manager.SplitBodySingleManager;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ormlite.dao.DataStoreDao;
import cn.galvivo.ui.adapter.MvMusicAdapter;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import json.JsonUtil;

import state.FragmentState;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import app.media6.SearchPresenter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.google.gson.reflect.TypeToken;

@SensorsDataFragmentTitle(title = "MV模板选择")
public class MvMusicCatFragment extends BaseFragment implements MvMusicAdapter.PlaybackListener, PlayerCallback , View.OnClickListener{

    public RecyclerView recyclerView;
    public MvMusicAdapter adapter;

    public SearchPresenter presenter;

    public boolean isHistory;
    public String videoType = "";

    public MusicNetBeanResponse.MusicCat musicCat;
    public List<MusicNetBeanResponse.MusicBean> musicList;

    /**
     * Stores the category, history flag and video type under the keys that readArguments reads
     * back, so the key strings in both methods must stay identical.
     */
    public static MvMusicCatFragment newInstance(MusicNetBeanResponse.MusicCat musicCat, boolean isHistory, String videoType) {
        MvMusicCatFragment fragment = new MvMusicCatFragment();
        Bundle args = new Bundle();
        args.putSerializable("music_cat", musicCat);
        args.putBoolean("is_history", isHistory);
        args.putString("video_type", videoType);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.music_list, container, false);
        recyclerView = view.findViewById(R.id.rv_music_list);
        MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        presenter = new SearchPresenter(this);
        // Must run before the adapter is built, because videoType is passed to its constructor,
        // and before setupTopBar and loadCategory, which both use musicCat.
        readArguments();
        adapter = new MvMusicAdapter(getActivity(), presenter,videoType);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        setupTopBar(view);

        // Loads the first page: the stored history for a history category, otherwise server page
        // 0, which replaces the adapter's list.
        loadCategory(0);
        return view;
    }

    public void setupTopBar(View view) {
        TopBar topBar = view.findViewById(R.id.topbar);
        topBar.setVisibility(View.VISIBLE);
        // musicCat is used here without a null check, so the fragment needs a category argument.
        topBar.setTitle(musicCat.cat_name);
        topBar.findViewById(R.id.topBarLeftBtn).setOnClickListener(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.topBarLeftBtn) {
            hideContainer();
        }
        // The click is reported to analytics for every view, after the back button is handled.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void hideContainer() {
        if (getActivity() != null)
            ((MvMusicSelectActivity)getActivity()).onHideFragmentAndContainer();
    }

    /**
     * History is not paged. Only page 0 loads it, so a later onLoadMore(1) on a history category
     * does nothing, while other categories fetch that page from the server.
     */
    public void loadPage(int selectedPage) {
        if (isHistory) {
            if (selectedPage == 0)
                loadHistory();
        }
        else
            fetchMvList(selectedPage);
    }

    public void loadCategory(final int selectedPage) {
        // With no category, nothing is loaded and the adapter keeps its current list.
        if (musicCat != null) {
            loadPage(selectedPage);
        }
    }

    public final void loadHistory() {
        // init stored music, decode json from db
        String jsonStr = DataStoreDao.getInstance().findByKey("mv_new_history");
        // A missing or empty stored string gives an empty list, so the adapter always receives a
        // non-null list here.
        if (ValidationUtils.isStringNotEmpty(jsonStr)) {
            Type type = new TypeToken<ArrayList<MusicNetBeanResponse.MusicBean>>() { }.getType();
            musicList = JsonUtil.fromJson(jsonStr, type);

            // Gson-style decoding can leave null entries; remove(null) drops only the first one,
            // so it is repeated until no null is left in the list.
            while (musicList.contains(null)) {
                musicList.remove(null);
            }
        } else {
            musicList = new ArrayList<MusicNetBeanResponse.MusicBean>();
        }
        adapter.setMusicList(musicList);
    }

    public final void fetchMvList(final int selectedPage) {
        String place = getPlace();
        // Requests 20 items per page for this category and the place chosen by the host's
        // category. A failure is ignored, so the list keeps whatever it already shows.
        ApiClient.getInstance().getApiService().getMvMusicListByCat(musicCat.cat_id, selectedPage, 20,place).enqueue(new Callback<BaseResponse<MvMusicListResponse>>() {
            @Override
            public void onFailure(Call<BaseResponse<MvMusicListResponse>> call, Throwable throwable) {

            }

            @Override
            public void onResponse(Call<BaseResponse<MvMusicListResponse>> call, Response<BaseResponse<MvMusicListResponse>> response) {
                if (response != null && response.body() != null) {
                    BaseResponse<MvMusicListResponse> base = response.body();
                    if (base != null && base.data != null) {
                        MvMusicListResponse result = base.data;
                        if (result != null) {
                            // Page 0 replaces the list and any other page is appended. For
                            // example, onLoadMore(2) adds its items after the rows already shown.
                            if (selectedPage == 0) {
                                adapter.setMusicList(result.mv_list);
                            } else {
                                adapter.appendMusicList(result.mv_list);
                            }
                        }
                    }
                }
            }
        });

    }

    public final void readArguments() {
        Bundle bundle = getArguments();
        // getArguments() is used directly, so the fragment must be created through newInstance for
        // these values to exist.
        isHistory = bundle.getBoolean("is_history");
        musicCat = (MusicNetBeanResponse.MusicCat) bundle.getSerializable("music_cat");
        videoType = bundle.getString("video_type");
    }
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Releases the presenter that onCreateView created for the adapter's playback.
        if (presenter != null)
            presenter.release();
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Pauses playback when the fragment is hidden, unless ignoreVisibleHint from BaseFragment
        // says to skip visibility changes.
        if (!ignoreVisibleHint && !isVisibleToUser) {
            presenter.pause();
        }
    }


    ////------------------------interface methods-----------------------------------
    @Override
    public void onCompletion() {
        // Lets the adapter update its row state when playback finishes.
        adapter.setPlayingState();
    }

    @Override
    public void onError() {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // The loading flag is passed straight through as the adapter's paused state.
        adapter.setPausedState(isLoading);
    }

    @Override
    public void onPrepared() {
        // Once the track is prepared, the adapter's loading dialog is dismissed.
        adapter.dismissDialog();
    }

    @Override
    public void onProgress(float position) {
        adapter.updateProgress(position);
    }

    @Override
    public void onMessage(String text) {
        // Playback failures are shown as a short toast with the message text appended.
        ToastUtils2.showShortToast(getContext(), "音乐播放失败 " + text);
    }

    @Override
    public boolean canPlay() {
        // Defers to the activity's onPreAdd; a detached fragment returns false, so playback is
        // refused.
        if (getActivity() != null)
            return ((MvMusicSelectActivity)getActivity()).onPreAdd();
        return false;
    }

    @Override
    public void onFragmentVisibleChange(FragmentState fragmentState, boolean success, boolean isNetwork) {

    }

    @Override
    public void onLoadMore(int selectedPage) {
        // Paging requests from the adapter go through loadCategory, so they respect the
        // null-category and history rules.
        loadCategory(selectedPage);
    }

    /**
     * 选中某首音乐.
     */
    @Override
    public void onMusicSelected(MusicNetBeanResponse.MusicBean music) {
        // The selected track is handed to the activity for adding; the analytics event is logged
        // even when the fragment is detached.
        if (getActivity() != null)
            ((MvMusicSelectActivity)getActivity()).addMusic(music);

        //加入音乐
        StatUtil.onEvent(51501004);
    }

    public final String getPlace(){
        // Maps the host's category to a place value. Category 0 reads MediaSingleInstance, 1 reads
        // ShortFilmJSONManager and 2 reads SplitBodySingleManager. Any other value leaves place
        // null, and that null is sent with the list request.
        int category =((MvMusicSelectActivity)getActivity()).getCategory();
        String place =  null;
        if (category == 0)
            place = MediaSingleInstance.INSTANCE.place;
        else if (category == 1)
            place = ShortFilmJSONManager.INS.getPlace();
        else if (category == 2)
            place = SplitBodySingleManager.INS.mPlace;
        return place;
    }

}
