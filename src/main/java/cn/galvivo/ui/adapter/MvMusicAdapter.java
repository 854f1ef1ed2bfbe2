/*
 * Shows a pageable list of music items, lets the user pick one to preview through the shared
 * SearchPresenter, and reports binds, clicks, seeks and toggles to StatUtil using the common
 * eventParams plus the item id. A row click sets currentMusic, starts playback and rebinds every
 * row. Binding the row whose bean is currentMusic stores its holder in playingViewHolder, which
 * updateProgress, setPlayingState and setPausedState then drive. Items of type 2 can be fetched
 * with MusicDownloadTask before being handed to the PlaybackListener or played from external
 * storage. When binding nears the end of the list, the listener is asked to load more, at most
 * once per position.
 */
package cn.galvivo.ui.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;
import app.richtext.RichTextHelper;
import app.config.AppConfig;
import app.film.download.DownloadManager;
import app.film.download.ResourceDownloader;
import app.util2.ImageLoader;
import cn.galvivo.R;
import cn.galvivo.bean.MusicNetBeanResponse;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.NetworkUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.ActivityUtils;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.media6.SearchPresenter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Also acts as the row click listener: each full holder registers the adapter on its item view,
 * and the adapter reads the row index from the tag set in bindPosition.
 */
public class MvMusicAdapter extends BaseRecyclerAdapter<MvMusicAdapter.MvMusicViewHolder> implements View.OnClickListener {

    public SearchPresenter player;
    public Activity activity;
    /**
     * Holds the positions that already fired onLoadMore. Appending keeps these entries; only
     * setMusicList clears them.
     */
    public Set<Integer> loadMoreTriggered = new HashSet<>();  // 防止同一次内容多次触发加载更多动作

    public List<MusicNetBeanResponse.MusicBean> musicList;
    /**
     * Only assigned in onBindViewHolder, when the bound bean is currentMusic. Until then the
     * playback callbacks leave the UI alone.
     */
    public MvMusicAdapter.MvMusicViewHolder playingViewHolder;
    /**
     * Compared by reference with list beans. A list holding equal but new objects therefore shows
     * no selected row.
     */
    public MusicNetBeanResponse.MusicBean currentMusic;
    public MvMusicAdapter.PlaybackListener listener;
    public Dialog progressDialog;
    public String videoType;
    /**
     * Base analytics fields. Each event copies them into a fresh map, so per-event keys such as
     * musicId never land in this shared map.
     */
    public Map<String, String> eventParams = new HashMap<>();

    public MvMusicAdapter(Activity activity, SearchPresenter player, String videoType) {
        this.activity = activity;
        this.player = player;
        this.videoType = videoType;
        // udId is always set. vip is added only if a user is logged in when the adapter is built.
        eventParams.put("udId", "" + AppConfig.deviceId);
        eventParams.put("videoType", this.videoType);
        if (ServerHandler.getCurrentUser() != null) {
            eventParams.put("vip", "" + ServerHandler.getCurrentUser().getVip());
        }
    }

    @Override
    public MvMusicViewHolder getViewHolder(View itemView) {
        // With isItem false the holder looks up no views, so all of its view fields stay null.
        return new MvMusicViewHolder(itemView, false);
    }

