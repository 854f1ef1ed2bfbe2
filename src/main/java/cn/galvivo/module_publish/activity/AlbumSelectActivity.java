package cn.galvivo.module_publish.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;

import app.publish.media.MediaCache;
import cn.galvivo.basics.BaseActivity;
import cn.galvivo.module_publish.model.bean.MediaInfo;
import cn.galvivo.modules.im.util.FileUtil;
import cn.galvivo.utils.event.SelectPhotosCompleteEvent;

/**
 * The album picker the report and publish screens open with their MediaCache key. The user picks
 * photos or videos from the device (the system picker, as the feedback page's 附件 does), the picks
 * go after the cache's selected ones into its cropped list (up to maxCount, each numbered), and
 * SelectPhotosCompleteEvent with the key is posted as PhotoCropActivity posts it. A cancelled
 * pick closes with nothing posted.
 */
public class AlbumSelectActivity extends BaseActivity {
    private static final int REQUEST_PICK = 1001;
    private String key;

    public static void showActivity(Context context, int mode, String key) {
        Intent intent = new Intent(context, AlbumSelectActivity.class);
        intent.putExtra("mode", mode);
        intent.putExtra("key", key);
        context.startActivity(intent);
    }

    /** The topic publish screen's form: a single video, or photos (content style 1). */
    public static void showActivity(Context context, boolean singleVideo, String key) {
        showActivity(context, singleVideo ? 1 : 0, key);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        key = getIntent().getStringExtra("key");
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("*/*");
        pick.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        if (savedInstanceState == null) {
            startActivityForResult(pick, REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            MediaCache cache = MediaCache.getInstance(key);
            cache.ensureLists();
            if (data.getClipData() != null) {
                for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                    add(cache, data.getClipData().getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                add(cache, data.getData());
            }
            EventBus.getDefault().post(new SelectPhotosCompleteEvent(key, null));
        }
        finish();
    }

    private void add(MediaCache cache, Uri uri) {
        String path = FileUtil.getPathFromUri(this, uri);
        if (path == null || cache.cropped.size() >= cache.maxCount) {
            return;
        }
        String mime = getContentResolver().getType(uri);
        MediaInfo info = new MediaInfo();
        info.id = System.nanoTime();
        if (mime != null && mime.startsWith("video/")) {
            info.type = MediaInfo.TYPE_VIDEO;
            info.videoPath = path;
            info.imageTempPath = path;
        } else {
            info.type = MediaInfo.TYPE_PHOTO;
            info.imagePath = path;
        }
        info.selectNum = cache.cropped.size() + 1;
        cache.cropped.add(info);
    }
}
