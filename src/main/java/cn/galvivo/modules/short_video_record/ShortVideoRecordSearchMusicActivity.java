/*
 * Lets the user search a remote music catalogue by keyword, preview a clip of a result, and hand
 * the chosen clip back to the caller through EventBus. Typing only stores the keyword; Enter or
 * Search runs searchMusic, whose Retrofit callback fills musicList and the adapter, and the
 * adapter's load-more callback asks for the next page using the current list size as the offset.
 * When the adapter reports a range change, musicPath, startTime, endTime and musicBean are updated
 * and the clip is played, after a download if the file is not yet on disk. Applying posts an
 * SVMusicSelectEvent and finishes, and leaving by back does the same once a selection has been
 * applied. Playback stops in onStop and restarts from the saved clip in onStart.
 */
package cn.galvivo.modules.short_video_record;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiClient;
import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.MusicNetBeanResponse;
import cn.galvivo.modules.short_video_record.adapter.MusicLibAdapter;
import cn.galvivo.modules.short_video_record.model.SVMusicSelectEvent;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.ui.view.EditTextWithDel;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import audio.MusicDownloadTask;
import audio.MusicPlayer;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import app.config.AppConfig;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShortVideoRecordSearchMusicActivity extends BaseActivity implements View.OnClickListener, TextWatcher, View.OnKeyListener {
    public static String TAG = ShortVideoRecordSearchMusicActivity.class.getSimpleName();
    public CustomProgressDialog progressDialog;
    /**
     * Set only in onApply; the back button and onBackPressed post the selection again only while
     * this is true.
     */
    public boolean musicSelected = false;

    /**
     * Built from AppConfig.externalDir plus the bean's audio_path; it stays empty until a range is
     * chosen, so onStart plays nothing before then.
     */
    public String musicPath;
    /**
     * startTime and endTime are multiplied by 1000 before every MusicPlayer.play call, e.g. 5 and
     * 20 become 5000 and 20000.
     */
    public int startTime;
    public int endTime;

    public MusicNetBeanResponse.MusicBean musicBean;

    //paging
    public List<MusicNetBeanResponse.MusicBean> musicList = new LinkedList<MusicNetBeanResponse.MusicBean>();

    public ImageView backButton;
    public TextView titleText;
    public EditTextWithDel searchEditText;
    public RecyclerView recyclerView;
    public LinearLayout emptyLayout;

    public MusicLibAdapter adapter;

    public String keyword;

    public static void showActivity(Activity activity) {
        Intent intent = new Intent(activity, ShortVideoRecordSearchMusicActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_short_video_record_search_music);

        initView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Replays the last chosen clip when the screen becomes visible again, matching the stop in
        // onStop.
        if (ValidationUtils.isStringNotEmpty(musicPath)) {
            MusicPlayer.getInstance().play(musicPath, startTime * 1000, endTime * 1000);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        MusicPlayer.getInstance().stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public final void initView() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tv_title);
        emptyLayout = (LinearLayout) findViewById(R.id.sv_music_lib_layout_music_empty);
        recyclerView = (RecyclerView) findViewById(R.id.sv_music_lib_recyclerview_music_list);

        searchEditText = (EditTextWithDel) findViewById(R.id.sv_music_lib_title_bar_edit_text_search);
        searchEditText.setHint("搜索歌曲、音乐");
        searchEditText.addTextChangedListener(this);
        searchEditText.setOnKeyListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.sv_music_lib_recyclerview_music_list);
        // The list is shown and the empty layout hidden until a fresh search returns no rows.
        recyclerView.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The adapter starts with no data; its three callbacks drive selection, preview and
        // paging.
        adapter = new MusicLibAdapter(R.layout.item_sv_music_search, null, new MusicLibAdapter.MusicLibListener() {

            @Override
            public void onApply() {
                // Flagged before posting so the state matches the event that was sent.
                musicSelected = true;

                SVMusicSelectEvent event = new SVMusicSelectEvent();
                event.path = musicPath;
                event.startTime = startTime;
                event.endTime = endTime;
                EventBus.getDefault().post(event);
                // Finishing right after the post returns the user to the screen that receives the
                // event.
                finish();
            }

            @Override
            public void onRangeChanged(MusicNetBeanResponse.MusicBean musicBean, int startTime, int endTime) {
                // All four fields are saved first, so onStart, onApply and the download callback
                // all see the newest range.
                musicPath = AppConfig.externalDir + musicBean.audio_path;
                ShortVideoRecordSearchMusicActivity.this.startTime = startTime;
                ShortVideoRecordSearchMusicActivity.this.endTime = endTime;
                ShortVideoRecordSearchMusicActivity.this.musicBean = musicBean;

                LogUtil.debug(TAG, "mMusicPath = " + musicPath + " mStartTime = " + ShortVideoRecordSearchMusicActivity.this.startTime + " mEndTime = " + ShortVideoRecordSearchMusicActivity.this.endTime);

                if (musicPath.startsWith(AppConfig.externalDir)) {
                    File musicFile = new File(musicPath);
                    // A file already on disk plays at once; otherwise it is downloaded and played
                    // only if the download succeeds, so a failed download plays nothing.
                    if (musicFile.exists()) {
                        MusicPlayer.getInstance().play(musicPath, ShortVideoRecordSearchMusicActivity.this.startTime * 1000, ShortVideoRecordSearchMusicActivity.this.endTime * 1000);
                    } else {
                        new MusicDownloadTask(musicBean, new MusicDownloadTask.DownloadListener2() {
                            @Override
                            public void onResult(boolean success) {
                                if (success) {
                                    // Reads the fields at completion time, so if another range was
                                    // picked during the download, that newer path and range are
                                    // played.
                                    MusicPlayer.getInstance().play(musicPath, ShortVideoRecordSearchMusicActivity.this.startTime * 1000, ShortVideoRecordSearchMusicActivity.this.endTime * 1000);
                                }
                            }

                            @Override
                            public void onDownloadStart() {
                                // Posted to the UI handler so the dialog is built and shown there;
                                // it is created once and reused for later downloads.
                                MyApplication.getUiHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (progressDialog == null) {
                                            progressDialog = AppUtil.getProgressDialog(ShortVideoRecordSearchMusicActivity.this, "正在下载");
                                        }
                                        AppUtil.safeShow(progressDialog);
                                    }
                                });
                            }

                            @Override
                            public void onDownloadComplete() {
                                // Dismisses the same dialog instance that onDownloadStart created
                                // or reused.
                                AppUtil.safeDismiss(progressDialog);
                            }
                        }).execute();
                    }
                }
            }

            @Override
            public void onLoadMore() {
                searchMusic(true);
            }
        });

        // Turns on paging, which reaches searchMusic(true) through onLoadMore.
        adapter.setLoadMoreEnabled(true);

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Unlike onBackPressed, this event leaves musicBean unset; only path and range are
                // sent.
                if (musicSelected) {
                    SVMusicSelectEvent event = new SVMusicSelectEvent();
                    event.path = musicPath;
                    event.startTime = startTime;
                    event.endTime = endTime;
                    EventBus.getDefault().post(event);
                }

                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (musicSelected) {
            SVMusicSelectEvent event = new SVMusicSelectEvent();
            event.path = musicPath;
            event.startTime = startTime;
            event.endTime = endTime;
            // The system back path also carries the bean of the chosen result.
            event.musicBean = musicBean;
            EventBus.getDefault().post(event);
        }

        finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Text changes only keep the keyword; a search runs when Enter or Search is pressed.
     */
    @Override
    public void afterTextChanged(Editable s) {
        keyword = s.toString();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter and Search are consumed on both down and up, but the search runs only on
        // ACTION_UP, so one press triggers one request.
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                // Re-reads the field rather than trusting the keyword saved by afterTextChanged.
                keyword = searchEditText.getText().toString();
                searchMusic(false);
            }
            return true;
        }
        // Other keys fall through so normal typing and deletion still work.
        return false;
    }

    public final void searchMusic(final boolean isLoadMore) {
        // The keyboard is closed before every search, including load-more.
        AppUtil.closeKeyBoard(searchEditText);

        // Only a fresh search rejects an empty keyword; load-more goes ahead with whatever keyword
        // is stored.
        if (!isLoadMore && ValidationUtils.isStringEmpty(keyword)) {
            ToastUtils2.showShortToast(this, "请输入搜索内容！");
            return;
        }

        // Stays null for a fresh search or when nothing is loaded yet; after two pages of 20 rows
        // the offset is 40.
        Integer offset = null;

        if (isLoadMore && musicList != null && ValidationUtils.isCollectionNotEmpty(musicList)) {
            offset = musicList.size();
        }

        // Requests pages of 20; the remaining arguments 1 and null are passed as they stand.
        Call<BaseResponse<MusicNetBeanResponse>> call = ApiClient.getInstance().getApiService().searchMusic(keyword, offset, 20, 1, null);

        call.enqueue(new Callback<BaseResponse<MusicNetBeanResponse>>() {
            @Override
            public void onResponse(Call<BaseResponse<MusicNetBeanResponse>> call, Response<BaseResponse<MusicNetBeanResponse>> response) {
                // A missing body or data shows a toast and leaves the current list and adapter
                // untouched.
                if (response == null || response.body() == null || response.body().data == null) {
                    ToastUtils2.showShortToast(MyApplication.getAppContext(), "查询失败");
                    return;
                }

                MusicNetBeanResponse musicNetBeanResponse = response.body().data;

                if (isLoadMore) {
                    // Both the list and the adapter are extended, keeping the offset equal to the
                    // number of rows shown.
                    musicList.addAll(musicNetBeanResponse.music_list);
                    adapter.appendMusic(musicNetBeanResponse.music_list);
                } else {
                    // An empty fresh result clears the previous results and shows the empty
                    // layout.
                    if (ValidationUtils.isCollectionNotEmpty(musicNetBeanResponse.music_list)) {
                        // The response's list becomes musicList itself, so later load-more pages
                        // are appended to it.
                        musicList = musicNetBeanResponse.music_list;
                        adapter.setMusicList(musicList);

                        emptyLayout.setVisibility(View.GONE);
                    } else {
                        musicList = new LinkedList<MusicNetBeanResponse.MusicBean>();
                        adapter.setNewData(new LinkedList<MusicLibAdapter.MusicLibItem>());
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<MusicNetBeanResponse>> call, Throwable t) {
                // A network failure only shows a toast; the list, adapter and keyword keep their
                // previous state.
                ToastUtils2.showShortToast(MyApplication.getAppContext(), "网络异常，请稍候重试");
            }
        });
    }
}
