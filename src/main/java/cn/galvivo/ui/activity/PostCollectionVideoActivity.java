/*
 * Builds a new collection PostBar from the typed name and introduction and sends it with
 * PostApi.savePost off the main thread. The screen closes with RESULT_OK when that call returns
 * true. Name validation runs first on the main thread, and a new object is built on each tap. The
 * result of the AsyncTask alone decides between closing and a failure toast.
 */
package cn.galvivo.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.net.PostApi;
import cn.galvivo.ormlite.model.PostBar;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtil;

/**
 * Creating a personal collection (a post bar of kind "collection", PostApi.savePost: POST /post/create)
 * from its name and introduction; answers RESULT_OK once the server keeps it. Opened from the main
 * screen's make-collection prompt and the "collection_add_videos" jump (request 1615).
 */
public class PostCollectionVideoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_collection_video);
        ((TopBar) findViewById(R.id.page_top_bar)).setTitle(getString(R.string.create_personal_collection));
        final EditText nameEdit = (EditText) findViewById(R.id.collection_name);
        final EditText infoEdit = (EditText) findViewById(R.id.collection_info);
        findViewById(R.id.collection_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the name is checked. For example, "  abc " is saved as "abc", and a name
                // that trims to empty shows a toast and sends nothing.
                String name = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.show(PostCollectionVideoActivity.this, getString(R.string.collection_name_empty));
                    return;
                }
                // A new PostBar is made on each tap, so a failed attempt leaves nothing behind and
                // a retry reads the fields again.
                final PostBar post = new PostBar();
                // Kind "collection" is the only field that comes from the purpose of this screen.
                // The rest are fixed values: visibleLimit "all", everyoneScan true, adminAgree
                // false, and empty strings for the recommendation kind and the logo and icon paths
                // and etags.
                post.setKind("collection");
                post.setRecommendationKind("");
                post.setName(name);
                post.setInfo(infoEdit.getText().toString().trim());
                post.setVisibleLimit("all");
                post.setLogoPath("");
                post.setLogoEtag("");
                post.setIconPath("");
                post.setIconEtag("");
                post.setEveryoneScan(true);
                post.setAdminAgree(false);
                new AsyncTask<String, String, Boolean>() {
                    @Override
                    protected Boolean doInBackground(String... params) {
                        // An exception is logged and reported as false, so the user sees the
                        // failure toast and can try again.
                        try {
                            return PostApi.savePost(post);
                        } catch (Exception e) {
                            LogUtil.e(e);
                            return false;
                        }
                    }

                    @Override
                    protected void onPostExecute(Boolean success) {
                        if (success) {
                            ToastUtil.show(PostCollectionVideoActivity.this, MyApplication.getResString(R.string.request_success));
                            // No data goes back, so the caller only learns that creation
                            // succeeded.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            ToastUtil.show(PostCollectionVideoActivity.this, MyApplication.getResString(R.string.request_fail));
                        }
                    }
                }.execute("");
            }
        });
    }
}
