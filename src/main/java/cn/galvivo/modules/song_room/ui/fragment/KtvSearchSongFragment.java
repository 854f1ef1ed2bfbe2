/*
 * Searches songs by keyword and pages through the results, with a saved search history. A keyword
 * comes from the input field, from Enter or the search button, or from the speech activity's
 * result. performSearch hides the history, moves the keyword to the front of the JSON history list
 * in preferences, and fetches the first page on an AsyncTask. When the result list settles at its
 * last item, loadMoreSongs fetches the next page, offset by the adapter's current item count. The
 * shared keyword field lets both tasks drop results meant for an older search, and loadingMore
 * stops a second page request from starting while one is still running.
 */
package cn.galvivo.modules.song_room.ui.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.ktv.KtvApi;
import cn.galvivo.R;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.modules.song_room.adapter.OrderSongAdapter;
import cn.galvivo.modules.song_room.adapter.SearchHistoryAdapter;
import cn.galvivo.modules.song_room.model.bean.KtvSongListInfo;
import cn.galvivo.modules.song_room.ui.activity.OrderSongActivity;
import cn.galvivo.modules.song_room.ui.activity.SpeechRecognitionActivity;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.ToastUtil;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import state.FragmentState;
import keyboard.KeyboardHeightHelper;

import json.JsonUtil;

