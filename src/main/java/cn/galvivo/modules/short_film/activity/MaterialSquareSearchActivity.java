/*
 * Provides a material search screen. Typed text fetches autocomplete suggestions, and a search
 * runs from the keyboard, a suggestion, a history row or a recommended chip. Results appear in a
 * two-column staggered grid that loads further pages as the user nears the end. Searches made by
 * typing or by picking a suggestion are kept as a five-entry history in preferences. When a picker
 * screen returns OK, the favorited items in the shared MaterialSelection are copied into the list
 * that matches the launch place, a refresh event is posted and the screen closes.
 */
package cn.galvivo.modules.short_film.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.bean.MusicRecommendTextResp;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.album_new.model.bean.MediaSingleInstance;
import cn.galvivo.modules.short_film.adapter.MaterialSquareAdapter;
import cn.galvivo.modules.short_film.bean.synergism.MaterialAutoCompleteBean;
import cn.galvivo.modules.short_film.bean.synergism.MaterialSquareInfo;
import cn.galvivo.modules.short_film.event.MaterialfaveStateChangedEvent;
import cn.galvivo.modules.short_film.event.RefreshSelectedMaterialEvent;
import cn.galvivo.modules.short_film.itemdecoration.MaterialSquareDecoration;
import cn.galvivo.modules.short_film.manager.ShortFilmSelectorManager;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.view.AutoLinefeedLayout;
import cn.galvivo.ui.view.EditTextWithDel;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtil;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;

import pelsario.MaterialSelection;

import api.ApiClient;

public class MaterialSquareSearchActivity extends BaseActivity implements View.OnClickListener, TextWatcher, View.OnKeyListener {
    /**
     * Preference key under which the history is stored as a JSON array string, newest first.
     */
    public static final String KEY_SAVE_HISTORY = "material_search_history";
    public static final String KIND_SEARCH_ALL = "all";

    /**
     * Both fields hold these defaults until readIntentExtras replaces them with the launch extras;
     * place also picks the target list in onActivityResult.
     */
    public String kind = KIND_SEARCH_ALL;
    public String place = "main";

    @SuppressWarnings("NotNullFieldNotInitialized")
    public @NonNull
    StaggeredGridLayoutManager staggeredLayoutManager;
    public @Nullable
    EditTextWithDel searchEdit;
    public @Nullable
    View tryHintView;
    public @Nullable
    TextView hintText;
    public @Nullable
    TextView historyTitle;
    public @Nullable
    LinearLayout historyLayout;
    public @Nullable
    AutoLinefeedLayout associateLayout;
    public @Nullable
    RecyclerView suggestionList;
    public @Nullable
    RecyclerView materialList;

    public @Nullable
    MaterialSquareAdapter materialAdapter;
    public @Nullable
    SuggestionAdapter suggestionAdapter;

    /**
     * Set when a scroll triggers a page load and cleared on every success, empty and error path,
     * so only one scroll-driven load runs at a time.
     */
    public boolean loadingMore = false;
    /**
     * Newest search first; saveSearchHistory trims it to five and writes it to preferences, and
     * refreshHistoryView builds one row per entry.
     */
    @NonNull
    public List<String> historyList = new ArrayList<>();

    /**
     * The term sent by searchMaterials; page loads reuse it, so it must still hold the last search
     * when the grid scrolls.
     */
    public String keyword;
    /**
     * Cleared just before the field is filled in code, so the afterTextChanged call this causes
     * does not start an autocomplete request.
     */
    public boolean suggestEnabled = true;
    // 为 1 时表示键盘输入或点选联想词的搜索，该关键词会记入搜索历史
    public int searchType;

    // 在联想/历史/预置关键词中选出的词，是不是在之前能联想到的词里，有则传
    public MaterialAutoCompleteBean autoCompleteBean;

