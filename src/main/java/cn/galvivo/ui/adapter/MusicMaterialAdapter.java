/*
 * Binds a paged list of music beans to rows. Tapping a row makes it the selected track, starts
 * playback, and expands that row into a player with play/pause, a two-handle trim range and a
 * download-or-choose button. The selected bean's start and end fields hold the trim range. The
 * handle callbacks write them, and playback, the progress check and downloading read them, all
 * through the shared SearchPresenter. Favourite toggles run a blocking request on a new thread and
 * post the outcome to the UI handler, which updates the bean, refreshes the row and broadcasts a
 * MusicMaterialFavEvent. Binding near the end of the list asks the listener for more, and the host
 * adds results with appendMusic.
 */
package cn.galvivo.ui.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;
import api.ApiClient;
import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.MusicNetBeanResponse;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.short_film.event.MusicMaterialFavEvent;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.ui.view.MusicControllerView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.EmptyCheckUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.NetworkUtil;
import cn.galvivo.util.ToastUtils2;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.config.AppConfig;

import org.greenrobot.eventbus.EventBus;

import app.util2.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.RequestBody;

import app.media6.SearchPresenter;

import retrofit2.Call;

import app.richtext.RichTextHelper;

public class MusicMaterialAdapter extends BaseRecyclerAdapter<MusicMaterialAdapter.MusicNewViewHolder> implements View.OnClickListener {

    /**
     * Receives choose and load-more requests. It may be null, and each call site checks it before
     * use.
     */
    public OnMusicActionListener musicActionListener;
    public List<MusicNetBeanResponse.MusicBean> musicList;
    public Context context;
    public SearchPresenter player;
    /**
     * Bean whose row is expanded as the player. It is compared by reference in onBindViewHolder
     * and onClick, so an equal but distinct copy would not match.
     */
    public MusicNetBeanResponse.MusicBean selectedMusic;
    /**
     * Set each time the selected bean's row is bound. The play-state and progress updates go
     * through it and are skipped while it is null.
     */
    public MusicNewViewHolder playingHolder;
    public Dialog progressDialog;
    /**
     * Positions that already fired onLoadMore, so rebinding the same row while scrolling back and
     * forth does not request again. Cleared when a new list is set.
     */
    public Set<Integer> loadMoreTriggered = new HashSet<>();
    public String source = "";
    /**
     * Base parameters for StatUtil events. Handlers that add a type copy it into a new map first,
     * so this map keeps only udId, videoType and, when a user existed at construction, vip.
     */
    public Map<String, String> trackParams = new HashMap<>();

    public MusicMaterialAdapter(Context context, SearchPresenter player, String videoType, String source) {
        this.context = context;
        this.player = player;
        this.source = source;
        this.trackParams.put("udId", "" + AppConfig.deviceId);
        this.trackParams.put("videoType", videoType);
        // vip is read once here, so a login after construction does not add it.
        if (ServerHandler.getCurrentUser() != null) {
            this.trackParams.put("vip", "" + ServerHandler.getCurrentUser().getVip());
        }
    }

    @Override
    public MusicNewViewHolder getViewHolder(View view) {
        return new MusicNewViewHolder(view, false);
    }