import live.ktv.listener.MessageCallback;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Fragment for searching songs. Use the {@link KtvSearchSongFragment#newInstance} factory
 * method to create an instance of this fragment.
 */
@SensorsDataFragmentTitle(title = "音乐搜索")
public class KtvSearchSongFragment extends BaseFragment implements View.OnClickListener {
    public String logTag = KtvSearchSongFragment.class.getSimpleName();
    public KeyboardHeightHelper keyboardWatcher;

    public LinearLayout historyLayout;
    public RecyclerView searchResultList;
    public SearchHistoryAdapter historyAdapter;
    public RecyclerView historyList;
    public RelativeLayout loadingView;
    public EditText searchInput;
    public OrderSongAdapter songAdapter;
    /**
     * The query currently in effect. It is set by performSearch and compared by both tasks'
     * onPostExecute to detect stale results.
     */
    public String keyword;
    /**
     * The same value is passed to startActivityForResult and checked in onActivityResult to
     * recognize the speech activity's reply.
     */
    public int speechRequestCode = 0;
    public RelativeLayout emptyView;
    public LinearLayout speechLayout;
    /**
     * Each request asks for this many songs, both for the first page and for each later page.
     */
    public int pageSize = 20;//每页条目数
    /**
     * Set true by the scroll listener just before loadMoreSongs starts. Every branch of that
     * task's onPostExecute clears it, and while it is true, idle scroll events start no new
     * request.
     */
    public boolean loadingMore;

    public KtvSearchSongFragment() {

    }

    public static KtvSearchSongFragment newInstance() {
        return new KtvSearchSongFragment();
    }

    @Override
    public void onLazyLoad() {
    }

    public final void performSearch() {
        // An empty input does nothing: the history stays visible and nothing is saved or searched.
        if (searchInput.getText() == null || searchInput.getText().length() < 1) {
            return;
        }

        //隐藏历史
        historyLayout.setVisibility(View.GONE);
        // keyword is updated before the task starts, so a task still running for the previous
        // keyword will see a mismatch and discard its result.
        keyword = searchInput.getText().toString();
        saveSearchHistory(keyword);

        searchSongs();
    }

    public final void searchSongs() {
        searchResultList.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);

        // First page: offset 0, pageSize items, replacing whatever the adapter held. The keyword is
        // taken when the search starts, and a result for an older keyword is ignored.
        final String query = keyword;
        // The AsyncTask params are unused; the query is captured in the final local above instead.
        new AsyncTask<String, Integer, KtvSongListInfo>() {
            @Override
            public KtvSongListInfo doInBackground(String... params) {
                return KtvApi.searchSong(query, 0, pageSize);
            }

            @Override
            public void onPostExecute(KtvSongListInfo result) {
                if (!TextUtils.equals(query, keyword)) {
                    return;
                }
                // When a result is stale it returns above, before this line, so the loading view
                // stays up until the newer search's own task hides it.
                loadingView.setVisibility(View.GONE);
                if (songAdapter == null) {
                    return;
                }
                // A null or empty result shows the empty view and clears the previous songs from
                // the adapter.
                if (result != null && result.songs != null && result.songs.size() != 0) {
                    songAdapter.setSongs(result.songs);
                    // A new first page replaces the old list, so the list scrolls back to the top.
                    searchResultList.smoothScrollToPosition(0);
                    emptyView.setVisibility(View.GONE);
                } else {
                    songAdapter.setSongs(new ArrayList<>());
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }.execute();
    }

    /**
     * Reads the stored history list, removes every entry equal to s and puts s first, then writes
     * the list back. For example, ["b","a","c"] plus "a" becomes ["a","b","c"]. The list is not
     * trimmed here, so each new keyword adds one entry.
     */
    public final void saveSearchHistory(String s) {
        String keywordJinson = MyPreference.INSTANCE.getAttributeString("ktvSearchHistory", "");

        ArrayList<String> keywordList = new ArrayList<>();
        // A null or empty stored string starts from an empty list instead of parsing.
        if (keywordJinson != null && keywordJinson.length() > 0) {
            keywordList = JsonUtil.parseList(keywordJinson, String.class);
        }
        // Removing through the iterator avoids a ConcurrentModificationException during the loop.
        Iterator<String> iterator = keywordList.iterator();
        while (iterator.hasNext()) {
            //删除重复的历史关键字
            if (TextUtils.equals(s, iterator.next())) {
                iterator.remove();
            }
        }
        // Both branches leave s at index 0. An empty list just uses add.
        if (keywordList.size() > 0) {
            //新搜索的关键字放到最前面。
            keywordList.add(0, s);
        } else {
            keywordList.add(s);
        }

        keywordJinson = JsonUtil.toJson(keywordList);
        MyPreference.INSTANCE.setAttributeString("ktvSearchHistory", keywordJinson);
    }

    public void loadMoreSongs() {
        final String query = keyword;
        // The offset is taken from what the adapter already holds when loading starts. After a
        // first page of 20 songs, the request asks for items 20 to 39.
        final int offset = songAdapter.getItemCount();
        new AsyncTask<String, Integer, KtvSongListInfo>() {
            @Override
            public KtvSongListInfo doInBackground(String... params) {
                return KtvApi.searchSong(query, offset, pageSize);
            }

            @Override
            public void onPostExecute(KtvSongListInfo result) {
                // When the keyword changed during the request, the flag is still cleared so later
                // scrolls can load, but the rows are not appended.
                if (!TextUtils.equals(query, keyword)) {
                    loadingMore = false;
                    return;
                }
                if (result != null && null != result.songs && 0 != result.songs.size()) {
                    songAdapter.appendSongs(result.songs);
                    loadingMore = false;
                } else {
                    loadingMore = false;
                    ToastUtil.showShortToast(getActivity(), "已经没有更多数据啦~");
                }
            }
        }.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a non-null intent with the speech request code and result code 0 is used. Its
        // speech_text extra goes into the input and a full search runs, which also saves it to
        // history.
        if (data == null) {
            return;
        }
        if (requestCode == speechRequestCode && resultCode == 0) {
            String text = data.getStringExtra("speech_text");
            searchInput.setText(text);
            performSearch();
        }
    }



    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Stores the hint in the inherited isVisibleToUser field without calling the superclass
        // method.
        this.isVisibleToUser = isVisibleToUser;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                // This casts the host activity to OrderSongActivity, so this fragment must be
                // hosted by that activity for the back button to work.
                if (getActivity() != null && !getActivity().isDestroyed()) {
                    ((OrderSongActivity) getActivity()).hideFragmentAndContainer();
                }
                break;
            case R.id.tv_search_btn:
                performSearch();
                break;

            case R.id.ll_speech_btn:
                //语音识别
                Intent srt = new Intent(getContext(), SpeechRecognitionActivity.class);
                // The reply arrives in onActivityResult, matched by speechRequestCode.
                startActivityForResult(srt, speechRequestCode);
                break;

            case R.id.tv_clear:
                // This clears both the stored history and the visible list. Results already on
                // screen are not affected.
                MyPreference.INSTANCE.setAttributeString("ktvSearchHistory", "");
                historyAdapter.clearKeywords();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search_song, container, false);
        v.findViewById(R.id.tv_back).setOnClickListener(this);
        historyLayout = (LinearLayout) v.findViewById(R.id.rl_history);
        searchResultList = (RecyclerView) v.findViewById(R.id.rv_content);
        loadingView = (RelativeLayout) v.findViewById(R.id.rl_loading);
        emptyView = (RelativeLayout) v.findViewById(R.id.rl_empty_data);
        // The song adapter is created before any search can run; searchSongs and loadMoreSongs
        // depend on it being non-null.
        songAdapter = new OrderSongAdapter(getActivity(), "history");


        v.findViewById(R.id.tv_clear).setOnClickListener(this);

        speechLayout = (LinearLayout) v.findViewById(R.id.ll_speech_btn);
        speechLayout.setOnClickListener(this);

        // The history is read once, when the view is created. Searches made afterwards are saved
        // but not added to the visible history list until the view is rebuilt.
        String keywordListText = MyPreference.INSTANCE.getAttributeString("ktvSearchHistory", "");
        ArrayList<String> keywordList = JsonUtil.parseList(keywordListText, String.class);
        songAdapter.notifyDataSetChanged();


        searchInput = (EditText) v.findViewById(R.id.et_key_word);
        // Only a hardware Enter key-up event starts a search. An IME action that arrives with a
        // null event does nothing. Every action is still reported as handled because the listener
        // returns true.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //enter键的code时66
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    performSearch();
                }
                return true;
            }
        });

        // Tapping a history entry only fills the input; the user still has to start the search.
        historyAdapter = new SearchHistoryAdapter(getActivity(), new MessageCallback() {
            @Override
            public void onMessage(String key) {
                searchInput.setText(key);
            }
        });
        v.findViewById(R.id.tv_search_btn).setOnClickListener(this);
        historyList = (RecyclerView) v.findViewById(R.id.rv_history);
        historyList.setAdapter(historyAdapter);
        historyList.setLayoutManager(new LinearLayoutManager(getActivity()));
        ((SimpleItemAnimator) historyList.getItemAnimator()).setSupportsChangeAnimations(false);
        historyAdapter.setKeywords(keywordList);

        // When scrolling stops, load more is triggered if the last visible row is the adapter's
        // last row. For example, with 20 songs, position 19 equals 20 - 1, so the next page loads.
        searchResultList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // No page is requested before the adapter has a song list, or while a previous
                // request is still running.
                if (songAdapter == null || null == songAdapter.getSongs()) {
                    return;
                } else if (loadingMore) {
                    return;
                }
                //停止滚动，判断是否滚动到底部
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //获取最后一条显示的位置
                    int lastVisibleItemPosition = -1;
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    // For a layout manager that is not a LinearLayoutManager, the position stays
                    // at -1.
                    if (layoutManager instanceof LinearLayoutManager) {
                        lastVisibleItemPosition = ((LinearLayoutManager) layoutManager)
                                .findLastVisibleItemPosition();
                    }
                    //上拉加载更多
                    if (lastVisibleItemPosition == recyclerView.getLayoutManager().getItemCount() - 1) {
                        // The flag is set before the request starts so that repeated idle events
                        // can't start overlapping page loads.
                        loadingMore = true;
                        loadMoreSongs();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        searchResultList.setAdapter(songAdapter);
        searchResultList.setLayoutManager(new LinearLayoutManager(getActivity()));
        ((SimpleItemAnimator) searchResultList.getItemAnimator()).setSupportsChangeAnimations(false);


        // The speech button is hidden while the soft keyboard is showing and shown again when it
        // closes.
        keyboardWatcher = new KeyboardHeightHelper(getActivity());
        keyboardWatcher.setKeyboardListener(new KeyboardHeightHelper.KeyboardListener() {
            @Override
            public void onKeyboardShow(int height) {
                speechLayout.setVisibility(View.GONE);
            }

            @Override
            public void onKeyboardHide(int height) {
                speechLayout.setVisibility(View.VISIBLE);
            }
        });

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both onDestroyView and onDestroy release the watcher. Whichever runs first clears it,
        // and the later one then finds it null and skips.
        if (keyboardWatcher != null) {
            keyboardWatcher.setKeyboardListener(null);
            keyboardWatcher = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (keyboardWatcher != null) {
            keyboardWatcher.setKeyboardListener(null);
            keyboardWatcher = null;
        }
    }

    /**
     * The visibility hook and the resume and pause overrides below add no behavior beyond the base
     * class.
     */
    @Override
    public void onFragmentVisibleChange(FragmentState state, boolean isFirstTimeLoad, boolean viewLifeCycleJustExecuted) {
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
