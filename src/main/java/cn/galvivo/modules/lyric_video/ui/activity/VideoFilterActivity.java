/*
 * Lets the user preview the imported clip with a chosen colour filter while the selected music
 * plays, and saves the first rendered frame as a JPEG cover. onCreate finishes at once if the
 * video file is missing. Otherwise it builds one FilterItem per renderer filter, creates the
 * MediaPlayer, wires the views, then sets up the GL context and renderer and starts the music.
 * initMediaPlayer and initViews must run before initPlayer, because initPlayer uses both
 * mediaPlayer and previewView. Tapping a thumbnail stores its position in LyricVideoInstance and
 * sends the filter to the renderer; "complete" opens VideoRepleaseActivity, and a LyricCreateEvent
 * closes this screen.
 */
package cn.galvivo.modules.lyric_video.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.application.BaseFullScreenActivity;
import cn.galvivo.utils.ActivityManagerUtils;
import app.config.AppConfig;
import cn.galvivo.modules.album_new.util.StudioEcglManager;
import cn.galvivo.modules.lyric_video.model.LyricCreateEvent;
import cn.galvivo.modules.lyric_video.model.LyricVideoInstance;
import cn.galvivo.modules.lyric_video.ui.view.PreviewTextureView;
import cn.galvivo.modules.lyric_video.ui.view.VideoRenderer;
import cn.galvivo.renderer.gl.GlUtil;
import cn.galvivo.renderer.glkit.EcglContext;
import cn.galvivo.renderer.glkit.EcglContextManager;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.util.ImageUtil;
import cn.galvivo.util.MyPreference;

