/*
 * Sets up the music list with a header view and a player, loads the first page at once, and loads
 * later pages when the adapter asks for more. Header taps, play checks and song picks go to the
 * MvMusicSelectActivity that hosts the fragment, so the fragment must be attached to that
 * activity. The player's events are passed on to the adapter to update the row that is playing.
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
import app.media6.SearchPresenter;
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
import cn.galvivo.ui.adapter.MvMusicAdapter;
import cn.galvivo.ui.view.MusicNetHeaderView;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The MV music picker's main page in MvMusicSelectActivity: the search bar and the MV music categories
 * (with the picker's own 最近使用 first when the history holds songs) above the MV music list (GET
 * /audio_v2/mv/list, 20 a page).
 */
public class MvMusicSelectFragment extends BaseFragment implements MusicNetHeaderView.MusicHeaderCallback, MvMusicAdapter.PlaybackListener, PlayerCallback {

    /**
     * The template, topic and video type are read from the arguments in onCreateView and sent with
     * every list request or given to the adapter.
     */
    public String templateId;
    public String topicId;
    /**
     * The empty default is replaced in onCreateView by the argument, which is null when
     * newInstance was not used to set it.
     */
    public String videoType = "";
    public MusicNetHeaderView headerView;
    public MvMusicAdapter adapter;
    public SearchPresenter player;
    /**
     * Holds the data of the last first-page (reset) response; later pages do not replace it.
     */
    public MvMusicListResponse response;

    public static MvMusicSelectFragment newInstance(String templateId, String topicId, String videoType) {
        MvMusicSelectFragment fragment = new MvMusicSelectFragment();
        Bundle args = new Bundle();
        args.putString("template_id", templateId);
        args.putString("topic_id", topicId);
        args.putString("video_type", videoType);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        templateId = args.getString("template_id");
        topicId = args.getString("topic_id");
        videoType = args.getString("video_type");
        View view = inflater.inflate(R.layout.fragment_music_list, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.music_select_list);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(getContext(), MyLinearLayoutManager.VERTICAL, false));
        // The player is created before the adapter because the adapter is built with it.
        player = new SearchPresenter(this);
        adapter = new MvMusicAdapter(getActivity(), player, videoType);
        adapter.setListener(this);
        headerView = new MusicNetHeaderView(getContext());
        headerView.setMusicHeaderCallBack(this);
        // The header is attached through the RecyclerView before the adapter is set on it.
        adapter.setHeaderView(headerView, recyclerView);
        recyclerView.setAdapter(adapter);
        // Runs last because the response uses the adapter and headerView, which must both exist by
        // then.
        loadMusic(true);
        return view;
    }

    /**
     * A reset asks for the first page and shows its categories; a later page starts at the number of
     * songs the first page held plus those appended, and is appended.
     */
    public void loadMusic(final boolean isReset) {
        // A null start asks for the first page. It also stays null on a later page when the
        // adapter has no list yet. Example: with 40 songs in the adapter, the next request starts
        // at 40 and asks for 20.
        Integer start = null;
        if (!isReset && adapter.musicList != null) {
            start = adapter.musicList.size();
        }
        ApiClient.getInstance().getApiService().getMvMusicList(start, 20, templateId, topicId, getPlace()).enqueue(new Callback<BaseResponse<MvMusicListResponse>>() {
            @Override
            public void onResponse(Call<BaseResponse<MvMusicListResponse>> call, Response<BaseResponse<MvMusicListResponse>> res) {
                // A missing body or data ends the call without a toast, and so does an adapter
                // that is gone.
                if (res == null || res.body() == null || res.body().data == null || adapter == null) {
                    return;
                }
                MvMusicListResponse data = res.body().data;
                if (isReset) {
                    response = data;
                    List<MusicNetBeanResponse.MusicCat> cats = new ArrayList<>();
                    MvMusicSelectActivity activity = (MvMusicSelectActivity) getActivity();
                    // The history category is added only when the activity's history has songs.
                    // With history present and 5 server categories, the header gets 6, with 最近使用
                    // at index 0.
                    if (activity != null && ValidationUtils.isCollectionNotEmpty(activity.musicHistory)) {
                        MusicNetBeanResponse.MusicCat history = new MusicNetBeanResponse.MusicCat();
                        history.cat_id = "history";
                        history.cat_name = "最近使用";
                        history.is_history = true;
                        cats.add(history);
                    }
                    if (data.cats != null) {
                        cats.addAll(data.cats);
                    }
                    headerView.setMusicCats(cats);
                    adapter.setMusicList(data.mv_list);
                } else {
                    adapter.appendMusicList(data.mv_list);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<MvMusicListResponse>> call, Throwable t) {
                // A failure only shows a toast; the list and header stay as they were.
                ToastUtils2.showShortToast(getContext(), "音乐列表加载失败");
            }
        });
    }

    /** The place sent with the list, from the manager of the activity's category. */
    public final String getPlace() {
        if (getActivity() == null) {
            return null;
        }
        // Category 0 is the album maker's place, 1 is the short film's, 2 is the split-body's; any
        // other value sends null.
        int category = ((MvMusicSelectActivity) getActivity()).getCategory();
        if (category == 0) {
            return MediaSingleInstance.INSTANCE.place;
        } else if (category == 1) {
            return ShortFilmJSONManager.INS.getPlace();
        } else if (category == 2) {
            return SplitBodySingleManager.INS.mPlace;
        }
        return null;
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            // The player is released before the fragment itself is destroyed.
            player.release();
        }
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Playback pauses when the page is hidden but does not resume when it is shown again.
        if (!isVisibleToUser && player != null) {
            player.pause();
        }
    }

    @Override
    public void onCatClick3(MusicNetBeanResponse.MusicCat cat) {
        if (getActivity() != null) {
            ((MvMusicSelectActivity) getActivity()).onCatClick(cat);
        }
    }

    @Override
    public void onSearchClick3() {
        if (getActivity() != null) {
            ((MvMusicSelectActivity) getActivity()).onSearchClick();
        }
    }

    @Override
    public boolean canPlay() {
        if (getActivity() != null) {
            // Without an activity nothing plays; otherwise the activity's onPreAdd decides.
            return ((MvMusicSelectActivity) getActivity()).onPreAdd();
        }
        return false;
    }

    @Override
    public void onMusicSelected(MusicNetBeanResponse.MusicBean music) {
        if (getActivity() != null) {
            ((MvMusicSelectActivity) getActivity()).addMusic(music);
        }
        // The stat event is sent even when there is no activity to add the song to.
        StatUtil.onEvent(51501004);
    }

    @Override
    public void onLoadMore(int nextPage) {
        // The page number is not used, because loadMusic works out the start from how many songs
        // the adapter already holds.
        loadMusic(false);
    }

    @Override
    public void onCompletion() {
        adapter.setPlayingState();
    }

    @Override
    public void onError() {
        adapter.dismissDialog();
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        adapter.setPausedState(isLoading);
    }

    @Override
    public void onPrepared() {
        adapter.dismissDialog();
    }

    @Override
    public void onProgress(float position) {
        adapter.updateProgress(position);
    }

    @Override
    public void onMessage(String text) {
        ToastUtils2.showShortToast(getContext(), "音乐播放失败 " + text);
    }
}
