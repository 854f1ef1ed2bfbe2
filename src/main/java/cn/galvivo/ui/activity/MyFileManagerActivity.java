/*
 * Lets the user walk the folder tree and confirm one folder. open is the only place that changes
 * current. It shows the folder's path and rebuilds rows and adapter in step: the parent first when
 * there is one, then the visible subfolders sorted. A row tap calls open on the matching File. The
 * right top-bar button returns current's absolute path under "file".
 */
package cn.galvivo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.ui.view.TopBar;

/**
 * Picks a folder: the "path" extra (a path or a File) is where it starts, else the storage's root;
 * a row opens a folder (the first, 上一级, its parent), 确定 answers RESULT_OK with the shown folder
 * under "file".
 */
public class MyFileManagerActivity extends BaseActivity {

    /**
     * Folder on show; set only by open and read by the confirm button.
     */
    private File current;
    /**
     * Files behind each row, parallel to adapter's labels; index 0 is the parent whenever one
     * exists.
     */
    private final List<File> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView pathView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_file_manager);
        ((TopBar) findViewById(R.id.page_top_bar)).setTitle(getString(R.string.file_manager_folder_title));
        findViewById(R.id.topBarRightBtn).setOnClickListener(v -> {
            // open runs during onCreate, so current is non-null by the time the button can be
            // pressed.
            setResult(RESULT_OK, new Intent().putExtra("file", current.getAbsolutePath()));
            finish();
        });
        pathView = (TextView) findViewById(R.id.folder_path);
        ListView list = (ListView) findViewById(R.id.folder_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> open(rows.get(position)));

        Serializable start = getIntent().getSerializableExtra("path");
        // toString covers both a String and a File extra; an empty string counts as absent.
        File folder = start == null || start.toString().isEmpty() ? null : new File(start.toString());
        // A path that is missing or is not a directory falls back to external storage.
        open(folder != null && folder.isDirectory() ? folder : Environment.getExternalStorageDirectory());
    }

    private void open(File folder) {
        current = folder;
        pathView.setText(folder.getAbsolutePath());
        // rows and adapter are cleared together so their indices stay in step.
        rows.clear();
        adapter.clear();
        // The root has no parent, so it gets no up row.
        if (folder.getParentFile() != null) {
            rows.add(folder.getParentFile());
            adapter.add(getString(R.string.file_manager_up));
        }
        // Only non-hidden directories are listed; plain files are left out.
        File[] children = folder.listFiles(f -> f.isDirectory() && !f.isHidden());
        // listFiles returns null when the folder cannot be read, leaving at most the up row.
        if (children != null) {
            // File's natural order compares path names, e.g. "Music" before "Pictures".
            Arrays.sort(children);
            for (File child : children) {
                rows.add(child);
                adapter.add(child.getName());
            }
        }
        adapter.notifyDataSetChanged();
    }
}
