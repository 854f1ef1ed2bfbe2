/*
 * Screen that searches Baidu images by keyword, shows the results in a three-column grid, and
 * saves a tapped image locally before opening a preview. A search runs from the keyboard's search
 * or enter key or from the button shown while the box has text. performSearch records the term in
 * a history list stored in preferences and starts a SearchRequestTask on a new thread, whose
 * SearchResultPoster fills imageList and the grid on the UI thread. Scrolling to the end bumps
 * pageIndex and repeats the request for currentQuery. Tapping a result restores its objURL through
 * decodeSearchUrl and downloads it on a worker thread, while the history list shows each time the
 * search box gains focus.
 */
package cn.galvivo.modules.story.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import app.config.AppConfig;
import app.util2.ImageLoader;
import api.ApiClient;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.story.model.event.StoryResEvent;
import cn.galvivo.ui.view.BlankView;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.ui.view.EditTextWithDel;
import cn.galvivo.ui.view.v4.BaseItemAdapter;
import cn.galvivo.ui.view.v4.XBaseView;
import cn.galvivo.ui.view.v4.XBaseViewHolder;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.FileUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.ValidationUtils;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import businessPresenter.ListItem;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Response;

import navigation.PushJumpHandler;

/**
 * description: 百度搜图界面
 */

public class BaiduSearchPicActivity extends BaseActivity implements View.OnKeyListener {

    /**
     * Sentinel for historyLimit meaning the history is never trimmed; performSearch and
     * loadHistory both check it before capping.
     */
    public static final int NO_LIMIT = -1;
    public ImageView backButton;
    public EditTextWithDel searchEdit;
    public TextView clearButton;
    /**
     * Grid whose adapter receives the whole imageList again after every page that returns data.
     */
    public XBaseView<Data, VideoInfoHolder> resultView;
    public BlankView blankView;
    public ListView historyListView;
    public HistoryAdapter historyAdapter;
    public String searchWord;
    /**
     * Holds every page loaded for the current query; it is cleared only when page 1 comes back
     * with data.
     */
    public List<Data> imageList = new ArrayList<>();
    public GridLayoutManager gridLayoutManager;
    /**
     * Last page requested; onLoadMore increments it before requesting, so after a page-1 search
     * the next load asks for page 2.
     */
    public int pageIndex;
    /**
     * Query of the last request, reused by load-more so that editing the box afterwards does not
     * change what later pages search for.
     */
    public String currentQuery;
    /**
     * Most recent search first. loadHistory and clearHistoryAction replace the whole list, so the
     * adapter always reads this field rather than keeping its own reference.
     */
    public List<String> historyList = new ArrayList<>();
    /**
     * Stays null until initReplaceMap runs in onCreate; decodeSearchUrl needs it.
     */
    public HashMap<String, String> replaceMap;
    public int historyLimit = 5;
    /**
     * Created for each download and dismissed on the UI thread when the worker ends, whether the
     * download worked or not.
     */
    public CustomProgressDialog progressDialog;

    /**
     * With needPushJump the intent goes through PushJumpHandler.launchIntent instead of a plain
     * startActivity.
     */
    public static void showActivity(Context context, boolean needPushJump) {
        Intent intent = new Intent(context, BaiduSearchPicActivity.class);
        if (needPushJump) {
            PushJumpHandler.launchIntent(context, intent);
        } else {
            context.startActivity(intent);
        }
    }


    /**
     * 将响应体写入文件
     */
    public static boolean writeBodyToFile(ResponseBody body, String path) {
        // Copies the body stream to path in 8 KB chunks and returns true only if every write and
        // the flush succeed. Any IOException, including one thrown while closing the streams in
        // the finally block, yields false instead of propagating.
        try {
            File file = new File(path);
            InputStream is = null;
            OutputStream os = null;
            try {
                byte[] fileReader = new byte[8192];//init buffer

                is = body.byteStream();
                os = new FileOutputStream(file);
                while (true) {
                    int read = is.read(fileReader);
                    // read returns -1 at end of stream; otherwise exactly the bytes read are
                    // written from the front of the buffer.
                    if (read == -1) {
                        break;
                    }
                    os.write(fileReader, 0, read);
                }
                os.flush();
                return true;
            } catch (IOException e) {
                return false;
            } finally {
                if (is != null) is.close();
                if (os != null) os.close();
            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Finds the views and attaches their listeners, so it must run after setContentView, as
     * onCreate does.
     */
    public final void initView() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                onBackPressed();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        searchEdit = (EditTextWithDel) findViewById(R.id.et_search);
        searchEdit.setOnKeyListener(this);
        clearButton = (TextView) findViewById(R.id.tv_clear);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }


            @Override
            public void afterTextChanged(Editable s) {
                // The button beside the box is shown only while the box holds text.
                if (ValidationUtils.isStringNotEmpty(s.toString())) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
        // Closes the keyboard and runs a page-1 search of the box contents.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                AppUtil.closeKeyBoard(BaiduSearchPicActivity.this);
                performSearch(1);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // History is reloaded from preferences on every focus gain, so it shows the latest
                // saved searches.
                if (hasFocus) {
                    loadHistory();
                }
            }
        });

