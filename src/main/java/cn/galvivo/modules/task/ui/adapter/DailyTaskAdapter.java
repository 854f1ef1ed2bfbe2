/*
 * Binds each daily-task row from a task item. It loads the icon, sets the name, description and
 * action text, and shows a "+N 粮票" reward line. The reward visibility and the action button's
 * enabled state follow the task status.
 */
package cn.galvivo.modules.task.ui.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.util2.ImageLoader;

import cn.galvivo.modules.task.model.bean.DailyTaskResponse;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import cn.galvivo.R;

import java.util.List;

public class DailyTaskAdapter extends BaseQuickAdapter<DailyTaskResponse.Task, BaseViewHolder> {

  public DailyTaskAdapter(@Nullable List<DailyTaskResponse.Task> data) {
    super(R.layout.item_listview_daily_task, data);
    // Registering the action view lets the host's child-click listener receive taps on it.
    addChildClickViewIds(R.id.operation);
  }

  @Override
  public void convert(BaseViewHolder helper, DailyTaskResponse.Task item) {
    ImageLoader.loadImageWithCrossFade(getContext().getApplicationContext(), item.getIcon(), 0,
        helper.getView(R.id.icon));
    helper.setText(R.id.tv_title, item.getName())
        .setText(R.id.subtitle, item.getDesc())
        .setText(R.id.operation, item.getText())
        .setText(R.id.money, "+" + item.getFood_coupon() + "粮票");

    // The reward line shows only for status 1; any other status hides it.
    helper.getView(R.id.money).setVisibility(item.getStatus() == 1 ? View.VISIBLE : View.GONE);
    TextView operationView = helper.getView(R.id.operation);
    // Status 0 enables the action and status 1 disables it. Any other value leaves the enabled
    // state of the recycled row as it was.
    switch (item.getStatus()) {
      case 0:
        operationView.setEnabled(true);
        break;
      case 1:
        operationView.setEnabled(false);
        break;
    }

  }

}
