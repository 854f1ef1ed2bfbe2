/*
 * Builds the background-music panel for short-video recording: it fetches a music list for a
 * topic, shows it in a horizontal list, downloads a chosen track into external storage when it is
 * missing, and hands the local path and a millisecond clip range to a host listener for playback.
 * Selecting a row, finishing a download, moving the clip view's range and pressing the use or
 * delete buttons all read and write the same shared state: selectedMusic, clipStartMs/clipEndMs,
 * bgmUsed and the two volume values. A host sets the listener with setListener; until then every
 * callback is skipped, and a finished download shows the failure toast. Tab buttons switch between
 * the track list, the volume sliders and an idle state by toggling view visibility.
 */
package cn.galvivo.modules.short_video_record.view;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiClient;
import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.MusicNetBeanResponse;
import cn.galvivo.modules.short_video_record.adapter.MusicSelectAdapter;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.ToastUtil;
import app.config.AppConfig;
import app.film.download.DownloadManager;
import app.film.download.ResourceDownloader;

import audio.MusicPlayer;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Inflates its own layout in the constructor and acts as the click handler for the tab,
 * clip-confirm, use and delete buttons, dispatching on the view id.
 */
public class SVMusicSettingPanel extends FrameLayout implements View.OnClickListener {


    /**
     * Kept so the download task can show its failure toast from onPostExecute.
     */
    private Context context;

    /**
     * Downloads one track off the main thread and, if the user has not picked a different row in
     * the meantime, plays it when done. position is the adapter row, used both for the loading
     * flag and for that still-selected check.
     */
    public class MusicDownloadTask extends AsyncTask<Integer, Integer, Boolean> {

        private MusicNetBeanResponse.MusicBean music;
        private int position;

        public MusicDownloadTask(MusicNetBeanResponse.MusicBean music, int position) {

            this.music = music;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This runs on the main thread before the worker starts, as does the reset in
            // onPostExecute. The adapter's loading flag is what stops onMusicSelected from playing a
            // half-written file.
            adapter.setItemLoading(position, true);
        }

        @Override
        protected Boolean doInBackground(Integer... integers) {
            // The target is the external directory joined with the track's relative audio_path,
            // the same path built by onMusicSelected, applyMusic and the use and clip callbacks,
            // so a finished download is what they later find.
            File musicFile = new File(AppConfig.externalDir + music.audio_path);
            // A path whose canonical form leaves the external directory, for example through "..",
            // is refused before any network work and counts as a failed download.
            if (!isInsideExternalDir(musicFile)) {
                return false;
            }
            boolean success = DownloadManager.getInstance().doDownload(music.audio_url, musicFile,
                    null, 1, new ResourceDownloader.ProgressListener(){
                @Override
                public void onProgress3(int percent) {
                    publishProgress(percent);
                }
            });
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            if (!success || listener == null) {
                ToastUtil.showShortToast(context, "下载音乐失败，请检查网络状态");
                bgmUsed = false;
            } else {
                if (adapter.getSelectedPosition() == position) {
                    applyMusic(music);
                }
            }
            // Cleared on both paths so the row can be tapped again after a failure.
            adapter.setItemLoading(position, false);
        }

    }


    /**
     * Returns true only when the canonical form of file lies strictly under the canonical external
     * directory. Example: base "/sdcard/app" gives prefix "/sdcard/app/";
     * "/sdcard/app/music/a.mp3" passes, "/sdcard/app/../x.mp3" resolves to "/sdcard/x.mp3" and
     * fails, and "/sdcard/appx/a.mp3" fails because of the added separator.
     */
    private static boolean isInsideExternalDir(File file) {
        try {
            // AppConfig.externalDir is resolved to a canonical path, so symlinks and ".." in the
            // stored base compare the same way as in the candidate file.
            String base = new File(String.valueOf(AppConfig.externalDir)).getAbsoluteFile().getCanonicalPath();
            // Without the trailing separator a sibling directory that merely starts with the same
            // name would pass the startsWith check.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return file.getAbsoluteFile().getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            // Any failure to resolve a path is treated as outside the directory.
            return false;
        }
    }

