/*
 * Binds each new-user task row from a task item. It loads the icon, sets the title, description
 * and income, and builds a progress line whose completed count is coloured. The income visibility,
 * the action icon and its enabled/selected state all follow record_status, and the description is
 * shown only when the item's detail flag is set.
 */
package cn.galvivo.modules.task.ui.adapter;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import app.util2.ImageLoader;

import cn.galvivo.modules.task.model.bean.NewUserTaskResponse;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import cn.galvivo.R;

import java.util.List;

public class NewUserTaskAdapter extends BaseQuickAdapter<NewUserTaskResponse.Task, BaseViewHolder> {


  public NewUserTaskAdapter(@Nullable List<NewUserTaskResponse.Task> data) {
    super(R.layout.item_listview_new_user_task, data);
    addChildClickViewIds(R.id.operation);
  }

  @Override
  public void convert(BaseViewHolder helper, NewUserTaskResponse.Task item) {
    ImageLoader.loadImageWithCrossFade(getContext().getApplicationContext(), item.getIcon(), 0,
        helper.getView(R.id.icon));
    helper.setText(R.id.tv_title, item.getTitle())
        .setText(R.id.desc, item.getDesc())
        .setText(R.id.money, item.getIncome());
    // With 3 completed of 5 this gives "完成3/5".
    String goalContent = "完成" + item.getComplete_times() + "/" + item.getRepeat_times();
    SpannableString spannableString = new SpannableString(goalContent);
    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#ff523b"));
    spannableString
        .setSpan(foregroundColorSpan, 2, goalContent.indexOf("/"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    helper.setText(R.id.subtitle, spannableString);

    // Income shows only when record_status is 2.
    helper.getView(R.id.money).setVisibility(item.getRecord_status() == 2 ? View.VISIBLE : View.GONE);
    ImageView operationView = helper.getView(R.id.operation);
    // Cases 2 and 3 do not reset the selected flag, so a recycled row keeps whatever it had.
    // Values outside 0–3 leave the enabled state and icon unchanged.
    switch (item.getRecord_status()) {
      case 0:
        operationView.setEnabled(true);
        operationView.setSelected(false);
        operationView.setImageResource(R.drawable.ic_arrow_gray_untap);
        break;
      case 1:
        operationView.setEnabled(true);
        operationView.setSelected(true);
        operationView.setImageResource(R.drawable.ic_arrow_gray_tap);
        break;
      case 2:
        operationView.setEnabled(false);
        operationView.setImageResource(R.drawable.icon_unpackaged_red_packet);
        break;
      case 3:
        operationView.setEnabled(false);
        operationView.setImageResource(R.drawable.icon_openedpackage_red_packet);
        break;
    }
    // The host can flip the item's detail flag and refresh the row to expand or collapse the
    // description.
    helper.getView(R.id.desc).setVisibility(item.isShowDetail() ? View.VISIBLE : View.GONE);
  }

}
