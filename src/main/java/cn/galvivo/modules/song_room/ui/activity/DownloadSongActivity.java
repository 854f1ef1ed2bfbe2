/*
 * Shows the download screen for one KTV song and then lets the user pick how to sing it. onCreate
 * reads the extras that showActivity writes, and loadSongInfo fetches the song on a background
 * task. The task either skips ahead to the finish state or downloads the accompaniment, lyric and
 * original files. Each response body is written on its own thread by the synchronized
 * writeResponseBodyToDisk, which shares the downloadedBytes/totalBytes counters and posts progress
 * and finish messages to the handler. On finish, showChorusTip enables the solo/duet icons, or in
 * grab mode opens the lyrics panel, and chooseRole posts EventBus events and closes the screen.
 */
package cn.galvivo.modules.song_room.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiClient;

import app.config.AppConfig;

import app.ktv.KtvApi;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.song_room.adapter.KtvChorusLyricsAdapter;
import cn.galvivo.modules.song_room.model.bean.KtvSongDownloadInfo;
import cn.galvivo.modules.song_room.model.bean.KtvSongListInfo;
import cn.galvivo.modules.song_room.model.event.ChooseLyricRoleEvent;
import cn.galvivo.modules.song_room.model.event.ChooseSongEvent;
import cn.galvivo.modules.song_room.model.event.DownloadSongEvent;
import cn.galvivo.modules.song_room.model.event.EndOrderSongEvent;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.FileMd5Util;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.lyricsparser.model.LyricsInfo;
import cn.galvivo.util.lyricsparser.model.LyricsLineInfo;

import lyricsreader.LyricsParser;
import lyricstags.LyricsTags;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 下载歌曲
 */
public class DownloadSongActivity extends BaseActivity implements View.OnClickListener {

    public int songId;
    public LinearLayout containerLayout; //根容器
    public TextView progressText;
    public ProgressBar progressBar;
    public LinearLayout downloadLayout;
    public TextView waitText;
    /**
     * List position from the caller, sent back unchanged in DownloadSongEvent once a download
     * completes.
     */
    public int position;
    public ImageView soloIcon,duetIcon;
    public TextView tipText;
    /**
     * Grab mode: the solo/duet icons stay hidden, the lyrics panel opens on finish, and picking a
     * role only posts ChooseLyricRoleEvent.
     */
    public boolean isGrab;
    public LinearLayout lyricsPanel;
    public RecyclerView lyricsList;
    public TextView maleButton;
    public TextView femaleButton;

    /**
     * Handler message codes: progressMsg carries a percentage in arg1, and finishMsg moves the
     * screen to the choice step.
     */
    public final int progressMsg = 1000;
    public final int finishMsg = 1001;
    /**
     * totalBytes starts at 1 so the percentage division has a non-zero divisor before the real
     * sizes are set; downloadedBytes is shared by every writer thread and reset to 0 after
     * completion.
     */
    public int totalBytes = 1, downloadedBytes = 0;
    /**
     * When true, no files are downloaded and the finish step runs as soon as song info returns.
     */
    public boolean songCached ;
    public KtvSongListInfo.KtvSongItemInfo currentSong;
    /**
     * Role of the main singer ("M", "F" or null), used to decide which role buttons the lyrics
     * panel shows.
     */
    public String mainMicRole;

    /**
     * The extra keys written here are the ones onCreate reads; songCached travels under
     * "mHasDownload".
     */
    public static void showActivity(Context context, int pos,int id,boolean songCached,boolean isGrab,String micRole) {
        Intent intent = new Intent(context, DownloadSongActivity.class);
        intent.putExtra("position", pos);
        intent.putExtra("mHasDownload", songCached);
        intent.putExtra("song_id", id);
        intent.putExtra("isGrab", isGrab);
        intent.putExtra("mainMicRole", micRole);
        context.startActivity(intent);
    }

