/*
 * Lists the opening title and the subtitle of each selected media item, and lets the user edit
 * them before they are written back to the shared project state. onCreate deep-copies the list and
 * title from MediaSingleInstance, so edits stay local until saved. Tapping a row records
 * selectedPosition and opens StudioEditSubTitleActivity with the from-list flag set. That screen's
 * StudioSubTitleEvent comes back through EventBus to onMessageEvent, which applies it to the local
 * copy at that row. On exit, hasUnsavedChanges compares the copy with the shared state.
 * saveAndFinish writes the copy back, starts an async draft save and sets result 666. The EventBus
 * registration in onCreate is matched by an unregister in onDestroy.
 */
package cn.galvivo.modules.album_new.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import cn.galvivo.R;
import cn.galvivo.application.BaseFullScreenActivity;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.album_new.model.bean.MediaSingleInstance;
import cn.galvivo.modules.album_new.model.bean.StudioSubTitleEvent;
import cn.galvivo.modules.album_new.ui.fragment.TemplateFragment;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.handler.DraftHandler;
import cn.galvivo.ui.view.v4.XBaseViewHolder;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.config.AppConfig;

import app.util2.ImageLoader;

import org.greenrobot.eventbus.ThreadMode;

import app.draft.MediaTimeUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class StudioSubTitleListActivity extends BaseFullScreenActivity implements View.OnClickListener {
    /**
     * Same value as the literal passed to setResult in saveAndFinish.
     */
    public static final int RESULT_CODE = 666;
    public static void showActivityForResult(Activity context) {
        Intent intent = new Intent(context, StudioSubTitleListActivity.class);
        // Launched with request code 4394. The caller matches on this code, and on RESULT_CODE for
        // a save.
        context.startActivityForResult(intent, 4394);
    }

    public RecyclerView recyclerView;
    public SubTitleAdapter adapter;
    /**
     * Local copy that edits go into. Adapter row n shows index n-1, because row 0 is the title.
     */
    public List<MediaInfo> mediaList = new ArrayList<>();
    public String studioTitle;
    /**
     * -1 means no row has been tapped yet, and onMessageEvent ignores events while it holds that
     * value.
     */
    public int selectedPosition = -1;
    public Map<String, String> trackParams = new HashMap<>();
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    /**
     * Serialises the list to bytes and reads it back, giving a deep copy whose MediaInfo objects
     * are separate from the singleton's. Every element must be serialisable. On any exception, the
     * error is logged and null is returned.
     */
    public List<MediaInfo> clone(List<MediaInfo> list) {
        List<MediaInfo> newList = null;
        try {

            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            ObjectOutputStream objOut = new ObjectOutputStream(byteOut);
            objOut.writeObject(list);
            // Closing flushes the object stream, so toByteArray sees the whole object.
            objOut.close();

            ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
            ObjectInputStream objIn = new ObjectInputStream(byteIn);
            newList = (List<MediaInfo>) objIn.readObject();
            objIn.close();

        } catch (Exception e) {
            LogUtil.e(e);
        }
        return newList;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the first edit screen can be opened, so no StudioSubTitleEvent is
        // missed.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_strudio_sub_title_list);
        trackParams.put("udId", AppConfig.deviceId+"");
        trackParams.put("videoType", "album");
        if (ServerHandler.getCurrentUser() != null) {
            trackParams.put("vip", ServerHandler.getCurrentUser().getVip()+"");
        }
        MediaSingleInstance instacne = MediaSingleInstance.INSTANCE;
        // When the shared list has nothing, the field keeps its empty ArrayList.
        if (ValidationUtils.isCollectionNotEmpty(instacne.selectMediaList)) {
            mediaList = clone(instacne.selectMediaList);
        }
        studioTitle = instacne.studioTitle;
        initView();
    }
    /**
     * Reports a change when the title differs, when the list lengths differ (text items can be
     * removed), or when any row's subText differs. Only subText is compared per row. The title
     * counts as changed only when the local copy is non-null.
     */
    public final boolean hasUnsavedChanges() {
        if (studioTitle != null && !studioTitle.equals(MediaSingleInstance.INSTANCE.studioTitle)) {
            return true; // 标题发生变化
        }

        List<MediaInfo> originalList = MediaSingleInstance.INSTANCE.selectMediaList;
        if (mediaList.size() != originalList.size()) {
            return true; // 列表大小不同
        }

        for (int i = 0; i < mediaList.size(); i++) {
            MediaInfo media = mediaList.get(i);
            MediaInfo originalMedia = originalList.get(i);

            // 检查字幕内容是否发生变化
            String newText = media.subText;
            String originalText = originalMedia.subText;

            // Both directions are checked so that a null on one side and text on the other counts
            // as a change. For example, null against "" returns true through the second check. Two
            // nulls count as equal.
            if (newText != null && !newText.equals(originalText)) {
                return true;
            }
            if (originalText != null && !originalText.equals(newText)) {
                return true;
            }
        }
        return false;
    }
    public final void confirmSaveOnExit() {
        // Confirm saves and closes. Cancel closes and discards every edit made on this screen.
        CommonDialog.showSingleButton(this, "已编辑的字幕是否保存？", new CommonDialog.ActionListener() {
            @Override
            public void onConfirm() {
                saveAndFinish();
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
    }
    public final void saveAndFinish() {
        // The local list object itself becomes the shared list, with no further copy.
        MediaSingleInstance.INSTANCE.selectMediaList = mediaList;
        MediaSingleInstance.INSTANCE.studioTitle = studioTitle;
        // The flag is set before starting the async save.
        DraftHandler.INS.setSaveDraft(true);
        DraftHandler.INS.saveAlbumDraftAsync();
        setResult(666);
        finish();
    }
    public final void initView() {
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_finish).setOnClickListener(this);
        recyclerView = (RecyclerView)findViewById(R.id.recyView);
        // Vertical list that is not reversed.
        recyclerView.setLayoutManager(new MyLinearLayoutManager(this, MyLinearLayoutManager.VERTICAL, false));
        adapter = new SubTitleAdapter();
        recyclerView.setAdapter(adapter);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StudioSubTitleEvent event) {
        // row 0 is the opening title, media rows start at 1
        if (selectedPosition > 0) {
            // A text-type item whose subtitle comes back empty is removed outright. Every row
            // after it shifts up, so the whole list is refreshed instead of one row.
            MediaInfo mediaInfo = mediaList.get(selectedPosition -1);
            if(mediaInfo.type.equals("type_text")) {
                if (event.subTitle != null && !event.subTitle.equals("")) {
                    mediaList.get(selectedPosition -1).subText = event.subTitle;
                    adapter.notifyItemChanged(selectedPosition);
                }else{
                    mediaList.remove(mediaInfo);
                    adapter.notifyDataSetChanged();
                }
            }else{
                // Other item types keep their place and store the new subtitle, even an empty one.
                mediaList.get(selectedPosition -1).subText = event.subTitle;
                adapter.notifyItemChanged(selectedPosition);
            }

        }else if (selectedPosition == 0) {
            // The title is stored as given. An empty string makes row 0 show its placeholder.
            studioTitle = event.subTitle;
            adapter.notifyItemChanged(0);
        }
    }
    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                StatUtil.onEvent(61007004, trackParams);
                if (hasUnsavedChanges()) {
                    confirmSaveOnExit();
                }else {
                    finish();
                }
                break;
            case R.id.btn_finish:
                StatUtil.onEvent(61007005, trackParams);
                // Finish saves without asking whenever something changed, and simply closes
                // otherwise.
                if (!hasUnsavedChanges()) {
                    finish();
                }else {
                    saveAndFinish();
                }

                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
    public class SubTitleAdapter extends BaseRecyclerAdapter<SubTitleViewHolder> {
        public SubTitleAdapter() {
            super();
        }

        @Override
        public SubTitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
            return new SubTitleViewHolder(
                    LayoutInflater.from(StudioSubTitleListActivity.this).inflate(R.layout.item_studio_subtitle_view, parent, false),
                    true
            );
        }

        @Override
        public void onBindViewHolder(SubTitleViewHolder holder, int position, boolean isItem) {
            // The row number is kept on the holder so its click handler knows which row was
            // tapped.
            holder.setPosition(position);
            if (position == 0) {
                holder.headerView.setVisibility(View.VISIBLE);
                holder.indexView.setVisibility(View.GONE);
                holder.titleView.setVisibility(View.VISIBLE);
                holder.durationView.setVisibility(View.GONE);
                // When no logo path is set, a built-in icon is shown instead of loading an image.
                String logo = TemplateFragment.logoPath;
                if (ValidationUtils.isStringNotEmpty(logo)){
                    ImageLoader.loadImage(StudioSubTitleListActivity.this, logo, R.drawable.icon_xiehou_music, holder.thumbView);
                }else{
                    holder.thumbView.setImageResource(R.drawable.icon_xiehou_music);
                }

                if (studioTitle != null && !studioTitle.equals("")) {
                    holder.subtitleView.setText(studioTitle);
                    holder.subtitleView.setTextColor(Color.WHITE);
                } else {
                    holder.subtitleView.setText("点击添加片头字幕");
                    holder.subtitleView.setTextColor(Color.parseColor("#8e9197"));
                }
            } else {
                holder.headerView.setVisibility(View.GONE);
                // position 1 maps to mediaList index 0.
                MediaInfo mediaInfo = mediaList.get(position-1);
                holder.setMediaInfo(mediaInfo);
                holder.indexView.setVisibility(View.VISIBLE);
                holder.titleView.setVisibility(View.GONE);
                // The displayed index is the row number, so media items count from 1.
                holder.indexView.setText(position+"");
                // Hidden by default and shown again only for videos, so a recycled holder does not
                // keep a duration from an earlier row.
                holder.durationView.setVisibility(View.GONE);

                if (mediaInfo.type.equals("type_text")) {
                    holder.thumbView.setImageResource(R.drawable.icon_studio_text);
                }else if (mediaInfo.type.equals("type_photo")) {
                    try {
                        ImageLoader.loadLocalFile(StudioSubTitleListActivity.this, mediaInfo.imagePath, R.drawable.default_profile_place_image,  holder.thumbView);
                    }catch (Exception e) {
                        LogUtil.e(e);
                    }

                } else if (mediaInfo.type.equals("type_video")) {
                    try {
                        ImageLoader.loadLocalFile(StudioSubTitleListActivity.this, mediaInfo.imagePath, R.drawable.default_profile_place_image,  holder.thumbView);
                    }catch (Exception e){
                        LogUtil.e(e);
                    }

                    // Clip length is end minus start, cast to long. For example, a start of 1000
                    // and an end of 4500 give 3500, which is then formatted.
                    long videoDuration = (long) (mediaInfo.videoClipEnd - mediaInfo.videoClipStart);
                    String durationStr = MediaTimeUtil.formatDuration(videoDuration);
                    holder.durationView.setText(durationStr);
                    holder.durationView.setVisibility(View.VISIBLE);
                }

                String subText = mediaInfo.subText;
                if (subText != null && !subText.equals("")) {  //有字幕
                    holder.subtitleView.setText(subText);
                    holder.subtitleView.setTextColor(Color.WHITE);
                }else {
                    holder.subtitleView.setText("点击添加字幕");
                    holder.subtitleView.setTextColor(Color.parseColor("#999999"));
                }

            }
        }

        @Override
        public SubTitleViewHolder getViewHolder(View itemView) {
            // Holders made here skip view binding, so their view fields stay null.
            return new SubTitleViewHolder(itemView,false);
        }

        @Override
        public int getAdapterItemCount() {
            // One more row than there are media items, for the title header.
            return mediaList.size()+1;
        }
    }
    public class SubTitleViewHolder extends XBaseViewHolder implements View.OnClickListener {

        public View headerView;
        public TextView indexView;
        public TextView titleView;
        public ImageView thumbView;
        public TextView subtitleView;
        public LinearLayout subtitleContainer;
        public TextView durationView;

        /**
         * Set only when a media row is bound. Row 0's click handler never reads it.
         */
        public MediaInfo mediaInfo;
        public int position;

        public SubTitleViewHolder(View itemView,boolean bindViews) {
            super(itemView,bindViews);
            if (bindViews) {
                headerView = itemView.findViewById(R.id.layout_header);
                indexView = (TextView) itemView.findViewById(R.id.tv_index);
                thumbView = (ImageView) itemView.findViewById(R.id.img_thumb);
                titleView = (TextView) itemView.findViewById(R.id.tv_title);
                subtitleView = (TextView) itemView.findViewById(R.id.tv_desc);
                subtitleView.setOnClickListener(this);
                subtitleContainer = (LinearLayout) itemView.findViewById(R.id.layout_subtitle);
                // Both the subtitle text and its container open the editor.
                subtitleContainer.setOnClickListener(this);
                durationView = (TextView) itemView.findViewById(R.id.tv_duration);
            }
        }

        public void setMediaInfo(MediaInfo mediaInfo) {
            this.mediaInfo = mediaInfo;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Falls through, so both view ids share the handler below.
                case R.id.tv_desc:
                    /// 点击添加片头字幕或字幕
                case R.id.layout_subtitle:
                    StatUtil.onEvent(61007006, trackParams);
                    if (position == 0) {
                        // The title row always opens as existing (so delete is offered), with a
                        // 100-character limit.
                        StudioEditSubTitleActivity.showActivity(StudioSubTitleListActivity.this, studioTitle, true,true, false,100);
                        selectedPosition = position;
                    }else {
                        String subText = mediaInfo.subText;
                        if (subText != null && !subText.equals("")) {
                            // Photos get a 24-character limit and every other type gets 100. A row
                            // with text opens as existing with its text filled in.
                            StudioEditSubTitleActivity.showActivity(StudioSubTitleListActivity.this, subText,true,true, false, mediaInfo.type.equals("type_photo") ? 24: 100);

                        }else{
                            // An empty row opens as new. Because the from-list flag is true, the
                            // delete button is still shown there.
                            StudioEditSubTitleActivity.showActivity(StudioSubTitleListActivity.this, null,false, true,false, (mediaInfo.type.equals("type_photo") ? 24: 100));
                        }
                        // Recorded here and read by onMessageEvent when the editor posts its
                        // result.
                        selectedPosition = position;
                    }
                    break;
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }


}
