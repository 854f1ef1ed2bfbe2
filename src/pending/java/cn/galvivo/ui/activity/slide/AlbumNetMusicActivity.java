/*
 * Lets the user pick network background music for a slide album and saves the choice into the
 * album cache. The list first shows the music tied to the album template's type; typing asks the
 * audio server for suggestions, and a search replaces the list with server results fetched 20 at a
 * time. A trailing "more" row fetches the next page. Tapping a track downloads it into the local
 * music directory behind a cancellable progress dialog, then plays it and marks it as chosen. The
 * confirm button writes the chosen track, with its local path and duration, into the cache. The
 * query, results and total are stored in a temporary cache on destroy and restored on the next
 * create.
 */
package cn.galvivo.ui.activity.slide;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.BaseActivity;
import cn.galvivo.MyApplication;
import cn.galvivo.R;
import cn.galvivo.bean.config.MusicConfig;
import cn.galvivo.bean.config.TemplateBase;
import cn.galvivo.cache.SlideAlbumCache;
import cn.galvivo.cache.SlideCache;
import cn.galvivo.cache.SlideResTempCache;
import cn.galvivo.cache.ThemesCache;
import cn.galvivo.consts.PathConsts;
import cn.galvivo.consts.SlideConsts;
import cn.galvivo.consts.UrlConsts;
import cn.galvivo.handler.LoadImageHandler;
import cn.galvivo.handler.MessageHandler;
import cn.galvivo.helper.MusicPlayer;
import cn.galvivo.slide.render.handler.music.MusicPathHelper;
import cn.galvivo.ui.view.ListViewForKeyBoard;
import cn.galvivo.ui.view.SearchBar;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.CloudAdapter;
import cn.galvivo.util.ColorvCfgUtil;
import cn.galvivo.util.HttpUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MediaUtil;
import cn.galvivo.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumNetMusicActivity extends BaseActivity implements View.OnClickListener {

    static Boolean firstLaunch = true;
    SearchBar searchBar;
    ListViewForKeyBoard autoCompleteView;
    ListViewForKeyBoard musiclistView;
    /**
     * Rows for the autocomplete list, rebuilt by loadAutoComplete; once a response arrives it
     * holds at least the single "no result" hint row.
     */
    List<Suggestion> suggestions;
    MusicListAdapter musicAdapter;
    SuggestAdapter suggestionAdapter;
    /**
     * Backing list for MusicListAdapter: theme music or search results. Rows with a null url are
     * text-only placeholders, either the "more" row or the no-result row.
     */
    List<MusicConfig> showList;
    Button rightButton;
    Dialog progDialog;
    /**
     * The track whose local file was last played; the confirm button is enabled only while this is
     * non-null.
     */
    MusicConfig chosenMusic;
    /**
     * Set when a suggestion is tapped, so the text change caused by setSearchText does not start
     * another autocomplete request; cleared after the next text change.
     */
    Boolean ignoreLoadAutocomplete = false;
    InputMethodManager imm;
    /**
     * Set while restoring a saved query, so putting the saved text back into the search bar does
     * not fire an autocomplete request.
     */
    Boolean firstTime = false;
    private String keyWords;
    private List<MusicConfig> searchList;
    /**
     * The server's total hit count for keyWords; compared with searchList size to decide whether a
     * "more" row is shown.
     */
    private int totalSearched;
    private SlideAlbumCache cache;
    /**
     * Rows asked per search request; the "first" index sent with it is 1-based.
     */
    int pageSize = 20;
    /**
     * Hides the soft keyboard before either list handles a touch.
     */
    ListViewForKeyBoard.OnTouchBeforeListener onboardListener = new ListViewForKeyBoard.OnTouchBeforeListener() {
        @Override
        public void onTouchBefore() {
            hideSearchKeyBoard();
        }
    };
    /**
     * True only when onStop paused playing music, so onResume resumes exactly the playback it
     * paused.
     */
    boolean pauseMusic = false;

    // 并发下载逻辑处理
    MusicDownloadTask downloadTask = null;
    /**
     * Downloads still running, keyed by remote path. downloadTask is the one whose completion
     * plays; the other tasks are flagged cancelled but keep running until they finish and remove
     * their entry.
     */
    private HashMap<String, MusicDownloadTask> downloadingMusic = new HashMap<String, MusicDownloadTask>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_music);

        setActivityName("nav_audio");

        // Without the album cache there is nothing to write the choice into. The return is needed
        // because later steps, such as loadThemeMusicList, dereference cache.
        cache = SlideCache.INS().album();
        if (null == cache) {
            MessageHandler.reportError("album cache is null", this, "savedInstanceState: " + (null != savedInstanceState ? "exsit" : "null"));
        }
        
        if (null == cache) {
            finish();
            return;
        } else if (cache.getMusicType() == SlideConsts.MUSIC_TYPE_NET) {
            // The current music is preselected only when the album already uses network music.
            chosenMusic = cache.getMusic();
        }

        // Restores the state that onDestroy saved, so reopening the screen shows the previous
        // results.
        keyWords = SlideResTempCache.INS.getMusicQueryTxt();
        searchList = SlideResTempCache.INS.getMusicQueryList();
        totalSearched = SlideResTempCache.INS.getMusicQueryTotal();

        searchBar = (SearchBar) findViewById(R.id.searchBar);
        searchBar.setSearch(new SearchBar.SearchListener() {
            @Override
            public void onTextChange(String search) {
                // Clearing the text resets to the theme list and drops the search state, so
                // onDestroy then saves nulls and the next open starts on the theme list.
                if (TextUtils.isEmpty(search)) {
                    showList = loadThemeMusicList();
                    autoCompleteView.setVisibility(View.INVISIBLE);
                    musiclistView.setVisibility(View.VISIBLE);
                    musicAdapter.notifyDataSetChanged();
                    keyWords = null;
                    searchList = null;
                    totalSearched = 0;
                } else {
                    // Skips requests caused by text set in code rather than typed.
                    if (!ignoreLoadAutocomplete && !firstTime) {
                        loadAutoComplete(search);
                    }
                }
                // Both flags suppress exactly one text change.
                ignoreLoadAutocomplete = false;
                firstTime = false;
            }

            @Override
            public void onSearch(String search) {
                hideSearchKeyBoard();
                // A new search starts again from result 1.
                if (!TextUtils.isEmpty(search))
                    search(search, 1, pageSize);
            }
        });

        // showList must exist before musicListAppendMore runs below, because that method clears
        // and refills it in place.
        showList = new ArrayList<MusicConfig>();
        suggestions = new ArrayList<Suggestion>();

        // Both the query and the list are needed to restore. For example, with 45 saved hits and
        // 20 loaded, a "more" row is appended.
        if (null != keyWords && null != searchList) {
            firstTime = true;
            searchBar.setSearchText(keyWords);
            showList = musicListAppendMore(totalSearched > searchList.size());
        } else {
            showList = loadThemeMusicList();
        }

        musiclistView = (ListViewForKeyBoard) findViewById(R.id.musiclistView);
        // An empty footer is added to each list.
        View footerView = new View(this);
        musiclistView.addFooterView(footerView);
        musicAdapter = new MusicListAdapter();
        musiclistView.setAdapter(musicAdapter);
        musiclistView.setOnItemClickListener(musicAdapter);

        autoCompleteView = (ListViewForKeyBoard) findViewById(R.id.autoCompleteView);
        autoCompleteView.addFooterView(new View(this));
        autoCompleteView.setVisibility(View.INVISIBLE);
        suggestionAdapter = new SuggestAdapter();
        autoCompleteView.setAdapter(suggestionAdapter);
        autoCompleteView.setOnItemClickListener(suggestionAdapter);

        rightButton = (Button) findViewById(R.id.topBarRightBtn);
        rightButton.setOnClickListener(this);
        // The button starts enabled only when the cache already held network music.
        rightButton.setEnabled(chosenMusic != null);

        musiclistView.setBeforTouchListener(onboardListener);
        autoCompleteView.setBeforTouchListener(onboardListener);

        // A single dialog serves every download; each tap replaces its cancel listener so that
        // cancelling affects only the task now shown.
        progDialog = AppUtil.getProgressDialog(this, MyApplication.getResString(R.string.downloading));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != cache && pauseMusic) {
            MusicPlayer.INSTANCE.continuePlay();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (null != cache) {
            // Remembers whether onStop paused playback, so onResume does not start music the user
            // had stopped.
            if (MusicPlayer.INSTANCE.isPlaying()) {
                pauseMusic = true;
                MusicPlayer.INSTANCE.pause();
            } else {
                pauseMusic = false;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback ends with the screen, and the search state goes into the temporary cache read
        // in onCreate.
        MusicPlayer.INSTANCE.stopMusic();

        // 缓存搜索结果
        SlideResTempCache.INS.setMusicQueryList(searchList);
        SlideResTempCache.INS.setMusicQueryTotal(totalSearched);
        SlideResTempCache.INS.setMusicQueryTxt(keyWords);
    }

    @Override
    public void onClick(View v) {
        // Confirms the choice by storing chosenMusic with its local path and duration in the album
        // cache and returning RESULT_OK. With no choice it finishes with the default result.
        if (v.getId() == R.id.topBarRightBtn) {
            if (chosenMusic != null) {
                Intent i = new Intent();

                String musicUrl = chosenMusic.getUrl();
                String musicLocPath = PathConsts.MUSIC_DIR + musicUrl + ".m4a";

                chosenMusic.setPath(musicLocPath);
                try {
                    // The duration is read from the local file; on IOException the length is left
                    // as it was and the music is still saved.
                    int length = (int) MediaUtil.getDuration(musicLocPath);
                    chosenMusic.setLength(length);
                    LogUtil.log((Object) String.valueOf(length));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                cache.setMusic(chosenMusic);
                cache.setMusicType(SlideConsts.MUSIC_TYPE_NET);
                setResult(RESULT_OK, i);
            }

            finish();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 这个是未获取焦点的判断
        hideSearchKeyBoard();
        return super.onTouchEvent(event);
    }

    /**
     * Handles a tap on a real track in one of three cases: not yet local and not downloading
     * starts a new download; already downloading re-attaches to that task; a local file with no
     * running download plays at once.
     */
    private void onMusicClick(MusicConfig music) {
        // Playback stops first in every case, so the old track is silent during a download.
        MusicPlayer.INSTANCE.stopMusic();

        String remoteMusicPath = MusicPathHelper.getRemotePath(music);
        File localMusicFile = new File(PathConsts.MUSIC_DIR + remoteMusicPath);

        // 如果要下载一个文件则看这个文件有没有被下载过
        // 并且现在也不是在下载中，才真正的去下载
        if (!localMusicFile.exists() && !downloadingMusic.containsKey(remoteMusicPath)) {
            if (downloadTask != null) {
                // The previous active task keeps running, but with the flag set its finish neither
                // plays nor shows a failure.
                downloadTask.cancelled = true;
            }

            final MusicDownloadTask task = new MusicDownloadTask(music, remoteMusicPath);
            task.cancelled = false;
            progDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    task.cancelled = true;
                }
            });
            AppUtil.safeShow(progDialog);
            // The task is registered before execute so that a second tap on the same track finds
            // it and waits for it.
            downloadingMusic.put(remoteMusicPath, task);
            task.execute();
            downloadTask = task;
            // 如果文件没有被下载过，但是正在下载中，则等下载完成后播放
        } else if (downloadingMusic.containsKey(remoteMusicPath)) {
            MusicDownloadTask downloadingTask = downloadingMusic.get(remoteMusicPath);
            // Clears any cancel flag from an earlier switch away, so this task's finish plays the
            // track again.
            downloadingTask.cancelled = false;
            if (downloadTask != null && downloadTask != downloadingTask) {
                downloadTask.cancelled = true;
            }
            downloadTask = downloadingTask;
            final MusicDownloadTask task = downloadingTask;
            progDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    task.cancelled = true;
                }
            });
            AppUtil.safeShow(progDialog);
            // 音频文件之前已经下载过，继续播放
        } else if (localMusicFile.exists() && !downloadingMusic.containsKey(remoteMusicPath)) {
            // The path here comes from MusicPathHelper; it is the same one used as the download
            // target.
            playLocalMusic(music, PathConsts.MUSIC_DIR + remoteMusicPath);
        }
    }

    /**
     * Plays a downloaded file and makes it the chosen track; chosenMusic changes only here, so a
     * track is confirmable only after its file has started.
     */
    private void playLocalMusic(MusicConfig music, String musicPath) {
        MusicPlayer.INSTANCE.playMusic(new File(musicPath));

        chosenMusic = music;
        // Refreshes the marks on the visible rows without rebinding the adapter.
        updateSelected();
        rightButton.setEnabled(chosenMusic != null);
    }

    /**
     * Fetches suggestions for the typed text. The key is Base64-encoded and sent as "words"; the
     * reply is JSON with status and data, where data is a Base64-encoded JSON array.
     */
    private void loadAutoComplete(String key) {
        String url = UrlConsts.MUSIC_SUGGEST_URL;
        // Nothing is sent for empty text or when no audio server is configured.
        if (TextUtils.isEmpty(key)
                || TextUtils.isEmpty(ColorvCfgUtil.INSTANCE.audio_server))
            return;
        String encodedText = base64Encode(key);
        new AsyncTask<String, Void, Boolean>() {
            String response = null;

            @Override
            protected Boolean doInBackground(String... arg0) {
                response = HttpUtil.INSTACE.httpsGet("words", encodedText, url);
                if (!TextUtils.isEmpty(response)) {
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean r) {
                super.onPostExecute(r);

                // An empty reply changes nothing on screen; otherwise suggestions is cleared and
                // refilled even if parsing then fails.
                if (!TextUtils.isEmpty(response)) {
                    if (suggestions == null) {
                        suggestions = new ArrayList<Suggestion>();
                    } else {
                        suggestions.clear();
                    }

                    try {
                        JSONObject s = new JSONObject(response);
                        // Only status 1 with a data field is parsed.
                        if (s.getInt("status") == 1 && s.has("data")) {
                            String base64Json = base64Decode(s.getString("data"));
                            JSONArray ja = new JSONArray(base64Json);
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject js = ja.getJSONObject(i);
                                // Entries without isSinger are logged and skipped. Singer entries
                                // keep only the artist; song entries also keep audioName.
                                if (js.has("isSinger")) {
                                    if (js.getBoolean("isSinger")) {
                                        Suggestion sug = new Suggestion();
                                        sug.isSinger = js.getBoolean("isSinger");
                                        sug.artist = js.getString("artist");
                                        suggestions.add(sug);
                                    } else {
                                        Suggestion sug = new Suggestion();
                                        sug.isSinger = js.getBoolean("isSinger");
                                        sug.artist = js.getString("artist");
                                        sug.audioName = js.getString("audioName");
                                        suggestions.add(sug);
                                    }
                                } else {
                                    LogUtil.log((Object) "Search Music Autocomplete: Format Error!");
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // An empty result becomes the hint row, so the list shows the no-result text
                    // instead of nothing.
                    if (suggestions.size() <= 0) {
                        suggestions.add(new Suggestion(true));
                    }
                    suggestionAdapter.notifyDataSetChanged();
                    // The suggestion list replaces the music list on screen.
                    musiclistView.setVisibility(View.INVISIBLE);
                    autoCompleteView.setVisibility(View.VISIBLE);
                }

            }

        }.execute();

    }

    /**
     * Requests one page of results by posting input (the Base64-encoded key), first (1-based
     * start) and sum (page size). For example, the second page after 20 results is sent with first
     * 21 and sum 20.
     */
    private void search(String key, final int first, final int size) {
        String url = UrlConsts.MUSIC_SEARCH_URL;
        if (TextUtils.isEmpty(key)
                || TextUtils.isEmpty(ColorvCfgUtil.INSTANCE.audio_server))
            return;
        new AsyncTask<String, Void, Boolean>() {
            String response = null;

            @Override
            protected Boolean doInBackground(String... arg0) {
                HttpClient client = new DefaultHttpClient();
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("input", base64Encode(key)));
                params.add(new BasicNameValuePair("first", first + ""));
                params.add(new BasicNameValuePair("sum", size + ""));

                HttpPost request = new HttpPost(url);
                try {
                    request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                    HttpResponse httpResponse = client.execute(request);
                    // Any status other than 200 leaves response null, which shows the failure
                    // toast.
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        HttpEntity entity = httpResponse.getEntity();
                        response = EntityUtils.toString(entity, "utf-8");
                        if (!TextUtils.isEmpty(response)) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every path, including the returns inside try, so the client's
                    // connections are released.
                    client.getConnectionManager().shutdown();
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean r) {
                super.onPostExecute(r);
                // On a failure the toast is shown and the current list stays.
                if (TextUtils.isEmpty(response)) {
                    ToastUtil.show(AlbumNetMusicActivity.this, MyApplication.getResString(R.string.s_fail));
                } else {
                    try {
                        JSONObject s = new JSONObject(response);
                        if (s.getInt("status") == 1) {
                            int total = s.getInt("total");

                            String base64Json = base64Decode(s.getString("data"));
                            // A request for first 1 replaces the results; a later page appends to
                            // them.
                            if (searchList == null) {
                                searchList = new ArrayList<MusicConfig>();
                            } else if (first == 1) {
                                searchList.clear();
                            }
                            JSONArray ja = new JSONArray(base64Json);
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject js = ja.getJSONObject(i);
                                // Entries missing any of the five fields are skipped.
                                if (js.has("title") && js.has("artist")
                                        && js.has("url") && js.has("album")
                                        && js.has("albumImg")) {
                                    MusicConfig mc = new MusicConfig(js.getString("title"),
                                            js.getString("artist"), js.getString("url"),
                                            js.getString("album"), js.getString("albumImg"));
                                    searchList.add(mc);
                                }
                            }
                            // The placeholder has a null url, so it is drawn as text, and it
                            // counts in searchList size. With a total of 0, size 1 is not below
                            // the total, so no "more" row follows.
                            if (searchList.size() <= 0) {
                                searchList.add(new MusicConfig(MyApplication.getResString(R.string.no_r), null, null, null, null));
                            }
                            keyWords = key;
                            totalSearched = total;
                            // Example: total 45. After two pages, 40 < 45 adds "more"; after the
                            // third, 45 does not.
                            showList = musicListAppendMore((totalSearched > searchList.size()));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs even after a parse error, so the music list is shown again over the
                    // suggestions.
                    musicAdapter.notifyDataSetChanged();
                    autoCompleteView.setVisibility(View.INVISIBLE);
                    musiclistView.setVisibility(View.VISIBLE);
                }
            }

        }.execute();

    }

    /**
     * Copies searchList into showList and, if more is true, appends the "more" placeholder,
     * identified by its null url and its name. The same showList instance is returned, so the
     * adapter keeps reading the list it was given.
     */
    private List<MusicConfig> musicListAppendMore(boolean more) {
        if (null != searchList) {
            showList.clear();
            for (MusicConfig mc : searchList) {
                showList.add(mc);
            }

        }
        if (more) {
            showList.add(new MusicConfig(MyApplication.getResString(R.string.more), null, null, null, null));
        }
        return showList;
    }

    /**
     * Fills showList in place with the theme music for the album template's type. It returns the
     * emptied list when the theme map, the template or its type is missing, or when no music
     * exists for that type. It dereferences cache, so it needs the album cache loaded.
     */
    private List<MusicConfig> loadThemeMusicList() {
        if (null == showList) {
            showList = new ArrayList<MusicConfig>();
        } else {
            showList.clear();
        }

        Map<String, List<MusicConfig>> mapList = ThemesCache.INS.getMusic();
        if (null == mapList) {
            return showList;
        }

        TemplateBase template = cache.getTemplate();
        if (null == template) {
            return showList;
        }
        String type = template.getType();
        if (type == null) {
            return showList;
        }

        List<MusicConfig> themeMusicList = mapList.get(type);
        if (themeMusicList != null && themeMusicList.size() > 0) {
            for (MusicConfig musicConfig : themeMusicList) {
                showList.add(musicConfig);
            }
        }
        return showList;
    }

    /**
     * Encodes the UTF-8 bytes of the text with Base64 DEFAULT flags; a null text gives null.
     */
    public static String base64Encode(String text) {
        if (text != null) {
            try {
                byte[] b = text.getBytes("utf-8");
                return Base64.encodeToString(b, Base64.DEFAULT);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Reverses base64Encode: Base64 bytes decoded and read as UTF-8. A null text gives null.
     */
    public static String base64Decode(String text) {
        if (text != null) {
            byte[] decode = Base64.decode(text, Base64.DEFAULT);
            try {
                return new String(decode, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Clears focus from the search bar and hides the keyboard, fetching the input method service
     * once and keeping it.
     */
    private void hideSearchKeyBoard() {
        searchBar.clearFocus();
        if (imm == null) {
            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0); //隐藏键盘
    }

    /**
     * Walks only the rows now on screen and shows the mark on the row whose bound MusicConfig,
     * stored under tag_second, is the same object as chosenMusic. Rows bound later are marked by
     * getView through isCurrentMusic, which compares urls.
     */
    private void updateSelected() {
        for (int i = 0; i < musiclistView.getChildCount(); i++) {
            View childView = musiclistView.getChildAt(i);
            MusicConfig music = (MusicConfig) childView.getTag(R.id.tag_second);

            ImageView musicSelected = (ImageView) childView.findViewById(R.id.musicSelected);
            if (musicSelected != null) {
                musicSelected.setVisibility(music == chosenMusic ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * Draws showList rows and routes taps. Rows with a null url are drawn as plain text; the
     * others show the cover, name, artist and album, and the selection mark.
     */
    private class MusicListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        @Override
        public int getCount() {
            return showList.size();
        }

        @Override
        public Object getItem(int position) {
            return showList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(AlbumNetMusicActivity.this).inflate(R.layout.list_item_music, null);

                holder = new ViewHolder();
                holder.itemLayout = (ViewGroup) convertView.findViewById(R.id.musicItem);
                holder.moreView = (TextView) convertView.findViewById(R.id.moreMusicItem);
                holder.nameView = (TextView) convertView.findViewById(R.id.musicName);
                holder.artistView = (TextView) convertView.findViewById(R.id.musicArtist);
                holder.selectedMark = (ImageView) convertView.findViewById(R.id.musicSelected);
                holder.cover = (ImageView) convertView.findViewById(R.id.musicImageView);
                // The holder sits under tag_first and the bound item under tag_second, which
                // updateSelected reads.
                convertView.setTag(R.id.tag_first, holder);
            } else {
                holder = (ViewHolder) convertView.getTag(R.id.tag_first);
            }

            MusicConfig music = showList.get(position);
            convertView.setTag(R.id.tag_second, music);
            // Placeholder rows (more or no result) hide the track layout and show only their name.
            if (music.getUrl() == null) {
                holder.itemLayout.setVisibility(View.INVISIBLE);
                holder.moreView.setVisibility(View.VISIBLE);
                holder.moreView.setText(music.getName());
            } else {
                holder.itemLayout.setVisibility(View.VISIBLE);
                holder.moreView.setVisibility(View.GONE);

                MusicConfig mc = showList.get(position);
                String albumImg = mc.getAlbumPath();
                // The album image path is relative and is joined to the resource host; without
                // one, the default cover is shown.
                if (!TextUtils.isEmpty(albumImg)) {
                    String albumPath = PathConsts.getResourceHost() + albumImg;
                    LoadImageHandler.INS.displayNetImage(albumPath, holder.cover, null);
                } else {
                    holder.cover.setImageResource(R.drawable.default_music);
                }
                holder.nameView.setText(mc.getName());
                String artist = mc.getArtist();
                String album = mc.getAlbum();
                // Example: artist "A" and album "" give "A - ", which becomes "A"; both empty give
                // "", and the line is hidden.
                String artistAlbum = artist + " - " + album;
                if (TextUtils.isEmpty(artist) || TextUtils.isEmpty(album)) {
                    artistAlbum = artistAlbum.replace(" - ", "");
                }
                if (TextUtils.isEmpty(artistAlbum)) {
                    holder.artistView.setVisibility(View.GONE);
                } else {
                    holder.artistView.setVisibility(View.VISIBLE);
                    holder.artistView.setText(artistAlbum);
                }
                if (isCurrentMusic(mc)) {
                    holder.selectedMark.setVisibility(View.VISIBLE);
                } else {
                    holder.selectedMark.setVisibility(View.INVISIBLE);
                }
            }

            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            hideSearchKeyBoard();
            // Of the placeholder rows, only "more" reacts; it asks for the page after the loaded
            // results, for example first 21 after 20 rows.
            MusicConfig music = showList.get(position);

            if (music.getUrl() == null) {
                if (music.getName().equals(MyApplication.getResString(R.string.more)))
                    search(keyWords, searchList.size() + 1, pageSize);
            } else {
                onMusicClick(music);
            }
        }

        class ViewHolder {
            public ViewGroup itemLayout;
            public TextView moreView;
            public TextView nameView;
            public TextView artistView;
            public ImageView selectedMark;
            public ImageView cover;
        }

    }

    /**
     * Draws the suggestion rows and turns a tap into a full search.
     */
    private class SuggestAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        @Override
        public int getCount() {
            return suggestions.size();
        }

        @Override
        public Object getItem(int position) {
            return suggestions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SuggestViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(AlbumNetMusicActivity.this).inflate(R.layout.list_item_autocomple, null);
                holder = new SuggestViewHolder();
                holder.firstView = (TextView) convertView.findViewById(R.id.autoCompleFirst);
                holder.secondView = (TextView) convertView.findViewById(R.id.autoCompleSec);
                holder.layout = (ViewGroup) convertView.findViewById(R.id.autoCompletLayout);
                holder.noResultView = (TextView) convertView.findViewById(R.id.autoCompleteNoResult);
                convertView.setTag(holder);
            } else {
                holder = (SuggestViewHolder) convertView.getTag();
            }

            Suggestion sug = suggestions.get(position);
            // The hint row shows only the no-result text.
            if (sug.isHint) {
                holder.noResultView.setVisibility(View.VISIBLE);
                holder.layout.setVisibility(View.GONE);
            } else {
                holder.noResultView.setVisibility(View.GONE);
                holder.layout.setVisibility(View.VISIBLE);

                // A singer row shows the artist alone; a song row shows the song name over the
                // artist.
                if (sug.isSinger) {
                    holder.firstView.setText(sug.artist);
                    holder.secondView.setText("");
                } else {
                    holder.firstView.setText(sug.audioName);
                    holder.secondView.setText(sug.artist);
                }
            }
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Set before setSearchText, because that call fires onTextChange. It also stays set
            // when the hint row is tapped, until the next text change.
            ignoreLoadAutocomplete = true;
            Suggestion sug = suggestions.get(position);
            if (!sug.isHint) {
                if (sug.isSinger) {
                    // The tapped term becomes keyWords, so the "more" row pages through this same
                    // search.
                    keyWords = sug.artist;
                    searchBar.setSearchText(keyWords);
                    search(sug.artist, 1, pageSize);
                } else {
                    keyWords = sug.audioName;
                    searchBar.setSearchText(keyWords);
                    search(sug.audioName, 1, pageSize);
                }
            }
        }

        class SuggestViewHolder {
            public TextView firstView;
            public TextView secondView;
            public TextView noResultView;
            public ViewGroup layout;
        }

    }

    /**
     * Matches by url string; chosenMusic always comes from a played row, so its url is non-null.
     */
    private boolean isCurrentMusic(MusicConfig music) {
        return chosenMusic != null && music != null
                && chosenMusic.getUrl().equals(music.getUrl());
    }

    /**
     * One autocomplete entry. isHint marks the no-result row; isSinger chooses the layout and
     * which field becomes the search text.
     */
    public class Suggestion {
        public Boolean isHint = false;
        public Boolean isSinger;
        public String audioName;
        public String artist;

        public Suggestion() {
        }

        /**
         * Creates the hint row that loadAutoComplete adds when no suggestion was parsed.
         */
        public Suggestion(Boolean isHint) {
            this.isHint = true;
        }
    }

    /**
     * Downloads one remote music path into the music directory. cancelled is a plain flag, not
     * AsyncTask cancellation: set before the work starts it skips the download, and set at the end
     * it suppresses playing and the failure message.
     */
    public class MusicDownloadTask extends AsyncTask<String, Boolean, Boolean> {

        MusicConfig config = null;
        public String remotePath = null;
        public String localPath = null;
        boolean cancelled = false;

        public MusicDownloadTask(MusicConfig config, String remotePath) {
            super();
            this.config = config;
            this.remotePath = remotePath;
            this.localPath = PathConsts.MUSIC_DIR + remotePath;
        }

        @Override
        protected Boolean doInBackground(String... params) {

            File musicFile = new File(localPath);
            // Creates the music directory before the download writes into it.
            if (!musicFile.getParentFile().exists()) {
                musicFile.getParentFile().mkdirs();
            }

            if (cancelled)
                return false;

            // A result of 1 from downloadObject counts as success. On failure the file is deleted,
            // because onMusicClick treats an existing file as already downloaded.
            boolean flag = CloudAdapter.INSTANCE.downloadObject(remotePath, localPath) == 1;
            if (!flag)
                musicFile.delete();
            return flag;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // The active slot is cleared only if no other tap took it; the map entry is always
            // removed, so the next tap checks the file again.
            if (downloadTask == this)
                downloadTask = null;
            downloadingMusic.remove(remotePath);

            if (!cancelled) {
                if (result) {
                    onDownloadComplete(config, localPath);
                } else {
                    onDownloadFailed(config);
                }
            }
        }

    }

    /**
     * Closes the shared dialog and plays the finished file.
     */
    private void onDownloadComplete(MusicConfig music, String musicPath) {
        AppUtil.safeDismiss(progDialog);
        playLocalMusic(music, musicPath);
    }

    private void onDownloadFailed(MusicConfig music) {
        AppUtil.safeDismiss(progDialog);
        // The previous choice, if any, is kept, so the button keeps its earlier state.
        ToastUtil.show(this, MyApplication.getResString(R.string.no_get_m));
        rightButton.setEnabled(chosenMusic != null);
    }

}
