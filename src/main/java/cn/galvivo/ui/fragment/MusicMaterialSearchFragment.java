/*
 * Runs a music material search screen inside a MultiMusicNewActivity: typing fetches drop-down
 * suggestions, while recommended tag chips and a saved history list offer ready-made queries.
 * Pressing Enter, or tapping a suggestion, history row or tag, sets keyword and calls
 * doSearch(false) for a fresh first page. Scrolling near the list end, or the presenter's
 * onLoadMore, calls doSearch(true) to append the next page of 20. The shared fields keyword,
 * searchTrigger, textChangeSearchEnabled, loading and searchGeneration tie these paths together,
 * and every path needs the views found in onCreateView. Player callbacks go to the result adapter,
 * and chosen music goes to the host activity.
 */
package cn.galvivo.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiClient;
import app.config.AppConfig;
import app.player.PlayerCallback;
import cn.galvivo.R;
import cn.galvivo.bean.MusicMaterialBeanResponse;
import cn.galvivo.bean.MusicNetBeanResponse;
import cn.galvivo.bean.MusicRecommendTextResp;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.modules.short_film.bean.synergism.MaterialAutoCompleteBean;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.activity.MultiMusicNewActivity;
import cn.galvivo.ui.adapter.MusicMaterialAdapter;
import cn.galvivo.ui.view.AutoLinefeedLayout;
import cn.galvivo.ui.view.EditTextWithDel;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import state.FragmentState;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import app.media6.SearchPresenter;

import analytics2.StatUtil;

/**
 * Serves as its own click, key, text and player listener, so every callback below acts on the
 * views and fields of this one instance; getActivity() is cast to MultiMusicNewActivity wherever
 * the host is used.
 */
