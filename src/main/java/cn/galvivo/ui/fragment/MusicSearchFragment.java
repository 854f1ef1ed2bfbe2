/*
 * Music search screen for a host that is always cast to MultiMusicNewActivity. Typing in the field
 * fetches suggestions on a background task. Pressing Enter or Search, or tapping a suggestion, a
 * history entry or a recommended word, sets the shared keyword and searchType fields and then
 * calls searchMusic, which requests a page of results and fills the music list. autoSearchEnabled
 * is cleared before each programmatic setText, so the afterTextChanged that follows skips the
 * suggestion fetch and then turns it back on. History is stored in preferences as a JSON array and
 * drawn as tappable rows, and the player callbacks forward playback state to MusicAdapter.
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
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.R;
import cn.galvivo.bean.MusicAutoComplete;
import cn.galvivo.bean.MusicNetBeanResponse;
import cn.galvivo.bean.MusicRecommendTextResp;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.album_new.model.bean.MediaSingleInstance;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.modules.short_film.manager.ShortFilmJSONManager;
import cn.galvivo.modules.split_body.manager.SplitBodySingleManager;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.net.ServerApi;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.activity.MultiMusicNewActivity;
import cn.galvivo.ui.adapter.MusicAdapter;
import cn.galvivo.ui.view.AutoLinefeedLayout;
import cn.galvivo.ui.view.EditTextWithDel;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import analytics2.StatUtil;

import api.ApiClient;

import app.config.AppConfig;

import app.player.PlayerCallback;

import state.FragmentState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import app.media6.SearchPresenter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 搜索音乐
 */
