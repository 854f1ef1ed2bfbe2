/*
 * Lets the user pick a background track for a lyric video from a paged server list, hear it, then
 * download its audio and two cover images before moving on to video import. onCreate resets the
 * shared LyricVideoInstance, reads the theme id and tag from the intent and loads the first page.
 * Scrolling appends further pages, using the current list size as the offset. Tapping a row marks
 * it selected, plays it and tints the top-bar button; that button starts MusicDownloader, whose
 * callbacks fill LyricVideoInstance and open VideoImportActivity. A LyricCreateEvent on the event
 * bus closes the screen.
 */
package cn.galvivo.modules.lyric_video.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.utils.ActivityManagerUtils;
import app.config.AppConfig;
import cn.galvivo.modules.lyric_video.download.MusicDownloader;
import cn.galvivo.modules.lyric_video.model.LyricCreateEvent;
import cn.galvivo.modules.lyric_video.model.LyricVideoInstance;
import cn.galvivo.modules.lyric_video.model.MusicList;
import api.ApiClient;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.ui.view.v4.BaseItemAdapter;
import cn.galvivo.ui.view.v4.XBaseViewHolder;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.ui.view.v4.XBaseView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.FileUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.ToastUtil;

import cn.galvivo.util.ValidationUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectMusicFragmentActivity extends BaseActivity implements View.OnClickListener, MusicDownloader.DownloadListener {
    private TopBar topBar;
    private XBaseView<MusicList.MusicItem, MusicListAdapter.MusicItemHolder> musicListView;
    private MusicListAdapter listAdapter;
    private String themeId;//主题id
    private String musicTag;
    private MediaPlayer mediaPlayer;
    private RelativeLayout guideCover1;
    private RelativeLayout guideCover2;
    private ImageView guideItemImage;
    private ImageView guideKnowImage;
    private TextView guideNextText;
    private ImageView guideKnow1Image;

    /**
     * Both values travel as the extras "themeid" and "musictag", which onCreate reads back under
     * the same keys; when sameTask is false the launch goes through
     * ActivityManagerUtils.openInNewTask instead of a plain startActivity.
     */
    public static void start(Context context, boolean sameTask, String themeId, String musicTag) {
        Intent intent = new Intent(context, SelectMusicFragmentActivity.class);
        intent.putExtra("themeid", themeId);
        intent.putExtra("musictag", musicTag);
        if (sameTask) {
            context.startActivity(intent);
        } else {
            ActivityManagerUtils.openInNewTask(context, intent);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_music_fragment);
        // Shared LyricVideoInstance state is reset before this screen starts, since
        // onDownloadSuccess fills it again for the track chosen here.
        LyricVideoInstance.INS.clearCache();//清除缓存
        themeId = getIntent().getStringExtra("themeid");
        musicTag = getIntent().getStringExtra("musictag");

        // Registration pairs with the unregister in onDestroy; onMessageEvent only receives
        // LyricCreateEvent while the activity is registered.
        EventBus.getDefault().register(this);

        initViews();
        initMediaPlayer();
        // Because isRefresh is true, the request uses offset 0 whatever offset is passed.
        loadMusicList(true, 0);
    }

    private void initViews() {
        topBar = (TopBar) findViewById(R.id.top_bar);
        // The right button starts in a faded grey; onItemClick turns it red once a track is
        // chosen, and its click handler below does nothing until hasSelectedItem and selectedItem
        // are both set.
        topBar.setRightBtnTextColor(Color.parseColor("#80333333"));

        View headerView = getLayoutInflater().inflate(R.layout.header_view_music_list, null, false);

        musicListView = (XBaseView<MusicList.MusicItem, MusicListAdapter.MusicItemHolder>) findViewById(R.id.xbv_music_list);
        musicListView.getRecyclerView().setLayoutManager(new MyLinearLayoutManager(SelectMusicFragmentActivity.this, 1, false));
        listAdapter = new MusicListAdapter();
        musicListView.setUnifyListener(listAdapter);
        musicListView.setPullRefreshEnable(false);
        // The header takes adapter position 0, so each data row sits one position after its index
        // in the data list; selectItem relies on this offset.
        musicListView.getItemAdapter().addHeaderView(headerView, musicListView.getRecyclerView());
        topBar.getRightBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasSelectedItem && selectedItem != null) {
                    downloadSelectedMusic();
                }
            }
        });
        guideCover1 = (RelativeLayout) findViewById(R.id.rl_cover1);
        guideCover2 = (RelativeLayout) findViewById(R.id.rl_cover2);
        guideItemImage = (ImageView) findViewById(R.id.iv_guide_item);
        guideKnowImage = (ImageView) findViewById(R.id.iv_guide_know);
        guideNextText = (TextView) findViewById(R.id.tv_guide_next);
        guideKnow1Image = (ImageView) findViewById(R.id.iv_guide_know1);

        guideItemImage.setOnClickListener(SelectMusicFragmentActivity.this);
        guideKnowImage.setOnClickListener(SelectMusicFragmentActivity.this);
        guideNextText.setOnClickListener(SelectMusicFragmentActivity.this);
        guideKnow1Image.setOnClickListener(SelectMusicFragmentActivity.this);


        //显示初始化引导
        boolean isFirst = MyPreference.INSTANCE.getAttributeBoolean("video_music_guide", true);
        // The guide overlay shows while the "video_music_guide" preference is still true, which is
        // its default; onClick writes false at the guide's last step, so later visits skip it.
        if (isFirst) {
            guideCover1.setVisibility(View.VISIBLE);
            guideCover2.setVisibility(View.GONE);
        } else {
            guideCover1.setVisibility(View.GONE);
            guideCover2.setVisibility(View.GONE);
        }
    }

    /**
     * Downloads only when both cover paths and the m4a path are non-empty; otherwise the tap does
     * nothing and shows no message. One downloader is created lazily and reused, and its result
     * comes back through onDownloadSuccess or onDownloadFailed, both of which dismiss the progress
     * dialog.
     */
    private void downloadSelectedMusic() {
        String coverPath_1 = selectedItem.lyrics_image_path_1;
        String coverPath_2 = selectedItem.lyrics_image_path_2;
        String audioPath = selectedItem.m4a_path;
        boolean valid = ValidationUtils.isStringNotEmpty(coverPath_1) && ValidationUtils.isStringNotEmpty(audioPath) && ValidationUtils.isStringNotEmpty(coverPath_2);
        if (valid) {
            progressDialog = AppUtil.showProgressDialog(this, "正在下载...");
            if (musicDownloader == null) musicDownloader = new MusicDownloader();
            musicDownloader.setDownloadListener(this);
            musicDownloader.download(selectedItem);
        }
    }

    /**
     * A single player serves every preview; looping keeps the chosen track repeating until another
     * row is tapped or the screen stops.
     */
    private void initMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setLooping(true);
    }

    /**
     * stop and reset return the player to its idle state, which setDataSource requires even when a
     * track is already loaded. Preparation is asynchronous and start happens in onPrepared, so a
     * remote URL is buffered without blocking the main thread. An IOException from setDataSource
     * is only printed, and the player stays idle and silent.
     */
    private void playMusic(String musicUrlOrPath) {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }

        mediaPlayer.stop();
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(musicUrlOrPath);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                }
            });
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void loadMusicList(final boolean isRefresh, int offset) {
        // Requests pages of 20 tracks for themeId. For example, with 40 tracks already shown,
        // onLoadMore passes 40 as the offset.
        ApiClient.getInstance().getService().getMusicList(isRefresh ? 0 : offset, 20, themeId).enqueue(new Callback<MusicList>() {
            @Override
            public void onResponse(Call<MusicList> call, Response<MusicList> response) {
                // The matching refresh or load-more indicator is ended on success and on failure
                // alike. A refresh replaces the list, a load-more appends to it, and a null body
                // leaves the list unchanged.
                if (isRefresh) musicListView.finishRefresh();
                else musicListView.finishLoadMore();
                if (response.body() != null) {
                    if (isRefresh) {
                        musicListView.getItemAdapter().setData(response.body().audios);
                    } else {
                        musicListView.getItemAdapter().addData(response.body().audios);
                    }
                }
            }

            @Override
            public void onFailure(Call<MusicList> call, Throwable t) {
                if (isRefresh) musicListView.finishRefresh();
                else musicListView.finishLoadMore();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The preview is only paused here and nothing restarts it on return; the player is
        // released in onDestroy.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        //释放资源
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Cancels any download still running when the screen is destroyed.
        if (musicDownloader != null) musicDownloader.cancel();
    }

    /**
     * Any LyricCreateEvent closes this screen; the handler runs on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LyricCreateEvent event) {
        finish();
    }

    //----------------------------音乐列表部分---------------------------

    public class MusicListAdapter extends BaseItemAdapter<MusicList.MusicItem, MusicListAdapter.MusicItemHolder> {

        /**
         * Pull-to-refresh is disabled in initViews; if this is still invoked, it reloads from the
         * first page.
         */
        @Override
        public void onRefresh(boolean loadMore) {
            super.onRefresh(loadMore);
            loadMusicList(true, 0);
        }

        @Override
        public void onLoadMore(boolean loadMore) {
            super.onLoadMore(loadMore);
            // The offset is the number of tracks already held, or 0 when there is no list yet.
            int size = musicListView.getData() != null ? musicListView.getData().size() : 0;
            loadMusicList(false, size);
        }

        @Override
        public Context getContext() {
            return SelectMusicFragmentActivity.this;
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_music_fragment_layout;
        }

        @Override
        public MusicItemHolder createHolder(View v, boolean invalid) {
            return new MusicItemHolder(v, invalid);
        }

        @Override
        public void bindItem(final MusicItemHolder itemHolder, int datasPosition, final MusicList.MusicItem data, int dataSize) {

            //format音乐时长显示
            data.duration = new BigDecimal(data.duration).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            // The line above rounds duration half-up to one decimal and stores it back into the
            // item. For example, 183.46 becomes 183.5 and the row reads 183.5" followed by the
            // lyrics. onDownloadSuccess later copies this rounded value.
            itemHolder.lyricText.setText(data.duration + "\" " + data.lyrics);//音乐歌词
            itemHolder.artistText.setText(data.artist);//作者
            itemHolder.nameText.setText(data.name);//标题
            // The check image mirrors the item's isSelect flag, which selectItem keeps true for
            // exactly one item.
            itemHolder.selectImage.setSelected(data.isSelect);

            // The bottom spacer is visible only on the last data row.
            if (datasPosition == dataSize - 1) itemHolder.bottomView.setVisibility(View.VISIBLE);
            else itemHolder.bottomView.setVisibility(View.GONE);
        }

        @Override
        public void onItemClick(View v, MusicList.MusicItem data) {
            // Selection is recorded first because the playback choice below reads selectedItem.
            selectItem(data);//选择当前条目
            topBar.setRightBtnTextColor(Color.parseColor("#f55a45"));

            if (ValidationUtils.isStringNotEmpty(data.m4a_path)) {
                // The local file path is the external directory joined with the server's relative
                // m4a path. Its parent directory is created so the file can be written there.
                String localAudioPath = AppConfig.externalDir + selectedItem.m4a_path;
                FileUtil.mkParentDir(localAudioPath);

                // When MusicDownloader.needDownload, given the local path and the item's m4a_etag,
                // says the file must be fetched, the preview streams the resolved remote URL;
                // otherwise it plays the local file.
                boolean needDownload = MusicDownloader.needDownload(localAudioPath, selectedItem.m4a_etag);
                if (needDownload) {
                    playMusic(AppConfig.resolveUrl(data.m4a_path));
                } else {
                    playMusic(localAudioPath);
                }
            }
        }

        /**
         * Child views are looked up only when initView is true; otherwise every field stays null.
         */
        public class MusicItemHolder extends XBaseViewHolder {
            public TextView lyricText;//音乐歌词
            public TextView artistText;//作者
            public TextView nameText;//标题
            public ImageView selectImage;//选中标志
            private View topView;
            private View bottomView;

            public MusicItemHolder(View view, boolean initView) {
                super(view, initView);
                if (initView) {
                    lyricText = (TextView) view.findViewById(R.id.tv_lyric);
                    artistText = (TextView) view.findViewById(R.id.tv_arti);
                    nameText = (TextView) view.findViewById(R.id.tv_name);
                    selectImage = (ImageView) view.findViewById(R.id.iv_select);
                    topView = view.findViewById(R.id.view_top);
                    bottomView = view.findViewById(R.id.view_bottom);
                }
            }
        }
    }

    //网络下载相关
    private CustomProgressDialog progressDialog;
    private MusicDownloader musicDownloader;

    @Override
    public void onDownloadSuccess(final String destPath, final String originCoverPath, final String drawScreenCoverPath) {
        // Everything runs through the application handler, so the dialog, the LyricVideoInstance
        // fields and the next screen are all updated from that handler's thread.
        MyApplication.getHandler().post(new Runnable() {
            @Override
            public void run() {
                AppUtil.safeDismiss(progressDialog);
                LyricVideoInstance.INS.musicPath = destPath;
                LyricVideoInstance.INS.musicAlbumPath_1 = originCoverPath;
                LyricVideoInstance.INS.musicAlbumPath_2 = drawScreenCoverPath;
                LyricVideoInstance.INS.musicDuration = selectedItem.duration;
                BigDecimal b2 = new BigDecimal(LyricVideoInstance.INS.musicDuration);
                // Duration is rounded half-up to one decimal again; an already rounded 183.5 stays
                // 183.5.
                LyricVideoInstance.INS.musicDuration = b2.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

                // The video name is musicTag directly followed by the track's lyrics text.
                LyricVideoInstance.INS.videoName = musicTag + selectedItem.lyrics;
                LyricVideoInstance.INS.topOffset_1 = selectedItem.top_offset_1;
                LyricVideoInstance.INS.topOffset_2 = selectedItem.top_offset_2;

                ToastUtil.show(SelectMusicFragmentActivity.this, "下载成功");

                // VideoImportActivity opens in a new task because sameTask is false; this screen
                // stays open until a LyricCreateEvent closes it.
                VideoImportActivity.start(SelectMusicFragmentActivity.this, false, 0);
            }
        });
    }

    @Override
    public void onDownloadFailed() {
        // On failure only the dialog and a retry toast change; the selection is kept, so tapping
        // the button again retries the same track.
        MyApplication.getHandler().post(new Runnable() {
            @Override
            public void run() {
                AppUtil.safeDismiss(progressDialog);
                ToastUtil.show(SelectMusicFragmentActivity.this, "下载失败请重试");
            }
        });
    }

    //用户当前选择的item
    private boolean hasSelectedItem;
    /**
     * The track last tapped; selectedIndex is its position in the data list, or -1 when none is
     * selected.
     */
    private MusicList.MusicItem selectedItem;
    private int selectedIndex = -1;

    @Override
    public void onClick(View v) {
        // Either tap on the first guide cover moves to the second. Either tap on the second hides
        // both covers and stores false, so the guide never shows again.
        switch (v.getId()) {
            case R.id.iv_guide_item:
                guideCover1.setVisibility(View.GONE);
                guideCover2.setVisibility(View.VISIBLE);
                return;
            case R.id.iv_guide_know:
                guideCover1.setVisibility(View.GONE);
                guideCover2.setVisibility(View.VISIBLE);
                return;
            case R.id.tv_guide_next:
                MyPreference.INSTANCE.setAttributeBoolean("video_music_guide", false);
                guideCover1.setVisibility(View.GONE);
                guideCover2.setVisibility(View.GONE);
                return;
            case R.id.iv_guide_know1:
                MyPreference.INSTANCE.setAttributeBoolean("video_music_guide", false);
                guideCover1.setVisibility(View.GONE);
                guideCover2.setVisibility(View.GONE);
                return;
        }
    }

    /**
     * Clears every item's flag, repaints the previously selected row, then marks and repaints the
     * new one, adding 1 to each index for the header. For example, choosing the item at data index
     * 3 notifies adapter position 4. If the item is not in the list, its index is -1 and no new
     * row is repainted.
     */
    private void selectItem(MusicList.MusicItem item) {
        //1.取消所有item的选中状态
        List<MusicList.MusicItem> datas = musicListView.getData();
        if (datas != null && !datas.isEmpty()) {
            for (MusicList.MusicItem data : datas) {
                data.isSelect = false;
            }
        }
        //2.刷新之前选中项和当前选中项（+1 跳过列表头）
        if (selectedIndex >= 0) {
            musicListView.getItemAdapter().notifyItemChanged(selectedIndex + 1);
        }
        item.isSelect = true;
        hasSelectedItem = true;
        selectedItem = item;
        selectedIndex = datas.indexOf(item);
        if (selectedIndex >= 0) {
            musicListView.getItemAdapter().notifyItemChanged(selectedIndex + 1);
        }
    }
}
