/*
 * Loads the explore list in the background, turns each post bar into a numbered row string, and
 * opens the tapped bar. items and rows are filled together in the same order, so a row's position
 * indexes the PostBar it shows.
 */
package cn.galvivo.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.net.PostApi;
import cn.galvivo.ormlite.model.PostBar;
import cn.galvivo.ui.activity.hanlder.ActivityDispatchManager;
import cn.galvivo.ui.view.TopBar;

/**
 * The post bar (collections) ranking (the "post_ranking" jump; the discover page's post section,
 * with its "subType"). It lists the post bars the server explores (PostApi.listExplorePosts,
 * kind "popular" or the given sub type), most members first, a row opening the bar as the
 * discover page does.
 */
public class PostPopularActivity extends BaseActivity {
    /**
     * Parallel to rows: items[i] is the bar behind rows[i], and the click handler relies on this.
     */
    private final List<PostBar> items = new ArrayList<>();
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);
        ((TopBar) findViewById(R.id.page_top_bar)).setTitle(getString(R.string.jump_page_post_ranking));
        ListView list = findViewById(R.id.ranking_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) ->
                ActivityDispatchManager.INS.startPostActivity(this, items.get(position), 0));
        Object subType = getIntent().getSerializableExtra("subType");
        // Without a "subType" extra the kind is "popular". Otherwise the extra's string form is
        // used.
        String kind = subType == null ? "popular" : subType.toString();
        new AsyncTask<Void, Void, List<PostBar>>() {
            @Override
            protected List<PostBar> doInBackground(Void... params) {
                return PostApi.listExplorePosts(kind, null, 50);
            }

            @Override
            protected void onPostExecute(List<PostBar> loaded) {
                // A result that arrives while the screen is finishing is dropped.
                if (isFinishing()) {
                    return;
                }
                items.clear();
                rows.clear();
                items.addAll(loaded);
                for (PostBar bar : items) {
                    // Row numbers start at 1 and come from rows.size() before the add, so the
                    // third bar gets 3. A null follower count is shown as 0.
                    rows.add(getString(R.string.ranking_post_row, rows.size() + 1, bar.getName(),
                            bar.getFollowersCount() == null ? 0 : bar.getFollowersCount()));
                }
                adapter.notifyDataSetChanged();
                // The empty view shows only when the loaded list has no bars.
                findViewById(R.id.ranking_empty).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }.execute();
    }
}