    @Override
    public MusicNewViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        View view = LayoutInflater.from(context).inflate(R.layout.listitem_music_new, parent, false);
        return new MusicNewViewHolder(view, isItem);
    }

    @Override
    public void onBindViewHolder(MusicNewViewHolder holder, int position, boolean isItem) {
        // Runs on every bind, including rebinds after notify calls, so the search event is
        // reported each time a row is shown.
        if ("MusicSearchFragment".equals(source)) {
            Map<String, String> trackParamsDetail = new HashMap<>(trackParams);
            trackParamsDetail.put("type", "music");
            StatUtil.onEvent(61011025, trackParamsDetail);
        }
        MusicNetBeanResponse.MusicBean data = musicList.get(position);
        holder.bind(position, data);

        holder.title.setVisibility(View.VISIBLE);
        holder.artist.setVisibility(View.VISIBLE);
        holder.title.setText(data.name);
        if (EmptyCheckUtil.isStringNotEmpty(data.tag_url)) {
            holder.tagImage.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(context, data.tag_url, 0, holder.tagImage);
        } else {
            holder.tagImage.setVisibility(View.GONE);
        }
        holder.artist.setText(data.artist);
        holder.duration.setText(formatDuration(data.duration));
        holder.controllerView.setMaxProgress(data.duration);

        ImageLoader.loadImage(context, data.artist_icon, 0, holder.artistIcon);
        holder.favButton.setImageResource(data.faved ? R.drawable.circle_star_checked : R.drawable.circle_star);
        // Only the row holding the selected bean expands. The bean itself is changed here: with
        // duration 180 and end 0, end becomes 180, so the right handle starts at the track's end.
        if (data == selectedMusic) {
            playingHolder = holder;
            holder.artistIcon.setVisibility(View.GONE);
            holder.artist.setVisibility(View.GONE);
            holder.downloadButton.setVisibility(View.VISIBLE);
            holder.duration.setVisibility(View.GONE);
            holder.playingLayout.setVisibility(View.VISIBLE);
            holder.playPauseButton.setSelected(player.isPlaying2());
            holder.controllerView.setCurProgress(selectedMusic.start);
            holder.controllerView.setProgressLeft(selectedMusic.start);
            if (selectedMusic.end == 0) {
                selectedMusic.end = selectedMusic.duration;
            }
            holder.controllerView.setProgressRight(selectedMusic.end);
            holder.favButton.setVisibility(View.GONE);
        }
        else {
            holder.artistIcon.setVisibility(View.VISIBLE);
            holder.artist.setVisibility(View.VISIBLE);
            holder.downloadButton.setVisibility(View.GONE);
            holder.duration.setVisibility(View.VISIBLE);
            holder.playingLayout.setVisibility(View.GONE);
            holder.favButton.setVisibility(View.VISIBLE);
        }

        // With 50 items, binding position 40 calls onLoadMore once. After appendMusic grows the
        // list to 70, position 60 becomes the trigger. Lists shorter than 10 never match, since
        // the target index is negative.
        if (position == getAdapterItemCount() - 10 && !loadMoreTriggered.contains(position)) {
            loadMoreTriggered.add(position);
            if (musicActionListener != null) {
                musicActionListener.onLoadMore();
            }
        }

        // The footer inside the last row acts as the loading indicator, so it moves down whenever
        // items are appended.
        if (position == getAdapterItemCount() - 1) {
            holder.loadingView.setVisibility(View.VISIBLE);
        } else {
            holder.loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getAdapterItemCount() {
        // A null or empty list counts as zero rows.
        return cn.galvivo.util.ValidationUtils.isCollectionNotEmpty(musicList) ? musicList.size() : 0;
    }

    /**
     * Shown only for an Activity context that is neither finishing nor destroyed. The dialog is
     * kept in progressDialog so dismissProgress or dismissProgressDialog can close it.
     */
    public void showBufferingDialog() {
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                progressDialog = AppUtil.getCancelableProgressDialog((Activity) context, "正在缓冲...");
                AppUtil.safeShow(progressDialog);
            }
        }
    }

    public void dismissProgress() {
        AppUtil.safeDismiss(progressDialog);
    }

    /**
     * Replaces the list by reference and resets the load-more guard, since the same positions now
     * hold different items.
     */
    public void setMusicList(List<MusicNetBeanResponse.MusicBean> musicList) {
        this.musicList = musicList;
        loadMoreTriggered.clear();
        notifyDataSetChanged();
    }

    public void setPlayingDeselected(boolean deselected) {
        if (playingHolder != null) {
            playingHolder.playPauseButton.setSelected(false);
        }
    }

    public void setPlayingSelected() {
        if (playingHolder != null) {
            playingHolder.playPauseButton.setSelected(true);
        }
    }

    public void dismissProgressDialog() {
        AppUtil.safeDismiss(progressDialog);
    }

    /**
     * The value is divided by 1000 before use, so 95500 becomes 95.5. Once it passes the selected
     * end (say 90), the player is paused even when no row is bound as playingHolder.
     */
    public void updateProgress(float progress) {
        float progressInSeconds = progress / 1000;
        if (playingHolder != null) {
            playingHolder.controllerView.setCurProgress(progressInSeconds);
        }
        if (selectedMusic != null) {
            if (progressInSeconds > selectedMusic.end) {
                player.pause();
            }
        }
    }

    /**
     * Holds one row's views and acts as its click and trim-handle callback. The trim callbacks
     * read the adapter's selectedMusic, player and playingHolder, so they act on the selected
     * track rather than on this holder's music.
     */
    public class MusicNewViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, MusicControllerView.ControlCallback {
        public int position;
        public MusicNetBeanResponse.MusicBean music;
        public View rootView;
        public TextView title;
        public ImageView tagImage;
        public TextView artist;
        public ImageView artistIcon;
        public TextView duration;
        public TextView downloadButton;
        public View playingLayout;
        public ImageView playPauseButton;
        public ImageView favButton;
        public MusicControllerView controllerView;
        public View loadingView;

        /**
         * Views are looked up and listeners attached only when isItem is true. The row root sends
         * taps to the adapter's onClick, while the download, play and favourite buttons use this
         * holder.
         */
        public MusicNewViewHolder(View itemView, boolean isItem) {
            super(itemView);
            if (isItem) {
                this.rootView = itemView;
                title = itemView.findViewById(R.id.music_title_view);
                tagImage = itemView.findViewById(R.id.music_tag_image);
                artist = itemView.findViewById(R.id.music_artist_view);
                duration = itemView.findViewById(R.id.music_duration);
                downloadButton = itemView.findViewById(R.id.music_download_btn);
                downloadButton.setOnClickListener(this);
                playingLayout = itemView.findViewById(R.id.music_playing_layout);
                playPauseButton = itemView.findViewById(R.id.music_playing_btn);
                playPauseButton.setOnClickListener(this);
                controllerView = itemView.findViewById(R.id.music_player_controller);
                controllerView.setMusicControlCallBack(this);
                itemView.setOnClickListener(MusicMaterialAdapter.this);
                artistIcon = itemView.findViewById(R.id.author_icon);
                favButton = itemView.findViewById(R.id.music_fav_button);
                favButton.setOnClickListener(this);
                loadingView = itemView.findViewById(R.id.loading_footer_layout);
            }
        }

        /**
         * The position stored as a tag on the root is what the adapter's onClick reads to find the
         * tapped bean.
         */
        public void bind(int position, MusicNetBeanResponse.MusicBean music) {
            rootView.setTag(R.id.data, position);
            this.position = position;
            this.music = music;
        }

        /**
         * Seeks to the released left handle and stores it, cut to an int, as the selected start. A
         * release at 12.7 seeks to 12.7 but start becomes 12.
         */
        @Override
        public void onLeftProgressReleased(float position) {
            if ("MusicNetFragment".equals(MusicMaterialAdapter.this.source)) {
                StatUtil.onEvent(61011009, MusicMaterialAdapter.this.trackParams);
            } else if ("MusicSearchFragment".equals(MusicMaterialAdapter.this.source)) {
                StatUtil.onEvent(61011024, MusicMaterialAdapter.this.trackParams);
            }
            player.seekTo(position);
            selectedMusic.start = (int) position;
        }

        /**
         * Seeks minProgressSteps before the new right end rather than to it. The released
         * position, cut to an int, becomes selectedMusic.end, which updateProgress and the play
         * button compare against.
         */
        @Override
        public void onRightProgressReleased(float position) {
            if ("MusicNetFragment".equals(MusicMaterialAdapter.this.source)) {
                StatUtil.onEvent(61011009, MusicMaterialAdapter.this.trackParams);
            } else if ("MusicSearchFragment".equals(MusicMaterialAdapter.this.source)) {
                StatUtil.onEvent(61011024, MusicMaterialAdapter.this.trackParams);
            }
            player.seekTo(position - playingHolder.controllerView.minProgressSteps);
            selectedMusic.end = (int) position;
        }

        @Override
        public void onDragStart() {
            player.pause();
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.music_download_btn:
                    if ("MusicNetFragment".equals(MusicMaterialAdapter.this.source)) {
                        StatUtil.onEvent(61011007, MusicMaterialAdapter.this.trackParams);
                    } else if ("MusicSearchFragment".equals(MusicMaterialAdapter.this.source)) {
                        Map<String, String> trackParamsDetail = new HashMap<>(trackParams);
                        trackParamsDetail.put("type", "music");
                        StatUtil.onEvent(61011022, trackParamsDetail);
                    }
                    // Nothing happens unless the listener exists and canDownload returns true.
                    // Beans of other types are handed to onMusicChosen as they are, without a
                    // download.
                    if (musicActionListener != null) {
                        if (musicActionListener.canDownload()) {
                            // Type 2 is downloaded in full before it is handed to the listener
                            if (2 == selectedMusic.type) {
                                downloadMusic(selectedMusic, true);
                            } else if (musicActionListener != null) {
                                musicActionListener.onMusicChosen(selectedMusic);
                            }
                        }
                    }
                    break;
                case R.id.music_playing_btn:
                    if ("MusicNetFragment".equals(MusicMaterialAdapter.this.source) && player.isPlaying2()) {
                        StatUtil.onEvent(61011008, MusicMaterialAdapter.this.trackParams);
                    }
                    // If the cursor has reached the trim end, the tap seeks back to start instead
                    // of toggling; with end 90 and cursor 90.2 it jumps to start. The button's
                    // selected state then mirrors isPlaying2.
                    float curProgress = playingHolder.controllerView.getCurProgress();
                    if (curProgress >= selectedMusic.end) {
                        player.seekTo(selectedMusic.start);
                    }
                    else {
                        player.togglePlayPause();
                    }
                    if ("MusicSearchFragment".equals(MusicMaterialAdapter.this.source)) {
                        Map<String, String> trackParamsDetail = new HashMap<>(trackParams);
                        trackParamsDetail.put("type", "music");
                        StatUtil.onEvent(61011023, trackParamsDetail);
                    }
                    v.setSelected(player.isPlaying2());
                    break;
                case R.id.music_fav_button:
                    // A logged-out user is sent to the login screen, and the favourite state is
                    // left unchanged.
                    if (!ServerHandler.isLoggedIn()) {
                        RegisterAndLoginActivity.showActivity(context, true, false);
                        break;
                    }

                    if (music.faved) {
                        uncollectMaterial(position);
                    }
                    else {
                        collectMaterial(position);
                    }
                    break;
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        /**
         * A bean already marked as favourite only gets a toast and no request is made.
         */
        public void collectMaterial(int position) {
            MusicNetBeanResponse.MusicBean data = musicList.get(position);

            LogUtil.debug("MusicAdapter--", "collectMaterial data = " + data.toString());
            if (data.faved) {
                ToastUtils2.showToast("已收藏");
                return;
            }

            // The body is a JSON object holding the bean id, sent synchronously on a new thread.
            // Only HTTP 200 posts to the UI handler, which sets faved, broadcasts a deep copy and
            // refreshes the row. An IOException is only logged.
            new Thread(() -> {
                String jsonString = "{\"id\":\"" + data.id + "\"}";
                RequestBody requestBody = RequestBody.create(ApiClient.JSON_MEDIA_TYPE, jsonString);
                Call<BaseResponse<EmptyResponse>> call = ApiClient.getInstance().getApiService().favWorkroomMaterial(requestBody);
                try {
                    if (call.execute().code() == 200) {
                        MyApplication.getUiHandler().post(() -> {
                            ToastUtils2.showToast("收藏成功");
                            if (!data.faved) {
                                data.faved = true;
                            }
                            EventBus.getDefault().post(new MusicMaterialFavEvent(data.deepCopy(), true));
                            notifyItemChanged(position);
                        });
                    } else {
                        ToastUtils2.showToast("收藏失败，请重试");
                    }
                } catch (IOException ex) {
                    LogUtil.e(ex);
                }
            }).start();
        }

    }

    /**
     * Splits seconds into minutes and seconds, each padded to two digits when single-digit. For
     * example, 65 gives 01:05 and 605 gives 10:05. Minutes past 99 just take more digits, so 6000
     * gives 100:00.
     */
    public final String formatDuration(int duration) {
        String result = duration / 60 + "";
        if (result.length() == 1) {
            result = "0" + result;
        }

        String remind = (duration % 60) + "";
        if (remind.length() == 1) {
            remind = "0" + remind;
        }
        result += ":" + remind;
        return result;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // A tap that the helper counts as recent under the same key is dropped. It is still
        // reported to the tracking helper before returning.
        if (RichTextHelper.isNotRecentlyClicked("music_adapter")) {
            RichTextHelper.markRecentlyClicked("music_adapter");
        } else {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        if ("MusicNetFragment".equals(source)) {
            StatUtil.onEvent(61011010, trackParams);
        } else if ("MusicSearchFragment".equals(source)) {
            Map<String, String> trackParamsDetail = new HashMap<>(trackParams);
            trackParamsDetail.put("type", "music");
            StatUtil.onEvent(61011026, trackParamsDetail);
        }
        // The position tag comes from bind and is checked against the current list size before
        // use.
        Object data = v.getTag(R.id.data);
        if (data != null && data instanceof Integer) {
            int position = (Integer) data;
            if (position < musicList.size()) {
                MusicNetBeanResponse.MusicBean music = musicList.get(position);
                // Tapping the row that is already selected changes nothing.
                if (music == selectedMusic) {
                } else {
                    selectedMusic = music;
                    // A local copy under the external directory is played first. Otherwise the
                    // remote URL is played behind a buffering dialog, or, offline, only a toast is
                    // shown, though the row still becomes selected.
                    File audioFile = new File(AppConfig.externalDir + selectedMusic.audio_path);
                    if (audioFile.exists()) {
                        player.play(AppConfig.externalDir + selectedMusic.audio_path, selectedMusic.start);
                    }
                    else {
                        if (NetworkUtil.isNetworkAvailable()) {
                            showBufferingDialog();
                            player.play(selectedMusic.audio_url, selectedMusic.start);
                        }
                        else {
                            ToastUtils2.showToast("无网络连接");
                        }
                    }
                    // A full refresh rebinds both the previously and newly selected rows, which
                    // also reassigns playingHolder.
                    notifyDataSetChanged();
                }
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * onMusicChosen receives the chosen bean, whose start and end carry the trim range. onLoadMore
     * asks for the next page, and canDownload gates the download button.
     */
    public interface OnMusicActionListener {
        void onMusicChosen(MusicNetBeanResponse.MusicBean musicBean);
        void onLoadMore();
        boolean canDownload();
    }

    public void setListener(OnMusicActionListener listener) {
        this.musicActionListener = listener;
    }

    /**
     * Runs a DownloadTask through AsyncTask's default executor. With true, the bean goes to
     * onMusicChosen after the download; with false, it is played from the local file.
     */
    public void downloadMusic(MusicNetBeanResponse.MusicBean music, boolean chooseAfterDownload) {
        DownloadTask task = new DownloadTask(this, music, chooseAfterDownload);
        task.execute();
    }

    /**
     * Appends in place, creating the list if none was set. The old last row is refreshed so its
     * loading footer hides, then the new range is announced as inserted.
     */
    public void appendMusic(List<MusicNetBeanResponse.MusicBean> musics) {
        if (musicList == null) {
            musicList = new ArrayList<>();
        }
        int oldCount = musicList.size();
        musicList.addAll(musics);
        notifyItemChanged(oldCount - 1);
        notifyItemRangeInserted(oldCount, musics.size());
    }

    /**
     * Works like collectMaterial but with the unfavourite endpoint. A bean not marked as favourite
     * only gets a toast, and on HTTP 200 the UI thread clears faved, posts the event with false
     * and refreshes the row.
     */
    public final void uncollectMaterial(int position) {
        MusicNetBeanResponse.MusicBean data = musicList.get(position);

        LogUtil.debug("MusicAdapter--", "uncollectMaterial data = " + data.toString());
        if (!data.faved) {
            ToastUtils2.showToast("已取消收藏");
            return;
        }

        new Thread(() -> {
            String jsonString = "{\"id\":\"" + data.id + "\"}";
            RequestBody requestBody = RequestBody.create(ApiClient.JSON_MEDIA_TYPE, jsonString);
            Call<BaseResponse<EmptyResponse>> call = ApiClient.getInstance().getApiService().unfavWorkroomMaterial(requestBody);
            try {
                if (call.execute().code() == 200) {
                    MyApplication.getUiHandler().post(() -> {
                        ToastUtils2.showToast("取消收藏成功");
                        if (data.faved) {
                            data.faved = false;
                        }
                        EventBus.getDefault().post(new MusicMaterialFavEvent(data.deepCopy(), false));
                        notifyItemChanged(position);
                    });
                } else {
                    ToastUtils2.showToast("取消收藏失败，请重试");
                }
            } catch (IOException ex) {
                LogUtil.e(ex);
            }
        }).start();
    }

    /**
     * Returns the adapter's own list, so changes made by callers reach the adapter without any
     * notify call.
     */
    public List<MusicNetBeanResponse.MusicBean> getMusicList() {
        return musicList;
    }
}