@SensorsDataFragmentTitle(title = "素材音乐搜索")
public class MusicMaterialSearchFragment extends BaseFragment
        implements View.OnClickListener,
        TextWatcher,
        View.OnKeyListener,
        PlayerCallback,
        MusicMaterialAdapter.OnMusicActionListener {

    public EditTextWithDel searchEditText;
    /**
     * Read once in onCreateView for the tracking parameters and the adapter, so it must be set
     * before the view is created to have any effect.
     */
    public String videoType = "";
    /**
     * The query doSearch sends; every search entry point assigns it before calling doSearch, and
     * load-more requests reuse the last value.
     */
    public String keyword;
    /**
     * Created in onCreateView with this fragment as its callback; paused after each fresh-search
     * response and released in onDestroy.
     */
    public SearchPresenter loadMoreHelper;
    public MyLinearLayoutManager resultLayoutManager;
    /**
     * Guards scroll-triggered paging; set true before the request and cleared in doSearch's
     * onSuccess and onError.
     */
    public boolean loading;
    // 为 1 时搜索前保存搜索历史
    public int searchTrigger;
    /**
     * Newest entry first, capped at five by saveHistory and persisted as a JSON array string.
     */
    public List<String> searchHistory = new ArrayList<>();
    public LinearLayout historyLayout;
    public TextView historyTitleView;
    /**
     * Set false just before a programmatic setText so the resulting afterTextChanged skips the
     * autocomplete request; afterTextChanged then sets it back to true.
     */
    public boolean textChangeSearchEnabled = true;
    public RecyclerView suggestionRecycler;
    public SuggestionAdapter suggestionAdapter;
    public RecyclerView resultRecycler;
    public MusicMaterialAdapter materialAdapter;
    public AutoLinefeedLayout tagLayout;
    /**
     * Holds the last non-empty autocomplete response; isKeywordSuggested compares against its
     * text_list.
     */
    public MaterialAutoCompleteBean autoCompleteBean;
    /**
     * Kept so a fresh search can dispose a pending autocomplete request, which would otherwise
     * reopen the suggestion list over the results.
     */
    private Disposable autoCompleteDisposable;
    /**
     * Incremented on each fresh search; a load-more response captured under an older value is
     * dropped.
     */
    private int searchGeneration;
    public View emptyView;
    public TextView emptyTextView;
    // 上报字段
    public final Map<String, String> trackParams = new HashMap<>();
    public String mediaType = "audio";
    public String source = "main";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.music_material_search_layout, container, false);
        // Filled once per view creation; the vip flag is added only when a current user exists.
        trackParams.put("udId", "" + AppConfig.deviceId);
        trackParams.put("videoType", videoType);
        if (ServerHandler.getCurrentUser() != null) {
            trackParams.put("vip", "" + ServerHandler.getCurrentUser().getVip());
        }
        view.findViewById(R.id.music_material_back).setOnClickListener(this);
        searchEditText = view.findViewById(R.id.music_material_search_text);
        searchEditText.setHint("搜索歌曲、音乐");
        searchEditText.addTextChangedListener(this);
        searchEditText.setOnKeyListener(this);
        searchEditText.setOnClickListener(this);
        // Deleting through the field's delete control only reports an analytics event.
        searchEditText.setOnDeleteListener(this::reportDeleteHistory);
        AppUtil.showKeyBoard(searchEditText);
        View rateStub = view.findViewById(R.id.music_material_stub);
        // The stub is given a fixed 15 dp width and made INVISIBLE, so it keeps that space in the
        // layout while drawing nothing.
        rateStub.getLayoutParams().width = AppUtil.dp2px(15);
        rateStub.setVisibility(View.INVISIBLE);
        emptyView = view.findViewById(R.id.music_material_empty_view);
        emptyTextView = view.findViewById(R.id.music_material_empty_text);
        historyTitleView = view.findViewById(R.id.music_material_search_history_title);
        historyLayout = view.findViewById(R.id.music_material_search_history_view);
        // loadHistory needs historyTitleView and historyLayout, which are looked up just above, so
        // this call must stay after them.
        loadHistory();
        tagLayout = view.findViewById(R.id.music_material_tag_layout);
        suggestionRecycler = view.findViewById(R.id.music_material_suggestion_recycler);
        suggestionRecycler.setLayoutManager(new MyLinearLayoutManager(getContext(), MyLinearLayoutManager.VERTICAL, false));
        suggestionAdapter = new SuggestionAdapter();
        suggestionRecycler.setAdapter(suggestionAdapter);
        resultRecycler = view.findViewById(R.id.music_material_result_recycler);
        resultLayoutManager = new MyLinearLayoutManager(getContext(), MyLinearLayoutManager.VERTICAL, false);
        resultRecycler.setLayoutManager(resultLayoutManager);
        // The presenter gets this fragment as its callback, and the adapter shares the same
        // presenter, so player events from adapter rows come back through the callback methods
        // below.
        loadMoreHelper = new SearchPresenter(this);
        materialAdapter = new MusicMaterialAdapter(getContext(), loadMoreHelper, videoType, "MusicSearchFragment");
        resultRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // The last visible position after the latest scroll or layout of the list.
            public int lastVisiblePosition;

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int last = resultLayoutManager.findLastVisibleItemPosition();
                lastVisiblePosition = last;
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Paging is skipped while the adapter has no list, a page is already loading, or
                // no layout manager exists.
                if (materialAdapter == null || materialAdapter.getMusicList() == null) {
                    return;
                }
                if (loading) {
                    return;
                }
                if (resultLayoutManager == null) {
                    return;
                }
                // Paging starts once the last visible item is within the last five of the list.
                // For example, with 20 items it fires when lastVisiblePosition exceeds 15. The
                // loading flag stops repeat requests until onSuccess or onError clears it.
                if (lastVisiblePosition > resultLayoutManager.getItemCount() - 5) {
                    loading = true;
                    // With an empty list a fresh search runs, offset 0 and a new generation,
                    // instead of an append.
                    if (materialAdapter.getMusicList().size() == 0) {
                        doSearch(false);
                    } else {
                        doSearch(true);
                    }
                }
            }
        });
        // Lets the adapter call onMusicChosen and canDownload on this fragment.
        materialAdapter.setListener(this);
        resultRecycler.setAdapter(materialAdapter);
        return view;
    }

    @Override
    public void onFragmentVisibleChange(FragmentState state, boolean isSubPage, boolean isParentVisible) {
        // Recommended tags are fetched again on every visibility change; showRecommendTexts
        // replaces the old chips rather than adding to them.
        fetchRecommendTexts();
    }

    @Override
    public boolean canDownload() {
        if (getActivity() != null) {
            // The host's onPreAdd decides; a detached fragment always answers false.
            return (((MultiMusicNewActivity) getActivity()).onPreAdd());
        } else {
            return false;
        }
    }

    @SuppressLint("AutoDispose")
    public final void fetchRecommendTexts() {
        ApiClient.getInstance().getOrCreateApiService()
                .getAudioMaterialRecommendText().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<BaseResponse<MusicRecommendTextResp>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Passes the subscription to the base fragment's addDisposable.
                        addDisposable(d);
                    }

                    @Override
                    public void onSuccess(@NonNull BaseResponse<MusicRecommendTextResp> baseResponse) {
                        if (baseResponse != null && baseResponse.data != null) {
                            showRecommendTexts(baseResponse.data);
                        }
                    }

                    // Failures are ignored, so the existing tag chips stay as they were.
                    @Override
                    public void onError(@NonNull Throwable e) {
                    }
                });
    }

    public final void showRecommendTexts(MusicRecommendTextResp resp) {
        List<String> texts = resp.text_list;
        // A missing or empty list returns early and leaves the current chips in place instead of
        // clearing them.
        if (!ValidationUtils.isCollectionNotEmpty(texts)) {
            return;
        }
        // Without a context no TextView can be built, so a response that arrives after detaching
        // is dropped.
        if (getContext() == null) {
            return;
        }
        tagLayout.removeAllViews();
        for (int i = 0; i < texts.size(); i++) {
            TextView textView = new TextView(getContext());
            textView.setTextColor(Color.parseColor("#333333"));
            textView.setTextSize(15);
            textView.setBackgroundResource(R.drawable.bg_music_tab);
            String name = texts.get(i);
            textView.setText(name);
            // Each chip keeps its own text in the lambda, so a click searches exactly that word.
            textView.setOnClickListener(v -> onTagClick(name, v));
            tagLayout.addView(textView);
        }
    }

    @Override
    public void onLoadMore() {
        // Presenter-driven paging appends the next page but does not set the loading flag used by
        // scroll paging.
        doSearch(true);
    }

    /**
     * This and the player callbacks below only forward events to the adapter, which updates the
     * playing row's progress, loading and selected state.
     */
    @Override
    public void onError() {
        materialAdapter.dismissProgressDialog();
    }

    @Override
    public void onPrepared() {
        materialAdapter.dismissProgress();
    }

    @Override
    public void onCompletion() {
        materialAdapter.setPlayingSelected();
    }

    @Override
    public void onProgress(float progress) {
        materialAdapter.updateProgress(progress);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        materialAdapter.setPlayingDeselected(isLoading);
    }

    @Override
    public void onMessage(String error) {
        // Playback errors show a short toast with the player's message appended.
        ToastUtils2.showShortToast(getContext(), "音乐播放失败 " + error);
    }

    @Override
    public void onMusicChosen(MusicNetBeanResponse.MusicBean bean) {
        // The chosen track is handed to the host activity; nothing happens while detached.
        if (getActivity() != null){
            ((MultiMusicNewActivity) getActivity()).addMusic(bean);
        }

    }

    @SuppressLint("NonConstantResourceId")
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Back closes the search, tapping the field reports an event, and the click-tracking
        // helper runs for every click after the switch.
        switch (v.getId()) {
            case R.id.music_material_back:
                closeSearch();
                break;
            case R.id.music_material_search_text:
                StatUtil.onEvent(61011018, this.trackParams);
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void closeSearch() {
        AppUtil.closeKeyBoard(searchEditText);
        // The keyboard is closed before the host hides this fragment so it does not stay open over
        // the activity.
        StatUtil.onEvent(61011017, this.trackParams);
        if (getActivity() != null) {
            ((MultiMusicNewActivity) getActivity()).onHideFragmentAndContainer();
        }
    }

    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        // Only ACTION_UP runs the search, so one key press searches once, but true is returned for
        // both down and up so these keys are consumed and not passed on.
        if (i == KeyEvent.KEYCODE_ENTER || i == 84) {
            if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                keyword = searchEditText.getText().toString();
                // A typed query sets searchTrigger to 1, so it is saved to history.
                searchTrigger = 1;
                doSearch(false);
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
        searchEditText.setDrawable(s.length());
        // Clearing the field shows the empty prompt and hides both lists without any request.
        if (s.length() == 0) {
            emptyTextView.setText("尝试搜索");
            emptyView.setVisibility(View.VISIBLE);
            suggestionRecycler.setVisibility(View.GONE);
            resultRecycler.setVisibility(View.GONE);
        } else if (textChangeSearchEnabled) {
            fetchAutoComplete(s.toString());
        }
        // The flag is reset after each change, so only the one change caused by a programmatic
        // setText is skipped; for example tapping suggestion "abc" sets it false, setText runs
        // this method without autocomplete, and it is true again.
        if (!textChangeSearchEnabled) {
            textChangeSearchEnabled = true;
        }
    }

    @SuppressLint("AutoDispose")
    public final void fetchAutoComplete(String s) {
        ApiClient.getInstance().getOrCreateApiService()
                .getAudioDropDownSearch(s).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<BaseResponse<MaterialAutoCompleteBean>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Only the latest autocomplete subscription is kept here; earlier ones are
                        // still registered through addDisposable.
                        autoCompleteDisposable = d;
                        addDisposable(d);
                    }

                    @Override
                    public void onSuccess(@NonNull BaseResponse<MaterialAutoCompleteBean> response) {
                        // If the user cleared the field while the request ran, the response is
                        // ignored so the empty state stays.
                        if (ValidationUtils.isStringEmpty(searchEditText.getText().toString())) {
                            return;
                        }
                        // No suggestions shows the empty prompt; otherwise the suggestion list
                        // replaces both the results and the prompt.
                        if (response == null || response.data == null ||
                                !ValidationUtils.isCollectionNotEmpty(response.data.text_list)) {
                            emptyTextView.setText("尝试搜索");
                            emptyView.setVisibility(View.VISIBLE);
                            suggestionRecycler.setVisibility(View.GONE);
                            resultRecycler.setVisibility(View.GONE);
                        } else {
                            autoCompleteBean = response.data;
                            suggestionRecycler.setVisibility(View.VISIBLE);
                            resultRecycler.setVisibility(View.GONE);
                            emptyView.setVisibility(View.GONE);
                            suggestionAdapter.setSuggestions(response.data.text_list);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }
                });
    }

    /**
     * Shows autocomplete strings; setSuggestions replaces the whole list and redraws every row.
     */
    public class SuggestionAdapter extends RecyclerView.Adapter<SuggestionViewHolder> {

        public List<String> suggestions;

        @Override
        public int getItemCount() {
            // Reports zero rows until a non-empty list is set, so onBindViewHolder only runs with
            // a list present.
            if (ValidationUtils.isCollectionNotEmpty(suggestions)) {
                return suggestions.size();
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(SuggestionViewHolder holder, int position) {
            holder.bind(suggestions.get(position));
        }

        @NonNull
        @Override
        public SuggestionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SuggestionViewHolder(LayoutInflater.from(getContext())
                    .inflate(R.layout.suggestion_item_layout, parent, false));
        }

        /**
         * Keeps the given list and redraws all rows.
         */
        public void setSuggestions(List<String> texts) {
            suggestions = texts;
            notifyDataSetChanged();
        }
    }

    public class SuggestionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final TextView textView;

        public SuggestionViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.suggestion_item_text);
            itemView.setOnClickListener(this);
        }

        public void bind(String text) {
            textView.setText(text);
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // The keyword comes from the row text; the flag stops setText from triggering
            // autocomplete, and searchTrigger 1 saves the query to history.
            keyword = textView.getText().toString();
            textChangeSearchEnabled = false;
            searchEditText.setText(keyword);
            searchTrigger = 1;
            doSearch(false);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    @SuppressLint("AutoDispose")
    public final void doSearch(boolean isLoadMore) {
        // History is saved only for fresh searches with a non-empty keyword and searchTrigger 1,
        // set by typed queries and suggestions; tags and history rows set 0, so they leave the
        // history order alone.
        if (searchTrigger == 1 && !isLoadMore && !ValidationUtils.isStringEmpty(keyword)) {
            saveHistory();
        }
        suggestionRecycler.setVisibility(View.GONE);
        AppUtil.closeKeyBoard(searchEditText);
        // An empty fresh search shows a toast and stops, after the suggestions are hidden and the
        // keyboard closed.
        if (!isLoadMore && ValidationUtils.isStringEmpty(keyword)) {
            ToastUtils2.showShortToast(getContext(), "请输入搜索内容！");
            return;
        }
        // A fresh search starts a new generation and cancels the pending autocomplete request.
        if (!isLoadMore) {
            searchGeneration++;
            if (autoCompleteDisposable != null) {
                autoCompleteDisposable.dispose();
            }
        }
        final int generation = searchGeneration;
        // The offset is the current list size; with 20 items loaded a load-more asks for 20 items
        // starting at index 20.
        int firstIndex = 0;
        if (isLoadMore && materialAdapter != null &&
                ValidationUtils.isCollectionNotEmpty(materialAdapter.getMusicList())) {
            firstIndex = materialAdapter.getMusicList().size();
        }
        isKeywordSuggested();
        ApiClient.getInstance().getOrCreateApiService()
                .searchAudioMaterial(keyword, firstIndex, 20, null).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<BaseResponse<MusicMaterialBeanResponse>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onSuccess(@NonNull BaseResponse<MusicMaterialBeanResponse> response) {
                        // Only load-more responses are checked against the generation; a
                        // fresh-search response is always applied.
                        if (isLoadMore && generation != searchGeneration) {
                            return;
                        }
                        if (response != null && response.data != null) {
                            resultRecycler.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            suggestionRecycler.setVisibility(View.GONE);
                            // Load-more appends the page to the list; a fresh search replaces it,
                            // or shows the no-results message when the list is empty.
                            if (isLoadMore) {
                                materialAdapter.appendMusic(response.data.material_list);
                            } else {
                                MusicMaterialBeanResponse data = response.data;
                                if (ValidationUtils.isCollectionNotEmpty(data.material_list)) {
                                    materialAdapter.setMusicList(data.material_list);
                                } else {
                                    resultRecycler.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                    emptyTextView.setText("没有找到相关内容，不如用下面的关键词试试~");
                                }
                                // pause is called on every fresh-search response, whether or not
                                // it returned results.
                                loadMoreHelper.pause();
                            }
                        } else {
                            // A response with no data shows the same no-results message, for fresh
                            // and load-more searches alike.
                            resultRecycler.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                            emptyTextView.setText("没有找到相关内容，不如用下面的关键词试试~");
                        }
                        // Clears the paging guard once a response has been applied.
                        loading = false;
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Clearing the guard on failure lets the next scroll try again; the list
                        // is left unchanged.
                        loading = false;
                        ToastUtils2.showToast("搜索失败，请检查网络重试");
                    }
                });
    }

    /**
     * True only when the trimmed keyword is an exact entry of the last non-empty suggestion list;
     * false when no suggestions were stored.
     */
    public final boolean isKeywordSuggested() {
        boolean isSuggested = false;
        if (autoCompleteBean != null && autoCompleteBean.text_list != null) {
            if (autoCompleteBean.text_list.contains(keyword.trim())) {
                isSuggested = true;
            }
        }
        return isSuggested;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the presenter created in onCreateView.
        if (loadMoreHelper != null) {
            loadMoreHelper.release();
        }
    }

    public final void saveHistory() {
        // Removing first and then inserting at the head moves a repeat to the front; for example
        // [a, b, c] with keyword b becomes [b, a, c], and a sixth entry is cut off by the subList
        // below.
        searchHistory.remove(keyword);
        searchHistory.add(0, keyword);
        if (searchHistory.size() > 5) {
            searchHistory = searchHistory.subList(0, 5);
        }
        JSONArray historyArray = new JSONArray();
        for (String history : searchHistory) {
            historyArray.put(history);
        }
        // The whole list is stored as one JSON string under a single preference key, then the rows
        // are rebuilt.
        MyPreference.INSTANCE.setAttributeString("music_material_search_history", historyArray.toString());
        refreshHistoryView();
    }

    public final void loadHistory() {
        // An empty stored value skips parsing; malformed JSON is logged, and entries read before
        // the exception stay in the list.
        String historyString = MyPreference.INSTANCE.getAttributeString("music_material_search_history", "");
        if (ValidationUtils.isStringNotEmpty(historyString)) {
            try {
                JSONArray historyArray = new JSONArray(historyString);
                for (int i = 0; i < historyArray.length(); i++) {
                    searchHistory.add(historyArray.getString(i));
                    if (i > 5) {
                        break;
                    }
                }
            } catch (JSONException e) {
                LogUtil.e(e);
            }
        }
        // Runs even with nothing loaded, so the history section is hidden when the list is empty.
        refreshHistoryView();
    }

    public final void refreshHistoryView() {
        if (ValidationUtils.isCollectionNotEmpty(searchHistory)) {
            historyTitleView.setVisibility(View.VISIBLE);
            historyLayout.setVisibility(View.VISIBLE);
            // Rows are rebuilt from scratch each time, so a reordered list shows in its new order.
            historyLayout.removeAllViews();
            for (int i = 0; i < searchHistory.size(); i++) {
                View historyView = LayoutInflater.from(getContext()).inflate(R.layout.search_history_item, historyLayout, false);
                TextView textView = historyView.findViewById(R.id.history_item_text_view);
                textView.setText(searchHistory.get(i));
                // The index is captured and the entry is read at click time; searchTrigger 0 means
                // a history click does not reorder the history.
                int finalI = i;
                historyView.setOnClickListener(v -> {
                    keyword = searchHistory.get(finalI);
                    textChangeSearchEnabled = false;
                    searchEditText.setText(keyword);
                    searchTrigger = 0;
                    doSearch(false);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });
                historyLayout.addView(historyView);
            }
        } else {
            historyTitleView.setVisibility(View.GONE);
            historyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reports an analytics event with the base parameters when the field's delete listener fires.
     */
    private void reportDeleteHistory() {
        StatUtil.onEvent(61011020, this.trackParams);
    }

    @SensorsDataInstrumented
    private void onTagClick(String name, View view) {
        // Searches like a history click, skipping autocomplete and not saving history, then
        // reports the tag word on a copy of the base parameters.
        keyword = name;
        textChangeSearchEnabled = false;
        searchEditText.setText(name);
        searchTrigger = 0;
        doSearch(false);
        Map<String, String> trackParams = new HashMap<>(this.trackParams);
        trackParams.put("word", name);
        StatUtil.onEvent(61011019, trackParams);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
