package cn.galvivo.module_publish.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.media2.MediaPresenter;
import app.publish.media.MediaCache;
import cn.galvivo.R;
import cn.galvivo.basics.BaseActivity;
import cn.galvivo.module_publish.fragment.PhotoSelectFragment;

/**
 * The photo picker the topic publish screen's 重新选择 opens on a video, hosting its page
 * PhotoSelectFragment. It loads the device's media (MediaPresenter) into MediaCache's lists (all, and by album) on a thread
 * and sets mLoadFinish, which the page waits for; the page shows the photos, and a photo tapped opens
 * PhotoCropActivity with the crop ratio, storage, place, MediaCache key and upload flag given here.
 * The key's selection is copied into its cropped list first, so the crop screen's result (a new cover
 * on the first item) tells the opener what changed. Back closes it with nothing changed.
 */
public class PhotoSelectActivity extends BaseActivity {
    public volatile boolean mLoadFinish;
    public boolean mUpload;

    public static void showActivity(Context context, double ratio, String storage, String place, String key, boolean upload) {
        Intent intent = new Intent(context, PhotoSelectActivity.class);
        intent.putExtra("ratio", ratio);
        intent.putExtra("storage", storage);
        intent.putExtra("place", place);
        intent.putExtra("key", key);
        intent.putExtra("upload", upload);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_select_publish);
        findViewById(R.id.img_back).setOnClickListener(v -> finish());
        mUpload = getIntent().getBooleanExtra("upload", false);
        String key = getIntent().getStringExtra("key");
        MediaCache.getInstance(key).ensureLists();
        new Thread(() -> {
            MediaPresenter presenter = new MediaPresenter(getApplicationContext());
            MediaCache.allMediaList = presenter.getAllMedia();
            MediaCache.albumMediaMap = presenter.groupMediaByBucket();
            mLoadFinish = true;
        }).start();
        if (savedInstanceState == null) {
            PhotoSelectFragment fragment = new PhotoSelectFragment();
            fragment.setRatio(getIntent().getDoubleExtra("ratio", 1));
            fragment.setOrigin(getIntent().getStringExtra("storage"));
            fragment.setFromTag(getIntent().getStringExtra("place"));
            fragment.setBucketTag(key);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_photo_select, fragment).commit();
        }
    }
}
