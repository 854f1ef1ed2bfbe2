/*
 * Search screen for picking MV music inside MvMusicSelectActivity. Text typed into the input
 * fetches autocomplete suggestions in the background. Pressing Enter or Search, or tapping a
 * suggestion, a history row or a recommendation chip, sets keyword and searchType and calls
 * search(), which requests 20 results per page and hands them to MvMusicAdapter. The shared fields
 * keyword, searchType, suggestEnabled and listResponse carry state between these paths. Search
 * history is kept as a JSON array in preferences. Playback callbacks from SearchPresenter are
 * forwarded to the adapter, and a chosen track is passed to the host activity.
 */
package cn.galvivo.ui.fragment;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import api.ApiClient;

import app.player.PlayerCallback;

import cn.galvivo.R;
import cn.galvivo.bean.MusicAutoComplete;
import cn.galvivo.bean.MusicNetBeanResponse;
import cn.galvivo.bean.MusicRecommendTextResp;
import cn.galvivo.bean.MvMusicListResponse;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.album_new.model.bean.MediaSingleInstance;
import cn.galvivo.modules.album_new.ui.activity.MvMusicSelectActivity;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.modules.short_film.manager.ShortFilmJSONManager;
import cn.galvivo.modules.split_body.manager.SplitBodySingleManager;
import cn.galvivo.net.ServerApi;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.adapter.MvMusicAdapter;
import cn.galvivo.ui.view.AutoLinefeedLayout;
import cn.galvivo.ui.view.EditTextWithDel;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;

import state.FragmentState;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import app.media6.SearchPresenter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the input listeners, the adapter's playback listener and the player callback itself,
 * so every UI event and player event lands in this one class.
 */
@SensorsDataFragmentTitle(title = "MV搜索")
public class MvMusicSearchFragment extends BaseFragment implements View.OnClickListener, TextWatcher, View.OnKeyListener, MvMusicAdapter.PlaybackListener, PlayerCallback {
    public EditTextWithDel searchInput;
    /**
     * Read from the arguments bundle in readArguments and passed unchanged to every search
     * request; null when newInstance got a null template id.
     */
    public String templateId;
    public String topicId;
    public TextView emptyText;
    public TextView historyTitle;
    public LinearLayout historyLayout;
    public RecyclerView suggestList;
    public SuggestAdapter suggestAdapter;
    public View emptyView;
    /**
     * Most recent first; saveSearchHistory trims it to five entries before persisting it.
     */
    public List<String> searchHistory = new ArrayList<>();
    // 1: keyword typed or picked from suggestions, saved to history; 0: otherwise
    public int searchType;
    public AutoLinefeedLayout recommendLayout;
    /**
     * The term the next search() call sends; each entry path sets it before calling search(false).
     */
    public String keyword;
    public MvMusicAdapter resultAdapter;
    /**
     * Holds only the first-page response; load-more reads the size of its mv_list to compute the
     * next offset.
     */
    public MvMusicListResponse listResponse;
    public RecyclerView resultList;
    /**
     * Set directly on the instance rather than in the arguments bundle, and passed to
     * MvMusicAdapter when the view is created.
     */
    public String pageSource = "";
    /**
     * One-shot switch: set to false before a programmatic setText so afterTextChanged skips the
     * suggestion fetch for that change, then set back to true.
     */
    public boolean suggestEnabled = true;


