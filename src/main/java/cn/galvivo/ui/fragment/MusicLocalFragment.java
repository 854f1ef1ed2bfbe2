/*
 * Lists music found on the device so it can be played and added through the host activity, which
 * is cast to MultiMusicNewActivity. Each visibility change loads tracks from the media store in
 * the background until the adapter's isAllLoaded flag is set. A rescan, from the rescan button or
 * onAddClick, merges a storage scan into the adapter's current list and sets that flag, so later
 * visibility changes skip loading. A SearchPresenter built with this fragment as its
 * PlayerCallback reports playback state, which these callbacks forward to the adapter. Both
 * background tasks are passed to addTask and switch the shared empty layout between scanning,
 * empty and hidden.
 */
package cn.galvivo.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.community.MusicScanner;
import app.player.PlayerCallback;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.MusicNetBeanResponse;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.ui.activity.MultiMusicNewActivity;
import cn.galvivo.ui.adapter.MusicAdapter;
import cn.galvivo.ui.adapter.MusicLocalAdapter;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import state.FragmentState;

import java.util.List;

import app.media6.SearchPresenter;

@SensorsDataFragmentTitle(title = "本地音乐")
public class MusicLocalFragment extends BaseFragment implements PlayerCallback, View.OnClickListener,
        MusicScanner.ScanListener, MusicAdapter.MusicActionListener {

    private View emptyLayout;
    private TextView emptyTitleView;
    private TextView emptyHintView;
    private View searchView;
    private RecyclerView musicList;
    private MusicLocalAdapter adapter;
    private TextView rescanView;
    /**
     * Created in onCreateView, released in onDestroy, and paused when the fragment stops being
     * user-visible.
     */
    private SearchPresenter player;
    private MusicScanner musicLoader;
    /**
     * These three come from the arguments in onCreate, which runs before onCreateView hands them
     * to the adapter.
     */
    private boolean fromMaterial;
    private boolean fromRoute;
    private String source;

    @Override
    public void onPrepared() {

    }

    /**
     * Forwards the loading flag to the adapter.
     */
    @Override
    public void onLoadingChanged(boolean isLoading) {
        adapter.onPause(isLoading);
    }

    @Override
    public void onCompletion() {
        adapter.onResume();
    }

    @Override
    public void onError() {
        adapter.dismissProgressDialog();
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Rescans storage and merges the result into the list already shown.
     */
    @Override
    public void onAddClick() {
        AsyncTask<String, Void, List<MusicNetBeanResponse.MusicBean>> task =
                new AsyncTask<String, Void, List<MusicNetBeanResponse.MusicBean>>() {
                    @Override
                    protected void onPreExecute() {
                        // While scanning, the list is hidden and the empty layout shows the
                        // scanning title. The rescan button is hidden so it cannot start a second
                        // scan.
                        musicList.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyTitleView.setText("正在扫描中");
                        rescanView.setVisibility(View.GONE);
                    }

                    @Override
                    protected List<MusicNetBeanResponse.MusicBean> doInBackground(String... strings) {
                        // Merges into the adapter's current list on the background thread. This
                        // fragment is passed as the scan listener, so paths reach onScanPath
                        // during the scan.
                        return musicLoader.mergeWithSdCardScan(adapter.musicList, MusicLocalFragment.this);
                    }

                    @Override
                    protected void onPostExecute(List<MusicNetBeanResponse.MusicBean> musicBeans) {
                        musicList.setVisibility(View.VISIBLE);
                        // Setting this makes onFragmentVisibleChange return early, so a later
                        // media store load does not replace the merged list.
                        adapter.isAllLoaded = true;
                        adapter.setMusicList(musicBeans);

                        // Tests the adapter's list after setMusicList rather than the returned
                        // list.
                        if (ValidationUtils.isCollectionEmpty(adapter.musicList)) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            emptyTitleView.setText("未找到音乐");
                            emptyHintView.setText("快尝试下网络音乐吧~");
                            rescanView.setVisibility(View.VISIBLE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                        }
                    }
                };
        addTask(task);
        task.execute();
    }

    @Override
    public void onProgress(float percent) {
        adapter.updatePlayProgress(percent);
    }

    /**
     * Lets the host activity decide; a detached fragment always refuses.
     */
    @Override
    public boolean canStartDownload() {
        if (getActivity() != null)
            return ((MultiMusicNewActivity) getActivity()).onPreAdd();
        else
            return false;
    }

    @Override
    public void onMusicSelected(MusicNetBeanResponse.MusicBean musicBean) {
        // The selection is dropped if the fragment is detached.
        if (getActivity() != null)
            ((MultiMusicNewActivity) getActivity()).addMusic(musicBean);
    }

    public static MusicLocalFragment newInstance() {
        return new MusicLocalFragment();
    }

    /**
     * The keys must match those read in onCreate.
     */
    public static MusicLocalFragment newInstance(boolean fromMaterial, String source, boolean fromRoute) {
        MusicLocalFragment fragment = new MusicLocalFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("from_material", fromMaterial);
        bundle.putString("source", source);
        bundle.putBoolean("from_route", fromRoute);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onMessage(String msg) {
        ToastUtils2.showShortToast(getContext(), "音乐播放失败 " + msg);
    }

    @Override
    public void onScanPath(final String path) {
        // The scan runs inside doInBackground, so this runs off the UI thread; the text change is
        // posted to the UI handler.
        MyApplication.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                emptyHintView.setText(path);
            }
        });
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.music_local_search:
                ((MultiMusicNewActivity) getActivity()).onLocalSearchClick();
                break;
            case R.id.music_local_rescan_btn:
                // The rescan button uses the same flow as onAddClick.
                onAddClick();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_local, container, false);
        player = new SearchPresenter(this);
        emptyLayout = view.findViewById(R.id.music_local_empty_layout);
        emptyTitleView = view.findViewById(R.id.music_local_empty_title);
        emptyHintView = view.findViewById(R.id.music_local_empty_hint);
        searchView = view.findViewById(R.id.music_local_search);
        searchView.setOnClickListener(this);
        rescanView = view.findViewById(R.id.music_local_rescan_btn);
        rescanView.setOnClickListener(this);
        musicList = view.findViewById(R.id.music_locallist);
        musicList.setLayoutManager(new MyLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new MusicLocalAdapter(getContext(), this.player, fromMaterial, fromRoute, source);
        adapter.setMusicActionListener(this);
        musicList.setAdapter(adapter);
        // The visibility task also creates a scanner if this has not run yet.
        musicLoader = new MusicScanner(getContext());
        return view;
    }

    @Override
    public void onFragmentVisibleChange(FragmentState outState, boolean show, boolean anim) {
        // Returns once a rescan has marked everything loaded. The null check lets this run before
        // onCreateView.
        if (adapter != null && adapter.isAllLoaded) {
            return;
        }
        AsyncTask<String, Void, List<MusicNetBeanResponse.MusicBean>> task = new AsyncTask<String, Void, List<MusicNetBeanResponse.MusicBean>>() {
            @Override
            protected List<MusicNetBeanResponse.MusicBean> doInBackground(String... strings) {
                if (musicLoader == null) {
                    musicLoader = new MusicScanner(getContext());
                }
                // Unlike a rescan, this replaces the list with the media store result.
                return musicLoader.loadMediaStoreMusic();
            }

            @Override
            protected void onPostExecute(List<MusicNetBeanResponse.MusicBean> musicBeans) {
                // The adapter may not exist yet; the empty state below needs the view fields set
                // in onCreateView.
                if (adapter != null) {
                    adapter.setMusicList(musicBeans);
                }
                // If the views are not bound yet, the empty state is skipped.
                if (emptyLayout == null) {
                    return;
                }
                if (ValidationUtils.isCollectionEmpty(musicBeans)) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyTitleView.setText("未找到音乐");
                    emptyHintView.setText("快尝试下网络音乐吧~");
                    rescanView.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
            }
        };
        addTask(task);
        task.execute();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Missing flags default to false and a missing source to null.
            fromMaterial = arguments.getBoolean("from_material", false);
            fromRoute = arguments.getBoolean("from_route", false);
            source = arguments.getString("source");
        }
    }

    @Override
    public void onDestroy() {
        if (player != null)
            player.release();
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isUserVisible) {
        super.setUserVisibleHint(isUserVisible);
        // Pauses playback only when the fragment becomes hidden, and not while the inherited
        // ignoreVisibleHint flag is set.
        if (!ignoreVisibleHint && !isUserVisible && player != null)
            player.pause();
    }
}
