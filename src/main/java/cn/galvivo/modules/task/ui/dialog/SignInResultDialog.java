/*
 * Shows a sign-in result dialog whose title, description, detail and notice text are fixed at
 * construction and applied when the dialog is created. The close icon dismisses it.
 */
package cn.galvivo.modules.task.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.galvivo.ui.dialog.BaseDialog;

import cn.galvivo.R;

public class SignInResultDialog extends BaseDialog {

  public String title;
  public String desc;
  public String detail;
  public String notice;

  public TextView titleView;
  public TextView descView;
  public TextView detailView;
  public TextView noticeView;
  public ImageView closeView;

  /**
   * The strings are only stored here; they reach the views in onCreate, so changing the fields
   * after the dialog is shown has no effect on it.
   */
  public SignInResultDialog(@NonNull Context context, String title, String desc, String detail,
      String notice) {
    super(context);
    this.title = title;
    this.desc = desc;
    this.detail = detail;
    this.notice = notice;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_signin);
    titleView = findViewById(R.id.tv_title);
    descView = findViewById(R.id.tv_desc);
    detailView = findViewById(R.id.detail);
    noticeView = findViewById(R.id.notice);
    closeView = findViewById(R.id.close);
    titleView.setText(title);
    descView.setText(desc);
    detailView.setText(detail);
    noticeView.setText(notice);
    closeView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
    // The rounded white background replaces the default window background after the content is
    // set.
    getWindow().setBackgroundDrawableResource(R.drawable.bg_white_4radius);
  }

  @Override
  public String getTitle() {
    return "登录任务弹窗";
  }
}
