/*
 * Lists the signed-in user's shared works by name and, on a tap, attaches the chosen work to the
 * post given by the "postId" extra. It closes with RESULT_OK when the server reports success.
 * onCreate builds a ListView in code, places it under the top bar and loads the works off the main
 * thread. The works list and the adapter's names are filled in the same order, so a row's position
 * indexes works. attach reads the intent and calls PostApi off the main thread.
 */
package cn.galvivo.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.handler.LoginChecker;
import cn.galvivo.net.PostApi;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.util.ToastUtil;

/**
 * Picks one of the signed-in user's works to show in a post bar ("postId"): the user's shared
 * works; a tap adds it to the bar (net.PostApi.attachVideo) and answers RESULT_OK.
 */
public class LocalVideoActivity extends BaseActivity {
    /**
     * Loaded works in row order; a tapped row's position indexes into this list, so it must be
     * filled in step with adapter.
     */
    private final List<Video> works = new ArrayList<>();
    /**
     * Row labels (the works' names), kept parallel to works.
     */
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_page);
        TopBar topBar = (TopBar) findViewById(R.id.page_top_bar);
        topBar.setTitle(getString(R.string.show_video));
        // The list is built in code and appended to the top bar's parent, which the cast takes to
        // be a LinearLayout, so it sits below the bar.
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is valid here because works and adapter receive the same items in the
                // same order.
                attach(works.get(position));
            }
        });
        ((LinearLayout) topBar.getParent()).addView(list);
        // The fetch runs in the background; onPostExecute runs on the main thread, where both
        // lists are touched.
        new AsyncTask<Void, Void, List<Video>>() {
            @Override
            protected List<Video> doInBackground(Void... params) {
                return LoginChecker.fetchSharedVideos(LoginChecker.getUserId(), null, 50);
            }

            @Override
            protected void onPostExecute(List<Video> loaded) {
                // null means the load failed; the list then stays empty with no message.
                if (loaded == null) {
                    return;
                }
                // works is appended before the rows are added, so each row's index maps to the
                // same work.
                works.addAll(loaded);
                for (Video work : loaded) {
                    adapter.add(work.getName());
                }
            }
        }.execute();
    }

    private void attach(final Video work) {
        // A missing "postId" extra reads as 0.
        final int postId = getIntent().getIntExtra("postId", 0);
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // The work's server id is sent, not the local record.
                return PostApi.attachVideo(postId, work.getIdInServer());
            }

            @Override
            protected void onPostExecute(Boolean done) {
                // Only success closes the screen with RESULT_OK; otherwise a toast shows and the
                // list stays open for another tap.
                if (done) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtil.show(LocalVideoActivity.this, getString(R.string.main_load_failed));
                }
            }
        }.execute();
    }
}
