/*
 * Hands the pick to the system content picker and turns what it returns into file paths. onCreate
 * starts the picker only on a fresh start, so a recreated page waits for the pending result
 * instead of opening a second picker. onActivityResult collects the resolved paths and finishes
 * with either the "photos" list or RESULT_CANCELED.
 */
package cn.galvivo.ui.activity.slide;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.modules.im.util.FileUtil;

/**
 * The photo album picker the crop screens open for a result: the extra "param" bundle says
 * whether several photos may be picked ("multi"); the picked photos' file paths come back as the
 * "photos" extra. A cancelled pick closes with RESULT_CANCELED.
 */
public class PhotoAlbumActivity extends BaseActivity {
    private static final int REQUEST_PICK = 1002;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle param = getIntent().getBundleExtra("param");
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        // Multiple selection is on only when a "param" bundle is present; with no bundle the
        // picker is single, while a bundle lacking the "multi" key defaults to multiple.
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, param != null && param.getBoolean("multi", true));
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
        ArrayList<String> photos = new ArrayList<>();
        if (resultCode == Activity.RESULT_OK && data != null) {
            // A multi-select result arrives as ClipData with one URI per item, while a single pick
            // may come only through getData, so ClipData is checked first.
            if (data.getClipData() != null) {
                for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                    add(photos, data.getClipData().getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                add(photos, data.getData());
            }
        }
        // Empty covers a cancel, missing data and every URI whose path could not be resolved; for
        // example three picks that all resolve to null give RESULT_CANCELED.
        if (photos.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            result.putStringArrayListExtra("photos", photos);
            setResult(RESULT_OK, result);
        }
        finish();
    }

    /**
     * URIs whose path resolves to null are dropped, so the returned list can be shorter than the
     * number of picks.
     */
    private void add(ArrayList<String> photos, Uri uri) {
        String path = FileUtil.getPathFromUri(this, uri);
        if (path != null) {
            photos.add(path);
        }
    }
}
