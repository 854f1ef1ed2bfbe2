/*
 * Shows a music list in which the row bound to playingBean expands into a playing row with a trim
 * controller and an action button. A row tap sets playingBean, starts playback through the
 * presenter and rebinds every row, and the rebind points currentHolder at the holder that now
 * shows playingBean. updatePlayProgress moves that row's controller and pauses the player once it
 * passes the trimmed end. The controller's release callbacks write new start and end seconds back
 * into the bean. The action button either opens the upload screen or reports the selection to
 * MusicActionListener; for type 2 tracks it first runs MusicDownloadTask. Binding the row ten
 * places from the end asks the listener for more data, once per position until the list is
 * replaced.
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

import app.config.AppConfig;
import app.richtext.RichTextHelper;
import app.util2.ImageLoader;

import cn.galvivo.R;
import cn.galvivo.bean.MusicNetBeanResponse.MusicBean;
import cn.galvivo.modules.main.material_upload.MusicUploadActivity;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.view.MusicControllerView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.NetworkUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.media6.SearchPresenter;

/**
 * Recycler adapter for a music list with one "playing" row. It plays tracks through the presenter,
 * lets the user trim a start/end range and selects or uploads the chosen track.
 * BaseRecyclerAdapter calls onCreateViewHolder to create holders, onBindViewHolder to bind rows and
 * getAdapterItemCount for the item count.
 */
