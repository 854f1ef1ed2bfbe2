/*
 * Non-cancellable dialog that shows a message, one action button and a circular progress bar that
 * the caller updates.
 */
package cn.galvivo.modules.short_film.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.galvivo.ui.dialog.BaseDialog;

import cn.galvivo.R;

public class TransVideoDialog extends BaseDialog {

    public TextView contentText;

    public TextView actionButton;

    public CustomCircleProgressBar progressBar;

    /**
     * Must be set through setClickListener before the dialog is first shown, because onCreate
     * copies it onto the button only once.
     */
    public View.OnClickListener clickListener;

    public TransVideoDialog(Context context) {
        super(context);
    }

    @Override
    public String getTitle() {
        return "视频转码弹窗";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_trans_video);
        contentText = findViewById(R.id.content);
        actionButton = findViewById(R.id.action_text);
        progressBar = findViewById(R.id.progress_bar);
        setCanceledOnTouchOutside(false);  // 点击空白处是否取消该对话框
        setCancelable(false);  //点击后退键是否取消该对话框
        actionButton.setOnClickListener(clickListener);

    }

    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * Does nothing until onCreate has bound the progress bar; both values are passed through
     * unchanged.
     */
    public void updateProgress(long current, long percent) {
        if (progressBar != null) {
            progressBar.updateProgress(current, percent);
        }
    }

}
