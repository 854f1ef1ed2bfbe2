/*
 * Lets the user search groups by text. Hot words fetched once at start become tappable chips, and
 * tapping a chip or pressing search/enter stores the query in queryText and calls runSearch.
 * runSearch requests pages of 20. A fresh search replaces the list and resets loadedCount, while a
 * load-more page is appended and advances it, so loadedCount is the offset of the next page. The
 * activity passes itself to the list adapter it creates, and loadMoreData, from the
 * LoadMoreListener interface, runs the next page with the last submitted query. Clearing the text
 * hides the results and shows the empty view.
 */
package cn.galvivo.modules.group.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.R;
import cn.galvivo.DialogActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.MusicRecommendTextResp;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.main.model.bean.GroupListResponse;
import cn.galvivo.modules.group.fragment.GroupList2Fragment;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.view.AutoLinefeedLayout;
import cn.galvivo.ui.view.EditTextWithDel;
import cn.galvivo.ui.view.v4.BaseRecyclerView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import api.ApiClient;

import java.util.List;

import navigation.PushJumpHandler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GroupSearchActivity extends DialogActivity implements View.OnClickListener, TextWatcher,
        View.OnKeyListener, GroupListActivity.LoadMoreListener, View.OnFocusChangeListener {
    public BaseRecyclerView<GroupListResponse.GroupListItem, GroupList2Fragment.GroupListViewHolder> resultRecycler;
    public EditTextWithDel searchEditText;
    public ImageView clearIcon;
    public View emptyView;
    public AutoLinefeedLayout historyLayout;
    /**
     * The query the next search sends. It is set only from a chip tap or a search/enter key, not
     * from typing, so a load-more keeps using the last submitted query even after the field is
     * edited.
     */
    public String queryText;
    public GroupListResponse groupListResponse;
    public GroupList2Fragment.GroupListAdapter groupListListener;
    /**
     * Offset for the next load-more request. It stays 0 after a search with no matches, where the
     * recommend list is shown instead.
     */
    private int loadedCount;

    public static void showActivity(Context context, boolean finishCurrentActivity) {
        PushJumpHandler.startActivity(context, new Intent(context, GroupSearchActivity.class),
                finishCurrentActivity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_search);
        findViewById(R.id.btn_back).setOnClickListener(this);
        clearIcon = findViewById(R.id.icon_clear_input);
        searchEditText = findViewById(R.id.et_search);
        searchEditText.setOnFocusChangeListener(this);
        searchEditText.addTextChangedListener(this);
        searchEditText.setOnKeyListener(this);
        searchEditText.requestFocus();
        historyLayout = findViewById(R.id.layout_auto_linefeed);
        emptyView = findViewById(R.id.layout_empty);
        emptyView.setOnClickListener(this);
        resultRecycler = findViewById(R.id.recycler);
        resultRecycler.setLayoutManager(new MyLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        groupListListener = new GroupList2Fragment.GroupListAdapter(activity, this);
        resultRecycler.setUnifyListener(groupListListener);
        loadHotWords();
        // The keyboard is shown from a delayed post, 100 ms later, rather than directly inside
        // onCreate.
        MyApplication.getUiHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtil.showKeyBoard(searchEditText);
            }
        }, 100);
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
        // Keeps the cursor at the end. After a chip tap calls setText, the cursor lands after the
        // inserted word.
        searchEditText.setSelection(s.length());
        // Only the views are swapped. The adapter keeps its items and loadedCount until the next
        // fresh search replaces them.
        if (s.length() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            resultRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * Adds one tappable chip per hot word. Nothing is added when the list is empty or
     * activity is null, and earlier chips are never removed, so calling this twice adds
     * the words twice.
     */
    public final void addHotWordViews(MusicRecommendTextResp resp) {
        final List<String> textList = resp.text_list;
        if (ValidationUtils.isCollectionNotEmpty(textList) && activity != null) {
            for (int i = 0; i < textList.size(); i++) {
                TextView textView = new TextView(activity);
                textView.setTextColor(Color.parseColor("#333333"));
                textView.setTextSize(15f);
                textView.setBackgroundResource(R.drawable.base_command_btn);
                final String text = textList.get(i);
                textView.setText(text);
                textView.setOnClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View v) {
                        // queryText is set before setText. The resulting afterTextChanged sees
                        // non-empty text and leaves the result views alone before runSearch(false)
                        // runs.
                        queryText = text;
                        searchEditText.setText(queryText);
                        GroupSearchActivity.this.runSearch(false);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                historyLayout.addView(textView);
            }
        }
    }

    /**
     * Runs a search with a page size of 20. When isLoadMore is false the request starts at offset
     * 0 and its result replaces the list; otherwise the offset is the number of result items
     * loaded so far.
     */
    public final void runSearch(boolean isLoadMore) {
        AppUtil.closeKeyBoard(searchEditText);
        emptyView.setVisibility(View.GONE);
        resultRecycler.setVisibility(View.VISIBLE);
        // loading more continues after all result items loaded so far
        final int offset;
        if (isLoadMore) {
            // loadedCount is reset by offset-0 searches and advanced by every appended page.
            offset = loadedCount;
        } else {
            offset = 0;
        }
        // Example: after a first page of 20 and one load-more of 20, loadedCount is 40, so the
        // next load-more asks for offset 40 with limit 20.
        ApiClient.getInstance().getApiService()
                .searchGroups(queryText, offset, 20)
                .enqueue(new Callback<BaseResponse<GroupListResponse>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<GroupListResponse>> call, Response<BaseResponse<GroupListResponse>> response) {
                        // A response without a body or data changes nothing, and neither does a
                        // failure (onFailure is empty). Both the list and loadedCount keep their
                        // old values.
                        if (response != null && response.body() != null && response.body().data != null) {
                            // The branch uses the captured offset, not isLoadMore. A load-more
                            // issued while loadedCount is 0, such as after a no-match search, is
                            // handled as a fresh search and replaces the list again.
                            if (offset == 0) {
                                groupListResponse = response.body().data;
                                // When there are no matches, the recommend list is shown instead,
                                // and the listener is told so through highlightFirst.
                                if (ValidationUtils.isCollectionNotEmpty(groupListResponse.list)) {
                                    groupListListener.highlightFirst = false;
                                    resultRecycler.getItemAdapter().setItems(groupListResponse.list);
                                    loadedCount = groupListResponse.list.size();
                                } else {
                                    loadedCount = 0;
                                    groupListListener.highlightFirst = true;
                                    resultRecycler.getItemAdapter().setItems(groupListResponse.recommend_list);
                                }
                            } else {
                                resultRecycler.getItemAdapter().addData(response.body().data.list);
                                // Only a non-empty page advances loadedCount, so an empty page
                                // leaves the next offset where it was.
                                if (ValidationUtils.isCollectionNotEmpty(response.body().data.list)) {
                                    loadedCount += response.body().data.list.size();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<GroupListResponse>> call, Throwable t) {

                    }
                });
    }

    /**
     * Called once from onCreate. A failed or empty response leaves the chip area empty.
     */
    public final void loadHotWords() {
        ApiClient.getInstance().getApiService().getGroupRecommendText().enqueue(new Callback<BaseResponse<MusicRecommendTextResp>>() {
            @Override
            public void onResponse(Call<BaseResponse<MusicRecommendTextResp>> call, Response<BaseResponse<MusicRecommendTextResp>> response) {
                if (response != null && response.body() != null && response.body().data != null) {
                    addHotWordViews(response.body().data);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<MusicRecommendTextResp>> call, Throwable t) {

            }
        });
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // The empty view also routes its clicks here. It only reaches the tracking call.
        if (v.getId() == R.id.btn_back) {
            finish();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    @Override
    public void loadMoreData() {
        runSearch(true);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Runs on every focus change, whether focus was gained or lost.
        clearIcon.setSelected(false);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Both search and enter are consumed on key down and key up, so the key never reaches the
        // text field. The search runs only on ACTION_UP, giving one search per press.
        if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                queryText = searchEditText.getText().toString();
                runSearch(false);
            }
            return true;
        }
        return false;
    }
}
