package cn.galvivo.module_publish.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.publish.media.MediaCache;

/**
 * (r3 group) The picker the topic publish screen's 重新选择 opens on its video: no file holds it (its
 * fragment, PhotoSelectFragment, waits with AlbumSelectFragment's thumbnail loaders). Written from its
 * caller: it picks again from the device as AlbumSelectActivity does, for the same MediaCache key, and a
 * pick replaces the cache's selection (a cancelled pick keeps it).
 */
public class PhotoSelectActivity extends AlbumSelectActivity {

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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            MediaCache.getInstance(getIntent().getStringExtra("key")).selected.clear();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
