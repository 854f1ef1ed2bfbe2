/*
 * Shows the download folder's size. A tap deletes everything inside it on a worker thread,
 * measures the folder again and shows what is left.
 */
package cn.galvivo.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Formatter;
import android.widget.TextView;

import java.io.File;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.consts.PathConsts;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.util.ToastUtils2;

/**
 * Clearing the download cache (PathConsts.downloadPath, the folder BackgroundService measures),
 * opened by the main screen when the cache is over its limit: the cache's size, and 清理 deletes
 * what is in it.
 */
public class ClearEntryActivity extends BaseActivity {

    private TextView sizeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear_entry);
        ((TopBar) findViewById(R.id.page_top_bar)).setTitle(getString(R.string.main_page_clear));
        sizeView = (TextView) findViewById(R.id.cache_size_text);
        findViewById(R.id.clear_button).setOnClickListener(v -> clear());
        // This first measurement walks the whole tree on the main thread.
        showSize(sizeOf(new File(PathConsts.downloadPath)));
    }

    private void showSize(long size) {
        sizeView.setText(getString(R.string.clear_entry_size, Formatter.formatFileSize(this, size)));
    }

    private void clear() {
        new AsyncTask<Void, Void, Long>() {
            @Override
            protected Long doInBackground(Void... params) {
                // Only the folder's children are removed, and the folder itself stays; listFiles
                // gives null for a missing or unreadable folder, and then nothing is deleted.
                File[] children = new File(PathConsts.downloadPath).listFiles();
                if (children != null) {
                    for (File child : children) {
                        delete(child);
                    }
                }
                // Measuring after deleting shows whatever could not be removed, and 0 when
                // everything went.
                return sizeOf(new File(PathConsts.downloadPath));
            }

            @Override
            protected void onPostExecute(Long left) {
                showSize(left);
                ToastUtils2.showToast(ClearEntryActivity.this, getString(R.string.clear_entry_done), false);
            }
        }.execute();
    }

    /**
     * Sums file lengths recursively: a folder with files of 100 and 250 bytes plus a subfolder
     * holding 50 gives 400. A missing path gives 0, because File.length returns 0 for it.
     */
    private static long sizeOf(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * Deletes depth-first, because File.delete fails on a non-empty folder; failures are ignored
     * and the leftovers stay counted.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
