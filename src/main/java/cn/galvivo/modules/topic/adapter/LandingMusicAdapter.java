/*
 * Binds rows of LandingMusicBean, each showing a music name, a video count and a horizontal list
 * of video covers backed by a nested LandingVideoAdapter. Tapping a row's use button converts its
 * music into a MusicNetBeanResponse.MusicBean. If the audio file already exists under
 * AppConfig.externalDir, storage permission is requested and openEditorWithMusic starts a new
 * draft. Otherwise a LoadMusicTask downloads the file and then takes the same
 * permission-then-editor path through MusicPermissionCallback. The downloadState map is shared
 * with LoadMusicTask: the task sets it true in onPreExecute and false in onPostExecute, and both
 * the use button and the video covers ignore taps while it is true.
 */
package cn.galvivo.modules.topic.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import app.config.AppConfig;
import app.draft.DraftManager;

import cn.galvivo.R;
import cn.galvivo.bean.LandingMusicBean;
import cn.galvivo.bean.MusicNetBeanResponse;
import cn.galvivo.modules.album_new.model.bean.MediaSingleInstance;
import cn.galvivo.modules.album_new.model.bean.MusicBean;
import cn.galvivo.modules.album_new.ui.activity.NewPhotoAndVideoSelectActivity;
import cn.galvivo.modules.main.ui.activity.VideoPlayWithCommentActivity2;
import cn.galvivo.permission.PermissionHelper;
import cn.galvivo.permission.bean.PermissionBean;
import cn.galvivo.ui.handler.DraftHandler;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ToastUtil;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 音乐列表适配器
 * 每项显示一首音乐及其关联的视频列表
 */
public class LandingMusicAdapter extends BaseRecyclerAdapter<LandingMusicAdapter.MusicViewHolder> {
    
    /**
     * Used for inflating rows, reading strings, requesting permissions and launching screens;
     * openEditorWithMusic also finishes it when it is an Activity.
     */
    Context context;
    private List<LandingMusicBean> dataList;
    /**
     * Keyed by the full local audio path, for example externalDir "/x/" plus audio_path "m/a.mp3"
     * gives "/x/m/a.mp3". True means a task for that file is running; a missing key and false both
     * mean idle. Rows that share an audio_path share one entry.
     */
    HashMap<String, Boolean> downloadState;
    /**
     * Holds the id of the row whose download was started last. LoadMusicTask reads it when the
     * download finishes rather than capturing it at start, so a later tap replaces the id that an
     * earlier running task will report.
     */
    String configId;
    
    // 保存用户选择的音乐和模板信息
    public static LandingMusicBean.Music selectedMusic = null;
    public static LandingMusicBean.Template selectedTemplate = null;

    /**
     * Keeps the given list itself rather than a copy, so binding and getAdapterItemCount always
     * read the caller's current contents.
     */
    public LandingMusicAdapter(Context context, List<LandingMusicBean> dataList) {
        this.context = context;
        this.dataList = dataList;
        this.downloadState = new HashMap<>();
    }

    @Override
    public MusicViewHolder getViewHolder(View view) {
        return new MusicViewHolder(view, false);
    }

