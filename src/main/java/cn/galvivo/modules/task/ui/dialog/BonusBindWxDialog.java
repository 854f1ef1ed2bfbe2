/*
 * Shows a fixed-content dialog whose confirm and close controls both just dismiss it, on a white
 * rounded window background.
 */
package cn.galvivo.modules.task.ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.ui.dialog.BaseDialog;

import cn.galvivo.R;

public class BonusBindWxDialog extends BaseDialog implements View.OnClickListener {

  public TextView confirmView;
  public ImageView closeView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_signin_bonus_bind_wx);
    confirmView = findViewById(R.id.confirm);
    closeView = findViewById(R.id.close);
    confirmView.setOnClickListener(this);
    closeView.setOnClickListener(this);
    // The background is applied after setContentView so the window is already set up when it is
    // replaced.
    getWindow().setBackgroundDrawableResource(R.drawable.bg_white_4radius);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.confirm:
        dismiss();
        break;
      case R.id.close:
        dismiss();
        break;
    }
  }

  @Override
  public String getTitle() {
    return "新手奖金弹窗";
  }

  /**
   * The only constructor is protected and passes a null context to BaseDialog, so instances come
   * only from subclasses or this package.
   */
  protected BonusBindWxDialog() {
    super(null);
  }
}
