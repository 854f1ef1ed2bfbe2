/*
 * Shows a full-screen preview of a story held in the shared StoryDataPool singleton and lets the
 * user change its filter, per-photo duration, topic and music before sharing. Each edit writes the
 * choice into every StoryItem or into the pool's topic and music fields, then calls
 * restartPreview. That method clears the player, sizes its view from a 720x1280 frame and the
 * screen, and reloads it with editor JSON from StoryRequestBuilder. Topic and music choices come
 * back from other screens as EventBus events, so the activity registers in onCreate and
 * unregisters in onDestroy. Playback is paused in onStop and resumed in onStart only once the
 * player's texture is available.
 */
package cn.galvivo.modules.story.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.story.model.bean.StoryDataPool;
import cn.galvivo.modules.story.model.bean.StoryItem;
import cn.galvivo.modules.story.model.event.StoryAudioEvent;
import cn.galvivo.modules.story.model.event.StoryTopicEvent;
import cn.galvivo.modules.story.ui.views.StoryPreviewPlayerView;
import cn.galvivo.renderer.PreviewPlayer;
import cn.galvivo.ui.activity.MultiMusicNewActivity;
import cn.galvivo.util.FileMd5Util;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import analytics2.StatUtil;
import app.story.StoryRequestBuilder;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import navigation.PushJumpHandler;

public class StoryPreviewActivity extends BaseActivity implements View.OnClickListener, StoryPreviewPlayerView.SurfaceListener {

    public ImageView hiddenButton;
    public ImageView photoEditButton;
    public ImageView audioEditButton;
    public ImageView closeButton;
    public ImageView filterButton;
    public TextView speedOneTextView;
    public TextView speedTwoTextView;
    public TextView speedThreeTextView;
    public TextView speedFourTextView;
    public LinearLayout bottomPanel;

    public RecyclerView filterList;
    /**
     * Built once by initFilters. At most one entry has selected set: onCreate marks only the first
     * match, and applyFilter clears all entries before marking one.
     */
    public List<FilterItem> filters;
    public FilterAdapter filterAdapter;

    public RelativeLayout menuPanel;

    public TextView topicText;
    public TextView shareText;

    public StoryPreviewPlayerView previewPlayer;
    /**
     * Set only when onStop pauses the player, and cleared only when onStart actually resumes it.
     * If the texture is not ready, the flag stays true so a later onStart can try again.
     */
    public boolean playbackPaused;
    /**
     * One-shot guard for openShare. This class clears it on the first share tap and never sets it
     * back, so this activity instance opens the share screen at most once.
     */
    public boolean shareAllowed = true;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before anything else, so topic and audio events posted while the picker
        // screens are on top reach this instance.
        EventBus.getDefault().register(this);
        setContentView(2131558790);
        getWindow().addFlags(1024);
        getWindow().addFlags(128);
        initFilters();
        StoryDataPool dataPool = StoryDataPool.INSTANCE;
        // The first item's filter stands for the whole story. storyItems must hold at least one
        // item here, or get(0) throws.
        String fs = dataPool.storyItems.get(0).filter;
        // The filter is lower-cased and copied to every item so all items agree and match the
        // lower-case names in filters. For example, "Hudson" becomes "hudson" on every item, and
        // the "hudson" entry is then marked.
        if (ValidationUtils.isStringNotEmpty(fs)) {
            fs = fs.toLowerCase();
            for (StoryItem storyItem : dataPool.storyItems) storyItem.filter = fs;
        }
        // If fs is empty, null or unknown, nothing matches and no filter shows a check mark.
        Iterator filterIterator = this.filters.iterator();
        while (filterIterator.hasNext()) {
            FilterItem f = (FilterItem) filterIterator.next();
            if (f.name.toLowerCase().equals(fs)) {
                f.selected = true;
                break;
            }
        }
        // Order matters here. initView builds the adapter, which reads filters, so initFilters
        // must run first. startPreview needs the previewPlayer that initView finds.
        initView();
        startPreview();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released before the activity unregisters. The null check skips release if
        // the view was never bound.
        PreviewPlayer e = previewPlayer;
        if (e != null) e.destroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (playbackPaused) {
            StoryPreviewPlayerView playerView = previewPlayer;
            // If the texture is not available yet, resume is skipped. surfaceTextureAvailable
            // rebuilds the preview later through refreshPreview.
            if (playerView != null && playerView.getIsTextureAvailable()) {
                previewPlayer.resume();
                playbackPaused = false;
            }
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        PreviewPlayer e = previewPlayer;
        if (e != null) {
            e.pause();
            playbackPaused = true;
        }

    }