import cn.galvivo.utilcode.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoFilterActivity extends BaseFullScreenActivity implements View.OnClickListener, PreviewTextureView.PreviewListener {

    private RecyclerView filterList;
    private PreviewTextureView previewView;
    private FilterAdapter filterAdapter;
    private ImageView backButton;
    private TextView completeButton;

    private MediaPlayer mediaPlayer;

    private EcglContext renderContext;

    private ArrayList<FilterItem> filterItems;
    /**
     * Built from the millisecond time when the activity is constructed, so each instance gets a
     * new name and onFirstFrame normally finds no file there yet.
     */
    private String coverImagePath = AppConfig.tmpDir + System.currentTimeMillis() + ".jpg";
    /**
     * Cleared by the first onResume. Later resumes restart the preview and music that onStop
     * paused.
     */
    private boolean isFirstResume = true;
    private RelativeLayout cover1Layout;
    private RelativeLayout cover2Layout;
    private ImageView guideFingerView;
    private ImageView guideKnowView;
    /**
     * Read once in initViews and never updated after the guide is dismissed, so filter taps also
     * check cover1Layout's visibility before advancing the guide.
     */
    private boolean showGuide;
    private ImageView guideKnow1View;
    private TextView guideShareView;
    /**
     * The preference defaults to true, so the guide shows until the user taps one of the two final
     * dismiss controls.
     */
    private String guidePrefKey = "video_fliter_guide";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the early finish below; onDestroy unregisters it in every case.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_video_filter);

        if (!FileUtils.isFileExists(LyricVideoInstance.INS.videoPath)) {
            finish();
            return;
        }

        // Publishes the cover path before the file exists; onFirstFrame writes it later, and
        // VideoRepleaseActivity loads it as its background.
        LyricVideoInstance.INS.imageCoverpath = coverImagePath;
        initFilters();
        initMediaPlayer();
        initViews();
        initPlayer();

    }

    /**
     * Adds items in enum declaration order, so list position equals the filter's ordinal and
     * matches the thumbnail order in onBindViewHolder. No item starts selected, so no tag shows
     * until the first tap.
     */
    private void initFilters() {
        filterItems = new ArrayList<>();
        for (int i = 0; i < VideoRenderer.Filter.values().length; i++) {
            FilterItem item = new FilterItem();
            item.filter = VideoRenderer.Filter.values()[i];
            item.selected = false;
            filterItems.add(item);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LyricCreateEvent event) {
        finish();
    }

    private void initViews() {
        backButton = findViewById(R.id.iv_back);
        completeButton = findViewById(R.id.tv_complate);

        filterList = findViewById(R.id.rcy_filters);
        filterList.setLayoutManager(new MyLinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        previewView = findViewById(R.id.ptv_play);
        backButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        // Routes onFirstFrame and onFrameLooped from the preview to this activity.
        previewView.setmPriviewCallback(this);

        filterAdapter = new FilterAdapter();
        filterList.setAdapter(filterAdapter);

        cover1Layout = findViewById(R.id.rl_cover1);
        cover2Layout = findViewById(R.id.rl_cover2);
        guideFingerView = findViewById(R.id.iv_guide_finger);
        guideKnowView = findViewById(R.id.iv_guide_know);
        guideKnow1View = findViewById(R.id.iv_guide_know1);
        guideShareView = findViewById(R.id.tv_guide_share);

        guideFingerView.setOnClickListener(this);
        guideKnowView.setOnClickListener(this);
        guideKnow1View.setOnClickListener(this);
        guideShareView.setOnClickListener(this);

        // Cover 1 is the first guide step; cover 2 only appears after the user advances from it.
        showGuide = MyPreference.INSTANCE.getAttributeBoolean(guidePrefKey, true);
        if (showGuide) {
            cover1Layout.setVisibility(View.VISIBLE);
            cover2Layout.setVisibility(View.GONE);
        }
        else {
            cover1Layout.setVisibility(View.GONE);
            cover2Layout.setVisibility(View.GONE);
        }
    }

    /**
     * The GL context manager lives in the StudioEcglManager singleton and is created only once.
     * Later screens reuse it and only fetch a new context for their own preview.
     */
    private void initPlayer() {
        if (StudioEcglManager.INS.ecglContextManager == null) {
            StudioEcglManager.INS.ecglContextManager = new EcglContextManager();
            StudioEcglManager.INS.sharedContext = StudioEcglManager.INS.ecglContextManager.createSharedContext();
            // The two init calls below run while this 1x1 shared context is current.
            StudioEcglManager.INS.sharedContext.setSize(1, 1);
            StudioEcglManager.INS.sharedContext.makeCurrent();
            GlUtil.init();
            cn.galvivo.renderer.base.RendererInitializer.init();
        }
        renderContext = StudioEcglManager.INS.ecglContextManager.getContext();

        previewView.setECGLContext(renderContext);

        // The same isWidthLarge flag also picks the offset a few lines down, so album image _1
        // always pairs with topOffset_1, and _2 with topOffset_2.
        if (LyricVideoInstance.INS.isWidthLarge) {
            previewView.getVideoRenderer().setImagePath(LyricVideoInstance.INS.musicAlbumPath_1);
        }
        else {
            previewView.getVideoRenderer().setImagePath(LyricVideoInstance.INS.musicAlbumPath_2);
        }
        previewView.getVideoRenderer().setVideoPath(LyricVideoInstance.INS.videoPath);
        previewView.getVideoRenderer().setStartTime(LyricVideoInstance.INS.videoStart);
        previewView.getVideoRenderer().setEndTime(LyricVideoInstance.INS.videoEnd);
        // Turns degrees into negated quarter turns: 90 gives -1, 180 gives -2, 0 gives 0.
        previewView.getVideoRenderer().setRotation(-LyricVideoInstance.INS.rotateDegree / 90);
        if (LyricVideoInstance.INS.isWidthLarge) {
            previewView.getVideoRenderer().setOffsetY(LyricVideoInstance.INS.topOffset_1);
        }
        else {
            previewView.getVideoRenderer().setOffsetY(LyricVideoInstance.INS.topOffset_2);
        }
        // The render size is fixed at 720x960, whatever the source video size.
        previewView.getVideoRenderer().setWidth(720);
        previewView.getVideoRenderer().setHeight(960);
        previewView.requestRedraw();

        // Music starts only after the renderer is set up; onFrameLooped later rewinds it whenever
        // the preview loops.
        playMusic(LyricVideoInstance.INS.musicPath);
    }

    private void initMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

    }

    /**
     * Stop and reset put the player back in the idle state that setDataSource needs. prepare runs
     * synchronously on the calling thread. An IOException is only logged, so the preview keeps
     * running with no music.
     */
    private void playMusic(String path) {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        mediaPlayer.stop();
        mediaPlayer.reset();

        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.start();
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
        // Kept on while this screen is in the foreground; onStop clears it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Playback already starts in onCreate; only resume on later calls
        if (!isFirstResume) {
            if (previewView != null)
                previewView.resume();

            if(mediaPlayer != null) {
                mediaPlayer.start();
            }
        }
        else {
            isFirstResume = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Pauses both outputs together so they stay paired; onResume starts both again.
        if (mediaPlayer.isPlaying())
            mediaPlayer.pause();
        if (previewView != null)
            previewView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

        // Stop and release are wrapped because stop throws if the player is in a state that does
        // not allow it; the failure is only logged.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (previewView != null)
            previewView.release();
    }

    public static void start(Context context, boolean clearTask) {
        Intent intent = new Intent(context, VideoFilterActivity.class);
        // With clearTask the activity opens through ActivityManagerUtils in a new task; otherwise
        // it is a normal start from the given context.
        if (clearTask)
            ActivityManagerUtils.openInNewTask(context, intent);
        else
            context.startActivity(intent);
    }

    // The preview restarted from the beginning, so restart the music too
    @Override
    public void onFrameLooped(PreviewTextureView textureView) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(0);
        }
    }

    @Override
    public void onFirstFrame() {
        // Captures the preview as a JPEG at quality 80 only when the file is missing, so a
        // repeated callback leaves the first saved cover in place.
        if (previewView != null) {
            File file = new File(coverImagePath);
            if (!file.exists()) {
                Bitmap bitmap = previewView.getBitmap();
                ImageUtil.INS.saveBitmapToFile(bitmap, coverImagePath, 80);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back: {
                finish();
                break;
            }
            case R.id.tv_complate: {
                VideoRepleaseActivity.start(this, false);
                break;
            }
            // The finger and the first "know" control both move the guide from step one to step
            // two without saving anything.
            case R.id.iv_guide_finger: {
                cover1Layout.setVisibility(View.GONE);
                cover2Layout.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.iv_guide_know: {
                cover1Layout.setVisibility(View.GONE);
                cover2Layout.setVisibility(View.VISIBLE);
                break;
            }

            // The final two controls hide both overlays and store false, so the guide does not
            // show again.
            case R.id.iv_guide_know1: {
                cover1Layout.setVisibility(View.GONE);
                cover2Layout.setVisibility(View.GONE);
                MyPreference.INSTANCE.setAttributeBoolean(guidePrefKey, false);
                break;
            }
            case R.id.tv_guide_share: {
                cover1Layout.setVisibility(View.GONE);
                cover2Layout.setVisibility(View.GONE);
                MyPreference.INSTANCE.setAttributeBoolean(guidePrefKey, false);
                break;
            }
        }
    }

    class FilterAdapter extends RecyclerView.Adapter<FilterViewHolder> {
        @Override
        public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(VideoFilterActivity.this).inflate(R.layout.item_video_filter, parent, false);
            return new FilterViewHolder(view);
        }

        @Override
        public void onBindViewHolder(FilterViewHolder holder, final int position) {
            final FilterItem item = filterItems.get(position);
            holder.descText.setText(item.filter.name);

            // Only positions 0 to 5 have thumbnail drawables, in the enum order built by
            // initFilters.
            if (position == 0) {
                holder.coverView.setImageResource(R.drawable.video_filter_def);
            }
            else if (position == 1) {
                holder.coverView.setImageResource(R.drawable.video_filter_1);
            }
            else if (position == 2) {
                holder.coverView.setImageResource(R.drawable.video_filter_2);
            }
            else if (position == 3) {
                holder.coverView.setImageResource(R.drawable.video_filter_3);
            }
            else if (position == 4) {
                holder.coverView.setImageResource(R.drawable.video_filter_4);
            }
            else if (position == 5) {
                holder.coverView.setImageResource(R.drawable.video_filter_5);
            }

            // Selected rows show the tag and white 17sp text; the others show translucent white
            // (alpha 0x99) at 15sp.
            if (item.selected) {
                holder.tagView.setVisibility(View.VISIBLE);
                holder.descText.setTextColor(Color.WHITE);
                holder.descText.setTextSize(17);
            }
            else {
                holder.tagView.setVisibility(View.GONE);
                holder.descText.setTextColor(Color.parseColor("#99ffffff"));
                holder.descText.setTextSize(15);
            }

            // The listener captures this bind's item and position. selectFilter rebinds every row,
            // so the captured values are refreshed each time.
            holder.coverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectFilter(item);
                    // Position equals the filter ordinal, so this index identifies the same filter
                    // the renderer now uses.
                    LyricVideoInstance.INS.videoFilterIndex = position;
                    if (showGuide) {
                        // Tapping a filter during step one of the guide counts as finishing that
                        // step.
                        if (cover1Layout.getVisibility() == View.VISIBLE) {
                            cover1Layout.setVisibility(View.GONE);
                            cover2Layout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return filterItems.size();
        }
    }

    /**
     * Clears every flag and then sets one, so at most one item is ever selected.
     * notifyDataSetChanged redraws the whole strip, then the renderer gets the new filter and a
     * redraw.
     */
    private void selectFilter(FilterItem filterItem) {
        for (FilterItem item : filterItems) {
            item.selected = false;
        }
        filterItem.selected = true;
        filterAdapter.notifyDataSetChanged();

        previewView.getVideoRenderer().setFilter(filterItem.filter);
        previewView.requestRedraw();
    }

    class FilterViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverView;
        public ImageView tagView;
        public TextView descText;

        public FilterViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iv_pic);
            tagView = itemView.findViewById(R.id.iv_tag);
            descText = itemView.findViewById(R.id.tv_desc);
        }
    }

    class FilterItem {
        VideoRenderer.Filter filter;
        boolean selected;
    }
}
