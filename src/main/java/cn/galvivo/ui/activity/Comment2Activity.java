/*
 * Checks that the typed comment isn't blank, then posts it on a worker thread with the work id,
 * kind and optional reply target from the intent. The comment the server returns goes back to the
 * opener.
 */
package cn.galvivo.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.ormlite.model.Comment;
import cn.galvivo.util.CollectionUtil;
import cn.galvivo.util.ToastUtil;

/**
 * The comment box of a work: extras "id" (the work), "prefix" (its kind) and, for a reply,
 * "reply_comment_id"/"reply_name". Sending posts it to the server; once the server took it, the
 * screen finishes RESULT_OK with the new comment as the "comment" extra.
 */
public class Comment2Activity extends BaseActivity implements View.OnClickListener {
    private EditText input;
    private View send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment2);
        input = (EditText) findViewById(R.id.comment_input);
        send = findViewById(R.id.comment_send);
        send.setOnClickListener(this);
        String replyName = getIntent().getStringExtra("reply_name");
        // A reply_name extra turns the hint into the reply hint naming that user; without it the
        // layout's own hint stays.
        if (replyName != null) {
            input.setHint(getString(R.string.comment_reply_hint, replyName));
        }
    }

    @Override
    public void onClick(View v) {
        final String content = input.getText().toString();
        if (CollectionUtil.isBlank(content)) {
            ToastUtil.show(this, getString(R.string.comment_empty));
            return;
        }
        // Missing extras give id 0 and a null prefix; replyId stays null when no reply_comment_id
        // was passed.
        final int id = getIntent().getIntExtra("id", 0);
        final String prefix = getIntent().getStringExtra("prefix");
        final String replyId = getIntent().getStringExtra("reply_comment_id");
        // Send stays disabled while the request runs, so a second tap can't post the same text
        // twice; onPostExecute enables it again on both outcomes.
        send.setEnabled(false);
        // executeOnExecutor runs the task on the thread pool, so it doesn't wait behind other
        // AsyncTasks in the default serial queue.
        new AsyncTask<String, String, Comment>() {
            @Override
            protected Comment doInBackground(String... params) {
                return ApiHandler.postComment(prefix, id, content, replyId);
            }

            @Override
            protected void onPostExecute(Comment comment) {
                send.setEnabled(true);
                // A null comment means the post failed; the text stays in the box for another try.
                if (comment == null) {
                    ToastUtil.show(Comment2Activity.this, getString(R.string.comment_failed));
                    return;
                }
                setResult(Activity.RESULT_OK, new Intent().putExtra("comment", comment));
                finish();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
