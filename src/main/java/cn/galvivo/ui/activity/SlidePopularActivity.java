/*
 * Fetches a list of works from the server and shows each one as a numbered text row; tapping a row
 * plays that work. items holds the works and rows their labels, in the same order. rows is the
 * very list the adapter displays, so onPostExecute refills both and then notifies the adapter. The
 * fetch runs in an AsyncTask and is narrowed by the "sub_type" extra when one is given.
 */
package cn.galvivo.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.config.ApiUrls;
import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.ui.view.TopBar;

/**
 * The works ranking (the "slide_ranking" jump; the discover page's works section, with its
 * "sub_type"). It lists the works the server gives for GET /slide/popular, most liked first,
 * then most played, a row playing the work as the discover page does.
 */
public class SlidePopularActivity extends BaseActivity {
    /**
     * items.get(i) is the work behind rows.get(i); the click handler relies on this to pick a work
     * by position.
     */
    private final List<Video> items = new ArrayList<>();
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);
        ((TopBar) findViewById(R.id.page_top_bar)).setTitle(getString(R.string.jump_page_slide_ranking));
        ListView list = findViewById(R.id.ranking_list);
        // The adapter is built over rows itself, so the list updates by changing rows and then
        // calling notifyDataSetChanged().
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            Video slide = items.get(position);
            Intent intent = new Intent(this, VideoPlayWithCommentActivity.class);
            intent.putExtra("video", slide);
            startActivity(intent);
        });
        new AsyncTask<Void, Void, List<Video>>() {
            @Override
            protected List<Video> doInBackground(Void... params) {
                Map<String, String> query = new HashMap<>();
                // Without a "sub_type" extra no kind filter is sent.
                Object subType = getIntent().getSerializableExtra("sub_type");
                if (subType != null) {
                    query.put("kind", subType.toString());
                }
                // At most 50 works are asked for.
                query.put("length", "50");
                JSONObject result = ServerHandler.getJsonWithParams(ApiUrls.baseUrl + "/slide/popular", query);
                try {
                    // A missing reply, a state other than 200 or a missing data array gives null,
                    // as does a JSONException. onPostExecute then shows the empty view.
                    JSONArray data = result == null || result.optInt("state") != 200 ? null : result.optJSONArray("data");
                    return data == null ? null : ServerHandler.parseVideoList(data);
                } catch (JSONException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<Video> loaded) {
                // A screen that is already closing is left untouched.
                if (isFinishing()) {
                    return;
                }
                items.clear();
                rows.clear();
                if (loaded != null) {
                    items.addAll(loaded);
                }
                for (Video slide : items) {
                    // The rank is rows.size() + 1, read before the add, so ranks start at 1 in the
                    // server's order. Null counts show as 0. Example: the third work with no like
                    // count and 12 plays gets rank 3, 0 likes, 12 plays.
                    rows.add(getString(R.string.ranking_slide_row, rows.size() + 1, slide.getName(),
                            slide.getLikeCount() == null ? 0 : slide.getLikeCount(),
                            slide.getPlayCount() == null ? 0 : slide.getPlayCount()));
                }
                adapter.notifyDataSetChanged();
                findViewById(R.id.ranking_empty).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }.execute();
    }
}
