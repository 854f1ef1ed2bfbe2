/*
 * Shows a comment box over a tappable background and submits the text as a video comment or a
 * studio comment, optionally as a reply. Intent extras choose the target and the reply, and
 * onCreate opens the keyboard. A send click runs the upload on a background task, and its result
 * decides between closing with RESULT_OK and showing a failure toast. The background, back and
 * success exits all go through closeComment, which hides the keyboard before finishing.
 */
package cn.galvivo.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvivo.DialogActivity;
import cn.galvivo.R;
import cn.galvivo.handler.DanmuApi;
import cn.galvivo.handler.StudioCommentApi;
import cn.galvivo.util.AppUtil;
import cn.galvivo.utilcode.util.CollectionUtils;
import cn.galvivo.util.ToastUtil;

public class CommentActivity extends DialogActivity implements View.OnClickListener {
    private View background;
    private LinearLayout commentBox;
    EditText commentInput;
    private TextView sendView;
    Integer videoId;   //视频评论专用参数
    Integer studioId;  //工作室评论专用参数
    Integer replyId;   //回复评论id
    Dialog progressDialog;
    private String replyName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        // Missing extras read as 0, and the checks below treat 0 as "not set" for all three ids.
        videoId = getIntent().getIntExtra("videoId", 0);
        studioId = getIntent().getIntExtra("studioId", 0);
        replyName = getIntent().getStringExtra("replyName");
        replyId = getIntent().getIntExtra("replyId", 0);

        background = findViewById(R.id.comment_background);
        background.setOnClickListener(this);
        commentBox = (LinearLayout) findViewById(R.id.comment_box);
        commentBox.setOnClickListener(this);

        commentInput = (EditText) findViewById(R.id.comment);
        commentInput.requestFocus();
        toggleKeyboard(commentInput, true);
        sendView = (TextView) findViewById(R.id.send);
        sendView.setOnClickListener(this);

        // A non-zero replyId turns the hint into a reply prompt that uses replyName, which is null
        // if that extra was not given.
        if (replyId != 0) {
            commentInput.setHint("回复@" + replyName);
        }
    }

    @Override
    public void onClick(View view) {
        // commentBox has this listener but no branch, so taps inside the box are consumed and do
        // not close the screen.
        if (view == background) {
            closeComment();
        }
        else if (view == sendView) {
            progressDialog = AppUtil.showProgressDialog(this, "正在提交评论...");
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    String content = commentInput.getText().toString();
                    if (!CollectionUtils.isBlank(content)) {
                        // videoId wins when both ids are set; blank text, or neither id, falls
                        // through to false and leads to the failure toast.
                        if (videoId != 0) {//视频评论
                            return DanmuApi.sendComment(videoId, replyId, content);
                        }
                        else if (studioId != 0) {//工作室评论
                            return StudioCommentApi.sendComment(studioId, replyId, content);
                        }
                    }
                    return false;
                }

                @Override
                protected void onPostExecute(Object result) {
                    Boolean success = (Boolean) result;
                    AppUtil.safeDismiss(progressDialog);
                    // The dialog is dismissed in both outcomes; on failure the screen stays open
                    // with the typed text.
                    if (success) {
                        setResult(RESULT_OK);
                        closeComment();
                    } else {
                        ToastUtil.show(CommentActivity.this, "提交失败");
                    }
                }
            }.execute(videoId);
        }
    }

    @Override
    public void onBackPressed() {
        closeComment();
    }

    void closeComment() {
        toggleKeyboard(commentInput, false);
        this.finish();
    }

    private static void toggleKeyboard(EditText editText, boolean show) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the current keyboard state, so showing relies on the keyboard
        // starting hidden; hiding is skipped when the input method is not active.
        if (show) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } else if (imm.isActive()) {
            imm.hideSoftInputFromWindow(editText.getApplicationWindowToken(), 0);
        }
    }
}