    @Override
    public void onBindViewHolder(MvMusicViewHolder holder, int pos, boolean bindViews) {
        MusicNetBeanResponse.MusicBean bean = musicList.get(pos);
        // A null entry is skipped before any of the row's views are reset.
        if (bean == null) {
            return;
        }
        Map<String, String> map = new HashMap<>(eventParams);
        map.put("musicId", bean.id);
        // Reported on every bind, so scrolling back over a row reports it again.
        StatUtil.onEvent(61012008, map);

        holder.bindPosition(pos);  // 用于定位点击的item
        holder.selectedLayout.setVisibility(View.GONE);
        holder.playButton.setVisibility(View.GONE);
        // The id tags let the click and seek handlers report which item a control belongs to.
        holder.playButton.setTag(bean.id);
        holder.toggleButton.setTag(bean.id);
        holder.progressBar.setTag(bean.id);

        holder.titleText.setText(bean.name);
        // Progress is the played fraction of duration scaled to 1000. For example, halfway through
        // any track is 500.
        holder.progressBar.setMax(1000);  // range 0~1000, not use duration

        if (ValidationUtils.isStringNotEmpty(bean.tag_url)) {
            holder.tagImage.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(activity, bean.tag_url, 0, holder.tagImage);
        } else {
            holder.tagImage.setVisibility(View.GONE);
        }

        holder.artistText.setText(bean.artist);
        // Both text views get the same formatted length; the selection branch below decides which
        // one is visible.
        String timeStr = this.formatDuration(bean.duration);
        holder.durationText.setText(timeStr);
        holder.timeText.setText(timeStr);

        // 选中状态
        if (bean == currentMusic) {
            // This holder becomes the target of progress and play-state updates until another row
            // is bound as current.
            playingViewHolder = holder;
            holder.selectedLayout.setVisibility(View.VISIBLE);
            holder.playButton.setVisibility(View.VISIBLE);
            holder.durationText.setVisibility(View.GONE);
            // An unset end point defaults to the whole track, so updateProgress pauses only after
            // the track's full length.
            if (currentMusic.end == 0) {
                currentMusic.end = currentMusic.duration;
            }
        } else {
            holder.selectedLayout.setVisibility(View.GONE);
            holder.playButton.setVisibility(View.GONE);
            holder.durationText.setVisibility(View.VISIBLE);
        }

        // load more
        if (pos == getAdapterItemCount() - 10 && !loadMoreTriggered.contains(pos)) {
            loadMoreTriggered.add(pos);  // 触发一次
            // Fires when the row ten from the end is bound. With 30 items, binding position 20
            // calls onLoadMore(30). Lists shorter than ten never trigger it, because the threshold
            // is negative.
            PlaybackListener _listener = listener;
            if (_listener != null) {
                _listener.onLoadMore(this.getAdapterItemCount());
            }
        }
    }

