/*
 * Queries the media store for files of the requested kind, newest first, drops those listed in
 * "already_have" and shows the rest by file name. A tap returns the full path. scan fills paths
 * before the adapter is built, and names is derived from paths in the same order, so a row's
 * position indexes paths. The empty view shows when nothing matched or the query failed.
 */
package cn.galvivo.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;

/**
 * Lists the device's files of the kind given as "type" ("audio", "video" or "image") that are not
 * among the paths given as "already_have"; a tap answers RESULT_OK with that file's "path" (ShareMusicActivity's 添加音乐).
 */
public class MediaScanActivity extends BaseActivity {

    /**
     * Full paths in row order; filled once by scan before the list is shown.
     */
    private final List<String> paths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_scan);
        // May be null, which scan treats as nothing to exclude.
        List<String> alreadyHave = getIntent().getStringArrayListExtra("already_have");
        scan(getIntent().getStringExtra("type"), alreadyHave);
        ListView listView = findViewById(R.id.list_view);
        TextView emptyView = findViewById(R.id.empty_view);
        listView.setEmptyView(emptyView);
        List<String> names = new ArrayList<>();
        for (String path : paths) {
            // Keeps the part after the last '/'; a path with no '/' shows whole, since lastIndexOf
            // gives -1 and substring then starts at 0.
            names.add(path.substring(path.lastIndexOf('/') + 1));
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        // position matches paths because names was built from paths in order.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra("path", paths.get(position)));
            finish();
        });
        findViewById(R.id.back_button).setOnClickListener(v -> finish());
    }

    private void scan(String type, List<String> alreadyHave) {
        // Any type other than "video" or "image", null included, falls to audio; e.g. "image"
        // gives "image/%", which LIKE matches against every image MIME type such as image/png.
        String mime = ("video".equals(type) ? "video" : "image".equals(type) ? "image" : "audio") + "/%";
        // try-with-resources closes the cursor; query may return null, which the loop condition
        // checks.
        try (Cursor cursor = getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.MediaColumns.DATA}, MediaStore.MediaColumns.MIME_TYPE + " LIKE ?",
                new String[]{mime}, MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows with no path are skipped; contains is an exact string match, so the same
                // file under a differently written path is still listed.
                if (path != null && (alreadyHave == null || !alreadyHave.contains(path))) {
                    paths.add(path);
                }
            }
        } catch (RuntimeException e) {
            // no media provider: the list stays empty
        }
    }
}
