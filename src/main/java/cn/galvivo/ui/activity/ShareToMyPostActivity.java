/*
 * Lists the post bars the signed-in user has joined and returns the tapped one to the caller.
 * onCreate wires the list and its tap handler. An AsyncTask then fetches the bars off the main
 * thread, and onPostExecute fills posts and the adapter together, so a row's position is also the
 * bar's index in posts.
 */
package cn.galvivo.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.config.ApiUrls;
import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.model.PostBar;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.util.LogUtil;

/**
 * Picking a post bar of one's own (GET /v2/user/{user_id}/posts) to invite a work's author to: a tap
 * answers RESULT_OK with "posts", the picked bar, to the work's detail screen (request 1618).
 */
public class ShareToMyPostActivity extends BaseActivity {

    /**
     * Runs parallel to the adapter's names: entry i is the bar shown on row i.
     */
    private final ArrayList<PostBar> posts = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_to_my_post);
        ((TopBar) findViewById(R.id.page_top_bar)).setTitle(getString(R.string.invite_post));
        ListView listView = (ListView) findViewById(R.id.share_post_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pick goes back as a one-element list under "posts".
                ArrayList<PostBar> picked = new ArrayList<>();
                picked.add(posts.get(position));
                Intent data = new Intent();
                data.putExtra("posts", picked);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        new AsyncTask<String, String, List<PostBar>>() {
            @Override
            protected List<PostBar> doInBackground(String... params) {
                Map<String, String> query = new HashMap<>();
                // Asks for up to 100 joined bars; any beyond that are not listed.
                query.put("length", "100");
                query.put("kind", "joined");
                try {
                    JSONObject ret = ServerHandler.getJsonWithParams(ApiUrls.baseUrl + "/v2/user/" + ServerHandler.getCurrentUserId() + "/posts", query);
                    // A null reply, a state other than 200 or any exception all give an empty
                    // list, which shows the empty view.
                    if (ret != null && ret.getInt("state") == 200) {
                        return ServerHandler.parsePostBarList(ret.getJSONObject("data").getJSONArray("posts"), null);
                    }
                } catch (Exception e) {
                    LogUtil.e(e);
                }
                return new ArrayList<>();
            }

            @Override
            protected void onPostExecute(List<PostBar> result) {
                // Both lists are rebuilt in the same order so row positions keep matching posts.
                posts.clear();
                posts.addAll(result);
                adapter.clear();
                for (PostBar post : posts) {
                    adapter.add(post.getName());
                }
                findViewById(R.id.share_post_empty).setVisibility(posts.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }.execute("");
    }
}
