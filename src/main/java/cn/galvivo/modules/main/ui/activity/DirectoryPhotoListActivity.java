/*
 * Builds the folder list on a background thread from the shared PhotoMultiSelectInstance. It
 * reuses or loads the date-sorted photo list, groups it by bucket into a map stored back on that
 * instance, and derives two index-aligned lists of bucket keys and labels. The UI handler then
 * fills the list view. A tap hands the bucket key at that position to the picker and closes this
 * screen.
 */
package cn.galvivo.modules.main.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.album_new.presenter.AlbumMediaLoader;
import cn.galvivo.modules.main.model.bean.PhotoMultiSelectInstance;
import cn.galvivo.modules.short_film.activity.DirectoryOfVideoAndPhotoActivity2;
import navigation.PushJumpHandler;

/**
 * The photo folders of the device for the multi-photo picker: 全部 first, then each folder with its
 * count; a tap opens the picker on that folder.
 */
public class DirectoryPhotoListActivity extends BaseActivity {

    public static void showActivity(Context context, boolean animation) {
        PushJumpHandler.startActivity(context, new Intent(context, DirectoryPhotoListActivity.class), animation);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ListView listView = new ListView(this);
        setContentView(listView);
        setTitle("选择相册");
        new Thread(() -> {
            PhotoMultiSelectInstance info = PhotoMultiSelectInstance.INSTANCE;
            // A list already held by the singleton is reused, so the folders reflect the photos
            // loaded earlier rather than a new scan.
            if (info.allPhotoListByDateDesc == null || info.allPhotoListByDateDesc.isEmpty()) {
                info.allPhotoListByDateDesc = AlbumMediaLoader.getInstance().loadSortedImages();
            }
            // LinkedHashMap keeps buckets in the order of their first photo in the date-descending
            // list, so the folder holding the newest photo is listed first.
            Map<String, List<MediaInfo>> byBucket = new LinkedHashMap<>();
            for (MediaInfo media : info.allPhotoListByDateDesc) {
                // Photos with no bucket are grouped under an empty-string key, which shows as a
                // row labelled only by its count.
                String bucket = media.bucket != null ? media.bucket : "";
                if (!byBucket.containsKey(bucket)) byBucket.put(bucket, new ArrayList<>());
                byBucket.get(bucket).add(media);
            }
            info.allPhotoByBucket = byBucket;
            // buckets and labels stay index-aligned: row 0 is the all entry, row n is the nth map
            // entry. A click position therefore indexes buckets directly.
            final List<String> buckets = new ArrayList<>();
            final List<String> labels = new ArrayList<>();
            buckets.add(DirectoryOfVideoAndPhotoActivity2.BUCKET_ALL);
            // For example, with 120 photos the first row reads BUCKET_ALL followed by " (120)".
            labels.add(DirectoryOfVideoAndPhotoActivity2.BUCKET_ALL + " (" + info.allPhotoListByDateDesc.size() + ")");
            for (Map.Entry<String, List<MediaInfo>> e : byBucket.entrySet()) {
                buckets.add(e.getKey());
                labels.add(e.getKey() + " (" + e.getValue().size() + ")");
            }
            MyApplication.getUiHandler().post(() -> {
                listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
                listView.setOnItemClickListener((parent, view, position, id) -> {
                    // The picker receives the raw bucket key, which is BUCKET_ALL for the first
                    // row.
                    PhotoMultiSelectActivity.showActivity(this, buckets.get(position), true, false);
                    finish();
                });
            });
        }).start();
    }
}
