/*
 * Shows a withdrawal dialog whose close and help icons both dismiss it, plus a fixed line of text
 * with its amount coloured red.
 */
package cn.galvivo.modules.task.ui.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.ui.dialog.BaseDialog;

import cn.galvivo.R;

public class WithdrawTaxDialog extends BaseDialog {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_withdraw_tax);

    ImageView closeView = findViewById(R.id.close);
    closeView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
    ImageView helpView = findViewById(R.id.help);
    helpView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
    TextView storeView = findViewById(R.id.store);
    SpannableString spannableString = new SpannableString("本月已累积申请提现：348912.23元");
    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#FE0202"));
    // The span indices depend on this exact text: the prefix "本月已累积申请提现：" is 10 characters, so
    // [10,19) covers the 9 characters "348912.23" and leaves "元" uncoloured. Changing the text
    // means recomputing both indices.
    spannableString.setSpan(foregroundColorSpan,10,19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    storeView.setText(spannableString);
    getWindow().setBackgroundDrawableResource(R.drawable.bg_white_4radius);
  }


  @Override
  public String getTitle() {
    return "提现弹窗";
  }

  /**
   * The only constructor is protected and passes a null context to BaseDialog, so instances come
   * only from subclasses or this package.
   */
  protected WithdrawTaxDialog() {
    super(null);
  }

  public interface TaxInfo{
  }
}
