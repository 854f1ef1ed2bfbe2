/*
 * Loads the passed collection into two text fields. On save, it writes the trimmed values back
 * into that same PostBar and sends it to the server off the main thread. The save result decides
 * between two outcomes: the edited object goes back to the caller, or a failure toast is shown and
 * the screen stays open.
 */
package cn.galvivo.ui.activity;

import android.content.Intent;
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
 * Editing a collection (extra "post": the loaded PostBar, from the "collection_edit" jump, request
 * 1025): its name and introduction, saved through PostApi.savePost (POST /post/{id}/edit); answers
 * RESULT_OK with the saved "post" once the server keeps it.
 */
public class PostCollectionEditActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_collection_video);
        ((TopBar) findViewById(R.id.page_top_bar)).setTitle(getString(R.string.jump_page_collection_edit));
        // The extra must be present. The fields are filled from it, and the save handler edits it
        // in place.
        final PostBar post = (PostBar) getIntent().getSerializableExtra("post");
        final EditText nameEdit = (EditText) findViewById(R.id.collection_name);
        final EditText infoEdit = (EditText) findViewById(R.id.collection_info);
        nameEdit.setText(post.getName());
        infoEdit.setText(post.getInfo());
        findViewById(R.id.collection_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the name is required. An all-space name such as "  " trims to empty and
                // stops the save before anything is changed.
                String name = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.show(PostCollectionEditActivity.this, getString(R.string.collection_name_empty));
                    return;
                }
                // The PostBar is changed before the request is sent. After a failure these edits
                // stay on the object, and a retry overwrites them with the current field text.
                post.setName(name);
                post.setInfo(infoEdit.getText().toString().trim());
                new AsyncTask<String, String, Boolean>() {
                    @Override
                    protected Boolean doInBackground(String... params) {
                        // An exception from savePost is logged and turned into false, so the user
                        // sees the failure toast.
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
                            ToastUtil.show(PostCollectionEditActivity.this, MyApplication.getResString(R.string.request_success));
                            Intent data = new Intent();
                            // The caller gets the edited PostBar back under "post", carrying the
                            // new name and introduction.
                            data.putExtra("post", post);
                            setResult(RESULT_OK, data);
                            finish();
                        } else {
                            ToastUtil.show(PostCollectionEditActivity.this, MyApplication.getResString(R.string.request_fail));
                        }
                    }
                }.execute("");
            }
        });
    }
}