    /**
     * Passed to the clip view together with the track duration when the clip is confirmed.
     */
    private int musicClipTime = 0;
    /**
     * Set when a track has been applied or the BGM zone enabled, and cleared by a failed download
     * or by setBGMZoneUsable(false).
     */
    private boolean bgmUsed;

    private View contentLayout, musicTabButton, bgmTabButton;
    private TextView musicTabText, bgmTabText;
    private View bgmTabIndicator, musicTabIndicator;
    private View musicPanel, bgmPanel, idlePanel;
    private View selectedMusicBar;
    private TextView selectedMusicHint, selectedMusicName;
    private TextView clipConfirmButton, deleteMusicButton;
    private RecyclerView musicRecycler;
    private MusicSelectAdapter adapter;
    private List<MusicSelectAdapter.MusicSelectItem> selectItems;
    private TextView titleText;
    private SeekBar originVolumeBar, bgmVolumeBar;
    private TextView bgmVolumeText, useMusicButton;
    private SVMusicClipView clipView;
    private List<MusicNetBeanResponse.MusicBean> musicList;
    private MusicNetBeanResponse.MusicBean selectedMusic;
    /**
     * Volumes are kept as 0.0 to 1.0 and mapped to the 0 to 100 seek bars by multiplying or
     * dividing by 100, so 0.75 shows as progress 75.
     */
    private float originVolume = 1.0f;
    private float bgmVolume = 1.0f;
    private MusicPanelListener listener;
    /**
     * Clip bounds in milliseconds; setMusicClip and the clip view supply seconds that are
     * multiplied by 1000 here.
     */
    private int clipStartMs, clipEndMs;

    /**
     * Clickable, enabled, selected and focusable are switched together so the bar both stops
     * taking input and drops its selected look.
     */
    private void setSeekBarEnabled(SeekBar seekBar, boolean enabled) {
        if (enabled) {
            seekBar.setClickable(true);
            seekBar.setEnabled(true);
            seekBar.setSelected(true);
            seekBar.setFocusable(true);
        } else {
            seekBar.setClickable(false);
            seekBar.setEnabled(false);
            seekBar.setSelected(false);
            seekBar.setFocusable(false);
        }
    }