    @Override
    public MvMusicAdapter.MvMusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        View view = LayoutInflater.from(activity).inflate(R.layout.adapter_mv_music, parent, false);
        return new MvMusicAdapter.MvMusicViewHolder(view, isItem);
    }

    public void appendMusicList(List<MusicNetBeanResponse.MusicBean> list) {
        // The list is created on first use, and a null argument adds nothing. Only the new range
        // is notified, so existing rows are not rebound.
        if (musicList == null) {
            musicList = new ArrayList<>();
        }
        if (list != null) {
            int start = musicList.size();
            musicList.addAll(list);
            notifyItemRangeInserted(start, list.size());
        }
    }

    public void downloadMusic(MusicNetBeanResponse.MusicBean bean, boolean selected) {
        // selected true passes the bean to the listener after the download; false plays it from
        // external storage instead.
        new MusicDownloadTask(this, bean, selected).execute();
    }

    // 29s --> 00:29
    public final String formatDuration(int duration) {
        // Minutes are not capped at two digits or at 59. For example, 125 gives 02:05 and 6000
        // gives 100:00.
        int a = duration / 60;
        String minutes = "" + a;
        if (minutes.length() == 1) {
            minutes = "0" + minutes;
        }
        a = duration % 60;
        String seconds = "" + a;
        if (seconds.length() == 1) {
            seconds = "0" + seconds;
        }
        return minutes + ":" + seconds;
    }

    /**
     * dismissDialog and cancelDialog both just dismiss progressDialog through AppUtil.safeDismiss.
     */
    public void dismissDialog() {
        AppUtil.safeDismiss(progressDialog);
    }

    public void cancelDialog() {
        AppUtil.safeDismiss(progressDialog);
    }

    public void setPausedState(boolean exceptTrialPreview) {
        // Marks the playing row's toggle as unselected; does nothing if no row has been bound as
        // playing yet.
        if (playingViewHolder != null) {
            playingViewHolder.toggleButton.setSelected(false);
        }
    }

    public void setPlayingState() {
        if (playingViewHolder != null) {
            playingViewHolder.toggleButton.setSelected(true);
        }
    }

    public void updateProgress(float position) {
        // position is divided by 1000 into the units used by duration and end. For example, 15000
        // with a duration of 30 gives 15, and the bar shows 500.
        position = position / 1000;
        if (playingViewHolder != null) {
            playingViewHolder.progressBar.setProgress((int) (position / currentMusic.duration * 1000));
        }
        // stop if reaches end point
        if (position > currentMusic.end) {
            // Pausing once past end limits playback to the item's end point. currentMusic must be
            // non-null here even when no row is bound.
            player.pause();
        }
    }

    public void setListener(MvMusicAdapter.PlaybackListener listener) {
        this.listener = listener;
    }

    /**
     * The list is adopted, not copied. loadMoreTriggered is cleared here, so the new list can
     * trigger loading at positions an earlier list already used.
     */
    public void setMusicList(List<MusicNetBeanResponse.MusicBean> musicList) {
        this.musicList = musicList;
        loadMoreTriggered.clear();
        notifyDataSetChanged();
    }

    public void showBufferingDialog() {
        // The dialog is created only for a live activity; otherwise progressDialog keeps its
        // previous value.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            progressDialog = AppUtil.getCancelableProgressDialog(activity, "正在缓冲...");
            AppUtil.safeShow(progressDialog);
        }
    }

    @Override
    public int getAdapterItemCount() {
        // A null or empty list counts as zero rows.
        return ValidationUtils.isCollectionNotEmpty(musicList) ? musicList.size() : 0;
    }

    /**
     * Listens to its own play button, toggle and seek bar; clicks on the whole row go to the
     * adapter instead.
     */
    public class MvMusicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
        public TextView titleText;
        public TextView artistText;
        public TextView durationText;
        public TextView timeText;
        public ImageView playButton;
        public RelativeLayout selectedLayout;
        public View rootView;
        public View shadowView;
        public ImageView toggleButton;
        public ImageView tagImage;
        public SeekBar progressBar;

        public MvMusicViewHolder(View view, boolean isItem) { //第二个参数表示是否为普通列表项
            super(view);
            if (isItem) {
                rootView = view;
                titleText = view.findViewById(R.id.title);
                artistText = view.findViewById(R.id.title2);
                playButton = view.findViewById(R.id.iv_music_play);
                durationText = view.findViewById(R.id.loading_area);
                timeText = view.findViewById(R.id.music_time);
                selectedLayout = view.findViewById(R.id.music_selected_layout);
                toggleButton = view.findViewById(R.id.music_toggle);
                tagImage = view.findViewById(R.id.music_tag);
                progressBar = view.findViewById(R.id.music_progress);
                progressBar.setOnSeekBarChangeListener(this);
                view.setOnClickListener(MvMusicAdapter.this);
                playButton.setOnClickListener(this);
                toggleButton.setOnClickListener(this);
                shadowView = view.findViewById(R.id.shadow_view);
            }
        }

        public void bindPosition(int pos) {
            // Stored under tag_position so the adapter's onClick can map the clicked row back into
            // musicList.
            rootView.setTag(R.id.tag_position, pos);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Dragging only pauses playback; the actual seek happens on release.
            player.pause();
        }

        @Override
        @SensorsDataInstrumented
        public void onStopTrackingTouch(SeekBar seekBar) {
            Map<String, String> map = new HashMap<>(eventParams);
            map.put("musicId", "" + seekBar.getTag());
            StatUtil.onEvent(61012007, map);
            // Converts the 0..1000 bar back into duration units. For example, progress 500 on a
            // 40-long track seeks to 20.
            player.seekTo(seekBar.getProgress() * currentMusic.duration / 1000);
            SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_music_play:
                    Map<String, String> map = new HashMap<>(eventParams);
                    map.put("musicId", "" + playButton.getTag());
                    StatUtil.onEvent(61012005, map);
                    // Continues only if the listener allows playback and an item is selected. Type
                    // 2 items are downloaded first and then reach onMusicSelected through
                    // MusicDownloadTask; other types go straight there.
                    if (listener != null && listener.canPlay()) {
                        if (currentMusic != null) {
                            if (2 == currentMusic.type) {
                                downloadMusic(currentMusic, true);
                            } else {
                                if (listener != null) {
                                    listener.onMusicSelected(currentMusic);
                                }
                            }
                        }
                    }
                    break;
                case R.id.music_toggle:
                    Map<String, String> toggleMap = new HashMap<>(eventParams);
                    // The tag is cast to String, which matches the bean.id stored in
                    // onBindViewHolder.
                    toggleMap.put("musicId", (String) toggleButton.getTag());
                    StatUtil.onEvent(61012006, toggleMap);
                    // 到底了 要切换循环播放。
                    if (playingViewHolder != null && (playingViewHolder.progressBar.getProgress() >= 995
                            || (currentMusic != null && currentMusic.end > 0 && currentMusic.duration > 0
                            && playingViewHolder.progressBar.getProgress() >= (int) (currentMusic.end * 1000 / currentMusic.duration)))) {
                        // Restarts from start once the bar reaches 995 or the bar position of the
                        // end point. For example, end 20 with duration 40 gives a threshold of
                        // 500.
                        if (currentMusic != null) {
                            player.seekTo(currentMusic.start);
                        } else {
                            player.togglePlayPause();
                        }
                    } else {
                        player.togglePlayPause();
                    }
                    // The toggle's selection follows the player's state after the call, rather
                    // than being flipped unconditionally.
                    view.setSelected(player.isPlaying2());
                    break;
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }

    /**
     * Fetches the item's audio and its optional lyric files off the main thread, showing a
     * progress dialog while the audio downloads.
     */
    public static class MusicDownloadTask extends AsyncTask<String, Integer, Boolean> {
        private final MvMusicAdapter adapter;
        private final MusicNetBeanResponse.MusicBean bean;
        private final boolean selected;
        public CustomProgressDialog progressDialog;

        public MusicDownloadTask(MvMusicAdapter adapter, MusicNetBeanResponse.MusicBean bean, boolean selected) {
            this.adapter = adapter;
            this.bean = bean;
            this.selected = selected;
        }

        /**
         * Lets the download callback reach publishProgress; the values arrive in onProgressUpdate
         * on the main thread.
         */
        public static void forwardProgress(MusicDownloadTask task, int i) {
            task.publishProgress(i);
        }

        /**
         * Joins externalDir with the relative path and returns the file only if its canonical path
         * lies under the canonical base plus a separator. A path resolving outside the base, such
         * as one climbing out with .., or any IOException yields null.
         */
        private static File resolveDownloadFile(String relativePath) {
            String base = String.valueOf(AppConfig.externalDir);
            File file = new File(base + relativePath);
            try {
                String basePath = new File(base).getCanonicalPath();
                String filePath = file.getCanonicalPath();
                String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
                return filePath.startsWith(prefix) ? file : null;
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        public void onPreExecute() {
            Activity activity = getActivity(adapter);
            // No dialog is shown if the activity is gone; onProgressUpdate then skips every
            // update.
            if (ActivityUtils.isActivityAlive(activity)) {
                progressDialog = AppUtil.showProgressDialog(activity, "正在下载完整音乐...");
            }
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            if (progressDialog != null) {
                progressDialog.setProgress(values[0]);
            }
        }

        @Override
        public Boolean doInBackground(String... strings) {
            // audio
            File tempFile = resolveDownloadFile(bean.audio_path);
            // Only the audio decides the result. An existing file counts as success without a
            // download, and a rejected path counts as failure.
            boolean result = false;
            if (tempFile == null) {
                result = false;
            } else if (tempFile.exists()) {
                result = true;
            } else {
                result = DownloadManager.getInstance().doDownload(bean.audio_url, tempFile, null, 1,
                        new DownloadProgressCallback(this));
            }
            // krc
            if (ValidationUtils.isStringNotEmpty(bean.krc_url)) {
                // Each of the four side files (krc, lrc and their jieba variants) is fetched only
                // when its URL is non-empty and the file is missing. Their outcomes never change
                // the result.
                tempFile = resolveDownloadFile(bean.krc_path);
                if (tempFile != null && !tempFile.exists()) {
                    DownloadManager.getInstance().fetchFile(bean.krc_url, tempFile);
                }
            }
            // lrc
            if (ValidationUtils.isStringNotEmpty(bean.lrc_url)) {
                tempFile = resolveDownloadFile(bean.lrc_path);
                if (tempFile != null && !tempFile.exists()) {
                    DownloadManager.getInstance().fetchFile(bean.lrc_url, tempFile);
                }
            }
            // krc result
            if (ValidationUtils.isStringNotEmpty(bean.krc_jieba_url)) {
                tempFile = resolveDownloadFile(bean.krc_jieba_path);
                if (tempFile != null && !tempFile.exists()) {
                    DownloadManager.getInstance().fetchFile(bean.krc_jieba_url, tempFile);
                }
            }
            // lrc result
            if (ValidationUtils.isStringNotEmpty(bean.lrc_jieba_url)) {
                tempFile = resolveDownloadFile(bean.lrc_jieba_path);
                if (tempFile != null && !tempFile.exists()) {
                    DownloadManager.getInstance().fetchFile(bean.lrc_jieba_url, tempFile);
                }
            }
            return result;
        }

        @Override
        public void onPostExecute(final Boolean success) {
            AppUtil.safeDismiss(progressDialog);
            // On success, selected routes the bean to the listener; otherwise it plays the
            // external copy from its start point.
            if (success) {
                if (selected) {
                    if (getListener(adapter) != null) {
                        getListener(adapter).onMusicSelected(bean);
                    }

                } else {
                    adapter.player.play(AppConfig.externalDir +
                            bean.audio_path, bean.start);
                }
            } else {
                ToastUtils2.showShortToast(getActivity(adapter), "音乐下载失败");
            }
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Debounces row clicks under one shared key. A click inside the window is only tracked.
        if (!RichTextHelper.isNotRecentlyClicked("mv_music_adapter")) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        RichTextHelper.markRecentlyClicked("mv_music_adapter");
        Object tag = v.getTag(R.id.tag_position);
        if (tag != null && tag instanceof Integer) {
            int position = ((Integer) tag).intValue();
            // Ignores a position that no longer exists because the list shrank after binding.
            if (position >= musicList.size()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            MusicNetBeanResponse.MusicBean bean = musicList.get(position);
            // 已选不响应
            if (bean == currentMusic || bean == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            Map<String, String> map = new HashMap<>(eventParams);
            map.put("musicId", bean.id);
            StatUtil.onEvent(61012009, map);// 选中音乐后播放
            // Set before playback is attempted, so the item stays selected even when no network
            // means nothing plays.
            currentMusic = bean;

            if (2 == currentMusic.type) {
                // Type 2 items prefer a local copy resolved by FilePathUtil. Otherwise they stream
                // audio_url behind a buffering dialog. Other types play audio_path as given.
                String path = FilePathUtil.resolvePath(currentMusic.audio_path);
                File file = new File(path);
                if (file.exists()) { //如果本地文件的文件直接播放
                    player.play(path, currentMusic.start);
                } else {  //缓冲并且播放
                    if (NetworkUtil.isNetworkAvailable()) {
                        showBufferingDialog();
                        player.play(currentMusic.audio_url, currentMusic.start);
                    } else {
                        ToastUtils2.showShortToast("无网络连接");
                    }
                }

            } else {
                player.play(bean.audio_path, bean.start);
            }

            // refresh all
            notifyDataSetChanged();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * canPlay gates the play button, onMusicSelected receives the confirmed item, and onLoadMore
     * gets the current item count.
     */
    public interface PlaybackListener {
        boolean canPlay();

        void onMusicSelected(MusicNetBeanResponse.MusicBean currentMusic);

        void onLoadMore(int nextPage);
    }

    /**
     * Static accessors that the static nested task uses to reach adapter fields.
     */
    public static PlaybackListener getListener(MvMusicAdapter adapter) {
        return adapter.listener;
    }

    public static Activity getActivity(MvMusicAdapter adapter) {
        return adapter.activity;
    }

    /**
     * Forwards downloader progress into the owning task's publishProgress.
     */
    public static class DownloadProgressCallback implements ResourceDownloader.ProgressListener {
        public final MusicDownloadTask task;

        public DownloadProgressCallback(MusicDownloadTask task) {
            this.task = task;
        }

        @Override
        public void onProgress3(int progress) {
            MusicDownloadTask.forwardProgress(task, progress);
        }
    }

    public static Map getEventParams(MvMusicAdapter adapter) {
        return adapter.eventParams;
    }
}