public class MusicAdapter
        extends BaseRecyclerAdapter<MusicAdapter.MusicViewHolder>
        implements View.OnClickListener {

    /**
     * Used to inflate rows, show dialogs and toasts, and start the upload screen. Buffering
     * dialogs appear only when it is an Activity.
     */
    public Context context;
    /**
     * Null until setMusicList or appendMusics supplies data. getAdapterItemCount reports 0 while
     * it is null or empty.
     */
    public List<MusicBean> musicList;
    public SearchPresenter player;
    /**
     * When true, the action button reads as an upload button and opens MusicUploadActivity instead
     * of selecting or downloading the track.
     */
    public boolean isUploadMode;
    public String sourceTag;

    public MusicActionListener musicActionListener;
    public Dialog progressDialog;
    public boolean allowEdit;
    /**
     * Positions that have already fired onLoadMore. setMusicList clears it so a new list can fire
     * again; appendMusics leaves it as is.
     */
    public Set<Integer> loadMorePositions = new HashSet<Integer>();


    /**
     * This constructor leaves fragmentName empty and eventParams empty, so none of the
     * fragment-specific analytics branches ever match.
     */
    public MusicAdapter(Context context, SearchPresenter player, boolean isUploadMode, boolean allowEdit, String sourceTag) {
        this.context = context;
        this.player = player;
        this.isUploadMode = isUploadMode;
        this.sourceTag = sourceTag;
        this.allowEdit = allowEdit;
    }

    public void dismissProgressDialog() {
        AppUtil.safeDismiss(progressDialog);
    }

    /**
     * Compared with "MusicNetFragment" and "MusicSearchFragment" to decide which statistics events
     * to send.
     */
    public String fragmentName = "";

    /**
     * Base parameters shared by every event. Search-fragment events copy it before adding "type",
     * so the base map keeps only what the constructor put in.
     */
    public Map<String, String> eventParams = new HashMap<String, String>();

    /**
     * Leaves isUploadMode and allowEdit false and sourceTag null, so the action button always
     * takes the select/download path.
     */
    public MusicAdapter(Context context, SearchPresenter player, String videoType, String fragmentName) {
        this.context = context;
        this.player = player;
        this.fragmentName = fragmentName;
        // String concatenation turns the device id into text, so a null id is stored as "null"
        // rather than failing.
        eventParams.put("udId", "" + AppConfig.deviceId);
        //videotype选的时候,report的参数videoType
        eventParams.put("videoType", videoType);
        if (ServerHandler.getCurrentUser() != null) {
            eventParams.put("vip", "" + ServerHandler.getCurrentUser().getVip());
        }
    }

    public void hideProgressDialog() {
        AppUtil.safeDismiss(progressDialog);
    }

    /**
     * Only switches the playing row's button out of the selected state; the player itself is not
     * touched here.
     */
    public void onPause(boolean isPlaying) {
        if (currentHolder != null) {
            currentHolder.playButton.setSelected(false);
        }
    }

    public void onResume() {
        if (currentHolder != null) {
            currentHolder.playButton.setSelected(true);
        }
    }

    /**
     * curPos arrives in milliseconds and is converted to seconds to match the bean's start and
     * end. For example, 65500 becomes 65.5; with end 60 the player is paused. Expects playingBean
     * to be set.
     */
    public void updatePlayProgress(float curPos) {
        float pos = curPos / 1000;
        if (currentHolder != null) {
            currentHolder.controller.setCurProgress(pos);
        }

        if (pos > playingBean.end) {
            player.pause();
        }

    }


    /**
     * Null or empty input changes nothing. New rows are announced from the old size, so with 20
     * existing items and 5 new ones the call is notifyItemRangeInserted(20, 5).
     */
    public void appendMusics(List<MusicBean> appendList) {
        if (ValidationUtils.isCollectionEmpty(appendList)) {
            return;
        }

        if (musicList == null) {
            musicList = new ArrayList<MusicBean>();
        }

        int offset = musicList.size();
        musicList.addAll(appendList);
        notifyItemRangeInserted(offset, appendList.size());
    }

    /**
     * The holder currently showing playingBean. It is reset to null when that holder is rebound to
     * another item.
     */
    public MusicViewHolder currentHolder;
    /**
     * The chosen track. Its start and end fields are edited in place by the trim controller and by
     * binding.
     */
    public MusicBean playingBean;

    public void setMusicActionListener(MusicActionListener musicActionListener) {
        this.musicActionListener = musicActionListener;
    }

    /**
     * Skipped when the context is not an Activity or the Activity is finishing or destroyed. The
     * dialog is stored so the dismiss methods can close it.
     */
    public void showBufferingDialog() {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            progressDialog = AppUtil.getCancelableProgressDialog((Activity) context, "正在缓冲...");
            AppUtil.safeShow(progressDialog);
        }
    }

    @Override
    public MusicViewHolder getViewHolder(View rootView) {
        return new MusicViewHolder(rootView, false);
    }

    @Override
    public void onBindViewHolder(MusicViewHolder holder, int position, boolean isItem) {
        // The search screen sends an exposure event each time a row is bound. A copy of the base
        // parameters is used so adding "type" leaves the shared map unchanged.
        if ("MusicSearchFragment".equals(fragmentName)) {
            Map<String, String> eventParams = new HashMap(this.eventParams);
            eventParams.put("type", "music");
            StatUtil.onEvent(61011025, eventParams);
        }

        MusicBean music = musicList.get(position);
        // Stores the position on the root view so the adapter's onClick can find the tapped bean.
        holder.bindPosition(position);

        // Visibilities are reset on every bind because holders are recycled, and
        // MusicLocalAdapter's add row hides these same views.
        holder.addButton.setVisibility(View.GONE);
        holder.nameText.setVisibility(View.VISIBLE);
        holder.artistText.setVisibility(View.VISIBLE);
        holder.containerView.setVisibility(View.VISIBLE);
        holder.nameText.setText(music.name);


        // The tag image is hidden when there is no URL, so a recycled row does not keep an earlier
        // track's image.
        if (ValidationUtils.isStringNotEmpty(music.tag_url)) {
            holder.tagImage.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(context, music.tag_url, 0, holder.tagImage);
        } else {
            holder.tagImage.setVisibility(View.GONE);
        }

        // The label is set only in upload mode; otherwise the layout's own text stays.
        if (isUploadMode) {
            holder.actionText.setText("上传");
        }
        holder.artistText.setText(music.artist);
        // The duration in seconds is shown as mm:ss and also sets the controller's maximum.
        holder.durationText.setText(formatDuration(music.duration));
        holder.controller.setMaxProgress(music.duration);


        // This is an identity comparison: only the row holding the very same bean object becomes
        // the playing row.
        if (music == playingBean) {//如果是选中项
            currentHolder = holder;
            holder.actionText.setVisibility(View.VISIBLE);
            holder.durationText.setVisibility(View.GONE);
            holder.playingIndicator.setVisibility(View.VISIBLE);
            holder.playButton.setSelected(player.isPlaying2());
            // The controller's current position and left handle both restart at the trimmed start
            // each time the row is bound.
            holder.controller.setCurProgress(playingBean.start);
            holder.controller.setProgressLeft(playingBean.start);
            // An end of 0 means no end was chosen yet, so the full duration is used and written
            // into the bean. For example, duration 180 with end 0 gives end 180.
            if (playingBean.end == 0) {
                playingBean.end = playingBean.duration;
            }
            holder.controller.setProgressRight(playingBean.end);
        } else {
            // Dropping the reference keeps progress updates off a holder that now shows another
            // track.
            if (currentHolder == holder) {
                currentHolder = null;
            }
            holder.actionText.setVisibility(View.GONE);
            holder.durationText.setVisibility(View.VISIBLE);
            holder.playingIndicator.setVisibility(View.GONE);
        }

        // Fires only when binding exactly the row ten from the end, for example position 20 of 30.
        // Lists with fewer than ten rows never match. The set stops repeat calls when that row is
        // rebound.
        if (position == getAdapterItemCount() - 10
                && !loadMorePositions.contains(position)) {
            loadMorePositions.add(position);
            if (musicActionListener != null) {
                musicActionListener.onLoadMore();
            }
        }
    }

    @Override
    public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        View rootView = LayoutInflater.from(context)
                .inflate(R.layout.item_musicnet, parent, false);
        return new MusicViewHolder(rootView, isItem);
    }

    /**
     * Pads minutes and seconds to two digits. For example, 125 becomes "02:05". Minutes are not
     * capped, so 6000 becomes "100:00".
     */
    public final String formatDuration(int seconds) {
        String mins = "" + seconds / 60;
        if (mins.length() == 1) {
            mins = "0" + mins;
        }
        String secs = "" + seconds % 60;
        if (secs.length() == 1) {
            secs = "0" + secs;
        }

        return mins + ":" + secs;
    }

    /**
     * Keeps the given list object and clears load-more history so the new list's threshold row can
     * fire again. playingBean is kept as it was.
     */
    public void setMusicList(List<MusicBean> musicList) {
        this.musicList = musicList;
        loadMorePositions.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getAdapterItemCount() {
        return ValidationUtils.isCollectionNotEmpty(musicList) ? musicList.size() : 0;
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Taps that come too soon after the previous one under the "music_adapter" key are only
        // reported to auto-track and do nothing else.
        if (RichTextHelper.isNotRecentlyClicked("music_adapter")) {
            RichTextHelper.markRecentlyClicked("music_adapter");
            if ("MusicNetFragment".equals(fragmentName)) {
                StatUtil.onEvent(61011010, eventParams);
            } else if ("MusicSearchFragment".equals(fragmentName)) {
                Map<String, String> eventParams = new HashMap(this.eventParams);
                eventParams.put("type", "music");
                StatUtil.onEvent(61011026, eventParams);
            }
            // The position comes from bindPosition. A missing or non-Integer tag ends the click
            // after it is reported to auto-track, as every exit here does.
            Object data = v.getTag(R.id.item_tag_data);
            if (data == null || !(data instanceof Integer)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            int position = (Integer) data;
            // A stale position beyond the current list size is ignored.
            if (position >= musicList.size()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            MusicBean music = musicList.get(position);
            // Tapping the row that is already playing changes nothing.
            if (music == playingBean) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            playingBean = music;
            // Type 2 tracks play a local copy when one exists at the resolved path. Otherwise they
            // stream audio_url behind a buffering dialog, or show a no-network toast with nothing
            // played. Other types play audio_path directly.
            if (2 == music.type) {
                String localPath = FilePathUtil.resolvePath(music.audio_path);
                if (new File(localPath).exists()) {
                    player.play(localPath, playingBean.start);
                } else {
                    if (NetworkUtil.isNetworkAvailable()) {
                        showBufferingDialog();
                        player.play(playingBean.audio_url, playingBean.start);
                    } else {
                        ToastUtils2.showShortToast("无网络连接");
                    }
                }
            } else {
                player.play(music.audio_path, music.start);
            }
            // The full rebind moves the expanded playing-row UI to the new bean and updates
            // currentHolder.
            notifyDataSetChanged();
        } else {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Callbacks to the hosting screen. canStartDownload gates the action button, onMusicSelected
     * receives the chosen bean (after a download for type 2), onLoadMore requests the next page,
     * and onAddClick comes from MusicLocalAdapter's add row.
     */
    public interface MusicActionListener {
        boolean canStartDownload();

        void onMusicSelected(MusicBean music);

        void onLoadMore();

        void onAddClick();
    }

    /**
     * Views are looked up only for item holders. Holders built through getViewHolder keep every field null.
     */
    public class MusicViewHolder
            extends RecyclerView.ViewHolder
            implements MusicControllerView.ControlCallback, View.OnClickListener {
        public View rootView;
        public ImageView tagImage;
        public TextView nameText;
        public TextView artistText;
        public TextView durationText;
        public TextView actionText;
        public View playingIndicator;
        public ImageView playButton;
        public MusicControllerView controller;
        public View containerView;
        public TextView addButton;

        public MusicViewHolder(View rootView, boolean isItem) {
            super(rootView);

            if (!isItem) {
                return;
            }

            this.rootView = rootView;
            containerView = rootView.findViewById(R.id.musicnet_container);
            nameText = (TextView) rootView.findViewById(R.id.musicnet_name);
            tagImage = (ImageView) rootView.findViewById(R.id.musicnet_tag);
            artistText = (TextView) rootView.findViewById(R.id.musicnet_artist);
            durationText = (TextView) rootView.findViewById(R.id.musicnet_duration);
            actionText = (TextView) rootView.findViewById(R.id.musicnet_action);
            // Action and play button taps go to this holder's onClick. The add button and row taps
            // go to the adapter's onClick, which MusicLocalAdapter overrides.
            actionText.setOnClickListener(this);
            playingIndicator = rootView.findViewById(R.id.musicnet_playing_indicator);

            playButton = (ImageView) rootView.findViewById(R.id.musicnet_play_btn);
            playButton.setOnClickListener(this);
            controller = (MusicControllerView) rootView.findViewById(R.id.musicnet_controller);
            controller.setMusicControlCallBack(this);

            addButton = (TextView) rootView.findViewById(R.id.music_add);
            addButton.setOnClickListener(MusicAdapter.this);

            rootView.setOnClickListener(MusicAdapter.this);
        }

        public void bindPosition(int position) {
            rootView.setTag(R.id.item_tag_data, position);
        }

        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // When the controller is at or past the trimmed end, the player seeks back to the
                // start instead of toggling. For example, with start 10, end 60 and current 60 it
                // calls seekTo(10). The progress read comes from currentHolder, not from this
                // holder.
                case R.id.musicnet_play_btn:
                    // The pause event is logged only when the player was playing before this tap.
                    if ("MusicNetFragment".equals(fragmentName) && player.isPlaying2()) {
                        StatUtil.onEvent(61011008, eventParams);
                    }
                    float curProgress = currentHolder.controller.getCurProgress();
                    if (curProgress >= playingBean.end) {
                        player.seekTo(playingBean.start);
                    } else {
                        player.togglePlayPause();
                    }
                    if ("MusicSearchFragment".equals(fragmentName)) {
                        Map<String, String> eventParams = new HashMap(MusicAdapter.this.eventParams);
                        eventParams.put("type", "music");
                        StatUtil.onEvent(61011023, eventParams);
                    }
                    // The button's selected state is read from the player after the toggle or
                    // seek.
                    v.setSelected(player.isPlaying2());
                    break;
                case R.id.musicnet_action:
                    // Upload mode pauses playback and hands playingBean to the upload screen along
                    // with allowEdit and sourceTag.
                    if (isUploadMode) {
                        if (player != null) {
                            player.pause();
                        }
                        MusicUploadActivity.Companion.startWithBean(context, playingBean, allowEdit, sourceTag, false, null);

                    } else {
                        if ("MusicNetFragment".equals(fragmentName)) {
                            StatUtil.onEvent(61011007, eventParams);
                        } else if ("MusicSearchFragment".equals(fragmentName)) {
                            Map<String, String> eventParams = new HashMap(MusicAdapter.this.eventParams);
                            eventParams.put("type", "music");
                            StatUtil.onEvent(61011022, eventParams);
                        }
                        // Nothing happens without a listener or when canStartDownload returns
                        // false. Type 2 tracks are downloaded first with selectMusic true, so the
                        // selection is reported after the download succeeds.
                        if (musicActionListener != null && musicActionListener.canStartDownload()) {
                            if (2 == playingBean.type) {
                                // 点击下载音乐
                                downloadMusic(playingBean, true);
                            } else {
                                if (musicActionListener != null)
                                    musicActionListener.onMusicSelected(playingBean);
                            }
                        }
                    }
                    break;

            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }


        @Override
        public void onDragStart() {
            //开始拖动时暂停音乐的继续播放
            player.pause();
        }

        @Override
        public void onLeftProgressReleased(float p) {
            if ("MusicNetFragment".equals(fragmentName)) {
                StatUtil.onEvent(61011009, eventParams);
            } else if ("MusicSearchFragment".equals(fragmentName)) {
                StatUtil.onEvent(61011024, eventParams);
            }
            player.seekTo(p);
            playingBean.start = (int) p;
        }

        @Override
        public void onRightProgressReleased(float p) {
            if ("MusicNetFragment".equals(fragmentName)) {
                StatUtil.onEvent(61011009, eventParams);
            } else if ("MusicSearchFragment".equals(fragmentName)) {
                StatUtil.onEvent(61011024, eventParams);
            }
            float pos = p - currentHolder.controller.minProgressSteps;
            player.seekTo(pos);
            playingBean.end = (int) p;
        }
    }

    /**
     * With selectMusic true, success reports the bean to the listener; with false, the downloaded
     * local file is played.
     */
    public void downloadMusic(MusicBean musicBean, boolean selectMusic) {
        new MusicDownloadTask(this, musicBean, selectMusic).execute();
    }
}
