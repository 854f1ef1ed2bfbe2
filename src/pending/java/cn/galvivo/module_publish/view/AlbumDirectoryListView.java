/*
 * Shows media directories in a vertical list. Construction inflates the RecyclerView and adapter,
 * then starts a background thread that loads media grouped by directory and publishes that map to
 * MediaCache.selectedMediaMap. The thread builds one entry per directory plus a leading aggregate
 * entry with the total count and a cover. The finished list reaches the adapter through
 * mainHandler, so the worker writes mediaByDirectory and directories and the handler's thread
 * reads them only after the post.
 */
package cn.galvivo.module_publish.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.module_publish.R;
import cn.galvivo.module_publish.adapter.DirectoryListAdapter;
import cn.galvivo.module_publish.model.bean.MediaInfo;

import app.publish.media.MediaCache;
import app.publish.media.UploadItem;

import app.media2.MediaPresenter;

import app.util2.StringUtils;

import thumbnail.MediaMetaLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 相册目录列表
 */
public class AlbumDirectoryListView extends FrameLayout {

    public static String allDirectoryName = "全部";
    /**
     * Bound to the looper of the thread that constructs the view, which is the thread where
     * refreshAdapter runs.
     */
    public Handler mainHandler = new Handler(Looper.myLooper());
    public RecyclerView directoryRecyclerView;

    public MediaPresenter mediaRepository;
    public DirectoryListAdapter directoryAdapter;

    public List<UploadItem> directories = new ArrayList<>();
    /**
     * Maps each directory name to its media. The loader thread writes it, and it is also shared
     * through MediaCache.selectedMediaMap.
     */
    public Map<String, List<MediaInfo>> mediaByDirectory;

    public AlbumDirectoryListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public AlbumDirectoryListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr,0);
    }

    public AlbumDirectoryListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // The views must exist before loadDirectories starts, because its posted callback feeds
        // directoryAdapter.
        initViews(context);
        mediaRepository = new MediaPresenter(context);
        loadDirectories();
    }

    public final void loadDirectories(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With no preselected media, all media is loaded; otherwise only the selection is
                // grouped.
                if (!StringUtils.isNotEmpty(MediaCache.selectedMedia)){
                    mediaByDirectory = mediaRepository.loadAllMedia();
                }else {
                    mediaByDirectory = mediaRepository.loadMedia(MediaCache.selectedMedia);
                }
                MediaCache.selectedMediaMap = mediaByDirectory;
                List<String> bucket = new ArrayList<>();
                bucket.addAll(mediaByDirectory.keySet());
                // 按目录中的媒体数量从多到少排序
                Collections.sort(bucket, new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        int size = mediaByDirectory.get(o1).size();
                        int newSize = mediaByDirectory.get(o2).size();
                        // Larger lists sort first: sizes 3 for o1 and 10 for o2 give 7, so o1 goes
                        // after o2.
                        return newSize - size;
                    }
                });
                // If no directories were found, directories stays empty and the adapter receives
                // an empty list.
                if (StringUtils.isNotEmpty(bucket)){
                    UploadItem all = new UploadItem();
                    // The aggregate cover is the first item of MediaPresenter.firstBucket. A video
                    // with no imagePath gets generateThumbnail called on it before imagePath is
                    // copied.
                    List<MediaInfo> recent = mediaByDirectory.get(MediaPresenter.firstBucket);
                    if (StringUtils.isNotEmpty(recent)){
                        MediaInfo rcm = recent.get(0);
                        if (rcm.type.equals("video") && StringUtils.isEmpty(rcm.imagePath)){
                            MediaMetaLoader.generateThumbnail(rcm,true);
                        }
                        all.coverPath = rcm.imagePath;
                    }
                    all.name = allDirectoryName;
                    all.selected = true;
                    // Added before the loop, so the aggregate entry comes first and starts
                    // selected; its count is filled in after the loop. Entries are appended, and
                    // this method does not clear directories.
                    directories.add(all);
                    int countAll = 0;
                    for (int i = 0; i < bucket.size(); i++) {
                        UploadItem item = new UploadItem();
                        item.name = bucket.get(i);
                        List<MediaInfo> media = mediaByDirectory.get(item.name);
                        if (StringUtils.isNotEmpty(media)){
                            MediaInfo rcm = media.get(0);
                            if (rcm.type.equals("video") && StringUtils.isEmpty(rcm.imagePath)){
                                MediaMetaLoader.generateThumbnail(rcm,true);
                            }
                            item.coverPath = rcm.imagePath;
                        }
                        item.count = media.size();
                        // The total is the sum of every directory's size, e.g. directories of 10
                        // and 3 give an aggregate count of 13.
                        countAll += media.size();
                        directories.add(item);
                    }
                    all.count = countAll;
                }
                // RecyclerView adapters are updated on their UI thread, hence the post rather than
                // a direct call from the worker.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshAdapter();
                    }
                });
            }
        }).start();
    }


    public final void initViews(Context context){
        LayoutInflater.from(context).inflate(R.layout.layout_directory_list_view,this,true);
        directoryRecyclerView = findViewById(R.id.rv_directory);
        directoryRecyclerView.setLayoutManager(new MyLinearLayoutManager(context, LinearLayoutManager.VERTICAL,false));
        directoryAdapter = new DirectoryListAdapter(context);
        directoryRecyclerView.setAdapter(directoryAdapter);
    }

    public final void refreshAdapter(){
        directoryAdapter.setItems(directories);
    }
}