@SensorsDataFragmentTitle(title = "音乐搜索")
public class MusicSearchFragment extends BaseFragment implements View.OnClickListener,
        TextWatcher, View.OnKeyListener, PlayerCallback, MusicAdapter.MusicActionListener {
    public EditTextWithDel searchEdit;
    public View emptyView;
    public TextView searchHintText;
    public TextView historyTitle;
    public LinearLayout historyLayout;
    public List<String> searchHistory = new ArrayList<>();
    public AutoLinefeedLayout recommendLayout;
    public RecyclerView autoCompleteList;
    public RecyclerView musicResultList;
    public String keyword;//关键字
    /**
     * Set to 1 for searches typed with Enter/Search or picked from suggestions, which are also
     * saved to history, and to 0 for history and recommended-word taps; the value is sent to the
     * search API.
     */
    public int searchType;//搜索类型
    public MusicAdapter musicAdapter;
    public SearchPresenter searchPresenter;
    /**
     * Only first-page responses are stored here; load-more reads its music_list size as the offset
     * for the next request.
     */
    public MusicNetBeanResponse searchResult;
    /**
     * Filled once in onCreateView and passed with every StatUtil event, so entries added later
     * show up in all later events.
     */
    public Map<String, String> analyticsParams = new HashMap<>();
    /**
     * Copied into analyticsParams and MusicAdapter during onCreateView, so setVideoType must be
     * called before the view is created to take effect.
     */
    public String videoType = "";

    public AutoCompleteAdapter autoCompleteAdapter;
    /**
     * Turned off just before a click handler calls setText, and turned back on in afterTextChanged
     * after that one change.
     */
    public boolean autoSearchEnabled = true;//是否开启自动搜索

    /**
     * Takes no arguments; the video type is supplied afterwards through setVideoType.
     */
    public static MusicSearchFragment newInstance() {
        MusicSearchFragment fragment = new MusicSearchFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_music_search, container, false);

        // Concatenating with an empty string turns the device id into text even when it is null;
        // vip is added only when a current user exists.
        analyticsParams.put("udId", AppConfig.deviceId + "");
        analyticsParams.put("videoType", videoType);
        if (ServerHandler.getCurrentUser() != null) {
            analyticsParams.put("vip", ServerHandler.getCurrentUser().getVip() + "");
        }

        rootView.findViewById(R.id.item_back).setOnClickListener(this);
        searchEdit = (EditTextWithDel) rootView.findViewById(R.id.item_del_edit);
        searchEdit.setHint("搜索歌曲、音乐");
        searchEdit.addTextChangedListener(this);
        searchEdit.setOnKeyListener(this);
        searchEdit.setOnClickListener(this);
        // Clearing the field with its delete control only reports an event; the empty-text
        // handling happens in afterTextChanged.
        searchEdit.setOnDeleteListener(new EditTextWithDel.OnDeleteListener() {
            @Override
            public void delete() {
                StatUtil.onEvent(61011020, analyticsParams);
            }
        });
        AppUtil.showKeyBoard(searchEdit);
        // The add button keeps a 15dp slot in the layout but stays invisible, because INVISIBLE
        // still takes up space while GONE would not.
        View addButton = rootView.findViewById(R.id.tvAddDate);
        addButton.getLayoutParams().width = AppUtil.dp2px(15.0F);
        addButton.setVisibility(View.INVISIBLE);

        emptyView = rootView.findViewById(R.id.empty_view);
        searchHintText = (TextView) rootView.findViewById(R.id.search_hint);
        historyTitle = (TextView) rootView.findViewById(R.id.tvHistoryTitle);
        historyLayout = (LinearLayout) rootView.findViewById(R.id.tagCloudLayout);
        // Must run after historyTitle and historyLayout are assigned, since it ends by calling
        // refreshHistoryViews, which uses both.
        loadSearchHistory();

        recommendLayout = (AutoLinefeedLayout) rootView.findViewById(R.id.recommend_layout);
        autoCompleteList = (RecyclerView) rootView.findViewById(R.id.auto_complete_list);
        autoCompleteList.setLayoutManager(new MyLinearLayoutManager(getContext(), MyLinearLayoutManager.VERTICAL, false));
        autoCompleteAdapter = new AutoCompleteAdapter();
        autoCompleteList.setAdapter(autoCompleteAdapter);

        musicResultList = (RecyclerView) rootView.findViewById(R.id.search_result_list);
        musicResultList.setLayoutManager(new MyLinearLayoutManager(getContext(), MyLinearLayoutManager.VERTICAL, false));

        // Created before the adapter because MusicAdapter receives it in its constructor.
        searchPresenter = new SearchPresenter(this);

        musicAdapter = new MusicAdapter(getContext(), searchPresenter, videoType, "MusicSearchFragment");
        musicAdapter.setMusicActionListener(this);
        musicResultList.setAdapter(musicAdapter);

        return rootView;
    }

    @Override
    public void onFragmentVisibleChange(FragmentState state, boolean isShowing, boolean isFirstShow) {
        // Called on every fragment state change, and each successful response replaces the
        // recommend views with a new set.
        loadRecommendTexts();
    }

    @Override
    public void onDestroy() {
        // Releases the presenter's resources when the fragment is destroyed; the null check covers
        // a destroy that happens before onCreateView has run.
        super.onDestroy();
        if(null != searchPresenter){
            searchPresenter.release();
        }
    }

    /**
     * A null or empty text_list leaves the current recommend views in place. Otherwise all of them
     * are removed and rebuilt, one TextView per word.
     */
    public final void showRecommendTexts(MusicRecommendTextResp resp) {
        List<String> texts = resp.text_list;
        if (ValidationUtils.isCollectionNotEmpty(texts)) {
            // Responses arrive asynchronously, so the fragment may already be detached; building
            // views without a context would fail.
            if (getContext() == null) {
                return;
            }
            recommendLayout.removeAllViews();
            for (int i = 0; i < texts.size(); i++) {
                TextView text = new TextView(getContext());
                text.setTextColor(Color.parseColor("#333333"));
                text.setTextSize(15f);
                text.setBackgroundResource(R.drawable.recommend_text_bg);
                final String word = texts.get(i);
                text.setText(word);
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        keyword = word;
                        autoSearchEnabled = false;
                        searchEdit.setText(keyword);
                        // Type 0, so searchMusic does not add the recommended word to history.
                        searchType = 0;
                        searchMusic(false);

                        // Copies the shared map so the per-click "word" entry is not left behind
                        // in later events.
                        Map<String, String> recommendParams = new HashMap<>(analyticsParams);
                        recommendParams.put("word", word);
                        StatUtil.onEvent(61011019, recommendParams);
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
                recommendLayout.addView(text);
            }
        }
    }

    /**
     * Moves the keyword to the front without creating duplicates, then keeps the five newest.
     * Example: from [a,b,c,d,e], searching c gives [c,a,b,d,e], while searching f gives
     * [f,a,b,c,d,e], which is trimmed to [f,a,b,c,d].
     */
    public final void saveSearchHistory() {
        if (searchHistory.contains(keyword)) {
            searchHistory.remove(keyword);
        }
        searchHistory.add(0, keyword);
        if (searchHistory.size() > 5) {
            searchHistory = searchHistory.subList(0, 5);
        }
        JSONArray array = new JSONArray();
        for (String word : searchHistory) {
            array.put(word);
        }
        // Stores the whole list again as a JSON array string under the key that loadSearchHistory
        // reads.
        MyPreference.INSTANCE.setAttributeString("music_search_history", array.toString());
        refreshHistoryViews();
    }

    public final void fetchAutoComplete(String keyword) {
        // Runs the blocking suggestion lookup off the main thread and updates views in
        // onPostExecute, which runs back on the main thread.
        new AsyncTask<String, Void, List<MusicAutoComplete>>() {

            @Override
            public List<MusicAutoComplete> doInBackground(String... params) {
                // Uses the method's keyword parameter, not the field of the same name and not
                // params, since execute() passes no arguments.
                return ServerApi.searchMusic(keyword);
            }

            @Override
            public void onPostExecute(List<MusicAutoComplete> results) {
                // Reads the field again when the result arrives; if it has been cleared in the
                // meantime, the result is dropped so it does not cover the empty state that
                // afterTextChanged showed.
                String currentKey = searchEdit.getText().toString();
                if (ValidationUtils.isStringEmpty(currentKey)) {
                    return;
                }
                if (ValidationUtils.isCollectionNotEmpty(results)) {
                    autoCompleteList.setVisibility(View.VISIBLE);
                    musicResultList.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    // Suggestions replace both the result list and the empty view while they are
                    // shown.
                    autoCompleteAdapter.setItems(results);
                } else {
                    searchHintText.setText("尝试搜索");
                    emptyView.setVisibility(View.VISIBLE);
                    autoCompleteList.setVisibility(View.GONE);
                    musicResultList.setVisibility(View.GONE);
                }
            }
        }.execute();
    }

    @Override
    public void onPrepared() {
        // Playback is ready, so the adapter's loading indicator is hidden.
        musicAdapter.hideProgressDialog();
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // Forwards the loading flag straight to the adapter.
        musicAdapter.onPause(isLoading);
    }

    @Override
    public void onProgress(float progress) {
        // Passes the player's progress value to the adapter without changing it.
        musicAdapter.updatePlayProgress(progress);
    }

    @Override
    public void onCompletion() {
        musicAdapter.onResume();
    }

    @Override
    public void onMessage(String message) {
        // Shows the player's message after a fixed prefix in a short toast.
        ToastUtils2.showShortToast(getContext(), "音乐播放失败 " + message);
    }

    @Override
    public void onError() {
        musicAdapter.dismissProgressDialog();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // A back tap closes the search; a tap on the text field only logs an event. Every click is
        // still reported to the tracker afterwards.
        switch (v.getId()) {
            case R.id.item_back:
                closeSearch();
                break;
            case R.id.item_del_edit:
                StatUtil.onEvent(61011018, analyticsParams);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Closes the keyboard before asking the host activity to hide this fragment and its container;
     * nothing happens once the fragment is detached.
     */
    public void closeSearch() {
        AppUtil.closeKeyBoard(searchEdit);
        StatUtil.onEvent(61011017, analyticsParams);
        if (getActivity() != null) {
            ((MultiMusicNewActivity) getActivity()).onHideFragmentAndContainer();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Passes the text length to the field, which decides how to show its drawable.
        searchEdit.setDrawable(s.length());
        // An empty field always shows the empty view with the hint and hides both lists, whatever
        // autoSearchEnabled is.
        if (s.length() == 0) {
            searchHintText.setText("尝试搜索");
            emptyView.setVisibility(View.VISIBLE);
            autoCompleteList.setVisibility(View.GONE);
            musicResultList.setVisibility(View.GONE);
        } else {
            if (autoSearchEnabled) {
                fetchAutoComplete(s.toString());
            }
        }
        // Example: a history tap sets the flag to false and calls setText, and that call lands
        // here. The fetch is skipped and the flag is set back to true, so the next typed character
        // fetches again.
        if(!autoSearchEnabled){
            autoSearchEnabled = true;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Both key down and key up are consumed so the field does not handle the key itself, but
        // the search runs only on key up so one press searches once.
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                keyword = searchEdit.getText().toString();
                searchType = 1;
                searchMusic(false);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean canStartDownload() {
        if (getActivity() != null) {
            return ((MultiMusicNewActivity) getActivity()).onPreAdd();
        }
        return false;
    }

    @Override
    public void onMusicSelected(MusicNetBeanResponse.MusicBean music) {
        if (getActivity() != null) {
            ((MultiMusicNewActivity) getActivity()).addMusic(music);
        }
    }

    @Override
    public void onAddClick() {

    }

    @Override
    public void onLoadMore() {
        searchMusic(true);
    }

    /**
     * Rebuilds every history row from searchHistory and hides the title and the rows when the list
     * is empty.
     */
    public final void refreshHistoryViews() {
        if (ValidationUtils.isCollectionNotEmpty(searchHistory)) {
            historyTitle.setVisibility(View.VISIBLE);
            historyLayout.setVisibility(View.VISIBLE);
            historyLayout.removeAllViews();
            for (int i = 0; i < searchHistory.size(); i++) {
                View item = LayoutInflater.from(getContext()).inflate(R.layout.item_tagcloud, historyLayout, false);
                TextView title = (TextView) item.findViewById(R.id.textView1);
                title.setText(searchHistory.get(i));
                // Each row captures only its index and reads searchHistory when clicked;
                // saveSearchHistory rebuilds the rows whenever the list changes, so the indexes
                // stay in step.
                final int index = i;
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        keyword = searchHistory.get(index);
                        autoSearchEnabled = false;
                        searchEdit.setText(keyword);
                        searchType = 0;
                        searchMusic(false);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                historyLayout.addView(item);
            }
        } else {
            historyTitle.setVisibility(View.GONE);
            historyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shared entry point for every search path; isLoadMore chooses between replacing the list and
     * appending to it.
     */
    public final void searchMusic(boolean isLoadMore) {
        // History is saved only for a new type-1 search with a non-empty keyword, never when
        // loading more.
        if (searchType == 1 && !isLoadMore && !ValidationUtils.isStringEmpty(keyword)) {
            saveSearchHistory();
        }

        autoCompleteList.setVisibility(View.GONE);

        AppUtil.closeKeyBoard(searchEdit);
        // A new search with an empty keyword shows a toast and sends no request; loading more
        // skips this check.
        if (!isLoadMore && ValidationUtils.isStringEmpty(keyword)) {
            ToastUtils2.showShortToast(getContext(), "请输入搜索内容！");
        } else {
            // Stays null for a new search. Example: when the first page returned 20 songs, loading
            // more sends 20 as the offset with a page size of 20.
            Integer lastSize = null;
            if (isLoadMore && searchResult != null
                    && ValidationUtils.isCollectionNotEmpty(searchResult.music_list)) {
                lastSize = searchResult.music_list.size();
            }
            String place = getSearchPlace();
            ApiClient.getInstance().getApiService().searchMusic(keyword, lastSize, 20, searchType, place)
                    .enqueue(new Callback<BaseResponse<MusicNetBeanResponse>>() {
                        @Override
                        public void onResponse(Call<BaseResponse<MusicNetBeanResponse>> call, Response<BaseResponse<MusicNetBeanResponse>> response) {
                            if (response != null && response.body() != null && response.body().data != null) {
                                musicResultList.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                                autoCompleteList.setVisibility(View.GONE);
                                // Loaded pages are appended to the adapter, while searchResult
                                // keeps the first-page response.
                                if (isLoadMore) {
                                    musicAdapter.appendMusics(response.body().data.music_list);
                                } else {
                                    searchResult = response.body().data;
                                    if (ValidationUtils.isCollectionNotEmpty(searchResult.music_list)) {
                                        musicAdapter.setMusicList(searchResult.music_list);
                                    } else {
                                        musicResultList.setVisibility(View.GONE);
                                        emptyView.setVisibility(View.VISIBLE);
                                        searchHintText.setText("没有找到相关内容，不如用下面的关键词试试~");
                                    }

                                    // Runs on every new non-load-more result, whether or not it
                                    // has songs.
                                    searchPresenter.pause();
                                }
                            } else {
                                // A missing body or data shows the same no-results hint, including
                                // during load-more.
                                musicResultList.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                                searchHintText.setText("没有找到相关内容，不如用下面的关键词试试~");
                            }
                        }

                        // Network failures are ignored, so the views stay as they were before the
                        // request.
                        @Override
                        public void onFailure(Call<BaseResponse<MusicNetBeanResponse>> call, Throwable t) {
                        }
                    });
        }
    }

    /**
     * Picks the place value from the singleton that matches the host's type ("album", "short_film"
     * or "matting"); any other type returns null. getActivity() is cast without a null check, so
     * this needs an attached activity.
     */
    public final String getSearchPlace() {
        String place = null;
        String type = ((MultiMusicNewActivity) getActivity()).getType();
        if ("album".equals(type)) {
            place = MediaSingleInstance.INSTANCE.place;
        } else if ("short_film".equals(type)) {
            place = ShortFilmJSONManager.INS.getPlace();
        } else if ("matting".equals(type)) {
            place = SplitBodySingleManager.INS.mPlace;
        }
        return place;
    }

    public final void loadSearchHistory() {
        // The default is an empty string, so a missing entry skips parsing and just refreshes the
        // views.
        String historyValue = MyPreference.INSTANCE.getAttributeString("music_search_history", "");
        if (ValidationUtils.isStringNotEmpty(historyValue)) {
            try {
                JSONArray array = new JSONArray(historyValue);
                for (int i = 0; i < array.length(); i++) {
                    // Each entry is added before the index is checked, so the loop adds indexes 0
                    // through 6 and then breaks.
                    String keyword = array.getString(i);
                    searchHistory.add(keyword);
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

    public final void loadRecommendTexts() {
        // Fetches recommended words and passes the data to showRecommendTexts; failures and empty
        // bodies leave the current words unchanged.
        ApiClient.getInstance().getApiService().getAudioRecommendText().enqueue(new Callback<BaseResponse<MusicRecommendTextResp>>() {
            @Override
            public void onResponse(Call<BaseResponse<MusicRecommendTextResp>> call, Response<BaseResponse<MusicRecommendTextResp>> response) {
                if (response != null && response.body() != null && response.body().data != null) {
                    showRecommendTexts(response.body().data);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<MusicRecommendTextResp>> call, Throwable t) {

            }
        });
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    /**
     * Inner class, so it uses the fragment's getContext for inflation; items stay null until
     * setItems is called.
     */
    public class AutoCompleteAdapter extends RecyclerView.Adapter<SuggestionViewHolder> {

        public List<MusicAutoComplete> items;

        @Override
        public SuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = inflater.inflate(R.layout.item_search_suggestion, parent, false);
            return new SuggestionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SuggestionViewHolder holder, int position) {
            MusicAutoComplete d = items.get(position);
            // A singer entry shows only the artist. A song shows "name-artist", or the name alone
            // when no artist is given.
            if (d.isSinger) {
                holder.suggestionText.setText(d.artist);
            } else {
                if (ValidationUtils.isStringNotEmpty(d.artist)) {
                    holder.suggestionText.setText(d.audioName + "-" + d.artist);
                } else {
                    holder.suggestionText.setText(d.audioName);
                }
            }
        }

        @Override
        public int getItemCount() {
            // Null and empty lists both report zero rows, so binding never runs before setItems.
            if (ValidationUtils.isCollectionNotEmpty(items)) {
                return items.size();
            }
            return 0;
        }

        public void setItems(List<MusicAutoComplete> items) {
            this.items = items;
            // Replaces the list reference and redraws every row; no diff is computed.
            this.notifyDataSetChanged();
        }

    }

    /**
     * Non-static, so a click can write the fragment's keyword, searchType and autoSearchEnabled
     * directly.
     */
    public class SuggestionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView suggestionText;

        public SuggestionViewHolder(View itemView) {
            super(itemView);
            suggestionText = (TextView) itemView.findViewById(R.id.suggestion_text);
            itemView.setOnClickListener(this);
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Uses the displayed text, so a song suggestion searches for the combined
            // "name-artist" string, and type 1 saves that string to history.
            keyword = suggestionText.getText().toString();
            autoSearchEnabled = false;
            searchEdit.setText(keyword);
            searchType = 1;
            searchMusic(false);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

}