    public SVMusicSettingPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context);
    }

    public SVMusicSettingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    /**
     * Enabling restores the remembered bgmVolume on the bar and reports it, because the BGM bar's
     * own change callback ignores programmatic progress changes. Disabling zeroes only the
     * displayed progress; bgmVolume is left untouched, so turning the zone back on shows and sends
     * the previous level.
     */
    public void setBGMZoneUsable(boolean usable) {
        bgmUsed = usable;
        if (usable) {
            setSeekBarEnabled(bgmVolumeBar, true);
            bgmVolumeText.setTextColor(Color.parseColor("#ffffff"));
            bgmVolumeBar.setProgress((int) (bgmVolume * 100));
            if (listener != null) {
                listener.onBgmVolumeChanged(bgmVolume);
            }
        } else {
            setSeekBarEnabled(bgmVolumeBar, false);
            bgmVolumeBar.setProgress(0);
            bgmVolumeText.setTextColor(Color.parseColor("#999999"));
        }
    }

    public void setBGMseekBar(int progress) {
        bgmVolumeBar.setProgress(progress);
    }

    public void setListener(MusicPanelListener listener) {
        this.listener = listener;
    }

    /**
     * start and end are seconds; for example 5 and 20 become 5000 and 20000 ms. Only the stored
     * state changes; nothing is played or redrawn.
     */
    public void setMusicClip(MusicNetBeanResponse.MusicBean bean, int start, int end) {
        selectedMusic = bean;
        clipStartMs = start * 1000;
        clipEndMs = end * 1000;
    }

    public void setMusicClipTime(int musicClipTime) {
        this.musicClipTime = musicClipTime;
    }

    public void setMusicUsed(boolean usable) {
        bgmUsed = usable;
    }

    /**
     * The origin bar's callback does not check fromUser, so this also sends the new volume to the
     * listener when one is set.
     */
    public void setOriginSeekBar(int progress) {
        originVolumeBar.setProgress(progress);
    }

    private void showIdleState() {
        contentLayout.setVisibility(View.GONE);
        musicPanel.setVisibility(View.GONE);
        bgmPanel.setVisibility(GONE);
        idlePanel.setVisibility(VISIBLE);
    }

    /**
     * With no selected track the bar is shown but keeps whatever name it last displayed.
     */
    public void showSelectedMusic() {
        selectedMusicBar.setVisibility(View.VISIBLE);
        selectedMusicHint.setVisibility(View.GONE);
        if (selectedMusic != null) {
            selectedMusicName.setText(selectedMusic.name);
        }
    }

    private void showMusicTab() {
        contentLayout.setVisibility(View.VISIBLE);
        musicTabText.setTextColor(getResources().getColor(R.color.color_ff4a91));
        musicTabIndicator.setVisibility(View.VISIBLE);
        bgmTabText.setTextColor(getResources().getColor(R.color.white));
        bgmTabIndicator.setVisibility(View.GONE);
        musicPanel.setVisibility(View.VISIBLE);
        bgmPanel.setVisibility(View.GONE);
        idlePanel.setVisibility(View.GONE);
    }

    private void showBgmTab() {
        contentLayout.setVisibility(View.VISIBLE);
        musicTabText.setTextColor(getResources().getColor(R.color.white));
        musicTabIndicator.setVisibility(View.GONE);
        bgmTabText.setTextColor(getResources().getColor(R.color.color_ff4a91));
        bgmTabIndicator.setVisibility(View.VISIBLE);
        musicPanel.setVisibility(View.GONE);
        bgmPanel.setVisibility(View.VISIBLE);
        idlePanel.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fl_music_panel_activity_music:
                showMusicTab();
                break;
            case R.id.fl_music_panel_bgm:
                showBgmTab();
                break;
            // The clip view is reset to the configured clip time over the track duration, and the
            // panel then collapses to the idle state.
            case R.id.clip_confirm_button:
                if (selectedMusic != null) {
                    clipView.setClip(musicClipTime, selectedMusic.duration);
                }
                showIdleState();
                break;
            // A track must already be selected; otherwise only the music tab is shown. The stored
            // clip range is used as is, so a range set by setMusicClip or the clip view carries
            // through.
            case R.id.use_music_button:
                showMusicTab();
                if (listener != null && selectedMusic != null) {
                    listener.onPlayMusic(AppConfig.externalDir + selectedMusic.audio_path, clipStartMs, clipEndMs);
                    setBGMZoneUsable(true);
                    ToastUtil.showShortToast(MyApplication.getAppContext(), "使用音乐");
                }
                break;
            // The adapter index is looked up before selectedMusic is cleared, because indexOfMusic
            // needs the old track; that row is then redrawn. An index of -1 means the track is not
            // in the current list and no row is refreshed.
            case R.id.delete_music_button:
                if (listener != null) {
                    listener.onStopMusic();
                }
                MusicPlayer.getInstance().stop();
                int index = adapter.indexOfMusic(selectedMusic);
                selectedMusic = null;
                if (index != -1) {
                    adapter.notifyItemChanged(index);
                }
                hideSelectedMusic();
                setBGMZoneUsable(false);
                break;
            default:
                break;
        }
    }

    public void setTopicIdAndRefreshMusicData(int topicId) {
        loadMusicList(topicId);
    }

    private void loadMusicList(int topicId) {
        // Failures are ignored, so the list keeps its previous rows. Retrofit delivers these
        // callbacks on the main thread on Android, which is what allows the adapter and views to
        // be touched directly.
        ApiClient.getInstance().getApiService().getMusicList(1, topicId, 0, 20).enqueue(new Callback<BaseResponse<MusicNetBeanResponse>>() {
            @Override
            public void onFailure(Call<BaseResponse<MusicNetBeanResponse>> call, Throwable t) {

            }

            @Override
            public void onResponse(Call<BaseResponse<MusicNetBeanResponse>> call, Response<BaseResponse<MusicNetBeanResponse>> response) {
                // An empty or unparsable body leaves the current list and selection unchanged.
                if (response == null || response.body() == null || response.body().data == null) {
                    return;
                }
                MusicNetBeanResponse data = response.body().data;
                musicList = data.music_list;
                // selectItems is rebuilt with the "none" row and any selected track, and the
                // fetched tracks are then appended to it.
                addNoneItem();
                if (selectedMusic != null) {
                    addSelectedMusic(selectedMusic);
                }
                // When the server sends no tracks the list still holds the "none" row and, if one
                // exists, the selected track.
                if (data.music_list != null && data.music_list.size() > 0) {
                    addMusicItems(musicList);
                }
                adapter.setNewData(selectItems);
            }
        });
    }

    public void hideSelectedMusic() {
        selectedMusicBar.setVisibility(View.GONE);
        selectedMusicHint.setVisibility(View.VISIBLE);
    }

    /**
     * Order matters here: views must be found before showMusicTab and hideSelectedMusic touch
     * them, and addNoneItem must run before the adapter is built so it gets a non-null list with
     * the "none" row at index 0.
     */
    private void initView(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.fl_music_setting_panel, this, true);

        // Saved volumes are read first so both seek bars can start at the stored level.
        originVolume = MyPreference.INSTANCE.getSVOriginVolume();
        bgmVolume = MyPreference.INSTANCE.getSVBGMVolume();

        contentLayout = findViewById(R.id.fl_music_panel_bottom_layout);
        musicTabButton = findViewById(R.id.fl_music_panel_activity_music);
        musicTabButton.setOnClickListener(this);
        bgmTabButton = findViewById(R.id.fl_music_panel_bgm);
        bgmTabButton.setOnClickListener(this);

        musicTabText = (TextView) findViewById(R.id.activity_music_text);
        bgmTabText = (TextView) findViewById(R.id.bgm_text);
        musicTabIndicator = findViewById(R.id.activity_music_bt_indicator);
        bgmTabIndicator = findViewById(R.id.bgm_bt_indicator);

        musicPanel = findViewById(R.id.fl_music_panel_activity_music_layout);
        bgmPanel = findViewById(R.id.fl_music_panel_bgm_layout);
        idlePanel = findViewById(R.id.fl_music_panel_idle_btn);
        selectedMusicBar = findViewById(R.id.fl_music_panel_use_music_bar);
        selectedMusicHint = (TextView) findViewById(R.id.tv_select_music_hint);

        showMusicTab();
        hideSelectedMusic();

        selectedMusicName = (TextView) findViewById(R.id.tv_select_music_name);
        clipConfirmButton = (TextView) findViewById(R.id.clip_confirm_button);
        clipConfirmButton.setOnClickListener(this);
        deleteMusicButton = (TextView) findViewById(R.id.delete_music_button);
        deleteMusicButton.setOnClickListener(this);

        musicRecycler = (RecyclerView) findViewById(R.id.activity_music_list);
        musicRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        addNoneItem();
        adapter = new MusicSelectAdapter(selectItems, new MusicSelectAdapter.MusicSelectListener() {
            @Override
            public void onNoneSelected() {
                if (listener != null) {
                    listener.onNoneSelected();
                }
            }

            @Override
            public void onMusicSelected(MusicSelectAdapter.MusicSelectItem item, int position) {
                selectedMusic = item.music;
                showSelectedMusic();
                File musicFile = new File(AppConfig.externalDir + item.music.audio_path);
                if (musicFile.exists()) {
                    if (!item.loading) {
                        applyMusic(selectedMusic);
                    }
                } else {
                    new MusicDownloadTask(item.music, position).execute();
                }
            }
        });
        musicRecycler.setAdapter(adapter);

        titleText = (TextView) findViewById(R.id.tv_music_panel_volume_title);

        originVolumeBar = (SeekBar) findViewById(R.id.music_origin_volume_seekbar);
        originVolumeBar.setProgress((int) (originVolume * 100));
        originVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    originVolume = (float) progress / 100;
                    listener.onOriginVolumeChanged(originVolume);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        bgmVolumeText = (TextView) findViewById(R.id.activity_music_panel_volume_bgm_text);

        bgmVolumeBar = (SeekBar) findViewById(R.id.music_bgm_seekbar);
        bgmVolumeBar.setProgress((int) (bgmVolume * 100));
        bgmVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The fromUser check keeps setBGMZoneUsable's setProgress(0) from overwriting
                // bgmVolume when the zone is disabled.
                if (listener != null && fromUser) {
                    bgmVolume = (float) progress / 100;
                    listener.onBgmVolumeChanged(bgmVolume);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // bgmUsed is still false at construction, so the BGM bar starts disabled at progress 0
        // whatever level was just loaded.
        setBGMZoneUsable(bgmUsed);

        clipView = (SVMusicClipView) findViewById(R.id.music_clip_view);
        clipView.setListener(new SVMusicClipView.OnClipChangeListener() {
            @Override
            public void onRangeChanged(int startTime, int endTime) {
                clipStartMs = startTime * 1000;
                clipEndMs = endTime * 1000;
                if (selectedMusic != null && listener != null) {
                    listener.onClipChanged(AppConfig.externalDir + selectedMusic.audio_path, clipStartMs, clipEndMs);
                }
            }
        });
        useMusicButton = (TextView) findViewById(R.id.use_music_button);
        useMusicButton.setOnClickListener(this);
    }

    /**
     * Replaces selectItems with a new list whose only entry is the library row, an item holding an
     * empty MusicBean; every rebuild starts here.
     */
    private void addNoneItem() {
        selectItems = new LinkedList<>();
        MusicSelectAdapter.MusicSelectItem item = new MusicSelectAdapter.MusicSelectItem();
        item.music = new MusicNetBeanResponse.MusicBean();
        item.music.name = "曲库";
        selectItems.add(item);
    }

    /**
     * Inserts at index 1, just after the library row, so selectItems must already hold that row.
     * The track also becomes the current selection and its name is shown.
     */
    public void addSelectedMusic(MusicNetBeanResponse.MusicBean selectedMusic) {
        if (selectedMusic == null) {
            return;
        }
        MusicSelectAdapter.MusicSelectItem item = new MusicSelectAdapter.MusicSelectItem();
        item.selected = true;
        item.music = selectedMusic;
        this.selectedMusic = selectedMusic;
        selectItems.add(1, item);
        showSelectedMusic();
    }

    /**
     * The duplicate check relies on MusicBean's equals to match the fetched copy of the selected
     * track.
     */
    private void addMusicItems(List<MusicNetBeanResponse.MusicBean> musicList) {
        for (MusicNetBeanResponse.MusicBean music : musicList) {
            // 选中的音乐已经添加过，不需要再重复添加
            if (selectedMusic != null && music.equals(selectedMusic)) {
                continue;
            }
            MusicSelectAdapter.MusicSelectItem item = new MusicSelectAdapter.MusicSelectItem();
            item.selected = false;
            item.music = music;
            selectItems.add(item);
        }
    }

    /**
     * True after the clip has been confirmed and until either tab is shown again.
     */
    public boolean isIdleVisible() {
        return idlePanel.getVisibility() == VISIBLE;
    }

    /**
     * Plays the whole track: the range is reset to 0 up to the duration in ms, so a 30-second
     * track gives 0 to 30000. bgmUsed is set even without a listener.
     */
    private void applyMusic(MusicNetBeanResponse.MusicBean bean) {
        clipStartMs = 0;
        clipEndMs = bean.duration * 1000;
        if (listener != null) {
            listener.onPlayMusic(AppConfig.externalDir + bean.audio_path, clipStartMs, clipEndMs);
        }
        LogUtil.log("SVMusicSettingPanel", "mMusicBean.duration = " + bean.duration);
        bgmUsed = true;
    }

    /**
     * Every start and end passed through this interface is in milliseconds, and url is the local
     * file path built from the external directory.
     */
    public interface MusicPanelListener {
        /**
         * @param url   本地资源就是path
         * @param start bgm开始时间
         */
        void onPlayMusic(String url, int start, int end);

        void onStopMusic();

        void onClipChanged(String url, int start, int end);

        void onNoneSelected();

        void onBgmVolumeChanged(float volume);

        void onOriginVolumeChanged(float volume);
    }

}