    /**
     * Extras written here are read back by readIntentExtras in onCreate.
     */
    public static void showActivity(Context context, String kind, String place) {
        Intent intent = new Intent(context, MaterialSquareSearchActivity.class);
        intent.putExtra("kind", kind);
        intent.putExtra("place", place);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.material_square_search_layout);
        // Empties the shared add list and the favorite selection before anything else, so items
        // favorited in an earlier visit are not copied on return.
        clearSelectedMaterials();
        // Must run before initView, because the result adapter is built with place.
        readIntentExtras();
        initView();
        // Runs after initView, because showRecommendChips adds chips into associateLayout, which
        // initView looks up.
        fetchRecommendTexts();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each of the three places copies the favorites into a different shared list; other
        // places, or a result that is not OK, leave the screen open.
        if (resultCode == Activity.RESULT_OK) {
            if (this.place.equals("add")
                    || this.place.equals("main")
                    || "source_album".equals(this.place)) {
                switch (this.place) {
                    case "add":
                        addMaterialsToAddList();
                        break;
                    case "main":
                        addMaterialsToShortFilm();
                        break;
                    case "source_album":
                        addMaterialsToSelected();
                        break;
                }
                // Posted only after the copy, so listeners refresh from the updated lists before
                // this screen finishes.
                EventBus.getDefault().post(new RefreshSelectedMaterialEvent(""));
                finish();
            }
        }
    }

    public final void readIntentExtras() {
        this.place = getIntent().getStringExtra("place");
        this.kind = getIntent().getStringExtra("kind");
    }

    public final void loadSearchHistory() {
        String historyString =
                MyPreference.INSTANCE.getAttributeString(KEY_SAVE_HISTORY, "");
        // An empty or unparsable stored value leaves historyList as it is; a parse error is
        // logged, and entries added before it stay.
        if (ValidationUtils.isStringNotEmpty(historyString)) {
            try {
                JSONArray historyJson = new JSONArray(historyString);
                for (int i = 0; i < historyJson.length(); i++) {
                    historyList.add(historyJson.getString(i));
                    if (i > 5) break;
                }
            } catch (JSONException e) {
                LogUtil.e(e);
            }
        }
        // Runs in every case, so the history title and list are hidden when nothing was loaded.
        refreshHistoryView();
    }

    @SuppressLint("AutoDispose")
    public final void fetchRecommendTexts() {
        ApiClient.getInstance().getOrCreateApiService().getWorkroomRecommendText()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<BaseResponse<MusicRecommendTextResp>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        addSubscribe(d);
                    }

                    @Override
                    public void onSuccess(@NonNull BaseResponse<MusicRecommendTextResp> musicRecommendTextRespBaseResponse) {
                        // A missing response or missing data shows no chips; request errors are
                        // ignored too.
                        if (musicRecommendTextRespBaseResponse == null
                                || musicRecommendTextRespBaseResponse.data == null) {
                            return;
                        }
                        showRecommendChips(musicRecommendTextRespBaseResponse.data);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }
                });
    }

    public final void goBack() {
        finish();
    }

    public final void refreshHistoryView() {
        // Rebuilds every row from scratch, so calling it after each history change never leaves
        // duplicates.
        if (ValidationUtils.isCollectionNotEmpty(historyList)) {
            //noinspection ConstantConditions
            historyTitle.setVisibility(View.VISIBLE);
            historyLayout.setVisibility(View.VISIBLE);
            historyLayout.removeAllViews();
            for (int i = 0; i < historyList.size(); i++) {
                final String word = historyList.get(i);
                final int index = i;
                View item = LayoutInflater.from(this).inflate(R.layout.material_square_history_item, historyLayout, false);
                TextView title = item.findViewById(R.id.title);
                title.setText(word);
                // The click reads historyList at click time by index; it uses searchType 0, so
                // choosing a history entry does not reorder the history.
                item.setOnClickListener(v -> {
                    keyword = historyList.get(index);
                    suggestEnabled = false;
                    searchEdit.setText(keyword);
                    searchType = 0;
                    searchMaterials(false);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });
                //noinspection ConstantConditions
                historyLayout.addView(item);
            }
        } else {
            //noinspection ConstantConditions
            historyTitle.setVisibility(View.GONE);
            historyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * True only when the trimmed keyword is one of the texts from the last autocomplete response;
     * for example, with text_list ["cat", "cats"], a keyword of " cat " matches. A match makes
     * searchMaterials send that response's request id and original word.
     */
    public final boolean isAutoCompleteMatched() {
        return autoCompleteBean != null
                && autoCompleteBean.text_list != null
                && autoCompleteBean.text_list.contains(keyword.trim());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        //noinspection ConstantConditions
        searchEdit.setDrawable(s.length());
        // An empty field hides both lists and shows the try-search hint, whatever suggestEnabled
        // holds.
        if (s.length() == 0) {
            hintText.setText("尝试搜索");
            tryHintView.setVisibility(View.VISIBLE);
            suggestionList.setVisibility(View.GONE);
            materialList.setVisibility(View.GONE);
        } else if (suggestEnabled) {
            fetchAutoComplete(s.toString());
        }
        // Re-arms suggestions after one programmatic change. For example, a chip tap sets the flag
        // false, setText calls this method, no fetch is made, and the next typed letter fetches
        // again.
        if (!suggestEnabled) suggestEnabled = true;
    }

    public final void initView() {
        findViewById(R.id.back_img).setOnClickListener(this);
        searchEdit = findViewById(R.id.search_edit);
        searchEdit.setHint("搜索素材");
        searchEdit.addTextChangedListener(this);
        searchEdit.setOnKeyListener(this);
        searchEdit.setOnClickListener(this);
        // Opens the keyboard at once, so the user can type without tapping the field first.
        AppUtil.showKeyBoard(searchEdit);

        View viewline = findViewById(R.id.viewline);
        viewline.getLayoutParams().width = AppUtil.dp2px(15);
        viewline.setVisibility(View.INVISIBLE);
        tryHintView = findViewById(R.id.try_hint_view);
        hintText = findViewById(R.id.hint_text);
        historyTitle = findViewById(R.id.history_title);
        historyLayout = findViewById(R.id.history_linear_layout);
        // Must come after historyTitle and historyLayout are found, since refreshHistoryView
        // writes to both.
        loadSearchHistory();
        associateLayout = findViewById(R.id.associate_layout);

        suggestionList = findViewById(R.id.suggestion_list);
        suggestionList.setLayoutManager(new MyLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        suggestionAdapter = new SuggestionAdapter();
        suggestionList.setAdapter(suggestionAdapter);

        materialList = findViewById(R.id.material_list);
        // This linear manager is replaced a few lines down by the two-column staggered one, which
        // the scroll listener reads.
        materialList.setLayoutManager(new MyLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        materialAdapter = new MaterialSquareAdapter(this, null, place, null);
        staggeredLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        materialList.setLayoutManager(staggeredLayoutManager);
        materialList.addItemDecoration(new MaterialSquareDecoration());
        materialList.setAdapter(materialAdapter);
        materialList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // This holds the highest last-visible position from the latest scroll, and it covers
            // every column of the grid.
            public int maxVisiblePosition;

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A staggered grid reports one last-visible position per span, so the largest is
                // kept; for example, spans at 17 and 18 give 18.
                int[] positions = staggeredLayoutManager.findLastVisibleItemPositions(null);
                maxVisiblePosition = 0;
                for (int position : positions) {
                    if (position > maxVisiblePosition) {
                        maxVisiblePosition = position;
                    }
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Skips while a page is loading or while the adapter has no item list yet.
                if (materialAdapter == null
                        || materialAdapter.getItems() == null
                        || loadingMore) {
                    return;
                }
                // Loads more once the furthest visible item lies within the last five; for
                // example, with 20 items, position 16 is greater than 15 and triggers. Resetting
                // maxVisiblePosition keeps the same position from triggering again before the next
                // scroll.
                if (maxVisiblePosition > recyclerView.getLayoutManager().getItemCount() - 5) {
                    loadingMore = true;
                    maxVisiblePosition = 0;
                    // An empty grid has nothing to page after, so it runs a first-page search with
                    // the current keyword instead.
                    if (materialAdapter.getItems().size() == 0) {
                        searchMaterials(false);
                    } else {
                        searchMaterials(true);
                    }
                }
            }
        });

    }

    @SensorsDataInstrumented
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Only the back image is handled; a tap on the search field falls through to the click
        // tracking alone.
        switch (v.getId()) {
            case R.id.back_img: {
                goBack();
                break;
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH
                || keyCode == KeyEvent.KEYCODE_ENTER) {
            // The search runs on key release only, so one press gives one search. True is still
            // returned on press and release, so the key goes no further.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                keyword = searchEdit.getText().toString();
                // Type 1 marks a keyboard search, so searchMaterials adds the keyword to the
                // history.
                searchType = 1;
                searchMaterials(false);
            }
            return true;
        }
        return false;
    }

    /**
     * Adds one styled chip per text without clearing associateLayout; it is called once, from
     * onCreate.
     */
    public final void showRecommendChips(@NonNull MusicRecommendTextResp resp) {
        if (ValidationUtils.isCollectionNotEmpty(resp.text_list)) {
            for (int i = 0; i < resp.text_list.size(); i++) {
                TextView view = new TextView(this);
                view.setTextColor(Color.parseColor("#333333"));
                view.setTextSize(15);
                view.setBackgroundResource(R.drawable.association_bg);
                String text = resp.text_list.get(i);
                view.setText(text);
                view.setOnClickListener(v -> {
                    keyword = text;
                    suggestEnabled = false;
                    searchEdit.setText(text);
                    searchType = 0;
                    searchMaterials(false);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });
                //noinspection ConstantConditions
                associateLayout.addView(view);
            }
        }
    }

    public final void saveSearchHistory() {
        // Removing first keeps entries unique; for example, history ["a", "b"] plus a search for
        // "b" gives ["b", "a"].
        historyList.remove(keyword);
        historyList.add(0, keyword);
        if (historyList.size() > 5) {
            // Keeps the five newest entries before they are written out.
            historyList = historyList.subList(0, 5);
        }
        JSONArray jsonArray = new JSONArray();
        for (String str : historyList) {
            jsonArray.put(str);
        }
        MyPreference.INSTANCE.setAttributeString(KEY_SAVE_HISTORY, jsonArray.toString());
        refreshHistoryView();
    }

    public final void clearSelectedMaterials() {
        // Creates the shared add list when it is missing, so addMaterialsToAddList can add to it
        // later.
        if (ShortFilmSelectorManager.INSTANCE.addMaterialMediaList == null) {
            ShortFilmSelectorManager.INSTANCE.addMaterialMediaList = new ArrayList<MediaInfo>(1);
        } else {
            ShortFilmSelectorManager.INSTANCE.addMaterialMediaList.clear();
        }

        // Empties the shared favorite selection, which later holds what gets copied back on
        // return.
        MaterialSelection.getInstance().getFavoriteItems().clear();
    }

    @SuppressLint("AutoDispose")
    public final void fetchAutoComplete(String input) {
        ApiClient.getInstance().getOrCreateApiService().getDownDropSearch(input)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<BaseResponse<MaterialAutoCompleteBean>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        addSubscribe(d);
                    }

                    @Override
                    public void onSuccess(@NonNull BaseResponse<MaterialAutoCompleteBean> materialAutoCompleteBeanBaseResponse) {
                        // A reply that comes after the field was emptied is dropped, so it cannot
                        // bring back suggestions over the try-search hint.
                        if (ValidationUtils.isStringEmpty(searchEdit.getText().toString())) {
                            return;
                        }
                        if (materialAutoCompleteBeanBaseResponse == null
                                || materialAutoCompleteBeanBaseResponse.data == null
                                || !ValidationUtils.isCollectionNotEmpty(materialAutoCompleteBeanBaseResponse.data.text_list)) {
                            hintText.setText("尝试搜索");
                            tryHintView.setVisibility(View.VISIBLE);
                            suggestionList.setVisibility(View.GONE);
                            materialList.setVisibility(View.GONE);
                            return;
                        }
                        // Kept so a later search can tell, through isAutoCompleteMatched, whether
                        // its keyword came from these suggestions.
                        autoCompleteBean = materialAutoCompleteBeanBaseResponse.data;
                        suggestionList.setVisibility(View.VISIBLE);
                        materialList.setVisibility(View.GONE);
                        tryHintView.setVisibility(View.GONE);
                        suggestionAdapter.updateItems(materialAutoCompleteBeanBaseResponse.data.text_list);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }
                });
    }

    @SuppressLint("AutoDispose")
    public final void searchMaterials(boolean pageNumber) {

        // History is saved only for a typed or suggested first-page search with a non-empty
        // keyword.
        if (searchType == 1 && !pageNumber && !ValidationUtils.isStringEmpty(keyword)) {
            saveSearchHistory();
        }
        suggestionList.setVisibility(View.GONE);

        AppUtil.closeKeyBoard(searchEdit);

        // An empty keyword on a first-page search only shows a toast; the history save just before
        // already skipped it.
        if (!pageNumber && ValidationUtils.isStringEmpty(keyword)) {
            ToastUtil.showShortToast("请输入搜索内容！");
            return;
        }
        int startIndex = 0;
        // The offset is the number of items already shown; for example, with 20 in the grid the
        // next page starts at 20. A first-page search always starts at 0.
        if (pageNumber && materialAdapter != null && ValidationUtils.isCollectionNotEmpty(materialAdapter.getItems())) {
            startIndex = materialAdapter.getItems().size();
        }

        boolean isMatched = isAutoCompleteMatched();
        String requestId = null;
        String originalWord = null;
        if (isMatched) {
            requestId = autoCompleteBean.request_id;
            originalWord = autoCompleteBean.original_word;
        }

        ApiClient.getInstance().getOrCreateApiService().searchList(kind, place, keyword, startIndex, requestId, originalWord)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<BaseResponse<MaterialSquareInfo>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        addSubscribe(d);
                    }

                    @Override
                    public void onSuccess(@NonNull BaseResponse<MaterialSquareInfo> materialAutoCompleteBeanBaseResponse) {
                        // A missing response or missing data clears loadingMore and shows the
                        // no-results hint in place of the grid.
                        if (materialAutoCompleteBeanBaseResponse == null
                                || materialAutoCompleteBeanBaseResponse.data == null) {
                            materialList.setVisibility(View.GONE);
                            tryHintView.setVisibility(View.VISIBLE);
                            hintText.setText("没有找到相关内容，不如用下面的关键词试试~");
                            loadingMore = false;
                            return;
                        }
                        materialList.setVisibility(View.VISIBLE);
                        tryHintView.setVisibility(View.GONE);
                        suggestionList.setVisibility(View.GONE);
                        MaterialSquareInfo info = materialAutoCompleteBeanBaseResponse.data;
                        // A new search with an empty list shows the no-results hint; on a later
                        // page the items are appended as given.
                        if (!pageNumber) {
                            if (ValidationUtils.isCollectionNotEmpty(info.material_list)) {
                                materialAdapter.setItems(info.material_list);
                            } else {
                                materialList.setVisibility(View.GONE);
                                tryHintView.setVisibility(View.VISIBLE);
                                hintText.setText("没有找到相关内容，不如用下面的关键词试试~");
                            }
                        } else {
                            materialAdapter.appendItems(materialAutoCompleteBeanBaseResponse.data.material_list);
                        }
                        loadingMore = false;
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Clearing the flag on error lets the next scroll retry the page.
                        loadingMore = false;
                        ToastUtil.showShortToast("搜索失败，请检查网络重试");
                    }
                });
    }

    public class SuggestionAdapter extends RecyclerView.Adapter<SuggestionViewHolder> {
        /**
         * Holds the list handed to updateItems, and may be null before the first autocomplete
         * reply.
         */
        public List<String> items;

        public SuggestionAdapter() {
        }

        @NonNull
        @Override
        public SuggestionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SuggestionViewHolder(LayoutInflater.from(MaterialSquareSearchActivity.this)
                    .inflate(R.layout.material_square_suggestion_item, parent, false));
        }

        @Override
        public void onBindViewHolder(SuggestionViewHolder holder, int position) {
            holder.bindText(items.get(position));
        }

        @Override
        public int getItemCount() {
            // A null or empty list counts as zero rows, so the list is safe to draw before any
            // reply arrives.
            return ValidationUtils.isCollectionNotEmpty(items) ? items.size() : 0;
        }

        public void updateItems(List<String> texts) {
            this.items = texts;
            // The whole list can change on every keystroke, so all rows are redrawn.
            notifyDataSetChanged();
        }
    }

    public class SuggestionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final TextView suggestionText;

        public SuggestionViewHolder(View itemView) {
            super(itemView);
            suggestionText = itemView.findViewById(R.id.suggestion_text);
            itemView.setOnClickListener(this);
        }

        public void bindText(String text) {
            suggestionText.setText(text);
        }

        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            // Takes the keyword from the tapped row's text and searches with type 1, so a picked
            // suggestion is saved to history, unlike history and chip taps.
            keyword = suggestionText.getText().toString();
            suggestEnabled = false;
            searchEdit.setText(keyword);
            searchType = 1;
            searchMaterials(false);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    /**
     * Numbers continue from the current selection; for example, with 3 items already selected, the
     * favorites get 4, then 5, because the list grows after each add.
     */
    public final void addMaterialsToSelected() {
        List<MaterialSquareInfo.MaterialItem> list = MaterialSelection.getInstance().getFavoriteItems();

        for (int i = 0; i < list.size(); i++) {
            MediaInfo info = list.get(i).transMediaInfo();
            info.selectNum = MediaSingleInstance.INSTANCE.selectMediaList.size() + 1;
            MediaSingleInstance.INSTANCE.selectMediaList.add(info);
        }
    }

    /**
     * Uses the same numbering as addMaterialsToSelected, but on the short film selector's
     * selection list.
     */
    public final void addMaterialsToShortFilm() {
        List<MaterialSquareInfo.MaterialItem> list = MaterialSelection.getInstance().getFavoriteItems();
        for (int i = 0; i < list.size(); i++) {
            MediaInfo info = list.get(i).transMediaInfo();
            info.selectNum = ShortFilmSelectorManager.INSTANCE.selectMediaList.size() + 1;
            ShortFilmSelectorManager.INSTANCE.selectMediaList.add(info);
        }
    }

    public final void addMaterialsToAddList() {
        List<MaterialSquareInfo.MaterialItem> list = MaterialSelection.getInstance().getFavoriteItems();
        for (int i = 0; i < list.size(); i++) {
            MediaInfo info = list.get(i).transMediaInfo();
            // Numbering follows each favorite's position, starting at 1, whatever the add list
            // already holds.
            info.selectNum = i + 1;
            ShortFilmSelectorManager.INSTANCE.addMaterialMediaList.add(info);
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Subscribe
    public void onFavEvent(MaterialfaveStateChangedEvent event) {
        // Events for materials not in the grid are ignored; a matching item flips its faved flag,
        // changes its count by one, and only that row is redrawn.
        int position = materialAdapter.indexOfId(event.material.id);
        if (position < 0) return;
        @SuppressWarnings("ConstantConditions")
        MaterialSquareInfo.MaterialItem item = (MaterialSquareInfo.MaterialItem) materialAdapter.getItems().get(position);
        item.faved = event.fave;
        if (event.fave) {
            item.fav_count++;
        } else {
            item.fav_count--;
        }
        materialAdapter.notifyItemChanged(position);
    }

}