    /**
     * Every close, including the ones from error paths, plays the download enter/exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.ktv_download_enter, R.anim.ktv_download_exit);
    }

    /**
     * Relies on isGrab already being read from the intent, which onCreate does before calling this
     * method.
     */
    public final void initView() {
        containerLayout = findViewById(R.id.ll_container);
        progressText = findViewById(R.id.tv_progress);
        progressBar = findViewById(R.id.progress_bar);

        tipText = findViewById(R.id.tv_tip);
        soloIcon = findViewById(R.id.iv_solo);
        duetIcon = findViewById(R.id.iv_duet);
        if(isGrab){
            soloIcon.setVisibility(View.GONE);
            duetIcon.setVisibility(View.GONE);
        }

        downloadLayout = findViewById(R.id.ll_download);
        waitText = findViewById(R.id.tv_wait);

        findViewById(R.id.tv_close).setOnClickListener(this);

        //选择歌词
        lyricsPanel = findViewById(R.id.ll_choose_lyrics_and_close);
        lyricsList = findViewById(R.id.lyric_list_view);

        // The two role buttons split the screen width minus 64dp; for example, 1080px with 64dp as
        // 192px gives 444px each.
        int w_width = (AppUtil.getScreenWidth(this) - AppUtil.dp2px(64))/2;
        femaleButton = findViewById(R.id.tv_female);
        femaleButton.getLayoutParams().width = w_width;
        femaleButton.setOnClickListener(this::onFemaleClick);
        maleButton = findViewById(R.id.tv_male);
        maleButton.getLayoutParams().width = w_width;
        maleButton.setOnClickListener(this::onMaleClick);

    }

