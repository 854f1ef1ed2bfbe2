package cn.galvivo.ui.activity.slide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.modules.im.util.FileUtil;

/**
 * The chat's album picker (ChatDetailView's 图片 opens it for a result, with "can_edit"): the picked
 * photo's file path comes back as the "path" extra, which the chat sends as an image message. A
 * cancelled pick closes with RESULT_CANCELED. The user picks from the device's photos (the system
 * picker, as PhotoAlbumActivity does).
 */
public class ChatAlbumListActivity extends BaseActivity {
    private static final int REQUEST_PICK = 1003;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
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
        String path = resultCode == Activity.RESULT_OK && data != null && data.getData() != null
                ? FileUtil.getPathFromUri(this, data.getData()) : null;
        if (path == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("path", path));
        }
        finish();
    }
}
