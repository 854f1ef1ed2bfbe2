/*
 * Shows a horizontal strip of four audio options for one of two editing modes, picked by the
 * "TYPE" argument: "studio" reads and writes MediaSingleInstance, and "matting" reads and writes
 * SplitBodySingleManager. Each item's tap handler either flips the original-sound switch or opens
 * another activity: the music picker, the MV picker, or the voice recorder after a microphone
 * permission check. Selected music arrives as an EventBus SelectMusicEvent and is turned into
 * MusicBean entries on the studio shared state. saveDraftAndPost then saves the draft and posts a
 * MusicUpdateEvent. videoOpen is reloaded from the mode's shared state in onCreateView and
 * onStart, and the list is rebound in onResume so the badges track changes made in the launched
 * activities.
 */
package cn.galvivo.modules.album_new.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.MusicNetBeanResponse;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.album_new.model.bean.MediaSingleInstance;
import cn.galvivo.modules.album_new.model.bean.MusicBean;
import cn.galvivo.modules.album_new.model.bean.MusicUpdateEvent;
import cn.galvivo.modules.album_new.model.bean.StudioSoundInfo;
import cn.galvivo.modules.album_new.model.msgevent.SelectMusicEvent;
import cn.galvivo.modules.album_new.ui.activity.MvMusicSelectActivity;
import cn.galvivo.modules.album_new.ui.activity.StudioPreviewActivity;
import cn.galvivo.modules.album_new.ui.activity.StudioPreviewRecordActivity;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.modules.short_film.bean.local.LocalAudioJSONBean;
import cn.galvivo.modules.split_body.activity.SplitRecordActivity;
import cn.galvivo.modules.split_body.manager.SplitBodySingleManager;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.server.bean.film.ResourceAudio;
import cn.galvivo.ui.activity.MultiMusicNewActivity;
import cn.galvivo.ui.handler.DraftHandler;
import cn.galvivo.ui.view.v4.XBaseViewHolder;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import app.config.AppConfig;
import app.draft.MediaProbe;
import app.draft.PopupHelper;
import analytics2.StatUtil;
import state.FragmentState;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public class StudioMusicFragment extends BaseFragment {
    /**
     * Set in onCreateView from the "TYPE" argument. Most branches compare it with "studio" and
     * "matting", but some else-branches treat every non-"studio" value as matting.
     */
    public String type; // 判断是相册制作还是抠像视频录制
    /**
     * Local copy of the original-sound switch. Each toggle copies it into the mode's shared state,
     * and onCreateView and onStart reload it from there.
     */
    public boolean videoOpen = false;
    public RecyclerView recyclerView;
    public MusicItemAdapter adapter;
    /**
     * showGuide clears this on its first real call, whether or not the guide actually appears, so
     * the guide is attempted at most once per fragment instance.
     */
    public boolean guideNeedShow = true;
    public PopupHelper guideView;
    public View popupView;
    public PopupWindow popupWindow;
    /**
     * Gates both showPopup and dismissTip; dismissTip resets it to false after closing the popup.
     */
    public boolean tipShowing; // 提示是否正在展示
    /**
     * Selected tracks in ResourceAudio form, handed to the music picker. refreshAudioList rebuilds
     * it before each open, and onMessageEvent replaces it with the event's list.
     */
    public List<ResourceAudio> audioList; //已选音乐
    /**
     * Shared analytics parameters (device id, video type, VIP status), filled in onCreateView and
     * sent with the studio-mode events.
     */
    public Map<String, String> eventParams = new HashMap<>();


    /**
     * Serves a fixed set of four positions: 0 is the original-sound switch, 1 music, 2 MV and 3
     * recording. showGuide and showPopup rely on positions 2 and 3 through getChildAt indices.
     */
    public class MusicItemAdapter extends BaseRecyclerAdapter<StudioMusicHolder> {
        @Override
        public StudioMusicHolder getViewHolder(View convertView) {
            // Passes false, so the holder's subview fields stay null; only holders from
            // onCreateViewHolder get their views looked up.
            return new StudioMusicHolder(convertView, false);
        }

        @Override
        public StudioMusicHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
            return new StudioMusicHolder(LayoutInflater.from(StudioMusicFragment.this.getContext()).inflate(2131559703, parent, false), true);
        }

        @Override
        public void onBindViewHolder(StudioMusicHolder holder, int position, boolean isItem) {
            // Holders are reused across positions, so badge, root visibility and click listener
            // are reset first; otherwise a previous position's badge or handler would carry over.
            holder.badge.setVisibility(View.GONE);
            holder.itemRoot.setVisibility(View.GONE);
            holder.container.setOnClickListener(null);
            // Only item 0 makes the switch root visible; its icon, text and text color follow
            // videoOpen.
            if (position == 0) {
                holder.itemRoot.setVisibility(View.VISIBLE);
                if (videoOpen) {
                    holder.icon.setImageResource(2131235407);
                    holder.label.setText("原音开");
                    holder.label.setTextColor(Color.parseColor("#d8d8d8"));
                } else {
                    holder.icon.setImageResource(2131235403);
                    holder.label.setText("原音关");
                    holder.label.setTextColor(Color.parseColor("#8f8f8f"));

                }
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View v) {
                        // Flips this fragment's flag and the shared state of the mode, then rebinds
                        // so item 0 shows the new icon and label, and saves the draft.
                        videoOpen = !videoOpen;
                        // Writing into the mode's shared state lets the preview and the draft see
                        // the new value; the local field alone would be lost on the next onStart.
                        if ("studio".equals(StudioMusicFragment.this.type)) {
                            MediaSingleInstance.INSTANCE.videoOpen = videoOpen;
                        } else {
                            SplitBodySingleManager.INS.mOpenOriginalSound = videoOpen;
                        }
                        Map<String, String> map = new HashMap<>();

                        // This state map is sent only with the matting event; the studio event
                        // sends eventParams instead.
                        if (videoOpen) {
                            map.put("state", "open");
                        } else {
                            map.put("state", "close");
                        }
                        if ("studio".equals(StudioMusicFragment.this.type)) {
                            StatUtil.onEvent(40015, eventParams);
                        } else if ("matting".equals(StudioMusicFragment.this.type)) {
                            StatUtil.onEvent(53904027, map);
                        }
                        // The rebind is what swaps item 0's icon and label.
                        // saveDraftAndPost(false) marks that the music list itself did not change.
                        adapter.notifyDataSetChanged();
                        saveDraftAndPost(false);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            } else if (position == 1) {//音乐
                // The badge marks that music is selected. In studio mode MV music wins: while
                // isMvMusic is set, this badge stays hidden even if musicBeanList is not empty,
                // and item 2's badge shows instead.
                if ("studio".equals(StudioMusicFragment.this.type)) {
                    if (MediaSingleInstance.INSTANCE.isMvMusic) {
                        // Mv音乐不显示小图标
                        holder.badge.setVisibility(View.GONE);
                    } else {
                        if (ValidationUtils.isCollectionNotEmpty(MediaSingleInstance.INSTANCE.musicBeanList)) {
                            holder.badge.setVisibility(View.VISIBLE);
                        } else {
                            holder.badge.setVisibility(View.GONE);
                        }
                    }
                } else if ("matting".equals(StudioMusicFragment.this.type)) {
                    if (ValidationUtils.isCollectionNotEmpty(SplitBodySingleManager.INS.mAudioBeanList)) {
                        holder.badge.setVisibility(View.VISIBLE);
                    } else {
                        holder.badge.setVisibility(View.GONE);
                    }
                }

                holder.icon.setImageResource(2131230866);
                holder.label.setText("音乐");
                holder.label.setTextColor(Color.parseColor("#dfdfdf"));
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View v) {
                        if ("studio".equals(StudioMusicFragment.this.type)) {
                            StatUtil.onEvent(40016, eventParams);
                        } else if ("matting".equals(StudioMusicFragment.this.type)) {
                            StatUtil.onEvent(53904028);
                        }

                        // Stays 0 for any type other than the two modes. It is cast to int when
                        // passed on, so fractions are dropped, e.g. 12345.9 becomes 12345.
                        float videoDurationMs = 0;
                        if ("studio".equals(StudioMusicFragment.this.type)) {
                            videoDurationMs = MediaSingleInstance.INSTANCE.duration;
                        } else if ("matting".equals(StudioMusicFragment.this.type)) {
                            videoDurationMs = SplitBodySingleManager.INS.mDuration;
                        }
                        // 先刷新下已选音乐列表
                        refreshAudioList();

                        ArrayList<MusicNetBeanResponse.MusicBean> beanList = new ArrayList<>();
                        // A null or empty audioList yields an empty beanList, so the picker opens
                        // with nothing preselected.
                        if (ValidationUtils.isCollectionNotEmpty(audioList)) {
                            for (int i = 0; i < audioList.size(); i++) {
                                beanList.add(audioList.get(i).resourceAudioTransMusicBean());
                            }
                        }

                        // Maps the mode to the picker's request type; it stays null for any other
                        // type.
                        String reqMusicType = null;
                        if (type.equals("studio")) {
                            reqMusicType = "album";
                        } else if (type.equals("matting")) {
                            reqMusicType = "matting";
                        }

                        // The host context is cast to BaseActivity, so this item only works inside
                        // such an activity.
                        MultiMusicNewActivity.showActivityForResult((BaseActivity) StudioMusicFragment.this.getContext(), (int) videoDurationMs, beanList,null, reqMusicType);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            } else if (position == 2) {//MV
                // The post defers showGuide until after the current layout pass, so the item view
                // exists for getChildAt(2). It runs on every bind of this position, but
                // guideNeedShow limits the guide to one attempt.
                holder.container.post(new Runnable() {
                    @Override
                    public void run() {
                        StudioMusicFragment.this.showGuide();//这里要等RecyclerView初始化完
                    }
                });
                if ("studio".equals(StudioMusicFragment.this.type)) {
                    if (MediaSingleInstance.INSTANCE.isMvMusic) {
                        holder.badge.setVisibility(View.VISIBLE);
                    } else {
                        holder.badge.setVisibility(View.GONE);
                    }
                } else if ("matting".equals(StudioMusicFragment.this.type)) {
                    // In matting mode the MV badge depends only on whether an MV bean is set.
                    holder.badge.setVisibility(SplitBodySingleManager.INS.mvMusicBean == null ? View.GONE : View.VISIBLE);
                }

                holder.icon.setImageResource(2131230868);
                holder.label.setText("MV");
                holder.label.setTextColor(Color.parseColor("#dfdfdf"));
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View v) {
                        if ("studio".equals(StudioMusicFragment.this.type)) {
                            StatUtil.onEvent(40017, eventParams);
                        } else if ("matting".equals(StudioMusicFragment.this.type)) {
                            StatUtil.onEvent(53904029);
                        }

                        // In studio mode the current template id is sent as the cache id unless it
                        // is null or "1000", in which case null is sent. The host must also be a
                        // StudioPreviewActivity for the topic id cast. Matting passes 2 and no
                        // ids.
                        String albumCacheid = null;
                        if (type.equals("studio")){
                            String tmpTemplateId = MediaSingleInstance.INSTANCE.templateId;
                            if (tmpTemplateId != null && !tmpTemplateId.equals("1000")) {
                                albumCacheid = tmpTemplateId;
                            }
                            MvMusicSelectActivity.showActivityForResult((Activity) StudioMusicFragment.this.getContext(), 0, albumCacheid, ((StudioPreviewActivity) StudioMusicFragment.this.getContext()).getTopicId());
                        } else if (type.equals("matting")) {
                            MvMusicSelectActivity.showActivityForResult((Activity) StudioMusicFragment.this.getContext(), 2, null, null);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            } else if (position == 3) {//录音
                // Same deferral as item 2. showPopup does nothing unless tipShowing is true.
                holder.container.post(new Runnable() {
                    @Override
                    public void run() {
                        StudioMusicFragment.this.showPopup();
                    }
                });
                // Unlike items 1 and 2, the else here covers every non-"studio" type.
                if ("studio".equals(StudioMusicFragment.this.type)) {
                    if (ValidationUtils.isCollectionNotEmpty(MediaSingleInstance.INSTANCE.recordBeanList)) {
                        holder.badge.setVisibility(View.VISIBLE);
                    } else {
                        holder.badge.setVisibility(View.GONE);
                    }
                } else {
                    if (ValidationUtils.isCollectionNotEmpty(SplitBodySingleManager.INS.mRecordBeanList)) {
                        holder.badge.setVisibility(View.VISIBLE);
                    } else {
                        holder.badge.setVisibility(View.GONE);
                    }
                }

                holder.icon.setImageResource(2131235408);
                holder.label.setText("录音");
                holder.label.setTextColor(Color.parseColor("#dfdfdf"));
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View v) {
                        if ("studio".equals(StudioMusicFragment.this.type)) {
                            StatUtil.onEvent(52112001, eventParams);
                        } else if ("matting".equals(StudioMusicFragment.this.type)) {
                            StatUtil.onEvent(53904030);
                        }

                        // From API 23 (M) onward, microphone access is a runtime permission. If it
                        // is missing, a request goes out with code 101, and
                        // onRequestPermissionsResult opens the recorder once it is granted. Below
                        // M it is granted at install, so the recorder opens directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            String[] permissions = {Manifest.permission.RECORD_AUDIO};
                            if (StudioMusicFragment.this.getActivity().checkSelfPermission(permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                                StudioMusicFragment.this.requestPermissions(permissions, 101);
                            } else {
                                // This event fires only when the recorder opens from this handler;
                                // the permission-result path opens it without firing it.
                                StatUtil.onEvent(52112011);
                                if ("matting".equals(type)) {
                                    SplitRecordActivity.showActivityForResult(StudioMusicFragment.this.getActivity());
                                } else {
                                    StudioPreviewRecordActivity.showActivityForResult(StudioMusicFragment.this.getActivity());
                                }
                            }
                        } else {
                            StatUtil.onEvent(52112011);
                            if ("matting".equals(type)) {
                                SplitRecordActivity.showActivityForResult(StudioMusicFragment.this.getActivity());
                            } else {
                                StudioPreviewRecordActivity.showActivityForResult(StudioMusicFragment.this.getActivity());
                            }
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });

            }

            //添加背景色
            if (position > 3) {
                holder.container.setBackgroundResource(2131234666);
            } else {
                holder.container.setBackgroundResource(2131234408);
            }
        }

        @Override
        public int getAdapterItemCount() {
            // The count is fixed. A new item needs its own branch in onBindViewHolder, and any
            // index change must be matched in showGuide and showPopup.
            return 4;
        }
    }

    /**
     * Subview fields are only set when initSubview is true. onBindViewHolder dereferences them, so
     * it depends on holders built by onCreateViewHolder.
     */
    public class StudioMusicHolder extends XBaseViewHolder {
        public View itemRoot;
        public RelativeLayout container;
        public ImageView icon;
        public TextView label;
        public ImageView badge;

        public StudioMusicHolder(View itemView, boolean initSubview) {
            super(itemView, initSubview);
            if (initSubview) {
                itemRoot = itemView.findViewById(R.id.v_voice_switch);
                container = itemView.findViewById(R.id.ll);
                icon = itemView.findViewById(R.id.iv_icon);
                label = itemView.findViewById(R.id.tv_desc);
                badge = itemView.findViewById(R.id.iv_disposition);

            }
        }
    }


    /**
     * Stores the mode under "TYPE", the key onCreateView reads. Creating the fragment with the
     * plain constructor leaves the arguments null, and onCreateView would then fail reading them.
     */
    public static StudioMusicFragment newInstance(String type) {
        StudioMusicFragment fragment = new StudioMusicFragment();
        Bundle bundle = new Bundle();
        bundle.putString("TYPE", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // type is assigned only here, so it is null in any code that runs before the view is
        // created.
        this.type = getArguments().getString("TYPE");
        View view = inflater.inflate(2131559331, container, false);
        recyclerView = view.findViewById(R.id.rv_music);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(getContext(), MyLinearLayoutManager.HORIZONTAL, false));
        // Loaded before the adapter is attached, so item 0 shows the right state on its first
        // bind.
        if ("studio".equals(this.type)) {
            videoOpen = MediaSingleInstance.INSTANCE.videoOpen;
        } else if ("matting".equals(this.type)) {
            videoOpen = SplitBodySingleManager.INS.mOpenOriginalSound;
        }

        eventParams.put("udId", AppConfig.deviceId + "");
        eventParams.put("videoType", "matting".equals(this.type) ? "matting" : "album");

        // eventParams lives as long as the fragment and survives view recreation. Removing "vip"
        // when no user is logged in keeps an earlier user's value from being sent.
        if (ServerHandler.getCurrentUser() != null) {
            eventParams.put("vip", ServerHandler.getCurrentUser().getVip() + "");
        } else {
            eventParams.remove("vip");
        }

        adapter = new MusicItemAdapter();
        recyclerView.setAdapter(adapter);

        // The tip popup is built once per view. Outside touches do not dismiss it; dismissTip
        // closes it.
        popupView = LayoutInflater.from(getContext()).inflate(2131560861, null);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(false);

        // Registration is paired with unregister in onDestroyView, following the view lifecycle.
        // EventBus rejects a second register of the same subscriber, so the pairing must stay
        // matched.
        EventBus.getDefault().register(this);
        tipShowing = false;
        return view;
    }

    // 保存草稿并post通知
    public final void saveDraftAndPost(boolean isMv) {
        DraftHandler.INS.setSaveDraft(true);
        DraftHandler.INS.saveAlbumDraftAsync();
        MusicUpdateEvent updateEvent = new MusicUpdateEvent("");
        updateEvent.musicDataChange = isMv;
        EventBus.getDefault().post(updateEvent);
    }

    /**
     * The null check allows calls before onCreateView has created the adapter.
     */
    public void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Unregistering here matches the register in onCreateView. The guide helper is released
        // with the view it was anchored to.
        EventBus.getDefault().unregister(this);
        if (guideView != null) {
            guideView.release();
        }
        super.onDestroyView();
    }

    //选了音乐回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SelectMusicEvent event) {
        // A null list is ignored and the earlier selection stays. An empty list passes through and
        // sets musicBeanList to an empty list.
        if (event.audioList == null) {
            return;
        }
        this.audioList = event.audioList;

        List<MusicBean> musicBeanList = new ArrayList<>();
        MusicBean musicBean;
        for (ResourceAudio audio : event.audioList) {
            musicBean = new MusicBean();
            musicBean.type = audio.getType();
            musicBean.etag = audio.getEtag();
            musicBean.musicId = audio.id;
            musicBean.musicName = audio.getName();
            // Type 1 leaves subPath null. Other types keep the raw path in subPath. Both resolve
            // musicPath through FilePathUtil.
            if (1 == audio.getType()) {
                musicBean.subPath = null;
                musicBean.musicPath = FilePathUtil.resolvePath(audio.getPath());
            } else {
                musicBean.subPath = audio.getPath();
                musicBean.musicPath = FilePathUtil.resolvePath(audio.getPath());
            }

            musicBean.duration = audio.getLength();
            musicBean.startTime = audio.getStart();
            // When end is 0 or not after start, both endTime and duration are replaced by the
            // probed file length times 1000. For example, start 0, end 0 and a probe of 180000
            // give endTime = duration = 180000000. Otherwise duration keeps the audio length and
            // endTime keeps its end.
            if (audio.getEnd() == 0 || audio.getEnd() <= audio.getStart()) {
                musicBean.endTime = musicBean.duration = MediaProbe.getVideoDurationMs(musicBean.musicPath) * 1000; // 音乐文件的时长
            } else {
                musicBean.endTime = audio.getEnd();
            }

            musicBean.lrc_jieba_path = audio.lrc_jieba_path;
            musicBean.lrc_jieba_url = audio.lrc_jieba_url;
            musicBean.krc_jieba_path = audio.krc_jieba_path;
            musicBean.krc_jieba_url = audio.krc_jieba_url;
            musicBean.singer = audio.getSinger();
            musicBean.faved = audio.faved;
            musicBean.material_id = audio.material_id;
            musicBean.artist_icon = audio.artist_icon;
            musicBean.artist_id = audio.artist_id;

            musicBeanList.add(musicBean);
        }

        // The result goes onto the studio shared state. Clearing isMvMusic moves the badge from
        // item 2 to item 1 on the next bind.
        MediaSingleInstance.INSTANCE.musicBeanList = musicBeanList;
        MediaSingleInstance.INSTANCE.videoOpen = this.videoOpen;
        MediaSingleInstance.INSTANCE.isMvMusic = false;
        saveDraftAndPost(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 101 matches the request made in item 3's handler. A denied or empty result, as when the
        // dialog is cancelled, shows the toast instead.
        if (requestCode == 101) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if ("matting".equals(type)) {
                    SplitRecordActivity.showActivityForResult(StudioMusicFragment.this.getActivity());
                } else {
                    StudioPreviewRecordActivity.showActivityForResult(StudioMusicFragment.this.getActivity());
                }
            } else {
                ToastUtils2.showShortToast(MyApplication.getAppContext(), "抱歉，缺乏录音权限，无法使用录音功能");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinding on resume updates the badges with selections made in the activities launched
        // from the items.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        // Re-syncs with the shared state when the fragment comes back, so a change made elsewhere
        // shows on the next bind. Every non-"studio" type reads the split-body manager.
        super.onStart();
        if ("studio".equals(this.type)) {
            videoOpen = MediaSingleInstance.INSTANCE.videoOpen;
        } else {
            videoOpen = SplitBodySingleManager.INS.mOpenOriginalSound;
        }
    }

    /**
     * Runs 3 seconds after showGuide and relies on guideView having been created there.
     */
    private void hideGuide() {
        guideView.dismiss();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closing the tip on stop keeps the popup window from staying attached to an anchor the
        // user has left.
        dismissTip();
    }

    /**
     * Only when the tip was actually showing does this also store "studio_new_feature" as false in
     * preferences.
     */
    public void dismissTip() {
        if (null != popupWindow && tipShowing) {
            popupWindow.dismiss();
            MyPreference.INSTANCE.setAttributeBoolean("studio_new_feature", false);//不需要提示了
            tipShowing = false;
        }
    }

    /**
     * PopupHelper.isVisible() is a class-level gate. When it is false, this instance gives up for
     * good. Otherwise the guide is anchored to child 2 and hidden after 3000 ms, and both the
     * local flag and the class-level flag are cleared, so the guide is not shown again here or
     * elsewhere while that flag stays false.
     */
    public void showGuide() {
        if (guideNeedShow) {
            if (!PopupHelper.isVisible()) {
                guideNeedShow = false;
                return;
            }
            if (guideView == null) {
                guideView = new PopupHelper();
            }
            guideView.setMessage("更换诗词");
            // getChildAt counts visible children, so index 2 equals adapter position 2 only while
            // the strip is not scrolled.
            View anchor = recyclerView.getLayoutManager().getChildAt(2);//这里暂时写死
            guideView.show(anchor);
            MyApplication.getUiHandler().postDelayed(() -> StudioMusicFragment.this.hideGuide(), 3 * 1000);
            guideNeedShow = false;
            PopupHelper.setVisible(false);
        }
    }

    public void showPopup() {
        if (tipShowing && popupWindow != null) {
            // Same visible-child indexing as showGuide, here for the recording item.
            View anchor = recyclerView.getLayoutManager().getChildAt(3);//这里暂时写死
            int[] offset = this.calculatePopupOffset(anchor, this.popupView);
            popupWindow.showAsDropDown(anchor, offset[0], offset[1]);
        }
    }


    // 根据锚点view大小调整Popup的展示位置
    public int[] calculatePopupOffset(View anchorView, View popupView) {
        int anchorWidth = anchorView.getWidth();//获取锚点的宽
        int anchorHeight = anchorView.getHeight();//获取锚点的高
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupHeight = popupView.getMeasuredHeight();//获取pop的高度

        int xOffset = (anchorWidth - popupView.getMeasuredWidth()) / 2; //居中显示 算出pop应该处于x轴的偏移
        int yOffset = -anchorHeight - popupHeight; //算出pop处于y轴的偏移
        return new int[]{xOffset, yOffset};

    }

    // 刷新下已选音乐列表
    public final void refreshAudioList() {
        if ("studio".equals(type)) {
            if (ValidationUtils.isCollectionNotEmpty(MediaSingleInstance.INSTANCE.musicBeanList)) {
                audioList = new ArrayList<>();
                for (MusicBean musicBean : MediaSingleInstance.INSTANCE.musicBeanList) {
                    ResourceAudio audio = new ResourceAudio();
                    audio.setName(musicBean.musicName);
                    audio.setPath(musicBean.musicPath);
                    audio.setSinger(musicBean.singer);
                    audio.setType(musicBean.type);
                    audio.setEtag(musicBean.etag);
                    audio.setStart(musicBean.startTime);
                    audio.setEnd(musicBean.endTime);
                    audio.setLength((int) musicBean.duration);
                    audio.setSinger(musicBean.singer);
                    audio.faved = musicBean.faved;
                    audio.material_id = musicBean.material_id;
                    audio.artist_icon = musicBean.artist_icon;
                    audio.artist_id = musicBean.artist_id;
                    audioList.add(audio);
                }
            } else {
                audioList = null;
            }
        } else if ("matting".equals(type)) {
            if (ValidationUtils.isCollectionNotEmpty(SplitBodySingleManager.INS.mAudioBeanList)) {
                audioList = new ArrayList<>();
                for (LocalAudioJSONBean audioBean : SplitBodySingleManager.INS.mAudioBeanList) {
                    ResourceAudio audio = new ResourceAudio();
                    audio.setName(audioBean.name);
                    audio.setPath(FilePathUtil.resolvePath(audioBean.path));
                    audio.setType(audioBean.local ? 1 : 2);
                    audio.setEtag(audioBean.etag);
                    audio.setStart(audioBean.start);
                    audio.setEnd(audioBean.end);
                    audio.setSinger(audioBean.artist);
                    audio.faved = audioBean.faved;
                    audio.material_id = audioBean.material_id;
                    audio.artist_id = audioBean.artist_id;
                    audio.artist_icon = audioBean.artist_icon;
                    audioList.add(audio);
                }
            } else {
                audioList = null;
            }
        }
    }


    /**
     * Carries only the original-sound flag taken from this fragment's local copy.
     */
    public StudioSoundInfo buildSoundInfo() {
        StudioSoundInfo soundInfo = new StudioSoundInfo();
        soundInfo.videoOpen = this.videoOpen;
        return soundInfo;
    }

    @Override
    public void onFragmentVisibleChange(FragmentState state, boolean isFragment, boolean pre) {
        super.onFragmentVisibleChange(state, isFragment, pre);
    }

}