    @Override
    public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isVisibility) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_landing_music, parent, false);
        return new MusicViewHolder(view, isVisibility);
    }

    @Override
    public void onBindViewHolder(MusicViewHolder holder, @SuppressLint("RecyclerView") int position, boolean isVisibility) {
        // The item is captured by the click listeners below, so each listener acts on the row it
        // was bound with.
        LandingMusicBean item = dataList.get(position);
        
        // 设置音乐名称
        holder.nameView.setText(item.music.name);
        
        // 设置数量
        holder.countView.setText(context.getString(R.string.video_combine_count, item.count));
        
        // 设置视频列表
        setupVideoList(holder.videoList, item);
        
        // A recycled holder shows this row's own state: the progress views only while its music
        // is downloading, the use button otherwise.
        boolean downloading = Boolean.TRUE.equals(downloadState.get(AppConfig.externalDir + item.music.audio_path));
        holder.actionView.setVisibility(downloading ? View.GONE : View.VISIBLE);
        holder.progressBar.setVisibility(downloading ? View.VISIBLE : View.GONE);
        holder.progressText.setVisibility(downloading ? View.VISIBLE : View.GONE);
        
        // 设置操作按钮点击监听
        holder.actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The state is read again at click time because a download may have started after
                // this row was bound; only Boolean.TRUE counts as busy.
                if (null == downloadState.get(AppConfig.externalDir + item.music.audio_path)
                        || !downloadState.get(AppConfig.externalDir + item.music.audio_path)) {
                    // 转换为 MusicNetBeanResponse.MusicBean 格式
                    MusicNetBeanResponse.MusicBean musicBean = new MusicNetBeanResponse.MusicBean();
                    musicBean.id = item.music.id;
                    musicBean.name = item.music.name;
                    musicBean.duration = item.music.duration;
                    musicBean.audio_path = item.music.audio_path;
                    musicBean.audio_etag = item.music.audio_etag;
                    musicBean.audio_url = item.music.audio_url;
                    musicBean.audio_size = item.music.audio_size;
                    musicBean.artist = item.music.artist;
                    musicBean.lrc_jieba_path = item.music.lrc_jieba_path;
                    musicBean.lrc_jieba_url = item.music.lrc_jieba_url;
                    musicBean.krc_jieba_path = item.music.krc_jieba_path;
                    musicBean.krc_jieba_url = item.music.krc_jieba_url;
                    // This type value is copied into the draft's MusicBean by openEditorWithMusic.
                    musicBean.type = 2;
                    
                    // 保存用户选择的音乐
                    selectedMusic = item.music;
                    selectedTemplate = item.template;
                    
                    // Checks the same path that LoadMusicTask writes to, so music downloaded
                    // earlier opens straight away without going to the network.
                    File musicFile = new File(AppConfig.externalDir + musicBean.audio_path);
                    if (musicFile.exists()) {
                        // Storage permission is still requested when the file exists. A grant
                        // opens the editor, and a denial only shows a toast, so the user has to
                        // tap again.
                        ArrayList<PermissionBean> permissionBean = new ArrayList<>();
                        permissionBean.add(new PermissionBean("STORAGE", 
                            context.getString(R.string.permission_group_storage),
                            context.getString(R.string.permission_group_storage_desc)));
                        
                        PermissionHelper.instance.request(context, permissionBean,
                            new PermissionHelper.PermissionCallback() {
                                @Override
                                public void onGranted(@NonNull List<String> permissionsGranted) {
                                    openEditorWithMusic(musicBean);
                                }
                                
                                @Override
                                public void onDenied(@NonNull List<String> permissionsDenied, 
                                            @NonNull List<String> permissionsDeniedForever) {
                                    ToastUtil.showShortToast(context.getApplicationContext(), 
                                            context.getString(R.string.open_permission));
                                }
                            });
                    } else {
                        // Stored for LoadMusicTask.onPostExecute, which includes it in the success
                        // event.
                        LandingMusicAdapter.this.configId = item.id;
                        // The button stays hidden and the progress views stay shown after the task
                        // ends, until this holder is bound again.
                        holder.actionView.setVisibility(View.GONE);
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.progressText.setVisibility(View.VISIBLE);
                        // AsyncTask.execute runs onPreExecute on the calling thread before
                        // returning, so downloadState is already true when this click handler ends
                        // and a second tap is ignored.
                        downloadMusic(musicBean, holder.progressBar, holder.progressText);
                        // Event 53103004 marks the start of a download; LoadMusicTask reports
                        // 53103005 when it succeeds.
                        reportEvent(53103004, item.id, item.music.id);
                    }
                } else {
                    // 正在下载时不响应点击
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    // The click is still passed to the Sensors tracker before returning, just as
                    // it is at the end of the normal path.
                    return;
                }
                
                // 上报点击事件
                reportEvent(53103003, item.id, item.music.id);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public int getAdapterItemCount() {
        // Counts the rows in the shared list, one per music.
        return dataList.size();
    }

    /**
     * 下载音乐
     */
    public void downloadMusic(MusicNetBeanResponse.MusicBean musicBean, ProgressBar progressBar, TextView progressText) {
        new LoadMusicTask(this, musicBean, progressBar, progressText).execute();
    }

    /**
     * 清除选择的音乐和模板
     */
    public void clearSelection() {
        selectedMusic = null;
        selectedTemplate = null;
    }

    /**
     * 上报事件
     */
    public void reportEvent(int event, String configId, String musicId) {
        Map<String, String> params = new HashMap<>();
        params.put("configId", configId + "");
        params.put("musicId", musicId + "");
        StatUtil.onEvent(event, params);
    }

    /**
     * 设置视频列表
     */
    private void setupVideoList(RecyclerView videoList, final LandingMusicBean musicBean) {
        // 设置横向布局
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        videoList.setLayoutManager(layoutManager);
        
        // 创建视频适配器
        LandingVideoAdapter videoAdapter = new LandingVideoAdapter(context, musicBean.videoList);
        videoList.setAdapter(videoAdapter);
        
        // 设置视频点击监听
        videoAdapter.setVideoClickListener(new LandingVideoAdapter.VideoClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (null != downloadState.get(AppConfig.externalDir + musicBean.music.audio_path)
                        && downloadState.get(AppConfig.externalDir + musicBean.music.audio_path)) {
                    return;
                }
                
                // The position comes from the inner adapter, which indexes this same videoList.
                LandingMusicBean.Video video = musicBean.videoList.get(position);
                
                // 跳转到视频播放页面
                new VideoPlayWithCommentActivity2.ActivityLauncher(context, "quan", Integer.parseInt(video.id))
                        .setDmInfo("", "", "")
                        .setLogoUrl(video.logo_url)
                        .setShowAllComment(false)
                        .show2();
                
                // 保存用户选择的音乐和模板
                selectedMusic = musicBean.music;
                selectedTemplate = musicBean.template;
                
                // 上报点击视频事件
                Map<String, String> params = new HashMap<>();
                // Unlike reportEvent, these ids go into the map as they are, so a null id stays
                // null.
                params.put("configId", musicBean.id);
                params.put("musicId", musicBean.music.id);
                params.put("videoId", video.id);
                StatUtil.onEvent(53103002, params);
            }
        });
    }

    /**
     * 以该音乐新建草稿并打开素材选择页
     */
    void openEditorWithMusic(MusicNetBeanResponse.MusicBean music) {
        DraftHandler.INS.clearDraft();
        
        MediaSingleInstance mediaSingleInstance = MediaSingleInstance.INSTANCE;
        mediaSingleInstance.clearCache();
        
        List<MusicBean> musicBeanList = new ArrayList<>();
        MusicBean musicBean = new MusicBean();
        musicBean.musicName = music.name;
        // musicPath holds the full local path and subPath the relative part, matching the file
        // that was checked or downloaded.
        musicBean.musicPath = AppConfig.externalDir + music.audio_path;
        musicBean.type = music.type;
        musicBean.etag = music.audio_etag;
        musicBean.musicId = music.id;
        musicBean.subPath = music.audio_path;
        // The whole track is selected: start 0 and end equal to the duration, so a duration of 180
        // gives the range 0 to 180 in the same unit.
        musicBean.startTime = 0;
        musicBean.endTime = music.duration;
        musicBean.duration = music.duration;
        musicBean.lrc_jieba_path = music.lrc_jieba_path;
        musicBean.lrc_jieba_url = music.lrc_jieba_url;
        musicBean.krc_jieba_path = music.krc_jieba_path;
        musicBean.krc_jieba_url = music.krc_jieba_url;
        musicBean.singer = music.artist;
        musicBean.faved = music.faved;
        musicBean.material_id = music.material_id;
        musicBean.artist_icon = music.artist_icon;
        musicBean.artist_id = music.artist_id;
        musicBeanList.add(musicBean);
        
        // A new draft with a random UUID replaces the one cleared above, so every selection starts
        // from an empty draft.
        mediaSingleInstance.draft = DraftManager.createDraft(AppUtil.getUUID(), null);
        mediaSingleInstance.musicBeanList = musicBeanList;
        mediaSingleInstance.videoOpen = false;
        mediaSingleInstance.isMvMusic = false;
        mediaSingleInstance.isToNewAlbum = true;
        
        NewPhotoAndVideoSelectActivity.showActivity(context, null, true, false);
        
        // A non-Activity context stays open because it cannot be finished.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * 音乐ViewHolder
     */
    public static class MusicViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView actionView;
        ProgressBar progressBar;
        TextView progressText;
        TextView countView;
        RelativeLayout itemContainer;
        RecyclerView videoList;
        
        public MusicViewHolder(View itemView, boolean isVisibility) {
            super(itemView);
            if (isVisibility) {
                nameView = itemView.findViewById(R.id.tv_name);
                actionView = itemView.findViewById(R.id.tv_use);
                progressBar = itemView.findViewById(R.id.progress_bar);
                progressText = itemView.findViewById(R.id.tv_progress);
                countView = itemView.findViewById(R.id.tv_count);
                itemContainer = itemView.findViewById(R.id.item_music);
                videoList = itemView.findViewById(R.id.rv_video_list);
            }
        }
    }
}
