/*
 * Builds name and introduction fields at runtime on the shared page layout and fills them from the
 * PostBar passed in. On save it writes the edits into that object and sends it on a worker thread,
 * and only a successful save closes the screen.
 */
package cn.galvivo.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.net.PostApi;
import cn.galvivo.net.exception.ServerInterfaceException;
import cn.galvivo.ormlite.model.PostBar;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ToastUtil;

/**
 * Its creator's edit of a post bar ("post"): name and introduction; 保存 sends them
 * (net.PostApi.savePost, POST /post/{id}/edit) and answers RESULT_OK.
 */
public class EditPostActivity extends BaseActivity {
    private PostBar post;
    private EditText nameInput;
    private EditText infoInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_page);
        // The "post" extra is required; without it post.getName() below throws.
        post = (PostBar) getIntent().getSerializableExtra("post");
        TopBar topBar = (TopBar) findViewById(R.id.page_top_bar);
        topBar.setTitle("编辑");
        // The fields go below the top bar in its parent, which must be a LinearLayout.
        LinearLayout root = (LinearLayout) topBar.getParent();
        int pad = AppUtil.dp2px(16.0F);
        nameInput = new EditText(this);
        nameInput.setHint("名称");
        nameInput.setText(post.getName());
        infoInput = new EditText(this);
        infoInput.setHint("简介");
        infoInput.setText(post.getInfo());
        TextView save = new TextView(this);
        save.setText("保存");
        save.setPadding(pad, pad, pad, pad);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        root.addView(nameInput);
        root.addView(infoInput);
        root.addView(save);
    }

    private void save() {
        // The edits are written into the PostBar before the request, so after a failed save this
        // object already holds them.
        post.setName(nameInput.getText().toString());
        post.setInfo(infoInput.getText().toString());
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    return PostApi.savePost(post);
                } catch (ServerInterfaceException e) {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean saved) {
                if (saved) {
                    // RESULT_OK carries no extras.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // On failure the screen stays open with the edits still in the fields, so save
                    // can be tapped again.
                    ToastUtil.show(EditPostActivity.this, getString(R.string.main_load_failed));
                }
            }
        }.execute();
    }
}