    /**
     * Null ids are left out of the bundle, so readArguments later gets null for them from
     * getString.
     */
    public static MvMusicSearchFragment newInstance(String template_id, String topic_id, String pageSource) {
        MvMusicSearchFragment fragment = new MvMusicSearchFragment();
        Bundle args = new Bundle();
        if (template_id != null) {
            args.putString("template_id", template_id);
        }
        if (topic_id != null) {
            args.putString("topic_id", topic_id);
        }
        fragment.pageSource = pageSource;
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs at the start of onCreateView and relies on the arguments bundle that newInstance always
     * sets.
     */
    public final void readArguments() {
        Bundle args = getArguments();
        templateId = args.getString("template_id");
        topicId = args.getString("topic_id");
    }


    /**
     * Replaces the chips with one clickable chip per recommended text. It does nothing if the list
     * is empty or the fragment has no context.
     */
    public final void showRecommendTexts(MusicRecommendTextResp resp) {
        List<String> textList = resp.text_list;
        if (ValidationUtils.isCollectionNotEmpty(textList) && getContext() != null) {
            recommendLayout.removeAllViews();
            for (int i = 0; i < textList.size(); i++) {
                TextView textView = new TextView(getContext());
                textView.setTextColor(Color.parseColor("#333333"));
                textView.setTextSize(15f);
                textView.setBackgroundResource(R.drawable.music_search_recommend_normal);
                String text = textList.get(i);
                textView.setText(text);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A chip click uses searchType 0, so the chip text is searched but not
                        // saved to history.
                        MvMusicSearchFragment.this.keyword = text;
                        suggestEnabled = false;
                        searchInput.setText(keyword);
                        searchType = 0;
                        search(false);
                    }
                });
                recommendLayout.addView(textView);
            }
        }
    }

    /**
     * Created in onCreateView with this fragment as its callback and released in onDestroy.
     */
    public SearchPresenter musicHelper;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        readArguments();
        View view = inflater.inflate(R.layout.fragment_mv_music_search, container, false);
        view.findViewById(R.id.back).setOnClickListener(this);
        searchInput = (EditTextWithDel) view.findViewById(R.id.search_input);
        searchInput.setHint("搜索歌曲、音乐");
        searchInput.addTextChangedListener(this);
        searchInput.setOnKeyListener(this);
        // Shows the keyboard as soon as the screen opens so the user can type right away.
        AppUtil.showKeyBoard(searchInput);
        View fillView = view.findViewById(R.id.fill_view);
        fillView.getLayoutParams().width = AppUtil.dp2px(15f);
        fillView.setVisibility(View.INVISIBLE);
        emptyView = view.findViewById(R.id.empty_view);
        emptyText = (TextView) view.findViewById(R.id.empty_text);

        historyTitle = (TextView) view.findViewById(R.id.history_title);
        historyLayout = (LinearLayout) view.findViewById(R.id.ll_history);
        // Runs after historyTitle and historyLayout are found, because refreshHistoryViews changes
        // their visibility.
        loadSearchHistory();
        recommendLayout = (AutoLinefeedLayout) view.findViewById(R.id.recommend_layout);

        suggestList = view.findViewById(R.id.suggest_list);
        suggestList.setLayoutManager(new MyLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        suggestAdapter = new SuggestAdapter();
        suggestList.setAdapter(suggestAdapter);
        resultList = view.findViewById(R.id.result_list);
        resultList.setLayoutManager(new MyLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        // Must exist before the adapter is built, because the adapter receives this presenter.
        musicHelper = new SearchPresenter(this);
        resultAdapter = new MvMusicAdapter(getActivity(), musicHelper, pageSource);
        resultAdapter.setListener(this);
        resultList.setAdapter(resultAdapter);
        return view;
    }

    @Override
    public void onDestroy() {
        // Guards the case where onDestroy runs without onCreateView having created the presenter.
        if (musicHelper != null) {
            musicHelper.release();
        }
        super.onDestroy();
    }

    /**
     * Moves the keyword to the front without duplicates and keeps five entries. For example,
     * [a,b,c,d,e] with keyword c becomes [c,a,b,d,e], and with keyword f becomes [f,a,b,c,d,e] and
     * is then cut to [f,a,b,c,d].
     */
    public final void saveSearchHistory() {
        if (searchHistory.contains(keyword)) {
            searchHistory.remove(keyword);
        }
        searchHistory.add(0, keyword);
        if (searchHistory.size() > 5) {
            searchHistory = searchHistory.subList(0, 5);
        }
        JSONArray jsonArray = new JSONArray();
        for (String history : searchHistory) {
            jsonArray.put(history);
        }
        // Stored as a JSON array string under the key that loadSearchHistory reads.
        MyPreference.INSTANCE.setAttributeString("mv_music_search_history", jsonArray.toString());
        refreshHistoryViews();
    }

    /**
     * Appends the stored entries to the current list. Malformed JSON is logged, and any entries
     * parsed before the exception stay in the list.
     */
    public final void loadSearchHistory() {
        String history = MyPreference.INSTANCE.getAttributeString("mv_music_search_history", "");
        if (ValidationUtils.isStringNotEmpty(history)) {
            try {
                JSONArray array = new JSONArray(history);
                for (int i = 0; i < array.length(); i++) {
                    searchHistory.add(array.getString(i));
                    if (i > 5) {
                        break;
                    }
                }
            } catch (JSONException e) {
                LogUtil.e(e);
            }
        }
        refreshHistoryViews();
    }

    /**
     * Runs on every visibility change. A failed or empty response leaves the existing chips as
     * they are.
     */
    public final void loadRecommendTexts() {
        ApiClient.getInstance().getApiService().getAudioRecommendText().enqueue(new Callback<BaseResponse<MusicRecommendTextResp>>() {
            @Override
            public void onResponse(Call<BaseResponse<MusicRecommendTextResp>> call, Response<BaseResponse<MusicRecommendTextResp>> response) {
                if (response != null && response.body() != null
                        && response.body().data != null) {
                    showRecommendTexts(response.body().data);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<MusicRecommendTextResp>> call, Throwable t) {

            }
        });
    }

    /**
     * Rebuilds the history rows from searchHistory each time. An empty list hides the title and
     * the rows and creates no views.
     */
    public final void refreshHistoryViews() {
        if (ValidationUtils.isCollectionNotEmpty(searchHistory)) {
            historyTitle.setVisibility(View.VISIBLE);
            historyLayout.setVisibility(View.VISIBLE);
        } else {
            historyTitle.setVisibility(View.GONE);
            historyLayout.setVisibility(View.GONE);
            return;
        }
        historyLayout.removeAllViews();
        for (int i = 0; i < searchHistory.size(); i++) {
            // Only the index is captured, so a click reads whatever entry sits at that position in
            // searchHistory when it happens. History clicks use searchType 0 and so do not change
            // the order.
            final int index = i;
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_search_history, historyLayout, false);
            ((TextView) view.findViewById(R.id.tv_history)).setText(searchHistory.get(i));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MvMusicSearchFragment.this.keyword = searchHistory.get(index);
                    suggestEnabled = false;
                    searchInput.setText(keyword);
                    searchType = 0;
                    search(false);
                }
            });
            historyLayout.addView(view);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener.
        switch (v.getId()) {
            case R.id.back:
                hideFragment();
                break;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Both the key-down and key-up events are consumed, so the input never handles Enter
        // itself, but the search runs only on ACTION_UP, so one key press gives one search.
        if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                keyword = searchInput.getText().toString();
                // Type 1 marks a typed search, which search() saves to history.
                searchType = 1;
                search(false);
            }
            return true;
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        searchInput.setDrawable(s.length());
        // A cleared input shows the prompt and hides both lists, whether or not suggestions are
        // enabled.
        if (s.length() == 0) {
            emptyText.setText("尝试搜索");
            emptyView.setVisibility(View.VISIBLE);
            suggestList.setVisibility(View.GONE);
            resultList.setVisibility(View.GONE);
        } else {
            if (suggestEnabled) {
                fetchSuggestions(s.toString());
            }
        }
        // Resetting here means only the one change caused by a programmatic setText skips
        // suggestions. setText fires afterTextChanged synchronously, so the flag is back on before
        // the user types again.
        if (!suggestEnabled) {
            suggestEnabled = true;
        }
    }

    /**
     * ServerApi.searchMusic runs in doInBackground off the main thread, and onPostExecute applies
     * the result on the main thread.
     */
    public final void fetchSuggestions(final String text) {
        new AsyncTask<String, Void, List<MusicAutoComplete>>() {

            @Override
            public List<MusicAutoComplete> doInBackground(String... params) {
                return ServerApi.searchMusic(text);
            }

            @Override
            public void onPostExecute(List<MusicAutoComplete> suggestions) {
                // If the input was cleared while the request was running, the result is dropped so
                // the empty prompt from afterTextChanged stays visible.
                String curText = searchInput.getText().toString();
                if (ValidationUtils.isStringEmpty(curText)) {
                    return;
                }
                if (ValidationUtils.isCollectionNotEmpty(suggestions)) {
                    suggestList.setVisibility(View.VISIBLE);
                    resultList.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    suggestAdapter.setSuggestions(suggestions);
                } else {
                    emptyText.setText("尝试搜索");
                    emptyView.setVisibility(View.VISIBLE);
                    suggestList.setVisibility(View.GONE);
                    resultList.setVisibility(View.GONE);
                }
            }
        }.execute();
    }

    /**
     * Shared by every entry point: false starts a new search that replaces the list, and true
     * fetches the next page that is appended to the adapter.
     */
    public final void search(boolean isLoadMore) {
        // History is saved only for a typed or suggestion search with a keyword, never on
        // load-more.
        if (searchType == 1 && !isLoadMore && ValidationUtils.isStringNotEmpty(keyword)) {
            saveSearchHistory();
        }
        suggestList.setVisibility(View.GONE);
        AppUtil.closeKeyBoard(searchInput);
        // An empty keyword stops a new search with a toast, but load-more skips this check and
        // reuses the current keyword.
        if (!isLoadMore && ValidationUtils.isStringEmpty(keyword)) {
            ToastUtils2.showShortToast(getContext(), "请输入搜索内容！");
            return;
        }
        // Stays null for a new search. On load-more it becomes the count of results already
        // loaded, so after a first page of 20 the next request uses page 20 with size 20.
        Integer page = null;
        if (isLoadMore) {
            if (listResponse != null && ValidationUtils.isCollectionNotEmpty(listResponse.mv_list)) {
                page = listResponse.mv_list.size();
            }
        }
        // The place value depends on which category the host activity is showing.
        String place = getPlace();
        ApiClient.getInstance().getApiService().searchMvMusic(page, 20, keyword, templateId, topicId, place).enqueue(new Callback<BaseResponse<MvMusicListResponse>>() {
            @Override
            public void onResponse(Call<BaseResponse<MvMusicListResponse>> call, Response<BaseResponse<MvMusicListResponse>> response) {
                // A missing body or data counts as no results and shows the retry hint over the
                // recommendation chips.
                if (response == null || response.body() == null || response.body().data == null) {
                    resultList.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyText.setText("没有找到相关内容，不如用下面的关键词试试~");
                    return;
                }
                resultList.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                suggestList.setVisibility(View.GONE);
                // Appended pages go to the adapter, whose list is listResponse.mv_list itself
                // (setMusicList keeps it), so its size gives the next offset.
                if (isLoadMore) {
                    resultAdapter.appendMusicList(response.body().data.mv_list);
                } else {
                    listResponse = response.body().data;
                    if (ValidationUtils.isCollectionNotEmpty(listResponse.mv_list)) {
                        resultAdapter.setMusicList(listResponse.mv_list);
                    } else {
                        resultList.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        emptyText.setText("没有找到相关内容，不如用下面的关键词试试~");
                    }
                    // Playback is paused whenever a new result set replaces the list.
                    musicHelper.pause();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<MvMusicListResponse>> call, Throwable t) {

            }
        });

    }

    /**
     * Category 0, 1 and 2 take the place from their own singleton managers. Any other category
     * gives null, which is then sent as the place argument. The host activity must be an
     * MvMusicSelectActivity for the cast to succeed.
     */
    public final String getPlace() {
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
    public void onFragmentVisibleChange(FragmentState state, boolean isFromCache, boolean isOfflineCache) {
        loadRecommendTexts();
    }

    /**
     * Closes the keyboard first, then asks the host activity to hide this fragment and its
     * container.
     */
    public void hideFragment() {
        AppUtil.closeKeyBoard(searchInput);
        if (getActivity() != null) {
            ((MvMusicSelectActivity) getActivity()).onHideFragmentAndContainer();
        }
    }

    /**
     * The list is null until the first setSuggestions call, and getItemCount returns 0 for null or
     * empty.
     */
    public class SuggestAdapter extends RecyclerView.Adapter<SuggestionHolder> {
        public List<MusicAutoComplete> suggestions;

        @Override
        public SuggestionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_search_suggestion, parent, false);
            return new SuggestionHolder(view);
        }

        @Override
        public void onBindViewHolder(SuggestionHolder holder, int position) {
            MusicAutoComplete suggestion = suggestions.get(position);
            // Singer entries show only the artist. Songs show "name-artist", or only the name when
            // the artist is empty.
            if (suggestion.isSinger) {
                holder.titleView.setText(suggestion.artist);
            } else {
                if (ValidationUtils.isStringNotEmpty(suggestion.artist)) {
                    holder.titleView.setText(suggestion.audioName + "-" + suggestion.artist);
                } else {
                    holder.titleView.setText(suggestion.audioName);
                }
            }
        }

        @Override
        public int getItemCount() {
            return ValidationUtils.isCollectionNotEmpty(suggestions) ? suggestions.size() : 0;
        }

        public void setSuggestions(List<MusicAutoComplete> suggestions) {
            this.suggestions = suggestions;
            notifyDataSetChanged();
        }
    }

    public class SuggestionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView titleView;

        public SuggestionHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.suggestion_title);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The displayed row text becomes the keyword, so a song suggestion searches for the
            // combined "name-artist" string. searchType 1 saves it to history.
            MvMusicSearchFragment.this.keyword = titleView.getText().toString();
            suggestEnabled = false;
            searchInput.setText(keyword);
            searchType = 1;
            search(false);

        }
    }

    @Override
    public void onLoadMore(int curOffset) {
        search(true);
    }

    @Override
    public void onLoadingChanged(boolean isPause) {
        resultAdapter.setPausedState(isPause);
    }


    @Override
    public void onPrepared() {
        resultAdapter.cancelDialog();
    }

    @Override
    public void onCompletion() {
        resultAdapter.setPlayingState();
    }

    @Override
    public void onProgress(float progress) {
        resultAdapter.updateProgress(progress);
    }

    @Override
    public void onError() {
        resultAdapter.dismissDialog();
    }

    @Override
    public void onMessage(String message) {
        // Shows the player's message after a fixed failure prefix.
        ToastUtils2.showShortToast(getContext(), "音乐播放失败 " + message);
    }

    @Override
    public boolean canPlay() {
        if (getActivity() != null) {
            return ((MvMusicSelectActivity) getActivity()).onPreAdd();
        }
        return false;
    }

    @Override
    public void onMusicSelected(MusicNetBeanResponse.MusicBean musicBean) {
        if (getActivity() != null) {
            ((MvMusicSelectActivity) getActivity()).addMusic(musicBean);
            StatUtil.onEvent(51501004);
            hideFragment();
        }
    }
}