    /**
     * Picks the female part and reports the click to the analytics helper.
     */
    @SensorsDataInstrumented
    private void onFemaleClick(View v){
        chooseRole("F");
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onMaleClick(View v){
        chooseRole("M");
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * role is "F", "M", or null for solo. A missing currentSong (song info failed to load) stops
     * here with a toast and the screen stays open.
     */
    public final void chooseRole(String role){
        if(null==currentSong){
            ToastUtils2.showShortToast(this,"歌曲信息异常");
            return;
        }

        if(isGrab){ //抢唱
            EventBus.getDefault().post(new ChooseLyricRoleEvent(role,songId));
        } else { //其他

            // 获取原唱参数
            String url = currentSong.origin.url;
            // Local paths are ktvSongsDir + md5 + the URL's last dot-separated segment; for
            // example, md5 "abc" and ".../x.mp3" give ktvSongsDir + "abc.mp3", the same name the
            // writer uses.
            String origin_type = "." + url.split("[.]")[url.split("[.]").length - 1];
            String origin = AppConfig.ktvSongsDir + currentSong.origin.md5 + origin_type;

            // 获取伴奏参数
            String accompany = currentSong.accompany.url;
            String accompany_type = "." + accompany.split("[.]")[accompany.split("[.]").length - 1];

            String accompanyFilePath = AppConfig.ktvSongsDir + currentSong.accompany.md5 + accompany_type;
            String lyricUrl = currentSong.lyric.url;
            String lyric_type = "." + lyricUrl.split("[.]")[lyricUrl.split("[.]").length - 1];
            String lyricFilePath = AppConfig.ktvSongsDir + currentSong.lyric.md5 + lyric_type;

            // EndOrderSongEvent is posted before ChooseSongEvent, which carries the three local
            // paths and the chosen role.
            EventBus.getDefault().post(new EndOrderSongEvent(""));
            EventBus.getDefault().post(new ChooseSongEvent("", currentSong, origin, accompanyFilePath, lyricFilePath,role));
        }
        finish();
    }

    /**
     * 判断 原唱、伴奏、歌词 3个文件是否存在，且md5是否有效
     * @param songInfo 歌曲信息
     * @return 3个文件都存在则返回true，否则false
     */
    public final boolean areFilesDownloaded(KtvSongListInfo.KtvSongItemInfo songInfo){
        // Checks the files in the order origin, accompaniment, lyric and stops at the first one
        // that is absent or whose computed MD5 differs from the server value.
        List<KtvSongDownloadInfo> nList = new ArrayList<>();
        nList.add(songInfo.origin);
        nList.add(songInfo.accompany);
        nList.add(songInfo.lyric);
        for (int i = 0; i < nList.size(); i++) {

            KtvSongDownloadInfo songDownloadInfo = nList.get(i);
            String[] arrayUrl = songDownloadInfo.url.split("[.]");
            String fileLink = arrayUrl[arrayUrl.length - 1];
            String file_type = "." + fileLink;
            String md5 = songDownloadInfo.md5;
            String filePath = md5 + file_type;
            File file = new File(AppConfig.ktvSongsDir + filePath);
            String fileMD5 = FileMd5Util.getFileMD5(file.getAbsolutePath());
            if (!file.exists() || !TextUtils.equals(fileMD5,md5)){
                return  false;
            }
        }

        return true ;
    }

    /**
     * 下载歌曲文件
     */
    public final void downloadSongFiles(KtvSongListInfo.KtvSongItemInfo songInfo) {

        // With null song info no download starts and no finish message is sent, so the screen
        // stays on its download view.
        if(songInfo==null){
            return;
        }

        // Files that are already valid skip the network and go straight to the finish step.
        if (areFilesDownloaded(songInfo)){ //歌曲已下载
            handler.sendEmptyMessage(finishMsg);
            return ;
        }

        List<KtvSongDownloadInfo> nList = new ArrayList<>();
        nList.add(songInfo.accompany);
        nList.add(songInfo.lyric);
        nList.add(songInfo.origin);

        // 与 nList 的顺序一一对应
        String []filesName={"伴奏","歌词","原唱"};
        // The combined size of the three files is the denominator for the progress percentage
        // across all three downloads.
        totalBytes = songInfo.origin.size + songInfo.accompany.size + songInfo.lyric.size;

        //下载原唱、伴奏、歌词
        for (int i = 0; i < nList.size(); i++) {
            final KtvSongDownloadInfo songDownloadInfo = nList.get(i);

            final int index = i ;
            // All three requests are queued at once; index ties each callback to its label in
            // filesName for error toasts.
            ApiClient.getInstance().getApiService().download(songDownloadInfo.url)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {

                            if (response.isSuccessful()) {
                                String[] arrayUrl = songDownloadInfo.url.split("[.]");
                                String fileLink = arrayUrl[arrayUrl.length - 1];
                                final String file_type = "." + fileLink;
                                // The file name uses the same md5 + extension scheme as
                                // areFilesDownloaded and chooseRole.
                                final String md5 = songDownloadInfo.md5;
                                // need to download in background thread
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Each successful response gets its own thread;
                                        // writeResponseBodyToDisk is synchronized, so the bodies
                                        // are written one after another.
                                        writeResponseBodyToDisk((ResponseBody) response.body(), md5, file_type);
                                    }
                                }).start();
                            } else {
                                // Any non-success HTTP code for any of the three files closes the
                                // screen after a toast naming that file.
                                ToastUtils2.showShortToast(DownloadSongActivity.this,filesName[index]+" 下载失败 Error "+response.code());
                                finish();
                            }

                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            ToastUtils2.showShortToast(DownloadSongActivity.this, filesName[index]+" 请求失败 onFailure "+t.getMessage());
                            finish();
                        }
                    });
        }
    }

    /**
     * The order call runs off the main thread; onPostExecute then runs on the main thread and
     * picks the next step.
     */
    public final void loadSongInfo() {
        new AsyncTask<String, String, KtvSongListInfo.KtvSongItemInfo>() {
            @Override
            public KtvSongListInfo.KtvSongItemInfo doInBackground(String... params) {
                return KtvApi.orderSong(songId);
            }

            @Override
            public void onPostExecute(KtvSongListInfo.KtvSongItemInfo result) {
                // A null result leaves currentSong unset, and song_id is copied in from the intent
                // value.
                if (result != null) {
                    currentSong = result;
                    currentSong.song_id = songId;
                }

                // songCached comes from the "mHasDownload" extra, which defaults to true when
                // absent.
                if(songCached) {
                    // 跳过下载文件
                    handler.sendEmptyMessage(finishMsg);
                } else {
                    // 下载文件
                    downloadSongFiles(result);
                }
            }

        }.execute();
    }

    /**
     * Shows the role buttons and a role-tagged lyric preview. A main singer "M" leaves only the
     * female button, "F" leaves only the male button, null shows both, and any other value leaves
     * visibility unchanged.
     */
    public final void showLyricsPanel(String role){
        lyricsPanel.setVisibility(View.VISIBLE);

        if(null==role){
            femaleButton.setVisibility(View.VISIBLE);
            maleButton.setVisibility(View.VISIBLE);
        } else if(role.equals("M")){ // 主唱是男,则选择女声
            maleButton.setVisibility(View.GONE);
            femaleButton.setVisibility(View.VISIBLE);
        } else if(role.equals("F")){ //主唱是女,则选择男声
            femaleButton.setVisibility(View.GONE);
            maleButton.setVisibility(View.VISIBLE);
        }

        List<String> lrcRoles = new ArrayList<>();
        List<String> lyricsShow = new ArrayList<>();

        //歌词文件路径
        String songLyric = null;
        // The lyric path is only built when song info and its lyric entry exist.
        if (currentSong != null && currentSong.lyric != null){
            String[] arrayUrl = currentSong.lyric.url.split("[.]");
            String fileLink = arrayUrl[arrayUrl.length - 1];
            String file_type = "." + fileLink;
            songLyric = AppConfig.ktvSongsDir + currentSong.lyric.md5 + file_type;
        }

        //解析歌词
        LyricsParser parser = new LyricsParser();
        LyricsInfo lyricsInfo;
        try {
            // A null path makes new File throw inside this try, so the catch below logs it and
            // both lists stay empty.
            lyricsInfo = parser.parse(new File(songLyric));
            //lyrics roles
            String lyricsRoleStr = (String) lyricsInfo.getLyricsTags().get(LyricsTags.ROLE);

            // The ROLE tag is split into one role string per character, so a tag of length 3 gives
            // 3 entries.
            if (lyricsRoleStr != null) {
                char[] lyricsRoles = lyricsRoleStr.toCharArray();
                for (int j = 0; j < lyricsRoles.length; j++) {
                    lrcRoles.add(String.valueOf(lyricsRoles[j]));
                }
            }

            TreeMap<Integer, LyricsLineInfo> treeMap = lyricsInfo.getLyricsLineInfos();
            // Only keys 0 to size-1 are looked up, and lines with end time 0 are left out of the
            // preview.
            for (int i = 0; i < treeMap.size(); i++) {
                LyricsLineInfo lineInfo = treeMap.get(i);
                if (lineInfo != null && lineInfo.getEndTime() != 0) {
                    lyricsShow.add(lineInfo.getLineLyrics());
                }
            }

        } catch (Exception e) {
            //解析歌词失败
            LogUtil.logException(e);
        }

        // The adapter is always installed, even with empty lists when parsing failed.
        KtvChorusLyricsAdapter adapter = new KtvChorusLyricsAdapter(this);
        lyricsList.setAdapter(adapter);
        MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        lyricsList.setLayoutManager(layoutManager);
        adapter.setLyricsAndRoles(lyricsShow, lrcRoles);
    }

    @Override
    public void onBackPressed() {
        // The first back press closes the lyrics panel if it is open; only a back press with the
        // panel hidden closes the screen.
        if (lyricsPanel.getVisibility() == View.GONE) {
            finish();
        } else {
            lyricsPanel.setVisibility(View.GONE);
        }

    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_close:
                // Pending progress and finish messages are dropped so they do not update the views
                // after the close.
                handler.removeCallbacksAndMessages(null);
                finish();
                break;
            case R.id.iv_solo: // 独唱
                // Solo passes a null role to chooseRole.
                chooseRole(null);
                break;
            case R.id.iv_duet: //合唱
                ToastUtils2.showShortToast("合唱功能暂未开放，敬请期待~");
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558516);
        songId = getIntent().getIntExtra("song_id", 0);
        position = getIntent().getIntExtra("position", 0);
        isGrab = getIntent().getBooleanExtra("isGrab",false);
        // Defaults favour skipping the download: a missing "mHasDownload" extra counts as cached.
        songCached = getIntent().getBooleanExtra("mHasDownload",true);
        mainMicRole = getIntent().getStringExtra("mainMicRole");

        initView();
        // initView must run before loadSongInfo because the finish path uses the views it looks
        // up.
        loadSongInfo();

    }

    /**
     * Runs on finishMsg. The solo/duet icons get click listeners only here, so they do nothing
     * while files are still downloading.
     */
    public final void showChorusTip() {

        if(isGrab){
            showLyricsPanel(mainMicRole);
            return;
        }

        progressBar.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);
        waitText.setVisibility(View.VISIBLE);
        tipText.setText("合唱中你将听不到对方的声音，但你的歌声将会被对方和观众听到哦！");
        soloIcon.setAlpha(1f);
        soloIcon.setOnClickListener(this);
        duetIcon.setAlpha(1f);
        duetIcon.setOnClickListener(this);

    }

    /**
     * progress is a whole percentage from 0 to 100 computed by the writer.
     */
    public final void showProgress(int progress) {
        progressBar.setProgress(progress);
        progressText.setText(progress + "%");
    }

    /**
     * Created as the activity is constructed, so messages posted from the writer threads are
     * handled on the main thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case progressMsg:
                    showProgress(msg.arg1);
                    break;
                case finishMsg:
                    showChorusTip();
                    break;

            }
        }
    };


    /**
     * 写文件到硬盘
     *
     * @param body      资料流
     * @param md5       文件MD5
     * @param file_type 文件后缀
     */
    public final synchronized void writeResponseBodyToDisk(ResponseBody body, String md5, String file_type) {
        // Runs on a download thread. The outer catch covers directory creation, stream closing and
        // anything else the inner catch does not handle.
        try {
            // 生成存储路径
            File ktvFile = new File(AppConfig.ktvSongsDir );
            if (!ktvFile.exists()) ktvFile.mkdirs();
            File file2 = new File(ktvFile.getPath(), md5 + file_type);
            /**
             * 如果本地md5和接口返回的md5不同，则需要删除本地文件，重新写入另一个
             */
            if (file2.exists() && !TextUtils.equals(FileMd5Util.getFileMD5(file2.getAbsolutePath()), md5)) {
                // A leftover file whose MD5 does not match the server value is removed before the
                // new body is written.
                file2.delete();
            }

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                // The body is copied in 512-byte chunks, and a progress message is sent after each
                // chunk.
                byte[] fileReader = new byte[512];
                inputStream = body.byteStream();
                outputStream = new FileOutputStream(file2);
                while (true) {
                    int mReadLen = inputStream.read(fileReader);
                    if (mReadLen == -1) {
                        break;
                    }
                    outputStream.write(fileReader, 0, mReadLen);
                    downloadedBytes += mReadLen;
                    Message message = handler.obtainMessage();
                    message.what = progressMsg;
                    // The long multiply avoids int overflow; for example, 1500 of 6000 bytes gives
                    // 25.
                    message.arg1 = (int) (downloadedBytes * 100L / totalBytes);
                    handler.sendMessage(message);
                }
                outputStream.flush();
            } catch (IOException e) {
                Log.d("IOException", "writeResponseBodyToDisk: " + e.getMessage());
                ToastUtils2.showShortToast(this,"写文件异常，请稍后再试");
                finish();
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
                // Completion is measured against the combined size, so only the writer that brings
                // the shared count up to totalBytes posts DownloadSongEvent and finishMsg.
                if (downloadedBytes >= totalBytes) {
                    ToastUtils2.showShortToast(this,"下载成功");
                    if(!isGrab){ //非抢唱
                        EventBus.getDefault().post(new DownloadSongEvent("", position));
                    }
                    // The counter is reset so a later download starts from zero.
                    downloadedBytes = 0;
                    handler.sendEmptyMessage(finishMsg);
                }
            }
        } catch (Exception e) {
            Log.d("writeResponseBodyToDisk", "IOException: " + e.toString());
            ToastUtils2.showShortToast(this,"下载异常，请稍后再试");
            finish();
        }

    }

}