        resultView = (XBaseView) findViewById(R.id.ubv);
        ImageGridListener listener = new ImageGridListener();
        // Three columns; VideoInfoHolder sizes each cover to a third of the screen width to match.
        gridLayoutManager = new GridLayoutManager(this, 3);
        resultView.getRecyclerView().setLayoutManager(gridLayoutManager);
        resultView.setSilenceLoadMore(true);
        resultView.setUnifyListener(listener);
        // Pull-to-refresh is off, so new results come only from a search or from load-more.
        resultView.setPullRefreshEnable(false);

        blankView = (BlankView) findViewById(R.id.blank_view);
        blankView.setPullRefreshEnable(false);
        // Stays hidden until a page-1 request returns no data.
        blankView.setVisibility(View.GONE);

        historyListView = (ListView) findViewById(R.id.lv);
        historyAdapter = new HistoryAdapter();
        historyListView.setAdapter(historyAdapter);
        // Inflated against the list's parent for layout params but not attached there. As a header
        // it shifts item positions by one, which HistoryAdapter.onItemClick allows for.
        View header = LayoutInflater.from(this).inflate(R.layout.header_history_result, (ViewGroup) historyListView.getParent(), false);
        header.findViewById(R.id.tv_clear_history).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                clearHistoryAction();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        historyListView.addHeaderView(header);
        historyListView.setOnItemClickListener(historyAdapter);


    }

    /**
     * Writes an empty string under the history key so the next loadHistory finds nothing to show.
     */
    public final void clearHistoryAction() {
        historyList = new ArrayList<>();
        MyPreference.INSTANCE.setAttributeString(getHistoryKey(), "");
        historyAdapter.notifyDataSetChanged();
        historyListView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events reach the screen only while it
        // exists.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_baidu_search);
        initView();
        // Must run before any result tap, because decodeSearchUrl reads the map.
        initReplaceMap();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Acts only on key-up, so one press runs one search, and only when the box has text. It
     * returns true on both down and up for these two keys so the text box does not handle them as
     * well.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_UP && ValidationUtils.isStringNotEmpty(searchEdit.getText().toString())) {
                performSearch(1);

                AppUtil.closeKeyBoard(v);
            }
            return true;
        }
        return false;
    }

    /**
     * Any StoryResEvent closes this screen, whatever it carries.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StoryResEvent event) {
        finish();
    }


    /**
     * 将百度返回的 objURL 还原为真实图片地址
     */
    public final String decodeSearchUrl(String url) {
        // The three multi-character tokens become ':', '.' and '/' first, because they contain
        // mapped characters such as '2' and 'q' that the per-character pass would otherwise
        // change. The string is then split into single characters and each key found in replaceMap
        // is swapped. For example "_z2C$qwk" becomes ":wk" and then ":ab".
        String[] chars = url.replaceAll("_z2C[$]q", ":").replaceAll("_z&e3B", ".").replaceAll("AzdH3F", "/").split("");
        for (int i = 0; i < chars.length; i++) {
            String replaced = replaceMap.get(chars[i]);
            if (replaced != null) {
                chars[i] = replaced;
            }
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < chars.length; i++) {
            builder.append(chars[i]);
        }
        return builder.toString();
    }

    public final void performSearch(int page) {
        String query = searchEdit.getText().toString().trim();
        // A blank or whitespace-only query does nothing, not even hide the history.
        if (ValidationUtils.isStringNotEmpty(query)) {
            historyListView.setVisibility(View.GONE);
            AppUtil.closeKeyBoard(searchEdit);
            searchWord = query;
            // The request starts before the history is updated; it has already captured the query.
            requestSearch(query, page);
            //記錄搜索記錄
            if (historyList.contains(searchWord)) {
                historyList.remove(searchWord);
            }
            historyList.add(0, searchWord);
            if (historyLimit != NO_LIMIT && historyList.size() > historyLimit) {
                historyList = historyList.subList(0, historyLimit);
            }
            JSONArray jsonArray = new JSONArray();
            for (String s : historyList) {
                jsonArray.put(s);
            }
            // Stored as a JSON array string, the format loadHistory parses.
            MyPreference.INSTANCE.setAttributeString(getHistoryKey(), jsonArray.toString());
        }
    }

    /**
     * Stores the page and query for load-more, then runs SearchRequestTask on a new thread.
     */
    public final void requestSearch(final String query, int page) {
        pageIndex = page;
        currentQuery = query;
        new Thread(new SearchRequestTask(this, page, query)).start();
    }


    public final void downloadImage(String url) {
        // Shown on the calling UI thread before the worker starts.
        progressDialog = AppUtil.getProgressDialog(activity, "正在下载");
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Call<ResponseBody> responseBodyCall = ApiClient.getInstance().getApiService().downloadFile(url);

                try {
                    // The call runs synchronously here on the worker thread.
                    Response<ResponseBody> response = responseBodyCall.execute();
                    boolean succcess = false;
                    // Each download gets a new file in the photo directory, named from the current
                    // time in milliseconds.
                    String targetPath = AppConfig.photoDir + System.currentTimeMillis() + ".jpg";
                    if (response.isSuccessful() && response.body() != null) {
                        FileUtil.INS.createFile(new File(targetPath));
                        succcess = writeBodyToFile(response.body(), targetPath);
                    }
                    // The preview opens only when the file was fully written. A failed response,
                    // an empty body or a failed write just dismisses the dialog.
                    if (succcess) {
                        StoryPhotoPreviewActivity.showActivity(activity, targetPath, false, false, false);
                    }
                    MyApplication.getUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            AppUtil.safeDismiss(progressDialog);
                        }
                    });
                } catch (IOException e) {
                    LogUtil.logException(e);
                    // An IOException from the call also dismisses the dialog, so it never stays on
                    // screen.
                    MyApplication.getUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            AppUtil.safeDismiss(progressDialog);
                        }
                    });
                }
            }
        }).start();
    }


    public String getHistoryKey() {
        // Adding the simple class name gives each activity class its own history entry in
        // preferences.
        return "search_history" + this.getClass().getSimpleName();
    }

    /**
     * 初始化 objURL 的字符替换表
     */
    public final void initReplaceMap() {
        // One-character keys map to one-character values. Characters that are not keys, such as
        // ':', '.', '/' and uppercase letters, pass through decodeSearchUrl unchanged, and "q"
        // maps to itself.
        replaceMap = new HashMap<>();
        replaceMap.put("w", "a");
        replaceMap.put("k", "b");
        replaceMap.put("v", "c");
        replaceMap.put("1", "d");
        replaceMap.put("j", "e");
        replaceMap.put("u", "f");
        replaceMap.put("2", "g");
        replaceMap.put("i", "h");
        replaceMap.put("t", "i");
        replaceMap.put("3", "j");
        replaceMap.put("h", "k");
        replaceMap.put("s", "l");
        replaceMap.put("4", "m");
        replaceMap.put("g", "n");
        replaceMap.put("5", "o");
        replaceMap.put("r", "p");
        replaceMap.put("q", "q");
        replaceMap.put("6", "r");
        replaceMap.put("f", "s");
        replaceMap.put("p", "t");
        replaceMap.put("7", "u");
        replaceMap.put("e", "v");
        replaceMap.put("o", "w");
        replaceMap.put("8", "1");
        replaceMap.put("d", "2");
        replaceMap.put("n", "3");
        replaceMap.put("9", "4");
        replaceMap.put("c", "5");
        replaceMap.put("m", "6");
        replaceMap.put("0", "7");
        replaceMap.put("b", "8");
        replaceMap.put("l", "9");
        replaceMap.put("a", "0");
    }

    public final void loadHistory() {
        // Always starts from a fresh list, so anything not saved is dropped.
        historyList = new ArrayList<>();
        String history = MyPreference.INSTANCE.getAttributeString(getHistoryKey(), "");
        if (ValidationUtils.isStringNotEmpty(history)) {
            try {
                JSONArray jsonArray = new JSONArray(history);
                for (int i = 0; i < jsonArray.length(); i++) {
                    historyList.add(jsonArray.getString(i));
                    // Copying stops once the index reaches historyLimit, unless the limit is
                    // NO_LIMIT.
                    if (historyLimit != NO_LIMIT && i >= historyLimit) {
                        break;
                    }
                }
            } catch (JSONException e) {
                LogUtil.logException(e);
            }
        }
        // The list is shown only when it has entries, and the adapter is notified in either case.
        if (ValidationUtils.isCollectionNotEmpty(historyList)) {
            historyListView.setVisibility(View.VISIBLE);
        }
        historyAdapter.notifyDataSetChanged();
    }

    /**
     * One image result from the search JSON; this screen reads only thumbURL, for the grid, and
     * objURL, for the download.
     */
    public static class Data implements ListItem {

        public String objURL;
        public int width;
        public String token;
        public String thumbURL;
        public String type;
        public int height;
        public String is;
        public String os;
        public String pi;
    }

    public static class VideoInfoHolder extends XBaseViewHolder {
        public ImageView coverView;

        public VideoInfoHolder(View itemView, boolean isGrid) {
            super(itemView, isGrid);
            // In grid mode the cover height is a third of the screen width, so 1080 px gives 360
            // px. Outside grid mode coverView stays null.
            if (isGrid) {
                coverView = (ImageView) itemView.findViewById(R.id.cover);
                ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();
                layoutParams.height = MyApplication.getScreenSize().width() / 3;
                coverView.setLayoutParams(layoutParams);
            }
        }
    }


    /**
     * Adapter and event listener for the result grid, giving it layout, binding, clicks and
     * paging.
     */
    public class ImageGridListener extends BaseItemAdapter<Data, VideoInfoHolder> {

        @Override
        public void onLoadMore(boolean userInfo) {
            // Advances pageIndex and requests the next page of the current query.
            pageIndex++;
            // Before any search currentQuery is null and nothing is requested, though pageIndex
            // has still moved.
            if (ValidationUtils.isStringNotEmpty(currentQuery)) {
                requestSearch(currentQuery, pageIndex);
            }
        }


        @Override
        public int getLayoutId() {
            return R.layout.grid_search_image_item;
        }

        @Override
        public void bindItem(VideoInfoHolder holder, int position, Data data, int viewType) {
            if (ValidationUtils.isStringNotEmpty(data.thumbURL)) {
                ImageLoader.loadImageWithDefaults(BaiduSearchPicActivity.this, data.thumbURL, 0, holder.coverView);
            } else {
                // Clearing the bitmap stops a recycled cell from keeping the previous picture.
                holder.coverView.setImageBitmap(null);
            }
        }

        @Override
        public Context getContext() {
            return BaiduSearchPicActivity.this;
        }

        @Override
        public void onItemClick(View view, Data data) {
            // Results without objURL ignore taps.
            if (ValidationUtils.isStringNotEmpty(data.objURL)) {
                final String targetUrl = decodeSearchUrl(data.objURL);
                downloadImage(targetUrl);
            }
        }

        @Override
        public VideoInfoHolder createHolder(View view, boolean isGrid) {
            return new VideoInfoHolder(view, isGrid);
        }
    }

    public class HistoryAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        @Override
        public int getCount() {
            // Guards against an empty history list.
            if (ValidationUtils.isCollectionEmpty(historyList)) {
                return 0;
            }
            return historyList.size();
        }

        @Override
        public String getItem(int position) {
            return historyList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HistoryViewHolder holder;
            // Rows are reused; the holder is kept under the R.id.holder tag so findViewById runs
            // only when a row is inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(BaiduSearchPicActivity.this).inflate(R.layout.list_item_history_badge, parent, false);
                holder = new HistoryViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.content);
                convertView.setTag(R.id.holder, holder);
            } else {
                holder = (HistoryViewHolder) convertView.getTag(R.id.holder);
            }
            final String item = getItem(position);
            holder.textView.setText(item);
            return convertView;
        }

        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the header row. Other rows subtract the header count to index
            // historyList, so position 1 is entry 0. The term is put in the box and searched,
            // which also moves it to the front of the history.
            if (position != 0) {
                searchEdit.setText(getItem(position - historyListView.getHeaderViewsCount()));
                performSearch(1);
            }
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }

        public class HistoryViewHolder {
            public TextView textView;
        }
    }

    /**
     * Top-level shape of the search response; only data is read.
     */
    public class ImageSearchBean {

        public List<Data> data;
    }
}