    /**
     * Binds every control to onClick and hides the photo and audio buttons when the pool disables
     * them. It then preselects the speed label that matches the first positive duration among the
     * story items.
     */
    public final void initView() {
        closeButton = findViewById(R.id.iv_close);
        photoEditButton = findViewById(R.id.iv_photo);
        filterButton = findViewById(R.id.iv_filter);
        audioEditButton = findViewById(R.id.iv_audio);
        hiddenButton = findViewById(R.id.iv_hidden);
        StoryDataPool dataPool = StoryDataPool.INSTANCE;
        // INVISIBLE keeps the layout in place, and onClick checks for INVISIBLE to ignore taps on
        // these buttons.
        if (dataPool.photo_edit_disable) photoEditButton.setVisibility(View.INVISIBLE);
        if (dataPool.audio_edit_disable) audioEditButton.setVisibility(View.INVISIBLE);
        topicText = findViewById(R.id.tv_topic);
        shareText = findViewById(R.id.tv_share);
        previewPlayer = findViewById(R.id.videoPlayer);
        menuPanel = findViewById(R.id.view_content_panel);
        menuPanel.setVisibility(View.GONE);
        bottomPanel = findViewById(R.id.layout_bottom);
        filterList = findViewById(R.id.filter_list);
        speedOneTextView = findViewById(R.id.tv_speed1);
        speedTwoTextView = findViewById(R.id.tv_speed2);
        speedThreeTextView = findViewById(R.id.tv_speed3);
        speedFourTextView = findViewById(R.id.tv_speed4);
        filterList.setLayoutManager(new MyLinearLayoutManager(this, 0, false));
        filterAdapter = new FilterAdapter();
        filterList.setAdapter(filterAdapter);
        closeButton.setOnClickListener(this);
        photoEditButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        audioEditButton.setOnClickListener(this);
        hiddenButton.setOnClickListener(this);
        shareText.setOnClickListener(this);
        previewPlayer.setOnClickListener(this);
        speedOneTextView.setOnClickListener(this);
        speedTwoTextView.setOnClickListener(this);
        speedThreeTextView.setOnClickListener(this);
        speedFourTextView.setOnClickListener(this);
        previewPlayer.setSurfaceListener(this);
        hiddenButton.setVisibility(View.GONE);
        topicText.setText(dataPool.topic);
        topicText.setOnClickListener(this);
        // Stays 0 when the list is empty or no item has a positive duration, so no speed label is
        // selected.
        float duration = 0.0F;
        if (ValidationUtils.isCollectionNotEmpty(dataPool.storyItems)) {
            for(StoryItem storyItem : dataPool.storyItems) {
                if (storyItem.duration > 0.0F) {
                    duration = storyItem.duration;
                    break;
                }
            }
        }

        // Maps durations to labels: 2 selects speed4, 3 selects speed3, 5 selects speed2 and 7
        // selects speed1. These are the same literals changeSpeed stores, so exact float
        // comparison holds. Any other value, such as 4.0, leaves every label unselected.
        if (duration == 2.0F) {
            speedFourTextView.setSelected(true);
        } else if (duration == 3.0F) {
            speedThreeTextView.setSelected(true);
        } else if (duration == 5.0F) {
            speedTwoTextView.setSelected(true);
        } else if (duration == 7.0F) {
            speedOneTextView.setSelected(true);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.iv_audio:
                // A button made invisible by the pool only records the click and returns, so
                // disabled editing cannot be opened.
                if (audioEditButton.getVisibility() == View.INVISIBLE) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                menuPanel.setVisibility(View.GONE);
                // The panel closes before the music picker opens. Its choice comes back as a
                // StoryAudioEvent.
                MultiMusicNewActivity.showActivity(this, 0, null, null, "story");
                break;
            case R.id.iv_filter:
                if (filterButton.getVisibility() == View.INVISIBLE) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                // The filter and photo buttons share menuPanel and switch between the filter list
                // and the bottom panel.
                menuPanel.setVisibility(View.VISIBLE);
                bottomPanel.setVisibility(View.GONE);
                filterList.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_photo:
                if (photoEditButton.getVisibility() == View.INVISIBLE) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                menuPanel.setVisibility(View.VISIBLE);
                bottomPanel.setVisibility(View.VISIBLE);
                filterList.setVisibility(View.GONE);
                break;
            case R.id.tv_share:
                openShare();
                break;
            case R.id.tv_speed4:
                // A tap on the speed already selected is ignored, which avoids a needless preview
                // rebuild.
                if (!speedFourTextView.isSelected()) changeSpeed(speedFourTextView, 2.0F);
                break;
            case R.id.tv_speed3:
                if (!speedThreeTextView.isSelected()) changeSpeed(speedThreeTextView, 3.0F);
                break;
            case R.id.tv_speed2:
                if (!speedTwoTextView.isSelected()) changeSpeed(speedTwoTextView, 5.0F);
                break;
            case R.id.tv_speed1:
                if (!speedOneTextView.isSelected()) changeSpeed(speedOneTextView, 7.0F);
                break;
            case R.id.tv_topic:
                // The topic can change only while the pool's isFollow is false. The picked topic
                // comes back as a StoryTopicEvent.
                if (!StoryDataPool.INSTANCE.isFollow) {
                    StoryTopicListActivity.showActivity(this, false);
                }
                break;
            case R.id.videoPlayer:
                menuPanel.setVisibility(View.GONE);
                break;
            case R.id.iv_close:
                onBackPressed();
                break;
            case R.id.iv_hidden:
                restartPreview();
        }
        // Every case that does not return early reaches this single tracking call.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Logs an analytics event carrying the pool's duration, then opens the share screen. A JSON
     * failure is only logged and does not stop the screen from opening.
     */
    public final void openShare() {
        if (shareAllowed) {
            shareAllowed = false;
            JSONObject data = new JSONObject();
            try {
                data.put("duration", StoryDataPool.INSTANCE.duration);
                StatUtil.onEvent(184, data);
            } catch (JSONException e) {
                LogUtil.e(e);
            }
            StoryVideoShareActivity.showActivity(this, false);
        }

    }

    /**
     * Returns the live list, not a copy. The adapter uses it, so it sees every selection change.
     */
    public static List getFilters(StoryPreviewActivity storyPreviewActivity) {
        return storyPreviewActivity.filters;
    }

    public static void selectFilter(StoryPreviewActivity storyPreviewActivity, FilterItem fi) {
        storyPreviewActivity.applyFilter(fi);
    }

    /**
     * Clears every selection, marks fi and redraws the whole list. It then writes fi.name to every
     * story item and rebuilds the preview. The names from initFilters are already lower case,
     * which keeps them consistent with the lower-casing in onCreate.
     */
    public final void applyFilter(FilterItem fi) {
        for (Object filte: filters) {
            ((FilterItem)filte).selected = false;
        }
        fi.selected = true;
        filterAdapter.notifyDataSetChanged();
        StoryDataPool dataPool = StoryDataPool.INSTANCE;
        if (ValidationUtils.isCollectionNotEmpty(dataPool.storyItems)) {
            for(StoryItem storyItem : dataPool.storyItems) {
                storyItem.filter = fi.name;
            }
        }
        refreshPreview();
    }

    /**
     * Builds the fixed list of eleven filters in display order. name is the key stored in
     * StoryItem.filter and matched in onCreate, label is the displayed text and iconRes is the
     * thumbnail.
     */
    public final void initFilters() {
        filters = new ArrayList<>();
        FilterItem filterItem = new FilterItem();
        filterItem.name = "original";
        filterItem.label = "原图";
        filterItem.iconRes = 2131233819;
        filters.add(filterItem);
        FilterItem filterItem1 = new FilterItem();
        filterItem1.name = "hudson";
        filterItem1.label = "电影";
        filterItem1.iconRes = 2131231797;
        filters.add(filterItem1);
        FilterItem filterItem2 = new FilterItem();
        filterItem2.name = "earlybird";
        filterItem2.label = "记忆";
        filterItem2.iconRes = 2131231514;
        filters.add(filterItem2);
        FilterItem filterItem3 = new FilterItem();
        filterItem3.name = "hefe";
        filterItem3.label = "复古";
        filterItem3.iconRes = 2131231750;
        filters.add(filterItem3);
        FilterItem filterItem4 = new FilterItem();
        filterItem4.name = "sutro";
        filterItem4.label = "旧时光";
        filterItem4.iconRes = 2131234986;
        filters.add(filterItem4);
        FilterItem filterItem5 = new FilterItem();
        filterItem5.name = "brannan";
        filterItem5.label = "淡雅";
        filterItem5.iconRes = 2131231308;
        filters.add(filterItem5);
        FilterItem filterItem6 = new FilterItem();
        filterItem6.name = "valencia";
        filterItem6.label = "和风";
        filterItem6.iconRes = 2131235343;
        filters.add(filterItem6);
        FilterItem filterItem7 = new FilterItem();
        filterItem7.name = "nashville";
        filterItem7.label = "甜蜜";
        filterItem7.iconRes = 2131233733;
        filters.add(filterItem7);
        FilterItem filterItem8 = new FilterItem();
        filterItem8.name = "lomo";
        filterItem8.label = "色彩";
        filterItem8.iconRes = 2131233510;
        filters.add(filterItem8);
        FilterItem filterItem9 = new FilterItem();
        filterItem9.name = "inkwell";
        filterItem9.label = "黑白";
        filterItem9.iconRes = 2131232498;
        filters.add(filterItem9);
        FilterItem filterItem10 = new FilterItem();
        filterItem10.name = "xproll";
        filterItem10.label = "lomo";
        filterItem10.iconRes = 2131235455;
        filters.add(filterItem10);
    }


    /**
     * Both startPreview and refreshPreview delegate here, so every edit fully rebuilds the
     * preview.
     */
    public final void startPreview() {
        restartPreview();
    }

    public final void refreshPreview() {
        restartPreview();
    }

    /**
     * The steps run in order: clear the old player state, size the view, apply the editor config,
     * then reload.
     */
    public final void restartPreview() {
        previewPlayer.destroy();
        JSONObject editor = new JSONObject();
        JSONObject size = new JSONObject();
        try {
            size.put("w", 720);
            size.put("h", 1280);
            editor.put("size", size);
        } catch (JSONException e) {
            LogUtil.e(e);
        }

        resizePreview(editor);
        cn.galvivo.renderer.library.json.JsonValue editorJson = StoryRequestBuilder.buildEditorJson();
        previewPlayer.applyUserConfig(editorJson);
        previewPlayer.reloadPreview();
    }

    /**
     * Reads w and h from "size" and falls back to 720x1280 on any exception, such as a missing
     * key. Example: the frame ratio is 1280/720, about 1.778. On a 1080x2340 screen (ratio about
     * 2.17, above 1.3) the view becomes 1080 wide and 1920 high. Screens with a ratio between 1.3
     * and 1.778 get a view taller than the screen.
     */
    public final void resizePreview(JSONObject editor) {
        int width;
        int height;

        try {
            JSONObject previewMaxSize = editor.getJSONObject("size");
            width = previewMaxSize.getInt("w");
            height = previewMaxSize.getInt("h");
        } catch (Exception e) {
            LogUtil.e(e);
            width = 720;
            height = 1280;
        }

        int screenWidth = MyApplication.getScreenSize().width();
        int screenHeight = MyApplication.getScreenSize().height();
        float previewAspectRatio = (float)height * 1.0F / (float)width;
        float screenAspectRatio = (float)screenHeight * 1.0F / (float)screenWidth;
        int previewWidth;
        int previewHeight;
        // Tall screens fit the preview to the screen width, others to the screen height.
        if ((double)screenAspectRatio > 1.3D) {
            previewWidth = screenWidth;
            previewHeight = (int)((float)screenWidth * previewAspectRatio);
        } else {
            previewHeight = screenHeight;
            previewWidth = (int)((float)screenHeight / previewAspectRatio);
        }

        // The cast requires the player's parent to be a RelativeLayout. Any other parent throws
        // ClassCastException.
        RelativeLayout.LayoutParams renderParams = (RelativeLayout.LayoutParams)previewPlayer.getLayoutParams();
        renderParams.width = previewWidth;
        renderParams.height = previewHeight;
        previewPlayer.setLayoutParams(renderParams);
    }


    /**
     * The preview is rebuilt each time the player reports a new texture. Losing the texture needs
     * no action here.
     */
    @Override
    public void surfaceTextureAvailable() {
        refreshPreview();
    }

    @Override
    public void surfaceTextureDestroyed() {
    }

    /**
     * Makes the four speed labels act as radio buttons. The value is stored both as photo speed
     * and as item duration, so initView selects the same label next time. Example: tapping
     * tv_speed2 passes 5.0, every item gets duration 5.0, and the preview reloads.
     */
    public final void changeSpeed(View view, float speed) {
        speedOneTextView.setSelected(false);
        speedTwoTextView.setSelected(false);
        speedThreeTextView.setSelected(false);
        speedFourTextView.setSelected(false);
        view.setSelected(true);
        StoryDataPool dataPool = StoryDataPool.INSTANCE;
        if (ValidationUtils.isCollectionNotEmpty(dataPool.storyItems)) {
            for(StoryItem storyItem : dataPool.storyItems) {

                // Items without a storyPhoto still get the new duration.
                if (storyItem.storyPhoto != null) {
                    storyItem.storyPhoto.speed = speed;
                }
                storyItem.duration = speed;
            }
        }
        refreshPreview();
    }

    /**
     * Runs on the main thread because it updates topicText. A title "travel" becomes "#travel#".
     * parseInt throws NumberFormatException if the id is not a decimal integer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StoryTopicEvent storyTopicEvent) {
        StoryDataPool dataPool = StoryDataPool.INSTANCE;
        dataPool.topic = "#" + storyTopicEvent.title + "#";
        dataPool.story_id = Integer.parseInt(storyTopicEvent.id);
        topicText.setText(dataPool.topic);
    }

    /**
     * Copies the track's name, url and artist. Type 2 is stored with a path resolved from
     * audio_path and with the etag from the event. Any other type is stored as a local file whose
     * etag is an MD5 computed from that path.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StoryAudioEvent storyAudioEvent) {
        StoryDataPool dataPool = StoryDataPool.INSTANCE;
        dataPool.storyMusic.musicName = storyAudioEvent.musicBean.name;
        dataPool.storyMusic.url = storyAudioEvent.musicBean.audio_url;
        dataPool.storyMusic.artist = storyAudioEvent.musicBean.artist;
        if (storyAudioEvent.musicBean.type == 2) {
            dataPool.storyMusic.type = "could";
            dataPool.storyMusic.localPath = FilePathUtil.resolvePath(storyAudioEvent.musicBean.audio_path);
            dataPool.storyMusic.couldPath = storyAudioEvent.musicBean.audio_path;
            dataPool.storyMusic.etag = storyAudioEvent.musicBean.audio_etag;
        } else {
            dataPool.storyMusic.type = "local";
            String path = storyAudioEvent.musicBean.audio_path;
            dataPool.storyMusic.localPath = path;
            dataPool.storyMusic.etag = FileMd5Util.computeMd5(path);
        }

        // An empty or reversed range, such as start 5 and end 5, is replaced by the pair 0 and -1.
        // Only a range with end greater than start is kept.
        if (storyAudioEvent.musicBean.end <= storyAudioEvent.musicBean.start) {
            dataPool.storyMusic.start = 0.0F;
            dataPool.storyMusic.end = -1.0F;
        } else {
            dataPool.storyMusic.start = storyAudioEvent.musicBean.start;
            dataPool.storyMusic.end = storyAudioEvent.musicBean.end;
        }
        refreshPreview();
    }

    /**
     * With newTask, the intent goes through PushJumpHandler.launchIntent instead of a plain
     * startActivity.
     */
    public static void showActivity(Context context, boolean newTask) {
        Intent intent = new Intent(context, StoryPreviewActivity.class);
        if (newTask) {
            PushJumpHandler.launchIntent(context, intent);
        } else {
            context.startActivity(intent);
        }
    }


    /**
     * One filter row: name is the key stored on story items, label is the shown text, iconRes is
     * the thumbnail and selected drives the check mark.
     */
    public static class FilterItem {
        public String name;
        public String label;
        public int iconRes;
        public boolean selected;
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverImage;
        public ImageView checkMark;
        public TextView nameText;

        public FilterViewHolder(View view) {
            super(view);
            this.coverImage = view.findViewById(R.id.iv_filter);
            this.checkMark = view.findViewById(R.id.iv_selected);
            this.nameText = view.findViewById(R.id.tv_name);
        }
    }

    /**
     * Reads the activity's live filters list on every call, so selection changes appear after
     * notifyDataSetChanged.
     */
    public class FilterAdapter extends RecyclerView.Adapter<FilterViewHolder> {
        FilterAdapter() {
        }

        @Override
        public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterViewHolder(LayoutInflater.from(StoryPreviewActivity.this).inflate(2131559699, parent, false));
        }

        @Override
        public int getItemCount() {
            return getFilters(StoryPreviewActivity.this).size();
        }

        @Override
        public void onBindViewHolder(FilterViewHolder holder, int position) {
            final int pos = holder.getAdapterPosition();
            final FilterItem item = (FilterItem) getFilters(StoryPreviewActivity.this).get(pos);
            holder.nameText.setText(item.label);
            if (item.selected) {
                holder.checkMark.setVisibility(View.VISIBLE);
            } else {
                holder.checkMark.setVisibility(View.GONE);
            }

            // Text and check mark both follow item.selected, so the selected row is highlighted in
            // two ways.
            holder.coverImage.setImageResource(item.iconRes);
            holder.nameText.setSelected(item.selected);
            // The listener is set again on each bind and captures this row's item. Tapping the
            // already selected filter only records the click.
            holder.coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (!item.selected) {
                        selectFilter(StoryPreviewActivity.this, item);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }
}
