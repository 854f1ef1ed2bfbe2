/*
 * Plays a video from a local file or an HLS stream, with a danmu overlay and control bars that
 * hide themselves. onCreate reads the intent, wires the controls, shows cached danmu and then
 * syncs new ones in the background, and chooses the video source. Once the player is prepared, a
 * polling thread posts position updates to the main thread every 200 ms until onDestroy clears
 * running. The callbacks, the seek bar and the click handler share position, duration, paused,
 * seeking and token, and pauseVideo and resumeVideo keep the player, overlay and play icon in
 * step.
 */
package cn.galvivo.ui.activity;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import cn.galvivo.BaseActivity;
import cn.galvivo.MyApplication;
import cn.galvivo.R;
import cn.galvivo.cache.CacheUtils;
import cn.galvivo.consts.AppUrls;
import cn.galvivo.handler.DanmuApi;
import cn.galvivo.ormlite.dao.DanMuDao;
import cn.galvivo.ormlite.model.DanMu;
import cn.galvivo.ui.view.VideoErrorDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.CollectionUtils;
import cn.galvivo.util.EtagUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

import master.flame.danmaku.a.f;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.a.c;
import master.flame.danmaku.danmaku.model.android.DanmakuGlobalConfig;
import master.flame.danmaku.danmaku.model.android.b;
import master.flame.danmaku.danmaku.model.k;
import master.flame.danmaku.ui.widget.DanmakuSurfaceView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 带弹幕的视频播放 */
public class DmVideoPlayActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    VideoView videoView; //视频播放
    f danmakuView;//弹幕surface view

    private master.flame.danmaku.danmaku.a.a_2 danmakuContext;

    int videoId;//video id
    boolean hls;

    private View topLayer;
    private View topBar;
    private View backButton;
    private View bottomBar;
    private ImageView playButton;
    SeekBar seekBar;
    TextView timeText;
    private ImageView showDanmuButton;
    private View sendDanmuButton;
    private View sendBar;
    private View closeButton;
    private EditText danmuInput;
    private View sendDanmuConfirm;

    private String videoPath;
    private String videoEtag;

    /**
     * Stays 0 until the player is prepared; a reported length of 0 or less is replaced by 1000000.
     */
    int duration = 0;
    private boolean danmuVisible = true;
    private boolean paused = false;
    /**
     * While true, the polling thread leaves position and the seek bar alone, so the user's drag is
     * not overwritten.
     */
    boolean seeking = false;
    /**
     * Last known playback position in ms, written by the poll and by user seeks; resumeVideo seeks
     * back to it.
     */
    int position = 0;
    boolean running = true; //the thread is running
    Handler handler; //主线程的handler
    /**
     * Replaced by hideControlsLater and by user seeks; a delayed hide runs only if the token it
     * captured is still the current one.
     */
    private String token; //auto hide controls 's token
    Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dm_video_play);

        videoId = getIntent().getIntExtra("videoId", 0);
        videoId = 0;
        videoPath = getIntent().getStringExtra("videoPath");
        videoEtag = getIntent().getStringExtra("videoEtag");
        hls = getIntent().getBooleanExtra("hls", false); //是否为hls播放

        videoView = (VideoView) findViewById(R.id.videoview);

        danmakuView = (DanmakuSurfaceView) findViewById(R.id.sv_danmaku);

        topLayer = findViewById(R.id.top_layer);
        topLayer.setOnClickListener(this);
        topBar = findViewById(R.id.top_bar);
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);

        bottomBar = findViewById(R.id.bottom_bar);
        playButton = (ImageView) findViewById(R.id.play);
        playButton.setOnClickListener(this);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        timeText = (TextView) findViewById(R.id.time);

        showDanmuButton = (ImageView) findViewById(R.id.show_dm);
        showDanmuButton.setOnClickListener(this);
        sendDanmuButton = (ImageView) findViewById(R.id.send_dm);
        sendDanmuButton.setOnClickListener(this);

        sendBar = findViewById(R.id.send_bar);
        closeButton = findViewById(R.id.close);
        closeButton.setOnClickListener(this);
        danmuInput = (EditText) findViewById(R.id.dm_content);
        sendDanmuConfirm = findViewById(R.id.dm_send);
        sendDanmuConfirm.setOnClickListener(this);

        handler = new Handler(); //主线程handler

        // The show/hide danmu toggle is hidden when videoId is 0; the send button below is hidden
        // in every case.
        if (videoId == 0) {
            showDanmuButton.setVisibility(View.GONE);
        }
        sendDanmuButton.setVisibility(View.GONE);

        // 弹幕全局配置
        DanmakuGlobalConfig.a.a();
        DanmakuGlobalConfig.a.b();

        if (danmakuView != null) {
            // The overlay starts from an empty JSON array, so it has no danmu until loadDanmus
            // adds them.
            danmakuContext = createDanmakuContext(new ByteArrayInputStream(new JSONArray().toString().getBytes()), c.b_3);
            danmakuView.a(new master.flame.danmaku.a.c.a_2() {
                @Override
                public void a() {
                    danmakuView.f();
                    if (videoId != 0) {
                        // When videoId is set, danmu cached in the local database are shown at
                        // once, before the network sync finishes.
                        final DanMu mu = DanMuDao.getInstance().findByVideoId(videoId);
                        loadDanmus(mu); //old danmu show
                        new AsyncTask() {
                            private DanMu result;

                            @Override
                            protected Object doInBackground(Object[] params) {
                                return syncDanmu();
                            }

                            @Override
                            protected void onPostExecute(Object result) { //in ui thread
                                // The fetched entries are added only on 1, meaning the batch was
                                // saved; cached entries were already shown, so only this.result is
                                // added. this.result is the task's field holding the fetched
                                // DanMu, not the method's parameter.
                                if ((Integer) result == 1) {
                                    loadDanmus(this.result);
                                }
                            }

                            // Returns 1 when fetched danmu were stored, and -1 when the fetch
                            // returned null, an entry could not be read, or the database call
                            // failed.
                            private Integer syncDanmu() {
                                int ret = 0;
                                // The cached seq goes with the request, or null when nothing is
                                // cached yet.
                                String oldSeq = mu != null ? mu.getSeq() : null;
                                result = DanmuApi.fetchDanmu(videoId, oldSeq);
                                if (result != null) {
                                    // With a cached record, the fetched entries are appended to
                                    // its array, its seq is replaced and its content is rewritten
                                    // from the merged array before the update, so 40 cached plus 5
                                    // fetched are saved as 45. Without a cached record, the
                                    // fetched one is stored as a new row.
                                    if (mu != null) {
                                        mu.setSeq(result.getSeq());
                                        try {
                                            for (int i = 0; i < result.getArray().length(); i++) {
                                                mu.getArray().put(result.getArray().getJSONObject(i));
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return -1;
                                        }
                                        mu.setContent(mu.getArray().toString());
                                        ret = DanMuDao.getInstance().update(mu) ? 1 : -1;
                                    } else {
                                        result.setContent(result.getArray().toString());
                                        ret = DanMuDao.getInstance().create(result) ? 1 : -1;
                                    }
                                } else {
                                    ret = -1;
                                }
                                return ret;
                            }
                        }.execute();
                    }
                }
            });
            danmakuView.a(danmakuContext);
            danmakuView.c();
        }
        if (videoView != null) {
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer p) { //in ui thread
                    // The loading dialog, which is created only for HLS, is dismissed; then the
                    // auto-hide timer starts and playback begins.
                    AppUtil.safeDismiss(loadingDialog);
                    hideControlsLater();
                    p.start();
                    //get duration
                    duration = p.getDuration();
                    new Thread() {
                        public void run() {
                            while (running) {
                                // A duration of 0 or less becomes 1000000 so the later division by
                                // duration cannot divide by zero. The seek bar and time are
                                // hidden, and the loop exits without ever polling.
                                if (duration <= 0) {
                                    duration = 1000000;
                                    handler.post(new Runnable() { //in ui thread
                                        @Override
                                        public void run() {
                                            seekBar.setVisibility(View.INVISIBLE);
                                            timeText.setVisibility(View.INVISIBLE);
                                        }
                                    });
                                    break;
                                }
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                handler.post(new Runnable() { //in ui thread
                                    @Override
                                    public void run() {
                                        // Outside a drag, progress is a percentage: position 30000
                                        // of duration 120000 gives 25.
                                        if (!seeking) {
                                            position = videoView.getCurrentPosition();
                                            updateTimeText();
                                            int progress = position * 100 / duration;
                                            seekBar.setProgress(progress);
                                        }
                                    }
                                });
                            }
                        }
                    }.start();
                }
            });
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Finishing here also ends playback after an error for non-HLS sources,
                    // because the error listener returns false for them.
                    DmVideoPlayActivity.this.finish();
                }
            });
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    // For HLS, the error dialog offers to turn HLS off in CacheUtils, and both
                    // choices finish. Returning true stops MediaPlayer from calling the completion
                    // listener; returning false for other sources lets it call onCompletion.
                    boolean handled = false;
                    if (hls) {
                        VideoErrorDialog dialog = new VideoErrorDialog(DmVideoPlayActivity.this);
                        dialog.setListener(new VideoErrorDialog.Listener() {
                            @Override
                            public void onDisableHls() {
                                CacheUtils.INS.setAcceptHls(false);
                                finish();
                            }

                            @Override
                            public void onClose() {
                                finish();
                            }
                        });
                        dialog.show();
                        dialog.setTitle("视频无法播放");
                        dialog.init();
                        dialog.setMessage("尝试关闭“边下边播”功能，然后重新播放\n" +
                                "您可以在“设置”里面重新打开该功能");
                        dialog.setNegativeButton("放弃");
                        dialog.setPositiveButton("确定");
                        dialog.refresh();
                        handled = true;
                    }
                    return handled;
                }
            });
            // The local copy is used only when the file exists and its etag matches videoEtag.
            // Otherwise HLS plays from the server with every ".mp4" in the path replaced, so
            // "a/b.mp4" becomes hlsBaseUrl() + "a/b.m3u8". Without HLS the local path is used
            // anyway.
            if (new File(AppUrls.localVideoDir + videoPath).exists() && EtagUtil.computeEtag(AppUrls.localVideoDir + videoPath).equals(videoEtag)) {
                videoView.setVideoPath(AppUrls.localVideoDir + videoPath);
            } else {
                if (hls) {
                    videoView.setVideoURI(Uri.parse(AppUrls.hlsBaseUrl() + videoPath.replace(".mp4", ".m3u8")));
                    loadingDialog = AppUtil.showProgressDialog(this, "正在加载视频...");
                } else {
                    videoView.setVideoPath(AppUrls.localVideoDir + videoPath);
                }
            }
        }
    }

    /**
     * Each call captures a fresh token, so when several hides are pending only the latest can fire
     * after its 3 seconds.
     */
    final void hideControlsLater() { //auto hide controll bar after 3 secs
        token = AppUtil.getUUID();
        final String currentToken = token;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (currentToken.equals(token)) {
                    topBar.setVisibility(View.INVISIBLE);
                    bottomBar.setVisibility(View.INVISIBLE);
                }
            }
        }, 3000);
    }

    /**
     * With no stream, an anonymous subclass is returned. Otherwise the stream is passed to the
     * loader obtained for inputName, and an IllegalDataException from it is only printed, so the
     * context is still built from that loader.
     */
    private master.flame.danmaku.danmaku.a.a_2 createDanmakuContext(InputStream inputStream, String inputName) {
        master.flame.danmaku.danmaku.a.a_2 context = null;

        if (inputStream == null) {
            context = new master.flame.danmaku.danmaku.a.a_2() {
                @Override
                protected k a() {
                    return new b();
                }
            };
        } else {
            master.flame.danmaku.danmaku.loader.a_2 loader = c.a(inputName); //弹幕数据载入
            try {
                loader.a(inputStream);
            } catch (IllegalDataException e) {
                e.printStackTrace();
            }

            context = new master.flame.danmaku.danmaku.a.a.a_2();
            context.a(loader.a());
        }
        return context;
    }

    @Override
    protected void onDestroy() {
        if (danmakuView != null) {
            danmakuView.i();
        }
        // The polling thread leaves its loop the next time it checks running, after at most one
        // more sleep and post.
        running = false;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        pauseVideo();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // onResume also runs on first start, when paused is still false, so it only shows the
        // control bars.
        resumeVideo();
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // Any click restarts the 3-second auto-hide.
        hideControlsLater();
        if (view == topLayer) {
            if (topBar.getVisibility() == View.VISIBLE) {
                topBar.setVisibility(View.INVISIBLE);
                bottomBar.setVisibility(View.INVISIBLE);
            } else { //显示控制条
                topBar.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
            }
        } else if (view == backButton) {
            finish();
        } else if (view == playButton) {
            if (videoView.isPlaying()) { //playing -> pause
                pauseVideo();
            } else {
                resumeVideo();
            }
        } else if (view == showDanmuButton) {
            if (danmuVisible) { //danmu visible
                danmakuView.k();
                showDanmuButton.setImageResource(R.drawable.dm_hide);
                danmuVisible = false;
            } else {
                danmakuView.j();
                showDanmuButton.setImageResource(R.drawable.dm_show);
                danmuVisible = true;
            }
        } else if (view == sendDanmuButton) {
            // Playback pauses while the send bar is open; resumeVideo closes the bar again.
            pauseVideo();
            sendBar.setVisibility(View.VISIBLE);
            AppUtil.showKeyBoard(danmuInput);
        } else if (view == closeButton) {
            sendBar.setVisibility(View.INVISIBLE);
            AppUtil.closeKeyBoard(danmuInput);
        } else if (view == sendDanmuConfirm) {
            final String content = danmuInput.getText().toString();
            // Blank input does nothing.
            if (!CollectionUtils.isBlank(content)) {
                AppUtil.closeKeyBoard(danmuInput);
                danmuInput.setText("");
                master.flame.danmaku.danmaku.model.c danmu = master.flame.danmaku.danmaku.a.b.a(1);
                danmu.b_3 = content;
                danmu.k = 5;
                danmu.l = 1;
                // The new danmu is shown locally right away at danmakuView.e() plus 200. That
                // value divided by 1000 is sent as seconds on a separate thread, so 12300 becomes
                // 12.5.
                danmu.a = danmakuView.e() + 200;
                // Size scales with density: at 2.0 it is 25 * 1.4 = 35.
                danmu.i_2 = 25 * (MyApplication.getDensity() - 0.6f);
                danmu.d = 0xFFFFFFFF; //不透明的白色
                danmu.g = 0xFF000000; //黑色的alpha
                danmu.j = 0xFFFFFFFF;
                danmakuView.a(danmu);
                resumeVideo();
                new Thread() {
                    public void run() {
                        DanmuApi.sendDanmu(videoId, content, Float.valueOf((danmakuView.e() + 200) / 1000f));
                    }
                }.start();
            }
        }
    }

    private void pauseVideo() {
        // The paused flag makes repeated calls do nothing, for example onPause after a button
        // pause, or a drag that starts while already paused.
        if (!paused) {
            videoView.pause();
            danmakuView.g();
            paused = true;
            playButton.setImageResource(R.drawable.dm_video_play);
        }
    }

    /**
     * Every call shows the bars and closes an open send bar. Only a paused video is seeked back to
     * position, restarted and given the pause icon. Because position comes from the 200 ms poll,
     * playback may resume slightly before the point where it paused.
     */
    private void resumeVideo() {
        topBar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        if (sendBar.getVisibility() == View.VISIBLE) {
            sendBar.setVisibility(View.INVISIBLE);
            AppUtil.closeKeyBoard(danmuInput);
        }
        if (paused) {
            videoView.seekTo(position);
            videoView.start();
            danmakuView.h();
            paused = false;
            playButton.setImageResource(R.drawable.dm_video_pause);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
        // Only user drags seek. Replacing token stops a pending auto-hide from firing mid-drag,
        // and progress 25 of duration 120000 seeks to 30000.
        if (fromUser) {
            token = AppUtil.getUUID();
            position = duration * progressValue / 100;
            videoView.seekTo(position);
            updateTimeText();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Pausing first means the seeks in onProgressChanged hit a paused player, which
        // resumeVideo restarts when the drag ends.
        pauseVideo();
        seeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        hideControlsLater();
        // seeking is cleared and the final position is handed to the overlay before resumeVideo
        // seeks the video to that same position.
        seeking = false;
        danmakuView.a(Long.valueOf(position));
        resumeVideo();
    }

    final void updateTimeText() {
        // The total is shown as duration plus one second, so a duration of 125400 ms displays as
        // 02:06.
        String timeStr = formatTime(position) + "/" + formatTime(duration + 1000);
        timeText.setText(timeStr);
    }

    /**
     * Shows whole seconds padded to two digits: 125400 gives 125 s, then "2" and "5", so "02:05".
     * Minutes of 100 or more keep all their digits.
     */
    private static String formatTime(int ms) {
        int s = ms / 1000;
        String m = s / 60 + "";
        m = m.length() == 1 ? "0" + m : m;
        String r = s % 60 + "";
        r = r.length() == 1 ? "0" + r : r;
        return m + ":" + r;
    }

    private void loadDanmus(DanMu savedDanmu) {
        // A null record or array adds nothing. An entry with bad JSON or bad numbers is skipped
        // without stopping the loop.
        if (savedDanmu != null && savedDanmu.getArray() != null) {
            for (int i = 0; i < savedDanmu.getArray().length(); i++) {
                try {
                    JSONObject e = savedDanmu.getArray().getJSONObject(i);
                    // Field c is "time,color,type,size,…", with time in seconds (e.g. "12.5" gives
                    // 12500 ms). Entries with fewer than four fields are skipped.
                    String[] c = e.getString("c").split(",");
                    if (c.length >= 4) {
                        int type = Integer.parseInt(c[2]);
                        long timer = (long) (Float.parseFloat(c[0]) * 1000);
                        // The alpha byte is forced opaque, so "16777215" becomes 0xFFFFFFFF.
                        int color = Integer.parseInt(c[1]) | 0xFF000000;
                        float size = Float.parseFloat(c[3]);
                        master.flame.danmaku.danmaku.model.c danmu = master.flame.danmaku.danmaku.a.b.a(type);
                        // An entry for which the factory returns null for its type is skipped.
                        if (danmu != null) {
                            danmu.a = timer;
                            danmu.i_2 = size * (MyApplication.getDensity() - 0.6f);
                            danmu.d = color;
                            // Compared as signed ints, 0xFF000000 is the smallest opaque value, so
                            // any opaque color except pure black gets black here and pure black
                            // gets white. White (-1) is greater than -16777216.
                            danmu.g = color > 0xFF000000 ? 0xFF000000 : 0xFFFFFFFF; //黑色(不透明)
                            // Entries without an "m" field use "...." as their text.
                            master.flame.danmaku.danmaku.a.b.a(danmu, e.optString("m", "...."));
                            danmakuView.a(danmu);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
