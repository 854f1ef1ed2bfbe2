/*
 * Shows a paged list of music from the API, previews a chosen time range of a track, and hands the
 * choice back by posting an SVMusicSelectEvent on EventBus. onCreate builds the list, then
 * requests the first page, and adapter callbacks drive the rest: range changes start a preview,
 * apply posts the event and closes, and load-more fetches the next page. The fields musicPath,
 * startTime, endTime and musicBean hold the last previewed range and are shared by the apply and
 * back paths and by onStart, which resumes the preview. onStop stops playback whenever the screen
 * leaves view.
 */
package cn.galvivo.modules.short_video_record;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.MusicNetBeanResponse;
import cn.galvivo.modules.short_video_record.adapter.MusicLibAdapter;
import cn.galvivo.modules.short_video_record.model.SVMusicSelectEvent;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;

import audio.MusicDownloadTask;
import audio.MusicPlayer;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import app.config.AppConfig;

import api.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShortVideoRecordMusicLibActivity extends BaseActivity {

    public RecyclerView recyclerView;
    public View searchButton;

    public MusicLibAdapter adapter;

    public List<MusicNetBeanResponse.MusicBean> musicList = new LinkedList<>();

    public int topicId;

    public String musicPath;
    public int startTime;
    public int endTime;
    public MusicNetBeanResponse.MusicBean musicBean;
    public boolean musicSelected;
    public CustomProgressDialog progressDialog;

    /**
     * The topic id travels as the "topicId" extra; initData reads it back with a default of 0 when
     * it is absent.
     */
    public static void showActivity(Activity activity, int topicId) {
        Intent intent = new Intent(activity, ShortVideoRecordMusicLibActivity.class);
        intent.putExtra("topicId", topicId);
        activity.startActivity(intent);
    }

    public final void initData() {
        topicId = getIntent().getIntExtra("topicId", 0);
        fetchMusicPage(topicId, false);
    }

    public final void initView() {
        searchButton = findViewById(R.id.rl_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening search also finishes this screen, so going back from search does not
                // return here.
                ShortVideoRecordSearchMusicActivity.showActivity(ShortVideoRecordMusicLibActivity.this);
                finish();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.rv_video_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MusicLibAdapter(R.layout.music_item, null, new MusicLibAdapter.MusicLibListener() {
            @Override
            public void onRangeChanged(MusicNetBeanResponse.MusicBean musicBean, int startTime, int endTime) {
                // Each range change overwrites the shared selection fields, so later apply, back
                // or onStart calls act on the most recent track and range.
                ShortVideoRecordMusicLibActivity.this.musicPath = AppConfig.externalDir + musicBean.audio_path;
                ShortVideoRecordMusicLibActivity.this.startTime = startTime;
                ShortVideoRecordMusicLibActivity.this.endTime = endTime;
                ShortVideoRecordMusicLibActivity.this.musicBean = musicBean;
                LogUtil.log("ShortVideoRecordMusicLibActivity",
                        "mMusicPath = " + musicPath + " mStartTime = " + startTime + " mEndTime = " + endTime);
                if (musicPath.startsWith(AppConfig.externalDir)) {
                    if (new File(musicPath).exists()) {
                        // Range bounds are multiplied by 1000 before playback; for example a 15 to
                        // 30 range is passed as 15000 and 30000.
                        MusicPlayer.getInstance().play(musicPath, startTime * 1000, endTime * 1000);
                    } else {
                        // Not cached locally yet: download first, then play the selected range
                        MusicDownloadTask downloadTask = new MusicDownloadTask(musicBean, new MusicDownloadTask.DownloadListener2() {
                            @Override
                            public void onResult(boolean isSuccess) {
                                if (isSuccess) {
                                    // The range is read from the activity fields at completion
                                    // time rather than captured, so a range moved during the
                                    // download plays the newer bounds.
                                    MusicPlayer.getInstance().play(musicPath,
                                            ShortVideoRecordMusicLibActivity.this.startTime * 1000,
                                            ShortVideoRecordMusicLibActivity.this.endTime * 1000);
                                } else {
                                    ToastUtils2.showShortToast("歌曲下载失败，请检查网络设置");
                                }
                            }

                            @Override
                            public void onDownloadComplete() {
                                AppUtil.safeDismiss(progressDialog);
                            }
                            @Override
                            public void onDownloadStart() {
                                // The dialog work is posted to the UI handler so it runs on the
                                // main thread; the dialog is created once and reused for later
                                // downloads.
                                MyApplication.getUiHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (progressDialog == null) {
                                            progressDialog = AppUtil.getProgressDialog(ShortVideoRecordMusicLibActivity.this, "正在下载");
                                        }
                                        AppUtil.safeShow(progressDialog);
                                    }
                                });
                            }
                        });
                        // The task is started with an empty argument array.
                        downloadTask.execute(new Integer[0]);
                    }
                }
            }

            @Override
            public void onApply() {
                // Marks that a selection was applied, which the back handler checks before posting
                // its own event.
                musicSelected = true;
                SVMusicSelectEvent event = new SVMusicSelectEvent();
                event.path = musicPath;
                event.startTime = startTime;
                event.endTime= endTime;
                event.musicBean = musicBean;
                EventBus.getDefault().post(event);
                finish();
            }

            @Override
            public void onLoadMore() {
                fetchMusicPage(topicId, true);
            }
        });
        // Enables the adapter's load-more behaviour, which is what triggers the onLoadMore
        // callback.
        adapter.setLoadMoreEnabled(true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // An event is posted on back only if onApply has already set the flag; otherwise the
        // screen closes without reporting a selection.
        if (musicSelected) {
            SVMusicSelectEvent event = new SVMusicSelectEvent();
            event.path = musicPath;
            event.startTime = startTime;
            event.endTime= endTime;
            event.musicBean = musicBean;
            EventBus.getDefault().post(event);
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_lib);
        // initView runs first so the adapter exists before the first page's response can reach
        // onResponse.
        initView();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The preview resumes only after a range has been chosen, since musicPath stays null until
        // the first range change.
        if (ValidationUtils.isStringNotEmpty(musicPath)) {
            MusicPlayer.getInstance().play(musicPath, startTime * 1000, endTime * 1000);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping here keeps previews from playing after the screen is hidden, including when
        // search or the next screen takes over.
        MusicPlayer.getInstance().stop();
    }

    /**
     * The offset is the number of items already loaded and the page size is 20, so after two full
     * pages the next request uses offset 40. The first call passes isLoadMore as false, which
     * requests offset 0.
     */
    public final void fetchMusicPage(int tag, boolean isLoadMore) {
        int offset = 0;
        if (isLoadMore && musicList != null) {
            offset = musicList.size();
        }
        ApiClient.getInstance().getApiService().getMusicList(1, tag, offset, 20).enqueue(
               new Callback<BaseResponse<MusicNetBeanResponse>>() {
                   @Override
                   public void onFailure(Call<BaseResponse<MusicNetBeanResponse>> call, Throwable throwable) {
                       // A failed request only logs and shows a toast. The list and adapter are
                       // left unchanged.
                       LogUtil.log("ShortVideoRecordMusicLibActivity", "getMusicList failed: " + throwable);
                       ToastUtils2.showShortToast("音乐列表加载失败，请检查网络设置");
                   }

                   @Override
                   public void onResponse(Call<BaseResponse<MusicNetBeanResponse>> call,
                                          Response<BaseResponse<MusicNetBeanResponse>> response) {
                       // Responses missing a body or data are ignored silently, so there is no
                       // error toast.
                       if (response != null && response.body() != null && response.body().data != null) {
                           MusicNetBeanResponse data = response.body().data;
                           if (isLoadMore) {
                               // For load-more, the page is appended to both the local list and
                               // the adapter, so the next offset grows by the page size.
                               musicList.addAll(data.music_list);
                               adapter.appendMusic(data.music_list);
                           } else {
                               // A first load replaces the list reference outright and hands the
                               // same list object to the adapter.
                               musicList = data.music_list;
                               adapter.setMusicList(musicList);
                           }
                       }
                   }
               });
    }
}
